/*
 * Hosts the app's four-tab home screen and decides at launch whether the app may start, which
 * background services run and which registration or wizard screen opens first. onCreate reads the
 * CHECKED flag in PREFS and the network state, then either shows a blocking exit dialog or starts
 * services and possibly a registration screen. initializeUI then builds the tabs, and setTab picks
 * one from the EXTRA_LAUNCH_TAB extra. The string HAS_SETTING in PREFS is matched against screen
 * class names so that onRestart and HomeToIntent can reopen that screen; during a call they reopen
 * the stored pop intent class instead. onResume and onPause register and unregister the SIP state
 * listener, whose callbacks set the logged-in flag in Settings that onCreate reads.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.contact.ContactList;
import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.InterarrivalService;
import com.obbefen.ip3052.framework.service.NetWorkStatusListenerService;
import com.obbefen.ip3052.framework.service.NetworkListenerService;
import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.DebugActivity;
import com.obbefen.log.MaintainSettings;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.ipcamera.Monitor_webcamActivity;
import com.obbefen.m54.setting.ManualRegisting;
import com.obbefen.m54.setting.ManualSetPairing;
import com.obbefen.m54.setting.SettingFunction;
import com.obbefen.m54.setting.SettingMainActivity;
import com.obbefen.m54.setting.SettingRegister;
import com.obbefen.m54.setting.ig7200.IGAccountRemovalSettings;
import com.obbefen.m54.setting.ig7200.IGWifiSecuritySettings;
import com.obbefen.m54.setting.ig7200.IpSettings;
import com.obbefen.m54.setting.ig7200.ListIGSettings;
import com.obbefen.m54.setting.profiles.RegisterInfo;
import com.obbefen.m54.setting.profiles.SettingRegisterAndFunction;
import com.obbefen.m54.setting.profiles.SettingRegisterProfile;
import com.obbefen.m54.setting.profiles.SettingsProfilesActivity;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentHelper;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.SipStateListener;
import com.obbefen.m54.wizard.ManualHaveFoundHost;
import com.obbefen.m54.wizard.ManualRegForMobile;
import com.obbefen.m54.wizard.ManualRegForWifi;
import com.obbefen.m54.wizard.ManualRegManual;
import com.obbefen.m54.wizard.ManualSetInfo;
import com.obbefen.v2ware.MediaEngineCoreManager;

public class MainActivity extends BaseActivity implements
		TabHost.OnTabChangeListener,
		SipStateListener.SipStateChangeListener {

	/**
	 * Bundle key for the selected tab index, written in onSaveInstanceState and read in
	 * onRestoreInstanceState.
	 */
	private static final String LAST_TAB = "LAST_TAB";
	TabHost tabHost;
	/**
	 * Tab activity told of every tab switch; set through setTabChangeListener and null until a tab
	 * registers itself.
	 */
	private BaseTabActivity currentTab;
	/**
	 * These indices match the order in which initializeUI adds the tabs and the numbers setTab
	 * passes to setCurrentTab.
	 */
	public static final int TAB_CONTACT = 0;
	public static final int TAB_CALLLOG = 1;
	public static final int TAB_FUNCTION = 2;
	public static final int TAB_KEYPARD = 3;
	/**
	 * Extra read by setTab; its value is compared against the simple class names of the four tab
	 * activities.
	 */
	public static final String EXTRA_LAUNCH_TAB = "com.astrotek.com.sap.EXTRA_LAUNCH_TAB";

	public static String ring_type_icm = "";
	public static String ring_type_trunk = "";

	/**
	 * Boolean in PREFS that onCreate reads as hadLogin; it counts as false when missing.
	 */
	public static final String CHECKED = "CHECKED";
	public static final String PREFS = "PREFS";
	private static final String TAG = "MainActivity";
	/**
	 * True when onCreate runs with saved state, because onSaveInstanceState always stores true; it
	 * lets a logged-out restart start IncomingCallService instead of opening ManualRegisting.
	 */
	private boolean isFromOrientation = false;
	SipStateListener sipListener;
	/**
	 * Repeats the wifi-only stop and reports registration state (-1, -2); onCreate posts it twice,
	 * at 1300 and 2000 ms.
	 */
	private Runnable mStopFuncOnlyWifi = new Runnable() {
		@Override
		public void run() {

			Log.i(TAG, "stop func only wifi.");
			MaintainSettings.stopFunctionOnlyWifi();
			TcServiceCallback.getInstance().OnSipRegistrationStateChange(-1, -2);
		}
	};

	boolean isNewCall = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			
		// need not to rotate Unless the option is set in Settings page
		boolean isOrientaion = Settings.getInstance().isOrientaion();
		// Portrait is forced only when the rotation option in Settings is off; otherwise the
		// system orientation applies.
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// savedInstanceState is non-null only when the activity is recreated, so a fresh start
		// leaves isFromOrientation false.
		if (savedInstanceState != null) {
			isFromOrientation = savedInstanceState.getBoolean("IS_FROM_ORIENTATION", false);
		}

		// Paired with the removal in onDestroy.
		Utils.activityList.add(this);
		ContactList.setSipDefaultName(getString(R.string.sip_contact_name));
		Settings.getInstance().init(this);
		sipListener = new SipStateListener(this);
		
		MediaEngineCoreManager.getInstance();

		SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
		boolean hadLogin = sp.getBoolean(CHECKED, false);
		Log.i(TAG, "hadLogin =" + hadLogin);
		// Fills ObbefenApp.wifiMac only when it is empty; the DHCP netmask and gateway are read
		// here only for the log line.
		if (TextUtils.isEmpty(ObbefenApp.wifiMac)) {
			Log.i(TAG, "MainActivity, Mac is null");
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiManager.getConnectionInfo();
			DhcpInfo info = wifiManager.getDhcpInfo();
			int netmask = info.netmask;
			int gateway = info.gateway;

			Log.i(TAG, "dhcp info;" + netmask + ":" + gateway);
			Formatter.formatIpAddress(netmask);
			Formatter.formatIpAddress(gateway);
			ObbefenApp.wifiMac = Utils.getWifiMac(MainActivity.this);
		}
		boolean onlyUseWifFunc = false;
		// Wifi-only mode needs both the setting and network type 1; it changes the extra sent to
		// DomainService and schedules the stop runnables below.
		if (Settings.getInstance().isOnlyUseWifi() && Utils.checkNetworkType() == 1) {
			Log.i(TAG, "MainActivity. onlyUseWifFunc = true");
			onlyUseWifFunc = true;
		}

		// Exit path taken when there is no network and the user has never logged in, or when the
		// MAC is still empty after the lookup above. Clearing HAS_SETTING keeps onRestart and
		// HomeToIntent from reopening a stored screen.
		if ((!Utils.checkNetworkInfo() && !hadLogin) || TextUtils.isEmpty(ObbefenApp.wifiMac)) {
			Log.i(TAG, "no network. so exit.");
			SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
			editor.putString("HAS_SETTING", "");
			editor.commit();

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
			// The dialog is not cancelable, so the confirm button is the only way out, and it ends
			// the app.
			builder.setTitle(null).setIcon(android.R.drawable.stat_sys_warning).setCancelable(false).setTitle(R.string.network_failed_title).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stops the same six services that the exit menu stops, then finishes, clears
					// notifications and exits the app.
					TcCallManager.GetInstance().IGCPStop(1);
					stopService(new Intent(MainActivity.this, DomainService.class));
					stopService(new Intent(MainActivity.this, NetworkListenerService.class));
					stopService(new Intent(MainActivity.this, PhoneStateListenerService.class));
					stopService(new Intent(MainActivity.this, InterarrivalService.class));
					stopService(new Intent(MainActivity.this, NetWorkStatusListenerService.class));
					stopService(new Intent(MainActivity.this, IncomingCallService.class));
					finish();
					NotificationMgr.getDefault().cancelVoiceMailNotification();
					NotificationMgr.getDefault().clean();
					Utils.exitAPP();
				}
			}).create().show();
		} else {
			// Normal start: the network listener, domain, phone state and interarrival services
			// always start here. IncomingCallService starts in every branch below except the one
			// that opens ManualRegisting.
			Utils.shouldCheckMacIP = false;
			startService(new Intent(this, NetworkListenerService.class));
			// In wifi-only mode DomainService gets EXTRA_TYPE "OnlyUseWifi"; otherwise it starts
			// without extras.
			if (onlyUseWifFunc) {
				Intent mIntent = new Intent(this, DomainService.class);
				mIntent.putExtra("EXTRA_TYPE", "OnlyUseWifi");
				startService(mIntent);
			} else {
				startService(new Intent(this, DomainService.class));
			}

			startService(new Intent(this, PhoneStateListenerService.class));
			startService(new Intent(this, InterarrivalService.class));
			
		
			if (hadLogin) {

				// Example: hadLogin is true, the network is up and the user is not logged in. A
				// fresh start opens ManualRegisting. The same case after rotation has
				// isFromOrientation true, so IncomingCallService starts instead.
				if (Utils.checkNetworkStatus() && Utils.checkNetworkInfo() && !onlyUseWifFunc) {
					Log.i(TAG, "network alive!");
					if (Settings.getInstance().isLoggedIn() || isFromOrientation) {
						startService(new Intent(this, IncomingCallService.class));
					} else {
						// 设置注册到PBX上
						Intent mIntent = new Intent();
						mIntent.setClass(this, ManualRegisting.class);
						startActivity(mIntent);
					}
				} else {
					startService(new Intent(this, IncomingCallService.class));
				}

				// Three delayed posts. At 800 ms the function is stopped, the state is reported
				// and a no_wifi_network message of type 0 is published to observers. The same stop
				// and state report repeat at 1300 and 2000 ms.
				if (onlyUseWifFunc) {
					Log.i(TAG, "MainActivity, only use wifi. stop function. start");
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							MaintainSettings.stopFunctionOnlyWifi();
							TcServiceCallback.getInstance().OnSipRegistrationStateChange(-1, -2);
							Log.i(TAG, "MainActivity, only use wifi. stop function. end");
							ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
							codeSubject.setMessage(getString(R.string.no_wifi_network));
							codeSubject.setMessageType(0);
							codeSubject.notifyObservers();
						}
					}, 800); // ms
					new Handler().postDelayed(mStopFuncOnlyWifi, 1300); // ms
					new Handler().postDelayed(mStopFuncOnlyWifi, 2000); // ms
				}
			} else {

				// Both branches start IncomingCallService. Only when the user has not clicked
				// pairing does this also set up the active account and open a wizard.
				if(ProtoPhonebookState.getInstatnce().isUserClickParing()){
					startService(new Intent(this, IncomingCallService.class));
				}else{
					startService(new Intent(this, IncomingCallService.class));
					// restart or first enter app
					int cout = CallLogDataSource.getInstance(this).getProfileCount();
					Settings settings = Settings.getInstance();
					// A fresh RegisterInfo carrying only the active account id becomes the current
					// info in Settings before the wizard opens; the same id goes in the "id"
					// extra.
					int id = Settings.getActiveAccoutId(this);
					RegisterInfo info = new RegisterInfo();
					info.setId(id);
					settings.setInfo(info);
					Log.i(TAG, "restart or first enter app has ActiveAccout id =" + id);
					Log.i(TAG, "restart or first enter app accout cout =" + cout);
					// The network type picks the wizard: 1 opens ManualRegForMobile, 2 opens
					// ManualRegForWifi, and any other value opens nothing.
					int type = Utils.checkNetworkType();
					if (type == 1) {
						Intent mIntent = new Intent(this, ManualRegForMobile.class);
						mIntent.putExtra("id", id);
						startActivity(mIntent);

					} else if (type == 2) {
						Intent mIntent = new Intent(this, ManualRegForWifi.class);
						mIntent.putExtra("id", id);
						startActivity(mIntent);
					} else {
						Log.i(TAG, "MainActivity, onCreate, type == 0");
					}
				}

			}

			// A launch whose action is neither MAIN nor the in-call action also tries to restore a
			// call or settings screen.
			Intent mIntent = getIntent();
			if (!Intent.ACTION_MAIN.equals(mIntent.getAction()) && !"com.obbefen.m54.action.incall".equals(mIntent.getAction())) {
				HomeToIntent();
			}

		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i(TAG, "MainActivity onNewIntent()");
		// The tab is switched first; the in-call action then skips HomeToIntent.
		setTab(intent);
		Intent mIntent = intent;
		if (!"com.obbefen.m54.action.incall".equals(mIntent.getAction())) {
			HomeToIntent();
		} else {
			// Marks that an in-call intent arrived, so onRestart does not also pop the stored call
			// screen. The next onRestart clears it again.
			isNewCall = true;
		}
	}

	/**
	 * Reopens a screen after a new intent. During a call (state not 0) it opens the class named by
	 * the helper's pop intent, loaded by reflection, and skips this when the name is empty or a
	 * transfer dialog exists. Otherwise, and only when lineStatus is 1, it opens one of six
	 * settings screens named in HAS_SETTING.
	 */
	private void HomeToIntent() {
		Intent mIntent = new Intent();
		if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
			String popIntent = HomeToIntentHelper.getInstnace().getPopIntent();
			try {
				if (!TextUtils.isEmpty(popIntent) && !InCallActivity.startTransferDialogExist) {
					Class<?> intentClass = Class.forName(popIntent);
					mIntent.setClass(MainActivity.this, intentClass);
					startActivity(mIntent);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else if (TcServiceCallback.getInstance().lineStatus == 1) {
			String isHome = getSharedPreferences(PREFS, MODE_PRIVATE).getString("HAS_SETTING", "");
			Log.i(TAG, "new intent is Home:" + isHome);
			// The checks run in order and each match overwrites the class, so the last matching
			// name wins.
			if (!isHome.equals("")) {
				if (isHome.contains("IpSettings")) {
					mIntent.setClass(MainActivity.this, IpSettings.class);
				}

				if (isHome.contains("IGAccountRemovalSettings")) {
					mIntent.setClass(MainActivity.this, IGAccountRemovalSettings.class);
				}

				if (isHome.contains("IGWifiSecuritySettings")) {
					mIntent.setClass(MainActivity.this, IGWifiSecuritySettings.class);
				}

				if (isHome.contains("ListIGSettings")) {
					mIntent.setClass(MainActivity.this, ListIGSettings.class);
				}

				if (isHome.contains("SettingMainActivity")) {
					mIntent.setClass(MainActivity.this, SettingMainActivity.class);
				}

				if (isHome.contains("Monitor_webcamActivity")) {
					mIntent.setClass(MainActivity.this, Monitor_webcamActivity.class);
				}

				// An intent with no class set still reaches startActivity here; any exception it
				// throws is swallowed.
				try {
					startActivity(mIntent);

				} catch (Exception e) {
				}

			}

		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "MainActivity onRestart()");
		Intent mIntent = new Intent();
		String isHome = getSharedPreferences(PREFS, MODE_PRIVATE).getString("HAS_SETTING", "");
		Log.i(TAG, "is Home:" + isHome);
		// The flag is read and cleared before use, so it suppresses the pop on at most one
		// restart.
		boolean skipPop = isNewCall;
		isNewCall = false;
		// The same call-state pop as HomeToIntent, but skipped right after an in-call intent.
		if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
			if (!skipPop) {
				String popIntent = HomeToIntentHelper.getInstnace().getPopIntent();
				try {
					if (!TextUtils.isEmpty(popIntent) && !InCallActivity.startTransferDialogExist) {
						Class<?> intentClass = Class.forName(popIntent);
						mIntent.setClass(MainActivity.this, intentClass);
						startActivity(mIntent);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else if (!isHome.equals("")) {

			// The substring checks run in order and later matches overwrite earlier ones, so order
			// matters. For example, "SettingRegisterProfile" first matches "SettingRegister" and
			// is then replaced by the later "SettingRegisterProfile" check, and "ManualRegisting"
			// is caught by "Registing".
			if (isHome.contains("ManualRegForWifi")) {
				mIntent.setClass(MainActivity.this, ManualRegForWifi.class);
			}

			if (isHome.contains("ManualRegManual")) {
				mIntent.setClass(MainActivity.this, ManualRegManual.class);
			}

			if (isHome.contains("ManualHaveFoundHost")) {
				mIntent.setClass(MainActivity.this, ManualHaveFoundHost.class);
			}

			if (isHome.contains("ManualRegForMobile")) {
				mIntent.setClass(MainActivity.this, ManualRegForMobile.class);
			}

			if (isHome.contains("ManualSetInfo")) {
				mIntent.setClass(MainActivity.this, ManualSetInfo.class);
			}

			if (isHome.contains("Registing")) {
				mIntent.setClass(MainActivity.this, ManualRegisting.class);
			}

			if (isHome.contains("SetPairing")) {
				mIntent.setClass(MainActivity.this, ManualSetPairing.class);
			}

			if (isHome.contains("SettingRegister")) {
				mIntent.setClass(MainActivity.this, SettingRegister.class);
			}

			if (isHome.contains("IpSettings")) {
				mIntent.setClass(MainActivity.this, IpSettings.class);
			}

			if (isHome.contains("IGAccountRemovalSettings")) {
				mIntent.setClass(MainActivity.this, IGAccountRemovalSettings.class);
			}

			if (isHome.contains("IGWifiSecuritySettings")) {
				mIntent.setClass(MainActivity.this, IGWifiSecuritySettings.class);
			}

			if (isHome.contains("ListIGSettings")) {
				mIntent.setClass(MainActivity.this, ListIGSettings.class);
			}

			if (isHome.contains("SettingMainActivity")) {
				mIntent.setClass(MainActivity.this, SettingMainActivity.class);
			}

			if (isHome.contains("Monitor_webcamActivity")) {
				mIntent.setClass(MainActivity.this, Monitor_webcamActivity.class);
			}
			if (isHome.contains("SettingRegisterAndFunction")) {
				mIntent.setClass(MainActivity.this, SettingRegisterAndFunction.class);
			}
			if (isHome.contains("SettingsProfilesActivity")) {
				mIntent.setClass(MainActivity.this, SettingsProfilesActivity.class);
			}
			if (isHome.contains("SettingRegisterProfile")) {
				mIntent.setClass(MainActivity.this, SettingRegisterProfile.class);
			}
			if (isHome.contains("DebugActivity")) {
				mIntent.setClass(MainActivity.this, DebugActivity.class);
			}
			if (isHome.contains("MaintainSettings")) {
				mIntent.setClass(MainActivity.this, MaintainSettings.class);
			}
			if (isHome.contains("SettingFunction")) {
				mIntent.setClass(MainActivity.this, SettingFunction.class);
			}

			// Launches only when some name matched; an unmatched non-empty value opens nothing.
			if (mIntent.getComponent() != null) {
				startActivity(mIntent);
			}

		} else {
			if (Utils.getSDKVersionNumber() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// 4.2 and later: close the open settings screens
				if (SettingsProfilesActivity.getInstatnce() != null) {
					Log.i(TAG, " finish, profile.");
					((Activity) SettingsProfilesActivity.getInstatnce()).finish();
				}
				if (SettingMainActivity.getInstatnce() != null) {
					((Activity) SettingMainActivity.getInstatnce()).finish();
				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		switch (item.getItemId()) {
		// Saves settings first, then finishes and unregisters account 0 before stopping IGCP and
		// the six services. Unlike the no-network dialog, this path does not call Utils.exitAPP or
		// clear notifications.
		case R.id.menu_exit:
			Settings.getInstance().saveAndApply(this);
			finish();

			TcCallManager.GetInstance().Unregister(0);
			TcCallManager.GetInstance().IGCPStop(1);

			stopService(new Intent(this, DomainService.class));
			stopService(new Intent(this, NetworkListenerService.class));
			stopService(new Intent(this, PhoneStateListenerService.class));
			stopService(new Intent(this, InterarrivalService.class));
			stopService(new Intent(this, NetWorkStatusListenerService.class));
			stopService(new Intent(this, IncomingCallService.class));
			break;

		default:
			// Any other item returns the superclass result.
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return (ret);
	}

	@Override
	public void onPause() {
		// Pairs with the register call in onResume.
		if (sipListener != null) {
			sipListener.unregister();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.activityList.remove(this);

		// Closes the shared call log source obtained through getInstance.
		CallLogDataSource.getInstance(MainActivity.this).close();
	}

	@Override
	public void onResume() {
		android.util.Log.i("NetWorkStatusListenerService", "onResume()");
		ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
		// With no network, a type 1 message is published and also kept in history; the wifi-only
		// path in onCreate publishes type 0 without history.
		if (!PhoneUtils.isNetworkAvailable(this)) {
			android.util.Log.i("NetWorkStatusListenerService", "isUnNetworkAvailable()");

			ErrorCodeSubject.LongMessage lmsg = new ErrorCodeSubject.LongMessage();

			codeSubject.setMessage(getString(R.string.no_network_title));
			codeSubject.setMessageType(1);

			lmsg.meaasge = getString(R.string.no_network_title);
			codeSubject.putHistoryMessage(lmsg);

			codeSubject.notifyObservers();
		}

		// A pending finish request in Settings is consumed once: the activity finishes and the
		// flag is reset so that the request acts only one time.
		if (Settings.getInstance().shouldFinish()) {
			finish();
			Settings.getInstance().setShouldFinish(false);
		}
		if (sipListener != null) {
			// Registered on every resume and removed again in onPause.
			sipListener.register(this);
		}
		super.onResume();

	}

	@Override
	protected void onLaunchNewActivity(Intent intent) {
		// no this intent request
	}

	@Override
	protected int getContentViewId() {
		// directly go to initializeUI
		return 0;
	}

	@Override
	protected boolean delayOnContinueCreate() {
		return false;
	}

	/**
	 * Builds four tabs in a fixed order (contacts, history, function, dialer), so their indices 0
	 * to 3 match the TAB_ constants and setTab.
	 */
	@Override
	protected void initializeUI() {
		getResources();
		tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		if (tabHost != null) {
			// Clearing first lets this method run again without duplicating tabs.
			tabHost.clearAllTabs();
			// Create an Intent to launch an Activity for the tab (to be reused)
			intent = new Intent().setClass(this, ContactsActivity.class);
			View view1;
			view1 = LayoutInflater.from(this).inflate(R.layout.tab_indicator_contact, null);
			// Tab tags are localized strings; tab selection elsewhere uses indices rather than
			// these tags.
			spec = tabHost.newTabSpec(getString(R.string.tab_contacts)).setIndicator(view1).setContent(intent);
			tabHost.addTab(spec);

			// Initialize a TabSpec for each tab and add it to the TabHost
			intent = new Intent().setClass(this, CallLogActivity.class);

			TextView tv;
			View view;
			view = LayoutInflater.from(this).inflate(R.layout.tab_indicator_calllog, null);
			tv = (TextView) view.findViewById(R.id.tv_tab_calllog);
			tv.setText(getString(R.string.tab_history));
			spec = tabHost.newTabSpec(getString(R.string.tab_history)).setIndicator(view).setContent(intent);
			tabHost.addTab(spec);

			intent = new Intent().setClass(this, FunctionActivity.class);
			view1 = LayoutInflater.from(this).inflate(R.layout.tab_indicator_function, null);
			tv = (TextView) view1.findViewById(R.id.tv_tab_function);
			tv.setText(getString(R.string.tab_function));

			spec = tabHost.newTabSpec(getString(R.string.tab_function)).setIndicator(view1).setContent(intent);
			tabHost.addTab(spec);

			intent = new Intent().setClass(this, DialerActivity.class);
			view1 = LayoutInflater.from(this).inflate(R.layout.tab_indicator_keypad, null);
			spec = tabHost.newTabSpec(getString(R.string.tab_dialer)).setIndicator(view1).setContent(intent);
			tabHost.addTab(spec);

			// Removes the outer margin of the tab host and sets its background colour.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabHost.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			tabHost.setLayoutParams(lp);

			tabHost.setBackgroundResource(R.color.tab_bg);

			int tabCount = tabHost.getTabWidget().getChildCount();

			// Each indicator is cast to RelativeLayout, so every tab_indicator layout needs one as
			// its root. Each then gets zero margins, fixed padding and the tab_height dimension as
			// its height.
			for (int i = 0; i < tabCount; i++) {

				RelativeLayout v = (RelativeLayout) tabHost.getTabWidget().getChildAt(i);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
				p.setMargins(0, 0, 0, 0);
				v.setLayoutParams(p);
				v.setPadding(2, 4, 2, 2);
				v.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.tab_height);

			}

			// Called by hand before the listener is set, so the initially selected tab gets its
			// colours.
			onTabChanged(null);

			tabHost.setOnTabChangedListener(this);

			// The launch intent picks the starting tab.
			setTab(getIntent());
		} // tab host not null
	}

	/**
	 * Maps the EXTRA_LAUNCH_TAB value to a tab index. For example, "DialerActivity" gives 3 and
	 * "CallLogActivity" gives 1; no extras, a missing key or an unknown name all give 0.
	 */
	private void setTab(Intent intent) {

		String target = null;
		if (intent.getExtras() == null) {
			target = null;
		} else {
			target = intent.getExtras().getString(EXTRA_LAUNCH_TAB);
		}

		if (target != null) {
			if (target.equals(DialerActivity.class.getSimpleName())) {
				tabHost.setCurrentTab(3);
			} else if (target.equals(ContactsActivity.class.getSimpleName())) {
				tabHost.setCurrentTab(0);
			} else if (target.equals(CallLogActivity.class.getSimpleName())) {
				tabHost.setCurrentTab(1);
			} else if (target.equals(FunctionActivity.class.getSimpleName())) {
				tabHost.setCurrentTab(2);
			} else {
				tabHost.setCurrentTab(0);
			}
		} else {
			tabHost.setCurrentTab(0);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Recolours every indicator: the labels of the current tab get the selected colours and
		// the rest get the normal colour. Label views that a given indicator layout lacks come
		// back null and are skipped.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View v = tabHost.getTabWidget().getChildAt(i);
			TextView tv_function = (TextView) v.findViewById(R.id.tv_tab_function);
			TextView tv = (TextView) v.findViewById(R.id.tv_tab_calllog);
			TextView tv_hotline = (TextView) v.findViewById(R.id.hotline);
			if (i == tabHost.getCurrentTab()) {
				if (tv != null)
					tv.setTextColor(getResources().getColor(R.color.tab_txt_selected));
				if (tv_function != null)
					tv_function.setTextColor(getResources().getColor(R.color.tab_txt_selected));
				if (tv_hotline != null)
					tv_hotline.setTextColor(getResources().getColor(R.color.tab_txt_selected_hotline));
			} else {
				if (tv != null)
					tv.setTextColor(getResources().getColor(R.color.tab_txt_normal));
				if (tv_function != null)
					tv_function.setTextColor(getResources().getColor(R.color.tab_txt_normal));
				if (tv_hotline != null)
					tv_hotline.setTextColor(getResources().getColor(R.color.tab_txt_normal));
			}
		}

		// The registered tab activity is notified only after recolouring.
		if (currentTab != null) {
			currentTab.tabChanged();
		}

	}

	public void setTabChangeListener(BaseTabActivity tabActivity) {
		this.currentTab = tabActivity;
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Falls back to tab 0 when the key is missing.
		int tab = state.getInt(LAST_TAB, 0);
		tabHost.setCurrentTab(tab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		int currentTab = tabHost.getCurrentTab();
		outState.putInt(LAST_TAB, currentTab);
		// Always true, so onCreate treats any recreation from saved state as an orientation
		// change.
		outState.putBoolean("IS_FROM_ORIENTATION", true);

	}

	@Override
	public void loggedIn() {
		// SIP listener callbacks; onCreate reads this flag to choose between IncomingCallService
		// and ManualRegisting.
		Settings.getInstance().setLoggedIn(true);
	}

	@Override
	public void loggedOut() {
		Settings.getInstance().setLoggedIn(false);
	}

	/**
	 * The last extension shown in a toast; null until the first one.
	 */
	private String ext;

	@Override
	public void extensionRetrieved(String extension) {
		// Shows a toast only when the extension in Settings differs from the cached one. For
		// example, with the cache null and the extension "201", a toast appears and "201" is
		// cached; a second "201" shows nothing. The toast is posted to the UI thread.
		if (ext == null || !ext.equals(Settings.getInstance().getExtension())) {
			ext = Settings.getInstance().getExtension();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = getString(R.string.setting_extension_num) + Settings.getInstance().getExtension();
					Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
