/*
 * Full-screen guide screen whose confirm button sets two first-run flags in the "ledmidea"
 * preferences, closes the main screen's drawer and returns result code 718 to its caller. The back
 * image just finishes with no result. onCreate creates the preferences editor before initView,
 * because the button handler writes through it.
 */
package com.dalvofen.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dalvofen.controller.activity.manager.BaseActivity;

public class GuideActivity extends BaseActivity {
	ImageView iv_back_fanhui;
	Button btn_is_guide;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private static final String DATABASE_NAME = "ledmidea";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags and the no-title request come before setContentView, because
		// requestWindowFeature must precede setting content.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		sp = getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
		initView();
	}

	private void initView() {
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_is_guide = (Button) findViewById(R.id.btn_is_guide);
		btn_is_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This reads a static field of the main activity, so that activity must already
				// have stored its drawer layout; otherwise this line throws NullPointerException.
				DalvofenMainActivity.drawerLayout.closeDrawer(Gravity.LEFT);
				// Each flag is committed separately and synchronously before the result is set, so
				// both are stored when the caller handles code 718.
				editor.putBoolean("isScreenOpFirst", true).commit();
				editor.putBoolean("isFileMasterFirst", true).commit();
				Intent it = new Intent();
				setResult(718, it);
				finish();
			}
		});
	}
}
