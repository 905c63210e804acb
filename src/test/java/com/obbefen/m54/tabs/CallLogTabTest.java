/*
 * Checks the history tab with a phone contact. Rows come newest first and take their names from
 * the phone's contacts, and a tap on a call row calls back with the callee name. Page rows each
 * page the number they were logged with.
 */
package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.obbefen.m54.HostContacts;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History tab: the calls, newest first, named from the phone's contacts; a tap calls back, a page row pages its own number. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTabTest {

    @Test
    public void theLogListsCallsNewestFirstAndATapCallsBack() throws Exception {
        Phone host = new Phone();
        HostContacts.add("Dana Wang", "0911222333");
        Tabs.called(host, "202");
        Tabs.show(host, 1);
        // Rung while the tab is showing, so the list must pick up the new row without being
        // reopened.
        Tabs.refused(host, "0911222333");

        ListView list = host.view(R.id.call_log);
        assertEquals(2, list.getCount());
        View missed = Tabs.logRow(host, 0);
        assertEquals("Dana Wang", Tabs.text(missed, R.id.contact_name));
        assertEquals("0911222333", Tabs.text(missed, R.id.number));
        // The missed call's row shows its extra contact view.
        assertEquals(View.VISIBLE, missed.findViewById(R.id.contact_ex).getVisibility());
        View alice = Tabs.logRow(host, 1);
        assertEquals("Alice Chen", Tabs.text(alice, R.id.contact_name));

        alice.performClick();
        // The callback passes the contact's name as the callee along with the number.
        assertEquals("Alice Chen", Tabs.dialed(host, "202").getString("com.astrotek.com.sap.CALLEE"));
        Tabs.hangUp(host);

        Tabs.show(host, 0);   // a page from the contacts (600), then one from the keypad (allpage)
        Tabs.tapContact(host, "Broadcast");
        host.click(R.id.broadcast_start);
        Tabs.dialed(host, "600");
        Tabs.hangUp(host);
        // Dialing 600 from the keypad pages all, so this page is logged as "allpage", unlike the
        // contact's 600.
        host.dial("600");
        host.click(R.id.broadcast_start);
        Tabs.dialed(host, "allpage");
        Tabs.hangUp(host);
        Tabs.show(host, 1);
        assertEquals("allpage", Tabs.text(Tabs.logRow(host, 0), R.id.number));
        Tabs.logRow(host, 0).performClick();
        // The allpage row opens the broadcast dialog, and cancel closes it without dialing.
        host.click(R.id.broadcast_cancel);
        assertEquals("600", Tabs.text(Tabs.logRow(host, 1), R.id.number));
        Tabs.logRow(host, 1).performClick();
        host.click(R.id.broadcast_start);
        // The older row pages 600, the number it was logged with.
        Tabs.dialed(host, "600");
    }
}
