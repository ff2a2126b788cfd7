/*
 * Runs one of two ranking jobs, chosen by the boolean extra "IsLineActivityRanking". By default it
 * reads the member income record and asks ShareCommonAPI whether a "ranking" income applies. If
 * one does, it uploads that score together with the member's rank and shows a toast on success.
 * When the extra is true, getLineActivityRanking fetches the activity competition groups, caches a
 * non-empty result in CompetitionGroupDB and hands it to the activity held in
 * MyVariable.NowActivity. On failure that activity receives null instead.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.CompetitionGroupData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.db.CompetitionGroupDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.helper.DisplayToast;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class CheckRankScoreIntentService extends IntentService {
    /**
     * Broadcast action used by sendBroadcast; receivers register for this string.
     */
    private String TAG = "CheckRankScoreIntentService";
    /**
     * Created in onCreate on the main thread, so the worker thread running onHandleIntent can post
     * the toast Runnable to the main looper.
     */
    private Handler mHandler;
    private LocalBroadcastManager mLocalBroadcastManager;


    public CheckRankScoreIntentService() {
        super("CheckRankScore");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onCreate");
        super.onCreate();
        init();
        mHandler = new Handler();
        if (MyVariable.deBugMode)
            Log.d("PPGO", "CheckRankScoreIntentService onCreate");
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*************************************
     * 有狀況必會送給 STATES_CODE(參數)
     *
     * @param STATES_CODE 狀態字串
     */
    private void sendBroadcast(String STATES_CODE) {
        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast" + " states=" + STATES_CODE);
            Intent i = new Intent();
            i.putExtra("states", STATES_CODE);
            i.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode)
            Log.d(TAG, "setIntentRedelivery");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Absent extra means false, which selects the personal income upload path.
        boolean IsLineActivityRanking = intent.getBooleanExtra("IsLineActivityRanking", false);
        if (!IsLineActivityRanking) {
            if (MyVariable.deBugMode)
                Log.d(TAG, "同步3.6專區列表 onHandleIntent");
            MemberIncomeDataDB mMemberIncomeDataDB = new MemberIncomeDataDB(CheckRankScoreIntentService.this);
            // The record is read and the DB closed before use; the record is needed only for its
            // rank if the income check below passes.
            MemberIncome memberIncome = mMemberIncomeDataDB.getData();
            mMemberIncomeDataDB.close();
            if (ShareCommonAPI.checkIncomeType(CheckRankScoreIntentService.this, "ranking", "0", 0.0)) {
                if (MyVariable.deBugMode)
                    Log.d("測試0103", "金幣登上排行榜！");
                // Declared final so the anonymous listener can use it in the toast text.
                final double score = ShareCommonAPI.getIncomeWithIncomeType(CheckRankScoreIntentService.this, "ranking");
                if (MyVariable.deBugMode)
                    Log.d("測試0103", "登上排行榜的金幣:" + score);
                final int rank = memberIncome.getRank();
                // Score and rank travel as strings, e.g. 12.5 becomes "12.5" and rank 3 becomes
                // "3"; the last two text arguments are left empty.
                ApiConnection.setIncome(CheckRankScoreIntentService.this, "ranking", String.valueOf(score), String.valueOf(rank), "", "", new ApiConnection.OnSetIncomeListener() {
                    @Override
                    public void onRequestSuccess() {
                        if (MyVariable.deBugMode)
                            Log.d("測試0103", "個人版ranking上傳積分更新成功");
                        // The toast text is income_tip5 formatted with the score, shown via
                        // DisplayToast on the main thread.
                        mHandler.post(new DisplayToast(CheckRankScoreIntentService.this, getString(R.string.income_tip5, String.valueOf((score)))));
                    }

                    @Override
                    public void onRequestFail(String message) {
                        // Both failure callbacks only log in debug mode; the user sees nothing.
                        if (MyVariable.deBugMode)
                            Log.d("測試0103", "個人版ranking上傳積分更新失敗");
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        if (MyVariable.deBugMode)
                            Log.d("測試0103", "個人版ranking上傳積分更新失敗");
                    }
                });
            }
        } else {
            getLineActivityRanking();
        }
    }

    private void getLineActivityRanking() {
        ApiConnection.getLineActivityGroup(this, new ApiConnection.OnLineActivityGroup() {
            @Override
            public void onRequestSuccess(ArrayList<CompetitionGroupData> list) {
                // An empty list changes neither the DB nor the screen; the activity is notified
                // only when groups arrive.
                if (list.size() > 0) {
                    CompetitionGroupDB db = new CompetitionGroupDB(CheckRankScoreIntentService.this);
                    db.insertMultipleData(list);
                    db.close();
                    // The list goes to whichever screen MyVariable.NowActivity holds when the
                    // response arrives.
                    MyVariable.NowActivity.setUpdateLineActivityGroup(list);
                }
            }

            @Override
            public void onRequestFail(String message) {
                Log.e("LineActivityGroup", message);
                // Null tells the activity the fetch failed, for both server and network failures.
                MyVariable.NowActivity.setUpdateLineActivityGroup(null);
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                Log.e("LineActivityGroup", message);
                MyVariable.NowActivity.setUpdateLineActivityGroup(null);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onDestroy");
        super.onDestroy();
    }


}
