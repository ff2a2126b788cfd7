/*
 * Receives the reply to the member income download that ShareScoreListener starts after a
 * successful upload. Each of its three callbacks only writes a debug log, and only while
 * MyVariable.deBugMode is true, so nothing else changes here.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class IncomeRefreshListener implements ApiConnection.OnGetIncomeListener {
    final ShareScoreListener parent;

    IncomeRefreshListener(ShareScoreListener parent) {
        this.parent = parent;
    }

    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode)
            Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 成功");
    }

    @Override
    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode)
            Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + msg);
    }

    @Override
    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode)
            Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + msg);
    }
}
