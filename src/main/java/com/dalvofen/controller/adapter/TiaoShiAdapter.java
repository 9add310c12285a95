/*
 * Shows one debug function name per row, reading the caller's list on each call so that additions
 * appear after notifyDataSetChanged. The row's only TextView is stored as its tag and fetched back
 * when the row is recycled.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvofen.controller.R;

import java.util.ArrayList;

/**
 * Debug functions of a screen, one name per row.
 */
public class TiaoShiAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public TiaoShiAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names a place in the list rather than a
		// particular function.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt_name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tiaoshi_item, parent, false);
			txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(txt_name);
		} else {
			txt_name = (TextView) convertView.getTag();
		}
		txt_name.setText(getItem(position));
		return convertView;
	}
}
