/*
 * Holds a list of SUB entries; null until setSublist stores one by reference.
 */
package com.dalvofen.controller.bean;

import java.util.List;

public class SUBLIST {
    private List<SUB> sublist;

    public List<SUB> getSublist() {
        return sublist;
    }

    public void setSublist(List<SUB> sublist) {
        this.sublist = sublist;
    }
}
