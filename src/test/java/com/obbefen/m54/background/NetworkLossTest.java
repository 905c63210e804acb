package com.obbefen.m54.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TestObbefenApp;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The host's network goes away during a call and comes back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLossTest {

    private final Host host = new Host();

    /** The system's connectivity change. */
    private void network(int type) {
        TestObbefenApp.setNetwork(ObbefenApp.getAppInstance(), type);
        ObbefenApp.getAppInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, type < 0));
    }

    private int icon() {
        ImageView v = host.view(R.id.line_icon_status);
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aLostNetworkEndsTheCallAndUnregistersAndItsReturnRegistersAgain() {
        host.pair();
        // a connected call, as the native side reports it (no call model in the stand-in yet)
        TcCallManager.GetInstance().OnVisualStateChange(2, "202", "Alice Chen", "", 0);
        network(-1);
        TextView status = host.view(R.id.line_error_status);
        String noNetwork = host.top().getString(R.string.no_network_title);
        host.runUntil("unregistered, no network", () -> icon() == R.drawable.statusbar_offline_m54
                && noNetwork.equals(status.getText().toString()), 5000);
        assertTrue(host.gatewayLog().contains("EndCall"));

        network(ConnectivityManager.TYPE_WIFI);
        host.runUntil("registered again", () -> icon() == R.drawable.statusbar_online_m54
                && Collections.frequency(host.gatewayLog(), "registered 201") == 2, 15000);
        assertEquals("", status.getText().toString());
    }
}
