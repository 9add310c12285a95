/*
 * Mutable state for one device reached at an IP address. It holds controller and play names, the
 * resolution and its limit, controller and play versions and connection flags, a projects list, UI
 * flags (check, show, click, isMain) and an update state. The setters do no checks, and the
 * projects list is stored and returned as the same object.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class ConnectionInfo {
    private List<Project> projects;

    public List<Project> getProjects() {
        return projects;
    }

    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }
	private String controllerName;
	private String playName;
	private String resolution;
	private String limitResolution;
	
	/**
	 * Held as text; no format check is made.
	 */
	private String ip;
	
	private String controllerVersion;
	private String playVersion;
	private boolean controllerConn;
	private boolean playConn;
	
	/**
	 * check and show both start false, as do isClick and the two connection flags.
	 */
	private boolean check = false;
	private boolean show = false;
	/**
	 * Starts at 1 for a new instance, unlike the booleans, which start false.
	 */
	private int isMain = 1;
	private boolean isClick = false;
	
	public boolean isClick() {
		return isClick;
	}
	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}
	public int getIsMain() {
		return isMain;
	}
	public void setIsMain(int isMain) {
		this.isMain = isMain;
	}
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public String getControllerName() {
		return controllerName;
	}
	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}
	public String getPlayName() {
		return playName;
	}
	public void setPlayName(String playName) {
		this.playName = playName;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	public String getLimitResolution() {
		return limitResolution;
	}
	public void setLimitResolution(String limitResolution) {
		this.limitResolution = limitResolution;
	}
	public String getIp() {
		return ip;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getControllerVersion() {
		return controllerVersion;
	}
	public void setControllerVersion(String controllerVersion) {
		this.controllerVersion = controllerVersion;
	}
	public String getPlayVersion() {
		return playVersion;
	}
	public void setPlayVersion(String playVersion) {
		this.playVersion = playVersion;
	}
	public boolean isControllerConn() {
		return controllerConn;
	}
	public void setControllerConn(boolean controllerConn) {
		this.controllerConn = controllerConn;
	}
	public boolean isPlayConn() {
		return playConn;
	}
	public void setPlayConn(boolean playConn) {
		this.playConn = playConn;
	}

	/**
	 * Result of StrUtils.getNewVersion for this screen: 0 unknown version, 1 download, 2 install,
	 * 3 newest.
	 */
	private int updateState;

	/**
	 * A new instance reports 0 until setUpdateState stores a result.
	 */
	public int getUpdateState() {
		return updateState;
	}
	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}
	
}
