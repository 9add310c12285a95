/*
 * Sends one of three fixed six-byte commands to the device whose address arrives in the launching
 * Intent, and reports the result as a toast. Each button handler builds its command array, sets
 * OrderType and starts a new SendOrderThread. That thread looks up the socket for the address
 * through PlaySocketService and sends through PlayOptionsService. It then posts message 1 or 2 to
 * MyHandler, which shows a success or failure toast on the main thread.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;

import java.net.Socket;

/**
 * 
 * desc: 云屏调色
 */
public class CloudColorTiaoShiActivity extends Activity {
	private ImageView iv_back_fanhui;
	private Intent intent;
	private String ip;
	private SendOrderThread sendOrderThread;
	private byte[] sendData;
	/**
	 * Each click handler sets this before starting a thread, so it is non-null whenever MyHandler
	 * reads it to pick the toast prefix.
	 */
	private String OrderType = null;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and requestWindowFeature must come before setContentView; Android
		// rejects requestWindowFeature once content has been added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏顶部状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_color_tiaoshi_activity);
		
		initView();
	}

	private void initView() {
		//从上个页面传过来的IP地址
		intent = getIntent();
		// Read later by SendOrderThread on its background thread to find the socket for this
		// device.
		ip = intent.getStringExtra("IP");
		
		// Created on the UI thread here, so the handler runs on the main looper and worker threads
		// can post toast requests to it.
		handler = new MyHandler();
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * 内部Handler类
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// 1 means the send reported success; 2 means the send failed or no connected socket
			// was found.
			switch (msg.what) {
			case 1:
				ConnectionInfo info3 = (ConnectionInfo) msg.obj;
				if (OrderType.equals("canclcon")) {
					Toast.makeText(
							CloudColorTiaoShiActivity.this,
							getResources().getString(R.string.canclcon)
									+ getResources().getString(R.string.success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							CloudColorTiaoShiActivity.this,
							getResources().getString(R.string.yescon)
									+ getResources().getString(R.string.success),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				ConnectionInfo info2 = (ConnectionInfo) msg.obj;
				if (OrderType.equals("canclcon")) {
					Toast.makeText(
							CloudColorTiaoShiActivity.this,
							getResources().getString(R.string.canclcon)
									+ getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							CloudColorTiaoShiActivity.this,
							getResources().getString(R.string.yescon)
									+ getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * 发送指令线程
	 */
	private class SendOrderThread extends Thread {
		byte[] sendData;

		public SendOrderThread(byte[] sendData) {
			this.sendData = sendData;
		}
		@Override
		public void run() {
			try {
				boolean isConnected = false;
				// The send is attempted only for an existing, connected socket; otherwise
				// isConnected stays false and message 2 is posted.
				Socket socket = PlaySocketService.getSocket(ip);
				if (socket != null && socket.isConnected()) {
					Logger.d("zsq", "socket != null && socket.isConnected()");
					PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);
					isConnected = PlayOptionsService.sendTestRGBOrder(
							playIOThread, sendData);
				}

				// The result goes through the handler because a Toast has to be shown from the UI
				// thread.
				if (isConnected) {
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(2).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Bytes 2 and 4 stay zero from array initialisation, and among the three handlers only byte 1
	 * differs. The new thread keeps its own reference to the array, so a later click that replaces
	 * sendData does not change a send already running.
	 */
	public void set_192_640_Click(View v) {
		sendData = new byte[6];
        sendData[0] = (byte) Integer.parseInt("7D", 16);
        sendData[1] = (byte) Integer.parseInt("A7", 16);
        sendData[3] = (byte) Integer.parseInt("06", 16);
        sendData[5] = (byte) Integer.parseInt("50", 16);
        OrderType = "yescon";
        sendOrderThread = new SendOrderThread(sendData);
        sendOrderThread.start();
	}

	public void set_160_640_Click(View v) {
		sendData = new byte[6];
        sendData[0] = (byte) Integer.parseInt("7D", 16);
        sendData[1] = (byte) Integer.parseInt("A9", 16);
        sendData[3] = (byte) Integer.parseInt("06", 16);
        sendData[5] = (byte) Integer.parseInt("50", 16);
        OrderType = "yescon";
        sendOrderThread = new SendOrderThread(sendData);
        sendOrderThread.start();
	}

	public void set_768_160_Click(View v) {
		sendData = new byte[6];
        sendData[0] = (byte) Integer.parseInt("7D", 16);
        sendData[1] = (byte) Integer.parseInt("A8", 16);
        sendData[3] = (byte) Integer.parseInt("06", 16);
        sendData[5] = (byte) Integer.parseInt("50", 16);
        OrderType = "yescon";
        sendOrderThread = new SendOrderThread(sendData);
        sendOrderThread.start();
	}

	/**
	 * Closes the screen the same way the back image does.
	 */
	public void onCanelClick(View v) {
		this.finish();
	}
}
