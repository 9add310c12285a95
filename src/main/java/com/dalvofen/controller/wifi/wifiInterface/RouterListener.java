/*
 * Callbacks that report, with a boolean flag, a router's SSID or password change.
 */
package com.dalvofen.controller.wifi.wifiInterface;

/**
 * 接口
 * 
 *
 */
public interface RouterListener {
	public abstract void changSSID(boolean b, String pwd);

	public abstract void changePassword(boolean b, String ssid);
}
