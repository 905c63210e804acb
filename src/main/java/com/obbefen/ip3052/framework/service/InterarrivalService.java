/*
 * Receives UDP datagrams on a loopback port, parses each one into a type and a rate, maps the rate
 * onto one of five bands and reports the band (direct) and type to a single static IgetRtpRate
 * listener. onCreate binds the socket and registers for call-state and line-status callbacks. The
 * first onStartCommand starts a receive thread that loops until onDestroy nulls and closes the
 * socket. A type of 0 re-arms a 15-second timeout; when it fires with a listener set, the listener
 * gets direct 0 and type 2, and loop reports stop until another type 0 arrives.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.m54.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class InterarrivalService extends Service implements
		TcServiceCallback.ICallStateListener, TcServiceCallback.ILineStatus {
	private final static String TAG = "InterarrivalService";

	/**
	 * Volatile so the receive thread sees the null written by onDestroy and leaves its loop.
	 */
	private volatile DatagramSocket udpServer = null;

	/**
	 * Keeps repeated onStartCommand calls from starting a second receive thread.
	 */
	private boolean recvStarted = false;

	/**
	 * Band codes. The loop assigns 1 for rates above 160 down to 5 for rates of 40 or less. Parse
	 * failures and the timeout set 0, and call or line end sets -1.
	 */
	public static final int direct_init = 0;

	public static final int direct_lower = 1;

	public static final int direct_blower = 2;

	public static final int direct_media = 3;

	public static final int direct_bhight = 4;

	public static final int direct_hight = 5;


	/**
	 * Exclusive lower bounds. A rate of 120 is not above level_3 but is above level_2, so it maps
	 * to direct_media.
	 */
	public static final int level_1 = 40;

	public static final int level_2 = 80;

	public static final int level_3 = 120;

	public static final int level_4 = 160;

	public interface IgetRtpRate {
		void onGetRate(int direct, int type);
	}

	/**
	 * Static state shared by the receive thread, the timeout runnable and the two callbacks.
	 * isTimeOut blocks the loop's reports once the timeout has fired.
	 */
	private static int direct = 0;
	private static int type = 0;
	private static boolean isTimeOut = false;

	public static IgetRtpRate getRtpRate;

	private final String rtpServerIP = "127.0.0.1";
	private InetAddress addr;

	private static final long delayMillis = 15000;
	public static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "15s is timeout !");
			direct = 0;
			if (getRtpRate != null) {
				getRtpRate.onGetRate(direct, 2);
				isTimeOut = true;
			}
		}
	};

	public static Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	public static void setIgetRtpRate(IgetRtpRate igetRtpRate) {
		getRtpRate = igetRtpRate;
	}

	public static void setDirect(int d) {
		direct = d;
	}

	/**
	 * Compares the apk_type string resource with two other resources: 7999 or 7996 on a match,
	 * otherwise 7995.
	 */
	private static int getRTCPPortNumber() {
		String type = ObbefenApp.getAppInstance().getString(R.string.apk_type);
		if (type
				.equals(ObbefenApp.getAppInstance().getString(R.string.app_xblue))) {
			return 7999;
		} else if (type.equals(ObbefenApp.getAppInstance().getString(
				R.string.app_m54))) {
			return 7996;
		} else {
			return 7995;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addLineStatus(this);
		try {
			// If lookup fails, addr stays null and DatagramSocket binds to the wildcard address
			// instead.
			addr = InetAddress.getByName(rtpServerIP);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		try {
			// If binding fails, udpServer stays null and the receive loop exits at once.
			udpServer = new DatagramSocket(getRTCPPortNumber(), addr);
			if (udpServer.isConnected())
				Log.d(TAG, "UPDService is Connected !!");
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (recvStarted)
			return super.onStartCommand(intent, flags, startId);
		recvStarted = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (udpServer != null) {
					// A fresh 100-byte buffer each pass, so longer datagrams are truncated.
					byte[] recvBuf = new byte[100];
					DatagramPacket recvPacket = new DatagramPacket(recvBuf,
							recvBuf.length);

					try {
						udpServer.receive(recvPacket);
					} catch (IOException e) {
						e.printStackTrace();
					}
					String getMes = new String(recvBuf, 0,
							recvPacket.getLength());
					if (!TextUtils.isEmpty(getMes)) {
						// Expects "name=type|name=rate". For example, "t=0|r=130" gives type 0 and
						// rate 130, which is above 120 but not 160, so direct_blower. Names before
						// '=' are not checked.
						String[] getJitter = getMes.split("\\|");
						try {
							type = Integer
									.valueOf(getJitter[0].split("=")[1]);
							// Remove-then-post keeps at most one pending timeout, due 15 s after
							// the latest type-0 datagram.
							if (mHandle != null && runnable != null
									&& type == 0) {
								isTimeOut = false;
								mHandle.removeCallbacks(runnable);
								mHandle.postDelayed(runnable, delayMillis);
							}
							int rtpRate = Integer.valueOf(getJitter[1]
									.split("=")[1]);
							if (rtpRate > level_4) {
								direct = direct_lower;
							} else if (rtpRate > level_3) {
								direct = direct_blower;
							} else if (rtpRate > level_2) {
								direct = direct_media;
							} else if (rtpRate > level_1) {
								direct = direct_bhight;
							} else {
								direct = direct_hight;
							}
						} catch (Exception e) {
							direct = 0;
							Log.d(TAG, "Exception E" + e.getMessage());
							e.printStackTrace();
						}
					}
					// Runs on the receive thread, not the main thread.
					if (getRtpRate != null && !isTimeOut) {
						getRtpRate.onGetRate(direct, type);
					}
					Log.i(TAG, "direct = " + direct + ",type =" + type);
				}
				Log.e(TAG, "return while direct = " + direct);
			}
		}).start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TcServiceCallback.delCallStateListener(this);
		TcServiceCallback.delLineStatus(this);
		// Nulling before closing ends the loop. close also unblocks a pending receive.
		DatagramSocket socket = this.udpServer;
		this.udpServer = null;
		if (socket != null)
			socket.close();
		Log.i(TAG, "InterarrivalService onDestroy()");
	}

	@Override
	public void onCallState(TcServiceCallback.CallState callState) {
		// Call state 0 reports direct -1 with type -1. The timeout is cancelled only when a
		// listener is set.
		if (callState.state == 0) {
			setDirect(-1);
			if (getRtpRate != null) {
				getRtpRate.onGetRate(direct, -1);
				mHandle.removeCallbacks(runnable);
			}
		}
	}

	@Override
	public void onLineStatus(int state) {
		// Any line status other than 1 gets the same handling.
		if (state != 1) {
			setDirect(-1);
			if (getRtpRate != null) {
				getRtpRate.onGetRate(direct, -1);
				mHandle.removeCallbacks(runnable);
			}
		}
	}

}
