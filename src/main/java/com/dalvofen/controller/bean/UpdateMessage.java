/*
 * Plain holder for one screen's upload progress: the screen's address and name, a state text and a
 * message, each with a getter and setter.
 */
package com.dalvofen.controller.bean;

/**
 * Upload state row of one screen.
 */
public class UpdateMessage {

	private String ip;
	private String name;
	private String state;
	private String msg;
	/**
	 * Read through isShow; a new instance starts with false.
	 */
	private boolean show;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isShow() {
		return show;
	}
}
