package com.obbefen.m54.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualBase;

/**
 * Wizard step after the gateway was found on the Wi-Fi network; continues to ManualSetInfo.
 */
public class ManualHaveFoundHost extends ManualBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_found_host);

		findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.setting_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ManualHaveFoundHost.this, ManualSetInfo.class));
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
