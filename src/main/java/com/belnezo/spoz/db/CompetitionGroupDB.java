/*
 * Caches competition group entries in the line_activity_group table, identifying a row by its line
 * group id, account and member code together. insertData checks that triple with
 * checkCompetitionGroupData. A known entry only has its headcounts, join flag and ranking
 * refreshed through setUpdateDataRanking, while a new one is written in full via toContentValues.
 * getMemberCompetitionGroup reads back all entries for one account and member code through
 * getData. Every method shares the database handle that close() releases and getDb() reopens
 * lazily.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.CompetitionGroupData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class CompetitionGroupDB {

    final static String TABLE_NAME = "line_activity_group";
    final static String APP_NAME = "app_name";
    final static String ACTIVITY_NAME = "activity_name";
    final static String ACTIVITY_ID = "activity_id";
    final static String LINE_GROUP_ID = "line_group_id";
    final static String LINE_QRCODE = "line_qr_code";
    final static String SETTLEMENT_TIME = "settlement_time";
    final static String MAX_PEOPLE = "max_people";
    final static String COMPETITION_GOAL = "competition_goal";
    final static String JOIN_PEOPLE = "join_people";
    final static String IS_JOIN = "is_join";
    final static String RANKING = "ranking";
    final static String SONG_LANGUAGE = "song_language";
    final static String ACCOUNT = "account";
    final static String MEMBER_CODE = "member_code";


    /**
     * Null after close(); getDb() then opens it again through getDbHelper, which also rebuilds a
     * dropped helper.
     */
    private SQLiteDatabase db;

    private BaseDB dbHelper;
    private Context mContext;

    public CompetitionGroupDB(Context context) {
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
     * Only consulted when the helper has to be rebuilt after close().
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
     * App name, activity, QR code, settlement time, goal and song language of an existing entry
     * are never changed here, because the update path writes only four columns. Returns false when
     * the insert returns -1 or the update hits a caught exception.
     */
    public boolean insertData(CompetitionGroupData data) {
        boolean resultBool = false;
        if(checkCompetitionGroupData(data)){
            resultBool = setUpdateDataRanking(data);
        }else {
            ContentValues contentValue = toContentValues(data);
            if( getDb().insert(TABLE_NAME,null,contentValue) != -1 ){
                resultBool = true;
            }

            contentValue.clear();
        }

        return resultBool;
    }

    public boolean insertMultipleData(ArrayList<CompetitionGroupData> datas) {
        boolean resultBool = true;
        for(CompetitionGroupData data : datas){
            // insertData sits to the left of && so it still runs for every item after a failure;
            // for results true, false, true the flag goes true, false, false. An empty list
            // returns true.
            resultBool = insertData(data) && resultBool;
        }
        return resultBool;
    }

    private boolean checkCompetitionGroupData(CompetitionGroupData data) {

        // Any matching row makes the triple count as existing; duplicate rows are not counted or
        // rejected.
        Cursor cursor =	getDb().query(TABLE_NAME, null,
                CompetitionGroupDB.LINE_GROUP_ID+ " = ? and " +
                        CompetitionGroupDB.ACCOUNT+ " = ? and " +
                        CompetitionGroupDB.MEMBER_CODE+ " = ?",
                new String[] {  data.getLine_group_id(),
                                data.getAccount(),
                                data.getMember_code()},
                null, null, null, null);

        boolean resultBoolean = cursor.moveToFirst();
        cursor.close();
        return resultBoolean;
    }

    /**
     * Writes max people, join people, is join and ranking to every row matching the triple. It is
     * public, so callers can refresh these four values without the existence check.
     */
    public boolean setUpdateDataRanking(CompetitionGroupData data) {
        ContentValues update = new ContentValues();
        update.put(MAX_PEOPLE, data.getMax_people());
        update.put(JOIN_PEOPLE, data.getJoin_people());
        update.put(IS_JOIN, data.getIs_join());
        update.put(RANKING, data.getRanking());

        // Stays -1 only if update throws one of the two caught exceptions, because update returns
        // an affected-row count; a triple with no row therefore still returns true.
        long resultBoolean = -1;
        try {
            resultBoolean = getDb().update(
                    TABLE_NAME, update,
                    CompetitionGroupDB.LINE_GROUP_ID + " = ? and " +
                            CompetitionGroupDB.ACCOUNT + " = ? and " +
                            CompetitionGroupDB.MEMBER_CODE + " = ?",
                    new String[] {  data.getLine_group_id() ,
                                    data.getAccount(),
                                    data.getMember_code()});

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

    public ArrayList<CompetitionGroupData> getMemberCompetitionGroup(String Account,String Member_code) {
        ArrayList<CompetitionGroupData> list = new ArrayList<>();

        // No ORDER BY, so the list follows whatever order SQLite returns the matching rows in; an
        // unknown pair gives an empty list.
        Cursor cursor = getDb().query(TABLE_NAME, null, CompetitionGroupDB.ACCOUNT+" = ? and "+ CompetitionGroupDB.MEMBER_CODE+" = ?", new String[]{Account,Member_code}, null, null, null, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(getData(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    /**
     * Column names used here and in getData must exist in the table, as getColumnIndexOrThrow
     * throws IllegalArgumentException for a missing one.
     */
    public ContentValues toContentValues(CompetitionGroupData data) {
        ContentValues value = new ContentValues();
        value.put(APP_NAME, data.getApp_name());
        value.put(ACTIVITY_NAME, data.getActivity_name());
        value.put(ACTIVITY_ID, data.getActivity_id());
        value.put(LINE_GROUP_ID, data.getLine_group_id());
        value.put(LINE_QRCODE, data.getLine_qr_code());
        value.put(SETTLEMENT_TIME, data.getSettlement_time());
        value.put(MAX_PEOPLE, data.getMax_people());
        value.put(COMPETITION_GOAL, data.getCompetition_goal());
        value.put(JOIN_PEOPLE, data.getJoin_people());
        value.put(IS_JOIN, data.getIs_join());
        value.put(RANKING, data.getRanking());
        value.put(SONG_LANGUAGE, data.getSong_language());
        value.put(ACCOUNT, data.getAccount());
        value.put(MEMBER_CODE, data.getMember_code());

        return value;
    }

    /**
     * Reads only the cursor's current row; the caller positions it first, as
     * getMemberCompetitionGroup does with moveToFirst and moveToNext.
     */
    public CompetitionGroupData getData(Cursor cursor) {
        CompetitionGroupData data = new CompetitionGroupData();
        data.setApp_name(cursor.getString(cursor.getColumnIndexOrThrow(APP_NAME)));
        data.setActivity_name(cursor.getString(cursor.getColumnIndexOrThrow(ACTIVITY_NAME)));
        data.setActivity_id(cursor.getString(cursor.getColumnIndexOrThrow(ACTIVITY_ID)));
        data.setLine_group_id(cursor.getString(cursor.getColumnIndexOrThrow(LINE_GROUP_ID)));
        data.setLine_qr_code(cursor.getString(cursor.getColumnIndexOrThrow(LINE_QRCODE)));
        data.setSettlement_time(cursor.getString(cursor.getColumnIndexOrThrow(SETTLEMENT_TIME)));
        data.setMax_people(cursor.getInt(cursor.getColumnIndexOrThrow(MAX_PEOPLE)));
        data.setCompetition_goal(cursor.getString(cursor.getColumnIndexOrThrow(COMPETITION_GOAL)));
        data.setJoin_people(cursor.getInt(cursor.getColumnIndexOrThrow(JOIN_PEOPLE)));
        data.setIs_join(cursor.getInt(cursor.getColumnIndexOrThrow(IS_JOIN)));
        data.setRanking(cursor.getInt(cursor.getColumnIndexOrThrow(RANKING)));
        data.setSong_language(cursor.getString(cursor.getColumnIndexOrThrow(SONG_LANGUAGE)));
        data.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
        data.setMember_code(cursor.getString(cursor.getColumnIndexOrThrow(MEMBER_CODE)));

        return data;
    }
}
