/*
 * Stores BLE group names per account in an SQLite table, keyed by the pair of account and group
 * id, with flags for upload state and for which group is current. Rows go in through
 * toContentValues and come out through setData, so these two must match the table's columns.
 * insertData and its batch form upsert by checking for the key first. setCurrent clears the
 * account's current row before flagging a new one. The database handle is opened in the
 * constructor, dropped by close, and reopened on demand by getDb.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class BLEGroupNameDB {
	static final String TABLE_NAME = "BLEGroupName";
	static final String group_id = "group_id";
	static final String group_name = "group_name";
	static final String numberPeople = "number_people";
	static final String is_upload = "is_upload";
	static final String Account = "account";
	static final String IS_CURRENT = "is_current";
	private SQLiteDatabase db;
	private BaseDB dbHelper;
	private Context mContext;

	public BLEGroupNameDB(Context context) {
		dbHelper = new BaseDB(context);
		db = dbHelper.getReadableDatabase();
		mContext = context;
	}

	/**
	 * After this, both fields are null. The next query reopens them through getDb and getDbHelper,
	 * so the object stays usable.
	 */
	public void close() {
		db.close();
		dbHelper.close();
		db = null;
		dbHelper = null;
	}

	private Context getContext() {
		if (mContext == null) {
			// Reached only when the constructor got a null context. It then falls back to the
			// shared activity's context.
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

	/**
	 * Every query goes through here rather than the field, so a closed instance reopens on first
	 * use.
	 */
	private SQLiteDatabase getDb() {
		if (db == null) {
			db = getDbHelper().getReadableDatabase();
		}
		return db;
	}

	public boolean insertData(BLEGroupNameData data) {
		boolean state = true;
		ContentValues value = toContentValues(data);
		// The existence check uses the same account and group id pair that updateData matches on.
		// A row is therefore never inserted twice for that key.
		boolean check = checkBLEGroupName(data.getAccount_Encode(), data.getGroup_id());
		if (check) {
			// an existing row is updated in place
			state = updateData(value, data.getAccount_Encode(), data.getGroup_id());
		} else {
			// insert returns -1 on failure; any other value is the new row id.
			long rowid = getDb().insert(TABLE_NAME, null, value);
			if (rowid == -1) {
				state = false;
			}
		}
		value.clear();
		return state;
	}

	/**
	 * Returns false if any item fails, even when a later item succeeds. An empty list gives true.
	 */
	public boolean insertMultipleData(ArrayList<BLEGroupNameData> data) {
		boolean flag = true;
		for (BLEGroupNameData myData : data) {
			// insertData sits left of the && so it still runs for every later item after one has
			// failed.
			flag = insertData(myData) && flag;
		}
		return flag;
	}

	public boolean updateData(ContentValues value, String key, long groupID) {
		long rowid = -1;
		try {
			// The account is bound as a parameter while the numeric group id is concatenated.
			// update returns the number of rows changed, which is 0 or more.
			rowid = getDb().update(TABLE_NAME, value, Account + " = ? AND " + group_id + " = " + groupID, new String[]{String.valueOf(key)});
			value.clear();
		} catch (SQLiteConstraintException ex) {
			if (MyVariable.deBugMode) Log.e(TABLE_NAME, ex.getMessage());
		} catch (IllegalStateException ex) {
			if (MyVariable.deBugMode) Log.e(TABLE_NAME, ex.getMessage());
		}
		// The result is false only when one of the two caught exceptions was thrown; matching no
		// row still gives true.
		return rowid != -1;
	}

	private boolean checkBLEGroupName(String account, long groupID) {
		// moveToFirst is true only if at least one row matches, so an empty result means the key
		// is free.
		Cursor cursor = getDb().query(TABLE_NAME, null, Account + " = ? and " + group_id + " = ?", new String[]{account, String.valueOf(groupID)}, null, null, null, null);
		boolean mode = cursor.moveToFirst();
		cursor.close();
		return mode;
	}

	public ArrayList<BLEGroupNameData> getDataByAccount(String account) {
		ArrayList<BLEGroupNameData> nowData = new ArrayList<BLEGroupNameData>();
		Cursor cursor = getDb().query(TABLE_NAME, null, Account + " = ?", new String[]{account}, null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				BLEGroupNameData curData;
				curData = setData(cursor);
				nowData.add(curData);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return nowData;
	}

	public long getOldAccount(String account) {
		long newGroupID = 0;
		// Sorting by group_id descending with limit "1" picks the account's highest id. For
		// example, ids 3, 7 and 5 give 7, and an account with no rows gives 0.
		Cursor cursor = getDb().query(TABLE_NAME, null, Account + " = ?", new String[]{account}, null, null, group_id + " DESC", "1");
		if (cursor.moveToFirst()) {
			BLEGroupNameData data = setData(cursor);
			newGroupID = data.getGroup_id();
		}
		cursor.close();
		return newGroupID;
	}

	/**
	 * Matches on group_id alone, so rows of every account with this id get the new upload state.
	 */
	public void setUploadState(long groupID, int value) {
		// Only the first matching row is read, just to carry the value through setIs_upload. If no
		// row has this id, nothing is written.
		Cursor cursor = getDb().query(TABLE_NAME, null, group_id + " = ?", new String[]{String.valueOf(groupID)}, null, null, null);
		if (cursor.moveToFirst()) {
			BLEGroupNameData myData = setData(cursor);
			myData.setIs_upload(value);
			try {
				ContentValues uploadValue = new ContentValues();
				uploadValue.put(is_upload, myData.getIs_upload());
				getDb().update(TABLE_NAME, uploadValue, group_id + " = " + groupID, null);
			} catch (SQLiteConstraintException ex) {
				if (MyVariable.deBugMode) Log.e(TABLE_NAME, ex.getMessage());
			} catch (IllegalStateException ex) {
				if (MyVariable.deBugMode) Log.e(TABLE_NAME, ex.getMessage());
			}
		}
		cursor.close();
	}

	public ArrayList<BLEGroupNameData> getUnUploadAccount(String account) {
		ArrayList<BLEGroupNameData> nowData = new ArrayList<BLEGroupNameData>();
		// is_upload is compared with "0", so rows with any other value count as uploaded.
		Cursor cursor = getDb().query(TABLE_NAME, null, Account + " = ? and " + is_upload + " = ?", new String[]{account, "0"}, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				BLEGroupNameData curData;
				curData = setData(cursor);
				nowData.add(curData);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return nowData;
	}

	public BLEGroupNameData getBLEGroupName(String account, long groupID) {
		Cursor cursor = getDb().query(TABLE_NAME, null, Account + " = ? and " + group_id + " = ?", new String[]{account, String.valueOf(groupID)}, null, null, null, null);
		// The result of moveToFirst is ignored, so callers must ensure the row exists; setData
		// reads from the cursor's position.
		cursor.moveToFirst();
		BLEGroupNameData myData = setData(cursor);
		cursor.close();
		return myData;
	}

	public BLEGroupNameData getCurrentGroupName(String account) {
		Cursor cursor = getDb().query(TABLE_NAME, null, IS_CURRENT + "=? and " + Account + " = ?", new String[]{"1", account}, null, null, null);
		BLEGroupNameData data = null;
		if (cursor.moveToFirst()) {
			data = setData(cursor);
		}
		cursor.close();
		// With no flagged row, the account's first row is promoted and written back. Calling this
		// getter can therefore change the table; it returns null only when the account has no
		// rows.
		if (data == null) {
			cursor = getDb().query(TABLE_NAME, null, Account + "=?", new String[]{account}, null, null, null);
			if (cursor.moveToFirst()) {
				data = setData(cursor);
				data.setIS_CURRENT(1);
				updateData(toContentValues(data), data.getAccount_Encode(), data.getGroup_id());
			}
			cursor.close();
		}
		return data;
	}

	public BLEGroupNameData getNowEditGroupName(String account, long groupID) {
		Cursor cursor = getDb().query(TABLE_NAME, null, Account + " = ? and " + group_id + " = ?", new String[]{account, String.valueOf(groupID)}, null, null, null, null);
		BLEGroupNameData data = null;
		if (cursor.moveToFirst()) {
			data = setData(cursor);
		}
		// Falls back to the account's first row when the requested group is missing, and returns
		// null only if the account has none.
		if (data == null) {
			cursor.close();
			cursor = getDb().query(TABLE_NAME, null, Account + "=?", new String[]{account}, null, null, null);
			if (cursor.moveToFirst()) {
				data = setData(cursor);
			}
		}
		cursor.close();
		return data;
	}

	public void setCurrent(BLEGroupNameData data, String account) {
		// Clearing comes first so the old flag is gone before the new row is set to 1.
		cancelBefore(account);
		data.setIS_CURRENT(1);
		updateData(toContentValues(data), data.getAccount_Encode(), data.getGroup_id());
	}

	public void cancelBefore(String account) {
		// Because the getter promotes a row when none is flagged, that first row may be written as
		// 1 and then right away as 0 here.
		BLEGroupNameData data = getCurrentGroupName(account);
		if (data != null) {
			data.setIS_CURRENT(0);
			updateData(toContentValues(data), data.getAccount_Encode(), data.getGroup_id());
		}
	}

	public void cancelNowCurrent() {
		// Matches flagged rows of every account, not just one. Each row is written back through
		// its own account and group id key.
		Cursor cursor = getDb().query(TABLE_NAME, null, IS_CURRENT + "=? ", new String[]{"1"}, null, null, null);
		if (cursor.moveToFirst()) {
			BLEGroupNameData data;
			while (!cursor.isAfterLast()) {
				data = setData(cursor);
				data.setIS_CURRENT(0);
				updateData(toContentValues(data), data.getAccount_Encode(), data.getGroup_id());
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	public void updateGroupItems(MemberData memberData, Context context) {
		BLEGroupItemDB db = new BLEGroupItemDB(context);
		// This opens a separate item database from the given context. For each item sharing the
		// member's code, the code is cleared to an empty string and the item goes back through
		// insertData.
		ArrayList<BLEGroupItemData> datas = db.getSameMemberCodeItem(memberData);
		for (BLEGroupItemData data : datas) {
			data.getGroup_id();
			final String memberCode = "";
			data.setMemberCode(memberCode);
			db.insertData(data);
		}

	}

	public ArrayList<BLEGroupNameData> getAllBLEGroupItem() {
		ArrayList<BLEGroupNameData> nowData = new ArrayList<BLEGroupNameData>();
		// Rows with group_id 0 are left out; the rest of every account are returned.
		Cursor cursor = getDb().query(TABLE_NAME, null, group_id + " != ?", new String[]{String.valueOf(0)}, null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				BLEGroupNameData curData;
				curData = setData(cursor);
				nowData.add(curData);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return nowData;
	}

	public ContentValues toContentValues(BLEGroupNameData data) {
		ContentValues value = new ContentValues();
		// The account column is written from getAccount_Encode, while setData reads it back
		// through setAccount.
		value.put(Account, data.getAccount_Encode());
		value.put(group_id, data.getGroup_id());
		value.put(group_name, data.getGroup_name());
		value.put(is_upload, data.getIs_upload());
		value.put(numberPeople, data.getNumber_people());
		value.put(IS_CURRENT, data.getIS_CURRENT());
		return value;
	}

	private BLEGroupNameData setData(Cursor cursor) {
		BLEGroupNameData myData = new BLEGroupNameData();
		// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing. The cursor
		// must already be on a row.
		myData.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(Account)));
		myData.setGroup_id(cursor.getLong(cursor.getColumnIndexOrThrow(group_id)));
		myData.setGroup_name(cursor.getString(cursor.getColumnIndexOrThrow(group_name)));
		myData.setNumber_people(cursor.getInt(cursor.getColumnIndexOrThrow(numberPeople)));
		myData.setIs_upload(cursor.getInt(cursor.getColumnIndexOrThrow(is_upload)));
		myData.setIS_CURRENT(cursor.getInt(cursor.getColumnIndexOrThrow(IS_CURRENT)));
		return myData;
	}

	public void setBuild() {
		// getDb runs first so both db and dbHelper are set even after close, because the next line
		// reads the fields directly.
		getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		dbHelper.setBuildBLE_GroupName(db);
	}

	public void deleteAll() {
		// Deletes every row of every account but keeps the table.
		getDb().execSQL("delete from " + TABLE_NAME);
	}
}
