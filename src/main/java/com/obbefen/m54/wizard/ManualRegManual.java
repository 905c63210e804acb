package com.obbefen.m54.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualBase;
import com.obbefen.m54.setting.SettingRegister;
import com.obbefen.m54.support.Settings;

/**
 * Wizard step when no gateway was found on the Wi-Fi network, or the search was cancelled:
 * continues to manual SIP registration (SettingRegister).
 */
public class ManualRegManual extends ManualBase {

	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_manual);
		// MainActivity restores this screen without extras: use the active account then.
		id = getIntent().getIntExtra("id", Settings.getActiveAccoutId(this));

		findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.setting_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ManualRegManual.this, SettingRegister.class);
				intent.putExtra("From_Where", "ManualRegManual");
				intent.putExtra("id", id);
				startActivity(intent);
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

	/** Back returns to the search step, which MainActivity restores. */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		editor.putString("HAS_SETTING", "ManualRegForWifi");
		editor.commit();
	}
}
