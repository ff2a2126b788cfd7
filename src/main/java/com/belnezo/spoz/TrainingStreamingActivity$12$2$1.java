/*
 * Listener for the area member income download that TrainingStreamingActivity$12$2 starts after a
 * record income upload. Each callback here only writes a debug log when deBugMode is on.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class TrainingStreamingActivity$12$2$1 implements ApiConnection.OnGetAreaIncomeListener {
    final TrainingStreamingActivity$12$2 listener;

    TrainingStreamingActivity$12$2$1(TrainingStreamingActivity$12$2 listener) {
        this.listener = listener;
    }

    public void onRequestSuccess() {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "社區版每次上傳金幣後，都要再去下載一次會員金幣 成功");
        }

    }

    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode) {
            // The server message appears only in this debug log.
            Log.d("測試0102", "社區版每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + msg);
        }

    }

    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "社區版每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + msg);
        }

    }
}
