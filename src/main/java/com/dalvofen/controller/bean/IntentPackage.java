/*
 * Carries login and navigation values from one screen to the next as a single Serializable. Every
 * field is a plain bean property with no validation, so strings that are never set stay null and
 * position stays 0.
 */
package com.dalvofen.controller.bean;

import java.io.Serializable;

/**
 * Values handed between screens in a Bundle under "package". logger is the user name, loggerId the user id.
 */
public class IntentPackage implements Serializable {

	/**
	 * Keeping this fixed lets a serialized instance still be read back after fields are added.
	 * Changing it makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String category;
	/**
	 * Write-only in this class, since it has a setter but no getter.
	 */
	private String detail_list;
	private String ftpName;
	private String ftpPassword;
	private String groupId;
	private String logger;
	private String loggerId;
	private int position;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDetail_list(String detail_list) {
		this.detail_list = detail_list;
	}

	public String getFtpName() {
		return ftpName;
	}

	public void setFtpName(String ftpName) {
		this.ftpName = ftpName;
	}

	public String getFtpPassword() {
		return ftpPassword;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getLogger() {
		return logger;
	}

	public void setLogger(String logger) {
		this.logger = logger;
	}

	public String getLoggerId() {
		return loggerId;
	}

	public void setLoggerId(String loggerId) {
		this.loggerId = loggerId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
