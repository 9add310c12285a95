package com.dalvofen.controller.bean;

import java.util.List;

/**
 * One element of a project XML: its element type (key) and its images/videos.
 */
public class ListElement {

	private String key;
	private List<XImage> imageList;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<XImage> getImageList() {
		return imageList;
	}

	public void setImageList(List<XImage> imageList) {
		this.imageList = imageList;
	}
}
