/*
 * Custom view that shows a color sample as a light-gray filled circle or square with a smaller
 * shape in the sample color on top, leaving a gray border. On each draw, drawSample lays out an
 * outer square at 80% and an inner square at 60% of the view's size scaled by areaRate, both
 * centered. The circle flag decides whether circles or squares are drawn. The flag and areaRate
 * come from the custom attributes or from the setters.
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

public class DrawableSizeButton extends View{

	private Paint paint = null;
	private int backColor = Color.TRANSPARENT;
	/**
	 * Sample color. As an int it starts at 0, which is fully transparent, so the inner shape stays
	 * invisible until setColor is called.
	 */
	private int color;

	private double areaRate = 1.0;
	private boolean circle = true;
	
	
	
	//-------------------------
	// Draw
	//-------------------------		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSample(canvas, isEnabled());
	}
	
	protected int dpToPx(double dp){
		return (int)(dp *
				super.getContext().getResources().getDisplayMetrics().densityDpi/DisplayMetrics.DENSITY_DEFAULT);
	}
	
	
	// 拉伸渲染图标
	protected void drawSample(Canvas canvas, boolean isenabled){

		int fontSize = dpToPx(12);
		int barHeight = dpToPx(20);

		// Created once with fill style and reused; only its color and alpha change below.
		if(paint == null){
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(dpToPx(3));
			paint.setColor(Color.LTGRAY);
			paint.setStyle(Paint.Style.FILL);
		}
		
		if(isSelected()){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.LTGRAY);
			paint.setAlpha(128);
			canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);
			// Alpha goes back to opaque because the same paint then draws both shapes.
			paint.setAlpha(255);
		}

		// 根据区域率确定图标实际显示区域
		int contentwidth = (int)(getWidth() * areaRate * 0.8);
		int contentHeight = (int)(getHeight() * areaRate * 0.8);

		// 确定内容区域的起始位置
		int startx = (getWidth() - contentwidth) / 2;
		int starty = (getHeight() - contentHeight) / 2;

		Rect rect = null;
		// Largest square centered in the 80% area. For a 100x100 px view with areaRate 1, rect is
		// (10,10,90,90).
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
		
		if(isCircle()){
			paint.setColor(Color.LTGRAY);
			canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0f, paint);
			
			// 根据区域率确定图标实际显示区域
			contentwidth = (int)(getWidth() * areaRate * 0.6);
			contentHeight = (int)(getHeight() * areaRate * 0.6);

			// 确定内容区域的起始位置
			startx = (getWidth() - contentwidth) / 2;
			starty = (getHeight() - contentHeight) / 2;
			
			Rect inrect = null;
			// Same layout at 60%, giving an inner square of (20,20,80,80). A circle of radius 30
			// then sits inside one of radius 40, leaving a 10 px gray ring.
			if(contentwidth > contentHeight){
				inrect = new Rect(
						(contentwidth - contentHeight) / 2 + startx,
						starty,
						(contentwidth + contentHeight) / 2 + startx,
						contentHeight + starty);
			}
			else{
				inrect = new Rect(
						startx,
						(contentHeight-contentwidth) / 2 + starty,
						contentwidth + startx,
						(contentHeight + contentwidth) / 2 + starty);
			}
			paint.setColor(color);
			canvas.drawCircle(inrect.centerX(), inrect.centerY(), inrect.width() / 2.0f, paint);
		}else{
			paint.setColor(Color.LTGRAY);
			canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
			
			// 根据区域率确定图标实际显示区域
			contentwidth = (int)(getWidth() * areaRate * 0.6);
			contentHeight = (int)(getHeight() * areaRate * 0.6);

			// 确定内容区域的起始位置
			startx = (getWidth() - contentwidth) / 2;
			starty = (getHeight() - contentHeight) / 2;
			
			Rect inrect = null;
			if(contentwidth > contentHeight){
				inrect = new Rect(
						(contentwidth - contentHeight) / 2 + startx,
						starty,
						(contentwidth + contentHeight) / 2 + startx,
						contentHeight + starty);
			}
			else{
				inrect = new Rect(
						startx,
						(contentHeight-contentwidth) / 2 + starty,
						contentwidth+startx,
						(contentHeight + contentwidth) / 2 + starty);
			}
			paint.setColor(color);
			canvas.drawRect(inrect.left, inrect.top, inrect.right, inrect.bottom, paint);
		}
	}

	public DrawableSizeButton(Context context) {
		this(context, null);
	}

	public DrawableSizeButton(Context context, AttributeSet attrs){
		// The three-argument constructor reads no attributes. areaRate and circle therefore come
		// from the custom attributes only when the view is built through this constructor or the
		// one-argument one.
		this(context, attrs, 0);
		// 获取所有自定义属性的的值
				TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);

				this.areaRate = typedArray.getFloat(R.styleable.custom_areaRate, 1.0f);
				// The circle attribute selects a circle, the default, or a square.
				circle = typedArray.getBoolean(R.styleable.custom_circle, true);
				typedArray.recycle();
	}

	public DrawableSizeButton(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);

		
	}
	
	
	//----------------------
	// Getter / Setter
	//----------------------
	
	public boolean isCircle() {
		return circle;
	}
	

	
	public double getAreaRate() {
		return areaRate;
	}

	public int getBackColor() {
		return backColor;
	}
	
	public int getColor() {
		return color;
	}

	public void setAreaRate(double areaRate) {
		this.areaRate = areaRate;
	}
	
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	/**
	 * Takes effect on the next draw; this setter does not request one.
	 */
	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
}
