/*
 * Keeps rows that describe income types in the incomeTypeDetail table. insertMultipleData writes
 * them as one batch inside a single transaction, and deleteAll wipes the table. The getters read
 * rows back filtered by the income_type string, each through setData: getSports returns one row or
 * null, and the list getters return an empty list when nothing matches. Most methods reopen the
 * helper and database after close() through getDb. insertMultipleData and deleteAll test the db
 * field directly instead, so they do not reopen it.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.List;

public class IncomeTypeDetailDataDB {

    static final String TABLE_NAME		    = "incomeTypeDetail";

    static final String ID				            = "id";
    static final String INCOME_TPYE                 = "income_type";
    static final String SCORE				        = "score";
    static final String START_TIME                  = "start_time";
    static final String END_TIME                    = "end_time";
    static final String N_DAY				        = "n_day";
    static final String MULTIPLE				    = "multiple";
    static final String RANKING				        = "ranking";
    static final String CONTINUOUS_DAYS             = "continuous_days";

    private BaseDB dbHelper;

    private SQLiteDatabase db;

    private Context mContext;

    public IncomeTypeDetailDataDB(Context context){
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
     * Returns false without writing when the db field is null, the database is closed, or the list
     * is null or empty; because it checks the field rather than calling getDb(), an instance that
     * went through close() does not reopen here. An insert that returns -1 stops the loop and
     * leaves the transaction unmarked, so every row from this call is rolled back. An exception is
     * handled the same way, printed and not rethrown.
     */
    public boolean insertMultipleData(ArrayList<IncomeTypeDetailData> incomeTypeDetailDataList) {
        boolean isSuccess = true;

        if (db == null || !getDb().isOpen() || incomeTypeDetailDataList == null || incomeTypeDetailDataList.isEmpty()) {
            return false;
        }

        getDb().beginTransaction();
        try {
            for(IncomeTypeDetailData data : incomeTypeDetailDataList) {
                if (getDb().insert(TABLE_NAME, null, toContentValues(data)) == -1) {
                    isSuccess = false;
                    break;
                }
            }

            // commit only when every row was inserted
            if(isSuccess) {
                getDb().setTransactionSuccessful();
            }

        }catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }finally {
            // endTransaction sits in finally so the transaction ends on success, failure and
            // exception alike; unless setTransactionSuccessful was called, it rolls back.
            getDb().endTransaction();
        }

        return isSuccess;
    }

    /**
     * Checks for any row with this id; the long is concatenated into the selection, so no bind
     * argument is used.
     */
    public boolean dataExists(long dataID) {

        Cursor getCursor = getDb().query(TABLE_NAME, null, ID + "=" + dataID,
                null, null, null, null, null);

        boolean exists = getCursor.moveToFirst();
        getCursor.close();
        return exists;
    }

    /**
     * Runs a DELETE over the whole table only when the db field is set, so after close() this does
     * nothing rather than reopening the database.
     */
    public void deleteAll() {
        if(db != null)
            getDb().execSQL("delete from " + TABLE_NAME);
    }

    /**
     * Every column except id is read as a string, whatever type the table stores; the cursor must
     * already sit on a row.
     */
    private IncomeTypeDetailData setData(Cursor cursor) {
        IncomeTypeDetailData incomeTypeDetailData = new IncomeTypeDetailData();

        incomeTypeDetailData.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        incomeTypeDetailData.setIncomeType(cursor.getString(cursor.getColumnIndexOrThrow(INCOME_TPYE)));
        incomeTypeDetailData.setScore(cursor.getString(cursor.getColumnIndexOrThrow(SCORE)));
        incomeTypeDetailData.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow(START_TIME)));
        incomeTypeDetailData.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow(END_TIME)));
        incomeTypeDetailData.setnDay(cursor.getString(cursor.getColumnIndexOrThrow(N_DAY)));
        incomeTypeDetailData.setMultiple(cursor.getString(cursor.getColumnIndexOrThrow(MULTIPLE)));
        incomeTypeDetailData.setRanking(cursor.getString(cursor.getColumnIndexOrThrow(RANKING)));
        incomeTypeDetailData.setContinuousDays(cursor.getString(cursor.getColumnIndexOrThrow(CONTINUOUS_DAYS)));
        
        return incomeTypeDetailData;
    }

    /**
     * Returns the first row whose income_type is "sports", or null when there is none; with no
     * ORDER BY, which row comes first when several match is left to SQLite.
     */
    public IncomeTypeDetailData getSports() {
        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                INCOME_TPYE + " = ?",
                new String[]{"sports"},
                null,
                null,
                null);

        IncomeTypeDetailData incomeTypeDetailData = null;
        if (getCursor.getCount() != 0) {
            getCursor.moveToPosition(0);
            incomeTypeDetailData = setData(getCursor);
        }

        getCursor.close();
        return incomeTypeDetailData;
    }

    /**
     * Every matching row, in table order.
     */
    public List<IncomeTypeDetailData> getMany() {
        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                INCOME_TPYE + " = ?",
                new String[]{"many"},
                null,
                null,
                null);

        List<IncomeTypeDetailData> list = new ArrayList<>();
        if (getCursor.getCount() != 0) {
            // A fresh cursor starts before the first row, so the first moveToNext lands on row 0
            // and the loop ends after the last row; an empty cursor yields an empty list.
            while (getCursor.moveToNext()) {
                list.add(setData(getCursor));
            }
        }

        getCursor.close();
        return list;
    }

    /**
     * Returns every row with income_type "ranking", or an empty list, never null.
     */
    public List<IncomeTypeDetailData> getRanking() {
        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                INCOME_TPYE + " = ?",
                new String[]{"ranking"},
                null,
                null,
                null);

        List<IncomeTypeDetailData> list = new ArrayList<>();
        if (getCursor.getCount() != 0) {
            while (getCursor.moveToNext()) {
                list.add(setData(getCursor));
            }
        }

        getCursor.close();
        return list;
    }

    /**
     * Returns every row with income_type "days", or an empty list, never null.
     */
    public List<IncomeTypeDetailData> getDays() {
        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                INCOME_TPYE + " = ?",
                new String[]{"days"},
                null,
                null,
                null);

        List<IncomeTypeDetailData> list = new ArrayList<>();
        if (getCursor.getCount() != 0) {
            while (getCursor.moveToNext()) {
                list.add(setData(getCursor));
            }
        }

        getCursor.close();
        return list;
    }

    /**
     * General form of the getters above: the caller's string is passed as a bind argument and
     * matched literally, and unlike getSports it returns every matching row.
     */
    public List<IncomeTypeDetailData> getDataByIncomeType(String incomeType) {
        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                INCOME_TPYE + " = ?",
                new String[]{incomeType},
                null,
                null,
                null);

        List<IncomeTypeDetailData> list = new ArrayList<>();
        if (getCursor.getCount() != 0) {
            while (getCursor.moveToNext()) {
                list.add(setData(getCursor));
            }
        }

        getCursor.close();
        return list;
    }

    /**
     * Used by insertMultipleData; it writes the id explicitly, so inserted rows carry the ids of
     * the given objects.
     */
    public ContentValues toContentValues(IncomeTypeDetailData incomeTypeDetailData) {
        ContentValues values = new ContentValues();

        values.put(ID, incomeTypeDetailData.getId());
        values.put(INCOME_TPYE, incomeTypeDetailData.getIncomeType());
        values.put(SCORE, incomeTypeDetailData.getScore());
        values.put(START_TIME, incomeTypeDetailData.getStartTime());
        values.put(END_TIME, incomeTypeDetailData.getEndTime());
        values.put(N_DAY, incomeTypeDetailData.getnDay());
        values.put(MULTIPLE, incomeTypeDetailData.getMultiple());
        values.put(RANKING, incomeTypeDetailData.getRanking());
        values.put(CONTINUOUS_DAYS, incomeTypeDetailData.getContinuousDays());

        return values;
    }
}
