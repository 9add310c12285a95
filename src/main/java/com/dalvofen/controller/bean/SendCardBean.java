/*
 * Gathers the settings for one card send as fifteen strings: card number, packet size, display
 * mode, screen type, rotation, receive-card size, redundancy, start position, send route, plus
 * four uncommented ones. No field is validated, and all start null.
 */
package com.dalvofen.controller.bean;

public class SendCardBean {
	
	private String serialNumber;//卡的编号
	private String byDeviceNum;//发送时数据包大小
	private String showmode;//显示模式
	private String segment;//屏体类型
	/**
	 * The rotation angle is text, so a caller must parse it before doing arithmetic, and an
	 * unparsable value fails there, not here.
	 */
	private String rotateIndex;//旋转角度
	/**
	 * Width and height, like startX and startY below, are strings, so values such as "64" and "32"
	 * must be parsed by the caller; nothing checks that they are positive.
	 */
	private String outW;//接收卡宽
	private String outH;//接收卡高
	/**
	 * Redundancy is a yes/no choice kept as a string rather than a boolean, so its accepted
	 * spellings are whatever callers agree on.
	 */
	private String redundancy;//是否冗余
	private String startX;//卡X起点
	private String startY;//卡y起点
	private String byDevice;//通过什么发送
	private String tv_show;
	private String hint;
	private String jxStr;
	private String hardwardPort;
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getByDeviceNum() {
		return byDeviceNum;
	}
	public void setByDeviceNum(String byDeviceNum) {
		this.byDeviceNum = byDeviceNum;
	}
	public String getShowmode() {
		return showmode;
	}
	public void setShowmode(String showmode) {
		this.showmode = showmode;
	}
	public String getSegment() {
		return segment;
	}
	public void setSegment(String segment) {
		this.segment = segment;
	}
	public String getRotateIndex() {
		return rotateIndex;
	}
	public void setRotateIndex(String rotateIndex) {
		this.rotateIndex = rotateIndex;
	}
	public String getOutW() {
		return outW;
	}
	public void setOutW(String outW) {
		this.outW = outW;
	}
	public String getOutH() {
		return outH;
	}
	public void setOutH(String outH) {
		this.outH = outH;
	}
	public String getRedundancy() {
		return redundancy;
	}
	public void setRedundancy(String redundancy) {
		this.redundancy = redundancy;
	}
	public String getStartX() {
		return startX;
	}
	public void setStartX(String startX) {
		this.startX = startX;
	}
	public String getStartY() {
		return startY;
	}
	public void setStartY(String startY) {
		this.startY = startY;
	}
	public String getByDevice() {
		return byDevice;
	}
	public void setByDevice(String byDevice) {
		this.byDevice = byDevice;
	}
	public String getTv_show() {
		return tv_show;
	}
	public void setTv_show(String tv_show) {
		this.tv_show = tv_show;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public String getJxStr() {
		return jxStr;
	}
	public void setJxStr(String jxStr) {
		this.jxStr = jxStr;
	}
	public String getHardwardPort() {
		return hardwardPort;
	}
	public void setHardwardPort(String hardwardPort) {
		this.hardwardPort = hardwardPort;
	}
	
	
	
}
