/*
 * Drives the gateway's WAN settings from a logged-in phone. It covers a PPPoE change the gateway
 * refuses, an out-of-range address that is rejected before sending, and a static IP sent after an
 * incoming call interrupts the screen. It then checks that the saved values are read back after
 * logging out and in again. Every change is submitted through the done helper.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.m54.IncomingActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.setting.ig7200.IpSettings;
import com.obbefen.m54.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway's WAN: a static IP needs its addresses, the gateway refuses a bad one, a new one is read back. */
@RunWith(RobolectricTestRunner.class)
public class WanTest {

    private final Phone host = new Phone();

    /**
     * Submits the page: next, then the dialog's neutral button, then a wait for the settings list
     * and another 500 ms so the gateway's reply and any toast arrive before the caller asserts.
     */
    private void done() {
        host.click(R.id.setting_next);
        Nav.button(host, DialogInterface.BUTTON_NEUTRAL);
        host.runUntil("the IG list", () -> host.top() instanceof ListIGSettings, 10000);
        host.run(500);
    }

    @Test
    public void aStaticWanAddressIsKeptByTheGatewayAndReadBackAtTheNextLogin() throws Exception {
        Nav.igLogin(host);
        host.click(R.id.ig_wan_ip);
        // DHCP is the starting mode, and it is still DHCP after the refusal below.
        assertEquals("DHCP", Nav.pref(host, "net_mode", null).getSummary());
        Nav.pref(host, "net_mode", "2");
        done();
        assertTrue(host.gatewayLog().stream().anyMatch(l -> l.startsWith("SetIGWANIP '<Config><Line_IgWanType>PPPoE<")));
        // The gateway refused the PPPoE config, so the failure toast shows.
        assertEquals(host.top().getString(R.string.login_failed_reason_3), Nav.toast());

        host.click(R.id.ig_wan_ip);
        assertEquals("DHCP", Nav.pref(host, "net_mode", null).getSummary());
        Nav.pref(host, "net_mode", "1");
        // An octet of 300 is over 255, so the address is not accepted: its summary stays empty and
        // next reports an empty IP.
        Nav.pref(host, "ip_address", "192.168.10.300");
        assertEquals("", Nav.pref(host, "ip_address", null).getSummary());
        host.click(R.id.setting_next);
        assertEquals(host.top().getString(R.string.ip_settings_empty_ip), Nav.toast());
        Nav.pref(host, "ip_address", "192.168.10.20");
        Nav.pref(host, "netmask", "255.255.255.0");
        Nav.pref(host, "gateway", "192.168.10.1");
        Nav.pref(host, "dns1", "192.168.10.1");
        // a call rings in and ends before Done: the change is still sent
        host.far("ring 204");
        host.until(IncomingActivity.class);
        host.far("hangup");
        // Getting back to the IP settings screen after the call shows that the typed values
        // survive the call screens.
        host.until(IpSettings.class);
        done();
        assertTrue(host.gatewayLog().contains("WAN Static IP 192.168.10.20"));

        host.back();
        // Logout is awaited in the gateway log so that the next login starts a new session.
        host.runUntil("logged out", () -> host.gatewayLog().contains("LogoutIgSetup 0"), 10000);
        Nav.login(host);
        host.click(R.id.ig_wan_ip);
        assertTrue(host.top() instanceof IpSettings);
        assertEquals("Static IP", Nav.pref(host, "net_mode", null).getSummary());
        assertEquals("192.168.10.20", Nav.pref(host, "ip_address", null).getSummary());
    }
}
