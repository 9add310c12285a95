/*
 * Runs the app's multi-screen network set-up against Router instances, which the PhoneWifi shadow
 * lets the app scan and join. It then checks the settings each Router recorded and the plan XML
 * the app wrote. router() starts a Router with fixed DHCP clients and records it so @After can
 * stop it. pickRouters() launches the app, opens the set-up from LocalProjectFragment's menu and
 * chooses the main and slave routers with their passwords; each test then presses button_next. The
 * waits pass timeouts in seconds, some of several minutes, because the app's Wi-Fi joins wait in
 * real time.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.fragment.LocalProjectFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import standin.Router;

/**
 * Multi-screen network set-up (FragmentActiviteScreen) against stand-in routers. The app waits 5 or
 * 10 s of real time for each Wi-Fi join, so a run through the resets takes a minute and a half.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterSetupTest {
	private final Start s = new Start();
	/**
	 * Holds every started Router, so close() stops all of them even if a test fails before
	 * assigning main or slave.
	 */
	private final List<Router> routers = new ArrayList<>();
	private Router main, slave;

	@After
	public void close() {
		s.close();
		for (Router r : routers) r.stop();
	}

	private Router router(String ssid, String password, String address, String... clients) throws Exception {
		Router r = Router.start(ssid, password, address);
		routers.add(r);
		for (String c : clients) {
			String[] w = c.split(",");
			r.addClient(w[0], w[1], w[2]);
		}
		return r;
	}

	/** Both routers in range; LocalProjectFragment (as the app's back buttons show it) → menu → set-up; main and slave picked. */
	private void pickRouters(String mainPassword, String slavePassword) {
		s.launch();
		// PhoneWifi.inRange() holds only routers heard in the last 3 seconds, so this waits up to
		// 10 s for both SSIDs to be heard.
		s.until("both routers heard", 10, () -> PhoneWifi.inRange().keySet().containsAll(List.of("Tenda_Main", "Tenda_Slave")));
		Activity a = s.top();
		// Places the fragment into linearLayout_uploadTo_led by hand; settle() lets the commit run
		// before its button is clicked.
		a.getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, new LocalProjectFragment(a)).commit();
		s.settle();
		s.run("click bt_screenoption");
		// Menu item 1 opens the set-up. Row 0 of the main list and row 1 of the slave list are
		// expected to be Tenda_Main and Tenda_Slave; the scan results come in SSID order.
		s.run("item gv_menu 1");
		s.until("the routers listed", 10, () -> s.texts().contains("textView_ssid: Tenda_Slave"));
		s.run("item listView_main_list 0");
		s.run("type editText_password " + mainPassword);
		s.run("click Yes");
		s.run("item listView_slave_list 1");
		s.run("type editText_password " + slavePassword);
		s.run("click Yes");
	}

	@Test
	public void bridgesTheSlaveToTheMainRouterAndWritesThePlan() throws Exception {
		// The main router lists the phone and one ledmedia device; the slave lists one ledmedia
		// device.
		main = router("Tenda_Main", "pw-main", "127.0.0.10", "android-phone,127.0.0.100,AA:BB:CC:DD:EE:00",
				"ledmedia-1,127.0.0.101,AA:BB:CC:DD:EE:01");
		slave = router("Tenda_Slave", "pw-slave", "127.0.0.11", "ledmedia-2,127.0.0.102,AA:BB:CC:DD:EE:02");
		pickRouters("pw-main", "pw-slave");
		s.run("click button_next");
		s.until("asked for the main router's new password", 240, () -> s.texts().contains("editText_password"));
		// Confirming an empty password must only bring the prompt back.
		s.run("click Yes"); // empty: asked again
		s.until("asked again", 2, () -> s.texts().contains("editText_password"));
		s.run("type editText_password new-main-pw");
		s.run("click Yes");
		s.until("asked for the plan's name", 180, () -> s.texts().contains("et_plan_name"));
		s.run("type et_plan_name Plan1");
		s.run("click Yes");
		File plan = new File(MyApplication.GROUP_PATH + "/plan/Plan1.xml");
		s.until("plan written", 5, () -> plan.exists() && read(plan).contains("</LEDS>"));

		assertEquals("new-main-pw", main.password());
		assertEquals("13", main.channel());
		assertEquals(List.of(new Router.Lease("", "127.0.0.198", "AA:BB:CC:DD:EE:01")), main.staticLeases());
		assertEquals(List.of(new Router.Lease("", "127.0.0.208", "AA:BB:CC:DD:EE:02")), slave.staticLeases());
		assertEquals("Tenda_Main", slave.bridgedTo());
		assertEquals("127.0.0.10", slave.bridgedAddress()); // the main router took the bridge's key
		assertTrue(slave.dhcp());
		// All whitespace is stripped so that formatting does not matter. The main router's play
		// element has dataid 1 and its new password; the slave's has dataid 0 and an empty
		// password.
		String xml = read(plan).replaceAll("\\s", "");
		assertTrue(xml, xml.contains("<play><explanation></explanation><dataip>127.0.0.10</dataip><dataname>Tenda_Main</dataname>"
				+ "<datapassword>new-main-pw</datapassword><dataledip>127.0.0.198</dataledip><dataid>1</dataid></play>"));
		assertTrue(xml, xml.contains("<dataip>127.0.0.11</dataip><dataname>Tenda_Slave</dataname><datapassword></datapassword>"
				+ "<dataledip>127.0.0.208</dataledip><dataid>0</dataid>"));
	}

	/** The main router must list exactly one ledmedia device: none (only the phone) or two stop the run. */
	@Test
	public void mainRouterNeedsExactlyOneScreen() throws Exception {
		// The main router lists only the phone, so the first run must stop with
		// main_router_no_led; adding two ledmedia devices must then stop it with
		// main_router_led_num_error.
		main = router("Tenda_Main", "pw-main", "127.0.0.10", "android-phone,127.0.0.100,AA:BB:CC:DD:EE:00");
		slave = router("Tenda_Slave", "", "127.0.0.11", "ledmedia-2,127.0.0.102,AA:BB:CC:DD:EE:02");
		pickRouters("pw-main", "");
		s.run("click button_next");
		s.until("no screen", 180, () -> s.app.getString(R.string.main_router_no_led).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(main.staticLeases().isEmpty());

		main.addClient("ledmedia-1", "127.0.0.101", "AA:BB:CC:DD:EE:01");
		main.addClient("ledmedia-3", "127.0.0.103", "AA:BB:CC:DD:EE:03");
		s.run("click button_next");
		s.until("two screens", 180, () -> s.app.getString(R.string.main_router_led_num_error).equals(ShadowToast.getTextOfLatestToast()));
		// Neither rejected run may write static leases or bridge the slave.
		assertTrue(main.staticLeases().isEmpty());
		assertNull(slave.bridgedTo());
	}

	/** A wrong password: the phone does not join, so the app neither resets nor goes on. */
	@Test
	public void wrongRouterPasswordJoinsNothing() throws Exception {
		main = router("Tenda_Main", "pw-main", "127.0.0.10", "ledmedia-1,127.0.0.101,AA:BB:CC:DD:EE:01");
		slave = router("Tenda_Slave", "pw-slave", "127.0.0.11", "ledmedia-2,127.0.0.102,AA:BB:CC:DD:EE:02");
		pickRouters("wrong-pw", "pw-slave");
		s.run("click button_next");
		// The PhoneWifi shadow of the app's WifiManager records the last network the app enabled.
		PhoneWifi wifi = Shadow.extract(s.app.getSystemService(Context.WIFI_SERVICE));
		s.until("the app tries to join", 10, () -> wifi.getLastEnabledNetwork() != null);
		// Six seconds cover one of the set-up's 5 s join waits.
		s.waitFor(6); // one round of the set-up steps' wait
		// The router refused the key, so the phone has no current network, and the main password
		// must stay unchanged.
		assertNull(PhoneWifi.current());
		assertEquals("pw-main", main.password());
		assertTrue(s.texts(), s.texts().contains("message: Reset router Tenda_Main"));
	}

	/**
	 * Returns "" on any failure, so until() can poll a file that does not exist yet.
	 */
	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
