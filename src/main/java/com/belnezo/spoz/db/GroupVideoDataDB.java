/*
 * Stores video entries in the "groupVideo" SQLite table, keyed by video code and video type,
 * together with an is_del marker. insertData upserts one record by that key, and
 * insertMultipleData applies it to each record in turn. getGroupVideoByType reads back the rows of
 * one type whose marker is "add". The database handle opens in the constructor and reopens lazily
 * after close.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class GroupVideoDataDB {
    static final String TABLE_NAME = "groupVideo";
    static final String PK = "pk";
    static final String VIDEO_CODE = "video_code";
    static final String VIDEO_TYPE = "video_type";
    static final String IS_DEL = "is_del";

    private Context mContext;
    private BaseDB dbHelper;
    private SQLiteDatabase db;

    public GroupVideoDataDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    /**
     * After this, getDb reopens the database through mContext, which the constructor stored.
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
     * Updates the row with the same code and type, or inserts a new one. A constraint or state
     * exception during the update leaves resultId at -1, so false. A completed update returns a
     * row count, which is never -1.
     */
    public boolean insertData(GroupVideoData groupVideoData){

        long resultId = -1;
        ContentValues values = this.toContentValues(groupVideoData);

        int videoCode = groupVideoData.getVideoCode();
        String videoType = groupVideoData.getVideoType();

        // Tests existence first because a new row must be inserted, while an existing one needs an
        // update to change it.
        if(this.dataExists(videoCode, videoType)) {
            try {
                resultId = this.getDb().update(TABLE_NAME, values,
                        VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ?",
                        new String[]{String.valueOf(videoCode), videoType});
            } catch(SQLiteConstraintException e) {
                if(MyVariable.deBugMode) {
                    Log.e("groupVideo", e.getMessage());
                }
            } catch(IllegalStateException e) {
                if(MyVariable.deBugMode) {
                    Log.e("groupVideo", e.getMessage());
                }
            }
        } else {
            resultId = this.getDb().insert(TABLE_NAME, null, values);
        }

        values.clear();
        return resultId != -1;
    }

    /**
     * Unlike the team table's version, a failed record does not stop the loop. Every record is
     * attempted, and false means at least one failed.
     */
    public boolean insertMultipleData(ArrayList<GroupVideoData> groupVideoData) {

        boolean resultId = true;
        for (GroupVideoData itrGroupVideoData : groupVideoData) {

            boolean insertResult = this.insertData(itrGroupVideoData);
            if(!insertResult) {
                resultId = false;
            }
        }

        return resultId;
    }

    public int getAllDataSize() {
        Cursor c = this.getDb().query(TABLE_NAME, null, null, null, null, null, null, null);
        int size = c.getCount();

        c.close();
        return size;
    }

    /**
     * True when any row has this code and type. The code is bound as its decimal string.
     */
    public boolean dataExists(int videoCode, String videoType) {

        Cursor c = this.getDb().query(TABLE_NAME, null,
                VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ? ",
                new String[]{String.valueOf(videoCode), videoType}, null, null, null, null);

        boolean result = c.moveToFirst();
        c.close();

        return result;
    }

    private ContentValues toContentValues(GroupVideoData groupVideoData) {

        ContentValues values = new ContentValues();
        values.put(VIDEO_CODE, groupVideoData.getVideoCode());
        values.put(VIDEO_TYPE, groupVideoData.getVideoType());
        values.put(IS_DEL, groupVideoData.getIsDel());
        return values;
    }

    /**
     * Reads the cursor's current row, including the primary key, which toContentValues never
     * writes.
     */
    private GroupVideoData setData(Cursor c) {
        GroupVideoData groupVideoData = new GroupVideoData();
        groupVideoData.setPk(c.getInt(c.getColumnIndexOrThrow(PK)));
        groupVideoData.setVideoCode(c.getInt(c.getColumnIndexOrThrow(VIDEO_CODE)));
        groupVideoData.setVideoType(c.getString(c.getColumnIndexOrThrow(VIDEO_TYPE)));
        groupVideoData.setIsDel(c.getString(c.getColumnIndexOrThrow(IS_DEL)));

        return groupVideoData;
    }

    /**
     * Only rows marked "add" are returned, so any other is_del value, or null, is excluded. Row
     * order is whatever the query yields, since no ordering is given.
     */
    public ArrayList<GroupVideoData> getGroupVideoByType(String videoType) {
        Cursor c = this.getDb().query(TABLE_NAME, null,
                VIDEO_TYPE + " = ? AND " + IS_DEL + " = ? ",
                new String[]{videoType, "add"}, null, null, null);

        ArrayList<GroupVideoData> groupVideoData = new ArrayList<>();
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            GroupVideoData me = this.setData(c);
            groupVideoData.add(me);
        }

        c.close();
        return groupVideoData;
    }

}
