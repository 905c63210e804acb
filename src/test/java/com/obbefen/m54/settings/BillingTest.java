/*
 * Drives the purchase screen from the settings hub with the stored bought flag set to true
 * beforehand. Opening the screen must set the flag to false, show the billing introduction text
 * and leave the first billing box unchecked. A purchase confirmed with the positive button then
 * ticks the second box and toasts a billing-unavailable message. The flag stays false and the
 * first box stays unchecked.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbefen.log.BillingActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase screen: the billing service answers unpaid, whatever the stored flag said; a purchase fails. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Host host = new Host();

    @Test
    public void theAdvancedFeaturesShowUnpaid_andAPurchaseFails() {
        host.pair();
        // The flag is set to true first, so the false reading below shows the screen wrote it, not
        // that it was never set.
        BillingActivity.setBoughtStatus(true);
        Nav.settings(host);
        host.click(R.id.setting_factory);
        host.click(R.id.setting_vending_line);
        assertTrue(host.top() instanceof BillingActivity);
        assertFalse(BillingActivity.getBoughtStatus());
        assertEquals(host.top().getString(R.string.settings_vending_billing_introduce),
                ((TextView) host.view(R.id.setting_check_vending)).getText().toString());
        assertFalse(((CheckBox) host.view(R.id.billing_check_1)).isChecked());

        // The positive button confirms the purchase dialog; the failure below must not change the
        // bought flag.
        host.click(R.id.setting_vending_line_1);
        Nav.button(host, DialogInterface.BUTTON_POSITIVE);
        assertTrue(((CheckBox) host.view(R.id.billing_check_2)).isChecked());
        assertTrue(Nav.toast().contains("Billing unavailable."));
        assertFalse(BillingActivity.getBoughtStatus());
        assertFalse(((CheckBox) host.view(R.id.billing_check_1)).isChecked());
    }
}
