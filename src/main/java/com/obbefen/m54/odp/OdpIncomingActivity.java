package com.obbefen.m54.odp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.odp.control.ODPCallEntity;
import com.obbefen.m54.odp.control.ODPEntity;
import com.obbefen.m54.odp.control.ODPIGSys;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.MyRingTone;
import com.obbefen.m54.support.MyRingToneManager;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.LineStateHandler;

import java.lang.ref.WeakReference;

public class OdpIncomingActivity extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, View.OnClickListener,
		TcServiceCallback.IOpenDoorListener {

	private static final String TAG = "OdpIncomingActivity";
	public static boolean isRunning = false;
	private static final int AUTO_ANSWER_ODP_CALL = 100;
	private int mCurState;
	private boolean isOpenDoor;
	
	private SharedPreferences mSp;
	private boolean isIntent;
	private LineStateHandler lineHandler;
	private Button mAnswer, mRejust, mOPen;
	private GainDataAsyncODPImage mGainOdpImage;
	private ODPCameraView mCamera;
	private TcServiceCallback.CallState mCs;
	private TextView mName;
	private String mOdpServerIP, mOdpNumber, name;
	private char mOdpPasswordFlag;
	private int mOdpId = -1;
	private boolean hasConnected = false;
	private ImageView calling_image;
	private Bitmap mBmImg;
	private Context mContext;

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
	
	private boolean isListenCallStateThreadStarted;
	private Thread listenCallStateThread = null;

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
				new WeakReference<Activity>(OdpIncomingActivity.this),
				getMainLooper());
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

	private static final int SHOW_IMG_MSG = 0;
	private static MyRingTone mRingTone;
	public static final int MSG_OPEN_DOOR_STUTES_SUCCESS = 8;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN = 21;// the door
																	// has
																	// been
																	// opened
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG = 22;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_OTHER = 23;// other reason

	private Handler mCallHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_IMG_MSG:
				if (callHandled) {
					doOdpIncomingActivity();
					finish();
				}
				break;
			case 2:

				if (!hasConnected) {
					isIntent = true;
					Intent intent = new Intent(OdpIncomingActivity.this,
							Monitor_odp_Activity.class);
					intent.putExtra("com.astrotek.com.sap.CALLEE", name);
					intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", mOdpNumber);
					intent.putExtra("odpid", mOdpId);
					intent.putExtra("fromwhere", "OdpIncomingActivity");
					intent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
					intent.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
					intent.setAction("com.obbefen.m54.odp.OdpIncomingActivity");
					doOdpIncomingActivity();
					OdpIncomingActivity.this.startActivity(intent);
					hasConnected = true;
					finish();
				}
				break;
			case AUTO_ANSWER_ODP_CALL:
				doAnswerOdpCall();
				break;
			}
		};
	};
	
	@Override
	public void doOdpIncomingActivity() {
		if (!isFinishOnce) {
			super.doOdpIncomingActivity();
			isFinishOnce = true;
		}
	}

	boolean isFinishOnce = false;
	private volatile boolean startListenCallStateThread = true;
	private static final int DISPLAY_IMAG_MSG = 1;
	private final int FINISH_ACTIVITY = 100;
	private boolean callHandled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		mContext = this;
		mSp = getSharedPreferences("PREF_SETTING", Context.MODE_PRIVATE);
		setContentView(R.layout.odb_incoming_activity);
		TcServiceCallback.addOpenDoorStatus(this);
		TcServiceCallback.addCallSateListener(OdpIncomingActivity.this);
		if ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback
				.getInstance().mOptions) > 0) {
			// trunk
			RingStartCallBack(1);
		} else {
			// sip
			RingStartCallBack(0);
		}

		initView();
		initData();
		initLineHandler();
		
		if (BillingActivity.getBoughtStatus()) {
			connectionODPService();
		}else {
			mOPen.setVisibility(View.INVISIBLE);
			mCamera.setVisibility(View.GONE);
			calling_image.setVisibility(View.VISIBLE);
			Bitmap bDefault = BitmapFactory.decodeResource(getResources(),
					R.drawable.function_odp);
			calling_image.setImageBitmap(bDefault);
		}
		Message msg = mCallHandle.obtainMessage();
		msg.what = AUTO_ANSWER_ODP_CALL;
		mCallHandle.sendMessageDelayed(msg, 1000);
		if (ODPCallEntity.getInstance().getCallID() == 0L) {
			ODPCallEntity.getInstance().setCallID(Utils.newCallId());
		}
		ODPCallEntity.getInstance().setCallState(3);
		mHandler.sendEmptyMessage(TAKE_PICS);
	}

	private boolean callComingPagefinished;

	private void connectionODPService() {
		GainDataAsyncODPImage.instance = null;
		mGainOdpImage = GainDataAsyncODPImage.getInstance();
		if (isStartSocket && mOdpServerIP != null && mOdpPort != -1 && mOdpPort > 0 && mOdpPort <=65536) {
			mGainOdpImage.execute(mOdpServerIP, mOdpPort);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isListenCallStateThreadStarted) {
			isListenCallStateThreadStarted = true;
			listenCallStateThread = new Thread(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG, "CallStateThread thread start");
					while (startListenCallStateThread) {
						if (isNaturalHandup()) {
							Message msg = new Message();
							msg.what = FINISH_ACTIVITY;
							mHandler.sendMessage(msg);
							callComingPagefinished = true;
						}
						try {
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

	private boolean isNaturalHandup() {
		if (TcServiceCallback.getInstance().mCurrentCallState == 0) {
			if (!callComingPagefinished) {
				if (!callHandled)
					return true;
				else
					callHandled = false;
			}
		}
		return false;
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("com.astrotek.com.sap.CALLEE");
		mOdpNumber = bundle.getString("com.astrotek.com.sap.CALL_NUMBER");
		mOdpId = bundle.getInt("odpid", -1);
		Log.i(TAG, "mOdpId =" + mOdpId);
		if (mOdpId != -1) {
			name = TcServiceCallback.getInstance().mODPDisplayName[mOdpId];
			mOdpServerIP = TcServiceCallback.getInstance().mODPIPInfo[mOdpId];
			mOdpPort = TcServiceCallback.getInstance().mODPPort[mOdpId];
			mOdpPasswordFlag = TcServiceCallback.getInstance().mODPPasswordFlag[mOdpId];// 1 means a password is required
		}
		if (!TextUtils.isEmpty(name))
			mName.setText(name);
		if (mOdpId != -1) {
			if (TcServiceCallback.getInstance().mODPStatus[mOdpId] == '\u0002') {
				mOPen.setBackgroundResource(R.drawable.green_bg3);
			} else if (TcServiceCallback.getInstance().mODPStatus[mOdpId] == '\u0001') {
				mOPen.setBackgroundResource(R.drawable.red_bg3);
			}
			ODPEntity odp = ODPIGSys.getInstance().getODPEntityByID(mOdpId);
			int mStatus = odp.getODPStatus();
			if (mStatus == 2) {
				mOPen.setBackgroundResource(R.drawable.green_bg3);
			} else if (mStatus == 1) {
				mOPen.setBackgroundResource(R.drawable.red_bg3);
			}
		}
	}

	private void RingStartCallBack(int logType) {
		if (mSp != null) {
			String ring_type_icm = mSp.getString("RING_TONE_ICM", "");
			String ring_type_trunk = mSp.getString("RING_TONE_TRUNK",
					"");

			Uri uri = null;
			String type = "";
			if (logType == 0) {
				type = ring_type_icm;
			} else {
				type = ring_type_trunk;
			}
			uri = PhoneUtils.getResourceUri(mContext, R.raw.ringing);
			if (type.equals("") || type.equals("default")) {
				if (mRingTone != null && mRingTone.isPlaying()) {
					mRingTone.stop();
					mRingTone = null;
				}
				mRingTone = null;
				if (mRingTone == null) {
					mRingTone = MyRingToneManager.getRingtone(
							(OdpIncomingActivity) mContext, uri, -1);
				}
				if (mRingTone != null && !mRingTone.isPlaying()) {
					mRingTone.play();
				}
			} else if (type.equals("default")
					|| type.equals("sdk")) {
			} else {
				uri = Uri.parse(type);
				if (mRingTone != null && mRingTone.isPlaying()) {
					mRingTone.stop();
					mRingTone = null;
				}
				mRingTone = null;
				if (mRingTone == null) {
					mRingTone = MyRingToneManager.getRingtone(
							(OdpIncomingActivity) mContext, uri, -1);
				}
				if (mRingTone != null && !mRingTone.isPlaying()) {
					mRingTone.play();
				}
			}
		}
	}

	private void initView() {
		calling_image = (ImageView) findViewById(R.id.calling_image);
		mAnswer = (Button) findViewById(R.id.answer);
		mRejust = (Button) findViewById(R.id.refuse);
		mOPen = (Button) findViewById(R.id.open);
		mCamera = (ODPCameraView) findViewById(R.id.camera);
		mName = (TextView) findViewById(R.id.name);

		mAnswer.setOnClickListener(this);
		mRejust.setOnClickListener(this);
		mOPen.setOnClickListener(this);
		mCamera.setOnClickListener(this);
		mName.setOnClickListener(this);
	}

	private boolean isIntentToInCallActitiy() {
		return isIntent;
	}
	
	@Override
	public void finish() {
		super.finish();
		if (mRingTone != null && mRingTone.isPlaying()) {
			mRingTone.stop();
			mRingTone = null;
		}
		if (isIntentToInCallActitiy()) {
			Log.i(TAG, "finish do nothings");
		}else {
			OdpClient.getTcpClient().closeTcpSocket();
			if (mGainOdpImage != null && !mGainOdpImage.isCancelled()) {
				mGainOdpImage.setIreturnBitmap(null);
				mGainOdpImage.cancel(true);
				GainDataAsyncODPImage.instance.cancel(true);
				GainDataAsyncODPImage.instance = null;
				mGainOdpImage = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!hasConnected){ //means it is a missed call
			insertCallLog();
			ODPCallEntity.getInstance().clearState();
		}
		isRunning = false;
		stopRing();
		TcServiceCallback.delOpenDoorStatus(this);
		startListenCallStateThread = false;
		TcServiceCallback.delCallStateListener(this);
		if (isIntentToInCallActitiy()) {
			Log.i(TAG, "finish do nothings");
		}else {
			OdpClient.getTcpClient().closeTcpSocket();
			if (mGainOdpImage != null && !mGainOdpImage.isCancelled()) {
				mGainOdpImage.setIreturnBitmap(null);
				mGainOdpImage.cancel(true);
				GainDataAsyncODPImage.instance.cancel(true);
				GainDataAsyncODPImage.instance = null;
				mGainOdpImage = null;
			}
		}
	}

	private void insertCallLog() {
		CallLogDataSource.getInstance(OdpIncomingActivity.this).addCallLog(
				mOdpNumber, 2,
				System.currentTimeMillis(), 0,
				name, -1L, Utils.getAccountId(),
				ODPCallEntity.getInstance().getCallID());
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCamera.setCameraVisible(false);
	}

	private ScreenUtils screenKeeper = new ScreenUtils(
			ObbefenApp.getAppInstance());

	@Override
	protected void onResume() {
		super.onResume();
		screenKeeper.lightAndUnlockScreen();
	}

	@Override
	protected void onStop() {
		super.onStop();
		screenKeeper.lightOffScreen();
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		mCs = cs;
		mCurState = cs.state;
		Message msg = new Message();
		msg.what = mCurState;
		mCallHandle.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answer:
			callHandled = true;
			TcCallManager.GetInstance().acceptCall();
			stopRing();
			isIntent = true;
			break;
		case R.id.refuse:
			callHandled = true;
			TcCallManager.GetInstance().rejectCall();
			stopRing();
			doOdpIncomingActivity();
			finish();
			break;
		case R.id.open:
			callHandled = true;
			if (mOdpId != -1) {
				Log.i(TAG, "BEIBNG:open" + (int) mOdpPasswordFlag);
				Log.i(TAG, "mOdpNumber" + mOdpNumber);
				if (isOpenDoor) {
					isOpenDoor = false;
				} else {
					if (mOdpPasswordFlag == (char) 1) {
						ShowPasswordDialog();
					} else {
						TcCallManager.GetInstance().OpenDoor(mOdpNumber,
								Settings.getInstance().getSipNumber(), null);
						isOpenDoor = true;
					}
				}
			}
			break;
		}
	}

	// back button go to home and so on
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return PhoneUtils.onKeyBackGoHome(this, keyCode, event) ? true : super
				.onKeyDown(keyCode, event);
	}

	private void stopRing() {
		if (mRingTone != null && mRingTone.isPlaying()) {
			mRingTone.stop();
			mRingTone = null;
		}
	}

	private void pauseRing() {
		if (mRingTone != null && mRingTone.isPlaying()) {
			mRingTone.pause();
		}
	}

	private void resumeRing() {
		if (mRingTone != null && mRingTone.isPlaying()) {
			mRingTone.resume();
		}
	}

	private void ShowPasswordDialog() {
		final EditText edit = new EditText(OdpIncomingActivity.this);
		new AlertDialog.Builder(this)

		.setTitle(getString(R.string.odp_password))
				.setIcon(android.R.drawable.ic_dialog_info).setView(edit)
				.setNegativeButton(getString(R.string.setting_factory_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String number = TcServiceCallback.getInstance().mODPNumber[mOdpId];
								TcCallManager.GetInstance().OpenDoor(number,
										Settings.getInstance().getSipNumber(),
										edit.getText().toString());
								Log.i(TAG, "mOdpNumber" + mOdpNumber);
								isOpenDoor = true;
							}
						})
				.setPositiveButton(getString(R.string.setting_factory_cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	@Override
	public void onOpenDoorState(final char[] oDPStatus, char[] failCode) {// execute
																			// other
																			// thread
		if (oDPStatus != null) {
			for (int i = 0; i < 2; i++) {
				int mOdpId = i;
				if (failCode[mOdpId] == '\u0001') {
					Log.i(TAG, "door has been opened !!");
				} else if (failCode[mOdpId] == '\u0002') {
					Log.i(TAG, "the password is not right !!");
					mHandler.sendEmptyMessage(MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG);
				} else if (failCode[mOdpId] == '\u0003') {
					Log.i(TAG, "other reason !!!!");
				}
			}
		}
		if (oDPStatus != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mOdpId != -1) {
						mHandler.sendEmptyMessage(DETECT_OPEN_DOOR_STATUS);
						if (oDPStatus[mOdpId] == '\u0002') {
							mOPen.setBackgroundResource(R.drawable.green_bg3);
						} else if (oDPStatus[mOdpId] == '\u0001') {
							mOPen.setBackgroundResource(R.drawable.red_bg3);
						}
					}
				}
			});
		}
	};

	private static final int DETECT_OPEN_DOOR_STATUS = 101;
	private void doAnswerOdpCall() {
		if (!TextUtils.isEmpty(Utils.odpActivityRecord)) {
			if (Utils.odpActivityRecord.equals("ODPCallWaitingHold")
					|| Utils.odpActivityRecord.equals("ODPCallWaitingRing")) {
				Utils.odpActivityRecord = "";
				callHandled = true;
				TcCallManager.GetInstance().acceptCall();
				stopRing();
				isIntent = true;
			}
		}
	}
	private int takePicCount = 1;
	private static final int TAKE_PICS = 102;
	private void take5Images() {
		if (mGainOdpImage != null) {
			mBmImg = mGainOdpImage.getBmp();
			if (mBmImg != null) {
				long ndbCallID = ODPCallEntity.getInstance().getCallID();
				PhoneUtils.storeInDB(mBmImg, ndbCallID);
				takePicCount++;
			}
		} 
	}

	private int mOdpPort = -1;
	private boolean isStartSocket = true;
	private Bitmap tempBitmap = null;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISPLAY_IMAG_MSG:

				Log.d(TAG, "DISPLAY_IMAG_MSG");

				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					Log.i(TAG, "recycle()");
				}
				break;
			case FINISH_ACTIVITY:
				Log.i(TAG, "FINISH_ACTIVITY");
				stopRing();
				finish();
				doOdpIncomingActivity();
				break;
			case MSG_OPEN_DOOR_STUTES_SUCCESS:
				Log.i(TAG, "door is open !!");
				break;
			case MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN:
				Log.i(TAG, "door has been opened !!");
				break;
			case MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG:
				Log.i(TAG, "the password is wrong!!");
				break;
			case MSG_OPEN_DOOR_STUTES_FAIL_OTHER:
				Log.i(TAG, "other reason !!");
				break;
			case DETECT_OPEN_DOOR_STATUS:
				isOpenDoor = false;
				if (mOdpId != -1) {
					char mOdpStatus = TcServiceCallback.getInstance().mODPStatus[mOdpId];
					char mFailCode = TcServiceCallback.getInstance().mFailCode[mOdpId];
					if (mOdpStatus == '\u0004') {
						stopRing();
						TcCallManager.GetInstance().rejectCall();
						doOdpIncomingActivity();
						finish();
					} else if (mOdpStatus == '\u0005') {
						switch (mFailCode) {
						case '\u0001':
							ErrorCodeSubject subject = ErrorCodeSubject
									.getInstance();
							subject.setMessage(getString(R.string.outdoor_failed_ungranted));
							subject.setMessageType(0);
							subject.notifyObservers();
							break;
						case '\u0002':
							ErrorCodeSubject subject1 = ErrorCodeSubject
									.getInstance();
							subject1.setMessage(getString(R.string.outdoor_pwd_wrong));
							subject1.setMessageType(0);
							subject1.notifyObservers();
							break;
						case '\u0003':
							ErrorCodeSubject subject2 = ErrorCodeSubject
									.getInstance();
							subject2.setMessage(getString(R.string.outdoor_failed_unknow_reason));
							subject2.setMessageType(0);
							subject2.notifyObservers();
							break;
						}
					}
				}
				break;
			case TAKE_PICS:
				if(takePicCount < 5){
					mHandler.sendEmptyMessageDelayed(TAKE_PICS, 20L);
				}
				take5Images();
			default:
				break;
			}
		}
	};

}
