/*
 * Runs one phone without the purchase through the Function tab, the history tab, a door-phone call
 * dialed out and one ringing in. The door-phone button and its log filter are off while the
 * monitor button stays on. In the call the video view gives way to a still image and the door
 * controls are disabled; on the ringing screen they are hidden. A refused ring is logged and no
 * door is opened.
 */
package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obbefen.log.BillingActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.odp.Monitor_odp_Activity;
import com.obbefen.m54.odp.OdpIncomingActivity;
import com.obbefen.m54.odp.control.ODPIGSys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unpaid: the door-phone button and call log stay off; a door-phone call (dialed on the keypad, or
 * ringing in) shows a still picture instead of the video, without open door, capture or snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class UnpaidTest {

    @Test
    public void withoutThePurchaseTheDoorPhonePartsAreOff() throws Exception {
        Phone phone = new Phone();
        // Waits for the gateway's door-phone report first, so a disabled button shows the missing
        // purchase and not a report still to come.
        phone.runUntil("door phones reported", () -> ODPIGSys.getInstance().getODPIGSysStatus(), 5000);
        assertFalse(BillingActivity.getBoughtStatus());
        Door.tab(phone, 2);
        assertTrue(phone.view(R.id.image_monitor).isEnabled());
        assertFalse(phone.view(R.id.image_odp).isEnabled());
        Door.tab(phone, 1);
        assertFalse(phone.view(R.id.log_type2).isEnabled());

        phone.dial("8001");
        phone.until(Monitor_odp_Activity.class);
        assertEquals(View.GONE, phone.view(R.id.monitor_odpview).getVisibility());
        assertEquals(View.VISIBLE, phone.view(R.id.calling_image).getVisibility());
        // Each of the three controls must be disabled here, not hidden.
        for (int id : new int[] { R.id.open, R.id.capture, R.id.takephoto }) {
            assertFalse(phone.view(id).isEnabled());
        }
        phone.click(R.id.end);
        phone.until(MainActivity.class);

        phone.far("ring 8001 Front Door");
        phone.until(OdpIncomingActivity.class);
        // Open keeps its place on the ringing screen (INVISIBLE), while the camera button takes
        // none (GONE).
        assertEquals(View.INVISIBLE, phone.view(R.id.open).getVisibility());
        assertEquals(View.GONE, phone.view(R.id.camera).getVisibility());
        phone.click(R.id.refuse);
        phone.until(MainActivity.class);
        assertTrue(phone.gatewayLog().contains("RejectCall"));
        assertEquals("8001 2 Front Door", phone.lastLog()[0]);
        // Any line containing the opened message fails the test, not just an exact match.
        assertFalse(phone.gatewayLog().stream().anyMatch(l -> l.contains("door 8001 opened")));
    }
}
