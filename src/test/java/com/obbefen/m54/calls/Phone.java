package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.obbefen.m54.Host;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.support.CallLogDB;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

/** The host with a registered phone on its main screen, and the far parties of the gateway stand-in. */
public class Phone extends Host {

    public Phone() {
        // tones play as sound of a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        pair();
    }

    /** Types the digits on the keypad tab and taps the call key. */
    public void dial(String number) {
        until(MainActivity.class);
        ((MainActivity) top()).getTabHost().setCurrentTab(3);
        run(300);
        for (char c : number.toCharArray()) {
            click(top().getResources().getIdentifier("keypad_" + c, "id", top().getPackageName()));
        }
        click(R.id.lin_make_phone);
    }

    /** Dials the number and waits until it is answered. */
    public void call(String number) {
        dial(number);
        until(com.obbefen.m54.InCallActivity.class);
        runUntil("answered", () -> gatewayLog().contains("call " + number + " answered"), 5000);
        run(1500);
    }

    /** A far party's command to the stand-in, e.g. "ring 204" or "hangup". */
    public void far(String command) throws Exception {
        String port = gatewayLog().stream().filter(l -> l.startsWith("control port ")).findFirst().get().substring(13);
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(port))) {
            s.getOutputStream().write((command + "\n").getBytes());
            assertEquals("ok", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
        }
        run(500);
    }

    public <T extends Activity> T until(Class<T> screen) {
        runUntil(screen.getSimpleName(), () -> screen.isInstance(top()), 10000);
        return screen.cast(top());
    }

    public String text(int id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    /** How many call-log rows log the number as a missed call. */
    public long missed(String number) {
        return DatabaseUtils.queryNumEntries(new CallLogDB(RuntimeEnvironment.getApplication()).getReadableDatabase(), CallLogDB.TABLE,
                CallLogDB.PHONE_NUMBER + " = ? AND " + CallLogDB.LOG_TYPE + " = 2", new String[] { number });
    }

    /** The newest call-log row: "number type name", and its duration in ms. */
    public String[] lastLog() {
        try (Cursor c = new CallLogDB(RuntimeEnvironment.getApplication()).getReadableDatabase().query(CallLogDB.TABLE,
                null, null, null, null, null, CallLogDB.ID + " DESC", "1")) {
            c.moveToFirst();
            return new String[] { c.getString(c.getColumnIndex(CallLogDB.PHONE_NUMBER)) + " "
                    + c.getInt(c.getColumnIndex(CallLogDB.LOG_TYPE)) + " " + c.getString(c.getColumnIndex(CallLogDB.PHONE_NAME)),
                    c.getString(c.getColumnIndex(CallLogDB.DURATION)) };
        }
    }
}
