package com.obbefen.m54.setting.profiles;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.obbefen.m54.R;

/**
 * Rows of the profile list (columns _id, name, profileusing). Each row's tag is its _id as an
 * Integer; SettingsProfilesActivity reads it on a tap.
 */
public class ProfilesCursorAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;

    public ProfilesCursorAdapter(Context context, Cursor c) {
        super(context, c, false);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.profile_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        view.setTag(Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
        ((TextView) view.findViewById(R.id.setting_item)).setText(cursor.getString(cursor
                .getColumnIndexOrThrow("name")));
        // The marker shows only on the active profile.
        boolean using = cursor.getInt(cursor.getColumnIndexOrThrow("profileusing")) == 1;
        view.findViewById(R.id.using).setVisibility(using ? View.VISIBLE : View.INVISIBLE);
    }
}
