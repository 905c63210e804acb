/*
 * Checks the function tab's settings and door-phone entries. Settings opens its screen and returns
 * to the tabs. The door-phone entry is disabled until the bought status is set, and then it lists
 * the door phones.
 */
package com.obbefen.m54.tabs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obbefen.log.BillingActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.SettingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Function tab: settings, and the door phones once bought (the cameras: door.CameraListTest). */
@RunWith(RobolectricTestRunner.class)
public class FunctionScreensTest {

    private final Host host = new Host();

    @Test
    public void settingsCamerasAndDoorPhonesOpen() {
        host.pair();
        Tabs.show(host, 2);
        assertFalse(host.view(R.id.image_odp).isEnabled());   // not bought

        host.click(R.id.image_settings);
        host.runUntil("settings", () -> host.top() instanceof SettingMainActivity, 10000);
        host.back();
        host.runUntil("the tabs", () -> host.tab() != null, 10000);

        BillingActivity.setBoughtStatus(true);   // the store's answer once the user has bought it
        // Switches away and back so the function tab is shown again after the bought status
        // changes.
        Tabs.show(host, 0);
        Tabs.show(host, 2);
        assertTrue(host.view(R.id.image_odp).isEnabled());
        host.click(R.id.image_odp);
        // The door-phone list names the front door.
        assertTrue(host.texts().toString(), host.texts().contains("Front Door"));
    }
}
