/*
 * Stores and reads the favorite rows of a local SQLite table, one row per favourite_code. Each row
 * is tied to an encoded account and a video code. Every public method reaches the shared
 * connection through getDb(), which with getDbHelper() and getContext() rebuilds the helper and
 * connection on demand, so calls still work after close() has nulled them. Writes go through
 * toContentValues and reads turn each cursor row back into a FavouriteData with setData, so both
 * must list the same columns. Account-scoped reads ask LoginDataDB or MemberDataDB for the current
 * user, and getCommunityIsPayState also joins groupVideo and topicArea to filter favorites by what
 * the user has bought.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class FavoriteDataDB {
	/**
	 * Table and column names used by toContentValues, setData and the built where clauses; the raw
	 * SQL strings and several where texts spell the same names literally, so a rename must touch
	 * those too.
	 */
	static final String TABLE_NAME = "favorite";
	static final String FAVOURITE_CODE = "favourite_code";
	static final String ACCOUNT = "account";
	static final String VIDEO_CODE = "video_code";
	static final String ADD_OR_DEL = "add_or_del";
	static final String CALORIES = "calories";
	static final String ADD_TIME = "add_time";
	static final String INS_UPLOAD = "ins_upload";

	/**
	 * The connection and its helper are opened in the constructor and set back to null by close();
	 * the methods below reach them only through the lazy getters.
	 */
	private Context mContext ;
	private BaseDB dbHelper;
	private SQLiteDatabase db;

	public FavoriteDataDB(Context paramContext) {
		dbHelper = new BaseDB(paramContext);
		db = dbHelper.getReadableDatabase();
		mContext = paramContext;
	}

	/**
	 * 使用完要記得執行close()
	 */
	public void close() {
		// Closes the connection before its helper and then drops both references, so the next
		// getDb() call opens new ones.
		db.close();
		dbHelper.close();
		db = null;
		dbHelper = null;
	}

	private Context getContext()  {
		// Falls back to the current activity's base context only when no context was stored.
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
		// Reopening here lets the same instance be used again after close().
		if(db == null)
		{
			db = getDbHelper().getReadableDatabase();
		}

		return db;
	}

	/**
	 * Upserts by favourite code: an existing row with that code is overwritten with every column,
	 * otherwise a new row is inserted. localLong holds first the key, then the update's row count
	 * or the insert's row id; only -1 counts as failure, so a caught constraint or state error
	 * during the update returns false.
	 */
	public boolean insertData(FavouriteData data) {
		ContentValues localContentValues = toContentValues(data);
		long localLong =data.getFavouriteCode();
		if (dataExists(localLong)) {
			try {
				localLong = getDb().update(TABLE_NAME , localContentValues, "favourite_code=" +localLong , null);
			} catch (SQLiteConstraintException se) {
				if(MyVariable.deBugMode)Log.e(TABLE_NAME, se.getMessage());
				localLong = -1;
			}
			catch (IllegalStateException ie)
			{
				if(MyVariable.deBugMode) Log.e(TABLE_NAME, ie.getMessage());
				localLong = -1;
			}
		} else {
			localLong = getDb().insert(TABLE_NAME, null, localContentValues);
		}

		localContentValues.clear();

		return localLong != -1;
	}
    //若沒有任何資料則會傳回空的陣列資料
	public ArrayList<FavouriteData> getData(int videoCode) {
		Cursor localCursor = null;
		ArrayList<FavouriteData> localFavouriteDatas = new ArrayList<FavouriteData>();

		try {
			//favourite_code DESC = 根據 日期作排序,找出最近的表單
			localCursor = getDb().query(TABLE_NAME, null, "video_code=" +videoCode, null, null, null, "favourite_code DESC","1");

			int i = 0;
			while (i < localCursor.getCount()) {
				localCursor.moveToPosition(i);
				if(MyVariable.deBugMode)Log.d("--------","getDatas() DATE = "+ localCursor.getString(localCursor.getColumnIndexOrThrow(FAVOURITE_CODE)));
				localFavouriteDatas.add(setData(localCursor));
				i += 1;
			}
			return localFavouriteDatas;
		}  catch (SQLiteConstraintException se) {
			if(MyVariable.deBugMode)Log.e(TABLE_NAME, se.getMessage());
		}
		catch (IllegalStateException ie)
		{
			if(MyVariable.deBugMode) Log.e(TABLE_NAME, ie.getMessage());
		}
		finally {
			if (localCursor != null)
				localCursor.close();
		}
		return localFavouriteDatas;
	}

	/**
	 * Same single-row, highest-code lookup as getData, but with a caller-supplied where clause
	 * whose ? marks are bound in order from paramArrayString.
	 */
	public ArrayList<FavouriteData> getDataWhere(String where,String[] paramArrayString) {
		Cursor localCursor = null;
		ArrayList<FavouriteData> localFavouriteDatas = new ArrayList<FavouriteData>();

		try {
			//favourite_code DESC = 根據 日期作排序,找出最近的表單
			localCursor = getDb().query(TABLE_NAME, null, where, paramArrayString, null, null, "favourite_code DESC","1");

			int i = 0;
			while (i < localCursor.getCount()) {
				localCursor.moveToPosition(i);
				localFavouriteDatas.add(setData(localCursor));
				i += 1;
			}
			return localFavouriteDatas;
		} catch (SQLiteConstraintException se) {
			if(MyVariable.deBugMode)Log.e(TABLE_NAME, se.getMessage());
		}
		catch (IllegalStateException ie) {
			if(MyVariable.deBugMode)Log.e(TABLE_NAME, ie.getMessage());
		}

		finally {
			if (localCursor != null)
				localCursor.close();
		}

		return localFavouriteDatas;
	}
	/**
	 * 取得 我的最愛表單內容時,一併加入 account 欄位判別 寫到每一次登入資料的表單
	 */
	public ArrayList<FavouriteData> getCommunityFavoriteData(){
		LoginDataDB loginDataDB = new LoginDataDB(mContext);
		ArrayList<FavouriteData> localFavouriteDatas = new ArrayList<FavouriteData>();
		Cursor localCursor = null;
		try {
			// When nobody is logged in no query runs and the empty list is returned.
			if(loginDataDB.isLogin())
			{
				String where = ACCOUNT+" = ?";
				//判斷用帳號,該帳號會是每次登入輸入的帳號
				String[] args =new String[]{loginDataDB.getData().getAccount_Encode()};

				// No order or limit here: every row for the account comes back in the table's
				// order.
				localCursor = getDb().query(TABLE_NAME, null,where,args , null , null, null);

				int i = 0;
				while(i < localCursor.getCount())
				{
					localCursor.moveToPosition(i);
					localFavouriteDatas.add(setData(localCursor));
					i += 1;
				}
			}
			return localFavouriteDatas;
		}  catch (SQLiteConstraintException se) {
			if(MyVariable.deBugMode)Log.e(TABLE_NAME, se.getMessage());
		}
		catch (IllegalStateException ie)
		{
			if(MyVariable.deBugMode) Log.e(TABLE_NAME, ie.getMessage());
		}
		finally {
			loginDataDB.close();
			if (localCursor != null)
				localCursor.close();
		}
		return localFavouriteDatas;
	}

	/**
	 * 取得 我的最愛表單內容,順便判斷付費狀態依據傳入的 服務包結合
	 */
	public ArrayList<FavouriteData> getCommunityIsPayState(ArrayList<ExerciseServiceData> exerciseServiceDatas){
		// Guest account used when nobody is logged in; then both purchase flags stay false and
		// only free topics are matched.
		String account_Encode = "spoz_guest";
		LoginDataDB loginDataDB = new LoginDataDB(mContext);
		ArrayList<FavouriteData> localFavouriteDatas = new ArrayList<FavouriteData>();
		Cursor localCursor = null;
		try {

			String productType ="";				//判斷包有無付費
			String IsTypeOrRole = "";
			ArrayList<String> topicCodes = new ArrayList<String>();
			boolean isBuyPack9041 = false;
			boolean isBuyOtherPack = false;

			if(loginDataDB.isLogin() == true)
			{
			// Splits the purchased items: pack9041 sets one flag, every other product code adds an
			// OR term and a bound argument. Example: items a and pack9041 give isBuyPack9041 true,
			// IsTypeOrRole " topicArea.topic_code = ?" and topicCodes [a]; the pack9041 branch
			// below then applies and the topic terms are unused.
			for (ExerciseServiceData exerciseServiceData : exerciseServiceDatas) {
				productType = exerciseServiceData.getProduct_item();
				if(productType.contentEquals("pack9041"))
				{
					isBuyPack9041 = true;
				}
				else
				{
					if(IsTypeOrRole.contentEquals(""))
					{
						IsTypeOrRole += " topicArea.topic_code = ?";
					}
					else
					{
						IsTypeOrRole += " OR topicArea.topic_code = ?";
					}
					topicCodes.add(productType);
					isBuyOtherPack = true;
				}
			}

			account_Encode = loginDataDB.getData().getAccount_Encode(); //判斷用帳號,該帳號會是每次登入輸入的帳號
			}


			// Each favorite is joined to its group video and to every enabled topic area whose
			// video_type_list contains that video type as a substring, so one favorite can appear
			// once per matching topic area. SELECT * brings all joined columns; setData picks them
			// by name, and video_code holds the same value in favorite and groupVideo.
			String rawQueryStr="SELECT * FROM favorite INNER JOIN groupVideo ON groupVideo.video_code = favorite.video_code"
		 			+" INNER JOIN topicArea ON topicArea.video_type_list LIKE '%' || groupVideo.video_type || '%' AND topicArea.is_disabled = 0"
		 			+" where favorite.account = ?";			//判斷自己的帳號才是自己的蒐藏
			ArrayList<String> queryArgs = new ArrayList<String>();
			queryArgs.add(String.valueOf(account_Encode));
			// The account argument is bound first, then the topic codes in the order their ? marks
			// were appended. Example: products a and b give " AND ( topicArea.topic_code = ? OR
			// topicArea.topic_code = ?)" with arguments [account, a, b].
			if(!isBuyPack9041 && isBuyOtherPack)
		 	{
				rawQueryStr+=" AND ("+IsTypeOrRole+")";							//查看付費狀態,必須符合付費內容
				queryArgs.addAll(topicCodes);
		 	}
            else if(!isBuyPack9041 && !isBuyOtherPack)
            {
                rawQueryStr+=" AND topicArea.is_free = 1";
            }
			else if(isBuyPack9041)
			{
				//先不則定什麼是我的最愛,簡言之,如果包含你看的到所選擇的最愛就是 最愛 ,当然必須排除掉免費影片
				rawQueryStr+=" AND topicArea.is_free = 0";
			}
		
			//QUERY
		 	 localCursor = getDb().rawQuery(rawQueryStr, queryArgs.toArray(new String[0]));
			 int count = localCursor.getCount();

		 	 if(count > 0)
		 	 {
		 		int i = 0;
		 		while(i < localCursor.getCount())
		 		{
		 			localCursor.moveToPosition(i);
		 			localFavouriteDatas.add(setData(localCursor));
		 			i += 1;
		 		}
		 	 }
		}  catch (SQLiteConstraintException se) {
			if(MyVariable.deBugMode)Log.e(TABLE_NAME, se.getMessage());
		}
		catch (IllegalStateException ie)
		{
			if(MyVariable.deBugMode) Log.e(TABLE_NAME, ie.getMessage());
		}
		finally {
			loginDataDB.close();
			if (localCursor != null)
				localCursor.close();
		}
		return localFavouriteDatas;
	}

	/**
	 *
	 * @param videoCode 查詢的影片code
	 * @return 若有找到資料 = true ,沒有找到 = false
	 */
	public boolean isFavourite(int videoCode) {
		Cursor localCursor = null;
		boolean isFavourite = false;

		try {
            // The current member, not the login record, decides the account; with no member the
            // method returns false before any query.
            MemberDataDB memberDataDB = new MemberDataDB(mContext);
            MemberData memberData = memberDataDB.getCurrentMember();
            String account;
            if(memberData != null)
                account = memberData.getAccount_Encode();
            else
                return false;

            if(MyVariable.deBugMode)Log.d("測試 isFavourite", "account="+account);
            if(MyVariable.deBugMode)Log.d("測試 isFavourite", "videoCode"+String.valueOf(videoCode));

            localCursor = getDb().query(TABLE_NAME, null, "video_code = ? AND account = ?",new String[]{String.valueOf(videoCode),account} , null , null, "favourite_code DESC", null);

            // Any matching row counts as a favorite, whatever its add_or_del value.
            if(localCursor.getCount()>0)
				isFavourite = true;

            localCursor.close();
		} catch (SQLiteConstraintException se) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, se.getMessage());
		} catch (IllegalStateException ie) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, ie.getMessage());
		}

		return isFavourite;
	}

	/**
	 * True when at least one row has this favourite code; the code is concatenated into the where
	 * clause as a number.
	 */
	public boolean dataExists(long favouriteCode) {
		Cursor localCursor = getDb().query(TABLE_NAME, null,
				"favourite_code=" + favouriteCode, null, null, null, null, null);
		boolean res = localCursor.moveToFirst();
		localCursor.close();

		return res;
	}

	/**
	 * Marks the passed object as uploaded (ins_upload 1) and writes all its columns to every row
	 * the caller's where clause matches. The caller's object is changed even if the update fails;
	 * the result is false only when a caught constraint or state error occurred.
	 */
	public boolean setIsUpload(FavouriteData favouriteData,String whereClause, String[] whereArgs) {
		ContentValues localContentValues=null;
		long localLong =-1;
		try
		{
		favouriteData.setInsUpload(1);
		localContentValues	= toContentValues(favouriteData);
		localLong = getDb().update(TABLE_NAME , localContentValues, whereClause , whereArgs);
		localContentValues.clear();
		} catch (SQLiteConstraintException se) {
			if(MyVariable.deBugMode)Log.e(TABLE_NAME, se.getMessage());
		}
		catch (IllegalStateException ie)
		{
			if(MyVariable.deBugMode) Log.e(TABLE_NAME, ie.getMessage());
		}
		return localLong != -1;
	}


	/**
	 * 練習db串聯查詢的的文字語法撰寫
	 */
	public void getSQLT()
	{
		 //依據影片代號ID=300 查詢影片的類型,並在影片類型的表單裡查詢影片的付費狀態
		 String videoCode ="300";
		 // Runs one join for video 300 and only logs whether any row came back; nothing is
		 // returned or stored.
		 String rawQueryStr="SELECT * FROM favorite INNER JOIN videoData ON videoData.video_code = favorite.video_code"
		 			+" INNER JOIN topicArea ON topicArea.video_type_list LIKE '%videoData.video_type%'"
		 			+"  WHERE favorite.video_code = ? ";

		if(MyVariable.deBugMode)Log.d("LULU_SHOW",rawQueryStr);
		 Cursor localCursor = getDb().rawQuery(rawQueryStr, new String[] { videoCode });
		 int count = localCursor.getCount();

		 if(count > 0)
		 {
			 if(MyVariable.deBugMode)Log.d("LULU_SHOW","成功");
		 }
		 localCursor.close();
	}


	/**
	 * Collects the matched rows in table order; after a caught error it returns whatever was
	 * collected so far.
	 */
	public ArrayList<FavouriteData> getAllFavouriteItem() {
		Cursor localCursor = null;
	    ArrayList<FavouriteData> localFavouriteDatas = new ArrayList<FavouriteData>();

	    try
	    {
	    	localCursor = getDb().query(TABLE_NAME, null,
	                "favourite_code != ?", new String[] { "" }, null, null, null);

	    	int i = 0;
	    	while (i < localCursor.getCount())
	    	{
	    		localCursor.moveToPosition(i);
	    		localFavouriteDatas.add(setData(localCursor));
	    		i += 1;
	    	}

	    	localCursor.close();
	 	} catch (SQLiteConstraintException se) {
	 		if(MyVariable.deBugMode)Log.e(TABLE_NAME, se.getMessage());
	 	}
	    catch (IllegalStateException ie)
	    {
	     	if(MyVariable.deBugMode)Log.e(TABLE_NAME, ie.getMessage());
	 	}

	    return localFavouriteDatas;
	}

	  public void deleteAll()
	  {
	    // Removes every favorite row for all accounts.
	    getDb().execSQL("delete from favorite");
	  }

	  public boolean deleteWhere(String where,String[] args)
	  {
	    // Reports true only when exactly one row was deleted; removing zero or several rows
	    // returns false.
	    return getDb().delete(TABLE_NAME, where, args) == 1;
	  }

	/**
	 * Needs a non-null favourite code, since it is unboxed with longValue().
	 */
	private ContentValues toContentValues(FavouriteData data) {
		//favourite_code-收藏代碼,account-帳號名稱,video_code-運動影片代碼,add_or_del-加入或是刪除,calories-消耗卡路里,add_time-該影片加入時間,ins_upload-資料是否已經上傳
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(FAVOURITE_CODE, data.getFavouriteCode().longValue());
		localContentValues.put(ACCOUNT, data.getAccount_Encode());
		localContentValues.put(VIDEO_CODE, data.getVideoCode());
		localContentValues.put(CALORIES, data.getCalories());
		localContentValues.put(ADD_OR_DEL, data.getAddOrDel());
		localContentValues.put(ADD_TIME, data.getAddTime());
		localContentValues.put(INS_UPLOAD, data.getInsUpload());
		return localContentValues;
	}

	/**
	 * Reads each column by name, so a cursor lacking one of them makes getColumnIndexOrThrow
	 * throw.
	 */
	private FavouriteData setData(Cursor cursor) {
        FavouriteData d = new FavouriteData();
        d.setFavouriteCode(cursor.getLong(cursor.getColumnIndexOrThrow(FAVOURITE_CODE)));
        d.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
        d.setVideoCode(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_CODE)));
        d.setAddOrDel(cursor.getString(cursor.getColumnIndexOrThrow(ADD_OR_DEL)));
        d.setCalories(cursor.getString(cursor.getColumnIndexOrThrow(CALORIES)));
        d.setAddTime(cursor.getString(cursor.getColumnIndexOrThrow(ADD_TIME)));
        d.setInsUpload(cursor.getInt(cursor.getColumnIndexOrThrow(INS_UPLOAD)));
 		return d;
	}
}
