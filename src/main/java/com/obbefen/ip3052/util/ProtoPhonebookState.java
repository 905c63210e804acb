/*
 * Keeps three readiness flags, for SIP, protocol and phonebook, plus a flag for a user-started
 * pairing, all in one lazily created shared instance whose flags start false. Callers set each
 * flag as its event arrives, then ask getAllState whether all three readiness flags are set.
 */
package com.obbefen.ip3052.util;

import android.util.Log;

/**
 * 该类为存储 sip protocal phonebook 监听状态临时存放
 * */
public class ProtoPhonebookState {
	private static final String TAG = "ProtoPhonebookState";
	private boolean sipState;
	private boolean protoState;
	private boolean phonebookState;
	private boolean	userClickParing;
	private static  ProtoPhonebookState  instatnce;

	public  boolean isSipState() {
		return sipState;
	}

	public  void setSipState(boolean sipState) {
		this.sipState = sipState;
	}

	public boolean isProtoState() {
		return protoState;
	}

	public  void setProtoState(boolean protoState) {
		this.protoState = protoState;
	}

	public  boolean isPhonebookState() {
		return phonebookState;
	}

	public  void setPhonebookState(boolean phonebookState) {
		this.phonebookState = phonebookState;
	}

	private  ProtoPhonebookState(boolean sipState, boolean protoState, boolean phonebookState, boolean userClickParing) {
		this.sipState = sipState;
		this.protoState = protoState;
		this.phonebookState = phonebookState;
		this.userClickParing=userClickParing;
	}

	/**
	 * The constructor is private, so this is the only way to get an instance; the first call
	 * creates it with every flag false.
	 */
	public static  ProtoPhonebookState getInstatnce() {
		if (instatnce == null)
			instatnce = new ProtoPhonebookState(false, false, false,false);
		return instatnce;
	}

	/**
	 * Logs the three flags, then returns true only when all three are true; userClickParing plays
	 * no part.
	 */
	public boolean getAllState() {
		Log.i(TAG, "isSipState:"+isSipState());
		Log.i(TAG, "isProtoState:"+isProtoState());
		Log.i(TAG, "isPhonebookState:"+isPhonebookState());
		return sipState && protoState && phonebookState;
	}
	
	public void resetAllData(){
		sipState = false;
		protoState = false;
		phonebookState = false;
		userClickParing=false;
	}
	
	/**
	 * Unlike resetAllData, this leaves userClickParing as it was.
	 */
	public void resetProtocalSipPhonebookState(){
		sipState = false;
		protoState = false;
		phonebookState = false;
	}

	public boolean isUserClickParing() {
		return userClickParing;
	}

	public void setUserClickParing(boolean userClickParing) {
		this.userClickParing = userClickParing;
	}

}
