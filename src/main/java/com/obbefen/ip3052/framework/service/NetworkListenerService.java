/*
 * Reacts to connectivity changes by tearing down SIP registration and calls and logging back in.
 * One receiver ignores its first broadcast and stops the only-Wi-Fi function when that mode is on
 * and the network type is not 2. Otherwise it posts resetRunnable at once on a no-connectivity
 * broadcast, or runnable 3 s later on any other, cancelling a pending runnable first. Both
 * runnables force registration state 1 to 0 and end any call. runnable then logs in when the
 * network check passes, sending DHCP-derived settings to DomainService. ConnectionChangeReceiver
 * is registered alongside.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;

import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.MaintainSettings;
import com.obbefen.m54.support.ConnectionChangeReceiver;
import com.obbefen.m54.support.Settings;

public class NetworkListenerService extends Service {

	public static final String TAG = "NetworkListenerService";

	private Handler mHandler;

	public boolean shouldRun = true;

	private BroadcastReceiver mReceiver;
	private IntentFilter mIntentFilter;
	/**
	 * Static, so it survives service recreation: only the first broadcast in the process is
	 * skipped.
	 */
	private static boolean isFirstBroadcast = true;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "android.net.conn.CONNECTIVITY_CHANGE: re-configure");
			// Setting the state to 0 first means the state-0 branch below normally logs in again
			// within the same run.
			if (TcServiceCallback.getInstance().mRegState == 1) {
				try {
					TcServiceCallback.getInstance().mRegState = 0;
					TcServiceCallback.getInstance()
							.OnSipRegistrationStateChange(
									0, -2);
					// Call state 1 cancels the call, and any other nonzero state ends it. State 3
					// also rejects after endCall.
					if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
						if (TcServiceCallback.getInstance().mCurrentCallState == 1) {
							TcCallManager.GetInstance().CancelCall();
						} else {
							TcCallManager.GetInstance().endCall();
						}
						if (TcServiceCallback.getInstance().mCurrentCallState == 3) {
							TcCallManager.GetInstance().rejectCall();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (TcServiceCallback.getInstance().mRegState == 0) {
				if (Utils.checkNetworkStatus()) {
					// This model waits 2 s before login, on a Handler bound to the current
					// thread's looper.
					if (Build.MANUFACTURER.equals("HTC")
							&& Build.MODEL.startsWith("HTC Incredible S")) {
						Log.i(TAG,
								"process network changed for HTC Incredible S.");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								startLogin();
							}
						}, 2000);
					} else {
						Log.i(TAG, "other smart phones.");
						startLogin();
					}
					Log.i(TAG, "android.net.conn.CONNECTIVITY_CHANGE: CONNECTED");
				} else {
					Log.i(TAG,
							"android.net.conn.CONNECTIVITY_CHANGE: DISCONNECTED");
				}
			}
			// State -1 logs in right away when the network check passes, with no model delay.
			if (TcServiceCallback.getInstance().mRegState == -1) {
				if (Utils.checkNetworkStatus()) {
					startLogin();
					Log.i(TAG,
							"android.net.conn.CONNECTIVITY_CHANGE: CONNECTED 2");
				}
			}
		}
	};

	/**
	 * Teardown only, with no login. Posted when the broadcast reports no connectivity.
	 */
	private Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "android.net.conn.CONNECTIVITY_CHANGE:reset sip.");
			int sipState = TcServiceCallback.getInstance().mRegState;
			try {
				if (sipState == 1) {
					TcServiceCallback.getInstance().mRegState = 0;
					TcServiceCallback.getInstance()
							.OnSipRegistrationStateChange(
									0, -2);
					if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
						if (TcServiceCallback.getInstance().mCurrentCallState == 1) {
							TcCallManager.GetInstance().CancelCall();
						} else {
							TcCallManager.GetInstance().endCall();
						}
						if (TcServiceCallback.getInstance().mCurrentCallState == 3) {
							TcCallManager.GetInstance().rejectCall();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
		initWIFI3GNetwork();
		initNetWorkState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending runnables are removed before mHandler is nulled, so none runs after destruction.
		mHandler.removeCallbacks(runnable);
		mHandler.removeCallbacks(resetRunnable);
		mHandler = null;
		unregisterReceiver(mReceiver);
		unregisterReceiver(networkReceiver);
		Log.i(TAG, "NetworkListenerService onDestroy()");
	}

	public void initNetWorkState(){
		networkReceiver = new ConnectionChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);
	}
	/**
	 * Synchronized because both the delayed Handler runnable and runnable call it. getNetworkInfo
	 * must run first so the config carries fresh netmask and gateway values.
	 */
	private synchronized void startLogin() {
		String sConfig = "";
		getNetworkInfo();
		String strIP = Utils.getLocalNetworkAddress();
		sConfig += "<IPAddress>" + strIP + "</IPAddress>";
		sConfig += "<IPSubnetMask>" + ObbefenApp.netmask + "</IPSubnetMask>";
		sConfig += "<IPGateway>" + ObbefenApp.gateway + "</IPGateway>";
		Intent it = new Intent(this, DomainService.class);
		it.putExtra("EXTRA_TYPE", "NetworkListenerService");
		it.putExtra("EXTRA_CONFIG", sConfig);
		startService(it);
	}
	
	private BroadcastReceiver networkReceiver;
	public  void getNetworkInfo(){
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
		DhcpInfo dhcpInfo = wifi.getDhcpInfo();
		// Formatter.formatIpAddress reads the low byte as the first octet, so a gateway of
		// 0x0101A8C0 becomes 192.168.1.1.
		int netmask = dhcpInfo.netmask;
		int gateway = dhcpInfo.gateway;
		Log.i(TAG, "starglogin,dhcp info;" + netmask + ":" + gateway);
		ObbefenApp.netmask = Formatter.formatIpAddress(netmask);
		ObbefenApp.gateway = Formatter.formatIpAddress(gateway);
		Log.i(TAG, "starglogin,dhcp info;" + ObbefenApp.netmask + ":" + ObbefenApp.gateway);
	}

	public void initWIFI3GNetwork() {
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "receive network change broadcast");
				if (isFirstBroadcast) {
					isFirstBroadcast = false;
				} else {
					// Continues unless only-Wi-Fi mode is set and the network type is not 2.
					if (!(Settings.getInstance().isOnlyUseWifi() && Utils
							.checkNetworkType() != 2)) {
						Utils.checkNetworkInfo();
						String action = intent.getAction();
						// True means no connectivity, which triggers the reset. False or absent
						// means the delayed login.
						boolean network = intent.getBooleanExtra(
								ConnectivityManager.EXTRA_NO_CONNECTIVITY,
								false);
						if (action
								.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
							// Only runnable is cancelled; a resetRunnable that is already posted
							// still runs.
							mHandler.removeCallbacks(runnable);
							if (network) {
								Log.i(TAG, "network:" + network);
								mHandler.post(resetRunnable);
							} else {
								Log.i(TAG, "network:" + network);
								// Each re-post cancels the previous one, so runnable runs only 3 s
								// after the last broadcast in a burst.
								mHandler.postDelayed(runnable, 3000);
							}
						}
					} else {
						Log.i(TAG,"network changed. but only use wifi and the network is not wifi.");
						MaintainSettings.stopFunctionOnlyWifi();
					}
				}
			}
		};
		registerReceiver(mReceiver, mIntentFilter);
	}

}
