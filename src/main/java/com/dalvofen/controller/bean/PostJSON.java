package com.dalvofen.controller.bean;

/**
 * Status reply of the cloud group/material APIs: Msg "0" ok.
 */
public class PostJSON {

	private String Msg;

	public String getMsg() {
		return Msg;
	}
}
