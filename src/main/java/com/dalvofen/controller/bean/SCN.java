package com.dalvofen.controller.bean;

/**
 * Element of SCNLIST.scnlist; no member is read.
 */
public class SCN {

}
