/*
 * Lazily created singleton holding two alarm timestamps, a state int and an enable flag;
 * checkCanUseAlarm is its only logic.
 */
package com.obbefen.m54.support;

public class ReduceBattery {
	private long startAlarm;
	private long receiveAlarm;
	private int UseAlarmState;
	private boolean canUseReduceBattery;
	public long getStartAlarm() {
		return startAlarm;
	}
	public void setStartAlarm(long startAlarm) {
		this.startAlarm = startAlarm;
	}
	public long getReceiveAlarm() {
		return receiveAlarm;
	}
	public void setReceiveAlarm(long receiveAlarm) {
		this.receiveAlarm = receiveAlarm;
	}
	
	public boolean isCanUseReduceBattery() {
		return canUseReduceBattery;
	}
	public void setCanUseReduceBattery(boolean canUseReduceBattery) {
		this.canUseReduceBattery = canUseReduceBattery;
	}
	private static ReduceBattery instance;
	private ReduceBattery(){
		
	}
	public static ReduceBattery getInstance(){
		if (instance != null) 
			return instance;
		instance = new ReduceBattery();
		return instance;
	}
	public boolean checkCanUseAlarm(){
		// True only when receiveAlarm exceeds startAlarm by more than 240000. For example, start
		// 1000 and receive 241001 give 240001 and true; a gap of exactly 240000, or a receive
		// earlier than start, gives false.
		if ((receiveAlarm - startAlarm) > 240000L) 
			return true;
		else
			return false;
	}
	public int getUseAlarmState() {
		return UseAlarmState;
	}
	public void setUseAlarmState(int useAlarmState) {
		UseAlarmState = useAlarmState;
	}
}
