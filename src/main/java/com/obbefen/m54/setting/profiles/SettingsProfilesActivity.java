/*
 * Lists stored call profiles in a ListView backed by CallLogDataSource and lets the user add,
 * edit, delete or switch to a profile. Tapping a row loads that row into mInfo, and every dialog
 * and registration helper below then reads it; the chosen dialog item decides which path runs.
 * Switching copies mInfo into the shared Settings singleton and applies the profile's function
 * settings. It then tears down the current registration and starts either a direct registration
 * through DomainService or a PnP registration by broadcast. On SDK 17 and above both switch paths
 * end by finishing this activity and the settings main activity, found through their static
 * instances.
 */
package com.obbefen.m54.setting.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.config.Config;
import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.setting.ManualBase;
import com.obbefen.m54.setting.ManualRegisting;
import com.obbefen.m54.setting.SettingMainActivity;
import com.obbefen.m54.support.CallLogDB;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.util.HashMap;

/**
 * Extends ManualBase, which supplies the editor field that this class uses for preference writes
 * without declaring it.
 */
public class SettingsProfilesActivity extends ManualBase {

    private Context mContext;
    /**
     * Adapter over the profile cursor; every refresh swaps its cursor through changeCursor.
     */
    private ProfilesCursorAdapter mCursorAdapter;
    private ListView mListView;
    /**
     * Shared data source, opened in onCreate and closed in onDestroy; it supplies profile rows,
     * function rows and call-log deletes.
     */
    private CallLogDataSource mDbManager;
    /**
     * Snapshot of the last tapped profile row. The dialogs, setCurrentRegister,
     * configRegisterPara, startRegister and startPnPRegister all read it, so a row tap must set it
     * before any of them run.
     */
    private RegisterInfo mInfo;
    /**
     * Dialog labels, replaced in onCreate by the profile_dialog_item array; their order must match
     * the case numbers 0 edit, 1 start, 2 delete in the item click handler.
     */
    private String[] item = new String[3];
    private static final String TAG = "SettingsProfilesActivity";
    public static final String ACTION_RPOFILE_EDIT = "com.obbefen.m54.setting.profiles.edit";
    /**
     * These values match the case numbers of the item dialog's switch.
     */
    public static final int MSG_DIALOG_ITEM_EDIT = 0;
    public static final int MSG_DIALOG_ITEM_START = 1;
    public static final int MSG_DIALOG_ITEM_DELETE = 2;
    /**
     * The add button inserts only while the current count is at most this value, so the list can
     * reach ten rows: a count of 9 still adds one.
     */
    public static final int MAX_COUNT_PROFILES = 9;
    /**
     * Id of the last tapped profile, read from the row view's tag, and -1 until a row is tapped.
     * The edit, switch, delete and call-log cleanup steps all use it.
     */
    int deleteid = -1;
    /**
     * Static reference to the running instance, set in onCreate; the switch dialogs read it
     * through getInstatnce to finish this activity.
     */
    private static Context instance;
    /**
     * Maps the current thread id to the notification icon resource for ErrorCodeSubject; it is
     * rebuilt on each saveFunctionSettings run.
     */
    private HashMap<Long, Integer> mHashMap;

    /**
     * Returns whatever onCreate last stored; callers check it for null before casting to Activity.
     */
    public static Context getInstatnce() {
        return instance;
    }

    public static void setInstance(Context instance) {
        SettingsProfilesActivity.instance = instance;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Gates row taps. onCreate sets it false, and the start dialog sets it true before its worker
     * thread runs, so later taps do nothing; no other code in this class changes it.
     */
    private boolean canClickItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the activity as in the foreground. startPnPRegister sends the "kill" broadcast
        // only while this is true, and onPause clears it.
        mHomeClicked = true;
        setInstance(this);
        // requestWindowFeature has to run before setContentView for the title removal to take
        // effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile);
        mContext = this;
        canClickItem = false;
        mListView = (ListView) findViewById(R.id.list_profile);

        // Loads the item labels before any tap can build the dialog that uses them.
        item = mContext.getResources().getStringArray(R.array.profile_dialog_item);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored once a profile switch has begun in the start dialog.
                if (!canClickItem) {
                    // The adapter's row view carries the profile id as an Integer tag, and the
                    // full row is fetched fresh by that id.
                    deleteid = (Integer) view.getTag();
                    Cursor cursor = mDbManager.getProfileItemCursor(deleteid,
                            CallLogDB.COLUMNS_PROFILE);
                    Log.i(TAG, "cursor =" + cursor.getCount());
                    // moveToNext places the cursor on the first matching row before the columns
                    // are read.
                    cursor.moveToNext();
                    final String ProfileName = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
                    final int UsingType = cursor.getInt(cursor
                            .getColumnIndexOrThrow("profileusing"));
                    final String DisplayName = cursor.getString(cursor
                            .getColumnIndexOrThrow("displayname"));
                    final String MobileName = cursor.getString(cursor
                            .getColumnIndexOrThrow("phonenumber"));
                    final String SipNumber = cursor.getString(cursor
                            .getColumnIndexOrThrow("sipaccount"));
                    final String SipPassword = cursor.getString(cursor
                            .getColumnIndexOrThrow("sippassword"));
                    final String ProxyServer = cursor.getString(cursor
                            .getColumnIndexOrThrow("sipproxyserver"));
                    final int ProxyServerPort = cursor.getInt(cursor
                            .getColumnIndexOrThrow("sipproxyserverprot"));
                    final String BoundProxyServer = cursor.getString(cursor
                            .getColumnIndexOrThrow("sipoutboundproxyserver"));
                    final int BoundProxyServerPort = cursor.getInt(cursor
                            .getColumnIndexOrThrow("sipoutboundproxyserverprot"));
                    final String SecProxyServer = cursor.getString(cursor
                            .getColumnIndexOrThrow("secondarysipproxyserver"));
                    final int SecProxyServerPort = cursor.getInt(cursor
                            .getColumnIndexOrThrow("secondarysipproxyserverprot"));
                    final String SecBoundProxyServer = cursor.getString(cursor
                            .getColumnIndexOrThrow("secondarysipboundproxyserver"));
                    final int SecBoundProxyServerPort = cursor.getInt(cursor
                            .getColumnIndexOrThrow("secondarysipboundproxyserverprot"));
                    // The cursor is closed once every column has been copied into RegisterInfo,
                    // which the dialogs keep using afterwards.
                    cursor.close();
                    mInfo = new RegisterInfo(ProfileName, UsingType, DisplayName, MobileName,
                            SipNumber,
                            SipPassword, ProxyServer, ProxyServerPort, BoundProxyServer,
                            BoundProxyServerPort, SecProxyServer, SecProxyServerPort,
                            SecBoundProxyServer, SecBoundProxyServerPort);
                    // The id is not a constructor argument, so it is set afterwards; the edit,
                    // switch and delete steps all rely on it.
                    mInfo.setId(deleteid);
                    Log.i(TAG, "RegisterInfo =" + String.valueOf(mInfo));
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SettingsProfilesActivity.this);
                    // Case numbers index the item array: 0 edit, 1 start, 2 delete.
                    builder.setItems(item, new DialogInterface.OnClickListener() {
                        Intent intent;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    intent = new Intent(SettingsProfilesActivity.this,
                                            SettingRegisterAndFunction.class);
                                    intent.setAction(ACTION_RPOFILE_EDIT);
                                    intent.putExtra("id", deleteid);
                                    intent.putExtra("name", ProfileName);
                                    // The editor screen receives the profile through the Settings
                                    // singleton as well as through the id and name extras.
                                    Settings.getInstance().setInfo(mInfo);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    // A profile with using type 1 makes the start item do nothing;
                                    // any other type goes on to the call and line checks.
                                    if (mInfo.getmUsingType() != 1) {
                                        // A nonzero call state blocks switching and shows the
                                        // end-call toast instead.
                                        if (TcServiceCallback
                                                .getInstance().mCurrentCallState != 0) {
                                            Toast.makeText(SettingsProfilesActivity.this,
                                                    R.string.setting_end_call_info,
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            // lineStatus 1 picks showStartDialog, which runs the
                                            // switch on a worker thread; any other value picks
                                            // showFuckDialog, which runs it on the UI thread.
                                            if (TcServiceCallback.getInstance().lineStatus == 1) {
                                                showStartDialog();
                                            } else {
                                                showFuckDialog();
                                            }
                                        }
                                    }

                                    break;
                                case 2:
                                    showDeleteDialog();
                                    break;
                                default:
                                    break;
                            }
                        }

                    });
                    // Cancel only logs, and the dialog closes itself.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "DialogInterface");
                        }
                    });
                    builder.show();

                }
            }
        });
        mContext = this;
        mDbManager = CallLogDataSource.getInstance(mContext);
        mDbManager.open();
        mDbManager.addEmptyProfile(getString(R.string.default_name));
        // The list shows the COLUMNS_PROFILE_SHOW columns, while a tap reads the full
        // COLUMNS_PROFILE row.
        Cursor cursor = mDbManager.getProfileCursor(CallLogDB.COLUMNS_PROFILE_SHOW);
        mCursorAdapter = new ProfilesCursorAdapter(mContext, cursor);
        mListView.setAdapter(mCursorAdapter);
        // 设置title
        TextView textView = (TextView) findViewById(R.id.setting_basic_txt);
        textView.setText(R.string.settings_profile_title);
        // 设置add
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.setting_add);
        textView = (TextView) linearLayout.findViewById(R.id.setting_item);
        textView.setText(R.string.settings_profile_add);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 3 profiles, count is 3, so the new profile is named
                // profile_default_name plus profile_index[3], and the list re-queries.
                // profile_index must hold at least ten entries to cover counts 0 to 9.
                int count = mDbManager.getProfileCount();
                if (count <= MAX_COUNT_PROFILES) {
                    String[] temp = getResources().getStringArray(R.array.profile_index);
                    mDbManager.addProfile(getString(R.string.profile_default_name) + temp[count++]);
                    Cursor cursor = mDbManager.getProfileCursor(CallLogDB.COLUMNS_PROFILE_SHOW);
                    // changeCursor closes the old cursor as it swaps in the new one.
                    mCursorAdapter.changeCursor(cursor);
                }
            }
        });
    }

    /**
     * Asks for confirmation before deleting the tapped profile, identified by deleteid.
     */
    protected void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsProfilesActivity.this);
        builder.setMessage(getString(R.string.profile_delete_confirm));
        // The cancel label sits on the positive button and the confirm label on the negative one;
        // the other confirm dialogs in this class use the same layout.
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A profile with using type 1 is not deleted; showDialog only shows a notice.
                if (mInfo.getmUsingType() == 1) {
                    showDialog();
                } else {
                    // Deletes the profile row, refreshes the list, then removes the call-log and
                    // ODP call-log entries tied to the same id.
                    mDbManager.deleteProfile(deleteid);
                    Log.i(TAG, "delete id =" + deleteid);
                    Cursor cursor = mDbManager.getProfileCursor(CallLogDB.COLUMNS_PROFILE_SHOW);
                    mCursorAdapter.changeCursor(cursor);
                    CallLogDataSource
                            .getInstance(SettingsProfilesActivity.this)
                            .deleteCallLogAccount(deleteid);
                    CallLogDataSource
                            .getInstance(SettingsProfilesActivity.this)
                            .deleteOdpCallLogAccount(deleteid);
                    // setSize(-1) followed by the listener loop lets every registered
                    // CallLogDataSource listener reload after the call-log deletes.
                    CallLogDataSource
                            .getInstance(SettingsProfilesActivity.this)
                            .setSize(-1);
                    for (CallLogDataSource.ChangeListener listener : CallLogDataSource.listeners) {
                        listener.dataChanged();
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Confirms a switch to the tapped profile and runs it on the UI thread, so the two-second
     * sleep in cancelRegister holds the UI for that time.
     */
    protected void showFuckDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsProfilesActivity.this);
        builder.setMessage(getString(R.string.profile_start_content));
        builder.setTitle(getString(R.string.profile_start));
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When checkOnlyUseWifiAndNetw returns true, only a toast is shown and nothing
                // else changes.
                if (Utils.checkOnlyUseWifiAndNetw()) {
                    Toast.makeText(SettingsProfilesActivity.this,
                            getString(R.string.no_wifi_network),
                            Toast.LENGTH_LONG).show();
                } else {
                    TcCallManager.GetInstance().ResetFxoGwLine(0);
                    if (mDbManager != null) {
                        mDbManager.changeUsingAccount(mInfo.getId());
                    }
                    Log.i("tttt", "proxy:" + mInfo.getmProxyServer());
                    // Empty sip number, password and proxy together select PnP registration; if
                    // any one of them is set, direct registration with configRegisterPara is used.
                    if (TextUtils.isEmpty(mInfo.getmSipNumber())
                            && TextUtils.isEmpty(mInfo.getmSipPassword())
                            && TextUtils.isEmpty(mInfo.getmProxyServer())) {
                        System.out.println("进行pnp注册..........");
                        //PNP
                        saveFunctionSettings();
                        saveAndApply();
                        // cancelRegister runs before the new registration starts, so the old one
                        // is torn down first.
                        cancelRegister();
                        startPnPRegister();
                    } else {
                        Log.i(TAG, "直接注册");
                        saveAndApply();
                        cancelRegister();
                        // Puts CHECKED true on the inherited editor before starting registration.
                        editor.putBoolean("CHECKED", true);
                        startRegister(configRegisterPara());
                    }
                    // On SDK 17 and above this activity and the settings main activity are both
                    // finished through their static instances; below that both stay open.
                    if (Utils.getSDKVersionNumber() >= 17) {
                        if (SettingsProfilesActivity.getInstatnce() != null) {
                            Log.i(TAG, " finish, profile.");
                            ((Activity) SettingsProfilesActivity.getInstatnce()).finish();
                        }
                        if (SettingMainActivity.getInstatnce() != null) {
                            ((Activity) SettingMainActivity.getInstatnce()).finish();
                        }
                    }
                }

            }
        });
        builder.create().show();
    }

    /**
     * Same switch as showFuckDialog, but it runs on a worker thread, and in both branches
     * cancelRegister runs before saveAndApply.
     */
    protected void showStartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsProfilesActivity.this);
        builder.setMessage(getString(R.string.profile_start_content));
        builder.setTitle(getString(R.string.profile_start));
        builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Utils.checkOnlyUseWifiAndNetw()) {
                    Toast.makeText(SettingsProfilesActivity.this,
                            getString(R.string.no_wifi_network),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Set before the thread starts so row taps stay blocked while the switch runs.
                    canClickItem = true;
                    TcCallManager.GetInstance().ResetFxoGwLine(0);
                    // The work moves off the UI thread because cancelRegister sleeps for two
                    // seconds; startRegister posts its warning dialog back with runOnUiThread.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (mDbManager != null) {
                                mDbManager.changeUsingAccount(mInfo.getId());
                            }
                            Log.i("tttt", "proxy:" + mInfo.getmProxyServer());

                            // Same PnP test as in showFuckDialog; on this path
                            // saveFunctionSettings runs only through saveAndApply.
                            if (TextUtils.isEmpty(mInfo.getmSipNumber())
                                    && TextUtils.isEmpty(mInfo.getmSipPassword())
                                    && TextUtils.isEmpty(mInfo.getmProxyServer())) {
                                cancelRegister();
                                Log.i(TAG, "注销后进行pnp注册..........");
                                saveAndApply();
                                startPnPRegister();
                                Log.i(TAG, "END注销后进行pnp注册..........");
                            } else {
                                Log.i(TAG, "注销后直接注册");
                                cancelRegister();
                                saveAndApply();
                                editor.putBoolean("CHECKED", true);
                                startRegister(configRegisterPara());
                            }
                            if (Utils.getSDKVersionNumber() >= 17) {
                                if (SettingsProfilesActivity.getInstatnce() != null) {
                                    Log.i(TAG, " finish, profile.");
                                    ((Activity) SettingsProfilesActivity.getInstatnce()).finish();
                                }
                                if (SettingMainActivity.getInstatnce() != null) {
                                    ((Activity) SettingMainActivity.getInstatnce()).finish();
                                }
                            }
                        }
                    });
                    thread.start();

                }
            }
        });
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 保存当前账号及其功能设置
     */
    private void saveAndApply() {
        // setCurrentRegister runs first so Settings holds the profile's account fields before
        // Settings.saveAndApply persists them; saveFunctionSettings then sets the function fields
        // and saves again.
        setCurrentRegister();
        // 保存
        Settings.getInstance().saveAndApply(this);
        saveFunctionSettings();
    }

    /**
     * 点击配置文件直接保存配置文件关联到的数据
     */
    private void saveFunctionSettings() {
        // Loads the function row stored under the tapped profile's id.
        int id = mInfo.getId();
        Cursor cursor = mDbManager.getFunctionItemCursor(id, CallLogDB.COLUMNS_FUNCTION);
        // A null cursor skips the whole method, so Settings, gains and notifications stay as they
        // were.
        if (cursor != null) {
            // Columns are read straight after moveToFirst.
            cursor.moveToFirst();
            String alwaysForDesStr = cursor.getString(cursor
                    .getColumnIndexOrThrow("alwaysforwarddst"));
            Log.i(TAG, "alwaysForDesStr =" + alwaysForDesStr);
            String busyForDesStr = cursor.getString(cursor
                    .getColumnIndexOrThrow("busyforwarddst"));
            String noAnswerForDesStr = cursor.getString(cursor
                    .getColumnIndexOrThrow("noanswerfordst"));
            String noAnswerForDesTime = cursor.getString(cursor
                    .getColumnIndexOrThrow("noanswertime"));
            String dndForDesStr = cursor.getString(cursor
                    .getColumnIndexOrThrow("dndforwarddst"));

            int checkDnd = cursor
                    .getInt(cursor.getColumnIndexOrThrow("dnd"));
            // ICM DND is set from the dnd column here and can be forced on below by dnd_type.
            Settings.getInstance().setIcmDnd(checkDnd == 1);
            Log.i(TAG, "SettingFunctionProfile() setDnd" + (checkDnd == 1));
            int checkCallWaiting = cursor.getInt(cursor
                    .getColumnIndexOrThrow("callwaiting"));
            Settings.getInstance().setCallWaiting(checkCallWaiting == 1);
            int checkCallWaitingTone = cursor
                    .getInt(cursor.getColumnIndexOrThrow("callwaitingtone"));
            Settings.getInstance().setCallWaitingTone(checkCallWaitingTone == 1);
            Settings.getInstance().setAlwaysForwardDst(alwaysForDesStr);
            Settings.getInstance().setBusyForwardDst(busyForDesStr);
            Settings.getInstance().setNoAnserForDst(noAnswerForDesStr);
            Settings.getInstance().setNoAnserForTime(noAnswerForDesTime);
            Settings.getInstance().setDndForwardDst(dndForDesStr);
            int dndType = cursor
                    .getInt(cursor.getColumnIndexOrThrow("dnd_type"));
            Settings.getInstance().setDndType(dndType);
            // dnd_type 3 turns on both ICM and trunk DND, 1 turns on ICM only, and 2 turns on
            // trunk only. Other values turn on neither. These only set flags to true. For example,
            // dnd = 0 with dnd_type = 1 still ends with ICM DND on.
            if (dndType == 1 || dndType == 3) {
                Settings.getInstance().setIcmDnd(true);
            }
            if (dndType == 2 || dndType == 3) {
                Settings.getInstance().setTrunkDnd(true);
            }
            // Forward types are passed through unchanged; the notification logic below compares
            // them with Config.FORWARD_TYPE_NONE.
            int alwaysForType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("always_for_type"));
            Settings.getInstance().setAlwaysForward(alwaysForType);
            int busyForType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("busy_for_type"));
            Settings.getInstance().setBusyForward(busyForType);
            int noAnswerForType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("no_answer_for_type"));
            Settings.getInstance().setNoAnserType(noAnswerForType);
            int dndForType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("dnd_for_type"));
            Settings.getInstance().setDndForwardType(dndForType);

            // 首先初始化配置字符串
            String strConfig = "<Config>";

            // 配置MobileNum
            String valueStr = Settings.getInstance().getPhoneNum();
            // The mobile number and display name come from Settings, so they reflect this profile
            // only when setCurrentRegister ran first. On the PnP path of showFuckDialog they hold
            // whatever values Settings had before.
            strConfig += "<System_Mobile_Num>" + valueStr + "</System_Mobile_Num>";

            // 配置Display name
            valueStr = Settings.getInstance().getDisplayName();
            strConfig += "<System_Display_Name>" + valueStr + "</System_Display_Name>";
            strConfig += "<Line_DisplayName>" + valueStr + "</Line_DisplayName>";

            // 配置Call Waiting
            int value = Settings.getInstance().isCallWaiting() ? 1 : 0;
            strConfig += "<System_CallWaiting>" + value + "</System_CallWaiting>";

            // 配置Call Waiting Tone
            value = Settings.getInstance().isCallWaitingTone() ? 1 : 0;
            strConfig += "<System_CallWaitingTone>" + value + "</System_CallWaitingTone>";

            // 配置Always For Dst
            valueStr = Settings.getInstance().getAlwaysForwardDst();
            strConfig += "<Line_FwdAlways>" + valueStr + "</Line_FwdAlways>";

            // 配置Busy For Dst
            valueStr = Settings.getInstance().getBusyForwardDst();
            strConfig += "<Line_FwdBusy>" + valueStr + "</Line_FwdBusy>";

            // 配置No Answer For Dst
            valueStr = Settings.getInstance().getNoAnserForDst();
            strConfig += "<Line_FwdNoAnswer>" + valueStr + "</Line_FwdNoAnswer>";

            // 配置No Answer For Time
            valueStr = Settings.getInstance().getNoAnserForTime();
            strConfig += "<Line_NoAnswerTime>" + valueStr + "</Line_NoAnswerTime>";

            // 配置DND For Dst
            valueStr = Settings.getInstance().getDndForwardDst();
            strConfig += "<Line_FwdDnd>" + valueStr + "</Line_FwdDnd>";

            // 配置DND
            strConfig += "<System_DND>" + dndType + "</System_DND>";

            // 配置Always For Type
            strConfig += "<Line_FwdAlwaysType>" + alwaysForType + "</Line_FwdAlwaysType>";

            // 配置Busy For Type
            strConfig += "<Line_FwdBusyType>" + busyForType + "</Line_FwdBusyType>";

            // 配置No Answer For Type
            strConfig += "<Line_FwdNoAnswerType>" + noAnswerForType + "</Line_FwdNoAnswerType>";

            // 配置DND For Type
            strConfig += "<Line_FwdDndType>" + dndForType + "</Line_FwdDndType>";


            strConfig += "</Config>";
            Log.i(TAG, TAG + strConfig);
            // This second save persists the function fields set above.
            Settings.getInstance().saveAndApply(this);
            // Gains and ringtone paths go to the PREF_SETTING preferences, not to Settings.
            SharedPreferences.Editor editor = getSharedPreferences("PREF_SETTING", Activity.MODE_PRIVATE).edit();
            int storePlayChooseItem = cursor
                    .getInt(cursor.getColumnIndexOrThrow("playgain"));
            int storeMicChooseItem = cursor.getInt(cursor
                    .getColumnIndexOrThrow("micgain"));
            String selectedTrunkRingtonePath = cursor
                    .getString(cursor.getColumnIndexOrThrow("ringtonetrunk"));
            String selectedIcmRingtonePath = cursor.getString(cursor
                    .getColumnIndexOrThrow("ringtoneicm"));
            // The cursor is closed only after the last column has been read.
            cursor.close();
            editor.putInt("PLAY_GAIN", storePlayChooseItem);
            editor.putInt("MIC_GAIN", storeMicChooseItem);
            editor.putString("RING_TONE_TRUNK", selectedTrunkRingtonePath);
            editor.putString("RING_TONE_ICM", selectedIcmRingtonePath);
            Log.i(TAG, "#####RING_TONE_TRUNK selectedTruckRingtonePath = "
                    + selectedTrunkRingtonePath);
            Log.i(TAG, "#####RING_TONE_ICM selectedIcmRingtonePath = "
                    + selectedIcmRingtonePath);
            // commit writes synchronously and returns whether it succeeded; the result is only
            // logged.
            boolean result = editor.commit();
            Log.i(TAG, "#####result = " + result);

            // 设置Mic 信号音量
            float micGain = Utils.getMcGainData(storeMicChooseItem);
            MediaEngineCoreManager.getInstance().SetMicGain(micGain);
            // 设置Play 信号音量
            float playGain = Utils.getPlayGainData(storePlayChooseItem);
            MediaEngineCoreManager.getInstance().SetPlayGain(playGain);
            // 更新通知栏状态
            NotificationMgr Nmgr = NotificationMgr.getDefault();
            if (Settings.getInstance().isLoggedIn()) {
                if (((!TextUtils.isEmpty(Settings.getInstance().getAlwaysForwardDst()))
                        && (Settings.getInstance().isAlwaysForward() != Config.FORWARD_TYPE_NONE))
                        || ((Settings.getInstance().getDndForwardType() != Config.FORWARD_TYPE_NONE)
                        && (!TextUtils.isEmpty(Settings.getInstance().getDndForwardDst()))
                        && (Settings.getInstance().getDndType() > 0))) {
                    Nmgr.updateAlwaysForwardNotification();
                    Nmgr.setNotificationType(1);
                } else if (Settings.getInstance().getDndType() > 0) {
                    Nmgr.updatesetDNDNotification();
                    Nmgr.setNotificationType(2);
                } else if (((!TextUtils.isEmpty(Settings.getInstance().getBusyForwardDst()))
                        && (Settings.getInstance().isBusyForward() != Config.FORWARD_TYPE_NONE))
                        || ((!TextUtils.isEmpty(Settings.getInstance().getNoAnserForDst()))
                        && (Settings.getInstance().getNoAnserType() != Config.FORWARD_TYPE_NONE))) {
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
            // The notification icon is published under the current thread id, which differs
            // between the UI-thread and worker-thread switch paths.
            ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject.getInstance();
            mHashMap = new HashMap<Long, Integer>();
            int resId = PhoneUtils.getNotificationIcon();
            mHashMap.put(Thread.currentThread().getId(), resId);
            mErrorCodeSubject.updateIcon(mHashMap);
        }

    }

    /**
     * Copies mInfo's account fields into Settings. Ports become strings, the mobile number goes
     * through Utils.strip, and setInfo stores the same RegisterInfo object.
     */
    protected void setCurrentRegister() {
        Settings.getInstance().setPhoneNum(Utils.strip(mInfo.getmMobileName()));
        Settings.getInstance().setDisplayName(mInfo.getmDisplayName());
        Settings.getInstance().setSipOutboundProxy(mInfo.getmBoundProxyServer());
        Settings.getInstance().setSecondProxy(mInfo.getmSecProxyServer());
        Settings.getInstance().setSecondOutboundProxy(mInfo.getmSecBoundProxyServer());
        Settings.getInstance().setPorxyPort(String.valueOf(mInfo.getmProxyServerPort()));
        Settings.getInstance().setOutPort(String.valueOf(mInfo.getmBoundProxyServerPort()));
        Settings.getInstance().setSecondPorxyPort(String.valueOf(mInfo.getmSecProxyServerPort()));
        Settings.getInstance().setSecondOutPort(String.valueOf(mInfo.getmSecBoundProxyServerPort()));
        Settings.getInstance().setSipNumber(mInfo.getmSipNumber());
        Settings.getInstance().setSipPwd(mInfo.getmSipPassword());
        Settings.getInstance().setSipProxy(mInfo.getmProxyServer());
        Settings.getInstance().setInfo(mInfo);
        Log.i(TAG, "setCurrentRegister() mInfo=" + Settings.getInstance().toString());
    }

    /**
     * Starts DomainService with the config and proxies when the account fields allow it, always
     * opens ManualRegisting, and broadcasts "kill".
     */
    protected void startRegister(String strConfig) {
        // 注册提示
        final Intent i = new Intent(this, DomainService.class);
        i.putExtra(
                "CONFIG_STR", strConfig);
        i.putExtra(
                "SIP_PROXY", mInfo.getmProxyServer());
        i.putExtra(
                "SEC_SIP_PROXY", mInfo.getmSecProxyServer());
        i.putExtra(
                "OUTBOUND_PROXY", mInfo.getmBoundProxyServer());
        i.putExtra(
                "SEC_OUTBOUND_PROXY", mInfo.getmSecBoundProxyServer());
        i.putExtra("EXTRA_TYPE", "SettingRegister");

        String key = mInfo.getmSipNumber();
        String backProxy = mInfo.getmSecProxyServer();
        String proxy = mInfo.getmProxyServer();
        // The IGCP_TYPE 0 start needs a sip number and at least one of the primary or secondary
        // proxies. Example: number "100", proxy empty and secondary "b" starts it.
        if ((key.length() != 0)
                && ((proxy.length() != 0) || (backProxy.length() != 0))) {
            i.putExtra("IGCP_TYPE", 0);
            startService(i);
        }
        // ManualRegisting is opened whichever service branch was taken.
        Intent mIntent = new Intent();
        mIntent.setClass(this, ManualRegisting.class);
        mIntent.putExtra("where", "SettingRegister");
        startActivity(mIntent);
        // The "kill" broadcast with type com.obbefen.manual/set is sent after ManualRegisting is
        // started.
        Intent killIntent = new Intent("kill");
        killIntent.setType("com.obbefen.manual/set");
        sendBroadcast(killIntent);
        String pwd = mInfo.getmSipPassword();
        // From the switch dialogs this branch is reached only with the proxy set, so it runs when
        // the number, password and secondary proxy are all empty. Example: number "", password "",
        // proxy "p", secondary "" leads to IGCP_TYPE 1.
        if ((key.length() == 0) && (pwd.length() == 0)
                && ((proxy.length() == 0) || (backProxy.length() == 0))) {
            // thirdGenState 1 shows a warning instead of starting the service with IGCP_TYPE 1.
            // The start dialog calls this on a worker thread, so the warning is shown on the UI
            // thread.
            if (Utils.thirdGenState == 1) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsProfilesActivity.this);
                        builder.setTitle(null)
                                .setIcon(android.R.drawable.stat_sys_warning)
                                .setMessage(R.string.setting_network_3g).setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // The message view exists only after show, so the centring follows
                        // dialog.show().
                        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.CENTER);
                    }
                });
            } else {
                i.putExtra("IGCP_TYPE", 1);
                startService(i);
            }
        }

    }

    protected void cancelRegister() {
        TcServiceCallback.getInstance();
        // When registered (mRegState 1), the state is reset to -1 and the callback receives -1 and
        // then 0, so listeners see the drop before Unregister runs.
        if (TcServiceCallback.mRegState == 1) {
            TcServiceCallback.getInstance();
            TcServiceCallback.mRegState = -1;
            TcServiceCallback.getInstance().OnSipRegistrationStateChange(-1, 0);
            TcServiceCallback.getInstance().OnSipRegistrationStateChange(0, 0);
        }
        System.out.println("cancelRegister debug Unregister Unregister Unregister Unregister(0)");
        TcCallManager.GetInstance().Unregister(0);
        try {
            // Two-second wait between Unregister and IGCPStop, which blocks whichever thread
            // called. An interruption is caught and printed, and the remaining steps still run.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TcCallManager.GetInstance().IGCPStop(1);
        // Synchronizes on tmpContacts so the clear does not overlap other code holding that lock.
        synchronized (TcServiceCallback.tmpContacts) {
            Log.i(TAG, "clear contacts 2.");
            TcServiceCallback.tmpContacts.clear();
        }

        ProtoPhonebookState.getInstatnce().resetProtocalSipPhonebookState();
    }

    /**
     * Builds the registration config from mInfo's values as they are, plus the Wi-Fi MAC from
     * Utils; startRegister passes it as CONFIG_STR.
     */
    private String configRegisterPara() {
        String strConfig = "<Config>";

        strConfig += "<System_Mobile_Num>" + mInfo.getmMobileName() + "</System_Mobile_Num>";
        strConfig += "<System_Display_Name>" + mInfo.getmDisplayName() + "</System_Display_Name>";
        strConfig += "<System_WIFI_MAC>" + Utils.getWifiMac(mContext) + "</System_WIFI_MAC>";
        strConfig += "<Line_Extention>" + mInfo.getmSipNumber() + "</Line_Extention>";
        strConfig += "<Line_DisplayName>" + mInfo.getmDisplayName() + "</Line_DisplayName>";
        strConfig += "<Line_Password>" + mInfo.getmSipPassword() + "</Line_Password>";
        strConfig += "<Line_SipProxyPort>" + mInfo.getmProxyServerPort() + "</Line_SipProxyPort>";
        strConfig += "<Line_SipOutboundPort>" + mInfo.getmBoundProxyServerPort() + "</Line_SipOutboundPort>";
        strConfig += "<Line_BKSipProxyPort>" + mInfo.getmSecProxyServerPort() + "</Line_BKSipProxyPort>";
        strConfig += "<Line_BKSipOutboundPort>" + mInfo.getmSecBoundProxyServerPort() + "</Line_BKSipOutboundPort>";

        return strConfig;
    }

    /**
     * Notice shown instead of deleting a profile with using type 1; both buttons only dismiss it.
     */
    protected void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsProfilesActivity.this);
        builder.setMessage(getString(R.string.profile_delete_content));
        builder.setTitle(getString(R.string.profile_delete));
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * pnp注册
     */
    private void startPnPRegister() {
        // Resets registerNumber before handing registration off to the PnP receivers.
        TcServiceCallback.registerNumber = 0;
        // Keeps the RegisterInfo already in Settings, creating an empty one if there is none, and
        // overwrites only the id and profile name; all other account fields keep their values.
        RegisterInfo ri = Settings.getInstance()
                .getInfo();
        if (ri == null) {
            ri = new RegisterInfo();
        }
        ri.setId(mInfo.getId());
        ri.setmProfileName(mInfo.getmProfileName());
        Settings.getInstance().setInfo(ri);
        // Records this profile id as the active account.
        Settings.getInstance().saveActiveAccount(this, mInfo.getId());
        Intent intent = new Intent("kill");
        intent.setType("com.obbefen.manual/set");
        // "kill" is sent only while mHomeClicked is true, that is after onCreate and before
        // onPause; the pnp broadcast below is always sent.
        if (mHomeClicked) {
            sendBroadcast(intent);
        }
        Intent killsIntent = new Intent("kills");
        // setAction replaces the "kills" action, so receivers match com.obbefen.m54.pnp.
        killsIntent.setAction("com.obbefen.m54.pnp");
        sendBroadcast(killsIntent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Closes the shared data source; any exception is swallowed so destruction continues.
            mDbManager.close();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that PnP switches finishing after the activity has paused skip the "kill"
        // broadcast.
        mHomeClicked = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume so profile edits made in SettingRegisterAndFunction appear in
        // the list.
        if (mCursorAdapter != null) {
            Cursor cursor = mDbManager.getProfileCursor(CallLogDB.COLUMNS_PROFILE_SHOW);
            mCursorAdapter.changeCursor(cursor);
            mCursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * False until onCreate sets it; onPause clears it again.
     */
    private boolean mHomeClicked;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // After the default back handling runs, clears HAS_SETTING through the inherited editor
        // and commits.
        editor.putString("HAS_SETTING", "");
        editor.commit();
    }
}
