/*
 * Renders the play list as numbered rows. The number comes from the row position, not from
 * PlayListInfo.getIndex, and the name comes from getProjectName. Rows reuse a ViewHolder kept as
 * the view's tag.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.PlayListInfo;

import java.util.ArrayList;

/**
 * Play list being built for a screen: row number (from 1) and the project chosen for it. A row
 * with no project yet shows an empty name.
 */
public class ScreenPlayListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PlayListInfo> playList;

	public ScreenPlayListAdapter(Context context, ArrayList<PlayListInfo> playList) {
		this.context = context;
		this.playList = playList;
	}

	@Override
	public int getCount() {
		return playList.size();
	}

	@Override
	public PlayListInfo getItem(int position) {
		return playList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.play_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
			viewHolder.txt_proj_name = (TextView) convertView.findViewById(R.id.txt_proj_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Position 0 shows "1", and after a row is removed the rows below renumber on the next
		// bind. String.valueOf is needed because setText(int) would treat the number as a string
		// resource id.
		viewHolder.txt_num.setText(String.valueOf(position + 1));
		viewHolder.txt_proj_name.setText(getItem(position).getProjectName());
		return convertView;
	}

	public class ViewHolder {
		TextView txt_num;
		TextView txt_proj_name;
	}
}
