/*
 * Runs a new user's first start on Wi-Fi through the whole wizard. It checks the gateway log for
 * the start and the registration, then reads the first two rows of the contacts list.
 */
package com.obbefen.m54;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new user's first start on Wi-Fi: the wizard, pairing, the gateway's phonebook. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private final Host host = new Host();

    /**
     * Builds the row straight from the adapter, so no layout pass is needed. It returns the name
     * plus the resource the photo background was made from, e.g. "Alice Chen " followed by the
     * green_online id.
     */
    private String row(int position) {
        ListView list = host.view(R.id.contacts_list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.contact_name)).getText() + " "
                + shadowOf(row.findViewById(R.id.contact_photo).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theWizardPairsWithTheGatewayAndTheContactsTabListsItsPhonebook() {
        // pair() waits until the list has at least one row, so row(0) exists.
        host.pair();
        assertTrue(host.gatewayLog().contains("IGCPStart 1 1.0.0"));
        assertTrue(host.gatewayLog().contains("registered 201"));
        assertEquals("Alice Chen " + R.drawable.green_online, row(0));
        assertEquals("Bob Lin " + R.drawable.red_offline, row(1));
    }
}
