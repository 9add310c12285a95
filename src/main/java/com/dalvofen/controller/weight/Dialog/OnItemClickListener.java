package com.dalvofen.controller.weight.Dialog;

/**
 * Button click of an AlertView: o is the AlertView, position is -1 for the cancel button,
 * otherwise the index in the destructive buttons followed by the other buttons.
 */
public interface OnItemClickListener {
	void onItemClick(Object o, int position);
}
