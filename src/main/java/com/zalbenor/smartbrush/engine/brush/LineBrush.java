/*
 * Draws a straight rubber-band line from the press point to the current touch point. press stores
 * the start and copies the bitmap, and each preview or final call paints the copy back before
 * drawing, so only the newest line remains over the original image.
 */
package com.zalbenor.smartbrush.engine.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class LineBrush implements Tool {
	protected float lastX=-1.0f;
	protected float lastY=-1.0f;
	protected Bitmap snapshot=null;
	
	@Override
	public void setWidth(float d) {}

	@Override
	public boolean drawPreview(MotionEvent m, Bitmap b, Paint p) {
		if (b!=null) {
			Canvas c=new Canvas(b);
			float x=m.getX();
			float y=m.getY();
			c.drawBitmap(snapshot,0,0,p);
			c.drawLine(lastX,lastY,x,y,p);
		}
		return true;
	}
	@Override
	public boolean press(MotionEvent m, Bitmap b, Paint p) {
		lastX=m.getX();
		lastY=m.getY();
		snapshot=Bitmap.createBitmap(b);
		return true;
	}
	@Override
	public boolean drawFinal(MotionEvent m, Bitmap b, Paint p) {
		if (b!=null) {
			Canvas c=new Canvas(b);
			float x=m.getX();
			float y=m.getY();
			c.drawBitmap(snapshot,0,0,p);
			c.drawLine(lastX,lastY,x,y,p);
		}
		return true;
	}
}
