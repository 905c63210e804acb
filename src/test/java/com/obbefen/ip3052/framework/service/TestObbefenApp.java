package com.obbefen.ip3052.framework.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part, which Robolectric picks for the app under test: the device is a phone on
 * Wi-Fi (connected, with DHCP info and a MAC address) when the app starts.
 */
public class TestObbefenApp extends ObbefenApp {

    @Override
    public void onCreate() {
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x6401a8c0;  // 192.168.1.100
        dhcp.netmask = 0x00ffffff;    // 255.255.255.0
        dhcp.gateway = 0x0101a8c0;    // 192.168.1.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:4d:35:34");
        shadowOf(wifi.getConnectionInfo()).setSSID("office");
        setNetwork(this, ConnectivityManager.TYPE_WIFI);
        sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));  // the system keeps one, delivered on registering
        super.onCreate();
    }

    /** Connects the device to Wi-Fi or mobile data, or to nothing with a negative type. */
    public static void setNetwork(ObbefenApp app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, type == ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, type == ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }
}
