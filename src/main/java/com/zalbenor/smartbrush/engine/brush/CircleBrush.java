/*
 * Draws an outlined circle (oval) whose bounding box spans from the press point to the current
 * touch point. press stores that corner and copies the bitmap, and preview and final calls paint
 * the copy back first, so each redraw wipes the previous shape.
 */
package com.zalbenor.smartbrush.engine.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class CircleBrush implements Tool {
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
			// Sets the style on the caller's paint itself, so the paint stays STROKE after return.
			p.setStyle(Paint.Style.STROKE);
			c.drawBitmap(snapshot,0,0,p);
			c.drawArc(lastX,lastY,x,y,0.0f,360.0f,true,p);			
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
			p.setStyle(Paint.Style.STROKE);
			c.drawBitmap(snapshot,0,0,p);
			c.drawArc(lastX,lastY,x,y,0.0f,360.0f,true,p);			
		}
		return true;
	}
}
