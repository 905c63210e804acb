/*
 * Types number 202 with an empty password on the active profile's register screen and expects the
 * required-info dialog. After closing it with the positive button and adding password 1202, it
 * waits for registration as 202, the main screen and line status 1. The gateway must receive a
 * Config line holding the number and the password, and IGCPStart 0 1.0.0. No Android log message
 * may contain the password element.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.Host;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.SettingRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The active profile's SIP registration: an incomplete account refused, a new one registered, its password kept out of the log. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final Host host = new Host();

    @Test
    public void aNewAccountReachesTheGatewayAndRegisters_aMissingPasswordIsRefused() {
        host.pair();
        Nav.activeProfile(host);
        host.click(R.id.setting_register);
        assertTrue(host.top() instanceof SettingRegister);
        Nav.type(host, R.id.setting_sip_number_input, "202");
        Nav.type(host, R.id.setting_sip_pwd_input, "");
        host.click(R.id.setting_next);
        assertTrue(host.texts().contains(host.top().getString(R.string.setting_required_info_phone)));
        // Only the password is typed again; the number 202 stays in its box after the dialog
        // closes, as the registration below shows.
        Nav.button(host, DialogInterface.BUTTON_POSITIVE);
        Nav.type(host, R.id.setting_sip_pwd_input, "1202");
        host.click(R.id.setting_next);
        // All three conditions must hold at the same poll; registration alone, before the main
        // screen returns, does not end the wait.
        host.runUntil("registered as 202", () -> host.gatewayLog().contains("registered 202")
                && host.top() instanceof MainActivity && TcServiceCallback.getInstance().lineStatus == 1, 15000);
        assertTrue(host.gatewayLog().stream().anyMatch(l -> l.startsWith("Config ")
                && l.contains("<Line_Extention>202</Line_Extention>") && l.contains("<Line_Password>1202</Line_Password>")));
        assertTrue(host.gatewayLog().contains("IGCPStart 0 1.0.0"));
        // ShadowLog keeps the Log calls made during the test; the gateway log must carry the
        // password, but no Android log line may.
        assertFalse("SIP password in the log",
                ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains("<Line_Password>1202")));
    }
}
