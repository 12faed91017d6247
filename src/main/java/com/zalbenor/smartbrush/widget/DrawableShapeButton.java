/*
 * Custom view that strokes a small light-gray icon for one of four shapes: a line, a circle, a
 * rectangle or an arrow. On each draw, drawShape computes a square centered in the view and draws
 * the current shape inside it, over a translucent gray fill when the view is selected. areaRate is
 * read from the custom attributes, and the shape is changed only through setShape.
 */
package com.zalbenor.smartbrush.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.smartbrush.R;

public class DrawableShapeButton extends View{

	/**
	 * The shapes drawShape can draw; each constant has a case in its switch.
	 */
	public enum Shape{
		LINE, CIRCLE, RECTANGLE, ARROW
	}

	private Paint paint = null;
	private int backColor = Color.TRANSPARENT;

	private double areaRate = 1.0;
	private Shape shape = Shape.LINE;
	
	//-------------------------
	// Draw
	//-------------------------		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawShape(canvas, isEnabled());
	}
	
	protected int dpToPx(double dp){
		return (int)(dp *
				super.getContext().getResources().getDisplayMetrics().densityDpi/DisplayMetrics.DENSITY_DEFAULT);
	}
	
	
	// 拉伸渲染图标
	protected void drawShape(Canvas canvas, boolean isenabled){

		int fontSize = dpToPx(12);
		int barHeight = dpToPx(20);

		// Created once with a 3 dp light-gray stroke; later draws reuse this paint.
		if(paint == null){
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(dpToPx(3));
			paint.setColor(Color.LTGRAY);
			paint.setStyle(Paint.Style.STROKE);
		}
		
		if(isSelected()){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.LTGRAY);
			paint.setAlpha(128);
			canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);
			// Restores opaque alpha and stroke style on the shared paint. Otherwise the shape
			// would be drawn as a half-transparent filled area.
			paint.setAlpha(255);
			paint.setStyle(Paint.Style.STROKE);
		}

		// 根据区域率确定图标实际显示区域
		int contentwidth = (int)(getWidth() * areaRate * 0.6);
		int contentHeight = (int)(getHeight() * areaRate * 0.6);

		// 确定内容区域的起始位置
		int startx = (getWidth() - contentwidth) / 2;
		int starty = (getHeight() - contentHeight) / 2;

		// The icon area is 60% of the scaled size, so a 100x50 px view with areaRate 1 gives a
		// 60x30 area starting at (20,10).
		Rect rect = null;
		// Takes the largest centered square. In the 100x50 case that is rect (35,10,65,40), a 30
		// px square centered at (50,25).
		if(contentwidth > contentHeight){
			rect = new Rect(
					(contentwidth - contentHeight) / 2 + startx,
					starty,
					(contentwidth + contentHeight) / 2 + startx,
					contentHeight + starty);
		}
		else{
			rect = new Rect(
					startx,
					(contentHeight-contentwidth) / 2 + starty,
					contentwidth+startx,
					(contentHeight + contentwidth) / 2 + starty);
		}
		
		switch(shape){
		case ARROW:
			// A diagonal from top-right to bottom-left, plus a stroke up the left edge to
			// mid-height and one along the bottom to mid-width, forms an arrowhead at the
			// bottom-left corner.
			canvas.drawLine(rect.right, rect.top, rect.left, rect.bottom, paint);
			canvas.drawLine(rect.left, rect.centerY(), rect.left, rect.bottom, paint);
			canvas.drawLine(rect.centerX(), rect.bottom, rect.left, rect.bottom, paint);
			break;
		case LINE:
			canvas.drawLine(rect.right, rect.top, rect.left, rect.bottom, paint);
			break;
		case CIRCLE:
			canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0f, paint);
			break;
		case RECTANGLE:
			canvas.drawRect(rect, paint);
			break;
		default:
			break;
		}

	}

	public DrawableShapeButton(Context context) {
		this(context, null);
	}

	public DrawableShapeButton(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public DrawableShapeButton(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);

		// 获取所有自定义属性的的值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);
		// Only areaRate is read, so shape stays LINE until setShape is called.
		this.areaRate = typedArray.getFloat(R.styleable.custom_areaRate, 1.0f);
		typedArray.recycle();
	}
	
	//----------------------
	// Getter / Setter
	//----------------------
	
	public double getAreaRate() {
		return areaRate;
	}

	public int getBackColor() {
		return backColor;
	}
	
	public Shape getShape() {
		return shape;
	}

	public void setAreaRate(double areaRate) {
		this.areaRate = areaRate;
	}
	
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}
	
}
