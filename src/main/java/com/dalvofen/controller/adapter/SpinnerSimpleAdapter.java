package com.dalvofen.controller.adapter;

import android.content.Context;

/**
 * Spinner entries from a string array, shown as SimpleUpdateAdapter shows its rows.
 */
public class SpinnerSimpleAdapter extends SimpleUpdateAdapter {

	public SpinnerSimpleAdapter(Context context, String[] datas) {
		super(context, datas);
	}
}
