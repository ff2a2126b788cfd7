/*
 * Decides whether the signed-in user or current member is due for a detection, uploads stored
 * detection records and pulls cloud records, with the action chosen by the "DOING" extra of each
 * intent. onHandleIntent first loads the login and member data into fields, reads the stored
 * status row for that member code, then branches. The branches call helpers that query or post
 * through ApiConnection and finish their work in asynchronous callbacks, which read those same
 * fields. The spozDetectRecordDB field is shared by the upload helpers: it is opened before an
 * upload starts and closed by whichever callback ends the work. Every outcome is reported through
 * sendBroadcast, which posts nothing for NoDetect.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.DetectionStatusData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SPOZCloudDetectRecordData;
import com.belnezo.spoz.data.SPOZDetectRecordData;
import com.belnezo.spoz.db.DetectStatusDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SPOZDetectRecordDB;
import com.belnezo.spoz.db.SPOZDetectTableDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

/**
 * As an IntentService, intents are queued and handled one at a time on a worker thread, so the
 * fields below hold the values from the intent most recently handled.
 */
public class DetectStateService extends IntentService {
    /**
     * Only NoDetect is silent; sendBroadcast posts the same reminder for the other three values.
     */
    public enum DetectType {
        NoDetect,
        FirstDetect,
        ThreeMonthDetect,
        AbilityDecreasedDetect
    }

    private String TAG = "DetectStateService";

    /**
     * Set in onHandleIntent on every pass; getLatestDetectRecords, getAPIDetect and their
     * callbacks read these, so they rely on onHandleIntent having filled them first.
     */
    private MemberData memberData = null;
    private LoginData loginData = null;
    /**
     * Shared connection for the upload helpers; callbacks check IsBaseDBClose before using it
     * because an earlier step may already have closed it.
     */
    private SPOZDetectRecordDB spozDetectRecordDB = null;
    /**
     * Static, so it stays set across intents in the process. It is set when a queued upload starts
     * and cleared when that chain ends or fails. Only "UploadAllDetectsResult" checks it;
     * "ReUploadAllDetectsResult" starts an upload regardless.
     */
    private static boolean IsLockUploadDetect = false;

    @Deprecated
    public DetectStateService() {
        super("DetectStateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startid) {
        // Passing through to the superclass is what queues the intent for onHandleIntent.
        if (MyVariable.deBugMode) Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flag, startid);


    }

    @Override
    public void onStart(Intent intent, int startid) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStart");
        super.onStart(intent, startid);


    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode) Log.d(TAG, "onBind");
        return super.onBind(intent);

    }

    /**
     * Resolves who the request is for, loads that member's status row, then runs the one branch
     * that matches the "DOING" value.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //取得執行動作
        String activity_str = intent.getStringExtra("DOING");
        // Key for the status row: the encoded member code in community mode, the encoded account
        // otherwise.
        String member_code = "";

        // Both modes return early when not logged in; community mode also returns when there is no
        // current member, while the other mode carries on with memberData as returned.
        if (Global.IsCommunity) {
            LoginDataDB loginDataDb = new LoginDataDB(this);
            if (!loginDataDb.isLogin()) {
                loginDataDb.close();
                return;
            }
            loginData = loginDataDb.getData();
            loginDataDb.close();

            MemberDataDB memberDB = new MemberDataDB(this);
            memberData = memberDB.getCurrentMember();
            memberDB.close();

            if (memberData == null) return;
            member_code = memberData.getMemberCode_Encode();
        } else {
            LoginDataDB loginDataDb = new LoginDataDB(this);
            if (!loginDataDb.isLogin()) {
                loginDataDb.close();
                return;
            }
            loginData = loginDataDb.getData();
            loginDataDb.close();
            member_code = loginData.getAccount_Encode();//有沒有編碼的差別

            MemberDataDB memberDB = new MemberDataDB(this);
            memberData = memberDB.getCurrentMember();
            memberDB.close();
        }

        DetectStatusDB detectStatusDB = new DetectStatusDB(this);
        // Loaded before the dispatch so both status branches can compare its next date against the
        // clock.
        DetectionStatusData detectionStatusData = detectStatusDB.getMemberDetectionStatus(member_code);
        if (activity_str.contentEquals("DetectionStatus")) {//檢測狀態
            // A next date of 0 means no date is known yet, for example right after
            // "CreateDetection" stored one, so the server is asked instead.
            if (detectionStatusData.getNext_Detect_Date() == 0) {
                // In community mode a row with an empty account is first stored under this account
                // and member code, giving the later server update a row to match.
                if (Global.IsCommunity && detectionStatusData.getMember_Account().contentEquals("")) {
                    detectionStatusData.setMember_Account(loginData.getAccount_Encode());
                    detectionStatusData.setMember_Code(member_code);
                    detectStatusDB.insertData(detectionStatusData);
                }
                callIdeabusCould();
            } else {
                //確認已達到下次檢測時間
                if (detectionStatusData.getNext_Detect_Date() < System.currentTimeMillis()) {
                    this.sendBroadcast(DetectType.ThreeMonthDetect);
                } else {
                    this.sendBroadcast(DetectType.NoDetect);
                }

                // Even with a local date, the server is queried again when the row reports no
                // updated inspection date.
                if (!detectionStatusData.haveUpdateInspectionDate()) {
                    callIdeabusCould();
                }
            }
        } else if (activity_str.contentEquals("NoDetectionInfo")) {
            // Same decision as "DetectionStatus", except that no row is inserted when the date is
            // 0.
            if (detectionStatusData.getNext_Detect_Date() == 0) {
                //發出指令，查詢下次檢測時間
                callIdeabusCould();
            } else {
                //確認已達到下次檢測時間
                if (detectionStatusData.getNext_Detect_Date() < System.currentTimeMillis()) {
                    this.sendBroadcast(DetectType.ThreeMonthDetect);
                } else {
                    this.sendBroadcast(DetectType.NoDetect);
                }

                if (!detectionStatusData.haveUpdateInspectionDate()) {
                    callIdeabusCould();
                }

            }

        } else if (activity_str.contentEquals("CreateDetection")) {//"檢測基本資料"
            //建立一個相對應的帳號資料
            //存入帳號SQL
            detectionStatusData.setMember_Account(loginData.getAccount_Encode());
            // The new row gets next date 0, so the next status request goes to the server rather
            // than trusting a local date.
            detectionStatusData.setMember_Code(member_code);
            detectionStatusData.setNext_Detect_Date(0);
            detectionStatusData.setLast_Inspection_Date(MyVariable.GatDate());
            detectStatusDB.insertData(detectionStatusData);
            this.sendBroadcast(DetectType.FirstDetect);
        } else if (activity_str.contentEquals("CheckUnUpload")) {
            //確認有是否有檢測資料沒上傳或是沒辦法上傳的資料
            SPOZDetectRecordDB spozDetectRecordDB = new SPOZDetectRecordDB(this);

            // This local instance is separate from the shared field; the items are read even off
            // Wi-Fi, but only passed on when Wi-Fi is up.
            ArrayList<SPOZDetectRecordData> detectData = spozDetectRecordDB.getUnUploadItem();

            if (MyVariable.getWifiState(this)) {
                //WIFI網路環境中
                for (SPOZDetectRecordData tmpDetect : detectData) {
                    this.setUploadDetectResult(tmpDetect);
                }
            }
            spozDetectRecordDB.close();
        } else if (activity_str.contentEquals("UploadAllDetectsResult")) {
            //上傳完整性資料
            if (!IsLockUploadDetect) {
                // Skipped while a queued upload chain is still running.
                this.setUploadMineDetect();
            }
        } else if (activity_str.contentEquals("UploadNewestDetectResult")) {
            //僅上傳最新一筆檢測資料
            this.setUploadNewestDetects();
        } else if (activity_str.contentEquals("LatestDetectRecords")) {
            this.getLatestDetectRecords();
        } else if (activity_str.contentEquals("ReUploadAllDetectsResult")) {
            this.setUploadMineDetect();
        }

        // Callbacks started above open their own DetectStatusDB, so closing this one does not
        // affect them.
        detectStatusDB.close();
    }

    /**
     * Fetches cloud records and stores them locally, keyed by member code in community mode and by
     * encoded account otherwise; outside community mode the code sent is empty.
     */
    private void getLatestDetectRecords() {
        String code = "";

        String email = this.loginData.getAccount_Encode();
        if (Global.IsCommunity) {
            code = this.memberData.getMemberCode_Encode();
        }

        String member_code = code;
        ApiConnection.getSPOZ_DetectionRecord(email, code, new ApiConnection.OnSPOZDetectRecordResponse() {
            @Override
            public void onRequestSuccess(long detectCount,ArrayList<SPOZCloudDetectRecordData> recordData) {
                SPOZDetectTableDB spozDetectTableDB_ = new SPOZDetectTableDB(DetectStateService.this);
                if (Global.IsCommunity){
                    spozDetectTableDB_.insertMultipleData(recordData,detectCount,member_code);
                } else {
                    spozDetectTableDB_.insertMultipleData(recordData,detectCount,email);
                }
                spozDetectTableDB_.close();
            }

            @Override
            public void onRequestFail(int ErrCode, String ErrMsg) {
                // Failures are only logged; nothing is stored.
                Log.e(TAG, ErrMsg);
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                Log.e(TAG, message);
            }
        });
    }

    private void setUploadDetectResult(SPOZDetectRecordData tmpDetect) {
        String email = "";
        String code = "";
        if (Global.IsCommunity) {
            email = this.loginData.getAccount_Encode();
            code = tmpDetect.getMember_Code();
        } else {
            email = this.loginData.getAccount_Encode();
        }
    }

    /**
     * Without Wi-Fi the server is not asked, and the first-detection reminder is posted directly.
     */
    private void callIdeabusCould() {
        //呼叫IdeabusCould WIFI連接中
        if (MyVariable.getWifiState(this)) {
            this.getAPIDetect();
        } else {
            this.sendBroadcast(DetectType.FirstDetect);
        }
    }

    /**
     * Community mode sends the encoded member code as the email with mode "spoz_community";
     * otherwise the encoded account with mode "spoz". That same value becomes the member code of
     * any stored row.
     */
    private void getAPIDetect() {
        String mode = "spoz";
        String email = "";
        if (Global.IsCommunity) {
            email = this.memberData.getMemberCode_Encode();
            mode = "spoz_community";
        } else {
            email = this.loginData.getAccount_Encode();
        }
        if (MyVariable.deBugMode) Log.d("20220415", "email:" + email);
        final String member_email = email;
        ApiConnection.getDetectionStatus(email, mode, new ApiConnection.OnDetectionStatus() {
            @Override
            public void onRequestSuccess(DetectionStatusData detectionStatusData_) {
                DetectStatusDB detectStatusDB = new DetectStatusDB(DetectStateService.this);

                // Not needed: the server's next date is saved with today as the last inspection
                // date, and NoDetect posts nothing.
                if (!detectionStatusData_.IsNeedDetect()) {
                    detectionStatusData_.setMember_Account(loginData.getAccount_Encode());
                    detectionStatusData_.setMember_Code(member_email);
                    detectionStatusData_.setNext_Detect_Date(detectionStatusData_.getNextDetectDateMillis());
                    detectionStatusData_.setLast_Inspection_Date(MyVariable.GatDate());
                    detectStatusDB.insertData(detectionStatusData_);
                    DetectStateService.this.sendBroadcast(DetectType.NoDetect);
                } else {


                    // Needed: the next date is set only on the response object, which this branch
                    // does not insert; the stored row is updated through DetectStatusDB instead.
                    detectionStatusData_.setNext_Detect_Date(System.currentTimeMillis());
                    if (Global.IsCommunity) {
                        detectStatusDB.setUpdateNext_Detect_DateCommunity(loginData.getAccount_Encode(), member_email);
                    } else {
                        detectStatusDB.setUpdateNext_Detect_Date(member_email);
                    }
                    // Mode "2" maps to AbilityDecreasedDetect, "1" to FirstDetect, and any other
                    // value to ThreeMonthDetect.
                    if (detectionStatusData_.getDetect_mode().contentEquals("2")) {
                        DetectStateService.this.sendBroadcast(DetectType.AbilityDecreasedDetect);
                    } else if (detectionStatusData_.getDetect_mode().equals("1")) {
                        DetectStateService.this.sendBroadcast(DetectType.FirstDetect);
                    } else {
                        DetectStateService.this.sendBroadcast(DetectType.ThreeMonthDetect);
                    }
                }
                detectStatusDB.close();
            }

            @Override
            public void onRequestFail(String error) {
                // A failed query is reported as NoDetect, so no reminder appears.
                DetectStateService.this.sendBroadcast(DetectType.NoDetect);
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                DetectStateService.this.sendBroadcast(DetectType.NoDetect);
            }
        });
    }

    /**
     * Uploads only the newest record not yet uploaded. If none exists, the shared DB is closed at
     * once; on Wi-Fi the upload callback closes it; off Wi-Fi the body-part flags are set locally
     * and it is closed here.
     */
    private void setUploadNewestDetects() {
        //僅上傳最新一筆資料
        //找尋有未上傳的資料紀錄
        if (this.getOpenSpozDetectRecordDB()) {
            SPOZDetectRecordData newestData = spozDetectRecordDB.getUnUploadNewestItem();
            if (newestData == null) spozDetectRecordDB.close();

            if (newestData != null) {
                //WIFI網路環境中
                if (MyVariable.getWifiState(this)) {
                    setUploadDetectToCould(newestData);
                } else {
                    if (!this.spozDetectRecordDB.IsBaseDBClose()) {
                        if (Global.IsCommunity) {
                            //設定資料為有開啟(自身的檢測項目)的身體部位
                            String member_code = newestData.getMember_Code();
                            //"開啟"該身體部位
                            this.spozDetectRecordDB.setCommunityOtherBodyPartsUnEnable(member_code, newestData.getTraining_Code(),
                                    newestData.getBody_Parts(), newestData.getAction_Id());
                        } else {
                            //設定資料為有開啟(自身的檢測項目)的身體部位
                            //"開啟"該身體部位
                            this.spozDetectRecordDB.setOtherBodyPartsUnEnable(newestData.getTraining_Code(),
                                    newestData.getBody_Parts(), newestData.getAction_Id());
                        }
                        this.spozDetectRecordDB.close();
                    }
                }
            }
        }
    }

    /**
     * Runs only on Wi-Fi. With records pending it sets the lock and leaves the DB open for the
     * chain, which closes it at the end; with none it closes it now.
     */
    private void setUploadMineDetect() {
        //WIFI網路環境中
        if (MyVariable.getWifiState(this)) {
            //找尋有未上傳的資料紀錄
            if (this.getOpenSpozDetectRecordDB()) {
                ArrayList<SPOZDetectRecordData> detectArray = spozDetectRecordDB.getUnUploadItem();

                if (detectArray.size() > 0) {
                    IsLockUploadDetect = true;
                    this.setUploadDetectsToCould(detectArray);
                } else {
                    spozDetectRecordDB.close();
                }
            }
        }
    }

    /**
     * All three outcomes update the body-part flags, but only success marks the record as
     * uploaded, so a failed record stays in the un-uploaded set.
     */
    private void setUploadDetectToCould(SPOZDetectRecordData objData) {
        ApiConnection.setSpoz_Detection(objData, new ApiConnection.OnSPOZDetectResponse() {
            @Override
            public void onRequestSuccess(SPOZDetectRecordData objData) {
                if (!spozDetectRecordDB.IsBaseDBClose()) {
                    spozDetectRecordDB.setFinishUpload(objData.getTraining_Code(), objData.getMember_Code());
                    //設定資料為有開啟(自身的檢測項目)的身體部位
                    setBodyPartsUnEnable(objData);
                    spozDetectRecordDB.close();
                }
            }

            @Override
            public void onRequestFail(int errCode, String error) {
                if (!spozDetectRecordDB.IsBaseDBClose()) {
                    setBodyPartsUnEnable(objData);
                    spozDetectRecordDB.close();
                }
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                if (!spozDetectRecordDB.IsBaseDBClose()) {
                    setBodyPartsUnEnable(objData);
                    spozDetectRecordDB.close();
                }
            }
        });
    }

    /**
     * Community mode narrows the update by member code; the other mode uses training code, body
     * part and action only.
     */
    private void setBodyPartsUnEnable(SPOZDetectRecordData data) {
        if (Global.IsCommunity) {
            spozDetectRecordDB.setCommunityOtherBodyPartsUnEnable(data.getMember_Code(), data.getTraining_Code(),
                    data.getBody_Parts(), data.getAction_Id());
        } else {
            spozDetectRecordDB.setOtherBodyPartsUnEnable(data.getTraining_Code(),
                    data.getBody_Parts(), data.getAction_Id());
        }
    }


    /**
     * Uploads the head of the list. On success it marks that record, removes it from the caller's
     * list and recurses on the rest, so three records cost three sequential requests and the lock
     * clears after the third success. Any failure stops the chain, leaves the remaining records
     * un-uploaded and releases the lock.
     */
    private void setUploadDetectsToCould(final ArrayList<SPOZDetectRecordData> objDataList) {
        ApiConnection.setSpoz_Detection(objDataList.get(0), new ApiConnection.OnSPOZDetectResponse() {
            @Override
            public void onRequestSuccess(SPOZDetectRecordData objData) {
                // Reopens the shared DB if another path closed it between two steps of the chain.
                if (DetectStateService.this.getOpenSpozDetectRecordDB()) {
                    DetectStateService.this.spozDetectRecordDB.setFinishUpload(objData.getTraining_Code(), objData.getMember_Code());

                    //移除	已上傳存檔、並確認是否還有其他[檔案]需要上傳
                    objDataList.remove(0);
                    if (objDataList.size() > 0) {//這次成功後，又繼續還有東西要上傳
                        //繼續如次要求API
                        DetectStateService.this.setUploadDetectsToCould(objDataList);
                    } else {
                        IsLockUploadDetect = false;
                        DetectStateService.this.spozDetectRecordDB.close();
                    }
                }
            }

            @Override
            public void onRequestFail(int errCode, String error) {
                IsLockUploadDetect = false;
                if (!DetectStateService.this.spozDetectRecordDB.IsBaseDBClose())
                    DetectStateService.this.spozDetectRecordDB.close();
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                IsLockUploadDetect = false;
                if (!DetectStateService.this.spozDetectRecordDB.IsBaseDBClose())
                    DetectStateService.this.spozDetectRecordDB.close();
            }
        });
    }

    /**
     * Reuses the shared connection while it is open and creates a new one when it is missing or
     * closed. It returns true on every path, so the callers' checks always pass.
     */
    private boolean getOpenSpozDetectRecordDB() {
        boolean result_ = true;

        if (spozDetectRecordDB == null) {
            spozDetectRecordDB = new SPOZDetectRecordDB(this);
        } else {
            if (spozDetectRecordDB.IsBaseDBClose())
                spozDetectRecordDB = new SPOZDetectRecordDB(this);
        }

        return result_;
    }

    /** A due detection is put up as the reminder on the screen in front (Global posts it to that screen). */
    private void sendBroadcast(final DetectType enumResult) {
        // NoDetect returns here, so callers can report every outcome through this one method.
        if (enumResult == DetectType.NoDetect)
            return;
        // Posted to the main looper so the reminder flag is set on the main thread rather than on
        // the worker or callback thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Global.setNeedShowDetectToast(true, getString(R.string.detect_remind_msg));
            }
        });
    }


}
