/*
 * Shows a screen while one call is active and a second call is waiting. It fills in both parties'
 * names and contact photos from the intent extras and plays a ringback tone. It also registers for
 * call-state changes from TcServiceCallback. Each state callback either opens DialingActivity
 * (state 1) or InCallActivity (state 2), or simply closes. Before moving on, it writes a call-log
 * entry for the affected party unless a button click already wrote one. Buttons reject the waiting
 * call or end the current one, and onResume closes the screen at once when the service reports an
 * empty option reason.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.ToneRingManager;
import com.obbefen.m54.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class CallWaiting_waitanswer extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, View.OnClickListener {
	/**
	 * Static flag that onResume sets to true and onDestroy clears, so other code can see whether
	 * this screen is live.
	 */
	public static boolean isRunning = false;

	public static void setRunning(boolean run) {
		isRunning = run;
	}

	/**
	 * Static, but recreated in every onCreate and stopped in onDestroy, so a second instance
	 * replaces the tone manager of the first.
	 */
	private static ToneRingManager mToneRingManager;

	/**
	 * Callback this screen fires once in onCreate, before its own tone starts, so that whatever is
	 * playing the incoming ring can stop it.
	 */
	public interface stopIncomingRingListener {
		void onStopIncomingRing();
	}

	private Button ledOne, ledTwo, ledThree, ledFour, ledFive, ledSix,
			ledSeven, ledEight, leftArrow, rightArrow;
	private LineStateHandler lineHandler;
	private RelativeLayout newCallComingLayout;
	private LinearLayout rejectCallLayout;
	private TextView name, phoneNumber, callWaitingName;
	private ImageView avatar, callWaitingAvatar;
	private Button endBtn, rejectCallWaitingBtn;
	private String caller, secondCaller;
	private String number, secondNumber;
	private long firstId, secondId;
	public static stopIncomingRingListener mListener;
	
	/**
	 * Set by any button in onClick, which logs the call itself. onCallState then skips its own log
	 * write, so one call is not recorded twice.
	 */
	private boolean buttonClicked = false;

	public static void setStopIncomingRingListener(stopIncomingRingListener l) {
		CallWaiting_waitanswer.mListener = l;
	}

	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("incall", String.format("%tF", System.currentTimeMillis())
				+ String.format("%tT", System.currentTimeMillis())
				+ "CallWaiting_waitanswer");

		setContentView(R.layout.act_interrupt);
		// This handler is passed to LineStateHandler in getLineStateHandler, so it must exist
		// before initLineHandler runs below.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				}
			}

		};
		// The incoming ring is stopped before the ringback tone starts, so the two never overlap.
		if (mListener != null) {
			mListener.onStopIncomingRing();
		}
		int resid = R.raw.ringback_tone;
		mToneRingManager = new ToneRingManager();
		Uri uri = PhoneUtils.getResourceUri(CallWaiting_waitanswer.this, resid);
		mToneRingManager.createMedia();
		mToneRingManager.playTone(uri);
		
		TcServiceCallback.addCallSateListener(this);
		initLineHandler();
		// get Extra value from intent
		Bundle extra = getIntent().getExtras();
		caller = extra.getString("firstname");
		number = extra.getString("firstnumber");
		firstId = extra.getLong("firstavatar");

		secondCaller = extra.getString("secondname");
		secondNumber = extra.getString("secondnumber");
		secondId = extra.getLong("secondavatar");

		name = (TextView) findViewById(R.id.name);
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		callWaitingName = (TextView) findViewById(R.id.interupt_call_name);
		avatar = (ImageView) findViewById(R.id.avatar);
		callWaitingAvatar = (ImageView) findViewById(R.id.interupt_call_avatar);
		newCallComingLayout = (RelativeLayout) findViewById(R.id.interupt_call_layout1);
		endBtn = (Button) findViewById(R.id.end_call);

		rejectCallLayout = (LinearLayout) findViewById(R.id.reject_call_layout);
		rejectCallWaitingBtn = (Button) findViewById(R.id.interupt_endcall1);

		Button switchCallBtn = (Button) findViewById(R.id.switch_call);
		// Switching calls is not offered on this screen, so the shared layout's switch button is
		// hidden.
		switchCallBtn.setVisibility(View.GONE);
		// set data into UI
		setData();
		// assign Event for button

		newCallComingLayout.setOnClickListener(this);
		endBtn.setOnClickListener(this);
		rejectCallWaitingBtn.setOnClickListener(this);
		rejectCallLayout.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Display the some neccessary information
	 */
	private void setData() {
		// get data for Caller1
		name.setText(caller);
		phoneNumber.setText(number);
		setAvatar(firstId, false);

		// get data for Caller2
		if (secondCaller.equalsIgnoreCase("")) {
			callWaitingName.setText(secondNumber);
		} else
			callWaitingName.setText(secondCaller);
		setAvatar(secondId, true);
	}

	/**
	 * The function handle get Avatar from the contact book base on the
	 * contactId
	 * 
	 * @param id
	 */
	private void setAvatar(long id, boolean isFromCallWaiting) {
		InputStream stream = null;

		if (id != -1) {
			// Builds the contact's URI by appending the id to the contacts content URI, which
			// openContactPhotoInputStream then reads.
			Uri personUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, id);
			stream = ContactsContract.Contacts
					.openContactPhotoInputStream(getContentResolver(),
							personUri);
		}
		if (stream == null) {
			if (isFromCallWaiting) {
				callWaitingAvatar.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_noavatar));
			} else {
				avatar.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_noavatar));
			}
		} else {
			if (isFromCallWaiting) {
				callWaitingAvatar.setImageBitmap(PhoneUtils
						.getBitmapForInput(stream));
			} else
				avatar.setImageBitmap(PhoneUtils.getBitmapForInput(stream));
		}
		return;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * When the activity is not visible to the user
	 */

	@Override
	protected void onStop() {
		super.onStop();
	};

	/**
	 * When the activity destroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("incall", String.format("%tF", System.currentTimeMillis())
				+ String.format("%tT", System.currentTimeMillis()) + "CallWaiting_waitanswer onDestroy() ");
		if (mToneRingManager != null) {
			mToneRingManager.stopTone();
		}
		// isRunning is cleared and the listener removed on every destroy.
		isRunning = false;
		if (isFinishing()) {
			isRunning = false;
		}
		TcServiceCallback.delCallStateListener(this);
	};

	@Override
	public void onResume() {
		super.onResume();
		setRunning(true);
		// without an option reason the waiting state is over: log the call and close
		if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
			int state = TcServiceCallback.getInstance().mCurrentCallState;
			switch (state) {
			case 1:
				CallLogDataSource.getInstance(this).addCallLog(secondNumber,
						2, System.currentTimeMillis(),
						0, secondCaller, secondId, Utils.getAccountId(), 0);

				break;
			case 3:
				CallLogDataSource.getInstance(this).addCallLog(number,
						0, System.currentTimeMillis(),
						0, caller, firstId, Utils.getAccountId(), 0);

				break;
			default:
				break;

			}
			finish();
		}

	}

	@Override
	public void doCallWaiting_waitanswerActivity() {
		super.doCallWaiting_waitanswerActivity();

	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		int state = cs.state;
		switch (state) {
		case 1:
			if (!buttonClicked) {
				// The log write is posted through runOnUiThread, so it runs on the main thread
				// whichever thread delivered the callback.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CallLogDataSource.getInstance(CallWaiting_waitanswer.this).addCallLog(secondNumber,
								2,
								System.currentTimeMillis(), 0, secondCaller,
								secondId, Utils.getAccountId(), 0);
					}
				});
			}
			Intent alertingIntent = new Intent(this, DialingActivity.class);
			alertingIntent.putExtra("com.astrotek.com.sap.CALLEE", caller);
			alertingIntent.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
			alertingIntent.putExtra("com.astrotek.com.sap.AVATAR", firstId);
			alertingIntent
					.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
			alertingIntent.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);
			alertingIntent.putExtra("com.obbefen.m54.ringbacktone", true);
			doCallWaiting_waitanswerActivity();
			startActivity(alertingIntent);
			finish();
			break;
		case 2:
			// the call is established
			Intent answerIntent = new Intent(this, InCallActivity.class);
			answerIntent.putExtra("com.astrotek.com.sap.CALLEE", caller);
			answerIntent.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
			answerIntent.putExtra("com.astrotek.com.sap.AVATAR", firstId);
			answerIntent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
			answerIntent.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
			// Tells InCallActivity that it was reached from the call-waiting screen.
			answerIntent.putExtra("CallWaiting_ringing", "1");
			// Brings an existing InCallActivity task forward if there is one and keeps it out of
			// the recents list.
			answerIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			doCallWaiting_waitanswerActivity();
			startActivity(answerIntent);
			finish();
			break;
		case 3:
			if (!buttonClicked) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CallLogDataSource.getInstance(CallWaiting_waitanswer.this).addCallLog(number,
								0,
								System.currentTimeMillis(), 0, caller,
								firstId, Utils.getAccountId(), 0);
					}
				});
			}
			doCallWaiting_waitanswerActivity();
			finish();
			break;
		default:
			doCallWaiting_waitanswerActivity();
			finish();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the helper consumes the key (it returns true), the event stops here; otherwise
		// normal key handling applies.
		if (PhoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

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
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the waiting call does not answer it. Instead it publishes the max_call_reached
		// message, with type 0, to ErrorCodeSubject observers.
		case R.id.interupt_call_layout1:
			ErrorCodeSubject errorCodeSubscriber = ErrorCodeSubject
					.getInstance();
			errorCodeSubscriber.setMessage(getString(R.string.max_call_reached));
			errorCodeSubscriber
					.setMessageType(0);
			errorCodeSubscriber.notifyObservers();
			break;
		// The reject layout and the reject button act the same: each rejects the waiting call and
		// logs the waiting caller with type 2.
		case R.id.reject_call_layout:
			buttonClicked = true;
			TcCallManager.GetInstance().rejectCall();
			CallLogDataSource.getInstance(this).addCallLog(secondNumber,
					2,
					System.currentTimeMillis(), 0, secondCaller,
					secondId, Utils.getAccountId(), 0);
			break;
		case R.id.interupt_endcall1:
			buttonClicked = true;
			TcCallManager.GetInstance().rejectCall();
			CallLogDataSource.getInstance(this).addCallLog(secondNumber,
					2,
					System.currentTimeMillis(), 0, secondCaller,
					secondId, Utils.getAccountId(), 0);
			break;
		// Ends the current call and logs the first caller with type 0. This is the same entry the
		// state 3 callback would write, which buttonClicked suppresses.
		case R.id.end_call:
			buttonClicked = true;
			TcCallManager.GetInstance().endCall();
			CallLogDataSource.getInstance(this).addCallLog(number,
					0,
					System.currentTimeMillis(), 0, caller, firstId,
					Utils.getAccountId(), 0);
			break;
		}
	}
}
