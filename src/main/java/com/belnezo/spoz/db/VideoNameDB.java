/*
 * Keeps a local SQLite table of video names per video code and language. Lists are upserted keyed
 * by code and language. Names can be looked up by code alone or by code and language, and
 * existence can be checked by exact name. The database is opened in the constructor and reopened
 * lazily through getDb after close().
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class VideoNameDB {
    static final String TABLE_NAME = "videoName";
    static final String PK = "pk";
    static final String VIDEO_CODE = "video_code";
    static final String LANGUAGE = "language";
    static final String NAME = "name";

    private BaseDB dbHelper;
    private Context mContext;
    private SQLiteDatabase db;

    public VideoNameDB(Context context){
        mContext = context;
        dbHelper = new BaseDB(mContext);
        db = dbHelper.getReadableDatabase();
    }

    /**
     * Falls back to the current activity's base context when no context is held.
     */
    private Context getContext(){
        if(mContext == null){
            mContext = MyVariable.NowActivity.getBaseContext();
        }
        return mContext;
    }

    private BaseDB getDbHelper(){
        if(dbHelper == null){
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

    public void close(){
        db.close();
        dbHelper.close();
        dbHelper = null;
        db = null;
    }

    public boolean insertData(VideoName vn){
        ContentValues values = toContentValues(vn);
        long code = getDb().insert(TABLE_NAME, null, values);
        values.clear();
        return code != -1;
    }

    /**
     * Returns false only when an insert fails; update errors are caught, logged in debug mode and
     * ignored. An existing row is rewritten every time, even when its name is unchanged. An empty
     * list returns true.
     */
    public boolean insertMultipleData(ArrayList<VideoName> list){
        VideoName temp;
        boolean result = true;


        for(int i = 0; i < list.size(); i++){

            //資料存在的話就更新，不在的話就全新新增
            temp = list.get(i);
            // temp now holds the stored row, or null; list.get(i) supplies the incoming values.
            temp = getVideoName(temp.getVideoCode(), temp.getLanguage());

            if(temp == null){

                long code = getDb().insert(TABLE_NAME, null, toContentValues(list.get(i)));

                if(code==-1)
                    result = false;
            }else{
                ContentValues values = toContentValues(list.get(i));

                try {
                    getDb().update(TABLE_NAME, values,
                            VIDEO_CODE + " = ? AND "
                                    + LANGUAGE + " = ? ",
                            new String[]{String.valueOf(list.get(i).getVideoCode()), list.get(i).getLanguage()});
                }catch (SQLiteConstraintException e) {
                    if(MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }catch (IllegalStateException e) {
                    if(MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }
                values.clear();
            }
        }
        return result;
    }

    public ContentValues toContentValues(VideoName vn){

        ContentValues cv = new ContentValues();
        cv.put(VIDEO_CODE, vn.getVideoCode());
        cv.put(LANGUAGE, vn.getLanguage());
        cv.put(NAME, vn.getName());

        return cv;
    }

    /**
     * Exact match on name across all video codes and languages; the cursor is closed before
     * returning.
     */
    public boolean videoExists(String name){
        Cursor c = getDb().query(TABLE_NAME, null,
                NAME + " = ? ",
                new String[]{name},
                null,
                null,
                null,
                null);
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    public VideoName getVideoName(int videoCode, String language){
        if(MyVariable.deBugMode) {
            Log.d("VideoNameDB", "20240611 videoCode=" + videoCode + " lang=" + language);
        }
        Cursor c = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND " + LANGUAGE + " = ?", new String[]{String.valueOf(videoCode), language}, null, null,null);

        // When a row is found, setData reads it and closes the cursor, so only the not-found path
        // closes it here. Without an orderBy, which of several matching rows comes first is not
        // defined.
        if(c.getCount() > 0){
            c.moveToPosition(0);
            return setData(c);
        }

        c.close();
        return null;
    }


    /**
     * Returns the first row for the code in any language, or null. With several languages stored,
     * SQLite gives no fixed order without an orderBy, so the row returned is not fixed.
     */
    public VideoName getVideoName(int videoCode){
        if(MyVariable.deBugMode) {
            Log.d("測試1206", "20240611 getVideoName videoCode=" + videoCode);
        }
        Cursor c = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? ", new String[]{String.valueOf(videoCode)}, null, null,null);

        if(c.getCount() > 0){
            c.moveToPosition(0);
            return setData(c);
        }

        c.close();
        return null;
    }

    // Reads the current row and closes the cursor
    private VideoName setData(Cursor c){
        VideoName tempData = new VideoName();

        // pk is not read, so returned items never carry it.
        tempData.setVideoCode(c.getInt(c.getColumnIndexOrThrow(VIDEO_CODE)));
        tempData.setLanguage(c.getString(c.getColumnIndexOrThrow(LANGUAGE)));
        tempData.setName(c.getString(c.getColumnIndexOrThrow(NAME)));
        c.close();
        return tempData;

    }

}
