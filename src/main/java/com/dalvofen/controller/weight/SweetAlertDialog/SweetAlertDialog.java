/*
 * Builds its whole view tree in code in the constructor and keeps a field for each part, so the
 * setters work before or after show(). onCreate only installs that tree as the window content.
 * Visibility carries most of the state: changeAlertType picks the mark or the progress bar, and
 * the text setters show or hide their views depending on whether the text is null. Both buttons
 * route through onClick, which picks the listener from the clicked view.
 */
package com.dalvofen.controller.weight.SweetAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Alert dialog whose type (normal, error, success, warning, custom image, progress) can be
 * changed while it is shown. It has a type mark (or a progress bar for PROGRESS_TYPE), a title, a
 * content text and confirm/cancel buttons. A button with a click listener calls it (the listener
 * decides whether to dismiss); a button without one dismisses the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * These are passed to the constructor or changeAlertType. NORMAL_TYPE, CUSTOM_IMAGE_TYPE and
	 * any other unlisted value take the default branch there, which hides the mark.
	 */
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	public static final int CUSTOM_IMAGE_TYPE = 4;
	public static final int PROGRESS_TYPE = 5;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	/** Drives the progress bar shown for PROGRESS_TYPE; progress is a fraction from 0 to 1. */
	public static class ProgressHelper {
		/**
		 * The bar has 1000 steps, so a progress of 0.25 becomes 250.
		 */
		private static final int MAX = 1000;
		private final ProgressBar progressBar;

		ProgressHelper(ProgressBar progressBar) {
			this.progressBar = progressBar;
			progressBar.setMax(MAX);
		}

		public void setBarColor(int color) {
			progressBar.setProgressTintList(ColorStateList.valueOf(color));
		}

		/** Shows the progress at once. */
		public void setInstantProgress(float progress) {
			progressBar.setIndeterminate(false);
			progressBar.setProgress(toBar(progress));
		}

		/** Moves the bar to the progress (animated). */
		public void setProgress(float progress) {
			progressBar.setIndeterminate(false);
			progressBar.setProgress(toBar(progress), true);
		}

		private static int toBar(float progress) {
			// The value is clamped before scaling: -0.2 gives 0, 1.5 gives 1000, and 0.3333 gives
			// 333.
			return (int) (Math.max(0f, Math.min(1f, progress)) * MAX);
		}
	}

	private final TextView markView;
	private final ProgressBar progressBar;
	private final ProgressHelper progressHelper;
	private final TextView titleView;
	private final TextView contentView;
	private final Button cancelButton;
	private final Button confirmButton;
	private final LinearLayout root;
	private OnSweetClickListener cancelClickListener;
	private OnSweetClickListener confirmClickListener;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// This is 20 dp in pixels; at density 2 it is 40 px. The title and content margins use
		// half of it, and the button row uses all of it.
		int pad = (int) (20 * density);

		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(6 * density);
		root.setBackground(background);
		root.setMinimumWidth((int) (260 * density));

		markView = new TextView(context);
		// The single-argument setTextSize takes sp units.
		markView.setTextSize(40);
		markView.setGravity(Gravity.CENTER);
		root.addView(markView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The horizontal style draws a determinate fill. ProgressHelper then sets its maximum.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		progressHelper = new ProgressHelper(progressBar);

		titleView = new TextView(context);
		titleView.setTextSize(19);
		titleView.setTextColor(Color.parseColor("#575757"));
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = pad / 2;
		root.addView(titleView, titleParams);

		contentView = new TextView(context);
		contentView.setTextSize(14);
		contentView.setTextColor(Color.parseColor("#797979"));
		contentView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentParams.topMargin = pad / 2;
		root.addView(contentView, contentParams);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonsParams.topMargin = pad;
		root.addView(buttons, buttonsParams);
		cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		// Both buttons share this dialog as their click listener, and onClick tells them apart.
		cancelButton.setOnClickListener(this);
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		confirmButton = new Button(context);
		confirmButton.setText(android.R.string.ok);
		confirmButton.setOnClickListener(this);
		buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		// Starting state: the given type is applied, and cancel and content are hidden. The title
		// stays visible but empty until setTitleText is called.
		changeAlertType(alertType);
		showCancelButton(false);
		showContentText(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		// The transparent window lets only the rounded white root show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void changeAlertType(int alertType) {
		// Both views are reset first, so switching away from PROGRESS_TYPE hides the bar again.
		markView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		switch (alertType) {
		case ERROR_TYPE:
			markView.setText("\u2715");
			markView.setTextColor(Color.parseColor("#F27474"));
			break;
		case SUCCESS_TYPE:
			markView.setText("\u2713");
			markView.setTextColor(Color.parseColor("#A5DC86"));
			break;
		case WARNING_TYPE:
			markView.setText("!");
			markView.setTextColor(Color.parseColor("#F8BB86"));
			break;
		case PROGRESS_TYPE:
			markView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// Spins until a progress value is given.
			progressBar.setIndeterminate(true);
			break;
		default:
			markView.setVisibility(View.GONE);
			break;
		}
	}

	public ProgressHelper getProgressHelper() {
		return progressHelper;
	}

	public SweetAlertDialog setTitleText(String text) {
		titleView.setText(text);
		titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentView.setText(text);
		// A null text hides the content view, and any other text shows it.
		return showContentText(text != null);
	}

	public SweetAlertDialog showContentText(boolean show) {
		contentView.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	/** Sets the cancel text and shows the cancel button. */
	public SweetAlertDialog setCancelText(String text) {
		cancelButton.setText(text);
		// A null text hides the cancel button.
		return showCancelButton(text != null);
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the cancel button counts as confirm.
		OnSweetClickListener listener = v == cancelButton ? cancelClickListener : confirmClickListener;
		if (listener != null) {
			listener.onClick(this);
		} else {
			// With a listener set, the dialog stays open unless the listener dismisses it.
			dismiss();
		}
	}
}
