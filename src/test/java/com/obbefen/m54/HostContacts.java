/*
 * An in-memory address book that Host registers under the contacts authority; tests fill it with
 * add(). query() answers with a MatrixCursor built from the rows. It matches rows by number for
 * filter and phone-lookup paths, and otherwise by contact id taken from the path or the first
 * selection argument. The rows are static, so every provider instance shares them, and onCreate
 * empties them. Insert, update and delete change nothing.
 */
package com.obbefen.m54;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The host phone's address book (the contacts provider a phone has): contacts with their numbers,
 * answering the lookups the app makes by number, by contact id and for all phones.
 */
public class HostContacts extends ContentProvider {

    /**
     * Each number is a row of its own, so a contact with two numbers has two rows with the same
     * id.
     */
    private static final List<String[]> rows = new ArrayList<>();   // {contact id, name, number, type}

    /** Adds a contact with its numbers (each "number" or "number/type"); returns its id. */
    public static long add(String name, String... numbers) {
        // The id is the row count plus one. add("A", "1", "2") returns 1, and a following add("B",
        // "3") returns 3. An add with no numbers stores no row, and the next add returns the same
        // id.
        long id = rows.size() + 1;
        for (String n : numbers) {
            String[] p = n.split("/");
            // Without a "/type" the type is "2"; "0911/1" gives number 0911 and type 1.
            rows.add(new String[] { String.valueOf(id), name, p[0], p.length > 1 ? p[1] : "2" });
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        // Because the list is static, clearing it here gives each test's new provider an empty
        // book.
        rows.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> path = uri.getPathSegments();
        // For lookups the last segment is the number. A "photo" path gets an empty cursor.
        String last = path.isEmpty() ? "" : path.get(path.size() - 1);
        if (projection == null) {
            projection = new String[] { ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER };
        }
        MatrixCursor c = new MatrixCursor(projection);
        if (last.equals("photo")) {
            return c;
        }
        boolean byNumber = path.contains("filter") || path.contains("phone_lookup");
        // The id comes from contacts/<id>/... paths, else from the first selection argument. When
        // it is null, every row matches.
        String contact = path.size() > 1 && path.get(0).equals("contacts") ? path.get(1) : args != null && args.length > 0 ? args[0] : null;
        List<String> seen = new ArrayList<>();
        for (String[] r : rows) {
            // by number as a phone matches it: separators aside
            if (byNumber ? !r[2].replaceAll("[^0-9+*#]", "").equals(Uri.decode(last).replaceAll("[^0-9+*#]", ""))
                    : contact != null && !r[0].equals(contact)) {
                continue;
            }
            // Contact queries list each contact once. Phone lists and number lookups give one row
            // per number.
            if (!path.contains("phones") && !byNumber && seen.contains(r[0])) {
                continue;
            }
            seen.add(r[0]);
            Object[] values = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                String col = projection[k];
                // _id and contact_id map to the id, display_name to the name, data1 and number to
                // the number, and data2 to the type. Any other column is null.
                values[k] = col.equals("_id") || col.equals("contact_id") ? r[0]
                        : col.equals("display_name") ? r[1]
                        : col.equals("data1") || col.equals("number") ? r[2]
                        : col.equals("data2") ? r[3] : null;
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
