/*
 * Dials 202 from the keypad tab, follows it from the dialing screen to the in-call screen, ends it
 * after two seconds and checks the newest call-log row.
 */
package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.DialingActivity;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An extension dialed from the keypad rings, answers, and ends with an outgoing call-log row. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    @Test
    public void aDialedExtensionRingsAnswersAndIsLoggedWithItsDuration() {
        Phone phone = new Phone();
        phone.dial("202");
        phone.until(DialingActivity.class);
        assertEquals("Alice Chen", phone.text(R.id.name));
        assertEquals("202", phone.text(R.id.phone_number));
        assertTrue(phone.gatewayLog().contains("MakeCall '202'"));

        phone.until(InCallActivity.class);
        assertEquals("Alice Chen", phone.text(R.id.name));
        // This 2000 ms run is the lower bound that the duration check relies on.
        phone.run(2000);
        phone.click(R.id.end);
        phone.until(MainActivity.class);
        assertTrue(phone.gatewayLog().contains("EndCall"));
        String[] log = phone.lastLog();
        assertEquals("202 0 Alice Chen", log[0]);
        // The duration is stored as text in ms; log[1] is passed as the failure message so the
        // actual value shows.
        assertTrue(log[1], Integer.parseInt(log[1]) >= 2000);
    }
}
