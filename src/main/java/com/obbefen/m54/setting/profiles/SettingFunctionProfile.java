/*
 * Lets the user edit one stored call-function profile: do-not-disturb, call waiting, four
 * call-forward rules, the trunk and intercom ringtones, and the mic and playback gain. onCreate
 * fills the widgets from the profile row chosen by the "id" extra, falling back to the Settings
 * singleton for some fields when no id was passed. The Done button checks the forward targets,
 * builds a FunctionInfo from the widgets and writes it through CallLogDataSource, while ringtone
 * and gain choices are written at once from their own dialogs. Ringtone picking runs through the
 * Handler: a click posts a message, a worker thread builds the list adapter, and a delayed message
 * then opens the picker dialog. The shared MediaPlayer used for previews is released on confirm,
 * cancel, destroy, or when the call-state callback reports state 3.
 */
package com.obbefen.m54.setting.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.MediaStore;
import android.text.Editable;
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
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.R;
import com.obbefen.m54.support.CallLogDB;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.MyRingtones;
import com.obbefen.m54.support.RingtonesManagerDbAdapter;
import com.obbefen.m54.support.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registers itself as a call-state listener in onCreate and removes itself in onDestroy, so a
 * preview ringtone can be stopped when onCallState reports state 3.
 */
public class SettingFunctionProfile extends Activity implements View.OnClickListener,
        TcServiceCallback.ICallStateListener {
    private static final String TAG = "SettingFunctionProfile";
    private Button nextButton;
    private Button cancelButton;

    private CheckBox dndIcm;
    private CheckBox dndTrunk;
    private CheckBox callWaiting;
    private CheckBox callWaitingTone;

    private CheckBox alwaysForIcm;
    private CheckBox alwaysForTrunk;
    /**
     * Forward types as read from the profile row in onCreate; onClick derives fresh values from
     * the check boxes instead of reading these.
     */
    private int alwaysForType = 0;
    private EditText alwaysForDes;
    private CheckBox busyForIcm;
    private CheckBox busyForTrunk;
    private int busyForType = 0;
    private EditText busyForDes;
    private CheckBox noAnswerForIcm;
    private CheckBox noAnserForTrunk;
    private int noAnswerForType = 0;
    private EditText noAnswerForDes;
    private EditText noAnswerForTime;
    private CheckBox dndForIcm;
    private CheckBox dndForTrunk;
    private int dndForType = 0;
    private EditText dndForDes;

    private LinearLayout setFor3054;
    /**
     * Ringtone kinds, also passed as the last argument to UpdateFunction_ring (0 trunk, 1
     * intercom) and used to pick the preference key in getRingToneName.
     */
    private final static byte RING_TONE_TRUNK = 0;
    private final static byte RING_TONE_ICM = 1;
    private RelativeLayout trunkRing;
    private RelativeLayout icmRing;
    /**
     * Kind of ringtone last clicked; read by the Handler when the delayed load message arrives so
     * the picker saves to the right kind.
     */
    private byte RingType;
    private TextView mTrunkRingingTone;
    private TextView mIcmRingingTone;

    // Mic Gain+
    private TextView micGainShow;
    /**
     * Committed gain index 0 to 4, shown by setMicGainShow; the Tem copy holds the pending choice
     * while the dialog is open and is only copied back on confirm.
     */
    private int storeMicChooseItem;
    private int storeMicChooseItemTem;
    private LinearLayout setMicGain;

    private LinearLayout setPlayGain;
    // PlayGain+
    private TextView playGainShow;
    /**
     * Same committed/pending pair as the mic gain, for the playback gain.
     */
    private int storePlayChooseItem;
    private int storePlayChooseItemTem;

    private ProgressDialog m_RingDialog = null;
    private RingSettingAdapter ringAdapter;
    private MediaPlayer mp;
    /**
     * Set while a ringtone list is being built, so a second click before the delayed message
     * arrives does not start another load.
     */
    private boolean mRingtoneLoading = false;
    /**
     * Two parallel lists: index 0 holds paths (or the markers "default" and "sdk"), index 1 holds
     * display names; every add and clear touches both so one position names the same entry in
     * each.
     */
    private ArrayList<String>[] ringToneList;
    private ArrayList<String>[] tempRingtoneList;
    private CallLogDataSource mDbManager;

    // customerlize ringtone
    private RingtonesManagerDbAdapter mRingtonesDB;
    private MyRingtones myRingtones;
    private final int LOAD_RINGTONE_TIMEOUT = 100;

    private AlertDialog dlg;
    /**
     * Path clicked in the picker; the empty string means nothing was chosen, so confirming then
     * saves nothing.
     */
    private String selectedRingtonePath = "";
    private Activity mActivity;

    /**
     * False until the first preview plays with the player made by ShowRingSelectDialog; after that
     * each new preview releases and replaces the player.
     */
    private boolean isRingtonePlaying = false;

    /**
     * Profile row to edit; stays -1 when the launching intent has no "id" extra, in which case
     * several fields are filled from Settings instead of the row.
     */
    private int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TcServiceCallback.addCallSateListener(this);
        this.setContentView(R.layout.act_setting_t_function);

        // Extras may be null when the activity is launched without any, so the id is only read
        // when a bundle is present.
        Bundle b = this.getIntent().getExtras();
        if (null != b) {
            id = b.getInt("id", -1);
        }
        mDbManager = CallLogDataSource.getInstance(this);
        // One cursor serves all the fields read below and is closed only after the last of them is
        // read.
        Cursor cursor = CallLogDataSource.getInstance(this).getFunctionItemCursor(id, CallLogDB.COLUMNS_FUNCTION);
        cursor.moveToFirst();
        Log.i(TAG, "SettingFunctionProfile id =" + id);
        TextView title = (TextView) findViewById(R.id.setting_basic_txt);
        title.setText(R.string.setting_function);

        nextButton = (Button) findViewById(R.id.setting_next);
        nextButton.setText(R.string.setting_done);
        nextButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.setting_cancel);
        cancelButton.setOnClickListener(this);

        // dnd on/off
        int dndType = cursor.getInt(cursor.getColumnIndexOrThrow("dnd_type"));
        dndIcm = (CheckBox) findViewById(R.id.setting_dnd_icm);

        if (id != -1) {
            try {
                if (dndType == 1 || dndType == 3) {
                    dndIcm.setChecked(true);
                } else {
                    dndIcm.setChecked(false);
                }
            } catch (Exception e) {
            }
        } else {
            dndIcm.setChecked((Settings.getInstance().isIcmDnd()));
        }

        dndTrunk = (CheckBox) findViewById(R.id.setting_dnd_trunk);
        if (id != -1) {
            try {
                if (dndType == 2 || dndType == 3) {
                    dndTrunk.setChecked(true);
                } else {
                    dndTrunk.setChecked(false);
                }
            } catch (Exception e) {
            }
        } else {
            dndTrunk.setChecked(Settings.getInstance().isTrunkDnd());
        }

        // call waiting
        callWaiting = (CheckBox) findViewById(R.id.setting_call_waiting);
        if (id != -1) {
            try {
                int wait = cursor.getInt(cursor.getColumnIndexOrThrow("callwaiting"));
                if (wait == 1) {
                    callWaiting.setChecked(true);
                } else {
                    callWaiting.setChecked(false);
                }
            } catch (Exception e) {
            }
        } else {
            callWaiting.setChecked(Settings.getInstance().isCallWaiting());
        }

        // call waiting tone
        callWaitingTone = (CheckBox) findViewById(R.id.setting_callwaiting_tone);
        if (id != -1) {
            try {
                int wait = cursor.getInt(cursor.getColumnIndexOrThrow("callwaitingtone"));
                if (wait == 1) {
                    callWaitingTone.setChecked(true);
                } else {
                    callWaitingTone.setChecked(false);
                }
            } catch (Exception e) {
            }
        } else {
            callWaitingTone.setChecked(Settings.getInstance().isCallWaitingTone());
        }

        // alwarys for
        alwaysForIcm = (CheckBox) findViewById(R.id.alwarys_icm);
        alwaysForTrunk = (CheckBox) findViewById(R.id.always_trunk);
        // Forward types are read from the cursor whether or not an id was given; only the
        // destination texts switch to Settings when id is -1.
        alwaysForType = cursor.getInt(cursor.getColumnIndexOrThrow("always_for_type"));
        // FORWARD_TYPE_ALL ticks both boxes, the ICM or TRUNK type ticks just one; the same
        // pattern repeats for the busy, no-answer and DND forward rows.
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
        alwaysForDes = (EditText) findViewById(R.id.setting_always_forward_dst);
        if (id != -1) {
            try {
                alwaysForDes.setText(cursor.getString(cursor.getColumnIndexOrThrow("alwaysforwarddst")));
            } catch (Exception e) {
            }
        } else {
            alwaysForDes.setText(Settings.getInstance().getAlwaysForwardDst());
        }

        // busy for
        busyForIcm = (CheckBox) findViewById(R.id.busy_icm);
        busyForTrunk = (CheckBox) findViewById(R.id.busy_trunk);
        busyForType = cursor.getInt(cursor.getColumnIndexOrThrow("busy_for_type"));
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
        busyForDes = (EditText) findViewById(R.id.setting_busy_forward_dst);
        if (id != -1) {
            try {
                busyForDes.setText(cursor.getString(cursor.getColumnIndexOrThrow("busyforwarddst")));
            } catch (Exception e) {
            }
        } else {
            busyForDes.setText(Settings.getInstance().getBusyForwardDst());
        }

        // no answer for
        noAnswerForIcm = (CheckBox) findViewById(R.id.no_answer_icm);
        noAnserForTrunk = (CheckBox) findViewById(R.id.no_answer_trunk);
        noAnswerForType = cursor.getInt(cursor.getColumnIndexOrThrow("no_answer_for_type"));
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
        noAnswerForDes = (EditText) findViewById(R.id.setting_noanver_forward_dst);
        if (id != -1) {
            try {
                noAnswerForDes.setText(cursor.getString(cursor.getColumnIndexOrThrow("noanswerfordst")));
            } catch (Exception e) {
            }
        } else {
            noAnswerForDes.setText(Settings.getInstance().getNoAnserForDst());
        }
        noAnswerForTime = (EditText) findViewById(R.id.setting_dnd_forward_time);
        if (id != -1) {
            try {
                noAnswerForTime.setText(cursor.getString(cursor.getColumnIndexOrThrow("noanswertime")));
            } catch (Exception e) {
            }
        } else {
            noAnswerForTime.setText(Settings.getInstance().getNoAnserForTime());
        }

        // dnd for
        dndForIcm = (CheckBox) findViewById(R.id.dnd_for_icm);
        dndForTrunk = (CheckBox) findViewById(R.id.dnd_for_trunk);
        dndForType = cursor.getInt(cursor.getColumnIndexOrThrow("dnd_for_type"));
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
        dndForDes = (EditText) findViewById(R.id.setting_dnd_forward_dst);
        if (id != -1) {
            try {
                dndForDes.setText(cursor.getString(cursor.getColumnIndexOrThrow("dndforwarddst")));
            } catch (Exception e) {
            }
        } else {
            dndForDes.setText(Settings.getInstance().getDndForwardDst());
        }
        cursor.close();

        // App type 0 hides the whole set_for_3054 section, and also hides every DND control when
        // the device reports no DND support.
        if (TcServiceCallback.appType == 0) {
            setFor3054 = (LinearLayout) findViewById(R.id.set_for_3054);
            setFor3054.setVisibility(View.GONE);

            TextView tableTitle = (TextView) findViewById(R.id.set_for_3054_txt);
            tableTitle.setVisibility(View.GONE);

            if (IGSysInformation.getInstance().checkSupportDND() == false) {
                ((View) findViewById(R.id.setting_dnd)).setVisibility(View.GONE);
                dndIcm.setVisibility(View.GONE);
                dndTrunk.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.setting_icm_dnd_txt)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.setting_trunk_dnd_txt)).setVisibility(View.GONE);
            }
        }
        trunkRing = (RelativeLayout) findViewById(R.id.trunk_layout);
        icmRing = (RelativeLayout) findViewById(R.id.icm_layout);
        trunkRing.setOnClickListener(this);
        icmRing.setOnClickListener(this);

        mTrunkRingingTone = (TextView) findViewById(R.id.trunk_ringing_tone);
        mIcmRingingTone = (TextView) findViewById(R.id.icm_ringing_tone);
        // Labels come from the saved preference paths through getRingToneName, not from the
        // profile row.
        mTrunkRingingTone.setText(getRingToneName(RING_TONE_TRUNK));
        mIcmRingingTone.setText(getRingToneName(RING_TONE_ICM));
        // Spinner is built once here and reused by every ringtone load; it is shown in
        // showWaitingRingtoneLoadedProgressDialog and hidden by the Handler.
        m_RingDialog = new ProgressDialog(this);
        m_RingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_RingDialog.setTitle(getString(R.string.load_ringtones));
        m_RingDialog.setMessage(getString(R.string.load_ringtones_waiting));

        setMicGain = (LinearLayout) findViewById(R.id.setting_mic_gain);
        setMicGain.setOnClickListener(this);
        setPlayGain = (LinearLayout) findViewById(R.id.setting_play_gain);
        setPlayGain.setOnClickListener(this);

        // The gain parts run after mDbManager is set above, since both query through it.
        initMicGainPart();
        initPlayGainPart();
        mActivity = this;
        // The watcher is attached after the time field was filled, so the loaded value is not run
        // through its 0 and over-60 checks.
        noAnswerForTime.addTextChangedListener(mTextWatcher);
    }

    /**
     * Reads only the micgain column of the same profile row with its own cursor and shows the
     * matching label.
     */
    private void initMicGainPart() {
        micGainShow = (TextView) findViewById(R.id.mic_gain_set);
        String projection[] = new String[]{"_id", "micgain"};
        Cursor cursor = mDbManager.getFunctionItemCursor(id, projection);
        cursor.moveToFirst();
        storeMicChooseItem = cursor.getInt(cursor.getColumnIndexOrThrow("micgain"));
        cursor.close();
        Log.i(TAG, "initMicGainPart() storeMicChooseItem" + storeMicChooseItem);
        setMicGainShow(storeMicChooseItem);
    }

    private void initPlayGainPart() {
        playGainShow = (TextView) findViewById(R.id.paly_gain_set);
        String projection[] = new String[]{"_id", "playgain"};
        Cursor cursor = mDbManager.getFunctionItemCursor(id, projection);
        cursor.moveToFirst();
        storePlayChooseItem = cursor.getInt(cursor.getColumnIndexOrThrow("playgain"));
        cursor.close();
        Log.i(TAG, "initPlayGainPart() storePlayChooseItem" + storePlayChooseItem);
        setPlayGainShow(storePlayChooseItem);
    }

    /**
     * Maps index 0 to 4 onto lowest through highest; any other stored value leaves the label text
     * unchanged.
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
        }
    }

    /**
     * Uses the mic gain strings for the playback gain as well, with the same 0 to 4 mapping.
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
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops any preview and releases the player, which also cancels an open picker dialog, before
     * the spinner is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TcServiceCallback.delCallStateListener(this);
        stopTestRinging();
        if (null != m_RingDialog) {
            try {
                m_RingDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Repeats the app-type hiding from onCreate each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, " setting function," + String.valueOf(TcServiceCallback.appType));
        if (TcServiceCallback.appType == 0) {
            setFor3054 = (LinearLayout) findViewById(R.id.set_for_3054);
            setFor3054.setVisibility(View.GONE);
            if (IGSysInformation.getInstance().checkSupportDND() == false) {
                dndIcm.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On click
     */
    public void onClick(View v) {
        // The two ringtone rows do not load directly; they record the kind in RingType and post a
        // message so the Handler starts the load.
        switch (v.getId()) {
            case R.id.trunk_layout:
                RingType = RING_TONE_TRUNK;
                Message msg = new Message();
                msg.what = SHOW_TRUNK_RINGTONE_DIALOG;
                handler.sendMessage(msg);
                break;
            case R.id.icm_layout:
                RingType = RING_TONE_ICM;
                msg = new Message();
                msg.what = SHOW_ICM_RINGTONE_DIALOG;
                handler.sendMessage(msg);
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
            case R.id.setting_next:
                // Each forward destination that Utils.isInNumberPlan accepts is put back to its
                // stored Settings value, and then nothing is saved.
                String alwaysForDesStr = alwaysForDes.getText().toString();
                String busyForDesStr = busyForDes.getText().toString();
                String noAnswerForDesStr = noAnswerForDes.getText().toString();
                String dndForDesStr = dndForDes.getText().toString();

                boolean isPlan = false;
                if (alwaysForDesStr != null && Utils.isInNumberPlan(alwaysForDesStr)) {
                    Log.i(TAG, "always forward dest is in number plan");
                    alwaysForDes.setText(Settings.getInstance().getAlwaysForwardDst());
                    isPlan = true;
                }

                if (busyForDesStr != null && Utils.isInNumberPlan(busyForDesStr)) {
                    Log.i(TAG, "busy forward dest is in number plan");
                    busyForDes.setText(Settings.getInstance().getBusyForwardDst());
                    isPlan = true;
                }

                if (noAnswerForDesStr != null && Utils.isInNumberPlan(noAnswerForDesStr)) {
                    Log.i(TAG, "no answer forward dest is in number plan");
                    noAnswerForDes.setText(Settings.getInstance().getNoAnserForDst());
                    isPlan = true;
                }

                if (dndForDesStr != null && Utils.isInNumberPlan(dndForDesStr)) {
                    Log.i(TAG, "dnd forward dest is in number plan");
                    dndForDes.setText(Settings.getInstance().getDndForwardDst());
                    isPlan = true;
                }

                // One dialog covers any number of rejected fields; returning here leaves the
                // screen open and skips the database write.
                if (isPlan) {
                    Log.i(TAG, "some cfw is in number plan, so return");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.setting_cfw_error)
                            .setMessage(R.string.setting_cfw_info).setCancelable(true)
                            .setPositiveButton(R.string.setting_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog mDialog = builder.create();
                    mDialog.show();
                    return;
                }

                // Built from the current widget text after the number-plan check, so a reset field
                // is never saved with the rejected value.
                FunctionInfo info = new FunctionInfo(dndIcm.isChecked() ? 1 : 0,
                        callWaiting.isChecked() ? 1 : 0,
                        callWaitingTone.isChecked() ? 1 : 0,
                        alwaysForDes.getText().toString(),
                        busyForDes.getText().toString(),
                        noAnswerForDes.getText().toString(),
                        noAnswerForTime.getText().toString(),
                        dndForDes.getText().toString());

                // Same coding that onCreate reads: e.g. intercom ticked and trunk unticked gives
                // 1, both ticked gives 3.
                int dndType = 0;
                if (dndIcm.isChecked()) {
                    if (dndTrunk.isChecked()) {
                        dndType = 3; // both
                    } else {
                        dndType = 1; // icm
                    }
                } else {
                    if (dndTrunk.isChecked()) {
                        dndType = 2; // trunk
                    } else {
                        dndType = 0;
                    }
                }
                info.setDndType(dndType);

                // Both boxes give FORWARD_TYPE_ALL, one box its own type, none FORWARD_TYPE_NONE;
                // the busy, no-answer and DND forward blocks below follow the same rule.
                int alwaysType = 0;
                if (alwaysForIcm.isChecked()) {
                    if (alwaysForTrunk.isChecked()) {
                        alwaysType = Config.FORWARD_TYPE_ALL;
                    } else {
                        alwaysType = Config.FORWARD_TYPE_ICM;
                    }
                } else if (alwaysForTrunk.isChecked()) {
                    alwaysType = Config.FORWARD_TYPE_TRUNK;
                } else {
                    alwaysType = Config.FORWARD_TYPE_NONE;
                }
                info.setAlwaysForwardType(alwaysType);

                int busyType = 0;
                if (busyForIcm.isChecked()) {
                    if (busyForTrunk.isChecked()) {
                        busyType = Config.FORWARD_TYPE_ALL;
                    } else {
                        busyType = Config.FORWARD_TYPE_ICM;
                    }
                } else if (busyForTrunk.isChecked()) {
                    busyType = Config.FORWARD_TYPE_TRUNK;
                } else {
                    busyType = Config.FORWARD_TYPE_NONE;
                }
                info.setBusyForwardDstType(busyType);
                int noAswerType = 0;
                if (noAnswerForIcm.isChecked()) {
                    if (noAnserForTrunk.isChecked()) {
                        noAswerType = Config.FORWARD_TYPE_ALL;
                    } else {
                        noAswerType = Config.FORWARD_TYPE_ICM;
                    }
                } else if (noAnserForTrunk.isChecked()) {
                    noAswerType = Config.FORWARD_TYPE_TRUNK;
                } else {
                    noAswerType = Config.FORWARD_TYPE_NONE;
                }
                info.setNoAnswerForwardType(noAswerType);
                int dndForType = 0;
                if (dndForIcm.isChecked()) {
                    if (dndForTrunk.isChecked()) {
                        dndForType = Config.FORWARD_TYPE_ALL;
                    } else {
                        dndForType = Config.FORWARD_TYPE_ICM;
                    }
                } else if (dndForTrunk.isChecked()) {
                    dndForType = Config.FORWARD_TYPE_TRUNK;
                } else {
                    dndForType = Config.FORWARD_TYPE_NONE;
                }
                info.setDndForwardType(dndForType);
                info.setId(id);
                // Writes the whole profile for this id, then closes the screen.
                CallLogDataSource.getInstance(this).updataFunction(info, id);
                finish();
                default:
                    break;
        }
    }

    /**
     * Offers five levels with the committed index preselected; choosing level 3 or 4 shows a
     * warning toast but commits nothing until confirm.
     */
    private void showMicGainSetDialog() {
        final String[] mItems = new String[]{getString(R.string.mic_gain_lowest),
                getString(R.string.mic_gain_low),
                getString(R.string.mic_gain_normal),
                getString(R.string.mic_gain_high),
                getString(R.string.mic_gain_highest)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.setting_mic_gain));
        storeMicChooseItemTem = storeMicChooseItem;

        builder.setSingleChoiceItems(mItems, storeMicChooseItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storeMicChooseItemTem = which;
                        if (which == 3 || which == 4) {
                            Toast.makeText(SettingFunctionProfile.this,
                                    getString(R.string.mic_gain_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // The button in the positive slot carries the cancel label and only closes the dialog,
        // while the negative slot carries confirm and commits.
        builder.setPositiveButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setNegativeButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storeMicChooseItem = storeMicChooseItemTem;
                        setMicGainShow(storeMicChooseItem);
                        // Stores the index at once for this profile; the trailing 0 selects the
                        // mic gain and 1 in the playback dialog selects the playback gain.
                        mDbManager.UpdateFunction_ringVolume(storeMicChooseItem, id, 0);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same flow as the mic gain dialog, writing with selector 1.
     */
    private void showPlayGainSetDialog() {
        final String[] mItems = new String[]{getString(R.string.mic_gain_lowest),
                getString(R.string.mic_gain_low),
                getString(R.string.mic_gain_normal),
                getString(R.string.mic_gain_high),
                getString(R.string.mic_gain_highest)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.setting_play_gain));
        storePlayChooseItemTem = storePlayChooseItem;

        builder.setSingleChoiceItems(mItems, storePlayChooseItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storePlayChooseItemTem = which;
                        if (which == 3 || which == 4) {
                            Toast.makeText(SettingFunctionProfile.this,
                                    getString(R.string.mic_gain_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        builder.setPositiveButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setNegativeButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storePlayChooseItem = storePlayChooseItemTem;
                        setPlayGainShow(storePlayChooseItem);
                        mDbManager.UpdateFunction_ringVolume(storePlayChooseItem, id, 1);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns at once while a load is pending; otherwise shows the spinner and builds the adapter
     * on a worker thread, whose constructor schedules the message that opens the picker.
     */
    public void showWaitingRingtoneLoadedProgressDialog(final byte type) {
        Log.i(TAG, "showWaitingRingtoneLoadedProgressDialog");
        if (mRingtoneLoading) {
            return;
        }
        mRingtoneLoading = true;
        m_RingDialog.show();
        new Thread() {
            public void run() {
                ringAdapter = new RingSettingAdapter(SettingFunctionProfile.this, type);
            }
        }.start();
    }

    // ------Ringtone Setting------
    private class RingSettingAdapter extends BaseAdapter {
        private byte ringtoneType;

        /**
         * Fills ringToneList from the media store and the storage folders, then posts the delayed
         * message that later opens the picker with this adapter.
         */
        public RingSettingAdapter(Context context, byte type) {
            loadSystemRing();
            Log.i(TAG, "loadSystemRing() ringToneList size =" + ringToneList[0].size());
            loadCustomizedRing();
            Log.i(TAG, "loadCustomizedRing() ringToneList size =" + ringToneList[0].size());
            delaytoDisplay();
            ringtoneType = type;
        }

        @Override
        public int getCount() {
            return ringToneList[0].size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given; otherwise inflates a new row, then fills it for the
         * current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = View.inflate(SettingFunctionProfile.this, R.layout.child_ring_setting_layout, null);
            }
            TextView path = (TextView) convertView.findViewById(R.id.ring_setting_path);
            TextView name = (TextView) convertView.findViewById(R.id.ring_setting_name);

            try {
                path.setText(ringToneList[0].get(position));
                // Shows the name up to its first dot, e.g. "Bell.ogg" becomes "Bell", and colours
                // it when it equals the saved name for this adapter's kind.
                String[] s1 = ringToneList[1].get(position).split("[.]");
                name.setText(s1[0]);
                if (ringtoneType == RING_TONE_ICM) {// 1
                    if (s1[0].equalsIgnoreCase(getRingToneName(RING_TONE_ICM))) {
                        name.setTextColor(getResources().getColor(R.color.seleted_item));
                    } else {
                        name.setTextColor(Color.WHITE);
                    }
                } else {
                    if (s1[0].equalsIgnoreCase(getRingToneName(RING_TONE_TRUNK))) {
                        name.setTextColor(getResources().getColor(R.color.seleted_item));
                    } else {
                        name.setTextColor(Color.WHITE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Captured per row so the click handler previews and records the path of the row that
            // was tapped.
            final String pathRoot = ringToneList[0].get(position);
            name.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedRingtonePath = pathRoot;

                    try {
                        // A MediaPlayer only accepts a new data source before it has been
                        // prepared, so every preview after the first releases the old player and
                        // starts with a new one.
                        if (isRingtonePlaying) {
                            mp.release();
                            mp = new MediaPlayer();
                        } else {
                            isRingtonePlaying = true;
                        }

                        // The "default" entry has no file path and is played from the packaged raw
                        // ringing resource instead.
                        if (pathRoot.equals("default")) {
                            Uri ringtoneUri = PhoneUtils
                                    .getResourceUri(
                                            SettingFunctionProfile.this, R.raw.ringing);
                            mp.setDataSource(SettingFunctionProfile.this, ringtoneUri);
                        } else {
                            mp.setDataSource(pathRoot);
                        }
                        // Plays on the ring stream, so the ringer volume applies to the preview.
                        mp.setAudioStreamType(AudioManager.STREAM_RING);
                        Log.i(TAG, "pathRoot=" + pathRoot);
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
     * Creates the preview player, then shows the list with OK and Cancel; the adapter must already
     * be built by the load thread before the Handler calls this.
     */
    private void ShowRingSelectDialog(final int type) {
        mp = new MediaPlayer();
        View DialogView = LayoutInflater.from(this).inflate(R.layout.ring_setting_dialog, null);
        ListView lv = (ListView) DialogView.findViewById(R.id.ring_settings_lv);
        lv.setAdapter(ringAdapter);
        lv.setCacheColorHint(0x00000000);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).
                setTitle(getString(R.string.ring_settings)).
                setView(DialogView).
                setNegativeButton(getString(R.string.editcontact_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (mp != null) {
                                    try {
                                        // OK with nothing chosen only releases the player; with a
                                        // choice, the path is saved for this kind (0 trunk, 1
                                        // intercom) and the label is refreshed.
                                        if (!selectedRingtonePath.equalsIgnoreCase("")) {
                                            if (type == RING_TONE_TRUNK) {
                                                Log.i(TAG, "save trunk path:" + selectedRingtonePath);
                                                mDbManager.UpdateFunction_ring(
                                                        selectedRingtonePath, id, 0);
                                                mTrunkRingingTone.setText(getRingToneName(RING_TONE_TRUNK));
                                            } else if (type == RING_TONE_ICM) {
                                                Log.i(TAG, "save icm path:" + selectedRingtonePath);
                                                mDbManager.UpdateFunction_ring(
                                                        selectedRingtonePath, id, 1);
                                                mIcmRingingTone.setText(getRingToneName(RING_TONE_ICM));
                                            }
                                            selectedRingtonePath = "";
                                        }
                                        mp.release();
                                        mp = null;
                                        isRingtonePlaying = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                dlg.cancel();
                            }
                        }).
                setPositiveButton(getString(R.string.editcontact_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (mp != null) {
                                    try {
                                        // Cancel drops the pending choice and releases the player
                                        // without saving.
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
        dlg = builder.create();
        // Covers the back key or an outside tap, which dismiss without either button.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                stopTestRinging();
            }
        });
        dlg.show();
    }

    /**
     * Can run when no player or dialog exists; each part checks for null first.
     */
    private void stopTestRinging() {
        if (mp != null)
        {
            try {
                selectedRingtonePath = "";
                mp.release();
                mp = null;
                isRingtonePlaying = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dlg != null)
            dlg.cancel();
    }

    /**
     * Reads the saved path from the PREF_SETTING preferences and turns it into a label: empty or
     * "default" gives the default-ring text, "sdk" the no-ring text, anything else the file name
     * after the last "ringtones" folder.
     */
    public String getRingToneName(int type) {
        String ringtoneName = "";
        SharedPreferences localRingtoneSP =
                getSharedPreferences("PREF_SETTING", MODE_PRIVATE);
        String ringtonePath;
        if (type == RING_TONE_ICM) {
            ringtonePath = localRingtoneSP.getString("RING_TONE_ICM", "");
        } else {
            ringtonePath = localRingtoneSP.getString("RING_TONE_TRUNK", "");
        }

        if (ringtonePath.equals("default") || ringtonePath.equals("")) {
            ringtoneName = getString(R.string.setting_default_ring);
        } else if (ringtonePath.equals("sdk")) {
            ringtoneName = getString(R.string.setting_no_ring);
        } else {
            int n = ringtonePath.lastIndexOf("ringtones");

            // Skips the folder name (9 letters) and its slash: for "/sdcard/ringtones/Bell.ogg", n
            // is 8, n + 10 is 18, and the substring "Bell.ogg" gives "Bell"; with no "ringtones"
            // in the path the label stays empty.
            if (n != -1 && ((n + 10) >= 0 && (n + 10) <= ringtonePath.length())) {
                n += 10;
                String[] s1 = ringtonePath.substring(n).split("[.]");
                ringtoneName = s1[0];
            }
        }
        return ringtoneName;
    }

    /**
     * Starts both lists anew with the "default" and "sdk" markers, then appends internal audio
     * rows sorted by display name.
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
        String[] cols = {MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.IS_RINGTONE};

        Cursor cursor = cr.query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                cols,
                null, null,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME);

        if (cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                String isRingTone = cursor.getString(2);
                // Rows whose IS_RINGTONE value is null are kept as well; a non-null value is kept
                // only when it is "1".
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
     * Adds the files of four folders under external storage to ringToneList, copies the whole list
     * into a cleared ringtone table, and then replaces the list with the table's rows.
     */
    private void loadCustomizedRing() {
        tempRingtoneList = new ArrayList[2];
        tempRingtoneList[0] = new ArrayList<String>();
        tempRingtoneList[1] = new ArrayList<String>();

        initRingToneDB();

        // Each folder is joined to the external storage root; missing folders are skipped, and
        // every file in a present one is added with no type filter.
        final String[] ringDirectory = {"/audio/ringtones",
                "/ringtones", "/media/ringtones", "/media/audio/ringtones"};

        for (int dirIndex = 0; dirIndex < ringDirectory.length; dirIndex++) {
            String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i(TAG, "SDCardRoot=" + SDCardRoot);
            String dir = SDCardRoot + ringDirectory[dirIndex];

            File directory = new File(dir);
            if (directory.exists()) {
                Log.i(TAG, "===> dir :" + dir);
                File[] files = directory.listFiles();
                // listFiles() returns null when the directory cannot be read
                if (files != null) {
                    Log.i(TAG, "===> Sum of songs:" + files.length);
                    for (int i = 0; i < files.length; i++) {
                        Log.i(TAG, "name=" + files[i].getName());
                        Log.i(TAG, "path=" + files[i].getAbsolutePath());
                        ringToneList[0].add(files[i].getAbsolutePath());
                        ringToneList[1].add(files[i].getName());
                    }
                }
            }
            Log.i(TAG, "ringDirectory size=" + ringToneList[0].size());
        }
        // The table must be filled before SelectRingtoneFromDb reads it back, so these two calls
        // keep this order.
        sortCustomerRingAndInsert();
        SelectRingtoneFromDb();
    }

    /**
     * Waits one second before the Handler hides the spinner and opens the picker; the wait is
     * timed, not tied to the load thread finishing.
     */
    private void delaytoDisplay() {
        Message msg = new Message();
        msg.what = LOAD_RINGTONE_TIMEOUT;
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Column 0 is taken as the name and column 1 as the path; the rows are collected in temp lists
     * first, so the shared lists are emptied only after the query has been read.
     */
    private void SelectRingtoneFromDb() {
        Cursor ringCursor = mRingtonesDB.queryRingtones();

        if (ringCursor.moveToFirst()) {
            do {
                String name = ringCursor.getString(0);
                String path = ringCursor.getString(1);
                tempRingtoneList[0].add(path);
                tempRingtoneList[1].add(name);
            } while (ringCursor.moveToNext());
        }

        Log.i(TAG, "SelectRingtoneFromDb() ringToneList size=" + ringToneList[0].size());

        ringToneList[0].clear();
        ringToneList[1].clear();

        ringToneList[0].addAll(tempRingtoneList[0]);
        ringToneList[1].addAll(tempRingtoneList[1]);

        mRingtonesDB.close();
        ringCursor.close();
    }

    /**
     * Opens the ringtone table and deletes every row, so each load rebuilds it from the current
     * lists only.
     */
    private void initRingToneDB() {
        myRingtones = new MyRingtones();
        mRingtonesDB = new RingtonesManagerDbAdapter(this);
        mRingtonesDB.open();
        mRingtonesDB.deleteAllRingtones();
    }

    /**
     * Writes every entry of ringToneList to the table with the first letter of its name, reusing
     * one MyRingtones object for each insert.
     */
    private void sortCustomerRingAndInsert() {
        Log.i(TAG, "sortCustomerRingAndInsert size=" + ringToneList[0].size());

        String[] firstLetters = new String[ringToneList[0].size()];
        for (int i = 0; i < firstLetters.length; i++) {
            // get First letter;
            String firstLetter = Utils.getTextsFirstLetter(ringToneList[1].get(i));
            firstLetters[i] = firstLetter;
            myRingtones.setName(ringToneList[1].get(i));
            myRingtones.setPath(ringToneList[0].get(i));
            myRingtones.setFirstLetter(firstLetter);
            mRingtonesDB.inserDataToRingtones(myRingtones);
        }
    }

    final private static int SHOW_ICM_RINGTONE_DIALOG = 2000;
    final private static int SHOW_TRUNK_RINGTONE_DIALOG = 2001;

    /**
     * Runs on the thread that created the activity: the two SHOW messages start a load, and the
     * delayed load message hides the spinner, clears the loading flag and opens the picker for
     * RingType.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_RINGTONE_TIMEOUT:
                    m_RingDialog.hide();
                    mRingtoneLoading = false;
                    try {
                        ShowRingSelectDialog(RingType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_ICM_RINGTONE_DIALOG:
                    showWaitingRingtoneLoadedProgressDialog(RING_TONE_ICM);
                    break;
                case SHOW_TRUNK_RINGTONE_DIALOG:
                    showWaitingRingtoneLoadedProgressDialog(RING_TONE_TRUNK);
                    break;
            }
        }
    };

    /**
     * Checks the no-answer time as the user types: 0 or a value over 60 shows a toast and puts
     * back the stored Settings time, or "15" when that is empty.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("yy", "afterTextChanged");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.i("yy", "onTextChanged : " + s.toString());
            if (s.length() > 0) {
                // Runs only on non-empty text; the replacement text re-enters this watcher but
                // falls inside 1 to 60, so it is accepted.
                int tNoAnswerTime = Integer.parseInt(s.toString());
                if (tNoAnswerTime > 60) {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, getString(R.string.setting_no_answer_time_l), Toast.LENGTH_LONG).show();
                    }
                    if (Settings.getInstance().getNoAnserForTime().toString().length() > 0) {
                        noAnswerForTime.setText(Settings.getInstance().getNoAnserForTime());
                    } else {
                        noAnswerForTime.setText("15");
                    }

                    // Moves the cursor to the end of the replaced text so further typing appends.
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
    };

    @Override
    public void onCallState(TcServiceCallback.CallState cs) {
        // Stops the preview and closes the picker when the call service reports state 3.
        if (cs.state == 3) {
            stopTestRinging();
        }
    }
}
