package com.obbefen.m54.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.Host;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.ipcamera.IpcameraClient;
import com.obbefen.m54.ipcamera.WanscamTcpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The camera list opens each camera type's viewer: browser, camera viewer, other app. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    private final Host host = new Host();

    @Test
    public void eachCameraOpensItsViewer() {
        Application app = RuntimeEnvironment.getApplication();
        host.pair();
        Door.tab(host, 2);
        host.runUntil("camera button on", () -> host.view(R.id.image_monitor).isEnabled(), 5000);
        host.click(R.id.image_monitor);
        ListView cameras = Door.list(host);
        assertEquals(3, cameras.getCount());
        TextView garage = cameras.getAdapter().getView(1, null, cameras).findViewById(R.id.ip_camera_list_item_textview);
        assertEquals("Garage", garage.getText().toString());

        // type 0: the browser
        Door.tapRow(cameras, 0);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://admin:admin@127.0.0.1:8080/", browser.getDataString());
        host.run(300);

        // type 1: the camera viewer shows the camera's pictures
        host.click(R.id.image_monitor);
        Door.tapRow(Door.list(host), 1);
        Intent viewer = shadowOf(app).peekNextStartedActivity();
        assertEquals(WanscamTcpActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1234", viewer.getStringExtra("adminpwd"));
        host.runUntil("a picture", () -> host.top() instanceof WanscamTcpActivity
                && ((ImageView) host.view(R.id.ImageView)).getDrawable() != null, 8000);
        host.back();
        // the same camera at a port where none answers: it cannot connect (not "connection lost")
        host.top().startActivity(new Intent(viewer).putExtra("port", "1"));
        host.runUntil("the camera's error", () -> app.getString(R.string.wanscam_httpconnectionException).equals(ShadowToast.getTextOfLatestToast()), 8000);
        host.runUntil("back to the list's screen", () -> host.top() instanceof MainActivity, 3000);
        assertNotNull(IpcameraClient.cameraClient);

        // type 2: the other app, not installed here
        shadowOf(app).checkActivities(true);
        host.click(R.id.image_monitor);
        Door.tapRow(Door.list(host), 2);
        host.run(300);
        assertEquals(app.getString(R.string.notify_install_ipmotion), ((TextView) host.view(R.id.line_error_status)).getText().toString());

        // a camera reported without a URL leaves the others their own
        TcServiceCallback.getInstance().OnIPCameraStateChange(new int[3], new int[3], new String[] { "Lobby", "Garage", "Yard" },
                new String[] { "", "http://127.0.0.1:8082/", "http://127.0.0.1:8083/" });
        shadowOf(app).checkActivities(false);
        host.click(R.id.image_monitor);
        Door.tapRow(Door.list(host), 1);
        assertEquals("http://127.0.0.1:8082/", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
