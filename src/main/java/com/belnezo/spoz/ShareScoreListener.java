/*
 * Handles the server reply to an income upload made from a TrainingResultPK screen. On success it
 * shows a toast with the uploaded amount, loads the current member from MemberDataDB and asks
 * ApiConnection.getIncome for that member's income again, with an IncomeRefreshListener as the
 * callback. Both failure callbacks only log in debug mode, so the user sees nothing and no refresh
 * follows.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

class ShareScoreListener implements ApiConnection.OnSetIncomeListener {
    final double totalIncome;
    final TrainingResultPK resultPk;

    ShareScoreListener(TrainingResultPK resultPk, double totalIncome) {
        this.resultPk = resultPk;
        this.totalIncome = totalIncome;
    }

    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode)
            Log.d("測試0102", "個人版分享成功上傳積分更新成功");
        // String.valueOf on a double always adds a decimal part, so a totalIncome of 12 appears as
        // "12.0" in the income_tip7 text.
        Toast.makeText(resultPk.getApplicationContext(),
                resultPk.getString(R.string.income_tip7, String.valueOf(totalIncome)), Toast.LENGTH_SHORT).show();

        //每次上傳金幣後，都要再去下載一次會員金幣
        MemberDataDB memberDB = new MemberDataDB(resultPk.getApplicationContext());
        MemberData telNum = memberDB.getCurrentMember();
        ApiConnection.getIncome(resultPk.getApplicationContext(), telNum, new IncomeRefreshListener(this));
    }

    @Override
    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode)
            Log.d("測試0102", "個人版分享成功上傳積分更新失敗");
    }

    @Override
    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode)
            Log.d("測試0102", "個人版分享成功上傳積分更新失敗");
    }
}
