/*
 * Turns the debug log on from the debug screen, reached through the maintenance screen of the
 * settings hub. It checks the stored OPENDEBUG value, Logger.Debug and an OpenLog line in the
 * gateway log. It then changes a play gain so that a line of the app lands in m54.log. The log
 * files are then deleted from the same screen and the file must be gone. A last tap turns the log
 * off with the matching checks on 0.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.log.DebugActivity;
import com.obbefen.log.Logger;
import com.obbefen.log.SaveLogHelper;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The debug log: turned on and off (stored, and the native log follows), the app's lines in its file, its files deleted. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    private final Host host = new Host();

    /**
     * Reads the stored switch from the PREFS preferences; a key never written reads 0, so 0 also
     * stands for off before the first toggle.
     */
    private int opened() {
        return ObbefenApp.getAppInstance().getSharedPreferences("PREFS", 0).getInt("OPENDEBUG", 0);
    }

    @Test
    public void theLogIsTurnedOnAndOff_andItsFilesDeleted() throws Exception {
        host.pair();
        Nav.settings(host);
        host.click(R.id.setting_factory);
        host.click(R.id.setting_register);
        assertTrue(host.top() instanceof DebugActivity);
        host.click(R.id.setting_vending);
        assertEquals(1, opened());
        assertTrue(Logger.Debug);
        assertTrue(host.gatewayLog().contains("OpenLog 1"));

        // a line of the app's while the log is on: the play gain set
        host.back();
        host.back();
        host.click(R.id.setting_profiles);
        Nav.profile(host, 0, 0);
        host.click(R.id.setting_function);
        host.click(R.id.setting_play_gain);
        // Item 0 of the play-gain list is the value logged as -12.0 below, the same item
        // FunctionTest sees sent as -12.00.
        Nav.item(host, 0);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        File log = new File(SaveLogHelper.getTecomlogDirectory(), "m54.log");
        // The leading space and the trailing newline pin the whole value, so a longer number that
        // merely starts with -12.0 would not match.
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains(" set play gain:-12.0\n"));

        host.back();
        host.back();
        host.back();
        host.click(R.id.setting_factory);
        host.click(R.id.setting_register);
        host.click(R.id.setting_function);
        // The positive button confirms deleting the log files; afterwards m54.log must no longer
        // exist.
        Nav.button(host, DialogInterface.BUTTON_POSITIVE);
        assertFalse(log.exists());

        // A second tap on the same switch turns the log off, so the stored value, the flag and the
        // gateway line all go back to 0.
        host.click(R.id.setting_vending);
        assertEquals(0, opened());
        assertFalse(Logger.Debug);
        assertTrue(host.gatewayLog().contains("OpenLog 0"));
    }
}
