/*
 * Loads the current member's AI training schedule and falls back to the health-passport API when
 * the schedule has no daily data. onHandleIntent reads the current member from MemberDataDB and
 * stores it in nowMemberData and Global.memberCode_, then calls getAiTrainingItem. After a
 * successful training request, a maximum daily count of zero leads to setCallHealthPassport, which
 * reads nowMemberData; any other count ends with "loadComplete". Failures are broadcast as
 * "onRequestFail" under the TAG action.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckCoursesIntentService extends IntentService {
    /**
     * Used as the broadcast action; receivers register for this string.
     */
    private String TAG = "CheckCoursesIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set in onHandleIntent and read later by setCallHealthPassport, so the member lookup must
     * happen before any training request.
     */
    private MemberData nowMemberData;
    private ExecutorService mExecutor;

    public CheckCoursesIntentService() {
        super("CheckCoursesIntentService");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Pool size follows the processor count, for example four threads on a four-core device.
        mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    private void sendBroadcast(String STATES_CODE) {
        try {
            if (MyVariable.deBugMode) Log.d(TAG, "sendBroadcast states=" + STATES_CODE);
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
        if (MyVariable.deBugMode) Log.d(TAG, "onStartCommand");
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
        MemberDataDB memberDB = new MemberDataDB(this);
        MemberData member = memberDB.getCurrentMember();
        // A null member ends the request early, but "loadComplete" is still sent so a waiting
        // receiver is not left hanging.
        if (member != null) {
            nowMemberData = member;
            // Published globally before the training request so other code reading
            // Global.memberCode_ sees this member.
            Global.memberCode_ = member.getMemberCode_Encode();
        } else {
            sendBroadcast("loadComplete");
            memberDB.close();
            return;
        }
        // Closed before the network call; the member data is already held in nowMemberData.
        memberDB.close();
        getAiTrainingItem();

    }

    private void getAiTrainingItem() {
        ApiConnection.get_ai_training_day("all", true, true, new ApiConnection.OnGetAiTrainingDay() {
            @Override
            public void onRequestSuccess() {
                //沒有每日資料時呼叫健康護照 api
                if (Parameter.getMaxDailyData()==0){
                    setCallHealthPassport();
                }else{
                    // Daily data already exists, so the health-passport call is skipped.
                    sendBroadcast("loadComplete");
                }
            }

            @Override
            public void onRequestFail(String message) {
                // Server failures and network failures both become the same "onRequestFail" state,
                // so receivers cannot tell them apart.
                sendBroadcast("onRequestFail");
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                sendBroadcast("onRequestFail");
            }
        });
    }

    /**
     * 呼叫健康護照 api
     */
    private void setCallHealthPassport() {
        String MEMEBERid;
        // Community mode sends the area member id Base64-encoded through Global.getBase64;
        // otherwise the plain member id is sent.
        if (Global.IsCommunity)
            MEMEBERid = Global.getBase64(nowMemberData.getArea_Member_Id());
        else
            MEMEBERid = nowMemberData.getMemberId();
        // On success nothing is broadcast; only the failure callback reports a state.
        ApiConnection.healthPost(MEMEBERid, new ApiConnection.OnHealthPassport() {
            @Override
            public void onRequestSuccess() {
            }

            @Override
            public void onRequestFail(String message) {
                sendBroadcast("onRequestFail");
            }
        });
    }
}
