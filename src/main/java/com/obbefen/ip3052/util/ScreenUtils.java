package com.obbefen.ip3052.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Each untimed light-up is counted so lightOffScreen can balance every acquire and keyguard
 * disable.
 */
public class ScreenUtils {
	private final static String TAG = "ScreenUtils";
	private KeyguardManager km;
	private KeyguardManager.KeyguardLock kl;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private int count = 0;

	@SuppressWarnings("deprecation")
	public ScreenUtils(Context context) {
		km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("unLock");
		pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "OBBEFEN");
	}

	/**
	 * 点亮屏幕并解锁
	 */
	@SuppressWarnings("deprecation")
	public void lightAndUnlockScreen(int millisecond) {
		kl.disableKeyguard();
		wl.acquire(millisecond);
	}

	/**
	 * 点亮屏幕并解锁
	 */
	@SuppressWarnings("deprecation")
	public void lightAndUnlockScreen() {
		kl.disableKeyguard();
		wl.acquire();
		count++;
		Log.i(TAG, "light on");
	}

	/**
	 * 释放屏幕唤醒并恢复锁屏
	 */
	public void lightOffScreen() {
		// The wake lock is reference counted, so every counted acquire needs one release; the
		// keyguard is re-enabled afterwards in any case, which also covers a timed light-up.
		for (int i = 0; i < count; i++) {
			kl.reenableKeyguard();
			wl.release();
			Log.i(TAG, "released");
		}
		kl.reenableKeyguard();
		count=0;
	}
}
