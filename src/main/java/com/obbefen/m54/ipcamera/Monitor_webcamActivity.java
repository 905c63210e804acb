/*
 * Shows an IP camera's web page in IpCameraWebView. It first loads the intent's "src" extra and
 * passes the admin credentials to the view, and an address field with a GO button loads typed
 * URLs. While resumed, it stores its class name under "HAS_SETTING" in the "PREFS" preferences. It
 * clears that value on back press or when a call-state callback reports a nonzero state; the
 * call-state case also finishes the activity. The call-state listener is added in onCreate and
 * removed in onDestroy, and clearBrowser destroys the web view.
 */
package com.obbefen.m54.ipcamera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

public class Monitor_webcamActivity extends Activity implements
		IpCameraWebView.setWindowProgress, IpCameraWebView.setWindowTitle,
		TcServiceCallback.ICallStateListener {
	private final String TAG = "Monitor_webcamActivity";
	public SharedPreferences.Editor editor;
	private Context mContext;
	private String mSrc = "";
	private String mAdminname = "";
	private String mAdminpwd = "";
	private int mCountTimes = 0;
	private IpCameraWebView mWebcam;
	private ProgressBar progressHorizontal;
	private Button mGo = null;
	private EditText mWeburl = null;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_webcam);
		boolean isOrientaion = Settings.getInstance().isOrientaion();
		// The screen is locked to portrait unless the orientation setting allows rotation.
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		TcServiceCallback.addCallSateListener(this);
		progressHorizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		mContext = this;
		Bundle infoBundle = this.getIntent().getExtras();
		if (infoBundle != null) {
			this.mSrc = infoBundle.getString("src");
			mAdminname = infoBundle.getString("adminname");
			mAdminpwd = infoBundle.getString("adminpwd");
			Log.i(TAG, "src =" + mSrc);
			Log.i(TAG, "mAdminname =" + mAdminname);
		}
		// initView must run first, because initDate and initWebView use mWebcam; initDate also
		// creates the editor that onResume needs.
		initView();
		initDate();
		initWebView();
		mGo.setOnClickListener(GoOnClickListener);
		String rel = mSrc;
		mWeburl.setText(rel);
		mGo.setText("GO");
		try {
			mWebcam.loadUrl(rel);
		} catch (Exception e) {
			Log.i(TAG, "url error:" + rel + e.getMessage());
		}
	}

	private void initView() {
		mWebcam = (IpCameraWebView) findViewById(R.id.monitor_webcam);
		mGo = (Button) findViewById(R.id.btn_go);
		mWeburl = (EditText) findViewById(R.id.weburl);
		mWebcam.setOnWindowTitle(this);
		mWebcam.setWindowProgress(this);
	}

	@Override
	public void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (Exception e) {
			clearBrowser();
		}
	}

	private void initWebView() {
		mWeburl.setFocusable(false);
		WebSettings webSettings = mWebcam.getSettings();
		// With no cache, every load fetches the page again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
	}

	private void initDate() {
		mWebcam.setmAdminname(mAdminname);
		mWebcam.setmAdminpwd(mAdminpwd);
		editor = getSharedPreferences("PREFS", 0).edit();
	}

	public View.OnClickListener GoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String url = mWeburl.getText().toString();
				if (URLUtil.isNetworkUrl(url)) {
					mWebcam.loadUrl(url);
				} else {
					url = "http://" + url + "/";
					if (URLUtil.isNetworkUrl(url))
						mWebcam.loadUrl(url);
					else
						mWeburl.setText("url error,please enter again:" + url);
				}
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden after each GO attempt.
				imm.hideSoftInputFromWindow(mWeburl.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void clearBrowser() {

		try {
			// Setting mWebcam to null makes later calls do nothing, so running after onBackPressed
			// and again in onDestroy is harmless.
			if (mWebcam != null) {
				Log.i(TAG, "clearBrowser()");
				mWebcam.setVisibility(View.GONE);
				mWebcam.clearCache(true);
				mWebcam.destroy();
				mWebcam = null;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void hint(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Monitor ondestory");
		TcServiceCallback.delCallStateListener(this);
		clearBrowser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume writes the class name; onBackPressed and onCallState reset it to "".
		editor.putString("HAS_SETTING", getLocalClassName());
		Log.i(TAG, "ManualBase->" + getLocalClassName());
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		editor.putString("HAS_SETTING", "");
		editor.commit();
		clearBrowser();
	}

	@Override
	public void onSetWindowTitle(String title) {
		setTitle(title);
	}

	@Override
	public void setOnWindowProgress(final int newProgress) {
		// The progress callback is moved onto the UI thread before it touches the progress bar.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressHorizontal.setProgress(newProgress);
			}
		});
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// Any nonzero call state clears the stored flag and closes this screen.
		if (cs.state != 0) {
			editor.putString("HAS_SETTING", "");
			editor.commit();
			finish();
		}
	}
}
