/*
 * Keeps the local table of training detection records, one row per training code and member, each
 * holding body part, action, detect data and score, and finish, enable and upload flags. Every
 * method reaches SQLite through getDb(), which reopens the helper and connection lazily after
 * close(), so an instance can still be used once closed. Rows are written through InsertData as an
 * upsert. Flag setters then move them along: finish and enable on completion, disable on give-up
 * or when another training takes the same part and action, and set or reset the upload flag around
 * syncing. getCursor and toContentValues are the only mappings between rows and
 * SPOZDetectRecordData, so both must change with any column.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.SPOZDetectRecordData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;

public class SPOZDetectRecordDB {
	/**
	 * Both handles are nulled by close() and rebuilt on demand by getDbHelper() and getDb().
	 */
	private BaseDB 			dbHelper;
	private SQLiteDatabase 	db;
	/**
	 * Kept after close() so the handles can be reopened with the same context; getContext() falls
	 * back to the current activity only when it is null.
	 */
	private Context			mContext;
	
	/**
	 * These names must match the table's real columns, since getCursor reads each one with
	 * getColumnIndexOrThrow and throws if any is absent.
	 */
	static final String 	TABLE_NAME 					= "spoz_detect_record";
	static final String 	Training_Code 				= "training_code";
	static final String 	Member_Code 				= "member_code";
	static final String 	Body_Parts 					= "body_parts";//訓練哪個部位
	static final String 	Action_Id 					= "action_id"; //訓練類別
	static final String 	Detect_Data 				= "detect_data";
	static final String 	Detect_Score 				= "detect_score";
	static final String		Is_Finish					= "is_finish";
	static final String		Is_Enable					= "is_enable";
	static final String		Is_Upload					= "is_upload";
	
	
	public SPOZDetectRecordDB(Context context){
		dbHelper = new BaseDB(context);
		db = dbHelper.getReadableDatabase();
		this.mContext = context;
	}
	
	/**
	 * Nulling both handles is what lets getDb() and getDbHelper() open fresh ones on the next
	 * call, and what IsBaseDBClose reports.
	 */
	public void close(){
		db.close();
		dbHelper.close();
		db = null;
		dbHelper = null;
	}

	/**
	 * The constructor stores its context, so the fallback to the current activity's base context
	 * runs only if a null context was passed in.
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

	/**
	 * Every query and update goes through here; a readable database from SQLiteOpenHelper is
	 * normally writable as well, which the insert and update calls rely on.
	 */
	private SQLiteDatabase getDb(){
		if(db == null){
			db = getDbHelper().getReadableDatabase();
		}
		return db;
	}
	
    /**
     * Upserts by training code and member: inserts when SelectExist finds no such row, otherwise
     * overwrites every column of it. Returns false only when insert reports -1 or the update
     * throws a constraint or state error; an update that matches no rows returns 0 and still
     * counts as success.
     */
    public boolean InsertData(SPOZDetectRecordData _data){

		ContentValues dataValue = toContentValues(_data);
		long result = 0;
    	boolean isSelectExist = SelectExist(_data.getTraining_Code(),_data.getMember_Code());

		if(!isSelectExist){
			result = getDb().insert(TABLE_NAME, null, dataValue);
		}else{
			try{
				result =  getDb().update(TABLE_NAME,dataValue, Training_Code + " = ? AND " + Member_Code +" = ?",
						new String[]{String.valueOf(_data.getTraining_Code()), _data.getMember_Code()});
			}catch (SQLiteConstraintException e){
				if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
				result = -1;
			}catch (IllegalStateException e){
				if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
				result = -1;
			}
        }

		dataValue.clear();
    	return result == -1 ? false : true;
    }
    
    /**
     * Collects rows that are enabled but not yet uploaded, in whatever order SQLite returns them;
     * the list is empty, not null, when none qualify.
     */
    public ArrayList<SPOZDetectRecordData> getUnUploadItem() {
        ArrayList<SPOZDetectRecordData> list = new ArrayList<>();
        
        Cursor cursor = getDb().query(TABLE_NAME, null, Is_Upload + " = ? AND " + Is_Enable + " = ?" , new String[]{ "0", "1"}, null, null, null);

        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                list.add(getCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        
        return list;
    }
    
    /**
     * Sorting by training code descending with limit 1 picks the highest code among enabled,
     * unuploaded rows; returns null when none qualify.
     */
    public SPOZDetectRecordData getUnUploadNewestItem() {
        SPOZDetectRecordData temp = null;
        Cursor cursor = getDb().query(TABLE_NAME, null, Is_Upload + " = ? AND " + Is_Enable + " = ?" , new String[]{ "0", "1"}, null, null, Training_Code + " DESC", "1");
        if (cursor.moveToFirst()) {
            temp = getCursor(cursor);
        }
        cursor.close();
        
        return temp;
    }
    
    /**
     * Overwrites only score and data of an existing row; the prior lookup makes this a no-op when
     * the row is missing, so it never inserts.
     */
    public void setUpdateOldWriteMode(SPOZDetectRecordData data,long training_code,String memberCode){
        Cursor cursor = getDb().query(TABLE_NAME, null, Training_Code + " = ? AND " + Member_Code + " = ?" , new String[]{String.valueOf(training_code),memberCode}, null, null, null);
        if (cursor.moveToFirst()) {
            ContentValues dataValue = new ContentValues();
			dataValue.put(Detect_Score,		data.getDetect_Score());
			dataValue.put(Detect_Data,	  	data.getDetect_Data());
			getDb().update(TABLE_NAME,dataValue, 	Training_Code + " = ? AND " + Member_Code +" = ?",new String[]{String.valueOf(training_code), memberCode});
			dataValue.clear();
		}
		cursor.close();
	}
	
    /**
     * Sets both finished and enabled, so a row that setGiveUpDetect had disabled becomes enabled
     * again.
     */
    public void setUpdateFinishDetect(long trainingCode,String memberCode){
    	
		ContentValues dataValue = new ContentValues();
    	
		dataValue.put(Is_Finish,	1);
		dataValue.put(Is_Enable,	1);
		getDb().update( TABLE_NAME,dataValue,
						Training_Code + " = ? AND " + Member_Code +" = ?",
						new String[]{String.valueOf(trainingCode),memberCode});

		dataValue.clear();
	}
	
    /**
     * Returns the highest-code row for member, part and action, or null. In community mode
     * disabled rows are included, so a given-up training can be returned; otherwise only enabled
     * rows count.
     */
    public SPOZDetectRecordData getDesignatedPartDetectRecord(String memberCode,String bodyParts,int actionId) {

		Cursor cursor;
		SPOZDetectRecordData data = null;
		
		if(Global.IsCommunity){
			cursor = getDb().query(TABLE_NAME, null, Member_Code+" = ? AND "+ Body_Parts+" = ? AND "+ Action_Id+" = ? " , new String[]{ memberCode ,bodyParts,String.valueOf(actionId)}, null, null, Training_Code + " DESC");
		}else{
			cursor = getDb().query(TABLE_NAME, null, Member_Code+" = ? AND "+ Body_Parts+" = ? AND "+ Action_Id+" = ? AND "+ Is_Enable + " = ?" , new String[]{ memberCode ,bodyParts,String.valueOf(actionId),"1"}, null, null, Training_Code + " DESC");
		}

        // On a fresh cursor moveToNext lands on the first row, the same as moveToFirst.
        if (cursor.moveToNext()) {
        	data = getCursor(cursor); 
        }
        
        cursor.close();
		return data;
	}
	
	public void setGiveUpDetect(long trainingCode, String MemberCode){
		ContentValues dataValue = new ContentValues();
		dataValue.put(Is_Enable,	0);
		getDb().update(TABLE_NAME,dataValue, Training_Code + " = ? AND " + Member_Code +" = ?",new String[]{String.valueOf(trainingCode), MemberCode});
		dataValue.clear();
	}
	
	/**
	 * Finds the newest row for action, part and member, then clears the upload flag on that row
	 * alone by adding its training code to the update filter; older rows keep their flag.
	 */
	public void setResetIs_Upload(int actionId, String bodyParts, String memberCode){
        Cursor cursor = getDb().query(TABLE_NAME, null, Action_Id +" =? AND "+ Body_Parts +" =? AND "+ Member_Code +" =? ", new String[] {String.valueOf(actionId),bodyParts,memberCode}, null, null, Training_Code + " DESC",	"1");
		if(cursor.moveToFirst()){
			SPOZDetectRecordData data = getCursor(cursor);
			ContentValues dataValue = new ContentValues();
			dataValue.put(Is_Upload, "0");
			getDb().update(TABLE_NAME,dataValue,
							Action_Id +" =? AND "+ Body_Parts +" =? AND "+ Member_Code +" =? AND "+ Training_Code +" =?",
							new String[] { String.valueOf(actionId),bodyParts,memberCode, String.valueOf(data.getTraining_Code())});
			dataValue.clear();
		}
		cursor.close();
	}
	
	/**
	 * The lookup only guards the update, so nothing is written when no row has this training code
	 * and member.
	 */
	public void setFinishUpload(long training,String memberCode){
		Cursor cursor = getDb().query(TABLE_NAME, null, Training_Code + " = ? AND " + Member_Code + " = ?" , new String[]{String.valueOf(training),memberCode}, null, null, null,"1");
		if(cursor.moveToFirst()){
			ContentValues dataValue = new ContentValues();
			dataValue.put(Is_Upload, 1);
			getDb().update(TABLE_NAME,dataValue, Training_Code + " = ? AND " + Member_Code +" = ?",new String[]{String.valueOf(training), memberCode});
			dataValue.clear();
		}
		cursor.close();
	}

	/**
	 * Disables every row for this body part and action whose training code differs, across all
	 * members. Each update filters on training code alone, so any other row sharing that code is
	 * disabled too, whatever its part or member.
	 */
	public void setOtherBodyPartsUnEnable(long trainingCode,String BodyParts, int action_id){
		Cursor cursor = getDb().query(TABLE_NAME, null, Training_Code + " != ? AND " + Body_Parts + " = ? AND "+ Action_Id +" = ?"
				, new String[]{String.valueOf(trainingCode),BodyParts,String.valueOf(action_id)}, null, null, null);
		if(cursor.moveToFirst()){
			while(cursor.isAfterLast() == false){
				SPOZDetectRecordData data = getCursor(cursor);
				ContentValues dataValue = new ContentValues();
				dataValue.put(Is_Enable,	0);
				getDb().update(TABLE_NAME,dataValue, Training_Code + " = ? " ,new String[]{String.valueOf(data.getTraining_Code())});
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	/**
	 * Like setOtherBodyPartsUnEnable but the lookup is limited to one member; the update itself
	 * still filters only on training code.
	 */
	public void setCommunityOtherBodyPartsUnEnable(String memberCode,long trainingCode,String BodyParts, int action_id){
		Cursor cursor = getDb().query(TABLE_NAME, null, Member_Code + " = ? AND " + Training_Code + " != ? AND " + Body_Parts + " = ? AND "+ Action_Id +" = ?"
				, new String[]{memberCode,String.valueOf(trainingCode),BodyParts,String.valueOf(action_id)}, null, null, null);
		if(cursor.moveToFirst()){
			while(cursor.isAfterLast() == false){
				SPOZDetectRecordData data = getCursor(cursor);
				ContentValues dataValue = new ContentValues();
				dataValue.put(Is_Enable,	0);
				getDb().update(TABLE_NAME,dataValue, Training_Code + " = ? " ,new String[]{String.valueOf(data.getTraining_Code())});
				cursor.moveToNext();
			}
		}
		cursor.close();
	}


	/**
	 * Returns an empty SPOZDetectRecordData, not null, when the member has no rows. Otherwise it
	 * marks the highest-code row finished and enabled as a side effect; the returned object still
	 * holds the flags read before that update.
	 */
	public SPOZDetectRecordData getLastDetect(String memberCode){
    	SPOZDetectRecordData temp = new SPOZDetectRecordData();
		Cursor cursor = getDb().query(TABLE_NAME, null, Member_Code+" = ?", new String[]{ memberCode }, null, null, Training_Code + " DESC",null);
		if(cursor.moveToFirst()) {
			temp = getCursor(cursor);
			setUpdateFinishDetect(temp.getTraining_Code(), temp.getMember_Code());
		}
		cursor.close();
    	return temp;
    }
	
	/**
	 * Limit 1 suffices because only presence matters; InsertData uses this to choose between
	 * insert and update.
	 */
	public boolean SelectExist(long id,String memberCode) {
		Cursor cursor = getDb().query(TABLE_NAME, null, Training_Code + " = ? AND " + Member_Code + " = ?" , new String[]{ String.valueOf(id) ,  memberCode}, null, null, null, "1");
		boolean isExist = cursor.moveToFirst();
		cursor.close();
	    return isExist;
	}
	
	/**
	 * Training codes are bounded by millisecond values, from getBefore14Days() up to now, so rows
	 * count only if their codes are on that scale. The body part column is compared with >=
	 * against detectType passed as a string, not with equality.
	 */
	public ArrayList<SPOZDetectRecordData> getDetectRecord_14Day(String memberCode , int detectType) {
		ArrayList<SPOZDetectRecordData> list = new ArrayList<>();
		Cursor cursor = getDb().query(TABLE_NAME, null," "+ Training_Code +" <= ? AND " + Training_Code+ " >= ? AND " + Body_Parts + " >= ?" +" AND "+ Member_Code +" = ?"
				, new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(getBefore14Days()), String.valueOf(detectType),memberCode}, null, null, null);
		if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
            	SPOZDetectRecordData rec = getCursor(cursor);
            	list.add(rec); 
                cursor.moveToNext();
            }
		}
		cursor.close();
		return list;
	}

	/**
	 * Shifts today back fourteen days, formats it as year-month-day and converts that string to
	 * milliseconds through MyVariable. Calendar months are zero-based, hence the +1: month index 2
	 * becomes 3 and is padded to "03".
	 */
	public long getBefore14Days(){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -14);

		int month = calendar.get(Calendar.MONTH)+1;



		String monthString = "";
		if(month<10){
			monthString = "0"+month;
		}else{
			monthString = ""+month;
		}
		String s = calendar.get(Calendar.YEAR)+"-"+monthString+"-"+calendar.get(Calendar.DATE);




		return MyVariable.getStringTimeToMilliseconds(s,"yyyy-MM-dd");
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the cursor
	 * must select every column, as each caller here does with a null projection.
	 */
	public SPOZDetectRecordData getCursor(Cursor cursor){
		
		SPOZDetectRecordData data = new SPOZDetectRecordData();
		
		data.setTraining_Code(			cursor.getLong(			cursor.getColumnIndexOrThrow(Training_Code	)));
		data.setMember_Code(			cursor.getString( 		cursor.getColumnIndexOrThrow(Member_Code	)));
		data.setBody_Parts(				cursor.getString( 		cursor.getColumnIndexOrThrow(Body_Parts		)));
		data.setAction_Id(				cursor.getInt( 			cursor.getColumnIndexOrThrow(Action_Id		)));
		data.setDetect_Data(			cursor.getString( 		cursor.getColumnIndexOrThrow(Detect_Data	)));
		data.setDetect_Score(			cursor.getString( 		cursor.getColumnIndexOrThrow(Detect_Score	)));
		data.setIs_Finish(				cursor.getInt( 			cursor.getColumnIndexOrThrow(Is_Finish		)));
		data.setIs_Enable(				cursor.getInt( 			cursor.getColumnIndexOrThrow(Is_Enable		)));
		data.setIs_Upload(				cursor.getInt( 			cursor.getColumnIndexOrThrow(Is_Upload		)));
		
		return data;
	}
	
	/**
	 * Includes both key columns, so an update through InsertData rewrites them with the same
	 * values it matched on.
	 */
	private ContentValues toContentValues(SPOZDetectRecordData data){
		
		ContentValues dataValue 			= new ContentValues();
		dataValue.put(Training_Code,		data.getTraining_Code());
		dataValue.put(Member_Code,			data.getMember_Code()		);
		dataValue.put(Body_Parts,			data.getBody_Parts()		);
		dataValue.put(Action_Id,			data.getAction_Id()			);
		dataValue.put(Detect_Data,			data.getDetect_Data()		);
		dataValue.put(Detect_Score,			data.getDetect_Score()      );
		dataValue.put(Is_Finish,			data.getIs_Finish()			);
		dataValue.put(Is_Enable,			data.getIs_Enable()			);
		dataValue.put(Is_Upload, 			data.getIs_Upload()			);
		
		
		return dataValue;
	}
	
	/**
	 * Drops and recreates the table, losing every row. getDb() runs first so the db and dbHelper
	 * fields are non-null before being used, even after close().
	 */
	public void setBuild(){
		getDb().execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		dbHelper.setBuildSPOZDetectRecord(db);
	}
	
	/**
	 * True only after close() has nulled the helper and before any later call has reopened it.
	 */
	public boolean IsBaseDBClose(){
		if(this.dbHelper == null){
			return true;
		}else{
			return false;
		}
	}
}
