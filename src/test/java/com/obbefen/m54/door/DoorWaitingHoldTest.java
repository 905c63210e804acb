package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.odp.Monitor_odp_Activity;
import com.obbefen.m54.odp.control.ODPCallWaitingHold;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paid: a door phone rings while a call is on hold: a wrong door password can be tried again; ending the held call answers the door phone. */
@RunWith(RobolectricTestRunner.class)
public class DoorWaitingHoldTest {

    @Test
    public void endingTheHeldCallAnswersTheDoorPhone() throws Exception {
        Phone phone = Door.paid();
        phone.call("202");
        phone.click(R.id.hold);
        phone.runUntil("held", () -> phone.gatewayLog().contains("call 202 held"), 5000);
        phone.far("ring 8001 Front Door");
        phone.until(ODPCallWaitingHold.class);
        assertEquals("Alice Chen", phone.text(R.id.hold_call_name1));
        assertEquals("Front Door", phone.text(R.id.hold_call_name2));

        Door.wrongPasswordTwice(phone, R.id.opendoor);

        phone.click(R.id.endcall1);
        phone.until(Monitor_odp_Activity.class);
        assertTrue(phone.gatewayLog().contains("call 202 ended"));
        assertTrue(phone.gatewayLog().contains("call 8001 answered"));
    }
}
