/*
 * Holds the app's phone, network, SIP and call-forwarding settings in one process-wide object that
 * mirrors the "PREF_SETTING" shared-preferences file. init loads every field from that file once
 * and marks the object ready. Until then, most getters return fixed defaults, the Wi-Fi getters
 * and setters throw, and the other setters ignore their input. Setters for server-relevant values
 * raise per-field change flags; getConfigString turns the flagged values into a tagged config
 * string and can clear the flags. saveAndApply writes the in-memory values back, and clear wipes
 * the stored files and forces the next init to reload.
 */
package com.obbefen.m54.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.config.Config;
import com.obbefen.contact.ContactList;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.log.Logger;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.profiles.FunctionInfo;
import com.obbefen.m54.setting.profiles.RegisterInfo;

import java.io.File;

/**
 * Singleton reached only through getInstance, because the constructor is private, so every caller
 * reads and writes the same fields.
 */
public class Settings {

    /**
     * Runtime-only call and session flags, set by their setters and never written to preferences.
     */
    private boolean isInCall;

    private boolean isDialing;

    private boolean loggedIn;

    private boolean shouldFinish;
    /**
     * Name of the preferences file that init, saveAndApply, clear and the static string helpers
     * all open.
     */
    public static final String PREF_SETTING = "PREF_SETTING";
    private static final String AUTO_START = "AUTO_START";
    /**
     * The stored key is "ONLY_USE_WIFI", the same literal that clear writes directly, so both
     * paths touch one entry.
     */
    private static final String ONLY_USB_START = "ONLY_USE_WIFI";
    private static final String WIFI_AP_SSID = "WIFI_AP_SSID";
    private static final String WIFI_AP_BSSID = "WIFI_AP_BSSID";
    private static final String WIFI_ID = "WIFI_ID";
    private static final String WIFI_MAC = "WIFI_MAC";
    private static final String NETWORK_KEY = "NETWORK_KEY";
    private static final String PHONE_NUM = "PHONE_NUM";
    private static final String DISPLAY_NAME = "DISPLAY_NAME";
    private static final String SIP_PROXY = "SIP_PROXY";
    private static final String SIP_OUTBOUND_PROXY = "SIP_OUTBOUND_PROXY";
    private static final String PAIRING = "PAIRING";
    private static final String ICM_DND = "ICM_DND";
    private static final String TRUNK_DND = "TRUNK_DND";
    private static final String CALL_WAITING = "CALL_WAITING";
    private static final String CALL_WAITING_TONE = "CALL_WAITING_TONE";
    private static final String ALWAYS_FORWARD = "ALWAYS_FORWARD";
    private static final String ALWAYS_FORWARD_DST = "ALWAYS_FORWARD_DST";
    private static final String BUSY_FORWARD = "BUSY_FORWARD";
    private static final String BUSY_FORWARD_DST = "BUSY_FORWARD_DST";
    private static final String NO_ANSWER_FOR_TYPE = "NO_ANSWER_FOR_TYPE";
    private static final String NO_ANSWER_FOR_DST = "NO_ANSWER_FOR_DST";
    private static final String NO_ANSWER_FOR_TIME = "NO_ANSWER_FOR_TIME";
    private static final String DND_FORWARD_TYPE = "DND_FORWARD_TYPE";
    private static final String DND_FORWARD_DST = "DND_FORWARD_DST";
    private static final String DND_TYPE = "DND_TYPE";

    /**
     * Keys for the secondary proxy and the port entries; ports are stored as strings and parsed to
     * numbers only while init builds the RegisterInfo.
     */
    private static final String Sec_SIP_PROXY = "Sec_SIP_PROXY";
    private static final String Sec_PROXY_PORT = "Sec_PROXY_PORT";
    private static final String Sec_OUTBOUND_PROXY = "Sec_OUTBOUND_PROXY";
    private static final String SIP_OUTBOUND_PORT = "SIP_OUTBOUND_PORT";
    private static final String Sec_OUTBOUND_PORT = "Sec_OUTBOUND_PORT";
    private static final String PROXY_PORT = "PROXY_PORT";
    private static final String SIP_NUMBER = "SIP_NUMBER";
    private static final String SIP_PWD = "SIP_PWD";
    private static final String TAG = "Settings";

    private String phoneNum;
    private String defaultSipProxy;
    /**
     * Holds the stored proxy with "" as its fallback, unlike sipProxy, which falls back to the
     * resource default; only this copy is passed to the RegisterInfo built in init.
     */
    private String sipProxy1;
    private String sipProxy;
    private String proxyPort;
    private String secondProxyPort;
    private String sipOutboundProxy;
    private String outboundPort;
    private String secondOutboundPort;
    private String secondProxy;
    private String secondOutboundProxy;
    private String sipNumber;
    private String sipPwd;
    private String displayName;
    private String wifiMac;
    private String wifiApSsid;
    private String wifiApBssid;
    private int wifiId;
    private String networkKey;

    /**
     * Change flags, set by setters when a value really differs; getConfigString reads some of them
     * and clears them on request.
     */
    private boolean sipProxyChanged;
    private boolean sipOutboundProxyChanged;
    private boolean pairing;
    private boolean pairingChanged;
    private boolean icmDnd;
    private boolean trunkDnd;
    private boolean icmdndChanged;
    private boolean trunkdndChanged;
    private boolean callWaiting;
    private boolean callWaitingChanged;
    private boolean callWaitingTone;
    private boolean callWaitingToneChanged;
    private boolean noAnswerForDstChanged;
    private boolean noAnserForTimeChanged;
    private boolean dndForwardDstChanged;
    private boolean phoneNumChanged;
    private boolean displayNameChanged;
    private boolean alwaysForwardChanged;
    private boolean alwaysForwardDstChanged;
    private boolean busyForwardChanged;
    private boolean busyForwardDstChanged;
    /**
     * Forwarding types start as Config.FORWARD_TYPE_NONE; getConfigString treats any type above 0
     * as "forwarding on".
     */
    private int alwaysForward = Config.FORWARD_TYPE_NONE;
    private String alwaysForwardDst = "";
    private int busyForward = Config.FORWARD_TYPE_NONE;
    private String busyForwardDst = "";
    private String noAnswerForDst = ""; // forwarding destination in no answer mode
    private String noAnserForTime = "";
    private int noAnswerType = Config.FORWARD_TYPE_NONE;
    private String dndForwardDst = "";
    private int dndForwardType = Config.FORWARD_TYPE_NONE;
    /**
     * Starts at 3, the same value getDndType returns before init, but init falls back to 0 when no
     * value is stored.
     */
    private int dndType = 3;
    private String extension = "";

    /**
     * Gate for almost every accessor; set only at the end of init and cleared by clear.
     */
    private boolean isInited = false;
    private boolean onlyUseWifi;
    private boolean showAllCalllog;
    public static final String PAGE = "page";
    private boolean isOrientaion;
    private ContactList contactList;
    /**
     * Created when the class loads, so getInstance normally just returns this object.
     */
    private static Settings settings = new Settings();

    public static final String PAGE_NUMBER = "page_number";
    public static final String PAGE_NUMBER_END = "page_number_end";
    public static final String VM_END_NUMBER = "vmEndNumber";
    public static final String VM_START_NUMBER = "vmStartNumber";
    private RegisterInfo info;
    private TcServiceCallback.CallState callState2;

    /**
     * Returns only what setInfo stored; the RegisterInfo that init builds stays local and is not
     * assigned here.
     */
    public RegisterInfo getInfo() {
        Log.i(TAG, "get register info ");
        return info;
    }

    public void setInfo(RegisterInfo info) {
        Log.i(TAG, "set register info ");
        this.info = info;
    }

    private Settings() {

    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances even if the field were
     * null.
     */
    public static final synchronized Settings getInstance() {
        if (settings == null) {
            settings = new Settings();
        }
        return settings;
    }

    /**
     * Keeps only digits and '+', in their original order; for example "+49 (30) 12-34" becomes
     * "+49301234". A null argument throws NullPointerException from length().
     */
    public static String strip(String phoneNum) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < phoneNum.length(); i++) {
            char c = phoneNum.charAt(i);
            if (c >= '0' && c <= '9' || c == '+') {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * The SIP password is printed as "***", so the stored secret does not appear in log output.
     */
    @Override
    public String toString() {
        return "Settings [info=" + info + ", wifiMac=" + wifiMac
                + ", wifiApSsid=" + wifiApSsid + ", wifiApBssid=" + wifiApBssid
                + ", wifiId=" + wifiId + ", phoneNum=" + phoneNum
                + ", displayName=" + displayName + ", defaultSipProxy="
                + defaultSipProxy + ", sipProxy=" + sipProxy + ", proxyPort="
                + proxyPort + ", secondProxyPort=" + secondProxyPort
                + ", sipOutboundProxy=" + sipOutboundProxy + ", outboundPort="
                + outboundPort + ", secondOutboundPort=" + secondOutboundPort
                + ", secondProxy=" + secondProxy + ", secondOutboundProxy="
                + secondOutboundProxy + ", sipNumber=" + sipNumber
                + ", sipPwd=***" + ", pairing=" + pairing + ", loggedIn="
                + loggedIn + ", onlyUseWifi= " + onlyUseWifi
                + ", isOrientaion = " + isOrientaion + ", showAllCalllog= "
                + showAllCalllog + "]";
    }

    public boolean isShowAllCalllog() {
        return showAllCalllog;
    }

    public void setShowAllCalllog(boolean showAllCalllog) {
        this.showAllCalllog = showAllCalllog;
    }

    public boolean isOrientaion() {
        return isOrientaion;
    }

    public void setOrientaion(boolean isOrientaion) {
        this.isOrientaion = isOrientaion;
    }

    public boolean isOnlyUseWifi() {
        return onlyUseWifi;
    }

    public void setOnlyUseWifi(boolean onlyUseWifi) {
        this.onlyUseWifi = onlyUseWifi;
    }

    /**
     * Runs only on the first call after startup or after clear; later calls return at once, so
     * values changed in memory are not overwritten by stored ones.
     */
    public void init(Context context) {
        if (!isInited) {
            SharedPreferences sp = context.getSharedPreferences(PREF_SETTING,
                    Context.MODE_PRIVATE);

            // Missing keys take the defaults given here, so a fresh install gets empty strings,
            // port "5070" and resource-driven booleans.
            onlyUseWifi = sp.getBoolean(ONLY_USB_START, false);
            showAllCalllog = sp.getBoolean("SHOW_ALL_CALLLOG", false);
            isOrientaion = sp.getBoolean("IS_ORIENTATION", false);
            wifiApSsid = sp.getString(WIFI_AP_SSID, "");
            wifiApBssid = sp.getString(WIFI_AP_BSSID, "");
            wifiId = sp.getInt(WIFI_ID, 0);

            networkKey = sp.getString(NETWORK_KEY, "");
            phoneNum = sp.getString(PHONE_NUM, "");
            displayName = sp.getString(DISPLAY_NAME, "");
            // The default proxy comes from a string resource, so sipProxy is never empty after
            // init unless an empty value was stored explicitly.
            defaultSipProxy = context.getString(R.string.default_proxy);
            sipProxy = sp.getString(SIP_PROXY, defaultSipProxy);
            sipProxy1 = sp.getString(SIP_PROXY, "");
            proxyPort = sp.getString(PROXY_PORT, "5070");
            sipOutboundProxy = sp.getString(SIP_OUTBOUND_PROXY, "");
            outboundPort = sp.getString(SIP_OUTBOUND_PORT, "5070");
            // Pairing and both DND flags fall back to boolean resources rather than literal false.
            pairing = sp.getBoolean(PAIRING, context.getResources()
                    .getBoolean(R.bool.default_pairing));
            icmDnd = sp.getBoolean(ICM_DND, context.getResources().getBoolean(
                    R.bool.default_dnd));
            trunkDnd = sp.getBoolean(TRUNK_DND, context.getResources()
                    .getBoolean(R.bool.default_dnd));
            // If the key holds a boolean, getInt throws a ClassCastException, and the fallback
            // maps true to 1 and false to 0. Example: a stored true gives alwaysForward 1. The
            // same pattern is used for every forwarding type and dndType.
            try {
                alwaysForward = sp.getInt(ALWAYS_FORWARD, Config.FORWARD_TYPE_NONE);
            } catch (Exception e) {
                alwaysForward = sp.getBoolean(ALWAYS_FORWARD, false) ? 1 : 0;
            }
            alwaysForwardDst = sp.getString(ALWAYS_FORWARD_DST, "");
            try {
                busyForward = sp.getInt(BUSY_FORWARD, Config.FORWARD_TYPE_NONE);
            } catch (Exception e) {
                busyForward = sp.getBoolean(BUSY_FORWARD, false) ? 1 : 0;
            }
            busyForwardDst = sp.getString(BUSY_FORWARD_DST, "");
            secondProxy = sp.getString(Sec_SIP_PROXY, "");
            secondProxyPort = sp.getString(Sec_PROXY_PORT, "5070");
            secondOutboundProxy = sp.getString(Sec_OUTBOUND_PROXY, "");
            secondOutboundPort = sp.getString(Sec_OUTBOUND_PORT, "5070");
            sipNumber = sp.getString(SIP_NUMBER, "");
            sipPwd = sp.getString(SIP_PWD, "");
            callWaiting = sp.getBoolean(CALL_WAITING, false);
            callWaitingTone = sp.getBoolean(CALL_WAITING_TONE, false);
            noAnswerForDst = sp.getString(NO_ANSWER_FOR_DST, "");
            noAnserForTime = sp.getString(NO_ANSWER_FOR_TIME, "");
            try {
                noAnswerType = sp.getInt(NO_ANSWER_FOR_TYPE, Config.FORWARD_TYPE_NONE);
            } catch (Exception e) {
                noAnswerType = sp.getBoolean(NO_ANSWER_FOR_TYPE, false) ? 1 : 0;
            }
            dndForwardDst = sp.getString(DND_FORWARD_DST, "");
            try {
                dndForwardType = sp.getInt(DND_FORWARD_TYPE, Config.FORWARD_TYPE_NONE);
            } catch (Exception e) {
                dndForwardType = sp.getBoolean(DND_FORWARD_TYPE, false) ? 1 : 0;
            }
            try {
                dndType = sp.getInt(DND_TYPE, 0);
            } catch (Exception e) {
                dndType = sp.getBoolean(DND_TYPE, false) ? 1 : 0;
            }
            wifiMac = sp.getString("WIFI_MAC", "");
            // Each port string becomes an int for RegisterInfo, and an empty string becomes 0. A
            // non-numeric string makes Integer.valueOf throw NumberFormatException out of init
            // before isInited is set.
            int poxyPortNumber = 0;
            int outboundPortNumber = 0;
            int secProxPortNumber = 0;
            int secOutPortNumber = 0;
            if (TextUtils.isEmpty(proxyPort)) {
                poxyPortNumber = 0;
            } else {
                poxyPortNumber = Integer.valueOf(proxyPort);
            }
            if (TextUtils.isEmpty(outboundPort)) {
                outboundPortNumber = 0;
            } else {
                outboundPortNumber = Integer.valueOf(outboundPort);
            }
            if (TextUtils.isEmpty(secondProxyPort)) {
                secProxPortNumber = 0;
            } else {
                secProxPortNumber = Integer.valueOf(secondProxyPort);
            }
            if (TextUtils.isEmpty(secondOutboundPort)) {
                secOutPortNumber = 0;
            } else {
                secOutPortNumber = Integer.valueOf(secondOutboundPort);
            }
            // Gathers the loaded account and proxy values in constructor order; the leading "" and
            // 1 are passed as-is.
            RegisterInfo info = new RegisterInfo("", 1, displayName, phoneNum,
                    sipNumber, sipPwd, sipProxy1, poxyPortNumber,
                    sipOutboundProxy, outboundPortNumber, secondProxy,
                    secProxPortNumber, secondOutboundProxy, secOutPortNumber);
            Log.i(TAG, "sync firstLoginRecondDate RegisterInfo ="
                    + info.getId());
            // Booleans are encoded as 1 or 0 for FunctionInfo, for example callWaiting true
            // becomes 1.
            FunctionInfo funcInfo = new FunctionInfo(
                    (icmDnd == true) ? 1 : 0,
                    (callWaiting == true) ? 1 : 0,
                    (callWaitingTone == true) ? 1 : 0, alwaysForwardDst,
                    busyForwardDst, noAnswerForDst, noAnserForTime,
                    dndForwardDst);
            // Checks the preferences file directly on disk, so a profile is seeded only when
            // settings were saved earlier, not on a first run with only defaults.
            File xmlFile = new File(
                    "/data/data/com.obbefen.m54/shared_prefs/PREF_SETTING.xml");
            Log.i(TAG, "xmlFile exist =" + xmlFile.exists());
            if (xmlFile.exists()) {
                // A profile is written only when a phone number was loaded; an empty number skips
                // the database step.
                if (!TextUtils.isEmpty(phoneNum)) {
                    firstLoginRecondDate(info, funcInfo);
                }
            }
            isInited = true;
        }
    }

    /**
     * when the first login to record data to database
     */
    private void firstLoginRecondDate(RegisterInfo info, FunctionInfo funcInfo) {

        // Uses the application-wide context rather than the one passed to init.
        CallLogDataSource DbManager = CallLogDataSource.getInstance(ObbefenApp
                .getAppInstance());

        // Inserts the initial profile only while the profile table is empty, so repeated inits or
        // restarts do not add duplicate rows.
        if (DbManager.getProfileCount() == 0) {
            Log.i(TAG, "sync firstLoginRecondDate FunctionInfo 0000 ="
                    + info.getId());
            DbManager.InSertProfile_init(info, funcInfo);
        }
    }

    /**
     * Persists just the Wi-Fi-only flag, synchronously through commit, leaving all other stored
     * values untouched.
     */
    public void saveMaintainSettings(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Log.i(TAG, "ONLY_USE_WIFI: " + onlyUseWifi);

        editor.putBoolean(ONLY_USB_START, onlyUseWifi);
        editor.commit();
    }

    /**
     * Writes every persisted field in one editor and commits synchronously, so a following init or
     * getStringValue sees the new values. The loaded SIP proxy is saved from sipProxy, the copy
     * that carries the resource default.
     */
    public void saveAndApply(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(ONLY_USB_START, onlyUseWifi);
        editor.putBoolean("SHOW_ALL_CALLLOG", showAllCalllog);
        editor.putBoolean("IS_ORIENTATION", isOrientaion);
        editor.putString(WIFI_AP_SSID, wifiApSsid);
        editor.putString(WIFI_AP_BSSID, wifiApBssid);
        editor.putInt(WIFI_ID, wifiId);
        editor.putString(NETWORK_KEY, networkKey);
        editor.putString(PHONE_NUM, phoneNum);
        editor.putString(DISPLAY_NAME, displayName);
        editor.putString(SIP_PROXY, sipProxy);
        editor.putString(SIP_OUTBOUND_PROXY, sipOutboundProxy);
        editor.putBoolean(PAIRING, pairing);
        editor.putBoolean(ICM_DND, icmDnd);
        editor.putBoolean(TRUNK_DND, trunkDnd);
        editor.putInt(ALWAYS_FORWARD, alwaysForward);
        editor.putString(ALWAYS_FORWARD_DST, alwaysForwardDst);
        editor.putInt(BUSY_FORWARD, busyForward);
        editor.putString(BUSY_FORWARD_DST, busyForwardDst);
        editor.putString(Sec_SIP_PROXY, secondProxy);
        editor.putString(Sec_OUTBOUND_PROXY, secondOutboundProxy);
        editor.putString(SIP_NUMBER, sipNumber);
        editor.putString(SIP_PWD, sipPwd);
        editor.putBoolean(CALL_WAITING, callWaiting);
        editor.putBoolean(CALL_WAITING_TONE, callWaitingTone);
        editor.putString(NO_ANSWER_FOR_DST, noAnswerForDst);
        editor.putString(NO_ANSWER_FOR_TIME, noAnserForTime);
        editor.putInt(NO_ANSWER_FOR_TYPE, noAnswerType);
        editor.putString(DND_FORWARD_DST, dndForwardDst);
        editor.putInt(DND_TYPE, dndType);
        editor.putInt(DND_FORWARD_TYPE, dndForwardType);
        editor.putString(PROXY_PORT, proxyPort);
        editor.putString(SIP_OUTBOUND_PORT, outboundPort);
        editor.putString(Sec_PROXY_PORT, secondProxyPort);
        editor.putString(Sec_OUTBOUND_PORT, secondOutboundPort);
        editor.putString(WIFI_MAC, wifiMac);
        editor.commit();

        // Calling getConfigString with resetFlags true clears the change flags as a side effect;
        // the returned string is only compared against an empty config.
        if (getConfigString(true, false, true).equals("<Config></Config>")) {
            return;
        }
    }

    /**
     * completeConfig wraps the output in <Config>...</Config>; complete emits every tag whether or
     * not it changed; resetFlags clears the listed flags after building. Example: after
     * setPairing(true) changed the value, the call (true, false, false) returns
     * "<Config><System_IG_Pairing>1</System_IG_Pairing></Config>".
     */
    public String getConfigString(boolean completeConfig, boolean complete,
            boolean resetFlags) {
        StringBuffer sb = new StringBuffer();
        if (completeConfig) {
            sb.append("<Config>");
        }

        // Each tag appears when its own flag is set or when complete is true, and tags always come
        // in this fixed order.
        if (phoneNumChanged || complete) {
            sb.append("<System_Mobile_Num>");
            sb.append(phoneNum);
            sb.append("</System_Mobile_Num>");
        }
        if (pairingChanged || complete) {
            sb.append("<System_IG_Pairing>");
            sb.append(pairing ? "1" : "0");
            sb.append("</System_IG_Pairing>");
        }
        if (icmdndChanged || complete) {
            sb.append("<System_DND>");
            sb.append(icmDnd ? "1" : "0");
            sb.append("</System_DND>");
        }
        // Either a type change or a destination change re-sends the forwarding tag.
        if (alwaysForwardChanged || alwaysForwardDstChanged || complete) {
            sb.append("<System_ForwardALL>");
            // The destination is emitted only when the type is above 0, so switching forwarding
            // off sends an empty tag even if a destination is kept.
            sb.append(alwaysForward > 0 ? alwaysForwardDst : "");
            sb.append("</System_ForwardALL>");
        }
        if (busyForwardChanged || busyForwardDstChanged || complete) {
            sb.append("<System_ForwardBusy>");
            sb.append(busyForward > 0 ? busyForwardDst : "");
            sb.append("</System_ForwardBusy>");
        }
        if (sipProxyChanged || complete) {
            sb.append("<Line_SipProxy>");
            sb.append(sipProxy);
            sb.append("</Line_SipProxy>");
        }
        if (sipOutboundProxyChanged || complete) {
            sb.append("<Line_SipOutboundProxy>");
            sb.append(sipOutboundProxy);
            sb.append("</Line_SipOutboundProxy>");
        }
        if (completeConfig) {
            sb.append("</Config>");
        }

        // trunkdndChanged is cleared here too, although no tag is built from it.
        if (resetFlags) {
            phoneNumChanged = false;
            sipProxyChanged = false;
            sipOutboundProxyChanged = false;
            pairingChanged = false;
            icmdndChanged = false;
            trunkdndChanged = false;
            alwaysForwardChanged = false;
            alwaysForwardDstChanged = false;
            busyForwardChanged = false;
            busyForwardDstChanged = false;

        }
        return sb.toString();
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * The Wi-Fi accessors throw IllegalStateException before init instead of returning a default,
     * so callers must run init first.
     */
    public String getWifiApSsid() {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        return wifiApSsid;
    }

    public void setWifiApSsid(String wifiApSsid) {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        // Compares against the current value, which init guarantees is non-null; a null argument
        // differs and is stored as is.
        if (!this.wifiApSsid.equals(wifiApSsid)) {
            this.wifiApSsid = wifiApSsid;
        }
    }

    public String getWifiApBssid() {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        return wifiApBssid;
    }

    public void setWifiApBssid(String wifiApBssid) {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        if (!this.wifiApBssid.equals(wifiApBssid)) {
            this.wifiApBssid = wifiApBssid;
        }
    }

    public int getWifiId() {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        return wifiId;
    }

    public void setWifiId(int id) {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        // No change flag is kept for Wi-Fi values, so they never appear in getConfigString.
        if (this.wifiId != id) {
            this.wifiId = id;
        }
    }

    public String getNetworkKey() {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        return networkKey;
    }

    public void setNetworkKey(String networkKey) {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        if (!this.networkKey.equals(networkKey)) {
            this.networkKey = networkKey;
        }
    }

    /**
     * Returns "" before init, so callers cannot tell "not loaded" from "no number".
     */
    public String getPhoneNum() {
        return isInited ? phoneNum : "";
    }

    /**
     * The stripped form is what gets compared and stored, so "12 34" and "1234" count as the same
     * number and do not raise the flag.
     */
    public void setPhoneNum(String phoneNum) {
        if (isInited) {

            String s = strip(phoneNum);
            if (!this.phoneNum.equals(s)) {
                phoneNumChanged = true;
                this.phoneNum = s;
            }
        }
    }

    public String getDisplayName() {
        return isInited ? displayName : "";
    }

    /**
     * Before init the call does nothing.
     */
    public void setDisplayName(String name) {
        if (isInited) {
            displayName = strip(phoneNum);
            if (!displayName.equals(name)) {
                displayNameChanged = true;
                displayName = name;
            }
        }
    }

    /**
     * Tests the field directly without the init check, so before init it reports whatever the
     * field holds.
     */
    public boolean hasSipProxy() {
        return (sipProxy != null && !sipProxy.equals(""));
    }

    /**
     * Before init this returns a fixed fallback address instead of the default proxy resource.
     */
    public String getSipProxy() {
        return isInited ? sipProxy : "192.168.1.1";
    }

    public void setSipProxy(String sipProxy) {
        if (isInited) {
            // An empty proxy is replaced by the resource default before comparing. Example: with
            // the default stored, setSipProxy("") leaves sipProxyChanged false.
            if (sipProxy.equals("")) {
                sipProxy = defaultSipProxy;
            }
            if (!this.sipProxy.equals(sipProxy)) {
                sipProxyChanged = true;
                this.sipProxy = sipProxy;
            }
            Log.e(">>>", "pairing-->" + sipProxy + ", " + this.sipProxy + ", "
                    + sipProxyChanged);
        }

    }

    public String getSecondProxy() {
        return isInited ? secondProxy : "192.168.1.1";
    }

    /**
     * The secondary proxy has no change flag, so edits here never reach getConfigString or
     * pairingRequired.
     */
    public void setSecondProxy(String sSipProxy) {
        if (isInited) {
            if (!secondProxy.equals(sSipProxy)) {
                secondProxy = sSipProxy;
            }
        }

    }

    /**
     * Like hasSipProxy, this ignores isInited.
     */
    public boolean hasSipOutboundProxy() {
        return (sipOutboundProxy != null && !sipOutboundProxy.equals(""));
    }

    public String getSipOutboundProxy() {
        return isInited ? sipOutboundProxy : "192.168.1.1";
    }

    /**
     * Unlike setSipProxy, an empty string is stored as-is and can clear the outbound proxy.
     */
    public void setSipOutboundProxy(String sipOutboundProxy) {
        if (isInited) {
            if (!this.sipOutboundProxy.equals(sipOutboundProxy)) {
                sipOutboundProxyChanged = true;
                this.sipOutboundProxy = sipOutboundProxy;
            }
        }

    }

    public String getSecondOutboundProxy() {
        return isInited ? secondOutboundProxy : "192.168.1.1";
    }

    /**
     * Updates only the secondary outbound proxy; no flag is set.
     */
    public void setSecondOutboundProxy(String sipOutboundProxy) {
        if (isInited) {
            if (!secondOutboundProxy.equals(sipOutboundProxy)) {
                secondOutboundProxy = sipOutboundProxy;
            }
        }

    }

    public String getSipNumber() {
        return isInited ? sipNumber : "";
    }

    /**
     * SIP credentials are kept only in memory until saveAndApply writes them.
     */
    public void setSipNumber(String sip) {
        if (isInited) {
            if (!sipNumber.equals(sip)) {
                sipNumber = sip;
            }
        }
    }

    public String getSipPwd() {
        return isInited ? sipPwd : "";
    }

    public void setSipPwd(String sip) {
        if (isInited) {
            if (!sipPwd.equals(sip)) {
                sipPwd = sip;
            }
        }
    }

    /**
     * Reports true before init; after init the stored value or the resource default decides.
     */
    public boolean isPairing() {
        return isInited ? pairing : true; // default, pairing is true
    }

    /**
     * Raises pairingChanged only on a real change, so setting the same value twice does not resend
     * it.
     */
    public void setPairing(boolean pairing) {
        if (isInited) {
            if (this.pairing != pairing) {
                this.pairingChanged = true;
                this.pairing = pairing;
            }
        }
    }

    public boolean isIcmDnd() {
        return isInited ? icmDnd : false;
    }

    /**
     * The log shows the old value, not the argument.
     */
    public void setIcmDnd(boolean dnd) {

        if (isInited) {
            Log.i(TAG, "Settings setIcmDnd() =" + icmDnd);
            if (icmDnd != dnd) {
                this.icmdndChanged = true;
                this.icmDnd = dnd;
            }
        }
    }

    public boolean isTrunkDnd() {
        return isInited ? trunkDnd : false;
    }

    /**
     * Raises trunkdndChanged, which getConfigString clears but does not emit.
     */
    public void setTrunkDnd(boolean dnd) {
        if (isInited) {
            Log.i(TAG, "Settings setTrunkDnd() =" + dnd);
            if (trunkDnd != dnd) {
                this.trunkdndChanged = true;
                this.trunkDnd = dnd;
            }
        }
    }

    /**
     * Returns false before init whatever is stored.
     */
    public boolean isCallWaiting() {
        return isInited ? callWaiting : false;
    }

    public void setCallWaiting(boolean callWaiting) {
        if (isInited) {
            if (this.callWaiting != callWaiting) {
                this.callWaitingChanged = true;
                this.callWaiting = callWaiting;
            }
        }
    }

    public boolean isCallWaitingTone() {
        return isInited ? callWaitingTone : false;
    }

    /**
     * Raises callWaitingToneChanged only on a real change.
     */
    public void setCallWaitingTone(boolean callWaitingTone) {
        if (isInited) {
            if (this.callWaitingTone != callWaitingTone) {
                this.callWaitingToneChanged = true;
                this.callWaitingTone = callWaitingTone;
            }
        }
    }

    /**
     * Returns a forwarding type number despite the boolean-style name, and FORWARD_TYPE_NONE
     * before init.
     */
    public int isAlwaysForward() {
        return isInited ? alwaysForward : Config.FORWARD_TYPE_NONE;
    }

    /**
     * Before init the value is first reset to FORWARD_TYPE_NONE and the flag cleared; the
     * comparison then still runs. So any argument other than NONE is stored and flagged even
     * before init.
     */
    public void setAlwaysForward(int alwaysForward) {
        if (!isInited) {
            alwaysForwardChanged = false;
            this.alwaysForward = Config.FORWARD_TYPE_NONE;
        }
        if (this.alwaysForward != alwaysForward) {
            alwaysForwardChanged = true;
            this.alwaysForward = alwaysForward;
        }
    }

    public String getAlwaysForwardDst() {
        return isInited ? alwaysForwardDst : "";
    }

    /**
     * The null check makes sure the field is non-null before equals is called on it. Before init,
     * the field is reset to "" and then compared with the argument, just like setAlwaysForward.
     */
    public void setAlwaysForwardDst(String alwaysForwardDst) {
        if (this.alwaysForwardDst == null || alwaysForwardDst == null) {
            this.alwaysForwardDst = "";
        }
        if (!isInited) {
            alwaysForwardDstChanged = false;
            this.alwaysForwardDst = "";
        }
        if (!this.alwaysForwardDst.equals(alwaysForwardDst)) {
            alwaysForwardDstChanged = true;
            this.alwaysForwardDst = alwaysForwardDst;
        }
    }

    /**
     * Same type number encoding as isAlwaysForward.
     */
    public int isBusyForward() {
        return isInited ? busyForward : Config.FORWARD_TYPE_NONE;
    }

    /**
     * Unlike setAlwaysForward, this is ignored entirely before init.
     */
    public void setBusyForward(int busyForward) {
        if (isInited) {
            if (this.busyForward != busyForward) {
                busyForwardChanged = true;
                this.busyForward = busyForward;
            }
        }
    }

    public String getBusyForwardDst() {
        return isInited ? busyForwardDst : "";
    }

    /**
     * Normalizes a null field or argument to "" on the field first, then applies the change only
     * after init.
     */
    public void setBusyForwardDst(String busyForwardDst) {
        if (this.busyForwardDst == null || busyForwardDst == null) {
            this.busyForwardDst = "";
        }
        if (isInited) {
            if (!this.busyForwardDst.equals(busyForwardDst)) {
                busyForwardDstChanged = true;
                this.busyForwardDst = busyForwardDst;
            }
        }
    }

    public int getNoAnserType() {
        return isInited ? noAnswerType : Config.FORWARD_TYPE_NONE;
    }

    /**
     * No change flag is kept for the no-answer type.
     */
    public void setNoAnserType(int type) {
        if (isInited) {
            if (noAnswerType != type) {
                noAnswerType = type;
            }
        }
    }

    public String getNoAnserForDst() {
        return isInited ? noAnswerForDst : "";
    }

    /**
     * Follows the same null normalization as the other destination setters before the init check.
     */
    public void setNoAnserForDst(String dst) {
        if (noAnswerForDst == null || dst == null) {
            noAnswerForDst = "";
        }
        if (isInited) {
            if (!noAnswerForDst.equals(dst)) {
                noAnswerForDstChanged = true;
                noAnswerForDst = dst;
            }
        }
    }

    public String getNoAnserForTime() {
        return isInited ? noAnserForTime : "";
    }

    /**
     * Only a null field is normalized here; the argument itself is not checked.
     */
    public void setNoAnserForTime(String time) {
        if (noAnserForTime == null) {
            noAnserForTime = "";
        }
        if (isInited) {
            if (!noAnserForTime.equals(time)) {
                noAnserForTimeChanged = true;
                noAnserForTime = time;
            }
        }
    }

    public String getDndForwardDst() {
        return isInited ? dndForwardDst : "";
    }

    public void setDndForwardDst(String dst) {
        if (dndForwardDst == null || dst == null) {
            dndForwardDst = "";
        }
        if (isInited) {
            if (!dndForwardDst.equals(dst)) {
                this.dndForwardDstChanged = true;
                this.dndForwardDst = dst;
            }
        }
    }

    public int getDndForwardType() {
        return isInited ? dndForwardType : Config.FORWARD_TYPE_NONE;
    }

    /**
     * The DND forwarding type has no change flag and is only persisted by saveAndApply.
     */
    public void setDndForwardType(int type) {
        if (isInited) {
            if (dndForwardType != type) {
                dndForwardType = type;
            }
        }
    }

    /**
     * Returns 3 before init, matching the field's initial value.
     */
    public int getDndType() {
        return isInited ? dndType : 3;
    }

    public void setDndType(int type) {
        if (isInited) {
            if (dndType != type) {
                dndType = type;
            }
        }
    }

    /**
     * Ports are kept as strings; init parses them and turns an empty string into 0.
     */
    public String getProxyPort() {
        return isInited ? proxyPort : "";
    }

    /**
     * A null argument passes the equals check and is stored as null.
     */
    public void setPorxyPort(String port) {
        if (isInited) {
            if (!proxyPort.equals(port)) {
                this.proxyPort = port;
            }
        }
    }

    public String getSecondProxyPort() {
        return isInited ? secondProxyPort : "";
    }

    public void setSecondPorxyPort(String port) {
        if (isInited) {
            if (!secondProxyPort.equals(port)) {
                this.secondProxyPort = port;
            }
        }
    }

    /**
     * Returns "" before init rather than the "5070" default that init would load.
     */
    public String getOutPort() {
        return isInited ? outboundPort : "";
    }

    public void setOutPort(String port) {
        if (isInited) {
            if (!outboundPort.equals(port)) {
                outboundPort = port;
            }
        }
    }

    public String getSecondOutPort() {
        return isInited ? secondOutboundPort : "";
    }

    public void setSecondOutPort(String port) {
        if (isInited) {
            if (!secondOutboundPort.equals(port)) {
                this.secondOutboundPort = port;
            }
        }
    }

    /**
     * Both branches log, and before init this returns "" instead of throwing like the other Wi-Fi
     * getters.
     */
    public String getWifiMac() {
        if (!isInited) {
            Log.e(TAG, "get mac address error.");
            return "";
        } else {
            Log.e(TAG, "get mac address = " + wifiMac);
            return wifiMac;
        }
    }

    /**
     * The log runs even when the call is ignored before init.
     */
    public void setWifiMac(String mac) {
        Log.e(TAG, "set mac address = " + mac);
        if (isInited) {
            if (!wifiMac.equals(mac)) {
                wifiMac = mac;
            }
        }
    }

    /**
     * Session flag kept only in memory; clear does not reset it.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return this.extension;
    }

    public ContactList getContactList() {
        return contactList;
    }

    public void setContactList(ContactList contactList) {
        this.contactList = contactList;
    }

    /**
     * Runtime-only flag read through shouldFinish; not persisted.
     */
    public void setShouldFinish(boolean shouldFinish) {
        this.shouldFinish = shouldFinish;
    }

    public boolean shouldFinish() {
        return shouldFinish;
    }

    /**
     * Call and dialing flags are set by other code and live only in memory.
     */
    public void setInCall(boolean inCall) {
        this.isInCall = inCall;
    }

    public void setInDialing(boolean inDialing) {
        this.isDialing = inDialing;
    }

    public boolean isInDialing() {
        return isDialing;
    }

    public boolean isInCall() {
        return isInCall;
    }

    /**
     * True while the primary or outbound proxy has changed since the flags were last cleared by
     * getConfigString.
     */
    public boolean pairingRequired() {
        return sipProxyChanged || sipOutboundProxyChanged;
    }

    /**
     * Holds the last reported call state for later reads through getCallState2.
     */
    public void setCallState(TcServiceCallback.CallState cs) {
        this.callState2 = cs;
    }

    public TcServiceCallback.CallState getCallState2() {
        return this.callState2;
    }

    private InCallActivity incall;

    /**
     * Keeps a reference to the current in-call activity, or null, until it is replaced.
     */
    public void setInCallActivity(InCallActivity incall) {
        this.incall = incall;
    }

    public InCallActivity getInCallActivity() {
        return this.incall;
    }

    /**
     * Wipes both preference files, deletes the settings XML, then writes back only the Wi-Fi-only,
     * call-log and orientation flags from memory so they survive. The in-memory account fields are
     * left as they are.
     */
    public void clear(Context context) {

        // clear shared
        SharedPreferences settings = context.getSharedPreferences(PREF_SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit returns whether the clear was written, which is only logged here.
        boolean result = editor.clear().commit();
        Log.i(TAG, "clear PREF_SETTING:" + result);
        settings = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = settings.edit();
        result = editor.clear().commit();
        Log.i(TAG, "clear PREFS:" + result);
        // Reuses the editor after its clear was committed, so OPENDEBUG is the only entry left in
        // "PREFS".
        editor.putInt("OPENDEBUG", Logger.Debug ? 1 : 0);
        editor.commit();

        // Deletes the backing file as well, in case the cleared preferences left it on disk.
        File xmlFile = new File(
                "/data/data/com.obbefen.m54/shared_prefs/PREF_SETTING.xml");
        Log.i(TAG, "xmlFile exist =" + xmlFile.exists());
        if (xmlFile.exists()) {
            boolean deleteFlag = xmlFile.delete();
            Log.i(TAG, "xmlFile delete:" + deleteFlag);
        }
        // Reopens the file by name so the three kept flags are written into a fresh store.
        settings = context.getSharedPreferences(PREF_SETTING,
                Context.MODE_PRIVATE);
        editor = settings.edit();
        Log.i(TAG, "onlyUseWifi:" + onlyUseWifi);
        Log.i(TAG, "showAllCalllog:" + showAllCalllog);
        Log.i(TAG, "showAllCalllog:" + isOrientaion);
        editor.putBoolean("ONLY_USE_WIFI", onlyUseWifi);
        editor.putBoolean("SHOW_ALL_CALLLOG", showAllCalllog);
        editor.putBoolean("IS_ORIENTATION", isOrientaion);
        editor.commit();

        // Marks the object as not loaded, so the next init reads the files again and the gated
        // accessors fall back to their defaults.
        isInited = false;
    }

    /**
     * Records the active account id in "PREFS" and resets its "CHECKED" flag to false in the same
     * commit.
     */
    public static void saveActiveAccount(Context context, int id) {
        SharedPreferences setting = context.getSharedPreferences("PREFS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("using", id);
        editor.putBoolean("CHECKED", false);
        editor.commit();
    }

    /**
     * Returns -1 when no account has been saved, including after clear.
     */
    public static int getActiveAccoutId(Context context) {
        int id = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE)
                .getInt("using", -1);
        return id;
    }

    /**
     * Writes into the same "PREF_SETTING" file as the typed fields, using the application context,
     * so a tag that matches one of the keys above overwrites that setting.
     */
    public static void setStringValue(String tag, String value) {
        Context context = ObbefenApp.getAppInstance().getApplicationContext();
        SharedPreferences setting = context.getSharedPreferences("PREF_SETTING",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    /**
     * Returns "" when the tag is missing or the file was cleared.
     */
    public static String getStringValue(String tag) {
        Context context = ObbefenApp.getAppInstance().getApplicationContext();
        return context.getSharedPreferences("PREF_SETTING",
                Context.MODE_PRIVATE).getString(tag, "");
    }

    /**
     * Resets the in-memory values without touching preferences or isInited, so a later
     * saveAndApply would store these blanks. It also empties defaultSipProxy, so setSipProxy("")
     * then stores "".
     */
    public void clearSettings() {
        phoneNum = "";
        defaultSipProxy = "";
        sipProxy = "";
        sipOutboundProxy = "";
        pairing = false;
        icmDnd = false;
        trunkDnd = false;
        callWaiting = false;
        callWaitingTone = false;
        outboundPort = "";
        secondProxy = "";
        secondProxyPort = "";
        secondOutboundProxy = "";
        secondOutboundPort = "";
        alwaysForward = Config.FORWARD_TYPE_NONE;
        busyForward = Config.FORWARD_TYPE_NONE;
        displayName = "";
        sipNumber = "";
        sipPwd = "";
        dndType = 0;
        busyForwardDst = "";
        alwaysForwardDst = "";
        noAnswerForDst = "";
        noAnserForTime = "";
        dndForwardDst = "";
    }

    /**
     * Resets only the call-feature values and keeps the account and proxy fields.
     */
    public void clearCallSettings() {
        icmDnd = false;
        trunkDnd = false;
        callWaiting = false;
        callWaitingTone = false;
        alwaysForward = Config.FORWARD_TYPE_NONE;
        busyForward = Config.FORWARD_TYPE_NONE;
        dndType = 0;
        busyForwardDst = "";
        alwaysForwardDst = "";
        noAnswerForDst = "";
        noAnserForTime = "";
        dndForwardDst = "";
        // Logs the state through the singleton, which is this same object.
        Log.i(TAG, "clearCallSettings" + Settings.getInstance().toString());
    }
}
