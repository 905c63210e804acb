/*
 * Handles the app's own broadcast actions that keep the SIP connection alive and holds the wake
 * and Wi-Fi locks around that work. The locks live in static fields, so a lock taken in one
 * onReceive call can be released by a later "wakelock" action or by a delayed runnable. On a
 * "time" alarm, the receiver records on first use whether alarms can be used, takes the locks, and
 * then either rebuilds the SIP configuration on a new thread or sends a register. A "keepalive"
 * sends a keep-alive and frees the locks 100 ms later. pollConfig turns the stored proxy settings
 * into IP addresses, builds an XML config and passes it to TcCallManager.Config.
 */
package com.obbefen.m54;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.support.ReduceBattery;
import com.obbefen.m54.support.Settings;

public class ActionBroadCast extends BroadcastReceiver {

	private static final String TAG = "ActionBroadCast";
	/**
	 * The lock fields are static so that every receiver object shares one PowerManager, wake lock,
	 * WifiManager and Wi-Fi lock across broadcasts.
	 */
	private static PowerManager pm = null;
	private static WakeLock wl;
	private static WifiManager wifiManager;
	
	private static WifiLock wifiLock;
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e(TAG, "onReceive...");
		final Context ctx = context;
		String action = intent.getAction();
		if (action.equals("com.obbefen.m54.wakelock")) {
			releaseLock(wl, wifiLock);
		} else if (action.equals("com.obbefen.m54.time")) {
			Log.i(TAG, "onReceive, com.obbefen.m54.time");
			// The alarm check runs only while the state is 0. It sets the state to 1 or 2 and
			// stores it under "CAN_USE_BATTERY_STATE" in "PREFS", so later "time" alarms skip this
			// block.
			if (ReduceBattery.getInstance().getUseAlarmState() == 0) {
				ReduceBattery.getInstance().setReceiveAlarm(System.currentTimeMillis());
				boolean ret = ReduceBattery.getInstance().checkCanUseAlarm();
				if (ret){
					ReduceBattery.getInstance().setUseAlarmState(1);
				} else
					ReduceBattery.getInstance().setUseAlarmState(2);
				SharedPreferences sp = ObbefenApp.getAppInstance().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    			Editor editor = sp.edit();
    			int tmp = ReduceBattery.getInstance().getUseAlarmState();
    			editor.putInt("CAN_USE_BATTERY_STATE", tmp);
    			editor.commit();
			}
			// On the paths where the network is up, the lock stays held after onReceive returns.
			// The "com.obbefen.m54.wakelock" action releases it.
			accquireWakeLock(ctx);
			TcServiceCallback.getInstance();
			// A registration state of 0 means the config is rebuilt; any other state, with a
			// network available, just sends a new register.
			if (TcServiceCallback.mRegState == 0) {
				Log.i(TAG, "sip registered failed. cancel sip timer");
				IncomingCallService.cancelSipRegister();
				if (Utils.checkNetworkStatus()) {
					Log.i(TAG, "register failed, resolve dns and config.");
					// pollConfig runs on a separate thread, so its domain lookups do not hold up
					// onReceive.
					new Thread(new Runnable(){

						@Override
						public void run() {
							// The config is polled only when checkOnlyUseWifiAndNetw returns
							// false. On this path the locks are not released here.
							if (!Utils.checkOnlyUseWifiAndNetw()) {
								ActionBroadCast.this.pollConfig(0);
							}
							
						}
						
					}).start();
				} else {
					// Without a network nothing else is done, so the locks just taken are released
					// at once.
					this.releaseLock(wl, wifiLock);
				}
				
			} else {
				if (Utils.checkNetworkStatus()) {
					TcCallManager.GetInstance().SendRegister(0);
				} else {
					this.releaseLock(wl, wifiLock);
				}
			}

		} else if (action.equals("com.obbefen.m54.keepalive")) {
			Log.i(TAG, "onReceive, com.obbefen.m54.keepalive");
			accquireWakeLock(ctx);
			TcCallManager.GetInstance().SendKeepAlive(0);
			
			// The Handler belongs to the looper of the thread running onReceive. The release after
			// 100 ms reads whichever static locks exist at that moment.
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					releaseLock(wl, wifiLock);
				}
			};
			handler.postDelayed(runnable, 100);
		} else if (action.equals("com.obbefen.m54.preventdoze")) {
			Log.i(TAG, "Receiver alarm clock triger.");
		}
    }
	
	/**
	 * Creates each system service and lock the first time it is needed, then acquires both locks.
	 * Both locks are not reference counted, so calling this again keeps one hold, and a single
	 * releaseLock frees it.
	 */
	protected void accquireWakeLock(Context context) {
		Log.i(TAG, "accquire wake lock. begin");
		if (pm == null) {
			pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		}
		
		if (wl == null) {
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IP305X");
			wl.setReferenceCounted(false);
		}
		
		if (wifiManager == null) {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		
		// A newly created Wi-Fi lock is acquired here and again at the next check. Without
		// reference counting, the second acquire has no extra effect.
		if (wifiManager != null&& wifiLock == null) {
		    wifiLock = wifiManager.createWifiLock("IP305X");
			wifiLock.setReferenceCounted(false);
			wifiLock.acquire();
		}
		
		if (wifiLock != null) {
			wifiLock.acquire();
		}
		
		// The wake lock is acquired with no timeout, so it stays held until releaseLock runs.
		wl.acquire();
		Log.i(TAG, "accquire wake lock. end");
    }
	
	/**
	 * Callers pass the static fields, and a null lock, one not created yet, is skipped.
	 */
	protected void releaseLock(WakeLock wl, WifiLock wifiLock) {
		Log.i(TAG, "releaseLock");
		if (wl != null) {
			wl.release();
		}
		if (wifiLock != null) {
			wifiLock.release();
		}
		
		Log.i(TAG, "releaseLock. end");
	}
	
	/**
	 * Reads the primary and backup proxy and outbound settings, replaces domain names with
	 * resolved IPs according to appType, and builds the XML config. It sends the config only if a
	 * number, a password and at least one proxy are set.
	 */
	private void pollConfig(int type) {	
		String sipNumber = Settings.getInstance().getSipNumber();
		String sipPwd = Settings.getInstance().getSipPwd();
		String sipProxy = Settings.getInstance().getSipProxy();
		String outboundProxy =  Settings.getInstance().getSipOutboundProxy();
		
		String secondProxy = Settings.getInstance().getSecondProxy();
		String secondOuntbound = Settings.getInstance().getSecondOutboundProxy();
		
		// App type 1, primary pair: for an IP proxy, an empty outbound copies the proxy, and an
		// outbound domain that fails to resolve also falls back to the proxy. For a domain proxy,
		// the proxy stays a domain, and the outbound becomes the resolved IP or a fixed fallback
		// address.
		if (TcServiceCallback.appType == 1) {
			if (Utils.isIp(sipProxy)) {
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = sipProxy;
				} else if (!Utils.isIp(outboundProxy)){
					outboundProxy = Utils.getIpFromDomain(outboundProxy);
					if (TextUtils.isEmpty(outboundProxy)) {
						outboundProxy = sipProxy;
					}
				}
			}
			
			if (!Utils.isIp(sipProxy)) {
				String tmp = sipProxy;
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = Utils.getIpFromDomain(sipProxy);
					if(TextUtils.isEmpty(outboundProxy)) {
						outboundProxy = "192.168.1.1";
						sipProxy = tmp;
					} else {
						sipProxy = tmp;
					}
				} else if (!Utils.isIp(outboundProxy)){
					outboundProxy = Utils.getIpFromDomain(outboundProxy);
					if (TextUtils.isEmpty(outboundProxy)) {
						outboundProxy = "192.168.1.1";
					}
				}
			}
			
		
			//resolve domain
	
			if (TextUtils.isEmpty(secondProxy)) {
				// Backup proxy empty: an empty outbound leaves both blank, and an IP outbound is
				// copied into the proxy. A domain outbound is resolved, with the domain kept as
				// the proxy, or both are blanked if the lookup returns empty.
				if (TextUtils.isEmpty(secondOuntbound)) {
					
				} else if (Utils.isIp(secondOuntbound)) {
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
			} else if (Utils.isIp(secondProxy)) {
				// Backup proxy is an IP: an empty outbound copies it, and a domain outbound is
				// resolved. A failed lookup blanks both values.
				if (TextUtils.isEmpty(secondOuntbound)) {
					secondOuntbound = secondProxy;
				} else if (!Utils.isIp(secondOuntbound)) {
					secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
					if (TextUtils.isEmpty(secondOuntbound)) {
						secondOuntbound = "";
						secondProxy = "";
					}
				}
			} else {
				// Backup proxy is a domain: with no outbound set, the resolved proxy IP becomes
				// the outbound and the proxy keeps its domain. Any failed lookup blanks both
				// values.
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
		} else {
			// Other app types: if the primary proxy is an IP or empty, only a domain outbound is
			// resolved, with no fallback when the lookup fails. A domain proxy is handled the same
			// way as for type 1.
			if (Utils.isIp(sipProxy) || sipProxy.equals("") || sipProxy.length() == 0) {
				if (Utils.isIp(outboundProxy) || outboundProxy.equals("") || outboundProxy.length() == 0) {					
				} else {
					outboundProxy = Utils.getIpFromDomain(outboundProxy);
				}
			} else {
				if (TextUtils.isEmpty(outboundProxy)) {
					String tmp = sipProxy;
					outboundProxy = Utils.getIpFromDomain(sipProxy);
					if(TextUtils.isEmpty(outboundProxy)) {
						outboundProxy = "192.168.1.1";
						sipProxy = tmp;
					} else {
						sipProxy = tmp;
					}
				} else if (!Utils.isIp(outboundProxy)){
					outboundProxy = Utils.getIpFromDomain(outboundProxy);
					if (TextUtils.isEmpty(outboundProxy)) {
						outboundProxy = "192.168.1.1";
					}
				}
			}
		
			if (Utils.isIp(secondProxy) || secondProxy.equals("") || secondProxy.length() == 0) {
				if (Utils.isIp(secondOuntbound) || secondOuntbound.equals("") || secondOuntbound.length() == 0) {					
				} else {
					secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
				}
			} else {
				// Here the backup proxy domain itself is replaced by its resolved IP, whereas app
				// type 1 keeps the domain as the proxy.
				secondProxy = Utils.getIpFromDomain(secondProxy);
				if (Utils.isIp(secondOuntbound) || secondOuntbound.equals("") || secondOuntbound.length() == 0) {					
				} else {
					secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
				}
			}
		}
		
		
		String fProxyPort = Settings.getInstance().getProxyPort();
		String sProxyPort = Settings.getInstance().getSecondProxyPort();
		String fOutboundPort = Settings.getInstance().getOutPort();
		String sOutboundPort = Settings.getInstance().getSecondOutPort();
		
		// The tags always come in this order, primary line first and backup second, with each
		// value inserted as it stands.
		String config = "<Config>";
		
		
		config += ("<Line_Extention>" + sipNumber + "</Line_Extention>");
		config += ("<Line_Password>" + sipPwd + "</Line_Password>");
		config += ("<Line_SipProxy>" + sipProxy + "</Line_SipProxy>");
		config += ("<Line_SipProxyPort>" + fProxyPort + "</Line_SipProxyPort>");
		config += ("<Line_SipOutboundProxy>" + outboundProxy + "</Line_SipOutboundProxy>");
		config += ("<Line_SipOutboundPort>" + fOutboundPort + "</Line_SipOutboundPort>");
		
		config += ("<Line_BKSipProxy>" + secondProxy + "</Line_BKSipProxy>");
		config += ("<Line_BKSipProxyPort>" + sProxyPort + "</Line_BKSipProxyPort>");
		config += ("<Line_BKSipOutboundProxy>" + secondOuntbound + "</Line_BKSipOutboundProxy>");
		config += ("<Line_BKSipOutboundPort>" + sOutboundPort + "</Line_BKSipOutboundPort>");
		
		config += ("</Config>");
		
		// The check runs after the string is built. For example, an empty password returns here,
		// so Config is never called.
		if (sipNumber.length() == 0 || sipPwd.length() == 0 || (sipProxy.length() == 0 && secondProxy.length() == 0)) {
			return ;
		}
		// the password is masked in the log output
		Log.i(TAG, config.replace("<Line_Password>" + sipPwd + "</Line_Password>", "<Line_Password>***</Line_Password>"));
		TcCallManager.GetInstance().Config(config);
	}
}
