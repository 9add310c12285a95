package com.dalvofen.controller;

import com.dalvofen.controller.application.MyApplication;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app for tests: MyApplication, except that onTerminate, which Robolectric calls after each
 * test, does not end the test JVM (MyApplication's ends the process).
 */
public class TestApplication extends MyApplication {
	/**
	 * The app keeps folder paths in static fields that are fixed when its classes first load, in the
	 * JVM's first test; every test gets that test's external storage, so the paths and the storage agree.
	 */
	public TestApplication() {
		ShadowEnvironment.setExternalStorageDirectory(new File(GROUP_PATH).getParentFile().toPath());
	}

	@Override
	public void onTerminate() {
	}
}
