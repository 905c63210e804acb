/*
 * Holds descriptive values for a system (type, model, version string, fitted FXO gateway lines and
 * meeting room capacity) as a mutable bean. It is reachable either through a lazily created shared
 * instance or as separate objects built with the full constructor. The only logic is
 * checkSupportDND, which decides from the version string.
 */
package com.obbefen.ip3052.util;

import android.text.TextUtils;
import android.util.Log;

public class IGSysInformation {

	private static final String TAG="IGSysInformation";
	
	private int type;

	private String version;

	private int model;

	private int fxoGwlines = 0; // how many fxo gateway lines are fitted.

	private int meetingRoomNumber; // how many users can be added in meeting
									// room.

	private static IGSysInformation instance;

	public IGSysInformation() {

	}

	public IGSysInformation(int type, int model, int meetingRoomNumber, int fxoGwLines, String version) {
		this.type = type;
		this.model = model;
		this.fxoGwlines = fxoGwLines;
		this.meetingRoomNumber = meetingRoomNumber;
		this.version = version;
	}

	/**
	 * Creates the shared instance on the first call, with ints 0 and version null; later calls
	 * return that same object, separate from any built with the five-argument constructor.
	 */
	public static IGSysInformation getInstance() {
		if (instance == null) {
			instance = new IGSysInformation();
		}
		return instance;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getFxoGwLines() {
		return fxoGwlines;
	}

	public void setFxoGwLines(int lines) {
		this.fxoGwlines = lines;
	}

	public int getMeetingRoomNumber() {
		return meetingRoomNumber;
	}

	public void setMeetingRoomNumber(int number) {
		this.meetingRoomNumber = number;
	}
	
	public boolean checkSupportDND(){
		Log.i(TAG, "checkSupportDND, version= "+version);
		if(TextUtils.isEmpty(version)){
			return false;
		}else if(version.contains("0.2.21"))
			return false;
		else
			return true;
	}
}
