/*
 * Dials the offline extension 203 and checks that the gateway log shows the call busy and then
 * ended, that the app is back on the main screen, and that the line error status holds the text of
 * error_code_486.
 */
package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An offline extension gives busy: the dialing screen closes and the status line shows the error. */
@RunWith(RobolectricTestRunner.class)
public class BusyCallTest {

    @Test
    public void anOfflineExtensionIsBusy() {
        Phone phone = new Phone();
        phone.dial("203");
        phone.runUntil("busy", () -> phone.gatewayLog().contains("call 203 busy"), 5000);
        phone.until(MainActivity.class);
        // Gives the main screen a second before the status text is read.
        phone.run(1000);
        assertEquals(phone.top().getString(R.string.error_code_486), phone.text(R.id.line_error_status));
        assertTrue(phone.gatewayLog().contains("call 203 ended"));
    }
}
