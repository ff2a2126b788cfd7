/*
 * Shows the outcome of a finished training session and decides where the user goes next. onCreate
 * binds the views and runs initParam, which loads the member, the queued videos from the intent
 * and the latest history records. It then fills the score, calories, accuracy, stars, comment and
 * accuracy chart, and may show a result dialog, upload the session and start the next-video
 * countdown. The queue in videoDataList is shared by the countdown, the replay button and the
 * recommendation and download paths: goBluetooth overwrites its head, isGoTraining removes it, and
 * goTraining hands what remains to the next activity. Back navigation routes by the fromPage value
 * chosen in initParam, while sharing, ranking broadcasts and daily-task completion lead to income,
 * ranking or cross-app dialogs.
 */
package com.belnezo.spoz;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.db.chart.view.ChartView;
import com.belnezo.spoz.adapter.VideoRecommendViewAdapter;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.GameFinishDialog;
import com.belnezo.spoz.base.GameNextDialog;
import com.belnezo.spoz.base.GetSystemTable;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.base.TrainingResultDialog;
import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.CSVFile;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.StringAnalysis;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.DownloadUtil;

/**
 * Overrides the BaseActivity hooks initParam, setBackPageClick and setUpdateSchedule; the base
 * class decides when the last two are called.
 */
public class TrainingResultActivity extends BaseActivity {

    /**
     * Fixed y-axis range for the accuracy chart: 0 to 100, with a labelled step every 20, giving
     * five bands.
     */
    private static final int AXIS_MIN = 0;
    private static final int AXIS_MAX = 100;
    private static final int AXIS_STEP = 20;
    /**
     * Request code for the share chooser; onActivityResult grants the share income only for this
     * code together with RESULT_OK.
     */
    private static final int SHARE_REQUEST_CODE = 2018;
    /**
     * Ten x-axis slots for the chart; getCorrects fills a ten-element array to match, and the grid
     * uses LABELS.length - 1 = 9 vertical divisions.
     */
    private static final String[] LABELS = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    @BindView(R.id.chart_view)
    LineChartView chartView;
    @BindView(R.id.view_recommend_pager)
    ViewPager view_recommend_pager;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.no_recommendation_data)
    TextView no_recommendation_data;
    @BindView(R.id.next_iv)
    ImageView next_iv;
    /**
     * Pages of the recommendation pager, three courses each; initRecommendView appends to this
     * list without clearing it.
     */
    private List<VideoRecommendView> pageList = new ArrayList<VideoRecommendView>();
    @BindView(R.id.replay_tv)
    TextView replayTv;
    @BindView(R.id.view_tv)
    TextView view_tv;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.photo_iv)
    ImageView photoIv;
    @BindView(R.id.diff_rating1_iv)
    ImageView rating1Iv;
    @BindView(R.id.diff_rating2_iv)
    ImageView rating2Iv;
    @BindView(R.id.diff_rating3_iv)
    ImageView rating3Iv;
    @BindView(R.id.diff_rating4_iv)
    ImageView rating4Iv;
    @BindView(R.id.diff_rating5_iv)
    ImageView rating5Iv;
    @BindView(R.id.scores_tv)
    TextView scoresTv;
    @BindView(R.id.cal_tv)
    TextView calTv;
    @BindView(R.id.correct_tv)
    TextView correctTv;
    @BindView(R.id.share_iv)
    ImageView share_iv;
    @BindView(R.id.result_sv)
    ScrollView resultSv;
    @BindView(R.id.share_view)
    View shareView;
    @BindView(R.id.comment_tv)
    TextView commentTv;
    @BindView(R.id.next_video_ll)
    LinearLayout nextVideoLl;
    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;
    @BindView(R.id.auto_recommend_ll)
    LinearLayout auto_recommend_ll;
    @BindView(R.id.next_video_tv)
    TextView nextVideoTv;
    /**
     * Displayed score; it starts at the record's score and startScoresTimer counts it up to
     * totalScores.
     */
    private int scores;
    /**
     * Final result score of the shown record; it is also compared with the previous record's
     * result score to compute the advance.
     */
    private int totalScores;
    private MemberData currentMember;
    /**
     * Created in nextVideo only when a second video is queued, so it stays null otherwise;
     * onDestroy checks for that.
     */
    Handler mHandler;
    /**
     * Queue of videos for this run: index 0 is the video just finished and index 1 the next one.
     * nextVideo replaces it from the intent, then goBluetooth and isGoTraining change it.
     */
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    private Config config;
    private String videoType;
    private String titleName;
    private String from;
    /**
     * Public Downloads directory; initVideView resolves a record's live recording file name
     * against it.
     */
    public static final String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";
    private ReDownloadVideoDialog reDownloadVideoDialog;
    private MyBroadcastReceiver receiver;
    /**
     * Identifies this training run for the CSV upload service; it defaults to 0 when the intent
     * lacks it.
     */
    private long trainCode;
    /**
     * Overwritten in initParam from LoginDataDB; it chooses between the current and the custom
     * member and decides whether recommendations are fetched.
     */
    private boolean IsLogin = true;
    /**
     * Countdown seconds for the automatic next training; runnable decrements it before showing it,
     * so starting from 11 the first label shows 10.
     */
    int count = 11;
    private int ColorOnFocus, ColorOffFocus;
    /**
     * Tracks whether the back icon holds focus on TOP or OTT builds; the focus listener installed
     * in setFocusIcon keeps it updated.
     */
    private boolean btnBackButtonFocus = false;
    private String TAG = "TrainingResultActivity";

    /**
     * Called when the countdown reaches zero. The finished head of the queue is moved to
     * MyVariable.isfinishDataList and removed, so goTraining (directly, or after the daily-task
     * dialog) starts from what was the second video. Example: queue [A, B, C] becomes [B, C], and
     * A is recorded as done.
     */
    private void isGoTraining() {
        if (MyVariable.deBugMode)
            Log.d("測試1129", "count=" + count + " goTraining");

        MyVariable.isfinishDataList.add(videoDataList.get(0));
        videoDataList.remove(0);

        if (Parameter.IsOpenDailyTask()) {
            showDialog();
        } else
            goTraining(videoDataList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, because binding looks up the annotated
        // view ids in it; initParam then relies on those bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_result);
        ButterKnife.bind(this);
        if (MyVariable.deBugMode)
            Log.d("20240212-24", "onCreate=xxx");
        setPageName(pageName.TrainingResultActivity);
        initParam();
    }

    /**
     * Which screen opened this result. It is chosen from the "from" extra near the end of
     * initParam and read by the back handlers and the passport button; before that assignment it
     * is null.
     */
    private fromPage getFromPage;

    /**
     * Origins that change back navigation and which buttons show; CoursePage marks daily-task runs
     * and falls through to goMain on back.
     */
    private enum fromPage {
        HistoryPage,
        MyFavoritePage,
        MainPage,
        CoursePage,
        ProfilePage
    }

    @Override
    protected void initParam() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240212-23 initParam");

        // Code elsewhere reaches the foreground screen through this static field; goBluetooth
        // starts its next activity from it.
        MyVariable.NowActivity = this;
        config = Config.getInstance(this);

        if (Global.IsCommunity) {
            auto_recommend_ll.setVisibility(View.GONE);
        }

        ColorOnFocus = getResources().getColor(R.color.focusColor);
        ColorOffFocus = getResources().getColor(R.color.white);

        // TOP and OTT builds hide sharing and keep the controls focusable. Other builds make the
        // four controls non-focusable, and setFocusIcon only requests focus on TOP and OTT.
        if (Global.IsTOP || Global.IsOTT) {
            share_iv.setVisibility(View.GONE);
        } else {
            back_iv.setFocusable(false);
            share_iv.setFocusable(false);
            replayTv.setFocusable(false);
            view_tv.setFocusable(false);
        }

        MyVariable.SpozStatus = 0;

        // A logged-in user sees their own member; otherwise the custom member record is used for
        // the profile photo, the history lookup and the CSV.
        MemberDataDB memberDB = new MemberDataDB(getApplicationContext());
        IsLogin = new LoginDataDB(getApplicationContext()).isLogin();
        if (IsLogin)
            currentMember = memberDB.getCurrentMember();
        else
            currentMember = memberDB.getCustomMember();
        memberDB.close();

        photoIv.setImageResource(currentMember.getGender() ? R.mipmap.profile_icn_a_man : R.mipmap.profile_icn_a_woman);

        Intent intent = getIntent();

        // The queue of videos arrives under the "data" extra.
        videoDataList = (ArrayList<VideoData>) cast(intent.getSerializableExtra("data"));
        trainCode = intent.getLongExtra("trainCode", 0);
        if (MyVariable.deBugMode)
            Log.v("show", videoDataList.size() + "size");

        // The free recommendation list is built only while it is empty; without a subject it also
        // becomes today's list, which getRecommendedCourses reads later.
        if (Global.freeRandomRecommendedList.size() <= 0) {
            Global.freeRandomRecommendedList = getFreeTopic();

            if (!Global.HaveSubject)
                Global.todayRecommendedCoursesList = Global.freeRandomRecommendedList;
        }

        boolean IsCourse = getIntent().getBooleanExtra("IsCourse", false);

        // vCode stays 0 when the queue is empty; the history query below still runs with it.
        int vCode = 0;
        if (videoDataList.size() > 0) {
            // If reading the code from the first video throws, the separate "vCode" extra is used
            // instead.
            try {
                vCode = videoDataList.get(0).getVideoCode();

            } catch (Exception e) {
                if (MyVariable.deBugMode)
                    Log.e(TrainingResultActivity.class.getCanonicalName(), e.getMessage().toString());
                vCode = (Integer) cast(intent.getSerializableExtra("vCode"));
            }

            // In a daily task the item is marked finished, the session is reported, and the next
            // video's hand feature is loaded for detection; outside daily tasks only course
            // sessions are reported.
            if (Parameter.IsOpenDailyTask()) {
                Parameter.setNowItemFinish();
                sendTraining(vCode);
                initFeature();
            } else {
                if (IsCourse)
                    sendTraining(vCode);
            }
        }

        // Fetches up to ten records for this member and video; "position" skips leading ones so an
        // older session can be shown. Example: position 2 over ten records leaves eight, and the
        // record at index 2 becomes the one displayed, with the following one treated as the
        // previous session.
        HistoryDataDB historyDb = new HistoryDataDB(this);
        ArrayList<HistoryData> latestDatas = historyDb.getLatelyDatas(currentMember.getId(), vCode, 10);
        historyDb.close();
        List<HistoryData> latestDatas2 = latestDatas.subList(getIntent().getIntExtra("position", 0), latestDatas.size());
        String calories = "0";
        float correct = 0;
        if (latestDatas2.size() > 0) {
            HistoryData historyData = latestDatas2.get(0);

            // The CSV record is written only when read/write permission is granted.
            if (getHaveReadWritePermissions()) {
                writeCSVFile(historyData);
            }

            correctTv.setText(historyData.getCorrect());
            // The record's rating is cast to int, and setRating clamps it to 0..10.
            setRating((int) historyData.getRating());
            calTv.setText(String.valueOf(historyData.getCalories()));
            calories = historyData.getCalories();
            scores = historyData.getScore();
            totalScores = historyData.getResultScore();
            scoresTv.setText(String.valueOf(scores));
            correct = AppHelper.parseFloat(historyData.getCorrect(), 0f);
        } else {
            correctTv.setText("0");
            VideoDataDB videoDB = new VideoDataDB(this);
            VideoData videoData = videoDB.getDataVideo(vCode);
            setRating(videoData.getDifficulty());
            videoDB.close();
            calTv.setText(String.valueOf(0));
            scores = 0;
            totalScores = 0;
            scoresTv.setText(String.valueOf(0));
            correct = 0;
        }

        // Calories and the result dialog are handled only for a fresh session (not when reopening
        // history) and not in community builds.
        if (!getIntent().getBooleanExtra("viewHistory", false)) {
            if (!Global.IsCommunity) {

                WeeklyCaloriesDB db = new WeeklyCaloriesDB(this);
                // Adds this session's calories to the current week; the returned day data carries
                // the goal state. Float.valueOf throws on a non-numeric calories string.
                WeeklyInDayCaloriesData widdcd = db.writeThisWeekBurnCalories(Float.valueOf(calories), currentMember);
                widdcd.setCheckIsFinishTodayGoal();
                db.close();

                // The result dialog is skipped during daily tasks, where the countdown and
                // GameNextDialog take over.
                if (!Parameter.IsOpenDailyTask()) {
                    TrainingResultDialog dialog = new TrainingResultDialog();
                    dialog.setVideoData(videoDataList.get(0));

                    // Canned message priority: first, no history record at all for this video;
                    // then goal state 1, which fills burned and still-needed calories into the
                    // %1$n and %2$n placeholders; then goal state 2. Any other state sets no
                    // message here.
                    if (latestDatas.size() <= 0) {
                        TrainingResultDialog.setCannedMessage(getString(R.string.text_first_training));
                    } else if (widdcd.getIs_achieve_goals() == 1) {
                        TrainingResultDialog.setCannedMessage(getString(R.string.text_calories_burned_this_time).replace("%1$n", widdcd.getExecute_cal()).replace("%2$n", widdcd.getStillNeedBurnCal()));
                    } else if (widdcd.getIs_achieve_goals() == 2) {
                        TrainingResultDialog.setCannedMessage(getString(R.string.text_finish_goal));
                    }

                    // Dialog action: with IsShowWebPage set, it opens the web page for the
                    // dialog's video code when wifi reaches the host. Otherwise it plays the next
                    // recommended course, downloading it first when the file is missing on builds
                    // other than TOP and OTT.
                    dialog.showDialog(this, widdcd, vCode, new TrainingResultDialog.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(View v, boolean getAction, boolean IsShowWebPage) {
                            if (getAction) {
                                if (IsShowWebPage) {
                                    if (Global.wifiConnectedToHost) {
                                        String putVideoCode = dialog.getVideoCode();

                                        Intent intent_ = new Intent();
                                        intent_.setClass(TrainingResultActivity.this, CommonWebViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("videoCode", Integer.parseInt(putVideoCode));
                                        bundle.putInt("PAGE", 1);

                                        if (MyVariable.deBugMode)
                                            Log.e("DevB測試", "putVideoCode:" + putVideoCode);

                                        intent_.putExtras(bundle);
                                        startActivity(intent_);
                                    } else {
                                        MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivity.this);
                                    }
                                } else {
                                    RecommendedCoursesData todayCourse = Global.getNextRecommendedCoursesItem(dialog.getVideoCode(), dialog.getVideoData());

                                    // A null next course means there is nothing more to play, so
                                    // the click does nothing.
                                    if (todayCourse != null) {
                                        VideoData data = todayCourse.getVideoData();
                                        boolean isCourse = todayCourse.getIsCourse();

                                        if (Global.IsTOP || Global.IsOTT) {
                                            goBluetooth(data, isCourse);
                                        } else {
                                            if (data.getIsVideoPathExist())
                                                goBluetooth(data, isCourse);
                                            else {
                                                setDownloadVideo(data, todayCourse.getVideoName().getName(), isCourse);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // A score advance is set only for an improvement over the previous record.
                    // Example: a result of 80 after 65 gives an advance of 15, while 60 after 65
                    // sets nothing.
                    if (latestDatas2.size() > 1) {
                        int lastScores = latestDatas2.get(1).getResultScore();
                        if (totalScores > lastScores) {
                            int advance = totalScores - lastScores;
                            TrainingResultDialog.setScoreAdvance(advance);
                        }
                    }
                }
            }
        }

        // Comment bands by accuracy percent: below 20, 20 to 30, above 30 up to 40, above 40 and
        // below 50, and 50 or more. Example: 35 selects the champion text, and exactly 50 the
        // invincible one.
        CharSequence comment;
        if (correct < 20) {
            comment = getText(R.string.keep_working_hard);
        } else if (correct >= 20 && correct <= 30) {
            comment = getString(R.string.you_just_did_a_great_job);
        } else if (correct > 30 && correct <= 40) {
            comment = getString(R.string.you_are_the_champion);
        } else if (correct > 40 && correct < 50) {
            comment = getString(R.string.you_are_really_professional);
        } else {
            comment = getString(R.string.you_are_invincible_now);
        }
        commentTv.setText(comment);
        // This also runs again in onResume, so the replay clip restarts when the user returns.
        initVideView();

        if (MyVariable.deBugMode)
            Log.d(TAG, "20240212-22 startUploadCsv");

        // The CSV upload needs both a network and read/write permission.
        if (getNetworkState()) {
            if (getHaveReadWritePermissions()) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240212-21 startUploadCsv");

                startUploadCsv();
            }
        }

        // Replays the queue as it stands when tapped; by then nextVideo has reloaded videoDataList
        // from the intent.
        replayTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                goTraining(videoDataList);
            }
        });

        // Opens the health passport for today, or for the "trainingCode" string extra when the
        // screen was opened from history; without a network it shows an alert and stops.
        view_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getNetworkState()) {
                    MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivity.this);
                    return;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                String memcode = Global.getBase64(currentMember.getArea_Member_Id());
                String date = MyVariable.GatDate();

                switch (getFromPage) {
                    case HistoryPage:
                        date = getIntent().getStringExtra("trainingCode");
                        break;
                }

                bundle.putString("mem_code", memcode);
                bundle.putInt("Type", 1);
                bundle.putString("date_st", date);
                bundle.putBoolean("IsHealthPassport", false);

                intent.setClass(TrainingResultActivity.this, HealthPassportActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // getCorrects always returns ten values; beginAt and endAt limit the drawn line to the
        // records present. Example: three records draw points in the slots labelled 1 to 3.
        LineSet dataSet = new LineSet(LABELS, getCorrects(latestDatas2));
        dataSet.setColor(Color.WHITE)
                .beginAt(0)
                .endAt(latestDatas2.size())
                .setSmooth(true)
                .setThickness(10);
        chartView.addData(dataSet);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#6a767b"));

        int chartTextSize = getResources().getDimensionPixelSize(R.dimen.chart_label_text_size);

        // An axis from 0 to 100 in steps of 20 fits accuracy percentages; the grid draws 5 rows
        // and 9 columns in a grey paint.
        chartView.setAxisBorderValues(AXIS_MIN, AXIS_MAX, AXIS_STEP)
                .setAxisThickness(1)
                .setXAxis(true)
                .setYAxis(true)
                .setLabelsColor(Color.WHITE)
                .setAxisColor(Color.WHITE)
                .setBorderSpacing(0)
                .setFontSize(chartTextSize)
                .setGrid(ChartView.GridType.FULL, 5, LABELS.length - 1, paint)
                .show();

        // The "from" extra picks the origin. History hides replay and focuses back; favorite hides
        // the passport button; history, profile and main fetch recommendations; a daily-task run
        // with any other origin hides replay, share and passport.
        from = getIntent().getStringExtra("from");

        videoType = getIntent().getStringExtra("videoType");
        titleName = getIntent().getStringExtra("titleName");

        if (from.equals("historyAdapter") || from.equals("history")) {
            getFromPage = fromPage.HistoryPage;
            replayTv.setVisibility(View.GONE);
            setFocusIcon(false);
            getRecommendedCourses();
        } else if (from.equals("favorite")) {
            getFromPage = fromPage.MyFavoritePage;
            view_tv.setVisibility(View.INVISIBLE);
            setFocusIcon(true);
        } else if (from.equals("profile")) {
            getFromPage = fromPage.ProfilePage;
            setFocusIcon(true);
            getRecommendedCourses();
        } else {
            if (Parameter.IsOpenDailyTask()) {
                getFromPage = fromPage.CoursePage;
                replayTv.setVisibility(View.GONE);
                share_iv.setVisibility(View.GONE);
                view_tv.setVisibility(View.INVISIBLE);
                setFocusIcon(false);
            } else {
                getFromPage = fromPage.MainPage;
                setFocusIcon(true);
                getRecommendedCourses();
            }
        }

        // These checks run after the origin branch, so they hide the passport button whatever the
        // origin made visible.
        if (!Global.haveSPOZ)
            view_tv.setVisibility(View.INVISIBLE);


        if (Global.IsTOP || Global.IsOTT)
            view_tv.setVisibility(View.INVISIBLE);

        // The score count-up starts only after the record values have been set above.
        startScoresTimer();

        // nextVideo reloads the queue and either starts the countdown or, in a daily task with no
        // second video, shows the finish flow.
        nextVideo();

        // Listens for the training-finish broadcast that carries ranking extras; onDestroy
        // unregisters it.
        receiver = new MyBroadcastReceiver();
        // The newer branch registers with RECEIVER_NOT_EXPORTED, so other apps cannot deliver this
        // action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, new IntentFilter("com.belnezo.ACTION_TrainingFinish"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("com.belnezo.ACTION_TrainingFinish"));
        }

        System.gc();
    }

    /**
     * Shows the recommendation panel only for logged-in, non-community users with a subject. It
     * reuses today's cached list when present and otherwise asks the server; a failure, or a reply
     * that is not a course list, hides the panel.
     */
    private void getRecommendedCourses() {
        if (Global.IsCommunity)
            return;

        if (!IsLogin) {
            auto_recommend_ll.setVisibility(View.GONE);
            return;
        }

        if (!Global.HaveSubject) {
            auto_recommend_ll.setVisibility(View.GONE);
            return;
        }

        if (Global.todayRecommendedCoursesList.size() <= 0) {
            ApiConnection.getRecommendedCourses(currentMember.getMemberId_Base64(), currentMember.getZero_Base64(), "spoz", new ApiConnection.OnGetRecommendedCourses() {
                @Override
                public void onRequestSuccess(boolean IsCourse, ArrayList<RecommendedCoursesData> mVideoData) {
                    if (IsCourse)
                        setRecommendedCoursesData(mVideoData);
                    else
                        auto_recommend_ll.setVisibility(View.GONE);
                }

                @Override
                public void onRequestFail(String msg) {
                    auto_recommend_ll.setVisibility(View.GONE);
                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                    auto_recommend_ll.setVisibility(View.GONE);
                }
            });

        } else {
            setRecommendedCoursesData(Global.todayRecommendedCoursesList);
        }
    }

    /**
     * Builds the pages first, then shows the panel only when the user has a subject.
     */
    public void setRecommendedCoursesData(ArrayList<RecommendedCoursesData> mVideodata) {
        initRecommendView(mVideodata);

        if (Global.HaveSubject) {
            auto_recommend_ll.setVisibility(View.VISIBLE);
        } else
            auto_recommend_ll.setVisibility(View.GONE);
    }


    /**
     * Splits courses into pager pages of three, rounding up: 7 courses give 7 / 3 = 2 pages plus
     * one for the remainder, so 3 pages. With no courses a message replaces the pager, though the
     * adapter is still set. Each page receives the whole list, its own index and back_iv.
     */
    private void initRecommendView(ArrayList<RecommendedCoursesData> mVideodata) {
        int pagContent = 3;
        int pagerCount = mVideodata.size() / pagContent;
        if (mVideodata.size() % pagContent != 0)
            pagerCount++;

        if (pagerCount == 0) {
            no_recommendation_data.setVisibility(View.VISIBLE);
            view_recommend_pager.setVisibility(View.GONE);
        }


        for (int i = 0; i < pagerCount; i++) {
            VideoRecommendView pager = new VideoRecommendView(this, mVideodata, i, back_iv);
            pager.setOnItemClickListener(listener);
            pageList.add(pager);
        }

        view_recommend_pager.setAdapter(new VideoRecommendViewAdapter(pageList));
    }

    /**
     * Starts training for a chosen video. The chosen video replaces the head of the queue so later
     * queued videos are kept, or forms a one-item queue when the queue is empty. With
     * Global.IsCommunity30 set, it goes to PrepareTrainingActivity with the original origin;
     * otherwise it goes to BluetoothMoreBodyActivity marked as coming from "profile".
     */
    private void goBluetooth(VideoData mVideoData, boolean IsCourse) {
        // Protocol data from the previous session is cleared before the next one starts.
        Global.ProtocolList.clear();
        Intent intent;
        if (Global.IsCommunity30) {
            intent = new Intent(this, PrepareTrainingActivity.class);
            intent.putExtra("from", from);
        } else {
            intent = new Intent(this, BluetoothMoreBodyActivity.class);
            intent.putExtra("from", "profile");
        }

        ArrayList<VideoData> mData = new ArrayList<>();

        if (videoDataList.size() > 0) {
            videoDataList.set(0, mVideoData);
            mData = videoDataList;
        } else {
            mData.add(mVideoData);
        }

        intent.putExtra("videoType", mVideoData.getVideoType());
        intent.putExtra("titleName", "");
        intent.putExtra("IsCourse", IsCourse);
        intent.putExtra("data", mData);
        // The start and the transition go through MyVariable.NowActivity, which initParam set to
        // this activity; TOP builds keep this screen on the back stack.
        MyVariable.NowActivity.startActivity(intent);
        MyVariable.NowActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        if (!Global.IsTOP)
            MyVariable.NowActivity.finish();
    }

    /**
     * Downloads a missing video through ReDownloadVideoDialog and, on success, starts it via
     * goBluetooth with the same course flag. A failure just closes the dialog; without a network,
     * an unstable-network alert with a no-op button is shown.
     */
    private void setDownloadVideo(VideoData mVideoData, String video_name, boolean IsCourse) {
        if (getNetworkState()) {
            reDownloadVideoDialog = new ReDownloadVideoDialog();
            reDownloadVideoDialog.setFirstDownload_or_ReDownload(this, mVideoData, video_name, new ReDownloadVideoDialog.OnDownloadVideo() {
                @Override
                public void onRequestSuccess(VideoData mVideodata) {
                    reDownloadVideoDialog.setCloseDialog();
                    goBluetooth(mVideodata, IsCourse);
                }

                @Override
                public void onRequestFail(String msg) {
                    reDownloadVideoDialog.setCloseDialog();
                }

                @Override
                public void onUpdate_Schedule(int percent) {
                }
            });
        } else {
            MyAlert.showNetworkUnstable(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
        }
    }

    /**
     * Forwards download progress to the dialog. reDownloadVideoDialog is only assigned in
     * setDownloadVideo, so this needs a download started from this screen.
     */
    @Override
    public void setUpdateSchedule(int percentNum, String videoCode) {
        reDownloadVideoDialog.setUpdateSchedule(percentNum);
    }

    /**
     * Focus placement for TOP and OTT builds only: replay when IsReplay is set, otherwise back,
     * with a listener keeping btnBackButtonFocus equal to back's focus state.
     */
    private void setFocusIcon(boolean IsReplay) {
        if (Global.IsTOP || Global.IsOTT) {
            if (IsReplay) {
                replayTv.requestFocus();
            } else {
                btnBackButtonFocus = true;
                back_iv.requestFocus();

                back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            btnBackButtonFocus = true;
                        } else {
                            btnBackButtonFocus = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks UploadCSVFilesIntentService to process this run now, identified by trainCode.
     */
    private void startUploadCsv() {
        Intent it = new Intent(this, UploadCSVFilesIntentService.class);
        it.setAction("CalculateNow");
        it.putExtra("trainCode", trainCode);
        startService(it);
    }

    /**
     * Handles the ranking broadcast; only a PreferencesInRanking value of "1" outside daily tasks
     * does anything. Non-community builds pass the rank and video code to the result dialog.
     * Community builds show an alert with the rank replacing the s% placeholder, and its button
     * opens the ranking web page when wifi reaches the host.
     */
    private void addDialog(Intent intent) {
        String PreferencesVideoCode = intent.getStringExtra("PreferencesVideoCode");
        String PreferencesRank = intent.getStringExtra("PreferencesRank");
        String PreferencesInRanking = intent.getStringExtra("PreferencesInRanking");

        if (MyVariable.deBugMode)
            Log.e("DevB測試", "getVideoCode:" + PreferencesVideoCode);


        if (PreferencesInRanking.contentEquals("1") && !Parameter.IsOpenDailyTask()) {
            if (!Global.IsCommunity) {
                TrainingResultDialog.setHaveIntoRanking(PreferencesRank, PreferencesVideoCode);
            } else {
                String text = getResources().getString(R.string.Get_Ranking).replace("s%", PreferencesRank);
                MyAlert.showFinalistsMessage(this, text, new MyAlert.OnDialogBillingClickListener() {
                    @Override
                    public void onDialogClick(View v, MyAlert.QRCodeBilling billing) {
                        if (Global.wifiConnectedToHost) {
                            Intent intent_ = new Intent();
                            intent_.setClass(TrainingResultActivity.this, CommonWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("videoCode", Integer.parseInt(PreferencesVideoCode));
                            bundle.putInt("PAGE", 1);

                            if (MyVariable.deBugMode)
                                Log.e("DevB測試", "putVideoCode:" + PreferencesVideoCode);

                            intent_.putExtras(bundle);
                            startActivity(intent_);
                        } else {
                            MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Picks the record whose live recording should play: the one named by the "trainingCode"
     * extra, or else the first of this member's last ten records after skipping "position". If
     * there is no record, the video view is left untouched; an empty path hides it.
     */
    private void initVideView() {
        HistoryData historyData;
        long trainingCode = getIntent().getLongExtra("trainingCode", 0);
        HistoryDataDB historyDb = new HistoryDataDB(this);

        if (trainingCode != 0) {
            historyData = historyDb.getDatasByTrainingCode(trainingCode);
            historyDb.close();
        } else {
            // Unlike the history query in initParam, this lookup is not limited to one video code.
            ArrayList<HistoryData> latestDatas = historyDb.getDatas(currentMember.getId(), 10);
            historyDb.close();
            List<HistoryData> latestDatas2 = latestDatas.subList(getIntent().getIntExtra("position", 0), latestDatas.size());
            if (MyVariable.deBugMode)
                Log.d("測試0901", "latestDatas=" + latestDatas2);
            if (latestDatas2 == null || latestDatas2.size() == 0) {
                if (MyVariable.deBugMode)
                    Log.d("測試0901", "沒有使用感應器");
                return;
            }
            historyData = latestDatas2.get(0);
        }

        if (historyData.getLivePath() == null || historyData.getLivePath().equals("")) {
            if (MyVariable.deBugMode) {
                Log.d("測試0916", "historyData.getLivePath()=null");
            }
            videoView.setVisibility(View.INVISIBLE);
        } else {
            if (MyVariable.deBugMode) {
                Log.d("測試0916", "historyData.getLivePath()=" + historyData.getLivePath());
            }
            String videoName = historyData.getLivePath();
            String path = PATH + "";
            // The file name is resolved inside the public Downloads directory.
            File file = new File(path, videoName);
            Uri uri = Uri.fromFile(file);

            videoView.setVideoURI(uri);
            videoView.start();

            // Touching while the clip plays pauses it and opens the full-screen player with the
            // same file name; returning false leaves the touch unconsumed.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        Intent intent = new Intent();
                        intent.setClass(TrainingResultActivity.this, FullVideoViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("VideoName", videoName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Counts the shown score up to totalScores by one every 100 ms, beginning after 100 ms.
     * Example: going from 40 to 55 takes 15 ticks, about 1.5 s. The timer thread only posts to the
     * UI thread, which rechecks the bound because posts queued earlier can land after the target
     * is reached; the task cancels its Timer once the score catches up.
     */
    private void startScoresTimer() {
        Timer time = new Timer();
        time.schedule(new TimerTask() {
            @Override
            public void run() {
                if (scores < totalScores) {
                    TrainingResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (scores < totalScores) {
                                scores++;
                                scoresTv.setText(String.valueOf(scores));
                            }
                        }
                    });
                } else {
                    time.cancel();
                }
            }
        }, 100, 100);

    }

    /**
     * Parses each record's accuracy (0 when unparseable) into a ten-slot array in reverse of the
     * list order; slots without a record stay 0. Example: records [r0, r1, r2] fill slots 0, 1 and
     * 2 with r2, r1 and r0.
     */
    float[] getCorrects(List<HistoryData> latestDatas) {
        float[] correctArray = new float[10];
        int a = 0;
        for (int i = latestDatas.size() - 1; i >= 0; i--) {
            if (MyVariable.deBugMode)
                Log.e("DevC測試", String.valueOf(i) + "正確率：" + latestDatas.get(i).getCorrect());
            correctArray[a] = AppHelper.parseFloat(latestDatas.get(i).getCorrect(), 0f);
            a++;
        }
        return correctArray;
    }

    /**
     * Clamps the rating to 0..10 and draws five stars from three images. All stars start as
     * star_1; a rating r turns the first r/2 stars to star_0, and an odd r sets the next star to
     * star_2. Example: 5 gives star_0, star_0, star_2, star_1, star_1, while 0 leaves all five as
     * star_1.
     */
    private void setRating(int rating) {
        if (rating < 0)
            rating = 0;
        else if (rating > 10)
            rating = 10;

        rating1Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating2Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating3Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating4Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating5Iv.setImageResource(R.mipmap.main_img_a_star_1);

        switch (rating) {
            case 1:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 2:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 3:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 4:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 5:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 6:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 7:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating4Iv.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 8:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating4Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 9:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating4Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating5Iv.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 10:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating4Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating5Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
        }
    }

    /**
     * BaseActivity's back hook: history and favorite return there, and every other origin,
     * including profile, goes through goMain, unlike the back icon, which sends profile to
     * goProfile.
     */
    @Override
    public void setBackPageClick() {
        switch (getFromPage) {
            case HistoryPage:
                goHistory();
                break;
            case MyFavoritePage:
                goFavorite();
                break;
            default:
                goMain();
                break;
        }
    }


    /**
     * Reports a share reward of type "share" through ShareCommonAPI.
     */
    private void addIncome() {
        MemberDataDB db = new MemberDataDB(this);
        ShareCommonAPI.getIncomeWithIncomeType(getApplicationContext(), "share");
        db.close();
    }

    /**
     * Advances the daily task data, then reports the session's venue code under the community
     * member code or the global account; the reply is only logged.
     */
    private void sendTraining(int venueCode) {
        Parameter.getNextDailyData();

        String account = "";

        if (Global.IsCommunity)
            account = Parameter.getMemCode();
        else
            account = Global.account_;

        ApiConnection.setAiTrainingDay(String.valueOf(venueCode), account, new ApiConnection.OnSetAiTrainingDay() {
            @Override
            public void onRequestSuccess() {
                if (MyVariable.deBugMode)
                    Log.d("測試0610", "運動記錄上傳 成功");
            }

            @Override
            public void onRequestFail(String String) {
                if (MyVariable.deBugMode)
                    Log.d("測試0610", "運動記錄上傳 失敗msg=" + String);
            }

            @Override
            public void onNetworkOrServerFailed(String String) {
                if (MyVariable.deBugMode)
                    Log.d("測試0610", "運動記錄上傳 失敗msg=" + String);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (MyVariable.deBugMode)
            Log.d("========", "onActivityResult() " + requestCode + ", " + resultCode);
        switch (requestCode) {
            case SHARE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    addIncome();
                }
                break;
        }
    }


    /**
     * The back icon routes by origin, including profile. Share saves an image to the external
     * cache as training_share.jpg and offers it through a chooser under SHARE_REQUEST_CODE.
     */
    @OnClick({R.id.back_iv, R.id.share_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                if (MyVariable.deBugMode)
                    Log.d("測試goMain1031", "back_iv=" + videoType);
                switch (getFromPage) {
                    case HistoryPage:
                        goHistory();
                        break;
                    case MyFavoritePage:
                        goFavorite();
                        break;
                    case ProfilePage:
                        goProfile();
                        break;
                    default:
                        goMain();
                        break;
                }

                break;
            case R.id.share_iv:
                AppHelper.saveCurrentImage(view, getExternalCacheDir() + "/training_share.jpg");
                File imageFile = new File(getExternalCacheDir(), "training_share.jpg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpg");

                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            TrainingResultActivity.this, "com.ideabus.spoz.multiplayer.fileProvider",
                            new File(getExternalCacheDir(), "training_share.jpg")));

                    startActivityForResult(Intent.createChooser(shareIntent, "Share image using"), SHARE_REQUEST_CODE);

                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");

                    Uri photoURI = Uri.fromFile(imageFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    startActivityForResult(Intent.createChooser(shareIntent, "Share"), SHARE_REQUEST_CODE);
                }

                break;
        }
    }

    /**
     * Leaves for the main flow after stopping the sensor. In a daily task with more than one video
     * queued it returns without leaving, so the queued training can proceed. Otherwise TOP and OTT
     * builds open the topic menu and others the daily task screen marked Finish. Outside daily
     * tasks MainActivity receives the video type and title, except on TOP builds, which just
     * finish.
     */
    private void goMain() {
        if (MyVariable.deBugMode)
            showMemoryInfo();
        if (MyVariable.deBugMode)
            Log.w("DevA Result", "go Main");
        Global.setStopSensor();
        if (Parameter.IsOpenDailyTask()) {
            if (MyVariable.deBugMode)
                Log.w("DevA Result", "Is Open Daily Task, videoDataList size:" + videoDataList.size());

            if (videoDataList.size() > 1)
                return;

            if (!Global.IsTOP && !Global.IsOTT) {
                Intent intent = new Intent(this, DailyTask.class);
                intent.putExtra("Daily", Parameter.DailyState.Finish);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, TopicMenuActivity.class);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                startActivity(intent);
                finish();
            }
        } else {
            if (!Global.IsTOP) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("videoType", videoType);
                intent.putExtra("titleName", titleName);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                startActivity(intent);
            }

            finish();
        }
    }

    /**
     * Stops the sensor before opening history and closing this screen.
     */
    private void goHistory() {
        Global.setStopSensor();
        Intent intent = new Intent(this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * Stops the sensor before opening favorites and closing this screen.
     */
    private void goFavorite() {
        Global.setStopSensor();
        Intent intent = new Intent(this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (MyVariable.deBugMode)
            Log.d("測試1129", "goFavorite");
        startActivity(intent);
        finish();
    }

    /**
     * Disconnects all BLE devices unless Global.BLERecordflag is set, then opens the profile with
     * SPORT_GOAL.
     */
    private void goProfile() {
        if (!Global.BLERecordflag)
            Global.DisconnectAllBLE();
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("SPORT_GOAL", true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * Reloads the queue from the intent, discarding changes made since initParam. With a second
     * video queued, it shows that video's thumbnail, scrolls the result to the top and starts the
     * countdown runnable. Otherwise it hides the next-video panel and, in a daily task, shows the
     * finish flow.
     */
    private void nextVideo() {
        videoDataList = (ArrayList<VideoData>) cast(getIntent().getSerializableExtra("data"));
        if (MyVariable.deBugMode)
            Log.d("測試1003", "videoDataList.size=" + videoDataList.size());
        if (videoDataList.size() > 1) {
            VideoData mVideoData = videoDataList.get(1);

            // Thumbnails with these five names are app mipmap resources looked up by name; other
            // names are image files in the app's files directory.
            List<String> pictureLists = Arrays.asList(
                    "picture_100",
                    "picture_101",
                    "picture_204",
                    "picture_302",
                    "picture_400"
            );

            // A thumbnail failure is only logged; the panel and the countdown still start.
            try {
                Bitmap myBitmap;
                if (MyVariable.deBugMode)
                    Log.d("測試nextVideo", "PicturePath:" + mVideoData.getPicturePath());
                if (pictureLists.contains(mVideoData.getPicturePath())) {
                    int resource = getApplicationContext().getResources().getIdentifier(mVideoData.getPicturePath(), "mipmap", getApplicationContext().getPackageName());
                    if (next_iv == null)
                        next_iv = (ImageView) findViewById(R.id.next_iv);
                    next_iv.setImageResource(resource);
                } else {
                    myBitmap = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + "/" + mVideoData.getPicturePath());

                    if (next_iv == null)
                        next_iv = (ImageView) findViewById(R.id.next_iv);
                    next_iv.setImageBitmap(myBitmap);
                }
            } catch (Exception e) {
                if (MyVariable.deBugMode)
                    Log.e("測試nextVideo", "錯誤訊息：" + e.getMessage().toString());
            }

            nextVideoLl.setVisibility(View.VISIBLE);
            resultSv.smoothScrollTo(0, 0);
            mHandler = new Handler();
            mHandler.post(runnable);

        } else {
            nextVideoLl.setVisibility(View.INVISIBLE);

            if (MyVariable.deBugMode)
                Log.d("DevA", "IsOpenDailyTask:" + Parameter.IsOpenDailyTask());

            // IsLastCourse is passed as the inverse of Parameter.IsUseSPOZOpen.
            if (Parameter.IsOpenDailyTask()) {
                if (Parameter.IsUseSPOZOpen()) {
                    showFinishSPOZDialog(false);
                } else {
                    showFinishSPOZDialog(true);
                }
            }
        }
    }

    /**
     * Runs on the main thread through mHandler once a second: it decrements count, updates the
     * label, and at zero calls isGoTraining. Starting from 11, the first run shows 10, and the
     * twelfth run, about 11 s after the first, starts the next training.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (count > 0) {
                count--;
                String c = String.valueOf(count);
                nextVideoTv.setText(c + " " + getString(R.string.word_nexttraining));
                mHandler.postDelayed(runnable, 1000);
            } else {
                isGoTraining();
            }
        }
    };

    /**
     * Recommendation page clicks: TOP and OTT builds start at once; others start only when the
     * video file exists and download it first otherwise.
     */
    private VideoRecommendView.OnItemClickListener listener = new VideoRecommendView.OnItemClickListener() {
        @Override
        public void onItemClick(VideoData mVideoData, boolean IsCourse, int position, String video_name) {
            if (Global.IsTOP || Global.IsOTT) {
                goBluetooth(mVideoData, IsCourse);
            } else {
                if (mVideoData.getIsVideoPathExist())
                    goBluetooth(mVideoData, IsCourse);
                else {
                    setDownloadVideo(mVideoData, video_name, IsCourse);
                }
            }
        }
    };

    /**
     * Starts the head of the given queue. A missing file is downloaded first, using the name in
     * the song language (empty when none), and then continues through goBluetooth as a non-course
     * run. Otherwise the whole queue goes to the streaming activity on TOP and OTT builds, or to
     * PrepareTrainingActivity elsewhere, and this screen finishes.
     */
    private void goTraining(ArrayList<VideoData> videoDataList) {
        VideoData mVideoData = videoDataList.get(0);
        if (mVideoData == null)
            return;

        if (!mVideoData.getIsVideoPathExist()) {
            VideoNameDB videoNameDB = new VideoNameDB(this);
            VideoName videoName = videoNameDB.getVideoName(mVideoData.getVideoCode(), BaseApplication.song_language);
            String video_name = "";
            if (videoName != null)
                video_name = videoName.getName();
            videoNameDB.close();
            setDownloadVideo(mVideoData, video_name, false);
        } else {
            // Daily tasks use the sound title from Parameter instead of the incoming title.
            if (Parameter.IsOpenDailyTask())
                titleName = Parameter.getSoundTitleName();

            Global.setStopSensor();
            Intent intent;
            if (Global.IsTOP || Global.IsOTT)
                intent = new Intent(this, TrainingStreamingActivity.class);
            else
                intent = new Intent(this, PrepareTrainingActivity.class);
            intent.putExtra("data", videoDataList);
            intent.putExtra("from", from);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Loads the hand feature of the next queued video, at index 1, into ActionDetection; it needs
     * at least two queued videos.
     */
    private void initFeature() {

        if (videoDataList.size() <= 1)
            return;

        // Feature files bundled in assets; other files are read from the app files dir
        List<String> featureLists = Arrays.asList(
                "feature_100.txt",
                "feature_101.txt",
                "feature_204.txt",
                "feature_302.txt",
                "feature_400.txt"
        );

        if (MyVariable.deBugMode)
            Log.d(TAG, "1106 getFeaturePath=" + videoDataList.get(1).getFeaturePath());

        String filename = "";
        int videocode = videoDataList.get(1).getVideoCode();
        if (MyVariable.deBugMode)
            Log.d("featureVideoCode", "Code = " + videocode);

        VideoFeatureDB db = new VideoFeatureDB(getApplicationContext());
        List<VideoFeature> mList = db.getViedoFeatureByVideoCode(videocode);
        db.close();
        // If several features are marked Hand, the last one's path wins; with none, the name stays
        // empty.
        for (VideoFeature data : mList) {
            if (data.getPartType().equals("Hand")) {
                filename = data.getPath();
            }
        }

        if (MyVariable.deBugMode)
            Log.d("FeaturePath = ", filename);

        // Bundled features are read from assets as UTF-8; a read error is only logged, and no
        // characteristic is set.
        if (featureLists.contains(filename)) {
            try {
                String feature = AppHelper.assetsToString(this, filename, "utf8");
                if (MyVariable.deBugMode)
                    Log.d("測試feature", "content=" + feature);
                ActionDetection.getCharacteristic(feature);
            } catch (IOException e) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, e.toString());
            }
        } else {
            // A missing or unreadable file yields an empty or partial string, which is still
            // passed to ActionDetection.
            File file = new File(getFilesDir(), filename);
            String content = readFromFile(file);

            ActionDetection.getCharacteristic(content);
            if (MyVariable.deBugMode)
                Log.d("測試feature", "featurePath=" + filename);

            if (MyVariable.deBugMode)
                Log.d("測試feature", "content=" + content);
        }
    }

    /**
     * Returns the file's text with line breaks removed, because readLine drops line terminators
     * and the lines are joined directly. Read errors are swallowed, so the result may be partial
     * or empty.
     */
    private String readFromFile(File file) {
        StringBuilder result = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String s = null;
            while ((s = br.readLine()) != null) {
                result.append(s);
            }
        } catch (Exception e) {
        } finally {
            try {
                br.close();
            } catch (Exception e) {
            }
        }

        return result.toString();
    }

    /**
     * Appends the record to the member's CSV. The key is the area name plus the member name. When
     * the stored language for that key is empty or differs from the current one, the stored
     * language is updated and the member's CSV deleted, so the file is rebuilt in the new language
     * before the record is written.
     */
    private void writeCSVFile(HistoryData historyData) {
        CSVFile csvFile = new CSVFile();
        csvFile.setActivity(this);
        csvFile.setContext(this);
        String key = currentMember.getAreaName_Decode() + currentMember.getName_Decode();
        String language = getString(R.string.language);
        String oldLanguage = config.getNowUser(key);

        if (oldLanguage.contentEquals("") || !oldLanguage.contentEquals(language)) {
            config.setNowUser(key, language);
            csvFile.deleteItem(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode());
        }

        if (!csvFile.lookForFile(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode())) {
            csvFile.buildFile(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember);
        }

        csvFile.writeNewestRecord(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode(), historyData);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rerunning initVideView restarts the replay clip whenever the screen comes back.
        initVideView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MyVariable.deBugMode)
            Log.d("測試1129", "onPause");
    }

    @Override
    protected void onDestroy() {
        // Tears down what this screen started: the countdown callback, pending downloads, the
        // dialogs shown through static helpers, and the receiver.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        DownloadUtil.get().cancelAllRequest();
        if (reDownloadVideoDialog != null)
            reDownloadVideoDialog.setCloseDialog();
        if (receiver != null)
            unregisterReceiver(receiver);
        TrainingResultDialog.closeDialog();
        GameNextDialog.closeAlertDialog();
        MyAlert.closeAlertDialog();
        MyAlert.closeRankAlertDialog();
        if (MyVariable.deBugMode)
            Log.d("測試1129", "onDestroy");
    }

    /**
     * Passes every broadcast it receives to addDialog; onReceive runs on the main thread.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDialog(intent);
        }
    }

    private String getResIdToString(int resId) {
        String text = getResources().getString(resId);
        return text;
    }

    /**
     * Daily-task pause between videos: the dialog's button starts the remaining queue.
     */
    private void showDialog() {
        GameNextDialog gameNextDialog = new GameNextDialog();
        gameNextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v) {
                GameNextDialog.closeAlertDialog();
                goTraining(videoDataList);
            }
        });

        GameNextDialog.showDialog(this, true, null);
    }

    /**
     * Shown when a daily task has no unfinished course; its button opens today's health passport,
     * except on TOP builds, and needs a network.
     */
    private void showFinishAllDialog() {
        GameFinishDialog gameFinishDialog = new GameFinishDialog();

        gameFinishDialog.setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v) {
                GameFinishDialog.closeAlertDialog();

                if (!Global.IsTOP) {
                    if (!getNetworkState()) {
                        MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivity.this);
                        return;
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    String memcode = Global.getBase64(currentMember.getArea_Member_Id());
                    String date = MyVariable.GatDate();
                    bundle.putString("mem_code", memcode);
                    bundle.putInt("Type", 1);
                    bundle.putString("date_st", date);
                    bundle.putBoolean("IsHealthPassport", false);
                    intent.setClass(TrainingResultActivity.this, HealthPassportActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        GameFinishDialog.showDialog(this);
    }

    /**
     * Decides what follows the last video of a daily task, from the parsed course state. With
     * nothing unfinished it shows the finish dialog. Otherwise, community builds that pass
     * checkTableContract switch to the course from getSystemTable. Non-community builds write the
     * personal-course table CSV and switch if the next app is installed, or show an error if not.
     * Remaining community cases switch only when checkHaveTable and checkHaveInstallAPP both pass;
     * otherwise an error names the package through the %1$d placeholder.
     */
    private void showFinishSPOZDialog(boolean IsLastCourse) {
        StringAnalysis stringAnalysis = new StringAnalysis();
        CourseProjectObject courseProjectObject = stringAnalysis.getAllCourseMessage(this);

        if (courseProjectObject.UnFinish) {
            if (checkTableContract(courseProjectObject) && Global.IsCommunity) {
                gotoOtherMachine(getSystemTable.getChangeCourseProjectObject());
            } else {
                if (!Global.IsCommunity) {
                    if (IsHaveInstallApp(courseProjectObject.finalNextPageName)) {
                        AIExerciseObject mAIExerciseObject = new AIExerciseObject();
                        mAIExerciseObject.json = courseProjectObject.finalJson;
                        mAIExerciseObject.packageName = courseProjectObject.finalNextPageName;
                        mAIExerciseObject.isTraining = true;
                        // The handoff object marks a training in progress that has not yet
                        // started.
                        mAIExerciseObject.StartTraining = false;

                        if (getSystemTable == null) {
                            getSystemTable = new GetSystemTable();
                        }
                        getSystemTable.writeGoToPersonalCourseTableCSV(this, mAIExerciseObject);
                        gotoOtherMachine(courseProjectObject);
                    } else {
                        MyAlert.showErrorMessage(this, getString(R.string.errorMessage),
                                getString(R.string.textTableAppNotInstall));
                    }
                } else {
                    if (checkHaveTable()) {
                        if (checkHaveInstallAPP(courseProjectObject.finalNextPageName)) {
                            gotoOtherMachine(courseProjectObject);
                        } else {
                            String text = "";
                            if (MyVariable.deBugMode)
                                Log.d("測試0908", "page=" + MyVariable.NowActivity + "gotoOtherMachine");

                            text = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", courseProjectObject.finalNextPageName);

                            MyAlert.showErrorMessage(this, getString(R.string.errorMessage), text);
                        }
                    } else {
                        if (MyVariable.deBugMode)
                            Log.d("測試0908", "page1=" + MyVariable.NowActivity + "gotoOtherMachine");

                        String text = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", courseProjectObject.finalNextPageName);

                        MyAlert.showErrorMessage(this, getString(R.string.errorMessage), text);
                    }
                }
            }
        } else {
            showFinishAllDialog();
        }
    }

    /**
     * Confirms leaving for the next app. On click it clears Parameter, then launches the app, or
     * opens its store listing if that fails.
     */
    private void gotoOtherMachine(CourseProjectObject object) {
        GameNextDialog gameNextDialog = new GameNextDialog();

        gameNextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v) {
                GameNextDialog.closeAlertDialog();
                Parameter.clear();
                if (!openApp(TrainingResultActivity.this, object.finalNextPageName, object.finalJson)) {
                    goToGooglePlayStoreDownload(object.finalNextPageName);
                } else {
                    setCloseAndJumpOtherApp();
                }
            }
        });

        GameNextDialog.showDialog(this, false, object);
    }

    /**
     * Launches the package's launcher activity with the course json as "data" and the daily url,
     * then finishes this screen. It returns false when no launch intent exists or the start fails.
     */
    public boolean openApp(Context context, String packageName, String json) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            if (MyVariable.deBugMode)
                Log.w("DevA", "send json:" + json);
            i.putExtra("data", json);
            i.putExtra("url", Parameter.getUrlDaily());
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            finish();
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store listing through the market scheme, falling back to the web page when no app
     * handles that scheme.
     */
    private void goToGooglePlayStoreDownload(String packName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packName)));
        }
    }
}
