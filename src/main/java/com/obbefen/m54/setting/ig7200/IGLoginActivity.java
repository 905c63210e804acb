/*
 * Full-screen activity that hosts IGLoginView and acts as its OnLoginListener. onLogin checks that
 * the username and password are not empty, then sends them with SetIGAuthenticate. The result
 * comes later through the view: onLoginSuccess opens ListIGSettings, and onLoginFailed shows a
 * toast for the given reason. The view's gateway listener is added in onStart and removed in
 * onStop, so results arrive only while the activity is visible.
 */
package com.obbefen.m54.setting.ig7200;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

/**
 * Show IG login.
 * And this class to deal with login about IG.
 * Send the login parameters.
 */

public class IGLoginActivity extends Activity implements IGLoginView.OnLoginListener {

    private static final String TAG = "IGLoginActivity";
    private IGLoginView mLoginView;
    private Handler mHandler = new Handler();
    /**
     * These three strings are matched against the gateway status in onLoginFailed and in
     * IGLoginView.onIGLoginState.
     */
    public static final String reson_1 = "AuthFailed";// 用户名或密码错误
    public static final String reson_2 = "LoginFailed";// 登录失败
    public static final String reson_3 = "ValueFailed";// 参数错误
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoginView = new IGLoginView(this);
        mLoginView.setOnLoginListener(this);
        mLoginView.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setContentView(mLoginView);
        boolean isOrientation = Settings.getInstance().isOrientaion();
        if(!isOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onLogin(String IG_Username, String IG_Password) throws LoginException {

        if (TextUtils.isEmpty(IG_Username)) {
            throw new LoginException("account is  null");
        }
        
        if (TextUtils.isEmpty(IG_Password)) {
            throw new LoginException("password is null!");
        }
        
        /*
         * Set the IG authenticate. Send the IG_Username and IG_Password.
         */
        Log.i(TAG, "onLogin() IG_Username =" + IG_Username);
        // Sends the credentials to the gateway; the reply comes back asynchronously.
        TcCallManager.GetInstance().SetIGAuthenticate(IG_Username, IG_Password);
        Log.i(TAG, "TcCallManager SetIGAuthenticate()");
        return true;
    }

    @Override
    public void onLoginSuccess() {
            
            //login success
        Intent settingIntent = new Intent(IGLoginActivity.this,ListIGSettings.class);
        // The login screen finishes, so going back from the settings list does not return to it.
        startActivity(settingIntent);
        Log.e(TAG, "onLoginSuccess");
        finish();
    }
    
    /**
     * Override onStart
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Any exception from adding the gateway listener is ignored.
            mLoginView.addOnIGLoginStatus();
        } catch (Exception e) {
           
        }
    }

    /**
     * Override onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            mLoginView.delOnIGLoginStatus();
        } catch (Exception e) {
            
        }
    }
    
    /**
     * The home fun.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                Log.d(TAG, "finish()");
                // Closes the login page, then passes the key on to the default handling.
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoginFailed(final String status, final int count) {
        // Posted to the main thread, because it is called from LoginThread or from the gateway
        // callback.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                String statusWarn = null;
                if (reson_1.equals(status)) {
                    statusWarn = getString(R.string.login_failed_reason_1);
                    Toast.makeText(IGLoginActivity.this, statusWarn, Toast.LENGTH_LONG).show();
                } else if (reson_2.equals(status)) {
                    statusWarn = getString(R.string.login_failed_reason_2);
                    Toast.makeText(IGLoginActivity.this, statusWarn, Toast.LENGTH_LONG).show();
                    finish();
                } else if (reson_3.equals(status)) {
                    statusWarn = getString(R.string.login_failed_reason_3);
                    Toast.makeText(IGLoginActivity.this, statusWarn, Toast.LENGTH_LONG).show();
                } else if (!"reason4".equals(status)) {
                    Toast.makeText(IGLoginActivity.this, getString(R.string.login_failed_reason_1), Toast.LENGTH_LONG).show();
                }
                // Three attempts close the page whatever the reason; LoginFailed closes it at once
                // on any attempt.
                if (count == 3) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
