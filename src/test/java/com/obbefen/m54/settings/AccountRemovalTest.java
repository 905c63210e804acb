/*
 * Logs in to the gateway's settings, ticks an account on the removal screen, and checks the
 * gateway log and the list shown afterwards. It then ticks one box, has the gateway send its
 * phonebook again, ticks another box and sends. Only the box ticked after the phonebook came back
 * may be removed.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceGroup;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Removing an account from the gateway: it leaves the gateway's phonebook (IP3054: its last entry is not offered). */
@RunWith(RobolectricTestRunner.class)
public class AccountRemovalTest {

    private final Host host = new Host();

    @SuppressWarnings("deprecation")
    private String accounts() {
        PreferenceGroup all = (PreferenceGroup) Nav.pref(host, "account_remove", null);
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < all.getPreferenceCount(); k++) {
            out.append(all.getPreference(k).getTitle()).append(" ");
        }
        return out.toString().trim();
    }

    @Test
    public void aRemovedAccountLeavesTheGatewaysPhonebook() {
        host.pair();
        Nav.igLogin(host);
        host.click(R.id.ig_account_removal);
        assertEquals("201 202 203 204 600", accounts());
        // Keys count rows from 0, so 1_account is the second row, 202, and the gateway logs
        // removed 202.
        Nav.pref(host, "1_account", "true");
        host.click(R.id.setting_next);
        host.runUntil("the account removed", () -> host.gatewayLog().contains("removed 202")
                && host.top() instanceof ListIGSettings, 10000);
        // The gateway gets the removal as the same index, 1, in brackets.
        assertTrue(host.gatewayLog().stream().anyMatch(l -> l.startsWith("SetIGRemoveTable [1] ")));
        host.run(500);
        host.click(R.id.ig_account_removal);
        assertEquals("201 203 204 600", accounts());

        // the gateway sends its phonebook again: only what is ticked now is removed
        Nav.pref(host, "1_account", "true");
        // The gateway answers by sending its phonebook again, which rebuilds the removal screen's
        // rows.
        TcCallManager.GetInstance().InquireLiveStatus();
        host.run(1000);
        Nav.pref(host, "2_account", "true");
        host.click(R.id.setting_next);
        host.runUntil("the account removed", () -> host.gatewayLog().contains("removed 204"), 10000);
        // After the removal 203 sits in row 1, and the tick placed there before the phonebook came
        // back must not carry over.
        assertFalse(host.gatewayLog().contains("removed 203"));
    }
}
