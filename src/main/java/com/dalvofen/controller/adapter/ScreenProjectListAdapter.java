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
 * Names of the projects held by one screen, for the project-list dialog of UploadProjectAdapter.
 */
public class ScreenProjectListAdapter extends BaseAdapter {
	private Context context;
	private List<Project> projectList;

	public ScreenProjectListAdapter(Context context, List<Project> projectList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_screen_project_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textView_project_name = (TextView) convertView.findViewById(R.id.textView_project_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView_project_name.setText(getItem(position).getProname());
		return convertView;
	}

	public class ViewHolder {
		TextView textView_project_name;
	}
}
