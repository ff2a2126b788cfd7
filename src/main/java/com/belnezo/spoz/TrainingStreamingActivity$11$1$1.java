/*
 * Final step of the personal score upload chain. Once the income sync finishes, it shows a toast
 * with the training score and the income just uploaded. A failed sync only writes a debug log.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class TrainingStreamingActivity$11$1$1 implements ShareCommonAPI.SynchronizeCallback {
    final TrainingStreamingActivity$11$1 listener;

    TrainingStreamingActivity$11$1$1(TrainingStreamingActivity$11$1 listener) {
        this.listener = listener;
    }

    public void loadComplete() {
        // Setting showSource before the toast means it shows at most once for this activity while
        // the flag stays true.
        if (!this.listener.callback.activity.showSource) {
            this.listener.callback.activity.showSource = true;
            Toast.makeText(this.listener.callback.activity.getApplicationContext(), this.listener.callback.activity.getString(R.string.income_tip, new Object[]{String.valueOf(this.listener.callback.resultScore), String.valueOf(this.listener.income)}), 0).show();
        }
    }

    public void onNetworkOrServerFailed() {
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "個人版同步積分失敗");
        }
    }
}
