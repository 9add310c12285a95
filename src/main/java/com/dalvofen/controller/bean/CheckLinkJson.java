/*
 * Holds a status string and a CheckLinkBean payload, both null until their setters run, with no
 * validation.
 */
package com.dalvofen.controller.bean;

public class CheckLinkJson {
	private String Stat;
	private CheckLinkBean Info;
	
	public String getStat() {
		return Stat;
	}
	public void setStat(String stat) {
		Stat = stat;
	}
	public CheckLinkBean getInfo() {
		return Info;
	}
	public void setInfo(CheckLinkBean info) {
		Info = info;
	}

}
