package com.obbefen.m54.background;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mobile calls and SIP calls: a ringing mobile call holds the SIP call; a SIP call during a mobile call is refused. */
@RunWith(RobolectricTestRunner.class)
public class MobileCallTest {

    private Phone phone;

    private void mobile(int state) {
        shadowOf((TelephonyManager) ObbefenApp.getAppInstance().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "0912345678");
        phone.run(300);
    }

    @Test
    public void aRingingMobileCallHoldsTheSipCallAndASipCallDuringAMobileCallIsRefused() throws Exception {
        phone = new Phone();
        phone.call("202");
        mobile(TelephonyManager.CALL_STATE_RINGING);
        String held = phone.top().getString(R.string.call_hold);
        phone.runUntil("held", () -> held.equals(phone.text(R.id.hold_call_status1)), 5000);
        assertTrue(phone.gatewayLog().containsAll(java.util.List.of("HoldCall", "call 202 held")));

        // the held party hangs up; the mobile call is answered, and a SIP call comes in
        phone.far("hangup");
        phone.until(MainActivity.class);
        mobile(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.far("ring 204");
        phone.runUntil("refused", () -> phone.gatewayLog().contains("call 204 ended"), 5000);
        assertTrue(phone.gatewayLog().contains("RejectCall"));
        phone.run(1000);
        assertTrue(phone.top() instanceof MainActivity);
    }
}
