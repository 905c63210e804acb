package com.obbefen.m54;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The menu's Exit, and the start after it. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    private final Host host = new Host();

    @Test
    public void exitUnregistersAndStopsTheServices_andTheNextStartRegistersAtOnce() {
        MainActivity main = host.pair();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
        host.run(500);
        assertTrue(host.gatewayLog().contains("Unregister 0"));
        assertTrue(host.gatewayLog().contains("IGCPStop 1"));
        assertEquals(null, host.service(DomainService.class));
        assertEquals(null, host.top());

        host.launch();
        host.runUntil("registered", () -> TcServiceCallback.getInstance().lineStatus == 1, 5000);
        assertTrue(host.tab() instanceof ContactsActivity);
        assertTrue(host.gatewayLog().contains("IGCPStart 0 1.0.0"));
    }
}
