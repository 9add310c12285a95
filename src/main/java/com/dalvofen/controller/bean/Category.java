/*
 * Serializable record of a category's id, name, url and image, with public String constants that
 * give key names for each field and for the list the categories sit under.
 */
package com.dalvofen.controller.bean;

import java.io.Serializable;

public class Category implements Serializable {
	/**
	 * These four constants hold the same text as the field names below.
	 */
	public final static String CATEGORY_ID = "category_id";
	public final static String CATEGORY_NAME = "category_name";
	public final static String CATEGORY_URL = "category_url";
	public final static String CATEGORY_IMG = "category_img";
	public final static String JSON_MAP = "categories";

	private String category_id;
	private String category_name;
	private String category_url;
	private String category_img;

	public String getCategory_url() {
		return category_url;
	}

	public String getCategory_id() {

		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	/**
	 * Returns the same field as getCategory_url; this second accessor simply lacks the get prefix.
	 */
	public String category_url() {
		return category_url;
	}

	public void setCategory_url(String category_url) {
		this.category_url = category_url;
	}

	public String getCategory_img() {
		return category_img;
	}

	public void setCategory_img(String category_img) {
		this.category_img = category_img;
	}

}
