/*
 * Links one play list position, held as a string index, to a file path string.
 */
package com.dalvofen.controller.bean;

public class PlayListElement {
	
	/**
	 * The index is text, so ordering entries by it needs parsing first.
	 */
	private String playListIndex;
	
	private String filePath;
	
	public String getPlayListIndex() {
		return playListIndex;
	}
	public void setPlayListIndex(String playListIndex) {
		this.playListIndex = playListIndex;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
