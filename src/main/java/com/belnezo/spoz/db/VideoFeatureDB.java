/*
 * Keeps a local SQLite table of per-part feature files for videos, and downloads those files into
 * the app's private storage. Lists are upserted keyed by video code and part. Rows whose path is
 * null or empty are then fetched, each URL is handed to DownloadUtil, and a successful download
 * writes the relative path back into the row by pk. The static flags timerChk2 and downloadFailed2
 * are shared by every instance and listener. Listeners set them, and the bulk download loop and
 * its Timer poll them to decide when to report completion or failure through DownloadCallback.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.DownloadUtil;

public class VideoFeatureDB {
    static final String TABLE_NAME = "videoFeature";
    static final String PK = "pk";
    static final String VIDEO_TYPE = "video_type";
    static final String VIDEO_CODE = "video_code";
    static final String PART = "part";
    static final String URL = "url";
    static final String IS_ENABLE = "isEnable";
    static final String PATH = "path";

    /**
     * Delay value passed to DownloadCallback.loadComplete. It is reset to 1000 at the start of
     * each bulk download and raised by 100 right after completion is reported.
     */
    private int finishDownloadDelaySec = 1000;

    private BaseDB dbHelper;
    private Context mContext;
    private SQLiteDatabase db;
    /**
     * Absolute directory filesDir + "/videoFeature". Paths stored in the table are relative to
     * filesDir (for example "videoFeature/7_A-feature.txt"), so filesDir + "/" + path points into
     * this directory.
     */
    private String savePath;
    /**
     * Set once the bulk download has reported completion. Being static, it is shared with every
     * instance, and it is reset at the start of each bulk download; the polling TimerTask stops
     * when it sees it true.
     */
    static boolean timerChk2 = false;

    /**
     * Becomes 1 when any download listener in this class reports failure, and is reset to 0 only
     * by downloadAllVideoBodyFeature. At 1, the bulk loop stops starting new downloads and the
     * polling task reports failure.
     */
    static int downloadFailed2 = 0;

    /**
     * Opens the helper's readable database at once; the lazy getters below rebuild both after
     * close() has nulled them.
     */
    public VideoFeatureDB(Context context){
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
        savePath = mContext.getFilesDir().getAbsolutePath() +"/"+TABLE_NAME;
    }

    /**
     * Falls back to the current activity's base context when no context is held.
     */
    private Context getContext(){
        if(mContext == null){
            mContext = MyVariable.NowActivity.getBaseContext();
        }
        return mContext;
    }

    private BaseDB getDbHelper(){
        if(dbHelper == null){
            dbHelper = new BaseDB(getContext());
        }
        return dbHelper;
    }

    /**
     * Every query and write goes through this getter, so after close() the next call opens a new
     * database through a new helper.
     */
    private SQLiteDatabase getDb(){
        if(db == null){
            db = getDbHelper().getReadableDatabase();
        }
        return db;
    }

    public void close(){
        db.close();
        dbHelper.close();

        db = null;
        dbHelper = null;
    }

    /**
     * SQLiteDatabase.insert reports failure as -1 instead of throwing, so the result is true only
     * when a row was written.
     */
    public boolean insertData(VideoFeature vf){
        ContentValues values = toContentValues(vf);
        long code = getDb().insert(TABLE_NAME, null, values);
        values.clear();
        return code != -1;

    }

    /**
     * Upserts each item keyed by video code and part. An existing row is rewritten only when its
     * URL differs from the incoming one, and that update copies every column from the incoming
     * item, path included. Only a failed insert makes the result false; update errors are caught,
     * logged in debug mode and otherwise ignored. An empty list returns true.
     */
    public boolean insertMultipleData(ArrayList<VideoFeature> list){
        VideoFeature tempData;
        boolean result = true;

        for(int i = 0; i < list.size(); i++){

            tempData = list.get(i);

            // tempData now holds the stored row, or null when none exists; list.get(i) supplies
            // the incoming values from here on.
            tempData = getVideoFeatureExists(tempData.getVideoCode(), tempData.getPartType());

            if(tempData != null){
                // TextUtils.equals treats two nulls as equal, so a stored null URL and an incoming
                // null URL do not trigger an update.
                if(!TextUtils.equals(tempData.getUrl(), list.get(i).getUrl()) ){
                    try {
                        getDb().update(TABLE_NAME, toContentValues(list.get(i)),
                                VIDEO_CODE + " = ? AND "
                                        + PART + " = ? ",
                                new String[]{String.valueOf(list.get(i).getVideoCode()), list.get(i).getPartType()});
                    }catch (SQLiteConstraintException e) {
                        if(MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }catch (IllegalStateException e) {
                        if(MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }
                }
            }else{
                long code = getDb().insert(TABLE_NAME, null, toContentValues(list.get(i)));
                if(code==-1)
                    result = false;
            }
        }

        return result;

    }

    /**
     * Returns the first row matching code and part (limit "1"), or null; the cursor is closed on
     * both paths.
     */
    private VideoFeature getVideoFeatureExists(int videoCode, String part){
        Cursor c = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND "
                        + PART + " = ? ",
                new String[]{String.valueOf(videoCode), part},
                null,
                null,
                null,
                "1");

        if(c.moveToPosition(0)){
            VideoFeature tempData = setData(c);
            c.close();
            return tempData;
        }else{
            c.close();
            return null;
        }
    }


    /**
     * Same lookup as getVideoFeatureExists, but it only reports whether a row matched.
     */
    private boolean videoFeatureExists(int videoCode, String part){
        Cursor c = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND "
                        + PART + " = ? ",
                new String[]{String.valueOf(videoCode), part},
                null,
                null,
                null,
                "1");

        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * pk is not put, so neither inserts nor updates through these values ever set it.
     */
    public ContentValues toContentValues(VideoFeature vf){
        ContentValues cv = new ContentValues();
        cv.put(VIDEO_TYPE, vf.getVideoType());
        cv.put(VIDEO_CODE, vf.getVideoCode());
        cv.put(PART, vf.getPartType());
        cv.put(URL, vf.getUrl());
        cv.put(IS_ENABLE, vf.getIsEnable());
        cv.put(PATH, vf.getPath());

        return cv;
    }

    /**
     * Rows for one video code that already have a non-empty path; isEnable is not filtered here.
     */
    public ArrayList<VideoFeature> getViedoFeatureByVideoCode(int videoCode){
        Cursor c = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND ( " + PATH + " IS NOT NULL AND "
                + PATH + " != '' )", new String[]{String.valueOf(videoCode)}, null, null,null);
        VideoFeature tempData;

        ArrayList<VideoFeature> list = new ArrayList<>();

        for(int i = 0; i < c.getCount(); i++){
            c.moveToPosition(i);

            tempData = setData(c);

            list.add(tempData);

        }
        c.close();

        return list;
    }

    /**
     * Rows of one video type with the given enable flag whose path is null or empty, which the
     * download code treats as still needing a file. The bulk download uses it both to pick work
     * and, after each success, to count what is left.
     */
    public ArrayList<VideoFeature> getNoFeatureData(String vType, String enable){
        Cursor c = getDb().query(TABLE_NAME, null, VIDEO_TYPE + " = ? AND "+ IS_ENABLE + " = ? AND ( " + PATH + " IS NULL OR "
                + PATH + " = '' )", new String[]{vType, enable}, null, null,null);
        VideoFeature tempData;

        ArrayList<VideoFeature> list = new ArrayList<>();

        for(int i = 0; i < c.getCount(); i++){
            c.moveToPosition(i);

            tempData = setData(c);

            list.add(tempData);

        }

        c.close();

        return list;

    }

    /**
     * Matches rows whose URL is null or empty and whose isEnable is "1". Only the first matching
     * row is read into the list, so it holds zero or one item.
     */
    public ArrayList<VideoFeature> getAllVideoFeature(){
        ArrayList<VideoFeature> list = new ArrayList<>();

        Cursor c = getDb().query(TABLE_NAME, null, "(" + URL + " IS NULL OR " + URL + " =? ) AND " + IS_ENABLE + " = ?", new String[]{"", "1"}, null, null,null);

        if(c.moveToFirst()){
            VideoFeature tempData = setData(c);
            list.add(tempData);
        }

        c.close();
        return list;
    }

    /**
     * Counts enabled rows for a video code whose feature file is missing, starting a download for
     * each. A file counts as missing when the stored path is null, empty, or names no existing
     * file under filesDir. For example, "videoFeature/7_A-feature.txt" is checked as filesDir +
     * "/videoFeature/7_A-feature.txt". Rows whose download is skipped because Wi-Fi is off are
     * still counted.
     */
    public int checkFeatureDataExist(int videoCode, String enable){
        Cursor c = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND "+ IS_ENABLE + " = ? ", new String[]{String.valueOf(videoCode), enable}, null, null,null);
        VideoFeature tempData;

        ArrayList<VideoFeature> list = new ArrayList<>();

        for(int i = 0; i < c.getCount(); i++){
            c.moveToPosition(i);

            tempData = setData(c);

            //確認特徵檔最後一次有下載過的特徵檔有無存在
            if(tempData.getPath() == null){
                downloadSpecifyFeature(tempData);
                list.add(tempData);
            }
            else if(tempData.getPath().contentEquals("")){
                downloadSpecifyFeature(tempData);
                list.add(tempData);
            }
            else if(!new File(mContext.getFilesDir().getAbsolutePath()+"/"+tempData.getPath()).exists()){
                downloadSpecifyFeature(tempData);
                list.add(tempData);
            }

        }

        c.close();

        return list.size();
    }

    /**
     * All rows of one video type, regardless of path or enable flag.
     */
    public ArrayList<VideoFeature> getVideoCodeAllFeatureData(String t){
        Cursor c = getDb().query(TABLE_NAME, null, VIDEO_TYPE + " = ? ", new String[]{t}, null, null,null);
        VideoFeature tempData;

        ArrayList<VideoFeature> list = new ArrayList<>();

        for(int i = 0; i < c.getCount(); i++){
            c.moveToPosition(i);

            tempData = setData(c);

            list.add(tempData);

        }

        c.close();

        return list;
    }

    /**
     * Downloads every enabled row of videoType that has no path yet and reports the outcome
     * through downloadCallback. It resets the shared flags, sizes the progress bar and starts one
     * DownloadUtil download per row. When tService is given, it also schedules a polling task that
     * reports failure or a five-minute timeout. Completion is reported from the success listener,
     * once a fresh query finds no rows left without a path.
     */
    public void downloadAllVideoBodyFeature(Timer tService, String videoType, DownloadCallback downloadCallback){

        downloadFailed2 = 0;
        timerChk2 = false;
        finishDownloadDelaySec = 1000;

        int finalCount;
        final ArrayList<VideoFeature> videoData = getNoFeatureData(videoType, "1");

        // With nothing to download, completion is reported at once with delay 1000 and no timer is
        // started.
        if(videoData.size() == 0){
            if(MyVariable.deBugMode) {
                Log.d("測試Feature", "videoData size=0");
            }

            MyVariable.NowActivity.setVideoFeatureMaxProgramBarSize(0,null);
            downloadCallback.loadComplete(finishDownloadDelaySec);
            return;
        }

        // Progress bar maximum of 100 per file; for example, 3 pending rows give 300.
        finalCount = 100 * videoData.size();
        MyVariable.NowActivity.setVideoFeatureMaxProgramBarSize(finalCount, videoData);

        for (int i = 0; i < videoData.size(); i++) {
            // Checked before each start, so a failure a listener has already reported stops the
            // remaining downloads from being started. Downloads already started are not cancelled
            // here.
            if(downloadFailed2 == 1){
                break;
            }
            int finalI1 = i;
            final VideoFeature tempData = videoData.get(finalI1);
            final String pk;
            pk = String.valueOf(tempData.getPk());
            // File name built from pk and part; for example, pk 7 and part "A" give
            // "7_A-feature.txt", saved under savePath.
            final String fileName = pk+"_"+tempData.getPartType()+"-feature.txt";
            String url = tempData.getUrl();
            DownloadUtil.get().download(url, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String fileNameF) {
                    // Stored relative to filesDir, for example "videoFeature/7_A-feature.txt", the
                    // same form checkFeatureDataExist resolves.
                    tempData.setPath(TABLE_NAME + "/" + fileNameF);

                    if(MyVariable.deBugMode) {
                        Log.d("videoFeatureTest", fileNameF + "Download success");
                    }

                    if(MyVariable.deBugMode) {
                        Log.d("videoFeatureTest", "1106 下载完成=" + tempData.getPath());
                    }

                    try {
                        // Updates only the path column of the row.
                        ContentValues pathValues = new ContentValues();
                        pathValues.put(PATH, tempData.getPath());
                        // Keyed by pk rather than by video code and part, so only the downloaded
                        // row changes.
                        getDb().update(TABLE_NAME, pathValues,
                                PK + " = ? ",
                                new String[]{pk});
                    }catch (SQLiteConstraintException e) {
                        if(MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }catch (IllegalStateException e) {
                        if(MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }

                    //確認sql資料內還有沒有需要下載的檔案
                    int chk = getNoFeatureData(videoType, "1").size();
                    if(MyVariable.deBugMode) {
                        Log.d("videoTest", "StartListening Pic Feature Data Size = " + chk);
                    }

                    // The remaining count comes from the database rather than a local counter, so
                    // it also reflects paths written by other downloads. timerChk2 keeps
                    // completion from being reported again once it has been reported in this run.
                    if(chk == 0 && !timerChk2){
                        timerChk2 = true;
                        downloadCallback.loadComplete(finishDownloadDelaySec);
                        finishDownloadDelaySec = finishDownloadDelaySec+100;
                    }

                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }

                @Override
                public void onDownloading(int progress, String spaceSize) {
                    // Progress is forwarded unchanged to the current activity.
                    MyVariable.NowActivity.setVideoFeatureUpdateSchedule(progress, spaceSize);
                }

                @Override
                public void onDownloadFailed() {
                    // Only flags the failure; the bulk loop and the polling task act on it.
                    downloadFailed2 = 1;
                }
            });
            if(MyVariable.deBugMode) {
                Log.d("videoTest", "start Download Video Feature Executor " + i);
            }
        }

        // Without a Timer there is no timeout or failure report, though the success listener can
        // still report completion.
        if(tService != null){
            final long start = System.currentTimeMillis();
            // The first check runs after 100 ms, then every 5000 ms. A run reports failure and
            // cancels once 300000 ms have passed since scheduling, or when a listener has set
            // downloadFailed2. It cancels without reporting once timerChk2 shows completion was
            // reported.
            tService.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(MyVariable.deBugMode) {
                        Log.d("videoTest", "Start listening Video Feature downloader");
                    }

                    //不可能等超過5分鐘還沒下載完吧
                    if(System.currentTimeMillis() >= start + 5 * 60 * 1000){
                        downloadCallback.onDownloadFailed();
                        if(MyVariable.deBugMode) {
                            Log.d("videoTest", "Video Feature listener Download Time Out");
                        }
                        this.cancel();
                    }else{
                        if(downloadFailed2 == 1) {//沒結束只是失敗
                            downloadCallback.onDownloadFailed();
                            if(MyVariable.deBugMode) {
                                Log.d("videoTest", "Video Feature listener Download failed");
                            }
                            this.cancel();
                        }
                        else if(timerChk2){
                            this.cancel();
                        }
                    }
                }

            }, 100, 5000);
        }
    }

    /**
     * Builds an item from the cursor's current row; the caller positions and closes the cursor.
     * video_type is not copied into the item.
     */
    private VideoFeature setData(Cursor c){
        VideoFeature tempData = new VideoFeature();

        tempData.setPk(c.getInt(c.getColumnIndexOrThrow(PK)));
        tempData.setVideoCode(c.getInt(c.getColumnIndexOrThrow(VIDEO_CODE)));
        tempData.setPartType(c.getString(c.getColumnIndexOrThrow(PART)));
        tempData.setUrl(c.getString(c.getColumnIndexOrThrow(URL)));
        tempData.setIsEnable(c.getString(c.getColumnIndexOrThrow(IS_ENABLE)));
        tempData.setPath(c.getString(c.getColumnIndexOrThrow(PATH)));

        return tempData;
    }

    //刪除 pk >= 256 的 Video Feature
    public void deleteBeforeBug(){
        getDb().delete(TABLE_NAME, PK + ">=?", new String[]{"256"});
    }

    /**
     * Same path filter as getNoFeatureData, but selected by video code with isEnable fixed to "1".
     * The cursor is walked with moveToNext until it is past the last row.
     */
    public ArrayList<VideoFeature> getFeatureBy_video_code(int video_code) {
        ArrayList<VideoFeature> data = new ArrayList<>();
        Cursor c = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND "+ IS_ENABLE + " = ? AND ( " + PATH + " IS NULL OR "
                + PATH + " = '' )", new String[]{String.valueOf(video_code), "1"}, null, null,null);

        if(c.getCount() > 0){
            c.moveToFirst();
            while(c.isAfterLast() == false){
                data.add(setData(c));
                c.moveToNext();
            }
        }
        c.close();
        return data;
    }

    /**
     * Downloads one row's feature file and, on success, writes its relative path back by pk. It
     * returns without downloading when MyVariable reports no Wi-Fi. Failure only sets the shared
     * downloadFailed2, so it can also trip the polling task of a bulk download running at the same
     * time.
     */
    public void downloadSpecifyFeature(VideoFeature vfData){
        if(!MyVariable.getWifiState(MyVariable.NowActivity))
            return;

        VideoFeature tempData = vfData;
        final String pk;
        pk = String.valueOf(tempData.getPk());
        final String fileName = pk+"_"+tempData.getPartType()+"-feature.txt";
        String url = tempData.getUrl();

        DownloadUtil.get().download(url, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileNameF) {

                ContentValues tempContext = new ContentValues();
                tempContext.put(PATH, TABLE_NAME + "/" + fileNameF);

                try {
                    getDb().update(TABLE_NAME, tempContext,
                            PK + " = ? ",
                            new String[]{String.valueOf(pk)});
                }catch (SQLiteConstraintException e) {
                    if(MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }catch (IllegalStateException e) {
                    if(MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }
                tempContext.clear();
            }

            @Override
            public void onDownloadFileSize(long fileSize) {

            }

            @Override
            public void onDownloading(int progress, String spaceSize) {
                MyVariable.NowActivity.setVideoFeatureUpdateSchedule(progress, spaceSize);
            }

            @Override
            public void onDownloadFailed() {
                downloadFailed2 = 1;
            }
        });
    }

    /**
     * Same as downloadSpecifyFeature, but it skips the Wi-Fi check and uses
     * DownloadUtil.getNoUpdateStatus(). Progress is still forwarded to the activity, and failure
     * still sets the shared downloadFailed2.
     */
    public void downloadSpecifyFeature_noReturnState(VideoFeature vfData){
        VideoFeature tempData = vfData;
        final String pk;
        pk = String.valueOf(tempData.getPk());
        final String fileName = pk+"_"+tempData.getPartType()+"-feature.txt";
        String url = tempData.getUrl();

        DownloadUtil.getNoUpdateStatus().download(url, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileNameF) {

                ContentValues tempContext = new ContentValues();
                tempContext.put(PATH, TABLE_NAME + "/" + fileNameF);

                try {
                    getDb().update(TABLE_NAME, tempContext,
                            PK + " = ? ",
                            new String[]{String.valueOf(pk)});
                }catch (SQLiteConstraintException e) {
                    if(MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }catch (IllegalStateException e) {
                    if(MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }

                tempContext.clear();
            }

            @Override
            public void onDownloadFileSize(long fileSize) {

            }

            @Override
            public void onDownloading(int progress, String spaceSize) {
                MyVariable.NowActivity.setVideoFeatureUpdateSchedule(progress, spaceSize);
            }

            @Override
            public void onDownloadFailed() {
                downloadFailed2 = 1;
            }
        });
    }

    /**
     * loadComplete receives finishDownloadDelaySec; onDownloadFailed is called by the polling task
     * on failure or timeout.
     */
    public interface DownloadCallback{
        void loadComplete(int delaySec);

        void onDownloadFailed();
    }
}
