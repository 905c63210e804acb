/*
 * Shows the main settings menu with links to the profiles, maintenance and about screens, and
 * holds the factory-reset logic. onCreateDialog builds a confirmation dialog whose ok button runs
 * ResetFactoryTask. A KillReceiver registered for the activity's lifetime can also start the
 * reset, close the app's process, or just finish the screen. The reset wipes settings, phonebook
 * state and the stored call log, profile, function and image data, then calls IgcpSetDefault and
 * kills the process. A static Context field exposes the most recently created instance to other
 * code.
 */
package com.obbefen.m54.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.log.MaintainSettings;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.profiles.SettingsProfilesActivity;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;

/**
 * 设置界面
 * 
 * 
 */
public class SettingMainActivity extends Activity {
	private static final String TAG = "SettingMainActivity";
	private CheckBox IP51;
	public static final int DIALOG_FACTORY = 10;
	public static final int DIALOG_FACTORY_OK = 11;
	public static final int DIALOG_SHUT_CALL = 12;

	private Context mContext;

	private Handler mHandler;
	private KillReceiver mKillReceiver;

	/**
	 * Set in onCreate to the newest instance and not cleared in onDestroy.
	 */
	private static Context instance;

	public static Context getInstatnce() {
		return instance;

	}

	public static void setInstance(Context instance) {
		SettingMainActivity.instance = instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Registered here and unregistered in onDestroy, so these broadcasts are only acted on
		// while this activity exists.
		mKillReceiver = new KillReceiver();
		IntentFilter interFilter = new IntentFilter();
		interFilter.addAction("com.obbefen.m54.reset");
		interFilter.addAction("com.obbefen.m54.pnp");
		interFilter.addAction("kill");
		// only this app (or one signed alike) may send the reset, restart and kill broadcasts
		registerReceiver(mKillReceiver, interFilter, "com.obbefen.m54.permission.RESET", null);
		setInstance(this);
		setContentView(R.layout.act_setting_t_main_setting_method);
		boolean isOrientaion = Settings.getInstance().isOrientaion();
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		((TextView) findViewById(R.id.setting_basic_txt))
				.setText(R.string.setting);
		LinearLayout ll = (LinearLayout) findViewById(R.id.setting_profiles);
		((TextView) ll.findViewById(R.id.setting_item))
				.setText(R.string.settings_profile_title);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(SettingMainActivity.this,
						SettingsProfilesActivity.class);
				startActivity(intent);

			}
		});

		LinearLayout ll1 = (LinearLayout) findViewById(R.id.setting_factory);
		((TextView) ll1.findViewById(R.id.setting_item))
				.setText(R.string.settings_Maintenance);
		ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingMainActivity.this, MaintainSettings.class));
			}
		});

		LinearLayout ll2 = (LinearLayout) findViewById(R.id.setting_about);
		((TextView) ll2.findViewById(R.id.setting_item)).setText(R.string.about);
		ll2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(SettingMainActivity.this, SettingAbout.class);
				SettingMainActivity.this.startActivity(mIntent);
			}
		});
		// Created on the main thread in onCreate, so message 0 dismisses the reset-progress dialog
		// on that thread; dismissDialog throws IllegalArgumentException when that dialog was never
		// shown, which is caught and logged.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					try {
						dismissDialog(DIALOG_FACTORY_OK);
					} catch (IllegalArgumentException e) {
						Log.e(TAG, "the dialog has been closed");
					}

				}

			}

		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mKillReceiver);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME closes the end-call dialog if it is showing; other keys go straight to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			try {
				dismissDialog(DIALOG_SHUT_CALL);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "the dialog has been closed");
			}
		}

		return super.onKeyDown(keyCode, event);

	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SharedPreferences sp = this.getSharedPreferences("PREFS", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Back clears HAS_SETTING to an empty string, where ManualSetPairing's back handler sets
		// it to "ManualSetInfo".
		editor.putString("HAS_SETTING", "");
		Log.i(TAG, "ManualBase->" + this.getLocalClassName());
		editor.commit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		AlertDialog alert;
		// Each id maps to one dialog; any other id throws IllegalArgumentException.
		switch (id) {
		case DIALOG_FACTORY:
			builder = new AlertDialog.Builder(this);
			// The buttons are crossed: the positive one carries the cancel label and does nothing,
			// while the negative one carries the ok label and starts the reset.
			builder.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_factory_titile)
					.setCancelable(true)
					.setPositiveButton(R.string.setting_factory_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setNegativeButton(R.string.setting_factory_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									new ResetFactoryTask().execute();
								}
							});
			alert = builder.create();
			break;
		case DIALOG_FACTORY_OK:
			builder = new AlertDialog.Builder(this);
			// The second setMessage replaces the first, so this dialog shows the factory toast
			// text.
			builder.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_factory_titile)
					.setMessage(R.string.setting_factory_toast)
					.setCancelable(true);
			alert = builder.create();
			break;
		case DIALOG_SHUT_CALL:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(null).setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_end_call_info)
					.setCancelable(true);
			alert = builder.create();
			break;
		default:
			throw new IllegalArgumentException("Invalid dialog ID=" + id);
		}

		return alert;
	}

	/**
	 * doInBackground does no work, so the whole reset runs on the UI thread: onPreExecute shows
	 * the progress dialog and onPostExecute does the clearing.
	 */
	private class ResetFactoryTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_FACTORY_OK);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The steps clear settings, finish this screen, reset phonebook state, clear stored
			// info, call Unregister(0) and empty the database tables, all before the process is
			// killed.
			Settings.getInstance().clearSettings();
			SettingMainActivity.this.finish();
			ProtoPhonebookState.getInstatnce().resetAllData();
			Settings.getInstance().clear(mContext);
			Settings.getInstance().setInfo(null);
			TcCallManager.GetInstance().Unregister(0);
			CallLogDataSource.getInstance(SettingMainActivity.this)
					.deleteCallLog();
			CallLogDataSource.getInstance(SettingMainActivity.this)
					.deleteProfiles();
			CallLogDataSource.getInstance(SettingMainActivity.this)
					.deleteFunctions();
			CallLogDataSource.getInstance(SettingMainActivity.this)
					.delAllOdpImages();
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			mHandler.sendMessageDelayed(msg, 3000);
			super.onPostExecute(result);
			TcCallManager.GetInstance().IgcpSetDefault();
			// IgcpSetDefault runs just before the app's own process is killed, which ends every
			// activity and pending task in it.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	private final class KillReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "kills reset");
			Log.i(TAG, "kills reset" + intent.getAction());
			if (null != intent) {
				// The action picks the handling: reset runs the full factory reset, pnp ends the
				// process, and kill only finishes this activity.
				if ("com.obbefen.m54.reset".equals(intent.getAction())) {
					new ResetFactoryTask().execute();

				} else if ("com.obbefen.m54.pnp".equals(intent.getAction())) {
					
					reStartAppToMainActivity();
				} else if ("kill".equals(intent.getAction())) {
					finish();
				}

			}
		}
	}

	/**
	 * With no handler passed to registerReceiver, this runs on the main thread. It sleeps 1500 ms
	 * there, finishes the activity, calls IgcpSetDefault, then kills the process.
	 */
	private void reStartAppToMainActivity() {
		Log.i(TAG, "killprocess");
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		finish();
		TcCallManager.GetInstance().IgcpSetDefault();
		int pId = android.os.Process.myPid();
		android.os.Process.killProcess(pId);
	}
}
