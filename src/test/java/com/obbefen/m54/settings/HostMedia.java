/*
 * Answers every media-store query with the same three fixed sounds, whatever the URI, selection,
 * arguments or sort order. Each row is built to the caller's projection. Two sounds are flagged as
 * ring tones and one is not, so code that separates ring tones meets both kinds.
 */
package com.obbefen.m54.settings;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import com.obbefen.m54.HostContacts;

import java.util.Arrays;
import java.util.List;

/** The host phone's media store: its built-in sounds, a ring tone or not (read only, as HostContacts). */
public class HostMedia extends HostContacts {

    /**
     * The order of these columns matches each row of SOUNDS: file path, display name, ring-tone
     * flag.
     */
    private static final List<String> COLUMNS = Arrays.asList(Media.DATA, Media.DISPLAY_NAME, Media.IS_RINGTONE);
    private static final String[][] SOUNDS = { { "/system/media/audio/ringtones/Bell.ogg", "Bell.ogg", "1" },
            { "/system/media/audio/ringtones/钟声.ogg", "钟声.ogg", "1" },
            { "/system/media/audio/notifications/Beep.ogg", "Beep.ogg", "0" } };

    /**
     * Reports successful creation at once; the data is static, so there is nothing to load.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        for (String[] sound : SOUNDS) {
            Object[] row = new Object[projection.length];
            for (int k = 0; k < row.length; k++) {
                // A requested column that COLUMNS lacks, such as _ID, gets null in every row
                // rather than failing the query.
                int i = COLUMNS.indexOf(projection[k]);
                row[k] = i < 0 ? null : sound[i];
            }
            c.addRow(row);
        }
        return c;
    }
}
