/*
 * Starts a call to 202, switches to transfer mode and picks a contact from the contacts tab. After
 * the confirmation, the gateway receives the transfer, the transfer flag is cleared and a
 * completion text appears.
 */
package com.obbefen.m54.tabs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts tab in transfer mode: a tap asks, then transfers the call to that extension. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTransferTest {

    @Test
    public void inTransferModeATapTransfersTheCall() {
        Phone host = new Phone();
        host.call("202");
        host.click(R.id.transfer);
        host.until(MainActivity.class);
        Tabs.tapContact(host, "Carol Wu");
        // The question ends with the target extension, 204; if it fails, the list of texts is the
        // message.
        assertTrue(host.texts().toString(), host.texts().get(0).endsWith("204 ?"));
        Tabs.press(host, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.gatewayLog().contains("TransferCall '204'"));
        // The transfer mode flag is off again once the transfer is done.
        assertFalse(InCallActivity.startTransfer);
        assertTrue(host.texts().contains(host.top().getString(R.string.transfer_completed)));
        // Waits for the gateway to report that the call was transferred.
        host.runUntil("transferred", () -> host.gatewayLog().contains("call 202 transferred to 204"), 5000);
    }
}
