package com.dalvofen.controller.util;

import android.content.Context;
import android.util.Log;

/**
 * Log facade over android.util.Log. A null message is logged as "null"; nothing here throws.
 */
public final class Logger {

	/** Tag of e(String), set by initLogger. */
	private static String appTag = "Controller";

	private Logger() {
	}

	public static void initLogger(Context context, String name) {
		if (name != null) {
			appTag = name;
		}
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable t) {
		Log.d(tag, String.valueOf(msg), t);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(appTag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}
}
