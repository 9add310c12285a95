/*
 * Shows a debugging menu for the screen whose IP arrives in the launching intent, and routes each
 * tapped row to an action. Row 0 asks for confirmation, then runs MyAsyncTask, which finds a
 * socket for the IP and sends a restart request through its IO thread. Rows 1–6 open other
 * activities and pass them the IP. Row 7 downloads a network log over FTP on a worker thread, then
 * posts message 719 to MyHandler, which reads the file on the UI thread and either shows it or
 * shows a toast. The back button shares static state with UpgradeScreenFragment.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.adapter.TiaoShiAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.fragment.UpgradeScreenFragment;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TiaoShiActivity extends Activity implements View.OnClickListener {
	private ListView liv_tiaoshi;
	private TiaoShiAdapter adapter;
	private ArrayList<String> list_function;
	private ImageView iv_back_fanhui;
	/**
	 * Holds the launching intent, which is the source of the "IP" extra shown in txt_ip and passed
	 * to every child screen.
	 */
	private Intent it;
	private TextView txt_ip;
	private String ip;
	private MyAsyncTask myAsyncTask;
	/**
	 * One intent for BrightNessActivity is reused by rows 1 and 2, so each click overwrites its
	 * "IP" and "RGB" extras before starting it.
	 */
	private Intent it1;
	private Handler handler;

	/* 登陆FTP服务器的账户名 */
	private final String USERNAME = "ftpuser";
	/* 登陆FTP服务器的密码 */
	private final String PASSWORD = "ftpuser";
	private boolean isHaveNetworkText = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tiao_shi_activity);
		initView();
		initData();
	}

	private void initView() {
		it = getIntent();
		it1 = new Intent(this, BrightNessActivity.class);
		// This is null when the caller passed no "IP" extra, and it is then forwarded as null to
		// every action.
		this.ip = it.getStringExtra("IP");
		handler = new MyHandler();
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
		liv_tiaoshi = (ListView) findViewById(R.id.liv_tiaoshi);
		txt_ip = (TextView) findViewById(R.id.txt_ip);
		txt_ip.setText(it.getStringExtra("IP"));
		list_function = new ArrayList<String>();
		// The adapter is built on list_function itself, so the rows added in initData show only
		// after its notifyDataSetChanged call.
		adapter = new TiaoShiAdapter(this, list_function);
		liv_tiaoshi.setAdapter(adapter);
		liv_tiaoshi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0–7 follow the order of the adds in initData; inserting or reordering
				// a row there shifts every case here.
				switch (position) {
				case 0:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TiaoShiActivity.this);
					builder.setMessage(getResources().getString(
							R.string.isrestart));
					builder.setTitle(getResources().getString(
							R.string.closetitle));
					// The "yes" label sits on the negative button, so the restart runs from the
					// negative callback, not the positive one.
					builder.setNegativeButton(
							getResources().getString(R.string.yes),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									dialog.dismiss();
									// A fresh task is created for each confirmation because an
									// AsyncTask instance may be executed only once.
									myAsyncTask = new MyAsyncTask();
									String strs = "restart";
									myAsyncTask.execute(strs);
								}
							});
					builder.setPositiveButton(
							getResources().getString(R.string.no),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();

					break;
				case 1:
					it1.putExtra("IP", ip);
					// The same BrightNessActivity opens in RGB mode for row 1 and, with false, for
					// the XY-position row 2.
					it1.putExtra("RGB", true);
					// 转到亮度程序界面
					startActivity(it1);
					break;
				case 2:
					it1.putExtra("IP", ip);
					it1.putExtra("RGB", false);
					// 转到亮度程序界面
					startActivity(it1);

					break;
				case 3:
					Intent itSetBg = new Intent(TiaoShiActivity.this,
							SetCloudBGActivity.class);
					itSetBg.putExtra("IP", ip);
				    startActivity(itSetBg);
					break;
				case 4:
					Intent itSetColor = new Intent(TiaoShiActivity.this,
							CloudColorTiaoShiActivity.class);
					itSetColor.putExtra("IP", ip);
					startActivity(itSetColor);
					break;
				case 5:
					Intent itSetBlackScreen = new Intent(TiaoShiActivity.this,
							BookTimeBlackScreenActivity.class);
					itSetBlackScreen.putExtra("IP", ip);
					startActivity(itSetBlackScreen);
					break;
				case 6:
					Intent itUpdateWifi = new Intent(TiaoShiActivity.this,
							UpdateWifiNameActivity.class);
					itUpdateWifi.putExtra("IP", ip);
					startActivity(itUpdateWifi);
					break;
				case 7:
					// 设置网络检测日志
					Toast.makeText(TiaoShiActivity.this,
							TiaoShiActivity.this.getResources().getString(R.string.Please_wait_a_minute)+"", Toast.LENGTH_SHORT)
							.show();
					try {
						// The call only starts a thread and returns at once; the log arrives later
						// through handler message 719, after the wait toast.
						DownNetWorkTxt();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
	}

	private void initData() {
		list_function.add(getResources().getString(R.string.Restart) + "");
		list_function.add(getResources().getString(R.string.RGB_value) + "");
		list_function.add(getResources().getString(R.string.XY_position_adjustment) + "");
		list_function.add(getResources().getString(R.string.Cloud_screen_background)+"");
		list_function.add(getResources().getString(R.string.Color_debugging)+"");
		list_function.add(getResources().getString(R.string.The_timing_of_the_black_screen)+"");
		list_function.add(getResources().getString(R.string.Modify_WiFi_name)+"");
		list_function.add(getResources().getString(R.string.Web_log)+"");
		adapter.notifyDataSetChanged();
	}

	/**
	 * Takes a method name, runs the socket call off the UI thread, and reports success through
	 * onProgressUpdate rather than onPostExecute.
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, Boolean> {
		String methodName;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				methodName = params[0];
				Socket socket = PlaySocketService.getSocket(ip);
				// A missing or unconnected socket gives false and skips publishProgress, so no
				// toast appears.
				if (socket != null && socket.isConnected()) {
					Logger.d("zsq", "socket != null && socket.isConnected()");
					PlayIOThread playIOThread = PlaySocketService
							.getIOThread(socket);
					Logger.d("zsq", "playIOThread");
					if ("restart".equals(methodName)) {
						Logger.d("zsq", "restart");
						result = PlayOptionsService
								.getScreenPublishRestart(playIOThread);
						Logger.d("zsq", "result=" + result);
					}
					// After a connected socket is found, result becomes true whatever
					// getScreenPublishRestart returned, and publishProgress fires the success
					// toast.
					result = true;
					publishProgress();
				} else {
					result = false;
				}
			} catch (Exception e) {
				Logger.d("zsq", e.toString());
				result = false;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			Toast.makeText(TiaoShiActivity.this,
					TiaoShiActivity.this.getResources().getString(R.string.Successful_operation)+"", Toast.LENGTH_SHORT).show()
					;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_fanhui:
			// isShowText and txt_show are static fields of UpgradeScreenFragment; while the text
			// is shown, back hides it instead of closing this screen.
			if (UpgradeScreenFragment.isShowText == false) {
				finish();
			} else {
				UpgradeScreenFragment.txt_show.setVisibility(View.GONE);
				UpgradeScreenFragment.isShowText = false;

			}
			break;
		}
	}
	
	public void DownNetWorkTxt() throws ParserConfigurationException,
	SAXException, IOException {
// FTP runs on its own thread because Android forbids network I/O on the main thread.
new Thread() {
	@Override
	public void run() {
		FTPClient client = new FTPClient();
		try {
			client.connect(ip);
			client.login(USERNAME, PASSWORD);
			client.changeDirectory(File.separator + "config");
			FTPFile[] fs;
			fs = client.list();

			String txt_nameString = "network_error.txt";
			// Scans the listing for an exact name match, downloads the first match into
			// PLAYLIST_PATH, and stops the scan.
			for (int i = 0; i < fs.length; i++) {
				Log.e("ccName", fs[i].getName());
				if (txt_nameString.equals(fs[i].getName())) {
					File downloadxmlFile = new File(
							MyApplication.PLAYLIST_PATH
									+ txt_nameString);
					downloadxmlFile.createNewFile();
					client.download(txt_nameString,
							downloadxmlFile);
					isHaveNetworkText = true;
					break;
				}
			}
			// Posted whether or not the file was found; the handler decides by checking the file.
			// An exception before this line posts nothing, so the user sees only the wait toast.
			handler.obtainMessage(719).sendToTarget();
			
		} catch (Exception e) {
			Log.e("fs.length.err", e.toString());
		} finally {
			try {
				// The finally block runs on both success and error, so the connection is closed
				// either way; disconnect(true) first sends a QUIT command.
				if (client.isConnected()) {
					client.disconnect(true);
				}
			} catch (Exception e) {
				Log.e("fs.length.err", e.toString());
			}
		}
	}
}.start();
}

	/**
	 * Created in initView on the UI thread, so handleMessage runs there and can show toasts and
	 * start activities.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 719:
				try {
					StringBuffer sb = new StringBuffer();
					String line;

					File file = new File(MyApplication.PLAYLIST_PATH
							+ "/network_error.txt");
					if (file.exists()) {
						Log.e("BB", "存在");
						BufferedReader br = new BufferedReader(new FileReader(
								file));
						while ((line = br.readLine()) != null) {
							// readLine strips line endings, so each line gets a "\n" added back.
							sb.append(line + "\n");
						}
						br.close();
						String data = new String(sb);
						Log.e("BB", data);
						// A file that holds only whitespace counts as empty and produces the
						// failure toast instead of the viewer.
						if(data.trim().length() == 0){
							Toast.makeText(TiaoShiActivity.this,
									getResources().getString(R.string.Failure_detection)+"", Toast.LENGTH_LONG)
									.show();
						}else{
							Intent it = new Intent(TiaoShiActivity.this,
									ShowTextActivity.class);
							it.putExtra("DATA", data);
							startActivity(it);
							// The text has already been copied into the intent extra, so the files
							// can be removed before ShowTextActivity reads it.
							clearxml();
						}
						
					} else {
						Toast.makeText(TiaoShiActivity.this,
								getResources().getString(R.string.The_screen_does_not_break_the_network_log)+"", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.w("检测主板温度", e.toString());
				}
				break;
			}
		}
	}
	
	/**
	 * Deletes every entry in PLAYLIST_PATH, not just the log, or creates the directory if it is
	 * missing. File.delete leaves non-empty subdirectories in place.
	 */
	private void clearxml() {
		File clearfile = new File(MyApplication.PLAYLIST_PATH);
		if (clearfile.exists()) {
			String[] clearfiles = clearfile.list();
			File clearf = null;
			for (int i = 0; i < clearfiles.length; i++) {
				clearf = new File(MyApplication.PLAYLIST_PATH + clearfiles[i]);
				clearf.delete();
			}
		} else {
			clearfile.mkdirs();
		}
	}
}
