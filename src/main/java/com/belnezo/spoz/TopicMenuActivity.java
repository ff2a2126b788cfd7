/*
 * Shows the main topic menu and, before drawing it, decides how much data to sync by comparing the
 * stored last-load date with today's date. After the permission check, initAPI registers the
 * receiver and starts background services. Each service answers with a local broadcast that the
 * receiver turns into the next service start, a retry counted by needTryAgain, or a call to
 * loadingDrawingView. loadingDrawingView builds the horizontal topic list on its first call and
 * afterwards only refreshes the adapter's data. Download callbacks add to the shared schedule
 * counter and post messages that viewHandler maps onto percentage bands, while IsLock, set
 * whenever the progress overlay is shown, makes topic and buy clicks return early.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.DownloadCommonAPI;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.OfflineCourseDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.drawer.DrawerLayoutSet;
import com.belnezo.spoz.infinityrecyclerviewdemo.CustomLinearLayoutManager;
import com.belnezo.spoz.infinityrecyclerviewdemo.InfinityRecycleTopicAdapter;
import com.belnezo.spoz.infinityrecyclerviewdemo.MarginTopicDecoration;
import com.belnezo.spoz.infinityrecyclerviewdemo.RecyclerItemClickListener;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.TOPFunction;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.BLEGroupBindIntentService;
import com.belnezo.spoz.service.CheckAreaRankScoreIntentService;
import com.belnezo.spoz.service.CheckCoursesIntentService;
import com.belnezo.spoz.service.CheckMemberContractIntentService;
import com.belnezo.spoz.service.CheckRankScoreIntentService;
import com.belnezo.spoz.service.DailySyncIntentService;
import com.belnezo.spoz.service.GroupListIntentService;
import com.belnezo.spoz.service.GroupTeamIntentService;
import com.belnezo.spoz.service.IncomeTypeDetailIntentService;
import com.belnezo.spoz.service.SyncAreaIncomeIntentService;
import com.belnezo.spoz.service.SyncAreaMemberIntentService;
import com.belnezo.spoz.service.SyncIncomeIntentService;
import com.belnezo.spoz.service.SyncMemberIntentService;
import com.belnezo.spoz.service.TopicAreaIntentService;
import com.belnezo.spoz.view.ScanActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import util.DownloadUtil;

/**
 * Relies on inherited members such as Prac_width, Prac_height, CanGoBackPage, skip_permissions and
 * the download-progress callbacks overridden further down. The lifecycle drives the load: onCreate
 * binds the views, and every onStart runs checkPermission, which ends in checkLoginAndSync and
 * initAPI once permissions are settled.
 */
public class TopicMenuActivity extends BaseActivity {
    private static final String TAG = "TopicMenuActivity";
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressSchedule)
    TextView progressSchedule;
    @BindView(R.id.refresh_ll)
    LinearLayout refreshLl;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.calc_size_rl)
    RelativeLayout calcSizeRl;
    @BindView(R.id.btnCoursesHotKey)
    Button btnCoursesHotKey;
    @BindView(R.id.btnCoursesExercise)
    Button btnCoursesExercise;
    @BindView(R.id.btnCoursesBrain)
    Button btnCoursesBrain;
    @BindView(R.id.coursesHotKeyRL)
    RelativeLayout coursesHotKeyRL;
    @BindView(R.id.coursesHotKeyLL)
    LinearLayout coursesHotKeyLL;

    @BindView(R.id.menu_iv)
    ImageView menuIv;
    @BindView(R.id.txtCoursesHotKey)
    TextView txtCoursesHotKey;

    @BindView(R.id.temporaryGroup)
    TextView temporaryGroup;
    @BindView(R.id.progressBar_ll)
    LinearLayout progressBarLl;
    @BindView(R.id.progressBar_tv)
    TextView progressBarTv;
    /**
     * Stays null until the first loadingDrawingView call runs initDrawerLayout, which is why
     * setProgressBar and setHiddenProgressBar test it before locking or unlocking the drawer.
     */
    private DrawerLayoutSet drawerLayoutSet = null;
    /**
     * Set to true only in onRestart. The CheckMemberContractService branch of the receiver reads
     * it to decide whether to just hide the overlay instead of downloading, and whether to redraw
     * the topics after a contract is found.
     */
    private boolean noUpdateView = false;//從後景回前景再畫題目
    /**
     * Once true, getPermissions returns at its first check without looking at permissions and
     * without calling checkLoginAndSync, so a second sync is not started from that path.
     */
    private boolean isSkipPermission = false;//判斷是否略過檢查權限
    /**
     * Passed to ActivityCompat.requestPermissions; onRequestPermissionsResult continues the sync
     * only for this code and shows the missing-permission dialog for any other code.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * Compared against requestCode in onActivityResult; a match re-runs getPermissions with the
     * inherited NEED_PERMISSIONS list.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;

    /**
     * Created anew by each cover-flow build in loadingView, so it is null until the first posted
     * build has run; setTopicMenuFocus and onDestroy depend on that.
     */
    RecyclerView recyclerViewFlow;

    private LinearLayoutManager linearLayoutManager;    //布局容器

    /**
     * Replaced by every cover-flow build. The receiver and loadingDrawingView test it for null
     * because broadcasts can arrive before loadingView's posted build has created it.
     */
    InfinityRecycleTopicAdapter adapterInfinity;          //適配器
    private Config myConfig;    //系統設定檔

    /**
     * Shared by every retry path in the receiver and never reset in this class, so the retries
     * across all services add up to at most three per activity instance.
     */
    private int FailCount = 0;  //取得資料失敗，連線次數

    private TopicAreaDB topicAreaDB;

    /**
     * True while the download overlay is shown (setProgressBar) and false after
     * setHiddenProgressBar; topic and buy click handlers return at once while it is true.
     */
    private boolean IsLock = false;
    /**
     * Starts from LoginDataDB in initParam and is set to true again when a member sync completes.
     * It is handed to each new adapter and decides whether loadingView calls setCheckIsOffLine.
     */
    private boolean IsLogin = false;//是否已登入
    /**
     * Read from the launch intent's "IsCourse" extra only in the spoz_type 3 and 4 path of
     * initAPI; when true, a finished load ends in goCourse instead of drawing the menu.
     */
    private boolean IsCourse = false;
    /**
     * Holds only the most recently started service intent, since every startService call
     * overwrites it; onDestroy can therefore stop just that last service.
     */
    private Intent mIntent;

    /**
     * Number of topics last loaded. It bounds the focus-driven scrolling and gates the daily
     * course dialog, which is shown only when it is above zero.
     */
    int topicMaxSize = 0;


    /**
     * Static, so it is shared by all instances; created in onCreate and cancelled and nulled in
     * both onStop and onDestroy.
     */
    static Timer timer;

    /**
     * Keeps the filter most recently registered by setInitBroadcast so onResume can register the
     * receiver again with the same actions after onPause removed it.
     */
    private IntentFilter intentFilterNew;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Distinguishes the first loadingDrawingView call, which builds the drawer and the list, from
     * later calls, which only push fresh topic data into the existing adapter.
     */
    private boolean IsLoadingDrawingView = false;

    //下載進度訊息種類
    private final int msgTopicAreaPic = 0;
    /**
     * Together with msgTopicAreaPic, each message kind selects one formula in viewHandler, and
     * each formula maps schedule onto its own band of the progress bar.
     */
    private final int msgGroupListPng = 1;
    private final int msgVideoPng = 2;
    private final int msgVideoFeature = 3;
    private final int msgVideoV = 4;
    /**
     * Messages of this kind carry a ready percentage in arg1, which viewHandler shows directly
     * without using schedule.
     */
    private final int msgProgramBar = 5;

    /**
     * Total size reported for the topic picture stage; viewHandler skips the update while it is
     * zero, which avoids dividing by zero.
     */
    private int topicAreaMax = 0;
    private ArrayList<TopicAreaDate> nowTopicAreaUpdateList = new ArrayList<>();
    private int groupListMax = 0;
    private ArrayList<GroupListData> nowGroupListDataUpdateList = new ArrayList<>();
    /**
     * Running sum of the progress values reported for the current download stage. Every stage's
     * size callback resets it to zero, so the progress of one stage does not leak into the next.
     */
    private int schedule = 0;
    private int featureMax = 0;
    private ArrayList<VideoFeature> nowFeatureUpdateList = new ArrayList<>();
    private int videoMax = 0;
    /**
     * Shared by the video picture stage and the video file stage; whichever size callback runs
     * last replaces the list that setVideoPictureUpdateSchedule and setUpdateSchedule search.
     */
    private ArrayList<VideoData> nowUpdateList = new ArrayList<>();

    /**
     * Handles the local broadcasts sent back by the sync services, keyed by action name and by the
     * "states" extra. Depending on the state, it starts the next service in the chain, retries the
     * same service through needTryAgain, or falls back to loadingDrawingView so the menu still
     * appears with the data already stored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyVariable.deBugMode)
                Log.d("測試onReceive", "action=" + intent.getAction());
            if (MyVariable.deBugMode)
                Log.d("測試onReceive", "states=" + intent.getStringExtra("states"));
            switch (intent.getAction()) {
                case "CheckCoursesIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("0603", "20240217 CheckCoursesIntentService");
                    if (MyVariable.deBugMode)
                        Log.d("0603", "CheckCoursesIntentService");
                    // "loadComplete" marks a member with a trial or a purchase. The greeting is
                    // filled in only when MemberDataDB also has a current member.
                    if (intent.getStringExtra("states").equals("loadComplete")) {//已有試用或購買
                        MemberDataDB memberDataDB = new MemberDataDB(TopicMenuActivity.this);
                        MemberData currentMember = memberDataDB.getCurrentMember();
                        if (currentMember != null) {
                            if (MyVariable.deBugMode)
                                Log.d("0603", "loadComplete");
                            Global.HaveSubject = true;
                            // Not finished: the greeting row invites the member to today's course.
                            // Finished: the else branch shows the finished greeting and turns the
                            // button into a ranking button.
                            if (!Global.IsSpozFinish) {//SPOZ結訓
                                coursesHotKeyLL.setVisibility(View.VISIBLE);
                                if (adapterInfinity != null) {
                                    adapterInfinity.setActivityCoursesButtonId(txtCoursesHotKey);
                                }
                                txtCoursesHotKey.setText(getString(R.string.titleHello).replace("%1$d", currentMember.getName_Decode()));
                                boolean IsShow = progressBarLl.getVisibility() == View.VISIBLE;
                                // The empty branch leaves things as they are on TOP and OTT builds
                                // when the overlay is hidden and the course question was already
                                // asked today. In the else branch the dialog needs a last-ask date
                                // that is not today and a hidden overlay, so it appears at most
                                // once per stored date.
                                if (((Global.IsTOP || Global.IsOTT) && !IsShow) && MyVariable.GatDate().equals(myConfig.getLAST_COURSES_ASK())) {
                                } else {
                                    if (!MyVariable.GatDate().equals(myConfig.getLAST_COURSES_ASK()) && !IsShow) {
                                        Bundle tDailyBundle = new Bundle();
                                        // spoz_type 1 and 2 identify the member by the community
                                        // id from the login record; every other type uses the
                                        // current member's code. Both paths set the member code
                                        // and the daily-task URL and put the decoded id into the
                                        // bundle as "mem_code".
                                        if (Global.spoz_type == 1 || Global.spoz_type == 2) {
                                            LoginDataDB loginDataDB = new LoginDataDB(TopicMenuActivity.this);
                                            LoginData loginData = loginDataDB.getData();
                                            Parameter.setMemberCode(loginData.getCommunityId_Decode());
                                            Parameter.setUrlDaily(getString(R.string.api_url) + "/spoz/login/member_daily_task/" + loginData.getCommunityId_Decode() + "/" + BaseApplication.language);
                                            tDailyBundle.putString("mem_code", loginData.getCommunityId_Decode());
                                            loginDataDB.close();
                                        } else {
                                            Parameter.setMemberCode(currentMember.getMemberCode_Encode());
                                            Parameter.setUrlDaily(getResources().getString(R.string.api_url) + "/spoz/login/member_daily_task/" + currentMember.getMemberCode_Decode() + "/" + BaseApplication.language);
                                            tDailyBundle.putString("mem_code", currentMember.getMemberCode_Decode());
                                        }

                                        // The dialog waits until topics exist, because
                                        // topicMaxSize stays zero until a cover-flow build or
                                        // initAPI has counted them.
                                        if (topicMaxSize > 0) {
                                            showDialog_Courses(myConfig, tDailyBundle);
                                        }
                                    }
                                }
                            } else {
                                coursesHotKeyLL.setVisibility(View.VISIBLE);
                                if (adapterInfinity != null) {
                                    adapterInfinity.setActivityCoursesButtonId(txtCoursesHotKey);
                                }
                                txtCoursesHotKey.setText(getString(R.string.titleHelloFinish).replace("%1$d", currentMember.getName_Decode()));
                                btnCoursesHotKey.setText(R.string.View_Ranking);
                            }
                        }
                        // Closed whether or not a current member was found, so the database is
                        // released on both paths.
                        memberDataDB.close();
                    } else {
                        // No trial or purchase. TOP and OTT builds hide the course row and fill
                        // the free recommendation list only when it is empty; without a subject
                        // that list also becomes today's recommendation. Other builds check local
                        // contracts through setCheckHaveCourse.
                        if (Global.IsOTT || Global.IsTOP) {
                            coursesHotKeyLL.setVisibility(View.GONE);

                            if (Global.freeRandomRecommendedList.size() <= 0) {
                                Global.freeRandomRecommendedList = getFreeTopic();
                                if (!Global.HaveSubject) {
                                    Global.todayRecommendedCoursesList = Global.freeRandomRecommendedList;
                                }
                            }
                        } else {
                            setCheckHaveCourse();
                        }

                        // The course controls lose focus so that remote-control navigation skips
                        // buttons that have nothing to open.
                        txtCoursesHotKey.setFocusable(false);
                        btnCoursesHotKey.setFocusable(false);
                        btnCoursesExercise.setFocusable(false);
                        btnCoursesBrain.setFocusable(false);

                    }
                    break;
                case "CheckRankScoreIntentService":
                    break;
                case "CheckMemberContractService":
                    if (MyVariable.deBugMode)
                        Log.d("0409", "CheckMemberContractService");
                    // Billing data from the broadcast's "list" extra is handled only outside
                    // community and TOP builds.
                    if (!Global.IsCommunity && !Global.IsTOP) {
                        if (MyVariable.deBugMode)
                            Log.d("0409", "CheckMemberContractService list");
                        ArrayList<String> list = intent.getStringArrayListExtra("list");
                        getBilling(list);
                    }
                    // After a restart (noUpdateView) with the permission flow not yet marked
                    // skipped, non-TOP builds only remove the overlay and leave the current list
                    // as it is, without starting any download.
                    if (noUpdateView && !isSkipPermission && !Global.IsTOP) {
                        setHiddenProgressBar();//本日開啟程式為同一天,不更新最新動態
                        //直接秀出按鈕畫面
                    } else {//開啟 APP
                        // The broadcast's "UPDATE" extra defaults to true when absent and then
                        // starts the topic download as stage (2/2) from 0%. When it is false, only
                        // today's date is stored as the last load.
                        if (intent.getBooleanExtra("UPDATE", true)) {//重新更新檔使用
                            setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
                            setProgressSchedule(0);
                            initAPI_Video();
                        } else {
                            myConfig.setLAST_LOADING_MAIN(MyVariable.GatDate());
                        }
                        // With a contract, a restarted screen that already has topics redraws
                        // them, then CheckCoursesIntentService is started; its broadcast is
                        // handled by the first case of this switch.
                        if (intent.getStringExtra("states").equals("loadComplete")) {//已有試用或購買
                            if (noUpdateView && topicMaxSize > 0) {
                                loadingDrawingView();
                            }

                            if (MyVariable.deBugMode)
                                Log.d("0409", "get MemberContract broadcast call CheckCourses");
                            mIntent = new Intent(TopicMenuActivity.this, CheckCoursesIntentService.class);
                            startService(mIntent);
                        } else {//無試用或購買
                            if (Global.IsOTT || Global.IsTOP) {
                                coursesHotKeyLL.setVisibility(View.GONE);
                            } else {
                                setCheckHaveCourse();
                            }
                            txtCoursesHotKey.setFocusable(false);
                            btnCoursesHotKey.setFocusable(false);
                            btnCoursesExercise.setFocusable(false);
                            btnCoursesBrain.setFocusable(false);

                        }
                    }
                    break;
                case "IncomeTypeDetailIntentService":
                    break;
                // Once the topic data is complete, the group list and group team services are
                // started together; the GroupListIntentService broadcast closes the chain.
                // "showTryAgain" reruns initAPI_Video while retries remain, and the two failure
                // states draw the menu from stored data. Any other state is ignored.
                case "TopicAreaIntentService":
                    if (intent.getStringExtra("states").equals("loadComplete")) {
                        mIntent = new Intent(TopicMenuActivity.this, GroupListIntentService.class);
                        startService(mIntent);

                        mIntent = new Intent(TopicMenuActivity.this, GroupTeamIntentService.class);
                        startService(mIntent);

                    } else if (intent.getStringExtra("states").equals("showTryAgain")) {

                        if (needTryAgain()) {
                            initAPI_Video();
                        } else {
                            loadingDrawingView();
                        }
                    } else {
                        switch (intent.getStringExtra("states")) {
                            case "onRequestFail":
                            case "onNetworkOrServerFailed":
                                loadingDrawingView();
                                break;
                        }
                    }
                    break;
                // Member sync finished: mark as logged in, start today's income sync and move the
                // bar to 60% with the "(1/2)" label. "notLogin" jumps straight to the topic
                // download, "noNetworkButOK" shows the stored menu, and "showTryAgain" reruns this
                // service while retries remain.
                case "SyncMemberIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "SyncMemberIntentService states=" + intent.getStringExtra("states"));
                    if (intent.getStringExtra("states").equals("loadComplete")) {
                        IsLogin = true;

                        //更新當天收益
                        mIntent = new Intent(TopicMenuActivity.this, SyncIncomeIntentService.class);
                        startService(mIntent);

                        setProgressSchedule(60);
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
                    } else {
                        if (intent.getStringExtra("states").equals("notLogin")) {
                            initAPI_Video();
                        } else {
                            if (intent.getStringExtra("states").equals("noNetworkButOK")) {
                                loadingDrawingView();
                            } else {
                                if (intent.getStringExtra("states").equals("showTryAgain")) {
                                    if (needTryAgain()) {
                                        mIntent = new Intent(TopicMenuActivity.this, SyncMemberIntentService.class);
                                        startService(mIntent);
                                    } else {
                                        loadingDrawingView();
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Income sync finished: the login score is checked and the rank-score and
                // contract-check services start together at 80%. The contract check's broadcast is
                // what continues into the topic download.
                case "SyncIncomeIntentService":
                    //更新當天收益-結束
                    if (intent.getStringExtra("states").equals("loadComplete")) {
                        if (MyVariable.deBugMode)
                            Log.d("測試onReceive", "SyncIncomeIntentService states=" + intent.getStringExtra("states"));
                        ShareCommonAPI.checkLoginScore(getApplicationContext());
                        mIntent = new Intent(TopicMenuActivity.this, CheckRankScoreIntentService.class);
                        startService(mIntent);

                        mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                        startService(mIntent);
                        setProgressSchedule(80);
                    } else if (intent.getStringExtra("states").equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(TopicMenuActivity.this, SyncIncomeIntentService.class);
                            startService(mIntent);
                        } else {
                            loadingDrawingView();
                        }
                    } else {
                        loadingDrawingView();
                    }
                    break;
                // Community counterpart of the member sync. Community30 builds also start
                // BLEGroupBindIntentService next to the income sync, and "notLogin" labels the
                // download as the single stage "(1/1)".
                case "SyncAreaMemberIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "SyncAreaMemberIntentService states=" + intent.getStringExtra("states"));
                    if (intent.getStringExtra("states").equals("loadComplete")) {
                        IsLogin = true;

                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
                        if (Global.IsCommunity30) {
                            mIntent = new Intent(TopicMenuActivity.this, SyncAreaIncomeIntentService.class);
                            startService(mIntent);

                            setProgressSchedule(60);

                            mIntent = new Intent(TopicMenuActivity.this, BLEGroupBindIntentService.class);
                            startService(mIntent);
                        } else {
                            mIntent = new Intent(TopicMenuActivity.this, SyncAreaIncomeIntentService.class);
                            startService(mIntent);

                            setProgressSchedule(60);
                        }
                    } else {
                        if (intent.getStringExtra("states").equals("notLogin")) {
                            setUploadProgressBarMessage(getString(R.string.downloading) + " (1/1)");
                            initAPI_Video();
                        } else {
                            if (intent.getStringExtra("states").equals("noNetworkButOK")) {
                                loadingDrawingView();
                            } else {
                                if (intent.getStringExtra("states").equals("showTryAgain")) {
                                    if (needTryAgain()) {
                                        mIntent = new Intent(TopicMenuActivity.this, SyncAreaMemberIntentService.class);
                                        startService(mIntent);
                                    } else {
                                        loadingDrawingView();
                                    }
                                }
                            }
                        }
                    }
                    break;
                // With debug mode on, only a log line is written here; with it off, the label is
                // reset to "(1/2)".
                case "SyncAreaIncomeIntentService":
                    //更新當天收益-結束
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "SyncAreaIncomeIntentService states=" + intent.getStringExtra("states"));
                    else
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");

                    // Unlike the member cases, every state other than "loadComplete" counts as a
                    // failure and goes through needTryAgain, either rerunning this service or
                    // drawing the menu.
                    if (intent.getStringExtra("states").equals("loadComplete")) {
                        mIntent = new Intent(TopicMenuActivity.this, CheckAreaRankScoreIntentService.class);
                        startService(mIntent);

                        mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                        startService(mIntent);

                        setProgressSchedule(80);
                    } else {
                        if (needTryAgain()) {
                            mIntent = new Intent(TopicMenuActivity.this, SyncAreaIncomeIntentService.class);
                            startService(mIntent);
                        } else {
                            loadingDrawingView();
                        }
                    }
                    break;
                // Last step of the first-load chain. Storing today's date makes later launches
                // today take the quick path in initAPI; then either the course screen opens or
                // detection starts and the menu is drawn.
                case "GroupListIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "GroupListIntentService states=" + intent.getStringExtra("states"));
                    if (intent.getStringExtra("states").equals("loadComplete")) {
                        myConfig.setLAST_LOADING_MAIN(MyVariable.GatDate());
                        setProgressSchedule(100);
                        if (IsCourse) {
                            goCourse();
                        } else {

                            setStartDetectStateService(DetectState.NoDetectionInfo);
                            loadingDrawingView();
                        }
                    } else if (intent.getStringExtra("states").equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(TopicMenuActivity.this, GroupListIntentService.class);
                            startService(mIntent);

                            mIntent = new Intent(TopicMenuActivity.this, GroupTeamIntentService.class);
                            startService(mIntent);
                        } else {
                            loadingDrawingView();
                        }
                    } else {
                        switch (intent.getStringExtra("states")) {
                            case "onRequestFail":
                            case "onNetworkOrServerFailed":
                                loadingDrawingView();
                                break;
                        }
                    }
                    break;
            }
        }
    };

    public TopicMenuActivity() {
        super();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set and ButterKnife.bind must run before initParam, because
        // initParam changes the bound views' visibility.
        super.onCreate(savedInstanceState);
        if (MyVariable.deBugMode) {
            Log.d(TAG, TAG + " onCreate");
        }
        setContentView(R.layout.activity_topic_menu);
        setPageName(pageName.TopicMenuActivity);
        MyVariable.NowActivity = TopicMenuActivity.this;
        CanGoBackPage = true;

        // Recreated on every onCreate because onStop and onDestroy cancel the static timer and set
        // it to null.
        timer = new Timer();

        ButterKnife.bind(this);

        initParam();

    }

    @Override
    protected void initParam() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " initParam()");

        myConfig = Config.getInstance(this);

        //區分是否有登入過
        LoginDataDB loginDataDB = new LoginDataDB(this);
        // Gives the adapter and loadingView their first login state before any sync broadcast
        // arrives.
        IsLogin = loginDataDB.isLogin();

        // The temporary group entry appears only when the config allows dynamic groups; onRestart
        // repeats this check.
        if (myConfig.getCanUseDynamicGroup()) {
            temporaryGroup.setVisibility(View.VISIBLE);
        } else {
            temporaryGroup.setVisibility(View.GONE);
        }
        loginDataDB.close();
        // The exercise and brain buttons start hidden; nothing in this class makes them visible
        // again before showCourseStatus changes them.
        btnCoursesExercise.setVisibility(View.INVISIBLE);
        btnCoursesBrain.setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.btnCoursesHotKey, R.id.txtCoursesHotKey, R.id.temporaryGroup, R.id.btnCoursesExercise, R.id.btnCoursesBrain})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.temporaryGroup:
                // The Bluetooth dynamic group screen needs the camera. Without one, an alert is
                // shown whose button does nothing further.
                if (MyVariable.checkCamera()) {
                    Intent intent = new Intent(this, BluetoothDynamicGroupActivity.class);
                    startActivity(intent);
                } else {
                    MyAlert.showCommonOneOptionsAlert(this, getString(R.string.noCameraTitle),
                            getString(R.string.noCameraMessage),
                            getString(R.string.Daily_Next_OK), Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(View v, boolean confirm) {
                                }
                            });
                }
                break;
            case R.id.btnCoursesHotKey:
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240301 btnCoursesHotKey button");
                // Opens the course flow through the inherited setParamGoCourses.
                setParamGoCourses();
                break;
        }
    }

    //載入主題列表
    private void loadingView() {
        // Clearing the container first keeps a rebuild from stacking a second RecyclerView over
        // the old one.
        calcSizeRl.removeAllViews();
        // View.post queues the build on the main thread after pending layout work, so the inner
        // runOnUiThread, already on that thread, runs its body at once.
        calcSizeRl.post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (topicAreaDB == null)
                            topicAreaDB = new TopicAreaDB(TopicMenuActivity.this);

                        ArrayList<TopicAreaDate> videoDateList = topicAreaDB.getTopicData();
                        // TOP and OTT builds get the remote-control layout with focus-driven
                        // scrolling; phones and tablets get initCoverFlow.
                        if (Global.IsOTT || Global.IsTOP) {
                            //機上盒遙控器
                            initCoverFlowRemoteControl(videoDateList);
                        } else {
                            //智慧型手機+平板
                            initCoverFlow(videoDateList);
                        }

                        // Only logged-in users go through the offline check after the list is
                        // built.
                        if (IsLogin) {
                            setCheckIsOffLine();
                        }
                    }
                });
            }
        });
    }

    private void initCoverFlowRemoteControl(final ArrayList<TopicAreaDate> videoDateList) {
        recyclerViewFlow = new RecyclerView(this);
        recyclerViewFlow.setHasFixedSize(true);

        // The list takes seven eighths of the usable width and is centred; with Prac_width 1920
        // that is 1920 - 240 = 1680 pixels.
        int coverFlowRLWidth = Prac_width - Prac_width / 8;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(coverFlowRLWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        calcSizeRl.addView(recyclerViewFlow, layoutParams);        //加入Flow元件 置中

        // The adapter receives the menu button, the login state and the screen proportions so it
        // can size the cards and link focus between the menu and the list.
        adapterInfinity = new InfinityRecycleTopicAdapter(TopicMenuActivity.this, videoDateList);
        adapterInfinity.setActivityBackButtonId(menuIv);
        adapterInfinity.setIsLogin(IsLogin);
        adapterInfinity.setProportion(Prac_width, Prac_height, Prac_density);
        recyclerViewFlow.setAdapter(adapterInfinity);

        linearLayoutManager = new CustomLinearLayoutManager(TopicMenuActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFlow.setLayoutManager(linearLayoutManager);
        recyclerViewFlow.addItemDecoration(new MarginTopicDecoration(20));
        recyclerViewFlow.setFocusableInTouchMode(true);
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);

        // LinearSnapHelper settles the nearest card after a fling. Registering it as the fling
        // listener as well makes it handle the fling itself.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(recyclerViewFlow);
        recyclerViewFlow.setOnFlingListener(linearSnapHelper);

        // Kept for the focus listener below and for the daily course dialog in the receiver.
        topicMaxSize = videoDateList.size();

        // Keeps the focused card in view on remote navigation. The reported item is one-based, so
        // the position is item - 1. Moving right scrolls one card past the target so the next card
        // shows, clamped to topicMaxSize; moving left scrolls to the target, or to 0 when it is
        // the first. For example, focus item 3 gives position 2, so the view scrolls to 3 if the
        // first visible card is 0, and to 2 if it is 4.
        adapterInfinity.setOnFocusPositionListener(new InfinityRecycleTopicAdapter.OnFocusPositionListener() {
            @Override
            public void onFocusToPosition(View v, int topic_page_focus_item) {
                // Saved globally so the next build of this screen can scroll back to the same
                // card.
                MyVariable.topic_page_focus_item = topic_page_focus_item;

                int position = topic_page_focus_item - 1;
                int currentPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (currentPosition != position) {
                    if (currentPosition < position) {
                        if ((position + 1) >= topicMaxSize) {
                            recyclerViewFlow.scrollToPosition(topicMaxSize);
                        } else {
                            recyclerViewFlow.scrollToPosition(position + 1);
                        }
                    } else if (currentPosition > position) {
                        if ((position - 1) < 0) {
                            recyclerViewFlow.scrollToPosition(0);
                        } else {
                            recyclerViewFlow.scrollToPosition(position);
                        }
                    }
                } else {
                    recyclerViewFlow.scrollToPosition(position);
                }
            }
        });

        recyclerViewFlow.setItemAnimator(null);
        recyclerViewFlow.setFocusableInTouchMode(true);
        recyclerViewFlow.setFocusable(true);
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);

        adapterInfinity.setOnItemClickListener(new InfinityRecycleTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TopicAreaDate mTopicDate, int pos) {
                if (IsLock) {
                    return;
                }

                // The topic code is stored globally before navigation so that the music menu
                // screen can read it.
                MyVariable.TopicCode = mTopicDate.getTopic_code();

                // Opening a topic needs enough free storage; otherwise an alert with a no-op
                // button appears and nothing opens.
                if (DownloadCommonAPI.isEnoughSystemMemory()) {
                    // One video type sets the menu size to 1, more than one sets it to the count.
                    // A topic with an empty type list opens nothing.
                    if (mTopicDate.getVideo_type_list().size() == 1) {
                        MyVariable.MusicMenuSize = 1;
                        goMusicMainActivity(mTopicDate);
                    } else if (mTopicDate.getVideo_type_list().size() > 1) {
                        MyVariable.MusicMenuSize = mTopicDate.getVideo_type_list().size();
                        goMusicMainActivity(mTopicDate);
                    }
                } else {
                    //容量不足
                    MyAlert.showCommonOneOptionsAlert(TopicMenuActivity.this, getString(R.string.errorMessage), getString(R.string.memory_size_not_enough_500MB),
                            getString(R.string.yes), Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(View v, boolean confirm) {

                                }
                            });
                }
            }
        });

        // A tap on any card smooth-scrolls it into place; long presses do nothing.
        recyclerViewFlow.addOnItemTouchListener(new RecyclerItemClickListener(TopicMenuActivity.this, recyclerViewFlow, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                recyclerViewFlow.smoothScrollToPosition(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        adapterInfinity.setOnBuyClickListener(new InfinityRecycleTopicAdapter.OnBuyClickListener() {
            @Override
            public void onBuyClick(View view, TopicAreaDate mTopicDate) {
                if (IsLock) {
                    return;
                }

                // The toast appears before any server work so that the user sees feedback while
                // billing loads.
                Toast.makeText(TopicMenuActivity.this, R.string.wait_connect_server, Toast.LENGTH_SHORT).show();
                // TOP builds bill through TOPFunction: gotoBilling starts the returned intent for
                // a result, and reacquireContract replaces this screen with the TOP billing
                // screen.
                if (Global.IsTOP) {
                    TOPFunction.setGotoTOPBilling(TopicMenuActivity.this, new TOPFunction.OnCustBeanReplyListener() {
                        @Override
                        public void gotoBilling(Intent intent) {
                            startActivityForResult(intent, 2887);
                        }

                        @Override
                        public void reacquireContract() {//再次重新取得訂單的Dialog事件，到商品訂購畫面
                            startActivity(new Intent(TopicMenuActivity.this, SPOZBillingTOPActivity.class));
                            finish();
                        }
                    });
                } else {
                    // Community builds cannot buy here and only get a message; other builds choose
                    // between typing a contract code and scanning a QR code.
                    if (Global.IsCommunity) {
                        MyAlert.showErrorMessage(TopicMenuActivity.this, getString(R.string.billing_community_title), getString(R.string.billing_community_msg));
                    } else {//一般版
                        MyAlert.showBillingType(TopicMenuActivity.this, new MyAlert.OnDialogBillingClickListener() {
                            @Override
                            public void onDialogClick(View v, MyAlert.QRCodeBilling code) {
                                switch (code) {
                                    case Cancel:  //取消
                                        MyAlert.closeAlertDialog();
                                        break;
                                    case HandPutQR: //手動輸入
                                        // A confirmed contract ID is uploaded with the stored
                                        // login record while the running indicator shows; the
                                        // outcome arrives through showResultDialog.
                                        MyAlert.showHandPutQRCode(TopicMenuActivity.this, new MyAlert.OnDialogHandPutClickListener() {
                                            @Override
                                            public void onDialogClick(boolean confirm, String constractID) {
                                                if (confirm) {
                                                    LoginDataDB loginDataDB = new LoginDataDB(TopicMenuActivity.this);
                                                    LoginData loginData = loginDataDB.getData();
                                                    loginDataDB.close();
                                                    MyVariable.setStartingRun(getString(R.string.text_qrcode_open_link_server), false, false, TopicMenuActivity.this);
                                                    setUploadContract(loginData, constractID);
                                                }
                                            }
                                        });
                                        break;
                                    case ScanQR:   //掃描Qrcode
                                    // Scanning replaces this screen with ScanActivity, so the menu
                                    // is rebuilt when the user comes back.
                                    Intent i = new Intent(TopicMenuActivity.this, ScanActivity.class);
                                    startActivity(i);
                                    finish();
                                        break;
                                }
                            }
                        });
                    }

                }
            }
        });

        // run() is called directly, so the 10 ms sleep and notifyDataSetChanged happen on the
        // calling main thread before the method returns.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adapterInfinity.notifyDataSetChanged();
                // Returning false lets every key continue to the default RecyclerView handling;
                // the listener only logs in debug mode.
                recyclerViewFlow.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (MyVariable.deBugMode)
                            Log.d("TAG", "1222 " + keyEvent.getKeyCode());
                        return false;
                    }
                });
                recyclerViewFlow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (MyVariable.deBugMode)
                            Log.d("TAG", "1222 " + hasFocus + v.getId());
                    }
                });

            }
        };
        runnable.run();
    }

    /**
     * Touch-screen build of the topic list: it shares adapter setup, click and buy handling with
     * the remote-control version, but uses a fixed side margin and restores the saved scroll
     * position.
     */
    private void initCoverFlow(final ArrayList<TopicAreaDate> videoDateList) {
        recyclerViewFlow = new RecyclerView(this);
        recyclerViewFlow.setHasFixedSize(true);


        // The list is 50 pixels narrower than the usable width and centred; with Prac_width 1080
        // it is 1030 pixels wide.
        int coverFlowRLWidth = Prac_width - 50;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(coverFlowRLWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        calcSizeRl.addView(recyclerViewFlow, layoutParams);        //加入Flow元件 置中

        adapterInfinity = new InfinityRecycleTopicAdapter(TopicMenuActivity.this, videoDateList);
        adapterInfinity.setActivityBackButtonId(menuIv);
        adapterInfinity.setIsLogin(IsLogin);
        adapterInfinity.setProportion(Prac_width, Prac_height, Prac_density);
        recyclerViewFlow.setAdapter(adapterInfinity);
        // Pointing the left focus target at the list itself keeps left key presses from moving
        // focus out of the list.
        recyclerViewFlow.setNextFocusLeftId(recyclerViewFlow.getId());

        linearLayoutManager = new CustomLinearLayoutManager(TopicMenuActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFlow.setLayoutManager(linearLayoutManager);

        topicMaxSize = videoDateList.size();

        // TOP and OTT builds get snapping and the same focus-following scroll as the
        // remote-control layout, starting at the saved focus item.
        if (Global.IsOTT || Global.IsTOP) {
            LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
            linearSnapHelper.attachToRecyclerView(recyclerViewFlow);

            linearLayoutManager.scrollToPosition(MyVariable.topic_page_focus_item);

            recyclerViewFlow.setOnFlingListener(linearSnapHelper);


            adapterInfinity.setOnFocusPositionListener(new InfinityRecycleTopicAdapter.OnFocusPositionListener() {
                @Override
                public void onFocusToPosition(View v, int topic_page_focus_item) {
                    MyVariable.topic_page_focus_item = topic_page_focus_item;

                    int position = topic_page_focus_item - 1;
                    int currentPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    if (currentPosition != position) {
                        if (currentPosition < position) {
                            if ((position + 1) >= topicMaxSize) {
                                recyclerViewFlow.scrollToPosition(topicMaxSize);
                            } else {
                                recyclerViewFlow.scrollToPosition(position + 1);
                            }
                        } else if (currentPosition > position) {
                            if ((position - 1) < 0) {
                                recyclerViewFlow.scrollToPosition(0);
                            } else {
                                recyclerViewFlow.scrollToPosition(position);
                            }
                        }
                    } else {
                        recyclerViewFlow.scrollToPosition(position);
                    }
                }
            });
        } else {
            // On touch devices the list reopens at the saved item and cards get a 20-pixel margin
            // decoration.
            recyclerViewFlow.scrollToPosition(MyVariable.topic_page_focus_item);
            recyclerViewFlow.addItemDecoration(new MarginTopicDecoration(20));
        }

        recyclerViewFlow.setItemAnimator(null);
        recyclerViewFlow.setFocusableInTouchMode(true);
        recyclerViewFlow.setFocusable(true);
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);

        adapterInfinity.setOnItemClickListener(new InfinityRecycleTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TopicAreaDate mTopicDate, int topic_page_focus_item) {
                if (IsLock) {
                    return;
                }
                // With spoz_type 1 and no subject, topic clicks are ignored entirely.
                if (!Global.HaveSubject && Global.spoz_type == 1) {
                    return;
                }

                MyVariable.TopicCode = mTopicDate.getTopic_code();

                // The saved position is one before the clicked item so that the reopened list
                // shows the card before it as well. The single-topic case (item 0 is also the
                // last) keeps 0. For example, a click on item 3 saves 2.
                if (topic_page_focus_item == 0 && topic_page_focus_item == (topicMaxSize - 1)) {
                    MyVariable.topic_page_focus_item = topic_page_focus_item;
                } else {
                    MyVariable.topic_page_focus_item = topic_page_focus_item - 1;
                }

                if (MyVariable.deBugMode)
                    Log.d("SPOZ", "topic_page_focus_item：" + MyVariable.topic_page_focus_item);

                if (DownloadCommonAPI.isEnoughSystemMemory()) {
                    if (mTopicDate.getVideo_type_list().size() == 1) {
                        MyVariable.MusicMenuSize = 1;
                        goMusicMainActivity(mTopicDate);
                    } else if (mTopicDate.getVideo_type_list().size() > 1) {
                        MyVariable.MusicMenuSize = mTopicDate.getVideo_type_list().size();
                        goMusicMainActivity(mTopicDate);
                    }
                } else {
                    //容量不足
                    MyAlert.showCommonOneOptionsAlert(TopicMenuActivity.this, getString(R.string.errorMessage), getString(R.string.memory_size_not_enough_500MB),
                            getString(R.string.yes), Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(View v, boolean confirm) {

                                }
                            });
                }
            }
        });

        adapterInfinity.setOnBuyClickListener(new InfinityRecycleTopicAdapter.OnBuyClickListener() {
            @Override
            public void onBuyClick(View view, TopicAreaDate mTopicDate) {
                if (IsLock) {
                    return;
                }

                Toast.makeText(TopicMenuActivity.this, R.string.wait_connect_server, Toast.LENGTH_SHORT).show();
                // Unlike the remote-control layout, this path sends both TOP and OTT builds to TOP
                // billing.
                if (Global.IsTOP || Global.IsOTT) {
                    TOPFunction.setGotoTOPBilling(TopicMenuActivity.this, new TOPFunction.OnCustBeanReplyListener() {
                        @Override
                        public void gotoBilling(Intent intent) {
                            startActivityForResult(intent, 2887);
                        }

                        @Override
                        public void reacquireContract() {//再次重新取得訂單的Dialog事件，到商品訂購畫面
                            startActivity(new Intent(TopicMenuActivity.this, SPOZBillingTOPActivity.class));
                            finish();
                        }
                    });
                } else {
                    if (Global.IsCommunity) {
                        MyAlert.showErrorMessage(TopicMenuActivity.this, getString(R.string.billing_community_title), getString(R.string.billing_community_msg));
                    } else {//一般版
                        MyAlert.showBillingType(TopicMenuActivity.this, new MyAlert.OnDialogBillingClickListener() {
                            @Override
                            public void onDialogClick(View v, MyAlert.QRCodeBilling code) {
                                switch (code) {
                                    case Cancel:  //取消
                                        MyAlert.closeAlertDialog();
                                        break;
                                    case HandPutQR: //手動輸入
                                        MyAlert.showHandPutQRCode(TopicMenuActivity.this, new MyAlert.OnDialogHandPutClickListener() {
                                            @Override
                                            public void onDialogClick(boolean confirm, String constractID) {
                                                if (confirm) {
                                                    LoginDataDB loginDataDB = new LoginDataDB(TopicMenuActivity.this);
                                                    LoginData loginData = loginDataDB.getData();
                                                    loginDataDB.close();
                                                    MyVariable.setStartingRun(getString(R.string.text_qrcode_open_link_server), false, false, TopicMenuActivity.this);
                                                    setUploadContract(loginData, constractID);
                                                }
                                            }
                                        });
                                        break;
                                    case ScanQR:   //掃描Qrcode
                                        Intent i = new Intent(TopicMenuActivity.this, ScanActivity.class);
                                        startActivity(i);
                                        finish();
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        });

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adapterInfinity.notifyDataSetChanged();
                recyclerViewFlow.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (MyVariable.deBugMode)
                            Log.d("TAG", "1222 " + keyEvent.getKeyCode());
                        return false;
                    }
                });
                recyclerViewFlow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (MyVariable.deBugMode)
                            Log.d("TAG", "1222 " + hasFocus + v.getId());
                    }
                });

            }
        };
        runnable.run();
    }

    /* *
     * 檢測權限
     */
    private void checkPermission() {
        // Recorded so that getApplicationDetailsSettingBack knows the permission flow has already
        // started.
        skip_permissions = true;

        // Runtime permissions exist only from Android 6.0 (M); earlier versions go straight to the
        // sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();

        } else {
            checkLoginAndSync();
        }

    }

    /**
     * 將檢測通過後的動作集中處理
     */
    private void checkLoginAndSync() {
        isLocationEnable(this);

        // Starts the date-based sync decision and registers the receiver before any service is
        // started.
        initAPI();

        // Community30 builds also run the sample data check after the sync starts.
        if (Global.IsCommunity30) {
            MyVariable.checkSampleData(TopicMenuActivity.this);
        }

    }

    /**
     * 取得耗時資料
     */
    private void initAPI() {
        //先設定監聽器後，不管流程如何都有完整的離輔
        setInitBroadcast();

        // Only a logged-in user goes through the member or area sync; everyone else gets the topic
        // download alone.
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        if (loginDataDB.isLogin()) {
            LoginData loginData = loginDataDB.getData();
            // Stored so that later steps such as setCheckHaveCourse can look up contracts for this
            // account.
            Parameter.setAccount(loginData.getAccount_Encode());
            MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
            // spoz_type 1, 2 and 5 use the member services; 3 and 4 use the area services. Any
            // other value starts nothing here, and the menu is not drawn from this method.
            switch (Global.spoz_type) {
                case 1:
                case 2:
                case 5:
                    // Already loaded today: check contracts without downloading ("UPDATE" false),
                    // start the daily sync on the first open of the app, and draw the stored menu.
                    if (MyVariable.GatDate().equals(myConfig.getLAST_LOADING_MAIN())) { //本日已開過APP
                        mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                        mIntent.putExtra("UPDATE", false);
                        startService(mIntent);

                        if (MyVariable.isFirstOpenApp)
                            startService(new Intent(TopicMenuActivity.this, DailySyncIntentService.class));

                        loadingDrawingView();
                    } else {//第一次開啟app
                        // First launch today but topics are already stored: only the daily sync
                        // runs and the stored menu is drawn, without the full download chain.
                        if (topicAreaDB == null)
                            topicAreaDB = new TopicAreaDB(this);
                        topicMaxSize = topicAreaDB.getAllTopicSize().size();
                        if (topicMaxSize > 0) {
                            startService(new Intent(TopicMenuActivity.this, DailySyncIntentService.class));
                            loadingDrawingView();
                        } else {
                            // Nothing stored yet: back navigation is blocked, the overlay is shown
                            // and the full chain starts with the member sync, while income types
                            // load alongside.
                            CanGoBackPage = false;
                            mIntent = new Intent(TopicMenuActivity.this, SyncMemberIntentService.class);
                            setProgressBar(getString(R.string.downloading));
                            // The stored last-load value is replaced before the download begins.
                            // Only GroupListIntentService completion writes today's date again, so
                            // an interrupted first download is repeated on the next launch.
                            myConfig.setLAST_LOADING_MAIN("1");
                            mIntent.putExtra("UPDATE", true);
                            startService(mIntent);
                            initIntegral();
                        }
                    }
                    break;
                case 3:
                case 4:
                    // Read before either branch so that both the quick path and the first-load
                    // path can end in the course screen.
                    IsCourse = getIntent().getBooleanExtra("IsCourse", false);
                    if (MyVariable.GatDate().equals(myConfig.getLAST_LOADING_MAIN())) { //本日已開過APP
                        mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                        mIntent.putExtra("UPDATE", false);
                        startService(mIntent);

                        // This path takes its daily-sync trigger from the launch intent's
                        // "FIRST_OPEN" extra instead of the global first-open flag used by the
                        // member path.
                        boolean isFirstOpen = getIntent().getBooleanExtra("FIRST_OPEN", false);
                        if (isFirstOpen)
                            startService(new Intent(TopicMenuActivity.this, DailySyncIntentService.class));

                        if (IsCourse) {
                            goCourse();
                        } else {
                            loadingDrawingView();
                        }
                    } else {
                        if (topicAreaDB == null)
                            topicAreaDB = new TopicAreaDB(this);
                        topicMaxSize = topicAreaDB.getAllTopicSize().size();
                        if (topicMaxSize > 0) {
                            startService(new Intent(TopicMenuActivity.this, DailySyncIntentService.class));
                            if (IsCourse) {
                                goCourse();
                            } else {
                                loadingDrawingView();
                            }
                        } else {
                            mIntent = new Intent(TopicMenuActivity.this, SyncAreaMemberIntentService.class);
                            setProgressBar(getString(R.string.downloading));
                            myConfig.setLAST_LOADING_MAIN("1");
                            mIntent.putExtra("UPDATE", true);
                            startService(mIntent);
                            initIntegral();
                        }

                    }
                    break;
            }

            memberDataDB.close();
        } else {//沒登入 直接loading畫面
            // Without login, topics are fetched only until today's date is stored. After that,
            // the stored list is shown.
            if (!MyVariable.GatDate().equals(myConfig.getLAST_LOADING_MAIN())) {
                initAPI_Video();//取得圖資影片
                initIntegral();
            } else {
                loadingDrawingView();
            }
        }

        loginDataDB.close();
    }

    /**
     * DailyTask starts in its loading state, and this screen finishes so that back does not return
     * to an unloaded menu.
     */
    private void goCourse() {
        Intent intent = new Intent(TopicMenuActivity.this, DailyTask.class);
        intent.putExtra("Daily", Parameter.DailyState.Loading);
        startActivity(intent);
        finish();
    }

    //加入收益類型
    private void initIntegral() {
        // The "UPDATE" extra is set to false only when sports income types are already stored;
        // otherwise the service gets no extra.
        IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(getApplicationContext());
        mIntent = new Intent(TopicMenuActivity.this, IncomeTypeDetailIntentService.class);
        if (incomeTypeDetailDataDB.getSports() != null) {
            mIntent.putExtra("UPDATE", false);
        }
        incomeTypeDetailDataDB.close();
        startService(mIntent);
    }

    /**
     * Topic download. When topics are already stored, the service is told not to update and the
     * stored menu is drawn at once while it still runs. An empty store instead shows stage "(2/2)"
     * from 0%.
     */
    private void initAPI_Video() {//取得圖資影片
        mIntent = new Intent(TopicMenuActivity.this, TopicAreaIntentService.class);
        if (topicAreaDB == null)
            topicAreaDB = new TopicAreaDB(this);
        if (topicAreaDB.getAllTopicSize().size() > 0) {
            mIntent.putExtra("UPDATE", false);
            loadingDrawingView();
        } else {
            setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
            setProgressSchedule(0);
        }
        startService(mIntent);
    }

    /**
     * 註冊廣播接收器
     */
    private void setInitBroadcast() {
        // Chooses the broadcast actions to listen for. Only the first open of the app on a day
        // without a recorded load gets the full set of sync actions; every other case listens for
        // the course and contract checks alone.
        String lastLoading;
        // isFirstOpenApp is cleared by loadingDrawingView, so after the menu has been drawn once,
        // later calls take the reopen branch.
        if (MyVariable.isFirstOpenApp) {
            lastLoading = myConfig.getLAST_LOADING_MAIN();
            String mToday = MyVariable.GatDate();
            if (MyVariable.deBugMode)
                Log.d("0409", "lastLoading:" + lastLoading + "  today:" + mToday);
            if (lastLoading.contentEquals(mToday)) {//本日開啟程式為同一天
                if (MyVariable.deBugMode)
                    Log.d("0409", "Today login main");
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

                // Same day: only the course and contract results matter, because initAPI starts no
                // other service on that path.
                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("CheckCoursesIntentService");
                intentFilterNew.addAction("CheckMemberContractService");
                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
            } else {//不為同一天
                if (MyVariable.deBugMode)
                    Log.d("0409", "Today first login");
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                // New day: every action of the sync chain is registered, so that each service's
                // broadcast can reach the receiver.
                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("IncomeTypeDetailIntentService");
                intentFilterNew.addAction("TopicAreaIntentService");
                intentFilterNew.addAction("GroupListIntentService");
                intentFilterNew.addAction("GroupTeamIntentService");
                intentFilterNew.addAction("CheckMemberContractService");
                intentFilterNew.addAction("SyncMemberIntentService");
                intentFilterNew.addAction("SyncIncomeIntentService");
                intentFilterNew.addAction("CheckRankScoreIntentService");
                intentFilterNew.addAction("MemberIsBuyIntentService");
                intentFilterNew.addAction("SyncAreaMemberIntentService");
                intentFilterNew.addAction("SyncAreaIncomeIntentService");
                intentFilterNew.addAction("CheckCoursesIntentService");
                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
            }
        } else {
            if (MyVariable.deBugMode)
                Log.d("0409", "reOpen app");
            // The filter is stored in intentFilterNew as in the other branches so onResume can
            // register it again.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            intentFilterNew = new IntentFilter();
            intentFilterNew.addAction("CheckCoursesIntentService");
            intentFilterNew.addAction("CheckMemberContractService");
            mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
        }

    }

    private void initAPI1() {
        String lastLoading;

        if (MyVariable.isFirstOpenApp) {
            lastLoading = myConfig.getLAST_LOADING_MAIN();
            String mToday = MyVariable.GatDate();
            if (lastLoading.contentEquals(mToday)) {//本日開啟程式為同一天
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("CheckCoursesIntentService");
                intentFilterNew.addAction("CheckMemberContractService");
                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
                LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
                if (!loginDataDB.notLogin()) {
                    mIntent = new Intent(TopicMenuActivity.this, CheckCoursesIntentService.class);
                    startService(mIntent);
                } else {
                    txtCoursesHotKey.setFocusable(false);
                    btnCoursesHotKey.setFocusable(false);
                    btnCoursesExercise.setFocusable(false);
                    btnCoursesBrain.setFocusable(false);
                }
                setProgressSchedule(100);
                if (MyVariable.isFirstOpenApp)
                    loadingDrawingView();
            } else {
                setProgressBar(getString(R.string.downloading));
                if (MyVariable.deBugMode)
                    setUploadProgressBarMessage(getString(R.string.downloading));
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("IncomeTypeDetailIntentService");
                intentFilterNew.addAction("TopicAreaIntentService");
                intentFilterNew.addAction("GroupListIntentService");
                intentFilterNew.addAction("GroupTeamIntentService");
                intentFilterNew.addAction("CheckMemberContractService");
                intentFilterNew.addAction("SyncMemberIntentService");
                intentFilterNew.addAction("SyncIncomeIntentService");
                intentFilterNew.addAction("CheckRankScoreIntentService");
                intentFilterNew.addAction("MemberIsBuyIntentService");
                intentFilterNew.addAction("SyncAreaMemberIntentService");
                intentFilterNew.addAction("SyncAreaIncomeIntentService");
                intentFilterNew.addAction("CheckCoursesIntentService");
                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
                mIntent = new Intent(TopicMenuActivity.this, SyncAreaMemberIntentService.class);
                startService(mIntent);

                mIntent = new Intent(TopicMenuActivity.this, IncomeTypeDetailIntentService.class);
                startService(mIntent);
            }
        } else {
            LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
            try {
                if (!loginDataDB.notLogin()) {
                    mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

                    intentFilterNew = new IntentFilter();
                    intentFilterNew.addAction("CheckCoursesIntentService");
                    intentFilterNew.addAction("CheckMemberContractService");
                    mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
                    mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                    startService(mIntent);
                }
                if (MyVariable.deBugMode)
                    Log.d("測試0124", "initAPI notFirstOpenApp");
                loadingDrawingView();
            } finally {
                loginDataDB.close();
            }
        }
    }

    private void showCourseStatus() {
        if (MyVariable.deBugMode)
            Log.d("janet", "20240417 showCourseStatus MyVariable.CourseMode=" + MyVariable.CourseMode);
        if (MyVariable.deBugMode)
            Log.d("janet", "20240417 showCourseStatus MyVariable.CourseWeek=" + MyVariable.CourseWeek);

        if (MyVariable.CourseMode == 3 || Global.spoz_type != 4) {
            coursesHotKeyLL.setVisibility(View.INVISIBLE);
        } else {//秀出課程按鈕
            if (MyVariable.deBugMode)
                Log.d("janet", "20240217 IsFingerFinish");
            coursesHotKeyLL.setVisibility(View.VISIBLE);

            txtCoursesHotKey.setText("智能動腦健身課程");
            btnCoursesHotKey.setText("手指運動課程");

            if (MyVariable.IsFingerFinish) {
                btnCoursesHotKey.setText("手指運動已完成");
            }

            btnCoursesExercise.setVisibility(View.VISIBLE);
            btnCoursesExercise.setText("主健身課程");
            if (MyVariable.IsExerciseFinish) {
                btnCoursesExercise.setText("主健身已完成");
            }
            btnCoursesBrain.setVisibility(View.VISIBLE);
            btnCoursesBrain.setText("智能動腦課程");
        }
    }

    /**
     * Sets the bar and the percentage text together; callers pass values between 0 and 100
     * computed by viewHandler or fixed stage marks.
     */
    private void setProgressSchedule(int progress) {
        progressBar.setProgress(progress);
        progressSchedule.setText(progress + "%");
    }

    /**
     * 將背景更新遮罩打開
     *
     * @param message 提示訊息
     */
    public void setProgressBar(String message) {
        // Locks topic and buy clicks and the drawer while the overlay covers the screen;
        // setHiddenProgressBar undoes each of these steps.
        IsLock = true;
        if (drawerLayoutSet != null)
            drawerLayoutSet.setIsLock(true);

        progressBarLl.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBarTv.setText(message);
    }

    /**
     * 設定更新進度訊息
     *
     * @param message 進度訊息
     */
    public void setUploadProgressBarMessage(String message) {
        progressBarTv.setText(message);
    }

    /**
     * Counterpart of setProgressBar: unlocks clicks and the drawer, hides the overlay and clears
     * its message.
     */
    public void setHiddenProgressBar() {
        IsLock = false;
        if (drawerLayoutSet != null)
            drawerLayoutSet.setIsLock(false);

        if (MyVariable.deBugMode)
            Log.d(TAG, "1221 setHiddenProgressBar");
        progressBarLl.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBarTv.setText("");
    }

    /**
     * Collects the permissions from args that are not yet granted and asks for all of them at
     * once. A missing location permission first gets an explanation dialog, shown at most once
     * while todayToastNoPermission is false. Every other case continues straight into
     * checkLoginAndSync. The result is true on every path except a null context or args, which
     * give false.
     */
    public boolean getPermissions(Context context, String... args) {
        // 先取得無權限清單List
        if (MyVariable.deBugMode)
            Log.d("測試0908", "page=" + MyVariable.NowActivity + "," + "getPermissions");
        if (isSkipPermission) {
            return true;
        }
        List listPermissionsNeeded = new ArrayList();
        if (context == null || args == null)
            return false;
        boolean isLocationNeeded = false;
        for (String sPermission : args) {
            if (ActivityCompat.checkSelfPermission(context, sPermission) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (sPermission.contentEquals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        sPermission.contentEquals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    isLocationNeeded = true;
                }
                listPermissionsNeeded.add(sPermission);
            }
        }
        // 詢問一次未取得的所有權限
        if (!listPermissionsNeeded.isEmpty()) {
            // When location is missing and the reminder was not shown yet, the dialog decides the
            // next step: confirm requests the permissions, which resumes in
            // onRequestPermissionsResult, and decline goes to the settings hint in
            // showToastOpenBySetting.
            if (isLocationNeeded && !todayToastNoPermission) {
                todayToastNoPermission = true;
                String message = getString(R.string.text_location_reminder);
                message = message.replace("%$N", getString(R.string.spoz_app_name));
                MyAlert.showCommonTwoOptionsAlert(TopicMenuActivity.this, getString(R.string.positioning_needs), message,
                        getString(R.string.Daily_Next_OK), getString(R.string.Daily_Next_No), 3,
                        new MyAlert.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(View v, boolean confirm) {
                                if (confirm) {
                                    ActivityCompat.requestPermissions(TopicMenuActivity.this,
                                            (String[]) listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                                            REQUEST_PERMISSION_CODE);
                                } else {
                                    /**
                                     * 手動給予SPOZ app權限
                                     */
                                    showToastOpenBySetting();
                                }
                            }
                        });

            } else {
                // Reached when only non-location permissions are missing or the reminder was
                // already shown; the sync goes on without asking.
                if (MyVariable.deBugMode)
                    Log.d("測試", "已取得所有權限");
                checkLoginAndSync();
                isSkipPermission = true;
            }
            return true;
        } else {
            //已取得所有權限
            if (MyVariable.deBugMode)
                Log.d("測試", "已取得所有權限");
            checkLoginAndSync();
            isSkipPermission = true;
            return true;
        }
    }


    /**
     * Whatever button is pressed, the overlay is shown and the sync continues without the location
     * permission.
     */
    public void showToastOpenBySetting() {
        MyAlert.showCommonOneOptionsAlert(TopicMenuActivity.this, getString(R.string.text_open_locstion_title),
                getString(R.string.text_open_locstion), getString(R.string.Daily_Next_OK),
                3, new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View v, boolean confirm) {
                        setProgressBar(getString(R.string.downloading));
                        checkLoginAndSync();
                    }
                });
    }

    /**
     * Continues the sync for REQUEST_PERMISSION_CODE whatever grantResults holds, showing the
     * overlay first. Any other request code shows the missing-permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (MyVariable.deBugMode)
                Log.d("測試0125", "onRequestPermissionsResult 取得所有權限");
            setProgressBar(getString(R.string.downloading));
            checkLoginAndSync();
        } else {
            MyAlert.showMissingPermissionDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {
            // Re-checks the permissions after the camera request returns.
            getPermissions(getApplicationContext(), NEED_PERMISSIONS());
        }
    }

    /**
     * 檢查並請求權限
     *
     * @return always true
     */
    public boolean checkAndRequestPermissions() {
        // When is_google_play is "0" on Android 11 (R) or later and checkHaveTable holds,
        // all-files access is asked for first. Either dialog button continues to getPermissions.
        // Every other case goes to getPermissions directly. The result is always true.
        if (getString(R.string.is_google_play).contentEquals("0")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!checkHaveTable()) {
                    getPermissions(getApplicationContext(), NEED_PERMISSIONS());

                } else {

                    if (!Environment.isExternalStorageManager()) {

                        MyAlert.showCommonTwoOptionsAlert(this,
                                "開啟存取所有檔案權限",
                                "「" + getString(R.string.spoz_app_name) + "」需要使用「存取所有檔案」權限，以讀取點晴桌布共用文件",
                                "設定",
                                "取消",
                                Gravity.CENTER,
                                new MyAlert.OnDialogClickListener() {
                                    @Override
                                    public void onDialogClick(View v, boolean confirm) {
                                        getPermissions(getApplicationContext(), NEED_PERMISSIONS());
                                    }
                                });

                    } else {
                        getPermissions(getApplicationContext(), NEED_PERMISSIONS());
                    }
                }
            } else {
                getPermissions(getApplicationContext(), NEED_PERMISSIONS());
            }
        } else {
            getPermissions(getApplicationContext(), NEED_PERMISSIONS());
        }
        return true;
    }

    /**
     * First call: builds the drawer, hides the overlay and refresh row, and posts the list build.
     * Later calls reload topics from TopicAreaDB into the existing adapter, so repeated broadcasts
     * refresh the list instead of rebuilding it.
     */
    public void loadingDrawingView() {
        // Cleared on every call, which makes later setInitBroadcast calls register only the course
        // and contract actions.
        MyVariable.isFirstOpenApp = false;
        if (!IsLoadingDrawingView) {
            IsLoadingDrawingView = true;
            initDrawerLayout();
            setHiddenProgressBar();
            refreshLl.setVisibility(View.GONE);
            loadingView();
        } else {
            /**
             * 重新更新資料
             */
            if (topicAreaDB == null)
                topicAreaDB = new TopicAreaDB(this);
            ArrayList<TopicAreaDate> videoDates = topicAreaDB.getTopicData();
            // The posted build in loadingView may not have created the adapter yet; in that case
            // the fresh list is read but not applied, and the posted build reads the database
            // itself.
            if (adapterInfinity != null) {
                topicMaxSize = videoDates.size();
                adapterInfinity.setUpdateAdapter(videoDates);
            }
        }
    }

    /**
     * recyclerViewFlow exists only after loadingView's posted build has run, so this is meant for
     * calls after the list is shown.
     */
    public void setTopicMenuFocus() {
        recyclerViewFlow.requestFocus();
    }

    /**
     * Passes the topic's code, type list, free flag and "is_topic_menu" to MusicMenuActivity, then
     * finishes so that the menu is rebuilt when the user returns.
     */
    private void goMusicMainActivity(TopicAreaDate mTopicDate) {
        Intent intent = new Intent(getApplicationContext(), MusicMenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("topic_code", mTopicDate.getTopic_code());
        bundle.putStringArrayList("video_type_list", mTopicDate.getString_Video_type_list());
        bundle.putInt("is_free", mTopicDate.getIs_free());
        bundle.putBoolean("is_topic_menu", true);

        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * With the drawer open, back closes it, and TOP and OTT builds also ask about leaving the app.
     * With it closed, TOP and OTT builds open the drawer if it exists, while phone builds ask
     * about leaving. A TOP or OTT build with no drawer yet ignores back.
     */
    @Override
    public void setBackPageClick() {
        closeGameDialog();
        if (IsOpenDrawerLayout) {
            IsOpenDrawerLayout = false;
            drawerLayoutSet.closeDrawer();
            if (Global.IsTOP || Global.IsOTT) {
                showDialogAskLeaveApp(TopicMenuActivity.this);
            }
        } else if (!IsOpenDrawerLayout && (Global.IsTOP || Global.IsOTT) && drawerLayoutSet != null) {
            IsOpenDrawerLayout = true;
            drawerLayoutSet.openDrawer();
        } else if (!IsOpenDrawerLayout && !Global.IsTOP && !Global.IsOTT) {
            showDialogAskLeaveApp(TopicMenuActivity.this);
        }
    }

    private void initDrawerLayout() {
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        try {
            // The drawer is built with the current login state; the finally block closes
            // LoginDataDB even if the build throws.
            drawerLayoutSet = new DrawerLayoutSet(TopicMenuActivity.this).setLoginStatus(loginDataDB.isLogin()).bindDrawerLayout(drawerLayout).build();

            drawerLayoutSet.setBaseActivity(this);
            menuIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IsOpenDrawerLayout = true;
                    drawerLayoutSet.openDrawer();
                }
            });

            drawerLayoutSet.setInTopicMenu(TopicMenuActivity.this);

            // Remote builds make the menu icon and course button focusable for D-pad use; touch
            // builds remove focus from them and switch to the touch button style.
            if (Global.IsTOP || Global.IsOTT) {
                menuIv.setFocusable(true);
                menuIv.setFocusableInTouchMode(true);
                btnCoursesHotKey.setFocusable(true);
            } else {
                menuIv.setFocusable(false);
                menuIv.setFocusableInTouchMode(false);

                btnCoursesHotKey.setFocusable(false);
                btnCoursesExercise.setFocusable(false);
                btnCoursesBrain.setFocusable(false);
                btnCoursesHotKey.setBackgroundResource(R.drawable.shape_traing_blue_button);
            }
        } finally {
            loginDataDB.close();
        }
    }

    /**
     * Starts the topic picture stage: stores the total and names each topic's file
     * "<topic_code>.png" so that setTopicAreaUpdateSchedule can find entries by the file name it
     * reports.
     */
    @Override
    public void setTopicAreaMaxProgramBarSize(int videoAreaMax, ArrayList<TopicAreaDate> nowTopicAreaUpdateList) {
        if (MyVariable.deBugMode)
            Log.d("Download_Msg", "Topic png size:" + nowTopicAreaUpdateList.size() + "  total byte:" + videoAreaMax);

        this.nowTopicAreaUpdateList = nowTopicAreaUpdateList;
        topicAreaMax = videoAreaMax;
        for (TopicAreaDate vd : nowTopicAreaUpdateList) {
            String vdUpdateFileName = vd.getTopic_code() + ".png";
            vd.setUpdateFileName(vdUpdateFileName);
        }
        schedule = 0;
    }

    /**
     * Adds the reported progress of the matching file to schedule, then posts a message so that
     * viewHandler updates the bar on the main thread. A file name that matches no entry adds
     * nothing but still posts an update.
     */
    @Override
    public void setTopicAreaUpdateSchedule(int progress, String fileName) {
        for (TopicAreaDate vd : nowTopicAreaUpdateList) {
            if (vd.getUpdateFileName().contentEquals(fileName)) {
                vd.setDownloadProgram(progress);
                schedule += vd.getDownloadProgram();
                break;
            }
        }
        Message message = new Message();
        message.what = msgTopicAreaPic;
        viewHandler.sendMessage(message);
    }

    /**
     * A zero total means there is nothing to download, so the bar jumps to 99%. Otherwise the
     * total is stored and the file list is built.
     */
    @Override
    public void setGroupListMaxProgram(int mMax, ArrayList<GroupListData> nowGroupListDataList) {
        if (mMax == 0) {
            Message message = new Message();
            message.what = msgProgramBar;
            message.arg1 = 99;
            viewHandler.sendMessage(message);
        } else {
            if (MyVariable.deBugMode)
                Log.d("Download_Msg", "Group png size:" + nowGroupListDataList.size() + "  total byte:" + mMax);
            this.groupListMax = mMax;
            //每三筆取第一筆
            int fileCount = 0;
            // Keeps the first entry of every group of three, named "<videoType>.png"; with seven
            // entries the first, fourth and seventh are kept. Entries are appended to the list,
            // which is not cleared here.
            for (GroupListData groupListUpdate : nowGroupListDataList) {
                fileCount++;
                if (fileCount == 1) {
                    groupListUpdate.setUpdateFileName(groupListUpdate.getVideoType() + ".png");
                    nowGroupListDataUpdateList.add(groupListUpdate);
                }
                if (fileCount == 3)
                    fileCount = 0;
            }
            schedule = 0;
        }
    }

    /**
     * Adds progress to schedule for a known file name without storing it on the entry, then posts
     * the group list update.
     */
    @Override
    public void setGroupListUpdateSchedule(int progress, String fileName) {
        for (GroupListData data : nowGroupListDataUpdateList) {
            if (data.getUpdateFileName().contentEquals(fileName)) {
                schedule += progress;
                break;
            }
        }
        Message message = new Message();
        message.what = msgGroupListPng;
        viewHandler.sendMessage(message);
    }

    /**
     * Video picture stage. A zero total sets the bar to 10%; otherwise it resets the counter and
     * bar and names each file "<pk>.png".
     */
    @Override
    public void setVideoPictureMaxProgramBarSize(int videoMax, ArrayList<VideoData> mUpdateList) {
        if (videoMax == 0) {
            Message message = new Message();
            message.what = msgProgramBar;
            message.arg1 = 10;
            viewHandler.sendMessage(message);
        } else {
            if (MyVariable.deBugMode)
                Log.d("Download_Msg", "video png size:" + mUpdateList.size() + "  total byte:" + videoMax);
            schedule = 0;
            this.videoMax = videoMax;
            setProgressSchedule(0);
            for (VideoData vd : mUpdateList) {
                String vdUpdateFileName = vd.getPk() + ".png";
                vd.setUpdateFileName(vdUpdateFileName);
            }
            nowUpdateList = mUpdateList;
        }
    }

    /**
     * Same matching and accumulation as the topic pictures, searching the video list set by the
     * latest size callback.
     */
    @Override
    public void setVideoPictureUpdateSchedule(int progress, String fileName) {
        for (VideoData vd : nowUpdateList) {
            if (vd.getUpdateFileName().contentEquals(fileName)) {
                vd.setDownloadProgram(progress);
                schedule += vd.getDownloadProgram();
                break;
            }
        }
        Message message = new Message();
        message.what = msgVideoPng;
        viewHandler.sendMessage(message);
    }

    /**
     * Feature stage. A zero total sets the bar to 20%; otherwise the bar is set to 10% as the
     * stage start and each feature file is named "<pk>-feature.txt".
     */
    @Override
    public void setVideoFeatureMaxProgramBarSize(int videoFeatureMax, ArrayList<VideoFeature> mUpdateFeatureList) {
        if (videoFeatureMax == 0) {
            Message message = new Message();
            message.what = msgProgramBar;
            message.arg1 = 20;
            viewHandler.sendMessage(message);
        } else {
            if (MyVariable.deBugMode)
                Log.d("Download_Msg", "video feature size:" + mUpdateFeatureList.size() + "  total byte:" + videoFeatureMax);
            schedule = 0;
            this.featureMax = videoFeatureMax;

            Message message = new Message();
            message.what = msgProgramBar;
            message.arg1 = 10;
            viewHandler.sendMessage(message);

            for (VideoFeature vd : mUpdateFeatureList) {
                String vdUpdateFileName = vd.getPk() + "-feature.txt";
                vd.setUpdateFileName(vdUpdateFileName);
            }
            nowFeatureUpdateList = mUpdateFeatureList;
        }
    }

    @Override
    public void setVideoFeatureUpdateSchedule(int progress, String fileName) {
        for (VideoFeature vd : nowFeatureUpdateList) {
            if (vd.getUpdateFileName().contentEquals(fileName)) {
                vd.setDownloadProgram(progress);
                schedule += vd.getDownloadProgram();
                break;
            }
        }
        Message message = new Message();
        message.what = msgVideoFeature;
        viewHandler.sendMessage(message);
    }

    /**
     * Video file stage. A zero total sets the bar to 99%. Otherwise the msgVideoV message, with
     * schedule just reset to 0, makes viewHandler show 0 * 80 / videoMax + 20 = 20%. Files are
     * named "<pk>-video.mp4".
     */
    @Override
    public void setMaxProgramBarSize(int videoMax, ArrayList<VideoData> mUpdateList) {
        if (videoMax == 0) {
            Message message = new Message();
            message.what = msgProgramBar;
            message.arg1 = 99;
            viewHandler.sendMessage(message);
        } else {
            if (MyVariable.deBugMode)
                Log.d("Download_Msg", "video size:" + mUpdateList.size() + "  total byte:" + videoMax);
            schedule = 0;
            this.videoMax = videoMax;

            Message message = new Message();
            message.what = msgVideoV;
            message.arg1 = 20;
            viewHandler.sendMessage(message);

            for (VideoData vd : mUpdateList) {
                String vdUpdateFileName = vd.getPk() + "-video.mp4";
                vd.setUpdateFileName(vdUpdateFileName);
            }
            nowUpdateList = mUpdateList;
        }
    }

    /**
     * Here entries are matched by download URL rather than by the assigned file name, so fileName
     * must carry the URL.
     */
    @Override
    public void setUpdateSchedule(int progress, String fileName) {
        for (VideoData vd : nowUpdateList) {
            if (vd.getDownloadUrl().contentEquals(fileName)) {
                vd.setDownloadProgram(progress);
                schedule += vd.getDownloadProgram();
                break;
            }
        }
        Message message = new Message();
        message.what = msgVideoV;
        viewHandler.sendMessage(message);
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper.
     * That lets download callbacks from any thread change the views through messages.
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgTopicAreaPic:
                    if (topicAreaMax != 0) {
                        // Topic pictures fill 0–40%: with schedule 1000 of topicAreaMax 2000, 1000
                        // * 40 / 2000 = 20%.
                        int scheduleProgram = schedule * 40 / topicAreaMax;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgGroupListPng:
                    if (groupListMax != 0) {
                        // Group pictures fill 40–100%: with schedule 500 of 1000, 500 * 60 / 1000
                        // + 40 = 70%.
                        int scheduleProgram = schedule * 60 / groupListMax + 40;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgVideoPng:
                    if (videoMax != 0) {
                        // Video pictures fill 0–10%: with schedule 300 of 600, 300 * 10 / 600 =
                        // 5%.
                        int scheduleProgram = schedule * 10 / videoMax;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgVideoFeature:
                    if (featureMax != 0) {
                        // Feature files fill 10–20%: with schedule 50 of 100, 50 * 10 / 100 + 10 =
                        // 15%.
                        int scheduleProgram = schedule * 10 / featureMax + 10;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgVideoV:
                    if (videoMax != 0) {
                        // Video files fill 20–100%: with schedule 250 of 1000, 250 * 80 / 1000 +
                        // 20 = 40%.
                        int scheduleProgram = schedule * 80 / videoMax + 20;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgProgramBar:
                    int scheduleProgram = msg.arg1;
                    setProgressSchedule(scheduleProgram);
                    break;
            }
        }
    };

    /**
     * Back from the app settings screen: starts the permission flow if it never ran. Otherwise
     * isSkipPermission is set first, so getPermissions returns at its first check without syncing
     * again.
     */
    @Override
    public void getApplicationDetailsSettingBack() {
        if (!skip_permissions) {
            checkPermission();
        } else {
            isSkipPermission = true;
            getPermissions(getApplicationContext(), NEED_PERMISSIONS());
        }
    }

    /**
     * Shows the course row only when the account has contracts that are not past their deadline.
     * The greeting and button then depend on whether today's offline course is already finished.
     */
    public void setCheckHaveCourse() {
        SpozContractDB spozContractDB = new SpozContractDB(this);
        if (spozContractDB.getUnDeadlineItem(Parameter.getAccount()).size() > 0) {
            coursesHotKeyLL.setVisibility(View.VISIBLE);

            MemberDataDB memberDataDB = new MemberDataDB(this);
            OfflineCourseDB courseDB = new OfflineCourseDB(this);
            try {

                MemberData memberData = memberDataDB.getCurrentMember();
                if (memberData != null) {
                    // Community builds key the course record by the area member id, other builds
                    // by the member id.
                    String MemberId = Global.IsCommunity ? memberData.getArea_Member_Id() : memberData.getMemberId();
                    Parameter.setMemberCode(memberData.getMemberCode_Encode());
                    Global.HaveSubject = true;
                    // A finished course shows the finished greeting and disables and hides the
                    // button, so the course cannot be started twice in one day.
                    if (courseDB.getTodayCourseFinish(MemberId)) {
                        txtCoursesHotKey.setText(getString(R.string.titleHelloFinish).replace("%1$d", memberData.getName_Decode()));
                        btnCoursesHotKey.setVisibility(View.INVISIBLE);
                        txtCoursesHotKey.setEnabled(false);
                        btnCoursesHotKey.setEnabled(false);
                    } else {
                        txtCoursesHotKey.setText(getString(R.string.titleHello).replace("%1$d", memberData.getName_Decode()));
                        btnCoursesHotKey.setVisibility(View.VISIBLE);
                        txtCoursesHotKey.setEnabled(true);
                        btnCoursesHotKey.setEnabled(true);
                    }
                }
            } finally {
                memberDataDB.close();
                courseDB.close();
            }
        } else {
            coursesHotKeyLL.setVisibility(View.GONE);
        }
        spozContractDB.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The course row is hidden at every start until a broadcast or setCheckHaveCourse shows it
        // again.
        coursesHotKeyLL.setVisibility(View.GONE);
        if (MyVariable.deBugMode)
            Log.d(TAG, "202402 onStart");
        // Runs the permission check on every start, so each return to the foreground goes through
        // checkLoginAndSync and initAPI again.
        checkPermission();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (MyVariable.deBugMode)
            Log.d(TAG, "202402 onRestart");
        // Marks the coming start as a return from the background, which the contract broadcast
        // uses to avoid downloading again.
        noUpdateView = true;
        CanGoBackPage = true;
        MyVariable.NowActivity = TopicMenuActivity.this;
        if (myConfig.getCanUseDynamicGroup()) {
            temporaryGroup.setVisibility(View.VISIBLE);
        } else {
            temporaryGroup.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Unregistering first keeps the receiver from being registered twice with the same filter;
        // onPause removed it, so broadcasts sent while paused are not delivered.
        setStartBackground();
        if (receiver != null && mLocalBroadcastManager != null && intentFilterNew != null) {
            mLocalBroadcastManager.unregisterReceiver(receiver);
            mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
        }

        super.onResume();
        if (MyVariable.deBugMode)
            Log.d(TAG, "202402 onResume");
    }

    @Override
    protected void onPause() {
        // Broadcasts sent while the screen is paused are dropped rather than queued, because
        // LocalBroadcastManager only delivers to receivers that are currently registered.
        setStopBackground();
        super.onPause();
        if (MyVariable.deBugMode)
            Log.d(TAG, "202402 onPause");
        if (receiver != null && mLocalBroadcastManager != null) {
            if (MyVariable.deBugMode)
                Log.d("0409", "unregisterReceiver receiver");
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyVariable.deBugMode)
            Log.d(TAG, "202402 onStop");

        // The timer is cancelled and nulled here, and only onCreate creates it again, so after a
        // stop and restart it stays null.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Pending downloads are cancelled whenever the screen stops, so a stopped screen receives
        // no further progress callbacks from them.
        DownloadUtil.get().cancelAllRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyVariable.deBugMode)
            Log.d(TAG, "202402 onDestroy");
        // The receiver is unregistered and then nulled, which also disables onResume's
        // re-registration check.
        if (receiver != null) {
            if (mLocalBroadcastManager != null) {
                if (MyVariable.deBugMode)
                    Log.d("0409", "unregisterReceiver receiver");
                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
            receiver = null;
        }

        if (adapterInfinity != null) {
            if (recyclerViewFlow != null) {
                adapterInfinity.onDetachedFromRecyclerView(recyclerViewFlow);
            }
        }

        if (mIntent != null) {
            // Stops only the service in mIntent, which is the last one started.
            stopService(mIntent);
        }
        mIntent = null;

        if (drawerLayoutSet != null) {
            drawerLayoutSet.destroyDrawer();
        }

        if (timer != null) {
            timer.cancel();
            timer = null;

        }
        // The shared TopicAreaDB is closed and cleared so that a later build opens a new one.
        if (topicAreaDB != null) {
            topicAreaDB.close();
        }
        topicAreaDB = null;

        DownloadUtil.get().cancelAllRequest();
        MyAlert.closeAlertDialog();
        if (MyVariable.deBugMode) {
            Log.d("測試menu", "0203 onDestroy");
        }
    }

    /**
     * True when either the network or the GPS location provider is enabled.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }



    /**
     * Ensures that updateGoogleContract runs at most once per activity instance, however many
     * account updates arrive.
     */
    private boolean lock = false;
    @Override
    public void setUpdateAccount(Account account) {
        if (lock) return;
        // A null account only sets IsNeedUpdateToken and leaves the lock open, so a later non-null
        // account can still start the contract update.
        if (account == null)
            IsNeedUpdateToken = true;
        else{
            lock = true;
            updateGoogleContract();
        }

    }

    @Override
    public void showResultDialog(final boolean res, String message, final LoginData loginData) {
        String success = getString(R.string.text_success);
        String title = res ? success : getString(R.string.text_fail);
        // The dialog cannot be cancelled, so the running indicator is always settled through its
        // button: success fetches the contract with a new indicator, failure clears the running
        // state.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(R.string.member_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (res) {
                            MyVariable.setStartingRun(getString(R.string.text_qrcode_open_get_contract), false, false, TopicMenuActivity.this);
                            getContract(loginData);
                        } else {//停止執行中狀態
                            MyVariable.setCompletingRun();
                        }

                    }
                });
        builder.show();
    }

    /**
     * Clears the running indicator and reloads the menu; because the list already exists,
     * loadingDrawingView only refreshes the adapter's data.
     */
    @Override
    public void SuccessfulContractUpdate() {
        MyVariable.setCompletingRun();
        loadingDrawingView();
    }

    /**
     * Counts the failure before checking, so the first three calls return true and the fourth
     * returns false: FailCount 1, 2 and 3 pass, 4 does not.
     */
    private boolean needTryAgain() {
        FailCount++;
        return FailCount <= 3;
    }
}
