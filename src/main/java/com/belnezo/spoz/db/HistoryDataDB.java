/*
 * Reads and writes exercise history rows in the SQLite table named by TABLE_NAME, through a
 * connection opened lazily from BaseDB. Writers copy a HistoryData into ContentValues and then
 * insert or update it, keyed either by training_code alone or by training_code plus member_id.
 * Readers query by member, video code, key or a caller's condition and rebuild HistoryData objects
 * from the cursor, parsing the four sensor columns with Gson as JSON lists of XyzData. getDb() is
 * the shared entry point: close() drops the connection and helper, and the next getDb() call
 * reopens them from the stored context. Weekly figures sum or average the rows whose end_time lies
 * between this Monday's midnight and now.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;

public class HistoryDataDB {
    /**
     * Every query here targets this table. setDeleteHistory drops a table by this name before
     * asking BaseDB to rebuild it, so the two names must agree.
     */
    static final String TABLE_NAME = "history";     // 資料表名字，注意不要命名錯誤！
    /**
     * Column names are shared by the write paths, the read mapping and the where clauses. Several
     * clauses spell "training_code" and "member_id" out literally, so renaming a constant alone
     * will not change those clauses.
     */
    static final String MEMBER_ID = "member_id";
    static final String UPLOAD = "upload";
    static final String TRAINING_CODE = "training_code";
    static final String VIDEO_CODE = "video_code";
    static final String RATING = "rating";
    static final String DURATION = "duration";
    static final String CORRECT = "correct";
    static final String CALORIES = "calories";
    static final String SCORE = "score";
    static final String RESULT_SCORE = "result_score";
    static final String LIVE_PATH = "live_path";
    static final String START_TIME = "start_time";
    static final String END_TIME = "end_time";
    static final String IS_INDIVIDUAL = "is_individual";
    static final String MAX_GYROSCOPE = "max_gyroscope";
    static final String MAX_GSENSOR = "max_gsensor";
    static final String AVG_GYROSCOPE = "avg_gyroscope";
    static final String AVG_GSENSOR = "avg_gsensor";
    /**
     * body_parts is written and read as plain text, with no JSON parsing, unlike the four sensor
     * columns above.
     */
    static final String body_parts = "body_parts";

    /**
     * dbHelper and db are created on demand by getDbHelper() and getDb() and set back to null by
     * close(). All access should go through getDb() so that a closed instance reopens itself.
     */
    private BaseDB dbHelper;
    private SQLiteDatabase db;
    /**
     * The context is kept across close() so a rebuilt helper can use it. getContext() falls back
     * to MyVariable.NowActivity only when this is null.
     */
    private Context mContext;

    public HistoryDataDB(Context context) {
        /**
         * 在初始化時，建立與BaseDB的關聯，db指標開啟BaseHelper提供的讀寫模式
         * 如果有需要同時讀寫，建議改為getWriteableDatabase()。
         */
        mContext = context;
        // Order matters here. mContext is set first because getDbHelper() builds BaseDB from
        // getContext(), and getDb() then opens the database through that helper.
        dbHelper = getDbHelper();
        db = getDb();
    }

    /** 釋放資料庫資源 */
    public synchronized void close() {
        // The helper is closed only together with an open db. Both fields are nulled either way,
        // so the next getDb() builds a new helper and connection.
        if (this.db != null) {
            this.db.close();
            this.dbHelper.close();
        }
        db = null;
        dbHelper = null;
    }

    private Context getContext() {
        // This path is reached only when no context was given. MyVariable.NowActivity must be
        // non-null at that point, or getBaseContext() throws.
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
            // The handle comes from getReadableDatabase(). The write methods here also run update,
            // insert, delete and execSQL on this same handle.
            db = getDbHelper().getReadableDatabase();
        }

        return db;
    }

    /**
     * 塞資料
     *
     * @param row HistoryData物件
     * @return 回傳boolean，表示寫入作業成功與否
     */

    public boolean insertData(HistoryData row) {
        // The variable starts at -1, the value SQLiteDatabase.insert returns on failure. update
        // returns a row count instead, so any count, including 0, ends as true at the return.
        long ret = -1;

        ContentValues initialValues = new ContentValues();

        // training_code is the only key in this method. A stored row with the same code but
        // another member_id is overwritten.
        long code = row.getTrainingCode();

        initialValues.put(MEMBER_ID, row.getMemberId());
        initialValues.put(UPLOAD, row.isUpload());
        initialValues.put(TRAINING_CODE, code);
        initialValues.put(VIDEO_CODE, row.getVideoCode());
        initialValues.put(RATING, row.getRating());
        initialValues.put(DURATION, row.getDuration());
        initialValues.put(CORRECT, row.getCorrect());
        initialValues.put(CALORIES, row.getCalories());
        initialValues.put(SCORE, row.getScore());
        initialValues.put(RESULT_SCORE, row.getResultScore());
        initialValues.put(LIVE_PATH, row.getLivePath());
        initialValues.put(START_TIME, row.getStartTime());
        initialValues.put(END_TIME, row.getEndTime());
        initialValues.put(IS_INDIVIDUAL, row.getIsIndividual());
        // Each sensor list is stored as its toString() text. The read paths parse these columns
        // with Gson as JSON lists of XyzData, so that text must be valid JSON of that shape. The
        // lists must be non-null, or toString() throws here.
        initialValues.put(MAX_GYROSCOPE, row.getMaxGyroscope().toString()); // (裝置上的資料偏移型態) 陀螺儀之最大值
        initialValues.put(MAX_GSENSOR, row.getMaxGsensor().toString());     // (裝置上的資料偏移型態) 重力加速度最大值
        initialValues.put(AVG_GYROSCOPE, row.getAvgGyroscope().toString()); // (裝置上的資料偏移型態) 陀螺儀之平均值
        initialValues.put(AVG_GSENSOR, row.getAvgGsensor().toString());     // (裝置上的資料偏移型態) 重力加速度平均值
        initialValues.put(body_parts, row.getBody_parts());

        // A separate query checks whether the code exists before writing. An existing code is
        // updated in place; otherwise a new row is inserted.
        if (dataExists(code)) {
            try {
                // The where clause matches every row with this training_code, across all members.
                ret = getDb().update(TABLE_NAME, initialValues, "training_code" + "=" + code, null);
            } catch (SQLiteConstraintException ex) {
                ret = -1;

                if (MyVariable.deBugMode) {
                    Log.e(TABLE_NAME, ex.getMessage());
                }

            } catch (IllegalStateException ex) {
                ret = -1;
                if (MyVariable.deBugMode) {
                    Log.e(TABLE_NAME, ex.getMessage());
                }

            }
        } else {
            // The insert is outside the try block. SQLiteDatabase.insert reports its own errors by
            // returning -1, which the return line maps to false.
            ret = getDb().insert(TABLE_NAME, null, initialValues);
        }

        initialValues.clear();

        // For example, an insert returning row id 12 gives true, a failed insert gives -1 and
        // false, and an update that touches 0 rows still gives true.
        return (ret == -1) ? false : true;
    }


    // 新增 運動歷史紀錄 給30人社群
    public boolean insertDataThirty(HistoryData row) {
        // This is the same upsert as insertData, but keyed by the pair training_code and
        // member_id. Two members can therefore each keep a row with the same code; for example,
        // code 500 for member 3 and code 500 for member 7 are separate rows.
        long ret = -1;
        ContentValues initialValues = new ContentValues();
        long code = row.getTrainingCode();
        int member_id = row.getMemberId();
        initialValues.put(MEMBER_ID, member_id);
        initialValues.put(UPLOAD, row.isUpload());
        initialValues.put(TRAINING_CODE, code);
        initialValues.put(VIDEO_CODE, row.getVideoCode());
        initialValues.put(RATING, row.getRating());
        initialValues.put(DURATION, row.getDuration());
        initialValues.put(CORRECT, row.getCorrect());
        initialValues.put(CALORIES, row.getCalories());
        initialValues.put(SCORE, row.getScore());
        initialValues.put(RESULT_SCORE, row.getResultScore());
        initialValues.put(LIVE_PATH, row.getLivePath());
        initialValues.put(START_TIME, row.getStartTime());
        initialValues.put(END_TIME, row.getEndTime());
        initialValues.put(IS_INDIVIDUAL, row.getIsIndividual());
        initialValues.put(MAX_GYROSCOPE, row.getMaxGyroscope().toString()); // (裝置上的資料偏移型態) 陀螺儀之最大值
        initialValues.put(MAX_GSENSOR, row.getMaxGsensor().toString());     // (裝置上的資料偏移型態) 重力加速度最大值
        initialValues.put(AVG_GYROSCOPE, row.getAvgGyroscope().toString()); // (裝置上的資料偏移型態) 陀螺儀之平均值
        initialValues.put(AVG_GSENSOR, row.getAvgGsensor().toString());     // (裝置上的資料偏移型態) 重力加速度平均值
        initialValues.put(body_parts, row.getBody_parts());
        // The existence check uses the same pair as the update clause, so the insert and update
        // branches agree on which row counts as existing.
        if (dataExistsThirty(code, member_id)) {
            try {
                ret = getDb().update(TABLE_NAME, initialValues, "training_code" + "=" + code + " AND " + "member_id" + "=" + member_id, null);
            } catch (SQLiteConstraintException ex) {
                ret = -1;
                if (MyVariable.deBugMode) {
                    Log.e(TABLE_NAME, ex.getMessage());
                }
            } catch (IllegalStateException ex) {
                ret = -1;
                if (MyVariable.deBugMode) {
                    Log.e(TABLE_NAME, ex.getMessage());
                }
            }
        } else {
            ret = getDb().insert(TABLE_NAME, null, initialValues);
        }
        initialValues.clear();
        return (ret == -1) ? false : true;
    }

    // 修改 運動歷史紀錄 給30人社群
    public boolean updateDataThirty(HistoryData row) {
        // Every column is written over the row matching training_code and member_id, without first
        // checking that the row exists. When nothing matches, update returns 0 and the method
        // still returns true; it never inserts.
        long ret = -1;
        ContentValues initialValues = new ContentValues();
        long code = row.getTrainingCode();
        int member_id = row.getMemberId();
        initialValues.put(MEMBER_ID, member_id);
        initialValues.put(UPLOAD, row.isUpload());
        initialValues.put(TRAINING_CODE, code);
        initialValues.put(VIDEO_CODE, row.getVideoCode());
        initialValues.put(RATING, row.getRating());
        initialValues.put(DURATION, row.getDuration());
        initialValues.put(CORRECT, row.getCorrect());
        initialValues.put(CALORIES, row.getCalories());
        initialValues.put(SCORE, row.getScore());
        initialValues.put(RESULT_SCORE, row.getResultScore());
        initialValues.put(LIVE_PATH, row.getLivePath());
        initialValues.put(START_TIME, row.getStartTime());
        initialValues.put(END_TIME, row.getEndTime());
        initialValues.put(IS_INDIVIDUAL, row.getIsIndividual());
        initialValues.put(MAX_GYROSCOPE, row.getMaxGyroscope().toString()); // (裝置上的資料偏移型態) 陀螺儀之最大值
        initialValues.put(MAX_GSENSOR, row.getMaxGsensor().toString());     // (裝置上的資料偏移型態) 重力加速度最大值
        initialValues.put(AVG_GYROSCOPE, row.getAvgGyroscope().toString()); // (裝置上的資料偏移型態) 陀螺儀之平均值
        initialValues.put(AVG_GSENSOR, row.getAvgGsensor().toString());     // (裝置上的資料偏移型態) 重力加速度平均值
        initialValues.put(body_parts, row.getBody_parts());

        try {
            ret = getDb().update(TABLE_NAME, initialValues, "training_code" + "=" + code + " AND " + "member_id" + "=" + member_id, null);
        } catch (SQLiteConstraintException ex) {
            ret = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        } catch (IllegalStateException ex) {
            ret = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        initialValues.clear();

        return (ret == -1) ? false : true;
    }

    /**
     * 更新 運動歷史紀錄 -上傳狀態
     *
     * @param row HistoryData物件
     * @return 回傳boolean，表示寫入作業成功與否
     */
    public boolean updateUploadState(HistoryData row) {
        // Only the upload flag is written; all other columns of the matched row keep their stored
        // values. The row is located by the training_code and member_id of the passed object.
        long ret = -1;
        ContentValues initialValues = new ContentValues();
        long code = row.getTrainingCode();
        int member_id = row.getMemberId();
        initialValues.put(UPLOAD, row.isUpload());
        try {
            ret = getDb().update(TABLE_NAME, initialValues, "training_code" + "=" + code + " AND " + "member_id" + "=" + member_id, null);
        } catch (SQLiteConstraintException ex) {
            ret = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        } catch (IllegalStateException ex) {
            ret = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        initialValues.clear();

        return (ret == -1) ? false : true;
    }

    /**
     * Only start_time is rewritten, on the row matching training_code and member_id. As in
     * updateUploadState, a miss updates 0 rows and still returns true.
     */
    public boolean updateDataStartTime(HistoryData row) {
        long ret = -1;
        ContentValues initialValues = new ContentValues();
        long code = row.getTrainingCode();
        int member_id = row.getMemberId();
        initialValues.put(START_TIME, row.getStartTime());
        try {
            ret = getDb().update(TABLE_NAME, initialValues, "training_code" + "=" + code + " AND " + "member_id" + "=" + member_id, null);
        } catch (SQLiteConstraintException ex) {
            ret = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        } catch (IllegalStateException ex) {
            ret = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        initialValues.clear();
        return (ret == -1) ? false : true;
    }

    /**
     * 從伺服器下載時使用 (根據社群人數不同，呼叫不同 insert指令)
     * 塞資料
     *
     * @param row HistoryData物件
     * @return 回傳boolean，表示寫入作業成功與否
     */
    public boolean insertDataFromServer(HistoryData row) {

        // Unlike insertData, live_path is not put into the values. An update therefore keeps the
        // path already stored locally, and an insert leaves that column to the table's default.
        long ret = -1;
        ContentValues initialValues = new ContentValues();
        int member_id = row.getMemberId();
        long code = row.getTrainingCode();
        initialValues.put(MEMBER_ID, row.getMemberId());
        initialValues.put(UPLOAD, row.isUpload());
        initialValues.put(TRAINING_CODE, code);
        initialValues.put(VIDEO_CODE, row.getVideoCode());
        initialValues.put(RATING, row.getRating());
        initialValues.put(DURATION, row.getDuration());
        initialValues.put(CORRECT, row.getCorrect());
        initialValues.put(CALORIES, row.getCalories());
        initialValues.put(SCORE, row.getScore());
        initialValues.put(RESULT_SCORE, row.getResultScore());
        initialValues.put(START_TIME, row.getStartTime());
        initialValues.put(END_TIME, row.getEndTime());
        initialValues.put(IS_INDIVIDUAL, row.getIsIndividual());
        initialValues.put(MAX_GYROSCOPE, row.getMaxGyroscope().toString()); // (裝置上的資料偏移型態) 陀螺儀之最大值
        initialValues.put(MAX_GSENSOR, row.getMaxGsensor().toString());     // (裝置上的資料偏移型態) 重力加速度最大值
        initialValues.put(AVG_GYROSCOPE, row.getAvgGyroscope().toString()); // (裝置上的資料偏移型態) 陀螺儀之平均值
        initialValues.put(AVG_GSENSOR, row.getAvgGsensor().toString());     // (裝置上的資料偏移型態) 重力加速度平均值
        initialValues.put(body_parts, row.getBody_parts());

        try {
            // Global.IsCommunity30 chooses the key. True uses training_code plus member_id, as
            // insertDataThirty does; false uses training_code alone, as insertData does. In each
            // branch, the existence check and the update clause use the same key.
            if (Global.IsCommunity30) {
                // 判斷歷史紀錄中多人/多帳號的部分
                if (!dataExistsThirty(code, member_id)) {
                    ret = getDb().insert(TABLE_NAME, null, initialValues);
                } else {
                    ret = getDb().update(TABLE_NAME, initialValues, "training_code" + "=" + code + " AND " + "member_id" + "=" + member_id, null);
                }
            } else {
                if (!dataExists(code)) {
                    ret = getDb().insert(TABLE_NAME, null, initialValues);
                } else {
                    ret = getDb().update(TABLE_NAME, initialValues, "training_code" + "=" + code, null);
                }
            }
        } catch (SQLiteConstraintException ex) {
            // Unlike insertData, this try block also covers the existence checks and the insert.
            // Only these two exception types are caught; any other exception propagates to the
            // caller.
            ret = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        } catch (IllegalStateException ex) {
            ret = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        initialValues.clear();
        return (ret == -1) ? false : true;
    }
    /**
     * 根據動作Code顯示最新的N筆History
     *
     * @param PlayerID 運動者的PlayerID
     * @param VideoCode 動作代碼
     * @param LatelyCount 最多筆數 (負數為不限制)
     *
     * @return 最新 HistoryData資料列的ArrayList矩陣
     */
    public ArrayList<HistoryData> getLatelyDatas(int PlayerID,int VideoCode,int LatelyCount) {
        // Rows are filtered to one member and one video code and come back with the highest
        // training_code first.
        ArrayList<HistoryData> cList = new ArrayList<HistoryData>();

        // A null limit means the query has no LIMIT clause. For example, LatelyCount 5 gives "5"
        // and at most five rows, 0 gives LIMIT 0 and an empty list, and -1 leaves the result
        // unbounded.
        String LimitCount = null;
        if (LatelyCount >= 0) {
            LimitCount = String.valueOf(LatelyCount);
        }
        //process to query
        String Condi = MEMBER_ID + "=" + PlayerID + " and " + VIDEO_CODE + "=" + VideoCode ;
        Cursor c  = getDb().query(TABLE_NAME,
                null,               // String[] columns
                Condi,              // String selection
                null,                       // String[] selectionArgs
                null,                       // String groupBy
                null,                       // String having
                TRAINING_CODE + " DESC",           // String orderBy
                LimitCount);                // String limit
        try {
            // Each column is read by name through getColumnIndexOrThrow. A missing column
            // therefore throws IllegalArgumentException instead of silently reading the wrong
            // value.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                if (MyVariable.deBugMode) {
                    Log.d("--------", "getDatas() DATE = " + c.getString(c.getColumnIndexOrThrow(END_TIME)));
                }
                HistoryData row = new HistoryData();
                row.setMemberId(c.getInt(c.getColumnIndexOrThrow(MEMBER_ID)));
                row.setUpload((c.getInt(c.getColumnIndexOrThrow(UPLOAD)) == 1) ? true : false);
                //int 轉boolean行的。
                row.setTrainingCode(c.getLong(c.getColumnIndexOrThrow(TRAINING_CODE)));
                row.setVideoCode(c.getInt(c.getColumnIndexOrThrow(VIDEO_CODE)));
                row.setRating(c.getInt(c.getColumnIndexOrThrow(RATING)));
                row.setDuration(c.getInt(c.getColumnIndexOrThrow(DURATION)));
                row.setCorrect(c.getFloat(c.getColumnIndexOrThrow(CORRECT)));
                row.setCalories(c.getFloat(c.getColumnIndexOrThrow(CALORIES)));
                row.setScore(c.getInt(c.getColumnIndexOrThrow(SCORE)));
                row.setResultScore(c.getInt(c.getColumnIndexOrThrow(RESULT_SCORE)));
                row.setLivePath(c.getString(c.getColumnIndexOrThrow(LIVE_PATH)));
                row.setStartTime(c.getString(c.getColumnIndexOrThrow(START_TIME)));
                row.setEndTime(c.getString(c.getColumnIndexOrThrow(END_TIME)));
                row.setIsIndividual(c.getString(c.getColumnIndexOrThrow(IS_INDIVIDUAL)));
                row.setBody_parts(c.getString(c.getColumnIndexOrThrow(body_parts)));
                // A row is added only if all four sensor columns parse. A parse failure drops the
                // whole row here, whereas setData keeps the row with whatever sensor fields were
                // set before the failure.
                try {
                    // The anonymous TypeToken subclass captures the generic type
                    // ArrayList<XyzData>, so Gson builds XyzData elements rather than generic
                    // maps.
                    row.setMaxGyroscope(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(MAX_GYROSCOPE)), new TypeToken<ArrayList<XyzData>>() {
                    }.getType()));                  //(裝置上的資料偏移型態) 陀螺儀之最大值
                    row.setMaxGsensor(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(MAX_GSENSOR)), new TypeToken<ArrayList<XyzData>>() {
                    }.getType()));                  // 重力加速度最大值
                    row.setAvgGyroscope(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(AVG_GYROSCOPE)), new TypeToken<ArrayList<XyzData>>() {
                    }.getType())); //(裝置上的資料偏移型態) 陀螺儀之平均值
                    row.setAvgGsensor(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(AVG_GSENSOR)), new TypeToken<ArrayList<XyzData>>() {
                    }.getType()));                  // 重力加速度平均值
                    cList.add(row);
                } catch (Exception e) {
                    // TODO: 如果資料庫當中的荷葉資料為上一版資料的排列方式需要進行額外處理
                    if (MyVariable.deBugMode) {
                            Log.e("getDatas", "20240611 getDatas 錯誤 = " + e.toString());
                    }
                }
            }
        } finally {
            // The finally block closes the cursor even when a column lookup outside the inner try
            // throws.
            c.close();
        }

        return cList;
    }

    /**
     * History的載入按鍵
     *
     * @param PlayerID 運動者的PlayerID
     * @param ItemStart 從哪筆資料開始順序
     *
     * @return HistoryData資料列的ArrayList矩陣
     */
    public ArrayList<HistoryData> getLoadDatas(int PlayerID,int ItemStart) {

        // ItemStart is the number of rows the caller already holds. An ItemStart of 0 returns an
        // empty list at once, so this method never serves the first page.
        ArrayList<HistoryData> cList = new ArrayList<HistoryData>();
        if (ItemStart == 0) return cList;

        // The query has no LIMIT. The member's whole history is fetched newest first, and the page
        // is cut out by cursor position below.
        Cursor c  = getDb().query(TABLE_NAME,
                null,               // String[] columns
                MEMBER_ID + "=" + PlayerID, // String selection
                null,                       // String[] selectionArgs
                null,                       // String groupBy
                null,                       // String having
                TRAINING_CODE + " DESC"           // String orderBy
        );

        try {
            int RowStart = ItemStart;
            // A page is at most 40 rows, clamped to the row count. With ItemStart 7 and 20 rows,
            // rows 7 to 19 are read. With ItemStart 25 and 20 rows, RowEnd 20 is not above 25, so
            // nothing is read.
            int RowEnd = ItemStart+40; //假設上次讀到最後一筆是7，則讀到第47筆
            if (RowEnd > c.getCount()) RowEnd = c.getCount();
            if (RowEnd > ItemStart) { //如果有超過
                for (int i = RowStart; i < RowEnd; i++) {
                    c.moveToPosition(i);
                    if (MyVariable.deBugMode) {
                        Log.d("--------", "getDatas() DATE = " + c.getString(c.getColumnIndexOrThrow(END_TIME)));
                    }
                    HistoryData row = new HistoryData();
                    row.setMemberId(c.getInt(c.getColumnIndexOrThrow(MEMBER_ID)));
                    row.setUpload((c.getInt(c.getColumnIndexOrThrow(UPLOAD)) == 1) ? true : false);
                    //int 轉boolean行的。
                    row.setTrainingCode(c.getLong(c.getColumnIndexOrThrow(TRAINING_CODE)));
                    row.setVideoCode(c.getInt(c.getColumnIndexOrThrow(VIDEO_CODE)));
                    row.setRating(c.getInt(c.getColumnIndexOrThrow(RATING)));
                    row.setDuration(c.getInt(c.getColumnIndexOrThrow(DURATION)));
                    row.setCorrect(c.getFloat(c.getColumnIndexOrThrow(CORRECT)));
                    row.setCalories(c.getFloat(c.getColumnIndexOrThrow(CALORIES)));
                    row.setScore(c.getInt(c.getColumnIndexOrThrow(SCORE)));
                    row.setResultScore(c.getInt(c.getColumnIndexOrThrow(RESULT_SCORE)));
                    row.setLivePath(c.getString(c.getColumnIndexOrThrow(LIVE_PATH)));
                    row.setStartTime(c.getString(c.getColumnIndexOrThrow(START_TIME)));
                    row.setEndTime(c.getString(c.getColumnIndexOrThrow(END_TIME)));
                    row.setIsIndividual(c.getString(c.getColumnIndexOrThrow(IS_INDIVIDUAL)));
                    row.setBody_parts(c.getString(c.getColumnIndexOrThrow(body_parts)));
                    try {
                        row.setMaxGyroscope(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(MAX_GYROSCOPE)), new TypeToken<ArrayList<XyzData>>() {
                        }.getType()));                  //(裝置上的資料偏移型態) 陀螺儀之最大值
                        row.setMaxGsensor(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(MAX_GSENSOR)), new TypeToken<ArrayList<XyzData>>() {
                        }.getType()));                  // 重力加速度最大值
                        row.setAvgGyroscope(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(AVG_GYROSCOPE)), new TypeToken<ArrayList<XyzData>>() {
                        }.getType()));                  //(裝置上的資料偏移型態) 陀螺儀之平均值
                        row.setAvgGsensor(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(AVG_GSENSOR)), new TypeToken<ArrayList<XyzData>>() {
                        }.getType()));                  // 重力加速度平均值
                        cList.add(row);
                    } catch (Exception e) {
                        if (MyVariable.deBugMode) {
                            Log.e("getDatas", "20240612 getDatas 錯誤 = " + e.toString());
                        }
                    }
                }
            }
        } finally {
            c.close();
        }

        return cList;
    }

    /**
     * 根據使用者編號顯示History
     *
     * @param PlayerID 運動者的PlayerID
     *
     * @return 最多40筆 HistoryData資料列的ArrayList矩陣
     */
    public ArrayList<HistoryData> getDatas(int PlayerID,int LatelyCount) {
        // This start time feeds the timing log below, which reports the query time in
        // milliseconds. That Log.d call runs whether or not deBugMode is set.
        long timecount = System.currentTimeMillis();    // 計時用

        ArrayList<HistoryData> cList = new ArrayList<HistoryData>();

        // The limit works as in getLatelyDatas, but the loop below also stops at 40. For example,
        // LatelyCount 100 fetches up to 100 rows yet builds only the first 40, and a negative
        // LatelyCount still yields at most 40.
        String LimitCount = null;
        if (LatelyCount >= 0) {
            LimitCount = String.valueOf(LatelyCount);
        }
        //process to query
        String Condi = MEMBER_ID + "=" + PlayerID ;

        Cursor c  = getDb().query(TABLE_NAME,
                null,               // String[] columns
                Condi,              // String selection
                null,                       // String[] selectionArgs
                null,                       // String groupBy
                null,                       // String having
                TRAINING_CODE + " DESC",           // String orderBy
                LimitCount);                // String limit
        try {
            Log.d("history","花費幾豪秒找完：" + (System.currentTimeMillis()-timecount));
            for (int i = 0; i < 40 && i < c.getCount(); i++) {
                c.moveToPosition(i);
                if (MyVariable.deBugMode) {
                    Log.d("--------", "getDatas() DATE = " + c.getString(c.getColumnIndexOrThrow(END_TIME)));
                }
                HistoryData row = new HistoryData();
                row.setMemberId(c.getInt(c.getColumnIndexOrThrow(MEMBER_ID)));
                row.setUpload((c.getInt(c.getColumnIndexOrThrow(UPLOAD)) == 1) ? true : false);
                //int 轉boolean行的。
                row.setTrainingCode(c.getLong(c.getColumnIndexOrThrow(TRAINING_CODE)));
                row.setVideoCode(c.getInt(c.getColumnIndexOrThrow(VIDEO_CODE)));
                row.setRating(c.getInt(c.getColumnIndexOrThrow(RATING)));
                row.setDuration(c.getInt(c.getColumnIndexOrThrow(DURATION)));
                row.setCorrect(c.getFloat(c.getColumnIndexOrThrow(CORRECT)));
                row.setCalories(c.getFloat(c.getColumnIndexOrThrow(CALORIES)));
                row.setScore(c.getInt(c.getColumnIndexOrThrow(SCORE)));
                row.setResultScore(c.getInt(c.getColumnIndexOrThrow(RESULT_SCORE)));
                row.setLivePath(c.getString(c.getColumnIndexOrThrow(LIVE_PATH)));
                row.setStartTime(c.getString(c.getColumnIndexOrThrow(START_TIME)));
                row.setEndTime(c.getString(c.getColumnIndexOrThrow(END_TIME)));
                row.setIsIndividual(c.getString(c.getColumnIndexOrThrow(IS_INDIVIDUAL)));
                row.setBody_parts(c.getString(c.getColumnIndexOrThrow(body_parts)));
                try {
                    row.setMaxGyroscope(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(MAX_GYROSCOPE)), new TypeToken<ArrayList<XyzData>>() {
                    }.getType()));                  //(裝置上的資料偏移型態) 陀螺儀之最大值
                    row.setMaxGsensor(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(MAX_GSENSOR)), new TypeToken<ArrayList<XyzData>>() {
                    }.getType()));                  // 重力加速度最大值
                    row.setAvgGyroscope(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(AVG_GYROSCOPE)), new TypeToken<ArrayList<XyzData>>() {
                    }.getType()));                  //(裝置上的資料偏移型態) 陀螺儀之平均值
                    row.setAvgGsensor(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(AVG_GSENSOR)), new TypeToken<ArrayList<XyzData>>() {
                    }.getType()));                  // 重力加速度平均值
                    cList.add(row);
                } catch (Exception e) {
                    if (MyVariable.deBugMode) {
                        Log.e("getDatas", "20240613 getDatas 錯誤 = " + e.toString());
                    }
                }
            }
        } finally {
            c.close();
        }

        return cList;
    }


    // 讀取 每周卡洛里
    public int getWeekCalories(int PlayerID) {
        // The cast truncates the float sum toward zero; for example, a sum of 123.9 calories
        // becomes 123.
        return (int) getWeekData(PlayerID, 0);
    }

    // 讀取 每周正確率
    public float getWeekAvgCorrect(int PlayerID) {
        // The result is the average correct value over this week's rows, or 0 when the week has no
        // rows.
        return getWeekData(PlayerID, 1);
    }

    // 讀取 每周資料
    private float getWeekData(int PlayerID, int type) {
        // type 0 sums calories and type 1 averages correct. Any other type reads no column and
        // returns 0.
        int count = 0;
        float total = 0;
        // 取得現在時間
        Calendar today = Calendar.getInstance();
        String currentDateTime = HistoryData.DATE_TIME_FORMAT.format(today.getTime());
        if (MyVariable.deBugMode) {
            Log.d("--------", "getWeekData() currentDateTime = " + currentDateTime);
        }
        // 計算目前日期，為禮拜幾
        int week = today.get(Calendar.DAY_OF_WEEK) - 2;
        // 週日時退回到本週一
        if (week < 0) {
            week += 7;
        }
        if (MyVariable.deBugMode) {
            Log.d("--------", "getWeekData() week = " + week);
        }
        // 取得周一的日期
        Calendar before = Calendar.getInstance();
        before.setTime(today.getTime());
        // Going back week days lands on this week's Monday. add on DAY_OF_MONTH rolls back into
        // the previous month or year when needed.
        before.add(Calendar.DAY_OF_MONTH, -week);
        // 調整時間為000000
        before.set(Calendar.HOUR_OF_DAY, 0);
        before.set(Calendar.MINUTE, 0);
        before.set(Calendar.SECOND, 0);

        String beforeDateTime = HistoryData.DATE_TIME_FORMAT.format(before.getTime());
        if (MyVariable.deBugMode) {
            Log.d("--------", "getWeekData() beforeDateTime =" + beforeDateTime);
        }
        // Both ends of the window are written into the SQL as quoted strings and compared as text
        // against end_time. end_time must therefore be stored in the same DATE_TIME_FORMAT layout
        // for BETWEEN to select the intended rows.
        Cursor c = getDb().query(
                TABLE_NAME,                 // String table
                null,                       // String[] columns
                "member_id" + "="  + PlayerID + " AND " + END_TIME + " BETWEEN '" + beforeDateTime + "' AND '" + currentDateTime + "'",          // String selection
                null,                       // String[] selectionArgs
                null,                       // String groupBy
                null,                       // String having
                TRAINING_CODE + " DESC"); // String orderBy
        try {
            count = 0;
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                switch (type) {
                    case 1: // correct
                        total += c.getFloat(c.getColumnIndexOrThrow(CORRECT));
                        if (MyVariable.deBugMode) {
                            Log.d("--------", "getDatas() CORRECT = " + c.getFloat(c.getColumnIndexOrThrow(CORRECT)));
                        }
                        break;

                    case 0: // calories
                        total += c.getFloat(c.getColumnIndexOrThrow(CALORIES));
                        if (MyVariable.deBugMode) {
                            Log.d("--------", "getDatas() CALORIES = " + c.getFloat(c.getColumnIndexOrThrow(CALORIES)));
                        }
                        break;
                }
            }

            // Get total count
            count = c.getCount();

            // Avg
            if (count != 0 && type == 1) {
                // count includes every row in the window, and only type 1 divides by it. For
                // example, correct values 0.8 and 0.6 give 1.4 / 2 = 0.7.
                total = total / count;
            }
        } finally {
            c.close();
        }

        return total;
    }

    // 判斷 是否存在
    public boolean dataExists(long key) {
        // The result is true when at least one row has this training_code, because moveToFirst
        // returns false on an empty cursor. insertData and insertDataFromServer call this to
        // choose between update and insert.
        boolean result = false;

        Cursor c = getDb().query(
                TABLE_NAME,                 // String table
                null,                       // String[] columns
                TRAINING_CODE + "=" + key,  // String selection
                null,                       // String[] selectionArgs
                null,                       // String groupBy
                null,                       // String having
                null,          // String orderBy
                null);
        result = c.moveToFirst();
        c.close();

        return result;
    }


    //判斷 30人 是否存在
    public boolean dataExistsThirty(long key, int member_id) {
        // This check is the same as dataExists, but the match needs both training_code and
        // member_id. insertDataThirty and the community branch of insertDataFromServer use it.
        boolean result = false;

        Cursor c = getDb().query(
                TABLE_NAME,                 // String table
                null,                       // String[] columns
                TRAINING_CODE + "=" + key + " AND " + MEMBER_ID + "=" + member_id,  // String selection
                null,                       // String[] selectionArgs
                null,                       // String groupBy
                null,                       // String having
                null,          // String orderBy
                null);
        result = c.moveToFirst();
        c.close();
        return result;
    }


    /**
     * 刪除資料
     *
     * @param key 資料列唯一值
     */
    public void deleteData(long key) {
        // Every row with this training_code is deleted, for all members, not only one member's
        // row.
        getDb().delete(TABLE_NAME, "training_code" + "=" + key, null);
    }

    /**
     * 根據唯一編號顯示單一資料
     *
     * @param key 資料列唯一值
     *
     * @return 回傳單一 HistoryData資料
     */
    public HistoryData getDatasByTrainingCode(long key) {
        HistoryData returnData = null;

        Cursor c = getDb().query(
                TABLE_NAME,                 // String table
                null,                       // String[] columns
                TRAINING_CODE + "=" + key,  // String selection
                null,                       // String[] selectionArgs
                null,                       // String groupBy
                null,                       // String having
                null,          // String orderBy
                null);

        // A fresh HistoryData is created before the loop, so a code with no match returns an empty
        // object, never null. When several members share the code, the last row the cursor visits
        // wins.
        returnData = new HistoryData();
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            returnData = setData(c);
        }
        c.close();

        return returnData;
    }

    /**
     * 根據條件顯示資料
     *
     * @param selection 查詢的欄位
     * @param selectionArgs 查詢的值
     *
     * @return 回傳HistoryData資料陣列
     */

    public ArrayList<HistoryData> getDataWhere(String selection, String[] selectionArgs) {
        // selection and selectionArgs go straight to query, and each ? in selection is filled from
        // selectionArgs in order. A null selection returns every row, and no order is requested.
        if (MyVariable.deBugMode) Log.d("HistoryDB", "20240818 getDataWhere");
        Cursor c = getDb().query(
                TABLE_NAME,                 // String table
                null,                       // String[] columns
                selection,                  // String selection
                selectionArgs,              // String[] selectionArgs
                null,                       // String groupBy
                null,                       // String having
                null);                      // String orderBy
        ArrayList<HistoryData> cList = new ArrayList<HistoryData>();

        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);

            // Rows go through setData, so a row whose sensor JSON fails to parse is still
            // returned.
            HistoryData row = setData(c);
            if (MyVariable.deBugMode) Log.d("HistoryDB", "20240818 data.getMemberId="+row.getMemberId());
            if (MyVariable.deBugMode) Log.d("HistoryDB", "20240818 data.getAvgGyroscope="+row.getAvgGyroscope());
            cList.add(row);

        }
        c.close();
        return cList;
    }


    /**
     * 查詢該 ID 的歷史紀錄，依 start_time 由新到舊排序
     *
     * @param ID 使用者編號
     *
     * @return 回傳rowlist資料陣列
     */
    public ArrayList<HistoryData> getMemberIdHistory(int ID) {
        ArrayList<HistoryData> rowlist;

        // Rows are ordered by the start_time text, newest first. On an empty result the cursor is
        // already after the last row, so the loop adds nothing.
        Cursor c = getDb().query(TABLE_NAME, null, MEMBER_ID + " = " + ID, null, null, null, START_TIME + " DESC", null);
        rowlist = new ArrayList<HistoryData>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            rowlist.add(setData(c));
            c.moveToNext();
        }
        c.close();
        return rowlist;

    }

    /**
     * 查詢有upload的歷史紀錄
     *
     * @return 回傳rowlist資料陣列
     */
    public ArrayList<HistoryData> getAllHistory() {
        ArrayList<HistoryData> rowlist;
        // The filter takes rows with upload equal to 1 across all members, with no member filter
        // and no requested order.
        Cursor c = getDb().query(TABLE_NAME, null, UPLOAD + " = 1", null, null, null, "", null);
        rowlist = new ArrayList<HistoryData>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            rowlist.add(setData(c));
            c.moveToNext();
        }
        c.close();
        return rowlist;
    }

    /**
     * 取得最後一筆資料
     *
     * @return 回傳最後一筆資料的 training_code，沒有資料時回傳 0
     */

    public long getLastHistoryData() {
        // Ordering by training_code descending with LIMIT 1 picks the highest code among rows
        // whose member_id is not 0. The whole row is mapped only to read that code back.
        Cursor c = getDb().query(TABLE_NAME, null, MEMBER_ID + " != " + 0, null, null, null, TRAINING_CODE + " DESC", "1");
        HistoryData row = new HistoryData();
        if (c.moveToFirst()) {
            row = setData(c);
        } else {
            c.close();
            // The cursor is closed on this early return as well as on the normal path.
            return 0;
        }
        c.close();
        return row.getTrainingCode();
    }

    /**
     * 將 training_code >= 1646582400 的歷史資料重設為未上傳
     */
    public void setFixData1() {
        // This query serves only as an existence check. The update below repeats the same
        // condition with the same bound argument and applies to every matching row.
        Cursor c = getDb().query(
                TABLE_NAME,                 // String table
                null,                       // String[] columns
                TRAINING_CODE + " >= ?",  // String selection
                new String[]{"1646582400"},
                null,                       // String groupBy
                null,                       // String having
                null          // String orderBy
        );

        ContentValues values = new ContentValues();
        // Readers compare getInt(upload) with 1, so every row updated with this value reads back
        // as not uploaded.
        values.put(UPLOAD, "0");

        if (c.moveToFirst()) {
            getDb().update(TABLE_NAME, values, TRAINING_CODE + " >= ?", new String[]{"1646582400"});
        }
        c.close();
        values.clear();

    }

    /**
     * 取得歷史資料
     *
     * @param c 資料庫查詢結果
     *
     * @return 回傳HistoryData資料
     */
    private HistoryData setData(Cursor c) {
        // This is the shared mapping from a cursor row to a HistoryData. The caller must position
        // the cursor on a row before calling it.
        HistoryData row = new HistoryData();
        row.setMemberId(c.getInt(c.getColumnIndexOrThrow(MEMBER_ID)));
        // upload is read as an int, and only 1 counts as true; 0 or any other value becomes false.
        row.setUpload((c.getInt(c.getColumnIndexOrThrow(UPLOAD)) == 1) ? true : false);
        //int 轉boolean行的。
        row.setTrainingCode(c.getLong(c.getColumnIndexOrThrow(TRAINING_CODE)));
        row.setVideoCode(c.getInt(c.getColumnIndexOrThrow(VIDEO_CODE)));
        row.setRating(c.getInt(c.getColumnIndexOrThrow(RATING)));
        row.setDuration(c.getInt(c.getColumnIndexOrThrow(DURATION)));
        row.setCorrect(c.getFloat(c.getColumnIndexOrThrow(CORRECT)));
        row.setCalories(c.getFloat(c.getColumnIndexOrThrow(CALORIES)));
        row.setScore(c.getInt(c.getColumnIndexOrThrow(SCORE)));
        row.setResultScore(c.getInt(c.getColumnIndexOrThrow(RESULT_SCORE)));
        row.setLivePath(c.getString(c.getColumnIndexOrThrow(LIVE_PATH)));
        row.setStartTime(c.getString(c.getColumnIndexOrThrow(START_TIME)));
        row.setEndTime(c.getString(c.getColumnIndexOrThrow(END_TIME)));
        row.setIsIndividual(c.getString(c.getColumnIndexOrThrow(IS_INDIVIDUAL)));
        row.setBody_parts(c.getString(c.getColumnIndexOrThrow(body_parts)));
        // If parsing fails part way, the sensor fields set before the failure keep their parsed
        // values, the rest stay as the new HistoryData left them, and the row is still returned.
        try {

            row.setMaxGyroscope(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(MAX_GYROSCOPE)), new TypeToken<ArrayList<XyzData>>() {
            }.getType()));                  //(裝置上的資料偏移型態) 陀螺儀之最大值
            row.setMaxGsensor(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(MAX_GSENSOR)), new TypeToken<ArrayList<XyzData>>() {
            }.getType()));                  // 重力加速度最大值
            row.setAvgGyroscope(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(AVG_GYROSCOPE)), new TypeToken<ArrayList<XyzData>>() {
            }.getType()));                  //(裝置上的資料偏移型態) 陀螺儀之平均值
            row.setAvgGsensor(new Gson().fromJson(c.getString(c.getColumnIndexOrThrow(AVG_GSENSOR)), new TypeToken<ArrayList<XyzData>>() {
            }.getType())); // 重力加速度平均值
        } catch (Exception e) {
            if (MyVariable.deBugMode) {
                Log.e("getDatas", "20240614 getDatas 錯誤 = " + e.toString());
            }
        }

        return row;
    }
    public void setDeleteHistory() {    // History歷史紀錄 刪除後重建
        // This drops the table together with all its rows. Calling getDb() here also ensures the
        // db field is open, because the next line passes that field to
        // BaseDB.setBuildHistoryDataDB to recreate the table.
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildHistoryDataDB(db);
    }

    //刪除本地端 upload == 1的歷史記錄
    public void deleteAllItems() {

        // Only rows already marked as uploaded are removed; rows with upload 0 stay so they can
        // still be sent. deleteAll, by contrast, removes every row.
        String sql = "delete from history where upload = 1";

        getDb().execSQL(sql);
    }
    // 將既有歷史紀錄的 member_id 由 old_member_id 改為 new_member_id
    public void setFixHistory(String new_member_id, String old_member_id) {
        // Every row of old_member_id moves to new_member_id. Both ids are passed as strings, and
        // the old id is bound through the ? argument. Constraint and state errors are logged in
        // debug mode and otherwise ignored, so the caller gets no failure signal.
        ContentValues values = new ContentValues();
        values.put(MEMBER_ID, new_member_id);

        try {
            getDb().update(TABLE_NAME, values,  MEMBER_ID  + " = ?", new String[]{old_member_id});
        } catch (SQLiteConstraintException ex) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        } catch (IllegalStateException ex) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        values.clear();
    }



    //刪除所有資料
    public void deleteAll() {


        // The table is emptied but keeps its structure, whereas setDeleteHistory drops the table
        // and has BaseDB rebuild it.
        String sql = "delete from history";

        getDb().execSQL(sql);
    }

}
