/*
 * Draws a red, 4 px stroked rectangle centered in the view to mark the crop frame. The frame width
 * is one sixth of the screen width times the screen count, and its height is ten thirds of that
 * sixth. These are the same formulas DragScaleView uses for the region it clips, so the outline
 * matches what is cut.
 */
package com.dalvofen.controller.weight.cropImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CropBounderView extends View {
	private Paint  mpPaint = new Paint();
	private int screenWidth,screenHeight;
	private int rectWidth;
	private int count = 1;
	private int realWidth;
	private int rectHeight;
	
	public CropBounderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getW_H();
	}

	public CropBounderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getW_H();
	}

	public CropBounderView(Context context) {
		super(context);
		getW_H();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mpPaint.setColor(Color.RED);
		mpPaint.setStrokeWidth(4);
		mpPaint.setStyle(Paint.Style.STROKE);
		// Each side is offset by half the spare space, so the frame stays centered whatever the
		// view's size.
		canvas.drawRect((getWidth() - realWidth) / 2, (getHeight() - rectHeight) / 2, (getWidth() - realWidth) / 2 + realWidth, (getHeight() - rectHeight) / 2 + rectHeight, mpPaint);

	}
	

	
	
	private void getW_H(){
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Example: a 1080 px wide screen gives a 180 px sixth and a height of 180*10/3 = 600. With
		// a count of 3 the width is 540.
		rectWidth = screenWidth / 6 ;
		realWidth = rectWidth * count;
		rectHeight = (rectWidth * 10)/3 ;
		invalidate();
	}

	public void setScreenCount(int count){
		this.count = count;
		getW_H();
	}
	
}
