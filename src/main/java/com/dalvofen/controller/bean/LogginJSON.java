package com.dalvofen.controller.bean;

/**
 * Login reply: Msg "0" ok, "1" contact the administrator, "2" wrong name or password; ID is the user id.
 */
public class LogginJSON {

	private String Msg;
	private String ID;
	private String Ftp_Name;
	private String Ftp_Password;

	public String getMsg() {
		return Msg;
	}

	public String getID() {
		return ID;
	}

	public String getFtp_Name() {
		return Ftp_Name;
	}

	public String getFtp_Password() {
		return Ftp_Password;
	}
}
