/*
 * Pairs a public int count with a public explanation string, which is read and written through
 * getStr and setStr.
 */
package com.dalvofen.controller.bean;

public class Numberip {


    public int num;
    public String  explanation;
    public String getStr() {
        return explanation;
    }
    public void setStr(String value) {
        this.explanation = value;
    }
    public int getNum() {
        return num;
    }
    public void setNum(int num) {
        this.num = num;
    }

}
