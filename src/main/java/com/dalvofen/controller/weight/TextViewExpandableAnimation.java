/*
 * Collapsible text block: a vertical LinearLayout holds one TextView that starts at two lines with
 * an end ellipsis, and each tap on the layout switches between two lines and no limit. onClick
 * measures the height the text needs under the new limit at the current width. It then animates
 * the TextView's layout height from its present height to that value, and hands the height back to
 * WRAP_CONTENT when the animation ends. setText resets the block to the collapsed state.
 */
package com.dalvofen.controller.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text block that shows its first lines and expands to the full text (and back) with a height
 * animation when tapped.
 */
public class TextViewExpandableAnimation extends LinearLayout implements View.OnClickListener {

	/**
	 * Line limit used at construction, in setText and when collapsing.
	 */
	private static final int COLLAPSED_LINES = 2;
	/**
	 * Animation length in milliseconds, as ValueAnimator.setDuration takes it.
	 */
	private static final int DURATION = 200;

	private final TextView textView;
	/**
	 * False at construction and after setText; onClick flips it before measuring.
	 */
	private boolean expanded;

	public TextViewExpandableAnimation(Context context) {
		this(context, null);
	}

	public TextViewExpandableAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		textView = new TextView(context);
		textView.setMaxLines(COLLAPSED_LINES);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	/** Sets the text and shows it collapsed. */
	public void setText(String text) {
		// Resetting here matters: if expanded stayed true, the next tap would flip it to false and
		// "collapse" an already collapsed view, so nothing would change until a second tap.
		expanded = false;
		textView.setMaxLines(COLLAPSED_LINES);
		textView.setText(text);
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		// Read from the current layout, so it is 0 if the view has not been laid out yet.
		int startHeight = textView.getHeight();
		textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		// Exact current width with unconstrained height gives the height the text needs under the
		// new limit; e.g. five lines of 20 px text animate from about 40 to about 100 px.
		textView.measure(MeasureSpec.makeMeasureSpec(textView.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int endHeight = textView.getMeasuredHeight();
		// The same LayoutParams object is changed on every frame and set again so the parent lays
		// out anew.
		final ViewGroup.LayoutParams lp = textView.getLayoutParams();
		ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				textView.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Restoring WRAP_CONTENT lets later text or width changes resize the view; without
				// it the view would keep the last fixed pixel height.
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				textView.setLayoutParams(lp);
			}
		});
		animator.start();
	}
}
