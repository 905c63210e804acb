package com.obbefen.m54.setting.ig7200;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ActivityAction;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.m54.R;
import com.obbefen.m54.setting.profiles.SettingRegisterAndFunction;
import com.obbefen.m54.support.Settings;

import java.util.Locale;

/**
 * Maintain IG Firmware UI class
 * 
 */
public class IGMaintainFirmware extends Activity implements
		View.OnClickListener,
		TcServiceCallback.IIGNewVersionInfoListener,
		TcServiceCallback.ILineStatus,
		TcServiceCallback.IOnIGApsStatus {
	/**
	 * Wait times are in seconds and are multiplied by 1000 when posted. For example, 10 * 60 = 600
	 * s, which is 600000 ms.
	 */
	private static final int CHECK_UPGRADE_WAIT_TIME = 15;
	private static final int CONFIRM_UPGRADE_WAIT_TIME = 30;
	private static final int OPERATE_UPGRADE_WAIT_TIME = 10 * 60;

	/**
	 * Message codes handled by mHandler.
	 */
	private static final int CHECK_UPGRADE_TIME_OUT = 101;
	private static final int CHECK_UPGRADE_RESPONSE = 102;
	private static final int OPERATE_UPGRADE_TIMEOUT = 103;
	private static final int CONFIRM_UPGRADE_TIME_OUT = 104;
	private static final int CHECK_UPGRADE_APS_STATUS = 105;
	private static final int TYPE_IG7200 = 0;
	private static final int TYPE_IG7600 = 1;
	/**
	 * Static, so each onCreate replaces it, and callbacks post to the handler of the most recently
	 * created instance.
	 */
	private static Handler mHandler;
	private Handler mOwnHandler; // handler created by this instance
    private String mNewVersionReleaseNote;// new version release note of IG system
	/**
	 * 0 means no new version and 1 means one is available.
	 */
	private int mHaveNewVersion; // have upgrade version info
	private String mNewVersionInfo; // new version info of IG system

	private static final int MODEL_IG7201 = 7201;
	private static final String TYPE_IG7200_TEXT = " IG7200_";
    private static final String TYPE_IG7600_TEXT = " IG7600_";   
    private static final String MODEL_IG7201_TEXT = " IG7201_";
	private ProgressDialog mProgressDialog; // the progress view while checking for upgrade
	private Button mButtonCheckUpgrade; // button to check upgrade
	private Button mButtonStartUpgrade; // button to start upgrade
	private Button mButtonCancelUpgrade; // button to cancel upgrade
	private TextView vIgVersionInfo; // textview to show IG version info
	private TextView vIgReleaseNote; // textview to show version program notes
	// Language type string
	private String LOCAL_LANGUAGE_EN = "Lang=EN"; // English
	private String LOCAL_LANGUAGE_CN = "Lang=CN"; // Simplified Chinese
	private String LOCAL_LANGUAGE_TW = "Lang=TW"; // Traditional Chinese

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get window style
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set content view
		setContentView(R.layout.ig_maintain_firmware);

		// Get preference data
		boolean isOrientaion = Settings.getInstance().isOrientaion();
		// Locked to portrait unless the orientation setting allows rotation.
		if (!isOrientaion) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// Portrait
		}

		// Initialize UI object
		mButtonCheckUpgrade = (Button) findViewById(R.id.check_upgrade_software);
		mButtonCheckUpgrade.setOnClickListener(this);

		mButtonStartUpgrade = (Button) findViewById(R.id.start_upgrade_software);
		mButtonStartUpgrade.setOnClickListener(this);
		mButtonCancelUpgrade = (Button) findViewById(R.id.cancel_upgrade_software);
		mButtonCancelUpgrade.setOnClickListener(this);
		vIgVersionInfo = (TextView) findViewById(R.id.ig_version_info);
        vIgReleaseNote = (TextView) findViewById(R.id.ig_release_note_text);  

		vIgVersionInfo.setText(getCurrentVersionInfo());
		mProgressDialog = new ProgressDialog(this);
		// The user can dismiss the dialog with back, but the check timeout stays pending and still
		// resets the text when it fires.
		mProgressDialog.setCancelable(true); 
		
		// Set Listener function
		TcServiceCallback.addIGNewVersionInfoListener(this);	

		// Add observer for line status
		TcServiceCallback.addLineStatus(this);
		
		// Handle check upgrade message
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case CHECK_UPGRADE_TIME_OUT:
					// Close wait dialog
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// A timeout is shown the same way as a "no new version" reply.
					vIgVersionInfo.setText(getUpgradeVersionInfo(0, null));					
					break;
				case CHECK_UPGRADE_RESPONSE:
					// Close wait dialog
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					// For a value of 1 this also arms the confirm timeout through
					// getUpgradeVersionInfo.
					vIgVersionInfo.setText(getUpgradeVersionInfo(mHaveNewVersion, mNewVersionInfo));

					if (mHaveNewVersion == 0) {
						vIgReleaseNote.setText(null);
					} else {
						vIgReleaseNote.setText(mNewVersionReleaseNote);
					}

					break;
				case OPERATE_UPGRADE_TIMEOUT:
					// If no operation happened within the wait time, display
					// warning message and logout.
					TcCallManager.GetInstance().LogoutIgSetup(1);
					Toast.makeText(IGMaintainFirmware.this,
									getString(R.string.ig_login_timeout),
									Toast.LENGTH_LONG).show();
					finishAndQuitMaintain();
					break;
				case CONFIRM_UPGRADE_TIME_OUT:
					// If confirm upgrade timeout, send message to cancel
					// upgrade and refresh UI.
					vIgVersionInfo.setText((getCurrentVersionInfo()));
					vIgReleaseNote.setText(null);
					mButtonCheckUpgrade.setVisibility(View.VISIBLE);
					mButtonStartUpgrade.setVisibility(View.GONE);
					mButtonCancelUpgrade.setVisibility(View.GONE);
					break;
				case CHECK_UPGRADE_APS_STATUS:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mButtonCheckUpgrade.setVisibility(View.VISIBLE);
					mButtonStartUpgrade.setVisibility(View.GONE);
					mButtonCancelUpgrade.setVisibility(View.GONE);
					vIgVersionInfo.setText(getString(R.string.ig_aps_not_available));
					break;
				default:
					break;
				}
			}

		};
		mOwnHandler = mHandler;

		// Initialize operating time out.
		// If no operation happens in time, display warning
		// message and logout.
		InitWaitOperateTimeout(0);    
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onResume() {
		// The APS status listener is set only while the activity is resumed and is removed again
		// in onPause.
		TcServiceCallback.setOnIGApsStatus(this);
		super.onResume();
	}

	@Override
	protected void onPause() {

		TcServiceCallback.removeOnIGApsStatus();
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Remove pending timeouts so none of them logs out or restarts the settings screen after
		// this activity is gone.
		mOwnHandler.removeMessages(CHECK_UPGRADE_TIME_OUT);
		mOwnHandler.removeMessages(OPERATE_UPGRADE_TIMEOUT);
		mOwnHandler.removeMessages(CONFIRM_UPGRADE_TIME_OUT);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		TcServiceCallback.delIGNewVersionInfoListener(this);
		TcServiceCallback.delLineStatus(this);
	}

	/**
	 * Click button to check, start or cancel upgrade
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Any button click, including cancel, restarts the 10-minute idle timer.
		InitWaitOperateTimeout(1);
		switch (v.getId()) {
		case R.id.check_upgrade_software:
			// The dialog and the check timeout are posted before the request is sent, so a reply
			// that arrives at once can still cancel the pending timeout in
			// onIGNewVersionDetailInfo.
			waitCheckUpgradeResponse();
			TcCallManager.GetInstance().CheckIGUpgrade(getLocalLanuage());
			break;
		case R.id.start_upgrade_software:
			showConfirmUpgradeDialog();
			break;
		case R.id.cancel_upgrade_software:
		    ActivityAction.setInstance(null);
			finish();
			break;
		default:
			break;
		}
	} 

	/**
	 * Start progress dialog and send message to stop the dialog
	 */
	private void waitCheckUpgradeResponse() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		Message msg = mHandler.obtainMessage();
		msg.what = CHECK_UPGRADE_TIME_OUT;
		mHandler.sendMessageDelayed(msg, CHECK_UPGRADE_WAIT_TIME * 1000);
	} 

/**
 * (Re)Start the operate timer which is used in onCreate and onClick
 * 
 * @param type
 *            0: init 1: restart
 */
	private void InitWaitOperateTimeout(int type) {

		// Type 0 posts without removing first and is used only once, from onCreate. Values other
		// than 0 and 1 do nothing.
		if (type == 0) {
			Message msg = mHandler.obtainMessage();
			msg.what = OPERATE_UPGRADE_TIMEOUT;
			mHandler.sendMessageDelayed(msg, OPERATE_UPGRADE_WAIT_TIME * 1000);
		} else if (type == 1) {
			// Remove first so only one idle timeout is ever pending.
			mHandler.removeMessages(OPERATE_UPGRADE_TIMEOUT);
			Message msg = mHandler.obtainMessage();
			msg.what = OPERATE_UPGRADE_TIMEOUT;
			mHandler.sendMessageDelayed(msg, OPERATE_UPGRADE_WAIT_TIME * 1000);
		}
	}
	

	private String getLocalLanuage() {
		// Locale.toString gives values such as "en_US" or "zh_TW". English is matched by
		// containment, while Chinese must start with "zh_CN" or "zh_TW". Anything else, such as
		// "zh_HK", falls back to English.
		String language = Locale.getDefault().toString();
		if (language.contains((Locale.ENGLISH).toString()))
		{
			return LOCAL_LANGUAGE_EN;
		}
		else if (language.startsWith((Locale.SIMPLIFIED_CHINESE).toString()))
		{
			return LOCAL_LANGUAGE_CN;
		}
		else if (language.startsWith((Locale.TRADITIONAL_CHINESE).toString()))
		{
			return LOCAL_LANGUAGE_TW;
		}
		else
		{
			return LOCAL_LANGUAGE_EN;
		} 	
	}

/**
 * Get current IG version information
 * 
 */
	private String getCurrentVersionInfo() {
		// Built as label + model tag + version, for example the label, then " IG7201_", then the
		// version. The 7201 model is checked only for type 0, and other types get no tag.
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.ig_current_version));

		if (IGSysInformation.getInstance().getType() == TYPE_IG7200) {
			
			//MODEL_IG7200
			if (IGSysInformation.getInstance().getModel() == MODEL_IG7201)
			{
				sb.append(MODEL_IG7201_TEXT);
			}
			else
			{
	            sb.append(TYPE_IG7200_TEXT);
			}
			
		} else if (IGSysInformation.getInstance().getType() == TYPE_IG7600) {	
            sb.append(TYPE_IG7600_TEXT);
		}	
		sb.append(IGSysInformation.getInstance().getVersion());	
		return sb.toString();
	}

	/**
	 * Get upgrade version information and update the buttons.
	 * 
	 * @param haveNewVersion
	 * @param newVersionInfo
	 * @return text to show in the version view
	 */
	private String getUpgradeVersionInfo(int haveNewVersion, String newVersionInfo) {
		// Besides building the text, this sets the button visibility. A value other than 0 or 1
		// returns an empty string and leaves the buttons unchanged.
		StringBuffer sb = new StringBuffer();

		if (haveNewVersion == 0) {  
			mButtonCheckUpgrade.setVisibility(View.VISIBLE);
			mButtonStartUpgrade.setVisibility(View.GONE);
			mButtonCancelUpgrade.setVisibility(View.GONE);	        
            sb.append(getString(R.string.ig_update_not_available));  
		}
		else if (haveNewVersion == 1)
		{ 
			mButtonCheckUpgrade.setVisibility(View.GONE);
			mButtonStartUpgrade.setVisibility(View.VISIBLE);
			mButtonCancelUpgrade.setVisibility(View.VISIBLE);			
			sb.append(getString(R.string.ig_update_available));			
			sb.append(newVersionInfo);
			
			
			// Once an upgrade is offered, it must be started within 30 s (30 * 1000 = 30000 ms),
			// or CONFIRM_UPGRADE_TIME_OUT resets the screen to the current version.
			Message msg = mHandler.obtainMessage();
			msg.what = CONFIRM_UPGRADE_TIME_OUT;
			mHandler.sendMessageDelayed(msg, CONFIRM_UPGRADE_WAIT_TIME * 1000);
		}

		return sb.toString();
	} 

	/**
	 * Receive new version information.
	 * 
	 * @param haveNewVersion
	 * @param newVersionInfo
	 * @param newVersionReleaseNote
	 */
	public void onIGNewVersionDetailInfo(int haveNewVersion, String newVersionInfo, String newVersionReleaseNote) {
		// The handler reads these fields when CHECK_UPGRADE_RESPONSE runs, so they are stored
		// before the message is posted.
		this.mHaveNewVersion = haveNewVersion;
		this.mNewVersionInfo = newVersionInfo; 
		this.mNewVersionReleaseNote = newVersionReleaseNote;

		// Drop the pending check timeout so it cannot later overwrite this result with "not
		// available".
		mHandler.removeMessages(CHECK_UPGRADE_TIME_OUT);

		// Refresh UI display
		Message msg = mHandler.obtainMessage();
		msg.what = CHECK_UPGRADE_RESPONSE;
		mHandler.sendMessage(msg);
	}

	/**
	 * Show dialog to confirm upgrading IG firmware
	 */
	protected void showConfirmUpgradeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(IGMaintainFirmware.this);
		builder.setTitle(getString(R.string.ig_start_upgrade_software));
		builder.setMessage(getString(R.string.ig_upgrade_warning_m54));
		builder.setNegativeButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirm starts the upgrade, logs out and leaves the screen in that
						// order.
						TcCallManager.GetInstance().StartIGUpgrade();
						TcCallManager.GetInstance().LogoutIgSetup(0);
						finishAndQuitMaintain();
					}
				});
		builder.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * If exit upgrade, maintain function, then return upgrade entrance.
	 */
	private void finishAndQuitMaintain() {
		// Goes back to the profile settings screen with the edit action before this activity
		// finishes.
		Intent intent = new Intent(this, SettingRegisterAndFunction.class);
		intent.setAction("com.obbefen.m54.setting.profiles.edit");
		startActivity(intent);
		finish();
		ActivityAction.destroyActivity();
	}

	/**
	 * Callback function when line status changed.
	 * 
	 * @param linestatus
	 */
	public void onLineStatus(int linestatus) {
		// Any status other than 1 logs out and leaves this screen, on the UI thread.
		if (linestatus != 1) {
			runOnUiThread(new Runnable() {
				public void run() {
					TcCallManager.GetInstance().LogoutIgSetup(0);
					Toast.makeText(IGMaintainFirmware.this,
							R.string.ig_settings_offline, Toast.LENGTH_SHORT).show();
					finishAndQuitMaintain();
				}
			});
		}
	}

	/**
	 * The IG APS status is changed call base on this function.
	 * 
	 */
	@Override
	public void onIGApsStatus(int iAPSStatus) {
		// Only status 1 acts. It ends the check wait and shows that APS is not available.
		if (iAPSStatus == 1) {
			mHandler.removeMessages(CHECK_UPGRADE_TIME_OUT);
			// Refresh UI display
			Message msg = mHandler.obtainMessage();
			msg.what = CHECK_UPGRADE_APS_STATUS;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Re-inflating gives new views, so loadUIComponent must copy visibility and text across or
		// the screen loses the check result.
		setContentView(R.layout.ig_maintain_firmware);
		
		loadUIComponent();
	}
	
	
	private void loadUIComponent() {
		
		//Backup current variable value
		int iCheckUpgradeViewStatus = mButtonCheckUpgrade.getVisibility(); 
		int iStartUpgradeViewStatus = mButtonStartUpgrade.getVisibility();
		int iCancelUpgradeViewStatus = mButtonCancelUpgrade.getVisibility();
		String sIgVersionInfo = vIgVersionInfo.getText().toString();
		String sIgReleaseNote = vIgReleaseNote.getText().toString();	
		
		// Initialize UI object
		mButtonCheckUpgrade = (Button) findViewById(R.id.check_upgrade_software);
		mButtonCheckUpgrade.setOnClickListener(this);
		// Restore the state captured from the replaced views.
		mButtonCheckUpgrade.setVisibility(iCheckUpgradeViewStatus);
		
		mButtonStartUpgrade = (Button) findViewById(R.id.start_upgrade_software);
		mButtonStartUpgrade.setOnClickListener(this);
		mButtonStartUpgrade.setVisibility(iStartUpgradeViewStatus);
		
		mButtonCancelUpgrade = (Button) findViewById(R.id.cancel_upgrade_software);
		mButtonCancelUpgrade.setOnClickListener(this);
		mButtonCancelUpgrade.setVisibility(iCancelUpgradeViewStatus);
		
		vIgVersionInfo = (TextView) findViewById(R.id.ig_version_info);
        vIgReleaseNote = (TextView) findViewById(R.id.ig_release_note_text);  

		vIgVersionInfo.setText(sIgVersionInfo);
		vIgReleaseNote.setText(sIgReleaseNote);		
	}

}
