/*
 * Holds a list of VideoInfoJSON entries under view; null until setView stores one by reference.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class ViewJSON {
    private List<VideoInfoJSON> view;

    public List<VideoInfoJSON> getView() {
        return view;
    }

    public void setView(List<VideoInfoJSON> view) {
        this.view = view;
    }
}
