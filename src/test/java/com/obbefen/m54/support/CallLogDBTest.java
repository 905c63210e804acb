/*
 * Checks that upgrading the call log database from version 5 to 6 leaves the call log, profile,
 * function and door-phone image tables present and empty, even when a call row existed before the
 * upgrade.
 */
package com.obbefen.m54.support;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogDBTest {

    @Test
    public void upgradeToSixRebuildsEveryTableEmpty() {
        CallLogDB helper = new CallLogDB(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(CallLogDB.PHONE_NUMBER, "201");
        row.put(CallLogDB.TIMESTAMP, 1L);
        row.put(CallLogDB.DURATION, 3);
        row.put(CallLogDB.ACCOUNT_ID, 1);
        // insertOrThrow stops the test if the insert fails, so the row is surely there before the
        // upgrade runs.
        db.insertOrThrow(CallLogDB.TABLE, null, row);

        // Called directly on the open database; a count of zero afterwards shows that the tables
        // were rebuilt, not kept.
        helper.onUpgrade(db, 5, 6);

        for (String table : new String[] { CallLogDB.TABLE, CallLogDB.TABLE_NAME_PROFILE,
                CallLogDB.TABLE_NAME_FUNCTION, CallLogDB.TABLE_NAME_ODP_IMAGE }) {
            Cursor c = db.query(table, null, null, null, null, null, null);
            // The table name is the failure message, so a failure names the table that was not
            // empty.
            assertEquals(table, 0, c.getCount());
            c.close();
        }
    }
}
