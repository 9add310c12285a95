package com.dalvofen.controller.bean;

/**
 * Type of materialListElement.listItemElement; no member is used.
 */
public class listItemElement {

}
