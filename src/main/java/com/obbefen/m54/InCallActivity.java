/*
 * Runs the in-call screen for one call or for two calls at once. Call states, special statuses and
 * button statuses arrive from TcServiceCallback; each state is reposted as a message to the
 * main-thread handler, which redraws the buttons, hold rows, timers and avatars. User actions
 * (mute, speaker, hold, transfer, new call, conference, row taps, line keys) go to TcCallManager,
 * and their results come back through onCallState. Two per-second counters drive the call timers,
 * and two CallInfo records feed the call log written on finish, when one of two calls ends and on
 * entering a conference. Across a configuration change, onRetainNonConfigurationInstance packs the
 * state into a ComCallInfo that onCreate replays through loadCallInfo.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbefen.contact.ContactAPI;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.line.LineStatus;
import com.obbefen.m54.odp.control.ODPCallWaitingHold;
import com.obbefen.m54.odp.control.ODPInterruptActivity;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.ComCallInfo;
import com.obbefen.m54.support.HomeToIntentActivity;
import com.obbefen.m54.widget.KeypadOnClickListener;
import com.obbefen.m54.widget.LineStateHandler;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * onCreate registers the call-state, special-status and new-call-status listeners with
 * TcServiceCallback, and onStart and onStop add and remove the proximity-sensor listener.
 * onDestroy removes the first three again.
 */
public class InCallActivity extends HomeToIntentActivity implements TcServiceCallback.ICallStateListener, TcServiceCallback.IOnSpecialStatus,
        TcServiceCallback.INewCallStatusListener, Interface.IProxSensorListener {
    /**
     * Of these keys, the activity itself reads the callee name, the number, the contact id used
     * for the avatar and the three direction flags. initFirstCall needs exactly one of EXTRA_LINE,
     * EXTRA_OUTGOING or EXTRA_INCOMING to be true.
     */
    public static final String EXTRA_CALL_NUMBER = "com.astrotek.com.sap.CALL_NUMBER";
    public static final String EXTRA_AVATAR = "com.astrotek.com.sap.AVATAR";
    public static final String EXTRA_ANSWER_CALL = "com.astrotek.com.sap.ANSWER_CALL";
    public static final String EXTRA_MAKE_CALL = "com.astrotek.com.sap.MAKE_CALL";
    public static final String EXTRA_LINE = "com.astrotek.com.sap.CALL_TYPE_LINE";
    public static final String EXTRA_OUTGOING = "com.astrotek.com.sap.CALL_TYPE_OUTGOING";
    /**
     * initComponents reads this into mCallType. When it equals FunctionActivity.TYPE_CALL_VM, the
     * keypad opens once the call connects.
     */
    public static final String EXTRA_CALL_TYPE = "com.obbefen.com.Call_TYPE";
    public static final String EXTRA_ODP_INFO = "com.obbefen.com.CALL_ODP_INFO";

    public static final String EXTRA_INCOMING = "com.astrotek.com.sap.CALL_TYPE_INCOMING";
    public static final String EXTRA_CALLEE = "com.astrotek.com.sap.CALLEE";
    private static final String TAG = "InCallActivity";
    private static final String BLUETOOTH_TAG = "Bluetooth";
    /**
     * gainSpecialStatus turns callType2 FORBIDDEN_CALL_TYPE with status FORBIDDEN_CALL_STATU into
     * a FORBIDDEN_MSG on handler, which shows the error_code_403 message.
     */
    public static final int FORBIDDEN_CALL_TYPE = 0x05;
    public static final int FORBIDDEN_MSG = 51;
    /**
     * These codes are negative so they cannot clash with the call-state values (0 to 7) and the
     * other positive codes that share the switch in handler.
     */
    public final int CheckWhetherCallWaitingExist = -999;
    public final int CONF_BUSY = -998;

    // Call states reported by the call service
    private static final int TC_VISUAL_STATE_IDLE = 0;
    private static final int TC_VISUAL_STATE_WAIT_ANSWER = 1;
    private static final int TC_VISUAL_STATE_CONNECT = 2;
    private static final int TC_VISUAL_STATE_HOLD = 4;
    private static final int TC_VISUAL_STATE_LOCAL_HOLD = 5;
    private static final int TC_VISUAL_STATE_REMOTE_HOLD = 6;
    /**
     * onCallState uses the state value itself as the message code for handler. That is why these
     * values double as case labels in that switch.
     */
    private static final int TC_VISUAL_STATE_CONFERENCE = 7;

    // Function button types and states
    private static final int BUTTONHOLDTYPE = 1;
    private static final int BUTTONNEWTYPE = 2;
    /**
     * The status values sent with BUTTONHOLDTYPE or BUTTONNEWTYPE to onCallFunctionButtonStatus
     * and onCallUIFunctionButtonStatus.
     */
    private static final int BUTTONENABLE = 0;
    private static final int BUTTONDISABLE = 1;

    // Call log types
    private static final int CALL_LOG_TYPE_OUTGOING = 0;
    private static final int CALL_LOG_TYPE_INCOMING = 1;

    // Messages sent by the line key handler
    private static final int MSG_LED_GREEN_SLOW__SWITCH_CALL2 = 8;
    private static final int MSG_LED_GREEN_SLOW__RESUME_INCALL_ACTIVITY = 9;
    private static final int MSG_LED_INCALL_ACTIVITY = 44;

    /**
     * Holds the Bluetooth ACL connect and disconnect actions. It is registered with
     * mBluetoothReceiver in onCreate and unregistered in onDestroy.
     */
    private IntentFilter mFilter;
    /**
     * Arguments passed by reflection to BluetoothClass.doesClassMatch, both in the receiver and in
     * isBlueToothDeviceConnected.
     */
    public final static int PROFILE_HEADSET = 0;
    public final static int PROFILE_A2DP = 1;
    /**
     * Static, so code outside this activity can read the speaker state through
     * InCallActivity.audioManager. It is assigned in onCreate before initComponents calls
     * setSpeaker, which reads it.
     */
    public static AudioManager audioManager;

    /**
     * Static flags are shared with other screens. onResume clears startTransfer (resuming a held
     * call), startMake2ndCall and hasMake2ndCall, and onDestroy clears them when the activity is
     * finishing.
     */
    public static boolean startTransferDialogExist = false;
    public static boolean startTransfer = false;
    /**
     * hasMake2ndCall set to true stops changeIncallToCallWatiing from opening a call-waiting
     * screen for a second call the user placed.
     */
    public static boolean startMake2ndCall = false;
    public static boolean hasMake2ndCall = false;

    public static boolean lineKeyforVmPage = false;
    /**
     * Guards the one-time delayed call-waiting check in onResume. It stays true until onDestroy
     * runs while the activity is finishing, so a recreated activity does not check again.
     */
    public static boolean isRunning = false;

    private Button muteBtn, speakerBtn, keyboardBtn, holdBtn, transferBtn, newCallBtn;
    private Button endBtn, endBtn2, mConfBtn, mConfBtn2;
    private LinearLayout mCallVoiceInfoLayout;
    private TextView mVoiceCurStatus, mVoiceName, curStatus, name, phoneNumber, holdStatus1, holdStatus2, holdName1, holdName2;
    private EditText mDtmfNumber;
    private ImageView avatar, holdAvatar1, holdAvatar2;
    private RelativeLayout callHoldInfoLayout1, callHoldInfoLayout2;
    private ViewGroup callInfoLayout;
    /**
     * state is the latest call state and preState the one before it. Both are updated together in
     * onCallState and copied into mCallInfo, so a recreated activity can restore them.
     */
    private int state;
    private int preState = -1;
    private long startTime;
    /**
     * muted is the microphone state the user chose. holdClicked marks a hold that came from this
     * screen. canMakeConfCall is true while two calls exist. confCallPressed blocks a second
     * conference request until a result or CONFERENCE_TIME_OUT arrives.
     */
    private boolean muted = false, holdClicked = false, canMakeConfCall = false, confCallPressed = false;
    /**
     * With two calls, this tells which row is the active call. It picks the highlighted row, the
     * timer label that ticks, and how refreshConnectedNumber splits the caller number and the
     * reason between the two records.
     */
    private boolean isFirstCallConnected = true;
    /**
     * The second-call reason stored when a second call is taken. While it is non-empty,
     * changeIncallToCallWatiing does not open another call-waiting screen.
     */
    private String callWaitingInfo = "";
    /**
     * Set when a call-waiting screen has been opened. A later state-3 message then finishes this
     * activity.
     */
    private boolean isCallWaiting = false;
    /**
     * Seconds shown for the first and second call. The runnables add one each second, and
     * SecondCallChangeToFrist copies the second into the first.
     */
    private int timerCount = 0, timerCount2 = 0;
    /**
     * The speaker state the user chose. freshSpeakerBtn restores it in onResume when the audio
     * route has changed in the meantime.
     */
    private boolean mflagOpenSpeak = false;
    private boolean mPageConvertSingle = false;
    /**
     * The number of a paging call seen at start. dealPaging compares it with the current caller
     * number to notice that a page has become a normal call.
     */
    private String mBeforCall ="";
    private Bundle extras;
    /**
     * True after this screen asked for a hold. runDelayHoldUI, holdCall and
     * onCallUIFunctionButtonStatus use it to draw the hold button pressed.
     */
    private boolean hold = false;
    /**
     * isEnable* reflects the service's button-status callbacks, and uiIsEnable* reflects this
     * screen's own layout rules. The delayed re-enable runnables check uiIsEnable* when they run,
     * so a screen-side disable wins over a later service enable.
     */
    private boolean isEnableHold = true;
    private boolean isEnableNew = true;
    private boolean uiIsEnableNew = true;
    private boolean uiIsEnableHold = true;
    /**
     * Set when the call goes back to waiting-for-answer with no second call. The next CONNECT then
     * restarts runCallTimer from zero.
     */
    private boolean fristCallIdle = false;
    /**
     * True while a headset or A2DP device is known to be connected. It decides whether the speaker
     * toggle goes through SCO.
     */
    private boolean mHasBluetoothHeadSet = false;
    /**
     * Tracks whether the DTMF keypad is showing. showKeyPad and hideKeyPad flip it, not set it.
     */
    private boolean isKeyboaredPress = false;
    private int mCallType = -1;
    /**
     * Codes for mHandler, used to delay switching between SCO and the speaker.
     */
    private static final int BLUETOOTH_DEVICE_CONNECTED = 1003;
    private static final int OPEN_SPEAKER = 1004;
    private Dialog dialog;
    /**
     * Created while the activity is being constructed, so it runs on the main thread's looper. It
     * takes timer, line-key, Bluetooth and speaker messages, and LineStateHandler is given it as
     * its target.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // Shows the "transferring" notice and reposts itself every second while startTransfer
            // is true. onResume clears startTransfer, so the loop stops once the user returns.
            case MSG_TRANSFER_TOAST:
                if (startTransfer) {
                    ErrorCodeSubject mErrorSubject = ErrorCodeSubject.getInstance();
                    mErrorSubject.setMessage(getString(R.string.transfering));
                    mErrorSubject.setMessageType(0);
                    mErrorSubject.notifyObservers();
                    mHandler.sendEmptyMessageDelayed(MSG_TRANSFER_TOAST, 1000);
                }
                break;
            // Re-enables both hold rows that a call switch disabled.
            case MSG_DELAY_TIEM_ENABLE:
                callHoldInfoLayout1.setEnabled(true);
                callHoldInfoLayout2.setEnabled(true);
                break;
            // A row switch sends this after disabling the rows. It is queued on the same looper,
            // so it runs only after the switch's 1.5 s sleep ends, and the rows come back about
            // one second later.
            case MSG_DELAY_TIME_DISABLE:
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_TIEM_ENABLE, 1000);
                break;
            case MSG_DELAY_TIME_DISABLE_HOLD:
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_TIEM_ENABLE_HOLD, 1000);
                break;
            // A line-key switch between the two calls: flip which row is active, swap calls, wait,
            // then resume the call that is now active.
            case MSG_LED_GREEN_SLOW__SWITCH_CALL2:
                if (isFirstCallConnected) {
                    isFirstCallConnected = false;
                } else {
                    isFirstCallConnected = true;
                }
                TcCallManager.GetInstance().switchCall();
                try {
                    // Blocks the main thread for 1.5 s between switchCall and resumeCall, so the
                    // switch is issued before the resume.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TcCallManager.GetInstance().resumeCall();
                break;
            // The line-key version of the hold button. It only acts when isEnableHold is set, and
            // disables the button until a status callback re-enables it.
            case MSG_LED_GREEN_SLOW__RESUME_INCALL_ACTIVITY:
                if (isEnableHold) {
                    holdBtn.setEnabled(false);
                    isEnableHold = false;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (state != TC_VISUAL_STATE_LOCAL_HOLD
                    && state != TC_VISUAL_STATE_HOLD) {
                        Log.e("hold", "MSG_LED_GREEN_SLOW__RESUME_INCALL_ACTIVITY holdBtn(onclick) {isEnableHold }" + isEnableHold);
                        hold = true;
                        holdClicked = true;
                        TcCallManager.GetInstance().holdCall();
                    } else {
                        TcCallManager.GetInstance().resumeCall();
                        hold = false;
                    }
                }
                break;
            // The same logic as tapping the first hold row, driven by a line key.
            case MSG_LED_INCALL_ACTIVITY:
                if (is3051AndRemoteHold()) {
                    ErrorCodeSubject errorCodeMessage = ErrorCodeSubject
                                .getInstance();
                        errorCodeMessage.setMessage(getString(R.string.fock_call_remotehold));
                        errorCodeMessage.setMessageType(0);
                        errorCodeMessage.notifyObservers();
                } else {
                    Log.i("InCallActivity", "LineStateHandler.MSG_LED_INCALL_ACTIVITY callHoldInfoLayout1(onclick) {isEnableHold }" + isEnableHold);
                    if (isEnableHold) {
                    // With two calls: if the first call is already active, resume it only when it
                    // is on hold; otherwise switch to it. With one call, resume unless the hold
                    // came from the remote side.
                    if (canMakeConfCall) {
                        if (isFirstCallConnected) {
                                if (state == TC_VISUAL_STATE_LOCAL_HOLD || state == TC_VISUAL_STATE_HOLD) {
                                TcCallManager.GetInstance().resumeCall();
                            }
                        } else {
                            Log.i("InCallActivity", "callHoldInfoLayout1");
                            callHoldInfoLayout1.setEnabled(false);
                            callHoldInfoLayout2.setEnabled(false);
                            Log.i("InCallActivity", "two item disable");
                            mHandler.sendEmptyMessage(MSG_DELAY_TIME_DISABLE);
                            isFirstCallConnected = true;
                            TcCallManager.GetInstance().switchCall();
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            TcCallManager.GetInstance().resumeCall();
                        }
                        highlightText();
                        }else{
                            if (state != TC_VISUAL_STATE_REMOTE_HOLD) {
                                TcCallManager.GetInstance().resumeCall();
                            }
                    }
                }
                }
                break;
                // Runs after a delay so the headset link can settle. SCO opens only if a headset
                // is still flagged and the speaker is off.
                case BLUETOOTH_DEVICE_CONNECTED:
                    if (mHasBluetoothHeadSet && !audioManager.isSpeakerphoneOn()) {
                        openBlueTooth();
                    }
                    break;
                // The second half of a switch from headset to speaker: SCO is stopped first, and
                // the speaker is turned on here one second later.
                case OPEN_SPEAKER:
                    audioManager.setSpeakerphoneOn(true);
                    break;
                default:
                    break;
            }

        };

    };
    /**
     * Lights and unlocks the screen in onResume, and turns it off in onDestroy.
     */
    private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());
    protected static final int MSG_DELAY_TIEM_ENABLE = 3;
    protected static final int MSG_DELAY_TIME_DISABLE = 4;
    /**
     * The hold-specific delay codes. Only MSG_DELAY_TIME_DISABLE_HOLD has a case, which posts
     * MSG_DELAY_TIEM_ENABLE_HOLD after one second.
     */
    protected static final int MSG_DELAY_TIEM_ENABLE_HOLD = 31;
    protected static final int MSG_DELAY_TIME_DISABLE_HOLD = 41;
    protected static final int MSG_TRANSFER_TOAST = 7;
    /**
     * Messages for handler, converted by gainSpecialStatus from its raw type and status pairs. For
     * example, type CALL_TYPE_TRANSFER with status CALL_STATU_TRANSFER_SUCCESS becomes
     * MSG_TRANSFER_SUCCESS.
     */
    public static final int MSG_TRANSFER_SUCCESS = 61;
    public static final int MSG_TRANSFER_FAIL = 62;
    public static final int CALL_STATU_TRANSFER_FAIL = 1;
    public static final int IN_PROGRESS_MESSAGE = 31;
    public static final int UNVAILABLE_MESSAGE = 32;
    public static final int CALL_STATU_PAGE_IN_PROGRESS = 0x01;
    public static final int CALL_STATU__PAGE_UNVAILABLE = 0x02;
    public static final int CALL_TYPE_PAGE = 3;
    public static final int CALL_STATU_TRANSFER_SUCCESS = 0;
    public static final int CALL_TYPE_TRANSFER = 6;
    /**
     * Sent two seconds after a conference request. If no result has come, it clears
     * confCallPressed and re-enables the end button.
     */
    public static final int CONFERENCE_TIME_OUT = 1002;

    public static final int FORBIDDEN_CALL_STATU = 1;
    /**
     * Records for the first and second call. They feed the hold rows, the call log, the
     * call-waiting intents and the configuration-change snapshot. initComponents replaces them
     * with fresh records, and loadCallInfo replaces them with restored ones.
     */
    private CallInfo mFirstCallInfo;
    private CallInfo mSecondCallInfo;
    private Bitmap bitmap;
    private PhoneUtils.PhoneType mPhoneType;
    
    private KeypadOnClickListener mOnClickListener;
    /**
     * Adds one to timerCount every second and reschedules itself, so the count keeps running while
     * on hold even though the labels are not updated.
     */
    private Runnable runCallTimer = new Runnable() {
        @Override
        public void run() {
            timerCount++;
            int second = timerCount;
            // The labels freeze during any hold state and jump to the full count when the call is
            // connected again. The first hold row only shows the time while the first call is the
            // active one.
            if (state != TC_VISUAL_STATE_LOCAL_HOLD
            && state != TC_VISUAL_STATE_REMOTE_HOLD
            && state != TC_VISUAL_STATE_HOLD) {
            mVoiceCurStatus.setText(PhoneUtils.formatTime(second));
            curStatus.setText(PhoneUtils.formatTime(second));
            if (isFirstCallConnected) {
            holdStatus1.setText(PhoneUtils.formatTime(second));
        }
        }
            // The runnable reposts itself until removeCallbacks stops it, which happens on IDLE,
            // on state 3 with call waiting, and in onDestroy.
            handlerCallTimer.postDelayed(runCallTimer, 1000);
        }
    };
    private Handler handlerCallTimer;
    private Handler handlerCallTimer2;
    /**
     * Posted one second after the service enables the new-call button. It enables the button only
     * if screen logic still allows it when it runs.
     */
    private Runnable runDelayNewUI = new Runnable() {
        @Override
        public void run() {
            if (uiIsEnableNew) {
                PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg, getDrawableID(R.drawable.incall_bg6_normal), true);
                isEnableNew = true;
            }
        }
    };
    private LineStateHandler lineHandler;
    private TcServiceCallback.CallState mCs;
    private boolean echoCancellationEnabled;
    private ComCallInfo mCallInfo;
    /**
     * Posted one second after the service enables hold. It draws the button pressed when this
     * screen asked for the hold and the call is in a hold state, and normal otherwise.
     */
    private Runnable runDelayHoldUI = new Runnable() {
        @Override
        public void run() {
            Log.e("hold","runDelayHoldUI hold =" + hold);
            Log.e("hold", "runDelayHoldUI uiIsEnableHold =" + uiIsEnableHold);
            if (uiIsEnableHold) {
                if ((hold) && (state == TC_VISUAL_STATE_HOLD || state == TC_VISUAL_STATE_LOCAL_HOLD)) {
                    PhoneUtils.enableBtn(
                            holdBtn,
                            R.drawable.incall_bg_pressed,
                            getDrawableID(R.drawable.incall_bg4_pressed), true);
                } else {
                    PhoneUtils.enableBtn(
                            holdBtn,
                            R.drawable.incall_bg,
                            getDrawableID(R.drawable.incall_bg4_normal), true);
                }
                isEnableHold = true;
                Log.e("hold", "onCallFunctionButtonStatus hold Success after ability to onClick");
            }
        }
    };
    /**
     * Counts seconds for the second call on handlerCallTimer2. It only updates the second row
     * while the second call is active and the call is not on hold.
     */
    private Runnable runCallTimer2 = new Runnable() {
        @Override
        public void run() {
            timerCount2++;
            int second = timerCount2;
            if (state != TC_VISUAL_STATE_LOCAL_HOLD
                    && state != TC_VISUAL_STATE_REMOTE_HOLD
                    && state != TC_VISUAL_STATE_HOLD) {
                if (!isFirstCallConnected) {
                    holdStatus2.setText(PhoneUtils.formatTime(second));
                }
            }
            handlerCallTimer2.postDelayed(runCallTimer2, 1000);
        }
    };
    /**
     * Tracks headset connects and disconnects while the screen is open. On connect, the flag is
     * set when the device class matches the headset or A2DP profile; on disconnect, a matching
     * device clears it and SCO is closed.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(BLUETOOTH_TAG, "Got action = " + action);
            if (action == null) {
                Log.i(BLUETOOTH_TAG, "Got action illeagal");
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Log.i(BLUETOOTH_TAG, "ACL Link Connected");
                BluetoothClass bleClass = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                BluetoothDevice bd = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The device's class, not the intent's EXTRA_CLASS value, is what the profile
                // match checks.
                BluetoothClass classDevice = bd.getBluetoothClass();
                Class class1 = classDevice.getClass();

                // doesClassMatch is a hidden API, so it is looked up by reflection
                Method method = null;
                try {
                    method = class1.getMethod("doesClassMatch", int.class);
                } catch (SecurityException e1) {
                    Log.i(BLUETOOTH_TAG, "SecurityException");
                    e1.printStackTrace();
                } catch (NoSuchMethodException e1) {
                    Log.i(BLUETOOTH_TAG, "NoSuchMethodException");
                    e1.printStackTrace();
                }
                if (method != null) {
                    try {
                        // doesClassMatch returns a Boolean, which is cast and unboxed. The headset
                        // profile is tried first and A2DP second; any reflection failure is logged
                        // and leaves the flag as it was.
                        if ((Boolean) method.invoke(classDevice, PROFILE_HEADSET)) {
                            Log.i(BLUETOOTH_TAG,
                                    "Connect BluetoothClass.PROFILE_HEADSET");
                            mHasBluetoothHeadSet = true;
                        } else if ((Boolean) method.invoke(classDevice,
                                PROFILE_A2DP)) {
                            Log.i(BLUETOOTH_TAG,
                                    "Connect BluetoothClass.PROFILE_A2DP");
                            mHasBluetoothHeadSet = true;
                        } else {
                            Log.i(BLUETOOTH_TAG, "Connect but match nothing");
                        }
                    } catch (IllegalArgumentException e) {
                        Log.i(BLUETOOTH_TAG, "IllegalArgumentException");
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        Log.i(BLUETOOTH_TAG, "IllegalAccessException");
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        Log.i(BLUETOOTH_TAG, "InvocationTargetException");
                        e.printStackTrace();
                    }
                }
                // Scheduled after every ACL connect, whether or not a profile matched. The delayed
                // handler checks mHasBluetoothHeadSet before opening SCO.
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_DEVICE_CONNECTED, 3000);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Log.i(BLUETOOTH_TAG, "ACL Link Disconnected");
                BluetoothClass bleClass = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                BluetoothDevice bd = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothClass classDevice = bd.getBluetoothClass();

                Class class1 = classDevice.getClass();
                Method method = null;
                try {
                    method = class1.getMethod("doesClassMatch", int.class);
                } catch (SecurityException e1) {
                    Log.i(BLUETOOTH_TAG, "SecurityException");
                    e1.printStackTrace();
                } catch (NoSuchMethodException e1) {
                    Log.i(BLUETOOTH_TAG, "NoSuchMethodException");
                    e1.printStackTrace();
                }
                if (method != null) {
                    try {
                        if ((Boolean) method.invoke(classDevice, PROFILE_HEADSET)) {
                            Log.i(BLUETOOTH_TAG,
                                    "Disconnect BluetoothClass.PROFILE_HEADSET");
                            mHasBluetoothHeadSet = false;
                            stopBlueTooth();
                        } else if ((Boolean) method.invoke(classDevice,
                                PROFILE_A2DP)) {
                            Log.i(BLUETOOTH_TAG,
                                    "Disconnect BluetoothClass.PROFILE_A2DP");
                            mHasBluetoothHeadSet = false;
                            stopBlueTooth();
                        } else {
                            // A disconnect from a device that matches neither profile leaves
                            // mHasBluetoothHeadSet and the audio route as they were.
                            Log.i(BLUETOOTH_TAG, "Connect but match nothing");
                        }

                    } catch (IllegalArgumentException e) {
                        Log.i(BLUETOOTH_TAG, "IllegalArgumentException");
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        Log.i(BLUETOOTH_TAG, "IllegalAccessException");
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        Log.i(BLUETOOTH_TAG, "InvocationTargetException");
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Main-thread handler for call states (message.what is the state value) and for special-status
     * notices. onDestroy sets it to null when finishing, after which senders reach it only through
     * their try blocks.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Once a requested conference has connected, every further message is dropped, because
            // ConferenceActivity has taken over.
            if (confCallPressed && confCallConnected) {
                return;
            }
            ErrorCodeSubject mErrorSubject = ErrorCodeSubject.getInstance();
            switch (message.what) {
            // Sent once, one second after the first onResume, to see whether the activity was
            // opened for a ringing call waiting.
            case CheckWhetherCallWaitingExist:
                checkEntryType();
                break;
            case CONF_BUSY:
                mErrorSubject.setMessage(getString(R.string.conf_busy));
                mErrorSubject.setMessageType(0);
                mErrorSubject.notifyObservers();
                break;
            // The call ended: clear the second-call flags, stop listening and both timers, run the
            // parent's doInCallActivity once, then finish, which writes the call log.
            case TC_VISUAL_STATE_IDLE:
                startMake2ndCall = false;
                hasMake2ndCall = false;
                Log.i("incall","TC_VISUAL_STATE_IDLE hasMake2ndCall" + hasMake2ndCall);
                Log.i("incall", "TC_VISUAL_STATE_IDLE startMake2ndCall" + startMake2ndCall);
                try {
                    TcServiceCallback.delCallStateListener(InCallActivity.this);
                    handlerCallTimer.removeCallbacks(runCallTimer);
                    removeTimer2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                doInCallActivity();
                finish();
                break;
            case TC_VISUAL_STATE_WAIT_ANSWER:
                // An empty optionalReason means there is no second call. The timer stops, and
                // fristCallIdle makes the next CONNECT restart it from zero.
                if (TextUtils.isEmpty(mCs.optionalReason)) {
                    startMake2ndCall = false;
                    hasMake2ndCall = false;
                    Log.i("incall", "TC_VISUAL_STATE_WAIT_ANSWER hasMake2ndCall" + hasMake2ndCall);
                    Log.i("incall", "TC_VISUAL_STATE_WAIT_ANSWER startMake2ndCall" + startMake2ndCall);
                    fristCallIdle = true;
                    handlerCallTimer.removeCallbacks(runCallTimer);
                }
                break;
            // Connected: rebuild the screen for one or two calls. The steps run in order: timer
            // restart, conference-room check, paging check, end of the remote-held second call,
            // button states, layout, recovery of the function buttons, VM or page menu, line-based
            // limits and VM keypad.
            case TC_VISUAL_STATE_CONNECT:
                Log.e("InCallActivity", "##########TC_VISUAL_STATE_CONNECT(3)##########");
                PhoneUtils.getPhoneType(TcServiceCallback.getInstance().mCallerNumber);
                if (TextUtils.isEmpty(mCs.optionalReason)
                        && preState == mCs.state) {
                    PhoneUtils.PhoneType type = PhoneUtils.PhoneType.VoiceMailCall;
                }
                hideKeyPad();
                hold = false;
                // Restarts the first-call timer from zero after the call went back to
                // waiting-for-answer.
                if (fristCallIdle) {
                    timerCount = 0;
                    handlerCallTimer.post(runCallTimer);
                    fristCallIdle = false;
                }
                TcServiceCallback mServiceCallback = TcServiceCallback.getInstance();
                
                try {
                    // Skipped after a conference request, because gainSpecialStatus handles that
                    // path.
                    if (!confCallPressed) {
                        // A connected number inside the meeting room range is a conference
                        String start = mServiceCallback.mStartMeetingroom;
                        String end = mServiceCallback.mEndMeetingroom;

                        Log.d("draw", "start =" + start + ",end =" + end);
                        // A caller number inside the meeting-room range opens ConferenceActivity
                        // and ends this case. For example, start "800", end "899" and caller "850"
                        // match. A non-numeric number or bound throws and is caught, and the case
                        // carries on.
                        int number = Integer.valueOf(mServiceCallback.mCallerNumber);
                        if (number >= Integer.valueOf(start)
                                && number <= Integer.valueOf(end)) {
                            refreshConfenceCallUI();
                            // This break leaves the switch, so no other CONNECT step runs for a
                            // meeting-room number.
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.d("draw", e.getMessage());
                    e.printStackTrace();
                }
                
                // Must run before the button updates below, because when a page turns into a
                // normal call it re-enables hold and reloads the first caller's contact info.
                dealPaging();

                dealWithRemoteHoldCallEnded();
                // With two calls, transfer and new call are turned off; with one call every
                // function is on.
                if (canMakeConfCall) {
                    dealWithButtonStatus(true, muted, true, false, false, true);
                } else {
                    Log.i("InCallActivity", "muted =" + muted);
                    dealWithButtonStatus(true, muted, true, true, true, true);
                }
                // resumeCall lays out the rows and buttons for the connected state. recoverStatus
                // then re-enables hold and new call when the state changed, and applies the page
                // and voicemail limits.
                resumeCall();
                recoverStatus();
                // Only with no second call: a voicemail caller or a VM flag in the state's
                // optional field gets the voicemail menu, and a broadcast caller gets the paging
                // menu.
                if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
                    mPhoneType = PhoneUtils.getPhoneType(TcServiceCallback.getInstance().mCallerNumber);                   
                    Log.i("draw","PhoneUtils.getOptVMCall(mCs.optional) ="+PhoneUtils.getOptVMCall(mCs.optional));
                    if ((mPhoneType == PhoneUtils.PhoneType.VoiceMailCall) || PhoneUtils.getOptVMCall(mCs.optional)) {
                        showVmUI();
                    } else if ((mPhoneType == PhoneUtils.PhoneType.BroadCall)
                            || (mPhoneType == PhoneUtils.PhoneType.BroadGroup)) {
                        updateCallMenuView(CALL_STATU_PAGE_IN_PROGRESS);
                    }
                }

                // Applied last, so the hold, new-call and transfer limits for an outgoing call on
                // a PSTN or trunk line are not undone by the calls above.
                occuptCallUi();
                // A call opened as a voicemail call shows the keypad once on connect, then
                // mCallType is cleared so later CONNECT messages do not show it again.
                if (mCallType == FunctionActivity.TYPE_CALL_VM) {
                    showKeyPad();
                    mCallType = -1;
                    isKeyboaredPress = true;
                }
                break;
            // A state value of 3 only acts when a call-waiting screen was opened from here: this
            // activity then finishes and stops its listener and timers.
            case 3:
                if (isCallWaiting) {
                    doInCallActivity();
                    finish();
                    isCallWaiting = false;
                    try {
                        TcServiceCallback.delCallStateListener(InCallActivity.this);
                        handlerCallTimer.removeCallbacks(runCallTimer);
                        removeTimer2();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Any hold state updates the status texts. It then ends two-call mode if the reason
            // shows the second call is gone, sets the button states and lays out the rows through
            // holdCall.
            case TC_VISUAL_STATE_HOLD:
            case TC_VISUAL_STATE_LOCAL_HOLD:
            case TC_VISUAL_STATE_REMOTE_HOLD:
                hideKeyPad();
                Log.e("InCallActivity","##########TC_VISUAL_STATE_LOCAL_HOLD(3)#########");
                dealWithRemoteHoldCallEnded();
                showRemoteHoldAndLocalHold(mCs, TcServiceCallback.getInstance().optionReason);

                if (canMakeConfCall) {
                    // A hold this screen did not ask for, with an empty reason, means the other
                    // call ended: the screen reverts to one call, logs the ended call and keeps
                    // new call enabled.
                    if (!holdClicked) {
                        if (mCs.optionalReason.equalsIgnoreCase("")) {
                            canMakeConfCall = false;
                            reloadContactInfoCache();
                            Log.i("InCallActivity", "speakerBtn disable one ");
                            dealWithButtonStatus(false, muted, false, false, true, false);
                        } else {
                            Log.i("InCallActivity", "speakerBtn disable two");
                            dealWithButtonStatus(false, muted, false, false, false, false);
                        }
                    } else {
                        Log.i("InCallActivity", "speakerBtn three");
                        dealWithButtonStatus(false, muted, false, false, false, false);
                    }
                    // Cleared after each hold message, so only the hold that follows a tap counts
                    // as a local request.
                    holdClicked = false;
                } else {
                    Log.i("InCallActivity", "speakerBtn four");
                    dealWithButtonStatus(false, muted, false, false, true, false);

                }
                holdCall();
                break;
            // Recording the connection makes the early return at the top drop later messages while
            // confCallPressed is set.
            case TC_VISUAL_STATE_CONFERENCE:
                confCallConnected = true;
                break;
            // The page, forbidden and transfer notices all go through ErrorCodeSubject, which
            // passes the text to its observers.
            case IN_PROGRESS_MESSAGE:
                Log.i("InCallActivity", "IN_PROGRESS_MESSAGE");
                mErrorSubject.setMessage(getString(R.string.paging_in_progress));
                mErrorSubject.setMessageType(0);
                mErrorSubject.notifyObservers();
                break;
            case UNVAILABLE_MESSAGE:
                mErrorSubject.setMessage(getString(R.string.paging_unvailable));
                mErrorSubject.setMessageType(0);
                mErrorSubject.notifyObservers();
                break;
            case FORBIDDEN_MSG:
                mErrorSubject.setMessage(getString(R.string.error_code_403));
                mErrorSubject.setMessageType(0);
                mErrorSubject.notifyObservers();
                break;
            case MSG_TRANSFER_SUCCESS:
                mErrorSubject.setMessage(getString(R.string.transfer_completed));
                mErrorSubject.setMessageType(0);
                mErrorSubject.notifyObservers();
                break;
            case MSG_TRANSFER_FAIL:
                mErrorSubject.setMessage(getString(R.string.transfer_failed));
                mErrorSubject.setMessageType(0);
                mErrorSubject.notifyObservers();
                break;
            // The two-second conference check ran out with no result, so another conference
            // request is allowed and the end button works again.
            case CONFERENCE_TIME_OUT:
                Log.i("conf",
                        "confCallPressed = false ,endBtn.setEnabled(true)");
                confCallPressed = false;
                endBtn.setEnabled(true);
                break;
            default:
                break;
            }
        };
    };
    
    private Button ledOne;
    private Button ledTwo;
    private Button ledThree;
    private Button ledFour;
    private Button ledFive;
    private Button ledSix;
    private Button ledSeven;
    private Button ledEight;
    private Button rightArrow, leftArrow;
    private boolean hasStoredCallLog = false;
    private boolean finishOne = false;
    /**
     * A snapshot of one call, serialized into the ComCallInfo that crosses configuration changes.
     * startTime and holdStartTime are not set in this class.
     */
    public static class CallInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private long startTime = 0;
        private long holdStartTime = 0;
        private int callType;
        private String name = "";
        private String number = "";
        private Bitmap bitmap = null;
        private long id = -1;
        /**
         * -1 is a normal call, 0 a broadcast or group page, and 1 voicemail. Values 0 and 1 hide
         * the conference button in secondCallConnected.
         */
        private int phoneType = -1;
    }

    /**
     * Sets the hold texts for both rows. The row whose number matches cs gets cs.state; the other
     * row takes the integer after '=' in the reason's first ';' field. For example, "a=6;b=2001"
     * marks the other row as remote hold, since 6 is TC_VISUAL_STATE_REMOTE_HOLD.
     */
    private void showRemoteHoldAndLocalHold(TcServiceCallback.CallState cs, String optionReason) {
        Log.i("InCallActivity", "showRemoteHoldAndLocalHold()");
        Log.i("remoteHold", "showRemoteHoldAndLocalHold CallState =" + cs);
        Log.i("remoteHold", "showRemoteHoldAndLocalHold optionReason =" + optionReason);
        Log.i("remoteHold", "mFirstCallInfo.number =" + mFirstCallInfo.number);
        // Only the first row's number is compared, so any number other than the first call's is
        // treated as the second row.
        if (cs.number.equals(mFirstCallInfo.number)) {
            // Only the remote-hold case also changes the main status line; for a local hold the
            // main line keeps its last text.
            if (cs.state == TC_VISUAL_STATE_REMOTE_HOLD) {
                Log.d("remoteHold", "call1 remoteHold");
                holdStatus1.setText(getString(R.string.hold_remote));
                curStatus.setText(getString(R.string.hold_remote));
            } else {
                Log.d("remoteHold", "call1 hold");
                holdStatus1.setText(getString(R.string.call_hold));
            }
            if (!TextUtils.isEmpty(optionReason)) {
                String[] split1 = optionReason.split("\\;");
                String[] split2 = split1[0].split("\\=");
                int call2Status = Integer.valueOf(split2[1]);
                if (call2Status == TC_VISUAL_STATE_REMOTE_HOLD) {
                    Log.d("remoteHold", "call2 remoteHold");
                    holdStatus2.setText(getString(R.string.hold_remote));
                } else {
                    Log.d("remoteHold", "call2 hold");
                    holdStatus2.setText(getString(R.string.call_hold));
                }
            }
        } else {
            if (cs.state == TC_VISUAL_STATE_REMOTE_HOLD) {
                Log.d("remoteHold", "call2 remoteHold");
                holdStatus2.setText(getString(R.string.hold_remote));
            } else {
                Log.d("remoteHold", "call2 hold");
                holdStatus2.setText(getString(R.string.call_hold));
            }
            if (!TextUtils.isEmpty(optionReason)) {
                String[] split1 = optionReason.split("\\;");
                String[] split2 = split1[0].split("\\=");
                int call2Status = Integer.valueOf(split2[1]);
                if (call2Status == TC_VISUAL_STATE_REMOTE_HOLD) {
                    Log.d("remoteHold", "call1 remoteHold");
                    holdStatus1.setText(getString(R.string.hold_remote));
                } else {
                    Log.d("remoteHold", "call1 hold");
                    holdStatus1.setText(getString(R.string.call_hold));
                }
            }
        }
    }

    /**
     * Register the listeners, read the headset state, register the Bluetooth receiver, set the
     * window flags, build the views, then restore any state kept across a configuration change.
     * The restore needs the views, so it comes after initComponents.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String osTime = String.format("%tF",System.currentTimeMillis())+String.format("%tT",System.currentTimeMillis());
        Log.i("InCallActivity",osTime+"InCallActivity");
        TcServiceCallback.addCallSateListener(this);
        TcServiceCallback.addSpecialStatus(this);
        TcServiceCallback.addNewCallStatus(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the headset flag from devices already connected, because the receiver only sees
        // connections made after registration.
        if (isBlueToothDeviceConnected()) {
            mHasBluetoothHeadSet = true;
        }
        mFilter = new IntentFilter();
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mBluetoothReceiver, mFilter);
        // Lets the screen show over the lock screen, dismiss the keyguard, turn the display on and
        // stay on during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        setContentView(R.layout.act_incall);
        initComponents();
        // The echo canceller is turned on only when the device has one built in, and onDestroy
        // turns it off when finishing.
        if (Utils.hasBuiltInEchoCanceller()) {
            echoCancellationEnabled = PhoneUtils.enableEchoCancellation(audioManager);
        }

        mCallInfo = new ComCallInfo();
        // Non-null only when the activity is recreated after a configuration change. It then
        // replaces the fresh ComCallInfo and replays the saved state.
        ComCallInfo callinfo = (ComCallInfo) getLastNonConfigurationInstance();
        if (callinfo != null) {
            mCallInfo = callinfo;
            loadCallInfo();
        }
    }

    /**
     * Reads a ComCallInfo stored under "COMMON_CALL_INFO" in a saved-state bundle, and keeps the
     * current one when the bundle or the entry is missing.
     */
    private void loadLastOrientationCallInfo(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ComCallInfo lastCallInfo = (ComCallInfo) savedInstanceState.getSerializable("COMMON_CALL_INFO");
            if (lastCallInfo != null) {
                mCallInfo = lastCallInfo;
                Log.d(TAG, mCallInfo.toString());
            }
        }
    }

    /**
     * Below API 14, each bonded device (bond state 12, BluetoothDevice.BOND_BONDED) is checked for
     * the headset or A2DP class, and counts only if its stored headset priority is exactly 1000.
     * From API 14, only the HEADSET profile's connection state is checked.
     */
    private boolean isBlueToothDeviceConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (Build.VERSION.SDK_INT < 14) {
            Set<BluetoothDevice> pairedDevices = adapter
                    .getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                BluetoothDevice bd = adapter.getRemoteDevice(device.getAddress());
                BluetoothClass bluetoothClass = bd.getBluetoothClass();
                // 10, 11 and 12 are the values of BluetoothDevice.BOND_NONE, BOND_BONDING and
                // BOND_BONDED. Only the bonded case is examined further.
                if (10 == bd.getBondState()) {
                    Log.i(BLUETOOTH_TAG, "Bond nothing");
                } else if (bd.getBondState() == 12) {
                    Log.i(BLUETOOTH_TAG, "Bond something");
                    Class class1 = bluetoothClass.getClass();
                    Method method = null;
                    try {
                        method = class1.getMethod("doesClassMatch", int.class);
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    } catch (NoSuchMethodException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        if ((method != null)
                                && (Boolean) method.invoke(bluetoothClass, PROFILE_HEADSET)) {
                            if (load(bd) == 1000) {
                                return true;
                            }
                        } else {
                            if ((method != null)
                                    && (Boolean) method.invoke(bluetoothClass,
                                            PROFILE_A2DP)) {
                                if (load(bd) == 1000) {
                                    return true;
                                }
                            }

                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                } else if (bd.getBondState() == 11) {
                    Log.i(BLUETOOTH_TAG, "Bonding something");
                }
            }
            return false;
        } else {
            // A failure here, such as a null default adapter on a device without Bluetooth, is
            // caught and the result stays false.
            boolean res = false;
            try {
                if (BluetoothProfile.STATE_CONNECTED == adapter
                        .getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    Log.i(BLUETOOTH_TAG, "Device Match PROFILE_HEADSET");
                    res = true;
                } else {
                    Log.i(BLUETOOTH_TAG, "Device Not Match PROFILE_HEADSET");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    /**
     * Reads the per-device headset priority from Settings.Secure, with -1 when no value is stored.
     */
    private int load(BluetoothDevice device) {
        int priority = Settings.Secure.getInt(
                ObbefenApp.getAppInstance().getContentResolver(),
                getBluetoothHeadsetPriorityKey(device.getAddress()),
                -1);
        Log.i(BLUETOOTH_TAG, "Loaded priority " + device + " = " + priority);
        return priority;
    }

    /**
     * Builds the settings key from the uppercased address. For example, "aa:bb:cc:dd:ee:ff" gives
     * "bluetooth_headset_priority_AA:BB:CC:DD:EE:FF".
     */
    private final String getBluetoothHeadsetPriorityKey(String address) {
        return "bluetooth_headset_priority_" + address.toUpperCase();
    }

    /**
     * Restores the fields and button looks from mCallInfo after recreation. Any hold or two-call
     * state is then replayed through handler, which redraws the rest as a live state change would.
     */
    public void loadCallInfo() {
        timerCount = mCallInfo.getDurationTime();
        timerCount2 = mCallInfo.getSecDurationTime();
        mCs = mCallInfo.getmCs();
        boolean isMute = mCallInfo.isMute();
        boolean isSpeaker = mCallInfo.isSpeaker();
        boolean isKeypad = mCallInfo.isShowKeypad();
        mCallInfo.isTransfer();
        boolean isHold = mCallInfo.isHold();
        boolean isRemoteHold = mCallInfo.isRemoteHold();
        boolean isLocalRemoteHold = mCallInfo.isLocalRemoteHold();
        mCallInfo.isAddCall();
        boolean is2Calls = mCallInfo.isIs2Calls();
        String callInfo = mCallInfo.getCallWaitingInfo();
        callWaitingInfo = callInfo;
        // Only a saved mute is redrawn here; the unmuted look is already the default from
        // initComponents.
        if (isMute) {
            muted = true;
            muteBtn.setBackgroundResource(muted ? R.drawable.incall_bg_pressed: R.drawable.incall_bg);
            muteBtn.setCompoundDrawables(null,getDrawableID(muted ? R.drawable.incall_bg1_pressed : R.drawable.incall_bg1_normal),null, null);
        }
        if (isSpeaker) {
            // The speaker look follows the live audio route, not the saved flag, because the route
            // outlives the activity.
            speakerBtn.setBackgroundResource(InCallActivity.audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed: R.drawable.incall_bg);
            speakerBtn.setCompoundDrawables(null,getDrawableID(InCallActivity.audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed: R.drawable.incall_bg2_normal),null, null);        
            }
        if (isKeypad) {
            showKeyPad();
        }
        preState = mCallInfo.getPreState();
        state = mCallInfo.getState();
        canMakeConfCall = mCallInfo.isCanMakeConfCall();
        mFirstCallInfo = mCallInfo.getFirstCallInfo();
        mSecondCallInfo = mCallInfo.getSecondCallInfo();
        // Two calls are rebuilt first with -2 as the image id, so answer2ndCall keeps the restored
        // second record and timer. Then state is sent as a message so the hold or connect case
        // lays out the screen.
        if (isHold || isLocalRemoteHold || isRemoteHold || is2Calls) {
            if (is2Calls) {
                answer2ndCall(mSecondCallInfo.name, mSecondCallInfo.number,
                        -2);
            }
            Log.d(TAG, "Load call info ===== 3");
            Log.d(TAG, "Load call info ===== isHold " + isHold);
            Log.d(TAG, "Load call info ===== isRemoteHold " + isRemoteHold);
            Log.d(TAG, "Load call info ===== isLocalRemoteHold "
                    + isLocalRemoteHold);
            Log.d(TAG, "Load call info ===== is2Calls " + is2Calls);
            try {
                Message message = new Message();
                message.what = state;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears the flags kept in mCallInfo once they have been applied, so they are not replayed
        // a second time.
        mCallInfo.resetState();
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here to the
     * intrinsic size, or the icon would not appear.
     */
    private Drawable getDrawableID(int id){
        Drawable drawable = null;
        Resources res = getResources();
        drawable =  res.getDrawable(id);
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), 
                drawable.getIntrinsicHeight()));

        return drawable;
    }

    /**
     * Finds the views, fills the first-call record from the intent, wires every button and starts
     * the first timer. An intent without extras finishes the activity before anything past the
     * basic views is set up.
     */
    private void initComponents() {
        Log.i("InCallActivity", "initComponents()");
        // Registers this instance with Settings so other code can reach it. onDestroy clears it
        // when finishing.
        com.obbefen.m54.support.Settings.getInstance().setInCallActivity(this);
        mFirstCallInfo = new CallInfo();
        mSecondCallInfo = new CallInfo();
        // Starts from the service's current state, because no onCallState may have arrived yet.
        state = TcServiceCallback.getInstance().mCurrentCallState;
        extras = getIntent().getExtras();
        mCallType = extras == null ? -1 : extras.getInt(EXTRA_CALL_TYPE);
        Log.i("draw","initComponents() mCallType = " + mCallType);
        initLineHandler();

        mCallVoiceInfoLayout = (LinearLayout) findViewById(R.id.voice_call_info);
        mVoiceCurStatus = (TextView) findViewById(R.id.voice_phone_status);
        mVoiceName = (TextView) findViewById(R.id.voice_phone_name);
        mDtmfNumber = (EditText) findViewById(R.id.dtmf_number);
        callInfoLayout = (ViewGroup) findViewById(R.id.call_info);
        callHoldInfoLayout1 = (RelativeLayout) findViewById(R.id.hold_call_layout1);
        callHoldInfoLayout2 = (RelativeLayout) findViewById(R.id.hold_call_layout2);
        curStatus = (TextView) findViewById(R.id.current_status);
        name = (TextView) findViewById(R.id.name);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        avatar = (ImageView) findViewById(R.id.avatar);
        // With no extras the activity finishes here, but onCreate still runs its remaining steps.
        if (extras == null)
            finish();
        else {

            if (extras != null) {
                name.setText(extras.getString(EXTRA_CALLEE));
                phoneNumber.setText(extras.getString(EXTRA_CALL_NUMBER));
            }
            holdStatus1 = (TextView) findViewById(R.id.hold_call_status1);
            holdStatus2 = (TextView) findViewById(R.id.hold_call_status2);
            holdName1 = (TextView) findViewById(R.id.hold_call_name1);
            holdName2 = (TextView) findViewById(R.id.hold_call_name2);
            holdAvatar1 = (ImageView) findViewById(R.id.hold_call_avatar1);
            holdAvatar2 = (ImageView) findViewById(R.id.hold_call_avatar2);
            // Must come after name and phoneNumber are filled, because it reads the number from
            // the view and, through setAvatar, sets mPhoneType, which the paging check near the
            // end of this method reads.
            initFirstCall();
            endBtn = (Button) findViewById(R.id.end);
            endBtn2 = (Button) findViewById(R.id.end2);
            mConfBtn = (Button) findViewById(R.id.confrence_btn);
            mConfBtn2 = (Button)findViewById(R.id.confrence_btn2);
            Log.i("InCallActivity", "mettings room = "
                    + IGSysInformation.getInstance().getMeetingRoomNumber());

            // Conference buttons are hidden when appType is 0 or the service reports no conference
            // availability (status 0 or less). mConfBtn2 can be missing from the layout, hence its
            // null checks.
            if ((TcServiceCallback.appType == 0)
                    || (TcServiceCallback.getInstance()
                            .getConferenceStatus() <= 0)) {
                mConfBtn.setVisibility(View.GONE);
                if (mConfBtn2 != null) {
                    mConfBtn2.setVisibility(View.GONE);
                }
            }

            muteBtn = (Button) findViewById(R.id.mute);
            speakerBtn = (Button) findViewById(R.id.speaker);
            keyboardBtn = (Button) findViewById(R.id.keypad);
            holdBtn = (Button) findViewById(R.id.hold);
            transferBtn = (Button) findViewById(R.id.transfer);
            newCallBtn = (Button) findViewById(R.id.flash);


            // Called after speakerBtn is found, since it draws the button from the live speaker
            // state.
            setSpeaker();


            muteBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg1_normal), null, null);
            keyboardBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg3_normal), null, null);
            holdBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg4_normal), null, null);
            transferBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg5_normal), null, null);
            newCallBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg6_normal), null, null);
            
            // Asks the service to end the call. The screen itself closes only if the state is
            // already idle; otherwise the IDLE message closes it later.
            endBtn.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    TcCallManager.GetInstance().endCall();
                    if(state == TC_VISUAL_STATE_IDLE){
                        finish();
                    }
                };
            });
            if(endBtn2 != null) {
             endBtn2.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    TcCallManager.GetInstance().endCall();
                    if(state == TC_VISUAL_STATE_IDLE){
                        finish();
                    }
                }
            }); 
            }
           
            // Toggles the microphone mute in the media engine (1 mutes, 0 unmutes), redraws the
            // button, and keeps the choice in mCallInfo for recreation.
            muteBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muted = !muted;
                    MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);
                    muteBtn.setBackgroundResource(muted ?R.drawable.incall_bg_pressed: R.drawable.incall_bg);
                    muteBtn.setCompoundDrawables(null, getDrawableID(muted ? R.drawable.incall_bg1_pressed : R.drawable.incall_bg1_normal), null, null);
                    if (muted) {
                        mCallInfo.setMute(true);
                    } else {
                        mCallInfo.setMute(false);
                    }
                }
            });
            // With a headset, turning the speaker on first closes SCO and switches the speaker on
            // one second later, and turning it off reopens SCO one second later. Without a
            // headset, the speaker is simply toggled.
            speakerBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("InCallActivity", "onClick() speakerBtn() ");
                    Log.i("InCallActivity", "onClick() mHasHandSet = "
                            + mHasBluetoothHeadSet);
                    if (mHasBluetoothHeadSet) {
                        if (!audioManager.isSpeakerphoneOn()) {
                            Log.i("InCallActivity", "onClick() close!");
                            stopBlueTooth();
                            mHandler.sendEmptyMessageDelayed(OPEN_SPEAKER, 1000);
                        } else {
                            Log.i("InCallActivity", "onClick() open!");
                            audioManager.setSpeakerphoneOn(false);
                            mHandler.sendEmptyMessageDelayed(BLUETOOTH_DEVICE_CONNECTED, 1000);
                        }
                    } else {
                        audioManager.setSpeakerphoneOn(!audioManager
                                .isSpeakerphoneOn());
                    }

                    // Remembers the choice so onResume can restore it, and saves it in mCallInfo
                    // for recreation.
                    if (audioManager.isSpeakerphoneOn()) {
                        mflagOpenSpeak = true;
                    } else {
                        mflagOpenSpeak = false;
                    }
                    speakerBtn.setBackgroundResource(audioManager.isSpeakerphoneOn() ?R.drawable.incall_bg_pressed: R.drawable.incall_bg);
                    speakerBtn.setCompoundDrawables(null, getDrawableID(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed: R.drawable.incall_bg2_normal), null, null);
                    if (audioManager.isSpeakerphoneOn()) {
                        mCallInfo.setSpeaker(true);
                    } else {
                        mCallInfo.setSpeaker(false);
                    }
                }
            });
            keyboardBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
               // Tapping the keypad clears the voicemail call type, so later CONNECT messages do
               // not reopen the keypad on their own.
               if(mCallType == FunctionActivity.TYPE_CALL_VM)
                   mCallType = -1; 
               if(!isKeyboaredPress){
                   showKeyPad();
               }else{
                   hideKeyPad();
               }
                if (isKeyboaredPress) {
                    mCallInfo.setShowKeypad(true);
                } else {
                    mCallInfo.setShowKeypad(false);
                }
                }
            });
            holdBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works only when the service allows hold. The button stays disabled until the
                    // next hold-status callback or a state change, and the 500 ms sleep blocks the
                    // main thread before the request.
                    if (isEnableHold) {
                        holdBtn.setEnabled(false);
                        isEnableHold = false;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Not in a local or local-and-remote hold means "hold", otherwise
                        // "resume". A call held only by the remote side is therefore asked to
                        // hold.
                        if (state != TC_VISUAL_STATE_LOCAL_HOLD
                                && state != TC_VISUAL_STATE_HOLD) {
                            Log.e("hold", "holdBtn(onclick) {isEnableHold }" + isEnableHold);
                            hold = true;
                            holdClicked = true;
                            TcCallManager.GetInstance().holdCall();
                        } else {
                            TcCallManager.GetInstance().resumeCall();
                            hold = false;
                        }
                        Log.i("InCallActivity", "setOnClickListener hold =" + hold);
                    }
                }
            });
            // Holds the call and opens the contact picker through MainActivity. The repeating
            // transfer notice runs until onResume clears startTransfer when the user comes back.
            transferBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TcCallManager.GetInstance().holdCall();
                    startTransfer = true;
                    newCallTransferIntent();
                    mHandler.sendEmptyMessage(MSG_TRANSFER_TOAST);
                }
            });
            // Places a second call only when the service allows it and there is not already a
            // second call. The current call is held first, and startMake2ndCall tells other
            // screens this is a second call.
            newCallBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("InCallActivity", "isEnableNew" + isEnableNew);
                    if (isEnableNew && !canMakeConfCall) {
                        TcCallManager.GetInstance().holdCall();
                        startMake2ndCall = true;
                        newCallTransferIntent();
                    }
                }
            });

            // Tapping the first call's row makes it the active call. On the appType 0 build, a
            // call under remote hold cannot be switched, and a notice is shown instead.
            callHoldInfoLayout1.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (is3051AndRemoteHold()) {
                        ErrorCodeSubject errorCodeMessage = ErrorCodeSubject
                                .getInstance();
                        errorCodeMessage.setMessage(getString(R.string.fock_call_remotehold));
                        errorCodeMessage.setMessageType(0);
                        errorCodeMessage.notifyObservers();
                    } else {
                        Log.i("InCallActivity","callHoldInfoLayout1(onclick) {isEnableHold }" + isEnableHold);
                        if (isEnableHold) {
                        if (canMakeConfCall) {
                            if (isFirstCallConnected) {
                                    if (state == TC_VISUAL_STATE_LOCAL_HOLD || state == TC_VISUAL_STATE_HOLD) {
                                    TcCallManager.GetInstance().resumeCall();
                                }
                            } else {
                                // Both rows stay disabled until about one second after this
                                // handler returns, so a second tap cannot start another switch
                                // mid-way.
                                Log.i("InCallActivity", "callHoldInfoLayout1");
                                callHoldInfoLayout1.setEnabled(false);
                                callHoldInfoLayout2.setEnabled(false);
                                Log.i("InCallActivity", "two item disable");
                                mHandler.sendEmptyMessage(MSG_DELAY_TIME_DISABLE);
                                isFirstCallConnected = true;
                                TcCallManager.GetInstance().switchCall();
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                TcCallManager.GetInstance().resumeCall();
                            }
                            highlightText();
                            }else{
                                if (state != TC_VISUAL_STATE_REMOTE_HOLD) {
                                    TcCallManager.GetInstance().resumeCall();
                                }
                        }
                    }
                    }
                }
            });
            // Tapping the second row switches to the second call if the first is active; otherwise
            // it resumes the second call when it is on local hold.
            callHoldInfoLayout2.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (is3051AndRemoteHold()) {
                        ErrorCodeSubject errorCodeMessage = ErrorCodeSubject
                                .getInstance();
                        errorCodeMessage.setMessage(getString(R.string.fock_call_remotehold));
                        errorCodeMessage.setMessageType(0);
                        errorCodeMessage.notifyObservers();
                    } else {
                        Log.i("InCallActivity","callHoldInfoLayout2(onclick) {isEnableHold }" + isEnableHold);
                        if (isEnableHold) {
                        if (isFirstCallConnected) {
                            Log.i("InCallActivity", "callHoldInfoLayout2");
                            callHoldInfoLayout1.setEnabled(false);
                            callHoldInfoLayout2.setEnabled(false);
                            Log.i("InCallActivity", "two item disable");
                            mHandler.sendEmptyMessage(MSG_DELAY_TIME_DISABLE);
                            isFirstCallConnected = false;
                            TcCallManager.GetInstance().switchCall();
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            TcCallManager.GetInstance().resumeCall();
                        } else {
                                if (state == TC_VISUAL_STATE_LOCAL_HOLD || state == TC_VISUAL_STATE_HOLD) {
                                TcCallManager.GetInstance().resumeCall();
                            }
                        }
                        highlightText();
                    }
                }
            }
        });
            // Starts a three-way conference. It is refused when the call is on a PSTN or trunk
            // line, or when the reason's first field value is 4 or 6. Otherwise one request is
            // sent, the end button is locked, and CONFERENCE_TIME_OUT unlocks it after two seconds
            // if no result comes.
            if (mConfBtn2 != null) {
                mConfBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String optionReason = TcServiceCallback.getInstance().optionReason;
                        if (!TextUtils.isEmpty(optionReason)) {
                            String[] split1 = optionReason.split("\\;");
                            String[] split2 = split1[0].split("\\=");
                            int type = Integer.valueOf(split2[1]);
                            if (LineStatus.getInstance().checkNumberPstnForEndCall(
                                    mCs)
                                    || LineStatus.getInstance()
                                            .checkNumberTrunkForEndCall(mCs)) {
                                ErrorCodeSubject mErrorSubject = ErrorCodeSubject
                                        .getInstance();
                                mErrorSubject.setMessage(getString(R.string.conf_forbid_getLine));
                                mErrorSubject.setMessageType(0);
                                mErrorSubject.notifyObservers();
                                return;
                            }
                            if (type == 4 || type == 6) {
                                ErrorCodeSubject mErrorSubject = ErrorCodeSubject
                                        .getInstance();
                                mErrorSubject.setMessage(getString(R.string.conf_forbid));
                                mErrorSubject.setMessageType(0);
                                mErrorSubject.notifyObservers();
                                return;
                            }
                        }
                        Log.i("InCallActivity", "Conference process: local hold --> wait answer --> connect");
                        // confCallPressed allows only one request at a time. gainSpecialStatus or
                        // the timeout clears it.
                        if (!confCallPressed) {
                            Log.i("InCallActivity", "Call threeWayConferenceCalll native method");
                            confCallPressed = true;
                            TcCallManager.GetInstance().ThreeWayConferenceCalll();
                            Log.i("InCallActivity","Use 2 seconds to check conferece room status.");
                            endBtn.setEnabled(false);
                            if (handler != null) {
                                    handler.sendEmptyMessageDelayed(CONFERENCE_TIME_OUT, 2000);
                            }
                        } else {
                            Log.i("InCallActivity",
                                    "Already start conference call, ignore request.");
                        }
                    }
                });
            }
            // The same conference request as mConfBtn2 for the main conference button. The checks
            // apply only when the service reports a second-call reason.
            mConfBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String optionReason = TcServiceCallback.getInstance().optionReason;
                    if (!TextUtils.isEmpty(optionReason)) {
                        String[] split1 = optionReason.split("\\;");
                        String[] split2 = split1[0].split("\\=");
                        int type = Integer.valueOf(split2[1]);
                        if (LineStatus.getInstance().checkNumberPstnForEndCall(
                                        mCs)
                                || LineStatus.getInstance()
                                .checkNumberTrunkForEndCall(mCs)) {
                            ErrorCodeSubject mErrorSubject = ErrorCodeSubject
                                    .getInstance();
                            mErrorSubject.setMessage(getString(R.string.conf_forbid_getLine));
                            mErrorSubject.setMessageType(0);
                            mErrorSubject.notifyObservers();
                            return;
                        }
                        if (type == 4 || type == 6) {
                            ErrorCodeSubject mErrorSubject = ErrorCodeSubject
                                    .getInstance();
                            mErrorSubject.setMessage(getString(R.string.conf_forbid));
                            mErrorSubject.setMessageType(0);
                            mErrorSubject.notifyObservers();
                            return;
                        }
                    }
                    Log.i("InCallActivity", "Conference process: local hold --> wait answer --> connect");
                    if (!confCallPressed) {
                        Log.i("InCallActivity", "Call threeWayConferenceCalll native method");
                        confCallPressed = true;
                        TcCallManager.GetInstance().ThreeWayConferenceCalll();
                        Log.i("InCallActivity", "Use 2 seconds to check conferece room status.");
                        endBtn.setEnabled(false);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(CONFERENCE_TIME_OUT, 2000);
                        }
                    } else {
                        Log.i("InCallActivity","Already start conference call, ignore request.");
                    }
                }
            });

            // Opens ShowContacts. The numbers picked there are read back by showSelectContact in
            // onResume and sent as DTMF.
            findViewById(R.id.select_contact).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Intent intent = new Intent();
                        intent.setClass(InCallActivity.this, ShowContacts.class);
                        startActivity(intent);
                    }catch (Exception e) {
                        Log.e(TAG, "No android contact in the Device.");
                        e.printStackTrace();
                    }
                }
            });
            // The first-call timer starts here, and startTime (milliseconds) is the base for the
            // call-log duration in finish and refreshConfenceCallUI.
            handlerCallTimer = new Handler();
            handlerCallTimer.post(runCallTimer);
            startTime = System.currentTimeMillis();
            // mPhoneType was set by setAvatar during initFirstCall. For a page, the starting
            // number is kept so dealPaging can notice the switch to a normal call.
            if ((mPhoneType == PhoneUtils.PhoneType.BroadCall)
                    || (mPhoneType == PhoneUtils.PhoneType.BroadGroup)) {
                mBeforCall = TcServiceCallback.getInstance().mCallerNumber;
            }
            showVmUI();
            refreshConnectedNumber();
        }
    }
    /**
     * show vm function
     */
    private void showVmUI() {
        // Acts only when connected: voicemail gets the voicemail menu (and the keypad when opened
        // as a VM call), and a broadcast or group page gets the paging menu.
        if(state == TC_VISUAL_STATE_CONNECT){
            if ((mPhoneType == PhoneUtils.PhoneType.VoiceMailCall)
                    || (mCs != null && PhoneUtils.getOptVMCall(mCs.optional))) {
                updateCallMenuView(0);
                Log.i("draw", "xxxxxmCallType =" + mCallType);
                if (mCallType == FunctionActivity.TYPE_CALL_VM) {
                    showKeyPad();
                }
            } else if ((mPhoneType == PhoneUtils.PhoneType.BroadCall)
                    || (mPhoneType == PhoneUtils.PhoneType.BroadGroup)) {
                updateCallMenuView(CALL_STATU_PAGE_IN_PROGRESS);
            }
        }
    }
    
    /**
     * Binds a new DTMF keypad and flips isKeyboaredPress. With one call only the end button is
     * hidden; with two calls the rows, both end buttons and both conference buttons are hidden
     * too.
     */
    private void showKeyPad(){
        Log.i("draw", "showKeyPad");
    updateDTMF();
    isKeyboaredPress = !isKeyboaredPress;
    mCallVoiceInfoLayout.setVisibility(View.VISIBLE);
    keyboardBtn.setBackgroundResource(R.drawable.incall_bg_pressed);
    keyboardBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg3_disable), null, null);
    if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
        endBtn.setVisibility(View.GONE);
    } else {
        Log.i("draw", "showKeyPad22");
        callHoldInfoLayout1.setVisibility(View.INVISIBLE);
        callHoldInfoLayout2.setVisibility(View.INVISIBLE);
        endBtn.setVisibility(View.GONE);
        mConfBtn.setVisibility(View.GONE);
        if(endBtn2 != null){
            endBtn2.setVisibility(View.INVISIBLE);
        }
        if (mConfBtn2 != null) {
            mConfBtn2.setVisibility(View.GONE);
        }
    }
    }
    
    /**
     * Acts only while the keypad is showing. It stops the DTMF session, restores the buttons
     * hidden by showKeyPad, and with two calls shows the conference buttons unless the second call
     * is voicemail or a page.
     */
    private void hideKeyPad(){
        Log.i("draw", "hideKeyPad");
        if(isKeyboaredPress){
        if(mOnClickListener != null)
        mOnClickListener.stopDialerSession();
        isKeyboaredPress = !isKeyboaredPress;
        mCallVoiceInfoLayout.setVisibility(View.VISIBLE);
        keyboardBtn.setBackgroundResource(R.drawable.incall_bg);
        keyboardBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg3_normal), null, null);
        // The voice-info layout ends up INVISIBLE; the VISIBLE set a few lines earlier is
        // overridden.
        mCallVoiceInfoLayout.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
            endBtn.setVisibility(View.VISIBLE);
        } else {
            callHoldInfoLayout1.setVisibility(View.VISIBLE);
            callHoldInfoLayout2.setVisibility(View.VISIBLE);
            endBtn.setVisibility(View.VISIBLE);
            if(endBtn2 != null ){
                endBtn2.setVisibility(View.VISIBLE);
            }
            TcServiceCallback.CallState cs = com.obbefen.m54.support.Settings.getInstance().getCallState2();
            PhoneUtils.PhoneType type = PhoneUtils.getPhoneType(cs.number);
                // No conference button for voicemail or paging calls
                if ((cs != null)
                        && ((cs.number != null)&&((type == PhoneUtils.PhoneType.VoiceMailCall) || (type == PhoneUtils.PhoneType.BroadCall) || PhoneUtils.getOptVMCall(mCs.optional)) || (type == PhoneUtils.PhoneType.BroadGroup))) {
                } else {
                    // The conference buttons come back only when the service reports conference
                    // availability above zero.
                    if (TcServiceCallback.getInstance().getConferenceStatus() > 0) {
                    mConfBtn.setVisibility(View.VISIBLE);
                        if (mConfBtn2 != null) {
                            mConfBtn2.setVisibility(View.VISIBLE);
                        }
                }
            }
        }
    }
    }
    /**
     * Below API 14 the voice stream is muted while SCO starts; stopBlueTooth unmutes it. On newer
     * versions only the SCO link is started and enabled.
     */
    private void openBlueTooth() {
        Log.i(BLUETOOTH_TAG, "Open bluetooth sco connection");
        if (Build.VERSION.SDK_INT < 14) {
            Log.i(BLUETOOTH_TAG, "Mute stream voice call");
            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
        }
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    /**
     * stopBluetoothSco is called only when SCO is on, but SCO routing is always turned off, so
     * this can be called with no headset. onDestroy and the speaker path both call it.
     */
    private void stopBlueTooth() {
        Log.i(BLUETOOTH_TAG, "Close bluetooth sco connection");
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
        }
        audioManager.setBluetoothScoOn(false);
        if (Build.VERSION.SDK_INT < 14) {
            Log.i(BLUETOOTH_TAG, "Unmute stream voice call");
            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
        }
    }

    /**
     * True only on appType 0 while the current call is held by the remote side. The row taps and
     * the line key refuse to switch in that case.
     */
    public boolean is3051AndRemoteHold() {
        return (TcServiceCallback.appType == 0 && mCs.state == TC_VISUAL_STATE_REMOTE_HOLD);
    }

    /**
     * Fills mFirstCallInfo from the intent. The number's type sets phoneType, setAvatar supplies
     * the bitmap, and the direction flags set the call-log type.
     */
    private void initFirstCall() {
        Log.i("InCallActivity", "initFirstCall()");
        PhoneUtils.PhoneType type = PhoneUtils.getPhoneType(phoneNumber.getText()
                .toString());
        if ((PhoneUtils.PhoneType.BroadCall == type) || (PhoneUtils.PhoneType.BroadGroup == type)) {
            mFirstCallInfo.phoneType = 0;
        }
        if (PhoneUtils.PhoneType.VoiceMailCall == type) {
            mFirstCallInfo.phoneType = 1;
        }
        long id = extras.getLong(EXTRA_AVATAR);
        setAvatar(id, false, phoneNumber.getText().toString());
        mFirstCallInfo.bitmap = bitmap;
        mFirstCallInfo.name = extras.getString(EXTRA_CALLEE);
        mFirstCallInfo.number = extras.getString(EXTRA_CALL_NUMBER);
        mFirstCallInfo.id = id;
        if (getIntent().getExtras().getBoolean(EXTRA_LINE)) {
            mFirstCallInfo.callType = CALL_LOG_TYPE_INCOMING;
        } else if (getIntent().getExtras().getBoolean(EXTRA_OUTGOING)) {
            mFirstCallInfo.callType = CALL_LOG_TYPE_OUTGOING;
        } else if (getIntent().getExtras().getBoolean(EXTRA_INCOMING)) {
            mFirstCallInfo.callType = CALL_LOG_TYPE_INCOMING;
        } else {
            // An intent with none of the three direction flags throws here. initComponents and
            // onCreate do not catch it.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Opens the call-waiting screen when the activity was launched for a ringing second call, that
     * is, "CallWaiting_ringing" is "1" and the service has a reason. The other number comes from
     * the reason's second field.
     */
    public void checkEntryType() {
        Log.i("InCallActivity", "checkEntryType()");
        // Appending "" turns a missing extra into the string "null", which never equals "1".
        String key = extras.getString("CallWaiting_ringing") + "";
        Log.i("InCallActivity", "---->InCallActivity: key="+ key + " reason=" + TcServiceCallback.getInstance().optionReason);
        if (key.equalsIgnoreCase("1") && (!TcServiceCallback.getInstance().optionReason.equalsIgnoreCase(""))) {
            Intent intent = new Intent(InCallActivity.this, InterruptActivity.class);

            Log.i("InCallActivity", "line InCallActivity");
            intent.putExtra("firstnumber", mFirstCallInfo.number);
            intent.putExtra("firstname", mFirstCallInfo.name);
            intent.putExtra("firstavatar", mFirstCallInfo.id);
            intent.putExtra("firsttype", mFirstCallInfo.callType);
            String reason = TcServiceCallback.getInstance().optionReason;
            String[] split1 = reason.split("\\;");
            // The second ';' field's value in optionReason is the other number, e.g. "2001" from
            // "x=4;y=2001". A missing field, or one with nothing after '=', leaves the number
            // empty.
            String[] split2 = (split1.length > 1 ? split1[1] : "").split("\\=");
            String getInfo = "";
            if (split2.length > 1) {
                getInfo = split2[1];
            }
            // Element 0 of the contact info is used as a name and element 1 is parsed as a contact
            // id, so a non-numeric id throws.
            String[] getContact = Utils.getContactInfo(getInfo, InCallActivity.this);
            intent.putExtra("secondnumber", getInfo);
            intent.putExtra("secondname", getContact[0]);
            intent.putExtra("secondavatar", Long.parseLong(getContact[1]));
            // An ODP number (index 0 or more) opens ODPInterruptActivity with that index; the
            // first and second call extras built above are then not used.
            int index = PhoneUtils.checkOdpNumber(getInfo);
            if (index >= 0) {
                Intent mIntent = new Intent(InCallActivity.this,ODPInterruptActivity.class);
                mIntent.putExtra("fromewhere", "InCallActivity");
                mIntent.putExtra("odpId", index);
                startActivity(mIntent);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Creates a new KeypadOnClickListener each time the keypad is shown, binds the twelve keys to
     * their characters, and starts a dialer session. hideKeyPad and onDestroy stop it, and
     * onResume restarts it.
     */
    private void updateDTMF() {
        Log.i("InCallActivity", "updateDTMF()");
        mOnClickListener = new KeypadOnClickListener(InCallActivity.this,
                mDtmfNumber, true, mHandler);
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

        if (mOnClickListener != null) {
            mOnClickListener.startDialerSession();
        }
    }

    // type 1 (paging) also disables keypad and speaker, type 0 (voicemail) keeps them
    private void updateCallMenuView(int status) {
        // Does nothing while a second call exists; the menu changes apply only to a single call.
        Log.i("InCallActivity", "updateCallMenuView()");
        if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
            if (status == 1) {
                PhoneUtils.enableBtn(keyboardBtn, R.drawable.incall_bg_disabled,
                        getDrawableID(R.drawable.incall_bg3_disable), false);
                PhoneUtils.enableBtn(speakerBtn, R.drawable.incall_bg_disabled,
                        getDrawableID(R.drawable.incall_bg2_disable), false);
            }
            // Clearing uiIsEnableHold and uiIsEnableNew stops the delayed re-enable runnables from
            // turning these buttons back on.
            PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg4_disable), false);
            uiIsEnableHold = false;
            PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg6_disable), false);
            uiIsEnableNew = false;
            PhoneUtils.enableBtn(transferBtn, R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg5_disable), false);

        }
    }

    /**
     * Matches mflagOpenSpeak and the speaker button's look to the live speaker route.
     */
    private void setSpeaker() {
        Log.i("InCallActivity", "setSpeaker()");
        if (audioManager.isSpeakerphoneOn()) {
            mflagOpenSpeak = true;
        } else {
            mflagOpenSpeak = false;
        }
        Log.i("InCallActivity", "setSpeaker() isSpeakerphoneOn()" + audioManager.isSpeakerphoneOn());
        speakerBtn.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed  : R.drawable.incall_bg );
        speakerBtn.setCompoundDrawables(null, getDrawableID(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed : R.drawable.incall_bg2_normal), null, null);
    }

    /**
     * Lays out the screen for a hold. With two calls, both rows are shown and the single-call info
     * is hidden; with one call, remote hold keeps the call info and end button, while local hold
     * shows only the first row.
     */
    private void holdCall() {
        Log.i("InCallActivity","holdCall() canMakeConfCall =" + canMakeConfCall);
        if (canMakeConfCall) {
            callHoldInfoLayout1.setVisibility(View.VISIBLE);
            callHoldInfoLayout2.setVisibility(View.VISIBLE);
            if (endBtn2 != null) {
                endBtn2.setVisibility(View.INVISIBLE);
            }
            if (mConfBtn2 != null) {
                mConfBtn2.setVisibility(View.GONE);
            }
            callInfoLayout.setVisibility(View.GONE);
            endBtn.setVisibility(View.INVISIBLE);
            mConfBtn.setVisibility(View.INVISIBLE);
            // A remote hold leaves the end button usable and does not mark a local hold. On
            // appType 0, hold and new call are disabled; otherwise hold is drawn normal if the
            // service allows it.
            if (state == TC_VISUAL_STATE_REMOTE_HOLD) {
                endBtn.setVisibility(View.VISIBLE);
                hold = false;
                if (TcServiceCallback.appType == 0) {
                    Log.e("InCallActivity","two call IP3051在remotehold hold new call按钮不可用");
                    onCallUIFunctionButtonStatus(BUTTONHOLDTYPE, BUTTONDISABLE, false);
                    onCallUIFunctionButtonStatus(BUTTONNEWTYPE, BUTTONDISABLE, false);
                } else {
                    Log.e("InCallActivity", "false保持不成功的状态" + isEnableHold);
                    if (isEnableHold) {
                        PhoneUtils.enableBtn( holdBtn, R.drawable.incall_bg, getDrawableID(R.drawable.incall_bg4_normal), true);
                    }
                }
            } else {
                // A local hold marks hold so the button draws pressed, and the end button is
                // hidden.
                Log.e("InCallActivity", "false保持不成功的状态" + isEnableHold);
                hold = true;
                if (isEnableHold) {
                    holdBtn.setBackgroundResource(R.drawable.incall_bg_pressed);
                    holdBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg4_pressed), null, null);
                }
                endBtn.setVisibility(View.GONE);
            }
        } else {
            if (state == TC_VISUAL_STATE_REMOTE_HOLD) {
                callHoldInfoLayout1.setVisibility(View.GONE);
                callHoldInfoLayout2.setVisibility(View.GONE);
                if (endBtn2 != null) {
                    endBtn2.setVisibility(View.GONE);
                }
                if (mConfBtn2 != null) {
                    mConfBtn2.setVisibility(View.GONE);
                }
                mConfBtn.setVisibility(View.GONE);
                endBtn.setVisibility(View.VISIBLE);
                callInfoLayout.setVisibility(View.VISIBLE);
                hold = false;
                if (TcServiceCallback.appType == 0) {
                    Log.e("InCallActivity","one call IP3051在remotehold hold new call按钮不可用");
                    onCallUIFunctionButtonStatus(BUTTONHOLDTYPE, BUTTONDISABLE, false);
                    onCallUIFunctionButtonStatus(BUTTONNEWTYPE, BUTTONDISABLE, false);
                } else {
                    Log.e("InCallActivity", "false保持不成功的状态" + isEnableHold);
                    if (isEnableHold) {
                        PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg, getDrawableID(R.drawable.incall_bg4_normal), true);
                    }
                }
            } else {
                Log.e("InCallActivity", "false保持不成功的状态" + isEnableHold);
                hold = true;
                if (isEnableHold) {
                    holdBtn.setBackgroundResource(R.drawable.incall_bg_pressed);
                    holdBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg4_pressed), null, null);
                }
                callHoldInfoLayout1.setVisibility(View.VISIBLE);
                callHoldInfoLayout2.setVisibility(View.GONE);
                if (endBtn2 != null) {
                    endBtn2.setVisibility(View.INVISIBLE);
                }
                if (mConfBtn2 != null) {
                    mConfBtn2.setVisibility(View.GONE);
                }
                mConfBtn.setVisibility(View.GONE);
                callInfoLayout.setVisibility(View.GONE);
                endBtn.setVisibility(View.INVISIBLE);
                callHoldInfoLayout1.setEnabled(true);
            }
        }
        // Shared final steps: refresh the row names, highlight the active row and leave the hold
        // button clickable.
        holdBtn.setText(R.string.hold);
        updateHoldUiInfo();
        highlightText();
        holdBtn.setEnabled(true);
    }

    /**
     * A row shows the contact name, or the number when the name is empty or equals the placeholder
     * literal. Then the first record is reloaded if a conference just fell back to one call.
     */
    private void updateHoldUiInfo() {
        Log.i("InCallActivity", "updateHoldUiInfo()");
        if (!mFirstCallInfo.name.equalsIgnoreCase("")
                && !mFirstCallInfo.name.equalsIgnoreCase("未知聯絡人")) {
            holdName1.setText(mFirstCallInfo.name);
        } else {
            holdName1.setText(mFirstCallInfo.number);
        }
        if (!mSecondCallInfo.name.equalsIgnoreCase("")
                && !mSecondCallInfo.name.equalsIgnoreCase("未知聯絡人")) {
            holdName2.setText(mSecondCallInfo.name);
        } else {
            holdName2.setText(mSecondCallInfo.number);
        }
        refresConferenceToOneCall();
    }

    // After a conference falls back to a single call, refresh the first call info
    private void refresConferenceToOneCall() {
        // Runs only when there is no second call and the previous state was a conference. The
        // first record then takes the service's current caller and that contact's name and id.
        if ((TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason))
                && (preState == TC_VISUAL_STATE_CONFERENCE)) {
            String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;
            String[] getContact = Utils.getContactInfo(connectedNumber,
                    InCallActivity.this);
            mFirstCallInfo.name = getContact[0];
            mFirstCallInfo.number = connectedNumber;
            mFirstCallInfo.id = Long.parseLong(getContact[1]);
            if (!mFirstCallInfo.name.equalsIgnoreCase("")
                    && !mFirstCallInfo.name.equalsIgnoreCase("未知聯絡人")) {
                holdName1.setText(mFirstCallInfo.name);
            } else {
                holdName1.setText(mFirstCallInfo.number);
            }
        }
    }

    /**
     * Lays out the connected state: both rows for two calls, or the single-call info with the
     * first avatar. It then resets the hold button, redraws mute, reloads the caller details,
     * highlights the active row and syncs the speaker button.
     */
    private void resumeCall() {
        Log.i("InCallActivity", "resumeCall()");
        if (canMakeConfCall) {
            callHoldInfoLayout1.setVisibility(View.VISIBLE);
            callHoldInfoLayout2.setVisibility(View.VISIBLE);
            if (endBtn2 != null) {
                endBtn2.setVisibility(View.VISIBLE);
            }
            callInfoLayout.setVisibility(View.GONE);
            // The phone type computed here for appType 1 is not stored.
            if (TcServiceCallback.appType == 1) {
                PhoneUtils.getPhoneType(mSecondCallInfo.number);
            }
        } else {
            callHoldInfoLayout1.setVisibility(View.GONE);
            callHoldInfoLayout2.setVisibility(View.GONE);
            if (endBtn2 != null) {
                endBtn2.setVisibility(View.GONE);
            }
            if (mConfBtn2 != null) {
                mConfBtn2.setVisibility(View.GONE);
            }
            mConfBtn.setVisibility(View.GONE);
            callInfoLayout.setVisibility(View.VISIBLE);
            avatar.setImageBitmap(mFirstCallInfo.bitmap);
        }
        endBtn.setVisibility(View.VISIBLE);
        holdBtn.setEnabled(true);
        holdBtn.setBackgroundResource(R.drawable.incall_bg);
        holdBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg4_normal), null, null);
        holdBtn.setText(R.string.hold);
        uiIsEnableHold = true;
        muteBtn.setBackgroundResource(muted ? R.drawable.incall_bg_pressed  : R.drawable.incall_bg );
        muteBtn.setCompoundDrawables(null, getDrawableID(muted ? R.drawable.incall_bg1_pressed : R.drawable.incall_bg1_normal), null, null);
        refreshConnectedNumber();
        highlightText();
        setSpeaker();
    }

    /**
     * Reloads names, numbers and avatars from the service. With no second call, the caller is the
     * first call. With two calls, the caller goes to the active row and the reason's second field
     * gives the other row's number. Any exception stops the update at that point.
     */
    public void refreshConnectedNumber() {
        Log.i("InCallActivity", "refreshConnectedNumber()");
        try {
            if (TcServiceCallback.getInstance().optionReason
                    .equalsIgnoreCase("")) {
                String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;
                if (!TextUtils.isEmpty(connectedNumber)) {
                    // "%23" is the URL-encoded '#', decoded back so the number shows and matches
                    // as dialled.
                    connectedNumber = connectedNumber.replaceAll("%23", "#");
                }
                String[] getContact = Utils.getContactInfo(connectedNumber,
                        InCallActivity.this);
                // For a page or voicemail call (phoneType not -1), the name is replaced only by a
                // non-empty contact name, so the page or voicemail label is kept.
                if(mFirstCallInfo.phoneType != -1){
                    if (!TextUtils.isEmpty(getContact[0])) {
                        name.setText(getContact[0]);
                    }
                } else {
                    name.setText(getContact[0]);
                }
                phoneNumber.setText(connectedNumber);
                Log.i("InCallActivity", "xxxxxrefreshConnectedNumber() connectedNumber" + connectedNumber);
                setAvatar(Long.parseLong(getContact[1]), false, connectedNumber);
                if (getContact[0].equalsIgnoreCase("")) {
                    holdName1.setText(connectedNumber);
                } else {
                    holdName1.setText(getContact[0]);
                }
                // Only a normal call takes the contact name into the first record. The number and
                // id are updated for every call type.
                if (mPhoneType == PhoneUtils.PhoneType.NormalCall) {
                    mFirstCallInfo.name = getContact[0];
                }
                mFirstCallInfo.number = connectedNumber;
                mFirstCallInfo.id = Long.parseLong(getContact[1]);
            } else {
                // First call active: the caller is the first call, and the reason's second field
                // (for example "2001" from "x=4;y=2001") is the second call. A reason with a
                // single field throws here and is caught below.
                if (isFirstCallConnected) {
                    String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;
                    String[] getContact = Utils.getContactInfo(connectedNumber,
                            InCallActivity.this);
                    name.setText(getContact[0]);
                    phoneNumber.setText(connectedNumber);
                    setAvatar(Long.parseLong(getContact[1]), false, connectedNumber); 
                    if (getContact[0].equalsIgnoreCase("")) {
                        holdName1.setText(connectedNumber);
                    } else {
                        holdName1.setText(getContact[0]);
                    }
                    mFirstCallInfo.name = getContact[0];
                    mFirstCallInfo.number = connectedNumber;
                    mFirstCallInfo.id = Long.parseLong(getContact[1]);
                    String reason = TcServiceCallback.getInstance().optionReason;
                    String[] split1 = reason.split("\\;");
                    String[] split2 = split1[1].split("\\=");
                    String getInfo = "";
                    if (split2.length > 1) {
                        getInfo = split2[1];
                    }
                    String[] getContactAn = Utils.getContactInfo(getInfo,InCallActivity.this);
                    setAvatar(Long.parseLong(getContactAn[1]), true, getInfo);
                    if (getContactAn[0].equalsIgnoreCase("")) {
                        holdName2.setText(getInfo);
                    } else {
                        holdName2.setText(getContactAn[0]);
                    }
                    mSecondCallInfo.id = Long.parseLong(getContactAn[1]);
                    mSecondCallInfo.name = getContactAn[0];
                    mSecondCallInfo.number = getInfo;
                } else {
                    // Second call active: the caller fills the second record and row, and the
                    // reason's number becomes the first call on the main display.
                    String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;
                    String[] getContact = Utils.getContactInfo(connectedNumber,
                            InCallActivity.this);
                    setAvatar(Long.parseLong(getContact[1]), true, connectedNumber);
                    if (getContact[0].equalsIgnoreCase("")) {
                        holdName2.setText(connectedNumber);
                    } else {
                        holdName2.setText(getContact[0]);
                    }
                    mSecondCallInfo.id = Long.parseLong(getContact[1]);
                    mSecondCallInfo.name = getContact[0];
                    mSecondCallInfo.number = connectedNumber;
                    String getInfo = "";
                    String reason = TcServiceCallback.getInstance().optionReason;
                    String[] split1 = reason.split("\\;");
                    String[] split2 = split1[1].split("\\=");
                    if (split2.length > 1) {
                        getInfo = split2[1];
                    }
                    String[] getContactAn = Utils.getContactInfo(getInfo,
                            InCallActivity.this);
                    name.setText(getContactAn[0]);
                    phoneNumber.setText(getInfo);
                    setAvatar(Long.parseLong(getContactAn[1]), false, getInfo);
                    if (getContactAn[0].equalsIgnoreCase("")) {
                        holdName1.setText(getInfo);
                    } else {
                        holdName1.setText(getContactAn[0]);
                    }
                    mFirstCallInfo.name = getContactAn[0];
                    mFirstCallInfo.number = getInfo;
                    mFirstCallInfo.id = Long.parseLong(getContactAn[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlight which call is connected now.
     */
    public void highlightText() {
        // The active call's row is drawn white and the other row in a dimmer colour.
        if (isFirstCallConnected) {
            holdName1.setTextColor(Color.WHITE);
            holdStatus1.setTextColor(Color.WHITE);
            holdName2.setTextColor(Color.rgb(100, 99, 67));
            holdStatus2.setTextColor(Color.rgb(100, 99, 67));
        } else {
            holdName2.setTextColor(Color.WHITE);
            holdStatus2.setTextColor(Color.WHITE);
            holdName1.setTextColor(Color.rgb(100, 99, 67));
            holdStatus1.setTextColor(Color.rgb(100, 99, 67));
        }
    }

    /**
     * Loads the contact photo when the id is not -1. Without a photo, a broadcast, voicemail or
     * default image is used, and mPhoneType is set for the number. The image goes to the main
     * avatar and to the first or second row and record, depending on a2nd.
     */
    private void setAvatar(long id, boolean a2nd, String phoneNumber) {
        InputStream input = null;
        Resources res = getResources();
        if (id != -1) {
            input = ContactsContract.Contacts.openContactPhotoInputStream(
                    getContentResolver(),
                    ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, id));
        }
        if (input == null) {
            if (input == null) {
                // Setting mPhoneType here changes what showVmUI, the CONNECT case and dealPaging
                // see afterwards. Both fallback branches set mFirstCallInfo.phoneType even when
                // a2nd is true.
                mPhoneType = PhoneUtils.getPhoneType(phoneNumber);
                if ((mPhoneType == PhoneUtils.PhoneType.BroadCall)
                        || (mPhoneType == PhoneUtils.PhoneType.BroadGroup)) {
                    bitmap = BitmapFactory.decodeResource(res,
                            R.drawable.function_broadcast);
                    mFirstCallInfo.phoneType = 0;
                } else if (mPhoneType == PhoneUtils.PhoneType.VoiceMailCall) {
                    bitmap = BitmapFactory.decodeResource(res,
                            R.drawable.function_voicemail);
                    mFirstCallInfo.phoneType = 1;
                } else {
                    bitmap = BitmapFactory.decodeResource(res,
                            R.drawable.ic_noavatar);
                }
            }
            avatar.setImageBitmap(bitmap);
            if (a2nd) {
                holdAvatar2.setImageBitmap(bitmap);
                mSecondCallInfo.bitmap = bitmap;
            } else {
                holdAvatar1.setImageBitmap(bitmap);
                mFirstCallInfo.bitmap = bitmap;
            }
        } else {
            bitmap = PhoneUtils.getBitmapForInput(input);
            avatar.setImageBitmap(bitmap);
            if (a2nd) {
                holdAvatar2.setImageBitmap(bitmap);
                mSecondCallInfo.bitmap = bitmap;
            } else {
                holdAvatar1.setImageBitmap(bitmap);
                mFirstCallInfo.bitmap = bitmap;
            }
        }
    }

    /**
     * Reloads the first call from a new number after a page became a normal call. It keeps the
     * intent's avatar id and resets phoneType to -1, so refreshConnectedNumber overwrites the name
     * from then on.
     */
    protected void gainInfoFormNumber(String number) {
        Log.i("InCallActivity", "gainInfoFormNumber()");
        ContactAPI.getInstance().getSipContacts();
        long imageID = extras.getLong(InCallActivity.EXTRA_AVATAR);
        String[] getContact = Utils.getContactInfo(number,
                InCallActivity.this);
        InCallActivity.this.getString(R.string.unknown);
        String callee = getContact[0];
        name.setText(callee);
        phoneNumber.setText(number);
        setAvatar(imageID, false, number);
        if (bitmap != null) {
            mFirstCallInfo.bitmap = bitmap;
        }
        mFirstCallInfo.name = callee;
        mFirstCallInfo.number = number;
        mFirstCallInfo.phoneType = -1;
    }

    /**
     * For an outgoing or line call (not EXTRA_INCOMING) on a PSTN or trunk line, hold, new call
     * and transfer are disabled, and the ui flags are cleared so delayed callbacks do not turn
     * them back on.
     */
    protected void occuptCallUi() {
        Log.d("linex", "occuptCallUi()" + LineStatus.getInstance().checkNumberPstn(mCs));
        if (!(getIntent().getExtras() .getBoolean(InCallActivity.EXTRA_INCOMING))) {
            if (LineStatus.getInstance().checkNumberPstn(mCs)
                    || LineStatus.getInstance().checkNumberTrunk(mCs)) {
                PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled,
                        getDrawableID(R.drawable.incall_bg4_disable), false);
                uiIsEnableHold = false;
                PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg_disabled,
                        getDrawableID(R.drawable.incall_bg6_disable), false);
                uiIsEnableNew = false;
                PhoneUtils.enableBtn(transferBtn, R.drawable.incall_bg_disabled,
                        getDrawableID(R.drawable.incall_bg5_disable), false);
            }
        }
    }

    /**
     * After a state change, hold is always re-enabled, and new call only when no second call
     * exists. isCover forces this past the service flags. Then the page and voicemail limits are
     * applied.
     */
    protected void recoverStatus() {
        Log.i("InCallActivity", "recoverStatus()");
        Log.i("InCallActivity", "recoverStatus preState =" + preState);
        Log.i("InCallActivity", "recoverStatus state =" + state);
        if (TcServiceCallback.appType == 0) {
            if (preState != state) {
                if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
                    onCallUIFunctionButtonStatus(BUTTONHOLDTYPE, BUTTONENABLE, true);
                } else {
                    Log.d("InCallActivity", "else if");
                    onCallUIFunctionButtonStatus(BUTTONHOLDTYPE, BUTTONENABLE,
                            true);
                    onCallUIFunctionButtonStatus(BUTTONNEWTYPE, BUTTONENABLE,
                            true);
                }
            }
        } else {
            if (preState != state) {
                if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
                    onCallUIFunctionButtonStatus(BUTTONHOLDTYPE, BUTTONENABLE, true);
                }else {
                    onCallUIFunctionButtonStatus(BUTTONHOLDTYPE, BUTTONENABLE, true);
                    onCallUIFunctionButtonStatus(BUTTONNEWTYPE, BUTTONENABLE, true);
                }
            }
        }
        isPageOrVmEnableHold();

    }

    /**
     * Disables hold and the conference buttons for the saved second state's number when it is
     * "allpage", voicemail, "vm" or a VM-flagged call; "allpage" also disables the keypad and
     * speaker. Otherwise the voicemail and page ranges from Settings are checked, and the
     * conference buttons are shown or hidden.
     */
    private void isPageOrVmEnableHold() {
        Log.i("InCallActivity", "isPageOrVmEnableHold()");
        TcServiceCallback.CallState cs = com.obbefen.m54.support.Settings.getInstance().getCallState2();
        if (cs != null) {
            if (((cs.number != null) && ((cs.number.equals("allpage")) || ("voicemail".equals(cs.number .toLowerCase())) || ("vm".equals(cs.number.toLowerCase())))) || (!TextUtils .isEmpty(cs.optionalReason) && PhoneUtils.getOptVMCall(mCs.optional))) {
                Log.i("InCallActivity", "================remove runDelayHoldUI");
                holdBtn.removeCallbacks(runDelayHoldUI);
                PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg4_disable), false);
                mConfBtn.setVisibility(View.GONE);
                if (mConfBtn2 != null) {
                    mConfBtn2.setVisibility(View.GONE);
                }
                if (cs.number.equals("allpage")) {
                    PhoneUtils.enableBtn(keyboardBtn, R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg3_disable), false);
                    PhoneUtils.enableBtn( speakerBtn, R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg2_disable), false);
                } else if ("voicemail".equals(cs.number.toLowerCase())) {
                } else if ("vm".equals(cs.number.toLowerCase())) {
                }
            } else { 
                // With two calls, the conference buttons are hidden when both records share a call
                // id, and shown on appType 1 when a conference is available.
                if (!TextUtils.isEmpty(cs.optionalReason)) {
                    if (PhoneUtils.isSameCallId(mFirstCallInfo.number, mSecondCallInfo.number)) {
                        mConfBtn.setVisibility(View.GONE);
                        if (mConfBtn2 != null) {
                            mConfBtn2.setVisibility(View.GONE);
                        }
                    } else if (TcServiceCallback.appType == 1 && TcServiceCallback.getInstance().getConferenceStatus() > 0) {
                        mConfBtn.setVisibility(View.VISIBLE);
                        if (mConfBtn2 != null) {
                            mConfBtn2.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // With no configured ranges the bounds stay 0. For example, with the voicemail
                // range "600" to "699", the number 650 disables hold and conference. A non-numeric
                // number throws and the catch ends the check silently.
                String startNumber = com.obbefen.m54.support.Settings.getInstance().getStringValue("vmStartNumber");
                String endNumber  = com.obbefen.m54.support.Settings.getInstance().getStringValue("vmEndNumber");
                String pageNumber  = com.obbefen.m54.support.Settings.getInstance().getStringValue("page_number"); 
                String pageNumberEnd = com.obbefen.m54.support.Settings.getInstance().getStringValue("page_number_end");
                String pagess = com.obbefen.m54.support.Settings.getInstance().getStringValue("page");
                int number;
                try {
                    number = Integer.valueOf(cs.number);
                    int start = 0;
                    int end = 0;
                    int page = 0;
                    int pageEnd = 0;
                    int pages = 0;
                    if (!TextUtils.isEmpty(startNumber)) {
                        start = Integer.valueOf(startNumber);
                        end = Integer.valueOf(endNumber);
                    }
                    if (!TextUtils.isEmpty(pageNumber)) {
                        page = Integer.valueOf(pageNumber);
                        pageEnd = Integer.valueOf(pageNumberEnd);
                        pages = Integer.valueOf(pagess);
                    }
                    // A match is a number inside the voicemail range, inside the page range, or
                    // equal to the single page number.
                    if ((number >= start && number <= end) || (number >= page && number <= pageEnd) || (number == pages) ) {
                        PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg4_disable), false);
                        mConfBtn.setVisibility(View.GONE);
                        if (mConfBtn2 != null) {
                            mConfBtn2.setVisibility(View.GONE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(cs.optionalReason)) {
                            String reason = TcServiceCallback.getInstance().optionReason;
                            String[] split1 = reason.split("\\;");
                            String[] split2 = split1[0].split("\\=");
                            Integer.valueOf(split2[1]).intValue();
                            if (PhoneUtils.isSameCallId(mFirstCallInfo.number, mSecondCallInfo.number)) {
                                mConfBtn.setVisibility(View.GONE);
                                if (mConfBtn2 != null) {
                                    mConfBtn2.setVisibility(View.GONE);
                                }
                            } else if (TcServiceCallback.appType == 1 
                                    && TcServiceCallback.getInstance().getConferenceStatus() > 0) {
                                mConfBtn.setVisibility(View.VISIBLE);
                                if (mConfBtn2 != null) {
                                    mConfBtn2.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Tells whether a call that started as a page is now with another number. If so, the first
     * record is reloaded from the new caller and hold is re-enabled, unless the new number is
     * itself a page.
     */
    protected void dealPaging() {
        Log.i("InCallActivity", "dealPaging()");
        int pageend = 0;     
        int pagenumber = 0;
        int mbefore = 0;
        String pageend2 = com.obbefen.m54.support.Settings.getInstance().getStringValue("page_number_end");
        String pageNumber2 = com.obbefen.m54.support.Settings.getInstance().getStringValue("page_number");       
        if (!TextUtils.isEmpty(pageNumber2)) {
            pageend = Integer.valueOf(pageend2);
            pagenumber = Integer.valueOf(pageNumber2);
        }
        try {
            // A non-numeric mBeforCall leaves mbefore at 0. With no page range configured, both
            // bounds are also 0, so the range test below passes.
            mbefore = Integer.valueOf(mBeforCall);
        } catch (Exception e) {
        }
        if (("allpage".equals(mBeforCall)) || (mbefore >= pagenumber && mbefore <= pageend)) {
            Log.i("InCallActivity", "dealPaging mBeforCall =" + mBeforCall);
            Log.i("InCallActivity", "dealPaging TcServiceCallback.mCallerNumber =" + TcServiceCallback.getInstance().mCallerNumber);
            // Any difference from the current caller marks the page as converted to a single call.
            // In every case where the branch runs, the current caller is remembered for the next
            // comparison.
            if (!mBeforCall .equals(TcServiceCallback.getInstance().mCallerNumber)) {
                mPageConvertSingle = true;
            } else {
                mPageConvertSingle = false;
            }
        }
        Log.i("InCallActivity","dealPaging mPageConvertSingle =" + mPageConvertSingle);
        // Reached only once after a conversion; mPageConvertSingle is cleared again below unless
        // the new caller is "allpage", where the method returns early.
        if (mPageConvertSingle) {
            Log.i("InCallActivity","mPageConvert success" + TcServiceCallback.getInstance().mCallerNumber);
            mPhoneType = PhoneUtils.getPhoneType(TcServiceCallback.getInstance().mCallerNumber);
            if ((mPhoneType != PhoneUtils.PhoneType.BroadCall)&& (mPhoneType != PhoneUtils.PhoneType.BroadGroup)) {
                if (!"allpage".equals(TcServiceCallback.getInstance().mCallerNumber)) {
                    gainInfoFormNumber(TcServiceCallback.getInstance().mCallerNumber);
                } else {
                    return;
                }
                uiIsEnableHold = true;
                isEnableHold = true;
                holdBtn.setEnabled(true);
            }
            mPageConvertSingle = false;
            mBeforCall = TcServiceCallback.getInstance().mCallerNumber;
        }
    }

    /**
     * Sets each function button's enabled state and look. The first argument controls the mute
     * button; muted2 is not read. The new-call button changes only while the service allows new
     * calls, and an enabled speaker is redrawn from the live route.
     */
    public void dealWithButtonStatus(boolean Mute, boolean muted2,boolean keyBoard, boolean transfer, boolean newCall, boolean speaker) {
        Log.i("InCallActivity", "dealWithButtonStatus()");
        // While connected, the saved mute choice is applied again to the microphone, because a
        // state change could otherwise leave it out of step with the button.
        if (TcServiceCallback.getInstance().mCurrentCallState == TC_VISUAL_STATE_CONNECT) {
            MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);
        }
        muteBtn.setEnabled(Mute);
        keyboardBtn.setEnabled(keyBoard);
        transferBtn.setEnabled(transfer);
        speakerBtn.setEnabled(speaker);
        uiIsEnableNew = newCall;
        Log.i("InCallActivity", "dealWithButtonStatus speakerBtn.setEnabled = " + speaker);
        muteBtn.setBackgroundResource(Mute ? R.drawable.incall_bg  : R.drawable.incall_bg_disabled);
        if(Mute){
            muteBtn.setCompoundDrawables(null, getDrawableID(muted ? R.drawable.incall_bg1_normal : R.drawable.incall_bg1_disable), null, null);
        }else{
            muteBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg1_disable), null, null);
        }
        keyboardBtn.setBackgroundResource(keyBoard ? R.drawable.incall_bg : R.drawable.incall_bg_disabled);
        keyboardBtn.setCompoundDrawables(null, getDrawableID(keyBoard ? R.drawable.incall_bg3_normal : R.drawable.incall_bg3_disable), null, null);
        transferBtn.setBackgroundResource(transfer ? R.drawable.incall_bg : R.drawable.incall_bg_disabled);
        transferBtn.setCompoundDrawables(null, getDrawableID(transfer ? R.drawable.incall_bg5_normal : R.drawable.incall_bg5_disable), null, null);
        Log.i("InCallActivity", "uiIsEnableNew:" + uiIsEnableNew + " isEnableNew:" + isEnableNew);
        if (isEnableNew) {
            newCallBtn.setBackgroundResource(newCall ? R.drawable.incall_bg : R.drawable.incall_bg_disabled);
            newCallBtn.setCompoundDrawables(null, getDrawableID(newCall ? R.drawable.incall_bg6_normal : R.drawable.incall_bg6_disable), null, null);
            Log.i("InCallActivity", "newCallBtn newcall" + newCall);
            newCallBtn.setEnabled(newCall);
        }
        if (speaker) {
            setSpeaker();
        } else {
            Log.i("InCallActivity", "speakerBtn disable");
            speakerBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
            speakerBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg2_disable), null, null);
        }
    }

    /**
     * In two-call mode, an empty or null optionalReason means one of the calls has ended. The
     * screen drops back to one call, clears the saved reason and logs the call that ended.
     */
    public void dealWithRemoteHoldCallEnded() {
        Log.i("InCallActivity", "----> dealWithRemoteHoldCallEnded");
        if (canMakeConfCall) {
            String optionalReason = mCs.optionalReason;
            if (("".equalsIgnoreCase(optionalReason)) || (optionalReason == null)) {
                canMakeConfCall = false;
                callWaitingInfo = "";
                mCallInfo.setCallWaitingInfo(callWaitingInfo);
                Log.i("InCallActivity","----> dealWithRemoteHoldCallEnded: reason is null");
                reloadContactInfoCache();
            } else {
                Log.i("InCallActivity", "----> canMakeConfCall  false");
            }
        }
    }

    /**
     * The call that matches the service's caller number is the one still up. If it is the first,
     * the second is logged (line names pstn1-4 and ipa1-4 are skipped). If it is the second, the
     * first is logged and the second becomes the first. Log entries carry duration 0.
     */
    public void reloadContactInfoCache() {
        Log.i("InCallActivity", "reloadContactInfoCache()");
        final String tel1 = mFirstCallInfo.number;
        String tel2 = mSecondCallInfo.number;
        String conNumber = TcServiceCallback.getInstance().mCallerNumber;
        if (tel1.equalsIgnoreCase(conNumber)) {
            cleanDtmfNumber();
            Log.i("InCallActivity", "store call log 3");
            if ((!mSecondCallInfo.number.equalsIgnoreCase("pstn1")
                    && !mSecondCallInfo.number.equalsIgnoreCase("pstn2")
                    && !mSecondCallInfo.number.equalsIgnoreCase("pstn3")
                    && !mSecondCallInfo.number.equalsIgnoreCase("pstn4")
                    && !mSecondCallInfo.number.equalsIgnoreCase("ipa1")
                    && !mSecondCallInfo.number.equalsIgnoreCase("ipa2")
                    && !mSecondCallInfo.number.equalsIgnoreCase("ipa3") && !mSecondCallInfo.number
                        .equalsIgnoreCase("ipa4"))) {
                CallLogDataSource.getInstance(InCallActivity.this)
                        .addCallLog(mSecondCallInfo.number,
                                mSecondCallInfo.callType,
                                System.currentTimeMillis(), 0,
                                mSecondCallInfo.name, mSecondCallInfo.id,
                                Utils.getAccountId(), 0);
            } else {
                Log.i("InCallActivity", "ipax/pstnx, don't store call log");
            }
        } else if (tel2.equalsIgnoreCase(conNumber)) {
            Log.i("InCallActivity", "store call log 4");
            CallLogDataSource.getInstance(InCallActivity.this).addCallLog(
                    mFirstCallInfo.number, mFirstCallInfo.callType,
                    System.currentTimeMillis(), 0, mFirstCallInfo.name,
                    mFirstCallInfo.id, Utils.getAccountId(), 0);
            SecondCallChangeToFrist();
        }
        // After either case the remaining call is treated as the first call, so the second timer
        // stops.
        isFirstCallConnected = true;
        removeTimer2();
    }

    // If the 1st call ended remotely, 2nd call turned into 1st call.
    private void SecondCallChangeToFrist() {
        // Copies the second record into the first and redraws the first row and the main display.
        Log.i("InCallActivity", "SecondCallChangeToFrist()");
        mFirstCallInfo.name = mSecondCallInfo.name;
        mFirstCallInfo.number = mSecondCallInfo.number;
        mFirstCallInfo.bitmap = mSecondCallInfo.bitmap;
        mFirstCallInfo.callType = mSecondCallInfo.callType;
        mFirstCallInfo.phoneType = mSecondCallInfo.phoneType;
        mFirstCallInfo.id = mSecondCallInfo.id;
        holdName1.setText(mFirstCallInfo.name);
        holdAvatar1.setImageBitmap(mFirstCallInfo.bitmap);
        name.setText(mFirstCallInfo.name);
        phoneNumber.setText(mFirstCallInfo.number);
        avatar.setImageBitmap(mFirstCallInfo.bitmap);
        Log.i("InCallActivity", "SecondCallChangeToFrist()");
        Log.i("InCallActivity", "timerCount = " + timerCount);
        Log.i("InCallActivity", "timerCount2 = " + timerCount2);
        // The first timer takes over the second call's elapsed seconds, so the remaining call's
        // time carries on without a reset.
        timerCount = timerCount2;
        cleanDtmfNumber();
    }

    private void cleanDtmfNumber() {
        if (mDtmfNumber != null) {
            mDtmfNumber.setText("");
        }
    }

    /**
     * Enters two-call mode for an incoming second call, with the first call shown on hold. It
     * fills the second record and rows, then starts a new handler for the second timer, and stores
     * the reason so changeIncallToCallWatiing does not trigger again.
     */
    public void answer2ndCall(String newName, String newNumber, long newImageId) {
        Log.i("InCallActivity", "answer2ndCall()");
        canMakeConfCall = true;
        Log.i("InCallActivity", "answer2ndCall() canMakeConfCall =" + canMakeConfCall);
        isFirstCallConnected = false;
        // -2 means the call info is restored after a configuration change
        if (newImageId != -2) {
            setAvatar(newImageId, true, "");
        }
        mSecondCallInfo.name = newName;
        mSecondCallInfo.number = newNumber;
        mSecondCallInfo.callType = CALL_LOG_TYPE_INCOMING;
        PhoneUtils.PhoneType type = PhoneUtils.getPhoneType(newNumber);
        if ((PhoneUtils.PhoneType.BroadCall == type) || (PhoneUtils.PhoneType.BroadGroup == type)) {
            mSecondCallInfo.phoneType = 0;
        } else if (PhoneUtils.PhoneType.VoiceMailCall == type) {
            mSecondCallInfo.phoneType = 1;
        }
        holdAvatar1.setImageBitmap(mFirstCallInfo.bitmap);
        holdAvatar2.setImageBitmap(mSecondCallInfo.bitmap);
        if (mFirstCallInfo.name.equalsIgnoreCase("")) {
            holdName1.setText(mFirstCallInfo.number);
        } else {
            holdName1.setText(mFirstCallInfo.name);
        }
        if (mSecondCallInfo.name.equalsIgnoreCase("")) {
            holdName2.setText(mSecondCallInfo.number);
        } else {
            holdName2.setText(mSecondCallInfo.name);
        }
        holdStatus1.setText(getString(R.string.call_hold));
        // A new second call starts at zero seconds; a restore (-2) continues from the saved count.
        if (newImageId != -2) {
            timerCount2 = 0;
        } else {
            timerCount2 = mCallInfo.getSecDurationTime();
        }

        // A new handler is made on each call here, and removeTimer2 removes callbacks only from
        // the latest one.
        handlerCallTimer2 = new Handler();
        handlerCallTimer2.post(runCallTimer2);
        callWaitingInfo = TcServiceCallback.getInstance().optionReason;
        mCallInfo.setCallWaitingInfo(callWaitingInfo);
        cleanDtmfNumber();
    }

    /**
     * Sets up an outgoing second call: the two-call layout from answer2ndCall, marked outgoing for
     * the log. It then decides whether hold, the rows and the conference button are usable for
     * this pair of calls.
     */
    public void secondCallConnected(String newName, String newPhone,
            long newImageId, int type) {
        Log.i("InCallActivity", "secondCallConnected()");
        Log.d("incall", "firstCallInfo [,name =" + mFirstCallInfo.name
                + ",number=" + mFirstCallInfo.number);
        answer2ndCall(newName, newPhone, newImageId);
        mSecondCallInfo.callType = CALL_LOG_TYPE_OUTGOING;
        if (canMakeConfCall) {
            dealWithButtonStatus(true, muted, true, false, false, true);
        } else {
            dealWithButtonStatus(true, muted, true, true, true, true);
        }

        resumeCall();

        PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(newPhone);
        // A page or voicemail on either side, or two records with the same call id, hide the
        // conference buttons and lock the rows and the hold button.
        if (mFirstCallInfo.phoneType == 0 || mFirstCallInfo.phoneType == 1
                || mSecondCallInfo.phoneType == 0
                || mSecondCallInfo.phoneType == 1
                || PhoneUtils.isSameCallId(mFirstCallInfo.number,
                        mSecondCallInfo.number)) {
            mConfBtn.setVisibility(View.GONE);
            if (mConfBtn2 != null) {
                mConfBtn2.setVisibility(View.GONE);
            }
            callHoldInfoLayout1.setEnabled(false);
            callHoldInfoLayout2.setEnabled(false);
            Log.i("InCallActivity", "secondCallConnected uiIsEnableHold 22222 false");
            controlHoldBtn();
        }
        // A normal second number without the VM flag re-enables hold and both rows, and shows the
        // main conference button when a conference is available. A later branch can undo the
        // locking done just above.
        if ((PhoneUtils.PhoneType.NormalCall == mPhoneType)
                && (!PhoneUtils.getOptVMCall(mCs.optional))) {
         holdBtn.setEnabled(true);
         holdBtn.setBackgroundResource(R.drawable.incall_bg);
         holdBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg4_normal), null, null);
         uiIsEnableHold = true;
         callHoldInfoLayout1.setEnabled(true);
         callHoldInfoLayout2.setEnabled(true);
         if (TcServiceCallback.getInstance().getConferenceStatus() > 0) {
         mConfBtn.setVisibility(View.VISIBLE);
         if (mConfBtn2 != null) {
         mConfBtn2.setVisibility(View.GONE);
         }
          }
        } else {
            // A broadcast second call sets mBeforCall to "allpage", so dealPaging notices when it
            // turns into another number.
            if ((mPhoneType == PhoneUtils.PhoneType.BroadCall)) {
                mBeforCall =  "allpage";
            }
            mConfBtn.setVisibility(View.GONE);
            if (mConfBtn2 != null) {
                mConfBtn2.setVisibility(View.GONE);
            }
            callHoldInfoLayout1.setEnabled(false);
            callHoldInfoLayout2.setEnabled(false);
            Log.i("InCallActivity", "secondCallConnected uiIsEnableHold 3333 false");
            controlHoldBtn();
        }
        Log.i("draw", "type =" +type);
        mCallType = type;
        // A voicemail second call opens the keypad right away.
        if(type == FunctionActivity.TYPE_CALL_VM){
            showKeyPad();
        }
        cleanDtmfNumber();
    }

    /**
     * Disables the hold button and clears uiIsEnableHold, so a delayed service enable does not
     * turn it back on.
     */
    private void controlHoldBtn() {
        holdBtn.setEnabled(false);
        holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
        holdBtn.setCompoundDrawables(null, getDrawableID(R.drawable.incall_bg4_disable), null, null);
        uiIsEnableHold = false;
    }

    /**
     * Opens ConferenceActivity for a meeting-room number and logs the first call. The duration is
     * in milliseconds since startTime, for example 90000 after a minute and a half.
     */
    public void refreshConfenceCallUI() {
        Log.i("InCallActivity", "refreshConfenceCallUI()");
        Intent intent = new Intent(InCallActivity.this, ConferenceActivity.class);
        startActivity(intent);
        final long time = startTime == 0 ? System.currentTimeMillis() : startTime;
        final int duration = startTime == 0 ? 0 : (int) (System.currentTimeMillis() - time);
        String[] getContact = Utils.getContactInfo(mCs.number,InCallActivity.this);
        CallLogDataSource.getInstance(InCallActivity.this).addCallLog(mFirstCallInfo.number,
                mFirstCallInfo.callType, time, duration, getContact[0], mFirstCallInfo.id, Utils.getAccountId(), 0);
    }

    private boolean confCallConnected = false;

    /**
     * A requested conference was accepted: both calls are logged once with duration 0, then this
     * screen finishes and ConferenceActivity opens. confCallConnected is set first so finish
     * writes no log of its own.
     */
    private void confIntentAndInsertCalllog() {
        Log.i("conf", "confIntentAndInsertCalllog() enter conference !");
        confCallConnected = true;
        // hasStoredCallLog keeps the pair from being logged twice if this path runs again.
        if (!hasStoredCallLog) {
            CallLogDataSource
                    .getInstance(InCallActivity.this)
                    .addCallLog(mFirstCallInfo.number,
                            mFirstCallInfo.callType,
                            System.currentTimeMillis(), 0,
                            mFirstCallInfo.name, mFirstCallInfo.id,
                            Utils.getAccountId(), 0);
            CallLogDataSource
                    .getInstance(InCallActivity.this)
                    .addCallLog(mSecondCallInfo.number,
                            mSecondCallInfo.callType,
                            System.currentTimeMillis(), 0,
                            mSecondCallInfo.name, mSecondCallInfo.id,
                            Utils.getAccountId(), 0);
            hasStoredCallLog = true;
        }
        Log.i("InCallActivity", "store call log 2");
        Intent conferenceIntent = new Intent();
        doInCallActivity();
        finish();
        conferenceIntent.setClass(InCallActivity.this,
                ConferenceActivity.class);
        startActivity(conferenceIntent);
    }

    /**
     * handlerCallTimer2 is null until a second call is set up, so the null dereference on that
     * path is caught here.
     */
    public void removeTimer2() {
        Log.i("InCallActivity", "removeTimer2()");
        try {
            handlerCallTimer2.removeCallbacks(runCallTimer2);
        } catch (Exception e) {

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

    public void onPause() {
        super.onPause();
    }

    /**
     * On each return: replay a connected state saved for a "dailing" launch, send picked contact
     * numbers as DTMF, restore SCO or the speaker, wake the screen, end a transfer, reset the
     * second-call flags, and finish if the call is idle.
     */
    public void onResume() {
        super.onResume();
        // The action is cleared after the replay, so the saved state is applied only once.
        if ("dailing".equals(getIntent().getAction())
                && com.obbefen.m54.support.Settings.getInstance().getCallState2() != null
                && com.obbefen.m54.support.Settings.getInstance().getCallState2().state == TC_VISUAL_STATE_CONNECT) {
            onCallState(com.obbefen.m54.support.Settings.getInstance().getCallState2());
            getIntent().setAction("");
        }
        showSelectContact();
        if (mHasBluetoothHeadSet && !audioManager.isSpeakerphoneOn()) {
            mHandler.sendEmptyMessageDelayed(BLUETOOTH_DEVICE_CONNECTED, 1000);
        }
        screenKeeper.lightAndUnlockScreen();
        // Coming back from the transfer picker ends the transfer notice loop and resumes a call
        // left on local hold.
        if (startTransfer) {
            startTransfer = false;
            if (TcServiceCallback.getInstance().mCurrentCallState == TC_VISUAL_STATE_LOCAL_HOLD
                    || TcServiceCallback.getInstance().mCurrentCallState == TC_VISUAL_STATE_HOLD) {
                TcCallManager.GetInstance().resumeCall();
            }
        }
        startMake2ndCall = false;
        hasMake2ndCall = false;
        Log.i("incall", "revocer hasMake2ndCall" + hasMake2ndCall);
        Log.i("incall", "revocer startMake2ndCall" + startMake2ndCall);
        freshSpeakerBtn();
        freshMute();
        // If the call ended while the screen was away, the screen closes at once.
        if (TcServiceCallback.getInstance().mCurrentCallState == TC_VISUAL_STATE_IDLE) {
            finish();
        }
        // The call-waiting check runs once per activity lifetime, one second after the first
        // resume, through handler.
        if (!isRunning) {
            isRunning = true;
            Message msg = new Message();
            msg.what = CheckWhetherCallWaitingExist;
            handler.sendMessageDelayed(msg, 1000);
        }
        if(mOnClickListener != null)
        mOnClickListener.startDialerSession();
        // Applies the sensor state at once, because onProximitySensorChanged only fires on a
        // change.
        if (Interface.proxSensorNear) {
            onProximitySensorChanged(true);
            
        } else {
            onProximitySensorChanged(false);
            
        }

    }
    /**
     * Sends numbers picked in ShowContacts as DTMF. Several numbers open a chooser, and a single
     * number is sent directly; each is appended to the DTMF field and trimmed before sending. The
     * shared list is cleared so the numbers are not sent again.
     */
    private void showSelectContact() {
        Log.i("tttt", "on resume, name:" + ShowContacts.username);
        if (ShowContacts.usernumber != null && ShowContacts.usernumber.size() > 0) {
            for (String number : ShowContacts.usernumber) {
                Log.i("tttt", "on resume, number:" + number);
            }
            if (ShowContacts.usernumber != null && ShowContacts.usernumber.size() > 1) {
                final String[] numbers = new String[ShowContacts.usernumber.size()];
                ShowContacts.usernumber.toArray(numbers);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialer_choose));
                builder.setItems(numbers, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mDtmfNumber.append(numbers[which]);
                            String number = PhoneUtils.myTrim(numbers[which]);
                            mOnClickListener.sendSquenceDTMF(number);
                    }
                });
                dialog = builder.create();
                dialog.show();
            }
            if (ShowContacts.usernumber != null && ShowContacts.usernumber.size() == 1) {
                mDtmfNumber.append(ShowContacts.usernumber.get(0));
                    String number = PhoneUtils.myTrim(ShowContacts.usernumber.get(0));
                    mOnClickListener.sendSquenceDTMF(number);
            }
            ShowContacts.usernumber.clear();
        }
    }


    /**
     * Only re-applies the unmuted state; a muted choice is left as the engine has it.
     */
    private void freshMute() {
        Log.i("InCallActivity", "mute =" + muted);
        if(!muted){
            MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);
        }
    }

    /**
     * Restores the speaker choice when the live route differs from it. For example, chosen on
     * (true) and route off (false) XOR to true, so the speaker is turned back on, through SCO
     * shutdown first if a headset is connected. Skipped while the speaker button is disabled.
     */
    private void freshSpeakerBtn() {
        if (speakerBtn.isEnabled() && audioManager != null) {
            Log.i("InCallActivity", "freshSpeakerBtn()mflagOpenSpeak =" + mflagOpenSpeak);
            // Restore the speaker state the user chose if it was changed meanwhile
            if (audioManager.isSpeakerphoneOn() ^ mflagOpenSpeak) {
                if (mflagOpenSpeak) {
                    if (mHasBluetoothHeadSet) {
                        stopBlueTooth();
                        mHandler.sendEmptyMessageDelayed(OPEN_SPEAKER, 1000);
                    } else {
                        audioManager.setSpeakerphoneOn(true);
                    }
                } else {
                    audioManager.setSpeakerphoneOn(false);
                    if (mHasBluetoothHeadSet) {
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_DEVICE_CONNECTED,
                                1000);
                    }
                }
                setSpeaker();
            }
        }
    }

    /**
     * Always unregisters the receiver and listeners, closes SCO and turns the screen off. When
     * finishing, it also resets the shared flags, drops handler, stops the timers, turns off echo
     * cancellation, and ends the call unless it is idle or a conference was requested.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBluetoothReceiver);
        String time = String.format("%tF",System.currentTimeMillis()) + String.format("%tT",System.currentTimeMillis());
        Log.i("incall", time + "InCallActivity onDestory");
        TcServiceCallback.delNewCallStatus(this);
        stopBlueTooth();
        screenKeeper.lightOffScreen();
        try{
            if (isFinishing()) {
                isRunning = false;
                startTransfer = false;
                startMake2ndCall = false;
                hasMake2ndCall = false;
                Log.i("incall", "destory incall hasMake2ndCall" + hasMake2ndCall);
                Log.i("incall", "destory incall startMake2ndCall" + startMake2ndCall);
                // Clearing handler makes later onCallState callbacks fail inside their try block,
                // so late states are dropped.
                handler = null;
                if(handlerCallTimer != null)
                handlerCallTimer.removeCallbacks(runCallTimer);
                removeTimer2();
                echoCancellationEnabled = PhoneUtils.disableEchoCancellation(audioManager);
                com.obbefen.m54.support.Settings.getInstance().setInCallActivity(null);
                // A conference request hands the call over to ConferenceActivity, so the call is
                // not ended here in that case.
                if (state != TC_VISUAL_STATE_IDLE && confCallPressed == false) {
                    Log.i("conf", " (confCallPressed==false)--->jni--->endCall()");
                    TcCallManager.GetInstance().endCall();
                }
            }
            TcServiceCallback.delCallStateListener(this);
            TcServiceCallback.delSpecialStatus(this);
            if(mOnClickListener != null)
            mOnClickListener.stopDialerSession();
        }catch (Exception e) {
            e.printStackTrace();
        }
        muted = false;
        confCallPressed = false;
    }

    @Override
    public void onCallState(final TcServiceCallback.CallState cs) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                preState = state;
                state = cs.state;
                mCallInfo.setPreState(preState);
                mCallInfo.setState(state);
                // A real state change re-enables both buttons. With the same state and the same
                // number, the last service statuses are replayed; with the same state but a new
                // number, both are re-enabled.
                if (preState != state) {
                    Log.e("InCallActivity","##########(1)########Call state change recover callStatus hold EBING:bug 34036  cs.number {preState != state}");
                    isEnableNew = true;
                    isEnableHold = true;
                } else {
                    if (mCs != null && cs.number.equals(mCs.number)) {
                        Log.e("InCallActivity","##########(1)########Call state same ratain callStatus hold {preState == state}");
                        Log.i("InCallActivity","EBING:bug 34036 {cs.number.equals(mPreCs.number)} cs.number "  + cs.number + "mPreCs.number" + mCs.number);
                        onCallFunctionButtonStatus(BUTTONHOLDTYPE, ButtonStatushold);
                        onCallFunctionButtonStatus(BUTTONNEWTYPE, ButtonStatusNew);
                    } else if(mCs != null && !cs.number.equals(mCs.number)){
                        Log.e("InCallActivity","##########(1)########Call state same number change callStatus hold  {preState == state}");
                        Log.i("InCallActivity","EBING:bug 34036 {!cs.number.equals(mPreCs.number)} cs.number " + cs.number + "mPreCs.number"+ mCs.number);
                        isEnableNew = true;
                        isEnableHold = true;
                    }
                }
                // mCs must be set before the message runs and before changeIncallToCallWatiing,
                // because both read it.
                mCs = cs;
                try {
                    Message message = new Message();
                    message.what = cs.state;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("InCallActivity",
                            "handler.sendMessage(message) except");
                }
                // A conference state never opens a call-waiting screen.
                if (state != TC_VISUAL_STATE_CONFERENCE) {
                    changeIncallToCallWatiing();
                }
            }
        });
    }

    /**
     * Opens a call-waiting screen for a second call the user did not place. This happens when no
     * second call is stored yet, the state carries a reason, the previous state was not
     * waiting-for-answer, and hasMake2ndCall is false.
     */
    private void changeIncallToCallWatiing() {
        Log.e("InCallActivity", "BEING:changeIncallToCallWatiing()");
        Log.i("InCallActivity", "changeIncallToCallWatiing() InCallActivity mCs.optionalReason =" + mCs.optionalReason);
        callWaitingInfo = mCallInfo.getCallWaitingInfo();
        if (callWaitingInfo.equalsIgnoreCase("")){
            if (!mCs.optionalReason.equalsIgnoreCase("")) {
                Log.i("incall","enter stardard call waiting hasMake2ndCall"+ hasMake2ndCall);
                Log.i("incall", "enter stardard call waiting startMake2ndCall" + startMake2ndCall);
                if(!(preState == TC_VISUAL_STATE_WAIT_ANSWER) && !(hasMake2ndCall)) {
                    isCallWaiting = true;
                    Intent intent;
                    // Hold states go to a call-waiting hold screen, and a connected state to the
                    // interrupt screen. An ODP match picks the ODP variant in both cases. Any
                    // other state opens nothing.
                    if (state==TC_VISUAL_STATE_LOCAL_HOLD 
                            || state==TC_VISUAL_STATE_REMOTE_HOLD || state==TC_VISUAL_STATE_HOLD) {
                        int index = Utils.skipNormalProcessAndToOdp(mCs);
                        if(index >= 0){
                            intent = new Intent(InCallActivity.this,ODPCallWaitingHold.class);
                            intent.putExtra("fromewhere", "InCallActivity");
                            intent.putExtra("odpid", index);
                        }else{
                            intent = new Intent(InCallActivity.this,CallWaiting_hold.class);
                            intent.putExtra("fromewhere", "InCallActivity");
                        }
                    } else if (state == TC_VISUAL_STATE_CONNECT){
                        int index = Utils.skipNormalProcessAndToOdp(mCs);
                        if(index >= 0){
                            intent = new Intent(InCallActivity.this,ODPInterruptActivity.class);
                            intent.putExtra("fromewhere", "InCallActivity");
                            intent.putExtra("odpId", index);
                        }else {
                            Log.i("InCallActivity", "line(1) InCallActivity");
                            intent = new Intent(InCallActivity.this,InterruptActivity.class);
                        }
                    }else{
                        return;
                    }
                    Log.i("InCallActivity", "frist number =" + mCs.number);
                    // The first call is the service's current caller. The second comes from the
                    // reason's second field, and when that is empty, the third field gives a
                    // display name. For example, "x=4;y=;z=Desk" shows "Desk".
                    String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;
                    String[] getContact = Utils.getContactInfo(connectedNumber, InCallActivity.this);
                    intent.putExtra("firstnumber", connectedNumber);
                    intent.putExtra("firstname", getContact[0]);
                    intent.putExtra("firstavatar", Long.parseLong(getContact[1]));
                    intent.putExtra("firsttype", mFirstCallInfo.callType);
                    String reason = mCs.optionalReason;
                    String[] split1 = reason.split("\\;");
                    String[] split2 = (split1.length > 1 ? split1[1] : "").split("\\=");
                    String getInfo = "";
                    if(split2.length >1){
                         getInfo = split2[1];
                    }
                    String[] getContactAn = Utils.getContactInfo(getInfo, InCallActivity.this);
                    // Without a number, use the display name sent in the reason
                    if(TextUtils.isEmpty(getInfo) && !TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)){
                        String[] split = (split1.length > 2 ? split1[2] : "").split("\\=");
                        if(split.length > 1){
                            String displayName = split[1];
                            getContactAn[0] = displayName;
                            Log.i("displayname","display[1]  =" + displayName);
                            Log.i("InCallActivity","display[1]  =" + displayName);
                        }
                    }
                    intent.putExtra("secondnumber", getInfo);
                    intent.putExtra("secondname", getContactAn[0]);
                    Log.i("InCallActivity", "second number =" + getInfo);
                    // An ODP index is passed only when the second number matched (index other than
                    // -1).
                    int index = PhoneUtils.checkOdpNumber(getInfo);
                    if (index!=-1) {
                        intent.putExtra("odpId", index);
                    }
                    intent.putExtra("secondavatar",Long.parseLong(getContactAn[1]));
                    intent.putExtra("secondtype", CALL_LOG_TYPE_INCOMING);
                    // Keeps the call-waiting screen out of recents and brings an existing one to
                    // the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                }
            }
        }
        Log.e("InCallActivity", "END:changeIncallToCallWatiing()");
    }

    /**
     * finishOne makes the parent's doInCallActivity run at most once, although the IDLE, state-3
     * and conference paths can all call it.
     */
    public void doInCallActivity() {
        if(!finishOne){
            super.doInCallActivity();
            finishOne = true;
        }
    }
    /**
     * Turns the speaker off, then logs the call once unless a conference took over. isFinishing
     * guards against a second finish. Line names pstn1-4 and ipa1-4 are not logged, and a failure
     * such as a null mCs skips the log without stopping the finish.
     */
    public void finish() {
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        if (!isFinishing()) {
            if (confCallConnected == false) {
                final long time = startTime == 0 ? System.currentTimeMillis() : startTime;
                // The duration is in milliseconds since startTime, cast to int; with no start time
                // the entry gets duration 0 and the current time.
                final int duration = startTime == 0 ? 0 : (int) (System.currentTimeMillis() - startTime);
                Log.e("InCallActivity", "mFirstCallInfo.callType =" + mFirstCallInfo.callType);
                try {
                    if (!TextUtils.isEmpty(mCs.number)) {
                        mCs.number = mCs.number.replaceAll("%23", "#");
                    }
                    String[] getContact = Utils.getContactInfo(mCs.number, InCallActivity.this);
                    if ((!mCs.number.equalsIgnoreCase("pstn1")
                            && !mCs.number.equalsIgnoreCase("pstn2")
                            && !mCs.number.equalsIgnoreCase("pstn3")
                            && !mCs.number.equalsIgnoreCase("pstn4")
                            && !mCs.number.equalsIgnoreCase("ipa1")
                            && !mCs.number.equalsIgnoreCase("ipa2")
                            && !mCs.number.equalsIgnoreCase("ipa3") && !mCs.number
                            .equalsIgnoreCase("ipa4"))) {
                        CallLogDataSource.getInstance(InCallActivity.this)
                                .addCallLog(mCs.number, mFirstCallInfo.callType, time, duration, getContact[0], mFirstCallInfo.id,
                                        Utils.getAccountId(), 0);
                    } else {
                        Log.i("InCallActivity", "ipax/pstnx, don't store call log");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("InCallActivity", "store call log 1");
            }
            super.finish();
        }
    }

    @Override
    public void gainSpecialStatus(int callType2, int callStatus) {
        Message message = new Message();
        if ((callStatus == 1) && (confCallPressed)) {
            Log.i("conf", "--->gainSpecialStatus() confCallPressed true conf busy");
            confCallPressed = false;
            message.what = CONF_BUSY;
            handler.sendMessage(message);
        } else if ((callStatus == 0) && (confCallPressed)) {
            Log.i("conf", "--->gainSpecialStatus() confCallPressed true has conferences");
            doInCallActivity();
            confIntentAndInsertCalllog();
        } else if (callType2 == CALL_TYPE_PAGE) {
            // Page status 1 means in progress and 2 unavailable.
            if (callStatus == CALL_STATU_PAGE_IN_PROGRESS) {
                message.what = IN_PROGRESS_MESSAGE;
            } else if (callStatus == CALL_STATU__PAGE_UNVAILABLE) {
                message.what = UNVAILABLE_MESSAGE;
            }
            handler.sendMessage(message);
        } else if (callType2 == FORBIDDEN_CALL_TYPE) {
            if (callStatus == FORBIDDEN_CALL_STATU) {
                message.what = FORBIDDEN_MSG;
                handler.sendMessage(message);
            }
        } else if (callType2 == CALL_TYPE_TRANSFER) {
            if (callStatus == CALL_STATU_TRANSFER_SUCCESS) {
                message.what = MSG_TRANSFER_SUCCESS;
                handler.sendMessage(message);
            } else if (callStatus == CALL_STATU_TRANSFER_FAIL) {
                message.what = MSG_TRANSFER_FAIL;
                handler.sendMessage(message);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (PhoneUtils.onKeyVolumeAdjust(keyCode, audioManager)
        || PhoneUtils.onKeyBackGoHome(InCallActivity.this, keyCode, event)) ? true : super.onKeyDown(
                keyCode, event);
    }

    /**
     * Binds the eight line buttons (named "pstn1" to "pstn8") and two arrows to a new
     * LineStateHandler. It holds the activity weakly, runs on the main looper, and sends its key
     * messages to mHandler.
     */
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

    /**
     * The screen-side change to a function button, run on the main thread under a class-wide lock.
     * Disabling also clears the ui flag. Enabling needs the service flag, or isCover to force it,
     * and then sets both flags.
     */
    public void onCallUIFunctionButtonStatus(final int buttonType,final int status, final boolean isCover) {
        runOnUiThread(new Runnable() {
            public void run() {
            synchronized (InCallActivity.class) {
                Log.e("InCallActivity", "buttonType =" + buttonType + ",status =" + status + ",isCover ="+isCover);
                if ((buttonType == BUTTONNEWTYPE) && (status == BUTTONDISABLE)) {
                    Log.i("InCallActivity", "4444newCallBtn newcallfalse");
                    PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg6_disable), false);
                    uiIsEnableNew = false;
                } else if ((buttonType == BUTTONNEWTYPE) && (status == BUTTONENABLE)) {
                    Log.d("InCallActivity", "222isCover =" + isCover);
                    Log.d("InCallActivity", "onCallUIFunctionButtonStatus() :(buttonType == 1 && status == 0) {isEnableNew ,}" + isEnableNew + uiIsEnableHold);
                    // isCover lets recoverStatus enable the button even when the service last
                    // disabled it.
                    if (isEnableNew || (isCover)) {
                        PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg, getDrawableID(R.drawable.incall_bg6_normal), true);
                        newCallBtn.setEnabled(true);
                        isEnableNew = true;
                        uiIsEnableNew = true;
                    }
                } else if ((buttonType == BUTTONHOLDTYPE) && (status == BUTTONDISABLE)) {
                    Log.d("InCallActivity", "disable hold");
                    Log.i("InCallActivity", "11================remove runDelayHoldUI");
                    holdBtn.removeCallbacks(runDelayHoldUI);
                    PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg4_disable), false);
                    uiIsEnableHold = false;
                } else if ((buttonType == BUTTONHOLDTYPE) && (status == BUTTONENABLE)) {
                    Log.d("InCallActivity", "222isCover =" + isCover);
                    Log.d("InCallActivity", "onCallUIFunctionButtonStatus() :(buttonType == 1 && status == 0) {isEnableHold ,}" + isEnableHold + uiIsEnableHold);
                    // The hold button draws pressed only when this screen asked for the hold and
                    // the call is in a local hold state.
                    if (isEnableHold || (isCover)) {
                        Log.i("InCallActivity","onCallUIFunctionButtonStatus hold =" + hold);
                        if ((hold) && (state == TC_VISUAL_STATE_HOLD || state == TC_VISUAL_STATE_LOCAL_HOLD)) {
                            PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_pressed, getDrawableID(R.drawable.incall_bg4_pressed), true);
                        } else {
                            PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg, getDrawableID(R.drawable.incall_bg4_normal), true);
                        }
                        uiIsEnableHold = true;
                        isEnableHold = true;
                    }
                }
            } }
        });
    }

    /**
     * The last statuses the service reported for the hold and new-call buttons. onCallState
     * replays them when the state and number repeat.
     */
    int ButtonStatushold = 0;
    int ButtonStatusNew = 0;
    /**
     * The service-side status for a function button. A disable applies at once and cancels any
     * pending re-enable. An enable is delayed one second, and then applies only if screen logic
     * still allows it.
     */
    @Override
    public void onCallFunctionButtonStatus(final int buttonType, final int status) {
        runOnUiThread(new Runnable() {
            public void run() {
            synchronized (InCallActivity.class) {
                if(buttonType == BUTTONNEWTYPE){
                    ButtonStatusNew = status;
                }else{
                    ButtonStatushold = status;
                }
                if ((buttonType == BUTTONNEWTYPE) && (status == BUTTONDISABLE)) {
                    Log.e("InCallActivity","###########(2)########onCallFunctionButtonStatus() :buttonType == 2 && status==1 :{isEnableNew = false } ");
                    newCallBtn.removeCallbacks(runDelayNewUI);
                    isEnableNew = false;
                    Log.i("InCallActivity", "5555newCallBtn newcallfalse");
                    PhoneUtils.enableBtn(newCallBtn,R.drawable.incall_bg_disabled, getDrawableID(R.drawable.incall_bg6_disable),false);
                } else if ((buttonType == BUTTONNEWTYPE) && (status == BUTTONENABLE)) {
                    Log.e("InCallActivity","###########(2)########onCallFunctionButtonStatus() :buttonType == 2 && status==0 :{isEnableNew = true  } ");
                    // The one-second delay lets a disable that arrives right after cancel this
                    // enable before it shows.
                    if (uiIsEnableNew) {
                        newCallBtn.postDelayed(runDelayNewUI, 1000);
                    }
                } else if ((buttonType == BUTTONHOLDTYPE) && (status == BUTTONDISABLE)) {
                    Log.e("InCallActivity","###########(2)########onCallFunctionButtonStatus() :buttonType == 1 && status==1 :{isEnableHold = false } ");
                    Log.i("InCallActivity", "11 1================remove runDelayHoldUI");
                    holdBtn.removeCallbacks(runDelayHoldUI);
                    isEnableHold = false;
                    PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled,getDrawableID(R.drawable.incall_bg4_disable), false);
                } else if ((buttonType == BUTTONHOLDTYPE) && (status == BUTTONENABLE)) {
                    Log.e("InCallActivity","###########(2)########onCallFunctionButtonStatus() :buttonType == 1 && status==0 :{isEnableHold = true } ");
                    if (uiIsEnableHold) {
                        Log.e("hold", "onCallFunctionButtonStatus hold Success =" + hold);
                    holdBtn.postDelayed(runDelayHoldUI, 1000);
                }
                }
            } }
        });
    }


    /**
     * Opens MainActivity on the contacts tab with the in-call action; the transfer and new-call
     * buttons use it to pick a number.
     */
    private void newCallTransferIntent() {
        Intent intent = new Intent();
        intent.setClass(InCallActivity.this, MainActivity.class);
        intent.putExtra("com.astrotek.com.sap.EXTRA_LAUNCH_TAB", ContactsActivity.class.getSimpleName());
        intent.setAction("com.obbefen.m54.action.incall");
        startActivity(intent);
    }

    /**
     * PhoneUtils adjusts the screen for the sensor; the live speaker state is passed along with
     * it.
     */
    @Override
    public void onProximitySensorChanged(boolean bNear) {
        boolean isSpeakerOn = false;
        if (audioManager != null) {
            isSpeakerOn = audioManager.isSpeakerphoneOn();
            Log.i("InCallActivity", "InCallActivity. speacker on ? = " + isSpeakerOn);
        }
        PhoneUtils.onProxSensorChangeView(InCallActivity.this, bNear, isSpeakerOn);
    }

    /**
     * Packs the call into mCallInfo for the recreated activity: hold flags from state, two-call
     * mode (connected with a reason), both call records, the last CallState, both timers and
     * two-call mode for conferences.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        super.onRetainNonConfigurationInstance();
        if (state == TC_VISUAL_STATE_LOCAL_HOLD) {
            mCallInfo.setHold(true);
        } else {
            mCallInfo.setHold(false);
        }
        if (state == TC_VISUAL_STATE_REMOTE_HOLD) {
            mCallInfo.setRemoteHold(true);
        } else {
            mCallInfo.setRemoteHold(false);
        }
        if (state == TC_VISUAL_STATE_HOLD) {
            mCallInfo.setLocalRemoteHold(true);
        } else {
            mCallInfo.setLocalRemoteHold(false);
        }
        // Two calls are marked only when connected; in a hold state the hold flags carry the
        // state, and loadCallInfo replays it.
        if ((state == TC_VISUAL_STATE_CONNECT) && (mCs != null)
                && (!TextUtils.isEmpty(mCs.optionalReason))) {
            mCallInfo.setIs2Calls(true);
        } else {
            mCallInfo.setIs2Calls(false);
        }
        mCallInfo.setCallWaitingInfo(callWaitingInfo);
        mCallInfo.setFirstCallInfo(mFirstCallInfo);
        mCallInfo.setSecCallInfo(mSecondCallInfo);
        mCallInfo.setmCs(mCs);
        mCallInfo.setDurationTime(timerCount);
        mCallInfo.setSecDurationTime(timerCount2);
        mCallInfo.setCanMakeConfCall(canMakeConfCall);
        return mCallInfo;
    }
}
