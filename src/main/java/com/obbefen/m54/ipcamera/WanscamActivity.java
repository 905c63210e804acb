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

import com.obbefen.config.Config;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a camera and shows its state: connecting, then the pictures it sends over the connection
 * to its address and port (each a 4-byte length, high byte first, and the picture). Closes with a
 * message when the connection cannot be made or is lost, or the camera goes offline; closes when a
 * call starts.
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
			// Ends when the camera closes the connection.
			DataInputStream in = new DataInputStream(mSocket.getInputStream());
			final ImageView image = findViewById(R.id.ImageView);
			while (true) {
				byte[] picture = new byte[in.readInt()];
				in.readFully(picture);
				final Bitmap bm = BitmapFactory.decodeByteArray(picture, 0, picture.length);
				runOnUiThread(new Runnable() {
					public void run() {
						image.setImageBitmap(bm);
					}
				});
			}
		} catch (Exception e) {
			Log.i(TAG, "camera error: " + e);
			if (isRunning) {
				close(mSocket.isConnected() ? R.string.wanscam_tcp_error1 : R.string.wanscam_httpconnectionException);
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
		if (cs.state != Config.TC_VISUAL_STATE_IDLE) {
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
