package com.obbefen.m54.background;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m54.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mobile calls and SIP calls: a ringing mobile call holds the SIP call; a SIP call during a mobile call is refused. */
@RunWith(RobolectricTestRunner.class)
public class MobileCallTest {

    private final Host host = new Host();

    private void mobile(int state) {
        shadowOf((TelephonyManager) ObbefenApp.getAppInstance().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "0912345678");
        host.run(300);
    }

    @Test
    public void aRingingMobileCallHoldsTheSipCallAndASipCallDuringAMobileCallIsRefused() {
        host.pair();
        // a connected SIP call, as the native side reports it (no call model in the stand-in yet)
        TcCallManager.GetInstance().OnVisualStateChange(2, "202", "Alice Chen", "", 0);
        host.run(300);
        mobile(TelephonyManager.CALL_STATE_RINGING);
        host.runUntil("HoldCall", () -> host.gatewayLog().contains("HoldCall"), 5000);

        // that call is over; the mobile call is answered, and a SIP call comes in
        TcCallManager.GetInstance().OnVisualStateChange(0, "202", "Alice Chen", "", 0);
        mobile(TelephonyManager.CALL_STATE_OFFHOOK);
        TcCallManager.GetInstance().OnVisualStateChange(3, "203", "Bob Lin", "", 0);
        host.runUntil("RejectCall", () -> host.gatewayLog().contains("RejectCall"), 5000);
    }
}
