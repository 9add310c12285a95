/*
 * Shows server functions from the server_more array and, on each resume, requests server details
 * from the "Ip" host. The JSON reply is parsed with Gson into ServerDetail and used to rewrite the
 * first three rows with interval time, storage and memory. Tapping row 0 opens a popup with a
 * digits-only field; calcTime checks each edit and sets isUpload only for values of 3600 seconds
 * or more. Submit then posts the value to the time-config page. The handler closes the loading
 * dialog and routes replies by what (31 success, 32 failure) and by arg1 sort.
 */
package com.dalvofen.controller.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.bean.ServerDetail;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ActivityAdjustServer extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Button bt_back;//返回按钮

	/**
	 * parseSuccRequest compares msg.arg1 with these; requestServerDetail passes 1 to setRequest
	 * and requestTime passes 2.
	 */
	private static final int GET_SERVER_DETAIL = 0x01;//服务器詳情的請求碼
	private static final int GET_SERVER_TIME = 0x02;//服務器時間的請求碼
	private SimpleAdapter simpleAdapter;//适配器
	private List<Map<String, String>> maps;//数据源

	private ListView lv_serverfunction;//列表
	private Gson gson;//gson解析器

	private PopupWindow popupWindow;
	private EditText edt_time;
	private TextView tv_hour, tv_trip;
	private Button btn_submit;
	/**
	 * The interval time from the last detail reply, used as the popup hint; until a reply is
	 * parsed, the hint shows "null" through string concatenation.
	 */
	private String time;
	private String serverIp = "";//服务器ip
	private TextView title;//标题
	/**
	 * Set only by calcTime, so it matches the text as it was after the last edit.
	 */
	private boolean isUpload = false;//是否可以提交
	private LoadingDialog loadingDialog;//进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adjustserver);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gson, the data list and the adapter are rebuilt on every resume, and the detail request
		// is sent again.
		gson = new Gson();
		maps = new ArrayList<Map<String, String>>();
		serverIp = getIntent().getStringExtra("Ip");//获取服务器的Ip
		getdata();
		simpleAdapter = new SimpleAdapter(this, maps, R.layout.item_simpletext, new String[] { "text" }, new int[] { R.id.tv_simpletext });
		lv_serverfunction.setAdapter(simpleAdapter);
		requestServerDetail(serverIp);//請求服務器信息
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

		switch (v.getId()) {
		case R.id.btn_submit://提交服务器的时间
			if (isUpload) {//如果时间大于一个人小时
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// This local variable hides the time field, so the field keeps the server's value.
				String time = edt_time.getText().toString();
				requestTime(time);
			} else {
				tv_trip.setText(getResources().getString(R.string.please_ententtime));
			}

			break;
		case R.id.bt_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {
		case R.id.lv_serverfunction://设置服务器的时间的项目
			switch (position) {
			case 0://时间的点击事件
				if (popupWindow != null) {
					// popupWindow is created during onCreate, so it exists by the time the list
					// can be tapped.
					popupWindow.showAtLocation(lv_serverfunction, Gravity.CENTER, 0, 0);
					edt_time.setHint("" + time);
				}
				break;
			}
			break;
		}
	}

	/** 初始化数据*/
	private void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		lv_serverfunction = (ListView) findViewById(R.id.lv_serverfunction);
		lv_serverfunction.setOnItemClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.server));
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		createTimeDialog();
	}

	/**服务器配置*/
	private void getdata() {
		String[] sts = getResources().getStringArray(R.array.server_more);
		for (int i = 0; i < sts.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", sts[i]);
			maps.add(map);
		}
	}
	
	/**
	 * 根据IP地址请求服务器详细信息
	 */
	private void requestServerDetail(String ip) {
		if(loadingDialog!=null){
			loadingDialog.show();
		}
		// The host is taken from the "Ip" extra without any checking.
		final String url = "http://" + ip + "/dalvofen5.2/ZServerManage/SysInfo/SeeSysInfo.php";
		Logger.d("as", "url:"+url);
		setRequest(url, handler, 1, 1, 1, 1);
	}

	/**
	 * 修改服务器的时间
	 * 
	 * @param time
	 */
	private void requestTime(String time) {
		String url = "http://" + serverIp + "/dalvofen5.2/ZServerManage/modifyConfigFile/modifyTimeFile.php";
		Map<String, String> map = new HashMap<String, String>();
		// The seconds value is sent under the key "Type".
		map.put("Type", time);
		setRequest(url, handler, map, 2, 2);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any reply closes the dialog; the time request never shows it, so the isShowing check
			// keeps that case harmless.
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();//进度对话框隐藏
			}
			String obj = String.valueOf(msg.obj);
			int sort = msg.arg1;
			switch (msg.what) {
			case 31:// 请求成功
				parseSuccRequest(obj, sort);
				break;
			case 32:// 请求失败
				Toast.makeText(ActivityAdjustServer.this, ActivityAdjustServer.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * 成功解析数据
	 * 
	 * @param json
	 * @param sort
	 */
	private void parseSuccRequest(String json, int sort) {
		switch (sort) {
		case GET_SERVER_DETAIL:// 返回服务器详细信息
			parseServerDetail(json);
			break;
		case GET_SERVER_TIME:
			Toast.makeText(ActivityAdjustServer.this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	/**
	 * 解析服务器详细信息
	 * 
	 * @param json
	 */
	private void parseServerDetail(String json) {
		Logger.d("as", "请求服务器硬件信息成功:"+json);
		// An empty body leaves the list unchanged.
		if (null == json || "".equals(json)) {
			return;
		}
		ServerDetail detail;
		try {
			// Malformed JSON raises JsonSyntaxException, a subclass of JsonParseException, so it
			// is caught and the list keeps its old rows.
			detail = gson.fromJson(json, ServerDetail.class);
		} catch (JsonParseException e) {
			Logger.d("as", "服务器详细信息解析失败");
			return;
		}
		if (detail != null) {
			time = detail.getIntervalTime();//时间
			detail.getStat();
			detail.getFree();//剩余内存
			detail.getName();//名称
			detail.getPercent();//详细
			detail.getTotal();//总内存
			detail.getUsed();//已使用内存
			// 解析成功更新界面
			maps.clear();
			String[] functions = getResources().getStringArray(R.array.server_more);
			for (int i = 0; i < functions.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				if (i == 0) {
					// Appends the raw interval value to the label, e.g. label plus "7200".
					map.put("text", functions[0] + detail.getIntervalTime());//更新服务器时间
				} else if (i == 1) {
					map.put("text", functions[1] + detail.getUsed() + "/" + detail.getTotal());//更新服务器存储空间
				} else if (i == 2) {
					// Appends used and total memory, each followed by "MB".
					map.put("text", functions[2] + detail.getUserMem()+"MB"+"/"+detail.getToalMem()+"MB");//更新服务器内存
				}
				maps.add(map);
			}
			simpleAdapter.notifyDataSetChanged();//刷新
			Logger.d("as", "剩余内存:" + detail.getFree());
		}
	}
	
	/** 创建弹出窗口*/
	private void createTimeDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_servertime, null, false);
		tv_hour = (TextView) view.findViewById(R.id.tv_hour);
		tv_trip = (TextView) view.findViewById(R.id.tv_tirp);
		edt_time = (EditText) view.findViewById(R.id.edt_time);
		// Only digits are accepted, although the input type asks for the phone keyboard.
		edt_time.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] digits = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
				return digits;
			}
		});
		edt_time.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				calcTime(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 400 by 260 pixels, and focusable so the EditText can take input.
		popupWindow = new PopupWindow(view, 400, 260, true);
	}

	/** 计算时间*/
	private void calcTime(String time) {
		if (time == null || "".equals(time)) {
			isUpload = false;
			tv_hour.setText("");
			tv_trip.setText(getResources().getString(R.string.please_ententtime));
			return;
		}
		// More than 8 digits is rejected, which keeps parseInt within int range: 99,999,999 is
		// below 2,147,483,647.
		String temp = time.replaceAll(" ", "");// 去除所有的空格
		if (temp.length() > 8) {
			isUpload = false;
			tv_hour.setText("");
			tv_trip.setText("");
			return;
		}
		int t = Integer.parseInt(temp);
		// For example 5400 shows "=1.5(H)" and allows submit, while 3599 shows "=0.99972224(H)"
		// and the too-low message.
		float hour = t / 3600f;
		tv_hour.setText("=" + hour + "(H)");
		if (t < 3600) {
			isUpload = false;
			tv_trip.setText(getResources().getString(R.string.time_toolow));
		} else {
			tv_trip.setText("");
			isUpload = true;
		}

	}
}
