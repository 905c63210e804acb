package com.obbefen.m54.odp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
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
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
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

public class ODPInterruptActivity extends HomeToIntentActivity implements TcServiceCallback.ICallStateListener,View.OnClickListener,TcServiceCallback.IOpenDoorListener,Interface.IProxSensorListener
{
	
	private static final String TAG = "InterruptActivity";
	private static final int DETECT_OPEN_DOOR_STATUS = 100;
	private LinearLayout endCallLayout;
	private Button mOpenDoor;
	private Button rejectCallWaitingBtn;
	private Button end;
	private TextView phoneNumber;
	private ToneRingManager mToneRingManager;
	private TextView name ;
	private ImageView avatar;
	private long firstId;
	private long secondId;
	private String caller ="";
	private String number ="";
	private String secondCaller = "";
	private String secondNumber = "";
	private String firstType = "";
	private String secondType = "";
	private TextView callWaitingName;
    private TextView curStatus;
    private ImageView callWaitingAvatar;
    private boolean buttonClicked = false;
    private boolean connected = false;
    private boolean isOpenDoor = false;
    private char mPassworFlag;
    
	private LineStateHandler lineHandler;
	public static final int MSG_OPEN_DOOR_STUTES_SUCCESS = 0x8;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN = 0x15;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG = 0x16;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_OTHER = 0x17;
    public static final int UPDATE_TIME =9;
	
	public static boolean isRunning = false;
	
	private AudioManager am;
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
	private Handler mHandler;
	
	private int mOdpId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// test time
		Log.i(TAG, String.format("%tF", System.currentTimeMillis())	+ String.format("%tT", System.currentTimeMillis()) + "InterruptActivity ");
		
		this.setContentView(R.layout.act_odp_interrupt);
		
		TcServiceCallback.addCallSateListener(this);
		
		// open door
		TcServiceCallback.addOpenDoorStatus(this);
		
		
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		mHandler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                switch (msg.what) {
                case DETECT_OPEN_DOOR_STATUS:
                    isOpenDoor = false;
                    if (mOdpId != -1)
                    {
                        
                        char mODPStatus = TcServiceCallback.getInstance().mODPStatus[mOdpId];
                        
                        char mFailCode = TcServiceCallback.getInstance().mFailCode[mOdpId];
                        
                        ErrorCodeSubject mErrorCodeSubject = null;
                        
                        if (mODPStatus == '\u0004')
                        {
                            
                            TcCallManager.GetInstance().rejectCall();
                            CallLogDataSource.getInstance(
                                    ODPInterruptActivity.this).addCallLog(secondNumber, 2,
                                    System.currentTimeMillis(), 0, secondCaller, secondId, Utils.getAccountId(), ODPCallEntity.getInstance().getCallID());
                            
                            ODPInterruptActivity.this.finish();
                            
                        }
                        else if (mODPStatus == '\u0005')
                        {
                            if (mFailCode == '\u0002')
                            {
                                
                                mErrorCodeSubject = ErrorCodeSubject
                                        .getInstance();
                                mErrorCodeSubject
                                        .setMessage(getString(R.string.outdoor_pwd_wrong));
                                mErrorCodeSubject.setMessageType(0);
                                mErrorCodeSubject.notifyObservers();
                            }
                            else if (mFailCode == '\u0003')
                            {
                                
                                mErrorCodeSubject = ErrorCodeSubject
                                        .getInstance();
                                mErrorCodeSubject
                                        .setMessage(getString(R.string.outdoor_failed_unknow_reason));
                                mErrorCodeSubject.setMessageType(0);
                                mErrorCodeSubject.notifyObservers();
                            }
                            else if (mFailCode == '\u0001')
                            {
                                
                                mErrorCodeSubject = ErrorCodeSubject
                                        .getInstance();
                                mErrorCodeSubject
                                        .setMessage(getString(R.string.outdoor_failed_ungranted));
                                mErrorCodeSubject.setMessageType(0);
                                mErrorCodeSubject.notifyObservers();
                            }
                        }
                    }
                    break;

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

                default:
                    break;
                }
                
            }
        };
        
		mToneRingManager = PhoneUtils.playCallWaitingTone();
		initLineHandler();

		name = (TextView)findViewById(R.id.name);
		phoneNumber = (TextView)findViewById(R.id.phone_number);
		avatar = (ImageView)findViewById(R.id.avatar);

		endCallLayout = (LinearLayout) findViewById(R.id.reject_call_layout);
		endCallLayout.setOnClickListener(this);
		
		mOpenDoor = (Button) findViewById(R.id.interupt_opendoor1);
		
		end = (Button)findViewById(R.id.end_call);
		end.setOnClickListener(this);
		curStatus = (TextView) findViewById(R.id.current_status);
		
		callWaitingName = (TextView)findViewById(R.id.interupt_call_name);
		
		
		callWaitingAvatar = (ImageView)findViewById(R.id.interupt_call_avatar);
		
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		caller=bundle.getString("firstname");//read name
		number=bundle.getString("firstnumber");
		
		firstId=bundle.getLong("firstavatar");
		
		
		
		name.setText(caller);
		secondId=bundle.getLong("secondavatar");
		
		ODPCallEntity.getInstance().setCallID(Utils.newCallId());
		
		mOdpId = bundle.getInt("odpId",-1);
		
		if (mOdpId != -1)
		{
		    mOpenDoor.setOnClickListener(this);
		    mOpenDoor.setVisibility(View.VISIBLE);
		    
		    mPassworFlag = TcServiceCallback.getInstance().mODPPasswordFlag[mOdpId];
		}
		
		
		if (mOdpId != -1)
		{
		    char ODPStatus = ODPIGSys.getInstance().getODPEntityByID(mOdpId).getODPStatus();
		    Log.i(TAG,String.valueOf((int)ODPStatus));
		    if (ODPStatus == '\u0001')
            {
		        mOpenDoor.setBackgroundResource(R.drawable.red_bg3);
            }
		    else if (ODPStatus == '\u0002')
            {
		        mOpenDoor.setBackgroundResource(R.drawable.green_bg3);
            }
		    
		    
		    secondCaller = TcServiceCallback.getInstance().mODPDisplayName[mOdpId];
		    secondNumber = TcServiceCallback.getInstance().mODPNumber[mOdpId];
		}
		

		phoneNumber.setText(number);
		setAvatar(firstId, false);
		
		if (secondCaller.equalsIgnoreCase(""))
		{
		    callWaitingName.setText(secondNumber);
		}
		else
		{
		    callWaitingName.setText(secondCaller);
		}
		
		
		setAvatar(secondId, true);
		
		rejectCallWaitingBtn = (Button)this.findViewById(R.id.interupt_endcall1);
        rejectCallWaitingBtn.setOnClickListener(this);
		
	}
	
	private boolean isFinishOnce = true;
	@Override
	public void doOdpInterruptActivityActivity()
    {
        
        Log.i("HomeToIntentHelper", "============3");
        if (isFinishOnce)
        {
            Log.i("HomeToIntentHelper", "============4");
            super.doOdpInterruptActivityActivity();
            isFinishOnce = false;
        }
    }
	
	
	 private void setAvatar(long avatarId,boolean isCalling)
	    {
	        InputStream contactPhotoIn = null;
	        if (mOdpId != -1)
	        {
	            avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_noavatar));
	            callWaitingAvatar.setImageBitmap(ObbefenApp.sysResODP1.getDisplayImage());
	        }
	        else
	        {
	            if (avatarId != -1) { 
                     contactPhotoIn = ContactsContract.Contacts.openContactPhotoInputStream( 
                                    getContentResolver(), 
                                    ContentUris.withAppendedId( 
                                           ContactsContract.Contacts.CONTENT_URI, 
                                            avatarId)); 
                     
                   } 
	            
                Bitmap defualtBitmap = BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_noavatar);
                Bitmap contactPhotoBitmap = PhoneUtils
                        .getBitmapForInput(contactPhotoIn);

                if (isCalling)
                {
                    if (contactPhotoBitmap != null)
                    {
                        Log.i(TAG,
                                "InterruptActivity bitmap width ="
                                        + contactPhotoBitmap.getWidth()
                                        + "height ="
                                        + contactPhotoBitmap.getHeight());

                        Matrix matrix = new Matrix();

                        float sx = (float) defualtBitmap.getWidth()
                                / (float) contactPhotoBitmap.getWidth();
                        float sy = (float) defualtBitmap.getHeight()
                                / (float) contactPhotoBitmap.getHeight();

                        Log.i(TAG, "InterruptActivity sx =" + sx + "sy ="
                                + sy);

                        matrix.postScale(sx, sy);

                        // recreate the bitmap
                        Bitmap reSizeBitmap = Bitmap.createBitmap(
                                contactPhotoBitmap, 0, 0,
                                contactPhotoBitmap.getWidth(),
                                contactPhotoBitmap.getHeight(), matrix, true);
                        callWaitingAvatar.setImageBitmap(reSizeBitmap);
                    }
                    else
                    {
                        callWaitingAvatar.setImageBitmap(defualtBitmap);
                    }
                }
                else
                {
                    if (contactPhotoBitmap != null)
                    {
                        avatar.setImageBitmap(contactPhotoBitmap);
                    }
                    else
                    {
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
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.i("incall",String.format("%tF", System.currentTimeMillis())+String.format("%tT", System.currentTimeMillis())+"InterruptActivity onDestroy()");
		if(mToneRingManager != null){
			mToneRingManager.stopTone();
		}
		if(this.isFinishing()){
			isRunning = false;
	        TcServiceCallback.delOpenDoorStatus(this);
	        TcServiceCallback.delCallStateListener(this);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		isRunning = true;

		if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase(""))
		{
		    CallLogDataSource.getInstance(ODPInterruptActivity.this).addCallLog(secondNumber, 2,
			    System.currentTimeMillis(), 0, secondCaller, secondId, Utils.getAccountId(), ODPCallEntity.getInstance().getCallID());
		    finish();
		}
		
		if(Interface.proxSensorNear){
            onProximitySensorChanged(true);
        }else{
            onProximitySensorChanged(false);
        }
		
		if(!BillingActivity.getBoughtStatus()){
			mOpenDoor.setVisibility(View.INVISIBLE);
		}else{
		    mOpenDoor.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCallState(TcServiceCallback.CallState cs)
	{
		switch(cs.state){
			// call connected
			case 2:
				doOdpInterruptActivityActivity();
				if(!connected){
					connected = true;
					if(!buttonClicked){
						runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
							    CallLogDataSource.getInstance(ODPInterruptActivity.this).addCallLog(secondNumber, 2,
                                        System.currentTimeMillis(), 0, secondCaller, secondId, Utils.getAccountId(), ODPCallEntity.getInstance().getCallID());
							}
						});						
					}
					finish();
				}
				break;
			default:
		        Log.d(TAG,"InterruptActivity default:");
				doOdpInterruptActivityActivity();
				finish();
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(PhoneUtils.onKeyVolumeAdjust(keyCode, am))
		{
			return true;
		}
		else if(PhoneUtils.onKeyBackGoHome(this, keyCode, event))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public LineStateHandler getLineStateHandler(){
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
		
		lineHandler = new LineStateHandler(new WeakReference<Activity>(this), this.getMainLooper(), mHandler);
		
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
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.interupt_opendoor1:
		    if (isOpenDoor)
            {
                isOpenDoor = false;
            }
		    else
		    {
		        if (mPassworFlag == '\u0001')
                {
		            ShowPasswardDialog();
                }
		        else
                {
                    TcCallManager.GetInstance().OpenDoor(secondNumber, Settings.getInstance().getSipNumber(), null);
                    buttonClicked = true;
            
                    isOpenDoor = true;
                }
		    }
		    
		    break;
		case R.id.end_call:
			buttonClicked = true;
			TcCallManager.GetInstance().endCall();
			break;
		case R.id.interupt_endcall1:
            buttonClicked = true;
            Intent intent = new Intent(this, InCallActivity.class);
            startActivity(intent);
            TcCallManager.GetInstance().rejectCall();
            CallLogDataSource.getInstance(this).addCallLog(secondNumber, 2,
                    System.currentTimeMillis(), 0, secondCaller, secondId, Utils.getAccountId(), ODPCallEntity.getInstance().getCallID());
            finish();
            
            break;
		default:
			break;
		}
	}
	
	private void holdAndAnswerCall(){
		buttonClicked = true;
		InCallActivity incall = Settings.getInstance().getInCallActivity();
		if(incall != null){
			incall.answer2ndCall(secondCaller, secondNumber, secondId);
			Intent intent = new Intent(this, InCallActivity.class);
			startActivity(intent);
		}
		
		TcCallManager.GetInstance().HoldAndAnswerCall();
	}
	
  //show input password dialog
    private void ShowPasswardDialog(){
        final EditText edit=new EditText(ODPInterruptActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.odp_password)).setIcon(android.R.drawable.ic_dialog_info).setView(edit)
                .setNegativeButton(getString(R.string.setting_factory_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TcCallManager.GetInstance().OpenDoor(secondNumber, Settings.getInstance().getSipNumber(), edit.getText().toString());
                        buttonClicked = true;
                        
                        isOpenDoor = true;
                        
                    }
                });// end setNegativeButton

         builder.setPositiveButton(getString(R.string.setting_factory_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                }
        }).show();// end PositiveButton

    }

    
    @Override
    public void onOpenDoorState(final char[] oDPStatus, char[] failCode)
    {
        
        if (oDPStatus != null)
        {
            for (int i= 0; i < 2; i++)
            {
                if (failCode[i] == '\u0001')
                {
                    
                    Log.i(TAG, "door has been opened !!");
                }
                else if (failCode[i] == '\u0002')
                {
                    
                    Log.i(TAG, "the password is not right !!");
                    
                    mHandler.sendEmptyMessage(MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG);
                }
                else if (failCode[i] == '\u0003')
                {
                    
                    Log.i(TAG, "other reason !!!!");
                }
                
            }
        }
        
        
        if (oDPStatus != null)
        {
            runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    if (mOdpId != -1)
                    {
                        mHandler.sendEmptyMessage(DETECT_OPEN_DOOR_STATUS);
                        if (oDPStatus[mOdpId] == '\u0002')
                        {
                            
                            mOpenDoor.setBackgroundResource(R.drawable.green_bg3);
                        }
                        else if (oDPStatus[mOdpId] == '\u0001')
                        {
                         
                            mOpenDoor.setBackgroundResource(R.drawable.red_bg3);
                        }
                    }
                }
            });
        }
        
    }
    
    @Override
    public void onProximitySensorChanged(boolean near) {
    	PhoneUtils.onProxSensorChangeView(this, near);
    }
    
    
}
