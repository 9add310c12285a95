/*
 * Plain data holder for one project file: its name, path, version and upload time, all kept as
 * strings with matching getters and setters and no validation.
 */
package com.dalvofen.controller.bean;

public class File {
	private String ProjectFileName;
	private String FilePath;
	private String FileVersion;
	/**
	 * Upload time is a string, so any parsing or formatting happens wherever the value is produced
	 * or read.
	 */
	private String UploadTime;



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

	public String getUploadTime() {
		return UploadTime;
	}

	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}

	

	

}
