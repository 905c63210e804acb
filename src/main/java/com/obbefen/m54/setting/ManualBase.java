/*
 * Base activity for the manual setup screens. onCreate opens an editor on the "PREFS" preferences,
 * registers a receiver for the kill broadcast and forces portrait unless Settings allows rotation.
 * While a screen is in front, its class name is stored under HAS_SETTING. The kill broadcast
 * clears that key and finishes the screen, and onDestroy unregisters the receiver that onCreate
 * registered.
 */
package com.obbefen.m54.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.obbefen.m54.support.Settings;

public class ManualBase extends Activity{

	public SharedPreferences.Editor editor;
	
	private static final String TAG = "ManualBase";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("PREFS", 0);
		editor = sp.edit();
		mKillReceiver = new KillReceiver();
		// The receiver matches only an intent with action "kill" and MIME type
		// "com.obbefen.manual/set", so one such broadcast finishes every live screen built on this
		// class.
		registerReceiver(mKillReceiver, IntentFilter.create("kill", "com.obbefen.manual/set"));
		
		boolean isOrientaion = Settings.getInstance().isOrientaion();
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume overwrites the key, so it holds the name of the subclass resumed most
		// recently.
		editor.putString("HAS_SETTING", getLocalClassName());
		Log.i(TAG, "ManualBase->"+getLocalClassName());
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mKillReceiver);
	}
	
	private KillReceiver mKillReceiver;
	
	private final class KillReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "finish()");
			// Committing the empty value before finish means no screen is recorded once a kill
			// broadcast has been handled.
			editor.putString("HAS_SETTING", "");
			editor.commit();
			finish();
		}
	}
}
