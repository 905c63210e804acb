/*
 * Checks the gateway's Wi-Fi security page. The key's edit box is preloaded with the stored key. A
 * five-character key is refused by the gateway with a failure toast, and a longer key is accepted
 * with a success toast and logged by the gateway.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway's Wi-Fi security: the key's box shows the stored key, a too short key refused by the gateway, a good one kept. */
@RunWith(RobolectricTestRunner.class)
public class WifiSecurityTest {

    private final Host host = new Host();

    /**
     * Unlike on the WAN page, submitting here is only next, followed by a wait for the settings
     * list and 500 ms for the reply toast.
     */
    private void done() {
        host.click(R.id.setting_next);
        host.runUntil("the IG list", () -> host.top() instanceof ListIGSettings, 10000);
        host.run(500);
    }

    @Test
    public void aShortKeyIsRefused_aGoodOneIsKeptByTheGateway() {
        host.pair();
        Nav.igLogin(host);
        host.click(R.id.ig_wifi_security);
        assertEquals("WPA2-PSK", Nav.pref(host, "wifi_mode", null).getSummary());
        ((ListView) host.view(android.R.id.list)).performItemClick(null, 1, 1);   // the key's row
        host.run(300);
        assertEquals("lobby-2024", ((EditText) host.view(android.R.id.edit)).getText().toString());
        // Leaves the key box before the mode and key are set through the preferences.
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        Nav.pref(host, "wifi_mode", "2");
        Nav.pref(host, "wifi_password", "short");
        done();
        assertEquals(host.top().getString(R.string.login_failed_reason_3), Nav.toast());

        host.click(R.id.ig_wifi_security);
        // Still WPA2-PSK after the refusal, so the refused change was not kept.
        assertEquals("WPA2-PSK", Nav.pref(host, "wifi_mode", null).getSummary());
        Nav.pref(host, "wifi_mode", "2");
        Nav.pref(host, "wifi_password", "front-desk-2025");
        done();
        assertEquals(host.top().getString(R.string.ig_wifi_security_success), Nav.toast());
        assertTrue(host.gatewayLog().contains("Wi-Fi WPA-PSK"));
    }
}
