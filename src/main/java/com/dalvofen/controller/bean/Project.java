/*
 * Holds one program entry for a list or grid: names, image and source paths, group and music
 * placement, size, dimensions, server MD5 name and several UI flags. A group row keeps its child
 * entries in datas, with isGroup marking it and open holding its expansion state. Java
 * serialization skips the thumbnail Bitmap, and clone makes a shallow copy.
 */
package com.dalvofen.controller.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class Project implements Cloneable, Serializable {
	/**
	 * Stays 0 unless set_id is called; neither constructor sets it.
	 */
	private int _id;
	private String proname;
	private String proimg;
	private String prosrc;
	private String groupName;//所属组名
	private String musicName;//所属音乐名字
	private String groupPath;//所属组文件夹路径
	/**
	 * Kept as a String; compared as text, "10" sorts before "9", so numeric ordering needs parsing
	 * first.
	 */
	private String index;//排序号
	private String protype;//公司子母文件的标识

	public boolean isClick() {
		return isClick;
	}

	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

	/**
	 * Defaults to false, as do isCheck, isLongClick, isThere and exit; each changes only through
	 * its own setter.
	 */
	private boolean isClick = false;
	private String playTime;

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getProtype() {
		return protype;
	}

	public void setProtype(String protype) {
		this.protype = protype;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private int width;//节目的实际宽度
	private int height;

	public Bitmap getProImg() {
		return proImg;
	}

	public void setProImg(Bitmap proImg) {
		this.proImg = proImg;
	}

	/**
	 * transient, so Java serialization skips it and a deserialized Project has null here; only the
	 * proimg path survives.
	 */
	private transient Bitmap proImg;

	public Project() {
	}

	/**
	 * Sets only name, image path and source path; all other fields keep their defaults of null, 0
	 * or false.
	 */
	public Project(String proname, String proimg, String prosrc) {
		this.proname = proname;
		this.proimg = proimg;
		this.prosrc = prosrc;
	}

	public List<Project> getDatas() {
		return datas;
	}

	public void setDatas(List<Project> datas) {
		this.datas = datas;
	}

	/**
	 * GridView
	 * 是否是 组
	 */
	private boolean isGroup = false;


	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	/**
	 * 组是否展开
	 */
	private int open = 0;

	/**
	 * open is an int starting at 0, not a boolean; this class gives other values no meaning.
	 */
	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	private int filetype;//文件节目的类型
	private int exist;//标记文件是否存在

	public int getExist() {
		return exist;
	}

	public void setExist(int exist) {
		this.exist = exist;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	private boolean isCheck = false;

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	private long totalSize;


	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getGroupPath() {
		return groupPath;
	}

	public void setGroupPath(String groupPath) {
		this.groupPath = groupPath;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public String getProimg() {
		return proimg;
	}

	public void setProimg(String proimg) {
		this.proimg = proimg;
	}

	public String getProsrc() {
		return prosrc;
	}

	public void setProsrc(String prosrc) {
		this.prosrc = prosrc;
	}

	/**
	 * Child entries of a group row; null until setDatas runs, which stores the caller's list
	 * itself rather than a copy.
	 */
	private List<Project> datas;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private boolean isThere = false;

	public boolean isThere() {
		return isThere;
	}

	public void setThere(boolean isThere) {
		this.isThere = isThere;
	}

	public boolean isLongClick() {
		return isLongClick;
	}

	public void setLongClick(boolean isLongClick) {
		this.isLongClick = isLongClick;
	}

	private boolean isLongClick = false;

	private String proMd5Name;//服务器上的md5文件名
	private boolean exit = false;//文件已在服务器上

	public String getProMd5Name() {
		return proMd5Name;
	}

	public void setProMd5Name(String proMd5Name) {
		this.proMd5Name = proMd5Name;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

}
