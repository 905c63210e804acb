package com.obbefen.m54.door;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The door phone's video stand-in: frames at the address the gateway reports (the screens need a call). */
@RunWith(RobolectricTestRunner.class)
public class DoorPhoneVideoTest {

    private final Host host = new Host();

    @Test
    public void theDoorPhoneSendsPicturesAtTheReportedAddress() throws Exception {
        host.pair();
        for (int k = 0; k < 2; k++) {
            Bitmap frame = Door.frame(host);
            assertNotNull(frame);
            assertTrue(frame.getWidth() > 0);
        }
        int port = TcServiceCallback.getInstance().mODPPort[0];
        assertNotEquals(7800, port);   // a free port (M54_DOOR_PORT=0)
        assertTrue(host.gatewayLog().contains("door 8001: video on 127.0.0.1:" + port));
    }
}
