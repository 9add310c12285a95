package com.dalvofen.controller;

import com.dalvofen.controller.application.MyApplication;

/**
 * The app for tests: MyApplication, except that onTerminate, which Robolectric calls after each
 * test, does not end the test JVM (MyApplication's ends the process).
 */
public class TestApplication extends MyApplication {
	@Override
	public void onTerminate() {
	}
}
