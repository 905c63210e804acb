/*
 * Opens the function settings of the active profile and checks each refusal and each effect in
 * turn. A no-answer time of 75 is refused with a toast and the box falls back to 15. A forwarding
 * destination of 801 raises an error dialog and clears the box. A valid number with two boxes
 * ticked reaches the gateway in one Config line. Gains are stored in the profile's function row
 * and sent to the media engine. With the network reported lost, saving is refused and the screen
 * stays.
 */
package com.obbefen.m54.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TestObbefenApp;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.SettingFunction;
import com.obbefen.m54.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Function settings: forwarding and DND sent by Config, gains to the media engine; a no-answer time
 * over 60 s, a destination in the number plan and saving offline refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

    private final Host host = new Host();

    /**
     * Returns the active profile's mic and play gain as "mic play", read from its function row;
     * the active profile id is cast to int for the cursor query.
     */
    private String gains() {
        CallLogDataSource db = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
        Cursor c = db.getFunctionItemCursor((int) db.getProfileActivite(), new String[] { "micgain", "playgain" });
        c.moveToFirst();
        String out = c.getInt(0) + " " + c.getInt(1);
        c.close();
        return out;
    }

    @Test
    public void forwardingAndDndReachTheGateway_gainsTheMediaEngine_badTimeNumberPlanAndOfflineRefused() {
        host.pair();
        Nav.activeProfile(host);
        host.click(R.id.setting_function);
        assertTrue(host.top() instanceof SettingFunction);
        // 75 s is over the 60 s limit, so a toast refuses it and the box is set back to 15.
        Nav.type(host, R.id.setting_dnd_forward_time, "75");
        assertEquals(host.top().getString(R.string.setting_no_answer_time_l), Nav.toast());
        assertEquals("15", ((EditText) host.view(R.id.setting_dnd_forward_time)).getText().toString());

        // 801 is a destination inside the number plan, so Next shows the forwarding error dialog
        // instead of saving.
        Nav.type(host, R.id.setting_always_forward_dst, "801");
        host.click(R.id.setting_next);
        assertTrue(host.texts().contains(host.top().getString(R.string.setting_cfw_error)));
        Nav.button(host, DialogInterface.BUTTON_POSITIVE);
        // Closing the error dialog clears the refused destination, so the next save starts from an
        // empty box.
        assertEquals("", ((EditText) host.view(R.id.setting_always_forward_dst)).getText().toString());

        ((CheckBox) host.view(R.id.setting_dnd_trunk)).setChecked(true);
        ((CheckBox) host.view(R.id.alwarys_icm)).setChecked(true);
        Nav.type(host, R.id.setting_always_forward_dst, "0912345678");
        // The log size before Next marks where this save's lines begin; Nav.log drops everything
        // before it, so lines from pairing cannot satisfy the checks below.
        int mark = host.gatewayLog().size();
        host.click(R.id.setting_next);
        // A single Config line must carry the DND value, the always-forward type and the number
        // together, so all three go out in one message.
        assertTrue(Nav.log(host, mark).stream().anyMatch(l -> l.startsWith("Config <Config><System_DND>2</System_DND>")
                && l.contains("<Line_FwdAlwaysType>1</Line_FwdAlwaysType>") && l.contains("<Line_FwdAlways>0912345678</Line_FwdAlways>")));
        // After a successful save the function screen is either finishing or already replaced.
        assertTrue(host.top().isFinishing() || !(host.top() instanceof SettingFunction));

        host.click(R.id.setting_function);
        assertEquals("0912345678", ((EditText) host.view(R.id.setting_always_forward_dst)).getText().toString());
        assertTrue(((CheckBox) host.view(R.id.setting_dnd_trunk)).isChecked());
        // confirmed without a tap, each gain keeps its preselected value
        host.click(R.id.setting_mic_gain);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        host.click(R.id.setting_play_gain);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        // The row holds 2 for each gain when its dialog is confirmed without a choice.
        assertEquals("2 2", gains());
        host.click(R.id.setting_mic_gain);
        Nav.item(host, 4);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        host.click(R.id.setting_play_gain);
        Nav.item(host, 0);
        Nav.button(host, DialogInterface.BUTTON_NEGATIVE);
        // The row keeps the index of the chosen item, 4 and 0, while the media engine gets the
        // gain that item shows, 4.00 and -12.00.
        assertEquals("4 0", gains());
        // The mark was taken before the first save, so these media lines may come from any step
        // after it.
        assertTrue(Nav.log(host, mark).contains("media SetMicGain 4.00"));
        assertTrue(Nav.log(host, mark).contains("media SetPlayGain -12.00"));

        // -1 is ConnectivityManager.TYPE_NONE, so no network type is reported before the
        // lost-connectivity broadcasts are sent.
        TestObbefenApp.setNetwork(ObbefenApp.getAppInstance(), -1);
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        ObbefenApp.getAppInstance().sendBroadcast(lost);
        ObbefenApp.getAppInstance().sendBroadcast(lost);
        // 500 ms lets the receivers handle both broadcasts before Next is tapped.
        host.run(500);
        host.click(R.id.setting_next);
        assertEquals(host.top().getString(R.string.offline_save_disable), Nav.toast());
        // The refused save leaves the function screen in front, with its fields unsaved.
        assertTrue(host.top() instanceof SettingFunction);
    }
}
