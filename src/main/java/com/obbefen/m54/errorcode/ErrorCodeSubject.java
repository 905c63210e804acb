/*
 * Holds one process-wide error message, with its type and display color, and pushes it to
 * registered observers. Callers set the message and type first, then call notifyObservers, which
 * passes this instance to each attached observer's update so it can read the fields back.
 * setMessage compares the text against a set of error string resources to choose red or no color.
 * A separate history list stores LongMessage entries, of which only the first is read back, and
 * updateIcon forwards an icon map to every observer.
 */
package com.obbefen.m54.errorcode;

import android.util.Log;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 保存错误信息并通知观察者
 */
public class ErrorCodeSubject implements Subject {

	/**
	 * 此类使用此标志位打印LOG
	 * */
	private static final String TAG = "ErrorCodeSubject";
	/**
	 * Created eagerly when the class loads; the constructor is private, so getInstance always
	 * returns this same object.
	 */
	public static ErrorCodeSubject mCodeObserver = new ErrorCodeSubject();
	private String message = "";
	/**
	 * Stays -1 until setMessageType is called; callers pass one of the isShortMessage to
	 * isIconMessage constants.
	 */
	private int messageType = -1;
	/**
	 * 信息颜色
	 * */
	private int messageColor = -1;
	private boolean messsagIcon = false;
	private ArrayList<LongMessage> ListLongMessage = new ArrayList<LongMessage>();
	public static final int isShortMessage = 0;
	public static final int isLongMessage = 1;
	public static final int isRataMessage = 2;
	public static final int isIconMessage = 3;
	public static final int COLOR_MESSAGE_RED = 1;

	public int getMessageColor() {
		return messageColor;
	}

	public void setMessageColor(int messageColor) {
		this.messageColor = messageColor;
	}

	public boolean isMesssagIcon() {
		return messsagIcon;
	}

	public void setMesssagIcon(boolean messsagIcon) {
		this.messsagIcon = messsagIcon;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * setMessage overwrites messageColor each time, so a color set earlier is lost; call
	 * setMessageColor afterwards to override it. For example, the text of error_code_404 gives
	 * COLOR_MESSAGE_RED (1), and any other text resets the color to -1. A null message throws
	 * NullPointerException at the first equals, after the field has already been assigned.
	 */
	public void setMessage(String message) {
		this.message = message;
		/**
		 * 下面这些错误显示为红色
		 */
		if (message.equals(ObbefenApp.getAppInstance().getString(
				R.string.error_code_400))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_403))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_404))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_408))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_481))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_486))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_488))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_603))) {
			messageColor = COLOR_MESSAGE_RED;
		} else {
			messageColor = -1;
		}

	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void removeHistoryMessage() {
		ListLongMessage.clear();
	}

	public void putHistoryMessage(LongMessage message) {
		ListLongMessage.add(message);
	}

	/**
	 * 返回第一条历史信息，没有时返回null
	 * **/
	public String getLongMessageList() {
		// putHistoryMessage appends to the end, so this returns the oldest stored entry until
		// removeHistoryMessage clears the list.
		return ListLongMessage.size() > 0 ? ListLongMessage.get(0).meaasge
				: null;
	}

	/**
	 * messageType starts as isRataMessage, so getLongMessageIsAlive leaves isAlive true unless
	 * that field equals isLongMessage.
	 */
	public static class LongMessage {
		public boolean isAlive = true;
		public String meaasge = "";
		private int messageType = isRataMessage;

		public void getLongMessageIsAlive() {
			if (messageType == isLongMessage) {
				isAlive = false;
			}
		}
	}

	private ErrorCodeSubject() {

		changed = true;
	}

	private ArrayList<Observer> observer1 = new ArrayList<Observer>();

	private boolean changed;

	public static synchronized ErrorCodeSubject getInstance() {
		return mCodeObserver;
	}

	@Override
	public synchronized void attach(Observer observer) {

		if (observer == null) {
			throw new NullPointerException();
		}
		// A repeated attach is ignored, so each observer gets one update per notify.
		if (!observer1.contains(observer)) {
			observer1.add(observer);
		}
	}

	@Override
	public synchronized void detach(Observer observer) {

		observer1.remove(observer);
	}

	public synchronized int countObservers() {
		return observer1.size();
	}

	@Override
	public void notifyObservers() {
		// Holding the same lock as attach, detach and countObservers keeps other threads from
		// changing the observer list while it is iterated.
		synchronized (this) {
			Log.i(TAG, "notifyObservers()  Count ="
					+ countObservers());
			changed = true;

			if (changed) {

				for (Observer obs : observer1) {
					obs.update(this);
				}
			}
		}
	}
/*###############################
 *    IP Camera
 * ###############################  
 */
	@Override
	public void updateIcon(HashMap<Long,Integer> mIconMap){
		synchronized (this) {

				for (Observer obs : observer1) {
					obs.updateIcon(mIconMap);
				}
		}
	}
}
