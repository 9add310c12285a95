/*
 * Full-screen page that shows the text passed in the "DATA" intent extra and closes when the back
 * image is tapped.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowTextActivity extends Activity {

	/** 显示文字 */
	private TextView tv_show;
	/** 跳转过来的传参 */
	private Intent it;
	private ImageView iv_back_fanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window flags and the no-title feature are set before setContentView, because a window
		// feature cannot be requested after content exists.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏顶部最上面一行信号栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_textshow);
		initView();
	}

	private void initView() {

		it = this.getIntent();
		tv_show = (TextView) findViewById(R.id.tv_show);
		// If the extra is absent, getStringExtra returns null and the TextView shows empty text.
		tv_show.setText(it.getStringExtra("DATA"));

		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

}
