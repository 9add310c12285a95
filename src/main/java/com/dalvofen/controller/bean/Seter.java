package com.dalvofen.controller.bean;

import java.util.List;

/**
 * A row of the settings / contact list; type is "phone" or "web" for contact rows, datas the rows of a group.
 */
public class Seter {

	private String title;
	private String type;
	private int imageId;
	private boolean country;
	private boolean group;
	private List<Seter> datas;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setCountry(boolean country) {
		this.country = country;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public void setDatas(List<Seter> datas) {
		this.datas = datas;
	}
}
