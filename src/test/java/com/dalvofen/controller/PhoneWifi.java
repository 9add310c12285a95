package com.dalvofen.controller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import standin.Router;

/**
 * The phone's Wi-Fi, for the start and the tests: the running stand-in routers (standin.Router, in
 * this JVM or started apart) are the access points in range. They beacon their SSIDs to the phone by
 * UDP; the scan list holds those heard in the last 3 seconds. When the app enables a network it added
 * (WifiAdmin.addNetwork), the phone asks that router whether it takes the key (GET /standin/join, the
 * association); if so, that SSID becomes the current network with the router's LAN IP as gateway
 * (WifiInfo, DhcpInfo, the app's ConnectivityManager), else the phone is not connected. disconnect()
 * leaves it. One Wi-Fi for the whole phone, whichever WifiManager asks; a WifiManager of an ended
 * test's app throws, which ends the threads that still poll it. Robolectric's WifiManager shadow,
 * extended (robolectric.properties names it); Start.launch() calls on().
 */
@Implements(WifiManager.class)
public class PhoneWifi extends ShadowWifiManager {
	private static final Map<String, String[]> heard = new ConcurrentHashMap<>(); // SSID -> address, secured, time
	private static DatagramSocket radio;
	private static String ssid, gateway;
	private static int netId = -1;

	private final Application owner = RuntimeEnvironment.getApplication();

	/** Listens for the routers' beacons (once per JVM); the phone is not connected until it joins (or a test connects it). */
	public static synchronized void on() {
		if (radio != null) return;
		try {
			radio = new DatagramSocket(Router.BEACON_PORT);
		} catch (SocketException e) { // another phone on this machine hears the routers: this one has none in range
			System.out.println("# the phone's Wi-Fi cannot listen on UDP " + Router.BEACON_PORT + ": no router in range");
			return;
		}
		Thread t = new Thread(PhoneWifi::listen, "phone-wifi");
		t.setDaemon(true);
		t.start();
	}

	static void listen() {
		byte[] b = new byte[512];
		for (DatagramPacket p = new DatagramPacket(b, b.length); ; p.setLength(b.length)) {
			try {
				radio.receive(p);
			} catch (IOException e) {
				return;
			}
			String[] w = new String(b, 0, p.getLength(), UTF_8).split("\n");
			heard.put(w[0], new String[] { w[1], w[2], String.valueOf(System.currentTimeMillis()) });
		}
	}

	/** SSID -> [address, secured] of the routers heard in the last 3 seconds, by SSID. */
	public static Map<String, String[]> inRange() {
		Map<String, String[]> m = new TreeMap<>();
		long now = System.currentTimeMillis();
		heard.forEach((s, w) -> {
			if (now - Long.parseLong(w[2]) < 3000) m.put(s, w);
		});
		return m;
	}

	/** SSID of the current network, or null. */
	public static String current() {
		return ssid;
	}

	static synchronized void connect(String s, String gw, int id) {
		ssid = s;
		gateway = gw;
		netId = id;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(s != null ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, s != null));
	}

	/** The router's answer to the key: its LAN IP, or null when it refuses or is not in range. */
	static String associate(String s, String key) {
		String[] at = inRange().get(s);
		if (at == null) return null;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + at[0] + "/standin/join?key=" + URLEncoder.encode(key, UTF_8)).openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			if (c.getResponseCode() != 200) return null;
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), UTF_8).trim();
			}
		} catch (IOException e) {
			return null;
		}
	}

	static String unquote(String s) {
		return s == null ? "" : s.replaceAll("^\"|\"$", "");
	}

	void mine() {
		if (owner != RuntimeEnvironment.getApplication()) throw new IllegalStateException("Wi-Fi of a phone whose test has ended");
	}

	@Implementation
	@Override
	protected boolean isWifiEnabled() {
		mine();
		return super.isWifiEnabled();
	}

	/** The routers are heard all the time: nothing to start (and no SCAN_RESULTS broadcast). */
	@Implementation
	@Override
	protected boolean startScan() {
		mine();
		return true;
	}

	@Implementation
	@Override
	protected List<ScanResult> getScanResults() {
		mine();
		List<ScanResult> list = new ArrayList<>();
		inRange().forEach((s, w) -> {
			ScanResult r = new ScanResult();
			r.SSID = s;
			r.capabilities = "1".equals(w[1]) ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
			list.add(r);
		});
		return list;
	}

	@Implementation
	@Override
	protected boolean enableNetwork(int id, boolean attemptConnect) {
		mine();
		boolean ok = super.enableNetwork(id, attemptConnect);
		WifiConfiguration c = getWifiConfiguration(id);
		if (ok && attemptConnect && c != null) {
			String s = unquote(c.SSID), gw = associate(s, unquote(c.preSharedKey));
			connect(gw == null ? null : s, gw, gw == null ? -1 : id);
		}
		return ok;
	}

	@Implementation
	protected boolean disconnect() {
		mine();
		connect(null, null, -1);
		return true;
	}

	@Implementation
	@Override
	protected WifiInfo getConnectionInfo() {
		mine();
		WifiInfo.Builder b = new WifiInfo.Builder();
		if (ssid != null) b.setSsid(ssid.getBytes(UTF_8)).setNetworkId(netId);
		return b.build();
	}

	@Implementation
	@Override
	protected DhcpInfo getDhcpInfo() {
		mine();
		DhcpInfo d = new DhcpInfo();
		if (gateway != null) {
			String[] q = gateway.split("\\.");
			for (int k = 3; k >= 0; k--) d.gateway = d.gateway << 8 | Integer.parseInt(q[k]);
		}
		return d;
	}
}
