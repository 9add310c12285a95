/*
 * Bundles a list of NetPlayListBean entries, a list of MaterialList entries and a yunBingNumber
 * string.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class JSONMaterialList {

	/**
	 * A field named List does not hide java.util.List in type positions, because Java keeps type
	 * and variable names in separate namespaces.
	 */
	private List<NetPlayListBean> List;
	private List<MaterialList> Material;
	private String yunBingNumber;
	public String getYunBingNumber() {
		return yunBingNumber;
	}
	public void setYunBingNumber(String yunBingNumber) {
		this.yunBingNumber = yunBingNumber;
	}
	public List<MaterialList> getMaterial() {
		return Material;
	}
	public void setMaterial(List<MaterialList> material) {
		Material = material;
	}
	public List<NetPlayListBean> getList() {
		return List;
	}
	public void setList(List<NetPlayListBean> list) {
		List = list;
	}
	
}
