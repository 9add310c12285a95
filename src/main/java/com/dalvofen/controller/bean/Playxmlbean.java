/*
 * Holds one play-list entry as three strings plus a checked flag, each with a plain getter and
 * setter and no checks on the values.
 */
package com.dalvofen.controller.bean;

/**
 * One entry of a screen's play-list XML.
 */
public class Playxmlbean {

	private String projectname;
	private String filename;
	private String vedioname;
	private boolean checked;

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getVedioname() {
		return vedioname;
	}

	public void setVedioname(String vedioname) {
		this.vedioname = vedioname;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
