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

}
