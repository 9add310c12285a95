package com.dalvofen.controller.weight;

import android.app.Dialog;
import android.content.Context;

import com.dalvofen.controller.R;

/**
 * Modal dialog with a spinner and the "loading" message (layout dialog_loading).
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		setContentView(R.layout.dialog_loading);
	}
}
