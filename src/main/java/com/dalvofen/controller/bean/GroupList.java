/*
 * Describes one named play list as a list of PlayListElement entries, plus public string constants
 * for the play list, its name, element, index and file path.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class GroupList {

	private List<PlayListElement> elementList;
	/**
	 * The field and its accessors keep the palyListName spelling, so the bean property derived
	 * from getPalyListName is palyListName too.
	 */
	private String palyListName;
	/**
	 * Changing the text of any of these constants changes it for every piece of code that reads
	 * the constant.
	 */
	public static final String PLAY_LIST = "playlist";
	public static final String PLAY_LIST_NAME = "playlistname";
	public static final String	PLAY_LIST_ELEMENT = "playlistElement";
	public static final String PLAY_LIST_INDEX = "playlistindex";
	public static final String FILE_PATH= "filepath";
	public String getPalyListName() {
		return palyListName;
	}

	public void setPalyListName(String palyListName) {
		this.palyListName = palyListName;
	}

	public List<PlayListElement> getElementList() {
		return elementList;
	}

	public void setElementList(List<PlayListElement> elementList) {
		this.elementList = elementList;
	}

}
