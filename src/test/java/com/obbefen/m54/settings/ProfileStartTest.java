package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.Host;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.profiles.SettingRegisterProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new profile, given its account in its own register screen, starts and registers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStartTest {

    private final Host host = new Host();

    @Test
    public void aNewProfileEditedAndStartedRegistersItsAccount() {
        host.pair();
        Nav.settings(host);
        host.click(R.id.setting_profiles);
        host.click(R.id.setting_add);
        // The newest profile is listed first and the star marks the active one, so Profile 2 sits
        // above the still active Default.
        assertEquals("Profile 2, Default*", Nav.profiles(host));

        Nav.profile(host, 0, 0);
        // Function and IG entries are disabled on this new, inactive profile; only its register
        // entry is used.
        assertFalse(host.view(R.id.setting_function).isEnabled());
        assertFalse(host.view(R.id.setting_ig).isEnabled());
        host.click(R.id.setting_register);
        assertTrue(host.top() instanceof SettingRegisterProfile);
        Nav.type(host, R.id.setting_sip_number_input, "202");
        Nav.type(host, R.id.setting_sip_pwd_input, "1202");
        Nav.type(host, R.id.setting_sip_proxy_input, "127.0.0.1");
        host.click(R.id.setting_next);
        // Back returns to the profile list, which Nav.profile needs in front to open the row
        // dialog.
        host.back();

        Nav.profile(host, 0, 1);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        // All three conditions must hold at the same poll, so the wait goes on until registration,
        // the main screen and line status 1 coincide.
        host.runUntil("registered as 202", () -> host.gatewayLog().contains("registered 202")
                && host.top() instanceof MainActivity && TcServiceCallback.getInstance().lineStatus == 1, 15000);
        assertTrue(host.gatewayLog().contains("ResetFxoGwLine 0"));
        assertTrue(host.gatewayLog().contains("IGCPStop 1"));

        Nav.settings(host);
        host.click(R.id.setting_profiles);
        // The star has moved to Profile 2, while the row order stays newest first.
        assertEquals("Profile 2*, Default", Nav.profiles(host));
    }
}
