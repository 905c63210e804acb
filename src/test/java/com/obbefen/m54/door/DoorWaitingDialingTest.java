package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.DialingActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.odp.control.ODPCallWaitingWaitAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paid: a door phone rings while the phone dials out: a wrong door password can be tried again; it is refused and the dialing goes on. */
@RunWith(RobolectricTestRunner.class)
public class DoorWaitingDialingTest {

    @Test
    public void theDoorPhoneIsRefusedWhileDialing() throws Exception {
        Phone phone = Door.paid();
        phone.far("noanswer 202");
        phone.dial("202");
        phone.until(DialingActivity.class);
        phone.far("ring 8001 Front Door");
        phone.until(ODPCallWaitingWaitAnswer.class);
        assertEquals("Front Door", phone.text(R.id.interupt_call_name));
        assertEquals("202", phone.text(R.id.phone_number));

        Door.wrongPasswordTwice(phone, R.id.interupt_opendoor1);

        phone.click(R.id.interupt_endcall1);
        phone.until(DialingActivity.class);
        assertTrue(phone.gatewayLog().contains("call 8001 ended"));
        assertEquals("8001 2 Front Door", phone.lastLog()[0]);
    }
}
