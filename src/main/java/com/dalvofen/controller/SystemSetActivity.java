package com.dalvofen.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dalvofen.controller.fragment.UpgradeScreenFragment;

public class SystemSetActivity extends Activity {

	private LinearLayout lin_sys_set;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_set_activity);
		initView();
	}

	private void initView() {

		lin_sys_set = (LinearLayout) findViewById(R.id.lin_sys_set);
		Fragment fragment = new UpgradeScreenFragment();
		// The fragment is not added to the back stack, so a back press leaves the screen.
		// commitAllowingStateLoss does not throw once state is saved.
		getFragmentManager().beginTransaction().replace(R.id.lin_sys_set, fragment)
		.commitAllowingStateLoss();
	}

	
}
