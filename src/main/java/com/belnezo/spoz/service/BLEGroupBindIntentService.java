/*
 * Pulls the user's BLE binding data from the server and caches group names and group items in
 * local databases. onHandleIntent reads the login record and calls getBindDevices, which asks the
 * server for bind/unbind changes since the stored timestamp. Only if that request succeeds does it
 * save the current time and call getBindGroup. getBindGroup writes both lists to their tables.
 * Every outcome is reported as a local broadcast whose action is TAG and whose "states" extra
 * names the result.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

/**************************************
 * 進來服務前要先去DB 拿到人的資料後在來(需要會員
 * MY_ID)用此取得資訊
 * <p>
 * step:
 * 1.拿綁定的資料回來(BLE_GROUP)  2.拿群組項目回來(BLE_GROUPNAME)
 *
 *
 */
public class BLEGroupBindIntentService extends IntentService {
    /**
     * Also used as the broadcast action, so receivers must register for this exact string;
     * renaming it silently changes what they hear.
     */
    private String TAG = "BLEGroupBindIntentService";
    private Handler mHandler;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Assigned in onHandleIntent, which must run before getBindDevices because that method and its
     * success callback read and write the stored timestamp through it.
     */
    private Config myConfig;

    public BLEGroupBindIntentService() {
        super("BLEGroupBind");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "onCreate");
        super.onCreate();
        init();
        // Created in onCreate, which runs on the main thread, so the handler is bound to the main
        // looper.
        mHandler = new Handler();
        if (MyVariable.deBugMode)
            Log.d(TAG, "BLEGroupBindIntentService onCreate");
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*************************************
     * 有狀況必會送給 STATES_CODE(參數)
     * @param STATES_CODE loadComplete, showTryAgain, noNetworkButOK
     *
     *
     */
    private void sendBroadcast(String STATES_CODE) {
        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast" + " states=" + STATES_CODE);
            // The intent carries only the state string; any exception is caught so a broadcast
            // failure cannot abort the worker thread handling the request.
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
        // Delegating keeps IntentService's behaviour: super routes the intent through onStart into
        // the work queue, and onHandleIntent processes queued intents one at a time.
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
        // IntentService returns null here, so this service can only be started, not bound.
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        // The flag decides whether the system redelivers the last intent if the process is killed
        // while handling it.
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode)
            Log.d(TAG, "setIntentRedelivery");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        myConfig = Config.getInstance(this);
        LoginDataDB loginDB = new LoginDataDB(this);
        LoginData loginData = loginDB.getData();
        // The login record is read before the call; the DB is closed only after getBindDevices
        // returns.
        getBindDevices(loginData);
        loginDB.close();
    }


    //用存的時間 跟他撈資料下來比較
    private void getBindDevices(final LoginData data) {
        // Without a login record nothing is requested and no state is broadcast, so a receiver
        // waiting for a result hears nothing.
        if (data == null) {
            return;
        }
        ApiConnection.getBindAndUnbind(this, data, myConfig.getBindBleSetTimestamps(), new ApiConnection.OnGetBindAndUnbindListener() {
            @Override
            public void onRequestSuccess() {
                // The stored time advances as soon as the bind request succeeds, before and
                // regardless of whether the group fetch below succeeds.
                myConfig.setBindBleSetTimestamps(System.currentTimeMillis());
                getBindGroup(data.getAccount_Encode());

            }

            @Override
            public void onRequestFail(String message) {
                // A server-reported failure asks the UI to offer a retry, while a network or
                // server outage is reported as "noNetworkButOK".
                sendBroadcast("showTryAgain");
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                sendBroadcast("noNetworkButOK");
            }
        });
    }

    /*****************************
     * 取得群組名稱與群組項目並存入DB
     **********************************/
    private void getBindGroup(String ACCOUNT_ENCODE) {
        ApiConnection.getGroupBind(ACCOUNT_ENCODE, new ApiConnection.OnGetGroupBindListener() {
            @Override
            public void onRequestSuccess(ArrayList<BLEGroupNameData> listGroupName, ArrayList<BLEGroupItemData> listGroupItem) {
                BLEGroupNameDB groupNameDB = new BLEGroupNameDB(BLEGroupBindIntentService.this);
                try {
                    // Names are stored before items, and each DB is closed in finally even if its
                    // insert throws.
                    groupNameDB.insertMultipleData(listGroupName);
                } finally {
                    groupNameDB.close();
                }
                BLEGroupItemDB groupItemDB = new BLEGroupItemDB(BLEGroupBindIntentService.this);
                try {
                    groupItemDB.insertMultipleData(listGroupItem);
                } finally {
                    groupItemDB.close();
                }
                // Sent only after both inserts finish; if an insert throws, the exception leaves
                // the callback and no state is sent.
                sendBroadcast("loadComplete");

            }

            @Override
            public void onRequestFail(String message) {
                sendBroadcast("showTryAgain");
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                sendBroadcast("noNetworkButOK");
            }
        });
    }


}
