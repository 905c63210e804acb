/*
 * Edits one SIP registration profile. Fields are prefilled from the profile database when an id is
 * passed in, and the edited values are written back to it. onCreate opens CallLogDataSource,
 * builds the form and, for an existing id, loads that row through setProfileInfo. The done button
 * runs updateRegisterInfo, which checks the input and rebuilds the shared `info` object; only if
 * it succeeds does startRegister save the settings, update the profile row, commit the HAS_SETTING
 * preference and close the screen. Cancel and back commit that preference only when the screen was
 * opened from the register-and-function flow. The database is closed in onDestroy.
 */
package com.obbefen.m54.setting.profiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualBase;
import com.obbefen.m54.support.CallLogDB;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;

import java.io.UnsupportedEncodingException;

/**
 * The inherited `editor` is used for the HAS_SETTING preference writes, and each of those writes
 * is followed by commit().
 */
public class SettingRegisterProfile extends ManualBase{

	private static final String TAG = "SettingRegisterProfile";

	private Button backButton;
	private Button nextButton;
	private Button cancelButton;

	/**
	 * Profile being edited: filled from the database by setProfileInfo, then replaced by a new
	 * object on every successful updateRegisterInfo, which is the one startRegister saves.
	 */
	private RegisterInfo info;
	private EditText editProfileName;
	private EditText phone_number;
	private EditText display_name;
	private EditText sip_number;
	private EditText sip_pwd;
	private EditText sip_proxy;
	private EditText outbouond_proxy;
	private EditText second_proxy;
	private EditText second_outound;

	private EditText sipProxyServerPort;
	private EditText secondProxyServerPort;
	private EditText outboundServerPort;
	private EditText editSecondOutboundPort;

	private String phoneNumber;
	private String displayName;
	private String sipNumber;
	private String sipPwd;
	private String sipProxy;
	private String outboundProxy;
	private String secondProxy;
	private String secondOuntbound;

	boolean loggedIn, gotExtension;

	/**
	 * Set true when any proxy value differs from what Settings holds; it is reset at the start of
	 * each updateRegisterInfo.
	 */
	private boolean configurationChanged = false;
	/**
	 * Static, so the value outlives this activity instance; dealIntent only ever sets it to 5 and
	 * nothing here resets it.
	 */
	private static int fromWhere = 0;
	
	private CallLogDataSource mDbManager;
	private Context mContext;
	/**
	 * -1 means no "id" extra was given, so no row is loaded into the form.
	 */
	private int profileId = -1;
	
	/**
	 * Fallback profile name, taken from the "name" extra or the loaded row, used when the name
	 * field is left empty.
	 */
	private String mProfileName = "";

	public static final int DIALOG_CONNECT_SUCCESS = 12;
	public static final int DIALOG_NEED_DATA = 14;

	private String sipProxyPort;
	private String outboundPort;
	private String secondServerPort;
	private String secondOutPort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read the extras before setContentView, because dealIntent and setProfileInfo depend on
		// them.
		profileId = this.getIntent().getIntExtra("id", -1);
		mProfileName = this.getIntent().getStringExtra("name");
		mContext = this;
		mDbManager = CallLogDataSource.getInstance(mContext);
		// Opened here and closed in onDestroy, so the cursor read and UpdateProfile calls must
		// happen between those two points.
		mDbManager.open();
		
		dealIntent();
				
		setContentView(R.layout.act_setting_t_register);
		
		((TextView)findViewById(R.id.setting_basic_txt)).setText(R.string.setting_register);
		
		backButton = (Button) findViewById(R.id.setting_back);
		backButton.setVisibility(View.GONE);
		nextButton = (Button) findViewById(R.id.setting_next);
		nextButton.setText(R.string.setting_done);
		cancelButton = (Button) findViewById(R.id.setting_cancel);
		Log.i(TAG, "SettingRegister profileId= " +profileId);
		
		editProfileName=(EditText)findViewById(R.id.setting_profile_name);
		// Limit the profile name to 32 bytes of UTF-8
		editProfileName.addTextChangedListener(new TextWatcher(){

			// Cursor positions read in afterTextChanged and used to cut the character just typed.
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Snapshot of the full text after the edit, measured in afterTextChanged.
				temp = editProfileName.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = editProfileName.getSelectionStart();
                selectionEnd = editProfileName.getSelectionEnd();

                // Default of 32 means that if the encoding throws, the length check below does not
                // fire and the text is left alone.
                int strLength = 32;

                try {
                    strLength = temp.toString().getBytes("UTF-8").length;

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                // Byte length, not character count: with 30 ASCII bytes already present, typing a
                // 3-byte UTF-8 character gives 33 > 32, so it is removed.
                if (strLength > 32) {
                    try {
                        // Deletes the one character before the cursor, then restores the cursor to
                        // the old end index; setText fires this watcher again on the shortened
                        // text, and any exception from this is printed and ignored.
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        editProfileName.setText(s);
                        editProfileName.setSelection(tempSelection);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
			}
		});
		
		phone_number = (EditText) findViewById(R.id.setting_phone_number);
		display_name=(EditText)findViewById(R.id.setting_phone_name);
				
		// Limit the display name to 32 bytes of UTF-8
		display_name.addTextChangedListener(new TextWatcher(){

			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = display_name.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = display_name.getSelectionStart();
                selectionEnd = display_name.getSelectionEnd();

                int strLength = 32;

                try {
                    strLength = temp.toString().getBytes("UTF-8").length;

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                // Same 32-byte trim as the profile name field, but without a try block, so an
                // exception from delete or setSelection propagates.
                if (strLength > 32) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    display_name.setText(s);
                    display_name.setSelection(tempSelection);
                }
			}
		});
		
		sip_number = (EditText) findViewById(R.id.setting_sip_number_input);
		sip_pwd = (EditText) findViewById(R.id.setting_sip_pwd_input);
		sip_proxy = (EditText) findViewById(R.id.setting_sip_proxy_input);
		outbouond_proxy=(EditText)findViewById(R.id.setting_sip_outbound_proxy_input);
		second_proxy=(EditText)findViewById(R.id.setting_sip_second_proxy_input);
		second_outound=(EditText)findViewById(R.id.setting_sip_second_outbound_proxy_input);
		
		sipProxyServerPort		 = (EditText) findViewById(R.id.setting_sip_proxy_port_input);
		secondProxyServerPort	 = (EditText) findViewById(R.id.setting_sip_second_proxy_port_input);
		outboundServerPort	     = (EditText) findViewById(R.id.setting_sip_outbound_proxy_port_input);
		editSecondOutboundPort	 = (EditText) findViewById(R.id.setting_sip_second_outbound_proxy_port_input);

		// Saving happens only when validation passes; on failure the screen stays open with the
		// dialog shown.
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (updateRegisterInfo()) {
					startRegister();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes first and then commits the preference when coming from the
				// register-and-function flow; dealCancelIntent does not depend on the screen still
				// being shown.
				finish();
				
				dealCancelIntent();
			}
		});
		
		// New profiles start with empty fields; existing ones are filled from the database.
		if (profileId != -1) {
			setProfileInfo(profileId);
		}
	}

	/**
	 * Reads the profile row for id into `info` and the form. The cursor is expected to contain
	 * that row: moveToNext moves to the first result, and the column reads after it need a valid
	 * position.
	 */
	private void setProfileInfo(int id) {
		Cursor cursor = mDbManager.getProfileItemCursor(id, CallLogDB.COLUMNS_PROFILE);
		Log.i(TAG,"cursor ="+cursor.getCount());
        String MobileName,DisplayName,SipNumber,SipPassword,ProxyServer,BoundProxyServer,SecProxyServer,SecBoundProxyServer;
        int UsingType,ProxyServerPort,BoundProxyServerPort,SecProxyServerPort,SecBoundProxyServerPort; 
        
        cursor.moveToNext();
        mProfileName = cursor.getString(cursor.getColumnIndexOrThrow("name")); 
        UsingType = cursor.getInt(cursor.getColumnIndexOrThrow("profileusing"));
        DisplayName = cursor.getString(cursor.getColumnIndexOrThrow("displayname"));
        MobileName = cursor.getString(cursor.getColumnIndexOrThrow("phonenumber")); 
        SipNumber = cursor.getString(cursor.getColumnIndexOrThrow("sipaccount"));
        SipPassword = cursor.getString(cursor.getColumnIndexOrThrow("sippassword"));
        ProxyServer = cursor.getString(cursor.getColumnIndexOrThrow("sipproxyserver")); 
        BoundProxyServer = cursor.getString(cursor.getColumnIndexOrThrow("sipoutboundproxyserver"));
        SecProxyServer = cursor.getString(cursor.getColumnIndexOrThrow("secondarysipproxyserver")); 
        SecBoundProxyServer = cursor.getString(cursor.getColumnIndexOrThrow("secondarysipboundproxyserver"));
        ProxyServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("sipproxyserverprot"));         
        BoundProxyServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("sipoutboundproxyserverprot"));
        SecProxyServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("secondarysipproxyserverprot")); 
        SecBoundProxyServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("secondarysipboundproxyserverprot"));                                
        
		// All values are copied into locals before the close, so the cursor is not used after this
		// point.
		cursor.close();
		
		info = new RegisterInfo(mProfileName,UsingType,DisplayName,MobileName,
				SipNumber,SipPassword,
				ProxyServer,ProxyServerPort,BoundProxyServer,BoundProxyServerPort,
				SecProxyServer,SecProxyServerPort,SecBoundProxyServer,SecBoundProxyServerPort);						
		info.setId(id);											
		
		editProfileName.setText(mProfileName);
		phone_number.setText(MobileName);
		display_name.setText(DisplayName);
		sip_number.setText(SipNumber);
		sip_pwd.setText(SipPassword);
		sip_proxy.setText(ProxyServer);
		outbouond_proxy.setText(BoundProxyServer);
		second_proxy.setText(SecProxyServer);
		second_outound.setText(SecBoundProxyServer);
				
		// Ports are stored as ints, so a stored 0 shows as "0" rather than an empty field.
		sipProxyServerPort.setText(String.valueOf(info.getmProxyServerPort()));
		secondProxyServerPort.setText(String.valueOf(info.getmSecProxyServerPort()));
		outboundServerPort.setText(String.valueOf(info.getmBoundProxyServerPort()));
		editSecondOutboundPort.setText(String.valueOf(info.getmSecBoundProxyServerPort()));
	}

	/**
	 * Expects updateRegisterInfo to have just returned true, so that `info` holds the form's
	 * current values and the profile id.
	 */
	protected void startRegister() {
		Settings.getInstance().saveAndApply(this);
		// Updates the existing row keyed by profileId with the rebuilt `info`.
		mDbManager.UpdateProfile(info, profileId,0);
		
		editor.putString("HAS_SETTING", "SettingRegisterAndFunction");
		Log.i(TAG, "ManualBase->" + this.getLocalClassName());
		editor.commit();
		finish();
	}

	/**
	 * Reads every field and enforces the rule that the SIP number, password and proxy are either
	 * all filled or all empty. On success it replaces `info` with a new RegisterInfo and returns
	 * true; on failure it shows DIALOG_NEED_DATA and returns false.
	 */
	protected boolean updateRegisterInfo() {
		Log.i(TAG,"updateRegisterInfo()");
		configurationChanged = false;

		phoneNumber = phone_number.getText().toString();
		// Utils.strip is applied to the phone number only; the other fields are taken exactly as
		// typed.
		phoneNumber = Utils.strip(phoneNumber);
		String displayName = display_name.getText().toString();
		sipNumber = sip_number.getText().toString();
		sipPwd = sip_pwd.getText().toString();
		sipProxy = sip_proxy.getText().toString();
		// Each proxy is compared with the value currently in Settings to set configurationChanged.
		String savedValue = Settings.getInstance().getSipProxy();
		isConfigurationChange(sipProxy, savedValue);
		outboundProxy=outbouond_proxy.getText().toString();
		savedValue = Settings.getInstance().getSipOutboundProxy();
		isConfigurationChange(outboundProxy, savedValue);
		
		secondProxy=second_proxy.getText().toString();
		savedValue = Settings.getInstance().getSecondProxy();
		isConfigurationChange(secondProxy, savedValue);
		
		secondOuntbound=second_outound.getText().toString();
		savedValue = Settings.getInstance().getSecondOutboundProxy();
		isConfigurationChange(secondOuntbound, savedValue);
		
		sipProxyPort 		= sipProxyServerPort.getText().toString();
		
		
		outboundPort 		= outboundServerPort.getText().toString();
		secondServerPort 	= secondProxyServerPort.getText().toString();
		secondOutPort 		= editSecondOutboundPort.getText().toString();
					
		// If all three fields are empty the check passes, so a profile without SIP credentials can
		// still be saved.
		if (sipNumber.length() != 0 || sipPwd.length() != 0 || sipProxy.length() != 0) {
				Log.i(TAG,"if single cast,sip number, pwd, first proxy,  all needed");
				if (sipNumber.length() == 0 || sipPwd.length() == 0 || sipProxy.length() == 0) {
					showDialog(DIALOG_NEED_DATA);
					Log.i(TAG,"updateRegisterInfo()show dialog");
					// Refills only the empty fields from Settings so the user sees the previous
					// values. For example, number "100" and password "x" with an empty proxy
					// restores the saved proxy and still returns false.
					if (TextUtils.isEmpty(sipNumber)) {
						sip_number.setText(Settings.getInstance().getSipNumber());
					}
					if (TextUtils.isEmpty(sipPwd)) {
						sip_pwd.setText(Settings.getInstance().getSipPwd());
					}
					if (TextUtils.isEmpty(sipProxy)) {
						sip_proxy.setText(Settings.getInstance().getSipProxy());
					}
					return false;
				}
				
		}

		System.out.println("updateRegisterInfo()if(info == null && profileId == -1)");
			// A new object is built each time, so values loaded by setProfileInfo that are not set
			// below do not carry over.
			info = new RegisterInfo();
			
			String profileName = editProfileName.getText().toString();
			if(!TextUtils.isEmpty(profileName)){
				info.setmProfileName(profileName);
			}else {
				info.setmProfileName(mProfileName);
			}
			
			info.setmDisplayName(displayName);
			info.setmMobileName(phoneNumber);
			info.setmSipNumber(sipNumber);
			info.setmSipPassword(sipPwd);
			info.setmProxyServer(sipProxy);			
						
			info.setmBoundProxyServer(outboundProxy);
			info.setmSecProxyServer(secondProxy);
			info.setmSecBoundProxyServer(secondOuntbound);
			
			// An empty port becomes 0; "5060" becomes 5060. Non-digit text would make
			// Integer.valueOf throw NumberFormatException.
			if (!TextUtils.isEmpty(sipProxyPort)) {
				info.setmProxyServerPort(Integer.valueOf(sipProxyPort));
			} else {
				info.setmProxyServerPort(0);
			}

			if (!TextUtils.isEmpty(outboundPort)) {
				info.setmBoundProxyServerPort(Integer.valueOf(outboundPort));
			} else {
				info.setmBoundProxyServerPort(0);
			}
			if (!TextUtils.isEmpty(secondServerPort)) {
				info.setmSecProxyServerPort(Integer.valueOf(secondServerPort));
			} else {
				info.setmSecProxyServerPort(0);
			}
			if (!TextUtils.isEmpty(secondOutPort)) {
				info.setmSecBoundProxyServerPort(Integer.valueOf(secondOutPort));
			} else {
				info.setmSecBoundProxyServerPort(0);
			}

		// The id is copied from profileId, so a new profile keeps -1.
		info.setId(profileId);
		Log.i(TAG,"updateRegisterInfo() info ="+info);
		return true;
	}

	/**
	 * Sets configurationChanged when the two strings differ. Null against non-null counts as a
	 * change, while two nulls or two equal strings leave the flag as it was; the method never
	 * clears the flag.
	 */
	private void isConfigurationChange(String sipProxy, String savedValue) {
		if (sipProxy != null && savedValue != null
				&& !sipProxy.equals(savedValue)) {
			configurationChanged = true;
		}
		if (sipProxy == null && savedValue != null || sipProxy != null
				&& savedValue == null) {
			configurationChanged = true;
		}
	}

	/**
	 * Commits HAS_SETTING only when the screen was opened from "SettingRegisterAndFunction";
	 * otherwise cancelling writes nothing.
	 */
	protected void dealCancelIntent() {
		if(fromWhere == 5){
			editor.putString("HAS_SETTING", "SettingRegisterAndFunction");
			Log.i(TAG, "ManualBase->" + this.getLocalClassName());
			editor.commit();
		}
	}

	/**
	 * Maps the "From_Where" extra to fromWhere. Any other value, or no extra at all, leaves the
	 * static field unchanged from earlier instances.
	 */
	private void dealIntent() {
		Intent fromIntent = this.getIntent();
        String type = null;
        if(fromIntent != null){
            type = fromIntent.getStringExtra("From_Where");
        }
        if(type != null){
	    	if(type.equals("SettingRegisterAndFunction")){
	    		fromWhere = 5;
	    	}
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * super.onBackPressed finishes the activity, and the preference commit below still runs
	 * afterwards.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(fromWhere == 5){
			editor.putString("HAS_SETTING", "SettingRegisterAndFunction");
			Log.i(TAG, "ManualBase->" + this.getLocalClassName());
			editor.commit();
		}
	}

	public static final int DIALOG_NETWORK_3G = 100;

	/**
	 * Builds dialogs for the legacy showDialog mechanism, which reuses the created dialog on later
	 * calls with the same id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_NETWORK_3G: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_network_3g).setCancelable(true);
			return builder.create();
		}
		case DIALOG_NEED_DATA: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.setting_required_info)
					.setMessage(R.string.setting_required_info_phone)
					.setCancelable(true)
					.setPositiveButton(R.string.setting_confirm,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismissing through the activity keeps the managed dialog state in
							// step, so a later showDialog(DIALOG_NEED_DATA) can show it again.
							dismissDialog(DIALOG_NEED_DATA);
						}
					});
			return builder.create();
		}

		// Any id other than the two handled above is rejected with an exception.
		default:
			throw new IllegalArgumentException("Invalid dialog ID=" + id);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(mDbManager!=null){
				// Balances the open() in onCreate; any exception from close is ignored so
				// destruction always completes.
				mDbManager.close();
			}
		} catch (Exception e) {
		}
	
	}

}
