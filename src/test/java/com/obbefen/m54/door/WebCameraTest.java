/*
 * Pairs the phone, takes the first camera address the gateway reports, and starts the viewer by
 * intent with that address and the login PhoneUtils derives from it. The shadow web view records
 * what was loaded and exposes the viewer's client, whose answer to a login request is read back.
 * The address box then loads a typed host, and a relaunch checks that the main screen returns to
 * the viewer.
 */
package com.obbefen.m54.door;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m54.Host;
import com.obbefen.m54.R;
import com.obbefen.m54.ipcamera.IpCameraWebView;
import com.obbefen.m54.ipcamera.Monitor_webcamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The web camera viewer loads a camera's page and answers its login. No screen opens it (the main
 * screen only brings it back), so it is started here with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCameraTest {

    private final Host host = new Host();

    @Test
    public void theViewerLoadsTheCameraWithItsLogin() {
        host.pair();
        // mURLInfo fills only after the gateway reports its cameras, so the viewer cannot be
        // started before that.
        host.runUntil("cameras reported", () -> TcServiceCallback.mURLInfo.size() > 0, 5000);
        String url = TcServiceCallback.mURLInfo.get(0);
        // auth[0] is the name and auth[1] the password, passed under the extras the viewer reads.
        String[] auth = PhoneUtils.getHttpAuthRequest(url);
        host.top().startActivity(new Intent(host.top(), Monitor_webcamActivity.class)
                .putExtra("src", url).putExtra("adminname", auth[0]).putExtra("adminpwd", auth[1]));
        host.runUntil("the viewer", () -> host.top() instanceof Monitor_webcamActivity, 3000);
        IpCameraWebView web = host.view(R.id.monitor_webcam);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        String[] login = new String[2];
        // The client is called directly with a handler whose proceed only records its arguments,
        // so login holds what the viewer answers.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public boolean useHttpAuthUsernamePassword() {
                // Reports that stored credentials may be used.
                return true;
            }

            @Override
            public void proceed(String name, String password) {
                login[0] = name;
                login[1] = password;
            }
        }, "127.0.0.1", "camera");
        assertArrayEquals(new String[] { "admin", "admin" }, login);

        ((EditText) host.view(R.id.weburl)).setText("127.0.0.1:8081");
        host.click(R.id.btn_go);
        assertEquals("http://127.0.0.1:8081/", shadowOf(web).getLastLoadedUrl());

        // The launcher is started with the viewer in front, so the viewer must come forward again
        // instead of the main screen.
        host.launch();   // the launcher again: the main screen brings the viewer back
        assertTrue(host.top() instanceof Monitor_webcamActivity);
    }
}
