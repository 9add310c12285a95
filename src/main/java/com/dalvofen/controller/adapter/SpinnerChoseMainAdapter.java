/*
 * Supplies a spinner with one row per ConnectionInfo, showing its controller name. BaseAdapter's
 * drop-down view defaults to getView, so the open list uses the same adapter_spinner layout.
 * getCount reads conlist directly, so the list must be non-null.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.ConnectionInfo;

import java.util.List;

public class SpinnerChoseMainAdapter extends BaseAdapter {
	private static final String TAG = "SpinnerChoseMainAdapter";
	private Context context;
	private List<ConnectionInfo> conlist;

	public SpinnerChoseMainAdapter(Context context, List<ConnectionInfo> conlist) {
		this.conlist = conlist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return conlist.size();
	}

	/**
	 * The covariant ConnectionInfo return lets getView use the element without a cast.
	 */
	@Override
	public ConnectionInfo getItem(int position) {
		return conlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable if conlist is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_spinner, null);

			viewHolder.tv_projectname = (TextView) convertView.findViewById(R.id.tv_projectname);
			// The holder is kept in the tag so recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		ConnectionInfo conif = getItem(position);
		viewHolder.tv_projectname.setText(conif.getControllerName());
		

		return convertView;
	}

	public class ViewHolder{
		TextView tv_projectname;
	}

}
