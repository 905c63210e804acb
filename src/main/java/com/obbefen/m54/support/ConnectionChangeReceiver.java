/*
 * Listens for connectivity broadcasts and, on each one, rewrites three global flags in Utils as 1
 * or 0: overall connectivity, Wi-Fi and mobile.
 */
package com.obbefen.m54.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obbefen.ip3052.util.Utils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no default network, and that case falls
		// into the 0 branch.
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			Utils.setNewworkState(1);
		} else {
			Utils.setNewworkState(0);
		}

		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifiInfo != null) {
			NetworkInfo.State wifi = wifiInfo.getState();
			// CONNECTING counts as up, so the flag turns 1 before the Wi-Fi link is usable; a
			// missing Wi-Fi entry also gives 0.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				Utils.wifiState = 1;
			} else {
				Utils.wifiState = 0;
			}
		} else {
			Utils.wifiState = 0;
		}

		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null) {
			NetworkInfo.State mobile = mobileInfo.getState();
			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
				Utils.thirdGenState = 1;
			}
			// Only CONNECTED, CONNECTING and DISCONNECTED change the mobile flag. Any other state,
			// such as SUSPENDED, keeps the value from the previous broadcast.
			if (mobile == NetworkInfo.State.DISCONNECTED) {
				Utils.thirdGenState = 0;
			}
		} else {
			Utils.thirdGenState = 0;
		}

	}

}
