/*
 * Opens the maintenance settings from the hub, taps the call-log and orientation boxes and reads
 * both back as true from PREF_SETTING. With the network reported as mobile data, turning on the
 * Wi-Fi-only box must toast the lost-Wi-Fi message and log IGCPStop 1 and Unregister 0. Turning it
 * off again must uncheck it, register 201 anew and store ONLY_USE_WIFI as false.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TestObbefenApp;
import com.obbefen.log.MaintainSettings;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Maintenance: show all call logs and orientation stored; Wi-Fi only on mobile data unregisters, turned off registers again. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    private final Host host = new Host();

    /**
     * Clicks the view itself, then runs 300 ms so the work queued by the click ends before the
     * next check.
     */
    private void tap(int id) {
        host.view(id).performClick();
        host.run(300);
    }

    @Test
    public void theChoicesAreStored_wifiOnlyOnMobileDataUnregistersUntilTurnedOff() {
        host.pair();
        Nav.settings(host);
        host.click(R.id.setting_factory);
        assertTrue(host.top() instanceof MaintainSettings);
        tap(R.id.check_calllog);
        tap(R.id.check_orientation);
        SharedPreferences prefs = ObbefenApp.getAppInstance().getSharedPreferences("PREF_SETTING", 0);
        assertTrue(prefs.getBoolean("SHOW_ALL_CALLLOG", false));
        assertTrue(prefs.getBoolean("IS_ORIENTATION", false));

        // The network is reported as mobile data before the Wi-Fi-only box is turned on, so that
        // the app unregisters at once.
        TestObbefenApp.setNetwork(ObbefenApp.getAppInstance(), ConnectivityManager.TYPE_MOBILE);
        int mark = host.gatewayLog().size();
        tap(R.id.check_wifi);
        assertEquals(host.top().getString(R.string.setting_only_wifi_lost), Nav.toast());
        assertTrue(Nav.log(host, mark).contains("IGCPStop 1"));
        assertTrue(Nav.log(host, mark).contains("Unregister 0"));

        tap(R.id.check_wifi);
        assertTrue(!((CheckBox) host.view(R.id.check_wifi)).isChecked());
        // The mark still points before the first Wi-Fi tap, so a registration logged between the
        // two taps also passes.
        host.runUntil("registered again", () -> Nav.log(host, mark).contains("registered 201"), 10000);
        // The default true makes this fail if the key was never written, so ONLY_USE_WIFI must be
        // stored as false.
        assertTrue(!prefs.getBoolean("ONLY_USE_WIFI", true));
    }
}
