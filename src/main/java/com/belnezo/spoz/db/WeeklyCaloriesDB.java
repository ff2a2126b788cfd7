/*
 * Keeps one row per member and week in the weeklyCalories table, holding the week's start and end
 * in epoch seconds, the goal calories and the calories burned so far. Each public lookup that
 * needs the current week either finds the row whose start and end enclose now, or inserts a new
 * Sunday to Saturday row through insertData and reads back its weeks number. The chosen weeks
 * number is kept in Global.memberWeeksID, and writeThisWeekBurnCalories and setUpdateWeekGoal
 * match rows by that shared value. Calorie values are stored as strings and parsed with
 * Float.valueOf before they are summed.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.WeeklyCaloriesData;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;

public class WeeklyCaloriesDB {
   
    /**
     * Public so callers can pass it as the key to setUpdateWeekGoal.
     */
    public static final String GOAL_CAL  = "goal_cal";// 本週運動目標卡路里
    static final String TABLE_NAME = "weeklyCalories";

    static final String EXECUTE_CAL  = "execute_cal"; // 執行的運動總卡路里

    static final String MEMBER_ID  = "member_id";
    static final String START_TIMESTAMPS = "start_timestamps"; // 這週的起始時間
    static final String END_TIMESTAMPS = "end_timestamps"; // 這週的結束時間
    static final String WEEKS = "weeks";// 哪週

    /**
     * The handle and helper can be nulled by close(); the lazy getters below reopen them on the
     * next call.
     */
    private SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;
    private Config config;

    /**
     * Opens the database at once, so a new instance is ready to query without a call to getDb
     * first.
     */
    public WeeklyCaloriesDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
        config = Config.getInstance(context);
    }

    public void close() {
        db.close();
        dbHelper.close();
        dbHelper = null;
        db = null;
    }

    /**
     * Falls back to the current activity's base context only when no context was kept.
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

    // 第一次登入
    public boolean setFirstLoginGetWeeklyGoalStatus(String member_id) {

        // 取得目前日期
        long nowTime = GetDate_Today();

        WeeklyCaloriesData WeeklyData;

        // A row counts as this week when start_timestamps <= now <= end_timestamps, both in epoch
        // seconds.
        Cursor c = getDb().query(TABLE_NAME, null, MEMBER_ID+" = ? and "+START_TIMESTAMPS + " <= " + nowTime
                + " and " + END_TIMESTAMPS + " >= "+ nowTime, new String[]{member_id}, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            // 傳回目前記錄
            WeeklyData = getData(c);

            //記錄本次哪週開始
            Global.memberWeeksID = WeeklyData.getWeeks();

        } else {
            // 找不到本週記錄，插入新資料
            WeeklyData = insertData(member_id);
            // 沒找到任何東西
            if(WeeklyData.getWeeks() == 0){
                c = getDb().query(TABLE_NAME, null, MEMBER_ID+" = ?", new String[]{member_id}, null, null, WEEKS);
                if(c.getCount() > 0){
                    c.moveToFirst();
                    WeeklyData = getData(c);
                }
            }

            Global.memberWeeksID = WeeklyData.getWeeks();

            //建立本週資料
            WeeklyData.setBuildEveryDayCalData(config.getParamTimeOfWeek(),WeeklyData.getWeeks(),mContext);
        }

        c.close();
        return true;
    }

    /**
     * 取得目前這週Data的狀況，但如果這週還沒開始執行，就會建置新資料
     * @param memberData
     * @return
     */
    public WeeklyCaloriesData getThisWeeklyGoalStatus(MemberData memberData) {
        WeeklyCaloriesData WeeklyData = new WeeklyCaloriesData();

        // 社群模式時使用區域會員ID
        String member_id;
        if(Global.IsCommunity){
            member_id = memberData.getArea_Member_Id();
        }else{
            member_id = memberData.getMemberId();
        }

        // 取得現在日期
        long nowTime = GetDate_Today();

        // In community mode the area member id is the key, so the same person may own separate
        // weekly rows under each id.
        Cursor c = getDb().query(TABLE_NAME, null, MEMBER_ID+" = ? and "+START_TIMESTAMPS + " <= " + nowTime
                + " and " + END_TIMESTAMPS + " >= "+ nowTime, new String[]{member_id}, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            // 傳回目前記錄
            WeeklyData = getData(c);
        } else {
            // 找不到本週記錄，插入新資料
            WeeklyData = insertData(member_id);
            // 沒找到任何東西
            if(WeeklyData.getWeeks() == 0){
                c = getDb().query(TABLE_NAME, null, MEMBER_ID+" = ?", new String[]{member_id}, null, null, WEEKS);
                if(c.getCount() > 0){
                    c.moveToFirst();
                    WeeklyData = getData(c);
                }
            }

            Global.memberWeeksID = WeeklyData.getWeeks();

            //建立本週資料
            WeeklyData.setBuildEveryDayCalData(config.getParamTimeOfWeek(),WeeklyData.getWeeks(),mContext);
        }

        c.close();

        return WeeklyData;
    }

    //記錄本次運動卡路里-本週消耗多少卡路里
    public WeeklyInDayCaloriesData writeThisWeekBurnCalories(float fCalories,MemberData memberData) {
        WeeklyCaloriesData WeeklyData;
        ContentValues cv;

        String member_id;
        if(Global.IsCommunity){
            member_id = memberData.getArea_Member_Id();
        }else{
            member_id = memberData.getMemberId();
        }

        // 取得週數
        Cursor c = getDb().query(TABLE_NAME, null, WEEKS + " = ? AND " + MEMBER_ID + " = ?" ,
                new String[]{String.valueOf(Global.memberWeeksID),member_id}, null, null, null);


        if (c.getCount() > 0) {

            c.moveToFirst();

            WeeklyData = getData(c);

            // Example: a stored "120.5" plus 30 gives 150.5, written back as "150.5".
            float powerCal = Float.valueOf(WeeklyData.getExecute_cal()) + fCalories;

            cv = new ContentValues();
            cv.put(EXECUTE_CAL, String.valueOf(powerCal));

            try{
                getDb().update(TABLE_NAME, cv, WEEKS + " = ? AND " + MEMBER_ID + " = ?",
                        new String[] { String.valueOf(Global.memberWeeksID),member_id });
            }
            catch(SQLiteConstraintException e){
                if(MyVariable.deBugMode)
                Log.e(TABLE_NAME,e.getMessage());
            }
            catch(IllegalStateException e){
                if(MyVariable.deBugMode)
                Log.e(TABLE_NAME,e.getMessage());
            }

            // 清空值
            cv.clear();
        } else {
            // 找不到本週記錄，插入新資料
            WeeklyData = insertData(member_id);

            // 沒找到任何東西
            if(WeeklyData.getWeeks() == 0){
                c = getDb().query(TABLE_NAME, null, MEMBER_ID+" = ?", new String[]{member_id}, null, null, WEEKS);
                if(c.getCount() > 0){
                    c.moveToFirst();
                    WeeklyData = getData(c);
                }
            }

            Global.memberWeeksID = WeeklyData.getWeeks();

            // A fresh week starts at "0", so its total becomes fCalories alone.
            float powerCal = Float.valueOf(WeeklyData.getExecute_cal()) + fCalories;
            WeeklyData.setExecute_cal(String.valueOf(powerCal));
            cv = new ContentValues();
            cv.put(EXECUTE_CAL, String.valueOf(powerCal));
            getDb().update(TABLE_NAME, cv, WEEKS + " = ? AND " + MEMBER_ID + " = ?",
                    new String[] { String.valueOf(Global.memberWeeksID),member_id });
            cv.clear();

            //建立本週資料
            WeeklyData.setBuildEveryDayCalData(config.getParamTimeOfWeek(),WeeklyData.getWeeks(),mContext);
        }
        // Today's number uses Monday = 1 through Sunday = 7 from GetDate_DayOfWeekInMonth.
        WeeklyInDayCaloriesData EveryDayData = WeeklyData.setAskWriteEveryDayBurnCalories(fCalories,GetDate_DayOfWeekInMonth(),mContext);
        c.close();

        return EveryDayData;
    }

    /**
     * Matches on weeks only, with no member filter; with no match it returns an empty
     * WeeklyCaloriesData.
     */
    public WeeklyCaloriesData getThisWeekGoal(int weekID) {

        WeeklyCaloriesData weeklyData = new WeeklyCaloriesData();

        // 取得
        Cursor c = getDb().query(TABLE_NAME, null, WEEKS + "=" + weekID, null, null, null, null);

        if (c.getCount() > 0) {

            c.moveToFirst();

            weeklyData = getData(c);
        }
        c.close();

        return weeklyData;
    }

    /**
     * key must be a column name of this table, such as GOAL_CAL; the row changed is the one for
     * Global.memberWeeksID.
     */
    public void setUpdateWeekGoal(String key,String values){
        ContentValues cv = new ContentValues();
        cv.put(key, values);

        try{
            getDb().update(TABLE_NAME, cv, WEEKS+"="+ Global.memberWeeksID, null);
        }
        catch(SQLiteConstraintException e){
            if(MyVariable.deBugMode)
            Log.e(TABLE_NAME,e.getMessage());
        }
        catch(IllegalStateException e){
            if(MyVariable.deBugMode)
            Log.e(TABLE_NAME,e.getMessage());
        }

        cv.clear();
    }

    /**
     * 取得最新一週的資料
     * @param member_id
     * @return
     */
    public WeeklyCaloriesData getInsertWeekInfo(int member_id){
        WeeklyCaloriesData weeklyData = new WeeklyCaloriesData();

        // 取得
        Cursor c = getDb().query(TABLE_NAME, null, MEMBER_ID + "=" + member_id, null, null, null, WEEKS+" DESC");

        if (c.getCount() > 0) {

            c.moveToFirst();

            weeklyData = getData(c);
        }

        c.close();

        return weeklyData;
    }

    // 自動插入一筆
    private WeeklyCaloriesData insertData(String member_id) {
        Boolean bStatus = true;

        // 取得今天是星期幾
        int fWeekOfDay = GetDate_DayOfWeekInMonth();

        WeeklyCaloriesData WeeklyData = new WeeklyCaloriesData();

        // Integer.valueOf throws NumberFormatException if member_id is not numeric.
        WeeklyData.setMember_id(Integer.valueOf(member_id));
        WeeklyData.setStart_timestamps(getThisWeekFirstDay(fWeekOfDay));
        WeeklyData.setEnd_timestamps(getThisWeekLastDay(fWeekOfDay));
        WeeklyData.setGoal_cal(String.valueOf(config.getParamWeekGoalCal()));
        WeeklyData.setExecute_cal("0");

        // 將set好的data變成contentvalues型態，這是在插入或更改必要的動作
        ContentValues cv = toContentValues(WeeklyData);

        // 寫入資料表。OK的話會回傳id(這沒用到)，若沒順利新增到會是-1
        if (getDb().insert(TABLE_NAME, null, cv) == -1) {
            bStatus = false;
        }

        // 直接搜尋最新一週取得週數
        WeeklyData.setWeeks(getInsertWeekInfo(Integer.valueOf(member_id)).getWeeks());

        // 清空值
        cv.clear();
        return WeeklyData;
    }

    /**
     * Returns one page of at most 10 weeks, newest first, starting at offset num. Example: with 25
     * rows and num = 10 the end is capped at 20, giving positions 10 to 19; with num = 20 it gives
     * positions 20 to 24; with num >= 25 it gives an empty list.
     */
    public ArrayList<WeeklyCaloriesData> getLoadRecord(String member_id,int num){
        ArrayList<WeeklyCaloriesData> result = new ArrayList<>();
        Cursor c = getDb().query(TABLE_NAME, null, MEMBER_ID + " = ?", new String[]{member_id}, null, null, WEEKS + " DESC");
        int FtotalCount = c.getCount();
        int FtempCount = 10;
        if (FtotalCount > 0) {
            if (FtotalCount > num+FtempCount){
                FtotalCount = num+FtempCount;
            }

            if (FtotalCount>num) {
                for (int i = num; i < FtotalCount; i++) {
                    c.moveToPosition(i);
                    result.add(getData(c));
                }

            }
        }
        c.close();
        return result;
    }
    /**
     * Returns every week of the member, highest weeks number first, or an empty list.
     */
    public ArrayList<WeeklyCaloriesData> getAllRecord(String member_id) {
        ArrayList<WeeklyCaloriesData> result = new ArrayList<>();

        Cursor cursor = getDb().query(TABLE_NAME, null, MEMBER_ID + " = ?", new String[]{member_id}, null, null, WEEKS + " DESC");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(getData(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    // 把DB傳進來的資料取出來，整理成一筆資料
    private WeeklyCaloriesData getData(Cursor cursor) {

        WeeklyCaloriesData WeeklyData = new WeeklyCaloriesData();

        WeeklyData.setMember_id(cursor.getInt(cursor.getColumnIndexOrThrow(MEMBER_ID)));
        WeeklyData.setStart_timestamps(cursor.getLong(cursor.getColumnIndexOrThrow(START_TIMESTAMPS)));
        WeeklyData.setEnd_timestamps(cursor.getLong(cursor.getColumnIndexOrThrow(END_TIMESTAMPS)));
        WeeklyData.setWeeks(cursor.getInt(cursor.getColumnIndexOrThrow(WEEKS)));
        WeeklyData.setGoal_cal(cursor.getString(cursor.getColumnIndexOrThrow(GOAL_CAL)));
        WeeklyData.setExecute_cal(cursor.getString(cursor.getColumnIndexOrThrow(EXECUTE_CAL)));

        return WeeklyData;
    }

    /**
     * 將WeeklyCaloriesData的值放到同名的欄位，對應DB檔格式
     * @param data
     * @return
     */
    public ContentValues toContentValues(WeeklyCaloriesData data) {
        ContentValues cv = new ContentValues();
        cv.put(MEMBER_ID, data.getMember_id());
        cv.put(START_TIMESTAMPS,data.getStart_timestamps());
        cv.put(END_TIMESTAMPS,data.getEnd_timestamps());
        cv.put(GOAL_CAL,data.getGoal_cal());
        cv.put(EXECUTE_CAL,data.getExecute_cal());

        return cv;
    }

    /**
     * 取得目前時間(秒)
     * @return
     */
    public long GetDate_Today(){
        Calendar c = Calendar.getInstance();
        int FnowTime = (int) (c.getTimeInMillis() / 1000);

        return FnowTime;
    }

    /**
     * 取得目前日期在本週是多少天
     * @return
     */
    public int GetDate_DayOfWeekInMonth() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        int FtimeNow = 0;
        switch (day){
            case Calendar.SUNDAY:
                FtimeNow = 7;
                break;
            case Calendar.MONDAY:
                FtimeNow = 1;
                break;
            case Calendar.TUESDAY:
                FtimeNow = 2;
                break;
            case Calendar.WEDNESDAY:
                FtimeNow = 3;
                break;
            case Calendar.THURSDAY:
                FtimeNow = 4;
                break;
            case Calendar.FRIDAY:
                FtimeNow = 5;
                break;
            default:
                FtimeNow = 6;
        }
        return FtimeNow;
    }

    /**
     * 取得今天是目前星期幾，並算出這週第一天是什麼時間
     * @param fWeekOfDay 星期幾
     * @return
     */
    public long getThisWeekFirstDay(int fWeekOfDay){
        // Ex:星期三 = 3，減少三天。若是星期天 = 7，減少0天
        int fDay = fWeekOfDay;
        if(fWeekOfDay == 7){
            fDay = 0;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fDay*-1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long FnowTime = (int) (c.getTimeInMillis() / 1000);

        return FnowTime;
    }

    /**
     * 取得今天是目前星期幾，並算出這週最後一天是什麼時間
     * @param fWeekOfDay 星期幾
     * @return
     */
    public long getThisWeekLastDay(int fWeekOfDay){
        // Ex:星期三 = 3，增加三天。6-3=3。若是星期天 = 7，增加六天
        int fDay = 0;
        if(fWeekOfDay != 7){
            fDay = 6 - fWeekOfDay;
        }

        if(fWeekOfDay == 7){
            fDay = 6;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fDay);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        long FnowTime = (int) (c.getTimeInMillis() / 1000);

        return FnowTime;
    }

    //判斷到哪，資料補齊
    public void setFixBuild(){
        dbHelper.setBuildEveryDayCal(db);
        dbHelper.setBuildWeeklyCal(db);
        dbHelper.setBuildWeightChange(db);
        dbHelper.setBuildHeightChange(db);
    }


    public Config getConfig() {
        return config;
    }
}
