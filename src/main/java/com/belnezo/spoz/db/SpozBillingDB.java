/*
 * Keeps purchase records in the spozBillingDB table, one per contract identified by its start time
 * and product item, each with an upload flag and a sku for lookup. insertData calls
 * checkSameContract and then either rewrites the matching row through updateData or inserts a new
 * one. getUnUpdateOrder and getSameContract each read a single row back through setData. The
 * constructor opens the database and helper, close() nulls them, and the private getters rebuild
 * them lazily on the next use. setBuild drops the table and has BaseDB recreate it.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.library.MyVariable;

public class SpozBillingDB {
    /**
     * Column names shared by toContentValues, setData and the WHERE clauses; each key must match a
     * column of the table.
     */
    final static String TABLE_NAME = "spozBillingDB";
    final static String language = "language";
    final static String paykind = "paykind";
    final static String unit = "unit";
    final static String startday = "startday";
    final static String startTimeMillis = "startTimeMillis";
    final static String endday = "endday";
    final static String expiryTimeMillis = "expiryTimeMillis";
    final static String email = "email";
    final static String app_name = "app_name";
    final static String product_item = "product_item";
    final static String contract_time = "contract_time";//合約持續時間
    final static String systemkind = "systemkind";
    final static String orderid = "orderid";
    final static String gmail = "gmail";
    final static String product_token = "product_token";
    final static String qrcodestr = "qrcodestr";
    final static String sku = "sku";
    final static String purchaseToken = "purchaseToken";
    final static String IsUpload = "IsUpload";
    final static String signature = "signature";

    private SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;

    public SpozBillingDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    public void close() {
        db.close();
        dbHelper.close();
        // Nulling both fields makes getDb() reopen a fresh helper and database on the next call.
        db = null;
        dbHelper = null;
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
     *
     */
    public boolean insertData(SpozBillingData data) {
        boolean isSuccess;
        ContentValues content;
        //-----------------------------------------------------------
        content = toContentValues(data);
        if (checkSameContract(data.getStartTimeMillis(), data.getProduct_item())) {//表示已經有同一個合約所以是改成UPDATE，更新成功時回傳false
            // updateData returns true unless a caught exception left its result at -1. So this
            // branch returns false after a normal update, and true only when the update threw.
            isSuccess = !updateData(content, data.getStartTimeMillis(), data.getProduct_item());
        } else {//INSERT
            // insert returns -1 on failure, so any row id counts as success.
            isSuccess = (getDb().insert(TABLE_NAME, null, content) != -1);
        }
        //-----------------------------------------------------------
        content.clear();
        return isSuccess;
    }

    /**
     * 檢查是否已經有相同合約
     *
     */
    private boolean checkSameContract(long StartTimeMillis, String product_Itim) {
        Cursor cursor;
        String where;
        boolean isExist;
        //-----------------------------------------------------------
        where = startTimeMillis + " = " + StartTimeMillis + " AND " + product_item + " = ?";
        // The long start time is concatenated into the SQL while the product item is bound; for
        // example, 1500 gives "startTimeMillis = 1500 AND product_item = ?". String.valueOf turns
        // a null item into the text "null".
        cursor = getDb().query(TABLE_NAME, null, where, new String[]{String.valueOf(product_Itim)}, null, null, null, null);
        //-----------------------------------------------------------
        isExist = cursor.moveToFirst();
        cursor.close();
        return isExist;
    }

    /**
     * 修改記錄
     *
     */
    public boolean updateData(ContentValues content, long StartTimeMillis, String product_Itim) {
        // Rewrites every row with the same start time and product item using content, then clears
        // content, so the caller cannot reuse that ContentValues afterwards.
        boolean isSuccess;
        String where;
        long result;
        //-----------------------------------------------------------
        result = -1;
        //-----------------------------------------------------------
        try {
            where = startTimeMillis + " = " + StartTimeMillis + " AND " + product_item + " = ?";
            //-----------------------------------------------------------
            result = getDb().update(TABLE_NAME, content, where, new String[]{String.valueOf(product_Itim)});
            //-----------------------------------------------------------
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


    //----------------------------------------------------------------------------------------------------
    //查詢尚未上傳的訂單
    public SpozBillingData getUnUpdateOrder() {
        Cursor cursor;
        SpozBillingData data = null;
        String where;
        //-----------------------------------------------------------
        where = IsUpload + " = ? ";
        // Only rows whose IsUpload equals the bound "0" match. With no ORDER BY, the first row the
        // cursor yields is returned, or null when none match.
        cursor = getDb().query(TABLE_NAME, null, where, new String[]{"0"}, null, null, null, null);
        //有找到就取出第一筆
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            data = setData(cursor);
        }

        cursor.close();
        //回傳
        return data;
    }

    //查是否有重複的資料
    public SpozBillingData getSameContract(String Sku) {
        SpozBillingData data = null;
        Cursor cursor;
        String where;
        //-----------------------------------------------------------
        where = sku + " = ?";
        // Exact match on sku; the first row the cursor yields is returned, or null when none
        // match.
        cursor = getDb().query(TABLE_NAME, null, where, new String[]{Sku}, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            data = setData(cursor);
        }
        cursor.close();
        return data;
    }


    /**
     * 把資料轉成ContentValues
     *
     */
    //set 你插入的資料
    public ContentValues toContentValues(SpozBillingData data) {
        // Builds all 20 columns, so both insert and update write every column from this map.
        ContentValues content;
        //-----------------------------------------------------------
        content = new ContentValues();
        //-----------------------------------------------------------
        content.put(language, data.getLanguage());
        content.put(paykind, data.getPaykind());
        content.put(unit, data.getUnit());
        content.put(startday, data.getStartday());
        content.put(startTimeMillis, data.getStartTimeMillis());
        content.put(endday, data.getEndday());
        content.put(expiryTimeMillis, data.getExpiryTimeMillis());
        content.put(email, data.getPaykind());
        content.put(app_name, data.getApp_name());
        content.put(product_item, data.getProduct_item());
        content.put(contract_time, data.getContract_time());
        content.put(systemkind, data.getSystemkind());
        content.put(orderid, data.getOrderid());
        content.put(gmail, data.getGmail());
        content.put(product_token, data.getProduct_token());
        content.put(qrcodestr, data.getQrcodestr());
        content.put(sku, data.getSku());
        content.put(purchaseToken, data.getPurchaseToken());
        content.put(IsUpload, data.getIsUpload());
        content.put(signature, data.getSignature());
        //-----------------------------------------------------------
        return content;
    }

    /**
     * Reads 17 columns back by name; the unit, app_name and systemkind columns are not copied into
     * the result.
     */
    private SpozBillingData setData(Cursor cursor) {
        SpozBillingData data;
        //-----------------------------------------------------------
        data = new SpozBillingData();
        data.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow(language)));
        data.setPaykind(cursor.getString(cursor.getColumnIndexOrThrow(paykind)));
        data.setStartday(cursor.getString(cursor.getColumnIndexOrThrow(startday)));
        data.setStartTimeMillis(cursor.getLong(cursor.getColumnIndexOrThrow(startTimeMillis)));
        data.setEndday(cursor.getString(cursor.getColumnIndexOrThrow(endday)));
        data.setExpiryTimeMillis(cursor.getLong(cursor.getColumnIndexOrThrow(expiryTimeMillis)));
        data.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(email)));
        data.setProduct_item(cursor.getString(cursor.getColumnIndexOrThrow(product_item)));
        data.setContract_time(cursor.getInt(cursor.getColumnIndexOrThrow(contract_time)));
        data.setOrderid(cursor.getString(cursor.getColumnIndexOrThrow(orderid)));
        data.setGmail(cursor.getString(cursor.getColumnIndexOrThrow(gmail)));
        data.setProduct_token(cursor.getString(cursor.getColumnIndexOrThrow(product_token)));
        data.setQrcodestr(cursor.getString(cursor.getColumnIndexOrThrow(qrcodestr)));
        data.setSku(cursor.getString(cursor.getColumnIndexOrThrow(sku)));
        data.setPurchaseToken(cursor.getString(cursor.getColumnIndexOrThrow(purchaseToken)));
        data.setIsUpload(cursor.getInt(cursor.getColumnIndexOrThrow(IsUpload)));
        data.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(signature)));
        //-----------------------------------------------------------
        return data;
    }

    public void setBuild() {
        // getDb() runs first and leaves db and dbHelper set before the next line uses those fields
        // directly.
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildSpozBillingDB(db);
    }
}
