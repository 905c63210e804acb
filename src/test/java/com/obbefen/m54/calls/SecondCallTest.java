package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New call holds the first call and dials a second; tapping the held row swaps them. Unpaid: no conference. */
@RunWith(RobolectricTestRunner.class)
public class SecondCallTest {

    @Test
    public void aSecondCallIsMadeAndSwapped() {
        Phone phone = new Phone();
        phone.call("202");
        phone.click(R.id.flash);
        phone.until(MainActivity.class);
        phone.call("204");
        assertEquals("Alice Chen", phone.text(R.id.hold_call_name1));
        assertEquals("Carol Wu", phone.text(R.id.hold_call_name2));
        String held = phone.top().getString(R.string.call_hold);
        assertEquals(held, phone.text(R.id.hold_call_status1));
        assertEquals(View.GONE, phone.view(R.id.confrence_btn).getVisibility());

        phone.click(R.id.hold_call_layout1);
        phone.runUntil("swapped", () -> phone.gatewayLog().contains("call 202 resumed")
                && held.equals(phone.text(R.id.hold_call_status2)), 5000);
        phone.run(1500);
        assertNotEquals(held, phone.text(R.id.hold_call_status1));
        assertTrue(phone.top() instanceof InCallActivity);
    }
}
