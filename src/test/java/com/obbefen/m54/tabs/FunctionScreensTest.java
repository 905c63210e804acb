package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.SettingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Function tab: settings, the gateway's IP camera, and the door phones once bought. */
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

        host.view(R.id.image_monitor).performClick();   // a browser camera: the browser opens its page
        Intent browser = shadowOf(ObbefenApp.getAppInstance()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://admin:admin@127.0.0.1:8080/", browser.getDataString());
        host.run(300);

        BillingActivity.setBoughtStatus(true);   // the store's answer once the user has bought it
        Tabs.show(host, 0);
        Tabs.show(host, 2);
        assertTrue(host.view(R.id.image_odp).isEnabled());
        host.click(R.id.image_odp);
        assertTrue(host.texts().toString(), host.texts().contains("Front Door"));
    }
}
