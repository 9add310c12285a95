/*
 * Keeps the logical state in on and the drawn position in knobFraction, which onDraw turns into
 * both the knob's centre and the track colour. performClick flips on at once and animates
 * knobFraction toward it, so on can hold the new value while the knob is still moving. setOn
 * cancels any animation and sets both fields directly, without calling the listener.
 */
package com.dalvofen.controller.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap toggles it (animated) and
 * reports the new state to the OnSwitchStateChangeListener; setOn changes it silently.
 */
public class ShSwitchView extends View {

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	private static final int COLOR_ON = Color.parseColor("#4CD864");
	private static final int COLOR_OFF = Color.parseColor("#E3E3E3");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean on;
	/** 0 = knob on the left (off), 1 = knob on the right (on). */
	private float knobFraction;
	private ValueAnimator animator;
	private OnSwitchStateChangeListener onSwitchStateChangeListener;

	public ShSwitchView(Context context) {
		super(context);
	}

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOn(boolean on) {
		if (animator != null) {
			animator.cancel();
		}
		this.on = on;
		knobFraction = on ? 1f : 0f;
		invalidate();
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.onSwitchStateChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default is 52 by 32 dp, scaled by density; resolveSize honours exact or at-most
		// limits from the parent. At density 2 that is 104 by 64 px.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Only a release inside the bounds counts as a tap, so a finger dragged off before lifting
		// does not toggle.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth()
				&& event.getY() >= 0 && event.getY() <= getHeight()) {
			performClick();
		}
		// Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
		// view.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		on = !on;
		if (animator != null) {
			animator.cancel();
		}
		// The animation starts from the current knobFraction, so a second tap mid-animation
		// reverses from where the knob is.
		animator = ValueAnimator.ofFloat(knobFraction, on ? 1f : 0f);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				knobFraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
		// The listener gets the new state immediately, before the animation ends.
		if (onSwitchStateChangeListener != null) {
			onSwitchStateChangeListener.onSwitchStateChange(on);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2;

		// Track: blends from the off colour to the on colour with the knob position.
		paint.setColor(blend(COLOR_OFF, COLOR_ON, knobFraction));
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);

		float margin = h * 0.06f;
		// The gap is 6% of the height: with h=64 it is 3.84, so the knob radius is 28.16.
		float knobRadius = radius - margin;
		// The centre moves from left+radius to left+w-radius. With w=104 and h=64 it goes from 32
		// to 72 px past the padding.
		float cx = left + radius + (w - 2 * radius) * knobFraction;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}

	private static int blend(int from, int to, float fraction) {
		// Each channel is interpolated linearly. At fraction 0.5 the red channel is 227 +
		// (76-227)*0.5 = 151.5, truncated to 151.
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
		return Color.rgb(r, g, b);
	}
}
