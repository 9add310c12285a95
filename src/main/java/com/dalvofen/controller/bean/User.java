/*
 * Maps one user table row to fields; the id can only be set, while name and password have both
 * accessors.
 */
package com.dalvofen.controller.bean;

/**
 * A row of table user.
 */
public class User {

	private int _id;
	private String username;
	private String password;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
