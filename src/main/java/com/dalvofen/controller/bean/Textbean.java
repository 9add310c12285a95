/*
 * Holds the settings for one text item: its content, foreground and background colour as separate
 * red, green and blue ints, font size and name, rolling speed, a position and size box, and a
 * masterScreenFrame string. Everything is a plain field with a getter and setter, and no range or
 * consistency checks are made.
 */
package com.dalvofen.controller.bean;

public class Textbean {

    private String textContent;

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public int getTextRColor() {
        return textRColor;
    }

    public void setTextRColor(int textRColor) {
        this.textRColor = textRColor;
    }

    public int getTextGColor() {
        return textGColor;
    }

    public void setTextGColor(int textGColor) {
        this.textGColor = textGColor;
    }

    public int getTextBColor() {
        return textBColor;
    }

    public void setTextBColor(int textBColor) {
        this.textBColor = textBColor;
    }

    /**
     * Colour is split into three ints instead of one packed value; nothing limits them to 0-255,
     * and all default to 0, which reads as black when taken as RGB.
     */
    private int textRColor;
    private int textGColor;
    private int textBColor;

    public int getTextBackgroundRColor() {
        return textBackgroundRColor;
    }

    public void setTextBackgroundRColor(int textBackgroundRColor) {
        this.textBackgroundRColor = textBackgroundRColor;
    }

    public int getTextBackgroundGColor() {
        return textBackgroundGColor;
    }

    public void setTextBackgroundGColor(int textBackgroundGColor) {
        this.textBackgroundGColor = textBackgroundGColor;
    }

    public int getTextBackgroundBColor() {
        return textBackgroundBColor;
    }

    public void setTextBackgroundBColor(int textBackgroundBColor) {
        this.textBackgroundBColor = textBackgroundBColor;
    }

    /**
     * Background colour defaults to 0, 0, 0 as well, so an unset bean has foreground and
     * background equal.
     */
    private int textBackgroundRColor;
    private int textBackgroundGColor;
    private int textBackgroundBColor;

    public int getTextFontSize() {
        return textFontSize;
    }

    public void setTextFontSize(int textFontSize) {
        this.textFontSize = textFontSize;
    }

    private int textFontSize;

    /**
     * Rolling speed is a String while font size is an int, so callers must parse it before using
     * it as a number.
     */
    public String getTextRollingSPeed() {
        return textRollingSPeed;
    }

    public void setTextRollingSPeed(String textRollingSPeed) {
        this.textRollingSPeed = textRollingSPeed;
    }

    private String textRollingSPeed;



    public String getTextFontName() {
        return textFontName;
    }

    public void setTextFontName(String textFontName) {
        this.textFontName = textFontName;
    }

    private String textFontName;

    public int getTextX() {
        return textX;
    }

    public void setTextX(int textX) {
        this.textX = textX;
    }

    public int getTextY() {
        return textY;
    }

    public void setTextY(int textY) {
        this.textY = textY;
    }

    public int getTextW() {
        return textW;
    }

    public void setTextW(int textW) {
        this.textW = textW;
    }

    public int getTextH() {
        return textH;
    }

    public void setTextH(int textH) {
        this.textH = textH;
    }

    /**
     * Position and size of the text box, all 0 until set; nothing checks that textW and textH are
     * positive.
     */
    private int textX;
    private int textY;
    private int textW;
    private int textH;

    public String getMasterScreenFrame() {
        return masterScreenFrame;
    }

    public void setMasterScreenFrame(String masterScreenFrame) {
        this.masterScreenFrame = masterScreenFrame;
    }

    private String masterScreenFrame;

}
