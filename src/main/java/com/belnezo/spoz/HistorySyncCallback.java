/*
 * Sync callback holding a HistoryActivity reference; it writes a debug log when the network or
 * server fails and does nothing on completion.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class HistorySyncCallback implements ShareCommonAPI.SynchronizeCallback {
    final HistoryActivity historyActivity;

    HistorySyncCallback(HistoryActivity historyActivity) {
        this.historyActivity = historyActivity;
    }

    @Override
    public void onNetworkOrServerFailed() {
        if(MyVariable.deBugMode) Log.d("測試1130", "沒網路");
    }

    @Override
    public void loadComplete() {
    }
}
