/*
 * A tab-screen base that sets a layout and builds a LineStateHandler over eight line buttons and
 * two arrow buttons. Subclasses pass their layout to the two-argument onCreate, which sets the
 * content view before initLineHandler calls getLineStateHandler, so findViewById can find the
 * buttons. Between onResume and onPause the activity is registered as a type listener with
 * TcServiceCallback. It also supplies a managed dialog for the not-logged-in case.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.LineStateHandler;

import java.lang.ref.WeakReference;

public class BaseTabActivity extends BaseLedActivity implements TcServiceCallback.ITypeListener{
	private static final String TAG = "BaseTabActivity";
	static final int DIALOG_NOT_LOGGED_IN = 1;

	/**
	 * Android calls only onCreate(Bundle), so a subclass must call this overload itself; if it
	 * does not, mLineHandler stays null.
	 */
	public void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		initLineHandler();
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean isOrientaion = Settings.getInstance().isOrientaion();
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		Log.i(TAG, "BaseTabActivity,add type listener!");
		// Paired with delTypeListener in onPause, so the listener is registered only while the
		// activity is resumed.
		TcServiceCallback.addTypeListener(this);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TcServiceCallback.delTypeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_NOT_LOGGED_IN is built; its confirm button does nothing beyond the dialog's
		// default dismiss.
		switch (id) {
		case DIALOG_NOT_LOGGED_IN:
			return new AlertDialog.Builder(BaseTabActivity.this)
					.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.not_logged_in)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).setCancelable(true).create();

		}
		// Any other dialog id ends here, so a new id needs its own case first.
		throw new IllegalStateException();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Forwards to the two-argument variant, which is empty, so args is ignored.
		onPrepareDialog(id, dialog);
	}

	public void tabChanged() {

	}

	@Override
	public void onTypeChanged(final int type) {
	}

	private Button ledOne;
	private Button ledTwo;
	private Button ledThree;
	private Button ledFour;

	private Button ledFive;
	private Button ledSix;
	private Button ledSeven;
	private Button ledEight;

	private Button leftArrow;
	private Button rightArrow;
	/**
	 * The same instance is returned to the base class and kept there as mLineHandler.
	 */
	private LineStateHandler lineHandler;

	@Override
	public LineStateHandler getLineStateHandler() {
		ledOne = (Button) findViewById(R.id.line1);
		ledTwo = (Button) findViewById(R.id.line2);
		ledThree = (Button) findViewById(R.id.line3);
		ledFour = (Button) findViewById(R.id.line4);
		ledFive = (Button) findViewById(R.id.line5);
		ledSix = (Button) findViewById(R.id.line6);
		ledSeven = (Button) findViewById(R.id.line7);
		ledEight = (Button) findViewById(R.id.line8);
		leftArrow = (Button) findViewById(R.id.left_arrow);
		rightArrow = (Button) findViewById(R.id.right_arrow);
		// The handler holds the activity weakly and runs on the main looper, so its work happens
		// on the UI thread.
		lineHandler = new LineStateHandler(new WeakReference<Activity>(this),
				getMainLooper());
		// Lines are registered in display order with their labels: pstn1 to pstn8, then the left
		// and right arrows.
		lineHandler.addLine(ledOne, "pstn1");
		lineHandler.addLine(ledTwo, "pstn2");
		lineHandler.addLine(ledThree, "pstn3");
		lineHandler.addLine(ledFour, "pstn4");
		lineHandler.addLine(ledFive, "pstn5");
		lineHandler.addLine(ledSix, "pstn6");
		lineHandler.addLine(ledSeven, "pstn7");
		lineHandler.addLine(ledEight, "pstn8");
		lineHandler.addLine(leftArrow, "left arrow");
		lineHandler.addLine(rightArrow, "right arrow");
		return lineHandler;
	}
}
