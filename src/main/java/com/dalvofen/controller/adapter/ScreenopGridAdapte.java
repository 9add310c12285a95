/*
 * Fills a grid with each ConnectionInfo's controller name and a selected or unselected screen icon
 * chosen by its isCheck flag. A null vector is treated as empty in getCount, getItem and
 * getItemId.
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
import com.dalvofen.controller.bean.ConnectionInfo;

import java.util.Vector;

public class ScreenopGridAdapte extends BaseAdapter {  
	private Vector<ConnectionInfo> conInfo;
	private Context context;
	public static class ViewHolder {
		TextView textView_exhibition;
		ImageView imageView_exhibition;
	}
	
	/**
	 * The vector comes before the context in this constructor's arguments.
	 */
	public ScreenopGridAdapte(Vector<ConnectionInfo> conInfo,	Context context) {
		this.conInfo = conInfo;
		this.context = context;
	}

	@Override  
	public int getCount() {  
		return conInfo != null ? conInfo.size() : 0;  
	}  

	@Override  
	public Object getItem(int position) {  
		// Returns null rather than throwing when no vector was given.
		return conInfo != null ? conInfo.get(position) : null;  
	}  

	@Override  
	public long getItemId(int position) {  
		// The id is the position, or 0 when there is no vector.
		return conInfo == null ? 0 : position;  
	}  

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_exhibition_image, null);
			viewHolder = new ViewHolder();

			viewHolder.textView_exhibition = (TextView) convertView.findViewById(R.id.textView_exhibition);
			viewHolder.imageView_exhibition = (ImageView) convertView.findViewById(R.id.imageView_exhibition);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView_exhibition.setText(conInfo.get(position).getControllerName());
		// The flag is read on every bind, so changing isCheck and refreshing the adapter repaints
		// the icon; both branches set an image, so recycled cells drop their old state.
		if(conInfo.get(position).isCheck())
		{
			viewHolder.imageView_exhibition.setImageResource(R.drawable.screen_selected);
		}else
		{
			viewHolder.imageView_exhibition.setImageResource(R.drawable.screen_unselected);
		}

		return convertView;
	}
}
