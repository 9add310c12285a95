/*
 * Full-screen, title-less screen that inflates lian_screen_set_activity and closes itself when its
 * back image is tapped.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;

public class LianScreenSetActivity extends Activity {
	private Spinner spinner_count;
	private ImageView iv_back_fanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title request comes before setContentView, which it must precede.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lian_screen_set_activity);
		initView();
	}

	
	/**
	 * Must run after setContentView, since findViewById searches the inflated layout.
	 */
	private void initView() {
		iv_back_fanhui = (ImageView)findViewById(R.id.iv_back_fanhui);
		spinner_count = (Spinner)findViewById(R.id.spinner_count);
		iv_back_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
