/*
 * Taps Add ten times on the profile list and expects ten rows. It then tries to delete the bottom
 * row, which is the active profile, and the top row. Only the top row goes, leaving nine. Last, it
 * edits a profile's account with a number alone and expects the register screen to stay with the
 * required-info message.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.profiles.SettingRegisterProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile list: at most ten profiles, deleting one but not the active one, an incomplete account refused. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListTest {

    private final Host host = new Host();

    private int count() {
        return ((ListView) host.view(R.id.list_profile)).getAdapter().getCount();
    }

    @Test
    public void tenProfilesAtMost_theActiveOneStays_anAccountNeedsNumberPasswordAndProxy() {
        host.pair();
        Nav.settings(host);
        host.click(R.id.setting_profiles);
        // Pairing leaves one profile, so ten taps would make eleven; a count of 10 means one tap
        // was refused at the limit.
        for (int k = 0; k < 10; k++) {
            host.click(R.id.setting_add);
        }
        assertEquals(10, count());

        // New profiles are listed above the first one, so row 9 is the active Default; item 2 of
        // the row dialog deletes.
        Nav.profile(host, 9, 2);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        // Confirming brings up a dialog with the delete-content text, and dismissing it leaves all
        // ten rows.
        assertTrue(host.texts().contains(host.top().getString(R.string.profile_delete_content)));
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10, count());
        Nav.profile(host, 0, 2);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(9, count());
        // Row 0 held the newest profile, Profile 10, so once it is deleted Profile 9 comes first.
        assertTrue(Nav.profiles(host).startsWith("Profile 9, "));

        Nav.profile(host, 0, 0);
        host.click(R.id.setting_register);
        // Only the number is given; without a password and a proxy, Next keeps the register screen
        // in front.
        Nav.type(host, R.id.setting_sip_number_input, "203");
        host.click(R.id.setting_next);
        assertTrue(host.top() instanceof SettingRegisterProfile);
        assertTrue(host.texts().contains(host.top().getString(R.string.setting_required_info_phone)));
    }
}
