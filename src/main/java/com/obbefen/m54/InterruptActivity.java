package com.obbefen.m54;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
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
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.ToneRingManager;
import com.obbefen.m54.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class InterruptActivity extends HomeToIntentActivity implements TcServiceCallback.ICallStateListener,
		View.OnClickListener, TcServiceCallback.IOpenDoorListener, Interface.IProxSensorListener {

	private static final String TAG = "InterruptActivity";
	private Button rightArrow, leftArrow;
	public static final int UPDATE_TIME = 9;
	private LineStateHandler lineHandler;
	private TextView name;
	private TextView phoneNumber;
	private ImageView avatar;
	public static boolean isRunning = false;
	private ImageView callWaitingAvatar;
	private Button ledOne, ledTwo, ledThree, ledFour, ledFive, ledSix,
			ledSeven, ledEight;
	private RelativeLayout newCallComingLayout;
	private LinearLayout endCallLayout;
	private Button switchBtn, end;
	private TextView curStatus;
	private TextView callWaitingName;
	private String caller = "", number = "";
	private String secondCaller = "", secondNumber = "";
	private String firstType = "", secondType = "";
	private boolean buttonClicked = false;
	private long firstId;
	private long secondId;

	private Button rejectCallWaitingBtn;
	private boolean connected = false;
	public static final int MSG_OPEN_DOOR_STUTES_SUCCESS = 8;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN = 21;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG = 22;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_OTHER = 23;
	private Button mOpenDoor;
	private boolean isOpenDoor = false;
	private int mOdpId = -1;
	private char mPassworFlag;

	private ToneRingManager mToneRingManager;
	private AudioManager am;
	
	private Handler mHandler;
	private boolean isFinishOnce = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "InterruptActivity ");
		setContentView(R.layout.act_interrupt);
		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addOpenDoorStatus(this);
		
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_OPEN_DOOR_STUTES_SUCCESS:
						Log.i(TAG, "door is open !!");
						break;
					case MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN:
						Log.i(TAG, "door has been opened !!");
						break;
					case MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG:
						Log.i(TAG, "the password is not right !!");
						break;
					case MSG_OPEN_DOOR_STUTES_FAIL_OTHER:
						Log.i(TAG, "other reason !!");
						break;
					case 0:
						holdAndAnswerCall();
						break;
					default:
						break;
				}
			}
		};
		
		mToneRingManager = PhoneUtils.playCallWaitingTone();
		
		initLineHandler();

		name = (TextView) this.findViewById(R.id.name);
		phoneNumber = (TextView) this.findViewById(R.id.phone_number);
		avatar = (ImageView) this.findViewById(R.id.avatar);

		newCallComingLayout = (RelativeLayout) this
				.findViewById(R.id.interupt_call_layout1);

		endCallLayout = (LinearLayout) this.findViewById(R.id.reject_call_layout);
		endCallLayout.setOnClickListener(this);
		
		mOpenDoor = (Button) this.findViewById(R.id.interupt_opendoor1);
		switchBtn = (Button) this.findViewById(R.id.switch_call);
		switchBtn.setOnClickListener(this);
		end = (Button) this.findViewById(R.id.end_call);
		end.setOnClickListener(this);
		curStatus = (TextView) this.findViewById(R.id.current_status);

		callWaitingName = (TextView) this.findViewById(R.id.interupt_call_name);
		callWaitingAvatar = (ImageView) this
				.findViewById(R.id.interupt_call_avatar);
		Bundle extras = new Bundle();
		extras = getIntent().getExtras();

		caller = extras.getString("firstname");
		number = extras.getString("firstnumber");
		firstId = extras.getLong("firstavatar");
		name.setText(caller);

		secondCaller = extras.getString("secondname");
		secondNumber = extras.getString("secondnumber");
		secondId = extras.getLong("secondavatar");
		mOdpId = extras.getInt("odpId", -1);
		if (mOdpId != -1) {
			mOpenDoor.setOnClickListener(this);
			mOpenDoor.setVisibility(View.VISIBLE);
			mPassworFlag = TcServiceCallback.getInstance().mODPPasswordFlag[mOdpId];
		}
		
		// set current sip info
		phoneNumber.setText(number);

		setAvatar(firstId, false);

		if (secondCaller.equalsIgnoreCase("")) {
			callWaitingName.setText(secondNumber);
		} else {
			callWaitingName.setText(secondCaller);
		}

		setAvatar(secondId, true);

		rejectCallWaitingBtn = (Button) this.findViewById(R.id.interupt_endcall1);
		rejectCallWaitingBtn.setOnClickListener(this);
	}
	
	@Override
	public void doInterruptActivityActivity() {
		if (isFinishOnce) {
			super.doInterruptActivityActivity();
			isFinishOnce = false;
		}
	}

	private void setAvatar(long id, boolean isCallWaiting) {
		InputStream input = null;
		if (mOdpId != -1 && isCallWaiting) {
			if (mOdpId == 0) {
				callWaitingAvatar.setImageBitmap(ObbefenApp.sysResODP.getDisplayImage());
			} else if (mOdpId == 1) {
				callWaitingAvatar.setImageBitmap(ObbefenApp.sysResODP1.getDisplayImage());
			}
		} else {
			if (id != -1) {
				input = ContactsContract.Contacts.openContactPhotoInputStream(
						this.getContentResolver(), ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI, id));
			}
			Bitmap defualtBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_noavatar);
			
			Bitmap bitmap = PhoneUtils.getBitmapForInput(input);
			if (isCallWaiting) {
				
				if (bitmap != null) {
					Log.i(TAG, "InterruptActivity bitmap width =" + bitmap.getWidth() + "height =" + bitmap.getHeight());
					
					Matrix matrix = new Matrix();
					float sx = defualtBitmap.getWidth() / (float) (bitmap.getWidth());
					float sy = defualtBitmap.getHeight() / (float) (bitmap.getHeight());
					Log.i(TAG, "InterruptActivity sx =" + sx + "sy =" + sy);
					matrix.postScale(sx, sy);
					Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					callWaitingAvatar.setImageBitmap(resizedBitmap);
					
				} else {
				
					callWaitingAvatar.setImageBitmap(defualtBitmap);
				}
			} else {
				if (bitmap != null) {
					avatar.setImageBitmap(bitmap);
				} else {
					avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_noavatar));
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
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
	public void onDestroy() {
		super.onDestroy();
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "InterruptActivity onDestroy()");
		if (mToneRingManager != null) {
			mToneRingManager.stopTone();
		}
		if (isFinishing()) {
			isRunning = false;
		}
		TcServiceCallback.delOpenDoorStatus(this);
		TcServiceCallback.delCallStateListener(this);
	}

	public void onResume() {
		super.onResume();
		isRunning = true;

		if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
			CallLogDataSource.getInstance(InterruptActivity.this).addCallLog(
					secondNumber, 2,
					System.currentTimeMillis(),
					0, secondCaller, secondId, Utils.getAccountId(), 0L);
			finish();
		}

		if (Interface.proxSensorNear) {
			onProximitySensorChanged(true);
		} else {
			onProximitySensorChanged(false);
		}
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		switch (cs.state) {
			case 2:
				doInterruptActivityActivity();
				if (!connected) {
					connected = true;
					if (!buttonClicked) {
						runOnUiThread(new Runnable() {
							public void run() {
								CallLogDataSource.getInstance(
										InterruptActivity.this).addCallLog(
										secondNumber,
										2,
										System.currentTimeMillis(),
										0, secondCaller, secondId, Utils.getAccountId(), 0L);
							}
						});
					}
					finish();
				}
				break;
			default:
				Log.d(TAG, "InterruptActivity default:");
				doInterruptActivityActivity();
				finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Allow adjust media/ring volume by volume key.
		if (PhoneUtils.onKeyVolumeAdjust(keyCode, am)) {
			return true;
		} else if (PhoneUtils.onKeyBackGoHome(this, keyCode, event)) {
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

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reject_call_layout:
			buttonClicked = true;
			TcCallManager.GetInstance().rejectCall();
			CallLogDataSource.getInstance(this).addCallLog(secondNumber,
					2,
					System.currentTimeMillis(),
					0, secondCaller, secondId, Utils.getAccountId(), 0L);
			finish();
			break;
		case R.id.interupt_endcall1:
			buttonClicked = true;
			Intent incallIntent = new Intent(this, InCallActivity.class);
			startActivity(incallIntent);
			TcCallManager.GetInstance().rejectCall();
			CallLogDataSource.getInstance(this).addCallLog(secondNumber,
					2,
					System.currentTimeMillis(),
					0, secondCaller, secondId, Utils.getAccountId(), 0L);
			finish();
			break;
		case R.id.interupt_opendoor1:
			if (isOpenDoor) {
				isOpenDoor = false;
				return;
			}
			if (mPassworFlag == 1) {
				ShowPasswardDialog();
			} else {
				TcCallManager.GetInstance().OpenDoor(secondNumber,
						Settings.getInstance().getSipNumber(), null);
				buttonClicked = true;

				TcCallManager.GetInstance().rejectCall();

				CallLogDataSource.getInstance(InterruptActivity.this).addCallLog(secondNumber,
						2,
						System.currentTimeMillis(),
						0, secondCaller, secondId, Utils.getAccountId(), 0L);
				finish();
				isOpenDoor = true;
			}
			break;
		case R.id.switch_call:
			holdAndAnswerCall();
			break;
		case R.id.end_call:
			buttonClicked = true;
			TcCallManager.GetInstance().endCall();
			break;
		}
	}
	
	private void holdAndAnswerCall() {
		buttonClicked = true;
		InCallActivity incall = Settings.getInstance().getInCallActivity();
		if (incall != null) {
			incall.answer2ndCall(secondCaller, secondNumber, secondId);
			Intent intent = new Intent(this, InCallActivity.class);
			startActivity(intent);
		}
		TcCallManager.GetInstance().HoldAndAnswerCall();
	}

	private void ShowPasswardDialog() {
		final EditText edit = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.odp_password))
				.setIcon(android.R.drawable.ic_dialog_info).setView(edit)
				.setNegativeButton(
						getString(R.string.setting_factory_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								TcCallManager.GetInstance().OpenDoor(
										secondNumber,
										Settings.getInstance().getSipNumber(),
										edit.getText().toString());
								buttonClicked = true;

								TcCallManager.GetInstance().rejectCall();

								CallLogDataSource.getInstance(InterruptActivity.this)
										.addCallLog(
												secondNumber,
												2,
												System.currentTimeMillis(),
												0, secondCaller, secondId, Utils.getAccountId(), 0L);
								finish();
								isOpenDoor = true;
							}
						})
				.setPositiveButton(
						getString(R.string.setting_factory_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	// get open door state
	@Override
	public void onOpenDoorState(char[] oDPStatus, char[] failCode) {

		if (oDPStatus != null) {
			for (int mOdpId = 0; mOdpId < 2; mOdpId++) {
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
	}

	@Override
	public void onProximitySensorChanged(boolean near) {
		PhoneUtils.onProxSensorChangeView(this, near);
	}

}
