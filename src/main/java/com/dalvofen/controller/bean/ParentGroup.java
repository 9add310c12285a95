/*
 * Describes one group: id, name, user id, show flag and note as strings, plus a list of Children
 * materials and an int checked state.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class ParentGroup {

	private String ID;
	private String Grouping_Name;
	private String UserId;
	/**
	 * The show flag is a string, not a boolean, so its accepted values are set by whatever code
	 * fills it.
	 */
	private String IsShow;
	private String Note;
	/**
	 * Starts at 3 rather than 0; what each checked-state number means is decided by the code that
	 * reads it.
	 */
	private int checkedState = 3;

	public int getCheckedState() {
		return checkedState;
	}

	public void setCheckedState(int checkedState) {
		this.checkedState = checkedState;
	}

	private List<Children> Materials;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getGrouping_Name() {
		return Grouping_Name;
	}

	public void setGrouping_Name(String grouping_Name) {
		Grouping_Name = grouping_Name;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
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

	public List<Children> getMaterials() {
		return Materials;
	}

	public void setMaterials(List<Children> materials) {
		Materials = materials;
	}

}
