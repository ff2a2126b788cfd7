/*
 * Syncs the group list from the server into a local GroupListDataDB and reports progress as local
 * broadcasts whose action is the TAG string and whose "states" extra names the outcome. If the
 * table has rows and none lack a picture or detail picture, each intent asks only for data newer
 * than the stored maximum timestamp; otherwise it fetches the first, full list. After new rows are
 * stored, two AsyncTasks download list and detail pictures in parallel. A Timer on its own thread
 * then polls the shared downloadTask and downloadFailed counters to decide between loadComplete
 * and showTryAgain. The UPDATE extra, true by default, decides whether any broadcast is sent for
 * that intent.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.BaseUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GroupListIntentService extends IntentService {

    /**
     * Also used as the broadcast action, so receivers must filter on this exact string.
     */
    private String TAG = "GroupListIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Stays false until onHandleIntent reads the UPDATE extra. While it is false,
     * sendBroadcast(String) does nothing; the async callbacks pass their own request's value.
     */
    private boolean needBroadcast = false;
    private ExecutorService mExecutor;

    /**
     * downloadTask counts picture tasks that have started but not yet reported loadComplete. The
     * polling timer treats 0 as all done. Both counters are reset only in init, so they carry
     * across intents handled by the same service instance. The two picture tasks change
     * downloadTask on their own threads, often at the same moment, so each change is synchronized.
     */
    volatile int downloadTask,downloadFailed;

    public GroupListIntentService() {
        super("GroupListIntent");
    }

    @Override
    public void onCreate() {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    private void init() {

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // A thread per task, ended when idle. The two picture tasks run in parallel here rather
        // than on AsyncTask's default serial executor.
        mExecutor = Executors.newCachedThreadPool();
        downloadTask = 0;
        downloadFailed = 0;
    }

    /**
     * Uses the field value, which reflects the most recent intent handled.
     */
    private void sendBroadcast(String states) {
        sendBroadcast(states, needBroadcast);
    }

    /**
     * The parameter shadows the field, so callbacks can pass the value captured for their own
     * request.
     */
    private void sendBroadcast(String states, boolean needBroadcast) {
        if (!needBroadcast)
            return;

        // Any exception while building or sending the broadcast is printed and swallowed, so a
        // send failure does not stop the sync.
        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast states=" + states);

            Intent intent = new Intent();
            intent.putExtra("states", states);

            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * These lifecycle overrides only log in debug mode and then delegate to IntentService
     * unchanged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if(MyVariable.deBugMode)
            Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing UPDATE extra counts as true, so callers must pass false to get a silent sync.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);
        // Copied into a final local because the callbacks and the timer may run after the next
        // intent has overwritten the field.
        final boolean requestBroadcast = needBroadcast;
        if (MyVariable.deBugMode)
            Log.d(TAG, "3.5 Get_雲端影音Group List下載 onHandleIntent");

        if (MyVariable.deBugMode)
            Log.d("pictureTest", "HandleIntentCalled");

        if (getNetworkState()) {
            final GroupListDataDB groupListDataDB = new GroupListDataDB(this);

            if (MyVariable.deBugMode)
                Log.d("測試", "groupTeamDataDB Size=" + groupListDataDB.getAllDataSize());

            // All three conditions must hold for the incremental request. An empty table, or any
            // row still missing a picture or detail picture, falls through to the full first-list
            // request below.
            if (groupListDataDB.getAllDataSize() != 0 && groupListDataDB.getNoDetailPictureData().size() <= 0 && groupListDataDB.getNoPictureData().size() <= 0) {

                // Passes the newest stored timestamp so the server can return only later entries.
                ApiConnection.getGroupList(groupListDataDB.getMaxTimesTamp(), new ApiConnection.OnGroupListener() {
                    @Override
                    public void onRequestSuccess() {
                        // No rows are inserted and no picture task starts on this callback, so
                        // loadComplete is sent at once.
                        MyVariable.NowActivity.setGroupListMaxProgram(0, null);
                        sendBroadcast("loadComplete", requestBroadcast);
                    }

                    @Override
                    public void onNeedUpdate(ArrayList<GroupListData> data) {

                        // If the insert fails, no picture task starts and this path sends
                        // showTryAgain.
                        if (groupListDataDB.insertMultipleData(data)) {

                            if (MyVariable.deBugMode)
                                Log.d("測試getFilesDir", "mContext.getFilesDir().getAbsolutePath()=" + getFilesDir().getAbsolutePath());

                            // executeOnExecutor runs onPreExecute on the calling thread before it
                            // returns, so both tasks have raised downloadTask before the timer
                            // below is scheduled.
                            new DownloadAllPicTask().executeOnExecutor(mExecutor, groupListDataDB);
                            new DownloadAllDetailPicTask().executeOnExecutor(mExecutor, groupListDataDB);

                            final long startTime = System.currentTimeMillis();

                            // Poll every 3 s until all picture tasks finish or 10 minutes pass
                            final Timer timer = new Timer();
                            // The first tick runs 2000 ms after scheduling and later ticks run
                            // every 3000 ms on the Timer's thread.
                            timer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {

                                    if (MyVariable.deBugMode)
                                        Log.d("pictureTask", "StartListening");
                                    // Ticks fall at 2 s, 5 s, and so on up to 599 s, which is 200
                                    // checks. The tick at 602 s takes the timeout branch.
                                    if (System.currentTimeMillis() < startTime + 600000) {
                                        if (MyVariable.deBugMode)
                                            Log.d("PictureTask", "Current Download Task = " + downloadTask);
                                        // This path never reads downloadFailed. A task that fails
                                        // keeps downloadTask above 0, so polling continues until
                                        // the timeout sends showTryAgain.
                                        if (downloadTask == 0) {
                                            sendBroadcast("loadComplete", requestBroadcast);

                                            if (MyVariable.deBugMode)
                                                Log.d("pictureTask", "All Picture Download Task Complete");
                                            // Cancelling stops later ticks, and the current run
                                            // still finishes.
                                            timer.cancel();
                                        }

                                    } else {

                                        sendBroadcast("showTryAgain", requestBroadcast);

                                        if (MyVariable.deBugMode)
                                            Log.d("pictureTask", "All Picture Download Task TimeOut");
                                        timer.cancel();
                                    }

                                }
                            }, 2000, 3000);

                        } else {
                            // The insert failed, so no picture task or timer was started.
                            sendBroadcast("showTryAgain", requestBroadcast);
                        }

                    }

                    @Override
                    public void onRequestFail(String message) {
                        // Unlike the first-list path, failures here send their own state names, so
                        // receivers must handle onRequestFail and onNetworkOrServerFailed as well
                        // as showTryAgain.
                        sendBroadcast("onRequestFail", requestBroadcast);
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        sendBroadcast("onNetworkOrServerFailed", requestBroadcast);
                    }
                });

            } else {

                // Full fetch, used for an empty table or when any row still lacks a picture.
                ApiConnection.getFirstGroupList(new ApiConnection.OnFirstGroupListener() {
                    @Override
                    public void onRequestSuccess(ArrayList<GroupListData> data) {
                        if (groupListDataDB.insertMultipleData(data)) {

                            if (MyVariable.deBugMode)
                                Log.d("pictureTest", "GroupListdata");

                            if (MyVariable.deBugMode)
                                Log.d("測試getFilesDir", "mContext.getFilesDir().getAbsolutePath()=" + getFilesDir().getAbsolutePath());

                            new DownloadAllPicTask().executeOnExecutor(mExecutor, groupListDataDB);
                            new DownloadAllDetailPicTask().executeOnExecutor(mExecutor, groupListDataDB);

                            final long startTime = System.currentTimeMillis();

                            // Poll every 3 s until all picture tasks finish or 10 minutes pass
                            final Timer timer = new Timer();
                            timer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {

                                    if (MyVariable.deBugMode)
                                        Log.d("pictureTask", "StartListening");
                                    if (System.currentTimeMillis() < startTime + 600000) {

                                        if (MyVariable.deBugMode)
                                            Log.d("PictureTask", "Current Download Task = " + downloadTask);
                                        if (downloadTask == 0) {
                                            sendBroadcast("loadComplete", requestBroadcast);

                                            if (MyVariable.deBugMode)
                                                Log.d("pictureTask", "All Picture Download Task Complete");
                                            timer.cancel();
                                        }

                                        // Checked on every tick. Once a failure is recorded,
                                        // showTryAgain is sent once and polling stops. In a tick
                                        // that sees downloadTask at 0, it is
                                        // sent after loadComplete.
                                        if (downloadFailed != 0) {
                                            sendBroadcast("showTryAgain", requestBroadcast);
                                            timer.cancel();
                                        }

                                    } else {

                                        sendBroadcast("showTryAgain", requestBroadcast);

                                        if (MyVariable.deBugMode)
                                            Log.d("pictureTask", "All Picture Download Task TimeOut");
                                        timer.cancel();
                                    }

                                }
                            }, 2000, 3000);

                        } else {
                            // The rows could not be stored, so no pictures are downloaded.
                            sendBroadcast("showTryAgain", requestBroadcast);
                        }
                    }

                    @Override
                    public void onRequestFail(String message) {
                        if (MyVariable.deBugMode)
                            Log.d("測試synchronizeGroupTeam", "onRequestFail=" + message);

                        sendBroadcast("showTryAgain", requestBroadcast);

                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        if (MyVariable.deBugMode)
                            Log.d("測試synchronizeGroupTeam", "onNetworkOrServerFailed=" + message);

                        sendBroadcast("showTryAgain", requestBroadcast);

                    }
                });

            }
        } else {
            // Uses the field, which was set from this same intent at the top of the method.
            sendBroadcast("showTryAgain");
        }
    }

    /**
     * Global.IsTOP forces the result to true, whatever BaseUtils reports.
     */
    public boolean getNetworkState() {
        boolean NetworkIsOK = BaseUtils.isNetworkAvailable(this);

        if (Global.IsTOP)
            NetworkIsOK = true;

        return NetworkIsOK;
    }

    @Override
    public void onDestroy() {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Holds one unit of downloadTask from onPreExecute until loadComplete. The failure callback
     * raises downloadFailed and leaves downloadTask raised. doInBackground returns downloadSuccess
     * as it stands when downloadAllPic1 returns, and onPostExecute ignores it, so completion is
     * seen only through the counters.
     */
    public class DownloadAllPicTask extends AsyncTask<GroupListDataDB, Void, Boolean> {

        String pictureUrl, fileName1, savePath;

        boolean downloadSuccess = false;
        GroupListDataDB groupListDataDB;

        @Override
        protected void onPreExecute() {
            synchronized (GroupListIntentService.this) { downloadTask ++; }
        }

        @Override
        protected Boolean doInBackground(GroupListDataDB... groupListDataDBs) {

            groupListDataDB = groupListDataDBs[0];
            // Runs on an executor thread, so the callbacks below change the shared counters off
            // the main thread.
            groupListDataDB.downloadAllPic1(new GroupListDataDB.DownloadCallback() {
                @Override
                public void loadComplete() {

                    if (MyVariable.deBugMode)
                        Log.d("pictureTest", "All Pic Download Complete");
                    downloadSuccess = true;
                    synchronized (GroupListIntentService.this) { downloadTask --; }
                }

                @Override
                public void onNetworkOrServerFailed() {
                    downloadSuccess = false;
                    // downloadTask stays raised, so on the incremental path only the timeout ends
                    // polling.
                    downloadFailed ++;
                }
            });

            return downloadSuccess;
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }

    }

    /**
     * Same counter protocol as DownloadAllPicTask, driven by downloadAllDetailPic1.
     */
    public class DownloadAllDetailPicTask extends AsyncTask<GroupListDataDB, Void, Boolean> {

        String pictureUrl, fileName1, savePath;

        boolean downloadSuccess = false;
        GroupListDataDB groupListDataDB;

        @Override
        protected void onPreExecute() {
            synchronized (GroupListIntentService.this) { downloadTask ++; }
        }

        @Override
        protected Boolean doInBackground(GroupListDataDB... groupListDataDBs) {

            groupListDataDB = groupListDataDBs[0];
            groupListDataDB.downloadAllDetailPic1(new GroupListDataDB.DownloadCallback() {
                @Override
                public void loadComplete() {

                    if (MyVariable.deBugMode)
                        Log.d("pictureTest", "All Detail Pic Download Complete");

                    downloadSuccess = true;
                    synchronized (GroupListIntentService.this) { downloadTask --; }
                }

                @Override
                public void onNetworkOrServerFailed() {
                    downloadSuccess = false;
                    downloadFailed ++;
                }
            });

            return downloadSuccess;
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }

    }
}
