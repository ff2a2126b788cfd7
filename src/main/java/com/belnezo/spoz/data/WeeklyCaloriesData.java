/*
 * Holds one member's calorie goal and burned total for one week. Both values are stored as decimal
 * text and parsed again on each read. setBuildEveryDayCalData splits the week's goal into seven
 * day rows, starting from the current week's Sunday, and inserts them through EveryDayCaloriesDB.
 * setAskWriteEveryDayBurnCalories sends today's burned calories to the same database and returns
 * the updated day row. getSportDay asks that database for the number of exercise days once and
 * then caches it.
 */
package com.belnezo.spoz.data;

import android.content.Context;

import com.belnezo.spoz.db.EveryDayCaloriesDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeeklyCaloriesData implements Serializable {
    private int member_id = 0;
    private long start_timestamps = 0;
    private long end_timestamps = 0;
    private int weeks = 0;
    private String goal_cal = "0";
    private String execute_cal = "0";
    /**
     * -1 marks the day count as not yet loaded; the first getSportDay call replaces it.
     */
    private int sportDay = -1;

    public WeeklyCaloriesData() {
    }

    public String getExecute_cal() {
        // Formats to one decimal in the default locale, so the decimal separator can be a comma.
        return String.format(Locale.getDefault(), "%.1f", getExecute_cal_float());
    }

    public int getGoal_cal_int() {
        return (int) getGoal_cal_float();
    }

    public float getGoal_cal_float() {
        // Float.valueOf throws NumberFormatException when the stored text is not a number.
        return Float.valueOf(goal_cal);
    }

    public int getExecute_cal_int() {
        return (int) getExecute_cal_float();
    }

    public float getExecute_cal_float() {
        return Float.valueOf(execute_cal);
    }

    public boolean getIsFinishGoal() {
        if (Float.valueOf(execute_cal) >= Float.valueOf(goal_cal))
            return true;
        return false;
    }

    public int getReachRate() {
        // The percentage is truncated: 90 of 120 gives 75. With a goal of 0 the float division
        // gives infinity, which the cast turns into Integer.MAX_VALUE. It gives NaN, and so 0,
        // when the burned total is also 0.
        return (int) (getExecute_cal_float() / getGoal_cal_float() * 100);
    }

    public int getSportDay(EveryDayCaloriesDB mEveryDayCaloriesDB) {
        // Later calls return the cached count even when weeks or the database has changed since.
        if (sportDay == -1)
            sportDay = mEveryDayCaloriesDB.getWeekExerciseDays(weeks);
        return sportDay;
    }

    public boolean setBuildEveryDayCalData(int frequency, int weeks, Context context) {
        Calendar c = Calendar.getInstance();
        // Only hour, minute and second are set; milliseconds keep the current time's value. The
        // start therefore lies about one second after midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);
        // 回到本週星期日
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                //星期日
                break;
            case Calendar.MONDAY:
                //星期一
                c.add(Calendar.DATE, -1);
                break;
            case Calendar.TUESDAY:
                c.add(Calendar.DATE, -2);
                break;
            case Calendar.WEDNESDAY:
                c.add(Calendar.DATE, -3);
                break;
            case Calendar.THURSDAY:
                c.add(Calendar.DATE, -4);
                break;
            case Calendar.FRIDAY:
                c.add(Calendar.DATE, -5);
                break;
            case Calendar.SATURDAY:
                c.add(Calendar.DATE, -6);
                break;
        }

        ArrayList<WeeklyInDayCaloriesData> mArrayList = new ArrayList<WeeklyInDayCaloriesData>();
        // Integer division: a goal of 1000 with frequency 3 gives 333 per day. Integer.valueOf
        // rejects decimal text such as 120.5, and a frequency of 0 throws ArithmeticException.
        int goal = Integer.valueOf(goal_cal) / frequency;
        for (int i = 0; i < 7; i++) {
            WeeklyInDayCaloriesData mWeeklyInDayCaloriesData = new WeeklyInDayCaloriesData();
            mWeeklyInDayCaloriesData.setMember_id(member_id);
            // Timestamps are seconds since the epoch, narrowed to int.
            mWeeklyInDayCaloriesData.setTimestamps((int) (c.getTimeInMillis() / 1000));
            mWeeklyInDayCaloriesData.setWeeks(weeks);
            // The first row, Sunday, is stored as day 7, and Monday to Saturday as days 1 to 6.
            if (i == 0)
                mWeeklyInDayCaloriesData.setDay_of_week(String.valueOf(7));
            else
                mWeeklyInDayCaloriesData.setDay_of_week(String.valueOf(i));
            mWeeklyInDayCaloriesData.setGoal_cal(String.valueOf(goal));
            // Every day row copies the week's whole burned total rather than a share of it.
            mWeeklyInDayCaloriesData.setExecute_cal(execute_cal);
            mWeeklyInDayCaloriesData.setIs_achieve_goals(0);
            mArrayList.add(mWeeklyInDayCaloriesData);
            c.add(Calendar.DATE, 1);
        }

        // A new database helper is opened and closed around the single batch insert. The method
        // returns true whenever the insert does not throw.
        EveryDayCaloriesDB mEveryDayCaloriesDB = new EveryDayCaloriesDB(context);
        mEveryDayCaloriesDB.insertMultipleData(mArrayList);
        mEveryDayCaloriesDB.close();

        return true;
    }

    public WeeklyInDayCaloriesData setAskWriteEveryDayBurnCalories(float burnCalories, int weeks, Context context) {
        // Opens its own helper for this one update and closes it before returning the day row the
        // database produced.
        EveryDayCaloriesDB mEveryDayCaloriesDB = new EveryDayCaloriesDB(context);
        WeeklyInDayCaloriesData data = mEveryDayCaloriesDB.setUpdateTodayBurnCalories(burnCalories, weeks);
        mEveryDayCaloriesDB.close();

        return data;
    }

    public long getEnd_timestamps() {
        return end_timestamps;
    }

    public String getGoal_cal() {
        return goal_cal;
    }

    public int getMember_id() {
        return member_id;
    }

    public long getStart_timestamps() {
        return start_timestamps;
    }

    public int getWeeks() {
        return weeks;
    }

    public void setEnd_timestamps(long end_timestamps) {
        this.end_timestamps = end_timestamps;
    }

    public void setExecute_cal(String execute_cal) {
        this.execute_cal = execute_cal;
    }

    public void setGoal_cal(String goal_cal) {
        this.goal_cal = goal_cal;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public void setStart_timestamps(long start_timestamps) {
        this.start_timestamps = start_timestamps;
    }

    public void setWeeks(int weeks) {
        this.weeks = weeks;
    }
}
