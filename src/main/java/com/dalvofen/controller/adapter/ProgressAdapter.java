/*
 * Shows one row per ProgressBean with a progress bar, the current and total sizes, a KB or MB
 * label and the screen name. getView reuses rows through ViewHolder and reads the bean again on
 * every bind, so refreshing the adapter redraws the latest sizes.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.ProgressBean;

import java.util.List;

public class ProgressAdapter extends BaseAdapter {

	private Context context;
	private List<ProgressBean> proList;
	private static final String TAG = "ProjressAdapter";
	
	public ProgressAdapter(Context context, List<ProgressBean> proList) {

		this.proList = proList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return proList.size();
	}

	@Override
	public ProgressBean getItem(int position) {
		return proList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_progress, null);
			viewHolder = new ViewHolder();
			
			viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			viewHolder.tv_currentSize = (TextView) convertView.findViewById(R.id.tv_currentsize);
			viewHolder.tv_totalSize = (TextView) convertView.findViewById(R.id.tv_totalsize);
			viewHolder.tv_screenname = (TextView) convertView.findViewById(R.id.tv_screenname);
			viewHolder.txt_size = (TextView) convertView.findViewById(R.id.txt_size);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ProgressBean probean = getItem(position);
		// Max and progress both take the raw size cast to int, so the bar fills in the same unit
		// whichever label is shown.
		viewHolder.pb.setMax((int) probean.getTotalSize());
		// The cast applies before the division, so this tests the whole-KB count. For example, a
		// total of 500000 gives 488, shown as "488" with "KB"; 5242880 gives 5120, which is not
		// below 1024, so the MB branch runs.
		if((int) probean.getTotalSize()/1024<1024){
			viewHolder.pb.setProgress((int) probean.getCurrentSize());
			viewHolder.tv_currentSize.setText(probean.getCurrentSize()/1024 + "");
			viewHolder.tv_totalSize.setText(probean.getTotalSize()/1024 + "");
			viewHolder.txt_size.setText("KB");
		}else{
			viewHolder.pb.setProgress((int) probean.getCurrentSize());
			// Both sizes are divided by 1024 twice with integer division, so 5242880 shows "5" and
			// anything under a whole MB is truncated, e.g. 1.9 MB shows "1".
			viewHolder.tv_currentSize.setText(probean.getCurrentSize()/1024/1024 + "");
			viewHolder.tv_totalSize.setText(probean.getTotalSize()/1024/1024 + "");
			viewHolder.txt_size.setText("MB");
		}

		// FragmentNearSetting's items name their screen by a WifiInfo instead of a ConnectionInfo
		viewHolder.tv_screenname.setText(probean.getConinfo() != null ? probean.getConinfo().getControllerName() : probean.getWifiInfo().getDeviceName());
		

		return convertView;
	}

	/**
	 * Views are found once when a row is inflated and kept in the row's tag for reuse.
	 */
	public class ViewHolder {

		public TextView tv_currentSize;
		public TextView tv_totalSize;
		public TextView tv_screenname;
		public TextView txt_size;
		public ProgressBar pb;
	}
}
