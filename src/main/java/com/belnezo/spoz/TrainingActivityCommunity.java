/*
 * Runs one group training session: it plays a single training video while players' sensor data is
 * gathered through GlobalCommunity scanning, shows a countdown clock and arc, and cycles pages of
 * a ranking view. After onCreate and initParam start the video, onPrepared starts play and a 100
 * ms timer that advances Global.VideoTime only while isPlay is true. currentSecRunTask then ticks
 * once a second and posts codes to updateUserView: 5 refreshes the countdown, 0 moves to the next
 * ranking page, 1 refreshes the current page, and 3 finishes. Finishing shows an animation, stores
 * a history row and a raw feature row per bound player, starts uploads keyed by trainingCode and
 * opens the result screen. Shared fields such as playFinish, duration, nextUpdateSec and
 * currentPage are read and written by both the worker thread and the UI thread.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.CSVFile;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.view.CameraPreview;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TrainingActivityCommunity extends BaseActivity {

    private static final String TAG = TrainingActivityCommunity.class.getSimpleName();
    /**
     * Only the first element is ever read: it supplies the video path, the total time and the
     * codes that are saved.
     */
    private ArrayList<VideoData> videoDataList;//傳過來的影片data
    private Camera camera;
    private CameraPreview cameraPreview;

    private GlobalCommunity gCommunity;
    /**
     * Set in initParam to the current time in whole seconds. The same value ties together the
     * history rows, the raw data rows, both upload calls and the trainCode extra sent to the
     * result screen.
     */
    private long trainingCode = -1;
    /**
     * Raw playback position in milliseconds, written on each countdown refresh.
     */
    private int videoSec;
    /**
     * Created once in onCreate. An AsyncTask instance can be executed only once, so startPlay
     * checks getIsPlayGame and also catches the IllegalStateException a second execute throws.
     */
    currentSecRunTask currentSecRunTask;

    @BindView(R.id.videoView)
    VideoView videoView;
    private int player;
    private int page;
    /**
     * The ranking page shown now, from 1 to page; it is reset to 1 after the last page.
     */
    private int currentPage = 0;
    /**
     * Seconds that page 1 stays up before rotation; the other pages each stay RankingDelayTime
     * seconds.
     */
    private int TopTenRankingDelayTime = 10;
    private int RankingDelayTime = 5;
    private boolean needAnimation = true;

    /**
     * Gives the session start text, for example "2000-01-31 09:05:00", which is stored in each
     * HistoryData.
     */
    private final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());  //設定時間format
    private String startTime = "";
    /**
     * Goes in Message.arg1 of handlerUpdateSchedule messages, and the progress percentage goes in
     * Message.what. It must differ from UPDATE_FINISH and UPDATE_FAIL because the handler switches
     * on arg1.
     */
    private final int UPDATE_SCHEDULE = 1;
    /**
     * Gates both the 100 ms increment of Global.VideoTime and the body of the worker loop, so
     * pausing freezes game time and ranking rotation.
     */
    private Boolean isPlay = false;
    Boolean isliveVideo;//是否行動直播影片
    /**
     * When false, the loop condition duration > 1 || !liveVideoOK keeps the session running
     * whatever duration is. initSurfaceView sets it to true, so the remaining time then decides
     * the end.
     */
    private Boolean liveVideoOK = false;
    String timeStamp = String.valueOf(new Date().getTime());
    private String videoType, from , titleName;
    /**
     * Size in sp of the square countdown bitmap. It is raised to 260 when Prac_density is below 3.
     */
    private int MRA_sp = 240;
    /**
     * Scaled from a 640 x 360 base. For example, a screenWidth of 1280 gives 400, or 410 when the
     * 205 factor applies.
     */
    private float width200 = 200;
    private float height35 = 35;
    private String bodyPart;
    private MemberData currentMember;
    private Config config;
    private boolean IsNoBluetooth = false , IsFullScreen = false;
    /**
     * Remaining seconds shown on the countdown. onCurrentSecond sets it to videoTime minus the
     * elapsed seconds, and completion sets it to 0. Play ends once it drops to 1 or lower.
     */
    private int duration = 110;
    /**
     * Ends the worker loop. It is set by video completion, by setForcedEnd, or by the loop itself
     * when too little time is left.
     */
    private boolean playFinish = false;
    /**
     * Total video length in seconds, taken from VideoData. It is the base for the countdown and
     * for the arc fraction.
     */
    private float videoTime;
    /**
     * Chosen from the "from" extra; setLeaveTraining uses it to pick the screen to return to.
     */
    private enum fromPage {
        HistoryPage,
        MyFavoritePage,
        MainPage,
        CoursePage
    }
    private fromPage getFromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyVariable.deBugMode) Log.d(TAG, "20240601 onCreate()");
        config = Config.getInstance(this);
        // The full-screen preference selects the layout. Both layouts must contain every id bound
        // below, or ButterKnife binding fails.
        IsFullScreen = config.getDefault_full_screen();

        if(IsFullScreen)
            setContentView(R.layout.activity_training_community_full);
        else
            setContentView(R.layout.activity_training_community);
        // Binding must come after setContentView and before initParam, because initParam already
        // uses rankingView, musicTv and countdownTv.
        ButterKnife.bind(this);
        // Must exist before initParam: initVideoView registers onPrepared, which calls startPlay,
        // and startPlay reads this task.
        currentSecRunTask = new currentSecRunTask();

        //設定視窗像素格式為半透明，供影片播放使用
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        MyVariable.InGamePage = true;
        MyVariable.NowActivity = this;
        GlobalCommunity.videoIsEnd = false;
        // Prac_density and the screen sizes come from BaseActivity. On denser screens the width
        // factor is 200/640, on others 205/640. For example, a screenHeight of 720 gives a
        // height35 of 70.
        if (Prac_density < 3) {
            MRA_sp = 260;
            width200 =(float) screenWidth * 205 / 640;
        } else
            width200 =(float) screenWidth * 200 / 640;
        height35 =(float) screenHeight * 35 / 360;
        // The database is closed at once; only the loaded MemberData object is kept.
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        currentMember = memberDataDB.getCurrentMember();
        memberDataDB.close();
        setPageName(BaseActivity.pageName.TrainingActivityCommunity);
        initParam();
        initSurfaceView();
    }

    @Override
    protected void initParam() {
        if (MyVariable.deBugMode) Log.d(TAG, "20240601 initParam");
        // A start time that is already set is kept, so calling initParam again does not move the
        // recorded start of the session.
        startTime = (startTime == null || startTime.isEmpty()) ? DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()) : startTime;    //取得開始遊玩時間
        trainingCode = System.currentTimeMillis() / 1000;
        MyVariable.SpozStatus = 1;
        // GlobalCommunity gets the activity and is reset before a new instance marks the game
        // started. The scanning and ranking calls below rely on that state.
        GlobalCommunity.setActivity(this);
        GlobalCommunity.setInit();
        gCommunity = new GlobalCommunity();
        gCommunity.setStartGame();
        Intent intent = getIntent();

        player = intent.getIntExtra("player", 1);
        IsNoBluetooth = intent.getBooleanExtra("noBle", false);

        // Works out the number of ranking pages. Without Bluetooth, or with 10 players or fewer,
        // there is one page and no animation. Otherwise it is player / 10 rounded up, so 25
        // players gives 2 + 1 = 3 pages.
        if(IsNoBluetooth) {
            page = 1;
            needAnimation = false;
            rankingView.setIsNoBluetooth();
        }
        else if (player <= 10) {
            page = 1;
            needAnimation = false;
        } else {
            needAnimation = true;
            page = player / 10;
            if (player % 10 != 0)
                page += 1;
        }
        currentPage = 1;
        rankingView.setPlayer(player);
        Global.clearBaseTrainingData();
        Global.setStartSensor();
        // The "data" extra must hold a non-empty list, because get(0) is called on it further
        // down.
        videoDataList = (ArrayList<VideoData>) cast(intent.getSerializableExtra("data"));

        from = intent.getStringExtra("from");
        // The intent must carry a "from" extra, because equals is called on it. "historyAdapter"
        // and "history" both map to HistoryPage. When the daily task is open, any other value
        // except "favorite" counts as CoursePage.
        if(from.equals("historyAdapter") || from.equals("history") )
            getFromPage = fromPage.HistoryPage;
        else if(from.equals("favorite"))
            getFromPage = fromPage.MyFavoritePage;
        else if(Parameter.IsOpenDailyTask())
            getFromPage = fromPage.CoursePage;
        else
            getFromPage = fromPage.MainPage;
        videoType = intent.getStringExtra("videoType");
        titleName = intent.getStringExtra("titleName");
        bodyPart = intent.getStringExtra("bodyPart");
        videoData = videoDataList.get(0);
        // Before the first tick the countdown shows the full length, for example 125 seconds shows
        // "02:05".
        setDuration(videoData.getVideoTime());
        initVideoView(getVideoPathUri());
        VideoNameDB videoNameDB = new VideoNameDB(getApplicationContext());
        String song_language = BaseApplication.song_language;
        if (MyVariable.deBugMode) Log.d("測試1206", "TrainingLocalActivity language=" + song_language);
        // The title is looked up by video code in the app's song language and shown in musicTv.
        final VideoName videoName = videoNameDB.getVideoName(videoData.getVideoCode(), song_language);
        musicTv.setText(videoName.getName());
        videoNameDB.close();
        rankingView.setData(GlobalCommunity.getBindPlayerData());
        rankingView.setRanking(1,false);
        // Without Bluetooth the first page change is pushed out to VideoTime 360. With a single
        // page it would only reset to page 1 anyway.
        if(IsNoBluetooth)
            nextUpdateSec = 360;
        // Full screen hides the system bars and the ranking panel, but ranking updates still run
        // on the hidden view.
        if(IsFullScreen) {
            hideBottomUIMenu();
            rankingView.setVisibility(View.GONE);
        }
    }

    private void initSurfaceView() {
        liveVideoOK = true;
    }

    private void drawTimeArc() {
        // While no whole second has elapsed, duration equals videoTime and there is no elapsed
        // part to draw.
        if(duration == videoTime) return;
        /*設置秒數弧線*/
        int secondAngle = -90;
        // The sweep is the elapsed fraction of a full circle. For example, videoTime 120 and
        // duration 90 give 360 * (1 - 0.75) = 90 degrees, drawn clockwise from 12 o'clock because
        // the start angle is -90.
        int arcSweepAngle = (int) ( 360*(1 - (float)duration/(float)videoTime));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(45);
        paint.setStyle(Paint.Style.STROKE);

        // A new bitmap is allocated on each refresh, which is once a second. The 210 sp ring is
        // offset by 30 px inside the MRA_sp square so the 45 px stroke is not clipped at the top
        // and left.
        Bitmap output = Bitmap.createBitmap(MRA_spTopx(this, MRA_sp), MRA_spTopx(this, MRA_sp), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF oval = new RectF(0, 0, MRA_spTopx(this, 210), MRA_spTopx(this, 210));
        oval.offset(30, 30);

        // A full ring in the primary color is drawn first, then a 25 % black arc over the elapsed
        // part. The overlay has to come second to darken the ring.
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawArc(oval, 0, 360, false, paint);
        canvas.save();

        paint.setColor(0x40000000);
        canvas.drawArc(oval, secondAngle, arcSweepAngle, false, paint);
        canvas.save();

        countdown_iv.setImageDrawable(new BitmapDrawable(output));
    }
    private Timer secondTimer;

    /**
     * Any earlier timer is cancelled first, so repeated prepare callbacks do not stack timers that
     * would advance VideoTime twice as fast.
     */
    private void startScoresTimer() {
        if (secondTimer != null)
            secondTimer.cancel();
        secondTimer = new Timer();
        // Fires every 100 ms after a 100 ms delay, and the increment runs on the UI thread.
        // Global.VideoTime therefore counts played seconds in tenths, for example 50 ticks while
        // playing give 5.0.
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isPlay)
                            Global.VideoTime += 0.1f;
                    }
                });
            }
        }, 100, 100);
    }

    private void initVideoView(Uri uriParse) {
        // The controller is attached but hidden, so the user has no seek bar, and start is
        // requested before preparation finishes.
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uriParse);
        videoView.requestFocus();
        videoView.start();
        Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
        mediaController.setVisibility(View.GONE);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Pause);
                MusicMenuActivity.needReDownloadVideoType = videoType;
                GroupVideoTimestampData onlineData = new GroupVideoTimestampData();
                onlineData.setTimesTamps("0");
                onlineData.setVideoType(videoType);
                GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(TrainingActivityCommunity.this);
                groupVideoTimestampDataDB.insertData(onlineData);
                groupVideoTimestampDataDB.close();
                MyAlert.showCannotPlayAlert(TrainingActivityCommunity.this);
                if (MyVariable.deBugMode)
                    Log.d(TAG, "setOnErrorListener ");
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240615 VideoView onCompletion");
                // Zero remaining time and playFinish end the worker loop, which then posts code 3
                // unless the session was force-ended. The timer is stopped so VideoTime stops
                // advancing.
                duration = 0;
                playFinish = true;
                if (secondTimer != null) {
                    secondTimer.cancel();
                    secondTimer = null;
                }

            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240615 VideoView onPrepared");
                // Play and the game-time timer start only once the media is ready, so VideoTime
                // does not count during loading.
                startPlay();
                startScoresTimer();
            }
        });
    }
    /**
     * The video being played. It is replaced by the reloaded row after a successful re-download,
     * and the save thread reads its code, difficulty and length.
     */
    VideoData videoData;

    /**
     * isPlay is set first so the timer counts at once. The pause icon is rewired on each call to
     * toggle between startPlay and stopPlay.
     */
    private void startPlay() {
        isPlay = true;
        pauseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPlay)
                    stopPlay();
                else
                    startPlay();
            }
        });

        // After a 100 ms delay the video is resumed and the worker loop is started if it is not
        // running. The null check covers a delay that ends after onDestroy has cleared videoView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(videoView != null) {
                    videoView.start();
                    try {
                        if( !currentSecRunTask.getIsPlayGame())
                            currentSecRunTask.execute(videoDataList.get(0));
                    } catch (IllegalStateException e) {
                        if (MyVariable.deBugMode)
                            Log.e("20220414", "20240611" + e.getMessage());
                    }
                    Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
                }
                pauseFrameLl.setVisibility(View.GONE);

            }
        }, 100);
        // Scanning starts one second later on each start or resume, and never in no-Bluetooth
        // mode.
        setStartScan();
    }
    private void setStartScan() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!IsNoBluetooth)
                    gCommunity.startScan();
            }
        }, 1000);
    }
    private void stopPlay() {
        if (MyVariable.deBugMode)
            Log.d("currentSecRun", "20240611 stopPlay");
        isPlay = false;
        if (videoView != null ) {

            videoView.pause();
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Pause);
        }
        // The pause overlay appears only while time remains, so a pause after completion does not
        // bring it up. The error panel is hidden inside it.
        if (duration > 0 ) {
            pauseFrameLl.setVisibility(View.VISIBLE);
            error_l.setVisibility(View.INVISIBLE);
        }
    }


    private void showFinishAnim() {
        if (MyVariable.deBugMode)
            Log.d("currentSecRun", "20240611 showFinishAnim()");
        // Scanning stops before the results are read, so the saved figures do not keep changing
        // while they are stored.
        gCommunity.stopScan();
        finishFrameRl.setVisibility(View.VISIBLE);
        Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);

        // A 100 ms fade-in. While it runs only the finish text shows; at the end it gives way to
        // the upload panel. fillAfter keeps the frame fully opaque.
        final AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                finishFrameRl.setVisibility(View.VISIBLE);
                finishTv.setVisibility(View.VISIBLE);
                UploadL.setVisibility(View.GONE);
                if (MyVariable.deBugMode)
                    Log.d("currentSecRun", "onAnimationStart  finishFrameRl visibility state:" + finishFrameRl.getVisibility());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                UploadL.setVisibility(View.VISIBLE);
                finishTv.setVisibility(View.GONE);
                finishFrameRl.clearAnimation();
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240611 onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        finishFrameRl.startAnimation(animation);

        // Saving runs on its own thread at the same time as the animation. It moves on to the
        // result screen by itself when done.
        new Thread(new runSaveRecord()).start();
    }

    private Timer changeTime;
    private class runSaveRecord implements Runnable {
        /**
         * Created when runSaveRecord is built in showFinishAnim on the main thread. The
         * no-argument Handler binds to that thread's looper, so goTrainingResult runs on the UI
         * thread.
         */
        private Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                goTrainingResult();
            }
        };

        @Override
        public void run() {
            Log.d(TAG, "20240818 runSaveRecord");
            MyVariable.VideoCode = videoData.getVideoCode();
            int videoCode = videoData.getVideoCode();
            int difficulty = videoData.getDifficulty();
            int videoTime = videoData.getVideoTime();

            //存成檔案
            HistoryDataDB db = new HistoryDataDB(TrainingActivityCommunity.this);
            ThirtyAI_RawDataDB rawDataDB = new ThirtyAI_RawDataDB(TrainingActivityCommunity.this);
            ArrayList<HistoryData> historyList = new ArrayList<>();
            ArrayList<ThirtyAI_RawData> rawDataList = new ArrayList<>();
            try {
                // One HistoryData and one ThirtyAI_RawData are built for each bound player, all
                // with the same trainingCode and videoCode.
                for (BindPlayerData item : GlobalCommunity.getBindPlayerData()) {
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240818 save trainingCode=" + trainingCode);
                    ThirtyAI_RawData rawData = new ThirtyAI_RawData();
                    MemberData member = item.getMemberData();
                    HistoryData historyData = new HistoryData();
                    historyData.setMemberId(member.getId());
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240818 member id=" + member.getId());
                    historyData.setUpload(false);
                    historyData.setTrainingCode(trainingCode);
                    historyData.setVideoCode(videoCode);
                    historyData.setRating(difficulty);
                    historyData.setDuration(videoTime);
                    historyData.setStartTime(startTime);
                    historyData.setIsIndividual("0");
                    historyData.setMaxGsensor(item.getMaxGsensor());
                    historyData.setMaxGyroscope(item.getMaxGyroscope());
                    historyData.setAvgGsensor(item.getAvgGsensor());
                    historyData.setAvgGyroscope(item.getAvgGyroscope());
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240818 item.getMaxGsensor()=" + item.getMaxGsensor());
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240818 item.getAvgGsensor()=" + item.getAvgGsensor());
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240818 item.getAvgGyroscope()=" + item.getAvgGyroscope());
                    // The accuracy percentage is correct times over total feature times. For
                    // example, 12 of 40 gives 30.0. This is float division, so a FeatureTimes of 0
                    // gives Infinity or NaN rather than an exception.
                    historyData.setCorrect((float) item.getCorrectTimes() * 100 / Global.FeatureTimes);
                    historyData.setCalories(item.getPlayerCalories());
                    historyData.setScore(item.getPlayerScore());
                    historyData.setResultScore(item.getPlayerScore());
                    historyData.setLivePath(null);
                    historyData.setEndTime(null);
                    historyData.setBody_parts(bodyPart);
                    // This later call replaces the null set above, so the stored live path is an
                    // empty string.
                    historyData.setLivePath("");
                    boolean IsUploadCalories = false;
                    // A record with zero or negative calories is stored as already uploaded, and
                    // its raw row gets the same flag through IsUploadCalories.
                    if(historyData.getCalories_f() <= 0){
                        historyData.setUpload(true);
                        IsUploadCalories = true;
                    }

                    // History rows are inserted one by one as they are built, but raw rows are
                    // gathered and inserted in one batch after the loop.
                    db.insertDataThirty(historyData);
                    historyList.add(historyData);

                    // The per-member CSV is written only when read/write permission is held; the
                    // database rows are saved either way.
                    if (getHaveReadWritePermissions()) {
                        writeCSVFile(historyData, item.getMemberData());
                    }

                    if (MyVariable.deBugMode) Log.d(TAG, "20240212-41 filename check");
                    rawData.setAccount(member.getAccount_Encode());
                    rawData.setMemberCode(member.getMemberCode_Encode());
                    rawData.setFeatureRecords(item.getJsonString());
                    rawData.setBody_parts(bodyPart);
                    // The name is decrypted account, decrypted member code, training code and body
                    // part joined by underscores. For example, "a", "m", 1234 and "arm" give
                    // "a_m_1234_arm.csv".
                    rawData.setFile_name(
                            ApiEncrypt.decryptData(rawData.getAccount())
                                    + "_" + ApiEncrypt.decryptData(rawData.getMemberCode())
                                    + "_" + trainingCode
                                    + "_" + rawData.getBody_parts()
                                    + ".csv");
                    rawData.setTrainingCode(trainingCode);
                    rawData.setVideoCode(videoCode);
                    rawData.setIsUpload(IsUploadCalories);
                    rawDataList.add(rawData);
                }
                rawDataDB.insertMultipleData(rawDataList);
            } finally {
                db.close();
                rawDataDB.close();
            }

            // Both upload requests run after the databases are closed and use trainingCode to pick
            // this session's rows. The empty message then sends the UI thread to the result
            // screen.
            ShareCommonAPI.setCallUploadThirtyCommunityData(TrainingActivityCommunity.this, trainingCode);
            ShareCommonAPI.setCallUploadHistoryThirtyCommunityData(TrainingActivityCommunity.this, trainingCode);
            Message msg = new Message();
            myHandler.sendMessage(msg);
        }
    }

    /**
     * The VideoTime at which the next ranking page is due. It starts at 10, so page 1 is shown for
     * the first ten seconds.
     */
    private int nextUpdateSec = TopTenRankingDelayTime;
    //上傳點跑定時事件-------------------------------------------------------------------------------
    Handler currentSecHandler = new Handler();
    /**
     * Does the same per-second work as the worker task's loop, but on the main thread: it reposts
     * itself every 1000 ms until time runs out, then posts code 3. onPause removes any pending
     * post.
     */
    Runnable currentSecRun = new Runnable() {
        Message message = new Message();

        @Override
        public void run() {
            videoTime = videoDataList.get(0).getVideoTime();
            message = new Message();
            message.what = 5;
            updateUserView.sendMessage(message);
            if (MyVariable.deBugMode)
                Log.d("currentSecRun", "sec:" + Global.VideoTime + "    duration:" + duration);
            // With pages = 3 the rotation goes as follows. At VideoTime 10 page 2 is shown and the
            // next change is due at 15. At 15 it is page 3, next at 20. At 20 it wraps to page 1,
            // next at 30.
            if (!playFinish && (duration > 1 || !liveVideoOK)) {
                if (Global.VideoTime >= nextUpdateSec) {
                    if (currentPage + 1 > page) {
                        currentPage = 1;
                        nextUpdateSec = (int) Global.VideoTime + TopTenRankingDelayTime;
                    }
                    else {
                        currentPage += 1;
                        nextUpdateSec = (int) Global.VideoTime + RankingDelayTime;
                    }
                    message = new Message();
                    message.what = 0;
                    updateUserView.sendMessage(message);
                } else {
                    if(Global.VideoTime != 0) {
                        message = new Message();
                        message.what = 1;
                        updateUserView.sendMessage(message);
                    }

                    if (MyVariable.deBugMode)
                        Log.d("SHOW_", "SEC:" + Global.VideoTime);
                }
                currentSecHandler.postDelayed(currentSecRun, 1000);
            } else {
                if (MyVariable.deBugMode)
                    Log.d("currentSecRun", "time out end");
                message = new Message();
                message.what = 3;
                updateUserView.sendMessage(message);
                currentSecHandler.removeCallbacks(currentSecRun);
            }
        }
    };

    /**
     * Runs the session clock on a background thread and talks to the UI only through messages to
     * updateUserView. IsPlayGame shows whether the loop is running, and ForcedEnd stops the final
     * finish message.
     */
    private class currentSecRunTask extends AsyncTask<VideoData, Integer, Boolean> {
        private Message message = new Message();
        private boolean IsPlayGame = false;
        private boolean ForcedEnd = false;
        @Override
        protected Boolean doInBackground(VideoData... data) {
            videoTime = data[0].getVideoTime();
            IsPlayGame = true;
            // The loop runs once a second until playFinish is set. While paused it only sleeps, so
            // the clock and rankings hold still.
            while(!playFinish) {
                if (isPlay) {
                    message = new Message();
                    message.what = 5;
                    updateUserView.sendMessage(message);
                    // duration is updated by code 5 on the UI thread, so this check may see the
                    // value from an earlier tick. Finishing at a duration of 1 means the session
                    // can end about a second before the video does, if completion has not fired
                    // first.
                    if ((!playFinish) && (duration > 1 || !liveVideoOK)) {
                        if (Global.VideoTime >= nextUpdateSec) {
                            if (currentPage + 1 > page) {
                                currentPage = 1;
                                nextUpdateSec = (int) Global.VideoTime + TopTenRankingDelayTime;
                            } else {
                                currentPage += 1;
                                nextUpdateSec = (int) Global.VideoTime + RankingDelayTime;
                            }
                            message = new Message();
                            message.what = 0;
                            updateUserView.sendMessage(message);
                        } else {
                            if (Global.VideoTime != 0) {
                                message = new Message();
                                message.what = 1;
                                updateUserView.sendMessage(message);
                            }
                            if (MyVariable.deBugMode)
                                Log.d("SHOW_", "20240611 SEC:" + Global.VideoTime);
                        }
                    } else {
                        // Ending here sets playFinish, so the loop exits on its next check and
                        // setPlayFinish posts code 3.
                        playFinish = true;
                        if (MyVariable.deBugMode)
                            Log.d("currentSecRun", "time out end");
                    }
                }
                // cancel(true) interrupts this sleep. The exception is caught, and the loop still
                // exits because setForcedEnd has already set playFinish.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            setPlayFinish();
            return playFinish;
        }
        /**
         * Used by exit, home, destroy and the result path. Setting ForcedEnd before playFinish
         * makes sure the loop ends without code 3, so no second finish animation or save is
         * started.
         */
        protected void setForcedEnd() {
            ForcedEnd = true;
            playFinish = true;
        }
        protected void setPlayFinish() {
            if(MyVariable.deBugMode)
                Log.d(TAG, "20240614 setPlayFinish()");
            IsPlayGame = false;
            if(!ForcedEnd) {
                message = new Message();
                message.what = 3;
                updateUserView.sendMessage(message);
            }
        }

        protected boolean getIsPlayGame() {
            return IsPlayGame;
        }
    }
    /**
     * Remaining time is the whole video length minus the whole seconds played. For example,
     * videoTime 120 at position 45,800 ms gives sec 45 and duration 75, shown as "01:15".
     */
    private void onCurrentSecond() {
        videoSec = (videoView.getCurrentPosition());
        int sec = videoView.getCurrentPosition() / 1000;
        int showDuration = (int) videoTime - sec;
        duration = showDuration;
        setDuration(duration);
        drawTimeArc();
    }
    /**
     * Built on the main thread with the activity, so every code sent from the worker thread is
     * handled on the UI thread.
     */
    private Handler updateUserView = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://排名請求時間到的
                    if (MyVariable.deBugMode) Log.d("RANLING_", "state:" + rankingView.getLastItemIsZero());
                    // If getLastItemIsZero reports true, the page goes back to 1. It animates only
                    // when coming back from beyond page 2; otherwise page 1 is drawn without
                    // animation.
                    if (!rankingView.getLastItemIsZero()) {
                        rankingView.setRanking(currentPage, needAnimation);
                    } else {
                        if (currentPage > 2) {
                            currentPage = 1;
                            rankingView.setRanking(currentPage, needAnimation);
                        } else {
                            currentPage = 1;
                            rankingView.setRanking(currentPage, false);
                        }
                    }
                    setStartThreadUpdatePoint();
                    break;
                case 1://未跑到需要再請求排名之前更新的部分
                    rankingView.setUpdateRanking(currentPage);
                    setStartThreadUpdatePoint();
                    break;
                case 3:
                    GlobalCommunity.videoIsEnd = true;
                    showFinishAnim();
                    break;
                case 5:
                    onCurrentSecond();
                    break;
            }
            // After a page change or refresh, the ranking data is replaced with gCommunity's
            // sorted list, unless gCommunity reports it is locked. In that case the old data stays
            // until the next tick.
            if((msg.what == 0 || msg.what == 1) && !gCommunity.getIsLock() ) {
                rankingView.setData(gCommunity.getSort());
            }

        }
    };

    /**
     * A new thread is started for each code 0 or 1 message, which is about once a second while
     * playing.
     */
    public void setStartThreadUpdatePoint() {
        new Thread(new UpdatePerSec()).start();
    }
    private boolean reDownload = false;

    private class UpdatePerSec implements Runnable {
        public UpdatePerSec() {
        }

        @Override
        public void run() {
            // getSixAxis is called for each bound player in turn, with 20 ms between players. For
            // example, 10 players take about 200 ms per round.
            for (BindPlayerData item : GlobalCommunity.getBindPlayerData()) {
                item.getSixAxis();
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240818測試：getSixAxis...");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @OnClick({R.id.exit_tv, R.id.play_tv, R.id.pause_iv, R.id.error_tv, R.id.next_tv})
    public void onViewClicked(View view) {
        // While reDownload is true, the error, exit and play buttons do nothing. Pause is still
        // allowed.
        switch (view.getId()) {
            case R.id.error_tv:
                if(reDownload)
                    return;
                reDownload = true;
                showDialog();
                break;
            case R.id.exit_tv:
                if(reDownload)
                    return;
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
                if (MyVariable.deBugMode)
                    Log.d(TAG, " onViewClicked exit_tv");
                if (MyVariable.deBugMode)
                    Log.d(TAG, "from=" + from);
                // The worker loop is ended without code 3, so leaving mid-session saves no record
                // and skips the result screen.
                if(currentSecRunTask.getIsPlayGame()) {
                    currentSecRunTask.setForcedEnd();
                    currentSecRunTask.cancel(true);
                }
                setVideoRelease();
                setLeaveTraining();
                break;
            case R.id.next_tv:
                break;
            case R.id.play_tv:
                if(reDownload)
                    return;
                startPlay();
                break;
            case R.id.pause_iv:
                stopPlay();
                break;
        }
    }
    @Override
    public void setBackPageClick() {
        if(reDownload)
            return;
        // Back while playing only pauses. A second back from the paused state leaves through
        // setLeaveTraining.
        if (isPlay)
            stopPlay();
        else
            setLeaveTraining();
    }
    @Override
    public void setHomeWatcherClick() {
        // Going home ends the session clock and detaches the video listeners but does not leave
        // this screen; onStop then pauses the view.
        Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
        if(currentSecRunTask.getIsPlayGame()) {
            currentSecRunTask.setForcedEnd();
            currentSecRunTask.cancel(true);
        }
        setVideoRelease();
    }
    private void setLeaveTraining() {
        if(MyVariable.deBugMode) Log.d(TAG, "setLeaveTraining()");
        // MainPage and CoursePage both go to goMain, which itself chooses between the daily task
        // and the main screen.
        switch (getFromPage) {
            case MainPage:
            case CoursePage:
                goMain();
                break;
            case MyFavoritePage:
                goFavorite();
                break;
            case HistoryPage:
                goHistory();
                break;
        }
    }



    private void showDialog() {
        // The dialog is built only when this window has focus. Cancel and No clear reDownload; Yes
        // resets the progress display and starts the download, leaving reDownload set until the
        // download ends.
        if (hasWindowFocus()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.video_fix_title)
                    .setMessage(R.string.video_fix_msg)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            reDownload = false;
                        }
                    })
                    .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            reDownload = false;
                        }
                    })
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            progress_p.setMax(100);
                            progress_p.setProgress(0);
                            progress_tv.setText("0%");
                            reDownloadVideo();
                        }
                    })
                    .show();
        }
    }

    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;
    @BindView(R.id.countdown_tv)
    TextView countdownTv;
    @BindView(R.id.progress_tv)
    TextView progress_tv;
    @BindView(R.id.progress_p)
    ProgressBar progress_p;
    @BindView(R.id.result_layout)
    LinearLayout result_layout;
    @BindView(R.id.upload_ll)
    LinearLayout UploadL;
    @BindView(R.id.finish_frame_rl)
    RelativeLayout finishFrameRl;
    @BindView(R.id.finish_tv)
    TextView finishTv;
    @BindView(R.id.pause_frame_ll)
    LinearLayout pauseFrameLl;
    @BindView(R.id.pause_iv)
    ImageView pauseIv;
    @BindView(R.id.error_l)
    LinearLayout error_l;
    @BindView(R.id.music_tv)
    TextView musicTv;
    @BindView(R.id.rankingView)
    TrainingActivityCommunityView rankingView;

    private void reDownloadVideo() {
        final VideoDataDB mdb = new VideoDataDB(this);
        // The stored path has to be deleted before a download of this code and type is requested.
        // If deletion fails, the flag is cleared and nothing is downloaded.
        mdb.clearVideoDownloadManagerSQL();
        if(mdb.deleteVideoPath(videoData.getVideoCode(), videoType )){
            mdb.setSpecifyDownload(videoData.getVideoCode(), videoType, new VideoDataDB.DownloadCallback() {
                // The database stays open for the whole download and is closed in whichever
                // callback ends it. On success videoData is replaced by the fresh row.
                @Override
                public void loadComplete() {
                    if (MyVariable.deBugMode) Log.d("videoAPI", "downloadAllVideo 完成, videoType: " + videoType);
                    if(MyVariable.deBugMode) Log.d("DownloadTimeTest","OnComplete");
                    VideoData data = mdb.getData(videoData.getVideoCode());
                    videoData = data;
                    mdb.close();
                    Message message = new Message();
                    message.arg1 = UPDATE_FINISH;
                    handlerUpdateSchedule.sendMessage(message);
                }

                @Override
                public void loadProgress(int percentage) {
                }

                @Override
                public void onDownloadFailed() {
                    if (MyVariable.deBugMode) Log.d("videoAPI", "downloadAllVideo 失敗1, videoType: " + videoType);
                    reDownload = false;
                    mdb.close();
                    Message message = new Message();
                    message.arg1 = UPDATE_FAIL;
                    handlerUpdateSchedule.sendMessage(message);
                }
            });
        }else{
            reDownload = false;
            mdb.close();
        }
    }

    /**
     * The values 2 and 3 share the arg1 space with UPDATE_SCHEDULE (1), so all three must stay
     * distinct.
     */
    private final int UPDATE_FINISH = 2;
    private final int UPDATE_FAIL = 3;
    //顯示影片下載進度與下載成功失敗
    private Handler handlerUpdateSchedule = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case UPDATE_SCHEDULE:
                    // Progress arrives in Message.what from setUpdateSchedule. At 100 % the screen
                    // waits 3 seconds, releases the video, clears reDownload and leaves.
                    int progress = msg.what;
                    progress_tv.setText(progress + "%");
                    progress_p.setProgress(progress);
                    if (progress == 100) {
                        if (MyVariable.deBugMode) Log.d("DownloadTimeTest", "修正完成");
                        Toast.makeText(TrainingActivityCommunity.this, getString(R.string.text_video_fix_finish), Toast.LENGTH_SHORT).show();
                        error_l.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setVideoRelease();
                                reDownload = false;
                                if (MyVariable.deBugMode) Log.d("DownloadTimeTest", "回到前一頁");
                                // This switches on the raw "from" string, unlike setLeaveTraining.
                                // Only "history" and "favorite" are matched, so "historyAdapter"
                                // falls through to goMain.
                                switch (from) {
                                    case "history":
                                        goHistory();
                                        break;
                                    case "favorite":
                                        goFavorite();
                                        break;
                                    default:
                                        goMain();
                                        break;
                                }
                            }
                        }, 3000);
                    }
                    break;
                case UPDATE_FINISH:
                    break;
                case UPDATE_FAIL:
                    Toast.makeText(TrainingActivityCommunity.this, "下載失敗", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void writeCSVFile(HistoryData historyData, MemberData member) {
        if (MyVariable.deBugMode) Log.d(TAG, "20240818 writeCSVFile");
        CSVFile csvFile = new CSVFile();
        csvFile.setActivity(this);
        csvFile.setContext(this);
        Config config = Config.getInstance(this);
        // The key is area name plus name. When the language stored for that key is empty or
        // differs from the current UI language, the new language is stored and the member's
        // existing CSV is deleted, so the file is rebuilt.
        String key = member.getAreaName_Decode() + member.getName_Decode();
        String language = getString(R.string.language);
        String nowName = config.getNowUser(key);
        boolean resetUserName = false;
        if (nowName.contentEquals("")) {
            resetUserName = true;
        } else if (!nowName.contentEquals(language)) {
            resetUserName = true;
        }
        if (resetUserName) {
            config.setNowUser(key, language);
            csvFile.deleteItem(member.getMemberId(), member.getName_Decode(), member.getAreaName_Decode());
        }
        // The file is created only if it is missing, then the newest record is appended. This runs
        // on the save thread.
        if (!csvFile.lookForFile(member.getMemberId(), member.getName_Decode(), member.getAreaName_Decode())) {
            csvFile.buildFile(member.getMemberId(), member.getName_Decode(), member);
        }
        csvFile.writeNewestRecord(member.getMemberId(), member.getName_Decode(), member.getAreaName_Decode(), historyData);
    }

    @Override
    public void setUpdateSchedule(int Schedule, String err_msg) {
        Message message = new Message();
        message.what = Schedule;
        message.arg1 = UPDATE_SCHEDULE;
        handlerUpdateSchedule.sendMessage(message);
    }

    private Uri getVideoPathUri() {
        Uri uri = null;
        // These five names are bundled as raw resources and are played through an android.resource
        // URI made from the resource id. Any other path is read from the app's private files
        // directory.
        String[] fix_videos = {"video_100", "video_101", "video_204", "video_302", "video_400",};
        if (Arrays.asList(fix_videos).contains(videoData.getVideoPath())) {
            int fix_video_recourse = AppHelper.getResId(videoData.getVideoPath(), R.raw.class);//取得影片資源位子(R.raw)
            uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + fix_video_recourse);
        } else {
            String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + videoData.getVideoPath();
            File videoFile = new File(path);
            uri = Uri.fromFile(videoFile);
        }
        return uri;
    }

    /**
     * Formats seconds as minutes and seconds with two digits each. For example, 125 shows "02:05"
     * and 59 shows "00:59".
     */
    private void setDuration(int sec) {
        int second = sec % 60;
        int minuate = sec / 60;
        countdownTv.setText(String.format(Locale.getDefault(), "%02d:%02d", minuate, second));
    }

    private void goMain() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240622 goMain()");
        // Each leave path clears the in-game flag, stops scanning and releases GlobalCommunity
        // before starting the next screen and finishing this one.
        MyVariable.InGamePage = false;
        gCommunity.stopScan();
        GlobalCommunity.setReleaseSpace();
        // With the daily task open, the task is marked paused midway and DailyTask is opened with
        // the STOP state. Otherwise MainActivity gets the video type and title back.
        if(Parameter.IsOpenDailyTask()) {
            if (MyVariable.deBugMode)
                Log.d(TAG, "20240622 goMain() DailyTask");
            Parameter.MidwayPause();

            Intent intent = new Intent(TrainingActivityCommunity.this, DailyTask.class);
            intent.putExtra("Daily", Parameter.DailyState.STOP);
            startActivity(intent);
            finish();
        } else {
            if (MyVariable.deBugMode)
                Log.d(TAG, "20240622 goMain() MainActivity");
            Intent intent = new Intent(TrainingActivityCommunity.this, MainActivity.class);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        }

    }

    private void goFavorite() {
        MyVariable.InGamePage = false;
        gCommunity.stopScan();
        GlobalCommunity.setReleaseSpace();
        Intent intent = new Intent(TrainingActivityCommunity.this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goHistory() {
        MyVariable.InGamePage = false;
        gCommunity.stopScan();
        GlobalCommunity.setReleaseSpace();
        Intent intent = new Intent(TrainingActivityCommunity.this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goTrainingResult()
    {
        MyVariable.InGamePage = false;
        if (MyVariable.deBugMode) Log.d(TAG, "20240601 goTrainingResult");
        // Game time goes back to 0 for the next session. Unlike the leave paths,
        // GlobalCommunity.setReleaseSpace is not called here.
        Global.VideoTime = 0;
        gCommunity.stopScan();
        // The worker task may still be in its last sleep, so it is force-ended to stop it from
        // posting code 3 again.
        if(currentSecRunTask.getIsPlayGame()) {
            currentSecRunTask.setForcedEnd();
            currentSecRunTask.cancel(true);
        }
        setVideoRelease();
        // The result screen gets the video list, the origin, the type, the title, the Bluetooth
        // mode and trainingCode, which it needs to find the rows just saved.
        Intent intent = new Intent(this, TrainingResultActivityCommunity.class);
        intent.putExtra("data", videoDataList);
        intent.putExtra("from", from);
        intent.putExtra("videoType", videoType);
        intent.putExtra("titleName", titleName);
        intent.putExtra("noBle", IsNoBluetooth);
        intent.putExtra("trainCode", trainingCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        this.startActivity(intent);
        finish();
    }
    @Override
    public void UpdateScanFinish() {
        // Starts scanning again each time this is called, even if play is paused.
        gCommunity.startScan();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Only AUDIO_SERVICE is redirected to the application context, so the AudioManager this
        // activity gets is bound to the application. All other services resolve through the
        // activity as usual.
        super.attachBaseContext(new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    private void setVideoRelease() {
        if(MyVariable.deBugMode) Log.d(TAG, "20240611 setVideoRelease");
        // Pausing and removing the listeners stops a late error or completion from changing
        // session state after leaving. The NullPointerException catch covers calls after onDestroy
        // has set videoView to null.
        try {
            videoView.pause();
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
        } catch (NullPointerException e) {
            Log.e("20220215", "20240614 setVideoRelease error=" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240601 onDestroy");
        // The view is suspended and its reference dropped, the worker loop is ended without a
        // finish message, and the game-time timer is stopped, so nothing keeps ticking after this
        // screen is gone.
        if (videoView != null) videoView.suspend();
        videoView = null;
        if(currentSecRunTask.getIsPlayGame()) {
            currentSecRunTask.setForcedEnd();
            currentSecRunTask.cancel(true);
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        GlobalCommunity.videoIsEnd = true;
        gCommunity.setEndGame();
        gCommunity.stopScan();
        rankingView.setRelease();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240601 onPause");
        // Removes any pending post of currentSecRun; the worker task keeps running but does
        // nothing while isPlay is false.
        currentSecHandler.removeCallbacks(currentSecRun);

    }
    @Override
    protected void onStop() {
        super.onStop();
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240601 onStop");
        // Pausing here stops the video and VideoTime. The pause overlay is waiting when the user
        // returns, as long as time remains.
        stopPlay();

    }
    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
// Hide both the navigation bar and the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The immersive sticky flag lets a swipe show the bars for a moment and then hides them
        // again, without clearing the other two flags.
        decorView.setSystemUiVisibility(uiOptions);

    }
}
