/*
 * Lists devices by IP and name with a status column. The state codes "0", "1" and "2" become
 * failure, loading and success text, each with its own color. Rows in the failure state show a
 * retry control that hands the row's IP to the Handler passed in by the owner. Rows reuse recycled
 * views through a ViewHolder kept in the view's tag.
 */
package com.dalvofen.controller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.UpdateMessage;

import java.util.List;

public class AdapterServerState extends BaseAdapter {
	private Context context;
	private List<UpdateMessage> upList;
	
	public AdapterServerState(Context context,List<UpdateMessage> upList ,Handler handler) {
		this.handler=handler;
		this.context=context;
		this.upList=upList;
	}
	private Handler handler;
	@Override
	public int getCount() {
		return upList.size();
	}

	@Override
	public Object getItem(int position) {
		return upList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if (convertView ==null) {
			convertView =LayoutInflater.from(context).inflate(R.layout.item_server_state, parent,false);
			holder =new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder  =(ViewHolder) convertView.getTag();
		}
		holder.tv_screenIp.setText(upList.get(position).getIp());
		holder.tv_screenName.setText(upList.get(position).getName());
		// The raw state string is set first, so any code other than "0", "1" or "2" is shown as it
		// is. The branches below replace it with resource text.
		holder.tv_screenState.setText(upList.get(position).getState());
		if ("0".equals(upList.get(position).getState())) {
			holder.tv_screenState.setText(context.getResources().getString(R.string.failure));
			holder.tv_screenState.setTextColor(context.getResources().getColor(R.color.red));
			holder.tv_again.setVisibility(View.VISIBLE);
			holder.tv_again.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sends message code 2 with the row's IP as its object to the owner's Handler.
					// position is final so the listener keeps the row it was bound for.
					handler.obtainMessage(2,upList.get(position).getIp()).sendToTarget();
				}
			});
		}else if ("1".equals(upList.get(position).getState())) {
			holder.tv_screenState.setText(context.getResources().getString(R.string.state_loading));
			holder.tv_screenState.setTextColor(context.getResources().getColor(R.color.title_color));
			holder.tv_again.setVisibility(View.GONE);
		}else if ("2".equals(upList.get(position).getState())) {
			holder.tv_screenState.setText(context.getResources().getString(R.string.success));
			holder.tv_screenState.setTextColor(context.getResources().getColor(R.color.lightgreen));
			holder.tv_again.setVisibility(View.GONE);
		}else{
			// Unknown state codes keep the raw text and hide the retry control, as the loading and
			// success states do.
			holder.tv_again.setVisibility(View.GONE);
		}

		return convertView;
	}
	private class ViewHolder{
		private TextView tv_screenName,tv_screenIp,tv_screenState,tv_again;

		public ViewHolder(View view) {
			tv_screenName=(TextView) view.findViewById(R.id.tv_screenName);
			tv_screenIp=(TextView) view.findViewById(R.id.tv_screenIp);
			tv_screenState=(TextView) view.findViewById(R.id.tv_screenState);
			tv_again=(TextView) view.findViewById(R.id.tv_again);
		}
	}

}
