/*
 * Stores one sampling level per video code in the sampleData table and reads it back. The
 * constructor opens a readable database through BaseDB. close() nulls the helper and the database,
 * so the private getters rebuild them lazily on the next use, falling back to
 * MyVariable.NowActivity for a context when none is held. Rows go in through toContentValues and
 * come out through setData, which write and read the same four columns. updateData rewrites a
 * whole row after changing only its level, and setBuild drops the table and has BaseDB recreate
 * it.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.SamplingData;
import com.belnezo.spoz.library.MyVariable;

public class SamplingDB {
    /**
     * Table and column names used by every query, by toContentValues and by setData; they must
     * match the columns of the table that setBuild has BaseDB create.
     */
    final static String TABLE_NAME = "sampleData";
    final static String VIDEO_CODE = "video_code";
    final static String VIDEO_TYPE = "video_type";
    final static String VIDEO_NAME = "video_name";
    final static String SAMPLE_LEVEL = "sample_level";//取樣等級
    private SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;

    public SamplingDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    public void close() {
        db.close();
        dbHelper.close();
        // Nulling both fields makes getDb() build a fresh helper and database on the next call
        // instead of handing back the closed ones.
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
        // Reopening goes through getDbHelper(), so after close() both the helper and the database
        // are rebuilt here.
        if (db == null)
            db = getDbHelper().getReadableDatabase();
        return db;
    }
    /*---------------------------- 初始化 ---------------------------*/

    /**
     * 新增一筆記錄
     *
     */
    public boolean insertData(SamplingData samplingData) {
        boolean isSuccess;
        ContentValues content;
        //-----------------------------------------------------------
        content = toContentValues(samplingData);

        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so any other
        // value counts as success.
        isSuccess = getDb().insert(TABLE_NAME, null, content) != -1;
        content.clear();
        return isSuccess;
    }

    /**
     * 把資料轉成ContentValues
     *
     */
    public ContentValues toContentValues(SamplingData samplingData) {
        ContentValues content;
        //-----------------------------------------------------------
        content = new ContentValues();
        //-----------------------------------------------------------
        content.put(VIDEO_CODE, samplingData.getVideoCode());
        content.put(VIDEO_TYPE, samplingData.getVideoType());
        content.put(VIDEO_NAME, samplingData.getVideoName());
        content.put(SAMPLE_LEVEL, samplingData.getSampleLevel());
        //-----------------------------------------------------------
        return content;
    }

    /**
     * 修改記錄
     *
     */
    public boolean updateData(int videoCode, int sampleLevel) {
        boolean isSuccess;
        String where;
        Cursor cursor;
        SamplingData samplingData;
        ContentValues content;
        long result;
        //-----------------------------------------------------------
        isSuccess = false;
        result = -1;
        //-----------------------------------------------------------
        where = VIDEO_CODE + " = " + videoCode;
        cursor = getDb().query(TABLE_NAME, null, where, null, null, null, null);
        // With no row for this code, nothing is written and the method still returns true.
        if (!cursor.moveToPosition(0)) {
            cursor.close();
            return true;
        }
        cursor.moveToPosition(0);
        // The existing row is read back so that the rewrite keeps its type and name; only the
        // level is replaced.
        samplingData = setData(cursor);
        samplingData.setSampleLevel(sampleLevel);
        //-----------------------------------------------------------
        try {
            // toContentValues fills all four columns, so every matching row is overwritten with
            // the first row's values plus the new level.
            content = toContentValues(samplingData);
            //-----------------------------------------------------------
            result = getDb().update(TABLE_NAME, content, where, null);
            //-----------------------------------------------------------
        } catch (SQLiteConstraintException sqlConstraint) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, sqlConstraint.getMessage());
        } catch (IllegalStateException illState) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, illState.getMessage());
        } finally {
            cursor.close();
            // update returns the number of rows changed, so result stays -1 only when one of the
            // caught exceptions fired; that is the only way this method returns false.
            isSuccess = (result != -1);
        }
        return isSuccess;
    }

    /**
     * Get video sample level
     *
     */
    public int getVideoSampleLevel(int videoCode) {
        int level;
        String where;
        Cursor cursor;
        SamplingData samplingData;
        //-----------------------------------------------------------
        level = 0;
        //-----------------------------------------------------------
        where = VIDEO_CODE + " = " + videoCode;
        cursor = getDb().query(TABLE_NAME, null, where, null, null, null, null);
        samplingData = new SamplingData();
        //-----------------------------------------------------------
        if (!cursor.moveToPosition(0)) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToPosition(0);
            samplingData = setData(cursor);
            level = samplingData.getSampleLevel();
            cursor.close();
        }
        //-----------------------------------------------------------
        return level;
    }

    /**
     * Get SamplingData from Cursor
     *
     */
    private SamplingData setData(Cursor cursor) {
        SamplingData samplingData;
        //-----------------------------------------------------------
        samplingData = new SamplingData();
        // Columns are found by name, so their order in the table does not matter; a missing column
        // makes getColumnIndexOrThrow throw IllegalArgumentException.
        samplingData.setVideoCode(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_CODE)));
        samplingData.setSampleLevel(cursor.getInt(cursor.getColumnIndexOrThrow(SAMPLE_LEVEL)));
        samplingData.setVideoName(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_NAME)));
        samplingData.setVideoType(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_TYPE)));
        //-----------------------------------------------------------
        return samplingData;
    }

    public void setBuild() {
        // getDb() runs first and leaves both db and dbHelper set, which the next line needs
        // because it reads those fields directly.
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildSampleLevel(db);
    }
}
