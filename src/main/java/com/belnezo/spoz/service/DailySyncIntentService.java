/*
 * Runs a daily sync as a chain of asynchronous server calls that write server data into local
 * SQLite helpers, where each success callback starts the next step and each failure either retries
 * or stops. onHandleIntent chooses the route. When the stored last-loading date already equals
 * today, it runs a short route through the community member steps or straight to the topic step.
 * Otherwise it stores today's date and, if logged in, starts at step 9.1. The steps share static
 * state (the login data, the member and login DB helpers, the executor, failCount, DailyUpdate and
 * the public LockDailySync flag), which makes later intents return at once while a run holds the
 * lock. The topic step downloads pictures on a pooled AsyncTask and polls a Timer until the
 * downloads settle, then starts the group list and group team services. stopIntentService releases
 * the lock, shuts down the executor, closes the two DB helpers and stops the service.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each queued intent reaches onHandleIntent on IntentService's worker thread, and from there the
 * steps call one another from their listener callbacks.
 */
public class DailySyncIntentService extends IntentService {
    private String TAG = "DailySyncIntentService";
    /**
     * startAPI9_16 fills this with one SKU string per service entry, replacing the list on each
     * response, and every broadcast sends its current contents as the "list" extra.
     */
    private ArrayList<String> SKU_LIST = new ArrayList<>();
    /**
     * Counts picture download tasks that have started but not reported loadComplete; the 3.16
     * timer waits for this to reach 0.
     */
    private int TopicDownloadTask = 0;
    /**
     * Counts onDownloadFailed callbacks; any value above 0 ends the 3.16 wait the same way a zero
     * task count does.
     */
    private int TopicDownloadFailed = 0;

    /**
     * True on the full daily route and false on the same-day route; when false, 2.2 and 2.4 do not
     * retry on a request failure, and 2.4 jumps to 3.16 instead of 3.18 or 9.16.
     */
    private static boolean DailyUpdate = true;
    /**
     * Static, so the flag spans service instances: onHandleIntent returns immediately while it is
     * true.
     */
    public static boolean LockDailySync = false;
    /**
     * Shared by every step: needTryAgain adds one per failure, and each step's success callback
     * except 2.2's resets it to 0. stopIntentService does not reset it, so a count left at 4
     * carries into the next run and that run's first failure gets no retry.
     */
    private static int failCount = 0;

    /**
     * Loaded by 1.2, 3.10, 2.2 and 2.4 and read later by 3.18, 3.20 and 9.16, so those later steps
     * depend on an earlier step having run.
     */
    private static LoginData myLoginData;
    private static LoginDataDB myLoginDataDB;
    private static MemberDataDB myMemberDataDB;
    private Config myConfig;
    /**
     * A new fixed pool sized to the processor count is made on each run; it executes
     * DownloadAllPicTask and is shut down in stopIntentService.
     */
    private static ExecutorService mExecutor;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Sent as the "UPDATE" extra of each broadcast; it becomes true only on the full daily route
     * when the user is logged in.
     */
    private boolean needBroadcast = false;

    public DailySyncIntentService() {
        // IntentService uses this name for its worker thread.
        super("DailySyncIntentService");
        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySync");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySyncIntentService onCreate");
        }

        // Runs once per service instance, so the broadcast manager exists before any intent is
        // handled.
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySyncIntentService onStartCommand");
        }
        // IntentService queues the intent here and hands it to onHandleIntent on its worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySyncIntentService onStart");
        }

        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySyncIntentService onBind");
        }

        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySyncIntentService onDestroy");
        }
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);

        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySyncIntentService setIntentRedelivery");
        }
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Overload of the Context method with two String parameters; it broadcasts only within the app
     * through LocalBroadcastManager, and the catch prints and swallows any exception so a failed
     * broadcast cannot break the 9.16 loop that calls it.
     */
    private void sendBroadcast(String action, String states) {
        // Broadcasts leave the daily-sync lock set; it is released in stopIntentService().
        try {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "DailySyncIntentService sendBroadcast states=" + states);
            }
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.putStringArrayListExtra("list", SKU_LIST);
            intent.putExtra("UPDATE", needBroadcast);
            intent.setAction(action);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns without broadcasting and without calling stopIntentService, so the run that
        // holds the lock keeps it.
        if (DailySyncIntentService.LockDailySync) {
            return;
        }

        // Config is loaded here on each intent; startAPI3_18 reloads it only when this field is
        // still null.
        myConfig = Config.getInstance(this);
        String last_date = myConfig.getLAST_LOADING_MAIN();
        String today_date = MyVariable.GatDate();
        // New helpers are stored in static fields on each intent and are closed only by
        // stopIntentService.
        myMemberDataDB = new MemberDataDB(this);
        myLoginDataDB = new LoginDataDB(this);

        if (MyVariable.deBugMode) {
            Log.d("202110", "每日同步");
        }

        // The lock is set before any request goes out and is cleared only in stopIntentService().
        // A second intent that arrives while it is set is dropped, not queued
        // for later.
        DailySyncIntentService.LockDailySync = true;
        // Same-day route: with stored date and today equal, the date is not rewritten and
        // DailyUpdate becomes false.
        if (last_date.contentEquals(today_date)) {
            if (MyVariable.deBugMode) {
                Log.d("202110", "今日同步過");
            }
            DailyUpdate = false;
            mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            // Community builds send an empty member table for the encoded account to the full
            // member list (2.2) and a non-empty one to the timestamp refresh (2.4); other builds
            // go straight to the topic step 3.16.
            if (Global.IsCommunity) {
                LoginData data = myLoginDataDB.getData();
                String account = data.getAccount_Encode();

                if (myMemberDataDB.getDataByAccount(account).size() <= 0) {
                    startAPI2_2();
                } else {
                    startAPI2_4();
                }
            } else {
                startAPI3_16();
            }
            return;
        } else {
            // The date is saved before any request is made, so a later intent on the same day
            // takes the short route even if this run fails.
            myConfig.setLAST_LOADING_MAIN(today_date);
        }

        DailyUpdate = true;
        mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        // When logged out, the executor created just above is shut down right away by
        // stopIntentService.
        if (myLoginDataDB.isLogin()) {
            if (MyVariable.deBugMode) {
                Log.d("202110", "每日同步 9.1");
            }
            this.needBroadcast = true;
            startAPI9_1();
        } else {
            stopIntentService();
        }
    }

    /**
     * API 9.1
     */
    private void startAPI9_1() {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySyncIntentService start API9.1");
        }
        ApiConnection.getIncomeTypeDetail(this, new ApiConnection.OnGetIncomeTypeDetailListener() {

            @Override
            public void onRequestSuccess() {
                // Types 1, 2 and 5 take the personal route 1.2 → 3.10 → 9.4. Types 3 and 4 take
                // the community route only when IsCommunity is set; for other cases no next step
                // is started here.
                failCount = 0;
                if (myLoginDataDB.isLogin()) {
                    switch (Global.spoz_type) {
                        case 1:
                        case 2:
                            startAPI1_2();
                            break;
                        case 3:
                        case 4:
                            if (Global.IsCommunity) {
                                LoginData data = myLoginDataDB.getData();
                                String account = data.getAccount_Encode();

                                if (myMemberDataDB.getDataByAccount(account).size() <= 0) {
                                    startAPI2_2();
                                } else {
                                    startAPI2_4();
                                }
                            }
                            break;
                        case 5:
                            startAPI1_2();
                            break;
                    }
                }
            }

            @Override
            public void onRequestFail(String message) {
                // A request failure retries this same step until needTryAgain returns false, while
                // onNetworkOrServerFailed below stops without any retry.
                if (needTryAgain()) {
                    startAPI9_1();
                } else {
                    stopIntentService();
                }

            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                stopIntentService();
            }
        });
    }

    /**
     * 個人版 1.2
     */
    private void startAPI1_2() {
        myLoginData = myLoginDataDB.getData();
        if (myLoginDataDB.isLogin()) {
            // An empty encoded account skips the personal member and income steps and goes to the
            // topic step.
            if (myLoginData.getAccount_Encode().contentEquals("")) {
                startAPI3_16();
                return;
            }

            ApiConnection.getMember(this, myLoginData, new ApiConnection.OnGetMemberListener() {
                @Override
                public void onRequestSuccess(MemberData memberData) {
                    failCount = 0;
                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "會員資料存入SQLite完成");
                    }

                    startAPI3_10();
                }

                @Override
                public void onRequestFail(String message) {
                    if (needTryAgain()) {
                        startAPI1_2();
                    } else {
                        stopIntentService();
                    }
                }

                @Override
                public void onNetworkOrServerFailed(String message) {
                    stopIntentService();
                }
            });
        } else {
            startAPI3_16();
        }
    }

    /**
     * 個人版 3.10
     */
    private void startAPI3_10() {
        myLoginData = myLoginDataDB.getData();
        // The income request is skipped for the "spoz_guest" current member, and the chain
        // continues at 3.16.
        if (myLoginDataDB.isLogin() && !myMemberDataDB.getCurrentMember().getAccount_Encode().equals("spoz_guest")) {
            ApiConnection.getIncome(this, myMemberDataDB.getCurrentMember(), new ApiConnection.OnGetIncomeListener() {

                @Override
                public void onRequestSuccess() {
                    failCount = 0;

                    startAPI9_4();
                }

                @Override
                public void onRequestFail(String message) {
                    if (needTryAgain()) {
                        startAPI3_10();
                    } else {
                        stopIntentService();
                    }
                }

                @Override
                public void onNetworkOrServerFailed(String message) {
                    stopIntentService();
                }
            });
        } else {
            startAPI3_16();
        }
    }

    /**
     * API 9.4
     */
    private void startAPI9_4() {
        ApiConnection.getSystemTime(this, new ApiConnection.OnGetSystemTimeListener() {

            @Override
            public void onCheckOK() {
                failCount = 0;
                if (MyVariable.deBugMode) {
                    Log.d("測試1227", "onCheckOK");
                }
                // Both start here: 9.16 continues the chain, and the ranking upload only logs in
                // its callbacks, so its outcome never changes the chain.
                startAPI9_16();
                startRankingAPI3_10();
            }

            @Override
            public void onRequestFail(String message) {
                if (needTryAgain()) {
                    startAPI9_4();
                } else {
                    stopIntentService();
                }
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                stopIntentService();
            }
        });
    }

    /**
     * Reads the stored member income once and closes that DB at once; it uploads only when
     * checkIncomeType accepts type "ranking" with compact type "0" and param 0, sending the coin
     * amount for that type and the stored rank.
     */
    private void startRankingAPI3_10() {
        MemberIncomeDataDB myMemberIncomeDataDB = new MemberIncomeDataDB(DailySyncIntentService.this);
        MemberIncome myMemberIncome = myMemberIncomeDataDB.getData();
        myMemberIncomeDataDB.close();

        String IncomeType = "ranking";
        String CompactIncomeType = "0";
        double Param = 0;

        if (ShareCommonAPI.checkIncomeType(DailySyncIntentService.this, IncomeType, CompactIncomeType, Param)) {
            if (MyVariable.deBugMode) {
                Log.d("測試0103", "金幣登上排行榜！");
            }
            double coin = ShareCommonAPI.getIncomeWithIncomeType(DailySyncIntentService.this, IncomeType);
            if (MyVariable.deBugMode) {
                Log.d("測試0103", "登上排行榜的金幣:" + coin);
            }
            int rank = myMemberIncome.getRank();
            ApiConnection.setIncome(DailySyncIntentService.this, IncomeType, String.valueOf(coin), String.valueOf(rank), "", "", new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0103", "個人版ranking上傳積分更新成功");
                    }
                }

                @Override
                public void onRequestFail(String message) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0103", "個人版ranking上傳積分更新失敗");
                    }
                }

                @Override
                public void onNetworkOrServerFailed(String message) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0103", "個人版ranking上傳積分更新失敗");
                    }
                }
            });
        }
    }

    /**
     * 社區版 2.2
     */
    private void startAPI2_2() {
        if (MyVariable.deBugMode) {
            Log.d("202110", "每日同步 2.2");
        }

        if (MyVariable.deBugMode)
            Log.d(TAG, "20241217 call API2.2");

        myLoginData = myLoginDataDB.getData();
        ApiConnection.getAreaMember(this, myLoginData, new ApiConnection.OnGetAreaMemberListener() {

            @Override
            public void onRequestSuccess(ArrayList<MemberData> memberDataList, JSONArray arrayList) {
                // Clears the global flag once a member list has arrived; it stays false
                // afterwards.
                if (Parameter.NeedCommunityName) {
                    Parameter.NeedCommunityName = false;
                }

                // Members are stored first so that setMemberStatus below can update rows that
                // already exist.
                myMemberDataDB.insertMultipleData(memberDataList);
                myMemberDataDB.setDefultCurrent();

                if (MyVariable.deBugMode)
                    Log.d(TAG, "20241217 list.size()=" + memberDataList.size());

                // Pairs memberDataList element i with JSON element i, so both lists must be in the
                // same order; a JSON error on one entry drops only that entry's status and the
                // loop continues.
                for (int i = 0; i < memberDataList.size(); i++) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = arrayList.getJSONObject(i);

                        JSONObject jsonObject2 = jsonObject.getJSONObject("member_status");
                        memberDataList.get(i).setMember_status(jsonObject2.toString());

                        String memberCode = jsonObject.getString("member_code");
                        if (MyVariable.deBugMode)
                            Log.d(TAG, "20241217 i=" + i + ",member_code=" + memberCode);

                        // The status is stored as the raw JSON text of "member_status", keyed by
                        // the entry's member_code.
                        myMemberDataDB.setMemberStatus(memberCode, jsonObject2.toString());
                    } catch (JSONException e) {
                    }
                }

                if (MyVariable.deBugMode) {
                    Log.d("SyncLog", "會員資料存入SQLite完成");
                }

                // Community 3.0 continues with bind/unbind 3.18, then group binding 3.20, then
                // 9.16; other community builds go straight to 9.16.
                if (Global.IsCommunity30) {
                    startAPI3_18();
                } else {
                    startAPI9_16();
                }
            }

            @Override
            public void onRequestFail(String message) {
                // Retries only on the full daily route; on the same-day route one request failure
                // stops the run.
                if (needTryAgain() && DailyUpdate) {
                    startAPI2_2();
                } else {
                    stopIntentService();
                }
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                stopIntentService();
            }
        });
    }

    /**
     * 社區版 2.4
     */
    private void startAPI2_4() {
        if (MyVariable.deBugMode) {
            Log.d("202110", "每日同步 2.4");
        }

        myLoginData = myLoginDataDB.getData();
        // Sends the stored timestamp so the server can answer with changes since then.
        ApiConnection.getReplyTimestamps(myLoginData.getAccount_Encode(), myLoginData.getTimeStamp(), new ApiConnection.OnReplyTimestampsListener() {
            @Override
            public void onRequestSuccess(String runTimeStamp, String timeStamp, ArrayList<MemberData> memberDataList) {
                failCount = 0;
                // A null list means there is nothing to save, and the stored timestamp is then
                // left unchanged.
                if (memberDataList != null) {
                    myLoginDataDB.upDateTimeStamp(runTimeStamp);
                    myMemberDataDB.insertMultipleData(memberDataList);
                    myMemberDataDB.setDefultCurrent();
                }
                // The same-day route ends here with the topic step, skipping bindings and the
                // subscription check.
                if (!DailyUpdate) {
                    startAPI3_16();
                    return;
                }

                if (Global.IsCommunity30) {
                    startAPI3_18();
                } else {
                    startAPI9_16();
                }
            }

            @Override
            public void onRequestFail(String message) {
                if (needTryAgain() && DailyUpdate) {
                    startAPI2_4();
                } else {
                    stopIntentService();
                }
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                stopIntentService();
            }
        });
    }

    /**
     * 社區版 3.20
     */
    private void startAPI3_20() {
        if (MyVariable.deBugMode) {
            Log.d("202110", "每日同步  3.20");
        }
        // Uses the login data loaded by 2.2 or 2.4; this step is reached only from 3.18, which
        // stops when that data is null.
        ApiConnection.getGroupBind(myLoginData.getAccount_Encode(), new ApiConnection.OnGetGroupBindListener() {
            @Override
            public void onRequestSuccess(ArrayList<BLEGroupNameData> bleGroupNameData, ArrayList<BLEGroupItemData> mBLEGroupItemDataList) {
                failCount = 0;
                BLEGroupNameDB myBLEGroupNameDB = new BLEGroupNameDB(DailySyncIntentService.this);
                // Each helper is closed in a finally block, so it is closed even when its insert
                // throws.
                try {
                    myBLEGroupNameDB.insertMultipleData(bleGroupNameData);
                } finally {
                    myBLEGroupNameDB.close();
                }

                BLEGroupItemDB myBLEGroupItemDB = new BLEGroupItemDB(DailySyncIntentService.this);
                try {
                    myBLEGroupItemDB.insertMultipleData(mBLEGroupItemDataList);
                } finally {
                    myBLEGroupItemDB.close();
                }

                startAPI9_16();
            }

            @Override
            public void onRequestFail(String message) {
                if (needTryAgain()) {
                    startAPI3_20();
                } else {
                    stopIntentService();
                }
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                stopIntentService();
            }
        });
    }

    /**
     * 社區版 3.18
     */
    private void startAPI3_18() {
        // With no loaded login data this stops without starting any further step.
        if (myLoginData == null) {
            stopIntentService();
            return;
        }

        // Needed because the static login data can outlive this instance's config field.
        if (myConfig == null)
            myConfig = Config.getInstance(this);

        // Passes the last stored bind timestamp; success stores the current time in milliseconds,
        // so the next request starts from when this response arrived.
        ApiConnection.getBindAndUnbind(DailySyncIntentService.this, myLoginData, myConfig.getBindBleSetTimestamps(), new ApiConnection.OnGetBindAndUnbindListener() {
            @Override
            public void onRequestSuccess() {
                myConfig.setBindBleSetTimestamps(System.currentTimeMillis());

                failCount = 0;
                startAPI3_20();
            }

            @Override
            public void onRequestFail(String message) {
                if (needTryAgain()) {
                    startAPI3_18();
                } else {
                    stopIntentService();
                }
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                stopIntentService();
            }
        });
    }

    /**
     * API 3.16，不論個人版或社區版都會打
     */
    private void startAPI3_16() {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySyncIntentService start API3.16");
        }

        // Opened here and closed on each failure path or once the picture wait ends, since the
        // download task and the timer still use it after this method returns.
        final TopicAreaDB topicAreaDB = new TopicAreaDB(this);
        ArrayList<TopicAreaDate> timeStampList = topicAreaDB.getAllTopicSize();
        int timestamps = 0;

        // The timestamp comes from the first returned row and stays 0 when the table is empty.
        if (timeStampList.size() > 0) {
            timestamps = timeStampList.get(0).getGet_timestamps();
        }

        ApiConnection.getTopicAreaListener(DailySyncIntentService.this, timestamps, new ApiConnection.OnGetTopicAreaListener() {
            @Override
            public void onRequestSuccess(ArrayList<TopicAreaDate> topicAreaDateArrayList) {
                failCount = 0;
                // A null list starts downloads only when rows with no picture ("0") exist;
                // otherwise the group sync starts at once.
                if (topicAreaDateArrayList == null) {
                    int noPhotoDataSize = topicAreaDB.getNoPictureData("0").size();
                    if (noPhotoDataSize > 0) {
                        DownloadAllPicTask downloadAllPicTask = new DownloadAllPicTask();
                        downloadAllPicTask.executeOnExecutor(mExecutor, topicAreaDB);
                        final long startTime = System.currentTimeMillis();
                        final Timer mTimer = new Timer();
                        mTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                // Polls first after 5 s, then every 3 s, for at most 600000 ms (10
                                // minutes). The group sync starts once no download task is left
                                // or any download failure is counted; at the time limit the
                                // service stops.
                                if (System.currentTimeMillis() < (startTime + 600000)) {
                                    if (MyVariable.deBugMode) {
                                        Log.d("測試0331", "now downloadTask:" + TopicDownloadTask);
                                    }
                                    if (TopicDownloadTask == 0 || TopicDownloadFailed > 0) {
                                        startSyncGroup();
                                        topicAreaDB.close();
                                        if (MyVariable.deBugMode) {
                                            Log.d("pictureTask", "All Picture Download Task Complete");
                                        }
                                        mTimer.cancel();
                                    }
                                } else {
                                    if (MyVariable.deBugMode) {
                                        Log.d("pictureTask", "All Picture Download Task TimeOut");
                                    }
                                    stopIntentService();
                                    mTimer.cancel();
                                }
                            }
                        }, 5000, 3000);
                    } else {
                        startSyncGroup();
                        topicAreaDB.close();
                    }
                } else {
                    // With a list returned, the download and the same polling timer always run,
                    // without checking first for rows missing pictures.
                    DownloadAllPicTask downloadAllPicTask = new DownloadAllPicTask();
                    downloadAllPicTask.executeOnExecutor(mExecutor, topicAreaDB);
                    final long startTime = System.currentTimeMillis();
                    final Timer mTimer = new Timer();
                    mTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() < (startTime + 600000)) {
                                if (MyVariable.deBugMode) {
                                    Log.d("測試0331", "now downloadTask:" + TopicDownloadTask);
                                }
                                if (TopicDownloadTask == 0 || TopicDownloadFailed > 0) {
                                    startSyncGroup();
                                    topicAreaDB.close();
                                    if (MyVariable.deBugMode) {
                                        Log.d("pictureTask", "All Picture Download Task Complete");
                                    }
                                    mTimer.cancel();
                                }
                            } else {
                                if (MyVariable.deBugMode) {
                                    Log.d("pictureTask", "All Picture Download Task TimeOut");
                                }
                                stopIntentService();
                                mTimer.cancel();
                            }
                        }
                    }, 5000, 3000);
                }
            }

            @Override
            public void onRequestFail(String message) {
                // The helper is closed before a retry because each call of startAPI3_16 opens a
                // new one.
                topicAreaDB.close();
                if (needTryAgain()) {
                    startAPI3_16();
                } else {
                    stopIntentService();
                }
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                topicAreaDB.close();
                stopIntentService();
            }
        });
    }

    /**
     * Starts both group services before stopping this one, so the group sync runs even though this
     * service then ends.
     */
    private void startSyncGroup() {
        Intent groupList = new Intent(this, GroupListIntentService.class);
        startService(groupList);

        Intent groupTeamList = new Intent(this, GroupTeamIntentService.class);
        startService(groupTeamList);

        stopIntentService();
    }

    /**
     * Inner class so it can update the outer counters; no onPostExecute is defined, so the
     * returned Boolean is not read and the counters carry the outcome.
     */
    public class DownloadAllPicTask extends AsyncTask<TopicAreaDB, Void, Boolean> {
        boolean downloadSuccess = false;
        TopicAreaDB topicAreaDB;

        @Override
        protected Boolean doInBackground(TopicAreaDB... topicAreaDBs) {
            // Counted inside doInBackground, on a pool thread; the timer's first check comes 5 s
            // after execution starts.
            TopicDownloadTask = TopicDownloadTask + 1;
            if (MyVariable.deBugMode) {
                Log.d("測試0331", "doInBackground downloadTask:" + TopicDownloadTask);
            }

            topicAreaDB = topicAreaDBs[0];
            topicAreaDB.downloadAllTopicAreaPicture(new TopicAreaDB.DownloadCallback() {
                @Override
                public void loadComplete() {
                    downloadSuccess = true;
                    // The guard keeps the count from dropping below 0 if loadComplete is reported
                    // more than once.
                    if (TopicDownloadTask > 0) {
                        TopicDownloadTask = TopicDownloadTask - 1;
                    }
                    if (MyVariable.deBugMode) {
                        Log.d("測試0331", "loadComplete downloadTask:" + TopicDownloadTask);
                    }
                }

                @Override
                public void onDownloadFailed() {
                    downloadSuccess = false;
                    TopicDownloadFailed = TopicDownloadFailed + 1;
                }
            });

            return downloadSuccess;
        }
    }

    /**
     * Needs myLoginData to have been loaded by an earlier step, since it reads the encoded account
     * from it.
     */
    private void startAPI9_16() {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "DailySyncIntentService start API9.16");
        }
        String AccountEncode = myLoginData.getAccount_Encode();

        ApiConnection.get_member_service(AccountEncode, myConfig, new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceDataArrayList) {
                failCount = 0;
                SKU_LIST = new ArrayList<>();
                // Each entry adds its SKU to SKU_LIST before the app check, then sends one
                // broadcast. HaveSubject ends with the last entry's value: for apps "spoz" then
                // any other name, "loadComplete" is sent, then "noData", and HaveSubject ends
                // false. An empty list sends nothing.
                for (ExerciseServiceData data : exerciseServiceDataArrayList) {
                    String product_item = data.getProduct_item();
                    String program_type = data.getProgram_type();
                    int month_count = getMonth(program_type);
                    String subscribeSKU = getSKU(product_item, month_count);
                    SKU_LIST.add(subscribeSKU);
                    if (!data.getApp_name().contentEquals("spoz")) {
                        if (!data.getApp_name().contentEquals("spoz_multiplayer")) {
                            if (!data.getApp_name().contentEquals("spoz_community")) {
                                Global.HaveSubject = false;
                                sendBroadcast("CheckMemberContractService", "noData");
                                continue;
                            }
                        }
                    }
                    Global.HaveSubject = true;
                    sendBroadcast("CheckMemberContractService", "loadComplete");
                }

                startAPI3_16();
            }

            @Override
            public void onNoData() {
                sendBroadcast("CheckMemberContractService", "noData");

                startAPI3_16();
            }

            @Override
            public void onFailure() {
                // A failed request stops the run here, so neither the topic step nor the group
                // sync runs.
                sendBroadcast("CheckMemberContractService", "noData");
                stopIntentService();
            }
        });
    }

    /**
     * Maps "month_1", "month_6" and "month_12" to 1, 6 and 12; any other value, such as "month_3",
     * gives 0.
     */
    private int getMonth(String program_type) {
        int month;
        if (program_type.contentEquals("month_1")) {
            month = 1;
        } else if (program_type.contentEquals("month_6")) {
            month = 6;
        } else if (program_type.contentEquals("month_12")) {
            month = 12;
        } else {
            month = 0;
        }
        return month;
    }

    /**
     * Months 1, 6 and 12 pick entries 0, 1 and 2 of the billingType resource array; any other
     * month returns "", and that empty string is still added to SKU_LIST.
     */
    private String getSKU(String appName, int month) {
        String subscribeSKU = "";
        String[] billingType = getResources().getStringArray(R.array.billingType);
        switch (month) {
            case 1:
                subscribeSKU = billingType[0];
                break;
            case 6:
                subscribeSKU = billingType[1];
                break;
            case 12:
                subscribeSKU = billingType[2];
                break;
        }
        return subscribeSKU;
    }

    /**
     * 停止服務
     */
    private void stopIntentService() {
        if (MyVariable.deBugMode) {
            Log.w(TAG, "完成" + TAG);
        }

        LockDailySync = false;
        // The executor is null only if no run has created one in this process, such as when the
        // first intent ever was dropped by the lock.
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        setCloseMemberDB();
        setCloseLoginDB();
        stopSelf();
    }

    /**
     * Closes the static member helper shared by every step; the catch logs a NullPointerException
     * thrown while closing.
     */
    private void setCloseMemberDB() {
        try {
            if (myMemberDataDB != null) {
                myMemberDataDB.close();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Same as setCloseMemberDB, for the login helper.
     */
    private void setCloseLoginDB() {
        try {
            if (myLoginDataDB != null) {
                myLoginDataDB.close();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 過程中有任何的失敗都會再繼續讀取，達到3次防止無限迴圈
     */
    private boolean needTryAgain() {
        boolean bool;
        failCount = failCount + 1;
        if (failCount <= 3) {
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }
}
