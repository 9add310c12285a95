/*
 * Lists project names, each with a checkbox, and records which row positions are checked in
 * posiontions. getView binds the name and restores each box from that list. onCheckedChanged adds
 * or removes the position and posts the whole list as message 2. The message goes to
 * Activityplaylist's handler when the context is that activity, and to Fragmen_project_playlist's
 * otherwise. The posted object is the adapter's own list instance, so the receiver sees any later
 * changes to it.
 */
package com.dalvofen.controller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvofen.controller.Activityplaylist;
import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Playxmlbean;
import com.dalvofen.controller.fragment.Fragmen_project_playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目列表配置适配器-获取场景列表适配器
 * */
public class PlayListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener,
		View.OnFocusChangeListener, View.OnClickListener {
	private Context context;

	private List<Playxmlbean> pbList;
	private List<Playxmlbean> localxmls = new ArrayList<Playxmlbean>();
	/**
	 * Holds row positions, not beans, so a checked state stays tied to its index even if pbList
	 * changes.
	 */
	private List<Integer> posiontions = new ArrayList<Integer>();

	// 构造函数
	public PlayListAdapter(Context context, List<Playxmlbean> pbList) {
		this.context = context;
		this.pbList = pbList;

	}

	@Override
	public int getCount() {
		return pbList.size();
	}

	@Override
	public Object getItem(int position) {
		return pbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder vHolder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview, null);
			vHolder = new viewHolder(convertView);
			convertView.setTag(vHolder);
		}else{
			vHolder = (viewHolder) convertView.getTag();
		}
		
		Playxmlbean pBean = (Playxmlbean) getItem(position);
		vHolder.projectname.setText(pBean.getProjectname());
		// The tag carries the row's current position, so onCheckedChanged knows which row a
		// recycled checkbox now belongs to.
		vHolder.cBox.setTag(position);
		// The listener is detached before setChecked so that restoring the saved state does not
		// fire onCheckedChanged and add or remove the position a second time.
		vHolder.cBox.setOnCheckedChangeListener(null);
		vHolder.cBox.setChecked(posiontions.contains(position));
		vHolder.cBox.setOnCheckedChangeListener(this);
		
		return convertView;
	}
	
	public class viewHolder {
		private TextView projectname;//场景名称
		private CheckBox cBox;//是否选择
		public viewHolder(View convertView) {
			projectname = (TextView) convertView.findViewById(R.id.tv_projectlist);
			cBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			// Registered per inflated row and again on each bind; every row reports to this one adapter.
			cBox.setOnCheckedChangeListener(PlayListAdapter.this);
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		/** 记录点击的位置是哪哪几个 */
		int selected = (Integer)buttonView.getTag();
		
		Log.d("bo", "onCheckedChanged : " + selected);

		// Checking appends the position; unchecking removes entries equal to it from the list.
		if (isChecked) {
			posiontions.add(selected);
		} else {
			for (int i = 0; i < posiontions.size(); i++) {
				// selected is an int, so each Integer is unboxed and compared by value, and
				// remove(i) takes i as an index rather than as a value.
				if (posiontions.get(i) == selected) {
					posiontions.remove(i);
				}
			}
		}
		(context instanceof Activityplaylist ? Activityplaylist.dHandle : Fragmen_project_playlist.dHandle).obtainMessage(2, posiontions).sendToTarget();
	}
}
