/*
 * Binds each Seter to a row with an icon, a title and a right-hand arrow. The title always comes
 * from getTitle, the icon depends on the bean, and the arrow depends only on the mode string fixed
 * at construction. Rows keep their three views in a ViewHolder tag so recycled rows skip the id
 * lookups.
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
import com.dalvofen.controller.bean.Seter;

import java.util.List;

/**
 * Rows of the settings menu (mode "set") or of the contact list (mode "conutry"). A row shows its
 * icon when Seter.getImageId() is set (the country header row has none); only settings rows show
 * the arrow on the right.
 */
public class SettingListAdapter extends BaseAdapter {
	private Context context;
	private List<Seter> seterList;
	/**
	 * Compared by calling equals on the literal "set", so a null mode hides the arrow without
	 * throwing; any value other than "set" behaves the same way.
	 */
	private String mode;

	public SettingListAdapter(Context context, List<Seter> seterList, String mode) {
		this.context = context;
		this.seterList = seterList;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return seterList.size();
	}

	@Override
	public Seter getItem(int position) {
		return seterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_setting_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Seter seter = getItem(position);
		viewHolder.tv_title.setText(seter.getTitle());
		// Zero means no drawable resource. Both branches set visibility because a recycled row may
		// come from a row of the other kind; for example, a row with id 0 that reuses an icon row
		// would otherwise keep the old icon visible.
		if (seter.getImageId() != 0) {
			viewHolder.iv_icon.setImageResource(seter.getImageId());
			viewHolder.iv_icon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_icon.setVisibility(View.GONE);
		}
		viewHolder.iv_image.setVisibility("set".equals(mode) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		ImageView iv_image;
	}
}
