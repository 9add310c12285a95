package com.dalvofen.controller.bean;

/**
 * Element type of the (unimplemented) playlist XML readers; no member is used.
 */
public class PlaylistBean {

}
