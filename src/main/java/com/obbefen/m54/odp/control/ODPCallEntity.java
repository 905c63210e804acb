/*
 * Holds the id and state of the current call in one shared instance that getInstance creates on
 * first use. clearState resets both fields.
 */
package com.obbefen.m54.odp.control;

/**
 * 
 *          定义一个单例对象，用来保存呼叫当前的状态
 * 
 */

public class ODPCallEntity {
	private long callID;	//当前等呼对象的Id
	private int callState;	//当前等呼对象的状态

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}


	public long getCallID() {
		return callID;
	}

	public void setCallID(long mCallID) {
		callID = mCallID;
	}

	private ODPCallEntity() {
	}

	private static ODPCallEntity instance = null;

	public static ODPCallEntity getInstance() {
		if (instance == null) {
			instance = new ODPCallEntity();
		}
		return instance;
	}

	/**
	 * Zero in both fields matches the values a fresh instance starts with.
	 */
	public void clearState() {
		setCallID(0);
		setCallState(0);
	}
}
