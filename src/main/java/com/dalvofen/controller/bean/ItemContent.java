/*
 * Describes one content item: id, title, image, introduction, link, time, share, show and column
 * structure strings, plus a flag for showing the image. The class is Serializable and Cloneable,
 * and clone returns a shallow field-by-field copy. That copy is independent here because every
 * field is either an immutable String or a boolean.
 */
package com.dalvofen.controller.bean;

import java.io.Serializable;

public class ItemContent implements Serializable, Cloneable{

	private String item_column_structure;
	private String item_id;
	private String item_title;
	private String item_img;
	private String item_introduce;
	private String item_url;
	private String item_time;
	private String item_share;
	/**
	 * Starts false, so isShowImage returns false until setShowImage(true) is called.
	 */
	private boolean showImage = false;
	

	private String item_show;
	
	
	public String getItem_show() {
		return item_show;
	}

	public void setItem_show(String item_show) {
		this.item_show = item_show;
	}

	public boolean isShowImage() {
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	public String getItem_title() {
		return item_title;
	}

	public void setItem_title(String item_title) {
		this.item_title = item_title;
	}

	public String getItem_column_structure() {
		return item_column_structure;
	}

	public void setItem_column_structure(String item_column_structure) {
		this.item_column_structure = item_column_structure;
	}

	public String getItem_introduce() {
		return item_introduce;
	}

	public void setItem_introduce(String item_introduce) {
		this.item_introduce = item_introduce;
	}

	public String getItem_url() {
		return item_url;
	}

	public void setItem_url(String item_url) {
		this.item_url = item_url;
	}

	public String getItem_img() {
		return item_img;
	}

	public void setItem_img(String item_img) {
		this.item_img = item_img;
	}

	public String getItem_time() {
		return item_time;
	}

	public void setItem_time(String item_time) {
		this.item_time = item_time;
	}

	public String getItem_share() {
		return item_share;
	}

	public void setItem_share(String item_share) {
		this.item_share = item_share;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	/**
	 * Delegates to Object.clone, which succeeds because the class implements Cloneable; the copy
	 * shares the same String references and gets its own boolean. Callers must still catch or
	 * declare CloneNotSupportedException, even though it is not thrown for this class.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}
}
