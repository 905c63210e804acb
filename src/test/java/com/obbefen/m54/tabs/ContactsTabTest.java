package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts tab: a tap calls the extension; broadcast asks first, then pages (each broadcast entry its own); voicemail dials the box. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    private final Host host = new Host();

    @Test
    public void aTapCallsTheExtensionTheBroadcastOrTheVoicemailBox() {
        host.pair();
        Tabs.tapContact(host, "Alice Chen");
        assertEquals("Alice Chen", Tabs.dialed(host, "202").getString("com.astrotek.com.sap.CALLEE"));
        Tabs.hangUp(host);

        Tabs.tapContact(host, "Broadcast");
        host.click(R.id.broadcast_start);
        Tabs.dialed(host, "600");
        host.runUntil("the page answered", () -> host.gatewayLog().contains("call 600 answered"), 5000);
        host.run(300);
        assertEquals(TcServiceCallback.TC_CM_CALL_OPT_IGPAGING, TcServiceCallback.getInstance().mOptions);
        Tabs.hangUp(host);

        Tabs.tapContact(host, "Voicemail");
        Tabs.dialed(host, "700");
        Tabs.hangUp(host);

        // the gateway's phonebook with a second page entry: its start pages that one, not the first
        TcServiceCallback.getInstance().OnPhonebookStateChange(new int[2], new int[] { 1, 1 }, new String[] { "", "" },
                new String[] { "Broadcast", "All Page" }, new String[] { "600", "allpage" }, 17);
        host.run(300);
        Tabs.tapContact(host, "All Page");
        host.click(R.id.broadcast_start);
        assertEquals("All Page", Tabs.dialed(host, "allpage").getString("com.astrotek.com.sap.CALLEE"));
    }
}
