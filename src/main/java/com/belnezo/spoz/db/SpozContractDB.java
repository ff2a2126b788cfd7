/*
 * Caches service contracts per account in the spozContract table, with enable and deadline times
 * stored as milliseconds. insertData rewrites the row for an existing account and product item
 * pair, or inserts a new one. The query methods read rows back through setData and sort by
 * deadline where the newest contract matters. getProductContract uses LoginDataDB to find the
 * logged-in account and checks whether that account's latest matching contract covers the current
 * time. A static flag, shared by all instances, records whether close() or the
 * constructor/setReopen ran last, and IsClose() reports it.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class SpozContractDB {
    final static String TABLE_NAME = "spozContract";
    final static String ACCOUNT = "account";
    final static String APP_NAME = "app_name";
    final static String SERVICE_TYPE = "service_type";
    final static String PROGRAM_TYPE = "program_type";
    final static String PRODUCT_ITEM = "product_item";
    final static String ENABLE_DATE = "enable_date";
    final static String DEADLINE_DATE = "deadline_date";
    final static String PK = "PK";
    private SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;
    /**
     * Static, so it is shared by every instance: closing any one of them makes IsClose() true for
     * all, until some instance is constructed or reopened.
     */
    private static boolean IS_DB_CLOSE = false;

    public SpozContractDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
        IS_DB_CLOSE = false;
    }

    public void close() {
        db.close();
        dbHelper.close();

        dbHelper = null;
        db = null;

        IS_DB_CLOSE = true;
    }

    /**
     * Reopens after close() with the given context and resets the flag. The lazy getters would
     * also reopen on demand, but they leave IS_DB_CLOSE set to true.
     */
    public void setReopen(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
        IS_DB_CLOSE = false;
    }

    /*---------------------------- 初始化 ---------------------------*/
    private Context getContext() {
        // When no context is held, the current activity's base context is used instead.
        if (mContext == null)
            mContext = MyVariable.NowActivity.getBaseContext();
        return mContext;
    }

    private BaseDB getDbHelper() {
        if (dbHelper == null)
            dbHelper = new BaseDB(getContext());
        return dbHelper;
    }

    private SQLiteDatabase getDb() {
        if (db == null)
            db = getDbHelper().getReadableDatabase();
        return db;
    }
    /*---------------------------- 初始化 ---------------------------*/

    /**
     * 新增一筆記錄
     */
    public boolean insertData(ExerciseServiceData data) {
        boolean isSuccess;
        ContentValues content;
        // -----------------------------------------------------------
        content = toContentValues(data);
        if (checkSameContract(data.getAccount_Encode(), data.getProduct_item())) {// 表示已經有同一個合約所以是改成UPDATE，更新成功時回傳false
            // updateData returns true unless a caught exception left its result at -1, so a normal
            // update makes insertData return false.
            isSuccess = !updateData(content, data.getAccount_Encode(), data.getProduct_item());
        } else {// INSERT
            isSuccess = (getDb().insert(TABLE_NAME, null, content) != -1);
        }
        // -----------------------------------------------------------
        content.clear();
        return isSuccess;
    }

    /**
     * 檢查是否已經有相同合約
     */
    private boolean checkSameContract(String account, String product_Item) {
        Cursor cursor;
        String where;
        boolean isExist;
        // -----------------------------------------------------------
        where = ACCOUNT + " = ? AND " + PRODUCT_ITEM + " = ?";
        // -----------------------------------------------------------
        cursor = getDb().query(TABLE_NAME, null, where,
                new String[]{String.valueOf(account), String.valueOf(product_Item)}, null, null, null, null);
        // String.valueOf turns a null account or item into the text "null" rather than binding
        // null; moveToFirst is true when any row matched.
        isExist = cursor.moveToFirst();
        cursor.close();
        return isExist;
    }

    /**
     * 修改記錄
     */
    public boolean updateData(ContentValues content, String account, String product_Item) {
        // Rewrites every row for this account and product item with content, then clears content
        // for the caller.
        boolean isSuccess;
        String where;
        long result;
        // -----------------------------------------------------------
        result = -1;
        // -----------------------------------------------------------
        try {
            where = ACCOUNT + " = ? AND " + PRODUCT_ITEM + " = ?";
            // -----------------------------------------------------------
            result = getDb().update(TABLE_NAME, content, where,
                    new String[]{String.valueOf(account), String.valueOf(product_Item)});
            // -----------------------------------------------------------
        } catch (SQLiteConstraintException sqlConstraint) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, sqlConstraint.getMessage());
        } catch (IllegalStateException illState) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, illState.getMessage());
        } finally {
            // update returns the number of rows changed, so a match of zero rows still counts as
            // success; only a caught exception leaves -1.
            isSuccess = (result != -1);
        }
        content.clear();
        return isSuccess;
    }

    /**
     * 把資料轉成ContentValues
     */
    // set 你插入的資料
    public ContentValues toContentValues(ExerciseServiceData data) {
        ContentValues content;
        // -----------------------------------------------------------
        content = new ContentValues();
        // -----------------------------------------------------------
        content.put(ACCOUNT, data.getAccount_Encode());
        content.put(APP_NAME, data.getApp_name());
        content.put(SERVICE_TYPE, data.getService_type());
        content.put(PROGRAM_TYPE, data.getProgram_type());
        content.put(PRODUCT_ITEM, data.getProduct_item());
        if(MyVariable.deBugMode) {
            Log.d("SHOW_", "Enable_date:"+ data.getEnable_date() + "    Deadline_date:" + data.getDeadline_date());
        }
        // Dates are stored as the value getStringTimeToMilliseconds returns for the pattern
        // yyyy-MM-dd HH:mm:ss. setData reads them back with getLong, and the deadline queries
        // compare them with System.currentTimeMillis().
        content.put(ENABLE_DATE, MyVariable.getStringTimeToMilliseconds(data.getEnable_date(), "yyyy-MM-dd HH:mm:ss"));
        content.put(DEADLINE_DATE, MyVariable.getStringTimeToMilliseconds(data.getDeadline_date(), "yyyy-MM-dd HH:mm:ss"));
        //-----------------------------------------------------------
        return content;
    }

    /**
     * Get user last contract
     */
    public ExerciseServiceData getNewContract(String ac, String product_Item) {
        Cursor cursor;
        ExerciseServiceData data = new ExerciseServiceData();
        String where;
        // -----------------------------------------------------------
        where = ACCOUNT + " = ? AND (" + PRODUCT_ITEM + " = ? OR " + PRODUCT_ITEM + " = 'pack9041')";
        // Rows with the fixed product item 'pack9041' match along with the requested one.
        // DEADLINE_DATE DESC puts the latest deadline first, so that row is returned; when nothing
        // matches, an empty ExerciseServiceData is returned, not null.
        cursor = getDb().query(TABLE_NAME, null, where,
                new String[]{String.valueOf(ac), String.valueOf(product_Item)}, null, null, DEADLINE_DATE + " DESC", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();// 取最後一筆
            data = setData(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * Get user un-deadline item
     */
    public ArrayList<ExerciseServiceData> getUnDeadlineItem(String ac) {
        String sql;
        Cursor cursor;
        ExerciseServiceData data;
        ArrayList<ExerciseServiceData> dataList;
        // -----------------------------------------------------------
        dataList = new ArrayList<ExerciseServiceData>();
        // Selects this account's rows whose deadline is at or after now. The time is embedded as a
        // quoted literal while the account is bound; for example, at now 1500, deadlines 1500 and
        // 2000 are kept and 1000 is dropped.
        sql = "select *   from " + TABLE_NAME + "   where " + TABLE_NAME + "." + DEADLINE_DATE + " >= ('" + System.currentTimeMillis() + "') AND " + TABLE_NAME + "." + ACCOUNT + " = ?";
        cursor = getDb().rawQuery(sql, new String[]{String.valueOf(ac)});
        // -----------------------------------------------------------
        if (cursor.getCount() > 0) {
            //有找到，從頭開始讀取
            cursor.moveToFirst();

            // Rows are mapped in cursor order; without an ORDER BY, that order is whatever SQLite
            // returns.
            for (int idx = 0; idx < cursor.getCount(); idx++) {
                cursor.moveToPosition(idx);
                data = setData(cursor);
                dataList.add(data);
            }
        }
        cursor.close();
        return dataList;
    }

    /**
     * 清除使用者在此手機的合約
     */
    public void askDeleteSPOZContract(String ac) {
        String where;
        long now_time;//現在時間的毫秒
        //-----------------------------------------------------------
        now_time = System.currentTimeMillis();
        where = DEADLINE_DATE + " >= ? AND " + ACCOUNT + " = ?";
        // Deletes only this account's rows whose deadline has not yet passed, and expired rows
        // stay; for example, at now 1500 a deadline of 2000 is removed and 1000 is kept.
        getDb().delete(TABLE_NAME, where, new String[]{String.valueOf(now_time), ac});
    }

    /**
     * Get all user contract
     */
    public ArrayList<ExerciseServiceData> getAllContractItem() {
        String where;
        Cursor cursor;
        ExerciseServiceData data;
        // PK != 0 is the only filter, so rows of every account come back, newest deadline first.
        ArrayList<ExerciseServiceData> data_list = new ArrayList<ExerciseServiceData>();
        //-----------------------------------------------------------
        where = PK + " != 0";
        //-----------------------------------------------------------
        cursor = getDb().query(TABLE_NAME, null, where, null, null, null, DEADLINE_DATE + " DESC", null);
        if (cursor.getCount() > 0) {
            //有找到，從頭開始讀取
            cursor.moveToFirst();

            for (int idx = 0; idx < cursor.getCount(); idx++) {
                cursor.moveToPosition(idx);
                data = setData(cursor);
                data_list.add(data);
            }
        }
        cursor.close();

        return data_list;
    }


    public int getProductContract(String compare_product_item) {
        String where;
        Cursor cursor;
        int result = 0;
        long now_time;//現在時間
        ExerciseServiceData data;
        // This local db shadows the field, and the getDb() call below still uses the field. It is
        // built from mContext directly, not through getContext().
        LoginDataDB db = new LoginDataDB(mContext);
        //-----------------------------------------------------------
        if (db.isLogin()) {
            String ac = db.getData().getAccount_Encode();
            //--------------------------------------------------------
            where = "(" + PRODUCT_ITEM + " = ?" + " OR "
                    + PRODUCT_ITEM + " = 'pack9041') AND " + ACCOUNT + " = ?";
            //-----------------------------------------------------------
            cursor = getDb().query(TABLE_NAME, null, where,
                    new String[]{String.valueOf(compare_product_item), String.valueOf(ac)}, null, null, DEADLINE_DATE + " DESC", null);
            // Only the first row, the one with the latest deadline among matches, is checked.
            if (cursor.getCount() > 0) {
                //有找到，從頭開始讀取
                cursor.moveToFirst();
                now_time = System.currentTimeMillis();
                data = setData(cursor);

                // Both bounds are strict: with enable 1000 and deadline 2000, now 1500 gives 1,
                // while now 1000 or now 2000 gives 0.
                if (data.getDeadline_date_milliseconds() > now_time && data.getEnable_date_milliseconds() < now_time)
                    result = 1;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Get ExerciseServiceData from Cursor
     */
    private ExerciseServiceData setData(Cursor cursor) {
        ExerciseServiceData data;
        // -----------------------------------------------------------
        data = new ExerciseServiceData();
        data.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
        data.setApp_name(cursor.getString(cursor.getColumnIndexOrThrow(APP_NAME)));
        data.setService_type(cursor.getString(cursor.getColumnIndexOrThrow(SERVICE_TYPE)));
        data.setProgram_type(cursor.getString(cursor.getColumnIndexOrThrow(PROGRAM_TYPE)));
        data.setProduct_item(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_ITEM)));
        // Dates come back as raw milliseconds into the milliseconds setters, not as the date
        // strings that toContentValues converts.
        data.setEnable_date_milliseconds(cursor.getLong(cursor.getColumnIndexOrThrow(ENABLE_DATE)));
        data.setDeadline_date_milliseconds(cursor.getLong(cursor.getColumnIndexOrThrow(DEADLINE_DATE)));
        //-----------------------------------------------------------
        return data;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    public void buildCheck() {
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The getDb() call on the line above has already made sure dbHelper is set here.
        dbHelper.setBuildContract(getDb());
    }

    public boolean IsClose() {
        return IS_DB_CLOSE;
    }

}
