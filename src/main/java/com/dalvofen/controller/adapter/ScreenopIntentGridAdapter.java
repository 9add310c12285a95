/*
 * Backs the multi-window grid. Each element is a BingScreenInfo shown with its name, "X" followed
 * by its connection count, and one of four icons. The icon is chosen by whether the element groups
 * more than one screen and whether it is checked. A null list is treated as empty in getCount,
 * getItem and getItemId.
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
import com.dalvofen.controller.bean.BingScreenInfo;

import java.util.List;

/** 
 * 多窗体设置适配器 
 */
public class ScreenopIntentGridAdapter extends BaseAdapter {
	/**
	 * Typed as Object but cast to BingScreenInfo in getView, so any other element type throws
	 * ClassCastException there.
	 */
	private List<Object> conInfo;
	private Context context;
	public static class ViewHolder {
		TextView textView_exhibition;
		ImageView imageView_exhibition;
		TextView tv_bingscreen;
	}
	
	public ScreenopIntentGridAdapter(List<Object> conInfo,	Context context) {
		this.conInfo = conInfo;
		this.context = context;
	}

	@Override  
	public int getCount() {  
		return conInfo != null ? conInfo.size() : 0;  
	}  

	@Override  
	public Object getItem(int position) {  
		return conInfo != null ? conInfo.get(position) : null;  
	}  

	@Override  
	public long getItemId(int position) {  
		return conInfo == null ? 0 : position;  
	}  

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_exhibition_image, null);
			viewHolder = new ViewHolder();

			viewHolder.textView_exhibition = (TextView) convertView.findViewById(R.id.textView_exhibition);  //  场景屏幕名称
			viewHolder.imageView_exhibition = (ImageView) convertView.findViewById(R.id.imageView_exhibition); //  屏幕选择样式
			viewHolder.tv_bingscreen = (TextView) convertView.findViewById(R.id.tv_bingscreen);  //多窗体屏幕总数量
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//获取 单窗体内容信息
		BingScreenInfo screen = (BingScreenInfo) getItem(position);
		
		String numcontainscreen = screen.getNumberConnections();
		// Integer.parseInt throws NumberFormatException for a null or non-numeric count, which
		// aborts this bind.
		int screenSizescreen = Integer.parseInt(numcontainscreen);
		
		// The text colour is reset on every bind, so a recycled cell always shows black.
		viewHolder.tv_bingscreen.setTextColor(context.getResources().getColor(R.color.black));
		// The raw string is shown, so "3" appears as "X3".
		viewHolder.tv_bingscreen.setText("X" + numcontainscreen); //设置总数量
		viewHolder.textView_exhibition.setText(screen.getName()); //屏幕名称
		// The four branches cover every case: a count above 1 or below 2 (including 0 or
		// negatives), each either checked or not. For example, "3" checked gives
		// screen_more_online_blue, and "1" unchecked gives screen_online_block.
		if(screenSizescreen>1 && screen.getIsCheck()){
			viewHolder.imageView_exhibition.setImageResource(R.drawable.screen_more_online_blue);
		}else if(screenSizescreen>1 && !screen.getIsCheck()){
			viewHolder.imageView_exhibition.setImageResource(R.drawable.screen_more_online_block);
		}else if(screenSizescreen<2 && !screen.getIsCheck()){
			viewHolder.imageView_exhibition.setImageResource(R.drawable.screen_online_block);
		}else if(screenSizescreen<2 && screen.getIsCheck()){
			viewHolder.imageView_exhibition.setImageResource(R.drawable.screen_online_blue);
		}

		return convertView;
	}
}
