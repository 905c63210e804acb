/*
 * Inflates the gateway login form and runs each login attempt. Clicking login starts a LoginThread
 * that disables the button, increments logCount and calls listener.onLogin. A message delayed by
 * one second re-enables the button, and on the third attempt it reports "reason4". Gateway results
 * reach onIGLoginState once addOnIGLoginStatus has registered the view: success goes to
 * onLoginSuccess and saves the credentials in SettingsParameters, and known failures go to
 * onLoginFailed with the current count. All button changes go through mHandler, which is bound to
 * the thread that built the view.
 */
package com.obbefen.m54.setting.ig7200;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.R;

/**
 * Defined IG login view to register onLogin.
 * We can get the username and password, and check out the data about the parameters,
 * if it's true to save it.
 * 
 */

public class IGLoginView extends LinearLayout implements TcServiceCallback.IIGLoginListener{

    private static final String TAG = "IGLoginView";
    private Context mContext;
    private EditText name, password;
    private Button login, cancel;
    private LayoutInflater inflater;
    private TextView igTitle;
    private ImageView igTitleIcon;
    private OnLoginListener listener;
    public static final String IgLoginStatus="Success";//登录成功 
    /**
     * Set only in the constructors, so it counts attempts for the whole life of the view; volatile
     * so the main-thread handler sees increments made on LoginThread.
     */
    private volatile int logCount = 0;// 点击登录按钮次数
    private static final int SET_ONLOGIN_TRUE = 0;
    private static final int SET_ONLOGIN_FALSE = 1;
    protected static final int MSG_LOGIN_RESULT = 3;
    protected static final int MSG_NO_CallBack_Three = 4;
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case SET_ONLOGIN_TRUE:
                // Disables the button while an attempt is in flight, which blocks further clicks
                // until re-enabled.
                if (login.isEnabled()) {
                    login.setEnabled(false);
                }
                break;
            case SET_ONLOGIN_FALSE:
                if (!login.isEnabled()) {
                    login.setEnabled(true);
                }
                break;
            case MSG_LOGIN_RESULT:
                Toast.makeText(mContext, R.string.login_failed_reason_1,
                        Toast.LENGTH_LONG).show();
                break;
            case MSG_NO_CallBack_Three:
                if (!login.isEnabled()) {
                    login.setEnabled(true);
                }
                // Example: the third click sets logCount to 3; one second later this reports
                // "reason4" with count 3, and IGLoginActivity then finishes.
                if (logCount == 3) {
                    listener.onLoginFailed("reason4", logCount);
                }
                break;
            default:
                break;
            }
        }
    };
    
    
    public IGLoginView(Context context) {
        super(context);
        this.mContext = context;
        logCount = 0;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public IGLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        logCount = 0;
        inflater = LayoutInflater.from(context);
        initView();

    }

    /**
     * Add the listener in this class.
     */
    public void addOnIGLoginStatus() throws Exception{        
        TcServiceCallback.addIGLoginListener(this);
    }
    
    /**
     * Delete the listener in this class.
     */
    public void delOnIGLoginStatus() throws Exception{
        TcServiceCallback.delIGLoginListener(this);
    }

    
    public interface OnLoginListener {
        /**
         * On login listener.
         * 
         * @param IG_Username
         * @param IG_Password
         * @throws LoginException
         */
        boolean onLogin(String IG_Username, String IG_Password) throws LoginException;

        void onLoginSuccess();

        /**
         * On login failed listener.
         * 
         * @param status
         * @param count
         */
        void onLoginFailed(final String status, final int count);
    }

    protected class LoginThread extends Thread {

        @Override
        public void run() {
            // Sent from the worker thread; the handler applies the change on its own thread.
            mHandler.sendEmptyMessage(SET_ONLOGIN_TRUE);
            // Re-enables the button after one second even if the gateway never answers.
            mHandler.sendEmptyMessageDelayed(MSG_NO_CallBack_Three, 1000);
            final int count;
            // Locking on the view gives each of two overlapping clicks its own count.
            synchronized (IGLoginView.this) {
                count = ++logCount;
            }
            Log.i(TAG, "logCount =" + count);
            try {
                listener.onLogin(name.getText().toString(),
                        password.getText().toString());

            } catch (LoginException e) {
                e.printStackTrace();

                // The third attempt that fails validation ends the login; earlier ones show the
                // failure toast and re-enable the button after 500 ms.
                if (count == 3) {
                    listener.onLoginFailed("try three count !", count);
                } else {
                    mHandler.sendEmptyMessageDelayed(SET_ONLOGIN_FALSE, 500);
                    mHandler.sendEmptyMessage(MSG_LOGIN_RESULT);
                }
            }

        }
    }
    
    
    public void setOnLoginListener(OnLoginListener l) {
        this.listener = l;
    }

    public void setCancelOnClickListener(OnClickListener l) {
        this.cancel.setOnClickListener(l);
    }

    public void setLoginOnClickListener(OnClickListener l) {
        this.login.setOnClickListener(l);
    }

    /**
     * Init view.
     */
    private void initView() {
        inflater.inflate(R.layout.ig_login_dialog, this);
        name = (EditText) this.findViewById(R.id.value_name);
        password = (EditText) this.findViewById(R.id.value_password);
        login = (Button) this.findViewById(R.id.ig_login);
        cancel = (Button) this.findViewById(R.id.ig_cancel);
        igTitle = (TextView) findViewById(R.id.ig_title);
        igTitleIcon = (ImageView)findViewById(R.id.ig_titleicon);
        
        // The title icon is chosen by comparing the apk_type resource; if neither name matches,
        // the layout's own icon stays.
        String type = ObbefenApp.getAppInstance().getString(R.string.apk_type);
        if(type.equals(ObbefenApp.getAppInstance().getString(R.string.app_xblue))){
            igTitleIcon.setImageResource(R.drawable.ic_launcher_xblue);
        }else if(type.equals(ObbefenApp.getAppInstance().getString(R.string.app_m54))){
            igTitleIcon.setImageResource(R.drawable.ic_launcher_m54);
        }
        
        igTitle.setText(R.string.ig_login_gateway);
        login.setOnClickListener(new LoginButtonListener());
        
    }

    /**
     * Login button listener.
     */
    private class LoginButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "IGLogin onClick()");
            // Without a listener a click does nothing, since the attempt would have nowhere to
            // send the credentials.
            if (null != listener) {
                LoginThread loginThread = new LoginThread();
                loginThread.start();
            }
        }
    }

    @Override
    public void onIGLoginState(String msg) {
        // Credentials are stored in SettingsParameters after onLoginSuccess has started the
        // settings list.
        if (IgLoginStatus.equals(msg)) {
            listener.onLoginSuccess();
            SettingsParameters.getInstance().putString("login_name", name.getText().toString());
            SettingsParameters.getInstance().putString("login_password", password.getText().toString());
        } else if(IGLoginActivity.reson_1.equals(msg) || IGLoginActivity.reson_2.equals(msg) || IGLoginActivity.reson_3.equals(msg)){
            // Passes the current attempt count; at 3 the activity finishes.
            listener.onLoginFailed(msg,logCount);
            // Re-enables the button at once, so the user can try again.
            mHandler.sendEmptyMessage(SET_ONLOGIN_FALSE);
        }
        Log.i(TAG, "onIGLoginState () state ="+msg);
    }
    
}
