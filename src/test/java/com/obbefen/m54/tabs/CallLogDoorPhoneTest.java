package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.obbefen.log.BillingActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History tab, purchased: a swipe shows the door phones' calls, the header the others again. */
@RunWith(RobolectricTestRunner.class)
public class CallLogDoorPhoneTest {

    @Test
    public void aSwipeShowsTheDoorPhoneListOnceBought() throws Exception {
        Phone host = new Phone();
        BillingActivity.setBoughtStatus(true);   // the store's answer once the user has bought it
        Tabs.called(host, "202");
        Tabs.refused(host, "8001");   // the door phone rings
        Tabs.show(host, 1);
        ListView list = host.view(R.id.call_log);
        assertEquals("202", Tabs.text(Tabs.logRow(host, 0), R.id.number));

        Tabs.touch(host, list, 300, 20);
        assertEquals(View.VISIBLE, host.view(R.id.log_type_line2).getVisibility());
        list = host.view(R.id.call_log);
        assertEquals(1, list.getCount());
        assertEquals("Front Door", Tabs.text(Tabs.logRow(host, 0), R.id.contact_name));

        Tabs.touch(host, host.view(R.id.log_type), 20, 20);
        assertEquals(View.VISIBLE, host.view(R.id.log_type_line).getVisibility());
        assertEquals("202", Tabs.text(Tabs.logRow(host, 0), R.id.number));
    }
}
