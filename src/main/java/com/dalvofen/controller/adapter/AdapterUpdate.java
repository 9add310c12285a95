/*
 * Fills a list of progress rows from UpdateMessage items, and the row's index, not the item's
 * content, picks how the row looks. Rows 0 to 2 show the message as a title line. Rows 3 to 5 show
 * it as a check line whose success image appears when the item's isShow flag is set. getView
 * inflates or recycles the row, takes its ViewHolder from the view tag, and passes it to showMode
 * to bind.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.UpdateMessage;

import java.util.List;

public class AdapterUpdate extends BaseAdapter  {
	private List<UpdateMessage> list;
	private	Context context ;

	public AdapterUpdate(Context context,List<UpdateMessage> list) {
		this.list =list;
		this.context =context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if (convertView ==null) {
			convertView =LayoutInflater.from(context).inflate(R.layout.item_update, parent,false);
			holder =new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder =(ViewHolder) convertView.getTag();
		}
		showMode(position, holder);
		
		return convertView;
	}
	/**
	 * Each case sets the visibility of both layouts because the view may be recycled from a row of
	 * the other kind. For example, a view that last showed row 4 and now shows row 1 must hide
	 * linear_check again.
	 */
	private void showMode(int position,ViewHolder holder){
		UpdateMessage msgMessage=list.get(position);
		String msg =msgMessage.getMsg();
		boolean isShow =msgMessage.isShow();
		switch (position) {
		case 0:
			holder.linear_check.setVisibility(View.GONE);
			holder.linear_text.setVisibility(View.VISIBLE);
			holder.tv_title.setText(msg);
			break;
		case 1:
			holder.linear_check.setVisibility(View.GONE);
			holder.linear_text.setVisibility(View.VISIBLE);
			holder.tv_title.setText(msg);
			break;
		case 2:
			holder.linear_check.setVisibility(View.GONE);
			holder.linear_text.setVisibility(View.VISIBLE);
			holder.tv_title.setText(msg);
			break;
		case 3:
			holder.linear_check.setVisibility(View.VISIBLE);
			holder.linear_text.setVisibility(View.GONE);
			holder.tv_text2.setText(msg);
			// Image visibility is set on both branches, so a recycled row that showed success does
			// not keep the image when isShow is false.
			if (isShow) {
				holder.img_success.setVisibility(View.VISIBLE);
			}else{
				holder.img_success.setVisibility(View.GONE);
			}
			break;
		case 4:
			holder.linear_check.setVisibility(View.VISIBLE);
			holder.linear_text.setVisibility(View.GONE);
			holder.tv_text2.setText(msg);
			if (isShow) {
				holder.img_success.setVisibility(View.VISIBLE);
			}else{
				holder.img_success.setVisibility(View.GONE);
			}
			break;
		case 5:
			holder.linear_check.setVisibility(View.VISIBLE);
			holder.linear_text.setVisibility(View.GONE);
			holder.tv_text2.setText(msg);
			if (isShow) {
				holder.img_success.setVisibility(View.VISIBLE);
			}else{
				holder.img_success.setVisibility(View.GONE);
			}
			break;

		// Positions above 5 change nothing, so such a row keeps whatever the recycled view last
		// showed.
		default:
			break;
		}
	
		
	}
	
	private class ViewHolder{
		private TextView  tv_title,tv_text2;
		private ImageView img_success;
		private LinearLayout linear_text,linear_check;
		public ViewHolder(View view) {
			tv_title=(TextView) view.findViewById(R.id.tv_text);
			tv_text2=(TextView) view.findViewById(R.id.tv_text2);
			img_success=(ImageView) view.findViewById(R.id.img_success);
			linear_text=(LinearLayout) view.findViewById(R.id.linear_text);
			linear_check=(LinearLayout) view.findViewById(R.id.linear_check);
			
		}
		
	}
}
