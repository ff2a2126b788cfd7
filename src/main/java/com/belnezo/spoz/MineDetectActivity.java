/*
 * Runs the body-detection screen. It shows the member's latest scores for each body part, starts a
 * detection run for one of five body areas and, when reopened with is_detect extras after a
 * training pass, scores that pass, saves it and then either moves to the next item or finishes.
 * initParam finds the member, loads label resources, sets up the report WebView and checks that
 * the detection videos are downloaded before any dialog can pick them. The button handlers check
 * the three-month rule held in lastDetectTime, verify each video file on disk and then pass the
 * video list and item names to the Bluetooth or training screen. Download progress arrives through
 * overridden base-class callbacks and a local broadcast, and reaches the views through
 * viewHandler.
 */
package com.belnezo.spoz;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.DetectDialog;
import com.belnezo.spoz.base.DownloadCommonAPI;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SPOZCloudDetectRecordData;
import com.belnezo.spoz.data.SPOZDetectRecordData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.GroupVideoDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SPOZDetectRecordDB;
import com.belnezo.spoz.db.SPOZDetectTableDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.GenderDetectForm;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Overrides the download callbacks and back handling declared by BaseActivity. It also uses the
 * inherited flags CanGoBackPage and IsDetectMode: CanGoBackPage is cleared while a download is
 * shown, and IsDetectMode is set in initParam and cleared when leaving the page.
 */
public class MineDetectActivity extends BaseActivity {

    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.back_iv_md)
    ImageView back_iv_md;
    @BindView(R.id.share_iv_md)
    ImageView share_iv_md;

    @BindView(R.id.txtDetectIntroduce)
    TextView txtDetectIntroduce;
    @BindView(R.id.btnLeftHandDetect)
    Button btnLeftHandDetect;
    @BindView(R.id.btnWaistDetect)
    Button btnWaistDetect;
    @BindView(R.id.btnLeftFootDetect)
    Button btnLeftFootDetect;
    @BindView(R.id.btnRightHandDetect)
    Button btnRightHandDetect;
    @BindView(R.id.btnRightFootDetect)
    Button btnRightFootDetect;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressBar_tv)
    TextView progressBarTv;
    @BindView(R.id.progressBar_ll)
    LinearLayout progressBarLl;
    @BindView(R.id.progressSchedule)
    TextView progressSchedule;

    @BindView(R.id.btnGoDetectReport)
    Button btnGoDetectReport;
    @BindView(R.id.btnReUploadDetect)
    Button btnReUploadDetect;
    @BindView(R.id.btnReDownloadVideo)
    Button btnReDownloadVideo;

    /**
     * The report page. It stays hidden until btnGoDetectReport loads a URL into it; InWebView
     * records whether it is showing so that both back paths close it before leaving the activity.
     */
    @BindView(R.id.detectResultWeb)
    WebView wExpertReport;

    /**
     * Request code for the share chooser. onActivityResult only logs the result for this code.
     */
    private static final int SHARE_REQUEST_CODE = 2022;
    private IntentFilter intentFilterNew;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Progress template holding a %$D placeholder. setUploadProgressBarMessage fills it with the
     * text "schedule/videoMax".
     */
    @BindString(R.string.downloading2)
    String textDetectVideoFail;
    /**
     * Total byte count set by setMaxProgramBarSize. It is the divisor of the percentage in
     * viewHandler, and while it is 0 no percentage is drawn.
     */
    private int videoMax = 0;
    /**
     * Running progress sum. It is reset to 0 when a new download size arrives, grows by each value
     * passed to setUpdateSchedule and by 1 for each finished video.
     */
    private int schedule = 0;

    /**
     * What-codes handled by viewHandler. Each value is distinct so the switch there can tell the
     * messages apart.
     */
    private final int msgVideoV = 4;
    private final int msgHideProgress = 3;
    private final int msgFailHideProgress = 2;
    private final int msgNoNetWorkHideProgress = 1;
    private final int msgDownloadFinish = 7;

    private MemberData nowMemberData;
    private MemberDataDB memberDataDB;
    private SPOZDetectRecordDB spozDetectRecordDB;
    private LoginDataDB loginDataDB;

    private Config config;
    /**
     * Videos from the latest setMaxProgramBarSize call. setUpdateSchedule matches incoming
     * progress to an entry by download URL.
     */
    private ArrayList<VideoData> nowUpdateList = new ArrayList<>();
    /**
     * Eight part labels indexed like action ids: 0-2 for hands, 3-4 for core, 5-7 for ankles.
     * initParam replaces this array with the resource array, so its size here only matters before
     * that.
     */
    private String[] part_name = new String[8];
    private String[] body_name = new String[5];
    private String[] body_name_finish_detect = new String[5];
    /**
     * Start-dialog templates: index 0 for both hands, 1 for the waist and 2 for both feet, as
     * settingStartDialog uses them.
     */
    private String[] html_string_detect_start = new String[3];
    private String html_string_detect_finish = "";
    private String html_string_detect_next = "";
    /**
     * Sent as the "from" extra to the Bluetooth and training screens.
     */
    private String from = "detect";
    /**
     * True when the screen is reopened after a training pass with is_detect set. It selects the
     * scoring branch of initParam instead of the record upload and refresh.
     */
    private boolean isInDetect = false;
    /**
     * Names of the items still to do in the current run. Entry 0 is the item just performed, and
     * the list size sets both nowDetectItem in initParam and the action id in setSaveDetect.
     */
    private ArrayList<String> DetectItemStrings = new ArrayList<>();

    /**
     * Views for the fourteen score cells. setLoadViewUi assigns them and setLoadDetectPoint fills
     * them.
     */
    private View leftHand1;
    private View leftHand2;
    private View leftHand3;
    private View coreWaist4;
    private View coreWaist5;
    private View leftFoot6;
    private View leftFoot7;
    private View leftFoot8;
    private View rightHand1;
    private View rightHand2;
    private View rightHand3;
    private View rightFoot6;
    private View rightFoot7;
    private View rightFoot8;

    private int nowDetectLocal = 0;//左手0、腰1、左腳2、右手3、右腳4

    /**
     * Videos for the remaining items, kept index-aligned with DetectItemStrings; entry 0 is the
     * current item. showDetectNextItem removes the head of both lists together.
     */
    private ArrayList<VideoData> detectList = new ArrayList<>();
    /**
     * Latest detection time in seconds for each body area, indexed like nowDetectLocal. A 0 means
     * no record, which always passes the three-month check.
     */
    private long lastDetectTime[] = new long[]{0, 0, 0, 0, 0};
    /**
     * Must be set before setGoToTraining or setGotoBluetooth runs, because both read its type name
     * and video type for the extras.
     */
    private VideoData nowVideoData;
    private String videoType = "";
    /**
     * URL templates. btnGoDetectReport replaces their literal placeholder words with the member
     * id, app name and language.
     */
    private String DetectResultUrl = "";
    private String DetectReportUrl = "";
    private boolean InWebView = false;
    /**
     * Chooses between the real-station and test-station video code arrays in getDetectBodyVideos.
     * setCheckVideoHaveDown sets it from the API base URL.
     */
    private boolean isRealStation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_dectent);
        setPageName(pageName.MineDetectActivity);
        MyVariable.NowActivity = this;
        CanGoBackPage = true;
        // Binding has to happen before initParam, which reads the bound views straight away.
        ButterKnife.bind(this);
        initParam();
    }

    @Override
    protected void initParam() {
        // The English intro text is given eight lines.
        if (getString(R.string.language).contentEquals("en")) {
            txtDetectIntroduce.setLines(8);
        }
        config = getConfig();
        spozDetectRecordDB = new SPOZDetectRecordDB(this);
        memberDataDB = new MemberDataDB(this);
        loginDataDB = new LoginDataDB(this);

        IsDetectMode = true;

        Intent intent = getIntent();
        // When the screen is reopened after a training pass, the remaining item names, the body
        // area and the video list come back through the extras that setGoToTraining and
        // setGotoBluetooth put in.
        isInDetect = intent.getBooleanExtra("is_detect", false);
        if (isInDetect) {
            DetectItemStrings = intent.getStringArrayListExtra("detect_name_list");
            nowDetectLocal = intent.getIntExtra("nowDetectLocal", 0);
            detectList = cast(intent.getSerializableExtra("data"));
        } else {
            // Only a plain entry to the screen triggers the upload of all stored detection
            // results.
            setStartDetectStateService(DetectState.UploadAllDetectsResult);
        }
        DetectResultUrl = getString(R.string.api_url) + "/spoz/ai_app/member_dementia_new_report/member_id/app_name/dementia/language";
        DetectReportUrl = getString(R.string.api_url) + "/spoz/ai_app/member_inspection_record/member_id/language";

        //get string array
        part_name = getResources().getStringArray(R.array.detect_part_name);
        body_name = getResources().getStringArray(R.array.detect_item_name);
        body_name_finish_detect = getResources().getStringArray(R.array.detect_item_name_finish);
        html_string_detect_start = getResources().getStringArray(R.array.detect_start_msg);
        html_string_detect_finish = getString(R.string.detect_msg_finish);
        html_string_detect_next = getString(R.string.detect_next_msg);

        //非 TOP/OTT 裝置關閉按鍵焦點
        if (!Global.IsTOP && !Global.IsOTT) {
            back_iv_md.setFocusable(false);
            share_iv_md.setFocusable(false);
            btnLeftHandDetect.setFocusable(false);
            btnWaistDetect.setFocusable(false);
            btnLeftFootDetect.setFocusable(false);
            btnRightHandDetect.setFocusable(false);
            btnRightFootDetect.setFocusable(false);
            btnGoDetectReport.setFocusable(false);
            btnReUploadDetect.setFocusable(false);
            btnReDownloadVideo.setFocusable(false);
        }

        // If no member is marked current, the first member of the logged-in account is promoted
        // and saved as current. If the account has no members, an alert leaves the page.
        MemberData nowMember = memberDataDB.getCurrentMember();
        if (nowMember == null) {
            LoginData loginMember = loginDataDB.getData();
            ArrayList<MemberData> memberList = memberDataDB.getDataByAccount(loginMember.getAccount_Encode());
            if (memberList.size() <= 0) {
                MyAlert.showCommonOneOptionsAlert(this, getString(R.string.errorMessage), getString(R.string.textUnableGetMember),
                        getString(R.string.member_confirm), Gravity.CENTER,
                        new MyAlert.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(View view, boolean isConfirm) {
                                setBackPageClick();
                            }
                        });
                // Returning here skips the receiver registration at the end, so
                // mLocalBroadcastManager stays null; onDestroy checks for that before
                // unregistering.
                return;
            } else {
                nowMember = memberList.get(0);
                nowMember.setCurrent(true);
                memberDataDB.updateData(nowMember);
            }
        }
        nowMemberData = nowMember;
        setLoadViewUi(nowMember);

        //重新初始化 WebView
        setInitWebView();
        //取得測試影片
        setCheckVideoHaveDown();

        if (isInDetect) {
            double[] maxMinList = ActionDetection.getDetectSixAxisMaxMin();
            // Gives the index of the item just performed within its body area. For example, for a
            // hand with 3 names remaining it is 3 - 3 = 0, and with 1 remaining it is 2; for the
            // waist (two items) it is 2 - 2 = 0 and then 1.
            int nowDetectItem = 3 - DetectItemStrings.size();
            if (nowDetectLocal == 1) {
                nowDetectItem = 2 - DetectItemStrings.size();
            }
            int[] detectPoint = nowMember.getGender()
                    ? GenderDetectForm.getMaleDetectForm(nowDetectLocal, nowDetectItem, maxMinList)
                    : GenderDetectForm.getFemaleDetectForm(nowDetectLocal, nowDetectItem, maxMinList);

            // leftPoint adds detectPoint entries 3-5 and 9-11, and rightPoint adds entries 0-2 and
            // 6-8. Both go into the %$d2 and %$d3 placeholders of the message.
            int leftPoint = detectPoint[3] + detectPoint[4] + detectPoint[5] + detectPoint[9] + detectPoint[10] + detectPoint[11];
            int rightPoint = detectPoint[0] + detectPoint[1] + detectPoint[2] + detectPoint[6] + detectPoint[7] + detectPoint[8];
            // When more items remain, the next-item template uses the name of the following item
            // for %$d4. On the last item, the finish template uses the body area's name for %$d4.
            if (DetectItemStrings.size() > 1) { //待檢測項目 > 1
                String toHtmlString = html_string_detect_next
                        .replace("%$d1", DetectItemStrings.get(0))
                        .replace("%$d2", String.valueOf(leftPoint))
                        .replace("%$d3", String.valueOf(rightPoint))
                        .replace("%$d4", DetectItemStrings.get(1));
                showDetectNextItem(body_name_finish_detect[nowDetectLocal], toHtmlString, nowMember, maxMinList, detectPoint);
            } else {
                String toHtmlString = html_string_detect_finish
                        .replace("%$d1", DetectItemStrings.get(0))
                        .replace("%$d2", String.valueOf(leftPoint))
                        .replace("%$d3", String.valueOf(rightPoint))
                        .replace("%$d4", body_name[nowDetectLocal]);
                showDetectFinish(body_name_finish_detect[nowDetectLocal], toHtmlString, nowMember, maxMinList, detectPoint);
            }
        } else {
            // A plain entry to the screen asks the state service for the latest detection records.
            setStartDetectStateService(DetectState.LatestDetectRecords);
        }

        if (MyVariable.deBugMode) {
            Log.d("MineDetectActivity", "20250106 initParam");
        }
        // The receiver is registered last and only when a member exists. It listens for the
        // "AllVideoDownloadService" action that reports how a download ended.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        intentFilterNew = new IntentFilter();
        intentFilterNew.addAction("AllVideoDownloadService");
        mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
    }

    private void setInitWebView() {
        // Compatibility mode lets the report page load some http content inside an https page.
        wExpertReport.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // An initial scale of 1, together with the wide viewport and overview mode below, makes
        // the page fit the screen width.
        wExpertReport.setInitialScale(1);
        WebSettings webSettings = wExpertReport.getSettings();
        webSettings.setUseWideViewPort(true); //將圖片顯示為螢幕寬度
        webSettings.setLoadWithOverviewMode(true); //自適應螢幕功能
        webSettings.setSupportZoom(true);// 支援縮放
        webSettings.setBuiltInZoomControls(true);//顯示放大縮小的按鈕
        webSettings.setDisplayZoomControls(false);//禁用放大縮小的按鈕
        webSettings.setJavaScriptEnabled(true);
        wExpertReport.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String[] urls = url.split("/");
                String urlMsg = Uri.decode(url);
                if (urls.length >= 6) {
                    if (urls[5].contentEquals("member_dementia_spoz")) {
                        view.loadUrl(urlMsg);
                        // The decoded URL is loaded by hand. The return value then depends on the
                        // SDK: true below O and false on O and above; the branches below return
                        // the opposite values.
                        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
                    } else {
                        Toast.makeText(MineDetectActivity.this, R.string.lock_jump_page, Toast.LENGTH_SHORT).show();
                        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                    }
                } else {
                    Toast.makeText(MineDetectActivity.this, R.string.lock_jump_page, Toast.LENGTH_SHORT).show();
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                }
            }
        });
    }

    private void setCheckVideoHaveDown() {
        // A base URL equal to the test host constant selects the test video type and, through
        // isRealStation, the test-station code arrays. Any other URL selects the real-station
        // ones.
        if (getString(R.string.api_url).equals("http://health-test.example")) {
            isRealStation = false;
            videoType = getString(R.string.test_station_video_type);
        } else {//正式區
            isRealStation = true;
            videoType = getString(R.string.real_station_video_type);
        }

        // A background download starts only when the helper reports that new videos are needed and
        // the network is up. Otherwise the existing files are used as they are.
        if (DownloadCommonAPI.isNewNeedDownload(videoType, this)) {
            if (getNetworkState()) {
                if (MyVariable.deBugMode) {
                    Log.d("MineDelectActivity", "20250106 setCheckVideoHaveDown");
                }
                //開始下載
                Intent downloadService = new Intent(this, AllVideoDownloadService.class);
                downloadService.putExtra("DownloadWhat", 3);
                downloadService.putExtra("compareSize", true);
                downloadService.putExtra("videoType", videoType);
                startService(downloadService);
                //進入背景下檢測影片
                setProgressBar(getString(R.string.textDownloadDetectVideo));
                // Leaving the page is blocked while the download runs. Only checkNeedUpdate's
                // callbacks set CanGoBackPage back to true; the broadcast receiver only hides the
                // progress bar.
                CanGoBackPage = false;
            }
        }
        // Runs whether or not a download was started, so it covers the videos already recorded in
        // the database.
        setAutoCheckFeature();
    }

    /**
     * For each grouped video of the current videoType that has a stored VideoData row, asks
     * VideoFeatureDB to check its feature data, passing "1". All three database helpers are closed
     * afterwards.
     */
    private void setAutoCheckFeature() {
        GroupVideoDataDB groupVideoDB = new GroupVideoDataDB(getApplicationContext());
        List<GroupVideoData> groupVideoDataList = groupVideoDB.getGroupVideoByType(videoType);
        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
        VideoDataDB videoDataDB = new VideoDataDB(getApplicationContext());
        for (GroupVideoData video : groupVideoDataList) {
            //確認影片已下載且存在
            VideoData videoData = videoDataDB.getDataVideo(video.getVideoCode());
            if (videoData != null) {
                videoFeatureDB.checkFeatureDataExist(videoData.getVideoCode(), "1");
            }
        }
        groupVideoDB.close();
        videoFeatureDB.close();
        videoDataDB.close();
    }

    /**
     * Maps a body index (0 left hand, 1 waist, 2 left foot, 3 right hand, any other value right
     * foot) to its array of video codes, with the station chosen by isRealStation.
     */
    private String[] getDetectBodyVideos(int body) {
        switch (body) {
            case 0:
                return isRealStation ? getResources().getStringArray(R.array.real_station_left_hand) :
                        getResources().getStringArray(R.array.test_station_left_hand);
            case 1:
                return isRealStation ? getResources().getStringArray(R.array.real_station_waist) :
                        getResources().getStringArray(R.array.test_station_waist);
            case 2:
                return isRealStation ? getResources().getStringArray(R.array.real_station_left_foot) :
                        getResources().getStringArray(R.array.test_station_left_foot);
            case 3:
                return isRealStation ? getResources().getStringArray(R.array.real_station_right_hand) :
                        getResources().getStringArray(R.array.test_station_right_hand);
            default:
                return isRealStation ? getResources().getStringArray(R.array.real_station_right_foot) :
                        getResources().getStringArray(R.array.test_station_right_foot);
        }
    }

    /**
     * Stores one raw-data row for the finished item, then always starts the calculation service
     * for the training code, even when nothing was stored because the user is not logged in or the
     * feature list is empty.
     */
    private void saveCSVBodyRecord(SPOZDetectRecordData body_record) {
        MemberData nowMember = memberDataDB.getCurrentMember();
        ThirtyAI_RawDataDB thirtyAI_rawDataDB = new ThirtyAI_RawDataDB(this);
        try {
            if (loginDataDB.isLogin()) {
                LoginData loginData = loginDataDB.getData();
                String account = loginData.getAccount_Decode();
                String memberCode = nowMember.getMemberCode_Decode();
                // The file name is member code, body part and action id joined by underscores,
                // then the date-time with every "/" turned into "-", then ".csv". For example,
                // member M1, core and action 3 give "M1_core_3_" followed by the date-time and
                // ".csv".
                String filename = memberCode + "_" + body_record.getBody_Parts() + "_" + body_record.getAction_Id() + "_";
                String datetime = MyVariable.getDateTime();
                datetime = datetime.replace("/", "-");
                ThirtyAI_RawData thirtyAI_rawData = new ThirtyAI_RawData();
                thirtyAI_rawData.setAccount("");
                thirtyAI_rawData.setMemberCode(memberCode);
                // The feature JSON comes from ActionDetection's raw data for the body. An empty
                // string means nothing is stored for this item.
                String featureRecords = thirtyAI_rawData.getJsonString(ActionDetection.getBodyAI_RawData(body_record.getBody()));
                if (MyVariable.deBugMode) {
                    Log.w("20220425", "featureRecords:" + featureRecords);
                }
                if (!featureRecords.contentEquals("")) {
                    if (MyVariable.deBugMode) {
                        Log.d("janet", "20240212-44 filename check");
                    }
                    thirtyAI_rawData.setFeatureRecords(featureRecords);
                    thirtyAI_rawData.setBody_parts(body_record.getBody());
                    thirtyAI_rawData.setFile_name(filename + datetime + ".csv");
                    thirtyAI_rawData.setTrainingCode(body_record.getTraining_Code());
                    // Reads detectList entry 0, the video of the item just performed, so
                    // detectList must not be empty when a detection is saved.
                    thirtyAI_rawData.setVideoCode(detectList.get(0).getVideoCode());
                    thirtyAI_rawData.setIsUpload(false);
                    thirtyAI_rawDataDB.insertData(thirtyAI_rawData);
                }
            }
        } finally {
            // The raw-data database is closed in finally, so it is closed even if building or
            // inserting the row throws.
            thirtyAI_rawDataDB.close();
        }
        //ToCalculate present Training
        Intent service = new Intent(this, UploadCSVFilesIntentService.class);
        service.setAction("CalculateNow");
        service.putExtra("trainCode", body_record.getTraining_Code());
        startService(service);
    }

    /**
     * Looks up the fourteen cell views, fills their scores and shows the member's decoded name.
     */
    private void setLoadViewUi(MemberData member) {
        leftHand1 = findViewById(R.id.leftItem1);
        leftHand2 = findViewById(R.id.leftItem2);
        leftHand3 = findViewById(R.id.leftItem3);
        coreWaist4 = findViewById(R.id.leftItem4);
        coreWaist5 = findViewById(R.id.leftItem5);
        leftFoot6 = findViewById(R.id.leftItem6);
        leftFoot7 = findViewById(R.id.leftItem7);
        leftFoot8 = findViewById(R.id.leftItem8);
        rightHand1 = findViewById(R.id.leftItem9);
        rightHand2 = findViewById(R.id.leftItem10);
        rightHand3 = findViewById(R.id.leftItem11);
        rightFoot6 = findViewById(R.id.leftItem12);
        rightFoot7 = findViewById(R.id.leftItem13);
        rightFoot8 = findViewById(R.id.leftItem14);
        setLoadDetectPoint(member);
        userName.setText(member.getName_Decode());
    }

    /**
     * All cells read from the member's latest detection code. Right-side cells reuse the left-side
     * labels (part_name 0-2 for hands, 5-7 for ankles) but pass body index 3 or 4, so their times
     * go into separate lastDetectTime slots.
     */
    private void setLoadDetectPoint(MemberData member) {
        SPOZDetectTableDB spozDetectTableDB = new SPOZDetectTableDB(this);
        long detect_code = spozDetectTableDB.getLatestDetectCode(member.getMemberCode_Encode());
        //left hand
        setDetectPointInfo(leftHand1, part_name[0], 0, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "left_hand", 0));
        setDetectPointInfo(leftHand2, part_name[1], 0, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "left_hand", 1));
        setDetectPointInfo(leftHand3, part_name[2], 0, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "left_hand", 2));
        //core
        setDetectPointInfo(coreWaist4, part_name[3], 1, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "core", 3));
        setDetectPointInfo(coreWaist5, part_name[4], 1, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "core", 4));
        //left foot
        setDetectPointInfo(leftFoot6, part_name[5], 2, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "left_ankle", 5));
        setDetectPointInfo(leftFoot7, part_name[6], 2, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "left_ankle", 6));
        setDetectPointInfo(leftFoot8, part_name[7], 2, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "left_ankle", 7));
        //right hand
        setDetectPointInfo(rightHand1, part_name[0], 3, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "right_hand", 0));
        setDetectPointInfo(rightHand2, part_name[1], 3, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "right_hand", 1));
        setDetectPointInfo(rightHand3, part_name[2], 3, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "right_hand", 2));
        //right foot
        setDetectPointInfo(rightFoot6, part_name[5], 4, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "right_ankle", 5));
        setDetectPointInfo(rightFoot7, part_name[6], 4, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "right_ankle", 6));
        setDetectPointInfo(rightFoot8, part_name[7], 4, spozDetectTableDB.getLatestDetectTable(detect_code, member.getMemberCode_Encode(), "right_ankle", 7));
        spozDetectTableDB.close();
    }

    /**
     * Fills one cell's name and, when a record exists, its speed, angle and total score. It also
     * updates the cell's body slot in lastDetectTime, which the three-month check reads later.
     */
    private void setDetectPointInfo(View item, String name, int body, SPOZCloudDetectRecordData latestRecord) {
        TextView txtName = item.findViewById(R.id.detectItemName);
        TextView txtPoint;
        TextView txtSpeed;
        TextView txtAngle;
        if (latestRecord != null) {
            // Keeps the largest detection code, in seconds, seen so far for this body area.
            if (lastDetectTime[body] < latestRecord.getDetection_code()) {
                lastDetectTime[body] = latestRecord.getDetection_code();
            }
            txtPoint = item.findViewById(R.id.detectItemPoint);
            txtSpeed = item.findViewById(R.id.detectItemSpeed);
            txtAngle = item.findViewById(R.id.detectItemAngle);
            txtSpeed.setText(getString(R.string.detect_speed_text) + latestRecord.getSpeedPoint());
            txtAngle.setText(getString(R.string.detect_angle_text) + latestRecord.getAnglePoint());
            // The total shown is speed plus angle; for example, speed 3 and angle 4 display as
            // "7".
            txtPoint.setText("" + (latestRecord.getSpeedPoint() + latestRecord.getAnglePoint()));
        } else {
            // A missing record resets the slot to 0, so each slot ends as the maximum since the
            // last missing cell in call order. For example, left-hand codes 100, 200 and then none
            // leave 0, and the three-month check passes.
            lastDetectTime[body] = 0;
        }
        txtName.setText(name);
    }

    @OnClick({R.id.back_iv_md, R.id.share_iv_md, R.id.btnLeftHandDetect, R.id.btnWaistDetect, R.id.btnLeftFootDetect, R.id.btnRightHandDetect, R.id.btnRightFootDetect,
            R.id.btnGoDetectReport, R.id.btnReUploadDetect, R.id.btnReDownloadVideo})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv_md:
                // Back while the report is open closes it directly. setBackPageClick, by contrast,
                // first steps back through the WebView's history.
                if (InWebView) {
                    share_iv_md.setVisibility(View.VISIBLE);
                    wExpertReport.setVisibility(View.GONE);
                    InWebView = false;
                    if (Global.IsTOP || Global.IsOTT) {
                        back_iv_md.requestFocus();
                    }
                } else {
                    setBackPageClick();
                }
                break;
            case R.id.share_iv_md:
                //分享到其他裝置
                AppHelper.saveCurrentImage(v, getExternalCacheDir() + "/detect_share.jpg");
                File path = new File(getExternalCacheDir(), "detect_share.jpg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpg");
                    Uri share_uri = FileProvider.getUriForFile(MineDetectActivity.this, "com.ideabus.spoz.multiplayer.fileProvider",
                            new File(getExternalCacheDir(), "detect_share.jpg"));
                    intent.putExtra(Intent.EXTRA_STREAM, share_uri);
                    startActivityForResult(Intent.createChooser(intent, "Share image using"), SHARE_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    Uri share_uri = Uri.fromFile(path);
                    intent.putExtra(Intent.EXTRA_STREAM, share_uri);
                    startActivityForResult(Intent.createChooser(intent, "Share"), SHARE_REQUEST_CODE);
                }
                break;
            case R.id.btnWaistDetect://腰腹
                nowDetectLocal = 1;
                // Each detection button follows the same path. A body area measured less than
                // three months ago gets the warning dialog. Otherwise the 14-day record count for
                // index 0 is compared with this button's body index: a count at or below it opens
                // the full start dialog, and a higher count opens the start-point chooser.
                if (getLastDetectionOverThreeMonth()) {
                    if (spozDetectRecordDB.getDetectRecord_14Day(nowMemberData.getMemberCode_Encode(), 0).size() <= 1) {
                        settingStartDialog();
                    } else {
                        showChooseStartDialog();
                    }
                } else {
                    showLastDetectLessThanThreeMonths();
                }
                break;
            case R.id.btnLeftHandDetect://左手
                nowDetectLocal = 0;
                if (getLastDetectionOverThreeMonth()) {
                    if (spozDetectRecordDB.getDetectRecord_14Day(nowMemberData.getMemberCode_Encode(), 0).size() <= 0) {
                        settingStartDialog();
                    } else {
                        showChooseStartDialog();
                    }
                } else {
                    showLastDetectLessThanThreeMonths();
                }
                break;
            case R.id.btnLeftFootDetect://左腳
                nowDetectLocal = 2;
                if (getLastDetectionOverThreeMonth()) {
                    if (spozDetectRecordDB.getDetectRecord_14Day(nowMemberData.getMemberCode_Encode(), 0).size() <= 2) {
                        settingStartDialog();
                    } else {
                        showChooseStartDialog();
                    }
                } else {
                    showLastDetectLessThanThreeMonths();
                }
                break;
            case R.id.btnRightHandDetect://右手
                nowDetectLocal = 3;
                if (getLastDetectionOverThreeMonth()) {
                    if (spozDetectRecordDB.getDetectRecord_14Day(nowMemberData.getMemberCode_Encode(), 0).size() <= 3) {
                        settingStartDialog();
                    } else {
                        showChooseStartDialog();
                    }
                } else {
                    showLastDetectLessThanThreeMonths();
                }
                break;
            case R.id.btnRightFootDetect://右腳
                nowDetectLocal = 4;
                if (getLastDetectionOverThreeMonth()) {
                    if (spozDetectRecordDB.getDetectRecord_14Day(nowMemberData.getMemberCode_Encode(), 0).size() <= 4) {
                        settingStartDialog();
                    } else {
                        showChooseStartDialog();
                    }
                } else {
                    showLastDetectLessThanThreeMonths();
                }
                break;
            case R.id.btnGoDetectReport://連結專家報告
                // Builds the report URL from the template. For example, a Base64 id "MTI=" becomes
                // "MTI", because every "=" is removed after the placeholders are replaced.
                // Community builds use the area-based id instead.
                MemberData member = memberDataDB.getCurrentMember();
                String detectHtml;
                if (Global.IsCommunity) {
                    detectHtml = DetectResultUrl.replace("member_id", member.getMemberIdArea_Base64())
                            .replace("app_name", "spoz")
                            .replace("dementia/", "dementia_spoz/")
                            .replace("language", getString(R.string.language))
                            .replace("=", "");
                } else {
                    detectHtml = DetectResultUrl.replace("member_id", member.getMemberId_Base64())
                            .replace("app_name", "spoz")
                            .replace("dementia/", "dementia_spoz/")
                            .replace("language", getString(R.string.language))
                            .replace("=", "");
                }
                if (MyVariable.deBugMode) {
                    Log.d("20220418", detectHtml);
                }
                // The share icon is hidden while the report shows and is made visible again when
                // the report is closed.
                share_iv_md.setVisibility(View.INVISIBLE);
                InWebView = true;
                wExpertReport.loadUrl(detectHtml);
                wExpertReport.setVisibility(View.VISIBLE);
                // TOP/OTT devices need focus moved into the WebView so that remote keys reach the
                // page.
                if (Global.IsTOP || Global.IsOTT) {//焦點須移至webview中
                    wExpertReport.setFocusable(true);
                    wExpertReport.requestFocus();
                }
                break;
            case R.id.btnReUploadDetect://重新上傳數據
                MemberData nowMember = memberDataDB.getCurrentMember();
                // Resets the upload flag for every action id 0-7 on the body part strings it
                // belongs to: 0-2 on both hands, 3-4 on core, and 5-7 on both ankles. The state
                // service then uploads everything again.
                for (int i = 0; i <= 7; i++) {
                    if (i == 3 || i == 4) {
                        spozDetectRecordDB.setResetIs_Upload(i, "core", nowMember.getMemberCode_Encode());
                    } else if (i < 3) {
                        spozDetectRecordDB.setResetIs_Upload(i, "right_hand", nowMember.getMemberCode_Encode());
                        spozDetectRecordDB.setResetIs_Upload(i, "left_hand", nowMember.getMemberCode_Encode());
                    } else {
                        spozDetectRecordDB.setResetIs_Upload(i, "right_ankle", nowMember.getMemberCode_Encode());
                        spozDetectRecordDB.setResetIs_Upload(i, "left_ankle", nowMember.getMemberCode_Encode());
                    }
                }
                setStartDetectStateService(DetectState.ReUploadAllDetectsResult);
                break;
            case R.id.btnReDownloadVideo://重新下載影片/手動獲取最新影片
                // Starts the same download as setCheckVideoHaveDown but without the compareSize
                // extra, and only when the network is up.
                if (getNetworkState()) {
                    if (MyVariable.deBugMode) {
                        Log.d("MineDelectActivity", "20250106 btnReDownloadVideo");
                    }
                    Intent downloadService = new Intent(MineDetectActivity.this, AllVideoDownloadService.class);
                    downloadService.putExtra("DownloadWhat", 3);
                    downloadService.putExtra("videoType", videoType);
                    startService(downloadService);
                    setProgressBar(getString(R.string.textDownloadDetectVideo));
                    CanGoBackPage = false;
                }
                break;
        }
    }


    //開始檢測彈出視窗
    private void settingStartDialog() {
        // Builds the item list and the intro text for the body area in nowDetectLocal, then opens
        // the start dialog with that area's video codes.
        ArrayList<String> msg_list = new ArrayList<>();
        switch (nowDetectLocal) {
            case 0://左手--3項
                msg_list.add(part_name[0]);
                msg_list.add(part_name[1]);
                msg_list.add(part_name[2]);
                // Each template's placeholders are filled with the area name, two fixed counts (3
                // and 4 for hands, 2 and 2 for the waist, 3 and 3 for feet) and the name of the
                // first item.
                String leftHandDetectStartStr = html_string_detect_start[0]
                        .replace("%$d1", body_name[0])
                        .replace("%$d2", "3")
                        .replace("%$d3", "4")
                        .replace("%$d4", part_name[0]);
                // Dropping "+ " turns the button label into a plain dialog title.
                String leftHandTitleName = getString(R.string.detect_name_left_hand).replace("+ ", "");
                showStartDetect(leftHandTitleName, leftHandDetectStartStr, nowDetectLocal, getDetectBodyVideos(0), msg_list);
                break;
            case 1://腰腹--2項
                msg_list.add(part_name[3]);
                msg_list.add(part_name[4]);
                String waistDetectStartStr = html_string_detect_start[1]
                        .replace("%$d1", body_name[1])
                        .replace("%$d2", "2")
                        .replace("%$d3", "2")
                        .replace("%$d4", part_name[3]);
                String waistHandTitleName = getString(R.string.detect_name_waist).replace("+ ", "");
                showStartDetect(waistHandTitleName, waistDetectStartStr, nowDetectLocal, getDetectBodyVideos(1), msg_list);
                break;
            case 2://左腳--3項
                msg_list.add(part_name[5]);
                msg_list.add(part_name[6]);
                msg_list.add(part_name[7]);
                String leftFootDetectStartStr = html_string_detect_start[2]
                        .replace("%$d1", body_name[2])
                        .replace("%$d2", "3")
                        .replace("%$d3", "3")
                        .replace("%$d4", part_name[5]);
                String leftFootTitleName = getString(R.string.detect_name_left_foot).replace("+ ", "");
                showStartDetect(leftFootTitleName, leftFootDetectStartStr, nowDetectLocal, getDetectBodyVideos(2), msg_list);
                break;
            case 3://右手--3項
                msg_list.add(part_name[0]);
                msg_list.add(part_name[1]);
                msg_list.add(part_name[2]);
                String rightHandDetectStartStr = html_string_detect_start[0]
                        .replace("%$d1", body_name[3])
                        .replace("%$d2", "3")
                        .replace("%$d3", "4")
                        .replace("%$d4", part_name[0]);
                String rightHandTitleName = getString(R.string.detect_name_right_hand).replace("+ ", "");
                showStartDetect(rightHandTitleName, rightHandDetectStartStr, nowDetectLocal, getDetectBodyVideos(3), msg_list);
                break;
            case 4://右腳--3項
                msg_list.add(part_name[5]);
                msg_list.add(part_name[6]);
                msg_list.add(part_name[7]);
                String rightFootDetectStartStr = html_string_detect_start[2]
                        .replace("%$d1", body_name[4])
                        .replace("%$d2", "3")
                        .replace("%$d3", "3")
                        .replace("%$d4", part_name[5]);
                String rightFootTitleName = getString(R.string.detect_name_right_foot).replace("+ ", "");
                showStartDetect(rightFootTitleName, rightFootDetectStartStr, nowDetectLocal, getDetectBodyVideos(4), msg_list);
                break;
        }
    }

    /**
     * Returns true when the area has no record, or when its last detection in seconds is older
     * than the date three calendar months before now. Minutes and seconds count too, so a record
     * made exactly three months ago at a later time of day still fails.
     */
    private boolean getLastDetectionOverThreeMonth() {
        if (lastDetectTime[nowDetectLocal] == 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(now);
        nowCalendar.add(Calendar.MONTH, -3);
        // Divides by 1000.0 to compare seconds with seconds. For example, 1,234,567,890,000 ms
        // gives 1,234,567,890.0, and a stored 1,234,567,000 is older, so the method returns true.
        double currentDouble = nowCalendar.getTimeInMillis() / 1000.0;
        return lastDetectTime[nowDetectLocal] < currentDouble;
    }

    /**
     * Shows the last detection date and the member name in the warning. Confirming goes on to the
     * normal start flow anyway.
     */
    private void showLastDetectLessThanThreeMonths() {
        MemberData member = memberDataDB.getCurrentMember();
        String lessMonthMessage = getString(R.string.detect_less_than_3_months);
        long lastDetectionTime = lastDetectTime[nowDetectLocal];
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(lastDetectionTime * 1000L);
        // lastDetectTime holds seconds, so it is multiplied by 1000 to get the milliseconds the
        // formatter takes.
        String detectTime = MyVariable.getMillisecondsToYYYYMMDD(lastDetectionTime * 1000L);
        DetectDialog.setLastDetectLessThanThreeMonths(MineDetectActivity.this, lessMonthMessage
                        .replace("%$d1", detectTime).replace("%$u", member.getName_Decode()),
                new DetectDialog.OnDetectDialogClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean isConfirm) {
                        if (isConfirm) {
                            // On confirm, the 14-day count is queried with nowDetectLocal as the
                            // index and compared with 0, not with the body index used in onClick.
                            if (spozDetectRecordDB.getDetectRecord_14Day(nowMemberData.getMemberCode_Encode(), nowDetectLocal).size() <= 0) {
                                settingStartDialog();
                            } else {
                                showChooseStartDialog();
                            }
                        }
                    }
                });
    }

    /**
     * Lets the user choose the item to start from. Every item from that point to the end of the
     * body area's video codes is queued, and the Bluetooth screen opens only if every queued video
     * row exists and its file matches its stored size.
     */
    public void showChooseStartDialog() {
        String title;
        ArrayList<String> msg_list = new ArrayList<>();
        final String[] videoCodes;
        switch (nowDetectLocal) {
            case 0:
                title = getString(R.string.detect_name_left_hand).replace("+ ", "");
                msg_list.add(part_name[0]);
                msg_list.add(part_name[1]);
                msg_list.add(part_name[2]);
                videoCodes = getDetectBodyVideos(0);
                break;
            case 1:
                title = getString(R.string.detect_name_waist).replace("+ ", "");
                msg_list.add(part_name[3]);
                msg_list.add(part_name[4]);
                videoCodes = getDetectBodyVideos(1);
                break;
            case 2:
                title = getString(R.string.detect_name_left_foot).replace("+ ", "");
                msg_list.add(part_name[5]);
                msg_list.add(part_name[6]);
                msg_list.add(part_name[7]);
                videoCodes = getDetectBodyVideos(2);
                break;
            case 3:
                title = getString(R.string.detect_name_right_hand).replace("+ ", "");
                msg_list.add(part_name[0]);
                msg_list.add(part_name[1]);
                msg_list.add(part_name[2]);
                videoCodes = getDetectBodyVideos(3);
                break;
            default:
                title = getString(R.string.detect_name_right_foot).replace("+ ", "");
                msg_list.add(part_name[5]);
                msg_list.add(part_name[6]);
                msg_list.add(part_name[7]);
                videoCodes = getDetectBodyVideos(4);
                break;
        }

        DetectDialog.setChooseDetectAction(MineDetectActivity.this, title, msg_list,
                new DetectDialog.OnDialogSelectClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean isConfirm, int start_index) {
                        if (detectList != null) {
                            // Cleared before the result is checked, so cancelling also empties the
                            // queue that was there before.
                            detectList.clear();
                        }
                        if (isConfirm) {
                            VideoDataDB videoDB = new VideoDataDB(MineDetectActivity.this);
                            ArrayList<String> start_list = new ArrayList<>();
                            boolean isRemove = false;
                            // For example, start_index 1 with three codes queues items 1 and 2.
                            // msg_list.get(i) relies on the code array having no more entries than
                            // msg_list.
                            for (int i = start_index; i < videoCodes.length; i++) {
                                VideoData videoData = videoDB.getData(Integer.valueOf(videoCodes[i]));
                                if (videoData != null) {
                                    String path = getApplicationContext().getFilesDir().getAbsolutePath()
                                            + "/" + videoData.getVideoPath();
                                    if (!path.contentEquals("")) {
                                        long videoSize = videoData.getVideo_size();
                                        if (fileIsSame(path, videoSize)) {
                                            videoDB.removeVideoPath(videoData, String.valueOf(videoData.getPk()));
                                            isRemove = true;
                                        }
                                    }
                                    start_list.add(msg_list.get(i));
                                    detectList.add(videoData);
                                } else {
                                    // A missing video row, like a bad file, marks the run as
                                    // failed.
                                    isRemove = true;
                                }
                            }
                            videoDB.close();
                            // Any failure cancels the whole run, shows a toast and checks for
                            // downloads again instead of starting with part of the list.
                            if (isRemove) {
                                Toast.makeText(MineDetectActivity.this, getString(R.string.textDetectVideoFail), Toast.LENGTH_SHORT).show();
                                setCheckVideoHaveDown();
                            } else {
                                if (detectList.size() > 0) {
                                    nowVideoData = detectList.get(0);
                                    setGotoBluetooth(detectList, start_list);
                                } else {
                                    Toast.makeText(MineDetectActivity.this, getString(R.string.textDetectVideoUnDownload), Toast.LENGTH_SHORT).show();
                                    setProgressBar(getString(R.string.textDownloadDetectVideo));
                                    CanGoBackPage = false;
                                    // With nothing queued, the progress bar stays up and back
                                    // stays blocked until checkNeedUpdate reports an outcome.
                                    checkNeedUpdate(videoType);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns true when the file cannot be used: it is missing, or its length differs from the
     * stored size, in which case it is deleted. For example, a stored 1000 bytes against a
     * 998-byte file deletes the file and returns true.
     */
    private boolean fileIsSame(String path, long videoSize) {
        boolean isRemove = false;
        File check_file = new File(path);
        if (check_file.exists()) {
            if (check_file.length() != videoSize) {
                check_file.delete();
                isRemove = true;
            }
        } else {
            isRemove = true;
        }
        return isRemove;
    }

    /**
     * Starts the full sequence for a body area on confirm. If the helper says new videos are still
     * needed, nothing starts and the download is shown instead.
     */
    private void showStartDetect(String title, String msg, int startDetect, String[] videos_code, ArrayList<String> msg_list) {
        DetectDialog.setShowStartDetect(MineDetectActivity.this, title, msg, startDetect,
                new DetectDialog.OnDetectDialogClickListener() {

                    @Override
                    public void onDialogClick(View view, boolean isConfirm) {
                        if (isConfirm) {
                            if (!DownloadCommonAPI.isNewNeedDownload(videoType, MineDetectActivity.this)) {
                                //開始進入運動
                                VideoDataDB videoDB = new VideoDataDB(MineDetectActivity.this);
                                ArrayList<VideoData> start_list = new ArrayList<>();
                                boolean isRemove = false;
                                // Unlike showChooseStartDialog, a code with no video row is
                                // skipped here without failing the run. Only a missing or
                                // wrong-sized file cancels it.
                                for (String code : videos_code) {
                                    VideoData videoData = videoDB.getDataVideo(Integer.valueOf(code));
                                    if (videoData != null) {
                                        String path = getApplicationContext().getFilesDir().getAbsolutePath()
                                                + "/" + videoData.getVideoPath();
                                        if (!path.contentEquals("")) {
                                            long videoSize = videoData.getVideo_size();
                                            if (fileIsSame(path, videoSize)) {
                                                videoDB.removeVideoPath(videoData, String.valueOf(videoData.getPk()));
                                                isRemove = true;
                                            }
                                        }
                                        start_list.add(videoData);
                                    }
                                }
                                videoDB.close();
                                if (isRemove) {
                                    Toast.makeText(MineDetectActivity.this, getString(R.string.textDetectVideoFail), Toast.LENGTH_SHORT).show();
                                    setCheckVideoHaveDown();
                                } else {
                                    if (start_list.size() > 0) {
                                        nowVideoData = start_list.get(0);
                                        setGotoBluetooth(start_list, msg_list);
                                    } else {
                                        Toast.makeText(MineDetectActivity.this, getString(R.string.textDetectVideoUnDownload), Toast.LENGTH_SHORT).show();
                                        setProgressBar(getString(R.string.textDownloadDetectVideo));
                                        CanGoBackPage = false;
                                        checkNeedUpdate(videoType);
                                    }
                                }
                            } else {
                                Toast.makeText(MineDetectActivity.this, getString(R.string.textDetectVideoError), Toast.LENGTH_SHORT).show();
                                setProgressBar(getString(R.string.textDownloadDetectVideo));
                                CanGoBackPage = false;
                                checkNeedUpdate(videoType);
                            }
                        }
                    }
                });
    }

    /**
     * Last-item dialog. Confirm saves the detection, refreshes the score cells and releases all
     * BLE connections. Cancel repeats the same item by returning to training with the lists
     * unchanged.
     */
    private void showDetectFinish(String title, String msg, MemberData memberData, double[] maxMinList, int[] detectPoint) {
        DetectDialog.setDialogFinish(MineDetectActivity.this, title, msg,
                new DetectDialog.OnDetectDialogClickListener() {
                    @Override
                    public void onDialogClick(View dialog, boolean isConfirm) {
                        if (isConfirm) {
                            if (setSaveDetect(memberData, DetectItemStrings.size(), maxMinList, detectPoint)) {
                                //重新整理固定的資料
                                setLoadDetectPoint(memberData);
                            }
                            // The BLE order queue is cleared and recording stopped before
                            // disconnecting, so that nothing queued is sent after the run ends.
                            Global.clearAllBLEOrder();
                            Global.BLERecordflag = false;
                            Global.DisconnectAllBLE();
                        } else {
                            nowVideoData = detectList.get(0);
                            setGoToTraining(detectList, DetectItemStrings);
                        }
                    }
                });
    }

    /**
     * Middle-item dialog. Confirm saves the current item, then drops it from both lists so that
     * entry 0 becomes the next item. Cancel repeats the current item.
     */
    public void showDetectNextItem(String title, String msg, MemberData memberData, double[] maxMinList, int[] detectPoint) {
        DetectDialog.setDialogFinish(MineDetectActivity.this, title, msg,
                new DetectDialog.OnDetectDialogClickListener() {
                    @Override
                    public void onDialogClick(View dialog, boolean isConfirm) {
                        if (isConfirm) {
                            setSaveDetect(memberData, DetectItemStrings.size(), maxMinList, detectPoint);
                            // Both lists lose their head together to stay aligned. This needs at
                            // least two videos in detectList, or the get(0) that follows fails.
                            detectList.remove(0);
                            DetectItemStrings.remove(0);
                            nowVideoData = detectList.get(0);
                            setGoToTraining(detectList, DetectItemStrings);
                        } else {
                            nowVideoData = detectList.get(0);
                            setGoToTraining(detectList, DetectItemStrings);
                        }
                    }
                });
    }

    /**
     * Saves one detection in two tables: the full record in the local record table, and a summary
     * with a time in seconds that setLoadDetectPoint and the three-month check read. It returns
     * true whenever no exception is thrown.
     */
    private boolean setSaveDetect(MemberData nowMember, int start_count, double[] maxMinList, int[] detectPoint) {
        // This local instance hides the field of the same name. It is closed in finally, while the
        // field stays open for the button handlers.
        SPOZDetectRecordDB spozDetectRecordDB = new SPOZDetectRecordDB(this);
        try {
            /**Local UpLoad*/
            SPOZDetectRecordData detectData = new SPOZDetectRecordData();
            // The current time in milliseconds serves as the training code and becomes the row's
            // identity and timestamp.
            detectData.setTraining_Code(System.currentTimeMillis());
            detectData.setMember_Code(nowMember.getMemberCode_Encode());
            detectData.setBody_Parts(getNowDetectBodyPartsString());
            // start_count is the number of names left. For example, a left foot with 3 left gives
            // action 8 - 3 = 5.
            detectData.setAction_Id(getNowDetectActionId(start_count));
            detectData.setDoubleDetect_DataToString(maxMinList);
            detectData.setIntDetect_ScoreToString(detectPoint);
            detectData.setIs_Finish(1);
            detectData.setIs_Enable(1);
            // The CSV row is written before the record insert and does not depend on the insert
            // succeeding.
            saveCSVBodyRecord(detectData);
            // The newest result is uploaded only when the local insert succeeds.
            if (spozDetectRecordDB.InsertData(detectData)) {
                setStartDetectStateService(DetectState.UploadNewestDetectResult);
            }

            /**local Cloud*/
            SPOZDetectTableDB spozDetectTableDB = new SPOZDetectTableDB(this);
            SPOZCloudDetectRecordData detectSceneData = new SPOZCloudDetectRecordData();
            // Stored in seconds. For example, 1,234,567,890,123 ms becomes 1,234,567,890, the unit
            // getLastDetectionOverThreeMonth compares against.
            detectSceneData.setDetection_code(detectData.getTraining_Code() / 1000);
            detectSceneData.setSpeedPoint(detectData.getSpeedPoint());
            detectSceneData.setAnglePoint(detectData.getAnglePoint());
            detectSceneData.setMember_Code(detectData.getMember_Code());
            detectSceneData.setAction_Id(detectData.getAction_Id());
            detectSceneData.setBody_Parts(detectData.getBody_Parts());
            spozDetectTableDB.InsertData(detectSceneData);
            spozDetectTableDB.close();
        } finally {
            spozDetectRecordDB.close();
        }
        return true;
    }

    @Override
    public void setBackPageClick() {
        if (InWebView) {
            if (wExpertReport.canGoBack()) {
                wExpertReport.goBack();
            } else {
                share_iv_md.setVisibility(View.VISIBLE);
                wExpertReport.setVisibility(View.GONE);
                InWebView = false;
            }
        } else {
            // Community30 builds drop all BLE connections when this page is left.
            if (Global.IsCommunity30) {
                Global.DisconnectAllBLE();
            }
            IsDetectMode = false;
            Intent intent = new Intent(MineDetectActivity.this, TopicMenuActivity.class);
            startActivity(intent);
            MineDetectActivity.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MyVariable.deBugMode) {
            Log.d("========", "onActivityResult() " + requestCode + ", " + resultCode);
        }
    }

    /**
     * Resets the global sensor and training state, then opens the streaming screen on TOP/OTT
     * devices or the preparation screen elsewhere. The remaining videos and names are passed along
     * so that this activity can be rebuilt after the pass.
     */
    public void setGoToTraining(ArrayList<VideoData> start_list, ArrayList<String> msg_list) {
        Global.setStopSensor();
        Global.VideoTime = 0;
        Global.removeOtherSensor();
        Global.setClearSensorLight();
        Global.clearBaseTrainingData();
        Intent intent;
        if (Global.IsTOP || Global.IsOTT) {
            intent = new Intent(this, TrainingStreamingActivity.class);
        } else {
            intent = new Intent(this, PrepareTrainingActivity.class);
        }
        intent.putExtra("data", start_list);
        intent.putExtra("from", from);
        intent.putExtra("is_detect", true);
        intent.putExtra("detect_name_list", msg_list);
        intent.putExtra("nowDetectLocal", nowDetectLocal);
        // Reads nowVideoData, so callers set it to the current list head first.
        intent.putExtra("titleName", nowVideoData.getTypeName());
        intent.putExtra("videoType", nowVideoData.getVideoType());
        intent.putExtra("IsCourse", false);
        intent.putExtra("player", 1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * Opens device pairing with the same detection extras. This activity finishes, and initParam
     * later rebuilds it from the extras that come back.
     */
    public void setGotoBluetooth(ArrayList<VideoData> start_list, ArrayList<String> msg_list) {
        Intent intent = new Intent(this, BluetoothMoreBodyActivity.class);
        intent.putExtra("is_detect", true);
        intent.putExtra("detect_name_list", msg_list);
        intent.putExtra("nowDetectLocal", nowDetectLocal);
        intent.putExtra("videoType", nowVideoData.getVideoType());
        intent.putExtra("titleName", nowVideoData.getTypeName());
        intent.putExtra("from", from);
        intent.putExtra("data", start_list);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void setProgressBar(String name) {
        progressBarLl.setVisibility(View.VISIBLE);
        // Clearing the listener means taps on the overlay do nothing.
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.VISIBLE);
        progressBarTv.setText(name);
    }

    /**
     * Also resets the percentage to 0 so that the next download starts from an empty bar.
     */
    public void setHiddenProgressBar() {
        progressBarLl.setVisibility(View.GONE);
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.GONE);
        progressBarTv.setText("");
        setProgressSchedule(0);
    }

    private void setProgressSchedule(int progress) {
        progressBar.setProgress(progress);
        String showMsg = progress + "%";
        progressSchedule.setText(showMsg);
    }

    @Override
    public void setMaxProgramBarSize(int totalByte, ArrayList<VideoData> downloadList) {
        if (totalByte == 0) {
            Message message = new Message();
            message.what = msgVideoV;
            message.arg1 = 100;
            viewHandler.sendMessage(message);
        } else {
            Log.d("Download_Msg", "video size:" + downloadList.size() + "  total byte:" + totalByte);
            // Resets the sum and sets the divisor before any progress message is handled.
            schedule = 0;
            videoMax = totalByte;
            Message message = new Message();
            message.what = msgVideoV;
            message.arg1 = 0;
            viewHandler.sendMessage(message);
            for (VideoData video : downloadList) {
                // Each video is given the name "<pk>-video.mp4"; for example, pk 12 gives
                // "12-video.mp4".
                String file_name = video.getPk() + "-video.mp4";
                video.setUpdateFileName(file_name);
            }
            nowUpdateList = downloadList;
        }
    }

    @Override
    public void setUpdateSchedule(int progressBar, String downloadUrl) {
        for (VideoData video : nowUpdateList) {
            if (video.getDownloadUrl().contentEquals(downloadUrl)) {
                video.setDownloadProgram(progressBar);
                int v_schedule = video.getDownloadProgram();
                schedule += v_schedule;
                break;
            }
        }
        Log.d("Download_Msg", downloadUrl + "  progress:" + progressBar);
        Message message = new Message();
        message.what = msgVideoV;
        viewHandler.sendMessage(message);
    }

    @Override
    public void setVideoDownloadFinish2(VideoData video, boolean isOk) {
        schedule++;
        Message message = new Message();
        message.what = msgDownloadFinish;
        viewHandler.sendMessage(message);
    }

    //重新設定文字部分
    public void setUploadProgressBarMessage() {
        String textDetectFailString = textDetectVideoFail;
        progressBarTv.setText(textDetectFailString
                .replace("%$D", schedule + "/" + videoMax));
    }

    @SuppressLint("HandlerLeak")
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgFailHideProgress:
                    setHiddenProgressBar();
                    MyAlert.showCommonOneOptionsAlert(MineDetectActivity.this, getString(R.string.errorMessage),
                            getString(R.string.textVideoDownloadFail), getString(R.string.member_confirm), Gravity.CENTER,
                            new MyAlert.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(View view, boolean isConfirm) {
                                    setBackPageClick();
                                }
                            });
                    break;
                case msgNoNetWorkHideProgress:
                    setHiddenProgressBar();
                    MyAlert.showCommonOneOptionsAlert(MineDetectActivity.this, getString(R.string.errorMessage),
                            getString(R.string.textNoWifiDownloadVideo), getString(R.string.member_confirm), Gravity.CENTER,
                            new MyAlert.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(View view, boolean isConfirm) {
                                    setBackPageClick();
                                }
                            });
                    break;
                case msgHideProgress:
                    setHiddenProgressBar();
                    break;
                case msgVideoV:
                    try {
                        //計算出目前的進度
                        if (videoMax > 0) {
                            // For example, schedule 50 and videoMax 200 give 50 * 100 / 200 = 25,
                            // shown as "25%". Values are in ints and truncate toward 0.
                            int nowPre = schedule * 100 / videoMax;
                            setProgressSchedule(nowPre);
                        }
                    } catch (ArithmeticException e) {
                        Log.e("Download_Msg", e.getMessage());
                    }
                    break;
                case msgDownloadFinish:
                    // Skipped while videoMax is 0, which avoids dividing by zero.
                    if (videoMax != 0) {
                        setUploadProgressBarMessage();
                        int nowPre = schedule * 100 / videoMax;
                        setProgressSchedule(nowPre);
                    }
                    break;
            }
        }
    };

    /**
     * Runs the download helper for the given type. Each outcome allows back again and sends the
     * matching message; the two failure cases end with an alert whose confirm leaves the page.
     */
    private void checkNeedUpdate(String videoType) {
        DownloadCommonAPI.DownloadVideosArea(videoType, MineDetectActivity.this, new DownloadCommonAPI.SynchronizeDownloadCallback() {
            @Override
            public void loadComplete() {
                CanGoBackPage = true;
                Message message = new Message();
                message.what = msgHideProgress;
                viewHandler.sendMessage(message);
            }

            @Override
            public void onDownloadFail() {
                CanGoBackPage = true;
                Message message = new Message();
                message.what = msgFailHideProgress;
                viewHandler.sendMessage(message);
            }

            @Override
            public void onNetworkOrServerFailed(String err) {
                CanGoBackPage = true;
                Message message = new Message();
                message.what = msgNoNetWorkHideProgress;
                viewHandler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static stopDownload flag is set even though the service was started separately, so a
        // running download is told to stop when the screen goes away.
        AllVideoDownloadService.stopDownload = true;
        // Null only when initParam returned early without registering the receiver.
        if (mLocalBroadcastManager != null) {
            if (MyVariable.deBugMode) {
                Log.d("0409", "unregisterReceiver receiver");
            }
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Converts the count of remaining names into the action id of the item just done. Hands use 3
     * - idx (3 left gives 0, 1 left gives 2), feet use 8 - idx (5 to 7), and the waist uses 5 -
     * idx (2 left gives 3).
     */
    private int getNowDetectActionId(int idx) {
        int action_id;
        switch (nowDetectLocal) {
            case 0://0
            case 3://3
                action_id = 3 - idx;
                break;
            case 2://2
            case 4://4
                action_id = 8 - idx;
                break;
            default://1
                action_id = 5 - idx;
                break;
        }
        return action_id;
    }

    /**
     * These strings match the body part keys used by setLoadDetectPoint and btnReUploadDetect, so
     * a saved record appears in the right cell.
     */
    private String getNowDetectBodyPartsString() {
        String bodyParts;
        switch (nowDetectLocal) {
            case 0:
                bodyParts = "left_hand";
                break;
            case 1:
                bodyParts = "core";
                break;
            case 2:
                bodyParts = "left_ankle";
                break;
            case 3:
                bodyParts = "right_hand";
                break;
            default:
            // Any unexpected index falls through to right_ankle, as in getDetectBodyVideos.
            case 4:
                bodyParts = "right_ankle";
                break;
        }
        return bodyParts;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            String msg = intent.getStringExtra("states");
            assert action != null;
            switch (action) {
                case "AllVideoDownloadService":
                    // Splits on "-" so that, for example, "E-name" gives the code "E" and the
                    // detail "name". Codes F, S, E, SERVICE and WIFI_NO each hide the progress
                    // bar, and any other code is ignored.
                    String[] receiver_intent = msg.split("-");
                    if (receiver_intent[0].contentEquals("F")) {
                        setHiddenProgressBar();
                    } else if (receiver_intent[0].contentEquals("S")) {
                        setHiddenProgressBar();
                    } else if (receiver_intent[0].contentEquals("E")) {
                        String errorMsg = getString(R.string.errorMessage);
                        String videoMsg = "";
                        if (receiver_intent.length > 1) {
                            videoMsg = receiver_intent[1];
                        }
                        setHiddenProgressBar();
                    } else if (receiver_intent[0].contentEquals("SERVICE")) {
                        String errorMsg = getString(R.string.errorMessage);
                        String videoMsg = "";
                        if (receiver_intent.length > 1) {
                            videoMsg = receiver_intent[1];
                        }
                        setHiddenProgressBar();
                    } else if (receiver_intent[0].contentEquals("WIFI_NO")) {
                        String videoMsg = getString(R.string.network_unstable_unable_to_download);
                        setHiddenProgressBar();
                    }
                    break;

            }
        }
    };
}
