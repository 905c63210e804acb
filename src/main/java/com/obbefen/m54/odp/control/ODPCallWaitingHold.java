package com.obbefen.m54.odp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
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
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.ToneRingManager;
import com.obbefen.m54.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ODPCallWaitingHold extends HomeToIntentActivity implements
		TcServiceCallback.IOpenDoorListener, TcServiceCallback.ICallStateListener, Interface.IProxSensorListener  {
	private String caller;
	private String number;
	private long firstId;
	private String secondCaller;
	private String secondNumber;
	private long secondId;
	private RelativeLayout callInfo1Layout;
	private RelativeLayout callInfo2Layout;
	private LinearLayout control1;
	private LinearLayout control2;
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
	private Button endCall1;
	private Button endCall2;
	private Button openDoor;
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
	public Handler mHandler;
	private boolean isOpenDoor=false;
	private static final int DETECT_OPEN_DOOR_STATUS=100;
	private int odpId;
	private char mOdpPasswordFlag;
	private boolean sLastProximitySensorValueNearby;
	private AudioManager audioManager;
	private ToneRingManager mToneRingManager;
	private final static String TAG="ODPCallWaitingHold";
	public static boolean isRunning=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String fromwhere = this.getIntent().getStringExtra("fromewhere");
		Log.i(TAG, "from where:" + fromwhere);
		odpId=getIntent().getIntExtra("odpid", -1);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		InCallActivity.startTransfer=false;
		Log.i(TAG, String.format("%tF", System.currentTimeMillis()) + 
				String.format("%tT", System.currentTimeMillis())+"CallWaiting_hold");
		setContentView(R.layout.act_odp_callwaiting);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					InCallActivity incall = Settings.getInstance()
							.getInCallActivity();
					if (incall != null) {
						incall.answer2ndCall(secondCaller, secondNumber, secondId);
						Intent intent = new Intent(ODPCallWaitingHold.this,
								InCallActivity.class);
						startActivity(intent);
					}
					TcCallManager.GetInstance().HoldAndAnswerCall();

					break;
				case DETECT_OPEN_DOOR_STATUS:
					isOpenDoor=false;
					if(odpId!=-1){
						char odpStatus=TcServiceCallback.getInstance().mODPStatus[odpId];
						char failedCode=TcServiceCallback.getInstance().mFailCode[odpId];
						if(odpStatus=='\u0004'){
							TcCallManager.GetInstance().rejectCall();
						}else if(odpStatus=='\u0005'){
							// opening failed: report the reason given by the failure code
							if(failedCode=='\u0002'){
								ErrorCodeSubject codeSubject=ErrorCodeSubject.getInstance();
								codeSubject.setMessage(getString(R.string.outdoor_pwd_wrong));
								codeSubject.setMessageType(0);
								codeSubject.notifyObservers();
							}else if(failedCode=='\u0003'){
								ErrorCodeSubject codeSubject=ErrorCodeSubject.getInstance();
								codeSubject.setMessage(getString(R.string.outdoor_failed_unknow_reason));
								codeSubject.setMessageType(0);
								codeSubject.notifyObservers();
							}else if(failedCode=='\u0001'){
								ErrorCodeSubject codeSubject=ErrorCodeSubject.getInstance();
								codeSubject.setMessage(getString(R.string.outdoor_failed_ungranted));
								codeSubject.setMessageType(0);
								codeSubject.notifyObservers();
							}
						}
					}

					break;
				}
			}
		};

		mToneRingManager=PhoneUtils.playCallWaitingTone();

		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addOpenDoorStatus(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {

			finish();
			Log.i(TAG, "Activity is ot belong to owns!");
		} else {

			caller = bundle.getString("firstname");
			number = bundle.getString("firstnumber");
			firstId = bundle.getLong("firstavatar");

			secondCaller = bundle.getString("secondname");
			secondNumber = bundle.getString("secondnumber");
			secondId = bundle.getLong("secondavatar");

			callInfo1Layout = (RelativeLayout) findViewById(R.id.hold_call_layout1);
			callInfo2Layout = (RelativeLayout) findViewById(R.id.hold_call_layout2);
			callInfo1Layout.setClickable(false);
			callInfo2Layout.setClickable(false);

			control1 = (LinearLayout) findViewById(R.id.control_ll);
			control2 = (LinearLayout) findViewById(R.id.control_ll2);
			control1.setClickable(false);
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
			endCall2 = (Button) findViewById(R.id.endcall2);
			endCall1 = (Button) findViewById(R.id.endcall1);
			endCall1.setText(getString(R.string.end));

			openDoor = (Button) findViewById(R.id.opendoor);

			muteBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg1_disable),null, null);
			speakerBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg2_disable), null,null);
			keypadBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg3_disable),null, null);
			holdBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg4_disable),null, null);
			transferBtn.setCompoundDrawables(null,getDrawableID(R.drawable.incall_bg5_disable), null,null);
			addCallBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg6_disable),null, null);

			muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			speakerBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			keypadBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			addCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);

			name1.setTextColor(Color.rgb(100, 99, 67));
			name2.setTextColor(Color.WHITE);
			initLineHandler();

			ODPCallEntity.getInstance().setCallID(Utils.newCallId());
			
			if(odpId!=-1){
				char doorStatus = ODPIGSys.getInstance().getODPEntityByID(odpId).getODPStatus();
				mOdpPasswordFlag=TcServiceCallback.getInstance().mODPPasswordFlag[odpId];
				if(doorStatus=='\u0001'){
					openDoor.setBackgroundResource(R.drawable.red_bg3);
				}else if(doorStatus=='\u0002'){
					openDoor.setBackgroundResource(R.drawable.green_bg3);
				}
				secondCaller=TcServiceCallback.getInstance().mODPDisplayName[odpId];
				secondNumber=TcServiceCallback.getInstance().mODPNumber[odpId];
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
					if(odpId!=-1){
						Log.i(TAG, "BEIBNG:open"+(int) mOdpPasswordFlag);
						Log.i(TAG,"mOdpNumber"+secondNumber);
						if(isOpenDoor){
							isOpenDoor=false;
						}else{
							// a password flag of 1 means the door phone asks for a password
							if(mOdpPasswordFlag=='\u0001'){
								ShowPasswordDialog();
							}else{
								TcCallManager.GetInstance().OpenDoor(
										secondNumber,
										Settings.getInstance().getSipNumber(), null);
								isOpenDoor=true;
							}
						}
					}

				}
			});
			endCall1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.odpActivityRecord = "ODPCallWaitingHold";   // the door phone, left ringing, is answered
					TcCallManager.GetInstance().endCall();
					finish();
				}

			});
			control1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.odpActivityRecord = "ODPCallWaitingHold";   // the door phone, left ringing, is answered
					TcCallManager.GetInstance().endCall();
					finish();
				}

			});
			endCall2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ODPCallWaitingHold.this,
							InCallActivity.class);
					startActivity(intent);
					TcCallManager.GetInstance().rejectCall();
					finish();

				}

			});
		}
	}



	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning=true;
		if (Interface.proxSensorNear) {
			onProximitySensorChanged(true);
		} else {
			onProximitySensorChanged(false);
		}
		if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
			switch (TcServiceCallback.getInstance().mCurrentCallState) {
			case 4:
			case 5:
			case 6:
				CallLogDataSource.getInstance(ODPCallWaitingHold.this).addCallLog(
						secondNumber,
						2,
						System.currentTimeMillis(),
						0,
						secondCaller,
						secondId,
						Utils.getAccountId(),ODPCallEntity.getInstance().getCallID());
				break;
			default:
				break;
			}
			finish();
		}
		if (!BillingActivity.getBoughtStatus()) {
			
			openDoor.setVisibility(View.INVISIBLE);
		}else{
			openDoor.setVisibility(View.VISIBLE);
		}

	}
	
	private Drawable getDrawableID(int id){
		Drawable d = getResources().getDrawable(id);
		d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
		return d;
	}
	
	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		switch (cs.state) {
		case 4:
		case 5:
		case 6:
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					

					CallLogDataSource.getInstance(ODPCallWaitingHold.this).addCallLog(
							secondNumber,
							2,
							System.currentTimeMillis(),
							0,
							secondCaller,
							secondId,
							Utils.getAccountId(),ODPCallEntity.getInstance().getCallID());
					
				}
			});
			// broadcast the transfer action after a short delay
			Thread my = new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setAction("com.obbefen.m54.transfer");
					sendBroadcast(intent);
				}
			});
			my.start();
			finish();
			break;
		default:
			Log.i(TAG, "pup 111 to call waiting_hold()");
			doOdpCallWaiting_holdActivity();
			finish();
		}
	}
	boolean isOnce=false;
	@Override
	public  void doOdpCallWaiting_holdActivity() {
		if(!isOnce){
			super.doOdpCallWaiting_holdActivity();
			isOnce=true;
		}
	}

	private void setAvatar(long id, int key) {
		InputStream input = null;
		if (id != -1) {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			uri = ContentUris.withAppendedId(uri, id);
			input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
					uri);
		}
		Bitmap defualtBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_noavatar);

		Log.i(TAG, "defalut bitmap width ="
				+ defualtBitmap.getWidth() + "height ="
				+ defualtBitmap.getHeight());
		if (input == null) {

			if (key == 1) {
				avatar1.setImageBitmap(defualtBitmap);
			} else {
				defualtBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_doorphone);
				avatar2.setImageBitmap(defualtBitmap);
			}
		} else {
			Bitmap bitmap = PhoneUtils.getBitmapForInput(input);
			Log.i(TAG, "bitmap width =" + bitmap.getWidth()
					+ "height =" + bitmap.getHeight());

			// scale the contact photo to the size of the default avatar
			Matrix matrix = new Matrix();
			float sx, sy;
			sx = ((float) defualtBitmap.getWidth())
					/ ((float) bitmap.getWidth());
			sy = ((float) defualtBitmap.getHeight())
					/ ((float) bitmap.getHeight());
			Log.i(TAG, "sx ="+sx+"sy ="+sy);
			matrix.postScale(sx, sy);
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
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, String.format("%tF", System.currentTimeMillis()) + 
				String.format("%tT", System.currentTimeMillis())
				+TAG+" onDestroy()");
		
		
		if(mToneRingManager!=null){
			mToneRingManager.stopTone();
		}
		if (isFinishing()) {
			isRunning = false;
		}
		TcServiceCallback.delCallStateListener(this);
		TcServiceCallback.delOpenDoorStatus(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(PhoneUtils.onKeyBackGoHome(this, keyCode, event)){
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
	public void onProximitySensorChanged(boolean near) {
		PhoneUtils.onProxSensorChangeView(this, near);
	}
	
	private void ShowPasswordDialog() {
		final EditText edit=new EditText(this);
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.odp_password))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(edit)
		.setNegativeButton(getString(R.string.setting_factory_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TcCallManager.GetInstance().OpenDoor(TcServiceCallback.getInstance().mODPNumber[odpId],
						Settings.getInstance().getSipNumber(), edit.getText().toString());
				isOpenDoor=true;
			}
		})
		.setPositiveButton(getString(R.string.setting_factory_cancel), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				
			}
		}).show();
	}
	@Override
	public void onOpenDoorState(final char[] oDPStatus, final char[] failCode) {
		if(oDPStatus!=null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					if(odpId!=-1){
						mHandler.sendEmptyMessage(DETECT_OPEN_DOOR_STATUS);
						if(oDPStatus[odpId]=='\u0002'){
							openDoor.setBackgroundResource(R.drawable.green_bg3);
						}else if(oDPStatus[odpId]=='\u0001'){
							openDoor.setBackgroundResource(R.drawable.red_bg3);
						}
						
					}
					
				}
			});
		}
	}
}
