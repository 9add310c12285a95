/*
 * Lists downloadable programs (Playxmlbean), each with a 1-based number, its name, a select or
 * unselect icon from isChecked, and a status label. The label reads Already_exist when some local
 * Project in allLocalPro has the same trimmed name, and Can_download otherwise.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Playxmlbean;
import com.dalvofen.controller.bean.Project;

import java.util.List;

public class ShowScreenAdapter extends BaseAdapter {
	private static final String DATABASE_NAME = "ledmidea";
	private final String GROUP_KEY = "groups";
	List<Playxmlbean> playxmlbean;
	Context context;
	int index;
	ViewHolder viewHolder = null;
	List<Project> allLocalPro;

	public ShowScreenAdapter(Context context, List<Playxmlbean> playxmlbean, List<Project> allLocalPro) {
		this.context = context;
		this.playxmlbean = playxmlbean;
		this.allLocalPro = allLocalPro;
	}

	@Override
	public int getCount() {
		// A null program list counts as empty.
		return playxmlbean == null ? 0 : playxmlbean.size();
	}

	@Override
	public Object getItem(int position) {
		notifyDataSetChanged();
		return playxmlbean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// index is set to this position, so playxmlbean.get(index) below reads the same bean as
		// pb.
		index = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.screen_content_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			viewHolder.img_is_check = (ImageView) convertView.findViewById(R.id.img_is_check);
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.txt_exists = (TextView) convertView.findViewById(R.id.txt_exists);

			convertView.setTag(viewHolder);

			// The holder object is already stored in the tag, so setting this field after setTag
			// still makes it reachable from recycled views.
			viewHolder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Playxmlbean pb = playxmlbean.get(position);

		viewHolder.txt_name.setText(pb.getProjectname());
		if (playxmlbean.get(index).isChecked()) {
			viewHolder.img_is_check.setImageResource(R.drawable.select);
		} else {
			viewHolder.img_is_check.setImageResource(R.drawable.un_select);
		}
		// The default is set before the loop, so with an empty allLocalPro the row still shows
		// Can_download instead of a recycled row's earlier label.
		viewHolder.txt_exists.setText(context.getResources().getString(R.string.Can_download));
		// Numbering is 1-based: position 0 shows "1".
		viewHolder.txt_num.setText((position + 1) + "");

		for (int i = 0; i < allLocalPro.size(); i++) {
			// Names are compared after trimming and case-sensitively, so "Show A " matches a local
			// "Show A". The loop stops at the first match, and each miss before it rewrites the
			// default label.
			if (allLocalPro.get(i).getProname().trim().equals(pb.getProjectname().trim())) {
				viewHolder.txt_exists.setText(context.getResources().getString(R.string.Already_exist));
				break;
			} else {
				viewHolder.txt_exists.setText(context.getResources().getString(R.string.Can_download));
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		ImageView img_head, img_is_check;
		TextView txt_name, txt_exists, txt_num;
	}
}
