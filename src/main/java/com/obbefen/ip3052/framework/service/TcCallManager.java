/*
 * Bridges the app and a native call-manager library: a static block loads the native libraries
 * once, and the Java wrappers pass calls to the native methods declared at the end. GetInstance
 * builds one shared object and registers it with TcServiceCallback as a call-state listener, so
 * onCallState can clear the in-call flag in Settings. The lowercase wrappers create a
 * single-thread executor if none exists and then call their native method directly; OpenDoor1 is
 * the only one that queues work on that executor, and destroy drains it before tearing the native
 * side down. The On* handlers log an event, pass it unchanged to the TcServiceCallback singleton
 * and return a status code.
 */
package com.obbefen.ip3052.framework.service;

import android.util.Log;

import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.support.Settings;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements the call-state listener only to keep Settings' in-call flag in step with call
 * teardown; the outbound wrappers and On* handlers work without the listener.
 */
public class TcCallManager implements TcServiceCallback.ICallStateListener {

    private static final String TAG = "TcCallManager";
    /**
     * Single-thread executor shared by all wrappers; it is created on demand, set back to null by
     * destroy, and receives tasks only from OpenDoor1, so door-open requests run one at a time in
     * submission order.
     */
    private ExecutorService executor;
    /**
     * Holds the one instance built by GetInstance; because GetInstance is synchronized on the
     * class, reads and writes of this field happen under one lock.
     */
    private static TcCallManager mTcCallManager = null;
    /**
     * Shared generator used only to tag each config() call with an id, so its start log line can
     * be told apart from other config() calls in the log.
     */
    private static final Random random = new Random();

    static {
        // Load libs
        Log.i(TAG, "loading Call Manager JNI");
        // Runs once, when the class is first initialized, so TcServiceCallback.appType must
        // already hold its final value before anything touches TcCallManager; a later change to
        // appType has no effect on which libraries are loaded.
        try {
            System.loadLibrary("avutil");
            System.loadLibrary("avcore");
            System.loadLibrary("avcodec");
            System.loadLibrary("swscale");

            // With appType 0 or 1, the common libraries are followed by os_utils and one
            // product-specific library, in opposite orders for the two types. With any other value
            // only the four common libraries are loaded.
            if (TcServiceCallback.appType == 0) {
                System.loadLibrary("CM_IP3051");
                System.loadLibrary("os_utils");
            } else if (TcServiceCallback.appType == 1) {
                System.loadLibrary("os_utils");
                System.loadLibrary("CM_IP3054");
            }

        } catch (Exception e) {
            // A failure is logged and swallowed here, so class initialization still completes; the
            // native methods are then left unbound.
            Log.i(TAG, "=Load libs failed.=");
            e.printStackTrace();
        }
    }

    /**
     * Being synchronized and static, two threads calling this for the first time still get the
     * same object. The listener is registered only in the branch that creates the instance, so it
     * is added once, however many times this is called.
     */
    public synchronized static TcCallManager GetInstance() {
        if (mTcCallManager == null) {
            mTcCallManager = new TcCallManager();
            TcServiceCallback.addCallSateListener(mTcCallManager);
        }
        return mTcCallManager;
    }

    /**
     * Makes sure the executor exists before the native Init, so a task queued by OpenDoor1 right
     * after init has somewhere to run.
     */
    public void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        Log.i(TAG, "TcCallManager initial");
        Init();
    }

    /**
     * The executor is created even when none exists, so shutdown and awaitTermination always have
     * an object to act on.
     */
    public void destroy() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        Log.i(TAG, "TcCallManager destroy");
        // The executor is shut down and drained before the native manager is destroyed.
        // shutdown() refuses new tasks but lets door-open tasks that are already queued run.
        // Clearing the field makes the next wrapper call create a new executor.
        executor.shutdown();
        try {
            // Long.MAX_VALUE milliseconds makes this wait until every queued OpenDoor task has
            // finished, so native Destroy never runs while such a task is still inside native
            // code.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // On interruption the wait is cut short but the interrupt flag is restored, and
            // Destroy still runs with tasks possibly still executing.
            Thread.currentThread().interrupt();
        }
        Destroy();
        executor = null;
    }

    public void config(String xmlstring) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Random id and calling thread name are logged so that overlapping config() calls on
        // different threads can be matched to their start lines.
        int id = random.nextInt();
        long timer = System.currentTimeMillis();
        Log.e(TAG, "--->Config() Start" + ", id=" + id
                + ", thread=" + Thread.currentThread().getName());

        // Log the configuration in rows of 80 characters, the password masked
        String str = xmlstring.replaceAll("<Line_Password>.*?</Line_Password>", "<Line_Password>***</Line_Password>");
        final int rowLimitLength = 80;
        // Splits into 80-character rows. For a 170-character string, length is 2, giving rows
        // [0,80), [80,160) and a last row [160,170). For exactly 160 characters the last row is
        // empty and is still logged; an empty string yields one empty row.
        int length = str.length() / rowLimitLength;
        String strs[] = new String[length + 1];
        for (int i = 0; i < length; i++) {
            strs[i] = str.substring(rowLimitLength * i, rowLimitLength * (i + 1));
        }
        // The final row takes whatever is left after the full rows, so it holds between 0 and 79
        // characters.
        strs[length] = str.substring(rowLimitLength * length, str.length());
        for (int i = 0; i < strs.length; i++) {
            Log.e(">>>", "--->\t" + strs[i]);
        }
        // Called after logging, so the masked text is in the log even if the native call fails or
        // blocks.
        Config(xmlstring);
    }

    public void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        Log.i(TAG, "TcCallManager start");
        Start();
    }

    /**
     * Marks the phone as in a call before the native MakeCall, so the flag is already set when the
     * call starts. It is cleared by endCall, cancelConferenceCall, or an onCallState event with
     * state 0.
     */
    public void makeCall(final String destination) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Set even if MakeCall later fails; only the clearing paths listed above reset it.
        Settings.getInstance().setInCall(true);
        MakeCall(destination);
    }

    public void singlePagingCall(final String destination) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        SinglePagingCall(destination);
    }

    public void allPagingCall() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        AllPagingCall();
    }

    public void voiceMailCall() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        VoiceMailCall();

    }

    /**
     * Clears the in-call flag before the native EndCall, so Settings reports not in a call even
     * while teardown is still in progress.
     */
    public void endCall() {
        Settings.getInstance().setInCall(false);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        EndCall();
    }
    /**
     * Ending a three-way conference clears the in-call flag in the same way as endCall.
     */
    public void cancelConferenceCall() {
        Settings.getInstance().setInCall(false);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        CancelConferenceCall();
    }

    public void acceptCall() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        AcceptCall();
    }

    public void rejectCall() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        RejectCall();
    }

    public void sendDTMF(final int dtmf) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        SendDTMF(dtmf);
    }

    public void flashCall() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        FlashCall();
    }

    public void holdCall() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        HoldCall();
    }

    /**
     * Calls the native ResumeCall directly, without the executor check the other wrappers make.
     */
    public void resumeCall() {
        ResumeCall();
    }

    /**
     * Like resumeCall, passes straight to native with no executor check.
     */
    public void switchCall() {
        SwitchCall();
    }

    public void transferCall(final String destination) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        TransferCall(destination);
    }

    public void phonePairingIG() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        PhonePairingIG();
    }

    /**
     * Builds a flat Config XML document from the ten arguments in a fixed element order and passes
     * it to native SetIGWANIP, returning its result unchanged. Values are concatenated as they
     * are, so a null argument becomes the text "null" inside its element.
     */
    public int SetIGWANIP_J(
            String IG_WAN_Type,
            String IG_Static_IP,
            String IG_Static_Subnetmask,
            String IG_Static_Gateway_IP,
            String IG_Static_DNS_1,
            String IG_Static_DNS_2,
            String IG_PPPoE_Username,
            String IG_PPPoE_Password,
            String IG_Username,
            String IG_Password) {
        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append("<Config>")
                .append("<Line_IgWanType>" + IG_WAN_Type + "</Line_IgWanType>")
                .append("<Line_IgStaticIp>" + IG_Static_IP + "</Line_IgStaticIp>")
                .append("<Line_IgStaticSubnetMask>" + IG_Static_Subnetmask + "</Line_IgStaticSubnetMask>")
                .append("<Line_IgStaticGatewayIp>" + IG_Static_Gateway_IP + "</Line_IgStaticGatewayIp>")
                .append("<Line_IgStaticDNS1>" + IG_Static_DNS_1 + "</Line_IgStaticDNS1>")
                .append("<Line_IgStaticDNS2>" + IG_Static_DNS_2 + "</Line_IgStaticDNS2>")
                .append("<Line_IgPPPoEUsername>" + IG_PPPoE_Username + "</Line_IgPPPoEUsername>")
                .append("<Line_IgPPPoEPassword>" + IG_PPPoE_Password + "</Line_IgPPPoEPassword>")
                .append("<Line_IgUsername>" + IG_Username + "</Line_IgUsername>")
                .append("<Line_IgPassword>" + IG_Password + "</Line_IgPassword>")
                .append("</Config>");
        // Only the WAN type is logged; the addresses and credentials in the XML stay out of the
        // log.
        Log.i(TAG, "SetIGWANIP_J() =" + IG_WAN_Type);
        return SetIGWANIP(strBuffer.toString());
    }

    /**
     * Same pattern as SetIGWANIP_J for the WiFi security settings. Values are inserted unescaped
     * and the result of native SetIGWiFiSecurity is returned unchanged.
     */
    public int SetIGWiFiSecurity_J(
            String IG_Wifi_Security_Mode,
            String IG_Wifi_Key,
            String IG_Username,
            String IG_Password) {
        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append("<Config>")
                .append("<Line_IgWifiSecurityMode>" + IG_Wifi_Security_Mode + "</Line_IgWifiSecurityMode>")
                .append("<Line_IgWifiKey>" + IG_Wifi_Key + "</Line_IgWifiKey>")
                .append("<Line_IgUsername>" + IG_Username + "</Line_IgUsername>")
                .append("<Line_IgPassword>" + IG_Password + "</Line_IgPassword>")
                .append("</Config>");
        // Logs just the security mode, keeping the key and credentials out of the log.
        Log.d(TAG, "SetIGWiFiSecurity_J() =" + IG_Wifi_Security_Mode);
        return SetIGWiFiSecurity(strBuffer.toString());
    }

    /**
     * Queues the native OpenDoor call and returns 0 right away, so the return value says nothing
     * about whether the door opened. Because the executor has one thread, several requests run in
     * the order they were made. The password is masked in the log.
     */
    public int OpenDoor1(final String odpNumber, final String requestNumber, final String odpPassword) {
        Log.i(TAG, "Begin:OpenDoor1()" + "," + "odpNumber =" + odpNumber + "odpPassword =" + "***");
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The anonymous Runnable captures the final parameters, so the values used are those
        // passed in, even if the task runs later.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                OpenDoor(odpNumber,requestNumber,odpPassword);
            }
        });
        // Fixed 0 is returned; any result from native OpenDoor is dropped inside the task.
        return 0;
    }

    /**
     * Passes a visual state event to TcServiceCallback and returns its result. Around that call it
     * records the call type beforehand and, if the type changed, sets the microphone gain for the
     * new type. Any exception, whether from the delegate or from the gain step, is printed and
     * swallowed.
     */
    public int OnVisualStateChange(int state, String number, String trunkIndex, String optionalReason,
                                   int optional) {

        int res = 0;
        Log.i(TAG, "VisualStateChange"
                + " /state=" + state + " /number=" + number + " /trunkIndex=" + trunkIndex
                + " /optionalReason=" + optionalReason + " /optional=" + optional);
        try {
            // Saved before delegating because the delegate may change callType; the comparison
            // below needs the value from before the event.
            TcServiceCallback.preCallType = TcServiceCallback.getInstance().callType;
            // res takes the delegate's result; if the delegate throws, res stays 0.
            res = TcServiceCallback.getInstance().OnVisualStateChange(state, number, trunkIndex, optionalReason,
                    optional);
            Log.i(TAG, "preCallType:"+TcServiceCallback.preCallType +"/callType:"+ TcServiceCallback.getInstance().callType);
            // Adjust the microphone gain when the call type changes
            if(TcServiceCallback.preCallType != TcServiceCallback.getInstance().callType){
                // Read only when the type changes, so a steady call type costs no read and leaves
                // the current gain alone.
                float micGain = Utils.getMcGainData();
                // Type 0 uses the stored gain as it is, for example 2.0 stays 2.0.
                if (TcServiceCallback.getInstance().callType == 0){
                    Log.i(TAG, "micGain:"+micGain+"/call type:"+TcServiceCallback.getInstance().callType +" Trunk");
                    MediaEngineCoreManager.getInstance().SetMic(micGain);
                }
                if (TcServiceCallback.getInstance().callType == 1){
                    // Type 1 scales the stored gain, for example 2.0 * 0.707 = 1.414. A type other
                    // than 0 or 1 leaves the microphone gain unchanged.
                    float micGainICM = (float) (micGain * 0.707);
                    Log.i(TAG, "micGain float:"+micGainICM+"/call type:"+TcServiceCallback.getInstance().callType +" ICM");
                    MediaEngineCoreManager.getInstance().SetMic(micGainICM);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Logs, forwards to TcServiceCallback and returns 0 even if the delegate throws, since the
     * exception is only printed. The handlers after it follow the same pattern up to OnPlayTone.
     */
    public int OnSipRegistrationStateChange(int account, int state) {
        int res = 0;
        Log.i(TAG, "SipRegistrationStateChange" + account + ":" + state);
        try {
            TcServiceCallback.getInstance().OnSipRegistrationStateChange(account, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Forwards the trunk type; the result is 0 whether or not forwarding succeeds.
     */
    public int OnTrunkTypeStatus(int trunkType) {
        int res = 0;
        Log.i(TAG, "TrunkTypeStatus" + trunkType);
        try {
            TcServiceCallback.getInstance().OnTrunkTypeStatus(trunkType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Four message counts are logged and forwarded in the same order as the parameters.
     */
    public int OnMWIStateChange(int numberNew, int numberNewUrgent, int numberOld, int numberOldUrgent) {
        int res = 0;
        Log.i(TAG, "MWIStateChange"
                + " /numberNew=" + numberNew + " /numberNewUrgent=" + numberNewUrgent
                + " /numberOld=" + numberOld + " /numberOldUrgent=" + numberOldUrgent);

        try {
            TcServiceCallback.getInstance().OnMWIStateChange(numberNew, numberNewUrgent, numberOld, numberOldUrgent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Forwards the four PSTN LED states; exceptions are printed and 0 is returned.
     */
    public int OnTrunkLEDStateChange(int PSTN1, int PSTN2, int PSTN3, int PSTN4) {
        int res = 0;
        Log.i(TAG, "TrunkLEDStateChange"
                + " /PSTN1=" + PSTN1 + " /PSTN2=" + PSTN2
                + " /PSTN3=" + PSTN3 + " /PSTN4=" + PSTN4);

        try {
            TcServiceCallback.getInstance().OnTrunkLEDStateChange(PSTN1, PSTN2, PSTN3, PSTN4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Same pattern for PSTN5 to PSTN8.
     */
    public int OnFxoGwLineStateChange(int PSTN5, int PSTN6, int PSTN7, int PSTN8) {
        int res = 0;
        Log.i(TAG, "FxoGwLineStateChange"
                + " /PSTN5=" + PSTN5 + " /PSTN6=" + PSTN6
                + " /PSTN7=" + PSTN7 + " /PSTN8=" + PSTN8);

        try {
            TcServiceCallback.getInstance().OnFxoGwLineStateChange(PSTN5, PSTN6, PSTN7, PSTN8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Forwards the tone id; failures are printed and the result stays 0.
     */
    public int OnPlayTone(int toneId) {
        int res = 0;
        Log.i(TAG, "OnPlayTone"
                + " /toneId=" + toneId);

        try {
            TcServiceCallback.getInstance().OnPlayTone(toneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;

    }

    /**
     * Unlike the earlier handlers there is no try block, so an exception from the delegate reaches
     * this method's caller. The log line records only the status, not the button type.
     */
    public int OnCallFunctionButtonStatus(int buttonType, int status) {
        int res = 0;
        Log.i(TAG, "status =" + status);
        TcServiceCallback.getInstance().onCallFunctionButtonStatus(buttonType, status);
        return res;
    }

    /**
     * No try block; delegate exceptions propagate, otherwise 0 is returned.
     */
    public int OnProtocolErrorInfo(int errorCode) {
        int res = 0;
        Log.i(TAG, "OnProtocolErrorInfo() errorCode =" +errorCode);
        TcServiceCallback.getInstance().OnProtocolErrorInfo(errorCode);
        return res;
    }

    /**
     * Same as OnProtocolErrorInfo, with no catch around the delegate.
     */
    public int OnHoldErrorInfo(int errorCode) {
        int res = 0;
        Log.i(TAG, "OnHoldErrorInfo() errorCode =" +errorCode);
        TcServiceCallback.getInstance().OnHoldErrorInfo(errorCode);
        return res;
    }

    /**
     * Only state 0 clears the in-call flag; other states leave it as it is. The flag is set to
     * true only by makeCall.
     */
    @Override
    public void onCallState(TcServiceCallback.CallState cs) {
        // Set in call value
        if (cs.state == 0) {
            Settings.getInstance().setInCall(false);
        }
    }

    /**
     * Forwards the discovery result and returns 0 even on failure.
     */
    public int OnFoundIG(int igStatus) {
        int res = 0;
        Log.i(TAG, "OnFoundIG,result:"+igStatus);
        try {
            TcServiceCallback.getInstance().OnFoundIG(igStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Forwards the unregister result; exceptions are printed and swallowed.
     */
    public int OnUnregisterResult(int igSetupStatus) {
        int res = 0;
        Log.i(TAG, "onUnregisterResult,result:"+igSetupStatus);
        try {
            TcServiceCallback.getInstance().OnUnregisterResult(igSetupStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Only the method name is logged; the call-forwarding numbers and feature flags are passed
     * through unlogged, and 0 is returned even if forwarding fails.
     */
    public int OnUserCallParametersInfo(int callWaitingFeature,
                                        int callWaitingToneFeature,
                                        int dndFeature,
                                        int cfnaDelaySec,
                                        String cfnaNumber,
                                        int cfnaFeature,
                                        String cfUnconditionalNumber,
                                        int cfUnconditionalFeature,
                                        String cfbusyNumber,
                                        int cfbusyFeature,
                                        final String agentNumber,
                                        final int agent) {

        int res = 0;
        Log.i(TAG, "OnUserCallParametersInfo");
        try {
            TcServiceCallback.getInstance().OnUserCallParametersInfo(callWaitingFeature,
                    callWaitingToneFeature,
                    dndFeature,
                    cfnaDelaySec,
                    cfnaNumber,
                    cfnaFeature,
                    cfUnconditionalNumber,
                    cfUnconditionalFeature,
                    cfbusyNumber,
                    cfbusyFeature,
                    agentNumber,
                    agent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Arrays are passed through as they are, with arrayCount telling the delegate how many entries
     * to use; none of the contents are logged.
     */
    public int OnPhonebookStateChange(int[] accountIndex, final int[] state, final String[] number, final String[] displayName, final String[] NoAckCount, final int arrayCount) {
        int res = 0;
        Log.i(TAG, "PhonebookStateChange");
        try {
            TcServiceCallback.getInstance().OnPhonebookStateChange(accountIndex, state, number, displayName, NoAckCount, arrayCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Logs each populated door entry and then forwards all seven arrays unchanged. There is no try
     * block, so delegate exceptions reach the caller.
     */
    public int OnODPChange(String[] aryDisplayName,
                           String[] aryODPNumber,
                           String[] aryODPIPInfo,
                           int[] aryODPPort,
                           char[] aryODPPasswordFlag,
                           char[] aryODPStatus,
                           char[] aryODPFailCode) {
        int res = 0;
        // Every array is indexed up to aryDisplayName.length, so each must be at least that long.
        // An entry with an empty ODP number is left out of the log but is still forwarded.
        for (int i = 0; i <aryDisplayName.length; i++) {
            if (aryODPNumber[i].length() != 0) {
                // The char flags are logged as their int codes, so a status char of 1 prints as 1,
                // not as a control character.
                Log.i(TAG,  "OnODPChange()"+ "DisplayName =" + aryDisplayName[i] + ", ODPNumber =" +aryODPNumber[i] + ", ODPIPInfo = "+aryODPIPInfo[i]+", ODPPort"+
                        aryODPPort[i]+", ODPPasswordFlag"+String.valueOf((int) aryODPPasswordFlag[i])+",ODPStatus ="+String.valueOf((int) aryODPStatus[i])+
                        ", ODPFailCode ="+String.valueOf((int) aryODPFailCode[i]));
            }

        }
        TcServiceCallback.getInstance().OnODPChange(aryDisplayName, aryODPNumber,
                aryODPIPInfo, aryODPPort, aryODPPasswordFlag, aryODPStatus, aryODPFailCode);
        return res;
    }

    public int OnIPCameraStateChange(int[] aryType, int[] aryStatus, String[] aryDisplayName, String[] aryURLInfo) {
        int res = 0;
        // Loop bounded by aryDisplayName.length, so the type, status and URL arrays must be at
        // least as long. Entries with an empty URL are not logged but are still forwarded.
        for (int i = 0; i <aryDisplayName.length; i++) {
            if (aryURLInfo[i].length() != 0) {
                Log.i(TAG,  "OnIPCameraStateChange() "+ "Type =" + aryType[i] +", status ="+ aryStatus[i]+ ", DisplayName ="+aryDisplayName[i]+", URLInfo ="+aryURLInfo[i]);
            }

        }

        // Forwarded without a try block; exceptions propagate.
        TcServiceCallback.getInstance().OnIPCameraStateChange(aryType, aryStatus, aryDisplayName, aryURLInfo);
        return res;
    }

    public int OnIGParametersChange(String authenticationResult,String iGWANType,
                                    String iGStatic_IP, String iGStatic_Subnetmask,
                                    String iGStatic_Gateway_IP, String iGStatic_DNS_1,
                                    String iGStatic_DNS_2, String iGPPPoE_Username,
                                    String iGPPPoE_PWD, String iGWifi_Security_Mode,
                                    String iGWifi_Key) {
        int res = 0;
        // Forwards before logging, so if the delegate throws, nothing about this event is logged.
        TcServiceCallback.getInstance().OnIGParametersChange(authenticationResult, iGWANType,
                                                            iGStatic_IP, iGStatic_Subnetmask,
                                                            iGStatic_Gateway_IP, iGStatic_DNS_1,
                                                            iGStatic_DNS_2, iGPPPoE_Username,
                                                            iGPPPoE_PWD, iGWifi_Security_Mode,
                                                            iGWifi_Key);
        // The PPPoE password and WiFi key are masked as ***; all other fields, including the
        // authentication result, are logged in full.
        Log.i(TAG,  "Authentication_Result =" + authenticationResult + ", IG_WAN_Type =" + 
        																iGWANType + ", IG_Static_IP ="+ 
        																iGStatic_IP+ ", IG_Static_Subnetmask ="+
        																iGStatic_Subnetmask+ ", IG_Static_Gateway_IP ="+
        																iGStatic_Gateway_IP+ ", IG_Static_DNS_1 ="+
        																iGStatic_DNS_1+ ", IG_Static_DNS_2 = "+
        																iGStatic_DNS_2+ ", IG_PPPoE_Username = "+
        																iGPPPoE_Username+ ", IG_PPPoE_PWD = "+
        																"***"+ ", IG_Wifi_Security_Mode = "+
        																iGWifi_Security_Mode+ ", IG_Wifi_Key = "+
        																"***");
        return res;
    }

    public int OnIGSystemInfo(int type, int model, int meeting_room, int number_of_PSTN, String version) {

        int res = 0;

        // Logs every system info field, converting the ints with String.valueOf, before forwarding
        // them.
        Log.i(TAG, "OnIGSystemInfo, IGType:"
                +String.valueOf(type) + ", igModel:"
                +String.valueOf(model) + ", meetingroom:"
                +String.valueOf(meeting_room) + ", fxoGwLines:"
                +String.valueOf(number_of_PSTN) + ", version:"
                +version);

        try {
              TcServiceCallback.getInstance().OnIGSystemInfo(type, model, meeting_room, number_of_PSTN, version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Forwards the new-version flag, info and release note; exceptions are printed and 0 is
     * returned.
     */
    public int OnIGNewVersionInfo(int version, String info, String releaseNote) {
        int res = 0;

        Log.i(TAG, "OnIGNewVersionInfo, haveNewVersion:"
                +String.valueOf(version) + ", newVersionInfo:"
                +info + ", newVersionReleaseNote:"
                +releaseNote);

        try {
            TcServiceCallback.getInstance().OnIGNewVersionInfo(version, info, releaseNote);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Forwards the PSTN identity; the result is 0 whether or not forwarding succeeds.
     */
    public int OnPstnDailNumber(int PSTNIdentity) {
        int res = 0;

        Log.i(TAG, "OnPstnDailNumber, pstnx:"
                +String.valueOf(PSTNIdentity));

        try {
            TcServiceCallback.getInstance().OnPstnDailNumber(PSTNIdentity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The SIP password is masked in the log but passed to the delegate in full. There is no try
     * block, so delegate exceptions propagate.
     */
    public int OnRegisterAccountInfo(String sipUserName, String sipUserPassword,
            String IG_FirstProxyServerIP, int IG_FirstProxyServerPort,
            String IG_FirstOutboundProxyServerIP, int IG_FirstOutboundProxyServerPort,
            String IG_SecondProxyServerIP, int IG_SecondProxyServerPort,
            String IG_SecondOutboundProxyServerIP, int IG_SecondOutboundProxyServerPort) {
        int res = 0;

        Log.i(TAG, "OnRegisterAccountInfo, sipUserName:"
                +sipUserName + ", sipUserPassword:"
                +"***" +", IGFirstProxyServerIP:"
                +IG_FirstProxyServerIP + ", IGFirstProxyServerPort:"
                +IG_FirstProxyServerPort + ", IGFirstOutboundProxyServerIP:"
                +IG_FirstOutboundProxyServerIP + ", IGFirstOutboundProxyServerPort:"
                +IG_FirstOutboundProxyServerPort + ", IGSecondProxyServerIP:"
                +IG_SecondProxyServerIP + ", IGSecondProxyServerPort"
                +IG_SecondProxyServerPort + ", IGSecondOutboundProxyServerIP"
                +IG_SecondOutboundProxyServerIP + ", IGSecondOutboundProxyServerPort"
                +IG_SecondOutboundProxyServerPort
        );


        TcServiceCallback.getInstance().OnRegisterAccountInfo(sipUserName, sipUserPassword,
                IG_FirstProxyServerIP, IG_FirstProxyServerPort,
                IG_FirstOutboundProxyServerIP, IG_FirstOutboundProxyServerPort,
                IG_SecondProxyServerIP, IG_SecondProxyServerPort,
                IG_SecondOutboundProxyServerIP, IG_SecondOutboundProxyServerPort);


        return res;
    }

    /**
     * From here on a failed forward returns 1 instead of 0, so callers of these four handlers can
     * tell success from failure. This handler writes no log line.
     */
    public int OnSpecialStatus(int willMakeCallType, int retryCount) {
        int res = 0;

        try {
            TcServiceCallback.getInstance().OnSpecialStatus(willMakeCallType, retryCount);
        } catch (Exception e) {
            e.printStackTrace();
            res = 1;
        }

        return res;
    }

    /**
     * Logs all number-range bounds as start and end pairs and forwards them in parameter order;
     * returns 1 if the delegate throws.
     */
    public int OnSpecialNumber(String vmStartNumber, String vmEndNumber,
                               String pageNumber,
                               String pagingGroupStartNumber,
                               String pagingGroupEndNumber,
                               String pstnStart, String pstnEnd, String trunkStart, String trunkEnd, String groupStart, String groupEnd) {
        int res = 0;

        Log.i(TAG, "OnSpecialNumber, vmStartNumber:"
                +vmStartNumber + ", vmEndNumber:"
                +vmEndNumber + ", pageNumber:"
                +pageNumber + ", pagingGroupStar:"
                +pagingGroupStartNumber + ", pagingGroupEnd:"
                +pagingGroupEndNumber + ", pstnStart:"
                +pstnStart + ", pstnEnd:"
                +pstnEnd + ", trunkStart:"
                +trunkStart + ", trunkEnd:"
        +trunkEnd + ", groupStart:"
        +groupStart + ", groupEnd:"
        +groupEnd);

        try {
            TcServiceCallback.getInstance().OnSpecialNumber(vmStartNumber, vmEndNumber,
                    pageNumber,
                    pagingGroupStartNumber,
                    pagingGroupEndNumber,
                    pstnStart,
                    pstnEnd,
                    trunkStart,
                    trunkEnd,
                    groupStart,
                    groupEnd);
        } catch (Exception e) {
            e.printStackTrace();
            res = 1;
        }

        return res;
    }

    /**
     * Forwards the meeting room range; 1 on exception, otherwise 0.
     */
    public int OnMeetingroomNumber(String meetingroomStartNumber, String meetingroomEndNumber) {
        int res = 0;

        Log.i(TAG, "OnMeetingroomNumber, meetingroomStartNumber:"
                +meetingroomStartNumber + ", meetingroomEndNumber:"
                +meetingroomEndNumber);

        try {
            TcServiceCallback.getInstance().OnMeetingroomNumber(meetingroomStartNumber, meetingroomEndNumber);
        } catch (Exception e) {
            e.printStackTrace();
            res = 1;
        }

        return res;
    }

    /**
     * Forwards whether a new version was found; 1 on exception, otherwise 0.
     */
    public int OnNewVersionAps(int found) {
        int res = 0;

        Log.i(TAG, "OnNewVersionAps:" + found);

        try {
            TcServiceCallback.getInstance().OnNewVersionAps(found);
        } catch (Exception e) {
            e.printStackTrace();
            res = 1;
        }

        return res;
    }

    // native functions
    /*
     * @brief Initial the call manager
     */
    private native int Init();
    /*
     * @brief Start the call manager and create receiver/sender/handler thread
     */
    public native int Start();

    /*
     * @brief Destroy the call manager, exiting all threads
     */
    public native int Destroy();
    /*
     * @brief Config IG for touch Control Interface
     */
    public native int Config(String xmlString);
    /*
     * @brief Set IG update account username/password
     */
    public native int SetIGAuthenticate(String username, String password);
    /*
     * @brief Remove IG table by table name
     */
    public native int SetIGRemoveTable(String[] strings, int num);
    /*
     * @brief Set IG WAN parameters
     */
    public native int SetIGWANIP(String xmlString);
    /*
     * @brief Set IG WiFi security parameters
     */
    public native int SetIGWiFiSecurity(String xmlString);
    /*
     * @brief Start IG upgrade test
     */
    public native int StartIGUpgrade();
    /*
     * @brief Check IG upgrade test
     */
    public native int CheckIGUpgrade(String strings);
    /*
     * @brief Register account to SIP Server
     * @param[in] Account Index, 0 ~ 3
     */
    public native int Register(int accountIndex);
    /*
     * @brief Unregister from SIP Server
     * @param[in] Account Index, 0 ~ 3
     */
    public native int Unregister(int accountIndex);
    /*
     * @brief Reregister an account
     * @param[in] Account Index, 0 ~ 3
     */
    public native int Reregister(int accountIndex);
    /*
     * @brief Stop register flow
     * @param[in] Account Index, 0 ~ 3
     */
    public native int StopRegister(int accountIndex);
    /*
     * @brief Send register to SIP Server, this will send register now, no random
     * @param[in] Account Index, 0 ~ 3
     */
    public native int SendRegister(int accountIndex);
    /*
     * @brief Send UDP Keep Alive to SIP Server
     * @param[in] Account Index, 0 ~ 3
     */
    public native int SendKeepAlive(int accountIndex);
    /*
     * @brief Make a call to Destination
     * @param[in] Call destination. XXXX for ICM, 0XXX-XXX-XXXX for trunk
     */
    public native int MakeCall(String destination);
    /*
     * @brief Send single page call to Page#
     * @param[in] Call destination. Page#
     */
    private native int SinglePagingCall(String number);
    /*
     * @brief Send All page call
     * @param[in] None
     */
    private native int AllPagingCall();
    /*
     * @brief Check VoiceMail
     * @param[in] None
     */
    private native int VoiceMailCall();
    /*
     * @brief Acccept a incoming call
     * @param[in] None
     */
    private native int AcceptCall();
    /*
     * @brief End the current call
     * @param[in] None
     */
    private native int EndCall();
    /*
     * @brief Hold and accept the 2nd call
     * @param[in] None
     */
    public native int HoldAndAnswerCall();
    /*
     * @brief Release and accept the 2nd call
     * @param[in] None
     */
    public native int ReleaseAndAnswerCall();
    /*
     * @brief Start a three way conference
     * @param[in] None
     */
    public native int ThreeWayConferenceCalll();
    /*
     * @brief Cancel the three way conference
     * @param[in] None
     */
    private native int CancelConferenceCall();
    /*
     * @brief IGCP start
     * @param[in] int IGCP Start mode, 3 means IGCP discover by MulticastIGCPMsg, 2 means IGCP discover by BroadcastIGCPMsg
     * @param[in] String Destination subnet, If IGCPMode is 2, otherwise inPackage is null string
     */
    public native int IGCPStart(int IGCPMode, String inPackage);
    /*
     * @brief IGCP Stop
     * @param[in] int IGCP Stop mode, 1 means stop discover, 2 means hand off to FTC, 3 means get IG information
     */
    public native int IGCPStop(int IGCPResult);
    /*
     * @brief Set IG default value
     * @param[in] none
     */
    public native int IgcpSetDefault();
    /*
     * @brief Reject a incoming call
     * @param[in] None
     */
    private native int RejectCall();
    /*
     * @brief Send DTMF signaling
     * @param[in] 30 Digit in Enumerated DTMF Type
     */
    private native int SendDTMF(int digit);
    /*
     * @brief Send Hook Flash
     * @param[in] None
     */
    private native int FlashCall();
    /*
     * @brief Cancel an outgoing call
     * @param[in] None
     */
    public native int CancelCall();//Cancel an outgoing call
    /*
     * @brief Hold an incoming call
     * @param[in] None
     */
    private native int HoldCall();
    /*
     * @brief Resume current call
     * @param[in] None
     */
    private native int ResumeCall();
    /*
     * @brief Switch call
     * @param[in] None
     */
    private native int SwitchCall();
    /*
     * @brief Transfer a call to destination
     * @param[in] Call destination. XXXX for ICM, 0XXX-XXX-XXXX for trunk
     */
    private native int TransferCall(String destination);
    /*
     * @brief Initial clog in Java
     * @param[in] Log path in file system
     */
    public native int InitObbefenLog(String path);
    /*
     * @brief Print clog in Java
     * @param[in] Log level, tag name, and log
     */
    public native int OutputObbefenLog(int level, String tag, String log);
    /*
     * @brief Destroy clog in Java
     * @param[in] none
     */
    public native int CloseLogFile();
    /*
     * @brief Enable libXms log by level
     * @param[in] 0 for disable libXms log, 1 for enable libXms log
     */
    public native int OpenLog(int level);
    /*
     * @brief Phone Pair with keypas
     * @param[in] none
     */
    private native int PhonePairingIG();
    /*
     * @brief open door device
     */
    public native int OpenDoor(String odpNumber,String requestNumber,String odpPassword);
    /*
     * @brief CLogoutIgSetup
     */
    public native int LogoutIgSetup(int mask);
    /*
     * @brief InquireLiveStatus
     * @param[in] none
     */
    public native int InquireLiveStatus();
    /*
     * @brief ResetFxoGwLine
     */
    public native int ResetFxoGwLine(int accountNumber);
    /**
     * Public static flag shared by all code that can see this class. Within this class it is only
     * declared and starts as false.
     */
    public static boolean switchAccount = false;

}
