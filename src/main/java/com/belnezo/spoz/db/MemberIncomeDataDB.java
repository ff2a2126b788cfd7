/*
 * Persists member income figures (subtotal, rank, received flag, days and day time) in the
 * memberIncome table. getData reads back only the first row the query returns. insertData appends
 * a row without checking for existing ones, and deleteAll empties the table. The constructor opens
 * the database, and getDb reopens it lazily after close.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.library.MyVariable;

/**
 * 會員收益  SQL helper constants
 * 
 *
 */
public class MemberIncomeDataDB {
	static final String TABLE_NAME = "memberIncome";
	static final String SUBTOTAL = "subtotal";
	static final String RANK = "rank";
	static final String IS_RECEIVED = "isReceived";
	static final String DAYS = "days";
	static final String DAY_TIME = "dayTime";
	
	private SQLiteDatabase db;
	private BaseDB dbHelper;
	private Context mContext;

	public MemberIncomeDataDB(Context context) {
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
	 * Runs an unordered query over the whole table. Returns null when the table is empty,
	 * otherwise the first row as mapped by setData.
	 */
	public MemberIncome getData() {
		Cursor c = getDb().query(TABLE_NAME, null, null, null, null, null, null);

		MemberIncome memberIncome = null;

		if (c.getCount() != 0) {
			c.moveToPosition(0);
			memberIncome = setData(c);
		}
		c.close();

		return memberIncome;
	}

	/**
	 * Subtotal, rank and isReceived are read as ints; days and dayTime are read as strings.
	 */
	private MemberIncome setData(Cursor cursor) {
		MemberIncome ca = new MemberIncome();

		ca.setSubtotal(cursor.getInt(cursor.getColumnIndexOrThrow(SUBTOTAL)));
		ca.setRank(cursor.getInt(cursor.getColumnIndexOrThrow(RANK)));
		ca.setIsReceived(cursor.getInt(cursor.getColumnIndexOrThrow(IS_RECEIVED)));
		ca.setDays(cursor.getString(cursor.getColumnIndexOrThrow(DAYS)));
		ca.setDayTime(cursor.getString(cursor.getColumnIndexOrThrow(DAY_TIME)));

		return ca;
	}

	/**
	 * Adds a new row on each call, so repeated inserts leave several rows, of which getData
	 * returns only the first. Returns false when insert reports -1.
	 */
	public boolean insertData(MemberIncome memberIncome) {
		ContentValues cv = new ContentValues();
		cv.put(SUBTOTAL, memberIncome.getSubtotal());
		cv.put(RANK, memberIncome.getRank());
		cv.put(IS_RECEIVED, memberIncome.getIsReceived());
		cv.put(DAYS, memberIncome.getDays());
		cv.put(DAY_TIME, memberIncome.getDayTime());

		long rowId = 0;
		rowId = getDb().insert(TABLE_NAME, null, cv);

		cv.clear();

		return rowId != -1;
	}

	public void deleteAll() {
		getDb().execSQL("delete from " + TABLE_NAME);
	}
}
