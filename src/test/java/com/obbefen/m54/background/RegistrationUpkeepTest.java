package com.obbefen.m54.background;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.obbefen.m54.ActionBroadCast;
import com.obbefen.m54.Host;
import com.obbefen.m54.IncomingCallService;
import com.obbefen.m54.support.ReduceBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The keep-alive and re-register alarms (and the battery timer after a late alarm) reach the gateway, and the wake and Wi-Fi locks are let go. */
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

    /** The wake or Wi-Fi lock of owner (ActionBroadCast or IncomingCallService) is held. */
    private boolean locksHeld(Class<?> owner) {
        PowerManager.WakeLock wl = ReflectionHelpers.getStaticField(owner, "wl");
        WifiManager.WifiLock wifi = ReflectionHelpers.getStaticField(owner, "wifiLock");
        return (wl != null && wl.isHeld()) || (wifi != null && wifi.isHeld());
    }

    @Test
    public void theKeepAliveAndRegisterAlarmsReachTheGateway() {
        host.pair();
        fire(IncomingCallService.aliveAm, "com.obbefen.m54.keepalive");
        host.runUntil("keep-alive", () -> host.gatewayLog().contains("SendKeepAlive 0"), 5000);
        host.runUntil("locks released", () -> !locksHeld(ActionBroadCast.class), 5000);

        fire(IncomingCallService.sipAm, "com.obbefen.m54.time");
        host.runUntil("registered again", () -> Collections.frequency(host.gatewayLog(), "registered 201") == 2, 5000);
        assertTrue(host.gatewayLog().contains("SendRegister 0"));
        host.runUntil("locks released", () -> !locksHeld(ActionBroadCast.class), 5000);

        // the next alarm comes late (doze): the app goes over to its battery timer, whose register goes out
        ReduceBattery.getInstance().setUseAlarmState(0);
        ReduceBattery.getInstance().setStartAlarm(System.currentTimeMillis() - 300000);
        fire(IncomingCallService.sipAm, "com.obbefen.m54.time");
        host.runUntil("timer's register", () -> Collections.frequency(host.gatewayLog(), "SendRegister 0") == 3, 5000);
        host.runUntil("all locks released", () -> !locksHeld(ActionBroadCast.class) && !locksHeld(IncomingCallService.class), 5000);
    }
}
