/*
 * Sync callback tied to a FavoriteActivity. It does nothing when loading completes and, in debug
 * mode, only logs a network or server failure.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class FavoriteSyncCallback implements ShareCommonAPI.SynchronizeCallback {
    private final FavoriteActivity activity;

    FavoriteSyncCallback(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkOrServerFailed() {
        if (MyVariable.deBugMode) {
            Log.d("測試1209", "沒網路");
        }
    }

    @Override
    public void loadComplete() {

    }
}
