package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.CallWaiting_waitanswer;
import com.obbefen.m54.DialingActivity;
import com.obbefen.m54.IncomingActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A caller ringing in while the phone dials out, or the phone dialing out while a caller rings, shows the waiting screen; reject returns to dialing. */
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

        // a line key dials out while a caller rings: the caller waits, not logged as missed
        phone.far("hangup 202");
        phone.until(MainActivity.class);
        phone.far("noanswer 801");
        phone.far("ring 202 Alice Chen");
        phone.until(IncomingActivity.class);
        phone.click(R.id.line1);
        phone.until(CallWaiting_waitanswer.class);
        assertEquals(0, phone.missed("202"));
    }
}
