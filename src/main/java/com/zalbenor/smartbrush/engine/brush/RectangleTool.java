/*
 * Draws an outlined rectangle from the point where a press began to the event's current point.
 * press must come first: it stores the start point and a bitmap of the base layer. drawPreview and
 * drawFinal both paint that bitmap back before the rectangle, so the stroke lands on the image as
 * it was at press time.
 */
package com.zalbenor.smartbrush.engine.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class RectangleTool implements Tool{

	/**
	 * Start corner of the rectangle; -1 until press records it.
	 */
	protected float px0 = -1;
	protected float py0 = -1;

	protected Bitmap recentBitmap = null;

	@Override
	public void setWidth(float w){
		// 不需要笔刷宽度，留空
	}

	// 在相应的图层上绘制几何图形预览
	@Override
	public boolean drawPreview(MotionEvent event, Bitmap previewLayerBitmap, Paint paint){

		if(previewLayerBitmap == null)
			return true;

		Canvas cachedCanvas = new Canvas(previewLayerBitmap);

		float px1 = event.getX();
		float py1 = event.getY();

		// Switches the caller's paint to stroke style, and it stays that way after the call.
		paint.setStyle(Paint.Style.STROKE);

		cachedCanvas.drawBitmap(recentBitmap, 0, 0, paint);

		cachedCanvas.drawRect(px0, py0, px1, py1, paint);

		return true;
	}

	// 记录位置点
	@Override
	public boolean press(MotionEvent event, Bitmap baseBitmap, Paint paint) {
		px0 = event.getX();
		py0 = event.getY();

		recentBitmap = Bitmap.createBitmap(baseBitmap);

		return true;
	}
	
	// 将预览图追加到当前图层上
	@Override
	public boolean drawFinal(MotionEvent event, Bitmap baseBitmap, Paint paint){


		if(baseBitmap == null)
			return true;
		
		Canvas canvas = new Canvas(baseBitmap);

		float px1 = event.getX();
		float py1 = event.getY();

		paint.setStyle(Paint.Style.STROKE);

		canvas.drawBitmap(recentBitmap, 0, 0, paint);

		canvas.drawRect(px0, py0, px1, py1, paint);

		return true;
	}

}
