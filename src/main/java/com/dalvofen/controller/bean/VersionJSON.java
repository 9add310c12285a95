package com.dalvofen.controller.bean;

public class VersionJSON {
    /**
     * Version held as text and null until set; no numeric comparison happens here.
     */
    private String VersionNumber;

    public String getVersionNumber() {
        return VersionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        VersionNumber = versionNumber;
    }

    /**
     * The "File" object of the reply; null when the reply has none.
     */
    private UpdateFile File;

    public UpdateFile getFile() {
        return File;
    }

}
