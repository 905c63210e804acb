/*
 * Entry list of the IG settings: it opens the WAN IP, Wi-Fi security, account removal and firmware
 * screens and owns the shared inactivity timeout. It arms ExitParent.mRunnable on the static
 * ExitParent.mHandler for ten minutes (600000 ms), cancels it when a sub-screen opens and re-arms
 * it when a sub-screen returns with the timeout action through onNewIntent. The visible screen is
 * recorded under HAS_SETTING in the PREFS SharedPreferences. KillReceiver finishes the list on an
 * exit broadcast, or on the offline broadcast that onLineStatus sends. onDestroy undoes the
 * registrations made in onCreate and logs out of IG setup.
 */
package com.obbefen.m54.setting.ig7200;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ActivityAction;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

public class ListIGSettings extends Activity implements View.OnClickListener,
		TcServiceCallback.ILineStatus {

	private static final String TAG = "ListIGSettings";
	
	/**
	 * Editor of the private PREFS file, created in onCreate; every write below is followed by
	 * commit.
	 */
	public SharedPreferences.Editor editor;

	// IG 设置的超时时间：10分钟
	private long delayMillis = 10 * 60 * 1000;
	
	private KillReceiver mKillReceiver;

	public final static String action = "com.obbefen.m54.settings.exitig_1";
	
	public final static String action_offline = "com.obbefen.m54.settings.exitig_off";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		editor = getSharedPreferences("PREFS",Context.MODE_PRIVATE).edit();
		
		// Registers for onLineStatus; it is removed again in onDestroy.
		TcServiceCallback.addLineStatus(this);
		
		ExitParent.setContext(getApplicationContext());
		mKillReceiver = new KillReceiver();
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.obbefen.m54.settings.exitig");
		filters.addAction(action_offline);
		registerReceiver(mKillReceiver, filters);

		// The handler is static and created once; removeCallbacks first ensures only one timeout
		// run is pending when this screen is created again.
		if (ExitParent.mHandler == null) {
			ExitParent.mHandler = new Handler();
		}
		ExitParent.mHandler.removeCallbacks(ExitParent.mRunnable);// 清除自定义的定时事件
		ExitParent.mHandler.postDelayed(ExitParent.mRunnable, delayMillis);
		Log.i(TAG, "ListIGSettings postDelayed()");

		// Clears the shared timeout flag, so sub-screens that check it, such as IpSettings, accept
		// Done again in a new session.
		initTimeOut();

		setContentView(R.layout.ig_settings_list);
		
		boolean isOrientaion = Settings.getInstance().isOrientaion();
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		((TextView) findViewById(R.id.setting_basic_txt))
				.setText(R.string.setting_ig);// 设置标题的名字为“IG Settings”
												// ，因为在ListIGSettings页面
												// 的title和之后的页面不同，
		// 所以在这里写。

		LinearLayout wanIpSettingsView = (LinearLayout) findViewById(R.id.ig_wan_ip);
		TextView wanIpSettingsItem = (TextView) wanIpSettingsView
				.findViewById(R.id.setting_item);
		wanIpSettingsItem.setText(R.string.ig_list_wan_ip_settings);
		wanIpSettingsView.setOnClickListener(this);

		LinearLayout wifiSecuritySettingsView = (LinearLayout) findViewById(R.id.ig_wifi_security);
		TextView wifiSecuritySettingsItem = (TextView) wifiSecuritySettingsView
				.findViewById(R.id.setting_item);
		wifiSecuritySettingsItem
				.setText(R.string.ig_list_wifi_security_settings);
		wifiSecuritySettingsView.setOnClickListener(this);

		LinearLayout accountRemovalSettingsView = (LinearLayout) findViewById(R.id.ig_account_removal);
		TextView accountRemovalSettingsItem = (TextView) accountRemovalSettingsView
				.findViewById(R.id.setting_item);
		accountRemovalSettingsItem
				.setText(R.string.ig_list_registration_account_removal);
		accountRemovalSettingsView.setOnClickListener(this);
		
		LinearLayout maintainFimrwareView = (LinearLayout) findViewById(R.id.ig_maintain_firmware);
		TextView maintainFirmwareItem = (TextView)maintainFimrwareView.findViewById(R.id.setting_item);
		maintainFirmwareItem.setText(R.string.ig_maintain_software);
		maintainFimrwareView.setOnClickListener(this);
		

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.i(TAG, "onNewIntent()");

		// Sub-screens return with this action, so the list records itself as current and restarts
		// the full ten-minute countdown; mHandler was created in onCreate.
		if ("com.obbefen.m54.timeout".equals(intent.getAction())) {

			editor.putString("HAS_SETTING", getLocalClassName());// 保存当前activity
			Log.i(TAG, "onNewIntent ManualBase->" + getLocalClassName());
			editor.commit();
			
			ExitParent.setContext(getApplicationContext());

			ExitParent.mHandler.removeCallbacks(ExitParent.mRunnable);// 清除自定义的定时事件
			ExitParent.mHandler.postDelayed(ExitParent.mRunnable, delayMillis);
			Log.i(TAG, "ListIGSettings postDelayed()");

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		editor.putString("HAS_SETTING", getLocalClassName());// 保存当前activity
		Log.i(TAG, "ManualBase->" + getLocalClassName());
		editor.commit();
		
	}

	private void initTimeOut() {
		ExitParent.isTimeOut = false;

		Log.i(TAG, "isTimeOut =" + ExitParent.isTimeOut);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending timeout so it cannot fire after the list is gone.
		ExitParent.mHandler.removeCallbacks(ExitParent.mRunnable);
		
		// Runs the hook registered through setLogout, if any; the static reference is not cleared
		// afterwards.
		if(mLogout != null){
			mLogout.remove();
		}
		
		TcServiceCallback.delLineStatus(this);
		
		unregisterReceiver(mKillReceiver);
		// Logs out of IG setup with 0 on every destroy, including after KillReceiver has already
		// called LogoutIgSetup.
		TcCallManager.GetInstance().LogoutIgSetup(0);
	}

	public interface delLogout{
		void remove();
	}
	
	/**
	 * Static, so a hook set by another class stays in place until it is replaced.
	 */
	public static delLogout mLogout;
	
	public static void setLogout(delLogout logout){
		mLogout = logout;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the list records the main settings screen as current.
		editor.putString("HAS_SETTING", "SettingMainActivity");// 保存当前activity
		Log.i(TAG, "onBackPressed ManualBase->" + getLocalClassName());
		editor.commit();
	}

	@Override
	public void onClick(View view) {
		Log.i(TAG, "intent to settngs  ....!!");
		// The timeout stays cancelled while a sub-screen is open and is re-armed when the
		// sub-screen returns with the timeout action.
		ExitParent.mHandler.removeCallbacks(ExitParent.mRunnable);
		Intent intent = new Intent();
		switch (view.getId()) {

		case R.id.ig_wan_ip:
			intent.setClass(this, IpSettings.class);
			 startActivity(intent);
			break;
		case R.id.ig_wifi_security:
			intent.setClass(this, IGWifiSecuritySettings.class);
			 startActivity(intent);
			break;
		case R.id.ig_account_removal:
			 intent.setClass(this, IGAccountRemovalSettings.class);
			 startActivity(intent);
			break;
		case R.id.ig_maintain_firmware:
			
			// Registers this activity with ActivityAction before the firmware screen starts.
			ActivityAction.setInstance(this);
			intent.setClass(this, IGMaintainFirmware.class);
			 startActivity(intent);
			break;	
		}

	}

	@Override
	public void onLineStatus(int onLine) {
		
		// Any status other than 1 counts as offline and broadcasts action_offline, which this
		// activity's own KillReceiver handles.
		if(onLine != 1){
			Intent intent = new Intent();
			intent.setAction(action_offline);
			sendBroadcast(intent);
		}
		
	}
	
	private final class KillReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {

			String action = intent.getAction();
			if ("com.obbefen.m54.settings.exitig".equals(action)) {
				
				editor.putString("HAS_SETTING", "");
	    		editor.commit();
				
				// The flag makes the toast and LogoutIgSetup(1) happen once per session even if
				// the exit broadcast repeats; the list finishes either way.
				if (!ExitParent.isTimeOut) {
					Toast.makeText(ctx, getString(R.string.ig_login_timeout), Toast.LENGTH_LONG).show();
					TcCallManager.GetInstance().LogoutIgSetup(1);
					ExitParent.isTimeOut = true;

					Log.i(TAG, "ListIGSettings set isTimeOut isTimeOut");
				}
				finish();
			} else if(ListIGSettings.action_offline.equals(action)){
				
				// An offline exit clears the recorded screen and logs out with 0, without a toast
				// and without setting the timeout flag.
				editor.putString("HAS_SETTING", "");
	    		editor.commit();
	    		
				TcCallManager.GetInstance().LogoutIgSetup(0);
				
				finish();
				
			}

		}

	}

}
