/*
 * Holds process-wide state and startup work for the app. onCreate stores the instance in a static
 * field for getContext and getInstence, opens the DBManager, fetches the ActivityManager and
 * RouterManager singletons, builds a Volley queue and an HttpRequest, and creates the working
 * folders on external storage. It then allocates the three ConnectionInfo vectors, starts two
 * background services and seeds the "groups" preference when it is blank. Most members are static,
 * so other classes read them directly, but they are only filled once onCreate has run. onDestroy,
 * when called, closes the database and stops each service Intent that was set.
 */
package com.dalvofen.controller.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalvofen.controller.activity.manager.ActivityManager;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.database.DBHelper;
import com.dalvofen.controller.database.DBManager;
import com.dalvofen.controller.http.HttpRequest;
import com.dalvofen.controller.service.CheckScreenVersionService;
import com.dalvofen.controller.socketserver.DatagramSocketService;
import com.dalvofen.controller.socketserver.MulticastReceiverService;
import com.dalvofen.controller.socketserver.UpdateSecondDatagramSocketService;
import com.dalvofen.controller.util.Constant;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.wifi.RouterManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MyApplication extends Application {
	public final static String PREFERENCE_NAME = "controller";
	/**
	 * Set as the first step of onCreate; getContext and getInstence return null before that.
	 */
	private static MyApplication myApplication;
	private static final String TAG = "MyApplication";
	public static DBHelper dbHelper = null;
	private ActivityManager activityManager = null;
	private static DBManager dbManager;
	/**
	 * Activities registered through addActivity, in the order added; closeActivity finishes each
	 * of them but leaves them in the list.
	 */
	private static List<Activity> activities = new LinkedList<Activity>();
	public static boolean startLogin = false;
	public static boolean hasLogin = false;
	/**
	 * Assigned in onCreate to the XCloud folder on external storage, which is created there if it
	 * is absent.
	 */
	public static String xmlPath = null;
	public static String projectPath = null;
	private static final String DATABASE_NAME = "ledmidea";

	/**
	 * Built once at class load from the external storage root; onCreate creates this folder with
	 * mkdirs.
	 */
	public static final String GROUP_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "XCloudTemp" + File.separator;
	/**
	 * Same folder text as projectPath, which onCreate builds separately and creates.
	 */
	public static final String XCOLUND_DATA = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "XCloudData" + File.separator;
	public static final String PLAYLIST_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "PCloudTemp" + File.separator;
	/**
	 * This is the "project" subfolder of the same XCloudTemp folder as GROUP_PATH, where
	 * PlayListActivity fetches the project files of a play list and empties it afterwards.
	 */
	public static final String GROUP_PROJECT = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "XCloudTemp" + File.separator + "project" + File.separator;

	/**
	 * A subfolder of XCloudTemp; onCreate creates XCloudTemp itself but not this plan folder.
	 */
	public static final String PLANXML_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "XCloudTemp" + File.separator + "plan" + File.separator;

	/**
	 * Created in onCreate only while still null, so one instance is kept for the life of the
	 * process.
	 */
	public static HttpRequest request;
	/********************** UDP通信Service *************************/
	private static Intent datagramSocketService;
	/**
	 * onDestroy stops each of these Intents only when it is non-null; in this class only
	 * multicastReceiverService is assigned.
	 */
	private static Intent multicastReceiverService;
	private static Intent checkScreenVersionService;
	private static Intent userManualsService;
	private Intent updateDatagramSocketService;
	private Intent updateSecondDatagramSocketService;
	/**
	 * Replaced with new empty Vectors in onCreate before the services start; each single Vector
	 * call is synchronized.
	 */
	public static Vector<ConnectionInfo> connectionInfoVector;
	public static Vector<ConnectionInfo> updateConnectionInfoVector;
	public static Vector<ConnectionInfo> updateSecondConnectionInfoVector;
	/********************** 路由器连接 ***************************/
	public static RouterManager manager;
	/**
	 * Points at the "ledmidea" preferences file, which is opened in private mode in onCreate.
	 */
	private static SharedPreferences sp2;
	private final String GROUP_KEY = "groups";
	// 新版本版本号
	public static String currentVersion = null;
	/**
	 * Filled by initialRequestQueue during onCreate from the application context.
	 */
	public RequestQueue requestQueue;

	@Override
	public void onCreate() {
		// Assigned before anything else so getContext and the myApplication reference used by
		// HttpRequest.getInstance below are non-null.
		myApplication = this;
		super.onCreate();
		dbManager = new DBManager(this);
		activityManager = ActivityManager.getActivityManager();
		manager = RouterManager.getInstance();
		initialRequestQueue();

		// xmlPath and projectPath are assigned here rather than at declaration; each folder is
		// made with mkdirs, which also creates missing parents, and its result is ignored.
		xmlPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "XCloud" + File.separator;
		File tempFile = new File(GROUP_PATH);
		if (!tempFile.exists())
			tempFile.mkdirs();
		File dirXML = new File(xmlPath);
		if (!dirXML.exists())
			dirXML.mkdirs();
		File musicDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "Music"
				+ File.separator);
		if (!musicDir.exists())
			musicDir.mkdirs();
		File picDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "Pictures"
				+ File.separator);
		if (!picDir.exists())
			picDir.mkdirs();
		projectPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "XCloudData"
				+ File.separator;
		File projectDir = new File(projectPath);
		if (!projectDir.exists())
			projectDir.mkdirs();

		if (request == null) {
			request = HttpRequest
					.getInstance(myApplication.getApplicationContext());
		}
		FileUtil.createDir(PLAYLIST_PATH);
		FileUtil.createDir(Constant.PATH);
		FileUtil.createDir(Constant.JSON_PATH);
		FileUtil.createDir(Constant.PICTURE_PATH);
		FileUtil.createDir(Constant.THUMBNAIL_PATH);
		FileUtil.createDir(Constant.EXHIBITION_IMAGE_PATH);
		FileUtil.createDir(Constant.AD_IMAGE_PATH);
		Logger.initLogger(this, "Controller");

		// The vectors are allocated before startService, so they already exist when the two
		// services begin running.
		connectionInfoVector = new Vector<ConnectionInfo>();
		updateConnectionInfoVector = new Vector<ConnectionInfo>();
		updateSecondConnectionInfoVector = new Vector<ConnectionInfo>();
		multicastReceiverService = new Intent(this,
				MulticastReceiverService.class);
		updateSecondDatagramSocketService = new Intent(this,
				UpdateSecondDatagramSocketService.class);
		startService(updateSecondDatagramSocketService);
		startService(multicastReceiverService);
		Logger.d(TAG, "onCreate()...");
		// 读取SharedPreference保存的分组信息
		sp2 = getSharedPreferences("ledmidea", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp2.edit();
		// A missing key yields the empty default, so both an absent and a whitespace-only value
		// lead to one default group name, written synchronously with commit.
		String groupsString = sp2.getString(GROUP_KEY, "");
		if (groupsString.trim().length() == 0)
			editor.putString(GROUP_KEY, "未分组").commit();
	}

	/**
	 * True only when the state equals MEDIA_MOUNTED; a read-only mount reports a different state
	 * and returns false.
	 */
	public static boolean hasSDCard() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * The int overload takes a string resource id; both overloads use the application context, so
	 * they work without an activity.
	 */
	public void showText(int id) {
		Toast.makeText(MyApplication.getContext(), id, Toast.LENGTH_SHORT)
				.show();
	}

	public void showText(String id) {
		Toast.makeText(MyApplication.getContext(), id, Toast.LENGTH_SHORT)
				.show();
	}

	private void initialRequestQueue() {
		requestQueue = Volley.newRequestQueue(getApplicationContext());

	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void closeActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	/**
	 * Kills the process right after the framework call; Android invokes onTerminate only in
	 * emulated environments.
	 */
	public void onTerminate() {
		super.onTerminate();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public static Context getContext() {
		return myApplication;
	}

	public static MyApplication getInstence() {
		return myApplication;
	}

	public static DBManager getDBManager() {
		return dbManager;
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	/**
	 * Not an Application lifecycle callback, so it runs only when called. It closes the database
	 * first, then clears each service's static run flag before stopService; userManualsService has
	 * no flag and is only stopped.
	 */
	public void onDestroy() {
		dbManager.closeDB();
		if (datagramSocketService != null) {
			DatagramSocketService.setIsRun(false);
			stopService(datagramSocketService);
			Logger.d(TAG, "stopService(datagramSocketService)");
		}
		if (multicastReceiverService != null) {
			MulticastReceiverService.setIsRun(false);
			stopService(multicastReceiverService);
			Logger.d(TAG, "stopService(multicastReceiverService)");
		}
		if (checkScreenVersionService != null) {
			CheckScreenVersionService.setIsRun(false);
			stopService(checkScreenVersionService);
		}
		if (userManualsService != null) {
			stopService(userManualsService);
			Logger.d(TAG, "stopService(userManualsService)");
		}

	}
}
