/*
 * Wraps a one-table SQLite database of ringtone name, path and first letter. Callers open the
 * adapter, then delete, insert or query, then close. open must succeed first, because the data
 * methods use the database it stores.
 */
package com.obbefen.m54.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RingtonesManagerDbAdapter {
    private final String TAG = "ContactsManagerDbAdater";
    private DatabaseHelper dbHelper;
    private Context context;
    private SQLiteDatabase mSQLiteDatabase = null;
    public final String DATABASE_NAME = "ringtonesmanager.db";
    public final int DATABASE_VERSON = 3;
    public final String TABLE_RINGTONES = "ringtones";
    public final int MAX_CALLLOG_COUNT = 500;
    public final String TABLERINGTONES = "create table " + TABLE_RINGTONES + "(" + "name TEXT," + "path TEXT," + "firstletter TEXT" + ");";

    private class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSON);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL(TABLERINGTONES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Any version change drops the ringtones table and recreates it empty, so stored rows are
	    // lost rather than migrated.
	    db.execSQL("DROP TABLE IF EXISTS "+TABLE_RINGTONES);
	    onCreate(db);
	}
    }

    public RingtonesManagerDbAdapter(Context context) {
	this.context = context;
    }

    /**
     * Returns 1 when a writable database was obtained and 0 when opening failed; in that case
     * mSQLiteDatabase keeps its previous value, which is null on a first call.
     */
    public int open() {
	dbHelper = new DatabaseHelper(context);
	try {
	    mSQLiteDatabase = dbHelper.getWritableDatabase();
	    return 1;
	} catch (Exception e) {
	    e.printStackTrace();
	    return 0;
	}
    }

    /**
     * If close runs before open, dbHelper is null; the resulting exception is caught and 0 is
     * returned.
     */
    public int close() {
	try {
	    dbHelper.close();
	    return 1;
	} catch (Exception e) {
	    e.printStackTrace();
	    return 0;
	}
    }
    public int deleteAllRingtones(){
	return mSQLiteDatabase.delete(TABLE_RINGTONES, null,null);
    }
    
    public long inserDataToRingtones(MyRingtones info){
	ContentValues content = new ContentValues();
	content.put("name", info.getName());
	content.put("path", info.getPath());
	content.put("firstletter", info.getFirstLetter());
	return mSQLiteDatabase.insert(TABLE_RINGTONES, null, content);
    }
    
    public Cursor queryRingtones(){
	// Reads only name and path, sorted by first letter, and returns null if the query throws, so
	// callers must check the cursor before iterating.
	String sql = "select name,path from " + TABLE_RINGTONES + " order by firstletter";
	Cursor cursor = null;
	try{
	    cursor = mSQLiteDatabase.rawQuery(sql, null);    
	}catch(Exception e){
	    e.printStackTrace();
	}
	return cursor;	
    }
}
