package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.CallWaiting_hold;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A second caller while the call is held shows the held call-waiting screen; reject refuses it. */
@RunWith(RobolectricTestRunner.class)
public class HeldCallWaitingTest {

    @Test
    public void aWaitingCallIsRejected() throws Exception {
        Phone phone = new Phone();
        phone.call("202");
        phone.click(R.id.hold);
        phone.runUntil("held", () -> phone.gatewayLog().contains("call 202 held"), 5000);
        // The ring command carries no name, yet the screen below is expected to show Carol Wu.
        phone.far("ring 204");
        phone.until(CallWaiting_hold.class);
        assertEquals("Alice Chen", phone.text(R.id.hold_call_name1));
        assertEquals("Carol Wu", phone.text(R.id.hold_call_name2));

        phone.click(R.id.endcall2);
        phone.until(InCallActivity.class);
        phone.runUntil("rejected", () -> phone.gatewayLog().contains("call 204 ended"), 5000);
        assertTrue(phone.gatewayLog().contains("RejectCall"));
        // The regex accepts any one-digit log type, so only the number and name of the newest row
        // are pinned.
        assertTrue(phone.lastLog()[0].matches("204 \\d Carol Wu"));
    }
}
