/*
 * Shows an outgoing call while it is being set up: it reads the callee, number, contact id and
 * call type from the launching intent, can play a ringback tone, and places the call through
 * TcCallManager unless the service already reports state 1. Call-state reports arrive on
 * onCallState and are re-posted to the handler, which keeps the previous and current state so it
 * can tell a repeated state-1 report, which goes to a call-waiting screen, from a first one, which
 * refreshes the shown number, name and avatar. State 2 hands off to InCallActivity, an ODP monitor
 * screen or the existing in-call screen's second-call path, while state 0, states 4 to 6 after
 * state 1, and the end button finish the activity. onDestroy unregisters the six listeners added
 * in onCreate, stops the shared static tone manager, and when finishing may write a call-log entry
 * and end a call still in state 1.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.line.LineStatus;
import com.obbefen.m54.odp.Monitor_odp_Activity;
import com.obbefen.m54.odp.control.ODPCallWaitingWaitAnswer;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.ToneRingManager;
import com.obbefen.m54.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Besides being a screen, the activity is a callback target for call state, special page status,
 * ring tone, ringback tone, protocol errors, the incoming screen's stop-ringback signal and the
 * proximity sensor.
 */
public class DialingActivity extends HomeToIntentActivity implements TcServiceCallback.ICallStateListener,
		TcServiceCallback.IOnSpecialStatus, TcServiceCallback.IGetRingTone,
		IncomingActivity.stopRingBackToneListener, Interface.IProxSensorListener,
		TcServiceCallback.IRingBackTone, TcServiceCallback.IProtocolErrorInfoListener{
	private static final String TAG = "DialingActivity";
	/**
	 * Status codes compared in gainSpecialStatus, and only when its call type equals
	 * CALL_TYPE_PAGE.
	 */
	public static final int CALL_STATU_PAGE_IN_PROGRESS = 1;
	public static final int CALL_STATU__PAGE_UNVAILABLE = 2;
	public static final int CALL_TYPE_PAGE = 3;

	public static final String EXTRA_RING_BACK_TONE = "com.obbefen.m54.ringbacktone";
	/**
	 * Handler message id for the delayed self-finish; it is above the call-state ids 0 to 6
	 * handled in the same switch, so the two kinds never collide.
	 */
	private static final int FINISH_ACTIVITY = 1000;

	/**
	 * Static, so other screens can see it; it turns true only at the end of a full onCreate and
	 * false in onDestroy.
	 */
	public static boolean isRunning = false;
	/**
	 * state and preState start at different values so the first state report never looks like a
	 * repeat: a first report of 1 leaves preState -1 and state 1.
	 */
	private int state = -1;
	private int preState = -2;
	private ImageView avatar;
	private TextView curStatus, name, mPhoneNumber;
	private Button endBtn, muteBtn, speakerBtn, keyboardBtn, holdBtn,
			transferBtn, newCallBtn;
	private AudioManager audioManager;
	private Bitmap bitmap;
	private TcServiceCallback.CallState cs;
	private String callee = "", number = "";
	private long id = -1;
	private int mOdpId = -1;
	private int mCallType = -1;
	/**
	 * endClicked and isIdle are read in onDestroy, once the activity is finishing, to decide
	 * whether to end the call and whether to add a call-log entry.
	 */
	private boolean endClicked = false;
	private boolean isIdle = false;
	/**
	 * Set when the dialed number starts with '*'; onResume then schedules a finish three seconds
	 * later.
	 */
	private boolean numberStringInvalid = false;
	/**
	 * Static, so one ringback player is shared by every instance; each place that starts a tone
	 * stops any existing one first.
	 */
	private static ToneRingManager mToneRingManager;
	private boolean isLine;
	private Bundle extras;
	private PhoneUtils.PhoneType mPhoneType;
	private boolean isRingbackTone;

	@Override
	public void doWidthDialingActivity() {
		super.doWidthDialingActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each registration here is undone in onDestroy, so callbacks stop reaching a destroyed
		// instance.
		IncomingActivity.setStopIncomingRingListener(this);
		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addRingBackToneListener(this);
		TcServiceCallback.addIProtocolErrorInfoListener(this);
		String strTimeDate = String.format("%tF", System.currentTimeMillis()); // dateFormat
		String strTimeTime = String.format("%tT", System.currentTimeMillis()); // timeFormat
		Log.i("incall", strTimeDate + strTimeTime + TAG);
		
		// getInt without a default returns 0 when the key is missing; initComponents reads the
		// same key again with a default of -1, and that later value is the one the rest of the
		// class uses.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			mCallType = extras.getInt("com.obbefen.com.Call_TYPE");
		}
		
		isRingbackTone =false;
		if (extras != null) {
			// Ringback is played only when the caller asks for it through EXTRA_RING_BACK_TONE;
			// without extras the flag stays false.
			isRingbackTone = extras.getBoolean(EXTRA_RING_BACK_TONE, false);
			if (isRingbackTone) {
				// A tone left by an earlier instance is stopped and dropped before a new player is
				// built, so two tones never overlap.
				if (mToneRingManager != null) {
					mToneRingManager.stopTone();
					mToneRingManager = null;
				}
				int resId = R.raw.ringback_tone;
				// play ringback
				mToneRingManager = new ToneRingManager();
				Uri uri = PhoneUtils.getResourceUri(this, resId);
				mToneRingManager.createMedia();
				mToneRingManager.playTone(uri);
				
			}
		}
		// These flags let the calling screen appear over the lock screen, dismiss the keyguard,
		// turn the display on and keep it on while dialing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Bundle extras2 = getIntent().getExtras();
		if (extras2 != null) {
			// This local number hides the field only inside this block; the dialing decision
			// further down reads the field filled by initComponents.
			String number = extras2.getString("com.astrotek.com.sap.CALL_NUMBER");
			// Numbers that PhoneUtils classes as notify numbers do not mark the app as in-dialing.
			if (!PhoneUtils.isNotifyNumber(number)) {
				Settings.getInstance().setInDialing(true);
			}
		}
		setContentView(R.layout.act_dialing);
		this.initComponents();

		// When the service already reports state 1, the call is under way, so only the local state
		// is set and no second call is placed.
		if (TcServiceCallback.getInstance().mCurrentCallState == 1) {
			state = 1;
		}else{
			if(TextUtils.isEmpty(number)){
				// With no number nothing is dialed and onCreate returns here, before the
				// special-status and ring-tone listeners are added and before isRunning is set.
				return;
			}else{
				Log.i(TAG, "makeCal number =" + number);
				TcCallManager.GetInstance().makeCall(
						PhoneUtils.formatPhoneNumber(number));
			}
		}
		TcServiceCallback.addSpecialStatus(this);
		TcServiceCallback.addRingToneStatus(this);

		isRunning = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The proximity listener lives only between onStart and onStop, unlike the call listeners,
		// which span onCreate to onDestroy.
		Interface.addProxSensorListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Interface.delProxSensorListener(this);
	}

	/**
	 * init component
	 * */
	private void initComponents() {
		// Kept in a field as well as used here; every value below comes from these extras, and
		// when they are null the fields keep their initial values.
		extras = getIntent().getExtras();
		if (extras != null) {
			callee = extras.getString("com.astrotek.com.sap.CALLEE");
			Log.i(TAG, "---->Dialing initComponents =" + getString(R.string.broadcast));
			number = extras.getString("com.astrotek.com.sap.CALL_NUMBER");
			id = extras.getLong("com.astrotek.com.sap.AVATAR");
			mOdpId = extras.getInt("odpid");
			mCallType = extras.getInt("com.obbefen.com.Call_TYPE", -1);
			isLine = extras.getBoolean("com.astrotek.com.sap.CALL_TYPE_LINE", false);
			Log.i("---->Dialing", "callee=" + callee + " number=" + number);
		}
		
		this.initLineHandler();

		curStatus = (TextView) this.findViewById(R.id.current_status);
		curStatus.setText(R.string.calling);
		name = (TextView) this.findViewById(R.id.name);
		mPhoneType = PhoneUtils.getPhoneType(number);
		// The callee name is shown only for a normal call with a non-empty name; other phone types
		// leave the name view as the layout sets it.
		if(mPhoneType == PhoneUtils.PhoneType.NormalCall){
			if(!TextUtils.isEmpty(callee)){
				name.setText(callee);
			}
		}
		mPhoneNumber = (TextView) this.findViewById(R.id.phone_number);
		Log.i(TAG, "mPhoneType ="+mPhoneType);
		Log.i(TAG, "number =" + number);
		Log.i(TAG, "callee =" + callee);
		// The number may carry "%23" for '#', so "100%23" is shown as "100#"; the field itself
		// keeps the encoded form.
		if(!TextUtils.isEmpty(number)){
			String copyNumber = number;
			mPhoneNumber.setText(copyNumber.replaceAll("%23", "#"));
		}else{
			mPhoneNumber.setText(number);
		}
		// Any exception while checking the prefix is printed and ignored, so the screen still
		// builds.
		try {
			if (number != null && !number.equalsIgnoreCase("")) {
				char[] firstLetter = number.toCharArray();
				if (firstLetter.length > 0) {
					// A leading '*' marks the number as one that should not stay on this screen;
					// onResume acts on the flag.
					if (firstLetter[0] == '*') {
						numberStringInvalid = true;
					}
					// Only numbers longer than four characters that start with "pstn" in any case,
					// such as "PSTN1", show the accept-call text and hide the number; "pstn" alone
					// is not long enough.
					if (firstLetter.length > 4
							&& number.substring(0, 4).equalsIgnoreCase("pstn")) {
						curStatus.setText(getString(R.string.accept_call));
						mPhoneNumber.setText("");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		avatar = (ImageView) this.findViewById(R.id.avatar);
		setAvatar(id, number);
		endBtn = (Button) findViewById(R.id.end);
		muteBtn = (Button) findViewById(R.id.mute);
		speakerBtn = (Button) findViewById(R.id.speaker);
		keyboardBtn = (Button) findViewById(R.id.keypad);
		holdBtn = (Button) findViewById(R.id.hold);
		transferBtn = (Button) findViewById(R.id.transfer);
		newCallBtn = (Button) findViewById(R.id.flash);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Log.i("draw", "audioManager.isSpeakerphoneOn() ="
				+ audioManager.isSpeakerphoneOn());
		// The speaker button opens with the audio manager's current speakerphone state, so a
		// speaker left on earlier shows as pressed.
		speakerBtn
				.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
						: R.drawable.incall_bg);
		speakerBtn
				.setCompoundDrawables(
						null,
						getDrawableID(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
								: R.drawable.incall_bg2_normal), null, null);
		muteBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg1_normal), null, null);

		keyboardBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg3_normal), null, null);
		holdBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg4_normal), null, null);
		transferBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg5_normal), null, null);
		newCallBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg6_normal), null, null);
		// Only the end and speaker buttons stay usable while dialing; the other five are disabled
		// with their greyed images.
		disableButtons();
		/** register button listener **/
		endBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("HomeToIntentHelper", "EGNIN: endDialing");
				// Setting both flags lets onDestroy both log the call and end a call still
				// reported in state 1.
				endClicked = true;
				isIdle = true;
				TcServiceCallback.CallState sc = Settings.getInstance().getCallState2();
				// The end request is sent only when Settings holds a call state whose
				// optionalReason is empty; the screen finishes either way.
				if (sc != null) {
					if (TextUtils.isEmpty(sc.optionalReason)) {
						TcCallManager.GetInstance().endCall();
					}
				}
				doWidthDialingActivity();
				finish();
				Log.i("HomeToIntentHelper", "END: endDialing");
			}

		});

		// The keypad button has an empty listener and is disabled by disableButtons.
		keyboardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		speakerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The state is toggled first and then read back, so both the background and the
				// icon follow the state the audio manager reports after the change.
				audioManager.setSpeakerphoneOn(!audioManager
						.isSpeakerphoneOn());
				speakerBtn
						.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
								: R.drawable.incall_bg);
				speakerBtn
						.setCompoundDrawables(
								null,
								getDrawableID(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
										: R.drawable.incall_bg2_normal), null,
								null);
			}
		});

	}

	/**
	 * get drawable and set boundary
	 * 
	 * @param id
	 *            - drawable id
	 * @return drawable
	 */
	private Drawable getDrawableID(int id) {
		// setCompoundDrawables draws a drawable at its bounds, so the bounds are set to the
		// intrinsic size here; without them the icons would not show at their natural size.
		Drawable d = getResources().getDrawable(id);
		d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d
				.getIntrinsicHeight()));
		return d;
	}

	/**
	 * Each of the five buttons gets three changes: disabled, a disabled background and the
	 * matching disabled icon from the incall_bg1 to bg6 set.
	 */
	private void disableButtons() {
		muteBtn.setEnabled(false);
		holdBtn.setEnabled(false);
		transferBtn.setEnabled(false);
		newCallBtn.setEnabled(false);
		keyboardBtn.setEnabled(false);
		muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		newCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		keyboardBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		muteBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg1_disable), null, null);

		holdBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg4_disable), null, null);
		transferBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg5_disable), null, null);
		newCallBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg6_disable), null, null);
		keyboardBtn.setCompoundDrawables(null,
				getDrawableID(R.drawable.incall_bg3_disable), null, null);
	}

	/**
	 * set contact avatar
	 * 
	 * @param id
	 *            avatar id
	 * */
	private void setAvatar(long id,String phoneNumber) {
		InputStream input = null;
		Resources resources = getResources();
		// Call types 0 and 1 always show the door-phone picture and skip the contact lookup, the
		// same types that state 2 sends to Monitor_odp_Activity.
		if (mCallType == 0 || mCallType == 1) {
			bitmap = BitmapFactory.decodeResource(resources,
					R.drawable.ic_doorphone);
		} else {

			// An id of -1 means there is no contact, so no photo stream is opened and the
			// phone-type fallback is used.
			if (id != -1) {
				input = ContactsContract.Contacts.openContactPhotoInputStream(
						getContentResolver(),
						ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI, id));
			}
			// With no photo, broadcast and broadcast-group numbers get the broadcast picture,
			// voicemail numbers the voicemail one, and all others the no-avatar picture.
			if (input == null) {
				mPhoneType = PhoneUtils.getPhoneType(phoneNumber);
				if(mPhoneType == PhoneUtils.PhoneType.BroadCall ||mPhoneType==PhoneUtils.PhoneType.BroadGroup ){
					bitmap = BitmapFactory.decodeResource(resources,
							R.drawable.function_broadcast);
				}else{
					if(mPhoneType ==PhoneUtils.PhoneType.VoiceMailCall){
						bitmap = BitmapFactory.decodeResource(resources,
								R.drawable.function_voicemail);
					}else{
						bitmap = BitmapFactory.decodeResource(resources,
								R.drawable.ic_noavatar);
					}
				}

			} else {
				bitmap = PhoneUtils.getBitmapForInput(input);
			}
		}
		// The decoded bitmap is also held in the field so onDestroy can recycle it.
		avatar.setImageBitmap(bitmap);
	}

	@Override
	public void onAttachedToWindow() {
		// The window type depends on the platform level: level 14 and below get the raw value,
		// later levels the keyguard dialog type.
		if (Build.VERSION.SDK_INT <= 14) {
			getWindow().setType(2004);// TYPE_KEYGUARD
		} else {
			getWindow()//
					.setType(
							WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);// 2009
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts FINISH_ACTIVITY three seconds after each resume while the flag is set; the handler
		// then ends the call and finishes.
		if (numberStringInvalid) {
			Message msg = new Message();
			msg.what = FINISH_ACTIVITY;
			handler.sendMessageDelayed(msg, 3 * 1000);
		}
		// Re-applies the sensor state seen by Interface, since changes that came while the
		// listener was removed in onStop were not delivered here.
		if(Interface.proxSensorNear){
			onProximitySensorChanged(true);
		}else{
			onProximitySensorChanged(false);
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		isRingbackTone=false;
		// Clears the second-call flag only when a second call had been started from
		// InCallActivity.
		if(InCallActivity.startMake2ndCall){
			InCallActivity.hasMake2ndCall=false;
		}
		
		Log.i("incall", "Dialing Activity ondestory startMake2ndCall"
				+ InCallActivity.startMake2ndCall);
		Log.i("incall", "Dialing Activity ondestory hasMake2ndCall "
				+ InCallActivity.hasMake2ndCall);

		// Removes every listener that onCreate registered, including the incoming screen's
		// stop-ringback listener, which is set back to null.
		TcServiceCallback.delCallStateListener(this);
		TcServiceCallback.delRingToneStatus(this);
		IncomingActivity.setStopIncomingRingListener(null);
		TcServiceCallback.delSpecialStatus(this);
		TcServiceCallback.delRingBackToneListener(this);
		TcServiceCallback.delIProtocolErrorInfoListener(this);
		
		String strTimeDate = String.format("%tF", System.currentTimeMillis()); // dateFormat
		String strTimeTime = String.format("%tT", System.currentTimeMillis()); // timeFormat
		Log.i("incall", strTimeDate + strTimeTime + TAG+" onDestroy()");



		Log.i("HomeToIntentHelper", "onDestroy()");
		isRunning = false;

		// Stops the shared static player here too, since the ringback could still be playing when
		// the screen goes.
		if (mToneRingManager != null) {
			Log.i(TAG, "onStopRingBackTone()");
			mToneRingManager.stopTone();
			mToneRingManager = null;
		}
		// The avatar bitmap is recycled once the activity is destroyed, unless it is already
		// recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		
		Log.d("tt", "------------ DailingActivity ondestroy");
		// Logging and ending the call happen only when the activity is really finishing, not when
		// it is destroyed for a configuration change.
		if (this.isFinishing()) {
			if (isIdle) {
				
				// A call-log entry is written only if the service's previous visual state was 1
				// when the screen went idle.
				if(TcServiceCallback.getInstance().preVisualState == 1){
					Log.i("<---","add call log. 1");
					String copyNumber = number;
					if(!TextUtils.isEmpty(copyNumber)){
						copyNumber = copyNumber.replaceAll("%23","#");//call number must replace %23 with #
					}
					
					// Entries for the line keys pstn1 to pstn4 and ipa1 to ipa4 are skipped in any
					// letter case; a null number is skipped as well.
					if (copyNumber != null && !copyNumber.equalsIgnoreCase("pstn1")
							&& !copyNumber.equalsIgnoreCase("pstn2")
							&& !copyNumber.equalsIgnoreCase("pstn3")
							&& !copyNumber.equalsIgnoreCase("pstn4")
							&& !copyNumber.equalsIgnoreCase("ipa1")
							&& !copyNumber.equalsIgnoreCase("ipa2")
							&& !copyNumber.equalsIgnoreCase("ipa3")
							&& !copyNumber.equalsIgnoreCase("ipa4")) {
						CallLogDataSource.getInstance(this).addCallLog(copyNumber,
								0,
								System.currentTimeMillis(), 0, callee, id,
								Utils.getAccountId(),0);
					} else {
						Log.i(TAG, "ipax/pstnx, don't store call log");
					}
					// The speakerphone is switched off only on this logged-call path.
					audioManager.setSpeakerphoneOn(false);
				}
			}
			// After an end click, a call the service still reports in state 1 is ended here, which
			// may be a second end request after the button's own.
			if (endClicked) {
				if (TcServiceCallback.getInstance().mCurrentCallState == 1) {
					TcCallManager.GetInstance().endCall();
					Log.d(TAG, "---------DialingActivity: endCall()----------");
				}
			}
			Log.d("tt", "---------DialingActivity: ondestroy: finishing----------");

		}
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		
		// Each report is re-posted to the handler with its state as the message id and the
		// CallState as its object, so all state handling runs in handleMessage.
		Message message = new Message();
		message.what = cs.state;
		message.obj = cs;
		handler.sendMessage(message);

	}

	/**
	 * Created when the activity is built, so it uses that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only CallState messages shift state into preState and store cs; FINISH_ACTIVITY
			// carries no object and leaves them alone.
			if (msg.obj instanceof TcServiceCallback.CallState) {
				preState = state;
				state = msg.what;
				cs = (TcServiceCallback.CallState) msg.obj;
			}
			switch (msg.what) {
			case 0:
				// A remote hang-up before any end click marks the screen idle so onDestroy may log
				// the call; the screen finishes in both cases.
				if (!endClicked) {
					if ("allpage".equals(TcServiceCallback.getInstance().mCallerNumber)) {
						PhoneUtils.PhoneType type = PhoneUtils.PhoneType.BroadCall;
					}
					isIdle = true;
				}
				finish();
				break;
			case 1:
				
				Log.i(TAG,"********* preState="+preState);
				Log.i(TAG,"********* state=" + state);
				Log.i(TAG,"********* TcServiceCallback.optionReason="+TcServiceCallback.getInstance().optionReason);
				Log.i(TAG,"********* CallWaiting_waitanswer.isRunning="+ CallWaiting_waitanswer.isRunning);
				Log.i("incall","********* InCallActivity.hasMake2ndCall="+ InCallActivity.hasMake2ndCall);
				
				// A second state-1 report in a row with a non-empty optionReason means a
				// call-waiting situation, but only when no call-waiting screen is running and no
				// second call is being made.
				if ((preState == state)
						&& (!(TcServiceCallback.getInstance().optionReason
								.equalsIgnoreCase(""))) && !CallWaiting_waitanswer.isRunning
						&& !InCallActivity.hasMake2ndCall) {
					Log.e(TAG, "11TC_VISUAL_STATE_WAIT_ANSWER");
					Intent intent = new Intent();
					// A non-negative index from Utils sends the call to the ODP call-waiting
					// screen with that index; otherwise the normal call-waiting screen is used.
					int odpIndex = Utils.skipNormalProcessAndToOdp(cs);
					if (odpIndex >= 0) {
						intent.setClass(DialingActivity.this, ODPCallWaitingWaitAnswer.class);
						intent.putExtra("fromewhere", "DialingActivity");
						intent.putExtra("odpId", odpIndex);
					} else {
						intent.setClass(DialingActivity.this, CallWaiting_waitanswer.class);
					}

					// The first call's details come from the fields, which a previous state-1
					// report may have updated from the contact lookup.
					intent.putExtra("firstname", callee);
					intent.putExtra("firstnumber", number);
					intent.putExtra("firstavatar", id);
					String optionReason = TcServiceCallback.getInstance().optionReason;
					String[] flags = optionReason.split("\\;");
					// optionReason is split at ";" and then at "=": for "x;num=201;name=Desk",
					// flags[1] gives secondNumber "201" and flags[2] gives the name "Desk". A
					// missing field counts as empty.
					String[] nums = (flags.length > 1 ? flags[1] : "").split("\\=");
					String secondNumber = "";
					if (nums.length > 1) {
						secondNumber = nums[1];
					}
					String[] secondInfo = Utils.getContactInfo(
							secondNumber, DialingActivity.this);
					// no number given: use the display name from the option reason
					if (TextUtils
							.isEmpty(secondNumber)
							&& !TextUtils
									.isEmpty(TcServiceCallback.getInstance().optionReason)) {
						String[] displayname = (flags.length > 2 ? flags[2] : "").split("\\=");
						if (displayname.length > 1) {
							secondInfo[0] = displayname[1];
							Log.i("displayname",
									"display[1]  =" + displayname[1]);
						}
					}

					// The second name is the contact name, or the display name from optionReason
					// when no number was given; its id is parsed from the lookup's second entry.
					intent.putExtra("secondnumber", secondNumber);
					intent.putExtra("secondname", secondInfo[0]);
					intent.putExtra("secondavatar",
							Long.parseLong(secondInfo[1]));
					startActivity(intent);
					doWidthDialingActivity();
					finish();
					Log.e(TAG, "22TC_VISUAL_STATE_WAIT_ANSWER");
					break;
				}
				// A state-1 report that is new while a call-waiting reason, screen or second call
				// exists is ignored, as is any report with no CallState.
				if (((preState != state)
						&& (!(TcServiceCallback.getInstance().optionReason
								.equalsIgnoreCase(""))
								|| CallWaiting_waitanswer.isRunning
								|| InCallActivity.hasMake2ndCall))
						|| cs == null) {
					break;
				}
				// From here on the shown number, name and avatar are refreshed from the number the
				// service reports.
				mPhoneType = PhoneUtils.getPhoneType(cs.number);
				
				String disNumber = null;
				// Non-normal numbers show a fixed "allpage" for broadcast calls and the raw number
				// for voicemail and broadcast groups; any other type leaves disNumber null, so the
				// number view is cleared.
				if(mPhoneType != PhoneUtils.PhoneType.NormalCall){
					if(mPhoneType == PhoneUtils.PhoneType.BroadCall){
						disNumber = "allpage";//ALL PAGE
					}else if(mPhoneType == PhoneUtils.PhoneType.VoiceMailCall){
						disNumber = cs.number;
					}else if(mPhoneType == PhoneUtils.PhoneType.BroadGroup){
						disNumber = cs.number;
					}
					if (!TextUtils.isEmpty(disNumber)) {
						String copyNumber = disNumber;
						mPhoneNumber.setText(copyNumber.replaceAll("%23", "#"));
					} else {
						mPhoneNumber.setText(disNumber);
					}
				}else{
					if (!TextUtils.isEmpty(cs.number)) {
						String copyNumber = cs.number;
						mPhoneNumber.setText(copyNumber
								.replaceAll("%23", "#"));
					} else {
						mPhoneNumber.setText(cs.number);
					}
				}

				// The lookup returns the name in entry 0 and the contact id as decimal text in
				// entry 1; the fields are updated so later hand-offs and the call log use the
				// resolved contact.
				String[] info = Utils.getContactInfo(cs.number, DialingActivity.this);
				if (info != null) {
					setAvatar(Long.parseLong(info[1]), cs.number);
					name.setText(info[0]);
					callee = info[0];
					DialingActivity.this.number = cs.number;
					id = Long.parseLong(info[1]);
				}
				break;
			case FINISH_ACTIVITY:
				// Treated like an end-button press, so onDestroy may end the call and log it.
				endClicked = true;
				isIdle = true;
				doWidthDialingActivity();
				finish();
				break;
			// State 2 hands the call to another screen; this screen finishes afterwards on every
			// path.
			case 2:
				Log.d("incall", "DialingActivity() ENTER two call .hasMake2ndCall"
						+ InCallActivity.hasMake2ndCall);
				Log.d("incall",
						"DialingActivity() ENTER two call .lineKeyforVmPage"
								+ InCallActivity.lineKeyforVmPage);
				Log.d("incall",
						"DialingActivity() ENTER two call .isGetLine ="
								+ LineStatus.getInstance().isGetLine());
				LineStatus.getInstance().setLineX();
				// A second call, a voicemail or page line key, or a line grab goes to the existing
				// in-call screen; the two one-shot flags are cleared first so they serve a single
				// hand-off.
				if(InCallActivity.hasMake2ndCall || InCallActivity.lineKeyforVmPage || LineStatus.getInstance().isGetLine()){
					if (InCallActivity.lineKeyforVmPage) {
						InCallActivity.lineKeyforVmPage = false;
					}
					if (LineStatus.getInstance().isGetLine()) {
						LineStatus.getInstance().setGetLine(false);
					}
					InCallActivity incall = Settings.getInstance()
							.getInCallActivity();
					// With no in-call screen registered in Settings, nothing is started and this
					// screen only finishes.
					if (incall != null) {

						Log.i("draw", "two call mCallType =" + mCallType);
						incall.secondCallConnected(callee, number, id, mCallType);
						Intent intent = new Intent();
						intent.setClass(DialingActivity.this, InCallActivity.class);
						intent.setAction("dailing");
						intent.putExtra("com.obbefen.com.Call_TYPE", mCallType);
						intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						doWidthDialingActivity();
						startActivity(intent);
					}

				} else if (!CallWaiting_waitanswer.isRunning) {
					// Only call types 0 and 1 open the monitor screen; other set types except the
					// voicemail type start nothing here.
					if (mCallType != -1 && mCallType != FunctionActivity.TYPE_CALL_VM) {
						if (mCallType == 0 || mCallType == 1) {
							Log.d(TAG, "DialingActivity()mCallType == 0 || mCallType == 1");
							Intent i = new Intent();
							i.setClass(DialingActivity.this, Monitor_odp_Activity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							i.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
							i.putExtra("com.astrotek.com.sap.AVATAR", id);
							i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
							i.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);
							i.putExtra("odpid", mOdpId);
							doWidthDialingActivity();
							startActivity(i);
						}
					} else {
							// Reached for call type -1 and for the voicemail type; the number
							// passed on is the one the service reports, not this screen's field.
							Log.d(TAG, "DialingActivity() mCallType == -1");
							Intent intent = new Intent();
							intent.setClass(DialingActivity.this,
									InCallActivity.class);
							intent.putExtra("com.astrotek.com.sap.CALLEE", callee);
							intent.setAction("dailing");
							intent.putExtra("com.astrotek.com.sap.CALL_NUMBER",
									TcServiceCallback.getInstance().mCallerNumber);
							intent.putExtra("com.astrotek.com.sap.AVATAR", id);
							intent.putExtra("com.obbefen.com.Call_TYPE", mCallType);
							// Line calls carry the line flag and all others the outgoing flag,
							// never both.
							if(isLine){
								intent.putExtra("com.astrotek.com.sap.CALL_TYPE_LINE", true);
							}else{
								intent.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);
							}
							
							intent.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
							doWidthDialingActivity();
							startActivity(intent);
					}
				}
				finish();
				break;
			// States 4, 5 and 6 log the call and finish only when the previous state was 1;
			// otherwise the report is ignored.
			case 4:
			case 5:
			case 6:
				if (preState == 1) {
					Log.i("<---","add call log. 2");
					CallLogDataSource.getInstance(DialingActivity.this).addCallLog(number,
							0,
							System.currentTimeMillis(), 0, callee, id,
							Utils.getAccountId(),0L);
					doWidthDialingActivity();
					finish();
				}
				break;
			}
		}

	};



	@Override
	public void gainSpecialStatus(int callType, int code) {
		// Only page calls with codes 1 or 2 publish a message to the error-code observers; any
		// other type or code is ignored.
		if (callType == CALL_TYPE_PAGE) {
			if (code == CALL_STATU_PAGE_IN_PROGRESS) {
				Log.i(TAG, "dialing CALL_STATU_PAGE_IN_PROGRESS");
				ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
				codeSubject.setMessage(
						getString(R.string.paging_in_progress));
				codeSubject.setMessageType(0);
				// notify
				codeSubject.notifyObservers();
			} else if (code == CALL_STATU__PAGE_UNVAILABLE) {
				ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
				codeSubject.setMessage(
						getString(R.string.paging_unvailable));
				codeSubject.setMessageType(0);
				// notify
				codeSubject.notifyObservers();
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When PhoneUtils handles the key as back-to-home it is consumed here; all other keys go
		// to the default handling.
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
		lineHandler = new LineStateHandler(
				new WeakReference<Activity>(this), getMainLooper());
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

	private LineStateHandler lineHandler;
	private Button ledOne, ledTwo, ledThree, ledFour, ledFive, ledSix, ledSeven,
			ledEight;
	private Button leftArrow, rightArrow;

	@Override
	public void onRingTone(int code) {
		// Only code 5 stops the ringback and drops the shared player; other codes change nothing.
		if (code == 5) {
			if(mToneRingManager != null){
				mToneRingManager.stopTone();
				mToneRingManager = null;
			}
		}

	}

	@Override
	public void onStopRingBackTone() {
		// Stops the tone and closes the screen; the player stays in the static field until
		// onDestroy stops and clears it.
		Log.i(TAG, "onStopRingBackTone()");
		if (mToneRingManager != null) {
			mToneRingManager.stopTone();
		}
		finish();
	}

	@Override
	public void onProximitySensorChanged(boolean isOn) {
		// Before initComponents sets audioManager the speaker is reported as off.
		boolean isSpeaker = false;
		if(audioManager != null){
			isSpeaker = audioManager.isSpeakerphoneOn();
			Log.i(TAG, "DialingActivity. speacker on ? = "+isSpeaker);
		}
		PhoneUtils.onProxSensorChangeView(this,isOn,isSpeaker);
	}

	@Override
	public void onRingBackTone(int code) {
		Log.i(TAG, "onRingBackTone .............");

		// Any running tone is stopped before a new player replaces it, so each call restarts the
		// ringback from the start.
		if (mToneRingManager != null) {
			Log.i(TAG, "onStopRingBackTone()");
			mToneRingManager.stopTone();
		}
		int resId = R.raw.ringback_tone;
		// play ringback
		mToneRingManager = new ToneRingManager();
		Uri uri = PhoneUtils.getResourceUri(this, resId);
		mToneRingManager.createMedia();
		mToneRingManager.playTone(uri);
		
		
	}

	@Override
	public void OnProtocolError(int code) {
		
		// Only codes 404, 486 and 603 send the transfer broadcast; other codes are ignored.
		if(code==404 || code == 486 || code == 603){
			Intent intent = new Intent();
			intent.setAction("com.obbefen.m54.transfer");
			sendBroadcast(intent);
		}
	
	}
	
}
