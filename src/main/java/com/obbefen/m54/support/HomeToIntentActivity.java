/*
 * Base activity that keeps the shared HomeToIntentHelper stack in step with the lifetimes of its
 * subclasses. onCreate pushes the full class name, and onDestroy pops once unless a do* method
 * already popped for this instance, which isHasPop records. Subclasses supply a LineStateHandler
 * through getLineStateHandler. It is stored only when a subclass calls initLineHandler; after
 * that, pause, resume and destroy are forwarded to it. onCreate also locks portrait orientation
 * unless Settings allows rotation.
 */
package com.obbefen.m54.support;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.widget.LineStateHandler;

public abstract class HomeToIntentActivity extends Activity {
	protected LineStateHandler mLineHandler;
	/**
	 * Set by any do* method whose name check matched, so the later onDestroy skips its own pop and
	 * the stack loses only one entry per instance.
	 */
	private boolean isHasPop = false;

	/**
	 * Static and fetched lazily, so every subclass instance shares one helper and its stack.
	 */
	private static HomeToIntentHelper mHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isOrientaion = Settings.getInstance().isOrientaion();
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (mHome == null) {
			mHome = HomeToIntentHelper.getInstnace();
		}
		if (mHome != null) {
			// The pushed name joins the app package with getLocalClassName. For example, with
			// package com.obbefen.m54 and class com.obbefen.m54.odp.OdpDialingActivity, it is
			// com.obbefen.m54.odp.OdpDialingActivity. pushIntent drops the name if the same one
			// already sits on top.
			mHome.pushIntent(getPackageName() + "." + getLocalClassName());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLineHandler != null) {
			mLineHandler.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLineHandler != null) {
			mLineHandler.resume();
		}
	}

	/**
	 * Must be called by the subclass; until then mLineHandler stays null and the lifecycle
	 * forwarding below is skipped.
	 */
	protected void initLineHandler() {
		mLineHandler = getLineStateHandler();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Each do* method follows one pattern. It acts only when this instance's local class name
	 * equals its fixed string, then pops the top entry and sets isHasPop; on any other activity it
	 * only logs. The pop removes whatever is on top, which is not necessarily this activity's
	 * name.
	 */
	public void doWidthDialingActivity() {
		Log.i("HomeToIntentHelper", "doWidthDialingActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("DialingActivity")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doWidthOdpDialingActivity() {
		Log.i("HomeToIntentHelper", "doWidthOdpDialingActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("odp.OdpDialingActivity")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doCallWaiting_waitanswerActivity() {
		Log.i("HomeToIntentHelper", "doCallWaiting_waitanswerActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("CallWaiting_waitanswer")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doOdpCallWaiting_waitanswerActivity() {
		Log.i("HomeToIntentHelper", "doOdpCallWaiting_waitanswerActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("odp.control.ODPCallWaitingWaitAnswer")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doInterruptActivityActivity() {
		Log.i("HomeToIntentHelper", "doInterruptActivityActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("InterruptActivity")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doOdpInterruptActivityActivity() {
		Log.i("HomeToIntentHelper", "doOdpInterruptActivityActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("odp.control.ODPInterruptActivity")) {
			Log.i("HomeToIntentHelper", "============5");
			if (mHome != null) {
				Log.i("HomeToIntentHelper", "============6");
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doOdpIncomingActivity() {
		Log.i("HomeToIntentHelper", "doOdpIncomingActivity()" + getLocalClassName());
		if (getLocalClassName().equals("odp.OdpIncomingActivity")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doIncomingActivityActivity() {
		Log.i("HomeToIntentHelper", "doIncomingActivityActivity()" + getLocalClassName());
		if (getLocalClassName().equals("IncomingActivity")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doInCallActivity() {
		Log.i("HomeToIntentHelper", "doInCallActivity()" + getLocalClassName());
		if (getLocalClassName().equals("InCallActivity")) {
			if (mHome != null) {
				// When optionReason is empty and mCurrentCallState equals 3, the stack is replaced
				// by a single IncomingActivity entry instead of being popped. isHasPop is still
				// set, so onDestroy will not pop that entry.
				if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)	&& TcServiceCallback.getInstance().mCurrentCallState == 3) {
					Log.e("HomeToIntentHelper", "jiaozheng push");
					HomeToIntentHelper.mActivityStack.clear();
					HomeToIntentHelper.mActivityStack.push("com.obbefen.m54.IncomingActivity");
				} else
					mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doConferenceActivity() {
		Log.i("HomeToIntentHelper", "doConferenceActivity()" + getLocalClassName());
		if (getLocalClassName().equals("ConferenceActivity")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doCallWaiting_ringingActivity() {
		Log.i("HomeToIntentHelper", "doCallWaiting_ringingActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("CallWaiting_ringing")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doOdpCallWaiting_ringingActivity() {
		Log.i("HomeToIntentHelper", "doOdpCallWaiting_ringingActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("odp.control.ODPCallWaitingRing")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doCallWaiting_holdActivity() {
		Log.i("HomeToIntentHelper", "doCallWaiting_holdActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("CallWaiting_hold")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	public void doOdpCallWaiting_holdActivity() {
		Log.i("HomeToIntentHelper", "doOdpCallWaiting_holdActivity() =" + getLocalClassName());
		if (getLocalClassName().equals("odp.control.ODPCallWaitingHold")) {
			if (mHome != null) {
				mHome.popIntent();
			}
			isHasPop = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; this single pop balances the push in onCreate unless a do*
		// method already popped.
		if (mHome != null && !isHasPop) {
			mHome.popIntent();
			Log.i("HomeToIntentHelper", getLocalClassName() + "onDestroy()");
		}
		if (mLineHandler != null) {
			mLineHandler.destory();
		}
	}

	public abstract LineStateHandler getLineStateHandler();
}
