/*
 * Wraps a single list, MaterialFile, of ProjectInfo records. Each record carries eleven String
 * fields that change only through their setters, plus four further fields: a screenshot Bitmap, a
 * play-time string and the isLong and isCheck flags, which start false. The setters and getters do
 * no checks or conversion.
 */
package com.dalvofen.controller.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class AllProjectJSONInfo {
	/**
	 * Null until setMaterialFile is called; getMaterialFile returns this same list object, so
	 * changes made through it show here.
	 */
	private ArrayList<ProjectInfo> MaterialFile;

	public ArrayList<ProjectInfo> getMaterialFile() {
		return MaterialFile;
	}

	public void setMaterialFile(ArrayList<ProjectInfo> materialFile) {
		MaterialFile = materialFile;
	}

	/**
	 * Declared static, so a ProjectInfo can be created without an enclosing AllProjectJSONInfo
	 * instance.
	 */
	public static class ProjectInfo {
		/**
		 * All eleven start null, and each getter returns its value unchanged, including null.
		 */
		private String Id, FileName, CreationTime, ParentId, MaterialFileHierarchy, MaterialFileSorting, MaterialFileNote, FileUrl, MaterialSorting, MaterialFileId, MaterialNote;
		// 节目截图
		private Bitmap proImageBitmap;
		// 播放节目的时间
		private String proPlayTime;
		/**
		 * Both flags start false and change only through setLong and setCheck.
		 */
		private boolean isLong = false;
		private boolean isCheck = false;

		public Bitmap getProImageBitmap() {
			return proImageBitmap;
		}

		public void setProImageBitmap(Bitmap proImageBitmap) {
			this.proImageBitmap = proImageBitmap;
		}

		public String getProPlayTime() {
			return proPlayTime;
		}


		public void setProPlayTime(String proPlayTime) {
			this.proPlayTime = proPlayTime;
		}

		public boolean isLong() {
			return isLong;
		}

		public void setLong(boolean isLong) {
			this.isLong = isLong;
		}

		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}

		public String getId() {
			return Id;
		}

		public void setId(String id) {
			Id = id;
		}

		public String getFileName() {
			return FileName;
		}

		public void setFileName(String fileName) {
			FileName = fileName;
		}

		public String getCreationTime() {
			return CreationTime;
		}

		public void setCreationTime(String creationTime) {
			CreationTime = creationTime;
		}

		public String getParentId() {
			return ParentId;
		}

		public void setParentId(String parentId) {
			ParentId = parentId;
		}

		public String getMaterialFileHierarchy() {
			return MaterialFileHierarchy;
		}

		public void setMaterialFileHierarchy(String materialFileHierarchy) {
			MaterialFileHierarchy = materialFileHierarchy;
		}

		public String getMaterialFileSorting() {
			return MaterialFileSorting;
		}

		public void setMaterialFileSorting(String materialFileSorting) {
			MaterialFileSorting = materialFileSorting;
		}

		public String getMaterialFileNote() {
			return MaterialFileNote;
		}

		public void setMaterialFileNote(String materialFileNote) {
			MaterialFileNote = materialFileNote;
		}

		public String getFileUrl() {
			return FileUrl;
		}

		public void setFileUrl(String fileUrl) {
			FileUrl = fileUrl;
		}

		public String getMaterialSorting() {
			return MaterialSorting;
		}

		public void setMaterialSorting(String materialSorting) {
			MaterialSorting = materialSorting;
		}

		public String getMaterialFileId() {
			return MaterialFileId;
		}

		public void setMaterialFileId(String materialFileId) {
			MaterialFileId = materialFileId;
		}

		public String getMaterialNote() {
			return MaterialNote;
		}

		public void setMaterialNote(String materialNote) {
			MaterialNote = materialNote;
		}

	}

}
