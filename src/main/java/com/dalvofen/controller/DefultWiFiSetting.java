/*
 * Lets the user pick one of two preset WiFi name formats and asks the screen at the given IP to
 * apply it, then to restart. Tapping a row marks only that row as chosen and records its name.
 * Submit maps names containing "Cloud_Sign_" to Type 1 and any other name to Type 2. The handler
 * passes the reply to parseJson, which on a usable name shows it and sends the restart request;
 * issubmit blocks repeated submits until a reply or a network failure arrives.
 */
package com.dalvofen.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.DefalutWiFiAdapter;
import com.dalvofen.controller.bean.DefalutWiFiBean;
import com.dalvofen.controller.bean.GetWiFiName;
import com.dalvofen.controller.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefultWiFiSetting extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lv_defalutwifi;
	/**
	 * The order of these names fixes the row positions that onItemClick handles, 0 and 1.
	 */
	private static final String[] datas = { "Cloud_Sign_", "ADxSCAPE" };
	private List<DefalutWiFiBean> list;
	private DefalutWiFiAdapter adapter;
	private ImageView iv_back_fanhui;
	private Button btn_submit;
	// 屏地址
	private String ip;
	private String selectWiFiName = "";
	// 网络返回值
	private Gson gson;
	/**
	 * Set while a submit is in flight; cleared by the handler on a reply or a network error, or
	 * right away when nothing is chosen.
	 */
	private boolean issubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_defalutwifi);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created on resume, which comes before any submit can produce a reply to parse.
		gson = new Gson();
	}

	private void initView() {
		list = new ArrayList<>();
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);

		lv_defalutwifi = (ListView) findViewById(R.id.lv_defalutwifi);

		ip = getIntent().getStringExtra("IP");
		// The list is filled before the adapter is built, so both rows show at once.
		getdata();
		adapter = new DefalutWiFiAdapter(this, list);
		lv_defalutwifi.setAdapter(adapter);

		lv_defalutwifi.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_fanhui:
			finish();
			break;
		case R.id.btn_submit:
			subMit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		switch (position) {
		case 0:
			setIsSelect(position);
			break;

		case 1:
			setIsSelect(position);
			break;
		default:
			break;
		}

	}

	private void getdata() {
		for (int i = 0; i < datas.length; i++) {
			DefalutWiFiBean bean = new DefalutWiFiBean();
			bean.setWifiName(datas[i]);
			bean.setChoose(false);
			list.add(bean);
		}
	}

	private void setIsSelect(int position) {
		// Every row is cleared first, so exactly one row is marked after the tap.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setChoose(false);
		}
		list.get(position).setChoose(true);
		selectWiFiName = list.get(position).getWifiName();
		Logger.d("as", "选中:" + selectWiFiName);
		adapter.notifyDataSetChanged();
	}

	// 提交
	private void subMit() {
		if (!issubmit) {
			issubmit = true;
			String url = "http://" + ip + "/dalvofen5.2/DefWifiName/SetDefWifiName.php";
			Map<String, String> map = new HashMap<>();
			// An empty name means no row has been tapped yet; the flag is reset so the user can
			// pick a row and submit again.
			if ("".equals(selectWiFiName) || selectWiFiName == null) {
				Toast.makeText(this, getResources().getString(R.string.choosewifi_style), Toast.LENGTH_SHORT).show();
				issubmit = false;
			} else {
				// Worked example: "Cloud_Sign_" gives Type 1, "ADxSCAPE" gives Type 2.
				if (selectWiFiName.contains("Cloud_Sign_")) {
					map.put("Type", "1");
					Logger.d("as", "wifi格式Cloud_Sign_");
				} else {
					map.put("Type", "2");
					Logger.d("as", "wifi格式ADxSCAPE");
				}
				setRequest(url, handler, map, 0, 0);
			}

		}
	}

	private void parseJson(String response) {
		if (!"".equals(response)) {
			GetWiFiName wiFiName;
			try {
				wiFiName = gson.fromJson(response, GetWiFiName.class);
			} catch (JsonParseException e) {
				wiFiName = null;
			}
			String name = wiFiName == null ? null : wiFiName.getWifiName();
			// A missing name or the literal "fail" counts as a rejected change.
			if (name == null || "fail".equals(name)) {
				Toast.makeText(this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "WiFi:" + selectWiFiName + name, Toast.LENGTH_SHORT).show();
				String url = "http://" + ip + "/dalvofen5.2/ReStart/restart.php";
				Map<String, String> map = new HashMap<>();
				// After the name is accepted, the screen is asked to restart with type 0.
				map.put("type", "0");
				setRequest(url, handler, map, 1, 1);
			}
		}
	}

	// 网络回调
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only arg1 0, the name-change request, is parsed; other tags fall through to default.
			case 31:// 有返回值
				switch (msg.arg1) {
				case 0:
					// Cleared before parsing, so a failed or rejected change can be submitted
					// again.
					issubmit = false;
					Logger.d("as", "修改wifi名称:" + msg.obj);
					String response = String.valueOf(msg.obj);
					// JSON解析
					parseJson(response);
					break;

				default:
					break;
				}
				break;
			case 32:// 网络错误
				// A network failure also frees the submit button.
				issubmit = false;
				Logger.d("as", "修改wifi名称:失败");
				Toast.makeText(DefultWiFiSetting.this, getResources().getString(R.string.low_editor), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};

}
