/*
 * Feeds a ListView with one row per DefalutWiFiBean from the caller's list, showing its Wi-Fi name
 * and a checkbox set from its chosen flag. The adapter reads the list on every call and never
 * copies or changes it, so the caller's edits appear after notifyDataSetChanged.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.DefalutWiFiBean;

import java.util.List;

/**
 * Default Wi-Fi names; the checkbox shows which one is chosen (DefalutWiFiBean.isChoose).
 */
public class DefalutWiFiAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared with the caller; getCount and getItem index straight into it, so a position past its
	 * end throws.
	 */
	private List<DefalutWiFiBean> list;

	public DefalutWiFiAdapter(Context context, List<DefalutWiFiBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DefalutWiFiBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as tag, so the lookups by id happen only
		// once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textView_ssid = (TextView) convertView.findViewById(R.id.textView_ssid);
			viewHolder.checkBox_isSelected = (CheckBox) convertView.findViewById(R.id.checkBox_isSelected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DefalutWiFiBean bean = getItem(position);
		viewHolder.textView_ssid.setText(bean.getWifiName());
		// Set on every bind, because a recycled row still holds the checked state of the bean it
		// showed before.
		viewHolder.checkBox_isSelected.setChecked(bean.isChoose());
		return convertView;
	}

	public class ViewHolder {
		TextView textView_ssid;
		CheckBox checkBox_isSelected;
	}
}
