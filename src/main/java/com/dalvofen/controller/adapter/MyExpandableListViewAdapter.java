/*
 * Shows groups of materials as an expandable list with a three-state group checkbox and a checkbox
 * for each child. Child selection lives in two parallel lists, checkedChildren by material ID and
 * childrenList by object. Child checkbox changes and group checkbox clicks always update both
 * lists together. A group's checked state is recomputed from how many of its children's IDs are
 * selected, except for groups with no materials, which toggle directly. Each row render shows or
 * hides FragmentCloudBackup.linearLayout_delete depending on whether any child or whole group is
 * selected. The download and upload icons post messages 0, 1 and 2 to FragmentCloudBackup.handler.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Children;
import com.dalvofen.controller.bean.ParentGroup;
import com.dalvofen.controller.fragment.FragmentCloudBackup;

import java.util.ArrayList;
import java.util.List;

// Group checked states: 1 = checked, 2 = partially checked, 3 = unchecked
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ParentGroup> group;
	private List<String> checkedChildren = new ArrayList<String>();// 用来记录用户选择的
																	// 记录
	private List<Children> childrenList;
	private List<ParentGroup> parentList;

	public MyExpandableListViewAdapter(Context context, List<ParentGroup> group) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.group = group;
		childrenList = new ArrayList<Children>();
		parentList = new ArrayList<ParentGroup>();
		Log.d("bo", "MyExpandableListViewAdapter");
	}

	@Override
	public Children getChild(int groupPosition, int childPosition) {
		// Returns null when the group list is empty or the group has no materials; a childPosition
		// past the end still throws from List.get.
		if (group != null && group.size() > 0) {
			if (group.get(groupPosition) != null
					&& group.get(groupPosition).getMaterials() != null
					&& group.get(groupPosition).getMaterials().size() > 0) {
				return group.get(groupPosition).getMaterials().get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.d("bo", "getChildView");
		
			ChildrenViewHolder childrenViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.expandable_listview_child, null);
				childrenViewHolder = new ChildrenViewHolder();
				childrenViewHolder.textView_child = (TextView) convertView
						.findViewById(R.id.children_name);
				childrenViewHolder.checkbox_child = (CheckBox) convertView
						.findViewById(R.id.children_cb);
				childrenViewHolder.imageView_childdownload = (ImageView) convertView
						.findViewById(R.id.imageView_childdownload);
				convertView.setTag(childrenViewHolder);
			} else {
				childrenViewHolder = (ChildrenViewHolder) convertView.getTag();
			}
			// This listener is bound before the null check, so a row whose child is null gets a
			// listener holding null.
			childrenViewHolder.imageView_childdownload
					.setOnClickListener(new DownloadItemClickListener(
							getChild(groupPosition, childPosition)));
			if (group != null && group.size() > 0) {

				Children child = getChild(groupPosition, childPosition);
				if (child != null) {
					String childName = child.getMaterial_Name();
					Log.d("bo", "getChildView  groupPosition=" + groupPosition
							+ ",childPosition=" + childPosition);
					Log.d("bo", "getChildView childName=" + childName);
					if (childName != null && !childName.equals("")) {
						childrenViewHolder.textView_child.setText(childName);
					} else {
						childrenViewHolder.textView_child.setText("未知素材名");
					}
					
					final String childId = child.getID();
					Log.d("bo", "videoUrl=" + child.getVideo_url());
					Log.d("bo", "xmlUrl=" + child.getXml_url());
					final Children child1 = child;
					// 勾选更新----------------------------------
					childrenViewHolder.checkbox_child
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Keeps checkedChildren and childrenList in step: an ID is
									// added with its object only once, and both are removed
									// together; the owning group's state is then recomputed.
									if (isChecked) {
										if (!checkedChildren.contains(childId)) {
											checkedChildren.add(childId);
											childrenList.add(child1);
										}
									} else {
										checkedChildren.remove(childId);
										childrenList.remove(child1);
									}
									setGroupItemCheckedState(group
											.get(groupPosition));
									notifyDataSetChanged();
								}
							});

					Log.d("bo", "checkedChildren.size=" + checkedChildren.size());
					// 勾选初始化
					if (checkedChildren.contains(childId)) {
						// The new listener is attached before this, so if the recycled box changes
						// state here it runs. It only re-adds an ID already present or removes one
						// already absent, so the lists stay the same and only the group state is
						// recomputed.
						childrenViewHolder.checkbox_child.setChecked(true);
					} else {
						childrenViewHolder.checkbox_child.setChecked(false);
					}
				}
			}
			// The delete bar is shown while at least one child ID or one fully checked group is
			// selected, and hidden otherwise; nothing happens while the fragment's field is null.
			if(FragmentCloudBackup.linearLayout_delete!=null && ( checkedChildren.size() > 0 || getCheckedGroup().size() > 0) ){
				FragmentCloudBackup.linearLayout_delete.setVisibility(View.VISIBLE);
			}else if(FragmentCloudBackup.linearLayout_delete!=null){
				FragmentCloudBackup.linearLayout_delete.setVisibility(View.INVISIBLE);
			}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// group.get runs before any size check, so groupPosition must be within the list.
		if (group != null && group.get(groupPosition) != null
				&& group.get(groupPosition).getMaterials() != null) {
			return group.get(groupPosition).getMaterials().size();
		}
		return 0;
	}

	@Override
	public ParentGroup getGroup(int groupPosition) {
		if (group != null && group.size() > 0) {
			return group.get(groupPosition);
		} else {
			return null;
		}
	}

	@Override
	public int getGroupCount() {
		if (group == null) {
			return 0;
		} else {
			return group.size();
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Log.d("bo", "getGroupView");
		// The same delete bar rule as in getChildView is applied here, so the bar also updates
		// when only group rows are redrawn.
		if(FragmentCloudBackup.linearLayout_delete!=null && ( checkedChildren.size() > 0 || getCheckedGroup().size() > 0) ){
			Log.d("bo", "可见");
			FragmentCloudBackup.linearLayout_delete.setVisibility(View.VISIBLE);
		}else{
			Log.d("bo", "不可见");
			if(FragmentCloudBackup.linearLayout_delete!=null){
				FragmentCloudBackup.linearLayout_delete.setVisibility(View.INVISIBLE);
			}
		}
		// Any exception while binding is printed and the view is returned as it stands, which may
		// be null if inflation had not yet happened.
		try {
			
			ParentGroup groupItem = group.get(groupPosition);
			ParentViewHolder parentViewHolder;
			if (convertView == null) {
				parentViewHolder = new ParentViewHolder();
				convertView = inflater.inflate(
						R.layout.expandable_listview_parent, null);
				parentViewHolder.groupNameTV = (TextView) convertView
						.findViewById(R.id.group_name);
				parentViewHolder.groupCBImg = (ImageView) convertView.findViewById(R.id.group_cb_img);
				parentViewHolder.groupCBLayout = (LinearLayout) convertView.findViewById(R.id.cb_layout);
				
				parentViewHolder.uploadimg = (ImageView) convertView.findViewById(R.id.uploadimg);
				parentViewHolder.downloadimg = (ImageView) convertView.findViewById(R.id.downloadimg);
				
				convertView.setTag(parentViewHolder);
			} else {
				parentViewHolder = (ParentViewHolder) convertView.getTag();
			}
			if (groupItem != null) {
				String groupName = groupItem.getGrouping_Name();
				if (groupName == null || groupName.equals("")) {
					parentViewHolder.groupNameTV.setText("新建素材组");
				} else {
					parentViewHolder.groupNameTV.setText(groupName);
				}
			}
			
			

			// Rebound on every call, so they target this row's group even on a recycled view.
			parentViewHolder.downloadimg.setOnClickListener(new DownloadGroupClickListener(groupItem));
			parentViewHolder.uploadimg.setOnClickListener(new UploadToGroupListener(groupItem));
			parentViewHolder.groupCBLayout.setOnClickListener(new GroupCBLayoutOnClickListener(groupItem));
			// States 1, 2 and 3 each pick an image; any other value leaves the image the recycled
			// view already had.
			int state = groupItem.getCheckedState();
			Log.d("bo", "state=" + state);
			switch (state) {
			case 1:
				parentViewHolder.groupCBImg.setImageResource(R.drawable.ck_checked);
				break;
			case 2:
				parentViewHolder.groupCBImg.setImageResource(R.drawable.ck_partial_checked);
				break;
			case 3:
				parentViewHolder.groupCBImg.setImageResource(R.drawable.ck_unchecked);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable as list items; selection goes through their checkboxes
		// instead.
		return false;
	}

	// 判断 某一组和其包含的子项的选中 状态
	private void setGroupItemCheckedState(ParentGroup groupItem) {
		// Counts the group's children whose IDs are in checkedChildren. For three materials, 0
		// selected gives state 3, 2 selected gives 2 and all 3 give 1; a group with no materials
		// gives 3, since the zero check comes first.
		List<Children> childrenItems = groupItem.getMaterials();
		int checkedCount = 0;
		for (Children childrenItem : childrenItems) {
			String holderKey = childrenItem.getID();
			if (checkedChildren.contains(holderKey)) {
				checkedCount++;
			}
		}
		int state;
		if (checkedCount == 0) {
			state = 3;
		} else if (checkedCount == childrenItems.size()) {
			state = 1;
		} else {
			state = 2;
		}
		groupItem.setCheckedState(state);
		notifyDataSetChanged();
	}

	// 返回已经check 的 记录
	public List<String> getCheckedRecords() {
		// Both getters return the checkedChildren list itself, so callers see, and can change, the
		// adapter's selection.
		return checkedChildren;
	}

	public List<String> getCheckedChildren() {
		return checkedChildren;
	}

	public List<Children> getCheckedItems() {
		// Selected Children objects in selection order, kept parallel to checkedChildren.
		return childrenList;
	}

	public List<ParentGroup> getCheckedGroup() {
		// Built fresh on each call from groups in state 1, which includes empty groups toggled on
		// by a group click; this local list hides the field of the same name.
		List<ParentGroup> parentList = new ArrayList<ParentGroup>();
		for (ParentGroup pg : group) {
			if(pg.getCheckedState() == 1){
				parentList.add(pg);
			}
		}
		return parentList;
	}

	private class ChildrenViewHolder {
		private TextView textView_child;
		private CheckBox checkbox_child;
		private ImageView imageView_childdownload;
	}

	private class ParentViewHolder {
		private TextView groupNameTV;
		private ImageView groupCBImg;
		private LinearLayout groupCBLayout;
		private ImageView uploadimg;
		private ImageView downloadimg;
	}

	public class GroupCBLayoutOnClickListener  implements View.OnClickListener{
		private  ParentGroup groupItem;

		public GroupCBLayoutOnClickListener (ParentGroup groupItem){
			this.groupItem = groupItem;
		}
		@Override
		public void onClick(View v) {
			// Without materials there are no children to count, so the state simply flips between
			// 1 and 3.
			List<Children> childrenItems = groupItem.getMaterials();
			//判断是否有mat
			if (childrenItems == null || childrenItems.isEmpty()) {
				if(groupItem.getCheckedState() == 1){
					groupItem.setCheckedState(3);
				}else{
					groupItem.setCheckedState(1);
				}
				notifyDataSetChanged();
				return;
			}
			int checkedCount = 0;

			for (Children childrenItem : childrenItems) {
				String holderKey = childrenItem.getID();
				if (checkedChildren.contains(holderKey)) {
					checkedCount++;
				}
			}

			boolean checked;
			// If every child is already selected, the click clears them all (state 3); otherwise
			// it selects all (state 1). Example: with two of three selected, a click adds the
			// third and sets state 1.
			if (checkedCount == childrenItems.size()) {
				checked = false;
				groupItem.setCheckedState(3);
			} else {
				checked = true;
				groupItem.setCheckedState(1);
			}
			notifyDataSetChanged();

			for (Children childrenItem : childrenItems) {
				String holderKey = childrenItem.getID();
				if (checked) {
					// The guarded add keeps IDs unique in checkedChildren, as the child checkbox
					// listener does.
					if (!checkedChildren.contains(holderKey)) {
						checkedChildren.add(holderKey);
						childrenList.add(childrenItem);
					}
				} else {
					checkedChildren.remove(holderKey);
					childrenList.remove(childrenItem);
				}
			}
			notifyDataSetChanged();
		}
	}

	public class DownloadGroupClickListener implements View.OnClickListener{
		private ParentGroup pg;

		public DownloadGroupClickListener(ParentGroup pg) {
		this.pg = pg;
    	}
		@Override
		public void onClick(View v) {
			// Message 1 carries the group to FragmentCloudBackup.handler; upload uses 2 and a
			// single child's download uses 0.
			FragmentCloudBackup.handler.obtainMessage(1, pg).sendToTarget();
		}
	}
	
	public class UploadToGroupListener implements View.OnClickListener{
		private ParentGroup pg;

		public UploadToGroupListener(ParentGroup pg) {
		this.pg = pg;
    	}
		@Override
		public void onClick(View v) {
			FragmentCloudBackup.handler.obtainMessage(2, pg).sendToTarget();
			Log.d("bo", "UploadToGroupListener");
		}
	}
	
	public class DownloadItemClickListener implements View.OnClickListener{
		private Children child;

		public DownloadItemClickListener(Children child) {
			this.child = child;
		}

		@Override
		public void onClick(View v) {
			// The child may be null when getChild found no materials for the row.
			FragmentCloudBackup.handler.obtainMessage(0, child).sendToTarget();
		}
	}
}
