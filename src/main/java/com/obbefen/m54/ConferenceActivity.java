/*
 * Conference call screen that shows up to two remote parties, mute, speaker and keypad controls, a
 * running call timer and an end button. onCreate registers the activity for call-state callbacks,
 * builds the views with the controls disabled, starts a one-second timer and a 30-second connect
 * timeout, and restores saved mute, speaker, keypad and duration values. Each onCallState callback
 * updates state and preState; state 7 enables the controls once and re-reads the party list, while
 * idle states close the screen. View changes for those updates go through mConfStatusHandle
 * messages. onSaveInstanceState writes a ConferenceCallInfo that loadLastOrientationCallInfo reads
 * back, and onDestroy unregisters the listener and removes both runnables.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.obbefen.m54.support.ConferenceCallInfo;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.KeypadOnClickListener;
import com.obbefen.m54.widget.LineStateHandler;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 会议通话界面。 在会议中可处理静音、拨号盘、免提等通话相关功能。
 */
public class ConferenceActivity extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, Interface.IProxSensorListener {
	/** 用于输出LOG的标识 */
	private static final String TAG = "ConferenceActivity";
	
	/** 通话中界面的会议状态控制句柄*/
	private Handler mConfStatusHandle = new Handler()
	{
		// Created as a field, so it runs on the thread that builds the activity; onCallState and
		// refreshEnterConf change the party rows only by sending messages here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_FRESH_CONF_UI_FIRST:
				updataConferenceUI();					
				break;
			case MSG_FRESH_CONF_UI_ONE:
				// A row that is no longer GONE has already been filled, so repeated ONE messages
				// from every state-7 callback and every onResume fill it only once.
				if (mHoldCall1.getVisibility() == View.GONE){

					Log.e("conf","EBING:main MSG_FRESH_CONF_UI_ONE"); 
					mHoldCall1.setVisibility(View.VISIBLE);	
					// Index 0 is the contact name, and an empty name falls back to the raw number;
					// index 1 is parsed as the contact id for setAvatar, where -1 means the
					// default picture.
					final String contactInfo[] = Utils.getContactInfo(number, ConferenceActivity.this);
					setAvatar(Long.parseLong(contactInfo[1]),false);
					if (contactInfo[0].equalsIgnoreCase("")) {
						holdName1.setText(number);
					}else {
						holdName1.setText(contactInfo[0]);
					}		
					Log.e("conf","END:main MSG_FRESH_CONF_UI_ONE");		
				}
				break;
			case MSG_FRESH_CONF_UI_TWO:
				if (mHoldCall2.getVisibility() == View.GONE){
					Log.e("conf","BEGIN:main MSG_FRESH_CONF_UI_TWO"); 
					mHoldCall2.setVisibility(View.VISIBLE);	
					final String contactInfo[] = Utils.getContactInfo(secondNumber, ConferenceActivity.this);
					// true selects the second avatar view; the ONE branch passes false for the
					// first.
					setAvatar(Long.parseLong(contactInfo[1]),true);
					if (contactInfo[0].equalsIgnoreCase("")) {
						holdName2.setText(secondNumber);
					}else {
						holdName2.setText(contactInfo[0]);
					}	
					Log.e("conf","END:main MSG_FRESH_CONF_UI_TWO"); 
				}	
				break;				
			}
		}
	};
	
	/**
	 * Set true in onCreate and false in onDestroy, so other code can tell whether a conference
	 * screen exists.
	 */
	public static boolean isRunning = false;
	
	/**会议建立后刷新界面*/
	protected final int MSG_FRESH_CONF_UI_FIRST = 1;
	/**当前通话中加入第一个对方*/
	protected final int MSG_FRESH_CONF_UI_ONE = 2;
	/**当前通话中加入第二个对方*/
	protected final int MSG_FRESH_CONF_UI_TWO = 3;
	
	/** 音频管理，用于控制免提 */
	private AudioManager am;
	
	/** 用户联系人头像 */
	private Bitmap bitmap;

	/** 标识会议界面是否已更新 */
	private boolean once;

	/** 按下按键后是否静音的标识*/
	private boolean muted = false;

	/** 结束会议按钮，单击后会结束多方通话会议 */
	private Button endBtn;
	
	/** 静音按钮，单击后可静音通话 */
	private Button muteBtn;
	
	/** 扬声器按钮，单击后可使用手机的扬声器 */
	private Button speakerBtn;
	
	/** 键盘按钮，单击后可以拨号或输入DTMF */
	private Button keyboardBtn;
	
	/** 拨号盘中0-9 的数字拨号、#以及*键的点击事件相应监听 **/
	private KeypadOnClickListener mOnClickListener;
	
	/** 保持按钮，会议中不可用*/
	private Button holdBtn;
	
	/** 转接按钮，会议中不可用*/
	private Button transferBtn;
	
	/** 新呼叫按钮，会议中不可用*/
	private Button newCallBtn;
	
	/**显示为会议通话的状态界面*/
	private TextView mConfrenceTitle;
	/**显示会议已经持续的时长*/
	private TextView conferenceTimerTv;
	
	/**显示第一个通话中对方的姓名*/
	private TextView holdName1;
	
	/**显示第二个通话中对方的姓名*/
	private TextView holdName2;
	
	/**
	 * GONE means the row has never been filled, INVISIBLE means it is hidden while the keypad is
	 * open, and VISIBLE means it is shown.
	 */
	private RelativeLayout mHoldCall1;
	private RelativeLayout mHoldCall2;
	
	private ImageView holdAvatar1;
	private ImageView holdAvatar2;
	
	/** 显示所选联系人号码的输入框*/
	private EditText phoneNumberView;
	
	/** 通话界面中嵌入的拨号盘*/
	private LinearLayout mCallVoiceInfoLayout;
	
	/** 用于显示DTMF的输入*/
	private EditText mDtmfNumber;
	
	/**
	 * Number chooser shown in onResume when a picked contact has more than one number.
	 */
	private Dialog dialog;
	
	/** 线路状态的处理句柄 */
	private LineStateHandler lineHandler;
	/**
	 * Line buttons registered with LineStateHandler in getLineStateHandler under the names pstn1
	 * to pstn8.
	 */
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

	/** 用户的通话信息 */
	private ConferenceCallInfo mCallInfo;
	
	/** 显示会议计时，如01:20 */
	private Handler handlerCallTimer;	
	
	/**保存会议当前的状态*/
	private int state;
	
	/**
	 * Set on the first end click, so that click sends only one end or cancel request and later
	 * idle callbacks do not call finish a second time.
	 */
	private boolean endClicked = false;

	private String caller = "";
	/**
	 * Written by refreshEnterConf and read by mConfStatusHandle when it fills the first row;
	 * secondNumber serves the second row the same way.
	 */
	private String number = "";
	private long id = -1;
	
	private String secondCaller = "";
	private String secondNumber = "";
	private long secondId = -1;
	
	/**
	 * Holds the state before the latest callback, so a change to state 5 ends the screen only when
	 * it comes from state 7.
	 */
	private int preState = -1;
	
	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());
	
	/**
	 * Seconds counted while the conference is connected; saved and restored across recreation.
	 */
	private int timerCount = 0;
	
	/**
	 * Counts the remote numbers accepted in the current refreshEnterConf pass: 0 selects the first
	 * row, 1 the second, and higher values are ignored.
	 */
	private int index = 0;
	
	/**判断是否按下键盘*/
	private boolean isKeyboaredPress = false;

	/**
	 * Runs the 30-second timeout and is also handed to LineStateHandler and KeypadOnClickListener.
	 */
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("incall", String.format("%tF", System.currentTimeMillis()) + String.format("%tT", System.currentTimeMillis()) + "ConferenceActivity onCreate");
		// Registered before the views exist and removed again in onDestroy.
		TcServiceCallback.addCallSateListener(this);

		isRunning = true;

		super.onCreate(savedInstanceState);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// 锁屏时显示界面、解除键盘锁并点亮屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);		
		setContentView(R.layout.act_conference);
		// Must run before the restore step, because the restore may post showKeyPad, and
		// showKeyPad needs the views and buttons found here.
		initComponents();
		
		// Speaker output starts off; a restored speaker state can turn it back on a few lines
		// below.
		am.setSpeakerphoneOn(false);
		
		// This default object is replaced if the saved bundle holds one.
		mCallInfo = new ConferenceCallInfo();
		
		loadLastOrientationCallInfo(savedInstanceState);
	}
	/**
	 * 设置屏幕旋转后的各显示控件的状态
	 */
	private void loadLastOrientationCallInfo(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			// The key must match the one written in onSaveInstanceState.
			mCallInfo = (ConferenceCallInfo) savedInstanceState.getSerializable("CONFERENCE_CALL_INFO");
			
			if(mCallInfo != null)
			{
				Log.d(TAG, mCallInfo.toString());
				
				// runCallTimer keeps counting from this value. For example, a saved 80 makes the
				// next tick display 80 and advance the counter to 81.
				timerCount = mCallInfo.getDurationTime();
				
				
				boolean speakerStatus = mCallInfo.isSpeaker();
				
				boolean isShowKeypad = mCallInfo.isKeyPad();
				
				boolean isMute = mCallInfo.isMute();
				
				Log.d("welly", "mute:" + isMute);
				Log.d("welly", "speakerStatus:" + speakerStatus);
				
				// The recreated activity starts with muted false, so the microphone is muted again
				// only when the saved state says so; 1 mutes and 0 unmutes.
				if(isMute)
				{
					muted = true;	
					MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);
				}
				
				if(isShowKeypad)
				{
					/**确保界面控件加载完成*/
					mConfStatusHandle.postDelayed(new Runnable() {
						public void run() {
							showKeyPad();				
						}
					}, 400);
				}
										
				if(speakerStatus)
				{
					// Applied after onCreate has switched the speaker off, so the saved value
					// wins.
					am.setSpeakerphoneOn(true);
				}			
			}
		}
	}
	/**
	 * Every control starts disabled with its disabled drawable and the end button starts
	 * invisible; updataConferenceUI enables the controls when state 7 arrives, and runCallTimer
	 * shows the end button.
	 */
	public void initComponents() {
		
		initLineHandler();
		
		mCallVoiceInfoLayout = (LinearLayout)findViewById(R.id.voice_call_info);
		mDtmfNumber = (EditText)findViewById(R.id.dtmf_number);
		holdAvatar1 = (ImageView) findViewById(R.id.hold_call_avatar1);
		holdAvatar2 = (ImageView) findViewById(R.id.hold_call_avatar2);
		holdName1 = (TextView) findViewById(R.id.hold_call_name1);
		holdName2 = (TextView) findViewById(R.id.hold_call_name2);
		conferenceTimerTv = (TextView)findViewById(R.id.confrence_timer);
		mConfrenceTitle = (TextView)findViewById(R.id.confrence_title);
		// Both texts are placeholders until the conference connects: updataConferenceUI replaces
		// the title and runCallTimer replaces the timer text.
		mConfrenceTitle.setText(getString(R.string.conference_establishing));
		conferenceTimerTv.setText("...");
		
		mHoldCall1 = (RelativeLayout)findViewById(R.id.hold_call_layout1);
		mHoldCall2 = (RelativeLayout)findViewById(R.id.hold_call_layout2);
		
		endBtn = (Button) findViewById(R.id.end);
		endBtn.setVisibility(View.INVISIBLE);
		
		muteBtn = (Button) findViewById(R.id.mute);
		speakerBtn = (Button) findViewById(R.id.speaker);
		keyboardBtn = (Button)findViewById(R.id.keypad);
		holdBtn = (Button) findViewById(R.id.hold);
		transferBtn = (Button) findViewById(R.id.transfer);
		newCallBtn = (Button) findViewById(R.id.flash);

		muteBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg1_normal),null,null);
		keyboardBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg3_normal),null,null);
		holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);	
		transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);	
		newCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		holdBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg4_disable),null,null);
		transferBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg5_disable),null,null);
		newCallBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg6_disable),null,null);

		muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);	
		keyboardBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		muteBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg1_disable),null,null);
		keyboardBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg3_disable),null,null);
		muteBtn.setEnabled(false);
		speakerBtn.setEnabled(false);
		keyboardBtn.setEnabled(false);
		
		// Reflects what AudioManager reports at this point, which is before onCreate switches the
		// speaker off.
		speakerBtn.setBackgroundResource(am.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
				: R.drawable.incall_bg);
		speakerBtn.setCompoundDrawables(null,getDrawableID(am.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
				: R.drawable.incall_bg2_normal),null,null);
		
		endBtn.setOnClickListener(new View.OnClickListener() {

			// If the conference is connected (state 7) the call is ended; otherwise the pending
			// conference is cancelled. Either way the screen finishes, even on a repeated click.
			public void onClick(View arg0) {
				// 结束会议通话
				if(!endClicked)
				{
					// 7: 会议已连接
					if( TcServiceCallback.getInstance().mCurrentCallState == 7){
						Log.i("conf","OnClickListener endConference()!");
						TcCallManager.GetInstance().endCall();				
					}else{
						Log.i("conf","OnClickListener cancelConferenceCall()!");
						TcCallManager.GetInstance().cancelConferenceCall();
					}
					endClicked = true;
				}
				finish();
				doConferenceActivity();
			}

		});

		muteBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The flag, the media engine and the button drawables are updated together, so the
				// button always shows the mute state that was last sent.
				muted = !muted;
				
				MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);
				muteBtn.setBackgroundResource(muted ? R.drawable.incall_bg_pressed
						: R.drawable.incall_bg);
				muteBtn.setCompoundDrawables(null,getDrawableID(muted ? R.drawable.incall_bg1_pressed
						: R.drawable.incall_bg1_normal),null,null);
			}

		});

		speakerBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// 设置当前音频是否使用扬声器输出
				am.setSpeakerphoneOn(!am.isSpeakerphoneOn());
				speakerBtn.setBackgroundResource(am.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
						: R.drawable.incall_bg);
				speakerBtn.setCompoundDrawables(null,getDrawableID(am.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
						: R.drawable.incall_bg2_normal),null,null);
			}
		});
		
		keyboardBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The same button opens and closes the keypad, based on the isKeyboaredPress flag.
				if(!isKeyboaredPress)
				{
					showKeyPad();
				}
				else
				{
					hideKeyPad();
				}				
			}
		});
		
		// The timer ticks from the start but only counts and displays time while the state is 7.
		handlerCallTimer = new Handler();
		handlerCallTimer.post(runCallTimer);
		
		mHandler = new Handler();
		// If the conference has not reached state 7 after 30 seconds, runTimOutEndConf ends the
		// call.
		mHandler.postDelayed(runTimOutEndConf, 30*1000);	
		
		
		// Uses the same dtmf_number view as mDtmfNumber, so a number picked from contacts appears
		// where keypad digits are shown.
		phoneNumberView=(EditText)this.findViewById(R.id.dtmf_number);
		// The picker returns its result through ShowContacts.usernumber, which onResume reads and
		// then clears.
		findViewById(R.id.select_contact).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try {
					Intent intent=new Intent();
					intent.setClass(ConferenceActivity.this, ShowContacts.class);
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "No android contact in the Device.");
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * An id of -1 skips the contacts lookup, and a contact without a photo gives a null stream;
	 * both cases show the default icon. isHold false targets the first avatar and true the second.
	 */
	private void setAvatar(long id,boolean isHold) {
		InputStream photo_stream = null;
		Resources currRes = getResources();
		
		if (id != -1) {
			photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		}

		if(photo_stream == null)
		{
			bitmap = BitmapFactory.decodeResource(currRes, R.drawable.ic_noavatar);
			
			if(isHold)
			{
				holdAvatar2.setImageBitmap(bitmap);
			}
			else
			{
				holdAvatar1.setImageBitmap(bitmap);
			}
		}
		else
		{
			bitmap = PhoneUtils.getBitmapForInput(photo_stream);
			if(isHold)
			{
				holdAvatar2.setImageBitmap(bitmap);
			}
			else
			{
				holdAvatar1.setImageBitmap(bitmap);
			}
		}
	}
	
	private void setSpeaker()
	{
		speakerBtn.setBackgroundResource(am.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
				: R.drawable.incall_bg);
		speakerBtn.setCompoundDrawables(null,getDrawableID(am.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
				: R.drawable.incall_bg2_normal),null,null);
	}
	
	/**
	 * setCompoundDrawables draws using the drawable's bounds, so they are set to the intrinsic
	 * size here; without them the icons would have no size.
	 */
	private Drawable getDrawableID(int id)
	{
		Drawable d= getResources().getDrawable(id);
		d.setBounds(new Rect(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight()));
		return d;
	}

	
	/**
	 * 通话状态回调
	 */
	public void onCallState(TcServiceCallback.CallState cs) {
		// Saving the previous state first lets the state-5 case check where the call came from.
		preState = state;
		state = cs.state;
		switch (state) {
		// If the end button was pressed, the screen has already finished.
		case 0: // 空闲
			Log.i("conf","TC_VISUAL_STATE_IDLE endConference()!");
			if(!endClicked)
			{
				finish();
				Log.i("conf","endClicked==false TC_VISUAL_STATE_IDLE endConference()!");
			}
			break;
		case 7: // 会议已连接
		{
			// The controls are enabled only on the first state 7, but the party list is refreshed
			// on every state-7 callback.
			if(!once)
			{
				mConfStatusHandle.sendEmptyMessage(MSG_FRESH_CONF_UI_FIRST);
				once = true;
			}
			
			refreshEnterConf();
		}
			break;
		// A state 5 that did not follow state 7 is ignored, so it does not close the screen before
		// the conference connects.
		case 5: // 通话空闲
			if(preState == 7)
			{
				Log.i("conf","TC_VISUAL_STATE_IDLE endConference()!");
				if(!endClicked)
				{
					finish();
					Log.i("conf","endClicked==false TC_VISUAL_STATE_IDLE endConference()!");
				}
			}
			
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * optionReason is split on semicolons. Element 0 is skipped and the own SIP number is dropped;
	 * the first two remaining numbers fill the rows. For example, "a;1001;1002;1003" with own
	 * number 1002 gives number=1001 and secondNumber=1003. It is synchronized because both
	 * onCallState and onResume call it.
	 */
	private synchronized void refreshEnterConf(){
		index = 0;
		Log.i("conf","BEING:thread id ="+Thread.currentThread().getId());
		
		String conferenceNumber = TcServiceCallback.getInstance().optionReason;
		String sipNumber = Settings.getInstance().getSipNumber();
		Log.i("conf","conferenceNumber ="+conferenceNumber);
		if( !TextUtils.isEmpty(conferenceNumber)){    
	        String[] number = conferenceNumber.split(";");
	        Log.i("conf","number length ="+(number.length -1)+"number ="+number[index]);
	        for (int i = 1; i < number.length; i++){
	        	Log.i("conf","number length ="+(number.length -1)+"number ="+number[i]);
				if(!sipNumber.equals(number[i])){	
					if(index == 0){
						// The local array named number hides the field, so the field is reached
						// through this.
						this.number = number[i];
						mConfStatusHandle.sendEmptyMessage(MSG_FRESH_CONF_UI_ONE);
					}else if(index == 1 ){
						secondNumber = number[i];	
						mConfStatusHandle.sendEmptyMessage(MSG_FRESH_CONF_UI_TWO);
					}	
					index++;
				}
	        }
		} 
		Log.i("conf","END:thread id ="+Thread.currentThread().getId());
	}
	/**
	 * 添加距离感应器事件监测
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The proximity listener is only registered between onStart and onStop.
		Interface.addProxSensorListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		Interface.delProxSensorListener(this);
	}	

	/**
	 * 回到当前会议界面时，自动解锁并点亮屏幕，并刷新会议状态
	 */
	public void onResume() {
		super.onResume();	
		/* 解锁屏幕，并点亮屏幕 */
		screenKeeper.lightAndUnlockScreen();
		
		/* 重绘当前通话状态 */
		if (!once) {
			// Covers a conference that connected before this screen could handle the callback: the
			// controls are enabled here instead.
			if(TcServiceCallback.getInstance().mCurrentCallState == 7)
			{
				mConfStatusHandle.sendEmptyMessage(MSG_FRESH_CONF_UI_FIRST);	
				once = true;
			}
		}
		
		// Setting both fields to 7 means that a later state 5 is treated as the end of the
		// conference.
		if( TcServiceCallback.getInstance().mCurrentCallState == 7)
		{
			refreshEnterConf();
			preState = 7;
			state = 7;
		}
		
		/* 重新设置是否使距离感应器生效 */
		if(Interface.proxSensorNear)
		{
			onProximitySensorChanged(true);
		}
		else
		{
			onProximitySensorChanged(false);
		}
		// Only non-null once the keypad has been opened, because updateDTMF is what creates it.
		if(mOnClickListener != null) {
			mOnClickListener.startDialerSession();
		}
		
		// Covers a call that went idle while the screen was in the background.
		if(TcServiceCallback.getInstance().mCurrentCallState == 0 && !endClicked)
		{
			finish();
			Log.i("conf","Onresume endClicked==false TC_VISUAL_STATE_IDLE endConference()!");
		}

		Log.i("tttt", "on resume, name:" + ShowContacts.username);
		// Numbers chosen in ShowContacts are sent as a DTMF sequence: several numbers open a
		// chooser, and a single number is sent straight away.
		if (ShowContacts.usernumber != null && ShowContacts.usernumber.size() > 0) {
			for(String s:ShowContacts.usernumber){
				Log.i("tttt", "on resume, number:" + s);
			}
			//Show dialog for select number;
			if(ShowContacts.usernumber != null && ShowContacts.usernumber.size() > 1){
				String [] numbers = new String[ShowContacts.usernumber.size()];
				// The numbers are copied into an array first, so clearing the shared list below
				// does not empty the dialog.
				ShowContacts.usernumber.toArray(numbers);
				AlertDialog.Builder builder = new AlertDialog.Builder(ConferenceActivity.this);   
				builder.setTitle(getString(R.string.dialer_choose));
				builder.setItems(numbers, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String number = PhoneUtils.myTrim(numbers[which]);
						number = Utils.strip(number);
						phoneNumberView.setText(number);
						mOnClickListener.sendSquenceDTMF(number);
						Editable etext = phoneNumberView.getText();
						if (etext instanceof Spannable) {
							Spannable spanText = (Spannable) etext;
							Selection.setSelection(spanText, etext.length());		 // 将光标到文本框最末尾
						}
					}
				});
				dialog = builder.create();   
				dialog.show();	
			}
			if(ShowContacts.usernumber != null && ShowContacts.usernumber.size() == 1){
				String number = PhoneUtils.myTrim(ShowContacts.usernumber.get(0));
				number = Utils.strip(number);
				phoneNumberView.setText(number);
				mOnClickListener.sendSquenceDTMF(number);
				Editable etext = phoneNumberView.getText();
				if (etext instanceof Spannable) {
					Spannable spanText = (Spannable) etext;
					Selection.setSelection(spanText, etext.length());		 // 将光标到文本框最末尾
				}
			}
			// Cleared so the same selection is not sent again on the next resume.
			ShowContacts.usernumber.clear();
		}
	}
	
	/**
	 * Enables the three controls, then reapplies the mute and speaker looks so that restored
	 * values show correctly.
	 */
	private void updataConferenceUI()
	{
		Log.i("conf", Thread.currentThread().getName() + " updataConferenceUI()");
		mConfrenceTitle.setText(getString(R.string.conf_title));
		muteBtn.setBackgroundResource(R.drawable.incall_bg);	
		speakerBtn.setBackgroundResource(R.drawable.incall_bg);
		keyboardBtn.setBackgroundResource(R.drawable.incall_bg);	
		muteBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg1_normal),null,null);
		speakerBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg2_normal),null,null);
		keyboardBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg3_normal),null,null);
		muteBtn.setEnabled(true);
		speakerBtn.setEnabled(true);
		keyboardBtn.setEnabled(true); 
		
		muteBtn.setBackgroundResource(muted ? R.drawable.incall_bg_pressed : R.drawable.incall_bg);
		muteBtn.setCompoundDrawables(null,getDrawableID(muted ? R.drawable.incall_bg1_pressed : R.drawable.incall_bg1_normal),null,null);
		speakerBtn.setBackgroundResource(am.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
				: R.drawable.incall_bg);	
		speakerBtn.setCompoundDrawables(null,getDrawableID(am.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
				: R.drawable.incall_bg2_normal),null,null);

		once = true;
	}

	@Override
	public void onDestroy() {
		// Both runnables are removed here; runCallTimer reposts itself every second and otherwise
		// stops nowhere else.
		super.onDestroy();
		Log.i("incall", String.format("%tF", System.currentTimeMillis()) + String.format("%tT", System.currentTimeMillis()) + "ConferenceActivity onDestory");
		TcServiceCallback.delCallStateListener(this);
		
		isRunning = false;
		
		/* 恢复屏幕自动锁定策略，锁定屏幕 */
		screenKeeper.lightOffScreen();
		muted = false;
		/* 关闭扬声器 */
		if (am.isSpeakerphoneOn())
			am.setSpeakerphoneOn(false);
		if(mOnClickListener != null) {
			mOnClickListener.stopDialerSession();
		}	

		mHandler.removeCallbacks(runTimOutEndConf);
		handlerCallTimer.removeCallbacks(runCallTimer);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Volume keys are handled first, then the back key; anything else goes to the default
		// handling.
		if (PhoneUtils.onKeyVolumeAdjust(keyCode, am))
		{
			return true;
		}
		if(PhoneUtils.onKeyBackGoHome(this, keyCode, event))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化线路状态的处理句柄
	 */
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
		// Each line button is registered under a name, and the two arrow buttons are registered as
		// lines too.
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
	
	public void onProximitySensorChanged(boolean near){		
		boolean speakerOn = false;
		// am is null before onCreate sets it; speakerOn then stays false.
		if(am != null)
		{
			speakerOn = am.isSpeakerphoneOn();
			Log.i(TAG, "InCallActivity. speacker on ? = " + speakerOn);
		}	
		PhoneUtils.onProxSensorChangeView(this, near, speakerOn);
	}
	
	/**
	 * 显示键盘
	 */
	private void showKeyPad()
	{	
		// A new keypad listener is built and its dialer session started on every opening.
		updateDTMF();
		
		isKeyboaredPress = !isKeyboaredPress;
		mCallVoiceInfoLayout.setVisibility(View.VISIBLE);			
		keyboardBtn.setBackgroundResource(R.drawable.incall_bg_pressed);
		keyboardBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg3_disable),null,null);

		if(TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)){
			// With no party list, only the end button is hidden.
			endBtn.setVisibility(View.GONE);		
		}else {
			conferenceTimerTv.setVisibility(View.GONE);
			mConfrenceTitle.setVisibility(View.GONE);
			// Only filled rows are set INVISIBLE; an unfilled row stays GONE, so the handler's
			// GONE check can still fill it later.
			if (mHoldCall1.getVisibility() != View.GONE)
				mHoldCall1.setVisibility(View.INVISIBLE);
			if (mHoldCall2.getVisibility() != View.GONE)
				mHoldCall2.setVisibility(View.INVISIBLE);
			endBtn.setVisibility(View.GONE);	
		}
	}
	
	private void hideKeyPad()
	{
		// Does nothing if the keypad is not showing.
		if(isKeyboaredPress)
		{
			if(mOnClickListener != null) {
				mOnClickListener.stopDialerSession();
			}	
			
			isKeyboaredPress = !isKeyboaredPress;
			mCallVoiceInfoLayout.setVisibility(View.VISIBLE);			
			keyboardBtn.setBackgroundResource(R.drawable.incall_bg);
			keyboardBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg3_normal),null,null);
				
			mCallVoiceInfoLayout.setVisibility(View.INVISIBLE);	
			if(TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)){
				endBtn.setVisibility(View.VISIBLE);		
			}else {
				conferenceTimerTv.setVisibility(View.VISIBLE);
				mConfrenceTitle.setVisibility(View.VISIBLE);
				// Only rows hidden by showKeyPad come back; rows that were never filled stay GONE.
				if (mHoldCall1.getVisibility() == View.INVISIBLE)
					mHoldCall1.setVisibility(View.VISIBLE);
				if (mHoldCall2.getVisibility() == View.INVISIBLE)
					mHoldCall2.setVisibility(View.VISIBLE);
				endBtn.setVisibility(View.VISIBLE);	
			}
		}
	}
	
	/** 会议未在限定时间内连接时结束通话 */
	private Runnable runTimOutEndConf = new Runnable()
	{
		public void run() 
		{
			// Ends the call only when the conference has not reached state 7.
			if(TcServiceCallback.getInstance().mCurrentCallState != 7)
			{
				Log.i("conf", "enconference 15s timeout end call ");
				TcCallManager.GetInstance().endCall();				
			}
		}
	};
	
	private Runnable runCallTimer = new Runnable()
	{
		public void run() 
		{
			// The count is read before it is incremented, so the first connected tick displays 0.
			int tempCount = timerCount;					
		
			if(TcServiceCallback.getInstance().mCurrentCallState == 7)		
			{			
				// The end button appears on the first connected tick, unless the keypad is open.
				if (!endBtn.isShown()) {
					if (!isKeyboaredPress) {
						endBtn.setVisibility(View.VISIBLE);
					}
				}
				timerCount++;	
				conferenceTimerTv.setText(PhoneUtils.formatTime(tempCount));
			}		
			
			// Reposts itself on every tick, whatever the state, until onDestroy removes it.
			handlerCallTimer.postDelayed(runCallTimer, 1000);
		}
	};
	
	private void updateDTMF()
	{		
		Log.i(TAG, "updateDTMF()");
		
		mOnClickListener = new KeypadOnClickListener(this,
				mDtmfNumber,true ,mHandler);
		mOnClickListener.addView(findViewById(R.id.keypad_0), "0");
		mOnClickListener.addView(findViewById(R.id.keypad_1), "1");
		mOnClickListener.addView(findViewById(R.id.keypad_2), "2");
		mOnClickListener.addView(findViewById(R.id.keypad_3), "3");
		mOnClickListener.addView(findViewById(R.id.keypad_4), "4");
		mOnClickListener.addView(findViewById(R.id.keypad_5), "5");
		mOnClickListener.addView(findViewById(R.id.keypad_6), "6");
		mOnClickListener.addView(findViewById(R.id.keypad_7), "7");
		mOnClickListener.addView(findViewById(R.id.keypad_8), "8");
		mOnClickListener.addView(findViewById(R.id.keypad_9), "9");
		mOnClickListener.addView(findViewById(R.id.keypad_sharp), "#");
		mOnClickListener.addView(findViewById(R.id.keypad_star), "*");	
		
		if(mOnClickListener != null) {
			mOnClickListener.startDialerSession();
		}	
	}
	
	/**
	 * Collects duration, mute, speaker and keypad state for loadLastOrientationCallInfo to restore
	 * after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {			
		super.onSaveInstanceState(outState);
		
		mCallInfo.setDurationTime(timerCount);
		if(muted)
			mCallInfo.setMute(true);
		else
			mCallInfo.setMute(false);
		
		if(am.isSpeakerphoneOn())
			mCallInfo.setSpeaker(true);
		else
			mCallInfo.setSpeaker(false);							
		
		if(isKeyboaredPress)
			mCallInfo.setKeyPad(true);
		else
			mCallInfo.setKeyPad(false);		
		outState.putSerializable("CONFERENCE_CALL_INFO", mCallInfo);
	}
}
