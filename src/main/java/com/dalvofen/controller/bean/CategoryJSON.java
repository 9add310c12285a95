package com.dalvofen.controller.bean;

import java.util.List;

/**
 * Reply of the first-step API: {"categories":[Category,…]}.
 */
public class CategoryJSON {

	private List<Category> categories;

	public List<Category> getCategories() {
		return categories;
	}
}
