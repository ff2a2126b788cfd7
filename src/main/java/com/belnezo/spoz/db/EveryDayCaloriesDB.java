/*
 * Stores daily calorie goal rows, each keyed by member id and timestamp and grouped by a week
 * number and a day-of-week value, with goal and executed calories kept as strings and an
 * achievement flag as an int. insertMultipleData upserts a batch inside one transaction, using
 * everyDayCaloriesExists to choose between updateData and a plain insert. The week queries read
 * rows back through getData, and setUpdateTodayBurnCalories adds burned calories to a day's stored
 * total and writes it back. Several methods take the week from Global.memberWeeksID rather than a
 * parameter, so that value must be set before they are called.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class EveryDayCaloriesDB {
	static final String TABLE_NAME = "everyDayCalories";
	static final String MEMBER_ID = "member_id";
	static final String TIMESTAMPS = "get_timestamps";
	static final String WEEKS = "weeks";
	static final String DAY_OF_WEEK = "day_of_week";
	public static final String GOAL_CAL = "goal_cal";
	public static final String EXECUTE_CAL = "execute_cal";
	static final String IS_ACHIEVE_GOALS = "is_achieve_goals";
	private SQLiteDatabase db;
	private BaseDB dbHelper;
	private Context mContext;
	public EveryDayCaloriesDB(Context _mContext) {
		dbHelper = new BaseDB(_mContext);
		db = dbHelper.getReadableDatabase();
		mContext = _mContext;
	}
	
	// 关闭表单连接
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

	public boolean insertMultipleData(ArrayList<WeeklyInDayCaloriesData> datas){
		boolean res = true;
		// Checks the field, not getDb(), so after close() this returns false instead of reopening;
		// a null or empty list also returns false with nothing written.
		if (db ==null || !getDb().isOpen() || datas ==null || datas.isEmpty())
			return false;
		
		
	
		// Batching every row into one transaction means a single commit instead of one per insert.
		getDb().beginTransaction();  //手动设置开始事务 一次传递 不需要一次传一次
		
		try {  

			for (WeeklyInDayCaloriesData d : datas) {
				// Each row is upserted by member id and timestamp; a failed row only flips the
				// result, so with seven rows and one insert returning -1 the other six are still
				// committed and false is returned.
				if (everyDayCaloriesExists(d))
				{
					if (!updateData(d))
						res = false;
				}
				else {
					ContentValues values = toContentValues(d);
			
					if (getDb().insert(TABLE_NAME, null, values) == -1)
						res = false;
					
					values.clear();
				}
				
			}
			
			
			// Reached only when no exception escaped the loop; an exception skips it, so
			// endTransaction rolls back the whole batch.
			getDb().setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交        
		} catch (Exception e) {
			e.printStackTrace();        
			res = false;
		} finally {
		
			getDb().endTransaction();  //处理完成      
			
		}
		
		
		return res;
	}
	
	
	/**
	 * 更新每天檢測紀錄
	 * 
	 * @param d
	 */
	public boolean updateData(WeeklyInDayCaloriesData d) {

		ContentValues values = toContentValues(d);
		long res;

		try {
			// Both keys are passed as strings; the update's row count is returned as res, so
			// matching no row still reports success.
			res = getDb().update(TABLE_NAME, values, MEMBER_ID + " = ? and "+TIMESTAMPS+" = ? "
					, new String[] {String.valueOf(d.getMember_id()),String.valueOf(d.getTimestamps()) });
		} catch (SQLiteConstraintException e) {
			if (MyVariable.deBugMode) {
				Log.e(TABLE_NAME, e.getMessage());
			}
			res = -1;

		} catch (IllegalStateException e) {
			if (MyVariable.deBugMode) {
				Log.e(TABLE_NAME, e.getMessage());
			}
			res = -1;
		}finally {
			values.clear();
		}
		

		return (res == -1 ? false : true);
	}
	/**
	 * 檢查是否存在
	 * 
	 * @param data
	 * @return boolean
	 */
	public boolean everyDayCaloriesExists(WeeklyInDayCaloriesData data) {

		// Any row with this member id and timestamp counts, regardless of week or day.
		Cursor cur = getDb().query(TABLE_NAME, null, MEMBER_ID + " = ? and "+TIMESTAMPS+" = ? "
				, new String[] {String.valueOf(data.getMember_id()),String.valueOf(data.getTimestamps()) }, null, null
				, null, null);
	
		boolean reslut = cur.moveToFirst();
		cur.close();
		
		return reslut;
	}
	
	/**
	 * 目標狀況
	 * 
	 * @param member
	 * @param weeks
	 * @return ArrayList<WeeklyInDayCaloriesData>
	 */
	public ArrayList<WeeklyInDayCaloriesData> getThisWeeksGoalStatus(MemberData member,int weeks) {

		ArrayList<WeeklyInDayCaloriesData> datas = new ArrayList<>();
		
		// No ordering is requested, so rows come back in whatever order SQLite returns; with no
		// match the list is empty.
		Cursor cur = getDb().query(TABLE_NAME, null, MEMBER_ID + " = ? and "+WEEKS+" = ? "
				, new String[] {String.valueOf(member.getMemberId()),String.valueOf(weeks) }, null, null,null, null);
		
		if (cur.moveToFirst()) {
			while ( !cur.isAfterLast()){
				datas.add(getData(cur));
				cur.moveToNext();
			}
	
			}

		cur.close();		
		
		return datas;
	}
	
	public WeeklyInDayCaloriesData getTodayGoalStatus(int day_of_week) {

		WeeklyInDayCaloriesData data = new WeeklyInDayCaloriesData();
		
		// Filters by week and day only, not by member, and takes the first matching row; with none
		// an empty object is returned.
		Cursor cur = getDb().query(TABLE_NAME, null, WEEKS + " = ? and "+DAY_OF_WEEK+" = ? "
				, new String[] {String.valueOf(Global.memberWeeksID),String.valueOf(day_of_week) }, null, null, null, null);
		
		if (cur.moveToFirst()) {
			data = getData(cur);
		}

		cur.close();		
		
		return data;
	}
	
	/**
	 * 本週有運動的天數
	 * 
	 * @param weeks
	 * @return int
	 */
	public int getWeekExerciseDays(int weeks)
	{
		int lastNDays;
		// Counts rows in the week whose execute_cal differs from the string "0.0", across all
		// members; for example seven rows with three at "0.0" give 4.
		Cursor cur = getDb().query(TABLE_NAME, null, WEEKS + " = ? and "+EXECUTE_CAL+" != ? "
				, new String[] {String.valueOf(weeks),"0.0" }, null, null,null, null);
		
		
		if (cur.moveToFirst()) {
			lastNDays = cur.getCount();
		}
		else{
			lastNDays=0;
		}
		cur.close();		
		
		return lastNDays;
		
	};
	
	
	/**
	 * Writes the same value into the named column for every row of the current week; failures are
	 * only logged in debug mode and nothing is returned to the caller.
	 */
	public void setUpdateMultipleData(String column,String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		
		try {
			getDb().update(TABLE_NAME, values, WEEKS +"="+Global.memberWeeksID, null);
		} catch (SQLiteConstraintException e) {
			if (MyVariable.deBugMode) {
				Log.e(TABLE_NAME, e.getMessage());
			}

		} catch (IllegalStateException e) {
			if (MyVariable.deBugMode) {
				Log.e(TABLE_NAME, e.getMessage());
			}
		}
		finally {
			values.clear();
		}
		
	}
	
	/**
	 * 更新今日消耗卡路里
	 * @param caloriesBurned
	 * @param day_of_week
	 */
	public WeeklyInDayCaloriesData setUpdateTodayBurnCalories(float caloriesBurned,int day_of_week) {

		WeeklyInDayCaloriesData data = new WeeklyInDayCaloriesData();
		
		Cursor cur = getDb().query(TABLE_NAME, null, WEEKS + " = ? and "+DAY_OF_WEEK+" = ?"
				, new String[] {String.valueOf(Global.memberWeeksID),String.valueOf(day_of_week)}, null, null, null, null);
		
		// With no row for this week and day nothing is written and an empty object is returned.
		int count = cur.getCount();
		if (count > 0) {
			cur.moveToFirst();
			data = getData(cur);
			// The stored string is parsed and the burn added, e.g. "120.0" plus 30.5 becomes
			// "150.5"; a null or non-numeric stored value makes Float.valueOf throw, which is not
			// caught here.
			data.setExecute_cal(String.valueOf(Float.valueOf(data.getExecute_cal())+caloriesBurned));
			// Called before building the ContentValues, so whatever it sets on the object is saved
			// along with the new total.
			data.setCheckIsFinishTodayGoal();
			
			try {
				// The WHERE clause matches on week and day only, so every row for that day gets
				// the first row's values, including its member id and timestamp.
				getDb().update(TABLE_NAME, toContentValues(data), WEEKS + " = " + Global.memberWeeksID+" and "+DAY_OF_WEEK+" = "+day_of_week, null);
			} catch (SQLiteConstraintException e) {
				if (MyVariable.deBugMode) {
					Log.e(TABLE_NAME, e.getMessage());
				}
				// On a failed write the caller receives an empty object rather than the unsaved
				// total.
				data = new WeeklyInDayCaloriesData();
			} catch (IllegalStateException e) {
				if (MyVariable.deBugMode) {
					Log.e(TABLE_NAME, e.getMessage());
				}
				data = new WeeklyInDayCaloriesData();
			}
			
		}
		
		cur.close();		
		return data;
	}
	

	private WeeklyInDayCaloriesData getData(Cursor cur) {
		WeeklyInDayCaloriesData data = new WeeklyInDayCaloriesData();
		data.setMember_id(cur.getInt(cur.getColumnIndexOrThrow(EveryDayCaloriesDB.MEMBER_ID)));
		data.setTimestamps(cur.getLong(cur.getColumnIndexOrThrow(EveryDayCaloriesDB.TIMESTAMPS)));
		data.setWeeks(cur.getInt(cur.getColumnIndexOrThrow(EveryDayCaloriesDB.WEEKS)));
		data.setDay_of_week(cur.getString(cur.getColumnIndexOrThrow(EveryDayCaloriesDB.DAY_OF_WEEK)));
		data.setGoal_cal(cur.getString(cur.getColumnIndexOrThrow(EveryDayCaloriesDB.GOAL_CAL)));
		data.setExecute_cal(cur.getString(cur.getColumnIndexOrThrow(EveryDayCaloriesDB.EXECUTE_CAL)));
		data.setIs_achieve_goals(cur.getInt(cur.getColumnIndexOrThrow(EveryDayCaloriesDB.IS_ACHIEVE_GOALS)));
		return data;
	}

	/** 轉字符 Values 型態*/
	public ContentValues toContentValues(WeeklyInDayCaloriesData data) {
		ContentValues values = new ContentValues();

		values.put(EveryDayCaloriesDB.MEMBER_ID, data.getMember_id());
		values.put(EveryDayCaloriesDB.TIMESTAMPS, data.getTimestamps());
		values.put(EveryDayCaloriesDB.WEEKS, data.getWeeks());
		values.put(EveryDayCaloriesDB.DAY_OF_WEEK, data.getDay_of_week());
		values.put(EveryDayCaloriesDB.GOAL_CAL, data.getGoal_cal());
		values.put(EveryDayCaloriesDB.EXECUTE_CAL, data.getExecute_cal());
		values.put(EveryDayCaloriesDB.IS_ACHIEVE_GOALS, data.getIs_achieve_goals());
		
		return values;
	}
}
