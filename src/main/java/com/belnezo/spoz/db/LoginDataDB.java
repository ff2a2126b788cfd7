/*
 * Keeps the signed-in account in a local SQLite table named login and reports whether a login
 * exists. Every read and update treats the table as holding a single record: getData takes only
 * its first row, and both update methods pass a where clause of 1, which matches every row. The
 * constructor opens a BaseDB helper and its database, and close releases them. After close, getDb
 * reopens them lazily on the next call, so every method still works.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

public class LoginDataDB {
    static final String TABLE_NAME = "login";
    static final String ACCOUNT = "account";
    static final String PASSWORD = "password";
    static final String NAME = "name";
    static final String COMMUNITY_ID = "communityId";
    static final String TIMESTAMP = "timeStamp";

    private BaseDB dbHelper;
    /**
     * Set only by close and never reset, so getIsClose keeps reporting true even after getDb has
     * reopened the database.
     */
    private boolean is_close;
    private Context mContext;
    private SQLiteDatabase db;

    public LoginDataDB(Context context) {
        mContext = context;
        is_close = false;

        if (dbHelper == null) dbHelper = new BaseDB(context);

        db = dbHelper.getReadableDatabase();
    }

    public void close() {
        this.is_close = true;

        db.close();
        dbHelper.close();

        dbHelper = null;
        db = null;
    }

    private BaseDB getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new BaseDB(mContext);
        }
        return dbHelper;
    }

    private SQLiteDatabase getDb() {
        if (db == null) {
            db = getDbHelper().getReadableDatabase();
        }
        return db;
    }

    /**
     * Stores a row holding only the encoded account and leaves the other columns to the table
     * defaults. Returns false when insert reports -1.
     */
    public boolean insertAccount(LoginData loginData) {

        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT, loginData.getAccount_Encode());
        long rowId = 0;

        rowId = getDb().insert(TABLE_NAME, null, cv);

        cv.clear();

        return rowId != -1;
    }

    /**
     * Writes one full row: the account, password and name in their encoded form, the community id
     * decoded, and the timestamp as given.
     */
    public boolean insertData(LoginData loginData) {

        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT, loginData.getAccount_Encode());
        cv.put(PASSWORD, loginData.getPassword_Encode());
        cv.put(NAME, loginData.getName_Encode());
        cv.put(COMMUNITY_ID, loginData.getCommunityId_Decode());
        cv.put(TIMESTAMP, loginData.getTimeStamp());

        long rowId = 0;

        rowId = getDb().insert(TABLE_NAME, null, cv);

        if (MyVariable.deBugMode) {
            Log.d("login", "0306 ACCOUNT=" + loginData.getAccount_Encode());
            // Only a mask is logged here, never the password value itself.
            Log.d("login", "0306 PASSWORD=***");
            Log.d("login", "0306 NAME=" + loginData.getName_Encode());
            Log.d("login", "0306 COMMUNITY_ID=" + loginData.getCommunityId_Decode());
            Log.d("login", "0306 TIMESTAMP=" + loginData.getTimeStamp());
        }

        cv.clear();

        // Global.communityName takes the decoded name whether or not the insert succeeded.
        Global.communityName = loginData.getName_Decode();

        return rowId != -1;
    }

    /**
     * SQLiteDatabase.update returns the count of changed rows and never -1. False therefore comes
     * only from a caught constraint or state error, and an empty table still yields true.
     */
    public boolean updateCommunityName(String Name) {

        ContentValues cv = new ContentValues();
        cv.put(NAME, Name);
        long rowId = 0;

        try {
            rowId = getDb().update(TABLE_NAME, cv, "1", null);
        } catch (SQLiteConstraintException err) {
            if (MyVariable.deBugMode) Log.e(TABLE_NAME, err.getMessage());
            rowId = -1;
        } catch (IllegalStateException err2) {
            if (MyVariable.deBugMode) Log.e(TABLE_NAME, err2.getMessage());
            rowId = -1;
        }
        cv.clear();

        return rowId != -1;
    }

    /**
     * Queries the whole table with no ordering and maps the first row the cursor yields. Returns
     * null when the table is empty.
     */
    public LoginData getData() {
        Cursor c = getDb().query(TABLE_NAME, null, null, null, null, null, null);

        LoginData ca = null;

        if (c.getCount() != 0) {
            c.moveToPosition(0);
            ca = setData(c);
        }

        c.close();

        return ca;
    }

    public void deleteAll() {
        getDb().execSQL("delete from " + TABLE_NAME);
    }

    /**
     * Replaces the timestamp on every row; success is decided the same way as in
     * updateCommunityName.
     */
    public boolean upDateTimeStamp(String timeStamp) {
        ContentValues cv = new ContentValues();
        cv.put(TIMESTAMP, timeStamp);
        long rowId = 0;

        try {
            rowId = getDb().update(TABLE_NAME, cv, "1", null);
        } catch (SQLiteConstraintException err) {
            if (MyVariable.deBugMode) Log.e(TABLE_NAME, err.getMessage());
            rowId = -1;
        } catch (IllegalStateException err2) {
            if (MyVariable.deBugMode) Log.e(TABLE_NAME, err2.getMessage());
            rowId = -1;
        }
        cv.clear();

        return rowId != -1;
    }

    /**
     * Expects the cursor to be on a row; getColumnIndexOrThrow throws if any of the five columns
     * is absent from the result.
     */
    private LoginData setData(Cursor cursor) {
        LoginData ca = new LoginData();
        ca.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
        ca.setCommunityId(cursor.getString(cursor.getColumnIndexOrThrow(COMMUNITY_ID)));
        ca.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
        ca.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(PASSWORD)));
        ca.setTimeStamp(cursor.getString(cursor.getColumnIndexOrThrow(TIMESTAMP)));

        return ca;
    }

    /**
     * True when the login table holds at least one row, whatever its content.
     */
    public Boolean isLogin() {
        return getData() != null;
    }

    public Boolean notLogin() {
        return !isLogin();
    }

    public boolean getIsClose() {
        return is_close;
    }
}
