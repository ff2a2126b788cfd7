/*
 * Keeps per-language topic names and introductions in the topicName table, one row per topic_code
 * and language pair. insertData upserts by that pair and getLanguage reads one row back.
 * getTopic_name and getTopic_introduction split that row into two MultiLanguageData values, which
 * TopicAreaDB uses to attach localized text to each topic. Each instance opens its own BaseDB
 * helper; TopicAreaDB creates one per read and closes it afterwards.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MultiLanguageData;
import com.belnezo.spoz.data.TopicNameData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class TopicNameDB {
    private BaseDB dbHelper;
    private SQLiteDatabase db;

    private Context mContext = null;

    public TopicNameDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();  //取回可讀寫的連線
        mContext = context;
    }

    /**
     * Unlike the getters, close uses db and dbHelper directly and then nulls them, so call it once
     * per open instance.
     */
    public void close() {
        //關閉資料庫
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

    /**
     * Reopens after close, so every method except close keeps working on a closed instance.
     */
    private SQLiteDatabase getDb() {
        if (db == null) {
            db = getDbHelper().getReadableDatabase();
        }
        //取回可讀寫的連線
        return db;
    }
    static final String TABLE_NAME = "topicName";//table名稱
    static final String TOPIC_CODE = "topic_code";
    static final String LANGUAGE = "language";
    static final String TOPIC_NAME = "topic_name";
    static final String TOPIC_INTRODUCTION_NAME = "topic_introduction_name";


    /*新增一筆Topic Name資料*/
    public boolean insertData(String topic_code,MultiLanguageData mainData,MultiLanguageData introductData) {
        // Both MultiLanguageData arguments must be non-null. The row's language comes from
        // mainData only, so introductData's language is not stored.
        ContentValues cv = toContentValues(topic_code,mainData,introductData);
        boolean checkTopicNameData=true;
        //新增主資料
        if (checkTopicLanguageIsExist(topic_code,mainData.getLanguage())) {
            checkTopicNameData=updateData(cv, topic_code,mainData.getLanguage());
        } else {
            checkTopicNameData=(getDb().insert(TABLE_NAME, null, cv)!=-1);
        }
        cv.clear();
        return checkTopicNameData;
    }

    private boolean checkTopicLanguageIsExist(String topic_code,String language) {
        String selection = TOPIC_CODE + " = ? AND " + LANGUAGE + " = ?";

        //依據條件顯示資料
        Cursor cursor = getDb().query(TABLE_NAME, null, selection, new String[]{String.valueOf(topic_code), String.valueOf(language)}, null, null, null, null);
        boolean isExist = cursor.moveToFirst();
        cursor.close();
        return isExist;
    }

    public boolean updateData(ContentValues cv,String topic_code,String language)
    {
        long result=-1;
        try {
            // Zero changed rows still counts as success; only a caught constraint or state
            // exception gives false.
            result=getDb().update(TABLE_NAME, cv, TOPIC_CODE + " = ? AND " + LANGUAGE + " = ?", new String[]{String.valueOf(topic_code), String.valueOf(language)});
        }catch (SQLiteConstraintException sce) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, sce.getMessage());
            }
        }catch (IllegalStateException ise) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ise.getMessage());
            }
        }
        cv.clear();
        return result!=-1;
    }

    public ContentValues toContentValues(String topic_code,MultiLanguageData mainData,MultiLanguageData introductData)
    {
        ContentValues cv = new ContentValues();
        cv.put(TOPIC_CODE, topic_code);
        cv.put(LANGUAGE, mainData.getLanguage());
        cv.put(TOPIC_NAME, mainData.getName());
        cv.put(TOPIC_INTRODUCTION_NAME, introductData.getName());
      return cv;
    }

    /**
     * Returns an empty TopicNameData rather than null when nothing matches, so its result can go
     * straight into getTopic_name and getTopic_introduction.
     */
    public TopicNameData getLanguage(String topic_code, String lang) {
        StringBuilder where = new StringBuilder();
        where.append(TOPIC_CODE).append(" = ? AND ").append(LANGUAGE).append(" = ?");
        //依據條件顯示資料
        Cursor cursor = getDb().query(TABLE_NAME, null, where.toString(), new String[]{topic_code, lang }, null, null, null, null);
        TopicNameData data = new TopicNameData();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            data = setData(cursor);
        }
        cursor.close();
        return data;

    }

    public MultiLanguageData getTopic_name(TopicNameData topicNameData){
        MultiLanguageData topic_name = new MultiLanguageData();

        // Language and name are copied as read, so a missing row yields a MultiLanguageData whose
        // fields are left unset.
        String lang = topicNameData.getTopic_lang();
        topic_name.setLanguage(lang);
        String name = topicNameData.getTopic_name();
        topic_name.setName(name);

        return topic_name;
    }
    public MultiLanguageData getTopic_introduction(TopicNameData topicNameData){
        MultiLanguageData topic_introduction = new MultiLanguageData();

        String lang = topicNameData.getTopic_lang();
        topic_introduction.setLanguage(lang);
        String name = topicNameData.getTopic_introduction_name();
        topic_introduction.setName(name);

        return topic_introduction;
    }

    //取得非指定語言的所有主題名稱資料
    public ArrayList<TopicNameData> getData(String language)
    {
        ArrayList<TopicNameData> arrayList = new ArrayList<>();
        // String.valueOf turns a null language into the text "null", so a null argument matches
        // every row whose language is not that text.
        Cursor cursor=getDb().query(TABLE_NAME,null,LANGUAGE+" != ? ",new String[]{String.valueOf(language)},null,null,null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                arrayList.add(setData(cursor));
            }
        }
        cursor.close();
        return arrayList;
    }




    /**
     * Reads by column name and throws IllegalArgumentException if a column is absent. The cursor
     * must already be positioned on a row.
     */
    public TopicNameData setData(Cursor cs) {
        TopicNameData data=new TopicNameData();
        data.setTopic_code(cs.getString(cs.getColumnIndexOrThrow(TOPIC_CODE)));
        data.setTopic_lang(cs.getString(cs.getColumnIndexOrThrow(LANGUAGE)));
        data.setTopic_name(cs.getString(cs.getColumnIndexOrThrow(TOPIC_NAME)));
        data.setTopic_introduction_name(cs.getString(cs.getColumnIndexOrThrow(TOPIC_INTRODUCTION_NAME)));
        return data;
    }
}
