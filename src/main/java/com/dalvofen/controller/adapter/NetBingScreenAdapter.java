/*
 * Lists MaterialList entries as numbered rows showing the material name, a select or unselect icon
 * from its check flag, and a fixed downloadable label. Entries arrive as Object and are cast to
 * MaterialList in getView, so the list must hold only that type.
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
import com.dalvofen.controller.bean.MaterialList;

import java.util.List;

public class NetBingScreenAdapter extends BaseAdapter {

	Context context;
	List<Object> list;
	/**
	 * Shared by all rows; each getView call repoints it to the holder of the view being bound.
	 */
	ViewHolder viewHolder = null;
	/**
	 * Records the position of the last row bound.
	 */
	int index;
	private final String GROUP_KEY = "groups";
	private static final String DATABASE_NAME = "ledmidea";
	
	public NetBingScreenAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		notifyDataSetChanged();
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		index = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.screen_content_list_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			// 选中是 加配
			viewHolder.img_is_check = (ImageView) convertView.findViewById(R.id.img_is_check);
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			
			viewHolder.txt_exists = (TextView) convertView.findViewById(R.id.txt_exists);
			// The holder is tagged before txt_num is filled in; this still works because the tag
			// refers to the same holder object.
			convertView.setTag(viewHolder);
			viewHolder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MaterialList pb = (MaterialList) list.get(position);
		viewHolder.txt_name.setText(pb.getMaterialName());
		if (pb.isCheck()) {
			viewHolder.img_is_check.setImageResource(R.drawable.select);
		} else {
			viewHolder.img_is_check.setImageResource(R.drawable.un_select);
		}
		viewHolder.txt_exists.setText(context.getResources().getString(R.string.Can_download));
		// Positions are 0-based, so the first row shows "1".
		viewHolder.txt_num.setText(position + 1 + "");
		return convertView;
	}

	public static class ViewHolder {
		ImageView img_head;
		ImageView img_is_check;
		TextView txt_name;
		TextView txt_num;
		TextView txt_exists;
	}

}
