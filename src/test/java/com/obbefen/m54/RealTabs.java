/*
 * Robolectric shadows for tabs, named in robolectric.properties. The TabHost, TabSpec,
 * ActivityGroup and TabActivity shadows declare no methods of their own, so those classes run
 * their own code. Children replaces LocalActivityManager: it builds each tab's activity with the
 * group as its parent and keeps them by tab id. It passes the parent's resume, pause, stop and
 * destroy on to the tab shown. Host.tab() reads that tab through getCurrentActivity.
 */
package com.obbefen.m54;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's tabs: the real TabHost and TabActivity run in place of Robolectric's partial
 * shadows; only LocalActivityManager, which needs the real ActivityThread, is done here, building
 * each tab's activity with its parent as the framework does (registered in robolectric.properties).
 */
public class RealTabs {

    /**
     * With no methods of its own, this shadow adds nothing beyond ShadowViewGroup.
     */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /**
     * Extending ManagedDialogs gives ActivityGroup, and through Tabs also TabActivity, the real
     * Bundle-taking managed dialogs.
     */
    @Implements(ActivityGroup.class)
    public static class Group extends ManagedDialogs {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    @Implements(LocalActivityManager.class)
    public static class Children {
        /**
         * The group's activity; each child built here is given it as parent.
         */
        private android.app.Activity parent;
        /**
         * Controllers of the tab activities, kept by tab id in the order the tabs were first
         * started.
         */
        private final Map<String, ActivityController<? extends android.app.Activity>> children = new LinkedHashMap<>();
        private String current;
        /**
         * These follow the parent's lifecycle as the dispatch calls report it.
         */
        private boolean resumed, stopped;

        @Implementation
        protected void __constructor__(android.app.Activity parent, boolean singleMode) {
            this.parent = parent;
        }

        @SuppressWarnings("unchecked")
        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends android.app.Activity> c = children.get(id);
            // When the parent is resumed, switching to another tab pauses the shown one first.
            if (current != null && !current.equals(id) && resumed) {
                children.get(current).pause();
            }
            if (c == null) {
                try {
                    c = Robolectric.buildActivity((Class<? extends android.app.Activity>)
                            Class.forName(intent.getComponent().getClassName()), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                // The parent is set before create, so the child's getParent() already returns the
                // group in onCreate.
                shadowOf(c.get()).setParent(parent);
                // The child is only resumed if the parent already is; a tab started during the
                // parent's onCreate waits for dispatchResume.
                c.create().start().postCreate(null);
                children.put(id, c);
                if (resumed) {
                    c.resume();
                }
            } else if (!id.equals(current) && resumed) {
                c.resume();
            }
            current = id;
            return c.get().getWindow();
        }

        @Implementation
        protected android.app.Activity getCurrentActivity() {
            return current == null ? null : children.get(current).get();
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected android.app.Activity getActivity(String id) {
            return children.containsKey(id) ? children.get(id).get() : null;
        }

        @Implementation
        protected void dispatchCreate(android.os.Bundle state) {
        }

        /**
         * Together with the empty dispatchCreate, no tab state is saved or restored.
         */
        @Implementation
        protected android.os.Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            if (current != null) {
                ActivityController<? extends android.app.Activity> c = children.get(current);
                // After a stop, the shown tab is restarted before it resumes: the parent's stop,
                // restart and resume reach the tab as stop, restart and resume.
                if (stopped) {
                    c.restart();
                }
                c.resume();
            }
            stopped = false;
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // Pausing only when resumed keeps a second pause from reaching the controller.
            if (resumed && current != null) {
                children.get(current).pause();
            }
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
            if (current != null) {
                children.get(current).stop();
            }
            stopped = true;
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // Every kept tab is destroyed, and current is cleared so that getCurrentActivity()
            // then returns null.
            for (ActivityController<? extends android.app.Activity> c : children.values()) {
                c.destroy();
            }
            children.clear();
            current = null;
        }

        @Implementation
        protected void removeAllActivities() {
            // Removing all tabs is handled as a full destroy.
            dispatchDestroy(true);
        }
    }
}
