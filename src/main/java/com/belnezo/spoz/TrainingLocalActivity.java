/*
 * Runs one local training session: it plays a built-in or downloaded video, scores up to four
 * sensor devices from Global.baseProtocolList, and saves the results. onCreate calls initParam,
 * which reads the intent, starts playback and timers and lays out the player panels, then
 * initSurfaceView, which can start camera recording. While isPlay is true, a one-second handler
 * tick updates the countdown, timers advance Global.VideoTime and calories, and device callbacks
 * add scores. When the countdown ends with recording ready, or detect-mode playback completes,
 * showFinishAnim saves history and opens a result or detect page. A broken video can be downloaded
 * again, with progress reported through handlerUpdateSchedule.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.SPOZProtocol;
import com.belnezo.spoz.view.CameraPreview;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import static com.belnezo.spoz.library.MyVariable.deBugMode;

/**
 * Session state is split between the fields here and static values in Global and MyVariable that
 * the sensor protocol classes also read. The exit paths (goTrainingResult, setRePlayVideo, the go*
 * methods) reset several of those statics, so a new way out of this page should reset the same
 * ones.
 */
public class TrainingLocalActivity extends BaseActivity {

    private static final String TAG = TrainingLocalActivity.class.getSimpleName();

    /**
     * Views bound by ButterKnife.bind in onCreate. Fields prefixed p1 to p4 belong to the four
     * player panels: initPlayerWindow moves or hides them by player count, and updatePlayerScore,
     * drawScore, calCalories and SetConnectStatus write into them by player number.
     */
    @BindView(R.id.finish_frame_rl)
    RelativeLayout finishFrameRl;
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.countdown_tv)
    TextView countdownTv;
    @BindView(R.id.p1score_tv)
    TextView p1score_tv;
    @BindView(R.id.p1score_iv)
    ImageView p1score_iv;
    @BindView(R.id.p1training_rl)
    RelativeLayout p1training_rl;
    @BindView(R.id.p2training_rl)
    RelativeLayout p2training_rl;
    @BindView(R.id.p3training_rl)
    RelativeLayout p3training_rl;
    @BindView(R.id.p4training_rl)
    RelativeLayout p4training_rl;
    @BindView(R.id.p2score_tv)
    TextView p2score_tv;
    @BindView(R.id.p3score_tv)
    TextView p3score_tv;
    @BindView(R.id.p4score_tv)
    TextView p4score_tv;
    @BindView(R.id.p2score_iv)
    ImageView p2score_iv;
    @BindView(R.id.p3score_iv)
    ImageView p3score_iv;
    @BindView(R.id.p4score_iv)
    ImageView p4score_iv;
    @BindView(R.id.p1circle_tv)
    TextView p1circle_tv;
    @BindView(R.id.p1Body_im)
    ImageView p1Body_im;
    @BindView(R.id.p1cal_tv)
    TextView p1cal_tv;
    @BindView(R.id.p2circle_tv)
    TextView p2circle_tv;
    @BindView(R.id.p2Body_im)
    ImageView p2Body_im;
    @BindView(R.id.p2cal_tv)
    TextView p2cal_tv;
    @BindView(R.id.p3circle_tv)
    TextView p3circle_tv;
    @BindView(R.id.p3Body_im)
    ImageView p3Body_im;
    @BindView(R.id.p3cal_tv)
    TextView p3cal_tv;
    @BindView(R.id.p4circle_tv)
    TextView p4circle_tv;
    @BindView(R.id.p4Body_im)
    ImageView p4Body_im;
    @BindView(R.id.p4cal_tv)
    TextView p4cal_tv;
    @BindView(R.id.exit_tv)
    TextView exitTv;
    @BindView(R.id.webCamLinearLayout)
    LinearLayout webCamLl;
    @BindView(R.id.music_tv)
    TextView musicTv;
    @BindView(R.id.progress_tv)
    TextView progress_tv;
    @BindView(R.id.webCamSurface)
    FrameLayout frameLayout;

    /**
     * finishFrameRl fades in when the session ends and pauseFrameLl shows while paused.
     * trainingStatusIv and statusCircleIv carry the score animations built in initScoreAnim, and
     * effectWord shows the per-hit rating image.
     */
    @BindView(R.id.finish_tv)
    TextView finishTv;
    @BindView(R.id.pause_frame_ll)
    LinearLayout pauseFrameLl;
    @BindView(R.id.pause_iv)
    ImageView pauseIv;
    @BindView(R.id.play_tv)
    TextView playTv;
    @BindView(R.id.training_status_iv)
    ImageView trainingStatusIv;
    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;
    @BindView(R.id.status_circle_iv)
    ImageView statusCircleIv;
    @BindView(R.id.transparent_rl)
    RelativeLayout transparentRl;
    @BindView(R.id.effectWord)
    ImageView effectWord;
    @BindView(R.id.p1black_iv)
    ImageView p1black_iv;
    @BindView(R.id.p2black_iv)
    ImageView p2black_iv;
    @BindView(R.id.p3black_iv)
    ImageView p3black_iv;
    @BindView(R.id.p4black_iv)
    ImageView p4black_iv;

    /**
     * progress_p and progress_tv show the redownload percentage sent to handlerUpdateSchedule.
     * error_l holds the error_tv button that offers the redownload; it is hidden on IsTOP or IsOTT
     * devices and again once a repair reaches 100 percent.
     */
    @BindView(R.id.progress_p)
    ProgressBar progress_p;
    @BindView(R.id.error_l)
    LinearLayout error_l;

    /**
     * Full video length in seconds, copied from the first VideoData on every tick of
     * currentSecRun. It is the denominator of the countdown arc in drawTimeArc.
     */
    private float videoTime;
    private String videoType;
    private String from;
    VideoData videoData;
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    /**
     * Number of player panels. It comes from the intent extra (default 1) and is adjusted in
     * initPlayerWindow; calCalories, getTotalAvgCalories, saveCSVRecord and goTrainingResult all
     * loop or branch on it.
     */
    private int player;
    /**
     * Copy of the correct-hit count of the device with player order 1, kept in setPlayerScore. It
     * is the numerator of the correctness percentage in the single-record branch of
     * saveWorkoutRecord.
     */
    private int correct;
    private int gotScores;
    private ScaleAnimation ballScaleEndAnimation;
    private ScaleAnimation ballScaleStartAnimation;
    private AnimationSet scaleAnimationSet;
    private AnimationSet circleAnimationSet;
    private String titleName;
    private Timer secondTimer;
    private Timer scoresTimer;
    /**
     * Seconds still left in the video, computed in onCurrentSecond as videoTime minus the playback
     * position. currentSecRun finishes the session when it drops to 1 or below, and stopPlay shows
     * the pause panel only while it is above 0.
     */
    private int duration;
    /**
     * Calories per player, indexed 1 to 4 by player number, which is list index plus one.
     * calCalories writes it; saveWorkoutRecord and getTotalAvgCalories read it. None of these
     * loops use slot 0.
     */
    private float[] cal = new float[]{0, 0, 0, 0, 0};
    HistoryData historyData;
    MemberData currentMember;
    /**
     * Set by setCreateHistory when any device has player order above 1. getBodySensorAnalysisData
     * uses it to choose the multiplayer "0" or single "1" flag.
     */
    private boolean playerMoreOne = false;
    /**
     * Set when detect-mode playback completes close enough to the full length. The next
     * currentSecRun tick then finishes the session even if the countdown has not reached 1.
     */
    private boolean PlayOnCompletion = false;
    /**
     * True while the session is playing. It gates the calorie timer, the Global.VideoTime timer
     * and UpdateActionDetect; startPlay and stopPlay flip it.
     */
    private Boolean isPlay = false;
    /**
     * Gate for the countdown finish in currentSecRun. It is true at once when recording is off,
     * and otherwise only after the recording callback in initSurfaceView fires.
     */
    private Boolean liveVideoOK = false;
    private Camera camera;
    private CameraPreview cameraPreview;
    Boolean isliveVideo;
    /**
     * Milliseconds when the activity is constructed. It is passed to CameraPreview and reused in
     * saveWorkoutRecord as the stored live path timeStamp + ".mp4".
     */
    String timeStamp = String.valueOf(new Date().getTime());  //視訊名稱
    /**
     * Score bar size in drawScore. onCreate replaces both defaults with values scaled from the
     * screen size.
     */
    private float width200 = 200;
    private float height35 = 35;
    private String bodyPart;
    private boolean isDetect = false; //是否為舞蹈檢測影片
    private ArrayList<String> detectVideosName = new ArrayList<>(); //只有舞蹈檢測影使用
    private int nowDetectLocal = 0; //舞蹈檢測中的第幾支影片
    /**
     * Per-body-part history records, each created at most once by setCreateHistory and added to
     * historyBodyData. When that list is non-empty, saveWorkoutRecord saves these records instead
     * of historyData.
     */
    private HistoryData historyDataHand;
    private HistoryData historyDataWaist;
    private HistoryData historyDataFoot;
    private ArrayList<HistoryData> historyBodyData = new ArrayList<>();
    /**
     * Side length passed to MRA_spTopx for the countdown arc bitmap in drawTimeArc. onCreate
     * raises it to 260 when Prac_density is below 3.
     */
    private int MRA_sp = 240;
    /**
     * Course flag from the intent. It is only passed on to the result pages in goTrainingResult.
     */
    boolean IsCourse;
    boolean showSource = false;
    boolean showRanking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (deBugMode)
            Log.d(TAG, "onCreate()");
        // Registers this activity as the current page in the shared MyVariable state before any
        // setup runs.
        MyVariable.NowActivity = this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_training_location);
        // Bar width scales with screen width, using 205 or 200 per 640 units. For example, a
        // 1920-wide screen with Prac_density 3 gives 1920*200/640 = 600, and with density below 3
        // it gives 1920*205/640 = 615.
        if (Prac_density < 3) {
            MRA_sp = 260;
            width200 = screenWidth * 205.0f / 640.0f;
        } else {
            width200 = screenWidth * 200.0f / 640.0f;
        }
        // Bar height is 35 per 360 units of screen height; a 1080-high screen gives 105.
        height35 = screenHeight * 35.0f / 360.0f;

        // Binding must follow setContentView and precede initParam, because initParam already
        // writes to bound views such as countdownTv and musicTv.
        ButterKnife.bind(this);
        setPageName(pageName.TrainingLocalActivity);
        initParam();
        // Runs after initParam because it reads currentMember and videoDataList, which initParam
        // fills in.
        initSurfaceView();
    }

    /**
     * Wraps the base context so that AUDIO_SERVICE lookups, such as the one VideoView makes, get
     * the AudioManager from the application context rather than from this activity. Every other
     * service request goes to the normal lookup.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(new ContextWrapper(newBase) {

            @Override
            public Object getSystemService(String name) {
                //音訊服務改由 Application Context 取得
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }


    /**
     * Leaving the foreground pauses playback through stopPlay, which also stops the countdown
     * handler. When time remains, it shows the pause panel so the user resumes by hand.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (deBugMode)
            Log.d(TAG, "onStop()");
        stopPlay();
    }

    /**
     * Drops the VideoView reference before the superclass call, then cancels both timers so their
     * tasks stop posting calorie and VideoTime updates. After historyBodyData is set to null here,
     * saveWorkoutRecord's null check sends any later save to the single-record branch.
     */
    @Override
    protected void onDestroy() {
        if (deBugMode)
            Log.d(TAG, "onDestroy()");
        videoView = null;
        super.onDestroy();
        if (scoresTimer != null) {
            scoresTimer.cancel();
            scoresTimer = null;
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        if (deBugMode)
            Log.w("onDestroy", "TrainingLocalActivity close");
        historyBodyData.clear();
        historyBodyData = null;
        MyAlert.closeAlertDialog();
    }

    /**
     * Stops the video for good. Clearing the error, prepared and completion listeners keeps those
     * callbacks from starting playback, changing game state or starting a redownload after the
     * page has moved on. suspend then frees the player's resources.
     */
    public void setVideoRelease() {
        if (deBugMode)
            Log.d(TAG, "setVideoRelease()");
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.suspend();
        }
    }

    /**
     * Setup for one session, run once from onCreate. It resets the shared sensor state, loads the
     * member and intent data, builds the base HistoryData, starts video and timers, lays out the
     * panels and hooks the device listeners. The intent must carry a non-empty "data" list,
     * because element 0 is read without a check.
     */
    @Override
    protected void initParam() {
        if (deBugMode)
            Log.d(TAG, "initParam()");
        IsCourse = getIntent().getBooleanExtra("IsCourse", false);
        MyVariable.InGamePage = true;
        // Sensor reset and start come first so that readings from earlier sessions are not counted
        // in this one.
        Global.clearBaseTrainingData(); //啟動時清空藍牙資料
        Global.setStartSensor(); //開啟感測器紀錄
        ActionDetection.setInitDetectMaxMin(); //初始化感測器紀錄
        MyVariable.SpozStatus = 2; //設定SPOZ狀態
        LoginDataDB loginDataDB = new LoginDataDB(this);
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        // A guest who is not logged in trains as the custom member; otherwise the logged-in
        // current member is used. Both later supply the member id, weight and level factor.
        if (!loginDataDB.isLogin())
            currentMember = memberDataDB.getCustomMember();
        else
            currentMember = memberDataDB.getCurrentMember();
        memberDataDB.close();
        loginDataDB.close();
        Intent i = getIntent();
        videoDataList = (ArrayList<VideoData>) (i).getSerializableExtra("data");
        from = i.getStringExtra("from");
        videoType = i.getStringExtra("videoType");
        titleName = i.getStringExtra("titleName");
        player = getIntent().getIntExtra("player", 1);
        bodyPart = i.getStringExtra("bodyPart"); //取得鎖定訓練部位
        isDetect = i.getBooleanExtra("is_detect", false);
        // In detect mode the shared IsDetectMode flag and ActionDetection are switched over, and
        // the list of detect videos plus the current position are kept so saveDetectRecord and
        // setRePlayVideo can pass them on.
        if (isDetect) {
            IsDetectMode = true; //舞蹈檢測模式
            ActionDetection.setIsDetectState();
            detectVideosName = i.getStringArrayListExtra("detect_name_list");
            nowDetectLocal = i.getIntExtra("nowDetectLocal", 0);
        }
        if (deBugMode)
            Log.d("TrainingLocal", "20240212 bodyPart = " + bodyPart);
        videoData = videoDataList.get(0); //現在歌曲
        //create HistoryData
        historyData = new HistoryData();
        historyData.setMemberId(currentMember.getId());
        historyData.setUpload(false);
        historyData.setTrainingCode(-1);
        historyData.setVideoCode(videoData.getVideoCode());
        historyData.setRating(videoData.getDifficulty());
        historyData.setDuration(videoData.getVideoTime());
        historyData.setStartTime(null);
        historyData.setBody_parts(bodyPart);

        //setVideoTime
        setDuration(videoData.getVideoTime()); //先帶入video時間
        Uri uri = getVideoPathUri();
        // Calls startPlay at its end, so playback and the one-second tick begin here, before the
        // panels and listeners below are set up.
        initVideoView(uri);
        initScoreAnim(); //加分
        // Calorie and video-clock timers run from now on, but each tick only acts while isPlay is
        // true.
        startScoresTimer(); //每秒計算熱量

        // Needs Global.baseProtocolList to be filled by the earlier pairing step; it also creates
        // the per-body history records.
        initPlayerWindow();//initPlayerImage
        VideoNameDB videoNameDB = new VideoNameDB(getApplicationContext());
        String language = BaseApplication.song_language;
        if (deBugMode)
            Log.d("測試1206", "TrainingLocalActivity language=" + language);
        // Looks up the song title in the app's chosen language. getName is called on the lookup
        // result directly, so a video with no name row for that language would fail here.
        String songName = videoNameDB.getVideoName(videoData.getVideoCode(), language).getName();
        videoNameDB.close();
        musicTv.setText(songName);

        replaceDataListener();
        // setOnClickListener marks the view clickable even with a null listener, so the overlay
        // takes touches without doing anything.
        transparentRl.setOnClickListener(null); //攔截touch

        //檢查連線
        startCheckBLETimer();
    }

    /**
     * One-shot delayed check: after 3 seconds the task posts CheckAutoConnect to the UI thread. It
     * then cancels itself (the enclosing TimerTask) and the Timer, so the 1-second period does not
     * lead to repeats.
     */
    private void startCheckBLETimer() {
        final Timer checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CheckAutoConnect();
                        cancel();
                        checkTimer.cancel();
                    }
                });
            }
        }, 3000, 1000);
    }

    /**
     * Asks each device for player orders 1 up to player to reconnect if it is not connected, using
     * its stored MAC address. The loop returns at the first order with no device, so higher orders
     * after a gap are not checked.
     */
    private void CheckAutoConnect() {
        for (int order = 1; order <= player; order++) {
            BaseProtocol baseProtocol = Global.getBaseProtocolByOrder(order);
            if (baseProtocol == null)
                return;
            if (baseProtocol.isConnected() == false)
                baseProtocol.connect(baseProtocol.getMacAddress(), 1);
        }
    }

    /**
     * The five listed names are videos bundled in res/raw and are addressed by resource id in an
     * android.resource URI. Any other path is a downloaded file under the app's internal files
     * directory. For example, path "video_204" resolves to its raw id, while "abc.mp4" becomes
     * <filesDir>/abc.mp4.
     */
    private Uri getVideoPathUri() {
        Uri uri;
        List<String> videoList = Arrays.asList("video_100", "video_101", "video_204", "video_302", "video_400");
        if (videoList.contains(videoData.getVideoPath())) { //是否為內建影片
            Class<R.raw> c = R.raw.class;
            int videoId = AppHelper.getResId(videoData.getVideoPath(), c);
            uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + videoId); //讀取內建影片來源
        } else { //下載影片來源
            File file;
            String powerSong = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + videoData.getVideoPath();
            file = new File(powerSong);
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Installs a data listener on every connected device so that action detections go through
     * setPlayerScore. Pair actions are only logged here.
     */
    private void replaceDataListener() {
        if (deBugMode)
            Log.d(TAG, "0520 robin replaylistener");
        for (int i = 0; i < Global.baseProtocolList.size(); i++) {
            BaseProtocol baseProtocol = Global.baseProtocolList.get(i);
            baseProtocol.setSPOZOnDataResponseListener(new SPOZProtocol.OnDataResponseListener() {

                @Override
                public void onReadActionDetect(final int value, String mac) {
                    if (deBugMode)
                        Log.d(TAG, "0520-1 onReadActionDetect mac=" + mac);
                    setPlayerScore(value, mac);
                }

                @Override
                public void onPairAction(int value, String mac, int Hype) {
                    if (deBugMode)
                        Log.d(TAG, "0520-1 onPairAction mac=" + mac);
                }
            });
        }
    }

    /**
     * Creates one HistoryData per distinct body part among the devices. Any body string other than
     * "Foot" and "Waist", including "Hand", goes to the default case and the hand record.
     * getPlayerBody must not return null, because a Java switch on a null String throws
     * NullPointerException.
     */
    private void setCreateHistory() {
        int preference = 0;
        for (BaseProtocol baseProtocol : Global.baseProtocolList) { //建立部位的歷史資料
            switch (baseProtocol.getPlayerBody()) {
                default:
                    // The null checks mean two devices on the same body part share one record.
                    // BaseProtocolSort keeps the list index of the first such device; for a list
                    // of Hand, Foot, Hand it is 0 for hand and 1 for foot.
                    if (historyDataHand == null) {
                        historyDataHand = new HistoryData();
                        historyDataHand.setBody_parts(baseProtocol.getPlayerBody());
                        historyDataHand.setBaseProtocolSort(preference);
                        historyDataHand.setStartTime(null);
                        historyDataHand.setMemberId(currentMember.getId());
                        historyDataHand.setUpload(false);
                        historyDataHand.setTrainingCode(-1);
                        historyDataHand.setVideoCode(videoData.getVideoCode());
                        historyDataHand.setRating(videoData.getDifficulty());
                        historyDataHand.setDuration(videoData.getVideoTime());
                        historyBodyData.add(historyDataHand);
                    }
                    break;
                case "Foot":
                    if (historyDataFoot == null) {
                        historyDataFoot = new HistoryData();
                        historyDataFoot.setBody_parts(baseProtocol.getPlayerBody());
                        historyDataFoot.setBaseProtocolSort(preference);
                        historyDataFoot.setStartTime(null);
                        historyDataFoot.setMemberId(currentMember.getId());
                        historyDataFoot.setUpload(false);
                        historyDataFoot.setTrainingCode(-1);
                        historyDataFoot.setVideoCode(videoData.getVideoCode());
                        historyDataFoot.setRating(videoData.getDifficulty());
                        historyDataFoot.setDuration(videoData.getVideoTime());
                        historyBodyData.add(historyDataFoot);
                    }
                    break;
                case "Waist":
                    if (historyDataWaist == null) {
                        historyDataWaist = new HistoryData();
                        historyDataWaist.setBody_parts(baseProtocol.getPlayerBody());
                        historyDataWaist.setBaseProtocolSort(preference);
                        historyDataWaist.setStartTime(null);
                        historyDataWaist.setMemberId(currentMember.getId());
                        historyDataWaist.setUpload(false);
                        historyDataWaist.setTrainingCode(-1);
                        historyDataWaist.setVideoCode(videoData.getVideoCode());
                        historyDataWaist.setRating(videoData.getDifficulty());
                        historyDataWaist.setDuration(videoData.getVideoTime());
                        historyBodyData.add(historyDataWaist);
                    }
                    break;
            }
            // Any device with player order 2 or higher marks the session as multiplayer, whatever
            // its body part.
            if (baseProtocol.getPlayerOrder() > 1)
                playerMoreOne = true; //多人
            preference++;
        }
    }

    /**
     * Chooses the panel layout from player. An empty device list forces the single layout;
     * otherwise the intent value stays. Each case shifts the used panels onto the positions of the
     * last panels, hides the rest, labels each panel with its device's order followed by "P", and
     * sets the body icon.
     */
    private void initPlayerWindow() {
        if (Global.baseProtocolList.size() <= 0)
            player = 1;
        else if (Global.baseProtocolList.size() == player)
            player = Global.baseProtocolList.size();
        switch (player) {
            case 1:
                // With one player, panel 1 takes panel 4's left and top, so the lone panel sits
                // where the last of the four normally does.
                p1training_rl.setLeft(p4training_rl.getLeft()); //要看轉幾P就轉出幾P象限
                p1training_rl.setTop(p4training_rl.getTop());
                p2training_rl.setVisibility(View.GONE);
                p3training_rl.setVisibility(View.GONE);
                p4training_rl.setVisibility(View.GONE);

                p1Body_im.setVisibility(View.VISIBLE);
                // With no devices, the panel keeps the "1P" label and no per-body history is
                // created, so saveWorkoutRecord uses the single historyData record.
                if (Global.baseProtocolList.size() > 0) {
                    p1circle_tv.setText(Global.baseProtocolList.get(0).getPlayerOrder() + "P");
                    setBodyImage(Global.baseProtocolList.get(0).getBodyPartType(), p1Body_im);
                    setCreateHistory();
                } else
                    p1circle_tv.setText("1P");

                break;
            case 2:
                // With two players, panels 1 and 2 take the positions of panels 3 and 4. A missing
                // list entry hides that panel instead of failing.
                p1training_rl.setLeft(p3training_rl.getLeft());
                p1training_rl.setTop(p3training_rl.getTop());
                p2training_rl.setLeft(p4training_rl.getLeft());
                p2training_rl.setTop(p4training_rl.getTop());
                p3training_rl.setVisibility(View.GONE);
                p4training_rl.setVisibility(View.GONE);

                try {
                    p1Body_im.setVisibility(View.VISIBLE);
                    p1circle_tv.setText(Global.baseProtocolList.get(0).getPlayerOrder() + "P");
                    setBodyImage(Global.baseProtocolList.get(0).getBodyPartType(), p1Body_im);
                } catch (IndexOutOfBoundsException ex) {
                    p1training_rl.setVisibility(View.GONE);
                }
                try {
                    p2Body_im.setVisibility(View.VISIBLE);
                    p2circle_tv.setText(Global.baseProtocolList.get(1).getPlayerOrder() + "P");
                    setBodyImage(Global.baseProtocolList.get(1).getBodyPartType(), p2Body_im);
                } catch (IndexOutOfBoundsException ex) {
                    p2training_rl.setVisibility(View.GONE);
                }
                setCreateHistory();
                break;
            case 3:
                // The three-player and four-player branches read list entries 0 to 2 (or 0 to 3)
                // without checks. They need at least that many devices, otherwise get throws
                // IndexOutOfBoundsException.
                p1training_rl.setLeft(p2training_rl.getLeft());
                p1training_rl.setTop(p2training_rl.getTop());
                p2training_rl.setLeft(p3training_rl.getLeft());
                p2training_rl.setTop(p3training_rl.getTop());
                p3training_rl.setLeft(p4training_rl.getLeft());
                p3training_rl.setTop(p4training_rl.getTop());
                p4training_rl.setVisibility(View.GONE);

                //3P
                p1Body_im.setVisibility(View.VISIBLE);
                p2Body_im.setVisibility(View.VISIBLE);
                p3Body_im.setVisibility(View.VISIBLE);
                p1circle_tv.setText(Global.baseProtocolList.get(0).getPlayerOrder() + "P");
                p2circle_tv.setText(Global.baseProtocolList.get(1).getPlayerOrder() + "P");
                p3circle_tv.setText(Global.baseProtocolList.get(2).getPlayerOrder() + "P");

                setBodyImage(Global.baseProtocolList.get(0).getBodyPartType(), p1Body_im);
                setBodyImage(Global.baseProtocolList.get(1).getBodyPartType(), p2Body_im);
                setBodyImage(Global.baseProtocolList.get(2).getBodyPartType(), p3Body_im);
                setCreateHistory();
                break;
            default:
                //4P
                p1Body_im.setVisibility(View.VISIBLE);
                p2Body_im.setVisibility(View.VISIBLE);
                p3Body_im.setVisibility(View.VISIBLE);
                p4Body_im.setVisibility(View.VISIBLE);

                p1circle_tv.setText(Global.baseProtocolList.get(0).getPlayerOrder() + "P");
                p2circle_tv.setText(Global.baseProtocolList.get(1).getPlayerOrder() + "P");
                p3circle_tv.setText(Global.baseProtocolList.get(2).getPlayerOrder() + "P");
                p4circle_tv.setText(Global.baseProtocolList.get(3).getPlayerOrder() + "P");


                setBodyImage(Global.baseProtocolList.get(0).getBodyPartType(), p1Body_im);
                setBodyImage(Global.baseProtocolList.get(1).getBodyPartType(), p2Body_im);
                setBodyImage(Global.baseProtocolList.get(2).getBodyPartType(), p3Body_im);
                setBodyImage(Global.baseProtocolList.get(3).getBodyPartType(), p4Body_im);
                setCreateHistory();
                break;
        }
        int debugWidth = p1training_rl.getWidth();
        if (deBugMode)
            Log.i("Kiki", "Width:" + debugWidth);
    }

    /**
     * Maps a body part to its icon. Any other value leaves resId at 0, so the image is left
     * unchanged.
     */
    private void setBodyImage(ActionDetection.BodyPartType bodyPartType, ImageView imageView) {
        int resId = 0;
        switch (bodyPartType) {
            case Hand:
                resId = R.mipmap.ble_btn_a_hand;
                break;
            case Waist:
                resId = R.mipmap.ble_btn_a_waist;
                break;
            case Foot:
                resId = R.mipmap.ble_btn_a_foot;
                break;
        }
        if (resId != 0)
            imageView.setImageResource(resId);
    }

    /**
     * Redraws the countdown ring. It returns early when nothing has played yet (duration equals
     * videoTime), which also leaves the first frame without a ring.
     */
    private void drawTimeArc() {
        if (duration == videoTime)
            return;

        //繪製時間
        int sweepAngle = (int) (360 * (1 - (float) duration / (float) videoTime));

        //draw anim 繪製進度條
        Paint paint = new Paint();//初始化畫筆
        paint.setAntiAlias(true); //去掉鋸齒
        paint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_width));
        paint.setStyle(Paint.Style.STROKE);
        Bitmap bitmap = Bitmap.createBitmap(MRA_spTopx(this, MRA_sp), MRA_spTopx(this, MRA_sp), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The arc's bounding box is 210 units square, shifted 30 pixels right and down, inside an
        // MRA_sp-sized bitmap, so the stroke fits with a margin.
        RectF rectF = new RectF(0, 0, MRA_spTopx(this, 210), MRA_spTopx(this, 210));
        rectF.offset(30, 30);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        //繪製框線
        canvas.drawArc(rectF, 0, 360, false, paint);
        canvas.save();
        paint.setColor(Color.GRAY);
        canvas.drawArc(rectF, -90, sweepAngle, false, paint);
        canvas.save();

        countdown_iv.setImageDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Wires the VideoView with its controller and the prepared, error and completion handlers,
     * then starts playback. startPlay must come last so the listeners are in place before the
     * video prepares.
     */
    private void initVideoView(Uri uri) {
        final MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        // Consumes each touch-down so taps on the video do not reach the view's own handling; both
        // branches hide the controller and only the flag changes.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            boolean flag = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (flag == true) {
                        mediaController.hide();
                    } else {
                        mediaController.hide();
                    }
                    flag = !flag;
                    return true;
                }
                return false;
            }
        });

        // Playback starts again once the media is ready, and the shared game state switches to
        // Game so the device protocol treats the session as running.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
                if (deBugMode)
                    showMemoryInfo();
            }
        });

        //檔案損壞
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // These three extra codes are treated as handled and nothing else happens.
                // Returning true also stops the player from calling the completion listener for
                // this error.
                if (extra == -1004 || extra == -110 || extra == 100) {
                    return true;
                }
                // On any other error the game state drops to Init and the video type is flagged
                // for redownload on the music menu. Detect videos start repairing at once. Other
                // videos get a "0" timestamp row for their type in GroupVideoTimestampDataDB and a
                // cannot-play alert.
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
                MusicMenuActivity.needReDownloadVideoType = videoType;
                if (IsDetectMode || isDetect) { //檢測影片要啟動下載影片
                    progress_p.setMax(100); //歸零準備下載
                    progress_p.setProgress(0);
                    progress_tv.setText("0%");
                    reDownloadVideo();
                } else {
                    if (deBugMode)
                        Log.d("video", "20250106 區時間搓設為0 groupVideoTimestampDataDB.insertData");
                    GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                    groupVideoTimestampData.setTimesTamps("0");
                    groupVideoTimestampData.setVideoType(videoType);
                    GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(TrainingLocalActivity.this);
                    groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                    groupVideoTimestampDataDB.close();
                    MyAlert.showCannotPlayAlert(TrainingLocalActivity.this);
                    if (deBugMode)
                        Log.d("video", "setOnErrorListener ");
                }
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //當影片播放結束時的代碼
                if (Global.getMultiplayerGameSate() == Global.MultiplayerGameSate.Game && IsDetectMode) {
                    // Global.VideoTime counts played seconds in steps of 0.1. For a 180-second
                    // video, a VideoTime of 176.3 gives 181.3 ≥ 180 and counts as complete, while
                    // 120 counts as a truncated file and starts the redownload.
                    if (Global.VideoTime + 5 >= videoData.getVideoTime()) //結束時間只差5秒則判定影片不壞
                        PlayOnCompletion = true;
                    else { //判定影片壞掉
                        Toast.makeText(TrainingLocalActivity.this, getString(R.string.download_video_incomplete).replace("$%v", musicTv.getText().toString()), Toast.LENGTH_SHORT).show();
                        Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
                        MusicMenuActivity.needReDownloadVideoType = videoType;
                        progress_p.setMax(100); //歸零準備下載
                        progress_p.setProgress(0);
                        progress_tv.setText("0%");
                        reDownloadVideo();
                    }
                }
            }
        });

        startPlay();
    }

    /**
     * Builds the reusable animations. The score set scales trainingStatusIv to 2x in 70 ms, then
     * after 300 ms fades it out and slides it up half the screen height in 50 ms. The circle set
     * scales statusCircleIv to 10x while fading over 200 ms. Each set hides its view when it ends.
     */
    private void initScoreAnim() {
        //加分動畫
        ScaleAnimation zoom = new ScaleAnimation(1.0f, 2f, 1.0f, 2f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        zoom.setFillEnabled(true);// 啟動填充效果
        zoom.setFillAfter(true);// 設置是否需要覆蓋
        zoom.setStartOffset(0);
        zoom.setDuration(70);

        AlphaAnimation alpha = new AlphaAnimation(1, 0); // 由完全顯示變化為隱形
        alpha.setFillEnabled(true);// 啟動填充效果
        alpha.setFillAfter(true);// 設置是否需要覆蓋
        alpha.setStartOffset(300);
        alpha.setDuration(50);

        TranslateAnimation translation = new TranslateAnimation(0, 0,
                0, -AppHelper.screenHeight / 2);// 分別為x軸(Lift & Right),y軸(Top & Dowm)...軸
        translation.setFillEnabled(true);// 啟動填充效果
        translation.setFillAfter(true);// 設置是否需要覆蓋
        translation.setStartOffset(300);
        translation.setDuration(50);

        // AnimationSet(true) makes the child animations share the set's interpolator. Fill-after
        // on the set keeps the faded, moved frame until the view is hidden in onAnimationEnd.
        scaleAnimationSet = new AnimationSet(true);
        scaleAnimationSet.setFillEnabled(true);// 啟動填充效果
        scaleAnimationSet.setFillAfter(true);// 設置是否需要覆蓋
        scaleAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trainingStatusIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnimationSet.addAnimation(alpha);
        scaleAnimationSet.addAnimation(zoom);
        scaleAnimationSet.addAnimation(translation);

        //加分圈圈
        ScaleAnimation zoom2 = new ScaleAnimation(1.0f, 10f, 1.0f, 10f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        zoom2.setFillEnabled(true);// 啟動填充效果
        zoom2.setFillAfter(true);// 設置是否需要覆蓋
        zoom2.setStartOffset(0);
        zoom2.setDuration(200);

        AlphaAnimation alpha2 = new AlphaAnimation(1, 0); // 由完全顯示變化為隱形
        alpha2.setFillEnabled(true);// 啟動填充效果
        alpha2.setFillAfter(true);// 設置是否需要覆蓋
        alpha2.setStartOffset(0);
        alpha2.setDuration(200);

        circleAnimationSet = new AnimationSet(true);
        circleAnimationSet.setFillEnabled(true);// 啟動填充效果
        circleAnimationSet.setFillAfter(true);// 設置是否需要覆蓋
        circleAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                statusCircleIv.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        circleAnimationSet.addAnimation(zoom2);
        circleAnimationSet.addAnimation(alpha2);

        //打擊橙球動畫
        ballScaleStartAnimation = new ScaleAnimation(
                1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        ballScaleStartAnimation.setFillEnabled(true);
        ballScaleStartAnimation.setFillAfter(true);
        ballScaleStartAnimation.setDuration(100);
        ballScaleStartAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ballScaleEndAnimation = new ScaleAnimation(
                1.2f, 1.0f, 1.2f, 1.0f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        ballScaleEndAnimation.setFillEnabled(true);
        ballScaleEndAnimation.setFillAfter(true);
        ballScaleEndAnimation.setDuration(100);
    }


    /**
     * Two timers post to the UI thread, so isPlay and Global.VideoTime are read and written only
     * on that thread here. The first adds one second of calories each second; the second adds 0.1
     * to Global.VideoTime every 100 ms, so 30 seconds of play gives about 30.0.
     */
    private void startScoresTimer() {
        scoresTimer = new Timer();
        scoresTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TrainingLocalActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlay) {
                            //消耗熱量
                            calCalories(1.0f);
                        }
                    }
                });
            }
        }, 100, 1000);

        secondTimer = new Timer();
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TrainingLocalActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlay) {
                            Global.VideoTime += 0.1f;
                        }
                    }
                });
            }
        }, 100, 100);
    }


    /**
     * Fills the single-record sensor statistics from the device with player order 1. With no such
     * device, one list holding a single all-zero XYZ entry is used for all four statistics. The
     * single or multiplayer flag comes from player here, not from playerMoreOne.
     */
    private void getSensorAnalysisData() {
        BaseProtocol baseProtocol = Global.getBaseProtocolByOrder(1);
        if (player == 1)
            historyData.setIsIndividual("1");
        else
            historyData.setIsIndividual("0"); //0:多人 1:單人
        if (baseProtocol == null) {
            ArrayList<XyzData> tmp = new ArrayList<>();
            tmp.add(new XyzData("0.0", "0.0", "0.0"));
            historyData.setMaxGsensor(tmp);
            historyData.setMaxGyroscope(tmp);
            historyData.setAvgGsensor(tmp);
            historyData.setAvgGyroscope(tmp);

        } else {
            historyData.setMaxGsensor(baseProtocol.getMaxGsensor());
            historyData.setMaxGyroscope(baseProtocol.getMaxGyroscope());
            historyData.setAvgGsensor(baseProtocol.getAvgGsensor());
            historyData.setAvgGyroscope(baseProtocol.getAvgGyroscope());

        }
    }

    /**
     * Copies max and average accelerometer and gyroscope statistics from the device at a list
     * index into a body record. The index must be within the list, because get throws before the
     * null check is reached. The record is returned so callers can reassign their field.
     */
    private HistoryData getBodySensorAnalysisData(HistoryData body_historyData, int index) {
        BaseProtocol baseProtocol = Global.baseProtocolList.get(index);
        if (!playerMoreOne)
            body_historyData.setIsIndividual("1");
        else
            body_historyData.setIsIndividual("0"); //0:多人 1:單人
        if (baseProtocol == null) {
            ArrayList<XyzData> tmp = new ArrayList<>();
            tmp.add(new XyzData("0.0", "0.0", "0.0"));
            body_historyData.setMaxGsensor(tmp);
            body_historyData.setMaxGyroscope(tmp);
            body_historyData.setAvgGsensor(tmp);
            body_historyData.setAvgGyroscope(tmp);

        } else {
            body_historyData.setMaxGsensor(baseProtocol.getMaxGsensor());
            body_historyData.setMaxGyroscope(baseProtocol.getMaxGyroscope());
            body_historyData.setAvgGsensor(baseProtocol.getAvgGsensor());
            body_historyData.setAvgGyroscope(baseProtocol.getAvgGyroscope());
        }
        return body_historyData;
    }

    /**
     * Adds up player slots 1 to player of cal. For two players with 3.2 and 4.1 calories the
     * result is 7.3; player must not exceed 4, the last index of cal.
     */
    private float getTotalAvgCalories() {
        float ret = 0;
        for (int i = 1; i <= player; i++) {
            ret += cal[i];
        }
        return ret;
    }

    //在return trainingResult 之前，先做讀取datasensor的動作
    private void saveCSVBodyRecord(boolean isUpload, BaseProtocol baseProtocol, HistoryData body_historyData) {
        LoginDataDB loginDataDB = new LoginDataDB(this);
        ThirtyAI_RawDataDB thirtyAI_rawDataDB = new ThirtyAI_RawDataDB(this);
        if (loginDataDB.isLogin()) {
            LoginData loginData = loginDataDB.getData();
            String Encode_account_mail = loginData.getAccount_Encode();
            String Encode_memberCode = currentMember.getMemberCode_Encode();
            String Decode_account_mail = loginData.getAccount_Decode();
            String Decode_memberName = currentMember.getName_Decode();
            long trainingCode = body_historyData.getTrainingCode();
            int videoCode = body_historyData.getVideoCode();

            String fileName = "";

            //create ThirtyAI_RawData Table
            ThirtyAI_RawData thirtyAI_rawData = new ThirtyAI_RawData();
            thirtyAI_rawData.setAccount(Encode_account_mail);
            thirtyAI_rawData.setMemberCode(Encode_memberCode);
            String featureRecord = thirtyAI_rawData.getJsonString(ActionDetection.getBodyAI_RawData(body_historyData.getBody_parts()));
            if (!featureRecord.contentEquals("")) { //沒有資料則不用建立檔案
                if (deBugMode)
                    Log.d(TAG, "20241008 filename check");
                thirtyAI_rawData.setFeatureRecords(featureRecord);
                thirtyAI_rawData.setBody_parts(body_historyData.getBody_parts());

                String tmpMemberCode = ApiEncrypt.decryptData(thirtyAI_rawData.getMemberCode());
                Date currentTime = new Date(System.currentTimeMillis());
                // 轉換為字符串
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentDate = formatter.format(currentTime);
                fileName = tmpMemberCode + "_" + videoCode + "_" + currentDate + "_" + thirtyAI_rawData.getBody_parts() + ".csv";
                if (deBugMode)
                    Log.d(TAG, "20241008 filename=" + fileName);
                thirtyAI_rawData.setFile_name(fileName);
                thirtyAI_rawData.setTrainingCode(trainingCode);
                thirtyAI_rawData.setVideoCode(videoCode);
                thirtyAI_rawData.setIsUpload(isUpload);
                thirtyAI_rawDataDB.insertData(thirtyAI_rawData);
            }
        }
        // Both database helpers are closed on every path, including when the user is not logged in
        // or no row is written.
        loginDataDB.close();
        thirtyAI_rawDataDB.close();
    }

    //在return trainingResult 之前，先做讀取datasensor的動作
    private void saveCSVRecord(boolean isUpload) {
        LoginDataDB loginDataDB = new LoginDataDB(this);
        ThirtyAI_RawDataDB thirtyAI_rawDataDB = new ThirtyAI_RawDataDB(this);
        if (player == 1 && loginDataDB.isLogin()) {
            LoginData loginData = loginDataDB.getData();
            String Encode_account_mail = loginData.getAccount_Encode();
            if (deBugMode)
                Log.d(TAG, "20240212-42 filename check");
            String Encode_memberCode = currentMember.getMemberCode_Encode();
            String Decode_account_mail = loginData.getAccount_Decode();
            //generate csv filename
            String fileName = Decode_account_mail + "_" + currentMember.getMemberCode_Encode() + "_";
            long trainingCode = historyData.getTrainingCode();
            int videoCode = historyData.getVideoCode();

            //create ThirtyAI_RawData Table
            ThirtyAI_RawData thirtyAI_rawData = new ThirtyAI_RawData();
            thirtyAI_rawData.setAccount(Encode_account_mail);
            thirtyAI_rawData.setMemberCode(Encode_memberCode);
            String featureRecord = thirtyAI_rawData.getJsonString(ActionDetection.getAI_RawData());
            if (!featureRecord.contentEquals("")) { //沒有資料則不用建立檔案
                if (deBugMode)
                    Log.d(TAG, "20240212-43 filename check");
                thirtyAI_rawData.setFeatureRecords(featureRecord);
                thirtyAI_rawData.setBody_parts(bodyPart);
                fileName = fileName + trainingCode + ".csv";

                thirtyAI_rawData.setFile_name(fileName);
                thirtyAI_rawData.setTrainingCode(trainingCode);
                thirtyAI_rawData.setVideoCode(videoCode);
                thirtyAI_rawData.setIsUpload(isUpload);
                thirtyAI_rawDataDB.insertData(thirtyAI_rawData);
            }
        }
        loginDataDB.close();
        thirtyAI_rawDataDB.close();
    }

    //儲存此次檢測的紀錄
    private void saveDetectRecord() {
        Intent intent = new Intent(TrainingLocalActivity.this, MineDetectActivity.class);
        intent.putExtra("is_detect", isDetect); //檢測影的資料需重新帶回
        if (isDetect) {
            intent.putExtra("detect_name_list", detectVideosName);
            intent.putExtra("nowDetectLocal", nowDetectLocal);
        }
        intent.putExtra("data", videoDataList);
        intent.putExtra("from", from);
        intent.putExtra("videoType", videoType);
        intent.putExtra("titleName", titleName);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the session and then opens the result page. With per-body records, each body part gets
     * one row that merges every device of that part. Otherwise the single historyData row is
     * filled. The mark scales the total score by the member's level factor: a total of 250 with
     * factor 1.2 gives 300.
     */
    private void saveWorkoutRecord() {
        int score_total = getTotalScores();
        int mark = (int) (score_total * currentMember.getLevelCalc());
        //save training record
        HistoryDataDB historyDataDB = new HistoryDataDB(this);
        if (historyBodyData != null && !historyBodyData.isEmpty()) {
            // Each newly filled body record takes the next training code, starting from
            // historyData's code. Hand, Foot and Waist in that device order get codes c, c+1 and
            // c+2.
            long tmpTrainingCode = historyData.getTrainingCode();
            boolean hand_Flag = false; //是否建立過手模式資料
            boolean waist_Flag = false; //是否建立過腰模式資料
            boolean foot_Flag = false; //是否建立過腳模式資料
            // cal[i + 1] and getBodyScores(i) both index by list position, matching the slots
            // calCalories and updatePlayerScore fill for the same device.
            for (int i = 0; i < Global.baseProtocolList.size(); i++) {
                BaseProtocol baseProtocol = Global.baseProtocolList.get(i);
                switch (baseProtocol.getBodyPartType()) {
                    case Hand:
                        if (!hand_Flag) { //還沒建立時直接建立
                            historyDataHand.setTrainingCode(tmpTrainingCode);
                            historyDataHand.setMemberId(currentMember.getId());
                            // Correctness is hits per expected feature as a percentage: 30 hits of
                            // 40 gives 75.0. The division is in float, so zero expected features
                            // gives Infinity or NaN instead of an exception.
                            historyDataHand.setCorrect(baseProtocol.getCorrectTimes() * 100.0f / Global.getBodyFeatureTimes(baseProtocol.getPlayerBody()));
                            float calories = cal[i + 1];
                            historyDataHand.setCalories(calories);
                            historyDataHand.setScore(getBodyScores(i));
                            int resultScore = (int) (getBodyScores(i) * currentMember.getLevelCalc());
                            historyDataHand.setResultScore(resultScore);
                            historyDataHand.setEndTime(null);
                            // Records with no calories are stored with the upload flag already
                            // true; records with positive calories start as not uploaded.
                            boolean isUpload;
                            if (historyDataHand.getCalories_f() <= 0)
                                isUpload = true;
                            else
                                isUpload = false;
                            historyDataHand.setUpload(isUpload);
                            saveCSVBodyRecord(isUpload, baseProtocol, historyDataHand); //體位，BodyFeatureData
                            // The sensor copy runs after the CSV write, and the flag chosen from
                            // playerMoreOne is overwritten with "0" if a later device of the same
                            // part merges in.
                            historyDataHand = getBodySensorAnalysisData(historyDataHand, i); //體位，historyDataHand
                            historyDataHand.setBaseProtocolSort(0);
                            historyDataHand.setLivePath("");
                            historyDataHand.setBody_parts(baseProtocol.getPlayerBody());
                            tmpTrainingCode += 1;
                            hand_Flag = true; //已經建立過手模式資料
                        } else { //已經存在時分數相加後更新
                            // A second device on the same body part adds its score, level-scaled
                            // result and calories to the existing record. Correctness, sensor
                            // statistics and training code stay those of the first device.
                            int score = getBodyScores(i);
                            score += historyDataHand.getScore(); //加上上次的分數
                            historyDataHand.setScore(score);
                            int tempResultScore = (int) (getBodyScores(i) * currentMember.getLevelCalc());
                            int resultScore = historyDataHand.getResultScore();
                            resultScore += tempResultScore;
                            historyDataHand.setResultScore(resultScore);
                            historyDataHand.setIsIndividual("0");//0:多人 1:單人

                            float calories = cal[i + 1];
                            calories = Float.valueOf(historyDataHand.getCalories()) + calories;
                            historyDataHand.setCalories(calories);
                        }
                        break;
                    case Foot:
                        if (!foot_Flag) {
                            historyDataFoot.setTrainingCode(tmpTrainingCode);
                            historyDataFoot.setMemberId(currentMember.getId());
                            historyDataFoot.setCorrect(baseProtocol.getCorrectTimes() * 100.0f / Global.getBodyFeatureTimes(baseProtocol.getPlayerBody()));
                            float calories = cal[i + 1];
                            historyDataFoot.setCalories(calories);
                            historyDataFoot.setScore(getBodyScores(i));
                            int resultScore = (int) (getBodyScores(i) * currentMember.getLevelCalc());
                            historyDataFoot.setResultScore(resultScore);
                            historyDataFoot.setEndTime(null);
                            boolean isUpload;
                            if (historyDataFoot.getCalories_f() <= 0)
                                isUpload = true;
                            else
                                isUpload = false;
                            historyDataFoot.setUpload(isUpload);
                            saveCSVBodyRecord(isUpload, baseProtocol, historyDataFoot); //體位，BodyFeatureData
                            historyDataFoot = getBodySensorAnalysisData(historyDataFoot, i); //體位，historyDataFoot
                            historyDataFoot.setLivePath("");
                            historyDataFoot.setBody_parts(baseProtocol.getPlayerBody());
                            tmpTrainingCode += 1;
                            foot_Flag = true; //已經建立過腳模式資料
                        } else {
                            int score = getBodyScores(i);
                            score += historyDataFoot.getScore(); //加上上次的分數
                            historyDataFoot.setScore(score);
                            int tempResultScore = (int) (getBodyScores(i) * currentMember.getLevelCalc());
                            int resultScore = historyDataFoot.getResultScore();
                            resultScore += tempResultScore;
                            historyDataFoot.setResultScore(resultScore);
                            historyDataFoot.setIsIndividual("0");//0:多人 1:單人

                            float calories = cal[i + 1];
                            calories = Float.valueOf(historyDataFoot.getCalories()) + calories;
                            historyDataFoot.setCalories(calories);
                        }
                        break;
                    case Waist:
                        if (!waist_Flag) {
                            historyDataWaist.setTrainingCode(tmpTrainingCode);
                            historyDataWaist.setMemberId(currentMember.getId());
                            historyDataWaist.setCorrect(baseProtocol.getCorrectTimes() * 100.0f / Global.getBodyFeatureTimes(baseProtocol.getPlayerBody()));
                            float calories = cal[i + 1];
                            historyDataWaist.setCalories(calories);
                            historyDataWaist.setScore(getBodyScores(i));
                            int resultScore = (int) (getBodyScores(i) * currentMember.getLevelCalc());
                            historyDataWaist.setResultScore(resultScore);
                            historyDataWaist.setEndTime(null);
                            boolean isUpload;
                            if (historyDataWaist.getCalories_f() <= 0)
                                isUpload = true;
                            else
                                isUpload = false;
                            historyDataWaist.setUpload(isUpload);
                            saveCSVBodyRecord(isUpload, baseProtocol, historyDataWaist); //體位，BodyFeatureData
                            historyDataWaist = getBodySensorAnalysisData(historyDataWaist, i); //體位，historyDataWaist
                            historyDataWaist.setLivePath("");
                            historyDataWaist.setBody_parts(baseProtocol.getPlayerBody());
                            tmpTrainingCode += 1;
                            waist_Flag = true; //已經建立過腰模式資料
                        } else {
                            int score = getBodyScores(i);
                            score += historyDataWaist.getScore(); //加上上次的分數
                            historyDataWaist.setScore(score);
                            int tempResultScore = (int) (getBodyScores(i) * currentMember.getLevelCalc());
                            int resultScore = historyDataWaist.getResultScore();
                            resultScore += tempResultScore;
                            historyDataWaist.setResultScore(resultScore);
                            historyDataWaist.setIsIndividual("0");//0:多人 1:單人

                            float calories = cal[i + 1];
                            calories = Float.valueOf(historyDataWaist.getCalories()) + calories;
                            historyDataWaist.setCalories(calories);
                        }
                        break;
                }
            }
            //Save historyData
            if (historyDataHand != null)
                historyDataDB.insertData(historyDataHand);
            if (historyDataWaist != null)
                historyDataDB.insertData(historyDataWaist);
            if (historyDataFoot != null)
                historyDataDB.insertData(historyDataFoot);
        } else {
            historyData.setMemberId(currentMember.getId());

            if (deBugMode)
                Log.d("playerScore_correct", "correct:" + correct + "\nGlobal.FeatureTimes:" + Global.FeatureTimes);
            // Global.FeatureTimes is the expected number of features for the video, so 24 correct
            // of 30 gives 80.0.
            historyData.setCorrect(correct * 100.0f / Global.FeatureTimes);
            historyData.setCalories(getTotalAvgCalories());
            //save scores
            historyData.setScore(getTotalScores());
            historyData.setResultScore(mark);
            historyData.setLivePath(null);
            historyData.setEndTime(null);
            historyData.setBody_parts(bodyPart);
            boolean isUpload;
            if (historyData.getCalories_f() <= 0)
                isUpload = true;
            else
                isUpload = false;
            historyData.setUpload(isUpload);
            // The CSV row is written with the same upload flag as the history row and before the
            // sensor statistics are attached.
            saveCSVRecord(isUpload);
            if (deBugMode)
                Log.d("測試isliveVideo", "0408 training code=" + historyData.getTrainingCode());
            getSensorAnalysisData();
            // With recording on, the history row points to the camera file named after timeStamp;
            // otherwise the live path is empty.
            if (isliveVideo)
                historyData.setLivePath(timeStamp + ".mp4");
            else
                historyData.setLivePath("");
            if (deBugMode)
                Log.d("測試isliveVideo", "" + isliveVideo);

            if (deBugMode)
                Log.d("測試isliveVideo", "historyData=" + historyData.toString());
            historyDataDB.insertData(historyData);
        }
        historyDataDB.close();
        // Navigation happens right after the insert, inside showFinishAnim's start callback, so
        // the result page can read the saved row.
        goTrainingResult();
    }

    /**
     * Sums the four score labels, hidden panels included, so every label must hold an integer;
     * Integer.valueOf throws NumberFormatException otherwise. Labels of unused panels are expected
     * to stay at the layout's initial value.
     */
    private int getTotalScores() {
        int result = Integer.valueOf(p1score_tv.getText().toString());
        result += Integer.valueOf(p2score_tv.getText().toString());
        result += Integer.valueOf(p3score_tv.getText().toString());
        result += Integer.valueOf(p4score_tv.getText().toString());
        return result;
    }

    /**
     * Maps a list index to its score label: 0 to 2 give p1 to p3, and any other index gives p4.
     */
    private int getBodyScores(int i) {
        switch (i) {
            case 0:
                return Integer.valueOf(p1score_tv.getText().toString());
            case 1:
                return Integer.valueOf(p2score_tv.getText().toString());
            case 2:
                return Integer.valueOf(p3score_tv.getText().toString());
            default:
                return Integer.valueOf(p4score_tv.getText().toString());
        }
    }

    /**
     * Adds calories for every connected player, skipped during the first second of play. The
     * per-second share is weight * duration / 7200 * cardinality, plus any CaloriesLevel the
     * device has collected, which is then set back to 0. A device whose CaloriesLevel is exactly 0
     * adds nothing this tick.
     */
    private void calCalories(float duration) {
        if (Global.VideoTime <= 1) {
            return;
        }
        if (Global.baseProtocolList.size() > 0) {
            //caculate player calories
            TextView[] textViews = new TextView[5];
            textViews[0] = p1cal_tv;
            textViews[1] = p1cal_tv;
            textViews[2] = p2cal_tv;
            textViews[3] = p3cal_tv;
            textViews[4] = p4cal_tv;
            for (int j = 1; j <= player; j++) {
                BaseProtocol baseProtocol = null;
                try {
                    baseProtocol = Global.baseProtocolList.get(j - 1);
                } catch (IndexOutOfBoundsException ex) {
                    Log.e(TAG, ex.getMessage());
                }
                if (baseProtocol != null) {
                    if (baseProtocol.getCaloriesLevel() == 0) {
                        if (deBugMode)
                            Log.d(TAG, "1108 CaloriesLevel: 0");
                        continue;
                    }
                    // For the one-second tick, hour is 1/3600/2, about 0.000139. With difficulty
                    // 3, cardinality is (3-1)/0.5*0.25+3 = 4; a 60 kg member then adds
                    // 60*0.000139*4, about 0.033 calories.
                    float hour = duration / 3600f / 2f;
                    float cardinality = (videoDataList.get(0).getDifficulty() - 1) / 0.5f * 0.25f + 3.0f;
                    int load = currentMember.getWeight();
                    // A member with no stored weight is counted as 60.
                    if (load == 0)
                        load = 60;
                    float calories = (float) load * hour * cardinality;
                    float caldata = baseProtocol.getPlayerCalories() + baseProtocol.getCaloriesLevel() + calories;
                    baseProtocol.setCaloriesLevel(0.0f);
                    baseProtocol.setPlayerCalories(caldata);
                    // Uses the default-locale format with one decimal, so 1.2345 shows as 1.2.
                    textViews[j].setText(String.format("%.1f", caldata));
                    cal[j] = caldata;
                    if (deBugMode) {
                        Log.d(TAG, "1108 Player-------------------- " + j);
                        Log.d(TAG, "1108 cardinality=" + cardinality);
                        Log.d(TAG, "1108 hour=" + hour);
                        Log.d(TAG, "1108 calories=" + calories);
                        Log.d(TAG, "1108 caldata=" + caldata);
                        Log.d(TAG, "1108 duration=" + duration);
                    }
                }
            }
        }
    }

    /**
     * Formats seconds as mm:ss: 125 gives 02:05 and 3600 gives 60:00, since minutes are not
     * wrapped into hours.
     */
    private void setDuration(int seconds) {
        int second = seconds % 60;
        int minutes = seconds / 60;

        String time;
        time = String.format(Locale.getDefault(), "%02d:%02d", minutes, second);
        countdownTv.setText(time);
    }

    /**
     * Running currentSecRun directly updates the countdown at once and starts its one-second
     * repeat before playback resumes. It also sets isPlay, which the timers and action callbacks
     * check.
     */
    private void startPlay() {
        currentSecRun.run();

        /*進行播放*/
        isPlay = true;

        if (videoView != null) {
            videoView.start();
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
        }
        pauseFrameLl.setVisibility(View.GONE);
    }

    /**
     * Clearing isPlay freezes calories, the video clock and UpdateActionDetect. Removing the tick
     * keeps the countdown from finishing the session while paused.
     */
    private void stopPlay() {
        isPlay = false;
        currentSecHandler.removeCallbacks(currentSecRun);
        /*暫停*/
        if (videoView != null) {
            videoView.pause();
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Pause);
        }
        // The pause panel appears only while time remains, so a stop at the very end does not
        // cover the finish screen.
        if (duration > 0) {
            pauseFrameLl.setVisibility(View.VISIBLE);
            exitTv.setFocusable(false);
            playTv.setFocusable(false);
        }
    }

    //finish anim
    private void showFinishAnim() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillEnabled(true);// 啟動填充效果
        alphaAnimation.setFillAfter(true);// 設置是否需要覆蓋
        alphaAnimation.setDuration(5000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                if (deBugMode)
                    Log.d("測試1129", "onAnimationStart");
                // from must not be null, since equals is called on it; the switch statements on
                // from elsewhere need the same.
                if (from.equals("detect")) //檢測影片另開儲存方式
                    saveDetectRecord();
                else {
                    saveWorkoutRecord(); //儲存訓練紀錄與跳頁
                }
                // Resetting the shared state to Init after the save stops the device protocol from
                // treating the session as running.
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishTv.setVisibility(View.VISIBLE);
                if (deBugMode)
                    Log.d("測試1129", "onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        finishFrameRl.startAnimation(alphaAnimation);
    }


    /**
     * Back while playing only pauses. A second back, with playback stopped, returns to the page
     * named by from, and unknown or other values go to the main page.
     */
    @Override
    public void setBackPageClick() {
        if (isPlay) {
            stopPlay();
        } else {
            switch (from) {
                case "profile":
                    goProfile();
                    break;
                case "history":
                    goHistory();
                    break;
                case "detect":
                    goDetect();
                    break;
                case "favorite":
                    goFavorite();
                    break;
                default:
                    goMain();
                    break;
            }
        }
    }

    /**
     * Handles the on-screen buttons. reDownload blocks error, exit and play while a repair
     * question or download is open, but exit sets the game state to Init before that check.
     */
    @OnClick({R.id.pause_iv, R.id.exit_tv, R.id.play_tv, R.id.test_click, R.id.error_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.error_tv:
                if (reDownload == true)
                    return;
                // Set before the dialog opens so a second tap cannot open another. Cancelling or
                // answering no clears it again.
                reDownload = true;
                showDialog();
                break;
            case R.id.pause_iv:
                stopPlay();
                break;

            case R.id.exit_tv:
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
                if (reDownload == true) //不能動
                    return;
                if (deBugMode)
                    Log.d("測試1130", "exit_tv");
                if (deBugMode)
                    Log.d("測試1130", "from=" + from);
                // The video is released before leaving so its listeners cannot fire on a finished
                // page.
                setVideoRelease();
                switch (from) {
                    case "profile":
                        goProfile();
                        break;
                    case "history":
                        goHistory();
                        break;
                    case "detect":
                        goDetect();
                        break;
                    case "favorite":
                        goFavorite();
                        break;
                    default:
                        goMain();
                        break;
                }
                break;
            case R.id.play_tv:
                if (reDownload == true)
                    return;
                startPlay();
                break;
            case R.id.test_click: //test
                // The test button adds 0 to 4 to correct and 1 to 5 to gotScores, then replays
                // both score animations. Each animation is reset and the views' current animations
                // cleared so a new tap starts from the first frame.
                correct += new Random().nextInt(5);
                gotScores += new Random().nextInt(5) + 1;

                trainingStatusIv.setVisibility(View.VISIBLE);
                statusCircleIv.setVisibility(View.VISIBLE);

                scaleAnimationSet.reset();
                circleAnimationSet.reset();
                ballScaleStartAnimation.reset();
                ballScaleEndAnimation.reset();

                trainingStatusIv.clearAnimation();
                statusCircleIv.clearAnimation();
                trainingStatusIv.startAnimation(scaleAnimationSet);
                statusCircleIv.startAnimation(circleAnimationSet);
                break;
        }
    }


    /**
     * Device callback from the base class; it scores directly, while the isPlay gate is only on
     * UpdateActionDetect.
     */
    @Override
    public void onReadActionDetect(final int value, String mac) {
        setPlayerScore(value, mac);
    }

    /**
     * Turns one detection into score. Hits are ignored during the first second of play, for
     * unknown MACs and for devices with player order 0. The device's running score grows by
     * Global.getDetectScore(value) and its correct count by one. The panel is then chosen by the
     * device's list order, not its player order.
     */
    private void setPlayerScore(final int value, String mac) {
        if (Global.VideoTime <= 1) {
            return;
        }
        if (deBugMode)
            Log.w("SPOZ20220316", "mac:" + mac);
        BaseProtocol baseProtocol = Global.getBaseProtocol(mac);
        if (baseProtocol == null)
            return;

        int order = baseProtocol.getPlayerOrder(); //可以直接拿來用
        if (deBugMode)
            Log.d(TAG, "0618 player=" + order);
        if (order == 0) {
            return;
        }

        int score = Global.getDetectScore(value) + baseProtocol.getPlayerScore();
        baseProtocol.setPlayerScore(score);
        baseProtocol.setCorrectTimes(baseProtocol.getCorrectTimes() + 1);
        // Only the order-1 device feeds correct, which the single-record correctness in
        // saveWorkoutRecord uses.
        if (order == 1)
            correct = baseProtocol.getCorrectTimes();
        updatePlayerScore(baseProtocol.getListOrder(), score);
        setPlayerEffect(baseProtocol.getListOrder(), value);
    }

    //add anim in playerScore
    private void setPlayerEffect(int playerNo, int value) {
        //圖片音效
        int idArr[][] = {
                {R.mipmap.spoz_green, R.mipmap.spoz_green, R.mipmap.excellent_green, R.mipmap.perfect_green, R.mipmap.great_green, R.mipmap.good_green},
                {R.mipmap.spoz_green, R.mipmap.spoz_green, R.mipmap.excellent_green, R.mipmap.perfect_green, R.mipmap.great_green, R.mipmap.good_green},
                {R.mipmap.spoz_blue, R.mipmap.spoz_blue, R.mipmap.excellent_blue, R.mipmap.perfect_blue, R.mipmap.great_blue, R.mipmap.good_blue},
                {R.mipmap.spoz_orange, R.mipmap.spoz_orange, R.mipmap.excellent_orange, R.mipmap.perfect_orange, R.mipmap.great_orange, R.mipmap.good_orange},
                {R.mipmap.spoz_purple, R.mipmap.spoz_purple, R.mipmap.excellent_purple, R.mipmap.perfect_purple, R.mipmap.great_purple, R.mipmap.good_purple}
        };
        if (deBugMode)
            Log.d(TAG, "0618 setPlayerEffect");
        Animation anim = effectWord.getAnimation();
        // A new image starts only when no zoom is running, so quick hits during one zoom show the
        // first hit's image only.
        if (anim == null || anim.hasEnded()) {
            effectWord.setImageResource(idArr[playerNo][value]);
            effectWord.setVisibility(View.VISIBLE);
            Animation zoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anizoom);
            effectWord.startAnimation(zoom);
            zoom.setAnimationListener(new ZoomAniListener());
        }
    }

    /**
     * Hides the rating image once its zoom animation ends, so it shows only for the length of the
     * animation.
     */
    private class ZoomAniListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            effectWord.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Writes the score into panel 1 to 4 and redraws its bar. Any other number is ignored, so
     * devices with list order 0 or above 4 get no display.
     */
    private void updatePlayerScore(int playerNo, int score) {
        TextView player = null;
        switch (playerNo) {
            case 1:
                player = p1score_tv;
                break;
            case 2:
                player = p2score_tv;
                break;
            case 3:
                player = p3score_tv;
                break;
            case 4:
                player = p4score_tv;
                break;
            default:
                return;
        }
        player.setText(score + ""); //update data
        //draw bar animation 繪製進度條
        drawScore(playerNo, score);
    }

    /**
     * Draws a score bar in the player's colour, filled by score over 400. A score of 100 with
     * width200 600 fills 0.25 * 600 = 150 units; scores above 400 are clipped at the bitmap edge.
     */
    private void drawScore(int playerNo, int score) {
        ImageView img = null;
        Paint paint = new Paint();//初始化畫筆
        paint.setAntiAlias(true); //去掉鋸齒
        paint.setStyle(Paint.Style.FILL);
        switch (playerNo) {
            case 1:
                img = p1score_iv;
                paint.setColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                img = p2score_iv;
                paint.setColor(getResources().getColor(R.color.colorP2));
                break;
            case 3:
                img = p3score_iv;
                paint.setColor(getResources().getColor(R.color.colorP3));
                break;
            case 4:
                img = p4score_iv;
                paint.setColor(getResources().getColor(R.color.colorP4));
                break;
            default:
                return;
        }
        int maxScore = 400;
        float p = (float) score / (float) maxScore;
        Bitmap bitmap = Bitmap.createBitmap(MRA_spTopx(this, width200), MRA_spTopx(this, height35), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(0, 0, MRA_spTopx(this, (int) (p * width200)), MRA_spTopx(this, height35));
        // The bar starts 40 pixels from the left edge of the bitmap.
        rectF.offset(40, 0);
        canvas.drawRect(rectF, paint);
        img.setImageDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Shows the black overlay on a player's panel when status is 0 (disconnected) and hides it
     * otherwise. Panels are found by Global.getOrderByMac, and a MAC with no order 1 to 4 is
     * ignored.
     */
    private void SetConnectStatus(String mac, int status) {
        int order = Global.getOrderByMac(mac);
        ImageView imageview = null;
        switch (order) {
            case 1:
                imageview = p1black_iv;
                break;
            case 2:
                imageview = p2black_iv;
                break;
            case 3:
                imageview = p3black_iv;
                break;
            case 4:
                imageview = p4black_iv;
                break;
        }
        if (imageview == null)
            return;
        if (status == 0)
            imageview.setVisibility(View.VISIBLE);
        else
            imageview.setVisibility(View.GONE);
    }


    /**
     * Scores detections only while playing, so hits during a pause do not count.
     */
    @Override
    public void UpdateActionDetect(final int value, String mac) {
        if (deBugMode)
            Log.d(TAG, "0520 UpdateActionDetect");
        if (isPlay == true)
            setPlayerScore(value, mac);
    }

    @Override
    public void UpdateDisconnectDetect(String mac) {
        if (deBugMode)
            Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + mac);
        SetConnectStatus(mac, 0);
    }

    @Override
    public void UpdateConnectDetect(String mac) {
        if (deBugMode)
            Log.d(TAG, "0520 UpdateDisconnectDetect mac=" + mac);
        SetConnectStatus(mac, 1);
    }

    /**
     * Leaves the game page and stops sensor recording. An open daily task is paused and shown with
     * the stop state. Otherwise the main page opens with the video type and title so it can show
     * the same list.
     */
    private void goMain() {
        MyVariable.InGamePage = false;
        Global.setStopSensor(); //停止感測器紀錄
        if (Parameter.IsOpenDailyTask()) {
            Parameter.MidwayPause();
            Intent intent = new Intent(TrainingLocalActivity.this, DailyTask.class);
            intent.putExtra("Daily", Parameter.DailyState.STOP); //中斷
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(TrainingLocalActivity.this, MainActivity.class); //返回MainActivity
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        }
    }

    private void goFavorite() {
        MyVariable.InGamePage = false;
        Intent intent = new Intent(TrainingLocalActivity.this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goHistory() {
        MyVariable.InGamePage = false;
        Intent intent = new Intent(TrainingLocalActivity.this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * Bluetooth devices are disconnected on the way back to detection unless BLE recording is on.
     */
    private void goDetect() {
        if (!Global.BLERecordflag) //非BLE藍芽紀錄時斷開藍芽連接
            Global.DisconnectAllBLE();
        Intent intent = new Intent(TrainingLocalActivity.this, MineDetectActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goProfile() {
        MyVariable.InGamePage = false;
        Intent intent = new Intent(TrainingLocalActivity.this, ProfileActivity.class);
        intent.putExtra("SPORT_GOAL", true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * Common end of a normal session. It resets the video clock, stops sensor recording and
     * releases the video before opening the result page. A single player gets
     * TrainingResultActivity with the training code; more players get TrainingResultPK without
     * one.
     */
    final void goTrainingResult() {
        MyVariable.InGamePage = false;
        Global.VideoTime = 0;
        Global.setStopSensor(); //停止感測器紀錄
        setVideoRelease();

        Intent intent;
        if (player == 1) { //單機訓練結算
            intent = new Intent(TrainingLocalActivity.this, TrainingResultActivity.class);
            intent.putExtra("data", videoDataList);
            intent.putExtra("from", from);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            intent.putExtra("IsCourse", IsCourse);
            long tmp = historyData.getTrainingCode();
            intent.putExtra("trainCode", tmp);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        } else {
            intent = new Intent(TrainingLocalActivity.this, TrainingResultPK.class); //返回TrainingResultPK
            intent.putExtra("data", videoDataList);
            intent.putExtra("from", from);
            intent.putExtra("IsCourse", IsCourse);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Sets focus for TV-style devices and starts the optional front camera recording. When IsTOP
     * and IsOTT are both false, the pause, play and exit controls lose focus; otherwise the error
     * panel is hidden. Recording comes from the member's setting.
     */
    private void initSurfaceView() {
        if (!(Global.IsTOP || Global.IsOTT)) {
            pauseIv.setFocusable(false);
            pauseIv.setFocusableInTouchMode(false);
            playTv.setFocusable(false);
            playTv.setFocusableInTouchMode(false);
            exitTv.setFocusable(false);
            exitTv.setFocusableInTouchMode(false);
        } else
            error_l.setVisibility(View.INVISIBLE);
        MemberDataDB memberDb = new MemberDataDB(this);
        SettingData setData = memberDb.getSettingData(currentMember.getId());
        memberDb.close();
        if (deBugMode)
            Log.d("1126", "isLive=" + setData.isLiveVideo());
        if (deBugMode)
            Log.d("1126", currentMember.getId() + "");
        isliveVideo = setData.isLiveVideo();
        //取得設定來看是否影片錄製開啟
        if (isliveVideo) { //開啟
            // Opens camera id 1 and passes the video length to CameraPreview. When the preview
            // reports ready, recording starts, and its own callback sets liveVideoOK, which
            // currentSecRun needs before the countdown can finish.
            camera = Camera.open(1);
            cameraPreview = new CameraPreview(getApplicationContext(), timeStamp, videoDataList.get(0).getVideoTime(), camera, new CameraPreview.CameraPreviewListener() {
                @Override
                public void exec() {
                    cameraPreview.gravarVideo(new CameraPreview.CameraPreviewListener() {
                        @Override
                        public void exec() {
                            if (deBugMode)
                                Log.d("測試exec", "exec");
                            liveVideoOK = true;
                        }
                    });
                }
            });
            cameraPreview.setZOrderMediaOverlay(true);
            frameLayout.addView(cameraPreview);

        } else {
            // With recording off, the finish gate opens right away and the camera frame and its
            // background are removed from view.
            liveVideoOK = true;
            frameLayout.setVisibility(View.GONE);
            webCamLl.setBackground(null);
        }
    }

    /**
     * Drives the once-a-second countdown on the main thread. startPlay calls it directly, it
     * reposts itself every 1000 ms, and stopPlay and onPause remove it.
     */
    Handler currentSecHandler = new Handler();
    Runnable currentSecRun = new Runnable() {
        @Override
        public void run() {
            videoTime = videoDataList.get(0).getVideoTime();
            isPlay = true;
            /*點選時切換播放與暫停*/
            pauseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlay) {
                        stopPlay();
                    } else {
                        startPlay();
                    }
                }
            });
            // Posted through runOnUiThread, which runs at once on the main thread, so duration is
            // fresh before the finish check below.
            TrainingLocalActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCurrentSecond();
                }
            });
            // The session ends when one second or less remains and recording is ready, or when
            // detect-mode completion was accepted; each path stops the tick before showFinishAnim
            // so the save runs once.
            if (duration <= 1 && liveVideoOK) {
                currentSecHandler.removeCallbacks(currentSecRun); //stop handler
                showFinishAnim();
            } else if (PlayOnCompletion) {
                currentSecHandler.removeCallbacks(currentSecRun); //stop handler
                showFinishAnim();
            } else
                currentSecHandler.postDelayed(this, 1000); //repeat
        }
    };


    /**
     * Remaining time is the video length minus the whole seconds played: length 180 at position
     * 45300 ms gives 180 - 45 = 135, shown as 02:15, and the arc redraws from that.
     */
    private void onCurrentSecond() {
        //底部進度圓圈
        long currentPos = videoView.getCurrentPosition();
        currentPos = currentPos / 1000;
        duration = (int) videoTime - (int) currentPos;

        if (deBugMode)
            Log.d("測試1126", "onCurrentSecond=" + currentPos);
        if (deBugMode)
            Log.d("測試1126", "videoTime=" + videoTime);
        if (deBugMode)
            Log.d("測試1126", "duration=" + duration);
        setDuration(duration);

        drawTimeArc(); //draw duration
    }

    /**
     * Stops the countdown tick. Only below API 24 is the video also paused here; on newer versions
     * onStop pauses it through stopPlay.
     */
    @Override
    protected void onPause() {
        currentSecHandler.removeCallbacks(currentSecRun);
        super.onPause();
        if (Build.VERSION.SDK_INT < 24 && videoView != null)
            videoView.pause();
    }

    /**
     * Carries download progress from any thread to the UI handler: the percentage goes in what and
     * the message type in arg1.
     */
    @Override
    public void setUpdateSchedule(int progress, String Msg) {
        Message message = new Message();
        message.what = progress;
        message.arg1 = UPDATE_SCHEDULE;
        handlerUpdateSchedule.sendMessage(message);
    }

    //重新下載影片
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.video_fix_title).setMessage(R.string.video_fix_msg).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                reDownload = false;
            }
        }).setNeutralButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        reDownload = false;
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                progress_p.setMax(100); //歸零準備下載
                progress_p.setProgress(0);
                progress_tv.setText("0%");
                reDownloadVideo();
            }
        }).show();
    }

    /**
     * Clears pending download records and deletes the stored video path. Only when the delete
     * succeeds does the download start and IsReDownload turn on, so the handler starts showing
     * progress. If the delete fails, reDownload is cleared and nothing else happens.
     */
    private void reDownloadVideo() {
        VideoDataDB videoDataDB = new VideoDataDB(TrainingLocalActivity.this);

        videoDataDB.clearVideoDownloadManagerSQL(); //下載影片暫存資料歸零
        if (videoDataDB.deleteVideoPath(videoData.getVideoCode(), videoType)) {
            IsReDownload = true;
            videoDataDB.setSpecifyDownload(videoData.getVideoCode(), videoType, new VideoDataDB.DownloadCallback() {
                @Override
                public void loadProgress(int progress) {
                }

                @Override
                public void loadComplete() {
                    if (deBugMode) {
                        Log.d("videoAPI", "downloadAllVideo 完成, videoType: " + videoType);
                    }
                    if (deBugMode)
                        Log.d("DownloadTimeTest", "OnComplete");
                    // Reloads the video record so videoData points to the new file. The handler
                    // acts only on progress and failure, so the UI reacts to completion when a 100
                    // percent progress message arrives.
                    VideoData data = videoDataDB.getData(videoData.getVideoCode()); //獲得下載完後的訓練影片
                    videoData = data;
                    Message message = new Message();
                    message.arg1 = UPDATE_FINISH;
                    handlerUpdateSchedule.sendMessage(message);
                }

                @Override
                public void onDownloadFailed() {
                    if (deBugMode) {
                        Log.d("videoAPI", "downloadAllVideo 失敗1, videoType: " + videoType);
                    }
                    reDownload = false;
                    Message message = new Message();
                    message.arg1 = UPDATE_FAIL;
                    handlerUpdateSchedule.sendMessage(message);
                }
            });
        } else {
            reDownload = false;
        }
    }

    /**
     * Message types carried in arg1 for handlerUpdateSchedule.
     */
    private final int UPDATE_SCHEDULE = 1, UPDATE_FINISH = 2, UPDATE_FAIL = 3;
    /**
     * reDownload blocks buttons while a repair question or download is active; IsReDownload lets
     * handlerUpdateSchedule show progress once a repair has started.
     */
    private boolean reDownload = false, IsReDownload = false;

    /**
     * Runs on the main thread and ignores every message until a redownload has started. Progress
     * updates the bar and label. At 100 percent the error panel is hidden, and 3 seconds later the
     * video is released and either detect training restarts or the page returns to where it came
     * from.
     */
    private Handler handlerUpdateSchedule = new Handler() {
        @Override
        public void handleMessage(Message msg) { //UI thread
            if (!IsReDownload) //非重新下載時不用計算UI資料
                return;
            //option
            switch (msg.arg1) {
                case UPDATE_SCHEDULE: //顯示進度表
                    int progress = msg.what;
                    progress_tv.setText(progress + "%");
                    progress_p.setProgress(progress);
                    if (progress == 100) {
                        if (deBugMode)
                            Log.d("DownloadTimeTest", "修正完成");
                        Toast.makeText(TrainingLocalActivity.this, "修正完成，3秒後將回到歌單頁面", Toast.LENGTH_SHORT).show();
                        error_l.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setVideoRelease();
                                reDownload = false;
                                if (isDetect) { //檢測影片重新帶入訓練
                                    setRePlayVideo();
                                    return;
                                }
                                if (deBugMode) Log.d("DownloadTimeTest", "回到前一頁");
                                switch (from) {
                                    case "profile":
                                        goProfile();
                                        break;
                                    case "history":
                                        goHistory();
                                        break;
                                    case "detect":
                                        goDetect();
                                        break;
                                    case "favorite":
                                        goFavorite();
                                        break;
                                    default:
                                        goMain();
                                        break;
                                }
                            }
                        }, 3000);//3秒後執行
                    }
                    break;
                // Failure only shows a toast here. reDownload was already cleared in
                // onDownloadFailed, so the repair can be asked for again.
                case UPDATE_FAIL: //下載失敗時
                    Toast.makeText(TrainingLocalActivity.this, "下載失敗", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Restarts a detect video after repair. It clears the video clock, sensor recording and
     * Bluetooth training data, then reopens PrepareTrainingActivity with the same detect list and
     * position. player is forced to 1 and IsCourse to false.
     */
    private void setRePlayVideo() { //修正影片後重新帶入訓練
        setVideoRelease();
        Global.setStopSensor(); //停止感測器紀錄
        Global.VideoTime = 0;
        Global.clearBaseTrainingData(); //清空藍牙資料
        Intent intent = new Intent(TrainingLocalActivity.this, PrepareTrainingActivity.class);
        intent.putExtra("data", videoDataList);
        intent.putExtra("from", from);
        intent.putExtra("is_detect", isDetect);
        intent.putExtra("detect_name_list", detectVideosName);
        intent.putExtra("nowDetectLocal", nowDetectLocal);
        intent.putExtra("titleName", titleName);
        intent.putExtra("videoType", videoType);
        intent.putExtra("IsCourse", false);
        intent.putExtra("player", 1); //重設player
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }
}
