package com.zalbenor.smartbrush.engine.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * Draws a nib-shaped wedge from the press point to the current point, over the bitmap saved at
 * press, so each redraw replaces the previous one.
 */
public class NibBrush implements Tool {
	protected float lastX=-1.0f;
	protected float lastY=-1.0f;
	protected Bitmap snapshot=null;
	protected float headLength=5.0f;
	protected float headWidth=5.0f;
	protected float tailWidth=7.0f;
	
	// Two points at distance w from p, on the line through p perpendicular to pq.
	protected NibQuad perpendicularQuad(Point p, Point q, float w) {
		// Divides by this length, so p and q must differ. Example: p=(0,0), q=(10,0), w=2 gives
		// (0,-2) and (0,2).
		float l=(float)Math.sqrt((p.getX()-q.getX())*(p.getX()-q.getX())+(p.getY()-q.getY())*(p.getY()-q.getY())); 
		float x1=p.getX()-(p.getY()-q.getY())*w/l;
		float x2=p.getX()+(p.getY()-q.getY())*w/l;
		
		float y1=p.getY()+(p.getX()-q.getX())*w/l;
		float y2=p.getY()-(p.getX()-q.getX())*w/l;
		
		return new NibQuad(x1,y1,x2,y2);
	}
	@Override
	public void setWidth(float d) {
		
	}
	
	// Redraws the snapshot and a nib shape from (x1,y1) to (x2,y2); the head sits at distance headLength from the end point.
	protected void drawNib(float x1, float y1, float x2, float y2, Bitmap b, Paint p) {
		Canvas c=new Canvas(b);
		
		float l=(float)Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
		// Fraction of the stroke taken by the head. Example: headLength 5 on a 20-long stroke gives
		// rl=0.25, which puts the head point 5 units back from (x2,y2).
		float rl=headLength/l;
		float xhead=rl*(x1-x2)+x2;
		float yhead=rl*(y1-y2)+y2;

		// Both quads are centred on the head point and differ only in half-width, 5 and 7 by
		// default.
		NibQuad head=perpendicularQuad(new Point(xhead,yhead),new Point(x2,y2),headWidth);
		NibQuad tail=perpendicularQuad(new Point(xhead,yhead),new Point(x2,y2),tailWidth);
		
		// Outline order: start, head side, tail side, tip, other tail side, other head side.
		Path path=new Path();
		path.moveTo(x1,y1);
		path.lineTo(head.x1,head.y1);
		path.lineTo(tail.x2,tail.y2);
		path.lineTo(x2,y2);
		path.lineTo(tail.x1,tail.y1);
		path.lineTo(head.x2,head.y2);
		
		// Restoring the press snapshot first erases the last preview. snapshot is set only by
		// press, so press must run before drawing.
		c.drawBitmap(snapshot,0,0,p);
		c.drawPath(path,p);
	}
	@Override
	public boolean drawPreview(MotionEvent motion, Bitmap b, Paint p) {
		if (b!=null) {
			float x=motion.getX();
			float y=motion.getY();
			drawNib(lastX,lastY,x,y,b,p);
		}
		return true;
	}
	/**
	 * Sets the head offset used by drawNib. setWidth leaves it unchanged.
	 */
	public void setHeadLength(float f) {
		headLength=f; 
	}
	@Override
	public boolean press(MotionEvent motion, Bitmap b, Paint p) {
		lastX=motion.getX();
		lastY=motion.getY();
		snapshot=Bitmap.createBitmap(b);
		return true;
	}
	public void setTailWidth(float tw) {
		tailWidth=tw;
	}
	@Override
	public boolean drawFinal(MotionEvent motion, Bitmap b, Paint p) {
		if (b!=null) {
			float x=motion.getX();
			float y=motion.getY();
			drawNib(lastX,lastY,x,y,b,p);
		}
		return true;
	}
	public void setHeadWidth(float hw) {
		headWidth=hw;
	}
	private static class NibQuad {
		public NibQuad(float x1, float y1, float x2, float y2) {
			this.x1=x1;
			this.y1=y1;
			this.x2=x2;
			this.y2=y2;
		}
		public float x1;
		public float y1;
		public float x2;
		public float y2;
	}
	private static class Point {
		public Point(float x, float y) {
			this.x=x;
			this.y=y;
		}
		private float x;
		private float y;
		public float getX() {return x;}
		public float getY() {return y;}
	}
}
