package com.dalvofen.controller.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi helper of RouterService over WifiManager: scan, join a router's SSID, and read the
 * current connection.
 */
public class WifiAdmin {

	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;

	public WifiAdmin(Context context) {
		Context app = context.getApplicationContext();
		wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** true when Wi-Fi is switched on. */
	public boolean checkState() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/** Results of the last scan (never null). */
	public List<ScanResult> getWifiList() {
		List<ScanResult> list = wifiManager.getScanResults();
		return list != null ? list : new ArrayList<ScanResult>();
	}

	/**
	 * Builds the configuration for ssid: type 1 is an open network, any other type WPA/WPA2-PSK
	 * with password.
	 */
	public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/**
	 * Replaces any saved network of the same SSID with config and connects to it. Returns false
	 * when the system refuses the network.
	 */
	public boolean addNetwork(WifiConfiguration config) {
		List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
		if (saved != null) {
			for (WifiConfiguration c : saved) {
				if (config.SSID.equals(c.SSID)) {
					wifiManager.removeNetwork(c.networkId);
				}
			}
		}
		int netId = wifiManager.addNetwork(config);
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

	public void disconnectWifi(int netId) {
		wifiManager.disableNetwork(netId);
		wifiManager.disconnect();
	}

	/** true when a Wi-Fi network is connected (address assigned). */
	public boolean checkWifiConnectingState() {
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public int getNetworkId() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null ? info.getNetworkId() : -1;
	}

	/** SSID of the current connection as WifiInfo gives it (usually in quotes), or null. */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return null;
		}
		return info.getSSID();
	}

	/** Gateway of the current connection as "a.b.c.d", or null when there is none. */
	public String getRouterIP() {
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		if (dhcp == null || dhcp.gateway == 0) {
			return null;
		}
		int gateway = dhcp.gateway;
		return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "."
				+ ((gateway >> 16) & 0xff) + "." + ((gateway >>> 24) & 0xff);
	}
}
