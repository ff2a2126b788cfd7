/*
 * Keeps one row per member code and account in a local SQLite table, holding the member's
 * Bluetooth pairing and an upload flag. getThirtyCommunity builds a record from a MemberData's
 * encoded fields, and insertData upserts it, choosing between update and insert through
 * memberExists. getBlePair and getAllBlePair read pairings back through setData, and
 * getAllBlePairJsonArray turns such a list into a JSON array string. As in ThirtyAI_RawDataDB,
 * close sets the shared handle and helper to null and getDb reopens them on demand.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.ThirtyCommunity;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirtyCommunityDB {

    /* -----------欄位 start----------- */
    static final String TABLE_NAME = "thirtyCommunity";    //表格

    static final String BlePair = "ble_pair";          //藍牙配對
    static final String ACCOUNT = "account";                //數據所屬用戶
    static final String MEMBER_CODE = "member_code";                //成員ID
    static final String AREA_NAME = "area_name";           //成員名字
    /**
     * Written only by insertData; updateData leaves it unchanged, and setData never reads it back.
     */
    static final String IsUpload = "is_upload";           //是否上传

    private SQLiteDatabase db;

    private BaseDB dbHelper;
    private Context mContext;

    public ThirtyCommunityDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        this.mContext = context;
    }

    /**
     * Later calls reopen the database through getDb, except buildCheck, which uses the nulled
     * fields directly.
     */
    public void close() {
        db.close();
        dbHelper.close();
        db = null;
        dbHelper = null;
    }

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
     * Builds the record from the member's encoded account, member code and area name, so lookups
     * match what insertData stores. The upload flag starts at 0, but insertData uses its
     * isNeedUpload argument instead.
     */
    public ThirtyCommunity getThirtyCommunity(MemberData member)
    {
        ThirtyCommunity thirtyCommunity = new ThirtyCommunity();
        thirtyCommunity.setBlePair(member.getBlePair());
        thirtyCommunity.setMemberCode(member.getMemberCode_Encode());
        thirtyCommunity.setAreaName(member.getAreaName_Encode());
        thirtyCommunity.setAccount(member.getAccount_Encode());
        thirtyCommunity.setIsUpload(0);

        return thirtyCommunity;
    }

    //insert一筆資料
    public boolean insertData(ThirtyCommunity thirtyCommunity, boolean isNeedUpload) {
        // Upserts by member code plus account, both bound as arguments, and stores isNeedUpload as
        // 1 or 0; only a caught exception or a failed insert returns false.
        ContentValues cv = new ContentValues();
        String account_value = thirtyCommunity.getAccount();
        String member_code_value = thirtyCommunity.getMemberCode();
        cv.put(MEMBER_CODE, member_code_value);
        cv.put(ACCOUNT, account_value);
        cv.put(AREA_NAME, thirtyCommunity.getAreaName());
        cv.put(BlePair, thirtyCommunity.getBlePair());
        cv.put(IsUpload, isNeedUpload ? 1 : 0);


        long result = -1;

        if (memberExists(account_value, member_code_value)) {
            try {
                result = getDb().update(TABLE_NAME, cv, MEMBER_CODE + " = ? AND " + ACCOUNT + " = ?", new String[]{String.valueOf(member_code_value), String.valueOf(account_value)});

            } catch (SQLiteConstraintException e) {
                result = -1;
                if (MyVariable.deBugMode)
                    Log.e(TABLE_NAME, e.getMessage());
            } catch (IllegalStateException e) {
                result = -1;
                if (MyVariable.deBugMode)
                    Log.e(TABLE_NAME, e.getMessage());
            }
        } else {
            result = getDb().insert(TABLE_NAME, null, cv);
        }

        cv.clear();
        return result != -1;
    }

    public boolean memberExists(String account, String memberCode) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            cursor = getDb().query(TABLE_NAME, null, MEMBER_CODE + "= ? AND " + ACCOUNT + "= ?", new String[]{String.valueOf(memberCode), String.valueOf(account)}, null, null, null, null);
            ret = cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    //取得成員的藍牙配對
    public String getBlePair(String account, String memberCode) {
        // Returns the pairing from the first matching row, or an empty string when the member has
        // no row.
        Cursor c = getDb().query(TABLE_NAME, null, MEMBER_CODE + "=? AND " + ACCOUNT + "=?", new String[]{memberCode, account}, null, null, null);
        String blePair = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            ThirtyCommunity thirtyCommunity = setData(c);
            blePair = thirtyCommunity.getBlePair();
        }
        c.close();
        return blePair;
    }
    /**
     * Lists every member row stored for the account in table order, or an empty list when there
     * are none.
     */
    public ArrayList<ThirtyCommunity> getAllBlePair(String account) {
        ArrayList<ThirtyCommunity> ret = new ArrayList<>();
        Cursor c = getDb().query(TABLE_NAME, null, ACCOUNT + "=?", new String[]{account}, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                ThirtyCommunity thirtyCommunity = setData(c);
                ret.add(thirtyCommunity);
                c.moveToNext();
            }
            c.close();
            return ret;
        } else {
            c.close();
            return ret;
        }
    }
    /**
     * Gives each entry member_code, bind_ble and is_bind; a pairing "AA" yields bind_ble "AA" with
     * is_bind 1, and an empty pairing yields "" with 0. A null pairing throws
     * NullPointerException, which the JSONException handler does not catch.
     */
    public String getAllBlePairJsonArray(ArrayList<ThirtyCommunity> blePairList) {
        JSONArray jsonArray = new JSONArray();
        for (ThirtyCommunity data : blePairList) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("member_code", data.getMemberCode()); //会员编号
                String blePair = data.getBlePair();
                if (blePair.length() > 0) {
                    jsonObj.put("bind_ble", blePair); //蓝牙配对编号
                    jsonObj.put("is_bind", 1); //蓝牙是否有连接
                } else {
                    jsonObj.put("bind_ble", ""); //蓝牙配对编号
                    jsonObj.put("is_bind", 0); //蓝牙是否有连接
                }
                jsonArray.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return jsonArray.toString();
    }

    /**
     * 更新一筆資料
     */
    public boolean updateData(ThirtyCommunity thirtyCommunity) {
        // Rewrites account, area name, member code and pairing on the row with the same member
        // code and account, leaving is_upload as it was.
        long result = -1;
        ContentValues cv = toContentValues(thirtyCommunity);

        try {
            result = getDb().update(TABLE_NAME, cv, MEMBER_CODE + "=? AND " + ACCOUNT + "=?", new String[]{thirtyCommunity.getMemberCode(), thirtyCommunity.getAccount()});
        } catch (SQLiteConstraintException e) {
            result = -1;
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        } catch (IllegalStateException e) {
            result = -1;
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        }

        cv.clear();
        return result != -1;
    }

    //將資料讀入
    private ThirtyCommunity setData(Cursor c) {
        ThirtyCommunity thirtyCommunity = new ThirtyCommunity();
        thirtyCommunity.setAccount(c.getString(c.getColumnIndexOrThrow(ACCOUNT)));
        thirtyCommunity.setAreaName(c.getString(c.getColumnIndexOrThrow(AREA_NAME)));
        thirtyCommunity.setMemberCode(c.getString(c.getColumnIndexOrThrow(MEMBER_CODE)));
        thirtyCommunity.setBlePair(c.getString(c.getColumnIndexOrThrow(BlePair)));
        return thirtyCommunity;
    }

    private ContentValues toContentValues(ThirtyCommunity thirtyCommunity) {
        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT, thirtyCommunity.getAccount());
        cv.put(AREA_NAME, thirtyCommunity.getAreaName());
        cv.put(MEMBER_CODE, thirtyCommunity.getMemberCode());
        cv.put(BlePair, thirtyCommunity.getBlePair());
        return cv;
    }

    /**
     * 重建資料表
     */
    public void buildCheck() {
        // Drops the table with every row and has BaseDB recreate it on the db field, which close
        // sets to null, so it must be called while the object is open.
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildThirtyCommunity(db);

    }
}
