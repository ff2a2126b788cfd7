/*
 * Runs on the IntentService worker thread, one intent at a time. ShareCommonAPI.checkIncomeType
 * decides first whether a "ranking" income applies; if not, "loadComplete" is broadcast and
 * nothing is uploaded. Otherwise the stored rank from MemberIncomeDataDB and the amount from
 * getIncomeWithIncomeType go to ApiConnection.setAreaIncome, whose three callbacks each broadcast
 * their own state through sendBroadcast.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.helper.DisplayToast;
import com.belnezo.spoz.library.MyVariable;

/**
 * 社群版排行榜金幣: when the current member's rank earns a "ranking" reward, the reward is uploaded
 * with set_action_score and shown in a toast. The outcome goes out by local broadcast under this
 * class name, unless the intent carries UPDATE false.
 */
public class CheckAreaRankScoreIntentService extends IntentService {
    /**
     * TAG is also the broadcast action, so receivers must register for this exact string.
     */
    private String TAG = "CheckAreaRankScoreIntentService";
    private Handler mHandler;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set anew for each intent in onHandleIntent and read by sendBroadcast, including from the
     * upload callbacks.
     */
    private boolean needBroadcast = true;

    public CheckAreaRankScoreIntentService() {
        super("CheckAreaRankScore");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onCreate");
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Created on the main thread, so toasts posted from the worker show there.
        mHandler = new Handler();
    }

    /**
     * STATES_CODE is sent as the "states" extra: "loadComplete", "onRequestFail" or
     * "onNetworkOrServerFailed".
     */
    private void sendBroadcast(String STATES_CODE) {
        if (!needBroadcast)
            return;
        if (MyVariable.deBugMode)
            Log.d(TAG, "sendBroadcast" + " states=" + STATES_CODE);
        Intent i = new Intent();
        i.putExtra("states", STATES_CODE);
        i.setAction(TAG);
        mLocalBroadcastManager.sendBroadcast(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one without UPDATE, still broadcasts.
        needBroadcast = intent == null || intent.getBooleanExtra("UPDATE", true);

        if (!ShareCommonAPI.checkIncomeType(this, "ranking", "0", 0.0)) {
            // No ranking income to claim still counts as a finished load for listeners.
            sendBroadcast("loadComplete");
            return;
        }
        MemberIncomeDataDB mMemberIncomeDataDB = new MemberIncomeDataDB(this);
        MemberIncome memberIncome = mMemberIncomeDataDB.getData();
        // The database is closed right after its single read.
        mMemberIncomeDataDB.close();
        // final so the success callback can put the amount in its toast.
        final double score = ShareCommonAPI.getIncomeWithIncomeType(this, "ranking");
        if (MyVariable.deBugMode)
            Log.d(TAG, "登上排行榜的金幣:" + score);
        // The rank and the amount are sent as strings; the last two text arguments are left empty.
        ApiConnection.setAreaIncome(this, "ranking", String.valueOf(score), String.valueOf(memberIncome.getRank()), "", "", new ApiConnection.OnSetAreaIncomeListener() {
            @Override
            public void onRequestSuccess() {
                // The toast goes through mHandler rather than being shown straight from the
                // callback.
                mHandler.post(new DisplayToast(CheckAreaRankScoreIntentService.this, getString(R.string.income_tip5, String.valueOf(score))));
                sendBroadcast("loadComplete");
            }

            @Override
            public void onRequestFail(String message) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "社群版ranking上傳積分更新失敗 " + message);
                // A failed upload shows no toast, only the failure state.
                sendBroadcast("onRequestFail");
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "社群版ranking上傳積分更新失敗 " + message);
                sendBroadcast("onNetworkOrServerFailed");
            }
        });
    }
}
