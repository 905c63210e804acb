/*
 * Logs in to the IG settings and opens the firmware screen, which shows version 1.0.30. Checking
 * for an upgrade must show 1.0.31 with its release note. Confirming with the negative button
 * brings back the profile screen and logs the upgrade and LogoutIgSetup 0. A second login is then
 * left idle for ten minutes of main-looper time. A timeout toast must follow, with LogoutIgSetup 1
 * logged and the profile screen in front.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ig7200.IGMaintainFirmware;
import com.obbefen.m54.setting.profiles.SettingRegisterAndFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The gateway's firmware: a new version found and installed; ten idle minutes end the IG session. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    private final Host host = new Host();

    /**
     * Reads the current text of a view on the screen in front; the cast fails if the id names a
     * view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void aNewFirmwareIsFoundAndInstalled_thenTheIdleSessionLogsOut() {
        host.pair();
        Nav.igLogin(host);
        host.click(R.id.ig_maintain_firmware);
        assertTrue(host.top() instanceof IGMaintainFirmware);
        assertEquals("Current version: IG7200_1.0.30", text(R.id.ig_version_info));
        host.click(R.id.check_upgrade_software);
        host.runUntil("the new version", () -> text(R.id.ig_version_info).equals("New version available: 1.0.31"), 10000);
        assertEquals("Clearer paging tone on FXO lines", text(R.id.ig_release_note_text));
        host.click(R.id.start_upgrade_software);
        // The negative button confirms the upgrade here; the wait below covers the install and the
        // return to the profile screen.
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        host.runUntil("back to the profile", () -> host.top() instanceof SettingRegisterAndFunction, 10000);
        assertTrue(host.gatewayLog().contains("upgraded to 1.0.31"));
        assertTrue(host.gatewayLog().contains("LogoutIgSetup 0"));

        Nav.login(host);
        // idleFor moves the main looper's clock ahead and runs the tasks due by then, so the
        // ten-minute idle timer fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // A further 300 ms lets the work queued by the timeout run before the toast and the log
        // are read.
        host.run(300);
        assertEquals(host.top().getString(R.string.ig_login_timeout), Nav.toast());
        assertTrue(host.gatewayLog().contains("LogoutIgSetup 1"));
        assertTrue(host.top() instanceof SettingRegisterAndFunction);
    }
}
