/*
 * Serializable holder for a total and a current size as longs, both starting at 0, plus a WifiInfo
 * and a ConnectionInfo reference.
 */
package com.dalvofen.controller.bean;

import java.io.Serializable;

public class ProgressBean implements Serializable {

	/**
	 * Both sizes start at 0, so any current/total ratio must check for a zero total before
	 * dividing.
	 */
	private long totalSize = 0;
	private long currentSize = 0;
	private WifiInfo wifiInfo;
	private ConnectionInfo coninfo;

	public WifiInfo getWifiInfo() {
		return wifiInfo;
	}

	public void setWifiInfo(WifiInfo wifiInfo) {
		this.wifiInfo = wifiInfo;
	}

	public ConnectionInfo getConinfo() {
		return coninfo;
	}

	public void setConinfo(ConnectionInfo coninfo) {
		this.coninfo = coninfo;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	

}
