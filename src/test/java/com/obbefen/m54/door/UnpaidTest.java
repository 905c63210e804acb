package com.obbefen.m54.door;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbefen.log.BillingActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.odp.control.ODPIGSys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unpaid: the door-phone button and the door-phone call log stay off. */
@RunWith(RobolectricTestRunner.class)
public class UnpaidTest {

    private final Host host = new Host();

    @Test
    public void withoutThePurchaseTheDoorPhonePartsAreOff() {
        host.pair();
        host.runUntil("door phones reported", () -> ODPIGSys.getInstance().getODPIGSysStatus(), 5000);
        assertFalse(BillingActivity.getBoughtStatus());
        Door.tab(host, 2);
        assertTrue(host.view(R.id.image_monitor).isEnabled());
        assertFalse(host.view(R.id.image_odp).isEnabled());
        Door.tab(host, 1);
        assertFalse(host.view(R.id.log_type2).isEnabled());
    }
}
