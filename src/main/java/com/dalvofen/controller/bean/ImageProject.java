/*
 * Holds every setting of one image project: its id and name, a text overlay with content, RGB
 * colour, background RGB plus alpha, font name and size, rolling speed, and a position and size
 * box. It also holds a master screen frame, one music entry, an XML path and a list of ListElement
 * items. Every value except the id is a string, so numbers stay unparsed and each reader converts
 * them itself. The static constants are string names for these settings, most spelled exactly like
 * the field they belong to. Setters store the given value with no checks.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class ImageProject {

	/**
	 * Primitive int, so a new project reports 0 until set_id is called.
	 */
	private int _id;
	private String projectName;
	private String textContent;
	/**
	 * Text colour is split into one string per channel, red, green and blue; nothing here checks
	 * range or format.
	 */
	private String textRColor;
	private String textGColor;
	private String textBColor;
	/**
	 * Background colour uses the same per-channel split, with a separate alpha string for its
	 * opacity.
	 */
	private String textBackgroundRColor;
	private String textBackgroundGColor;
	private String textBackgroundBColor;
	private String textBackgroundAlpha;
	private String textFontSize;
	private String textRollingSpeed;
	/**
	 * Text box position and size; these four start as null, unlike the master screen values below.
	 */
	private String textX;
	private String textY;
	private String textW;
	private String textH;
	/**
	 * Master screen frame values start as the string "0", so a project never given a frame still
	 * returns "0" rather than null from these getters.
	 */
	private String masterScreenX="0";
	private String masterScreenY="0";
	private String masterScreenW="0";
	private String masterScreenH="0";
	/**
	 * Most constants below match a field name letter for letter, but KEY, PROJECT, TEXT,
	 * MASTERSCREENFRAME and PROJECTMUSICELEMENT name groupings that have no field of their own.
	 */
	public static final String KEY = "key";
	public static final String PROJECT = "project";
	public static final String PROJECTNAME = "projectName";
	public static final String TEXT = "text";
	public static final String TEXTW = "textW";
	public static final String TEXTH = "textH";
	public static final String TEXTCONTENT = "textContent";
	public static final String TEXTRCOLOR = "textRColor";
	public static final String TEXTGCOLOR = "textGColor";
	public static final String TEXTBCOLOR = "textBColor";
	public static final String TEXTBACKGROUNDRCOLOR = "textBackgroundRColor";
	public static final String TEXTBACKGROUNDGCOLOR = "textBackgroundGColor";
	public static final String TEXTBACKGROUNDBCOLOR = "textBackgroundBColor";
	public static final String TEXTBACKGROUNDALPHA = "textBackgroundAlpha";
	public static final String TEXTFONTNAME = "textFontName";
	public static final String TEXTFONTSIZE = "textFontSize";
	public static final String TEXTROLLINGSPEED = "textRollingSpeed";
	public static final String TEXTX = "textX";
	public static final String TEXTY = "textY";
	public static final String MASTERSCREENFRAME = "masterScreenFrame";
	public static final String MASTERSCREENX = "masterScreenX";
	public static final String MASTERSCREENY = "masterScreenY";
	public static final String MASTERSCREENW = "masterScreenW";
	public static final String MASTERSCREENH = "masterScreenH";
	public static final String PROJECTMUSICELEMENT = "projectMusicElement";
	/**
	 * PROJECTPATH holds "parentPath", which matches no field name in this class, so it cannot be
	 * paired with xmlPath or any other field by spelling.
	 */
	public static final String PROJECTPATH = "parentPath";
	/**
	 * Declared after the constants, but it belongs with the text overlay settings alongside
	 * textFontSize.
	 */
	private String textFontName;
	
	/**
	 * One music entry per project: name, volume and play time, each kept as a string.
	 */
	private String musicName;
	private String musicVolume;
	private String playTime;
	/**
	 * Stored and returned as given; nothing in this class reads or writes the path.
	 */
	private String xmlPath;
	

	public String getTextFontName() {
		return textFontName;
	}

	public void setTextFontName(String textFontName) {
		this.textFontName = textFontName;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicVolume() {
		return musicVolume;
	}

	public void setMusicVolume(String musicVolume) {
		this.musicVolume = musicVolume;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	/**
	 * The getter hands back this stored list itself, so changes made through it show up in this
	 * project.
	 */
	private List<ListElement> listElement;

	/**
	 * The accessor names keep the underscore, so the derived bean property is _id rather than id.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getTextRColor() {
		return textRColor;
	}

	public void setTextRColor(String textRColor) {
		this.textRColor = textRColor;
	}

	public String getTextGColor() {
		return textGColor;
	}

	public void setTextGColor(String textGColor) {
		this.textGColor = textGColor;
	}

	public String getTextBColor() {
		return textBColor;
	}

	public void setTextBColor(String textBColor) {
		this.textBColor = textBColor;
	}

	public String getTextBackgroundRColor() {
		return textBackgroundRColor;
	}

	public void setTextBackgroundRColor(String textBackgroundRColor) {
		this.textBackgroundRColor = textBackgroundRColor;
	}

	public String getTextBackgroundGColor() {
		return textBackgroundGColor;
	}

	public void setTextBackgroundGColor(String textBackgroundGColor) {
		this.textBackgroundGColor = textBackgroundGColor;
	}

	public String getTextBackgroundBColor() {
		return textBackgroundBColor;
	}

	public void setTextBackgroundBColor(String textBackgroundBColor) {
		this.textBackgroundBColor = textBackgroundBColor;
	}

	public String getTextBackgroundAlpha() {
		return textBackgroundAlpha;
	}

	public void setTextBackgroundAlpha(String textBackgroundAlpha) {
		this.textBackgroundAlpha = textBackgroundAlpha;
	}

	public String getTextFontSize() {
		return textFontSize;
	}

	public void setTextFontSize(String textFontSize) {
		this.textFontSize = textFontSize;
	}

	public String getTextRollingSpeed() {
		return textRollingSpeed;
	}

	public void setTextRollingSpeed(String textRollingSpeed) {
		this.textRollingSpeed = textRollingSpeed;
	}

	public String getTextX() {
		return textX;
	}

	public void setTextX(String textX) {
		this.textX = textX;
	}

	public String getTextY() {
		return textY;
	}

	public void setTextY(String textY) {
		this.textY = textY;
	}

	public String getTextW() {
		return textW;
	}

	public void setTextW(String textW) {
		this.textW = textW;
	}

	public String getTextH() {
		return textH;
	}

	public void setTextH(String textH) {
		this.textH = textH;
	}

	public String getMasterScreenX() {
		return masterScreenX;
	}

	public void setMasterScreenX(String masterScreenX) {
		this.masterScreenX = masterScreenX;
	}

	public String getMasterScreenY() {
		return masterScreenY;
	}

	public void setMasterScreenY(String masterScreenY) {
		this.masterScreenY = masterScreenY;
	}

	public String getMasterScreenW() {
		return masterScreenW;
	}

	public void setMasterScreenW(String masterScreenW) {
		this.masterScreenW = masterScreenW;
	}

	public String getMasterScreenH() {
		return masterScreenH;
	}

	public void setMasterScreenH(String masterScreenH) {
		this.masterScreenH = masterScreenH;
	}

	public List<ListElement> getListElement() {
		return listElement;
	}

	public void setListElement(List<ListElement> listElement) {
		this.listElement = listElement;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}

	
}
