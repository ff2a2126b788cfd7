/*
 * Receives the result of a set-favourite API request for one video and, on success, asks the
 * stored MainActivity to redraw that video's favourite button. Failures are only logged, and only
 * when MyVariable.deBugMode is on.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class FavouriteRequestListener implements ApiConnection.OnSetFavouriteListener{

    final MainActivity activity;
    final int videoCode;

    FavouriteRequestListener(MainActivity activity, int videoCode) {
        this.activity = activity;
        this.videoCode = videoCode;
    }

    @Override
    public void onRequestSuccess(Boolean data) {
        if (MyVariable.deBugMode) Log.d("測試","個人版 加入或取消我的最愛成功！");
        // Rebuilds the icon and click handler for this video from the favourites now stored
        // locally.
        activity.setFavoriteListener(videoCode);
    }

    @Override
    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode) Log.d("測試","個人版 加入或取消我的最愛失敗！ onRequestFail msg="+msg);
    }

    @Override
    public void onNetworkOrServerFailed(String msg){
        if (MyVariable.deBugMode) Log.d("測試","個人版 加入或取消我的最愛失敗！ onNetworkOrServerFailed msg="+msg);
    }
}
