/*
 * Stores per-account activation records, each an account with an is_buy value, in the
 * memberActivate table. insertData acts as an upsert: memberActivateExists queries by account, and
 * then the row is either updated in place or inserted. The constructor opens the helper and
 * database. After close, getDb rebuilds them on the next call through getDbHelper and getContext.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MemberActivate;
import com.belnezo.spoz.library.MyVariable;

public class MemberActivateDB {
    static final String TABLE_NAME = "memberActivate";
    static final String ACCOUNT = "account";
    static final String IS_BUY = "is_buy";

    private SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;

    public MemberActivateDB(Context context) {
        dbHelper = new BaseDB(context);
        this.db = dbHelper.getReadableDatabase();
        this.mContext = context;
    }

    public void close() {
        db.close();
        dbHelper.close();

        db = null;
        dbHelper = null;
    }

    /**
     * Falls back to the base context of MyVariable.NowActivity only when no context is stored. The
     * constructor always stores one.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = MyVariable.NowActivity.getBaseContext();
        }
        return mContext;
    }

    private BaseDB getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new BaseDB(getContext());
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
     * Returns false when insert reports -1 or when the update throws a caught exception. An update
     * that matches no rows returns 0 and still counts as success.
     */
    public boolean insertData(MemberActivate memberActivate) {
        ContentValues cv = toContentValues(memberActivate);

        long rowId = 0;

// 表示資料已經存在，就update上去
        if (memberActivateExists(memberActivate.getAccount())) {
            try {
                rowId = getDb().update(TABLE_NAME, cv,
                        ACCOUNT + " = ?",
                        new String[]{memberActivate.getAccount()});
            } catch (SQLiteConstraintException err) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, err.getMessage());
                rowId = -1;
            } catch (IllegalStateException err2) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, err2.getMessage());
                rowId = -1;
            }
        }
        // 表示內容未空值，替他insert一筆進去。
        else {
            rowId = getDb().insert(TABLE_NAME, null, cv);
        }
        cv.clear();

        return rowId != -1;
    }

    /**
     * Returns the first row whose account equals the argument, or null when none matches.
     */
    public MemberActivate getData(String account) {
        Cursor c = getDb().query(TABLE_NAME,
                null,
                ACCOUNT + " = ?",
                new String[]{account},
                null,
                null, null);

        MemberActivate memberActivate = null;

        if (c.getCount() != 0) {
            c.moveToPosition(0);
            memberActivate = setData(c);
        }

        c.close();

        return memberActivate;
    }

    /**
     * Puts exactly the two columns, so an update made through insertData rewrites both account and
     * is_buy.
     */
    public ContentValues toContentValues(MemberActivate memberActivate) {
        ContentValues cv = new ContentValues();

        cv.put(ACCOUNT, memberActivate.getAccount());
        cv.put(IS_BUY, memberActivate.getIsBuy());

        return cv;
    }

    public boolean memberActivateExists(String account) {
        Cursor cursor = getDb().query(TABLE_NAME,
                null,
                ACCOUNT + " = ? ",
                new String[]{account},
                null,
                null,
                null,
                null);
        // moveToFirst is true only when the query found at least one row for this account.
        boolean exists = (cursor.moveToFirst());
        cursor.close();
        return exists;
    }

    /**
     * Maps the current cursor row and reads is_buy back as a string. Both columns must be in the
     * result, or getColumnIndexOrThrow throws.
     */
    private MemberActivate setData(Cursor cursor) {
        MemberActivate ca = new MemberActivate();
        ca.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
        ca.setIsBuy(cursor.getString(cursor.getColumnIndexOrThrow(IS_BUY)));

        return ca;
    }
}
