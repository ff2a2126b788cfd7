/*
 * Uploads training raw-data records as CSV files to an FTP server and then reports them to the API
 * in batches, or deletes the local CSV folder instead. Each intent picks one path: a delete
 * request or exhibition mode clears the folder; action "CalculateNow" builds CSVs for one training
 * code; any other action goes straight to the upload path. Uploading first tests the connection,
 * then takes rawDataList either as handed over or from database records not yet uploaded, runs
 * ftpUploadCsv in the background, and calls callAPI only when every file was stored. SavePath is
 * set per intent and is read by both deletion and upload.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class UploadCSVFilesIntentService extends IntentService {

    private String TAG = UploadCSVFilesIntentService.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and can be replaced from outside through
     * putWaitUploadCSF before the service runs; setBuildCSV also replaces it with a fresh list.
     */
    private static ArrayList<ThirtyAI_RawData> waitUpload_csv_List = new ArrayList<>();
    private final String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private Context mContext;
    private final String appPageName = "com.ideabus.spoz.multiplayer";
    private final String serverRoad = "/trainingRawData";
    private String SavePath;
    private ArrayList<ThirtyAI_RawData> rawDataList = new ArrayList<>();

    /**
     * Batch size for callAPI: each API request carries at most this many records.
     */
    private int UpperLimit = 10;

    public UploadCSVFilesIntentService() {
        super("UploadCSVFilesIntent");
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 UploadCSVFiles");
    }

    public void onCreate() {
        super.onCreate();
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 onCreate");
    }

    public int onStartCommand(Intent intent , int flags , int startId) {
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 onStartCommand");
        return super.onStartCommand(intent , flags , startId);
    }

    public void onStart(Intent intent , int startId) {
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 onStart");
        super.onStart(intent , startId);
    }

    public IBinder onBind(Intent intent) {
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 onBind");
        return super.onBind(intent);
    }

    public void setIntentRedelivery(boolean enable) {
        super.setIntentRedelivery(enable);
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 onHandleIntent");
        // mContext and SavePath are assigned before any branch because setDeleteFile, uploadFTP
        // and the background task all read them.
        mContext = this;
        // Local CSV folder inside the app's private files directory; uploadFTP reads each file as
        // SavePath plus "/" plus the record's file name.
        SavePath = mContext.getFilesDir().getAbsolutePath() + "/trainingRawData";

        //intent取得傳值
        if (intent.getBooleanExtra("DELETE",false) || Global.ExhibitionMode)
            setDeleteFile();
        else {

            if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 onHandleIntent run");
            String action = intent.getAction();
            // A missing action becomes the empty string so the switch, which cannot take null,
            // falls to the default upload path.
            if (action == null)
                action = "";

            switch (action) {
                case "CalculateNow":
                    if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 CalculateNow");
                    // With no "trainCode" extra the code is 0, which is passed on to the database
                    // query unchanged.
                    long trainCode = intent.getLongExtra("trainCode", 0);
                    setBuildCSV(trainCode);
                    break;
                default:
                    if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 default");
                    getWaitUploadFiles();
            }
        }
    }
    //從DB中取得資料建立成CSV檔並上傳
    private void setBuildCSV(long trainCode){
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 setBuildCSV()");
        ThirtyAI_RawDataDB db = new ThirtyAI_RawDataDB(this);
        // Records for this training code; each one whose CSV is written successfully is queued in
        // the shared list, the rest are dropped.
        ArrayList<ThirtyAI_RawData> buildCsvList = db.getUploadTrainingCode(trainCode);
        // Replaced rather than cleared, so a list handed in earlier through putWaitUploadCSF is
        // left untouched.
        waitUpload_csv_List = new ArrayList<>();
        try {
            for (ThirtyAI_RawData thirtyAI_rawData : buildCsvList) {
                boolean saveResult = thirtyAI_rawData.setBuildCSVFile(this, thirtyAI_rawData.getFile_name(), thirtyAI_rawData.getFeatureRecords());
                if (saveResult) {
                    waitUpload_csv_List.add(thirtyAI_rawData);
                }
            }
        } finally {
            // Closed in finally so the database is released even when building a CSV throws.
            db.close();
        }
        getWaitUploadFiles();
    }
    //測試連線，成功後執行上傳程序setStartUpload
    private void getWaitUploadFiles() {
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 getWaitUploadFiles()");
        rawDataList = waitUpload_csv_List;
        rawDataList.clear(); // 這會清空 rawDataList
        // The upload only starts from the success callback; a failed test or network error is only
        // logged and nothing is uploaded for this intent.
        ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener (){

            @Override
            public void onRequestSuccess(String result) {
                setStartUpload();
            }

            @Override
            public void onRequestFail(String errorMsg) {
                if(MyVariable.deBugMode == true) Log.e(TAG, "20240817 UploadCSVFilesIntentService test connect fail： " +errorMsg  );
            }

            @Override
            public void onNetworkOrServerFailed(String errorMsg) {
                if(MyVariable.deBugMode == true) Log.e(TAG, "20240817 UploadCSVFilesIntentService test connect network fail： " +errorMsg  );
            }
        });
    }
    //删除指定路径的文件
    public void setDeleteFile(){
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 setDeleteFile");
        // listFiles returns null when the folder does not exist or is not a directory, hence the
        // check below.
        File file=new File(SavePath);
        File[] children = file.listFiles();
        if (children != null) {
            // Only direct children are removed; a subfolder that is not empty fails to delete, and
            // then the folder itself stays too.
            for (File child : children) {
                child.delete();
            }
        }
        // The folder is deleted only if it exists; a failed delete is printed, not thrown.
        if (file.exists()) {
            if (file.delete()) {
                System.out.println("file Deleted :" + SavePath);
            } else {
                System.out.println("file not Deleted :" + SavePath);
            }
        }
    }

    //執行上傳程序ftpUploadCsv
    private void setStartUpload() {
        Log.d(TAG, "20240817 setStartUpload()");
        // An empty list means nothing was handed over, so the pending records are read from the
        // database instead; a non-empty list is uploaded as is.
        if (rawDataList.size() <= 0) {
            ThirtyAI_RawDataDB db = new ThirtyAI_RawDataDB(this);
            ArrayList<ThirtyAI_RawData> unUploadList = db.getUnUploadData(); // 從資料庫取得未上傳的資料


            //篩選資料庫資料並建立CSV檔
            ArrayList<ThirtyAI_RawData> validRawDataList = new ArrayList<>();
            try {
                Iterator<ThirtyAI_RawData> unUploadDataIterator = unUploadList.iterator();
                while (unUploadDataIterator.hasNext()) {
                    ThirtyAI_RawData unUpload = unUploadDataIterator.next();
                    // 不为空且不为字串為空 且conent記錄正常建檔 表示有取得資料並且csv及產出
                    if (!unUpload.getFeatureRecords().equals("") && !unUpload.getFeatureRecords().equals("null") && unUpload.setBuildCSVFile(this, unUpload.getFile_name(), unUpload.getFeatureRecords())) {
                        validRawDataList.add(unUpload);
                    }
                }

            }finally{
                db.close(); // 確保關閉資料庫連接
            }
            // callAPI later batches over this same list, so the API receives the records that were
            // sent by FTP.
            rawDataList = validRawDataList; // 更新 rawDataList

            if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 sql rawDataList size:" + rawDataList.size());
            // The list goes in as the task's single parameter, read back as params[0] in
            // doInBackground.
            new UploadCSVFilesIntentService.ftpUploadCsv().execute(rawDataList);

        }else {
            if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 rawDataList size:" + rawDataList.size());
            new UploadCSVFilesIntentService.ftpUploadCsv().execute(rawDataList);

        }
    }
    //執行上傳FTP並關閉FTP
    private boolean uploadFTP(ArrayList<ThirtyAI_RawData> list, FTPClient ftpClient) {
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 uploadFTP()");
        // Stays true only if every file is stored; the first failure stops the loop.
        boolean allFilesUploaded = true; // 用於追蹤所有檔案是否成功上傳
        try {
            if(MyVariable.deBugMode == true) Log.d(TAG, "20240817-1 Is ready upload csv.");
            for (ThirtyAI_RawData data : list) {
                String fileName = data.getFile_name();
                String filePath = SavePath + "/" + fileName;
                if(MyVariable.deBugMode == true) Log.d(TAG, "20240817-2 upload csv file name: " + fileName);
                File localFile = new File(filePath);

                // try-with-resources closes each local file stream even when storeFile throws or
                // returns false.
                try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(localFile))) {
                    // Passive mode is set before each transfer so the client opens the data
                    // connection to the server, not the other way round.
                    ftpClient.enterLocalPassiveMode();
                    // storeFile uses the bare file name, so the file lands in the working
                    // directory chosen in doInBackground.
                    boolean result = ftpClient.storeFile(fileName, inputStream);

                    if (!result) {
                        if(MyVariable.deBugMode == true) Log.e(TAG, "20240817-2 upload failed for file: " + fileName);
                        allFilesUploaded = false; // 有任何一個檔案上傳失敗，整體狀態就標記為失敗並停止上傳
                        break;
                    }
                } catch (IOException e) {
                    if(MyVariable.deBugMode == true) Log.e(TAG, "20240817-3 error uploadFTP fail message: " + e.getMessage());
                    e.printStackTrace();
                    allFilesUploaded = false; // 當發生異常時，也將整體狀態標記為失敗並停止上傳
                    break;
                }
            }
            // 所有檔案都上傳成功，呼叫 callAPI
            if (allFilesUploaded) {
                if(MyVariable.deBugMode == true) Log.d(TAG, "20240817-4 All files uploaded successfully.");
                // Reached only after all files in the list are stored.
                callAPI();
            }

        } finally {
            try {
                // The connection is closed here; the finally in doInBackground then finds it
                // disconnected and skips its own logout.
                if (ftpClient.isConnected()) {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
            } catch (IOException e) {
                if(MyVariable.deBugMode == true) Log.e(TAG, "20240817-5 Error closing FTP connection: " + e.getMessage());
            }
        }
        // On failure the service is stopped at once; on success stopping is left to the API
        // callbacks in callAPI.
        if(!allFilesUploaded) {
            stopSelf();
        }

        return allFilesUploaded;
    }
    //分批（每批UpperLimit筆）呼叫API上傳資料
    private void callAPI() {
        if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 callAPI");
        // Ceiling division: 23 records give 23 / 10 = 2, and the remainder 3 bumps it to 3
        // batches.
        int limit = rawDataList.size() / UpperLimit; //10筆資料
        if (rawDataList.size() % UpperLimit > 0) limit++; //有除不盡的資料會偷藏在這裡，也會被我們拿到

        for (int i = 0; i < limit; i++) {
            // upper is the batch start index and down the exclusive end, so with 23 records the
            // batches cover indexes 0 to 9, 10 to 19 and 20 to 22.
            int upper = UpperLimit * i;
            int down = UpperLimit * (i + 1);
            // Clamps the last batch to the list size so get(j) stays in range.
            if (down > rawDataList.size()) down = rawDataList.size();
            ArrayList<ThirtyAI_RawData> tempRawDataList = new ArrayList<>();
            for (int j = upper; j < down; j++) {
                tempRawDataList.add(rawDataList.get(j));
            }

            // Each batch is sent as its own request, one after another, without waiting for the
            // previous reply.
            ApiConnection.setSpozRawDataList(mContext, tempRawDataList, new ApiConnection.OnSpozRawDataListListener (){

                @Override
                public void onRequestSuccess() {
                    if(MyVariable.deBugMode == true) Log.i(TAG, "20240817-4 API 3.15 Success");
                    // Every callback of every batch calls stopSelf, whatever the outcome.
                    stopSelf();
                }

                @Override
                public void onRequestFail(String errorMsg) {
                    if(MyVariable.deBugMode == true) Log.i(TAG, "20240817-5 API 3.15 Fail: " +errorMsg  );
                    stopSelf();
                }

                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    if(MyVariable.deBugMode == true) Log.i(TAG, "20240817-6 API 3.15 Network Failed: " +errorMsg  );
                    stopSelf();
                }

            });
        }
    }

    public void onDestroy() {
        if(MyVariable.deBugMode == true) Log.d(TAG, TAG + "20240817 onDestroy");
        super.onDestroy();
    }

    /**
     * Replaces the shared static list reference instead of copying entries, so later changes made
     * by the caller to that list are seen here.
     */
    public static void putWaitUploadCSF(ArrayList<ThirtyAI_RawData> waitUpload_csv_list) {
        waitUpload_csv_List = waitUpload_csv_list;
    }

    //boolean doInBackground上傳檔案到FTP 解析各種錯誤並返回上傳狀態
    private class ftpUploadCsv extends AsyncTask<ArrayList<ThirtyAI_RawData>, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(ArrayList<ThirtyAI_RawData>... params) {
            if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 ftpUploadCsv");
            boolean uploadStatus = false;
            FTPClient ftpClient = new FTPClient();
            try {
                ArrayList<ThirtyAI_RawData> list = params[0];
                // Port 21 is the standard FTP control port; the host name comes from a string
                // resource.
                ftpClient.connect(mContext.getString(R.string.api_hostname), 21);
                int replyCode = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(replyCode)) {
                    if (MyVariable.deBugMode) Log.e(TAG, "20240817 Connection failed. Reply code: " + replyCode);
                    return false;
                }
                // Credentials come from string resources; login's own return value is not used,
                // the reply code is checked instead.
                ftpClient.login(mContext.getString(R.string.passUser), mContext.getString(R.string.passWord));
                replyCode = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(replyCode)) {
                    if (MyVariable.deBugMode) Log.e(TAG, "20240817 Login failed. Reply code: " + replyCode);
                    return false;
                }
                // Must succeed before uploading, because uploadFTP stores files by bare name into
                // the current directory.
                ftpClient.changeWorkingDirectory("/public_html/trainingRawData");
                replyCode = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(replyCode)) {
                    if (MyVariable.deBugMode) Log.e(TAG, "20240817 Change directory failed. Reply code: " + replyCode);
                    return false;
                }
                // Binary mode sends the CSV bytes unchanged, without ASCII line-ending conversion.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                replyCode = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(replyCode)) {
                    if (MyVariable.deBugMode) Log.e(TAG, "20240817 Set file type failed. Reply code: " + replyCode);
                    return false;
                }
                uploadStatus = uploadFTP(list, ftpClient);

            } catch (IOException e) {
                if (MyVariable.deBugMode) Log.e(TAG, "20240817 doInBackground error: " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Also runs after the early returns, so a connection opened before a failed step
                // is still closed.
                try {
                    if (ftpClient.isConnected()) {
                        ftpClient.logout();
                        ftpClient.disconnect();
                    }
                } catch (IOException e) {
                    if (MyVariable.deBugMode) Log.e(TAG, "20240817 ftpClient close error: " + e.getMessage());
                }
            }
            return uploadStatus;
        }

        @Override
        protected void onPostExecute(Boolean isUpload) {
            if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 ftpUploadCsv onPostExecute: " + (isUpload ? "Success" : "Failed"));
            // The result is only logged; calling the API and stopping the service already happened
            // inside doInBackground.
            if (isUpload) {
                if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 ftpClient Success");
            } else {
                if(MyVariable.deBugMode == true) Log.d(TAG, "20240817 ftpClient fail");
            }
        }
    }



}
