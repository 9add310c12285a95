package com.dalvofen.controller.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Common parent of the app's activities: HTTP requests whose replies come back to a handler as
 * what 31 (success, obj = reply text) or 32 (failure) with the caller's arg1/arg2, and String
 * values kept in the PREFERENCE_NAME preferences.
 */
public class BaseActivity extends Activity {

	private static final String TAG = "BaseActivity";

	protected void setRequest(String url, Handler handler,
			Map<String, String> map, int success_arg1, int fail_arg1) {
		Message success = new Message();
		success.what = 31;
		success.arg1 = success_arg1;
		Message fail = new Message();
		fail.what = 32;
		fail.arg1 = fail_arg1;
		MyApplication.request.postRequest(url, map, handler, success, fail);
	}

	protected final void setRequest(String url, Handler handler, int success_arg1,
			int success_arg2, int fail_arg1, int fail_arg2) {
		Message success = new Message();
		success.what = 31;
		success.arg1 = success_arg1;
		success.arg2 = success_arg2;
		Message fail = new Message();
		fail.what = 32;
		fail.arg1 = fail_arg1;
		fail.arg2 = fail_arg2;
		MyApplication.request.requestJSON(url, handler, success, fail);
	}

	/** GET request that MyApplication.request.cancleAll(tag) can cancel. */
	protected void setTagRequest(String url, Handler handler, int success_arg1,
			int fail_arg1, String tag) {
		Message success = new Message();
		success.what = 31;
		success.arg1 = success_arg1;
		Message fail = new Message();
		fail.what = 32;
		fail.arg1 = fail_arg1;
		MyApplication.request.requestJSON(url, handler, success, fail, tag);
	}

	/** Reads a String; defaultValue must be a String (or null). */
	protected Object getParam(String key, Object defaultValue) {
		return getSharedPreferences(MyApplication.PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getString(key, (String) defaultValue);
	}

	/** Stores value as a String; null removes the key. */
	protected void setParam(String key, Object value) {
		getSharedPreferences(MyApplication.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value == null ? null : value.toString()).commit();
	}

	/**
	 * Downloads url into savePath on a background thread, then sends what 31 with arg1
	 * success_arg1 and obj = savePath, or what 32 with arg1 fail_arg1 (a partial file is removed).
	 */
	protected void download(final String url, final String savePath, final Handler handler,
			final int success_arg1, final int fail_arg1) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(savePath);
				file.getParentFile().mkdirs();
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					try (InputStream in = conn.getInputStream();
							OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					}
					handler.obtainMessage(31, success_arg1, 0, savePath).sendToTarget();
				} catch (IOException e) {
					Logger.e(TAG, "download failed: " + url, e);
					file.delete();
					handler.obtainMessage(32, fail_arg1, 0).sendToTarget();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
