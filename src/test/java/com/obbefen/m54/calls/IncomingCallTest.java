package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.IncomingActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A far party rings in: the incoming screen shows it, Answer connects, its hang-up ends the call. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void aRingingCallerIsShownAndAnswered() throws Exception {
        Phone phone = new Phone();
        phone.far("ring 204 Carol Wu");
        phone.until(IncomingActivity.class);
        assertEquals("Carol Wu", phone.text(R.id.name));
        assertEquals("204", phone.text(R.id.phone_number));

        phone.click(R.id.answer);
        phone.until(InCallActivity.class);
        assertTrue(phone.gatewayLog().contains("AcceptCall"));
        assertEquals("Carol Wu", phone.text(R.id.name));
        // Keeps the call up for 1.5 s before the far side hangs up.
        phone.run(1500);
        phone.far("hangup");
        phone.until(MainActivity.class);
        // Log type 1 is an answered incoming call; the other tests expect 0 for outgoing and 2 for
        // missed.
        assertEquals("204 1 Carol Wu", phone.lastLog()[0]);
    }
}
