package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.odp.control.ODPInterruptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paid: a door phone rings during a call: its door is opened from the call-waiting screen after a wrong password, the call goes on. */
@RunWith(RobolectricTestRunner.class)
public class DoorInterruptTest {

    @Test
    public void theDoorIsOpenedDuringACall() throws Exception {
        Phone phone = Door.paid();
        phone.call("202");
        phone.far("ring 8001 Front Door");
        phone.until(ODPInterruptActivity.class);
        assertEquals("Front Door", phone.text(R.id.interupt_call_name));

        phone.click(R.id.interupt_opendoor1);
        Door.password(phone, "1111");
        phone.run(1000);   // refused
        phone.click(R.id.interupt_opendoor1);
        Door.password(phone, "4321");
        phone.until(InCallActivity.class);
        assertTrue(phone.gatewayLog().contains("door 8001 opened"));
        assertTrue(phone.gatewayLog().contains("call 8001 ended"));
        assertEquals("Alice Chen", phone.text(R.id.name));
    }
}
