package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.Incall_keypads;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.odp.Monitor_odp_Activity;
import com.obbefen.m54.odp.OdpDialingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Paid: the door phone picked on the Function tab is dialed, then watched and talked to: its video
 * from the address the gateway reports (off and on again, and after a pause), mic, speaker, DTMF
 * keypad, a turn of the screen, End; logged once, with the time watched.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorPhoneCallTest {

    @Test
    public void theDoorPhoneIsCalledWatchedAndHungUp() throws Exception {
        Phone phone = Door.paid();
        Door.tab(phone, 2);
        phone.runUntil("door phone button on", () -> phone.view(R.id.image_odp).isEnabled(), 5000);
        phone.click(R.id.image_odp);
        phone.far("noanswer 8001");
        Door.tapRow(Door.list(phone), 0);
        phone.until(OdpDialingActivity.class);
        assertEquals("Front Door", phone.text(R.id.name));
        assertEquals(phone.top().getString(R.string.calling), phone.text(R.id.current_status));
        assertFalse(phone.view(R.id.open_door).isEnabled());

        phone.far("answer 8001");
        phone.until(Monitor_odp_Activity.class);
        assertEquals("Front Door", phone.text(R.id.name));
        assertTrue(phone.gatewayLog().contains("MakeCall '8001'"));
        assertTrue(phone.gatewayLog().contains("media MuteMIC 1"));   // a call out starts muted
        Door.showSurface(phone);
        phone.runUntil("the door phone's video", () -> Door.frame() != null, 5000);
        int port = TcServiceCallback.getInstance().mODPPort[0];
        assertTrue(phone.gatewayLog().contains("door 8001: video on 127.0.0.1:" + port));
        phone.click(R.id.capture);   // video off, then on again
        assertNull(Door.frame());
        phone.click(R.id.capture);
        phone.runUntil("the video again", () -> Door.frame() != null, 5000);

        phone.click(R.id.mute);
        assertTrue(phone.gatewayLog().contains("media MuteMIC 0"));
        phone.click(R.id.speaker);
        assertTrue(((AudioManager) phone.top().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        phone.click(R.id.keypad);
        phone.until(Incall_keypads.class);
        phone.click(R.id.keypad_5);
        assertTrue(phone.gatewayLog().contains("media DTMF 5"));
        phone.click(R.id.incall_hidekeyboard);
        phone.until(Monitor_odp_Activity.class);

        // another app's see-through screen (a system dialog) pauses the monitor and leaves its surface
        new Instrumentation().callActivityOnPause(phone.top());
        phone.run(300);
        new Instrumentation().callActivityOnResume(phone.top());
        Bitmap shown = Door.frame();
        phone.runUntil("the video drawn again", () -> Door.frame() != shown, 5000);
        RuntimeEnvironment.setQualifiers("+land");   // turned: the screen is made anew, the call goes on
        phone.top().recreate();
        phone.run(2000);

        phone.click(R.id.end);
        phone.until(MainActivity.class);
        assertTrue(phone.gatewayLog().contains("call 8001 ended"));
        String[] log = phone.lastLog();
        assertEquals("8001 0 Front Door", log[0]);
        assertTrue(log[1], Integer.parseInt(log[1]) >= 2000);   // the time watched, in ms
        Door.tab(phone, 1);   // the call is logged once, among the door phones' calls
        assertEquals(0, ((ListView) phone.view(R.id.call_log)).getCount());
        phone.click(R.id.log_type2);
        assertEquals(1, ((ListView) phone.view(R.id.call_log)).getCount());
    }
}
