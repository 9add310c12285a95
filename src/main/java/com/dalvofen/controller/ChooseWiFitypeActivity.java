/*
 * Lists ways to change the screen's WiFi name, read from a string-array resource, and opens the
 * matching screen for the tapped row, passing on the screen IP it received. Row 0 opens the
 * preset-name screen and row 1 the manual-entry screen; other rows do nothing.
 */
package com.dalvofen.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.SimpleUpdateAdapter;

/**
 * 选择修改WiFi名称的方式
 */
public class ChooseWiFitypeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView iv_back_fanhui;
	private ListView lv_updatewifi;
	private SimpleUpdateAdapter adapter;
	private String[] datas;
	// 屏地址
	private String ip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatewifiname);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, which comes before any row can be tapped, so the IP passed on
		// matches the current intent.
		ip = getIntent().getStringExtra("IP");
	}

	private void initView() {
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
		lv_updatewifi = (ListView) findViewById(R.id.lv_updatewifi);
		datas = getResources().getStringArray(R.array.update_wifi);
		adapter = new SimpleUpdateAdapter(this, datas);
		lv_updatewifi.setAdapter(adapter);

		lv_updatewifi.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_fanhui:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Positions follow the order of the update_wifi array shown in the list.
		switch (position) {
		case 0:
			// 默认WiFi名称设置
			Intent defalutWifiSetting = new Intent(this, DefultWiFiSetting.class);
			defalutWifiSetting.putExtra("IP", ip);
			startActivity(defalutWifiSetting);
			break;
		case 1:
			// 手动输入WiFi,需要IP
			Intent itUpdateWifi = new Intent(this, UpdateWifiNameActivity.class);
			itUpdateWifi.putExtra("IP", ip);
			startActivity(itUpdateWifi);
			break;

		default:
			break;
		}
	}

}
