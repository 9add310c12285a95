/*
 * Groups a count, a list of WifiInfo entries, a list of address strings and one Numberip holder;
 * nothing here ties num to the size of either list.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class IpBean {

	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int num;
	private List<WifiInfo> coninfoList;
	private List<String> ipList ;
	private Numberip numberip;
	
	
	
	public Numberip getNumberip() {
		return numberip;
	}
	public void setNumberip(Numberip numberip) {
		this.numberip = numberip;
	}
	public List<String> getIpList() {
		return ipList;
	}
	public void setIpList(List<String> ipList) {
		this.ipList = ipList;
	}
	public List<WifiInfo> getConinfoList() {
		return coninfoList;
	}
	public void setConinfoList(List<WifiInfo> coninfoList) {
		this.coninfoList = coninfoList;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
	
}
