/*
 * Keeps the local video library in step with the server as a background IntentService, where the
 * Intent's DownloadWhat extra picks a metadata refresh (1), a download of every missing video (2)
 * or a download of one video type (3). Video files are queued in batches with the system
 * DownloadManager into the public Downloads folder; each enqueue records its id in waitDownload
 * and raises downloadLintCount. The callback built in setStartListener lowers the count as
 * completions are matched, moved into the save folder and written to VideoDataDB. When the count
 * reaches zero the database is queried again, and either the next batch is queued or timestamps
 * are recorded, S- is broadcast and the service stops. Progress and errors go out as local
 * broadcasts whose action is the TAG string, and the static stopDownload flag lets other code
 * cancel the queued downloads at the next loop step.
 */
package com.belnezo.spoz.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import util.BaseUtils;

public class AllVideoDownloadService extends IntentService {
    private String TAG = "AllVideoDownloadService";
    private Context context;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Static so other code can read and set it. It is false while a run is active; setting it true
     * makes the next enqueue loop cancel every id in waitDownload and stop the service.
     */
    public static boolean stopDownload = true;
    private DownloadManager downloadManager;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Folder from VideoDataDB.getSavePath(). Finished files are copied here, and stored relative
     * paths are resolved against it in getCompareSizeResult.
     */
    private String getSavePath = "";
    private VideoDataDB mineDataDB = null;

    /**
     * True only for a DownloadWhat 3 run. It picks whether the completion callback refills from
     * getNoVideoData(waitVideoType) or from getDownloadAllVideoSideBySide().
     */
    private boolean specifyVideoType = false;
    private String waitVideoType = "";
    /**
     * Set only from the DownloadWhat 3 intent extra. When true, fileIsSame deletes an existing
     * file whose length differs from the recorded size and reports it as missing.
     */
    private boolean compareSize = false;

    private ArrayList<VideoData> DownloadList = null;
    /**
     * DownloadManager id of the first enqueue in this run, used as a cutoff; completions with
     * smaller ids are ignored. Zero means nothing has been queued yet.
     */
    private long saveFirstID = 0;

    private DownloadListenerService myReceiver = null;

    /**
     * Downloads queued but not yet accepted. putDownloadManager raises it, an accepted completion
     * lowers it, and it caps each batch at 5 at the start and 10 on refill.
     */
    private int downloadLintCount = 0;

    /**
     * Every enqueue of this instance with its VideoData and file name. Entries are never removed,
     * so the stop loops also pass already finished ids to remove.
     */
    private ArrayList<VideoDownloadClass> waitDownload = new ArrayList<>();

    /**
     * Static guard so only one metadata refresh runs at a time. It is cleared on each failure
     * callback and at the end of downloadVideoData's background work.
     */
    private static boolean InDownloadAllVideo = false;
    private Config config;

    @Deprecated
    public AllVideoDownloadService() {
        // IntentService uses this string as the name of its worker thread.
        super("BLEGroupBindIntentService");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "20250106 AllVideoDownloadService onCreate");
        super.onCreate();
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Receivers match the action TAG and read "states". Values used are S-, E-, WIFI_NO- and
     * SERVICE-; E- and SERVICE- may carry a message after the dash.
     */
    private void sendBroadcast(String state) {
        Intent mIntent = new Intent();
        mIntent.putExtra("states", state);
        mIntent.setAction(TAG);
        mLocalBroadcastManager.sendBroadcast(mIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (MyVariable.deBugMode) Log.d(TAG, "20250106 AllVideoDownloadService onHandleIntent");
        // Clearing the flag here forgets any earlier cancel request when a new intent is handled.
        stopDownload = false;
        context = this;
        // A missing extra yields 0, which matches no case, so nothing is downloaded.
        int what = intent.getIntExtra("DownloadWhat", 0);

        if (MyVariable.deBugMode) Log.d(TAG, "20250106 what=" + what);
        config = Config.getInstance(this);
        switch (what) {
            case 1:
                // The refresh asks the server only for data newer than this stored value. Zero
                // means nothing is stored yet, so a starting value is seeded first.
                long time = config.getAllVideoLastUpdateTimesTamp();
                if (time == 0) {
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20250106 " + "new GroupVideoTimestampDataDB");
                    GroupVideoTimestampDataDB mineTimestampDB = new GroupVideoTimestampDataDB(this);

                    long newTime = mineTimestampDB.getMaxTimesTaps();

                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20250106 " + "newTime=" + newTime);

                    // Seeds from the newest per-type timestamp already stored. If that is 0 or
                    // less, the value VideoDataDB.getDataCount returns is stored instead.
                    if (newTime > 0) {
                        config.setAllVideoLastUpdateTimesTamp(newTime);
                    } else {
                        VideoDataDB videoDataDB2 = new VideoDataDB(this);
                        long currentTime = videoDataDB2.getDataCount();
                        config.setAllVideoLastUpdateTimesTamp(currentTime);
                        videoDataDB2.close();
                    }
                    mineTimestampDB.close();
                }
                AllVideoParamDownload();
                break;
            case 2:
                // Full-library run: the callback refills from getDownloadAllVideoSideBySide, and
                // finishing calls setDownloadFinish with an empty type.
                specifyVideoType = false;
                setCheckAllVideoIsDownload(this);
                break;
            case 3:
                // 特定影音類型下載
                mineDataDB = new VideoDataDB(this);
                specifyVideoType = true;
                String videoType = intent.getStringExtra("videoType");
                compareSize = intent.getBooleanExtra("compareSize", false);
                waitVideoType = videoType;
                mineDataDB.setDeleteVideoPath(videoType);
                mineDataDB.close();

                if (MyVariable.deBugMode)
                    Log.d("測試0902 download", "DownloadWhat = 3, in AllVideoDownloadService");
                setDownloadVideoType(videoType);
                break;
        }
    }

    /**
     * Runs a full download pass. Without network it broadcasts WIFI_NO- and returns; otherwise it
     * fetches the whole server list (timestamp 0L), stores it and queues the first batch. The
     * completion callback depends on mineDataDB, getSavePath, downloadManager and saveFirstID
     * being set here before any enqueue.
     */
    public void setCheckAllVideoIsDownload(Context mContext) {
        if (MyVariable.deBugMode) Log.d("videodownload", "20250105 setCheckAllVideoIsDownload");
        if (!getNetworkState(mContext)) {
            if (MyVariable.deBugMode) Log.d("測試0902", "WIFI_NO =");
            sendBroadcast("WIFI_NO-");
            setCloseService();
            return;
        }

        ApiConnection.getAllDownloadVideo(0L, new ApiConnection.OnGetAllDownloadVideo() {
            @Override
            public void onRequestSuccess(boolean isSuccess, ArrayList<VideoData> downloadVideo) {
                if (isSuccess) {
                    if (MyVariable.deBugMode)
                        Log.d("videodownload", "20250105 getAllDownloadVideo=");
                    VideoDataDB mineDataDB2 = new VideoDataDB(mContext);
                    mineDataDB = mineDataDB2;
                    // If storing the list fails, E- is broadcast and the service stops without
                    // queuing anything.
                    boolean checkResult = mineDataDB2.insertMultiplePreDownloadData(downloadVideo, true);
                    if (checkResult) {

                        // A null list from the DB counts as nothing left to download and goes
                        // straight to the finish path.
                        ArrayList<VideoData> list = mineDataDB2.getDownloadAllVideoSideBySide();
                        DownloadList = list;
                        if (list != null) {
                            int total = list.size();
                            if (MyVariable.deBugMode)
                                Log.d("測試0902", "20240806 DB list.size()=" + total);
                            // The total and the list are handed to the current activity through
                            // MyVariable.NowActivity before any enqueue.
                            MyVariable.NowActivity.setMaxProgramBarSize(total, list);

                            getSavePath = mineDataDB2.getSavePath();

                            setStartListener();

                            DownloadManager downloadManager2 = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            downloadManager = downloadManager2;
                            // Reset so the first enqueue below becomes the cutoff for ignoring
                            // completions from earlier runs.
                            saveFirstID = 0;

                            for (VideoData item : list) {
                                if (MyVariable.deBugMode)
                                    Log.d("測試0902", "20240806 waitDownload:" + item.getDownloadUrl());
                            }
                            // Items are queued one second apart. The count starts at 0, so the
                            // method returns after 5 enqueues. For example, with 12 items, items 1
                            // to 5 are queued and 6 to 12 wait for the completion callback.
                            for (VideoData item : list) {
                                if (!stopDownload) {
                                    if (downloadLintCount >= 5)
                                        return;

                                    try {
                                        Thread.sleep(1000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (MyVariable.deBugMode)
                                        Log.d("測試0902", "20240806 waitDownload:" + item.getDownloadUrl());
                                    putDownloadManager(item, downloadManager2);
                                } else {
                                    // A stop request removes every recorded id from
                                    // DownloadManager and ends the service without
                                    // setDownloadFinish.
                                    for (VideoDownloadClass item2 : waitDownload) {
                                        downloadManager2.remove(item2.downloadId);
                                    }
                                    stopDownload = true;
                                    stopSelf();
                                    return;
                                }
                            }
                        } else {
                            // Nothing left: timestamps are recorded with an empty type, S- is
                            // reported and the service shuts down.
                            setDownloadFinish("");
                            sendBroadcast("S-");

                            mineDataDB.close();

                            stopDownload = true;
                            setCloseService();
                            stopSelf();
                        }
                    } else {
                        sendBroadcast("E-");
                        mineDataDB2.close();

                        stopDownload = true;
                        setCloseService();
                        stopSelf();
                    }
                }
            }

            @Override
            public void onRequestFail(String message) {
                if (MyVariable.deBugMode) Log.d("測試0902", "onRequestFail =" + message);
                sendBroadcast("E-" + message);
                setCloseService();
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                if (MyVariable.deBugMode)
                    Log.d("測試0902", "onNetworkOrServerFailed =" + message);
                // This path only broadcasts; it does not call stopSelf.
                sendBroadcast("SERVICE-" + message);
            }
        });
    }

    /**
     * Type-specific pass. It reads the stored timestamp for video_type (empty when none), asks the
     * server for changes since then, finds rows without a usable file, and either queues them
     * through setReDownloadVideo or records completion. mineDataDB must stay open past this method
     * for the completion callback; each finishing path closes it.
     */
    private void setDownloadVideoType(String video_type) {
        VideoDataDB videoDataDB = new VideoDataDB(this);

        this.mineDataDB = videoDataDB;
        this.getSavePath = mineDataDB.getSavePath();
        String timeStamps = "";
        if (MyVariable.deBugMode)
            Log.d("setDownloadVideoType", "20250107 API3.7 setDownloadVideoType getSavePath=" + getSavePath);
        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(this);

        if (MyVariable.deBugMode)
            Log.d("setDownloadVideoType", "20250107 video_type=" + video_type);

        if (MyVariable.deBugMode)
            Log.d("setDownloadVideoType", "20250107 dataExists=" + groupVideoTimestampDataDB.dataExists(video_type));

        if (groupVideoTimestampDataDB.dataExists(video_type)) {
            timeStamps = groupVideoTimestampDataDB.getTimesTamp(video_type);
        }
        groupVideoTimestampDataDB.close();

        if (MyVariable.deBugMode)
            Log.d("測試0902", "20250103 timeStamps=" + timeStamps + ", video_type=" + video_type);

        // Every callback path closes mineDataDB and stops the service, except the one that queues
        // downloads.
        ApiConnection.getDownloadVideo(video_type, timeStamps, new ApiConnection.OnFirstDownloadVideoListener() {
            @Override
            public void onRequestSuccess(ArrayList<VideoData> downloadVideo) {
                if (MyVariable.deBugMode)
                    Log.d("測試0902", "20241008 API3.7 需要下載項目");
                ArrayList<VideoData> list = new ArrayList<>();

                // A null reply means nothing new for this type, so only local rows without a video
                // are checked. Otherwise the reply is inserted first so new rows are included.
                if (downloadVideo == null) {

                    if (MyVariable.deBugMode)
                        Log.d("setDownloadVideoType", "20250105 取得所有影音");
                    ArrayList<VideoData> videoDataList = videoDataDB.getNoVideoData(video_type);

                    for (VideoData item : videoDataList) {
                        // For rows whose file is missing or was deleted for a size mismatch, the
                        // path is cleared in the DB. Without this, setUpdateDatebase would treat
                        // their completions as duplicates.
                        boolean existResult = getCompareSizeResult(item);
                        if (!existResult) {
                            list.add(item);

                            item.setVideoPath("");
                            mineDataDB.setUpdateVideoPath(item);
                        }
                    }
                    // Here features are marked for every local row checked; the other branch marks
                    // only the rows the server returned.
                    setDownloadFeature(videoDataList);
                } else {
                    if (MyVariable.deBugMode)
                        Log.d("setDownloadVideoType", "20250105 下載資料");
                    videoDataDB.insertMultipleData(downloadVideo);

                    ArrayList<VideoData> videoDataList = videoDataDB.getNoVideoData(video_type);

                    for (VideoData item : videoDataList) {
                        boolean existResult = getCompareSizeResult(item);
                        if (!existResult) {
                            list.add(item);

                            item.setVideoPath("");
                            mineDataDB.setUpdateVideoPath(item);
                        }
                    }
                    setDownloadFeature(downloadVideo);
                }

                // For example, if 3 of 8 rows lack files, those 3 are downloaded again; if none
                // lack files, the type is finished at once.
                if (list.size() > 0) {
                    if (MyVariable.deBugMode) Log.d("測試0902", "要求重新下載");
                    setReDownloadVideo(list);
                } else {
                    if (MyVariable.deBugMode) Log.d("測試0902", "回復完成");
                    setDownloadFinish(video_type);
                    sendBroadcast("S-");

                    mineDataDB.close();

                    stopDownload = true;
                    setCloseService();
                    stopSelf();
                }
            }

            @Override
            public void onRequestFail(String message) {
                if (MyVariable.deBugMode) Log.d("測試0902", "onRequestFail=" + message);
                sendBroadcast("E-");
                mineDataDB.close();

                stopDownload = true;
                setCloseService();
                stopSelf();
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                if (MyVariable.deBugMode) Log.d("測試0902", "onNetworkOrServerFailed=" + message);
                sendBroadcast("WIFI_NO-");

                mineDataDB.close();

                stopDownload = true;
                setCloseService();
                stopSelf();
            }
        });
    }

    /**
     * Queues the given videos in batches, the same way as a full pass. It needs context from
     * onHandleIntent, plus mineDataDB, getSavePath, specifyVideoType and waitVideoType set by the
     * caller, because the completion callback uses them.
     */
    public void setReDownloadVideo(ArrayList<VideoData> videoList) {
        if (getNetworkState(context)) {
            if (MyVariable.deBugMode) Log.d("測試0902", "20240806 setReDownloadVideo=");
            setStartListener();

            MyVariable.NowActivity.setMaxProgramBarSize(videoList.size(), videoList);
            DownloadManager downloadManager2 = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager = downloadManager2;
            // Downloads left from an earlier pass are cancelled and no longer counted before this
            // pass enqueues anything. Their ids stay in waitDownload.
            for (VideoDownloadClass pending : waitDownload) {
                downloadManager.remove(pending.downloadId);
            }
            // The count restarts at 0 after the cancels above, so the check below allows at most 5
            // enqueues in this call.
            downloadLintCount = 0;
            for (VideoData item : videoList) {
                if (!stopDownload) {
                    if (downloadLintCount >= 5)
                        return;

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (MyVariable.deBugMode)
                        Log.d("測試0902", "downloadLintCount=" + downloadLintCount);
                    putDownloadManager(item, downloadManager2);
                } else {
                    for (VideoDownloadClass pending : waitDownload) {
                        downloadManager2.remove(pending.downloadId);
                    }
                    stopDownload = true;
                    stopSelf();
                    return;
                }
            }
        } else {
            sendBroadcast("WIFI_NO-");
            setCloseService();
        }
    }

    /**
     * Records completion: group timestamps go into GroupVideoTimestampDataDB and the last-update
     * value into Config. Values come from GroupListDataDB for BaseApplication.song_language and
     * are parsed with Integer.valueOf, so a null or non-numeric value throws
     * NumberFormatException.
     */
    private void setDownloadFinish(String video_type) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "20250106 setDownloadFinish");
        GroupListDataDB groupListDataDB = new GroupListDataDB(this);
        int time2;
        GroupVideoTimestampDataDB mineTimestampDB = new GroupVideoTimestampDataDB(this);
        GroupVideoTimestampData mineTimestampData = new GroupVideoTimestampData();
        int maxTimestamp = 0;
        // Empty type: one row per group is inserted, each tagged with the empty type, and the
        // largest value goes to Config. For example, groups at 120, 340 and 200 store all three
        // and set 340.
        if (video_type.contentEquals("")) {
            ArrayList<GroupListData> groupList = groupListDataDB.getAllGroupListData(BaseApplication.song_language);
            for (GroupListData item : groupList) {
                time2 = Integer.valueOf(item.getVideoTimestamps());
                if (time2 > maxTimestamp)
                    maxTimestamp = time2;
                mineTimestampData.setTimesTamps(String.valueOf(time2));
                mineTimestampData.setVideoType(video_type);
                mineTimestampDB.insertData(mineTimestampData);

                if (MyVariable.deBugMode)
                    Log.d(TAG, "20250106 maxTimestamp2=" + time2);
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20250106 video_type2=" + video_type);
            }

            Config config = Config.getInstance(this);
            config.setAllVideoLastUpdateTimesTamp(maxTimestamp);
        } else {
            // A named type stores that type's group timestamp both as its per-type row and as the
            // global last-update value.
            maxTimestamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(video_type, BaseApplication.song_language));

            mineTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
            mineTimestampData.setVideoType(video_type);
            mineTimestampDB.insertData(mineTimestampData);

            Config config = Config.getInstance(this);
            config.setAllVideoLastUpdateTimesTamp(maxTimestamp);

            if (MyVariable.deBugMode)
                Log.d(TAG, "20250106 maxTimestamp1=" + maxTimestamp);
            if (MyVariable.deBugMode)
                Log.d(TAG, "20250106 video_type1=" + video_type);
        }
        groupListDataDB.close();
        mineTimestampDB.close();
    }

    /**
     * Calls checkFeatureDataExist with "1" for each video code in the list; a null list throws.
     */
    private void setDownloadFeature(ArrayList<VideoData> downloadVideo) {
        VideoFeatureDB mineFeatureDB = new VideoFeatureDB(this);
        for (VideoData item : downloadVideo) {
            mineFeatureDB.checkFeatureDataExist(item.getVideoCode(), "1");
        }
        mineFeatureDB.close();
    }

    /**
     * Decides whether a row already has its file. A null path counts as present (true), an empty
     * path as missing (false), and any other path is checked by fileIsSame. For example, path
     * videoData/a.mp4 with save path /x is checked at /x/videoData/a.mp4.
     */
    private boolean getCompareSizeResult(VideoData videoData) {
        boolean result = true;
        if (videoData.getVideoPath() != null) {
            result = false;
            if (!videoData.getVideoPath().contentEquals("")) {
                String path = getSavePath + "/" + videoData.getVideoPath();
                if (fileIsSame(path, videoData.getVideo_size())) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A missing file gives false. An existing file gives true unless compareSize is on and its
     * length differs from size, in which case it is deleted first. For example, 1000 bytes on disk
     * against a size of 1200 is deleted and gives false.
     */
    private boolean fileIsSame(String path, long size) {
        File mediaFile = new File(path);
        if (mediaFile.exists()) {
            if (compareSize && mediaFile.length() != size) {
                // 檔案存在且檔案大小不同 刪除檔案
                mediaFile.delete();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Queues one video and records it in waitDownload. The count raised here is lowered only when
     * the listener accepts a completion for this id.
     */
    private void putDownloadManager(VideoData videoData, DownloadManager mydownloadManager) {
        if (MyVariable.deBugMode) Log.d("測試0902", "putDownloadManager =" + videoData);
        downloadLintCount++;
        String filename = "";
        // The file name is the text after the last '/', so a/b/clip.mp4 gives clip.mp4.
        String[] sourceFile = videoData.getDownloadUrl().split("/");
        filename = sourceFile[sourceFile.length - 1];

        File storeFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
        // An old file with the same name is removed so this download is saved under exactly that
        // name, which setUpdateDatebase uses to find and move it.
        if (storeFile.exists()) {
            storeFile.delete();
        }

        // Saves to the public Downloads folder, shows a notification on completion, and is allowed
        // over metered and roaming networks.
        DownloadManager.Request myRequest = new DownloadManager.Request(Uri.parse(videoData.getDownloadUrl()))
                .setTitle(filename)
                .setDescription("Downloading")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        long downloadId = mydownloadManager.enqueue(myRequest);

        VideoDownloadClass videoDownloadClass = new VideoDownloadClass();
        videoDownloadClass.setDownloadId(downloadId);
        videoDownloadClass.setData(videoData);
        videoDownloadClass.setName(filename);
        waitDownload.add(videoDownloadClass);

        // Only the run's first id is kept as the cutoff.
        if (saveFirstID == 0) {
            saveFirstID = downloadId;
        }

        if (MyVariable.deBugMode) Log.d("測試0902", "downloadId =" + downloadId);
    }

    /**
     * Builds the completion receiver and its callback. Each id is filtered, then lowers
     * downloadLintCount; at zero the pending list is read again and either finished or used to
     * refill the queue.
     */
    private void setStartListener() {
        myReceiver = new DownloadListenerService();
        myReceiver.setOnListenerReceiver(new DownloadListenerService.DownloadIdListener() {
            @Override
            public void onDownloadId(long id) {
                if (MyVariable.deBugMode)
                    Log.d("測試0902", "20240806 setStartListener, ID=" + id);
                // For example, with saveFirstID 40, a completion with id 37 is dropped without
                // changing the count.
                if (id < saveFirstID) {
                    // 排除資料
                    if (MyVariable.deBugMode)
                        Log.d("測試0902", "20240806 排除檔案，saveFirstID=" + saveFirstID);
                    return;
                }

                // Unknown ids and rows that already have a path are rejected here, so they never
                // lower the count.
                if (!setUpdateDatebase(id)) {
                    if (MyVariable.deBugMode)
                        Log.d("測試0902", "20240806 排除檔案2，saveFirstID=" + saveFirstID);
                    return;
                }

                // The pass moves on only when every queued download of the batch has been
                // accepted.
                downloadLintCount--;
                if (downloadLintCount == 0) {
                    ArrayList<VideoData> list = null;

                    if (specifyVideoType) {
                        list = mineDataDB.getNoVideoData(waitVideoType);
                    } else {
                        list = mineDataDB.getDownloadAllVideoSideBySide();
                    }

                    // Finish path: marks all features, records timestamps for the run's type
                    // (empty for a full run), broadcasts S-, closes the DB and stops the service.
                    if (list == null || stopDownload) {
                        // 呼叫恢復完成

                        downloadAllFeature();
                        if (specifyVideoType)
                            setDownloadFinish(waitVideoType);
                        else
                            setDownloadFinish("");
                        sendBroadcast("S-");

                        mineDataDB.close();

                        stopDownload = true;
                        setCloseService();
                        stopSelf();
                    } else {
                        if (list.size() == 0) {
                            downloadAllFeature();
                            if (specifyVideoType)
                                setDownloadFinish(waitVideoType);
                            else
                                setDownloadFinish("");
                            sendBroadcast("S-");

                            mineDataDB.close();

                            stopDownload = true;
                            setCloseService();
                            stopSelf();
                        } else {
                            // Refill: starting from a count of 0, up to 10 items are queued one
                            // second apart, and the rest wait for the next time the count reaches
                            // zero.
                            for (VideoData item : list) {
                                if (!stopDownload) {
                                    if (downloadLintCount >= 10)
                                        return;

                                    try {
                                        Thread.sleep(1000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (MyVariable.deBugMode)
                                        Log.d("測試0902", "waitDownload:" + item.getDownloadUrl());
                                    putDownloadManager(item, downloadManager);
                                } else {
                                    if (MyVariable.deBugMode)
                                        Log.d("測試0902", "下載完成");
                                    // Cancel path, as in the enqueue loops: every recorded id is
                                    // removed and the service stops without setDownloadFinish.
                                    for (VideoDownloadClass item2 : waitDownload) {
                                        downloadManager.remove(item2.downloadId);
                                    }
                                    stopDownload = true;
                                    stopSelf();
                                    return;
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Links one DownloadManager id to its VideoData and the file name used in Downloads;
     * setUpdateDatebase looks entries up by id.
     */
    public static class VideoDownloadClass {
        long downloadId;
        VideoData data;
        String name = "";

        public VideoData getData() {
            return data;
        }

        public long getDownloadId() {
            return downloadId;
        }

        public String getName() {
            return name;
        }

        public void setData(VideoData data) {
            this.data = data;
        }

        public void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Handles one completion. It returns false if the id is not in waitDownload, or if the row's
     * stored path is already non-empty, which marks a repeat. Otherwise it moves the file from
     * Downloads into getSavePath, notifies the current activity, stores the new path and returns
     * true. mineDataDB must be open.
     */
    private boolean setUpdateDatebase(long id) {
        if (MyVariable.deBugMode) Log.d("setUpdateDatebase", "20240806 setUpdateDatebase id =" + id);
        for (VideoDownloadClass item : waitDownload) {
            if (item.getDownloadId() == id) {
                VideoData videoData = item.getData();
                if (MyVariable.deBugMode) {
                    VideoData videoData2 = mineDataDB.getData(videoData.getVideoCode());
                    Log.d("setUpdateDatebase", "20240806 path=" + videoData2.getVideoPath());
                }
                // A null row from getData, or a null path on it, throws NullPointerException here.
                if (!mineDataDB.getData(videoData.getVideoCode()).getVideoPath().equals("")) {
                    if (MyVariable.deBugMode)
                        Log.d("setUpdateDatebase", "20240806 重複下載");
                    return false;
                }
                if (MyVariable.deBugMode)
                    Log.d("setUpdateDatebase", "20240806 更新這筆資料");
                // The stored path is relative: "videoData/" plus the file name, for example
                // videoData/clip.mp4.
                videoData.setVideoPath("videoData/" + item.getName());
                if (MyVariable.deBugMode)
                    Log.d("setUpdateDatebase", "20250105 setVideoPath＝" + videoData.getVideoPath());
                if (MyVariable.deBugMode)
                    Log.d("setUpdateDatebase", "20250105 data.getName()=" + item.getName());

                // The row is written only after the file is moved. An IOException from the copy is
                // only printed, the row keeps its empty path, and the completion still counts as
                // accepted.

                // Move the finished file from Downloads into the app's video folder
                File mydir_videoData = new File(getSavePath);
                File copy_video = new File(mydir_videoData.getPath(), item.getName());

                File source = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), item.getName());
                try {
                    copy(source, copy_video);
                    MyVariable.NowActivity.setVideoDownloadFinish2(videoData, true);
                    mineDataDB.setUpdateVideoPath(videoData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        if (MyVariable.deBugMode)
            Log.d("setUpdateDatebase", "20240806 ID沒找到 id =" + id);
        return false;
    }

    /**
     * Copies src to dst in 1024-byte chunks. The outer finally deletes src on every exit, whether
     * or not the copy succeeded.
     */
    public void copy(File src, File dst) throws IOException {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out;
            try {
                // If dst cannot be opened, the open input stream is closed before rethrowing, and
                // src is still deleted.
                out = new FileOutputStream(dst);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; with a non-empty buffer it
                // does not return 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            src.delete();
        }

    }

    /**
     * Calls checkFeatureDataExist with "1" for every feature in VideoFeatureDB, not only those of
     * this run.
     */
    private void downloadAllFeature() {
        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(this);

        ArrayList<VideoFeature> featureList = videoFeatureDB.getAllVideoFeature();
        for (VideoFeature feature : featureList) {
            videoFeatureDB.checkFeatureDataExist(feature.getVideoCode(), "1");
        }
        videoFeatureDB.close();
    }

    /**
     * Unregisters only when broadcastReceiver is set and stopDownload is already true.
     */
    private void setCloseService() {
        if (broadcastReceiver != null && stopDownload) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * In exhibition mode (Global.ExhibitionMode) no refresh is started.
     */
    private void AllVideoParamDownload() {
        if (Global.ExhibitionMode) {
            return;
        }
        getDownloadAllVideo(this, config);
    }

    /**
     * Stores a server video list off the main thread. It inserts the list, then for every local
     * video records its type timestamp, tracks the largest timestamp, and outside community mode
     * starts picture and feature downloads. It uses the outer context and config set in
     * onHandleIntent.
     */
    private class downloadVideoData extends AsyncTask<ArrayList<VideoData>, Integer, Boolean> {
        private VideoDataDB videoDataDB;

        @Override
        protected void onPreExecute() {
            videoDataDB = new VideoDataDB(context);
        }

        @Override
        protected Boolean doInBackground(ArrayList<VideoData>... videoDataList) {
            boolean result = true;

            if (MyVariable.deBugMode)
                Log.d("videodownload", "20250107 doInBackground=");

            if (MyVariable.deBugMode)
                Log.d("videodownload", "20250107 videoDataList length=" + videoDataList.length);

            long videoTimestampMax = 0;

            GroupVideoTimestampDataDB mineTimestampDB = new GroupVideoTimestampDataDB(context);
            VideoFeatureDB mineFeatureDB = new VideoFeatureDB(context);

            try {

                // Only the first argument is used; getDownloadAllVideo passes exactly one list.
                boolean checkResult = videoDataDB.insertMultiplePreDownloadData(videoDataList[0], false);
                if (checkResult) {
                    ArrayList<VideoData> videoDataList2 = videoDataDB.getLocalAllVideoData();

                    for (VideoData item : videoDataList2) {
                        // For example, local timestamps 500, 900 and 700 leave videoTimestampMax
                        // at 900, which becomes the next refresh's starting point.
                        if (videoTimestampMax < item.getTimestamps()) {
                            videoTimestampMax = item.getTimestamps();
                        }

                        GroupVideoTimestampData mineTimestamp = new GroupVideoTimestampData();
                        mineTimestamp.setTimesTamps(String.valueOf(item.getTimestamps()));
                        mineTimestamp.setVideoType(item.getVideoType());
                        mineTimestampDB.insertGroupVideoTimestampData(mineTimestamp);
                        if (!Global.IsCommunity) {
                            videoDataDB.downloadSpecifyPic_noReturnState(item);
                            ArrayList<VideoFeature> videoFeaturesList = mineFeatureDB.getFeatureBy_video_code(item.getVideoCode());
                            for (VideoFeature feature : videoFeaturesList) {
                                mineFeatureDB.downloadSpecifyFeature_noReturnState(feature);
                            }
                        }
                    }
                }
            } finally {
                mineTimestampDB.close();
                mineFeatureDB.close();
                // Outside community mode the picture downloads still write through it later.
                if (Global.IsCommunity)
                    videoDataDB.close();
            }
            // Clearing InDownloadAllVideo after the write lets the next refresh start.
            config.setAllVideoLastUpdateTimesTamp(videoTimestampMax);
            InDownloadAllVideo = false;
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (MyVariable.deBugMode)
                Log.i("20211015", "Termina proceso de lectura de archivos.");

        }
    }

    /**
     * Starts an incremental metadata refresh from the stored timestamp. It returns early without
     * network or while a refresh is already running; each failure callback clears the guard, and
     * downloadVideoData clears it when it finishes.
     */
    public void getDownloadAllVideo(Context context, Config config) {
        if (MyVariable.deBugMode)
            Log.d("videodownload", "20250105 API3.26 getDownloadAllVideo");
        if (!getNetworkState(context)) {
            InDownloadAllVideo = false;
            return;
        }


        if (InDownloadAllVideo) {
            return;
        }
        InDownloadAllVideo = true;

        ApiConnection.getAllDownloadVideo(config.getAllVideoLastUpdateTimesTamp(), new ApiConnection.OnGetAllDownloadVideo() {
            @Override
            public void onRequestSuccess(boolean isSuccess, ArrayList<VideoData> downloadVideo) {
                if (isSuccess) {
                    if (MyVariable.deBugMode)
                        Log.d("videodownload", "20250107 downloadVideoData");
                    // execute runs doInBackground off the calling thread; onPostExecute only logs.
                    new downloadVideoData().execute(downloadVideo);
                } else {
                    InDownloadAllVideo = false;
                }
            }

            @Override
            public void onRequestFail(String code) {
                InDownloadAllVideo = false;
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                InDownloadAllVideo = false;
            }
        });
    }

    /**
     * Network counts as available whenever Global.IsTOP is set, whatever BaseUtils reports.
     */
    public boolean getNetworkState(Context context) {
        boolean bNetWorkState = BaseUtils.isNetworkAvailable(context);
        if (Global.IsTOP) {
            bNetWorkState = true;
        }
        return bNetWorkState;
    }
}
