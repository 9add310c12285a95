/*
 * Holds two lists, BingScreen entries under List and BingScreenInfo entries under ScreenList, each
 * stored and returned by reference.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class JSONbingScreen {

	

	private List<BingScreen> List;
	private List<BingScreenInfo> ScreenList;


	public List<BingScreen> getList() {
		return List;
	}

	public void setList(List<BingScreen> list) {
		List = list;
	}

	public List<BingScreenInfo> getScreenList() {
		return ScreenList;
	}

	public void setScreenList(List<BingScreenInfo> screenList) {
		ScreenList = screenList;
	}

	

	
	
	
	
	
	
}
