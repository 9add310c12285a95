package com.dalvofen.controller.bean;

/**
 * System info reply of the server box (SeeSysInfo.php); field names are the JSON keys, ToalMem as spelled there.
 */
public class ServerDetail {

	private String Name;
	private String Stat;
	private String Total;
	private String Used;
	private String Free;
	private String Percent;
	private String ToalMem;
	private String UserMem;
	private String IntervalTime;

	public String getName() {
		return Name;
	}

	public String getStat() {
		return Stat;
	}

	public String getTotal() {
		return Total;
	}

	public String getUsed() {
		return Used;
	}

	public String getFree() {
		return Free;
	}

	public String getPercent() {
		return Percent;
	}

	public String getToalMem() {
		return ToalMem;
	}

	public String getUserMem() {
		return UserMem;
	}

	public String getIntervalTime() {
		return IntervalTime;
	}
}
