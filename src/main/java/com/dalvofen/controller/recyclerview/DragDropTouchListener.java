package com.dalvofen.controller.recyclerview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Drag and drop reordering for a RecyclerView. The owner calls startDrag() (usually from a long
 * press); the item under the last touch then follows the finger as a floating copy drawn on the
 * activity window, and each time the finger moves over another item onItemSwitch(from, to) is
 * called so the owner swaps its data. Releasing the finger calls onItemDrop with the item's final
 * position.
 */
public abstract class DragDropTouchListener implements RecyclerView.OnItemTouchListener {

	private final RecyclerView recyclerView;
	private final Activity activity;
	private float lastX;
	private float lastY;
	private boolean dragging;
	private int dragPosition = RecyclerView.NO_POSITION;
	private BitmapDrawable floatingItem;
	private float grabOffsetX;
	private float grabOffsetY;

	public DragDropTouchListener(RecyclerView recyclerView, Activity activity) {
		this.recyclerView = recyclerView;
		this.activity = activity;
	}

	/** The data of the two positions must be swapped (the adapter is notified afterwards). */
	protected abstract void onItemSwitch(RecyclerView recyclerView, int from, int to);

	/** The dragged item was released at position. */
	protected abstract void onItemDrop(RecyclerView recyclerView, int position);

	/**
	 * True: items are switched while the finger moves over them. False: the dragged item is
	 * switched once, with the item it is dropped on.
	 */
	protected boolean switchWhileDragging() {
		return true;
	}

	/**
	 * Starts dragging the item under the last touch point. Does nothing when no item is there.
	 */
	public void startDrag() {
		View child = recyclerView.findChildViewUnder(lastX, lastY);
		if (child == null) {
			return;
		}
		int position = recyclerView.getChildAdapterPosition(child);
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		dragPosition = position;
		dragging = true;
		grabOffsetX = lastX - child.getLeft();
		grabOffsetY = lastY - child.getTop();
		if (child.getWidth() > 0 && child.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
			child.draw(new Canvas(bitmap));
			floatingItem = new BitmapDrawable(activity.getResources(), bitmap);
			floatingItem.setAlpha(200);
			activity.getWindow().getDecorView().getOverlay().add(floatingItem);
			moveFloatingItem();
		}
		ViewParent parent = recyclerView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		lastX = e.getX();
		lastY = e.getY();
		if (dragging && (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
			stopDrag(e.getActionMasked() == MotionEvent.ACTION_UP);
			return false;
		}
		return dragging;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		if (!dragging) {
			return;
		}
		lastX = e.getX();
		lastY = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			moveFloatingItem();
			if (switchWhileDragging()) {
				int to = positionUnderTouch();
				if (to != RecyclerView.NO_POSITION && to != dragPosition) {
					switchItems(dragPosition, to);
					dragPosition = to;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			stopDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	private int positionUnderTouch() {
		View child = recyclerView.findChildViewUnder(lastX, lastY);
		return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
	}

	private void switchItems(int from, int to) {
		onItemSwitch(recyclerView, from, to);
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
			adapter.notifyItemChanged(from);
			adapter.notifyItemChanged(to);
		}
	}

	private void moveFloatingItem() {
		if (floatingItem == null) {
			return;
		}
		int[] rvLocation = new int[2];
		int[] decorLocation = new int[2];
		recyclerView.getLocationInWindow(rvLocation);
		activity.getWindow().getDecorView().getLocationInWindow(decorLocation);
		int left = (int) (rvLocation[0] - decorLocation[0] + lastX - grabOffsetX);
		int top = (int) (rvLocation[1] - decorLocation[1] + lastY - grabOffsetY);
		floatingItem.setBounds(left, top, left + floatingItem.getBitmap().getWidth(), top + floatingItem.getBitmap().getHeight());
		activity.getWindow().getDecorView().invalidate();
	}

	private void stopDrag(boolean dropped) {
		dragging = false;
		if (floatingItem != null) {
			activity.getWindow().getDecorView().getOverlay().remove(floatingItem);
			floatingItem = null;
		}
		ViewParent parent = recyclerView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
		if (dropped && !switchWhileDragging()) {
			int to = positionUnderTouch();
			if (to != RecyclerView.NO_POSITION && to != dragPosition) {
				switchItems(dragPosition, to);
				dragPosition = to;
			}
		}
		if (dropped) {
			onItemDrop(recyclerView, dragPosition);
		}
		dragPosition = RecyclerView.NO_POSITION;
	}
}
