/*
 * Fills the connected area around a touched pixel with the paint colour. press copies the bitmap
 * into an array, and floodFill splits every row into runs of pixels near the seed colour. Runs
 * that overlap between adjacent rows get a shared label, and the spans of all runs labelled like
 * the seed's run are gathered. press then paints those spans and writes the array back. Labels
 * live on the runs of one call, while nextLabel keeps counting across calls.
 */
package com.zalbenor.smartbrush.engine.brush;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Vector;

public class FloodFill implements Tool {
	private int nextLabel=0;
	
	static class Span {
		public int startX;
		public int endX;
		public int y;
		public Span() {}
		public Span(int startX, int endX, int y) {
			this.startX=startX;
			this.endX=endX;
			this.y=y;
		}
	}
	
	static class Region {
		public int startX;
		public int endX;
		public int y;
		public Vector<Span> spans=new Vector<Span>();
		public int label;
		public Region() {
			label=-1;
		}
		public Region(int startX, int endX, int y) {
			label=-1;
			spans.add(new Span(startX,endX,y));
			this.startX=startX;
			this.endX=endX;
			this.y=y;
		}
	}

	static class ScanLine {
		public Vector<Region> runs=new Vector<Region>();
	}
	
	/**
	 * Alpha is ignored; each RGB channel may differ by at most tolerance, so at 32 a red of 100
	 * matches 132 but not 133.
	 */
	protected static boolean colorsClose(int i, int j, int tolerance) {
		if (Math.abs(Color.red(i)-Color.red(j))>tolerance)
			return false;
		if (Math.abs(Color.green(i)-Color.green(j))>tolerance)
			return false;
		if (Math.abs(Color.blue(i)-Color.blue(j))>tolerance)
			return false;
		return true;
	}
	
	// Collects the runs of row y whose colour is close to the given one.
	protected ScanLine scanRow(int[] pixels, int width, int y, int color, int tolerance) {
		int currentStart=-1;
		int next=y*width;
		ScanLine sl=new ScanLine();
		for (int j=0; j<width; j++) {
			int currentColor=pixels[next+j];
			if (colorsClose(currentColor,color,tolerance)) {
				if (currentStart<0)
					currentStart=j;
			} else {
				if (currentStart>=0) {
					// A run ends at the pixel before the first non-matching one; the check after
					// the loop closes any run that reaches the right edge.
					sl.runs.add(new Region(currentStart,j-1,y));
					currentStart=-1;
				}
			}
		}
		if (currentStart>=0)
			sl.runs.add(new Region(currentStart,width-1,y));
		return sl;
	}
	
	protected void relabel(ScanLine[] lines, int height, int oldLabel, int newLabel) {
		for (int i=0; i<height; i++) {
			Region r;
			for (int j=0; j<lines[i].runs.size(); j++) {
				r=lines[i].runs.get(j);
				if (r.label==oldLabel)
					r.label=newLabel;
			}
		}
	}
	
	// Gives overlapping runs of two adjacent rows the same label.
	protected void mergeRegions(ScanLine[] lines, int height, ScanLine l1, ScanLine l2) {
		Region r1,r2;
		for (int i=0; i<l2.runs.size(); i++) {
			r2=l2.runs.elementAt(i);
			for (int j=0; j<l1.runs.size(); j++) {
				r1=l1.runs.elementAt(j);
				// Two runs touch when an end of either lies inside the other, so [2,5] and [5,9]
				// share column 5, while [2,5] and [6,9] (diagonal only) do not.
				if ((r1.startX>=r2.startX && r1.startX<=r2.endX) 
					|| (r1.endX>=r2.startX && r1.endX<=r2.endX) 
					|| (r2.startX>=r1.startX && r2.startX<=r1.endX)
					|| (r2.endX>=r1.startX && r2.endX<=r1.endX)) {
					if (r2.label<0) {
						if (r1.label<0)
							r1.label=nextLabel++;
						r2.label=r1.label;
					} else if (r1.label<0) {
						r1.label=r2.label;
					} else
						relabel(lines,height,r1.label,r2.label);
				}
			}
		}
	}

	// Returns the run under (x,y) holding the spans of every run connected to it.
	protected Region floodFill(int[] pixels, int width, int height, int x, int y, int tolerance) {
		ScanLine[] lines=new ScanLine[height];
		Region r;
		int seedColor=pixels[x+y*width];
		for (int i=0; i<height; i++) {
			lines[i]=scanRow(pixels,width,i,seedColor,tolerance);
		}
		for (int i=1; i<height; i++) {
			mergeRegions(lines,height,lines[i-1],lines[i]);
		}
		r=null;
		for (int i=0; i<lines[y].runs.size(); i++) {
			r=lines[y].runs.elementAt(i);
			if (r.startX<=x && r.endX>=x) {
				break;
			}
			r=null;
		}
		// A seed run that overlaps no run above or below keeps label -1, so only its own span is
		// filled.
		if (r!=null && r.label>=0) {
			for (int i=0; i<height; i++) {
				for (int j=0; j<lines[i].runs.size(); j++) {
					Region r1=lines[i].runs.elementAt(j);
					if (r1.label==r.label)
						r.spans.addAll(r1.spans);
				}
			}
		}
		return r;
	}
	
	@Override
	public void setWidth(float d) {}
	@Override
	public boolean drawPreview(MotionEvent m, Bitmap b, Paint p) {
		return false;
	}
	@Override
	public boolean press(MotionEvent m, Bitmap b, Paint p) {
		int width=b.getWidth();
		int height=b.getHeight();
		int[] pixels=new int[width*height];
		// The touch point must lie inside the bitmap, because it indexes the pixel array directly.
		int x=(int)m.getX();
		int y=(int)m.getY();
		int c=p.getColor();
		b.getPixels(pixels,0,width,0,0,width,height);
		Region r=floodFill(pixels,width,height,x,y,32);
		if (r!=null) {
			for (int i=0; i<r.spans.size(); i++) {
				Span s=r.spans.elementAt(i);
				for (x=s.startX; x<=s.endX; x++) {
					pixels[x+s.y*width]=c;
				}
			}
		}
		// The whole array is written back even when nothing was filled.
		b.setPixels(pixels,0,width,0,0,width,height);
		return false;
	}
	@Override
	public boolean drawFinal(MotionEvent m, Bitmap b, Paint p) {
		return false;
	}
}
