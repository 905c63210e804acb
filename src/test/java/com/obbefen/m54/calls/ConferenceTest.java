/*
 * Sets the bought flag, places calls to 202 and 204 with flash between them, and checks the
 * conference button, the conference screen and the gateway's join of both calls, then that ending
 * leaves the main screen.
 */
package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obbefen.log.BillingActivity;
import com.obbefen.m54.ConferenceActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bought: with two calls the conference button joins them in a meeting room. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    @Test
    public void twoCallsAreJoinedInAConference() {
        Phone phone = new Phone();
        // The bought status is set before the calls; SecondCallTest expects the button GONE
        // without it.
        BillingActivity.setBoughtStatus(true);
        phone.call("202");
        // flash returns to the main screen with the first call kept, so call("204") can dial from
        // the keypad tab.
        phone.click(R.id.flash);
        phone.until(MainActivity.class);
        phone.call("204");
        assertEquals(View.VISIBLE, phone.view(R.id.confrence_btn).getVisibility());

        phone.click(R.id.confrence_btn);
        phone.until(ConferenceActivity.class);
        String title = phone.top().getString(R.string.conf_title);
        phone.runUntil("conference", () -> title.equals(phone.text(R.id.confrence_title)), 5000);
        assertTrue(phone.gatewayLog().contains("conference 202 204"));
        assertEquals("Alice Chen", phone.text(R.id.hold_call_name1));
        assertEquals("Carol Wu", phone.text(R.id.hold_call_name2));
        phone.click(R.id.end);
        phone.until(MainActivity.class);
        assertTrue(phone.gatewayLog().contains("EndCall"));
    }
}
