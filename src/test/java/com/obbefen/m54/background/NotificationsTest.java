package com.obbefen.m54.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The status bar: online with the extension, and the voicemail count while messages wait. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Notification notification(int id) {
        ShadowNotificationManager nm = shadowOf((NotificationManager) ObbefenApp.getAppInstance().getSystemService(Context.NOTIFICATION_SERVICE));
        return nm.getNotification(id);
    }

    @Test
    public void theStatusShowsOnlineAndTheVoicemailCountUntilItIsZero() throws Exception {
        Phone phone = new Phone();
        Context c = ObbefenApp.getAppInstance();
        phone.runUntil("online", () -> notification(0) != null && notification(0).getSmallIcon().getResId() == R.drawable.statusbar_online_m54, 5000);
        assertEquals(c.getString(R.string.status_online) + c.getString(R.string.extension_line) + "201",
                notification(0).extras.getString(Notification.EXTRA_TEXT));

        // the messages waiting at the start (the data's two new and three read), then
        // two new messages and one read, then all read
        phone.runUntil("the voicemail count", () -> notification(5) != null, 5000);
        // The title is new over total: 2 new out of 5 messages.
        assertEquals("2/5", notification(5).extras.getString(Notification.EXTRA_TITLE));
        // FLAG_NO_CLEAR keeps the count from being swiped away while it is posted.
        assertEquals(Notification.FLAG_NO_CLEAR, notification(5).flags & Notification.FLAG_NO_CLEAR);
        phone.far("mwi 2 1");
        // "mwi 2 1" sets 2 new and 1 read, so the title becomes 2/(2+1) = 2/3; far() has already
        // run 500 ms before this check.
        assertEquals("2/3", notification(5).extras.getString(Notification.EXTRA_TITLE));
        phone.far("mwi 0 3");
        // With 0 new messages the notification is gone, so the lookup returns null even though 3
        // read messages remain.
        assertNull(notification(5));
    }
}
