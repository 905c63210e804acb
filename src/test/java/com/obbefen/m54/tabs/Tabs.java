package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obbefen.m54.DialingActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;

/** Steps the tabs' tests share. */
final class Tabs {

    /** Shows tab i (0 contacts, 1 history, 2 function, 3 keypad) by tapping its indicator. */
    static void show(Host host, int i) {
        TabHost tabs = host.top().findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(i).performClick();
        host.run(300);
    }

    /** Row k of list listId as shown. */
    static View row(Host host, int listId, int k) {
        ListView list = host.view(listId);
        View row = list.getChildAt(k - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(k, null, list);
    }

    /** Taps the contact row showing name. */
    static void tapContact(Host host, String name) {
        ListView list = host.view(R.id.contacts_list);
        for (int k = 0; k < list.getCount(); k++) {
            View row = row(host, R.id.contacts_list, k);
            if (name.equals(text(row, R.id.contact_name))) {
                list.performItemClick(row, k, list.getAdapter().getItemId(k));
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no contact " + name + " in " + host.texts());
    }

    /** Waits for the dialing screen to place the call to number; returns its extras. */
    static Bundle dialed(Host host, String number) {
        host.runUntil("dialing " + number, () -> host.top() instanceof DialingActivity
                && host.gatewayLog().contains("MakeCall '" + number + "'"), 10000);
        Bundle extras = host.top().getIntent().getExtras();
        assertEquals(number, extras.getString("com.astrotek.com.sap.CALL_NUMBER"));
        return extras;
    }

    /** Ends the dialing screen and waits for the main screen. */
    static void hangUp(Host host) {
        host.click(R.id.end);
        host.runUntil("main screen", () -> !(host.top() instanceof DialingActivity), 10000);
    }

    /** A call to number that is answered and then ended on the call screen (an outgoing row). */
    static void called(Phone phone, String number) {
        phone.call(number);
        phone.click(R.id.end);
        phone.until(MainActivity.class);
    }

    /** A call from caller that rings and is refused on the ringing screen (a missed row). */
    static void refused(Phone phone, String caller) throws Exception {
        phone.far("ring " + caller);
        phone.runUntil("ringing " + caller, () -> phone.top().findViewById(R.id.refuse) != null, 10000);
        phone.click(R.id.refuse);
        phone.until(MainActivity.class);
    }

    /** A finger on view v's bottom edge moving from x to toX (a tap when they are equal). */
    static void touch(Host host, View v, float x, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        int y = v.getHeight() - 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
        host.run(300);
    }

    /** The call log's row k as shown. */
    static View logRow(Host host, int k) {
        return row(host, R.id.call_log, k);
    }

    /** The text of view id in a row. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a dialog's button (DialogInterface.BUTTON_*). */
    static void press(Host host, int which) {
        ((android.app.AlertDialog) host.dialog()).getButton(which).performClick();
        host.run(300);
    }
}
