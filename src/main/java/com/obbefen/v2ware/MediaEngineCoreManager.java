/*
 * Wraps a native audio engine as a lazily created singleton. Loading the class loads the codec
 * libraries, then one build-specific library chosen by TcServiceCallback.appType. The constructor
 * initialises the engine from Utils settings, applies jitter and play gain, then polls Iterate on
 * a Timer thread; releaseMediaEngineResource calls Stop.
 */
package com.obbefen.v2ware;

import android.util.Log;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class MediaEngineCoreManager {
	static {
		System.loadLibrary("avutil");
		System.loadLibrary("avcore");
		System.loadLibrary("avcodec");
		System.loadLibrary("swscale");

		System.loadLibrary("os_utils");
		// App type 0 is the IP3051 build, 1 the IP3054 build
		if( TcServiceCallback.appType == 0 ) {
			System.loadLibrary("CM_IP3051");
		} else if( TcServiceCallback.appType == 1 ) {
			System.loadLibrary("CM_IP3054");
		}
	}

	private static final String TAG = "MediaEngineCoreManager";
	private static final Object key = new Object();
	private static MediaEngineCoreManager _instance = null;

	public static MediaEngineCoreManager getInstance() {
		// Locking on key lets concurrent first callers share one instance, so Init runs once.
		synchronized (key) {
			if (_instance == null) {
				_instance = new MediaEngineCoreManager();
			}

			return _instance;
		}
	}

	private MediaEngineCoreManager() {
		// Passes 1 when the device reports a built-in echo canceller, otherwise 0.
		int useSWAEC = Utils.hasBuiltInEchoCanceller()? 1:0;
		float mcGain = Utils.getMcGainData();
		float playGain = Utils.getPlayGainData();

		// Init runs before the jitter and play-gain setters and before the timer starts calling
		// Iterate.
		Init(useSWAEC, mcGain);

		int jitter = Utils.getJitterValue();
		Log.i(TAG, "jiiter value : " + jitter);
		SetJitterAudio(jitter);
		SetPlayGain(playGain);

		// Drive the native engine every 100 ms
		Timer mTimer = new Timer();
		TimerTask lTask = new TimerTask() {
			@Override
			public void run() {
				Iterate();
            }
        };
        // Delay 0, so the first Iterate call comes at once, then every 100 ms.
        mTimer.scheduleAtFixedRate(lTask, 0, 100);
	}

	public boolean useSoftvolume() {
		return true;
	}

	public boolean isUserRestriction() {
		return true;
	}

	public void releaseMediaEngineResource() {
		// _instance stays set, so getInstance afterwards returns this object without rerunning
		// Init.
		Stop();
	}

	private native int Init(int useSWAEC, float mcGain);
	public native int SetMic(float gain);
	private native int Stop();
	public native int Iterate();
	public native void SendDTMF(char c);
	public native int SetMicGain(float gain);
	public native int SetPlayGain(float gain);
	public native int SetJitterAudio(int i);
	public native void MuteMIC( int on );
}
