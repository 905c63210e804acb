/*
 * Resets the active profile from its screen and confirms with the negative button. After 500 ms
 * the process must be recorded as killed, and the gateway log must hold IgcpSetDefault and
 * IGCPStop 1. The profile row read back keeps the name Default and has an empty SIP account.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Process;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Resetting the active profile: its account is cleared, the gateway link reset, the app restarted. */
@RunWith(RobolectricTestRunner.class)
public class ProfileResetTest {

    private final Host host = new Host();

    @Test
    public void theResetProfileKeepsItsNameButNotItsAccount() {
        host.pair();
        Nav.activeProfile(host);
        host.click(R.id.setting_function_reset);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        // The wait is a fixed 500 ms and not a polling one, so the kill must be recorded within
        // that time.
        host.run(500);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(host.gatewayLog().contains("IgcpSetDefault"));
        assertTrue(host.gatewayLog().contains("IGCPStop 1"));
        CallLogDataSource db = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
        // The active profile id is cast to int for the query; the name comes back as column 0 and
        // the SIP account as column 1.
        Cursor c = db.getProfileItemCursor((int) db.getProfileActivite(), new String[] { "name", "sipaccount" });
        c.moveToFirst();
        assertEquals("Default", c.getString(0));
        // The account must be an empty string; a null column would fail this check.
        assertEquals("", c.getString(1));
        c.close();
    }
}
