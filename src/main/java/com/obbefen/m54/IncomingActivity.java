/*
 * Shows the ringing screen for an incoming call and turns call-state changes into screen changes.
 * onCreate registers the page as a call-state listener, starts a ringtone or vibration from the
 * ringer mode and the trunk option bit, and fills in name, number and avatar from the intent
 * extras or, when there are none, from the stored call state. onCallState and a 100 ms polling
 * thread started in onStart both post to a main-thread handler, which answers, opens
 * InCallActivity, switches to a call-waiting screen or closes the page. The static ringTone and
 * the callHandled flag are shared by these paths: callHandled keeps onDestroy from logging a call
 * twice and keeps the poller from closing an answered call.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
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
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.odp.control.ODPCallWaitingRing;
import com.obbefen.m54.odp.control.ODPCallWaitingWaitAnswer;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.MyRingTone;
import com.obbefen.m54.support.MyRingToneManager;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Listens for call states from TcServiceCallback and implements the two listener interfaces
 * registered with the call-waiting screens in onCreate, through which those screens can restart
 * this page's ring or make it stop ringing and close.
 */
public class IncomingActivity extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, CallWaiting_ringing.OnRingStartListener,
		CallWaiting_waitanswer.stopIncomingRingListener {
	private static final String TAG = "IncomingActivity";
	private ImageView avatar;
	private TextView nameView, phoneNumber;
	private Context mContext;
	/**
	 * Static, so one ringtone reference is shared by every instance; stopRing and
	 * RingStartCallBack both drop it after stopping a tone that is playing.
	 */
	private static MyRingTone ringTone;
	private Vibrator vibrator;
	/**
	 * Set when the user answers or rejects, or when this page hands over to a call-waiting screen;
	 * while false, a finishing onDestroy logs the call and the poller may post FINISH_ACTIVITY.
	 */
	private boolean callHandled;
	/**
	 * Set true in onResume and cleared only by a destroy for which isFinishing() is true, so it
	 * stays true across any other destroy.
	 */
	public static boolean isRunning = false;
	private AudioManager mAudio;
	private long imgID;
	private TcServiceCallback.CallState cs;
	private int state;
	/**
	 * Handler message code for closing the page; 100 lies outside the state codes 1, 2, 3 and 6
	 * that the handler acts on.
	 */
	private final int FINISH_ACTIVITY = 100;
	private Thread listenCallStateThread = null;
	/**
	 * Volatile because the polling thread reads them: clearing startListenCallStateThread ends its
	 * loop, and callComingPagefinished makes it act on a zero call state only once.
	 */
	private volatile boolean callComingPagefinished = false, startListenCallStateThread = true;
	/**
	 * Guards onStart so that only one polling thread is started per instance, even when onStart
	 * runs again after onStop.
	 */
	private boolean isListenCallStateThreadStarted = false;
	public static boolean isIntent = false;
	private  int currVolume;
	private String name = "", phoneNum = "";
	/**
	 * Contact id used for the avatar and passed on to InCallActivity; -1 means no contact, and a
	 * state-3 refresh resets it to -1.
	 */
	private long id = -1;
	private boolean connected = false;
	private Button ledOne, ledTwo, ledThree, ledFour, ledFive,ledSix,ledSeven,ledEight, leftArrow,rightArrow;
	private LineStateHandler lineHandler;
	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());
	private SharedPreferences mSp;
	/**
	 * Which tone is playing: -1 before the first start, 0 for the RING_TONE_ICM tone, 1 for the
	 * RING_TONE_TRUNK tone; updateRing compares it with the trunk option bit.
	 */
	private int mRingType = -1;
	
	public IncomingActivity() {
		super();
	}
	public static void setRunning(boolean running){
		isRunning = running;
		
	}
	/**
	 * Static hook that onCreate calls once, before its own ring starts, so that whoever registered
	 * it can stop its ringback tone.
	 */
	public static  stopRingBackToneListener mListener;
	public static void setStopIncomingRingListener(stopRingBackToneListener listener){
		mListener = listener;
	}
	
	public interface stopRingBackToneListener{
		public void onStopRingBackTone();
	}
	
	
	@Override
	public void doIncomingActivityActivity(){
		super.doIncomingActivityActivity();
	}
	/**
	 * Example: with mRingType 0 and the trunk bit now set, the first clause holds because
	 * mRingType is not 1, and the second holds because the bit is non-zero, so the trunk tone
	 * starts and mRingType becomes 1. A later call with the same bit does nothing. The handler
	 * runs this after every state-3 message.
	 */
	protected void updateRing(){
		Log.d("draw", "BEING updateRing()");
		// restart the ring only when the ring type no longer matches the trunk option
		if (((mRingType != 1) || ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) <=0 ))
				&&((mRingType != 0) || ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) !=0 ))){
			
			Log.d("draw", "updateRing()");
			if ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) > 0) {
				mRingType = 1;
				RingStartCallBack(1);
			} else {
				mRingType = 0;
				RingStartCallBack(0);
			}
		}
		
	}
	/**
	 * Stops and drops the shared tone only while it plays; a tone that is not playing stays
	 * referenced. The vibrator is cancelled in every case, which also ends the repeating pattern
	 * started in RingStartCallBack.
	 */
	public void stopRing(){
		if (ringTone != null&& ringTone.isPlaying()) {
			ringTone.stop();
			ringTone = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate. Messages from onCallState are handled on the main
		// thread only after onCreate returns, by which time the views used by the handler exist.
		// onDestroy removes both registrations.
		TcServiceCallback.addCallSateListener(this);
		Log.i(TAG, "setStopIncomingRingListener()");
		com.obbefen.m54.CallWaiting_waitanswer.setStopIncomingRingListener(this);
		isIntent = true;
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// Must come before the first RingStartCallBack call, because RingStartCallBack plays a
		// tone only when mSp is non-null and then replaces it with the PREF_SETTING file.
		mSp = getSharedPreferences("PREFS", 0);
		Log.i("incall", String.format("%tF",System.currentTimeMillis())+ String.format("%tT",System.currentTimeMillis())+"inComingActivity");
		mContext = this;
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Asks the registered party to stop its ringback tone before this page starts its own
		// ring.
		if(mListener!= null){
			mListener.onStopRingBackTone();
		}
		Log.d("draw", "BEING onCreate() ringring");
		// Picks tone 1 when the TC_CM_CALL_OPT_IG_TRUNKCALL bit is set in the current options and
		// tone 0 otherwise, and records the choice so that updateRing can tell when the bit
		// changes.
		if (( TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) > 0) {
			mRingType = 1;
			RingStartCallBack(1);
		} else {
			mRingType = 0;
			RingStartCallBack(0);
		}
		CallWaiting_ringing.setOnRingStartListener(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_incoming);
		this.initLineHandler();
		avatar = (ImageView) findViewById(R.id.avatar);
		nameView = (TextView) findViewById(R.id.name);
		phoneNumber = (TextView) findViewById(R.id.phone_number);

		// With no extras, the same fields are rebuilt from the stored call state: info[0] becomes
		// the shown name and info[1] holds the contact id as text, read with Long.parseLong.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
			cs = Settings.getInstance().getCallState2();
			String[] info = Utils.getContactInfo(cs.number + "",
					IncomingActivity.this);
			extras.putString("com.astrotek.com.sap.CALLEE", info[0]);
			extras.putString("com.astrotek.com.sap.CALL_NUMBER", cs.number + "");
			extras.putLong("com.astrotek.com.sap.AVATAR", Long.parseLong(info[1]));
			extras.putBoolean("com.astrotek.com.sap.CALL_TYPE_INCOMING",true);
		}
		Log.i(TAG, "extras =" + extras);

		name = extras.getString("com.astrotek.com.sap.CALLEE");
		phoneNum = extras.getString("com.astrotek.com.sap.CALL_NUMBER");
		id = extras.getLong("com.astrotek.com.sap.AVATAR");
		imgID = id;
		nameView.setText(name); 
		phoneNumber.setText(phoneNum);

		setAvatar(id);

		Button btn = (Button) findViewById(R.id.answer);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptCall();
			}
		});

		// Refuse rejects the call and logs it here, and sets callHandled first so that onDestroy
		// does not log it a second time.
		Button btn1 = (Button) findViewById(R.id.refuse);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TcCallManager.GetInstance().rejectCall();
				callHandled = true;
				insertCallLog();
				Log.e("incall", "finish()");
				Log.i("incall", "stop ringing when reject call.");
				stopRing();
				finish();
			}
		});
	}

	/**
	 * Used by the answer button and by a state-6 message. Setting callHandled keeps the poller
	 * from closing the page and keeps onDestroy from logging the call; the move to InCallActivity
	 * comes later, with a state-2 message.
	 */
	protected void acceptCall() {
		TcCallManager.GetInstance().acceptCall();
		callHandled = true;
		stopRing();
	}

	/**
	 * An id of -1 skips the contact lookup; when there is no id or no stored photo, the bundled
	 * placeholder image is shown.
	 */
	private void setAvatar(long id) {
		InputStream input = null;
		if (id != -1) {
			input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		}

		if (input == null) {
			avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_noavatar));
		} else {
			Bitmap bitmap = PhoneUtils.getBitmapForInput(input);
			avatar.setImageBitmap(bitmap);
		}
	}

	/**
	 * Writes one call-log row for phoneNum and name with the current time, the fixed code 2, zero
	 * for the fourth and last arguments, imgID and the current account id.
	 */
	public void insertCallLog() {
		Log.i(TAG, "insertCallLog()");
		CallLogDataSource.getInstance(this).addCallLog(phoneNum,
				2,
				System.currentTimeMillis(), 0, name, imgID,
				Utils.getAccountId(), 0L);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttachedToWindow() {
		// Sets a keyguard window type before calling super: API level 14 and below take
		// TYPE_KEYGUARD, later levels take TYPE_KEYGUARD_DIALOG.
		if (Build.VERSION.SDK_INT <= 14) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		} else {
			getWindow().setType(
					WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
		super.onAttachedToWindow();
	}

	@Override
	public void onDestroy() {
		// Clears the ring-listener registration made in onCreate.
		com.obbefen.m54.CallWaiting_waitanswer.setStopIncomingRingListener(null);
		super.onDestroy();
		Log.i("incall", String.format("%tF",System.currentTimeMillis())+ String.format("%tT",System.currentTimeMillis())+"inComingActivity onDestroy()");
		// Ringing and the polling loop are stopped on every destroy; the loop ends within about
		// 100 ms, at its next check of the volatile flag.
		stopRing();
		startListenCallStateThread = false;

		// Only a destroy where isFinishing() is true marks the page as not running and logs an
		// unhandled call. The listener is unregistered on every destroy.
		if (isFinishing()) {
			isRunning = false;
			if (!callHandled){
				// the call was neither answered nor rejected here
				insertCallLog();
			}
		}
		TcServiceCallback.delCallStateListener(this);

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the page as running, and turns on and unlocks the screen each time the page comes
		// to the front.
		setRunning(true);
		screenKeeper.lightAndUnlockScreen();
		
		cs = Settings.getInstance().getCallState2();
		// Does the same work as handler state 3: with an empty optionReason it refreshes number,
		// name and avatar, and otherwise it opens a call-waiting ringing screen unless one is
		// already running. Unlike the handler, it neither finishes nor sets callHandled nor calls
		// updateRing, and the shown name is always info[0].
		if (cs != null && cs.state == 3) {
			phoneNum = cs.number;
				if( (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")))
			 {
					phoneNum = cs.number;
					String[] info = Utils.getContactInfo(phoneNum, IncomingActivity.this);
					name = TextUtils.isEmpty(cs.number) ? cs.diaplayname : info[0];
					nameView.setText(info[0]);
					phoneNumber.setText(phoneNum);
					setAvatar(Long.parseLong(info[1]));
					id = -1;

				} else {
					if(!CallWaiting_ringing.isRunning){
						Intent i=null;
						// A non-negative index from skipNormalProcessAndToOdp selects the ODP
						// screen and is passed on as odpId; a negative index keeps the standard
						// call-waiting screen.
						int odpIndex =Utils.skipNormalProcessAndToOdp(cs);
						if(odpIndex>=0){
							i = new Intent(IncomingActivity.this, ODPCallWaitingRing.class);
							i.putExtra("fromewhere", "IncomingActivity");
							i.putExtra("odpId", odpIndex);
						}else{
						 i=new Intent(IncomingActivity.this, CallWaiting_ringing.class);}

					String[] info = Utils.getContactInfo(cs.number, IncomingActivity.this);
					// The first party is the call in cs; the second party is parsed from
					// optionalReason below.
					i.putExtra("firstnumber", cs.number);
					i.putExtra("firstname", info[0]);
					i.putExtra("firstavatar", Long.parseLong(info[1]));
					
					try {
						// A missing field or a non-numeric contact id ends up in the catch, which
						// logs it, and no call-waiting screen is started. Field 2 ("key=name") sets the
						// display name only when field 1 carries no number.
						String [] tempTmp = cs.optionalReason.split("\\;");
						String numberStr =  tempTmp[1];
						String[] num = numberStr.split("\\=");
						if(num.length>1){
							numberStr = num[1];
						}else{
							numberStr = "";
						}
						  info = Utils.getContactInfo(numberStr, IncomingActivity.this);
						  Log.i("displayname", "numberStr =" + numberStr);
						  if(TextUtils.isEmpty(numberStr )&& !TextUtils.isEmpty(TcServiceCallback
									.getInstance().optionReason)){
							  String diaplayname = tempTmp[2];
							  String [] disarray  = diaplayname.split("\\=");
							  if(disarray.length>1){
								  info[0] = disarray[1];
								  Log.i("displayname", "display[1]  =" + disarray[1]);
							  }
						  }
					
					i.putExtra("secondnumber", numberStr+"");
					i.putExtra("secondname", info[0]);
					i.putExtra("secondavatar", Long.parseLong(info[1]));
					startActivity(i);
					} catch (Exception e) {
						Log.e(TAG, "call waiting screen not started", e);
					}
					
				}
				
			}
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		screenKeeper.lightOffScreen();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!this.isListenCallStateThreadStarted) {
			this.isListenCallStateThreadStarted = true;
			// polls the call state and closes the page once the call is gone
			listenCallStateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (startListenCallStateThread) {
						// A zero call state means the call is gone. The flag makes this fire once,
						// and if the call was already handled nothing is posted.
						if (TcServiceCallback.getInstance().mCurrentCallState == 0
								&& !callComingPagefinished) {
							callComingPagefinished = true;
							if (!callHandled) {
								Message msg = new Message();
								msg.what = FINISH_ACTIVITY;
								handler.sendMessage(msg);
							}
						}
						try {
							// Polls every 100 ms; an interrupt is only printed and the loop
							// carries on.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			});
			listenCallStateThread.start();
		}
	}

	/**
	 * Created while the activity is built on the main thread, so messages from onCallState and
	 * from the poller are handled there. The message code is the call-state number from
	 * onCallState, or FINISH_ACTIVITY. The same handler is also given to LineStateHandler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_ACTIVITY:
				stopRing();
				Log.i("HomeToIntentHelper", "=====1");
				doIncomingActivityActivity();
				finish();
				break;
			// State 1 acts only when optionReason is set. The page then hands over to a
			// wait-answer call-waiting screen, with cs as the second party and the number from
			// optionalReason as the first, and finishes with callHandled set, so no call-log row
			// is written here.
			case 1: {
				Log.i(TAG, "frist incoming after outgoing  ");
				if(TcServiceCallback.getInstance().optionReason
						.equalsIgnoreCase("")){
					break;
				}else{
					Intent i=null;
					int odpIndex =Utils.skipNormalProcessAndToOdp(cs);
					if(odpIndex>=0){
						i = new Intent(IncomingActivity.this, ODPCallWaitingWaitAnswer.class);
						i.putExtra("fromewhere", "IncomingActivity");
						i.putExtra("odpId", odpIndex);
					}else{
						 i = new Intent(IncomingActivity.this,
								 CallWaiting_waitanswer.class);
					}

				String[] info = Utils.getContactInfo(cs.number, IncomingActivity.this);
				i.putExtra("secondnumber", cs.number);
				i.putExtra("secondname", info[0]);
				i.putExtra("secondavatar", Long.parseLong(info[1]));
				
				// Field 1 of optionalReason, after '=', becomes the first party. For example,
				// "a;n=123" gives "123", while "a;n=" gives "" because split drops trailing empty
				// strings. Fewer than two ';' fields also give "".
				String [] tempTmp = cs.optionalReason.split("\\;");
				String numberStr =  tempTmp.length > 1 ? tempTmp[1] : "";
				String[] num = numberStr.split("\\=");
				if(num.length>1){
					numberStr = num[1];
				}else{
					numberStr = "";
				}
				
				
				 info = Utils.getContactInfo(numberStr, IncomingActivity.this);
				i.putExtra("firstnumber", numberStr+"");
				i.putExtra("firstname", info[0]);
				i.putExtra("firstavatar", Long.parseLong(info[1]));
				Log.i("HomeToIntentHelper", "=====2");
				doIncomingActivityActivity();
				startActivity(i);
				callHandled = true;
				IncomingActivity.this.finish();
							 break;
				}
			}
			case 2: {
				// This guards against starting InCallActivity twice on repeated state-2 messages.
				if (!connected) {
					Intent intent = new Intent(IncomingActivity.this,
							InCallActivity.class);
					intent.putExtra("com.astrotek.com.sap.CALLEE", name);
					intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", phoneNum);
					intent.putExtra("com.astrotek.com.sap.AVATAR", id);
					intent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
					intent.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING",
							true);

					// InCallActivity starts only when optionReason is empty; otherwise this state
					// is ignored and connected stays false, so a later state 2 is checked again.
					if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)){ 
						connected = true;
						startActivity(intent);
						Log.i("HomeToIntentHelper", "=====3");
						doIncomingActivityActivity();
						finish();
						Log.i(TAG,"finish()2");
					}
				}
				break;
			}
			case 3: {
				// With an empty optionReason, state 3 refreshes the shown caller: an empty number
				// shows cs.diaplayname instead, and the avatar comes from the contact id in
				// info[1].
				phoneNum = cs.number;
				if(TcServiceCallback.getInstance().optionReason
						.equalsIgnoreCase("")){
					phoneNum = cs.number;
					Log.i(TAG, "incomingActivity refresh number =" + phoneNum);
					String[] info = Utils.getContactInfo(phoneNum, IncomingActivity.this);
					if (TextUtils.isEmpty(cs.number) ){
						name = cs.diaplayname;
						nameView.setText(cs.diaplayname);
					}else{
						name = info[0];
						nameView.setText(info[0]);
					}
					phoneNumber.setText(phoneNum);
					setAvatar(Long.parseLong(info[1]));
					id = -1;

				} else {
					// With a non-empty optionReason, the call-waiting ringing screen is opened
					// only if CallWaiting_ringing is not already running.
					if(!CallWaiting_ringing.isRunning){
						Intent i=null;
						int odpIndex =Utils.skipNormalProcessAndToOdp(cs);
						if(odpIndex>=0){
							i = new Intent(IncomingActivity.this, ODPCallWaitingRing.class);
							i.putExtra("fromewhere", "IncomingActivity");
							i.putExtra("odpId", odpIndex );
						}else{
						 i=new Intent(IncomingActivity.this, CallWaiting_ringing.class);}

					String[] info = Utils.getContactInfo(cs.number, IncomingActivity.this);
					i.putExtra("firstnumber", cs.number);
					i.putExtra("firstname", info[0]);
					i.putExtra("firstavatar", Long.parseLong(info[1]));
					
					// A parse or lookup failure here is only printed, and the page then neither
					// finishes nor sets callHandled.
					try {
						String [] tempTmp = cs.optionalReason.split("\\;");
						String numberStr =  tempTmp[1];
						String[] num = numberStr.split("\\=");
						if(num.length>1){
							numberStr = num[1];
						}else{
							numberStr = "";
						}
						  info = Utils.getContactInfo(numberStr, IncomingActivity.this);
						  if(TextUtils.isEmpty(numberStr )&& !TextUtils.isEmpty(TcServiceCallback
									.getInstance().optionReason)){
							  String diaplayname = tempTmp[2];
							  String [] disarray  = diaplayname.split("\\=");
							  if(disarray.length>1){
								  info[0] = disarray[1];
								  Log.i("displayname", "display[1]  =" + disarray[1]);
							  }
						  }
					
					i.putExtra("secondnumber", numberStr+"");
					i.putExtra("secondname", info[0]);
					i.putExtra("secondavatar", Long.parseLong(info[1]));
					
					// callHandled is set before finish, so onDestroy does not log this call.
					doIncomingActivityActivity();
					startActivity(i);
					callHandled = true;
					IncomingActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				}
				// Runs for every state-3 message, whichever branch ran, so the tone follows any
				// change of the trunk option bit.
				updateRing();
				break;
			}
			case 6:
				acceptCall();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// Stores cs before posting. The handler reads this.cs when it runs, so after two quick
		// state changes an earlier message can see the newer call state.
		this.cs = cs;
		this.state = cs.state;

		Message msg = new Message();
		msg.what = state;
		handler.sendMessage(msg);
	}

	@Override
	public void RingStartCallBack1(int callType) {
		if (((mRingType != 1) || ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) <=0 ))
				&&((mRingType != 0) || ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) !=0 ))){
			RingStartCallBack(callType);
		}
		
	}
	
	/**
	 * Calls on one instance run one at a time. Silent mode does nothing and vibrate mode only
	 * vibrates. Normal mode plays the stored tone for the call type and also vibrates when the
	 * ringer settings call for it.
	 */
	public  synchronized void RingStartCallBack(int callType) { 
		int ringMode = mAudio.getRingerMode();
		Log.i(TAG, "ringMode = " + ringMode);
		switch (ringMode) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// Pattern {1000, 1000} with repeat index 0 means wait 1 s, vibrate 1 s, and loop until
			// stopRing cancels it.
			vibrator.vibrate(new long[] { 1000, 1000 }, 0);
			break;
		case AudioManager.RINGER_MODE_NORMAL:			
			if (mSp != null) {
				mSp = getSharedPreferences("PREF_SETTING", 0);
				// callType 0 reads RING_TONE_ICM and any other value reads RING_TONE_TRUNK; a
				// missing key reads as empty text.
				String ring_type_icm = mSp.getString("RING_TONE_ICM", "");
				String ring_type_trunk = mSp.getString("RING_TONE_TRUNK", "");
				Log.i(TAG, "RingStartCallBack ring_type_trunk = "+ring_type_trunk);
				Log.i(TAG, "RingStartCallBack ring_type_icm = "+ring_type_icm);
				String path ;
				if (callType == 0) {
					path = ring_type_icm;
				} else {
					path = ring_type_trunk;
				}
				Uri ringtoneUri = PhoneUtils.getResourceUri(mContext,
						R.raw.ringing);
				// Empty text or "default" plays the bundled R.raw.ringing; a playing tone is
				// stopped first so that the previous tone does not keep sounding.
				if (path.equals("") || path.equals("default")) {
					if (ringTone != null && ringTone.isPlaying()) {
						ringTone.stop();
						ringTone = null;
					}
					ringTone = null ;
					if (ringTone == null) {
						ringTone = MyRingToneManager.getRingtone(this,
								ringtoneUri, -1);
					}
					if (ringTone != null && !ringTone.isPlaying()) {
						ringTone.play();
					}
				}else if(path.equals("default") || path.equals("sdk")){
					// "sdk": no ringtone is played here
				}
				else {
					
					// Any other stored value is parsed as a ringtone URI.
					Uri uri = Uri.parse(path);
					if (ringTone != null && ringTone.isPlaying()) {
						 ringTone.stop();
						ringTone = null;
					}
					ringTone = null ;
					if (ringTone == null) {
						ringTone = MyRingToneManager.getRingtone(this, uri,
								-1);
					}
					if (ringTone != null && !ringTone.isPlaying()) {
						ringTone.play();
					}
				}
				// Vibration is added on top of the tone when AudioManager calls for it for the
				// ringer, also in the sdk case.
				if (mAudio.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
					vibrator.vibrate(new long[] { 1000, 1000 }, 0);
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When PhoneUtils.onKeyBackGoHome reports that it handled the key, the event is consumed;
		// otherwise the default handling runs.
		if (PhoneUtils.onKeyBackGoHome(this, keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public LineStateHandler getLineStateHandler() {
		ledOne = (Button) (this.findViewById(R.id.line1));
		ledTwo = (Button) (this.findViewById(R.id.line2));
		ledThree = (Button) (this.findViewById(R.id.line3));
		ledFour = (Button) (this.findViewById(R.id.line4));
		ledFive =  (Button) (this.findViewById(R.id.line5));
		ledSix =  (Button) (this.findViewById(R.id.line6));
		ledSeven =  (Button) (this.findViewById(R.id.line7));
		ledEight =  (Button) (this.findViewById(R.id.line8));
		leftArrow = (Button)this.findViewById(R.id.left_arrow);
		rightArrow = (Button)this.findViewById(R.id.right_arrow);
		lineHandler = new LineStateHandler(new WeakReference<Activity>(this),
				this.getMainLooper(), handler);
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
	public void onStopIncomingRing() {
		Log.e("incall", "onStopIncomingRing()");
		stopRing();
		finish();

	}
	@Override
	public void onFinishIncoming() {
		Log.i("HomeToIntentHelper", "onFinishIncoming()");
		Log.i("HomeToIntentHelper", "=====3");
		doIncomingActivityActivity();
		finish();
	}
}
