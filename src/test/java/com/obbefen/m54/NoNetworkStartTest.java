/*
 * Starts the app with a network type of -1 and finds the network_failed_title text on screen.
 * Pressing the dialog's positive button then stops the gateway and closes every activity.
 */
package com.obbefen.m54;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TestObbefenApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A start with no network. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkStartTest {

    private final Host host = new Host();

    @Test
    public void theAppOffersOnlyToExit() {
        TestObbefenApp.setNetwork(ObbefenApp.getAppInstance(), -1);
        host.launch();
        // texts() reads the showing dialog's views rather than the screen's, so the title is found
        // in the dialog.
        assertTrue(host.texts().contains(host.top().getString(R.string.network_failed_title)));
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The host removes finishing activities during these steps; a null top means the stack is
        // empty.
        host.run(300);
        assertTrue(host.gatewayLog().contains("IGCPStop 1"));
        assertEquals(null, host.top());
    }
}
