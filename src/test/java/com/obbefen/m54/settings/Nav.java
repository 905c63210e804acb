package com.obbefen.m54.settings;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.obbefen.m54.Host;
import com.obbefen.m54.R;

import org.robolectric.shadows.ShadowToast;

/** A user's steps through the settings screens, for the tests of this package. */
class Nav {

    /** Function tab, then its settings button: the settings hub. */
    static void settings(Host host) {
        ((TabActivity) host.top()).getTabHost().setCurrentTab(2);
        host.run(300);
        host.click(R.id.image_settings);
    }

    /** The profile at the given row of the profile list: its dialog, then the item (0 edit, 1 start, 2 delete). */
    static void profile(Host host, int row, int item) {
        ListView list = host.view(R.id.list_profile);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        host.run(300);
        item(host, item);
    }

    /** The profile list's names, the active one marked with "*". */
    static String profiles(Host host) {
        ListView list = host.view(R.id.list_profile);
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            android.view.View row = list.getAdapter().getView(k, null, list);
            out.append(k > 0 ? ", " : "").append(((android.widget.TextView) row.findViewById(R.id.setting_item)).getText())
                    .append(row.findViewById(R.id.using).getVisibility() == android.view.View.VISIBLE ? "*" : "");
        }
        return out.toString();
    }

    /** Taps an item of the list dialog in front. */
    static void item(Host host, int which) {
        ListView items = ((AlertDialog) host.dialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        host.run(300);
    }

    /** Taps a button of the dialog in front (DialogInterface.BUTTON_*). */
    static void button(Host host, int which) {
        ((AlertDialog) host.dialog()).getButton(which).performClick();
        host.run(300);
    }

    static void type(Host host, int id, String text) {
        ((EditText) host.view(id)).setText(text);
    }

    /** What the gateway stand-in logged after the first n lines. */
    static java.util.List<String> log(Host host, int n) {
        java.util.List<String> all = host.gatewayLog();
        return all.subList(Math.min(n, all.size()), all.size());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** From the main screen to the IG settings list, logged in as the gateway's administrator. */
    static void igLogin(Host host) {
        activeProfile(host);
        login(host);
    }

    /** From the profile's screen to the IG settings list, logged in. */
    static void login(Host host) {
        host.click(R.id.setting_ig);
        type(host, R.id.value_name, "admin");
        type(host, R.id.value_password, "1234");
        host.click(R.id.ig_login);
        host.runUntil("the IG settings", () -> host.top() instanceof com.obbefen.m54.setting.ig7200.ListIGSettings, 10000);
    }

    /** Sets a preference of the screen in front as its dialog would (an edit box's text, a list's value). */
    @SuppressWarnings("deprecation")
    static android.preference.Preference pref(Host host, String key, String value) {
        android.preference.Preference p = ((android.preference.PreferenceActivity) host.top()).findPreference(key);
        if (value != null) {
            if (p instanceof android.preference.EditTextPreference) {
                ((android.preference.EditTextPreference) p).getEditText().setText(value);
            }
            p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
            host.run(100);
        }
        return p;
    }

    /** The settings hub, then the active profile's screen (the first row). */
    static void activeProfile(Host host) {
        settings(host);
        host.click(R.id.setting_profiles);
        profile(host, 0, 0);
    }
}
