/*
 * Gives the active profile number 202 with the wrong password 9999 and waits for the gateway to
 * log the refusal. Three seconds later no failure dialog may show yet; it must appear within the
 * next 12 s. Its positive button returns to the main screen. Blank number, password and proxy then
 * bring up the PnP prompt. Confirming it must register 201 with line status 1 and log IGCPStart 1
 * 1.0.0.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.Host;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualRegisting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A refused account fails after the wait; a blank account registers by PnP with the gateway's. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPnpTest {

    private final Host host = new Host();

    @Test
    public void aWrongPasswordFailsAfterTenSeconds_thenPnpRegistersTheGatewaysAccount() {
        host.pair();
        Nav.activeProfile(host);
        host.click(R.id.setting_register);
        Nav.type(host, R.id.setting_sip_number_input, "202");
        Nav.type(host, R.id.setting_sip_pwd_input, "9999");
        host.click(R.id.setting_next);
        host.runUntil("refused", () -> host.gatewayLog().contains("registration of '202' refused"), 10000);
        // Three seconds after the refusal the register screen is still in front with no dialog, so
        // the failure is held back rather than shown at once.
        host.run(3000);
        assertTrue(host.top() instanceof ManualRegisting);
        assertEquals(null, host.dialog());
        String fail = host.top().getString(R.string.login_fail_title);
        // The wait of up to 12 s more bounds when the failure dialog shows.
        host.runUntil("the failure dialog", () -> host.dialog() != null && host.texts().contains(fail), 12000);
        Nav.button(host, DialogInterface.BUTTON_POSITIVE);
        host.runUntil("main screen", () -> host.top() instanceof MainActivity, 10000);

        Nav.activeProfile(host);
        host.click(R.id.setting_register);
        // All three account fields are emptied, which makes Next offer PnP instead of a manual
        // registration.
        for (int id : new int[] { R.id.setting_sip_number_input, R.id.setting_sip_pwd_input, R.id.setting_sip_proxy_input }) {
            Nav.type(host, id, "");
        }
        host.click(R.id.setting_next);
        // The mark is taken after Next but before the prompt is confirmed, so only lines from PnP
        // onward count.
        int mark = host.gatewayLog().size();
        assertTrue(host.texts().contains(host.top().getString(R.string.setting_register_pnp)));
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        host.runUntil("registered by PnP", () -> Nav.log(host, mark).contains("registered 201")
                && TcServiceCallback.getInstance().lineStatus == 1, 15000);
        // PnP logs IGCPStart with 1, while the manual registration in RegisterTest logs IGCPStart
        // 0.
        assertTrue(Nav.log(host, mark).contains("IGCPStart 1 1.0.0"));
    }
}
