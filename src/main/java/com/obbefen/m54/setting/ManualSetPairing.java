package com.obbefen.m54.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.R;
import com.obbefen.m54.support.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ManualSetPairing extends ManualBase{

	private static final String TAG = "ManualSetPairing";
	private Button mSubmit;
	private String displayName;
	private String mobileNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String language = Locale.getDefault().getLanguage();
		String type =getString(R.string.apk_type);
		if(type.equals(getString(R.string.app_xblue))){
			if (language.equals(Locale.ENGLISH.toString())) {
				setContentView(R.layout.manual_set_pairing_xblue);
			}else{
				setContentView(R.layout.manual_set_pairing);
			}
			
		}else if(type.equals(getString(R.string.app_m54))){
			setContentView(R.layout.manual_set_pairing);
		}
		TextView txtview1=(TextView)findViewById(R.id.textView1);
		String strTxt1=getResources().getString(R.string.setting_remind_register);
		String strTxt2=getResources().getString(R.string.setting_remind_register1);
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String source) {
			        int id=Integer.parseInt(source);
			        Drawable drawable = getResources().getDrawable(id);
			        // set bound
			        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
			                .getIntrinsicHeight());
			        return drawable;
			}
		};
		String strHtml="<html><head><title></title></head><body><p>"+strTxt1+" <img src=\""+R.drawable.pairing+"\"/> "+strTxt2+"</p></body></html>";
		txtview1.setText(Html.fromHtml(strHtml, imgGetter, null));
		Log.i("my ******>>0?>> ", strHtml);
		mSubmit  = (Button)this.findViewById(R.id.manual_set_ok);
		mSubmit.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				displayName=Settings.getInstance().getDisplayName();
				mobileNumber= Settings.getInstance().getPhoneNum();
				SharedPreferences sp= ManualSetPairing.this.getSharedPreferences("PREFS", MODE_PRIVATE);
				sp.edit().putString("DISPLAY_NAME", displayName).commit();
				sp.edit().putString("PHONE_NUM", mobileNumber).commit();
				Settings.getInstance().saveAndApply(ManualSetPairing.this);
				Settings.getInstance().setWifiMac(getWifiMac());
				String strConfig = "<Config>";
				strConfig+="<System_Mobile_Num>"+mobileNumber+"</System_Mobile_Num>";
				strConfig+="<System_Display_Name>"+displayName+"</System_Display_Name>";

				strConfig+="<Line_DisplayName>"+displayName+"</Line_DisplayName>";
				strConfig+="<System_WIFI_MAC>"+getWifiMac()+"</System_WIFI_MAC>";
				strConfig+="<IPAddress>"+Utils.getLocalWiFiIPAddress()+"</IPAddress>";
				strConfig+="</Config>";				
				Log.e(TAG, strConfig);
				TcCallManager.GetInstance().Config(strConfig);
				 TcCallManager.GetInstance().IGCPStart(1,getString(R.string.app_version));
				Intent mIntent = new Intent(ManualSetPairing.this,ManualRegisting.class);
				startActivity(mIntent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
        super.onBackPressed();
        editor.putString("HAS_SETTING", "ManualSetInfo");
        Log.i(TAG, "ManualBase->" + this.getLocalClassName());
        editor.commit();
    }

	public String getWifiMac2() {
    	WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);  
    	WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		if (macAddress!=null) {
			macAddress = remove(macAddress);
			macAddress.toUpperCase();
		}else {
				macAddress = Settings.getInstance().getWifiMac();
		}
		return macAddress;
	}
	
	public String getWifiMac() {

		String port = "wlan0";
		String macAddr = "";
		
		try 
		{
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : all) 
			{
				if (!networkInterface.getName().equalsIgnoreCase(port)) 
					continue;
	
				byte[] mac = networkInterface.getHardwareAddress();
				if (mac == null) 
				{
					macAddr = "";
				}
				else
				{
					StringBuilder buf = new StringBuilder();
					for (byte aMac : mac) {
						buf.append(String.format("%02X", aMac));
					}
					macAddr = buf.toString();
				}
				break;
			}
		} 
		catch (Exception e) 
		{
			macAddr = "";
			e.printStackTrace();
		}
		if (macAddr.equals("")) {
			macAddr = getWifiMac2();
		}
		return macAddr;
	}
	
	public static String remove(String input)
    {
        StringBuilder sb = new StringBuilder(); 
        char separator = ':';
        for(int i=0;i<input.length();i++) 
        {
            char ch = input.charAt(i); 
            if (ch != separator && ch != '.') { 
            	//判断是否为小写字母
            	if (ch>=97 && ch<=122) { 
            		ch -= 32; 
            	} 
                sb.append(ch); 
            } 
        } 
        return sb.toString(); 
    } 
}
