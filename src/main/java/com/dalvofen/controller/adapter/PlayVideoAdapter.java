/*
 * Drives an ExpandableListView in which group rows show the title of each VideoInfoJSON and child
 * rows show a play icon and the title of the VideoContent at childList[group][child]. Every count
 * and lookup indexes both lists by the same group position. childList therefore needs at least as
 * many inner lists as groupList has entries, or getChildrenCount throws when that group is
 * expanded. Both lists are held by reference and not copied.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.VideoContent;
import com.dalvofen.controller.bean.VideoInfoJSON;

import java.util.List;

/**
 * Tutorial-video play list: a group per VideoInfoJSON, its children are the VideoContent entries
 * at the same index of childList (the two lists are kept parallel by the caller).
 */
public class PlayVideoAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<VideoInfoJSON> groupList;
	/**
	 * The outer index is the group position and the inner index the child position; an empty inner
	 * list gives a group that expands to nothing.
	 */
	private List<List<VideoContent>> childList;

	public PlayVideoAdapter(Context context, List<VideoInfoJSON> groupList, List<List<VideoContent>> childList) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public VideoInfoJSON getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public VideoContent getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since the first child of every group is 0; hasStableIds
		// returns false, so these ids are not promised to be stable or unique.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView_group;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_video_group, parent, false);
			textView_group = (TextView) convertView.findViewById(R.id.textView_group);
			// The group row holds a single TextView, so the view itself serves as the tag instead
			// of a holder object.
			convertView.setTag(textView_group);
		} else {
			textView_group = (TextView) convertView.getTag();
		}
		textView_group.setText(getGroup(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_video_child, parent, false);
			viewHolder = new ChildViewHolder();
			viewHolder.imageView_child = (ImageView) convertView.findViewById(R.id.imageView_child);
			viewHolder.textView_child = (TextView) convertView.findViewById(R.id.textView_child);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		viewHolder.imageView_child.setImageResource(R.drawable.play);
		viewHolder.textView_child.setText(getChild(groupPosition, childPosition).getTitle());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable, or the list never calls onChildClick.
		return true;
	}

	public class ChildViewHolder {
		ImageView imageView_child;
		TextView textView_child;
	}
}
