/*
 * Decides whether a group's videos need downloading and runs the download, checking free storage,
 * comparing stored timestamps and counting local video and feature records across several database
 * helpers. DownloadVideosArea first tests the connection, then reads the group's saved timestamp
 * and passes it, together with a shared static Timer, to ShareCommonAPI.synchronizeVideoData.
 * Every outcome cancels and clears that Timer before reporting through
 * SynchronizeDownloadCallback. timer and networkResponseTime are static, so all callers share
 * them.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import util.DownloadUtil;

/**
 * Description: 檢查下載空間、網路狀連線狀況、沒網路或失敗的
 */
public class DownloadCommonAPI {
    /**
     * Description: CallBack
     */
    public interface SynchronizeDownloadCallback {
        /**
         * Called after a successful sync, once the Timer is cleared and pending DownloadUtil
         * requests are cancelled.
         */
        public void loadComplete();
        /**
         * Receives the message from a failed connection test, from either failure callback of
         * ApiConnection.
         */
        public void onNetworkOrServerFailed(String errorMessage);
        /**
         * Called when the connection test passed but the sync itself failed.
         */
        public void onDownloadFail();
    }

    /**
     * A cancelled java.util.Timer can't be scheduled again. Each path that cancels it also sets it
     * to null, so the next download creates a fresh one.
     */
    private static Timer timer ;
    /**
     * Last response time parsed from a successful connection test; stays -1 until one succeeds.
     */
    private static int networkResponseTime = -1;

    /**
     * Description: 空間夠不夠
     */
    public static boolean isEnoughSystemMemory(){

        // Both size getters return byte counts as digit strings, and they are parsed with
        // Long.parseLong below.
        String externalSize = getAvailableExternalMemorySize();
        // "error" means no external storage is mounted
        long memoryExternal = "error".equals(externalSize) ? 0L : Long.parseLong(externalSize);
        long memoryInternal = Long.parseLong(getAvailableInternalMemorySize());

        // 500*1024*1024 = 524,288,000 bytes, computed as int (below Integer.MAX_VALUE) and widened
        // for the comparison. One storage with enough space suffices: external 0 and internal
        // 600,000,000 gives true.
        return (memoryExternal >= 500*1024*1024)||(memoryInternal >= 500*1024*1024)?true:false;
    }

    /**
     * Description: check sdcard available
     */
    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as unavailable.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Description: get Internal Available space
     */
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0L;
        long availableBlocks = 0L;
        blockSize = stat.getBlockSizeLong();
        availableBlocks = stat.getAvailableBlocksLong();
        // Free bytes are available blocks times block size, both as long: 1,000 blocks × 4,096
        // bytes = 4,096,000.
        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Description: get External Available space
     */
    public static String getAvailableExternalMemorySize() {
        // When external storage is not mounted this returns "error" instead of a number, and
        // isEnoughSystemMemory counts that as 0 bytes.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize ;
            long availableBlocks ;
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "error";
        }
    }

    /**
     * Returns size as plain decimal digits. Callers pass the result to Long.parseLong, so it must
     * stay digit-only.
     */
    public static String formatSize(long size) {
        StringBuilder str = new StringBuilder(Long.toString(size));
        for (int i = str.length() - 3; i > 0; i = i - 3) {
            str.insert(i, ',');
        }
        if(MyVariable.deBugMode){
            Log.d("formatSize", "size = " + String.valueOf(size) + (String) null);
        }
        return String.valueOf(size);
    }

    /**
     * Combines a local-record check with a timestamp check. The result is false only when the
     * group's list timestamp is non-zero, not newer than the saved one, and the local check found
     * nothing to fetch.
     */
    public static boolean isNewNeedDownload(String group , Activity activity){
        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(activity);
        GroupListDataDB groupListDataDB = new GroupListDataDB(activity);
        VideoDataDB videoDataDB = new VideoDataDB(activity);
        Boolean isNeedDownload = false;


        // Under either Global flag, the local check sums checkFeatureDataExist(code, "1") over the
        // group's videos. Any non-zero total marks the group as needing download.
        if(Global.IsOTT || Global.IsTOP){
            GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(activity);
            VideoFeatureDB videoFeatureDB = new VideoFeatureDB(activity);
            ArrayList<GroupVideoData> groupVideoDataArrayList = groupVideoDataDB.getGroupVideoByType(group);
            int featureVideoCount = 0;
            for(GroupVideoData mGroupVideoData : groupVideoDataArrayList){
                VideoData mVideoData = videoDataDB.getDataVideo(mGroupVideoData.getVideoCode());
                // Group entries whose video code has no local VideoData are skipped and add
                // nothing to the count.
                if(mVideoData != null){
                    featureVideoCount += videoFeatureDB.checkFeatureDataExist(mVideoData.getVideoCode(),"1");
                }
            }
            if(featureVideoCount  == 0){
                isNeedDownload = false;
                videoFeatureDB.close();
            }else{
                isNeedDownload = true;
                videoFeatureDB.close();
            }
            groupVideoDataDB.close();
        }else{
            // Otherwise a download is needed only when the group has video records and
            // getNoVideoData returns at least one of them.
            int dataVideoCount = videoDataDB.getSpecifyVideoData(group).size();
            if(dataVideoCount > 0){
                ArrayList<VideoData> videoDataArrayList = videoDataDB.getNoVideoData(group);
                if(videoDataArrayList.size() > 0){
                    isNeedDownload = true;
                }
            }
        }

        // Both timestamps are parsed with Integer.valueOf, which throws NumberFormatException if
        // either helper returns text that is not an integer.
        int mTimesTamp = Integer.valueOf(groupVideoTimestampDataDB.getTimesTamp(group));
        int gTimesTamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(group, BaseApplication.song_language));
        // Under IsTOP with a known list timestamp, the local-record result is discarded, so only
        // the timestamp comparison below decides.
        if(gTimesTamp != 0 && Global.IsTOP){
            isNeedDownload = false;
        }

        // Examples: list 5, saved 7, nothing missing gives false; list 9, saved 7 gives true; list
        // 0 gives true whatever the other values are.
        if(gTimesTamp != 0 && gTimesTamp <= mTimesTamp && !isNeedDownload){
            isNeedDownload = false;
        }else{
            isNeedDownload = true;
        }

        // All three helpers are closed before returning. The feature and group-video helpers were
        // already closed inside the flag branch.
        groupVideoTimestampDataDB.close();
        groupListDataDB.close();
        videoDataDB.close();

        return isNeedDownload;
    }
    /**
     * Description: 下載MV
     */
    public static void DownloadVideosArea(final String group, final Activity activity, final SynchronizeDownloadCallback mCallback){

        // A Timer left by an earlier call that hasn't finished is reused rather than replaced.
        if(timer == null){
            timer = new Timer();
        }

        ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
            @Override
            public void onRequestSuccess(final String message) {
                if(MyVariable.deBugMode)
                    Log.d("testConnection", "network Stable and OK time = " + message);

                // The success message must be an integer string; otherwise Integer.parseInt throws
                // inside this callback and the sync never starts.
                networkResponseTime = Integer.parseInt(message);
                GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(activity);
                // Stays an empty string when the group has no saved row; otherwise it holds the
                // stored value, which is passed to the sync.
                String timesTamp = "";
                if(groupVideoTimestampDataDB.dataExists(group)){
                    timesTamp = groupVideoTimestampDataDB.getTimesTamp(group);
                }
                // Closed before the asynchronous sync starts, since only the timestamp string is
                // needed from it.
                groupVideoTimestampDataDB.close();
                ShareCommonAPI.synchronizeVideoData(activity, group, timesTamp, timer,  new ShareCommonAPI.SynchronizeCallback(){

                    @Override
                    public void loadComplete() {
                        if( timer != null ) {
                            timer.cancel() ;
                            timer = null ;
                        }
                        // Pending DownloadUtil requests are cancelled after both success and
                        // failure, so no download from this sync keeps running once the caller is
                        // notified.
                        DownloadUtil.get().cancelAllRequest();
                        mCallback.loadComplete();
                    }
                    @Override
                    public void onNetworkOrServerFailed() {
                        if( timer != null ) {
                            timer.cancel();
                            timer = null ;
                        }
                        DownloadUtil.get().cancelAllRequest();
                        // A sync failure is reported as onDownloadFail, which keeps it separate
                        // from the connection failures reported through onNetworkOrServerFailed.
                        mCallback.onDownloadFail();
                    }

                });

            }

            @Override
            public void onRequestFail(final String message) {
                if(MyVariable.deBugMode)
                    Log.d("testConnection", "network Unstable");

                // The Timer is cleared here too, because this path returns without starting a sync
                // and the next call must create a new Timer.
                if( timer != null ) {

                    timer.cancel();
                    timer = null ;
                }
                mCallback.onNetworkOrServerFailed(message);

            }

            @Override
            public void onNetworkOrServerFailed(String message) {

                if( timer != null ) {

                    timer.cancel();
                    timer = null ;
                }
                // Forwards the message unchanged, so the caller gets the same callback as for
                // onRequestFail.
                mCallback.onNetworkOrServerFailed(message);

            }
        });

    }
}
