/*
 * Fills one account past the 100-row limit and trims it, then trims a second account, checking
 * that each trim touches only the account in use.
 */
package com.obbefen.m54.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call log keeps 100 rows per account: trimming one account leaves the others' rows. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTrimTest {

    @Test
    public void trimmingOneAccountKeepsTheOthersRows() {
        CallLogDataSource ds = CallLogDataSource.getInstance(RuntimeEnvironment.getApplication());
        ds.open();
        ds.addEmptyProfile("Home");
        int home = (int) ds.getProfileActivite();
        ds.addCallLog("202", CallLog.LOG_OUTGOING, 1000, 30, "Alice Chen", 0, home, 0);
        ds.addProfile("Office");
        // The Office profile is expected to take the id right after Home's.
        ds.changeUsingAccount(home + 1);
        for (int k = 0; k < 101; k++) {
            // Timestamps run from 2000 to 2100, which makes 101 rows.
            ds.addCallLog("203", CallLog.LOG_INCOMING, 2000 + k, 10, "Bob Lin", 0, home + 1, 0);
        }
        ds.setSize(-1);
        assertEquals(100, ds.getCount(0));
        // Rows come newest first and the oldest (2000) is dropped, so row 99 is 2001, and 2001
        // plus 99 is 2100.
        assertEquals(2100, ds.getCallLog(99, 0).getTimestamp() + 99);

        ds.changeUsingAccount(home);
        ds.setSize(-1);
        // Home's single row survived the Office trim.
        assertEquals(1, ds.getCount(0));
        assertEquals("202", ds.getCallLog(0, 0).getPhoneNumber());
    }
}
