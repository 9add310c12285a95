/*
 * Checks connected display screens against the newest upgrade package on an update server, and
 * drives downloading and installing that package. onResume asks the server for package details,
 * which are saved as stored params. It then queries each screen's system info one at a time, from
 * the last list index down to 0. After the last reply it gives each screen an update state and
 * shows the list. A single Handler receives every result: what 31 counts as success and 32 as
 * failure, arg1 names the kind of request and arg2 carries the screen index. One shared
 * SweetAlertDialog is switched between the warning, progress, success and error styles as a
 * download moves on.
 */
package com.dalvofen.controller.updatescreen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.HardwardInfo;
import com.dalvofen.controller.bean.VersionJSON;
import com.dalvofen.controller.updatescreen.adapter.AdapterUpdate;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.StrUtils;
import com.dalvofen.controller.weight.LoadingDialog;
import com.dalvofen.controller.weight.SweetAlertDialog.SweetAlertDialog;

import java.io.File;
import java.util.Vector;

public class UpdateList extends BaseActivity implements View.OnClickListener {

	private Button bt_back;
	private Button bt_yes;
	private ListView lv_update;
	private Gson gson;
	/**
	 * True only from onResume to onPause; while false the handler drops every message, so leaving
	 * the screen stops the scan chain, and the next onResume starts it again.
	 */
	private boolean isPage = true;
	private LoadingDialog loadingDialog;
	private Vector<ConnectionInfo> coninfoList;

	private static final int ARG_DOWNLOAD_VERSION = 0;
	private static final int ARG_GET_SCREEN_VERSION = 1;
	private static final int ARG_GETPACKAGE_MSG = 2;
	private static final int ARG_DOWNLOAD_FINISH = 3;
	private static final int PROGRESS = 10;
	private static final int FINISH_DOWNLOAD = 11;
	private static final int FAILD_DOWNLOAD = 12;
	private static final int FINISH_ALL_MSG = 13;
	private static final int WHAT_UPDATE = 14;
	/**
	 * Ends with a separator, so downloadPackage appends the file name directly.
	 */
	private static String UPGRADE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "XCloundUpgrade" + File.separator + "Upgrade4.0" + File.separator;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newupdate);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created before the requests start, because both parse methods depend on gson.
		gson = new Gson();
		isPage = true;
		loadingDialog.show();
		coninfoList = new Vector<ConnectionInfo>();
		getUpdatePackageMsg();
		getdata();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPage = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPage = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		}
	}

	private void initView() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(true);
		bt_yes = (Button) findViewById(R.id.bt_yes);
		bt_yes.setVisibility(View.VISIBLE);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.update));
		lv_update = (ListView) findViewById(R.id.lv_update);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after onPause are ignored.
			if (isPage) {
				switch (msg.what) {
				case 31:
					// 成功
					switch (msg.arg1) {
					case ARG_DOWNLOAD_VERSION:
						/** 返回用于下载的升级包信息 */
						String response = String.valueOf(msg.obj);
						parsePackageMsg(response);
						break;
					case ARG_GET_SCREEN_VERSION:
						/** 返回的是屏信息 */
						int screenposition = msg.arg2;
						String versionResponse = String.valueOf(msg.obj);
						parseVersionJson(versionResponse, screenposition);
						// Moves on to the next lower index only after this screen's reply, so
						// requests run one after another; index 0 leads to -1, which ends the
						// scan.
						getScreenVersion(screenposition - 1);
						break;
					case ARG_DOWNLOAD_FINISH:
						handler.sendEmptyMessage(FINISH_DOWNLOAD);
						break;
					}

					break;
				case 32:
					// 失败
					switch (msg.arg1) {
					case ARG_DOWNLOAD_VERSION:
						Logger.d("as", "package info request failed");
						break;
					case ARG_GET_SCREEN_VERSION:
						/** 获取屏信息失败 */
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						int screenposition = msg.arg2;
						// The scan also moves on after a failure, so one unreachable screen does
						// not stop the rest from being queried.
						getScreenVersion(screenposition - 1);
						Logger.d("as", "获取屏信息失败");
						break;
					case ARG_DOWNLOAD_FINISH:
						handler.sendEmptyMessage(FAILD_DOWNLOAD);
						break;
					}

					break;
				case WHAT_UPDATE:
					// Posted with the tapped row position in arg1 and that row's update state in
					// arg2; the adapter receives this handler when it is built.
					int updatePosition = msg.arg1;
					int updateState = msg.arg2;
					doSomeThing(updatePosition, updateState);
					break;
				case FINISH_DOWNLOAD:
					String version = (String) getParam("version", "");
					// Records the server version as the version now in use; switchState reads it
					// as oldVersion, and getdata then rescans every screen so the states are
					// refreshed.
					setParam("led_zip_version", version);
					getdata();
					changeSuccess();
					break;
				case FAILD_DOWNLOAD:
					changeFaild();
					break;
				case PROGRESS:
					changeProgress();
					break;
				case FINISH_ALL_MSG:
					switchState();
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// A new adapter is built after every completed scan so the rows show the
					// states switchState has just set.
					adapter = new AdapterUpdate(UpdateList.this, coninfoList, handler);
					lv_update.setAdapter(adapter);
					break;
				}
			}

		};
	};
	private AdapterUpdate adapter;
	private SweetAlertDialog alertDialog;

	/**
	 * 获取当前服务器升级包的版本号
	 */
	private void getUpdatePackageMsg() {
		String url = "http://www.update-server.example/Admin/Privacy/API/TopVersionDownLoad_API.ashx?ProjectId=4";
		setRequest(url, handler, ARG_DOWNLOAD_VERSION, 0, ARG_DOWNLOAD_VERSION, 0);
	}

	/**
	 * 解析JSON获取的到链接的数据
	 */
	private void parsePackageMsg(String response) {
		// Empty replies and replies containing "msg" are treated as carrying no package; malformed
		// JSON is dropped silently and leaves the earlier stored values in place.
		if (!StrUtils.isNull(response)) {
			if (!response.contains("msg")) {
				VersionJSON versionJSON;
				try {
					versionJSON = gson.fromJson(response, VersionJSON.class);
				} catch (JsonParseException e) {
					return;
				}
				if (versionJSON != null && versionJSON.getFile() != null) {
					String version = versionJSON.getFile().getFileVersion();
					String md5 = versionJSON.getFile().getFileMd5();
					String versionupId = versionJSON.getFile().getVersionUpId();
					String packageFilePath = versionJSON.getFile().getFilePath();
					Logger.d("as", "当前服务器升级包最新版本号:" + version);
					// These four params feed later steps: switchState compares against version,
					// and downloadPackage reads packageFilePath.
					setParam("version", version);
					setParam("md5", md5);
					setParam("versionupId", versionupId);
					setParam("packageFilePath", packageFilePath);
				}
			}
		}
	}

	/**
	 * 先获取及屏本地连接
	 */
	private void getdata() {
		// coninfoList is the application's list of screens itself: it is read, not emptied
		coninfoList = MyApplication.updateConnectionInfoVector;
		for (int i = 0; i < coninfoList.size(); i++) {
			coninfoList.get(i).setCheck(false);
		}
		int size = coninfoList.size();
		// The scan starts at the last index; for 3 screens the calls go 2, 1, 0, then -1, which
		// posts FINISH_ALL_MSG. With an empty list, -1 is reached at once.
		getScreenVersion(size - 1);
	}

	/**
	 * Despite its name, size is the index of the screen to query; the same index goes out with the
	 * request so the reply can be matched back to coninfoList.
	 */
	private void getScreenVersion(int size) {
		if (size >= 0) {
			String ip = coninfoList.get(size).getIp();
			String url = "http://" + ip + "/dalvofen5.2/GetSysInfo/GetSysInfo.php";
			Logger.d("as", "请求的IP地址" + url);
			setRequest(url, handler, ARG_GET_SCREEN_VERSION, size, ARG_GET_SCREEN_VERSION, size);
		} else {
			Logger.d("as", "全部信息获取完毕");
			// Waits 1000 ms before building the list; switchState then uses whatever server
			// version is stored at that point.
			handler.sendEmptyMessageDelayed(FINISH_ALL_MSG, 1000);
		}
	}

	/** 解析返回的Json格式信息 */
	private void parseVersionJson(String response, int position) {
		if (!"".equals(response)) {
			HardwardInfo info;
			try {
				info = gson.fromJson(response, HardwardInfo.class);
			} catch (JsonParseException e) {
				return;
			}
			if (info == null) {
				return;
			}
			String vesion = info.getVersion();
			String serialNumber = info.getSerialNumber();
			String curWifiName = info.getCurWifiName();
			String led_playMd5 = info.getLed_playMd5();
			String defWifiName = info.getDefWifiName();
			// Concatenating with "" turns a null version into the text "null", which is not caught
			// by the empty check in switchState.
			coninfoList.get(position).setControllerVersion(vesion + "");
		}
	}

	private void switchState() {
		// 当前服务器最新的版本号
		String nestVersion = (String) getParam("version", "noexit");
		// 当前屏中使用的是哪个版本号
		String oldVersion = (String) getParam("led_zip_version", "v5.1.9");

		for (int i = 0; i < coninfoList.size(); i++) {
			// 当前列表中含有的屏版本
			String screenVersion = coninfoList.get(i).getControllerVersion();
			if (screenVersion == null || "".equals(screenVersion)) {
				// A screen that returned no version is compared as "v0.0.0".
				screenVersion = "v0.0.0";
			}
			int state = StrUtils.getNewVersion(nestVersion, oldVersion, screenVersion);
			coninfoList.get(i).setUpdateState(state);
			Logger.d("as", "该屏状态:"+state);
		}
	}

	private void initDialog() {
		// The dialog is created once and reused afterward; the change methods below assume it
		// already exists, which holds because they run only after a download started from here.
		if (alertDialog == null) {
			alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		} else {
			alertDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
		}
		alertDialog.setTitleText("确定要下载?").setContentText("新的升级包将覆盖原有升级包!").setCancelText("不，请取消!").setConfirmText("是,马上下载!")
				.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						alertDialog.dismiss();

					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						// PROGRESS is posted before the download starts, so the dialog switches to
						// the progress style through the handler.
						handler.sendEmptyMessage(PROGRESS);
						downloadPackage();
					}
				}).show();
	}

	private void changeProgress() {
		alertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
		alertDialog.showCancelButton(false);
		alertDialog.setTitleText("正在下载");
		alertDialog.showContentText(false);
	}

	private void changeSuccess() {
		alertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
		alertDialog.setTitleText("下载完成").setContentText("升级包已下载完成").showCancelButton(false)
				.setConfirmText("下载完成").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						alertDialog.dismiss();
					}
				});
	}

	private void changeFaild() {
		alertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
		alertDialog.setTitleText("Oops...").setContentText("下载失败哟!").setConfirmText("重新下载").setCancelText("取消下载")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						handler.sendEmptyMessage(PROGRESS);
						downloadPackage();
					}
				});
	}

	/**
	 * State 1 opens the download confirmation and state 2 opens the install confirmation; any
	 * other state goes to the matching per-row method.
	 */
	private void doSomeThing(int position, int state) {
		Logger.d("as", "点击的未知:" + position + "点击的状态:" + state);
		switch (state) {
		case 0:
			noScreenVersion(position);
			break;
		case 1:
			initDialog();
			break;
		case 2:
			updatePackage(position);
			break;
		case 3:
			updateOrNot(position);
			break;
		default:
			updateOrNot(position);
			break;
		}
	}

	private void noScreenVersion(int position) {
	}

	private void updatePackage(int position) {
		updatePackage();
	}

	private void updateOrNot(int position) {
	}

	/** 下载升级包 */
	private void downloadPackage() {
		String url = (String) getParam("packageFilePath", "");
		Logger.d("as", "下载地址:" + url);
		if (!"".equals(url)) {
			// The completion result comes back under ARG_DOWNLOAD_FINISH and is turned into
			// FINISH_DOWNLOAD or FAILD_DOWNLOAD; each download writes to the same led_net.zip,
			// replacing the earlier one.
			download(url, UPGRADE_PATH + "led_net.zip", handler, ARG_DOWNLOAD_FINISH, ARG_DOWNLOAD_FINISH);
		} else {
			Logger.d("as", "下载地址为空，重新请求数据" + url);
		}
	}

	private void updatePackage() {
		// Shares the same dialog instance as the download flow and resets it to the warning style
		// before the install prompt is shown.
		if (alertDialog == null) {
			alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		} else {
			alertDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
		}
		alertDialog.setTitleText("确定要安装？").setContentText("云屏即将安装新的升级包").showCancelButton(true)
				.setCancelText("不，下次安装").setConfirmText("马上安装").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						alertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						alertDialog.dismiss();
					}
				}).show();
	}

}
