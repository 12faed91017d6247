/*
 * Draws a freehand stroke whose width follows normalized touch pressure. press clears the stored
 * points, starts the stroke clock and copies the bitmap, and each preview adds a timed point and
 * redraws the whole stroke from that copy. The redraw resamples the points evenly in time with
 * windowed Lagrange interpolation. It then draws a disc at each sample and a quadrilateral
 * bridging each neighbouring pair, both sized width times pressure. The PressureSource keeps the
 * running maximum pressure used to normalize readings.
 */
package com.zalbenor.smartbrush.engine.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import java.util.Vector;

public class PressureBrush implements Tool {
	
	public static interface PressureSource {
		public void setMaxPressure(float p);
		public float getMaxPressure();
		public float getWidth();
	}

	private float width=5.0f;
	private Vector<TimedPoint> points=new Vector<TimedPoint>();
	protected Bitmap snapshot=null;
	private long startTime=0;
	private PressureSource pressureSource=null;
	
	public PressureBrush(PressureSource pressureSource, float f) {
		this.pressureSource=pressureSource;
		width=f;
	}
	
	// Lagrange interpolation over the samples around t, w wide.
	protected double interpolate(double[] times, double[] values, int w, double t) {
		if (values==null)
			return 0.0;
		else if (values.length==1)
			return values[0];
		else if (values.length==2) {
			return (values[0]*(t-times[1])-values[1]*(t-times[0]))/(times[0]-times[1]);
		} else {
			int i=0;
			while (i<times.length && times[i]<t)
				i++;
			// With w=3 the window covers up to four samples, from two before to one past the first
			// sample at or after t.
			int start=i-w/2-1;
			if (start<0)
				start=0;
			int end=i+w/2+1;
			if (end>values.length)
				end=values.length;
			double result=0.0;
			for (i=start; i<end; i++) {
				double term=1.0;
				for (int j=start; j<end; j++) {
					if (j!=i)
						term=term*(t-times[j])/(times[i]-times[j]);					
				}
				result+=term*values[i];
			}
			return result;
		}
	}
	
	// Two points at distance w from p, on the line through p perpendicular to pq.
	protected QuadSegment perpendicularQuad(TimedPoint p, TimedPoint q, float w) {
		// Offsets p sideways by w along a quarter turn of the pq direction: p=(0,0), q=(10,0), w=2
		// gives (0,-2) and (0,2). Equal p and q make l zero, and the result is then not finite.
		float l=(float)Math.sqrt((p.getX()-q.getX())*(p.getX()-q.getX())+(p.getY()-q.getY())*(p.getY()-q.getY())); 
		float x1=p.getX()-(p.getY()-q.getY())*w/l;
		float x2=p.getX()+(p.getY()-q.getY())*w/l;
		
		float y1=p.getY()+(p.getX()-q.getX())*w/l;
		float y2=p.getY()-(p.getX()-q.getX())*w/l;
		
		return new QuadSegment(x1,y1,x2,y2);
	}

	// Resamples the stroke evenly in time, resolution points per recorded point.
	protected Vector<TimedPoint> resample(Vector<TimedPoint> points, int resolution) {
		// With fewer than two points, the input vector itself is returned.
		if (points.size()<2)
			return points;
		
		double[] xs=new double[points.size()];
		double[] ys=new double[points.size()];
		double[] ps=new double[points.size()];
		double[] ts=new double[xs.length];
		
		double t=points.get(0).getTime();

		for (int i=0; i<xs.length; i++) {
			TimedPoint tp=points.get(i);
			xs[i]=tp.getX();
			ys[i]=tp.getY(); 
			ps[i]=tp.getPressure(); 
			// Shifts the stored points' times in place so the first one is zero; later calls then
			// subtract zero.
			tp.setTime(tp.getTime()-t);
			ts[i]=tp.getTime(); 
		}
		
		int window=3;
		t=ts[ts.length-1]-ts[0];
		Vector<TimedPoint> result=new Vector<TimedPoint>();
		for (int i=0; i<points.size()*resolution; i++) {
			// Samples span the first to last time evenly: 4 points at resolution 3 give 12
			// samples, each an eleventh of the duration apart.
			double ct=ts[0]+i*t/(points.size()*resolution-1);
			float cx=(float)interpolate(ts,xs,window,ct);
			float cy=(float)interpolate(ts,ys,window,ct);
			float cp=(float)interpolate(ts,ps,window,ct);
			result.add(new TimedPoint(ct,cx,cy,cp));
		}
		return result;
	}
	
	public void clear() {
		points.clear();
	}
	@Override
	public void setWidth(float d) {
		setBaseWidth(d);
	}
	public void addPoint(long t, float x, float y, float p) {
		// Time arrives in nanoseconds and is stored in milliseconds.
		points.add(new TimedPoint(t/1000000.0,x,y,p));
	}
	protected void drawStroke(Bitmap b, Paint p) {
		Paint strokePaint=new Paint(p);
		strokePaint.setAlpha(255);

		Bitmap tempBitmap=Bitmap.createBitmap(b.getWidth(),b.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas tempCanvas=new Canvas(tempBitmap);
		
		float l=0;
		Vector<TimedPoint> resample=resample(points,3);
		
		// press guarantees at least one point, and its pressure is 0, so the stroke starts with a
		// zero-radius disc.
		TimedPoint p1=resample.get(0);
		l=width*p1.getPressure();
		tempCanvas.drawArc(p1.getX()-l,p1.getY()-l,p1.getX()+l, p1.getY()+l, 0.0f, 360.0f, true, strokePaint);
		TimedPoint p2;
		for (int i=1; i<resample.size(); i++) {
			p2=resample.get(i);
			l=width*p2.getPressure();
			tempCanvas.drawArc(p2.getX()-l,p2.getY()-l,p2.getX()+l, p2.getY()+l, 0.0f, 360.0f, true, strokePaint);
			
			QuadSegment q1=perpendicularQuad(p1,p2,width*p1.getPressure());
			QuadSegment q2=perpendicularQuad(p2,p1,width*p2.getPressure());
			
			Path path=new Path();
			// q2 is built facing back toward p1, so its x1 lies beside q1's x2 and the path goes
			// round without crossing: p1=(0,0), p2=(10,0) at radius 2 give (0,-2), (0,2), (10,2),
			// (10,-2).
			path.moveTo(q1.x1,q1.y1);
			path.lineTo(q1.x2,q1.y2);
			path.lineTo(q2.x1,q2.y1);
			path.lineTo(q2.x2,q2.y2);
			path.close();

			tempCanvas.drawPath(path,strokePaint);
			
			p1=p2;
		}
		
		// Discs and quads are drawn opaque on their own layer, then laid over the snapshot with
		// the caller's alpha, so overlaps don't darken.
		Canvas c=new Canvas(b);
		c.drawBitmap(snapshot,0,0,strokePaint);
		c.drawBitmap(tempBitmap,0,0,p);		
	}
	@Override
	public boolean drawPreview(MotionEvent motion, Bitmap b, Paint p) {
		if (b!=null) {
			float pressure=motion.getPressure();
			if (pressure>pressureSource.getMaxPressure())
				pressureSource.setMaxPressure(pressure);
			// Pressure is divided by the highest reading seen so far: with a max of 0.8, a reading
			// of 0.4 becomes 0.5, and a reading above the max raises it and maps to 1.
			pressure/=pressureSource.getMaxPressure();
			setTilt(pressureSource.getWidth());
			
			float x=motion.getX();
			float y=motion.getY();
			long t=System.nanoTime()-startTime;
			addPoint(t,x,y,pressure);
			drawStroke(b,p);
		}
		return true;
	}
	public void setBaseWidth(float f) {
		width=f; 
	}
	@Override
	public boolean press(MotionEvent m, Bitmap b, Paint p) {
		clear();
		float pressure=m.getPressure();
		float x=m.getX();
		float y=m.getY();
		startTime=System.nanoTime();			
		long t=System.nanoTime()-startTime;			
		addPoint(t,x,y,0.0f);
		snapshot=Bitmap.createBitmap(b);
		return true;
	}
	public void setTilt(float tilt) {
	}
	@Override
	public boolean drawFinal(MotionEvent m, Bitmap b, Paint p) {
		// Draws nothing, so the last preview stays on the bitmap.
		return true;
	}
	
	private static class TimedPoint {
		private double time;
		private float x;
		private float y;
		private float pressure;
		public TimedPoint(double t, float x, float y, float p) {
			time=t;
			this.x=x;
			this.y=y;
			pressure=p;
		}
		public float getPressure() {
			return pressure;
		}
		public void setTime(double t) {
			time=t;
		}
		public double getTime() {
			return time;
		}
		public float getX() {
			return x;
		}
		public float getY() {
			return y;
		}
	}
	
	private static class QuadSegment {
		public float x1;
		public float y1;
		public float x2;
		public float y2;
		
		public QuadSegment(float x1, float y1, float x2, float y2) {
			this.x1=x1;
			this.y1=y1;
			this.x2=x2;
			this.y2=y2;
		}
	}
}
