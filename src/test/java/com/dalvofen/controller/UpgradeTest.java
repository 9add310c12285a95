package com.dalvofen.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.fragment.UpgradeScreenFragment;
import com.dalvofen.controller.service.UploadScreenUpgradeService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Card;
import standin.Vendor;

/**
 * E1 (the upgrade panel) and E2 (card files of a cloud project), reached from the drawer, against the
 * card and vendor stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/**
	 * The vendor's package file; both the phone's downloaded copy and the card's received copy are
	 * compared byte for byte against it.
	 */
	private static final File PACKAGE = new File("stubs/standin/vendor/files/upgrade/led_net.zip");

	private final Start s = new Start();
	private Vendor vendor;
	private Card card;

	/**
	 * Runs before each test, so each one starts with fresh servers and no leftover package or
	 * project files.
	 */
	@Before
	public void standIns() throws Exception {
		// the phone's storage is kept from test to test (TestApplication): no package or card files yet
		for (String d : new String[] { "XCloundUpgrade", "XCloudTemp/test" })
			deleteTree(new File(Environment.getExternalStorageDirectory(), d));
		// The vendor's replies are served from this folder, which also holds PACKAGE.
		vendor = Vendor.start("127.0.0.5", new File("stubs/standin/vendor"));
		card = Card.start("127.0.0.2", "Screen-1", null);
	}

	@After
	public void close() {
		// The app is closed before the servers stop, and the static currentVersion is reset so a
		// value set by offered does not carry into the next test.
		s.close();
		MyApplication.currentVersion = null;
		card.stop();
		vendor.stop();
	}

	/**
	 * Depth-first: children are deleted before their folder, because File.delete does not remove a
	 * folder that still has entries; a missing path just gives null and a failed delete.
	 */
	private static void deleteTree(File f) {
		File[] in = f.listFiles();
		if (in != null)
			for (File g : in)
				deleteTree(g);
		f.delete();
	}

	/** Drawer → password → more → upgrade, then the screen ticked once the panel lists it. */
	private void openPanel(boolean tick) {
		s.launch();
		s.run("click img_leftMenu");
		s.run("click txt_update");
		s.run("type tv_projectname PASSWORD_PLACEHOLDER");
		s.run("click OK");
		s.run("click txt_upgrade");
		// The vendor's version appearing in the panel shows that the vendor was reached.
		waitUntil(() -> text(R.id.tv_newversion).equals("v5.1.10"));
		if (tick) {
			// The screen list is waited for before row 0 is ticked; the card's own version then
			// shows as v5.1.9, one step below the vendor's.
			waitUntil(() -> s.top().findViewById(R.id.textView_exhibition) != null);
			s.run("item recyclerview_screen 0");
			waitUntil(() -> text(R.id.tv_hardversion).trim().equals("v5.1.9"));
			// and the panel's own connection to the card, which its reset and upgrade use
			waitUntil(() -> UploadScreenUpgradeService.getSocketMap() != null && UploadScreenUpgradeService.getSocketMap().containsKey("127.0.0.2"));
		}
	}

	/**
	 * Gives an empty string while the view is not yet on screen, so waitUntil can poll before the
	 * panel is built.
	 */
	private String text(int id) {
		TextView t = (TextView) s.top().findViewById(id);
		return t == null ? "" : t.getText().toString();
	}

	private void waitUntil(BooleanSupplier c) {
		s.until("the awaited state", c);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void upgradesTheTickedScreenWithTheVendorsPackage() throws Exception {
		openPanel(true);
		s.run("click bt_downnewvesion");
		// The download target on phone storage, checked once the success toast shows.
		File local = new File(Environment.getExternalStorageDirectory(), "XCloundUpgrade/Upgrade3.0/led_net.zip");
		waitUntil(() -> ShadowToast.showedToast(s.app.getString(R.string.success)));
		assertArrayEquals(Files.readAllBytes(PACKAGE.toPath()), Files.readAllBytes(local.toPath()));

		s.run("click bt_upgradehard");
		// The card counts finished upgrades; exactly one is expected from the single click.
		waitUntil(() -> card.upgrades() == 1);
		assertArrayEquals(Files.readAllBytes(PACKAGE.toPath()), Files.readAllBytes(new File(card.folder(), "version/led_net.zip").toPath()));
		// The card records every command it receives as hex text, and this one must be among them.
		assertTrue(card.commands().contains("7D 1D 03 07 07 00 00"));
		assertEquals("v5.1.10", card.version());
	}

	@Test
	public void aWiredCardIsNotSentTheWirelessPackage() throws Exception {
		// With an Unzip.sh under version_back, the panel is expected to refuse the upgrade with a
		// toast, leaving the card's version folder empty.
		new File(card.folder(), "version_back/Unzip.sh").createNewFile();
		openPanel(true);
		s.run("click bt_downnewvesion");
		waitUntil(() -> ShadowToast.showedToast(s.app.getString(R.string.success)));
		s.run("click bt_upgradehard");
		waitUntil(() -> ShadowToast.showedToast("该屏为有线屏请切换至有线"));
		// A short extra wait, so that a transfer started late would still show up in the version
		// folder before it is checked.
		s.waitFor(1);
		assertEquals(0, new File(card.folder(), "version").list().length);
		assertEquals(0, card.upgrades());
	}

	@Test
	public void resetsTheScreenShowsItsReportsAndChecksTheSendingCard() throws Exception {
		openPanel(true);
		s.run("click bt_resetscreen");
		waitUntil(() -> ShadowToast.showedToast(s.app.getString(R.string.reset_success)));
		assertEquals(1, card.resets());

		// Each report button opens ShowTextActivity with the card's reply; the back button returns
		// to the panel before the next one is pressed.
		s.run("click btn_switchstyle");
		waitUntil(() -> s.top() instanceof ShowTextActivity);
		assertEquals("board temperature: 41 C\ncpu temperature: 47 C\n", text(R.id.tv_show));
		s.run("click iv_back_fanhui");
		s.run("click btn_lian_screen_rizhi");
		waitUntil(() -> s.top() instanceof ShowTextActivity);
		assertEquals("screens linked: 1\n", text(R.id.tv_show));
		s.run("click iv_back_fanhui");

		s.run("click bt_sendmsg");
		waitUntil(() -> card.screenSet() != null);
		// The bytes the card received from the sending-card check.
		assertArrayEquals(new byte[] { 1, 1, 1, 8 }, card.screenSet());
	}

	/** The card's version (MyApplication.currentVersion) against the vendor's 510, by the panel's CHECK step. */
	private boolean offered(UpgradeScreenFragment panel, String cardVersion) throws Exception {
		Context app = s.top().getApplicationContext();
		// Cleared so that the wait below sees this run's write of 510, not one left by the
		// previous call.
		app.getSharedPreferences("server_version", Context.MODE_PRIVATE).edit().clear().commit();
		MyApplication.currentVersion = cardVersion;
		// The static thread status is reset to 0 before every run, so the check thread starts from
		// the same state each time.
		Field status = UpgradeScreenFragment.class.getDeclaredField("currentThreadStatus");
		status.setAccessible(true);
		status.setInt(null, 0);
		// UserControlThread is a non-static inner class, so its constructor takes the enclosing
		// fragment as its only argument.
		Constructor<?> k = Class.forName(UpgradeScreenFragment.class.getName() + "$UserControlThread")
				.getDeclaredConstructor(UpgradeScreenFragment.class);
		k.setAccessible(true);
		((Thread) k.newInstance(panel)).start();
		waitUntil(() -> app.getSharedPreferences("server_version", Context.MODE_PRIVATE).getInt("version", 0) == 510);
		// The dialog is posted to the UI after the version is stored, so the looper is settled
		// before looking for it.
		s.settle();
		boolean offered = s.front().dialog() != null && s.texts().contains(s.app.getString(R.string.confirm_upgrade_screen));
		// Dismissed so the next call starts without a dialog open.
		if (offered)
			s.run("click No");
		return offered;
	}

	@Test
	public void offersTheUpgradeOnlyToAnOlderCard() throws Exception {
		openPanel(false);
		UpgradeScreenFragment panel = (UpgradeScreenFragment) s.top().getFragmentManager().findFragmentById(R.id.lin_frag_use_teacher);
		// 509 is below the vendor's 510 and is offered; 510 and 511 are not.
		assertTrue(offered(panel, "509"));
		assertFalse(offered(panel, "510"));
		assertFalse(offered(panel, "511"));
	}

	@Test
	public void savesAProjectsCardFilesAndSendsThemToTheTickedScreen() throws Exception {
		openPanel(false);
		s.run("click bt_downloadprojectA");
		s.run("type edit_downloadprojectinfo demo01");
		s.run("click btn_downloadprojectinfo");
		ListView list = (ListView) s.top().findViewById(R.id.lv_downloadprojectinfo);
		// The account demo01 lists two projects; the first row's text is checked below.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(s.texts().contains("tv_projectid: Gate sign\ntv_projectitem: 102\n"));

		s.run("item lv_downloadprojectinfo 1");
		// Picking the second project saves its card files under GROUP_PATH/test.
		File test = new File(MyApplication.GROUP_PATH, "test");
		waitUntil(() -> new File(test, "url.txt").isFile() && new File(test, "read_file4.txt").isFile());
		assertEquals("+gate_connect.con+gate_rcv1.rcg", read(new File(test, "url.txt")));
		assertEquals("64+32+64+32+0+0", read(new File(test, "read_file4.txt")));
		assertEquals("1", read(new File(test, "download_url.txt")));

		// E1's sub-card upload sends them to the ticked screen's /config
		s.run("click iv_back_fanhui");
		// Back on the panel, the screen is ticked again before sending the sub-card files.
		s.run("click txt_upgrade");
		waitUntil(() -> s.top().findViewById(R.id.textView_exhibition) != null);
		s.run("item recyclerview_screen 0");
		s.run("click btn_uploadsub");
		waitUntil(() -> ShadowToast.showedToast("发送成功"));
		// Each saved file must arrive unchanged in the card's config folder.
		for (String n : new String[] { "url.txt", "read_file4.txt", "download_url.txt" })
			assertEquals(read(new File(test, n)), read(new File(card.folder(), "config/" + n)));
	}

	@Test
	public void anAccountWithoutProjectsListsNone() throws Exception {
		openPanel(false);
		s.run("click bt_downloadprojectA");
		s.run("click btn_downloadprojectinfo");
		// With the account field still empty, only a toast is shown and no list request goes to
		// the vendor.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		assertFalse(vendor.requests().toString().contains("ProjectInfoDownload"));
		s.run("type edit_downloadprojectinfo nobody");
		s.run("click btn_downloadprojectinfo");
		ListView list = (ListView) s.top().findViewById(R.id.lv_downloadprojectinfo);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		// An unknown account still gets a request, answered with an empty list and no files saved.
		assertTrue(vendor.requests().contains("GET http://www.cloud.example/CloudServe/API/ProjectInfoDownload_List_api.ashx?Account=nobody"));
		assertFalse(new File(MyApplication.GROUP_PATH, "test/url.txt").exists());
	}
}
