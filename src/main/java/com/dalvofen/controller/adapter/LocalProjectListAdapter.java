/*
 * Binds each Project in a list to a row that shows its name, a group expand icon or a drag handle,
 * an upload checkbox and a delete icon. getView reads the project's flags (group, open,
 * long-click, click, there, check) to set visibility, icons and background. It also stores the
 * project in the checkbox and delete icon tags, so their click handlers act on that row's project.
 * A checkbox click flips the project's check flag and posts a message to
 * LocalProjectFragment.handler. A delete click opens a confirmation dialog from one shared builder
 * and then starts one of the fragment's deletion threads.
 */
package com.dalvofen.controller.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.fragment.LocalProjectFragment;
import com.dalvofen.controller.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class LocalProjectListAdapter extends ArrayAdapter<Project>{
	/**
	 * Set to the position of the last row bound in getView.
	 */
	private int position;
	private List<Project> projectList;
	private LayoutInflater layoutInflater;
	private final String TAG = "LocalProjectListAdapter";
	/**
	 * Like position, this is reassigned on every getView call, so it tracks the most recently
	 * bound row; listeners take their project from view tags instead.
	 */
	private Project project;
	/**
	 * One builder is shared by all rows; its title is set once here, and each delete click
	 * overwrites the message and both buttons before create(), so listeners from earlier rows do
	 * not carry over.
	 */
	private  AlertDialog.Builder builder ;
	private Context context;
	private class ViewHolder{
		CheckBox checkBox_project_check;
		TextView textView_project_name;
		ImageView image_delete;
		TextView tv_hasupload;
		LinearLayout rl;
		ImageView im_down;
		ImageView im_move;
	}
	public LocalProjectListAdapter(Context context, List<Project> projectList) {
		super(context, 0, projectList);
		this.context= context;
		this.projectList = projectList;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tip);
	}
	public List<Project> getList() {
		return projectList;
	}
	@Override
	public int getCount() {
		return projectList.size();
	}

	@Override
	public Project getItem(int position) {
		return projectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		this.position = position;
		project = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_local_project_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox_project_check = (CheckBox) convertView.findViewById(R.id.checkBox_project_check);
			viewHolder.textView_project_name = (TextView) convertView.findViewById(R.id.textView_pro_name);
			viewHolder.tv_hasupload =  (TextView) convertView.findViewById(R.id.textView_haveupload);
			viewHolder.rl = (LinearLayout) convertView.findViewById(R.id.rl);
			viewHolder.image_delete = (ImageView) convertView.findViewById(R.id.imageView_project_delecte);
			viewHolder.im_down = (ImageView) convertView.findViewById(R.id.iv_down);
			viewHolder.im_move = (ImageView) convertView.findViewById(R.id.drag_list_item_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Clearing the tags first drops the project this recycled view showed before; they are
			// set again just below.
			viewHolder.image_delete.setTag(null);
			viewHolder.checkBox_project_check.setTag(null);
		}
		
		// The tags carry the row's project to the click listeners, which read it from the clicked
		// view rather than from the shared project field.
		viewHolder.image_delete.setTag(project);
		viewHolder.checkBox_project_check.setTag(project);
		try {
			viewHolder.textView_project_name.setText(new String(project.getProname().getBytes(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Groups show the expand icon and hide the drag handle, and plain projects do the
		// opposite; INVISIBLE keeps the hidden icon's space in the layout.
		if(project.isGroup()){
			viewHolder.im_down.setVisibility(View.VISIBLE);
			viewHolder.im_move.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.im_down.setVisibility(View.INVISIBLE);
			viewHolder.im_move.setVisibility(View.VISIBLE);
		}
		// An open value of 0 shows the closed drawable; any other value shows the open one.
		if(project.getOpen() == 0){
			viewHolder.im_down.setBackgroundResource(R.drawable.close);
		}else{
			viewHolder.im_down.setBackgroundResource(R.drawable.open);
		}
		// Long-click mode reveals the delete icon; the background set here is then replaced by the
		// isClick check below, so the final colour follows isClick alone.
		if(project.isLongClick()){
			viewHolder.image_delete.setVisibility(View.VISIBLE);
			viewHolder.rl.setBackgroundColor(Color.parseColor("#d3d3d3"));
		}else{
			viewHolder.rl.setBackgroundColor(Color.WHITE);
			viewHolder.image_delete.setVisibility(View.GONE);
		}
		if(project.isClick()){
			viewHolder.rl.setBackgroundColor(Color.parseColor("#d3d3d3"));
		}else{
			viewHolder.rl.setBackgroundColor(Color.WHITE);
		}
		// Only projects with isThere true show the checkbox and the has-upload label; the others
		// hide the checkbox with GONE and clear the label.
		if(project.isThere()){
				viewHolder.checkBox_project_check.setVisibility(View.VISIBLE);
				viewHolder.tv_hasupload.setText(R.string.has_upload);
		}else{
			viewHolder.checkBox_project_check.setVisibility(View.GONE);
			viewHolder.tv_hasupload.setText("");
		}
		// The selected state, not the checked state, holds the project's check flag; setChecked
		// below mirrors it onto the visible box.
		if( project.isCheck() ){
				viewHolder.checkBox_project_check.setSelected(true);
				}
			else{
				viewHolder.checkBox_project_check.setSelected(false);
			}
		
		viewHolder.checkBox_project_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logger.d("LocalProjectListAdapter", "onClick");
				Project pro = (Project) v.getTag();
				// Toggles from the view's selected state: a selected box becomes unchecked and
				// posts message 14, an unselected one becomes checked and posts message 7, each
				// with the project as payload.
				if(v.isSelected()){
					v.setSelected(false);
					pro.setCheck(false);
					notifyDataSetChanged();
					LocalProjectFragment.handler.obtainMessage(14, pro).sendToTarget();
				}else{
					v.setSelected(true);
					pro.setCheck(true);
					notifyDataSetChanged();
					LocalProjectFragment.handler.obtainMessage(7, pro).sendToTarget();
				}
			}
		});
		
		// Syncs the visible check mark with the selected state set above, so a recycled checkbox
		// shows this project's flag.
		viewHolder.checkBox_project_check.setChecked(viewHolder.checkBox_project_check.isSelected());
		
		viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Project pj = (Project) v.getTag();
				Logger.d("LocalProjectListAdapter", "pj="+pj.getProname()+ "   "+ pj.isGroup() );
					// Group delete asks for confirmation, then takes the group out of the
					// fragment's list and starts the group deletion thread.
					if(pj.isGroup()){
						builder.setMessage(R.string.delete_group);
						
						builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// An open group (open == 1) also has its child entries (getDatas)
								// in the fragment's list, so those are removed, the group is
								// marked closed and the list is saved before the group itself
								// goes.
								if(pj.getOpen()==1){
									LocalProjectFragment.projectList.removeAll(pj.getDatas());
									pj.setOpen(0);
									notifyDataSetChanged();
									LocalProjectFragment.saveProjectList(LocalProjectFragment.projectList);
								}
								LocalProjectFragment.projectList.remove(pj);
								notifyDataSetChanged();
								LocalProjectFragment.DelectGroupProjectThread.getInstance(pj).start();
							}
						});
						
						builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						builder.create().show();
					}else{
						// For a project with isThere true the dialog offers two targets: the
						// positive button starts DelectThread and the negative button starts
						// DelectXcouldThread.
						if(pj.isThere()){
							 builder.setMessage(R.string.delete_which);
							 builder.setPositiveButton(R.string.delete_phone, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										LocalProjectFragment.DelectThread.getInstance(pj).start();
									}
								});
								
								builder.setNegativeButton(R.string.delete_xcould, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										LocalProjectFragment.DelectXcouldThread.getInstance(pj).start();
									}
								});
								
								builder.create().show();
						}else{
							 // Otherwise a plain yes/no confirmation is shown, and only yes starts
							 // DelectThread.
							 builder.setMessage(R.string.delete_tip);
							 builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										LocalProjectFragment.DelectThread.getInstance(pj).start();
									}
								});
								
								builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								
								builder.create().show();
						}
					}
			}
		});
	
		
		return convertView;
	}
	
}
