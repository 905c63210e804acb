package com.obbefen.m54.setting.ig7200;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m54.R;

/**
 * The IG's Wi-Fi security: mode and key. Values are kept in SettingsParameters; Done sends them
 * to the IG.
 */
public class IGWifiSecuritySettings extends ExitParent implements
		Preference.OnPreferenceChangeListener, View.OnClickListener {

	private static final String TAG = "IGWifiSecuritySettings";

	private static final String KEY_WIFI_MODE = "wifi_mode";
	private static final String KEY_WIFI_PASSWORD = "wifi_password";

	private Button backButton;
	private Button nextButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.g7200_wifi_security_settings);

		setContentView(R.layout.ig_settings_button);

		initButton();

		findPreference(KEY_WIFI_MODE).setOnPreferenceChangeListener(this);
		findPreference(KEY_WIFI_PASSWORD).setOnPreferenceChangeListener(this);
	}

	private void initButton() {

		backButton = (Button) findViewById(R.id.setting_back);
		backButton.setVisibility(View.GONE);

		nextButton = (Button) findViewById(R.id.setting_next);
		nextButton.setText(R.string.setting_done);
		nextButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.setting_cancel);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initWifiModePreference();
	}

	/**
	 * The stored mode is the entry text the IG reports; the matching entry is selected.
	 */
	private void initWifiModePreference() {
		ListPreference modePreference = (ListPreference) findPreference(KEY_WIFI_MODE);
		String current = SettingsParameters.getInstance().getString(KEY_WIFI_MODE, "");
		String[] mode = getResources().getStringArray(R.array.ig_wifi_security_mode_entries);
		for (int i = 0; i < mode.length; i++) {
			if (current.equals(mode[i])) {
				modePreference.setValueIndex(i);
				break;
			}
		}
		modePreference.setSummary(current);
	}

	// Fills the open edit box with the stored key.
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (KEY_WIFI_PASSWORD.equals(preference.getKey())) {
			((EditTextPreference) preference).getEditText().setText(
					SettingsParameters.getInstance().getString(KEY_WIFI_PASSWORD, ""));
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Stores the value by hand and returns false, so the framework persists nothing. The key is
	 * never shown or logged.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		hasNewOperation();
		String key = preference.getKey();
		if (KEY_WIFI_MODE.equals(key)) {
			ListPreference listPreference = (ListPreference) preference;
			int index = listPreference.findIndexOfValue((String) newValue);
			if (index >= 0) {
				String value = getResources().getStringArray(
						R.array.ig_wifi_security_mode_entries)[index];
				SettingsParameters.putString(KEY_WIFI_MODE, value);
				listPreference.setValueIndex(index);
				listPreference.setSummary(value);
			}
		} else if (KEY_WIFI_PASSWORD.equals(key)) {
			SettingsParameters.putString(KEY_WIFI_PASSWORD, (String) newValue);
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backToList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.setting_cancel:
			finish();
			backToList();
			break;

		case R.id.setting_next:
			Log.i(TAG, "isTimeOut =" + isTimeOut);
			// Once the session has timed out, Done does nothing.
			if (!isTimeOut) {
				SettingsParameters parameters = SettingsParameters.getInstance();
				String mode = parameters.getString(KEY_WIFI_MODE, "");
				// Lets TcServiceCallback pass the IG's answer on.
				SecurityParametrs.wifiChange = true;
				TcCallManager.GetInstance().SetIGWiFiSecurity_J(mode,
						parameters.getString(KEY_WIFI_PASSWORD, ""),
						parameters.getString("login_name", ""),
						parameters.getString("login_password", ""));
				backToList();
				finish();
			}
			break;
		}
	}

	/**
	 * Records the list screen as current and reopens it with the timeout action, which restarts
	 * its idle timer.
	 */
	private void backToList() {
		editor.putString("HAS_SETTING", "ListIGSettings");
		Log.i(TAG, "onBackPressed ManualBase->" + getLocalClassName());
		editor.commit();
		Intent intent = new Intent(this, ListIGSettings.class);
		intent.setAction("com.obbefen.m54.timeout");
		startActivity(intent);
	}

	/**
	 * State of a Wi-Fi security change sent to the IG.
	 */
	public static class SecurityParametrs {
		/** True from Done until the IG answers. */
		public static boolean wifiChange = false;
	}
}
