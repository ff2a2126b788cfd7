/*
 * Syncs the topic area list and downloads its pictures on an IntentService worker, then reports
 * one state string. onHandleIntent passes the newest stored timestamp to
 * ApiConnection.getTopicAreaListener. On success it runs DownloadAllPicTask on a cached thread
 * pool and polls the shared downloadTask counter with a Timer until the count reaches zero or ten
 * minutes pass. The counter is raised in the task's onPreExecute and lowered in its download
 * callback. Results go through sendBroadcast, which posts a local broadcast with action TAG or,
 * when UPDATE was false, starts the group list and group team services. With no network, nothing
 * is sent.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.BaseUtils;

public class TopicAreaIntentService extends IntentService {

    private String TAG = "TopicAreaIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    private ExecutorService mExecutor;
    private boolean needBroadcast = false;

    /**
     * Number of picture download tasks still pending. It is volatile so the Timer thread sees
     * changes made on the task threads, and zero lets the timer report loadComplete.
     */
    volatile int downloadTask;
    int downloadFailed;

    public TopicAreaIntentService() {
        super("TopicAreaIntent");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "onCreate");
        }
        super.onCreate();
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Idle threads of this pool end on their own. DownloadAllPicTask is run on this pool, not
        // on the default AsyncTask executor.
        mExecutor = Executors.newCachedThreadPool();
        // Reset only when the service instance is created, not per intent, so counts carry across
        // intents handled by the same instance.
        downloadTask = 0;
        downloadFailed = 0;
    }

    private void sendBroadcast(String states){
        // Reads the current needBroadcast field. Code that can run later passes its own captured
        // flag to the two-argument form instead.
        sendBroadcast(states, needBroadcast);
    }

    /**
     * With needBroadcast false the states value is dropped, and the group list and group team
     * services are started with UPDATE false so they also run silently. Otherwise an intent with
     * action TAG and extra states goes out through LocalBroadcastManager.
     */
    private void sendBroadcast(String states, boolean needBroadcast){
        if(!needBroadcast){
            Intent startIntent = new Intent(this, GroupListIntentService.class);
            startIntent.putExtra("UPDATE", false);
            startService(startIntent);

            Intent fcstartIntent = new Intent(this, GroupTeamIntentService.class);
            fcstartIntent.putExtra("UPDATE",false);
            startService(fcstartIntent);
            return;
        }

        try {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "sendBroadcast states=" + states);
            }
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "onStartCommand");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "onStart");
        }
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "onBind");
        }
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode) {
            Log.d(TAG, "setIntentRedelivery");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Captured as final so the Timer, which keeps firing after this method returns and
        // possibly after a later intent has changed needBroadcast, still reports with this
        // request's flag. A missing extra counts as true.
        final boolean update = intent.getBooleanExtra("UPDATE",true);
        needBroadcast = update;
        if (getNetworkState()){
            final TopicAreaDB topicAreaDB = new TopicAreaDB(this);
            // Only the first row's timestamp is used, so the ordering returned by getAllTopicSize
            // decides which value is sent. An empty table sends 0.
            ArrayList<TopicAreaDate> topicAreaDateList = topicAreaDB.getAllTopicSize();
            int lastestData = 0;
            if (topicAreaDateList.size() > 0) {
                lastestData = topicAreaDateList.get(0).getGet_timestamps();
            }
            ApiConnection.getTopicAreaListener(this, lastestData, new ApiConnection.OnGetTopicAreaListener() {
                @Override
                public void onRequestSuccess(ArrayList<TopicAreaDate> topicAreaDateArrayList) {
                    // The early exit happens only when the server returned no list and
                    // getNoPictureData("0") has no rows. In that case loadComplete is sent at once
                    // and the DB is closed; otherwise the picture download runs even if the list
                    // was null.
                    if (topicAreaDateArrayList == null && topicAreaDB.getNoPictureData("0").size() <= 0) {
                        sendBroadcast("loadComplete", update);
                        topicAreaDB.close();
                        return;
                    }
                    DownloadAllPicTask pictureTask = new DownloadAllPicTask();
                    // The task takes over topicAreaDB and closes it from its download callbacks,
                    // which is why it is not closed on this path.
                    pictureTask.executeOnExecutor(mExecutor, topicAreaDB);
                    //防呆計時器，開始計時
                    final long startTime = System.currentTimeMillis();
                    final Timer timer = new Timer();
                    // First check after 5000 ms, then every 3000 ms. Example: a check at 8 s that
                    // finds downloadTask at 0 sends loadComplete and cancels the timer. If the
                    // count is still above 0 once the time passes startTime + 600000 ms,
                    // showTryAgain is sent and the timer is cancelled.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() < (startTime + 10 * 60 * 1000)) {//下載時間為十分鐘
                                if (MyVariable.deBugMode) {
                                    Log.d("測試0331", "now downloadTask:" + downloadTask);
                                }
                                if (downloadTask == 0) {
                                    sendBroadcast("loadComplete", update);
                                    if (MyVariable.deBugMode) {
                                        Log.d("pictureTask", "All Picture Download Task Complete");
                                    }
                                    timer.cancel();
                                }
                            } else {
                                sendBroadcast("showTryAgain", update);
                                if (MyVariable.deBugMode) {
                                    Log.d("pictureTask", "All Picture Download Task TimeOut");
                                }
                                timer.cancel();
                            }
                        }
                    }, 5000, 3000);
                }

                @Override
                public void onRequestFail(String errorMsg) {
                    // No download task is started on this path, so the DB is closed here.
                    topicAreaDB.close();
                    sendBroadcast("showTryAgain", update);
                }

                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    topicAreaDB.close();
                    sendBroadcast("noNetworkButOK", update);
                }
            });
        }
    }

    /**
     * When Global.IsTOP is set, this always returns true regardless of the connectivity check.
     */
    public boolean getNetworkState(){
        boolean networkConnect = BaseUtils.isNetworkAvailable(this);
        if (Global.IsTOP) {
            return true;
        }else{
            return networkConnect;
        }
    }

    /**
     * Runs downloadAllTopicAreaPicture on an mExecutor thread and updates the service's shared
     * counters from the download callbacks.
     */
    public class DownloadAllPicTask extends AsyncTask<TopicAreaDB, Void, Boolean> {
        TopicAreaDB topicAreaDB;
        boolean downloadSuccess = false;

        @Override
        protected void onPreExecute() {
            // Counted before the task is queued, so the timer keeps waiting for it.
            downloadTask++;  //task 執行數量+1
        }

        @Override
        protected Boolean doInBackground(TopicAreaDB... params) {
            if (MyVariable.deBugMode) {
                Log.d("測試0331", "doInBackground downloadTask:" + downloadTask);
            }
            topicAreaDB = params[0];
            topicAreaDB.downloadAllTopicAreaPicture(new TopicAreaDB.DownloadCallback() {
                @Override
                public void loadComplete() {
                    downloadSuccess = true;
                    // Guarded so the counter never drops below 0. The last downloads' threads
                    // and the check's thread may call this at the same moment.
                    synchronized (TopicAreaIntentService.this) {
                        if (downloadTask > 0) {
                            downloadTask--;
                        }
                    }
                    if (MyVariable.deBugMode) {
                        Log.d("測試0331", "loadComplete downloadTask:" + downloadTask);
                    }
                    topicAreaDB.close();
                }

                @Override
                public void onDownloadFailed() {
                    downloadSuccess = false;
                    downloadFailed++;
                    if (topicAreaDB != null) {
                        topicAreaDB.close();
                    }
                }
            });
            // Returns downloadSuccess as it stands when downloadAllTopicAreaPicture returns.
            return downloadSuccess;
        }
    }
}
