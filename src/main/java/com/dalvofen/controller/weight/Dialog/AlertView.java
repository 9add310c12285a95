/*
 * Builds the whole alert view tree in the constructor without attaching it. show() adds the root
 * to the activity's content frame and dismiss() removes it, so "showing" simply means the root has
 * a parent. Button texts live in one list, destructive entries first, and destructiveCount marks
 * where the colour changes. The cancel text is kept apart so both layouts can map it to position
 * -1. Every click goes through onButtonClick, which reports the position and then dismisses.
 */
package com.dalvofen.controller.weight.Dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvofen.controller.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Alert box drawn over the activity's content: title, message, an optional extra view and
 * buttons. Up to two buttons sit in a row (cancel on the left), more are listed one under the
 * other with cancel last. A button click calls OnItemClickListener.onItemClick(this, position)
 * with -1 for cancel and the index in destructive + others for the rest, then dismisses.
 */
public class AlertView {

	public enum Style {
		Alert
	}

	/**
	 * Position reported to the listener, and passed to buttonColor, for the cancel button.
	 */
	private static final int CANCEL_POSITION = -1;

	private final Activity activity;
	private final OnItemClickListener onItemClickListener;
	private final String cancel;
	/**
	 * Destructive texts followed by other texts; an index in this list equals the position
	 * reported for that button.
	 */
	private final List<String> buttons = new ArrayList<String>();
	/**
	 * Number of leading destructive entries in buttons; positions below it get the destructive
	 * colour.
	 */
	private final int destructiveCount;
	private final ViewGroup rootView;
	private final FrameLayout contentContainer;
	private final LinearLayout header;
	private OnDismissListener onDismissListener;
	private boolean cancelable;
	private String tag;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener onItemClickListener) {
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.onItemClickListener = onItemClickListener;
		this.cancel = cancel;
		if (destructive != null) {
			buttons.addAll(Arrays.asList(destructive));
		}
		destructiveCount = buttons.size();
		if (others != null) {
			buttons.addAll(Arrays.asList(others));
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup decorContent = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content frame is passed as parent only so layout params can be generated.
		// attachToRoot false keeps the view off screen until show().
		rootView = (ViewGroup) inflater.inflate(R.layout.layout_alertview, decorContent, false);
		contentContainer = (FrameLayout) rootView.findViewById(R.id.content_container);
		// A touch on the outer backdrop dismisses only after setCancelable(true); cancelable
		// starts out false.
		rootView.findViewById(R.id.outmost_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss();
				}
			}
		});
		View alert = inflater.inflate(R.layout.layout_alertview_alert, contentContainer, false);
		contentContainer.addView(alert);

		header = (LinearLayout) alert.findViewById(R.id.loAlertHeader);
		TextView tvTitle = (TextView) alert.findViewById(R.id.tvAlertTitle);
		TextView tvMsg = (TextView) alert.findViewById(R.id.tvAlertMsg);
		if (title != null) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		if (msg != null) {
			tvMsg.setText(msg);
		} else {
			tvMsg.setVisibility(View.GONE);
		}

		// Example: one destructive button plus cancel gives a total of 2, which builds a
		// horizontal row. Two other buttons plus cancel give 3, which builds a vertical list.
		int total = buttons.size() + (cancel != null ? 1 : 0);
		if (total <= 2) {
			initHorizontalButtons(inflater, ((ViewStub) alert.findViewById(R.id.viewStubHorizontal)).inflate());
		} else {
			initVerticalButtons(((ViewStub) alert.findViewById(R.id.viewStubVertical)).inflate());
		}
	}

	private void initHorizontalButtons(LayoutInflater inflater, View stubView) {
		LinearLayout row = (LinearLayout) stubView.findViewById(R.id.loAlertButtons);
		List<String> texts = new ArrayList<String>();
		if (cancel != null) {
			texts.add(cancel);
		}
		// Cancel goes first, so it is the leftmost button.
		texts.addAll(buttons);
		for (int i = 0; i < texts.size(); i++) {
			// Dividers go only between buttons, never before the first one.
			if (i > 0) {
				View divider = new View(activity);
				divider.setBackgroundResource(R.color.bgColor_divier);
				row.addView(divider, new LinearLayout.LayoutParams(
						activity.getResources().getDimensionPixelSize(R.dimen.size_divier), ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// When cancel occupies index 0, the other indices shift by one. With cancel "No" and
			// buttons ["Yes"], i=0 reports -1 and i=1 reports 0.
			final int position = cancel != null ? i - 1 : i;
			TextView button = (TextView) inflater.inflate(R.layout.item_alertbutton, row, false);
			button.setText(texts.get(i));
			button.setTextColor(activity.getResources().getColor(buttonColor(position)));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClick(position);
				}
			});
			// Zero width with weight 1 gives each button an equal share of the row.
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		}
	}

	private void initVerticalButtons(View stubView) {
		ListView listView = (ListView) stubView.findViewById(R.id.alertButtonListView);
		// This is a copy, so appending cancel leaves buttons unchanged. The one row past
		// buttons.size() is then cancel.
		final List<String> texts = new ArrayList<String>(buttons);
		if (cancel != null) {
			texts.add(cancel);
		}
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_alertbutton, R.id.tvAlert, texts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// Example: for buttons ["Delete","Move"] with destructiveCount 1 plus cancel, row
				// 0 gets the destructive colour, row 1 the others colour, and row 2 maps to -1,
				// the cancel colour.
				view.setTextColor(activity.getResources().getColor(buttonColor(position < buttons.size() ? position : CANCEL_POSITION)));
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onButtonClick(position < buttons.size() ? position : CANCEL_POSITION);
			}
		});
	}

	private int buttonColor(int position) {
		if (position == CANCEL_POSITION) {
			return R.color.textColor_alert_button_cancel;
		}
		return position < destructiveCount ? R.color.textColor_alert_button_destructive : R.color.textColor_alert_button_others;
	}

	private void onButtonClick(int position) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(this, position);
		}
		// The listener runs while the alert is still attached. dismiss() then removes it and fires
		// onDismissListener.
		dismiss();
	}

	/** Adds a view (e.g. an input row) under the message. */
	public void addExtView(ViewGroup extView) {
		// The view goes into the header container, below the title and message.
		header.addView(extView);
	}

	/** Lifts the box by marginBottom pixels, e.g. above the soft keyboard. */
	public void setMarginBottom(int marginBottom) {
		// This cast needs the container's layout params to be FrameLayout params, which depends on
		// its parent in layout_alertview.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
		params.bottomMargin = marginBottom;
		contentContainer.setLayoutParams(params);
	}

	/** True: a touch outside the box dismisses it. */
	public AlertView setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
		return this;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	private boolean isShowing() {
		return rootView.getParent() != null;
	}

	public void show() {
		// Adding a view that already has a parent throws IllegalStateException, so a second show()
		// returns early instead.
		if (isShowing()) {
			return;
		}
		ViewGroup decorContent = (ViewGroup) activity.findViewById(android.R.id.content);
		decorContent.addView(rootView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Only the inner box fades in; the backdrop appears at once.
		contentContainer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in_center));
	}

	public void dismiss() {
		// This guard makes dismiss() idempotent, so onDismissListener fires at most once per
		// show().
		if (!isShowing()) {
			return;
		}
		((ViewGroup) rootView.getParent()).removeView(rootView);
		if (onDismissListener != null) {
			onDismissListener.onDismiss(this);
		}
	}
}
