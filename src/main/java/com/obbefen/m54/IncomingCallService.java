/*
 * Runs a long-lived service that connects the SIP stack's callbacks to the device. It builds the
 * XML configuration strings sent to TcCallManager, and it schedules re-registration and keep-alive
 * either with exact AlarmManager alarms or with in-process timers. It also rings, opens the
 * incoming-call screen and keeps the status notification current. onCreate hooks the telephony and
 * broadcast listeners and calls onLoginState(0,0) once, so the first register alarm or timer is
 * set up before any login result arrives. onStartCommand then either registers the login and call
 * listeners or handles ringtone commands, and onDestroy undoes the registrations and cancels the
 * scheduled alarms and timers.
 */
package com.obbefen.m54;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obbefen.config.Config;
import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.odp.OdpIncomingActivity;
import com.obbefen.m54.support.BatteryTimer;
import com.obbefen.m54.support.ReduceBattery;
import com.obbefen.m54.support.Settings;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.lang.reflect.Method;
import java.util.TimerTask;

/**
 * Acts as the listener for five TcServiceCallback interfaces. The IG-status, message and
 * voicemail-page listeners are set in onCreate, and the login and call-state listeners are added
 * on the first plain start in onStartCommand; all of them are removed again in onDestroy.
 */
public class IncomingCallService extends Service implements TcServiceCallback.ILoginListener, TcServiceCallback.ICallStateListener, TcServiceCallback.IMessageListener, TcServiceCallback.IVmPageNumberListener, TcServiceCallback.IIGSetStatusListener
{
	/**
	 * Used only as the log tag for the battery-related scheduling messages below.
	 */
	private static final String REDUCE_BATTERY = "ActionBroadCast";
	
	/**
	 * Key of the extra that selects a ringtone command; its values are the four constants that
	 * follow. An intent without this extra takes the initialisation path of onStartCommand
	 * instead.
	 */
	public static final String EXTRA_AUDIO = "com.astrotek.sip.audio";
	public static final String EXTRA_INCOMING_AUDIO = "incoming_audio_start";
	public static final String EXTRA_STOP_AUDIO = "stop_audio";
	public static final String EXTRA_PAUSE_AUDIO = "pause_audio";
	public static final String EXTRA_RESUME_AUDIO = "resume_audio";
	
    private static final String TAG = IncomingCallService.class.getSimpleName();
	/**
	 * preState and state keep the previous and current call state codes that onCallState receives.
	 */
	private int preState = -1;
	private int state ;
	private MediaPlayer mp;
	/**
	 * Set on the first start without an audio extra and cleared in onDestroy, so the listeners are
	 * registered only once per running service.
	 */
	public static boolean serviceRunning;
	/**
	 * Reset to a string resource on every call-state callback.
	 */
	public static String unknowName = "";
	
	/**
	 * Set by initLoginData when no MAC or no local IP is available. It is reset at the start of
	 * each call to that method, so it reflects only the latest build.
	 */
	public static boolean shouldExit = false;

    /**
     * Goes true when a system phone call rings or goes off-hook and false when it returns to idle.
     * While it is true, onCallState rejects incoming SIP calls.
     */
    private boolean isSystemPhoneCallConnecting = false;
    private TelephonyManager mTelephonyMgr;
    private EndCallListener mCallListener;

	/**
	 * These are static so that cancelSipRegister and other classes can reach them. The sip pair is
	 * set in the alarm branch of onLoginState and the alive pair on a login 0-to-1 transition, and
	 * every cancel checks both for null first.
	 */
	public static AlarmManager sipAm = null;
	public static PendingIntent sipPi = null;
	public static AlarmManager aliveAm = null;
	public static PendingIntent alivePi = null;
	
	/**
	 * Created lazily in accquireWakeLock and shared by all instances. Both locks are made
	 * non-reference-counted, so one release frees them however many times they were acquired.
	 */
	private static PowerManager pm = null;
	private static PowerManager.WakeLock wl = null;
    private static WifiManager wifiManager = null;
	private static WifiManager.WifiLock wifiLock = null;

	/**
	 * True until the DND and forwarding config has been pushed after a login. Logout (state 0)
	 * sets it again, so the push happens once per login.
	 */
	public static boolean shouldSendDNDCFW = true;
	
	/**
	 * Store the last two login states so that onLoginState can detect the 0-to-1 step that starts
	 * the keep-alive alarm. wakePreState starts at 0, so the very first login counts as such a
	 * step.
	 */
	private int wakeCurState;
	private int wakePreState;
	/**
	 * Used only when ReduceBattery reports alarm state 1; they replace the register and keep-alive
	 * alarms in that mode.
	 */
	private BatteryTimer regTimer;
	private BatteryTimer aliveTimer;
	
	/**
	 * Set to this service in onCreate; the register timer task and the Play services check both
	 * read it.
	 */
	private Context c;
	private BroadcastReceiver mReceiver;

	private int count;

	/**
	 * Holds the last intent given to handler message 100, so that a retry posted without an object
	 * can start it again.
	 */
	Intent intent = null;

	/**
	 * Built in a field initializer and bound to the looper of the thread that constructs the
	 * service. That lets IGSetStatus post toasts from any thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Message 100 starts the intent from msg.obj, or the saved one, and keeps
				// reposting itself every 10 ms until IncomingActivity.isIntent is true. A message
				// with neither an object nor a saved intent starts nothing but still loops.
				if (msg.obj != null || intent != null) {
					Log.d("bugkm", "intent = " + intent);
					if (msg.obj != null) {
						intent = (Intent) msg.obj;
					}
					startActivity(intent);
				}
				// keep retrying until the incoming activity has taken the intent
				if (!IncomingActivity.isIntent) {
					mHandler.sendEmptyMessageDelayed(100, 10);
				}
				break;
			case 101:
				// 101 and 102 are posted by IGSetStatus for a failed or a successful result.
				Toast.makeText(IncomingCallService.this, getString(R.string.login_failed_reason_3), Toast.LENGTH_LONG).show();
				break;
			case 102:
				Toast.makeText(ObbefenApp.getAppInstance(), R.string.ig_wifi_security_success, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// The callbacks are registered and TcServiceCallback.setup runs before the
		// onLoginState(0,0) call below.
		TcServiceCallback.addIGSetStatus(this);
		TcServiceCallback.setMessageListener(this);
        TcServiceCallback.setup(getApplicationContext());
        // Error code 0 is neither -1 nor -2, so this call schedules the first register alarm or
        // timer. State 0 also arms aquireLiveStatus and shouldSendDNDCFW for the first login.
        onLoginState(0,0);
        TcServiceCallback.setVmPageNumberListener(this);

        c = IncomingCallService.this;
        
		// Needs c, which is assigned just above, because the Play services check passes it as the
		// context.
		setPhoneHasOfficealBatteryOptimize();

        mCallListener = new EndCallListener();
        mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Sends system call-state changes to EndCallListener until onDestroy switches it to
        // LISTEN_NONE.
        mTelephonyMgr.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction("start_imcoming_activity");
        mReceiver = new BroadcastReceiver(){
        	@Override
        	public void onReceive(Context context, Intent intent) {
        		if(intent == null){
        			return;
        		}
				String action = intent.getAction();
				if(Intent.ACTION_CONFIGURATION_CHANGED.equals(action))
				{
					// After a configuration change such as a new locale, this re-reads the
					// localised display names and rebuilds the status notification. The voicemail
					// notification is refreshed only while lineStatus is 1.
					upDateStatusIcon();
			        if (TcServiceCallback.getInstance().lineStatus == 1) {
			            NotificationMgr.getDefault().updateVoicMailNotification(TcServiceCallback.getInstance().mNumberNew, TcServiceCallback.getInstance().mMessageCount);
			        }
				}else if ("start_imcoming_activity".equals(action)) {
					Log.i(TAG, "start_incoming activity");
					// Copies the received intent, drops any selector and pins the package to this
					// app, so the broadcast can launch only a component of this app. The URI grant
					// flags are cleared so the launch passes on no URI permission.
					Intent launch = new Intent(intent);
					launch.setSelector(null);
					launch.setPackage(context.getPackageName());
					launch.setFlags(launch.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
					context.startActivity(launch);
				}
			}
        	
        };
        registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * Resets three system contacts' display names from resources and then picks one status
	 * notification by priority. Logged out gives type 0; otherwise always-forward or DND-forward
	 * gives type 1, plain DND gives 2, busy or no-answer forward gives 3, and registered with none
	 * of these gives 4.
	 */
	private void upDateStatusIcon()
	{
        ObbefenApp.sysResBroad.setDisplayName(getString(R.string.broadcast));
        ObbefenApp.sysResVoice.setDisplayName(getString(R.string.messagebox));
        ObbefenApp.sysResIpCamera.setDisplayName(getString(R.string.ipcamera_contacts));
        NotificationMgr Nmgr = NotificationMgr.getDefault();

        if (Settings.getInstance().isLoggedIn())
        {
        	// Example: DND type 1 with a DND forward type other than NONE and a destination set
        	// matches here, so the forward notification (type 1) wins over the plain DND one (type
        	// 2).
        	if((!TextUtils.isEmpty(Settings.getInstance().getAlwaysForwardDst()) && Settings.getInstance().isAlwaysForward() != Config.FORWARD_TYPE_NONE)
        			|| (Settings.getInstance().getDndForwardType() != Config.FORWARD_TYPE_NONE && !TextUtils.isEmpty(Settings.getInstance().getDndForwardDst()) && Settings.getInstance().getDndType() > 0)){
        	    Nmgr.updateAlwaysForwardNotification();
        	    Nmgr.setNotificationType(1);
        	}else if(Settings.getInstance().getDndType() > 0){
        		Nmgr.updatesetDNDNotification();
        		Nmgr.setNotificationType(2);
        	}else if((!TextUtils.isEmpty(Settings.getInstance().getBusyForwardDst()) && Settings.getInstance().isBusyForward() != Config.FORWARD_TYPE_NONE) 
        			|| (!TextUtils.isEmpty(Settings.getInstance().getNoAnserForDst()) && Settings.getInstance().getNoAnserType() != Config.FORWARD_TYPE_NONE)){
				Nmgr.updateBusyOrNOAnswerForwardNotification();
				Nmgr.setNotificationType(3);
			}else{
        	    Nmgr.updateRegisterNotification();
        	    Nmgr.setNotificationType(4);
        	}
        }else{
        	Nmgr.updateUnRegisterNotification();
        	Nmgr.setNotificationType(0);
        }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each start either handles a ringtone command or, when the intent is null or has no audio
		// extra, performs the one-time setup.
		super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "IncomingCallService.onStartCommand, Settings.getSettings().isLoggedIn()==" + Settings.getInstance().isLoggedIn() + (intent == null ? "" : (", EXTRA_AUDIO=" + intent.getStringExtra(EXTRA_AUDIO))));
        
        String audio = null;
        if (intent != null)  audio = intent.getStringExtra(EXTRA_AUDIO);
        
        if (audio == null) {
        	if(!serviceRunning) {
        		// Settings may be uninitialised when the system restarts the sticky service with a
        		// null intent, so it is initialised here before any listener can read it.
        		if(!Settings.getInstance().isInited()){
					Settings.getInstance().init(this);
				}
        		// If adding a listener throws, the exception is printed and serviceRunning is
        		// still set, so the add is not retried on later starts.
        		try {
                    TcServiceCallback.addRegListener(this);
                    TcServiceCallback.addCallSateListener(this);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                serviceRunning = true;
        	}
        } else {
            if (audio.equals(EXTRA_INCOMING_AUDIO)) {
                // a ring already playing is let go before the new one starts
                if (mp != null) {
                    mp.release();
                }
                // Loops the bundled ringing sound until a stop or pause command arrives.
                mp = MediaPlayer.create(this, R.raw.ringing);
                mp.setLooping(true);
                try {
					mp.start();
				} catch (IllegalStateException e) {
					// the player may be in a wrong state; skip the ringtone instead of crashing
					e.printStackTrace();
				}
            } else if (audio.equals(EXTRA_STOP_AUDIO)) {
                // The player is released and nulled, so the next incoming command creates a fresh
                // one and a resume command before then does nothing.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
            } else if (audio.equals(EXTRA_PAUSE_AUDIO)) {
                // Pause acts only while the ring is playing and resume only while it is not, so
                // repeated commands are harmless.
                if ((mp != null) && mp.isPlaying()) {
                    Log.e(getClass().getSimpleName(), ">>> Pausing audio");
                    mp.pause();
                }
            } else if (audio.equals(EXTRA_RESUME_AUDIO)) {
                if ((mp != null) && !mp.isPlaying()) {
                    Log.e(getClass().getSimpleName(), ">>> Resuming audio");
                    mp.start();
                }
            }
        }
        
        // START_STICKY makes the system recreate the service with a null intent after it is
        // killed, which leads into the setup branch above.
        return START_STICKY;
	}

    @Override
	public void onDestroy()
	{
		super.onDestroy();
	    // The receiver, IG listener and telephony listener from onCreate are removed first, and
	    // the ringtone player is freed.
	    unregisterReceiver(mReceiver);
		TcServiceCallback.delIGSetStatus(this);
		mTelephonyMgr.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
		if (mp != null) {
			mp.release();
			mp = null;
		}
		serviceRunning = false;
    	
		// Each teardown call runs inside the try block, so a failure skips the rest of that block,
		// but the finally block still runs.
		try {
			TcServiceCallback.delAllLineStatus();
			TcCallManager.GetInstance().Unregister(0);
			MediaEngineCoreManager.getInstance().releaseMediaEngineResource();
			TcServiceCallback.delRegListener(this);
	        TcServiceCallback.delCallStateListener(this);
	        TcServiceCallback.setMessageListener(null);
	        TcServiceCallback.setVmPageNumberListener(null);
	        TcServiceCallback.setSpecialStatusListener(null);
		} catch (Exception e){
			e.printStackTrace();
		}finally{
			// The alarms and timers are cancelled in finally, so no register or keep-alive fires
			// after the service is gone even if unregistering failed.
			if(sipAm != null && sipPi != null){
				Log.i(REDUCE_BATTERY , "onDestroy.sip am cancel.");
				sipAm.cancel(sipPi);
			}
			if(aliveAm != null && alivePi != null){
				Log.i(REDUCE_BATTERY , "onDestroy.alive am cancel.");
				aliveAm.cancel(alivePi);
			}
			if(aliveTimer != null){
				aliveTimer.cancel();
				aliveTimer = null;
			}
			if(regTimer != null){
				regTimer.cancel();
				regTimer = null;
			}
			NotificationMgr.getDefault().cancelVoiceMailNotification();
			NotificationMgr.getDefault().clean();
		}
		// Called last, after every listener, alarm and notification has been cleaned up.
		Utils.exitAPP();
	}
	
    public static String getUserAgent() {
    	// Produces "name,version,mac", using the app name and version from string resources and
    	// the Wi-Fi MAC cached on ObbefenApp.
    	return getAppName()+","+getAppVersion() + "," + ObbefenApp.wifiMac;
    }
    
    public static String getAppName(){
    	// One particular configured app name is replaced by a shorter form; every other name is
    	// returned as read.
    	String appName = ObbefenApp.getAppInstance().getString(R.string.apk_type);
    	if(appName.equals("Xblue X-25")){
    		appName = "X-25";
    	}
    	return appName;
    }
    
    public static String getAppVersion(){
		return ObbefenApp.getAppInstance().getString(R.string.app_version);
    }
    
	/**
	 * Builds the full login configuration as a string of XML tags for the call manager and returns
	 * it even when data is missing. Callers should read shouldExit, which is set when the MAC or
	 * local IP is empty, and DomainService.firstConfiDNSOK, which is reset to true here and set to
	 * false on a failed proxy lookup.
	 */
	public static String initLoginData()
	{
		shouldExit = false;
		DomainService.firstConfiDNSOK=true;
        String strConfig = "<Config>";

        // When ObbefenApp has no MAC yet, the saved one is copied in. If that is empty too, the
        // method marks shouldExit but keeps going.
        if (ObbefenApp.wifiMac.equals("") || (ObbefenApp.wifiMac.length() == 0)) {
        	ObbefenApp.wifiMac = Settings.getInstance().getWifiMac();
        	if (ObbefenApp.wifiMac.equals("") || (ObbefenApp.wifiMac.length() == 0)) {
        		shouldExit = true;
        	}
        }
        strConfig += "<System_WIFI_MAC>" + ObbefenApp.wifiMac + "</System_WIFI_MAC>";
        strConfig += "<IPSubnetMask>" + ObbefenApp.netmask + "</IPSubnetMask>";
        strConfig += "<IPGateway>" + ObbefenApp.gateway + "</IPGateway>";
        String localIp = Utils.getLocalNetworkAddress();
        // A null or empty local address also marks shouldExit, but it is still written into the
        // IPAddress tag.
        if (localIp == null) {
        	shouldExit = true;
        }
        if (localIp != null) {
            if (localIp.equals("") || (localIp.length() == 0)) {
            	shouldExit = true;
            }
        }
        strConfig += "<IPAddress>" + localIp + "</IPAddress>";
        strConfig += "<System_Mobile_Num>" + Settings.getInstance().getPhoneNum() + "</System_Mobile_Num>";
        strConfig += "<System_Display_Name>" + Settings.getInstance().getDisplayName() + "</System_Display_Name>";
        strConfig += "<Line_Extention>" + Settings.getInstance().getSipNumber() + "</Line_Extention>";
        strConfig += "<Line_DisplayName>" + Settings.getInstance().getDisplayName() + "</Line_DisplayName>";
        // The password tag holds either a fixed value or the saved SIP password, depending on
        // Utils.checkOnlyUseWifiAndNetw.
        if (Utils.checkOnlyUseWifiAndNetw()) {
        	strConfig += "<Line_Password>com.obbefen.ip305x</Line_Password>";
        } else {
        	strConfig += "<Line_Password>" + Settings.getInstance().getSipPwd() + "</Line_Password>";
        }
        
        boolean supportDns = true;
        String sipProxyIp;
        String outboundProxyIp;
        String bkSipProxyIp;
        String bkOutboundProxyIp;
        
        String sipProxy = Settings.getInstance().getSipProxy();
        String sipOutboundProxy = Settings.getInstance().getSipOutboundProxy();
        String bkSipProxy = Settings.getInstance().getSecondProxy();
        String bkSipOutboundProxy = Settings.getInstance().getSecondOutboundProxy();
        if (TcServiceCallback.appType == 1) {
        	String tmpStr1;
        	if (Utils.isIp(sipProxy)) {
        		if (TextUtils.isEmpty(sipOutboundProxy)) {
        			sipOutboundProxy = sipProxy;
        		} else {
        			if (!Utils.isIp(sipOutboundProxy)) {
        				tmpStr1 = Utils.getIpFromDomain(sipOutboundProxy);
        				if (TextUtils.isEmpty(tmpStr1)) {
        					sipOutboundProxy = sipProxy;
        					supportDns = false;
        				} else {
        					sipOutboundProxy = tmpStr1;
        				}
        			}
        		}
        	}
        	// If a domain proxy with an empty outbound cannot be resolved, the outbound falls back
        	// to a fixed address. If a given outbound domain cannot be resolved, the same fallback
        	// applies and supportDns is cleared.
        	if (!Utils.isIp(sipProxy)) {
        		if (TextUtils.isEmpty(sipOutboundProxy)) {
        			tmpStr1 = sipProxy;
        			sipOutboundProxy = Utils.getIpFromDomain(sipProxy);
        			if (TextUtils.isEmpty(sipOutboundProxy)) {
        				sipProxy = tmpStr1;
        				sipOutboundProxy = "192.168.1.1";
        			} else {
        				sipProxy = tmpStr1;
        			}
        		} else {
        			if (!Utils.isIp(sipOutboundProxy)) {
        				tmpStr1 = Utils.getIpFromDomain(sipOutboundProxy);
        				if (TextUtils.isEmpty(tmpStr1)) {
        					sipOutboundProxy = "192.168.1.1";
        					supportDns = false;
        				} else {
        					sipOutboundProxy = tmpStr1;
        				}
        			}
        		}
        	}
        	// For the backup pair, a failed lookup blanks both fields and clears supportDns. An
        	// IP-only backup outbound with no backup proxy is copied into the proxy field as well.
        	if (TextUtils.isEmpty(bkSipProxy)) {
        		if (!TextUtils.isEmpty(bkSipOutboundProxy)) {
        			if (Utils.isIp(bkSipOutboundProxy)) {
        				bkSipProxy = bkSipOutboundProxy;
        			} else {
        				tmpStr1 = bkSipOutboundProxy;
            			bkSipOutboundProxy = Utils.getIpFromDomain(bkSipOutboundProxy);
            			if (TextUtils.isEmpty(bkSipOutboundProxy)) {
            				bkSipOutboundProxy = "";
            				bkSipProxy = "";
            				supportDns = false;
            			} else {
            				bkSipProxy = tmpStr1;
            			}
        			}
        		}
        	} else {
        		if (Utils.isIp(bkSipProxy)) {
        			if (TextUtils.isEmpty(bkSipOutboundProxy)) {
        				bkSipOutboundProxy = bkSipProxy;
        			} else {
        				if (!Utils.isIp(bkSipOutboundProxy)) {
        					bkSipOutboundProxy = Utils.getIpFromDomain(bkSipOutboundProxy);
        					if (TextUtils.isEmpty(bkSipOutboundProxy)) {
        						bkSipOutboundProxy = "";
        						bkSipProxy = "";
        						supportDns = false;
        					}
        				}
        			}
        		} else {
        			if (TextUtils.isEmpty(bkSipOutboundProxy)) {
        				tmpStr1 = bkSipProxy;
        				bkSipProxy = Utils.getIpFromDomain(bkSipProxy);
        				if (TextUtils.isEmpty(bkSipProxy)) {
        					bkSipOutboundProxy = "";
        					bkSipProxy = "";
        					supportDns = false;
        				} else {
        					bkSipOutboundProxy = bkSipProxy;
        					bkSipProxy = tmpStr1;
        				}
        			} else {
        				if (!Utils.isIp(bkSipOutboundProxy)) {
        					bkSipOutboundProxy = Utils.getIpFromDomain(bkSipOutboundProxy);
        					if (TextUtils.isEmpty(bkSipOutboundProxy)) {
        						bkSipOutboundProxy = "";
        						bkSipProxy = "";
        						supportDns = false;
        					}
        				}
        			}
        		}
        	}
        	
        	// Only the lookup failures that cleared supportDns above reach DomainService here.
        	if (!supportDns) {
        		DomainService.firstConfiDNSOK=false;
        	}
        	sipProxyIp = sipProxy;
        	outboundProxyIp = sipOutboundProxy;
        	bkSipProxyIp = bkSipProxy;
        	bkOutboundProxyIp = bkSipOutboundProxy;
        } else {
        	// For other app types, each of the four addresses is resolved on its own when it is a
        	// non-empty domain. A failed lookup sets firstConfiDNSOK to false and the empty result
        	// is still written into the config.
        	sipProxyIp = sipProxy;
        	if ((Utils.isIp(sipProxyIp) == false) && (sipProxyIp.equals("") == false) && (sipProxyIp.length() != 0)) {
        		sipProxyIp = Utils.getIpFromDomain(sipProxyIp);
        		if (sipProxyIp.length() == 0 || sipProxyIp.equals("")) {
        			Log.i(TAG, "Init configuration, first proxy dns solve error");
        			DomainService.firstConfiDNSOK=false;
        		}
        	}
        	
            outboundProxyIp = sipOutboundProxy;
            if ((outboundProxyIp.equals("") == false) && (outboundProxyIp.length() != 0) && (Utils.isIp(outboundProxyIp) == false)) {
            	outboundProxyIp = Utils.getIpFromDomain(outboundProxyIp);
            	Log.i(TAG,"first outbound, 2, "+outboundProxyIp);
            	if ((outboundProxyIp.length() == 0) || (outboundProxyIp.equals(""))) {
            		Log.i(TAG, "Init configuration, first outbound proxy dns solve error");
            		DomainService.firstConfiDNSOK=false;
            	}
            }

            bkSipProxyIp = bkSipProxy;
            if ((Utils.isIp(bkSipProxyIp) == false) && (bkSipProxyIp.equals("") == false) && (bkSipProxyIp.length() != 0)) {
            	bkSipProxyIp = Utils.getIpFromDomain(bkSipProxyIp);
            	if ((bkSipProxyIp.length() == 0) || (bkSipProxyIp.equals(""))) {
            		Log.i(TAG, "Init configuration, second proxy dns solve error");
            		DomainService.firstConfiDNSOK=false;
            	}
            }

            bkOutboundProxyIp = bkSipOutboundProxy;
            if ((bkOutboundProxyIp.equals("") == false) && (bkOutboundProxyIp.length() != 0) && (Utils.isIp(bkOutboundProxyIp) == false)) {
            	bkOutboundProxyIp = Utils.getIpFromDomain(bkOutboundProxyIp);
            	Log.i(TAG,"second outbound, 2, "+bkOutboundProxyIp);
            	if ((bkOutboundProxyIp.length() == 0) || (bkOutboundProxyIp.equals(""))) {
            		Log.i(TAG, "Init configuration, second outbound proxy dns solve error");
            		DomainService.firstConfiDNSOK=false;
            	}
            }
        }
        
        // Ports are taken straight from Settings, whatever the resolution results above.
        strConfig += "<Line_SipProxy>" + sipProxyIp + "</Line_SipProxy>";
        strConfig += "<Line_SipProxyPort>" + Settings.getInstance().getProxyPort() + "</Line_SipProxyPort>";
        strConfig += "<Line_SipOutboundProxy>" +  outboundProxyIp + "</Line_SipOutboundProxy>";
        strConfig += "<Line_SipOutboundPort>" + Settings.getInstance().getOutPort() + "</Line_SipOutboundPort>";

        strConfig += "<Line_BKSipProxy>" + bkSipProxyIp + "</Line_BKSipProxy>";
        strConfig += "<Line_BKSipProxyPort>" + Settings.getInstance().getSecondProxyPort() + "</Line_BKSipProxyPort>";
        strConfig += "<Line_BKSipOutboundProxy>" +  bkOutboundProxyIp + "</Line_BKSipOutboundProxy>";
        strConfig += "<Line_BKSipOutboundPort>" + Settings.getInstance().getSecondOutPort() + "</Line_BKSipOutboundPort>";
        
        
        strConfig += "<IPAddress>" + Utils.getLocalNetworkAddress() + "</IPAddress>";
        // The pairing flag is written as 1 or 0.
        if(Settings.getInstance().isPairing()){
        	strConfig += "<System_IG_Pairing>"+ 1 + "</System_IG_Pairing>";
        }else{
        	strConfig += "<System_IG_Pairing>"+ 0 + "</System_IG_Pairing>";
        }
        // The DND, call-waiting and forwarding part is built with the same tags that onLoginState
        // sends again after each login.
        StringBuilder builder = new StringBuilder();
        builder.append("<Line_FwdDnd>").append(Settings.getInstance().getDndForwardDst()).append("</Line_FwdDnd>");
        
        builder.append("<System_CallWaiting>").append(Settings.getInstance().isCallWaiting()?"1":"0").append("</System_CallWaiting>");
        builder.append("<System_CallWaitingTone>").append(Settings.getInstance().isCallWaitingTone() ?"1":"0").append("</System_CallWaitingTone>");
        builder.append("<Line_FwdAlways>").append(Settings.getInstance().getAlwaysForwardDst()).append("</Line_FwdAlways>");
        builder.append("<Line_FwdBusy>").append(Settings.getInstance().getBusyForwardDst()).append("</Line_FwdBusy>");
        builder.append("<Line_FwdNoAnswer>").append(Settings.getInstance().getNoAnserForDst()).append("</Line_FwdNoAnswer>");
        builder.append("<Line_NoAnswerTime>").append(Settings.getInstance().getNoAnserForTime()).append("</Line_NoAnswerTime>");
        
        builder.append("<System_DND>").append(Settings.getInstance().getDndType()).append("</System_DND>");
        
        builder.append("<Line_FwdDndType>").append(Settings.getInstance().getDndForwardType()).append("</Line_FwdDndType>");
        builder.append("<Line_FwdAlwaysType>").append(Settings.getInstance().isAlwaysForward()).append("</Line_FwdAlwaysType>");
        builder.append("<Line_FwdBusyType>").append(Settings.getInstance().isBusyForward()).append("</Line_FwdBusyType>");
        builder.append("<Line_FwdNoAnswerType>").append(Settings.getInstance().getNoAnserType()).append("</Line_FwdNoAnswerType>");
        
        strConfig = strConfig+builder.toString();
        strConfig += "<System_UserAgent>" + getUserAgent() + "</System_UserAgent>";
        // The SIP keep-alive time of 25 matches the 25 * 1000 period of aliveTimer in
        // onLoginState.
        strConfig += "<Line_SipKeepAliveTime>25</Line_SipKeepAliveTime>";
        strConfig += "<Line_IgcpKeepAliveTime>15</Line_IgcpKeepAliveTime>";
        strConfig += "</Config>";

        return strConfig;
    }

    /**
     * Does nothing until the alarm branch of onLoginState has set sipAm and sipPi at least once.
     */
    public static void		cancelSipRegister(){
		if(sipAm != null && sipPi != null){
			Log.i(REDUCE_BATTERY ,"cancelSipRegister.sip am cancel.");
			sipAm.cancel(sipPi);
		}
    }

    @Override
    public void onLoginState(int state, int errorCode){
    	if(errorCode != -2 && errorCode != -1 ){
			Log.i(REDUCE_BATTERY , "onLoginState. reason != -2 && reason != -1");

			if( ReduceBattery.getInstance().getUseAlarmState() == 1 ){
				// The login result is in: the locks that the timer (or the alarm that chose the
				// timer) took for it are let go, as the alarm path's wakelock broadcast does.
				releaseLock(wl, wifiLock);
				sendBroadcast(new Intent("com.obbefen.m54.wakelock"));
				// Each call in timer mode reuses the same BatteryTimer and schedules a new task on
				// it.
				if(regTimer == null){
					regTimer = new BatteryTimer();
				}
				if(regTimer != null){
					TimerTask timertask = new TimerTask(){
						public void run(){
							// Holds the CPU and Wi-Fi locks while the task runs. They stay held
							// after a register is sent and are let go by the next onLoginState in
							// this mode, or below when there is no network.
							accquireWakeLock(c);
							// mRegState 0 means the last register failed. The register alarm is
							// then cancelled and, with a network present, DNS and config are
							// redone on a new thread, which keeps the lookups off the timer
							// thread.
							if(TcServiceCallback.getInstance().mRegState == 0){
								Log.i(REDUCE_BATTERY , "sip registered failed. cancel sip timer");
								cancelSipRegister();
								if(Utils.checkNetworkStatus()){
									Log.i(REDUCE_BATTERY , "register failed, resolve dns and config.");
									new Thread(new Runnable(){
										public void run(){
											if(!Utils.checkOnlyUseWifiAndNetw()){
												pollConfig(0);
											}
										}
									}).start();
								}else{
									releaseLock(wl , wifiLock);
								}
							}else{
								if(Utils.checkNetworkStatus()){
									// While registered and online, the task just sends another
									// register.
									TcCallManager.GetInstance().SendRegister(0);
								}
							}
						}
					};
					Log.i(REDUCE_BATTERY , "1 . schedule(task, 180*1000).");
					// The task first runs after 120 and then repeats every 3*60*1000 = 180000.
					regTimer.schedule(timertask, 120 , 3*60*1000);
				}
				// The alarm-driven keep-alive is cancelled so that it and the timer do not both
				// send keep-alives.
				if( aliveAm != null && alivePi != null){
					Log.i(REDUCE_BATTERY , "1 . alive am cancel.");
					aliveAm.cancel(alivePi);
				}
				if(aliveTimer == null){
					aliveTimer = new BatteryTimer();
				}
				if(aliveTimer != null){
					TimerTask task = new TimerTask(){
						public void run() {
							// A keep-alive is sent only while mRegState is 1, every 25 * 1000 =
							// 25000.
							if(TcServiceCallback.getInstance().mRegState == 1){
								Log.i(REDUCE_BATTERY , "1 . send keep alive 25s.");
								TcCallManager.GetInstance().SendKeepAlive(0);
							}
						}
					};
					Log.i(REDUCE_BATTERY , "1 . schedule alive action 25s.");
					aliveTimer.schedule(task, 25, 25*1000);
				}
			}else{
				Log.i(REDUCE_BATTERY , "start Alarm.");
				sipAm = ( AlarmManager ) getSystemService( Context.ALARM_SERVICE );
				// 2*60+30 = 150 seconds, so the register alarm fires at now + 150000 ms.
				int jumpTime = 2*60+30;
				long now = System.currentTimeMillis();
				// The start time is recorded only while the alarm state is still 0.
				if(ReduceBattery.getInstance().getUseAlarmState() == 0){
					ReduceBattery.getInstance().setStartAlarm(now);
				}
				Intent i = new Intent( this , ActionBroadCast.class);
				i.setAction("com.obbefen.m54.time");
				// FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code,
				// so at most one register alarm stays pending.
				sipPi = PendingIntent.getBroadcast( this , 0 , i ,PendingIntent.FLAG_CANCEL_CURRENT);
				if(Utils.checkNetworkStatus()){
					Log.i(REDUCE_BATTERY , "set sip register time. state:" + state );
					// API 23 and later need setExactAndAllowWhileIdle to fire in Doze, API 19 to
					// 22 need setExact to avoid batching, and older versions use set, which is
					// already exact.
					if(android.os.Build.VERSION.SDK_INT >= 23){
	                	sipAm.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP , now + jumpTime*1000 , sipPi);
	                }else if(android.os.Build.VERSION.SDK_INT >= 19){
	                	sipAm.setExact( AlarmManager.RTC_WAKEUP , now + jumpTime*1000 , sipPi);
	                }else{
	                	sipAm.set( AlarmManager.RTC_WAKEUP , now + jumpTime*1000 , sipPi);
	                }
				}else{
					// Without a network no register alarm is set, but the wakelock broadcast below
					// is still sent.
					Log.i(REDUCE_BATTERY , "network not alive, don't start Alarm.");
				}
				Intent intent = new Intent();
				intent.setAction("com.obbefen.m54.wakelock");
				sendBroadcast(intent);
				Log.i(REDUCE_BATTERY , "send wakelock broadcaset.");
			}
    	}
    	wakeCurState = state;

    	// The repeating keep-alive alarm starts only on a login 0-to-1 step and only outside timer
    	// mode. Its first trigger is now, and it then repeats about every 30000 ms, inexactly.
    	if( wakeCurState == 1 && wakePreState == 0 && ReduceBattery.getInstance().getUseAlarmState() != 1){
    		Log.i(REDUCE_BATTERY , "start keep alvie alarm.");
    		aliveAm = ( AlarmManager ) getSystemService( Context.ALARM_SERVICE );
    		long now = System.currentTimeMillis();
			Intent i = new Intent( this , ActionBroadCast.class);
			i.setAction("com.obbefen.m54.keepalive");
			alivePi = PendingIntent.getBroadcast( this , 0 , i ,PendingIntent.FLAG_CANCEL_CURRENT);
			aliveAm.setInexactRepeating(AlarmManager.RTC_WAKEUP , now  , 1000 * 30 , alivePi);//30s keep alive time.
    	}
    	wakePreState = wakeCurState;
    	// Any report of state 0 stops the alarm keep-alive.
    	if( wakeCurState == 0 && aliveAm != null && alivePi != null){
			Log.i(REDUCE_BATTERY , "alive am cancel.");
    		aliveAm.cancel(alivePi);
    	}

        // Logout re-arms both flags so that the next successful login re-queries live status and
        // pushes the DND and forwarding config again.
        if (state == 0) {
        	TcServiceCallback.aquireLiveStatus = true;
        	shouldSendDNDCFW = true;
        } else if (state == 1) {
        	// Live status is queried when it was requested or the temporary contact list is empty,
        	// and only while lineStatus is 1; otherwise the flag stays set for the next login.
        	if (TcServiceCallback.aquireLiveStatus || TcServiceCallback.tmpContacts.size() == 0) {
        		if (TcServiceCallback.getInstance().lineStatus == 1) {
        			Log.i(TAG, "IncomingCallService, login 1, aquireLivestatus.");
        			TcCallManager.GetInstance().InquireLiveStatus();
	        		TcServiceCallback.aquireLiveStatus = false;
        		}
        	}

        	if (shouldSendDNDCFW) {
        		// The flag is cleared before the config is built, so the push happens once even if
        		// this callback fires again during the same login.
        		shouldSendDNDCFW = false;
        		StringBuilder builder = new StringBuilder("<Config>");
                builder.append("<System_DND>").append(Settings.getInstance().getDndType()).append("</System_DND>");
                builder.append("<Line_FwdDnd>").append(Settings.getInstance().getDndForwardDst()).append("</Line_FwdDnd>");
                
                builder.append("<System_CallWaiting>").append(Settings.getInstance().isCallWaiting()?"1":"0").append("</System_CallWaiting>");
                builder.append("<System_CallWaitingTone>").append(Settings.getInstance().isCallWaitingTone() ?"1":"0").append("</System_CallWaitingTone>");
        		
        		builder.append("<Line_FwdAlways>").append(Settings.getInstance().getAlwaysForwardDst()).append("</Line_FwdAlways>");
        		builder.append("<Line_FwdBusy>").append(Settings.getInstance().getBusyForwardDst()).append("</Line_FwdBusy>");
        		builder.append("<Line_FwdNoAnswer>").append(Settings.getInstance().getNoAnserForDst()).append("</Line_FwdNoAnswer>");
        		builder.append("<Line_NoAnswerTime>").append(Settings.getInstance().getNoAnserForTime()).append("</Line_NoAnswerTime>");
        		builder.append("<System_DNDType>").append(Settings.getInstance().getDndType()).append("</System_DNDType>");
        		Log.i(TAG, "DND type:" + Settings.getInstance().getDndType());
                builder.append("<Line_FwdDndType>").append(Settings.getInstance().getDndForwardType()).append("</Line_FwdDndType>");
                builder.append("<Line_FwdAlwaysType>").append(Settings.getInstance().isAlwaysForward()).append("</Line_FwdAlwaysType>");
                builder.append("<Line_FwdBusyType>").append(Settings.getInstance().isBusyForward()).append("</Line_FwdBusyType>");
                builder.append("<Line_FwdNoAnswerType>").append(Settings.getInstance().getNoAnserType()).append("</Line_FwdNoAnswerType>");
                builder.append("</Config>");
                TcCallManager.GetInstance().config(builder.toString());
                Log.i(TAG, "login successed.------" + builder.toString());
                Log.i(TAG, "IncomingCallService config str " + builder.toString());
        	}
        }
    }

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
        Log.e(TAG, "===> Call State: " + Config.TC_VISUAL_STATES[cs.state] + "\n" + cs);

        preState = state;
        state = cs.state;
        unknowName = getString(R.string.sip_contact_name);
        switch (cs.state) {
        case 3:
       	 if(isSystemPhoneCallConnecting){
       		 // a system phone call is in progress, so the SIP call is rejected
       		 TcCallManager.GetInstance().rejectCall();
       		 return;
       	 }
         // The screen is opened only when TcServiceCallback has an empty optionReason.
         if(TcServiceCallback.getInstance().optionReason.equalsIgnoreCase(""))
         {
                Intent i = new Intent();
                i.setAction("start_imcoming_activity");
                
               // An ODP match (result > -1) opens OdpIncomingActivity with the match index and
               // avatar -1. Any other result opens IncomingActivity with the contact name and
               // avatar id from Utils.getContactInfo.
               int result = PhoneUtils.checkOdpNumber(TcServiceCallback.getInstance().mCallerNumber);
               String[] call_info = Utils.getContactInfo(cs.number+"",this);
               if(result>-1){
          		   i.putExtra("odpid", result);
                   i.putExtra("com.astrotek.com.sap.CALL_NUMBER", cs.number+"");
                   i.putExtra("com.astrotek.com.sap.CALLEE", call_info[0]);
                   i.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
               	   i.putExtra("com.astrotek.com.sap.AVATAR", -1);
               	   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   i.setClass(IncomingCallService.this, OdpIncomingActivity.class);
                   startActivity(i);
          
               }else{
               Log.e(TAG, "EBGIN:"+"=======@@@@@"+"IncomingActivity"+call_info[0]);
                i.putExtra("com.astrotek.com.sap.CALLEE", call_info[0]);
                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", cs.number+"");
                // The avatar is parsed from the second field returned by the contact lookup.
                i.putExtra("com.astrotek.com.sap.AVATAR", Long.parseLong(call_info[1]));
                i.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
                // With no number, the display name from the call state replaces the contact name
                // as callee.
                if(TextUtils.isEmpty(cs.number)){
                	i.putExtra("com.astrotek.com.sap.CALLEE", cs.diaplayname);
                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(IncomingCallService.this, IncomingActivity.class);
                  
                	// A failure to start the screen is logged, and the SIP call state is left as
                	// it was.
                	try {
                		startActivity(i);
                        Log.e(TAG, "END:"+"=======@@@@@"+"IncomingActivity");
                	}catch (Exception e) {
                		Log.i(TAG, "e ="+e.getMessage());
                	}
                }
              }
            break;
	        }
	}

    public String[] getCallInfoByNumber(String number)
    {
        String[] s = {"","","-1"};
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        s[0] = number;
        Cursor cursor = getContentResolver().query(uri,
                new String[] {ContactsContract.PhoneLookup._ID,ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            int indexName = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            int indexNumber = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
            s[1] = cursor.getString(indexName);
            s[2] = cursor.getLong(indexNumber)+"";
        }
        if(s[1].equalsIgnoreCase(""))
        {
            s[1] = s[0];
        }
        cursor.close();
        
        return s;
    }
	@Override
	public void updateMessageCount(int numberNew, int numberOld) {
		// Forwards the new and old voicemail counts straight to the notification.
		NotificationMgr.getDefault().updateVoicMailNotification(numberNew, numberOld);
	}

	@Override
	public void gainVmPageNumber(String vmstart, String vmend, String pageStart, String pageEnd, String pageTime) {
		// The five values are saved only when the voicemail start, end and first page number are
		// all present; the page end and page time are saved even if empty.
		if (!TextUtils.isEmpty(vmstart) && !TextUtils.isEmpty(vmend) && !TextUtils.isEmpty(pageStart)) {
			Settings.getInstance().setStringValue("vmStartNumber", vmstart);
			Settings.getInstance().setStringValue("vmEndNumber", vmend);
			Settings.getInstance().setStringValue("page_number", pageStart);
			Settings.getInstance().setStringValue("page_number_end", pageEnd);
			Settings.getInstance().setStringValue("page", pageTime);
		}
	}

	@Override
	public void IGSetStatus(String status, int code) {
		// Code 0 means success; any other code shows the failure toast. Both toasts are posted
		// through mHandler because this callback may arrive off the main thread.
		if (code == 0) {
			mHandler.sendEmptyMessage(102);
		} else {
			mHandler.sendEmptyMessage(101);
		}
	}
	/**
	 * Watches system phone calls so the SIP side and the carrier side do not ring at the same
	 * time.
	 */
	class EndCallListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
             switch(state){
        	 case TelephonyManager.CALL_STATE_RINGING:
                 isSystemPhoneCallConnecting = true;
                 // When a SIP call is in a non-zero state, the ringing system call is ended
                 // through the hidden getITelephony method, reached by reflection. Any reflection
                 // or permission failure is printed and the system call keeps ringing.
                 if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
                     try {
                    	 TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
                         Class<?> c = Class.forName(tm.getClass().getName());   
                         Method m = c.getDeclaredMethod("getITelephony");   
                         m.setAccessible(true);   
                         ITelephony iTelephony = (ITelephony) m.invoke(tm); 
                         ITelephony.class.getMethod("endCall").invoke(iTelephony);
                     } catch (Exception e) {
                             e.printStackTrace();
                     }
                 }
                 break;
             case TelephonyManager.CALL_STATE_IDLE:
                  // Only returning to idle clears the flag, so it stays set for the whole duration
                  // of a system call.
                  if(isSystemPhoneCallConnecting)
                  {
                      isSystemPhoneCallConnecting = false;
                  }
                  break;
             case TelephonyManager.CALL_STATE_OFFHOOK:
            	  isSystemPhoneCallConnecting = true;
            	  break;
             }
             
        }
      }
	
	private static boolean hasOfficealBatteryOptimize = false;
	/**
	 * Stores true only when Google Play services reports SUCCESS and the device runs API 23 or
	 * later; getBatteryOptimizeStatus returns the stored value.
	 */
	private void setPhoneHasOfficealBatteryOptimize(){
		int response = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(c);
		boolean hasOfficealBt = false;
        if ( response == ConnectionResult.SUCCESS) {
        	if(android.os.Build.VERSION.SDK_INT >= 23){
        		hasOfficealBt = true;
        		Log.i(TAG , "Phone support Google Play and Android version is higher than 6.0.");
        	}else{
        		Log.i(TAG , "Phone support Google Play and Android version is lower than 6.0.");
        	}
        } else {
        	Log.i(TAG , "Phone Not support Google Play, Result is "+ response +".");
        }
		hasOfficealBatteryOptimize = hasOfficealBt; 
	}
	
	public static boolean getBatteryOptimizeStatus(){
		return hasOfficealBatteryOptimize;
	}
	
	/**
	 * Creates the PowerManager, partial wake lock, WifiManager and Wi-Fi lock once, then acquires
	 * both locks. Because the locks are not reference-counted, acquiring twice on first creation
	 * still needs only one release.
	 */
	protected void accquireWakeLock(Context context){
		Log.i(REDUCE_BATTERY , "accquire wake lock. begin");
		if( pm == null){
			pm = ( PowerManager ) context.getSystemService( Context.POWER_SERVICE );
		}
		if(wl == null){
			wl = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK , "IP305X");
			wl.setReferenceCounted(false);
		}
		if(wifiManager == null){
	        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
        if(wifiManager != null && wifiLock == null){
        	wifiLock = wifiManager.createWifiLock("IP305X");
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
        if(wifiLock != null){
        	wifiLock.acquire();
        }
		wl.acquire();
		Log.i(REDUCE_BATTERY , "accquire wake lock. end");
	}

	/**
	 * The parameters shadow the static fields of the same names; callers pass those fields, and a
	 * null lock is skipped.
	 */
	protected void releaseLock(	PowerManager.WakeLock   wl,WifiManager.WifiLock  wifiLock){
		Log.i(REDUCE_BATTERY , "releaseLock");
		if( wl != null ){
			wl.release();
		}
		if( wifiLock != null ){
			wifiLock.release();
		}
		Log.i(REDUCE_BATTERY , "releaseLock. end");
	}

	/**
	 * Re-resolves the primary and backup proxies as initLoginData does, but sets no DNS-status
	 * flags, and sends only the account and proxy tags through TcCallManager.Config.
	 */
	private void pollConfig( int type ){
		String userNumber = Settings.getInstance().getSipNumber();
		String pwd = Settings.getInstance().getSipPwd();
		String sipProxy = Settings.getInstance().getSipProxy();
		String outboundProxy = Settings.getInstance().getSipOutboundProxy();
		String bkSipProxy = Settings.getInstance().getSecondProxy();
		String bkOutboundProxy = Settings.getInstance().getSecondOutboundProxy();
		String sipProxyIp;
		String outboundProxyIp;
		String bkSipProxyIp;
		String bkOutboundProxyIp;
		
		if (TcServiceCallback.appType == 1) {
			if (Utils.isIp(sipProxy)) {
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = sipProxy;
				} else { 
					if (!Utils.isIp(outboundProxy)) {
						String tmpStr = Utils.getIpFromDomain(outboundProxy);
						if (TextUtils.isEmpty(tmpStr)) {
							outboundProxy = sipProxy;
						} else {
							outboundProxy = tmpStr;
						}
					}
				}
			}
			if (!Utils.isIp(sipProxy)) {
				if (TextUtils.isEmpty(outboundProxy)) {
					String temStr = sipProxy;
					outboundProxy = Utils.getIpFromDomain(sipProxy);
					if (TextUtils.isEmpty(outboundProxy)) {
						sipProxy = temStr;
						outboundProxy = "192.168.1.1";
					} else {
						sipProxy = temStr;
					}
				} else {
					if (!Utils.isIp(outboundProxy)) {
						outboundProxy = Utils.getIpFromDomain(outboundProxy);
						if (TextUtils.isEmpty(outboundProxy)) {
							outboundProxy = "192.168.1.1";
						}
					}
				}
			}
			
			if (TextUtils.isEmpty(bkSipProxy)) {
				if (!TextUtils.isEmpty(bkOutboundProxy)) {
					if (Utils.isIp(bkOutboundProxy)) {
						bkSipProxy = bkOutboundProxy;
					} else {
						String tmpStr = bkOutboundProxy;
						bkOutboundProxy = Utils.getIpFromDomain(bkOutboundProxy);
						if (TextUtils.isEmpty(bkOutboundProxy)) {
							bkOutboundProxy = "";
							bkSipProxy = "";
						} else {
							bkSipProxy = tmpStr;
						}
					}
				}
			} else {
				if (Utils.isIp(bkSipProxy)) {
					if (TextUtils.isEmpty(bkOutboundProxy)) {
						bkOutboundProxy = bkSipProxy;
					} else {
						if (!Utils.isIp(bkOutboundProxy)) {
							String tmpStr = Utils.getIpFromDomain(bkOutboundProxy);
							if (TextUtils.isEmpty(tmpStr)) {
								bkOutboundProxy = "";
								bkSipProxy = "";
							} else {
								bkOutboundProxy = tmpStr;
							}
						}
					}
				} else {
					if (TextUtils.isEmpty(bkOutboundProxy)) {
						String tmpStr = bkSipProxy;
						bkSipProxy = Utils.getIpFromDomain(bkSipProxy);
						if (TextUtils.isEmpty(bkSipProxy)) {
							bkOutboundProxy = "";
							bkSipProxy = "";
						} else {
							bkOutboundProxy = bkSipProxy;
							bkSipProxy = tmpStr;
						}
					} else {
						if (!Utils.isIp(bkOutboundProxy)) {
							String tmpStr = Utils.getIpFromDomain(bkOutboundProxy);
							if (TextUtils.isEmpty(tmpStr)) {
								bkOutboundProxy = "";
								bkSipProxy = "";
							} else {
								bkOutboundProxy = tmpStr;
							}
						}
					}
				}
			}
			sipProxyIp = sipProxy;
			outboundProxyIp = outboundProxy;
			bkSipProxyIp = bkSipProxy;
			bkOutboundProxyIp = bkOutboundProxy;
		} else {
	        // For other app types, a domain primary proxy with no outbound gets its own resolved
	        // IP as outbound, or the fixed fallback address. A given outbound domain is resolved,
	        // with the same fallback.
	        if ((Utils.isIp(sipProxy) == false) && (sipProxy.equals("") == false) && (sipProxy.length() != 0)) {
	        	if (TextUtils.isEmpty(outboundProxy)) {
	        		String temStr = sipProxy;
	        		outboundProxy = Utils.getIpFromDomain(sipProxy);
	        		if (TextUtils.isEmpty(outboundProxy)) {
	        			sipProxy = temStr;
	        			outboundProxy = "192.168.1.1";
	        		} else {
	        			sipProxy = temStr;
	        		}
	        	} else if (!Utils.isIp(outboundProxy)) {
	        		outboundProxy = Utils.getIpFromDomain(outboundProxy);
	        		if (TextUtils.isEmpty(outboundProxy)) {
	        			outboundProxy = "192.168.1.1";
	        		}
	        	}
	        } else if ((Utils.isIp(outboundProxy) == false) && (outboundProxy.equals("") == false) && (outboundProxy.length() != 0)) {
	        	outboundProxy = Utils.getIpFromDomain(outboundProxy);
	        }
			sipProxyIp = sipProxy;
	        outboundProxyIp = outboundProxy;
	        
	        bkSipProxyIp = bkSipProxy;
	        if ((Utils.isIp(bkSipProxyIp) == false) && (bkSipProxyIp.equals("") == false) && (bkSipProxyIp.length() != 0)) {
	        	bkSipProxyIp = Utils.getIpFromDomain(bkSipProxyIp);
	        }
	        
	        bkOutboundProxyIp = bkOutboundProxy;
	        if ((Utils.isIp(bkOutboundProxyIp) == false) && (bkOutboundProxyIp.equals("") == false) && (bkOutboundProxyIp.length() != 0)) {
	        	bkOutboundProxyIp = Utils.getIpFromDomain(bkOutboundProxyIp);
	        }
		}
        
        String sipProxyPort = Settings.getInstance().getProxyPort();
        String bkSipProxyPort = Settings.getInstance().getSecondProxyPort();
        String outboundProxyPort = Settings.getInstance().getOutPort();
        String bkOutboundProxyPort = Settings.getInstance().getSecondOutPort();
        String strConfig = "<Config>";
        strConfig += "<Line_Extention>"+userNumber+"</Line_Extention>";
        strConfig += "<Line_Password>"+pwd+"</Line_Password>";
        strConfig += "<Line_SipProxy>"+sipProxyIp+"</Line_SipProxy>";
        strConfig += "<Line_SipProxyPort>"+sipProxyPort+"</Line_SipProxyPort>";
        strConfig += "<Line_SipOutboundProxy>"+outboundProxyIp+"</Line_SipOutboundProxy>";
        strConfig += "<Line_SipOutboundPort>"+outboundProxyPort+"</Line_SipOutboundPort>";

        strConfig += "<Line_BKSipProxy>"+bkSipProxyIp+"</Line_BKSipProxy>";
        strConfig += "<Line_BKSipProxyPort>"+bkSipProxyPort+"</Line_BKSipProxyPort>";
        strConfig += "<Line_BKSipOutboundProxy>"+bkOutboundProxyIp+"</Line_BKSipOutboundProxy>";
        strConfig += "<Line_BKSipOutboundPort>"+bkOutboundProxyPort+"</Line_BKSipOutboundPort>";
        strConfig += "</Config>";
        // The config is sent only with a number, a password and at least one non-empty proxy. The
        // log line masks the password tag before printing.
        if( userNumber.length() != 0 && pwd.length() != 0 && (sipProxyIp.length() != 0 || bkSipProxyIp.length() != 0)){
        	Log.i(REDUCE_BATTERY , strConfig.replace("<Line_Password>" + pwd + "</Line_Password>", "<Line_Password>***</Line_Password>"));
        	TcCallManager.GetInstance().Config(strConfig);
        }
	}
}
