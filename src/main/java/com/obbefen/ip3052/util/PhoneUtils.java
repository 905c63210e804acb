package com.obbefen.ip3052.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obbefen.config.Config;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;
import com.obbefen.m54.line.LineStatus;
import com.obbefen.m54.odp.control.ODPEntity;
import com.obbefen.m54.odp.control.ODPIGSys;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.ToneRingManager;

import java.io.InputStream;
import java.util.List;

/**
 * Static helpers shared by the call screens, the services and the settings.
 */
public class PhoneUtils {
	private static final String TAG = "PhoneUtils";

	public enum PhoneType {
		NormalCall, BroadCall, BroadGroup, VoiceMailCall, ODPCall
	}

	/** 0 idle, 1 ringing, 2 off hook */
	private static int audioControlState = 0;

	/**
	 * Page number or "allpage" is a broadcast, the page group range a group broadcast, then
	 * voicemail and door phones; anything else is a normal call.
	 */
	public static PhoneType getPhoneType(String number) {
		if (TextUtils.isEmpty(number)) {
			return PhoneType.NormalCall;
		}
		if (Config.CALL_SYSTEM_BROAD_NUMBER.equalsIgnoreCase(number)
				|| number.equals(Settings.getStringValue(Settings.PAGE))) {
			return PhoneType.BroadCall;
		}
		if (inRange(number, Settings.getStringValue(Settings.PAGE_NUMBER),
				Settings.getStringValue(Settings.PAGE_NUMBER_END))) {
			return PhoneType.BroadGroup;
		}
		if (checkVmNumber(number)) {
			return PhoneType.VoiceMailCall;
		}
		if (checkOdpNumber(number) != -1) {
			return PhoneType.ODPCall;
		}
		return PhoneType.NormalCall;
	}

	// numeric start <= number <= end; false when any of them is not a number
	private static boolean inRange(String number, String start, String end) {
		try {
			int n = Integer.parseInt(number);
			return n >= Integer.parseInt(start) && n <= Integer.parseInt(end);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Door-phone id (its index in the gateway's door-phone list), or -1.
	 */
	public static int checkOdpNumber(String number) {
		ODPEntity odp = ODPIGSys.getInstance().searchOdpEntity(number);
		return odp == null ? -1 : odp.getODPID();
	}

	/**
	 * "voicemail", "vm" or a number in the gateway's voicemail range.
	 */
	public static boolean checkVmNumber(String number) {
		if (number == null) {
			return false;
		}
		return Config.CALL_VOICE_MAIL_NUMBER.equalsIgnoreCase(number) || "vm".equalsIgnoreCase(number)
				|| inRange(number, Settings.getStringValue(Settings.VM_START_NUMBER),
						Settings.getStringValue(Settings.VM_END_NUMBER));
	}

	public static boolean isCallVM(String number) {
		return getPhoneType(number) == PhoneType.VoiceMailCall;
	}

	/** The call option flags mark a voicemail call. */
	public static boolean getOptVMCall(int optional) {
		return (optional & Config.TC_CM_CALL_OPT_VM_CALL) > 0;
	}

	/**
	 * Feature codes ("*..." or "#...") only notify the gateway; they place no call.
	 */
	public static boolean isNotifyNumber(String number) {
		return number != null && (number.startsWith("*") || number.startsWith("#"));
	}

	public static boolean isSameCallId(String first, String second) {
		return first != null && first.equals(second);
	}

	/** '#' is sent as "%23". */
	public static String formatPhoneNumber(String number) {
		return number.replace("#", "%23");
	}

	/** Drops all white space. */
	public static String myTrim(String str) {
		return str == null ? "" : str.replaceAll("\\s", "");
	}

	/** 80 gives "01:20". */
	public static String formatTime(int seconds) {
		return DateUtils.formatElapsedTime(seconds);
	}

	/**
	 * Reads PREFS APP_TYPE: 0 for the IP3051 gateway, 1 (default) for the IP3054.
	 */
	public static int getIGType() {
		return ObbefenApp.getAppInstance().getSharedPreferences(Config.PREFS, Context.MODE_PRIVATE)
				.getInt(Config.APP_TYPE, 1);
	}

	/**
	 * Trunk line (1-8) of the current call, 0 when it is not on a line.
	 */
	public static int isCurrentLedForAction() {
		return LineStatus.getInstance().getLineIndexFromOption(TcServiceCallback.getInstance().mOptions);
	}

	/**
	 * 1 when the line carries the current call, 2 when it carries the other of two calls, else 0.
	 */
	public static int getTrunkCallIndex(int currentLine, int lineId) {
		if (currentLine == lineId) {
			return 1;
		}
		return TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason) ? 0 : 2;
	}

	/**
	 * Posts the status notification for the login, forward and DND state and records its type.
	 */
	public static void updateStatus() {
		NotificationMgr nmgr = NotificationMgr.getDefault();
		Settings s = Settings.getInstance();
		if (s.isLoggedIn()) {
			if ((!TextUtils.isEmpty(s.getAlwaysForwardDst()) && s.isAlwaysForward() != Config.FORWARD_TYPE_NONE)
					|| (s.getDndForwardType() != Config.FORWARD_TYPE_NONE && !TextUtils.isEmpty(s.getDndForwardDst()) && s.getDndType() > 0)) {
				nmgr.updateAlwaysForwardNotification();
				nmgr.setNotificationType(NotificationMgr.ALWAYS_FORWARD_NOTIFICATION_TYPE);
			} else if (s.getDndType() > 0) {
				nmgr.updatesetDNDNotification();
				nmgr.setNotificationType(NotificationMgr.SET_NDN_NOTIFICATION_TYPE);
			} else if ((!TextUtils.isEmpty(s.getBusyForwardDst()) && s.isBusyForward() != Config.FORWARD_TYPE_NONE)
					|| (!TextUtils.isEmpty(s.getNoAnserForDst()) && s.getNoAnserType() != Config.FORWARD_TYPE_NONE)) {
				nmgr.updateBusyOrNOAnswerForwardNotification();
				nmgr.setNotificationType(NotificationMgr.BUSY_OR_NOANSWER_FORWARD_NOTIFICATION_TYPE);
			} else {
				nmgr.updateRegisterNotification();
				nmgr.setNotificationType(NotificationMgr.REGISTER_SUCCESS_NOTIFICATION_TYPE);
			}
		} else {
			nmgr.updateUnRegisterNotification();
			nmgr.setNotificationType(NotificationMgr.REGISTER_FAIL_NOTIFICATION_TYPE);
		}
	}

	/**
	 * Status bar drawable of the current notification type.
	 */
	public static int getNotificationIcon() {
		ObbefenApp app = ObbefenApp.getAppInstance();
		boolean xblue = app.getString(R.string.apk_type).equals(app.getString(R.string.app_xblue));
		switch (NotificationMgr.getDefault().getNotificationType()) {
		case NotificationMgr.ALWAYS_FORWARD_NOTIFICATION_TYPE:
		case NotificationMgr.BUSY_OR_NOANSWER_FORWARD_NOTIFICATION_TYPE:
			return xblue ? R.drawable.statusbar_forward_xblue : R.drawable.statusbar_forward_m54;
		case NotificationMgr.SET_NDN_NOTIFICATION_TYPE:
			return xblue ? R.drawable.statusbar_dnd_xblue : R.drawable.statusbar_dnd_m54;
		case NotificationMgr.REGISTER_SUCCESS_NOTIFICATION_TYPE:
			return xblue ? R.drawable.statusbar_online_xblue : R.drawable.statusbar_online_m54;
		default:
			return xblue ? R.drawable.statusbar_offline_xblue : R.drawable.statusbar_offline_m54;
		}
	}

	public static void setAudioControlState(int state) {
		audioControlState = state;
		Log.i(TAG, "audio control state " + audioControlState);
	}

	public static void setAudioMode(Context context, int mode) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setMode(mode);
	}

	/** Turns on the device's echo canceller (an audio HAL parameter); returns the new state. */
	public static boolean enableEchoCancellation(AudioManager am) {
		am.setParameters("ec_enabled=on;");
		return true;
	}

	public static boolean disableEchoCancellation(AudioManager am) {
		am.setParameters("ec_enabled=off;");
		return false;
	}

	/** Toggles the speaker. */
	public static void closeSpeaker(AudioManager am) {
		am.setSpeakerphoneOn(!am.isSpeakerphoneOn());
	}

	/**
	 * Starts the looping call-waiting tone; the caller ends it with stopTone().
	 */
	public static ToneRingManager playCallWaitingTone() {
		ToneRingManager tone = new ToneRingManager();
		tone.createMedia();
		tone.playTone(getResourceUri(ObbefenApp.getAppInstance(), R.raw.call_waiting_tone));
		return tone;
	}

	public static Uri getResourceUri(Context context, int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
	}

	public static void enableBtn(Button btn, int bgRes, Drawable top, boolean enabled) {
		btn.setBackgroundResource(bgRes);
		btn.setCompoundDrawables(null, top, null, null);
		btn.setEnabled(enabled);
	}

	/**
	 * Back goes to the home screen and leaves the call screen as it is.
	 */
	public static boolean onKeyBackGoHome(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getRepeatCount() == 0) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(home);
		}
		return true;
	}

	/** Volume keys set the call volume. */
	public static boolean onKeyVolumeAdjust(int keyCode, AudioManager am) {
		int direction;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			direction = AudioManager.ADJUST_RAISE;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			direction = AudioManager.ADJUST_LOWER;
		} else {
			return false;
		}
		am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	/**
	 * Near the ear: screen dark and content hidden, so the cheek presses nothing; away: restored.
	 */
	public static void onProxSensorChangeView(Activity activity, boolean near) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = near ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF
				: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		window.setAttributes(lp);
		window.findViewById(android.R.id.content).setVisibility(near ? View.INVISIBLE : View.VISIBLE);
	}

	/** With the speaker on the phone is not at the ear, so the sensor is ignored. */
	public static void onProxSensorChangeView(Activity activity, boolean near, boolean speakerOn) {
		onProxSensorChangeView(activity, near && !speakerOn);
	}

	public static boolean isProximitySensorNearby(SensorEvent event) {
		float distance = event.values[0];
		return distance >= 0 && distance < Math.min(event.sensor.getMaximumRange(), 5.0f);
	}

	/** The top activity's class name ends with the given simple name. */
	public static boolean isTopActivity(String name, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getClassName().endsWith("." + name);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isIpAddress(String address) {
		return address != null && Utils.isIp(address);
	}

	/** null when the stream is null or holds no image. */
	public static Bitmap getBitmapForInput(InputStream input) {
		return input == null ? null : BitmapFactory.decodeStream(input);
	}

	/** JPEG or PNG bytes; null when empty or not an image. */
	public static Bitmap returnBitMap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Four bytes, high byte first. */
	public static int hBytesToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/** Saves a door-phone picture for the call with the active account. */
	public static void storeInDB(Bitmap bm, long callId) {
		if (bm == null) {
			return;
		}
		CallLogDataSource.getInstance(ObbefenApp.getAppInstance()).addOdpImage(bm, Utils.getAccountId(), callId);
	}

	/**
	 * "http://user:pwd@host:port/..." gives {user, pwd, host, port}; missing parts are "" (port
	 * "80"). null without a host.
	 */
	public static String[] getHttpAuthRequest(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		String user = "";
		String pwd = "";
		String info = uri.getUserInfo();
		if (info != null) {
			int colon = info.indexOf(':');
			user = colon < 0 ? info : info.substring(0, colon);
			pwd = colon < 0 ? "" : info.substring(colon + 1);
		}
		int port = uri.getPort();
		return new String[] { user, pwd, host, String.valueOf(port < 0 ? 80 : port) };
	}
}
