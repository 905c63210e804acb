/*
 * Opens the gateway login from the active profile and tries three times: with a user name only,
 * with password 4321 and with 1234. The first two must toast the same refusal text. The first
 * sends no SetIGAuthenticate to the gateway; the second logs one with both values. The third
 * reaches the IG settings list, which must show the WAN IP settings entry.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertTrue;

import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ig7200.IGLoginActivity;
import com.obbefen.m54.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gateway's administrator login: an empty field and a wrong password refused, the right one opens the IG settings. */
@RunWith(RobolectricTestRunner.class)
public class IgLoginTest {

    private final Host host = new Host();

    @Test
    public void aWrongPasswordIsRefused_theRightOneOpensTheIgSettings() {
        host.pair();
        Nav.activeProfile(host);
        host.click(R.id.setting_ig);
        assertTrue(host.top() instanceof IGLoginActivity);
        // The refusal text is read once, before any attempt, so both waits compare against the
        // same localized string.
        String refused = host.top().getString(R.string.login_failed_reason_1);
        Nav.type(host, R.id.value_name, "admin");
        host.click(R.id.ig_login);
        host.runUntil("empty password refused", () -> refused.equals(Nav.toast()), 10000);
        // No SetIGAuthenticate line means the empty password was refused before any request
        // reached the gateway.
        assertTrue(host.gatewayLog().stream().noneMatch(l -> l.startsWith("SetIGAuthenticate")));

        Nav.type(host, R.id.value_password, "4321");
        host.run(1000);
        // Resetting ShadowToast drops the first refusal's toast, so the next wait succeeds only on
        // a new toast.
        ShadowToast.reset();
        host.click(R.id.ig_login);
        host.runUntil("wrong password refused", () -> refused.equals(Nav.toast()), 10000);
        assertTrue(host.gatewayLog().contains("SetIGAuthenticate 'admin' '4321'"));
        // After a wrong password the login screen stays in front, so the third attempt types into
        // the same fields.
        assertTrue(host.top() instanceof IGLoginActivity);

        Nav.type(host, R.id.value_password, "1234");
        host.click(R.id.ig_login);
        host.runUntil("the IG settings", () -> host.top() instanceof ListIGSettings, 10000);
        assertTrue(host.texts().contains(host.top().getString(R.string.ig_list_wan_ip_settings)));
    }
}
