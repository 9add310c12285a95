package com.dalvofen.controller.wifi.wifiInterface;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * 接口
 * 
 *
 */
public interface NotifyMultiConnFragmentListener {
	/**
	 * wifi热点改变接口
	 * 
	 * @param list
	 *            wifi热点列表
	 */
	public abstract void changed(List<ScanResult> list);

	/**
	 * 获取路由器接口
	 * 
	 * @param ssid
	 *            路由器名
	 * @param pwd
	 *            路由器密码
	 */
	public abstract void getRouterInfo(String ssid, String pwd);
}
