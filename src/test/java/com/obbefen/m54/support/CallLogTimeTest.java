/*
 * Formats call times with the phone set to 24-hour time and checks the morning or afternoon label
 * on a 12-hour clock: 0:05 becomes 12:05 morning, 12:40 stays 12:40 afternoon, and 15:07 becomes
 * 3:07 afternoon.
 */
package com.obbefen.m54.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** A call log row's time with the phone on 24-hour time: 00:xx is morning 12, 12:xx afternoon 12. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTimeTest {

    /**
     * Builds an outgoing row at that hour and minute on a fixed day and returns its short time
     * text.
     */
    private static String at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, hour, minute);
        return new CallLog(1, "202", CallLog.LOG_OUTGOING, c.getTimeInMillis(), 0, "", 0, 1, 0).getTimeShort();
    }

    @Test
    public void midnightIsMorningAndNoonAfternoon() {
        Context app = RuntimeEnvironment.getApplication();
        // Written before CallLog.setup so the setting is already in place when setup runs.
        android.provider.Settings.System.putString(app.getContentResolver(), "time_12_24", "24");
        CallLog.setup(app);
        assertEquals(CallLog._morning + " 12:05", at(0, 5));
        assertEquals(CallLog._afternoon + " 12:40", at(12, 40));
        assertEquals(CallLog._afternoon + " 3:07", at(15, 7));
    }
}
