/*
 * Adapter that turns TcServiceCallback login and phone-number events into calls on the
 * SipStateChangeListener given at construction.
 */
package com.obbefen.m54.support;

import android.content.Context;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

public class SipStateListener  implements TcServiceCallback.IPhoneNumberListener, TcServiceCallback.ILoginListener {

	private SipStateChangeListener listener;
	
	public SipStateListener(SipStateChangeListener listener){
		this.listener = listener;
	}
	
	/**
	 * The context argument is unused. This registers both listener roles, and unregister() removes
	 * both of them.
	 */
	public void register(Context context){
		TcServiceCallback.addRegListener(this);
		TcServiceCallback.setLoginListener(this);
	}
	
	public void unregister(){
		TcServiceCallback.delRegListener(this);
		TcServiceCallback.setLoginListener(null);
	}
	
	@Override
	public void onLoginState(int loginstatus, int subscribeExpire) {
		// A status of 1 reports loggedIn; every other value, including 0 or a negative, reports
		// loggedOut.
		if (loginstatus == 1) {
			listener.loggedIn();
		} else {
			listener.loggedOut();
		}
	}
	
	@Override
	public void onPhoneNumberChange() {
		// Reads the extension from Settings when the event arrives instead of taking it from the
		// callback.
		listener.extensionRetrieved(Settings.getInstance().getExtension());
	}

	public interface SipStateChangeListener {
		public void loggedIn();
		public void loggedOut();
		public void extensionRetrieved(String extension);
	}
}
