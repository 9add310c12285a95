/*
 * Fills a grid from a Vector<ConnectionInfo>, one cell per connection, showing the controller name
 * and a screen icon. Cells are reused through ViewHolder.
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
import com.dalvofen.controller.bean.ConnectionInfo;

import java.util.Vector;

public class ScreenGridAdapter extends BaseAdapter {

	Context context;
	Vector<ConnectionInfo> conInfo;

	public ScreenGridAdapter(Context context, Vector<ConnectionInfo> conInfo) {
		this.context = context;
		this.conInfo = conInfo;
	}

	@Override
	public int getCount() {
		// A null vector counts as empty, so the grid requests no items and the unguarded get in
		// getItem is not reached.
		return conInfo != null ? conInfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return conInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_chose_screen_item, null);
			viewHolder = new ViewHolder();

			viewHolder.img_screen_img = (ImageView) convertView.findViewById(R.id.img_screen_img);
			viewHolder.txt_screen_name = (TextView) convertView.findViewById(R.id.txt_screen_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The element is cast to ConnectionInfo, matching the vector's type.
		ConnectionInfo cio = (ConnectionInfo) getItem(position);
		
		viewHolder.txt_screen_name.setText(cio.getControllerName());
		// The same unselected icon is set on every bind, regardless of the connection's state, so
		// a recycled cell never keeps an earlier image.
		viewHolder.img_screen_img.setImageResource(R.drawable.screen_unselected);

		return convertView;
	}

	public static class ViewHolder {

		TextView txt_screen_name;
		ImageView img_screen_img;
	}
}
