package com.dalvofen.controller.bean;

/**
 * A media file picked for a new project: title (file name), path, thumbnail path and type.
 */
public class Item {

	private String itemTitle;
	private String itemUrl;
	private String thumbPath;
	private String type;

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getItemUrl() {
		return itemUrl;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public void setType(String type) {
		this.type = type;
	}
}
