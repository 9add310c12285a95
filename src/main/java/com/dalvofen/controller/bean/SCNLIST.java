/*
 * Holds a list of SCN entries; null until setScnlist stores one by reference.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class SCNLIST {
    private List<SCN> scnlist;

    public List<SCN> getScnlist() {
        return scnlist;
    }

    public void setScnlist(List<SCN> scnlist) {
        this.scnlist = scnlist;
    }
}
