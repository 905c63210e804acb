/*
 * Shows the call-waiting screen while one call is held and a second call waits, listing both
 * parties with contact photo and name and greying out the in-call buttons. Tapping the second
 * call's row, or message 1 on mHandler, hands the second caller to the registered InCallActivity
 * and asks TcCallManager to hold and answer. The end button and the second control bar reject the
 * waiting call and log it instead. Call-state callbacks close the screen on every state, and
 * onResume closes it when the service's option reason is empty, logging the second caller first
 * for states 4, 5 and 6.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.ToneRingManager;
import com.obbefen.m54.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Registers as a call-state listener in onCreate, before the extras check, and removes itself in
 * every onDestroy, so the listener never outlives the instance.
 */
public class CallWaiting_hold extends HomeToIntentActivity implements
TcServiceCallback.ICallStateListener, Interface.IProxSensorListener {
	private static final String TAG = "CallWaiting_hold";
	private RelativeLayout callInfo1Layout, callInfo2Layout;
	private LinearLayout control1, control2;
	private ImageView avatar1, avatar2;
	private TextView name1, status1;
	private TextView name2, status2;
	private String secondNumber;
	private String secondCaller;
	private Button muteBtn, speakerBtn, keypadBtn, holdBtn, transferBtn,
			addCallBtn, endCall2;
	private Handler mHandler;
	private long secondId;
	private String caller;
	private String number;
	private long firstId;
	/**
	 * Static, so shared by every instance: set in onResume and reset only when a finishing
	 * instance is destroyed, so a destroy without finishing leaves it true.
	 */
	public static boolean isRunning = false;
	private AudioManager audioManager;
	private Button ledOne, ledTwo, ledThree, ledFour, ledFive, ledSix, ledSeven,
			ledEight, leftArrow, rightArrow;
	private LineStateHandler lineHandler;
	private ToneRingManager mToneRingManager;
	private boolean sLastProximitySensorValueNearby;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		InCallActivity.startTransfer = false;
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "CallWaiting_hold");
		setContentView(R.layout.act_callwaiting);
		// Created during onCreate and later passed to LineStateHandler in getLineStateHandler;
		// message 1 runs the same answer path as tapping the second call's row, but without the
		// remote-hold check.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					InCallActivity incall = Settings.getInstance()
							.getInCallActivity();
					if (incall != null) {
						incall.answer2ndCall(secondCaller, secondNumber,
								secondId);
						Intent intent = new Intent(CallWaiting_hold.this,
								InCallActivity.class);
						startActivity(intent);
					}
					// HoldAndAnswerCall runs even when no InCallActivity is registered; only the
					// handover and the screen switch depend on it.
					TcCallManager.GetInstance().HoldAndAnswerCall();
					break;
				}
			}
		};

		// The waiting tone starts before the extras check, so even an early finish leaves a
		// manager for onDestroy to stop.
		mToneRingManager = PhoneUtils.playCallWaitingTone();
		TcServiceCallback.addCallSateListener(this);

		Bundle bundle = getIntent().getExtras();
		// Without extras there are no caller details to show, so the screen closes at once;
		// onDestroy still stops the tone and removes the listener registered above.
		if (bundle == null) {
			finish();
			Log.i(TAG, "Activity is ot belong to " + "owns!");
			return;
		}
		caller = bundle.getString("firstname");
		number = bundle.getString("firstnumber");
		// The avatar extras carry contact ids; setAvatar skips the photo lookup when an id is -1
		// and shows the default picture.
		firstId = bundle.getLong("firstavatar");

		secondCaller = bundle.getString("secondname");
		secondNumber = bundle.getString("secondnumber");
		secondId = bundle.getLong("secondavatar");

		callInfo1Layout = (RelativeLayout) findViewById(R.id.hold_call_layout1);
		callInfo2Layout = (RelativeLayout) findViewById(R.id.hold_call_layout2);
		// Only the second call's row and control bar react to taps; the held call's row and bar
		// are made unclickable.
		callInfo1Layout.setClickable(false);
		control1 = (LinearLayout) findViewById(R.id.control_ll);
		control2 = (LinearLayout) findViewById(R.id.control_ll2);
		control1.setClickable(false);

		avatar1 = (ImageView) findViewById(R.id.hold_call_avatar1);
		avatar2 = (ImageView) findViewById(R.id.hold_call_avatar2);

		setAvatar(firstId, 1);
		setAvatar(secondId, 2);

		status1 = (TextView) findViewById(R.id.hold_call_status1);
		status2 = (TextView) findViewById(R.id.hold_call_status2);
		status1.setText(R.string.call_hold);
		status2.setVisibility(View.GONE);

		name1 = (TextView) findViewById(R.id.hold_call_name1);
		name2 = (TextView) findViewById(R.id.hold_call_name2);
		// A null or empty name falls back to the number, e.g. caller "" with number "1001" shows
		// 1001.
		if (caller == null || caller.equalsIgnoreCase("")) {
			name1.setText(number);
		} else {
			name1.setText(caller);
		}
		if (secondCaller == null || secondCaller.equalsIgnoreCase("")) {
			name2.setText(secondNumber);
		} else {
			name2.setText(secondCaller);
		}

		muteBtn = (Button) findViewById(R.id.mute);
		speakerBtn = (Button) findViewById(R.id.speaker);
		keypadBtn = (Button) findViewById(R.id.keypad);
		holdBtn = (Button) findViewById(R.id.hold);
		transferBtn = (Button) findViewById(R.id.transfer);
		addCallBtn = (Button) findViewById(R.id.addcall);
		endCall2 = (Button) findViewById(R.id.endcall2);
		endCall2.setVisibility(View.VISIBLE);

		// setCompoundDrawables draws nothing unless the drawable has bounds, which is why
		// getDrawableID sets them first.
		muteBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg1_disable),
				null, null);
		speakerBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg2_disable), null, null);
		keypadBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg3_disable), null, null);
		holdBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg4_disable),
				null, null);
		transferBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg5_disable), null, null);
		addCallBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg6_disable),
				null, null);

		muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		speakerBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		keypadBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		addCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);

		// The held first call is drawn in a dim colour and the waiting second call in white.
		name1.setTextColor(Color.rgb(100, 99, 67));
		status1.setTextColor(Color.rgb(100, 99, 67));
		name2.setTextColor(Color.WHITE);
		status2.setTextColor(Color.WHITE);

		initLineHandler();

		endCall2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Switches back to InCallActivity before rejecting, then logs the second caller
				// with type value 1 and closes this screen.
				Intent intent = new Intent(CallWaiting_hold.this,
						InCallActivity.class);
				startActivity(intent);

				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(CallWaiting_hold.this)
						.addCallLog(secondNumber,
								1,
								System.currentTimeMillis(), 0, secondCaller,
								secondId, Utils.getAccountId(), 0L);
				finish();
			}
		});

		// Same reject-and-log path as endCall2 but without reopening InCallActivity.
		control2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(CallWaiting_hold.this)
						.addCallLog(secondNumber,
								1,
								System.currentTimeMillis(), 0, secondCaller,
								secondId, Utils.getAccountId(), 0L);
				finish();
			}
		});

		// Answers the waiting call by holding the current one, unless the check below applies.
		callInfo2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// a remotely held call cannot be swapped in; report it instead
				if (TcServiceCallback.appType == 0
						&& TcServiceCallback
								.getInstance().mCurrentCallState == 6) {
					ErrorCodeSubject codeSubject = ErrorCodeSubject
							.getInstance();
					codeSubject.setMessage(getString(R.string.fock_call_remotehold));
					codeSubject.setMessageType(0);
					codeSubject.notifyObservers();
				} else {

					InCallActivity incall = Settings.getInstance()
							.getInCallActivity();
					if (incall != null) {
						incall.answer2ndCall(secondCaller, secondNumber,
								secondId);
						Intent intent = new Intent(CallWaiting_hold.this,
								InCallActivity.class);
						startActivity(intent);
					}
					TcCallManager.GetInstance().HoldAndAnswerCall();
				}
			}
		});
	}

	@Override
	public void finish() {

		super.finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		// Applies the current reading from Interface.proxSensorNear right away rather than waiting
		// for the next change event.
		if (Interface.proxSensorNear) {
			onProximitySensorChanged(true);
		} else {
			onProximitySensorChanged(false);
		}
		// An empty option reason closes the screen on resume; for states 4, 5 and 6 the second
		// caller is logged first with type value 2, the same entry onCallState writes.
		if (TcServiceCallback.getInstance().optionReason
				.equalsIgnoreCase("")) {
			switch (TcServiceCallback.getInstance().mCurrentCallState) {
			case 4:
			case 5:
			case 6:
				CallLogDataSource.getInstance(this).addCallLog(secondNumber,
						2,
						System.currentTimeMillis(), 0, secondCaller, secondId,
						Utils.getAccountId(), 0L);
				break;
			default:
				break;
			}
			finish();
		}
	}

	/**
	 * Sets the bounds to the intrinsic size, e.g. a 48x48 icon gets Rect(0, 0, 48, 48), so the
	 * compound drawable is actually drawn.
	 */
	private Drawable getDrawableID(int id) {
		Drawable d = getResources().getDrawable(id);
		d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d
				.getIntrinsicHeight()));
		return d;
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {

		// States 4, 5 and 6 log the second caller, schedule the transfer broadcast and close this
		// screen; any other state reopens the call-waiting screen through the superclass and
		// closes this instance.
		switch (cs.state) {
		case 4:
		case 5:
		case 6:
			// runOnUiThread runs the write at once when already on the UI thread and posts it
			// there otherwise.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CallLogDataSource.getInstance(CallWaiting_hold.this)
							.addCallLog(secondNumber,
									2,
									System.currentTimeMillis(), 0,
									secondCaller, secondId,
									Utils.getAccountId(), 0L);
				}
			});

			// The one-second sleep runs on its own thread, so finish runs without waiting and the
			// broadcast goes out about a second later.
			Thread my = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setAction("com.obbefen.m54.transfer");
					sendBroadcast(intent);
				}
			});
			my.start();
			finish();
			break;
		default:
			Log.i("HomeToIntentHelper", "pup 111 to call waiting_hold()");
			// Guarded by isOnce, so repeated callbacks to this instance reach the superclass only
			// once.
			doCallWaiting_holdActivity();
			finish();
			break;

		}
	}

	/**
	 * Per-instance guard for doCallWaiting_holdActivity; nothing resets it.
	 */
	boolean isOnce = false;

	@Override
	public void doCallWaiting_holdActivity() {

		if (!isOnce) {
			super.doCallWaiting_holdActivity();
			isOnce = true;
		}

	}

	/**
	 * Loads the contact photo for id (skipped when id is -1) and scales it to the size of the
	 * ic_noavatar bitmap, which is shown when no photo stream exists; key 1 fills the first avatar
	 * and any other value the second.
	 */
	private void setAvatar(long id, int key) {

		InputStream input = null;
		if (id != -1) {
			Uri u = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, id);
			input = ContactsContract.Contacts.openContactPhotoInputStream(
					getContentResolver(), u);
		}
		Bitmap defualtBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_noavatar);
		Log.i(TAG,
				"defalut bitmap width =" + defualtBitmap.getWidth() + "height ="
						+ defualtBitmap.getHeight());

		if (input == null) {

			if (key == 1) {
				avatar1.setImageBitmap(defualtBitmap);
			} else {
				avatar2.setImageBitmap(defualtBitmap);
			}

		} else {
			Bitmap bitmap = PhoneUtils.getBitmapForInput(input);
			Log.i(TAG, "bitmap width =" + bitmap.getWidth() + "height ="
					+ bitmap.getHeight());

			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bitmap
			float sx = (float) defualtBitmap.getWidth() / bitmap.getWidth();
			// x and y are scaled separately, so aspect ratio is not kept: a 200x100 photo against
			// a 100x100 default gives sx 0.5, sy 1.0 and a 100x100 result.
			float sy = (float) defualtBitmap.getHeight() / bitmap.getHeight();
			Log.i(TAG, "sx =" + sx + "sy =" + sy);

			matrix.postScale(sx, sy);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap
					.getWidth(), bitmap.getHeight(), matrix, true);

			if (key == 1) {
				avatar1.setImageBitmap(resizedBitmap);
			} else {
				avatar2.setImageBitmap(resizedBitmap);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Proximity updates arrive only between onStart and onStop.
		Interface.addProxSensorListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Interface.delProxSensorListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "CallWaiting_hold onDestroy()");

		// The tone is stopped and the listener removed on every destroy. The isRunning reset
		// happens only when the activity is finishing.
		if (mToneRingManager != null) {
			mToneRingManager.stopTone();
		}
		if (isFinishing()) {
			isRunning = false;
		}
		// Removed on every destroy to match the registration done in every onCreate.
		TcServiceCallback.delCallStateListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When PhoneUtils reports the key handled, the default key behaviour is skipped.
		if (PhoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a new LineStateHandler on each call, binding the eight line buttons and two arrows by
	 * label; it receives mHandler, which holds null until onCreate assigns it.
	 */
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

		lineHandler = new LineStateHandler(new WeakReference<Activity>(this),
				getMainLooper(), mHandler);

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

	@Override
	public void onProximitySensorChanged(boolean near) {

		// Hands the reading and this activity to PhoneUtils.onProxSensorChangeView; onResume also
		// calls this with the current value.
		PhoneUtils.onProxSensorChangeView(this, near);
	}

}
