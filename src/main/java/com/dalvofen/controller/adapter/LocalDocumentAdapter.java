/*
 * Shows a list of Project entries as rows of the adapter_files layout, each displaying only the
 * project name. Rows are recycled through a ViewHold kept in the view's tag. getItem, getCount and
 * getList all read the list passed to the constructor, which is also handed to ArrayAdapter.
 */
package com.dalvofen.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Project;

import java.util.List;

public class LocalDocumentAdapter extends ArrayAdapter<Project>{
	private Context context;
	private List<Project> projectList;
	private Project project;
	private LayoutInflater layoutInflater;
	private boolean ISLONGCLICK = false;
	private Project item;
	private int position;
	public LocalDocumentAdapter(Context context, List<Project> projectList) {
		super(context, 0, projectList);
		this.context = context;
		this.projectList = projectList;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	public List<Project> getList() {
		return projectList;
	}

	public int getCount() {
		return projectList.size();
	}

	public Project getItem(int position) {
		return projectList.get(position);
	}

	/**
	 * Ids are positions, so they change when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The last bound position and item are kept in fields, and each getView call overwrites
		// them.
		this.position = position;
		item = getItem(position);
		 ViewHold viewHold;  
	        if (convertView == null) {  
	           // 使用View  
	        	convertView = LayoutInflater.from(context).inflate(R.layout.adapter_files, null);  
	            viewHold = new ViewHold();  
	            viewHold.rl_file_document = (RelativeLayout) convertView.findViewById(R.id.rl_file_document);
	            viewHold.files_imageview = (ImageView) convertView.findViewById(R.id.files_imageview);
				viewHold.textview_files = (TextView) convertView.findViewById(R.id.textview_files);
	            
	            convertView.setTag(viewHold);
	        } else {  
	        	viewHold = (ViewHold) convertView.getTag();  
	        }   
			
			// A failing name, a null one for example, is printed instead of crashing the list. The
			// row's text is then cleared.
			try {
				viewHold.textview_files.setText(new String(projectList.get(position).getProname()));
			} catch (Exception e) {
				viewHold.textview_files.setText("");
				e.printStackTrace();
			}
		
		return convertView;
	}
	
	/**
	 * Cached views for one row; of these, getView only writes textview_files.
	 */
	private class ViewHold {
		 RelativeLayout rl_file_document;
		 ImageView files_imageview;
		 TextView textview_files;
	}
}
