package com.dalvofen.controller;

import android.os.Environment;

import com.dalvofen.controller.application.MyApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app for tests: MyApplication, except that onTerminate, which Robolectric calls after each
 * test, does not end the test JVM (MyApplication's ends the process).
 */
public class TestApplication extends MyApplication {
	/**
	 * The app keeps some of its storage folders in static finals, made when the first test of the
	 * JVM started it. Each later test gets that same sdcard, emptied, so that all the app's paths
	 * agree with Environment's, as on a phone.
	 */
	@Override
	public void onCreate() {
		Path sdcard = Paths.get(GROUP_PATH).getParent();
		if (!sdcard.equals(Environment.getExternalStorageDirectory().toPath())) {
			try (Stream<Path> all = Files.walk(sdcard)) {
				all.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(sdcard)).map(Path::toFile).forEach(File::delete);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			ShadowEnvironment.setExternalStorageDirectory(sdcard);
		}
		super.onCreate();
	}

	@Override
	public void onTerminate() {
	}
}
