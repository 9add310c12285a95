/*
 * Pairs a data string with an on flag; the flag starts false and the string starts null.
 */
package com.dalvofen.controller.bean;

/**
 * 更多功能
 */
public class MoreFunctionBean {
	private String data;
	private boolean isOn;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

}
