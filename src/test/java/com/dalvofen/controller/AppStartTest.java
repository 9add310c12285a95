/*
 * Drives the app under Robolectric from launch through its first use: two tabs, the local-mode
 * flag set, the screen-operation fragment in place, an empty connection list and the project and
 * group folders on disk. It then switches to the second tab and sends one UDP datagram carrying a
 * name to port 50222 on 127.0.0.1. It expects the app to list that sender as a screen. Finally it
 * recreates the activity and checks that the screen fragment is rebuilt.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.TabHost;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.fragment.FragmentMasterMg;
import com.dalvofen.controller.fragment.FragmentScreenOp;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts in local mode with both tabs, makes its folders and finds a screen by UDP. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Start start = new Start();

	@After
	public void close() {
		start.close();
	}

	@Test
	public void startsAndDiscoversAScreen() throws Exception {
		start.launch();
		DalvofenMainActivity main = (DalvofenMainActivity) start.top();
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost5);
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertTrue(DalvofenMainActivity.isTuojiBan);
		Fragment screens = main.getFragmentManager().findFragmentById(R.id.linearLayout_screen_op);
		assertTrue(screens instanceof FragmentScreenOp);
		// The list must start empty so the entry read back below can only come from the datagram
		// this test sends.
		assertTrue(MyApplication.connectionInfoVector.isEmpty());
		assertTrue(new File(MyApplication.projectPath).isDirectory());
		assertTrue(new File(MyApplication.GROUP_PATH).isDirectory());

		// Index 1 is the second of the two tabs counted above; settle() runs before the lookup so
		// the switched fragment is there to be found.
		tabs.setCurrentTab(1);
		start.settle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.linearLayout_mater_mg) instanceof FragmentMasterMg);

		try (DatagramSocket card = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
			byte[] name = "Screen-1".getBytes("UTF-8");
			card.send(new DatagramPacket(name, name.length, InetAddress.getByName("127.0.0.1"), 50222));
		}
		start.until("the card listed", () -> !MyApplication.connectionInfoVector.isEmpty());
		// get(0) is the new entry, because the list was empty before.
		assertEquals("127.0.0.2", MyApplication.connectionInfoVector.get(0).getIp());
		assertEquals("Screen-1", MyApplication.connectionInfoVector.get(0).getControllerName());

		start.stack.get(start.stack.size() - 1).c().recreate(); // as the system does, through the fragments' no-argument constructors
		start.settle();
		assertTrue(start.top().getFragmentManager().findFragmentById(R.id.linearLayout_screen_op) instanceof FragmentScreenOp);
	}
}
