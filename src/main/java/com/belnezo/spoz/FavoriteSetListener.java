/*
 * Callback for a favourite request that reloads the owning FavoriteActivity's list through
 * initFavoriteDB on success. On request failure or a network or server error it only writes a
 * debug log.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class FavoriteSetListener implements ApiConnection.OnSetFavouriteListener {
    private final FavoriteActivity activity;

    FavoriteSetListener(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(Boolean setPass) {
        if (MyVariable.deBugMode) {
            Log.d("測試", "取消我的最愛成功！");
        }
        // initFavoriteDB re-reads the local table, so the list reflects whatever the database
        // holds when the reply arrives.
        activity.initFavoriteDB();
    }

    @Override
    public void onRequestFail(String message) {
        if (MyVariable.deBugMode) {
            Log.d("測試", "取消我的最愛失敗！");
        }
    }

    @Override
    public void onNetworkOrServerFailed(String message) {
        if (MyVariable.deBugMode) {
            Log.d("測試", "取消我的最愛失敗！");
        }
    }
}
