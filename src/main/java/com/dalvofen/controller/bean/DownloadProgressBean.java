/*
 * Pairs a project name with total and current size counters. Both counters are longs starting at
 * 0, and the class does not check that currentsize stays within totalsize.
 */
package com.dalvofen.controller.bean;

public class DownloadProgressBean {
	private String projectnname;
	private long totalsize;
	private long currentsize;

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}

	public long getCurrentsize() {
		return currentsize;
	}

	public void setCurrentsize(long currentsize) {
		this.currentsize = currentsize;
	}

	public String getProjectnname() {
		return projectnname;
	}

	public void setProjectnname(String projectnname) {
		this.projectnname = projectnname;
	}
}
