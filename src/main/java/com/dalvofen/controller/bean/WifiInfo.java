/*
 * Describes one Wi-Fi network or device entry: name, IP, SSID, MAC address, channel, security
 * details, router IP and password fields, plus selection and main-router flags. clone returns a
 * shallow copy typed as WifiInfo; since every field is a String or boolean, the copy's fields can
 * be reassigned without touching the original.
 */
package com.dalvofen.controller.bean;

/**
 * 封装 wifi 信息 的实体类
 */
public class WifiInfo implements Cloneable{
	private String deviceName;//设备名称
	private String deviceIp;//设备IP


	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public boolean isMainRouter() {
		return isMainRouter;
	}

	public void setMainRouter(boolean isMainRouter) {
		this.isMainRouter = isMainRouter;
	}

	/**
	 * Defaults to false; isChecked has no initializer but is also false by Java default.
	 */
	private boolean isMainRouter = false;// 是否是主控
	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	private String capabilities;//存储加密信息的字段

	public String getTempPassword() {
		return tempPassword;
	}

	public void setTempPassword(String tempPassword) {
		this.tempPassword = tempPassword;
	}

	/**
	 * tempPassword and password are separate fields; setting one never changes the other.
	 */
	private String tempPassword;//用于临时保存密码

	public String getChangedIp() {
		return changedIp;
	}

	public void setChangedIp(String changedIp) {
		this.changedIp = changedIp;
	}

	/**
	 * changedIp is independent of deviceIp and router_ip; nothing here keeps the three in step.
	 */
	private String changedIp;

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	private String SSID;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	private boolean isChecked;// wifi 信息 是否被勾选

	public String getPassword() {
		return password;
	}

	/**
	 * The parameter is capitalised Password but assigns the lower-case field password.
	 */
	public void setPassword(String Password) {
		this.password = Password;
	}

	private String password;// 密码信息

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	private String macAddress;// mac地址

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	private String channel;//wifi信道号

	public String getSecurityMode() {
		return securityMode;
	}

	public void setSecurityMode(String securityMode) {
		this.securityMode = securityMode;
	}

	private String securityMode;//wifi加密的安全模式

	public String getRouter_ip() {
		return router_ip;
	}

	public void setRouter_ip(String router_ip) {
		this.router_ip = router_ip;
	}

	private String router_ip;

	@Override
	public WifiInfo clone() throws CloneNotSupportedException{
		// The cast cannot fail because Object.clone keeps the runtime class; implementing
		// Cloneable is what lets super.clone succeed instead of throwing.
		return (WifiInfo)super.clone();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

}
