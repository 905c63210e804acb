package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.odp.control.ODPCallLogImageView;
import com.obbefen.m54.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paid: a door-phone call's snapshots in the call log's gallery; one is deleted. The call is
 * stored as the monitor screen stores it (snapshots of the door phone's video, then the log row);
 * reaching it through a call needs the call model.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotGalleryTest {

    private final Host host = new Host();

    @Test
    public void theSnapshotsOfADoorPhoneCallShowAndOneIsDeleted() throws Exception {
        host.pair();
        BillingActivity.setBoughtStatus(true);   // bought (the registration's purchase check found none)
        long call = Utils.getRandom();
        Bitmap frame = Door.frame(host);
        PhoneUtils.storeInDB(frame, call);
        PhoneUtils.storeInDB(frame, call);
        CallLogDataSource log = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
        log.addCallLog("8001", 0, System.currentTimeMillis(), 12, "Front Door", 0, Utils.getAccountId(), call);

        Door.tab(host, 1);
        host.click(R.id.log_type2);
        ListView calls = host.view(R.id.call_log);
        assertEquals(1, calls.getCount());
        calls.getAdapter().getView(0, null, calls).performClick();
        host.runUntil("the gallery", () -> host.top() instanceof ODPCallLogImageView, 3000);
        Gallery gallery = host.view(R.id.gallery);
        host.runUntil("two snapshots", () -> gallery.getChildCount() == 2, 3000);
        host.runUntil("the picked one large", () -> ((ImageView) host.view(R.id.image_view)).getDrawable() != null, 3000);

        gallery.getChildAt(0).performLongClick();
        host.run(300);
        Door.tapRow(Door.list(host), 0);   // odp_delete_image
        host.run(300);
        assertEquals(1, gallery.getAdapter().getCount());
        assertEquals(1, log.getCursorOdpImages(call, new String[] { "_id" }).getCount());
    }
}
