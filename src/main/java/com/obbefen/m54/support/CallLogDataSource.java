/*
 * Stores call logs, SIP profiles, per-profile function settings and ODP call images in one SQLite
 * database, reached through a single shared instance. getInstance builds that instance on first
 * use. Nearly every method opens the writable database lazily when the field is null. close()
 * tears the database down and clears the singleton, so the next getInstance starts fresh. Each
 * call log row is tagged with the active profile (the profiles row whose profileusing is 1) and
 * with odp_call_id, which splits the rows into a plain list (0) and an ODP list (non-zero); each
 * list is trimmed toward 100 rows. Call log changes reset the cached row count and notify the
 * registered ChangeListeners, while profile and function changes notify no one.
 */
package com.obbefen.m54.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.config.Config;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.R;
import com.obbefen.m54.line.LineStatus;
import com.obbefen.m54.setting.profiles.FunctionInfo;
import com.obbefen.m54.setting.profiles.RegisterInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;

/**
 * Each instance holds one writable SQLiteDatabase handle and one cached call log count. The
 * listener set is static, so it outlives any instance that is replaced after close().
 */
public class CallLogDataSource {
    // Database fields
    private SQLiteDatabase database;
    /**
     * Helper created in the constructor. open() asks it for the writable database and close()
     * closes it, so a closed instance should be dropped and a new one taken from getInstance.
     */
    private CallLogDB dbHelper;

    /**
     * Returns the current singleton without locking and without creating one, so it yields null
     * before the first getInstance and after close().
     */
    public static CallLogDataSource getDs() {
        return ds;
    }

    /**
     * Replaces the singleton outside the lock used by getInstance. close() passes null here, so
     * the next getInstance builds a fresh instance.
     */
    public static void setDs(CallLogDataSource ds) {
        CallLogDataSource.ds = ds;
    }

    private static CallLogDataSource ds;
    private static final String TAG = "CallLogDataSource";

    /**
     * Cached number of call log rows for one list. A value of -1 means unknown and makes getCount
     * query again.
     */
    private int size = -1;
    /**
     * Records whether the cached size counts the ODP list (odp_call_id non-zero) or the plain
     * list, so getCount can tell when a request is for the other list.
     */
    private boolean sizeIsOdp;

    public int getSize() {
        return size;
    }

    /**
     * Overwrites the cache directly. getCount returns any value other than -1 as it stands until a
     * change resets it.
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Static and public, so listeners added through any instance are kept across close() and are
     * told about changes made by later instances. A HashSet ignores a second add of the same
     * listener.
     */
    public static final HashSet<ChangeListener> listeners = new HashSet<ChangeListener>();
    private static final Object key = new Object();

    /**
     * The check and the creation both run under the key lock, so only one instance is built. Only
     * the first caller's context is used to build the helper.
     */
    public static CallLogDataSource getInstance(Context context) {
        synchronized (key) {
            if (ds == null) {
                ds = new CallLogDataSource(context);
            }
            return ds;
        }
    }

    /**
     * Builds the helper and runs CallLog.setup but does not open the database. Most methods open
     * it on demand when database is null.
     */
    private CallLogDataSource(Context context) {
        dbHelper = new CallLogDB(context);
        CallLog.setup(context);
    }

    /**
     * The set is static, so a listener registered here stays referenced until removeListener is
     * called with it.
     */
    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * getWritableDatabase can throw SQLException when the file cannot be opened. Every lazy open
     * in this class passes that exception up to its caller.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Clears database and the singleton after closing. Later calls on this object reopen through
     * the same helper, while getInstance hands out a new object.
     */
    public void close() {
        dbHelper.close();
        if (database != null) {
            database.close();
        }
        database = null;
        setDs(null);
    }

    /**
     * 当数据表中没有记录的时候，添加一个默认为激活状态的Profile
     */
    public void addEmptyProfile(String name) {
        // Uses database directly without the lazy open, so open() must have been called first. The
        // profiles are counted, and the insert runs only when the table is empty.
        Cursor cursor = database
                .query("profiles", new String[] { "_id" },
                        null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        if (0 == count) // 当数据表中没有记录的情况再插入一个默认为activite的记录
        {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("profileusing", 1);
            long insertId = database.insert("profiles", null,
                    values);
            Log.i("CallLogDataSource", "addEmptyProfile insertId =" + insertId);
            //默认为激活状态的时候，修改保存激活状态Id。
            Settings.getInstance().saveActiveAccount(ObbefenApp.getAppInstance(),(int)getProfileActivite());
            // Gives the new profile a function row filled with defaults, keyed by the new
            // profile's id.
            InsertFunction(null, (int)insertId);
        }
    }

    /**
     * Adds an inactive profile (profileusing 0) with a default function row. Like addEmptyProfile,
     * it needs an already open database.
     */
    public void addProfile(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("profileusing", 0);
        // insert returns -1 on failure, and that -1 then becomes the profileid of the function
        // row.
        long insertId = database.insert("profiles", null, values);
        Log.i("CallLogDataSource", "addProfile insertId =" + insertId);
        InsertFunction(null, (int)insertId);
    }

    /**
     * 添加一条通话记录到数据库中
     * 
     * @param phoneNumber
     * @param type
     * @param timestamp
     * @param duration
     * @param phone_name 为空时使用未知名称
     * @return the added call log, or null if the number is empty or belongs to one of the trunk or pstn lines.
     */
    public CallLog addCallLog(String phoneNumber, int type, long timestamp,
            int duration, String phone_name, long phone_item_id, long account_id, long odp_call_id) {

        // Numbers are rejected before any write in two cases: empty numbers, and numbers of the
        // same length as the PSTN or trunk start number that equal that start or are up to three
        // above it.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Log.i(TAG,"phoen number:" + phoneNumber);
            if (!TextUtils.isEmpty(phoneNumber)) {
                String pstnStart = LineStatus.getInstance().getPstnStart();
                // Example: with a start of "600" and a dialed "602", both have three digits and
                // 600 <= 602 <= 603, so the call is not logged. "604" or "6000" would pass this
                // test.
                if (pstnStart.length() == phoneNumber.length()) {
                    try {
                        int line_start = Integer.valueOf(pstnStart);
                        int dial_number_start = Integer.valueOf(phoneNumber);
                        if (dial_number_start >= line_start
                                && dial_number_start <= line_start + 3) {
                            return null;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Same range test as the PSTN block, this time against the trunk start number.
                String trunkStart = LineStatus.getInstance().getTrunkStart();
                if (trunkStart.length() == phoneNumber.length()) {
                    try {
                        int line_start = Integer.valueOf(trunkStart);
                        int dial_number_start = Integer.valueOf(phoneNumber);
                        if (dial_number_start >= line_start
                                && dial_number_start <= line_start + 3) {
                            return null;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        } else {
            return null;
        }

        // Lazy open. An SQLException from open() propagates out of addCallLog.
        if (database == null) {
            open();
        }

        if (TextUtils.isEmpty(phone_name)) {
            // Empty or null names are stored as the localized unknown-caller string, so stored
            // rows never carry an empty phone_name.
            phone_name = ObbefenApp.getAppInstance().getString(R.string.unkonw_calllog);
        }
        // The account_id column is filled from the active profile, not from the account_id
        // parameter. With no active profile this value is -1.
        long profile_id = getProfileActivite();

        ContentValues values = new ContentValues();
        values.put("phone_number", phoneNumber);
        values.put("log_type", type);
        values.put("timestamp", timestamp);
        values.put("duration", duration);
        values.put("phone_item_id", phone_item_id);
        values.put("phone_name", phone_name);
        values.put("account_id", profile_id);// 每条记录对应着激活的Profile
        values.put("odp_call_id", odp_call_id);    // 0-calllog list ; otherwise odp call list
        long insertId = database
                .insert("call_log", null, values);
        // The returned object mirrors the inserted row. If the insert failed, its id is -1.
        CallLog newLog = new CallLog(insertId, phoneNumber, type, timestamp,
                duration, phone_name, phone_item_id, profile_id, odp_call_id);
        Cursor cursor = null;
        // Counts the rows of the list the new entry joined, after the insert, so the new row is
        // included. That list is the plain or ODP one, for all accounts when show-all is set and
        // for the active profile only otherwise.
        if (Settings.getInstance().isShowAllCalllog()) {
            if (odp_call_id == 0){
                cursor = database.query(
                        "call_log",
                        new String[] { "_id", "timestamp" },
                        "odp_call_id" + "=" + 0, null, null,
                        null, null);
            } else {
                cursor = database.query(
                        "call_log",
                        new String[] { "_id", "timestamp" },
                        "odp_call_id" + "!=" + 0, null, null,
                        null, null);
            }
        } else {    // 获取特定账号的记录
            if (odp_call_id == 0){
                cursor = database.query("call_log",
                        new String[] { "_id",
                                "timestamp" },
                        "account_id" + "=" + getProfileActivite()
                                + " AND " + "odp_call_id" + "=" + 0, null, null, null, null);
            } else {
                cursor = database.query("call_log",
                        new String[] { "_id",
                                "timestamp" },
                        "account_id" + "=" + getProfileActivite()
                                + " AND " + "odp_call_id" + "!=" + 0, null, null, null, null);
            }
        }

        // The count is kept in size only to drive the trimming below. It is reset to -1
        // afterwards.
        size = cursor.getCount();
        // 超过最大记录数时删除最旧的记录
        if (size >= 100) {
            // With 105 matching rows the cursor moves to position 5. Rows of the same odp kind
            // (and, without show-all, the same account) whose _id is below that row's _id are then
            // deleted, so the list is trimmed toward 100 entries.
            cursor.moveToPosition(size - 100);

            if (!cursor.isAfterLast()) {
                long id = cursor.getLong(0);
                int result = 0;
                // With show-all the delete covers every account. Otherwise the account filter is
                // bound as a ? argument to the active profile's id.
                String[] account = Settings.getInstance().isShowAllCalllog() ? null : new String[] { String.valueOf(profile_id) };
                String only = account == null ? "" : " AND account_id = ?";
                if (odp_call_id == 0){
                    result = database.delete("call_log",
                        "_id" + " < " + id + " AND " + "odp_call_id" + "=" +0 + only, account);
                } else {
                    result = database.delete("call_log",
                        "_id" + " < " + id + " AND " + "odp_call_id" + "!=" +0 + only, account);
                }
                size = -1;
                Log.e("calllog", "MAX_CALL_LOG_SIZE, delete result: " + result);
            }
        }
        // Whether or not rows were trimmed, the cache ends up unknown, so the next getCount
        // queries again.
        size = -1;
        cursor.close();

        // Listeners run on the calling thread before the method returns, so a listener that reads
        // back through this class already sees the new row.
        for (ChangeListener listener : listeners) {
            listener.dataChanged();
        }
        Log.e("calllog", "END:addCallLog() threadid =" + Thread.currentThread() + ",newLog =" + newLog);
        return newLog;
    }

    /**
     * Returns the number of rows in the plain list (odpCallType 0) or the ODP list (any other
     * value), for all accounts or for the active profile, chosen as in addCallLog.
     */
    public int getCount(int odpCallType) {
        if (database == null) {
            open();
        }
        // size works as a cache. -1 means unknown, and every insert or delete in this class resets
        // it to -1, so only the first call after a change, or for the other list, queries the table.
        if (size == -1 || sizeIsOdp != (odpCallType != 0)) {
            Cursor cursor = null;

            if (Settings.getInstance()
                    .isShowAllCalllog()) {
                if (odpCallType == 0){
                    cursor = database.query("call_log",
                        new String[] { "_id" },
                        "odp_call_id" + "=" + 0, null, null, null, null);
                }else{
                    cursor = database.query("call_log",
                        new String[] { "_id" },
                        "odp_call_id" + "!=" + 0, null, null, null, null);
                }
            } else {
                if (odpCallType == 0){
                    cursor = database.query("call_log",
                        new String[] { "_id" },
                        "account_id" + "=" + getProfileActivite()+ " AND " + "odp_call_id" + "=" + 0, null, null, null, null);
                }else{
                    cursor = database.query("call_log",
                        new String[] { "_id" },
                        "account_id" + "=" + getProfileActivite()+ " AND " + "odp_call_id" + "!=" + 0, null, null, null, null);
                }
            }
            size = cursor.getCount();
            sizeIsOdp = odpCallType != 0;
            cursor.close();
        }
        // Counts above 100 are reported one lower. 101 rows give 100, 100 rows give 100 and 50
        // rows give 50.
        return size > 100 ? size - 1 : size;
    }

    /**
     * Always queries the table, since the size cache is used only for call logs.
     */
    public int getProfileCount() {
        if (database == null) {
            open();
        }
        Cursor cursor = database.query("profiles",
                new String[] { "_id" }, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the entry at a position in the chosen list, newest first by timestamp. index must be
     * below the number of rows, because reading from a cursor that is not on a row throws.
     */
    public CallLog getCallLog(int index, int odpCallType) {
        if (database == null) {
            open();
        }
        Cursor cursor = null;
        if (Settings.getInstance()
                .isShowAllCalllog()) {
            if (odpCallType == 0){
                cursor = database.query("call_log", null,
                            "odp_call_id" + "=" + 0, null, null, null,
                            "timestamp" + " DESC");
            } else {
                cursor = database.query("call_log", null,
                            "odp_call_id" + "!=" + 0, null, null, null,
                            "timestamp" + " DESC");
            }
        } else {
            if (odpCallType == 0){
                cursor = database.query("call_log",
                    null,
                    "account_id" + "=" + getProfileActivite() + " AND " + "odp_call_id" + "=" + 0,
                    null, null, null, "timestamp" + " DESC");
            }else{
                cursor = database.query("call_log",
                    null,
                    "account_id" + "=" + getProfileActivite() + " AND " + "odp_call_id" + "!=" + 0,
                    null, null, null, "timestamp" + " DESC");
            }
        }
        // Indexes of 100 or more are clamped to 99, so index 150 returns the entry at position 99.
        // Negative indexes are not clamped.
        if (index >= 100) {
            index = 100 - 1;
        }
        cursor.moveToPosition(index);
        CallLog cl = cursorToCallLog(cursor);
        cursor.close();
        return cl;
    }

    /**
     * Returns all profiles, newest _id first. The caller owns the cursor and must close it.
     */
    public Cursor getProfileCursor(String[] project_profile) {
        if (database == null) {
            open();
        }
        Cursor cursor = database.query("profiles", project_profile,
                null, null, null, null, "_id" + " DESC");
        return cursor;
    }

    /**
     * Returns null when activiteIdx is -1, the value getProfileActivite gives when no profile is
     * active. Otherwise it returns a cursor over the profile with that _id, which the caller must
     * close.
     */
    public Cursor getProfileItemCursor(int activiteIdx, String[] project_profile) {
        Cursor cursor = null;
        if (activiteIdx != -1) {
            if (database == null) {
                open();
            }
            cursor = database.query("profiles", project_profile,
                    "_id" + "=" + activiteIdx, null, null, null, "_id" + " DESC");
        }
        return cursor;
    }

    /**
     * 返回指定 profile 的功能设置记录
     **/
    public Cursor getFunctionItemCursor(int tableIdx, String[] project_profile) {
        // Returns null for tableIdx -1. Otherwise it returns the function rows whose profileid
        // matches, for the caller to close; the getCount in the log line makes the query run here.
        Cursor cursor = null;
        if (tableIdx != -1) {
            if (database == null) {
                open();
            }
            String condition = "profileid" + "=" + tableIdx;
            cursor = database.query("function", project_profile, condition,
                    null, null, null, null);
            Log.i("CallLogDataSource", "getFunctionItemCursor =" + cursor.getCount());
        }
        return cursor;
    }

    /**
     * Writes the SIP fields of one profile. When ProActive is 1 the stored name is kept and only
     * the other fields change. profileusing is not written, so an update never changes which
     * profile is active.
     */
    public void UpdateProfile(RegisterInfo spInfo, int profileIdx, int ProActive) {
        if (database == null) {
            open();
        }

        ContentValues values = new ContentValues();
        if (ProActive != 1) {
            values.put("name", spInfo.getmProfileName());
        }
        values.put("displayname", spInfo.getmDisplayName());
        values.put("phonenumber", spInfo.getmMobileName());
        values.put("sipaccount", spInfo.getmSipNumber());
        values.put("sippassword", spInfo.getmSipPassword());
        values.put("sipproxyserver", spInfo.getmProxyServer());
        values.put("sipoutboundproxyserver", spInfo.getmBoundProxyServer());
        values.put("secondarysipproxyserver", spInfo.getmSecProxyServer());
        values.put("secondarysipboundproxyserver", spInfo.getmSecBoundProxyServer());
        values.put("sipoutboundproxyserverprot", spInfo.getmBoundProxyServerPort());
        values.put("sipproxyserverprot", spInfo.getmProxyServerPort());
        values.put("secondarysipproxyserverprot", spInfo.getmSecProxyServerPort());
        values.put("secondarysipboundproxyserverprot", spInfo.getmSecBoundProxyServerPort());
        Log.i("CallLogDataSource", "UpdateProfile updateId =" + profileIdx);
        database.update("profiles", values, "_id" + "=" + profileIdx, null);
    }

    /**
     * Synchronized on this instance, unlike the other writers. An empty profile name becomes
     * default_name when no profile exists yet, and profile_default_name otherwise.
     */
    public synchronized long InSertProfile(RegisterInfo spInfo) {
        if (database == null) {
            open();
        }
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(spInfo.getmProfileName())) {
            Cursor cursor = database.query("profiles", new String[] {
                    "_id" }, null, null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            if (0 == count) {
                values.put("name", ObbefenApp.getAppInstance().getString(R.string.default_name));
            } else {
                values.put("name", ObbefenApp.getAppInstance().getString(R.string.profile_default_name));
            }
        } else {
            values.put("name", spInfo.getmProfileName());
        }

        values.put("displayname", spInfo.getmDisplayName());
        values.put("phonenumber", spInfo.getmMobileName());
        // The active flag comes from the caller's RegisterInfo. No other row's profileusing is
        // cleared here.
        values.put("profileusing", spInfo.getmUsingType());
        values.put("sipaccount", spInfo.getmSipNumber());
        values.put("sippassword", spInfo.getmSipPassword());
        values.put("sipproxyserver", spInfo.getmProxyServer());
        values.put("sipoutboundproxyserver", spInfo.getmBoundProxyServer());
        values.put("secondarysipproxyserver", spInfo.getmSecProxyServer());
        values.put("secondarysipboundproxyserver", spInfo.getmSecBoundProxyServer());
        values.put("sipproxyserverprot", spInfo.getmProxyServerPort());
        values.put("sipoutboundproxyserverprot", spInfo.getmBoundProxyServerPort());
        values.put("secondarysipproxyserverprot", spInfo.getmSecProxyServerPort());
        values.put("secondarysipboundproxyserverprot", spInfo.getmSecBoundProxyServerPort());
        long updateId = database.insert("profiles", null, values);
        // The new row id, or -1 if the insert failed, is written back into spInfo and used as the
        // key of the default function row.
        spInfo.setId((int)updateId);
        Log.i("CallLogDataSource", "inSertProfile updateId =" + updateId);
        InsertFunction(null, (int)updateId);
        return updateId;
    }

    /**
     * Same insert as InSertProfile, except that an empty name always becomes default_name and the
     * function row takes the caller's settings. A null functinInfo gets the defaults from
     * InsertFunction.
     */
    public void InSertProfile_init(RegisterInfo spInfo, FunctionInfo functinInfo) {
        if (database == null) {
            open();
        }
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(spInfo.getmProfileName())) {
            values.put("name", ObbefenApp.getAppInstance().getString(R.string.default_name));
        } else {
            values.put("name", spInfo.getmProfileName());
        }

        values.put("displayname", spInfo.getmDisplayName());
        values.put("phonenumber", spInfo.getmMobileName());
        values.put("profileusing", spInfo.getmUsingType());
        values.put("sipaccount", spInfo.getmSipNumber());
        values.put("sippassword", spInfo.getmSipPassword());
        values.put("sipproxyserver", spInfo.getmProxyServer());
        values.put("sipoutboundproxyserver", spInfo.getmBoundProxyServer());
        values.put("secondarysipproxyserver", spInfo.getmSecProxyServer());
        values.put("secondarysipboundproxyserver", spInfo.getmSecBoundProxyServer());
        values.put("sipproxyserverprot", spInfo.getmProxyServerPort());
        values.put("sipoutboundproxyserverprot", spInfo.getmBoundProxyServerPort());
        values.put("secondarysipproxyserverprot", spInfo.getmSecProxyServerPort());
        values.put("secondarysipboundproxyserverprot", spInfo.getmSecBoundProxyServerPort());
        long updateId = database.insert("profiles", null, values);
        spInfo.setId((int)updateId);
        Log.i("CallLogDataSource", "InSertProfile_init updateId =" + updateId);
        InsertFunction(functinInfo, (int)updateId);
    }

    /**
     * Reads columns by position. It depends on the full-row queries in getCallLog returning
     * columns in the order of the CallLog constructor arguments used in addCallLog: id, number,
     * type, timestamp, duration, name, phone item id, account id and odp call id.
     */
    private CallLog cursorToCallLog(Cursor cursor) {
        String phoneName = cursor.getString(5);
        // The account id read here is cast to int when passed on.
        long phs = cursor.getLong(7);
        long odp_id_is = cursor.getLong(8);
        CallLog callLog = new CallLog(cursor.getLong(0),
                cursor.getString(1),
                (int) cursor.getLong(2),
                cursor.getLong(3),
                (int) cursor.getLong(4),
                phoneName,
                cursor.getLong(6),
                (int) phs,
                odp_id_is);

        return callLog;
    }

    public void deleteCallLog(CallLog callLog) {
        if (database == null) {
            open();
        }
        database.delete("call_log",
                "_id" + " = " + callLog.getId(), null);
        size = -1;
        for (ChangeListener listener : listeners) {
            listener.dataChanged();
        }
    }

    /**
     * Removes both the plain and the ODP entries of one account. The next two methods each keep to
     * one list.
     */
    public void deleteAllCallLogByAccount(int sep_account) {
        if (database == null) {
            open();
        }
        database.delete("call_log",
                "account_id" + " = " + sep_account, null);
        size = -1;

        for (ChangeListener listener : listeners) {
            listener.dataChanged();
        }
    }

    /**
     * Removes only the plain entries (odp_call_id 0) of one account. SQLite accepts == as =.
     */
    public void deleteCallLogAccount(int sep_account) {
        if (database == null) {
            open();
        }
        database.delete("call_log",
                "account_id" + " = " + sep_account + " and "+ "odp_call_id" + "==" + 0, null);
        size = -1;
        for (ChangeListener listener : listeners) {
            listener.dataChanged();
        }
    }

    /**
     * ODP counterpart of deleteCallLogAccount: removes only the entries of one account with a
     * non-zero odp_call_id.
     */
    public void deleteOdpCallLogAccount(int sep_account) {
        if (database == null) {
            open();
        }
        database.delete("call_log",
                "account_id" + " = " + sep_account + " and "+ "odp_call_id" + "!=" + 0, null);
        size = -1;
        for (ChangeListener listener : listeners) {
            listener.dataChanged();
        }
    }

    /**
     * Same as deleteCallLog(CallLog), but takes the raw row id.
     */
    public void deleteCallLog(long id) {
        if (database == null) {
            open();
        }
        database.delete("call_log", "_id" + " = " + id,
                null);
        size = -1;
        for (ChangeListener listener : listeners) {
            listener.dataChanged();
        }
    }

    /**
     * Clears the plain list for every account and leaves ODP entries in place.
     */
    public void deleteCallLog() {
        if (database == null) {
            open();
        }
        database.delete("call_log", "odp_call_id" + "==" + 0, null);
        size = -1;
        for (ChangeListener listener : listeners) {
            listener.dataChanged();
        }
    }

    /**
     * Clears the ODP entries of every account. Rows in odp_image are not touched here; the
     * delOdpImage methods remove them.
     */
    public void deleteOdpCallLog() {
        if (database == null) {
            open();
        }
        database.delete("call_log", "odp_call_id" + "!=" + 0, null);
        size = -1;
        for (ChangeListener listener : listeners) {
            listener.dataChanged();
        }
    }

    /**
     * curIdx must name an existing profile: with no matching row, moveToFirst finds nothing and
     * getInt throws. Returns the stored profileusing value, which is 1 for the active profile.
     */
    public int getUsingType(int curIdx) {
        if (database == null) {
            open();
        }
        Cursor cursor = database.query("profiles",new String[] { "profileusing" },"_id" + "=" + curIdx,
                null, null, null,null);
        cursor.moveToFirst();
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("profileusing"));
        cursor.close();
        return type;
    }

    /**
     * Removes only the profile row. Its function row and call logs stay, and listeners are not
     * notified.
     */
    public void deleteProfile(int id) {
        if (database == null) {
            open();
        }
        database.delete("profiles", "_id" + " = " + id, null);
    }

    /**
     * Deletes by the function row's own _id, not by profileid.
     */
    public void deleteFunction(int id) {
        if (database == null) {
            open();
        }
        database.delete("function", "_id" + " = " + id, null);
    }

    /**
     * Resets size at the end because the cached count may belong to the previous profile's rows.
     * Listeners are not notified.
     */
    public void changeUsingAccount(int accId) {
        Log.i("CallLogDataSource", "changeUsingAccount id =" + accId);
        if (database == null) {
            open();
        }
        // 先取消当前激活的账号（如存在），再激活指定账号
        int beforeId;
        int countNum;

        String[] projection = { "_id" };

        StringBuilder selectSql = new StringBuilder();
        selectSql.append("profileusing").append("=1");        
        Cursor cursor = database.query("profiles", projection, selectSql.toString(),
                null, null, null, null);
        cursor.moveToFirst();
        ContentValues values_before = new ContentValues();
        countNum = cursor.getCount();
        // The old profile is cleared only when exactly one row is active. Example: with rows 3 and
        // 5 both active and accId 7, neither is cleared, and 3, 5 and 7 all end up active.
        if (1== countNum) {
            beforeId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            Log.i("CallLogDataSource", "changeUsingAccount beforeId =" + beforeId);
            values_before.put("profileusing", 0);
            database.update("profiles", values_before, "_id" + "=" + beforeId, null);
        } 

        // Reuses the same ContentValues; putting the same key replaces the 0 with 1.
        values_before.put("profileusing", 1);
        database.update("profiles", values_before, "_id" + "=" + accId, null);
        cursor.close();
        size = -1;
    }

    /**
     * Deletes every profile row but keeps function rows and call logs.
     */
    public void deleteProfiles() {
        if (database == null) {
            open();
        }
        database.delete("profiles", null, null);
    }

    /**
     * Updates the function row whose profileid is profileIdx. Ring tone and gain columns keep
     * their values.
     */
    public void updataFunction(FunctionInfo information, int profileIdx) {
        if (database == null) {
            open();
        }
        ContentValues values = new ContentValues();
        values.put("dnd", information.getDnd());
        values.put("dnd_type", information.getDndType());
        values.put("callwaiting", information.getCallwaiting());
        values.put("callwaitingtone", information.getCallwaitingtone());
        values.put("alwaysforwarddst", information.getAlwaysforwarddst());
        values.put("always_for_type", information.getAlwaysForwardType());
        values.put("busyforwarddst", information.getBusyforwarddst());
        values.put("busy_for_type", information.getBusyForwardDstType());
        values.put("noanswerfordst", information.getNoanswerfordst());
        values.put("no_answer_for_type", information.getNoAnswerForwardType());
        values.put("noanswertime", information.getNoanswertime());
        values.put("dndforwarddst", information.getDndforwarddst());
        values.put("dnd_for_type", information.getDndForwardType());

        database.update("function", values, "profileid" + "=" + profileIdx, null);
        Log.i("CallLogDataSource", "updataFunction updateId =" + profileIdx);
    }

    /**
     * A null functionInfor is replaced by defaults, with no forwarding type for every forward kind
     * and dnd_type 0. The stored profileid always comes from updateId.
     */
    public void InsertFunction(FunctionInfo functionInfor, int updateId) {
        if (database == null) {
            open();
        }
        if (null == functionInfor) {// 为了可以有默认值
            functionInfor = new FunctionInfo(0, 0, 0, "", "", "", "", "");
            functionInfor.setAlwaysForwardType(Config.FORWARD_TYPE_NONE);
            functionInfor.setBusyForwardDstType(Config.FORWARD_TYPE_NONE);
            functionInfor.setNoAnswerForwardType(Config.FORWARD_TYPE_NONE);
            functionInfor.setDndForwardType(Config.FORWARD_TYPE_NONE);
            functionInfor.setDndType(0);
            functionInfor.setId(updateId);
        }
        // Also sets the id on a FunctionInfo passed in by the caller, so that object leaves with
        // its id changed to updateId.
        functionInfor.setId(updateId);
        ContentValues values = new ContentValues();
        values.put("profileid", functionInfor.getId());
        values.put("dnd", functionInfor.getDnd());
        values.put("callwaiting", functionInfor.getCallwaiting());
        values.put("callwaitingtone", functionInfor.getCallwaitingtone());
        values.put("alwaysforwarddst", functionInfor.getAlwaysforwarddst());
        values.put("busyforwarddst", functionInfor.getBusyforwarddst());
        values.put("noanswerfordst", functionInfor.getNoanswerfordst());
        values.put("noanswertime", functionInfor.getNoanswertime());
        values.put("dndforwarddst", functionInfor.getDndforwarddst());
        values.put("always_for_type", functionInfor.getAlwaysForwardType());
        values.put("busy_for_type", functionInfor.getBusyForwardDstType());
        values.put("no_answer_for_type", functionInfor.getNoAnswerForwardType());
        values.put("dnd_for_type", functionInfor.getDndForwardType());
        values.put("dnd_type", functionInfor.getDndType());
        database.insert("function", null, values);
        Log.i("CallLogDataSource", "InsertFunction updateId =" + functionInfor.getId());
    }

    /**
     * Returns the _id of the first row with profileusing 1. With no such row, moveToFirst leaves
     * the cursor off any row, the read throws, and the catch turns that into -1; any query error
     * is mapped to -1 the same way.
     */
    public long getProfileActivite() {

        if (database == null) {
            open();
        }
        long id = -1;
        try{
            Cursor cursor = database.query("profiles", new String[] { "_id" },
                    "profileusing" + "=" + 1, null, null, null, null);
            try {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            } finally {
                cursor.close();
            }
        }catch(Exception e){
            id = -1;
        }
        return id;
    }

    /**
     * Returns the profile's name. It returns an empty string when no row has that id or the query
     * fails, using the same catch pattern as getProfileActivite.
     */
    public String getProfileName(long activeId) {
        if (database == null) {
            open();
        }
        String accountName = "";
        try{
            Cursor cursor = database.query(
                    "profiles",
                    new String[] { "name" },
                    "_id" + "=" + activeId, null,
                    null, null, null);
            try {
                cursor.moveToFirst();
                accountName = cursor.getString(cursor
                        .getColumnIndexOrThrow("name"));
            } finally {
                cursor.close();
            }
        }catch(Exception e){
            accountName = "";
        }
        return accountName;
    }

    /**
     * Removes every function row, for all profiles.
     */
    public void deleteFunctions() {
        if (database == null) {
            open();
        }
        database.delete("function", null, null);
    }

    // 保存 trunk 和 ICM 来电的铃声
    public void UpdateFunction_ring(String currentRingPath, int profileIdx,
            int ringType) {
        // ringType 0 writes the trunk ring tone and 1 writes the ICM one. Any other value leaves
        // values empty, and SQLiteDatabase.update throws on empty values, so callers must pass
        // only 0 or 1.
        if (database == null) {
            open();
        }

        ContentValues values = new ContentValues();
        if (ringType == 0) {
            values.put("ringtonetrunk", currentRingPath);
        } else if (ringType == 1) {
            values.put("ringtoneicm", currentRingPath);
        }
        database.update("function", values, "profileid" + "=" + profileIdx, null);
        Log.i("CallLogDataSource", "UpdateFunction_ring id =" + profileIdx);
    }

    /**
     * ringVolumeType 0 stores ringGain as micgain and 1 stores it as playgain, in the function row
     * whose profileid is which. As in UpdateFunction_ring, any other type leaves nothing to
     * update.
     */
    public void UpdateFunction_ringVolume(int ringGain, int which,
            int ringVolumeType) {
        if (database == null) {
            open();
        }
        Log.i("CallLogDataSource", "UpdateFunction_ringVolume() which" + ringGain);
        ContentValues values = new ContentValues();

        if (ringVolumeType == 0) {
            values.put("micgain", ringGain);
        } else if (ringVolumeType == 1) {
            values.put("playgain", ringGain);
        }
        database.update("function", values, "profileid" + "=" + which, null);
    }

    /**
     * Reads the trunk (ringType 0) or ICM (1) ring tone path from the function row whose profileid
     * is which. It returns "default" when no row exists or ringType has any other value; a NULL
     * column gives null.
     */
    public String getCurrentRingPath(int ringType, int which) {
        if (database == null) {
            open();
        }
        String path = "default";
        // Default projection, kept when ringType is neither 0 nor 1.
        String[] project = new String[] { "_id",
                "ringtonetrunk" };
        if (ringType == 0) {
            project = new String[] { "_id",
                    "ringtonetrunk" };
        } else if (ringType == 1) {
            project = new String[] { "_id",
                    "ringtoneicm" };
        }
        Cursor cursor = database.query("function",project,"profileid" + "=" + which,
                null, null, null, null);
        cursor.moveToFirst();
        // On an empty cursor, moveToFirst returns false and the count check skips the read.
        if (cursor.getCount() > 0) {
            if (ringType == 0) {
                path = cursor.getString(cursor
                        .getColumnIndexOrThrow("ringtonetrunk"));
            } else if (ringType == 1) {
                path = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow("ringtoneicm"));
            }
        }
        cursor.close();
        return path;
    }

    /*
     * special used for ODP Record
     */
      public void addOdpImage(Bitmap bm, long account_id, long odp_call_id) {

          // Encodes the bitmap as PNG, which is lossless, so the quality argument of 100 has no
          // effect. The bytes are stored as a blob with the given account and call id. The bitmap
          // is compressed before the database is opened.
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

          ContentValues values = new ContentValues();
          values.put("odp_image", baos.toByteArray());
          values.put("account_id", account_id);
          values.put("odp_call_id", odp_call_id);
          // odp_call_type is always 1 for rows added here.
          values.put("odp_call_type", 1);

          if (database == null)
            open();
          long addId = database.insert("odp_image", null, values);
          Log.i(TAG, "addOdpImage addId =" + addId);
      }

      /**
       * Deletes the images of every call and every account.
       */
      public void delAllOdpImages() {

          if (database == null)
            open();

          database.delete("odp_image", null, null);
      }

      /**
       * Deletes all images of one ODP call.
       */
      public void delOdpImages(long odp_call_id) {

          if (database == null)
            open();
          database.delete("odp_image", "odp_call_id" + "=" + odp_call_id, null);
      }

      /**
       * Deletes one image by its own row id.
       */
      public void delOdpImage(long odp_image_id) {

          if (database == null)
            open();
          database.delete("odp_image", "_id" + "=" + odp_image_id, null);
      }

      /** 删除特定 profile id 的所有 odp images */
      public void delOdpImagesByAccount(int account_id) {

          // Matches the account_id stored by addOdpImage, which is the caller's value there rather
          // than the active profile read by addCallLog.
          if (database == null)
            open();
          database.delete("odp_image", "account_id" + "=" + account_id, null);
      }

      /**
       * Returns null when odp_call_id is -1. Otherwise it returns every image row of that call,
       * which the caller must close; the log line reuses the getFunctionItemCursor text.
       */
      public Cursor getCursorOdpImages(Long odp_call_id,String[] projection) {
          Cursor cursor = null;
          if (odp_call_id != -1) {
            if (database == null) {
                 open();
            }
            cursor = database.query("odp_image",projection,"odp_call_id" + "=" + odp_call_id,
                    null, null, null, null);
            Log.i("CallLogDataSource", "getFunctionItemCursor =" + cursor.getCount());
          }
          return cursor;
      }

      /**
       * Decodes only the first image row of the call. It returns null for id -1, for a call
       * without images, or when BitmapFactory cannot decode the bytes. projection must include
       * odp_image, because getColumnIndex gives -1 for a missing column and getBlob then fails.
       */
      public Bitmap getCursorOdpImage(Long odp_call_id,String[] projection) {

          Bitmap bmpout = null;
          if (odp_call_id != -1) {
            if (database == null) {
                 open();
            }
            Cursor cursor = database.query("odp_image",projection,"odp_call_id" + "=" + odp_call_id, null, null, null, null);
            cursor.moveToFirst();
            if(cursor.getCount() == 0) {
                Log.i("odptrace", String.valueOf(cursor.getCount()));
            } else {
                byte[] in = cursor.getBlob(cursor.getColumnIndex("odp_image"));
                bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
            }
            cursor.close();
          }
          return bmpout;
      }

    /**
     * Callback run after call log rows are added or deleted, on the thread that made the change
     * and before that method returns. It carries no details of what changed.
     */
    public interface ChangeListener {
        public void dataChanged();
    }
}
