/*
 * Implements drag-to-reorder in three stages that share the drag fields. onInterceptTouchEvent
 * starts a drag on ACTION_DOWN over a visible handle. onTouchEvent then tracks the finger and
 * moves the item on ACTION_UP. dispatchDraw paints the row snapshot above the children on every
 * invalidate. dragPosition equal to INVALID_POSITION means no drag is active; stopDrag() restores
 * that state and frees the snapshot.
 */
package com.dalvofen.controller.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvofen.controller.R;

/**
 * ListView whose rows can be moved by dragging their handle (the visible view with id
 * drag_list_item_image in the row). A snapshot of the row follows the finger; on release the item
 * is moved to the row under the finger in the adapter's own list (the adapter must be an
 * ArrayAdapter, whose remove/insert change the list the caller gave it and refresh the rows).
 */
public class DragListView extends ListView {

	private final Paint dragPaint = new Paint();
	private Bitmap dragBitmap;
	/**
	 * Adapter position of the row being dragged, or INVALID_POSITION.
	 */
	private int dragPosition = INVALID_POSITION;
	/**
	 * Current finger y in list coordinates.
	 */
	private int dragY;
	/**
	 * Distance from the row's top to the touch point, so the snapshot keeps the spot where it was
	 * grabbed.
	 */
	private int grabOffsetY;

	public DragListView(Context context) {
		super(context);
		// Alpha 180 of 255 makes the snapshot partly transparent.
		dragPaint.setAlpha(180);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Drags start only with an ArrayAdapter, because drop() needs its remove and insert.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getAdapter() instanceof ArrayAdapter) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION && isDraggable(position)) {
				// The child index is the adapter position minus the first visible position.
				View row = getChildAt(position - getFirstVisiblePosition());
				if (hitsHandle(row.findViewById(R.id.drag_list_item_image), x, y)) {
					startDrag(row, position, y);
					// Returning true sends the rest of the gesture to onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isDraggable(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			// A row that is off screen gets a fresh view from the adapter, used only to inspect
			// its handle; drop() can ask about row 0 while it is scrolled away.
			row = getAdapter().getView(position, null, this);
		}
		View handle = row.findViewById(R.id.drag_list_item_image);
		return handle != null && handle.getVisibility() == View.VISIBLE;
	}

	private boolean hitsHandle(View handle, int x, int y) {
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		// The handle's own rectangle is converted into list coordinates so it can be compared with
		// the touch point.
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}

	private void startDrag(View row, int position, int y) {
		dragPosition = position;
		dragY = y;
		grabOffsetY = y - row.getTop();
		// Math.max(1, ...) guards against zero size, which Bitmap.createBitmap rejects.
		dragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragBitmap));
		if (getParent() != null) {
			// Stops ancestors such as a scroll container from taking the gesture during the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragY = (int) ev.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			drop((int) ev.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void drop(int y) {
		int from = dragPosition;
		// The horizontal centre is used so only y decides the target row.
		int to = pointToPosition(getWidth() / 2, y);
		if (to == INVALID_POSITION) {
			// Releasing outside the rows snaps to an end. Above the list gives 0; below the last
			// of 5 rows gives 4.
			to = y < 0 ? 0 : getCount() - 1;
		}
		if (to == 0 && !isDraggable(0)) {
			// A fixed first row (no handle, e.g. a group header) stays on top.
			to = 1;
		}
		// The snapshot is cleared before the rows change.
		stopDrag();
		ListAdapter adapter = getAdapter();
		if (to != from && adapter instanceof ArrayAdapter) {
			ArrayAdapter<Object> arrayAdapter = (ArrayAdapter<Object>) adapter;
			Object item = arrayAdapter.getItem(from);
			// With notifications paused, remove and insert refresh only once. Example: moving from
			// 1 to 3 in [A,B,C,D,E] removes B to give [A,C,D,E], then inserts it at 3, giving
			// [A,C,D,B,E].
			arrayAdapter.setNotifyOnChange(false);
			arrayAdapter.remove(item);
			arrayAdapter.insert(item, to);
			arrayAdapter.notifyDataSetChanged();
		}
	}

	private void stopDrag() {
		dragPosition = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// The snapshot is drawn at x 0, shifted so the grab point stays under the finger.
			canvas.drawBitmap(dragBitmap, 0, dragY - grabOffsetY, dragPaint);
		}
	}
}
