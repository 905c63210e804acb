/*
 * Static helpers for a SIP calling client. They cover connectivity checks, local IP and MAC
 * lookup, and resolving a SIP number to a display name, first from the shared in-memory contact
 * list and then from the system contacts provider. They also hold per-device microphone and
 * playback gain tables, which combine with the stored preference levels, plus number-plan checks
 * and a default SIP configuration XML built when the class loads. Mutable static state is shared
 * across the process: the network flags, the activity list, and the two gain bases. The int
 * overloads of getMcGainData and getPlayGainData reuse whichever base the no-argument versions
 * last stored.
 */
package com.obbefen.ip3052.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils.PhoneType;
import com.obbefen.log.Logger;
import com.obbefen.m54.R;
import com.obbefen.m54.odp.control.ODPIGSys;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.ContactItem;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Utils {
	private static final String TAG = "Utils";
	public static String odpActivityRecord;//record the current odp activity
	public static boolean shouldCheckMacIP = true;
	public static int opened;//PREFS "OPENDEBUG" value, set by DomainService at start-up
	//判断网络状况
	public static int newworkState = 1;
	public static int getNewworkState() {
		return newworkState;
	}

	public static void setNewworkState(int newworkState) {
		Utils.newworkState = newworkState;
	}

	public static int wifiState = 1;
	public static int thirdGenState = 0;
	
	/**
	 * Matched by hasBuiltInEchoCanceller with an exact manufacturer comparison and a model prefix
	 * test. An entry whose model is a shorter string also matches every longer model name that
	 * begins with it.
	 */
	private static BuiltInEchoCancellerModel[] mBuiltInEchoCancellerModels =new BuiltInEchoCancellerModel[] {
		new BuiltInEchoCancellerModel("samsung", "GT-I9100"),
		new BuiltInEchoCancellerModel("samsung", "GT-I9300"),
		new BuiltInEchoCancellerModel("samsung", "GT-I9500"),
		new BuiltInEchoCancellerModel("HTC", "HTC One X"),
		new BuiltInEchoCancellerModel("HTC", "HTC Butterfly"),
		new BuiltInEchoCancellerModel("HTC", "HTC Butterfly S"),
		new BuiltInEchoCancellerModel("HTC", "HTC One"),
		new BuiltInEchoCancellerModel("HTC", "HTC One 801e"),
		new BuiltInEchoCancellerModel("HTC", "HTC_M8x")
	};
	
	/**
	 * Microphone gain tables are checked from level 5 down to level 1 by getMcGainLevel. A device
	 * matching entries in more than one table takes the highest level, and one matching none gets
	 * level 0.
	 */
	private static McGainLevelModel[] mMcGainLevel5Models =new McGainLevelModel[] {
		new McGainLevelModel("HTC", "HTC Sensation XL with Beats Audio X315e"),
		new McGainLevelModel("HTC", "HTC Butterfly"),
		new McGainLevelModel("HTC", "HTC Butterfly S"),
		new McGainLevelModel("HTC", "HTC One 801e")		
	};
	
	private static McGainLevelModel[] mMcGainLevel4Models =new McGainLevelModel[] {
		new McGainLevelModel("Sony Ericsson", "R800i"),
		new McGainLevelModel("samsung", "GT-I9001"),
		new McGainLevelModel("HTC", "HTC One XL"),
		new McGainLevelModel("HTC", "HTC One X")		
	};
	
	private static McGainLevelModel[] mMcGainLevel3Models =new McGainLevelModel[] {
		new McGainLevelModel("Sony Ericsson", "LT18i"),
		new McGainLevelModel("Sony Ericsson", "LT15i"),
		new McGainLevelModel("Sony Ericsson", "LT26i"),
		new McGainLevelModel("HTC", "Desire HD"),
		new McGainLevelModel("HTC", "HTC Incredible S"),
		new McGainLevelModel("samsung", "GT-N7100")
	};
	
	private static McGainLevelModel[] mMcGainLevel2Models =new McGainLevelModel[] {
		new McGainLevelModel("samsung", "GT-I9100"),
		new McGainLevelModel("HTC", "HTC Desire"),
		new McGainLevelModel("samsung", "GT-I9300")
	};
	
	private static McGainLevelModel[] mMcGainLevel1Models =new McGainLevelModel[] {
		new McGainLevelModel("samsung", "GT-N7000"),
	};
	
	/**
	 * Playback gain tables are probed the same way, highest level first, by getPlayGainLevel.
	 */
	private static PlayGainLevelModel[] mPlayGainLevel5Models =new PlayGainLevelModel[] {
		new PlayGainLevelModel("HTC", "HTC One 801e")
	};
	
	private static PlayGainLevelModel[] mPlayGainLevel4Models =new PlayGainLevelModel[] {
		new PlayGainLevelModel("HTC", "HTC_M8x")
	};
	
	private static PlayGainLevelModel[] mPlayGainLevel3Models =new PlayGainLevelModel[] {
		new PlayGainLevelModel("HTC", "HTC One X"),
		new PlayGainLevelModel("samsung","GT-N7100"),		
		new PlayGainLevelModel("Sony Ericsson", "LT18i")
	};
	
	private static PlayGainLevelModel[] mPlayGainLevel2Models =new PlayGainLevelModel[] {
		new PlayGainLevelModel("HTC", "HTC Incredible S"),
	};
	
	/**
	 * Empty, so isPlayGain1LevelModle always returns false and getPlayGainLevel never yields 1.
	 */
	private static PlayGainLevelModel[] mPlayGainLevel1Models =new PlayGainLevelModel[] {

	};
	/**
	 * Built once when the class loads, so the port lookups below run then and need the ObbefenApp
	 * instance to exist before Utils is first touched. The chosen ports stay fixed for the life of
	 * the process.
	 */
	public static final String CONFIG = "<Config>"
			+ "<System_DTMFType>1</System_DTMFType>"
			+ "<System_ForwardTimeOut>voicemail</System_ForwardTimeOut>"
			+ "<System_ForwardTimeOutTime>20</System_ForwardTimeOutTime>"
			+ "<System_AutoAnswer>0</System_AutoAnswer>"
			+ "<System_CallCompletion>0</System_CallCompletion>"
			+ "<System_TransferOnHook>0</System_TransferOnHook>"
			+ "<System_EnableHoldReminder>1</System_EnableHoldReminder>"
			+ "<System_HoldReminderInterval>60</System_HoldReminderInterval>"
			+ "<System_SIP_SessionTime>300</System_SIP_SessionTime>"
			+ "<System_SIP_MinSE>90</System_SIP_MinSE>"
			+ "<System_SIP_RegisterTime>90</System_SIP_RegisterTime>"
			+ "<System_SilenceSuppression>0</System_SilenceSuppression>"
			+ "<System_RFC2833Payload>101</System_RFC2833Payload>"
			+ "<NetworkType>1</NetworkType>"
			+ "<IPAddressV6>::</IPAddressV6>"
			+ "<LocalSipPort>" + getLocalSipPort() + "</LocalSipPort>"
			+ "<LocalSecuritySipPort>5021</LocalSecuritySipPort>"
			+ "<RTPPortStart>" + getRTPStartPort() + "</RTPPortStart>"
			+ "<RTPTos>0</RTPTos>"
			+ "<SIPSingnalTos>184</SIPSingnalTos>"
			+ "<Network_NATtype>0</Network_NATtype>"
			+ "<Line_Enable>1</Line_Enable>"
			+ "<Line_VoiceMailAccount>voicemail</Line_VoiceMailAccount>"
			+ "<Line_DialPlan>8000</Line_DialPlan>"
			+ "<Line_PTime>1</Line_PTime>"
			+ "<Line_G723_Bitrate>0</Line_G723_Bitrate>"
			+ "<Line_G726_Bitrate>0</Line_G726_Bitrate>" 
			+ "<Line_CLIP>1</Line_CLIP>"
			+ "<Line_CLIR>0</Line_CLIR>"
			+ "<Line_SRTP_Type>0</Line_SRTP_Type>"
			+ "<Line_Codec2>12</Line_Codec2>"
			+ "<Line_Codec3>0</Line_Codec3>"
			+ "<Line_Codec4>1</Line_Codec4>"
			+ "<Line_EnableVideo>0</Line_EnableVideo>"
			+ "<Line_PickupKey>**</Line_PickupKey>"
			+ "<Line_EnableRTPStatistic>0</Line_EnableRTPStatistic>"
			+ "<Line_RTPStatisticServer>0.0.0.0</Line_RTPStatisticServer>"
			+ "<Line_RTPStatisticServerPort>10000</Line_RTPStatisticServerPort>"
			+ "<Line_NATtype>0</Line_NATtype>"
			+ "<Line_STUNServer>stunserver.org</Line_STUNServer>"
			+ "<Line_STUNPort>3478</Line_STUNPort>"
			+ "<Line_STUNUser/>"
			+ "<Line_STUNPasswd/>"
			+ "<Line_SipTransport>0</Line_SipTransport>"
			+ "<Line_ServiceProvider>0</Line_ServiceProvider>"
			+ "<Line_IntercomCode>*80</Line_IntercomCode>"
			+ "<Line_SIPRegExpireTime>420</Line_SIPRegExpireTime>"
			+ "<Line_H264_PARAM>packetization-mode=1</Line_H264_PARAM>"
			+ "<Line_ME4VES_PARAM>profile-level-id=3</Line_ME4VES_PARAM>"
			+"<System_IG_REG_EXPIRE>180</System_IG_REG_EXPIRE>"
			+ "</Config>" ;
	
	 /**
	  * Removes every character other than digits and '+'. For example, "+1 (555) 010-2" becomes
	  * "+15550102". The trim has nothing left to remove, and a null argument throws.
	  */
	 public static String getContextMenuNumber(String n) {
	        String regEx="[^0-9\\+]"; 
	        Pattern p = Pattern.compile(regEx);   
	        Matcher m = p.matcher(n);   
	        return m.replaceAll("").trim();  
	    }
	 /*获取wifi的IP地址*/
	public static String getLocalWiFiIPAddress()
	{
		WifiManager wifimanage=(WifiManager)ObbefenApp.getAppInstance().getSystemService(Context.WIFI_SERVICE);//获取wifi服务
		WifiInfo wifiinfo= wifimanage.getConnectionInfo();
		int ipInter = wifiinfo.getIpAddress();
		String ip = intToIp(ipInter);
		return ip;
	}
	
	public static String intToIp(int i) {   
        return new StringBuilder().append(i & 0xff).append(".")  
                .append((i >> 8) & 0xff).append(".").append((i >> 16) & 0xff)  
                .append(".").append((i >> 24) & 0xff).toString();  
    }  

	//获取移动设备本地IP
	public static String getLocalNetworkAddress() {
		// Prefers the Wi-Fi address whenever Wi-Fi network info reports available. Otherwise it
		// scans all interfaces.
		String ipaddress = "";
		//如果是wifi连接模式
		ConnectivityManager connMgr = (ConnectivityManager) ObbefenApp.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(wifi != null&&wifi.isAvailable()){
			ipaddress = getLocalWiFiIPAddress();
		}
		if(ipaddress.equalsIgnoreCase("0.0.0.0") || ipaddress.length() == 0){
			try {  
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
					NetworkInterface intf = en.nextElement();  
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
						InetAddress inetAddress = enumIpAddr.nextElement();  
						if (!inetAddress.isLoopbackAddress()) {  
							ipaddress = inetAddress.getHostAddress().toString();  
							if(!ipaddress.contains("::") && !ipaddress.equalsIgnoreCase("0.0.0.0") ){	
								return ipaddress;
							}	
						}
					}  
				}  
			} catch (Exception ex) { 
				ex.printStackTrace();
			}
		}
		return ipaddress;
	}
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean checkNetworkStatus()	{
		boolean netStatus = false;  
		ConnectivityManager connectivity = (ConnectivityManager)ObbefenApp.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);  
		if (connectivity != null)  
		{  
			// 获取网络连接管理的对象  
			NetworkInfo info = connectivity.getActiveNetworkInfo();  
			if (info != null&&info.isConnected())  
			{  
				if (info.getState() == NetworkInfo.State.CONNECTED)  
				{  
					// 判断当前网络是否已经连接  
					netStatus = true;  
				}	 
			}	
		}	
		return netStatus;
	}
	
	/**
	 * Returns 2 for Wi-Fi, 1 for mobile, and 0 for neither. Wi-Fi is tested first, so it wins when
	 * both are connected.
	 */
	public static int checkNetworkType() {
		int type=0;
		ConnectivityManager conMan = (ConnectivityManager)ObbefenApp.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (checkWifiConnected(conMan)) {
			type = 2; // wifi has connected successfully
		} else if(checkMobileConnected(conMan)){			
			type = 1;	
		}else {
			Log.i(TAG, "checkNetworkType,no mobile and wifi network.");
		}
	    return type;
	}
	
	/**
	 * True means the only-Wi-Fi setting is on while the current network is mobile or absent. When
	 * the setting is off, the result is always false.
	 */
	public static boolean checkOnlyUseWifiAndNetw() {
		boolean res = false;
		if(Settings.getInstance().isOnlyUseWifi()) {
			if(checkNetworkType() != 2)
				res = true;
		} 
		return res;
	}
	
	/**
	 * Starts at true, but every non-connected path and any exception, including a null NetworkInfo
	 * dereference, set it to false.
	 */
	public static boolean checkWifiConnected(ConnectivityManager conMan) {
		boolean result = true;
		try {
			NetworkInfo.State wifi =conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi != null&&wifi == NetworkInfo.State.CONNECTED) { 
				Log.i(TAG, "checkNetworkType,wifi state is connected.");
			} else{
				Log.i(TAG, "checkNetworkType,wifi is not connected");
				result = false;
			}
		} catch (Exception e) {	
			e.printStackTrace();
			result = false;
			Log.i(TAG, "checkNetworkType,wifi error.");
		}
		return result;
	}
	
	/**
	 * Returns false when mobile is not connected or when reading its state throws.
	 */
	public static boolean checkMobileConnected(ConnectivityManager conMan) {
		boolean result = false;
		try {
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo.getState();
			if (mobile != null&&mobile== NetworkInfo.State.CONNECTED) {	
				Log.i(TAG, "checkNetworkType,mobile state is connected.");
				result = true;
			}else {
				Log.i(TAG, "checkNetworkType,wifi is not connected");
			}
		} catch (Exception e) {	
			e.printStackTrace();
			Log.i(TAG, "checkNetworkType,moblle error.");
		}
		return result;
	}
	
	// 获取系统版本号
	public static int getSDKVersionNumber() {
		// Parses the legacy string field Build.VERSION.SDK and falls back to 0 if it is not
		// numeric.
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			
		}
		return sdkVersion;
	}
	
	/**
	 * 域名转成IP地址
	 *
	 */
	public static String getIpFromDomain(String domain)
	{
		// Removes this domain's entry from InetAddress's private address cache through reflection,
		// so the next getByName performs a fresh lookup. On runtimes without these private fields,
		// the exception is only printed and resolution may reuse a cached answer.
		try {
			Class<InetAddress> objClass = InetAddress.class;  
			Field objField = objClass.getDeclaredField("addressCache");  
			objField.setAccessible(true);  
			Object objGet = objField.get(objClass);  
			Class cacheClazz = objGet.getClass();  
			Field cachePolicyField = cacheClazz.getDeclaredField("policy");  
			Field cacheMapField = cacheClazz.getDeclaredField("cache");  
			cachePolicyField.setAccessible(true);  
			cacheMapField.setAccessible(true);  
			Map cacheMap = (Map) cacheMapField.get(objGet);   
			cacheMap.remove(domain);
		} catch (Exception e) { 
			e.printStackTrace();  
		}

		// Stays empty when resolution fails with UnknownHostException, so callers receive ""
		// rather than null.
		String ip_devdiv = "";
		try {
			InetAddress mDomain;

			mDomain = InetAddress.getByName(domain);
			ip_devdiv = mDomain.getHostAddress();
			Log.d(TAG, ip_devdiv);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.d(TAG, "domain solved error.");
		}

		return ip_devdiv;
	}
	
	/**
	 * 判断是否为IP地址
	 * @param ipAddress
	 * @return
	 */
	public static boolean isIp(String ipAddress) {
		String reg = "((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(ipAddress);
		return matcher.matches();
	}

	/**
	 * Same tests as checkNetworkType, but it only reports whether either link is connected.
	 */
	public static boolean checkNetworkInfo() {
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager)ObbefenApp.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (checkWifiConnected(conMan) || checkMobileConnected(conMan)) { 
			Log.i(TAG, "checkNetworkInfo,mobile or wifi network alive.");
			result = true;
		}	
		else {
			Log.i(TAG, "checkNetworkInfo,no mobile and wifi network.");
		}	
		return result;	
	}
	
	/**
	 * Returns false only when a stored Wi-Fi MAC exists and a non-empty local address is found. A
	 * missing MAC or a missing address both give true.
	 */
	public static boolean CheckMacIP() {
		boolean result2 = true;
		if(ObbefenApp.wifiMac == null || ObbefenApp.wifiMac.equals("") || ObbefenApp.wifiMac.length() == 0  ) 
		{
			result2 = true;
		}else {
			String localAddress = getLocalNetworkAddress();
			if (localAddress == null || localAddress.equals("") || localAddress.length() == 0 ) {
				result2 = true;
				} else
					result2 = false;
		}	
		return result2;
	}
	
	//判断号码是否与联系人的手机号码相同
	public static boolean isIGMobleNumberEqual(String number,ContactItem item) {
		// Compares against the contact's display name, the field getContactInfo treats as the
		// mobile number. The comparison is case-insensitive, and an empty name never matches.
		return !TextUtils.isEmpty(item.getDisplayName())  && number.equalsIgnoreCase(item.getDisplayName()) ;
	}
		
	/**
	 * Returns a pair of display name and contact id as strings, with defaults "" and "-1".
	 * Broadcast and voicemail numbers get fixed labels. Other numbers are tried against the shared
	 * contact list, then the system contacts provider, and finally the IP phone name map.
	 */
	public static String[] getContactInfo(String sipNumber,Context con){
		Log.i(TAG, "===>sipNumber=" + sipNumber);
		//检查是不是广播组
		PhoneType type = PhoneUtils.getPhoneType(sipNumber);
		String info[] = new String[]{"","-1"};
		if(type == PhoneType.BroadCall || type == PhoneType.BroadGroup) {			
			info[0] = ObbefenApp.getAppInstance().getString(R.string.broadcast);
		}else if(type == PhoneType.VoiceMailCall) {
			info[0] = ObbefenApp.getAppInstance().getString(R.string.messagebox);
		} else {			
			long _id = -1;			 
			// The shared list is locked the same way in every reader here, so iteration does not
			// overlap with other holders of this lock.
			synchronized (TcServiceCallback.tmpContacts) {
				for(ContactItem item : TcServiceCallback.tmpContacts) {
					if(sipNumber.equalsIgnoreCase(item.getSipNumber()) || isIGMobleNumberEqual(sipNumber,item)){
						info[1] = item.getId() + "";
						// Concatenating with "" turns a null field into the text "null", which is
						// why each candidate is also compared against "null".
						String nickName = item.getDisplayNameIg() + "";
						String mobileName = item.getMobileName() + "";
						String mobileNumber = item.getDisplayName() + "";
						if (!(nickName.equalsIgnoreCase("")) && !(nickName.equalsIgnoreCase("null"))){
							info[0] = nickName;
						} else if (!(mobileName.equalsIgnoreCase("")) && !(mobileName.equalsIgnoreCase("null"))){
							info[0] = mobileName;
						} else if (!(mobileNumber.equalsIgnoreCase("")) && !(mobileNumber.equalsIgnoreCase("null"))) {
							info[0] = mobileNumber;
						}else {
							Log.i(TAG, "search name for " + sipNumber);
							String name = searchIPPhoneName(sipNumber);
							if(name != null) {
								info[0] = name;
							}  
						}
						// Returns on the first matching contact even if every name source was
						// empty. In that case the provider lookup is not attempted and the name
						// stays "".
						return info;
					}
				}		
			}
			try {
				String displayName = "";
				// An empty number skips the provider query. The name stays empty and falls through
				// to the IP phone map lookup below.
				if(sipNumber.equalsIgnoreCase("")) {

				}else {
					// PhoneLookup's filter URI matches the number the way the contacts provider
					// normalises phone numbers. The number is URI-encoded so characters like '+'
					// or '#' survive the path segment.
					Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(sipNumber));
					Cursor cs = con.getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID,
							ContactsContract.Contacts.DISPLAY_NAME},
							null,null,null);

					// When no row matches, displayName stays "" and _id stays -1, so info is reset
					// to ["", "-1"].
					if(cs.getCount() > 0) {
						cs.moveToFirst();
						int index = cs.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
						int id = cs.getColumnIndex(ContactsContract.Contacts._ID);
						displayName = cs.getString(index);
						_id = cs.getLong(id);
					} 
					info[0] = displayName;
					info[1] = _id + "";
					cs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			// A missing provider name triggers the IP phone map lookup. Its result is used only
			// when the map holds a non-empty entry.
			if(TextUtils.isEmpty(info[0])) {
				String name = searchIPPhoneName(sipNumber);
				if(name != null) {
					Log.i(TAG, "search name for " + sipNumber);
					info[0] = name;
					return info;
				}  
			}
			Log.i(TAG, "------------info[0]=" + info[0] + " info[1]=" + info[1]);
		}
		return info;		
	}
	
	/**
	 * Normalises an empty or missing entry to null, so callers test only for null.
	 */
	public static String  searchIPPhoneName(String number) {
		String ipPhoneName = TcServiceCallback.ipphoneNumberName.get(number);
		Log.i(TAG, "number:" + number+ "ipPhoneName:" + ipPhoneName);
		if (TextUtils.isEmpty(ipPhoneName))
			ipPhoneName = null;
		return ipPhoneName;
	} 

	/**
	 * Get contact online status 
	 * @param sipNumber
	 * @return true for online, false for outline
	 */
	public static boolean getContactsOnlineStatus(String sipNumber) {
		// Uses the first case-insensitive SIP number match. The name fields are read only for
		// logging. An unknown number returns false, which looks the same as an offline contact.
		synchronized (TcServiceCallback.tmpContacts) {
			for(ContactItem item : TcServiceCallback.tmpContacts) {
				if(sipNumber.equalsIgnoreCase(item.getSipNumber())){
					String nickName = item.getDisplayNameIg() + "";
					String mobileName = item.getMobileName() + "";
					String mobileNumber = item.getDisplayName() + "";

					Log.i(TAG, "+++++" +  nickName + " mName:" + mobileName + " mNumber" + mobileNumber);					
					return item.isOnLine();
				} 
			}

			Log.i(TAG,"-----------can not find sip number------------");
			return false;
		}
	}


	/**
	 * 通过sip号码 获取对应的手机号码
	 * @param sipNumber
	 * @return
	 */
	public static String getContactsMobileNumber(String sipNumber) {
		// Returns the display name of the first contact with this SIP number. A null name comes
		// back as the text "null", and an unknown number gives "".
		synchronized (TcServiceCallback.tmpContacts) {
			for(ContactItem item : TcServiceCallback.tmpContacts) {
				if(sipNumber.equalsIgnoreCase(item.getSipNumber())){
					return item.getDisplayName() + "";
				} 
			}
			return "";
		} 
	}
	
	/**
	 * Builds an upper-case initial for every character but returns only the first. For example,
	 * "张三" gives "ZS" and returns "Z", and "abc" returns "A".
	 */
	public static String getTextsFirstLetter(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			// Characters above 128 go through pinyin4j, which takes the first letter of the first
			// reading. For a non-Chinese character the library returns null, so the resulting
			// exception is caught and that character is dropped.
			if (nameChar[i] > 128) {
				try {
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat)[0].charAt(0);

				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (nameChar[i] >= 'a' && nameChar[i] <= 'z') {
				// Lower-case ASCII letters are shifted up by 32 to their upper-case forms. Other
				// ASCII characters are kept as they are.
				pinyinName += (char) (nameChar[i] - 32);
			} else {
				pinyinName += nameChar[i];
			}
		}
		// Throws StringIndexOutOfBoundsException when the input is empty or every character was
		// dropped.
		return pinyinName.substring(0,1);
	}
	
	/**
	 * Checks only the top activity of the most recent task. On newer Android releases,
	 * getRunningTasks reports only the caller's own tasks.
	 */
	public static boolean isForeground(String packageName,
			Context mContext) {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds a manufacturer and a model prefix. The two subclasses add nothing and only give each
	 * table its own element type.
	 */
	private static class BuiltInEchoCancellerModel {
		public BuiltInEchoCancellerModel(String manufacturer, String model) {
			super();
			this.manufacturer = manufacturer;
			this.model = model;
		}
		public String manufacturer;
		public String model;	
	}
	
	private static class McGainLevelModel extends BuiltInEchoCancellerModel {

		public McGainLevelModel(String manufacturer, String model) {
			super(manufacturer, model);			
		}		
	}
	
	private static class PlayGainLevelModel extends BuiltInEchoCancellerModel {
		public PlayGainLevelModel(String manufacturer, String model) {
			super(manufacturer, model);			
		}		
	}
	
	/**
	 * Returns true at the first table entry that matches the current device, and logs either
	 * outcome.
	 */
	public static boolean hasBuiltInEchoCanceller() {
		boolean result = false;
		for (BuiltInEchoCancellerModel model: mBuiltInEchoCancellerModels) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				Log.i(TAG, Build.MANUFACTURER + " " + Build.MODEL + " has a built-in echo canceller");
				result =  true;
				return result;
			}
		}
		Log.i(TAG, Build.MANUFACTURER + " " + Build.MODEL + " doesn't have a built-in echo canceller");
		return result;
	}
	
	/**
	 * Each level probe loops over its own table with the same exact manufacturer and model prefix
	 * test, stopping at the first hit.
	 */
	public static boolean isMcGain5LevelModle() {
		boolean result = false;
		for (McGainLevelModel model: mMcGainLevel5Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isMcGain4LevelModle() {
		boolean result = false;
		for (McGainLevelModel model: mMcGainLevel4Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isMcGain3LevelModle() {
		boolean result = false;
		for (McGainLevelModel model: mMcGainLevel3Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isMcGain2LevelModle() {
		boolean result = false;
		for (McGainLevelModel model: mMcGainLevel2Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isMcGain1LevelModle() {
		boolean result = false;
		for (McGainLevelModel model: mMcGainLevel1Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * The highest matching level wins because the probes run from 5 down. A device in no table
	 * gets 0, which getMcGainData treats like level 3.
	 */
	public static int getMcGainLevel() {
		int level = 0;
		if (isMcGain5LevelModle()) {
			level = 5;
		} else if (isMcGain4LevelModle()) {
			level = 4;
		} else if (isMcGain3LevelModle()) {
			level = 3;
		} else if (isMcGain2LevelModle()) {
			level = 2;
		} else if (isMcGain1LevelModle()) {
			level = 1;
		} else {
			level = 0;
		}
		
		Log.i(TAG, Build.MANUFACTURER + " " + Build.MODEL + "get Mic gain level " + level );
		return level;
	}
	
	public static boolean isPlayGain5LevelModle() {
		boolean result = false;
		for (PlayGainLevelModel model: mPlayGainLevel5Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isPlayGain4LevelModle() {
		boolean result = false;
		for (PlayGainLevelModel model: mPlayGainLevel4Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isPlayGain3LevelModle() {
		boolean result = false;
		for (PlayGainLevelModel model: mPlayGainLevel3Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isPlayGain2LevelModle() {
		boolean result = false;
		for (PlayGainLevelModel model: mPlayGainLevel2Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isPlayGain1LevelModle() {
		boolean result = false;
		for (PlayGainLevelModel model: mPlayGainLevel1Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) &&
					Build.MODEL.startsWith(model.model)) {
				result =  true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same priority order as getMcGainLevel, but over the playback tables.
	 */
	public static int getPlayGainLevel() {
		int level = 0;
		
		if (isPlayGain5LevelModle()) {
			level = 5;
		} else if (isPlayGain4LevelModle()) {
			level = 4;
		} else if (isPlayGain3LevelModle()) {
			level = 3;
		} else if (isPlayGain2LevelModle()) {
			level = 2;
		} else if (isPlayGain1LevelModle()) {
			level = 1;
		} else {
			level = 0;
		}
		
		Log.i(TAG, Build.MANUFACTURER + " " + Build.MODEL + "get play gain level " + level );
		return level;
	}
	 
	/**
	 * Runs during CONFIG's static initialisation, so the application instance must already exist
	 * when Utils is first loaded. It compares the apk_type resource with two app-type resources to
	 * pick 5040 or 5055, and uses 5020 otherwise.
	 */
	private static String getLocalSipPort() {
		String type = ObbefenApp.getAppInstance().getString(R.string.apk_type);
		return type.equals(ObbefenApp.getAppInstance().getString(R.string.app_xblue))? "5040"
				:type.equals(ObbefenApp.getAppInstance().getString(R.string.app_m54))? "5055": "5020";
	}
	
	/**
	 * Uses the same resource comparison as getLocalSipPort to pick the first RTP port: 10062,
	 * 10102, or 10022 by default.
	 */
	private static String getRTPStartPort() {
		String type = ObbefenApp.getAppInstance().getString(R.string.apk_type);
		return type.equals(ObbefenApp.getAppInstance().getString(R.string.app_xblue))? "10062"
				:type.equals(ObbefenApp.getAppInstance().getString(R.string.app_m54))? "10102": "10022";
	}
	
	
	/**
	 * Unlike the other lookups, this uses a case-sensitive equals on the SIP number. A contact
	 * whose SIP number is null throws a NullPointerException.
	 */
	public static boolean checkInSystemNumber(String phoneNumber){
		synchronized (TcServiceCallback.tmpContacts) {
			for(ContactItem item: TcServiceCallback.tmpContacts){
				if(item.getSipNumber().equals(phoneNumber))
					return true;
			}
		}
		return false;
			
	}
	/**
	 * Written by getMcGainData() and read by getMcGainData(int). It stays 1 until the first
	 * no-argument call.
	 */
	static float baseHardware = 1;
	/**
	 * Written by getPlayGainData() and read by getPlayGainData(int). It stays 0 until the first
	 * no-argument call.
	 */
	static float basePlayHardware = 0;
	/**
	 * Multiplies the hardware base by 2^(stored-2), with the stored level defaulting to 2. For
	 * example, hardware level 4 gives base 2.0: stored 3 yields 4.0, stored 2 yields 2.0, and
	 * stored 0 yields 0.5.
	 */
	public static float getMcGainData(){  
		int hardwareLevel = getMcGainLevel();
		int storeLevel = ObbefenApp.getAppInstance().getSharedPreferences("PREF_SETTING",
				Context.MODE_PRIVATE).getInt("MIC_GAIN", 2);
		 // *** base * 2^(n-2) *** default store level is 2.
		
		switch(hardwareLevel) {  
		case 1:
			baseHardware = 0.25f;
			break;
		case 2:
			baseHardware = 0.5f;
			break;
		case 3:
			baseHardware = 1.0f;
			break;	
		case 4:
			baseHardware = 2.0f;
			break;
		case 5:
			baseHardware = 4.0f;
			break;
		default:
			baseHardware = 1.0f;
			break;
		}
		// The Math.pow result is a double and is narrowed to float here.
		return (float)(baseHardware*Math.pow(2, storeLevel-2));  
		
	}
	
	/**
	 * Applies a caller-chosen level to the base cached by the last getMcGainData() call. With base
	 * 0.5 and stochoose 1, the result is 0.25.
	 */
	public static float getMcGainData(int stochoose){
		return (float)(baseHardware*Math.pow(2, stochoose-2));
	}
	/**
	 * Adds 6 per stored level above 2 to the hardware base. For example, hardware level 2 gives
	 * base -6, and stored 4 then yields -6 + 12 = 6.
	 */
	public static float getPlayGainData(){  
		int hardwareLevel = getPlayGainLevel();
		int storeLevel = ObbefenApp.getAppInstance().getSharedPreferences("PREF_SETTING",
				Context.MODE_PRIVATE).getInt("PLAY_GAIN", 2);
		 // *** base + 6*(n-2) *** default store level is 2.
		
		switch(hardwareLevel) {  
		case 1:
			basePlayHardware = -12f;
			break;
		case 2:
			basePlayHardware = -6f;
			break;
		case 3:
			basePlayHardware = 0.0f;
			break;	
		case 4:
			basePlayHardware = 6.0f;
			break;
		case 5:
			basePlayHardware = 12.0f;
			break;
		default:
			basePlayHardware = 0.0f;
			break;
		}
		return (float)(basePlayHardware+(storeLevel-2)*6);
		
	}
	
	/**
	 * Uses the base cached by the last getPlayGainData() call. With base 0 before any such call,
	 * stochoose 3 gives 6.
	 */
	public static float getPlayGainData(int stochoose){
		Logger.i(TAG, "basePlayHardware:"+basePlayHardware);
		return basePlayHardware+(stochoose-2)*6;
	}
	
	/**
	 * Reads the stored jitter value and returns 60 when it was never saved.
	 */
	public static int getJitterValue() {
		int jitterValue = ObbefenApp.getAppInstance().getSharedPreferences("PREF_SETTING",
				Context.MODE_PRIVATE).getInt("JITTER_VALUE", 60); 
		return jitterValue;
	}
	
	/**
	 * Maps four contacts-provider phone types to localised labels. Any other type returns null, so
	 * callers must handle a missing label.
	 */
	public static String getNumberName(Context mContext ,int typeId) {
		String name = null;
		switch (typeId) {
		case Phone.TYPE_MOBILE:
			name = mContext.getString(R.string.mobile);
			break;
		case Phone.TYPE_HOME:
			name = mContext.getString(R.string.contact_home);
			break;
		case Phone.TYPE_WORK:
			name = mContext.getString(R.string.contact_company);
			break;
		case Phone.TYPE_WORK_MOBILE:
			name = mContext.getString(R.string.contact_company_mobile);
			break;	
		default:
			break;
		}
		return name;
	}
	
	/**
	 * Activities are added elsewhere and never removed here. exitAPP finishes every entry still
	 * listed.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	
	public static void exitAPP()
	{
		for (Activity activity : activityList) {
			Log.i(TAG, "exitAPP, finish activity");
			activity.finish(); 
		}
		Log.i(TAG, "exitAPP");	
		// Killing the current process ends it immediately, so nothing after exitAPP runs. The
		// finish calls above only get their chance because they come first.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Deletes characters outside the class of digits, ASCII letters, CJK U+4E00 to U+9FA5,
	 * underscore, space, '+', '-', '*' and '.'. The commas inside the brackets are literal, so
	 * commas survive too. For example, "a#b,c!" becomes "ab,c".
	 */
	public static String StringFilter(String str)     throws PatternSyntaxException    {            
		// 只保留数字、字母、汉字及部分符号
		String   regEx="[^0-9,A-Z,a-z,\u4e00-\u9fa5,\\_, \\+, \\-, \\*, \\., \\ ]"; 
		Pattern   p   =   Pattern.compile(regEx);        
		Matcher   m   =   p.matcher(str);        
		return   m.replaceAll("");      
	} 
	
	//first method to get wifi address
	public static String getWifiMac2(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		if(macAddress !=null)
		{
			macAddress = remove(macAddress);
			macAddress = macAddress.toUpperCase();
		}
		else
		{	
			macAddress = Settings.getInstance().getWifiMac();
		}
		return macAddress;
	}
		
	//second method to get wifi address
	public static String getWifiMac(Context context) {
		// Reads wlan0's hardware address as upper-case hex with no separators. The %02X format
		// treats each byte as unsigned, so byte -1 becomes "FF".
		String macAddr = "";
		try {
			String interfaceName = "wlan0";
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				byte[] mac = intf.getHardwareAddress();
				if (mac==null) { macAddr = ""; break; }
				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac)
					buf.append(String.format("%02X",aMac));
				macAddr = buf.toString();
				break;
			}
		} catch (Exception e) { e.printStackTrace(); macAddr=""; }
		 // An absent wlan0, a null hardware address, or an exception all leave the result empty
		 // and defer to getWifiMac2.
		 if(macAddr.equals(""))
			macAddr = getWifiMac2(context);
		return macAddr;
	}

	/**
	 * Drops ':' and '.' and upper-cases a to z, leaving any other character unchanged.
	 */
	public static String remove(String text) {
		StringBuilder sb = new StringBuilder();
		char ch, colon = ':';
		for (int i=0; i < text.length(); i++) {
			ch = text.charAt(i);
			if ((ch == colon) || (ch=='.'))
				continue;
			if ((ch>='a') && (ch<='z'))
				ch += 'A'-'a';
			sb.append(ch);
		}
		return sb.toString();
	}
	
	/**
	 * Keeps only digits and '+', so "+86 10-1234" becomes "+86101234". This matches
	 * getContextMenuNumber without using a regex.
	 */
	public static String strip(String phoneNum) {
		StringBuilder sb = new StringBuilder();
		char c;
		for(int i = 0; i < phoneNum.length(); i++) {
			c = phoneNum.charAt(i);
			if(((c >='0') && (c <='9'))
					||(c == '+')) {
				sb.append(c);
			}
		}
		
		return sb.toString();
	}
	// 检查号码是否在号码计划内
	public static boolean isInNumberPlan(String number) {
		// Returns false straight away for app type 0, a null number, or unset PSTN bounds. The
		// trunk, group and page bounds are dereferenced without null checks past this point.
		boolean result = false;
		if(TcServiceCallback.appType == 0)
			return false;
		if(number == null)
			return false;
		if(TcServiceCallback.getInstance()._pstnStart == null || TcServiceCallback.getInstance()._pstnEnd == null) {
			return false;
		} 
		// Each range test is lexicographic and needs the same length as the start bound. With
		// "8000" to "8999", "8123" matches, while "812" fails the length test even though it sorts
		// inside the range.
		if(number.length() == TcServiceCallback.getInstance()._pstnStart.length() && 
				number.compareTo(TcServiceCallback.getInstance()._pstnStart) >= 0 && 
				number.compareTo(TcServiceCallback.getInstance()._pstnEnd) <= 0)
		{
			result = true;
		} else if (number.length() == TcServiceCallback.getInstance()._trunkStart.length() && 
				number.compareTo(TcServiceCallback.getInstance()._trunkStart) >= 0 && 
				number.compareTo(TcServiceCallback.getInstance()._trunkEnd) <= 0) {
			result = true;
		} else if (number.length() == TcServiceCallback.getInstance()._groupStart.length() && 
				number.compareTo(TcServiceCallback.getInstance()._groupStart) >= 0 && 
				number.compareTo(TcServiceCallback.getInstance()._groupEnd) <= 0) {
			result = true;
		} else if (number.length() == TcServiceCallback.getInstance()._pageGroupStart.length() && 
				number.compareTo(TcServiceCallback.getInstance()._pageGroupStart) >= 0 && 
				number.compareTo(TcServiceCallback.getInstance()._pageGroupEnd) <= 0 ) {
			result = true;
		}else if (number.length() == TcServiceCallback.getInstance()._pageGroupEnd.length() && 
				number.compareTo(TcServiceCallback.getInstance()._pageGroupEnd) >= 0 && 
				number.compareTo(TcServiceCallback.getInstance()._pageGroupEnd) <= 0) {
			result = true;
		} else if (number.equalsIgnoreCase(TcServiceCallback.getInstance()._pageNumber))
			result = true;
		else if (number.equalsIgnoreCase(Settings.getInstance().getSipNumber()))
			result = true;
		else if (number != null && ODPIGSys.getInstance().searchOdpIndex(number) != -1)
			result = true;
		return result;
	} 	
	
	/**
	 * Returns the id of the currently active profile stored in the call log database.
	 */
	public static long getAccountId() {
		CallLogDataSource dbManager = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
		return dbManager.getProfileActivite();
	}
	
	public static String getAccountName(long id) {
		CallLogDataSource dbManager = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
		return dbManager.getProfileName(id);
	}
	
	/**
	 * Uses the wall-clock millisecond, so two calls within the same millisecond return the same
	 * id.
	 */
	public static long newCallId() {
		return System.currentTimeMillis();
	}
	
	public static int skipNormalProcessAndToOdp(TcServiceCallback.CallState callState) {
		// Expects optionalReason to have at least two ';'-separated parts, or indexing throws.
		// From "x;number=8001", the value "8001" is passed to checkOdpNumber. A second part with
		// no '=' gives "", and extra '=' signs cut the value at the next one.
		String[] parts = callState.optionalReason.split("\\;");
		String[] number = parts[1].split("\\=");
		String numberStr = "";
		if(number.length > 1) {
			numberStr = number[1];
		}
		return PhoneUtils.checkOdpNumber(numberStr);
	}
	
	public static String getDateStr() {
		// Formats the current time in the default time zone with hyphens between year, month, day,
		// hour, minute and second, so the text contains no spaces or colons.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		return format.format(new Date());
	}
	
}
