package com.obbefen.m54.door;

import android.app.TabActivity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m54.Host;
import com.obbefen.m54.odp.OdpAcceptProssDate;
import com.obbefen.m54.odp.OdpCilent;

import java.io.InputStream;
import java.net.Socket;

/** Helpers of the door-phone and camera tests. */
final class Door {

    /** Taps tab i of the main screen: 0 contacts, 1 history, 2 functions, 3 keypad. */
    static void tab(Host host, int i) {
        ((TabActivity) host.top()).getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
        host.run(300);
    }

    /** The list in the dialog in front. */
    static ListView list(Host host) {
        return find(host.dialog().getWindow().getDecorView());
    }

    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            ListView l = find(((ViewGroup) v).getChildAt(k));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** Taps row i of a list. */
    static void tapRow(ListView l, int i) {
        l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getItemIdAtPosition(i));
    }

    /** A frame of the first door phone's video, read as the app reads it. */
    static Bitmap frame(Host host) throws Exception {
        TcServiceCallback cb = TcServiceCallback.getInstance();
        host.runUntil("door phones reported", () -> cb.mODPPort != null, 5000);
        Socket s = OdpCilent.getTcpClient().connection(cb.mODPIPInfo[0], cb.mODPPort[0]);
        try {
            OdpAcceptProssDate reader = new OdpAcceptProssDate(s);
            InputStream in = reader.getInPutStream();
            int length = reader.getPicLength(in);
            if (length <= 0 || length > 100 * 1024) {
                throw new AssertionError("frame length " + length);
            }
            return PhoneUtils.returnBitMap(reader.getOnePicInPutStream(length, in));
        } finally {
            OdpCilent.getTcpClient().closeTcpSocket();
        }
    }
}
