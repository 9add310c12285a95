/*
 * Plugs a GridView into PullToRefreshBase by inflating it and answering the base class's two edge
 * checks from the grid's children on screen.
 */
package com.dalvofen.controller.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.dalvofen.controller.R;

/**
 * A GridView (from layout pull_to_refresh_grid) inside a PullToRefreshBase. Callers configure the
 * grid through getRefreshableView().
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return (GridView) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_grid, this, false);
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView grid = getRefreshableView();
		// An empty grid counts as being at its top, so it can be pulled down.
		if (grid.getCount() == 0) {
			return true;
		}
		View first = grid.getChildAt(0);
		// The first item must be on screen, with its top not scrolled above the top padding.
		return grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView grid = getRefreshableView();
		int count = grid.getCount();
		if (count == 0) {
			// An empty grid also counts as being at its bottom.
			return true;
		}
		// The last child holds the highest visible position. It must be the final item, with its
		// bottom inside the bottom padding.
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return grid.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
