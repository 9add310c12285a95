package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.fragment.LocalProjectFragment;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.xml.PullBuildXMLService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Card;

/**
 * Local mode: projects, groups and publishing them to screens (jobs D1-D7, D9, F1, F2), run through
 * the app's screens against stand-in cards.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalProjectsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final Start s = new Start();
	final List<Card> cards = new ArrayList<>();

	@After
	public void close() {
		s.close();
		for (Card c : cards) c.stop();
	}

	Card card(String address, String name) throws IOException {
		Card c = Card.start(address, name, tmp.newFolder());
		cards.add(c);
		return c;
	}

	void run(String... lines) {
		for (String l : lines) s.run(l);
	}

	void until(BooleanSupplier done) {
		s.until("the awaited state", done);
	}

	boolean shows(String text) {
		return s.texts().contains(text);
	}

	void launch(int screens) {
		s.launch();
		until(() -> MyApplication.connectionInfoVector.size() >= screens);
	}

	SharedPreferences prefs() {
		return s.app.getSharedPreferences("ledmidea", Context.MODE_PRIVATE);
	}

	File picture(String name, int w, int h, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = tmp.newFile(name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	/** A project folder in XCloudData as the app keeps one: the media and a project XML naming it. */
	static File project(String name, File media) throws Exception {
		File dir = new File(MyApplication.projectPath + name);
		dir.mkdirs();
		Files.copy(media.toPath(), new File(dir, media.getName()).toPath());
		XImage x = new XImage();
		x.setFilename(media.getName());
		ListElement le = new ListElement();
		le.setKey("1006");
		le.setImageList(new ArrayList<>(List.of(x)));
		ImageProject p = new ImageProject();
		p.setProjectName(name);
		p.setListElement(new ArrayList<>(List.of(le)));
		File xml = new File(dir, name + "1.xml");
		new PullBuildXMLService().buildViodeXML(p, new FileOutputStream(xml));
		return xml;
	}

	static List<String> files(Card c, String dir) {
		String[] n = new File(c.folder(), dir).list();
		Arrays.sort(n);
		return Arrays.asList(n);
	}

	/** Screens tab: check the first screen, open the upload page, back to the projects console, tick the screen there. */
	void console(int screens) {
		run("click txt_chose", "back", "item pull_refresh_grid 0", "click ib_more", "item gv_menu 0", "click bt_back");
		// the console forgets the screens and shows them again as they announce themselves
		until(() -> MyApplication.connectionInfoVector.size() == screens && MyApplication.connectionInfoVector.stream().allMatch(i -> i.isShow()));
		until(() -> ((android.view.ViewGroup) s.find("recyclerview_image")).getChildCount() == screens); // the strip shows them
		run("item recyclerview_image 0");
	}

	/** Threads inside screen c's poll of the discovered screens (refreshIpList or startMyService). */
	static long polls(Class<?> c) {
		return Thread.getAllStackTraces().values().stream().filter(t -> Arrays.stream(t).anyMatch(f -> f.getClassName().equals(c.getName())
				&& (f.getMethodName().equals("refreshIpList") || f.getMethodName().equals("startMyService")))).count();
	}

	/** Console: add a picture or video project from the gallery into group number `group` of the chooser. */
	void addProject(String type, File media, int group) {
		int before = new File(MyApplication.projectPath).list().length;
		run("click iv_add", "click tv_addproject", "click " + type, "pick " + media, "click Save", "item lv_chose_group " + group, "click Yes");
		until(() -> new File(MyApplication.projectPath).list().length > before);
		s.waitFor(0.5);
	}

	// ---- the jobs

	/** D1 + D2: the checked screen gets the chosen project's files in /rec_bmp and a playlist naming it. */
	@Test
	public void uploadsProjectsToTheCheckedScreen() throws Exception {
		Card c = card("127.0.0.2", "Screen-1");
		File xml = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		launch(1);
		console(1);
		run("click ib_more", "item gv_menu 0", "click iv_addprojectlist");
		assertTrue(shows("tv_screen: Screen-1"));
		run("click cb_check", "click bt_yes", "click bt_projectList");
		assertTrue(shows("textView_project_name: sun"));
		run("back", "click bt_upload");
		until(() -> c.publishes() >= 2);
		assertEquals(List.of("sun.png", xml.getName()), files(c, "rec_bmp"));
		assertEquals(List.of(xml.getName()), c.playlist());
		assertTrue(Files.readString(new File(c.folder(), "manager_xmls/playlist.xml").toPath()).contains(xml.getName()));
	}

	/** D2: only the ticked project of a group is chosen for the screen. */
	@Test
	public void choosesProjectsForOneScreen() throws Exception {
		card("127.0.0.2", "Screen-1");
		project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		project("sea", picture("sea.png", 192, 640, Color.BLUE));
		launch(1);
		console(1);
		run("click ib_more", "item gv_menu 0", "click iv_addprojectlist", "item lv_projectlist 0");
		assertTrue(shows("tv_projectlist: sun") && shows("tv_projectlist: sea"));
		android.widget.ListView lv = (android.widget.ListView) s.find("lv_projectlist");
		for (int k = 0; k < lv.getChildCount(); k++)
			if (((android.widget.TextView) lv.getChildAt(k).findViewById(R.id.tv_projectlist)).getText().toString().equals("sea"))
				s.click(lv.getChildAt(k).findViewById(R.id.cb_check), false);
		run("click bt_yes", "click bt_projectList");
		assertTrue(shows("textView_project_name: sea"));
		assertFalse(shows("textView_project_name: sun"));
	}

	/** D1: progress while the files go up a slow link; cancel stops the upload before the last file and the publish. */
	@Test
	public void cancelStopsTheUpload() throws Exception {
		Card c = card("127.0.0.2", "Screen-1").uploadRate(500_000);
		for (String name : new String[] { "film", "show" }) {
			File media = new File(tmp.getRoot(), name + ".mp4");
			Files.write(media.toPath(), new byte[1_100_000]);
			project(name, media);
		}
		launch(1);
		console(1);
		run("click ib_more", "item gv_menu 0", "click iv_addprojectlist", "click cb_check", "click bt_yes", "click bt_upload");
		assertTrue(shows("tv_screenname: Screen-1") && shows("tv_totalsize: 2"));
		run("click Cancel", "wait 6");
		assertTrue(files(c, "rec_bmp").size() < 4);
		assertEquals(0, c.publishes());
		assertEquals(List.of(), files(c, "manager_xmls"));
		run("click bt_upload"); // again
		until(() -> c.publishes() >= 2);
		assertEquals(4, files(c, "rec_bmp").size());
	}

	/** D1 from a fresh start: Upload waits for a project; the chooser lists the phone's projects although the console was never shown. */
	@Test
	public void uploadsWithoutOpeningTheConsole() throws Exception {
		Card c = card("127.0.0.2", "Screen-1");
		File xml = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		LocalProjectFragment.projectList = null; // as in a new process: an earlier test's console left it
		s.strict = true;
		launch(1);
		run("click txt_chose", "back", "item pull_refresh_grid 0", "click ib_more", "item gv_menu 0", "click bt_upload");
		assertTrue(shows("bt_upload: Upload")); // no project chosen yet: a toast, and no progress dialog
		run("click iv_addprojectlist");
		run("item lv_projectlist 0", "click cb_check", "click bt_yes", "click bt_upload");
		until(() -> c.publishes() >= 2);
		assertEquals(List.of("sun.png", xml.getName()), files(c, "rec_bmp"));
	}

	/** D3: the test package goes to the card and the card's /config/test.txt is shown. */
	@Test
	public void runsTheScreenTestPackage() throws Exception {
		Card c = card("127.0.0.2", "Screen-1");
		launch(1);
		console(1);
		run("click ib_more", "item gv_menu 0", "click bt_test");
		until(() -> shows("tv_show: test.xml: 76 bytes, version/led_net.zip: 140 bytes"));
		assertEquals(1, c.selfTests());
		run("click iv_back_fanhui");
		assertTrue(shows("bt_test: Test"));
	}

	/** D4: a screen's play list: list, play, download, delete, refresh. */
	@Test
	public void managesAScreensPlayList() throws Exception {
		Card c = card("127.0.0.2", "Screen-1");
		File xml = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		// the screen holds the project, the phone does not
		for (File f : xml.getParentFile().listFiles()) Files.move(f.toPath(), new File(c.folder(), "rec_bmp/" + f.getName()).toPath());
		xml.getParentFile().delete();
		launch(1);
		console(1);
		run("click ib_more", "item gv_menu 0", "click iv_screenname");
		until(() -> shows("tv_projectlist: sun"));
		run("click cb_check", "click btn_playlistvedio");
		until(() -> c.publishes() == 1);
		assertEquals(List.of(xml.getName()), c.playlist());
		run("click btn_downloadvedio");
		File got = new File(MyApplication.XCOLUND_DATA + "/sun/sun.png");
		until(got::isFile);
		assertTrue(new File(got.getParentFile(), xml.getName()).isFile());
		run("click Yes", "click btn_deletevedio");
		until(() -> files(c, "rec_bmp").isEmpty());
		run("click btn_refreshplaylist");
		s.waitFor(1);
		assertFalse(shows("tv_projectlist: sun"));
	}

	/** D5: the console adds a gallery picture into a new group, finds it, and sends a menu command to the ticked screen. */
	@Test
	public void consoleAddsFindsAndCommands() throws Exception {
		Card c = card("127.0.0.2", "Screen-1");
		launch(1);
		console(1);
		run("click iv_add", "click tv_addgroup", "type tv_groupname Shop", "click Save");
		addProject("Picture", picture("beach.png", 384, 640, Color.CYAN), 1);
		run("item listView_local_project 1");
		assertTrue(shows("textView_pro_name: Shop") && shows("textView_pro_name: beach"));
		run("type editText_project_name bea", "click iv_project_search");
		assertTrue(shows("tv_secrchproname: beach"));
		File[] dirs = new File(MyApplication.projectPath).listFiles();
		assertEquals(1, dirs.length);
		assertEquals(2, dirs[0].list().length);
		run("click ib_more", "item gv_menu 4", "click Yes");
		until(() -> c.clears() == 1);
		// the RGB test panel sends the layout that is checked, also when it opens again with it checked
		run("click bt_screenoption", "item gv_menu 4", "click shu192_640", "click bt_yescon", "click bt_fanhui");
		until(() -> c.commands().stream().filter(f -> f.startsWith("7D A7")).count() == 1);
		run("click bt_screenoption", "click bt_screenoption", "item gv_menu 4", "click bt_yescon"); // the menu closes, then opens
		until(() -> c.commands().stream().filter(f -> f.startsWith("7D A7")).count() == 2);
		run("click ll_refresh");
		until(() -> polls(LocalProjectFragment.class) == 1); // the refresh's poll replaces the one onResume started

		s.stack.get(s.stack.size() - 1).c().recreate(); // as the system does, through the fragments' no-argument constructors
		s.settle();
		assertTrue(shows("textView_pro_name: Shop")); // the groups load again
	}

	/** D6: a picture project shows its picture, a video project plays its video. */
	@Test
	public void playsALocalProjectOnThePhone() throws Exception {
		card("127.0.0.2", "Screen-1");
		File clip = new File(tmp.getRoot(), "clip.mp4");
		Files.write(clip.toPath(), new byte[1000]);
		project("clip", clip);
		launch(1);
		console(1);
		addProject("Picture", picture("sun.png", 192, 640, Color.YELLOW), 0);
		run("item listView_local_project 0", "click sun");
		ImageView image = s.top().findViewById(R.id.image_player);
		assertTrue(s.top() instanceof ProjectMediaActivity && image.isShown() && image.getDrawable() != null);
		run("back");
		until(() -> shows("textView_pro_name: clip"));
		run("click clip");
		VideoView video = s.top().findViewById(R.id.videoView);
		assertTrue(video.isShown());
		assertTrue(org.robolectric.Shadows.shadowOf(video).getVideoPath().endsWith("/clip/clip.mp4"));
	}

	/** D7: two screens get one project each, then play in sync under the chosen main screen. */
	@Test
	public void assignsAndSyncsNearbyScreens() throws Exception {
		Card one = card("127.0.0.2", "Screen-1"), two = card("127.0.0.3", "Screen-2");
		File sun = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		File sea = project("sea", picture("sea.png", 192, 640, Color.BLUE));
		launch(2);
		console(2);
		run("click bt_screenoption", "item gv_menu 0", "click cb_check", "click cb_check", "click bt_upload"); // checked, then unchecked
		assertEquals(s.app.getString(R.string.tochoseproject), ShadowToast.getTextOfLatestToast());
		run("click cb_check", "click bt_upload");
		until(() -> one.publishes() >= 2 && two.publishes() >= 2);
		List<String> got = new ArrayList<>(one.playlist());
		got.addAll(two.playlist());
		got.sort(null);
		assertEquals(List.of(sea.getName(), sun.getName()), got);
		run("click Yes");
		int main = s.texts().indexOf(": Screen-1") < s.texts().indexOf(": Screen-2") ? 0 : 1;
		run("item rv_screen " + main, "click bt_synchronous");
		until(() -> one.syncScreens() == 2);
		assertEquals(List.of("127.0.0.3"), one.syncIps());
		assertEquals(1, two.syncSteps());
		assertTrue(files(one, "manager_xmls").contains("ip.xml"));

		// cancel takes every screen out of synchronisation and sets up none
		ShadowToast.reset();
		run("click bt_cancle_synchronous");
		until(() -> (s.app.getString(R.string.canclsys) + s.app.getString(R.string.success)).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, two.syncSteps());
		s.waitFor(2);
		assertEquals(1, one.commands().stream().filter(f -> f.startsWith("7D 18")).count());

		// a sync that fails (a screen gone) does not block the next one
		two.stop();
		run("click bt_synchronous");
		until(() -> (s.app.getString(R.string.canclsys) + s.app.getString(R.string.failure)).equals(ShadowToast.getTextOfLatestToast()));
		Card back = card("127.0.0.3", "Screen-2");
		until(() -> PlaySocketService.getSocket("127.0.0.3") != null && PlaySocketService.getSocket("127.0.0.3").isConnected());
		run("click bt_synchronous");
		until(() -> back.syncSteps() == 1);
	}

	/** F1 + D9: the projects of a group, here the ungrouped one, go to the screen ticked in ChoseScreenUpActivity. */
	@Test
	public void uploadsAGroupToScreens() throws Exception {
		Card c = card("127.0.0.2", "Screen-1");
		File xml = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		prefs().edit().putString("groups", "未分组@Shop").putString("未分组", "sun@" + xml).commit();
		launch(1);
		run("click Material management", "longitem document_gv 0", "click iv_up_file");
		assertTrue(s.top() instanceof ChoseScreenUpActivity);
		run("item recyclerview_image 0", "click img_up");
		until(() -> c.publishes() >= 2);
		assertEquals(List.of("sun.png", xml.getName()), files(c, "rec_bmp"));
		assertEquals(List.of(xml.getName()), c.playlist());
	}

	/** F1: cancel during a group upload stops it before the last file and the publish, and throws nothing. */
	@Test
	public void cancelStopsAGroupUpload() throws Exception {
		s.strict = true;
		Card c = card("127.0.0.2", "Screen-1").uploadRate(500_000);
		List<String> group = new ArrayList<>();
		for (String name : new String[] { "film", "show" }) {
			File media = new File(tmp.getRoot(), name + ".mp4");
			Files.write(media.toPath(), new byte[1_100_000]);
			group.add(name + "@" + project(name, media));
		}
		prefs().edit().putString("groups", "未分组@Shop").putString("未分组", String.join("#", group)).commit();
		launch(1);
		run("click Material management", "longitem document_gv 0", "click iv_up_file", "item recyclerview_image 0", "click img_up", "click Cancel", "wait 6");
		assertTrue(files(c, "rec_bmp").size() < 4);
		assertEquals(0, c.publishes());
	}

	/** F1: groups added, renamed and deleted in the grid; the others keep their projects. */
	@Test
	public void groupRenameAndDeleteKeepTheOthers() throws Exception {
		prefs().edit().putString("groups", "未分组@Shop@Hall").putString("Shop", "a@/p/a/a.xml").putString("Hall", "b@/p/b/b.xml").commit();
		launch(0);
		run("click Material management", "click iv_add", "type tv_groupname Cafe", "click Save");
		assertEquals("未分组@Shop@Hall@Cafe", prefs().getString("groups", null));
		run("longitem document_gv 1", "click iv_rename_file", "type et_rename Market", "click Save", "back");
		assertEquals("未分组@Market@Hall@Cafe", prefs().getString("groups", null));
		assertEquals("a@/p/a/a.xml", prefs().getString("Market", null));
		run("longitem document_gv 2", "click iv_delete_file", "click Yes");
		assertEquals("未分组@Market@Cafe", prefs().getString("groups", null));
		assertEquals("a@/p/a/a.xml", prefs().getString("Market", null));
		assertTrue(shows("textview_files: Market") && shows("textview_files: Cafe"));
		assertFalse(shows("textview_files: Hall"));
	}

	/** F2: a group opens with its projects; a cropped picture becomes a project; long press renames and deletes. */
	@Test
	public void opensAGroup() throws Exception {
		prefs().edit().putString("groups", "未分组@Shop").commit();
		launch(0);
		run("click Material management", "item document_gv 1");
		assertTrue(shows("tv_title: Shop"));
		run("click iv_add_fd", "click Picture", "pick " + picture("sea.png", 384, 640, Color.BLUE), "click tv_cut", "type tv_projectname Sea", "click Save");
		until(() -> shows("file_name: Sea"));
		String entry = prefs().getString("Shop", "");
		File dir = new File(entry.substring(entry.indexOf('@') + 1)).getParentFile();
		assertEquals(2, dir.list().length);
		run("longitem lv_file_documents 0", "click iv_rename_file_document", "type et_rename Ocean", "click Save");
		assertTrue(prefs().getString("Shop", "").startsWith("Ocean@"));
		run("longitem lv_file_documents 0", "click iv_delete_file");
		assertFalse(dir.exists());
		assertFalse(shows("file_name: Ocean"));
	}

	// ---- the rules

	/** The console's refresh reads a new project folder back, named from its XML, once; an empty folder goes. */
	@Test
	public void refreshReadsAProjectXmlFromTheFolderScan() throws Exception {
		card("127.0.0.2", "Screen-1");
		launch(1);
		console(1);
		File xml = project("p7", picture("sun.png", 192, 640, Color.YELLOW));
		Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace(">p7<", ">Sunrise<"));
		File empty = new File(MyApplication.projectPath + "empty");
		empty.mkdirs();
		run("click ll_projectrefresh", "wait 0.5", "click ll_projectrefresh", "wait 0.5");
		assertEquals("Sunrise@" + xml, prefs().getString("Unknow Group", null));
		assertFalse(empty.exists());
		run("item listView_local_project 0");
		assertTrue(shows("textView_pro_name: Sunrise"));
	}

	/** The console keeps its groups in the preferences ("groups" = names by "@", a group = "name@xml" by "#") and reads them back. */
	@Test
	public void groupsAreKeptInThePreferences() throws Exception {
		card("127.0.0.2", "Screen-1");
		File sun = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		launch(1);
		console(1);
		run("click iv_add", "click tv_addgroup", "type tv_groupname Shop", "click Save", "click ib_more", "item gv_menu 0");
		assertEquals("Unknow Group@Shop", prefs().getString("groups", null));
		assertEquals("sun@" + sun, prefs().getString("Unknow Group", null));
		assertFalse(prefs().contains("Shop"));
		// back in a new console: a project found on disk joins the ungrouped group read back from them
		File moon = project("moon", picture("moon.png", 192, 640, Color.GRAY));
		run("click bt_back", "wait 1", "click ib_more", "item gv_menu 0");
		assertEquals("Unknow Group@Shop", prefs().getString("groups", null));
		assertEquals("sun@" + sun + "#moon@" + moon, prefs().getString("Unknow Group", null));
	}

	/** With no groups saved (as the console leaves them with no group rows), its first scan lists each project once. */
	@Test
	public void theFirstScanListsEachProjectOnce() throws Exception {
		card("127.0.0.2", "Screen-1");
		File sun = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		launch(1);
		prefs().edit().remove("groups").commit();
		console(1);
		until(() -> !LocalProjectFragment.project_first.getDatas().isEmpty());
		run("wait 1");
		assertEquals(1, LocalProjectFragment.project_first.getDatas().size());
		assertEquals(sun.getPath(), LocalProjectFragment.project_first.getDatas().get(0).getProsrc());
	}

	/** Uploading with no screen checked sends nothing: the screens tab and the group upload only ask for a screen. */
	@Test
	public void uploadWithNoScreenCheckedSendsNothing() throws Exception {
		Card c = card("127.0.0.2", "Screen-1");
		File xml = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		prefs().edit().putString("groups", "未分组@Shop").putString("Shop", "sun@" + xml).commit();
		launch(1);
		run("click ib_more", "item gv_menu 0");
		assertEquals(s.app.getString(R.string.chosescreen), ShadowToast.getTextOfLatestToast());
		assertFalse(shows("bt_upload: Upload"));
		run("click Material management", "longitem document_gv 1", "click iv_up_file", "click img_up");
		assertEquals(s.app.getString(R.string.Please_select_screen), ShadowToast.getTextOfLatestToast());
		s.waitFor(1);
		assertEquals(List.of(), files(c, "rec_bmp"));
		assertEquals(0, c.publishes());
	}

	/** I10: ChoseFileFragment, started for the console's checked screen: the ticked group goes through the upload page to the card. */
	@Test
	public void fileChooserHandsTheTickedGroupToTheUploadPage() throws Exception {
		Card c = card("127.0.0.2", "Screen-1");
		File xml = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		launch(1);
		console(1);
		run("click ib_more", "item gv_menu 0", "start fragment.ChoseFileFragment ip=127.0.0.2", "click cb_check", "click bt_yes");
		s.click(s.find("linearLayout_uploadTo_led").findViewById(R.id.bt_upload), false);
		until(() -> c.publishes() >= 2);
		assertEquals(List.of("sun.png", xml.getName()), files(c, "rec_bmp"));
		assertEquals(List.of(xml.getName()), c.playlist());
	}

	/** I10: ChoseFFragment, started directly: the ticked material group goes to the screen checked on the screens tab. */
	@Test
	public void projectChooserUploadsTheTickedGroup() throws Exception {
		Card c = card("127.0.0.2", "Screen-1");
		File xml = project("sun", picture("sun.png", 192, 640, Color.YELLOW));
		prefs().edit().putString("groups", "未分组@Shop").putString("未分组", "sun@" + xml).commit();
		launch(1);
		run("click Material management", "click Screen operation");
		until(() -> MyApplication.connectionInfoVector.size() == 1 && PlaySocketService.getSocket("127.0.0.2") != null);
		run("longitem pull_refresh_grid 0", "click ll_iv_rename", "back", "back");
		run("start fragment.ChoseFFragment ip=127.0.0.2", "click cb_check", "click bt_yes", "click bt_upload");
		until(() -> c.publishes() >= 2);
		assertEquals(List.of("sun.png", xml.getName()), files(c, "rec_bmp"));
		assertEquals(List.of(xml.getName()), c.playlist());
	}
}
