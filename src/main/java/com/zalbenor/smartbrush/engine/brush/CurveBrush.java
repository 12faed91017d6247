/*
 * Draws a smooth freehand curve through the touch samples of one stroke. press clears the samples,
 * records the first one and copies the bitmap. Each preview adds a sample and redraws the whole
 * curve onto a fresh layer laid over that copy, using a windowed Lagrange polynomial over the
 * sample indices. drawFinal draws nothing, so the last preview is what stays.
 */
package com.zalbenor.smartbrush.engine.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Vector;

public class CurveBrush implements Tool {
	protected Bitmap snapshot=null;
	protected Vector<Float> xs=new Vector<Float>();
	protected Vector<Float> ys=new Vector<Float>();
	
	// Lagrange interpolation over the samples around t, w wide.
	protected float interpolate(float[] times, float[] values, int w, float t) {
		if (values==null)
			return 0.0f;
		else if (values.length==1)
			return values[0];
		else if (values.length==2) {
			return (values[0]*(t-times[1])-values[1]*(t-times[0]))/(times[0]-times[1]);
		} else {
			int i=0;
			while (i<times.length && times[i]<t)
				i++;
			// The window runs from three samples before the first sample at or after t to two past
			// it, with end exclusive; with w=5 and i=4 that is samples 1 to 6.
			int start=i-w/2-1;
			if (start<0)
				start=0;
			int end=i+w/2+1;
			if (end>values.length)
				end=values.length;
			float result=0.0f;
			for (i=start; i<end; i++) {
				float term=1.0f;
				for (int j=start; j<end; j++) {
					if (j!=i)
						term=term*(t-times[j])/(times[i]-times[j]);					
				}
				result+=term*values[i];
			}
			return result;
		}
	}
	
	@Override
	public void setWidth(float d) {
	}
	
	protected void drawCurve(Bitmap b, Paint p) {
		Paint strokePaint=new Paint(p);
		strokePaint.setAlpha(255);
		
		// Segments are drawn opaque on a separate layer, which is then laid over the snapshot with
		// the caller's alpha, so overlapping segments don't darken each other.
		Bitmap tempBitmap=Bitmap.createBitmap(b.getWidth(),b.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(tempBitmap);
		
		float[] x=new float[xs.size()];
		float[] y=new float[ys.size()];
		float[] t=new float[x.length];
		
		float px=xs.get(0);
		float py=ys.get(0);
		
		int window=5;
		for (int i=0; i<x.length; i++) {
			x[i]=xs.get(i);
			y[i]=ys.get(i); 
			// Samples are spaced evenly by index over [0,1]; this needs at least two samples,
			// which press plus one preview provide.
			t[i]=1.0f*i/(x.length-1);
		}
		// Takes 20 steps per sample: with 3 samples this gives 59 segments running from the first
		// sample up to pt=1.
		for (int i=1; i<20*t.length; i++) {
			float pt=1.0f*i/(20*t.length-1);
			float cx=interpolate(t,x,window,pt);
			float cy=interpolate(t,y,window,pt);
			c.drawLine(px,py,cx,cy,strokePaint);
			px=cx;
			py=cy;
		}
		
		c=new Canvas(b);
		c.drawBitmap(snapshot,0,0,strokePaint);
		c.drawBitmap(tempBitmap,0,0,p);
	}
	
	@Override
	public boolean drawPreview(MotionEvent m, Bitmap b, Paint p) {
		if (b!=null) {
			float x=m.getX();
			float y=m.getY();
			xs.add(x);
			ys.add(y);
			drawCurve(b,p);
		}
		return true;
	}
	@Override
	public boolean press(MotionEvent m, Bitmap b, Paint p) {
		xs.clear();
		ys.clear();
		xs.add(m.getX());
		ys.add(m.getY());
		snapshot=Bitmap.createBitmap(b);
		return true;
	}
	@Override
	public boolean drawFinal(MotionEvent m, Bitmap b, Paint p) {
		return true;
	}
}
