/*
 * Keeps a fourteen-day training course per member in a local SQLite table. Each row holds one
 * day's training content and is keyed by training sort (the day) and member id. insertData upserts
 * on that pair, and getTodayOfflineCourse maps any day count onto days 1 to 14, loads the member's
 * row for that day and hands its content on through setTrainingContentToDailyData. When the member
 * has no row yet, another member's course for that day serves as a template, and all of that
 * member's days are copied to the current member first. The connection is opened eagerly, can be
 * rebuilt lazily after close(), and can be replaced with setReOpenDB.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.FourteenDayCourseData;
import com.belnezo.spoz.library.MyVariable;

public class FourteenDayCourseDB {
	/**
	 * Table and column names shared by the where clauses, toContentValues and setData.
	 */
	public static final String TABLE_NAME = "fourteenDayCourse";
	public static final String Training_Sort = "training_sort";
	public static final String Member_Code = "member_code";
	public static final String Member_Id = "member_id";
	public static final String Training_Content = "training_content";

	private Context mContext ;
	private BaseDB dbHelper;
	private SQLiteDatabase db;

	public FourteenDayCourseDB(Context paramContext) {
		dbHelper = new BaseDB(paramContext);
		db = dbHelper.getReadableDatabase();
		mContext = paramContext;
	}
	/**
	 * 使用完要記得執行close()
	 */
	public void close() {
		// Nulls both references after closing so getDb() can reopen later.
		db.close();
		dbHelper.close();
		db = null;
		dbHelper = null;
	}

	private Context getContext()  {
		if(mContext == null)
			mContext = MyVariable.NowActivity.getBaseContext();

		return mContext;
	}

	private BaseDB getDbHelper() {
		if(dbHelper == null)
		{
			dbHelper = new BaseDB(getContext());
		}

		return dbHelper;
	}

	private SQLiteDatabase getDb()
	{
		if(db == null)
		{
			db = getDbHelper().getReadableDatabase();
		}

		return db;
	}

	/**
	 * Opens a new helper and connection from the stored context without closing the current ones;
	 * returns false and changes nothing when no context is stored.
	 */
	public boolean setReOpenDB()
	{
		if(mContext!=null)
		{
			dbHelper = new BaseDB(mContext);
			db = dbHelper.getReadableDatabase();
		}
		else
		{
			return false;
		}
		return true;
	}

    public boolean insertData(FourteenDayCourseData data) {
        ContentValues localContentValues = toContentValues(data);
        boolean result = true;
        long localLong=0;

        int sort = data.getTraining_sort();
        String memberId = data.getMember_id();

        // Rows are keyed by sort plus member id; member_code is not part of the key. For an
        // existing pair the three key columns are removed from the values, so only
        // training_content is rewritten.
        if (dataExists(sort,memberId)) {
            //update data
            localContentValues.remove(Training_Sort);
            localContentValues.remove(Member_Code);
            localContentValues.remove(Member_Id);

            try {
                String where = Training_Sort+" = ? and "+Member_Id+" = ?";
                String[] whereArgs = new String[]{String.valueOf(sort),memberId};
                localLong = getDb().update(TABLE_NAME, localContentValues, where,whereArgs);
            } catch (SQLiteConstraintException se) {
                if(MyVariable.deBugMode)Log.e(TABLE_NAME, se.getMessage());
                localLong =-1;
            }
            catch (IllegalStateException ie)
            {
                if(MyVariable.deBugMode) Log.e(TABLE_NAME, ie.getMessage());
                localLong = -1;
            }
        } else {
            //insert data
            localLong = getDb().insert(TABLE_NAME, null, localContentValues);
        }

        localContentValues.clear();
        // Only -1, from a caught update error or a failed insert, gives false.
        result = (localLong == -1 ? false : true);
        return result;
    }

    public boolean getTodayOfflineCourse(String memberCode ,String memberId, int sort)
    {
        boolean result = true;

        // Wraps days past 14 back into 1 to 14 and treats 0 as day 1. Example: 15 gives (14 % 14)
        // + 1 = 1, 28 gives 14, 29 gives 1; negative values pass unchanged.
        if(sort>14){
            sort = (sort-1)%14+1;
        }else if(sort==0){
            sort=1;
        }

        //取得今天的課表
        Cursor localCursor;
        String where = Training_Sort+" = ? and "+Member_Id+" = ?";
        String[] whereArgs = new String[]{String.valueOf(sort),memberId};
        localCursor = getDb().query(TABLE_NAME, null, where,whereArgs,null, null, null , null);
        // True only when this member already has a row for the day.
        boolean fetchResult = localCursor.moveToFirst();

        if(fetchResult)
        {
            //db取得今日訓練內容
            FourteenDayCourseData fourteenDayCourseData = setData(localCursor);
            fourteenDayCourseData.setTrainingContentToDailyData();
        }else
        {
            localCursor.close();
            // Falls back to any member's row for this day, limited to one, to find a template
            // course.
            localCursor = getDb().query(TABLE_NAME, null, Training_Sort+" = ?", new String[]{String.valueOf(sort)},null, null, null , "1");

            fetchResult = localCursor.moveToFirst();

            if(fetchResult)
            {
                //自行產生課表放在db
                FourteenDayCourseData fourteenDayCourseData = setData(localCursor);
                String fetchMemberCode = fourteenDayCourseData.getMember_code();
                // Copies the template member's whole course to this member before building today's
                // data, so later days are found by the first query.
                setBuildTemporaryCourse(fetchMemberCode,memberCode,memberId);

                String memberCodeStr = memberId;
                String memberCodeEncode = memberCode;

                // The template row is relabelled with the current member's id and code before its
                // content is used.
                fourteenDayCourseData.setMember_id(memberCodeStr);
                fourteenDayCourseData.setMember_code(memberCodeEncode);
                fourteenDayCourseData.setTrainingContentToDailyData();
            }else
            {
                // No course exists for this day under any member.
                result = false;
            }
        }
        localCursor.close();

        return result;
    }

    private void setGeneratedCourseBySelf(String memberCode)
    {
        //產生自己的課表(未完成)
    }

    private void setBuildTemporaryCourse(String fetchMemberCode, String memberCode, String memberId)
    {
        //複製既有的課表給目前的會員
         Cursor localCursor = getDb().query(TABLE_NAME, null, Member_Code+" = ?", new String[]{fetchMemberCode},null, null, Training_Sort , null);

        if (localCursor.moveToFirst()) {
            while (!localCursor.isAfterLast()) {
                FourteenDayCourseData fourteenDayCourseData = setData(localCursor);
                fourteenDayCourseData.setMember_id(memberId);
                fourteenDayCourseData.setMember_code(memberCode);
                insertData(fourteenDayCourseData);
                localCursor.moveToNext();
            }
        }

        localCursor.close();
    }

    /**
     * True when a row for this day and member id exists.
     */
    public boolean dataExists(int sort,String memberId)
    {
        Cursor localCursor = getDb().query(TABLE_NAME, null,
                Training_Sort+" = ? and "+Member_Id+" = ?", new String[]{String.valueOf(sort),memberId}, null, null, null, null);
        boolean res = localCursor.moveToFirst();
        localCursor.close();

        return res;
    }

    private ContentValues toContentValues(FourteenDayCourseData data)
    {
        ContentValues localContentValues = new ContentValues();

        localContentValues.put(Training_Sort, data.getTraining_sort());
        localContentValues.put(Member_Code, data.getMember_code());
        localContentValues.put(Training_Content, data.getTraining_content());
        localContentValues.put(Member_Id, data.getMember_id());
        return localContentValues;
    }

    /**
     * Reads columns by name; getColumnIndexOrThrow throws if the cursor lacks one.
     */
    private FourteenDayCourseData setData(Cursor cursor)
    {
        FourteenDayCourseData d = new FourteenDayCourseData();
        d.setTraining_sort(cursor.getInt(cursor.getColumnIndexOrThrow(Training_Sort)));
        d.setMember_code(cursor.getString(cursor.getColumnIndexOrThrow(Member_Code)));
        d.setMember_id(cursor.getString(cursor.getColumnIndexOrThrow(Member_Id)));
        d.setTraining_content(cursor.getString(cursor.getColumnIndexOrThrow(Training_Content)));
        return d;
    }

    public void deleteAllItems()
    {
        // Deletes every member's course rows.
        getDb().execSQL("delete from " + TABLE_NAME);
    }

}
