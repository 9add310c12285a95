/*
 * Opens a folder-list screen and, on every resume, requests the folder list for the intent's
 * "parent" id through the base class's setRequest. The reply reaches the handler, which sends
 * message what 31 to the success parser and 32 to the failure parser, each switched on msg.arg1.
 * The back image closes the screen.
 */
package com.dalvofen.controller.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.util.Global;

public class ActiviityCloudDisk extends BaseActivity implements View.OnClickListener {

	private static final int WHAT_GETDATA = 0;
	private ImageView img_add_project;
	private ImageView img_leftMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projects_internet_fragment);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		String parent = getIntent().getStringExtra("parent");
		// Runs on each resume, so coming back to the screen fetches the list again.
		requestData(parent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The add image is also registered here, but its id has no case, so tapping it does
		// nothing.
		switch (v.getId()) {
		case R.id.img_leftMenu:// 返回
			finish();
			break;
		}
	}

	// 初始化控件
	private void initView() {
		img_leftMenu = (ImageView) findViewById(R.id.img_leftMenu);
		img_add_project = (ImageView) findViewById(R.id.img_add_project);
		img_leftMenu.setOnClickListener(this);
		img_add_project.setOnClickListener(this);
	}

	private void initAddDialog() {

	}

	private void requestData(String parent) {
		// The parent id is appended as is; a missing extra becomes the text "null" through string
		// concatenation.
		String url = Global.TEMP_SERVER + "API/Folder_List_API.ashx?ParentId="+parent;
		setRequest(url, handler, 0, 0, 0, 0);
	}

	private void parseSuccessJson(String obj, int sort) {
		switch (sort) {
		case WHAT_GETDATA:

			break;
		}
	}

	private void parseFailJson(String obj, int sort) {
		switch (sort) {

		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// String.valueOf turns a null obj into "null", so the parsers never receive null.
			String obj = String.valueOf(msg.obj);
			int sort = msg.arg1;
			switch (msg.what) {
			case 31:// 请求成功
				parseSuccessJson(obj, sort);
				break;
			case 32:// 请求失败
				parseFailJson(obj, sort);
				break;
			}
		}
	};
}
