/*
 * Background service that watches the cellular call state and weighs it against the intercom call
 * tracked by TcServiceCallback. When a cellular call rings, the intercom call is cancelled,
 * rejected, ended or held, depending on its state and caller number; when the cellular call goes
 * idle after such a hold, MainActivity is reopened for some intercom states. The service also
 * registers as a login listener and, on Android M and later, keeps an alarm-clock broadcast
 * scheduled, re-arming it from onLoginState. onDestroy removes the alarm, the login registration
 * and the telephony listener.
 */
package com.obbefen.ip3052.framework.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m54.ActionBroadCast;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneStateListenerService extends Service implements TcServiceCallback.ILoginListener {
    public static final String TAG = "PhoneStateListenerService";
	private TelephonyManager tm;
	private TcPhoneStateListener mPhoneStateListener;
    public Context mContext;
	/**
	 * 1 while a cellular call is ringing or off-hook, 0 once it is idle; it is public and static
	 * so other classes can read it.
	 */
	public static int MobilePhoneState =0;
	/**
	 * Set when this service holds the intercom call for a ringing cellular call; it is cleared on
	 * the next idle state.
	 */
	private static boolean isHeld = false;

    private AlarmManager aliveAm;
    private Intent timeIntent;
    private PendingIntent Pi;
    private long utcTime;
    /**
     * Ten minutes in milliseconds (600000). It is used both as the alarm lead time and as the
     * minimum gap between re-arms in onLoginState.
     */
    private final static long ALARM_CLOCK_TIMER = 10 * (1000*60);  //10 min

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
        // Baseline for the ten-minute throttle in onLoginState.
        utcTime = System.currentTimeMillis();
		initPhoneStateListener();
		TcServiceCallback.addRegListener(this);

        aliveAm = (AlarmManager) getSystemService(ALARM_SERVICE);
        timeIntent = new Intent(this, ActionBroadCast.class);
        timeIntent.setAction("com.obbefen.m54.preventdoze");
        // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so only this one can
        // deliver the preventdoze broadcast.
        Pi = PendingIntent.getBroadcast(this, 0, timeIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            setAlarmClock();
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        aliveAm.cancel(Pi);
        TcServiceCallback.delRegListener(this);
        // LISTEN_NONE detaches the listener registered in initPhoneStateListener.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        Log.i(TAG, "PhoneStateListenerService onDestroy()");
	}
	
	private void initPhoneStateListener() {
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mPhoneStateListener = new TcPhoneStateListener();
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	class TcPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				MobilePhoneState =1;
	            Log.i(TAG, "PhoneStateListenerService, system call talkimg.");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				MobilePhoneState =0;
				Log.i(TAG, "PhoneStateListenerService, system call idle.");
				// The app is reopened only after a hold made by the ringing branch, and only while
				// the intercom call state is 4, 5 or 6; isHeld is cleared either way.
				if(isHeld)
				{
					if(TcServiceCallback.getInstance().mCurrentCallState == 4
							|| TcServiceCallback.getInstance().mCurrentCallState == 5
							|| TcServiceCallback.getInstance().mCurrentCallState == 6)
					{
						Intent intent = new Intent();
						intent.setClass(PhoneStateListenerService.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
				isHeld = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				MobilePhoneState =1;
				Log.i(TAG, "PhoneStateListenerService, system call ringing.");
				// A nonzero state means an intercom call is in progress. State 1 is cancelled and
				// state 3 is rejected, and both return before super.onCallStateChanged is reached.
				if(TcServiceCallback.getInstance().mCurrentCallState != 0){
					Log.i(TAG, "PhoneStateListenerService, end mobile call");
					//End Intercom Call
					try {
						if(TcServiceCallback.getInstance().mCurrentCallState == 1){
							TcCallManager.GetInstance().CancelCall();
							return;
						}else if(TcServiceCallback.getInstance().mCurrentCallState == 3){
							TcCallManager.GetInstance().rejectCall();
							return;
						}else{
	 						String num = TcServiceCallback.getInstance().mCallerNumber;
	 						Log.i(TAG,"num:"+num);
							// Classifies the intercom caller. A broadcast, voicemail or door-phone
							// number, or a number inside the meeting-room range, sets type, which
							// ends the intercom call; any other caller is put on hold.
							PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(num);
							Boolean type = false;
							if (mPhoneType.equals(PhoneUtils.PhoneType.BroadCall)) {
							    Log.i(TAG, "PhoneType.BroadCall");
								type = true;
							} else if (mPhoneType
									.equals(PhoneUtils.PhoneType.VoiceMailCall)) {
                                Log.i(TAG, "PhoneType.VoiceMailCall");
								type = true;
							} else if (PhoneUtils.checkOdpNumber(num) > -1) {
                                Log.i(TAG, "PhoneType.ODP");
                                type = true;
							} else {
								String start = TcServiceCallback.getInstance().mStartMeetingroom;
								String end = TcServiceCallback.getInstance().mEndMeetingroom;
								try{
									// With a range of 100 to 200, caller 150 ends the call and
									// caller 250 is held. A non-numeric caller or bound throws and
									// lands in the catch, where type becomes true unless start or
									// end is empty.
									int number = Integer.valueOf(TcServiceCallback.getInstance().mCallerNumber);
									if(number >= Integer.valueOf(start) && number <= Integer.valueOf(end)){
											type = true;
									}
								}catch(Exception e){
									e.printStackTrace();
									type = true;
									if(TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
										type = false;
									}
								}
							}
							Log.i(TAG," action type:"+type);
							if(!type){
								TcCallManager.GetInstance().holdCall();
								isHeld = true;
							}
	 						if(type){
								Toast.makeText(PhoneStateListenerService.this.mContext, 
										R.string.status_end_call, 
										Toast.LENGTH_LONG
										).show();
								TcCallManager.GetInstance().endCall();
	 						}
						}
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
			    }
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Looks up the non-public getITelephony method on the class of the field tm, makes it
	 * accessible and invokes it; reflection failures propagate as the declared exceptions.
	 */
	public ITelephony getITelephony(TelephonyManager tmg)  throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Method getITelephonyMethod = tm.getClass().getDeclaredMethod("getITelephony");
		getITelephonyMethod.setAccessible(true);
		ITelephony telephony = (ITelephony) getITelephonyMethod.invoke(tm);
		return telephony;
	}

    /**
     * Schedules the preventdoze broadcast as an alarm clock ten minutes from now; reusing the same
     * PendingIntent replaces the previous alarm instead of adding another.
     */
    private void setAlarmClock(){
        final long timeNow = System.currentTimeMillis();
        AlarmManager.AlarmClockInfo acinfo=new AlarmManager.AlarmClockInfo(timeNow + ALARM_CLOCK_TIMER,null);
        aliveAm.setAlarmClock(acinfo, Pi);
    }

    @Override
    public void onLoginState(int state, int error) {
        // Re-arms only when at least ten minutes have passed since the last arm, whatever the
        // state or error. For example, callbacks at 4 and 9 minutes do nothing, while one at 11
        // minutes sets the next alarm for 21 minutes and becomes the new baseline.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            long tempTime = System.currentTimeMillis();
            if (tempTime - utcTime >= ALARM_CLOCK_TIMER) {
                utcTime = tempTime;
                setAlarmClock();
            }
        }
    }
}
