/*
 * Binds a list of Project items to list rows, each with a name, a check box and an expand/collapse
 * icon, and handles the check box clicks itself. What the rows show and what a click does depend
 * on the static FragmentNearSetting.number. In mode 0 only group rows show the box, and a toggle
 * posts message 3 or 4 to FragmentNearSetting.handler. In mode 2 a toggle posts 29 to 32 to
 * LocalProjectFragment.handler, and in mode 1 only the model changes. The Project's check flag is
 * the state that matters; each click calls notifyDataSetChanged so getView copies that flag back
 * onto the box.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.fragment.FragmentNearSetting;
import com.dalvofen.controller.fragment.LocalProjectFragment;

import java.util.List;

public class ChoseProjectAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	/**
	 * Held by reference, not copied, so changes made to this list show on the next
	 * notifyDataSetChanged.
	 */
	private List<Project> projectList;

	public ChoseProjectAdapter(Context context, List<Project> projectList) {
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

		// The position doubles as the id, so an item's id changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a row is inflated and its child views cached in a ViewHolder only
		// when convertView is null; otherwise the holder comes back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_listview, null);
			viewHolder = new ViewHolder();
			viewHolder.cb_check = (CheckBox) convertView
					.findViewById(R.id.cb_check);
			// An unfocusable check box lets the list row itself still receive item clicks.
			viewHolder.cb_check.setFocusable(false);
			viewHolder.tv_projectName = (TextView) convertView
					.findViewById(R.id.tv_projectlist);
			viewHolder.iv_down = (ImageView) convertView
					.findViewById(R.id.iv_down);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Project project = getItem(position);

		// The Project is stored on the box so onClick can tell which item was clicked without
		// needing a position.
		viewHolder.cb_check.setTag(project);
		viewHolder.tv_projectName.setText(project.getProname());
		viewHolder.cb_check.setOnClickListener(this);

		// Mode 0 shows the box and icon only for group rows; the other modes set only the icon,
		// leaving the box's visibility as the inflated or recycled row had it.
		if (FragmentNearSetting.number == 0) {
			if (!project.isGroup()) {
				viewHolder.cb_check.setVisibility(View.INVISIBLE);
				viewHolder.iv_down.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.cb_check.setVisibility(View.VISIBLE);
				viewHolder.iv_down.setVisibility(View.VISIBLE);
			}
		} else {
			if (project.isGroup()) {
				viewHolder.iv_down.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_down.setVisibility(View.INVISIBLE);
			}
		}

		// An open value of 0 gives the close drawable; any other value, for example 1, gives the
		// open drawable.
		if (project.getOpen() == 0) {
			viewHolder.iv_down.setBackgroundResource(R.drawable.close);
		} else {
			viewHolder.iv_down.setBackgroundResource(R.drawable.open);
		}

		// The selected state mirrors the model flag and is then copied to checked, so a recycled
		// row never keeps the previous item's tick; onClick reads isSelected to decide which way
		// to toggle.
		if (project.isCheck()) {
			viewHolder.cb_check.setSelected(true);
		} else {
			viewHolder.cb_check.setSelected(false);
		}
		viewHolder.cb_check.setChecked(viewHolder.cb_check.isSelected());
		return convertView;
	}

	/**
	 * Caches one row's three child views so findViewById runs only when the row is first inflated.
	 */
	public class ViewHolder {
		CheckBox cb_check;
		TextView tv_projectName;
		ImageView iv_down;
	}

	/**
	 * <pre>
	 * Title: onClick
	 * Description: 处理工程列表中CheckBox点击事件，按FragmentNearSetting.number区分使用场景
	 * </pre>
	 * 
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// v is the check box, and its tag is the Project set in getView.
		Project pro = (Project) v.getTag();
		// A mode value other than 0, 1 or 2 leaves the click with no effect.
		switch (v.getId()) {
		case R.id.cb_check:
			// Unchecking sends what 3 and checking sends what 4, each with the Project as obj.
			if (FragmentNearSetting.number == 0) {
				if (v.isSelected()) {
					v.setSelected(false);
					pro.setCheck(false);
					FragmentNearSetting.handler.obtainMessage(3, pro)
							.sendToTarget();
				} else {
					v.setSelected(true);
					pro.setCheck(true);
					FragmentNearSetting.handler.obtainMessage(4, pro)
							.sendToTarget();
				}
				notifyDataSetChanged();
			} else if (FragmentNearSetting.number == 2) {
				// Toggling a group also sets every child in getDatas() to the same state, then
				// posts 29 to uncheck or 30 to check; a single item posts 31 or 32 instead.
				if (pro.isGroup()) {
					if (v.isSelected()) {
						v.setSelected(false);
						pro.setCheck(false);
						for (Project proj : pro.getDatas()) {
							proj.setCheck(false);
						}
						LocalProjectFragment.handler.obtainMessage(29, pro)
								.sendToTarget();
						notifyDataSetChanged();
					} else {
						v.setSelected(true);
						pro.setCheck(true);
						for (Project proj : pro.getDatas()) {
							proj.setCheck(true);
						}
						LocalProjectFragment.handler.obtainMessage(30, pro)
								.sendToTarget();
						notifyDataSetChanged();
					}
				} else {
					if (v.isSelected()) {
						v.setSelected(false);
						pro.setCheck(false);
						LocalProjectFragment.handler.obtainMessage(31, pro)
								.sendToTarget();
						notifyDataSetChanged();
					} else {
						v.setSelected(true);
						pro.setCheck(true);
						LocalProjectFragment.handler.obtainMessage(32, pro)
								.sendToTarget();
						notifyDataSetChanged();
					}
				}
			} else if (FragmentNearSetting.number == 1) {
				// Same group and child toggling as mode 2, but no message is sent, so the list
				// redraw is the only outcome.
				if (pro.isGroup()) {
					if (v.isSelected()) {
						v.setSelected(false);
						pro.setCheck(false);
						for (Project proj : pro.getDatas()) {
							proj.setCheck(false);
						}
						notifyDataSetChanged();
					} else {
						v.setSelected(true);
						pro.setCheck(true);
						for (Project proj : pro.getDatas()) {
							proj.setCheck(true);
						}
						notifyDataSetChanged();
					}
				} else {
					if (v.isSelected()) {
						v.setSelected(false);
						pro.setCheck(false);
						notifyDataSetChanged();
					} else {
						v.setSelected(true);
						pro.setCheck(true);
						notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
