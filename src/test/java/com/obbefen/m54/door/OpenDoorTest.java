package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.odp.Monitor_odp_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paid: during a call to the door phone (dialed on the keypad) its door is opened with its password; a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorTest {

    @Test
    public void theRightPasswordOpensTheDoorAndAWrongOneIsRefused() {
        Phone phone = Door.paid();
        phone.dial("8001");
        phone.until(Monitor_odp_Activity.class);

        phone.click(R.id.open);
        Door.password(phone, "1111");
        phone.runUntil("refused", () -> phone.top().getString(R.string.outdoor_pwd_wrong)
                .equals(ErrorCodeSubject.getInstance().getMessage()), 5000);
        assertTrue(phone.gatewayLog().contains("door 8001 refused: wrong password"));
        assertTrue(phone.top() instanceof Monitor_odp_Activity);

        phone.run(3000);   // the door is ready again
        phone.click(R.id.open);
        Door.password(phone, "4321");
        phone.until(MainActivity.class);   // opened: the call ends
        String me = com.obbefen.m54.support.Settings.getInstance().getSipNumber();
        assertTrue(phone.gatewayLog().contains("OpenDoor '8001' '" + me + "' '4321'"));
        assertTrue(phone.gatewayLog().contains("door 8001 opened"));
        assertTrue(phone.gatewayLog().contains("call 8001 ended"));
        assertEquals("8001 0 Front Door", phone.lastLog()[0]);
    }
}
