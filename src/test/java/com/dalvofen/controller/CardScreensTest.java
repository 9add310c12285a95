package com.dalvofen.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.socketserver.PlaySocketService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Card;
import standin.Vendor;

/**
 * The screens of other versions that talk to the card, each started as the start's "start" verb starts
 * it: default Wi-Fi name type, link check, sending card, server time and the version list.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
	/**
	 * Each test starts its Card on this address.
	 */
	static final String IP = "127.0.0.2";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Start s = new Start();
	private Card card;
	private Vendor vendor;

	@After
	public void close() {
		s.close();
		// A test that never starts a card or vendor leaves the field null. Card.start may also
		// throw before the assignment.
		if (card != null) card.stop();
		if (vendor != null) vendor.stop();
	}

	/**
	 * Expected texts come from the app's own string resources, so the assertions follow whatever
	 * those resources hold.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * True if any recorded command contains part. It matches both hex frames and text keys such as
	 * "Type=22" or "modifyTimeFile".
	 */
	private boolean sent(String part) {
		return card.commands().stream().anyMatch(c -> c.contains(part));
	}

	@Test
	public void defaultWifiNameTypeIsSetAndTheCardRestarts() throws Exception {
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		s.launch();
		s.run("start ChooseWiFitypeActivity IP=" + IP);
		s.run("item lv_updatewifi 0");
		assertTrue(s.top() instanceof DefultWiFiSetting);
		// Submitting with no row chosen must only toast; the assertion two lines down shows the
		// card received nothing.
		s.run("click btn_submit");
		assertEquals(text(R.string.choosewifi_style), ShadowToast.getTextOfLatestToast());
		assertFalse(sent("SetDefWifiName"));

		s.run("item lv_defalutwifi 1");
		s.run("click btn_submit");
		// Choosing row 1 and submitting both sets the default name and restarts the card exactly
		// once.
		s.until("restart", () -> card.restarts() == 1);
		assertEquals("ADxSCAPE000002", card.defWifiName());
		assertEquals("WiFi:ADxSCAPE000002", ShadowToast.getTextOfLatestToast());

		s.run("back");
		s.run("item lv_updatewifi 1");
		s.run("type edittxt_wifi_name HALL7");
		s.run("click btn_ok");
		s.until("Wi-Fi name", () -> "HALL7".equals(card.wifiName()));
	}

	@Test
	public void linkCheckShowsTheUnitCountsAndAppliesThem() throws Exception {
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		// Sets the counts the card reports. The test expects 3 in the U1 list, 2 in the U6 list,
		// and the applied units {3, 2}.
		card.links(3, 2, null);
		s.launch();
		s.run("start CheckScreenConnect Ip=" + IP);
		s.run("back"); // while the check runs, back asks first
		assertTrue(s.texts().contains(text(R.string.setting_toexit)));
		s.run("click " + text(R.string.cancle));
		// Cancel in the exit prompt must keep the screen open while the check goes on.
		assertFalse(s.top().isFinishing());
		RecyclerView u1 = (RecyclerView) s.top().findViewById(R.id.id_recyclerview_plan1);
		RecyclerView u6 = (RecyclerView) s.top().findViewById(R.id.id_recyclerview_plan6);
		// The counts arrive asynchronously, so the test waits for the adapter instead of reading
		// it at once.
		s.until("U1 count", () -> u1.getAdapter() != null);
		assertEquals(3, u1.getAdapter().getItemCount());
		assertEquals(2, u6.getAdapter().getItemCount());
		s.waitFor(0.2);
		assertTrue(s.texts().contains("tv_screeno: 3"));

		s.run("click btn_submit");
		s.until("applied units", () -> card.appliedUnits() != null);
		assertArrayEquals(new int[] { 3, 2 }, card.appliedUnits());
		s.strict = true; // left and shown again while its poll runs: the check starts again
		s.run("start SystemSetActivity");
		s.run("back");
		s.waitFor(3);
	}

	@Test
	public void failedLinkCheckShowsItsReasonAndCannotBeApplied() throws Exception {
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		// The U6 count of 0 comes with a reason. The screen must show it after the failure prefix
		// and then refuse to apply.
		card.links(3, 0, "no receiving card on U6");
		s.launch();
		s.run("start CheckScreenConnect Ip=" + IP);
		s.until("reason", () -> s.texts().contains(text(R.string.failure) + ":no receiving card on U6"));
		s.run("click " + text(R.string.sure));
		s.run("click btn_submit");
		// After a failed check, submit only shows this text. The wait below gives a stray Type=22
		// command time to arrive before the test asserts none did.
		assertTrue(s.texts().contains(text(R.string.not_refresh_request)));
		s.waitFor(1);
		assertFalse(sent("Type=22"));
		assertNull(card.appliedUnits());
	}

	@Test
	public void sendCardQueryReadsTheCardsSettingsAndTheWheelsPick() throws Exception {
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		s.launch();
		// The send-card screen is opened only after the app holds a socket to this IP.
		s.until("connection", () -> PlaySocketService.getSocketMap() != null && PlaySocketService.getSocketMap().containsKey(IP));
		s.run("start SendCardActivity Ip=" + IP);
		s.until("send-card answer", () -> ShadowLog.getLogsForTag("as").stream().anyMatch(l -> l.msg.startsWith("自动设置输出口大小:")));
		assertTrue(sent("7D 36 00 06 00 47"));
		byte[] set = card.sendCard();
		// The logged values must equal bytes 0 and 8 of the settings the card holds, so the reply
		// is read at those offsets.
		assertTrue(ShadowLog.getLogsForTag("as").stream().anyMatch(l -> l.msg.equals("USB端口号:" + set[0])));
		assertTrue(ShadowLog.getLogsForTag("as").stream().anyMatch(l -> l.msg.equals("自动设置输出口大小:" + set[8])));

		s.run("item lv_sendcardinfo 2");
		s.run("drag rootview 0 -80"); // two rows of the wheel (40 px each) from 1280×1024
		s.run("click tv_confire");
		assertTrue(s.texts().contains("tv_choosemore: 1440×900"));

		// a typed count stays when its row is scrolled away and back
		s.run("drag lv_sendcardinfo 0 1500");
		ListView rows = s.top().findViewById(R.id.lv_sendcardinfo);
		// The list is back at its top, so child 0 is row 0, the row typed into next.
		assertEquals(0, rows.getFirstVisiblePosition());
		((EditText) rows.getChildAt(0).findViewById(R.id.edt_content)).setText("250");
		s.run("drag lv_sendcardinfo 0 -1500");
		s.run("drag lv_sendcardinfo 0 1500");
		assertTrue(s.texts(), s.texts().contains("edt_content: 250"));
	}

	@Test
	public void serverTimeIsShownAndSet() throws Exception {
		card = Card.start(IP, "Server-1", tmp.newFolder());
		s.launch();
		s.run("start activitys.ActivityAdjustServer Ip=" + IP);
		// The label is the first entry of server_more. The card's current interval value is
		// appended after it.
		String interval = "tv_simpletext: " + RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.server_more)[0];
		s.until("interval", () -> s.texts().contains(interval + "86400"));
		s.run("item lv_serverfunction 0");
		s.run("type edt_time 1800");
		// 1800 is refused at once with the too-low hint, and the submit below sends nothing.
		assertTrue(s.texts().contains("tv_tirp: " + text(R.string.time_toolow)));
		s.run("click btn_submit");
		s.waitFor(0.5);
		assertFalse(sent("modifyTimeFile"));
		// Typing 123456789 right after 10800 leaves a value that is still refused, so nothing is
		// sent.
		s.run("type edt_time 10800");
		s.run("type edt_time 123456789"); // past eight digits
		s.run("click btn_submit");
		s.waitFor(0.5);
		assertFalse(sent("modifyTimeFile"));

		s.run("type edt_time 7200");
		s.run("click btn_submit");
		// The card stores exactly the accepted value, 7200. Reopening the screen must read that
		// value back.
		s.until("new interval", () -> card.intervalTime() == 7200);
		s.run("start activitys.ActivityAdjustServer Ip=" + IP);
		s.until("new interval shown", () -> s.texts().contains(interval + "7200"));
	}

	/**
	 * Order matters: the discovery service runs first and the list opens only once a wired screen
	 * is known, so the list has a row to compare.
	 */
	private void versionList(File vendorData) throws Exception {
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		vendor = Vendor.start("127.0.0.5", vendorData);
		s.launch();
		s.run("start socketserver.UpdateDatagramSocketService");
		s.until("wired screen", () -> !MyApplication.updateConnectionInfoVector.isEmpty());
		s.run("start updatescreen.UpdateList");
	}

	@Test
	public void versionListShowsEachScreenAgainstTheVendorsNewestAndDownloadsIt() throws Exception {
		versionList(new File("stubs/standin/vendor"));
		s.until("upgrade state", () -> s.texts().contains("tv_state: 升级"));
		String t = s.texts();
		// Each row shows name, IP and the screen's version on consecutive lines.
		assertTrue(t, t.contains("tv_name: Screen-1\ntv_ip: 127.0.0.2\ntv_editor: v5.1.9\n"));

		s.run("click relate_update");
		s.run("click 是,马上下载!");
		File zip = new File(Environment.getExternalStorageDirectory(), "XCloundUpgrade/Upgrade4.0/led_net.zip");
		s.until("download", () -> s.texts().contains("升级包已下载完成"));
		// The downloaded package must match the vendor's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/standin/vendor/files/upgrade/led_net.zip").toPath()), Files.readAllBytes(zip.toPath()));
		s.run("back");
		// After back, the same row's state changes to the install text.
		s.until("install state", () -> s.texts().contains("tv_editor: v5.1.9\ntv_state: 安装"));
	}

	@Test
	public void versionListComparesWithTheVendorsAnswer() throws Exception {
		File data = tmp.newFolder();
		new File(data, "files/upgrade").mkdirs();
		Files.copy(new File("stubs/standin/vendor/files/upgrade/led_net.zip").toPath(), new File(data, "files/upgrade/led_net.zip").toPath());
		// The vendor now offers FileVersion v5.1.9 under key 4, the same version the screen shows.
		// The state must therefore differ from the one in the test above.
		Files.writeString(new File(data, "upgrade.properties").toPath(), "4.file=upgrade/led_net.zip\n4.FileVersion=v5.1.9\n4.VersionUpId=14\n");
		versionList(data);
		s.until("newest state", () -> s.texts().contains("tv_editor: v5.1.9\ntv_state: 最高版本"));
	}
}
