/*
 * Wraps a column list; the accessors are named ColumnList while the field is columns.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class ColumnJSON {

	private List<Column> columns;

	public List<Column> getColumnList() {
		return columns;
	}

	public void setColumnList(List<Column> columns) {
		this.columns = columns;
	}
}
