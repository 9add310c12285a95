/*
 * Describes one material entry: id, name, URL, download date, note and yunBingNumber as strings,
 * plus a check flag that starts false.
 */
package com.dalvofen.controller.bean;

public class MaterialList {
	private String Id;
	private String materialName;
	private String materialUrl;
	/**
	 * The download date is kept as a string; nothing here parses or formats it.
	 */
	private String DownloadDate;
	private String MaterialNote;
	private String yunBingNumber;
	
	public String getYunBingNumber() {
		return yunBingNumber;
	}

	public void setYunBingNumber(String yunBingNumber) {
		this.yunBingNumber = yunBingNumber;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	/**
	 * Because the boolean is named isCheck, its accessors are isCheck and setCheck, so its bean
	 * property is check, not isCheck.
	 */
	private boolean isCheck;

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}

	public String getMaterialUrl() {
		return materialUrl;
	}

	public void setMaterialUrl(String materialUrl) {
		this.materialUrl = materialUrl;
	}

	public String getDownloadDate() {
		return DownloadDate;
	}

	public void setDownloadDate(String downloadDate) {
		DownloadDate = downloadDate;
	}

	public String getMaterialNote() {
		return MaterialNote;
	}

	public void setMaterialNote(String materialNote) {
		MaterialNote = materialNote;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
