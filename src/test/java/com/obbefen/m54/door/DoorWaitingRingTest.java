/*
 * Runs a door phone ringing on top of a ringing caller twice on one phone. The first time its door
 * is opened with the accepted password, which ends the door phone's call and leaves the caller
 * still ringing. The second time the caller is refused instead, which hands over to the door
 * phone's monitor.
 */
package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.IncomingActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.odp.Monitor_odp_Activity;
import com.obbefen.m54.odp.control.ODPCallWaitingRing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paid: a door phone rings while a caller rings: opening its door refuses the door phone; refusing the caller answers it. */
@RunWith(RobolectricTestRunner.class)
public class DoorWaitingRingTest {

    @Test
    public void refusingTheOtherCallerAnswersTheDoorPhone() throws Exception {
        Phone phone = Door.paid();
        phone.far("ring 204 Carol Wu");
        phone.until(IncomingActivity.class);
        phone.far("ring 8001 Front Door");
        // Both calls ring at once, so the screen for two ringing calls comes up, not the door
        // phone's own ringing screen.
        phone.until(ODPCallWaitingRing.class);
        phone.click(R.id.opendoor);
        Door.password(phone, "4321");
        // The wait is on the gateway log, not a screen: the refusal must reach the gateway before
        // the caller's screen is checked.
        phone.runUntil("the door phone refused", () -> phone.gatewayLog().contains("call 8001 ended"), 5000);
        phone.until(IncomingActivity.class);   // the caller still rings

        phone.far("ring 8001 Front Door");
        phone.until(ODPCallWaitingRing.class);
        assertEquals("Carol Wu", phone.text(R.id.hold_call_name1));
        assertEquals("Front Door", phone.text(R.id.hold_call_name2));
        // The first opening left nothing behind that hides the open-door button on the next ring.
        assertTrue(phone.view(R.id.opendoor).isShown());

        phone.click(R.id.endcall1);
        phone.until(Monitor_odp_Activity.class);
        assertTrue(phone.gatewayLog().contains("call 204 ended"));
        assertTrue(phone.gatewayLog().contains("call 8001 answered"));
        // The refused caller's entry is now the newest in the call log.
        assertEquals("204 2 Carol Wu", phone.lastLog()[0]);
    }
}
