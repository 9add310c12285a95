/*
 * Draws a thin horizontal bar in two colors with the percentage text between them. The reached
 * part runs from the left padding to a point proportional to progress, the text follows after a
 * gap, and the unreached part fills the rest. setProgress clamps to 0..100 and redraws. onMeasure
 * asks for the taller of the bar and the text plus vertical padding, and the default width.
 */
package com.dalvofen.controller.weight.myprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (0..100) with the percentage written at the end of the filled part.
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;
	private static final int REACHED_COLOR = Color.parseColor("#FF3D7F");
	private static final int UNREACHED_COLOR = Color.parseColor("#CCCCCC");

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 2 dp converted to pixels.
	 */
	private final float barHeight;
	/**
	 * Gap of 3 dp on each side of the text.
	 */
	private final float textOffset;
	private int progress;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		barHeight = 2 * density;
		textOffset = 3 * density;
		reachedPaint.setColor(REACHED_COLOR);
		unreachedPaint.setColor(UNREACHED_COLOR);
		textPaint.setColor(REACHED_COLOR);
		// 10 sp, so the text follows the user's font scale.
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		// Out-of-range values clamp, e.g. 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The text height (descent minus ascent) usually exceeds the 2 dp bar, so it sets the
		// wrapped height.
		int minHeight = (int) Math.max(barHeight, textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(minHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on each draw; its width changes with the digit count, e.g. "9%" against "100%",
		// which moves the reached end.
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerY = getHeight() / 2f;

		// Text width and both gaps are reserved so the text still fits at 100%; e.g. width 300,
		// text 30, gap 6 gives left + 264 × progress / 100, so left + 132 at 50.
		float reachedEnd = left + (width - textWidth - 2 * textOffset) * progress / MAX;
		if (progress > 0) {
			canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
		}
		// At 0 no reached bar is drawn and the text sits at the left edge.
		float textStart = progress > 0 ? reachedEnd + textOffset : left;
		// Subtracting half of descent plus ascent centers the glyphs vertically on centerY.
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + textOffset;
		// At 100 the start works out to exactly left + width, so no unreached bar is drawn.
		if (unreachedStart < left + width) {
			canvas.drawRect(unreachedStart, centerY - barHeight / 2, left + width, centerY + barHeight / 2, unreachedPaint);
		}
	}
}
