/*
 * Carries a single WiFi name string, which stays null until setWifiName is called.
 */
package com.dalvofen.controller.bean;

public class GetWiFiName {
	private String WifiName;

	public String getWifiName() {
		return WifiName;
	}

	public void setWifiName(String wifiName) {
		WifiName = wifiName;
	}
	
	
}
