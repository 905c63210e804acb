/*
 * After pairing, turns the network off and sends the connectivity broadcast, then checks that the
 * tab's status line shows no_network_title. It then turns Wi-Fi back on and checks that the line
 * is empty. Finally it drops the network again with the mobile network info set to null, and
 * checks for the same message.
 */
package com.obbefen.m54;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TestObbefenApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tab screens' status line shows the app's status and error messages. */
@RunWith(RobolectricTestRunner.class)
public class StatusLineTest {

    private final Host host = new Host();

    @Test
    public void aLostNetworkShowsOnTheStatusLineAndClearsWhenItReturns() {
        host.pair();
        TestObbefenApp.setNetwork(ObbefenApp.getAppInstance(), -1);
        // The broadcast lets the app's connectivity receivers run; run(300) delivers it on the
        // main looper.
        ObbefenApp.getAppInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(300);
        // The same TextView is checked after each change, so these checks assume the tab screen is
        // not rebuilt in between.
        TextView status = host.view(R.id.line_error_status);
        assertEquals(host.top().getString(R.string.no_network_title), status.getText().toString());

        TestObbefenApp.setNetwork(ObbefenApp.getAppInstance(), ConnectivityManager.TYPE_WIFI);
        ObbefenApp.getAppInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(300);
        assertEquals("", status.getText().toString());

        // a device without mobile data (no mobile network info) loses Wi-Fi
        TestObbefenApp.setNetwork(ObbefenApp.getAppInstance(), -1);
        // With null info for TYPE_MOBILE, getNetworkInfo for mobile returns null, as on a device
        // without mobile data.
        shadowOf((ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ObbefenApp.getAppInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(300);
        assertEquals(host.top().getString(R.string.no_network_title), status.getText().toString());
    }
}
