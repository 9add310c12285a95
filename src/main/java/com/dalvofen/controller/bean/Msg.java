package com.dalvofen.controller.bean;

import java.util.List;

/**
 * Reply of the server box's OptScreen PHP pages: state, screen ip, and the files the server already has.
 */
public class Msg {

	private String Stat;
	private String IP;
	private List<String> FileList;

	public String getStat() {
		return Stat;
	}

	public String getIP() {
		return IP;
	}

	public List<String> getFileList() {
		return FileList;
	}
}
