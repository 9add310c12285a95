/*
 * Describes one play plan with a display name, a path string, and the checked state that
 * ScreenControllAdapter shows in the row's checkbox.
 */
package com.dalvofen.controller.bean;

public class PlanBean {

	private String planName;
	private String planPath;
	private boolean check;

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getPlanPath() {
		return planPath;
	}

	public void setPlanPath(String planPath) {
		this.planPath = planPath;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
