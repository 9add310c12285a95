/*
 * Lists send-card settings for one device, built from two string arrays and fixed defaults, and
 * lets the user change some of them with a wheel picker. Tapping row 2, 3 or 4 clears rootview,
 * shows the chooser panel and adds a LoopView whose listener writes the chosen index into that
 * row's bean in senCardList, the same list the adapter displays. The confirm button only hides the
 * panel, because each value is already stored while the wheel turns. On every resume a background
 * thread finds the socket registered for the "Ip" extra, sends one request through
 * PlayOptionsService and logs the reply bytes.
 */
package com.dalvofen.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.SendCardAdapter;
import com.dalvofen.controller.bean.SendCardBean;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.wheelView.LoopView;
import com.dalvofen.controller.weight.wheelView.OnItemSelectedListener;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SendCardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{//发送卡信息

	private ListView lv_sendcardinfo;
	/**
	 * Shared by the adapter and every wheel listener; listeners change bean fields in place and do
	 * not add or remove rows.
	 */
	private List<SendCardBean> senCardList;//数据列表
	private SendCardAdapter adapter;//列表适配器
	private LinearLayout linear_chooseitem;//按钮与列表
	/**
	 * Wrap width, full height, centred; the same params object is reused for each wheel added to
	 * rootview.
	 */
	private RelativeLayout.LayoutParams layoutParams;//子控件布局参数
	private RelativeLayout rootview;//父控件
	private TextView tv_confire;//确定按钮
	private ImageView iv_back_fanhui;//返回按钮
	private String ip;//ip地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcard);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Socket I/O must stay off the main thread; a new thread is started on every resume, so
		// returning to the screen sends the request again.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				featchdateBySocket();
			}
		});
		thread.start();
	}
	/**初始化控件*/
	private void initView(){
		// The launching intent must carry extras, since getExtras() returns null when it has none.
		ip = getIntent().getExtras().getString("Ip");
		senCardList = new ArrayList<SendCardBean>();
		tv_confire = (TextView) findViewById(R.id.tv_confire);
		tv_confire.setOnClickListener(this);
		lv_sendcardinfo = (ListView) findViewById(R.id.lv_sendcardinfo);//列表
		// The list is filled before the adapter is built, so the adapter has the rows when it is
		// first shown.
		getSendCardText();
		adapter = new SendCardAdapter(this, senCardList);
		lv_sendcardinfo.setAdapter(adapter);
		lv_sendcardinfo.setOnItemClickListener(this);

		linear_chooseitem = (LinearLayout) findViewById(R.id.linear_chooseitem);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootview = (RelativeLayout) findViewById(R.id.rootview);
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
	}

	private void getSendCardText() {//特殊处理String[]
		String[] sendCardList = getResources().getStringArray(R.array.sendcar_info);
		String[] sendCarHint = getResources().getStringArray(R.array.sendcar_hint);
		// Rows are paired with hints by index, so sendcar_hint needs at least as many entries as
		// sendcar_info or the loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < sendCardList.length; i++) {
			SendCardBean bean = new SendCardBean();
			bean.setTv_show(sendCardList[i]);
			bean.setHint(sendCarHint[i]);
			// Every row gets the same defaults; for example showmode "3" makes the resolution
			// wheel open on its fourth entry.
			bean.setSerialNumber("1001");
			bean.setByDeviceNum("100");
			bean.setShowmode("3");
			bean.setSegment("0");
			bean.setRotateIndex("0");
			bean.setJxStr("1");
			bean.setRedundancy("0");
			bean.setHardwardPort("1");
			bean.setByDevice("0");
			bean.setOutW("100");
			bean.setOutH("100");
			bean.setStartX("10");
			bean.setStartY("10");
			senCardList.add(bean);
		}
	}

	private void showMode(final int position) {//显示分辨率类型
		
		// Clearing rootview first keeps only one wheel on screen when the user taps different
		// rows.
		rootview.removeAllViews();
		linear_chooseitem.setVisibility(View.VISIBLE);
		String[] resolution = getResources().getStringArray(R.array.resolution);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < resolution.length; i++) {
			list.add(resolution[i]);
		}
		final LoopView loopView = new LoopView(this);
		loopView.setListener(new OnItemSelectedListener() {
			public void onItemSelected(int index) {
				Log.d("debug", "Item " + index);
				// The index is stored as a decimal string, e.g. 2 becomes "2", and parseInt reads
				// it back the next time the wheel opens.
				String selete = String.valueOf(index);
				senCardList.get(position).setShowmode(selete);
			}
		});
		loopView.setItems(list);
		String getResolution = senCardList.get(position).getShowmode();
		// Needs a numeric string; the default "3" opens the wheel at position 3.
		int item = Integer.parseInt(getResolution);
		loopView.setInitPosition(item);
		loopView.setTextSize(20);
		rootview.addView(loopView, layoutParams);
	}

	private void showSegement(final int position) {

		rootview.removeAllViews();
		linear_chooseitem.setVisibility(View.VISIBLE);
		String[] segement = getResources().getStringArray(R.array.segement);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < segement.length; i++) {
			list.add(segement[i]);
		}
		final LoopView loopView = new LoopView(this);
		loopView.setListener(new OnItemSelectedListener() {
			public void onItemSelected(int index) {
				Log.d("debug", "Item " + index);
				String selete = String.valueOf(index);
				senCardList.get(position).setSegment(selete);
			}
		});
		loopView.setItems(list);
		String itemChoose = senCardList.get(position).getSegment();
		// Only "0" selects the first entry; any other stored value, e.g. "2", opens the wheel on
		// the second entry.
		if ("0".equals(itemChoose)) {
			loopView.setInitPosition(0);
		} else {
			loopView.setInitPosition(1);
		}
		loopView.setTextSize(20);
		rootview.addView(loopView, layoutParams);
	}

	/**
	 * The choices come from R.array.reduncy, but both the starting position and the selection use
	 * the row's rotate index field.
	 */
	private void showReduncy(final int position) {

		rootview.removeAllViews();
		String[] reduncy = getResources().getStringArray(R.array.reduncy);
		linear_chooseitem.setVisibility(View.VISIBLE);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < reduncy.length; i++) {
			list.add(reduncy[i]);
		}

		final LoopView loopView = new LoopView(this);
		loopView.setListener(new OnItemSelectedListener() {
			public void onItemSelected(int index) {
				Log.d("debug", "Item " + index);
				String selete = String.valueOf(index);
				Logger.d("as", "数据旋转选择了:"+selete);
				senCardList.get(position).setRotateIndex(selete);
			}
		});
		loopView.setItems(list);
		String itemChoose = senCardList.get(position).getRotateIndex();
		Logger.d("as", "数据旋转:"+itemChoose);
		loopView.setInitPosition(Integer.parseInt(itemChoose));
		loopView.setTextSize(20);
		rootview.addView(loopView, layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back_fanhui:
			finish();
			break;
		case R.id.tv_confire:
			// Hides the panel only; the selection was already saved by the wheel listener.
			linear_chooseitem.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only positions 2, 3 and 4 open a wheel; taps on other rows do nothing.
		switch (position) {
		case 2:// 显示分辩率
			showMode(position);
			break;
		case 3:// 显示切割方式
			showSegement(position);
			break;
		case 4:// 显示冗余
			showReduncy(position);
			break;
		}
	}
	/**通过socket获取指令*/
	private void featchdateBySocket() {
		try {
			// A null result means no socket is registered for this ip, and then nothing is sent.
			Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
			if(socket!=null && socket.isConnected()){
				PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);
				Logger.d("as", "开始发送命令");
				// If the reply is null, nothing is logged.
				byte[] result = PlayOptionsService.publishSendCard(playIOThread, (byte) 0x36);
				if(result!=null){
					// Reads indexes 2 to 10, so a reply shorter than 11 bytes throws, and the
					// catch below logs it; Java bytes are signed, so values above 127 are logged
					// as negative numbers.
					byte usbPort = result[2];
					byte hardwareVersion = result[3];
					byte resolution = result[4];
					byte cutDirction = result[5];
					byte datarotate = result[6];
					byte imageing = result[7];
					byte rundundantDevice = result[8];
					byte shieldingDevice = result[9];
					byte autoOutputSize = result[10];
					Logger.d("as", "USB端口号:"+usbPort);
					Logger.d("as", "硬件版本号:"+hardwareVersion);
					Logger.d("as", "分辨率:"+resolution);
					Logger.d("as", "切割方向:"+cutDirction);
					Logger.d("as", "数据旋转:"+datarotate);
					Logger.d("as", "镜像:"+imageing);
					Logger.d("as", "冗余设备:"+rundundantDevice);
					Logger.d("as", "软件未运行时屏蔽端口输出:"+shieldingDevice);
					Logger.d("as", "自动设置输出口大小:"+autoOutputSize);
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, and the thread ends without changing the list.
			Logger.d("as", "发送socket错误"+e.toString());
		}

	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int postion = (Integer) msg.obj;
			switch(msg.what){
			
			}
		};
	};
}
