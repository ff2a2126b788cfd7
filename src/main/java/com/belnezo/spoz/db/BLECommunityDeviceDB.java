/*
 * Stores and reads rows of the BLECommunityDevice table, one per account and index number, each
 * holding a bound BLE value and a timestamp. BLECommunityDeviceData objects go in through
 * toContentValues and come out through getData, so both must stay in step with the four column
 * names. insertData acts as an upsert: checkBLEGroupItem looks up the account and index pair, and
 * then either updateData or a plain insert runs. The connection comes from BaseDB and is reopened
 * lazily by getDb, so methods still work after close().
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class BLECommunityDeviceDB {

    //資料庫欄屬性名稱
    static final String IndexNum = "index_number";
    static final String Account = "account";
    static final String bind_ble = "bind_ble";
    static final String set_timestamps = "timestamps";
    /**
     * The table name is also used as the log tag in the catch blocks and in the DROP and DELETE
     * statements.
     */
    static final String TABLE_NAME = "BLECommunityDevice";


    private BaseDB dbHelper;
    private SQLiteDatabase db;
    private Context mContext;

    /**
     * The database is opened right away, and the context is kept so getDbHelper can build a new
     * BaseDB after close().
     */
    public BLECommunityDeviceDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    /**
     * Both references are set to null so the next getDb call opens a fresh helper and connection
     * instead of using closed ones.
     */
    public void close() {
        db.close();
        dbHelper.close();

        db = null;
        dbHelper = null;
    }

    /**
     * When no context was given, this falls back to the current activity's base context.
     */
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
     * 寫入資料
     *
     * @param data
     */

    public boolean insertData(BLECommunityDeviceData data) {
        boolean insertOk = true;
        ContentValues cv = toContentValues(data);

        // The upsert is keyed on the encoded account plus the index. An existing row is
        // overwritten by updateData; otherwise a new row is inserted, and insert returns -1 only
        // on failure.
        if(checkBLEGroupItem(data.getAccount_Encode(), data.getIndex())) {
            insertOk = updateData(cv, data.getAccount_Encode(),data.getIndex());
        }else{
            long l = getDb().insert(TABLE_NAME, null, cv);
            insertOk = (l != -1);
        }

        // On the update path cv is already empty, because updateData clears it in its finally
        // block.
        cv.clear();
        return insertOk;
    }


    /**
     * 修改資料
     *
     * @param cv
     * @param account
     * @param index
     * @return
     */
    public boolean updateData(ContentValues cv, String account, int index) {
        long l;
        try {
            // Account and index are bound as arguments. update returns the number of changed rows,
            // so l is -1 only when a caught exception set it, and zero matched rows still counts
            // as success.
            l = getDb().update(TABLE_NAME, cv, Account + " = ?" + " AND " + IndexNum + " = ?", new String[]{account, String.valueOf(index)});
        } catch (SQLiteConstraintException e) {
            l = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException e) {
            l = -1;
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } finally {
            // This empties the caller's ContentValues in every outcome, so a cv passed here holds
            // nothing afterwards.
            cv.clear();
        }
        return l != -1;
    }

    /**
     * Returns true when at least one row has this account and index; moveToFirst is false on an
     * empty cursor.
     */
    private boolean checkBLEGroupItem(String account, int index){
        String Command = "account = ? and index_number = ?";
        Cursor cc = getDb().query(TABLE_NAME, null, Command, new String[]{ account, String.valueOf(index) }, null, null, null, null);
        boolean checkBoo = cc.moveToFirst();
        cc.close();
        return checkBoo;
    }






    /**
     * 寫入多筆資料
     * list 資料
     * account 帳號
     */

    public boolean insertMultipleData(ArrayList<BLECommunityDeviceData> list, String account) {
        // Each row's account is overwritten with the given one, and the row is inserted without
        // insertData's existence check. The result is false if any insert returned -1, and later
        // rows are still attempted.
        boolean insertOk = true;
        ContentValues cv;
        for (int i = 0; i < list.size(); i++) {
            BLECommunityDeviceData data = list.get(i);
            data.setAccount(account);
            cv = toContentValues(data);
            long l = getDb().insert(TABLE_NAME, null, cv);

            if (l == -1) {
                insertOk = false;
            }

        }
        return insertOk;
    }


    /**
     * 刪除單筆資料
     *
     * @param Account      帳號
     * @param DeviceNumber ble編號
     * @return
     */

    public boolean deleteDeviceData(String Account, int DeviceNumber) {

        // delete reports how many rows it removed, so the result does not show whether a matching
        // row existed.
        long l = getDb().delete(TABLE_NAME, "account = ?" + " AND index_number  = ?", new String[]{ Account,String.valueOf(DeviceNumber)});

        return l != -1 ;
    }

    /**
     * 刪除這個帳號所有裝置
     *
     * @param account
     * @return
     */
    public boolean deleteAccountDevice(String account) {

        long l = getDb().delete(TABLE_NAME, Account + " = ?", new String[]{account});

        return l != -1;
    }



    /**
     * 取得最大時間座標
     *
     * @return
     */
    public long getMaxTimestamps(String account) {

        // Rows are sorted by timestamp descending with a limit of "1", so the only row read holds
        // the account's largest timestamp; for example, rows stamped 100 and 250 give 250, and no
        // rows gives 0.
        Cursor cc = getDb().query(TABLE_NAME, null, Account + " = ?", new String[]{account}, null, null, set_timestamps + " DESC", "1");

        long l = 0;
        if (cc.moveToFirst()) {
            l = getData(cc).getTimestamps();
        }
        cc.close();

        return l;
    }


    /**
     * 把cursor的資料放入data裡面
     *
     * @param cursor
     * @return
     */
    public BLECommunityDeviceData getData(Cursor cursor) {
        // getColumnIndexOrThrow throws if any of the four columns is absent, so cursors passed
        // here must come from queries that select all columns, as the null projections below do.
        BLECommunityDeviceData data = new BLECommunityDeviceData();
        data.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow(IndexNum)));
        data.setBind_ble(cursor.getString(cursor.getColumnIndexOrThrow(bind_ble)));
        data.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(Account)));
        data.setTimestamps(cursor.getLong(cursor.getColumnIndexOrThrow(set_timestamps)));
        return data;
    }

    /**
     * 把data資料放入Contentvalues裡面
     *
     * @param data
     * @return
     */
    public ContentValues toContentValues(BLECommunityDeviceData data) {
        ContentValues cv = new ContentValues();
        cv.put(IndexNum, data.getIndex());
        // The encoded account is stored, so the account arguments of the lookups and deletes must
        // be in that same encoded form to match.
        cv.put(Account, data.getAccount_Encode());
        cv.put(bind_ble, data.getBind_ble());
        cv.put(set_timestamps, data.getTimestamps());

        return cv;
    }




    /**
     * 取出這個帳號全部 BLE Device
     *
     * @return MDlist List
     */

    public ArrayList<BLECommunityDeviceData> getAllData(String account) {

        ArrayList<BLECommunityDeviceData> MDlist = new ArrayList<>();
        try {
            // Rows come back in ascending index order. If either caught exception is thrown, it is
            // only logged in debug mode and the list gathered so far, possibly empty, is returned.
            Cursor cc = getDb().query(TABLE_NAME, null, Account + " = ?", new String[]{account}, null, null, IndexNum + " ASC", null);

            if (cc.getCount() > 0) {
                cc.moveToFirst();

                while (!cc.isAfterLast()) {
                    MDlist.add(getData(cc));

                    cc.moveToNext();
                }
            }

            cc.close();
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        }
        return MDlist;
    }


    public ArrayList<BLECommunityDeviceData> getAllDeviceData() {

        ArrayList<BLECommunityDeviceData> MDlist = new ArrayList<>();
        try {

            String Command = Account + " != ?";
            // This selects every row whose account is not the empty string; rows with a NULL
            // account are also left out, because NULL != '' is not true in SQL.
            Cursor cc = getDb().query(TABLE_NAME, null, Command, new String[]{""}, null, null, null, null);


            if (cc.getCount() > 0) {
                cc.moveToFirst();
                while (!cc.isAfterLast()) {
                    MDlist.add(getData(cc));
                    cc.moveToNext();
                }
            }

            cc.close();
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        }
        return MDlist;
    }


    //重建資料表
    public void setBuild() {
        // The table is dropped and BaseDB recreates it on the same connection, so every stored row
        // is lost; getDb reopens the connection first if close() ran.
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildBLECommunityDevice(db);
    }


    public void deleteAll(){
        // Unlike setBuild, this removes every row but keeps the table definition.
        getDb().execSQL("delete from "+ TABLE_NAME);
    }


}
