package com.obbefen.m54.odp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.DialingActivity;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.ToneRingManager;
import com.obbefen.m54.widget.LineStateHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ODPCallWaitingWaitAnswer extends HomeToIntentActivity implements TcServiceCallback.ICallStateListener,
        TcServiceCallback.IOpenDoorListener, View.OnClickListener
{
    public static final String TAG = "ODPCallWaitingWaitAnswer";

    private TextView name, phoneNumber, callWaitingName;

    private String caller, number, secondCaller, secondNumber;

    public static boolean isRunning = false;

    private ImageView avatar, callWaitingAvatar;

    private Button endBtn, rejectCallWaitingBtn, mOpenDoor, ledOne,
            ledTwo, ledThree, ledFour, ledFive, ledSix, ledSeven, ledEight,
            leftArrow, rightArrow;

    private static ToneRingManager mToneRingManager;

    private boolean buttonClicked = false, isOpenDoor;

    private int mOdpId;

    private LinearLayout rejectCallLayout;

    private LineStateHandler lineHandler;

    private final static int DETECT_OPEN_DOOR_STATUS = 100;

    private char mPassworFlag = 0;

    private Handler mHandler;

    public static final int UPDATE_TIME = 9;

    private long firstId, secondId;

    public static void setRunning(boolean running)
    {
        isRunning = running;
    }

    public static stopIncomingRingListener mListener;

    public static void setStopIncomingRingListener(stopIncomingRingListener listener)
    {
        mListener = listener;
    }

    public interface stopIncomingRingListener
    {
        public void onStopIncomingRing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("incall",
                String.format("%tF", System.currentTimeMillis())
                        + String.format("%tT", System.currentTimeMillis())
                        + "CallWaiting_waitanswer");

        setContentView(R.layout.act_odp_interrupt);

        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case DETECT_OPEN_DOOR_STATUS:
                        isOpenDoor = false;
                        // React to the open-door status reported for this outdoor phone
                        if (mOdpId != -1)
                        {
                            char mODPStatus = TcServiceCallback.getInstance().mODPStatus[mOdpId];
                            char mFailCode = TcServiceCallback.getInstance().mFailCode[mOdpId];
                            if (mODPStatus == '\u0004')
                            {
                                TcCallManager.GetInstance().rejectCall();
                                CallLogDataSource
                                        .getInstance(ODPCallWaitingWaitAnswer.this)
                                        .addCallLog(
                                                secondNumber,
                                                2,
                                                System.currentTimeMillis(),
                                                0,
                                                secondCaller,
                                                secondId,
                                                Utils.getAccountId(),
                                                ODPCallEntity.getInstance()
                                                        .getCallID());
                                finish();
                            }
                            else if (mODPStatus == '\u0005')
                            {
                                if (mFailCode == '\u0002')
                                {
                                    ErrorCodeSubject subject = ErrorCodeSubject
                                            .getInstance();
                                    subject.setMessage(ODPCallWaitingWaitAnswer.this
                                            .getString(R.string.outdoor_pwd_wrong));
                                    subject.setMessageType(0);
                                    subject.notifyObservers();
                                }
                                else if (mFailCode == '\u0003')
                                {
                                    ErrorCodeSubject subject = ErrorCodeSubject
                                            .getInstance();
                                    subject.setMessage(ODPCallWaitingWaitAnswer.this
                                            .getString(R.string.outdoor_failed_unknow_reason));
                                    subject.setMessageType(0);
                                    subject.notifyObservers();
                                }
                                else if (mFailCode == '\u0001')
                                {
                                    ErrorCodeSubject subject = ErrorCodeSubject
                                            .getInstance();
                                    subject.setMessage(ODPCallWaitingWaitAnswer.this
                                            .getString(R.string.outdoor_failed_ungranted));
                                    subject.setMessageType(0);
                                    subject.notifyObservers();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        if (mListener != null)
            mListener.onStopIncomingRing();

        int toneId = R.raw.ringback_tone;
        mToneRingManager = new ToneRingManager();
        Uri toneUri = PhoneUtils.getResourceUri(this, toneId);
        mToneRingManager.createMedia();
        mToneRingManager.playTone(toneUri);

        TcServiceCallback.addCallSateListener(this);
        TcServiceCallback.addOpenDoorStatus(this);
        initLineHandler();

        Bundle bd = this.getIntent().getExtras();
        if (bd != null)
        {
            caller = bd.getString("firstname");
            number = bd.getString("firstnumber");
            firstId = bd.getLong("firstavatar");
            secondId = bd.getLong("secondavatar");
        }

        name = (TextView) findViewById(R.id.name);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        callWaitingName = (TextView) findViewById(R.id.interupt_call_name);
        avatar = (ImageView) findViewById(R.id.avatar);
        callWaitingAvatar = (ImageView) findViewById(R.id.interupt_call_avatar);
        endBtn = (Button) findViewById(R.id.end_call);
        rejectCallLayout = (LinearLayout) findViewById(R.id.reject_call_layout);
        rejectCallWaitingBtn = (Button) findViewById(R.id.interupt_endcall1);
        ODPCallEntity.getInstance().setCallID(Utils.newCallId());

        mOpenDoor = (Button) findViewById(R.id.interupt_opendoor1);
        if (bd != null)
            mOdpId = bd.getInt("odpId", -1);

        Log.i(TAG, "mOdpId" + mOdpId);

        if (mOdpId != -1)
        {
            mOpenDoor.setOnClickListener(this);
            mOpenDoor.setVisibility(View.VISIBLE);
            mPassworFlag = TcServiceCallback.getInstance().mODPPasswordFlag[mOdpId];
        }
        if (mOdpId != -1)
        {
            char status = ODPIGSys.getInstance().getODPEntityByID(mOdpId)
                    .getODPStatus();
            Log.i(TAG, String.valueOf((int) status));
            if (status == '\u0001')
            {
                mOpenDoor.setBackgroundResource(R.drawable.red_bg3);
            }
            else if (status == '\u0002')
            {
                mOpenDoor.setBackgroundResource(R.drawable.green_bg3);
            }
            secondCaller = TcServiceCallback.getInstance().mODPDisplayName[mOdpId];
            secondNumber = TcServiceCallback.getInstance().mODPNumber[mOdpId];
        }
        setData();
        endBtn.setOnClickListener(this);
        rejectCallWaitingBtn.setOnClickListener(this);
        rejectCallLayout.setOnClickListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    private void setData()
    {
        name.setText(caller);
        phoneNumber.setText(number);

        setAvatar(firstId, false);
        if (secondCaller == null || secondCaller.equalsIgnoreCase(""))
            callWaitingName.setText(secondNumber);
        else
            callWaitingName.setText(secondCaller);
        setAvatar(secondId, true);

    }

    private void setAvatar(long avatarId, boolean _isCallWaiting)
    {
        InputStream avatarStream = null;
        if (avatarId != -1)
            avatarStream = ContactsContract.Contacts.openContactPhotoInputStream(
                    getContentResolver(),
                    ContentUris
                            .withAppendedId(ContactsContract.Contacts.CONTENT_URI, avatarId));

        if (avatarStream == null)
        {
            if (_isCallWaiting)
                callWaitingAvatar.setImageBitmap(ObbefenApp.sysResODP1
                        .getDisplayImage());
            else
                avatar.setImageBitmap(BitmapFactory.decodeResource(
                        this.getResources(), R.drawable.ic_noavatar));
        }
        else
        {
            if (_isCallWaiting)
                callWaitingAvatar.setImageBitmap(ObbefenApp.sysResODP1
                        .getDisplayImage());
            else
                avatar.setImageBitmap(PhoneUtils
                        .getBitmapForInput(avatarStream));
            try
            {
                avatarStream.close();
            }
            catch (IOException e)
            {
                Log.w(TAG, "close avatar stream", e);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i("incall",
                String.format("%tF", System.currentTimeMillis())
                        + String.format("%tT", System.currentTimeMillis())
                        + "CallWaiting_waitanswer onDestroy() ");

        if (mToneRingManager != null)
            mToneRingManager.stopTone();

        isRunning = false;
        if (this.isFinishing())
        {
            isRunning = false;
        }
        TcServiceCallback.delCallStateListener(this);

        TcServiceCallback.delOpenDoorStatus(this);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        setRunning(true);
        if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase(""))
        {
            switch (TcServiceCallback.getInstance().mCurrentCallState)
            {
                case 1:
                    CallLogDataSource
                            .getInstance(this)
                            .addCallLog(
                                    secondNumber,
                                    2,
                                    System.currentTimeMillis(),
                                    0,
                                    secondCaller,
                                    secondId,
                                    Utils.getAccountId(),
                                    ODPCallEntity.getInstance().getCallID());
                    break;
                case 3:
                    CallLogDataSource.getInstance(this).addCallLog(number,
                            0,
                            System.currentTimeMillis(), 0, caller, firstId,
                            Utils.getAccountId(), 0L);

                    break;

                default:
                    break;
            }
            finish();
        }
        if (BillingActivity.getBoughtStatus() == false)
            mOpenDoor.setVisibility(View.INVISIBLE);
        else
            mOpenDoor.setVisibility(View.VISIBLE);
    }

    @Override
    public void doOdpCallWaiting_waitanswerActivity()
    {
        super.doOdpCallWaiting_waitanswerActivity();
    }

    @Override
    public void onCallState(final TcServiceCallback.CallState call)
    {
        switch (call.state)
        {
            case 1:

                if (!buttonClicked)
                {
                    this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            CallLogDataSource
                                    .getInstance(ODPCallWaitingWaitAnswer.this)
                                    .addCallLog(
                                            secondNumber,
                                            2,
                                            System.currentTimeMillis(),
                                            0,
                                            secondCaller,
                                            secondId,
                                            Utils.getAccountId(),
                                            ODPCallEntity.getInstance()
                                                    .getCallID());
                        }
                    });
                }
                Intent outToCall = new Intent(ODPCallWaitingWaitAnswer.this,
                        DialingActivity.class);
                outToCall.putExtra("com.astrotek.com.sap.CALLEE", caller);
                outToCall.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
                outToCall.putExtra("com.astrotek.com.sap.AVATAR", firstId);
                outToCall.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
                outToCall.putExtra(
                        "com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);
                outToCall.putExtra(
                        "com.obbefen.m54.ringbacktone", true);

                doCallWaiting_waitanswerActivity();
                startActivity(outToCall);

                finish();
                break;
            case 2:

                Intent inToCall = new Intent(ODPCallWaitingWaitAnswer.this,
                        InCallActivity.class);
                inToCall.putExtra("com.astrotek.com.sap.CALLEE", caller);
                inToCall.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
                inToCall.putExtra("com.astrotek.com.sap.AVATAR", firstId);
                inToCall.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
                inToCall.putExtra(
                        "com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
                inToCall.putExtra("CallWaiting_ringing", "1");
                inToCall.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                doOdpCallWaiting_waitanswerActivity();
                startActivity(inToCall);
                finish();
                break;
            case 3:

                if (!buttonClicked)
                {

                    this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            CallLogDataSource
                                    .getInstance(ODPCallWaitingWaitAnswer.this)
                                    .addCallLog(number,
                                            0,
                                            System.currentTimeMillis(), 0,
                                            caller, firstId,
                                            Utils.getAccountId(), 0L);

                        }
                    });
                }
                doCallWaiting_waitanswerActivity();

                finish();
                break;
            default:
                doCallWaiting_waitanswerActivity();
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return PhoneUtils.onKeyBackGoHome(this, keyCode, event) ? true : super
                .onKeyDown(keyCode, event);
    }

    @Override
    public LineStateHandler getLineStateHandler()
    {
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
                this.getMainLooper(), mHandler);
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
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.interupt_endcall1:
                buttonClicked = true;
                TcCallManager.GetInstance().rejectCall();
                CallLogDataSource
                        .getInstance(this)
                        .addCallLog(
                                secondNumber,
                                2,
                                System.currentTimeMillis(),
                                0,
                                secondCaller,
                                secondId,
                                Utils.getAccountId(),
                                ODPCallEntity.getInstance().getCallID());
                break;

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
                        TcCallManager
                                .GetInstance()
                                .OpenDoor(
                                        secondNumber,
                                        Settings.getInstance()
                                                .getSipNumber(), null);
                        buttonClicked = true;
                        isOpenDoor = true;
                    }
                }
                break;

            case R.id.end_call:

                buttonClicked = true;
                TcCallManager.GetInstance().endCall();
                CallLogDataSource.getInstance(this).addCallLog(number,
                        0,
                        System.currentTimeMillis(), 0, caller, firstId,
                        Utils.getAccountId(), 0L);
                break;

            default:
                break;
        }
    }

    private void ShowPasswardDialog()
    {
        final EditText edit = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.odp_password))
                .setIcon(android.R.drawable.ic_dialog_info).setView(edit)
                .setNegativeButton(getString(R.string.setting_factory_ok),
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which)
                    {
                        TcCallManager.GetInstance().OpenDoor(secondNumber,
                                Settings.getInstance().getSipNumber(),
                                edit.getText().toString());
                        buttonClicked = true;

                        isOpenDoor = true;
                    }

                }).setPositiveButton(
                getString(R.string.setting_factory_cancel),

                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which)
                    {

                    }

                }).show();
    }

    @Override
    public void onOpenDoorState(final char[] oDPStatus, final char[] oDPError)
    {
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

}
