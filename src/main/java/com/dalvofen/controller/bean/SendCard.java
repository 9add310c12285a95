/*
 * Plain holder of seven String values, each with a getter and setter, with no checks or
 * conversions.
 */
package com.dalvofen.controller.bean;

public class SendCard {

    private  String usb;
    private  String screen;
    private  String cb_size;
    /**
     * Like every field here, held as a String and null until set, so any numeric use needs parsing
     * by the caller.
     */
    private String U_num;
    private String D_num;
    private String X_num;
    private String Y_num;

    public String getUsb() {
        return usb;
    }

    public void setUsb(String usb) {
        this.usb = usb;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getCb_size() {
        return cb_size;
    }

    public void setCb_size(String cb_size) {
        this.cb_size = cb_size;
    }



    public String getU_num() {
        return U_num;
    }

    /**
     * The parameter u_num differs from the field U_num only in case, so the assignment needs no
     * this. prefix.
     */
    public void setU_num(String u_num) {
        U_num = u_num;
    }

    public String getD_num() {
        return D_num;
    }

    public void setD_num(String d_num) {
        D_num = d_num;
    }

    public String getX_num() {
        return X_num;
    }

    public void setX_num(String x_num) {
        X_num = x_num;
    }

    public String getY_num() {
        return Y_num;
    }

    public void setY_num(String y_num) {
        Y_num = y_num;
    }
}
