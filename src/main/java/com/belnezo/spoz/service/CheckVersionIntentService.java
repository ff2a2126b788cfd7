/*
 * Asks the server at most once per day whether a newer app build exists and reports the answer by
 * local broadcast. onHandleIntent compares the stored last-loading date in Config with today's
 * date from MyVariable.GatDate. If they match, it broadcasts "isNewest" without any network call.
 * Otherwise checkAppVersion sends the installed version code to the server, and the listener maps
 * each callback to "needUpdate", "isNewest" or "noNetworkOrFail".
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;

/**************************************
 * 確認版本號
 */
public class CheckVersionIntentService extends IntentService {
    /**
     * Broadcast action; receivers register for this string.
     */
    private String TAG = "CheckVersionIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    private String textToday = "";
    /**
     * Set in onHandleIntent and later used by the network-failure callback to store the date, so
     * it must be assigned before checkAppVersion runs.
     */
    private Config config;
    private boolean IsLogin = false;

    public CheckVersionIntentService() {
        super("CheckVersion");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "CheckVersionIntentService onCreate");
        super.onCreate();
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*************************************
     * 有狀況必會送給 STATES_CODE(參數)
     *
     * @param STATES_CODE isNewest,needUpdate,noNetworkOrFail
     */
    private void sendBroadcast(String STATES_CODE) {
        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast" + " states=" + STATES_CODE);
            Intent i = new Intent();
            i.putExtra("states", STATES_CODE);
            i.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode)
            Log.d(TAG, "setIntentRedelivery");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "確認版本號 onHandleIntent");

        config = Config.getInstance(this);
        // Exact string comparison, so the stored value must use the same format as
        // MyVariable.GatDate for the daily skip to apply.
        if (config.getLAST_LOADING_MAIN().contentEquals(MyVariable.GatDate())) {
            //當天已打過 不必再重複連至伺服器
            sendBroadcast("isNewest");
        } else {
            checkAppVersion();
        }


    }


    /**
     * 向伺服器檢查 App 版本號
     */
    private void checkAppVersion() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "checkAppVersion()");

        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        // Stays 0 if the package lookup throws, and 0 is then what the server receives.
        int version = 0;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            // The installed build's versionCode is what the server compares against.
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ApiConnection.getAppVersion(this, version, new ApiConnection.OnGetAppVersionListener() {

            @Override
            public void needUpdate() {
                sendBroadcast("needUpdate");
            }

            @Override
            public void isNewest() {
                sendBroadcast("isNewest");
            }

            @Override
            public void onRequestFail(String message) {
                // Server-reported failures and network failures both become "noNetworkOrFail".
                sendBroadcast("noNetworkOrFail");
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                // Only when IsLogin is true does a network failure store textToday as the
                // last-loading date.
                if (IsLogin) {
                    config.setLAST_LOADING_MAIN(textToday);
                }
                sendBroadcast("noNetworkOrFail");
            }
        });
    }


    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " onDestroy");
        super.onDestroy();
    }
}
