/*
 * A single lazily created instance, handed out by the synchronized getActivityManager so that
 * concurrent first calls still create only one.
 */
package com.dalvofen.controller.activity.manager;

/**
 * Application-wide singleton kept by MyApplication (not android.app.ActivityManager).
 */
public class ActivityManager {

	private static ActivityManager instance;

	private ActivityManager() {
	}

	public static synchronized ActivityManager getActivityManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}
}
