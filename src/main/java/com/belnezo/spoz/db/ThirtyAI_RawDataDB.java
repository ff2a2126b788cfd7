/*
 * Stores AI feature records in a local SQLite table and reads them back for upload. insertData and
 * insertMultipleData use dataExists to decide between updating the row for a training code and
 * member code and inserting a new one, while updateData matches on file name instead.
 * getUnUploadData and getUploadTrainingCode fetch rows whose upload flag is 0, and setUpdateList
 * later flags rows as uploaded in one transaction. All methods share one database handle and
 * helper; close sets both to null and getDb reopens them lazily, while setData maps each query row
 * to a record.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class ThirtyAI_RawDataDB {

    /* -----------欄位 start----------- */
    static final String TABLE_NAME = "thirtyAI_RawData";    //表格

    /**
     * Filled from a boolean on the record, so SQLite holds 1 for uploaded rows and 0 for pending
     * ones, which the upload queries filter on.
     */
    static final String UPLOAD = "upload";          //是否已上传
    static final String FEATURE_JSON = "feature_json";      //特征点
    static final String account = "account";                //数据所属用户
    static final String MEMBER_CODE = "member_code";                //成員ID
    static final String file_name = "file_name";                //檔案名稱
    static final String body_parts = "body_parts";                //外觀特徵
    static final String VIDEO_CODE = "video_code";                //影片類別
    static final String TRAINING_CODE = "training_code";            //訓練碼

    /**
     * Passed as the LIMIT clause of the two pending-row queries, so each call returns at most 50
     * rows; the other queries have no limit.
     */
    final String limit_string = "50";                    //資料庫筆數限制

    /**
     * Opened in the constructor and set to null by close, after which getDb opens a new handle on
     * the next single-row call.
     */
    private SQLiteDatabase db;

    private BaseDB dbHelper;
    private Context mContext;

    public ThirtyAI_RawDataDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        this.mContext = context;
    }

    /**
     * After this call the batch methods return false, because they test the db field directly,
     * while single-row methods reopen the database through getDb.
     */
    public void close() {
        db.close();
        dbHelper.close();
        db = null;
        dbHelper = null;
    }


    /**
     * Falls back to the base context of MyVariable.NowActivity only when the constructor received
     * null, and it is needed only when dbHelper must be rebuilt after close.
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

    /**
     * Inserts and updates also go through this readable handle; SQLiteOpenHelper normally returns
     * the same writable database from getReadableDatabase.
     */
    private SQLiteDatabase getDb() {

        if (db == null) {
            db = getDbHelper().getReadableDatabase();
        }

        return db;
    }

    //insert一筆資料
    public boolean insertData(ThirtyAI_RawData RAW) {
        // Upserts one record keyed on training code plus member code. update returns the number of
        // affected rows, so only a caught constraint or state exception gives -1 there, while
        // insert returns -1 on its own failure; -1 is the only false result.
        ContentValues cv = new ContentValues();
        String account_value = RAW.getAccount();
        String member_code_value = RAW.getMemberCode();
        long training_code_value = RAW.getTrainingCode();
        cv.put(account, account_value);
        cv.put(MEMBER_CODE, member_code_value);
        cv.put(file_name, RAW.getFile_name());
        cv.put(body_parts, RAW.getBody_parts());
        cv.put(VIDEO_CODE, RAW.getVideoCode());
        cv.put(FEATURE_JSON, RAW.getFeatureRecords());
        cv.put(TRAINING_CODE, training_code_value);
        cv.put(UPLOAD, RAW.getIsUpload());

        long result = -1;

        // The long training code is spliced into the SQL text, but the member code is bound; a
        // null member code reaches the query as the text "null" through String.valueOf.
        if (dataExists(training_code_value, member_code_value)) {
            try {
                result = getDb().update(TABLE_NAME, cv, TRAINING_CODE + "=" + training_code_value + " AND " + MEMBER_CODE + " = ?", new String[]{String.valueOf(member_code_value)});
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

    //insert多筆資料
    public boolean insertMultipleData(ArrayList<ThirtyAI_RawData> InsertList) {
        // Applies the same upsert as insertData to each record inside one transaction. The flag is
        // overwritten on every pass, so true means only that the last record was written; an
        // exception thrown from any record skips setTransactionSuccessful, rolls back the whole
        // batch and returns false.
        boolean result = true;
        // Because this tests the field rather than calling getDb, a batch after close is refused
        // with false instead of reopening the database; a null or empty list also returns false.
        if (db != null && db.isOpen()) {
            if (InsertList != null && !InsertList.isEmpty()) {
                getDb().beginTransaction();
                try {
                    for (ThirtyAI_RawData member : InsertList) {
                        ContentValues cv = new ContentValues();
                        String account_value = member.getAccount();
                        String member_code_value = member.getMemberCode();
                        long training_code_value = member.getTrainingCode();
                        cv.put(account, account_value);
                        cv.put(MEMBER_CODE, member_code_value);
                        cv.put(file_name, member.getFile_name());
                        cv.put(body_parts, member.getBody_parts());
                        cv.put(VIDEO_CODE, member.getVideoCode());
                        cv.put(FEATURE_JSON, member.getFeatureRecords());
                        cv.put(TRAINING_CODE, training_code_value);
                        cv.put(UPLOAD, member.getIsUpload());

                        long result_long = -1;
                        // A constraint or state failure on one row is caught here and only sets
                        // the flag; it does not stop the loop, so the remaining rows still commit.
                        if (dataExists(training_code_value, member_code_value)) {
                            try {
                                result_long = getDb().update(TABLE_NAME, cv, TRAINING_CODE + "=" + training_code_value + " AND " + MEMBER_CODE + " = ?", new String[]{String.valueOf(member_code_value)});
                            } catch (SQLiteConstraintException e) {
                                result_long = -1;
                                if (MyVariable.deBugMode)
                                    Log.e(TABLE_NAME, e.getMessage());
                            } catch (IllegalStateException e) {
                                result_long = -1;
                                if (MyVariable.deBugMode)
                                    Log.e(TABLE_NAME, e.getMessage());
                            }
                        } else {
                            result_long = getDb().insert(TABLE_NAME, null, cv);
                        }

                        if (result_long != -1) {
                            result = true;
                        } else {
                            result = false;
                        }
                        cv.clear();
                    }

                    // Without this mark, endTransaction in the finally block rolls back every row
                    // written in the loop.
                    getDb().setTransactionSuccessful();
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                } finally {
                    getDb().endTransaction();
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 更新一筆資料
     *
     * @return 是否更新成功 */
    public boolean updateData(ThirtyAI_RawData RAW) {
        // Matches on file name alone, so every row with that name has all eight columns
        // overwritten, training and member codes included; matching no row still returns true,
        // because update returns 0 rather than -1.
        long result = -1;
        ContentValues cv = new ContentValues();
        String file_name_value = RAW.getFile_name();
        cv.put(account, RAW.getAccount());
        cv.put(MEMBER_CODE, RAW.getMemberCode());
        cv.put(file_name, file_name_value);
        cv.put(body_parts, RAW.getBody_parts());
        cv.put(VIDEO_CODE, RAW.getVideoCode());
        cv.put(FEATURE_JSON, RAW.getFeatureRecords());
        cv.put(TRAINING_CODE, RAW.getTrainingCode());
        cv.put(UPLOAD, RAW.getIsUpload());

        try {
            result = getDb().update(TABLE_NAME, cv, file_name + " = ?", new String[]{String.valueOf(file_name_value)});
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

    /**
     * Returns true when at least one row has this training code and member code; the finally block
     * closes the cursor even if the query throws.
     */
    public boolean dataExists(long traingCode, String memberCode) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = getDb().query(TABLE_NAME, null, TRAINING_CODE + "=" + traingCode + " AND " + MEMBER_CODE + " = ?", new String[]{String.valueOf(memberCode)}, null, null, null, null);
            result = cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    //取得所有未傳的資料
    public ArrayList<ThirtyAI_RawData> getUnUploadData() {
        // Pending rows come back with the highest training codes first, capped by limit_string:
        // with 80 pending rows, the top 50 are returned and the other 30 wait for a later call.
        Cursor c = getDb().query(TABLE_NAME, null, UPLOAD + "=" + 0, null, null, null, TRAINING_CODE + " DESC", limit_string);
        ArrayList<ThirtyAI_RawData> list = new ArrayList<>();
        if (c.getCount() > 0) {

            c.moveToFirst();
            while (!c.isAfterLast()) {
                ThirtyAI_RawData member = new ThirtyAI_RawData();
                member = setData(c);
                list.add(member);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    public ArrayList<ThirtyAI_RawData> getUploadTrainingCode(long training_num) {
        // Uses the same pending filter and cap as getUnUploadData, narrowed to a single training
        // code, so it returns the pending rows of every member for that code.
        Cursor c = getDb().query(TABLE_NAME, null, UPLOAD + " = " + 0 + " AND " + TRAINING_CODE + " = " + training_num, null, null, null, TRAINING_CODE + " DESC", limit_string);
        ArrayList<ThirtyAI_RawData> list = new ArrayList<>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list.add(setData(c));
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    //取得使用者所有的資料
    public void getUserAI_RawData(long traingNum, String account) {
        Cursor c = getDb().query(TABLE_NAME, null, TRAINING_CODE + "=" + traingNum + " AND " + MEMBER_CODE + " = ?", new String[]{String.valueOf(account)}, null, null, null, null);
        ThirtyAI_RawData member = new ThirtyAI_RawData();
        if (c.getCount() > 0) {
            c.moveToFirst();
            member = setData(c);
        }
        c.close();
    }

    //更新多筆資料狀態
    public void setUpdateList(ArrayList<ThirtyAI_RawData> UpdateList) {
        // Marks each listed record as uploaded; the boolean result of the batch is dropped here.
        updateMultipleData(UpdateList);
    }

    /**
     * Sets only the upload flag, binding training code and member code as string arguments. It
     * runs in one transaction, returns the last record's result and rolls back the batch on an
     * exception, as insertMultipleData does.
     */
    private boolean updateMultipleData(ArrayList<ThirtyAI_RawData> UpdateList) {
        boolean result = true;
        if (db != null && db.isOpen()) {
            if (UpdateList != null && !UpdateList.isEmpty()) {
                getDb().beginTransaction();
                try {
                    for (ThirtyAI_RawData member : UpdateList) {
                        ContentValues cv = new ContentValues();
                        String member_code_value = member.getMemberCode();
                        long training_code_value = member.getTrainingCode();
                        // Stored as 1, which is the value setData treats as uploaded and the
                        // reason the pending queries, filtering on 0, stop returning the row.
                        cv.put(UPLOAD, true);

                        long result_long = -1;
                        try {
                            result_long = getDb().update(TABLE_NAME, cv, TRAINING_CODE + " = ? and " + MEMBER_CODE + " = ?", new String[]{String.valueOf(training_code_value), member_code_value});
                        } catch (SQLiteConstraintException e) {
                            result_long = -1;
                            if (MyVariable.deBugMode)
                                Log.e(TABLE_NAME, e.getMessage());
                        } catch (IllegalStateException e) {
                            result_long = -1;
                            if (MyVariable.deBugMode)
                                Log.e(TABLE_NAME, e.getMessage());
                        }

                        if (result_long != -1) {
                            result = true;
                        } else {
                            result = false;
                        }
                        cv.clear();
                    }

                    getDb().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                } finally {
                    getDb().endTransaction();
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    //依訓練碼取得資料
    public ArrayList<ThirtyAI_RawData> getItem(long code) {
        // Returns every row for the training code across all members and upload states, with no
        // ordering or limit.
        Cursor c = getDb().query(TABLE_NAME, null, TRAINING_CODE + "=" + code, null, null, null, null, null);
        ArrayList<ThirtyAI_RawData> member_list = new ArrayList<>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                ThirtyAI_RawData member = setData(c);
                c.moveToNext();
                member_list.add(member);
            }
        }
        c.close();
        return member_list;
    }

    //將資料讀入
    private ThirtyAI_RawData setData(Cursor c) {
        // Reads columns by name, so the cursor must include all of them; every caller here passes
        // a null projection. The upload column is read as an int, and only 1 counts as uploaded.
        ThirtyAI_RawData member = new ThirtyAI_RawData();
        member.setAccount(c.getString(c.getColumnIndexOrThrow(account)));
        member.setMemberCode(c.getString(c.getColumnIndexOrThrow(MEMBER_CODE)));
        member.setFile_name(c.getString(c.getColumnIndexOrThrow(file_name)));
        member.setBody_parts(c.getString(c.getColumnIndexOrThrow(body_parts)));
        member.setVideoCode(c.getInt(c.getColumnIndexOrThrow(VIDEO_CODE)));
        member.setFeatureRecords(c.getString(c.getColumnIndexOrThrow(FEATURE_JSON)));
        member.setTrainingCode(c.getLong(c.getColumnIndexOrThrow(TRAINING_CODE)));
        member.setIsUpload(c.getInt(c.getColumnIndexOrThrow(UPLOAD)) == 1);
        return member;
    }

    //刪除所有資料
    public void deleteAllItems() {
        // Empties the table but keeps its schema, unlike buildCheck.
        getDb().execSQL("delete from " + TABLE_NAME);
    }

    /**
     * 重建資料表
     */
    public void buildCheck() {
        // Drops the table with all its rows and has BaseDB recreate it on the db field. It reads
        // the fields directly rather than through getters, so it must run before close.
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildThirtyAI_RawData(db);

    }
}
