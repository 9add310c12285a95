/*
 * An Activity that lists local projects so the user can choose which ones go to one controller.
 * onCreate gets the ConnectionInfo from the constructor or, failing that, by looking up the "ip"
 * intent extra in MyApplication.connectionInfoVector. It then binds the views and shows
 * LocalProjectFragment.projectList, a static list that this screen shares with
 * LocalProjectFragment. Tapping a group row expands or collapses it inside that shared list. The
 * confirm button stores the chosen projects on the ConnectionInfo, and both buttons replace the
 * upload container with a new FragmentUploadProject.
 */
package com.dalvofen.controller.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ChoseProjectAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.service.PlayOptionsService;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件
 */
public class ChoseFileFragment extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private TextView tv_title;
	private TextView tv_screen;
	private Button bt_back;
	private Button bt_yes;
	private ListView lv_projecjList;
	private ChoseProjectAdapter choseProjectAdapter;
	
	private ConnectionInfo conifo;
	
	public ChoseFileFragment(){
		
	}
	public ChoseFileFragment(ConnectionInfo conifo){
		this.conifo=conifo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the no-argument constructor conifo is still null here, so the controller is found
		// by the IP passed in the launching intent.
		if (conifo == null) {
			conifo = PlayOptionsService.queryConnectionInfoByIp(MyApplication.connectionInfoVector, getIntent().getStringExtra("ip"));
		}
		// The layout must be set before initView, because initView calls findViewById on this
		// activity.
		setContentView(R.layout.fragment_choseproject);

		initView();

		tv_title.setText(R.string.choseproject);
		tv_screen.setText(conifo.getControllerName());

	}
    
	/**
	 * initView binds widgets from the activity's content view, not from the view inflated here,
	 * which is returned as inflated.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choseproject, null);
		
		initView();

		tv_title.setText(R.string.choseproject);
		tv_screen.setText(conifo.getControllerName());
		
		return view;
	}
    
	// 找到控件
	private void initView() {
		tv_title=(TextView) findViewById(R.id.title);
		tv_screen=(TextView) findViewById(R.id.tv_screen);
		bt_back=(Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		bt_yes=(Button) findViewById(R.id.bt_yes);
	    bt_yes.setVisibility(View.VISIBLE);
		bt_yes.setOnClickListener(this);
		lv_projecjList=(ListView) findViewById(R.id.lv_projectlist);
		
		// Sets a static field on FragmentNearSetting to 1; what that value means is decided in
		// that class.
		FragmentNearSetting.number=1;

		// Reloads the shared static list. The adapter then wraps that same list object, so inserts
		// and removals made on row taps appear here after notifyDataSetChanged.
		LocalProjectFragment.loadProjectList(this);
		choseProjectAdapter=new ChoseProjectAdapter(this,LocalProjectFragment.projectList);
		lv_projecjList.setAdapter(choseProjectAdapter);
		lv_projecjList.setOnItemClickListener(this);

	}
	
	

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		// position indexes the flattened list, in which an open group's children sit right after
		// it.
		Project pro = LocalProjectFragment.projectList.get(position);
        if(pro.isGroup()){
        	if (pro.getOpen() == 0) {
    			pro.setOpen(1);
    			// Example: a closed group at position 2 with three children puts them at positions
    			// 3, 4 and 5, pushing later rows down by three.
    			LocalProjectFragment.projectList.addAll(position + 1, pro.getDatas());
    		} else {
    			pro.setOpen(0);//0 代表隐藏  1 代表扩展
    			// removeAll drops every element equal to any of this group's children, wherever it
    			// sits in the list.
    			LocalProjectFragment.projectList.removeAll(pro.getDatas());
    		}
    		// Both adapters wrap the same list, so each must be told it changed. The local list's
    		// height is then recomputed from its rows (once that list has been shown).
    		if (LocalProjectFragment.localProjectListAdapter != null) {
    			LocalProjectFragment.localProjectListAdapter.notifyDataSetChanged();
    			LocalProjectFragment.setListViewHeightBasedOnChildren(LocalProjectFragment.listView_local_project);
    		}
    		choseProjectAdapter.notifyDataSetChanged();
        }

	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_yes://上传LED
			// Only children of group rows are collected: all of them when the group is checked,
			// otherwise just the checked ones. The contains test keeps a child from being added
			// twice.
			List<Project> projectList=new ArrayList<>();
			for (Project pro : LocalProjectFragment.projectList) {
				if (pro.isGroup()) {
					if (pro.isCheck()) {
						for (Project proj : pro.getDatas()) {
							if(!projectList.contains(proj)){
								projectList.add(proj);
							}
						}
					}else {
						for (Project proj : pro.getDatas()) {
							if (proj.isCheck()) {
								if(!projectList.contains(proj)){
									projectList.add(proj);
								}
							}
						}
					}
				}
			}
			// The connection's projects are replaced even when nothing is checked, which leaves it
			// with an empty list.
			conifo.setProjects(projectList);
			
			Fragment fragment= new FragmentUploadProject();
			// commitAllowingStateLoss lets the swap go ahead after state has been saved, though
			// the change may then be lost on restore.
			getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).commitAllowingStateLoss();

			break;
		case R.id.bt_back:
			// Back also opens a fresh upload screen, but it leaves the connection's projects as
			// they were.
			Fragment fragment1= new FragmentUploadProject();
			getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment1).commitAllowingStateLoss();
			break;

		default:
			break;
		}

	}
}
