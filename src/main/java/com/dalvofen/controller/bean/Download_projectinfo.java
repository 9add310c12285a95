package com.dalvofen.controller.bean;

/**
 * One entry of the cloud project list ({"Result":[{"ID":int,"ProjectName":…}]}).
 */
public class Download_projectinfo {

	private int ID;
	private String ProjectName;

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}
}
