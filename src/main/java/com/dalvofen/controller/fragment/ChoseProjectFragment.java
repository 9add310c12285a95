/*
 * A Fragment that lets the user pick local projects for one controller, whose ConnectionInfo is
 * passed in through the constructor. onCreateView inflates the layout and binds its widgets. It
 * fills the list from LocalProjectFragment.projectList, a static list shared with that class, and
 * shows the controller's name. Tapping a group row expands or collapses its children in place in
 * the shared list. The confirm button stores the chosen projects on the ConnectionInfo, and both
 * buttons return to a new FragmentUploadProject in the activity's upload container.
 */
package com.dalvofen.controller.fragment;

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
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.Project;

import java.util.ArrayList;
import java.util.List;

public class ChoseProjectFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{

	private TextView tv_title;
	private TextView tv_screen;
	private Button bt_back;
	private Button bt_yes;
	private ListView lv_projecjList;
	private ChoseProjectAdapter choseProjectAdapter;
	
	private ConnectionInfo conifo;
	
	/**
	 * conifo must not be null, because onCreateView reads the controller name from it.
	 */
	public ChoseProjectFragment(ConnectionInfo conifo){
		this.conifo=conifo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choseproject, null);
		
		// Widgets are looked up on the inflated view, so binding has to follow the inflate.
		initView(view);

		tv_title.setText(R.string.choseproject);
		tv_screen.setText(conifo.getControllerName());
		
		return view;
	}
    
	// 找到控件
	private void initView(View view) {
		tv_title=(TextView) view.findViewById(R.id.title);
		tv_screen=(TextView) view.findViewById(R.id.tv_screen);
		bt_back=(Button) view.findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		bt_yes=(Button) view.findViewById(R.id.bt_yes);
	    bt_yes.setVisibility(View.VISIBLE);
		bt_yes.setOnClickListener(this);
		lv_projecjList=(ListView) view.findViewById(R.id.lv_projectlist);
		
		FragmentNearSetting.number=1;

		// Reloads the shared static list through the host activity. The adapter wraps that same
		// list object, so expand and collapse changes made below show up in it.
		LocalProjectFragment.loadProjectList(getActivity());
		choseProjectAdapter=new ChoseProjectAdapter(getActivity(),LocalProjectFragment.projectList);
		lv_projecjList.setAdapter(choseProjectAdapter);
		lv_projecjList.setOnItemClickListener(this);

	}
	
	

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		// position indexes the flattened list, in which an open group is followed directly by its
		// children.
		Project pro = LocalProjectFragment.projectList.get(position);
        if(pro.isGroup()){
        	if (pro.getOpen() == 0) {
    			pro.setOpen(1);
    			// Example: opening a group at position 0 with two children inserts them at
    			// positions 1 and 2.
    			LocalProjectFragment.projectList.addAll(position + 1, pro.getDatas());
    		} else {
    			pro.setOpen(0);//0 代表隐藏  1 代表扩展
    			// removeAll drops every element equal to any child of this group, not only those
    			// right after it.
    			LocalProjectFragment.projectList.removeAll(pro.getDatas());
    		}
    		// The list is shared with the local project screen, so both adapters are refreshed and
    		// that list's height is recalculated (once that screen has been shown).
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
			// Only children of groups are gathered: all of them when the group is checked,
			// otherwise just the checked ones. The contains test stops a child from being added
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
			
			// The connection's projects are overwritten, with an empty list if nothing was chosen.
			conifo.setProjects(projectList);
			
			Fragment fragment= new FragmentUploadProject();
			// The transaction runs on the activity's fragment manager and replaces this fragment's
			// container. commitAllowingStateLoss allows it after state has been saved, at the risk
			// of it being lost on restore.
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).commitAllowingStateLoss();

			break;
		case R.id.bt_back:
			// Back goes to a fresh upload screen without touching the connection's projects.
			Fragment fragment1= new FragmentUploadProject();
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment1).commitAllowingStateLoss();
			break;

		default:
			break;
		}

	}
}
