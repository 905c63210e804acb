/*
 * Shows a live picture from one ODP during a call and offers mute, speaker, keypad, hang-up, door
 * opening, video on/off and snapshot buttons. onCreate builds the views and reads the ODP's
 * address, port, name, number, password flag and status from the shared TcServiceCallback tables,
 * using the "odpid" intent extra as the index. After a rotation it restores duration, speaker and
 * video state from a saved ODPCallInfo. When the purchase status allows, it starts the
 * GainDataAsyncODPImage task. Call-state and open-door callbacks, registered in onCreate and
 * removed in onDestroy, become Handler messages that end the call, finish the screen or report
 * door failures through ErrorCodeSubject. A one-second runnable counts the call's seconds, and
 * onDestroy logs the call from that count unless the screen is only being rebuilt.
 */
package com.obbefen.m54.odp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.Incall_keypads;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.odp.control.ODPCallEntity;
import com.obbefen.m54.odp.control.ODPEntity;
import com.obbefen.m54.odp.control.ODPIGSys;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.ODPCallInfo;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.LineStateHandler;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.lang.ref.WeakReference;

/**
 * 
 *	功能：显示现在门口odp视频
 *
 */
public class Monitor_odp_Activity extends HomeToIntentActivity implements View.OnClickListener, TcServiceCallback.ICallStateListener, TcServiceCallback.IOpenDoorListener, Interface.IProxSensorListener {

	private static final String TAG = "Monitor_odp_Activity";
	
	private Button mCallButton, mSpeakerButton, mMuteButton, mCaptureBtn, mOpenBtn, mKeyboardBtn, mTakephotoBtn;
	private Button ledOne, ledTwo, ledThree, ledFour, ledFive, ledSix, ledSeven, ledEight, leftArrow, rightArrow;
	private LineStateHandler lineHandler;

	//odp camera view
	private ODPCameraView mIvCamera;
	/**
	 * Static, so it is one flag for the whole process: true from onCreate until onDestroy of this
	 * screen.
	 */
	public static boolean isRunning = false;
	
	private Handler mHandler;
	private AudioManager audioManager;
	private TextView curStatus;
	/**
	 * Starts false, so the simulated mute click in onCreate for outgoing calls turns the
	 * microphone mute on.
	 */
	private boolean muted = false;
	/**
	 * Starts at 1 and grows only when take5Images stores a non-null frame; the TAKE_PICS loop
	 * keeps rescheduling while it is below 5.
	 */
	private int takePicCount=1;
	private static final int TAKE_PICS = 102;
	private ImageView calling_image;
	private TextView mLoadTitle;
	/**
	 * Last frame fetched for storing; recycled in onDestroy if still live.
	 */
	private Bitmap mBmImg;
	private static final int SHOW_IMG_MSG =0;
	private boolean mImgShowed = false;
	private Bitmap tempBitmap = null;
	
	/**
	 * Seconds elapsed in the call; restored from ODPCallInfo after a rotation so the display and
	 * the logged duration continue rather than restart.
	 */
	private int timerCount=0;
	//通话类型: 0 去电, 1 来电
	private int callType = 0;
	
	private Handler handlerCallTimer=new Handler();
	/**
	 * Each run adds one second, shows it through PhoneUtils.formatTime and reposts itself 1000 ms
	 * later, so it loops until onDestroy removes it; for example 65 becomes the formatted
	 * 65-second value.
	 */
	private Runnable runCallTimer=new Runnable(){
		public void run() {
			timerCount++;
			int timeLength=timerCount;
			
			curStatus.setText(PhoneUtils.formatTime(timeLength));
			handlerCallTimer.postDelayed(runCallTimer, 1000);	
		}
	};
	//////////////////////////////////////////
	// VSIP sevice callback.

	private Handler mCallHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the raw call state from onCallState; only state 0 is acted on, and
			// finish is checked against mCurState as it stands when the message is handled, not
			// against msg.what.
			switch (msg.what) {
			
			case 0:
				// 当前通话结束
				TcCallManager.GetInstance().endCall();
				
				if (mCurState == 0)
					finish();
				break;
			default:
				break;
			}
		}
	};
	private TcServiceCallback.CallState mCs;
	/**
	 * Written by onCallState and read both by mCallHandle and by the end button to decide whether
	 * to finish right away.
	 */
	private int mCurState;

	/**
	 * These values share mHandler's switch with TAKE_PICS (102), FINISH_ACTIVITY (100),
	 * DETECT_OPEN_DOOR_STATUS (101) and SHOW_IMG_MSG (0), so every id must stay distinct; these
	 * four are only logged.
	 */
	public static final int MSG_OPEN_DOOR_STUTES_SUCCESS = 8;//开门成功
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN = 21;//门被打开
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG = 22;//密码错误
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_OTHER = 23;
	private int mCount = 0;
	/**
	 * Video shown or not; flipped by StopCapture, mirrored into mCallInfo, and read by onResume
	 * and both photo-button paths.
	 */
	private boolean isOpenCamera = true; 
	/**
	 * Set once an open request is sent; cleared by DETECT_OPEN_DOOR_STATUS, or by a second press
	 * of the open button, which then sends nothing.
	 */
	private boolean isOpenDoor = false; 
	
    /**
     * Null means no stream is held; the capture button uses this to choose between connecting and
     * closing.
     */
    private GainDataAsyncODPImage mGainOdpImage;
    private boolean isOrientationChanged;
    
	///////////////////////////////////////////////
	//呼叫的ODP信息
	private String mOdpServerIP = null;
	private int mOdpPort;
	private String mOdpName = null;
	private String mOdpNumber = null;
	private char mPassworFlag;
	private char mOdpStatus;
	private int  mOdpId;
	private TextView mName;
	/**
	 * Serializable state carried across a rotation: call duration, speaker status and video
	 * status.
	 */
	private ODPCallInfo mCallInfo;
	
	private final int FINISH_ACTIVITY = 100 ;
	private final int DETECT_OPEN_DOOR_STATUS = 101 ;
	
	/**
	 * Created here so it exists before onCreate ends with lightAndUnlockScreen and before
	 * onDestroy calls lightOffScreen.
	 */
	public Monitor_odp_Activity() {
		
		// Keep screen on
		mScreenUtils = new ScreenUtils(ObbefenApp.getAppInstance());

	}

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView, which is why this call
	        // comes first.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        setContentView(R.layout.monitor_odp);
	    	
	        isRunning = true;
	        
	        TcServiceCallback.addOpenDoorStatus(this);
			audioManager = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
			TcServiceCallback.addCallSateListener(this);
			
			mName = (TextView) findViewById(R.id.name);
	        initComponents();
	        initLineHandler();
	        
	        mCallInfo=new ODPCallInfo();
	        
	        
	        // Must be computed before loadData, which reads it to decide whether an
	        // incoming-screen start suppresses the socket.
	        isOrientationChanged = isFromOrientation(savedInstanceState);
	        // Runs after initComponents because a restored speaker or video state is applied by
	        // clicking the real buttons.
	        loadLastOrientationCallInfo(savedInstanceState);
	        loadData();
		
	        // Without a purchase the camera view is replaced by a static image, the door, capture
	        // and photo buttons are disabled with pressed-look icons, and no image task is started
	        // below.
	        if(!BillingActivity.getBoughtStatus())
	        {
	        	mIvCamera.setVisibility(View.GONE);
	        	calling_image.setVisibility(View.VISIBLE);
	        	Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.function_odp);
	        	calling_image.setImageBitmap(bitmap);
	        	mOpenBtn.setEnabled(false);
	        	mCaptureBtn.setEnabled(false);
	        	mTakephotoBtn.setEnabled(false);
	        	mOpenBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
	        	mCaptureBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
	        	mTakephotoBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
	        	mOpenBtn.setCompoundDrawables(null, getDrawableID(R.drawable.opendoor_pressed), null, null);
	    		mCaptureBtn.setCompoundDrawables(null,getDrawableID(R.drawable.image_pressed), null, null);
				mTakephotoBtn.setCompoundDrawables(null, getDrawableID(R.drawable.camera_pressed), null, null);	
	        	
	        	
	        }
	        
	    	
	    	// callType comes from loadData; an outgoing call (0) starts muted by a simulated mute
	    	// click that toggles muted from false to true.
	    	if(callType == 0)
			{
				onClick(findViewById(R.id.mute));
			}
	        
	    	// The first tick is also delayed 1000 ms, so the display first changes about a second
	    	// after the screen opens.
	    	handlerCallTimer.postDelayed(runCallTimer, 1000);
	    	
	    	// Created in onCreate on the UI thread, so its messages run there, including those
	    	// sent from the door-status callbacks.
	    	mHandler= new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case FINISH_ACTIVITY:
						Monitor_odp_Activity.this.finish();
						break;
					case SHOW_IMG_MSG:
						mImgShowed = true;
						break;
					case DETECT_OPEN_DOOR_STATUS:
								// Reads the shared status and fail-code arrays at mOdpId: status
								// 0x04 ends the call and closes the screen; status 0x05 turns fail
								// code 0x02, 0x03 or 0x01 into a type-0 message for
								// ErrorCodeSubject observers.
								isOpenDoor = false;
								if (mOdpId != -1) {
									char mStatus = TcServiceCallback.getInstance().mODPStatus[mOdpId];
									char mCode = TcServiceCallback.getInstance().mFailCode[mOdpId];
									if (mStatus == 0x04) {
										TcCallManager.GetInstance().endCall();
										Monitor_odp_Activity.this.finish();
									} else if (mStatus == 0x05) {
										if (mCode == 0x02) {
											ErrorCodeSubject mCodeSubject1 = ErrorCodeSubject
													.getInstance();
											mCodeSubject1.setMessage(getString(R.string.outdoor_pwd_wrong));
											mCodeSubject1
													.setMessageType(0);
											mCodeSubject1.notifyObservers();
										} else if (mCode == 0x03) {
											ErrorCodeSubject mCodeSubject1 = ErrorCodeSubject
													.getInstance();
											mCodeSubject1.setMessage(getString(R.string.outdoor_failed_unknow_reason));
											mCodeSubject1.setMessageType(0);
											mCodeSubject1.notifyObservers();
										} else if(mCode==0x01){
											ErrorCodeSubject mCodeSubject1 = ErrorCodeSubject
											.getInstance();
											mCodeSubject1.setMessage(getString(R.string.outdoor_failed_ungranted));
											mCodeSubject1.setMessageType(0);
											mCodeSubject1.notifyObservers();
										}
									}
								}
								break;

					// Reposts itself 20 ms later while takePicCount is below 5, then stores a
					// frame; starting from 1 with every frame present, five frames are stored
					// (counts 1 to 5), and a null frame repeats the step without counting.
					case TAKE_PICS:
						if(takePicCount<5)
						{
							mHandler.sendEmptyMessageDelayed(TAKE_PICS, 20);
						}
						take5Images();
						break;
					
				
					case MSG_OPEN_DOOR_STUTES_SUCCESS:	
						Log.i(TAG,"door is open !!");
						break;
					case MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN:
						Log.i(TAG,"door has been opened !!");
						break;

					case MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG:
						Log.i(TAG,"the password is wrong !!");
						break;
					case MSG_OPEN_DOOR_STUTES_FAIL_OTHER:
						Log.i(TAG,"other reason !!");
						break;
					
					default:
						break;
					}
				}
			};
			
			
			if(BillingActivity.getBoughtStatus())
			{
				Intent mIntent = getIntent();
				// A fresh start from the incoming-call action keeps isStartSocket false so
				// connectionODPService starts nothing new; a rotation keeps the default true.
				if ("com.obbefen.m54.odp.OdpIncomingActivity".equals(mIntent.getAction())) {
					if (!isOrientationChanged) {
						isStartSocket = false;
					}	
				}
				Bundle mBundle = mIntent.getExtras();
				// 获取来源
				String fromWhere = "";
				if (mBundle != null) {
					fromWhere = mBundle.getString("fromwhere");
				}
				// skipSetImage is set only when the "fromwhere" extra names OdpIncomingActivity.
				if (!TextUtils.isEmpty(fromWhere) && fromWhere.equals("OdpIncomingActivity")) {
					skipSetImage = true;
				}
				connectionODPService();
			}
			mScreenUtils.lightAndUnlockScreen();
	 }

	/**
	 * A null bundle means a first start and leaves the fresh ODPCallInfo in place.
	 */
	private void loadLastOrientationCallInfo(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCallInfo=(ODPCallInfo) savedInstanceState.getSerializable("ODP_CALL_INFO");
			if (mCallInfo != null) {
				Log.d(TAG,mCallInfo.toString());
				timerCount=mCallInfo.getDurationTime();
				boolean speakerstatus=mCallInfo.getSpeakerStatus();
				boolean videostatus=mCallInfo.getVideoStatus();
				// A simulated click re-applies the saved speaker state through the same path the
				// user would take.
				if (speakerstatus) {
					onClick(findViewById(R.id.speaker));
				}
				if (!videostatus) {
					// Video off is reapplied a second later by clicking capture; by then
					// connectionODPService has normally set mGainOdpImage, so the click hides the
					// view and closes the stream.
					mCallHandle.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							onClick(findViewById(R.id.capture));
							
						}
					}, 1000);
					
				}
				
			}
			
		
		}
		
	}
	 private boolean isStartSocket = true;
	 private boolean skipSetImage = false;
		
		/**
		 * mGainOdpImage is assigned even when isStartSocket is false, so finish, onDestroy and the
		 * capture button still see a task to close.
		 */
		private void connectionODPService() {
			mGainOdpImage = GainDataAsyncODPImage.getInstance();
			if(isStartSocket)
			{
				mGainOdpImage = null;
				mGainOdpImage = GainDataAsyncODPImage.getInstance();
				// A stream starts only with a known IP and a port from 1 to 65536; any exception
				// from execute is printed and the screen carries on without a stream.
				if(mOdpServerIP!=null  && mOdpPort != -1 && mOdpPort >0 && mOdpPort <=65536){
					Log.i("Monitor_odp_Activity", "Monitor_odp_Activity ,mGainOdpImage.execute()");
					try {
						mGainOdpImage.execute(mOdpServerIP,mOdpPort);	
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}				
			}
			
		}
		@Override
		protected void onStart() {
			super.onStart();
			
			// The proximity listener is attached only between onStart and onStop.
			Interface.addProxSensorListener(this);
		}
		@Override
		protected void onStop() {
			super.onStop();
			
			Interface.delProxSensorListener(this);
		}
	 private void setSpeaker() 
    {
    	// Both the background and the icon follow the real audio route, not a stored flag.
    	mSpeakerButton.setBackgroundResource(audioManager.isSpeakerphoneOn()?R.drawable.incall_bg_pressed:R.drawable.incall_bg);
    	mSpeakerButton.setCompoundDrawables(null, getDrawableID(audioManager.isSpeakerphoneOn()?R.drawable.incall_bg2_pressed:R.drawable.incall_bg2_normal), null, null);
    }

	 
    /*
     * 停止采集视频，并按钮背景不同的处理
     * */
	 private void StopCapture() {
		 // Flips isOpenCamera both ways, stores it for rotation, shows or hides the camera view
		 // and gives the photo button a disabled look while video is off.
		 if (isOpenCamera ) {
			//关闭视频 
			isOpenCamera = false;
			mCallInfo.setVideoStatus(false);
		 }else {
			//打开视频
			isOpenCamera = true;
			mCallInfo.setVideoStatus(true);
		 }
		 mCaptureBtn.setBackgroundResource(isOpenCamera?R.drawable.incall_bg:R.drawable.incall_bg_pressed);
		 mCaptureBtn.setCompoundDrawables(null, getDrawableID(isOpenCamera?R.drawable.image_yellow:R.drawable.image_pressed), null, null);
		 mIvCamera.setCameraVisible(isOpenCamera);
		 mTakephotoBtn.setBackgroundResource(isOpenCamera?R.drawable.incall_bg:R.drawable.incall_bg_disabled);
		 mTakephotoBtn.setCompoundDrawables(null, getDrawableID(isOpenCamera?R.drawable.camera_blue:R.drawable.camera_pressed), null, null);
	}

	private ScreenUtils mScreenUtils;
	 /**
	  * 初始化视图
	  * */
	private void initComponents() {
    	// Runs before loadData, so mOdpStatus below still holds its default value and the open
    	// button starts green; onOpenDoorState repaints it later.
    	calling_image = (ImageView) this.findViewById(R.id.calling_image);
		curStatus=(TextView)findViewById(R.id.time);
		mName=(TextView)findViewById(R.id.name);
		mIvCamera = (ODPCameraView) this.findViewById(R.id.monitor_odpview);
		//End 按钮
    	mCallButton = (Button) findViewById(R.id.end);
    	mCallButton.setOnClickListener(this);
    	//扬声器 按钮
    	mSpeakerButton = (Button) findViewById(R.id.speaker);
		mSpeakerButton.setOnClickListener(this);
		//mute 按钮
    	mMuteButton = (Button) findViewById(R.id.mute);
		mMuteButton.setOnClickListener(this);
		//开门 按钮
		mOpenBtn = (Button) findViewById(R.id.open);
		mOpenBtn.setOnClickListener(this);
		//采集图片 按钮
		mCaptureBtn = (Button) findViewById(R.id.capture);
		mCaptureBtn.setOnClickListener(this);
		//抓拍功能 按钮
		mTakephotoBtn=(Button) findViewById(R.id.takephoto);
		mTakephotoBtn.setOnClickListener(this);
		
		// Swaps the photo button's look on press and release only while video is on; returning
		// false lets the click still reach onClick.
		mTakephotoBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isOpenCamera ) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下
					mTakephotoBtn.setBackgroundResource(R.drawable.incall_bg_pressed);
					mTakephotoBtn.setCompoundDrawables(null, getDrawableID(R.drawable.camera_pressed), null, null);	
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){//松开 
					mTakephotoBtn.setBackgroundResource(R.drawable.incall_bg);
					mTakephotoBtn.setCompoundDrawables(null, getDrawableID(R.drawable.camera_blue), null, null);	
				}
				}
				return false;
			}
		});
		
		mKeyboardBtn=(Button)findViewById(R.id.keypad);
		mKeyboardBtn.setOnClickListener(this);
		setSpeaker();
    	mSpeakerButton.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg2_normal), null, null);
		mMuteButton.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg1_normal), null, null);
		mKeyboardBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg3_normal), null, null);

		Log.i(TAG, "2 door status:"+String.valueOf((int)mOdpStatus));
		if (mOdpStatus == (char) 0x02) {
			Log.i(TAG, "2 door status 2");
			mOpenBtn.setCompoundDrawables(null, getDrawableID(R.drawable.opendoor_green), null, null);
			
		} else if(mOdpStatus == (char) 0x01){
			Log.i(TAG, "2 door status 1");
			mOpenBtn.setCompoundDrawables(null, getDrawableID(R.drawable.opendoor_red), null, null);
		}else{
			Log.i(TAG, "door status is not 1 or 2. set the default image.");
			mOpenBtn.setCompoundDrawables(null, getDrawableID(R.drawable.opendoor_green), null, null);
		}
		mCaptureBtn.setCompoundDrawables(null, getDrawableID(R.drawable.image_yellow), null, null);
		mTakephotoBtn.setCompoundDrawables(null, getDrawableID(R.drawable.camera_blue), null, null);
	}
	
	/**
	 * If neither call-type extra is true, callType keeps its default 0 (outgoing).
	 */
	private void loadData() {
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		if (mBundle != null) {

			boolean isCallOut = mBundle.getBoolean("com.astrotek.com.sap.CALL_TYPE_OUTGOING");
			boolean isCallIn = mBundle.getBoolean("com.astrotek.com.sap.CALL_TYPE_INCOMING");
			if(isCallOut){
				callType = 0;
			}else if(isCallIn){
				callType = 1;
			}
			if ("com.obbefen.m54.odp.OdpIncomingActivity".equals(mIntent.getAction())) {
				if (!isOrientationChanged) {
					isStartSocket = false;
				}
			}
			// The ODP fields are filled only once the shared IP table exists; otherwise they keep
			// null or zero values and no stream can start.
			if (mBundle != null && TcServiceCallback.getInstance().mODPIPInfo != null) {
				mOdpId = mBundle.getInt("odpid");
				Log.i(TAG, "mOdpId ="+mOdpId);
				if (mOdpId != -1) {
					mOdpServerIP = TcServiceCallback.getInstance().mODPIPInfo[mOdpId];
					mOdpPort = TcServiceCallback.getInstance().mODPPort[mOdpId];
					mOdpName = TcServiceCallback.getInstance().mODPDisplayName[mOdpId];
					mOdpNumber = TcServiceCallback.getInstance().mODPNumber[mOdpId];
					mPassworFlag = TcServiceCallback.getInstance().mODPPasswordFlag[mOdpId];
					mOdpStatus = TcServiceCallback.getInstance().mODPStatus[mOdpId];
					ODPEntity odp = ODPIGSys.getInstance().getODPEntityByID(mOdpId);
					// The status from ODPIGSys replaces the array value read just above.
					mOdpStatus = odp.getODPStatus();
					if (!TextUtils.isEmpty(mOdpName)) {
						mName.setText(mOdpName);
					}
					
				}
			}

		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();	
		
		// Applies the current proximity state at once, because a sensor change may have happened
		// while the screen was stopped.
		if(Interface.proxSensorNear )
		{
			onProximitySensorChanged(true);
		}
		else
		{
			onProximitySensorChanged(false);
		}
		
		
		// onPause hid the camera view; it comes back as the video button stands
		mIvCamera.setCameraVisible(isOpenCamera);
		
		// 如果已经断开，则不需要再进行处理
		TcServiceCallback.CallState cs = Settings.getInstance().getCallState2();
		// A call that dropped to state 0 while the screen was paused closes it on return.
		if(cs != null && cs.state == 0)
			finish();
	}
	
	@Override
	protected void onPause() {
		
		// The camera view is hidden before pausing; onResume shows it again if video is on.
		mIvCamera.setCameraVisible(false);
		super.onPause();
	}
	
	/**
	 * The socket is closed and both the held task and the class's static instance are cancelled
	 * and cleared; the null check makes the same cleanup in onDestroy skip once this has run.
	 */
	@Override
	public void finish() {
		
		super.finish();
		OdpClient.getTcpClient().closeTcpSocket();
		if (mGainOdpImage != null && !mGainOdpImage.isCancelled()) {
			mGainOdpImage.setIreturnBitmap(null);
			mGainOdpImage.cancel(true);
			GainDataAsyncODPImage.instance.cancel(true);
			GainDataAsyncODPImage.instance = null;
			mGainOdpImage = null;

		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// The call began timerCount seconds ago (the count survives a rotation), so the log entry
		// gets that start and duration.
		long date = System.currentTimeMillis() - timerCount * 1000L;
		int duration = timerCount * 1000;
		
		// a rotation recreates the screen and the call goes on: log and reset only at its end
		if (!isChangingConfigurations()) {
			// 1.写入call log
			CallLogDataSource.getInstance(this).addCallLog(mOdpNumber, callType, date, duration,mOdpName,0, Utils.getAccountId(),ODPCallEntity.getInstance().getCallID());
			// 2.重置callID
			ODPCallEntity.getInstance().setCallID(0);
		}
		
        // The socket close and task cancel repeat finish's cleanup in case the screen is destroyed
        // without finish being called.
        isRunning = false;
        OdpClient.getTcpClient().closeTcpSocket();
        if (mGainOdpImage!= null && !mGainOdpImage.isCancelled()) {
			mGainOdpImage.setIreturnBitmap(null);
			Log.i(TAG, "Monitor_odp_Activity() mGainOdpImage == null");
			mGainOdpImage.cancel(true);
			GainDataAsyncODPImage.instance.cancel(true);
			GainDataAsyncODPImage.instance = null;
			mGainOdpImage = null;
		}
        
        // The speaker route is reset so the next audio does not stay on loudspeaker.
        if (audioManager.isSpeakerphoneOn()){
			audioManager.setSpeakerphoneOn(false);
		}
        TcServiceCallback.delOpenDoorStatus(this);
		handlerCallTimer.removeCallbacks(runCallTimer);
		TcServiceCallback.delCallStateListener(this);
		if(mBmImg!=null&&!mBmImg.isRecycled()){
			mBmImg.recycle();
		}
		mScreenUtils.lightOffScreen();
	}
	
	

	/**
	 * Also called directly from onCreate and loadLastOrientationCallInfo with the real button
	 * views to replay states.
	 */
	@Override
	public void onClick(View v) {
		    int bgrsID = R.drawable.incall_bg_pressed;
		    int statusCtrl = 1;
			switch (v.getId()) {
			case R.id.mute:
				muted = !muted;
				Log.i(TAG, "mute = " + muted);
				// The engine takes 1 for muted and 0 for unmuted.
				MediaEngineCoreManager.getInstance().MuteMIC(muted ? statusCtrl : 0);
				mMuteButton.setBackgroundResource(muted ? bgrsID : R.drawable.incall_bg);
				mMuteButton.setCompoundDrawables(null, getDrawableID(muted?R.drawable.incall_bg1_pressed:R.drawable.incall_bg1_normal), null, null);
				break;
			case R.id.speaker:
				PhoneUtils.closeSpeaker(audioManager);
				// The route is read back after closeSpeaker and stored in mCallInfo so a rotation
				// can restore it.
				if (audioManager.isSpeakerphoneOn()) {
					mCallInfo.setSpeakerStatus(true);
				}else{
					mCallInfo.setSpeakerStatus(false);
				}
				mSpeakerButton.setBackgroundResource(audioManager.isSpeakerphoneOn() ? bgrsID : R.drawable.incall_bg);
				mSpeakerButton.setCompoundDrawables(null, getDrawableID(audioManager.isSpeakerphoneOn()?R.drawable.incall_bg2_pressed:R.drawable.incall_bg2_normal), null, null);
				break;
			case R.id.keypad:
				Intent intent = new Intent();
				intent.setClass(this, Incall_keypads.class);
				startActivity(intent);
				break;
			// Finishes at once only if the call is already at state 0; otherwise the state-0
			// message from onCallState closes the screen.
			case R.id.end:
				TcCallManager.GetInstance().endCall();
				if (mCurState == 0)
					finish();
				break;
			case R.id.open:
				// With password flag 0x01 the password comes from a dialog; otherwise the open
				// request goes out with a null password.
				if (mOdpId != -1) {
					Log.i(TAG, "BEIBNG:opendoor mPassworFlag = "+(int)mPassworFlag);
					if(isOpenDoor){
						isOpenDoor =false;
						return;
					}else{
						if (mPassworFlag == (char) 0x01) {
							ShowPasswardDialog();
						}else{
							TcCallManager.GetInstance().OpenDoor(mOdpNumber, Settings.getInstance().getSipNumber(), null);
							isOpenDoor =true;
						}
					}
					
				}
				break;
			// Toggles video first, then connects when no task is held or closes the held task.
			case R.id.capture:
				StopCapture();
				if(mGainOdpImage==null)
				{
					connectToODPService();
				}
				else
				{
					closeAsncTask();
				}
				
				break;
			
			case R.id.takephoto:
				// Works only while video is on; if no task is held, the previously fetched mBmImg
				// is stored again under the current call ID.
				if(isOpenCamera)
					{
						if(mGainOdpImage!=null)
							{
								mBmImg=mGainOdpImage.getBmp();
								
							}
						long calllogId=ODPCallEntity.getInstance().getCallID();
						PhoneUtils.storeInDB(mBmImg,calllogId);

			}
				break;
			}
		}

	/**
	 * setCompoundDrawables uses the drawable's own bounds, so they are set to the intrinsic size
	 * here; without them the icon would have no size.
	 */
	private Drawable getDrawableID(int id) {
		Drawable drawable = getResources().getDrawable(id);

		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight()));
		return drawable;
	}
	
	

	/**
	 * The negative button, labelled with the OK string, sends the typed password; the positive,
	 * labelled cancel, only closes the dialog.
	 */
	private void ShowPasswardDialog() {
		final EditText edit = new EditText(this);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.odp_password))
				.setIcon(android.R.drawable.ic_dialog_info).setView(edit);

		dialog.setNegativeButton(getString(R.string.setting_factory_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						TcCallManager.GetInstance().OpenDoor(mOdpNumber, Settings.getInstance().getSipNumber(), edit.getText().toString());
						 Log.i(TAG, "mOdpNumber"+mOdpNumber);
						 isOpenDoor =true;
					}
				});

		dialog.setPositiveButton(getString(R.string.setting_factory_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		dialog.show();
	}
	
	 /**
	  * Volume keys are handled first, then the back key goes home; other keys fall through to the
	  * default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (PhoneUtils.onKeyVolumeAdjust(keyCode, audioManager))
				return true;
			if (PhoneUtils.onKeyBackGoHome(this, keyCode, event))
				return true;
			return super.onKeyDown(keyCode, event);
		}

		
		/**
		 * Each call builds a new LineStateHandler holding this screen by weak reference and binds
		 * eight line buttons plus the two arrows to it.
		 */
		public LineStateHandler getLineStateHandler() {
			ledOne = (Button)findViewById(R.id.line1);
			ledTwo = (Button)findViewById(R.id.line2);
			ledThree = (Button)findViewById(R.id.line3);
			ledFour = (Button)findViewById(R.id.line4);
			ledFive = (Button)findViewById(R.id.line5);
			ledSix = (Button)findViewById(R.id.line6);
			ledSeven = (Button)findViewById(R.id.line7);
			ledEight = (Button)findViewById(R.id.line8);
			leftArrow = (Button)findViewById(R.id.left_arrow);
			rightArrow = (Button)findViewById(R.id.right_arrow);
			lineHandler = new LineStateHandler(new WeakReference<Activity>(this), getMainLooper());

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
		
		//-- ~VSIPE service callback.
		@Override
		public void onCallState(TcServiceCallback.CallState cs) {
			mCs = cs;
			mCurState = cs.state;
			Message msg = new Message();
			msg.what = mCurState;
			mCallHandle.sendMessage(msg);
		}

		@Override
		public void onOpenDoorState(final char[] oDPStatus,  char[] failCode) {

			if (oDPStatus != null) {
				// Only the first two fail codes are examined; a wrong password posts a message
				// that is only logged.
				for (int i = 0; i < 2; i++) {
					char mFailCode = failCode[i];
					if (mFailCode == (char) 0x01) {// door has been opened
						Log.i(TAG, "door has been opened !!");
					} else if (mFailCode == (char) 0x02) {// password is wrong
						Log.i(TAG, "the password is not right !!");
						mHandler.sendEmptyMessage(MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG);
					} else if (mFailCode == (char) 0x03) {// other reason
						Log.i(TAG, "other reason !!!!");
					}
				}
			}
			if (oDPStatus != null) {
				// Door handling moves to the UI thread: it posts DETECT_OPEN_DOOR_STATUS and
				// repaints the open icon green for status 0x2 or red for 0x1.
				runOnUiThread(new Runnable() {
					public void run() {
						if (mOdpId != -1) {
							mHandler.sendEmptyMessage(DETECT_OPEN_DOOR_STATUS);
							
							if(oDPStatus[mOdpId] == 0x2){
								mOpenBtn.setCompoundDrawables(null, getDrawableID(R.drawable.opendoor_green), null, null);
							}else if(oDPStatus[mOdpId] == 0x1){
								mOpenBtn.setCompoundDrawables(null, getDrawableID(R.drawable.opendoor_red), null, null);
							}
						}
					}
				});
			}
		}
		@Override
		public void onProximitySensorChanged(boolean isNear) {
			boolean isSpeaker=false;
			// 在免提状态下\红外感应不起作用
			if(audioManager!=null)
			{
				isSpeaker = audioManager.isSpeakerphoneOn();
				Log.i(TAG, "Monitor_odp_Activity. speacker on ? = "+isSpeaker);
			}
			// The speaker state is passed so PhoneUtils can decide the screen change for the
			// sensor reading.
			PhoneUtils.onProxSensorChangeView(this, isNear, isSpeaker);
		}
		/**
		 * Stores the task's current frame under the current call ID and counts it; a null frame
		 * leaves takePicCount unchanged.
		 */
		private void take5Images()
		{
			
			if(mGainOdpImage!=null)
				{
					mBmImg=mGainOdpImage.getBmp();
					if(mBmImg!=null)
					{
						long calllogId=ODPCallEntity.getInstance().getCallID();
						PhoneUtils.storeInDB(mBmImg,calllogId);
						takePicCount++;
					}
				}
		}
		
		/**
		 * Same cleanup as finish; with mGainOdpImage left null, the next capture press reconnects.
		 */
		private void closeAsncTask(){
			OdpClient.getTcpClient().closeTcpSocket();
			if (mGainOdpImage!= null && !mGainOdpImage.isCancelled()) {
				mGainOdpImage.setIreturnBitmap(null);
				mGainOdpImage.cancel(true);
				GainDataAsyncODPImage.instance.cancel(true);
				GainDataAsyncODPImage.instance = null;
				mGainOdpImage = null;
				
			}
		}
		
		/**
		 * Unlike connectionODPService, it ignores isStartSocket, so a user's capture press always
		 * tries to start a stream.
		 */
		private void connectToODPService() {
			mGainOdpImage = null;
			mGainOdpImage = GainDataAsyncODPImage.getInstance();
			if(mOdpServerIP!=null  && mOdpPort != -1 && mOdpPort >0 && mOdpPort <=65536){
				Log.i("Monitor_odp_Activity", "Monitor_odp_Activity,connectToODPService ,mGainOdpImage.execute()");
				try {
					mGainOdpImage.execute(mOdpServerIP,mOdpPort);	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// 标记为屏幕旋转后重建
			outState.putChar("ORIENTATION", 'O');
			mCallInfo.setDurationTime(timerCount);//保存目前通话时间
			Log.d(TAG, "video======="+mCallInfo.getVideoStatus());
			outState.putSerializable("ODP_CALL_INFO", mCallInfo);
		}
		
		private boolean isFromOrientation(Bundle bundle) {
			// getChar returns 0 when the key is absent, so only a bundle written by
			// onSaveInstanceState matches 'O'.
			if (bundle != null && bundle.getChar("ORIENTATION") == 'O')
				return true;
			else
				return false;
		}


	

}
