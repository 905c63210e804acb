package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Function tab: the broadcast dialog's start pages all; its stop ends the broadcast. */
@RunWith(RobolectricTestRunner.class)
public class FunctionBroadcastTest {

    private final Host host = new Host();

    @Test
    public void startPagesAllAndStopEndsIt() {
        host.pair();
        Tabs.show(host, 2);
        host.click(R.id.image_broadcast);
        host.click(R.id.broadcast_start);
        Tabs.dialed(host, "allpage");
        host.back();   // back to the tabs while the broadcast goes on

        host.runUntil("the tabs", () -> host.tab() != null, 10000);
        assertFalse(host.gatewayLog().contains("EndCall"));
        host.click(R.id.image_broadcast);
        assertEquals(View.VISIBLE, host.view(R.id.broadcast_stop).getVisibility());
        host.click(R.id.broadcast_stop);
        assertTrue(host.gatewayLog().contains("EndCall"));
    }
}
