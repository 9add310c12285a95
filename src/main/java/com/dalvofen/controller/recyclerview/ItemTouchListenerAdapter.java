/*
 * Feeds each intercepted touch to a GestureDetector that reports back to this same object, so a
 * recognized tap or long press is mapped to the adapter position under the finger and passed to
 * the listener. The view, listener and detector are fixed at construction, and touches over empty
 * space or over a child without an adapter position produce no callback.
 */
package com.dalvofen.controller.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView into item click callbacks. The touches are only
 * watched, never consumed, so scrolling and other touch listeners keep working.
 */
public class ItemTouchListenerAdapter extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {

	public interface RecyclerViewOnItemClickListener {
		void onItemClick(RecyclerView parent, View clickedView, int position);

		void onItemLongClick(RecyclerView parent, View clickedView, int position);
	}

	private final RecyclerView recyclerView;
	private final RecyclerViewOnItemClickListener listener;
	private final GestureDetector gestureDetector;

	public ItemTouchListenerAdapter(RecyclerView recyclerView, RecyclerViewOnItemClickListener listener) {
		// Both are dereferenced on every gesture, so a null is rejected at once rather than
		// failing later inside a touch event.
		if (recyclerView == null || listener == null) {
			throw new IllegalArgumentException("RecyclerView and listener are required");
		}
		this.recyclerView = recyclerView;
		this.listener = listener;
		// The detector's callbacks are the overrides below, because this class is its own gesture
		// listener.
		this.gestureDetector = new GestureDetector(recyclerView.getContext(), this);
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
		if (view == null) {
			return false;
		}
		int position = recyclerView.getChildAdapterPosition(view);
		// NO_POSITION is returned for a child that is being removed or not yet laid out after an
		// adapter change; such a tap is skipped.
		if (position == RecyclerView.NO_POSITION) {
			return false;
		}
		listener.onItemClick(recyclerView, view, position);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
		if (view == null) {
			return;
		}
		int position = recyclerView.getChildAdapterPosition(view);
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		listener.onItemLongClick(recyclerView, view, position);
	}
}
