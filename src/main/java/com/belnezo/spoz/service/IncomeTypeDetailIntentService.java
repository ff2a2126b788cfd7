/*
 * Syncs the income type detail for a logged-in user and reports the result as local broadcasts
 * whose action is the TAG string and whose "states" extra is loadComplete, showTryAgain or
 * notLogin. Each intent checks the network, or Global.IsTOP, then reads the login state from
 * LoginDataDB and calls ApiConnection.getIncomeTypeDetail only when logged in. The UPDATE extra,
 * true by default, decides whether any broadcast is sent.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import util.BaseUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class IncomeTypeDetailIntentService extends IntentService {

    /**
     * Also serves as the broadcast action, so receivers must filter on this string.
     */
    private String TAG = "IncomeTypeDetailIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Read when each broadcast is sent, not captured per request, so callbacks that run after a
     * later intent follow that later intent's UPDATE value.
     */
    private boolean needBroadcast = false;

    public IncomeTypeDetailIntentService() {
        super("IncomeTypeDetail");
    }

    @Override
    public void onCreate() {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onCreate");
        super.onCreate();

        init();

        if(MyVariable.deBugMode)
            Log.d("PPGO", "IncomeTypeDetailIntentService onCreate");
    }

    private void init() {

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

    }

    /**
     * Returns early when broadcasts are off. Any exception while sending is printed and swallowed.
     */
    private void sendBroadcast(String states) {
        if (!needBroadcast)
            return;

        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast states=" + states);

            Intent intent = new Intent();
            intent.putExtra("states", states);

            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * These lifecycle overrides only log in debug mode and delegate to IntentService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if(MyVariable.deBugMode)
            Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing UPDATE extra counts as true.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);

        if (MyVariable.deBugMode)
            Log.d(TAG, "同步9.1積分規則 onHandleIntent");

        if (getNetworkState()) {

            final LoginDataDB loginDataDB = new LoginDataDB(this);

            // The finally block closes the DB on every path, including when the login check or the
            // API call throws, and closing happens once getIncomeTypeDetail returns.
            try {
                // With no login, the API is not called and notLogin is broadcast instead.
                if (loginDataDB.isLogin()) {

                    // Passes the service as the context for the request.
                    ApiConnection.getIncomeTypeDetail(this, new ApiConnection.OnGetIncomeTypeDetailListener() {
                        @Override
                        public void onRequestSuccess() {
                            sendBroadcast("loadComplete");
                        }

                        @Override
                        public void onRequestFail(String message) {
                            sendBroadcast("showTryAgain");
                        }

                        @Override
                        public void onNetworkOrServerFailed(String message) {
                            sendBroadcast("showTryAgain");
                        }
                    });

                } else {
                    sendBroadcast("notLogin");
                }

            } finally {
                loginDataDB.close();
            }
        } else {
            // Sent when there is no network and Global.IsTOP is false.
            sendBroadcast("showTryAgain");
        }


    }

    @Override
    public void onDestroy() {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Global.IsTOP overrides the connectivity check to true.
     */
    public boolean getNetworkState() {
        boolean NetworkIsOK = BaseUtils.isNetworkAvailable(this);

        if (Global.IsTOP)
            NetworkIsOK = true;

        return NetworkIsOK;
    }
}
