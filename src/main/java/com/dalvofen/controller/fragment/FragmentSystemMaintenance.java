/*
 * Shows a system-maintenance screen holding a list view, and its onClick maps the back button to
 * the screen-upgrade fragment.
 */
package com.dalvofen.controller.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvofen.controller.R;

public class FragmentSystemMaintenance extends Fragment implements View.OnClickListener{
	private ListView lv_sysMain;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_systemsaintenance, null);
		initView(view);
		return view;
	}
	private void initView(View view) {
		// The list is only looked up; nothing fills it here.
		lv_sysMain=(ListView)view.findViewById(R.id.lv_sysmain);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Replaced without adding to the back stack, so this transaction cannot be popped.
		case R.id.bt_back:
			Fragment fragment=new UpgradeScreenFragment();
			getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).commit();
			break;
		}
	}
	
	
}
