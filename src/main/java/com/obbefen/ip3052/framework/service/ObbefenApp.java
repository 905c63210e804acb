/*
 * Application subclass that, on process start, records the screen size, reads the DHCP netmask and
 * gateway and the Wi-Fi MAC, samples connectivity into flags on Utils, initialises notifications
 * and builds a fixed set of built-in contact entries, keeping the results in public static fields
 * for other classes to read. The constructor stores the instance in a static field before onCreate
 * runs, so getAppInstance already works inside onCreate. Wake-lock and Wi-Fi-lock fields are
 * acquired as a pair in one helper and released as a pair when the application terminates.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.support.ReduceBattery;
import com.obbefen.m54.widget.ContactItem;

public class ObbefenApp extends Application {
	/**
	 * Display size in pixels, taken once in onCreate from the default display.
	 */
	public static int height;
	public static int width;
	/**
	 * Wi-Fi MAC from Utils.getWifiMac, or the value saved under WIFI_MAC in PREF_SETTING when that
	 * call returns an empty string.
	 */
	public static String wifiMac;
    public static final int div_editor = 1;
	/**	
	 *	设置子网掩码
	 */
	public static String netmask;
	
	/**
	 * 	设置网关
	 */
	public static String gateway;
	/**
	 * 系统默认联系人
	 */
	public static ContactItem sysResBroad,sysResVoice,sysResIpCamera,sysResODP,sysResODP1;
	/**
	 * Decoded lazily in initSystemContactInfo; the null checks there mean each bitmap is decoded
	 * at most once even if that method runs again.
	 */
	private Bitmap mIconVoice,mIconBroad,mIconIpCamera;
	public static Bitmap mIconODP;
	private static final String TAG = "ObbefenApp";

	/**
	 * Filled by the constructor, so it stays null until the framework instantiates the
	 * Application.
	 */
	private static ObbefenApp mObbefenApp = null;

	public static void setmObbefenApp(ObbefenApp mObbefenApp) {
		ObbefenApp.mObbefenApp = mObbefenApp;
	}

	/**
	 * 唤醒锁
	 */
	private PowerManager.WakeLock wl;
	/**
	 * 电池管理
	 */
	private PowerManager pm;
	/**
	 * wifi 管理对象
	 */
	private WifiManager wifiManager;
	/**
	 * wifi 锁
	 */
	private WifiManager.WifiLock wifiLock;

	@Override
	public void onCreate() {
		super.onCreate();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		ObbefenApp.width = wm.getDefaultDisplay().getWidth();
		ObbefenApp.height = wm.getDefaultDisplay().getHeight();
		// Both calls only fill static fields (netmask, gateway, wifiMac and the Utils state
		// flags), which later code reads.
		getNetworkInfo();
		initNetworkStatus();
		BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		NotificationMgr.init(this);
		initSystemContactInfo();
		// Battery-saving alarm mode saved in the PREFS file under CAN_USE_BATTERY_STATE; 0 is used
		// when nothing has been saved, and the value is handed to ReduceBattery on every start.
		int state = getAppInstance().getSharedPreferences("PREFS",MODE_PRIVATE).getInt("CAN_USE_BATTERY_STATE",0);
		ReduceBattery.getInstance().setUseAlarmState(state);
	}


	/**
	 * Creates a partial wake lock, which keeps the CPU running with the screen off, and, when a
	 * WifiManager exists, a Wi-Fi lock. It acquires both and keeps them in fields so goToSleepMode
	 * can release them.
	 */
	private void stopSleepMode(Context ct) {
		pm = (PowerManager) ct.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SHARP");
		wifiManager = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			wifiLock = wifiManager.createWifiLock("SHARP");
			wifiLock.acquire();
		}
		wl.acquire();
		Log.i(TAG,
				"==========================stop sleep mode===========================");
	}

	/**
	 * Releases each lock only while it is still held and then clears the field, so a second call,
	 * or a call before any lock exists, does nothing.
	 */
	private void goToSleepMode() {
		if (wl != null && wl.isHeld()) {
			wl.release();
			wl = null;
		}
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}
	}

	/**
	 * Builds the five built-in contacts, all marked online. They are the IP camera (type 2),
	 * broadcast (SIP number allpage), voicemail (type 3, SIP number voicemail), and two door-phone
	 * entries that share one icon and get no display name here.
	 */
	private void initSystemContactInfo(){
		sysResBroad = new ContactItem();
		sysResVoice = new ContactItem();
		sysResIpCamera = new ContactItem();
		sysResODP = new ContactItem();
		sysResODP1 = new ContactItem();
		if(mIconIpCamera == null){
            mIconIpCamera = BitmapFactory.decodeResource(getAppInstance().getResources(), R.drawable.function_monitor);
        }
		sysResIpCamera.setDisplayName(getString(R.string.ipcamera_contacts));
		sysResIpCamera.setDisplayImage(mIconIpCamera);
		sysResIpCamera.setOnLine(true);
		sysResIpCamera.setSip(false);
		sysResIpCamera.setType(2);
        if (mIconODP == null) {
            mIconODP = BitmapFactory.decodeResource(getAppInstance().getResources(),
                    R.drawable.ic_doorphone);
        }
		sysResODP.setDisplayImage(mIconODP);
		sysResODP.setOnLine(true);
		sysResODP.setSip(false);

        sysResODP1.setDisplayImage(mIconODP);
        sysResODP1.setOnLine(true);
        sysResODP1.setSip(false);

        if (mIconBroad == null) {
            mIconBroad = BitmapFactory.decodeResource(getAppInstance().getResources(),
                    R.drawable.function_broadcast);
        }
		sysResBroad.setDisplayName(getString(R.string.broadcast));
		sysResBroad.setDisplayImage(mIconBroad);
        sysResBroad.setSipNumber("allpage");
		sysResBroad.setOnLine(true);
		sysResBroad.setSip(false);
		
		if(mIconVoice == null){
            mIconVoice = BitmapFactory.decodeResource(getAppInstance().getResources(),
                    R.drawable.function_voicemail);
        }
		sysResVoice.setDisplayName(getString(R.string.messagebox));
		sysResVoice.setDisplayImage(mIconVoice);
		sysResVoice.setSipNumber("voicemail");
		sysResVoice.setOnLine(true);
		sysResVoice.setType(3);

		sysResBroad.setSip(false);
	}
	
	/**
	 * Runs before onCreate, so getAppInstance returns this instance when onCreate and
	 * initSystemContactInfo call it.
	 */
	public ObbefenApp() {
		setmObbefenApp(this);
	}

	public static synchronized ObbefenApp getAppInstance() {
		return mObbefenApp;
	}

	/**
	 * Releases any held locks, then recycles the broadcast and voicemail bitmaps; the isRecycled
	 * checks skip bitmaps that are already recycled.
	 */
	@Override
	public void onTerminate() {
		goToSleepMode();
		if(mIconBroad!=null&&!mIconBroad.isRecycled()){
			mIconBroad.recycle();
		}
		if(mIconVoice!=null&&!mIconVoice.isRecycled()){
			mIconVoice.recycle();
		}
		super.onTerminate();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
	 * context rather than from an activity.
	 */
	public static Intent createInCallIntent() {
		Intent intent = new Intent(getAppInstance(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	private static final  String PREFS_CONTACT ="PREF_SETTING";

	public void getNetworkInfo(){
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();//获得WifiInfo实例
		DhcpInfo dhcpinfo = wifi.getDhcpInfo();//获得dhcp服务信息
		// DhcpInfo packs each address into an int. Formatter.formatIpAddress prints it as dotted
		// text with the lowest byte as the first octet, so 0, as when there is no lease, becomes
		// 0.0.0.0.
		int ipAdder = dhcpinfo.netmask;
		int gate = dhcpinfo.gateway;
		Log.i("ObbefenApp","dhcp info;"+ipAdder+":"+gate);
		ObbefenApp.netmask = Formatter.formatIpAddress(ipAdder) ;
		ObbefenApp.gateway = Formatter.formatIpAddress(gate) ;
		Log.i("ObbefenApp","dhcp info;"+ObbefenApp.netmask+":"+ObbefenApp.gateway);
		wifiMac = Utils.getWifiMac(this);
		if(wifiMac.equals("")){
			SharedPreferences sp = getSharedPreferences (PREFS_CONTACT, 0);
			wifiMac = sp.getString("WIFI_MAC", "");
		}
	}
	
	/**
	 * Drops every ':' (58) and '.' (46) and upper-cases ASCII a–z by subtracting 32, leaving all
	 * other characters as they are; "a4:5e.6F" becomes "A45E6F".
	 */
	public static String remove(String conts) {
        StringBuilder builder = new StringBuilder();
        char c;
        for(int i =0; i < conts.length(); i++){
        	c = conts.charAt(i);
        	if( c != (char)58 && c != (char)46){
        		if(c>=97 && c<=122){
        			c = (char) (c-32);
        		}
        		builder.append(c);
        	}
        }
        return builder.toString();
    }

	/**
	 * Samples connectivity once into Utils flags. newworkState is 1 when the active network is
	 * connected, wifiState is 1 when Wi-Fi is connected or connecting, and thirdGenState reflects
	 * mobile data.
	 */
	private void	initNetworkStatus(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		//判断是否有网络连接
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			Utils.newworkState = 1;
		}else{
			Utils.newworkState = 0;
		}
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiNetInfo!=null) {
			NetworkInfo.State wifi = wifiNetInfo.getState();    //获取wifi连接状态
			if(wifi == NetworkInfo.State.CONNECTED||wifi == NetworkInfo.State.CONNECTING) {
				Utils.wifiState = 1;
			}else{
				Utils.wifiState = 0;
			}
		}else{
			Utils.wifiState = 0;
		}

		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobNetInfo!=null) {
			NetworkInfo.State mobile = mobNetInfo.getState();   //获取3g连接状态
			if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
				Utils.thirdGenState = 1;
			}
			// Mobile states other than connected, connecting or disconnected, such as suspended,
			// leave thirdGenState at whatever value it already had.
			if(mobile == NetworkInfo.State.DISCONNECTED){
				Utils.thirdGenState = 0;
			}
		}else{
			Utils.thirdGenState = 0;
		}
	}
}
