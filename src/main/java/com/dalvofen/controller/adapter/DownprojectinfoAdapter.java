/*
 * Lists Download_projectinfo records, showing each one's ID and project name in a recycled row of
 * the adapter_listview layout. The ViewHandler built for a new row looks up its two text views
 * once and is then kept in the row's tag for reuse.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Download_projectinfo;

import java.util.ArrayList;
import java.util.List;

public class DownprojectinfoAdapter extends BaseAdapter {
	Context context;
	List<Download_projectinfo> download_projectinfos;

	public DownprojectinfoAdapter(
			List<Download_projectinfo> download_projectinfos, Context context) {
		List<Download_projectinfo> download_projectinfos1 = new ArrayList<Download_projectinfo>();
		this.context = context;
		this.download_projectinfos = download_projectinfos;
	}

	@Override
	public int getCount() {
		return download_projectinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return download_projectinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler vHolder;
		if (convertView == null) {
			// When no row is available for reuse, a row is inflated and its holder is built and
			// tagged onto it.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_listview, null);
			vHolder = new ViewHandler(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHandler) convertView.getTag();
		}
		// getItem is typed as Object here, so the cast is needed to reach the record's getters.
		Download_projectinfo dp = (Download_projectinfo) getItem(position);
		vHolder.ID.setText(dp.getID());
		vHolder.projectName.setText(dp.getProjectName());
		return convertView;
	}

	/**
	 * Holds one row's two text views; the constructor does the lookups so getView only fills in
	 * values.
	 */
	public class ViewHandler {
		private TextView ID;
		private TextView projectName;

		public ViewHandler(View converView) {
			ID = (TextView) converView.findViewById(R.id.tv_projectid);
			projectName = (TextView) converView.findViewById(R.id.tv_projectitem);
		}
	}
}
