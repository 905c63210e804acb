package com.obbefen.m54.ipcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shows a camera's picture by fetching its snapshot over HTTP again and again. Closes on a
 * connection error, when the camera goes offline, or when a call starts.
 * Extras: src1 (camera URL), src (address), port, adminname, adminpwd.
 */
public class WanscamActivity extends Activity implements TcServiceCallback.ICallStateListener,
		TcServiceCallback.IIpcameraNotify {

	private static final String TAG = "WanscamActivity";
	protected static final int TIMEOUT = 5000; // ms
	private static final int FRAME_DELAY = 100; // ms
	protected String mSrc1 = "";
	protected String mHost = "";
	protected String mPort = "";
	protected String mAdminname = "";
	protected String mAdminpwd = "";
	private ImageView mImageView;
	private ProgressDialog mConnecting;
	private volatile boolean isRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isOrientaion = Settings.getInstance().isOrientaion();
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.ip_wanscam);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}
		mSrc1 = extras.getString("src1");
		String src = extras.getString("src");
		// src may be a bare address or a URL.
		String host = Uri.parse(src).getHost();
		mHost = host != null ? host : src;
		mPort = extras.getString("port");
		mAdminname = extras.getString("adminname");
		mAdminpwd = extras.getString("adminpwd");
		Log.i(TAG, "camera " + mHost + ":" + mPort);
		setTitle(getCameraName());
		mImageView = (ImageView) findViewById(R.id.ImageView);

		mConnecting = ProgressDialog.show(this, null, getString(R.string.wanscam_conencting), true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addIpcameraNotifyListener(this);
		isRunning = true;
		new Thread(new Runnable() {
			public void run() {
				showFrames();
			}
		}).start();
	}

	/** Runs on the worker thread before the first frame; throws when the camera is unreachable. */
	protected void openCamera() throws IOException {
	}

	protected int getErrorText() {
		return R.string.wanscam_httpconnectionException;
	}

	protected int getPortNumber() {
		try {
			return Integer.parseInt(mPort);
		} catch (NumberFormatException e) {
			return 80;
		}
	}

	/** The camera's name in the gateway's list, else its address. */
	protected String getCameraName() {
		int index = TcServiceCallback.mURLInfo.indexOf(mSrc1);
		if (index >= 0 && index < TcServiceCallback.mIpcameraName.size()) {
			return TcServiceCallback.mIpcameraName.get(index);
		}
		return mHost;
	}

	private void showFrames() {
		try {
			openCamera();
			URL url = new URL("http", mHost, getPortNumber(), "/snapshot.cgi?user="
					+ URLEncoder.encode(mAdminname, "UTF-8") + "&pwd=" + URLEncoder.encode(mAdminpwd, "UTF-8"));
			while (isRunning) {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				final Bitmap frame;
				try {
					frame = BitmapFactory.decodeStream(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				if (frame == null) {
					throw new IOException("not an image");
				}
				runOnUiThread(new Runnable() {
					public void run() {
						mConnecting.dismiss();
						mImageView.setImageBitmap(frame);
					}
				});
				Thread.sleep(FRAME_DELAY);
			}
		} catch (Exception e) {
			Log.i(TAG, "camera error: " + e);
			if (isRunning) {
				close(getErrorText());
			}
		}
	}

	private void close(final int textId) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(WanscamActivity.this, textId, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	public void onChange() {
		int index = TcServiceCallback.mURLInfo.indexOf(mSrc1);
		if (index < 0 || index >= TcServiceCallback.mOnlineIpcamera.size()
				|| TcServiceCallback.mOnlineIpcamera.get(index) != 0) {
			close(R.string.ipcamera_offline);
		}
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// Any nonzero call state closes the viewer.
		if (cs.state != 0) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		TcServiceCallback.delCallStateListener(this);
		TcServiceCallback.dellIpcameraNotifyIGListener(this);
		if (mConnecting != null) {
			mConnecting.dismiss();
		}
	}
}
