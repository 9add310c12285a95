/*
 * One play-list row holding an index and the chosen project's name, which ScreenPlayListAdapter
 * shows; that adapter numbers rows by position, not by index.
 */
package com.dalvofen.controller.bean;

public class PlayListInfo {

	private int index;
	private String projectName;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
