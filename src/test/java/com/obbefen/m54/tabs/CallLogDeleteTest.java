package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.support.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History tab: a long press deletes one row, or all of them. */
@RunWith(RobolectricTestRunner.class)
public class CallLogDeleteTest {

    private final Host host = new Host();

    private void longPress(int row, int item) {
        Tabs.logRow(host, row).performLongClick();
        host.run(300);
        ListView menu = ((AlertDialog) host.dialog()).getListView();
        menu.performItemClick(menu.getChildAt(item), item, item);
        host.run(300);
    }

    @Test
    public void aLongPressDeletesOneRowOrAll() {
        host.pair();
        long now = System.currentTimeMillis();
        Tabs.logCall("202", CallLog.LOG_OUTGOING, now - 2000, "Alice Chen", 0);
        Tabs.logCall("203", CallLog.LOG_INCOMING, now - 1000, "Bob Lin", 0);
        Tabs.logCall("204", CallLog.LOG_MISSED, now, "Carol Wu", 0);
        Tabs.show(host, 1);
        ListView list = host.view(R.id.call_log);
        assertEquals(3, list.getCount());

        longPress(1, 0);
        assertEquals(2, list.getCount());
        assertEquals("204", Tabs.text(Tabs.logRow(host, 0), R.id.number));
        assertEquals("202", Tabs.text(Tabs.logRow(host, 1), R.id.number));

        longPress(0, 1);
        host.runUntil("an empty log", () -> list.getCount() == 0, 10000);
        assertEquals(View.VISIBLE, host.view(R.id.no_history).getVisibility());
    }
}
