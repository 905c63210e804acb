package com.obbefen.m54.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The status bar: online with the extension, and the voicemail count while messages wait. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Host host = new Host();

    private Notification notification(int id) {
        ShadowNotificationManager nm = shadowOf((NotificationManager) ObbefenApp.getAppInstance().getSystemService(Context.NOTIFICATION_SERVICE));
        return nm.getNotification(id);
    }

    @Test
    public void theStatusShowsOnlineAndTheVoicemailCountUntilItIsZero() {
        host.pair();
        Context c = ObbefenApp.getAppInstance();
        host.runUntil("online", () -> notification(0) != null && notification(0).getSmallIcon().getResId() == R.drawable.statusbar_online_m54, 5000);
        assertEquals(c.getString(R.string.status_online) + c.getString(R.string.extension_line) + "201",
                notification(0).extras.getString(Notification.EXTRA_TEXT));

        // the gateway's message-waiting report, as the native side delivers it
        TcCallManager.GetInstance().OnMWIStateChange(2, 0, 1, 0);
        host.run(300);
        assertEquals("2/3", notification(5).extras.getString(Notification.EXTRA_TITLE));
        TcCallManager.GetInstance().OnMWIStateChange(0, 0, 3, 0);
        host.run(300);
        assertNull(notification(5));
    }
}
