package com.obbefen.m54.odp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.MyRingTone;
import com.obbefen.m54.support.MyRingToneManager;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ODPCallWaitingRing extends HomeToIntentActivity implements TcServiceCallback.IOpenDoorListener,
		TcServiceCallback.ICallStateListener, Interface.IProxSensorListener {

	public static boolean isRunning = false;

	private static final String TAG = "ODPCallWaitingRing";

	private SharedPreferences mSp;
	private boolean buttonClicked = false;
	private boolean callStateChanged = false;
	private Context mContext;
	private static final int DETECT_OPEN_DOOR_STATUS = 100;
	private Handler callHandler;
	private Handler mHandler;
	private String caller;
	private String number;
	private long firstId;
	private String secondCaller;
	private String secondNumber;
	private long secondId;
	private boolean isFirst = true;
	private int mOdpId = -1;
	private char mPassworFlag;
	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());

	// holdcallview components
	private ImageView avatar1;
	private ImageView avatar2;
	private TextView name1;
	private TextView name2;
	private Button muteBtn;
	private Button speakerBtn;
	private Button keypadBtn;
	private Button holdBtn;
	private Button transferBtn;
	private Button addCallBtn;
	private RelativeLayout callInfo1Layout;
	private RelativeLayout callInfo2Layout;

	public static OnRingStartListener mOnRingStartListener;
	private static MyRingTone mRingTone;
	private Button openDoor;
	private Button endCall1;
	private Button endCall2;
	private LinearLayout control1;
	private LinearLayout control2;
	private LineStateHandler lineHandler;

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

	public static void setOnRingStartListener(OnRingStartListener listener) {
		mOnRingStartListener = listener;
	}

	public interface OnRingStartListener {
		public void onFinishIncoming();

		public void RingStartCallBack1(int callType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis()) + String.format("%tT", System.currentTimeMillis())
						+ "CallWaiting_ringing");
		setContentView(R.layout.act_odp_callwaiting);
		mSp = getSharedPreferences("PREF_SETTING", MODE_PRIVATE);
		mContext = this;

		// Trunk calls use the trunk ring tone, other calls the intercom one
		if ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) > 0) {
			RingStartCallBack(1);
		} else {
			RingStartCallBack(0);
		}

		Bundle bundle = new Bundle();
		mOdpId = getIntent().getExtras().getInt("odpId", -1);

		if (mOdpId != -1)
			mPassworFlag = TcServiceCallback.getInstance().mODPPasswordFlag[mOdpId];

		callHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DETECT_OPEN_DOOR_STATUS:
					if (mOdpId != -1) {
						char odpStatus = TcServiceCallback.getInstance().mODPStatus[mOdpId];
						char failedCode = TcServiceCallback.getInstance().mFailCode[mOdpId];
						if (odpStatus == '\u0004') {
							stopRing();
							TcCallManager.GetInstance().switchCall();
							TcCallManager.GetInstance().rejectCall();
							CallLogDataSource
									.getInstance(ODPCallWaitingRing.this).addCallLog(secondNumber, 2,
											System.currentTimeMillis(), 0, secondCaller, secondId,
											com.obbefen.ip3052.util.Utils.getAccountId(),
											ODPCallEntity.getInstance().getCallID());
							doOdpCallWaiting_ringingActivity();
							finish();
						} else if (odpStatus == '\u0005') {
							if (failedCode == '\u0002') {
								ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
								codeSubject.setMessage(getString(R.string.outdoor_pwd_wrong));
								codeSubject.setMessageType(0);
								codeSubject.notifyObservers();
							} else if (failedCode == '\u0003') {
								ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
								codeSubject.setMessage(getString(R.string.outdoor_failed_unknow_reason));
								codeSubject.setMessageType(0);
								codeSubject.notifyObservers();
							} else if (failedCode == '\u0001') {
								ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
								codeSubject.setMessage(getString(R.string.outdoor_failed_ungranted));
								codeSubject.setMessageType(0);
								codeSubject.notifyObservers();
							}

						}
					}
					break;
				default:
					break;
				}
			}
		};

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 3:
					int value = msg.arg1;
					if (value == 1) {
						Log.e(TAG, "接起外线是第一通call");
						buttonClicked = true;
						TcCallManager.GetInstance().acceptCall();

					} else if (value == 2) {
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

		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addOpenDoorStatus(this);
		try {
			caller = getIntent().getExtras().getString("firstname");
			number = getIntent().getExtras().getString("firstnumber");
			firstId = getIntent().getExtras().getLong("firstavatar");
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

		callInfo1Layout = (RelativeLayout) findViewById(R.id.hold_call_layout1);
		callInfo2Layout = (RelativeLayout) findViewById(R.id.hold_call_layout2);
		callInfo1Layout.setClickable(false);
		callInfo2Layout.setClickable(false);
		control1 = (LinearLayout) findViewById(R.id.control_ll);
		control2 = (LinearLayout) findViewById(R.id.control_ll2);

		avatar1 = (ImageView) findViewById(R.id.hold_call_avatar1);
		avatar2 = (ImageView) findViewById(R.id.hold_call_avatar2);
		setAvatar(firstId, 1);
		setAvatar(secondId, 2);

		name1 = (TextView) findViewById(R.id.hold_call_name1);
		name2 = (TextView) findViewById(R.id.hold_call_name2);
		muteBtn = (Button) findViewById(R.id.mute);
		speakerBtn = (Button) findViewById(R.id.speaker);
		keypadBtn = (Button) findViewById(R.id.keypad);
		holdBtn = (Button) findViewById(R.id.hold);
		transferBtn = (Button) findViewById(R.id.transfer);
		addCallBtn = (Button) findViewById(R.id.addcall);

		endCall1 = (Button) findViewById(R.id.endcall1);
		endCall2 = (Button) findViewById(R.id.endcall2);
		endCall1.setVisibility(0);
		endCall2.setVisibility(0);
		muteBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg1_disable), null, null);
		speakerBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg2_disable), null, null);
		keypadBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg3_disable), null, null);
		holdBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg4_disable), null, null);
		transferBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg5_disable), null, null);
		addCallBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg6_disable), null, null);
		muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		speakerBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		keypadBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		addCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		name2.setTextColor(Color.rgb(100, 99, 67));
		name1.setTextColor(Color.WHITE);
		openDoor = (Button) findViewById(R.id.opendoor);
		initLineHandler();
		ODPCallEntity.getInstance().setCallID(Utils.newCallId());
		if (mOdpId != -1) {
			// 得到odpid后初始化显示的label。
			char status = ODPIGSys.getInstance().getODPEntityByID(mOdpId).getODPStatus();
			Log.i(TAG, String.valueOf((int) status));
			if (status == '\u0001') {
				openDoor.setBackgroundResource(R.drawable.red_bg3);
			} else if (status == '\u0002') {
				// 绿色
				openDoor.setBackgroundResource(R.drawable.green_bg3);
			}

			secondCaller = TcServiceCallback.getInstance().mODPDisplayName[mOdpId];
			secondNumber = TcServiceCallback.getInstance().mODPNumber[mOdpId];
		}

		if (caller.equalsIgnoreCase("")) {
			name1.setText(number);
		} else {
			name1.setText(caller);
		}

		if (secondCaller.equalsIgnoreCase("")) {
			name2.setText(secondNumber);
		} else {
			name2.setText(secondCaller);
		}
		openDoor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPassworFlag == '\u0001') {
					ShowPasswardDialog();
				} else {
					// 发起开门命令
					stopRing();
					TcCallManager.GetInstance().OpenDoor(secondNumber, Settings.getInstance().getSipNumber(), null);
					buttonClicked = true;
				}
			}
		});

		endCall1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked = true;
				stopRing();
				Utils.odpActivityRecord = "ODPCallWaitingRing";   // the door phone, left ringing, is answered
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(ODPCallWaitingRing.this).addCallLog(number, 2,
						System.currentTimeMillis(), 0, caller, firstId, com.obbefen.ip3052.util.Utils.getAccountId(), 0);
				finish();
				Log.i(TAG, "endcall1 finish");
			}
		});

		control1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRing();
				buttonClicked = true;
				Utils.odpActivityRecord = "ODPCallWaitingRing";   // the door phone, left ringing, is answered
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(ODPCallWaitingRing.this).addCallLog(number, 2,
						System.currentTimeMillis(), 0, caller, firstId, com.obbefen.ip3052.util.Utils.getAccountId(), 0);
				finish();
				Log.i(TAG, "endcall1 finish");
			}
		});

		// 挂断第二通电话
		endCall2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClicked = true;
				stopRing();
				TcCallManager.GetInstance().switchCall();
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(ODPCallWaitingRing.this).addCallLog(secondNumber, 2,
						System.currentTimeMillis(), 0, secondCaller, secondId, com.obbefen.ip3052.util.Utils.getAccountId(),
						ODPCallEntity.getInstance().getCallID());
				doOdpCallWaiting_ringingActivity();
				finish();
				Log.i(TAG, "endcall2 finish");
			}
		});

		control2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private Drawable getDrawableID(int id) {
		Drawable d = getResources().getDrawable(id);
		d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
		return d;
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		if (!callStateChanged || !isFirst) {
			callStateChanged = true;
		} else {
			return;
		}
		switch (cs.state) {
		case 2:
			Intent intent = new Intent(this, InCallActivity.class);
			doOdpCallWaiting_ringingActivity();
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
				startActivity(intent);
			}
			finish();
			break;

		case 3:
			if (!buttonClicked) {
				if ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) > 0) {
					hundUpStartRing(1);
				} else {
					hundUpStartRing(0);
				}

				String num;
				String name;
				Long id;
				if (number.equalsIgnoreCase(cs.number)) {
					num = secondNumber;
					name = secondCaller;
					id = secondId;
				} else {
					num = number;
					name = caller;
					id = firstId;
				}
				final String numfinal = num;
				final String namefinal = name;
				final Long idfinal = id;
				final String tNumber = cs.number;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CallLogDataSource
								.getInstance(ODPCallWaitingRing.this)
								.addCallLog(
										numfinal,
										2,
										System.currentTimeMillis(),
										0,
										namefinal,
										idfinal,
										com.obbefen.ip3052.util.Utils.getAccountId(),
										(number.equalsIgnoreCase(tNumber)) ? ODPCallEntity.getInstance().getCallID()
												: 0);
					}

				});
			} else {
				Log.i("draw", "else hundUp");
				if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
					if ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) > 0) {
						hundUpStartRing(1);
					} else {
						hundUpStartRing(0);
					}
				}
			}
			if (isFirst) {
				finish();
				Log.i(TAG, "ringing finish");
			}
			break;
		default:
			finish();
			Log.i(TAG, "default finish");
			break;
		}
	}

	private void setAvatar(long id, int key) {
		InputStream input = null;
		if (id != -1) {
			input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		}
		Bitmap defualtBitmap = null;
		defualtBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_noavatar);
		Log.i(TAG, "defalut bitmap width =" + defualtBitmap.getWidth() + "height =" + defualtBitmap.getHeight());
		if (input == null) {
			if (key == 1) {
				avatar1.setImageBitmap(defualtBitmap);
			} else {
				defualtBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_doorphone);
				avatar2.setImageBitmap(defualtBitmap);
			}
		} else {
			Bitmap bitmap = PhoneUtils.getBitmapForInput(input);
			Log.i(TAG, "bitmap width =" + bitmap.getWidth() + "height =" + bitmap.getHeight());
			Matrix matrix = new Matrix();
			float sx = (float) defualtBitmap.getWidth() / bitmap.getWidth();
			float sy = (float) defualtBitmap.getHeight() / bitmap.getHeight();
			Log.i(TAG, "sx =" + sx + "sy =" + sy);
			// resize the bit map
			matrix.postScale(sx, sy);
			// recreate the new Bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
					true);
			if (key == 1) {
				avatar1.setImageBitmap(resizedBitmap);
			} else {
				avatar2.setImageBitmap(resizedBitmap);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		screenKeeper.lightOffScreen();
		Interface.delProxSensorListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
		// 唤醒手机屏幕并解锁
		screenKeeper.lightAndUnlockScreen();
		if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
			if (TcServiceCallback.getInstance().mCurrentCallState == 3) {
				String num;
				String name;
				Long id;
				if (number.equalsIgnoreCase(TcServiceCallback.getInstance().mCallerNumber)) {
					num = secondNumber;
					name = secondCaller;
					id = secondId;
				} else {
					num = number;
					name = caller;
					id = firstId;
				}
				String tNumber = number;
				CallLogDataSource.getInstance(this).addCallLog(num, 2, System.currentTimeMillis(), 0, name, id,
						com.obbefen.ip3052.util.Utils.getAccountId(),
						(tNumber.equalsIgnoreCase(TcServiceCallback.getInstance().mCallerNumber)) ? ODPCallEntity
								.getInstance().getCallID() : 0);
			}
			finish();
			Log.i(TAG, "resume finish");
		}
		if (Interface.proxSensorNear) {
			onProximitySensorChanged(true);
		} else {
			onProximitySensorChanged(false);
		}
		if (!BillingActivity.getBoughtStatus()) {
			openDoor.setVisibility(View.INVISIBLE);
		} else {
			openDoor.setVisibility(View.VISIBLE);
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

	@Override
	public void finish() {
		super.finish();
		// 停止铃声
		if (mRingTone != null && mRingTone.isPlaying()) {
			mRingTone.stop();
			mRingTone = null;
		}
		TcServiceCallback.delCallStateListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis()) + String.format("%tT", System.currentTimeMillis())
						+ "CallWaiting_ringing onDestroy()");

		if (isFinishing()) {
			isRunning = false;
		}
		TcServiceCallback.delCallStateListener(this);
		TcServiceCallback.delOpenDoorStatus(this);
	}

	public void hundUpStartRing(int callType) {
		if (mOnRingStartListener != null) {
			try {
				mOnRingStartListener.RingStartCallBack1(callType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (PhoneUtils.onKeyBackGoHome(ODPCallWaitingRing.this, keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
		lineHandler = new LineStateHandler(new WeakReference<Activity>(this), getMainLooper(), mHandler);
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
		PhoneUtils.onProxSensorChangeView(this, near);
	}

	private void ShowPasswardDialog() {
		final EditText edit = new EditText(this);
		// 弹出一个password编辑框，点确定时向IG发开门请求
		new AlertDialog.Builder(this).setTitle(getString(R.string.odp_password)).setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit).setNegativeButton(getString(R.string.setting_factory_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						TcCallManager.GetInstance().OpenDoor(
								TcServiceCallback.getInstance().mODPNumber[mOdpId],
								Settings.getInstance().getSipNumber(), edit.getText().toString());
						buttonClicked = true;
					}
				}).setPositiveButton(getString(R.string.setting_factory_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onOpenDoorState(final char[] oDPStatus, char[] failCode) {
		if (oDPStatus != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mOdpId != -1) {
						callHandler.sendEmptyMessage(DETECT_OPEN_DOOR_STATUS);
						if (oDPStatus[mOdpId] == '\u0002') {
							openDoor.setBackgroundResource(R.drawable.green_bg3);
						} else if (oDPStatus[mOdpId] == '\u0001') {
							openDoor.setBackgroundResource(R.drawable.red_bg3);
						}
					}
				}
			});
		}
	}

	private void RingStartCallBack(int calltype) {
		if (null != mSp) {
			String ring_type_icm = mSp.getString("RING_TONE_ICM", "");
			String ring_type_trunk = mSp.getString("RING_TONE_TRUNK", "");
			String Ring_Type_Custom = "";
			if (calltype == 0) {
				Ring_Type_Custom = ring_type_icm;
			} else {
				Ring_Type_Custom = ring_type_trunk;
			}

			Uri ringtoneUri = PhoneUtils.getResourceUri(mContext, R.raw.ringing);
			if ("".equals(Ring_Type_Custom) || "default".equals(Ring_Type_Custom)) {
				if (null != mRingTone && mRingTone.isPlaying()) {
					mRingTone.stop();
					mRingTone = null;
				}
				mRingTone = null;
				if (null == mRingTone) {
					mRingTone = MyRingToneManager.getRingtone(this, ringtoneUri, -1);
				}
				if (null != mRingTone && !mRingTone.isPlaying()) {
					mRingTone.play();
				}
			} else {
				if (!"default".equals(Ring_Type_Custom) && !"sdk".equals(Ring_Type_Custom)) {
					Uri ringtoneUri1 = Uri.parse(Ring_Type_Custom);
					if (null != mRingTone && mRingTone.isPlaying()) {
						mRingTone.stop();
						mRingTone = null;
					}
					mRingTone = null;
					if (null == mRingTone) {
						mRingTone = MyRingToneManager.getRingtone(this, ringtoneUri1, -1);
					}
					if (null != mRingTone && !mRingTone.isPlaying()) {
						mRingTone.play();
					}
				}
			}
		}
	}

	private void stopRing() {
		// 停止铃声
		if (mRingTone != null && mRingTone.isPlaying()) {
			mRingTone.stop();
			mRingTone = null;
		}
	}

}
