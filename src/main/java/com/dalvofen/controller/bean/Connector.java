/*
 * Holds a single private WifiInfo reference named parent, with no constructor or accessors.
 */
package com.dalvofen.controller.bean;

public class Connector {

    private WifiInfo parent;

}
