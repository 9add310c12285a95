/*
 * Stacks header, refreshable view and footer in a column. Header and footer start at height 0, and
 * a pull is shown by growing one of them. onInterceptTouchEvent takes the gesture only after the
 * touch slop, and only when the subclass reports the view at that edge; it also records which way
 * the pull goes. onTouchEvent turns finger travel into header height, and on release either starts
 * refreshing or collapses. While refreshing, all touches go to the child until onRefreshComplete()
 * is called.
 */
package com.dalvofen.controller.weight;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvofen.controller.R;

/**
 * Vertical container around a scrollable view T. Pulling down while T is at its top shows the
 * header; releasing it after the header is fully shown calls OnRefreshListener.onRefresh().
 * Pulling up at the bottom does the same with the footer and onLoading() (only when the
 * pull_mode attribute allows it; the default is pull down only). The header or footer stays
 * shown until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		/** Pulled down from the top. */
		void onRefresh();

		/** Pulled up from the bottom. */
		void onLoading();
	}

	/**
	 * pull_mode is read as bits, so the value 3 would allow both directions.
	 */
	private static final int MODE_PULL_DOWN = 0x1;
	private static final int MODE_PULL_UP = 0x2;
	/**
	 * Finger travel is halved: pulling 120 px shows 60 px of header.
	 */
	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final View headerView;
	private final View footerView;
	/**
	 * The header's natural height, and the pull distance at which release starts a refresh.
	 */
	private final int headerHeight;
	private final int touchSlop;
	private int mode = MODE_PULL_DOWN;
	private OnRefreshListener onRefreshListener;

	/**
	 * This origin is reset when dragging begins, so distance counts from there and not from
	 * ACTION_DOWN.
	 */
	private float initialY;
	private float lastY;
	private boolean beingDragged;
	/** MODE_PULL_DOWN or MODE_PULL_UP while dragging or refreshing, 0 otherwise. */
	private int pulling;
	private boolean refreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInteger(R.styleable.PullToRefresh_pull_mode, MODE_PULL_DOWN);

		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footerView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		refreshableView = createRefreshableView(context, attrs);

		Drawable headerBackground = a.getDrawable(R.styleable.PullToRefresh_headerBackground);
		if (headerBackground != null) {
			headerView.setBackground(headerBackground);
			// A Drawable holds a single set of bounds, so the footer gets its own copy from the
			// constant state when one exists.
			footerView.setBackground(headerBackground.getConstantState() != null
					? headerBackground.getConstantState().newDrawable() : headerBackground);
		}
		ColorStateList textColor = a.getColorStateList(R.styleable.PullToRefresh_headerTextColor);
		if (textColor != null) {
			((TextView) headerView.findViewById(R.id.pull_to_refresh_text)).setTextColor(textColor);
			((TextView) footerView.findViewById(R.id.pull_to_refresh_text)).setTextColor(textColor);
		}
		Drawable viewBackground = a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground);
		if (viewBackground != null) {
			refreshableView.setBackground(viewBackground);
		}
		a.recycle();

		// The header is measured before it is added at height 0, so headerHeight is its content
		// height.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();

		// Header and footer start collapsed, and the refreshable view's weight of 1 gives it the
		// remaining space.
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		resetHeaders();
	}

	/** Creates the view that is scrolled and pulled. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first row at the top. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its last row at the bottom. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** Hides the header or footer after the refresh or load the listener started has ended. */
	public void onRefreshComplete() {
		// Must follow every onRefresh or onLoading call; otherwise refreshing stays true and no
		// further pull is possible.
		refreshing = false;
		pulling = 0;
		resetHeaders();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false leaves every event with the child while refreshing.
		if (refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - initialY;
			// Example with a slop of 16: a 10 px move decides nothing, and a 20 px move down at
			// the top starts a pull down. If neither edge is ready, later moves check again.
			if (!beingDragged && Math.abs(dy) > touchSlop) {
				if (dy > 0 && (mode & MODE_PULL_DOWN) != 0 && isReadyForPullDown()) {
					pulling = MODE_PULL_DOWN;
					beingDragged = true;
				} else if (dy < 0 && (mode & MODE_PULL_UP) != 0 && isReadyForPullUp()) {
					pulling = MODE_PULL_UP;
					beingDragged = true;
				}
				if (beingDragged) {
					// Restarting the origin makes the header grow from 0 instead of jumping by the
					// slop.
					initialY = lastY = event.getY();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		default:
			break;
		}
		// Once this returns true, the child receives a cancel and later events come to
		// onTouchEvent.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Also declines touches that reach this view without a recognised drag.
		if (refreshing || !beingDragged) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			lastY = event.getY();
			setPullDistance(pullDistance());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			// Only ACTION_UP can start a refresh. With headerHeight 60, releasing after 130 px of
			// travel gives 65 and refreshes; after 100 px it gives 50 and collapses.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance() >= headerHeight) {
				startRefreshing();
			} else {
				pulling = 0;
				resetHeaders();
			}
			return true;
		default:
			return true;
		}
	}

	private int pullDistance() {
		float d = (lastY - initialY) / FRICTION;
		// Upward travel is negated so it counts as positive. The clamp at 0 keeps the height at 0
		// if the finger goes back past its start.
		return (int) Math.max(0, pulling == MODE_PULL_DOWN ? d : -d);
	}

	private View activeHeader() {
		return pulling == MODE_PULL_UP ? footerView : headerView;
	}

	private void setPullDistance(int distance) {
		View header = activeHeader();
		setHeaderHeight(header, distance);
		boolean release = distance >= headerHeight;
		ImageView image = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		TextView text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		text.setText(release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		// The arrow flips once releasing would start the refresh.
		boolean down = (pulling == MODE_PULL_DOWN) != release;
		image.setImageResource(down ? R.drawable.pulltorefresh_down_arrow : R.drawable.pulltorefresh_up_arrow);
	}

	private void startRefreshing() {
		refreshing = true;
		View header = activeHeader();
		// The header snaps to exactly headerHeight, however far it was pulled.
		setHeaderHeight(header, headerHeight);
		header.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
		header.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
		((TextView) header.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
		if (onRefreshListener != null) {
			// pulling is still set here and chooses the callback; onRefreshComplete() clears it.
			if (pulling == MODE_PULL_UP) {
				onRefreshListener.onLoading();
			} else {
				onRefreshListener.onRefresh();
			}
		}
	}

	private void resetHeaders() {
		// Both views are reset whichever one was used, giving each its default arrow.
		for (View header : new View[] { headerView, footerView }) {
			setHeaderHeight(header, 0);
			ImageView image = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
			image.setVisibility(View.VISIBLE);
			image.setImageResource(header == headerView ? R.drawable.pulltorefresh_down_arrow : R.drawable.pulltorefresh_up_arrow);
			((ProgressBar) header.findViewById(R.id.pull_to_refresh_progress)).setVisibility(View.GONE);
			((TextView) header.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_pull_label);
		}
	}

	private void setHeaderHeight(View header, int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		// This is called on every move, so an unchanged height skips the relayout.
		if (lp.height != height) {
			lp.height = height;
			header.setLayoutParams(lp);
		}
	}
}
