/*
 * Keeps one row of angle and speed scores per member, body part and action, stamped with a
 * detection code in epoch seconds that groups results into fourteen-day rounds. InsertData picks
 * the code: it reuses the member's highest code while that is under fourteen days old. Otherwise
 * it asks getLatestDetectCode and getDetectIsOver14Day whether to mint a new one from the current
 * time, then upserts the row. insertMultipleData writes a batch under a caller-given code in one
 * transaction. Connections reopen lazily through getDb() after close().
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.SPOZCloudDetectRecordData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.Calendar;

public class SPOZDetectTableDB {
	private BaseDB 			dbHelper;
	private SQLiteDatabase 	db;
	private Context 		mContext;

	static final String 	TABLE_NAME				= "spoz_detect_table";
	static final String 	Member_Code 			= "member_code";
	static final String 	Body_Parts				= "body_parts";		//訓練哪個部位
	static final String 	Action_Id				= "action_id"; 		//訓練類別
	static final String 	Angle_Score				= "angle_data";
	static final String 	Speed_Score				= "speed_score";
	static final String 	Detection_Code			= "detection_code";


	public SPOZDetectTableDB(Context context){
		dbHelper = new BaseDB(context);
		db = dbHelper.getReadableDatabase();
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

	/**
	 * The row key is member, part and action, so the update replaces that combination's earlier
	 * scores and code rather than adding a row per round. Example: a highest code of 1,700,000,000
	 * seconds still inside its window is copied onto data; once it is past fourteen days the
	 * lookup yields 0 and the code comes from the fallback branch.
	 */
	public boolean InsertData(SPOZCloudDetectRecordData data){
		long result;

		long detectBeforeCode = getBeforeDetectCodeRecord(data.getMember_Code());
		if(detectBeforeCode != 0){
			data.setDetection_code(detectBeforeCode);
		}

		// Zero from the lookup covers both a member with no rows and an expired code.
		// getDetectIsOver14Day treats a zero latest code as expired, which gives a fresh code of
		// current epoch seconds.
		if(detectBeforeCode == 0){

			long newDetectCode = getLatestDetectCode(data.getMember_Code());
			boolean detectIsOver14Day = getDetectIsOver14Day(newDetectCode);
			if(detectIsOver14Day){
				data.setDetection_code(getNewSecIfDetectCodeZero());
			}else{
				data.setDetection_code(newDetectCode);
			}
		}

		ContentValues data_values = toContentValues(data);
		boolean isSelectExist = SelectExist(data.getAction_Id(), data.getMember_Code(), data.getBody_Parts());

		if(!isSelectExist){
			result = getDb().insert(TABLE_NAME, null, data_values);
		}else{
			try{
				result =  getDb().update(TABLE_NAME,data_values, Body_Parts + " = ? AND " + Member_Code +" = ? AND " + Action_Id +" = ?"
						,new String[]{data.getBody_Parts(), data.getMember_Code(), String.valueOf(data.getAction_Id())});
			}catch (SQLiteConstraintException e){
				if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
				result = -1;
			}catch (IllegalStateException e){
				if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
				result = -1;
			}
		}

		data_values.clear();
		return result == -1 ? false : true;
	}

	/**
	 * Stamps every item with the given member and detection code, changing the passed objects.
	 * Returns false at once when close() has nulled the connection or the list is null or empty.
	 */
	public boolean insertMultipleData(ArrayList<SPOZCloudDetectRecordData> datas,long detectionCode,String memberCode){
		if(db == null || !getDb().isOpen() || datas == null || datas.isEmpty()){
			return false;
		}

		getDb().beginTransaction();
		boolean result = true;
		try {


			for (SPOZCloudDetectRecordData data : datas){
				data.setMember_Code(memberCode);
				data.setDetection_code(detectionCode);

				long det = 0;
				ContentValues data_values = toContentValues(data);
				boolean isSelectExist = SelectExist(data.getAction_Id(), data.getMember_Code(), data.getBody_Parts());
				if(!isSelectExist){
					det = getDb().insert(TABLE_NAME, null, data_values);
				}else{
					det =  getDb().update(TABLE_NAME,data_values, Member_Code +" = ? AND " + Action_Id +" = ? AND "+ Body_Parts +" = ?"
							,new String[]{data.getMember_Code(), String.valueOf(data.getAction_Id()), data.getBody_Parts()});
				}

				// A failed insert only flips the result; the transaction is still marked
				// successful, so the other rows are committed.
				if(det == -1){
					result = false;
				}
			}

			// Reached only when nothing threw; otherwise endTransaction rolls back the whole
			// batch.
			getDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}finally {
			getDb().endTransaction();
		}

		return result;
	}


	/**
	 * Highest detection code stored for the member, or 0 when the member has none.
	 */
	public long getLatestDetectCode(String memberCode){
		long latestDetectCode = 0;

		Cursor cursor = getDb().query(TABLE_NAME, null,Member_Code+" = ?", new String[]{ memberCode }, null, null, Detection_Code + " DESC");
		if(cursor.moveToFirst()) {
			SPOZCloudDetectRecordData data = getCursor(cursor);
			latestDetectCode = data.getDetection_code();
		}

		cursor.close();

		return latestDetectCode;
	}

	/**
	 * Zero means no round, so the method returns null without querying.
	 */
	public SPOZCloudDetectRecordData getLatestDetectTable(long detectionCode,String memberCode,String bodyParts,int actionId){

		if(detectionCode == 0){
			return null;
		}

		SPOZCloudDetectRecordData data = null;

		Cursor cursor = getDb().query(TABLE_NAME,null,Member_Code+" = ? AND "+Detection_Code+" = ? AND " + Body_Parts + " = ? AND "+ Action_Id+" =?",new String[]{ memberCode ,String.valueOf(detectionCode),bodyParts,String.valueOf(actionId)}, null, null, Detection_Code + " DESC");

		if(cursor.moveToFirst()){
			data = getCursor(cursor);
		}

		cursor.close();

		return data;
	}

	/**
	 * Codes are stored in seconds while getDetectIn14Days works in milliseconds, hence the scaling
	 * around it. Example: 1,700,000,000 becomes 1,700,000,000,000, comes back unchanged while
	 * within fourteen days, and divides back to 1,700,000,000; an older code comes back 0 and
	 * stays 0.
	 */
	public long getBeforeDetectCodeRecord(String memberCode){
		long beforeDetectCode = 0;
		Cursor cursor = getDb().query(TABLE_NAME, null,Member_Code+" = ?", new String[]{ memberCode }, null, null, Detection_Code + " DESC","1");
		if(cursor.moveToFirst()) {
			SPOZCloudDetectRecordData data = getCursor(cursor);
			long recordCode = data.getDetection_code();
			recordCode *= 1000;
			recordCode = getDetectIn14Days(recordCode);
			recordCode /= 1000;
			beforeDetectCode = recordCode;
		}
		cursor.close();
		return beforeDetectCode;
	}

	public boolean SelectExist(int action_id,String memberCode,String bodyParts){
		boolean isExist = false;
		Cursor cursor = getDb().query(TABLE_NAME, null, Action_Id+" = ? AND "+ Member_Code+ " = ? AND " + Body_Parts +" = ?", new String[]{ String.valueOf(action_id), memberCode, bodyParts}, null, null, null,"1");
		isExist = cursor.moveToFirst();
		cursor.close();
		return isExist;
	}


	/**
	 * Current time in whole epoch seconds, the unit detection codes are stored in.
	 */
	private long getNewSecIfDetectCodeZero(){
		Calendar calendar 	= Calendar.getInstance();
		long newSec 		= calendar.getTimeInMillis();
		long sec 			= newSec/1000;
		return sec;
	}

	/**
	 * Reads its argument as milliseconds, adds fourteen days and reports true once that moment is
	 * at or before now; zero always counts as expired.
	 */
	private boolean getDetectIsOver14Day(long detectCode){

		if(detectCode == 0){
			return true;
		}else{
			Calendar calendar 	= Calendar.getInstance();
			calendar.setTimeInMillis(detectCode);
			calendar.add(Calendar.DAY_OF_MONTH, 14);

			Calendar newCal 	= Calendar.getInstance();

			if(calendar.getTimeInMillis() <= newCal.getTimeInMillis()){
				return true;
			}else{
				return false;
			}
		}

	}



	/**
	 * The argument is in milliseconds; a code exactly fourteen days old already returns 0, since
	 * only a strictly later deadline keeps it.
	 */
	public long getDetectIn14Days(long detectCode){

		Calendar calendar 	= Calendar.getInstance();
		calendar.setTimeInMillis(detectCode);
		calendar.add(Calendar.DAY_OF_MONTH, 14);

		Calendar newCal 	= Calendar.getInstance();


		if(calendar.getTimeInMillis() > newCal.getTimeInMillis()){
			// 還沒一兩周內,這次偵測資料要綁定於上次資料內
			return detectCode;
		}else{
			// 已經過了一兩周,這次偵測,id為0,自動產生一個新的
			return 0;
		}
	}

	/**
	 * The cutoff is fourteen days ago in seconds, matching the detection code unit. With no order
	 * clause, the returned row is whichever match SQLite yields first.
	 */
	public SPOZCloudDetectRecordData getDesignatedPartDetectRecord(String memberCode,String bodyParts,int actionId) {

		SPOZCloudDetectRecordData data = null;

		Calendar calendar 	= Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -14);
		long detectIn14Day = calendar.getTimeInMillis() / 1000;

		Cursor cursor = getDb().query(	TABLE_NAME, null, Detection_Code+" >= ? AND "+Action_Id+" = ? AND "+ Member_Code+" = ? AND " + Body_Parts + " = ?"
										, new String[]{ String.valueOf(detectIn14Day), String.valueOf(actionId) , memberCode, bodyParts}, null, null, null);
		if (cursor.moveToFirst()) {
			data = getCursor(cursor);
		}
		cursor.close();
		return data;
	}

	/**
	 * Mirrors toContentValues; a column missing from the cursor makes getColumnIndexOrThrow throw.
	 */
	public SPOZCloudDetectRecordData getCursor(Cursor cursor){
		SPOZCloudDetectRecordData data = new SPOZCloudDetectRecordData();
		data.setDetection_code(	cursor.getLong(			cursor.getColumnIndexOrThrow(Detection_Code		)));
		data.setMember_Code(		cursor.getString( 		cursor.getColumnIndexOrThrow(Member_Code			)));
		data.setBody_Parts(		cursor.getString( 		cursor.getColumnIndexOrThrow(Body_Parts			)));
		data.setAction_Id(		cursor.getInt( 			cursor.getColumnIndexOrThrow(Action_Id			)));
		data.setAnglePoint(		cursor.getInt( 			cursor.getColumnIndexOrThrow(Angle_Score		)));
		data.setSpeedPoint(		cursor.getInt( 			cursor.getColumnIndexOrThrow(Speed_Score		)));
		return data;
	}

	private ContentValues toContentValues(SPOZCloudDetectRecordData data){
		ContentValues dataValue 	= new ContentValues();
		dataValue.put(Detection_Code,	data.getDetection_code());
		dataValue.put(Member_Code,   	data.getMember_Code()		);
		dataValue.put(Body_Parts,    	data.getBody_Parts()		);
		dataValue.put(Action_Id,     	data.getAction_Id()			);
		dataValue.put(Speed_Score,	 	data.getSpeedPoint()		);
		dataValue.put(Angle_Score,      data.getAnglePoint()		);
		return dataValue;
	}

	/**
	 * Drops and recreates the table; getDb() runs first so db and dbHelper are non-null before the
	 * helper rebuilds it.
	 */
	public void setBuild(){
		getDb().execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		dbHelper.setBuildSPOZCouldDetectRecord(db);
	}

	/**
	 * True only after close() has nulled the helper and before a later call reopened it.
	 */
	public boolean IsBaseDBClose(){
		if(this.dbHelper == null){
			return true;
		}else{
			return false;
		}
	}

}
