package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ideabus.videodemo.VideoDownloadManager;
import com.ideabus.videodemo.listener.DownloadListener;
import com.ideabus.videodemo.listener.IDownloadInfosCallback;
import com.ideabus.videodemo.model.VideoTaskItem;
import com.ideabus.videodemo.utils.LogUtils;
import com.ideabus.videodemo.utils.WorkerThreadHandler;
import com.belnezo.spoz.MusicMenuActivity;
import com.belnezo.spoz.data.BodyPart;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FeatureUrl;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import util.DownloadUtil;

/**
 * 儲存影片檔案、圖片等資訊
 */
public class VideoDataDB {

    /**
     * DB名稱
     */
    static final String TABLE_NAME = "videoData";
    private static final String TAG = "DownloadFeatureActivity";

    /**
     * Column names of the videoData table. toContentValues writes every one of them except PK and
     * setData reads them all back, so adding a column means touching both, along with the inline
     * copies of the read in getDatasWhere and the getData variants.
     */
    static final String PK = "pk";
    static final String VIDEO_CODE = "video_code";
    static final String VIDEO_TYPE = "video_type";
    static final String TYPE_NAME = "type_name";
    static final String DIFFICULTY = "difficulty";
    static final String VIDEO_TIME = "video_time";
    static final String INTRODUCTION = "introduction";
    static final String YOUTUBE_URL = "youtube_url";
    static final String YOUTUBE_VIDEO_ID = "youtube_videoID";
    static final String YOUTUBE_START_TIME = "youtube_startTime";
    static final String YOUTUBE_END_TIME = "youtube_endTime";
    static final String DOWNLOAD_URL = "download_url";
    static final String PICTURE_URL = "picture_url";
    static final String VIDEO_PATH = "video_path";
    static final String PICTURE_PATH = "picture_path";
    static final String FEATURE_PATH = "feature_path";
    static final String USE_TYPE = "use_type";
    static final String TIMESTAMPS = "timestamps";
    static final String IS_DISABLED = "is_disabled";
    static final String Video_Size = "filesize";

    static final String FEATURE_URL = "feature_url";

    /**
     * Helper and open handle, both created in the constructor. getDbHelper() and getDb() rebuild
     * them only when the field is null, so after close() the closed handle stays in place until
     * setReOpneDB() replaces it.
     */
    private BaseDB dbHelper;
    private SQLiteDatabase db;
    private Context mContext;

    private String savePath;

    /**
     * Opens the table through BaseDB and fixes savePath under the app's private files directory.
     * The field initializer for handlerDownloadSuccess runs before this body and calls new
     * Handler(), which binds to the calling thread's Looper, so construction has to happen on a
     * thread that has one. downloadTask and apiFeatureChk start fresh for each instance.
     */
    public VideoDataDB(final Context mContext) {
        if (MyVariable.deBugMode)
            Log.d("VideoDataDB", "20250105 new VideoDataDB");
        dbHelper = new BaseDB(mContext);
        db = dbHelper.getReadableDatabase();
        this.mContext = mContext;
        this.savePath = this.mContext.getFilesDir().getAbsolutePath() + "/" + TABLE_NAME;

        downloadTask = 0;
        apiFeatureChk = true;
    }

    /**
     * 當DB操作結束時會呼叫close()關閉DB
     */
    public void close() {
        // Closes the handle first and then the helper. The fields keep their references, so
        // getDb() would hand back the closed database; call setReOpneDB() before using this object
        // again.
        db.close();
        dbHelper.close();
    }

    /**
     * @return the context
     */
    private Context getContext() {
        // Falls back to the current activity's base context only when no context is stored; the
        // constructor stores its argument, so this path runs only if that argument was null.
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
     * Replaces both the helper and the handle with fresh ones; the previous pair is not closed
     * here, so call close() first if it was still open.
     */
    public void setReOpneDB() {
        dbHelper = new BaseDB(mContext);
        db = dbHelper.getReadableDatabase();
    }

    public void setDeleteVideoPath(String videoType) {
        if (MyVariable.deBugMode)
            Log.d("VideoDataDB", "20250105 setDeleteVideoPath");
        // Clears video_path on every row of the given type, disabled or not, which puts all
        // enabled rows of that type back into getNoVideoData's result.
        final ContentValues values = new ContentValues();
        values.put(VIDEO_PATH, "");
        getDb().update(TABLE_NAME, values, VIDEO_TYPE + " = ? ", new String[]{videoType});
    }

    public void setUpdateVideoPath(VideoData data) {
        if (MyVariable.deBugMode)
            Log.d("VideoDataDB", "20250105 setUpdateVideoPath");
        final ContentValues values = new ContentValues();
        // The update matches on video_code only, so every row sharing that code receives the path
        // whatever its type. An IllegalStateException, such as the one a closed database throws,
        // is logged and swallowed, and the values are cleared either way.
        try {
            values.put(VIDEO_PATH, data.getVideoPath());
            getDb().update(TABLE_NAME, values, VIDEO_CODE + " = ? ", new String[]{String.valueOf(data.getVideoCode())});
        } catch (IllegalStateException e) {
            Log.e(TABLE_NAME, e.getMessage());
        } finally {
            values.clear();
        }
    }

    public boolean insertData(VideoData videodata) {
        if (MyVariable.deBugMode)
            Log.d("VideoDataDB", "20250105 insertData");
        final ContentValues content = this.toContentValues(videodata);
        if (MyVariable.deBugMode)
            Log.d("VideoDataDB", "20250105 videodata.getVideoCode=" + videodata.getVideoCode());
        if (MyVariable.deBugMode)
            Log.d("VideoDataDB", "20250105 videodata.getVideo_size=" + videodata.getVideo_size());
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the returned id is
        // the only success signal; pk is not among the values written.
        long id = getDb().insert(TABLE_NAME, null, content);
        content.clear();
        if (id != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Merges a server list into the table one item at a time, choosing per item among three paths:
     * refresh the timestamps of a video whose files are all present, insert a code never seen, or
     * update the row with the same code and type while keeping local paths whose source URL did
     * not change. Returns false when an insert yields -1 or an update throws a constraint or state
     * exception; an update that matches no row still counts as success, since update returns the
     * matched row count.
     */
    public boolean insertMultipleData(ArrayList<VideoData> videodata_arr) {
        if (MyVariable.deBugMode)
            Log.d("VideoDataDB", "20250105 insertMultipleData size=" + videodata_arr.size());
        boolean success = true;

        for (VideoData videodata : videodata_arr) {

            if (MyVariable.deBugMode)
                Log.d("VideoDataDB", "20250105 getVideoCode=" + videodata.getVideoCode());
            if (MyVariable.deBugMode)
                Log.d("VideoDataDB", "20250105 getVideoPath=" + videodata.getVideoPath());
            if (MyVariable.deBugMode)
                Log.d("VideoDataDB", "20250105 getDownloadUrl=" + videodata.getDownloadUrl());

            // 影片名稱
            int cloud_video_code = videodata.getVideoCode(); // 影片在雲端的code
            if (MyVariable.deBugMode)
                Log.d("VideoDataDB", "20250105 cloud_video_code=" + cloud_video_code);
            // A new VideoNameDB is opened and closed for every item; each name is stamped with the
            // cloud code first so it links to this video.
            VideoNameDB videoNameDB = new VideoNameDB(mContext);
            ArrayList<VideoName> videoNameList = videodata.getVideoNameList();
            for (VideoName videoName : videoNameList) {
                videoName.setVideoCode(cloud_video_code); // 影片在雲端的code
            }
            videoNameDB.insertMultipleData(videoNameList);
            videoNameDB.close();

                // Built from the incoming item before the branch; only the insert paths use it,
                // while the update paths rebuild values from the merged object.
                final ContentValues content = this.toContentValues(videodata);

                //有下載完成
                if (dataExistsDownloadOK(String.valueOf(cloud_video_code))) {

                    if (MyVariable.deBugMode)
                        Log.d("測試0410", "20250105 dataExistsDownloadOK");

                    if (MyVariable.deBugMode)
                        Log.d("測試0410", "20250105 已下載更新TimeStamps中 videoCode=" + cloud_video_code);

                    // This branch runs when some row with the code already has video, picture and
                    // feature paths all set. The enabled row for the code is loaded and only its
                    // timestamps take the incoming value. If no enabled row exists, break ends the
                    // whole loop, so later items are not merged and the method returns the success
                    // gathered so far.
                    VideoData noDisabledData = getData(cloud_video_code);
                    if (noDisabledData == null) {
                        if (MyVariable.deBugMode)
                            Log.d("測試0410", "20250102 videoData=null");
                        break;
                    }

                    noDisabledData.setTimestamps(videodata.getTimestamps());

                    long _rowID;
                    // Looks for an enabled row with the same code and the incoming type. Example:
                    // code 7 stored only as type "A" and arriving as type "B" finds nothing, so
                    // the incoming item is inserted as a new row for type "B".
                    VideoData typeData = getData(cloud_video_code, videodata.getVideoType());

                    if (typeData == null) {

                        if (MyVariable.deBugMode)
                            Log.d("測試0410", "20230712 getVideo_size=" + videodata.getVideo_size());
                        if (MyVariable.deBugMode)
                            Log.d("測試0410", "20230712 getVideoPath=" + videodata.getVideoPath());

                        _rowID = getDb().insert(TABLE_NAME, null, content);
                    }else {
                        // When the enabled row and the type row point at the same download URL,
                        // the type row's own file path is carried over so the update below keeps
                        // it.
                        if(noDisabledData.getDownloadUrl().contentEquals(typeData.getDownloadUrl())) {
                            noDisabledData.setVideoPath(typeData.getVideoPath());
                        }
                        try {
                            // Writes the stored row's values, carrying the new timestamps, into
                            // the row matched by code and incoming type; other incoming fields
                            // such as URLs or introduction text are not applied on this path.
                            // Because update returns a row count, -1 comes only from the catch
                            // blocks.
                            _rowID = getDb().update(TABLE_NAME, toContentValues(noDisabledData), VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ?", new String[]{String.valueOf(cloud_video_code), videodata.getVideoType()});
                        } catch (SQLiteConstraintException e) {
                            _rowID = -1;
                            if (MyVariable.deBugMode)
                                Log.e(TABLE_NAME, e.getMessage());
                        } catch (IllegalStateException e) {
                            _rowID = -1;
                            if (MyVariable.deBugMode)
                                Log.e(TABLE_NAME, e.getMessage());
                        }
                    }
                    if (_rowID == -1) {
                        success = false;
                    }
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "20250105 insertMultipleData id=" + _rowID);
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "20250105 if insertMultipleData videodata=" + videodata.toString());
                    content.clear();
                } else if (!dataExists(String.valueOf(cloud_video_code))) {
                    // No row of any type or disabled state has this code, so the incoming item is
                    // inserted unchanged.
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "20250105 新增中 videoCode=" + cloud_video_code);
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "VideoDataDB getVideo_size=" + videodata.getVideo_size());
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "VideoDataDB getVideoPath=" + videodata.getVideoPath());

                    // 新增
                    long id = getDb().insert(TABLE_NAME, null, content);
                    if (id == -1) {
                        success = false;
                    }
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "20250105 insertMultipleData id=" + id);
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "20250105 if insertMultipleData videodata=" + videodata.toString());
                    content.clear();
                } else { // 更新
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "20250105 dataExists");
                    // Update path: a row with the code exists but not with all three files. The
                    // first enabled row for the code supplies pk and, where the source URL is
                    // unchanged, the local picture and video paths; a null here ends the whole
                    // loop as in the first branch.
                    VideoData cloudData = getData(cloud_video_code);
                    if (cloudData == null) {
                        break;
                    }
                    // 更新cloud上的pk, picPath
                    videodata.setPk(cloudData.getPk());
                    // contentEquals compares the text, and both URLs must be non-null. Example: an
                    // unchanged picture URL keeps a stored "videoData/12.png"; a changed URL
                    // writes whatever picture path the incoming item carries, so when that is
                    // empty the picture is selected for download again.
                    if(cloudData.getPictureUrl().contentEquals(videodata.getPictureUrl())) {
                        videodata.setPicturePath(cloudData.getPicturePath());
                    }

                    if(cloudData.getDownloadUrl().contentEquals(videodata.getDownloadUrl())){
                        videodata.setVideoPath(cloudData.getVideoPath());
                    }

                    long _rowID;
                    try {
                            // Matches code and incoming type; if no row of the incoming type
                            // exists, nothing is written and success stays true.
                            _rowID = getDb().update(TABLE_NAME, toContentValues(videodata), VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ?", new String[]{String.valueOf(cloud_video_code), videodata.getVideoType()});
                    } catch (SQLiteConstraintException e) {
                        _rowID = -1;
                        if (MyVariable.deBugMode)
                            Log.e(TABLE_NAME, e.getMessage());
                    } catch (IllegalStateException e) {
                        _rowID = -1;
                        if (MyVariable.deBugMode)
                            Log.e(TABLE_NAME, e.getMessage());
                    }


                    if (_rowID == -1) {
                        success = false;
                    }
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "20250105 insertMultipleData id=" + _rowID);
                    if (MyVariable.deBugMode)
                        Log.d("VideoDataDB", "20250105 if insertMultipleData videodata=" + videodata.toString());
                    content.clear();
                }

                // Feature rows are written only while apiFeatureChk is true, which the constructor
                // sets. Body parts and feature URLs are paired by index, so the feature URL list
                // must be at least as long as the body part list or get(i) throws.
                if (apiFeatureChk) {
                    final ArrayList<BodyPart> bodyPartArrayList = videodata.getBodyPartArrayList();
                    final ArrayList<FeatureUrl> featureUrlList = videodata.getFeatureUrlList();
                    ArrayList<VideoFeature> videoFeatureList = new ArrayList<>();

                    VideoFeatureDB videoFeatureDB = new VideoFeatureDB(mContext);
                    for (int i = 0; i < bodyPartArrayList.size(); i++) {
                        final BodyPart bodyPart = bodyPartArrayList.get(i);
                        final FeatureUrl featureUrl = featureUrlList.get(i);

                        final VideoFeature videoFeature = new VideoFeature();
                        videoFeature.setVideoType(videodata.getVideoType());
                        videoFeature.setVideoCode(cloud_video_code); // 影片在雲端的code
                        videoFeature.setPartType(featureUrl.getPartType());
                        videoFeature.setUrl(featureUrl.getUrl());
                        videoFeature.setIsEnable(bodyPart.getIsEnable());
                        videoFeatureList.add(videoFeature);
                    }

                    videoFeatureDB.insertMultipleData(videoFeatureList);
                    videoFeatureDB.close();
                }


                // Group entries get the cloud code and are inserted only when their isDel text
                // equals "add"; other values are skipped, and a null isDel would throw. A
                // GroupVideoDataDB is opened and closed for each entry.
                final ArrayList<GroupVideoData> groupVideoList = videodata.getGroupVideoList();
                for (GroupVideoData groupVideoData : groupVideoList) {
                    GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(mContext);
                    groupVideoData.setVideoCode(cloud_video_code);
                    String isDel = groupVideoData.getIsDel();
                    if (isDel.equals("add")) {
                        groupVideoDataDB.insertData(groupVideoData);
                    }
                    groupVideoDataDB.close();
                }
            }
        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 insertMultipleData success=OK");
        return success;

    }

    /**
     * Merges a server list like insertMultipleData, but decides by the exact code and type pair
     * and, when isCheck is true, also checks the downloaded video file against the server size.
     * One VideoNameDB serves the whole batch and is closed both on the early false return and at
     * the end. Feature rows are written for every item here, with no apiFeatureChk gate.
     */
    public boolean insertMultiplePreDownloadData(ArrayList<VideoData> videodata_arr, boolean isCheck) {

        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 insertMultiplePreDownloadData");

        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 insertMultipleData videoDataArrayList size=" + videodata_arr.size());

        boolean success = true;

        VideoNameDB videoNameDB = new VideoNameDB(mContext);

        for (VideoData videodata : videodata_arr) {

            int cloud_video_code = videodata.getVideoCode(); // 影片在雲端的code

            ArrayList<VideoName> videoNameList = videodata.getVideoNameList();
            for (VideoName videoName : videoNameList) {
                videoName.setVideoCode(cloud_video_code); // 影片在雲端的code
            }
            videoNameDB.insertMultipleData(videoNameList);

            final ContentValues content = this.toContentValues(videodata);

            long _rowID = -1;
            // 已存在相同 code 與 type 的資料
            if (dataIsExists(String.valueOf(cloud_video_code), videodata.getVideoType())) {
                // A row with this code and type exists, disabled or not; getData then looks for
                // any enabled row with the code, whatever its type. When every row of the code is
                // disabled it returns null: with isCheck a new row is inserted beside the disabled
                // one, without it the method stops at once and returns false, leaving later items
                // unmerged.
                VideoData exitsData = getData(cloud_video_code);
                if (exitsData == null) {
                    if (isCheck) {
                        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105-2 getVideo_size=" + videodata.getVideo_size());
                        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105-2 getVideoPath=" + videodata.getVideoPath());
                        _rowID = getDb().insert(TABLE_NAME, null, content);
                    } else {
                        videoNameDB.close();
                        return false;
                    }
                } else {
                    // 更新cloud上的pk
                    videodata.setPk(exitsData.getPk());
                    if (exitsData.getPictureUrl().contentEquals(videodata.getPictureUrl())) {
                        videodata.setPicturePath(exitsData.getPicturePath());
                    }
                    if (exitsData.getDownloadUrl().contentEquals(videodata.getDownloadUrl())) {
                        videodata.setVideoPath(exitsData.getVideoPath());
                    }
                    // With isCheck, the stored file path is resolved under the files directory and
                    // compared with the server size by fileIsSame, which deletes a file of the
                    // wrong length. Example: a server size of 1,200 bytes against a 1,000-byte
                    // file deletes the file and clears the path, so getNoVideoData lists the row
                    // again.
                    if (isCheck) {
                        String localPath = mContext.getFilesDir().getAbsolutePath() + "/" + exitsData.getVideoPath();
                        if (!fileIsSame(localPath, videodata.getVideo_size())) {
                            videodata.setVideoPath("");
                        }
                    }
                    try {
                        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105-5 getVideo_size=" + videodata.getVideo_size());
                        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105-5 getVideoPath=" + videodata.getVideoPath());
                        // Update by code and type; a caught exception sets -1 and makes the batch
                        // return false, while zero matched rows does not.
                        _rowID = getDb().update(TABLE_NAME, toContentValues(videodata), VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ?", new String[]{String.valueOf(cloud_video_code), videodata.getVideoType()});
                    } catch (SQLiteConstraintException e) {
                        _rowID = -1;
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    } catch (IllegalStateException e) {
                        _rowID = -1;
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }
                }
            } else {
                if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105-3 getVideo_size=" + videodata.getVideo_size());
                if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105-3 getVideoPath=" + videodata.getVideoPath());
                // No row with this code and type exists, so the incoming item is inserted, even
                // when rows of the same code exist under other types.
                _rowID = getDb().insert(TABLE_NAME, null, content);
            }

            if (_rowID == -1) {
                success = false;
            }
            if (MyVariable.deBugMode) Log.d("測試1027", "insertMultipleData id=" + _rowID);
            if (MyVariable.deBugMode) Log.d("測試1027", "20250105-1 if insertMultipleData videodata=" + videodata.toString());
            content.clear();

            // Same index pairing as in insertMultipleData: the feature URL list must cover every
            // body part index.
            final ArrayList<BodyPart> bodyPartArrayList = videodata.getBodyPartArrayList();
            final ArrayList<FeatureUrl> featureUrlList = videodata.getFeatureUrlList();
            ArrayList<VideoFeature> videoFeatureList = new ArrayList<>();

            VideoFeatureDB videoFeatureDB = new VideoFeatureDB(mContext);
            for (int i = 0; i < bodyPartArrayList.size(); i++) {
                final BodyPart bodyPart = bodyPartArrayList.get(i);
                final FeatureUrl featureUrl = featureUrlList.get(i);

                final VideoFeature videoFeature = new VideoFeature();
                videoFeature.setVideoType(videodata.getVideoType());
                videoFeature.setVideoCode(cloud_video_code); // 影片在雲端的code
                videoFeature.setPartType(featureUrl.getPartType());
                videoFeature.setUrl(featureUrl.getUrl());
                videoFeature.setIsEnable(bodyPart.getIsEnable());
                videoFeatureList.add(videoFeature);
            }

            videoFeatureDB.insertMultipleData(videoFeatureList);
            videoFeatureDB.close();

            // Only entries marked "add" are inserted; entries with any other isDel value leave the
            // group table untouched here.
            final ArrayList<GroupVideoData> groupVideoList = videodata.getGroupVideoList();
            for(GroupVideoData groupVideoData:groupVideoList){
                GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(mContext);
                groupVideoData.setVideoCode(cloud_video_code);
                String isDel = groupVideoData.getIsDel();
                if(isDel.equals("add")){
                    groupVideoDataDB.insertData(groupVideoData);
                }
                groupVideoDataDB.close();
            }
        }


        videoNameDB.close();
        if (MyVariable.deBugMode) Log.d("測試1027", "20250105 insertMultipleData success=OK");
        return success;

    }

    /**
     * 比對本地檔案大小與雲端大小，不同時刪除本地檔案
     */
    private boolean fileIsSame(String pathName, long fileSize) {
        // Returns true only when the file exists and its byte length equals fileSize. A length
        // mismatch deletes the file as a side effect, so a later download starts from nothing; a
        // missing file returns false and deletes nothing. Example: 5,000 bytes on disk against
        // 5,000 from the server gives true, 4,096 against 5,000 deletes and gives false.
        boolean fileIsSame = false;
        File file = new File(pathName);

        if (file.exists()) {
            if (file.length() != fileSize) {
                if (MyVariable.deBugMode)
                    Log.d("測試0901", "fileIsSame 下載檔案size不同，雲端檔案＝" + fileSize + ",本地檔案＝" + file.length());
                file.delete();
            } else {
                fileIsSame = true;
            }
        } else {
            if (MyVariable.deBugMode) Log.d("fileIsSame 測試0901", "檔案無法開啟＝");
        }
        return fileIsSame;
    }

    /**
     * 取得timestamps最大值的資料
     *
     * @return timestamps
     */
    public long getDataCount() {
        // Returns the timestamps value of the newest row whose video_type is not the empty string,
        // or 0 when there is none. NULL types are excluded too, since NULL != '' is not true in
        // SQL, and the value is read from an int column and widened to long.
        String orderBy = TIMESTAMPS + " DESC";
        String where = VIDEO_TYPE + " != ? ";
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{""}, null, null, orderBy);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            VideoData videoData = setData(cursor);
            long timestamps = videoData.getTimestamps();
            cursor.close();
            return timestamps;
        } else {
            cursor.close();
        }
        return 0;
    }

    /**
     * 取得每個 type timestamps 最大值的資料
     */
    public int getMaxTimestamps(String video_type) {
        // The limit rides inside the order-by text, which SQLiteDatabase.query places after ORDER
        // BY, so at most one row comes back: the newest of the type, disabled rows included. A
        // type with no rows gives 0.
        String orderBy = TIMESTAMPS + " DESC limit 1";
        Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_TYPE + " = ? ", new String[]{video_type}, null, null, orderBy);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            VideoData videoData = setData(cursor);
            cursor.close();
            return videoData.getTimestamps();
        } else {
            cursor.close();
            return 0;
        }
    }


    public ArrayList<VideoData> getLocalAllVideoData() {
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
        // Only rows whose is_disabled is exactly 0; a NULL flag does not match.
        Cursor cursor = getDb().query(TABLE_NAME, null, IS_DISABLED + " = 0", null, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                VideoData videoData = setData(cursor);
                videoDataArrayList.add(videoData);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return videoDataArrayList;
    }

    public ArrayList<VideoData> getSpecifyVideoData(String videotype) {
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();

        // All rows of the type, enabled or disabled, in the order the query returns them.
        Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_TYPE + " = ?", new String[]{videotype}, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                VideoData videoData = setData(cursor);
                videoDataArrayList.add(videoData);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return videoDataArrayList;

    }

    /**
     * Runs a caller-built where clause with optional bound arguments (null when the clause has no
     * ? marks) and copies each row into a VideoData with the same mapping as setData. The clause
     * text goes into the SQL verbatim.
     */
    public ArrayList<VideoData> getDatasWhere(String sql, String[] videoType) {
        Cursor cursor = getDb().query(TABLE_NAME, null, sql, videoType, null, null, null);
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            VideoData videoData = new VideoData();

            videoData.setVideoCode(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_CODE)));
            videoData.setVideoType(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_TYPE)));
            videoData.setTypeName(cursor.getString(cursor.getColumnIndexOrThrow(TYPE_NAME)));
            videoData.setDifficulty(cursor.getInt(cursor.getColumnIndexOrThrow(DIFFICULTY)));
            videoData.setVideoTime(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_TIME)));
            videoData.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow(INTRODUCTION)));
            videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_URL)));
            videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_VIDEO_ID)));
            videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_START_TIME)));
            videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_END_TIME)));
            videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_URL)));
            videoData.setPk(cursor.getInt(cursor.getColumnIndexOrThrow(PK)));
            videoData.setPictureUrl(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_URL)));
            videoData.setVideoPath(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PATH)));
            videoData.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_PATH)));
            videoData.setFeaturePath(cursor.getString(cursor.getColumnIndexOrThrow(FEATURE_PATH)));
            videoData.setUseType(cursor.getString(cursor.getColumnIndexOrThrow(USE_TYPE)));
            videoData.setTimestamps(cursor.getInt(cursor.getColumnIndexOrThrow(TIMESTAMPS)));
            videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DISABLED)));
            videoData.setVideo_size(cursor.getLong(cursor.getColumnIndexOrThrow(Video_Size)));

            videoDataArrayList.add(videoData);
        }
        cursor.close();
        return videoDataArrayList;
    }


    /**
     * Looks up by code and type without checking is_disabled, returning the first match or null
     * when none exists.
     */
    public VideoData getDataVideo_NotCheckDisable(String videotype, int videoCode) {
        Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ?", new String[]{String.valueOf(videoCode), videotype}, null, null, null);
        VideoData videoData = new VideoData();
        if (!cursor.moveToPosition(0)) {
            cursor.close();
            return null;
        }
        cursor.moveToPosition(0);

        videoData.setPk(cursor.getInt(cursor.getColumnIndexOrThrow(PK)));
        videoData.setVideoCode(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_CODE)));
        videoData.setVideoType(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_TYPE)));
        videoData.setTypeName(cursor.getString(cursor.getColumnIndexOrThrow(TYPE_NAME)));
        videoData.setDifficulty(cursor.getInt(cursor.getColumnIndexOrThrow(DIFFICULTY)));
        videoData.setVideoTime(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_TIME)));
        videoData.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow(INTRODUCTION)));
        videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_URL)));
        videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_VIDEO_ID)));
        videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_START_TIME)));
        videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_END_TIME)));
        videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_URL)));
        videoData.setPictureUrl(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_URL)));
        videoData.setVideoPath(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PATH)));
        videoData.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_PATH)));
        videoData.setFeaturePath(cursor.getString(cursor.getColumnIndexOrThrow(FEATURE_PATH)));
        videoData.setUseType(cursor.getString(cursor.getColumnIndexOrThrow(USE_TYPE)));
        videoData.setTimestamps(cursor.getInt(cursor.getColumnIndexOrThrow(TIMESTAMPS)));
        videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DISABLED)));
        videoData.setVideo_size(cursor.getLong(cursor.getColumnIndexOrThrow(Video_Size)));

        cursor.close();
        return videoData;
    }

    /**
     * First row with the code and is_disabled exactly 0, or null. The int code is concatenated
     * into the SQL, which yields only digits and a sign. Compare getData(int), which accepts any
     * flag other than 1: a row flagged 2 is found there but not here.
     */
    public VideoData getDataVideo(int videoCode) {
        Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = " + videoCode + " AND " + IS_DISABLED + " = 0", null, null, null, null);
        VideoData videoData = new VideoData();

        if (!cursor.moveToPosition(0)) {
            cursor.close();
            return null;
        }
        cursor.moveToPosition(0);

        videoData.setPk(cursor.getInt(cursor.getColumnIndexOrThrow(PK)));
        videoData.setVideoCode(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_CODE)));
        videoData.setVideoType(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_TYPE)));
        videoData.setTypeName(cursor.getString(cursor.getColumnIndexOrThrow(TYPE_NAME)));
        videoData.setDifficulty(cursor.getInt(cursor.getColumnIndexOrThrow(DIFFICULTY)));
        videoData.setVideoTime(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_TIME)));
        videoData.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow(INTRODUCTION)));
        videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_URL)));
        videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_VIDEO_ID)));
        videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_START_TIME)));
        videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_END_TIME)));
        videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_URL)));
        videoData.setPictureUrl(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_URL)));
        videoData.setVideoPath(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PATH)));
        videoData.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_PATH)));
        videoData.setFeaturePath(cursor.getString(cursor.getColumnIndexOrThrow(FEATURE_PATH)));
        videoData.setUseType(cursor.getString(cursor.getColumnIndexOrThrow(USE_TYPE)));
        videoData.setTimestamps(cursor.getInt(cursor.getColumnIndexOrThrow(TIMESTAMPS)));
        videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DISABLED)));
        videoData.setVideo_size(cursor.getLong(cursor.getColumnIndexOrThrow(Video_Size)));

        cursor.close();
        return videoData;
    }

    /**
     * Any flag except 1 counts as enabled, but a NULL flag is excluded because NULL != 1 is not
     * true in SQL. When several enabled rows share the code, for example one per video type, the
     * first in cursor order is returned, which is why the merge code also calls getData(int,
     * String).
     */
    public VideoData getData(int videoCode) {
        Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = " + videoCode + " AND " + IS_DISABLED + " != 1", null, null, null, null);
        VideoData videoData = new VideoData();
        if (!cursor.moveToPosition(0)) {
            cursor.close();
            return null;
        }
        cursor.moveToPosition(0);

        videoData.setPk(cursor.getInt(cursor.getColumnIndexOrThrow(PK)));
        videoData.setVideoCode(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_CODE)));
        videoData.setVideoType(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_TYPE)));
        videoData.setTypeName(cursor.getString(cursor.getColumnIndexOrThrow(TYPE_NAME)));
        videoData.setDifficulty(cursor.getInt(cursor.getColumnIndexOrThrow(DIFFICULTY)));
        videoData.setVideoTime(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_TIME)));
        videoData.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow(INTRODUCTION)));
        videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_URL)));
        videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_VIDEO_ID)));
        videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_START_TIME)));
        videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_END_TIME)));
        videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_URL)));
        videoData.setPictureUrl(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_URL)));
        videoData.setVideoPath(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PATH)));
        videoData.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_PATH)));
        videoData.setFeaturePath(cursor.getString(cursor.getColumnIndexOrThrow(FEATURE_PATH)));
        videoData.setUseType(cursor.getString(cursor.getColumnIndexOrThrow(USE_TYPE)));
        videoData.setTimestamps(cursor.getInt(cursor.getColumnIndexOrThrow(TIMESTAMPS)));
        videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DISABLED)));
        videoData.setVideo_size(cursor.getLong(cursor.getColumnIndexOrThrow(Video_Size)));

        cursor.close();
        return videoData;
    }

    /**
     * Same filter as getData(int) plus the video type, with code, type and flag bound as ?
     * arguments.
     */
    public VideoData getData(int code, String videoType) {
        Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ? AND " + IS_DISABLED + " != ?", new String[]{String.valueOf(code), videoType, "1"}, null, null, null);
        VideoData videoData = new VideoData();
        if (!cursor.moveToPosition(0)) {
            cursor.close();
            return null;
        }
        cursor.moveToPosition(0);

        videoData.setPk(cursor.getInt(cursor.getColumnIndexOrThrow(PK)));
        videoData.setVideoCode(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_CODE)));
        videoData.setVideoType(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_TYPE)));
        videoData.setTypeName(cursor.getString(cursor.getColumnIndexOrThrow(TYPE_NAME)));
        videoData.setDifficulty(cursor.getInt(cursor.getColumnIndexOrThrow(DIFFICULTY)));
        videoData.setVideoTime(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_TIME)));
        videoData.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow(INTRODUCTION)));
        videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_URL)));
        videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_VIDEO_ID)));
        videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_START_TIME)));
        videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_END_TIME)));
        videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_URL)));
        videoData.setPictureUrl(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_URL)));
        videoData.setVideoPath(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PATH)));
        videoData.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_PATH)));
        videoData.setFeaturePath(cursor.getString(cursor.getColumnIndexOrThrow(FEATURE_PATH)));
        videoData.setUseType(cursor.getString(cursor.getColumnIndexOrThrow(USE_TYPE)));
        videoData.setTimestamps(cursor.getInt(cursor.getColumnIndexOrThrow(TIMESTAMPS)));
        videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DISABLED)));
        videoData.setVideo_size(cursor.getLong(cursor.getColumnIndexOrThrow(Video_Size)));

        cursor.close();
        return videoData;
    }

    /**
     * Covers every column except pk, so an update built from it never changes a row's key and an
     * insert does not supply one. Null getters become SQL NULL, which the getNo... queries treat
     * like an empty path.
     */
    public ContentValues toContentValues(VideoData videodata) {
        ContentValues content = new ContentValues();

        content.put(VIDEO_CODE, videodata.getVideoCode());
        content.put(VIDEO_TYPE, videodata.getVideoType());
        content.put(TYPE_NAME, videodata.getTypeName());
        content.put(DIFFICULTY, videodata.getDifficulty());
        content.put(VIDEO_TIME, videodata.getVideoTime());
        content.put(INTRODUCTION, videodata.getIntroduction());
        content.put(YOUTUBE_URL, videodata.getYoutubeUrl());
        content.put(YOUTUBE_VIDEO_ID, videodata.getYoutubeVideoID());
        content.put(YOUTUBE_START_TIME, videodata.getYoutubeStartTime());
        content.put(YOUTUBE_END_TIME, videodata.getYoutubeEndTime());

        content.put(DOWNLOAD_URL, videodata.getDownloadUrl());
        content.put(PICTURE_URL, videodata.getPictureUrl());
        content.put(VIDEO_PATH, videodata.getVideoPath());
        content.put(PICTURE_PATH, videodata.getPicturePath());
        content.put(FEATURE_PATH, videodata.getFeaturePath());
        content.put(USE_TYPE, videodata.getUseType());
        content.put(TIMESTAMPS, videodata.getTimestamps());
        content.put(IS_DISABLED, videodata.getIsDisabled());
        content.put(Video_Size, videodata.getVideo_size());

        return content;
    }


    public boolean videoExists(int VideoCode) {
        // True when any row, disabled or not, carries the code; the code is written into the SQL
        // as a quoted literal.
        Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_CODE + "=" + "'" + VideoCode + "'", null, null, null, null, null);
        boolean videoExists = cursor.moveToFirst();
        cursor.close();
        return videoExists;
    }


    /**
     * 動作下載圖片
     *
     * @param downloadCallback
     */
    public void downloadAllVideoTypePic(String videoType, DownloadCallback downloadCallback) {
        // Downloads the pictures of one type one at a time: each call takes the first row still
        // lacking picture_path, saves its picture as <pk>.png under savePath, writes the path and
        // calls itself again, until the query is empty and loadComplete fires. Example: rows with
        // pk 12 and 15 give 12.png, then 15.png, then completion. A failed download stops the
        // chain and reports onDownloadFailed.
        ArrayList<VideoData> videoData = getNoPictureData(videoType);
        if (videoData.size() == 0) {
            if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 downloadAllVideoTypePic videoData size=0");
            downloadCallback.loadComplete();
        } else {
            VideoData data = videoData.get(0);
            final String pk = String.valueOf(data.getPk());
            String fileName = pk + ".png";
            String downloadUrl = data.getPictureUrl();
            if (MyVariable.deBugMode) Log.d("VideoDataDB", "\"20250105 videoData= " + data.toString());

            DownloadUtil.get().download(downloadUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String fileName) {
                    if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 onDownloadSuccess," + fileName + "下载完成");
                    if (MyVariable.deBugMode) Log.d("videoPicTest", fileName + "Download success");
                    VideoData data = getNoPictureData(videoType).get(0);
                    data.setPicturePath("videoData" + "/" + fileName);
                    try {
                        getDb().update(TABLE_NAME, toContentValues(data), PK + " = ? ", new String[]{pk});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    } catch (IllegalStateException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }

                    downloadAllVideoTypePic(videoType, downloadCallback);

                }

                @Override
                public void onDownloading(int progress, String fileName) {

                }

                @Override
                public void onDownloadFileSize(long size) {

                }

                @Override
                public void onDownloadFailed() {
                    downloadCallback.onDownloadFailed();
                }
            });
        }
    }

    /**
     * Static, so every instance and every run of downloadAllVideoTypePic1 share them. timerChk1
     * turns true once all pictures of the type have paths and tells the watchdog to stop;
     * downloadFailed1 is 0 while no picture has failed, 1 after a failure, and is incremented when
     * the watchdog times out.
     */
    static boolean timerChk1 = false;
    static int downloadFailed1 = 0;
    static int downloadFailed2;

    /**
     * Starts every missing picture of a type in one pass and lets a Timer watchdog decide failure.
     * Both static flags are reset first, since a previous run may have left them set, and the loop
     * stops issuing downloads as soon as a failure has been recorded.
     */
    public void downloadAllVideoTypePic1(final Timer timer, String videoType, final DownloadCallback downloadCallback) {
        final Executor executor = Executors.newCachedThreadPool();
        downloadFailed1 = 0;
        timerChk1 = false;
        final ArrayList<VideoData> videoData = getNoPictureData(videoType);
        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 downloadAllVideoTypePic1 Video Pic Data Size = " + videoData.size());

        if (videoData.size() == 0) {
            if (MyVariable.deBugMode) Log.d("測試1027", "videoData size=0");
            MyVariable.NowActivity.setVideoPictureMaxProgramBarSize(0, null);
            downloadCallback.loadComplete();
        } else {
            // The progress bar gives each picture 100 units, one per percent; 3 pictures make a
            // maximum of 300.
            int max = videoData.size() * 100;
            MyVariable.NowActivity.setVideoPictureMaxProgramBarSize(max, videoData);

            for (int i = 0; i < videoData.size(); i++) {
                if(downloadFailed1 != 0){
                    break;
                }
                final VideoData data = videoData.get(i);
                String fileName = data.getPk() + ".png";
                String downloadUrl = data.getPictureUrl();
                // OnI captures the loop index for the listener, and haveReply is a one-element
                // array so the anonymous listener can flip it; it keeps this listener from calling
                // loadComplete twice.
                final int OnI = i;
                final boolean[] haveReply = new boolean[1];
                DownloadUtil.get().download(downloadUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloading(int progress, String fileName) {
                        MyVariable.NowActivity.setVideoPictureUpdateSchedule(progress, fileName);
                        downloadCallback.loadProgress(progress);
                    }

                    @Override
                    public void onDownloadSuccess(String fileName) {
                        final VideoData videoData_i = videoData.get(OnI);
                        videoData_i.setPicturePath("videoData" + "/" + fileName);
                        try {
                            ContentValues content = new ContentValues();
                            content.put(PICTURE_PATH, "videoData" + "/" + fileName);
                            // The path is written to every row with this video code, whatever its
                            // type, using only the picture_path column. Completion is decided by
                            // re-counting rows of the type still lacking a picture rather than by
                            // counting callbacks, so the listener whose write empties that set
                            // reports loadComplete and sets timerChk1.
                            getDb().update(TABLE_NAME, content, VIDEO_CODE + " = ? ", new String[]{String.valueOf(videoData_i.getVideoCode())});
                            content.clear();
                        } catch (SQLiteConstraintException e) {
                            if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                        } catch (IllegalStateException e) {
                            if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                        }
                        int dataSize = getNoPictureData(videoType).size();
                        if (MyVariable.deBugMode)
                            Log.d("videoPicTest", "StartListening Pic Data Size = " + dataSize);

                        if (dataSize == 0) {
                            if(!haveReply[0]) {
                                haveReply[0] = true;
                                timerChk1 = true;
                                downloadCallback.loadComplete();
                            }
                        }

                        if (MyVariable.deBugMode) Log.d("videoPicTest", fileName + "Download success");

                    }

                    @Override
                    public void onDownloadFailed() {
                        downloadFailed1 = 1;
                    }

                    @Override
                    public void onDownloadFileSize(long size) {

                    }


                });
                if (MyVariable.deBugMode) Log.d("videoTest", "start Download Video Pic Executor " + i);
            }


            // The watchdog starts after 100 ms and checks every 5 seconds. For 10 minutes (60000 *
            // 10 ms) it ends the run on a recorded failure or stops quietly once timerChk1 is set;
            // after that it counts a timeout into downloadFailed1 and reports failure. cancel()
            // stops only this TimerTask, not the Timer. Without a timer, failures are recorded but
            // never reported.
            if (timer != null) {
                final long startTime = System.currentTimeMillis();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (MyVariable.deBugMode) Log.d("videoTest", "Start listening Video Pic downloader");

                        if (System.currentTimeMillis() < (startTime + (60000 * 10))) {
                            if (downloadFailed1 == 1) {
                                downloadCallback.onDownloadFailed();
                                if (MyVariable.deBugMode) Log.d("videoTest", "Video Pic listener Download failed");
                                cancel();
                            }
                            if (timerChk1) {
                                cancel();
                            }

                        } else {
                            downloadFailed1++;
                            downloadCallback.onDownloadFailed();
                            if (MyVariable.deBugMode) Log.d("videoTest", "Video Pic listener Download Time Out");
                            cancel();
                        }
                    }
                }, 100, 5 * 1000);
            }
        }

    }


    /**
     * Clears the path on the object and writes all its columns to the row with the given pk; the
     * pk argument, not data.getPk(), selects the row.
     */
    public void removeVideoPath(VideoData data, String pk) {
        data.setVideoPath("");
        try {
            getDb().update(TABLE_NAME, toContentValues(data), PK + " = ? ", new String[]{pk});
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
        }
    }


    /**
     * Downloads the missing videos of one type through VideoDownloadManager one at a time.
     * IsSequential tells mListener to advance through nowNoVideoData on each success instead of
     * ending the batch, and the shared fields are set before the first task starts because the
     * listener reads them. The timer argument is not read here, so this path runs without a
     * watchdog.
     */
    public void downloadAllVideoSequential(final Timer timer, String videoType, final DownloadCallback downloadCallback) {

        IsSequential = true;
        final ArrayList<VideoData> videoData = getNoVideoData(videoType);

        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 downloadAllVideoSequential noVideoData size=" + videoData.size() + "savePath=" + savePath);
        if (videoData.size() == 0) {
            if (MyVariable.deBugMode) Log.d("測試downloadAllVideo", "videoData size=0");
            downloadCallback.loadComplete();
            if (MyVariable.deBugMode) Log.d("videoTest", "All Video Download Complete");
        } else {

            // The manager's stored files are wiped before the batch, and this object's listener
            // becomes the manager's global listener.
            VideoDownloadManager.getInstance().deleteAllVideoFiles();
            VideoDownloadManager.getInstance().setGlobalDownloadListener(mListener);

            int max = videoData.size() * 100;
            MyVariable.NowActivity.setMaxProgramBarSize(max, videoData);

            downloadFailCount = 0;
            nowDownloadVideoType = videoType;
            nowNoVideoData = videoData;
            nowDownloadCallback = downloadCallback;
            timerChk3 = false;
            VideoDataSequentialDownload(videoData, downloadCallback);
        }
    }

    public void VideoDataSequentialDownload(ArrayList<VideoData> videoDataArrayList, DownloadCallback downloadCallback) {
        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 VideoDataSequentialDownload");
        // Works on element 0 each time: the listener removes the head after every success, so the
        // head is always the next pending video. A task in its initial state is started, a running
        // one paused and an interrupted one resumed. An empty list ends the batch: the re-download
        // marker on MusicMenuActivity is cleared, timerChk3 is set and loadComplete fires.
        if (videoDataArrayList.size() > 0) {
            VideoData videoData = videoDataArrayList.get(0);
            VideoTaskItem item = new VideoTaskItem(videoData.getDownloadUrl());

            if (item.isInitialTask()) {
                VideoDownloadManager.getInstance().startDownload(item);
            } else if (item.isRunningTask()) {
                VideoDownloadManager.getInstance().pauseDownloadTask(item.getUrl());
            } else if (item.isInterruptTask()) {
                VideoDownloadManager.getInstance().resumeDownload(item.getUrl());
            }
        } else {
            MusicMenuActivity.needReDownloadVideoType = "";
            timerChk3 = true;
            downloadCallback.loadComplete();
        }
    }

    public void clearVideoDownloadManagerSQL() {
        // Delegates to the manager's deleteAllVideoFiles, the same wipe each batch starts with.
        VideoDownloadManager.getInstance().deleteAllVideoFiles();
    }

    public void setSpecifyDownload(int videoCode, String videoType, DownloadCallback downloadCallback) {
        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 setSpecifyDownload");

        // Downloads a single video by code in parallel mode, so mListener ends the batch when the
        // manager queue empties; no watchdog is started. getDataVideo returns null for a missing
        // or disabled code and that null would go into the list, so the code must name an enabled
        // row.
        IsSequential = false;
        VideoDownloadManager.getInstance().deleteAllVideoFiles();
        VideoDownloadManager.getInstance().setGlobalDownloadListener(mListener);
        ArrayList<VideoData> videoDataArrayList = new ArrayList<VideoData>();
        videoDataArrayList.add(getDataVideo(videoCode));

        downloadFailCount = 0;
        nowDownloadVideoType = videoType;
        nowNoVideoData = videoDataArrayList;
        nowDownloadCallback = downloadCallback;
        VideoDataCountDownload(videoDataArrayList, 0, videoType, downloadCallback);

    }

    public ArrayList<VideoData> getDownloadAllVideoSideBySide() {
        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 getDownloadAllVideoSideBySide");
        // Collects enabled rows of every type that still lack a video path, keeping only the first
        // row per download URL, and returns null rather than an empty list when nothing is
        // missing. Each kept row's task is also appended to items, the list setVideoDataDownload
        // checks URLs against. Example: rows A and B sharing URL u1 and C with u2 give [A, C] and
        // two new tasks.
        ArrayList<VideoData> noVideoData = getDatasWhere("( " + VIDEO_PATH + " IS NULL OR " + VIDEO_PATH + " = '' ) AND " + IS_DISABLED + " = 0", null);

        if (noVideoData.size() == 0) {
            return null;
        } else {
            ArrayList<VideoData> videoDataArrayList = new ArrayList<VideoData>();

            final boolean[] isAlive = new boolean[1];

            for (VideoData videoData : noVideoData) {

                if (videoData.getIsDisabled() == 0) {
                    final VideoTaskItem item = new VideoTaskItem(videoData.getDownloadUrl(), "", videoData.getYoutubeVideoID(), videoData.getVideoType());

                    isAlive[0] = false;
                    for (VideoData data1 : videoDataArrayList) {
                        if (data1.getDownloadUrl().contentEquals(videoData.getDownloadUrl())) {
                            isAlive[0] = true;
                            break;
                        }
                    }


                    if (!isAlive[0]) {
                        items.add(item);
                        videoDataArrayList.add(videoData);
                    }
                }
            }

            if (MyVariable.deBugMode)
                Log.d("測試0902", "getDownloadAllVideoSideBySide, videoDataArrayList size=" + videoDataArrayList.size());
            return videoDataArrayList;
        }
    }

    /**
     * Downloads every missing video of all types in parallel, up to concurrentCount at once, and
     * watches the batch with a timer. The tracking lists and the manager's stored items and files
     * are reset first so tasks of earlier batches cannot match URLs or stay queued.
     */
    public void setDownloadAllVideoSideBySide(final Timer timer, final DownloadCallback downloadCallback) {
        ArrayList<VideoData> noVideoData = getDatasWhere("( " + VIDEO_PATH + " IS NULL OR " + VIDEO_PATH + " = '' ) AND " + IS_DISABLED + " = 0", null);

        // Nothing is missing: the bar is set to zero and completion is reported at once without
        // touching the manager.
        if (noVideoData.size() == 0) {
            MyVariable.NowActivity.setMaxProgramBarSize(0, null);
            downloadCallback.loadComplete();
        } else {

            items.clear();
            waitItems.clear();
            VideoDownloadManager.getInstance().deleteItem();
            VideoDownloadManager.getInstance().deleteAllVideoFiles();
            VideoDownloadManager.getInstance().setConcurrentCount(concurrentCount);
            VideoDownloadManager.getInstance().setGlobalDownloadListener(mListener);
            VideoDownloadManager.getInstance().fetchDownloadItems(mInfosCallback);
            VideoDownloadManager.getInstance().setIgnoreAllCertErrors(false);

            downloadFailCount = 0;

            nowNoVideoData = noVideoData;
            nowDownloadCallback = downloadCallback;
            timerChk3 = false;

            setVideoDataDownload(noVideoData, downloadCallback);

            // Watchdog every 5 seconds after a 5-second delay. reDownloadUpdateStartTime is moved
            // forward by mListener on progress, success and error, so the window measures time
            // since the last download event rather than since the start. Within 3 minutes (180000
            // ms) of that event it ends the batch on a failure flag or stops once timerChk3 is
            // set; past it, every tracked task is paused and failure is reported.
            if (timer != null) {
                reDownloadUpdateStartTime = System.currentTimeMillis();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        VideoDownloadManager.getInstance().removeDownloadInfosCallback(mInfosCallback);

                        long timerUpdateNow = System.currentTimeMillis();

                        if ((timerUpdateNow) < (reDownloadUpdateStartTime + 180000)) {

                            if (downloadFailed3 != 0) {
                                VideoDownloadManager.getInstance().pauseAllDownloadTasks();

                                // Tasks below 100 percent are taken out of the manager queue so
                                // nothing keeps downloading after failure is reported.
                                for (VideoTaskItem item : items) {
                                    if (item.getPercent() < 100) {
                                        VideoDownloadManager.getInstance().removeDownloadQueue(item);
                                    }
                                }

                                VideoDownloadManager.getInstance().removeDownloadInfosCallback(mInfosCallback);

                                downloadCallback.onDownloadFailed();
                                Log.d("videoTest", "Video listener Download failed");
                                cancel();
                            }
                            if (timerChk3) {
                                cancel();
                            }
                        } else if ((timerUpdateNow) < (reDownloadUpdateStartTime + 60000)) {

                            if(waitItems.size() > 0) {
                                reDownloadUpdateStartTime = System.currentTimeMillis();

                                WorkerThreadHandler.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        VideoDownloadManager.getInstance().deleteItem();
                                        VideoDownloadManager.getInstance().deleteAllVideoFiles();

                                        for (int i = 0; i < waitItems.size(); i++) {
                                            VideoTaskItem item = waitItems.get(i);

                                            items.add(item);
                                            if (item.getFailCount() <= 2) {
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                if (item.isInitialTask()) {
                                                    VideoDownloadManager.getInstance().startDownload(item);
                                                } else if (item.isRunningTask()) {
                                                    VideoDownloadManager.getInstance().pauseDownloadTask(item.getUrl());
                                                } else if (item.isInterruptTask()) {
                                                    VideoDownloadManager.getInstance().resumeDownload(item.getUrl());
                                                }
                                            }
                                            waitItems.remove(item);
                                        }
                                    }
                                });
                            }
                        } else {

                            for (VideoTaskItem item : items) {
                                VideoDownloadManager.getInstance().pauseDownloadTask(item.getUrl());
                            }
                            downloadCallback.onDownloadFailed();
                            Log.d("videoTest", "Video listener Download Time Out");
                            cancel();
                        }
                    }
                }, 5 * 1000, 5 * 1000);
            }
        }
    }

    /**
     * Keeps the enabled rows whose URL is not already in items, registers a task for each and
     * starts them all through putVideoDataDownload. The bar maximum here is the row count, not
     * count times 100 as in the per-type methods. inDownloadItems restarts at 0. When every row is
     * filtered out the batch ends at once with timerChk3 set, closeDownload and loadComplete.
     */
    public void setVideoDataDownload(ArrayList<VideoData> videoDataArrayList, DownloadCallback downloadCallback) {
        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 setVideoDataDownload");
        inDownloadItems = 0;
        ArrayList<VideoData> videoArrayList = new ArrayList<VideoData>();
        for (VideoData videoData : videoDataArrayList) {

            if (videoData.getIsDisabled() == 0) {
                VideoTaskItem item = new VideoTaskItem(videoData.getDownloadUrl(), "", videoData.getYoutubeVideoID(), videoData.getVideoType());

                boolean isAlive = false;
                // Matching by URL queues a URL shared by several rows only once, and skips URLs
                // still tracked from an earlier batch unless items was cleared.
                for (VideoTaskItem item1 : items) {
                    if (item1.getUrl().contentEquals(videoData.getDownloadUrl())) {
                        isAlive = true;
                        break;
                    }
                }

                if (!isAlive) {
                    items.add(item);
                    videoArrayList.add(videoData);
                }
            }
        }

        if (videoArrayList.size() > 0) {
            int max = videoArrayList.size();
            MyVariable.NowActivity.setMaxProgramBarSize(max, videoArrayList);
            putVideoDataDownload(videoArrayList, 0);
        } else {
            timerChk3 = true;
            closeDownload();
            downloadCallback.loadComplete();
        }
    }

    private void putVideoDataDownload(ArrayList<VideoData> videoDataArrayList, int OnI) {
        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 putVideoDataDownload");
        // Walks the list by recursion, one call per element from OnI; max is the next index and
        // current the list size. Example: for 3 rows the calls run with 0, 1 and 2, and at 2 the
        // next index 3 equals the size, so recursion stops. The list must not be empty, since
        // get(OnI) runs before the size check.
        int max = OnI + 1;
        int current = videoDataArrayList.size();
        VideoData videoData = videoDataArrayList.get(OnI);
        Log.d("測試0901", "putVideoDataDownload");
        VideoTaskItem item = new VideoTaskItem(videoData.getDownloadUrl(), "", videoData.getYoutubeVideoID(), videoData.getVideoType());
        if (item.isInitialTask()) {
            VideoDownloadManager.getInstance().startDownload(item);
        } else if (item.isRunningTask()) {
            VideoDownloadManager.getInstance().pauseDownloadTask(item.getUrl());
        } else if (item.isInterruptTask()) {
            VideoDownloadManager.getInstance().resumeDownload(item.getUrl());
        }

        if (max != current && current != 0) {
            putVideoDataDownload(videoDataArrayList, max);
        }
    }

    public void setRemoveAllDownloads() {
        // Takes every tracked task out of the manager's queue; items itself keeps them.
        for (VideoTaskItem item : items) {
            VideoDownloadManager.getInstance().removeDownloadQueue(item);
        }
    }

    /**
     * Static and shared by all instances. timerChk3 is set when a video batch completes and makes
     * any running video watchdog cancel itself, and each batch start resets it; watchdogs treat a
     * nonzero downloadFailed3 as failure.
     */
    static boolean timerChk3 = false;
    static int downloadFailed3 = 0;

    /**
     * Downloads the missing videos of one type in parallel with the manager allowed 30 tasks at
     * once. Earlier tracked tasks are removed from the queue and forgotten, the manager is reset
     * and re-registered, and the shared batch fields are set before VideoDataCountDownload queues
     * every row, because mListener reads them as tasks finish.
     */
    public void downloadAllVideoSideBySide(final Timer timer, String videoType, final DownloadCallback downloadCallback) {
        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 downloadAllVideoSideBySide");

        IsSequential = false;
        final ArrayList<VideoData> videoData = getNoVideoData(videoType);

        Log.d("測試0901", " downloadAllVideoSideBySide noVideoData size:" + videoData.size());
        if (videoData.size() == 0) {
            MyVariable.NowActivity.setMaxProgramBarSize(0, null);
            downloadCallback.loadComplete();
        } else {
            VideoDownloadManager.getInstance().pauseAllDownloadTasks();
            for (VideoTaskItem item : items) {
                VideoDownloadManager.getInstance().removeDownloadQueue(item);
            }
            items.clear();
            VideoDownloadManager.getInstance().removeDownloadInfosCallback(mInfosCallback);

            VideoDownloadManager.getInstance().deleteItem();
            VideoDownloadManager.getInstance().deleteAllVideoFiles();
            VideoDownloadManager.getInstance().setConcurrentCount(30);
            VideoDownloadManager.getInstance().setGlobalDownloadListener(mListener);
            VideoDownloadManager.getInstance().fetchDownloadItems(mInfosCallback);
            VideoDownloadManager.getInstance().setIgnoreAllCertErrors(false);


            int max = videoData.size() * 100;
            MyVariable.NowActivity.setMaxProgramBarSize(max, videoData);

            downloadFailCount = 0;
            nowDownloadVideoType = videoType;
            nowNoVideoData = videoData;
            nowDownloadCallback = downloadCallback;
            timerChk3 = false;
            VideoDataCountDownload(videoData, 0, videoType, downloadCallback);

            // Watchdog every 5 seconds after 5. It measures from updateStartTime, which mListener
            // and the handler refresh on download events, so 3 minutes (180000 ms) without any
            // event counts as a timeout: onDownloadFailed fires and the task ends. Each tick
            // clears items first, so on timeout the per-item pause loop walks an empty list and
            // pauseAllDownloadTasks does the stopping.
            if (timer != null) {
                updateStartTime = System.currentTimeMillis();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        items.clear();
                        VideoDownloadManager.getInstance().removeDownloadInfosCallback(mInfosCallback);

                        if (System.currentTimeMillis() < (updateStartTime + 180000)) {
                            if (downloadFailed3 != 0) {
                                VideoDownloadManager.getInstance().pauseAllDownloadTasks();

                                Log.d("測試0901", "onDownloadFailed_30" + videoData.size());
                                downloadCallback.onDownloadFailed();
                                Log.d("videoTest", "Video listener Download failed");
                                cancel();
                            }
                            if (timerChk3) {
                                cancel();
                            }
                        } else {
                            for (VideoTaskItem item : items) {
                                VideoDownloadManager.getInstance().pauseDownloadTask(item.getUrl());
                            }
                            VideoDownloadManager.getInstance().pauseAllDownloadTasks();
                            Log.d("測試0901", "onDownloadFailed_31");
                            downloadCallback.onDownloadFailed();
                            Log.d("videoTest", "Video listener Download Time Out");
                            cancel();
                        }
                    }
                }, 5 * 1000, 5 * 1000);
            }
        }

    }

    /**
     * Registers every row from OnI onward as a task by recursion and starts only tasks in their
     * initial state, using the videoType argument rather than each row's type. At the last element
     * it re-queries the type: if no row lacks a video path any more, the batch is closed and
     * loadComplete fires at once; otherwise completion is left to mListener. Example: with 2 rows
     * the calls use indices 0 and 1, and the call for 1 sees next index 2 equal to the size.
     */
    public void VideoDataCountDownload(ArrayList<VideoData> videoDataArrayList, int OnI, String videoType, DownloadCallback downloadCallback) {
        if (MyVariable.deBugMode) Log.d("VideoDataDB", "20250105 VideoDataCountDownload");
        int max = OnI + 1;
        int current = videoDataArrayList.size();
        if (MyVariable.deBugMode) Log.d("測試0901", "VideoDataCountDownload next:" + max + "max:" + current);
        VideoData videoData = videoDataArrayList.get(OnI);
        VideoTaskItem item = new VideoTaskItem(videoData.getDownloadUrl(), "", videoData.getYoutubeVideoID(), videoType);
        items.add(item);
        if (MyVariable.deBugMode) Log.d("測試0901_videoDownload", "add items:" + videoData.getPk());
        if (item.isInitialTask()) {
            VideoDownloadManager.getInstance().startDownload(item);
            if (MyVariable.deBugMode)
                Log.d("測試0901_videoDownload", "startDownload item" + item);
        }

        if (max == current || current == 0) {
            if (MyVariable.deBugMode)
                Log.d("測試0901_videoDownload", "next:" + max + "max:" + current);
            if (MyVariable.deBugMode)
                Log.d("測試0901_videoDownload", "items Pk:" + videoData.getPk());

            // The re-query reads the database, not the tasks just queued, so it is empty only when
            // every row of the type already has a path.
            ArrayList<VideoData> videoData1 = getNoVideoData(videoType);
            if (MyVariable.deBugMode)
                Log.d("測試0110_videoDownload", "last item check noVideoData:" + videoData1);
            int chkVideoData = videoData1.size();

            if (MyVariable.deBugMode)
                Log.d("測試0901_videoDownload", "size:" + chkVideoData);
            if (chkVideoData == 0) {
                if (MyVariable.deBugMode)
                    Log.d("測試0901", "VideoDataCountDownload 下載完成...?");
                MusicMenuActivity.needReDownloadVideoType = "";
                timerChk3 = true;
                closeDownload();
                downloadCallback.loadComplete();
            }
        } else {

            if (MyVariable.deBugMode)
                Log.d("測試0901_videoDownload", "next:" + max + "max:" + current);
            if (MyVariable.deBugMode)
                Log.d("測試0901_videoDownload", "items Pk:" + videoData.getPk());

            VideoDataCountDownload(videoDataArrayList, max, videoType, downloadCallback);
        }
    }

    /**
     * Bumps the task's fail count, moves it from items to waitItems and immediately restarts the
     * head of waitItems; when the wait list was empty before, that head is the task that just
     * failed, so it is retried at once.
     */
    private void setUploadDownloadFail(VideoTaskItem item) {
        item.setFailCount();
        waitItems.add(item);
        items.remove(item);
        setPutWait();
    }


    // 資料庫中更新 video_path，更新進度條
    private void setUploadDownloadSuccess(VideoTaskItem item) {
        // Maps a finished task back to its row by download URL and checks the file on disk against
        // the row's video_size. On a mismatch fileIsSame deletes the file and the batch callback
        // gets onDownloadFailed with nothing written; on a match the path is stored and the
        // activity is told the task finished. The loop ends after the first URL match on every
        // path, so only that row's code is updated.
        inDownloadItems--;
        if (MyVariable.deBugMode) Log.d("測試0901", " setUploadDownloadSuccess inDownloadItems：" + inDownloadItems);

        for (VideoData noData : nowNoVideoData) {
            if (noData.getDownloadUrl().contentEquals(item.getUrl())) {
                if (MyVariable.deBugMode)
                    Log.d("測試0901", "noData：" + noData.getDownloadUrl() + "item.getUrl()=" + item.getUrl());
                // Example: a task whose file hash is H yields "videoData/H.mp4", checked at
                // <filesDir>/videoData/H.mp4.
                noData.setVideoPath("videoData" + "/" + item.getFileHash() + ".mp4");
                if (MyVariable.deBugMode)
                    Log.d("測試0901", "noData.getVideoPath()=：" + noData.getVideoPath());

                try {
                    String vPath = mContext.getFilesDir().getAbsolutePath() + "/" + noData.getVideoPath();

                    if (!fileIsSame(vPath, noData.getVideo_size())) {
                        nowDownloadCallback.onDownloadFailed();
                        Log.d("測試0901", "getVideoDownloadQueue:" + VideoDownloadManager.getInstance().getVideoDownloadQueue());
                        Log.d("測試0901", "檔案比對失敗 檔案大小不符 - 執行下一個下載:" + item.getUrl());
                        break;
                    }
                    if (MyVariable.deBugMode)
                        Log.d("測試0901", "檔案比對成功，寫入資料庫 vPath：" + vPath);

                    final ContentValues content = new ContentValues();
                    content.put(VIDEO_PATH, noData.getVideoPath());
                    // Written by video_code, so every row of that code, whatever its type, gets
                    // the path.
                    getDb().update(TABLE_NAME, content, VIDEO_CODE + " = ? ", new String[]{String.valueOf(noData.getVideoCode())});
                    content.clear();

                    MyVariable.NowActivity.setVideoDownloadFinish(item, true);
                    break;
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                }
                break;
            }
        }
    }

    /**
     * Restarts the oldest waiting task, if any, and drops it from waitItems whatever its state;
     * only a task in its initial state counts toward inDownloadItems.
     */
    private void setPutWait() {
        Log.d("測試0901", "setPutWait");
        if (waitItems.size() > 0) {
            VideoTaskItem waitItem = waitItems.get(0);
            if (waitItem.isInitialTask()) {
                inDownloadItems++;
                VideoDownloadManager.getInstance().startDownload(waitItem);
            } else if (waitItem.isRunningTask()) {
                VideoDownloadManager.getInstance().pauseDownloadTask(waitItem.getUrl());
            } else if (waitItem.isInterruptTask()) {
                VideoDownloadManager.getInstance().resumeDownload(waitItem.getUrl());
            }
            waitItems.remove(waitItem);
        }
    }

    /**
     * Sends the task's percent to the activity, then posts message 1 so handlerDownloadSuccess
     * refreshes updateStartTime on the handler's thread.
     */
    private void notifyChanged(VideoTaskItem item) {
        MyVariable.NowActivity.setUpdateSchedule((int) item.getPercent(), item.getUrl());
        Message msg = new Message();
        msg.what = 1;
        handlerDownloadSuccess.sendMessage(msg);
    }

    /**
     * Ends the manager side of a batch: forgets tracked tasks, pauses everything, deletes the
     * manager's files and items and unregisters the infos callback. It runs on completion and on
     * fatal error alike.
     */
    public void closeDownload() {
        if (MyVariable.deBugMode) Log.d("fileIsSame 測試0901", "closeDownload");

        items.clear();
        VideoDownloadManager.getInstance().pauseAllDownloadTasks();
        VideoDownloadManager.getInstance().deleteAllVideoFiles();
        VideoDownloadManager.getInstance().deleteItem();
        VideoDownloadManager.getInstance().removeDownloadInfosCallback(mInfosCallback);
    }

    /**
     * Callback of the batch in progress; mListener and setUploadDownloadSuccess report to it, so
     * each video batch entry point sets it before any task starts.
     */
    private DownloadCallback nowDownloadCallback;
    /**
     * Chooses how mListener.onDownloadSuccess proceeds once the manager queue empties: true
     * advances to the next row, false ends the batch.
     */
    private boolean IsSequential = false;
    private String nowDownloadVideoType = "";
    /**
     * Start of the 3-minute window in setDownloadAllVideoSideBySide's watchdog, moved forward by
     * listener events.
     */
    private long reDownloadUpdateStartTime = 0;
    /**
     * Applied only by setDownloadAllVideoSideBySide; downloadAllVideoSideBySide sets 30 instead.
     */
    private int concurrentCount = 5; // 同時下載數量
    /**
     * Running task count, reset by setVideoDataDownload, raised by setPutWait and lowered on
     * success and error; it is only logged.
     */
    private int inDownloadItems = 0;
    /**
     * Start of downloadAllVideoSideBySide's 3-minute window, moved forward on every download event
     * and by handler message 1.
     */
    private long updateStartTime = 0;
    /**
     * Failed tasks waiting for a retry, oldest first.
     */
    private ArrayList<VideoTaskItem> waitItems = new ArrayList<>();
    /**
     * Tasks of the current batch; URL matches against it keep a URL from being queued twice.
     */
    private ArrayList<VideoTaskItem> items = new ArrayList<>();
    /**
     * Rows of the current batch that lacked a video; successes are matched to them by URL, and
     * sequential mode removes the head after each success.
     */
    private ArrayList<VideoData> nowNoVideoData = new ArrayList<>();

    /**
     * Errors seen in the current batch, reset at each batch start and compared with the manager's
     * queue size.
     */
    private int downloadFailCount = 0;
    /**
     * Global listener each video batch registers with VideoDownloadManager; it turns manager
     * events into progress updates, database writes, retries and calls on the batch callback.
     */
    private DownloadListener mListener = new DownloadListener() {

        @Override
        public void onDownloadDefault(VideoTaskItem item) {
            if (MyVariable.deBugMode) LogUtils.w("測試0901", "onDownloadDefault: " + item);
        }

        @Override
        public void onDownloadPending(VideoTaskItem item) {
            if (MyVariable.deBugMode) LogUtils.w("測試0901", "onDownloadPending: " + item);
        }

        @Override
        public void onDownloadPrepare(VideoTaskItem item) {
            if (MyVariable.deBugMode) LogUtils.w("測試0901", "onDownloadPrepare: " + item);
        }

        @Override
        public void onDownloadStart(VideoTaskItem item) {
            if (MyVariable.deBugMode) LogUtils.w("測試0901 202111", "onDownloadStart: " + item);
        }

        // 進度更新最多每秒一次
        private long mLastProgressTimeStamp;

        // Every event refreshes updateStartTime, but the UI update and reDownloadUpdateStartTime
        // move only when more than 1000 ms have passed since the last accepted event. Example:
        // accepted at 10,000 ms, an event at 10,600 is skipped and one at 11,100 is accepted.
        @Override
        public void onDownloadProgress(VideoTaskItem item) {
            long now = System.currentTimeMillis();

            updateStartTime = now;
            if ((now - mLastProgressTimeStamp) > 1000) {

                if (MyVariable.deBugMode)
                    Log.d("測試0901", "onDownloadProgress " + item.getFileHash() + " :" + item.getPercentString() + ", curTs=" + item.getCurTs() + ", totalTs=" + item.getTotalTs());
                notifyChanged(item);

                mLastProgressTimeStamp = now;
                reDownloadUpdateStartTime = updateStartTime;
            }
        }

        private long mLastSpeedTimeStamp;

        @Override
        public void onDownloadSpeed(VideoTaskItem item) {
            long now = System.currentTimeMillis();
            if ((now - mLastSpeedTimeStamp) > 1000) {
                mLastSpeedTimeStamp = now;
            }
        }

        @Override
        public void onDownloadPause(VideoTaskItem item) {
            if (MyVariable.deBugMode) LogUtils.w("測試0901", "onDownloadPause: " + item.getUrl());
        }

        // Counts the error and decides the batch's fate from the manager's queue size: when it
        // equals the error count, or is 0, the batch is closed and reported failed. Otherwise both
        // watchdog windows restart and the task goes to the wait list, which restarts the oldest
        // waiting task at once. Example: 4 queued and this the 4th error means every queued task
        // failed.
        @Override
        public void onDownloadError(VideoTaskItem item) {
            if (MyVariable.deBugMode) Log.w("測試0901", "onDownloadError: " + item.getUrl());

            downloadFailCount++;
            inDownloadItems--;
            if (VideoDownloadManager.getInstance().getVideoDownloadQueue() == downloadFailCount) {
                closeDownload();
                nowDownloadCallback.onDownloadFailed();
            } else {

                if (VideoDownloadManager.getInstance().getVideoDownloadQueue() == 0) {
                    closeDownload();
                    nowDownloadCallback.onDownloadFailed();
                } else {
                    updateStartTime = System.currentTimeMillis();
                    reDownloadUpdateStartTime = updateStartTime;

                    setUploadDownloadFail(item);
                }
            }
        }

        // Restarts both watchdog windows and records the file; once the manager queue is empty,
        // sequential mode moves to the next row and parallel mode closes the batch.
        @Override
        public void onDownloadSuccess(VideoTaskItem item) {

            if (MyVariable.deBugMode) Log.d("測試0901", "onDownloadSuccess: " + item);

            updateStartTime = System.currentTimeMillis();
            reDownloadUpdateStartTime = updateStartTime;
            if (MyVariable.deBugMode) Log.d("測試0901", "這筆下載完成");

            setUploadDownloadSuccess(item);

            if (MyVariable.deBugMode)
                Log.d("測試0901", "getVideoDownloadQueue=" + VideoDownloadManager.getInstance().getVideoDownloadQueue());
            if (VideoDownloadManager.getInstance().getVideoDownloadQueue() == 0) {

                if (IsSequential) {
                    if (MyVariable.deBugMode) Log.d("測試0901", "VideoDataSequentialDownload");
                    // In sequential mode the head of nowNoVideoData is the video that just
                    // finished, so removing it exposes the next one.
                    nowNoVideoData.remove(0);
                    VideoDataSequentialDownload(nowNoVideoData, nowDownloadCallback);
                } else {
                    if (MyVariable.deBugMode) Log.d("測試0901", "downloadFailCount=" + downloadFailCount);
                    MusicMenuActivity.needReDownloadVideoType = "";
                    timerChk3 = true;
                    closeDownload();
                    // downloadFailCount also counts errors that were later retried, so a batch
                    // whose tasks all finish after a retry still reports failure.
                    if (downloadFailCount > 0) {
                        nowDownloadCallback.onDownloadFailed();
                    } else {
                        nowDownloadCallback.loadComplete();
                    }
                }
            }
        }
    };

    // what == 2：將失敗項目移至等待佇列；其他：更新最後進度時間
    private Handler handlerDownloadSuccess = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // new Handler() with no arguments binds to the Looper of the thread that constructs
            // this object, so messages are handled there. Message 1 from notifyChanged refreshes
            // updateStartTime; a message with what 2 must carry the failed VideoTaskItem in obj.
            super.handleMessage(msg);
            if (msg.what == 2) {
                VideoTaskItem failItem = (VideoTaskItem) msg.obj;
                failItem.setFailCount();
                waitItems.add(failItem);
                items.remove(failItem);
            } else {
                updateStartTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Empty callback passed to fetchDownloadItems and removed again by the same reference, which
     * is why it is kept in a field.
     */
    private IDownloadInfosCallback mInfosCallback = new IDownloadInfosCallback() {
        @Override
        public void onDownloadInfos(List<VideoTaskItem> items) {
        }
    };


    /**
     * Enabled rows of one type whose video_path is NULL or empty, keeping only the first row for
     * each video_code. Example: two rows with code 7 and one with code 9 give a list of two. The
     * duplicate check scans the growing list, so the cost grows with the square of the row count.
     */
    public ArrayList<VideoData> getNoVideoData(String videoType) {
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
        String where = "( " + VIDEO_PATH + " IS NULL OR " + VIDEO_PATH + " = '' ) AND " + VIDEO_TYPE + " = ? AND " + IS_DISABLED + " = 0";
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{String.valueOf(videoType)}, null, null, null);
        if (MyVariable.deBugMode) Log.d("測試1113", "cursor count=" + cursor.getCount());

        if (cursor.getCount() <= 0) {
            cursor.close();
            return videoDataArrayList;
        }

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            boolean isAlive = false;
            VideoData videoData = setData(cursor);

            for (VideoData data1 : videoDataArrayList) {
                if (videoData.getVideoCode() == data1.getVideoCode()) {
                    isAlive = true;
                    break;
                }
            }

            if (!isAlive) {
                videoDataArrayList.add(videoData);
            }
        }

        cursor.close();
        return videoDataArrayList;
    }


    /**
     * 清除 VideoPath
     */
    public boolean deleteVideoPath(int cloud_video_code, String videoType) {
        // The lookup uses code and type, but the update matches only the code, so the path is
        // cleared for every type carrying it. Returns true whether or not a row was found.
        String where = VIDEO_CODE + " = ? and " + VIDEO_TYPE + " = ?";
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{String.valueOf(cloud_video_code), String.valueOf(videoType)}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            VideoData videoData = setData(cursor);
            videoData.setVideoPath("");

            try {
                ContentValues content = new ContentValues();
                content.put("video_path", "");
                getDb().update(TABLE_NAME, content, VIDEO_CODE + " = " + cloud_video_code, null);
                content.clear();
            } catch (SQLiteConstraintException e) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
            } catch (IllegalStateException e) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
            }
        }

        cursor.close();
        return true;
    }

    public boolean IsDownloadVideoFinish(int videoCode) {
        // Returns true while any row with the code, disabled or not, still has a NULL or empty
        // video_path, and false when all have a path or none exist.
        String where = "( " + VIDEO_PATH + " IS NULL OR " + VIDEO_PATH + " = '' )" + " AND " + VIDEO_CODE + " = " + videoCode;
        Cursor cursor = getDb().query(TABLE_NAME, null, where, null, null, null, null);
        int finishCount = cursor.getCount();
        cursor.close();
        return finishCount > 0;
    }

    public ArrayList<VideoData> getNoPictureData(String videoType) {
        // Rows of the type with NULL or empty picture_path, disabled rows included and without
        // deduplication; the picture download methods keep going until this is empty.
        String where = "( " + PICTURE_PATH + " IS NULL OR " + PICTURE_PATH + " = '' ) AND " + VIDEO_TYPE + " = ?";
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{String.valueOf(videoType)}, null, null, null);
        if (MyVariable.deBugMode) Log.d("測試1027", "cursor count=" + cursor.getCount());
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();


        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            VideoData videoData = setData(cursor);
            videoDataArrayList.add(videoData);
        }
        cursor.close();
        return videoDataArrayList;
    }

    public ArrayList<VideoData> getNoFeatureData(String videoType) {
        // Same selection for feature_path; Task2 reports completion when it is empty.
        String where = "( " + FEATURE_PATH + " IS NULL OR " + FEATURE_PATH + " = '' ) AND " + VIDEO_TYPE + " = ?";
        Cursor cursor = getDb().query(TABLE_NAME, null, where, new String[]{String.valueOf(videoType)}, null, null, null);
        if (MyVariable.deBugMode) Log.d("測試1028", "cursor count=" + cursor.getCount());
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();


        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            VideoData videoData = setData(cursor);
            if (MyVariable.deBugMode) Log.d("測試getNoFeatureData", "getNoFeatureData=" + videoData.toString());

            videoDataArrayList.add(videoData);
        }
        cursor.close();

        return videoDataArrayList;
    }

    /**
     * Copies the row under the cursor into a new VideoData; the caller positions the cursor first.
     * getColumnIndexOrThrow throws if a column is absent from the result, and timestamps is read
     * as an int.
     */
    private VideoData setData(Cursor cursor) {
        VideoData videoData = new VideoData();

        videoData.setPk(cursor.getInt(cursor.getColumnIndexOrThrow(PK)));
        videoData.setVideoCode(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_CODE)));
        videoData.setVideoType(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_TYPE)));
        videoData.setTypeName(cursor.getString(cursor.getColumnIndexOrThrow(TYPE_NAME)));
        videoData.setDifficulty(cursor.getInt(cursor.getColumnIndexOrThrow(DIFFICULTY)));
        videoData.setVideoTime(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_TIME)));
        videoData.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow(INTRODUCTION)));
        videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_URL)));
        videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndexOrThrow(YOUTUBE_VIDEO_ID)));
        videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_START_TIME)));
        videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndexOrThrow(YOUTUBE_END_TIME)));
        videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_URL)));
        videoData.setPictureUrl(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_URL)));
        videoData.setVideoPath(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PATH)));
        videoData.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(PICTURE_PATH)));
        videoData.setFeaturePath(cursor.getString(cursor.getColumnIndexOrThrow(FEATURE_PATH)));
        videoData.setUseType(cursor.getString(cursor.getColumnIndexOrThrow(USE_TYPE)));
        videoData.setTimestamps(cursor.getInt(cursor.getColumnIndexOrThrow(TIMESTAMPS)));
        videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DISABLED)));
        videoData.setVideo_size(cursor.getLong(cursor.getColumnIndexOrThrow(Video_Size)));

        return videoData;
    }

    /**
     * 有下類型影片則回傳true 否則回傳false
     */
    public boolean getVideoTypeIsPayState(ArrayList<ExerciseServiceData> alreadyPayArrayList, int video_code) {

        // Decides whether video_code is available to the user by joining it with enabled topicArea
        // rows whose video_type_list text contains the row's type. A logged-in user holding one
        // fixed product code gets any such topic; other products become OR'd topic_code conditions
        // bound as arguments; with no conditions, whether logged out or holding no products, only
        // free topics count. Returns true when the join yields a row.
        LoginDataDB loginDataDB = new LoginDataDB(mContext);
        boolean isLogin = loginDataDB.isLogin();
        boolean isPay = false;

        /*
            isPay=false 未付費
            isPay=true 已付費
         */
        String where = "";
        ArrayList<String> whereArgs = new ArrayList<>();
        if (isLogin) {
            boolean isPurchase = false; // 購買過訂閱影片
            for (ExerciseServiceData data : alreadyPayArrayList) {
                final String productItem = data.getProduct_item();
                if (productItem.contentEquals("pack9041")) {
                    isPurchase = true;
                } else {
                    // Builds one topic_code test per product joined by OR. Example: products T1
                    // and T2 give " topicArea.topic_code = ? OR topicArea.topic_code = ?" with
                    // arguments [T1, T2].
                    if (!where.contentEquals("")) {
                        where += " OR topicArea.topic_code = ?";
                    } else {
                        where += " topicArea.topic_code = ?";
                    }
                    whereArgs.add(productItem);
                }
            }

            if (isPurchase) {
                isPay = true; // 購買過訂閱影片
            }
        }

        String sql = "SELECT * FROM " + TABLE_NAME +
                " INNER JOIN topicArea" +
                " ON topicArea.video_type_list LIKE '%' || " + TABLE_NAME + "." + VIDEO_TYPE + " || '%'" +
                " AND topicArea.is_disabled = 0 " +
                " where " + TABLE_NAME + "." + VIDEO_CODE + " = " + video_code;

        String[] selectionArgs = null;
        // The purchase conditions are wrapped in parentheses so the OR stays inside the AND with
        // the code filter.
        if (!isPay && !where.contentEquals("")) {
            sql += " AND (" + where + ")";
            selectionArgs = whereArgs.toArray(new String[0]);
        } else if (!isPay && where.contentEquals("")) { // 未登入
            sql += " AND topicArea.is_free = 1"; // 找到免費的影片
        }

        Cursor cursor = getDb().rawQuery(sql, selectionArgs);

        final boolean exists = !(cursor.getCount() <= 0);

        loginDataDB.close();
        cursor.close();
        return exists;
    }

    /**
     * True when a row with this code and type exists, disabled or not.
     */
    public boolean dataIsExists(String videoCode, String videoType) {
        final Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ? ", new String[]{videoCode, videoType}, null, null, null, null);
        final boolean exists = cursor.moveToFirst();
        cursor.close();

        return exists;
    }


    /**
     * True when any row, of any type or flag, has this code.
     */
    public boolean dataExists(String videoCode) {
        final Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? ", new String[]{videoCode}, null, null, null, null);
        final boolean exists = cursor.moveToFirst();
        cursor.close();

        return exists;
    }

    public boolean dataExistsDownloadOK(String videoCode) {
        // True when some row with the code has video, picture and feature paths all set; a NULL in
        // any of them fails the != test, so only non-empty, non-NULL paths count.
        final Cursor cursor = getDb().query(TABLE_NAME, null, VIDEO_CODE + " = ? AND "+VIDEO_PATH+" != ? AND "
                +PICTURE_PATH+" != ? AND "+FEATURE_PATH+" != ?", new String[]{videoCode,"","",""}, null, null, null, null);
        final boolean exists = cursor.moveToFirst();
        cursor.close();

        return exists;
    }

    /**
     * Receiver of batch outcomes. loadComplete and onDownloadFailed can arrive from download
     * callbacks or from a java.util.Timer thread, and in this class only downloadAllVideoTypePic1
     * calls loadProgress.
     */
    public interface DownloadCallback {

        void loadProgress(int progress);

        /**
         * 完成下載
         */
        void loadComplete();

        void onDownloadFailed();
    }


    /**
     * downloadTask counts picture tasks started through DownloadAllVideoTypePicTask that have not
     * reported success; apiFeatureChk gates the feature rows in insertMultipleData. The
     * constructor resets both.
     */
    int downloadTask;
    boolean apiFeatureChk;

    /**
     * Fetches one picture to savePath as <pk>.png and, on success, writes "videoData/<pk>.png"
     * into picture_path of the row with that pk. A failed download changes nothing and reports
     * nothing.
     */
    public void downloadSpecifyPic(final VideoData videoData) {
        int videoPK = videoData.getPk();
        String fileName = videoData.getPk() + ".png";
        String downloadUrl = videoData.getPictureUrl();

        // Rebuilt with the same formula as the constructor when empty.
        if (savePath.equals("")) {
            savePath = mContext.getFilesDir().getAbsolutePath() + "/" + TABLE_NAME;
        }

        DownloadUtil.get().download(downloadUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileName) {
                if (MyVariable.deBugMode)
                    Log.d("測試onDownloadSuccess", fileName + "下载完成");

                if (MyVariable.deBugMode) Log.d("pictureTest", fileName + " download pic Success");

                ContentValues content = new ContentValues();
                content.put(PICTURE_PATH, "videoData" + "/" + fileName);
                try {
                    getDb().update(TABLE_NAME, content, PK + " = ? ", new String[]{String.valueOf(videoPK)});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                }
                content.clear();
            }

            @Override
            public void onDownloadFailed() {
            }

            @Override
            public void onDownloadFileSize(long size) {

            }

            @Override
            public void onDownloading(int progress, String fileName) {

            }

        });
    }

    /**
     * Same as downloadSpecifyPic but through DownloadUtil.getNoUpdateStatus() and without the
     * savePath check.
     */
    public void downloadSpecifyPic_noReturnState(final VideoData videoData) {
        final int videoPK = videoData.getPk();
        String fileName = videoData.getPk() + ".png";
        String downloadUrl = videoData.getPictureUrl();


        DownloadUtil.getNoUpdateStatus().download(downloadUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileName) {
                Log.d("測試onDownloadSuccess", fileName + "下载完成");
                if (MyVariable.deBugMode) Log.d("pictureTest", fileName + " download pic Success");
                ContentValues content = new ContentValues();
                content.put(PICTURE_PATH, "videoData" + "/" + fileName);
                try {
                    getDb().update(TABLE_NAME, content, PK + " = ? ", new String[]{String.valueOf(videoPK)});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                }
                content.clear();
            }

            @Override
            public void onDownloadFailed() {
            }

            @Override
            public void onDownloadFileSize(long size) {

            }

            @Override
            public void onDownloading(int progress, String fileName) {

            }

        });
    }

    private void setDownloadManager(VideoData data) {
    }


    /**
     * 動作下載video檔
     */
    private class Task3 implements Runnable {

        private String downloadUrl;
        private String savePath;
        private String fileName;
        private VideoData videoData;
        private String pk;
        private DownloadCallback downloadCallback;

        private Task3(String downloadUrl, String savePath, String fileName, VideoData data, String pk, DownloadCallback downloadCallback) {

            this.downloadUrl = downloadUrl;
            this.savePath = savePath;
            this.fileName = fileName;
            this.videoData = data;
            this.pk = pk;
            this.downloadCallback = downloadCallback;
        }

        @Override
        public void run() {

            DownloadUtil.get().download(downloadUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String fileName) {
                    if (MyVariable.deBugMode)
                        Log.d("測試1124onDownloadSuccess", "下载完成");
                    if (MyVariable.deBugMode)
                        Log.d("測試1124downloadAllVideo", "下载完成=" + fileName);
                    if (MyVariable.deBugMode)
                        Log.d("videoTest", "Download Video File Complete =" + fileName);

                    videoData.setVideoPath("videoData" + "/" + fileName);
                    if (MyVariable.deBugMode)
                        Log.d("測試1124downloadAllVideo", "下载完成=" + videoData.getVideoPath());
                    try {
                        getDb().update(TABLE_NAME, toContentValues(videoData), PK + " = ? ", new String[]{pk});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    } catch (IllegalStateException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }
                }


                @Override
                public void onDownloading(int progress, String fileName) {

                }

                @Override
                public void onDownloadFailed() {

                }

                @Override
                public void onDownloadFileSize(long size) {

                }


            });
        }
    }


    /**
     * 動作下載圖片
     */
    private class Task implements Runnable {

        /**
         * Runnable for one picture: on success the path is written to the held row by pk, then the
         * type's missing-picture count is taken and loadComplete fires when it reaches zero, so
         * only the task that fills the last gap reports completion.
         */
        private String pictureUrl;
        private String savePath;
        private String fileName;
        private VideoData videoData;
        private String pk;
        private DownloadCallback downloadCallback;
        private String videoType;

        private Task(String pictureUrl, String savePath, String fileName, VideoData data, String pk, DownloadCallback downloadCallback, String videoType) {

            this.pictureUrl = pictureUrl;
            this.savePath = savePath;
            this.fileName = fileName;
            this.videoData = data;
            this.pk = pk;
            this.downloadCallback = downloadCallback;
            this.videoType = videoType;
        }

        @Override
        public void run() {

            DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String fileName) {
                    if (MyVariable.deBugMode)
                        Log.d("測試onDownloadSuccess", fileName + "下载完成");
                    if (MyVariable.deBugMode) Log.d("videoTest", fileName + "Download success");


                    videoData.setPicturePath("videoData" + "/" + fileName);
                    try {
                        getDb().update(TABLE_NAME, toContentValues(videoData), PK + " = ? ", new String[]{pk});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    } catch (IllegalStateException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }
                    int dataSize = getNoPictureData(videoType).size();
                    if (MyVariable.deBugMode)
                        Log.d("videoPicTest", "StartListening Pic Data Size = " + dataSize);

                    if (dataSize == 0) {
                        downloadCallback.loadComplete();
                    }

                    if (MyVariable.deBugMode) Log.d("videoPicTest", fileName + "Download success");

                }


                @Override
                public void onDownloading(int progress, String fileName) {

                }

                @Override
                public void onDownloadFailed() {

                }

                @Override
                public void onDownloadFileSize(long size) {

                }


            });
        }
    }


    /**
     * 動作下載特徵檔
     */
    private class Task2 implements Runnable {

        /**
         * Same pattern as Task for feature files: feature_path is written by pk and loadComplete
         * fires once no row of the type lacks a feature path.
         */
        private String featureUrl;
        private String savePath;
        private String fileName;
        private VideoData videoData;
        private String pk;
        private DownloadCallback downloadCallback;
        private String videoType;

        private Task2(String featureUrl, String savePath, String fileName, VideoData data, String pk, DownloadCallback downloadCallback, String videoType) {

            this.featureUrl = featureUrl;
            this.savePath = savePath;
            this.fileName = fileName;
            this.videoData = data;
            this.pk = pk;
            this.downloadCallback = downloadCallback;
            this.videoType = videoType;
        }

        @Override
        public void run() {


            DownloadUtil.get().download(featureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String fileName) {

                    if (MyVariable.deBugMode)
                        Log.d("測試onDownloadSuccess", fileName + "下载完成");

                    videoData.setFeaturePath("videoData" + "/" + fileName);
                    if (MyVariable.deBugMode)
                        Log.d("測試Feature", "1106 下载完成=" + videoData.getFeaturePath());
                    try {
                        getDb().update(TABLE_NAME, toContentValues(videoData), PK + " = ? ", new String[]{pk});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    } catch (IllegalStateException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }

                    int dataSize = getNoFeatureData(videoType).size();
                    if (MyVariable.deBugMode)
                        Log.d("videoTest", "StartListening Pic Feature Data Size = " + dataSize);

                    if (dataSize == 0) {
                        downloadCallback.loadComplete();
                    }

                }


                @Override
                public void onDownloading(int progress, String fileName) {

                }

                @Override
                public void onDownloadFailed() {

                }

                @Override
                public void onDownloadFileSize(long size) {

                }


            });
        }
    }

    private class Params {
        /**
         * Carries the target database and video type into DownloadAllVideoTypePicTask, which reads
         * only the first element of its params.
         */
        String videoType;
        VideoDataDB videoDataDB;

        Params(VideoDataDB videoDataDB, String videoType) {
            this.videoDataDB = videoDataDB;
            this.videoType = videoType;
        }
    }

    // 建立低優先權的具名執行緒
    public static class LowPriorityThreadFactory implements ThreadFactory {
        /**
         * Static, so names continue LowPrio1, LowPrio2 and so on across every factory in the
         * process.
         */
        private static int count = 1;

        @Override
        public Thread newThread(Runnable r) {
            final Thread t = new Thread(r);
            t.setName("LowPrio" + count++);
            // Priority 4 is one below Thread.NORM_PRIORITY.
            t.setPriority(4);
            // A per-thread handler replaces the default uncaught-exception reporting; here the
            // exception is logged only in debug mode and otherwise dropped.
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    if (MyVariable.deBugMode)
                        Log.d("threadFactoryException", "Thread = " + t.getName() + ", error =" + ex.getMessage());
                }
            });
            return t;
        }
    }

    Executor fixedExecutor;


    // 提供外部取得路徑
    public String getSavePath() {
        // Absolute picture folder, <filesDir>/videoData.
        return this.savePath;
    }

    /**
     * Runs downloadAllVideoTypePic on a background thread and counts itself in the outer
     * downloadTask. doInBackground returns downloadSuccess as it stands when
     * downloadAllVideoTypePic returns: true for a type with no missing pictures, where
     * loadComplete runs inside the call, otherwise whatever the callback has set by then.
     * onPostExecute lowers the counter only for true.
     */
    public class DownloadAllVideoTypePicTask extends AsyncTask<Params, Void, Boolean> {

        VideoDataDB videoDataDB;
        String videoType;
        boolean downloadSuccess = false;

        @Override
        protected Boolean doInBackground(Params... params) {

            VideoDataDB.this.downloadTask++;
            videoDataDB = params[0].videoDataDB;
            videoType = params[0].videoType;

            videoDataDB.downloadAllVideoTypePic(videoType, new VideoDataDB.DownloadCallback() {
                @Override
                public void loadProgress(int currentProgress) {

                }

                @Override
                public void loadComplete() {

                    if (MyVariable.deBugMode) Log.d("pictureTest", "All Detail Pic Download Complete");

                    downloadSuccess = true;
                }

                @Override
                public void onDownloadFailed() {

                }
            });
            return downloadSuccess;
        }


        @Override
        protected void onPostExecute(Boolean downloadSuccess) {
            if (downloadSuccess) {
                VideoDataDB.this.downloadTask--;

            }

        }
    }
}
