/*
 * Stores five device strings: the firmware version, the firmware name, the factory and current
 * WiFi names, and the LED program MD5. Each stays null until it is set, and nothing here parses or
 * checks them.
 */
package com.dalvofen.controller.bean;

public class HardwardInfo {

	/**
	    "Version":服务器固件版本
		"SerialNumber":固件名称。
		"DefWifiName":出厂wifi名称。
		"CurWifiName":当前wifi名称
		"led_playMd5":led显示节目MD5
	 */
	
	private String Version;
	private String SerialNumber;
	private String DefWifiName;
	private String CurWifiName;
	private String led_playMd5;
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getSerialNumber() {
		return SerialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}
	public String getDefWifiName() {
		return DefWifiName;
	}
	public void setDefWifiName(String defWifiName) {
		DefWifiName = defWifiName;
	}
	public String getCurWifiName() {
		return CurWifiName;
	}
	public void setCurWifiName(String curWifiName) {
		CurWifiName = curWifiName;
	}
	public String getLed_playMd5() {
		return led_playMd5;
	}
	/**
	 * The parameter has the same name as the field here, so this. is needed; the other setters'
	 * parameters differ from their fields only in letter case.
	 */
	public void setLed_playMd5(String led_playMd5) {
		this.led_playMd5 = led_playMd5;
	}
	
	

}
