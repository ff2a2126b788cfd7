/*
 * Receives the result of the member-income download that ShareIncomeListener starts right after a
 * share reward is recorded. All three callbacks (success, request failure, and network or server
 * failure) only write a debug log while MyVariable.deBugMode is set. No UI or stored state changes
 * here.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class RefreshIncomeListener implements ApiConnection.OnGetIncomeListener {

    final ShareIncomeListener shareIncomeListener;

    RefreshIncomeListener(ShareIncomeListener shareIncomeListener) {
        this.shareIncomeListener = shareIncomeListener;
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
