/*
 * Process-wide stack of activity class names, shared through a static Stack and an instance
 * created eagerly. pushIntent, popIntent and cleanIntent lock on the class object. getPopIntent
 * peeks at the top entry and returns null when the stack is empty.
 */
package com.obbefen.m54.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Stack;

public class HomeToIntentHelper {

	private static final String TAG = "HomeToIntentHelper";
	private static HomeToIntentHelper mHomeToIntentHelper = new HomeToIntentHelper();
	/**
	 * Public and static, so other classes can clear or push it directly and bypass the duplicate
	 * check in pushIntent.
	 */
	public static Stack<String> mActivityStack = new Stack<String>();

	private Context mContext;
	public static final String PREFS = "PREFS";
	public static final String HAS_CALLING = "HAS_CALLING";
	public static final String DIALERING = "DialingActivity";
	public static final String DIALER = "com.obbefen.m54.DialerActivity";
	public static final String CALLLOG = "com.obbefen.m54.CallLogActivity";
	public SharedPreferences mSp;
	public SharedPreferences.Editor mEditor;

	public HomeToIntentHelper() {
		Log.d(TAG, "HomeToIntentHelper construct");
	}

	/**
	 * The field is already set when the class loads, so this normally returns the existing
	 * instance.
	 */
	public static HomeToIntentHelper getInstnace() {
		synchronized (HomeToIntentHelper.class) {
			if (mHomeToIntentHelper == null) {
				mHomeToIntentHelper = new HomeToIntentHelper();
			}
			return mHomeToIntentHelper;
		}
	}


	public void pushIntent(String className) {
		synchronized (HomeToIntentHelper.class) {
			if (mActivityStack != null) {
				// Skips the push when the name equals the current top, so recreating the top
				// activity does not stack a duplicate; a null className throws here.
				if (className.equals(getPopIntent())) {
				} else {
					mActivityStack.push(className);
					Log.i(TAG, "HomeToIntentHelper push className =" + className);
				}
			}
		}
	}

	public void popIntent() {
		synchronized (HomeToIntentHelper.class) {
			// Popping an empty stack does nothing instead of throwing EmptyStackException.
			if (mActivityStack != null && !mActivityStack.isEmpty()) {
				Log.i("HomeToIntentHelper", "============7");
				String classname = mActivityStack.pop();
				Log.i(TAG, "HomeToIntentHelper pop classname  =" + classname);
			}
		}
	}

	public void cleanIntent() {
		synchronized (HomeToIntentHelper.class) {
			if (mActivityStack != null) {
				mActivityStack.clear();
				Log.i(TAG, "HomeToIntentHelper cleanIntent()");
			}
		}
	}

	public String getPopIntent() {
		String classname = null;
		if (!mActivityStack.isEmpty()) {
			classname = mActivityStack.peek();
			Log.i(TAG, "HomeToIntentHelper getPeer() =" + classname);
		}

		return classname;
	}

}
