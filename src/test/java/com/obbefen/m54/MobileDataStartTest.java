/*
 * Sets the app's network to mobile data, then launches. It checks that the wizard opens on its
 * mobile screen and that Next leads to the SIP register settings.
 */
package com.obbefen.m54;

import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TestObbefenApp;
import com.obbefen.m54.setting.SettingRegister;
import com.obbefen.m54.wizard.ManualRegForMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A first start on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class MobileDataStartTest {

    private final Host host = new Host();

    @Test
    public void theWizardLeadsToTheSipSettings() {
        // The network is set before launch, so the app's first screen already sees mobile data.
        TestObbefenApp.setNetwork(ObbefenApp.getAppInstance(), ConnectivityManager.TYPE_MOBILE);
        host.launch();
        assertTrue(host.top() instanceof ManualRegForMobile);
        host.click(R.id.setting_next);
        assertTrue(host.top() instanceof SettingRegister);
    }
}
