package com.obbefen.m54.ipcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a camera and shows its state: connecting, then its screen while the connection to its
 * address and port holds. Closes with a message when the connection fails or ends, or the camera
 * goes offline; closes when a call starts. The picture would come from the camera SDK, which is
 * not part of the app.
 * Extras: src1 (camera URL), src (address), port, adminname, adminpwd.
 */
public class WanscamActivity extends Activity implements TcServiceCallback.ICallStateListener,
		TcServiceCallback.IIpcameraNotify {

	private static final String TAG = "WanscamActivity";
	protected static final int TIMEOUT = 5000; // ms
	protected String mSrc1 = "";
	protected String mHost = "";
	protected String mPort = "";
	protected String mAdminname = "";
	protected String mAdminpwd = "";
	private ProgressDialog mConnecting;
	private final Socket mSocket = new Socket();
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
				watch();
			}
		}).start();
	}

	/** Runs on the worker thread before connecting. */
	protected void openCamera() {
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

	private void watch() {
		try {
			openCamera();
			mSocket.connect(new InetSocketAddress(mHost, getPortNumber()), TIMEOUT);
			runOnUiThread(new Runnable() {
				public void run() {
					mConnecting.dismiss();
				}
			});
			// Returns when the camera closes the connection.
			while (mSocket.getInputStream().read() >= 0) {
			}
			throw new IOException("connection closed");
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
		try {
			mSocket.close();
		} catch (IOException e) {
		}
		TcServiceCallback.delCallStateListener(this);
		TcServiceCallback.dellIpcameraNotifyIGListener(this);
		if (mConnecting != null) {
			mConnecting.dismiss();
		}
	}
}
