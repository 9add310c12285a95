/*
 * Describes one network play list entry: material name, play order, set time, material, XML and
 * play list URLs, a note and a yunBingNumber, all held as strings and stored as given.
 */
package com.dalvofen.controller.bean;

public class NetPlayListBean {
	private String MaterialName;
	
	/**
	 * Play order is kept as a string; compared as text, "10" comes before "9", so numeric ordering
	 * needs parsing first.
	 */
	private String PlayOrder;
	/**
	 * Set time is also unparsed text, with no format enforced here.
	 */
	private String setTime;
	private String materialUrl;
	/**
	 * The XML and play list URL strings sit beside materialUrl as separate values; none of the
	 * three is checked for form.
	 */
	private String materialXMLUrl;
	private String materialPlaylistUrl;
	private String PlayNote;
	private String yunBingNumber;
	
	
	
	public String getYunBingNumber() {
		return yunBingNumber;
	}

	public void setYunBingNumber(String yunBingNumber) {
		this.yunBingNumber = yunBingNumber;
	}

	public String getPlayOrder() {
		return PlayOrder;
	}

	public void setPlayOrder(String playOrder) {
		PlayOrder = playOrder;
	}

	public String getMaterialName() {
		return MaterialName;
	}

	public void setMaterialName(String materialName) {
		this.MaterialName = materialName;
	}

	public String getMaterialUrl() {
		return materialUrl;
	}

	public void setMaterialUrl(String materialUrl) {
		this.materialUrl = materialUrl;
	}

	public String getMaterialXMLUrl() {
		return materialXMLUrl;
	}

	public void setMaterialXMLUrl(String materialXMLUrl) {
		this.materialXMLUrl = materialXMLUrl;
	}

	public String getMaterialPlaylistUrl() {
		return materialPlaylistUrl;
	}

	public void setMaterialPlaylistUrl(String materialPlaylistUrl) {
		this.materialPlaylistUrl = materialPlaylistUrl;
	}

	public String getSetTime() {
		return setTime;
	}

	public void setSetTime(String setTime) {
		this.setTime = setTime;
	}

	public String getPlayNote() {
		return PlayNote;
	}

	public void setPlayNote(String playNote) {
		this.PlayNote = playNote;
	}

}
