/*
 * Handles the server reply to the share-income upload started from TrainingResultActivity. On
 * success it shows a short toast with the reward amount, then asks the server for the current
 * member's income again, passing a RefreshIncomeListener for that second call. Both failure
 * callbacks only log in debug mode.
 */
package com.belnezo.spoz;

import android.widget.Toast;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

class ShareIncomeListener implements ApiConnection.OnSetIncomeListener {

    final TrainingResultActivity activity;
    /**
     * Reward amount shown in the toast; String.valueOf formats it as a double, so 5 appears as
     * 5.0.
     */
    final double totalIncome;

    ShareIncomeListener(TrainingResultActivity activity, double totalIncome) {
        this.activity = activity;
        this.totalIncome = totalIncome;
    }

    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode)
            Log.d("測試0102", "個人版分享成功上傳積分更新成功");

        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.income_tip7, String.valueOf(totalIncome)), Toast.LENGTH_SHORT).show();
        // The follow-up income request needs the current member, read through a new MemberDataDB.
        MemberDataDB db = new MemberDataDB(activity.getApplicationContext());
        ApiConnection.getIncome(activity.getApplicationContext(), db.getCurrentMember(), new RefreshIncomeListener(this));
    }

    @Override
    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode)
            Log.d("測試0102", "個人版分享成功上傳積分更新失敗");
    }

    @Override
    public void onNetworkOrServerFailed(String error) {
        if (MyVariable.deBugMode)
            Log.d("測試0102", "個人版分享成功上傳積分更新失敗");
    }
}
