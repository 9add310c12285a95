/*
 * Vertical wheel picker driven by one pixel offset: item i is drawn at centerY + i × itemHeight −
 * offsetY, so an offset of k × itemHeight puts item k in the band between the two lines. Touches
 * go to a GestureDetector. Drags move the offset directly within 0..maxOffset, and flings hand it
 * to an OverScroller that computeScroll reads each frame. When the finger lifts without a fling,
 * or a fling runs out, settle rounds to the nearest item, animates the rest of the way and reports
 * a changed index. setTextSize fixes the item height, and the offset is recomputed from
 * selectedIndex when it changes.
 */
package com.dalvofen.controller.weight.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the items are drawn in a vertical column that scrolls and flings under the finger
 * and always comes to rest with one item in the middle band. That item is the selected one; when
 * the user settles the wheel on a different item, OnItemSelectedListener.onItemSelected(index) is
 * called.
 */
public class LoopView extends View {

	/**
	 * Preferred height is this many item heights.
	 */
	private static final int VISIBLE_ITEMS = 7;
	/**
	 * Snap animation length in milliseconds.
	 */
	private static final int SNAP_DURATION = 200;

	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;
	private List<String> items = new ArrayList<String>();
	private OnItemSelectedListener listener;
	/**
	 * Twice the center text size in pixels; onDraw and settle do nothing while it is 0.
	 */
	private int itemHeight;
	/** Scroll position in pixels: selectedIndex * itemHeight when at rest. */
	private int offsetY;
	private int selectedIndex;
	/**
	 * Kept so setItems can apply the same position to a new list.
	 */
	private int initPosition;
	/**
	 * True from onFling until the scroller finishes, so ACTION_UP does not cut the fling short
	 * with a settle.
	 */
	private boolean flinging;

	public LoopView(Context context) {
		super(context);
		scroller = new OverScroller(context);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		outerPaint.setColor(Color.GRAY);
		outerPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		// Sets itemHeight before any touch; the offset stays 0 because selectedIndex is still 0.
		setTextSize(16);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any fling or snap so the finger takes over at the current offset, and
				// clears flinging so the coming ACTION_UP settles.
				scroller.forceFinished(true);
				flinging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous minus the current position, so dragging up adds to the
				// offset and moves later items up; clamping stops the wheel at the first and last
				// item.
				offsetY = clamp(offsetY + (int) distanceY);
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flinging = true;
				// Velocity is negated because an upward fling is negative while the offset must
				// grow; the scroller is bounded to 0..maxOffset.
				scroller.fling(0, offsetY, 0, (int) -velocityY, 0, 0, 0, maxOffset());
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
		// Applies the saved position again, clamped to the new list's size.
		setInitPosition(initPosition);
	}

	/** Shows the item at position in the middle without reporting it. */
	public void setInitPosition(int position) {
		initPosition = position;
		// For an empty list, size − 1 is −1, and the outer max turns that into index 0.
		selectedIndex = Math.max(0, Math.min(items.size() - 1, position));
		offsetY = selectedIndex * itemHeight;
		invalidate();
	}

	/** Text size in sp. */
	public void setTextSize(int size) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
		centerPaint.setTextSize(px);
		outerPaint.setTextSize(px * 0.85f);
		// E.g. 16 sp at scale 2 gives 32 px text, 64 px items and a preferred height of 448 px
		// plus padding.
		itemHeight = (int) (px * 2);
		// Keeps the same item centered when the item height changes.
		offsetY = selectedIndex * itemHeight;
		requestLayout();
		invalidate();
	}

	private int maxOffset() {
		// The floor of 0 covers an empty list, where (0 − 1) × itemHeight would be negative.
		return Math.max(0, (items.size() - 1) * itemHeight);
	}

	private int clamp(int offset) {
		return Math.max(0, Math.min(maxOffset(), offset));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// With a fling running, computeScroll settles once the scroller stops instead.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
			settle();
		}
		// Claims ACTION_UP even when the detector returned false.
		return handled || action == MotionEvent.ACTION_UP;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offsetY = clamp(scroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (flinging) {
			// Cleared before settle so the snap scroll it starts does not trigger another settle
			// when it finishes.
			flinging = false;
			settle();
		}
	}

	/** Scrolls to the nearest item and reports it when it differs from the previous selection. */
	private void settle() {
		if (items.isEmpty() || itemHeight == 0) {
			return;
		}
		// Rounds to the nearest item, e.g. itemHeight 64 and offset 100 give 1.56, index 2, target
		// 128 and a 28 px snap.
		int index = Math.max(0, Math.min(items.size() - 1, Math.round((float) offsetY / itemHeight)));
		int target = index * itemHeight;
		if (target != offsetY) {
			scroller.startScroll(0, offsetY, 0, target - offsetY, SNAP_DURATION);
			postInvalidateOnAnimation();
		}
		// The listener hears the new index at once, before the snap animation ends;
		// setInitPosition changes selectedIndex without calling it.
		if (index != selectedIndex) {
			selectedIndex = index;
			if (listener != null) {
				listener.onItemSelected(index);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (itemHeight == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float bandTop = centerY - itemHeight / 2f;
		float bandBottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
		canvas.drawLine(0, bandBottom, getWidth(), bandBottom, linePaint);

		for (int i = 0; i < items.size(); i++) {
			float y = centerY + i * itemHeight - offsetY;
			// Skips items more than one item height outside the view.
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			// Only an item whose row center lies within half an item of the view center gets the
			// larger black paint.
			boolean center = Math.abs(y - centerY) < itemHeight / 2f;
			Paint paint = center ? centerPaint : outerPaint;
			canvas.drawText(items.get(i), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
