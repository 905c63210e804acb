/*
 * Steps through the in-call buttons on an answered call to 202 and checks each one against the
 * gateway log, the AudioManager or the views.
 */
package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a call: mute, speaker, keypad digits as DTMF, hold and resume. */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsTest {

    @Test
    public void theCallButtonsReachTheGatewayAndTheScreen() {
        Phone phone = new Phone();
        phone.call("202");
        phone.click(R.id.mute);
        // Checked right after the click with no wait, so the gateway line must already be logged
        // by then.
        assertTrue(phone.gatewayLog().contains("media MuteMIC 1"));
        phone.click(R.id.speaker);
        // The speaker state is read from the system AudioManager, not from a view.
        assertTrue(((AudioManager) phone.top().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        phone.click(R.id.keypad);
        assertEquals(View.VISIBLE, phone.view(R.id.voice_call_info).getVisibility());
        phone.click(R.id.keypad_5);
        phone.click(R.id.keypad_sharp);
        // Each keypad press appends its digit to dtmf_number, so 5 then # gives "5#", and sends
        // one DTMF line per key.
        assertEquals("5#", phone.text(R.id.dtmf_number));
        assertTrue(phone.gatewayLog().containsAll(java.util.List.of("media DTMF 5", "media DTMF #")));

        String held = phone.top().getString(R.string.call_hold);
        phone.click(R.id.hold);
        // Hold is a toggle: the first click holds and shows hold_call_layout1, and the second
        // resumes and shows call_info again.
        phone.runUntil("held", () -> held.equals(phone.text(R.id.hold_call_status1)), 5000);
        assertTrue(phone.gatewayLog().contains("call 202 held"));
        assertEquals(View.VISIBLE, phone.view(R.id.hold_call_layout1).getVisibility());
        phone.click(R.id.hold);
        phone.runUntil("resumed", () -> phone.view(R.id.call_info).getVisibility() == View.VISIBLE, 5000);
        assertTrue(phone.gatewayLog().contains("call 202 resumed"));
    }
}
