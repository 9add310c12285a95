/*
 * Stores the layout and playback attributes of one image or video element as unparsed text, each
 * with a getter and setter, except filePath, which can only be set. Nothing here checks format or
 * range, and a field that was never set stays null.
 */
package com.dalvofen.controller.bean;

/**
 * An image or video element of a project XML; all values are kept as text.
 */
public class XImage {

	private String itemIndex;
	private String filename;
	private String filePath;
	private String filetype;
	/**
	 * Position and size of the element, all text; a reader must parse them to numbers and handle
	 * null or non-numeric values itself.
	 */
	private String x;
	private String y;
	private String w;
	private String h;
	private String alpha;
	private String angle;
	private String direction;
	/**
	 * Kept as text like the other values; it is not parsed or checked here.
	 */
	private String duration;

	public String getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(String itemIndex) {
		this.itemIndex = itemIndex;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getW() {
		return w;
	}

	public void setW(String w) {
		this.w = w;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	public String getAlpha() {
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
