package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obbefen.log.BillingActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.odp.GainDataAsyncODPImage;

import java.util.Collections;

/** Helpers of the door-phone and camera tests. */
final class Door {

    /** A registered phone on its main screen, the door-phone feature bought. */
    static Phone paid() {
        Phone phone = new Phone();
        BillingActivity.setBoughtStatus(true);   // the store's answer once bought (after pairing, whose check found none)
        return phone;
    }

    /** Taps tab i of the main screen: 0 contacts, 1 history, 2 functions, 3 keypad. */
    static void tab(Host host, int i) {
        ((TabActivity) host.top()).getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
        host.run(300);
    }

    /** The list in the dialog in front. */
    static ListView list(Host host) {
        return find(host.dialog().getWindow().getDecorView(), ListView.class);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            T t = find(((ViewGroup) v).getChildAt(k), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Taps row i of a list. */
    static void tapRow(ListView l, int i) {
        l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getItemIdAtPosition(i));
    }

    /** The window system makes the surface of the screen in front, as it does once it shows. */
    static void showSurface(Host host) {
        SurfaceView v = find(host.top().getWindow().getDecorView(), SurfaceView.class);
        SurfaceHolder holder = v.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
    }

    /** The last door-phone frame handed to the screen's camera view, or null. */
    static Bitmap frame() {
        GainDataAsyncODPImage video = GainDataAsyncODPImage.instance;
        return video == null ? null : video.getBmp();
    }

    /** Types the door's password into the password dialog and sends it (its OK is the negative button). */
    static void password(Host host, String password) {
        AlertDialog d = (AlertDialog) host.dialog();
        assertNotNull("no password dialog", d);
        find(d.getWindow().getDecorView(), EditText.class).setText(password);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(300);
    }

    /** Taps the open-door button twice with a wrong password: each try reaches the door phone. */
    static void wrongPasswordTwice(Host host, int openDoor) {
        for (int k = 0; k < 2; k++) {
            host.click(openDoor);
            password(host, "1111");
            host.run(1000);
        }
        assertEquals(2, Collections.frequency(host.gatewayLog(), "door 8001 refused: wrong password"));
    }
}
