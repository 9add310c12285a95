/*
 * Starts app services by name through Start.run and checks, through static maps and fields the
 * services expose, that they find Card instances over UDP, open TCP connections to them, or copy
 * the user manual. Tests clear static socket maps first because those maps outlive an earlier
 * test's app. without() destroys a running service that holds the same UDP port, so the service
 * under test can bind it. The @After hook closes the app, stops the Card and restores the default
 * locale that the manual test changes.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.service.CheckScreenVersionService;
import com.dalvofen.controller.service.SharedPreferencesService;
import com.dalvofen.controller.service.UploadScreenUpgradeService;
import com.dalvofen.controller.service.UserManualsService;
import com.dalvofen.controller.socketserver.ClientSecondSocketService;
import com.dalvofen.controller.socketserver.ClientSocketService;
import com.dalvofen.controller.socketserver.DatagramSocketService;
import com.dalvofen.controller.socketserver.MulticastReceiverService;
import com.dalvofen.controller.socketserver.UpdateSecondDatagramSocketService;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Card;

/**
 * The services nothing starts, each started as the start's "start" verb starts it, against the stand-in
 * card: they listen for its announcements, connect to it, or copy the user manual from res/raw.
 */
@RunWith(RobolectricTestRunner.class)
public class OrphanServicesTest {
	static final String IP = "127.0.0.2";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Start s = new Start();
	private Card card;
	/**
	 * Captured at construction so close() can undo the Locale.setDefault calls made in a test.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void close() {
		s.close();
		if (card != null) card.stop();
		Locale.setDefault(locale);
	}

	/** The service of this version that holds the same UDP port gives way, as if the app were the older one. */
	private void without(Class<?> service) {
		// s.services maps a service class name to its controller; the service must already be
		// running under that name, or remove() returns null and the call throws.
		s.services.remove(service.getName()).destroy();
	}

	@Test
	public void wiredDiscoveryConnectsTheUpgradeChannel() throws Exception {
		// The map may not exist before the service first runs, hence the null check; clearing it
		// makes the later containsKey prove a new connection.
		if (UploadScreenUpgradeService.getSocketMap() != null) UploadScreenUpgradeService.getSocketMap().clear();
		s.launch();
		// With no Card at the address yet, this attempt must end (SERVICE_STATUS_END) before the
		// Card starts, so the connection checked next comes from discovery and not from this
		// attempt.
		s.run("start service.UploadScreenUpgradeService ip_address_str=" + IP); // no card there yet
		s.until("the end of the attempt", () -> UploadScreenUpgradeService.getmServiceStatus() == UploadScreenUpgradeService.SERVICE_STATUS_END);
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		// The datagram service hears the Card's announcement and is expected to have the upgrade
		// service connect to it.
		s.run("start socketserver.UpdateDatagramSocketService");
		s.until("upgrade channel on 50003", () -> UploadScreenUpgradeService.getSocketMap() != null && UploadScreenUpgradeService.getSocketMap().containsKey(IP));
	}

	@Test
	public void versionCheckTakesTheAnnouncedNameAndConnectsTheUpgradeChannel() throws Exception {
		if (UploadScreenUpgradeService.getSocketMap() != null) UploadScreenUpgradeService.getSocketMap().clear();
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		s.launch();
		without(UpdateSecondDatagramSocketService.class);
		s.run("start service.CheckScreenVersionService");
		s.until("upgrade channel on 50003", () -> UploadScreenUpgradeService.getSocketMap() != null && UploadScreenUpgradeService.getSocketMap().containsKey(IP));
		// The name the Card announces, "Screen-1", must become both currentVersion and the name
		// looked up by address.
		assertEquals("Screen-1", MyApplication.currentVersion);
		assertEquals("Screen-1", CheckScreenVersionService.getNameByIP(IP));
	}

	@Test
	public void olderDiscoveryConnectsTheClientSocket() throws Exception {
		ClientSocketService.getSocketMap().clear();
		card = Card.start(IP, "Screen-1", tmp.newFolder());
		s.launch();
		without(MulticastReceiverService.class);
		// Cleared after launch so that a size of 1 later means exactly one entry added by this
		// discovery.
		MyApplication.connectionInfoVector.clear();
		s.run("start socketserver.DatagramSocketService");
		s.until("client socket on 50008", () -> ClientSocketService.getSocketMap().containsKey(IP));
		assertEquals("Screen-1", DatagramSocketService.getNameByIP(IP));
		assertEquals(1, MyApplication.connectionInfoVector.size());
	}

	@Test
	public void secondClientSocketConnectsToTheGivenCardAndForgetsOneThatIsNotThere() throws Exception {
		ClientSecondSocketService.getSocketMap().clear();
		s.launch();
		s.run("start socketserver.ClientSecondSocketService ip_address_str=" + IP);
		s.until("the end of the attempt", () -> ClientSecondSocketService.getmServiceStatus() == ClientSecondSocketService.SERVICE_STATUS_END);
		// The failed attempt must leave no map entry; the second start, with the Card running,
		// must add one.
		assertFalse(ClientSecondSocketService.getSocketMap().containsKey(IP));

		card = Card.start(IP, "Screen-1", tmp.newFolder());
		s.run("start socketserver.ClientSecondSocketService ip_address_str=" + IP);
		s.until("client socket on 50008", () -> ClientSecondSocketService.getSocketMap().containsKey(IP));
	}

	@Test
	public void userManualIsCopiedForChineseOnly() throws Exception {
		File manual = new File(UserManualsService.FILE_PATH + UserManualsService.USER_MANUALS_ZH);
		// With an English locale the service is expected to stop itself without copying; stopped()
		// detects that.
		Locale.setDefault(Locale.ENGLISH);
		s.launch();
		s.run("start service.UserManualsService");
		s.until("the attempt's end", this::stopped);
		assertFalse(manual.exists());
		assertFalse(SharedPreferencesService.getBooleanByKey("userManuals"));

		// With simplified Chinese the copy happens and the "userManuals" flag is set; the bytes
		// must equal led_chs.pdf from res/raw.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		s.run("start service.UserManualsService");
		s.until("the manual copied", () -> SharedPreferencesService.getBooleanByKey("userManuals"));
		assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/led_chs.pdf").toPath()), Files.readAllBytes(manual.toPath()));
	}

	private boolean stopped() {
		// Takes the service instance from its controller and asks Robolectric's shadow whether the
		// service stopped itself.
		return org.robolectric.Shadows.shadowOf(s.services.get(UserManualsService.class.getName()).get()).isStoppedBySelf();
	}
}
