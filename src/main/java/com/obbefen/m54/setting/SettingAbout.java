/*
 * Shows an about screen with the device manufacturer, model, OS release and the app type string,
 * plus a battery tip when the alarm state is 1. onCreate registers the activity with
 * TcServiceCallback as a type listener and a line-status listener, and onDestroy removes both. The
 * two callbacks post their text updates through runOnUiThread, and both only rewrite the same
 * apk_type string.
 */
package com.obbefen.m54.setting;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;
import com.obbefen.m54.support.ReduceBattery;
import com.obbefen.m54.support.Settings;

/**
 * 设置 关于 界面
 * 
 */
public class SettingAbout extends Activity implements
		TcServiceCallback.ITypeListener, TcServiceCallback.ILineStatus {

	private TextView mVersion;
	private TextView mTvType;
	private TextView mManufacturer;
	private TextView mModle;
	private TextView mBatteryTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TcServiceCallback.addTypeListener(this);
		TcServiceCallback.addLineStatus(this);

		setContentView(R.layout.about);
		// When the orientation setting is false the screen is locked to portrait; otherwise the
		// system decides.
		boolean isOrientaion = Settings.getInstance().isOrientaion();
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mTvType = (TextView) findViewById(R.id.textView2);
		mManufacturer = (TextView) findViewById(R.id.manufacturer);
		mModle = (TextView) findViewById(R.id.modle);
		mVersion = (TextView) findViewById(R.id.os_version);
		mBatteryTip = (TextView)findViewById(R.id.battery_tip);
		mManufacturer.setText(getString(R.string.manufacturer)+":"+Build.MANUFACTURER);
		mModle.setText(getString(R.string.modle)+":"+Build.MODEL);
		mVersion.setText(getString(R.string.osVersion)+":"+Build.VERSION.RELEASE);
		// Any alarm state other than 1 leaves the tip with the layout's own text.
		if(ReduceBattery.getInstance().getUseAlarmState()==1){
			mBatteryTip.setText(getString(R.string.battery_tips));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTvType.setText(getString(R.string.apk_type));
	}

	@Override
	public void onTypeChanged(int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A type change refreshes the label only while the user is logged in.
				if (Settings.getInstance().isLoggedIn()) {
					mTvType.setText(getString(R.string.apk_type));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.delLineStatus(this);
		TcServiceCallback.delTypeListener(this);
	}

	@Override
	public void onLineStatus(final int status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only line status 1 refreshes the label; every other status is ignored.
				if (status == 1) {
					mTvType.setText(getString(R.string.apk_type));
				}
			}
		});
	}
}
