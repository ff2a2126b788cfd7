/*
 * Keeps one detection-status row per account and member code pair in the detect_status table,
 * holding a sort value, the next detection date as epoch milliseconds and the last inspection date
 * as a string. The constructor opens the database through BaseDB, and the private getters reopen
 * the helper and database after close(), falling back to the current activity's context if none
 * was stored. setBuildNewData builds a row from the logged-in account and, in community mode, the
 * current member, then passes it to insertData, which inserts or updates. The date setters each
 * rewrite one column for rows matching the given keys.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.DetectionStatusData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.Calendar;

public class DetectStatusDB {
	static final String TABLE_NAME = "detect_status";
	static final String ACCOUNT = "account";
	static final String Member_Code = "member_code";
	static final String sort = "sort";
	static final String Next_Detect_Date = "next_detect_date";
	static final String Last_Inspection_Date = "last_inspection_date";

	private SQLiteDatabase db;
	private BaseDB dbHelper;
	private Context mContext;
	public DetectStatusDB(Context _mContext) {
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

	/**
	 * Uses the fields directly rather than the lazy getters, so it must be called before close(),
	 * while db and dbHelper are still set.
	 */
	public void setBuildSQL() {
		dbHelper.setBuildDetectStatus(db);
		dbHelper.setBuildSPOZDetectRecord(db);
		dbHelper.setBuildBodyBindRecord(db);
	}
	
	/**
	 * In community mode with no current member nothing is written; otherwise the member code is
	 * the account's own encoded value, so a single-user row has identical account and member code.
	 */
	public void setBuildNewData() {
		DetectionStatusData detectStatus = new DetectionStatusData();
		LoginDataDB loginDataDB = new LoginDataDB(mContext);
		LoginData accLogin = loginDataDB.getData();
		loginDataDB.close();
		detectStatus.setMember_Account(accLogin.getAccount_Encode());
		if (Global.IsCommunity) {
			MemberDataDB memberDataDB = new MemberDataDB(mContext);
			MemberData memberData = memberDataDB.getCurrentMember();
			memberDataDB.close();
			if (memberData == null) {
				return;
			}else
				detectStatus.setMember_Code(memberData.getMemberCode_Encode());
			
		} else
			detectStatus.setMember_Code(accLogin.getAccount_Encode());
		detectStatus.setLast_Inspection_Date(MyVariable.GatDate());
		
		insertData(detectStatus);
	}
	
	
	/**
	 * 加入檢測狀態
	 * 
	 * @param detectStatus
	 */
	public boolean insertData(DetectionStatusData detectStatus) {

		// The update branch writes every column, including sort, from the passed object.
		ContentValues values = toContentValues(detectStatus);
		long res = 0;

		// Existence is checked on account and member code together, and the update below matches
		// on both as well, so only that account's row is rewritten.
		boolean memberCodeExist = DetectStatusDB.this.SelectMemberCodeExist(detectStatus.getMember_Account(),
				detectStatus.getMember_Code());
		if (!memberCodeExist) {
			// A new row leaves sort to the table's own default instead of the object's value.
			values.remove(DetectStatusDB.sort);
			res = getDb().insert(TABLE_NAME, null, values);
		}
		else{
			try {
				res = getDb().update(TABLE_NAME, values, ACCOUNT + " = ? and " + Member_Code + " = ?",
						new String[] { detectStatus.getMember_Account(), detectStatus.getMember_Code() });
				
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
			}
		}

		values.clear();
		// Only -1 counts as failure: an insert returns -1 on error, while an update that matched
		// zero rows returns 0 and still yields true.
		return (res == -1 ? false : true);
	}

	/**
	 * 更新最後檢測日期
	 * @param member_Code
	 */
	public void setUpdateLastInspectionDate(String member_Code) {
		ContentValues values = new ContentValues();
		values.put(Last_Inspection_Date, MyVariable.GatDate());

		// Matches on member code alone, so every row with that code is stamped, whatever its
		// account.
		getDb().update(TABLE_NAME, values, Member_Code + " = ?", new String[] { member_Code });

		values.clear();
	}

	/**
	 * 更新下次檢測日期
	 * @param member_Code
	 */
	public void setUpdateNext_Detect_Date(String member_Code) {
		ContentValues values = new ContentValues();
		values.put(Next_Detect_Date, GatThreeMonthDate());

		getDb().update(TABLE_NAME, values, Member_Code + " = ?", new String[] { member_Code });

		values.clear();
	}
	
	/**
	 * Same as setUpdateNext_Detect_Date but limited to the one account and member code pair.
	 */
	public void setUpdateNext_Detect_DateCommunity(String Account, String member_Code) {
		ContentValues values = new ContentValues();
		values.put(Next_Detect_Date, GatThreeMonthDate());

		getDb().update(TABLE_NAME, values, ACCOUNT + " = ? and " + Member_Code + " = ?", new String[] {Account,member_Code });

		values.clear();
	}
	
	/**
	 * 查詢會員檢測狀態
	 * 
	 * @param member_Code
	 * @return DetectionStatusData
	 */
	public DetectionStatusData getMemberDetectionStatus(String member_Code) {
		DetectionStatusData data = new DetectionStatusData();

		// Limited to one row by member code only; with no match the caller gets an empty
		// DetectionStatusData, never null.
		Cursor cur = getDb().query(TABLE_NAME, null, Member_Code + " = ?", new String[] { member_Code }, null, null, null, "1");
		if (cur.moveToFirst()) {
			data = DetectStatusDB.this.getData(cur);
		}

		cur.close();

		return data;
	}
	
	/**
	 * 檢查account與memberCode 是否存在
	 * 
	 * @param acc_Account
	 * @param member_Code
	 * @return boolean
	 */
	private boolean SelectMemberCodeExist(String acc_Account,String member_Code) {

		Cursor cur = getDb().query(TABLE_NAME, null, Member_Code + " = ? and "+ACCOUNT+" = ?", new String[] { member_Code,acc_Account }, null, null, null);

		boolean reslut = cur.moveToFirst();
		cur.close();

		return reslut;
	}

	/**
	 * Reads the current cursor row; getColumnIndexOrThrow throws IllegalArgumentException if any
	 * of the five columns is missing from the result.
	 */
	private DetectionStatusData getData(Cursor cur) {
		DetectionStatusData data = new DetectionStatusData();
		data.setMember_Account(cur.getString(cur.getColumnIndexOrThrow(DetectStatusDB.ACCOUNT)));
		data.setMember_Code(cur.getString(cur.getColumnIndexOrThrow(DetectStatusDB.Member_Code)));
		data.setSort(cur.getLong(cur.getColumnIndexOrThrow(DetectStatusDB.sort)));
		data.setNext_Detect_Date(cur.getLong(cur.getColumnIndexOrThrow(DetectStatusDB.Next_Detect_Date)));
		data.setLast_Inspection_Date(cur.getString(cur.getColumnIndexOrThrow(DetectStatusDB.Last_Inspection_Date)));
		return data;
	}

	/** 轉字符 Values 型態*/
	private ContentValues toContentValues(DetectionStatusData detectStatus) {
		ContentValues values = new ContentValues();

		values.put(DetectStatusDB.ACCOUNT, detectStatus.getMember_Account());
		values.put(DetectStatusDB.Member_Code, detectStatus.getMember_Code());
		values.put(DetectStatusDB.sort, detectStatus.getSort());
		values.put(DetectStatusDB.Next_Detect_Date, detectStatus.getNext_Detect_Date());
		values.put(DetectStatusDB.Last_Inspection_Date, detectStatus.getLast_Inspection_Date());
		
		return values;
	}

	/**
	 * @return 三個月後日期
	 */
	public long GatThreeMonthDate() {
		// Calendar.add clamps the day to the target month's length, so 30 November becomes 28 or
		// 29 February; the time of day is kept.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, 3);
		return calendar.getTimeInMillis();
	}

}
