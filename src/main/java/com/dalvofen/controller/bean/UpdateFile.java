/*
 * Describes one file entry by project file name, path, version, MD5, upload time and an id, all
 * plain strings that start null.
 */
package com.dalvofen.controller.bean;

public class UpdateFile {

	private String ProjectFileName;
	private String FilePath;
	private String FileVersion;
	/**
	 * This field only stores the MD5; nothing here computes it or checks it against the file.
	 */
	private String FileMd5;
	/**
	 * The upload time is kept as text, so sorting or comparing entries by time needs parsing by
	 * the caller.
	 */
	private String UploadTime;
	private String VersionUpId;
	
	public String getProjectFileName() {
		return ProjectFileName;
	}
	public void setProjectFileName(String projectFileName) {
		ProjectFileName = projectFileName;
	}
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	public String getFileVersion() {
		return FileVersion;
	}
	public void setFileVersion(String fileVersion) {
		FileVersion = fileVersion;
	}
	public String getFileMd5() {
		return FileMd5;
	}
	public void setFileMd5(String fileMd5) {
		FileMd5 = fileMd5;
	}
	public String getUploadTime() {
		return UploadTime;
	}
	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}
	public String getVersionUpId() {
		return VersionUpId;
	}
	public void setVersionUpId(String versionUpId) {
		VersionUpId = versionUpId;
	}
	
	
}
