/*
 * Shows each group name of the caller's list as a grid cell with the same folder icon. getView
 * inflates a cell once and keeps its two views in a ViewHolder tag for later reuse.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;

import java.util.ArrayList;

/**
 * Local group (folder) names, each shown with a folder icon.
 */
public class LocalFileDocumentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> groupList;

	public LocalFileDocumentAdapter(Context context, ArrayList<String> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public String getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the cell's layout params without
			// adding it to the grid, which the AdapterView does itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.local_grid_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.img_file = (ImageView) convertView.findViewById(R.id.img_file);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id._local_file_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The icon is the same for every entry but is still set on each bind.
		viewHolder.img_file.setImageResource(R.drawable.file_document);
		viewHolder.tv_name.setText(getItem(position));
		return convertView;
	}

	public class ViewHolder {
		ImageView img_file;
		TextView tv_name;
	}
}
