package com.obbefen.m54.background;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.obbefen.m54.ActionBroadCast;
import com.obbefen.m54.Host;
import com.obbefen.m54.IncomingCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The keep-alive and re-register alarms reach the gateway, and the wake and Wi-Fi locks are let go. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationUpkeepTest {

    private final Host host = new Host();

    /** The system fires the app's alarm of this action. */
    private void fire(AlarmManager am, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                shadowOf(am).fireAlarm(a);
                return;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    private boolean locksHeld() {
        PowerManager.WakeLock wl = ReflectionHelpers.getStaticField(ActionBroadCast.class, "wl");
        WifiManager.WifiLock wifi = ReflectionHelpers.getStaticField(ActionBroadCast.class, "wifiLock");
        return wl.isHeld() || wifi.isHeld();
    }

    @Test
    public void theKeepAliveAndRegisterAlarmsReachTheGateway() {
        host.pair();
        fire(IncomingCallService.aliveAm, "com.obbefen.m54.keepalive");
        host.runUntil("keep-alive", () -> host.gatewayLog().contains("SendKeepAlive 0"), 5000);
        host.runUntil("locks released", () -> !locksHeld(), 5000);

        fire(IncomingCallService.sipAm, "com.obbefen.m54.time");
        host.runUntil("registered again", () -> Collections.frequency(host.gatewayLog(), "registered 201") == 2, 5000);
        assertTrue(host.gatewayLog().contains("SendRegister 0"));
        host.runUntil("locks released", () -> !locksHeld(), 5000);
    }
}
