package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.odp.Monitor_odp_Activity;
import com.obbefen.m54.odp.OdpIncomingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paid: a door phone rings in: its screen shows its video; Answer goes on to the monitor, which
 * closes when the door phone hangs up. It rings again: its door is opened from the ringing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorPhoneRingsTest {

    @Test
    public void aRingingDoorPhoneIsSeenAndAnswered() throws Exception {
        Phone phone = Door.paid();
        phone.far("ring 8001 Front Door");
        phone.until(OdpIncomingActivity.class);
        assertEquals("Front Door", phone.text(R.id.name));
        Door.showSurface(phone);
        phone.runUntil("the door phone's video", () -> Door.frame() != null, 5000);

        phone.click(R.id.answer);
        phone.until(Monitor_odp_Activity.class);
        assertTrue(phone.gatewayLog().contains("call 8001 answered"));
        assertEquals("Front Door", phone.text(R.id.name));
        phone.far("hangup");
        phone.until(MainActivity.class);
        assertEquals("8001 1 Front Door", phone.lastLog()[0]);

        phone.far("ring 8001 Front Door");
        phone.until(OdpIncomingActivity.class);
        phone.click(R.id.open);
        Door.password(phone, "4321");
        phone.until(MainActivity.class);   // opened: the door phone's call is refused
        assertTrue(phone.gatewayLog().contains("door 8001 opened"));
        assertTrue(phone.gatewayLog().contains("RejectCall"));
    }
}
