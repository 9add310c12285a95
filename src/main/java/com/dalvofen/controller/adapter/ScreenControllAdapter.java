/*
 * Binds each PlanBean to a row with a name, a checkbox and a delete icon, and is itself the click
 * listener for the delete icons. A click posts a DELETE_PLAN message to the static
 * FragmentMoreScreenControll.mhandler, with the plan from the icon's tag as the message object.
 * The adapter never removes anything from planList itself. mhandler must be set before any icon is
 * tapped.
 */
package com.dalvofen.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.PlanBean;
import com.dalvofen.controller.fragment.FragmentMoreScreenControll;

import java.util.List;

/**
 * Play plans: name, a checkbox mirroring PlanBean.isCheck, and a delete button that hands the
 * plan to FragmentMoreScreenControll's handler (DELETE_PLAN), which deletes its file and reloads
 * the list.
 */
public class ScreenControllAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity activity;
	private List<PlanBean> planList;

	public ScreenControllAdapter(Activity activity, List<PlanBean> planList) {
		this.activity = activity;
		this.planList = planList;
	}

	@Override
	public int getCount() {
		return planList.size();
	}

	@Override
	public PlanBean getItem(int position) {
		return planList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.plan_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
			viewHolder.tv_planname = (TextView) convertView.findViewById(R.id.tv_planname);
			viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			// The adapter is the one listener for every row. It is attached once, at inflation,
			// and tells rows apart only by the tag set during binding.
			viewHolder.iv_delete.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PlanBean pb = getItem(position);
		viewHolder.tv_planname.setText(pb.getPlanName());
		// The checkbox only displays PlanBean.isCheck; this adapter adds no listener to it, so a
		// tap is not written back to the bean here.
		viewHolder.cb_check.setChecked(pb.isCheck());
		// Rows are recycled, so the delete button's tag is reset on every bind.
		viewHolder.iv_delete.setTag(pb);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only the delete icon posts a message, and its object is the PlanBean last bound to that
		// row.
		if (v.getId() == R.id.iv_delete) {
			FragmentMoreScreenControll.mhandler.obtainMessage(FragmentMoreScreenControll.DELETE_PLAN, v.getTag()).sendToTarget();
		}
	}

	public class ViewHolder {
		CheckBox cb_check;
		TextView tv_planname;
		ImageView iv_delete;
	}
}
