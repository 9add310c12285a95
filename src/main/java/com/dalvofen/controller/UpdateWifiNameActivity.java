package com.dalvofen.controller;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UpdateWifiNameActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView iv_back_fanhui;
	private EditText edittxt_wifi_name;
	private Button btn_ok;
	
	private Intent it;
	private String ip;
	private TextView txt_ip;
	private TextView txt_wifi_name;
	/**
	 * Created in initView and passed to setRequest, so the rename reply is delivered here.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_wifi_name_activity);
		initView();
	}

	private void initView()
	{
		handler = new MyHandler();
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
		it = getIntent();
		ip = it.getStringExtra("IP");
		txt_ip = (TextView)findViewById(R.id.txt_ip);
		txt_ip.setText(ip);
		// WifiInfo.getSSID returns the name in double quotes, so the first and last characters are
		// cut off before showing it: "\"Office\"" is shown as Office.
		txt_wifi_name = (TextView)findViewById(R.id.txt_wifi_name);

		//获取当前连接的wifi的ssid
		txt_wifi_name.setText(getConnectWifiSsid().subSequence(1, getConnectWifiSsid().length() - 1));
		edittxt_wifi_name = (EditText)findViewById(R.id.edittxt_wifi_name);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back_fanhui:
				finish();
				break;
			case R.id.btn_ok:
				// the length check applies to the URL-encoded name
				String name = edittxt_wifi_name.getText().toString().trim();
				try{
					name = URLEncoder.encode(name,"utf-8");
				}catch (UnsupportedEncodingException e){
					e.printStackTrace();
				}
				// Plain ASCII letters count one each, so "abc" passes; one CJK character encodes
				// to nine characters such as "%E4%BD%A0" and is rejected.
				if (name.length() > 6 || name.length() == 0)
				{
					Toast.makeText(UpdateWifiNameActivity.this, getResources().getString(R.string.Input_format_is_not_correct),
								   Toast.LENGTH_SHORT).show();
				}
				else
				{
					Logger.d("as",ip+ Global.UPDATE_WIFINAME);
					Logger.d("as",name);
					Map<String, String> map = new HashMap<String, String>();
					map.put("example", name);
					String url = "http://" + ip + Global.UPDATE_WIFINAME;
					setRequest(url, handler, map, 1, 1);
				}
				break;
		}
	}

	/**
	 * 获取手机当前连接的wifi的SSID
	 * @return ssid
	 */
	private String getConnectWifiSsid(){
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		Log.d("SSID", wifiInfo.getSSID());
		return wifiInfo.getSSID();
	}

	/**
	 * Built with the no-argument Handler constructor while onCreate runs, so it handles its
	 * messages on the main thread and can show toasts directly.
	 */
	public class MyHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			Log.e("KJ",String.valueOf(msg.obj));
			// A failed request (what 32) shows the failure toast, any other message the success
			// toast; its content is only logged.
			Toast.makeText(UpdateWifiNameActivity.this,
						   getResources().getString(msg.what == 32 ? R.string.failure : R.string.Successful_operation), Toast.LENGTH_SHORT)
				 .show();
		}
		
	}
}
