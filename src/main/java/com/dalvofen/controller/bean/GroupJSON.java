/*
 * Holds the Groupings list of ParentGroup entries, storing and returning the list reference as
 * given.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class GroupJSON {


	private List<ParentGroup> Groupings;
	public List<ParentGroup> getGroupings() {
		return Groupings;
	}
	public void setGroupings(List<ParentGroup> groupings) {
		Groupings = groupings;
	}

	
	

}
