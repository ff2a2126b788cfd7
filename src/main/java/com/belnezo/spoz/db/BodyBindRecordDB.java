/*
 * Keeps body binding records in the BodyBindRecord table, one per MAC address and group id pair.
 * insertData looks the pair up with checkBodyBindRecord and then either updates the matching row
 * or inserts a new one; both paths write values built by toContentValues. The two read methods
 * split rows on whether sort is zero and rebuild each row with getData. All methods share one
 * database handle, which close() drops and getDb() lazily reopens on the next call.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.BodyBindRecordData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class BodyBindRecordDB {

    final static String TABLE_NAME = "BodyBindRecord";
    final static String GroupId = "GroupId";
    final static String sort  = "sort";
    final static String Player = "Player";
    final static String MAC = "MAC";
    final static String Body = "Body";

    /**
     * Taken from the helper's readable database; null after close(), which makes getDb() open it
     * again on demand.
     */
    private SQLiteDatabase db;

    private BaseDB dbHelper;
    private Context mContext;

    public BodyBindRecordDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    public void close() {
        db.close();
        dbHelper.close();
        db = null;
        dbHelper = null;
    }

    /**
     * Falls back to the current activity's base context only when mContext is null, which here
     * happens only if the constructor was given null.
     */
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
     * Upsert keyed on MAC and group id: an existing pair has all five columns overwritten,
     * otherwise a new row is inserted. Returns false only when the insert returns -1 or, on the
     * update path, when a caught exception occurs.
     */
    public boolean insertData(BodyBindRecordData data) {
        boolean resultBool = false;
        ContentValues contentValue = toContentValues(data);
        if( checkBodyBindRecord( data.getMac(),data.getGroupId() ) ) {
            resultBool = updateData(contentValue,data.getMac(),data.getGroupId());
        }else{
            resultBool = (getDb().insert(TABLE_NAME,null,contentValue) != -1);
        }
        contentValue.clear();
        return resultBool;
    }

    public ArrayList<BodyBindRecordData> getAllData() {
        ArrayList<BodyBindRecordData> list = new ArrayList<BodyBindRecordData>();

        // Rows whose sort is not 0, in ascending sort order; getDetectAllData returns the sort 0
        // rows, so a row with a null sort appears in neither list.
        Cursor cursor = getDb().query(TABLE_NAME,null,sort + " != ?",new String[]{"0"},null,null,sort);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(getData(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    public ArrayList<BodyBindRecordData> getDetectAllData() {
        ArrayList<BodyBindRecordData> list = new ArrayList<BodyBindRecordData>();

        Cursor cursor = getDb().query(TABLE_NAME,null,sort + " = ?",new String[]{"0"},null,null,sort);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(getData(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    private boolean updateData(ContentValues value, String MAC, long GroupId) {

        // update returns the number of affected rows, never -1, so -1 survives only when one of
        // the caught exceptions is thrown; a match of zero rows still makes this method return
        // true.
        long resultBoolean = -1;
        try {
            resultBoolean = getDb().update(
                    TABLE_NAME, value,
                    BodyBindRecordDB.MAC + " = ? and " + BodyBindRecordDB.GroupId + " = ?",
                    new String[] { MAC ,String.valueOf(GroupId)});

        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } finally {
            // This also clears the caller's ContentValues, so insertData's own clear afterwards
            // runs on an already empty set.
            value.clear();
        }

        return resultBoolean != -1L;
    }

    private boolean checkBodyBindRecord(String body_MAC,long GroupId) {
        Cursor cursor =	getDb().query(TABLE_NAME ,
                null,
                MAC + " = ? and " + BodyBindRecordDB.GroupId + " = ?",
                new String[] {body_MAC ,String.valueOf(GroupId)},
                null,
                null,
                null,
                null);

        // True when at least one row has this MAC and group id.
        boolean resultBoolean = cursor.moveToFirst();
        cursor.close();
        return resultBoolean;
    }

    public void setDeleteSpecifyItem(long Id) {
        getDb().delete(TABLE_NAME, BodyBindRecordDB.GroupId + " = ?", new String[] { String.valueOf(Id) });
    }

    public void setDeleteAll() {
        // Removes every row whose GroupId is not -1; rows with GroupId -1, or with a null GroupId,
        // stay in the table.
        getDb().delete(TABLE_NAME, BodyBindRecordDB.GroupId + "!= ?", new String[] { String.valueOf(-1) });
    }

    public ContentValues toContentValues(BodyBindRecordData data) {
        ContentValues value = new ContentValues();
        value.put(GroupId, data.getGroupId());
        value.put(sort, data.getSort());
        value.put(Player, data.getPlayer());
        value.put(MAC, data.getMac());
        value.put(Body, data.getBody());
        return value;
    }

    public BodyBindRecordData getData(Cursor cursor) {
        BodyBindRecordData data = new BodyBindRecordData();
        data.setGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(GroupId)));
        data.setSort(cursor.getInt(cursor.getColumnIndexOrThrow(sort)));
        data.setPlayer(cursor.getInt(cursor.getColumnIndexOrThrow(Player)));
        data.setMac(cursor.getString(cursor.getColumnIndexOrThrow(MAC)));
        data.setBody(cursor.getInt(cursor.getColumnIndexOrThrow(Body)));
        return data;
    }

    /**
     * Reads the fields directly rather than through the lazy getters, so it needs an instance that
     * has not been closed.
     */
    public void setBuild() {
        dbHelper.setBuildBodyBindRecord(db);
    }
}
