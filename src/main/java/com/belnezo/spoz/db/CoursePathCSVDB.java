/*
 * Tracks where each member's course CSV lives and when it is next due for refresh, in the
 * coursePathCSV table keyed by decoded member id. insertMultipleData stores a batch inside one
 * transaction, updating members found by CoursePathCSVExits and inserting the rest, and stamps
 * every row with the caller's timestamp. getUnDownloadCourseCSV lists rows whose stamp has passed,
 * and downloadFinishUpdateTimestamps moves a member's stamp forward. All methods share one
 * database handle, which close() releases and getDb() or setReOpenDB() opens again.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class CoursePathCSVDB {

    final static String TABLE_NAME = "coursePathCSV";

    final static String MEMBER_CODE = "member_code";
    final static String MEMBER_ID = "member_id";
    final static String COURSE_CSV_PATH = "course_csv_path";
    final static String NEXT_UPDATE_TIMESTAMPS = "next_update_timestamps";

    private SQLiteDatabase db;

    private BaseDB dbHelper;
    private Context mContext;

    public void close() {
        db.close();
        dbHelper.close();
        db = null;
        dbHelper = null;
    }

    public CoursePathCSVDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    private Context getContext(){
        if (mContext == null) {
            mContext = MyVariable.NowActivity.getBaseContext();
        }

        return mContext;
    }

    private BaseDB getDbHelper(){
        if (dbHelper == null) {
            dbHelper = new BaseDB(getContext());
        }
        return dbHelper;
    }

    private SQLiteDatabase getDb(){
        if(db == null){
            db = getDbHelper().getReadableDatabase();
        }
        return db;
    }

    /**
     * Builds a new helper and handle even when the current ones are still open; does nothing when
     * no context is held.
     */
    public void setReOpenDB(){
        if(mContext != null) {
            dbHelper = new BaseDB(mContext);
            db = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Uses the fields directly, so it needs the instance open or reopened with setReOpenDB.
     */
    public void setBuild() {
        dbHelper.setBuildCoursePathCSV(db);
    }

    public ArrayList<CoursePathCSVData> getUnDownloadCourseCSV(long timestamps) {
        ArrayList<CoursePathCSVData> list = new ArrayList<>();

        // Strict comparison: with timestamps 1000, a row stamped 900 is returned but one stamped
        // 1000 is not.
        Cursor cursor = getDb().query(
                TABLE_NAME,
                null, NEXT_UPDATE_TIMESTAMPS+" < ? ",
                new String[]{ String.valueOf(timestamps) }, null, null, null, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(getCoursePathCSVData(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    public boolean insertMultipleData(ArrayList<CoursePathCSVData> datas,long timestamps) {

        // Checks the db field itself rather than calling getDb(), so after close() the batch is
        // rejected with false instead of reopening. A null or empty list also returns false.
        if ((db != null && getDb().isOpen()) && (datas != null && !datas.isEmpty())) {
            getDb().beginTransaction();

            boolean success = true;

            try {
                for (CoursePathCSVData data : datas) {
                    if (CoursePathCSVExits(data.getMember_id_decode())) {
                        if (!updateData(data, timestamps)) {
                            success = false;
                        }
                    } else {
                        ContentValues values = toContentValues(data,timestamps);

                        long resul = getDb().insert(TABLE_NAME, null, values);
                        if (resul == -1) {
                            success = false;
                        }
                        values.clear();
                    }
                }

                // Marked successful even when single inserts or updates failed, so the rows that
                // did succeed are committed; only a thrown exception rolls the whole batch back.
                // For three members where the second insert returns -1, the first and third are
                // kept and the method returns false.
                getDb().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                getDb().endTransaction();
            }

            return success;
        }
        return false;
    }

    /**
     * Matches on the decoded member id, the same key that updateData filters on and that
     * toContentValues writes.
     */
    public boolean CoursePathCSVExits(String member_id) {
        boolean exist = false;
        Cursor cursor = getDb().query(TABLE_NAME, null,
                MEMBER_ID + " = ? ", new String[]{member_id},
                null, null, null, null);
        exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * Replaces the CSV path and timestamp but leaves member_code as it was first inserted.
     */
    public boolean updateData(CoursePathCSVData data,long timestamps) {

        ContentValues update = new ContentValues();
        update.put(COURSE_CSV_PATH, data.getCourse_csv_path());
        update.put(NEXT_UPDATE_TIMESTAMPS, timestamps);

        // update returns an affected-row count, so this stays -1 only when a caught exception is
        // thrown; an unknown member id still yields true.
        long resultBoolean = -1;
        try {
            resultBoolean = getDb().update(
                    TABLE_NAME, update,
                    CoursePathCSVDB.MEMBER_ID + " = ?",
                    new String[] {  data.getMember_id_decode() });

        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } finally {
            update.clear();
        }

        return resultBoolean != -1L;
    }

    /**
     * Only next_update_timestamps changes; a value later than the one later passed to
     * getUnDownloadCourseCSV keeps the member out of its results.
     */
    public boolean downloadFinishUpdateTimestamps(String memberID,long timestamps) {

        ContentValues update = new ContentValues();
        update.put(NEXT_UPDATE_TIMESTAMPS, timestamps);

        long resultBoolean = -1;
        try {
            resultBoolean = getDb().update(
                    TABLE_NAME, update,
                    CoursePathCSVDB.MEMBER_ID + " = ?",
                    new String[] {  memberID });

        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } finally {
            update.clear();
        }

        return resultBoolean != -1L;
    }

    public ContentValues toContentValues(CoursePathCSVData data,long timestamps) {
        ContentValues value = new ContentValues();
        value.put(MEMBER_CODE, data.getMember_code());
        value.put(MEMBER_ID, data.getMember_id_decode());
        value.put(COURSE_CSV_PATH, data.getCourse_csv_path());
        value.put(NEXT_UPDATE_TIMESTAMPS, timestamps);
        return value;
    }

    public CoursePathCSVData getCoursePathCSVData(Cursor cursor) {
        CoursePathCSVData data = new CoursePathCSVData();
        data.setMember_code(cursor.getString(cursor.getColumnIndexOrThrow(MEMBER_CODE)));
        data.setMember_Id_decode(cursor.getString(cursor.getColumnIndexOrThrow(MEMBER_ID)));
        data.setCourse_csv_path(cursor.getString(cursor.getColumnIndexOrThrow(COURSE_CSV_PATH)));
        data.setNextUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow(NEXT_UPDATE_TIMESTAMPS)));
        return data;
    }

    public void deleteAllItems() {
        // Empties the table with raw SQL; the table itself remains.
        getDb().execSQL("delete from " + TABLE_NAME);
    }
}
