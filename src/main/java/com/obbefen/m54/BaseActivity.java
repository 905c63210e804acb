/*
 * Provides an abstract TabActivity base that reads preferences and sets the layout in onCreate,
 * then moves on to onContinueCreate unless the subclass asks to delay it. A flag checks that
 * overrides of onContinueCreate call the base version, which runs initializeUI. It also logs each
 * lifecycle step with the class name, opens the preferences again in onStop, and calls an exit
 * animation hook on finish and on back-key release.
 */
package com.obbefen.m54;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Base class for tab activities.
 */
public abstract class BaseActivity extends TabActivity {

    protected static final String LOGTAG = "SIP";
    private static final String TAG = "BaseActivity";
    /**
     * Set only by the base onContinueCreate and checked only in onCreate, so a delayed
     * onContinueCreate is not checked.
     */
    private boolean onContinueCreateCalled;
    protected Bundle savedInstanceState;

    public static final String PREF = "ASTROTEK_SIP_PREF";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restorePrefs();

        // A subclass that returns true from overrideBaseLayout must also override
        // getCustomBaseLayout, or the base version throws during onCreate.
        setContentView(overrideBaseLayout() ? getCustomBaseLayout() : R.layout.base);
        this.savedInstanceState = savedInstanceState;

        // When the subclass delays, it must call onContinueCreate(savedInstanceState) itself
        // later, so it can use the field stored above.
        if (!delayOnContinueCreate()) {
            onContinueCreate(savedInstanceState);
            if (!onContinueCreateCalled) {
                throw new IllegalStateException("super.onContinueCreate(Bundle) is not called.");
            }
        }
        Log.i(TAG, getClass().getName()+"onCreate");
    }

    protected boolean overrideBaseLayout() {
        return false;
    }

    protected int getCustomBaseLayout() {
        throw new IllegalStateException();
    }

    public void onContinueCreate(Bundle savedInstanceState) {
        onContinueCreateCalled = true;

        initializeUI();
    }


    protected abstract boolean delayOnContinueCreate();

    protected abstract int getContentViewId();

    protected abstract void initializeUI();

    @Override
    public  void onStart() {
        super.onStart();
        Log.i(TAG, getClass().getName()+"onStart");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, getClass().getName()+"onRestart");
    }

    @Override
    public  void onResume() {
        super.onResume();
        Log.i(TAG, getClass().getName()+"onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, getClass().getName()+"onDestroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        storePrefs();
        Log.i(TAG, getClass().getName()+"onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, getClass().getName()+"onPause");
    }

    /**
     * Both preference hooks open "ASTROTEK_SIP_PREF" in mode 0, which is private; onCreate and
     * onStop ignore the returned object, so subclasses override these to read or write values.
     */
    protected SharedPreferences storePrefs() {
        return getSharedPreferences(PREF, 0);
    }

    protected SharedPreferences restorePrefs() {
        // Restore preferences
        return getSharedPreferences(PREF, 0);
    }

    protected abstract void onLaunchNewActivity(Intent intent);

    /**
     * The exit animation hook runs after the superclass finish and does nothing unless a subclass
     * overrides it.
     */
    @Override
    public void finish() {
        super.finish();
        doExitActAnim();
    }

    protected void doStartActAnim() {
    }

    protected void doExitActAnim() {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key also runs the exit hook before the normal key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doExitActAnim();
        }
        return super.onKeyUp(keyCode, event);
    }

    static final int DIALOG_LOADING = 11;
}
