package com.dalvofen.controller.wifi.wifiInterface;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * 接口
 * 
 *
 */
public interface WifiHotListChangedListener {
	/**
	 * wifi热点改变接口
	 * 
	 * @param list
	 *            wifi热点列表
	 */
	public abstract void changed(List<ScanResult> list);
}
