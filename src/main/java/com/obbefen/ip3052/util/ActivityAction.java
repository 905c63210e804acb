package com.obbefen.ip3052.util;

import android.app.Activity;

/**
 * Keeps one activity so a later screen can close it.
 */
public class ActivityAction {
	private static Activity mActivity;

	public static void setInstance(Activity activity) {
		mActivity = activity;
	}

	/** Finishes the stored activity, if any, and forgets it. */
	public static void destroyActivity() {
		if (mActivity != null) {
			mActivity.finish();
			mActivity = null;
		}
	}
}
