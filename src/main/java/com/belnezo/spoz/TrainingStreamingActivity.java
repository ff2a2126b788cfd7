/*
 * Runs one streamed training video while connected motion sensors score each player, then saves
 * the results and opens a result screen. onCreate sizes the drawing values, binds views, runs
 * initParam and then initSurfaceView. Those two read the intent, load the player, build the
 * history records, split the screen per player, route sensor callbacks to setPlayerScore and set
 * up an optional front-camera recording. When the prepare countdown finishes, startPlay starts
 * currentSecRun, which refreshes the countdown each second until the video ends. After that,
 * showFinishAnim saves the records and leaves for a result screen. The isPlay flag gates the
 * calorie timer and the Global.VideoTime clock, and scores and calories count only once that clock
 * passes 1 second.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.content.ContextWrapper;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.VideoListener;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.data.AI_RawData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.PrepareTrainingRelativeLayout;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.SPOZProtocol;
import com.belnezo.spoz.view.CameraPreview;
import com.belnezo.spoz.view.StreamingPlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TrainingStreamingActivity extends BaseActivity implements VideoListener {
    /**
     * Log tag for the debug-mode log lines in this activity.
     */
    static final String TAG = "TrainingLocalActivity";
    //region 要用findViewById透過id將xml的物件取出來
    @BindView(R.id.p1score_tv)
    TextView p1score_tv;
    @BindView(R.id.p1score_iv)
    ImageView p1score_iv;
    @BindView(R.id.p1circle_tv)
    TextView p1circle_tv;
    @BindView(R.id.p2score_tv)
    TextView p2score_tv;
    @BindView(R.id.p2score_iv)
    ImageView p2score_iv;
    @BindView(R.id.p2circle_tv)
    TextView p2circle_tv;
    @BindView(R.id.p3score_iv)
    ImageView p3score_iv;
    @BindView(R.id.p3score_tv)
    TextView p3score_tv;
    @BindView(R.id.p3circle_tv)
    TextView p3circle_tv;
    @BindView(R.id.p4score_iv)
    ImageView p4score_iv;
    @BindView(R.id.p4score_tv)
    TextView p4score_tv;
    @BindView(R.id.p4circle_tv)
    TextView p4circle_tv;

    @BindView(R.id.exit_tv)
    TextView exit_tv;
    @BindView(R.id.play_tv)
    TextView play_tv;

    @BindView(R.id.training_status_iv)
    ImageView trainingStatusIv;
    @BindView(R.id.status_circle_iv)
    ImageView statusCircleIv;

    @BindView(R.id.music_tv)
    TextView musicTv;
    @BindView(R.id.p1cal_tv)
    TextView p1cal_tv;
    @BindView(R.id.p2cal_tv)
    TextView p2cal_tv;
    @BindView(R.id.p3cal_tv)
    TextView p3cal_tv;
    @BindView(R.id.p4cal_tv)
    TextView p4cal_tv;

    @BindView(R.id.webCamLinearLayout)
    LinearLayout webCamLl;

    @BindView(R.id.transparent_rl)
    RelativeLayout transparentRl;
    @BindView(R.id.countdown_tv)
    TextView countdownTv;
    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;
    @BindView(R.id.effectWord)
    ImageView effectWord;
    @BindView(R.id.pause_frame_ll)
    LinearLayout pauseFrameLl;
    @BindView(R.id.finish_frame_rl)
    RelativeLayout finishFrameRl;
    @BindView(R.id.p1black_iv)
    ImageView p1black_iv;
    @BindView(R.id.p2black_iv)
    ImageView p2black_iv;
    @BindView(R.id.p3black_iv)
    ImageView p3black_iv;
    @BindView(R.id.p4black_iv)
    ImageView p4black_iv;

    @BindView(R.id.p1Body_im)
    ImageView p1Body_im;
    @BindView(R.id.p2Body_im)
    ImageView p2Body_im;
    @BindView(R.id.p3Body_im)
    ImageView p3Body_im;
    @BindView(R.id.p4Body_im)
    ImageView p4Body_im;

    @BindView(R.id.streamingPlayer)
    StreamingPlayerView streamingPlayer;
    @BindView(R.id.buffering_ll)
    LinearLayout buffering_ll;
    @BindView(R.id.pause_iv)
    ImageView pauseIv;
    @BindView(R.id.webCamSurface)
    FrameLayout frameLayout;
    @BindView(R.id.error_l)
    LinearLayout error_l;
    @BindView(R.id.finish_tv)
    TextView finishTv;
    @BindView(R.id.p1training_rl)
    RelativeLayout p1training_rl;
    @BindView(R.id.p2training_rl)
    RelativeLayout p2training_rl;
    @BindView(R.id.p3training_rl)
    RelativeLayout p3training_rl;
    @BindView(R.id.p4training_rl)
    RelativeLayout p4training_rl;

    //endregion

    private int correct;
    /**
     * Only the test_click button adds to this; nothing else in the activity reads it.
     */
    private int gotScores;
    /**
     * Recomputed each tick by onCurrentSecond; stopPlay shows the pause menu only while this is
     * above zero.
     */
    private int duration;//剩餘秒數 (影片秒數-已過秒數)
    /**
     * Stays 0 until currentSecRun first copies the first video's length into it; drawTimeArc
     * divides by it.
     */
    private float videoTime;//影片秒數

    /**
     * The four animations are built once in initScoreAnim and replayed by the test_click button.
     */
    private AnimationSet scaleAnimationSet;
    private AnimationSet circleAnimationSet;
    private ScaleAnimation ballScaleStartAnimation;
    private ScaleAnimation ballScaleEndAnimation;
    /**
     * Fires every second on the UI thread and adds calories while playing; onDestroy cancels it.
     */
    private Timer scoresTimer;
    /**
     * Fires every 100 ms and advances Global.VideoTime by 0.1 while playing; onDestroy cancels it.
     */
    private Timer secondTimer;
    private MediaPlayer myMediaPlayer;
    /**
     * One slot per entry in Global.baseProtocolList, filled by setCreateHistory; slots for
     * protocols whose player order is below 1 stay null.
     */
    private HistoryData[] historyBodyData;
    /**
     * Base record for the session: saved alone in the single-record path, and reused as the first
     * filled slot of historyBodyData.
     */
    HistoryData historyData;
    /**
     * Opened only when the member's setting asks for a live recording.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    private MemberData currentMember;

    private String from;
    private String videoType;
    private String titleName;
    private String bodyPart;
    /**
     * Number of players from the intent, default 1; it decides the screen split, the auto-connect
     * loop and the calorie and result loops.
     */
    private int player;
    private boolean isDetect = false;
    /**
     * Detect-mode state read from the intent only so it can be passed on to the next screen.
     */
    private ArrayList<String> detectVideosName = new ArrayList<>();
    private int nowDetectLocal = 0;//目前影片編號
    /**
     * Side length of the countdown-arc bitmap, passed through MRA_spTopx; raised to 260 on
     * low-density screens.
     */
    private int MRA_sp = 240;

    VideoData videoData;
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    /**
     * Indexed by player number 1 to 4, so index 0 stays 0; getTotalAvgCalories sums indices 1 to
     * player.
     */
    private float[] cal = {0, 0, 0, 0, 0};//計算動態運動消耗的卡路里
    /**
     * Set by setCreateHistory when any protocol has a player order below 1; per-slot records then
     * get isIndividual "0".
     */
    private boolean playerMoreOne = false;

    /**
     * Boxed Boolean loaded from the member's settings in initSurfaceView.
     */
    Boolean isliveVideo;
    private Boolean isPlay = false;
    /**
     * End-of-video detection in currentSecRun needs this true. It is set at once when no recording
     * is made, or when the recording callback reports that it has started.
     */
    private Boolean liveVideoOK = false;
    /**
     * Creation time in milliseconds; names the camera recording and becomes the stored live path
     * "<timeStamp>.mp4".
     */
    String timeStamp = String.valueOf(new Date().getTime());

    private PrepareTrainingRelativeLayout prepareTraining;
    private View itemView;

    /**
     * Width and height of the score bars, rescaled to the screen in onCreate and used by
     * drawScore.
     */
    private float width200 = 200;
    private float height35 = 35;

    /**
     * Set by onCompletion; the next tick of currentSecRun then ends the session.
     */
    private boolean PlayOnCompletion = false;
    private boolean btnBackButtonFocus = false;
    /**
     * True until the prepare countdown finishes; setBackPageClick leaves the screen instead of
     * pausing while it is true.
     */
    private boolean InCountDown = true;

    boolean showSource = false;
    boolean showRanking = false;

    /**
     * Order matters: the layout must exist before ButterKnife binds it, and initParam must run
     * before initSurfaceView, which reads currentMember and videoDataList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this activity as the current one in a shared static.
        MyVariable.NowActivity = this;

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_training_streaming);
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240327 onCreate");
        //region 螢幕size
        if (Prac_density < 3) {
            // Low-density screens get a larger arc bitmap and a wider bar. For example, a
            // screenWidth of 1280 gives 1280*205/640 = 410, against 400 in the other branch.
            MRA_sp = 260;
            width200 = screenWidth * 205f / 640f;
        } else {
            width200 = screenWidth * 200f / 640f;
        }
        // Bar height scales with screen height; for example, 720 gives 720*35/360 = 70.
        height35 = screenHeight * 35f / 360f;

        //endregion
        ButterKnife.bind(this);

        setPageName(pageName.TrainingLocalActivity);

        // initParam reads the bound views, so it has to follow ButterKnife.bind.
        initParam();
        initSurfaceView();
    }

    /**
     * Leaving the screen pauses the stream and stops the tick loop; the pause menu is shown if
     * time is left.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (MyVariable.deBugMode) Log.d(TAG, "20240327 onStop");
        stopPlay();
    }

    /**
     * The stream player is stopped and released first; the timers are then cancelled so their
     * UI-thread tasks stop firing.
     */
    @Override
    protected void onDestroy() {
        if (streamingPlayer != null) {
            streamingPlayer.stop();
            streamingPlayer.release();
        }

        super.onDestroy();
        if (scoresTimer != null) {
            scoresTimer.cancel();
            scoresTimer = null;
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        historyBodyData = null;
        MyAlert.closeAlertDialog();
    }

    /**
     * Resets the shared sensor and detection state, loads the session inputs from the intent and
     * builds the playing, scoring and prepare-countdown machinery.
     */
    @Override
    protected void initParam() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240327 initParam");
        // Clears previous training data and restarts sensor streaming before any score can arrive.
        Global.clearBaseTrainingData();
        Global.setStartSensor();
        ActionDetection.setInitDetectMaxMin();
        MyVariable.SpozStatus = 2;

        // The member loaded here supplies the id, weight and level factor used for history,
        // calories and result scores.
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        currentMember = memberDataDB.getCurrentMember();
        memberDataDB.close();


        Intent i = getIntent();
        // Only the first entry of the video list is used below; an empty list fails at get(0).
        videoDataList = cast(i.getSerializableExtra("data"));
        from = i.getStringExtra("from");
        videoType = i.getStringExtra("videoType");
        titleName = i.getStringExtra("titleName");
        // Defaults to a single player when the extra is missing.
        player = getIntent().getIntExtra("player", 1);
        bodyPart = i.getStringExtra("bodyPart");

        // The detect list and position are read only in detect mode and are only passed on in
        // later intents.
        isDetect = i.getBooleanExtra("is_detect", false);
        if (isDetect) {
            detectVideosName = i.getStringArrayListExtra("detect_name_list");
            nowDetectLocal = i.getIntExtra("nowDetectLocal", 0);
        }

        videoData = videoDataList.get(0);
        Uri url = Uri.parse(videoData.getTOPPlayUrl());
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240327 playurl=" + videoData.getTOPPlayUrl());

        // Starts loading the stream; onPrepared starts playback once it is ready.
        initPlayer(videoData.getTOPPlayUrl());

        // Training code -1 is the starting value; saveWorkoutRecord adds 1 for each filled slot,
        // so slots get 0, 1 and so on.
        historyData = new HistoryData();
        historyData.setMemberId(currentMember.getId());
        historyData.setUpload(false);
        historyData.setTrainingCode(-1);
        historyData.setVideoCode(videoData.getVideoCode());
        historyData.setRating(videoData.getDifficulty());
        historyData.setDuration(videoData.getVideoTime());
        historyData.setStartTime(null);

        historyData.setBody_parts(bodyPart);

        // Shows the full video length before playback; onCurrentSecond replaces it with the
        // remaining time.
        setDuration(videoData.getVideoTime());//set training video time to screen text view

        initScoreAnim();

        // Both timers run from now on but do nothing until isPlay turns true.
        startScoresTimer();

        //region 分割玩家畫面
        initPlayerWindow();
        //endregion

        VideoNameDB videoNameDb = new VideoNameDB(getApplicationContext());
        String song_language = BaseApplication.song_language;
        if (MyVariable.deBugMode)
            Log.d("測試1206", "TrainingLocalActivity language=" + song_language);
        // The song title is looked up in the app-wide song language and shown in musicTv.
        VideoName videoName = videoNameDb.getVideoName(videoData.getVideoCode(), song_language);
        videoNameDb.close();
        musicTv.setText(videoName.getName());

        // Must run before any sensor event, so detection levels reach setPlayerScore and not an
        // earlier listener.
        replaceDataListener();

        transparentRl.setOnClickListener(null);

        // Triggers a single reconnect attempt 3 seconds from now.
        startCheckBLETimer();



        itemView = findViewById(R.id.prepare_ll);
        // Only TOP and OTT modes get the prepare countdown; otherwise the view is hidden, onFinish
        // never fires and InCountDown stays true.
        if (Global.IsTOP || Global.IsOTT) {
            PrepareTrainingRelativeLayout obj_PrepareTraining = new PrepareTrainingRelativeLayout(TrainingStreamingActivity.this, itemView);
            obj_PrepareTraining.setOnPrepareFinishListener(prepareFinishListener);
            obj_PrepareTraining.setRequestFocus();
            prepareTraining = obj_PrepareTraining;
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Playback does not start here: load prepares the stream and onPrepared calls start.
     */
    private void initPlayer(String url) {
        streamingPlayer.setVideoListener(this);
        // Hardware decoding is switched on or off together with the debug flag.
        streamingPlayer.setEnableMediaCodec(MyVariable.deBugMode);
        streamingPlayer.setPath(url);
        // A load failure shows a toast and leaves the player unstarted; the screen itself stays
        // open.
        try {
            streamingPlayer.load();
        } catch (IOException e) {
            Toast.makeText(TrainingStreamingActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private void startCheckBLETimer() {
        // Declared final so the posted runnable can cancel its own timer.
        final Timer checkBLETimer = new Timer();
        checkBLETimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CheckAutoConnect();
                        // Cancelling the timer also ends its thread. The auto-connect check
                        // therefore runs once, 3 s after start, and the 1000 ms period does not
                        // repeat it.
                        checkBLETimer.cancel();
                    }
                });
            }
        }, 3000l, 1000l);
    }

    /**
     * Walks player orders 1 to player and reconnects any protocol that is not connected, using its
     * stored MAC address.
     */
    private void CheckAutoConnect() {
        //region 自動連線
        for (int order = 1; order <= player; order++) {
            BaseProtocol item = Global.getBaseProtocolByOrder(order);
            // This returns rather than continues, so a missing order also skips every higher
            // order.
            if (item == null) return;
            if (!item.isConnected()) {
                item.connect(item.getMacAddress(), 1);
            }
        }
        //endregion
    }

    /**
     * Puts a fresh data listener on every protocol so detection levels go to setPlayerScore; pair
     * events are only logged.
     */
    private void replaceDataListener() {
        for (int i = 0; i < Global.baseProtocolList.size(); i++) {
            Global.baseProtocolList.get(i).setSPOZOnDataResponseListener(new SPOZProtocol.OnDataResponseListener() {
                @Override
                public void onReadActionDetect(int detect_level, String mac) {
                    //每一個物件的偵測動作成功後都會回傳偵測等級上來
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "0520-1 onReadActionDetect mac=" + mac);
                    setPlayerScore(detect_level, mac);
                }

                // Pair events are logged in debug mode and otherwise ignored here.
                @Override
                public void onPairAction(int pair_count, String mac, int Pair) {
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "0520-1 onPairAction mac=" + mac);
                }
            });

        }
    }

    /**
     * Builds historyBodyData with one record per protocol that has a player order of at least 1.
     * For example, orders [1, 0, 2] give [historyData, null, new record] and set playerMoreOne.
     */
    private void setCreateHistory() {

        HistoryData historydata = historyData;
        // Sized to the full protocol list, so slot indexes match list indexes for later lookups.
        historyBodyData = new HistoryData[Global.baseProtocolList.size()];

        int order = 0;
        for (BaseProtocol item : Global.baseProtocolList) {
            if (item.getPlayerOrder() >= 1) {
                if (historydata == null) {
                    historydata = new HistoryData();
                    historydata.setMemberId(currentMember.getId());
                    historydata.setUpload(false);
                    // Extra records copy the base record's training code; saveWorkoutRecord later
                    // replaces it.
                    historydata.setTrainingCode(historyData.getTrainingCode());
                    historydata.setVideoCode(videoData.getVideoCode());
                    historydata.setRating(videoData.getDifficulty());
                    historydata.setDuration(videoData.getVideoTime());
                    historydata.setStartTime(null);
                }
                historydata.setBody_parts(item.getPlayerBody());
                historydata.setBaseProtocolSort(order);
                // The first filled slot holds the historyData object itself; later slots get
                // their own records.
                historyBodyData[order] = historydata;
                historydata = null;
            } else {
                // A protocol without a player order gets no record and marks the session as not
                // individual.
                playerMoreOne = true;
            }

            order = order + 1;
        }

    }

    //region 分割玩家畫面與被其他玩家擋住的畫面呈現調整
    private void initPlayerWindow() {
        // Moves the used panels into the slots of the unused ones and hides the rest: one player
        // takes the fourth slot, two take the third and fourth, three take the second to fourth.
        switch (player) {
            case 1:
                p1training_rl.setLeft(p4training_rl.getLeft());
                p1training_rl.setTop(p4training_rl.getTop());
                p2training_rl.setVisibility(android.view.View.GONE);
                p3training_rl.setVisibility(android.view.View.GONE);
                p4training_rl.setVisibility(android.view.View.GONE);
                if (!Global.IsCommunity) {
                    p1Body_im.setVisibility(android.view.View.VISIBLE);
                    // Only the one-player case guards against an empty protocol list; the other
                    // cases index it directly and need at least player entries.
                    if (Global.baseProtocolList.size() > 0) {
                        p1circle_tv.setText(Global.baseProtocolList.get(0).getPlayerOrder() + "P");
                        setBodyImage(Global.baseProtocolList.get(0).getBodyPartType(), p1Body_im);
                        setCreateHistory();
                    } else {
                        p1circle_tv.setText("1P");
                    }
                }
                break;
            case 2:
                // Two players: panel 1 takes slot 3's position and panel 2 takes slot 4's.
                p1training_rl.setLeft(p3training_rl.getLeft());
                p1training_rl.setTop(p3training_rl.getTop());

                p2training_rl.setLeft(p4training_rl.getLeft());
                p2training_rl.setTop(p4training_rl.getTop());

                p3training_rl.setVisibility(android.view.View.GONE);
                p4training_rl.setVisibility(android.view.View.GONE);
                if (!Global.IsCommunity) {
                    p1Body_im.setVisibility(android.view.View.VISIBLE);
                    p2Body_im.setVisibility(android.view.View.VISIBLE);
                    p1circle_tv.setText(Global.baseProtocolList.get(0).getPlayerOrder() + "P");
                    p2circle_tv.setText(Global.baseProtocolList.get(1).getPlayerOrder() + "P");
                    setBodyImage(Global.baseProtocolList.get(0).getBodyPartType(), p1Body_im);
                    setBodyImage(Global.baseProtocolList.get(1).getBodyPartType(), p2Body_im);
                    setCreateHistory();
                }
                break;
            case 3:
                // Three players: each panel moves one slot along, and panel 4 is hidden.
                p1training_rl.setLeft(p2training_rl.getLeft());
                p1training_rl.setTop(p2training_rl.getTop());

                p2training_rl.setLeft(p3training_rl.getLeft());
                p2training_rl.setTop(p3training_rl.getTop());

                p3training_rl.setLeft(p4training_rl.getLeft());
                p3training_rl.setTop(p4training_rl.getTop());

                p4training_rl.setVisibility(android.view.View.GONE);
                if (!Global.IsCommunity) {
                    p1Body_im.setVisibility(android.view.View.VISIBLE);
                    p2Body_im.setVisibility(android.view.View.VISIBLE);
                    p3Body_im.setVisibility(android.view.View.VISIBLE);
                    p1circle_tv.setText(Global.baseProtocolList.get(0).getPlayerOrder() + "P");
                    p2circle_tv.setText(Global.baseProtocolList.get(1).getPlayerOrder() + "P");
                    p3circle_tv.setText(Global.baseProtocolList.get(2).getPlayerOrder() + "P");
                    setBodyImage(Global.baseProtocolList.get(0).getBodyPartType(), p1Body_im);
                    setBodyImage(Global.baseProtocolList.get(1).getBodyPartType(), p2Body_im);
                    setBodyImage(Global.baseProtocolList.get(2).getBodyPartType(), p3Body_im);
                    setCreateHistory();
                }
                break;
            default:
                // Four or more players keep all four panels where the layout put them.
                if (!Global.IsCommunity) {
                    p1Body_im.setVisibility(android.view.View.VISIBLE);
                    p2Body_im.setVisibility(android.view.View.VISIBLE);
                    p3Body_im.setVisibility(android.view.View.VISIBLE);
                    p4Body_im.setVisibility(android.view.View.VISIBLE);
                    // Labels show each protocol's own player order, such as "2P", not the panel
                    // number.
                    p1circle_tv.setText(Global.baseProtocolList.get(0).getPlayerOrder() + "P");
                    p2circle_tv.setText(Global.baseProtocolList.get(1).getPlayerOrder() + "P");
                    p3circle_tv.setText(Global.baseProtocolList.get(2).getPlayerOrder() + "P");
                    p4circle_tv.setText(Global.baseProtocolList.get(3).getPlayerOrder() + "P");
                    setBodyImage(Global.baseProtocolList.get(0).getBodyPartType(), p1Body_im);
                    setBodyImage(Global.baseProtocolList.get(1).getBodyPartType(), p2Body_im);
                    setBodyImage(Global.baseProtocolList.get(2).getBodyPartType(), p3Body_im);
                    setBodyImage(Global.baseProtocolList.get(3).getBodyPartType(), p4Body_im);
                    setCreateHistory();
                }
                break;
        }
        int width = p1training_rl.getWidth();
        if (MyVariable.deBugMode)
            Log.i("LuLu", "Width:" + width);
    }

    /**
     * Shows the hand, waist or foot icon for the sensor's body part; any other type leaves the
     * image unchanged.
     */
    private void setBodyImage(ActionDetection.BodyPartType part, ImageView body_im) {
        switch (part) {
            case Hand:
                body_im.setImageResource(R.mipmap.ble_btn_a_hand);
                break;
            case Waist:
                body_im.setImageResource(R.mipmap.ble_btn_a_waist);
                break;
            case Foot:
                body_im.setImageResource(R.mipmap.ble_btn_a_foot);
                break;
            default:
                break;
        }
    }

    //endregion

    //region 繪製倒數的圓圈
    private void drawTimeArc() {
        // Nothing has elapsed yet, so no arc is drawn; this also skips a tick before the countdown
        // changes.
        if (duration == videoTime)
            return;

        // Elapsed share of the video in degrees. For example, videoTime 300 with duration 240
        // gives 360*(1-0.8) = 72.
        int time = (int) (360 * (1 - (float) duration / (float) videoTime));
        Paint arc = new Paint();
        arc.setAntiAlias(true);
        arc.setStrokeWidth(getResources().getDimension(R.dimen.stroke_width));
        arc.setStyle(Paint.Style.STROKE);
        // A new square bitmap is drawn on each call and replaces the previous image.
        Bitmap bitmap = Bitmap.createBitmap((int) MRA_spTopx(this, MRA_sp), (int) MRA_spTopx(this, MRA_sp), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //外圈圓軌
        RectF rc_all = new RectF(0, 0, MRA_spTopx(this, 210f), MRA_spTopx(this, 210f));
        // Shifts the ring 30 px in from the corner so the stroke is not clipped at the bitmap
        // edge.
        rc_all.offset(30, 30);

        //剩餘倒數時間圓弧
        arc.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawArc(rc_all, 0, 360, false, arc);
        canvas.save();

        //已播放的影片時間圓弧
        arc.setColor(Color.GRAY);
        // The gray elapsed arc starts at -90 degrees, the top, and runs clockwise over the full
        // ring.
        canvas.drawArc(rc_all, -(90), (int) time, false, arc);
        canvas.save();

        // The ring is shown by swapping the image drawable, not by invalidating a custom view.
        countdown_iv.setImageDrawable(new BitmapDrawable(bitmap));
    }

    //endregion

    private void initScoreAnim() {
        // The status icon doubles in 70 ms; after 300 ms it fades and moves up over 50 ms, and is
        // then hidden.
        ScaleAnimation scaleSmallAnim = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleSmallAnim.setFillEnabled(true);
        scaleSmallAnim.setFillAfter(true);
        scaleSmallAnim.setStartOffset(0);
        scaleSmallAnim.setDuration(70);

        AlphaAnimation scaleSmallAlpha = new AlphaAnimation(1, 0);
        scaleSmallAlpha.setFillEnabled(true);
        scaleSmallAlpha.setFillAfter(true);
        scaleSmallAlpha.setStartOffset(300);
        scaleSmallAlpha.setDuration(50);

        // Moves the icon up by half the screen height.
        TranslateAnimation scaleSmallTrans = new TranslateAnimation(0, 0, 0, -AppHelper.screenHeight / 2);
        scaleSmallTrans.setFillEnabled(true);
        scaleSmallTrans.setFillAfter(true);
        scaleSmallTrans.setStartOffset(300);
        scaleSmallTrans.setDuration(50);

        scaleAnimationSet = new AnimationSet(true);
        scaleAnimationSet.setFillEnabled(true);
        scaleAnimationSet.setFillAfter(true);
        // Fill-after keeps the faded end state; the end listener also hides the view, so the next
        // replay must make it visible again.
        scaleAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trainingStatusIv.setVisibility(android.view.View.GONE);
            }
        });

        scaleAnimationSet.addAnimation(scaleSmallAlpha);
        scaleAnimationSet.addAnimation(scaleSmallAnim);
        scaleAnimationSet.addAnimation(scaleSmallTrans);

        // The circle grows tenfold while it fades out over 200 ms, and is then hidden.
        ScaleAnimation scalePlayerAnim = new ScaleAnimation(1, 10, 1, 10, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scalePlayerAnim.setFillEnabled(true);
        scalePlayerAnim.setFillAfter(true);
        scalePlayerAnim.setStartOffset(0);
        scalePlayerAnim.setDuration(200);

        AlphaAnimation scalePlayerAlpha = new AlphaAnimation(1, 0);
        scalePlayerAlpha.setFillEnabled(true);
        scalePlayerAlpha.setFillAfter(true);
        scalePlayerAlpha.setStartOffset(0);
        scalePlayerAlpha.setDuration(200);

        circleAnimationSet = new AnimationSet(true);
        circleAnimationSet.setFillEnabled(true);
        circleAnimationSet.setFillAfter(true);
        circleAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                statusCircleIv.setVisibility(android.view.View.GONE);
            }
        });

        circleAnimationSet.addAnimation(scalePlayerAnim);
        circleAnimationSet.addAnimation(scalePlayerAlpha);

        // A pair of 100 ms pulses, scaling to 1.2 and back; test_click only resets them and never
        // starts them.
        ballScaleStartAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ballScaleStartAnimation.setFillEnabled(true);
        ballScaleStartAnimation.setFillAfter(true);
        ballScaleStartAnimation.setDuration(100);

        ballScaleStartAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        ballScaleEndAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ballScaleEndAnimation.setFillEnabled(true);
        ballScaleEndAnimation.setFillAfter(true);
        ballScaleEndAnimation.setDuration(100);
    }

    //region 開始CALC Timer
    private void startScoresTimer() {
        // Calories are added once a second, each time for one second of play; see calCalories.
        scoresTimer = new Timer();
        scoresTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both timer tasks run on the UI thread, so isPlay and the views are read
                        // there and not on the timer thread.
                        if (isPlay) {
                            calCalories(1);
                        }
                    }

                });
            }
        }, 100, 1000);

        // Game clock in tenths of a second. Scoring and calories wait until it passes 1, which
        // takes about ten ticks of play.
        secondTimer = new Timer();
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlay) {
                            Global.VideoTime = Global.VideoTime + 0.1f;
                        }
                    }

                });
            }
        }, 100, 100);
    }
    //endregion

    //region 取得最大最小平均
    private void getSensorAnalysisData() {
        //region 每一個有連線成功的裝置 取其數據儲存
        BaseProtocol targetbody = Global.getBaseProtocolByOrder(1);
        // A single record is marked individual only when the session has exactly one player.
        if (player == 1) {
            historyData.setIsIndividual("1");
        } else {
            historyData.setIsIndividual("0");
        }

        // Without a first-order protocol, all four sensor fields get the same list with one zero
        // XyzData.
        if (targetbody == null) {
            ArrayList<XyzData> datalist = new ArrayList<>();
            XyzData xyzdata = new XyzData("0.0", "0.0", "0.0");
            datalist.add(xyzdata);

            historyData.setMaxGsensor(datalist);
            historyData.setMaxGyroscope(datalist);
            historyData.setAvgGsensor(datalist);
            historyData.setAvgGyroscope(datalist);
        } else {
            historyData.setMaxGsensor(targetbody.getMaxGsensor());
            historyData.setMaxGyroscope(targetbody.getMaxGyroscope());
            historyData.setAvgGsensor(targetbody.getAvgGsensor());
            historyData.setAvgGyroscope(targetbody.getAvgGyroscope());
        }
        //endregion
    }
    //endregion

    //region 取得最大最小平均
    private HistoryData getBodySensorAnalysisData(HistoryData historydata, int order) {
        // Fills the per-slot record from the protocol at the same list index and returns the same
        // object.
        BaseProtocol targetbody = Global.baseProtocolList.get(order);

        // Here isIndividual depends on playerMoreOne, not on the player count as in
        // getSensorAnalysisData.
        if (!playerMoreOne) {
            historydata.setIsIndividual("1");
        } else {
            historydata.setIsIndividual("0");
        }

        // Same zero fallback as getSensorAnalysisData, used when the list holds null at this
        // index.
        if (targetbody == null) {
            ArrayList<XyzData> datalist = new ArrayList<>();
            XyzData xyzdata = new XyzData("0.0", "0.0", "0.0");
            datalist.add(xyzdata);

            historydata.setMaxGsensor(datalist);
            historydata.setMaxGyroscope(datalist);
            historydata.setAvgGsensor(datalist);
            historydata.setAvgGyroscope(datalist);
            return historydata;
        } else {
            historydata.setMaxGsensor(targetbody.getMaxGsensor());
            historydata.setMaxGyroscope(targetbody.getMaxGyroscope());
            historydata.setAvgGsensor(targetbody.getAvgGsensor());
            historydata.setAvgGyroscope(targetbody.getAvgGyroscope());
            return historydata;
        }
    }

    //endregion

    //region 獲取運動過程的消耗卡路里，會將所有玩家的卡路里做加總
    private float getTotalAvgCalories() {
        // Sums cal[1..player]. For example, player 2 with cal {0, 12.5, 8.0, 0, 0} gives 20.5.
        float total = 0;

        for (int i = 1; i <= player; i++) {
            total = total + cal[i];
        }
        return total;
    }
    //endregion

    //region 儲存單位CSV紀錄到DB
    private void saveCSVRecord(boolean isupload) {
        // Stores the raw AI feature rows as one CSV entry, only for a single logged-in player;
        // both databases are closed in every case.
        LoginDataDB loginDb = new LoginDataDB(this);
        ThirtyAI_RawDataDB rawdatadb = new ThirtyAI_RawDataDB(TrainingStreamingActivity.this);
        if (player == 1) {//only one player
            if (loginDb.isLogin()) {
                String account = loginDb.getData().getAccount_Encode();
                String membercode = currentMember.getMemberCode_Decode();
                long trainingCode = historyData.getTrainingCode();
                int videocode = historyData.getVideoCode();
                ThirtyAI_RawData thirtyraw_data = new ThirtyAI_RawData();
                thirtyraw_data.setAccount(account);
                thirtyraw_data.setMemberCode(membercode);

                // The shared ActionDetection raw buffer is serialized to JSON; an empty result
                // stores nothing.
                ArrayList<AI_RawData> rawdatatest = ActionDetection.getAI_RawData();
                String AI_rawData = thirtyraw_data.getJsonString(rawdatatest);
                if (!AI_rawData.contentEquals("")) {
                    thirtyraw_data.setFeatureRecords(AI_rawData);
                    thirtyraw_data.setBody_parts(bodyPart);
                    // The file name is "<member code>_<training code>.csv", using the member code
                    // from getMemberCode_Decode.
                    thirtyraw_data.setFile_name(thirtyraw_data.getMemberCode() + "_" + trainingCode + ".csv");
                    thirtyraw_data.setTrainingCode(trainingCode);
                    thirtyraw_data.setVideoCode(videocode);
                    thirtyraw_data.setIsUpload(isupload);
                    rawdatadb.insertData(thirtyraw_data);
                }
            }
        }
        loginDb.close();
        rawdatadb.close();
    }

    //endregion

    //region 儲存單位CSV紀錄到DB
    private void saveCSVBodyRecord(boolean isupload, BaseProtocol baseprotocol, HistoryData historydata) {
        // Per-slot version of saveCSVRecord: raw rows are filtered by the slot's body part and
        // saved only while logged in.
        LoginDataDB loginDb = new LoginDataDB(TrainingStreamingActivity.this);
        ThirtyAI_RawDataDB rawdatadb = new ThirtyAI_RawDataDB(TrainingStreamingActivity.this);
        if (loginDb.isLogin()) {
            String account = loginDb.getData().getAccount_Encode();
            String membercode = currentMember.getMemberCode_Encode();
            // Here the prefix joins the encoded account and the encoded member code, unlike the
            // single-record file name.
            String file_prefix = account + "_" + membercode + "_";
            long trainingCode = historydata.getTrainingCode();
            int videocode = historydata.getVideoCode();
            ThirtyAI_RawData thirtyraw_data = new ThirtyAI_RawData();
            thirtyraw_data.setAccount(account);
            thirtyraw_data.setMemberCode(membercode);

            // Only the rows for this record's body part go into its CSV entry.
            ArrayList<AI_RawData> BodyRawData = ActionDetection.getBodyAI_RawData(historydata.getBody_parts());
            String AI_rawData = thirtyraw_data.getJsonString(BodyRawData);
            if (!AI_rawData.contentEquals("")) {
                thirtyraw_data.setFeatureRecords(AI_rawData);
                thirtyraw_data.setBody_parts(historydata.getBody_parts());
                thirtyraw_data.setFile_name(file_prefix + trainingCode + ".csv");
                thirtyraw_data.setTrainingCode(trainingCode);
                thirtyraw_data.setVideoCode(videocode);
                thirtyraw_data.setIsUpload(isupload);
                rawdatadb.insertData(thirtyraw_data);
            }
        }
        loginDb.close();
        rawdatadb.close();
    }
    //endregion

    private void saveDetectRecord() {
        // Detect mode skips saving a history record and goes straight back to the detect screen
        // with the session's routing extras.
        Intent intent = new Intent(this, MineDetectActivity.class);
        intent.putExtra("is_detect", isDetect);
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

    //region 儲存運動紀錄
    private void saveWorkoutRecord() {
        // Computed up front but used only in the single-record branch below.
        int result_score = (int) (getTotalScores() * currentMember.getLevelCalc());

        HistoryDataDB historyDb = new HistoryDataDB(this);
        // Community mode and sessions without slots save one combined record; otherwise each
        // filled slot is saved as its own record.
        if (!Global.IsCommunity && historyBodyData != null) {
            long traincode = historyData.getTrainingCode();
            int order = 0;
            // order follows the list index for both null and filled slots, so the calorie and
            // score lookups stay in step with the protocol list.
            for (HistoryData historydata : historyBodyData) {
                if (historydata == null) {
                    order = order + 1;
                    continue;
                }
                // Each filled slot takes the next code after the base record's. Since slot 0 may
                // be historyData itself, goTrainingResult later sends that updated code.
                traincode = traincode + 1;
                historydata.setTrainingCode(traincode);

                BaseProtocol currentBaseProtocol = Global.baseProtocolList.get(order);
                // Searches from this position onward for the protocol with this slot's player
                // order, which is the protocol at the same list index.
                for (int current = order; current < Global.baseProtocolList.size(); current++) {
                    if (Global.baseProtocolList.get(current).getPlayerOrder() == Global.baseProtocolList.get(order).getPlayerOrder()) {
                        currentBaseProtocol = Global.baseProtocolList.get(current);
                        break;
                    }
                }
                historydata.setMemberId(currentMember.getId());
                // Correct rate as a percent of expected moves for the body part; for example, 18
                // correct of 24 gives 75.0.
                float correctf = currentBaseProtocol.getCorrectTimes() * 100.0f / Global.getBodyFeatureTimes(currentBaseProtocol.getPlayerBody());
                historydata.setCorrect(correctf);
                // cal is indexed by player number, so list index order maps to order + 1.
                historydata.setCalories(cal[order + 1]);
                // The score comes from the panel text view matching this list index; see
                // getBodyScores.
                historydata.setScore(getBodyScores(order));
                historydata.setResultScore((int) (getBodyScores(order) * currentMember.getLevelCalc()));
                historydata.setEndTime(null);
                // Records with zero or negative calories are flagged as uploaded, and that flag is
                // passed on to their CSV entry.
                boolean isupload = historydata.getCalories_f() <= 0;
                historydata.setUpload(isupload);

                saveCSVBodyRecord(isupload, currentBaseProtocol, historydata);
                if (MyVariable.deBugMode)
                    Log.d("測試isliveVideo", "0408 training code=" + historyData.getTrainingCode());

                // Adds the sensor max and average lists, then clears the live path, since per-slot
                // records never point at the recording.
                HistoryData newhistorydata = getBodySensorAnalysisData(historydata, order);
                newhistorydata.setLivePath("");
                newhistorydata.setBody_parts(currentBaseProtocol.getPlayerBody());
                historyDb.insertData(newhistorydata);
                order = order + 1;//遞增1
            }

        } else {
            // Combined record: the correct count mirrors only player order 1, and calories and
            // scores are summed over all players.
            historyData.setMemberId(currentMember.getId());
            if (MyVariable.deBugMode)
                Log.d("playerScore_correct", "correct:" + correct + "\n" + "Global.FeatureTimes:" + Global.FeatureTimes);
            // correct is the count mirrored from player order 1 in setPlayerScore, taken as a
            // percent of Global.FeatureTimes.
            float correctf = correct * 100.0f / Global.FeatureTimes;
            historyData.setCorrect(correctf);
            historyData.setCalories(getTotalAvgCalories());
            historyData.setScore(getTotalScores());
            historyData.setResultScore(result_score);
            historyData.setLivePath(null);
            historyData.setEndTime(null);
            historyData.setBody_parts(bodyPart);

            // Same rule as the per-slot records: no calories means the record is flagged as
            // uploaded.
            boolean isupload = historyData.getCalories_f() <= 0;
            historyData.setUpload(isupload);

            saveCSVRecord(isupload);
            if (MyVariable.deBugMode)
                Log.d("測試isliveVideo", "0408 training code=" + historyData.getTrainingCode());

            // Must run after saveCSVRecord, which reads the training code, and before the insert
            // so the sensor lists are saved too.
            getSensorAnalysisData();

            // The live path names the camera file only when recording was on.
            if (isliveVideo) {
                historyData.setLivePath(timeStamp + ".mp4");
            } else {
                historyData.setLivePath("");
            }
            if (MyVariable.deBugMode) Log.d("測試isliveVideo", "" + isliveVideo);

            if (MyVariable.deBugMode)
                Log.d("測試isliveVideo", "historyData=" + historyData.toString());
            historyDb.insertData(historyData);
        }

        historyDb.close();
        if (MyVariable.deBugMode) Log.d(TAG, "20240327 goTrainingResult-1");
        // Navigation happens right after the inserts; goTrainingResult finishes this activity.
        goTrainingResult();
    }
    //endregion

    private int getTotalScores() {
        // Sums the four score labels, hidden panels included; Integer.valueOf throws if a label
        // holds non-numeric text.
        return Integer.valueOf(p1score_tv.getText().toString()) +
                Integer.valueOf(p2score_tv.getText().toString()) +
                Integer.valueOf(p3score_tv.getText().toString()) +
                Integer.valueOf(p4score_tv.getText().toString());
    }

    /**
     * Maps list index 0 to 2 onto panels 1 to 3; every other index reads panel 4.
     */
    private int getBodyScores(int order) {
        switch (order) {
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

    //region 計算卡路里
    private void calCalories(float duration) {
        // 影片開始後才計算
        if (Global.VideoTime <= 1) {
            return;
        }

        // With no protocols there is nobody to credit.
        if (Global.baseProtocolList.size() <= 0) {
            return;
        }

        // The first entry repeats p1cal_tv so the array can be indexed by player number 1 to 4.
        TextView[] caloriesTv = {p1cal_tv, p1cal_tv, p2cal_tv, p3cal_tv, p4cal_tv};
        for (int player_index = 1; player_index <= player; player_index++) {
            BaseProtocol item;
            // Outside community mode, player n is the nth protocol in the list; in community mode
            // it is looked up by player order.
            if (!Global.IsCommunity) {
                item = Global.baseProtocolList.get(player_index - 1);
            } else {
                item = Global.getBaseProtocolByOrder(player_index);
            }

            if (item == null) {
                continue;
            }

            // caloriesLevel is a per-tick credit from detection, cleared below once used.
            if (item.getCaloriesLevel() == 0) {//沒有Detect都不計算
                if (MyVariable.deBugMode) Log.d(TAG, "1108 CaloriesLevel: 0");
                continue;
            }


            // Half an hour per hour of play: 1 second gives 1/7200, about 0.000139.
            float hour = duration / 60 / 60 / 2;

            // A difficulty of 1 gives 3.0 and each step adds 0.5; difficulty 3 gives 3 +
            // 0.25*(2/0.5) = 4.0.
            float cardinality = 3f + 0.25f * ((float) (videoDataList.get(0).getDifficulty() - 1) / (float) 0.5f);

            int weight = currentMember.getWeight();
            // A missing weight of 0 is treated as 60.
            if (weight == 0) {
                weight = 60;
            }

            // For example, 60 * 0.000139 * 4.0 is about 0.033 per second.
            float calories = (weight * hour) * cardinality;

            // The new total is the previous total, plus the detection credit, plus the time-based
            // amount.
            float caldata = item.getPlayerCalories() + item.getCaloriesLevel() + calories;
            // Clearing the credit means the next tick adds calories only if a new detection
            // arrives.
            item.setCaloriesLevel(0);

            item.setPlayerCalories(caldata);
            // The label shows one decimal place, and cal keeps the same total for saving.
            caloriesTv[player_index].setText(String.format("%.1f", caldata));
            cal[player_index] = caldata;
            if (MyVariable.deBugMode)
                Log.d(TAG, "1108 Player-------------------- " + player_index);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 cardinality=" + cardinality);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 hour=" + hour);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 calories=" + calories);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 caldata=" + caldata);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 duration=" + duration);
        }
    }

    //endregion

    //region 設定剩餘倒數時間
    private void setDuration(int totalSecond) {
        // Formats seconds as mm:ss; for example, 125 gives "02:05".
        int second = totalSecond % 60;
        int minute = totalSecond / 60;
        countdownTv.setText(String.format(Locale.getDefault(), "%02d:%02d", minute, second));
    }

    //endregion

    //region 播放影片
    private void startPlay() {
        if(MyVariable.deBugMode) Log.d(TAG, "20240327 streamingPlayer="+streamingPlayer);

        // Runs one tick at once; the runnable then reposts itself every second.
        currentSecRun.run();
        // Setting isPlay lets the calorie and game-clock timers count again.
        isPlay = true;
        if (streamingPlayer != null) {
            streamingPlayer.start();
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
        }

        // Hides the pause menu and moves focus to the pause button for remote-control navigation.
        pauseFrameLl.setVisibility(View.GONE);

        pauseIv.setFocusable(true);
        pauseIv.requestFocus();
    }
    //endregion

    //region 暫停播放
    private void stopPlay() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240327 stopPlay");
        // Clearing isPlay freezes the game clock and calories, and removing the callbacks stops
        // the countdown loop.
        isPlay = false;
        currentSecHandler.removeCallbacks(currentSecRun);
        if (streamingPlayer != null) {
            streamingPlayer.pause();
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Pause);
        }
        // At the end of the video there is nothing to resume, so the pause menu is shown only
        // while time is left.
        if (duration > 0) {
            pauseFrameLl.setVisibility(View.VISIBLE);
            play_tv.setFocusable(true);
            play_tv.requestFocus();

        }
    }
    //endregion

    //region OnClick事件
    @OnClick({R.id.test_click, R.id.pause_iv, R.id.play_tv, R.id.exit_tv})
    public void onViewClicked(View view) {

        // Handles the bound buttons; pause_iv reaches this switch only until currentSecRun
        // replaces its listener.
        switch (view.getId()) {
            case R.id.test_click:
                // Debug control: adds a random 0 to 4 to correct and 1 to 5 to gotScores, then
                // replays the status animations.
                correct = correct + new Random().nextInt(5);
                gotScores = gotScores + new Random().nextInt(5) + 1;

                trainingStatusIv.setVisibility(View.VISIBLE);
                statusCircleIv.setVisibility(View.VISIBLE);
                // Reset and clearAnimation come before start so each tap plays the animations from
                // the beginning, even mid-run.
                scaleAnimationSet.reset();
                circleAnimationSet.reset();
                ballScaleStartAnimation.reset();
                ballScaleEndAnimation.reset();
                trainingStatusIv.clearAnimation();
                statusCircleIv.clearAnimation();
                trainingStatusIv.startAnimation(scaleAnimationSet);
                statusCircleIv.startAnimation(circleAnimationSet);
                break;
            case R.id.pause_iv:
                // Once autoplay has begun through the countdown, this path ignores pause taps.
                if (autoPalyVideo)
                    return;
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240327 pause_iv");
                stopPlay();
                break;
            case R.id.play_tv:
                startPlay();
                break;
            case R.id.exit_tv:
                // Resets the multiplayer state, then returns to the screen the session came from;
                // a null origin fails in the switch.
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);

                if (MyVariable.deBugMode)
                    Log.d("測試1130", "exit_tv");
                if (MyVariable.deBugMode)
                    Log.d("測試1130", "from=" + from);
                switch (from) {
                    case "favorite":
                        goFavorite();
                        break;
                    case "history":
                        goHistory();
                        break;
                    case "profile":
                        goProfile();
                        break;
                    case "detect":
                        goDetect();
                        break;
                    default:
                        goMain();
                        break;
                }
                break;
        }

    }
    //endregion

    //region 動作偵測與連線狀態
    @Override
    public void onReadActionDetect(int mac_count, String mac) {
        // Listener-side entry point; unlike UpdateActionDetect it does not check isPlay.
        setPlayerScore(mac_count, mac);
    }

    /**
     * Adds one detection to the matching player's score and correct count and refreshes that
     * player's panel and effect word.
     */
    private void setPlayerScore(int mac_count, String mac) {
        // Detections in about the first second of play are ignored.
        if (Global.VideoTime <= 1) {
            return;
        }

        if (MyVariable.deBugMode)
            Log.d(TAG, "0618 setPlayerScore mac=" + mac + ",level=" + mac_count);

        // MACs that match no protocol, and protocols without a player order, are dropped.
        BaseProtocol item = Global.getBaseProtocol(mac);
        if (item == null) return;

        // This local shadows the player-count field and holds the sensor's player order.
        int player = item.getPlayerOrder();

        if (MyVariable.deBugMode) Log.d(TAG, "0618 player=" + player);

        if (player == 0) {
            return;
        }


        // The new score is the stored score plus the points for this detection level.
        int new_score = Global.getDetectScore(mac_count) + item.getPlayerScore();

        item.setPlayerScore(new_score);//保留分數更新

        // Every accepted detection counts as one correct move for this sensor.
        item.setCorrectTimes(item.getCorrectTimes() + 1);//儲存正確數+1

        // Only player order 1 feeds the correct field used by the combined record.
        if (player == 1) {
            correct = item.getCorrectTimes();
        }

        // Outside community mode the panel is chosen by list order; in community mode, by player
        // order.
        if (!Global.IsCommunity) {
            updatePlayerScore(item.getListOrder(), new_score);//呈現分數
            setPlayerEffect(item.getListOrder(), mac_count);
        } else {
            updatePlayerScore(player, new_score);//呈現分數
            setPlayerEffect(player, mac_count);
        }
        if (MyVariable.deBugMode)
            Log.d("playerScore_correct", "正確率：" + correct + "\n" + "分數：" + new_score);

    }

    private void setPlayerEffect(int listOrder, int mac_count) {
        // Rows are panel numbers, with row 0 a copy of row 1; columns are detection levels 0 to 5,
        // with columns 0 and 1 alike. Out-of-range values throw.
        int[][] effectImage = {
                {R.mipmap.spoz_green, R.mipmap.spoz_green, R.mipmap.excellent_green, R.mipmap.perfect_green
                        , R.mipmap.great_green, R.mipmap.good_green},
                {R.mipmap.spoz_green, R.mipmap.spoz_green, R.mipmap.excellent_green, R.mipmap.perfect_green
                        , R.mipmap.great_green, R.mipmap.good_green},
                {R.mipmap.spoz_blue, R.mipmap.spoz_blue, R.mipmap.excellent_blue, R.mipmap.perfect_blue,
                        R.mipmap.great_blue, R.mipmap.good_blue},
                {R.mipmap.spoz_orange, R.mipmap.spoz_orange, R.mipmap.excellent_orange, R.mipmap.perfect_orange
                        , R.mipmap.great_orange, R.mipmap.good_orange},
                {R.mipmap.spoz_purple, R.mipmap.spoz_purple, R.mipmap.excellent_purple, R.mipmap.perfect_purple
                        , R.mipmap.great_purple, R.mipmap.good_purple}
        };
        if (MyVariable.deBugMode) Log.d(TAG, "0618 setPlayerEffect");
        // 前一個效果動畫還在播放時不顯示新的
        Animation animationSet = effectWord.getAnimation();
        // A finished animation stays attached but reports hasEnded, so a new effect may start
        // then.
        if (animationSet != null) {
            if (!animationSet.hasEnded()) {
                return;
            }
        }

        // Example: panel 2 at level 3 shows R.mipmap.perfect_blue.
        effectWord.setImageResource(effectImage[listOrder][mac_count]);
        effectWord.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anizoom);
        effectWord.startAnimation(animation);
        // The listener hides the word when the zoom ends.
        animation.setAnimationListener(new ZoomAniListener());
    }


    @Override
    public void UpdateActionDetect(int DetectResult, String mac) {
        if (MyVariable.deBugMode) Log.d(TAG, "0520 UpdateActionDetect");
        // Detections are scored only while playing.
        if (isPlay) {
            setPlayerScore(DetectResult, mac);
        }
    }

    @Override
    public void UpdateDisconnectDetect(String mac) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + mac);
        // Status 0 shows the black overlay on the sensor's panel; status 1 hides it.
        SetConnectStatus(mac, 0);
    }

    @Override
    public void UpdateConnectDetect(String mac) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "0520 UpdateDisconnectDetect mac=" + mac);
        // A reconnect hides the black overlay again.
        SetConnectStatus(mac, 1);
    }

    private void SetConnectStatus(String Mac, int status) {

        // The panel is chosen from the order found for the MAC; any order outside 1 to 4 changes
        // nothing.
        int orinnal = Global.getOrderByMac(Mac);
        ImageView tblack_iv = null;
        switch (orinnal) {
            case 1:
                tblack_iv = p1black_iv;
                break;
            case 2:
                tblack_iv = p2black_iv;
                break;
            case 3:
                tblack_iv = p3black_iv;
                break;
            case 4:
                tblack_iv = p4black_iv;
                break;
            default:
                break;
        }

        if (tblack_iv == null) return;

        if (status == 0) {
            tblack_iv.setVisibility(android.view.View.VISIBLE);
        } else {
            tblack_iv.setVisibility(android.view.View.GONE);
        }

    }

    //endregion

    //region void Listener
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (MyVariable.deBugMode) Log.d(TAG, "20240327 onCompletion");
        // The flag only takes effect on currentSecRun's next tick, so the session ends up to a
        // second later.
        PlayOnCompletion = true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int info, int arg) {
        // Shows the buffering indicator between the player's buffering start and end events.
        switch (info) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                buffering_ll.setVisibility(android.view.View.VISIBLE);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                buffering_ll.setVisibility(android.view.View.GONE);
                break;
        }
        // Returning false reports the event as not handled.
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (MyVariable.deBugMode)
            Log.d("play_buffer", "buffer:" + percent);
        // The percent goes to the handler as message 10, which logs it.
        Message msg = new Message();
        msg.what = 10;
        msg.arg1 = percent;
        mHnadler.sendMessage(msg);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returning false reports the error as not handled here.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Playback starts as soon as the stream is ready; the prepare countdown later calls
        // startPlay, which starts it again.
        mp.start();
    }

    //endregion

    private void updatePlayerScore(int listOrder, int score) {
        // Writes the score into panel 1 to 4 and redraws its bar; other values are ignored.
        switch (listOrder) {
            case 1:
                p1score_tv.setText("" + score);
                drawScore(1, score);
                break;
            case 2:
                p2score_tv.setText("" + score);
                drawScore(2, score);
                break;
            case 3:
                p3score_tv.setText("" + score);
                drawScore(3, score);
                break;
            case 4:
                p4score_tv.setText("" + score);
                drawScore(4, score);
                break;
        }
    }

    /**
     * Draws a filled bar in the player's color whose length is score/400 of the full width.
     */
    private void drawScore(int player_index, int score) {

        ImageView player_score_iv = null;

        Paint score_paint = new Paint();
        score_paint.setAntiAlias(true);
        score_paint.setStyle(Paint.Style.FILL);
        // Unknown panel numbers return before any bitmap is made.
        switch (player_index) {
            case 1:
                player_score_iv = p1score_iv;
                score_paint.setColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                player_score_iv = p2score_iv;
                score_paint.setColor(getResources().getColor(R.color.colorP2));
                break;
            case 3:
                player_score_iv = p3score_iv;
                score_paint.setColor(getResources().getColor(R.color.colorP3));
                break;
            case 4:
                player_score_iv = p4score_iv;
                score_paint.setColor(getResources().getColor(R.color.colorP4));
                break;
            default:
                return;
        }

        //score size:400, percent
        float score_percent = (float) score / (float) 400;

        // For example, with width200 at 400 a score of 100 gives 0.25 and a bar 100 wide, before
        // MRA_spTopx.
        float score_width =  width200 * score_percent;
        // The bitmap is the full bar size; scores above 400 run past its edge and the canvas clips
        // them.
        Bitmap bitmap = Bitmap.createBitmap((int) MRA_spTopx(this, width200), (int) MRA_spTopx(this, height35), Bitmap.Config.ARGB_8888);
        Canvas score_canvas = new Canvas(bitmap);
        // The float width is cut to an int before MRA_spTopx is applied.
        score_width = MRA_spTopx(this, (int) score_width);
        float score_height = MRA_spTopx(this, height35);
        RectF rc_score = new RectF(0, 0, score_width, score_height);
        // The bar starts 40 px in from the left edge.
        rc_score.offset(40, 0);
        score_canvas.drawRect(rc_score, score_paint);

        player_score_iv.setImageDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Hides the effect word once its zoom animation finishes.
     */
    private class ZoomAniListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            effectWord.setVisibility(View.GONE);
        }

    }

    /**
     * Created with the thread that builds the activity, which is the main thread, so messages are
     * handled there.
     */
    private Handler mHnadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10://緩衝進度
                    Log.w("Buffer", "緩衝進度： " + msg.arg1);
                    break;
                // Message 100 logs the text of the attached object.
                case 100:
                    Log.w("Buffer", "網速： " + msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };


    //region 開局前倒數的事件
    private PrepareTrainingRelativeLayout.OnPrepareFinishListener prepareFinishListener = new PrepareTrainingRelativeLayout.OnPrepareFinishListener() {
        // The countdown is over: playback starts and InCountDown is cleared, so back presses now
        // pause instead of leaving.
        @Override
        public void onFinish() {
            InCountDown = false;
            itemView.setVisibility(View.GONE);
            currentSecRun.run();
            isPlay = true;

            pauseFrameLl.setVisibility(View.GONE);
            pauseIv.setFocusable(true);
            pauseIv.requestFocus();

            // Set before startPlay so pause taps routed to onViewClicked are ignored from now on.
            autoPalyVideo = true;
            startPlay();
        }

        @Override
        public void onCancel() {
            // Cancelling the countdown stops the sensors and leaves; here the "historyAdapter"
            // origin also returns to history.
            Global.setStopSensor();
            switch (from) {
                case "favorite":
                    goFavorite();
                    break;
                case "history":
                case "historyAdapter":
                    goHistory();
                    break;
                case "profile":
                    goProfile();
                    break;
                case "detect":
                    goDetect();
                    break;
                default:
                    goMain();
                    break;
            }
        }
    };
    //endregion

    //region 顯示每隔1秒執行前的丟入執行緒
    Handler currentSecHandler = new Handler();
    /**
     * Once set in onFinish it stays true for the rest of this activity.
     */
    private boolean autoPalyVideo = false;
    /**
     * Once-a-second tick: reads the play position, updates the countdown and decides whether the
     * session has ended.
     */
    Runnable currentSecRun = new Runnable() {
        @Override
        public void run() {
            // Set on every tick so drawTimeArc and onCurrentSecond always have the video length.
            videoTime = videoDataList.get(0).getVideoTime();
            isPlay = true;
            // This replaces the click listener ButterKnife bound for pause_iv, so from the first
            // tick on its taps toggle between stopPlay and startPlay.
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

            // The tick already runs on the main thread, so this runs onCurrentSecond at once and
            // duration is current for the check below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCurrentSecond();
                }
            });

            // For example, with videoTime 180 and a position of 179 s, duration is 1 and the
            // session ends once the recording is ready.
            if (duration <= 1 && liveVideoOK) {
                if(MyVariable.deBugMode) Log.d(TAG, "20240327 duration="+duration+",liveVideoOK="+liveVideoOK);
                currentSecHandler.removeCallbacks(currentSecRun);
                showFinishAnim();
            } else if (PlayOnCompletion) {//影片播放結束
                if(MyVariable.deBugMode) Log.d(TAG, "20240327 PlayOnCompletion="+PlayOnCompletion);
                // Removing the callbacks before finishing keeps an earlier posting from running
                // another tick.
                currentSecHandler.removeCallbacks(currentSecRun);
                showFinishAnim();
            } else {
                // No end yet, so the next tick runs in one second.
                currentSecHandler.postDelayed(this, 1000);
            }
        }
    };
    //endregion


    //region 等待影片播放結束顯示結束動畫畫面
    private void showFinishAnim() {
        if(MyVariable.deBugMode) Log.d(TAG, "20240327 showFinishAnim");

        // Resets the multiplayer state and fades the finish frame in over 5 seconds.
        Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
        AlphaAnimation init = new AlphaAnimation(0, 1);
        init.setFillEnabled(true);
        init.setFillAfter(true);
        init.setDuration(5000);
        init.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(MyVariable.deBugMode) Log.d(TAG, "20240327 onAnimationStart");
                // Saving and navigation start when the fade starts, not when it ends; detect mode
                // saves no history.
                if (from.equals("detect")) {
                    saveDetectRecord();
                } else {
                    saveWorkoutRecord();
                }
            }

            @Override//結束動畫播完後show出Finish的字樣
            public void onAnimationEnd(Animation animation) {
                finishTv.setVisibility(View.VISIBLE);
                if (MyVariable.deBugMode)
                    Log.d("測試1129", "onAnimationEnd");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The animation runs on the finish frame, and its listener starts the save.
        finishFrameRl.startAnimation(init);
    }
    //endregion


    private void onCurrentSecond() {
        // Whole seconds played, from the player position in milliseconds; for example, 65,400 ms
        // gives 65.
        long complete = streamingPlayer.getCurrentDuration() / 1000;
        // Remaining seconds; for example, videoTime 300 minus 65 gives 235, shown as "03:55".
        duration = (int) videoTime - (int) complete;
        if (MyVariable.deBugMode)
            Log.d("測試1126", "onCurrentSecond=" + complete);
        if (MyVariable.deBugMode)
            Log.d("測試1126", "videoTime=" + videoTime);
        if (MyVariable.deBugMode)
            Log.d("測試1126", "duration=" + duration);
        setDuration(duration);
        drawTimeArc();
    }

    @Override
    protected void onPause() {
        // Stops only the tick loop; isPlay and the stream are left to stopPlay, which onStop
        // calls.
        currentSecHandler.removeCallbacks(currentSecRun);
        super.onPause();
    }

    //region 返回主頁的Function

    private void goMain() {
        // Stops the sensors before leaving; an open daily task pauses it and returns to the topic
        // menu with a STOP state.
        Global.setStopSensor();

        if (Parameter.IsOpenDailyTask()) {
            Parameter.MidwayPause();
            Intent mainIntent = new Intent(TrainingStreamingActivity.this, TopicMenuActivity.class);
            mainIntent.putExtra("Daily", Parameter.DailyState.STOP);
            startActivity(mainIntent);
            finish();
        } else {
            // Outside TOP mode, MainActivity reopens on the same video type and title; in TOP mode
            // the activity just finishes.
            if (!Global.IsTOP) {
                Intent mainIntent = new Intent(TrainingStreamingActivity.this, MainActivity.class);
                mainIntent.putExtra("videoType", videoType);
                mainIntent.putExtra("titleName", titleName);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                startActivity(mainIntent);
            }
            finish();
        }
    }

    /**
     * Opens the favorites screen and closes this one.
     */
    private void goFavorite() {
        Intent mainIntent = new Intent(TrainingStreamingActivity.this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Opens the history screen and closes this one.
     */
    private void goHistory() {
        Intent mainIntent = new Intent(TrainingStreamingActivity.this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(mainIntent);
        finish();
    }

    private void goProfile() {
        Global.setStopSensor();
        Intent profile = new Intent(this, ProfileActivity.class);
        // Stops the sensors and opens the profile with the sport-goal extra set.
        profile.putExtra("SPORT_GOAL", true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(profile);
        finish();
    }

    private void goDetect() {
        // Keeps the BLE links up only while Global.BLERecordflag is set.
        if (!Global.BLERecordflag) {
            Global.DisconnectAllBLE();
        }
        Intent mainIntent = new Intent(TrainingStreamingActivity.this, MineDetectActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(mainIntent);
        finish();
    }

    final void goTrainingResult() {
        // Resets the game clock so a new session starts under the one-second gate again.
        Global.VideoTime = 0;

        Global.setStopSensor();
        // One player goes to TrainingResultActivity with the saved training code; more players go
        // to TrainingResultPK without it.
        if (player == 1) {//單人
            Intent i = new Intent(TrainingStreamingActivity.this, TrainingResultActivity.class);
            i.putExtra("data", videoDataList);
            i.putExtra("from", from);
            i.putExtra("videoType", videoType);
            i.putExtra("titleName", titleName);
            // Sends the base record's code, which saveWorkoutRecord may have advanced when that
            // record was slot 0.
            i.putExtra("trainCode", historyData.getTrainingCode());
            i.putExtra("is_detect", isDetect);
            if (isDetect) {
                i.putExtra("detect_name_list", detectVideosName);
                i.putExtra("nowDetectLocal", nowDetectLocal);
            }

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(i);
            finish();
        } else {//多人
            // The multiplayer result screen gets the routing and detect extras but no training
            // code.
            Intent i = new Intent(TrainingStreamingActivity.this, TrainingResultPK.class);
            i.putExtra("data", videoDataList);
            i.putExtra("from", from);
            i.putExtra("videoType", videoType);
            i.putExtra("titleName", titleName);
            i.putExtra("is_detect", isDetect);
            if (isDetect) {
                i.putExtra("detect_name_list", detectVideosName);
                i.putExtra("nowDetectLocal", nowDetectLocal);
            }

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void setBackPageClick() {
        // During the countdown, back cancels the prepare view, stops the sensors and leaves by
        // origin.
        if (InCountDown) {
            if (prepareTraining != null) prepareTraining.setBackClick();
            Global.setStopSensor();
            switch (from) {
                case "favorite":
                    goFavorite();
                    break;
                case "history":
                    goHistory();
                    break;
                case "profile":
                    goProfile();
                    break;
                case "detect":
                    goDetect();
                    break;
                default:
                    goMain();
                    break;
            }
            return;
        }

        // While playing, back only pauses; a second back press then leaves the screen.
        if (isPlay) {
            if (MyVariable.deBugMode)
                Log.d(TAG, "20240327 isPlay");
            stopPlay();
            return;
        }
        // Paused or finished: return to the originating screen, or to main for any other origin.
        switch (from) {
            case "favorite":
                goFavorite();
                break;
            case "history":
                goHistory();
                break;
            case "profile":
                goProfile();
                break;
            case "detect":
                goDetect();
                break;
            default:
                goMain();
        }
    }
    //endregion

    //region WebCam
    private void initSurfaceView() {
        // The focus listeners highlight the exit and play buttons for remote-control navigation.
        exit_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    exit_tv.setBackgroundResource(R.drawable.shape_traing_focus_button);
                } else {
                    exit_tv.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        play_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    play_tv.setBackgroundResource(R.drawable.shape_traing_focus_button);
                } else {
                    play_tv.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        //region Load LiveVideo's bollean
        MemberDataDB memberDataDB = new MemberDataDB(this);
        // The member's settings decide whether the front camera records the session.
        SettingData settingData = memberDataDB.getSettingData(currentMember.getId());
        memberDataDB.close();
        if (MyVariable.deBugMode) Log.d("1126", "isLive=" + settingData.isLiveVideo());
        if (MyVariable.deBugMode) Log.d("1126", "" + currentMember.getId());

        isliveVideo = settingData.isLiveVideo();
        if (isliveVideo) {
            // The preview is given the timestamp and the video length; when it reports ready, it
            // starts recording through gravarVideo.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraPreview = new CameraPreview(getApplicationContext(), timeStamp, videoDataList.get(0).getVideoTime(), camera,
                    new CameraPreview.CameraPreviewListener() {
                        @Override
                        public void exec() {
                            //開啟錄影
                            cameraPreview.gravarVideo(new CameraPreview.CameraPreviewListener() {

                                @Override
                                public void exec() {
                                    if (MyVariable.deBugMode)
                                        Log.d("測試exec", "exec");
                                    // End-of-video detection is allowed only once recording has
                                    // reported that it started.
                                    liveVideoOK = true;
                                }
                            });
                        }
                    });
            // Keeps the camera preview drawn above the video surface.
            cameraPreview.setZOrderMediaOverlay(true);
            frameLayout.addView(cameraPreview);
        } else {
            // Without recording, the session may end at once and the camera frame is hidden.
            liveVideoOK = true;
            frameLayout.setVisibility(View.GONE);
            webCamLl.setBackground(null);
        }
        //endregion


        //region TOP與OTT模式
        if (Global.IsTOP || Global.IsOTT) {
            // INVISIBLE hides the error layout but keeps its space in the layout.
            error_l.setVisibility(View.INVISIBLE);
        }
        //endregion


    }

    //endregion

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so audio-service lookups return the application context's
        // AudioManager, not one tied to this activity.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }
}
