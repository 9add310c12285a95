/*
 * Feeds a list of project groups, one row per Project. getView recycles rows through the
 * ViewHolder tag, shows the project's name and picks the checked or unchecked mark from isCheck.
 * The adapter keeps the caller's list by reference, so toggling isCheck and then calling
 * notifyDataSetChanged redraws the marks.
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
import com.dalvofen.controller.bean.Project;

import java.util.List;

/**
 * Project groups to choose from; the group whose Project.isCheck is set shows the selected mark.
 */
public class ChoseGroupAdapter extends BaseAdapter {
	private Activity activity;
	private List<Project> groupList;

	public ChoseGroupAdapter(Activity activity, List<Project> groupList) {
		this.activity = activity;
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		// The size is read from the caller's list on each call, so rows added or removed there
		// appear after notifyDataSetChanged.
		return groupList.size();
	}

	@Override
	public Project getItem(int position) {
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_chose_group, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Project project = getItem(position);
		viewHolder.text.setText(project.getProname());
		// Both branches set the image, so a recycled row never keeps the previous row's mark.
		if (project.isCheck()) {
			viewHolder.image.setImageResource(R.drawable.ck_checked);
		} else {
			viewHolder.image.setImageResource(R.drawable.ck_unchecked);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView image;
		TextView text;
	}
}
