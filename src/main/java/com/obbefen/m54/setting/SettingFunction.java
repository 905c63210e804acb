/*
 * Edits the call-feature part of a profile: DND for ICM and trunk calls, call waiting, four kinds
 * of call forwarding, mic and play gain, and the trunk and ICM ringtones. onCreate seeds every
 * control from the Settings singleton and the PREF_SETTING preferences. The Done button validates
 * the forward destinations, writes the values back to Settings, sends them to TcCallManager as one
 * XML string, stores them on the profile row through CallLogDataSource, then refreshes the
 * notification and icon. Gain and ringtone choices take effect as soon as each dialog is
 * confirmed. Ringtone lists load on a worker thread and reach the picker dialog through the
 * handler after a fixed delay.
 */
package com.obbefen.m54.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.Media;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.config.Config;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.Logger;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.setting.profiles.FunctionInfo;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.MyRingtones;
import com.obbefen.m54.support.RingtonesManagerDbAdapter;
import com.obbefen.m54.support.Settings;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SettingFunction extends ManualBase implements View.OnClickListener,
		TcServiceCallback.ICallStateListener {
	private static final String TAG = "SettingFunction";

	private CheckBox dndIcm;

	private CallLogDataSource mDbManager;
	private CheckBox dndTrunk;
	private CheckBox callWaiting;
	private CheckBox callWaitingTone;
	private EditText alwaysForDes;
	private CheckBox alwaysForIcm;
	private CheckBox alwaysForTrunk;
	private EditText busyForDes;
	private CheckBox busyForIcm;
	private CheckBox busyForTrunk;
	private EditText noAnswerForDes;
	private EditText noAnswerForTime;
	private CheckBox noAnswerForIcm;
	private CheckBox noAnserForTrunk;
	private EditText dndForDes;
	private CheckBox dndForIcm;
	private CheckBox dndForTrunk;
	private Button nextButton;
	private Button cancelButton;
	/**
	 * Loaded from Settings in onCreate only to seed the ICM and trunk check boxes; the save path
	 * computes local values of the same names from the boxes, so these fields are never read after
	 * startup.
	 */
	private int alwaysForType;
	private int busyForType;
	private int dndForType;
	/**
	 * Encodes both DND boxes in one number: 0 neither, 1 ICM only, 2 trunk only, 3 both, as
	 * decoded in onCreate and rebuilt on save.
	 */
	private int dndType;
	private int noAnswerForType;

	private RelativeLayout trunkRing;
	private RelativeLayout icmRing;

	private RingSettingAdapter ringAdapter;
	private TextView mTrunkRingingTone;
	private TextView mIcmRingingTone;

	/**
	 * Spinner shown while ringtones load; it is hidden by the LOAD_RINGTONE_TIMEOUT message and
	 * cancelled in onDestroy.
	 */
	private ProgressDialog m_RingDialog = null;
	/**
	 * Message codes for the handler; the first fires one second after a load finishes, and the
	 * other two start a load for the ICM or trunk picker.
	 */
	private final int LOAD_RINGTONE_TIMEOUT = 100;
	private final int SHOW_ICM_RINGTONE_DIALOG = 2000;
	private final int SHOW_TRUNK_RINGTONE_DIALOG = 2001;

	private LinearLayout setFor3054;
	/**
	 * Set to 5 when launched with From_Where "SettingRegisterAndFunction", and checked in
	 * onBackPressed; being static, the value stays for later instances in the same process.
	 */
	private static int fromWhere_function = 0;
	private TextView micGainShow;
	private LinearLayout setMicGain;

	/**
	 * Holds the choice made while the mic gain dialog is open, so that leaving the dialog without
	 * confirming keeps storeMicChooseItem unchanged.
	 */
	private int storeMicChooseItemTem;
	private int storeMicChooseItem;

	private TextView playGainShow;
	private LinearLayout setPlayGain;

	private int storePlayChooseItemTem;
	private int storePlayChooseItem;
	/**
	 * Row id of the profile being edited, taken from the "id" extra; it stays -1 when no extras
	 * are present and is passed to every CallLogDataSource update.
	 */
	private int id = -1;
	/**
	 * Built fresh on each save, it maps the current thread id to the notification icon resource
	 * and is handed to ErrorCodeSubject.
	 */
	private  HashMap<Long ,Integer> mHashMap;
	/**
	 * Registers for call-state callbacks first, which onDestroy removes, then fills every control
	 * from stored settings before listeners are attached, so the initial setText calls do not
	 * reach mTextWatcher.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TcServiceCallback.addCallSateListener(this);
		setContentView(R.layout.act_setting_t_function);

		String fromw = null;
		Intent fromIntent = getIntent();
		if(fromIntent != null)
		fromw = fromIntent.getStringExtra("From_Where");
		// Any other value, or a missing intent, leaves fromWhere_function at whatever it already
		// holds.
		if(fromw != null && fromw.equals("SettingRegisterAndFunction"))
		{
			fromWhere_function = 5;
		}
		
		// Reads the profile row id; a missing "id" key also yields -1.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		   id=bundle.getInt("id",-1);
		mDbManager = CallLogDataSource.getInstance(this);

		TextView headerText;

		headerText = (TextView) findViewById(R.id.setting_basic_txt);
		headerText.setText(R.string.setting_function);

		nextButton = (Button) findViewById(R.id.setting_next);
		nextButton.setText(R.string.setting_done);
		nextButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.setting_cancel);
		cancelButton.setOnClickListener(this);

		dndType = Settings.getInstance().getDndType();
		
		dndIcm = (CheckBox)findViewById(R.id.setting_dnd_icm);
		dndTrunk = (CheckBox)findViewById(R.id.setting_dnd_trunk);
		
		// Decodes dndType into the two boxes, for example 3 checks both and 2 checks only the
		// trunk box.
		if (dndType == 1 || dndType == 3) {
			dndIcm.setChecked(true);
		} else {
			dndIcm.setChecked(false);
		}

		if (dndType == 2 || dndType == 3) {
			dndTrunk.setChecked(true);
		} else {
			dndTrunk.setChecked(false);
		}

		callWaiting = (CheckBox) findViewById(R.id.setting_call_waiting);
		callWaiting.setChecked(Settings.getInstance().isCallWaiting());

		callWaitingTone = (CheckBox) findViewById(R.id.setting_callwaiting_tone);
		callWaitingTone.setChecked(Settings.getInstance()
				.isCallWaitingTone());

		alwaysForDes = (EditText) findViewById(R.id.setting_always_forward_dst);
		alwaysForDes.setText(Settings.getInstance()
				.getAlwaysForwardDst());
		
		alwaysForIcm = (CheckBox)findViewById(R.id.alwarys_icm);
		alwaysForTrunk = (CheckBox)findViewById(R.id.always_trunk);
		alwaysForType = Settings.getInstance().isAlwaysForward();
		// FORWARD_TYPE_ALL checks both boxes, FORWARD_TYPE_ICM or FORWARD_TYPE_TRUNK checks one,
		// and any other value leaves both unchecked; the same pattern repeats for busy, no-answer
		// and DND forwarding below.
		if (alwaysForType == Config.FORWARD_TYPE_ICM || alwaysForType == Config.FORWARD_TYPE_ALL) {
			alwaysForIcm.setChecked(true);
		} else {
			alwaysForIcm.setChecked(false);
		}
		if (alwaysForType == Config.FORWARD_TYPE_TRUNK || alwaysForType == Config.FORWARD_TYPE_ALL) {
			alwaysForTrunk.setChecked(true);
		} else {
			alwaysForTrunk.setChecked(false);
		}

		busyForDes = (EditText) findViewById(R.id.setting_busy_forward_dst);
		busyForDes.setText(Settings.getInstance().getBusyForwardDst());
		
		busyForIcm = (CheckBox)findViewById(R.id.busy_icm);
		busyForTrunk = (CheckBox)findViewById(R.id.busy_trunk);
		busyForType = Settings.getInstance().isBusyForward();
		if (busyForType == Config.FORWARD_TYPE_ICM || busyForType == Config.FORWARD_TYPE_ALL) {
			busyForIcm.setChecked(true);
		} else {
			busyForIcm.setChecked(false);
		}
		if (busyForType == Config.FORWARD_TYPE_TRUNK || busyForType == Config.FORWARD_TYPE_ALL) {
			busyForTrunk.setChecked(true);
		} else {
			busyForTrunk.setChecked(false);
		}
		
		noAnswerForDes = (EditText) findViewById(R.id.setting_noanver_forward_dst);
		noAnswerForDes.setText(Settings.getInstance()
				.getNoAnserForDst());
		noAnswerForTime = (EditText) findViewById(R.id.setting_dnd_forward_time);
		noAnswerForTime.setText(Settings.getInstance()
				.getNoAnserForTime());
		
		noAnswerForIcm = (CheckBox)findViewById(R.id.no_answer_icm);
		noAnserForTrunk = (CheckBox)findViewById(R.id.no_answer_trunk);
		noAnswerForType = Settings.getInstance().getNoAnserType();
		if (noAnswerForType == Config.FORWARD_TYPE_ICM || noAnswerForType == Config.FORWARD_TYPE_ALL) {
			noAnswerForIcm.setChecked(true);
		} else {
			noAnswerForIcm.setChecked(false);
		}
		if (noAnswerForType == Config.FORWARD_TYPE_TRUNK || noAnswerForType == Config.FORWARD_TYPE_ALL) {
			noAnserForTrunk.setChecked(true);
		} else {
			noAnserForTrunk.setChecked(false);
		}
		
		dndForDes = (EditText) findViewById(R.id.setting_dnd_forward_dst);
		dndForDes.setText(Settings.getInstance().getDndForwardDst());
		
		dndForIcm = (CheckBox)findViewById(R.id.dnd_for_icm);
		dndForTrunk = (CheckBox)findViewById(R.id.dnd_for_trunk);
		dndForType = Settings.getInstance().getDndForwardType();
		if (dndForType == Config.FORWARD_TYPE_ICM || dndForType == Config.FORWARD_TYPE_ALL) {
			dndForIcm.setChecked(true);
		} else {
			dndForIcm.setChecked(false);
		}
		if (dndForType == Config.FORWARD_TYPE_TRUNK || dndForType == Config.FORWARD_TYPE_ALL) {
			dndForTrunk.setChecked(true);
		} else {
			dndForTrunk.setChecked(false);
		}
		
		
		// When appType is 0 the extra section and its caption are hidden, and the five DND views
		// go too if the system reports no DND support.
		if (TcServiceCallback.appType == 0) {
			setFor3054 = (LinearLayout) findViewById(R.id.set_for_3054);
			setFor3054.setVisibility(View.GONE);
			findViewById(R.id.set_for_3054_txt).setVisibility(View.GONE);
			if (!(IGSysInformation.getInstance().checkSupportDND())) {
				findViewById(R.id.setting_dnd).setVisibility(View.GONE);
				findViewById(R.id.setting_dnd_icm).setVisibility(View.GONE);
				findViewById(R.id.setting_dnd_trunk).setVisibility(View.GONE);
				findViewById(R.id.setting_icm_dnd_txt).setVisibility(View.GONE);
				findViewById(R.id.setting_trunk_dnd_txt).setVisibility(View.GONE);
			}
		}

		trunkRing = (RelativeLayout) findViewById(R.id.trunk_layout);
		icmRing = (RelativeLayout) findViewById(R.id.icm_layout);
		trunkRing.setOnClickListener(this);
		icmRing.setOnClickListener(this);


		mTrunkRingingTone = (TextView) findViewById(R.id.trunk_ringing_tone);
		mIcmRingingTone = (TextView) findViewById(R.id.icm_ringing_tone);
		// The labels come from PREF_SETTING through getRingToneName, not from Settings, so they
		// match what the picker dialog saves.
		mTrunkRingingTone.setText(getRingToneName(TRUNK_TYPE));
		mIcmRingingTone.setText(getRingToneName(ICM_TYPE));
		
		// Created once here and reused for every ringtone load.
		m_RingDialog = new ProgressDialog(this);
		m_RingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_RingDialog.setTitle(getString(R.string.load_ringtones));
		m_RingDialog.setMessage(getString(R.string.load_ringtones_waiting));
		
		setMicGain = (LinearLayout)findViewById(R.id.setting_mic_gain);
		setMicGain.setOnClickListener(this);
		
		setPlayGain= (LinearLayout)findViewById(R.id.setting_play_gain);
        setPlayGain.setOnClickListener(this);
        // Both gain rows read PREF_SETTING, so findViewById for their labels happens inside these
        // helpers before the first setText.
        initMicGainPart();
        initPlayGainPart();
		// mActivity must be set before the watcher is added, because the watcher only shows its
		// toasts when mActivity is non-null.
		mActivity = this;
		noAnswerForTime.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Shows the stored mic gain level; a missing MIC_GAIN key gives level 2, the normal label.
	 */
	private void initMicGainPart() {
       micGainShow = (TextView)findViewById(R.id.mic_gain_set);
       SharedPreferences prefs = getSharedPreferences("PREF_SETTING", 0);
       storeMicChooseItem = prefs.getInt("MIC_GAIN", 2);
       setMicGainShow(storeMicChooseItem);
	}
    private void  initPlayGainPart(){
    	playGainShow =(TextView)findViewById(R.id.paly_gain_set);
    	SharedPreferences prefs = getSharedPreferences("PREF_SETTING", 0);
    	storePlayChooseItem = prefs.getInt("PLAY_GAIN", 2);
    	setPlayGainShow(storePlayChooseItem);
    }

	/**
	 * Maps a level 0 to 4 to its label; any other value leaves the current text unchanged.
	 */
	private void setMicGainShow(int storeChooseItem) {
		switch (storeChooseItem) {
		case 0: 
			micGainShow.setText(getString(R.string.mic_gain_lowest));
			break;
		case 1: 
			micGainShow.setText(getString(R.string.mic_gain_low));
			break;
		case 2: 
			micGainShow.setText(getString(R.string.mic_gain_normal));
			break;
		case 3:
			micGainShow.setText(getString(R.string.mic_gain_high));
			break;
		case 4: 
			micGainShow.setText(getString(R.string.mic_gain_highest));
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Uses the same five mic_gain labels as the mic row, since both scales have five levels.
	 */
	private void setPlayGainShow(int storeChooseItem) {
		switch (storeChooseItem) {
		case 0: 
			playGainShow.setText(getString(R.string.mic_gain_lowest));
			break;
		case 1: 
			playGainShow.setText(getString(R.string.mic_gain_low));
			break;
		case 2: 
			playGainShow.setText(getString(R.string.mic_gain_normal));
			break;
		case 3:
			playGainShow.setText(getString(R.string.mic_gain_high));
			break;
		case 4: 
			playGainShow.setText(getString(R.string.mic_gain_highest));
			break;
		default:
			break;
		}
	}	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Stops a preview ringtone and cancels the open picker, then dismisses the spinner; cancel
	 * exceptions are caught so teardown continues.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.delCallStateListener(this);
		stopTestRinging();
		if (m_RingDialog != null) {
			try {
				m_RingDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Repeats the appType 0 hiding from onCreate, and also hides the ICM DND box when DND is not
	 * supported.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, " setting function," + TcServiceCallback.appType);

		if (TcServiceCallback.appType == 0) {
			setFor3054 = (LinearLayout) findViewById(R.id.set_for_3054);
			setFor3054.setVisibility(View.GONE);
			if (!(IGSysInformation.getInstance().checkSupportDND())) {
				dndIcm.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dispatches clicks from the two ringtone rows, the two gain rows, Cancel and Done, which
	 * saves.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The ringtone type is stored in RingType before the message is posted, because the
		// handler later opens the picker for RingType after loading.
		case R.id.trunk_layout:
			RingType = TRUNK_TYPE;
			Message msg1 = new Message();
			msg1.what = SHOW_TRUNK_RINGTONE_DIALOG;
			handler.sendMessage(msg1);
			
			
			break;
		case R.id.icm_layout:
			RingType = ICM_TYPE;
			Message msg2 = new Message();
			msg2.what = SHOW_ICM_RINGTONE_DIALOG;
			handler.sendMessage(msg2);
			
			
			
			break;
		case R.id.setting_mic_gain:
			showMicGainSetDialog();
			break;
		case R.id.setting_play_gain:
			showPlayGainSetDialog();
			break;
		case R.id.setting_cancel:
			finish();
			break;
		// Saving needs lineStatus to equal 1; otherwise a toast is shown and nothing is written.
		case R.id.setting_next:

			TcServiceCallback.getInstance();
			if (TcServiceCallback.lineStatus != 1) 
			{
				Toast.makeText(v.getContext(), R.string.offline_save_disable,
						Toast.LENGTH_SHORT).show();
				return;
			}	

			String alwayess = alwaysForDes.getText().toString();
			String busuess = busyForDes.getText().toString();
			String notanswers = noAnswerForDes.getText().toString();
			String dndes = dndForDes.getText().toString();
			boolean isPlan = false;
			
			// All four destinations are checked before returning, so every one that
			// Utils.isInNumberPlan accepts is reset to its stored value at once and a single error
			// dialog is shown.
			if (alwayess != null && Utils.isInNumberPlan(alwayess)) {
				Log.i(TAG, "always forward dest is in number plan");
				alwaysForDes.setText(Settings.getInstance().getAlwaysForwardDst());
				isPlan = true;
			}
			if (busuess != null && Utils.isInNumberPlan(busuess)) {
				Log.i(TAG, "busy forward dest is in number plan");
				busyForDes.setText(Settings.getInstance().getBusyForwardDst());
				isPlan = true;
			}
			if (notanswers != null && Utils.isInNumberPlan(notanswers)) {
				Log.i(TAG, "no answer forward dest is in number plan");
				noAnswerForDes.setText(Settings.getInstance().getNoAnserForDst());
				isPlan = true;
			}
			if (dndes != null && Utils.isInNumberPlan(dndes)) {
				Log.i(TAG, "dnd forward dest is in number plan");
				dndForDes.setText(Settings.getInstance().getDndForwardDst());
				isPlan = true;
			}
			// The break leaves onClick with nothing saved and the activity still open, so the user
			// can correct the fields.
			if (isPlan) {
				Log.i(TAG, "some cfw is in number plan, so return");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog mDialog = null;
				builder.setTitle(R.string.setting_cfw_error)
					   .setMessage(R.string.setting_cfw_info)
					   .setCancelable(true)
					   .setPositiveButton(R.string.setting_confirm, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				mDialog = builder.create();
				mDialog.show();
				break;
			}
			
			// Settings are written before the XML is sent and before saveAndApply, so the later
			// notification checks read the new values.
			Settings.getInstance().setIcmDnd(dndIcm.isChecked());
			Settings.getInstance().setTrunkDnd(dndTrunk.isChecked());
			Log.i(TAG, "SettingFunction() setIcmDnd"+dndIcm.isChecked() );
			
			Settings.getInstance().setCallWaiting(
					callWaiting.isChecked());
			Settings.getInstance().setCallWaitingTone(
					callWaitingTone.isChecked());
			Settings.getInstance().setAlwaysForwardDst(
					alwaysForDes.getText().toString());
			Settings.getInstance().setBusyForwardDst(
					busyForDes.getText().toString());
			Settings.getInstance().setNoAnserForDst(
					noAnswerForDes.getText().toString());
			Settings.getInstance().setNoAnserForTime(
					noAnswerForTime.getText().toString());
			Settings.getInstance().setDndForwardDst(
					dndForDes.getText().toString());

			// Rebuilds the DND code from the boxes, for example ICM checked and trunk unchecked
			// gives 1.
			int dndType;
			if(dndIcm.isChecked()) {
				if(dndTrunk.isChecked()) {
					dndType = 3;
				} else {
					dndType = 1;
				}
			} else {
				if(dndTrunk.isChecked()) {
					dndType = 2;
				} else {
					dndType = 0;
				}	
			}
			Settings.getInstance().setDndType(dndType);
			
			// Each forward type follows one rule: both boxes give FORWARD_TYPE_ALL, one box gives
			// FORWARD_TYPE_ICM or FORWARD_TYPE_TRUNK, and none gives FORWARD_TYPE_NONE.
			int alwaysForType;
			if (alwaysForIcm.isChecked()) {
				if (alwaysForTrunk.isChecked()) {
					alwaysForType = Config.FORWARD_TYPE_ALL;
				} else {
					alwaysForType = Config.FORWARD_TYPE_ICM;
				}
			} else {
				if (alwaysForTrunk.isChecked()) {
					alwaysForType = Config.FORWARD_TYPE_TRUNK;
				} else {
					alwaysForType = Config.FORWARD_TYPE_NONE; //0x03both of them not 
				}
			}
			Settings.getInstance().setAlwaysForward(alwaysForType);
			
			int busyForType;
			if (busyForIcm.isChecked()) {
				if (busyForTrunk.isChecked()) {
					busyForType = Config.FORWARD_TYPE_ALL;
				} else {
					busyForType = Config.FORWARD_TYPE_ICM;
				}
			} else {
				if (busyForTrunk.isChecked()) {
					busyForType = Config.FORWARD_TYPE_TRUNK;
				} else {
					busyForType = Config.FORWARD_TYPE_NONE;
				}
			}
			Settings.getInstance().setBusyForward(busyForType);
			
			int noAswerType;
			if (noAnswerForIcm.isChecked()) {
				if (noAnserForTrunk.isChecked()) {
					noAswerType = Config.FORWARD_TYPE_ALL;
				} else {
					noAswerType = Config.FORWARD_TYPE_ICM;
				}
			} else {
				if (noAnserForTrunk.isChecked()) {
					noAswerType = Config.FORWARD_TYPE_TRUNK;
				} else {
					noAswerType = Config.FORWARD_TYPE_NONE;
				}
			}
			Settings.getInstance().setNoAnserType(noAswerType);
			
			int dndForType;
			if (dndForIcm.isChecked()) {
				if (dndForTrunk.isChecked()) {
					dndForType = Config.FORWARD_TYPE_ALL;
				} else {
					dndForType = Config.FORWARD_TYPE_ICM;
				}
			} else {
				if (dndForTrunk.isChecked()) {
					dndForType = Config.FORWARD_TYPE_TRUNK;
				} else {
					dndForType = Config.FORWARD_TYPE_NONE;
				}
			}
			Settings.getInstance().setDndForwardType(dndForType);

			// The XML written to System_DND uses the same 0 to 3 code as dndType, derived again
			// from the boxes.
			String strConfig = "<Config>";
			if(dndIcm.isChecked()) {
				if(dndTrunk.isChecked()) {
					strConfig += "<System_DND>3</System_DND>";
				} else {
					strConfig += "<System_DND>1</System_DND>";
				}
				
			} else {
				if(dndTrunk.isChecked()) {
					strConfig += "<System_DND>2</System_DND>";
				} else {
					strConfig += "<System_DND>0</System_DND>";
				}
			}
			
			// The type tags carry the numeric Config constants chosen above.
			strConfig += "<Line_FwdAlwaysType>" + alwaysForType + "</Line_FwdAlwaysType>";
			strConfig += "<Line_FwdBusyType>" + busyForType + "</Line_FwdBusyType>";
			strConfig += "<Line_FwdNoAnswerType>" + noAswerType + "</Line_FwdNoAnswerType>";
			strConfig += "<Line_FwdDndType>" + dndForType + "</Line_FwdDndType>";
			
			String settign = "";
			// Boolean options are sent as "1" or "0".
			settign = callWaiting.isChecked() ? "1" : "0";

			strConfig += "<System_CallWaiting>" + settign
					+ "</System_CallWaiting>";
			settign = callWaitingTone.isChecked() ? "1" : "0";
			strConfig += "<System_CallWaitingTone>"
					+ settign + "</System_CallWaitingTone>";


			// Destinations and the no-answer time are added to the XML exactly as typed, with no
			// escaping.
			settign = alwaysForDes.getText().toString();
			strConfig += "<Line_FwdAlways>" + settign + "</Line_FwdAlways>";
			settign = busyForDes.getText().toString();
			strConfig += "<Line_FwdBusy>" + settign + "</Line_FwdBusy>";
			settign = noAnswerForDes.getText().toString();
			strConfig += "<Line_FwdNoAnswer>" + settign + "</Line_FwdNoAnswer>";
			settign = noAnswerForTime.getText().toString();
			strConfig += "<Line_NoAnswerTime>" + settign + "</Line_NoAnswerTime>";
			settign = dndForDes.getText().toString();
			strConfig += "<Line_FwdDnd>" + settign + "</Line_FwdDnd>";

			strConfig += "</Config>";
			Log.i(TAG, strConfig);
			// Sends the whole configuration in one call; all tags go in one Config element.
			TcCallManager.GetInstance().Config(strConfig);
			

			// Applied after the XML is sent, so the stored settings and the engine get the same
			// values.
			Settings.getInstance().saveAndApply(this);
			// The first argument is 1 only when ICM DND is checked; the full DND code is added
			// afterwards through setDndType.
			FunctionInfo fInfo = new FunctionInfo(dndIcm.isChecked()?1 : 0 ,
					callWaiting.isChecked()?1 : 0,
					callWaitingTone.isChecked()?1 : 0,
					alwaysForDes.getText().toString(),
					busyForDes.getText().toString(),
					noAnswerForDes.getText().toString(),
					noAnswerForTime.getText().toString(),
					dndForDes.getText().toString());
			fInfo.setDndType(dndType);
			fInfo.setAlwaysForwardType(alwaysForType);
			fInfo.setBusyForwardDstType(busyForType);
			fInfo.setNoAnswerForwardType(noAswerType);
			fInfo.setDndForwardType(dndForType);
			fInfo.setId(id);
			
			Log.i(TAG, "SetttingsFunction strConfig ="+strConfig);
			
			// Writes the profile row selected by id, which may be -1 when the activity was opened
			// without one.
			CallLogDataSource.getInstance(SettingFunction.this).updataFunction(fInfo,id);
			
			
			NotificationMgr Nmgr = NotificationMgr.getDefault();
			// Chooses one notification in priority order, and the type number stored with it
			// follows that order: 1 forwarding, 2 DND, 3 busy or no-answer forwarding, 4
			// registered with nothing active, 0 not logged in.
			if(Settings.getInstance().isLoggedIn()) {
				// Because && binds tighter than ||, this is true when always-forward has a
				// destination and a type, or when DND-forward has a type and a destination while
				// DND is on (dndType above 0).
				if(!TextUtils.isEmpty(Settings.getInstance().getAlwaysForwardDst())
						&&(Settings.getInstance().isAlwaysForward()!= Config.FORWARD_TYPE_NONE) 
						|| ((Settings.getInstance().getDndForwardType() != Config.FORWARD_TYPE_NONE) 
								&& !TextUtils.isEmpty(Settings.getInstance().getDndForwardDst())
								&& (Settings.getInstance().getDndType() > 0))) {
						Nmgr.updateAlwaysForwardNotification();
						Nmgr.setNotificationType(1);
				} else if (Settings.getInstance().getDndType() > 0) {
					Nmgr.updatesetDNDNotification();
					Nmgr.setNotificationType(2);
				} else if((!TextUtils.isEmpty(Settings.getInstance().getBusyForwardDst()) 
						&& (Settings.getInstance().isBusyForward() != Config.FORWARD_TYPE_NONE))
						|| (!TextUtils.isEmpty(Settings.getInstance().getNoAnserForDst())
								&& Settings.getInstance().getNoAnserType() != Config.FORWARD_TYPE_NONE)) {
					// Reached when busy or no-answer forwarding has both a destination and a type.
					Nmgr.updateBusyOrNOAnswerForwardNotification();
					 Nmgr.setNotificationType(3);
				} else {
					Nmgr.updateRegisterNotification();
					 Nmgr.setNotificationType(4);
				}
			} else {
				Nmgr.updateUnRegisterNotification();
				 Nmgr.setNotificationType(0);
			}
			// Updates the status icon for error-code listeners, keyed by the id of the thread that
			// saved.
			ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
			mHashMap = new HashMap<Long, Integer>();
			int resId = PhoneUtils.getNotificationIcon();
			mHashMap.put(Thread.currentThread().getId(), resId);
			codeSubject.updateIcon(mHashMap);
			// Only a successful save closes the screen; the number-plan error path stays open.
			finish();


			break;
		default:
			break;
		}
	}

	/**
	 * Shows a five-level single-choice list starting at the stored mic level; picking a level
	 * changes only the pending value.
	 */
	private void showMicGainSetDialog() {
		String[] mItems = new String[] {getString(R.string.mic_gain_lowest),
				                       getString(R.string.mic_gain_low),
				                       getString(R.string.mic_gain_normal),
				                       getString(R.string.mic_gain_high),
				                       getString(R.string.mic_gain_highest)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_mic_gain));
		// Resetting the pending value each time means an earlier unconfirmed pick is not saved
		// later.
		storeMicChooseItemTem = storeMicChooseItem;
		builder.setSingleChoiceItems(mItems, storeMicChooseItem,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						storeMicChooseItemTem = which;
						// Levels 3 and 4 (high and highest) show a warning toast when picked.
						if (which == 3 || which == 4) {
							Toast.makeText(SettingFunction.this, getString(R.string.mic_gain_toast), Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The positive button carries the cancel label and does nothing but close the dialog.
		builder.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// The negative button carries the confirm label; it stores the level in PREF_SETTING,
		// updates the label, sends the gain to the media engine and records it on the profile row.
		builder.setNegativeButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						storeMicChooseItem = storeMicChooseItemTem;
						SharedPreferences.Editor mEditor = getSharedPreferences(
								"PREF_SETTING", 0).edit();

						mEditor.putInt("MIC_GAIN",
								storeMicChooseItem);
						
						mEditor.commit();
						
						setMicGainShow(storeMicChooseItem);
					     // Utils.getMcGainData turns the level index into the float gain the media
					     // engine takes.
					     float micGain =	Utils.getMcGainData(storeMicChooseItem);
					     Log.i(TAG, "set mic gain:"+micGain);
						// Applies the new gain to the media engine right away, then records it on
						// the profile row. The last argument is 0 for mic gain and 1 for play
						// gain.
						MediaEngineCoreManager.getInstance().SetMicGain(micGain);
						mDbManager.UpdateFunction_ringVolume(storeMicChooseItem,id,0);
						
						
				
					}
				});
		builder.create().show();
	}
	/**
	 * Works the same way as the mic gain dialog, using PLAY_GAIN, Utils.getPlayGainData and
	 * SetPlayGain.
	 */
	private void showPlayGainSetDialog(){
		String[] mItems = new String[] {getString(R.string.mic_gain_lowest),
                                    getString(R.string.mic_gain_low),
                                    getString(R.string.mic_gain_normal),
                                    getString(R.string.mic_gain_high),
                                    getString(R.string.mic_gain_highest)};
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(getString(R.string.setting_play_gain));
          storePlayChooseItemTem = storePlayChooseItem;
          builder.setSingleChoiceItems(mItems, storePlayChooseItem,
             new DialogInterface.OnClickListener() {

               public void onClick(DialogInterface dialog, int which) {
              	 storePlayChooseItemTem = which;
                 if (which == 3 || which == 4) {
                	 Toast.makeText(SettingFunction.this, getString(R.string.mic_gain_toast), Toast.LENGTH_SHORT).show();
                  }
              }
          });
          builder.setPositiveButton(getString(R.string.cancel),
             new DialogInterface.OnClickListener() {

                 public void onClick(DialogInterface dialog, int which) {
                  }
          });

         builder.setNegativeButton(getString(R.string.confirm),
             new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                 storePlayChooseItem = storePlayChooseItemTem;
                 SharedPreferences.Editor mEditor = getSharedPreferences(
                     "PREF_SETTING", 0).edit();

               mEditor.putInt("PLAY_GAIN",
               storePlayChooseItem);

               mEditor.commit();

               setPlayGainShow(storePlayChooseItem);
               float micGain =	Utils.getPlayGainData(storePlayChooseItem);
               Logger.i(TAG, "set play gain:"+micGain);
                 MediaEngineCoreManager.getInstance().SetPlayGain(micGain);
    				// The last argument is 1 for play gain, as opposed to 0 for mic gain.
    				mDbManager.UpdateFunction_ringVolume(storePlayChooseItem,id,1);
              }
          });

          builder.create().show();
              
	}
	/**
	 * Two parallel lists: index 0 holds file paths or the pseudo-paths "default" and "sdk", and
	 * index 1 holds the display names at the same positions.
	 */
	private ArrayList<String>[] ringToneList;
	
	/**
	 * The open ringtone picker; stopTestRinging cancels it when it is non-null.
	 */
	private AlertDialog dlg;
	
	/**
	 * The mRingtoneLoading flag drops taps while a load is running; it is cleared only by the
	 * LOAD_RINGTONE_TIMEOUT message.
	 */
	public  void showWaitingRingtoneLoadedProgressDialog(final byte type) {		


		Log.i(TAG, "showWaitingRingtoneLoadedProgressDialog");
		if (mRingtoneLoading) {
			return;
		}
		mRingtoneLoading = true;
		m_RingDialog.show();

		// loading the ringtone lists is slow; the adapter schedules the dialog when done
		new Thread() {

			@Override
			public void run() {
				// The adapter constructor does the loading on this thread and posts the delayed
				// message, and the result is assigned to ringAdapter once construction finishes.
				ringAdapter = new RingSettingAdapter(SettingFunction.this , type);
			}
		}.start();

	}
	
    /**
     * Preview player for the picker; null means nothing is set up, and it is released on OK, on
     * Cancel, on dialog cancel, on destroy and when the call state equals 3.
     */
    private MediaPlayer mp = null;
    /**
     * True from the start of a load until the handler opens the picker.
     */
    private boolean mRingtoneLoading = false;
    
	/**
	 * type decides which preference key, profile column and label the OK button updates, 0 for
	 * trunk and 1 for ICM.
	 */
	private void ShowRingSelectDialog(final int type) {
	  
		 // A fresh player per dialog, which the row click handlers use for previews.
		 mp = new MediaPlayer();  
		View DialogView = LayoutInflater.from(this).inflate(
				R.layout.ring_setting_dialog, null);

		ListView lv = (ListView) DialogView.findViewById(R.id.ring_settings_lv);
		lv.setAdapter(ringAdapter);
		lv.setCacheColorHint(Color.TRANSPARENT);

		AlertDialog.Builder build = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.ring_settings))
				.setView(DialogView)
				.setNegativeButton(getString(R.string.editcontact_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							

								if (mp != null) {
									try {
										// An empty path means no row was tapped, so OK then only
										// stops playback and closes.
										if (!selectedRingtonePath.equalsIgnoreCase("")) {
											
											SharedPreferences.Editor mEditor = getSharedPreferences("PREF_SETTING", 0).edit();
											if(type == TRUNK_TYPE)
											{
												mEditor.putString("RING_TONE_TRUNK",
													selectedRingtonePath);
												Log.i(TAG , "save trunk path:"+selectedRingtonePath);
												Log.i(TAG , "save trunk path:"+selectedRingtonePath);
												mEditor.commit();
												// The last argument matches the type constants, 0
												// for trunk and 1 for ICM.
												mDbManager.UpdateFunction_ring(selectedRingtonePath,id,0);
											
												
												 // The chosen path is also copied into MainActivity's
												 // static field of the same type.
												 MainActivity.ring_type_trunk=selectedRingtonePath;
												
												mTrunkRingingTone.setText(getRingToneName(TRUNK_TYPE));
											}	
											else if(type == ICM_TYPE)
											{
												mEditor.putString("RING_TONE_ICM",
													selectedRingtonePath);
												Log.i(TAG , "save icm path:"+selectedRingtonePath);
												mEditor.commit();
												mDbManager.UpdateFunction_ring(selectedRingtonePath,id,1);
												
									             MainActivity.ring_type_icm=selectedRingtonePath;
												
												mIcmRingingTone.setText(getRingToneName(ICM_TYPE));
											}
											// Cleared so that a later dialog does not save this
											// choice again.
											selectedRingtonePath = "";
										}

										mp.release();
										mp = null;
										isRingtonePlaying = false;
									} catch (Exception e) {
										e.printStackTrace();									}

								}
								// Cancelling fires the cancel listener, which runs
								// stopTestRinging; by then mp is already null, so it only cancels
								// the dialog again.
								dlg.cancel();
							}
						})
						.setPositiveButton(getString(R.string.editcontact_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									
										// Cancel drops the pending choice before releasing the
										// player.
										if (mp != null) {
											try {
												selectedRingtonePath = "";
												mp.release();
												mp = null;
												isRingtonePlaying = false;
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										dlg.cancel();
									}
								});
		dlg = build.create();
		// Covers the back key and outside touches as well as both buttons.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				stopTestRinging();
			}
		});
		dlg.show();
	}
	
	/**
	 * Called from onDestroy, from onCallState and from the dialog's cancel listener; it clears the
	 * pending choice, releases the player and closes the picker.
	 */
	private void stopTestRinging() {
		if (mp != null) {
			try {
				selectedRingtonePath = "";
				mp.release();
				mp = null;
				isRingtonePlaying = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (dlg != null) {
			dlg.cancel();
		}
	}

	/**
	 * Path of the last tapped row in the picker; the empty string means nothing was picked.
	 */
	private String selectedRingtonePath = "";
	/**
	 * Tells a row click whether the current player must be released and replaced before it plays
	 * another file.
	 */
	private boolean isRingtonePlaying = false;
	/**
	 * Builds the ringtone lists when constructed and shows one row per entry of ringToneList,
	 * highlighting the current ringtone of its type.
	 */
	private class RingSettingAdapter extends BaseAdapter {
		private byte ringtoneType;

		/**
		 * Loading runs inside the constructor, which runs on the worker thread, and delaytoDisplay
		 * queues the picker one second later.
		 */
		public RingSettingAdapter(Context context, byte type) {
			loadSystemRing();
			Log.i(TAG, "loadSystemRing() ringToneList size ="+ ringToneList[0].size());
			loadCustomizedRing();
			Log.i(TAG, "loadCustomizedRing() ringToneList size ="+ ringToneList[0].size());
			delaytoDisplay();
			this.ringtoneType = type;
		}
		/**
		 * Counts the path list; the name list has the same length because both are always filled
		 * in pairs.
		 */
		public int getCount() {
			return ringToneList[0].size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds the path and name views for one row and attaches a preview click handler to the
		 * name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SettingFunction.this,
						R.layout.child_ring_setting_layout, null);
			}
			TextView path = (TextView) convertView
					.findViewById(R.id.ring_setting_path);
			TextView name = (TextView) convertView
					.findViewById(R.id.ring_setting_name);

			try {
				path.setText(ringToneList[0].get(position));
				// Only the part before the first dot is shown, so "Bell.mp3" becomes "Bell", which
				// is also the form getRingToneName returns for comparison.
				String[] s1 = ringToneList[1].get(position).split("[.]");
				name.setText(s1[0]);
				// Highlights the row whose name equals the saved ringtone name for this adapter's
				// type; all others are drawn white.
				if(ringtoneType == ICM_TYPE)
				{
					if(s1[0].equalsIgnoreCase(getRingToneName(ICM_TYPE))){
					    name.setTextColor(getResources().getColor(R.color.seleted_item));
					}
					else
				      name.setTextColor(Color.WHITE);
				}
				else
				{
					
					if(s1[0].equalsIgnoreCase(getRingToneName(TRUNK_TYPE))){
						 name.setTextColor(getResources().getColor(R.color.seleted_item));
					}
					else
					  name.setTextColor(Color.WHITE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Captured per row so the click handler plays the path of this row.
			final String pathRoot = ringToneList[0].get(position);
			name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectedRingtonePath = pathRoot;
					try {

						// The first click only marks playback as started and uses the player made
						// by ShowRingSelectDialog; later clicks replace the player.
						if (isRingtonePlaying) {
							mp.release();
							mp = new MediaPlayer();
						} else
							isRingtonePlaying = true;

						// "default" plays the app's raw ringing resource; every other entry is
						// opened as a file path.
						if (pathRoot.equals("default")) {
							Uri ringtoneUri = PhoneUtils.getResourceUri(SettingFunction.this, R.raw.ringing);
							mp.setDataSource(SettingFunction.this, ringtoneUri);
						} else
							mp.setDataSource(pathRoot);

						// The stream type is set before prepare, so the preview plays on the ring
						// stream.
						mp.setAudioStreamType(AudioManager.STREAM_RING);
	
						Log.i(TAG, "pathRoot=" + pathRoot);
						// prepare runs synchronously on the UI thread before start.
						mp.prepare();
						mp.start();

					} catch (IllegalArgumentException e) {
						e.printStackTrace();						
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});

			return convertView;
		}

	}
	/**
	 * Which picker the handler opens after loading; it is set by the ringtone row clicks.
	 */
	private byte RingType=TRUNK_TYPE;
	/**
	 * Reads the saved path for the type from PREF_SETTING and turns it into a display name: the
	 * default label for "default" or empty, the no-ring label for "sdk", and otherwise the file
	 * name stem.
	 */
	public String getRingToneName(int type) {
		String ringtoneName = "";
		String ringtonePath;
		SharedPreferences localRingtoneSP = getSharedPreferences("PREF_SETTING", 0);
		if(type == ICM_TYPE)
		{
			ringtonePath = localRingtoneSP.getString("RING_TONE_ICM", "");	
		}
		else
		{
			ringtonePath = localRingtoneSP.getString("RING_TONE_TRUNK", "");	
		}
		if (ringtonePath.equals("default") || ringtonePath.equals("")) {
			ringtoneName = getString(R.string.setting_default_ring);
		} else if (ringtonePath.equals("sdk")) {
			ringtoneName = getString(R.string.setting_no_ring);
		} else {
			// file name after the "ringtones/" directory, without extension
			int n = ringtonePath.lastIndexOf("ringtones");
			if(n!=-1){
				// Adding 10 skips "ringtones/"; for "/sdcard/media/ringtones/Bell.mp3" the
				// substring is "Bell.mp3" and the result is "Bell", while a path without
				// "ringtones" gives an empty name.
				n=n+10;
			     if(n>=0&&n<=ringtonePath.length()){
			    	 String[] s1 = ringtonePath.substring(n).split("[.]");
						ringtoneName = s1[0];
			     }
			}
			
		}
		return ringtoneName;
	}

	/**
	 * Used as ringtone type codes and matched by the 0 or 1 column argument in
	 * UpdateFunction_ring.
	 */
	private static final byte TRUNK_TYPE=0;
	private static final byte ICM_TYPE=1;
	/**
	 * Gets the database read-back, which then replaces the contents of ringToneList.
	 */
	private ArrayList<String> tempRingtoneList[];

	/**
	 * Starts the lists with the "default" and "sdk" pseudo-entries, then adds internal media
	 * sorted by display name.
	 */
	private ArrayList<String>[] loadSystemRing() {
		ringToneList = new ArrayList[2];
		ringToneList[0] = new ArrayList<String>();
		ringToneList[1] = new ArrayList<String>();
		ringToneList[0].add("default");
		ringToneList[1].add(getString(R.string.setting_default_ring));
		ringToneList[0].add("sdk");
		ringToneList[1].add(getString(R.string.setting_no_ring));

		ContentResolver cr = getContentResolver();
		String cols[] = new String[] { Media.DATA, Media.DISPLAY_NAME,
				Media.IS_RINGTONE };
		// The column order here sets the cursor indices below: 0 is the path, 1 the display name
		// and 2 the ringtone flag.
		Cursor cursor = cr.query(Media.INTERNAL_CONTENT_URI, cols, null, null,
				Media.DISPLAY_NAME);

		if (cursor.moveToFirst()) {
			do {
				String path = cursor.getString(0);
				String name = cursor.getString(1);
				String isRingTone = cursor.getString(2);

				// A row is kept when its ringtone flag is "1" or the flag is null.
				if (isRingTone != null) {
					if (isRingTone.equalsIgnoreCase("1")) {
						ringToneList[0].add(path);
						ringToneList[1].add(name);
					}

				} else {
					ringToneList[0].add(path);
					ringToneList[1].add(name);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
		return ringToneList;
	}

	
	/**
	 * Clears the ringtone table, appends the files found in the four external-storage directories,
	 * writes the whole combined list to the database, then reloads ringToneList from it.
	 */
	private void loadCustomizedRing() {
		tempRingtoneList = new ArrayList[2];
		tempRingtoneList[0] = new ArrayList<String>();
		tempRingtoneList[1] = new ArrayList<String>();
		initRingToneDB();
		String[] ringDirectory = { "/audio/ringtones", "/ringtones",
				"/media/ringtones", "/media/audio/ringtones" };

		// A directory that does not exist is skipped; every file in one that does is added, with
		// its absolute path and file name.
		for (int j = 0; j < ringDirectory.length; j++) {
			String SDCardRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			Log.i(TAG, "SDCardRoot=" + SDCardRoot);
			String dir = SDCardRoot + ringDirectory[j];
			File directory = new File(dir);

			if (directory.exists()) {

				Log.i(TAG, "===> dir :" + dir);
				File[] files = directory.listFiles();
				Log.i(TAG, "===> Sum of songs:" + files.length);

				for (int i = 0; i < files.length; i++) {
					Log.i(TAG, "name=" + files[i].getName());
					Log.i(TAG, "path=" + files[i].getAbsolutePath());
					ringToneList[0].add(files[i].getAbsolutePath());
					ringToneList[1].add(files[i].getName());
				}
			}
			Log.i(TAG, "ringDirectory size=" + ringToneList[0].size());
		}
		// This order matters: the insert must see the full combined list, and the read-back then
		// replaces it.
		sortCustomerRingAndInsert();
		SelectRingtoneFromDb();

	}
	/**
	 * Posts the message that opens the picker one second after loading finishes.
	 */
	private void delaytoDisplay(){
		Message msg = new Message ();
		msg.what = LOAD_RINGTONE_TIMEOUT;
		handler.sendMessageDelayed(msg,1000);
	}
	 /**
	  * A Handler created without a Looper binds to the thread that builds the activity, so the
	  * message posted by the loader thread is handled there.
	  */
	 Handler handler = new Handler ()
  	{
  		public void handleMessage(Message msg)
  		{
 
  			switch (msg.what) {
		    // Hides the spinner, allows a new load, and opens the picker for RingType; errors
		    // opening it are caught and printed.
		    case LOAD_RINGTONE_TIMEOUT:
		    	m_RingDialog.hide();
		    	mRingtoneLoading = false;
			    try {
			    	ShowRingSelectDialog(RingType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    break;
		    // Starts a load for the ICM or trunk picker.
		    case SHOW_ICM_RINGTONE_DIALOG:
		    	showWaitingRingtoneLoadedProgressDialog(ICM_TYPE);
		    	break;
		    case SHOW_TRUNK_RINGTONE_DIALOG:
		    	showWaitingRingtoneLoadedProgressDialog(TRUNK_TYPE);
		    	break;
			default:
				break;
			}
  		}
  	};
  	/**
  	 * Opened and emptied by initRingToneDB, filled by sortCustomerRingAndInsert, and closed at the
  	 * end of SelectRingtoneFromDb.
  	 */
  	private RingtonesManagerDbAdapter mRingtonesDB;
  	private MyRingtones myRingtones;
  	// replaces ringToneList with the ringtones read back from the database
  	private void SelectRingtoneFromDb() {
  		// Here column 0 is the name and column 1 the path, the reverse of the media query.
  		Cursor ringCursor=mRingtonesDB.queryRingtones();
  		 if(ringCursor.moveToFirst())
   	  	  {
   		    
   	  	    do{
   	  	    	
   	  	    	 String name=ringCursor.getString(0);
     	  		 String path=ringCursor.getString(1);
   	  	    	
   	  	    tempRingtoneList[0].add(path);
   	  		tempRingtoneList[1].add(name);

   	  	        
   	  	    }while(ringCursor.moveToNext());
   	  	    
   		
   	  	   }
  		 Log.i(TAG, "SelectRingtoneFromDb() ringToneList size ="+ ringToneList[0].size());
  		 // The in-memory lists are cleared only after the read-back, so they end up holding
  		 // exactly the database rows in the order queryRingtones returns.
  		 ringToneList[0].clear();
  		 ringToneList[1].clear();
  		ringToneList[0].addAll(tempRingtoneList[0]);
  		ringToneList[1].addAll(tempRingtoneList[1]);
  		
  	  	 // Closing here ends the database use begun in initRingToneDB for this load.
  	  	 mRingtonesDB.close();
  	  ringCursor.close();
		
	}
	/**
	 * Each load starts from an empty ringtone table, so rows from an earlier load do not pile up.
	 */
	private void initRingToneDB() 
  	{
  		myRingtones = new MyRingtones();
  		mRingtonesDB = new RingtonesManagerDbAdapter(this);
  		mRingtonesDB.open();
  		mRingtonesDB.deleteAllRingtones();
  	}
  	
  	/**
  	 * Stores every entry of ringToneList, with its first letter from Utils.getTextsFirstLetter,
  	 * through one reused MyRingtones object.
  	 */
  	private void sortCustomerRingAndInsert() 
  	{
  		Log.i(TAG, "sortCustomerRingAndInsert size="+ ringToneList[0].size());
  		String []firstLetters= new String[ringToneList[0].size()];
  		for(int i=0;i<firstLetters.length;i++)
  		{
  			String firstLetter = Utils.getTextsFirstLetter(ringToneList[1].get(i));
  			firstLetters[i] = firstLetter;
  			myRingtones.setName(ringToneList[1].get(i));
  			myRingtones.setPath(ringToneList[0].get(i));
  			myRingtones.setFirstLetter(firstLetter);
  			// The same MyRingtones instance is updated and inserted for each entry.
  			mRingtonesDB.inserDataToRingtones(myRingtones);
  		}
	}
  
  	private Activity mActivity;
	/**
	 * Keeps the no-answer time within 1 to 60: a larger value or 0 shows a toast and restores the
	 * stored time, or "15" when none is stored.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("yy","onTextChanged : " + s.toString());
			if (s.length() > 0) {
				// The field is parsed as an int only when it is not empty, so clearing it triggers
				// nothing.
				int tNoAnswerTime = Integer.parseInt(s.toString());
				// For example, typing "75" shows the limit toast and puts back the stored value,
				// such as "20".
				if (tNoAnswerTime > 60) {
					if (mActivity != null) {
						Toast.makeText(mActivity, getString(R.string.setting_no_answer_time_l), Toast.LENGTH_LONG).show();
					}
					if (Settings.getInstance().getNoAnserForTime().toString().length() > 0) {
						// setText calls this watcher again with the restored value, which passes
						// when it lies within 1 to 60.
						noAnswerForTime.setText(Settings.getInstance().getNoAnserForTime());
					} else {
						noAnswerForTime.setText("15");
					}
					// Puts the cursor after the restored text.
					noAnswerForTime.setSelection(noAnswerForTime.length());
				} else if (tNoAnswerTime == 0) {
					if (mActivity != null) {
						Toast.makeText(mActivity, getString(R.string.setting_no_answer_time_2), Toast.LENGTH_LONG).show();
					}
					if (Settings.getInstance().getNoAnserForTime().toString().length() > 0) {
						noAnswerForTime.setText(Settings.getInstance().getNoAnserForTime());
					} else {
						noAnswerForTime.setText("15");
					}
					noAnswerForTime.setSelection(noAnswerForTime.length());
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			Log.i("yy","afterTextChanged");
		}
	};

	/**
	 * Stops any preview and closes the picker when the reported state equals 3.
	 */
	public void onCallState(TcServiceCallback.CallState cs) {
		if (cs.state == 3) {
			stopTestRinging();
		}
	}
	/**
	 * After the normal back handling, records HAS_SETTING through the inherited editor, but only
	 * when this screen was opened from SettingRegisterAndFunction.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		Log.e(TAG, "fromWhere->fromWhere =" + fromWhere_function);
		if(fromWhere_function == 5){
			this.editor.putString("HAS_SETTING", "SettingRegisterAndFunction");
			Log.e(TAG, "ManualBase->" + this.getLocalClassName());
			Log.e(TAG, "ManualBase->SettingRegisterAndFunction");
			this.editor.commit();
		}
	}

	
}
