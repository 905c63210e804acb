package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.CallWaiting_waitanswer;
import com.obbefen.m54.DialingActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A caller ringing in while the phone dials out shows the waiting screen; reject returns to dialing. */
@RunWith(RobolectricTestRunner.class)
public class DialingCallWaitingTest {

    @Test
    public void theWaitingCallerIsRejected() throws Exception {
        Phone phone = new Phone();
        phone.far("noanswer 202");
        phone.dial("202");
        phone.until(DialingActivity.class);
        phone.far("ring 204 Carol Wu");
        phone.until(CallWaiting_waitanswer.class);
        assertEquals("Carol Wu", phone.text(R.id.interupt_call_name));

        phone.click(R.id.reject_call_layout);
        phone.until(DialingActivity.class);
        phone.runUntil("rejected", () -> phone.gatewayLog().contains("call 204 ended"), 5000);
        assertTrue(phone.gatewayLog().contains("RejectCall"));
        assertEquals("202", phone.text(R.id.phone_number));
    }
}
