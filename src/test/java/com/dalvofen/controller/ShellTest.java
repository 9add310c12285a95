/*
 * Drives the app's shell through a Start instance. Each test launches the main activity, sometimes
 * with the first-run flag cleared in the "ledmidea" preferences first. It then runs script
 * commands such as click and type, and waits with until for views, activities, toasts or files.
 * The video tests serve the tutorial list from a local Vendor server and check the shown rows and
 * the files cached under Constant paths, named by the MD5 of their URL. The exit test runs Start
 * in a separate JVM because the app ends its own process, and then reads that JVM's printed
 * transcript.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.VideoView;

import com.dalvofen.controller.util.Constant;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Vendor;

/** The shell: first-run guide, the drawer's entries, the password menu, video tutorials, exit. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/** The tutorial list the app asks for in English (the tests' locale). */
	private static final String TUTORIALS = "http://api.vendor.example/LEDFirstStepAPI.aspx?companyid=2778&lang=en&module=2";

	/**
	 * Holds the exit test's script and its output log, both removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty activity stack.
	 */
	private final Start s = new Start();
	/**
	 * Set only by the video test; it stays null elsewhere, hence the check in close.
	 */
	private Vendor vendor;

	@Before
	public void freshProcess() {
		// a static the app keeps for its process (false in a new one); tests share the process
		DalvofenMainActivity.isFileGuide = false;
	}

	@After
	public void close() {
		// Activities and services are torn down before the server stops.
		s.close();
		if (vendor != null) vendor.stop();
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this file holds the guide flags isScreenOpFirst and
		// isFileMasterFirst.
		return s.app.getSharedPreferences("ledmidea", 0);
	}

	/** The app as on a phone where the guide was seen already. */
	private void launchWithoutGuide() {
		// commit writes synchronously, so the flag is stored before the launched activity reads
		// it.
		prefs().edit().putBoolean("isScreenOpFirst", false).commit();
		s.launch();
	}

	private void until(BooleanSupplier done) {
		// Steps the app for up to 30 s, then fails and prints the window in front.
		s.until("the awaited state", done);
	}

	private boolean shown(int id) {
		View v = s.top().findViewById(id);
		// isShown is also false when an ancestor is hidden, so a view inside a closed drawer does
		// not count.
		return v != null && v.isShown();
	}

	private void openDrawer() {
		s.run("click img_leftMenu");
		// The drawer counts as open once its Wi-Fi entry shows.
		until(() -> shown(R.id.txt_set_wifi));
	}

	private static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// The positive signum keeps a high first byte from making the number negative, and %032x
		// restores the leading zeros BigInteger drops, so a digest starting 0x0a gives "0a…", not
		// "a…".
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void firstRunGuideStepsThroughOnBothTabsAndIsNotShownAgain() {
		s.launch();
		until(() -> shown(R.id.img_guide1));
		s.run("click img_guide1");
		assertTrue(shown(R.id.img_guide2));
		assertFalse(shown(R.id.img_guide1));
		s.run("click img_guide2");
		assertTrue(shown(R.id.img_guide3));
		s.run("click img_guide3");
		assertNull(s.top().findViewById(R.id.img_guide3));
		assertFalse(prefs().getBoolean("isScreenOpFirst", true));

		String[] tabs = s.app.getResources().getStringArray(R.array.titles5);
		s.run("click " + tabs[1]);
		until(() -> shown(R.id.img_guide4));
		s.run("click img_guide4");
		assertNull(s.top().findViewById(R.id.img_guide4));
		assertFalse(prefs().getBoolean("isFileMasterFirst", true));

		s.run("click " + tabs[0]);
		// Half a second is 10 steps of 50 ms, enough for a guide to appear if it were going to.
		s.waitFor(0.5);
		assertNull(s.top().findViewById(R.id.img_guide1));
		// Checks that the tab's menu button still reaches the drawer once the guide is gone.
		openDrawer(); // the new tab's button
	}

	@Test
	public void guideEntryArmsTheGuideAgain() {
		launchWithoutGuide();
		openDrawer();
		s.run("click txt_use_teacher");
		assertTrue(s.top() instanceof GuideActivity);
		s.run("click btn_is_guide");
		assertTrue(s.top() instanceof DalvofenMainActivity);
		// The guide entry sets both flags back to true, so both tabs show their guides again.
		assertTrue(prefs().getBoolean("isScreenOpFirst", false));
		assertTrue(prefs().getBoolean("isFileMasterFirst", false));
		until(() -> shown(R.id.img_guide1));
	}

	@Test
	public void wifiEntryAsksForTheSystemsWifiSettings() {
		launchWithoutGuide();
		openDrawer();
		// Clicked directly rather than through run, whose pump would take the started intent and
		// log it as outside the app; this way the intent stays queued for getNextStartedActivity.
		s.find("txt_set_wifi").performClick();
		Intent asked = shadowOf(s.app).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, asked.getAction());
	}

	@Test
	public void passwordEntryOpensTheMoreMenu() {
		launchWithoutGuide();
		openDrawer();
		s.run("click txt_update");
		s.run("type tv_projectname PASSWORD_PLACEHOLDER");
		s.run("click " + s.app.getString(R.string.ok));
		assertTrue(s.top() instanceof LeftMenuMoreActivity);
	}

	@Test
	public void wrongOrEmptyPasswordIsRefused() {
		launchWithoutGuide();
		openDrawer();
		s.run("click txt_update");
		s.run("type tv_projectname zdec");
		s.run("click " + s.app.getString(R.string.ok));
		assertEquals(s.app.getString(R.string.Incorrect_password), ShadowToast.getTextOfLatestToast());
		assertTrue(s.top() instanceof DalvofenMainActivity);

		s.run("click txt_update");
		// With no text after the view name, type sets the field to "".
		s.run("type tv_projectname");
		s.run("click " + s.app.getString(R.string.ok));
		assertEquals(s.app.getString(R.string.Password_can_not_be_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(s.top() instanceof DalvofenMainActivity);
	}

	@Test
	public void videoTutorialsFromTheVendor() throws Exception {
		vendor = Vendor.start("127.0.0.5", new File("stubs/standin/vendor"));
		launchWithoutGuide();
		s.start("LeftMenuMoreActivity");
		s.run("click txt_use_teacher");
		// The list fills only after the server's reply, so the test waits for a row's text as well
		// as the activity.
		until(() -> s.top() instanceof UserTeacerActivity && s.texts().contains("Make a program"));
		// the first column's items, with their thumbnails fetched into the image cache
		assertTrue(s.texts().contains("textView_trainingVideo_name: Connect the screen\ntextView_trainingVideo_name: Make a program\n"));
		// The image cache names each thumbnail by the MD5 of its URL plus ".png".
		String thumbnail = Constant.EXHIBITION_IMAGE_PATH + md5("http://api.vendor.example/files/tutorial/img/program.png") + ".png";
		until(() -> new File(thumbnail).isFile());
		// The list reply is cached under JSON_PATH as the MD5 of the request URL plus ".xml".
		String cached = new String(Files.readAllBytes(new File(Constant.JSON_PATH + md5(TUTORIALS) + ".xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(cached.contains("\"category_name\":\"LED first steps\""));

		s.run("item pull_refresh_grid 1");
		until(() -> s.top() instanceof ActivityPlayVideo && s.texts().contains("Send the program"));
		assertTrue(s.texts().contains("textView_group: Part 1: Program\ntextView_child: Add a picture\ntextView_child: Send the program\n"));
		VideoView video = (VideoView) s.find("videoView");
		assertEquals("http://api.vendor.example/files/tutorial/video/connect.mp4", shadowOf(video).getVideoURIString());
	}

	@Test
	public void tutorialsWithNeitherServerNorCacheShowANetworkError() throws Exception {
		launchWithoutGuide();
		// No server is started here, so deleting the cached reply leaves nothing to fall back on.
		new File(Constant.JSON_PATH + md5(TUTORIALS) + ".xml").delete();
		s.start("LeftMenuMoreActivity");
		s.run("click txt_use_teacher");
		String error = s.app.getString(R.string.net_error);
		until(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(s.top() instanceof LeftMenuMoreActivity);
	}

	/** The real MyApplication ends its process, so the start runs in one of its own. */
	@Test
	public void backOnceWarnsBackTwiceWithinTwoSecondsEndsTheApp() throws Exception {
		File script = tmp.newFile("back.txt");
		// The wait of 2.5 s passes the two-second window, so the second back warns again, and the
		// third, which comes soon after it, ends the app.
		Files.write(script.toPath(), "back\nprint\nwait 2.5\nback\nprint\nback\nprint\n".getBytes(StandardCharsets.UTF_8));
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Drobolectric.usePreinstrumentedJars=false", "-Dscript=" + script));
		// Passed on only when set, so the child JVM uses the same local repository.
		if (System.getProperty("maven.repo.local") != null) cmd.add("-Dmaven.repo.local=" + System.getProperty("maven.repo.local"));
		cmd.addAll(List.of("org.junit.runner.JUnitCore", "com.dalvofen.controller.Start"));
		File log = tmp.newFile("out.txt");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		boolean ended = p.waitFor(300, TimeUnit.SECONDS);
		// Harmless when the process has already ended; otherwise it kills a run that hung.
		p.destroyForcibly();
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(out, ended);
		assertEquals(out, 0, p.exitValue());
		// A limit of -1 keeps trailing empty parts, so three backs always give four parts.
		String[] parts = out.split("> back\n", -1);
		assertEquals(out, 4, parts.length);
		String warned = "# toast: " + s.app.getString(R.string.exit_app) + "\n> print\n[DalvofenMainActivity]\n";
		assertTrue(out, parts[1].startsWith(warned));
		assertTrue(out, parts[2].startsWith(warned));
		// ended at the third back: neither the script's last line nor JUnit's report
		assertFalse(out, parts[3].contains("> print"));
		// The JUnit report never appears because the process ended before JUnit could print it.
		assertFalse(out, out.contains("OK (1 test)"));
	}
}
