package com.dalvofen.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvofen.controller.service.GetPlayCmdService;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.thread.PlayIOThread;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Card;

/** The frames the app sends to a card on tab 1 and how it reads the replies (protocols.md §1.3-1.4). */
@RunWith(RobolectricTestRunner.class)
public class CardProtocolTest {
	private ServerSocket server;
	private Socket app, card;
	private PlayIOThread io;
	private volatile String sent;

	@Before
	public void connect() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		app = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		card = server.accept();
		io = new PlayIOThread(app);
		new Thread(io).start();
	}

	@After
	public void close() throws Exception {
		app.close();
		card.close();
		server.close();
	}

	/** The card's side: takes the app's next frame of n bytes, then answers reply in one write, a little later. */
	void answer(int n, String reply) {
		Thread t = new Thread(() -> {
			try {
				InputStream in = card.getInputStream();
				sent = Card.hex(in.readNBytes(n));
				Thread.sleep(20);
				card.getOutputStream().write(bytes(reply));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static byte[] bytes(String hex) {
		String[] h = hex.split(" ");
		byte[] b = new byte[h.length];
		for (int k = 0; k < h.length; k++) b[k] = (byte) Integer.parseInt(h[k], 16);
		return b;
	}

	static int sum(byte[] f) {
		int s = 0;
		for (byte b : f) s += b;
		return s & 0xFF;
	}

	@Test
	public void fixedFramesCarryTheirLengthAndChecksum() {
		Map<String, byte[]> frames = new LinkedHashMap<>();
		frames.put("7D 1C 03 04 07 00 59", GetPlayCmdService.getImagePublishClear());
		frames.put("7D 20 00 06 00 5D", GetPlayCmdService.getScreenPublishRestart());
		frames.put("7D 16 00 06 00 67", GetPlayCmdService.getScreenPublishClose());
		frames.put("7D 12 00 06 00 6B", GetPlayCmdService.getScreenBrightness());
		frames.put("7D 23 03 04 07 00 52", GetPlayCmdService.getBlackScreenOrder());
		frames.put("7D 24 03 04 07 00 51", GetPlayCmdService.getBirghtScreenOrder());
		frames.put("7D 25 03 04 07 00 50", GetPlayCmdService.getScreenTime());
		frames.put("7D 27 03 04 07 00 4E", GetPlayCmdService.setBookTimeBlackScreen());
		frames.put("7D 2C 03 04 07 00 49", GetPlayCmdService.getGroupPublishOver((byte) 4));
		for (Map.Entry<String, byte[]> e : frames.entrySet()) {
			byte[] f = e.getValue();
			assertEquals(e.getKey(), Card.hex(f));
			assertEquals(e.getKey(), f.length, (f[f.length - 3] & 0xFF) | (f[f.length - 2] & 0xFF) << 8);
			assertEquals(e.getKey(), 0, sum(f));
		}
		// the start orders say 7 in a frame of 6
		assertEquals("7D 17 03 07 00 62", Card.hex(GetPlayCmdService.getStartOrder((byte) 0x17)));
		assertEquals("7D 19 03 07 00 60", Card.hex(GetPlayCmdService.getStartOrder((byte) 0x19)));
	}

	@Test
	public void inputGoesIntoTheFrame() throws Exception {
		// 2016-05-06 07:08:09: the checksum takes the seconds' place
		assertEquals("7D 26 74 05 06 07 08 CF", Card.hex(GetPlayCmdService.setScreenTime(new byte[] { 116, 5, 6, 7, 8, 9 })));

		// brightness, R, G, B, then X and Y low byte first; Y's high byte takes the length's place
		answer(13, "7E 13 00 06 00 69");
		assertTrue(PlayOptionsService.setScreenBrightness(io, new int[] { 128, 255, 200, 100, 528, 52 }));
		assertEquals("7D 13 00 80 FF C8 64 10 02 34 00 00 7F", sent);
		assertEquals(0, sum(bytes(sent)));
	}

	@Test
	public void brightnessReplyIsRead() throws Exception {
		answer(6, "7E 12 00 80 FF C8 64 10 02 34 00 0E 00 71");
		assertArrayEquals(new int[] { 128, 255, 200, 100, 528, 52 }, PlayOptionsService.getScreenBrightness(io));
		assertEquals("7D 12 00 06 00 6B", sent);
	}

	@Test
	public void repliesTheAppRejects() throws Exception {
		// another command's reply
		answer(6, "7E 13 00 80 FF C8 64 10 02 34 00 0E 00 70");
		assertArrayEquals(new int[6], PlayOptionsService.getScreenBrightness(io));
		// a checksum that does not add up
		answer(7, "7E 1C 00 06 00 61");
		assertFalse(PlayOptionsService.getUpgradeClear(io));
		answer(7, "7E 1D 00 06 00 5F");
		assertFalse(PlayOptionsService.getImagePublishClear(io));
		// the command's own reply with status 3, an execution error
		answer(7, "7E 1C 03 06 00 5D");
		assertFalse(PlayOptionsService.getUpgradeClear(io));
		answer(7, "7E 1C 03 06 00 5D");
		assertFalse(PlayOptionsService.getImagePublishClear(io));
		// five bytes are no packet: the app waits its 3 s for one
		answer(7, "7E 1C 00 05 00");
		long t = System.nanoTime();
		assertFalse(PlayOptionsService.getImagePublishClear(io));
		assertTrue((System.nanoTime() - t) / 1_000_000 >= 2900);
		assertEquals("7D 1C 03 04 07 00 59", sent);
	}
}
