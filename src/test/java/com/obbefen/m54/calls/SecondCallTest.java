package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.view.View;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m54.HostContacts;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.support.CallLogDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New call holds the first call and dials a second; tapping the held row swaps them. Unpaid: no conference. */
@RunWith(RobolectricTestRunner.class)
public class SecondCallTest {

    @Test
    public void aSecondCallIsMadeAndSwapped() throws Exception {
        Phone phone = new Phone();
        // Alice Chen's mobile number is in the address book: the gateway's phonebook, sent again, links her contact
        HostContacts.add("Alice Chen", "0912345678");
        TcCallManager.GetInstance().InquireLiveStatus();
        phone.run(1000);
        phone.call("202");
        phone.click(R.id.flash);
        phone.until(MainActivity.class);
        phone.call("204");
        assertEquals("Alice Chen", phone.text(R.id.hold_call_name1));
        assertEquals("Carol Wu", phone.text(R.id.hold_call_name2));
        String held = phone.top().getString(R.string.call_hold);
        assertEquals(held, phone.text(R.id.hold_call_status1));
        assertEquals(View.GONE, phone.view(R.id.confrence_btn).getVisibility());

        phone.click(R.id.hold_call_layout1);
        phone.runUntil("swapped", () -> phone.gatewayLog().contains("call 202 resumed")
                && held.equals(phone.text(R.id.hold_call_status2)), 5000);
        phone.run(1500);
        assertNotEquals(held, phone.text(R.id.hold_call_status1));
        assertTrue(phone.top() instanceof InCallActivity);

        // the first call ends: the log row of the call left carries its own caller's contact (Carol Wu has none)
        phone.far("hangup 202");
        phone.click(R.id.end);
        phone.until(MainActivity.class);
        assertEquals(0, DatabaseUtils.longForQuery(new CallLogDB(RuntimeEnvironment.getApplication()).getReadableDatabase(),
                "SELECT " + CallLogDB.PHONE_ITEM_ID + " FROM " + CallLogDB.TABLE + " ORDER BY " + CallLogDB.ID + " DESC LIMIT 1", null));
    }
}
