/*
 * Holds a download entry's name and url as strings, with plain getters and setters and no checks.
 */
package com.dalvofen.controller.bean;

/**
 * Software download entry of SUBLIST.sublist.
 */
public class SUB {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
