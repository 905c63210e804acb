package com.obbefen.log;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualBase;

import java.io.File;

/**
 * Debug log screen: turns the log on or off and deletes the saved log files. The switch is
 * stored as PREFS "OPENDEBUG", which DomainService reads at start.
 */
public class DebugActivity extends ManualBase {

	private static final String TAG = "DebugActivity";

	private CheckBox logCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintenance_settings_log);

		((TextView) findViewById(R.id.setting_basic_txt)).setText(R.string.common_log);

		LinearLayout startLayout = findViewById(R.id.setting_vending);
		((TextView) startLayout.findViewById(R.id.setting_item)).setText(R.string.settings_Maintenance_start);

		// The stored state is set before the listener, so it is not written back.
		logCheckBox = findViewById(R.id.check_log);
		logCheckBox.setChecked(getSharedPreferences("PREFS", 0).getInt("OPENDEBUG", 0) == 1);
		logCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				openLog(isChecked);
			}
		});
		startLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logCheckBox.toggle();
			}
		});

		LinearLayout deleteLayout = findViewById(R.id.setting_function);
		((TextView) deleteLayout.findViewById(R.id.setting_item)).setText(R.string.settings_Maintenance_delete);
		deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}

	private void openLog(boolean open) {
		int level = open ? 1 : 0;
		editor.putInt("OPENDEBUG", level);
		editor.commit();
		Logger.Debug = open;
		TcCallManager.GetInstance().OpenLog(level);
		Log.i(TAG, "Logger.Debug:" + Logger.Debug);
	}

	private void showDeleteDialog() {
		String type = getString(R.string.apk_type);
		int message = type.equals(getString(R.string.app_xblue)) ? R.string.settings_Maintenance_dialog_xblue
				: R.string.settings_Maintenance_dialog_m54;
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteLogs();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void deleteLogs() {
		File[] files = SaveLogHelper.getTecomlogDirectory().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				Log.i(TAG, "delete " + file.getName() + ":" + file.delete());
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared, so MainActivity does not reopen this screen when it comes back.
		this.editor.putString("HAS_SETTING", "");
		this.editor.commit();
	}
}
