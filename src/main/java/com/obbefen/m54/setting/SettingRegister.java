/*
 * Edits the SIP account settings and starts registration, either with the values typed into the
 * form or, when the account fields are left empty, through the PNP path in pnpFunction. onCreate
 * copies the current Settings into the fields ending in B, fills the form from Settings and wires
 * the buttons. The done button validates the form, writes Settings, stores the profile through
 * CallLogDataSource, builds a config XML string, opens ManualRegisting and starts DomainService
 * with that string. The static fromWhere, set from the From_Where extra, decides which HAS_SETTING
 * marker cancel, back and resume write. getWifiMac and getWifiMac2 supply the MAC address for the
 * config string.
 */
package com.obbefen.m54.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.profiles.RegisterInfo;
import com.obbefen.m54.support.CallLogDB;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.support.SipStateListener;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Single-step settings screen. loggedIn, loggedOut and extensionRetrieved come from
 * SipStateChangeListener and onCancel from OnCancelListener; the last two have empty bodies.
 */
public class SettingRegister extends ManualBase implements 
        DialogInterface.OnCancelListener, SipStateListener.SipStateChangeListener {

    /**
     * onCreate hides backButton. nextButton is relabelled as done and runs the whole
     * save-and-register flow. cancelButton only finishes the screen and records the entry marker.
     */
    private Button backButton;
    private Button nextButton;
    private Button cancelButton;
    
    /**
     * Port fields are members, unlike the other inputs, which are final locals of onCreate; both
     * the done listener and the PNP restore listener set them. An empty port is stored as 0 in the
     * profile, except the proxy port, which defaults to 5070.
     */
    private EditText sipProxyServerPort;
	private EditText secondProxyServerPort;
	private EditText outboundServerPort;
	private EditText secondOutboundPort;
	
    /**
     * The done button sets this when any of the four proxy addresses differs from its saved
     * Settings value; ports, number and password never set it. When true, IGCP is stopped,
     * TcServiceCallback.tmpContacts is emptied and the phonebook state is reset; pnpFunction reads
     * the value left by the last done press.
     */
    private boolean configurationChanged = false;
    
    /**
     * Both flags must be true for loggedIn() to show the success dialog; loggedOut() clears
     * loggedIn.
     */
    boolean loggedIn;
    boolean gotExtension;
    SipStateListener sipListener;
	
    /**
     * Ids passed to showDialog. onCreateDialog builds only DIALOG_NEED_DATA and DIALOG_NETWORK_3G
     * and throws IllegalArgumentException for any other id.
     */
    public static final int DIALOG_CONNECTING       = 10;
    public static final int DIALOG_CONNECT_FAILED   = 11;
    public static final int DIALOG_CONNECT_SUCCESS  = 12;
    public static final int DIALOG_CANNOT_EXIT_SETTING = 13;
    public static final int DIALOG_NEED_DATA        = 14;
    public static final int DIALOG_NETWORK_3G		= 100;
    
    // where the setting entrance is.
    private static int fromWhere = 0;  // 0 maunal  1 -> from ManualSetRegisterChoice
    
    private static final String TAG = "SettingRegister";
    /**
     * Profile row id from the "id" extra, -1 when absent, and also the row argument of
     * UpdateProfile. name comes from the "name" extra or the profile cursor, and it replaces a
     * blank profile name field when an existing profile is updated.
     */
    private int id = -1;
    private String name = "";
    
    
    /**
     * Runs in onCreate before any button can save. The PNP dialog's cancel button can then write
     * back the values that were in force when the screen opened, even after the done button has
     * already stored new ones in Settings.
     */
    private void initNeedParameter(){
    	sipNumberB = Settings.getInstance().getSipNumber();
		sipPwdB = Settings.getInstance().getSipPwd();
		sipProxyB = Settings.getInstance().getSipProxy();
		sipOutBoundPortB = Settings.getInstance().getOutPort();
		sipSecProxyPortB = Settings.getInstance().getSecondProxyPort();
		sipSecOutBoundPortB = Settings.getInstance().getSecondOutPort();
		sipProxyPortB = Settings.getInstance().getProxyPort();
		displayNameB = Settings.getInstance().getDisplayName();
		phoneNumberB = Settings.getInstance().getPhoneNum();
		outbouond_proxyB = Settings.getInstance().getSipOutboundProxy();
		secondProxyB = Settings.getInstance().getSecondProxy();
		secondOuntboundB = Settings.getInstance().getSecondOutboundProxy();
    }
    
	/**
	 * Snapshot filled by initNeedParameter; only the restore listener of the PNP dialog reads
	 * these fields.
	 */
	private String sipNumberB = "";
	private String sipPwdB = "";
	private String sipProxyB = "";
	private String sipOutBoundPortB = "";
	private String sipSecProxyPortB = "";
	private String sipSecOutBoundPortB = "";
	private String sipProxyPortB = "";
    private String displayNameB = "";
    private String	phoneNumberB = "";
    private String	outbouond_proxyB = "";
    private String	secondProxyB = "";
    private String	secondOuntboundB = "";
    
    /**
     * Profile name input, capped at 32 UTF-8 bytes. Its text names a newly inserted profile and
     * replaces the name of an existing one unless it is blank.
     */
    private EditText mEditProfileName;
    
    /**
     * Reads the intent extras and sets fromWhere, then builds the form. initNeedParameter is
     * called first so the snapshot holds the pre-edit values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNeedParameter();
		String type = null;
		Intent get_int = getIntent();
		if (get_int != null) {
			type = get_int.getStringExtra("From_Where");
		}
		Bundle bundle = getIntent().getExtras();// 得到传过来的bundle
		if( bundle != null )
		{
			id = bundle.getInt("id", -1);// 读出bundle中健值为"id"的值
			name = bundle.getString("name");
		}
		// When no name came with the intent, the name column is read from the first row of the
		// profile cursor for this id; a null cursor leaves name empty.
		if (TextUtils.isEmpty(name)) {
			Cursor cursor = CallLogDataSource
					.getInstance(this).getProfileItemCursor(this.id,
							CallLogDB.COLUMNS_PROFILE_SHOW);
			if (cursor != null) {
				cursor.moveToFirst();
				name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				cursor.close();
			}
		}
		
		Log.i(TAG, "SettingRegister id =" + id);
		// Maps the entry point to fromWhere: ManualSetRegisterChoice 1, SettingMainActivity 2,
		// ManualRegManual 3, ManualRegForMobile 4, SettingRegisterAndFunction 5. The field is
		// static, so a missing or unknown extra keeps whatever value an earlier instance set.
		if(type!=null)
			if (type.equals("ManualSetRegisterChoice")) {
				fromWhere = 1;
			}
		if(type!=null)
			if (type.equals("SettingMainActivity")) {
				fromWhere = 2;
	        }
		if(type!=null)
			if (type.equals("ManualRegManual")) {
				fromWhere = 3;
	        }
		
		if(type!=null)
			if (type.equals("ManualRegForMobile")) {
				fromWhere = 4;
	        }
		if(type!=null)
			if (type.equals("SettingRegisterAndFunction")) {
				fromWhere = 5;
	        }
		
        setContentView(R.layout.act_setting_t_register);
        
        mEditProfileName = (EditText) findViewById(R.id.setting_profile_name);// 配置名称
        
        // onTextChanged keeps the full text. afterTextChanged measures it in UTF-8 and, if it is
        // over 32 bytes, deletes the character before the cursor and sets the text again, which
        // fires the watcher once more until the text fits. Example: eleven three-byte characters
        // make 33 bytes, so the last one typed is removed, leaving 30.
        mEditProfileName.addTextChangedListener(new TextWatcher() {
    		private CharSequence temp;
    		private int selectionStart;
    		private int selectionEnd;

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,
    				int count) {
    			temp = mEditProfileName.getText().toString();
    		}

    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {
    		}

    		@Override
    		public void afterTextChanged(Editable s) {
    			selectionStart = mEditProfileName.getSelectionStart();
    			selectionEnd = mEditProfileName.getSelectionEnd();
    			// Starts at the limit so that an encoding failure leaves the text alone, since 32
    			// is not greater than 32.
    			int countStr = 32;
    			try {
    				countStr = temp.toString().getBytes("UTF-8").length;
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
    			if (countStr > 32) {
    				try {
    					// Deletes from one before the selection start up to the selection end;
    					// with a plain cursor this is the single character just typed before it.
    					s.delete(selectionStart - 1, selectionEnd);
    					int tempSelection = selectionEnd;

    					mEditProfileName.setText(s);
    					mEditProfileName.setSelection(tempSelection);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	});
        
        mEditProfileName.setText(name);
        
        TextView title = (TextView) findViewById(R.id.setting_basic_txt);
        title.setText(R.string.setting_register);
        
        backButton = (Button) findViewById(R.id.setting_back);
        // The form is a single step, so back is hidden and next becomes the done button.
        backButton.setVisibility(View.GONE);
        
        nextButton = (Button) findViewById(R.id.setting_next);
        nextButton.setText(R.string.setting_done);// 设置完成
        
        cancelButton = (Button) findViewById(R.id.setting_cancel);
        
        final EditText phone_number = (EditText) findViewById(R.id.setting_phone_number);
        phone_number.setText(Settings.getInstance().getPhoneNum());
        
        final EditText display_name = (EditText) findViewById(R.id.setting_phone_name);
        display_name.setText(Settings.getInstance().getDisplayName());
        
        // Same 32-byte UTF-8 cap and delete-and-reset loop as the profile name watcher.
        display_name.addTextChangedListener(new TextWatcher() {
    		private CharSequence temp;
    		private int selectionStart ;  
    		private int selectionEnd ;  
    		@Override    
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			temp=display_name.getText().toString();
    			} 
    		@Override    
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {    
    			     	
    			}    
    		@Override    
    		public void afterTextChanged(Editable s) {    
    			selectionStart= display_name.getSelectionStart();    
    			selectionEnd = display_name.getSelectionEnd();  
    			int countStr = 32;
    			try {
					countStr = temp.toString().getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    			 if(countStr > 32){  
     				try{
     					 s.delete(selectionStart-1, selectionEnd);
     					 int tempSelection = selectionEnd;  
     	                 display_name.setText(s); 
     	                 display_name.setSelection(tempSelection);
     				}catch(Exception e){
     					e.printStackTrace();
     				}    			                      
                   }    
               }    
           }); 
        
        // The form starts from the current Settings values, not from the profile row named by id.
        final EditText sip_number = (EditText) findViewById(R.id.setting_sip_number_input);
        sip_number.setText(Settings.getInstance().getSipNumber());
        final EditText sip_pwd = (EditText) findViewById(R.id.setting_sip_pwd_input);
        sip_pwd.setText(Settings.getInstance().getSipPwd());
        final EditText sip_proxy = (EditText) findViewById(R.id.setting_sip_proxy_input);
        sip_proxy.setText(Settings.getInstance().getSipProxy());
        final EditText outbouond_proxy = (EditText) findViewById(R.id.setting_sip_outbound_proxy_input);
        outbouond_proxy.setText(Settings.getInstance().getSipOutboundProxy());
        
        final EditText second_proxy = (EditText) findViewById(R.id.setting_sip_second_proxy_input);
        second_proxy.setText(Settings.getInstance().getSecondProxy());
        final EditText second_outound = (EditText) findViewById(R.id.setting_sip_second_outbound_proxy_input);
        second_outound.setText(Settings.getInstance().getSecondOutboundProxy());
        
        sipProxyServerPort = (EditText) findViewById(R.id.setting_sip_proxy_port_input);
        sipProxyServerPort.setText(Settings.getInstance().getProxyPort());
        
        secondProxyServerPort = (EditText) findViewById(R.id.setting_sip_second_proxy_port_input);
        secondProxyServerPort.setText(Settings.getInstance().getSecondProxyPort());
        
        outboundServerPort = (EditText) findViewById(R.id.setting_sip_outbound_proxy_port_input);
        outboundServerPort.setText(Settings.getInstance().getOutPort());
        
        secondOutboundPort = (EditText) findViewById(R.id.setting_sip_second_outbound_proxy_port_input);
        secondOutboundPort.setText(Settings.getInstance().getSecondOutPort());
        
        // Runs these steps in order: the Wi-Fi-only check, change detection, writing Settings, the
        // all-or-nothing validation and saveAndApply. It then either shows the PNP dialog or
        // stores the profile and starts manual registration.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
            	if (Settings.getInstance().isOnlyUseWifi()) {
					// 2 is the Wi-Fi network type of Utils.checkNetworkType()
					if (Utils.checkNetworkType() != 2) {
						Toast.makeText(SettingRegister.this,
								getString(R.string.no_wifi_network),
								Toast.LENGTH_LONG).show();
						return;
					}
				}
                
                // Reset on each press so only differences found in this press count.
                configurationChanged = false;
                
                String phone = phone_number.getText().toString();
                // remove any, or (, ) in the string.
                String phone_stripped = Settings.strip(phone);
                Settings.getInstance().setPhoneNum(phone_stripped);
                
                String disp = display_name.getText().toString();
                Settings.getInstance().setDisplayName(disp);
                
                String number = sip_number.getText().toString();

                String pwd = sip_pwd.getText().toString();

                String proxy = sip_proxy.getText().toString();
                
                // Each typed proxy address is compared with its saved value before the setter
                // overwrites it; the same pattern follows for the outbound and second proxies.
                String proxySaved = Settings.getInstance().getSipProxy();
                if (proxy != null && proxySaved != null) {
                    if (!proxy.equals(proxySaved)) {
                        configurationChanged = true;
                    }
                }
                if(proxy == null && proxySaved != null) configurationChanged = true;
                if(proxy != null && proxySaved == null) configurationChanged = true;
                
                 String outbouond = outbouond_proxy.getText().toString();
                 
                 String outboundSaved = Settings.getInstance().getSipOutboundProxy();
                 if (outbouond != null && outboundSaved != null) {
                     if (!outbouond.equals(outboundSaved)) {
                         configurationChanged = true;
                     }
                 }
                 if(outbouond == null && outboundSaved != null) configurationChanged = true;
                 if(outbouond != null && outboundSaved == null) configurationChanged = true;
                 Settings.getInstance().setSipOutboundProxy(outbouond);
                 
                 String secondproxy = second_proxy.getText().toString();
                 
                 String secondProxySaved = Settings.getInstance().getSecondProxy();
                 if (secondproxy != null && secondProxySaved != null) {
                     if (!secondproxy.equals(secondProxySaved)) {
                         configurationChanged = true;
                     }
                 }
                 if(secondproxy == null && secondProxySaved != null) configurationChanged = true;
                 if(secondproxy != null && secondProxySaved == null) configurationChanged = true;

                 Settings.getInstance().setSecondProxy(secondproxy);
                 
                 String secondoutbound = second_outound.getText().toString();
                 
                 // setSecondOutboundProxy runs before the comparison, but the previous value was
                 // already read into secondOutboundSaved, so the comparison still sees the old
                 // address.
                 String secondOutboundSaved = Settings.getInstance().getSecondOutboundProxy();
                 
                 Settings.getInstance().setSecondOutboundProxy(secondoutbound);
                 
                 if (secondoutbound != null && secondOutboundSaved != null) {
                     if (!secondoutbound.equals(secondOutboundSaved)) {
                         configurationChanged = true;
                     }
                 }
                 if(secondoutbound == null && secondOutboundSaved != null) configurationChanged = true;
                 if(secondoutbound != null && secondOutboundSaved == null) configurationChanged = true;
                
                String proxyPort = sipProxyServerPort.getText().toString();
                // An empty proxy port becomes 5070, both in Settings and in the profile and config
                // string built below.
                if (TextUtils.isEmpty(proxyPort)) {
					proxyPort = "5070";
				}
				Settings.getInstance().setPorxyPort(proxyPort);
                // outboundserver
                String outPort = outboundServerPort.getText().toString();
                Settings.getInstance().setOutPort(outPort);
                
                String secondPort = secondProxyServerPort.getText().toString();
                Settings.getInstance().setSecondPorxyPort(secondPort);
                
                String secondOutPort = secondOutboundPort.getText().toString();
                Settings.getInstance().setSecondOutPort(secondOutPort);

                // This runs after setOutPort, so Settings keeps the empty outbound port while the
                // profile and config string get the proxy port. Example: blank proxy port, no
                // outbound proxy and no outbound port give 5070 for both.
                if (TextUtils.isEmpty(outPort) && TextUtils.isEmpty(outbouond)) {
					outPort = proxyPort;
				}
                
                // All-or-nothing rule for number, password and proxy. Example: number and proxy
                // typed with the password blank shows DIALOG_NEED_DATA, saves the number and
                // proxy, puts the saved password back into its field and stops. Past this block
                // the three fields are either all filled or all empty.
                if (number.length() != 0 || pwd.length() != 0 || proxy.length() != 0) {
                	Log.i(TAG, "if single cast,sip number, pwd, first proxy,  all needed");
				if (number.length() == 0 || pwd.length() == 0
						|| proxy.length() == 0) {
					showDialog(DIALOG_NEED_DATA);
					if (TextUtils.isEmpty(number)) {
						sip_number.setText(Settings.getInstance().getSipNumber());
					} else {
						Settings.getInstance().setSipNumber(number);
					}
					if (TextUtils.isEmpty(pwd)) {
						sip_pwd.setText(Settings.getInstance().getSipPwd());
					} else {
						Settings.getInstance().setSipPwd(pwd);
					}
					if (TextUtils.isEmpty(proxy)) {
						sip_proxy.setText(Settings.getInstance().getSipProxy());
					} else {
						Settings.getInstance().setSipProxy(proxy);
					}
					return;
					}
                }
                	
                // Written only after validation has passed. saveAndApply is then called with every
                // value set on Settings in this press, including the MAC from getWifiMac.
                Settings.getInstance().setSipNumber(number);
                Settings.getInstance().setSipPwd(pwd);
                Settings.getInstance().setSipProxy(proxy);  // ip or domain
                
                Settings.getInstance().setWifiMac(getWifiMac());
                Settings.getInstance().saveAndApply(SettingRegister.this);
                // With all three account fields empty, which the rule above allows, this branch is
                // taken and registration goes through PNP. The listener returns here whichever
                // button is later pressed.
                if(number.length() == 0 && pwd.length() == 0 && (proxy.length() == 0 || secondproxy.length() == 0)){
                	 // When entered from ManualRegForMobile without Wi-Fi, the need-data dialog is
                	 // shown instead; Settings were already saved above.
                	 if(SettingRegister.this.fromWhere == 4  && Utils.checkNetworkType() != 2){
                		 showDialog(DIALOG_NEED_DATA);
                		 return;
                	 }
                	
                	// The positive button carries the cancel label and restores the snapshot; the
                	// negative button carries the done label and runs pnpFunction.
                	AlertDialog.Builder dialogX = new AlertDialog.Builder(SettingRegister.this);
                	dialogX.setTitle(null).setIcon(android.R.drawable.stat_sys_warning)
                	.setMessage(R.string.setting_register_pnp)
                	.setCancelable(true)
                	.setPositiveButton(getString(R.string.setting_cancel), new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which)
                		{
                			Log.i("tttt", sipNumberB+":"+sipProxyB);
                			// Restores both Settings and the form fields to the values captured by
                			// initNeedParameter; saveAndApply is not called again here.
                			sip_number.setText(sipNumberB);
                			Settings.getInstance().setSipNumber(sipNumberB);
                    			
                     		sip_pwd.setText(sipPwdB);
                     		Settings.getInstance().setSipPwd(sipPwdB);
                     		
                     		sip_proxy.setText(sipProxyB);
                     		Settings.getInstance().setSipProxy(sipProxyB);
                     		
                     		Settings.getInstance().setOutPort(sipOutBoundPortB);
                     		Settings.getInstance().setSecondPorxyPort(sipSecProxyPortB);
                     		Settings.getInstance().setSecondOutPort(sipSecOutBoundPortB);
                     		Settings.getInstance().setPorxyPort(sipProxyPortB);
                     		
                     		Settings.getInstance().setDisplayName(displayNameB);
                     		Settings.getInstance().setPhoneNum(phoneNumberB);
                     		Settings.getInstance().setSipOutboundProxy(outbouond_proxyB);
                     		Settings.getInstance().setSecondProxy(secondProxyB);
                     		Settings.getInstance().setSecondOutboundProxy(secondOuntboundB);
                     		
                     		sipProxyServerPort.setText(sipProxyPortB);
                             secondProxyServerPort.setText(sipSecProxyPortB);
                             outboundServerPort.setText(sipOutBoundPortB);
                             secondOutboundPort.setText(sipSecOutBoundPortB);
                             
                     		display_name.setText(displayNameB);
                     		phone_number.setText(phoneNumberB);
                     		outbouond_proxy.setText(outbouond_proxyB);
                     		second_proxy.setText(secondProxyB);
                     		second_outound.setText(secondOuntboundB);
                			}
                		}).
                	setNegativeButton(getString(R.string.setting_done), new DialogInterface.OnClickListener()
                	{
                		public void onClick(DialogInterface dialog, int which)
                		{
                		
                			pnpFunction();
                				
                		}
                	});
                	AlertDialog alertDialog1 = dialogX.create();
                	alertDialog1.show();
                	return;
                	
                }else{
                	// Reached only when number, password and proxy are all filled. With no current
                	// profile (id -1), a new row is inserted and made the account in use;
                	// otherwise the RegisterInfo held by Settings is updated.
                	if (Settings.getInstance().getInfo().getId() == -1) {
            			Log.i(TAG, "first maunul register");
            			RegisterInfo info = new RegisterInfo();
            			info.setmProfileName(mEditProfileName.getText().toString());
            			info.setmDisplayName(disp);
            			info.setmMobileName(phone_stripped);
            			info.setmSipNumber(number);
            			info.setmSipPassword(pwd);
            			info.setmProxyServer(proxy);
            			info.setmBoundProxyServer(outbouond);
            			info.setmSecProxyServer(secondproxy);
            			info.setmSecBoundProxyServer(secondoutbound);
            			
            			// Empty ports are stored as 0. proxyPort is never empty at this point
            			// because of the 5070 default.
            			if (TextUtils.isEmpty(proxyPort)) {
							info.setmProxyServerPort(0);
						}else{
							info.setmProxyServerPort(Integer
									.valueOf(proxyPort));
						}
            			
                		if (TextUtils.isEmpty(outPort)) {
                			info.setmBoundProxyServerPort(0);// 0表示没有
            			}else {
            				info.setmBoundProxyServerPort(Integer
            						.valueOf(outPort));
            			}

                		if (TextUtils.isEmpty(secondPort)) {
                			info.setmSecProxyServerPort(0);
            			}else {
            				info.setmSecProxyServerPort(Integer
            						.valueOf(secondPort));
            			}

						if (TextUtils.isEmpty(secondOutPort)) {
							info.setmSecBoundProxyServerPort(0);
						} else {
							info.setmSecBoundProxyServerPort(Integer
									.valueOf(secondOutPort));
						}
            			Log.i(TAG, "first maunul register info =" + info.getId());
            			
            			// This local id shadows the field; the row id returned by InSertProfile is
            			// passed to changeUsingAccount as an int.
            			long id =CallLogDataSource.getInstance(SettingRegister.this).InSertProfile(info);
            			// 插入数据后，把此条配置的account_id更新
            			CallLogDataSource DbManager =CallLogDataSource
            					.getInstance(SettingRegister.this);
            			if (DbManager != null) {
							DbManager.changeUsingAccount((int) id);
						}
            		} else 
            		{
            			// Copies the form values into the Settings profile; a blank profile name
            			// field keeps the name read in onCreate.
            			if (Settings.getInstance().getInfo().getId() != -1) {
            				RegisterInfo infoIN = Settings.getInstance().getInfo();
            				if(infoIN == null) infoIN = new RegisterInfo();
            				String editprofileName = mEditProfileName.getText()
            						.toString();
            				if (!TextUtils.isEmpty(editprofileName)) {
            					infoIN.setmProfileName(mEditProfileName.getText()
            							.toString());
            				} else {
            					infoIN.setmProfileName(name);
            				}
            				infoIN.setmDisplayName(disp);
            				infoIN.setmMobileName(phone_stripped);
            				infoIN.setmSipNumber(number);
            				infoIN.setmSipPassword(pwd);
            				infoIN.setmProxyServer(proxy);
            				infoIN.setmBoundProxyServer(outbouond);
            				infoIN.setmSecProxyServer(secondproxy);
            				infoIN.setmSecBoundProxyServer(secondoutbound);

							if (TextUtils.isEmpty(proxyPort)) {
								infoIN.setmProxyServerPort(0);
							} else {
								infoIN.setmProxyServerPort(Integer
										.valueOf(proxyPort));
							}

							if (TextUtils.isEmpty(outPort)) {
								infoIN.setmBoundProxyServerPort(0);// 0表示没有
							} else {
								infoIN.setmBoundProxyServerPort(Integer
										.valueOf(outPort));
							}

							if (TextUtils.isEmpty(secondPort)) {
								infoIN.setmSecProxyServerPort(0);
							} else {
								infoIN.setmSecProxyServerPort(Integer
										.valueOf(secondPort));
							}

							if (TextUtils.isEmpty(secondOutPort)) {
								infoIN.setmSecBoundProxyServerPort(0);
							} else {
								infoIN.setmSecBoundProxyServerPort(Integer
										.valueOf(secondOutPort));
							}
            				Log.i(TAG, "SettingRegister usings register info =" + infoIN.getId());
            				// The row argument is the field id from the intent extra, not the id
            				// held by infoIN.
            				CallLogDataSource.getInstance(
            						SettingRegister.this).UpdateProfile(infoIN,
            						id,0);
            						
            				CallLogDataSource.getInstance(SettingRegister.this);
            			}
            		}
                }
                
    			// Builds the config string handed to DomainService as CONFIG_STR by plain
    			// concatenation of the values; Line_DisplayName repeats the display name.
    			String strConfig = "<Config>";
    			strConfig += "<System_Mobile_Num>" + phone_stripped
    					+ "</System_Mobile_Num>";
    			strConfig += "<System_Display_Name>" + disp
    					+ "</System_Display_Name>";
    			strConfig += "<System_WIFI_MAC>" + getWifiMac()
    					+ "</System_WIFI_MAC>";
    			strConfig += "<Line_Extention>" + number + "</Line_Extention>";
    			strConfig += "<Line_DisplayName>" + disp
    					+ "</Line_DisplayName>";
    			strConfig += "<Line_Password>" + pwd
    					+ "</Line_Password>";
    			strConfig += "<Line_SipProxyPort>" + proxyPort
						+ "</Line_SipProxyPort>";
    			strConfig += "<Line_SipOutboundPort>" + outPort
						+ "</Line_SipOutboundPort>";
    			strConfig += "<Line_BKSipProxyPort>" + secondPort
						+ "</Line_BKSipProxyPort>";
    			strConfig += "<Line_BKSipOutboundPort>" + secondOutPort
						+ "</Line_BKSipOutboundPort>";
    			
    			// When the callback's registration state is 1, it is set to -1 and
    			// OnSipRegistrationStateChange is called with -1 and -2 before the old
    			// registration is dropped.
    			if(TcServiceCallback.mRegState == 1){
    				TcServiceCallback.mRegState = -1;
						TcServiceCallback.getInstance().OnSipRegistrationStateChange(
								-1, -2);
    				
    			}

    			// Broadcasts the action "kill" with this MIME type, then opens ManualRegisting
    			// marked as coming from SettingRegister; both happen before Unregister(0).
    			Intent intent = new Intent("kill");
    			intent.setType("com.obbefen.manual/set");
    			sendBroadcast(intent);
    			// go to manual register page.
    			Intent mIntent = new Intent();
    			mIntent.setClass(SettingRegister.this, ManualRegisting.class);
    			mIntent.putExtra("where", "SettingRegister");
    			startActivity(mIntent);
    			
    			Log.i(TAG, "debug Unregister Unregister Unregister Unregister(0)");
    			TcCallManager.GetInstance().Unregister(0);
    			
    			try {
    				// Holds the UI thread for two seconds after Unregister(0), so the later steps
    				// and the service start come at least that long after the unregister call.
    				Thread.sleep(2000);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}

    			// Only a change of a proxy address drops the phonebook. IGCP is stopped, the
    			// shared tmpContacts list is cleared while holding its own lock, and the phonebook
    			// protocol state is reset.
    			if(configurationChanged){
    				TcCallManager.GetInstance().IGCPStop(1);
    				// clear all the phonebook data.
    				
    				synchronized(TcServiceCallback.tmpContacts) {
    					Log.i(TAG, "clear contacts 2.");
						TcServiceCallback.tmpContacts.clear();
					}
    				ProtoPhonebookState.getInstatnce()
    						.resetProtocalSipPhonebookState();
    			} 
    			
    			
    			// Sets CHECKED true in the PREFS preferences; pnpFunction writes false, so the
    			// flag tells the manual path from the PNP path.
    			if (number.length() != 0 && pwd.length() != 0 && proxy.length() != 0) {
    				
    				Log.i(TAG, "user input user name, password, proxy.");
    				SharedPreferences sp = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    				sp.edit().putBoolean("CHECKED", true).commit();
    			}
    			// Passes the config string, the four proxy addresses and EXTRA_TYPE to
    			// DomainService. IGCP_TYPE is 0 on this manual path and 1 on the PNP path.
    			Intent intentDomain = new Intent(SettingRegister.this, DomainService.class);
    			intentDomain.putExtra("CONFIG_STR", strConfig);
    			intentDomain.putExtra("SIP_PROXY", proxy);
    			intentDomain.putExtra("SEC_SIP_PROXY",secondproxy); 
    			intentDomain.putExtra("OUTBOUND_PROXY",outbouond); 
    			intentDomain.putExtra("SEC_OUTBOUND_PROXY",secondoutbound);
    			intentDomain.putExtra("EXTRA_TYPE", "SettingRegister");

    			// The service starts only with a number and at least one proxy address.
    			if (number.length() != 0
						&& (proxy.length() != 0
								|| secondproxy.length() != 0)) {
    				intentDomain.putExtra("IGCP_TYPE", 0);
    				startService(intentDomain);
    			}

    			if (number.length() == 0 && pwd.length() == 0
						&& (proxy.length() == 0 || secondproxy.length() == 0)) {
    				if (Utils.thirdGenState == 1) {
    					AlertDialog.Builder builder = new AlertDialog.Builder(SettingRegister.this);
    					builder.setTitle(null).setIcon(android.R.drawable.stat_sys_warning)
    							.setMessage(R.string.setting_network_3g).setCancelable(true);
    					AlertDialog alertDialog = builder.create();

    					alertDialog.show();
    					TextView message = (TextView) alertDialog
    							.findViewById(android.R.id.message);
    					message.setGravity(Gravity.CENTER);
    					return;
    				}
    				intentDomain.putExtra("IGCP_TYPE", 1);
    				startService(intentDomain);
    			}
    			
    			// Closes this screen and, if one exists, the SettingMainActivity instance.
    			finish();
    			if(SettingMainActivity.getInstatnce() != null){
    				((Activity)SettingMainActivity.getInstatnce()).finish();
    			}
            }
        });
        
        // Finishes the screen and records the HAS_SETTING marker only for entry points 1, 3 and 4.
        // Entries 2 and 5 write nothing here, unlike in onBackPressed.
        cancelButton.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		finish();
        		if(fromWhere == 3){
        			editor.putString("HAS_SETTING", "ManualRegManual");
        			Log.i(TAG, "ManualBase->" + getLocalClassName());
        			editor.commit();
    			}
            	if(fromWhere == 4){
            		editor.putString("HAS_SETTING", "ManualRegForMobile");
        			Log.i(TAG, "ManualBase->" + getLocalClassName());
        			editor.commit();
    			}
            	if(fromWhere == 1){
            		editor.putString("HAS_SETTING", "ManualSetRegisterChoice");
        			Log.i(TAG, "ManualBase->" + getLocalClassName());
        			editor.commit();
    			}
			}
        });

		
    }
    /**
     * When entered from SettingMainActivity, the HAS_SETTING marker is cleared each time the
     * screen resumes.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if(fromWhere == 2){
    		editor.putString("HAS_SETTING", "");
    		editor.commit();
    	}
    }
    
    /**
     * Writes a HAS_SETTING marker naming the entry point, or an empty one for SettingMainActivity;
     * when fromWhere is 0, nothing is written.
     */
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		if(fromWhere == 1){
			editor.putString("HAS_SETTING", "ManualSetRegisterChoice");
			Log.i(TAG, "ManualBase->" + getLocalClassName());
			editor.commit();
		}
		if(fromWhere == 2){
			editor.putString("HAS_SETTING", "");
			Log.i(TAG, "from SettingMainActivity, now user press back key.");
			editor.commit();
		}
		if(fromWhere == 3){
			editor.putString("HAS_SETTING", "ManualRegManual");
			Log.i(TAG, "ManualBase->" + getLocalClassName());
			editor.commit();
		}
		if(fromWhere == 4){
			editor.putString("HAS_SETTING", "ManualRegForMobile");
			Log.i(TAG, "ManualBase->" + getLocalClassName());
			editor.commit();
		}
		if(fromWhere == 5){
			editor.putString("HAS_SETTING", "SettingRegisterAndFunction");
			Log.i(TAG, "ManualBase->" + getLocalClassName());
			editor.commit();
		}
	}
    
	/**
	 * Hook for the managed showDialog calls. It builds the need-data dialog, whose confirm button
	 * dismisses it, and a 3G warning without buttons; the Activity keeps each built dialog for
	 * later showDialog calls with the same id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        switch(id) {
        case DIALOG_NEED_DATA:
        	builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.setting_required_info)
		    		 .setMessage(R.string.setting_required_info_phone)
		    		 .setCancelable(true)
		    		 .setPositiveButton(R.string.setting_confirm,
							new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int id) {
		    						dismissDialog(DIALOG_NEED_DATA);
		    					}}
		    					);
        	dialog = builder.create();
			break;
        
        case DIALOG_NETWORK_3G:
	        builder = new AlertDialog.Builder(this);
			builder.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_network_3g)
					.setCancelable(true);
			dialog = builder.create();
			break;

        default: {
             throw new IllegalArgumentException("Invalid dialog ID=" + id);
            }
        }
        return dialog;
    }
    
    /**
     * Posts showDialog(DIALOG_CONNECT_SUCCESS) through runOnUiThread, so the dialog is shown on
     * the UI thread whatever thread calls this.
     */
    private void loginSuccessful()
    {
		runOnUiThread(new Runnable() {
			public void run() {
				showDialog(DIALOG_CONNECT_SUCCESS);
			}
		});
	}
    
    /**
     * Shows success only once gotExtension is also true.
     */
    @Override
	public void loggedIn() {
    	loggedIn = true;
    	if(loggedIn && gotExtension){
			loginSuccessful();
		}
	}

	@Override
	public void loggedOut() {
		if(loggedIn){
			loggedIn = false;
		}
	}

	@Override
	public void extensionRetrieved(String number) {
	}

	@Override
	public void onCancel(DialogInterface dialog) 
    {
    }
	
	/**
	 * Reads the MAC from WifiManager and passes it through remove, which strips ':' and '.' and
	 * uppercases it. When the address is null, it falls back to the MAC stored in Settings.
	 */
	public String getWifiMac2() {
		String result = "";
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		String macAddress = info.getMacAddress();
		if (macAddress != null) {
			result = remove(macAddress);
			result.toUpperCase();
		}else{
			result = Settings.getInstance().getWifiMac();
		}

		return result;
	}
	
	/**
	 * Looks up the interface named wlan0 among all network interfaces and formats its hardware
	 * address. If that gives nothing, getWifiMac2 is used instead.
	 */
	public String getWifiMac() {
		String str = "";
		try {
			String interfaceName = "wlan0";

			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (intf.getName().equalsIgnoreCase(interfaceName)) {
					byte[] mac = intf.getHardwareAddress();

					if (mac == null) {
						str = "";
					} else {
						StringBuilder buf = new StringBuilder();
						// Each byte is written as two upper-case hex digits followed by a colon,
						// so bytes 0x0A and 0x1B give "0A:1B:" with a trailing colon; getWifiMac2
						// returns the address without separators.
						for (byte aMac : mac) 
							buf.append(String.format("%02X:", aMac));  
						str = buf.toString();
					}
					break;
				}
			}
		} catch (Exception e) {
			str = "";
			e.printStackTrace();
			
		}
		
		// An empty result comes from a missing wlan0, a null hardware address or an exception, and
		// each of these falls back to getWifiMac2.
		if(str.equals("")){
			str = getWifiMac2();
		}
		
		return str;
	}
	
	/**
	 * Drops every ':' and '.' and turns ASCII a to z into upper case by subtracting 32 from the
	 * char code; other characters pass unchanged. Example: "ab:cd.e1" gives "ABCDE1".
	 */
	public static String remove(String input) {
		StringBuilder result = new StringBuilder();
		char c = ':';      //这是要删除的符号

		for(int i = 0; i < input.length(); i++) {
		char ch = input.charAt(i);
		if(ch != c && ch !='.') {
		if(ch >= 97 && ch <= 122)     ///判断是否为小写字母
		{
			ch -= 32;                   //小写字母变成大写字母的方法是减32
		}
		result.append(ch);
		}
		}
		return result.toString();
	}
		
	/**
	 * Runs the PNP registration chosen in the dialog and reads every value back from Settings,
	 * which the done button had already set. Unregister(0) comes first here, and there is no
	 * two-second wait.
	 */
	private void pnpFunction(){
		TcCallManager.GetInstance().Unregister(0);
		String displayName = Settings.getInstance().getDisplayName();
		String phoneNumber = Settings.getInstance().getPhoneNum();
		String number = Settings.getInstance().getSipNumber();
		String pwd = Settings.getInstance().getSipPwd();
		String outbouond = Settings.getInstance().getSipOutboundProxy();
		String secondoutbound = Settings.getInstance().getSecondOutboundProxy();
		String proxyPort = Settings.getInstance().getProxyPort();
		String secondPort = Settings.getInstance().getSecondProxyPort();
		String secondOutPort = Settings.getInstance().getSecondOutPort();
		String proxy = Settings.getInstance().getSipProxy();
		String secondproxy = Settings.getInstance().getSecondProxy();
		String outPort = Settings.getInstance().getOutPort();
		
		// Same insert-or-update of the profile as in the done button, using the Settings values;
		// the update again targets the row from the intent id.
		if (Settings.getInstance().getInfo().getId() == -1) {
			Log.i(TAG, "first maunul register");
			RegisterInfo info = new RegisterInfo();
			info.setmProfileName(mEditProfileName.getText().toString());
			info.setmDisplayName(displayName);
			info.setmMobileName(phoneNumber);
			info.setmSipNumber(number);
			info.setmSipPassword(pwd);
			info.setmProxyServer(proxy);
			info.setmBoundProxyServer(outbouond);

			info.setmSecProxyServer(secondproxy);
			info.setmSecBoundProxyServer(secondoutbound);

			if (TextUtils.isEmpty(proxyPort)) {
				info.setmProxyServerPort(0);
			}else{
				info.setmProxyServerPort(Integer
						.valueOf(proxyPort));
			}

			if (TextUtils.isEmpty(outPort)) {
				info.setmBoundProxyServerPort(0);// 0表示没有
			}else {
				info.setmBoundProxyServerPort(Integer
						.valueOf(outPort));
			}

			if (TextUtils.isEmpty(secondPort)) {
				info.setmSecProxyServerPort(0);
			}else {
				info.setmSecProxyServerPort(Integer
						.valueOf(secondPort));
			}

			if (TextUtils.isEmpty(secondOutPort)) {
				info.setmSecBoundProxyServerPort(0);
			} else {
				info.setmSecBoundProxyServerPort(Integer
						.valueOf(secondOutPort));
			}
			Log.i(TAG, "first maunul register info ="
					+ info.getId());

			long id =CallLogDataSource.getInstance(SettingRegister.this).InSertProfile(info);
			// 插入数据后，把此条配置的account_id更新
			CallLogDataSource DbManager =CallLogDataSource
					.getInstance(SettingRegister.this);
			if (DbManager != null) {
				DbManager.changeUsingAccount((int) id);
			}
		} else 
		{
			if (Settings.getInstance().getInfo().getId() != -1) {
				RegisterInfo infoIN = Settings.getInstance().getInfo();
				if(infoIN == null) infoIN = new RegisterInfo();

				String editprofileName = mEditProfileName.getText()
						.toString();
				if (!TextUtils.isEmpty(editprofileName)) {
					infoIN.setmProfileName(mEditProfileName.getText()
							.toString());
				} else {
					infoIN.setmProfileName(name);
				}
				infoIN.setmDisplayName(displayName);
				infoIN.setmMobileName(phoneNumber);
				infoIN.setmSipNumber(number);
				infoIN.setmSipPassword(pwd);
				infoIN.setmProxyServer(proxy);
				infoIN.setmBoundProxyServer(outbouond);

				infoIN.setmSecProxyServer(secondproxy);
				infoIN.setmSecBoundProxyServer(secondoutbound);

				if (TextUtils.isEmpty(proxyPort)) {
					infoIN.setmProxyServerPort(0);
				} else {
					infoIN.setmProxyServerPort(Integer
							.valueOf(proxyPort));
				}

				if (TextUtils.isEmpty(outPort)) {
					infoIN.setmBoundProxyServerPort(0);// 0表示没有
				} else {
					infoIN.setmBoundProxyServerPort(Integer
							.valueOf(outPort));
				}

				if (TextUtils.isEmpty(secondPort)) {
					infoIN.setmSecProxyServerPort(0);
				} else {
					infoIN.setmSecProxyServerPort(Integer
							.valueOf(secondPort));
				}

				if (TextUtils.isEmpty(secondOutPort)) {
					infoIN.setmSecBoundProxyServerPort(0);
				} else {
					infoIN.setmSecBoundProxyServerPort(Integer
							.valueOf(secondOutPort));
				}
				Log.i(TAG, "SettingRegister usings register info =" + infoIN.getId());
				CallLogDataSource.getInstance(
						SettingRegister.this).UpdateProfile(infoIN,
						id,0);

				CallLogDataSource.getInstance(SettingRegister.this);
			}
		}
		
		String strConfig = "<Config>";
		strConfig += "<System_Mobile_Num>" + phoneNumber
				+ "</System_Mobile_Num>";
		strConfig += "<System_Display_Name>" + displayName
				+ "</System_Display_Name>";
		strConfig += "<System_WIFI_MAC>" + getWifiMac()
				+ "</System_WIFI_MAC>";
		strConfig += "<Line_Extention>" + number + "</Line_Extention>";
		strConfig += "<Line_DisplayName>" + displayName
				+ "</Line_DisplayName>";
		strConfig += "<Line_Password>" + pwd
				+ "</Line_Password>";
		strConfig += "<Line_SipProxyPort>" + proxyPort
				+ "</Line_SipProxyPort>";
		strConfig += "<Line_SipOutboundPort>" + outPort
				+ "</Line_SipOutboundPort>";
		strConfig += "<Line_BKSipProxyPort>" + secondPort
				+ "</Line_BKSipProxyPort>";
		strConfig += "<Line_BKSipOutboundPort>" + secondOutPort
				+ "</Line_BKSipOutboundPort>";

		// The done path resets only from state 1; here any state other than -1 is reset, and
		// protocolStatus is also set to -1.
		if (TcServiceCallback.mRegState != -1) {
			TcServiceCallback.protocolStatus = -1;
			TcServiceCallback.mRegState = -1;
			TcServiceCallback.getInstance().OnSipRegistrationStateChange(
					-1, -2);
		}

		Intent intent = new Intent("kill");
		intent.setType("com.obbefen.manual/set");
		sendBroadcast(intent);
		// go to manual register page.
		Intent mIntent = new Intent();
		mIntent.setClass(SettingRegister.this, ManualRegisting.class);
		mIntent.putExtra("where", "SettingRegister");
		startActivity(mIntent);

		// configurationChanged holds the value left by the done press that opened the PNP dialog.
		if (configurationChanged) {
			TcCallManager.GetInstance().IGCPStop(1);

			synchronized (TcServiceCallback.tmpContacts) {
				Log.i(TAG, "clear contacts 2.");
				TcServiceCallback.tmpContacts.clear();
			}

			ProtoPhonebookState.getInstatnce().resetProtocalSipPhonebookState();

		}

		// put manual into false.
		SharedPreferences sp = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		// CHECKED is set to false before the network check, so it stays false even when the 3G
		// warning stops the service from starting.
		sp.edit().putBoolean("CHECKED", false).commit();
		// register using PNP  
		Intent intentDomain = new Intent(SettingRegister.this,DomainService.class);
		intentDomain.putExtra("CONFIG_STR", strConfig);
		intentDomain.putExtra("SIP_PROXY", proxy);
		intentDomain.putExtra("SEC_SIP_PROXY", secondproxy);
		intentDomain.putExtra("OUTBOUND_PROXY", outbouond);
		intentDomain.putExtra("SEC_OUTBOUND_PROXY",secondoutbound);
		intentDomain.putExtra("EXTRA_TYPE", "SettingRegister");

		// 1 is the mobile network type of Utils.checkNetworkType()
		if (Utils.checkNetworkType() == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SettingRegister.this);
			builder.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_network_3g)
					.setCancelable(true);

			AlertDialog alertDialog = builder.create();

			alertDialog.show();
			// The message TextView can be looked up only after show(); its text is centred.
			TextView message = (TextView) alertDialog
					.findViewById(android.R.id.message);
			message.setGravity(Gravity.CENTER);
		} else {
			// On any other network, registration goes through the service with IGCP_TYPE 1, and
			// both this screen and SettingMainActivity are closed.
			intentDomain.putExtra("IGCP_TYPE", 1); // regs using pnp.
			startService(intentDomain);
			finish();
			if (SettingMainActivity.getInstatnce() != null) {
				((Activity) SettingMainActivity.getInstatnce()).finish();
			}
		}
	}
}
