package com.obbefen.m54.wizard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualBase;
import com.obbefen.m54.support.Settings;

/**
 * First wizard step on Wi-Fi: shows the network and searches it for the gateway. Found leads to
 * ManualHaveFoundHost; not found, or the search cancelled, to manual registration
 * (ManualRegManual).
 */
public class ManualRegForWifi extends ManualBase implements TcServiceCallback.IHaveFoundIG {

	private static final String TAG = "ManualRegForWifi";
	private static final int TC_CM_RESULT_SUCCESS = 0;
	private int id;
	private ProgressDialog mSearching;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_wifi_network);
		// MainActivity restores this screen without extras: use the active account then.
		id = getIntent().getIntExtra("id", Settings.getActiveAccoutId(this));

		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String ssid = (info == null || info.getSSID() == null) ? "" : info.getSSID().replace("\"", "");
		((TextView) findViewById(R.id.wifi_ssid)).setText(ssid);

		findViewById(R.id.setting_back).setVisibility(View.GONE);
		findViewById(R.id.setting_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchHost();
			}
		});
		findViewById(R.id.setting_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void searchHost() {
		mSearching = ProgressDialog.show(this, null, getString(R.string.wizard_search_host), true, true,
				new DialogInterface.OnCancelListener() {
					// Stopping the search is the choice to register manually.
					public void onCancel(DialogInterface dialog) {
						TcServiceCallback.dellFoundIGListener(ManualRegForWifi.this);
						next(ManualRegManual.class);
					}
				});
		TcServiceCallback.addFoundIGListener(this);
		new Thread(new Runnable() {
			public void run() {
				TcCallManager.GetInstance().phonePairingIG();
			}
		}).start();
	}

	@Override
	public void onHaveFoundIG(final int result) {
		Log.i(TAG, "onHaveFoundIG result=" + result);
		// Posted: the listener is removed outside the callback's loop, on the UI thread.
		mHandler.post(new Runnable() {
			public void run() {
				TcServiceCallback.dellFoundIGListener(ManualRegForWifi.this);
				if (isFinishing()) {
					return;
				}
				if (mSearching != null) {
					mSearching.dismiss();
				}
				next(result == TC_CM_RESULT_SUCCESS ? ManualHaveFoundHost.class : ManualRegManual.class);
			}
		});
	}

	private void next(Class<?> step) {
		Intent intent = new Intent(this, step);
		intent.putExtra("id", id);
		startActivity(intent);
		finish();
	}

	/** First step: Back leaves the wizard, so MainActivity restores nothing. */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		editor.putString("HAS_SETTING", "");
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.dellFoundIGListener(this);
		if (mSearching != null) {
			mSearching.dismiss();
		}
	}
}
