/*
 * Wraps a list of Country entries in the CountryList field, which stays null until setCountryList
 * is called.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class CountryJson {
	private List<Country> CountryList ;

	public List<Country> getCountryList() {
		return CountryList;
	}

	public void setCountryList(List<Country> countryList) {
		CountryList = countryList;
	}
}
