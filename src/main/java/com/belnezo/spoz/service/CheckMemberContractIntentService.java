/*
 * Checks which paid service plans the logged-in account holds and tells the UI whether any plan
 * belongs to this app. onHandleIntent runs only when getNetworkState reports a connection, or when
 * Global.IsTOP forces it. It reads the account from LoginDataDB and requests the member's
 * services. In the response, getMonth maps each plan's program type to a month count and getSKU
 * maps that count to a billing SKU from R.array.billingType. The SKU list, the state and the
 * caller's UPDATE flag go out together in one local broadcast.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.BaseUtils;

/**************************************
 *
 * step:
 * 檢查會員服務
 *
 */
public class CheckMemberContractIntentService extends IntentService {
    /**
     * Broadcast action; it differs from the class name, so receivers must register for
     * "CheckMemberContractService" exactly.
     */
    private String TAG = "CheckMemberContractService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Replaced with a fresh list on each successful response; a "noData" broadcast sends whatever
     * list the field holds at that moment, which is empty until a response has filled it.
     */
    private ArrayList<String> SKU_LIST = new ArrayList<>();
    /**
     * Copied from the caller's intent and echoed back in every broadcast so the receiver can
     * decide whether to refresh.
     */
    private boolean needBroadcast = false;

    public CheckMemberContractIntentService() {
        super("CheckMemberContractService");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "CheckMemberContractIntentService onCreate");
        super.onCreate();
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*************************************
     * 有狀況必會送給 STATES_CODE(參數)
     *
     * @param STATES_CODE loadComplete,noData
     */


    private void sendBroadcast(String STATES_CODE) {
        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast states=" + STATES_CODE);
            Intent i = new Intent();
            i.putExtra("states", STATES_CODE);
            // The list and the flag are attached to every state, not only "loadComplete".
            i.putStringArrayListExtra("list", SKU_LIST);
            i.putExtra("UPDATE", needBroadcast);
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
        // Defaults to true when the caller sets no UPDATE extra.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);
        // Without a network, no request is made and no state is broadcast.
        if (getNetworkState()) {
            LoginDataDB loginDB = new LoginDataDB(this);
            LoginData loginData = loginDB.getData();
            String ACCOUNT_ENCODE = loginData.getAccount_Encode();
            loginDB.close();
            Config myConfig = Config.getInstance(this);
            if (MyVariable.deBugMode)
                Log.d("0409", "start API 9.16");
            ApiConnection.get_member_service(ACCOUNT_ENCODE, myConfig, new ApiConnection.OnGetMemberServiceListener() {
                @Override
                public void onResponse(ArrayList<ExerciseServiceData> data) {
                    SKU_LIST = new ArrayList<>();
                    boolean spozExist = false;
                    for (ExerciseServiceData item : data) {
                        String product_item = item.getProduct_item();
                        String product_program_type = item.getProgram_type();
                        int month = getMonth(product_program_type);
                        // Example: "month_6" gives 6, which selects billingType[1]; an unknown
                        // type gives 0 and an empty SKU that is still added to the list.
                        String sku = getSKU(product_item, month);
                        SKU_LIST.add(sku);
                        // 檢查spoz限定方案
                        if (item.getApp_name().contentEquals("spoz") || item.getApp_name().contentEquals("spoz_multiplayer") || item.getApp_name().contentEquals("spoz_community")) {
                            spozExist = true;
                        }
                    }
                    // The list holds SKUs for every service returned, whichever app they belong
                    // to.
                    if (spozExist) {
                        if (MyVariable.deBugMode)
                            Log.d("0409", "end API 9.16");
                        sendBroadcast("loadComplete");
                    } else {
                        sendBroadcast("noData");
                    }
                }

                @Override
                public void onNoData() {
                    sendBroadcast("noData");
                }

                @Override
                public void onFailure() {
                    // A failed request is reported as "noData", the same as an empty result.
                    sendBroadcast("noData");
                }
            });
        }
    }


    /**
     * 判斷網路連線狀態
     */
    public boolean getNetworkState() {
        boolean stateNetWork = BaseUtils.isNetworkAvailable(this);
        // When Global.IsTOP is set the connectivity check is ignored and the network is treated as
        // available.
        if (Global.IsTOP) stateNetWork = true;
        return stateNetWork;
    }

    private int getMonth(String PROGRAM_TYPE) {
        // 方案: 一個月 六個月 一年
        int month;
        // Only the exact strings "month_1", "month_6" and "month_12" are recognised; anything else
        // maps to 0.
        if (PROGRAM_TYPE.contentEquals("month_1")) {
            month = 1;
        } else if (PROGRAM_TYPE.contentEquals("month_6")) {
            month = 6;
        } else if (PROGRAM_TYPE.contentEquals("month_12")) {
            month = 12;
        } else {
            month = 0;
        }
        return month;
    }

    private String getSKU(String PRODUCRITEM, int month) {
        String strSKU = "";
        // Expects at least three entries ordered as the 1-, 6- and 12-month SKUs.
        String[] sku = getResources().getStringArray(R.array.billingType);
        // Month counts other than 1, 6 or 12 leave the SKU as the empty string.
        switch (month) {
            case 1:
                strSKU = sku[0];
                break;
            case 6:
                strSKU = sku[1];
                break;
            case 12:
                strSKU = sku[2];
                break;
        }
        return strSKU;
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "CheckMemberContractIntentService onDestroy");
        super.onDestroy();
    }
}
