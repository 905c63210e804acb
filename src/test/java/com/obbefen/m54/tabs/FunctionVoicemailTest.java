/*
 * Checks the voicemail entry on the function tab: its label shows new messages over total, its
 * image is the got-message drawable, and a tap dials the voicemail box with the voicemail call
 * type.
 */
package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obbefen.m54.FunctionActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Function tab: voicemail shows the gateway's message count (2 new of 5) and dials the box. */
@RunWith(RobolectricTestRunner.class)
public class FunctionVoicemailTest {

    private final Host host = new Host();

    @Test
    public void voicemailShowsItsCountAndDialsTheBox() {
        host.pair();
        Tabs.show(host, 2);
        assertEquals("Voicemail(2/5)", ((TextView) host.view(R.id.text_voicemail)).getText().toString());
        // The shadow records which drawable resource the background was built from.
        assertEquals(R.drawable.voicemail_gotmsg,
                shadowOf(host.view(R.id.image_voicemail).getBackground()).getCreatedFromResId());

        host.click(R.id.image_voicemail);
        // Dialed as "voicemail", with the call type extra set to the voicemail type.
        assertEquals(FunctionActivity.TYPE_CALL_VM, Tabs.dialed(host, "voicemail").getInt("com.obbefen.com.Call_TYPE"));
    }
}
