package com.dalvofen.controller.recyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

/**
 * Like DragDropTouchListener, but the dragged item is exchanged only once, with the item it is
 * dropped on, instead of moving along while the finger passes over other items.
 */
public abstract class ExchangeTouchListener extends DragDropTouchListener {

	public ExchangeTouchListener(RecyclerView recyclerView, Activity activity) {
		super(recyclerView, activity);
	}

	@Override
	protected boolean switchWhileDragging() {
		return false;
	}
}
