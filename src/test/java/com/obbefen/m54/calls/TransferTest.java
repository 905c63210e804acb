/*
 * Starts a call to 202, presses transfer, and dials the target from the keypad tab, first the
 * offline 203 and then 204, confirming each through the dialog's negative button. The failed
 * attempt must leave the call up and show "Transfer failed"; the back key on the tab host then
 * returns to the in-call screen for the second try.
 */
package com.obbefen.m54.calls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Transfer holds the call, takes the number from the keypad tab and hands the call over; to an offline extension it fails. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Test
    public void aCallIsTransferredToAnotherExtension() {
        Phone phone = new Phone();
        phone.call("202");
        phone.click(R.id.transfer);
        phone.until(MainActivity.class);
        // Transfer holds 202 before the app switches to the main screen for the number.
        assertTrue(phone.gatewayLog().contains("call 202 held"));
        // the offline extension 203 cannot take it: the transfer fails, says so, and the call stays
        phone.dial("203");
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.runUntil("transfer failed", () -> "Transfer failed".equals(phone.text(R.id.line_error_status)), 5000);
        assertFalse(phone.gatewayLog().contains("call 202 ended"));
        phone.tab().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.until(InCallActivity.class);
        phone.click(R.id.transfer);
        phone.until(MainActivity.class);
        phone.dial("204");
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.runUntil("transferred", () -> phone.gatewayLog().contains("call 202 transferred to 204"), 5000);
        // A null in-call activity in Settings shows that the call screen has closed, not just lost
        // focus.
        phone.runUntil("call screen closed", () -> Settings.getInstance().getInCallActivity() == null, 5000);
        assertTrue(phone.top() instanceof MainActivity);
        // No dialog may remain once the transfer is done.
        assertNull(phone.dialog());
    }
}
