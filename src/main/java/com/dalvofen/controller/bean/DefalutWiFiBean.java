/*
 * Pairs a Wi-Fi name with a chosen flag; DefalutWiFiAdapter shows the name and ticks its checkbox
 * from isChoose.
 */
package com.dalvofen.controller.bean;

public class DefalutWiFiBean {

	private String wifiName;
	private boolean choose;

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
