/*
 * Shows two ringing calls side by side and lets the user answer or reject either one, playing a
 * ringtone until one of those happens. onCreate reads each caller's name, number and contact id
 * from the intent extras, starts the ringtone, builds the rows and wires the answer and reject
 * taps to TcCallManager. A call on the second row always issues switchCall first, and answering it
 * also clears isFirst so later state callbacks use the second caller's details. onCallState then
 * reacts to the service: state 2 opens InCallActivity for the answered caller, and state 3 writes
 * a call log entry and closes the screen. The ringtone sits in a static field, so stopRing can
 * silence it from any of these paths.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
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
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.MyRingTone;
import com.obbefen.m54.support.MyRingToneManager;
import com.obbefen.m54.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class CallWaiting_ringing extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, Interface.IProxSensorListener {
	private static final String TAG = "CallWaiting_ringing";

	/**
	 * Handed to the line state handler in getLineStateHandler; its case 3 answers the first call
	 * when arg1 is 1 and the second when arg1 is 2, using the same steps as tapping the matching
	 * row.
	 */
	private Handler mHandler;
	private RelativeLayout callInfo1Layout, callInfo2Layout;
	private Button ledOne, ledTwo, ledThree, ledFour, ledFive, ledSix, ledSeven,
			ledEight, leftArrow, rightArrow;
	private ImageView avatar1, avatar2;
	private TextView status1, status2, name1, name2;
	/**
	 * Filled from the intent extras in onCreate. An empty name makes the row show the number
	 * instead.
	 */
	private String caller, number, secondCaller, secondNumber;
	private LineStateHandler lineHandler;
	/**
	 * Set by every tap before TcCallManager is called, so a state 3 callback can tell a user
	 * action from the other side hanging up.
	 */
	private boolean buttonClicked = false;
	private long firstId, secondId;
	/**
	 * Together with isFirst this gates onCallState: after the first callback, later ones are
	 * dropped while isFirst is still true.
	 */
	private boolean callStateChanged = false;
	private Button endCall1, endCall2, muteBtn, speakerBtn, keypadBtn, holdBtn,
			transferBtn, addCallBtn;
	private LinearLayout control1, control2;
	public static OnRingStartListener mOnRingStartListener;
	/**
	 * Static flag set in onResume and cleared in onDestroy only when the activity is really
	 * finishing.
	 */
	public static boolean isRunning = false;
	/**
	 * Static so that a tone left playing by an earlier instance can be stopped by this one before
	 * a new tone replaces it.
	 */
	private static MyRingTone mRingTone;
	private SharedPreferences mSp;
	private Context mContext;
	private boolean isFirst = true;

	/**
	 * Lights and unlocks the screen in onResume and turns it off again in onStop.
	 */
	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());

	/**
	 * Static, so the listener outlives each instance; it gets onFinishIncoming when a call
	 * connects.
	 */
	public static void setOnRingStartListener(OnRingStartListener callback) {
		CallWaiting_ringing.mOnRingStartListener = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("incall", String.format("%tF", System.currentTimeMillis())
				+ String.format("%tT", System.currentTimeMillis()) + TAG);
		setContentView(R.layout.act_callwaiting);
		mSp = getSharedPreferences("PREF_SETTING", 0);
		mContext = this;

		// A nonzero trunk option bit picks the RING_TONE_TRUNK preference (callType 1); otherwise
		// RING_TONE_ICM is used (callType 0).
		if (((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback
				.getInstance().mOptions) > 0)) {
			RingStartCallBack(1);
		} else {
			RingStartCallBack(0);
		}

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Line presses answer a call. For the second call, isFirst is cleared before
				// switchCall so that onCallState keeps running and passes the second caller on.
				case 3:
					if (msg.arg1 == 1) {
						Log.e(TAG, "接起外线是第一通call");
						buttonClicked = true;
						TcCallManager.GetInstance().acceptCall();
					} else if (msg.arg1 == 2) {
						Log.e(TAG, "接起外线是第二通call");
						buttonClicked = true;
						isFirst = false;
						TcCallManager.GetInstance().switchCall();
						TcCallManager.GetInstance().acceptCall();

					}
					break;
				default:
					break;
				}
			}

		};
		// Registered before the views exist, so onCallState can fire as soon as the service
		// reports a change; finish and onDestroy remove it.
		TcServiceCallback.addCallSateListener(this);
		// If the intent has no extras bundle, getExtras() returns null, the call throws, and the
		// catch falls back to empty names and id 0.
		try {
			caller = this.getIntent().getExtras().getString("firstname");
			number = this.getIntent().getExtras().getString("firstnumber");
			firstId = this.getIntent().getExtras().getLong("firstavatar");
			secondCaller = getIntent().getExtras().getString("secondname");
			secondNumber = getIntent().getExtras().getString("secondnumber");
			secondId = getIntent().getExtras().getLong("secondavatar");
		} catch (Exception e) {
			caller = "";
			number = "";
			firstId = 0;
			secondCaller = "";
			secondId = 0;
			e.printStackTrace();
		}

		callInfo1Layout = (RelativeLayout) this
				.findViewById(R.id.hold_call_layout1);
		callInfo2Layout = (RelativeLayout) this
				.findViewById(R.id.hold_call_layout2);
		callInfo1Layout.setClickable(false);
		control1 = (LinearLayout) this.findViewById(R.id.control_ll);
		control2 = (LinearLayout) this.findViewById(R.id.control_ll2);
		avatar1 = (ImageView) this.findViewById(R.id.hold_call_avatar1);
		avatar2 = (ImageView) this.findViewById(R.id.hold_call_avatar2);
		setAvatar(firstId, 1);
		setAvatar(secondId, 2);
		status1 = (TextView) this.findViewById(R.id.hold_call_status1);
		status2 = (TextView) this.findViewById(R.id.hold_call_status2);
		status1.setVisibility(View.GONE);
		status2.setVisibility(View.GONE);
		name1 = (TextView) this.findViewById(R.id.hold_call_name1);
		name2 = (TextView) this.findViewById(R.id.hold_call_name2);
		// Each row shows the caller's name, or the number when the name is empty.
		if (caller.equalsIgnoreCase(""))
			name1.setText(number);
		else
			name1.setText(caller);
		if (secondCaller.equalsIgnoreCase(""))
			name2.setText(secondNumber);
		else
			name2.setText(secondCaller);
		muteBtn = (Button) this.findViewById(R.id.mute);
		speakerBtn = (Button) this.findViewById(R.id.speaker);
		keypadBtn = (Button) this.findViewById(R.id.keypad);
		holdBtn = (Button) this.findViewById(R.id.hold);
		transferBtn = (Button) this.findViewById(R.id.transfer);
		addCallBtn = (Button) this.findViewById(R.id.addcall);
		endCall1 = (Button) this.findViewById(R.id.endcall1);
		endCall2 = (Button) this.findViewById(R.id.endcall2);
		endCall1.setVisibility(View.VISIBLE);
		endCall2.setVisibility(View.VISIBLE);

		// The six in-call controls are drawn with their disabled icons and backgrounds. None of
		// them gets a click listener here, so only the end buttons and the two rows react.
		muteBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg1_disable), null, null);
		speakerBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg2_disable), null, null);
		keypadBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg3_disable), null, null);
		holdBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg4_disable), null, null);
		transferBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg5_disable), null, null);
		addCallBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg6_disable), null, null);
		muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		speakerBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		keypadBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		addCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		// The second row is dimmed and the first is white.
		name2.setTextColor(Color.rgb(100, 99, 67));
		status2.setTextColor(Color.rgb(100, 99, 67));
		name1.setTextColor(Color.WHITE);
		status1.setTextColor(Color.WHITE);
		initLineHandler();

		endCall1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// buttonClicked is set before rejectCall, so a state 3 callback arriving before
				// finish takes the branch that writes no log entry. The entry is written here
				// instead, with type 2 and the first caller's details.
				stopRing();
				buttonClicked = true;
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(CallWaiting_ringing.this)
						.addCallLog(number, 2,
								System.currentTimeMillis(), 0, caller,
								firstId, Utils.getAccountId(), 0L);
				finish();
				Log.i(TAG, "endcall1 finish");
			}

		});
		
		// Tapping the first control area has the same effect as endCall1.
		control1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRing();
				buttonClicked = true;
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(CallWaiting_ringing.this)
						.addCallLog(number, 2,
								System.currentTimeMillis(), 0, caller,
								firstId, Utils.getAccountId(), 0L);
				finish();
				Log.i(TAG, "endcall1 finish");
			}

		});

		endCall2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRing();
				buttonClicked = true;
				// The second call is targeted by calling switchCall before rejectCall. The log
				// entry uses the second caller's name, number and id.
				TcCallManager.GetInstance().switchCall();
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(CallWaiting_ringing.this)
						.addCallLog(secondNumber, 2,
								System.currentTimeMillis(), 0, secondCaller,
								secondId, Utils.getAccountId(), 0L);
				finish();
				Log.i(TAG, "endcall2 finish");
			}

		});
		control2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRing();
				buttonClicked = true;
				TcCallManager.GetInstance().switchCall();
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(CallWaiting_ringing.this)
						.addCallLog(secondNumber, 2,
								System.currentTimeMillis(), 0, secondCaller,
								secondId, Utils.getAccountId(), 0L);
				finish();
				Log.i(TAG, "endcall2 finish");
			}

		});

		// Answers the first call. isFirst stays true, so state 2 hands the first caller's details
		// to InCallActivity.
		callInfo1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked = true;
				TcCallManager.GetInstance().acceptCall();
			}
		});

		// Answers the second call. Clearing isFirst lets later state callbacks through and makes
		// state 2 pass the second caller's details.
		callInfo2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked = true;
				isFirst = false;
				TcCallManager.GetInstance().switchCall();
				TcCallManager.GetInstance().acceptCall();

			}
		});

	}

	/**
	 * setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to its
	 * intrinsic size first.
	 */
	private Drawable getDrawableID(int resourceID) {
		Drawable drawable = getResources().getDrawable(resourceID);
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight()));
		return drawable;
	}

	@Override
	public void onCallState(TcServiceCallback.CallState actState) {
		// The first callback always passes. While isFirst is true every later one returns here,
		// but once the second row has been chosen every callback is handled.
		if (callStateChanged && isFirst) {
			return;
		}
		callStateChanged = true;
		switch (actState.state) {
		// The call connected. The ringtone stops, the ring listener is told, and InCallActivity
		// starts with the details of whichever row was answered, marked as an answered incoming
		// call. This screen then finishes.
		case 2:
			stopRing();
			Intent intent = new Intent(this, InCallActivity.class);
			doCallWaiting_ringingActivity();
			if (mOnRingStartListener != null) {
				mOnRingStartListener.onFinishIncoming();
			}
			if (isFirst) {
				intent.putExtra("com.astrotek.com.sap.CALLEE", caller);
				intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
				intent.putExtra("com.astrotek.com.sap.AVATAR", firstId);
				intent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
				intent.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
				intent.putExtra("CallWaiting_ringing", "1");

			} else {
				intent.putExtra("com.astrotek.com.sap.CALLEE", secondCaller);
				intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", secondNumber);
				intent.putExtra("com.astrotek.com.sap.AVATAR", secondId);
				intent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
				intent.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
				intent.putExtra("CallWaiting_ringing", "1");
			}
			CallWaiting_ringing.this.startActivity(intent);
			this.finish();
			Log.i(TAG, "connect finish");
			break;
		// A call ended. Without a tap, the entry for the remaining caller is logged. After a tap,
		// the ring hook runs only when the service's optionReason is empty.
		case 3:
			if (!buttonClicked) {
				if (((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback
						.getInstance().mOptions) > 0)) {
					hundUpStartRing(1);
				} else {
					hundUpStartRing(0);
				}
				// The call that hung up is logged as missed; if it was the first, log the second
				String num = number;
				String name = caller;
				Long id = firstId;
				if (number.equalsIgnoreCase(actState.number)) {
					num = secondNumber;
					name = secondCaller;
					id = secondId;
				}
				final String numfinal = num;
				final String namefinal = name;
				final Long idfinal = id;
				// The log write is posted to the UI thread, because this callback may not run
				// there.
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CallLogDataSource
								.getInstance(CallWaiting_ringing.this)
								.addCallLog(numfinal, 2,
										System.currentTimeMillis(), 0, namefinal,
										idfinal, Utils.getAccountId(), 0L);

					}
				});
			} else {
				Log.i("draw", "else hundUp");
				if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
					if (((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback
							.getInstance().mOptions) > 0)) {
						hundUpStartRing(1);
					} else {
						hundUpStartRing(0);
					}
				}
			}
			// The screen closes only while the first call is still the focus. After the second was
			// chosen it stays open until state 2 or another state arrives.
			if (isFirst) {
				stopRing();
				this.finish();
				Log.i(TAG, "ringing finish");
			}

			break;
		// Any other state stops the ringtone and closes the screen.
		default:
			stopRing();
			this.finish();
			Log.i(TAG, "default finish");
			break;
		}
	}

	/**
	 * Loads the contact photo for id into row key (1 or 2). An id of -1 skips the lookup, and a
	 * missing photo shows the default avatar.
	 */
	private void setAvatar(long id, int key) {
		InputStream input = null;
		if (id != -1) {
			input = ContactsContract.Contacts.openContactPhotoInputStream(
					getContentResolver(), ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, id));
		}
		Bitmap bitmap = null;
		Bitmap defualtBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_noavatar);
		Log.i(TAG, "defalut bitmap width =" + defualtBitmap.getWidth()
				+ "height =" + defualtBitmap.getHeight());
		if (input == null) {
			if (key == 1) {
				avatar1.setImageBitmap(defualtBitmap);
			} else {
				avatar2.setImageBitmap(defualtBitmap);
			}

		} else {
			bitmap = PhoneUtils.getBitmapForInput(input);
			Log.i(TAG, "bitmap width =" + bitmap.getWidth() + "height ="
					+ bitmap.getHeight());
			Matrix matrix = new Matrix();
			// The photo is scaled to the default avatar's size. For example, a 96x96 default and a
			// 192x144 photo give sx 0.5 and sy 0.667, and the result is 96x96.
			float sx = (float) defualtBitmap.getWidth() / bitmap.getWidth();
			float sy = (float) defualtBitmap.getHeight() / bitmap.getHeight();
			Log.i(TAG, "sx =" + sx + "sy =" + sy);
			matrix.postScale(sx, sy); // 长和宽放大缩小的比例
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (key == 1) {
				avatar1.setImageBitmap(resizedBitmap);
			} else {
				avatar2.setImageBitmap(resizedBitmap);
			}

		}

	}

	@Override
	protected void onStop() {
		// Paired with onStart: turns the screen off and drops the proximity listener.
		super.onStop();
		screenKeeper.lightOffScreen();
		Interface.delProxSensorListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
		screenKeeper.lightAndUnlockScreen();
		// An empty optionReason on resume means the ringing is over. If the current state is 3,
		// the caller other than mCallerNumber is logged, then the ringtone stops and the screen
		// finishes.
		if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
			if (TcServiceCallback.getInstance().mCurrentCallState == 3) {
				String num = number;
				String name = caller;
				Long id = firstId;
				if (number.equalsIgnoreCase(TcServiceCallback.getInstance().mCallerNumber)) {
					num = secondNumber;
					name = secondCaller;
					id = secondId;
				}
				CallLogDataSource
						.getInstance(CallWaiting_ringing.this)
						.addCallLog(num, 2,
								System.currentTimeMillis(), 0, name,
								id, Utils.getAccountId(), 0L);

			}

			stopRing();
			this.finish();
			Log.i(TAG, "resume finish");
		}

		// Applies the sensor's current reading on resume, rather than waiting for the next change.
		if (Interface.proxSensorNear) {
			onProximitySensorChanged(true);
		} else {
			onProximitySensorChanged(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Interface.addProxSensorListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The call state listener is removed here, so callbacks stop as soon as finishing starts.
	 * onDestroy removes it as well for a destroy without finish.
	 */
	@Override
	public void finish() {
		super.finish();
		TcServiceCallback.delCallStateListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.delCallStateListener(this);
		Log.i("incall", String.format("%tF", System.currentTimeMillis())
				+ String.format("%tT", System.currentTimeMillis()) + TAG
				+ " onDestroy()");
		// During a configuration change isFinishing() is false, so isRunning stays true while the
		// activity is recreated.
		if(this.isFinishing()){
			isRunning = false;
		}
		
	}

	public void hundUpStartRing(int callType) {
		if (mOnRingStartListener != null) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// PhoneUtils.onKeyBackGoHome handles the back key. When it returns true the key is
		// consumed; otherwise the default handling runs.
		return PhoneUtils.onKeyBackGoHome(this, keyCode, event) ? true : super
				.onKeyDown(keyCode, event);
	}

	/**
	 * Binds the eight line buttons and the two arrows to a new LineStateHandler, passing mHandler,
	 * whose case 3 answers a call. Each call builds a new handler.
	 */
	@Override
	public LineStateHandler getLineStateHandler() {

		ledOne = (Button) this.findViewById(R.id.line1);
		ledTwo = (Button) this.findViewById(R.id.line2);
		ledThree = (Button) this.findViewById(R.id.line3);
		ledFour = (Button) this.findViewById(R.id.line4);
		ledFive = (Button) this.findViewById(R.id.line5);
		ledSix = (Button) this.findViewById(R.id.line6);
		ledSeven = (Button) this.findViewById(R.id.line7);
		ledEight = (Button) this.findViewById(R.id.line8);
		leftArrow = (Button) this.findViewById(R.id.left_arrow);
		rightArrow = (Button) this.findViewById(R.id.right_arrow);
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

	public static interface OnRingStartListener {

		/**
		 * Called from onCallState state 2 when a call connects.
		 */
		public void onFinishIncoming();

		public void RingStartCallBack1(int callType);

	}

	@Override
	public void onProximitySensorChanged(boolean isNearBy) {
		PhoneUtils.onProxSensorChangeView(this, isNearBy);
	}

	@SuppressWarnings("deprecation")
	private void RingStartCallBack(int callType) {
		String pathCallType;
		if (mSp != null) {
			String ring_type_icm = mSp.getString("RING_TONE_ICM", "");
			String ring_type_trunk = mSp.getString("RING_TONE_TRUNK", "");
			if (callType == 0) {
				pathCallType = ring_type_icm;
			} else
				pathCallType = ring_type_trunk;
			Uri ringUri = PhoneUtils.getResourceUri(mContext, R.raw.ringing);
			if (pathCallType.equals("") || pathCallType.equals("default")) {
				// A tone still playing in the static field is stopped before a new one is created,
				// so two tones never overlap.
				if (mRingTone != null && mRingTone.isPlaying()) {
					mRingTone.stop();
					mRingTone = null;
				}
				mRingTone = null;
				if (mRingTone == null) {
					mRingTone = MyRingToneManager.getRingtone(mContext, ringUri,
							-1);

				}
				if (mRingTone != null && !mRingTone.isPlaying()) {
					mRingTone.play();
				}
			} else if (!pathCallType.equals("default")
					&& !pathCallType.equals("sdk")) {
				Uri ringUri1 = Uri.parse(pathCallType);

				if (mRingTone != null && mRingTone.isPlaying()) {
					mRingTone.stop();
					mRingTone = null;
				}
				mRingTone = null;
				if (mRingTone == null) {
					mRingTone = MyRingToneManager
							.getRingtone(mContext, ringUri1, -1);
				}
				if (mRingTone != null && !mRingTone.isPlaying()) {
					mRingTone.play();
				}

			}

		}
	}

	/**
	 * Stops and clears the tone only while it is playing. A tone that is not playing keeps its
	 * reference.
	 */
	private void stopRing() {
		if (mRingTone != null && mRingTone.isPlaying()) {
			mRingTone.stop();
			mRingTone = null;
		}
	}
}
