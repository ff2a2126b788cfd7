/*
 * Stores one timestamp string per video type in the groupVideoTimestamps table and reads it back.
 * Writes go through toContentValues and reads through setData. Each write path first looks up the
 * row by video type and then either updates it or inserts a new one, so rows written here stay one
 * per video type. The instance holds one helper and one open database: close() drops both, and the
 * lazy getters getDbHelper and getDb rebuild them on the next call, so the object stays usable
 * after close. When nothing matches, the lookups fall back to zero, as 0 from getMaxTimesTaps and
 * "0" from getTimesTamp.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class GroupVideoTimestampDataDB {

    static final String TABLE_NAME = "groupVideoTimestamps";

    static final String PK						= "pk";
    static final String VIDEO_TYPE                = "video_type";
    static final String TIMESTAMPS = "timestamps";

    private BaseDB dbHelper;

    private SQLiteDatabase db;

    private Context mContext;

    public GroupVideoTimestampDataDB(Context context){
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 new GroupVideoTimestampDataDB" );
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    /**
     * Closes the database and its helper and nulls both fields; the next getDb() call builds a new
     * helper and database from the saved context.
     */
    public void close() {
        db.close();
        dbHelper.close();
        db = null;
        dbHelper = null;
    }

    /**
     * The fallback to MyVariable.NowActivity is reached only when mContext is null, and close()
     * never clears mContext, so that happens only when the constructor got null.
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
        if(db == null) {
            db = getDbHelper().getReadableDatabase();
        }
        return db;
    }

    /**
     * Builds a new helper from the saved context and opens its database without looking at the
     * current fields, replacing whatever helper and database the instance held.
     */
    public void setReOpenDB() {
        dbHelper = new BaseDB(mContext);
        db = dbHelper.getReadableDatabase();
    }

    /**
     * Upserts by video type: if dataExists finds a row, every row with that video type gets the
     * new values; otherwise a new row is inserted. Returns false only when result stays -1, which
     * happens when insert fails or the update throws one of the two caught exceptions; update
     * returns a row count, so updating one row gives 1 and true.
     */
    public boolean insertData(GroupVideoTimestampData groupVideoTimestampData) {
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 insertData" );
        ContentValues values = toContentValues(groupVideoTimestampData);
        long result = -1;

        try {
            String videoType = groupVideoTimestampData.getVideoType();
            if (dataExists(videoType)) {
                try {
                    result = getDb().update(TABLE_NAME, values, VIDEO_TYPE + " = ? ",
                            new String[]{videoType});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME , e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME , e.getMessage());
                }
            } else {
                result = getDb().insert(TABLE_NAME, null, values);
            }

        }finally {

            // The finally block clears values even when dataExists or insert throws; those
            // exceptions are not caught here and still reach the caller.
            values.clear();
        }

        if(result == -1) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Runs the same upsert as insertData for each item with no transaction, so a failed item
     * leaves earlier items written. isSuccess turns false on any -1 result, but the loop still
     * goes on to the remaining items. An empty list returns true. Exceptions from dataExists or
     * insert are not caught.
     */
    public boolean insertMultipleData(ArrayList<GroupVideoTimestampData> groupVideoTimestampDataList) {
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 insertMultipleData" );
        boolean isSuccess = true;
        for(GroupVideoTimestampData groupVideoTimestampData : groupVideoTimestampDataList) {
            ContentValues values = toContentValues(groupVideoTimestampData);

            long result = -1;

            if (dataExists(groupVideoTimestampData.getVideoType())) {
                try {
                    result = getDb().update(TABLE_NAME, values, VIDEO_TYPE + " = ? ",
                            new String[]{groupVideoTimestampData.getVideoType()});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME , e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME , e.getMessage());
                }
            } else {
                result = getDb().insert(TABLE_NAME, null, values);
            }

            if(result == -1) {
                isSuccess = false;
            }

            values.clear();
        }

        return isSuccess;
    }

    /**
     * Writes the integer 0 into the timestamps column of rows with this video type; the update
     * count is ignored, so an unknown type changes nothing and reports nothing.
     */
    public void setClearTimesTamps(String videoType){

        ContentValues update_values = new ContentValues();
        update_values.put(TIMESTAMPS, 0);
        getDb().update(TABLE_NAME, update_values, VIDEO_TYPE + " = ?", new String[]{videoType});
        update_values.clear();

    }

    /**
     * Counts rows by loading every row into a cursor and reading getCount.
     */
    public int getAllDataSize(){
        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null,
                null);

        int size = getCursor.getCount();
        getCursor.close();
        return size;
    }

    /**
     * Returns the timestamp of the first row in descending timestamps order, parsed as a long, or
     * 0 when the table is empty. Long.parseLong throws NumberFormatException if that stored value
     * is null or not a plain integer string.
     */
    public long getMaxTimesTaps(){
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 getMaxTimesTaps" );
        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                TIMESTAMPS + " DESC",
                null);

        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 cursor counter="+getCursor.getCount()   );

        GroupVideoTimestampData groupVideoTimestampData;
        String timeStamp;
        // This loop only reads each row for debug logging; the returned value comes from the first
        // row read below.
        for (int i = 0; i < getCursor.getCount(); i++) {
            getCursor.moveToPosition(i);
            groupVideoTimestampData = setData(getCursor);
            timeStamp = groupVideoTimestampData.getTimesTamps();
            if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 i="+i+", timeStamp="+timeStamp + ", getVideoType ="+groupVideoTimestampData.getVideoType());
        }

        if(getCursor.getCount() > 0) {
            getCursor.moveToFirst();
            GroupVideoTimestampData groupVideoTimestampData1 = setData(getCursor);
            String getTimesTamps = groupVideoTimestampData1.getTimesTamps();

            if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 getMaxTimesTaps getTimesTamps="+getTimesTamps+"cursor"+getCursor);
            long max_timesTaps = Long.parseLong(getTimesTamps);
            getCursor.close();
            return max_timesTaps;
        } else {
            getCursor.close();
            return 0;
        }
    }

    /**
     * Reads the timestamp string for one video type, limited to one row by the "1" limit, so the
     * loop runs at most once. Returns "0" when no row matches, and otherwise the string the row
     * holds.
     */
    public String getTimesTamp(String videoType){
        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                VIDEO_TYPE + " = ?",
                new String[]{videoType},
                null,
                null,
                null,
                "1");

        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 getTimesTamp cursor counter="+getCursor.getCount()   );

        GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();

        String timeStamp = "0";
        for (int i = 0; i < getCursor.getCount(); i++) {
            getCursor.moveToPosition(i);
            groupVideoTimestampData = setData(getCursor);
            timeStamp = groupVideoTimestampData.getTimesTamps();
            if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 video_type timeStamp="+timeStamp+",getVideoType ="+groupVideoTimestampData.getVideoType());

        }
        getCursor.close();
        return timeStamp;
    }

    /**
     * moveToFirst returns false on an empty cursor, so this is true exactly when at least one row
     * has this video type.
     */
    public boolean dataExists(String videoType) {

        Cursor getCursor = getDb().query(TABLE_NAME, null, VIDEO_TYPE + " = ? ",
                new String[]{videoType}, null, null, null, null);

        boolean exists = getCursor.moveToFirst();
        getCursor.close();
        return exists;
    }

    /**
     * Inserts only when getDataExists reports no row for the video type. When a row exists,
     * getDataExists may already have written the new timestamp into it, so this call never adds a
     * second row for a type that lookup finds. The insert result is ignored.
     */
    public void insertGroupVideoTimestampData(GroupVideoTimestampData groupVideoTimestampData) {
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 insertGroupVideoTimestampData" );
        ContentValues values = toContentValues(groupVideoTimestampData);
        if(!getDataExists(groupVideoTimestampData.getVideoType(),groupVideoTimestampData.getTimesTamps())) {
            getDb().insert(TABLE_NAME, null, values);
        }
        values.clear();
    }

    /**
     * Has a side effect as well as answering: when a row for videoType exists and
     * getIsNewTimesTamps(timesTamps) on the stored object returns true, it writes timesTamps into
     * that row. Returns true whenever a row exists, whether or not it updated, and false
     * otherwise.
     */
    public boolean getDataExists(String videoType,String timesTamps){
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 getDataExists" );
        Cursor getCursor = getDb()
                .query(TABLE_NAME, null, VIDEO_TYPE + " = ? ",
                        new String[]{videoType}, null, null, null, null);

        ContentValues update_values;
        GroupVideoTimestampData groupVideoTimestampData;
        // Only the first matching row is read; moveToPosition(0) returns false on an empty cursor.
        if (getCursor.moveToPosition(0)) {
            groupVideoTimestampData = setData(getCursor);
            String getTimesTamps = groupVideoTimestampData.getTimesTamps();
            if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 getDataExists timesTamps="+getTimesTamps);
            // Whether the given value counts as new is decided by getIsNewTimesTamps on the data
            // object; this code only acts on its answer.
            if(groupVideoTimestampData.getIsNewTimesTamps(timesTamps)) {
                update_values = new ContentValues();
                update_values.put(TIMESTAMPS, timesTamps);
                try {
                    getDb().update(TABLE_NAME, update_values, VIDEO_TYPE + " = ? ",
                            new String[]{videoType});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME , e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME , e.getMessage());
                } finally {
                    update_values.clear();
                }

            }
            getCursor.close();
            return true;
        }

        getCursor.close();
        return false;

    }

    /**
     * Maps only video type and timestamps; pk is not included, so an update leaves the row's pk as
     * it is.
     */
    private ContentValues toContentValues(GroupVideoTimestampData groupVideoTimestampData) {
        ContentValues values = new ContentValues();

        values.put(VIDEO_TYPE,groupVideoTimestampData.getVideoType());
        values.put(TIMESTAMPS,groupVideoTimestampData.getTimesTamps());
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 toContentValues getVideoType="+groupVideoTimestampData.getVideoType());
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 toContentValues getTimesTamps="+groupVideoTimestampData.getTimesTamps());
        return values;

    }
    /**
     * Reads the row at the cursor's current position, so the caller must already have moved onto a
     * row; getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
     */
    private GroupVideoTimestampData setData(Cursor cursor) {
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 setData cursor="+cursor);
        GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();

        groupVideoTimestampData.setPk(cursor.getInt(cursor.getColumnIndexOrThrow(PK)));
        groupVideoTimestampData.setVideoType(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_TYPE)));
        groupVideoTimestampData.setTimesTamps(cursor.getString(cursor.getColumnIndexOrThrow(TIMESTAMPS)));
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 setData getVideoType="+groupVideoTimestampData.getVideoType());
        if (MyVariable.deBugMode) Log.d("TimestampDataDB","20250106 setData getTimesTamps="+groupVideoTimestampData.getTimesTamps());
        return groupVideoTimestampData;
    }

    /**
     * Resets every row to "0" by reading it and passing it back through insertData, which finds
     * the row by its video type and updates it. The outer cursor stays open while insertData runs
     * its own queries and updates.
     */
    public void setTimestamps_0(){
        Cursor getCursor = getDb().query(TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null,
                null);

        GroupVideoTimestampData groupVideoTimestampData;

        if (getCursor.getCount() > 0) {
            getCursor.moveToFirst();
            while (!getCursor.isAfterLast()) {
                groupVideoTimestampData = setData(getCursor);
                groupVideoTimestampData.setTimesTamps("0");
                insertData(groupVideoTimestampData);
                getCursor.moveToNext();
            }
        }

        getCursor.close();
    }

    /**
     * Deletes every row through the where clause "1 = 1" and returns true whenever delete returns
     * a row count of zero or more.
     */
    public boolean deleteAll() {
        if (getDb().delete(TABLE_NAME, "1 = 1 ", null) >= 0) {
            return true;
        } else {
            return false;
        }
    }

}
