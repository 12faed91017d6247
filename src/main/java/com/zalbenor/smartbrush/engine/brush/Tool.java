/*
 * Contract for drawing tools: press starts a stroke, drawPreview shows it on a preview layer, and
 * drawFinal commits it to the base bitmap.
 */
package com.zalbenor.smartbrush.engine.brush;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.MotionEvent;

public interface Tool {
	void setWidth(float w);
	boolean press(MotionEvent event, Bitmap baseBitmap, Paint paint);
	boolean drawPreview(MotionEvent event, Bitmap previewLayerBitmap, Paint paint);
	boolean drawFinal(MotionEvent event, Bitmap baseBitmap, Paint paint);
}
