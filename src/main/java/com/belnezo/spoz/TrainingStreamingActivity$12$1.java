/*
 * Listener for the area "sports" income upload started by TrainingStreamingActivity$12. It keeps
 * the computed income so that, after the server accepts the upload, the area income sync can run
 * and TrainingStreamingActivity$12$1$1 can show the amount. Both failure callbacks only log in
 * debug mode.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class TrainingStreamingActivity$12$1 implements ApiConnection.OnSetAreaIncomeListener {
    final TrainingStreamingActivity$12 callback;
    final float income;

    TrainingStreamingActivity$12$1(TrainingStreamingActivity$12 callback, float income) {
        this.callback = callback;
        this.income = income;
    }

    public void onRequestSuccess() {
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "社區版上傳積分更新成功");
        }

        ShareCommonAPI.synchronizeAreaIncome(this.callback.activity.getApplicationContext(),
                new TrainingStreamingActivity$12$1$1(this));
    }

    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "社區版上傳積分更新失敗");
        }
    }

    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "社區版上傳積分更新失敗");
        }
    }
}
