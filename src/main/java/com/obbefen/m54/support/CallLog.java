/*
 * Holds one call record and, in its constructor, turns the timestamp into two display strings. The
 * static labels come from string resources through setup, which must run before any CallLog is
 * built or the strings contain "null". time1 gives month and day; time2 gives a morning or
 * afternoon label, a 12-hour clock hour and a two-digit minute, with the hour-zero case rewritten
 * from the system time_12_24 setting.
 */
package com.obbefen.m54.support;

import android.content.Context;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.R;

import java.util.Calendar;

/**
 * 呼叫记录的实体类，和数据库中的记录类型对应
 */
public class CallLog {
    private long id;
    private long accountId;
    private String phoneNumber;
    private int logType;
    private long timestamp;
    private int duration;
    private String time1;
    private String time2;
    private long phoneItemId;
    private String phoneName;
    /**
     * Static, so every CallLog shares one set of labels and a setup call changes them for records
     * built afterwards.
     */
    public static String _day;
    public static String _month;
    public static String _morning;
    public static String _afternoon;
    public static String[] _week;
	private long odpCallId;
    /**
     * Loads localized labels into the shared static fields; call with any Context before
     * constructing records.
     */
    public static void setup(Context ctx){
	_week = ctx.getResources().getStringArray(R.array.week);
	_morning = ctx.getString(R.string.morning);
	_afternoon = ctx.getString(R.string.afternoon);
	_month = ctx.getString(R.string.month);
	_day = ctx.getString(R.string.day);
    }
    
    public long getOdpCallId() {
		return odpCallId;
	}
    public void setOdpCallId(long odpCallId) {
		this.odpCallId = odpCallId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public long getPhoneItemId() {
		return phoneItemId;
	}

	public void setPhoneItemId(long phoneItemId) {
		this.phoneItemId = phoneItemId;
	}

	public static final int LOG_OUTGOING = 0;
    public static final int LOG_INCOMING = 1;
    public static final int LOG_MISSED = 2;

    @Override
	public String toString() {
		return "CallLog [id=" + id + "," + " phoneNumber="
				+ phoneNumber + ", logType=" + logType + ", timestamp="
				+ timestamp + ", duration=" + duration + ", time1=" + time1
				+ ", time2=" + time2 + ", phoneItemId="	+ phoneItemId
				+ ", phoneName=" + phoneName + ", accountId =" + accountId
				+ "]";
	}

	/**
     * 构造函数
     * @param id 记录的id序号
     * @param phoneNumber 真实的电话号码
     * @param logType 呼叫记录类型，0表示呼出，1表示呼入，2表示未接来电
     * @param timestamp 此呼叫记录对应的时间戳
     * @param duration 此呼叫记录的呼叫时间的长度
     * @param phoneName 该电话号码对应的名字
     * @param phoneItemId 该电话号码在手机通讯录的ID，便于查找联系人信息
     * @param accountId 此记录的SIP账号
     * @param odpCallId odp远程呼叫的索引号，如果是本地呼叫记录，其值为0
     */
    public CallLog(long id, String phoneNumber, int logType, long timestamp, int duration, String phoneName, long phoneItemId, long accountId, long odpCallId) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.logType = logType;
        this.timestamp = timestamp;
        this.duration = duration; 
        this.phoneItemId = phoneItemId;
        this.phoneName = phoneName;
        this.accountId = accountId;
        this.odpCallId = odpCallId;

        // Uses the device's default time zone and locale, so the same timestamp can show
        // differently on other devices.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        
        // Calendar.MONTH counts from 0, so a March 5 timestamp gives "3" + _month + "5" + _day.
        time1 = (date.get(Calendar.MONTH) + 1) + _month + 
        	    date.get(Calendar.DAY_OF_MONTH) + _day;
        String min;
        // Pads minutes below 10: minute 5 becomes "05".
        if(date.get(Calendar.MINUTE)<10)
        	min = "0" + date.get(Calendar.MINUTE);
        else
        	min = String.valueOf(date.get(Calendar.MINUTE));
        
        // Calendar.HOUR runs 0 to 11, so both midnight and noon start out as hour 0 here.
        time2 = ((date.get(Calendar.AM_PM)==Calendar.AM)?_morning:_afternoon) + " " +        		
        		date.get(Calendar.HOUR) + ":" + min;
        // Rewrites hour 0 to 12 when the setting is "12" or "24": 00:05 becomes _morning + "
        // 12:05" and 12:30 becomes _afternoon + " 12:30"; with the setting missing or other,
        // "0:05" stays.
        if (date.get(Calendar.HOUR) == 0)
        {

   		 // Reads the system clock format through the application's content resolver; the value can
   		 // be null.
   		 String strTimeFormat=android.provider.Settings.System.getString(ObbefenApp.getAppInstance().getContentResolver(),   
   		            "time_12_24");  

   		if (strTimeFormat != null && strTimeFormat.equals("12"))
   		{
   			time2 = ((date.get(Calendar.AM_PM)==Calendar.AM)?_morning:_afternoon) + " " +        		
   					(date.get(Calendar.HOUR) + 12) + ":"+min;      
   		
   		}
   		if (strTimeFormat != null && strTimeFormat.equals("24"))
   		{
   			if(date.get(Calendar.HOUR_OF_DAY) == 00)
   			{
   				time2 = _morning+ " " + (12) + ":" + min;  
   			}
   			if(date.get(Calendar.HOUR_OF_DAY) == 12)
   			{
   				time2 = _afternoon+ " " + (12) + ":" + min; 
   			}         		
      		
   		}
        }
    }
    
    public long getId() {
        return id;
    }
    
    public String getPhoneNumber() {
        return phoneNumber;
    }
    
    public int getLogType() {
        return logType;
    }
        
    public long getTimestamp() {
        return timestamp;
    }
    
    public int getDuration() {
        return duration;
    }
    
    public String getTimeLong() {
        return time1;
    }
    
    public String getTimeShort() {
        return time2;
    }
    
}
