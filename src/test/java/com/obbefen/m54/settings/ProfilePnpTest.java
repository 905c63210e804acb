/*
 * Adds a blank profile, starts it with item 1 of its row dialog, confirms and waits for the
 * process to be recorded as killed. The gateway log must then hold IgcpSetDefault and Unregister
 * 0, and the CHECKED preference must be false. The stored 'using' value must equal the active
 * profile id, and that active profile must be Profile 2.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Process;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Starting a profile without an account: it becomes the account to pair and the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePnpTest {

    private final Host host = new Host();

    @Test
    public void aBlankProfileStartedIsPairedAtTheNextStart() {
        host.pair();
        Nav.settings(host);
        host.click(R.id.setting_profiles);
        host.click(R.id.setting_add);
        // Row 0 is the new Profile 2, since added profiles are listed above Default; item 1 starts
        // it.
        Nav.profile(host, 0, 1);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        host.runUntil("the app restarted", () -> ShadowProcess.wasKilled(Process.myPid()), 10000);
        assertTrue(host.gatewayLog().contains("IgcpSetDefault"));
        assertTrue(host.gatewayLog().contains("Unregister 0"));
        SharedPreferences prefs = ObbefenApp.getAppInstance().getSharedPreferences("PREFS", 0);
        // With true as the default, this passes only if CHECKED was written as false, not merely
        // removed.
        assertFalse(prefs.getBoolean("CHECKED", true));
        // A missing 'using' key reads -1 and fails unless the active id is -1, so the pairing
        // target must have been stored.
        assertEquals(CallLogDataSource.getInstance(ObbefenApp.getAppInstance()).getProfileActivite(), prefs.getInt("using", -1));
        assertEquals("Profile 2", CallLogDataSource.getInstance(ObbefenApp.getAppInstance())
                .getProfileName(CallLogDataSource.getInstance(ObbefenApp.getAppInstance()).getProfileActivite()));
    }
}
