/*
 * Keeps a gateway setting page open only while the user is active and the line is up, and closes
 * it after ten minutes idle or when the line goes off-line. onCreate registers KillReceiver for
 * two broadcast actions, adds the page as a line-status listener, and arms a static handler that
 * runs mRunnable after delayMillis. mRunnable posts message 1, and the handler broadcasts the
 * timeout action through the static context. Subclasses call hasNewOperation on each user action
 * to restart the countdown. The static isTimeOut and timeCount are shared by every page, so the
 * timeout logout and toast happen once per cycle, and each onCreate resets them.
 */
package com.obbefen.m54.setting.ig7200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

/*
 * Base class for the IG setting pages.
 * It has a BroadcastReceiver to receive the local timeout and
 * the gateway off-line actions, and finishes the setting page.
 * A count makes sure the timeout is only handled once.
 * 
 */
public class ExitParent extends PreferenceActivity implements ListIGSettings.delLogout, TcServiceCallback.ILineStatus {

    private static final String TAG = "ExitParent";

    /**
     * Opened on "PREFS" in onCreate; HAS_SETTING holds the class name of the page in front, or an
     * empty string once a page is closed by timeout or off-line.
     */
    public SharedPreferences.Editor editor;
    /*
     * User exit setting local timeout.
     */
    public static final String action = "com.obbefen.m54.settings.exitig";
    
    /**
     * The gateway off-line action.
     */
    public static final String action_offline = "com.obbefen.m54.settings.exitig_off";
    
    /**
     * Set to the application context in onCreate, so the static handler can still broadcast after
     * the page that armed it has finished.
     */
    public static Context context;
    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes of inactivity before the timeout broadcast.
     */
    private long delayMillis = 10 * 60 * 1000; //Set the delay time for user operate setting.

    // The handler base local timeout.
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what == 1, sent by mRunnable, is handled; any other message is ignored.
            switch (msg.what) {
                case 1:
                    /*
                     * Delay to send end Intent broadcast.
                     */
                    Intent intent = new Intent();
                    intent.setAction(action);
                    // Every live page has a KillReceiver registered for this action, so all open
                    // setting pages receive the same timeout.
                    context.sendBroadcast(intent);
                    break;
            }
        }
    };
    
    /**
     * Static, so it is shared across subclasses; IGAccountRemovalSettings reads it to skip sending
     * a removal after a timeout.
     */
    public static boolean isTimeOut = false;
    
    /*
     * The count for deal with the time out.
     */
    public static int timeCount = 0;
    
    /**
     * Lets code outside an instance supply the context the static handler broadcasts through.
     */
    public static void setContext(Context context){
        ExitParent.context=context;
    }
    
    public static Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "ExitParent mRunnable()");
            // Runs on the handler's thread after the delay and hands off to handleMessage case 1.
            mHandler.sendEmptyMessage(1);
        }
    };

    private KillReceiver mKillReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mKillReceiver = new KillReceiver();
        context = getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE.
        editor = getSharedPreferences("PREFS", 0).edit();
        
        /*
         * Register line status. 
         */
        TcServiceCallback.addLineStatus(this);
        /*
         * Register action .
         */
        IntentFilter filter = new IntentFilter(); 
        filter.addAction(action); 
        filter.addAction(action_offline); 
        // Both actions share one receiver, which tells them apart by the intent's action.
        registerReceiver(mKillReceiver, filter); 
        /*
         * Delay send destroy end-setting to finish, if user don't do any action.
         */
        if (mHandler != null) {
            if (mRunnable != null) {
                // The handler and runnable are static, so this cancels a countdown armed by an
                // earlier page and leaves one pending timeout.
                mHandler.removeCallbacks(mRunnable);
            }
            mHandler.postDelayed(mRunnable, delayMillis);
            Log.i(TAG, "ExitParent postDelayed()");
        }

        // Clears the shared flags so this page can handle the next timeout even if an earlier page
        // already handled one.
        initTimeOut();
        // Gives this page to ListIGSettings as its delLogout, whose remove() cancels the pending
        // countdown.
        ListIGSettings.setLogout(this);
        
        boolean orientation = Settings.getInstance().isOrientaion();
        // Locks to portrait unless the Settings orientation flag is set.
        if(!orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void onResume() {
        super.onResume();
        // Records which page is in front; commit writes synchronously before the page is shown.
        editor.putString("HAS_SETTING", getLocalClassName());
        Log.i(TAG, "ManualBase->" + this.getLocalClassName());
        editor.commit();
    }

    /*
     * Init time out.
     */
    private void initTimeOut() {
        isTimeOut = false;
        timeCount = 0;
        Log.i(TAG, "isTimeOut =" + isTimeOut);
    }

    
    
    /**
     * The method can remove the message before send it.
     */
    protected void hasNewOperation() {
        Log.d(TAG, "hasNewOperation() start...");
        if (mHandler != null) {
            // Removing before posting restarts the full ten-minute window rather than adding a
            // second timer.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, delayMillis);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, so a finished page gets no more broadcasts
        // or line callbacks.
        TcServiceCallback.delLineStatus(this);
        unregisterReceiver(mKillReceiver);
    }
    
    /**
     * Finished child activity.
     */
    private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ExitParent.action.equals(action)) {
                // Shared guard: if two pages are open, the first to receive the broadcast logs
                // out, shows the toast and sets timeCount to 1; the second skips both but still
                // clears HAS_SETTING and finishes.
                if (!isTimeOut && timeCount == 0) {
                    // Argument 1 is used for the timeout path; the off-line path below passes 0.
                    TcCallManager.GetInstance().LogoutIgSetup(1);
                    timeCount += 1;
                    Toast.makeText(context, getString(R.string.ig_login_timeout), Toast.LENGTH_LONG).show();
                    isTimeOut = true;
                    Log.i(TAG, "ExitParent set isTimeOut " + "isTimeOut");
                }
                editor.putString("HAS_SETTING", "");
                editor.commit();
                
                finish();
            } else if (ExitParent.action_offline.equals(action)) {
                // Off-line has no once-only guard, so each open page shows this toast and calls
                // LogoutIgSetup(0).
                Toast.makeText(ExitParent.this, R.string.ig_settings_offline,
                        Toast.LENGTH_SHORT).show();
                editor.putString("HAS_SETTING", "");
                editor.commit();

                TcCallManager.GetInstance().LogoutIgSetup(0);
                finish();
            }
        }
    }
    
    /**
     * The method that can remove runnable method.
     */
    @Override
    public void remove() {
        // Cancels the idle countdown without arming a new one, so the timeout broadcast does not
        // fire.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }
    
    /**
     * Per-instance runnable that broadcasts the off-line action, handled by the same KillReceiver.
     */
    Runnable runnable = new Runnable() {
        
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(action_offline);
            sendBroadcast(intent);
            
        }
    };

    @Override
    public void onLineStatus(int lineStatus) {
        // Any status other than 1 counts as off-line; removing before posting merges several
        // reports within one second into a single broadcast.
        if (lineStatus!=1) {
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable,1000);
        }
    }

}
