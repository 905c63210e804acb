/*
 * SQLite helper for one database file with four tables: call records, SIP account profiles,
 * per-profile call feature settings and ODP images. Table and column names are public constants
 * from which the CREATE statements and projection arrays are built. SQLiteOpenHelper calls
 * onCreate on a fresh database and onUpgrade when an existing one has an older version; reaching
 * version 6 drops and recreates every table, so stored data does not survive.
 */
package com.obbefen.m54.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallLogDB extends SQLiteOpenHelper {

	/**
	 * The database file shares the name call_log with its call record table.
	 */
	public static final String DATABASE = "call_log";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases; onUpgrade
	 * acts on a new version of 6, or on a move from 4 to 5.
	 */
	private static final int DATABASE_VERSION = 6;

	// 存储呼叫记录表的名字和列
	public static final String TABLE = "call_log";
	public static final String ID = "_id";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String LOG_TYPE = "log_type";
	public static final String TIMESTAMP = "timestamp";
	public static final String DURATION = "duration";
	public static final String PHONE_NAME = "phone_name";
	public static final String PHONE_ITEM_ID = "phone_item_id";
	public static final String ACCOUNT_ID = "account_id";
	public static final String ODP_IMAGE_CALL_ID = "odp_call_id";

	/**
	 * Phone number, timestamp, duration and account id are NOT NULL, so an insert without them
	 * fails; odp_call_id defaults to 0 when not given.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PHONE_NUMBER + " TEXT NOT NULL, "
			+ LOG_TYPE + " INTEGER, " + TIMESTAMP + " INTEGER NOT NULL, " + DURATION + " INTEGER NOT NULL, " + PHONE_NAME + " TEXT, " + PHONE_ITEM_ID + " INTEGER, "
			+ ACCOUNT_ID + " INTEGER NOT NULL, " + ODP_IMAGE_CALL_ID +" INTEGER default 0);";

	// 存储账户配置表的名字和列
	public static final String TABLE_NAME_PROFILE = "profiles";
	public static final String PROFILE_NAME = "name";
	public static final String PROFILE_USING = "profileusing";
	public static final String PROFILE_DISPLAYNAME = "displayname";
	public static final String PROFILE_PHONE_NUMBER = "phonenumber";
	public static final String PROFILE_SIP_ACCOUNT = "sipaccount";
	public static final String PROFILE_SIP_PASSWORD = "sippassword";
	public static final String PROFILE_SIP_PROXY_SERVER = "sipproxyserver";
	public static final String PROFILE_SIP_PROXY_SERVER_PROT = "sipproxyserverprot";
	public static final String PROFILE_SIP_OUTBOUND_PROXY_SERVER = "sipoutboundproxyserver";
	public static final String PROFILE_SIP_OUTBOUND_PROXY_SERVER_PROT = "sipoutboundproxyserverprot";
	public static final String PROFILE_SECONDARY_SIP_PROXY_SERVER = "secondarysipproxyserver";
	public static final String PROFILE_SECONDARY_SIP_PROXY_SERVER_PROT = "secondarysipproxyserverprot";
	public static final String PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER = "secondarysipboundproxyserver";
	public static final String PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER_PROT = "secondarysipboundproxyserverprot";
	/**
	 * Profile table: apart from _id every column is nullable and has no default.
	 */
	public static final String CREATE_TABLE_PROFILE = "CREATE TABLE " + TABLE_NAME_PROFILE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PROFILE_NAME
			+ " TEXT , " + PROFILE_USING + " INTEGER , " + PROFILE_DISPLAYNAME + " TEXT , " + PROFILE_PHONE_NUMBER + " TEXT , " + PROFILE_SIP_ACCOUNT + " TEXT , "
			+ PROFILE_SIP_PASSWORD + " TEXT , " + PROFILE_SIP_PROXY_SERVER + " TEXT , " + PROFILE_SIP_PROXY_SERVER_PROT + " INTEGER, "
			+ PROFILE_SIP_OUTBOUND_PROXY_SERVER + " TEXT , " + PROFILE_SIP_OUTBOUND_PROXY_SERVER_PROT + " INTEGER, " + PROFILE_SECONDARY_SIP_PROXY_SERVER
			+ " TEXT , " + PROFILE_SECONDARY_SIP_PROXY_SERVER_PROT + " TEXT , " + PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER + " TEXT , "
			+ PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER_PROT + " INTEGER);";

	// 存储账户功能记录表的名字和列
	public static final String TABLE_NAME_FUNCTION = "function";
	/**
	 * Column named profileid; the schema declares no foreign key, so nothing ties or cascades it
	 * to a profiles row.
	 */
	public static final String FUNCTION_ID = "profileid";
	public static final String FUNCTION_DND = "dnd";
	public static final String FUNCTION_DND_TYPE = "dnd_type";
	public static final String FUNCTION_DND_FOR_TYPE = "dnd_for_type";
	public static final String FUNCTION_CALL_WAITING = "callwaiting";
	public static final String FUNCTION_CALL_WAITING_TONE = "callwaitingtone";
	public static final String FUNCTION_ALWAYS_FORWARD_DST = "alwaysforwarddst";
	public static final String FUNCTION_ALWAYS_FORWARD_TYPE = "always_for_type";
	public static final String FUNCTION_BUSY_FORWARD_DST = "busyforwarddst";
	public static final String FUNCTION_BUSY_FORWARD_TYPE = "busy_for_type";
	public static final String FUNCTION_NO_ANSWER_FOR_DST = "noanswerfordst";
	public static final String FUNCTION_NO_ANSWER_FOR_TYPE = "no_answer_for_type";
	public static final String FUNCTION_NO_ANSWER_TIME = "noanswertime";

	public static final String FUNCTION_RING_TONE_TRUNK = "ringtonetrunk";
	public static final String FUNCTION_RING_TONE_ICM = "ringtoneicm";
	public static final String FUNCTION_MIC_GAIN = "micgain";
	public static final String FUNCTION_PLAY_GAIN = "playgain";
	public static final String FUNCTION_DND_FORWARD_DST = "dndforwarddst";

	/**
	 * Feature table: the two ring tone columns default to the text 'default' and both gain columns
	 * to 2; all other columns start as NULL.
	 */
	public static final String CREATE_TABLE_FUNCTION = "CREATE TABLE " + TABLE_NAME_FUNCTION + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FUNCTION_ID
			+ " INTEGER , " + FUNCTION_DND + " INTEGER , " + FUNCTION_DND_TYPE + " INTEGER , " + FUNCTION_DND_FOR_TYPE + " INTEGER , " + FUNCTION_CALL_WAITING
			+ " INTEGER , " + FUNCTION_CALL_WAITING_TONE + " INTEGER , " + FUNCTION_ALWAYS_FORWARD_DST + " TEXT , " + FUNCTION_ALWAYS_FORWARD_TYPE + " INTEGER , "
			+ FUNCTION_BUSY_FORWARD_DST + " TEXT , " + FUNCTION_BUSY_FORWARD_TYPE + " INTEGER , " + FUNCTION_NO_ANSWER_FOR_DST + " TEXT , "
			+ FUNCTION_NO_ANSWER_FOR_TYPE + " INTEGER , " + FUNCTION_NO_ANSWER_TIME + " TEXT , " + FUNCTION_RING_TONE_TRUNK + " TEXT default 'default' ,"
			+ FUNCTION_RING_TONE_ICM + " TEXT default 'default' ," + FUNCTION_MIC_GAIN + " INTEGER default 2 , " + FUNCTION_PLAY_GAIN + " INTEGER default 2 , "
			+ FUNCTION_DND_FORWARD_DST + " TEXT);";

	// 存储ODP图像表的名字和列
	public static final String TABLE_NAME_ODP_IMAGE = "odp_image";
	/**
	 * Blob column; its name is the same as the table name, odp_image.
	 */
	public static final String ODP_IMAGE_BYTES = "odp_image";
	public static final String ODP_IMAGE_CALL_TYPE = "odp_call_type";
	/**
	 * Shares the account_id and odp_call_id column names with call_log, so an image row can be
	 * matched to a call record by odp_call_id; odp_call_type defaults to 1.
	 */
	public static final String CREATE_TABLE_ODP_IMAGE = "CREATE TABLE " + TABLE_NAME_ODP_IMAGE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ACCOUNT_ID
			+ " INTEGER , " + ODP_IMAGE_CALL_ID + " INTEGER , " + ODP_IMAGE_BYTES + " BLOB , " + ODP_IMAGE_CALL_TYPE + " INTEGER default 1); ";

	/**
	 * Projection for image queries; it leaves out account_id.
	 */
	public static final String[] COLUMNS_ODP_IMAGE = { ID, ODP_IMAGE_CALL_ID, ODP_IMAGE_BYTES, ODP_IMAGE_CALL_TYPE };
	public static final String[] COLUMNS_PROFILE = { ID, PROFILE_NAME, PROFILE_USING, PROFILE_DISPLAYNAME, PROFILE_PHONE_NUMBER, PROFILE_SIP_ACCOUNT,
			PROFILE_SIP_PASSWORD, PROFILE_SIP_PROXY_SERVER, PROFILE_SIP_PROXY_SERVER_PROT, PROFILE_SIP_OUTBOUND_PROXY_SERVER, PROFILE_SIP_OUTBOUND_PROXY_SERVER_PROT,
			PROFILE_SECONDARY_SIP_PROXY_SERVER, PROFILE_SECONDARY_SIP_PROXY_SERVER_PROT, PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER,
			PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER_PROT };

	/**
	 * Order here differs from the CREATE statement (no-answer time before its type, ring tones
	 * last), so cursor indexes must follow this array.
	 */
	public static final String[] COLUMNS_FUNCTION = { ID, FUNCTION_ID, FUNCTION_DND, FUNCTION_DND_TYPE, FUNCTION_DND_FOR_TYPE, FUNCTION_CALL_WAITING,
			FUNCTION_CALL_WAITING_TONE, FUNCTION_ALWAYS_FORWARD_DST, FUNCTION_ALWAYS_FORWARD_TYPE, FUNCTION_BUSY_FORWARD_DST, FUNCTION_BUSY_FORWARD_TYPE,
			FUNCTION_NO_ANSWER_FOR_DST, FUNCTION_NO_ANSWER_TIME, FUNCTION_NO_ANSWER_FOR_TYPE, FUNCTION_DND_FORWARD_DST, FUNCTION_MIC_GAIN, FUNCTION_PLAY_GAIN,
			FUNCTION_RING_TONE_TRUNK, FUNCTION_RING_TONE_ICM };

	/**
	 * Short projection for listing profiles by id, name and the profileusing value.
	 */
	public static final String[] COLUMNS_PROFILE_SHOW = { ID, PROFILE_NAME, PROFILE_USING };

	/**
	 * No cursor factory is passed, so cursors are the default kind; the database is opened on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	public CallLogDB(Context context) {
		super(context, DATABASE, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates all four tables on a fresh database; no table refers to another, so the order is
		// free.
		db.execSQL(DATABASE_CREATE);
		db.execSQL(CREATE_TABLE_PROFILE);
		db.execSQL(CREATE_TABLE_FUNCTION);
		db.execSQL(CREATE_TABLE_ODP_IMAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Moving from 4 to 5 rebuilds only call_log with the odp_call_id column, discarding
		// existing call records.
		if (oldVersion == 4 && newVersion == 5) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PHONE_NUMBER + " TEXT NOT NULL, " + LOG_TYPE + " INTEGER, "
					+ TIMESTAMP + " INTEGER NOT NULL, " + DURATION + " INTEGER NOT NULL, " + PHONE_NAME + " TEXT, " + PHONE_ITEM_ID + " INTEGER, " + ACCOUNT_ID
					+ " INTEGER NOT NULL, " + ODP_IMAGE_CALL_ID + " INTEGER default 0);");
		}
		// Any upgrade that ends at version 6 wipes all four tables and rebuilds them through
		// onCreate; a database at 4 skips the branch above and goes straight here.
		if (newVersion == 6) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PROFILE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FUNCTION);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ODP_IMAGE);
			onCreate(db);
		}
	}
}
