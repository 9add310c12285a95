/*
 * Checks the upload screens that send saved projects to Card instances, either directly or through
 * a Card announcing a "server:" name that acts as a box. project() writes a project the way the
 * project page stores it. chooseProjectsAndStart() selects projects on FileDocumentsActivity and
 * opens ActivityScOrSer. card() starts each Card and waits until the app is connected to it, one
 * at a time. Assertions read the files each Card holds, its recorded commands, playlist and push
 * state, and the toasts and texts the app shows. PlaySocketService's static map is cleared before
 * each test, and every Card is stopped after it.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalvofen.controller.activitys.ActivityServerDetail;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.xml.PullBuildXMLService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Card;

/**
 * The screens of another version that push projects through a server box, started as the start's
 * "start" verb starts them: ActivityScOrSer with its screen and server-box choosers, and
 * ActivityServerDetail. Projects are saved as the app saves them and chosen on the project page.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerBoxTest {
	/**
	 * Three loopback addresses: two screens and one server box.
	 */
	static final String SCREEN1 = "127.0.0.2", SCREEN2 = "127.0.0.3", BOX = "127.0.0.4";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Start s = new Start();
	private final List<Card> cards = new ArrayList<Card>();

	@Before
	public void forgetEarlierConnections() {
		PlaySocketService.clearSocketMap(); // the map is static: it outlives an earlier test's app and cards
	}

	@After
	public void close() {
		s.close();
		// Covers Cards started by card() and the replacement Card added in the retry test.
		for (Card c : cards) c.stop();
	}

	/** Starts a card and waits until the app lists it and holds a connection to it (one at a time: cards found together may be left unconnected). */
	private Card card(String ip, String name) throws Exception {
		Card c = Card.start(ip, name, tmp.newFolder());
		cards.add(c);
		// Waits for both the socket and the screen-list entry, because the app may know one
		// without the other.
		s.until("card " + name, () -> PlaySocketService.getSocket(ip) != null
				&& MyApplication.connectionInfoVector.stream().anyMatch(i -> i.getIp().equals(ip)));
		return c;
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Saves a picture project as the project page does: its folder md5(name) holds the picture and the project xml. */
	private static List<String> project(String name, int bytes) throws Exception {
		// The folder is projectPath plus the MD5 of the name, and the picture is the MD5 of name +
		// ".jpg". Each of its bytes equals the name's length, so "shop" and "menu" pictures differ
		// only in size (3000 vs 5000 bytes).
		File dir = new File(MyApplication.projectPath + MD5.getMD5(name));
		dir.mkdirs();
		String picture = MD5.getMD5(name + ".jpg") + ".jpg";
		byte[] data = new byte[bytes];
		Arrays.fill(data, (byte) name.length());
		Files.write(new File(dir, picture).toPath(), data);
		// One picture item (type Video, duration 1000) in a list element with key 1006 makes up
		// the whole project.
		XImage x = new XImage();
		x.setItemIndex("item0");
		x.setDuration("1000");
		x.setFiletype("Video");
		x.setFilename(picture);
		ListElement le = new ListElement();
		le.setKey("1006");
		le.setImageList(List.of(x));
		ImageProject p = new ImageProject();
		p.setProjectName(name);
		p.setListElement(List.of(le));
		String xml = MD5.getMD5(name) + "1.xml";
		new PullBuildXMLService().buildViodeXML(p, new FileOutputStream(new File(dir, xml)));
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("ledmidea", Context.MODE_PRIVATE);
		// Entries under key 未分组 in the "ledmidea" preferences are name@xmlpath joined by "#";
		// after shop and menu the value is "shop@…1.xml#menu@…1.xml".
		String group = sp.getString("未分组", "");
		String entry = name + "@" + new File(dir, xml).getPath();
		sp.edit().putString("未分组", group.isEmpty() ? entry : group + "#" + entry).commit();
		// Returns the picture and XML names that the tests compare with the files each Card holds.
		return List.of(picture, xml);
	}

	/** Chooses the first projects of the ungrouped group for upload on the project page, then starts ActivityScOrSer. */
	private void chooseProjectsAndStart(int projects) {
		s.run("start FileDocumentsActivity");
		// A long press on row 0 starts selection with that row; later rows are added by plain
		// taps; iv_up_file_document confirms, and back leaves the page before ActivityScOrSer
		// starts.
		s.run("longitem lv_file_documents 0");
		for (int i = 1; i < projects; i++) s.run("item lv_file_documents " + i);
		s.run("click iv_up_file_document");
		s.run("back");
		s.run("start activitys.ActivityScOrSer");
	}

	/** Taps row n of the screen strip, apart enough from the last tap not to make a double tap. */
	private void tap(int n) {
		// The 0.4 s pause keeps two taps in a row from counting as a double tap.
		s.waitFor(0.4);
		s.run("item recyclerview_image " + n);
	}

	private static List<String> held(Card c, String dir) {
		String[] names = new File(c.folder(), dir).list();
		// Sorted so that comparisons with sorted() do not depend on the order the file system
		// lists names.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private boolean asked(Card box, String page) {
		return box.commands().stream().anyMatch(c -> c.contains(page));
	}

	/**
	 * Counts how often the box received a command containing page, e.g. how many times it was
	 * asked CheckeUserOpt.
	 */
	private long count(Card box, String page) {
		return box.commands().stream().filter(c -> c.contains(page)).count();
	}

	@Test
	public void projectsAreUploadedToTheChosenScreens() throws Exception {
		List<String> shop = project("shop", 3000), menu = project("menu", 5000);
		s.launch();
		Card one = card(SCREEN1, "Screen-1");
		Card two = card(SCREEN2, "Screen-2");
		card(BOX, "server:Box-1");
		chooseProjectsAndStart(2);
		// The box must not be offered among the screens.
		assertFalse(s.texts().contains("server:Box-1"));
		s.run("click img_up");
		// Uploading before any screen is ticked must only show this toast.
		assertEquals(text(R.string.Please_select_screen), latestToast());
		tap(0);
		tap(1);
		s.run("click img_up");
		s.until("upload", () -> text(R.string.upload_finish).equals(latestToast()));
		for (Card c : List.of(one, two)) {
			// Each screen must hold all four files, have last published "group", and play the two
			// project XMLs in the order chosen.
			assertEquals(sorted(shop, menu), held(c, "rec_bmp"));
			assertEquals("group", c.lastPublish());
			assertEquals(List.of(shop.get(1), menu.get(1)), c.playlist());
		}
	}

	/** The box holds project shop (its picture with other bytes than the phone's); it lacks menu. */
	private Card boxWithShop(List<String> shop) throws Exception {
		Card box = card(BOX, "server:Box-1");
		// The box's picture of shop has different bytes from the phone's, while its shop XML is an
		// exact copy; the test later checks the picture was not overwritten.
		Files.write(new File(box.folder(), "rec_bmp/" + shop.get(0)).toPath(), "the box's copy".getBytes());
		Files.copy(new File(MyApplication.projectPath + MD5.getMD5("shop"), shop.get(1)).toPath(),
				new File(box.folder(), "rec_bmp/" + shop.get(1)).toPath());
		return box;
	}

	/** Chooses the box, skips the projects it holds, checks both screens and uploads. */
	private void uploadToTheBox() {
		// tv_server switches to the box chooser, where row 0 is the only box. The box's answer
		// must list shop and not menu; tv_m1 then opens ActivityServerDetail.
		s.run("click tv_server");
		s.run("item recyclerview_image 0");
		s.until("the box's answer", () -> s.texts().contains("tv_text: shop\n"));
		assertFalse(s.texts().contains("menu"));
		s.run("click tv_m1");
		assertTrue(s.top() instanceof ActivityServerDetail);
		s.run("click img_up");
		assertEquals(text(R.string.Please_select_screen), latestToast());
		tap(0);
		tap(1);
		s.run("click img_up");
	}

	@Test
	public void theServerBoxGetsTheFilesItLacksAndPushesThemToTheScreens() throws Exception {
		List<String> shop = project("shop", 3000), menu = project("menu", 5000);
		s.launch();
		card(SCREEN1, "Screen-1");
		card(SCREEN2, "Screen-2");
		Card box = boxWithShop(shop);
		chooseProjectsAndStart(2);
		uploadToTheBox();
		s.until("push question", () -> s.texts().contains(text(R.string.server_sendproject)));
		// The box ends with all four files, has kept its own picture, and has a single
		// playlist.xml.
		assertEquals(sorted(shop, menu), held(box, "rec_bmp"));
		assertEquals("the box's copy", Files.readString(new File(box.folder(), "rec_bmp/" + shop.get(0)).toPath()));
		assertEquals(List.of("playlist.xml"), held(box, "manager_xmls"));

		s.run("click " + text(R.string.server_to_send));
		// Both screens must end in the success state, in this row order.
		String done = "tv_screenName: Screen-1\ntv_screenIp: " + SCREEN1 + "\ntv_screenState: " + text(R.string.success)
				+ "\ntv_screenName: Screen-2\ntv_screenIp: " + SCREEN2 + "\ntv_screenState: " + text(R.string.success);
		// The loading state must appear before success, showing that progress is displayed.
		s.until("pushing", () -> s.texts().contains("tv_screenState: " + text(R.string.state_loading)));
		s.until("push done", () -> s.texts().contains(done));
		assertEquals(Map.of(SCREEN1, "done", SCREEN2, "done"), box.pushState());
		s.run("click tv_upload");
		// The detail text holds a literal backslash and n between the entries, as the Java string
		// "\\n" shows.
		s.until("details", () -> s.texts().contains("tv_detail: " + SCREEN1 + "(Screen-1): done\\n" + SCREEN2 + "(Screen-2): done"));
	}

	@Test
	public void theBoxIsNotPushedToWhileBusyNorWhenTheUserSaysNotNow() throws Exception {
		List<String> shop = project("shop", 3000);
		project("menu", 5000);
		s.launch();
		card(SCREEN1, "Screen-1");
		card(SCREEN2, "Screen-2");
		Card box = boxWithShop(shop);
		// While busy the box answers with a warning (server_using). The app asks again 10 s later,
		// so CheckeUserOpt is expected twice; after cancel, 10 more seconds must bring no third
		// ask.
		box.busy(true);
		chooseProjectsAndStart(2);
		uploadToTheBox();
		String busy = text(R.string.server_using);
		s.until("busy warning", () -> s.texts().contains(busy));
		later(10); // the app asks again 10 s later
		s.until("second question", () -> count(box, "CheckeUserOpt") == 2);
		s.settle();
		assertTrue(s.texts().contains(busy));
		s.run("click " + text(R.string.cancle));
		box.busy(false);
		later(10);
		assertEquals(2, count(box, "CheckeUserOpt"));

		s.run("click img_up"); // free now
		s.until("push question", () -> s.texts().contains(text(R.string.server_sendproject)));
		// Choosing server_not_send must send no StartUploadMaterial and leave the box's push state
		// empty.
		s.run("click " + text(R.string.server_not_send));
		later(4);
		assertFalse(asked(box, "StartUploadMaterial"));
		assertTrue(box.pushState().isEmpty());
	}

	@Test
	public void aScreenTheBoxCannotReachFailsAndIsTriedAgain() throws Exception {
		List<String> shop = project("shop", 3000);
		project("menu", 5000);
		s.launch();
		card(SCREEN1, "Screen-1");
		Card two = card(SCREEN2, "Screen-2");
		Card box = boxWithShop(shop);
		chooseProjectsAndStart(2);
		// Stopping the second Card after the app connected leaves the box unable to reach it, so
		// its row must show failure and a tv_again button.
		two.stop();
		uploadToTheBox();
		s.until("push question", () -> s.texts().contains(text(R.string.server_sendproject)));
		s.run("click " + text(R.string.server_to_send));
		String failed = "tv_screenIp: " + SCREEN2 + "\ntv_screenState: " + text(R.string.failure) + "\ntv_again: ";
		s.until("failed row", () -> s.texts().contains(failed));
		assertEquals(Map.of(SCREEN1, "done", SCREEN2, "failed"), box.pushState());

		// A new Card on the same address lets tv_again push to that screen alone; the box's state
		// then holds only SCREEN2, while SCREEN1's row keeps its success.
		cards.add(Card.start(SCREEN2, "Screen-2", tmp.newFolder()));
		s.run("click tv_again");
		s.until("second push", () -> s.texts().contains("tv_screenIp: " + SCREEN2 + "\ntv_screenState: " + text(R.string.success)));
		assertEquals(Map.of(SCREEN2, "done"), box.pushState());
		assertTrue(s.texts().contains("tv_screenIp: " + SCREEN1 + "\ntv_screenState: " + text(R.string.success)));
	}

	/** Lets seconds pass on the app's clock at once, then lets its requests come back. */
	private void later(int seconds) {
		// idleFor advances the main looper's clock, so delayed posts run without waiting in real
		// time; settle() then lets the requests they send get answered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		s.settle();
	}

	@SafeVarargs
	private static List<String> sorted(List<String>... lists) {
		List<String> r = new ArrayList<String>();
		for (List<String> l : lists) r.addAll(l);
		// A null comparator sorts the names in natural string order, matching held().
		r.sort(null);
		return r;
	}
}
