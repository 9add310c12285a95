/*
 * Feeds a grid of icon-and-label cells. getView recycles a cell through the ViewHolder in its tag,
 * then fills it with the icon from iconList and the label from nameList at the same position.
 */
package com.dalvofen.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;

import java.util.List;

/**
 * Grid of screen-operation buttons: the icon at a position pairs with the name at the same
 * position. The name goes into tv_itemname, which the fragment's onItemClick reads back to pick
 * the action.
 */
public class ADScreenOptionsGridViewAdapter extends BaseAdapter {
	private Activity activity;
	private List<Integer> iconList;
	private List<String> nameList;

	public ADScreenOptionsGridViewAdapter(Activity activity, List<Integer> iconList, List<String> nameList) {
		this.activity = activity;
		this.iconList = iconList;
		this.nameList = nameList;
	}

	@Override
	public int getCount() {
		// The count follows nameList only, so iconList must hold at least as many entries or
		// getView throws IndexOutOfBoundsException.
		return nameList.size();
	}

	@Override
	public String getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new cell is inflated and its two views are looked up once; a recycled cell reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.gridview_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.tv_screenoption);
			viewHolder.tv_itemname = (TextView) convertView.findViewById(R.id.tv_itemname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both views are set on every call, because a recycled cell still shows the icon and label
		// of its previous position.
		viewHolder.iv_icon.setImageResource(iconList.get(position));
		viewHolder.tv_itemname.setText(getItem(position));
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_itemname;
	}
}
