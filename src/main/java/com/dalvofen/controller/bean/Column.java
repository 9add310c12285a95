/*
 * Serializable record of a column: its id, name, URL, structure, owning category id, advertising
 * URL, image, a hit count and a selection flag. No field is transient, so isSelect travels with
 * the data whenever an instance is serialized, for example as an Intent extra.
 */
package com.dalvofen.controller.bean;

import java.io.Serializable;

public class Column implements Serializable {

	private String column_id;
	private String column_name;
	private String column_url;
	private String column_structure;
	private String column_category_id;
	private String advertising_url;
	private String column_img;
	/**
	 * A long starting at 0, so counts past the int range still fit.
	 */
	private long hits;
	/**
	 * Starts false; only setSelect changes it.
	 */
	private boolean isSelect = false;
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getColumn_url() {
		return column_url;
	}

	public void setColumn_url(String column_url) {
		this.column_url = column_url;
	}

	public String getColumn_structure() {
		return column_structure;
	}

	public void setColumn_structure(String column_structure) {
		this.column_structure = column_structure;
	}

	public String getColumn_category_id() {
		return column_category_id;
	}

	public void setColumn_category_id(String column_category_id) {
		this.column_category_id = column_category_id;
	}

	public String getAdvertising_url() {
		return advertising_url;
	}

	public void setAdvertising_url(String advertising_url) {
		this.advertising_url = advertising_url;
	}

	public String getColumn_img() {
		return column_img;
	}

	public void setColumn_img(String column_img) {
		this.column_img = column_img;
	}
	

	public long getHits() {
		return hits;
	}

	public void setHits(long hits) {
		this.hits = hits;
	}
}
