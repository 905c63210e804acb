package com.obbefen.m54;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, which starts nothing by itself: it starts
 * the services and activities that the app asks for (with the launch modes of the manifest),
 * finishes what the app finishes (tabs: RealTabs), and lets the main looper run in step with the
 * gateway stand-in's own thread.
 */
public class Host {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<? extends Activity> resumed;

    private final int logStart;

    public Host() {
        Robolectric.setupContentProvider(HostContacts.class, android.provider.ContactsContract.AUTHORITY);
        logStart = gatewayLog(0).size();
    }

    /** What the gateway stand-in logged since this host started: the commands it took. */
    public List<String> gatewayLog() {
        return gatewayLog(logStart);
    }

    private static List<String> gatewayLog(int from) {
        try {
            List<String> all = java.nio.file.Files.readAllLines(new File(System.getenv("M54_GATEWAY_LOG")).toPath());
            return new ArrayList<>(all.subList(Math.min(from, all.size()), all.size()));
        } catch (java.io.IOException e) {
            return new ArrayList<>();
        }
    }

    /** Starts the app as the launcher does and lets it run for a second. */
    public Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        start(launcher);
        run(1000);
        return top();
    }

    /**
     * A new user's first start on Wi-Fi: through the wizard (gateway found, personal information,
     * pairing) until the main screen shows the gateway's phonebook, registered.
     */
    public MainActivity pair() {
        return pair(null);
    }

    /** As pair(), with mobile (if not null) typed as the phone's mobile number in the personal information. */
    public MainActivity pair(String mobile) {
        launch();
        for (Class<?> screen : new Class<?>[] { com.obbefen.m54.wizard.ManualRegForWifi.class,
                com.obbefen.m54.wizard.ManualHaveFoundHost.class, com.obbefen.m54.wizard.ManualSetInfo.class }) {
            runUntil(screen.getSimpleName(), () -> screen.isInstance(top()), 5000);
            if (mobile != null && screen == com.obbefen.m54.wizard.ManualSetInfo.class) {
                ((TextView) view(R.id.mobile_number)).setText(mobile);
            }
            click(R.id.setting_next);
        }
        runUntil("pairing", () -> top() instanceof com.obbefen.m54.setting.ManualSetPairing, 5000);
        click(R.id.manual_set_ok);
        runUntil("main screen with contacts", () -> top() instanceof MainActivity && tab() instanceof ContactsActivity
                && com.obbefen.ip3052.framework.service.TcServiceCallback.getInstance().lineStatus == 1
                && ((android.widget.ListView) view(R.id.contacts_list)).getCount() > 0, 15000);
        return (MainActivity) top();
    }

    /** Lets the app run for ms milliseconds (real and looper time). */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds; fails after timeoutMs. */
    public void runUntil(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        step();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; on screen: " + texts());
            }
            step();
        }
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        for (boolean changed = true; changed; ) {
            changed = false;
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                ServiceController<? extends Service> s = services.remove(classOf(i));
                if (s != null) {
                    s.destroy();
                }
                changed = true;
            }
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(i);
                changed = true;
            }
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(i);
                changed = true;
            }
            for (int k = stack.size() - 1; k >= 0; k--) {
                if (stack.get(k).get().isFinishing()) {
                    remove(k);
                    changed = true;
                }
            }
            if (resumed == null && !stack.isEmpty()) {
                resumed = stack.get(stack.size() - 1).restart().resume();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent i) {
        ServiceController<? extends Service> s = services.get(classOf(i));
        if (s == null) {
            s = Robolectric.buildService((Class<? extends Service>) classOf(i), i).create();
            services.put(classOf(i), s);
        }
        s.withIntent(i).startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent i) {
        if (i.getComponent() == null) {
            return;   // an implicit intent for another app (settings, contacts picker, browser)
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) classOf(i);
        int mode = launchMode(i.getComponent());
        for (int k = stack.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = stack.get(k);
            boolean top = k == stack.size() - 1;
            if (c.get().getClass() == cls && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (top && (mode == ActivityInfo.LAUNCH_SINGLE_TOP || (i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))
                    || (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                // those above it go; but a single-instance activity is a task of its own, so
                // starting it or another leaves it and the others in place
                for (int j = stack.size() - 1; j > k; j--) {
                    if (mode != ActivityInfo.LAUNCH_SINGLE_INSTANCE
                            && launchMode(stack.get(j).get().getComponentName()) != ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                        remove(j);
                    }
                }
                stack.add(stack.remove(k));
                ActivityController<? extends Activity> was = resumed;
                if (was != null) {
                    was.pause();
                }
                c.newIntent(i);
                if (was != c) {
                    c.restart();
                }
                c.resume();
                if (was != null && was != c) {
                    was.stop();
                }
                resumed = c;
                return;
            }
        }
        if (resumed != null) {
            resumed.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
        if (resumed != null) {
            resumed.stop();
        }
        stack.add(c);
        resumed = c;
    }

    /** Destroys an activity without resuming the one below. */
    private void remove(int k) {
        ActivityController<? extends Activity> c = stack.remove(k);
        if (c == resumed) {
            c.pause();
            resumed = null;
        }
        c.stop().destroy();
    }

    private int launchMode(ComponentName name) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(name + " is not in the manifest");
        }
    }

    /** The activity in front. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The activity of the tab shown, or null. */
    public Activity tab() {
        return top() instanceof ActivityGroup ? ((ActivityGroup) top()).getCurrentActivity() : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> s = services.get(cls);
        return s == null ? null : (T) s.get();
    }

    /** The dialog in front, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Finds a view of the screen in front (the tab's view first, then the dialog's). */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        View v = dialog() == null ? null : dialog().findViewById(id);
        if (v == null && tab() != null) {
            v = tab().findViewById(id);
        }
        if (v == null && top() != null) {
            v = top().findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + top());
        }
        return (T) v;
    }

    /** Taps a view and lets the app answer. */
    public void click(int id) {
        View v = view(id);
        if (!v.performClick()) {
            throw new AssertionError("view " + id + " took no click");
        }
        run(300);
    }

    /** Presses Back on the screen in front. */
    public void back() {
        top().onBackPressed();
        run(300);
    }

    /** The texts shown: the dialog's, else the screen's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        View root = dialog() != null ? dialog().getWindow().getDecorView()
                : top() == null ? null : top().getWindow().getDecorView();
        if (root != null) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                collect(((ViewGroup) v).getChildAt(k), out);
            }
        }
    }

    /** Writes a PNG of the screen in front (and its dialog) to target/screens/name.png. */
    public File screenshot(String name) throws Exception {
        View root = top().getWindow().getDecorView();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        root.draw(canvas);
        if (dialog() != null) {
            View d = dialog().getWindow().getDecorView();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
