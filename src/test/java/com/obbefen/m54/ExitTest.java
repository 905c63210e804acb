/*
 * Drives a paired app through the menu's Exit and checks, through the gateway's command log and
 * the host's state, that it unregisters, stops and leaves no service or screen running. It then
 * launches again and checks that the app registers at once and sends the stored mobile number
 * again.
 */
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
        // The number is typed on the personal-information screen, so it can be looked for in the
        // settings and the log after the restart.
        MainActivity main = host.pair("0988123456");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
        // Stopped services and finishing activities are only torn down on later looper turns,
        // which the host's steps run during these 500 ms.
        host.run(500);
        assertTrue(host.gatewayLog().contains("Unregister 0"));
        assertTrue(host.gatewayLog().contains("IGCPStop 1"));
        // Null means the host has destroyed and dropped the service's controller.
        assertEquals(null, host.service(DomainService.class));
        assertEquals(null, host.top());

        // The log's size marks where the second start begins, so the last check sees only commands
        // sent after the relaunch.
        int mark = host.gatewayLog().size();
        host.launch();
        host.runUntil("registered", () -> TcServiceCallback.getInstance().lineStatus == 1, 5000);
        assertTrue(host.tab() instanceof ContactsActivity);
        // This differs from the first start, which logs "IGCPStart 1 1.0.0".
        assertTrue(host.gatewayLog().contains("IGCPStart 0 1.0.0"));
        host.run(1500);   // the phonebook again
        // the gateway keeps the mobile number the wizard sent; the next start sends it again
        assertEquals("0988123456", com.obbefen.m54.support.Settings.getInstance().getPhoneNum());
        assertTrue(host.gatewayLog().subList(mark, host.gatewayLog().size()).stream()
                .anyMatch(l -> l.contains("<System_Mobile_Num>0988123456</System_Mobile_Num>")));
    }
}
