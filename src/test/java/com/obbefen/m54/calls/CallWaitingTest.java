package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.InterruptActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A second caller during a call shows the call-waiting screen; answering holds the first call. */
@RunWith(RobolectricTestRunner.class)
public class CallWaitingTest {

    @Test
    public void aWaitingCallIsAnsweredByHoldAndAnswer() throws Exception {
        Phone phone = new Phone();
        phone.call("202");
        phone.far("ring 204 Carol Wu");
        phone.until(InterruptActivity.class);
        assertEquals("Carol Wu", phone.text(R.id.interupt_call_name));
        // phone_number shows the number of the call already up (202), not the new caller's.
        assertEquals("202", phone.text(R.id.phone_number));

        phone.click(R.id.switch_call);
        phone.until(InCallActivity.class);
        phone.runUntil("answered", () -> phone.gatewayLog().contains("call 204 answered"), 5000);
        phone.run(1000);
        // HoldAndAnswerCall in the gateway log shows the switch was sent as the gateway's combined
        // hold-and-answer command.
        assertTrue(phone.gatewayLog().contains("HoldAndAnswerCall"));
        assertEquals("Alice Chen", phone.text(R.id.hold_call_name1));
        assertEquals("Carol Wu", phone.text(R.id.hold_call_name2));
        // Row 1 is the first caller, now held; row 2 is the new caller.
        assertEquals(phone.top().getString(R.string.call_hold), phone.text(R.id.hold_call_status1));
    }
}
