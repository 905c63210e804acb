/*
 * Drives the app through a connectivity loss in mid-call and its return, checking the gateway log,
 * the line status icon and error text, and the log output. network() sets the test app's network
 * type and broadcasts CONNECTIVITY_ACTION, and icon() reads which drawable resource the status
 * icon was created from. network(-1) comes only after the call to 202 is answered, and
 * network(TYPE_WIFI) only after the offline state is seen, so the second wait covers the return
 * alone.
 */
package com.obbefen.m54.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TestObbefenApp;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.stream.Collectors;

/** The host's network goes away during a call and comes back; the SIP password stays out of the log. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLossTest {

    private Phone phone;

    /** The system's connectivity change. */
    private void network(int type) {
        TestObbefenApp.setNetwork(ObbefenApp.getAppInstance(), type);
        // The no-connectivity extra follows from the type: -1 gives true, TYPE_WIFI gives false.
        ObbefenApp.getAppInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, type < 0));
    }

    private int icon() {
        ImageView v = phone.view(R.id.line_icon_status);
        // A missing drawable yields 0, which matches no resource id, so the wait conditions stay
        // false instead of throwing.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aLostNetworkEndsTheCallAndUnregistersAndItsReturnRegistersAgain() {
        phone = new Phone();
        phone.call("202");
        network(-1);
        phone.until(MainActivity.class);
        assertTrue(phone.gatewayLog().containsAll(java.util.List.of("EndCall", "call 202 ended")));
        TextView status = phone.view(R.id.line_error_status);
        String noNetwork = phone.top().getString(R.string.no_network_title);
        phone.runUntil("unregistered, no network", () -> icon() == R.drawable.statusbar_offline_m54
                && noNetwork.equals(status.getText().toString()), 5000);

        network(ConnectivityManager.TYPE_WIFI);
        // Exactly 2 entries are expected, so a register sent twice on the return, or not at all,
        // fails the wait.
        phone.runUntil("registered again", () -> icon() == R.drawable.statusbar_online_m54
                && Collections.frequency(phone.gatewayLog(), "registered 201") == 2, 15000);
        assertEquals("", status.getText().toString());
        // the login config sent on the network's return is logged (in rows of 80 characters) without the SIP password
        String log = ShadowLog.getLogs().stream().map(l -> String.valueOf(l.msg).replace("--->\t", "")).collect(Collectors.joining());
        assertFalse("SIP password in the log", log.contains("<Line_Password>1201"));
    }
}
