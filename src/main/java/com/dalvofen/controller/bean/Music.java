/*
 * Carries one music track's name, path, play time, volume and length as strings, and is
 * Serializable; the static constants give string names for these values.
 */
package com.dalvofen.controller.bean;

import java.io.Serializable;

public class Music implements Serializable {



	
	private String musicName;
	private String musicPath;
	private String playTime;
	private String musicVolume;
	private String musicLength;
	public final static String MUSICNAME= "musicName";
	public final static String MUSICPATH = "musicPath";
	/**
	 * PLAYTIME's text is "musicDuration", not "playTime", so this constant and the field it sits
	 * beside are spelled differently; each of the other four constants matches its field name.
	 */
	public final static String PLAYTIME = "musicDuration";
	public final static String MUSICVOLUME = "musicVolume";
	public final static String MUSICLENGTH = "musicLength";
	public String getMusicVolume() {
		return musicVolume;
	}
	public void setMusicVolume(String musicVolume) {
		this.musicVolume = musicVolume;
	}
	public String getMusicName() {
		return musicName;
	}
	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}
	public String getMusicPath() {
		return musicPath;
	}
	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getMusicLength() {
		return musicLength;
	}
	public void setMusicLength(String musicLength) {
		this.musicLength = musicLength;
	}

}
