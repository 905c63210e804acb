package com.obbefen.m54.calls;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Transfer holds the call, takes the number from the keypad tab and hands the call over. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Test
    public void aCallIsTransferredToAnotherExtension() {
        Phone phone = new Phone();
        phone.call("202");
        phone.click(R.id.transfer);
        phone.until(MainActivity.class);
        assertTrue(phone.gatewayLog().contains("call 202 held"));
        phone.dial("204");
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.runUntil("transferred", () -> phone.gatewayLog().contains("call 202 transferred to 204"), 5000);
        phone.runUntil("call screen closed", () -> Settings.getInstance().getInCallActivity() == null, 5000);
        assertTrue(phone.top() instanceof MainActivity);
        assertNull(phone.dialog());
    }
}
