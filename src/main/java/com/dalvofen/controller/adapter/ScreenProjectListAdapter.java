package com.dalvofen.controller.adapter;

import android.content.Context;

import com.dalvofen.controller.bean.Project;

import java.util.List;

/**
 * Names of the projects held by one screen, for the project-list dialog of UploadProjectAdapter;
 * rows as RecyclerViewListAdapter shows them.
 */
public class ScreenProjectListAdapter extends RecyclerViewListAdapter {

	public ScreenProjectListAdapter(Context context, List<Project> projectList) {
		super(context, projectList);
	}
}
