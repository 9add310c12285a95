/*
 * Replacement for the Vitamio MediaController this app was built with: the platform
 * android.widget.MediaController plus a switch-screen button that reports to the
 * OnButtonSelected given to the constructor.
 */
package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class MediaController extends android.widget.MediaController {

	public interface OnButtonSelected {
		void OnClick(int switchposition);
	}

	/** What OnClick gets from the switch-screen (portrait / full-screen landscape) button. */
	public static final int SWITCH_SCREEN = 2;

	private final OnButtonSelected onButtonSelected;

	/**
	 * activity is the playing activity (the caller passes itself); the platform controller needs
	 * nothing from it: the switch itself is left to onButtonSelected.
	 */
	public MediaController(Context context, OnButtonSelected onButtonSelected, Activity activity) {
		super(context);
		this.onButtonSelected = onButtonSelected;
	}

	/** The platform lays out its controls anew here; the switch button goes top right over them. */
	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(android.R.drawable.ic_menu_rotate);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setContentDescription("switch screen");
		button.setOnClickListener(v -> onButtonSelected.OnClick(SWITCH_SCREEN));
		addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}
}
