/*
 * An abstract activity base that ties a line-state handler, a status line and a roll-back
 * broadcast to the activity lifecycle. A receiver registered in onCreate listens for the transfer
 * action and, while a call is active, starts the activity class that the helper names. Subclasses
 * build the handler in getLineStateHandler, and initLineHandler stores it so that pause, resume
 * and destroy can be forwarded to it. The status line is attached to the error-code subject on
 * resume and detached on pause. Key presses go through handleKeyBack before the default handling.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.errorcode.StatusLine;
import com.obbefen.m54.support.HomeToIntentHelper;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.LineStateHandler;

public abstract class BaseLedActivity extends Activity{
	private static final String TAG = "BaseLedActivity";
	public static final String ACTION_TRANSFER_ROLL_BACK= "com.obbefen.m54.transfer";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so these two calls must stay paired.
	 */
	private RollReceiver mRollReceiver;
	/**
	 * Stays null until a subclass calls initLineHandler, which is why every lifecycle callback
	 * checks it first.
	 */
	protected LineStateHandler mLineHandler;
	/**
	 * Created on the first onResume and reused afterwards, so it is attached only between resume
	 * and pause.
	 */
	private StatusLine mStatusLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRollReceiver = new RollReceiver();
		  IntentFilter filter = new IntentFilter();
		  filter.addAction(ACTION_TRANSFER_ROLL_BACK);
		  registerReceiver(mRollReceiver, filter);

	}

	/**
	 * When the implementation looks up views, as BaseTabActivity's does, call this after
	 * setContentView.
	 */
	protected final void initLineHandler() {
		mLineHandler = getLineStateHandler();
	}

	public abstract LineStateHandler getLineStateHandler();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRollReceiver);
		if (mLineHandler != null) {
			mLineHandler.destory();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLineHandler != null) {
			mLineHandler.pause();
		}
		ErrorCodeSubject.getInstance().detach(mStatusLine);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLineHandler != null) {
			mLineHandler.resume();
		}
		if (mStatusLine == null) {
			mStatusLine = new StatusLine(this);
		}
		ErrorCodeSubject.getInstance().attach(mStatusLine);
		mStatusLine.refresh();
		// A false setting locks the screen to portrait, and a true one lets the user's rotation
		// choice apply.
		boolean isOrientaion= Settings.getInstance().isOrientaion();
		if(!isOrientaion){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}
	void rollBackToInCallActivity() {

		// Any non-zero call state counts as an active call; when the state is 0 the broadcast does
		// nothing.
		if(TcServiceCallback.getInstance().mCurrentCallState != 0) {
			String popIntent = HomeToIntentHelper.getInstnace().getPopIntent();
			Log.i(TAG, "rollBackToInCallActivity popIntent " + popIntent);
			try {
				Intent mIntent = new Intent();
				// When the pop intent is null or empty, nothing is started here, whereas the back
				// key goes home in that case.
				if (!TextUtils.isEmpty(popIntent)) {
					// The pop intent is used as a fully qualified class name; an unknown name only
					// prints a stack trace.
					Class intentClass = Class.forName(popIntent);
					mIntent.setClass(this, intentClass);
					startActivity(mIntent);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	// While a call is active, back returns to the remembered screen, or to home if none is set.
	 public   boolean   handleKeyBack(int keyCode, KeyEvent event)   {
	        // Only the first down event of a back press acts; a held key's repeats and all other
	        // keys return false.
	        if(keyCode   ==   KeyEvent.KEYCODE_BACK   &&   event.getRepeatCount()   ==   0)   {
 	        	Log.i("tt", "** baseLedActivity.(KeyEvent.KEYCODE_BACK && RepeatCount()>0)>>>>GOBack! **");
	        	if(TcServiceCallback.getInstance().mCurrentCallState!= 0){
		        	String popIntent=HomeToIntentHelper.getInstnace().getPopIntent();
	    			try {
	    				 Intent mIntent = new Intent();
	    				 if(!TextUtils.isEmpty(popIntent)){
	    					 Class intentClass = Class.forName(popIntent);
		    				 mIntent.setClass(this, intentClass);
		    				 startActivity(mIntent);
	    				 }else{
	    					 Intent intent = new Intent();
	    					 intent.setAction(Intent.ACTION_MAIN);  
	    					 intent.addCategory(Intent.CATEGORY_HOME);  
	    					 startActivity(intent);
	    				 }
	    			} catch (ClassNotFoundException e) {
	    				e.printStackTrace();
	    			} 
		        	// The event is consumed only during a call; otherwise onKeyDown falls through
		        	// to the default back behaviour.
		        	return true;
	        	}
	        }else{
	        	Log.i("tt", "** !(KeyEvent.KEYCODE_BACK && RepeatCount()==0)--Home/Menu **");
	        }
	        return   false;
	    } 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = handleKeyBack(keyCode, event);
		return handled?handled:super.onKeyDown(keyCode, event);
	}
	private final class RollReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "RollReceiver");
			// Guards against any other action, even though the filter registers only this one.
			if (ACTION_TRANSFER_ROLL_BACK.equals(action)) {
				rollBackToInCallActivity();
			}
		}
	}
}
