package com.dalvofen.controller.bean;

/**
 * Link-check reply of the card (card_dealwith.php, and CheckLinkJson.Info of Checke.php).
 * Result is "ok" or "fail"; Unit1/Unit6 are the unit counts of plan 1 and plan 6 as decimal text.
 */
public class CheckLinkBean {

	private String Result;
	private String Reason;
	private String Unit1;
	private String Unit6;

	public String getResult() {
		return Result;
	}

	public String getReason() {
		return Reason;
	}

	public String getUnit1() {
		return Unit1;
	}

	public String getUnit6() {
		return Unit6;
	}
}
