/*
 * Shows the settings menu for one profile, with register, function, IG and factory reset rows.
 * onCreate takes the profile id and name from the intent extras or from the active profile, then
 * wires each row to open a screen. Some rows pick that screen by the profile's using type.
 * onResume and the line-status callback share one rule for greying out the function, IG and reset
 * rows. The factory reset dialog wipes the stored account, phone book, profile, function and call
 * log data for this id, then pnpFunction closes the settings screens, starts MainActivity and
 * kills the process.
 */
package com.obbefen.m54.setting.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.m54.IncomingCallService;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualBase;
import com.obbefen.m54.setting.SettingFunction;
import com.obbefen.m54.setting.SettingMainActivity;
import com.obbefen.m54.setting.SettingRegister;
import com.obbefen.m54.setting.ig7200.IGLoginActivity;
import com.obbefen.m54.support.CallLogDB;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;

public class SettingRegisterAndFunction extends ManualBase implements TcServiceCallback.ILineStatus_alarm {
	private final static String TAG = "SettingRegisterAndFunction";
	/**
	 * Request code passed to showDialog by the reset row and matched in onCreateDialog; any other
	 * code makes onCreateDialog throw.
	 */
	private static final int DIALOG_FACTORY = 10;

	/**
	 * Profile row id used for every database lookup, intent extra and reset step; it stays -1
	 * until onCreate assigns it.
	 */
	private int id = -1;
	/**
	 * Title text; onResume overwrites it with the name read from the database whenever a cursor is
	 * returned.
	 */
	private String name = "";
	private LinearLayout mLin_ig;
	private TextView mTv_ig;
	private LinearLayout mLin_reset;
	private TextView mTv_reset;
	private LinearLayout mLin_function;
	private TextView mTv_function;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Registered here so onLineStatus_alarm can re-enable or grey rows while the screen is
		// open; onDestroy removes it again.
		TcServiceCallback.addLineStatus_alarm(this);
		// Android requires requestWindowFeature before setContentView; calling it after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_item_settings);

		// Without extras (a restored screen) the active profile is shown.
		Bundle build = getIntent().getExtras();
		if (build != null) {
			id = build.getInt("id");
			name = build.getString("name");
		} else {
			id = (int) CallLogDataSource.getInstance(this).getProfileActivite();
			name = getString(R.string.profile_default_name);
		}
		// A missing "name" extra gives null from getString, which TextUtils.isEmpty treats as
		// empty, so the generic setting title is shown instead.
		if (TextUtils.isEmpty(name)) {
			((TextView) findViewById(R.id.setting_basic_txt)).setText(R.string.setting);
		} else {
			((TextView) findViewById(R.id.setting_basic_txt)).setText(name);
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.setting_profiles);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.setting_register);
		((TextView)(ll.findViewById(R.id.setting_item))).setText(R.string.setting_register);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Using type 1 opens SettingRegister and any other value opens
				// SettingRegisterProfile; both receive From_Where, id and name.
				int active_id = CallLogDataSource.getInstance(v.getContext()).getUsingType(id);
				if (active_id == 1) {
					Log.i(TAG, "SettingRegister");
					intent.putExtra("From_Where", TAG);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.setClass(SettingRegisterAndFunction.this, SettingRegister.class);
				} else {
					Log.i(TAG, "SettingRegisterProfile");
					intent.setClass(SettingRegisterAndFunction.this, SettingRegisterProfile.class);
					intent.putExtra("From_Where", TAG);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
				}
				startActivity(intent);
			}
		});
		
		mLin_function = (LinearLayout) findViewById(R.id.setting_function);
		mTv_function = (TextView)(mLin_function.findViewById(R.id.setting_item));
		mTv_function.setText(R.string.setting_function);
		mLin_function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same split as the register row, but SettingFunctionProfile receives only the id,
				// without From_Where or name.
				int active_id = CallLogDataSource.getInstance(v.getContext()).getUsingType(id);
				if (active_id == 1) {
					Log.i(TAG, "SettingFunction ");
					Log.i(TAG, "SettingRegister");
					Intent intent = new Intent();
					intent.putExtra("From_Where", TAG);
					intent.putExtra("id", id);
					intent.setClass(SettingRegisterAndFunction.this, SettingFunction.class);
					startActivity(intent);
				} else {
					Log.i(TAG, "SettingFunctionProfile");
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.setClass(SettingRegisterAndFunction.this, SettingFunctionProfile.class);
					startActivity(intent);
				}
			}
		});
		
		mLin_ig = (LinearLayout) findViewById(R.id.setting_ig);
		mTv_ig = (TextView)(mLin_ig.findViewById(R.id.setting_item));
		mTv_ig.setText(R.string.setting_ig);
		mLin_ig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The IG login only opens while the stored line status is 1; any other status
				// shows the is_in_call_1 toast instead.
				if (TcServiceCallback.getInstance().lineStatus == 1) {
					Intent intent = new Intent();
					intent.setClass(SettingRegisterAndFunction.this, IGLoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(SettingRegisterAndFunction.this, getString(R.string.is_in_call_1), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mLin_reset = (LinearLayout) findViewById(R.id.setting_function_reset);
		mTv_reset = (TextView)(mLin_reset.findViewById(R.id.setting_item));
		mTv_reset.setText(R.string.factory);
		mLin_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog calls onCreateDialog the first time and reuses the returned dialog on
				// later clicks.
				showDialog(DIALOG_FACTORY);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_FACTORY: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The labels are crossed: the positive button uses the cancel text and only
				// dismisses, while the negative button uses the ok text and runs the reset.
				builder.setTitle(null).setIcon(android.R.drawable.stat_sys_warning)
						.setMessage(R.string.setting_factory_titile).setCancelable(true)
						.setPositiveButton(R.string.setting_factory_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setNegativeButton(R.string.setting_factory_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Broadcast goes out with action "kill" and this MIME type before
								// any local state is cleared.
								Intent intent = new Intent("kill");
								intent.setType("com.obbefen.manual/set");
								sendBroadcast(intent);
								Log.i(TAG, "send account reset broadcast");
								Settings.getInstance().clearSettings();
								ProtoPhonebookState.getInstatnce().resetAllData();
								Settings.getInstance().clear(mContext);
								Settings.getInstance().setInfo(null);
								TcCallManager.GetInstance().Unregister(0);
								TcCallManager.GetInstance().IgcpSetDefault();
								TcCallManager.GetInstance().switchAccount = true;
								// The profile and function rows for this id are overwritten with
								// freshly constructed RegisterInfo and FunctionInfo objects.
								CallLogDataSource.getInstance(SettingRegisterAndFunction.this).UpdateProfile(
										new RegisterInfo(), SettingRegisterAndFunction.this.id, 1);
								CallLogDataSource.getInstance(SettingRegisterAndFunction.this).updataFunction(
										new FunctionInfo(), SettingRegisterAndFunction.this.id);
								// The reset profile is then saved as the active account.
								Settings.getInstance().saveActiveAccount(SettingRegisterAndFunction.this, SettingRegisterAndFunction.this.id);
								Log.i(TAG, "set id:" + SettingRegisterAndFunction.this.id);
								IncomingCallService.cancelSipRegister();
								TcCallManager.GetInstance().IGCPStop(1);
								CallLogDataSource.getInstance(SettingRegisterAndFunction.this).deleteAllCallLogByAccount(SettingRegisterAndFunction.this.id);
								CallLogDataSource.getInstance(SettingRegisterAndFunction.this).setSize(-1);
								// Each registered ChangeListener is told to reload after this
								// account's call log rows are deleted.
								for (CallLogDataSource.ChangeListener mlict : CallLogDataSource.listeners) {
									mlict.dataChanged();
								}
								// Must stay the last step: pnpFunction kills the process, so
								// nothing placed after it would run.
								pnpFunction();
							}
						});
				return builder.create();
			}
		}
		throw new IllegalArgumentException("Invalid dialog ID=" + id);
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.delLineStatus_alarm(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the name here makes a rename done in a child screen show when the user
		// returns; a null cursor keeps the current title.
		Cursor c = CallLogDataSource.getInstance(this).getProfileItemCursor(id, CallLogDB.COLUMNS_PROFILE_SHOW);
		if (c != null) {
			c.moveToFirst();
			name = c.getString(c.getColumnIndexOrThrow("name"));
			((TextView) findViewById(R.id.setting_basic_txt)).setText(name);
			c.close();
		}
		// Rows are enabled only when the using type is 1 and the line status is 1; every other
		// combination falls through to grey and disabled. The register row is never disabled.
		if (CallLogDataSource.getInstance(this).getUsingType(id) == 1) {
			if (TcServiceCallback.getInstance().lineStatus == 1) {
				mTv_ig.setTextColor(Color.WHITE);
				mTv_reset.setTextColor(Color.WHITE);
				mTv_function.setTextColor(Color.WHITE);
				mLin_function.setEnabled(true);
				mLin_ig.setEnabled(true);
				mLin_reset.setEnabled(true);
				return;
			}
		}
		mTv_ig.setTextColor(Color.GRAY);
		mTv_reset.setTextColor(Color.GRAY);
		mTv_function.setTextColor(Color.GRAY);
		mLin_function.setEnabled(false);
		mLin_ig.setEnabled(false);
		mLin_reset.setEnabled(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// editor is inherited from ManualBase; commit writes the value synchronously, before the
		// activity goes away.
		editor.putString("HAS_SETTING", "SettingsProfilesActivity");
		editor.commit();
	}

	@Override
	public void onLineStatus_alarm(final int status) {
		// The view updates are posted to the UI thread because Android views may only be changed
		// there. The rule is the same as in onResume, but it uses the reported status instead of
		// the stored lineStatus.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The using type is looked up again on each alarm, so a type changed in another
				// screen is respected.
				if ((CallLogDataSource.getInstance(SettingRegisterAndFunction.this).getUsingType(id) == 1)
						&& (status == 1)) {
					mTv_ig.setTextColor(Color.WHITE);
					mTv_reset.setTextColor(Color.WHITE);
					mTv_function.setTextColor(Color.WHITE);
					mLin_function.setEnabled(true);
					mLin_ig.setEnabled(true);
					mLin_reset.setEnabled(true);
				} else {
					mTv_ig.setTextColor(Color.GRAY);
					mTv_reset.setTextColor(Color.GRAY);
					mTv_function.setTextColor(Color.GRAY);
					mLin_ig.setEnabled(false);
					mLin_function.setEnabled(false);
					mLin_reset.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Ends the reset by clearing flags, closing every open settings screen and restarting into
	 * MainActivity.
	 */
	private void pnpFunction(){
    	SharedPreferences sp = getSharedPreferences("PREFS", 0);
		// Resets the CHECKED flag in the PREFS file and sets the static registration state to -1
		// so later readers see neither value left from the old account.
		sp.edit().putBoolean("CHECKED", false).commit();
		TcServiceCallback.mRegState = -1;
        finish();
        
        // Both settings screens are reached through static instances; the null checks skip any
        // screen that is not currently open.
        if (SettingsProfilesActivity.getInstatnce() != null) {
        	Log.i(TAG, " finish, profile.");
        	((Activity) SettingsProfilesActivity.getInstatnce()).finish();
        }
        if (SettingMainActivity.getInstatnce() != null) {
        	((Activity) SettingMainActivity.getInstatnce()).finish();
        }
		
		Intent mIntent = new Intent();
        mIntent.setClass(SettingRegisterAndFunction.this, MainActivity.class);
        mIntent.putExtra("where", TAG);
		// MainActivity is started with "where" set to this class tag, so it can tell the launch
		// came from the reset.
		startActivity(mIntent);
		// The process is killed right after the start request, so any in-memory state in this
		// process is dropped as well.
		android.os.Process.killProcess(android.os.Process.myPid());
    }
}
