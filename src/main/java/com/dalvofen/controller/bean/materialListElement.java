/*
 * Pairs an int key with one listItemElement object; key defaults to 0 and the element to null
 * until their setters run.
 */
package com.dalvofen.controller.bean;

public class materialListElement {
    private int key;

    private listItemElement listItemElement;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public listItemElement getListItemElement() {
        return listItemElement;
    }

    public void setListItemElement(listItemElement listItemElement) {
        this.listItemElement = listItemElement;
    }
}
