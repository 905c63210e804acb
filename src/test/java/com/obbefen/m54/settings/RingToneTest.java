/*
 * Checks the trunk ring-tone picker end to end under Robolectric. A host media provider and a tone
 * file on external storage feed the list, the list's order is asserted, and the chosen tone is
 * read back from both the settings screen and shared preferences. A second pass taps another tone,
 * presses Back, then reopens the list and confirms without a tap, and the earlier choice must
 * still be stored.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Ring tones from the media store and the ring-tone folders, by initial (pinyin for Chinese names). */
@RunWith(RobolectricTestRunner.class)
public class RingToneTest {

    private final Host host = new Host();

    @Test
    public void theTrunkRingToneIsChosenFromTheSortedList() throws Exception {
        // Registered before pairing and opening the list, so media store queries made from then on
        // reach this provider.
        Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
        File chime = new File(Environment.getExternalStorageDirectory(), "ringtones/Chime.ogg");
        // The ringtones folder may not exist on fresh emulated storage, so it is made before the
        // empty tone file is created.
        chime.getParentFile().mkdirs();
        chime.createNewFile();
        host.pair();
        Nav.activeProfile(host);
        host.click(R.id.setting_function);
        // Reused for each opening of the list below: the list counts as shown only when a dialog
        // is up and it holds the ring-settings list view.
        BooleanSupplier listShown = () -> host.dialog() != null && host.dialog().findViewById(R.id.ring_settings_lv) != null;
        host.click(R.id.trunk_layout);
        host.runUntil("the ring tone list", listShown, 10000);

        ListView list = host.view(R.id.ring_settings_lv);
        StringBuilder names = new StringBuilder();
        View chimeRow = null;
        // Each row is built through the adapter rather than read from the list's children, so rows
        // that are off screen are checked too.
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            View row = list.getAdapter().getView(k, null, list);
            String name = ((TextView) row.findViewById(R.id.ring_setting_name)).getText().toString();
            names.append(name).append(";");
            // Keeps the Chime row for the tap below; if no row has that name it stays null and the
            // click on it throws.
            chimeRow = name.equals("Chime") ? row : chimeRow;
        }
        // Expected order: the Latin names by initial, then the Chinese name after them, each
        // followed by a semicolon.
        assertEquals("Bell;Chime;Default ringtone;Silent;钟声;", names.toString());
        chimeRow.findViewById(R.id.ring_setting_name).performClick();
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Chime", ((TextView) host.view(R.id.trunk_ringing_tone)).getText().toString());
        // The preference holds the tone file's absolute path, not its display name.
        assertEquals(chime.getAbsolutePath(), ObbefenApp.getAppInstance().getSharedPreferences("PREF_SETTING", 0)
                .getString("RING_TONE_TRUNK", ""));

        // Bell tapped, then Back: OK in the list opened again, without a tap, keeps Chime
        host.click(R.id.trunk_layout);
        host.runUntil("the ring tone list", listShown, 10000);
        list = host.view(R.id.ring_settings_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ring_setting_name).performClick();
        host.dialog().onBackPressed();
        // Lets the dismissal finish before the list is opened again.
        host.run(300);
        host.click(R.id.trunk_layout);
        host.runUntil("the ring tone list", listShown, 10000);
        // Confirms without any tap, so the stored path must still be Chime's.
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(chime.getAbsolutePath(), ObbefenApp.getAppInstance().getSharedPreferences("PREF_SETTING", 0)
                .getString("RING_TONE_TRUNK", ""));
    }
}
