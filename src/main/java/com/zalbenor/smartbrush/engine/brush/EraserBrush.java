/*
 * Erases by drawing white line segments between successive touch points. press stores the start,
 * and each preview or final call draws from the stored point to the current one and then stores
 * the current point, chaining the moves into a freehand stroke.
 */
package com.zalbenor.smartbrush.engine.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

public class EraserBrush implements Tool {
	protected float lastX=-1.0f;
	protected float lastY=-1.0f;
	@Override
	public void setWidth(float d) {}	
	@Override
	public boolean drawPreview(MotionEvent m, Bitmap b, Paint p) {
		if (b!=null) {
			Canvas c=new Canvas(b);
			float x=m.getX();
			float y=m.getY();
			// Sets white on the caller's paint itself.
			p.setColor(Color.WHITE);
			c.drawLine(lastX,lastY,x,y,p);
			lastX=m.getX();
			lastY=m.getY();
		}
		return true;
	}
	@Override
	public boolean press(MotionEvent m, Bitmap b, Paint p) {
		lastX=m.getX();
		lastY=m.getY();
		return true;
	}
	@Override
	public boolean drawFinal(MotionEvent m, Bitmap b, Paint p) {
		if (b!=null) {
			Canvas c=new Canvas(b);
			float x=m.getX();
			float y=m.getY();
			p.setColor(Color.WHITE);
			c.drawLine(lastX,lastY,x,y,p);
			lastX=m.getX();
			lastY=m.getY();
		}
		return true;
	}
}
