package com.dalvofen.controller.weight.Dialog;

/**
 * Called when an AlertView has been dismissed; o is the AlertView.
 */
public interface OnDismissListener {
	void onDismiss(Object o);
}
