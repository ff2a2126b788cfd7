/*
 * Manages the BLEGroupItem table, whose rows tie an index number within a group id to a member
 * code, a bound BLE value and an account. Rows are converted by toContentValues and getData, and
 * the pair of index and group id serves as the key for insertData's upsert and for the per-row
 * writes in updateDevicesName. Lookups by member code or bound value turn rows into members
 * through a MemberDataDB the caller passes in. Group id 0 is handled apart: getAllBLEGroupItem and
 * setWriteAccountName skip it, and setClearDynamicTemporaryItem deletes only those rows.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class BLEGroupItemDB {

    //資料庫欄屬性名稱
    static final String IndexNum = "index_number";
    static final String group_id = "group_id";
    static final String memberCode = "member_code";
    static final String bind_ble = "bind_ble";
    static final String account = "account";
    static final String TABLE_NAME = "BLEGroupItem";


    private BaseDB dbHelper;
    private SQLiteDatabase db;
    private Context mContext;

    public BLEGroupItemDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    /**
     * Both references are set to null so getDb builds a new BaseDB and connection on its next use.
     */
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
     * 寫入資料
     *
     * @param data
     */

    public boolean insertData(BLEGroupItemData data) {
        boolean insertOk = true;
        ContentValues cv = toContentValues(data);

        // The upsert is keyed only on index and group id, so an existing row with that pair but
        // another account is overwritten, account included.
        if(checkBLEGroupItem(data.getIndex(),data.getGroup_id())) {
            insertOk = updateData(cv, data.getIndex(),data.getGroup_id());
        }else{
            long l = getDb().insert(TABLE_NAME, null, cv);
            insertOk = (l != -1);
        }

        cv.clear();
        return insertOk;
    }


    /**
     * 修改資料
     *
     * @param cv
     * @param index
     * @return
     */
    public boolean updateData(ContentValues cv, int index, long group_id) {
        long l;
        try {
            // Index and group id are concatenated into the SQL rather than bound; both are
            // numeric, so the clause stays well-formed. update returns a row count, so l is -1
            // only after a caught exception.
            l = getDb().update(TABLE_NAME, cv, IndexNum + " = " + index + " AND " + BLEGroupItemDB.group_id + " = " + group_id, null);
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
            cv.clear();
        }
        return l != -1;
    }

    /**
     * 修改mac
     *
     * @param bind_ble
     * @param index
     * @return
     */
    public boolean updateBLEData(String bind_ble, int index, String aacount) {
        long l;
        ContentValues cv = new ContentValues();

        try {
            // The parameter has the same name as the column constant, so the class-qualified name
            // is needed to get the column name rather than the new value.
            cv.put(BLEGroupItemDB.bind_ble, bind_ble);
            // Every row with this index and account is changed, whatever its group id; the account
            // is bound while the index is concatenated.
            l = getDb().update(TABLE_NAME, cv, IndexNum + " = " + index + " AND " + account + " = ?", new String[]{aacount});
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
            cv.clear();
        }
        return l != -1;
    }


    private boolean checkBLEGroupItem(int index, long group_id){
        String Command = "index_number = ? and group_id = ?";
        // Returns true when at least one row has this index and group id.
        Cursor cc = getDb().query(TABLE_NAME, null, Command, new String[]{ String.valueOf(index),String.valueOf(group_id)}, null, null, null, null);
        boolean checkBoo = cc.moveToFirst();
        cc.close();
        return checkBoo;
    }



    /**
     * 刪除這個index
     *
     * @param index
     * @return
     */
    public boolean deleteGroupItem(int  index) {

        // This removes rows with this index in every group and account.
        long l = getDb().delete(TABLE_NAME, "index_number = ?", new String[]{String.valueOf(index)});
        return l != -1 ;
    }


    /**
     * 刪除大於這個index的項目
     *
     * @param account
     * @return
     */
    public boolean deleteGroupIndex(String account,int index) {

        // This removes the account's rows whose index_number compares greater than the bound
        // index; rows at or below it stay.
        String Command = BLEGroupItemDB.account + " = ?" + " AND " + IndexNum + " > ?";

        long l = getDb().delete(TABLE_NAME, Command, new String[]{account, String.valueOf(index)});

        return l != -1 ;
    }


    /**
     * 刪除這個帳號所有項目
     *
     * @param account
     * @return
     */
    public boolean setDeleteAccountAllItem(String account) {

        long l = getDb().delete(TABLE_NAME, BLEGroupItemDB.account + " = ?", new String[]{account});

        return l != -1;
    }




    /**
     * ble item
     *
     * @param index
     * @return
     */
    public BLEGroupItemData getBLEItem(int index, long item_group_id, String account) {

        // When no row matches all three of index, group id and account, an empty BLEGroupItemData
        // is returned rather than null; with several matches only the first is used.
        BLEGroupItemData description = new BLEGroupItemData();

        String CommandList = IndexNum + " = ?" + " and " + group_id + " = ?" + " and " + BLEGroupItemDB.account + " = ?";

        Cursor c = getDb().query(TABLE_NAME, null, CommandList, new String[]{ String.valueOf(index),String.valueOf(item_group_id), account }, null, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            description = getData(c);
        }
        c.close();

        return description;
    }




    /**
     * ble device name
     *
     * @param station_index
     * @param Name
     */
    public void updateDevicesName(int station_index,String Name) {

        // The bound value is changed on every row with this index, across all groups. Each row is
        // read, changed and written back under the key of this index and the row's own group id.
        String CommandList = BLEGroupItemDB.IndexNum + " = ?";

        Cursor c = getDb().query(TABLE_NAME, null, CommandList, new String[]{ String.valueOf(station_index) }, null, null, null, null);


        if (c.moveToFirst()){
            while (!c.isAfterLast()) {
                BLEGroupItemData item = getData(c);

                item.setBind_ble(Name);

                //更新動作要做一次SQL
                try {
                    // Each row gets its own update and its exceptions are only logged, so a
                    // failure on one row leaves the others updated. All five columns are rewritten
                    // from the row just read.
                    getDb().update(TABLE_NAME, toContentValues(item), IndexNum + " = " + station_index + " and " +group_id+ " = " + item.getGroup_id(), null);
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }
                c.moveToNext();
            }
        }

        c.close();
    }




    /**
     * check signpost block
     *
     * @param group_id
     * @param Pointindex_id
     * @return
     */
    public int getGroupIdSPNumber(long group_id,String Pointindex_id ) {

        int spNumber = 0;

        String CommandList = BLEGroupItemDB.group_id + " = ?" + " and " + memberCode + " = ?";

        // The first row in the group with this member code supplies its index; with no match the
        // result stays 0.
        Cursor c = getDb().query(TABLE_NAME, null, CommandList, new String[]{ String.valueOf(group_id),Pointindex_id }, null, null, null, null);

        if (c.moveToFirst()){
            spNumber = getData(c).getIndex();
        }

        //只會取出一筆資料
        c.close();

        return spNumber;
    }


    /**
     * 寫入多筆資料
     *
     * @param list
     */

    public boolean insertMultipleData(ArrayList<BLEGroupItemData> list) {
        boolean insertOk = true;

        for (int i = 0; i < list.size(); i++) {
            BLEGroupItemData data = list.get(i);
            // insertData is evaluated before insertOk, so every item is still written after an
            // earlier failure, and the result is false if any item failed.
            insertOk = insertData(data) && insertOk;
        }
        return insertOk;
    }


    /**
     * 取出這個group全部集合點
     *
     * @return MDlist List
     */

    public ArrayList<BLEGroupItemData> getItemList(long group_id) {

        ArrayList<BLEGroupItemData> MDlist = new ArrayList<>();

        String Command = BLEGroupItemDB.group_id + " = ?";
        // Returns the group's rows in ascending index order, or an empty list when the group has
        // none.
        Cursor cc = getDb().query(TABLE_NAME, null, Command, new String[]{String.valueOf(group_id)}, null, null, IndexNum + " ASC", null);

        if (cc.moveToFirst()){
            while (!cc.isAfterLast()) {

                MDlist.add(getData(cc));

                cc.moveToNext();
            }
        }
        cc.close();


        return MDlist;
    }




    /**
     * 取出這個group全部成員
     *
     * @return MDlist List
     */

    public ArrayList<MemberData> getGroupBindItemList(long group_id,MemberDataDB MDDB) {

        ArrayList<MemberData> MDlist = new ArrayList<>();

        String Command = BLEGroupItemDB.group_id + " = ?" + " and " +memberCode+ " != ?";
        // Rows whose member code is the empty string are left out, the same filter getBindCount
        // counts with.
        Cursor cc = getDb().query(TABLE_NAME, null, Command, new String[]{String.valueOf(group_id),""}, null, null, IndexNum + " ASC", null);

        if (cc.moveToFirst()){
            while (!cc.isAfterLast()) {
                BLEGroupItemData data = getData(cc);

                // Members that MDDB does not find are dropped, so the list can be shorter than the
                // row count. Each member that is found gets this row's bound value through
                // setBlePair, in index order.
                MemberData member = MDDB.getMember(data.getMemberCode_Encode());
                if (member!=null){
                    member.setBlePair(data.getBind_ble());

                    MDlist.add(member);
                }


                cc.moveToNext();
            }
        }
        cc.close();


        return MDlist;
    }


    /**
     * get member bound to this mac
     *
     * @param group_id
     * @return
     */
    public MemberData getUserMemberData(long group_id,String mac, MemberDataDB MDDB) {


        // An empty MemberData is returned when no row matches. Otherwise the result is whatever
        // MDDB.getMember returns for the row's memberCode field, which is passed as stored rather
        // than through getMemberCode_Encode as in getGroupBindItemList.
        MemberData getMDData = new MemberData();
        String CommandList = BLEGroupItemDB.group_id + " = ?" + " AND " + bind_ble + " = ?";

        Cursor c = getDb().query(TABLE_NAME, null, CommandList, new String[]{ String.valueOf(group_id),mac }, null, null, null, null);


        if (c.moveToFirst()) {
            BLEGroupItemData itemFilter = getData(c);
            getMDData = MDDB.getMember(itemFilter.memberCode);
        }

        //只會取出一筆資料
        c.close();

        return getMDData;
    }


    /**
     * check if mac got bound
     *
     * @param group_id
     * @return
     */
    public boolean getCheckMacIsBind(long group_id,String mac) {


        String CommandList = BLEGroupItemDB.group_id + " = ?" + " AND " + bind_ble + " = ?";

        Cursor c = getDb().query(TABLE_NAME, null, CommandList, new String[]{ String.valueOf(group_id),mac }, null, null, null, null);

        // Returns true when any row in the group already has this bound value.
        boolean ifMac = c.moveToFirst();

        //只會取出一筆資料
        c.close();

        return ifMac;
    }

    /**
     * 取得成員在group中的位置
     *
     * @param group_id
     * @param member_code
     * @return
     */
    public int getMemberDataPosition(long group_id, String member_code) {

        String m = "";
        // A null member code is bound as the empty string, because Android's query throws on a
        // null bind argument.
        if (member_code != null){
            m = member_code;
        }
        String CommandList = BLEGroupItemDB.group_id + " = ?" + " and " + memberCode + " = ?";

        Cursor c = getDb().query(TABLE_NAME, null, CommandList, new String[]{ String.valueOf(group_id),m }, null, null, null, null);

        int count_post = 0;
        if (c.moveToFirst()) {
            BLEGroupItemData itemFilter = getData(c);
            // The stored index becomes a zero-based position: index 1 gives 0 and index 4 gives 3.
            // No match also gives 0, the same as index 1.
            count_post = itemFilter.getIndex() - 1;
        }

        //只會取出一筆資料
        c.close();



        return count_post;
    }


    /**
     * get same member item
     *
     * @param memberData
     * @return
     */
    public ArrayList<BLEGroupItemData> getSameMemberCodeItem(MemberData memberData){

        String CommandList = memberCode + " = ?";

        // Rows are matched by the encoded member code across every group and account.
        Cursor c = getDb().query(TABLE_NAME, null, CommandList, new String[]{ memberData.getMemberCode_Encode() }, null, null, null, null);


        ArrayList<BLEGroupItemData> list = new ArrayList<>();
        if (c.moveToFirst()){
            while (!c.isAfterLast()) {

                BLEGroupItemData itemFilter = getData(c);
                list.add(itemFilter);

                c.moveToNext();
            }
        }

        c.close();

        return list;
    }







    /**
     * 刪除認領位置
     *
     * @param group_id
     */

    public void setDeleteItem(long group_id) {
        // This removes every row of the group, whether bound or not.
        getDb().delete(TABLE_NAME, BLEGroupItemDB.group_id + " = ? ", new String[]{ String.valueOf(group_id)});

    }



    /**
     * 取得已綁定的數量
     *
     * @param group_id
     * @return
     */

    public int getBindCount(long group_id) {
        int deletePoint = 0;


        String CommandList = BLEGroupItemDB.group_id + " = ?" + " AND " + memberCode + " != ?";
        Cursor c = getDb().query(TABLE_NAME, null, CommandList, new String[]{ String.valueOf(group_id),""}, null, null, null, null);

        if (c.moveToFirst()) {
            // getCount is read only after moveToFirst succeeds, so an empty result stays 0; for
            // example, three rows with non-empty member codes give 3.
            deletePoint = c.getCount();
        }
        c.close();

        return deletePoint;

    }




    /**
     * 取出全部group項目
     *
     * @return MDlist List
     */

    public ArrayList<BLEGroupItemData> getAllBLEGroupItem() {

        ArrayList<BLEGroupItemData> MDlist = new ArrayList<>();

        String Command = group_id +" != ?";
        // Rows with group id 0 are excluded here; those are the rows setClearDynamicTemporaryItem
        // removes.
        Cursor cc = getDb().query(TABLE_NAME, null, Command, new String[]{"0"},null, null, null);

        if (cc.moveToFirst()){
            while (!cc.isAfterLast()) {

                MDlist.add(getData(cc));

                cc.moveToNext();
            }
        }
        cc.close();


        return MDlist;
    }




    /**
     * 把cursor的資料放入data裡面
     *
     * @param cursor
     * @return
     */
    public BLEGroupItemData getData(Cursor cursor) {
        BLEGroupItemData data = new BLEGroupItemData();

        data.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow(IndexNum)));
        data.setGroup_id(cursor.getLong(cursor.getColumnIndexOrThrow(group_id)));
        data.setMemberCode(cursor.getString(cursor.getColumnIndexOrThrow(memberCode)));
        data.setBind_ble(cursor.getString(cursor.getColumnIndexOrThrow(bind_ble)));
        data.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(account)));

        return data;
    }

    /**
     * 把data資料放入Contentvalues裡面
     *
     * @param data
     * @return
     */
    public ContentValues toContentValues(BLEGroupItemData data) {
        ContentValues cv = new ContentValues();

        cv.put(IndexNum, data.getIndex());
        cv.put(group_id, data.getGroup_id());
        cv.put(memberCode, data.getMemberCode_Encode());
        cv.put(bind_ble, data.getBind_ble());
        cv.put(account, data.getAccount_Encode());

        return cv;
    }




    //重建資料表
    public void setBuild() {
        // The table is dropped and recreated through BaseDB, which loses all rows; getDb reopens
        // the connection first if it was closed.
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildBLE_GroupItem(db);
    }


    public void deleteAll(){
        // This removes every row but keeps the table definition.
        getDb().execSQL("delete from "+ TABLE_NAME);


    }


    public void setWriteAccountName(String account){

        SQLiteDatabase db = getDb();
        String Command = BLEGroupItemDB.group_id + " != ?";
        // Every row outside group 0 is read and given the new account, then written back through
        // insertMultipleData. insertData matches on index and group id, so each existing row is
        // updated in place, and toContentValues stores the account in encoded form.
        Cursor cc = db.query(BLEGroupItemDB.TABLE_NAME, null, Command, new String[]{String.valueOf(0)}, null, null, null, null);
        ArrayList<BLEGroupItemData> list = new ArrayList<>();
        if (cc.getCount() > 0) {
            for (int n=0;n<cc.getCount();n++) {

                // Rows are read by absolute position, so the list follows the cursor's order.
                cc.moveToPosition(n);
                BLEGroupItemData pointData = getData(cc);
                pointData.setAccount(account);
                list.add(pointData);

            }
            insertMultipleData(list);
        }
        cc.close();

    }



    /**
     * clear ble group
     *
     */

    public void setClearDynamicTemporaryItem() {

        // Only the rows with group id 0 are deleted, which leaves every other group intact.
        getDb().delete(BLEGroupItemDB.TABLE_NAME, BLEGroupItemDB.group_id + " = ? ", new String[]{String.valueOf(0)});

    }
}
