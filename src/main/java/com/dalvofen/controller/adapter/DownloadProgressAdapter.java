/*
 * Shows one row per download with its name, a progress bar, and the total and current sizes in
 * megabytes, taken from a DownloadProgressBean in a list held by reference. Rows are recycled
 * through a ViewHolder kept in the view tag. To refresh the progress, the beans must change and
 * notifyDataSetChanged must be called.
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
import com.dalvofen.controller.bean.DownloadProgressBean;

import java.util.List;

public class DownloadProgressAdapter extends BaseAdapter {

	private Context context;
	private List<DownloadProgressBean> dList;

	public DownloadProgressAdapter(List<DownloadProgressBean> list, Context context) {
		this.context = context;
		this.dList = list;
	}

	@Override
	public int getCount() {
		return dList.size();
	}

	@Override
	public DownloadProgressBean getItem(int position) {
		return dList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row can be reused, so one is inflated and its views are
		// looked up once.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_progress, null);
			viewHolder = new ViewHolder();
			viewHolder.pgBar = (ProgressBar) convertView.findViewById(R.id.pb);
			viewHolder.tv_totalsize = (TextView) convertView.findViewById(R.id.tv_totalsize);
			viewHolder.tv_currentsize = (TextView) convertView.findViewById(R.id.tv_currentsize);
			viewHolder.tv_screenname = (TextView) convertView.findViewById(R.id.tv_screenname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DownloadProgressBean dBean = getItem(position);
		viewHolder.tv_screenname.setText(dBean.getProjectnname());
		// Max and progress are both cast to int from the same bean, so the bar fills in proportion
		// to current over total in the bean's own unit.
		viewHolder.pgBar.setMax((int) dBean.getTotalsize());
		viewHolder.pgBar.setProgress((int) dBean.getCurrentsize());
		// The size is divided by 1024 twice, for example 2,097,152 gives 2. Appending an empty
		// string turns the number into text, so setText shows it instead of treating it as a
		// resource id.
		viewHolder.tv_totalsize.setText(dBean.getTotalsize() / 1024 / 1024 + "");
		viewHolder.tv_currentsize.setText(dBean.getCurrentsize() / 1024 / 1024 + "");

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_totalsize;
		public TextView tv_currentsize;
		public TextView tv_screenname;
		public ProgressBar pgBar;
	}

}
