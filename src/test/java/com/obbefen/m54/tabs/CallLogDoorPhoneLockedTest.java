/*
 * Without the purchase, touching the door-phone header and touching the list off to the side both
 * leave the door-phone indicator hidden. The list stays on the ordinary calls, which do not
 * include the door phone's ring.
 */
package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History tab, not purchased: neither the header nor a swipe opens the door-phone list. */
@RunWith(RobolectricTestRunner.class)
public class CallLogDoorPhoneLockedTest {

    @Test
    public void withoutThePurchaseTheDoorPhoneListStaysShut() throws Exception {
        Phone host = new Phone();
        Tabs.called(host, "202");
        Tabs.refused(host, "8001");   // the door phone rings
        Tabs.show(host, 1);

        Tabs.touch(host, host.view(R.id.log_type2), 20, 20);
        Tabs.touch(host, host.view(R.id.call_log), 300, 20);
        // The second type's indicator stays invisible, so the view did not switch.
        assertEquals(View.INVISIBLE, host.view(R.id.log_type_line2).getVisibility());
        ListView list = host.view(R.id.call_log);
        // Only the outgoing call is listed; the door phone's refused ring is not in this list.
        assertEquals(1, list.getCount());
        assertEquals("202", Tabs.text(Tabs.logRow(host, 0), R.id.number));
    }
}
