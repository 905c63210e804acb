/*
 * Opens About from the settings hub and checks the app's name and the manufacturer line from
 * Build. It then starts the jitter screen directly by intent. A value that is not a number keeps
 * that screen open; 120 reaches the media engine and is stored in the app's settings.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.SettingJitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About shows the app and the phone; the jitter screen (nothing opens it) sets the media engine's jitter. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private final Host host = new Host();

    @Test
    public void aboutShowsTheAppAndPhone_jitterReachesTheMediaEngine() {
        host.pair();
        Nav.settings(host);
        host.click(R.id.setting_about);
        assertEquals("M54", ((TextView) host.view(R.id.textView2)).getText().toString());
        assertTrue(host.texts().contains("Manufacturer:" + Build.MANUFACTURER));
        host.back();

        host.top().startActivity(new Intent(host.top(), SettingJitter.class));
        host.run(300);
        Nav.type(host, R.id.jitter_text, "x");
        host.click(R.id.jitter_button);
        // The text x is rejected, so the screen stays in front.
        assertTrue(host.top() instanceof SettingJitter);
        Nav.type(host, R.id.jitter_text, "120");
        host.click(R.id.jitter_button);
        assertTrue(host.gatewayLog().contains("media SetJitterAudio 120"));
        // Read from PREF_SETTING under JITTER_VALUE; the default 0 would fail the check if nothing
        // had been written.
        assertEquals(120, ObbefenApp.getAppInstance().getSharedPreferences("PREF_SETTING", 0).getInt("JITTER_VALUE", 0));
    }
}
