/*
 * Runs as a background intent service that keeps per-member fourteen-day offline training courses
 * in step with the server. It fetches course file locations, downloads each file into the
 * logged-in user's folder and parses its JSON content into fourteen-day rows; it also shows
 * today's course and uploads pending offline records. Each intent takes one branch, chosen by its
 * DOING extra, after exhibition, app-type and login checks have set up savePath and the app name.
 * The entry point, the download task and the write helper share waitDownloadItem,
 * nextUpdateTimestamps, preCourse and the lazily opened database helpers. The bundled preset must
 * be loaded into preCourse before any downloaded file is written, because every written day also
 * stores the preset day at the same index.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.FourteenDayCourseData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.CoursePathCSVDB;
import com.belnezo.spoz.db.FourteenDayCourseDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.OfflineCourseDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DownloadUtil;

/**
 * 離線課程存取服務
 */
public class DownloadAiOfflineCoursesService extends IntentService {
    /**
     * Literal package folder name that every offline-course path is built from; it is not read
     * from the running app.
     */
    private String appPageName = "com.ideabus.spoz.multiplayer";
    /**
     * Relative folder under SDCardRoot; savePath appends the logged-in user's decoded name to it.
     */
    private String path = "/Android/data/" + appPageName + "/files/" + "OfflineCourses/";
    /**
     * Captured when the service object is created; on Android Q and later, onHandleIntent replaces
     * it with the app-specific external files directory before any path is built.
     */
    private String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Holds the app name chosen in onHandleIntent, either spoz or spoz_community.
     */
    private String now_app_name = "";
    /**
     * Per-user folder where downloaded course files are saved and later read back by setWriteSQL;
     * it is set again on each handled intent.
     */
    private String savePath;
    private LoginData loginData;
    /**
     * Database helpers are opened lazily by whichever branch needs them, and closed at the end of
     * a check, an upload run or a download batch.
     */
    private CoursePathCSVDB coursePathCSVDB;
    private FourteenDayCourseDB fourteenDayCourseDB;
    private OfflineCourseDB offlineCourseDB;
    private Config config;
    /**
     * Rows still to be downloaded; the download task holds this same list object, and setWriteSQL
     * clears it after processing a file that exists.
     */
    private ArrayList<CoursePathCSVData> waitDownloadItem = new ArrayList<>();
    /**
     * Starts at the list size and drops by one for each successful download.
     */
    private int waitDownloadCount = 0;
    /**
     * Deadline in milliseconds read from Config; downloadFinishUpdateTimestamps writes it into
     * each row after a successful write.
     */
    private long nextUpdateTimestamps = 0;

    /**
     * Cache of the bundled preset days in file order, filled by getPreCourse and indexed by
     * getPreCourseTrainingContent.
     */
    private ArrayList<FourteenDayCourseData> preCourse = new ArrayList<>();

    /**
     * IntentService needs a worker name; the platform creates the service through this no-argument
     * constructor.
     */
    public DownloadAiOfflineCoursesService() {
        super("DownloadAiOfflineCourses");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Exits early in exhibition
     * mode, for app types 2 and 5, and when nobody is logged in; otherwise it builds savePath,
     * picks the app name and dispatches on the DOING extra, which must be present because
     * contentEquals is called on it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String app_name;
        // 展覽模式就不儲存
        if (Global.ExhibitionMode) return;
        String now_app = getString(R.string.spoz_type);

        if (now_app.contentEquals("2") || now_app.contentEquals("5"))
            return;

        String doing = intent.getStringExtra("DOING");
        // From Q on, files go under getExternalFilesDir, so savePath ends up inside the
        // app-specific directory rather than the shared storage root.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            SDCardRoot = getExternalFilesDir(null).getAbsolutePath();
        LoginDataDB loginDataDB = new LoginDataDB(this);

        // The login database is closed on both paths, whether the method returns or continues.
        if (!loginDataDB.isLogin()) {
            loginDataDB.close();
            return;
        }

        loginData = loginDataDB.getData();
        loginDataDB.close();

        // Example: with root /r and decoded name u1, savePath is
        // /r/Android/data/com.ideabus.spoz.multiplayer/files/OfflineCourses/u1.
        savePath = SDCardRoot + path + loginData.getName_Decode();
        // Creates the folders down to OfflineCourses; the boolean result is not used here.
        buildPathCheck();
        // Type 1 selects the single-player course set; every other type that reaches this point
        // uses the community set.
        if (!now_app.contentEquals("1"))
            app_name = "spoz_community";// 社群版
        else
            app_name = "spoz";//單人版

        now_app_name = app_name;
        config = Config.getInstance(this);
        // setDownloadOfflineCourses reads this again before any row is stamped, so this first
        // value is a starting point only.
        nextUpdateTimestamps = config.getNextCallDownloadOfflineDays();
        if (doing.contentEquals("download")) {
            // 取得/下載課程
            setDownloadCourse(app_name);
            // 設定系統紀錄為離線的資料
            config.setLastOfflineDays(true);
            // Loads the preset cache that setWriteSQL pairs with each downloaded day.
            getPreCourse();
        } else if (doing.contentEquals("readItem")) {
            // 讀取DB裡判斷該用預設還是歷程的資料
            config.setLastOfflineDays(false);
            readUserCourse(app_name);
        } else if (doing.contentEquals("uploadItem")) {
            // Uploads unsent offline records in batches until none remain or marking a batch
            // fails.
            setUploadOfflineCourse(app_name);
        } else if (doing.contentEquals("checkDownload")) {
            //取得離線的14天課程
            getPreCourse();
            // getPreCourse runs first so the preset cache is filled before any retried file is
            // written.
            setCheckCourseDownloadState();
        }
    }

    /**
     * Creates the three nested folders one level at a time. The result comes from the last mkdirs
     * call made, and is false when all three folders already existed.
     */
    private boolean buildPathCheck() {
        boolean buildCheck = false;
        File new_dir = new File(SDCardRoot + "/Android/data/" + appPageName);
        if (!new_dir.exists())
            buildCheck = new_dir.mkdirs();
        new_dir = new File((SDCardRoot + "/Android/data/" + appPageName + "/files"));
        if (!new_dir.exists())
            buildCheck = new_dir.mkdirs();
        new_dir = new File((SDCardRoot + "/Android/data/" + appPageName + "/files/OfflineCourses"));
        if (!new_dir.exists())
            buildCheck = new_dir.mkdirs();

        return buildCheck;
    }

    // 取得單人或社群的課程資料
    public void setDownloadCourse(String app_name) {
        // Opened before the request so setWriteSQL can insert rows once files arrive.
        fourteenDayCourseDB = new FourteenDayCourseDB(this);
        ApiConnection.getAiOfflineCourse(this, app_name, new ApiConnection.OnGetAiOfflineCourse() {
            @Override
            public void onRequestSuccess(ArrayList<CoursePathCSVData> data) {
                // Replaces, rather than appends to, any earlier pending list; the count follows
                // its size.
                DownloadAiOfflineCoursesService.this.waitDownloadItem = data;
                DownloadAiOfflineCoursesService.this.waitDownloadCount = waitDownloadItem.size();
                // Taken before the deadline is moved; insertMultipleData stores it with each row.
                long now_timeStamps = System.currentTimeMillis();
                // 記下下次可下載課程的時間
                setDownloadFinishThanUpdateDownloadTime();
                // 將更新時間拿出後續使用
                nextUpdateTimestamps = config.getNextCallDownloadOfflineDays();
                if (coursePathCSVDB == null)
                    coursePathCSVDB = new CoursePathCSVDB(DownloadAiOfflineCoursesService.this);

                // Rows are stored with the fetch time before any file is downloaded.
                coursePathCSVDB.insertMultipleData(data, now_timeStamps);
                if (MyVariable.deBugMode) Log.d("202110", "下載課程");
                // Starts the batch with the full list just received.
                setDownloadOfflineCourses();

            }

            @Override
            public void onRequestFail(String message) {
                // Failures are only logged, leaving the deadline and the pending list as they
                // were.
                if (MyVariable.deBugMode) Log.e("202108", "getAiOfflineCourse fail : " + message);
            }

            @Override
            public void onNetworkOrServerFailed(String error_msg) {
                if (MyVariable.deBugMode)
                    Log.e("202108", "getAiOfflineCourse Network fail : " + error_msg);
            }
        });
    }

    // 檢查有沒有在期限內、下載失敗的資料、下載成功但寫入DB失敗的
    public void setCheckCourseDownloadState() {
        if (coursePathCSVDB == null) {
            coursePathCSVDB = new CoursePathCSVDB(DownloadAiOfflineCoursesService.this);
        }
        long nowTimeStamps = System.currentTimeMillis();
        // Asks the database for the rows still pending at the current time; the download task then
        // works from this list.
        waitDownloadItem = coursePathCSVDB.getUnDownloadCourseCSV(nowTimeStamps);
        waitDownloadCount = waitDownloadItem.size();
        if (waitDownloadCount > 0) {
            // setWriteSQL inserts through this helper, so it must exist before the task starts.
            if (fourteenDayCourseDB == null)
                fourteenDayCourseDB = new FourteenDayCourseDB(this);

            if (MyVariable.deBugMode) Log.d("202110", "檢查課程是不是都有載完");
            setDownloadOfflineCourses();
        } else {
            if (MyVariable.deBugMode) Log.d("202110", "檢查課程都有載完");
            // Nothing is pending, so the helper opened above is closed here.
            coursePathCSVDB.close();
        }

    }

    // 判斷是不是可以讓使用者下載最新課程了，不是的話要等期限過了再說
    private boolean getNeedDownloadNewestCourse() {
        // Requires the time to be strictly later than the stored deadline; at the exact deadline
        // millisecond it still returns false.
        long nowtime = System.currentTimeMillis();
        long nextdownloadtime = config.getNextCallDownloadOfflineDays();
        return nowtime > nextdownloadtime;
    }

    // 設定取得下次能下載的時間期限點
    private void setDownloadFinishThanUpdateDownloadTime() {
        // 下次可下載的時間為14天後
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the month and year; for example, December 25 plus 14 days
        // gives January 8 of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, 14);
        long next_download_time = calendar.getTimeInMillis();
        // Overwrites any earlier deadline, even one further in the future.
        config.setNextCallDownloadOfflineDays(next_download_time);

    }

    // 讀取現在使用者的課程資料
    public void readUserCourse(String app_name) {
        if (fourteenDayCourseDB == null)
            fourteenDayCourseDB = new FourteenDayCourseDB(this);
        if (offlineCourseDB == null)
            offlineCourseDB = new OfflineCourseDB(DownloadAiOfflineCoursesService.this);

        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        MemberData nowMemberData = memberDataDB.getCurrentMember();
        memberDataDB.close();
        String now_member_id = "";
        // Community builds key rows by the area member id and other builds by the member id; both
        // the lookup and the default load use this key.
        if (Global.IsCommunity)
            now_member_id = nowMemberData.getArea_Member_Id();
        else
            now_member_id = nowMemberData.getMemberId();

        // Days read offline since the last download; getTodayOfflineCourse maps it onto the
        // 14-day cycle.
        int lastDays = config.getLastOfflineDays();
        // A false result means no stored day matched, which leads to the default-course prompt.
        boolean hasData = fourteenDayCourseDB.getTodayOfflineCourse(nowMemberData.getMemberCode_Encode(), now_member_id, lastDays);

        if (!hasData) {
            // 沒有課程資料，詢問是否讀取預設課程
            setToastNoDefaultOfflineCourse(nowMemberData, now_member_id);

        } else {
            // 讀取今天課程的完成狀態
            offlineCourseDB.getTodayCourseFinish(now_member_id);

        }

    }

    // 取得預設值，用在寫入DB與ToastDialog
    private void setToastNoDefaultOfflineCourse(MemberData nowMemberData, String now_member_id) {
        // Shown on the activity held in MyVariable.NowActivity, so an activity must be set there.
        // The left option loads the bundled default; the right one opens Wi-Fi settings with
        // request code 202109, so the activity can handle the return.
        MyAlert.showCommonTwoOptionsAlert(MyVariable.NowActivity, "no Data",
                "沒有預設課程", "讀取預設",
                "wifi設定", 17,
                new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean isLeft) {
                        if (isLeft) {
                            setReadDefaultOfflineCourse(nowMemberData, now_member_id);
                        } else {
                            MyVariable.NowActivity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 202109);
                        }
                    }
                });
    }

    // 讀取預設檔並直接先寫入到存放歷程資料的資料中
    private void setReadDefaultOfflineCourse(MemberData nowMemberData, String now_member_id) {
        // Reads the raw preset_spoz resource whole, then treats it as a JSON array whose first
        // element holds a data list of per-app entries.
        Resources myResources = getResources();
        InputStream inputStream = myResources.openRawResource(R.raw.preset_spoz);

        BufferedReader bufferedReader;
        StringBuilder sb = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            bufferedReader.close();
            String result = sb.toString();
            // 使用json處理
            JSONArray mainArr = new JSONArray(result);
            // Only the first top-level element is used; any further elements are ignored.
            JSONObject mainObj = mainArr.getJSONObject(0);
            JSONArray list = mainObj.getJSONArray("data");

            for (int a = 0; a < list.length(); a++) {
                JSONObject listObj = list.getJSONObject(a);
                String getApp = listObj.getString("app_name");
                // Every entry for either app name is inserted, not only the one for the running
                // app, and each day gets training_sort i + 1, starting at 1.
                if (getApp.contentEquals("spoz") || getApp.contentEquals("spoz_community")) {
                    JSONArray daily_training_list = listObj.getJSONArray("daily_training_list");
                    for (int i = 0; i < daily_training_list.length(); i++) {
                        FourteenDayCourseData data = new FourteenDayCourseData();
                        JSONObject daily_data0 = daily_training_list.getJSONObject(i);
                        JSONArray coursedatarray = daily_data0.getJSONArray("daily_training_data");
                        data.setMember_code(nowMemberData.getMemberCode_Encode());
                        data.setMember_id(now_member_id);
                        data.setTraining_sort((i + 1));
                        data.setTraining_content(coursedatarray.toString());
                        fourteenDayCourseDB.insertData(data);
                        // Only the first listed entry feeds Parameter.dailyData. Because it is
                        // assigned for each day, it ends up holding that entry's last day; if the
                        // first entry has another app name, nothing is assigned.
                        if (a == 0) {
                            // 把課程資料拿來用在顯示文字與數值上
                            Gson gson = new Gson();
                            Parameter.dailyData = gson.fromJson(coursedatarray.toString(), new TypeToken<ArrayList<DailyData>>() {
                            }.getType());
                        }

                    }
                }

            }
        } catch (IOException | JSONException e) {
            // A read or parse failure stops the loop; rows inserted before it remain in the
            // database.
            e.printStackTrace();
        }

    }

    //取得預設資料，用在顯示要進行的資料內容
    private ArrayList<FourteenDayCourseData> getPreCourse() {
        // Returns the cache when it already holds days; an empty cache, for example after a failed
        // read, makes every call read the resource again.
        if (preCourse.size() > 0)
            return preCourse;
        Resources myResources = getResources();
        InputStream inputStream = myResources.openRawResource(R.raw.preset_spoz);

        BufferedReader bufferedReader;
        StringBuilder sb = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            bufferedReader.close();
            String result = sb.toString();
            // 使用json處理
            JSONArray mainArr = new JSONArray(result);
            JSONObject mainObj = mainArr.getJSONObject(0);
            JSONArray list = mainObj.getJSONArray("data");

            for (int a = 0; a < list.length(); a++) {
                JSONObject listObj = list.getJSONObject(a);
                String getApp = listObj.getString("app_name");
                if (getApp.contentEquals("spoz") || getApp.contentEquals("spoz_community")) {
                    //取得了單人版或社群版資料
                    JSONArray daily_training_list = listObj.getJSONArray("daily_training_list");
                    for (int i = 0; i < daily_training_list.length(); i++) {
                        FourteenDayCourseData data = new FourteenDayCourseData();
                        JSONObject daily_data0 = daily_training_list.getJSONObject(i);
                        JSONArray coursedatarray = daily_data0.getJSONArray("daily_training_data");
                        // Preset days carry no member fields; only their order and content are
                        // used.
                        data.setTraining_sort((i + 1));
                        data.setTraining_content(coursedatarray.toString());
                        // Days of every matching entry are appended in file order, so with two
                        // 14-day entries the cache holds 28 items and index 14 is the first day of
                        // the second entry.
                        preCourse.add(data);

                    }
                }

            }

        } catch (IOException | JSONException e) {
            // On failure the partial list is kept, and later calls return it from the cache.
            e.printStackTrace();
        }


        return preCourse;
    }

    // 上傳離線資料
    private void setUploadOfflineCourse(String app_name) {
        if (offlineCourseDB == null)
            offlineCourseDB = new OfflineCourseDB(this);

        // Raw list of unsent records from the database; the same list is sent and then marked.
        ArrayList list = offlineCourseDB.getUnUploadItem();
        if (list.size() > 0) {

            ApiConnection.SetAiOfflineCourse(this, app_name, list, new ApiConnection.OnSetAiOfflineCourse() {
                @Override
                public void onRequestSuccess() {
                    // Records are marked as uploaded only after the server accepts the batch. A
                    // successful mark recurses to send the next batch, so the chain ends when no
                    // unsent records remain or a mark fails.
                    if (offlineCourseDB.setUpdateMultipleOfflineCourse(list)) {
                        setUploadOfflineCourse(app_name);
                    } else
                        offlineCourseDB.close();
                }

                @Override
                public void onRequestFail(String message) {
                    // Request failures are only logged; the records stay unmarked.
                    if (MyVariable.deBugMode)
                        Log.e("202108", "setUploadOfflineCourse fail : " + message);
                }

                @Override
                public void onNetworkOrServerFailed(String error_msg) {
                    if (MyVariable.deBugMode)
                        Log.e("202108", "setUploadOfflineCourse Network fail : " + error_msg);
                }
            });
        }

    }

    // 下載課程到設備裡
    public void setDownloadOfflineCourses() {
        // An expired deadline is first moved fourteen days ahead, so rows finished in this batch
        // are stamped with a future deadline.
        if (getNeedDownloadNewestCourse()) {
            // 期限已過，重新設定下次可下載的時間
            setDownloadFinishThanUpdateDownloadTime();
        }
        // Read back from Config so the task stamps rows with the current deadline.
        nextUpdateTimestamps = config.getNextCallDownloadOfflineDays();

        if (MyVariable.deBugMode)
            Log.d("202110", "現在取得時間：" + System.currentTimeMillis() + "\n下次更新時間：" + nextUpdateTimestamps);

        // 沒有待下載的課程
        if (waitDownloadItem.isEmpty()) {
            // Closes the path database when there is nothing to download.
            if (coursePathCSVDB != null)
                coursePathCSVDB.close();
            return;
        }
        // Only the first item is passed, but the task works through the whole waitDownloadItem
        // list it captures in onPreExecute.
        new setDownloadOfflineCourse().execute(waitDownloadItem.get(0));
    }

    /**
     * Works through the pending list, handing each file path to DownloadUtil and counting every
     * item, whether it downloads, fails or has no path. When the count reaches the list size, the
     * task closes the path database and resets the next-download deadline.
     */
    public class setDownloadOfflineCourse extends AsyncTask<CoursePathCSVData, Integer, Boolean> {
        /**
         * Set only in the step where the count reaches the list size.
         */
        boolean downloadFinish = false;
        private int downloadCount = 0;
        private int maxDownloadCount = 0;
        private ArrayList<CoursePathCSVData> DownloadItem;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Takes the same list object as waitDownloadItem, so clearing that field also empties
            // this list.
            this.DownloadItem = waitDownloadItem;
            downloadCount = 0;
            downloadFinish = false;
            // Fixed before the loop; the finishing step compares the running count against it.
            maxDownloadCount = DownloadItem.size();
        }

        @Override
        protected Boolean doInBackground(CoursePathCSVData... coursePathCSVData) {
            for (int a = 0; a < DownloadItem.size(); a++) {
                CoursePathCSVData nowData = DownloadItem.get(a);
                // A row with an empty path skips the download and is counted at once in the else
                // branch.
                if (!nowData.getCourse_csv_path().contentEquals("")) {
                    String memberCodeDecode = nowData.getMember_code_decode();
                    // Each file is named after the row's decoded member code, so two rows with the
                    // same code share one file name in savePath.
                    String fileName = memberCodeDecode + ".csv";
                    DownloadUtil.get().downloadOfflineCourses(nowData.getCourse_csv_path(), savePath, fileName, nowData, new DownloadUtil.OnDownloadOfflineCourseListener() {
                        @Override
                        public void onDownloadSuccess(String fileSavePath, CoursePathCSVData data) {

                            // Counted before the write, so the finishing check below includes this
                            // item even if the write fails.
                            downloadCount++;
                            if (MyVariable.deBugMode)
                                Log.d("202110", "下載數量：" + downloadCount);
                            waitDownloadCount--;
                            // Parses the saved file into fourteen-day rows through
                            // fourteenDayCourseDB.
                            FourteenDayCourseWriteSQL fourteenDayCourseWriteSQL = new FourteenDayCourseWriteSQL(fileSavePath, data);
                            fourteenDayCourseWriteSQL.setWriteSQL();
                            if (coursePathCSVDB == null)
                                coursePathCSVDB = new CoursePathCSVDB(DownloadAiOfflineCoursesService.this);
                            // The row's deadline is updated only when the write succeeded, because
                            // && skips the database call otherwise; for example, writeSuccess
                            // false gives updatecheck false without touching the row.
                            boolean updatecheck = fourteenDayCourseWriteSQL.writeSuccess && coursePathCSVDB.downloadFinishUpdateTimestamps(data.getMember_id_decode(), nextUpdateTimestamps);
                            publishProgress(downloadCount);

                            if (updatecheck) {
                                if (MyVariable.deBugMode)
                                    Log.d("202110", fileSavePath + "更新成功");
                            } else {
                                if (MyVariable.deBugMode)
                                    Log.d("202110", fileSavePath + "更新失敗");
                            }
                            // The final close and deadline step runs once the last item is
                            // counted, whether or not its row update succeeded.
                            if (maxDownloadCount == downloadCount) {
                                if (coursePathCSVDB != null)
                                    coursePathCSVDB.close();
                                downloadFinish = true;
                                // Starts the fourteen-day wait from the time the batch finished,
                                // overwriting the deadline set when the list was fetched.
                                setDownloadFinishThanUpdateDownloadTime();
                                if(MyVariable.deBugMode) Log.d("202110", fileSavePath + "下載好了");
                            }

                        }

                        @Override
                        public void onDownloadFailed() {
                            // A failed download still counts toward the total so the finishing
                            // step can run; no database row is updated for it.
                            downloadCount++;
                            if (maxDownloadCount == downloadCount) {
                                if (coursePathCSVDB != null)
                                    coursePathCSVDB.close();
                                downloadFinish = true;
                                setDownloadFinishThanUpdateDownloadTime();
                               if(MyVariable.deBugMode)  Log.d("202110", "下載好了");
                            }
                        }

                        @Override
                        public void onDownloadFileSize(long size) {

                        }

                        @Override
                        public void onDownloading(int progress, String downloadPath) {
                        }
                    });

                } else {
                    downloadCount++;
                    // 沒有課程檔案路徑，直接算作處理完畢
                    if (maxDownloadCount == downloadCount) {
                        if (coursePathCSVDB != null)
                            coursePathCSVDB.close();
                        downloadFinish = true;
                        setDownloadFinishThanUpdateDownloadTime();
                        if(MyVariable.deBugMode) Log.d("202110", "下載好了");
                    }
                }

            }


            // Returns the flag as it stands when the loop ends; it is true only if the finishing
            // step has run by then.
            return downloadFinish;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Only logs the result; nothing changes after the task ends.
            super.onPostExecute(aBoolean);
            if(MyVariable.deBugMode) Log.d("202110", "下載完成：" + aBoolean);
        }
    }

    // 將剛剛下載好csv裡的資料寫入到DB中(class)
    public class FourteenDayCourseWriteSQL {
        /**
         * Row whose decoded member id and member code are copied onto every day written from the
         * file.
         */
        private CoursePathCSVData coursePathCSVData;
        /**
         * Holds the path given by the download callback; setWriteSQL resolves it against savePath.
         */
        private String fileName = "";
        /**
         * Becomes true only after the whole file parses and every day is inserted; the download
         * callback reads it to decide whether to update the row.
         */
        private boolean writeSuccess = false;

        public FourteenDayCourseWriteSQL(String dataPath, CoursePathCSVData coursePathCSVData) {
            this.fileName = dataPath;
            this.coursePathCSVData = coursePathCSVData;
            if (MyVariable.deBugMode)
                Log.d("202110", "接收參數：" + fileName + "    " + coursePathCSVData.getMember_id_decode());
        }

        /**
         * Does nothing when no file exists at the resolved path, leaving writeSuccess false.
         * Otherwise it reads the file whole and parses it as a JSON array of objects, each with a
         * data list of per-app entries, the same layout as the bundled preset.
         */
        public void setWriteSQL() {
            File getFile = new File(savePath + "/" + fileName);
            if (getFile.exists()) {
                try {
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(new FileReader(getFile));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    String result = sb.toString();
                    JSONArray saveta = new JSONArray(result);
                    // Unlike the preset readers, this loop processes every top-level element, not
                    // just the first.
                    for (int b = 0; b < saveta.length(); b++) {
                        JSONObject c = saveta.getJSONObject(b);
                        JSONArray list = c.getJSONArray("data");
                        for (int a = 0; a < list.length(); a++) {
                            JSONObject listObj = list.getJSONObject(a);
                            String getApp = listObj.getString("app_name");
                            if (getApp.contentEquals("spoz") || getApp.contentEquals("spoz_community")) {
                                JSONArray daily_training_list = listObj.getJSONArray("daily_training_list");
                                for (int i = 0; i < daily_training_list.length(); i++) {
                                    JSONObject daily_data0 = daily_training_list.getJSONObject(i);
                                    JSONArray coursedatarray = daily_data0.getJSONArray("daily_training_data");
                                    FourteenDayCourseData data = new FourteenDayCourseData();
                                    data.setMember_id(coursePathCSVData.getMember_id_decode());
                                    // training_sort runs 1, 2, 3 and so on in list order within
                                    // each entry.
                                    data.setTraining_sort((i + 1));
                                    data.setMember_code(coursePathCSVData.getMember_code());
                                    data.setTraining_content(coursedatarray.toString());
                                    // Pairs day i with the preset day at the same index; preCourse
                                    // must already be loaded, since an empty cache makes this
                                    // lookup throw.
                                    String preCourseData = getPreCourseTrainingContent(i);
                                    data.setPreCourse(preCourseData);
                                    // Uses the service-level helper, which setDownloadCourse or
                                    // setCheckCourseDownloadState opens before the task starts.
                                    fourteenDayCourseDB.insertData(data);
                                }
                            }
                        }
                    }
                    // Reached only when no exception was thrown; rows inserted before a failure
                    // stay in the database and writeSuccess remains false.
                    writeSuccess = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after both success and failure for an existing file, emptying the
                    // shared pending list, which is also the download task's list.
                    waitDownloadItem.clear();
                    if(MyVariable.deBugMode) Log.d("202110", fileName + "    寫入完成");
                }

            }
        }
    }

    // 取得預設課程中對應天數的課程內容
    private String getPreCourseTrainingContent(int index) {
        // Indexes below the cache size map straight across, and larger ones step back fourteen;
        // with 14 cached days, index 16 returns the content at index 2, the third day. The call
        // needs index − 14 to be a valid position whenever index is at least the cache size.
        if (index < preCourse.size())
            return preCourse.get(index).getTraining_content();
        else
            return preCourse.get(index - 14).getTraining_content();

    }

}
