/*
 * Drives the app's screen list and debug menu through their real activities under Robolectric,
 * checking both what the screens show (texts, toasts, the top activity) and what each Card
 * recorded (commands, brightness, files in its folder). Each test follows one order: card() starts
 * and registers a card, launch() or debugMenu() brings up the app and waits for the connection,
 * run() feeds scripted steps such as "click", "item", "type" and "seek", and s.until polls for the
 * asynchronous result. setUp resets static state in PlaySocketService and FragmentScreenOp, and
 * tearDown calls s.close() and then stops every card the test started. Frames are matched by their
 * exact text in commands(), and card state through Card accessors.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.fragment.FragmentScreenOp;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.weight.PullToRefreshGridView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Card;

/** Tab 1 in local mode (jobs B1-B9, C1-C8) through the real screens, against stand-in cards started here. */
@RunWith(RobolectricTestRunner.class)
public class LocalScreensTest {
	/**
	 * Two distinct loopback addresses, because PlaySocketService keys its sockets by card address
	 * (await looks them up with getSocket(c.address())), so a test with two cards needs one
	 * address each.
	 */
	static final String A = "127.0.0.2", B = "127.0.0.3";

	/**
	 * Gives each card a fresh folder through card(), and holds the copied picture in the
	 * background test; JUnit deletes it after every test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A new one is created for every test, because JUnit 4 builds a new instance of the class per
	 * test method; tearDown closes it.
	 */
	private final Start s = new Start();
	/**
	 * Every card started through card() is recorded here, so tearDown stops it even when a test
	 * fails part way.
	 */
	private final List<Card> cards = new ArrayList<>();

	/**
	 * The two statics reset below outlive a single test in the same JVM, so without this a new
	 * test's app would find the previous test's sockets or pending read.
	 */
	@Before
	public void setUp() {
		s.strict = true;
		PlaySocketService.clearSocketMap(); // connections of an earlier test's cards
		FragmentScreenOp.isflag = false; // and a read an earlier test's app left unfinished
	}

	@After
	public void tearDown() {
		s.close();
		for (Card c : cards) c.stop();
	}

	/**
	 * Starts a card on ip with the given name, serving from a new empty temporary folder. Tests
	 * put their files for the card (rec_bmp, config) under c.folder() and read them back from
	 * there.
	 */
	Card card(String ip, String name) throws Exception {
		Card c = Card.start(ip, name, tmp.newFolder());
		cards.add(c);
		return c;
	}

	/** Starts the app and waits until it lists card c and holds a connection to it. */
	void launch(Card c) {
		s.launch();
		await(c);
	}

	/**
	 * Holds until the grid has exactly cs.length items and every given card both has a socket and
	 * appears in the screen texts as ": name" plus a newline. In B1, await(a, b) waits until the
	 * count is 2 and both ": Screen-1\n" and ": Screen-2\n" are shown. Because the count must
	 * match exactly, an extra or missing card keeps it waiting.
	 */
	void await(Card... cs) {
		s.until("the cards are listed and connected", () -> {
			if (grid().getCount() != cs.length) return false;
			for (Card c : cs) if (PlaySocketService.getSocket(c.address()) == null || !s.texts().contains(": " + c.name() + "\n")) return false;
			return true;
		});
	}

	/** The debug menu of card c (the B8 test reaches it through the password). */
	void debugMenu(Card c) {
		// Opens TiaoShiActivity directly with the card's IP, without the password dialog.
		launch(c);
		run("start TiaoShiActivity IP=" + c.address());
	}

	void run(String... lines) {
		for (String l : lines) s.run(l);
	}

	Adapter grid() {
		// Looks the grid up in whichever activity is on top, so it only works while the screen
		// list is in front.
		return ((PullToRefreshGridView) s.top().findViewById(R.id.pull_refresh_grid)).getRefreshableView().getAdapter();
	}

	<T extends View> T view(String name) {
		// The cast is unchecked. Because of erasure, a wrong T fails with ClassCastException where
		// the caller assigns or uses the result, not here.
		@SuppressWarnings("unchecked")
		T v = (T) s.find(name);
		return v;
	}

	String text(String name) {
		return ((TextView) s.find(name)).getText().toString();
	}

	static String str(int id) {
		return MyApplication.getContext().getString(id);
	}

	/**
	 * Counts only exact matches, and each repeat counts once. In the power test, count(a, close)
	 * goes from 1 to 2 to 3 as each menu's power-off sends the same frame.
	 */
	static long count(Card c, String frame) {
		return c.commands().stream().filter(frame::equals).count();
	}

	// B1: the list, grid and strip, its status icon by SSID, and the refresh that clears it
	@Test
	public void screenListShowsTheCardsOnTheLanAndRefreshes() throws Exception {
		Card a = card(A, "Screen-1");
		// The phone's SSID decides the status icon, and with this one the icon checked below is
		// onlyscreen.
		PhoneWifi.connect("Cloud_Sign_0042", null, 1);
		launch(a);
		Card b = card(B, "Screen-2"); // a screen switched on later
		await(a, b);
		Activity main = s.top();
		// Both cards also show in the RecyclerView strip, not only in the grid.
		assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerview_image)).getAdapter().getItemCount());
		assertEquals(R.drawable.onlyscreen, shadowOf(((ImageView) main.findViewById(R.id.img_leftMenu)).getDrawable()).getCreatedFromResId());

		b.stop();
		run("pull pull_refresh_grid");
		s.until("the refresh drops the card that left", () -> grid().getCount() == 1 && s.texts().contains(": Screen-1\n")
				&& !s.texts().contains("Screen-2"));
		s.until("one poll", () -> LocalProjectsTest.polls(FragmentScreenOp.class) == 1); // the pull's poll replaces the one onResume started
	}

	// B3: rename writes vlc.txt to /config and the card takes the name
	@Test
	public void renameSendsTheNameToTheCard() throws Exception {
		Card a = card(A, "Screen-1");
		launch(a);
		// A long press on the first grid item opens its dialog, and the rename field starts with
		// the card's current name.
		run("longitem pull_refresh_grid 0", "click ll_iv_rename");
		assertEquals("Screen-1", text("tv_projectname"));
		run("type tv_projectname Hall A", "click " + str(R.string.save));
		s.until("the card is renamed", () -> "Hall A".equals(a.name()));
		// The new name is the whole content of config/vlc.txt, with no trailing newline.
		assertEquals("Hall A", Files.readString(new File(a.folder(), "config/vlc.txt").toPath()));
		run("back", "pull pull_refresh_grid"); // closes the dialog; a pull refreshes the list, as the toast asks
		s.until("the list refreshed with the new name", () -> s.texts().contains(": Hall A\n") && !s.texts().contains(str(R.string.pull_to_refresh_refreshing_label)));

		// No screen was checked in multi-select, so menu item 5 answers only with the
		// choose-screen toast.
		run("click ib_more", "item gv_menu 5");
		assertEquals(str(R.string.chosescreen), ShadowToast.getTextOfLatestToast());
	}

	// B4: brightness from the long-press dialog; a fresh read shows what the card holds
	@Test
	public void brightnessFromTheLongPressDialog() throws Exception {
		Card a = card(A, "Screen-1");
		launch(a);
		run("longitem pull_refresh_grid 0", "click ll_iv_light");
		// The dialog reads the card first; 255 is the brightness the card starts with.
		s.until("the dialog shows the card's brightness", () -> this.<SeekBar>view("sb_brightness").getProgress() == 255);
		run("seek sb_brightness 100", "click bt_yes");
		s.until("the card holds the brightness", () -> a.brightness() == 100);
		// Only brightness changes; the card keeps RGB at 255 and X/Y at 0.
		assertEquals(List.of(255, 255, 255, 0, 0), List.of(a.red(), a.green(), a.blue(), a.offsetX(), a.offsetY()));
		s.until("the toast", () -> str(R.string.setscreenbrightnesssuccess).equals(ShadowToast.getTextOfLatestToast()));

		// Reopening the dialog reads the card again, so the seek bar now shows 100 instead of the
		// 255 from before.
		run("back", "click ll_iv_light");
		s.until("a fresh read shows 100", () -> this.<SeekBar>view("sb_brightness").getProgress() == 100);
	}

	// B4: brightness, RGB and X/Y from the more menu's panel; out of range X is refused
	@Test
	public void colourAndOffsetFromTheMoreMenu() throws Exception {
		Card a = card(A, "Screen-1");
		launch(a);
		// Enters multi-select with the first screen checked, then more-menu item 1 opens the
		// brightness, RGB and X/Y panel.
		run("click txt_chose", "item pull_refresh_grid 0", "click ib_more", "item gv_menu 1");
		s.until("the panel shows the card's values", () -> "255".equals(text("set_tv_r")) && "0".equals(text("set_et_width")));
		// An X of 1025 is refused with the length toast; the retry with 12 goes through.
		run("seek sb_r 10", "seek sb_g 20", "seek sb_b 30", "type set_et_width 1025", "type set_et_height 34", "click bt_yes");
		assertEquals(str(R.string.checksetlenght), ShadowToast.getTextOfLatestToast());
		run("type set_et_width 12", "click bt_yes");
		s.until("the card holds the values", () -> a.offsetY() == 34);
		assertEquals(List.of(255, 10, 20, 30, 12, 34), List.of(a.brightness(), a.red(), a.green(), a.blue(), a.offsetX(), a.offsetY()));
		// Exactly one 7D 13 frame: the refused 1025 attempt sent nothing, and the accepted one
		// sent a single frame.
		assertEquals(1, a.commands().stream().filter(f -> f.startsWith("7D 13")).count());
	}

	// B5, B6: power off, restart and clear from the long-press dialog, the multi-select popup and the more menu
	@Test
	public void powerRestartAndClearFromEachMenu() throws Exception {
		Card a = card(A, "Screen-1");
		launch(a);
		// Power-off is counted by this frame rather than by powerOn. After the more menu's
		// power-off the card is already off, so the popup's power-off would not change powerOn.
		String yes = "click " + str(R.string.yes), close = "7D 16 00 06 00 67";
		run("longitem pull_refresh_grid 0", "click ll_iv_poweroff", yes);
		s.until("long press: off", () -> !a.powerOn());
		run("click ll_iv_reset", yes);
		s.until("long press: cleared", () -> a.clears() == 1);
		run("back");

		// Leaves the dialog path, then checks the first screen in multi-select, so both the more
		// menu and the popup act on it.
		run("click txt_chose", "item pull_refresh_grid 0", "click ib_more", "item gv_menu 3", yes);
		s.until("more menu: restarted", () -> a.restarts() == 1 && a.powerOn());
		run("item gv_menu 4", yes);
		s.until("more menu: cleared", () -> a.clears() == 2);
		run("item gv_menu 2", yes);
		s.until("more menu: off", () -> count(a, close) == 2);
		run("click lin_reset", yes);
		s.until("popup: cleared", () -> a.clears() == 3);
		run("click lin_shutdown", yes);
		s.until("popup: off", () -> count(a, close) == 3);
		assertFalse(a.powerOn());
	}

	// B7: what the popup does goes to every checked screen; leaving the mode unchecks them all
	@Test
	public void multiSelectActsOnEveryCheckedScreen() throws Exception {
		Card a = card(A, "Screen-1");
		launch(a);
		Card b = card(B, "Screen-2");
		await(a, b);
		run("click txt_chose");
		assertEquals(str(R.string.cancle), text("txt_chose"));
		// Both grid items are checked, so one clear from the popup must reach each card.
		run("item pull_refresh_grid 0", "item pull_refresh_grid 1", "click lin_reset", "click " + str(R.string.yes));
		s.until("both cleared", () -> a.clears() == 1 && b.clears() == 1);

		run("click lin_bringht");
		s.until("the read", () -> this.<SeekBar>view("sb_brightness").getProgress() == 255);
		TextView y = s.top().findViewById(R.id.set_et_height); // the dialog sends the more panel's X and Y: an empty one is refused
		y.setText("");
		run("click bt_yes");
		assertEquals(str(R.string.checkheight), ShadowToast.getTextOfLatestToast());
		y.setText("0");
		run("seek sb_brightness 40", "click bt_yes");
		s.until("both dimmed", () -> a.brightness() == 40 && b.brightness() == 40);
		run("back", "click txt_chose");
		assertEquals(str(R.string.chose), text("txt_chose"));
		// Leaving multi-select clears the check on every entry of connectionInfoVector, not only
		// on the two used here.
		assertTrue(MyApplication.connectionInfoVector.stream().noneMatch(c -> c.isCheck()));
	}

	// B8: the debug menu needs the password
	@Test
	public void debugMenuNeedsThePassword() throws Exception {
		Card a = card(A, "Screen-1");
		launch(a);
		// The password goes into the same tv_projectname field the rename uses, and "abc" is
		// refused.
		run("longitem pull_refresh_grid 0", "click ll_iv_debug", "type tv_projectname abc", "click " + str(R.string.ok));
		assertEquals(str(R.string.Incorrect_password), ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.pwd), text("txt_title")); // asked again
		run("type tv_projectname zdec", "click " + str(R.string.ok));
		s.until("the debug menu", () -> s.top() instanceof TiaoShiActivity);
		// The debug menu opens for the IP of the card that was long-pressed.
		assertEquals(A, text("txt_ip"));
	}

	// B9: the card's content: list /rec_bmp, play, download into XCloudData, delete
	@Test
	public void screenContentListsPlaysDownloadsAndDeletes() throws Exception {
		Card a = card(A, "Screen-1");
		// Puts the demo program and its video into the card's rec_bmp before the app starts.
		for (String f : new String[] { "demo.xml", "demo.mp4" })
			Files.copy(new File("stubs/standin/card/rec_bmp", f).toPath(), new File(a.folder(), "rec_bmp/" + f).toPath());
		new File(a.folder(), "rec_bmp/old").mkdir(); // a folder's name has no dot
		launch(a);
		run("item pull_refresh_grid 0");
		// Only one row for the three entries in rec_bmp: neither demo.mp4 nor the dotless folder
		// gets its own row.
		s.until("the list", () -> s.top() instanceof ShowScreenContentActivity && ((ListView) s.find("liv_show")).getCount() == 1);
		assertEquals("Demo", text("txt_name"));

		run("item liv_show 0", "click r_play");
		s.until("the card plays it", () -> "play".equals(a.lastPublish()));
		assertEquals(List.of("demo.xml"), a.playlist());

		run("item liv_show 0", "click r_down");
		// The download lands under XCOLUND_DATA in a folder named after the file stem, here demo.
		File video = new File(MyApplication.XCOLUND_DATA, "demo/demo.mp4");
		s.until("downloaded", () -> str(R.string.Already_exist).equals(text("txt_exists")));
		// Equal lengths show that the whole video came across.
		assertEquals(new File(a.folder(), "rec_bmp/demo.mp4").length(), video.length());
		assertTrue(new File(MyApplication.XCOLUND_DATA, "demo/demo.xml").isFile());
		// The download also registers the program under the "未分组" key of the ledmidea preferences,
		// as an entry ending in "#Demo@" plus the xml path.
		String ungrouped = s.top().getSharedPreferences("ledmidea", Context.MODE_PRIVATE).getString("未分组", "");
		assertTrue(ungrouped, ungrouped.endsWith("#Demo@" + MyApplication.XCOLUND_DATA + "demo/demo.xml"));

		run("item liv_show 0", "click r_delete");
		s.until("deleted", () -> ((ListView) s.find("liv_show")).getCount() == 0);
		// Deleting removes both demo files from rec_bmp and leaves the folder "old" in place.
		assertArrayEquals(new String[] { "old" }, new File(a.folder(), "rec_bmp").list());
	}

	// C1-C3: the debug menu's rows: restart, RGB values and X/Y position
	@Test
	public void debugMenuRestartsAndSetsRgbAndPosition() throws Exception {
		Card a = card(A, "Screen-1");
		debugMenu(a);
		// Eight rows; the tests use index 0 restart, 1 RGB, 2 X/Y, 3 background, 4 layout, 5
		// clock, 6 Wi-Fi and 7 log.
		assertEquals(8, ((ListView) s.find("liv_tiaoshi")).getCount());
		run("item liv_tiaoshi 0", "click " + str(R.string.yes));
		s.until("restarted", () -> a.restarts() == 1);

		run("item liv_tiaoshi 1");
		// Row 1 shows the shared panel with its X/Y part hidden; row 2 below hides the RGB part
		// instead.
		assertEquals(View.GONE, s.top().findViewById(R.id.lin_xy).getVisibility());
		s.until("the read", () -> "255".equals(text("set_tv_r")));
		run("seek sb_r 11", "seek sb_g 22", "seek sb_b 33", "click bt_yes");
		s.until("the card holds the colour", () -> a.blue() == 33);
		assertEquals(List.of(255, 11, 22), List.of(a.brightness(), a.red(), a.green()));

		run("back", "item liv_tiaoshi 2");
		assertEquals(View.GONE, s.top().findViewById(R.id.lin_rgb).getVisibility());
		s.until("a fresh read", () -> "11".equals(((TextView) s.top().findViewById(R.id.set_tv_r)).getText().toString()));
		// As in the more menu, an X of 2000 is refused and 100 is accepted, while Y 200 is kept
		// for the retry.
		run("type set_et_width 2000", "type set_et_height 200", "click bt_yes");
		assertTrue(ShadowToast.showedToast(str(R.string.checksetlenght)));
		run("type set_et_width 100", "click bt_yes");
		s.until("the card holds the position", () -> a.offsetX() == 100 && a.offsetY() == 200);
		// Setting the position leaves the colour from row 1 unchanged on the card.
		assertEquals(List.of(11, 22, 33), List.of(a.red(), a.green(), a.blue()));

		run("back", "back"); // the screen list's brightness dialog reads the card as well after these screens
		await(a);
		run("longitem pull_refresh_grid 0", "click ll_iv_light");
		// The list's brightness dialog reads the card too, so it shows the height of 200 set
		// through the debug menu.
		s.until("the list's read", () -> "200".equals(((TextView) s.top().findViewById(R.id.set_et_height)).getText().toString()));
	}

	// C4: a picture from the gallery becomes the card's background
	@Test
	public void backgroundPictureGoesToTheCard() throws Exception {
		Card a = card(A, "Screen-1");
		File png = tmp.newFile("bg.png");
		// REPLACE_EXISTING is needed because newFile already created the file empty.
		Files.copy(new File("src/main/res/drawable/back.png").toPath(), png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		debugMenu(a);
		run("item liv_tiaoshi 3", "click " + str(R.string.chose_image), "pick " + png);
		s.until("asks to confirm", () -> s.front().dialog() != null);
		run("click " + str(R.string.yes));
		s.until("the card shows it", () -> a.background() != null);
		// The card stores the whole picture, at the path it reports through background().
		assertEquals(png.length(), new File(a.folder(), a.background()).length());
	}

	// C5: the panel layout buttons (android:onClick) send the test frames
	@Test
	public void panelLayoutButtonsSendTheTestFrames() throws Exception {
		Card a = card(A, "Screen-1");
		debugMenu(a);
		run("item liv_tiaoshi 4", "click shu192_640");
		// Each layout button sets the card's resolution directly, with no confirmation step.
		s.until("192x640", () -> "192*640".equals(a.resolution()));
		run("click heng768_160");
		s.until("768x160", () -> "768*160".equals(a.resolution()));
		run("click shu160_640");
		s.until("160x640", () -> "160*640".equals(a.resolution()));
		run("click " + str(R.string.cancle));
		// Cancel returns to the debug menu.
		assertTrue(s.top() instanceof TiaoShiActivity);
	}

	// C6: the card's clock, black screen now, and the daily black-out (set_dark.txt)
	@Test
	public void clockBlackScreenAndDailyBlackout() throws Exception {
		Card a = card(A, "Screen-1");
		debugMenu(a);
		run("item liv_tiaoshi 5");
		// Only year and month are matched, since the time keeps moving. Months are unpadded, so a
		// clock in January 2030 must show "2030-1-".
		s.until("the card's clock", () -> text("txt_now_time").contains(a.clock().getYear() + "-" + a.clock().getMonthValue() + "-"));
		run("click swch_black_screen");
		s.until("black", () -> a.black());
		run("click swch_black_screen");
		s.until("lit", () -> !a.black());

		// Month 13 is refused with the format toast; the field expects three spaces between date
		// and time.
		run("type edittxt_time 2030-13-02   03:04:05", "click btn_update_screen_time");
		assertEquals(str(R.string.Input_time_format_is_not_correct), ShadowToast.getTextOfLatestToast());
		run("type edittxt_time 2030-01-02   03:04:05", "click btn_update_screen_time");
		s.until("the clock is set", () -> a.clock().getYear() == 2030);
		// Only the valid time sent a 7D 26 frame.
		assertEquals(1, a.commands().stream().filter(f -> f.startsWith("7D 26")).count());

		run("click swch_book_black_screen");
		// The window runs from 22:05 to 06:30 across midnight, and the card stores it as start
		// hour, start minute, end hour and end minute joined by colons.
		TimePicker from = view("timepicker_start"), to = view("timepicker_end");
		from.setHour(22);
		from.setMinute(5);
		to.setHour(6);
		to.setMinute(30);
		run("click btn_ok");
		s.until("the daily black-out", () -> "22:05:06:30".equals(a.darkTimes()));
		assertEquals("22:05:06:30", Files.readString(new File(a.folder(), "config/set_dark.txt").toPath()));

		// Reopening the row reads the schedule back from the card, so the switch is checked and
		// the time text matches.
		run("back", "item liv_tiaoshi 5");
		s.until("read back from the card", () -> this.<CompoundButton>view("swch_book_black_screen").isChecked());
		assertEquals("22:05:06:30", text("txt_book_time"));
		run("click swch_book_black_screen");
		// Turning the switch off clears the card's window and brings the count of that exact frame
		// to two.
		s.until("off again", () -> a.darkTimes() == null && count(a, "7D 27 03 04 07 00 4E") == 2);
	}

	// C7: the card's Wi-Fi name by HTTP; a name too long is refused
	@Test
	public void wifiNameGoesToTheCard() throws Exception {
		Card a = card(A, "Screen-1");
		debugMenu(a);
		run("item liv_tiaoshi 6");
		assertEquals(A, text("txt_ip"));
		// "LED-HALL-7" is refused with the format toast before anything is sent, and "LED42" is
		// accepted.
		run("type edittxt_wifi_name LED-HALL-7", "click btn_ok");
		assertEquals(str(R.string.Input_format_is_not_correct), ShadowToast.getTextOfLatestToast());
		run("type edittxt_wifi_name LED42", "click btn_ok");
		s.until("the card's Wi-Fi name", () -> "LED42".equals(a.wifiName()));
		// The name goes out as a single HTTP request.
		assertEquals(1, a.commands().stream().filter(f -> f.startsWith("HTTP")).count());
		s.until("success", () -> str(R.string.Successful_operation).equals(ShadowToast.getTextOfLatestToast()));
		a.stop(); // a rename that fails says so
		run("type edittxt_wifi_name LED43", "click btn_ok");
		s.until("failure", () -> str(R.string.failure).equals(ShadowToast.getTextOfLatestToast()));
	}

	// C8: the card's network log, fetched by FTP and shown
	@Test
	public void networkLogIsShown() throws Exception {
		Card a = card(A, "Screen-1");
		debugMenu(a);
		run("item liv_tiaoshi 7");
		// With no network_error.txt in config, the row only shows the no-log toast.
		s.until("no log", () -> str(R.string.The_screen_does_not_break_the_network_log).equals(ShadowToast.getTextOfLatestToast()));

		// Once the file exists, the same row opens ShowTextActivity, which shows the file's exact
		// content.
		Files.writeString(new File(a.folder(), "config/network_error.txt").toPath(), "08:15:02 wlan0: link down\n");
		run("item liv_tiaoshi 7");
		s.until("the log", () -> s.top() instanceof ShowTextActivity);
		assertEquals("08:15:02 wlan0: link down\n", text("tv_show"));
	}
}
