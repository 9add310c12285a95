package com.dalvofen.controller.bean;

/**
 * A screen group of the LAN server's group list (JSONbingScreen.List); field names are the JSON keys.
 * isCheck is a local selection flag, not part of the reply.
 */
public class BingScreen {

	private String Id;
	private String GroupName;
	private String GroupNote;
	private String CreationTime;
	private String OnlineNum;
	private String TotalNum;
	private boolean isCheck;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public String getGroupNote() {
		return GroupNote;
	}

	public void setGroupNote(String groupNote) {
		GroupNote = groupNote;
	}

	public String getCreationTime() {
		return CreationTime;
	}

	public void setCreationTime(String creationTime) {
		CreationTime = creationTime;
	}

	public String getOnlineNum() {
		return OnlineNum;
	}

	public void setOnlineNum(String onlineNum) {
		OnlineNum = onlineNum;
	}

	public String getTotalNum() {
		return TotalNum;
	}

	public void setTotalNum(String totalNum) {
		TotalNum = totalNum;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
