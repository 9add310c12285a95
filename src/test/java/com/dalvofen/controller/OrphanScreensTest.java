/*
 * Drives app screens and fragments through the Start helper's command strings against Card and
 * Vendor instances, which serve files and record what they receive. Each test checks what the app
 * shows and what reaches the Card or Vendor. Every test launches the app and waits with until()
 * for asynchronous effects; the @After hook closes the app and stops any Card or Vendor the test
 * started. cardPlaying() seeds a Card folder with project XML, pictures and a playlist.
 * connected() blocks until both the static socket map and the app's screen list know the Card's
 * address. Static fields in PlaySocketService, MyApplication and Global live on across tests, so
 * several waits check more than one condition.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Playxmlbean;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.Global;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Card;
import standin.Vendor;

/**
 * The screens of other versions nothing reaches, each started as the start's "start" (or "fragment")
 * verb starts it, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {
	/**
	 * Loopback address every Card in this class binds to; connected() and the start commands' ip=
	 * argument use it so the app targets that Card.
	 */
	static final String IP = "127.0.0.2";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A new Start per test instance; close() ends its app even when a test fails partway.
	 */
	private final Start s = new Start();
	private Card card;
	private Vendor vendor;

	@After
	public void close() {
		// Null checks are needed because only some tests start a Card or a Vendor; stopping them
		// frees their addresses for the next test.
		s.close();
		if (card != null) card.stop();
		if (vendor != null) vendor.stop();
	}

	/** A card playing the projects of names, in that order (project files and their pictures in /rec_bmp, playlist.xml in /manager_xmls). */
	private Card cardPlaying(String... names) throws Exception {
		// Each call gets a fresh temporary folder, so the Cards of different tests never share
		// files.
		File f = tmp.newFolder();
		Card c = Card.start(IP, "Screen-1", f);
		StringBuilder pl = new StringBuilder("<?xml version='1.0' encoding='utf-8' ?><playlist><playlistname>playlist</playlistname>");
		// For each name this writes a project XML with one page, a picture whose content is the
		// name, and a playlist entry indexed k. For example, Alpha and Beta give entries 0 →
		// Alpha.xml and 1 → Beta.xml.
		for (int k = 0; k < names.length; k++) {
			Files.writeString(new File(f, "rec_bmp/" + names[k] + ".xml").toPath(),
					"<?xml version='1.0' encoding='utf-8' ?><project><projectName>" + names[k] + "</projectName><pages><page><filename>"
					+ names[k] + ".png</filename></page></pages></project>");
			Files.writeString(new File(f, "rec_bmp/" + names[k] + ".png").toPath(), names[k]);
			pl.append("<playlistElement><playlistindex>" + k + "</playlistindex><filepath>" + names[k] + ".xml</filepath></playlistElement>");
		}
		Files.writeString(new File(f, "manager_xmls/playlist.xml").toPath(), pl + "</playlist>");
		return c;
	}

	@Test
	public void playListIsFetchedMovedUpAndPublishedToTheCard() throws Exception {
		card = cardPlaying("Alpha", "Beta", "Gamma");
		s.launch();
		connected();
		s.run("start PlayListActivity ip=" + IP);
		// Rows are rendered as index>name and a newline, so "0>Alpha" and "2>Gamma" together show
		// that all three rows arrived in playlist order.
		s.until("play list", () -> s.texts().contains("0>Alpha\n") && s.texts().contains("2>Gamma\n"));

		// The test expects btn_up with no row chosen to move the first entry to the end: Alpha,
		// Beta, Gamma becomes Beta, Gamma, Alpha, both in the Card's playlist and in its
		// playlist.xml.
		s.run("click btn_up");
		s.until("publish", () -> card.playlist().equals(List.of("Beta.xml", "Gamma.xml", "Alpha.xml")));
		String xml = Files.readString(new File(card.folder(), "manager_xmls/playlist.xml").toPath());
		// Compares the offsets of the file names in the written XML, so only their order is
		// checked; the whole XML is the failure message.
		assertTrue(xml, xml.indexOf("Beta.xml") < xml.indexOf("Gamma.xml") && xml.indexOf("Gamma.xml") < xml.indexOf("Alpha.xml"));
		// The list is fetched again after publishing, so the first row must now be Beta.
		s.until("the new order shown", () -> s.texts().contains("0>Beta\n"));
	}

	/**
	 * Used by each test that needs the app connected to the Card before a screen is opened;
	 * until() polls the condition and stops the test if it never holds.
	 */
	private void connected() {
		// the socket map is static and may still hold an earlier test's entry: wait for the screen list too
		s.until("connection", () -> PlaySocketService.getSocketMap() != null && PlaySocketService.getSocketMap().containsKey(IP)
				&& MyApplication.connectionInfoVector.stream().anyMatch(i -> IP.equals(i.getIp())));
	}

	@Test
	public void screensPlayListPlaysTheTickedProject() throws Exception {
		card = cardPlaying("Alpha", "Beta");
		s.launch();
		connected();
		s.run("start Activityplaylist ip=" + IP);
		s.until("projects", () -> s.texts().contains("tv_projectlist: Alpha") && s.texts().contains("tv_projectlist: Beta"));
		// Reads the first adapter item instead of assuming Alpha, because the test does not fix
		// the adapter's order; the later steps derive the other project's name from it.
		ListView list = s.top().findViewById(R.id.lv_project_playlist);
		String first = ((Playxmlbean) list.getAdapter().getItem(0)).getFilename();

		// Ticks the first cb_check, then publishes only the ticked project, so the Card's playlist
		// must hold that one file alone.
		s.run("click cb_check");
		s.run("click btn_playlistvedio");
		s.until("publish", () -> card.playlist().equals(List.of(first)));

		// delete and refresh fetch the list again
		s.run("click btn_deletevedio");
		// Example: if first is "Alpha.xml", other is "Beta", and the wait expects Beta still
		// listed and Alpha gone.
		String other = first.startsWith("Alpha") ? "Beta" : "Alpha";
		s.until("the deleted one gone", () -> s.texts().contains("tv_projectlist: " + other) && !s.texts().contains("tv_projectlist: " + first.replace(".xml", "")));
		// Delta is written straight into the Card's rec_bmp after the list has loaded, so only a
		// refresh that fetches the list again can show it.
		Files.writeString(new File(card.folder(), "rec_bmp/Delta.xml").toPath(),
				"<?xml version='1.0' encoding='utf-8' ?><project><projectName>Delta</projectName></project>");
		s.run("click btn_refreshplaylist");
		s.until("Delta", () -> s.texts().contains("tv_projectlist: Delta"));
	}

	@Test
	public void systemSetHostsTheUpgradeScreenAndTheMaintenanceList() throws Exception {
		// Alone: its upgrade screen switches the shared adapter mode (FragmentNearSetting.ipnumber) that the
		// main screen's list, laid out beneath it, reads.
		s.launch(Start.PKG + ".SystemSetActivity");
		// At launch the host layout lin_sys_set holds the upgrade screen, recognised by its
		// btn_upload.
		LinearLayout host = s.top().findViewById(R.id.lin_sys_set);
		assertTrue(host.findViewById(R.id.btn_upload) != null);
		// Replacing the content of lin_sys_set must remove btn_upload and add lv_sysmain; settle()
		// lets the transaction run before the checks.
		s.run("fragment fragment.FragmentSystemMaintenance lin_sys_set");
		s.settle();
		assertTrue(host.findViewById(R.id.lv_sysmain) != null);
		assertTrue(host.findViewById(R.id.btn_upload) == null);
	}

	@Test
	public void linkedScreensSetGoesBack() throws Exception {
		s.launch();
		s.run("start LianScreenSetActivity");
		assertEquals("LianScreenSetActivity", s.top().getClass().getSimpleName());
		s.run("click iv_back_fanhui");
		s.settle();
		assertEquals("DalvofenMainActivity", s.top().getClass().getSimpleName());
	}

	@Test
	public void settingsShowTheVendorsContactsAndSendFeedback() throws Exception {
		// The Vendor listens on its own loopback address, apart from the Card's, and serves its
		// answers from the stubs/standin/vendor folder.
		vendor = Vendor.start("127.0.0.5", new File("stubs/standin/vendor"));
		s.launch();
		s.run("fragment fragment.SettingFragment");
		s.settle();
		s.run("click Contact us");
		// The three contact rows are expected in this order, each tv_title line ending in a
		// newline.
		s.until("contacts", () -> s.texts().contains("tv_title: China\ntv_title: +86 755 0000 0000\ntv_title: http://www.vendor.example\n"));

		s.run("click bt_back");
		s.run("click Feedback");
		s.run("type et_contact Dim rows");
		s.run("type et_suggestion The second row stays dark");
		s.run("click bt_yes");
		// The Vendor records each feedback request as a map of fields; the check looks only at the
		// Body text typed into et_suggestion.
		s.until("feedback", () -> vendor.feedback().stream().anyMatch(f -> "The second row stays dark".equals(f.get("Body"))));
	}

	@Test
	public void sendProjectScreenShowsTheConnectedScreensAndTicksOne() throws Exception {
		// The Card is started with an empty folder because this screen only needs the connection,
		// not any projects.
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		s.launch();
		connected();
		s.run("start LoadProjectActivity");
		// Waiting for exactly one entry makes index 0 below that Card's row; settle() lets the
		// RecyclerView bind it before the tap.
		s.until("the screen", () -> MyApplication.connectionInfoVector.size() == 1);
		s.settle();
		assertFalse(MyApplication.connectionInfoVector.get(0).isCheck());
		// Tapping row 0 is expected to flip isCheck on the first connection entry from false to
		// true.
		s.run("item recyclerview_image 0");
		assertTrue(MyApplication.connectionInfoVector.get(0).isCheck());
	}

	/** I6: the cloud disk asks the LAN server for the folder list under the parent it is given. */
	@Test
	public void cloudDiskAsksTheServerForTheFolderList() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port, read back through getAddress(). The handler
		// records each request URI and answers 200 with no body (length -1).
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", x -> {
			asked.add(x.getRequestURI().toString());
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		srv.start();
		try {
			// Global.TEMP_SERVER is static and set before launch, so the cloud disk builds its
			// request from it; parent=7 must become ParentId=7 in the query.
			Global.TEMP_SERVER = "http://127.0.0.1:" + srv.getAddress().getPort() + "/";
			s.launch();
			s.run("start activitys.ActiviityCloudDisk parent=7");
			s.until("the request", () -> asked.contains("/API/Folder_List_API.ashx?ParentId=7"));
			// img_leftMenu is expected to leave the cloud disk and return to DalvofenMainActivity.
			s.run("click img_leftMenu");
			assertTrue(s.top() instanceof DalvofenMainActivity);
		} finally {
			// Stops the server in finally, even when an assertion fails; 0 means no grace period
			// for open exchanges.
			srv.stop(0);
		}
	}

	/** I13: a plan written by the router set-up lists its screen; a tap sends the red test; confirm keeps the plan as default. */
	@Test
	public void morePlansTestsAScreenOfThePlanAndKeepsItAsDefault() throws Exception {
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		s.launch();
		// Built under GROUP_PATH/plan, the folder the plan list reads from.
		String path = MyApplication.GROUP_PATH + File.separator + "plan" + File.separator + "Plan1.xml"; // as the list names it
		File plan = new File(path);
		plan.getParentFile().mkdirs();
		// One play element whose dataledip is the Card's address, so the plan's screen list holds
		// exactly that Card.
		Files.writeString(plan.toPath(), "<?xml version='1.0' encoding='utf-8' ?><LEDS><play><explanation></explanation><dataip>127.0.0.10</dataip>"
				+ "<dataname>Tenda_Main</dataname><datapassword>pw</datapassword><dataledip>" + IP + "</dataledip><dataid>1</dataid></play></LEDS>");
		connected();
		// over the materials tab: its adapters switch the shared mode (FragmentNearSetting.ipnumber) that the screens tab's list reads
		s.run("click Material management");
		s.run("fragment fragment.FragmentMoreScreenControll linearLayout_uploadTo_led");
		s.until("the plan", () -> s.texts().contains("Plan1.xml"));
		// Tapping plan row 0 loads its screens into recyclerview_screen_plan; the wait for one
		// item means the single screen of Plan1 is shown.
		s.run("item lv_plan 0");
		s.until("its screen", () -> ((RecyclerView) s.top().findViewById(R.id.recyclerview_screen_plan)).getAdapter().getItemCount() == 1);
		s.run("item recyclerview_screen_plan 0");
		// The Card records each received command as text; the test waits for this exact command
		// string.
		s.until("the red test frame", () -> card.commands().contains("7D A1 00 06 00 50"));

		// Resetting the timestamp to 0 means a later positive value proves that confirm wrote the
		// file again.
		plan.setLastModified(0);
		s.run("click bt_confirm");
		// The default plan is stored as name@path@true under key "plan" in the preferences named
		// "defaule_plan".
		assertEquals("Plan1.xml@" + path + "@true", s.app.getSharedPreferences("defaule_plan", 0).getString("plan", null));
		s.until("the plan rewritten", () -> plan.lastModified() > 0);
		// The rewritten plan must still name the Card's address.
		assertTrue(Files.readString(plan.toPath()).contains(IP));
	}
}
