package com.dalvofen.controller.bean;

/**
 * A DHCP client of a router: name, assigned ip and mac; mainRouter tells which router it belongs to.
 */
public class Device {

	private String deviceName;
	private String ipAddress;
	private String macAddress;
	private boolean mainRouter;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public boolean isMainRouter() {
		return mainRouter;
	}

	public void setMainRouter(boolean mainRouter) {
		this.mainRouter = mainRouter;
	}
}
