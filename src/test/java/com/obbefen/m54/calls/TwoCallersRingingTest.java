package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.CallWaiting_ringing;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.IncomingActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two callers ringing in show both on the call-waiting screen; tapping the second answers it, the first still rings. */
@RunWith(RobolectricTestRunner.class)
public class TwoCallersRingingTest {

    @Test
    public void theSecondCallerIsAnswered() throws Exception {
        Phone phone = new Phone();
        phone.far("ring 202 Alice Chen");
        phone.until(IncomingActivity.class);
        phone.far("ring 204 Carol Wu");
        // A second ring while IncomingActivity is on top is expected to bring up
        // CallWaiting_ringing.
        phone.until(CallWaiting_ringing.class);
        assertEquals("Alice Chen", phone.text(R.id.hold_call_name1));
        assertEquals("Carol Wu", phone.text(R.id.hold_call_name2));

        // Row 2 is the second caller; tapping it answers that call, with SwitchCall in the gateway
        // log.
        phone.click(R.id.hold_call_layout2);
        phone.until(InCallActivity.class);
        phone.runUntil("answered", () -> phone.gatewayLog().contains("call 204 answered"), 5000);
        assertTrue(phone.gatewayLog().contains("SwitchCall"));
        assertEquals(0, phone.missed("202"));   // Alice still rings
    }
}
