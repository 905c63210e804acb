/*
 * Serializable holder for conference-screen settings: a duration plus mute, speaker and two
 * separate keypad flags, all false or zero until set; it has no logic beyond getters and setters.
 */
package com.obbefen.m54.support;

import java.io.Serializable;

public class ConferenceCallInfo implements Serializable {
	/**
	 * A fixed version id keeps earlier serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int durationTime;
	private boolean isKeyPad ;
	private boolean isSpeaker ;
	private boolean isShowKeyPad ;
	private boolean isMute ;
	
	public boolean isMute() {
		return isMute;
	}
	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	public int getDurationTime() {
		return durationTime;
	}
	public void setDurationTime(int durationTime) {
		this.durationTime = durationTime;
	}

	public boolean isKeyPad() {
		return isKeyPad;
	}
	public void setKeyPad(boolean isKeyPad) {
		this.isKeyPad = isKeyPad;
	}
	public boolean isSpeaker() {
		return isSpeaker;
	}
	public void setSpeaker(boolean isSpeaker) {
		this.isSpeaker = isSpeaker;
	}
	public boolean isShowKeyPad() {
		return isShowKeyPad;
	}
	public void setShowKeyPad(boolean isShowKeyPad) {
		this.isShowKeyPad = isShowKeyPad;
	}
}
