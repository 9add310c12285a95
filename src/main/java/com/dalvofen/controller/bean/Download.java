/*
 * Pairs an SCNLIST and a SUBLIST object in the fields scndownload and subdownload. Each stays null
 * until its setter is called, and the accessors pass the references straight through.
 */
package com.dalvofen.controller.bean;

public class Download {

	private SCNLIST scndownload;
	private SUBLIST subdownload;

	public SUBLIST getSubdownload() {
		return subdownload;
	}

	public void setSubdownload(SUBLIST subdownload) {
		this.subdownload = subdownload;
	}

	public SCNLIST getScndownload() {
		return scndownload;
	}

	public void setScndownload(SCNLIST scndownload) {
		this.scndownload = scndownload;
	}

}
