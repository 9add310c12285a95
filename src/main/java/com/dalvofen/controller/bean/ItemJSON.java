/*
 * Pairs a list of Page entries with a list of ItemContent items, exposed as itemList and pageList
 * though stored in fields named items and page.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class ItemJSON {

	private List<Page> page;
	private List<ItemContent> items;

	public List<ItemContent> getItemList() {
		return items;
	}

	public void setItemList(List<ItemContent> itemList) {
		this.items = itemList;
	}

	public List<Page> getPageList() {
		return page;
	}

	public void setPageList(List<Page> pageList) {
		this.page = pageList;
	}



	

}
