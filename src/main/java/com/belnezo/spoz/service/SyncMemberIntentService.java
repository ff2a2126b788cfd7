/*
 * Refreshes the stored member record on an IntentService worker thread and reports the outcome as
 * a state string. onHandleIntent reads the UPDATE extra first. When the network counts as
 * available, it checks the local login and asks ApiConnection.getMember for the member, mapping
 * the three listener callbacks to a state. Without network it picks noNetwork or noNetworkButOK
 * from local login and picture data. Every outcome goes through sendBroadcast, which either posts
 * a local broadcast whose action equals TAG or, when UPDATE was false, starts the income sync and
 * member contract services instead, so a silent run chains into them.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import util.BaseUtils;

/**
 * 
 * 同步會員資料
 */
public class SyncMemberIntentService extends IntentService {

    /**
     * Also used as the broadcast action, so receivers must register for this exact string.
     */
    private String TAG = "SyncMemberIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set from each intent's UPDATE extra in onHandleIntent and read by sendBroadcast, including
     * from the getMember callbacks.
     */
    private boolean needBroadcast = false;


    public SyncMemberIntentService() {
        super("SyncMemberIntent");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "onCreate");
        }
        super.onCreate();
        init();

        if(MyVariable.deBugMode){
            Log.d("PPGO","SyncMemberIntentService onCreate");
        }
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * With needBroadcast false the states value is dropped: no broadcast is sent, and the two
     * follow-up services are started with UPDATE false so they also run silently. Otherwise an
     * intent with action TAG and extra states goes through LocalBroadcastManager, which delivers
     * only to receivers inside this app's process.
     */
    private void sendBroadcast(String states){
        if (!needBroadcast) {
            Intent startIntent = new Intent(this, SyncIncomeIntentService.class);
            startIntent.putExtra("UPDATE",false);
            startService(startIntent);

            Intent fcstartIntent = new Intent(this, CheckMemberContractIntentService.class);
            fcstartIntent.putExtra("UPDATE",false);
            startService(fcstartIntent);
            return;
        }
        try {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "sendBroadcast states=" + states);
            }
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "onStartCommand");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "onStart");
        }
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "onBind");
        }
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode) {
            Log.d(TAG, "setIntentRedelivery");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra counts as true, so a plain start reports by broadcast; false means a
        // quiet background run that chains to the next services.
        needBroadcast = intent.getBooleanExtra("UPDATE",true);
        if (MyVariable.deBugMode) {
            Log.d(TAG, "同步會員資料 onHandleIntent");
        }
        if (getNetworkState()){
            LoginDataDB loginDataDB = new LoginDataDB(this);
            LoginData loginData = loginDataDB.getData();
                try {
                    if (loginDataDB.isLogin()) {
                        // A stored login whose encoded account is empty is treated the same as no
                        // login.
                        if (loginData.getAccount_Encode().contentEquals("")){
                            sendBroadcast("notLogin");
                        }else{
                            // The listener's outcome picks the state: success gives loadComplete,
                            // a request failure gives showTryAgain, and a network or server
                            // failure gives noNetworkButOK.
                            ApiConnection.getMember(SyncMemberIntentService.this, loginData, new ApiConnection.OnGetMemberListener() {
                                @Override
                                public void onRequestSuccess(MemberData member) {
                                    if (MyVariable.deBugMode) {
                                        Log.d(TAG, "會員資料存入SQLite完成");
                                    }
                                    sendBroadcast("loadComplete");
                                }

                                @Override
                                public void onRequestFail(String errorMsg) {
                                    if (MyVariable.deBugMode) Log.d("PPGO", "SyncMemberIntentService onRequestFail sendBroadcast states = showTryAgain");
                                    sendBroadcast("showTryAgain");
                                }

                                @Override
                                public void onNetworkOrServerFailed(String errorMsg) {
                                    sendBroadcast("noNetworkButOK");
                                }
                            });
                        }
                    }else{
                        sendBroadcast("notLogin");
                    }
                } finally {
                    // None of the getMember callbacks use loginDataDB, so closing it here does not
                    // affect them.
                    loginDataDB.close();
                }
            }else {
                LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
                GroupListDataDB topicDataDB = new GroupListDataDB(getApplicationContext());
                try {
                    // Offline, noNetwork is chosen when there is no login or either picture query
                    // on the group list returns any row. Otherwise the cached data is enough and
                    // noNetworkButOK is sent.
                    if (loginDataDB.notLogin() || topicDataDB.getNoPictureData().size() > 0 || topicDataDB.getNoDetailPictureData().size() > 0) {
                        sendBroadcast("noNetwork");
                    }else{
                        sendBroadcast("noNetworkButOK");
                    }
                } finally {
                    loginDataDB.close();
                    topicDataDB.close();
                }
            }
    }

    /**
     * When Global.IsTOP is set, the result is always true and the connectivity check is ignored,
     * although it still runs.
     */
    public boolean getNetworkState() {
        boolean networkConnect = BaseUtils.isNetworkAvailable(this);
        if (Global.IsTOP) {
            return true;
        } else {
            return networkConnect;
        }
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "onDestroy");
        }
        super.onDestroy();
    }
}
