/*
 * Opens the settings hub, sends the reset broadcast and waits for the process to be recorded as
 * killed. It then checks the gateway log for an Unregister 0 and an IgcpSetDefault line. The
 * profile table must be empty and the CHECKED preference must read false.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.Host;
import com.obbefen.m54.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The factory reset broadcast, taken by the settings hub: profiles and settings gone, the gateway link reset. */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetTest {

    private final Host host = new Host();

    @Test
    public void aFactoryResetClearsProfilesAndSettings() {
        host.pair();
        Nav.settings(host);
        ObbefenApp.getAppInstance().sendBroadcast(new Intent("com.obbefen.m54.reset"));
        // ShadowProcess records the kill instead of ending the test JVM, so the test can poll for
        // it and go on asserting after the restart point.
        host.runUntil("the app restarted", () -> ShadowProcess.wasKilled(Process.myPid()), 10000);
        assertTrue(host.gatewayLog().contains("Unregister 0"));
        assertTrue(host.gatewayLog().contains("IgcpSetDefault"));
        assertEquals(0, CallLogDataSource.getInstance(ObbefenApp.getAppInstance()).getProfileCount());
        // With false as the default, this passes whether the reset removed CHECKED or wrote it as
        // false.
        assertFalse(ObbefenApp.getAppInstance().getSharedPreferences("PREFS", 0).getBoolean("CHECKED", false));
    }
}
