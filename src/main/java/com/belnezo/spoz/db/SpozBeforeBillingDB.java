/*
 * Records billing entries keyed by email and product token in the SpozBeroreBilling table. The
 * constructor opens a readable database through BaseDB, and lazy getters rebuild the helper and
 * the database whenever those fields are null. insertData calls checkSameProductToken first and
 * writes a row only when no row already has the same email and token. setBuild drops the table and
 * has BaseDB recreate it.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnezo.spoz.data.SpozBeroreBillingData;
import com.belnezo.spoz.library.MyVariable;

public class SpozBeforeBillingDB {
    /**
     * These constants serve both as the ContentValues keys in toContentValues and as the WHERE
     * columns in checkSameProductToken.
     */
    final static String TABLE_NAME = "SpozBeroreBilling";
    final static String email = "email";
    final static String app_name = "app_name";
    final static String platform = "platform";
    final static String startday = "startday";
    final static String endday = "endday";
    final static String orderid = "orderid";
    final static String gmail = "gmail";
    final static String product_token = "product_token";
    private SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;
    public SpozBeforeBillingDB(Context context){
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext=context;
    }
    public void close(){
        db.close();
        dbHelper.close();
    }
   /*---------------------------- 初始化 ---------------------------*/
    private Context getContext(){
        // When no context is held, the current activity's base context is used instead.
        if(mContext==null)
            mContext= MyVariable.NowActivity.getBaseContext();
        return mContext;
    }

    private BaseDB getDbHelper(){
        if(dbHelper==null)
            dbHelper=new BaseDB(getContext());
        return dbHelper;
    }

    private SQLiteDatabase getDb(){
        if(db==null)
            db=getDbHelper().getReadableDatabase();
        return db;
    }
    /*---------------------------- 初始化 ---------------------------*/

    public boolean insertData(SpozBeroreBillingData data){
        // The || short-circuits, so insert runs only when checkSameProductToken found nothing. A
        // duplicate email and token pair returns true without writing, and false comes only from
        // insert returning -1. content is built before the check even when it goes unused.
        boolean isSuccess;
        ContentValues content;
        //-----------------------------------------------------------
        content=toContentValues(data);
        //-----------------------------------------------------------
        //已經有相同的product token時不insert並回傳true
        if( (checkSameProductToken(data.getEmail() ,data.getProduct_token())) ||
            (getDb().insert(TABLE_NAME, null, content)!=-1)  ) {
            isSuccess=true;
        }
        else {
            isSuccess=false;
        }
        //-----------------------------------------------------------
        content.clear();

        return isSuccess;
    }

    //檢查是否已經有
    public boolean checkSameProductToken(String Email,String productToken){
        Cursor cursor;
        String where;
        boolean isExist;
        //-----------------------------------------------------------
        where=email+" = ? and "+product_token+" = ?";
        // Both values are bound as arguments, so the match is plain equality on email and
        // product_token.
        cursor=getDb().query(TABLE_NAME, null, where,new String[]{Email,productToken},null, null,  null,null);
        // moveToFirst is true only when at least one row matched.
        isExist=cursor.moveToFirst();
        cursor.close();
        return isExist;
    }

    /**
     * 把資料轉成ContentValues
     *
     */
    //set 你插入的資料
    private ContentValues toContentValues(SpozBeroreBillingData data) {
        // Maps all eight fields to their columns one to one; insertData writes this map unchanged.
        ContentValues content;
        //-----------------------------------------------------------
        content = new ContentValues();
        //-----------------------------------------------------------
        content.put(email, data.getEmail());
        content.put(app_name, data.getApp_name());
        content.put(platform, data.getPlatform());
        content.put(startday, data.getStartday());
        content.put(endday, data.getEndday());
        content.put(orderid, data.getOrderid());
        content.put(gmail, data.getGmail());
        content.put(product_token, data.getProduct_token());


        //-----------------------------------------------------------
        return content;
    }


    public void setBuild() {
        // Drops the table so that BaseDB can rebuild it empty; getDb() runs first, so db is set
        // when the next line passes it.
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildBeforeBuySpozBillingDB(db);
    }
}
