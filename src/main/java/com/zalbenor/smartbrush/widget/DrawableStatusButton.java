/*
 * Custom view that draws one drawable chosen from a map by the current status, with gray text
 * below it when text is set. The drawable can be fixed to a set size. setStatus stores the status,
 * enables the view only when the status is non-zero and requests a redraw. drawIcon then lays out
 * the chosen drawable from the view's top-left corner.
 */
package com.zalbenor.smartbrush.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class DrawableStatusButton extends View{

	/**
	 * Fixed icon size in pixels; 0 or less lets the icon fill the content area. The dp accessors
	 * round-trip through the density: 24 dp at 480 dpi is stored as 72 px and read back as 24.0.
	 * Truncation can lose fractions, so 10.5 dp at 240 dpi is stored as 15 px and read back as
	 * 10.0.
	 */
	private int buttonWidthPx = 0;
	/**
	 * 按钮宽度，单位：dp
	 */
	public double getButtonWidth() {
		return pxToDp(buttonWidthPx);
	}

	/**
	 * 按钮宽度，单位：dp
	 */
	public void setButtonWidth(double buttonWidth) {
		this.buttonWidthPx = dpToPx(buttonWidth);
	}

	private Map<Integer, Drawable> drawables = new HashMap<Integer, Drawable>();

	// 状态：0 禁用，1 可用
	private int status = 1;
	private String text = null;

	private Paint paint = null;
	
	private double areaRate = 1.0;
	
	
	//-------------------------
	// Draw
	//-------------------------		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawIcon(canvas);
	}
	
	// PX / DP 转换
	protected double pxToDp(int px){
		return px * 1.0 * DisplayMetrics.DENSITY_DEFAULT / super.getContext().getResources().getDisplayMetrics().densityDpi;
	}
	
	// DP / PX 转换
	protected int dpToPx(double dp){
		return (int)(dp *
				super.getContext().getResources().getDisplayMetrics().densityDpi/DisplayMetrics.DENSITY_DEFAULT);
	}
	
	
	// 拉伸渲染图标
	protected void drawIcon(Canvas canvas){
		
		int fontSize = dpToPx(12);
		int barHeight = dpToPx(20);
		
		// 选择要显示的Drawable对象
		Drawable drawable = null;
		// When the map holds no drawable for the current status, nothing is drawn, not even the
		// text.
		if(drawables.containsKey(status))
			drawable = drawables.get(status);
		
		if(drawable == null)
			return;
		
		// 根据区域率确定图标实际显示区域
		int contentwidth = (int)(getWidth() * areaRate);
		int contentHeight = (int)(getHeight() * areaRate);
		if(text != null)
			contentHeight = contentHeight - barHeight;
		
		// 确定内容区域的起始位置
		if(buttonWidthPx > 0){
			// A fixed size is centered in the content area rather than fitted. These bounds, like
			// the fitted ones below, start at the view's top-left corner with no offset for the
			// margin areaRate leaves.
			drawable.setBounds((contentwidth-buttonWidthPx)/2, (contentHeight-buttonWidthPx)/2,
					(contentwidth+buttonWidthPx)/2, (contentHeight+buttonWidthPx)/2);
		}
		else if(contentwidth > contentHeight){
			drawable.setBounds((contentwidth - contentHeight) / 2, 0,
					(contentwidth + contentHeight) / 2, contentHeight);
		}
		else{
			int top = (contentHeight-contentwidth) / 2;
			// 文本紧接在图标下边缘之下
			contentHeight = (contentHeight + contentwidth) / 2;
			drawable.setBounds(0, top,
						contentwidth, contentHeight);
					}
		drawable.draw(canvas);
		
		// 文本
		if(text != null){
			// The text paint is made once, so its size stays at the 12 dp computed on the first
			// draw that has text.
			if(paint == null){
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.GRAY);
				paint.setStyle(Paint.Style.STROKE);
				paint.setTextSize(fontSize);
			}
			
			// With a fixed size, contentHeight is still the content area's height, so the text
			// sits below the whole area rather than right under the icon.
			canvas.drawText(text, contentwidth/2 - paint.measureText(text) / 2, contentHeight + fontSize, paint);
		}
	}

	public DrawableStatusButton(Context context) {
		this(context, null);
	}

	public DrawableStatusButton(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public DrawableStatusButton(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}
	

	public double getAreaRate() {
		return areaRate;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getText() {
		return text;
	}
	
	public void setAreaRate(double areaRate) {
		this.areaRate = areaRate;
	}
	
	public void setDisabled(boolean disabled) {
		setStatus(disabled ? 0 : 1);
	}

	public void setStatus(int status) {
		this.status = status;
		setEnabled(status != 0);
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
	}

}
