/*
 * Feeds a list with one text row per string in list. getView reuses recycled rows through the
 * ViewHolder kept in their tag and sets the row text to the string at that position.
 */
package com.dalvofen.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvofen.controller.R;

import java.util.List;

/**
 * One row per check item of the current "check online" page.
 */
public class CheckOnLineAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> list;

	public CheckOnLineAdapter(Activity activity, List<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The size is read from the caller's list on each call, so after that list changes,
		// notifyDataSetChanged makes the rows follow.
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.vp_lv_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every bind, so a recycled row drops its previous text.
		viewHolder.tv_key.setText(getItem(position));
		return convertView;
	}

	public class ViewHolder {
		TextView tv_key;
	}
}
