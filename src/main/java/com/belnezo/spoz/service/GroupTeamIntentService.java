/*
 * Syncs the group team list on each intent and reports the outcome as local broadcasts whose
 * action is the TAG string and whose "states" extra names the result. When the network check
 * passes, it always requests the full first list, stores the rows, and then downloads their
 * pictures through the DB's callback. The DB is opened on the handler thread and closed inside
 * whichever callback ends the request. The UPDATE extra, true by default, decides whether any
 * broadcast is sent for that intent.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.db.GroupTeamDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.BaseUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GroupTeamIntentService extends IntentService {

    /**
     * Doubles as the broadcast action, so receivers must match this string.
     */
    private String TAG = "GroupTeamIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Stays false until onHandleIntent reads the UPDATE extra. While it is false,
     * sendBroadcast(String) does nothing; the async callbacks pass their own request's value.
     */
    private boolean needBroadcast = false;

    public GroupTeamIntentService() {
        super("GroupTeamIntent");
    }

    @Override
    public void onCreate() {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    private void init() {

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

    }

    /**
     * Reads the field at call time, so it reflects the latest intent handled.
     */
    private void sendBroadcast(String states) {
        sendBroadcast(states, needBroadcast);
    }

    /**
     * The parameter shadows the field, so callbacks can pass the value captured for their own
     * request.
     */
    private void sendBroadcast(String states, boolean needBroadcast) {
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
     * These lifecycle overrides only log in debug mode and then delegate to IntentService.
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
        // Captured so that callbacks finishing after a later intent still follow this request's
        // setting.
        final boolean requestBroadcast = needBroadcast;
        if (MyVariable.deBugMode)
            Log.d(TAG, "同步3.6專區列表 onHandleIntent");

        if (getNetworkState()) {

            // Not closed in this method. Each callback path below closes it, so it stays open
            // until the request reports back.
            final GroupTeamDataDB groupTeamDataDB = new GroupTeamDataDB(this);

            // The row count is only logged, and this path does not branch on existing data the way
            // the group list sync does.
            if (MyVariable.deBugMode)
                Log.d("測試", "groupTeamDataDB Size=" + groupTeamDataDB.getAllDataSize());

                ApiConnection.getFirstGroupTeam(new ApiConnection.OnFirstGroupTeamListener() {
                    @Override
                    public void onRequestSuccess(ArrayList<GroupTeamData> data) {

                        if (MyVariable.deBugMode)
                            Log.d("測試list", "Size=" + data.size());

                        if (groupTeamDataDB.insertMultipleData(data)) {
                            // Picture downloads start only after the rows were stored.
                            groupTeamDataDB.downloadAllPic1(new GroupTeamDataDB.DownloadCallback() {
                                @Override
                                public void loadComplete() {
                                    sendBroadcast("loadComplete", requestBroadcast);
                                    // On success the DB is closed here, after the loadComplete
                                    // broadcast.
                                    groupTeamDataDB.close();
                                }

                                @Override
                                public void onNetworkOrServerFailed() {
                                    sendBroadcast("showTryAgain", requestBroadcast);
                                    groupTeamDataDB.close();
                                }
                            });
                        } else {
                            // The insert failed, so the DB is closed and no state is broadcast,
                            // and a listener waiting for this request receives nothing.
                            groupTeamDataDB.close();
                        }

                    }

                    @Override
                    public void onRequestFail(String message) {
                        if (MyVariable.deBugMode)
                            Log.d("測試synchronizeGroupTeam", "onRequestFail=" + message);
                        sendBroadcast("showTryAgain", requestBroadcast);
                        groupTeamDataDB.close();
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        if (MyVariable.deBugMode)
                            Log.d("測試synchronizeGroupTeam", "onNetworkOrServerFailed=" + message);
                        sendBroadcast("showTryAgain", requestBroadcast);
                        groupTeamDataDB.close();
                    }
                });

        } else {
            // Uses the field, which was already set from this intent above.
            sendBroadcast("showTryAgain");
        }


    }

    /**
     * Global.IsTOP forces true whatever the connectivity check returns.
     */
    public boolean getNetworkState() {
        boolean NetworkIsOK = BaseUtils.isNetworkAvailable(this);

        if (Global.IsTOP)
            NetworkIsOK = true;

        return NetworkIsOK;
    }

    @Override
    public void onDestroy() {
        if(MyVariable.deBugMode)
            Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
