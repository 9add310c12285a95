/*
 * Hosts one of two fragments in lin_frag_use_teacher, chosen by whether the intent carries a
 * "Bundle" extra. With the extra, FragmentUserTeacher is added with that bundle as its arguments;
 * without it, UpgradeScreenFragment is shown and the title is set to the upgrade text. Leaving by
 * the back icon or the back key sets FragmentNearSetting.ipnumber to 1 and then finishes the
 * activity.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvofen.controller.fragment.FragmentNearSetting;
import com.dalvofen.controller.fragment.FragmentUserTeacher;
import com.dalvofen.controller.fragment.UpgradeScreenFragment;

public class UserTeacerActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back_fanhui;
	private LinearLayout lin_frag_use_teacher;
	private TextView tv_training_title;
	private Intent it;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags and requestWindowFeature come before setContentView, because a feature
		// requested after content is set causes an exception.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_teacher_activity);

		initView();
	}

	private void initView() {
		it=getIntent();
		tv_training_title = (TextView) findViewById(R.id.tv_training_title);
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
		lin_frag_use_teacher = (LinearLayout) findViewById(R.id.lin_frag_use_teacher);
		Fragment fragment;
		// The "Bundle" extra decides the fragment; the same extra is then handed to
		// FragmentUserTeacher as its arguments.
		if (it.getBundleExtra("Bundle")!=null) {
			fragment=new FragmentUserTeacher();
			fragment.setArguments(it.getBundleExtra("Bundle"));

			getFragmentManager().beginTransaction()
					.add(R.id.lin_frag_use_teacher, fragment)
					.commit();
		} else {
			fragment = new UpgradeScreenFragment();
			// The upgrade fragment replaces the container content, is added to the back stack, and
			// is committed even if the state has already been saved.
			getFragmentManager().beginTransaction()
					.replace(R.id.lin_frag_use_teacher, fragment)
					.addToBackStack(null).commitAllowingStateLoss();
			tv_training_title.setText(getResources().getString(
					R.string.Application_upgrade));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_fanhui:
				FragmentNearSetting.ipnumber=1;
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes, so a held key does not repeat it; returning true
		// consumes the key instead of passing it on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			FragmentNearSetting.ipnumber=1;
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
