/*
 * Builds a number through the keypad tab's keys: digits, star, sharp, plus from a long press on 0,
 * one-character backspace and a long-press clear. It then checks the length cap and places a call
 * to a typed extension.
 */
package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keypad tab: digits, *, #, + on a long 0, backspace and clear build the number it calls. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    private final Host host = new Host();

    @Test
    public void theKeysBuildTheNumberAndTheCallKeyCallsIt() {
        host.pair();
        Tabs.show(host, 3);
        EditText number = host.view(R.id.number_input);
        for (int key : new int[] { R.id.keypad_1, R.id.keypad_9, R.id.keypad_star, R.id.keypad_sharp }) {
            host.click(key);
        }
        // A long press on 0 adds a plus.
        host.view(R.id.keypad_0).performLongClick();
        assertEquals("19*#+", number.getText().toString());
        host.click(R.id.backspace);
        assertEquals("19*#", number.getText().toString());
        // A long press on backspace clears the whole number.
        host.view(R.id.backspace).performLongClick();
        assertEquals("", number.getText().toString());

        // '#' counts three: typed mid-number over the cap of 31, it is the key that goes
        String thirty = "123456789012345678901234567890";
        number.setText(thirty);
        number.setSelection(5);
        // 30 plus 3 is 33, which is over 31, so the text stays unchanged.
        host.click(R.id.keypad_sharp);
        assertEquals(thirty, number.getText().toString());
        // Cleared before the extension is typed.
        host.view(R.id.backspace).performLongClick();

        for (int key : new int[] { R.id.keypad_2, R.id.keypad_0, R.id.keypad_4 }) {
            host.click(key);
        }
        host.click(R.id.lin_make_phone);
        // The extension 204 is called with the contact name the app holds for it.
        assertEquals("Carol Wu", Tabs.dialed(host, "204").getString("com.astrotek.com.sap.CALLEE"));
    }
}
