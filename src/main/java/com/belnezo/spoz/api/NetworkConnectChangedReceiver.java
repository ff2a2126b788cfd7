/*
 * On each connectivity broadcast, checks whether Wi-Fi, mobile or Ethernet is connected. The
 * combined result is stored in the static BaseApplication.isNetworkConnected before the registered
 * listener is notified, so the callback can read the new state. The callback has no arguments and
 * runs the same way whether the network was lost or restored.
 */
package com.belnezo.spoz.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.library.MyVariable;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkConnectChangedReceiver.class.getSimpleName();
    /**
     * Null until setOnNetworkChangedListener is called; while it is null, broadcasts only update
     * the flag.
     */
    public OnNetworkChangedListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;
        boolean isTYPE_ETHERNET = false; //乙太網路

        // If the connectivity service is unavailable, all three flags stay false and the device is
        // treated as offline.
        if (cm != null) {
            // getNetworkInfo returns null for a network type the device does not support, which
            // leaves that type's flag false.
            NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo tYPE_ETHERNET = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (activeNetwork != null)
                isWifiConnected = activeNetwork.isConnected();
            if (mNetworkInfo != null)
                isMobileConnected = mNetworkInfo.isConnected();
            if (tYPE_ETHERNET != null)
                isTYPE_ETHERNET = tYPE_ETHERNET.isConnected();
        }

        if (MyVariable.deBugMode)
            Log.i(TAG, "isWifiConnected = " + isWifiConnected + ", isMobileConnected = " + isMobileConnected + ", isTYPE_ETHERNET = " + isTYPE_ETHERNET);

        // 判斷是否有網路
        boolean isNetworkConnected = isWifiConnected || isMobileConnected || isTYPE_ETHERNET;

        // 設定網路狀態到 BaseApplication
        BaseApplication.isNetworkConnected = isNetworkConnected;

        // 切斷網路或恢復網路時會做的事
        if (listener != null)
            listener.onNetworkChanged();
    }

    public void setOnNetworkChangedListener(OnNetworkChangedListener listener){
        this.listener = listener;
    }

    public interface OnNetworkChangedListener{
        void onNetworkChanged();
    }
}
