/*
 * Rings 202 with no name, refuses it on the incoming screen, and checks RejectCall, the ended call
 * and the newest log row.
 */
package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.IncomingActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Refusing a ringing call rejects it at the gateway and logs a missed call. */
@RunWith(RobolectricTestRunner.class)
public class RefuseCallTest {

    @Test
    public void aRefusedCallIsLoggedAsMissed() throws Exception {
        Phone phone = new Phone();
        // The ring command carries no name, yet the incoming screen is expected to show Alice
        // Chen.
        phone.far("ring 202");
        phone.until(IncomingActivity.class);
        assertEquals("Alice Chen", phone.text(R.id.name));
        phone.click(R.id.refuse);
        phone.until(MainActivity.class);
        assertTrue(phone.gatewayLog().contains("RejectCall"));
        assertTrue(phone.gatewayLog().contains("call 202 ended"));
        // Log type 2 is the missed type that Phone.missed counts.
        assertEquals("202 2 Alice Chen", phone.lastLog()[0]);
    }
}
