package com.obbefen.m54.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualBase;
import com.obbefen.m54.setting.SettingRegister;
import com.obbefen.m54.support.Settings;

/**
 * First wizard step on mobile data: the gateway cannot be searched for, so it continues to
 * manual SIP registration (SettingRegister).
 */
public class ManualRegForMobile extends ManualBase {

	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_mobile_network);
		// MainActivity restores this screen without extras: use the active account then.
		id = getIntent().getIntExtra("id", Settings.getActiveAccoutId(this));

		findViewById(R.id.setting_back).setVisibility(View.GONE);
		findViewById(R.id.setting_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ManualRegForMobile.this, SettingRegister.class);
				intent.putExtra("From_Where", "ManualRegForMobile");
				intent.putExtra("id", id);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.setting_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** First step: Back leaves the wizard, so MainActivity restores nothing. */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		editor.putString("HAS_SETTING", "");
		editor.commit();
	}
}
