/*
 * Custom view that draws either the enabled or the disabled drawable, whichever matches isEnabled,
 * fitted into a centered square. It can add gray text below the icon and a translucent gray
 * overlay when the view is selected. The drawables and areaRate come from the custom attributes or
 * from the setters, and drawIcon redoes the whole layout on every draw.
 */
package com.zalbenor.smartbrush.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.smartbrush.R;

public class DrawableButton extends View{

	private Drawable enabledDrawable = null;
	private Drawable disabledDrawable = null;
	private String text = null;
	
	private Paint paint = null;
	
	/**
	 * Fraction of the view's width and height given to the content area; 1.0 uses the whole view.
	 */
	private double areaRate = 1.0;
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawIcon(canvas, isEnabled() ? enabledDrawable : disabledDrawable);
	}
	
	/**
	 * Converts dp to pixels as dp * densityDpi / 160, truncated, so 12 dp at 480 dpi gives 36 px.
	 */
	protected int dpToPx(double dp){
		return (int)(dp *
				super.getContext().getResources().getDisplayMetrics().densityDpi/DisplayMetrics.DENSITY_DEFAULT);
	}
	
	
	// 拉伸渲染图标
	protected void drawIcon(Canvas canvas, Drawable drawable){

		int fontSize = dpToPx(12);
		int barHeight = dpToPx(20);

		// The paint is made once and reused across draws, so properties set below carry into later
		// draws.
		if(paint == null){
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		if(drawable == null)
			return;

		// 根据区域率确定图标实际显示区域
		int contentwidth = (int)(getWidth() * areaRate);
		int contentHeight = (int)(getHeight() * areaRate);

		// 确定内容区域的起始位置
		int startx = (getWidth() - contentwidth) / 2;
		int starty = (getHeight() - contentHeight) / 2;
		
		
		if(isSelected()){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.LTGRAY);
			paint.setAlpha(128);
			// Drawn before the icon so the icon stays on top of the overlay.
			canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);
			paint.setAlpha(255);
		}
		

		paint.setAlpha(255);

		// Reserves a bar under the icon for the text. For example, a 200x300 px view at 160 dpi
		// with areaRate 1 leaves a 200x280 content area.
		if(text != null)
			contentHeight = contentHeight - barHeight;

		// Fits the largest square into the content area. In the 200x280 case the else branch gives
		// bounds (0,40,200,240), and in both branches contentHeight ends up as the icon's bottom
		// edge.
		if(contentwidth > contentHeight){
			drawable.setBounds((contentwidth - contentHeight) / 2 + startx, starty,
					(contentwidth + contentHeight) / 2 + startx, contentHeight + starty);
			contentHeight = contentHeight + starty;
		}
		else{
			int top = (contentHeight-contentwidth) / 2 + starty;
			// 文本紧接在图标下边缘之下
			contentHeight = (contentHeight + contentwidth) / 2 + starty;
			drawable.setBounds(startx, top,
					contentwidth+startx, contentHeight);
		}

		drawable.draw(canvas);

		// 文本
		if(text != null){
			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.STROKE);

			paint.setTextSize(fontSize);
			// Centers the text over the content width, with its baseline one font size below the
			// icon: 252 in the example.
			canvas.drawText(text,
							contentwidth / 2
							- paint.measureText(text) / 2
							+ startx,
							contentHeight + fontSize, paint);
		}
	}

	public DrawableButton(Context context) {
		this(context, null);
	}

	public DrawableButton(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);

		// 获取所有自定义属性的的值
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);

		// A missing drawable makes drawIcon draw nothing.
		this.areaRate = typedArray.getFloat(R.styleable.custom_areaRate, 1.0f);
		this.enabledDrawable = typedArray.getDrawable(R.styleable.custom_enabledDrawable);
		this.disabledDrawable = typedArray.getDrawable(R.styleable.custom_disabledDrawable);
		typedArray.recycle();
	}
	

	/**
	 * Takes effect on the next draw; this setter does not request one.
	 */
	public void setDrawables(Drawable enabledDrawable, Drawable disabledDrawable) {
		this.enabledDrawable = enabledDrawable;
		this.disabledDrawable = disabledDrawable;
	}

	public double getAreaRate() {
		return areaRate;
	}
	

	public Drawable getDrawable() {
		return enabledDrawable;
	}

	public String getText() {
		return text;
	}
	
	public void setAreaRate(double areaRate) {
		this.areaRate = areaRate;
	}

	public void setText(String text) {
		this.text = text;
	}

}
