package com.obbefen.m54;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obbefen.config.Config;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.widget.KeypadOnClickListener;

/**
 * DTMF keypad over the door-phone call screen. Each key is sent as DTMF and shown in the number
 * field; hide, or the end of the call, closes it.
 */
public class Incall_keypads extends Activity implements TcServiceCallback.ICallStateListener {

	private KeypadOnClickListener mOnClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.incall_keypads);

		mOnClickListener = new KeypadOnClickListener(this,
				findViewById(R.id.current_phonecall), true);
		mOnClickListener.addView(findViewById(R.id.keypad_0), "0");
		mOnClickListener.addView(findViewById(R.id.keypad_1), "1");
		mOnClickListener.addView(findViewById(R.id.keypad_2), "2");
		mOnClickListener.addView(findViewById(R.id.keypad_3), "3");
		mOnClickListener.addView(findViewById(R.id.keypad_4), "4");
		mOnClickListener.addView(findViewById(R.id.keypad_5), "5");
		mOnClickListener.addView(findViewById(R.id.keypad_6), "6");
		mOnClickListener.addView(findViewById(R.id.keypad_7), "7");
		mOnClickListener.addView(findViewById(R.id.keypad_8), "8");
		mOnClickListener.addView(findViewById(R.id.keypad_9), "9");
		mOnClickListener.addView(findViewById(R.id.keypad_sharp), "#");
		mOnClickListener.addView(findViewById(R.id.keypad_star), "*");

		findViewById(R.id.incall_hidekeyboard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TcServiceCallback.addCallSateListener(this);
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// The call screen below closes on state 0; so does the keypad.
		if (cs.state == Config.TC_VISUAL_STATE_IDLE) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.delCallStateListener(this);
		mOnClickListener.stopDialerSession();
	}
}
