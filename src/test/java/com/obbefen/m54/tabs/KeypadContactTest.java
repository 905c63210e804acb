/*
 * Picks a phone contact from the keypad tab. The picker's result is delivered to the screen, and a
 * dialog lists the contact's two numbers. The chosen number fills the number box without spaces or
 * dashes and is called with the contact's name.
 */
package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;
import android.widget.ListView;

import com.obbefen.m54.Host;
import com.obbefen.m54.HostContacts;
import com.obbefen.m54.R;
import com.obbefen.m54.ShowContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keypad tab: a contact picked from the phone's contacts; with two numbers, the user picks one. */
@RunWith(RobolectricTestRunner.class)
public class KeypadContactTest {

    private final Host host = new Host();

    @Test
    public void aPickedContactsChosenNumberIsCalled() {
        host.pair();
        // Each number carries a slash suffix that the number dialog does not show.
        long dana = HostContacts.add("Dana Wang", "0911 222 333/2", "0922-444-555/3");
        Tabs.show(host, 3);
        host.click(R.id.select_contact);
        host.runUntil("the contact picker", () -> host.top() instanceof ShowContacts, 10000);
        // Delivers the picker's result as if the contact had been chosen: an OK result whose data
        // is the contact's URI.
        shadowOf(host.top()).receiveResult(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, dana)));
        host.runUntil("the numbers", () -> host.dialog() instanceof AlertDialog, 10000);
        // The dialog title comes first, then the two numbers as stored, without the part after the
        // slash.
        assertEquals("[Choose a number, 0911 222 333, 0922-444-555]", host.texts().toString());

        ListView numbers = ((AlertDialog) host.dialog()).getListView();
        // Position 1 is the second number.
        numbers.performItemClick(numbers.getChildAt(1), 1, 1);
        host.run(300);
        EditText number = host.view(R.id.number_input);
        // Spaces and dashes are dropped when the number fills the box.
        assertEquals("0922444555", number.getText().toString());
        host.click(R.id.lin_make_phone);
        assertEquals("Dana Wang", Tabs.dialed(host, "0922444555").getString("com.astrotek.com.sap.CALLEE"));
    }
}
