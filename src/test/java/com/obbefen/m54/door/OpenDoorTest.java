package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Paid: the door-phone list, and opening the door. The screens that offer it need a call, so the
 * door is opened here as they do it (OpenDoor, then onOpenDoorState).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorTest {

    private final Host host = new Host();

    @Test
    public void theRightPasswordOpensTheDoorAndAWrongOneIsRefused() {
        host.pair();
        BillingActivity.setBoughtStatus(true);   // bought (the registration's purchase check found none)
        Door.tab(host, 2);
        host.runUntil("door phone button on", () -> host.view(R.id.image_odp).isEnabled(), 5000);
        host.click(R.id.image_odp);
        TextView row = (TextView) Door.list(host).getAdapter().getView(0, null, null).findViewById(R.id.odp_list_item_textview);
        assertEquals("Front Door", row.getText().toString());
        host.dialog().dismiss();

        List<String> states = new CopyOnWriteArrayList<>(List.of("2/0"));   // each change of door 0
        TcServiceCallback.addOpenDoorStatus((status, fail) -> {
            String now = (int) status[0] + "/" + (int) fail[0];
            if (!now.equals(states.get(states.size() - 1))) {
                states.add(now);
            }
        });
        String me = Settings.getInstance().getSipNumber();
        TcCallManager.GetInstance().OpenDoor("8001", me, "1111");
        host.runUntil("refused, then ready", () -> states.size() == 3, 10000);
        TcCallManager.GetInstance().OpenDoor("8001", me, "4321");
        host.runUntil("opened, then ready", () -> states.size() == 5, 10000);
        assertEquals(List.of("2/0", "5/2", "2/0", "4/0", "2/0"), states);
        assertTrue(host.gatewayLog().contains("OpenDoor '8001' '" + me + "' '4321'"));
    }
}
