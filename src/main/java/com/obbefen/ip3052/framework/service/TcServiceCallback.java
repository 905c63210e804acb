package com.obbefen.ip3052.framework.service;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.config.Config;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.PhoneUtils.PhoneType;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.line.LineStatus;
import com.obbefen.m54.odp.control.ODPEntity;
import com.obbefen.m54.odp.control.ODPIGSys;
import com.obbefen.m54.setting.ig7200.IGWifiSecuritySettings.SecurityParametrs;
import com.obbefen.m54.setting.ig7200.SettingsParameters;
import com.obbefen.m54.setting.profiles.FunctionInfo;
import com.obbefen.m54.setting.profiles.RegisterInfo;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.HomeToIntentHelper;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.ToneRingManager;
import com.obbefen.m54.widget.ContactItem;
import com.obbefen.m54.widget.SipContacts;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class TcServiceCallback {
    private static final String TAG = "TcServiceCallback";

    public static interface ICallStateListener {
        public void onCallState(CallState state);
    }

    public static interface ILoginListener {
        public void onLoginState(int result, int reason);
    }

    public static interface ILedListener {
        public void onLedChanged(int line1, int line2, int line3, int line4);

        public void onFxoLineChanged(int line5, int line6, int line7, int line8);

        public void onFxoGwStatusChange();
    }

    public static interface IPhoneNumberListener {
        public void onPhoneNumberChange();
    }

    public static interface ITypeListener {
        public void onTypeChanged(int type);
    }

    public static interface IVmNotify {
        public void onVmNumberChange();
    }

    public static interface IRingBackTone {
        public void onRingBackTone(int toneId);
    }

    public static interface IOpenDoorListener {
        public void onOpenDoorState(char[] status, char[] failCode);
    }

    public static interface IHaveFoundIG {
        public void onHaveFoundIG(int result);
    }

    public static interface IIpcameraNotify {
        public void onChange();
    }

    public static interface IIGLoginListener {
        public void onIGLoginState(String status);
    }

    public static interface ILineStatus_alarm {
        public void onLineStatus_alarm(int lineStatus);
    }

    public static interface ILineStatus {
        public void onLineStatus(int lineStatus);
    }

    public static interface IOnIGApsStatus {
        public void onIGApsStatus(int status);
    }

    public static interface IOnSpecialStatus {
        public void gainSpecialStatus(int type, int status);
    }

    public static interface IResetAccount {
        public void onResetAccount();
    }

    public static interface IVmPageNumberListener {
        public void gainVmPageNumber(String startVmPageNumber, String endVmPageNumber, String currentPageNumber,
                String currentPagingGroupEnd, String pNumber);
    }

    public static interface IRegisterListener {
        public void onRegisterStatus(int status);
    }

    public static interface IODPChanged {
        public void onOdpChanged();
    }

    public static interface IMessageListener {
        public void updateMessageCount(int mNumberNew, int mMessageCount);
    }

    public static interface IGetRingTone {
        public void onRingTone(int toneId);
    }

    public static interface ICompletePhoneBook {
        public void onSyncComplete();
    }

    public static interface IIGNewVersionInfoListener {
        public void onIGNewVersionDetailInfo(int haveNewVersion, String strVersionInfo, String strReleaseNote);
    }

    public static interface INewCallStatusListener {
        public void onCallFunctionButtonStatus(int killAll, int releaseAll);
    }

    public static interface IProtocolErrorInfoListener {
        public void OnProtocolError(int errorCode);
    }

    public static interface IHoldErrorInfoListener {
        public void OnHoldError(int errorCode);
    }

    public static interface IIGSetStatusListener {
        public void IGSetStatus(String status, int type);
    }

    protected static final ArrayList<IIGLoginListener> mIGLoginState = new ArrayList<IIGLoginListener>();
    public static ILoginListener mLoginState;
    private static IVmPageNumberListener mVmPageNumberListener;
    private static IMessageListener messageListener;
    private static IResetAccount mListenerResetAccount = null;
    private static IOnIGApsStatus mListenerIGApsStatus = null;
    private static ToneRingManager mToneRingManager;

    private static IOnSpecialStatus mOnSpecialStatusListener;

    public static String tranferNumber;

    private static HashSet<ICallStateListener> mCallStateListener = new HashSet<ICallStateListener>();
    private static HashSet<IODPChanged> mODPChangedListener = new HashSet<IODPChanged>();
    public static HashSet<IVmNotify> mVmNumberListener = new HashSet<IVmNotify>();

    private static HashSet<IHaveFoundIG> mFoundIGListener = new HashSet<IHaveFoundIG>();
    private static HashSet<IIpcameraNotify> mIpcameraNotifyListener = new HashSet<IIpcameraNotify>();
    private static TcServiceCallback mTcServiceCallback = null;
    private static HashSet<ILoginListener> mRegListener = new HashSet<ILoginListener>();
    private static HashSet<ILedListener> mLedListener = new HashSet<ILedListener>();
    private static HashSet<IPhoneNumberListener> mPhoneListener = new HashSet<IPhoneNumberListener>();
    private static HashSet<ITypeListener> mTypeListener = new HashSet<ITypeListener>();
    private static HashSet<IIGNewVersionInfoListener> mIGNewVersionInfoListener = new HashSet<TcServiceCallback.IIGNewVersionInfoListener>();
    private static HashSet<IOnSpecialStatus> mOnSpecialStatus = new HashSet<IOnSpecialStatus>();
    private static Set<ILineStatus> mOnLineStatus = Collections.synchronizedSet(new HashSet<TcServiceCallback.ILineStatus>());
    private static Set<ILineStatus_alarm> mOnLineStatus_alarm = Collections
            .synchronizedSet(new HashSet<TcServiceCallback.ILineStatus_alarm>());
    private static HashSet<ICompletePhoneBook> mOnSyncBook = new HashSet<ICompletePhoneBook>();
    private static IRegisterListener mOnRegStatus = null;
    private static HashSet<IOpenDoorListener> mOpenDoor = new HashSet<IOpenDoorListener>();

    private static HashSet<IGetRingTone> mIGetRingTones = new HashSet<IGetRingTone>();
    private static HashSet<IRingBackTone> mRingBackTones = new HashSet<TcServiceCallback.IRingBackTone>();
    private static HashSet<INewCallStatusListener> mNewCallStatus = new HashSet<TcServiceCallback.INewCallStatusListener>();
    private static HashSet<IProtocolErrorInfoListener> mProtocolError = new HashSet<IProtocolErrorInfoListener>();
    private static HashSet<IHoldErrorInfoListener> mHoldError = new HashSet<TcServiceCallback.IHoldErrorInfoListener>();

    private static HashSet<IIGSetStatusListener> mIGSetStatus = new HashSet<IIGSetStatusListener>();

    public static String[] igPhoneNumber = new String[200];
    public static String[] igPhoneName = new String[200];
    public static List<String> mIpcameraName = new ArrayList<String>();
    public static List<String> mURLInfo = new ArrayList<String>();
    public static List<Integer> mTypeIpcamera = new ArrayList<Integer>();
    public static List<Integer> mOnlineIpcamera = new ArrayList<Integer>();

    public static class CallState implements Serializable {
        private static final long serialVersionUID = 1;
        public int state;
        public String number;
        public String diaplayname;
        public String optionalReason;
        public int optional;

        public CallState() {
            state = 0;
            number = "";
            diaplayname = "";
            optionalReason = "";
            optional = 0;
        }

        public CallState(int state, String number, String trunkIndex, String optionalReason, int optional) {
            this.state = state;
            this.number = number;
            diaplayname = trunkIndex;
            this.optionalReason = optionalReason;
            this.optional = optional;
        }

        @Override
        public String toString() {
            String str = "state =" + state + ",number =" + number + ",displayName =" + diaplayname + ",optionalReason ="
                    + optionalReason + ",optional =" + optional;
            return str;
        }
    }

    public static HashMap<String, String> ipphoneNumberName = new HashMap<String, String>();

    public static int hostType = 0;

    private void setStatus(int status) {
        if (mOnRegStatus != null) {

            mOnRegStatus.onRegisterStatus(status);
        }
    }

    private TcServiceCallback() {
    }

    public static void setOnIGApsStatus(IOnIGApsStatus one) {
        mListenerIGApsStatus = one;
    }

    public static void removeOnIGApsStatus() {
        mListenerIGApsStatus = null;
    }

    public static void addODPListener(IODPChanged listener) {
        mODPChangedListener.add(listener);
    }

    public static void removeODPListener(IODPChanged listener) {
        mODPChangedListener.remove(listener);
    }

    public static void setIResetAccount(IResetAccount listener) {
        mListenerResetAccount = listener;
    }

    public static void addIpcameraNotifyListener(IIpcameraNotify one) {
        mIpcameraNotifyListener.add(one);
    }

    public static void dellIpcameraNotifyIGListener(IIpcameraNotify one) {
        mIpcameraNotifyListener.remove(one);
    }

    public static void addVmNotifyListener(IVmNotify one) {
        mVmNumberListener.add(one);
    }

    public static void dellVmNotifyIGListener(IVmNotify one) {
        mVmNumberListener.remove(one);
    }

    public static void addFoundIGListener(IHaveFoundIG one) {
        mFoundIGListener.add(one);
    }

    public static void dellFoundIGListener(IHaveFoundIG one) {
        mFoundIGListener.remove(one);
    }

    public static void setMessageListener(IMessageListener listener) {
        messageListener = listener;
    }

    public static void setVmPageNumberListener(IVmPageNumberListener listener) {
        mVmPageNumberListener = listener;
    }

    public static void setSpecialStatusListener(IOnSpecialStatus listener) {
        mOnSpecialStatusListener = listener;
    }

    public static void addPhoneNumberListener(IPhoneNumberListener context) {
        mPhoneListener.add(context);
    }

    public static void delPhoneNumberListener(IPhoneNumberListener context) {
        mPhoneListener.remove(context);
    }

    public static void setLoginListener(ILoginListener context) {
        mLoginState = context;
    }

    public static void addIGLoginListener(IIGLoginListener observer) {
        mIGLoginState.clear();
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        if (mIGLoginState.contains(observer)) {
            throw new IllegalStateException("Observer " + mIGLoginState + " is already registered.");
        }
        mIGLoginState.add(observer);
    }

    public static void delIGLoginListener(IIGLoginListener observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        int index = mIGLoginState.indexOf(observer);
        if (index == -1) {
            throw new IllegalStateException("Observer " + mIGLoginState + " was not registered.");
        }
        mIGLoginState.remove(observer);
    }

    public static void addCallSateListener(ICallStateListener one) {

        if (!mCallStateListener.contains(one)) {
            mCallStateListener.add(one);
        }
    }

    public static void delCallStateListener(ICallStateListener one) {
        mCallStateListener.remove(one);
    }

    public static void addRegListener(ILoginListener one) {

        if (!mRegListener.contains(one)) {
            mRegListener.add(one);
        }
    }

    public static void delRegListener(ILoginListener one) {
        mRegListener.remove(one);
    }

    public static void addLedListener(ILedListener one) {
        mLedListener.add(one);
    }

    public static void dellLedListener(ILedListener one) {
        mLedListener.remove(one);
    }

    public static void addTypeListener(ITypeListener one) {
        mTypeListener.add(one);
    }

    public static void delTypeListener(ITypeListener one) {
        mTypeListener.remove(one);
    }

    public static void addIGNewVersionInfoListener(IIGNewVersionInfoListener one) {
        mIGNewVersionInfoListener.add(one);
    }

    public static void delIGNewVersionInfoListener(IIGNewVersionInfoListener one) {
        mIGNewVersionInfoListener.remove(one);
    }

    public static void addSpecialStatus(IOnSpecialStatus one) {
        mOnSpecialStatus.add(one);
    }

    public static void delSpecialStatus(IOnSpecialStatus one) {
        mOnSpecialStatus.remove(one);
    }

    public static void addLineStatus(ILineStatus one) {
        synchronized (TcServiceCallback.class) {
            mOnLineStatus.add(one);
        }
    }

    public static void addLineStatus_alarm(ILineStatus_alarm one) {
        synchronized (TcServiceCallback.class) {
            mOnLineStatus_alarm.add(one);
        }
    }

    public static void addICompletePhoneBook(ICompletePhoneBook one) {
        mOnSyncBook.add(one);
    }

    public static void SetRegisterListener(IRegisterListener listener) {
        mOnRegStatus = listener;
    }

    public static void delSyncPhoneBook(ICompletePhoneBook one) {
        mOnSyncBook.remove(one);
    }

    public static void delLineStatus(ILineStatus one) {
        synchronized (TcServiceCallback.class) {
            mOnLineStatus.remove(one);
        }
    }

    public static void delLineStatus_alarm(ILineStatus_alarm one) {
        synchronized (TcServiceCallback.class) {
            mOnLineStatus_alarm.remove(one);
        }
    }

    public static void addRingToneStatus(IGetRingTone one) {
        mIGetRingTones.add(one);
    }

    public static void delRingToneStatus(IGetRingTone one) {
        mIGetRingTones.remove(one);
    }

    public static void addRingBackToneListener(IRingBackTone one) {
        mRingBackTones.add(one);
    }

    public static void delRingBackToneListener(IRingBackTone one) {
        mRingBackTones.remove(one);
    }

    public static void addOpenDoorStatus(IOpenDoorListener one) {
        mOpenDoor.add(one);
    }

    public static void delOpenDoorStatus(IOpenDoorListener one) {
        mOpenDoor.remove(one);
    }

    public static void addNewCallStatus(INewCallStatusListener one) {
        mNewCallStatus.add(one);
    }

    public static void delNewCallStatus(INewCallStatusListener one) {
        mNewCallStatus.remove(one);
    }

    public static void addIProtocolErrorInfoListener(IProtocolErrorInfoListener one) {
        mProtocolError.add(one);
    }

    public static void delIProtocolErrorInfoListener(IProtocolErrorInfoListener one) {
        mProtocolError.remove(one);
    }

    public static void addIHoldErrorInfoListener(IHoldErrorInfoListener one) {
        mHoldError.add(one);
    }

    public static void delIHoldErrorInfoListener(IHoldErrorInfoListener one) {
        mHoldError.remove(one);
    }

    public static void addIGSetStatus(IIGSetStatusListener one) {
        mIGSetStatus.add(one);
    }

    public static void delIGSetStatus(IIGSetStatusListener one) {
        mIGSetStatus.remove(one);
    }

    public static void delAllLineStatus() {
        if (!mOnLineStatus.isEmpty()) {
            mOnLineStatus.clear();
        }
        if (!mOnLineStatus_alarm.isEmpty()) {
            mOnLineStatus_alarm.clear();
        }
    }

    private int prevState;

    public static void setup(Context app) {
        mToneRingManager = new ToneRingManager();
    }

    public static synchronized TcServiceCallback getInstance() {
        if (mTcServiceCallback == null) {
            mTcServiceCallback = new TcServiceCallback();
        }
        return mTcServiceCallback;
    }

    public int callType = 0;
    public int preVisualState = 0;
    public String mStartMeetingroom = "";
    public String mEndMeetingroom = "";
    public int mOptions = 0;
    public String mCallerNumber = "";
    public String optionReason = "";
    public int mCurrentCallState = 0;
    private int mPreMessageCount = 0;
    private int mPreNumberNew = 0;

    public static int protocolStatus = -1;
    public static int lineStatus = -1;
    public static int lineStatus_alarm = -1;
    public static int preCallType = 0;
    public static int appType = PhoneUtils.getIGType();
    public static boolean aquireLiveStatus = true;
    public static int registerNumber = 0;
    public static boolean showContacts = false;
    public static ArrayList<ContactItem> tmpContacts = new ArrayList<ContactItem>();
    public static ArrayList<ContactItem> tmpContactsOne = new ArrayList<ContactItem>();
    public static ArrayList<ContactItem> tmpContactsTwo = new ArrayList<ContactItem>();
    public static ArrayList<ContactItem> tmpContactsThree = new ArrayList<ContactItem>();

    public static int TC_CM_CALL_OPT_IG_TRUNKCALL = 0x8;
    public static int TC_CM_CALL_OPT_TONE_IN_SIP = 0X10;
    public static int TC_CM_CALL_OPT_IGPAGING = 0x1;

    private int[] type = new int[200];
    private int[] ext = new int[200];
    private String[] localPhoneNumber = new String[200];
    private String[] displayName = new String[200];
    private String[] extNumber = new String[200];
    public int mMessageCount;
    public int mNumberNew;
    public int line1Color = 1;
    public int line2Color = 1;
    public int line3Color = 1;
    public int line4Color = 1;
    public int line5Color = 1;
    public int line6Color = 1;
    public int line7Color = 1;
    public int line8Color = 1;

    public String[] mODPDisplayName;
    public String[] mODPNumber;
    public String[] mODPIPInfo;
    public int[] mODPPort;
    public char[] mODPPasswordFlag;
    public char[] mODPStatus;
    public char[] mFailCode;
    public static int mTrunkType = 0;
    public static int mRegState = -1;
    public static int mVideoState = 0;
    public static int mRegReason = 0;

    public int OnVisualStateChange(int state, String number, String displayName, String optionalReason, int optional) {
        CallState cs = new CallState(state, number, displayName, optionalReason, optional);
        Log.d(TAG, "OnVisualStateChange");
        Settings.getInstance().setCallState(cs);
        if (state == 3 || state == 1 || state == 2) {
            Log.i(TAG, "number:" + number + "displayname:" + displayName);
            ipphoneNumberName.put(number, displayName);
        }

        if (state == 0) {
            ipphoneNumberName.clear();
            HomeToIntentHelper.getInstnace().cleanIntent();
        }

        if (state == 2 && !TextUtils.isEmpty(optionalReason)) {
            // the reason is ';'-separated; fields 1 and 2 are "key=value" pairs for the number and the name
            String show = optionalReason;
            Pattern pattern = Pattern.compile(";");
            String[] str = pattern.split(show);
            String[] partNumber = { "", "" };
            String[] partName = { "", "" };
            String[] tempPartName = null;
            if (str.length > 1 && !TextUtils.isEmpty(str[1])) {
                partNumber = str[1].split("\\=");
            }
            if (str.length > 2 && !TextUtils.isEmpty(str[2])) {
                Log.i(TAG, "show[2] =" + str[2]);
                tempPartName = str[2].split("\\=");
                if (tempPartName.length == 1) {
                    partName[0] = tempPartName[0];
                } else if (tempPartName.length == 2) {
                    partName = tempPartName;
                }
                Log.i(TAG, "partName =" + partName[0]);
                Log.i(TAG, "partName =" + partName[1]);
            }
            Log.i(TAG, "partNumber =" + partNumber.length);
            Log.i(TAG, "partName =" + partName.length);
            ipphoneNumberName.put(partNumber.length < 2 ? "" : partNumber[1],
                    partName.length < 2 ? "" : partName[1]);
        }

        int ret = 0;
        preVisualState = mCurrentCallState;
        if (PhoneStateListenerService.MobilePhoneState == TelephonyManager.CALL_STATE_RINGING
                && state == 3) {
            Log.i(TAG, "TcServiceCallback, PhoneStateListenerService.MobilePhoneState == 1 && state == Config.TC_VISUAL_STATE_RINGING");
            TcCallManager.GetInstance().endCall();
            Log.i(TAG, "end sip incoming call.");
        }

        if (!TextUtils.isEmpty(number)) {
            number = number.replaceAll("%23", "#");
        }
        mCallerNumber = number;
        mCurrentCallState = state;
        if (mCurrentCallState != 0) {
            PhoneUtils.setAudioControlState(2);
            PhoneUtils.setAudioMode(ObbefenApp.getAppInstance().getApplicationContext(), 2);
        }
        optionReason = optionalReason + "";
        Log.i(TAG, "---> OnVisualStateChange...state = " + state + "(org=" + prevState + "), number = " + number
                + ", displayName = " + displayName + ", optionalReason = " + optionalReason + ", optional = " + optional);
        prevState = state;
        mOptions = optional;
        switch (state) {
            case 0:
                if (mNumberNew != mPreNumberNew || mMessageCount != mPreMessageCount) {
                    OnMWIStateChange(mNumberNew, 0, mMessageCount - mNumberNew, 0);
                }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                ArrayList<ICallStateListener> list = new ArrayList<TcServiceCallback.ICallStateListener>();
                for (ICallStateListener l : mCallStateListener) {
                    list.add(l);
                }
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).onCallState(cs);
                }
                break;
            default:
                break;
        }

        if ((TC_CM_CALL_OPT_IG_TRUNKCALL & optional) > 0) {
            callType = 0;
        } else {
            callType = 1;
        }
        return ret;
    }

    public int OnTrunkTypeStatus(int trunkType) {
        int ret = 0;
        mTrunkType = trunkType;
        Log.i("trunktype", "mTrunkType , =" + mTrunkType);
        return ret;
    }

    public int OnSipRegistrationStateChange(int state, int reason) {
        Log.d("login", "OnSipRegistrationStateChange... state =" + state + ",reason =" + reason);
        mRegReason = reason;
        if (state == 0 && reason == -1) {
            Log.i("ActionBroadCast", "register failed. UI not show.");
            mRegState = -1;
            return 0;
        }

        if (state == 1) {
            setStatus(2);
            lineStatus = 1;
            mRegState = 1;
            Log.i(TAG, "Callback: registration successfully");
            ProtoPhonebookState.getInstatnce().setSipState(true);
            if (protocolStatus == 1) {
                lineStatus_alarm = 1;
                lineStatus = 1;
                Log.i(TAG, "OnSipRegistration state change 1. 1");
            }
            if (protocolStatus == 0) {
                lineStatus_alarm = 0;
                lineStatus = 0;
                Log.i(TAG, "OnSipRegistration state change 1. 0");
            }
            if (protocolStatus == -1) {
                lineStatus_alarm = -1;
                lineStatus = -1;
                Log.i(TAG, "OnSipRegistration state change 1. -1");
            }
            lineStatus_alarm = lineStatus;
            registerNumber += 1;
            if (registerNumber == 1) {
                Log.i(TAG, "sp.edit().putBoolean('CHECKED', true).commit();");
                SharedPreferences sp = ObbefenApp.getAppInstance().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
                sp.edit().putBoolean("CHECKED", true).commit();
            }
            if (registerNumber > 1) {
                registerNumber = 1;
            }
        } else {
            if (TcCallManager.GetInstance().switchAccount) {
                TcCallManager.GetInstance().switchAccount = false;
                return 0;
            }
            setStatus(1);
            mRegState = 0;
            lineStatus = 0;
            ProtoPhonebookState.getInstatnce().setSipState(false);
            if (protocolStatus == -1) {
                lineStatus_alarm = 0;
                lineStatus = 0;
                Log.i(TAG, "OnSipRegistration state change 0. -1");
            } else {
                lineStatus_alarm = 0;
                lineStatus = 0;
                Log.i(TAG, "OnSipRegistration state change 0. 0");
            }
            lineStatus_alarm = 0;
        }

        if (state == 2) {
            Log.i(TAG, "IG7200 reset account. state == 2");
            if (mListenerResetAccount != null) {
                Log.i(TAG, "IG7200 reset account, onResetAccount");
                mListenerResetAccount.onResetAccount();
            }
        }
        if (state == -1) {
            mRegState = -1;
        }
        for (ILoginListener l : mRegListener) {
            l.onLoginState(state, reason);
        }

        synchronized (TcServiceCallback.class) {
            for (ILineStatus_alarm l : mOnLineStatus_alarm) {
                l.onLineStatus_alarm(state);
            }
        }

        synchronized (TcServiceCallback.class) {
            for (ILineStatus l : mOnLineStatus) {
                l.onLineStatus(lineStatus_alarm);
            }
        }

        return 0;
    }

    public int OnMWIStateChange(int numberNew, int numberNewUrgent, int numberOld, int numberOldUrgent) {
        int ret = 0;
        Log.i(TAG, "OnMWIStateChange numberNew = " + String.valueOf(numberNew) + ",numberNewUrgent="
                + String.valueOf(numberNewUrgent) + ",numberOld=" + String.valueOf(numberOld) + ",numberOldUrgent="
                + String.valueOf(numberOldUrgent));
        mNumberNew = numberNew;
        mMessageCount = numberNew + numberOld;
        if (getInstance().lineStatus == 1) {
            for (IVmNotify l : getInstance().mVmNumberListener) {
                l.onVmNumberChange();
            }
            if (messageListener != null) {
                if (numberNew > 0) {
                    if (getInstance().mCurrentCallState != 0
                            && PhoneUtils.getPhoneType(getInstance().mCallerNumber) == PhoneType.VoiceMailCall) {
                        return 0;
                    }
                    mPreNumberNew = mNumberNew;
                    mPreMessageCount = mMessageCount;
                    messageListener.updateMessageCount(mPreNumberNew, mPreMessageCount);
                } else if (numberNew == 0) {
                    NotificationMgr.getDefault().cancelVoiceMailNotification();
                }
            }
        }

        return ret;
    }

    public int OnTrunkLEDStateChange(int PSTN1, int PSTN2, int PSTN3, int PSTN4) {
        int ret = 0;
        line1Color = PSTN1;
        line2Color = PSTN2;
        line3Color = PSTN3;
        line4Color = PSTN4;
        Log.i(TAG, "OnTrunkLEDStateChange PSTN1 = " + String.valueOf(PSTN1) + "PSTN2=" + String.valueOf(PSTN2)
                + "PSTN3=" + String.valueOf(PSTN3) + "PSTN4=" + String.valueOf(PSTN4));
        for (ILedListener l : mLedListener) {
            l.onLedChanged(PSTN1, PSTN2, PSTN3, PSTN4);
        }
        return ret;
    }

    public int OnFxoGwLineStateChange(int PSTN5, int PSTN6, int PSTN7, int PSTN8) {
        int ret = 0;
        line5Color = PSTN5;
        line6Color = PSTN6;
        line7Color = PSTN7;
        line8Color = PSTN8;
        Log.i(TAG, "OnFxoGwLineStateChange PSTN5 = " + String.valueOf(PSTN5) + "PSTN6=" + String.valueOf(PSTN6)
                + "PSTN7=" + String.valueOf(PSTN7) + "PSTN8=" + String.valueOf(PSTN8));
        for (ILedListener l : mLedListener) {
            l.onFxoLineChanged(PSTN5, PSTN6, PSTN7, PSTN8);
        }
        return ret;
    }

    boolean isPlaybusyTone = false;

    public int OnPlayTone(int toneId) {
        Log.i(TAG, "---> OnPlayTone..." + Config.TC_CM_TONES[toneId]);
        switch (toneId) {
            case 0:
            case 1:
                if (isPlaybusyTone) {
                    mToneRingManager.stopTone();
                    isPlaybusyTone = false;
                }
                break;
            case 2:
            case 3:
            case 4:
                break;
            case 5:
                if (toneId == 5) {
                    for (IGetRingTone l : mIGetRingTones) {
                        Log.i(TAG, "TC_CM_TONE_BUSY stop ringbacktone...");
                        l.onRingTone(toneId);
                    }
                    int resId = R.raw.busy_tone;
                    Uri uri = PhoneUtils.getResourceUri(ObbefenApp.getAppInstance(), resId);
                    mToneRingManager.createMedia();
                    mToneRingManager.playTone(uri);
                    isPlaybusyTone = true;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                break;
            case 10:
                if (toneId == 10) {
                    for (IRingBackTone l : mRingBackTones) {
                        l.onRingBackTone(toneId);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid toneId: " + toneId);
        }

        return 0;
    }

    public int OnUserCallParametersInfo(int callWaiting, int callWaitingTone, int DND, int noAnswerForwardTime,
            String noAnswerForward, int noAnswerForwardType, String DNDForward, int DNDForwardType,
            String alwaysForward, int alwaysForwardType, String busyForward, int busyForwardType) {

        if (!Settings.getInstance().isInited()) {
            Settings.getInstance().init(ObbefenApp.getAppInstance());
        }
        Log.i(TAG, "UserCallParametersInfo() setDnd" + DND);
        Settings.getInstance().setIcmDnd(DND == 1);
        Settings.getInstance().setCallWaiting(callWaiting == 1);
        Settings.getInstance().setCallWaitingTone(callWaitingTone == 1);
        Settings.getInstance().setAlwaysForwardDst(alwaysForward == null ? "" : alwaysForward);
        Settings.getInstance().setBusyForwardDst(busyForward == null ? "" : busyForward);
        Settings.getInstance().setNoAnserForDst(noAnswerForward == null ? "" : noAnswerForward);
        Settings.getInstance().setNoAnserForTime(String.valueOf(noAnswerForwardTime));
        Settings.getInstance().setDndForwardDst(DNDForward == null ? "" : DNDForward);
        Settings.getInstance().setDndForwardType(DNDForwardType);
        Settings.getInstance().setNoAnserType(noAnswerForwardType);
        Settings.getInstance().setDndType(DND);
        Settings.getInstance().setAlwaysForward(alwaysForwardType);
        Settings.getInstance().setBusyForward(busyForwardType);
        Settings.getInstance().saveAndApply(ObbefenApp.getAppInstance());

        CallLogDataSource dbManager = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
        long id = dbManager.getProfileActivite();
        FunctionInfo info = new FunctionInfo(DND, callWaiting, callWaitingTone, alwaysForward == null ? ""
                : alwaysForward, busyForward == null ? "" : busyForward, noAnswerForward == null ? ""
                : noAnswerForward, String.valueOf(noAnswerForwardTime), DNDForward == null ? "" : DNDForward);
        info.setAlwaysForwardType(alwaysForwardType);
        info.setBusyForwardDstType(busyForwardType);
        info.setNoAnswerForwardType(noAnswerForwardType);
        info.setDndForwardType(DNDForwardType);
        info.setDndType(DND);
        Log.i(TAG, "UserCallParametersInfo() info" + info.getId());
        Log.i(TAG, "UserCallParametersInfo() info" + info);
        dbManager.updataFunction(info, (int) id);
        Log.i("login", "66666 BEGIN:UserCallParametersInfo change update login icon");
        PhoneUtils.updateStatus();
        int resId = PhoneUtils.getNotificationIcon();
        mHashMap = new HashMap<Long, Integer>();
        mHashMap.put(Thread.currentThread().getId(), resId);
        ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
        codeSubject.updateIcon(mHashMap);
        Log.i("login", "6666 END:UserCallParametersInfo change update login icon");

        return 0;
    }

    private HashMap<Long, Integer> mHashMap;

    public int OnPhonebookStateChange(int[] type, int[] ext, final String[] localPhoneNumber, String[] displayName,
            final String[] extNumber, int number) {
        int ret = 0;
        Log.d("login", "OnPhonebookStateChange...");
        Log.e(TAG, "OnPhonebookStateChange...");
        Log.i(TAG, "set phone book class state");
        ProtoPhonebookState.getInstatnce().setPhonebookState(true);
        synchronized (tmpContacts) {
            tmpContacts.clear();
            switch (number) {
                case 1:
                    tmpContactsOne.clear();
                    hostType = 1;
                    break;
                case 2:
                    tmpContactsTwo.clear();
                    hostType = 1;
                    break;
                case 3:
                    tmpContactsThree.clear();
                    hostType = 1;
                    break;
                case 17:
                    tmpContacts.clear();
                    hostType = 0;
                    break;
                default:
                    break;
            }

            int n = ext.length;
            for (int i = 0; i < n; i++) {
                if (extNumber[i].length() == 0) {
                    continue;
                }
                ContactItem node = new ContactItem();
                node.setSipNumber(extNumber[i]);
                node.setOnLine(ext[i] == 1 ? true : false);
                node.setDisplayNameIg(displayName[i]);
                node.setDisplayName(localPhoneNumber[i]);
                node.setSip(true);
                switch (number) {
                    case 1:
                        tmpContactsOne.add(node);
                        break;
                    case 2:
                        tmpContactsTwo.add(node);
                        break;
                    case 3:
                        tmpContactsThree.add(node);
                        break;
                    case 17:
                        tmpContacts.add(node);
                        break;
                    default:
                        break;
                }

                if (extNumber[i].equals(Settings.getInstance().getSipNumber())) {
                    Log.i(TAG, "TcServiceCallback, phonebook,self. " + localPhoneNumber[i]);
                    Settings.getInstance().setPhoneNum(localPhoneNumber[i]);
                }
            }
            if (number != 17) {
                tmpContacts.addAll(tmpContactsOne);
                tmpContacts.addAll(tmpContactsTwo);
                tmpContacts.addAll(tmpContactsThree);
            }
            if (number != 17) {
                int size = Math.max(200, tmpContacts.size());
                this.type = new int[size];
                this.ext = new int[size];
                this.localPhoneNumber = new String[size];
                this.displayName = new String[size];
                this.extNumber = new String[size];
                igPhoneNumber = new String[size];
                igPhoneName = new String[size];
                int _index = 0;
                for (ContactItem c : tmpContacts) {
                    this.type[_index] = c.getType();
                    this.ext[_index] = c.isOnLine() ? 1 : 0;
                    this.localPhoneNumber[_index] = c.getDisplayName();
                    igPhoneNumber[_index] = c.getSipNumber();
                    igPhoneName[_index] = c.getDisplayNameIg();
                    this.displayName[_index] = c.getDisplayNameIg();
                    this.extNumber[_index] = c.getSipNumber();
                    _index++;
                }
                for (int i = _index; i < 200 && i < igPhoneNumber.length && i < igPhoneName.length; i++) {
                    igPhoneNumber[i] = "";
                    igPhoneName[i] = "";
                }
            } else {
                this.type = type;
                this.ext = ext;
                this.localPhoneNumber = localPhoneNumber;
                igPhoneNumber = extNumber;
                igPhoneName = displayName;
                this.displayName = displayName;
                this.extNumber = extNumber;
            }
            for (ContactItem node : tmpContacts) {
                if (node.getSipNumber().equals(Settings.getInstance().getSipNumber())) {
                    tmpContacts.remove(node);
                    break;
                }
            }

            synchronized (tmpContacts) {
                for (ContactItem item : tmpContacts) {
                    try {
                        if (!item.getDisplayName().equals("") && item.getDisplayName() != null
                                && item.getDisplayName().length() != 0) {

                            Uri uri1 = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(item.getDisplayName()));
                            Uri uri2 = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/data/phones/filter/"),
                                    Uri.encode(item.getDisplayName()));
                            Cursor cs = ObbefenApp.getAppInstance().getContentResolver()
                                    .query(uri2, new String[] { ContactsContract.Data._ID, Phone.DISPLAY_NAME }, null,
                                            null, null);
                            Cursor cs2 = null;
                            try {
                                cs2 = ObbefenApp.getAppInstance().getContentResolver()
                                        .query(uri1, new String[] { ContactsContract.Data._ID, Phone.DISPLAY_NAME }, null,
                                                null, null);
                                if (cs.getCount() > 0 && cs2.getCount() > 0) {
                                    cs.moveToFirst();
                                    cs2.moveToFirst();
                                    int index = cs.getColumnIndex(Phone.DISPLAY_NAME);
                                    int id = cs2.getColumnIndex(ContactsContract.Data._ID);
                                    String contactName = cs.getString(index);
                                    item.setMobileName(contactName);
                                    item.setId(cs2.getLong(id));
                                    item.setMobile(true);
                                    Log.i(TAG, "contacts activity," + item.getMobileName());
                                    Log.i(TAG, "contacts activity," + id);
                                    Uri uriPhoto = ContentUris.withAppendedId(Contacts.CONTENT_URI, cs2.getLong(id));
                                    InputStream input = Contacts.openContactPhotoInputStream(ObbefenApp.getAppInstance()
                                            .getContentResolver(), uriPhoto);
                                    if (input != null) {
                                        Log.i(TAG, "contacts activity," + item.getMobileName() + "input not null");
                                        Bitmap contactPhoto;
                                        try {
                                            contactPhoto = BitmapFactory.decodeStream(input);
                                        } finally {
                                            input.close();
                                        }
                                        item.setDisplayImage(contactPhoto);
                                    } else {
                                        Log.i(TAG, "contacts activity," + item.getMobileName() + "input is null");
                                    }
                                }
                            } finally {
                                if (cs != null) {
                                    cs.close();
                                }
                                if (cs2 != null) {
                                    cs2.close();
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Log.i(TAG, "Look up android system phone book error.");
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    }
                }
            }

            if (mPhoneListener != null) {
                for (IPhoneNumberListener listener : mPhoneListener) {
                    Log.i(TAG, "set phone book listener");
                    listener.onPhoneNumberChange();
                }
            }
        }

        for (ICompletePhoneBook l : mOnSyncBook) {
            Log.d(TAG, "ICompletePhoneBook =" + mOnSyncBook);
            l.onSyncComplete();
        }

        setStatus(3);

        return ret;
    }

    public boolean existIpcameraOnLine() {
        boolean result = false;
        for (int i = 0; i < mOnlineIpcamera.size(); i++) {
            if (mOnlineIpcamera.get(i) == 0) {
                Log.i(TAG, "bug35205 existIpcameraOnLine() true");
                result = true;
                break;
            }
        }
        return result;
    }

    public int addProxyList(String proxy) {
        int ret = 0;
        Log.i(TAG, "addProxyList...");
        Log.i(TAG, "addProxyList numberNew = " + proxy);
        return ret;
    }

    public int OnIGSystemInfo(int type, int model, int meetingroomNumber, int fxoGwLines, String version) {
        int ret = 0;
        Log.i(TAG, "OnIGSystemInfo. IGtype:" + String.valueOf(type) + "model:" + String.valueOf(model)
                + ", meetingroom:" + String.valueOf(meetingroomNumber) + "fxoGwLines:" + String.valueOf(fxoGwLines)
                + ", version:" + version);
        IGSysInformation.getInstance().setType(type);
        IGSysInformation.getInstance().setModel(model);
        IGSysInformation.getInstance().setMeetingRoomNumber(meetingroomNumber);
        IGSysInformation.getInstance().setFxoGwLines(fxoGwLines);
        IGSysInformation.getInstance().setVersion(version);
        for (ITypeListener l : mTypeListener) {
            Log.i(TAG, "type listener " + String.valueOf(appType));
            l.onTypeChanged(appType);
        }
        for (ILedListener l : mLedListener) {
            l.onFxoGwStatusChange();
        }
        return ret;
    }

    public int getConferenceStatus() {
        if (BillingActivity.getBoughtStatus()) {
            return IGSysInformation.getInstance().getMeetingRoomNumber();
        } else {
            return 0;
        }

    }

    public int OnIGNewVersionInfo(int haveNewVersion, String newVersionInfo, String newVersionReleaseNote) {
        int ret = 0;

        for (IIGNewVersionInfoListener i : mIGNewVersionInfoListener) {
            i.onIGNewVersionDetailInfo(haveNewVersion, newVersionInfo, newVersionReleaseNote);
        }
        return ret;
    }

    public int OnPstnDailNumber(int pstnx) {
        int ret = 0;
        Log.i(TAG, "OnPstnDailNumber pstnx:" + String.valueOf(pstnx));
        LineStatus.getInstance().successOccupt(pstnx + 1);
        Log.d("LineX", "successOccput");
        LineStatus.getInstance().printOccput();
        return ret;
    }

    public int OnRegisterAccountInfo(String sipUserName, String sipUserPassword, String IGFirstProxyServerIP,
            int IGFirstProxyServerPort, String IGFirstOutboundProxyServerIP, int IGFirstOutboundProxyServerPort,
            String IGSecondProxyServerIP, int IGSecondProxyServerPort, String IGSecondOutboundProxyServerIP,
            int IGSecondOutboundProxyServerPort) {
        int ret = 0;
        Log.i(TAG, "OnRegisterAccountInfo");

        Log.i(TAG, "sip user name: " + Settings.getInstance().getSipNumber() + "," + sipUserName);
        Log.i(TAG, "sip user pwd: <hidden>");
        Log.i(TAG, "sip proxy: " + Settings.getInstance().getSipProxy() + "," + IGFirstProxyServerIP);
        Log.i(TAG, "sip outbound proxy: " + Settings.getInstance().getSipOutboundProxy() + ","
                + IGFirstOutboundProxyServerIP);
        Log.i(TAG, "sip second proxy: " + Settings.getInstance().getSecondProxy() + "," + IGSecondProxyServerIP);
        Log.i(TAG, "sip second proxy: " + Settings.getInstance().getSecondOutboundProxy() + ","
                + IGSecondOutboundProxyServerIP);
        Log.i(TAG, "sip proxy port: " + Settings.getInstance().getProxyPort() + "," + IGFirstProxyServerPort);
        Log.i(TAG, "sip second proxy port: " + Settings.getInstance().getSecondProxyPort() + ","
                + IGSecondProxyServerPort);
        Log.i(TAG, "sip outbound port: " + Settings.getInstance().getOutPort() + "," + IGFirstOutboundProxyServerPort);
        Log.i(TAG, "sip second outbound port: " + Settings.getInstance().getSecondOutPort() + ","
                + IGSecondOutboundProxyServerPort);

        if (Settings.getInstance().getSipNumber().equals(sipUserName)
                && Settings.getInstance().getSipPwd().equals(sipUserPassword)
                && Settings.getInstance().getSipProxy().equals(IGFirstProxyServerIP)
                && Settings.getInstance().getSipOutboundProxy().equals(IGFirstOutboundProxyServerIP)
                && Settings.getInstance().getSecondProxy().equals(IGSecondProxyServerIP)
                && Settings.getInstance().getSecondOutboundProxy().equals(IGSecondOutboundProxyServerIP)
                && Settings.getInstance().getProxyPort().equals(String.valueOf(IGFirstProxyServerPort))
                && Settings.getInstance().getSecondProxyPort().equals(String.valueOf(IGSecondProxyServerPort))
                && Settings.getInstance().getOutPort().equals(String.valueOf(IGFirstOutboundProxyServerPort))
                && Settings.getInstance().getSecondOutPort().equals(String.valueOf(IGSecondOutboundProxyServerPort))) {
            Log.i(TAG, "config parameters are same.");
        }

        Settings.getInstance().setSipNumber(sipUserName);
        Settings.getInstance().setSipPwd(sipUserPassword);
        if (IGFirstProxyServerIP == null || IGFirstProxyServerIP.equals("")) {
            IGFirstProxyServerIP = "";
        }
        Settings.getInstance().setSipProxy(IGFirstProxyServerIP);
        if (IGFirstOutboundProxyServerIP == null || IGFirstOutboundProxyServerIP.equals("")) {
            IGFirstOutboundProxyServerIP = "";
        }
        Settings.getInstance().setSipOutboundProxy(IGFirstOutboundProxyServerIP);
        if (IGSecondProxyServerIP == null || IGSecondProxyServerIP.equals("")) {
            IGSecondProxyServerIP = "";
        }
        Settings.getInstance().setSecondProxy(IGSecondProxyServerIP);
        if (IGSecondOutboundProxyServerIP == null || IGSecondOutboundProxyServerIP.equals("")) {
            IGSecondOutboundProxyServerIP = "";
        }
        Settings.getInstance().setSecondOutboundProxy(IGSecondOutboundProxyServerIP);
        Settings.getInstance().setPorxyPort(String.valueOf(IGFirstProxyServerPort));
        Settings.getInstance().setSecondPorxyPort(String.valueOf(IGSecondProxyServerPort));
        Settings.getInstance().setOutPort(String.valueOf(IGFirstOutboundProxyServerPort));
        Settings.getInstance().setSecondOutPort(String.valueOf(IGSecondOutboundProxyServerPort));

        RegisterInfo info = Settings.getInstance().getInfo();
        if (info.getId() != -1) {
            Log.i(TAG, "Pnp===:OnRegisterAccountInfo() info.getId() =" + info.getId());
            info.setmSipNumber(sipUserName);
            info.setmSipPassword(sipUserPassword);
            info.setmProxyServer(IGFirstProxyServerIP);
            info.setmBoundProxyServer(IGFirstOutboundProxyServerIP);
            info.setmSecProxyServer(IGSecondProxyServerIP);
            info.setmSecBoundProxyServer(IGSecondOutboundProxyServerIP);
            info.setmProxyServerPort(IGFirstProxyServerPort);
            info.setmSecProxyServerPort(IGSecondProxyServerPort);
            info.setmBoundProxyServerPort(IGFirstOutboundProxyServerPort);
            info.setmSecBoundProxyServerPort(IGSecondOutboundProxyServerPort);
            CallLogDataSource DbManager = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
            DbManager.UpdateProfile(info, info.getId(), 0);
            Log.i(TAG, "Pnp=====OnRegisterAccountInforegister()=\n" + info);

        } else if (info.getId() == -1) {
            info.setmSipNumber(sipUserName);
            info.setmSipPassword(sipUserPassword);
            info.setmProxyServer(IGFirstProxyServerIP);
            info.setmBoundProxyServer(IGFirstOutboundProxyServerIP);
            info.setmSecProxyServer(IGSecondProxyServerIP);
            info.setmSecBoundProxyServer(IGSecondOutboundProxyServerIP);
            info.setmProxyServerPort(IGFirstProxyServerPort);
            info.setmSecProxyServerPort(IGSecondProxyServerPort);
            info.setmBoundProxyServerPort(IGFirstOutboundProxyServerPort);
            info.setmSecBoundProxyServerPort(IGSecondOutboundProxyServerPort);
            long id = CallLogDataSource.getInstance(ObbefenApp.getAppInstance()).InSertProfile(info);
            CallLogDataSource DbManager = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
            if (DbManager != null) {
                DbManager.changeUsingAccount((int) id);
            }
            Log.i(TAG, "sync first PNP InSertProfile info id =" + info.getId());
        }

        Settings.getInstance().saveAndApply(ObbefenApp.getAppInstance());
        String tmp;

        if (appType == 1) {
            if (Utils.isIp(IGFirstProxyServerIP)) {
                if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
                    IGFirstOutboundProxyServerIP = IGFirstProxyServerIP;
                } else {
                    if (!Utils.isIp(IGFirstOutboundProxyServerIP)) {
                        IGFirstOutboundProxyServerIP = Utils.getIpFromDomain(IGFirstOutboundProxyServerIP);
                        if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
                            IGFirstOutboundProxyServerIP = IGFirstProxyServerIP;
                        }
                    }
                }
            }
            if (!Utils.isIp(IGFirstProxyServerIP)) {
                if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
                    tmp = IGFirstProxyServerIP;
                    IGFirstOutboundProxyServerIP = Utils.getIpFromDomain(IGFirstProxyServerIP);
                    if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
                        IGFirstProxyServerIP = tmp;
                        IGFirstOutboundProxyServerIP = "192.168.1.1";
                    } else {
                        IGFirstProxyServerIP = tmp;
                    }
                } else {
                    if (!Utils.isIp(IGFirstOutboundProxyServerIP)) {
                        IGFirstOutboundProxyServerIP = Utils.getIpFromDomain(IGFirstOutboundProxyServerIP);
                        if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
                            IGFirstOutboundProxyServerIP = "192.168.1.1";
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(IGSecondProxyServerIP)) {
                if (!TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
                    if (Utils.isIp(IGSecondOutboundProxyServerIP)) {
                        IGSecondProxyServerIP = IGSecondOutboundProxyServerIP;
                    } else {
                        tmp = IGSecondOutboundProxyServerIP;
                        IGSecondOutboundProxyServerIP = Utils.getIpFromDomain(IGSecondOutboundProxyServerIP);
                        if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
                            IGSecondOutboundProxyServerIP = "";
                            IGSecondProxyServerIP = "";
                        } else {
                            IGSecondProxyServerIP = tmp;
                        }
                    }
                }
            } else {
                if (Utils.isIp(IGSecondProxyServerIP)) {
                    if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
                        IGSecondOutboundProxyServerIP = IGSecondProxyServerIP;
                    } else {
                        if (!Utils.isIp(IGSecondOutboundProxyServerIP)) {
                            IGSecondOutboundProxyServerIP = Utils.getIpFromDomain(IGSecondOutboundProxyServerIP);
                            if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
                                IGSecondOutboundProxyServerIP = "";
                                IGSecondProxyServerIP = "";
                            }
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
                        tmp = IGSecondProxyServerIP;
                        IGSecondProxyServerIP = Utils.getIpFromDomain(IGSecondProxyServerIP);
                        if (TextUtils.isEmpty(IGSecondProxyServerIP)) {
                            IGSecondOutboundProxyServerIP = "";
                            IGSecondProxyServerIP = "";
                        } else {
                            IGSecondOutboundProxyServerIP = IGSecondProxyServerIP;
                            IGSecondProxyServerIP = tmp;
                        }
                    } else {
                        if (!Utils.isIp(IGSecondOutboundProxyServerIP)) {
                            IGSecondOutboundProxyServerIP = Utils.getIpFromDomain(IGSecondOutboundProxyServerIP);
                            if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
                                IGSecondOutboundProxyServerIP = "";
                                IGSecondProxyServerIP = "";
                            }
                        }
                    }
                }
            }
        } else if (appType == 0) {
            if (Utils.isIp(IGFirstProxyServerIP) || IGFirstProxyServerIP == "" || IGFirstProxyServerIP.length() == 0) {
                if (Utils.isIp(IGFirstOutboundProxyServerIP) || IGFirstOutboundProxyServerIP == ""
                        || IGFirstOutboundProxyServerIP.length() == 0) {

                } else {
                    IGFirstOutboundProxyServerIP = Utils.getIpFromDomain(IGFirstOutboundProxyServerIP);
                    Log.i(TAG, "TcServiceCallback,IGFirstOutboundProxyServerIP," + IGFirstOutboundProxyServerIP);
                }
            } else {
                if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
                    tmp = IGFirstProxyServerIP;
                    IGFirstOutboundProxyServerIP = Utils.getIpFromDomain(IGFirstProxyServerIP);
                    if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
                        IGFirstProxyServerIP = tmp;
                        IGFirstOutboundProxyServerIP = "192.168.1.1";
                    } else {
                        IGFirstProxyServerIP = tmp;
                    }
                } else {
                    if (!Utils.isIp(IGFirstOutboundProxyServerIP)) {
                        IGFirstOutboundProxyServerIP = Utils.getIpFromDomain(IGFirstOutboundProxyServerIP);
                        if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
                            IGFirstOutboundProxyServerIP = "192.168.1.1";
                        }
                    }
                }
            }

            if (!Utils.isIp(IGSecondOutboundProxyServerIP)) {
                if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {

                } else {
                    IGSecondOutboundProxyServerIP = Utils.getIpFromDomain(IGSecondOutboundProxyServerIP);
                    Log.i(TAG, "TcServiceCallback,IGSecondOutboundProxyServerIP," + IGSecondOutboundProxyServerIP);
                }
            }
            if (!Utils.isIp(IGSecondProxyServerIP)) {
                if (TextUtils.isEmpty(IGSecondProxyServerIP)) {

                } else {
                    IGSecondProxyServerIP = Utils.getIpFromDomain(IGSecondProxyServerIP);
                    Log.i(TAG, "TcServiceCallback,IGSecondProxyServerIP," + IGSecondProxyServerIP);
                }
            }
        }

        String strConfig = "<Config>";
        strConfig += "<Line_SipProxy>" + IGFirstProxyServerIP + "</Line_SipProxy>";
        strConfig += "<Line_SipProxyPort>" + IGFirstProxyServerPort + "</Line_SipProxyPort>";
        strConfig += "<Line_SipOutboundProxy>" + IGFirstOutboundProxyServerIP + "</Line_SipOutboundProxy>";
        strConfig += "<Line_SipOutboundPort>" + IGFirstOutboundProxyServerPort + "</Line_SipOutboundPort>";

        strConfig += "<Line_BKSipProxy>" + IGSecondProxyServerIP + "</Line_BKSipProxy>";
        strConfig += "<Line_BKSipProxyPort>" + IGSecondProxyServerPort + "</Line_BKSipProxyPort>";
        strConfig += "<Line_BKSipOutboundProxy>" + IGSecondOutboundProxyServerIP + "</Line_BKSipOutboundProxy>";
        strConfig += "<Line_BKSipOutboundPort>" + IGSecondOutboundProxyServerPort + "</Line_BKSipOutboundPort>";
        strConfig += "</Config>";
        Log.i(TAG, "reg info, 3");
        Log.i(TAG, "onSipInfo,cofig," + strConfig);
        TcCallManager.GetInstance().Config(strConfig);
        return ret;
    }

    public String _pstnStart;
    public String _pstnEnd;
    public String _trunkStart;
    public String _trunkEnd;
    public String _groupStart;
    public String _groupEnd;
    public String _pageGroupStart;
    public String _pageGroupEnd;
    public String _pageNumber;

    public void OnSpecialNumber(String startvmNumber, String vmEndNumber, String pageNumber, String pagingGroupStart,
            String pagingGroupEnd, String pstnStart, String pstnEnd, String trunkStart, String trunkEnd,
            String groupStart, String groupEnd) {

        _pstnStart = pstnStart;
        _pstnEnd = pstnEnd;
        _trunkStart = trunkStart;
        _trunkEnd = trunkEnd;
        Log.i("trunktype", "_trunkStart , =" + _trunkStart + "_trunkEnd , =" + _trunkEnd);
        Log.i("trunktype", "_pstnStart , =" + _pstnStart + "_pstnEnd , =" + _pstnEnd);
        _groupStart = groupStart;
        _groupEnd = groupEnd;
        _pageNumber = pageNumber;
        _pageGroupStart = pagingGroupStart;
        _pageGroupEnd = pagingGroupEnd;

        LineStatus.getInstance().setTrunkStart(trunkStart);
        LineStatus.getInstance().setPstnStart(pstnStart);

        if (mVmPageNumberListener != null) {
            mVmPageNumberListener.gainVmPageNumber(startvmNumber, vmEndNumber, pagingGroupStart, pagingGroupEnd,
                    pageNumber);
        }
    }

    public void OnMeetingroomNumber(String meetingroomStartNumber, String meetingroomEndNumber) {
        mStartMeetingroom = meetingroomStartNumber;
        mEndMeetingroom = meetingroomEndNumber;
    }

    public void OnSpecialStatus(int callType2, int callStatus) {
        Log.i(TAG, "callType2:" + callType2 + " callStatus:" + callStatus);
        if (callType2 == 1 && callStatus == 0) {
            setStatus(0);
            Log.i(TAG, "OnSpecialStatus, protocolStatus, 1");
            ProtoPhonebookState.getInstatnce().setProtoState(true);
            if (SipContacts.sipContactArray.size() == 0) {
                Log.i(TAG, "TcServiceCallback, successfully, aquireLivestatus.");
                TcCallManager.GetInstance().InquireLiveStatus();
            }
            Log.d("login", "OnSpecialStatus... protocolStatus=" + protocolStatus);
            protocolStatus = 1;
            if (mRegState == 1) {
                lineStatus_alarm = 1;
                lineStatus = 1;
            }
            if (mRegState == -1) {
                lineStatus_alarm = -1;
                lineStatus = -1;
            }
            if (mRegState == 0) {
                lineStatus_alarm = 0;
                lineStatus = 0;
            }
            Log.i(TAG, "mRegState ," + mRegState + "lineStatus," + lineStatus_alarm);
            synchronized (TcServiceCallback.class) {
                for (ILineStatus l : mOnLineStatus) {
                    l.onLineStatus(lineStatus_alarm);
                }
            }
            synchronized (TcServiceCallback.class) {
                for (ILineStatus_alarm l : mOnLineStatus_alarm) {
                    l.onLineStatus_alarm(lineStatus_alarm);
                }
            }
        }
        if (callType2 == 1 && callStatus == 1) {
            setStatus(-1);
            Log.i(TAG, "OnSpecialStatus, protocolStatus, 0");
            ProtoPhonebookState.getInstatnce().setProtoState(false);
            Log.d("login", "OnSpecialStatus... protocolStatus=" + protocolStatus);
            protocolStatus = 0;
            if (mRegState == -1) {
                lineStatus_alarm = -1;
                lineStatus = -1;
                Log.i(TAG, "OnSpecialStatus, protocolStatus, 0, linestatus -1");
            } else {
                lineStatus_alarm = 0;
                lineStatus = 0;
            }
            synchronized (TcServiceCallback.class) {
                for (ILineStatus l : mOnLineStatus) {
                    l.onLineStatus(lineStatus_alarm);
                }
            }
            synchronized (TcServiceCallback.class) {
                for (ILineStatus_alarm l : mOnLineStatus_alarm) {
                    l.onLineStatus_alarm(lineStatus_alarm);
                }
            }
        }
        for (IOnSpecialStatus l : mOnSpecialStatus) {
            l.gainSpecialStatus(callType2, callStatus);
        }
        if (mOnSpecialStatusListener != null) {
            mOnSpecialStatusListener.gainSpecialStatus(callType2, callStatus);

        }
    }

    public synchronized void OnIPCameraStateChange(final int[] type, final int[] status, final String[] displayName,
            final String[] uRLInfo) {
        mOnlineIpcamera.clear();
        mTypeIpcamera.clear();
        mURLInfo.clear();
        mIpcameraName.clear();
        for (int i = 0; i < displayName.length; i++) {
            if (!TextUtils.isEmpty(displayName[i])) {
                if (!TextUtils.isEmpty(String.valueOf(status[i]))) {
                    mOnlineIpcamera.add(status[i]);
                }
                if (!TextUtils.isEmpty(String.valueOf(type[i]))) {
                    mTypeIpcamera.add(type[i]);
                }
                if (!TextUtils.isEmpty(uRLInfo[i])) {
                    mURLInfo.add(uRLInfo[i]);
                } else {
                    mURLInfo.add("");
                }
                if (!TextUtils.isEmpty(displayName[i])) {
                    mIpcameraName.add(displayName[i]);
                }
            }
        }
        if (mRegState == 1 && mIpcameraName != null && mIpcameraName.size() >= 0) {
            if (existIpcameraOnLine()) {
                if (InCallActivity.startTransfer == false && InCallActivity.startMake2ndCall == false) {
                    ObbefenApp.getAppInstance().sysResIpCamera.setOnLine(true);
                }
            } else {
                ObbefenApp.getAppInstance().sysResIpCamera.setOnLine(false);
            }

            for (IIpcameraNotify l : mIpcameraNotifyListener) {
                l.onChange();
            }
        }
    }

    public int OnIGParametersChange(final String Authentication_Result, final String IG_WAN_Type,
            final String IG_Static_IP, final String IG_Static_Subnetmask, final String IG_Static_Gateway_IP,
            final String IG_Static_DNS_1, final String IG_Static_DNS_2, final String IG_PPPoE_Username,
            final String IG_PPPoE_PWD, final String IG_Wifi_Security_Mode, final String IG_Wifi_Key) {
        int ret = 0;
        if ("Success".equals(Authentication_Result) || "ValueFailed".equals(Authentication_Result)) {
            SettingsParameters.getInstance();
            SettingsParameters.putString("net_mode", IG_WAN_Type);
            SettingsParameters.putString("wifi_mode", IG_Wifi_Security_Mode);
            SettingsParameters.putString("ip_address", IG_Static_IP);
            SettingsParameters.putString("netmask", IG_Static_Subnetmask);
            SettingsParameters.putString("gateway", IG_Static_Gateway_IP);
            SettingsParameters.putString("dns1", IG_Static_DNS_1);
            SettingsParameters.putString("dns2", IG_Static_DNS_2);
            SettingsParameters.putString("pppoe_password", IG_PPPoE_PWD);
            SettingsParameters.putString("pppoe_name", IG_PPPoE_Username);
            SettingsParameters.putString("wifi_password", IG_Wifi_Key);
        }
        Log.i(TAG, "Authentication_Result =" + Authentication_Result);
        Log.i(TAG, "SecurityParametrs.wifiChange =" + SecurityParametrs.wifiChange);

        if ("SetupSuccess".equals(Authentication_Result) && SecurityParametrs.wifiChange) {
            for (IIGSetStatusListener l : mIGSetStatus) {
                if (SecurityParametrs.wifiChange) {
                    SecurityParametrs.wifiChange = false;
                }
                l.IGSetStatus(Authentication_Result, 0);
            }
        }

        if ("ValueFailed".equals(Authentication_Result)) {
            Log.i(TAG, "mIGSetStatus =" + mIGSetStatus);
            for (IIGSetStatusListener l : mIGSetStatus) {
                if (SecurityParametrs.wifiChange) {
                    SecurityParametrs.wifiChange = false;
                }
                l.IGSetStatus(Authentication_Result, -1);
            }
        }
        Log.i(TAG, "mIGLoginState =" + mIGLoginState);
        for (IIGLoginListener l : mIGLoginState) {
            l.onIGLoginState(Authentication_Result);
        }
        return ret;
    }

    public void OnODPChange(final String[] displayName, final String[] oDPNumber, final String[] oDPIPInfo,
            final int[] oDPPort, final char[] oDPPasswordFlag, final char[] oDPStatus, final char[] failCode) {
        mODPDisplayName = displayName;
        mODPNumber = oDPNumber;
        mODPIPInfo = oDPIPInfo;
        mODPPort = oDPPort;
        mODPPasswordFlag = oDPPasswordFlag;
        mODPStatus = oDPStatus;
        mFailCode = failCode;

        for (IODPChanged one : mODPChangedListener) {
            one.onOdpChanged();
        }

        for (IOpenDoorListener l : mOpenDoor) {
            l.onOpenDoorState(oDPStatus, failCode);
        }

        for (char c : mODPStatus) {
            if (c == '\u0004') {
                return;
            }
        }
        ODPIGSys.getInstance().clearODPEntityList();
        if (mODPNumber != null) {
            for (int i = 0; i < mODPDisplayName.length; i++) {
                if (!TextUtils.isEmpty(mODPNumber[i])) {
                    ODPEntity odp = new ODPEntity();
                    odp.setODPDisplayName(mODPDisplayName[i]);
                    odp.setODPFailCode(failCode[i]);
                    odp.setODPID(i);
                    odp.setODPIP(mODPIPInfo[i]);
                    odp.setODPNumber(mODPNumber[i]);
                    odp.setODPPort(mODPPort[i]);
                    odp.setODPPWDFlag(mODPPasswordFlag[i]);
                    odp.setODPStatus(oDPStatus[i]);
                    ODPIGSys.getInstance().addODPEntity(odp);
                }
            }
        }
    }

    public void onCallFunctionButtonStatus(int buttonType, int status) {
        for (INewCallStatusListener l : mNewCallStatus) {
            l.onCallFunctionButtonStatus(buttonType, status);
        }
    }

    public void OnProtocolErrorInfo(int errorCode) {
        Log.i(TAG, "OnProtocolErrorInfo() errorCode =" + errorCode);
        if (lineStatus_alarm == 1) {
            for (IProtocolErrorInfoListener l : mProtocolError) {
                l.OnProtocolError(errorCode);
            }
        } else {
            return;
        }
    }

    public void OnHoldErrorInfo(int errorCode) {
        Log.i(TAG, "OnHoldErrorInfo() errorCode =" + errorCode);
        for (IHoldErrorInfoListener l : mHoldError) {
            l.OnHoldError(errorCode);
        }
    }

    public int OnFoundIG(int result) {
        Log.i(TAG, "OnFoundIG,result=" + result);

        for (IHaveFoundIG l : mFoundIGListener) {
            l.onHaveFoundIG(result);
        }
        return 0;
    }

    public int OnUnregisterResult(int result) {
        Log.i(TAG, "OnUnregisterResult,result=" + result);

        return 0;
    }

    public void OnNewVersionAps(int status) {
        Log.i(TAG, "OnNewVersionAps,status=" + status);
        if (mListenerIGApsStatus != null) {
            mListenerIGApsStatus.onIGApsStatus(status);
        }
    }

}
