/*
 * Shows each connected controller as a grid cell with a name, a project-list button and two
 * images, and turns taps on them into actions. getView tags all three clickable views with the
 * row's ConnectionInfo and gives them one shared listener, the adapter itself. onClick reads the
 * tag back to learn which controller was tapped and branches on the view id. Two of the taps post
 * a message to the static handler of FragmentUploadProject. The button opens a dialog listing the
 * controller's projects, or shows a short notice when it has none.
 */
package com.dalvofen.controller.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.fragment.FragmentUploadProject;

import java.util.List;

public class UploadProjectAdapter extends BaseAdapter implements View.OnClickListener{
    private List<ConnectionInfo> conList;
    private Context context;
    /**
     * Public and static, so it holds the projects of the last controller whose list button was
     * tapped, shared by all instances and reachable from other classes.
     */
    public static List<Project> proList; 
    public UploadProjectAdapter(Context context, List<ConnectionInfo> conList) {
        this.conList = conList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return conList.size();
    }

    @Override
    public ConnectionInfo getItem(int position) {
        return conList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.gridview_upload, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_screenname = (TextView) convertView.findViewById(R.id.tv_screenname);
            viewHolder.bt_projectList = (Button) convertView.findViewById(R.id.bt_projectList);
            viewHolder.iv_addList = (ImageView) convertView.findViewById(R.id.iv_addprojectlist);
            viewHolder.iv_screenname=(ImageView)convertView.findViewById(R.id.iv_screenname);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ConnectionInfo conif = getItem(position);
        // Tags are rewritten on every bind because recycled views would otherwise still point at
        // the controller of an earlier row.
        viewHolder.iv_addList.setTag(conif);
        viewHolder.iv_screenname.setTag(conif);
        viewHolder.bt_projectList.setTag(conif);
        viewHolder.tv_screenname.setText(conif.getControllerName());

        viewHolder.bt_projectList.setOnClickListener(this);
        viewHolder.iv_addList.setOnClickListener(this);
        viewHolder.iv_screenname.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The three views given this listener in getView carry their row's ConnectionInfo as a
        // tag, so the cast yields the tapped controller.
        ConnectionInfo conif = (ConnectionInfo)view.getTag();
        switch (view.getId()) {
            case R.id.iv_screenname:
                // Tapping the screen image sends message 4 with the controller as obj and then
                // shows a short toast.
                FragmentUploadProject.handler.obtainMessage(4,conif).sendToTarget();
                Toast.makeText(context,"播放列表",Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_addprojectlist:
                // Tapping the add image sends message 1 with the controller as obj.
                FragmentUploadProject.handler.obtainMessage(1,conif).sendToTarget();
                break;
            case R.id.bt_projectList:
                proList = conif.getProjects();
                // A null or empty project list skips the dialog and shows the noprojects toast
                // instead.
                if(proList != null && proList.size()>0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.projectlist);
                    View view1 = LayoutInflater.from(context).inflate(R.layout.screen_project_list, null);
                    ListView list_screen_project = (ListView) view1.findViewById(R.id.screen_project_list);
                    // The dialog's list is driven by ScreenProjectListAdapter over the same list
                    // stored in proList.
                    ScreenProjectListAdapter screenProjectListAdapter = new ScreenProjectListAdapter(context,proList);
                    list_screen_project.setAdapter(screenProjectListAdapter);
                    builder.setView(view1);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }else {
                    Toast.makeText(context, R.string.noprojects, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public class ViewHolder {
        TextView tv_screenname ;
        ImageView iv_addList;
        Button bt_projectList;
        ImageView iv_screenname;
    }

}
