/*
 * Posts and cancels the app's status-bar notifications: a registration icon (online or offline),
 * call-forward and do-not-disturb icons, and a voice mail counter. A single instance is created by
 * init and fetched with getDefault. Each status update picks a drawable by comparing the apk_type
 * string resource with the app_m54 and app_xblue strings, builds its text from the SIP number in
 * Settings, and hands both to setNotification, which builds the Notification for the running
 * Android version. The online, forward and DND updates are skipped while PhoneStateListenerService
 * reports the mobile phone as ringing.
 */
package com.obbefen.ip3052.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

import java.io.File;
import java.lang.reflect.Method;

public class NotificationMgr {

	private static final String TAG = "NotificationMgr";

	/**
	 * The register-fail, register-success, always-forward, DND and busy-or-no-answer ids are all
	 * 0, so these status notifications share one slot: posting any of them replaces the one shown,
	 * and cancelling any of them removes it.
	 */
	static final int REGISTER_FAIL_NOTIFICATION = 0;

	static final int REGISTER_SUCCESS_NOTIFICATION = 0;

	/**
	 * Voice mail uses its own id, so it can be shown alongside the status icon.
	 */
	static final int VOICE_MAIL_NOTIFICATION = 5;

	static final int ALWAYS_FORWARD_NOTIFICATION = 0;

	static final int SET_NDN_NOTIFICATION = 0;

	static final int BUSY_OR_NOANSWER_FORWARD_NOTIFICATION = 0;

	/**
	 * Type codes 0 to 4 are also indexes into icostate, whose entries hold their names for
	 * logging.
	 */
	public static final int REGISTER_FAIL_NOTIFICATION_TYPE = 0;

	public static final int ALWAYS_FORWARD_NOTIFICATION_TYPE = 1;

	public static final int SET_NDN_NOTIFICATION_TYPE = 2;

	public static final int BUSY_OR_NOANSWER_FORWARD_NOTIFICATION_TYPE = 3;

	public static final int REGISTER_SUCCESS_NOTIFICATION_TYPE = 4;

	public static final String[] icostate = {
			"REGISTER_FAIL_NOTIFICATION_TYPE", "ALWAYS_FORWARD_NOTIFICATION_TYPE", "SET_NDN_NOTIFICATION_TYPE",
			"BUSY_OR_NOANSWER_FORWARD_NOTIFICATION_TYPE", "REGISTER_SUCCESS_NOTIFICATION_TYPE" };

	private Context mContext;

	private NotificationManager mNotificationMgr;

	/**
	 * Obtained from the same system service as mNotificationMgr; only voice mail posts and cancels
	 * go through this reference.
	 */
	private NotificationManager mNotificationMgr2;

	private static NotificationMgr sMe = null;

	/**
	 * Overwritten from the apk_type resource by each update method and used as a notification
	 * title or text.
	 */
	private String mSMPType = "";

	/**
	 * Voice mail storage state read by updateVoicMailNotification: 1 puts the capability text
	 * before the count, 2 shows only the lack-of-space text, and any other value shows the bare
	 * count. It starts at -1.
	 */
	private int isFull = -1;

	/**
	 * -1 means no type is set; any other value must be 0 to 4, because the getter and setter use
	 * it as an index into icostate when logging.
	 */
	private int notificationType = -1;

	public int getNotificationType() {
		if (notificationType != -1) {
			Log.i(TAG, "getNotificationType() =" + icostate[notificationType]);
		}
		return notificationType;
	}

	public void setNotificationType(int notificationType) {

		if (notificationType != -1) {
			Log.i(TAG, "setNotificationType() =" + icostate[notificationType]);
		}
		this.notificationType = notificationType;
	}

	public int isFull() {
		return isFull;
	}

	public void setFull(int isFull) {
		this.isFull = isFull;
	}

	public String getmSMPType() {
		return mSMPType;
	}

	public void setmSMPType(String mSMPType) {
		this.mSMPType = mSMPType;
	}

	/**
	 * The context given here is also used for string lookups and for the PendingIntent in every
	 * notification.
	 */
	public NotificationMgr(Context context) {
		this.mContext = context;
		mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationMgr2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Only the first call creates the instance, so later calls keep the first context; being
	 * synchronized, concurrent first calls still build just one instance.
	 */
	public static synchronized void init(Context context) {
		if (sMe == null) {
			sMe = new NotificationMgr(context);
		}
	}

	/**
	 * Returns null until init has run.
	 */
	public static NotificationMgr getDefault() {
		return sMe;
	}

	public void updateRegisterNotification() {

		// While the mobile phone rings nothing is posted, so the notification already shown stays
		// in place.
		if( PhoneStateListenerService.MobilePhoneState == TelephonyManager.CALL_STATE_RINGING){
			return;
		}
		// Defaults to the m54 icon, so an apk_type matching neither string still gets it.
		int statusBar = R.drawable.statusbar_online_m54;
		mSMPType = ObbefenApp.getAppInstance().getString(R.string.apk_type);
		if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_xblue))) {
			statusBar = R.drawable.statusbar_online_xblue;
		} else if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_m54))) {
			statusBar = R.drawable.statusbar_online_m54;
		}
		String status = null;
		String sip = Settings.getInstance().getSipNumber();
		// With an empty SIP number only the online text is shown; otherwise the extension label
		// and the number are appended, e.g. online text, label, then 201.
		if (sip.equals("")) {
			status = mContext.getString(R.string.status_online);
		} else {
			status = mContext.getString(R.string.status_online) + mContext.getString(R.string.extension_line)
					+ Settings.getInstance().getSipNumber();
		}
		mNotificationMgr.notify(REGISTER_FAIL_NOTIFICATION, setNotification(mSMPType, statusBar, status));

	}

	public void cancelUnRegisterNotification() {
		mNotificationMgr.cancel(REGISTER_FAIL_NOTIFICATION);
	}

	/**
	 * Starts in the offline state, which also removes any voice mail notification.
	 */
	public void initStatus() {

		updateUnRegisterNotification();

	}

	/**
	 * Unlike the online and forwarding updates, this one is not skipped while the phone rings.
	 */
	public void updateUnRegisterNotification() {
		int statusBar = R.drawable.statusbar_offline_m54;
		mSMPType = ObbefenApp.getAppInstance().getString(R.string.apk_type);
		if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_xblue))) {
			statusBar = R.drawable.statusbar_offline_xblue;
		} else if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_m54))) {
			statusBar = R.drawable.statusbar_offline_m54;
		}
		String status = null;
		status = mContext.getString(R.string.status_offline);

		mNotificationMgr.notify(REGISTER_FAIL_NOTIFICATION, setNotification(mSMPType, statusBar, status));
		// Voice mail counts are removed whenever the phone is shown offline.
		cancelVoiceMailNotification();
	}

	/**
	 * Uses the same id as cancelUnRegisterNotification, so either one removes the status icon
	 * shown.
	 */
	public void cancelRegisterNotification() {
		mNotificationMgr.cancel(REGISTER_SUCCESS_NOTIFICATION);
	}

	@SuppressWarnings("deprecation")
	private Notification setNotification(String StatusTitle, int StatusIcon, String StatusContext) {
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, ObbefenApp.createInCallIntent(), 0);

		Notification notification = null;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			notification = new Notification();
			notification.flags = Notification.FLAG_NO_CLEAR;// 状态栏的notification不能删除
			notification.icon = StatusIcon;

			try {
				Method method = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class,
						CharSequence.class, PendingIntent.class);
				method.invoke(notification, mContext, StatusTitle, StatusContext, contentIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			notification =new  Notification.Builder(mContext)
			.setSmallIcon(StatusIcon)
			.setContentTitle(StatusTitle)// 这个是通知的标题
			.setContentText(StatusContext)// 通知内容
			.setContentIntent(contentIntent)// 通知要启动的引用
			.build();
		}
		return notification;
	}

	
	/**
	 * Posts when both counts are non-zero, or when isFull is 2 whatever the counts; otherwise
	 * nothing changes. Since && binds tighter than ||, newNumber 0 with isFull 2 still posts.
	 * Example: newNumber 3, sum 10, isFull 0 gives the title "3/10" (File.separator is "/" on
	 * Android); with isFull 1 the capability text comes before "3/10".
	 */
	public void updateVoicMailNotification(int newNumber, int sum) {
		Notification notification = null;

		if (newNumber != 0 && sum != 0 || isFull == 2) {
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, ObbefenApp.createInCallIntent(), 0);

			String status = null;
			StringBuilder builder = new StringBuilder();
			if (isFull == 1) {
				builder.append(mContext.getString(R.string.status_vm_capability)).append(newNumber)
						.append(File.separator).append(sum);
			} else if (isFull == 2) {
				builder.append(mContext.getString(R.string.status_vm__lack_spcce));
			} else {
				builder.append(newNumber).append(File.separator).append(sum);
			}

			status = builder.toString();
			mContext.getString(R.string.app_m54);
			// The apk_type string becomes the content text under the count title.
			mSMPType = ObbefenApp.getAppInstance().getString(R.string.apk_type);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				notification = new Notification();
				notification.flags = Notification.FLAG_NO_CLEAR;
				notification.defaults = 32;
				notification.icon = (R.drawable.statusbar_voicemail);

				notification.tickerText = mContext.getString(R.string.voice_mail_incoming_notify);

				try {
					Method method = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class,
							CharSequence.class, PendingIntent.class);
					method.invoke(notification, mContext, status, mSMPType, contentIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				notification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.statusbar_voicemail)
				.setTicker(mContext.getString(R.string.voice_mail_incoming_notify))// 通知首次出现在通知栏，带上升动画效果的
				.setContentTitle(status)// 这个是通知的标题
				.setContentText(mSMPType)// 通知内容
				.setContentIntent(contentIntent)// 通知要启动的引用
				.build();
				// Set after build so the notification cannot be swiped away, as in the older
				// branch.
				notification.flags |= Notification.FLAG_NO_CLEAR;
			}

			mNotificationMgr2.notify(VOICE_MAIL_NOTIFICATION, notification);
		}

	}

	public void cancelVoiceMailNotification() {
		if (mNotificationMgr2 != null)
			mNotificationMgr2.cancel(VOICE_MAIL_NOTIFICATION);
	}

	/**
	 * Only the m54 and xblue apk types get a notification; any other apk_type posts nothing. Both
	 * branches build the same online text and differ only in the forward icon.
	 */
	public void updateAlwaysForwardNotification() {
		if( PhoneStateListenerService.MobilePhoneState == TelephonyManager.CALL_STATE_RINGING){
			return;
		}
		mSMPType = ObbefenApp.getAppInstance().getString(R.string.apk_type);
		if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_m54))) {
			String status = null;
			String sip = Settings.getInstance().getSipNumber();
			if (sip.equals("")) {
				status = mContext.getString(R.string.status_online);
			} else {
				status = mContext.getString(R.string.status_online) + mContext.getString(R.string.extension_line)
						+ Settings.getInstance().getSipNumber();
			}

			mNotificationMgr.notify(ALWAYS_FORWARD_NOTIFICATION,
					setNotification(mSMPType, R.drawable.statusbar_forward_m54, status));
		} else if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_xblue))) {
			String status = null;
			String sip = Settings.getInstance().getSipNumber();
			if (sip.equals("")) {
				status = mContext.getString(R.string.status_online);
			} else {
				status = mContext.getString(R.string.status_online) + mContext.getString(R.string.extension_line)
						+ Settings.getInstance().getSipNumber();
			}

			mNotificationMgr.notify(ALWAYS_FORWARD_NOTIFICATION,
					setNotification(mSMPType, R.drawable.statusbar_forward_xblue, status));
		}
	}

	public void cancelAlwaysForwardNotification() {
		mNotificationMgr.cancel(ALWAYS_FORWARD_NOTIFICATION);
	}

	/**
	 * Same pattern as the always-forward update, with the DND icon for each apk type.
	 */
	public void updatesetDNDNotification() {
		if( PhoneStateListenerService.MobilePhoneState == TelephonyManager.CALL_STATE_RINGING){
			return;
		}
		mSMPType = ObbefenApp.getAppInstance().getString(R.string.apk_type);
		if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_m54))) {
			String status = null;
			String sip = Settings.getInstance().getSipNumber();
			if (sip.equals("")) {
				status = mContext.getString(R.string.status_online);
			} else {
				status = mContext.getString(R.string.status_online) + mContext.getString(R.string.extension_line)
						+ Settings.getInstance().getSipNumber();
			}

			mNotificationMgr.notify(SET_NDN_NOTIFICATION,
					setNotification(mSMPType, R.drawable.statusbar_dnd_m54, status));
		} else if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_xblue))) {
			String status = null;
			String sip = Settings.getInstance().getSipNumber();
			if (sip.equals("")) {
				status = mContext.getString(R.string.status_online);
			} else {
				status = mContext.getString(R.string.status_online) + mContext.getString(R.string.extension_line)
						+ Settings.getInstance().getSipNumber();
			}

			mNotificationMgr.notify(SET_NDN_NOTIFICATION,
					setNotification(mSMPType, R.drawable.statusbar_dnd_xblue, status));
		}

	}

	public void cancelsetDNDNotification() {
		mNotificationMgr.cancel(SET_NDN_NOTIFICATION);
	}

	/**
	 * Uses the same forward icons and the same id as updateAlwaysForwardNotification, so the two
	 * show identically on the status bar.
	 */
	public void updateBusyOrNOAnswerForwardNotification() {
		if( PhoneStateListenerService.MobilePhoneState == TelephonyManager.CALL_STATE_RINGING){
			return;
		}
		mSMPType = ObbefenApp.getAppInstance().getString(R.string.apk_type);
		if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_m54))) {
			String status = null;
			String sip = Settings.getInstance().getSipNumber();
			if (sip.equals("")) {
				status = mContext.getString(R.string.status_online);
			} else {
				status = mContext.getString(R.string.status_online) + mContext.getString(R.string.extension_line)
						+ Settings.getInstance().getSipNumber();
			}

			mNotificationMgr.notify(BUSY_OR_NOANSWER_FORWARD_NOTIFICATION,
					setNotification(mSMPType, R.drawable.statusbar_forward_m54, status));
		} else if (mSMPType.equals(ObbefenApp.getAppInstance().getString(R.string.app_xblue))) {
			String status = null;
			String sip = Settings.getInstance().getSipNumber();
			if (sip.equals("")) {
				status = mContext.getString(R.string.status_online);
			} else {
				status = mContext.getString(R.string.status_online) + mContext.getString(R.string.extension_line)
						+ Settings.getInstance().getSipNumber();
			}

			mNotificationMgr.notify(BUSY_OR_NOANSWER_FORWARD_NOTIFICATION,
					setNotification(mSMPType, R.drawable.statusbar_forward_xblue, status));
		}
	}

	public void cancelBusyOrNOAnswerForwardNotification() {
		mNotificationMgr.cancel(BUSY_OR_NOANSWER_FORWARD_NOTIFICATION);
	}

	/**
	 * Removes every status notification. Voice mail is kept while Settings reports a logged-in
	 * user, so its count outlives a clean during a session.
	 */
	public void clean() {
		cancelRegisterNotification();
		cancelUnRegisterNotification();

		cancelAlwaysForwardNotification();
		cancelsetDNDNotification();
		cancelBusyOrNOAnswerForwardNotification();

		if (!Settings.getInstance().isLoggedIn()) {
			cancelVoiceMailNotification();
		}
	}

}
