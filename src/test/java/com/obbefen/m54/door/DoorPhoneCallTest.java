package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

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

/**
 * Paid: the door phone picked on the Function tab is dialed, then watched and talked to: its video
 * from the address the gateway reports (off and on again), mic, speaker, DTMF keypad, End.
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

        phone.click(R.id.end);
        phone.until(MainActivity.class);
        assertTrue(phone.gatewayLog().contains("call 8001 ended"));
        assertEquals("8001 0 Front Door", phone.lastLog()[0]);
    }
}
