/*
 * Collects one video entry's index, name, length, count and status through setters only; the class
 * itself offers no way to read them back.
 */
package com.dalvofen.controller.bean;

/**
 * Video entry reported by a screen (PlayOptionsService.parseVideoInfo).
 */
public class VideoInfo {

	private int index;
	private String name;
	private long length;
	private int num;
	private int status;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
