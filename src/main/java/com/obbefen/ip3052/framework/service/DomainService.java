/*
 * Runs as a long-lived Android service that starts its companion services, brings up the call
 * engine through TcCallManager, and rebuilds the XML line configuration whenever the user's
 * settings, the network or the account change. Callbacks registered with TcServiceCallback in
 * onCreate carry protocol and hold error codes through two main-thread Handlers into the shared
 * ErrorCodeSubject, line state into the notification icon, and voicemail state into
 * NotificationMgr. Proxy values are normalised before they are appended to a config string: host
 * names are resolved to IP addresses, and outbound and backup proxies are filled in or cleared.
 * The string is then pushed with Config or config, followed by IGCPStart. The proximity sensor
 * listener is dropped when the screen turns off and registered again when it turns on.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.SaveLogHelper;
import com.obbefen.m54.IncomingCallService;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.support.Settings;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DomainService extends Service implements TcServiceCallback.IResetAccount,
		TcServiceCallback.ILineStatus_alarm, TcServiceCallback.IOnSpecialStatus, TcServiceCallback.ITypeListener,
		TcServiceCallback.IProtocolErrorInfoListener, TcServiceCallback.IHoldErrorInfoListener {
	private static final String TAG = "DomainService: ";
	/**
	 * Each of these codes arrives as the what value of a Message posted by OnProtocolError, and
	 * each selects its own error_code string resource in mErrorCodeHandle.
	 */
	public static final int ERROR_CODE_MESSAGE_1 = 400;
	public static final int ERROR_CODE_MESSAGE_2 = 403;
	public static final int ERROR_CODE_MESSAGE_3 = 404;
	public static final int ERROR_CODE_MESSAGE_4 = 481;
	public static final int ERROR_CODE_MESSAGE_5 = 486;
	public static final int ERROR_CODE_MESSAGE_6 = 488;
	public static final int ERROR_CODE_MESSAGE_7 = 603;
	public static final int ERROR_CODE_MESSAGE_8 = 408;
	public static final int REGISTER_STATUS_CHANGE = 1000;
	/**
	 * This is the only hold code with its own fixed text; every other code reaching
	 * mErrorCodeHoldHandle gets a generic text with the number appended.
	 */
	public static final int ERROR_CODE_HOLD_MESSAGE = 900;//上报，Hold失败
	/**
	 * Static, so it is shared by every instance. onCreate sets it to true and onDestroy to false,
	 * and pollRunnable's loop reads it before each pass.
	 */
	private static boolean isRunning = true;
	/**
	 * beforeStatus is the last line state that updated the icon, and currentStatus is the latest
	 * state reported. Both start at 0, so a first report of 0 changes nothing.
	 */
	int beforeStatus = 0;
	int currentStatus = 0;
	private ErrorCodeSubject codeSubject;
	/**
	 * Rebuilt on every status change and holding a single entry, keyed by the id of the thread
	 * that delivered the change.
	 */
	private HashMap<Long, Integer> mHashMap;
	/**
	 * Set from the CONFIG_STR extra. regRunnable appends the proxy elements and the closing
	 * </Config> tag to it, but never the opening tag, so that part comes from the intent.
	 */
	private String strConfig;
	/**
	 * These four proxy fields are written and then read on the regExecutor thread.
	 * setProxyOutBoundPara and regRunnable rewrite them in place with resolved addresses.
	 */
	private String sipProxy;
	private String secSipProxy;
	private String outboundProxy;
	private String secOutboundProxy;
	/**
	 * Chooses the mode passed to IGCPStart in regRunnable. Only 0 and 1 act; any other value
	 * leaves the engine unconfigured.
	 */
	int IGCPType;
	private SensorManager sm;
	private Sensor mySensor;
	/**
	 * When false at startup, startRunnable starts a loop that re-sends the login data every 4 s
	 * until this flag turns true or the registration state reaches 1.
	 */
	public static boolean firstConfiDNSOK = true;
	private SensorEventListener mySensorListener;
	private Thread pollThread;
	/**
	 * EXTRA_CONFIG fragment from a NetworkListenerService start. networkChangeRunnable inserts it
	 * inside <Config>; a null value adds nothing.
	 */
	private String networkChangeString;
	private BroadcastReceiver mSensorStateReceiver;
	/**
	 * A single worker, so successive SettingRegister requests run one at a time in arrival order
	 * and never interleave their writes to the shared proxy fields. It is shut down in onDestroy.
	 */
	private final ExecutorService regExecutor = Executors.newSingleThreadExecutor();

	// 接收推送上来得错误码
	private Handler mErrorCodeHandle = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that builds the service, so
		// this runs on the main thread even when the engine reports from elsewhere. A known code
		// is turned into its string, published to observers with type 0, then passed to the
		// showErrorCodeToast hook.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String errorCode;
			switch (msg.what) {
			//notify observers can draw error codes.
			case ERROR_CODE_MESSAGE_1:
				errorCode = DomainService.this.getString(R.string.error_code_400);
				DomainService.this.notifyMessage(errorCode, 0);
				showErrorCodeToast(DomainService.this.getString(R.string.error_code_400));
				break;
			case ERROR_CODE_MESSAGE_2:
				errorCode = DomainService.this.getString(R.string.error_code_403);
				DomainService.this.notifyMessage(errorCode, 0);
				showErrorCodeToast(DomainService.this.getString(R.string.error_code_403));
				break;
			case ERROR_CODE_MESSAGE_3:
				errorCode = DomainService.this.getString(R.string.error_code_404);
				DomainService.this.notifyMessage(errorCode, 0);
				showErrorCodeToast(DomainService.this.getString(R.string.error_code_404));
				break;
			case ERROR_CODE_MESSAGE_4:
				errorCode = DomainService.this.getString(R.string.error_code_481);
				DomainService.this.notifyMessage(errorCode, 0);
				showErrorCodeToast(DomainService.this.getString(R.string.error_code_481));
				break;
			case ERROR_CODE_MESSAGE_5:
				errorCode = DomainService.this.getString(R.string.error_code_486);
				DomainService.this.notifyMessage(errorCode, 0);
				showErrorCodeToast(DomainService.this.getString(R.string.error_code_486));
				break;
			case ERROR_CODE_MESSAGE_6:
				errorCode = DomainService.this.getString(R.string.error_code_488);
				DomainService.this.notifyMessage(errorCode, 0);
				showErrorCodeToast(DomainService.this.getString(R.string.error_code_488));
				break;
			case ERROR_CODE_MESSAGE_7:
				errorCode = DomainService.this.getString(R.string.error_code_603);
				DomainService.this.notifyMessage(errorCode, 0);
				showErrorCodeToast(DomainService.this.getString(R.string.error_code_603));
				break;
			case ERROR_CODE_MESSAGE_8:
				errorCode = DomainService.this.getString(R.string.error_code_408);
				DomainService.this.notifyMessage(errorCode, 0);
				showErrorCodeToast(DomainService.this.getString(R.string.error_code_408));
				break;
			// Codes outside the eight constants are dropped without notifying anyone.
			default:
				break;
			}
		}
	};
	
	private Handler mErrorCodeHoldHandle = new Handler() {
		// Code 900 maps to error_code_900. Any other code, for example 491, produces the
		// error_code_900_else text followed by "491". Unlike protocol errors, no toast hook is
		// called here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String errorCode;
			switch (msg.what) {
			case ERROR_CODE_HOLD_MESSAGE:
				errorCode = DomainService.this.getString(R.string.error_code_900);
				DomainService.this.notifyMessage(errorCode, 0);
				break;
			default:
				errorCode = DomainService.this.getString(R.string.error_code_900_else) + msg.what;
				DomainService.this.notifyMessage(errorCode, 0);
				break;
			}
		}
	};

	/**
	 * Static, so it can be called without an instance. It affects every loop that reads isRunning,
	 * not just this instance's.
	 */
	public static void setRunning(boolean isRunning) {
		DomainService.isRunning = isRunning;
	}

	/**
	 * ErrorCodeSubject is a singleton, so the message and type set here stay in place until the
	 * next caller overwrites them. Both are set before notifyObservers so that observers read a
	 * matching pair.
	 */
	private void notifyMessage(String message, int type) {
		codeSubject.setMessage(message);
		codeSubject.setMessageType(type);
		codeSubject.notifyObservers();
	}

	/**
	 * Empty hook called after each protocol error; a subclass can override it to display the text.
	 */
	protected void showErrorCodeToast(String errorCode) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startService(new Intent(DomainService.this, IncomingCallService.class));
		startService(new Intent(DomainService.this, NetWorkStatusListenerService.class));
		startService(new Intent(DomainService.this, NetworkListenerService.class));
		startService(new Intent(DomainService.this, InterarrivalService.class));
		startService(new Intent(DomainService.this, PhoneStateListenerService.class));
		codeSubject = ErrorCodeSubject.getInstance();
		NotificationMgr.getDefault().initStatus();
		isRunning = true;
		TcServiceCallback.addTypeListener(DomainService.this);
		TcServiceCallback.addLineStatus_alarm(DomainService.this);
		TcServiceCallback.addSpecialStatus(this);
		TcServiceCallback.addIProtocolErrorInfoListener(this);// 增加上报监听
		TcServiceCallback.addIHoldErrorInfoListener(this);
		TcServiceCallback.setIResetAccount(DomainService.this);
		initSensors();
		sm.registerListener(mySensorListener, mySensor, SensorManager.SENSOR_DELAY_NORMAL);

		// 动态注册屏幕监听广播
		mSensorStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Screen-on registers the proximity listener again. Unless
				// Utils.checkOnlyUseWifiAndNetw returns true, it also restarts the engine in mode
				// 0 on a new thread, because onReceive runs on the main thread.
				if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
					sm.registerListener(mySensorListener, mySensor, SensorManager.SENSOR_DELAY_NORMAL);
					if (!Utils.checkOnlyUseWifiAndNetw()) {
						new Thread(new Runnable() {
							public void run() {
								TcCallManager.GetInstance().IGCPStart(0, getString(R.string.app_version));
							};
						}).start();
					}
				}
				if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
					// Screen-off only stops sensor updates; registration with the engine is left
					// as it is.
					Log.i("DomainService: ", "detect screen off.");
					sm.unregisterListener(mySensorListener);
				}
			}
		};
		// The literal action strings are the values of Intent.ACTION_SCREEN_ON and
		// ACTION_SCREEN_OFF. Android delivers these broadcasts only to receivers registered at
		// runtime, which is why the receiver is registered here rather than declared.
		IntentFilter recevierFilter = new IntentFilter();
		recevierFilter.addAction("android.intent.action.SCREEN_ON");
		recevierFilter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(mSensorStateReceiver, recevierFilter);
		// startRunnable initialises the engine on its own thread, in parallel with the log setup
		// below; nothing here waits for it to finish.
		new Thread(startRunnable).start();
		// 1.读取本地SD卡路径，是否打开日志
		// 2.设置 (日志保存位置,在Config前)
		// 3.配置Config (日志是否打开)
		TcCallManager.GetInstance().InitObbefenLog(SaveLogHelper.getTecomlogDirectory().toString());
		// OPENDEBUG is read from the PREFS file with a default of 0. Only the value 1 turns debug
		// logging on; any other value turns it off.
		Utils.opened = ObbefenApp
				.getAppInstance()
				.getSharedPreferences("PREFS", 0).getInt("OPENDEBUG", 0);
		TcCallManager.GetInstance().OpenLog(Utils.opened);
		if (Utils.opened == 1) {
			com.obbefen.log.Logger.Debug = true;
		} else {
			com.obbefen.log.Logger.Debug = false;
		}
		Log.i(TAG, "Logger.Debug:" + com.obbefen.log.Logger.Debug);
	}

	protected void setProxyOutBoundPara() {
		if (Utils.isIp(this.sipProxy)) {
			if (TextUtils.isEmpty(this.outboundProxy)) {
				this.outboundProxy = this.sipProxy;
			} else if (!Utils.isIp(this.outboundProxy)) {
				this.outboundProxy = Utils.getIpFromDomain(this.outboundProxy);
				if (TextUtils.isEmpty(this.outboundProxy)) {
					this.outboundProxy = this.sipProxy;
				}
			}
		}
		
	    if (!Utils.isIp(this.sipProxy)) {
	    	if (TextUtils.isEmpty(this.outboundProxy)) {
	    		String tmp = this.sipProxy;
	    		this.outboundProxy = Utils.getIpFromDomain(this.sipProxy);
	    		if (TextUtils.isEmpty(this.outboundProxy)) {
	    			this.sipProxy = tmp;
	    			this.outboundProxy = "192.168.1.1";
	    		} else {
	    			this.sipProxy = tmp;
	    		}
	    	}
	    	else if (!Utils.isIp(this.outboundProxy)) {
	    		this.outboundProxy = Utils.getIpFromDomain(this.outboundProxy);
	    		if (TextUtils.isEmpty(this.outboundProxy)) {
	    			this.outboundProxy = "192.168.1.1";
	    		}
	    	}
	    }
	    // Backup pair with only an outbound value: an IP address is copied into secSipProxy; a
	    // host name is resolved into secOutboundProxy while secSipProxy takes the host name. Any
	    // resolution failure on the backup side clears both fields, so a half-filled backup pair
	    // is never sent.
	    if (TextUtils.isEmpty(this.secSipProxy)) {
	      if (!TextUtils.isEmpty(this.secOutboundProxy)) {
	        if (Utils.isIp(this.secOutboundProxy)) {
	          this.secSipProxy = this.secOutboundProxy;
	        } else {
	        	String tmp = this.secOutboundProxy;
	        	this.secOutboundProxy = Utils.getIpFromDomain(this.secOutboundProxy);
	        	if (TextUtils.isEmpty(this.secOutboundProxy)) {
	        		this.secOutboundProxy = "";
	        		this.secSipProxy = "";
	        	} else {
	        		this.secSipProxy = tmp;
	        	}
	        }
	      }
	    } else {
	      // If the backup proxy is an IP address, an empty backup outbound copies it, and a
	      // host-name outbound is resolved. A failed resolution empties both backup fields.
	      if (Utils.isIp(this.secSipProxy)) {
	        if (TextUtils.isEmpty(this.secOutboundProxy))
	          this.secOutboundProxy = this.secSipProxy;
	        else if (!Utils.isIp(this.secOutboundProxy)) {
	          this.secOutboundProxy = Utils.getIpFromDomain(this.secOutboundProxy);
	          if (TextUtils.isEmpty(this.secOutboundProxy)) {
	            this.secOutboundProxy = "";
	            this.secSipProxy = "";
	          }
	        }
	      } else {
	    	// If the backup proxy is a host name with no outbound, the resolved address moves to
	    	// secOutboundProxy and the host name is put back in secSipProxy.
	    	if (TextUtils.isEmpty(this.secOutboundProxy)) {
	    		String tmp = this.secSipProxy;
	    		this.secSipProxy = Utils.getIpFromDomain(this.secSipProxy);
	    		if (TextUtils.isEmpty(this.secSipProxy)) {
	    			this.secOutboundProxy = "";
	    			this.secSipProxy = "";
	    		} else {
	    			this.secOutboundProxy = this.secSipProxy;
	    			this.secSipProxy = tmp;
	    		}
	    	} else if (!Utils.isIp(this.secOutboundProxy)) {
	    		this.secOutboundProxy = Utils.getIpFromDomain(this.secOutboundProxy);
	    		if (TextUtils.isEmpty(this.secOutboundProxy)) {
	    			this.secOutboundProxy = "";
	    			this.secSipProxy = "";
	    		}
	    	}
	      }
	    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TcCallManager.GetInstance().CloseLogFile();
		setRunning(false);
		TcServiceCallback.delTypeListener(DomainService.this);
		TcServiceCallback.delSpecialStatus(this);
		TcServiceCallback.delLineStatus_alarm(DomainService.this);
		regExecutor.shutdown();
		TcServiceCallback.setMessageListener(null);
		TcServiceCallback.setVmPageNumberListener(null);
		TcServiceCallback.setSpecialStatusListener(null);
		TcServiceCallback.delIProtocolErrorInfoListener(this);
		TcServiceCallback.delIHoldErrorInfoListener(this);
		TcServiceCallback.setIResetAccount(null);
		// The receiver was registered unconditionally in onCreate, so this unregister is paired
		// with it. Android throws IllegalArgumentException for a receiver that was never
		// registered.
		unregisterReceiver(mSensorStateReceiver);
		sm.unregisterListener(mySensorListener);
		NotificationMgr.getDefault().cancelVoiceMailNotification();
		NotificationMgr.getDefault().clean();
		Log.i("DomainService: ", "DomainService onDestroy()");
	}

	/**
	 * Dispatches on the EXTRA_TYPE extra, and each handled type cancels the pending register timer
	 * before starting its work off the main thread. START_STICKY makes the system restart the
	 * service after it is killed, possibly with a null intent; type then stays null and no branch
	 * runs. Any exception falls back to onlyUseWifiRunnable, which rebuilds the config from
	 * Settings.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		String type = null;
		try {
			if (intent != null) {
				type = intent.getStringExtra("EXTRA_TYPE");
			}
			
			if (type != null && type.equals("SettingRegister")) {
				// The intent is copied to a final local so the executor task can read its extras
				// later, on the worker thread.
				final Intent regIntent = intent;
				Log.i("ActionBroadCast", "user change parameters. cancel sip timer");
				IncomingCallService.cancelSipRegister();
				regExecutor.execute(new Runnable() {
					public void run() {
						DomainService.this.strConfig = regIntent.getStringExtra("CONFIG_STR");
						DomainService.this.sipProxy = regIntent.getStringExtra("SIP_PROXY");
						DomainService.this.secSipProxy = regIntent.getStringExtra("SEC_SIP_PROXY");
						DomainService.this.outboundProxy = regIntent.getStringExtra("OUTBOUND_PROXY");
						DomainService.this.secOutboundProxy = regIntent.getStringExtra("SEC_OUTBOUND_PROXY");
						// IGCP_TYPE defaults to 0 when absent, which selects mode 0 in
						// regRunnable.
						DomainService.this.IGCPType = regIntent.getIntExtra("IGCP_TYPE", 0);
						// Called directly, so it runs on the same executor thread, after the
						// fields above are set.
						regRunnable.run();
					}
				});
			}
			// 是否设置wifi上网
			if (type != null && type.equals("OnlyUseWifi")) {
				Log.i("DomainService: ", "DomainService...only use wifi changed, can use wifi");
			    IncomingCallService.cancelSipRegister();
              	new Thread(onlyUseWifiRunnable).start();
			} 
			if (type != null && type.equals("NetworkListenerService")) {
				Log.i("DomainService: ", "DomainService...start network change configuration.");
				// This fragment is read later by networkChangeRunnable on another thread. A second
				// network change before that thread runs replaces the value.
				networkChangeString = intent.getStringExtra("EXTRA_CONFIG");
				
				Log.i("ActionBroadCast", "network changed. cancel sip timer");
				IncomingCallService.cancelSipRegister();
				new Thread(networkChangeRunnable).start();
			} 
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(onlyUseWifiRunnable).start();
		}
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	private void initSensors() {
		// The proximity sensor is the default sensor of that type reported by SensorManager.
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mySensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		mySensorListener = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				// Publishes the near or far result to the static Interface.proxSensorNear and then
				// to each registered IProxSensorListener in turn. Accuracy changes are ignored.
				boolean sLastProximitySensorValueNearby = PhoneUtils
						.isProximitySensorNearby(event);
				Interface.proxSensorNear = sLastProximitySensorValueNearby;
				for (Interface.IProxSensorListener l : Interface
						.getProxSensorListener()) {
					l.onProximitySensorChanged(sLastProximitySensorValueNearby);
				}
			}

		};
	}
	
	/**
	 * Fallback MAC source that asks WifiManager. remove strips the separators and uppercases the
	 * result, so "a4:5e:60:1b:2c:3d" becomes "A45E601B2C3D". A null address falls back to the
	 * value stored in Settings.
	 */
	public String getWifiMac2() {
		String WifiMac;
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		WifiMac = info.getMacAddress();
		if (WifiMac != null) {
			WifiMac = remove(WifiMac);
			WifiMac.toUpperCase();
		} else {
			WifiMac = Settings.getInstance().getWifiMac();
		}
		return WifiMac;
	}
	
	/**
	 * Scans all network interfaces for the one named wlan0 and writes each hardware byte as two
	 * uppercase hex digits with no separator. Formatter treats a negative byte as unsigned, so
	 * 0xFF prints "FF". If there is no wlan0, a null address or an exception, the result stays
	 * empty and getWifiMac2 is used.
	 */
	public String getWifiMac() {
		String WifiMac = "";
		try {
			String interfaceName = "wlan0";
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase(interfaceName)) {
					continue;
				}
				byte[] mac = intf.getHardwareAddress();
				if (mac == null) {
					WifiMac = "";
				} else {
					StringBuilder buf = new StringBuilder();
					for (byte aMac : mac) {
					buf.append(String.format("%02X", aMac));
					}
					WifiMac = buf.toString();
				}
				break;
			}
		} catch (Exception e) {
			WifiMac = "";
			e.printStackTrace();
		}
		// canot get wifi mac, we get from wifi
		if (WifiMac.equals("")) {
			WifiMac = getWifiMac2();
		}
		return WifiMac;
	}
	
	/**
	 * Drops every ':' and '.' and shifts ASCII a to z down by 32 into upper case, keeping all
	 * other characters. Example: "ab.cd:12" becomes "ABCD12".
	 */
	public static String remove(String x) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < x.length(); i++) {
			char a = x.charAt(i);
			if (a != ':' && a != '.') {
				if (a >= 'a' && a <= 'z')
					a -= 32;
				sb.append(a);
			}
		}

		return sb.toString();

	}

	@Override
	public void onLineStatus_alarm(int state) {
		// Locks on the class so that callbacks from different threads read, compare and update
		// beforeStatus and currentStatus one at a time. The logged-in flag is true only for state
		// 1.
		synchronized (DomainService.class) {
			Log.e("login", "11111 Begin:update status =====");
			Log.i("login", "mRegisterhandle thread id = "
					+ Thread.currentThread().getId());
			Log.i("login", ">>>>>>>>>>>>>>>>>>>>>>state =" + state);
			Settings.getInstance().setLoggedIn(state == 1);
			currentStatus = state;
			Log.i("login", "beforeStatus =" + beforeStatus);
			Log.i("login", "currentStatus =" + currentStatus);
			// The icon is refreshed only on a change. A 0 to 1 report triggers it; a repeated 1
			// does not.
			if (beforeStatus != currentStatus) {
				Log.i("login", "status change!!!");
				registerStatusChange();
			}
			Log.e("login", "44444END:update status =====");
		}
	}

	/**
	 * Pushes the current notification icon to the shared subject, keyed by the calling thread's
	 * id. beforeStatus is updated last, so the next report is compared with the state that was
	 * just shown.
	 */
	private void registerStatusChange() {
		PhoneUtils.updateStatus();
		int resourceid = PhoneUtils.getNotificationIcon();
		mHashMap = new HashMap<Long, Integer>();
		mHashMap.put(Thread.currentThread().getId(), resourceid);
		ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
		codeSubject.updateIcon(mHashMap);
		beforeStatus = currentStatus;
	}

	@Override
	public void gainSpecialStatus(int CallType2, int CallStatus) {
		Log.i("DomainService: ", "callType2 = " + CallType2 + ", callStatus = " + CallStatus);

		// CallStatus 1 and 2 set the full flag to that value, refresh the voicemail notification
		// with mNumberNew and mMessageCount, and tell every IVmNotify listener.
		if (CallType2 == 4
				&& CallStatus == 1
				&& TcServiceCallback.getInstance().lineStatus == 1) {
			NotificationMgr.getDefault().setFull(1);
			NotificationMgr.getDefault().updateVoicMailNotification(
					TcServiceCallback.getInstance().mNumberNew,
					TcServiceCallback.getInstance().mMessageCount);
			for (final TcServiceCallback.IVmNotify l : TcServiceCallback.mVmNumberListener) {
				l.onVmNumberChange();
			}
		} else if (CallType2 == 4
				&& CallStatus == 2
				&& TcServiceCallback.getInstance().lineStatus == 1) {
			NotificationMgr.getDefault().setFull(2);
			NotificationMgr.getDefault().updateVoicMailNotification(
					TcServiceCallback.getInstance().mNumberNew,
					TcServiceCallback.getInstance().mMessageCount);
			for (final TcServiceCallback.IVmNotify l : TcServiceCallback.mVmNumberListener) {
				l.onVmNumberChange();
			}
		} else if (CallType2 == 4
				&& CallStatus == 0
				&& TcServiceCallback.getInstance().lineStatus == 1) {
			// CallStatus 0 resets the flag to -1, but only when it is currently positive.
			if (NotificationMgr.getDefault().isFull() > 0) {
				NotificationMgr.getDefault().setFull(-1);
			}
		}
	}

	@Override
	public void onTypeChanged(int netType) {
	}

	public static String getAppName() {
		// The name comes from the apk_type resource. One specific value is shortened; any other
		// value is returned unchanged.
		String name = ObbefenApp.getAppInstance().getString(R.string.apk_type);
		if (name.equals("Xblue X-25")) {
			name = "X-25";
		}
		return name;
	}

	/**
	 * Format is "<app name>,<app version>,<ObbefenApp.wifiMac>".
	 */
	public static String getUserAgent() {
		// Joins the three parts with commas, for example "Name,1.0,A45E601B2C3D". The MAC is read
		// from the static field at call time, and a null String appends as "null".
		return new StringBuilder().append(getAppName()).append(",")
				.append(getAppVersion()).append(",").append(ObbefenApp.wifiMac).toString();
	}

	public static String getAppVersion() {
		return ObbefenApp.getAppInstance().getString(R.string.app_version);
	}

	/**
	 * Rebuilds the line config from Settings, wraps it in <Config>, applies it, starts the engine
	 * in mode 0 and queries its live status. Unlike networkChangeRunnable, it does not stop the
	 * engine first or pause between steps.
	 */
	Runnable onlyUseWifiRunnable = new Runnable() {
		public void run() {
			Log.i("DomainService: ", "DomainService: onlyUseWifiRunnable......");
			String _strConfig_ = networkChangeConfig();
			_strConfig_ = "<Config>" + _strConfig_;
			_strConfig_ += "</Config>";

			Log.i("DomainService: ", "DomainService: onlyUseWifiRunnable...config");
			TcCallManager.GetInstance().config(_strConfig_);
			Log.i("DomainService: ", "DomainService: onlyUseWifiRunnable...IGCP start 0");
			TcCallManager.GetInstance().IGCPStart(0, getString(R.string.app_version));
			TcCallManager.GetInstance().InquireLiveStatus();
		};
	};

	/**
	 * Returns only the inner elements; callers add the <Config> wrapper. For appType 1 the same
	 * rules as setProxyOutBoundPara are applied to local copies of the Settings values, so
	 * Settings itself is never modified.
	 */
	private String networkChangeConfig() {
		String _strConfig_;
		String _sipProxy;
		String _outboundProxy;
		String _secondProxy;
		String _secondOutboundProxy;
		String _sipProxyPort;
		String _outProxyPort;
		String _secondProxyPort;
		String _secondOutPort;
		
		_strConfig_ = "";
		_sipProxy = Settings.getInstance().getSipProxy();
		_outboundProxy = Settings.getInstance().getSipOutboundProxy();
		_secondProxy = Settings.getInstance().getSecondProxy();
		_secondOutboundProxy = Settings.getInstance().getSecondOutboundProxy();
		
		// V2 support domain.
	    if (TcServiceCallback.appType == 1) {
	        // user input sip proxy ip
	        if (Utils.isIp(_sipProxy)) {
	          if (TextUtils.isEmpty(_outboundProxy))
	        	  _outboundProxy = _sipProxy;
	          else if (!Utils.isIp(_outboundProxy)) {
	        	  _outboundProxy = Utils.getIpFromDomain(_outboundProxy);
	            if (TextUtils.isEmpty(_outboundProxy))
	            	_outboundProxy = _sipProxy;
	          }
	        }

	        // user input sip proxy domain string
	        if (!Utils.isIp(_sipProxy)) {
	          if (TextUtils.isEmpty(_outboundProxy)) {
	        	  String tmp = _sipProxy;
	        	  _outboundProxy = Utils.getIpFromDomain(_sipProxy);
	        	  if (TextUtils.isEmpty(_outboundProxy)) {
	        		  _sipProxy = tmp;
	        		  _outboundProxy = "192.168.1.1";
	        	  } else {
	        		  _sipProxy = tmp;
	        	  }
	          } else if (!Utils.isIp(_outboundProxy)) {
	        	  _outboundProxy = Utils.getIpFromDomain(_outboundProxy);
				if (TextUtils.isEmpty(_outboundProxy)) {
					_outboundProxy = "192.168.1.1";
				}
			}
		}

	    // no backup proxy, only backup outbound proxy
	      if (TextUtils.isEmpty(_secondProxy)) {
	        if (!TextUtils.isEmpty(_secondOutboundProxy)) {
	          if (Utils.isIp(_secondOutboundProxy)) {
	        	  _secondProxy = _secondOutboundProxy;
	          } else {
				String tmp = _secondOutboundProxy;
				_secondOutboundProxy = Utils.getIpFromDomain(_secondOutboundProxy);
				if (TextUtils.isEmpty(_secondOutboundProxy)) {
					_secondOutboundProxy = "";
					_secondProxy = "";
				} else {
					_secondProxy = tmp;
				}
			}
		  }
	    } else {
	        // user input backup proxy ip
	        if (Utils.isIp(_secondProxy)) {
	          if (TextUtils.isEmpty(_secondOutboundProxy))
	        	  _secondOutboundProxy = _secondProxy;
	          else if (!Utils.isIp(_secondOutboundProxy)) {
	        	  _secondOutboundProxy = Utils.getIpFromDomain(_secondOutboundProxy);
	            if (TextUtils.isEmpty(_secondOutboundProxy)) {
	            	_secondOutboundProxy = "";
	            	_secondProxy = "";
	            }
	          }
	        }
	        else {
	          // user input backup proxy domain string
	          if (TextUtils.isEmpty(_secondOutboundProxy)) {
	        	  String tmp = _secondProxy;
	        	  _secondProxy = Utils.getIpFromDomain(_secondProxy);
	        	  if (TextUtils.isEmpty(_secondProxy)) {
	        		  _secondOutboundProxy = "";
	        		  _secondProxy = "";
	        	  } else {
	        		  _secondOutboundProxy = _secondProxy;
	        		  _secondProxy = tmp;
	        	  }
	          } else if (!Utils.isIp(_secondOutboundProxy)) {
	        	  _secondOutboundProxy = Utils.getIpFromDomain(_secondOutboundProxy);
	        	  if (TextUtils.isEmpty(_secondOutboundProxy)) {
	        		  _secondOutboundProxy = "";
	        		  _secondProxy = "";
	        	  }
	          }
	        }
	      }
	    } else
	    { // support v1
	        // In the other app type, an IP address or empty primary keeps its outbound unless that
	        // is a host name, which is resolved with no fallback.
	        if (Utils.isIp(_sipProxy) || _sipProxy.equals("") || _sipProxy.length() == 0) {
	          if (Utils.isIp(_outboundProxy) || _outboundProxy.equals("") || _outboundProxy.length() == 0) {
	        	  
	          }
	          else {
	        	  _outboundProxy = Utils.getIpFromDomain(_outboundProxy);
	          }
	        }
	        else {
	        	if (TextUtils.isEmpty(_outboundProxy)) {
	        		String tmp = _sipProxy;
	        		_outboundProxy = Utils.getIpFromDomain(_sipProxy);
	        		if (TextUtils.isEmpty(_outboundProxy)) {
	        			_sipProxy = tmp;
	        			_outboundProxy = "192.168.1.1";
	        		} else {
	        			_sipProxy = tmp;
	        		}
	        	} else if (!Utils.isIp(_outboundProxy)) {
	        	  _outboundProxy = Utils.getIpFromDomain(_outboundProxy);
	        	  if (TextUtils.isEmpty(_outboundProxy)) {
	        		  _outboundProxy = "192.168.1.1";
	        	  }
	          }

	        }
	        // Backup values are resolved independently, with no clearing of the pair on failure.
	        if (!Utils.isIp(_secondProxy) && !_secondProxy.equals("") && _secondProxy.length() != 0) {
	        	_secondProxy = Utils.getIpFromDomain(_secondProxy);
	        }
	        if (!Utils.isIp(_secondOutboundProxy) && !_secondOutboundProxy.equals("") && _secondOutboundProxy.length() != 0) {
	        	_secondOutboundProxy = Utils.getIpFromDomain(_secondOutboundProxy);
	        }
	      }
		// 端口值
		_sipProxyPort = Settings.getInstance().getProxyPort();
		// Ports are taken from Settings as they are; only addresses are resolved.
		_secondProxyPort = Settings.getInstance().getSecondProxyPort();
		_outProxyPort = Settings.getInstance().getOutPort();
		_secondOutPort = Settings.getInstance().getSecondOutPort();
		
		
		// The element order is fixed: primary proxy and port, outbound and port, then the backup
		// pair, the extension and the password.
		_strConfig_ += "<Line_SipProxy>" + _sipProxy + "</Line_SipProxy>";
		_strConfig_ += "<Line_SipProxyPort>" + _sipProxyPort + "</Line_SipProxyPort>";
		_strConfig_ += "<Line_SipOutboundProxy>" + _outboundProxy + "</Line_SipOutboundProxy>";
		_strConfig_ += "<Line_SipOutboundPort>" + _outProxyPort + "</Line_SipOutboundPort>";
		_strConfig_ += "<Line_BKSipProxy>" + _secondProxy + "</Line_BKSipProxy>";
		_strConfig_ += "<Line_BKSipProxyPort>" + _secondProxyPort + "</Line_BKSipProxyPort>";
		_strConfig_ += "<Line_BKSipOutboundProxy>" + _secondOutboundProxy + "</Line_BKSipOutboundProxy>";
		_strConfig_ += "<Line_BKSipOutboundPort>" + _secondOutPort + "</Line_BKSipOutboundPort>";
		_strConfig_ += "<Line_Extention>" + Settings.getInstance().getSipNumber() + "</Line_Extention>";
		_strConfig_ += "<Line_Password>" + Settings.getInstance().getSipPwd() + "</Line_Password>";
		return _strConfig_;
	}
	
	/**
	 * Stops the engine with IGCPStop(1), waits 1000 ms, reconfigures with the Settings fragment
	 * plus the stored network fragment, starts the engine in mode 0, waits 500 ms and then queries
	 * its live status. An interrupted sleep is only printed, and the sequence continues.
	 */
	Runnable networkChangeRunnable = new Runnable() {
		public void run() {
			Log.i("DomainService: ", "DomainService: networkChangeRunnable......");
			TcCallManager.GetInstance().IGCPStop(1);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			String _strConfig_ = networkChangeConfig();
		    
			_strConfig_ = "<Config>" + _strConfig_;
			if (networkChangeString != null) {
				_strConfig_ += networkChangeString;
			}
			_strConfig_ += "</Config>";
			
			Log.i("DomainService: ", "DomainService: networkChangeRunnable...config");
			TcCallManager.GetInstance().config(_strConfig_);
			Log.i("DomainService: ", "DomainService: networkChangeRunnable...IGCP start 0");
			TcCallManager.GetInstance().IGCPStart(0, getString(R.string.app_version));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			TcCallManager.GetInstance().InquireLiveStatus();
		};
	};

	/**
	 * Runs on regExecutor after onStartCommand has set the fields. For appType 1 it uses
	 * setProxyOutBoundPara; otherwise it applies the simpler rules below, then appends the four
	 * proxy elements and closes the config. Ports are not added here, unlike the builders that
	 * read Settings.
	 */
	Runnable regRunnable = new Runnable() {
		@Override
		public void run() {
		    if (TcServiceCallback.appType == 1)
		      setProxyOutBoundPara();
		    else
		    {
		        // An IP address or empty primary leaves an IP address or empty outbound untouched
		        // and resolves a host-name outbound without a fallback.
		        if (Utils.isIp(DomainService.this.sipProxy) || DomainService.this.sipProxy.equals("") || DomainService.this.sipProxy.length() == 0) 
		        {
		          if (Utils.isIp(DomainService.this.outboundProxy) || DomainService.this.outboundProxy.equals("") || DomainService.this.outboundProxy.length() == 0) 
		          {
		        	  
		          }
		          else
		          {
		        	  DomainService.this.outboundProxy = Utils.getIpFromDomain(DomainService.this.outboundProxy);
		          }
		        }
		        else 
		        {
		        	if (TextUtils.isEmpty(DomainService.this.outboundProxy)) {
			    		String tmp = DomainService.this.sipProxy;
			    		DomainService.this.outboundProxy = Utils.getIpFromDomain(DomainService.this.sipProxy);
			    		if (TextUtils.isEmpty(DomainService.this.outboundProxy)) {
			    			DomainService.this.sipProxy = tmp;
			    			DomainService.this.outboundProxy = "192.168.1.1";
			    		} else {
			    			DomainService.this.sipProxy = tmp;
			    		}
			    	} else if (!Utils.isIp(DomainService.this.outboundProxy)) {
			    		DomainService.this.outboundProxy = Utils.getIpFromDomain(DomainService.this.outboundProxy);
			    		if (TextUtils.isEmpty(DomainService.this.outboundProxy)) {
			    			DomainService.this.outboundProxy = "192.168.1.1";
			    		}
			    	}
		          }
		        // Backup proxy and backup outbound are each resolved only when they are non-empty
		        // and not already IP addresses.
		        if (!Utils.isIp(DomainService.this.secSipProxy) && !DomainService.this.secSipProxy.equals("") && DomainService.this.secSipProxy.length() != 0) 
		        {
		        	DomainService.this.secSipProxy = Utils.getIpFromDomain(DomainService.this.secSipProxy);
		        }
		        if (!Utils.isIp(DomainService.this.secOutboundProxy) && !DomainService.this.secOutboundProxy.equals("") && DomainService.this.secOutboundProxy.length() != 0)
		        {
		        	DomainService.this.secOutboundProxy = Utils.getIpFromDomain(DomainService.this.secOutboundProxy);
		        }
		    }

			// strConfig is reassigned from the intent on every SettingRegister, so these appended
			// tags do not pile up across requests.
			DomainService.this.strConfig += "<Line_SipProxy>" + DomainService.this.sipProxy + "</Line_SipProxy>";
			DomainService.this.strConfig += "<Line_SipOutboundProxy>" + DomainService.this.outboundProxy + "</Line_SipOutboundProxy>";
			DomainService.this.strConfig += "<Line_BKSipProxy>" + DomainService.this.secSipProxy + "</Line_BKSipProxy>";
			DomainService.this.strConfig += "<Line_BKSipOutboundProxy>" + DomainService.this.secOutboundProxy + "</Line_BKSipOutboundProxy>";
			DomainService.this.strConfig += "</Config>";
			if (DomainService.this.IGCPType == 0) {
				// The non-greedy pattern replaces only the contents of the password element with
				// *** in the log line; the config sent on the next line keeps the real value.
				Log.i("DomainService: ", DomainService.this.strConfig.replaceAll("<Line_Password>.*?</Line_Password>", "<Line_Password>***</Line_Password>"));
				TcCallManager.GetInstance().Config(DomainService.this.strConfig);
				Log.i("DomainService: ", "IGCPStart...0");
				TcCallManager.GetInstance().IGCPStart(0,getString(R.string.app_version));
			}
			if (DomainService.this.IGCPType == 1) {
				Log.i("DomainService: ", DomainService.this.strConfig.replaceAll("<Line_Password>.*?</Line_Password>", "<Line_Password>***</Line_Password>"));
				TcCallManager.GetInstance().Config(DomainService.this.strConfig);
				Log.i("DomainService: ", "IGCPStart...1");
				TcCallManager.GetInstance().IGCPStart(1,getString(R.string.app_version));
			}
		}
	};

	/**
	 * Settings is initialised first because IncomingCallService.initLoginData and later steps read
	 * from it. Then the engine is initialised, given the login data and Utils.CONFIG, and started,
	 * and the media engine singleton is created.
	 */
	Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			if (!Settings.getInstance().isInited()) {
				Settings.getInstance().init(ObbefenApp.getAppInstance());
			}
			TcCallManager.GetInstance().init();
			TcCallManager.GetInstance().config(IncomingCallService.initLoginData());
			TcCallManager.GetInstance().config(Utils.CONFIG);
			TcCallManager.GetInstance().Start();
			MediaEngineCoreManager.getInstance();
			// 若"CHECKED"记录为true则直接进行Register
			boolean status = getSharedPreferences("PREFS", MODE_PRIVATE).getBoolean("CHECKED", false);
			if (status) {
				TcCallManager.GetInstance().IGCPStart(0, getString(R.string.app_version));
			}

			if (firstConfiDNSOK == false) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The loop ends when firstConfiDNSOK turns true or the registration state
						// reaches 1. The login data is re-sent only while the network check passes
						// and mRegReason is not -1, and each pass sleeps 4 s whatever happens.
						while (firstConfiDNSOK == false) {
							if (TcServiceCallback.getInstance().mRegState == 1) {
								break;
							}
							Log.i("DomainService: ", "domain service, sovle dns again.");
							if ((Utils.checkNetworkStatus())
									&& (firstConfiDNSOK == false)
									&& (TcServiceCallback.getInstance().mRegReason != -1))
							{
								TcCallManager.GetInstance().config(
										IncomingCallService.initLoginData());
							}
							try {
								Thread.sleep(4000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}
	};

	@Override
	public void OnProtocolError(int errorCode) {
		mErrorCodeHandle.sendEmptyMessage(errorCode);
	}

	/**
	 * Mode 1 makes pollConfig add the call-waiting elements on top of the normal line config.
	 */
	Runnable accountResetRunnable = new Runnable() {
		@Override
		public void run() {
			pollConfig(1);
		}
	};
	
	/**
	 * Each pass sleeps 180 s before checking. It re-registers only when the registration state is
	 * 0, the network is up and Utils.checkOnlyUseWifiAndNetw returns false. The loop ends when the
	 * network check fails, and it sees setRunning(false) only after the current sleep, so up to
	 * 180 s later.
	 */
	Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			while (isRunning && Utils.checkNetworkStatus()) {
				// 3分钟轮巡
				try {
					Thread.sleep(180 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.i("rk_poll", "DomainService: pollRunnable......");
				if ((TcServiceCallback.getInstance().mRegState == 0) && (Utils.checkNetworkStatus())) {
					// 判断是否只能wifi和网络都可用
					if (!Utils.checkOnlyUseWifiAndNetw()) {
						pollConfig(0);
					}
				}
			}
		}
	};
	
	@Override
	public void onResetAccount() {
		Log.i("DomainService: ", "DomainService...IG7200 reset account,we configure XML.");
		new Thread(accountResetRunnable).start();
	}
	
	/**
	 * Builds a complete config from Settings, including the phone number, display name and Wi-Fi
	 * MAC. For appType 1 the address rules match networkChangeConfig; otherwise each host name is
	 * resolved on its own. Mode 1 appends the call-waiting flags.
	 */
	private void pollConfig(int mode) {
		String _strConfig_ = "";
		String phoneNumber = Settings.getInstance().getPhoneNum();
		String displayName = Settings.getInstance().getDisplayName();
		String sipNumber = Settings.getInstance().getSipNumber();
		String sipPwd = Settings.getInstance().getSipPwd();
		String sipProxy = Settings.getInstance().getSipProxy();
		String outboundProxy = Settings.getInstance().getSipOutboundProxy();
		String secondProxy = Settings.getInstance().getSecondProxy();
		String secondOuntbound = Settings.getInstance().getSecondOutboundProxy();

	    if (TcServiceCallback.appType == 1) {
	        // user input sip proxy ip
	        if (Utils.isIp(sipProxy)) {
	          if (TextUtils.isEmpty(outboundProxy))
	        	outboundProxy = sipProxy;
	          else if (!Utils.isIp(outboundProxy)) {
	        	outboundProxy = Utils.getIpFromDomain(outboundProxy);
	            if (TextUtils.isEmpty(outboundProxy))
	            	outboundProxy = sipProxy;
	          }
	        }

	        // user input sip proxy domain string
	        if (!Utils.isIp(sipProxy)) {
	          if (TextUtils.isEmpty(outboundProxy)) {
	        	  String tmp = sipProxy;
	        	  outboundProxy = Utils.getIpFromDomain(sipProxy);
	        	  if (TextUtils.isEmpty(outboundProxy)) {
	        		  sipProxy = tmp;
	        		  outboundProxy = "192.168.1.1";
	        	  } else {
	        		  sipProxy = tmp;
	        	  }
	          } else if (!Utils.isIp(outboundProxy)) {
	        	  outboundProxy = Utils.getIpFromDomain(outboundProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = "192.168.1.1";
				}
			}
		}

	    // no backup proxy, only backup outbound proxy
	      if (TextUtils.isEmpty(secondProxy)) {
	        if (!TextUtils.isEmpty(secondOuntbound)) {
	          if (Utils.isIp(secondOuntbound)) {
	        	  secondProxy = secondOuntbound;
	          } else {
				String tmp = secondOuntbound;
				secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
				if (TextUtils.isEmpty(secondOuntbound)) {
					secondOuntbound = "";
					secondProxy = "";
				} else {
					secondProxy = tmp;
				}
			}
		  }
	    } else {
	        // user input backup proxy ip
	        if (Utils.isIp(secondProxy)) {
	          if (TextUtils.isEmpty(secondOuntbound))
	        	  secondOuntbound = secondProxy;
	          else if (!Utils.isIp(secondOuntbound)) {
	        	  secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
	            if (TextUtils.isEmpty(secondOuntbound)) {
	            	secondOuntbound = "";
	            	secondProxy = "";
	            }
	          }
	        }
	        else {
	          // user input backup proxy domain string
	          if (TextUtils.isEmpty(secondOuntbound)) {
	        	  String tmp = secondProxy;
	        	  secondProxy = Utils.getIpFromDomain(secondProxy);
	        	  if (TextUtils.isEmpty(secondProxy)) {
	        		  secondOuntbound = "";
	        		  secondProxy = "";
	        	  } else {
	        		  secondOuntbound = secondProxy;
	        		  secondProxy = tmp;
	        	  }
	          } else if (!Utils.isIp(secondOuntbound)) {
	        	  secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
	        	  if (TextUtils.isEmpty(secondOuntbound)) {
	        		  secondOuntbound = "";
	        		  secondProxy = "";
	        	  }
	          }
	        }
	      }
	    } else
	    { // support v1
	        // Each of the four values is resolved independently when it is non-empty and not
	        // already an IP address; no fallback is applied.
	        if (!Utils.isIp(sipProxy) && !sipProxy.equals("") && sipProxy.length() != 0) {
	        	sipProxy = Utils.getIpFromDomain(sipProxy);
	        }
	        if (!Utils.isIp(outboundProxy) && !outboundProxy.equals("") && outboundProxy.length() != 0) {
	        	outboundProxy = Utils.getIpFromDomain(outboundProxy);
	        }
	        if (!Utils.isIp(secondProxy) && !secondProxy.equals("") && secondProxy.length() != 0) {
	        	secondProxy = Utils.getIpFromDomain(secondProxy);
	        }
	        if (!Utils.isIp(secondOuntbound) && !secondOuntbound.equals("") && secondOuntbound.length() != 0) {
	        	secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
	        }
	    }
		// 端口值
		String _sipProxyPort = Settings.getInstance().getProxyPort();
		String _secondProxyPort = Settings.getInstance().getSecondProxyPort();
		String _outProxyPort = Settings.getInstance().getOutPort();
		String _secondOutPort = Settings.getInstance().getSecondOutPort();

		_strConfig_ = "<Config>";
		_strConfig_ += "<System_Mobile_Num>" + phoneNumber + "</System_Mobile_Num>";
		_strConfig_ += "<System_Display_Name>" + displayName + "</System_Display_Name>";
		// The MAC is looked up again on every call, possibly through WifiManager.
		_strConfig_ += "<System_WIFI_MAC>" + getWifiMac() + "</System_WIFI_MAC>";
		_strConfig_ += "<Line_Extention>" + sipNumber + "</Line_Extention>";
		_strConfig_ += "<Line_Password>" + sipPwd + "</Line_Password>";
		
		_strConfig_ += "<Line_SipProxy>" + sipProxy + "</Line_SipProxy>";
		_strConfig_ += "<Line_SipProxyPort>" + _sipProxyPort + "</Line_SipProxyPort>";
		_strConfig_ += "<Line_SipOutboundProxy>" + outboundProxy + "</Line_SipOutboundProxy>";
		_strConfig_ += "<Line_SipOutboundPort>" + _outProxyPort + "</Line_SipOutboundPort>";
		_strConfig_ += "<Line_BKSipProxy>" + secondProxy + "</Line_BKSipProxy>";
		_strConfig_ += "<Line_BKSipProxyPort>" + _secondProxyPort + "</Line_BKSipProxyPort>";
		_strConfig_ += "<Line_BKSipOutboundProxy>" + secondOuntbound + "</Line_BKSipOutboundProxy>";
		_strConfig_ += "<Line_BKSipOutboundPort>" + _secondOutPort + "</Line_BKSipOutboundPort>";
		// account reset
		if (mode == 1) {
			// Booleans are written as "1" or "0", for example call waiting on with its tone off
			// gives 1 and 0.
			String isCallWaiting = "1";
			if (Settings.getInstance().isCallWaiting() == false) {
				isCallWaiting = "0";
			}
			String isCallWaitingTone = "1";
			if (Settings.getInstance().isCallWaitingTone() == false) {
				isCallWaitingTone = "0";
			}
			_strConfig_ += "<System_CallWaiting>" + isCallWaiting + "</System_CallWaiting>";
			_strConfig_ += "<System_CallWaitingTone>" + isCallWaitingTone + "</System_CallWaitingTone>";
		}
		_strConfig_ += "</Config>";

		if (sipNumber.length() != 0 &&( sipPwd.length() != 0 )
				&& (sipProxy.length() != 0 || secondProxy.length() != 0)) {
			Log.i("DomainService: ", "DomainService: config");
			TcCallManager.GetInstance().Config(_strConfig_);
			Log.i("DomainService: ", "DomainService: IGCPStart...0");
			TcCallManager.GetInstance().IGCPStart(0, getString(R.string.app_version));
		}
	}

	@Override
	public void OnHoldError(int errorCode) {
		Log.e("hold", "OnHoldErrorerrorCode");
		mErrorCodeHoldHandle.sendEmptyMessage(errorCode);
	}
	
	
}
