/*
 * Mirrors network availability into the ErrorCodeSubject singleton for as long as the service
 * lives. On each connectivity broadcast, if neither mobile nor Wi-Fi reports connected, it sets
 * the no-network message with type 1, records it in history and notifies observers. Otherwise it
 * clears history and the message, sets type 0 and notifies. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;

public class NetWorkStatusListenerService extends Service {

	private static final String TAG = "NetWorkStatusListenerService";

	private ConnectivityManager mConnectMgr;

	private BroadcastReceiver mNetworkStateReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched once and reused by every onReceive call.
		mConnectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		mNetworkStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Info for a network type can be null; null is treated the same as disconnected.
				final NetworkInfo mobNetInfo = mConnectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				final NetworkInfo wifiNetInfo = mConnectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
				ErrorCodeSubject.LongMessage lmsg = new ErrorCodeSubject.LongMessage();
				// A failure while updating the subject is only logged, together with which infos
				// were null.
				try {
					if ((mobNetInfo == null || !mobNetInfo.isConnected())
							&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
						Log.i(TAG, "unconnect ");
						codeSubject
								.setMessage(getString(R.string.no_network_title));
						codeSubject.setMessageType(1);
						lmsg.meaasge = getString(R.string.no_network_title);
						codeSubject.putHistoryMessage(lmsg);
						codeSubject.notifyObservers();
					} else {
						Log.i(TAG, "connect ");
						codeSubject.removeHistoryMessage();
						codeSubject.setMessage("");
						codeSubject
								.setMessageType(0);
						codeSubject.notifyObservers();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mobNetInfo == null) {
						Log.i(TAG, " mobNetInfo is null.");
					}
					if (wifiNetInfo == null) {
						Log.i(TAG, " wifiNetInfo is null");
					}
				}

			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mNetworkStateReceiver, intentFilter);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mNetworkStateReceiver);
		Log.i(TAG, "NetWorkStatusListenerService onDestroy()");
	}

}
