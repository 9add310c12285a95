package com.dalvofen.controller.bean;

/**
 * Register reply: Msg "0" ok, "1" failed, "2" name taken.
 */
public class RegistJSON {

	private String Msg;

	public String getMsg() {
		return Msg;
	}
}
