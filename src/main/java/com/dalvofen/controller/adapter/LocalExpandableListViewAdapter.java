/*
 * Feeds an ExpandableListView with material groups (ParentGroup) and their materials (Children).
 * Taps on the upload icons become messages on FragmentUpload's static handler: message 3 carries a
 * group and message 2 carries one material. The adapter also keeps selection state:
 * checkedChildren holds selected material IDs, childrenList the matching Children, and
 * groupCheckedStateMap a state per group ID. The constructor starts readable groups at state 3,
 * GroupCBLayoutOnClickListener toggles whole groups, and setGroupItemCheckedState recomputes a
 * group's state from its children. The getters return these same collections to callers rather
 * than copies.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Children;
import com.dalvofen.controller.bean.ParentGroup;
import com.dalvofen.controller.fragment.FragmentUpload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalExpandableListViewAdapter extends BaseExpandableListAdapter implements View.OnTouchListener{

	private Context context;

	private LayoutInflater inflater;

	private List<ParentGroup> group,parentList;
	private List<Children> childrenList;
	private List<String> checkedChildren = new ArrayList<String>();
	// 组选中状态：1 全选，2 部分选中，3 未选
	private Map<String, Integer> groupCheckedStateMap = new HashMap<String, Integer>();

	/**
	 * Seeds groupCheckedStateMap with 3 for each group, including groups with no materials. If
	 * reading an item throws, as a null entry does when its ID is read, that group is skipped and
	 * gets no map entry.
	 */
	public LocalExpandableListViewAdapter(Context context, List<ParentGroup> group) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.group = group;
		childrenList = new ArrayList<Children>();
		parentList = new ArrayList<ParentGroup>();
		
		// group is already assigned here, so the count reflects the passed list, and a null list
		// gives 0 and no entries.
		int groupCount = getGroupCount();
		Log.d("bo", "groupCount=" + groupCount);
		for (int i = 0; i < groupCount; i++) {
			try
			{
				ParentGroup groupItem = this.group.get(i);
				if(groupItem == null || groupItem.getMaterials() == null || groupItem.getMaterials().isEmpty()){
					groupCheckedStateMap.put(groupItem.getID(), 3);
					Log.d("bo", "groupItem==null || groupItem.getMaterials() == null || groupItem.getMaterials().isEmpty()");
					continue;
				}
				groupCheckedStateMap.put(groupItem.getID(), 3);
				List<Children> childrenList = groupItem.getMaterials();
				Log.d("bo", "childrenItems.size=" + childrenList.size());
			} catch(Exception e)
			{
				continue;
			}
		}
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	// 获取子数据总数
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group or a null materials list gives no children, as getChild also checks
		// for it.
		if (group != null) {
			return group.get(groupPosition) != null && group.get(groupPosition).getMaterials() != null ? group.get(groupPosition)
					.getMaterials().size() : 0;
		}
		return 0;
	}

	@Override
	public ParentGroup getGroup(int groupPosition) {
		// A null or empty list yields null, but an index past the end of a non-empty list still
		// throws from List.get.
		if (group != null && group.size() > 0) {
			return group.get(groupPosition);
		}
		return null;
	}

	// 获取子数据对象
	@Override
	public Children getChild(int groupPosition, int childPosition) {
		// Returns null for a null list, a null group or a group with no materials; a childPosition
		// beyond the materials still throws.
		if (group != null && group.size() > 0) {
			if (group.get(groupPosition) != null
					&& group.get(groupPosition).getMaterials() != null
					&& group.get(groupPosition).getMaterials().size() > 0) {
				return group.get(groupPosition).getMaterials()
						.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	// 获取子条目ID
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	// 获取组布局对象
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Any exception while binding is printed and the row is still returned; a group ID with no
		// entry in groupCheckedStateMap throws at the final unboxing, after the name and listener
		// are already set.
		try 
		{
			ParentViewHolder parentViewHolder = null;
			final ParentGroup groupItem = group.get(groupPosition);
			if (convertView == null) {
				parentViewHolder = new ParentViewHolder();
				convertView = inflater.inflate(R.layout.local_adapter_parent,
						null);
				parentViewHolder.groupNameTV = ((TextView) convertView.findViewById(R.id.groupname_local));
				parentViewHolder.uploadimg_local = (ImageView) convertView
						.findViewById(R.id.uploadimg_local);

				convertView.setTag(parentViewHolder);

			} else {
				parentViewHolder = (ParentViewHolder) convertView.getTag();
			}
			if (getGroup(groupPosition) != null) {
				String grouping_Name = groupItem.getGrouping_Name();
				// An empty or null name falls back to the literal 新建素材组.
				if (grouping_Name != null && !grouping_Name.equals("")) {
					parentViewHolder.groupNameTV.setText(grouping_Name);
				} else {
					parentViewHolder.groupNameTV.setText("新建素材组");
				}
			}
			// A new listener is set on every bind so a recycled row posts the group now shown at
			// this position.
			parentViewHolder.uploadimg_local.setOnClickListener(new UploadGroupClickListener(groupItem));
			int checkedState = groupCheckedStateMap.get(groupItem.getID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// 获取子条目布局对象
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildrenViewHolder childrenHolder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.locla_adapter_child, null);
			childrenHolder = new ChildrenViewHolder();
			childrenHolder.textView_child = (TextView) convertView
					.findViewById(R.id.localchildren_name);
			childrenHolder.loaclimageView_childupload = (ImageView) convertView.findViewById(R.id.loaclimageView_childupload);
			convertView.setTag(childrenHolder);
			
		} else {
			childrenHolder = (ChildrenViewHolder) convertView.getTag();
		}
		// 复用的条目也要绑定当前子项
		childrenHolder.loaclimageView_childupload.setOnClickListener(new UploadItemClickListener(getChild(groupPosition, childPosition)));
		if (group != null && group.size() > 0) 
		{
			Children child = getChild(groupPosition, childPosition);
			if(child != null)
			{
				String childName = child.getMaterial_Name();
				Log.d("bo", "getChildView  groupPosition=" + groupPosition + ",childPosition=" + childPosition);
				Log.d("bo", "getChildView childName=" + childName);
				Log.d("bo", "getChildView videoUrl=" + child.getVideo_url());
				// An empty or null name shows the literal 未知素材名 instead.
				if (childName != null && !childName.equals("")) {
					childrenHolder.textView_child.setText(childName);
				} else {
					childrenHolder.textView_child.setText("未知素材名");
				}
				String childrenID = child.getID();
				Log.d("bo", "checkedChildren.size=" + checkedChildren.size());
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable, so on a child row only the upload icon's own click
		// listener reacts.
		return false;
	}

	// 私有的组父条目ViewHolder用以显示ExpandableListView的组条目等
	private class ParentViewHolder {
		private TextView groupNameTV;
		private ImageView uploadimg_local;
	}

	// 私有的组子条目ViewHolder用以显示ExpandableListView的组条目等
	private class ChildrenViewHolder {
		private TextView textView_child;
		private ImageView loaclimageView_childupload;
	}

	// 监听图标
	public class GroupCBLayoutOnClickListener implements
			android.view.View.OnClickListener {
		private ParentGroup groupItem;

		public GroupCBLayoutOnClickListener(ParentGroup groupItem) {
			this.groupItem = groupItem;
		}

		/**
		 * Flips a whole group between all selected and none, keeping checkedChildren, childrenList
		 * and groupCheckedStateMap together.
		 */
		@Override
		public void onClick(View v) {
			List<Children> childrenItems = groupItem.getMaterials();
			// With no materials there is nothing to select, so only the stored state flips between
			// 1 and 3; a group in state 2 keeps it, and one missing from the map throws on
			// unboxing.
			if (childrenItems == null || childrenItems.isEmpty()) {
				Log.d("bo", "groupCheckedStateMap.get(groupItem.getID())="
						+ groupCheckedStateMap.get(groupItem.getID()));
				if (groupCheckedStateMap.get(groupItem.getID()) == 1) {
					groupCheckedStateMap
							.put(groupItem.getID(), 3);
				} else if (groupCheckedStateMap.get(groupItem.getID()) == 3) {
					groupCheckedStateMap
							.put(groupItem.getID(), 1);
				}
				notifyDataSetChanged();
				return;
			}

			int checkedItemCount = 0;
			for (Children childrenItem : childrenItems) {
				if (checkedChildren.contains(childrenItem.getID())) {
					checkedItemCount++;
				}
			}
			boolean check;
			// If every material is already checked the group is cleared to 3; otherwise all are
			// checked and it becomes 1. For example, 1 of 3 checked sets check to true, adds the
			// other 2 IDs and stores 1.
			if (checkedItemCount == childrenItems.size()) {
				check = false;
				groupCheckedStateMap.put(groupItem.getID(),
						3);
			} else {
				check = true;
				groupCheckedStateMap.put(groupItem.getID(), 1);
			}
			String holderKey;
			for (Children childrenItem : childrenItems) {
				holderKey = childrenItem.getID();
				if (check) {
					// The contains test keeps each ID, and its Children entry, from being added
					// twice.
					if (!checkedChildren.contains(holderKey)) {
						checkedChildren.add(holderKey);
						childrenList.add(childrenItem);
					}
				} else {
					// Removing by ID and by object keeps checkedChildren and childrenList in step.
					checkedChildren.remove(holderKey);
					childrenList.remove(childrenItem);
				}
			}
			notifyDataSetChanged();
		}

	}

	// 检查记录组选中状态
	private void setGroupItemCheckedState(ParentGroup groupItem) {
		List<Children> childrenItems = groupItem.getMaterials();
		if (childrenItems == null || childrenItems.isEmpty()) {
			groupCheckedStateMap.put(groupItem.getID(), 3);
			return;
		}
		int checkedState;
		int checkedChildrenCount = 0;
		for (Children childrenItem : childrenItems) {
			if (checkedChildren.contains(childrenItem.getID())) {
				checkedChildrenCount++;
			}
		}
		if (checkedChildrenCount == 0) {
			checkedState = 3;
		} else if (checkedChildrenCount == childrenItems.size()) {
			checkedState = 1;
		} else {
			checkedState = 2;
		}
		groupCheckedStateMap.put(groupItem.getID(), checkedState);
	}
	
	/**
	 * Both getters return the same live ID list, so a caller's changes alter the adapter's
	 * selection.
	 */
	public List<String> getCheckedRecords() {
		return checkedChildren;
	}
	
	public List<String> getCheckedChildren() {
		return checkedChildren;
	}
	
	/**
	 * Children added by whole-group selection, in the order they were added.
	 */
	public List<Children> getCheckedItems() {
		return childrenList;
	}
	
	/**
	 * Matches each map key in state 1 against the group IDs and appends those groups to
	 * parentList, the adapter-owned list created in the constructor, which is then returned.
	 */
	public List<ParentGroup> getCheckedGroup() {
		if(groupCheckedStateMap.size() > 0 && group.size() > 0)
		{
			for (Map.Entry<String, Integer> gg : groupCheckedStateMap.entrySet()) 
			{
				String key = gg.getKey();
				Integer value = gg.getValue();
				for (ParentGroup pg : group) 
				{
					if(key.equals(pg.getID())&&value.intValue() == 1)
					{
						parentList.add(pg);
					}
				}
			}
		}
		return parentList;
	}

	/**
	 * 选择组
	 */
	public class UploadGroupClickListener implements View.OnClickListener
	{
		private ParentGroup parentGroup;
		
		public UploadGroupClickListener(ParentGroup parentGroup) {
			this.parentGroup = parentGroup;
		}
		@Override
		public void onClick(View v)
		{
			// Sends message 3 with the group as obj to the static FragmentUpload.handler, which
			// must already exist when the icon is clicked.
			FragmentUpload.handler.obtainMessage(3, parentGroup).sendToTarget();
		}
	}
	
	/**
	 * 选择子项
	 */
	public class UploadItemClickListener implements View.OnClickListener
	{
		private Children child;
		
		public UploadItemClickListener(Children child) {
			this.child = child;
		}
		@Override
		public void onClick(View v)
		{
			// Sends message 2 with this material as obj.
			FragmentUpload.handler.obtainMessage(2, child).sendToTarget();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning false leaves every touch for normal handling.
		return false;
	}
}
