/*
 * Draws a round gauge: a stroked circle inset from the smaller side and, clipped to it, a
 * translucent water body whose top edge is one sine period at the height set by setmWaterLevel.
 * startWave posts a Runnable that advances the phase and redraws every 30 ms. The chain ends when
 * stopWave runs or the view is detached. While stopped, the surface is still drawn as a sine at
 * the last phase.
 */
package com.dalvofen.controller.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round gauge filled with water up to a level (0..1) whose surface is a moving sine wave while
 * the wave is started.
 */
public class WaterWaveView extends View {

	/**
	 * Milliseconds between phase steps, roughly 33 redraws a second.
	 */
	private static final long FRAME_DELAY = 30;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wavePath = new Path();
	private final Path clipPath = new Path();
	private float mWaterLevel;
	/**
	 * Grows by 0.15 radians per step, so one full 2π shift takes about 42 steps, about 1.26 s.
	 */
	private float wavePhase;
	/**
	 * Guards startWave against posting a second chain and lets a pending step end the chain.
	 */
	private boolean waving;

	private final Runnable waveStep = new Runnable() {
		@Override
		public void run() {
			if (!waving) {
				return;
			}
			wavePhase += 0.15f;
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	public WaterWaveView(Context context) {
		this(context, null);
	}

	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(3);
		circlePaint.setColor(Color.parseColor("#1E88E5"));
		// Same RGB as the outline with a leading alpha byte, so the water is translucent over what
		// lies behind it.
		waterPaint.setColor(Color.parseColor("#801E88E5"));
	}

	/** Water level as a fraction, 0 = empty, 1 = full. */
	public void setmWaterLevel(float level) {
		// Clamped, so e.g. 1.3 becomes 1 and -0.2 becomes 0.
		mWaterLevel = Math.max(0f, Math.min(1f, level));
		invalidate();
	}

	public void startWave() {
		// Posting only when not already waving keeps repeated calls from starting parallel chains
		// that would speed the wave up.
		if (!waving) {
			waving = true;
			post(waveStep);
		}
	}

	public void stopWave() {
		waving = false;
		removeCallbacks(waveStep);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain so the posted Runnable does not keep redrawing a view that has left the
		// window.
		stopWave();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The 4 px inset keeps the 3 px stroke inside the view bounds.
		float radius = size / 2f - 4;
		float left = cx - radius;
		float bottom = cy + radius;

		canvas.save();
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);

		// Level 0 puts the surface at the circle's bottom and 1 at its top; e.g. bottom 200,
		// radius 100, level 0.25 gives 150.
		float surface = bottom - 2 * radius * mWaterLevel;
		// Flat surface when empty or full, so no wave pokes out; otherwise 6% of the radius, e.g.
		// 6 px at radius 100.
		float amplitude = mWaterLevel > 0f && mWaterLevel < 1f ? radius * 0.06f : 0f;
		wavePath.reset();
		wavePath.moveTo(left, bottom);
		// Samples every 4 px across the diameter, with the angle going from 0 to 2π plus the
		// phase.
		for (float x = left; x <= left + 2 * radius; x += 4) {
			double angle = (x - left) / (2 * radius) * 2 * Math.PI + wavePhase;
			wavePath.lineTo(x, (float) (surface + amplitude * Math.sin(angle)));
		}
		// Closing down to the bottom fills everything below the surface.
		wavePath.lineTo(left + 2 * radius, bottom);
		wavePath.close();
		canvas.drawPath(wavePath, waterPaint);
		canvas.restore();

		// Drawn after restore so the clip does not cut off the outer half of the stroke.
		canvas.drawCircle(cx, cy, radius, circlePaint);
	}
}
