package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.support.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History tab, not purchased: neither the header nor a swipe opens the door-phone list. */
@RunWith(RobolectricTestRunner.class)
public class CallLogDoorPhoneLockedTest {

    private final Host host = new Host();

    @Test
    public void withoutThePurchaseTheDoorPhoneListStaysShut() {
        host.pair();
        long now = System.currentTimeMillis();
        Tabs.logCall("202", CallLog.LOG_OUTGOING, now - 1000, "Alice Chen", 0);
        Tabs.logCall("8001", CallLog.LOG_INCOMING, now, "Front Door", 0, 7);
        Tabs.show(host, 1);

        Tabs.touch(host, host.view(R.id.log_type2), 20, 20);
        Tabs.touch(host, host.view(R.id.call_log), 300, 20);
        assertEquals(View.INVISIBLE, host.view(R.id.log_type_line2).getVisibility());
        ListView list = host.view(R.id.call_log);
        assertEquals(1, list.getCount());
        assertEquals("202", Tabs.text(Tabs.logRow(host, 0), R.id.number));
    }
}
