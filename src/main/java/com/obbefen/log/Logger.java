package com.obbefen.log;

import android.util.Log;

import com.obbefen.ip3052.framework.service.TcCallManager;

/**
 * Logs to logcat and, while Debug is on, to the native log file as well.
 */
public class Logger {

	/**
	 * Set by DomainService from PREFS "OPENDEBUG" after the native log is initialised, so the
	 * native library is loaded whenever this is true.
	 */
	public static boolean Debug = false;

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		if (Debug) {
			TcCallManager.GetInstance().OutputObbefenLog(Log.INFO, tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		if (Debug) {
			TcCallManager.GetInstance().OutputObbefenLog(Log.ERROR, tag, msg);
		}
	}
}
