/*
 * Records income events per member and answers two questions from them: whether the member may
 * take the daily income now, and for how many consecutive days the member has taken it. Both
 * answers read only that member's rows with income_type 1, newest got_income_timestamp first. They
 * compare instants as calendar days in the default time zone. Both first ask
 * IncomeData.canGotIncome and skip the database when it refuses. close() nulls the helper and
 * database, and getDb reopens them on demand from the saved context.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.IncomeData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.Calendar;

public class IncomeDataDB {
    static final String TABLE_NAME		= "income";

    static final String MEMBER_ID				= "member_id";
    static final String INCOME					= "income";
    static final String INCOME_TYPE				= "income_type";
    static final String GOT_INCOME_TIMESTAMP	= "got_income_timestamp";

    private BaseDB dbHelper;

    private SQLiteDatabase db;

    private Context mContext;

    public IncomeDataDB(Context context){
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
     * Inserts one row and returns true unless insert reports -1; there is no duplicate check, so
     * the same event can be stored twice.
     */
    public boolean insertData(IncomeData incomeData) {
        ContentValues values = new ContentValues();

        values.put(MEMBER_ID, incomeData.getMemberId());
        values.put(INCOME, incomeData.getIncome());
        values.put(INCOME_TYPE, incomeData.getIncomeType());
        values.put(GOT_INCOME_TIMESTAMP, incomeData.getGotIncomeTimestamp());

        long result = getDb().insert(TABLE_NAME, null, values);

        values.clear();

        return result != -1;

    }


    /**
     * Returns false when canGotIncome refuses and true when the member has no type-1 row.
     * Otherwise it returns true only when the newest type-1 row falls on a different calendar day
     * from currentTimestamp. memberId is concatenated into the selection as an int, and limit "1"
     * fetches only the newest row.
     */
    public boolean canGetDailyIncome(int memberId, long currentTimestamp){
        if(!IncomeData.canGotIncome(memberId)){
            return false;
        }

        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                MEMBER_ID + "=" + memberId + " AND " + INCOME_TYPE + "=1",
                null,
                null,
                null,
                GOT_INCOME_TIMESTAMP + " DESC",
                "1");


        long lastTime = 0;
        if(getCursor.moveToFirst()){
            lastTime =  getCursor.getLong(getCursor.getColumnIndexOrThrow(GOT_INCOME_TIMESTAMP));
        }

        getCursor.close();


        // A stored timestamp of 0 is treated the same as having no row.
        if(lastTime == 0){
            return true;
        }

        // Both instants are read in the default time zone, and YEAR, MONTH and DAY_OF_MONTH are
        // compared. Example: last 2 Mar 23:50, now 3 Mar 00:10 gives true. Last 3
        // Mar 08:00, now 3 Mar 22:00 gives false.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimestamp);
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(lastTime);

        if (MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() " + currentTimestamp + ", " + lastTime);
        if (MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() " + calendar.get(Calendar.MONTH) + ", " + calendar.get(Calendar.DAY_OF_MONTH));
        if (MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() " + lastCalendar.get(Calendar.MONTH) + ", " + lastCalendar.get(Calendar.DAY_OF_MONTH));

        if(calendar.get(Calendar.YEAR) != lastCalendar.get(Calendar.YEAR)){
            return true;
        }
        if(calendar.get(Calendar.MONTH) != lastCalendar.get(Calendar.MONTH)){
            return true;
        }
        if(calendar.get(Calendar.DAY_OF_MONTH) != lastCalendar.get(Calendar.DAY_OF_MONTH)){
            return true;
        }

        return false;
    }

    /**
     * Returns 1 when canGotIncome refuses, and also when the member has zero or one type-1 row, so
     * the result is never below 1. Otherwise it counts back from the newest row while each older
     * row lies exactly one calendar day before the row after it.
     */
    public int getContinuousDays(int memberId) {

        if(!IncomeData.canGotIncome(memberId)){
            return 1;
        }

        Cursor getCursor = getDb().query(
                TABLE_NAME,
                null,
                MEMBER_ID + "=" + memberId + " AND " + INCOME_TYPE + "=1",
                null,
                null,
                null,
                GOT_INCOME_TIMESTAMP + " DESC");


        ArrayList<Long> timeList = new ArrayList<>();


        // All timestamps are copied into a list before the cursor closes; the counting below works
        // only on that list.
        for (int i = 0; i < getCursor.getCount(); i++) {
            getCursor.moveToPosition(i);
            timeList.add(getCursor.getLong(getCursor.getColumnIndexOrThrow(GOT_INCOME_TIMESTAMP)));
        }
        getCursor.close();



        int days = 1;
        // The loop stops at the last element, since each step compares element i with element i+1.
        for (int i=0; i<timeList.size(); i++){
            if(i+1 >= timeList.size()){
                break;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeList.get(i));
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTimeInMillis(timeList.get(i+1));

            if (MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() time = " + timeList.get(i) + ", " + timeList.get(i+1) + ", i = "+i);
            if (MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() today = " + calendar.get(Calendar.MONTH) + ", " + calendar.get(Calendar.DAY_OF_MONTH));
            if (MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() before = " + lastCalendar.get(Calendar.MONTH) + ", " + lastCalendar.get(Calendar.DAY_OF_MONTH));


            // The run ends at a gap and at two rows on the same day (difference
            // 0). Example: days 5, 4, 3, 1 give 3, and days 5, 5, 4 give 1.
            lastCalendar.add(Calendar.DAY_OF_MONTH, 1);
            // Both checks use the shifted date, so a pair that spans the end of a year still
            // counts: an older row on the last day of one year shifts to the first day of the
            // next, matching the newer row in YEAR and DAY_OF_YEAR.
            if(calendar.get(Calendar.YEAR) != lastCalendar.get(Calendar.YEAR)){
                break;
            } else if(calendar.get(Calendar.DAY_OF_YEAR) == lastCalendar.get(Calendar.DAY_OF_YEAR)){
                days += 1;
                if (MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() days = " + days);
            } else{
                break;
            }
        }

        if (MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() all days =" + days);

        return days;

    }
}
