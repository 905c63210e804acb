/*
 * Mutable state holder for an in-call screen: the call state and previous state, two durations,
 * mute, speaker and keypad flags, hold and transfer flags, and up to two CallInfo references.
 * Callers write fields through setters and read them back. The only logic is resetState, which
 * clears the per-call hold, two-call, transfer and add-call flags together with both CallInfo
 * references.
 */
package com.obbefen.m54.support;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.InCallActivity;

public class ComCallInfo {
	/**
	 * state and preState are plain ints with no range check. setState does not copy the old value
	 * into preState, so a caller that wants both must call setPreState itself before setState.
	 */
	private int state;
	private int durationTime;

	private boolean is2Calls;
	private boolean isRemoteHold;
	private boolean isLocalRemoteHold;
	private boolean isHold;
	private boolean isMute;
	private boolean isSpeaker;
	private boolean showKeypad;
	private boolean canMakeConfCall;
	private boolean isTransfer;
	private boolean isAddCall;
	/**
	 * Kept apart from durationTime with its own setter; resetState touches neither duration.
	 */
	private int mSecDurationTime;
	private int preState;

	/**
	 * Starts as an empty string rather than null, so readers can call String methods before any
	 * setter runs; setCallWaitingInfo can still store null.
	 */
	private String callWaitingInfo = "";

	/**
	 * Filled through setFirstCallInfo and setSecCallInfo and cleared to null by resetState, so
	 * both getters return null after a reset until they are set again.
	 */
	private InCallActivity.CallInfo mCallInfo1;
	private InCallActivity.CallInfo mCallInfo2;
	private TcServiceCallback.CallState mCs;

	public boolean isMute() {
		return isMute;
	}
	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}
	public boolean isSpeaker() {
		return isSpeaker;
	}
	public void setSpeaker(boolean isSpeaker) {
		this.isSpeaker = isSpeaker;
	}
	public boolean isShowKeypad() {
		return showKeypad;
	}
	public void setShowKeypad(boolean showKeypad) {
		this.showKeypad = showKeypad;
	}
	public boolean isHold() {
		return isHold;
	}
	public void setHold(boolean isHold) {
		this.isHold = isHold;
	}

	public boolean isTransfer() {
		return isTransfer;
	}
	public void setTransfer(boolean isTransfer) {
		this.isTransfer = isTransfer;
	}
	public boolean isAddCall() {
		return isAddCall;
	}
	public void setAddCall(boolean isAddCall) {
		this.isAddCall = isAddCall;
	}
	public int getDurationTime() {
		return durationTime;
	}
	public void setDurationTime(int durationTime) {
		this.durationTime = durationTime;
	}
	public int getPreState() {
		return preState;
	}
	public void setPreState(int preState) {
		this.preState = preState;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public TcServiceCallback.CallState getmCs() {
		return mCs;
	}
	public void setmCs(TcServiceCallback.CallState mCs) {
		this.mCs = mCs;
	}
	public boolean isRemoteHold() {
		return isRemoteHold;
	}
	public void setRemoteHold(boolean isRemoteHold) {
		this.isRemoteHold = isRemoteHold;
	}
	public boolean isLocalRemoteHold() {
		return isLocalRemoteHold;
	}
	public boolean isIs2Calls() {
		return is2Calls;
	}
	public void setIs2Calls(boolean is2Calls) {
		this.is2Calls = is2Calls;
	}
	public void setLocalRemoteHold(boolean isLocalRemoteHold) {
		this.isLocalRemoteHold = isLocalRemoteHold;
	}
	public String getCallWaitingInfo() {
		return callWaitingInfo;
	}
	public void setCallWaitingInfo(String callWaitingInfo) {
		this.callWaitingInfo = callWaitingInfo;
	}
	/**
	 * Leaves state, preState, mCs, both durations, mute, speaker, keypad, canMakeConfCall and
	 * callWaitingInfo untouched, so audio and UI toggles survive a reset.
	 */
	public void resetState(){
		isHold = false;
		isRemoteHold = false;
		isLocalRemoteHold = false;
		is2Calls = false;
		isTransfer = false;
		isAddCall = false;
		mCallInfo1 = null;
		mCallInfo2 = null;
	}
	public boolean isCanMakeConfCall() {
		return canMakeConfCall;
	}
	public void setCanMakeConfCall(boolean canMakeConfCall) {
		this.canMakeConfCall = canMakeConfCall;
	}
	public void setFirstCallInfo(InCallActivity.CallInfo mFirstCallInfo) {
		this.mCallInfo1 = mFirstCallInfo;
	}
	public void setSecCallInfo(InCallActivity.CallInfo mSecondCallInfo) {
		this.mCallInfo2 = mSecondCallInfo;
	}
	public InCallActivity.CallInfo getFirstCallInfo(){
		return mCallInfo1;
	}
	public InCallActivity.CallInfo getSecondCallInfo(){
		return mCallInfo2;
	}

	public int getSecDurationTime() {
		return mSecDurationTime;
	}
	public void setSecDurationTime(int secDurationTime) {
		this.mSecDurationTime = secDurationTime;
	}
}
