/*
 * Mutable record of one item: its ID, note, IsShow value, grouping id, material name, video and
 * XML URLs, the VideoName and XmlName, and a downloadOver flag. All Strings start null and are
 * stored as given.
 */
package com.dalvofen.controller.bean;

public class Children {
	private String ID;
	private String Note;
	/**
	 * Held as a String rather than a boolean, so callers compare its text.
	 */
	private String IsShow;
	private String GroupingID;
	private String Video_url;
	private String Material_Name;
	private String Xml_url;
	
	private String VideoName;
	private String XmlName;
	
	/**
	 * False for a new instance; only setDownloadOver changes it.
	 */
	private boolean downloadOver;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	
	public String getMaterial_Name() {
		return Material_Name;
	}
	public void setMaterial_Name(String material_Name) {
		Material_Name = material_Name;
	}
	public String getGroupingID() {
		return GroupingID;
	}
	public void setGroupingID(String groupingID) {
		GroupingID = groupingID;
	}
	public String getIsShow() {
		return IsShow;
	}
	public void setIsShow(String isShow) {
		IsShow = isShow;
	}
	
	public String getNote() {
		return Note;
	}
	public void setNote(String note) {
		Note = note;
	}
	
	public String getVideo_url() {
		return Video_url;
	}
	public void setVideo_url(String video_url) {
		Video_url = video_url;
	}
	public String getXml_url() {
		return Xml_url;
	}
	public void setXml_url(String xml_url) {
		Xml_url = xml_url;
	}
	public String getVideoName() {
		return VideoName;
	}
	public void setVideoName(String videoName) {
		VideoName = videoName;
	}
	public String getXmlName() {
		return XmlName;
	}
	public void setXmlName(String xmlName) {
		XmlName = xmlName;
	}
	public boolean isDownloadOver() {
		return downloadOver;
	}
	public void setDownloadOver(boolean downloadOver) {
		this.downloadOver = downloadOver;
	}
	
	
}
