/*
 * Builds three history rows (outgoing, answered and refused), then deletes through the long-press
 * menu. It deletes one row, then all rows, then all rows again with the tab switched away before
 * that delete ends. longPress is the shared step that opens a row's menu and chooses an item.
 */
package com.obbefen.m54.tabs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.IncomingActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History tab: a long press deletes one row, or all of them (also when the tab is left at once). */
@RunWith(RobolectricTestRunner.class)
public class CallLogDeleteTest {

    private Phone host;

    /**
     * Long-presses a row, waits for the menu dialog, clicks the given item, then waits again so
     * the list has updated before the caller checks it; item 0 deletes that row, item 1 all rows.
     */
    private void longPress(int row, int item) {
        Tabs.logRow(host, row).performLongClick();
        host.run(300);
        ListView menu = ((AlertDialog) host.dialog()).getListView();
        menu.performItemClick(menu.getChildAt(item), item, item);
        host.run(300);
    }

    @Test
    public void aLongPressDeletesOneRowOrAll() throws Exception {
        host = new Phone();
        Tabs.called(host, "202");
        host.far("ring 0933444555");   // an outside caller, answered; it hangs up
        host.until(IncomingActivity.class);
        host.click(R.id.answer);
        host.until(InCallActivity.class);
        host.far("hangup");
        host.until(MainActivity.class);
        Tabs.refused(host, "204");
        Tabs.show(host, 1);
        ListView list = host.view(R.id.call_log);
        // Newest first: 204, then the outside caller, then 202.
        assertEquals(3, list.getCount());

        // Removes the outside caller's row in the middle, so 204 and 202 remain in that order.
        longPress(1, 0);
        assertEquals(2, list.getCount());
        assertEquals("204", Tabs.text(Tabs.logRow(host, 0), R.id.number));
        assertEquals("202", Tabs.text(Tabs.logRow(host, 1), R.id.number));

        longPress(0, 1);
        // Delete all finishes later, so the test waits for the count to reach zero instead of
        // asserting at once.
        host.runUntil("an empty log", () -> list.getCount() == 0, 10000);
        assertEquals(View.VISIBLE, host.view(R.id.no_history).getVisibility());

        Tabs.refused(host, "204");   // delete all, and leave the tab before the delete ends
        Tabs.logRow(host, 0).performLongClick();
        host.run(300);
        ListView menu = ((AlertDialog) host.dialog()).getListView();
        // No wait after the click: the tab is left while the delete is still running.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Tabs.show(host, 0);
        Tabs.show(host, 1);
        // Even so, the list is empty and the empty-history view shows when the tab comes back.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, host.view(R.id.no_history).getVisibility());
    }
}
