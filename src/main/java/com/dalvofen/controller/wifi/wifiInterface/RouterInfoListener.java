package com.dalvofen.controller.wifi.wifiInterface;

/**
 * Receives a router's SSID and password passed in from another screen.
 */
public interface RouterInfoListener {
	/**
	 * 从其他界面传递路由器信息接口
	 * 
	 * @param ssid
	 *            路由器名
	 * @param pwd
	 *            路由器密码
	 */
	public abstract void getRouterInfo(String ssid, String pwd);
}
