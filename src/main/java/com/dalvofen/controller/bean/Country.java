/*
 * Holds one contact as five strings with plain getters and setters that do no checking. Because
 * the field names carry the JSON keys, renaming a field breaks its mapping.
 */
package com.dalvofen.controller.bean;

/**
 * Contact entry of CountryJson.CountryList; field names are the JSON keys.
 */
public class Country {

	private String Name;
	private String Phone;
	private String WebSite;
	private String Email;
	private String Picture;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getWebSite() {
		return WebSite;
	}

	public void setWebSite(String webSite) {
		WebSite = webSite;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}
}
