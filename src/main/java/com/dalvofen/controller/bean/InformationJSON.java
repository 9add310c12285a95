/*
 * Contact details in two regional sets, USA and CN, each with a phone, an email and a URL string,
 * all stored and returned as given.
 */
package com.dalvofen.controller.bean;

public class InformationJSON {

	
	/**
	 * Field and accessor names keep the Pnone spelling, so the property names derived from the
	 * getters are USAPnone and CNPnone as well.
	 */
	private String USAPnone;
	private String CNPnone;
	private String USAEmail;
	private String CNEmail;
	private String USAUrl;
	private String CNUrl;
	public String getCNPnone() {
		return CNPnone;
	}
	public void setCNPnone(String cNPnone) {
		CNPnone = cNPnone;
	}
	public String getUSAPnone() {
		return USAPnone;
	}
	public void setUSAPnone(String uSAPnone) {
		USAPnone = uSAPnone;
	}
	public String getCNEmail() {
		return CNEmail;
	}
	public void setCNEmail(String cNEmail) {
		CNEmail = cNEmail;
	}
	public String getUSAEmail() {
		return USAEmail;
	}
	public void setUSAEmail(String uSAEmail) {
		USAEmail = uSAEmail;
	}
	public String getCNUrl() {
		return CNUrl;
	}
	public void setCNUrl(String cNUrl) {
		CNUrl = cNUrl;
	}
	public String getUSAUrl() {
		return USAUrl;
	}
	public void setUSAUrl(String uSAUrl) {
		USAUrl = uSAUrl;
	}
	
	
}
