/*
 * Stores one screen's properties as a plain mutable record of Strings, plus a boolean isCheck
 * flag. There is no constructor, so a new instance has every String null and isCheck false. Each
 * String has a matching getter and setter with no checks or conversion, so values are kept exactly
 * as given. The isCheck flag is written through two setters, setCheck and setIsCheck, which change
 * the same field, and it is read only through getIsCheck. Brightness and bright are separate
 * fields with separate accessors, and this class never copies one into the other.
 */
package com.dalvofen.controller.bean;

public class BingScreenInfo {
    private String Id;
    private String Number;
    private String Type;
    private String Name;
    private String Online;
    private String Available;
    private String RouterName;
    private String VersionNumber;
    private String Upgrade;
    private String ManufactureDate;
    private String Note;
    private String NumberConnections;
    private String Brightness;
    private String Command;
    private String CardRecProgress;
    private String BoardTemLog;
    private String BoardTestLog;
    private String ConnectLog;
    private String DisconnectLog;
    /**
     * Kept apart from Brightness; setting one leaves the other unchanged.
     */
    private String bright;
    private String r;
    private String g;
    private String b;
    private String x;
    private String y;
    
    /**
     * Starts false; both setCheck and setIsCheck write it.
     */
    private boolean isCheck;

    public String getBright() {
		return bright;
	}

	public void setBright(String bright) {
		this.bright = bright;
	}

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public String getG() {
		return g;
	}

	public void setG(String g) {
		this.g = g;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	/**
	 * Writes the same field as setIsCheck; the matching getter is getIsCheck, not isCheck.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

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

    public String getConnectLog() {
        return ConnectLog;
    }

    public void setConnectLog(String connectLog) {
        ConnectLog = connectLog;
    }
    
    /**
     * Because it is named getIsCheck, bean-style tools see a property called isCheck rather than
     * check.
     */
    public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getDisconnectLog() {
        return DisconnectLog;
    }

    /**
     * Like the other setters, this stores null or empty text as given.
     */
    public void setDisconnectLog(String disconnectLog) {
        DisconnectLog = disconnectLog;
    }

	
}
