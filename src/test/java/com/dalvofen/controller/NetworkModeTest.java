/*
 * Drives the app under Robolectric from its launch against a local LAN server on a fixed port.
 * Each test first switches the app to network mode through the side menu, then works with screens,
 * groups, materials and the server's file tree by clicking views found by resource name or by
 * shown text. Because requests finish asynchronously, each step waits with s.until on a condition
 * read from the server's recorded state (srv), the shown texts or the toasts. The helpers at the
 * end wrap Start's click, item and back calls, each followed by s.settle(), and read the server
 * through srv. MediaRetriever is registered as a shadow, so video lengths and sizes come from the
 * served file's MP4 header.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.fragment.FragmentIntentScreenOp;
import com.dalvofen.controller.fragment.FragmentScreenOp;
import com.dalvofen.controller.netproject.AddBingScreenActivity;
import com.dalvofen.controller.netproject.BingScreenInfoActivity;
import com.dalvofen.controller.netproject.MoreFunctionActivity;
import com.dalvofen.controller.netproject.NetBingScreenContentActivity;
import com.dalvofen.controller.netproject.NetPlayListActivity;
import com.dalvofen.controller.netproject.ScreenGroupActivity;
import com.dalvofen.controller.util.Global;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import standin.LanServer;

/**
 * Network mode (jobs A4, G1-G8, H1-H6): the app, from its start, against the stand-in LAN server
 * (screens 1001 Hall and 1002 Entrance online in group Lobby, 1003 Parking offline in Outdoor; folder
 * Promotions/Summer, files "Welcome video" demo.mp4 and Promotions/Logo logo.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaRetriever.class)
public class NetworkModeTest {
	/**
	 * The server listens on this port, and networkMode types it into the switch dialog; a4, g8 and
	 * the URL checks expect it in the address the app stores.
	 */
	static final int PORT = 18081;

	/**
	 * JUnit gives each test a new folder and removes it afterwards, so files that one test renames
	 * or uploads do not reach the next test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit builds a new test instance for each test, so each test gets its own Start and its own
	 * launched app.
	 */
	final Start s = new Start();
	/**
	 * srv is started in start(), while canned is created only by
	 * statusRepliesSuccessFailureAndNeither, which is why close() checks canned for null.
	 */
	LanServer srv;
	HttpServer canned;

	@Before
	public void start() throws Exception {
		// The server's files sit under the temporary folder, so g3's rename of demo.mp4 and the
		// uploads in h2/h3 start from the served originals each time.
		srv = LanServer.start(PORT, tmp.newFolder("lan"));
		// As on a new phone: the guide's static flag as the app starts (the files tab of an earlier
		// test set it), and no files left in the folders whose paths the app keeps in static finals.
		// Robolectric gives each test new external storage, while those finals keep the first test's,
		// so projectPath (the same folder as XCOLUND_DATA, found again at each start) follows them.
		DalvofenMainActivity.isFileGuide = false;
		MyApplication.projectPath = MyApplication.XCOLUND_DATA;
		// The tree is walked in reverse order so that children come before their parents, because
		// File.delete does not remove a folder that still has entries. A folder that is absent
		// raises NoSuchFileException and is skipped.
		for (String dir : new String[] { MyApplication.XCOLUND_DATA, MyApplication.PLAYLIST_PATH })
			try (Stream<Path> old = Files.walk(Paths.get(dir))) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (NoSuchFileException e) {
				// a first start
			}
		// The three start guides are clicked in order. Each click settles first, so the next
		// guide's view exists when it is looked up.
		s.launch();
		for (String g : new String[] { "img_guide1", "img_guide2", "img_guide3" })
			click(g);
	}

	@After
	public void close() {
		s.close();
		srv.stop();
		// canned is stopped with no delay, so any exchange still open is not waited for.
		if (canned != null) canned.stop(0);
	}

	// ---- A4

	@Test
	public void a4_modeSwitchIsTriedAgainstTheServer() throws Exception {
		// Binding port 0 gets a free port. Closing the socket right away leaves nothing listening
		// there, so the switch attempt below fails to connect.
		int nobody;
		try (ServerSocket free = new ServerSocket(0)) {
			nobody = free.getLocalPort();
		}
		click("img_leftMenu");
		click("txt_change");
		type("tv_projectname", "127.0.0.1:" + nobody);
		click(str(R.string.ok));
		// After the refused switch the app must still be in local mode: the flag stays true and
		// the screens tab keeps the local fragment.
		s.until("the switch is refused", () -> str(R.string.change_failed_tips).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(DalvofenMainActivity.isTuojiBan);
		assertTrue(screensTab() instanceof FragmentScreenOp);

		// The drawer is not reopened here, because the test expects txt_change to still be
		// reachable after the refused switch.
		click("txt_change");
		type("tv_projectname", "127.0.0.1:" + PORT);
		click(str(R.string.ok));
		s.until("the server's screens", () -> shown().contains("Parking"));
		assertFalse(DalvofenMainActivity.isTuojiBan);
		assertTrue(screensTab() instanceof FragmentIntentScreenOp);
		// The stored address has the http scheme and a trailing slash. Later checks build file
		// URLs by appending "FileUpload/..." to it.
		assertEquals("http://127.0.0.1:" + PORT + "/", Global.TEMP_SERVER);
	}

	// ---- G1-G8: cloud screens

	@Test
	public void g1_bulkBrightnessRestartAndClose() {
		networkMode();
		// "choose" starts multi-select. Rows 0 and 1 (Hall and Entrance) are then picked, and
		// grid_item is the operation popup: 0 brightness, 1 restart, 2 close.
		click("choose");
		item("pull_refresh_grid", 0);
		item("pull_refresh_grid", 1);
		// The adapter's first item is kept by reference, so the wait at 304 can tell that the list
		// was fetched again when that object is replaced.
		Object hall = list("pull_refresh_grid").getAdapter().getItem(0);
		item("grid_item", 0);
		seek("sb_brightness", 200);
		click("bt_yes");
		// Only the start of the stored Brightness value is checked, since the server keeps more
		// after the "200:" prefix.
		s.until("both screens at 200", () -> srv.screen("1001").Brightness.startsWith("200:") && srv.screen("1002").Brightness.startsWith("200:"));
		s.until("the list fetched again", () -> list("pull_refresh_grid").getAdapter().getItem(0) != hall);

		// Hall and Entrance are picked again on the refetched list before each of the next two
		// operations.
		item("pull_refresh_grid", 0);
		item("pull_refresh_grid", 1);
		item("grid_item", 1);
		click(str(R.string.sure));
		// The restart shows on the server as command "8" recorded for each screen number.
		s.until("both restarted", () -> commanded("1001", "8") && commanded("1002", "8"));
		item("grid_item", 2);
		click(str(R.string.sure));
		s.until("both closed", () -> "false".equals(srv.screen("1001").Online) && "false".equals(srv.screen("1002").Online));
	}

	@Test
	public void g2_moreFunctionsFetchAndShowTheLog() {
		networkMode();
		// A long press on Hall's row opens its menu. ll_iv_debug asks for a password before
		// MoreFunctionActivity opens.
		longItem("pull_refresh_grid", 0);
		click("ll_iv_debug");
		type("etName", "zdec");
		click(str(R.string.sure));
		s.until("the functions", () -> s.top() instanceof MoreFunctionActivity);
		item("lv_function", 3); // board temperature: command 9, then the screen is polled for its log
		s.until("the log shown", () -> shown().contains("tv_note: BoardTemLog of screen 1001"));
		assertTrue(commanded("1001", "9"));
		assertEquals(0, new File(MyApplication.PLAYLIST_PATH).list().length); // read, then removed
	}

	/** A log that cannot be stored (a file stands where its folder goes) is reported as a failed download, not read. */
	@Test
	public void g2_aLogThatCannotBeStoredIsNotRead() throws Exception {
		networkMode();
		longItem("pull_refresh_grid", 0);
		click("ll_iv_debug");
		type("etName", "zdec");
		click(str(R.string.sure));
		File folder = new File(MyApplication.PLAYLIST_PATH);
		// The test replaces the playlist folder with an empty regular file. delete() succeeds only
		// if the folder is empty, so leftover files would fail this assertion.
		assertTrue((!folder.exists() || folder.delete()) && folder.createNewFile());
		item("lv_function", 3);
		// The log line with this tag and prefix marks that the app has begun downloading the board
		// temperature log.
		s.until("the download", () -> ShadowLog.getLogsForTag("as").stream().anyMatch(l -> l.msg.startsWith("开始下载主板温度")));
		// The short wait lets the failed download run its course before the file is checked.
		s.waitFor(2);
		// The path is still a plain file, so the app neither replaced it nor read from it. The
		// file is then deleted.
		assertTrue(folder.isFile() && folder.delete());
	}

	@Test
	public void g3_materialsPlayDownloadDeleteAndPlayList() throws Exception {
		networkMode();
		item("pull_refresh_grid", 0);
		s.until("Hall's materials", () -> s.top() instanceof NetBingScreenContentActivity && shown().contains("Logo"));
		ListView materials = (ListView) list("liv_show");
		// The first material is kept by reference, so the wait at 360 can see that returning from
		// the player fetched the list again.
		Object before = materials.getAdapter().getItem(0);

		item("liv_show", 1);
		// Row 1 of liv_show is Logo. grid_item is the material popup: 0 play, 1 download, 2
		// delete, 3 new play list.
		item("grid_item", 0); // play the picture
		s.until("the picture", () -> s.top() instanceof PlayIntentVideoActivity
				&& ((ImageView) s.top().findViewById(R.id.img_play)).getDrawable() instanceof BitmapDrawable);
		// The player receives the picture's URL as the videoUrl extra, built from TEMP_SERVER plus
		// the file's upload path.
		assertEquals(Global.TEMP_SERVER + "FileUpload/logo.png", s.top().getIntent().getStringExtra("videoUrl"));
		back();
		s.until("the materials fetched on return", () -> s.top() instanceof NetBingScreenContentActivity && materials.getAdapter().getItem(0) != before);

		File served = new File(srv.folder(), "FileUpload/demo.mp4"), away = new File(srv.folder(), "demo.away");
		// Moving demo.mp4 away makes the server unable to serve it, so the download attempted at
		// 365 fails.
		assertTrue(served.renameTo(away));
		item("liv_show", 0);
		item("grid_item", 1); // a download that fails keeps nothing, so the next one starts afresh
		s.until("the failure", () -> str(R.string.failure).equals(ShadowToast.getTextOfLatestToast()));
		// The failed download must leave no "demo" folder in the data folder. The file is then
		// moved back for the real download.
		assertFalse(new File(MyApplication.XCOLUND_DATA + "demo").exists());
		assertTrue(away.renameTo(served));
		item("liv_show", 0);
		item("grid_item", 1); // download the video
		File video = new File(MyApplication.XCOLUND_DATA + "demo/demo.mp4"), xml = new File(MyApplication.projectPath + "demo/demo.xml");
		// 1554 is the length of the served demo.mp4, which 373 compares byte for byte. projectPath
		// is the same folder as XCOLUND_DATA (see start()), so the project xml sits beside the
		// video.
		s.until("the video and its project", () -> xml.length() > 0 && video.length() == 1554);
		assertArrayEquals(Files.readAllBytes(new File(srv.folder(), "FileUpload/demo.mp4").toPath()), Files.readAllBytes(video.toPath()));
		assertTrue(Files.readString(xml.toPath()).contains("demo.mp4"));
		// The preference under this key lists local projects as "#name@xml path" entries, one per
		// project.
		assertEquals("#Welcome video@" + xml.getPath(), ungrouped());

		item("liv_show", 1);
		item("grid_item", 2); // delete the picture
		s.until("Logo gone", () -> !shown().contains("Logo"));
		// Deleting Logo on Hall leaves Hall with only the video on the server.
		assertEquals(List.of("Welcome video"), srv.materials().stream().filter(m -> m.yunBingNumber.equals("1001")).map(m -> m.materialName).collect(Collectors.toList()));

		item("grid_item", 3); // a new play list: the video
		item("liv_show", 0);
		click("txt_ok");
		// Sending the new play list is recorded as command "8" for screen 1001, and the server's
		// play list for 1001 then holds just the video.
		s.until("played", () -> commanded("1001", "8"));
		assertEquals(List.of("Welcome video"), srv.playList("1001").stream().map(p -> p.MaterialName).collect(Collectors.toList()));
	}

	@Test
	public void g4_groupsAddRenameDelete() {
		networkMode();
		click("img_leftMenu");
		click("tv_screengroup");
		s.until("the groups", () -> s.top() instanceof ScreenGroupActivity && shown().contains("Outdoor"));

		click("rele_add");
		// Adding a group asks for the password first and then for the group name, each in its own
		// etName dialog.
		type("etName", "ADMIN_PASSWORD");
		click(str(R.string.sure));
		type("etName", "Garden");
		click(str(R.string.sure));
		s.until("Garden listed", () -> shown().contains("Garden"));
		// The server appends the new group after the two it started with.
		assertEquals(List.of("Lobby", "Outdoor", "Garden"), groupNames());

		// Row 2 is the group just added. Its long-press popup offers rename (0) and delete (1),
		// and delete asks for the password again.
		longItem("recyclerview_group", 2);
		item("grid_item", 0);
		type("etName", "Yard");
		click(str(R.string.sure));
		s.until("renamed", () -> shown().contains("Yard"));
		assertEquals(List.of("Lobby", "Outdoor", "Yard"), groupNames());

		longItem("recyclerview_group", 2);
		item("grid_item", 1);
		type("etName", "ADMIN_PASSWORD");
		click(str(R.string.sure));
		s.until("deleted", () -> !shown().contains("Yard"));
		assertEquals(List.of("Lobby", "Outdoor"), groupNames());
	}

	@Test
	public void g5_screensOfAGroup() {
		openGroup(0);
		s.until("Lobby's screens", () -> shown().contains("Hall") && shown().contains("Entrance"));
		// A long press on Hall (row 0 of Lobby) opens its popup, and ll_iv_light opens the
		// brightness bar.
		longItem("recyclerview_group", 0);
		click("ll_iv_light");
		seek("sb_brightness", 120);
		click("bt_yes");
		s.until("Hall at 120", () -> srv.screen("1001").Brightness.startsWith("120:"));

		click("choose");
		item("recyclerview_group", 1);
		// In multi-select, Entrance (row 1) is picked and popup item 3 removes it from the group,
		// which leaves 1001 alone in Lobby on the server.
		item("grid_item", 3); // remove from the group
		click(str(R.string.sure));
		s.until("Entrance removed", () -> !shown().contains("Entrance"));
		assertEquals(List.of("1001"), srv.groups().get(0).screens);
	}

	@Test
	public void g6_addScreensToAGroup() {
		openGroup(1);
		s.until("Outdoor's screen", () -> shown().contains("Parking"));
		click("img_add");
		s.until("the screens outside Outdoor", () -> s.top() instanceof AddBingScreenActivity && shown().contains("Entrance"));
		// Parking is already in Outdoor, so it must not be offered.
		assertFalse(shown().contains("Parking"));
		item("recyclerview_group", 1);
		click("btn_submit");
		s.until("back with Entrance", () -> s.top() instanceof BingScreenInfoActivity && shown().contains("Entrance"));
		// Entrance is appended after Outdoor's own screen 1003.
		assertEquals(List.of("1003", "1002"), srv.groups().get(1).screens);
	}

	@Test
	public void g7_playListOfAScreen() {
		networkMode();
		item("pull_refresh_grid", 0);
		s.until("Hall's materials", () -> s.top() instanceof NetBingScreenContentActivity);
		click("tv_playlist");
		// Play list rows are shown as "index>material name". The order asserted is Welcome video
		// at 0 and Logo at 1.
		s.until("the play list", () -> s.top() instanceof NetPlayListActivity && shown().contains("1>Logo"));
		assertTrue(shown().contains("0>Welcome video"));
	}

	@Test
	public void g8_aScreensVideoPlaysFromTheServer() {
		networkMode();
		item("pull_refresh_grid", 1);
		s.until("Entrance's materials", () -> s.top() instanceof NetBingScreenContentActivity && shown().contains("Welcome video"));
		item("liv_show", 0);
		item("grid_item", 0);
		s.until("the player", () -> s.top() instanceof PlayIntentVideoActivity);
		// The shadow records the URI set on the video view and the last call made on it. START
		// means start() was called.
		ShadowVideoView video = shadowOf((VideoView) s.top().findViewById(R.id.videoView_internet));
		assertEquals("http://127.0.0.1:" + PORT + "/FileUpload/demo.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	// ---- H1-H6: the server's files

	@Test
	public void h1_folderBrowser() {
		filesTab();
		assertTrue(shown().contains("Promotions"));
		// The length shown comes from MediaRetriever, which fetches the server's file over HTTP
		// and reads its MP4 header.
		assertTrue(shown().contains("00:01")); // the video's length, read from the server's file
		item("pull_refresh_grid1", 1);
		s.until("the player", () -> s.top() instanceof PlayIntentVideoActivity);
		assertEquals(Global.TEMP_SERVER + "FileUpload/demo.mp4", shadowOf((VideoView) s.top().findViewById(R.id.videoView_internet)).getVideoURIString());
	}

	@Test
	public void h1_theFilesTabVisitedAgain() {
		filesTab();
		TabHost tabs = (TabHost) s.top().findViewById(R.id.tabhost5);
		// Leaving the files tab and coming back must list the server's files again, and the add
		// menu must still offer the video entry. in() throws if that entry is missing.
		s.click(tabs.getTabWidget().getChildTabViewAt(0), false);
		s.settle();
		s.click(tabs.getTabWidget().getChildTabViewAt(1), false);
		s.settle();
		s.until("the server's files again", () -> shown().contains("Welcome video"));
		click("img_add_project");
		in(dialog(), "ll_add_video");
	}

	@Test
	public void h2_subFolders() {
		filesTab();
		item("pull_refresh_grid1", 0);
		s.until("Promotions", () -> s.top() instanceof FileInternetActivity && shown().contains("Summer") && shown().contains("Logo"));
		Activity promotions = s.top();
		// The search climbs from Logo's text to the row directly under the AdapterView, so that
		// the thumbnail found is Logo's own and not another row's.
		View logo = in(promotions.getWindow().getDecorView(), "Logo");
		while (!(logo.getParent() instanceof AdapterView))
			logo = (View) logo.getParent();
		ImageView thumb = logo.findViewById(R.id.img_proj);
		// A width of 16 is what the test expects of Logo's decoded picture. An empty or
		// placeholder drawable fails the check.
		s.until("Logo's picture, from the user's server", () -> thumb.getDrawable() instanceof BitmapDrawable b && b.getBitmap() != null && b.getBitmap().getWidth() == 16);
		item("grid_refush", 0);
		// Opening Summer pushes another FileInternetActivity, so the test waits for a top activity
		// that differs from Promotions.
		s.until("Summer, empty", () -> s.top() != promotions && s.top() instanceof FileInternetActivity);
		click("img_add_project");
		click("ll_add_document");
		type("tv_projectname", "June");
		click(str(R.string.ok));
		s.until("June in Summer", () -> shownIn(s.top()).contains("June"));
		LanServer.Item june = item("June");
		// "2" is the parent id the test expects for a folder created inside Summer.
		assertEquals("2", june.ParentId);
	}

	@Test
	public void h2_uploadAfterADeeperFolderClosed() throws Exception {
		File clip = tmp.newFile("clip.mp4");
		// The clip to upload is a copy of the served video, so its bytes and length are known.
		Files.copy(new File(srv.folder(), "FileUpload/demo.mp4").toPath(), clip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		filesTab();
		item("pull_refresh_grid1", 0);
		s.until("Promotions", () -> s.top() instanceof FileInternetActivity && shown().contains("Summer"));
		Activity promotions = s.top();
		item("grid_refush", 0);
		s.until("Summer", () -> s.top() != promotions && s.top() instanceof FileInternetActivity);
		// Closing Summer returns to Promotions before the upload. The upload must then go to the
		// folder now shown, not the closed deeper one.
		back();
		s.until("back in Promotions", () -> s.top() == promotions);
		click("img_add_project");
		click("ll_add_video");
		s.pick(clip.getPath());
		s.settle();
		type("tv_projectname", "Promo B");
		click(str(R.string.save));
		s.until("Promo B in Promotions", () -> item("Promo B") != null && shownIn(s.top()).contains("Promo B"));
		// MaterialFileId "1" puts Promo B in Promotions. h3_uploadAVideo expects "0" for an upload
		// at the top level.
		assertEquals("1", item("Promo B").MaterialFileId);

		s.back(); // the add menu
		longItem("grid_refush", position("grid_refush", "Promo B"));
		click("iv_down_file_document");
		String url = item("Promo B").FileUrl; // saved under the name that its project names
		// The download goes to a folder named after the file name up to its first dot. For
		// example, FileUrl "abc.mp4" is saved as XCOLUND_DATA + "abc/abc.mp4".
		File saved = new File(MyApplication.XCOLUND_DATA + url.split("[.]")[0], url);
		s.until("Promo B downloaded", () -> saved.length() == clip.length());
	}

	@Test
	public void h3_uploadAVideo() throws Exception {
		File clip = tmp.newFile("clip.mp4");
		Files.copy(new File(srv.folder(), "FileUpload/demo.mp4").toPath(), clip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		filesTab();
		click("img_add_project");
		click("ll_add_video");
		s.pick(clip.getPath());
		s.settle();
		// The name field defaults to the picked file's name without its extension: "clip.mp4"
		// gives "clip".
		assertEquals("clip", text("tv_projectname"));
		type("tv_projectname", "Beach");
		click(str(R.string.save));
		s.until("Beach listed", () -> shownIn(s.top()).contains("Beach"));
		LanServer.Item beach = item("Beach");
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(srv.folder(), "FileUpload/" + beach.FileUrl).toPath()));
		assertEquals("0", beach.MaterialFileId);
	}

	@Test
	public void h3_uploadALocalProject() throws Exception {
		File dir = new File(MyApplication.projectPath, "walk");
		dir.mkdirs();
		byte[] video = Files.readAllBytes(new File(srv.folder(), "FileUpload/demo.mp4").toPath());
		Files.write(new File(dir, "walk.mp4").toPath(), video);
		Files.writeString(new File(dir, "walk.xml").toPath(), "<project/>");
		// Storing the entry under the ungrouped key is what makes the local picker list the walk
		// project as its first group's first child.
		s.app.getSharedPreferences("ledmidea", 0).edit().putString("未分组", "#Walk@" + new File(dir, "walk.xml").getPath()).commit();
		filesTab();
		click("img_add_project");
		click("ll_add_local_pj");
		item("liv_local_group", 0);
		item("liv_local_group_child_pj", 0);
		click("txt_ok");
		s.until("Walk listed", () -> shownIn(s.top()).contains("Walk"));
		assertArrayEquals(video, Files.readAllBytes(new File(srv.folder(), "FileUpload/" + item("Walk").FileUrl).toPath()));
		// The upload reads the phone's project and must leave its video unchanged.
		assertArrayEquals(video, Files.readAllBytes(new File(dir, "walk.mp4").toPath())); // the phone's project as it was
	}

	@Test
	public void h4_newFolderRenameDelete() {
		filesTab();
		click("img_add_project");
		click("ll_add_document");
		type("tv_projectname", "Autumn");
		click(str(R.string.ok));
		s.until("Autumn listed", () -> shownIn(s.top()).contains("Autumn"));
		// ParentId "0" marks a folder at the top of the server's tree.
		assertEquals("0", item("Autumn").ParentId);
		s.back(); // the add menu

		// Rows are found by text, since the new folder's position in the grid is not fixed.
		longItem("pull_refresh_grid1", position("pull_refresh_grid1", "Autumn"));
		click("iv_rename_file_document");
		// The rename dialog opens from the row's popup, so its fields are looked up in the newest
		// dialog and not in the activity's window.
		typeIn(dialog(), "tv_projectname", "Fall");
		clickIn(dialog(), str(R.string.ok));
		s.until("renamed", () -> shownIn(s.top()).contains("Fall"));
		assertNull(item("Autumn"));

		longItem("pull_refresh_grid1", position("pull_refresh_grid1", "Fall"));
		click("iv_delete_file");
		clickIn(dialog(), str(R.string.ok));
		s.until("deleted", () -> !shownIn(s.top()).contains("Fall"));
		assertNull(item("Fall"));
	}

	@Test
	public void h5_downloadAFolderAndAFile() throws Exception {
		filesTab();
		longItem("pull_refresh_grid1", 0); // Promotions, with Logo in it
		// The long press on Promotions opens a popup, so the video's row is clicked directly
		// through the activity's window, beneath the popup.
		s.item(in(s.top().getWindow().getDecorView(), "pull_refresh_grid1"), 1, false); // and the video, under the popup
		click("iv_down_file_document");
		File video = new File(MyApplication.XCOLUND_DATA + "demo/demo.mp4"), logo = new File(MyApplication.XCOLUND_DATA + "logo/logo.png");
		// Two downloaded projects make the preference read "#a@...#b@...". Splitting on "#" gives
		// a leading empty string plus two entries, which is 3.
		s.until("both downloaded", () -> ungrouped().split("#").length == 3);
		assertEquals(1554, video.length());
		assertArrayEquals(Files.readAllBytes(new File(srv.folder(), "FileUpload/logo.png").toPath()), Files.readAllBytes(logo.toPath()));
		// Promotions' Logo is saved as its own project, listed after the video.
		assertEquals("#Welcome video@" + MyApplication.projectPath + "demo/demo.xml#Logo@" + MyApplication.projectPath + "logo/logo.xml", ungrouped());
		assertTrue(new File(MyApplication.projectPath + "logo/logo.xml").length() > 0);
	}

	@Test
	public void h6_pushFilesToCloudScreens() {
		filesTab();
		longItem("pull_refresh_grid1", 1); // the video
		click("iv_up_file_document");
		// Pushing a file first opens the group list. Picking Lobby shows its online screens.
		s.until("the groups", () -> s.top() instanceof ScreenGroupActivity && shown().contains("Lobby"));
		item("recyclerview_group", 0);
		s.until("Lobby's online screens", () -> s.top() instanceof UpLoadScreenGroupInfoActivity && shown().contains("Entrance"));
		click("img_unselect");
		click("img_upload");
		s.until("back at the files", () -> s.top() instanceof DalvofenMainActivity);
		for (String no : new String[] { "1001", "1002" })
			assertEquals(List.of("Welcome video"), srv.playList(no).stream().map(p -> p.MaterialName).collect(Collectors.toList()));
		// The server's material list holds 5 entries once the push has added the video to both
		// screens.
		assertEquals(5, srv.materials().size());
	}

	// ---- the rules: status replies and empty lists

	/** AddBingScreenActivity's submit: a reply holding "0" is success, "3" failure, neither: nothing. */
	@Test
	public void statusRepliesSuccessFailureAndNeither() throws Exception {
		// The reply sits in a one-element array, so the handler lambda reads whichever value the
		// test sets before each submit.
		String[] reply = { "" };
		// The counter goes up only after a submit's reply body has been written and closed, so
		// when it reaches a count, that reply has been sent.
		AtomicInteger submits = new AtomicInteger();
		canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		canned.createContext("/", x -> {
			// A request for the screen list always gets the same one-screen list. Every other path
			// gets the current reply.
			boolean list = x.getRequestURI().getPath().endsWith("YunBingList_API.ashx");
			byte[] b = (list ? "{\"ScreenList\":[{\"Number\":\"7\",\"Name\":\"Roof\",\"Online\":\"true\",\"NumberConnections\":\"1\"}]}" : reply[0]).getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(b);
			}
			if (!list) submits.incrementAndGet();
		});
		canned.start();
		// The app is pointed straight at the canned server, and the activity is started with Id=2
		// without passing through network mode.
		Global.TEMP_SERVER = "http://127.0.0.1:" + canned.getAddress().getPort() + "/";
		s.start("netproject.AddBingScreenActivity", "Id=2");
		s.until("Roof", () -> shown().contains("Roof"));
		item("recyclerview_group", 0);
		Activity add = s.top();
		// Toasts are cleared here, so the count of 0 at 671 is about the first submit only.
		ShadowToast.reset();

		// "5" is neither success nor failure, so the activity stays open and shows no toast.
		reply[0] = "{\"msg\":\"5\"}";
		click("btn_submit");
		s.until("answered", () -> submits.get() == 1);
		s.settle();
		assertFalse(add.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());

		reply[0] = "{\"msg\":\"3\"}";
		click("btn_submit");
		s.until("failure", () -> ShadowToast.showedToast("添加失败"));
		assertFalse(add.isFinishing());

		reply[0] = "{\"msg\":\"0\"}";
		click("btn_submit");
		// A reply of "0" shows the success toast and closes the activity.
		s.until("success", () -> ShadowToast.showedToast("添加成功") && add.isDestroyed());
	}

	/** A material list that comes back empty clears the list and says so. */
	@Test
	public void emptyMaterialList() {
		networkMode();
		// Entrance (row 1) holds only the video. Deleting it makes the refetch return an empty
		// list, which must empty the shown list and show the toast the test names.
		item("pull_refresh_grid", 1);
		s.until("Entrance's material", () -> s.top() instanceof NetBingScreenContentActivity && shown().contains("Welcome video"));
		item("liv_show", 0);
		item("grid_item", 2);
		s.until("the list emptied", () -> ShadowToast.showedToast("没数据"));
		assertEquals(0, ((ListView) s.top().findViewById(R.id.liv_show)).getCount());
		assertTrue(srv.materials().stream().noneMatch(m -> m.yunBingNumber.equals("1002")));
	}

	// ---- steps

	void networkMode() {
		// Opens the switch dialog from the side menu and connects to the LAN server. It then waits
		// for an offline screen to be listed and for the drawer to close, so later steps start
		// from a closed drawer.
		click("img_leftMenu");
		click("txt_change");
		type("tv_projectname", "127.0.0.1:" + PORT);
		click(str(R.string.ok));
		s.until("the server's screens", () -> shown().contains("Parking"));
		s.until("the drawer closed", () -> !DalvofenMainActivity.drawerLayout.isDrawerOpen(android.view.Gravity.LEFT));
	}

	android.app.Fragment screensTab() {
		// The fragment in the screens container is the local or the network variant, depending on
		// the mode.
		return s.top().getFragmentManager().findFragmentById(R.id.linearLayout_screen_op);
	}

	void filesTab() {
		// Tab 1 is the files tab. Its guide shows on each test because start() clears isFileGuide.
		// The test clicks guide 4 and then guide 3 before waiting for the server's files.
		networkMode();
		TabHost tabs = (TabHost) s.top().findViewById(R.id.tabhost5);
		s.click(tabs.getTabWidget().getChildTabViewAt(1), false);
		s.until("the files guide", () -> Start.views(s.top().getWindow().getDecorView()).stream().anyMatch(v -> v.getId() == R.id.img_guide4));
		click("img_guide4");
		click("img_guide3");
		s.until("the server's files", () -> shown().contains("Welcome video"));
	}

	void openGroup(int n) {
		// Opens the group list from the side menu in network mode, then the n-th group, in the
		// server's order.
		networkMode();
		click("img_leftMenu");
		click("tv_screengroup");
		s.until("the groups", () -> s.top() instanceof ScreenGroupActivity && shown().contains("Outdoor"));
		item("recyclerview_group", n);
		s.until("the group", () -> s.top() instanceof BingScreenInfoActivity);
	}

	String str(int id) {
		return s.app.getString(id);
	}

	void click(String v) {
		// Views are found by resource name or text through Start. Settling after each click lets
		// the app's queued work run before the next step.
		s.click(s.find(v), false);
		s.settle();
	}

	void type(String v, String text) {
		((TextView) s.find(v)).setText(text);
	}

	void item(String list, int n) {
		// A short click on row n, followed by settling. longItem differs only in the long press.
		s.item(s.find(list), n, false);
		s.settle();
	}

	void longItem(String list, int n) {
		s.item(s.find(list), n, true);
		s.settle();
	}

	void seek(String v, int n) {
		// Start.seek declares Exception. Wrapping it in an AssertionError fails the test and keeps
		// the cause.
		try {
			Start.seek((SeekBar) s.find(v), n);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	void back() {
		s.back();
		s.settle();
	}

	String text(String v) {
		return ((TextView) s.find(v)).getText().toString();
	}

	/** The texts of the window in front. */
	String shown() {
		return s.texts();
	}

	/** The texts of the top activity's window (a popup or dialog may be in front of it). */
	String shownIn(Activity a) {
		return shownIn(a.getWindow().getDecorView());
	}

	/** The newest dialog: a dialog opened from a popup window lies over it. */
	View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d.getWindow().getDecorView();
	}

	View in(View root, String name) {
		// getIdentifier returns 0 for a name with no id, and then only text matches count. Because
		// && binds tighter than ||, a view matches by id or by equal text, and the first match in
		// Start.views order is returned.
		int id = s.app.getResources().getIdentifier(name, "id", Start.PKG);
		for (View v : Start.views(root))
			if (id != 0 && v.getId() == id || v instanceof TextView t && t.getText().toString().equals(name)) return v;
		throw new AssertionError("no view " + name);
	}

	void clickIn(View root, String name) {
		s.click(in(root, name), false);
		s.settle();
	}

	void typeIn(View root, String name, String text) {
		((TextView) in(root, name)).setText(text);
	}

	/** The row of list that shows text. */
	int position(String list, String text) {
		// Each row is built afresh with getView. Matching text + "\n" ends at a line break, so
		// "Fall" does not match "Fallen", though it does match a text ending in "Fall".
		AdapterView<?> av = list(list);
		for (int k = 0; k < av.getCount(); k++)
			if (shownIn(av.getAdapter().getView(k, null, av)).contains(text + "\n")) return k;
		throw new AssertionError("no row " + text);
	}

	String shownIn(View root) {
		// Joins every TextView's text in the tree, each followed by a line break. For a row
		// showing "Fall" and "3", this gives "Fall\n3\n".
		StringBuilder b = new StringBuilder();
		for (View v : Start.views(root))
			if (v instanceof TextView t) b.append(t.getText()).append('\n');
		return b.toString();
	}

	/** The list (AdapterView) named list or inside it. */
	AdapterView<?> list(String name) {
		// The first AdapterView within the named view's tree, the named view included. get()
		// throws if there is none.
		return (AdapterView<?>) Start.views(s.find(name)).stream().filter(v -> v instanceof AdapterView).findFirst().get();
	}

	boolean commanded(String screen, String command) {
		// True once the server has recorded this command for this screen number, at any point in
		// the test.
		return srv.commands().stream().anyMatch(c -> c.screenNo().equals(screen) && c.command().equals(command));
	}

	List<String> groupNames() {
		return srv.groups().stream().map(g -> g.GroupName).collect(Collectors.toList());
	}

	LanServer.Item item(String name) {
		// Returns the first server file or folder with this exact name, or null when none exists,
		// which h4 relies on.
		for (LanServer.Item i : srv.files())
			if (i.FileName.equals(name)) return i;
		return null;
	}

	String ungrouped() {
		// Reads the app's ungrouped project list, and an empty string when nothing has been stored
		// yet.
		return s.app.getSharedPreferences("ledmidea", 0).getString("未分组", "");
	}

}
