/*
 * Stores and reads the home-screen list rows of the groupList SQLite table and fetches the list
 * and detail pictures each row points to. The pair video_type plus song_language is what marks a
 * row as already present. Writes go through toContentValues and reads go through setData, so both
 * must keep the same set of columns. The download methods pick rows whose path column is still
 * null and hand each URL to DownloadUtil. On success they write a path under groupList/ back into
 * every row with that URL, which drops the row from the next null-path query. The connection lives
 * in shared fields and is reopened lazily by getDb or reOpenGroupListDataDB, so any query may
 * follow close().
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import util.DownloadUtil;

/**
 * 首頁圖片 Table
 */
public class GroupListDataDB {
    /**
     * Column names shared by toContentValues, setData and the query strings. Each one must match a
     * real column, or setData throws from getColumnIndexOrThrow on the first read.
     */
    static final String TABLE_NAME = "groupList";
    static final String PK = "pk";
    static final String VIDEO_TYPE = "video_type"; //視頻類型
    static final String SONG_LANGUAGE = "song_language"; //語系
    static final String TOPIC_NAME = "topic_name"; //列表名稱
    static final String TOPIC_INTRODUCTION = "topic_introduction";
    static final String PICTURE_URL = "picture_url"; //列表圖片網址
    static final String PICTURE_PATH = "picture_path"; //列表圖片路徑
    static final String PIC_DETAIL_URL = "pic_detail_url"; //列表詳細圖網址
    static final String PIC_DETAIL_PATH = "pic_detail_path"; //列表詳細圖路徑
    static final String TIMESTAMPS = "timestamps"; //資料時間
    static final String VIDEO_TIMESTAMPS = "video_timestamps";
    static final String IS_FREE = "is_free";
    static final String SORT = "sort";
    /**
     * Stored under the name isSpecial, unlike the snake_case columns around it. setData reads it
     * as an int and treats only 1 as true.
     */
    static final String IS_SPECIAL = "isSpecial";
    /**
     * Every query that filters on this column treats the string "0" as enabled.
     */
    static final String IS_Disabled = "is_disabled";
    /**
     * Context kept so the helper can be rebuilt later. getContext refills it from
     * MyVariable.NowActivity only if it is null.
     */
    private Context mContext;
    private BaseDB dbHelper;

    /**
     * Connection shared by every query and by every download callback. close() nulls it, and
     * getDb() rebuilds it on next use.
     */
    private SQLiteDatabase db;
    /**
     * Static, so all instances share it. downloadAllPic1 resets it to zero at the start, each
     * failed download in that method adds one, and its polling loop reads the total.
     */
    static int downloadFailed=0;
    /**
     * Static counter for detail-picture failures. downloadAllDetailPic1 resets it, and both that
     * method and downloadSpecifyDetailPic raise it on a failed download.
     */
    static int downloadFailedPic=0;

    /**
     * downloadAllPic1 replaces it with a new single-thread executor on every call.
     */
    ExecutorService fixedExecutor;
    /**
     * Absolute folder under the app's internal files directory where picture files are written.
     * The table itself stores the relative form groupList/ plus the name that DownloadUtil reports
     * back.
     */
    String savePath;
    /**
     * Opens the connection right away, so construction already touches the database. savePath is
     * fixed here from the context's files directory.
     */
    public GroupListDataDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
        savePath = context.getFilesDir().getAbsolutePath() + "/groupList";
        if(MyVariable.deBugMode){
            Log.d("測試savePath=",savePath);
        }
    }
    /**
     * Builds a new helper and a new connection, replacing the held ones without closing them. The
     * query methods call this when isOpen() reports the held connection as closed.
     */
    public void reOpenGroupListDataDB(){
        dbHelper = new BaseDB(mContext);
        db = dbHelper.getReadableDatabase();
        savePath = mContext.getFilesDir().getAbsolutePath() + "/groupList";
    }
    /**
     * Closes both the connection and the helper, then nulls them so the next getDb call rebuilds
     * them lazily. A second close with no query in between would call close on a null db.
     */
    public void close() {
        db.close();
        dbHelper.close();

        db = null;
        dbHelper = null;
    }

    /**
     * The constructor sets mContext from its argument, so this fallback only matters once the
     * field has become null.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = MyVariable.NowActivity.getBaseContext();
        }
        return mContext;
    }

    /**
     * Middle link of the lazy chain getDb, then getDbHelper, then getContext. Each link creates
     * its object only when the field is null.
     */
    private BaseDB getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new BaseDB(getContext());
        }
        return dbHelper;
    }

    /**
     * Only checks for null. A closed but non-null connection is returned as it is, which is why
     * the query methods also check isOpen().
     */
    private SQLiteDatabase getDb() {
        if (db == null) {
            db = getDbHelper().getReadableDatabase();
        }
        return db;
    }

    //新增一筆資料
    public boolean insertData(GroupListData groupListData) {
        if (MyVariable.deBugMode) {
            Log.d("GrouopVideoDataDB", "insertData");
        }
        // Upserts one row. If a row with the same video_type and song_language exists it is
        // updated, otherwise a new row is inserted. update returns the number of changed rows
        // rather than -1, so any update that throws nothing counts as success, even one that
        // changes zero rows. false comes only from a failed insert or a caught exception.
        ContentValues cv = toContentValues(groupListData);
        long id = groupListData.getPk();
        String videoType = groupListData.getVideoType();
        String songLanguage = groupListData.getSongLanguage();
        if (dataExists(videoType,songLanguage)) {
            try {
                id = getDb().update(TABLE_NAME, cv, "video_type = ? AND song_language = ? ", new String[]{videoType, songLanguage});
            } catch (SQLiteConstraintException sqe) {
                if (MyVariable.deBugMode) {
                    Log.e(TABLE_NAME, sqe.getMessage());
                }
                id = -1;
            } catch (IllegalStateException ile) {
                if (MyVariable.deBugMode) {
                    Log.e(TABLE_NAME, ile.getMessage());
                }
                id = -1;
            }
        } else if (id == -1) {
            id = getDb().insert(TABLE_NAME, null, cv);
        } else {
            id = getDb().insert(TABLE_NAME, null, cv);
        }

        cv.clear();
        return (id != -1);
    }

    //寫入多筆列表資料並回傳寫入狀態
    public boolean insertMultipleData(ArrayList<GroupListData> GroupListDatas) {
        // Applies the upsert to each item in turn, with no transaction around the loop. A failed
        // row leaves earlier rows written and later rows still attempted. result can change from
        // true to false but never back to true.
        boolean result = true;
        for (GroupListData groupListData : GroupListDatas) {
            String videoType = groupListData.getVideoType();
            String songLanguage = groupListData.getSongLanguage();
            ContentValues cv = toContentValues(groupListData);
            long id;
            //以video_type及song_language確認資料庫中是否已經存在此筆資料
            if (dataExists(videoType,songLanguage)) {
                // Reads the stored row so its local picture paths can be kept. moveToFirst inside
                // succeeds because dataExists has just found a match.
                GroupListData checkData = getGroupListData(videoType,songLanguage);
                // When the picture URL is unchanged, the stored local path is carried over so the
                // image is not fetched again. When it differs, the incoming path is written if it
                // is non-empty, and otherwise the path is cleared so the image is fetched again.
                // Both stored and incoming URLs must be non-null for contentEquals.
                if (checkData.getPictureUrl().contentEquals(groupListData.getPictureUrl())) {
                    // Example: stored URL a.png with path groupList/x.png, and incoming URL a.png
                    // with an empty path. toContentValues left the path out, and this line writes
                    // groupList/x.png back. A non-empty incoming path is also replaced by the
                    // stored one while the URL matches.
                    cv.put(GroupListDataDB.PICTURE_PATH, checkData.getPicturePath());
                } else if (groupListData.getPicturePath().contentEquals("")) {
                    // Writing NULL is what makes getNoPictureData select the row again. If the
                    // column were left out, the old file path would stay attached to the new URL.
                    cv.putNull(GroupListDataDB.PICTURE_PATH);
                }
                if(checkData.getPicDetailUrl().contentEquals(groupListData.getPicDetailUrl())){
                    cv.put(GroupListDataDB.PIC_DETAIL_PATH,checkData.getPicDetailPath());
                } else if (groupListData.getPicDetailPath().contentEquals("")) {
                    cv.putNull(GroupListDataDB.PIC_DETAIL_PATH);
                }
                try {
                    id = getDb().update(TABLE_NAME, cv, "video_type = ? AND song_language = ? ", new String[]{videoType, songLanguage});
                } catch (SQLiteConstraintException sqe) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, sqe.getMessage());
                    }
                    id = -1;
                } catch (IllegalStateException ile) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, ile.getMessage());
                    }
                    id = -1;
                }
            } else{
                id = getDb().insert(TABLE_NAME, null, cv);
            }
            if (MyVariable.deBugMode) {
                Log.d("測試1109", "groupListData = " + groupListData.toString());
            }
            // insert returns -1 when it fails, and the update branch sets -1 only after catching
            // an exception.
            if (id == -1) {
                result = false;
            }
            cv.clear();
        }
        return result;
    }

    /**
     * 查出指定語系全部未停用的資料
     * @return
     */
    public ArrayList<GroupListData> getAllGroupListData (String lg){
        // Returns the enabled rows (is_disabled "0") for language lg in whatever order SQLite
        // yields, since no ORDER BY is given. With no match the list is empty. The finally block
        // closes the cursor even if setData throws.
        ArrayList<GroupListData> result = new ArrayList<GroupListData>();
        Cursor cursor;
        cursor = getDb().query(TABLE_NAME, null, SONG_LANGUAGE + " = ? and "+ IS_Disabled+" = ?", new String[]{lg,"0"}, null, null, null);
        try {
            if (cursor.moveToFirst()){   // 執行query後，移動指標至第一筆資料
                do {
                    GroupListData temp = setData(cursor);
                    result.add(temp) ;
                } while (cursor.moveToNext());    // 指標移至下一筆資料
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * 取出免費試賞列表名稱
     * @return
     */
    public String getFreeGroupListData (){
        // Returns the video_type of the first enabled row with is_free "1" under the fixed
        // language code tw. When no such row exists it returns the empty string. With several free
        // rows, which one is chosen depends on SQLite's unordered result.
        String result = "";
        Cursor cursor;
        cursor = getDb().query(TABLE_NAME, null, SONG_LANGUAGE + " = ? and "+IS_FREE +" = ? and "+ IS_Disabled+" = ?", new String[]{"tw","1","0"}, null, null, null);
        if (cursor.moveToFirst()){   // 執行query後，移動指標至第一筆資料
                result = setData(cursor).getVideoType();
            }
        cursor.close();
        return result;
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or 1 if failed to get result
     */
    private int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // Counts entries named cpu followed by digits: cpu0 through cpu7 gives 8, while cpufreq or
        // cpuidle do not match. listFiles returns null when the directory cannot be listed, and
        // the exception that follows lands in the catch, which returns 1.
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }
    }
    //下載所有圖片檔案
    public interface DownloadCallback {
        /**
         * Result hooks for the bulk download methods. The recursive variants call one of them once
         * per chain. The polling variants may call onNetworkOrServerFailed on several passes, and
         * may call both methods in the same pass.
         */
        void loadComplete();
        void onNetworkOrServerFailed();
    }


    /**
     * Downloads list pictures one at a time by recursion. Each success writes the path and calls
     * this method again, which re-queries the null-path rows. The chain ends with loadComplete
     * once none remain, or at the first failure. Rows are taken in sort order. The file name is
     * video_type plus .png, so rows that share a video_type across languages write to the same
     * file name.
     */
    public void downloadAllPic(final DownloadCallback callback) {
        final ArrayList<GroupListData> groupListDatas = getNoPictureData();
        if (groupListDatas.size() == 0) {
            callback.loadComplete();
        } else {
            GroupListData groupListData = groupListDatas.get(0);
            String fileName = groupListData.getVideoType() + ".png";
            final String pictureUrl = groupListData.getPictureUrl();
            DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String savePath) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試onDownloadSuccess", savePath + "下载完成");
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("picture_path", "groupList/" + savePath);
                    // The update matches on picture_url, so every row sharing this URL gets the
                    // same path and leaves the pending list together. A thrown exception is only
                    // logged, and the recursion still goes on.
                    try {
                        GroupListDataDB.this.getDb().update(TABLE_NAME, cv, "picture_url = ? ", new String[]{pictureUrl});
                    } catch (SQLiteConstraintException ex) {
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, ex.getMessage());
                        }
                    } catch (IllegalStateException ile) {
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, ile.getMessage());
                        }
                    }
                    cv.clear();
                    // Each step re-reads the table instead of walking the original list, so rows
                    // added or cleared in the meantime are picked up.
                    downloadAllPic(callback);

                }

                @Override
                public void onDownloading(int progress, String key) {

                }

                @Override
                public void onDownloadFailed() {
                    // A failure ends the chain. Rows already written keep their paths, and the
                    // remaining ones stay null for a later run.
                    callback.onNetworkOrServerFailed();
                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }
            });

        }
    }

    //下載指定圖片
    public interface onDownloadPictureCallBack {
        /**
         * downloadPictureFinish runs after the path update has been attempted, whether or not it
         * threw. downloadPictureFail runs only when DownloadUtil reports a failure.
         */
        void downloadPictureFinish();
        void downloadPictureFail();
    }

    /**
     * Fetches the list picture for one given row even if its path is already set, writing to
     * video_type.png in savePath. The stored path is then set for every row with the same
     * picture_url.
     */
    public void downloadSpecifyPic(final GroupListData groupListData,final onDownloadPictureCallBack downloadPictureCallBack) {
        String fileName = groupListData.getVideoType() + ".png";
        final String pictureUrl = groupListData.getPictureUrl();
        DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String savePath) {
                if (MyVariable.deBugMode) {
                    Log.d("測試onDownloadSuccess", savePath + "下载完成");
                }
                if (MyVariable.deBugMode) {
                    Log.d("pictureTest", savePath + " download pic Success");
                }
                ContentValues cv = new ContentValues();
                cv.put("picture_path", "groupList/" + savePath);
                try {
                    GroupListDataDB.this.getDb().update(TABLE_NAME, cv, "picture_url = ? ", new String[]{pictureUrl});
                } catch (SQLiteConstraintException ex) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, ex.getMessage());
                    }
                } catch (IllegalStateException ile) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, ile.getMessage());
                    }
                }finally {
                    cv.clear();
                    downloadPictureCallBack.downloadPictureFinish();
                }
            }

            @Override
            public void onDownloading(int progress, String key) {

            }

            @Override
            public void onDownloadFailed() {
                downloadPictureCallBack.downloadPictureFail();
            }

            @Override
            public void onDownloadFileSize(long fileSize) {

            }
        });
    }

    /**
     * Runnable form of one list-picture download. It writes the path on success, ignores failures,
     * and touches neither the failure counters nor any callback.
     */
    private class Task implements Runnable {
        private String pictureUrl;
        private String savePath;
        private String fileName;


        private Task(String pictureUrl, String savePath, String fileName) {
            this.pictureUrl = pictureUrl;
            this.savePath = savePath;
            this.fileName = fileName;
        }
        @Override
        public void run() {
            DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String savePath) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試onDownloadSuccess", savePath + "下载完成");
                    }
                    if (MyVariable.deBugMode) {
                        Log.d("pictureTest", savePath + " download pic Success");
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("picture_path", "groupList/" + savePath);
                    try {
                        GroupListDataDB.this.getDb().update(TABLE_NAME, cv, "picture_url = ? ", new String[]{pictureUrl});
                    } catch (SQLiteConstraintException ex) {
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, ex.getMessage());
                        }
                    } catch (IllegalStateException ile) {
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, ile.getMessage());
                        }
                    }finally {
                        cv.clear();
                    }
                }

                @Override
                public void onDownloading(int progress, String key) {

                }

                @Override
                public void onDownloadFailed() {

                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }
            });
        }
    }
    /**
     * Requests every third null-path row, then blocks the calling thread, polling the table every
     * five seconds until no row lacks a picture or ten minutes pass. Example: 7 pending rows give
     * dataSize 7 / 3 = 2, so rows 0 and 3 are requested and the progress maximum is 200. Fewer
     * than 3 pending rows give dataSize 0, so nothing is requested and polling goes on until the
     * paths fill or the time runs out.
     */
    public void downloadAllPic1(final DownloadCallback callback) {

        //下載和檢查分為兩個動作處理：下載中執行進度更新；檢查則每5秒確認是否仍有檔案尚未下載完成，
        // 全部下載完成或超過10分鐘即結束檢查
        downloadFailed = 0;
        final int coreNum = getNumCores();
        if (MyVariable.deBugMode) {
            Log.d("pictureTest", "downloadAllPic called");
        }
        if (MyVariable.deBugMode) {
            Log.d("pictureTest", "CoreNum = " + coreNum);
        }
        final ArrayList<GroupListData> groupListDatas = getNoPictureData();
        final int dataSize = groupListDatas.size() / 3;
        if (MyVariable.deBugMode) {
            Log.d("pictureTest", "dataSize = " + dataSize);
        }
        // Gives the current activity a progress range of 100 per requested download, along with
        // the full pending list. onDownloading below then reports each file's progress under its
        // key.
        MyVariable.NowActivity.setGroupListMaxProgram(100 * dataSize,groupListDatas);
        fixedExecutor = Executors.newSingleThreadExecutor();
        if (MyVariable.deBugMode) {
            Log.d("pictureTest", "processer = " +  Runtime.getRuntime().availableProcessors());
        }

        // Zero pending rows reports completion at once and skips the polling loop.
        if (groupListDatas.size() == 0) {
            callback.loadComplete();
        } else {
            for (int i = 0; i < dataSize; i++) {

                // i * 3 selects indexes 0, 3, 6 and so on. Rows between them are not requested in
                // this loop.
                GroupListData groupListData = groupListDatas.get(i * 3);
                String fileName = groupListData.getVideoType() + ".png";
                final String pictureUrl = groupListData.getPictureUrl();
                // The loop never waits for a callback before issuing the next request. All success
                // callbacks write through the shared db field.
                DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String savePath) {
                        if (MyVariable.deBugMode) {
                            Log.d("測試onDownloadSuccess", savePath + "下载完成");
                        }
                        if (MyVariable.deBugMode) {
                            Log.d("pictureTest", savePath + " download pic Success");
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("picture_path", "groupList/" + savePath);
                        try {
                            GroupListDataDB.this.getDb().update(TABLE_NAME, cv, "picture_url = ? ", new String[]{pictureUrl});
                        } catch (SQLiteConstraintException ex) {
                            if (MyVariable.deBugMode) {
                                Log.e(TABLE_NAME, ex.getMessage());
                            }
                        } catch (IllegalStateException ile) {
                            if (MyVariable.deBugMode) {
                                Log.e(TABLE_NAME, ile.getMessage());
                            }
                        }finally {
                            cv.clear();
                        }
                    }

                    @Override
                    public void onDownloading(int progress, String key) {
                        // Forwards each file's progress and key straight to the activity. The
                        // activity's range was set above to 100 per request.
                        MyVariable.NowActivity.setGroupListUpdateSchedule(progress,key);
                    }

                    @Override
                    public void onDownloadFailed() {
                        // Only raises the shared static counter. The polling loop below reads it
                        // to report the failure.
                        downloadFailed++;
                    }

                    @Override
                    public void onDownloadFileSize(long fileSize) {

                    }
                });

                if (MyVariable.deBugMode) {
                    Log.d("pictureTest", "start Download Picture Executor " + i);
                }


            }

            //最多檢查10分鐘，若仍沒有下載完則停止，傳出下載失敗
            long task6Start = System.currentTimeMillis();
            // 600 * 1000 ms is the ten-minute limit. end6Mollies is fixed once, while task6Start
            // moves to the current time after each pass. The check therefore compares the deadline
            // with the time recorded at the end of the previous pass.
            long t6delayMillis = 600 * 1000;
            long end6Mollies = task6Start + t6delayMillis;
            // -1 only forces the first pass. 0 ends the loop, set either when no row is pending or
            // on timeout.
            int datasize = -1;


            while (datasize != 0) {
                if (MyVariable.deBugMode) {
                    Log.d("pictureTest", "Start listening downloader");
                }
                try {
                    // The first check always waits five seconds, even if the downloads finished
                    // sooner. An interrupt only cuts the current wait short, and the loop carries
                    // on.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //若上次檢查時間未超過10分鐘，執行下列動作

                if (task6Start < end6Mollies) {


                    // Re-reads the table instead of counting callbacks, so the loop ends only when
                    // every row has a picture path, not just the requested ones.
                    final ArrayList<GroupListData> groupListDatas1 = getNoPictureData();
                    datasize = groupListDatas1.size();
                    if (MyVariable.deBugMode) {
                        Log.d("0513", "datasize = " + datasize);
                    }
                    if(datasize==0){
                        callback.loadComplete();
                        if (MyVariable.deBugMode) {
                            Log.d("pictureTest", "All Picture Download Complete");
                        }
                    }

                    // A nonzero count reports failure on this pass but does not stop the loop.
                    // While rows stay pending, the callback can fire again on later passes. When
                    // datasize is also 0, both callbacks fire in this pass.
                    if(downloadFailed!=0){
                        callback.onNetworkOrServerFailed();
                        if (MyVariable.deBugMode) {
                            Log.d("pictureTest", "Download Failed");
                        }
                    }

                    task6Start = System.currentTimeMillis();
                } else {
                    // The timeout reports failure and sets datasize to 0 to leave the loop.
                    // Downloads already requested are not cancelled here.
                    callback.onNetworkOrServerFailed();
                    if (MyVariable.deBugMode) {
                        Log.d("pictureTest", "Download Time Out");
                    }
                    datasize = 0;
                }//End else
            }


        }
    }

    //下載所有詳細圖檔案
    public void downloadAllDetailPic(final DownloadCallback callback) {
        // Same one-at-a-time recursion as downloadAllPic, driven by rows with a null
        // pic_detail_path. The file name ends in -detail.png, so it does not clash with the same
        // row's list picture.
        final ArrayList<GroupListData> groupListDatas = getNoDetailPictureData();
        if (groupListDatas.size() == 0) {
            callback.loadComplete();
        } else {
            GroupListData groupListData = groupListDatas.get(0);
            String fileName = groupListData.getVideoType() + "-detail.png";
            final String detailUrl = groupListData.getPicDetailUrl();
            DownloadUtil.get().download(detailUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String savePath) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試onDownloadSuccess", "下载完成");
                    }
                    ContentValues cv = new ContentValues();
                    cv.put(PIC_DETAIL_PATH, "groupList/" + savePath);
                    try {
                        // Matches on pic_detail_url, so every row sharing this detail URL gets the
                        // same path.
                        GroupListDataDB.this.getDb().update(TABLE_NAME, cv, "pic_detail_url = ? ", new String[]{detailUrl});
                    } catch (SQLiteConstraintException ex) {
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, ex.getMessage());
                        }
                    } catch (IllegalStateException ile) {
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, ile.getMessage());
                        }
                    }
                    cv.clear();
                    downloadAllDetailPic(callback);
                }

                @Override
                public void onDownloading(int progress, String key) {

                }

                @Override
                public void onDownloadFailed() {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0313", "downloadAllDetailPic onDownloadFailed detailUrl=" +detailUrl);
                    }
                    // A failure ends the chain after logging the URL. Remaining detail paths stay
                    // null.
                    callback.onNetworkOrServerFailed();
                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }
            });

        }
    }

    /**
     * Fire-and-forget detail download for one row, with no callback. A failure only raises the
     * static downloadFailedPic counter, which a running downloadAllDetailPic1 poll will also see.
     */
    public void downloadSpecifyDetailPic(final GroupListData groupListData) {
        String fileName = groupListData.getVideoType() + "-detail.png";
        final String detailUrl = groupListData.getPicDetailUrl();
        DownloadUtil.get().download(detailUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String savePath) {
                if (MyVariable.deBugMode) {
                    Log.d("測試onDownloadSuccess", "下载完成");
                }
                if (MyVariable.deBugMode) {
                    Log.d("pictureTest", savePath + " download pic detail Success");
                }
                ContentValues cv = new ContentValues();
                cv.put(PIC_DETAIL_PATH, "groupList/" + savePath);
                try {
                    GroupListDataDB.this.getDb().update(TABLE_NAME, cv, "pic_detail_url = ? ", new String[]{detailUrl});
                } catch (SQLiteConstraintException ex) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, ex.getMessage());
                    }
                } catch (IllegalStateException ile) {
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, ile.getMessage());
                    }
                }finally {
                    cv.clear();
                }
            }

            @Override
            public void onDownloading(int progress, String key) {

            }

            @Override
            public void onDownloadFailed() {

                downloadFailedPic++;
                if (MyVariable.deBugMode) {
                    Log.d("測試0313", "downloadAllDetailPic onDownloadFailed detailUrl=" + detailUrl);
                }
            }

            @Override
            public void onDownloadFileSize(long fileSize) {

            }
        });
    }
    /**
     * Detail-picture twin of downloadAllPic1. It uses the same every-third-row selection,
     * five-second polling and ten-minute limit, and blocks the caller the same way. It sends no
     * progress to the activity and uses its own counter, downloadFailedPic.
     */
    public void downloadAllDetailPic1(final DownloadCallback callback) {
        //下載和檢查分為兩個動作處理：檢查每5秒確認是否仍有詳細圖尚未下載完成，
        // 全部下載完成或超過10分鐘即結束檢查
        downloadFailedPic=0;
        ArrayList<GroupListData> groupListDatas = getNoDetailPictureData();
        if (MyVariable.deBugMode) {
            Log.d("pictureDetailTest", "DetailPictureDataSize = " +groupListDatas.size());
        }
        // Example: 10 pending rows give 10 / 3 = 3 requests, for rows 0, 3 and 6.
        final int dataSize = groupListDatas.size() / 3;
        if (MyVariable.deBugMode) {
            Log.d("pictureDetailTest", "dataSize = " + dataSize);
        }
        if (groupListDatas.size() == 0) {
            callback.loadComplete();
        } else {
            for (int i = 0; i < dataSize; i++) {

                final GroupListData groupListData = groupListDatas.get(i * 3);
                String fileName = groupListData.getVideoType() + "-detail.png";
                final String detailUrl = groupListData.getPicDetailUrl();
                DownloadUtil.get().download(detailUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String savePath) {
                        if (MyVariable.deBugMode) {
                            Log.d("測試onDownloadSuccess", "下载完成");
                        }
                        if (MyVariable.deBugMode) {
                            Log.d("pictureTest", savePath + " download pic detail Success");
                        }
                        ContentValues cv = new ContentValues();
                        cv.put(PIC_DETAIL_PATH, "groupList/" + savePath);
                        try {
                            GroupListDataDB.this.getDb().update(TABLE_NAME, cv, "pic_detail_url = ? ", new String[]{detailUrl});
                        } catch (SQLiteConstraintException ex) {
                            if (MyVariable.deBugMode) {
                                Log.e(TABLE_NAME, ex.getMessage());
                            }
                        } catch (IllegalStateException ile) {
                            if (MyVariable.deBugMode) {
                                Log.e(TABLE_NAME, ile.getMessage());
                            }
                        }finally {
                            cv.clear();
                        }
                    }

                    @Override
                    public void onDownloading(int progress, String key) {

                    }

                    @Override
                    public void onDownloadFailed() {

                        downloadFailedPic++;
                        if (MyVariable.deBugMode) {
                            Log.d("測試0313", "downloadAllDetailPic onDownloadFailed detailUrl=" + detailUrl);
                        }
                    }

                    @Override
                    public void onDownloadFileSize(long fileSize) {
                    }
                });

                if (MyVariable.deBugMode) {
                    Log.d("pictureDetailTest", "start Download Detail Picture Executor " + i);
                }
            }

            //最多檢查10分鐘，若仍沒有下載完則停止，傳出下載失敗
            long task6Start = System.currentTimeMillis();
            long t6delayMillis = 600 * 1000;
            long end6Mollies = task6Start + t6delayMillis;
            int datasize = -1;
            while (datasize != 0) {
                if (MyVariable.deBugMode) {
                    Log.d("pictureTest", "Start listening downloader");
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //若上次檢查時間未超過10分鐘，執行下列動作

                if (task6Start < end6Mollies) {


                    // Any row still lacking a detail path keeps the loop running, including rows
                    // this call never requested.
                    final ArrayList<GroupListData> groupListDatas1 = getNoDetailPictureData();
                    datasize = groupListDatas1.size();
                    if (MyVariable.deBugMode) {
                        Log.d("0513", "datasize = " + datasize);
                    }
                    if(datasize==0){
                        callback.loadComplete();
                        if (MyVariable.deBugMode) {
                            Log.d("pictureDetailTest", "All Detail Picture Download Complete");
                        }
                    }

                    // Failures from this call's downloads and from any downloadSpecifyDetailPic
                    // running at the same time both land in this counter.
                    if(downloadFailedPic!=0){
                        callback.onNetworkOrServerFailed();
                        if (MyVariable.deBugMode) {
                            Log.d("pictureDetailTest", "Download Pic Detail Failed");
                        }
                    }
                    task6Start = System.currentTimeMillis();
                } else {
                    if (MyVariable.deBugMode) {
                        Log.d("0513", "Time Out");
                    }
                    // datasize is set before the callback, the reverse of downloadAllPic1. Either
                    // way the loop ends after this pass.
                    datasize = 0;
                    callback.onNetworkOrServerFailed();
                }//End else
            }


        }

    }

    //抓語系資料
    public ArrayList<GroupListData> getGroupListByLanguage(String language) {
        // The isOpen check covers a connection closed through another holder. A null db is already
        // handled inside getDb.
        boolean checkOpen = getDb().isOpen();
        if(!checkOpen){
            reOpenGroupListDataDB();
        }
        ArrayList<GroupListData> result = new ArrayList<>();
        // Filters on language and is_free "0" in SQL and orders by sort ascending. Disabled rows
        // are dropped in Java below. A null is_disabled would make contentEquals throw.
        Cursor cursor = getDb().query(TABLE_NAME, null, SONG_LANGUAGE + " = ? AND "+ IS_FREE + " = ?", new String[]{language,"0"}, null, null, SORT + " ASC");
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            GroupListData groupListData = setData(cursor);
            if(groupListData.getIs_disabled().contentEquals("0")){
                    result.add(groupListData);
            }
        }
        cursor.close();
        return result;
    }
    //取的所有資料筆數
    public int getAllDataSize() {
        // Counts every row, including disabled and free ones, by opening a cursor over the whole
        // table.
        boolean checkOpen = getDb().isOpen();
        if(!checkOpen){
            reOpenGroupListDataDB();
        }
        Cursor cursor = getDb().query(TABLE_NAME, null, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    //取得單一列表的最新影片時間
    public String getVideoTimesTamp(String videoType,String songLanguage) {
        boolean checkOpen = getDb().isOpen();
        if(!checkOpen){
            reOpenGroupListDataDB();
        }
        // ORDER BY video_timestamps DESC with LIMIT 1 returns at most the newest row for this key,
        // so the loop runs at most once. With no match, the result comes from a freshly
        // constructed GroupListData.
        Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_TYPE + " = ? AND "+SONG_LANGUAGE + " = ?", new String[]{videoType, songLanguage}, null, null, VIDEO_TIMESTAMPS + " DESC", "1");
        GroupListData groupListData = new GroupListData();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            groupListData = setData(cursor);
        }
        cursor.close();
        return groupListData.getVideoTimestamps();
    }

    //取得最大更新時間
    public String getMaxTimesTamp() {
        boolean checkOpen = getDb().isOpen();
        if (!checkOpen) {
            reOpenGroupListDataDB();
        }
        final SQLiteDatabase opendb = getDb();
        // Newest timestamps across the whole table, found the same way. An empty table yields the
        // value of a fresh GroupListData.
        Cursor cursor = opendb.query(TABLE_NAME, null, null, null, null, null, TIMESTAMPS + " DESC", "1");
        GroupListData groupListData = new GroupListData();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            groupListData = setData(cursor);
        }
        cursor.close();
        return groupListData.getTimeTamps();
    }

    /**
     * 顯示特定選單資料
     * @param videoTypes
     * @param option2
     */
    public ArrayList<GroupListData> getVideoMenu(ArrayList<String> videoTypes, String option2) {
        // Runs one query per requested video type, with option2 as the language, and keeps the
        // first matching row. The result follows the order of videoTypes and skips types with no
        // row. Unlike the other list queries, it includes disabled and free rows. Repeated entries
        // in videoTypes give repeated results.
        boolean checkOpen = getDb().isOpen();
        if(!checkOpen){
            reOpenGroupListDataDB();
        }
        GroupListData group = new GroupListData();
        ArrayList<GroupListData> arrVL = new ArrayList<GroupListData>();

        for(String value : videoTypes){
            String[] args = {value,option2};
            Cursor cursor = getDb().query(TABLE_NAME,null,VIDEO_TYPE + " = ? AND "+ SONG_LANGUAGE + " = ?",args,null, null, null);
            group = new GroupListData();
            int mRows = cursor.getCount();
            if (mRows > 0) {
                cursor.moveToFirst();
                group = setData(cursor);
                arrVL.add(group);
            }
            cursor.close();
        }
        return arrVL;
    }

    //取得未下載圖片路徑
    public ArrayList<GroupListData> getNoPictureData() {
        // The work list for the picture downloads: rows whose picture_path is SQL NULL, in sort
        // order. A path stored as an empty string does not count as missing here.
        boolean checkOpen = getDb().isOpen();
        if (!checkOpen) {
            reOpenGroupListDataDB();
        }
        Cursor cursor;
        cursor = getDb().query(TABLE_NAME,null,PICTURE_PATH +" is null ",null,null, null, SORT + " ASC");
        ArrayList<GroupListData> result = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            GroupListData groupListData = setData(cursor);
            result.add(groupListData);
        }
        cursor.close();
        return result;
    }
    //取得未下載詳細圖路徑
    public ArrayList<GroupListData> getNoDetailPictureData() {
        // Same as getNoPictureData for pic_detail_path. This list drives the detail downloads and
        // their polling loops.
        boolean checkOpen = getDb().isOpen();
        if (!checkOpen) {
            reOpenGroupListDataDB();
        }
        Cursor cursor;
        cursor = getDb().query(TABLE_NAME,null,PIC_DETAIL_PATH + " is null",null,null, null, SORT + " ASC");
        ArrayList<GroupListData> result = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            GroupListData groupListData = setData(cursor);
            result.add(groupListData);
        }
        cursor.close();
        return result;
    }

    //檢查資料是否存在
    public boolean dataExists(String videoType,String songLanguage) {
        // True when at least one row has this video_type and song_language. insertData and
        // insertMultipleData use this pair to choose update over insert.
        boolean checkOpen = getDb().isOpen();
        if (!checkOpen) {
            reOpenGroupListDataDB();
        }
        Cursor cursor;
        cursor = getDb().query(TABLE_NAME,null,VIDEO_TYPE +" = ? AND "+SONG_LANGUAGE+" = ? ",new String[]{videoType,songLanguage},null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    //取得單一資料
    private GroupListData getGroupListData(String videoType,String songLanguage) {
        // Expects at least one match. With none, moveToFirst returns false and setData reads from
        // an empty cursor and throws. With several matches, only the first is returned.
        boolean checkOpen = getDb().isOpen();
        if (!checkOpen) {
            reOpenGroupListDataDB();
        }
        Cursor cursor;
        cursor = getDb().query(TABLE_NAME,null,VIDEO_TYPE +" = ? AND "+SONG_LANGUAGE+" = ? ",new String[]{videoType,songLanguage},null, null, null, null);
        cursor.moveToFirst();
        GroupListData groupListData = setData(cursor);
        cursor.close();
        return groupListData;
    }

    //寫入資料
    private ContentValues toContentValues(GroupListData groupListData) {
        // Builds the column map for both insert and update. Empty picture and detail paths are
        // left out rather than written, so an update keeps the stored path and an insert leaves
        // the column at its default. Both path getters must return non-null strings. pk is never
        // written.
        ContentValues cv = new ContentValues();
        cv.put(GroupListDataDB.VIDEO_TYPE, groupListData.getVideoType());
        cv.put(GroupListDataDB.SONG_LANGUAGE, groupListData.getSongLanguage());
        cv.put(GroupListDataDB.TOPIC_NAME, groupListData.getTopicName());
        cv.put(GroupListDataDB.TOPIC_INTRODUCTION, groupListData.getTopicIntroduction());
        cv.put(GroupListDataDB.PICTURE_URL, groupListData.getPictureUrl());

        if(!groupListData.getPicturePath().contentEquals("")) {
            cv.put(GroupListDataDB.PICTURE_PATH, groupListData.getPicturePath());
        }

        cv.put(GroupListDataDB.PIC_DETAIL_URL,groupListData.getPicDetailUrl());
        if(!groupListData.getPicDetailPath().contentEquals("")){
            cv.put(GroupListDataDB.PIC_DETAIL_PATH,groupListData.getPicDetailPath());
        }

        cv.put(GroupListDataDB.TIMESTAMPS, groupListData.getTimeTamps());
        cv.put(GroupListDataDB.VIDEO_TIMESTAMPS,groupListData.getVideoTimestamps());
        cv.put(GroupListDataDB.IS_FREE, groupListData.getIsFree());
        cv.put(GroupListDataDB.SORT,groupListData.getSort());
        cv.put(GroupListDataDB.IS_Disabled,groupListData.getIs_disabled());
        cv.put(GroupListDataDB.IS_SPECIAL,groupListData.getSpecial());
        return cv;
    }

    //設定Setter and getter
    private GroupListData setData(Cursor cursor) {
        // Copies the cursor's current row into a new object by column name, so the column order in
        // the query does not matter. pk is read as an int. isSpecial maps to true only when the
        // stored int is 1.
        GroupListData groupListData = new GroupListData();
        groupListData.setPk(cursor.getInt(cursor.getColumnIndexOrThrow(GroupListDataDB.PK)));
        groupListData.setVideoType(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.VIDEO_TYPE)));
        groupListData.setSongLanguage(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.SONG_LANGUAGE)));
        groupListData.setTopicName(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.TOPIC_NAME)));
        groupListData.setTopicIntroduction(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.TOPIC_INTRODUCTION)));
        groupListData.setPictureUrl(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.PICTURE_URL)));
        groupListData.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.PICTURE_PATH)));
        groupListData.setPicDetailUrl(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.PIC_DETAIL_URL)));
        groupListData.setPicDetailPath(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.PIC_DETAIL_PATH)));
        groupListData.setTimeTamps(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.TIMESTAMPS)));
        groupListData.setVideoTimestamps(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.VIDEO_TIMESTAMPS)));
        groupListData.setIsFree(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.IS_FREE)));
        groupListData.setSort(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.SORT)));
        groupListData.setSpecial(cursor.getInt(cursor.getColumnIndexOrThrow(GroupListDataDB.IS_SPECIAL))==1);
        groupListData.setIs_disabled(cursor.getString(cursor.getColumnIndexOrThrow(GroupListDataDB.IS_Disabled)));
        return groupListData;
    }

    //刪除
    public boolean deleteWhere(String where, String[] args) {
        // Passes the caller's where clause and arguments straight to delete. Returns true only
        // when exactly one row was removed, so deleting zero rows or several rows both return
        // false, though a several-row delete has still taken effect.
        int x = getDb().delete(TABLE_NAME, where, args);
        return (x == 1);
    }

    /**
     * Runnable counterpart of Task for detail pictures. It writes pic_detail_path on success and
     * only logs a failure, leaving the failure counters unchanged.
     */
    private class Task2 implements Runnable {
        private String detailUrl;
        private String savePath;
        private String fileName;


        private Task2(String detailUrl, String savePath, String fileName) {
            this.detailUrl = detailUrl;
            this.savePath = savePath;
            this.fileName = fileName;
        }
        @Override
        public void run() {
            DownloadUtil.get().download(detailUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String savePath) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試onDownloadSuccess", "下载完成");
                    }
                    if (MyVariable.deBugMode) {
                        Log.d("pictureTest", savePath + " download pic detail Success");
                    }
                    ContentValues cv = new ContentValues();
                    cv.put(PIC_DETAIL_PATH, "groupList/" + savePath);
                    try {
                        GroupListDataDB.this.getDb().update(TABLE_NAME, cv, "pic_detail_url = ? ", new String[]{detailUrl});
                    } catch (SQLiteConstraintException ex) {
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, ex.getMessage());
                        }
                    } catch (IllegalStateException ile) {
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, ile.getMessage());
                        }
                    }finally {
                        cv.clear();
                    }
                }

                @Override
                public void onDownloading(int progress, String key) {

                }

                @Override
                public void onDownloadFailed() {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0313", "downloadAllDetailPic onDownloadFailed detailUrl=" +detailUrl);
                    }
                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }
            });
        }
    }
}
