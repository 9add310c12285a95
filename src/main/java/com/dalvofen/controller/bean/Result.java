/*
 * Wraps a list of Download_projectinfo entries; the list is null until setDownload_projectinfos
 * stores the caller's list by reference.
 */
package com.dalvofen.controller.bean;

import java.util.List;

/**
 * 节目下载 接口
 */
public class Result {
    private List<Download_projectinfo> download_projectinfos;

    public List<Download_projectinfo> getDownload_projectinfos() {
        return download_projectinfos;
    }

    public void setDownload_projectinfos(List<Download_projectinfo> download_projectinfos) {
        this.download_projectinfos = download_projectinfos;
    }
}
