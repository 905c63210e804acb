package com.obbefen.m54.tabs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.m54.Host;
import com.obbefen.m54.InCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts tab in transfer mode: a tap asks, then transfers the call to that extension. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTransferTest {

    private final Host host = new Host();

    @Test
    public void inTransferModeATapTransfersTheCall() {
        host.pair();
        InCallActivity.startTransfer = true;   // the call screen's transfer key (no call model yet)
        Tabs.tapContact(host, "Bob Lin");
        assertTrue(host.texts().toString(), host.texts().get(0).endsWith("203 ?"));
        Tabs.press(host, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.gatewayLog().contains("TransferCall '203'"));
        assertFalse(InCallActivity.startTransfer);
        assertTrue(host.texts().contains(host.top().getString(com.obbefen.m54.R.string.transfer_completed)));
    }
}
