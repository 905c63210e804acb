package com.obbefen.m54.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualBase;
import com.obbefen.m54.setting.ManualSetPairing;
import com.obbefen.m54.setting.profiles.RegisterInfo;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;

/**
 * Wizard step that asks for the profile name, mobile number and display name, then opens
 * ManualSetPairing. The values go to Settings (sent to the gateway by ManualSetPairing) and to
 * Settings' RegisterInfo, which the pairing result stores in the profile row.
 */
public class ManualSetInfo extends ManualBase {

	private EditText mProfileName;
	private EditText mMobileNumber;
	private EditText mDisplayName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizar_person_info);

		RegisterInfo info = Settings.getInstance().getInfo();
		if (info == null) {
			// As MainActivity does before it starts the wizard.
			info = new RegisterInfo();
			info.setId(Settings.getActiveAccoutId(this));
			Settings.getInstance().setInfo(info);
		}
		final RegisterInfo mInfo = info;

		mProfileName = findViewById(R.id.profile_name);
		mMobileNumber = findViewById(R.id.mobile_number);
		mDisplayName = findViewById(R.id.display_name);
		String profileName = mInfo.getmProfileName();
		if (TextUtils.isEmpty(profileName)) {
			profileName = CallLogDataSource.getInstance(this).getProfileName(mInfo.getId());
		}
		mProfileName.setText(profileName);
		mMobileNumber.setText(Settings.getInstance().getPhoneNum());
		mDisplayName.setText(Settings.getInstance().getDisplayName());

		findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button next = findViewById(R.id.setting_next);
		next.setText(R.string.setting_person_continue);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The number first: setDisplayName compares against it.
				Settings.getInstance().setPhoneNum(mMobileNumber.getText().toString());
				Settings.getInstance().setDisplayName(mDisplayName.getText().toString());
				mInfo.setmProfileName(mProfileName.getText().toString());
				mInfo.setmMobileName(Settings.getInstance().getPhoneNum());
				mInfo.setmDisplayName(Settings.getInstance().getDisplayName());
				startActivity(new Intent(ManualSetInfo.this, ManualSetPairing.class));
				finish();
			}
		});
		// Cancel leaves the wizard.
		findViewById(R.id.setting_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				editor.putString("HAS_SETTING", "");
				editor.commit();
			}
		});
	}

	/** Back returns to the found-host step, which MainActivity restores. */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		editor.putString("HAS_SETTING", "ManualHaveFoundHost");
		editor.commit();
	}
}
