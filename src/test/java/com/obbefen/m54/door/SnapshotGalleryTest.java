/*
 * Records a door-phone call with two snapshots, then opens that call from the door-phone filter of
 * the history tab. One snapshot is deleted from its gallery. The last check reads the call log's
 * data source directly, so the deletion must reach the stored images and not only the gallery's
 * adapter.
 */
package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;

import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.calls.Phone;
import com.obbefen.m54.odp.Monitor_odp_Activity;
import com.obbefen.m54.odp.control.ODPCallLogImageView;
import com.obbefen.m54.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paid: two snapshots taken during a door-phone call show in the call log's gallery; one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotGalleryTest {

    @Test
    public void theSnapshotsOfADoorPhoneCallShowAndOneIsDeleted() {
        Phone phone = Door.paid();
        phone.dial("8001");
        phone.until(Monitor_odp_Activity.class);
        Door.showSurface(phone);
        // Snapshots are taken only after a frame has arrived, so the surface is created and the
        // test waits for the first frame.
        phone.runUntil("the door phone's video", () -> Door.frame() != null, 5000);
        phone.click(R.id.takephoto);
        phone.click(R.id.takephoto);
        phone.click(R.id.end);
        phone.until(MainActivity.class);

        Door.tab(phone, 1);
        phone.click(R.id.log_type2);
        ListView calls = phone.view(R.id.call_log);
        assertEquals(1, calls.getCount());
        // The id of the newest log entry links this call to its stored images for the final count.
        long call = CallLogDataSource.getInstance(ObbefenApp.getAppInstance()).getCallLog(0, 1).getOdpCallId();
        calls.getAdapter().getView(0, null, calls).performClick();
        phone.until(ODPCallLogImageView.class);
        Gallery gallery = phone.view(R.id.gallery);
        // The gallery fills after the screen opens, hence the wait until both thumbnails are
        // children.
        phone.runUntil("two snapshots", () -> gallery.getChildCount() == 2, 3000);
        phone.runUntil("the picked one large", () -> ((ImageView) phone.view(R.id.image_view)).getDrawable() != null, 3000);

        // A long press on a thumbnail opens a list dialog whose first row deletes it.
        gallery.getChildAt(0).performLongClick();
        phone.run(300);
        Door.tapRow(Door.list(phone), 0);   // odp_delete_image
        phone.run(300);
        assertEquals(1, gallery.getAdapter().getCount());
        // Only the _id column is asked for; one row is left of the two.
        assertEquals(1, CallLogDataSource.getInstance(ObbefenApp.getAppInstance())
                .getCursorOdpImages(call, new String[] { "_id" }).getCount());
    }
}
