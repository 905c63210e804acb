/*
 * Places an outgoing call to the ODP entry whose position arrives in the launching intent, plays a
 * ring-back tone and shows a calling screen. onCreate reads the position, registers for call-state
 * and ring-back events, starts the call and builds the screen with most controls disabled.
 * Call-state callbacks are posted to a handler keyed by state. State 0 logs the call and closes,
 * and state 2 opens Monitor_odp_Activity for the same ODP. onDestroy unregisters the listeners,
 * stops the tone and turns the speakerphone off.
 */
package com.obbefen.m54.odp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.IncomingActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.odp.control.ODPCallEntity;
import com.obbefen.m54.odp.control.ODPEntity;
import com.obbefen.m54.odp.control.ODPIGSys;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.ToneRingManager;
import com.obbefen.m54.widget.LineStateHandler;

import java.lang.ref.WeakReference;

public class OdpDialingActivity extends HomeToIntentActivity implements TcServiceCallback.ICallStateListener,
		TcServiceCallback.IRingBackTone, IncomingActivity.stopRingBackToneListener {
	/**
	 * Static, so one tone player is shared by every instance. onCreate and onRingBackTone replace
	 * it, and onDestroy stops it and sets it back to null.
	 */
	private static ToneRingManager mToneRingManager;
	private static String TAG = "OdpDialingActivity";
	
	private TextView mPhoneName;
	private TextView mPhoneNumber;
		
	private ImageView avatar;
	private Button endBtn;
	private Button muteBtn;
	private Button openBtn;
	private Button snapBtn;
	private Button keyboardBtn;
	private Button imageBtn;
	
	private Button speakerBtn;
	private ODPEntity odp;
	
	private AudioManager audioManager;
	private TcServiceCallback.CallState cs;
	private TextView curStatus;
	/**
	 * onCallState copies the old value into preState before storing the new one, so the two start
	 * at different values.
	 */
	private int state = -1;
	private int preState = -2;
	/**
	 * A value of -1 means no ODP was chosen, and makeOdpCall and getOdpId then skip the lookup.
	 */
	private int mOdpPositon = -1;
	/**
	 * Set by the end button after it logs the call, so a later state-0 message does not add a
	 * second entry.
	 */
	private boolean mRecordCallLog = false;
	
	// Led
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
	private LineStateHandler lineHandler;

	/**
	 * Logs a zero-duration entry stamped with the current time, tagged with the account id and the
	 * call id that makeOdpCall generated. Nothing is logged when odp is null, which happens when
	 * the position was negative or the lookup failed.
	 */
	protected void addCallLog() {
		if (odp != null) {
			CallLogDataSource.getInstance(this).addCallLog(
					odp.getODPNumber(), 0,
					System.currentTimeMillis(), 
					0, // Duration = 0
					odp.getODPDisplayName(), 0L,
					Utils.getAccountId(),
					ODPCallEntity.getInstance().getCallID()); // callid
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so messages are handled on the UI thread whatever thread onCallState runs on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// State 0 ends the attempt. The call is logged here unless the end button already did
			// it.
			case 0:
				Log.i(TAG, "add call log.");
				if(!mRecordCallLog) {
					addCallLog();
				}
				
				OdpDialingActivity.this.doWidthOdpDialingActivity();
				OdpDialingActivity.this.finish();
				break;
			// State 2 hands the call to the monitor screen. getOdpId yields -1 if no entry matches
			// the position.
			case 2:
				Intent i = new Intent();
				i.setClass(OdpDialingActivity.this, Monitor_odp_Activity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("com.astrotek.com.sap.AVATAR", -1);
				i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
				i.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);
				i.putExtra("odpid", getOdpId(mOdpPositon));
				OdpDialingActivity.this.doWidthOdpDialingActivity();
				startActivity(i);
				OdpDialingActivity.this.finish();
				break;
			}
			// Any other state value falls through to here without any action.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Get the position of the clicked ODP */
		getOdpPositon(getIntent());
				
		// Listeners are registered before the call is placed, so a state change that comes right
		// after makeCall still reaches this activity.
		TcServiceCallback.addCallSateListener(this);
		IncomingActivity.setStopIncomingRingListener(this);
		
		makeOdpCall(mOdpPositon);
		
		// These flags let the calling screen show over the lock screen and keep the display on
		// while it waits.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_odp_dialing);
		
		// The ring-back tone starts at once. onRingBackTone restarts it from this same raw
		// resource.
		int resId = R.raw.ringback_tone;
		mToneRingManager = new ToneRingManager();
		Uri uri = PhoneUtils.getResourceUri(this, resId);
		mToneRingManager.createMedia();
		mToneRingManager.playTone(uri);
		TcServiceCallback.addRingBackToneListener(this);
		
		endBtn = (Button) findViewById(R.id.end);
		muteBtn = (Button) findViewById(R.id.mute);
		speakerBtn = (Button) findViewById(R.id.speaker);
		keyboardBtn = (Button) findViewById(R.id.keypad);
		openBtn = (Button) findViewById(R.id.open_door);
		imageBtn = (Button) findViewById(R.id.odp_image);
		snapBtn = (Button) findViewById(R.id.take_picture);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// The speaker button first mirrors whatever speakerphone state the audio system already
		// has.
		speakerBtn.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
				: R.drawable.incall_bg);
		speakerBtn.setCompoundDrawables(
				null, 
				getDrawableID(audioManager.isSpeakerphoneOn() ?
						R.drawable.incall_bg2_pressed : R.drawable.incall_bg2_normal), 
				null, 
				null);
		// Only end and speaker stay usable while dialing. The other controls get disabled
		// backgrounds and icons.
		disableButtons();
		setNumberAndPic();
		endBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TcServiceCallback.CallState sc = Settings.getInstance().getCallState2();
				
				// The call is cancelled and logged only when a stored call state exists with an
				// empty optionalReason. Otherwise the screen just closes.
				if (sc != null && TextUtils.isEmpty(sc.optionalReason)) {
					TcCallManager.GetInstance().CancelCall();
					addCallLog();
					mRecordCallLog = true;
				}
				OdpDialingActivity.this.doWidthOdpDialingActivity();
				OdpDialingActivity.this.finish();
				
			}
		});
		speakerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggle the speaker phone on/off
				audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
				// Redrawn after the toggle, so the look follows the new state read back from
				// AudioManager.
				speakerBtn.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
						: R.drawable.incall_bg);
				speakerBtn.setCompoundDrawables(
						null, 
						getDrawableID(audioManager.isSpeakerphoneOn() ?
								R.drawable.incall_bg2_pressed : R.drawable.incall_bg2_normal), 
						null, 
						null);
			}
		});
		
		initLineHandler() ;
	}

	private void setNumberAndPic() {
		curStatus = (TextView) findViewById(R.id.current_status);
		curStatus.setText(R.string.calling);
		mPhoneNumber = (TextView) findViewById(R.id.phone_number);
		mPhoneName = (TextView) findViewById(R.id.name);

		// This local lookup shadows the odp field. If no entity matches, the name view keeps its
		// layout text.
		ODPEntity odp = ODPIGSys.getInstance().getODPEntity(mOdpPositon);
		if (odp != null) {
			String name = odp.getODPDisplayName();
			mPhoneName.setText(name);
		}
		
		avatar = (ImageView) findViewById(R.id.avatar);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.function_odp);
		avatar.setImageBitmap(bitmap);
	}

	private void disableButtons() {
		muteBtn.setEnabled(false);
		openBtn.setEnabled(false);
		imageBtn.setEnabled(false);
		snapBtn.setEnabled(false);
		keyboardBtn.setEnabled(false);
		muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		openBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		imageBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		snapBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		keyboardBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		// Each icon goes through getDrawableID, because setCompoundDrawables draws only within
		// bounds already set on the drawable.
		muteBtn.setCompoundDrawables(
				null, 
				getDrawableID(R.drawable.incall_bg1_disable), 
				null, 
				null);
		keyboardBtn.setCompoundDrawables(
				null, 
				getDrawableID(R.drawable.incall_bg3_disable), 
				null, 
				null);
		openBtn.setCompoundDrawables(
				null, 
				getDrawableID(R.drawable.opendoor_pressed), 
				null, 
				null);
		
		imageBtn.setCompoundDrawables(
				null, 
				getDrawableID(R.drawable.image_pressed), 
				null, 
				null);
		snapBtn.setCompoundDrawables(
				null, 
				getDrawableID(R.drawable.camera_pressed), 
				null, 
				null);
	}

	private void makeOdpCall(int position) {
		// The guard tests the field, which onCreate passes in as position. For a negative position
		// no call is made.
		if(mOdpPositon >= 0 ) {
			odp = ODPIGSys.getInstance().getODPEntity(position);
			if(odp != null) {
				String number = odp.getODPNumber();
				Log.i(TAG, "ODP makeCal number =" + number);
				TcCallManager.GetInstance().makeCall(
						PhoneUtils.formatPhoneNumber(number));
			}
		}
		/*
		 * Generate and Set Call Id
		 */
		ODPCallEntity.getInstance().setCallID(Utils.newCallId());
		ODPCallEntity.getInstance().setCallState(1);
				
	}
	
	/**
	 * Returns the entity's ODP id, or -1 when the position is negative or no entity exists there,
	 * e.g. position -1 gives -1.
	 */
	protected int getOdpId(final int position) {
		if(position >= 0) {
			ODPEntity odp = ODPIGSys.getInstance().getODPEntity(position);
			if (odp != null) {
				return odp.getODPID();
			} 
		}
		
		return -1;
	}
	
	private void getOdpPositon(final Intent intent) {
		if (intent != null) {
			   Bundle infoBundle = intent.getExtras();
			   if (infoBundle != null) {
				   // Bundle.getInt returns 0 when the key is missing, so extras without this key
				   // select position 0, not -1.
				   mOdpPositon = infoBundle.getInt("com.obbefen.com.CALL_ODP_INFO");
			   }
		}
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // Unregisters the listeners so callbacks cannot reach a finished activity.
        TcServiceCallback.delCallStateListener(this);
        TcServiceCallback.delRingBackToneListener(this);
        IncomingActivity.setStopIncomingRingListener(null);
        // Nulling the static player here keeps a later instance from stopping a tone that has
        // already ended.
        if (mToneRingManager != null) {
        	Log.i(TAG, "onStopRingBackTone()");
        	mToneRingManager.stopTone();
        	mToneRingManager = null;
        }
  
        //Reset speaker to off. 
        audioManager.setSpeakerphoneOn(false);
    }
	/**
	 * Loads a drawable and sets its bounds to its intrinsic size.
	 * 
	 * @param id
	 *            The resource id for the drawable
	 * @return The input drawable set to bounds
	 */
	private Drawable getDrawableID(int id) {
		// Bounds are set to the intrinsic size because setCompoundDrawables uses the bounds as
		// given. Without them the icon would have zero size.
		Drawable IconDrawable = getResources().getDrawable(id);
		IconDrawable.setBounds(
				new Rect(0, 0, IconDrawable.getIntrinsicWidth(),
						IconDrawable.getIntrinsicHeight()));
		return IconDrawable;
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// The CallState is kept in cs, and its state value becomes the message's what, so the
		// handler switch picks the action.
		preState = state;
		state = cs.state;

		this.cs = cs;
		Message message = new Message();
		message.what = cs.state;
		handler.sendMessage(message);
	}

	@Override
	public LineStateHandler getLineStateHandler() {
		// Finds the eight line buttons and two arrow buttons in the current layout and registers
		// each with a text label on a LineStateHandler. The handler runs on the main looper and
		// holds the activity through a WeakReference, so it does not keep a finished activity
		// alive.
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


	@Override
	public void onRingBackTone(int status) {
		Log.i(TAG, "onRingBackTone .............");
		// Any tone already playing is stopped before a new player replaces the shared static one,
		// so two tones never overlap.
		if (mToneRingManager != null) {
        	Log.i(TAG, "onStopRingBackTone()");
        	mToneRingManager.stopTone();
        }
		int resId = R.raw.ringback_tone;
		mToneRingManager = new ToneRingManager();
		Uri uri = PhoneUtils.getResourceUri(this, resId);
		mToneRingManager.createMedia();
		mToneRingManager.playTone(uri);
	}


	@Override
	public void onStopRingBackTone() {
		Log.i(TAG, "onStopRingBackTone()");
		if (mToneRingManager != null) {
        	mToneRingManager.stopTone();
        }
		finish();
	}
}
