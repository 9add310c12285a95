/*
 * Each RecyclerView item is a page holding a ListView of projects, and recyclerViewList holds one
 * List<Project> per page. onCreateViewHolder inflates the page and finds its ListView.
 * onBindViewHolder then gives that ListView a RecyclerViewListAdapter over the page's projects.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Project;

import java.util.List;

public class RecyclerViewProjectAdapter extends RecyclerView.Adapter<RecyclerViewProjectAdapter.ViewHolder> {

	private final String TAG = "RecyclerViewProjectAdapter";
	
	private Context context;
	private List<List<Project>> recyclerViewList;
	private LayoutInflater layoutInflater;
	
	public RecyclerViewProjectAdapter(Context context, List<List<Project>> recyclerViewList) {
		this.context = context;
		this.recyclerViewList = recyclerViewList;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		/**
		 * Set in onCreateViewHolder right after construction, before any bind uses it.
		 */
		ListView lv_proList;

		public ViewHolder(View itemView) {
			super(itemView);
		}	
	}

	@Override
	public int getItemCount() {
		return recyclerViewList.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		List<Project> projectList = recyclerViewList.get(position);
		// A new inner adapter is built on every bind, so a recycled page shows the list for its
		// new position rather than the old one.
		RecyclerViewListAdapter recyclerViewListAdapter = new RecyclerViewListAdapter(context, projectList);
		holder.lv_proList.setAdapter(recyclerViewListAdapter);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent with attachToRoot false lets the page take its layout params from the
		// RecyclerView without being added to it here.
		View view = layoutInflater.inflate(R.layout.recyclerview_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.lv_proList = (ListView) view.findViewById(R.id.lv_prolist);
		return viewHolder;
	}

}
