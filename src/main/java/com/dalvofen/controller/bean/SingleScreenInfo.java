/*
 * Holds a list of per-screen records, each a ScreenInfo with nineteen String fields and a plain
 * getter and setter for each. The outer object only owns the ArrayList; the nested static class
 * carries the data and can be created without an outer instance. No field is parsed or checked, so
 * values such as Online, Brightness or the log fields stay as text and are null until set.
 */
package com.dalvofen.controller.bean;

import java.util.ArrayList;

public class SingleScreenInfo {
    /**
     * Declared as ArrayList rather than List, so setScreenList accepts only that concrete type;
     * null until set.
     */
    private ArrayList<ScreenInfo> ScreenList;

    public ArrayList<ScreenInfo> getScreenList() {
        return ScreenList;
    }

    /**
     * The parameter screenList differs from the field ScreenList only by case, so the plain
     * assignment reaches the field without this.
     */
    public void setScreenList(ArrayList<ScreenInfo> screenList) {
        ScreenList = screenList;
    }

    /**
     * static nested class, so instances need no enclosing SingleScreenInfo and can be built on
     * their own before being added to a list.
     */
    public static class ScreenInfo{
        private String Id;
        /**
         * Number is held as a String separate from Id; nothing here links the two.
         */
        private String Number;
        private String Type;
        private String Name;
        /**
         * Online and Available are text, not booleans; any true or false reading has to be parsed
         * by the caller.
         */
        private String Online;
        private String Available;
        private String RouterName;
        private String VersionNumber;
        private String Upgrade;
        /**
         * ManufactureDate is kept as a raw String with no date parsing or format check.
         */
        private String ManufactureDate;
        private String Note;
        /**
         * Held as text like every other field, so parse it before any arithmetic or comparison.
         */
        private String NumberConnections;
        private String Brightness;
        private String Command;
        private String CardRecProgress;
        /**
         * The four log fields, like the rest, are single Strings, so each holds one text value
         * rather than a list of entries.
         */
        private String BoardTemLog;
        private String BoardTestLog;
        private String DisconnectLog;
        private String ConnectLog;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getNumber() {
            return Number;
        }

        public void setNumber(String number) {
            Number = number;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getOnline() {
            return Online;
        }

        public void setOnline(String online) {
            Online = online;
        }

        public String getAvailable() {
            return Available;
        }

        public void setAvailable(String available) {
            Available = available;
        }

        public String getRouterName() {
            return RouterName;
        }

        public void setRouterName(String routerName) {
            RouterName = routerName;
        }

        public String getVersionNumber() {
            return VersionNumber;
        }

        public void setVersionNumber(String versionNumber) {
            VersionNumber = versionNumber;
        }

        public String getUpgrade() {
            return Upgrade;
        }

        public void setUpgrade(String upgrade) {
            Upgrade = upgrade;
        }

        public String getManufactureDate() {
            return ManufactureDate;
        }

        public void setManufactureDate(String manufactureDate) {
            ManufactureDate = manufactureDate;
        }

        public String getNote() {
            return Note;
        }

        public void setNote(String note) {
            Note = note;
        }

        public String getNumberConnections() {
            return NumberConnections;
        }

        public void setNumberConnections(String numberConnections) {
            NumberConnections = numberConnections;
        }

        public String getBrightness() {
            return Brightness;
        }

        public void setBrightness(String brightness) {
            Brightness = brightness;
        }

        public String getCommand() {
            return Command;
        }

        public void setCommand(String command) {
            Command = command;
        }

        public String getCardRecProgress() {
            return CardRecProgress;
        }

        public void setCardRecProgress(String cardRecProgress) {
            CardRecProgress = cardRecProgress;
        }

        public String getBoardTemLog() {
            return BoardTemLog;
        }

        public void setBoardTemLog(String boardTemLog) {
            BoardTemLog = boardTemLog;
        }

        public String getBoardTestLog() {
            return BoardTestLog;
        }

        public void setBoardTestLog(String boardTestLog) {
            BoardTestLog = boardTestLog;
        }

        public String getDisconnectLog() {
            return DisconnectLog;
        }

        public void setDisconnectLog(String disconnectLog) {
            DisconnectLog = disconnectLog;
        }

        public String getConnectLog() {
            return ConnectLog;
        }

        public void setConnectLog(String connectLog) {
            ConnectLog = connectLog;
        }
    }
}
