package com.obbefen.m54;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone on Wi-Fi starts it from its launcher, under Robolectric, and prints
 * each screen it shows (PNG under target/screens/). Not part of the default test run:
 *   mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dtaps=id,id,...]
 * taps: views (by id name) to tap one after the other, two seconds apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch();
        String last = "";
        String[] taps = System.getProperty("taps", "").split(",");
        for (int k = 0; k < 6 + 2 * taps.length; k++) {
            host.run(1000);
            if (k % 2 == 1 && k / 2 < taps.length && !taps[k / 2].isEmpty()) {
                System.out.println("-- tap " + taps[k / 2]);
                host.click(R.id.class.getField(taps[k / 2]).getInt(null));
            }
            String now = host.top().getClass().getSimpleName() + (host.tab() == null ? "" : "/" + host.tab().getClass().getSimpleName());
            if (!now.equals(last)) {
                last = now;
                System.out.println("== " + now + " " + host.texts());
                System.out.println("   " + host.screenshot(now.replace('/', '-')));
            }
        }
    }
}
