/*
 * Stores and reads app members in the SQLite table "member", turning MemberData objects into rows
 * through toContentValues and rows back into objects through setData. Writes match on the encoded
 * member code (insert or update) or on the row id. The same handle serves reads and writes and is
 * reopened on demand after close. A single is_current flag picks the active member: cancelBefore
 * clears the current holder before setCurrent or setDefultCurrent marks another row. A guest row
 * with account "spoz_guest" serves as the fallback member. Income changes update the stored total
 * and add a record through IncomeDataDB.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.IncomeData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;

public class MemberDataDB {
    /**
     * Opened in the constructor and set to null by close; every method other than
     * insertMultipleData's guard reaches it through getDb, which reopens it on demand.
     */
    private SQLiteDatabase db;
    /**
     * Owns the connection and builds the table again for setPrimaryKeyReturnZero; cleared by close
     * and rebuilt lazily by getDbHelper.
     */
    private BaseDB dbHelper;
    /**
     * Context from the constructor; getContext falls back to the current activity only when this
     * is null.
     */
    private Context mContext;

    static final String TABLE_NAME = "member";
    static final String ID = "id";
    static final String COMMUNITY_ID = "community_id";
    static final String ACCOUNT = "account";
    static final String MEMBER_CODE = "member_code";
    static final String MEMBER_ID = "member_id";
    static final String AREA_NAME = "area_name";
    static final String PASSWORD = "password";
    static final String NAME = "name";
    static final String GENDER = "gender";
    static final String HEIGHT = "height";
    static final String WEIGHT = "weight";
    static final String HEIGHT_UNIT = "height_unit";
    static final String WEIGHT_UNIT = "weight_unit";
    static final String BIRTHDAY = "birthday";
    static final String LIVE_VIDEO = "live_video";
    static final String IMPERIAL_UNIT = "imperial_unit";
    static final String LEVEL = "level";
    static final String INCOME = "income";
    static final String OFFLINE = "offline";
    static final String PHOTO_PATH = "photo_path";
    static final String SYNC_TIME = "sync_time";
    static final String IS_ADD = "is_add";
    static final String IS_UPLOAD = "is_upload";
    static final String IS_DELETE = "is_delete";
    static final String IS_CURRENT = "is_current";
    static final String INS_UPLOAD = "ins_upload";
    static final String MemberStatus = "member_status";
    static final String BlePair = "ble_pair";
    static final String Area_Member_Id = "area_member_id";
    static final String Is_Able = "Is_Able";
    private String TAG = "MemberDataDB";

    /**
     * getReadableDatabase normally hands back a writable database, which is why the inserts,
     * updates and deletes below can use this same handle.
     */
    public MemberDataDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    /**
     * Nulls both references after closing them, so a later call that goes through getDb opens a
     * fresh helper and database instead of using a closed one.
     */
    public void close() {
        db.close();
        dbHelper.close();
        db = null;
        dbHelper = null;
    }

    /**
     * Used only when the helper has to be rebuilt after close; the constructor's context wins
     * whenever it was non-null.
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
     * Adds the guest row once. The check also passes when any row holds the fixed literal account
     * in accountExists, so such a row blocks the insert as well.
     */
    public void initGuestMember() {
        if (!accountExists(ApiEncrypt.encryptData("spoz_guest"))) {
            MemberData member = new MemberData();
            member.setName("Guest");
            member.setAccount("spoz_guest");
            member.setMemberCode("spoz_guest");
            member.setPassword("");
            member.setGender(0);
            member.setBirthday("1942-1-1");
            member.setHeight(160);
            member.setWeight(60);
            member.setHeightUnit(0);
            member.setWeightUnit(0);
            member.setCommunityId("0");
            member.setLiveVideo(false);
            member.setOffline(true);
            member.setLevel(0);
            member.setTotalIncome(0);
            member.setPhotoPath(null);
            member.setSyncTime(Calendar.getInstance().getTime());
            member.setCurrent(true);
            member.setImperialUnit(false);
            member.setMember_status("");
            member.setIs_Able(1);
            insertData(member);
        }
    }

    /**
     * Upserts by encoded member code. When the code already exists, the row is updated unless
     * Global.IsTOP is set; in that case nothing is written and true is still returned. When the
     * code is new, the row is inserted with add, upload, delete and able flags forced and area
     * member id set to "1".
     */
    public boolean insertData( MemberData data ) {
        Boolean result = true;
        boolean exist = memberExists(data.getMemberCode_Encode());
        if (exist) {
            if (MyVariable.deBugMode) {
                android.util.Log.d("測試存在", "arenName=" + data.getAreaName_Encode());
            }
            if (MyVariable.deBugMode) {
                android.util.Log.d("測試存在", "memberCode=" + data.getMemberCode_Encode());
            }
            if (MyVariable.deBugMode) {
                android.util.Log.d("測試存在", "memberCode=" + data.getName_Ecode());
            }
            if (MyVariable.deBugMode) {
                android.util.Log.d("測試存在", "memberCode=" + data.getId());
            }
            // Under IsTOP an existing member is kept as it is, and result stays at its initial
            // true.
            if (!Global.IsTOP) {
                if (updateData(data)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            // These puts overwrite the flags that toContentValues copied from data, so a new row
            // always starts as added, not uploaded, not deleted and enabled, whatever the object
            // held.
            ContentValues values = toContentValues(data);
            values.put(IS_ADD, true);
            values.put(IS_UPLOAD, false);
            values.put(IS_DELETE, false);
            values.put(Is_Able, 1);
            values.put(Area_Member_Id, "1");
            if (MyVariable.deBugMode) {
                android.util.Log.d("測試不存在新增1209", "getMemberCode=" + data.getMemberCode_Encode());
            }
            if (MyVariable.deBugMode) {
                android.util.Log.d("測試不存在新增1209", "arenName=" + data.getAreaName_Encode());
            }
            if (MyVariable.deBugMode) {
                android.util.Log.d("測試不存在新增1209", "insUpload=" + data.getInsUpload());
            }
            if (MyVariable.deBugMode) {
                android.util.Log.d("測試 values", values.toString());
            }
            long rowId = getDb().insert(TABLE_NAME, null, values);
            // SQLiteDatabase.insert reports failure, such as a constraint violation, by returning
            // -1 instead of throwing.
            if (rowId == -1) {
                result = false;
            } else {
                result = true;
            }
            values.clear();
        }

        return result;
    }

    /**
     * Writes a list inside one transaction, so either all rows commit or, on an exception, none
     * do. It mutates every MemberData passed in. Returns false when the list is null or empty, or
     * when db was nulled by close; in that last case the guard reads the field directly and does
     * not reopen.
     */
    public boolean insertMultipleData( ArrayList<MemberData> members ) {
        boolean result = true;
        if (db != null && ( ( getDb().isOpen() ) ) && members != null && !members.isEmpty()) {
            // Rows that fail to insert or update set result to false but do not abort the batch.
            // Only a thrown exception skips setTransactionSuccessful, which rolls back every row
            // and gives false.
            getDb().beginTransaction();
            try {
                for (MemberData member : members) {
                    // Code and account are stored back in their encoded form before the existence
                    // check and the row mapping run.
                    member.setMemberCode(member.getMemberCode_Encode());
                    member.setAccount(member.getAccount_Encode());
                    // Each row written here loses its current mark and is flagged added, not
                    // uploaded, not deleted and enabled. insUpload "1" also keeps the
                    // Integer.valueOf in toContentValues from failing.
                    member.setCurrent(false);
                    member.setAdd(true);
                    member.setUpload(false);
                    member.setDelete(false);
                    member.setIs_Able(1);
                    member.setInsUpload("1");
                    boolean exist = memberExists(member.getMemberCode_Encode());
                    if (exist) {
                        if (MyVariable.deBugMode) {
                            android.util.Log.d("測試存在", "arenName=" + member.getAreaName_Encode());
                        }
                        if (MyVariable.deBugMode) {
                            android.util.Log.d("測試存在", "memberCode=" + member.getMemberCode_Encode());
                        }
                        if (MyVariable.deBugMode) {
                            android.util.Log.d("測試存在", "memberName=" + member.getName_Ecode());
                        }
                        if (MyVariable.deBugMode) {
                            android.util.Log.d("測試存在", "memberId=" + member.getId());
                        }
                        // updateData catches only constraint and illegal-state errors. Any other
                        // exception, for example a NumberFormatException from toContentValues,
                        // reaches the catch below and rolls back the whole batch.
                        if (!updateData(member)) {
                            result = false;
                        }
                    } else {
                        ContentValues values = toContentValues(member);
                        if (MyVariable.deBugMode) {
                            android.util.Log.d("測試不存在新增1206", "getMemberCode=" + member.getMemberCode_Encode());
                        }
                        if (MyVariable.deBugMode) {
                            android.util.Log.d("測試不存在新增1206", "arenName=" + member.getAreaName_Encode());
                        }
                        if (MyVariable.deBugMode) {
                            android.util.Log.d("測試不存在新增1206", "insUpload=" + member.getInsUpload());
                        }
                        if (MyVariable.deBugMode) {
                            android.util.Log.d("測試 values", values.toString());
                        }
                        long rowId = getDb().insert(TABLE_NAME, null, values);
                        if (rowId == -1) {
                            result = false;
                        }
                        values.clear();
                    }
                }
                getDb().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                getDb().endTransaction();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Updates every row whose member_code equals the encoded code. update returns a row count, so
     * rowId stays -1 only when one of the two caught exceptions fired; no matching row still
     * returns true. Other exceptions, such as a bad insUpload number in toContentValues, propagate
     * to the caller.
     */
    public boolean updateData( MemberData data ) {
        ContentValues values = toContentValues(data);
        long rowId = -1;
        try {
            rowId = getDb().update(TABLE_NAME, values, MEMBER_CODE + " = ?", new String[] { data.getMemberCode_Encode() });
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException ex) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        values.clear();

        return rowId != -1;
    }

    /**
     * Same as updateData but keyed on the primary key. A MemberData that was never loaded from a
     * row has whatever id its class defaults to, and then matches nothing.
     */
    public boolean updateDataByID( MemberData data ) {
        ContentValues values = toContentValues(data);
        long rowId = -1;
        try {
            rowId = getDb().update(TABLE_NAME, values, ID + " = ?", new String[] { String.valueOf(data.getId()) });
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException ex) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        values.clear();

        return rowId != -1;
    }

    /**
     * Matches the guest by either the encrypted or the plain account string. It returns an empty
     * MemberData, never null, when no guest row exists, which setDefultCurrent relies on.
     */
    public MemberData getGuestData() {
        Cursor cursor = getDb().query(TABLE_NAME, null, ACCOUNT + "=? or " + ACCOUNT + "=?",
                new String[] { ApiEncrypt.encryptData("spoz_guest"), "spoz_guest" }, null, null, null);

        MemberData member = new MemberData();
        if ( cursor.moveToFirst() ) {
            member = setData(cursor);
        }
        cursor.close();

        return member;
    }

    /**
     * Lists every non-guest row, newest id first. The argument plays no part in the query.
     */
    public ArrayList<MemberData> getDatas( String _mail ) {
        Cursor cursor = getDb().query(TABLE_NAME, null, ACCOUNT + "!='spoz_guest'", null, null, null, ID + " DESC");
        ArrayList<MemberData> members = new ArrayList<>();
        for ( int i = 0 ; i < cursor.getCount() ; ++i ) {
            cursor.moveToPosition(i);
            members.add(setData(cursor));
        }
        cursor.close();

        return members;
    }

    /**
     * Only rows whose is_delete column is 0 are returned; the account must be given in the same
     * form it was stored in.
     */
    public ArrayList<MemberData> getDataByAccount( String mail ) {
        Cursor cursor = getDb().query(TABLE_NAME, null, ACCOUNT + "=?" + " and " + IS_DELETE + "=?", new String[] { mail, "0" }, null, null, null);
        ArrayList<MemberData> members = new ArrayList<>();
        for ( int i = 0 ; i < cursor.getCount() ; ++i ) {
            cursor.moveToPosition(i);
            members.add(setData(cursor));
        }
        cursor.close();

        return members;
    }

    /**
     * Picks the newest row for the account (ID DESC, limit 1) whose name differs from guestName.
     * In community mode rows named "Guest" are skipped; otherwise only empty names are. Returns
     * null when nothing matches.
     */
    public MemberData getMaxIdDatas(String mail) {
        String guestName  = Global.IsCommunity ? "Guest" : "";
        Cursor cursor = getDb().query(TABLE_NAME, null, ACCOUNT + " = ?" + " and " + NAME + " !=? ",
                new String[] { mail, guestName }, null, null, ID + " DESC", "1");
        MemberData data;
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            data = setData(cursor);
            if (MyVariable.deBugMode) {
                Log.d(TABLE_NAME, "getMaxIdDatas id=" + data.getId());
            }
            if (MyVariable.deBugMode) {
                Log.d(TABLE_NAME, "getMaxIdDatas areaName=" + data.getAreaName_Encode());
            }
            if (MyVariable.deBugMode) {
                Log.d(TABLE_NAME, "getMaxIdDatas memberCode=" + data.getMemberCode_Encode());
            }
            cursor.close();
            return data;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * First row with this id, or null.
     */
    public MemberData getMember( int memberId ) {
        Cursor cursor = getDb().query(TABLE_NAME, null, ID + "=?", new String[] { String.valueOf(memberId) }, null, null, null);
        MemberData data;
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            data = setData(cursor);
            cursor.close();
            return data;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Looks up by member_code exactly as passed, so the caller must pass the stored (encoded)
     * form; null when absent.
     */
    public MemberData getMember( String memberCode ) {
        Cursor cursor = getDb().query(TABLE_NAME, null, MEMBER_CODE + "=?", new String[] { memberCode }, null, null, null);
        MemberData data;
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            data = setData(cursor);
            cursor.close();
            return data;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns 0 when the code is not found; callers cannot tell this apart from a row whose id is
     * 0.
     */
    public int getMemberId( String memberCode ) {
        Cursor cursor = getDb().query(TABLE_NAME, null, MEMBER_CODE + "=?", new String[] { memberCode }, null, null, null);
        int memberId = 0;
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            memberId = setData(cursor).getId();
        }
        cursor.close();
        return memberId;
    }

    /**
     * Returns the id of the first row with this account, or 0 when none.
     */
    public int getMemberIdByEmail( String memberEmail ) {
        Cursor cursor = getDb().query(TABLE_NAME, null, ACCOUNT + "=?", new String[] { memberEmail }, null, null, null);
        int memberId = 0;
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            memberId = setData(cursor).getId();
        }
        cursor.close();
        return memberId;
    }

    /**
     * True when any member row is paired with this Bluetooth name.
     */
    public boolean getBlePairName( String name ) {
        Cursor cursor = getDb().query(TABLE_NAME, null, BlePair + "=?", new String[] { name }, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Returns an empty MemberData rather than null when no row carries this pair name.
     */
    public MemberData getBlePairNameMember( String name ) {
        MemberData data = new MemberData();
        Cursor cursor = getDb().query(TABLE_NAME, null, BlePair + "=?", new String[] { name }, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            data = setData(cursor);
        }
        cursor.close();

        return data;
    }

    /**
     * Sets only the ble_pair column on rows with this member code. Like updateData, it returns
     * false only when a caught exception fired.
     */
    public boolean setBlePairName(String memberCode, String name) {
        ContentValues values = new ContentValues();
        values.put(BlePair, name);
        long rowId = -1;
        try {
            rowId = getDb().update(TABLE_NAME, values, MEMBER_CODE + "=?", new String[] { String.valueOf(memberCode) });
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException ex) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        values.clear();

        return rowId != -1;
    }

    /**
     * SQL treats NULL != '' as unknown, so rows whose ble_pair is NULL are left out along with
     * empty ones; only members with a real pair name are listed.
     */
    public ArrayList<MemberData> getPairTotal() {
        ArrayList<MemberData> memberList = new ArrayList<>();
        Cursor cursor = getDb().query(TABLE_NAME, null, BlePair+" != '' ",  null, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                memberList.add(setData(cursor));
            }
        }
        cursor.close();

        return memberList;
    }

    /**
     * The selection is passed through as written, so values belong in selectArgs; a null selection
     * returns every row.
     */
    public ArrayList<MemberData> getDatasWhere(String selection, String[] selectArgs) {
        Cursor cursor = getDb().query(TABLE_NAME, null, selection, selectArgs, null, null, null);
        ArrayList<MemberData> members = new ArrayList<>();
        for ( int i = 0 ; i < cursor.getCount() ; ++i ) {
            cursor.moveToPosition(i);
            members.add(setData(cursor));
        }
        cursor.close();

        return members;
    }

    /**
     * Writes only member_status; the true/false result has the same meaning as in setBlePairName.
     */
    public boolean setMemberStatus(String memberCode , String status) {
        ContentValues values = new ContentValues();
        values.put(MemberStatus, status);
        long rowId = -1;
        try {
            rowId = getDb().update(TABLE_NAME, values, MEMBER_CODE + "=?", new String[] { String.valueOf(memberCode) });
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException ex) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        values.clear();

        return rowId != -1;
    }

    /**
     * When no row has this id, the defaults stay in place: live video off, offline on, metric,
     * level 0. Offline defaults to true, matching what toContentValues always stores.
     */
    public SettingData getSettingData(int memberId) {
        Cursor cursor = getDb().query(TABLE_NAME, null, ID + "=" + memberId, null, null, null, null, null);
        boolean liveVideo = false, offline = true , isImperialUnit = false;
        int level = 0;
        if (MyVariable.deBugMode) {
            Log.d("009", "1 isImperialUnit=" + isImperialUnit);
        }
        if ( cursor.moveToFirst() ) {
            liveVideo = cursor.getInt(cursor.getColumnIndexOrThrow(LIVE_VIDEO)) == 1;
            isImperialUnit = cursor.getInt(cursor.getColumnIndexOrThrow(IMPERIAL_UNIT)) == 1;
            level = cursor.getInt(cursor.getColumnIndexOrThrow(LEVEL));
            offline = cursor.getInt(cursor.getColumnIndexOrThrow(OFFLINE)) == 1;
            if (MyVariable.deBugMode) {
                Log.d("009", "2 isImperialUnit=" + isImperialUnit);
            }
        }
        SettingData data = new SettingData();
        data.setLiveVideo(liveVideo);
        data.setImperialUnit(isImperialUnit);
        data.setLevel(level);
        data.setOffline(offline);
        cursor.close();
        return data;
    }

    /**
     * Writes the four setting columns for one id; offline comes from data here, unlike
     * toContentValues, which always forces it to true.
     */
    public boolean setSettingData(int memberId, SettingData data) {
        ContentValues values = new ContentValues();
        values.put(LIVE_VIDEO, data.isLiveVideo());
        values.put(LEVEL, data.getLevel());
        values.put(OFFLINE, data.isOffline());
        values.put(IMPERIAL_UNIT, data.isImperialUnit());
        long rowId = -1;
        try {
            rowId = getDb().update(TABLE_NAME, values, ID + "=" + memberId, null);
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException ex) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        values.clear();

        return rowId != -1;
    }

    /**
     * Read-modify-write of the running total: with 120 stored and amount 30, the row gets 150, an
     * income record of 30 is inserted, and 150 is returned. Returns -1 without writing when
     * IncomeData.canGotIncome refuses. A caught update error is only logged; the record is still
     * added and the sum returned.
     */
    public int addIncome(int memberId, int amount, int incomeType, long time) {
        if ( !IncomeData.canGotIncome(memberId) ) {
            return -1;
        }

        int income = getIncome(memberId) + amount;
        ContentValues values = new ContentValues();
        values.put(INCOME, income);
        try {
            getDb().update(TABLE_NAME, values, ID + "=" + memberId, null);
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, e.getMessage());
            }
        } catch (IllegalStateException ex) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ex.getMessage());
            }
        }
        values.clear();

        IncomeData data = new IncomeData();
        data.setMemberId(memberId);
        data.setIncome(amount);
        data.setIncomeType(incomeType);
        data.setGotIncomeTimestamp(time);
        // Goes through dbHelper directly, so this needs the helper still open; a separate
        // IncomeDataDB is opened and closed for the single insert.
        IncomeDataDB db = new IncomeDataDB(dbHelper.getContext());
        db.insertData(data);
        db.close();

        return income;
    }

    /**
     * Returns 0 both for a missing row and for a stored total of 0.
     */
    public int getIncome(int memberId) {
        Cursor cursor = getDb().query(TABLE_NAME, null, ID + "=" + memberId, null, null, null, null, null);
        int income = 0;
        if ( cursor.moveToFirst() ) {
            income = cursor.getInt(cursor.getColumnIndexOrThrow(INCOME));
        }
        cursor.close();

        return income;
    }

    /**
     * Matches the given account or the fixed literal account, so any row holding that literal
     * makes this return true for every argument.
     */
    public boolean accountExists( String account ) {
        Cursor cursor = getDb().query(TABLE_NAME, null, ACCOUNT + "=? or account = 'WuvQn3kS43st3b5bTBdtoA=='", new String[] { String.valueOf(account) }, null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Checks member_code exactly as passed; insertData and insertMultipleData pass the encoded
     * code to match what toContentValues stores.
     */
    public boolean memberExists( String memberCode ) {
        Cursor cursor = getDb().query(TABLE_NAME, null, MEMBER_CODE + " = ? ", new String[] { memberCode }, null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();

        if (MyVariable.deBugMode) {
            Log.d("1206", "會員是否存在 memberCode=" + memberCode + " exist=" + exists);
        }

        return exists;
    }

    /**
     * Deletes by primary key; an unknown id deletes nothing and raises no error.
     */
    public void deleteData( int memberId ) {
        getDb().delete(TABLE_NAME, ID + " = ? ", new String[] { "" + memberId });
    }

    /**
     * Builds a MemberData from the cursor's current row, so the caller must position the cursor
     * first. getColumnIndexOrThrow throws IllegalArgumentException if the table lacks any of these
     * columns. Offline is not read back here.
     */
    private MemberData setData( Cursor cursor ) {
        MemberData member = new MemberData();
        member.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
        member.setMemberCode(cursor.getString(cursor.getColumnIndexOrThrow(MEMBER_CODE)));
        member.setMemberId(cursor.getString(cursor.getColumnIndexOrThrow(MEMBER_ID)));
        member.setCommunityId(cursor.getString(cursor.getColumnIndexOrThrow(COMMUNITY_ID)));
        member.setAreaName(cursor.getString(cursor.getColumnIndexOrThrow(AREA_NAME)));
        member.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
        member.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(PASSWORD)));
        member.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
        member.setGender(cursor.getInt(cursor.getColumnIndexOrThrow(GENDER)));
        member.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(HEIGHT)));
        member.setWeight(cursor.getInt(cursor.getColumnIndexOrThrow(WEIGHT)));
        member.setHeightUnit(cursor.getInt(cursor.getColumnIndexOrThrow(HEIGHT_UNIT)));
        member.setWeightUnit(cursor.getInt(cursor.getColumnIndexOrThrow(WEIGHT_UNIT)));
        member.setBirthday(cursor.getString(cursor.getColumnIndexOrThrow(BIRTHDAY)));
        member.setLiveVideo(cursor.getInt(cursor.getColumnIndexOrThrow(LIVE_VIDEO)) == 1);
        member.setImperialUnit(cursor.getInt(cursor.getColumnIndexOrThrow(IMPERIAL_UNIT)) == 1);
        member.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow(LEVEL)));
        member.setTotalIncome(cursor.getInt(cursor.getColumnIndexOrThrow(INCOME)));
        member.setPhotoPath(cursor.getString(cursor.getColumnIndexOrThrow(PHOTO_PATH)));
        member.setSyncTime(cursor.getString(cursor.getColumnIndexOrThrow(SYNC_TIME)));
        // The add, upload and delete flags treat any positive value as true, while live video,
        // imperial unit and current need exactly 1.
        member.setAdd(cursor.getInt(cursor.getColumnIndexOrThrow(IS_ADD)) > 0);
        member.setUpload(cursor.getInt(cursor.getColumnIndexOrThrow(IS_UPLOAD)) > 0);
        member.setDelete(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DELETE)) > 0);
        member.setCurrent(cursor.getInt(cursor.getColumnIndexOrThrow(IS_CURRENT)) == 1);
        member.setInsUpload(cursor.getString(cursor.getColumnIndexOrThrow(INS_UPLOAD)));
        member.setMember_status(cursor.getString(cursor.getColumnIndexOrThrow(MemberStatus)));
        member.setBlePair(cursor.getString(cursor.getColumnIndexOrThrow(BlePair)));
        member.setIs_Able(cursor.getInt(cursor.getColumnIndexOrThrow(Is_Able)));
        member.setArea_Member_Id(cursor.getString(cursor.getColumnIndexOrThrow(Area_Member_Id)));

        return member;
    }

    /**
     * Maps a MemberData onto every column except id, which SQLite assigns. Account, member code,
     * area name and name are taken in encoded form. Offline is always stored as true.
     */
    public ContentValues toContentValues( MemberData data ) {
        ContentValues values = new ContentValues();
        values.put(COMMUNITY_ID, data.getCommunityId());
        values.put(ACCOUNT, data.getAccount_Encode());
        values.put(MEMBER_CODE, data.getMemberCode_Encode());
        values.put(MEMBER_ID, data.getMemberId());
        values.put(AREA_NAME, data.getAreaName_Encode());
        values.put(PASSWORD, data.getPassword());
        values.put(NAME, data.getName_Ecode());
        values.put(GENDER, data.getGender());
        values.put(HEIGHT, data.getHeight());
        values.put(WEIGHT, data.getWeight());
        values.put(HEIGHT_UNIT, data.getHeightUnit());
        values.put(WEIGHT_UNIT, data.getWeightUnit());
        values.put(BIRTHDAY, data.getBirthday());
        values.put(LIVE_VIDEO, data.isLiveVideo());
        values.put(LEVEL, data.getLevel());
        values.put(OFFLINE, true);
        values.put(INCOME, data.getTotalIncome());
        values.put(PHOTO_PATH, data.getPhotoPath());
        values.put(SYNC_TIME, data.getSyncTime());
        values.put(IS_ADD, data.isAdd());
        values.put(IS_UPLOAD, data.isUpload());
        values.put(IS_DELETE, data.isDelete());
        // Integer.valueOf throws NumberFormatException when insUpload is null or not numeric, so
        // callers must set it first, as insertMultipleData does with "1".
        values.put(INS_UPLOAD, Integer.valueOf(data.getInsUpload()));
        values.put(IS_CURRENT, data.getCurrent());
        values.put(BlePair, data.getBlePair());
        values.put(Is_Able, data.getIs_Able());
        values.put(Area_Member_Id, data.getArea_Member_Id());

        return values;
    }

    /**
     * Clears the current holder, then marks a new one: the newest non-guest row of the logged-in
     * account, or the guest. If the account has no row, the guest is used. getGuestData never
     * returns null, so the final update always runs, though an empty object matches no row by id.
     */
    public void setDefultCurrent() {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "20240622 setDefultCurrent()");
        }
        cancelBefore();
        // Built from mContext directly, not through getContext.
        LoginDataDB loginDB = new LoginDataDB(mContext);

        MemberData data;
        if (loginDB.isLogin()) {
            String mail = loginDB.getData().getAccount_Encode();
            data = getMaxIdDatas(mail);
        } else {
            data =  getGuestData();
        }
        if ( data == null ) {
            data = getGuestData();
        }
        data.setCurrent(true);
        updateDataByID(data);
        loginDB.close();
    }

    /**
     * Clears the previous current member first, then writes data back by its id with the flag set.
     * data must carry the id of an existing row.
     */
    public void setCurrent(MemberData data) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "20240622 setCurrent() data=" + data);
        }
        cancelBefore();
        data.setCurrent(true);
        updateDataByID(data);
    }

    /**
     * Returns the guest row, matched by encrypted account or the fixed literal. If neither exists,
     * it builds and inserts a guest and returns that object, which has no row id from the
     * database.
     */
    public MemberData getCustomMember() {
        Cursor cursor = getDb().query(TABLE_NAME,null, ACCOUNT + " =? or " + ACCOUNT + " =? ", new String[]{ApiEncrypt.encryptData("spoz_guest") , "WuvQn3kS43st3b5bTBdtoA==" } , null,null, null);
        MemberData member;

        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            member = setData(cursor);
        } else {
            member = new MemberData();
            member.setName("Guest");
            member.setAccount("spoz_guest");
            member.setMemberCode("spoz_guest");
            member.setPassword("");
            member.setGender(0);
            member.setBirthday("1942-1-1");
            member.setHeight(160);
            member.setWeight(60);
            member.setHeightUnit(0);
            member.setWeightUnit(0);
            member.setCommunityId("0");
            member.setLiveVideo(false);
            member.setOffline(true);
            member.setLevel(0);
            member.setTotalIncome(0);
            member.setPhotoPath(null);
            member.setSyncTime(Calendar.getInstance().getTime());
            member.setCurrent(true);
            member.setImperialUnit(false);
            member.setMember_status("");
            member.setIs_Able(1);
            insertData(member);
        }
        cursor.close();
        return member;
    }

    /**
     * Returns the first non-guest row flagged current. It excludes the plain "spoz_guest" account
     * and the fixed literal, and returns null only when no other rows exist.
     */
    public MemberData getCurrentMember() {
        Cursor cursor = getDb().query(TABLE_NAME, null, ACCOUNT + " !=? and " + ACCOUNT + " !=? and " + IS_CURRENT + " =? ", new String[]{"spoz_guest" , "WuvQn3kS43st3b5bTBdtoA==", "1"}, null, null, null);
        MemberData member = null;

        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            member = setData(cursor);
        }

        // No member marked current: fall back to the oldest non-current one
        if (member == null) {
            cursor.close();
            cursor = getDb().query(TABLE_NAME, null, ACCOUNT + " !=? and " + ACCOUNT + " !=? and " + IS_CURRENT + " =? ", new String[]{"spoz_guest" , "WuvQn3kS43st3b5bTBdtoA==", "0" }, null, null, ID);

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                member = setData(cursor);
            }
        }
        cursor.close();

        return member;
    }

    /**
     * Empties the table while keeping its schema.
     */
    public void deleteAll() {
        getDb().execSQL("delete from " + TABLE_NAME);
    }

    /**
     * Because getCurrentMember can fall back to a member not flagged current, this may rewrite a
     * row whose flag was already 0; with no members it does nothing.
     */
    public void cancelBefore() {
        MemberData member = getCurrentMember();
        if ( member != null ) {
            member.setCurrent(false);
            updateDataByID(member);
        }
    }

    /**
     * Drops the table and has the helper create it again on the same handle, so all rows are lost
     * and id numbering starts over.
     */
    public void setPrimaryKeyReturnZero() {
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildMemberData(db);
    }

    /**
     * Re-enables each non-deleted row of the account by passing it through insertMultipleData. The
     * batch also clears is_current, so the account's current mark is lost.
     */
    public void setWriteIsAbleState(String account) {
        ArrayList<MemberData> memberList = getDataByAccount(account);
        for (MemberData member : memberList) {
            member.setIs_Able(1);
        }
        insertMultipleData(memberList);
    }
}
