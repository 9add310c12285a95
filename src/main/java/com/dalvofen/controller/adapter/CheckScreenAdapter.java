/*
 * A RecyclerView adapter that holds no data, only a count fixed at construction; each cell shows
 * its 1-based number.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvofen.controller.R;

/**
 * A row of numbered cells, one per receiving unit already reached (1 .. count).
 */
public class CheckScreenAdapter extends RecyclerView.Adapter<CheckScreenAdapter.ViewHolder> {
	private Context context;
	private int count;

	public CheckScreenAdapter(Context context, int count) {
		this.context = context;
		this.count = count;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tv_screeno;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_screeno = (TextView) itemView.findViewById(R.id.tv_screeno);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Positions are zero-based, so position 0 shows "1" and the last cell shows count; for
		// example, count 3 gives 1, 2, 3.
		holder.tv_screeno.setText(String.valueOf(position + 1));
	}

	@Override
	public int getItemCount() {
		// count is only set in the constructor, so a different count needs a new adapter.
		return count;
	}
}
