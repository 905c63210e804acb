/*
 * Shows the maintenance settings screen and keeps its three check boxes (show all call log,
 * orientation, Wi-Fi only) in step with the Settings singleton. Each box is set from the stored
 * value first and then given a listener that saves every change at once. Turning Wi-Fi only on can
 * stop SIP functions through stopFunctionOnlyWifi, and turning it off can start registration
 * through doRegister. Two rows open DebugActivity and BillingActivity. resetDefault checks the
 * current call state before it shows the factory dialog built in onCreateDialog, whose confirm
 * button sends two broadcasts.
 */
package com.obbefen.log;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.IncomingCallService;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.ManualBase;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;

public class MaintainSettings extends ManualBase {
	   private CheckBox mCheckBox;
	   private CheckBox orientationCheckBox;
	   private static final String TAG = "MaintainSettings";
	   private CheckBox calllogCheckBox;
	
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
		   setContentView(R.layout.maintenance_settings);
		   
		   calllogCheckBox = (CheckBox)findViewById(R.id.check_calllog);
		   // The if/else below gives the box the stored value, so a true setting checks it and
		   // anything else leaves it unchecked.
		   Boolean checked = Settings.getInstance().isShowAllCalllog();
		   if (checked) {
			   calllogCheckBox.setChecked(checked);
		   }
		   else {
			   calllogCheckBox.setChecked(false);
		   }
		   
		   // The listener is attached only after the initial setChecked, so restoring the stored
		   // state does not trigger a save or a call log update.
		   calllogCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Settings.getInstance().setShowAllCalllog(isChecked);
				Settings.getInstance().saveAndApply(MaintainSettings.this);
				// This runs after the new value has been saved, so the call log source is updated
				// only once the setting is stored.
				CallLogDataSource.getInstance(MaintainSettings.this).setSize(-1);
			}
			   
		   });
		   
		   orientationCheckBox = (CheckBox)findViewById(R.id.check_orientation);
		   Boolean isOrientaion = Settings.getInstance().isOrientaion();
		   if (isOrientaion) {
			   orientationCheckBox.setChecked(true);
		   }
		   else {
			   orientationCheckBox.setChecked(false);
		   }
		   
		   orientationCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Settings.getInstance().setOrientaion(isChecked);
				Settings.getInstance().saveAndApply(MaintainSettings.this);
				// Only unchecking changes the requested orientation, by locking it to portrait;
				// checking the box just stores the flag.
				if(!isChecked)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			   
		   });
		   
		   
		   mCheckBox =(CheckBox)findViewById(R.id.check_wifi);
		   checked = Settings.getInstance().isOnlyUseWifi();
		   if (checked) {
			   mCheckBox.setChecked(checked);
		   }
		   else {
			   mCheckBox.setChecked(false);
		   }
		   
		   mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean checked) {
				Settings.getInstance().setOnlyUseWifi(checked);
				// Unlike the other two boxes, this one saves through saveMaintainSettings rather
				// than saveAndApply.
				Settings.getInstance().saveMaintainSettings(MaintainSettings.this);
				if (checked) {
				    // When the box is checked, only network type 1 stops the services; type 2 or
				    // any other type leaves them running.
				    if (Utils.checkNetworkType() == 1) {
				    	//stop all service
				    	Log.i(TAG, "the network is 3G, user choose only wifi.");
				    	MaintainSettings.stopFunctionOnlyWifi();
				    	Toast.makeText(MaintainSettings.this, getString(R.string.setting_only_wifi_lost), Toast.LENGTH_LONG).show();
				    }
			    } else {
			    	// When the box is unchecked, network type 1 or 2 starts registration, but only
			    	// if mRegState is not 1. After stopFunctionOnlyWifi has set it to -1, the next
			    	// uncheck does register.
			    	if (Utils.checkNetworkType() == 1 || Utils.checkNetworkType() == 2) {
			    		//register
			    		Log.i(TAG, "not checed. wifi or 3g");
			    		if (TcServiceCallback.mRegState != 1) {
			    			Log.i(TAG, "start config parameters");
							MaintainSettings.this.doRegister();
						}
			    	}
			    }
			}
			   
		   });
		   
		  ((TextView)findViewById(R.id.setting_basic_txt)).setText(R.string.settings_Maintenance);
		  
		  
		  LinearLayout layout = (LinearLayout) findViewById(R.id.setting_profiles);
		  
		  LinearLayout layout2 =(LinearLayout) findViewById(R.id.setting_register);
		  ((TextView)layout2.findViewById(R.id.setting_item)).setText(R.string.settings_Maintenance_log);
		  
		  layout2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MaintainSettings.this, DebugActivity.class);
				startActivity(i);
			}
			   
		   });
		  
		  LinearLayout layout3 = (LinearLayout) findViewById(R.id.setting_wifi);
		  ((TextView)layout3.findViewById(R.id.setting_item)).setText(R.string.settings_device_wifi);
		  
		  
		  LinearLayout layout7 = (LinearLayout) findViewById(R.id.setting_vending_line);
		  ((TextView)layout7.findViewById(R.id.setting_vending_item)).setText(R.string.settings_vending_billing_title);
		  
		  layout7.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MaintainSettings.this, BillingActivity.class);
				startActivity(i);
			}
			   
		   });
		  
		  LinearLayout orientationLayout = (LinearLayout) findViewById(R.id.setting_orientation);
		  ((TextView)orientationLayout.findViewById(R.id.setting_orientation_item)).setText(R.string.settings_device_orientation);
	   }
	   
	   /**
	    * Starts DomainService with EXTRA_TYPE set to "OnlyUseWifi" in the start request; the
	    * activity does not wait for any result.
	    */
	   protected void doRegister() {
			//start service to register
			Intent intent = new Intent(this, DomainService.class);
			intent.putExtra("EXTRA_TYPE", "OnlyUseWifi");
			startService(intent);
		}
	   
	   /**
	    * Static, so it can be called without an activity instance. The steps run in a fixed order:
	    * cancel the SIP register, reset the phonebook data, stop the call manager, unregister, and
	    * finally set both shared status fields to -1.
	    */
	   public static void stopFunctionOnlyWifi() {
		   IncomingCallService.cancelSipRegister();
		   ProtoPhonebookState.getInstatnce().resetAllData();
		   TcCallManager.GetInstance().IGCPStop(1);
		   TcCallManager.GetInstance().Unregister(0);		   
		   TcServiceCallback.mRegState = -1;
		   TcServiceCallback.protocolStatus = -1;
	   }

	/**
	 * If mCurrentCallState is not 0, this shows a warning asking the user to end the call and
	 * returns without showing the factory dialog. Otherwise it asks showDialog for DIALOG_FACTORY,
	 * which onCreateDialog builds.
	 */
	private void resetDefault(){
		 int callState = TcServiceCallback.getInstance().mCurrentCallState;
    	    if (callState != 0) {
    	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(null).setIcon(android.R.drawable.stat_sys_warning).setMessage(R.string.setting_end_call_info).setCancelable(true);
                AlertDialog alert = builder.create();
                alert.show();
                // The message view can only be looked up after show(), because the dialog builds
                // its views when it is shown.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
    			
			 return;
		 }
		 this.showDialog(DIALOG_FACTORY);
	 }
	 /**
	  * Dialog id that onCreateDialog accepts; any other id makes it throw.
	  */
	 public static final int DIALOG_FACTORY = 10;
	 @Override
	protected Dialog onCreateDialog(int id) {
		 switch (id) {
	     case DIALOG_FACTORY:
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		// The positive button uses the cancel label and has an empty handler, so it just
	    		// closes the dialog. The negative button, with the ok label, sends the broadcasts.
	    		builder.setTitle(null).setIcon(android.R.drawable.stat_sys_warning).setMessage(R.string.setting_factory_titile).setCancelable(true)
                .setPositiveButton(R.string.setting_factory_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setNegativeButton(R.string.setting_factory_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	// The first broadcast has action "kill" and type
                            	// "com.obbefen.manual/set".
                            	Intent i = new Intent("kill");
                				i.setType("com.obbefen.manual/set");
                				// Because of setType, only receivers whose filter matches this
                				// MIME type as well as the "kill" action get this intent.
                				sendBroadcast(i);
              
                            	Intent ii = new Intent("kills");
                				// setAction replaces "kills", so this intent goes out with action
                				// "com.obbefen.m54.reset" only.
                				ii.setAction("com.obbefen.m54.reset");
                				sendBroadcast(ii);
                            	 
                            }							
                          });
                return builder.create();
	     // Any id other than DIALOG_FACTORY fails fast instead of returning a null dialog.
	     default:
	            throw new IllegalArgumentException("Invalid dialog ID=" + id);			 
		 }
	}
	 

	 @Override
	    public void onBackPressed() {
	    	super.onBackPressed();
	    	// After the superclass handles back, "HAS_SETTING" is cleared to an empty string
	    	// through the inherited editor and committed synchronously.
	    	this.editor.putString("HAS_SETTING", "");
			Log.i("MaintainSettings", "onBackPressed ManualBase->"+this.getLocalClassName());
			this.editor.commit();
			
	    }
	 
	   /**
	    * The lifecycle and title overrides from here on only call the superclass.
	    */
	   @Override
	   protected void onResume() {
		   super.onResume();
		   
	   }

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

		@Override
		protected void onStop() {
			super.onStop();
		}


		@Override
		protected void onStart() {
			super.onStart();
		}

		@Override
		protected void onTitleChanged(CharSequence title, int color) {
			super.onTitleChanged(title, color);
		}
}
