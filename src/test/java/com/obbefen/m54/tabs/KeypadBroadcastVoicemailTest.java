/*
 * Checks two special keypad numbers: 600 opens the broadcast dialog, whose start pages all, and
 * 700 dials at once with the voicemail call type.
 */
package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import com.obbefen.m54.FunctionActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keypad tab: the page number asks, then pages all; a voicemail number dials the box. */
@RunWith(RobolectricTestRunner.class)
public class KeypadBroadcastVoicemailTest {

    private final Host host = new Host();

    /**
     * Clicks the keys in the given order, then the call key.
     */
    private void dial(int... keys) {
        for (int key : keys) {
            host.click(key);
        }
        host.click(R.id.lin_make_phone);
    }

    @Test
    public void thePageNumberPagesAllAndAVoicemailNumberDialsTheBox() {
        host.pair();
        Tabs.show(host, 3);
        dial(R.id.keypad_6, R.id.keypad_0, R.id.keypad_0);
        host.click(R.id.broadcast_start);
        // 600 typed on the keypad pages all, not 600.
        Tabs.dialed(host, "allpage");
        Tabs.hangUp(host);

        dial(R.id.keypad_7, R.id.keypad_0, R.id.keypad_0);
        // No dialog appears for 700; it dials straight away as a voicemail call.
        assertEquals(FunctionActivity.TYPE_CALL_VM, Tabs.dialed(host, "700").getInt("com.obbefen.com.Call_TYPE"));
    }
}
