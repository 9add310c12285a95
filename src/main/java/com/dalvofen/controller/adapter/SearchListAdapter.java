/*
 * Shows one row per project in the caller's list, with the name from getProname. The adapter does
 * no matching itself, so the caller fills the list with the matches and notifies the adapter. Rows
 * keep a ViewHolder in their tag for reuse.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Project;

import java.util.List;

/**
 * Projects whose name matches the search text; each row shows the project name.
 */
public class SearchListAdapter extends BaseAdapter {
	private Context context;
	private List<Project> projectList;

	public SearchListAdapter(Context context, List<Project> projectList) {
		this.context = context;
		this.projectList = projectList;
	}

	@Override
	public int getCount() {
		return projectList.size();
	}

	@Override
	public Project getItem(int position) {
		return projectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.searchlistview_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_secrchproname = (TextView) convertView.findViewById(R.id.tv_secrchproname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rebound on every call, because a recycled row still shows the name of the project it
		// held before.
		viewHolder.tv_secrchproname.setText(getItem(position).getProname());
		return convertView;
	}

	public class ViewHolder {
		TextView tv_secrchproname;
	}
}
