/*
 * Records offline training progress per member in the OfflineCourse table and tracks which records
 * still need uploading. Each record is keyed by its training time together with its member id.
 * InsertData updates the matching row or inserts a new one, filling a missing training time with
 * today's midnight. getUnUploadItem hands out pending rows, and setUpdateMultipleOfflineCourse
 * marks them uploaded in one transaction. The two today methods read the row whose training date
 * equals MyVariable.GatDate() and push its finish states into Parameter.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 離線課程  SQL helper constants
 * 
 *
 */
public class OfflineCourseDB {
	public static final String TABLE_NAME = "OfflineCourse";
	public static final String Training_Date = "training_date";
	public static final String Training_Time = "training_time";
	public static final String Member_Code = "member_code";
	public static final String Member_Id = "member_iD";
	public static final String TrainingVideoCode = "training_video_code";
	public static final String TrainingVideoType = "training_video_type";
	public static final String TrainingVideoCodeIsFinish = "training_video_code_is_finish";
	public static final String Is_Upload = "is_upload";

	private SQLiteDatabase db;
	private BaseDB dbHelper;
	private Context mContext;

	public OfflineCourseDB(Context context) {
		dbHelper = new BaseDB(context);
		this.db = dbHelper.getReadableDatabase();
		this.mContext = context;
	}
	
	public void close(){
		db.close();
		dbHelper.close();
		
		db = null;
		dbHelper = null;
	}

	private Context getContext(){
		if(mContext == null){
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
	 * Replaces the helper and database with fresh instances when a context is stored, and does
	 * nothing otherwise.
	 */
	public void setReOpenDB(){
		if(mContext != null){
			dbHelper = new BaseDB(mContext);
			this.db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Gives midnight at the start of the current day in the default time zone, in epoch
	 * milliseconds.
	 */
	private long getTodayMillisSecond(){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * When no training time is given, every call on the same day gets the same midnight value. A
	 * second call for the same member therefore updates the first row instead of adding one.
	 * Because toContentValues writes all eight columns, that update also overwrites is_upload.
	 */
	public boolean InsertData(OfflineCourseData data){

		if(data.getTrainingTime() == null){
			data.setTrainingTime(getTodayMillisSecond());
		}

		ContentValues cv = toContentValues(data);
		long rowId = 0;

		// 表示資料已經存在，就update上去
		if (dataExists(data.getTrainingTime(), data.getMember_id())) {
			try{
				rowId = getDb().update(TABLE_NAME, cv,
						Training_Time + " = " + data.getTrainingTime() + " and " + Member_Id + " = ?",
						new String[]{String.valueOf(data.getMember_id())});
			}
			catch(SQLiteConstraintException err)
			{
				if(MyVariable.deBugMode) Log.e(TABLE_NAME, err.getMessage());
				rowId = -1;
			}
			catch(IllegalStateException err2)
			{
				if(MyVariable.deBugMode) Log.e(TABLE_NAME, err2.getMessage());
				rowId = -1;
			}
		}
		// 表示內容未空值，替他insert一筆進去。
		else {
			rowId = getDb().insert(TABLE_NAME, null, cv);
		}
		cv.clear();
		return rowId != -1;
	}

	/**
	 * Returns at most 30 rows whose is_upload equals 0, in no set order. Returns an empty list
	 * when none are pending.
	 */
	public ArrayList<OfflineCourseData> getUnUploadItem(){
		ArrayList<OfflineCourseData> ret = new ArrayList<OfflineCourseData>();

		Cursor c = getDb().query(TABLE_NAME,
				null,
				Is_Upload + " = 0",
				null,
				null,
				null, null, "30");

		if(c.moveToFirst()){
			while (!c.isAfterLast()){
				ret.add(setData(c));
				c.moveToNext();
			}
		}

		c.close();
		return ret;
	}

	/**
	 * Looks only at the first matching row for today and this member. With no such row, it returns
	 * false and leaves Parameter untouched. With a row, it passes the raw finish string to
	 * Parameter and returns IsFinishAll.
	 */
	public boolean getTodayCourseFinish(String memId){
		boolean ret = false;
		String today = MyVariable.GatDate();

		Cursor c = getDb().query(TABLE_NAME,
				null,
				Training_Date + " = '" + today + "' and " + Member_Id + " = ?",
				new String[]{String.valueOf(memId)},
				null,
				null, null, "1");

		if(c.moveToFirst()){
			OfflineCourseData tmp = setData(c);
			ret = tmp.IsFinishAll();

			Parameter.setUpdateOfflineDailyState(tmp.getTrainingVideoCodeIsFinish());
		}

		c.close();
		return ret;
	}

	/**
	 * Always returns true, whether or not a row for today exists.
	 */
	public boolean getTodayCourse(String memId){
		String today = MyVariable.GatDate();

		Cursor c = getDb().query(TABLE_NAME,
				null,
				Training_Date + " = '" + today + "' and " + Member_Id + " = ?",
				new String[]{String.valueOf(memId)},
				null,
				null, null, "1");

		if (c.moveToFirst()){
			OfflineCourseData tmp = setData(c);

			String state = "";
			for(int i = 0; i < Parameter.dailyData.size(); i++){
				// The array needs at least Parameter.dailyData.size() entries, or indexing throws.
				// Each entry must also parse as an integer.
				String tmpStr = tmp.getVideoCodeIsFinish()[i];
				// A missing or empty state counts as not finished. Example: entries 1, empty and 0
				// give finished values 1, 0 and 0, and the state string 1,0,0.
				if(tmpStr == null || tmpStr.equals("")) tmpStr = "0";

				Parameter.dailyData.get(i).setFinished(Integer.valueOf(tmpStr));

				if(state.contentEquals("")){
					state = tmpStr;
				}
				else{
					state += "," + tmpStr;
				}
			}

			Parameter.setUpdateOfflineDailyState(state);
		}

		c.close();
		return true;
	}

	public boolean setUpdateMultipleOfflineCourse(ArrayList<OfflineCourseData> arr){
		// Checks the field db directly rather than going through getDb, so after close it returns
		// false without reopening.
		if(db == null || !db.isOpen() || arr == null || arr.isEmpty()) return false;

		// All updates commit together. An exception outside the inner catches skips
		// setTransactionSuccessful and rolls them all back, and then false is returned.
		getDb().beginTransaction();

		boolean ret = true;
		try {
			for(OfflineCourseData data : arr)
			{
				// Rows not found in the table are skipped and leave the result unchanged.
				if(dataExists(data.getTrainingTime(), data.getMember_id())) {
					ContentValues cv = new ContentValues();
					cv.put(Is_Upload, 1);

					long rowId = -1;
					try {
						rowId = getDb().update(TABLE_NAME, cv,
								Training_Time + " = " + data.getTrainingTime() + " and " + Member_Id + " = ?",
								new String[]{String.valueOf(data.getMember_id())});
					} catch (SQLiteConstraintException err) {
						if (MyVariable.deBugMode) Log.e(TABLE_NAME, err.getMessage());
						rowId = -1;
					} catch (IllegalStateException err2) {
						if (MyVariable.deBugMode) Log.e(TABLE_NAME, err2.getMessage());
						rowId = -1;
					} finally {
						cv.clear();
					}

					// the result reflects the last updated row
					ret = rowId != -1;
				}
			}

			getDb().setTransactionSuccessful();
		}
		catch (Exception e){
			e.printStackTrace();
			ret = false;
		}
		finally {
			getDb().endTransaction();
		}

		return ret;
	}

	/**
	 * trainingTime is compared numerically in the where clause, while the member id is bound as an
	 * argument. Returns true when at least one row matches.
	 */
	public boolean dataExists(long trainingTime, String memberID){
		Cursor cursor = getDb().query(TABLE_NAME,
				null,
				Training_Time + " = " + trainingTime + " and " + Member_Id + " = ?",
				new String[]{String.valueOf(memberID)},
				null,
				null, null, null);
		boolean exists = (cursor.moveToFirst());
		cursor.close();
		return exists;
	}

	/**
	 * Adds the training_video_type column. SQLite rejects adding a column that already exists, so
	 * a second call throws.
	 */
	public void Add(){
		getDb().execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TrainingVideoType + " TEXT");
	}

	private ContentValues toContentValues(OfflineCourseData data){
        ContentValues cv = new ContentValues();
        cv.put(Training_Date, data.getTrainingDate());
        cv.put(Training_Time, data.getTrainingTime());
        cv.put(Member_Code, data.getMemberCode());
        cv.put(Member_Id, data.getMember_id());
        cv.put(TrainingVideoCode, data.getTrainingVideoCode());
        cv.put(TrainingVideoType, data.getTrainingVideoType());
        cv.put(TrainingVideoCodeIsFinish, data.getTrainingVideoCodeIsFinish());
        cv.put(Is_Upload, data.getIsUpload());

		return  cv;
	}

	/**
	 * Training time is read as a long and is_upload as an int; the other six columns are read as
	 * strings.
	 */
	private  OfflineCourseData setData(Cursor cursor){
		OfflineCourseData data = new OfflineCourseData();
		data.setTrainingDate(cursor.getString(cursor.getColumnIndexOrThrow(Training_Date)));
		data.setTrainingTime(cursor.getLong(cursor.getColumnIndexOrThrow(Training_Time)));
		data.setMemberCode(cursor.getString(cursor.getColumnIndexOrThrow(Member_Code)));
		data.setMember_id(cursor.getString(cursor.getColumnIndexOrThrow(Member_Id)));
		data.setTrainingVideoCode(cursor.getString(cursor.getColumnIndexOrThrow(TrainingVideoCode)));
		data.setTrainingVideoType(cursor.getString(cursor.getColumnIndexOrThrow(TrainingVideoType)));
		data.setTrainingVideoCodeIsFinish(cursor.getString(cursor.getColumnIndexOrThrow(TrainingVideoCodeIsFinish)));
		data.setIsUpload(cursor.getInt(cursor.getColumnIndexOrThrow(Is_Upload)));

		return data;
	}
}
