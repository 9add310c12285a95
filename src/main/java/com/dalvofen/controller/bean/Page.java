/*
 * Serializable holder for a single page URL string, stored and returned as given.
 */
package com.dalvofen.controller.bean;

import java.io.Serializable;

public class Page implements Serializable {



	private String page_url;

	public String getPage_url() {
		return page_url;
	}

	public void setPage_url(String page_url) {
		this.page_url = page_url;
	}

}
