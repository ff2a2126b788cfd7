/*
 * Stores topic-area rows in the topicArea table of the shared BaseDB database and reads them back
 * as TopicAreaDate objects. Each row is upserted by its topic code. toContentValues and setData
 * map rows in each direction, and the video types are packed into one comma-joined text column.
 * The download methods fetch each topic picture into the app files directory and then write its
 * relative path back into the row. getNoPictureData, which lists rows with an empty or NULL path,
 * therefore measures what is still to be fetched. The read methods that add localized names open a
 * TopicNameDB for the whole read and close it afterwards.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.TopicAreaVideoDate;
import com.belnezo.spoz.data.TopicNameData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

import util.DownloadUtil;

public class TopicAreaDB {
    /**
     * The helper and connection are opened in the constructor, and close() may null them; the
     * getters below reopen them lazily.
     */
    private BaseDB dbHelper;
    private SQLiteDatabase db;
    private Context mContext = null;

    public TopicAreaDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();  //取回可讀寫的連線
        mContext = context;
        // Pictures are saved in a topicArea folder under getFilesDir, while each row stores only
        // the relative "topicArea/<code>.png" path.
        savePath =context.getFilesDir().getAbsolutePath() + "/topicArea";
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
     * Reopens the connection after close(), so an instance can be used again once closed.
     */
    private SQLiteDatabase getDb() {
        if (db == null) {
            db = getDbHelper().getReadableDatabase();
        }
        //取回可讀寫的連線
        return db;
    }

    /**
     * Both references are nulled after closing, so the lazy getters open fresh handles on next use
     * instead of reusing closed ones.
     */
    public void close() {
        //關閉資料庫
        if (db != null)
            db.close();
        if (dbHelper != null)
            dbHelper.close();

        db = null;
        dbHelper = null;
    }

    /**
     * Column names of the topicArea table; buildCheck drops this table and passes the connection
     * to BaseDB.setBuildTopic.
     */
    static final String TABLE_NAME = "topicArea";//table名稱
    static final String TOPIC_CODE = "topic_code";
    static final String PICTURE_URL = "picture_url";
    static final String TIMESTAMPS = "get_timestamps";
    static final String PATH = "path";
    static final String IS_DISABLE = "is_disabled";
    static final String SORT = "sort";
    static final String IS_FREE = "is_free";
    static final String PK = "PK";
    static final String VIDEO_TYPE_LIST = "video_type_list";
    /*新增一筆資料*/
    public boolean insertData(TopicAreaDate date) {
        // This is an upsert keyed on topic_code: an existing row is rewritten in every column,
        // path included. A TopicAreaDate with no path therefore sets the stored path to NULL.
        boolean checkTopicAreaData = true;
        ContentValues cv = toContentValues(date);
        //新增主資料
        if (checkTopicAreaIsExist(date.getTopic_code())) {
            // updateData already empties cv, so the clear below has nothing left to remove on this
            // branch.
            checkTopicAreaData = updateData(cv, date.getTopic_code());
        } else {
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, hence
            // the comparison.
            checkTopicAreaData = getDb().insert(TABLE_NAME, null, cv) != -1;
        }
        cv.clear();
        return checkTopicAreaData;
    }

    private boolean checkTopicAreaIsExist(String topic_code) {
        String selection = TOPIC_CODE + " = ?";
        String[] selectionArgs = {topic_code};

        //依據條件顯示資料
        Cursor cursor = getDb().query(TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
        // moveToFirst is true when the query returned any row, so more than one row with the same
        // code still counts as present.
        boolean isExist = cursor.moveToFirst();
        cursor.close();
        return isExist;
    }

    public boolean updateData(ContentValues cv, String topic_code) {
        long result = -1;
        try {
            // update returns the count of changed rows, so 0 (no row with this code) still yields
            // true. Only a caught exception leaves result at -1 and gives false.
            result = getDb().update(TABLE_NAME, cv, TOPIC_CODE + " = ?", new String[]{String.valueOf(topic_code)});
        } catch (SQLiteConstraintException sce) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, sce.getMessage());
            }
        } catch (IllegalStateException ise) {
            if (MyVariable.deBugMode) {
                Log.e(TABLE_NAME, ise.getMessage());
            }
        }
        // The caller's ContentValues is emptied here and holds nothing after the call.
        cv.clear();
        return result != -1;
    }

    /*新增多筆資料*/
    public boolean insertMultipleData(ArrayList<TopicAreaDate> listDate) {
        // Unlike insertData, this does plain inserts with no existence check, so a repeated
        // topic_code is left to the table's constraints. One failed insert makes the result false,
        // but the loop goes on with the rest.
        boolean checkTopicAreaData = true;
        //新增主資料
        for (TopicAreaDate date : listDate) {
            ContentValues cv = toContentValues(date);
            if (getDb().insert(TABLE_NAME, null, cv) == -1) {
                checkTopicAreaData = false;
            }
        }
        return checkTopicAreaData;
    }

    /**
     * Returns the first enabled row with is_free 1 in query order, or null when there is none.
     * With no ORDER BY, this code does not choose among several free topics.
     */
    public TopicAreaDate getFreeTopicArea() {
        TopicAreaDate topicAreaDate = null;
        StringBuilder where = new StringBuilder();
        where.append(IS_FREE).append(" = ? AND ").append(IS_DISABLE).append(" = ?");
        //依據條件顯示資料
        Cursor cursor = getDb().query(TABLE_NAME, null, where.toString(), new String[]{"1", "0"}, null, null, null, null);

        if (cursor.moveToFirst()) {
            topicAreaDate = setData(cursor);
        }
        cursor.close();

        return topicAreaDate;
    }
    /**
     * Returns 0 both for a paid topic and for an unknown topic_code, so the value alone cannot
     * tell the two apart.
     */
    public int getIsFree(String topic_code)
    {
        String selection = TOPIC_CODE + " = ?";
        String[] selectionArgs = {topic_code};

        //依據條件顯示資料
        Cursor cursor = getDb().query(TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
        int isFree=0;
        if (cursor.moveToFirst()) {
            TopicAreaDate topicAreaDate=setData(cursor);
            isFree= topicAreaDate.getIs_free();
        }
        cursor.close();
        return isFree;
    }

    //下載圖片
    private String savePath;
    /**
     * These fields are static, so every instance shares them. downloadFailed1 counts failure
     * callbacks and ends both the launch loop and the wait loop. timerChk1 is set when a success
     * callback finds nothing left.
     */
    static int downloadFailed1 = 0;
    static boolean timerChk1=false;
    /**
     * Blocks its caller. It starts one asynchronous download per enabled picture-less row, then
     * sleeps and polls the table until none is left, a failure is counted, or the time limit
     * passes.
     */
    public void downloadAllTopicAreaPicture(final DownloadCallback downloadCallback) {

        downloadFailed1 = 0;
        timerChk1=false;
        ArrayList<TopicAreaDate> noPictureData = getNoPictureData("0");
        // The progress maximum is 100 units per picture, e.g. 3 missing pictures give 300.
        int maxProgram=noPictureData.size()*100;
        MyVariable.NowActivity.setTopicAreaMaxProgramBarSize(maxProgram,noPictureData);
        // When nothing is missing, loadComplete fires at once and no polling happens.
        if (noPictureData.size() == 0)

        {
            if (MyVariable.deBugMode) {
                Log.d("測試Topic", "videoData size=" + 0);
            }

            downloadCallback.loadComplete();
        } else {
            // No further downloads start once a failure has been counted, but downloads already
            // started keep running.
            for (int i = 0; i < noPictureData.size() && downloadFailed1==0; i++) {

                // count is captured so the callback updates the same list entry this iteration
                // started.
                final int count=i;
                final TopicAreaDate topicArea = noPictureData.get(i);
                final String fileName = topicArea.getTopic_code() + ".png";

                String url = topicArea.getPicture_url();
                DownloadUtil.get().download(url, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String filaName) {

                        if (MyVariable.deBugMode) {
                            Log.d("測試onDownloadSuccess", (filaName + "下载完成"));
                        }
                        // noPictureData.get(count) is the same object as topicArea, so setPath
                        // changes it before insertData rewrites the whole row.
                        TopicAreaDate date= noPictureData.get(count);
                        final String path="topicArea/"+filaName;

                        date.setPath(path);
                        if (MyVariable.deBugMode) {
                            Log.d("測試onDownloadSuccess", count+" TopicAreaDate:"+topicArea.getPath());
                        }
                        insertData(date);
                        // Re-queries after each success. The callback that finds no picture-less
                        // row left reports loadComplete.
                        int size=getNoPictureData("0").size();
                        if (MyVariable.deBugMode) {
                            Log.d("測試onDownloadSuccess", "未下載完成數量："+size);
                        }
                        if(size==0)
                        {
                            timerChk1=true;
                            downloadCallback.loadComplete();
                        }


                    }

                    @Override
                    public void onDownloading(int progress, String filaName) {
                        MyVariable.NowActivity.setTopicAreaUpdateSchedule(progress, filaName);
                    }

                    @Override
                    public void onDownloadFailed() {
                        // Only counts the failure; the wait loop sees the count on its next check
                        // and reports onDownloadFailed.
                        downloadFailed1++;
                    }

                    @Override
                    public void onDownloadFileSize(long fileSize) {

                    }
                });
            }

            // timeNow is refreshed only at the end of a passing check, so each pass compares the
            // previous pass's time against timeStart + 600000 ms (1000 * 60 * 10).
            long timeStart = System.currentTimeMillis();
            int dataSize = -1;
            long timeNow=System.currentTimeMillis();

            // 每 5 秒檢查一次下載狀態，最多等待 10 分鐘
            while (dataSize != 0) {
                Log.d("pictureTest", "Start listening downloader");
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Inside the window, each pass re-reads the missing count. The failure and timeout
                // branches set dataSize to 0 only to end the loop.
                if (timeNow < timeStart + 1000 * 60 * 10) {
                    dataSize = getNoPictureData("0").size();
                    if (MyVariable.deBugMode) {
                        Log.d("0513","datasize = " + dataSize);
                    }
                    if (dataSize == 0) {
                        downloadCallback.loadComplete();
                        Log.d("pictureTest", "All Picture Download Complete");
                    }
                    // A failure ends the wait even when some pictures did arrive, and those rows
                    // keep their new paths.
                    if(downloadFailed1 != 0){
                        dataSize = 0;
                        downloadCallback.onDownloadFailed();
                        Log.d("pictureTest", "Download Failed");
                    }

                    timeNow=System.currentTimeMillis();
                } else {
                    dataSize = 0;
                    downloadCallback.onDownloadFailed();
                    Log.d("pictureTest", "Download Time Out");

                }
            }
        }
    }

    /**
     * Fetches one picture asynchronously and returns at once. On success it updates only the path
     * column of the row with this object's PK, whereas insertData rewrites every column by
     * topic_code.
     */
    public void downloadSpecifyPic(final TopicAreaDate topicArea, final TopicAreaPictureDownload listener) {
        final String fileName = topicArea.getTopic_code() + ".png";
        String url = topicArea.getPicture_url();
        DownloadUtil.get().download(url, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final String filaName) {
                final String path = "topicArea/" + filaName;

                topicArea.setPath(path);
                ContentValues cv = new ContentValues();
                cv.put(PATH, path);
                try {
                    String where = PK + " = ? ";
                    String[] whereValue = {String.valueOf(topicArea.getPK())};
                    // The changed-row count is ignored, so a PK that matches no row still leads to
                    // downloadSuccess.
                    getDb().update(TABLE_NAME, cv, where, whereValue);
                } catch (SQLiteConstraintException sce) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, sce.getMessage());
                    }
                } catch (IllegalStateException ise) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, ise.getMessage());
                    }
                } finally {
                    // This runs in finally, so downloadSuccess is sent even when the update threw
                    // one of the caught exceptions.
                    cv.clear();
                    if(listener != null){
                        listener.downloadSuccess();
                    }
                }
            }

            @Override
            public void onDownloading(int progress, String filaName) {

            }

            @Override
            public void onDownloadFailed() {
                // Failure goes only to the listener; the row and the object keep their old path.
                if(listener != null){
                    listener.downloadFail();
                }
            }

            @Override
            public void onDownloadFileSize(long fileSize) {

            }
        });
    }




    /**
     * Video types are appended, so the stored string keeps their order and ends in a comma. For
     * example, types A then B give "A,B,". An empty list gives "". The list must not be null.
     */
    public ContentValues toContentValues(TopicAreaDate date) {
        ContentValues cv = new ContentValues();
        cv.put(TOPIC_CODE, date.getTopic_code());
        cv.put(PICTURE_URL, date.getPicture_url());
        cv.put(TIMESTAMPS, date.getGet_timestamps());
        cv.put(IS_FREE, date.getIs_free());
        cv.put(SORT, date.getSort());
        cv.put(IS_DISABLE, date.getIs_disabled());
        // The path is written as given, so a null path stores NULL and getNoPictureData treats the
        // row as picture-less.
        cv.put(PATH, date.getPath());
        ArrayList<TopicAreaVideoDate> topicAreaVideoDates=date.getVideo_type_list();

        String videoList = "";
        for(TopicAreaVideoDate topicAreaVideoDate : topicAreaVideoDates){
            videoList = videoList + topicAreaVideoDate.getVideo_type() + ",";
        }

        cv.put(VIDEO_TYPE_LIST, videoList);

        return cv;
    }

    //取得所有缺少圖片的主題資料
    public ArrayList<TopicAreaDate> getNoPictureData(String isDisDisabled) {
        // isDisDisabled is compared as text with is_disabled, e.g. "0" for enabled rows. Both NULL
        // and '' paths count as missing.
        StringBuilder where = new StringBuilder();
        where.append(IS_DISABLE).append(" = ? AND ( ").append(PATH).append(" IS NULL OR ").append(PATH).append(" = '' )");
        //依據條件顯示資料
        Cursor cursor = getDb().query(TABLE_NAME, null, where.toString(), new String[]{isDisDisabled}, null, null, null);

        ArrayList<TopicAreaDate> arrayList = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            arrayList.add(setData(cursor));
        }
        cursor.close();
        return arrayList;
    }

    /**
     * An unknown code returns an empty TopicAreaDate rather than null, so a miss cannot be
     * detected by testing for null.
     */
    public TopicAreaDate getDesignationData(String Topic_code) {
        String where = TOPIC_CODE + "=?";
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{Topic_code}, null, null, null);
        TopicAreaDate data = new TopicAreaDate();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            data = setData(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * Returns enabled rows ordered by sort, each with its name and introduction in
     * BaseApplication.song_language. Paid topics (is_free 0) also get a purchase flag from
     * SpozContractDB, with the topic code used as the product id.
     */
    public ArrayList<TopicAreaDate> getTopicData() {
        String where = IS_DISABLE + " = ? ";
        String whereOrder = SORT;
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{"0"}, null, null, whereOrder);
        ArrayList<TopicAreaDate> arrayList = new ArrayList<>();
        TopicNameDB topicNameDB = new TopicNameDB(this.mContext);
        final String lang = BaseApplication.song_language;
        SpozContractDB spozContractDB = new SpozContractDB(mContext);
        try {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                TopicAreaDate date = setData(cursor);

                // With no name row for this language, getLanguage returns an empty TopicNameData,
                // so name and introduction stay unset instead of falling back to another language.
                TopicNameData language_topic = topicNameDB.getLanguage(date.getTopic_code(), lang);

                date.setCurrentTopicName(topicNameDB.getTopic_name(language_topic));
                date.setCurrentTopicIntroduction(topicNameDB.getTopic_introduction(language_topic));

                if (date.getIs_free() == 0) {
                    String product_id = date.getTopic_code();
                    date.setIs_Buy(spozContractDB.getProductContract(product_id));
                }
                arrayList.add(date);
            }
        }finally {
            topicNameDB.close();
            spozContractDB.close();
            cursor.close();
        }

        return arrayList;
    }
    /**
     * Includes every row whose is_disabled is not 2, with localized names but no purchase flag, in
     * no set order.
     */
    public ArrayList<TopicAreaDate> getAllTopicData() {
        String where = IS_DISABLE + " != ? ";
        String whereOrder = null;
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{"2",}, null, null, whereOrder);
        ArrayList<TopicAreaDate> arrayList = new ArrayList<>();
        TopicNameDB topicNameDB = new TopicNameDB(this.mContext);
        final String lang = BaseApplication.song_language;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            TopicAreaDate date = setData(cursor);
            TopicNameData language_topic = topicNameDB.getLanguage(date.getTopic_code(), lang);
            date.setCurrentTopicName(topicNameDB.getTopic_name(language_topic));
            date.setCurrentTopicIntroduction(topicNameDB.getTopic_introduction(language_topic));
            arrayList.add(date);
        }
        topicNameDB.close();
        cursor.close();
        return arrayList;
    }
    /**
     * Returns the enabled rows themselves, not a count, newest get_timestamps first.
     */
    public ArrayList<TopicAreaDate> getAllTopicSize() {
        String where = IS_DISABLE + " = ? ";
        String whereOrder = TIMESTAMPS + " " + "DESC";
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{"0"}, null, null, whereOrder);
        ArrayList<TopicAreaDate> arrayList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                arrayList.add(setData(cursor));
            }
        }
        cursor.close();
        return arrayList;
    }
    /**
     * Same as getAllTopicSize, limited to paid topics with is_free 0.
     */
    public ArrayList<TopicAreaDate> getAllPayTopicSize() {
        String where = IS_DISABLE + " = ? AND "+ IS_FREE +" = ?";
        String whereOrder = TIMESTAMPS + " " + "DESC";
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{"0","0"}, null, null, whereOrder);
        ArrayList<TopicAreaDate> arrayList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                arrayList.add(setData(cursor));
            }
        }
        cursor.close();
        return arrayList;
    }
    /**
     * The cursor must already sit on a row. Columns are found by name, so their order does not
     * matter, but getColumnIndexOrThrow throws IllegalArgumentException for a missing one.
     */
    private TopicAreaDate setData(Cursor cs) {
        TopicAreaDate topicAreaDate = new TopicAreaDate();
        topicAreaDate.setTopic_code(cs.getString(cs.getColumnIndexOrThrow(TOPIC_CODE)));
        topicAreaDate.setPicture_url(cs.getString(cs.getColumnIndexOrThrow(PICTURE_URL)));
        topicAreaDate.setPath(cs.getString(cs.getColumnIndexOrThrow(PATH)));
        topicAreaDate.setGet_timestamps(cs.getInt(cs.getColumnIndexOrThrow(TIMESTAMPS)));
        topicAreaDate.setIs_free(cs.getInt(cs.getColumnIndexOrThrow(IS_FREE)));
        topicAreaDate.setSort(cs.getInt(cs.getColumnIndexOrThrow(SORT)));
        topicAreaDate.setIs_disabled(cs.getInt(cs.getColumnIndexOrThrow(IS_DISABLE)));
        topicAreaDate.setVideo_type_list(getStringToArrayList(cs.getString(cs.getColumnIndexOrThrow(VIDEO_TYPE_LIST))));
        return topicAreaDate;
    }
    /**
     * split drops trailing empty strings, so "B,A," yields B and A; a round trip through
     * toContentValues keeps the order. Empty entries are skipped, and a NULL column throws.
     */
    private ArrayList<TopicAreaVideoDate> getStringToArrayList(String videoType) {
        ArrayList<TopicAreaVideoDate> arrTime = new ArrayList<>();
        String[] arraySTR = videoType.split(",");


        for(String STR:arraySTR){
            if (STR.isEmpty()) {
                continue;
            }
            TopicAreaVideoDate topicAreaVideoDate=new TopicAreaVideoDate();
            topicAreaVideoDate.setVideo_type(STR);
            arrTime.add(topicAreaVideoDate);
        }

        return arrTime;

    }



    /**
     * Drops both the topicName and topicArea tables, losing all stored topics and names, then
     * passes the same connection to BaseDB.setBuildTopic.
     */
    public void buildCheck() {
        getDb().execSQL("DROP TABLE IF EXISTS " + TopicNameDB.TABLE_NAME);
        getDb().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildTopic(getDb());
    }
    public void setImagePathDelete() {
    }

    /**
     * Result of downloadAllTopicAreaPicture; onDownloadFailed covers both a counted failure and
     * the ten-minute timeout.
     */
    public interface DownloadCallback {
        void loadComplete();

        void onDownloadFailed();
    }

    /**
     * Result of downloadSpecifyPic; downloadSuccess is also sent when the path update threw a
     * caught exception.
     */
    public interface TopicAreaPictureDownload{
        void downloadSuccess();
        void downloadFail();
    }
}
