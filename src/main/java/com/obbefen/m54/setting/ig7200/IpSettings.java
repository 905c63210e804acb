/*
 * Edits the IG's WAN settings (connection mode, static address fields, PPPoE credentials) and
 * sends them to the device through TcCallManager after confirmation. Values live in
 * SettingsParameters. Each preference shows the stored value as its summary, and
 * onPreferenceChange validates edits and writes them straight back there instead of letting the
 * framework persist them. A snapshot of the stored values is taken at the first onResume and
 * carried across recreation as the non-configuration instance; onClick compares it with a fresh
 * read. Unchanged values return to ListIGSettings, while changed ones go through required-field
 * checks and a confirm dialog. Back, Cancel, an unchanged Done and the dialog's OK each record
 * ListIGSettings under HAS_SETTING and restart ListIGSettings with the timeout action.
 */
package com.obbefen.m54.setting.ig7200;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m54.R;

/**
 * IP 设置界面
 */

public class IpSettings extends ExitParent implements
		Preference.OnPreferenceChangeListener, View.OnClickListener {

	private static final String TAG = "IpSettings";

	private Button backButton;
	private Button nextButton;
	private Button cancelButton;
	private static final String KEY_NETWORK_MODE = "net_mode";
	/**
	 * Order is relied on by index: 0–4 are the address fields handled by initIPPreference and by
	 * IP validation, and 5–6 are the PPPoE fields; dependencyListPreference splits on i < 5.
	 */
	private String[] mPreferenceKeys = { 
		"ip_address", "gateway", "netmask", 
		"dns1", "dns2", "pppoe_name", "pppoe_password" 
		};
	private String[] mSettingNames = { 
		"ip_address", "gateway", "netmask", "dns1", "dns2" 
		};
	/**
	 * Snapshot of the stored values, taken at the first onResume of this screen and kept across
	 * recreation. onClick compares it with a fresh read to decide whether anything changed.
	 */
	private IpParametre ipParametre;
	/**
	 * True once a snapshot exists, either retained from a previous instance or set at the end of
	 * the first onResume.
	 */
	private boolean snapshotTaken;
	/**
	 * Fresh read of the stored values, built by the Done button; the confirm dialog's OK sends
	 * this object's fields.
	 */
	private IpParametre anthoerIpParametre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Holds whatever onRetainNonConfigurationInstance returned before a configuration change
		// recreated this screen; it is null on a first start, so no snapshot exists yet.
		Object retained = getLastNonConfigurationInstance();
		snapshotTaken = retained instanceof IpParametre;
		ipParametre = snapshotTaken ? (IpParametre) retained : new IpParametre();
		// 添加IP相关的Preference
		addPreferencesFromResource(R.xml.ig7200_ip_settings);

		setContentView(R.layout.ig_settings_button);

		// 初始化按钮
		initButton();

		// 设置IP相关的Preference的监听器
		for (int i = 0; i < mPreferenceKeys.length; i++) {
			Preference preference = findPreference(mPreferenceKeys[i]);
			preference.setOnPreferenceChangeListener(this);
		}
		
	}

	private void initButton() {

		backButton = (Button) findViewById(R.id.setting_back);
		// The back button is hidden, leaving Done (the relabelled next button) and Cancel.
		backButton.setVisibility(View.GONE);

		nextButton = (Button) findViewById(R.id.setting_next);
		nextButton.setText(R.string.setting_done);
		// back button去除，把next默认的next改为done
		nextButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.setting_cancel);
		cancelButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume to refresh the screen; the snapshot in ipParametre is kept once taken.
		IpParametre snapshot = snapshotTaken ? ipParametre : null;
		// Must be non-null before initNetWorkModePreference, which writes net_node without a null
		// check.
		ipParametre = new IpParametre();
		initNetWorkModePreference();

		// 初始化IP相关的参数，IP PPPoE
		initIPPreference();
		initPPPoEPreference();
		
		initLoginPrameters();

		// Later resumes refresh the summaries without changing what onClick compares against.
		if (snapshot != null) {
			ipParametre = snapshot;
		}
		snapshotTaken = true;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return ipParametre;
	}

	private void initLoginPrameters() {
		
		if(ipParametre != null){
			// Login name and password are read only for the snapshot and the send; this screen has
			// no preferences for them.
			ipParametre.login_name = SettingsParameters.getInstance().getString("login_name", "");
			ipParametre.login_password = SettingsParameters.getInstance().getString("login_password", "");
		}
		
	}

	private void initIPPreference() {

		// length - 2 = 5, so indices 0–4 are the address fields; the PPPoE keys are handled by
		// initPPPoEPreference.
		for (int i = 0; i < mPreferenceKeys.length - 2; i++) {
			Preference preference = findPreference(mPreferenceKeys[i]);
			String summary = SettingsParameters.getInstance().getString(mPreferenceKeys[i], "");
			preference.setSummary(summary);
			
				if(ipParametre == null){
					return;
				}

			// Index maps to field by the order in mPreferenceKeys, e.g. i = 1 is gateway and i = 2
			// is netmask.
			switch (i) {
			case 0:
				ipParametre.static_ip = summary;
				continue;
			case 1:
				ipParametre.gateway = summary;
				continue;
			case 2:
				ipParametre.netmask = summary;
				continue;
			case 3:
				ipParametre.dns1 = summary;
				continue;
			case 4:
				ipParametre.dns2 = summary;
				continue;
			}
			
		}
	}

	private void initPPPoEPreference() {

		for (int i = 5; i < mPreferenceKeys.length; i++) {
			Preference preference = findPreference(mPreferenceKeys[i]);
			String summary = SettingsParameters.getInstance().getString(mPreferenceKeys[i], "");

			// 密码输入框使用密码模式，且不显示summary
			if (mPreferenceKeys[i].equals("pppoe_password")) {
				if (preference instanceof EditTextPreference) {
					EditTextPreference editTextPreference = (EditTextPreference) preference;
					EditText editText = editTextPreference.getEditText();
					editText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			} else {
				preference.setSummary(summary);
			}
			
			if(ipParametre == null){
				return;
			}

			
			switch (i) {
			case 5:
				ipParametre.pppoe_name = summary;
				continue;
			case 6:
				ipParametre.pppoe_password = summary;
				continue;
			}
		}
	}

	private void initNetWorkModePreference() {
		ListPreference netModePreference = (ListPreference) findPreference(KEY_NETWORK_MODE);
		// The listener is set again on every resume. onPreferenceChange returns false, so the
		// value shown is the one set by hand.
		netModePreference.setPersistent(true);

		netModePreference.setOnPreferenceChangeListener(this);

		// The stored setting is the entry text, while the ListPreference value is its index as a
		// string; the checks below convert the text to that index.
		String current = SettingsParameters.getInstance().getString(KEY_NETWORK_MODE, "DHCP");
		int netImode = -1;
		String[] mode = getResources().getStringArray(
				R.array.ig_network_mode_entries);
		// Only the first three entries are checked. A stored text matching none leaves netImode at
		// -1, so the value becomes "-1" and dependencyListPreference changes no enabled state.
		if (current.equals(mode[0])) {
			netImode = 0;
		} else if (current.equals(mode[1])) {
			netImode = 1;
		} else if (current.equals(mode[2])) {
			netImode = 2;
		}
		// 先设值value，再设值summary
		netModePreference.setValue(String.valueOf(netImode));
		netModePreference.setSummary(current);
		ipParametre.net_node = current;
		dependencyListPreference(netImode);

	}

	// 根据网络模式，enable相应的preference（0: DHCP, 1: 静态IP, 2: PPPoE）
	private void dependencyListPreference(int netMode) {
		// Mode 0 disables all seven fields, 2 enables only the two PPPoE fields, and 1 enables
		// only the five address fields; any other value leaves the states unchanged.
		Preference pre;
		if (netMode == 0) {
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				pre = findPreference(mPreferenceKeys[i]);
				pre.setEnabled(false);
			}
		} else if (netMode == 2) {
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				pre = findPreference(mPreferenceKeys[i]);
				if (i < 5) {
					pre.setEnabled(false);
				} else {
					pre.setEnabled(true);
				}
			}
		} else if (netMode == 1) {
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				pre = findPreference(mPreferenceKeys[i]);
				if (i < 5) {
					pre.setEnabled(true);
				} else {
					pre.setEnabled(false);
				}
			}
		}
	}

	// 当点击任一preference时更新其相应的编辑框内容
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		// A preference without a key is treated as handled, and super is not called.
		if (key != null) {
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				// Each listed key is cast to EditTextPreference, and its edit box is pre-filled
				// with the value from SettingsParameters before super opens the dialog.
				if (key.equals(mPreferenceKeys[i])) {
					String summary = SettingsParameters.getInstance().getString(key, "");
					EditTextPreference ePreference = (EditTextPreference) preference;
					EditText eText = ePreference.getEditText();
					eText.setText(summary);
				}
			}
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		} else {
			return true;
		}

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		hasNewOperation();
		String key = preference.getKey();
		if (key != null) {
			if (key.equals(KEY_NETWORK_MODE)) {
				try {
					// newValue is parsed as an index, and mode[index] turns it back into the text
					// stored in SettingsParameters, e.g. "1" stores the second entry.
					int netMode = Integer.valueOf((String) newValue);
					String[] mode = getResources().getStringArray(
							R.array.ig_network_mode_entries);

					String value = mode[Integer.valueOf((String) newValue)];

					// 把值存入Settings内部
					SettingsParameters.getInstance().putString(KEY_NETWORK_MODE, value);

					// 更新listPreference的显示
					((ListPreference) preference).setSummary(value);
					((ListPreference) preference).setValue((String) newValue);

					// 处理listpreference与其他preference的依赖性
					dependencyListPreference(netMode);

				} catch (NumberFormatException e) {
					// A non-numeric value leaves storage, summary and enabled state untouched.
					return false;
				}
			}
			// net_mode is not in mPreferenceKeys, so a mode change passes through this loop
			// without a match and ends at return false.
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				// Get the key of every preference
				if (key.equals(mPreferenceKeys[i])) {
					EditTextPreference editTextPreference = (EditTextPreference) preference;
					EditText editText = editTextPreference.getEditText();
					// The text is taken from the dialog's EditText, not from newValue.
					String summary = editText.getText().toString();
					if (!key.equals("pppoe_password")) {
						Log.i(TAG, "summary =" + summary);
					}
					// Indices 0–4 must pass PhoneUtils.isIpAddress, except that an empty dns2 is
					// accepted. Rejected input leaves the stored value and the summary as they
					// were, and no message is shown.
					if (key.equals(mPreferenceKeys[0])
							|| key.equals(mPreferenceKeys[1])
							|| key.equals(mPreferenceKeys[2])
							|| key.equals(mPreferenceKeys[3])
							|| key.equals(mPreferenceKeys[4])) {
						// dns2 可以为空，其他地址必须是合法的IP
						if (key.equals(mPreferenceKeys[4])
								&& TextUtils.isEmpty(summary)) {
							SettingsParameters.getInstance().putString(key, summary);
							preference.setSummary(summary);
						} else if (PhoneUtils.isIpAddress(summary)) {
							SettingsParameters.getInstance().putString(key, summary);
							preference.setSummary(summary);
						}
					} else {
						// PPPoE name and password are stored as typed, with no check; the
						// password's summary stays hidden.
						SettingsParameters.getInstance().putString(key, summary);
						if (!key.equals("pppoe_password")) {
							preference.setSummary(summary);
						}
					}
					break;
				}

			}

			// Returning false stops the framework from persisting the new value itself;
			// SettingsParameters is the only store written here, and summaries were set by hand
			// above.
			return false;
		}

		return true;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Records the list screen under HAS_SETTING, then reopens ListIGSettings with the timeout
		// action, which its onNewIntent handles by re-arming the inactivity timer.
		editor.putString("HAS_SETTING", "ListIGSettings");// 保存当前activity
		Log.i(TAG, "onBackPressed ManualBase->" + getLocalClassName());
		 editor.commit();
		 Intent intent = new Intent(this, ListIGSettings.class);
		 intent.setAction("com.obbefen.m54.timeout");
		 startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(this, ListIGSettings.class);
		switch (v.getId()) {

		case R.id.setting_cancel:
			// Cancel reverts nothing in storage, because edits were written as they were made;
			// they are simply not sent to the device.
			finish();
			editor.putString("HAS_SETTING", "ListIGSettings");// 保存当前activity
			Log.i(TAG, "onBackPressed ManualBase->" + getLocalClassName());
			editor.commit();
			intent.setAction("com.obbefen.m54.timeout");
			startActivity(intent);
			break;

		case R.id.setting_next:
			anthoerIpParametre = new IpParametre();
			Log.i(TAG, "isTimeOut =" + isTimeOut);
			// While the shared timeout flag is set, Done does nothing and the screen stays.
			if (!isTimeOut) {
				
				// Reads the same keys as onResume, so the comparison below reflects everything
				// stored since the snapshot, including the login values.
				String IG_WAN_Type = SettingsParameters.getInstance().getString("net_mode", "DHCP");
				String IG_Static_IP = SettingsParameters.getInstance().getString("ip_address", "");
				String IG_Static_Subnetmask = SettingsParameters.getInstance().getString("netmask", "");
				String IG_Static_Gateway_IP = SettingsParameters.getInstance().getString("gateway", "");
				String IG_Static_DNS_1 = SettingsParameters.getInstance().getString("dns1", "");
				String IG_Static_DNS_2 = SettingsParameters.getInstance().getString("dns2", "");
				String IG_PPPoE_Username = SettingsParameters.getInstance().getString("pppoe_name", "");
				String IG_PPPoE_Password = SettingsParameters.getInstance().getString("pppoe_password", "");
				String IG_Password = SettingsParameters.getInstance().getString("login_password", "");
				String IG_Username = SettingsParameters.getInstance().getString("login_name", "");

				anthoerIpParametre.net_node = IG_WAN_Type;
				anthoerIpParametre.static_ip = IG_Static_IP;
				anthoerIpParametre.netmask = IG_Static_Subnetmask;
				anthoerIpParametre.gateway = IG_Static_Gateway_IP;
				anthoerIpParametre.dns1 = IG_Static_DNS_1;
				anthoerIpParametre.dns2 = IG_Static_DNS_2;
				anthoerIpParametre.pppoe_name = IG_PPPoE_Username;
				anthoerIpParametre.pppoe_password = IG_PPPoE_Password;
				anthoerIpParametre.login_name = IG_Username;
				anthoerIpParametre.login_password = IG_Password;
						
				Log.i(TAG, "ipParametre =" + ipParametre);
				
				// Nothing changed since the snapshot: return to the list without sending anything.
				if(ipParametre.equals(anthoerIpParametre)){
					editor.putString("HAS_SETTING", "ListIGSettings");// 保存当前activity
					Log.i(TAG, "onBackPressed ManualBase->" + getLocalClassName());
					editor.commit();
					intent.setAction("com.obbefen.m54.timeout");
					startActivity(intent);
					finish();
				}else{

					// Only the mode text "Static IP" triggers required-field checks. IP, netmask,
					// gateway and dns1 are checked in that order, and the first empty one shows a
					// toast and breaks out of the switch, keeping the screen open; dns2 may stay
					// empty.
					if (anthoerIpParametre.net_node.equals("Static IP")) {
						if (TextUtils.isEmpty(anthoerIpParametre.static_ip)) {
							Toast.makeText(IpSettings.this,
									R.string.ip_settings_empty_ip,
									Toast.LENGTH_SHORT).show();
							break;
						}
						if (TextUtils.isEmpty(anthoerIpParametre.netmask)) {
							Toast.makeText(IpSettings.this,
									R.string.ip_settings_empty_netmask,
									Toast.LENGTH_SHORT).show();
							break;
						}
						if (TextUtils.isEmpty(anthoerIpParametre.gateway)) {
							Toast.makeText(IpSettings.this,
									R.string.ip_settings_empty_gatway,
									Toast.LENGTH_SHORT).show();
							break;
						}
						if (TextUtils.isEmpty(anthoerIpParametre.dns1)) {
							Toast.makeText(IpSettings.this,
									R.string.ip_settings_empty_dns1,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
					

					// Changed values in any other mode reach the dialog without further checks.
					showConfirmDialog();

				}
			}

			break;
		}

	}
	
	private void showConfirmDialog(){
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message depends on the build's apk_type string; if it matches neither known type,
		// the dialog shows only the button.
		String type = getString(R.string.apk_type);
		if (type.equals(getString(R.string.app_xblue))) {
			builder.setMessage(R.string.ip_settings_success_xblue);
		} else if (type.equals(getString(R.string.app_m54))) {
			builder.setMessage(R.string.ip_settings_success_m54);
		}
		builder.setNeutralButton(R.string.setting_factory_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// anthoerIpParametre is read when OK is pressed, so the send uses the
						// values gathered by the latest Done click.
						TcCallManager.GetInstance().SetIGWANIP_J(anthoerIpParametre.net_node, anthoerIpParametre.static_ip, anthoerIpParametre.netmask, 
								anthoerIpParametre.gateway, anthoerIpParametre.dns1, anthoerIpParametre.dns2, anthoerIpParametre.pppoe_name,
								anthoerIpParametre.pppoe_password, anthoerIpParametre.login_name, anthoerIpParametre.login_password);
						
						Intent intent = new Intent(IpSettings.this, ListIGSettings.class);
						editor.putString("HAS_SETTING", "ListIGSettings");// 保存当前activity
						Log.i(TAG, "onBackPressed ManualBase->" + getLocalClassName());
						editor.commit();
						intent.setAction("com.obbefen.m54.timeout");
						startActivity(intent);
						finish();
					}
				});
		
		builder.show();
	}

	/**
	 * Holder for the ten values sent to the device. Every field starts as an empty string, so
	 * default objects never hand null to the equals comparisons below.
	 */
	static class IpParametre {
		
		public String net_node = "";
		
		public String static_ip = "";
		
		public String gateway = "";
		
		public String netmask = "";
		
		public String dns1 = "";
		
		public String dns2 = "";
		
		public String pppoe_name = "";
		
		public String pppoe_password = "";
		
		public String login_name = "";
		
		public String login_password = "";
		
		@Override
		public String toString() {
			// 密码不输出，避免写入日志
			return "IpParametre [net_node=" + net_node + ", static_ip="
					+ static_ip + ", gateway=" + gateway + ", netmask="
					+ netmask + ", dns1=" + dns1 + ", dns2=" + dns2
					+ ", pppoe_name=" + pppoe_name + ", pppoe_password="
					+ "***" + ", login_name=" + login_name
					+ ", login_password=" + "***" + "]";
		}

		@Override
		public boolean equals(Object anothoer){
			
			boolean isEquals = true;
			
			if(this == anothoer){
				isEquals = true;
			}else if(anothoer instanceof IpParametre){
				IpParametre anothoerIpParametre = (IpParametre) anothoer;
				Log.i(TAG, "anothoerIpParametre =" + anothoerIpParametre);
				if(!this.net_node.equals(anothoerIpParametre.net_node)){
					isEquals = false;
				}else if(!this.static_ip.equals(anothoerIpParametre.static_ip)){
					isEquals = false;
				}else if(!this.gateway.equals(anothoerIpParametre.gateway)){
					isEquals = false;
				}else if(!this.netmask.equals(anothoerIpParametre.netmask)){
					isEquals = false;
				}else if(!this.dns1.equals(anothoerIpParametre.dns1)){
					isEquals = false;
				}else if(!this.dns2.equals(anothoerIpParametre.dns2)){
					isEquals = false;
				}else if(!this.pppoe_name.equals(anothoerIpParametre.pppoe_name)){
					isEquals = false;
				}else if(!this.pppoe_password.equals(anothoerIpParametre.pppoe_password)){
					isEquals = false;
				}else if(!this.login_name.equals(anothoerIpParametre.login_name)){
					isEquals = false;
				}else if(!this.login_password.equals(anothoerIpParametre.login_password)){
					isEquals = false;
				}
			}else{
				isEquals = false;
			}
			
			return isEquals;
		}
	}

}
