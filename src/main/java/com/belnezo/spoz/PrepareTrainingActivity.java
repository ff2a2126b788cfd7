/*
 * Shows a three-second countdown with a looping frame animation over a blurred frame of the chosen
 * video, then passes the same intent on to a training screen. initParam, run from onCreate, reads
 * the extras into fields. onStart starts the timer and resumes the animation, and onStop cancels
 * and pauses them. When the countdown reaches zero, the activity chooses the training class from
 * Global flags, writes the stored values back into the intent, starts it and finishes. The back
 * button instead stops sensors and returns to a page chosen by the from extra.
 */
package com.belnezo.spoz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mrwang.imageframe.ImageFrameHandler;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.CustomImageFrameView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PrepareTrainingActivity extends BaseActivity {
    /**
     * Frame ids played in array order by the ImageFrameHandler, which loops back to the first
     * after the last.
     */
    private static final int[] ANIM_DRAWABLE = new int[]{
            R.mipmap.comp_1_00000,
            R.mipmap.comp_1_00001,
            R.mipmap.comp_1_00002,
            R.mipmap.comp_1_00003,
            R.mipmap.comp_1_00004,
            R.mipmap.comp_1_00005,
            R.mipmap.comp_1_00006,
            R.mipmap.comp_1_00007,
            R.mipmap.comp_1_00008,
            R.mipmap.comp_1_00009,
            R.mipmap.comp_1_00010,
            R.mipmap.comp_1_00011,
            R.mipmap.comp_1_00012,
            R.mipmap.comp_1_00013,
            R.mipmap.comp_1_00014,
            R.mipmap.comp_1_00015,
            R.mipmap.comp_1_00016,
            R.mipmap.comp_1_00017,
            R.mipmap.comp_1_00018,
            R.mipmap.comp_1_00019,
            R.mipmap.comp_1_00020,
            R.mipmap.comp_1_00021,
            R.mipmap.comp_1_00022,
            R.mipmap.comp_1_00023,
            R.mipmap.comp_1_00024,
            R.mipmap.comp_1_00025,
            R.mipmap.comp_1_00026,
            R.mipmap.comp_1_00027,
            R.mipmap.comp_1_00028,
            R.mipmap.comp_1_00029
    };

    @BindView(R.id.image_frame)
    CustomImageFrameView imageFrame;
    @BindView(R.id.thumb_iv)
    ImageView thumbIv;
    @BindView(R.id.countdown_tv)
    TextView countdownTv;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    /**
     * At most one Timer is live at a time, because startTimer cancels any previous one first.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown. It is changed only inside the UI-thread block of the timer
     * task.
     */
    private int countdown;
    private Intent intent;
    private boolean IsCourse;           //是否選到課程模式
    private boolean IsNoBluetooth = false;//是否以無藍芽模式進入
    private String from;
    /**
     * Animation handler. It stays null until the posted block in initAnimation runs, and it is
     * never set when there are no videos, so onStart and onStop check it.
     */
    private ImageFrameHandler build;
    private int player;
    private String videoType;
    private String titleName;
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    private String bodyPart = "";
    private boolean isDetect = false;
    /**
     * The detect list and index are only passed through to the next screen, and only when isDetect
     * is true.
     */
    private ArrayList<String> detectVideosName = new ArrayList<>();
    private int nowDetectLocal = 0;

    private String TAG = "BluetoothMoreBodyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MyVariable.deBugMode) Log.d(TAG, "onCreate()");

        setContentView(R.layout.activity_prepare_training);
        ButterKnife.bind(this);

        setPageName(pageName.PrepareTrainingActivity);

        initParam();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (MyVariable.deBugMode) Log.d(TAG, "onStart()");

        startTimer();

        if (null != build) {
            build.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (MyVariable.deBugMode) Log.d(TAG, "onStop()");

        cancelTimer();

        if (null != build) {
            build.pause();
        }
    }

    /**
     * 初始化參數
     */
    @Override
    protected void initParam() {
        if (MyVariable.deBugMode) Log.d(TAG, "initParam()");

        MyVariable.SpozStatus = 2;

        intent = this.getIntent();
        IsCourse = this.getIntent().getBooleanExtra("IsCourse", false);
        // The video list comes from the serializable data extra. The size check below decides
        // whether anything can be played.
        videoDataList = (ArrayList<VideoData>) cast(intent.getSerializableExtra("data"));
        player = intent.getIntExtra("player", 1);
        from = intent.getStringExtra("from");
        videoType = intent.getStringExtra("videoType");
        titleName = intent.getStringExtra("titleName");
        bodyPart = intent.getStringExtra("bodyPart");
        isDetect = intent.getBooleanExtra("is_detect", false);
        // The detect extras are read only in detect mode and otherwise keep their empty defaults.
        // IsDetectMode later turns off the community branch in the timer.
        if (isDetect) {
            IsDetectMode = true;
            detectVideosName = intent.getStringArrayListExtra("detect_name_list");
            nowDetectLocal = intent.getIntExtra("nowDetectLocal", 0);
        }

        // A missing or empty bodyPart falls back to Hand. For example, an intent without the extra
        // forwards bodyPart=Hand to the training screen.
        if(bodyPart == null) {
            bodyPart = "Hand";
        } else if(bodyPart.contentEquals("")) {
            bodyPart = "Hand";
        }

        IsNoBluetooth = intent.getBooleanExtra("noBle", false);

        // With no videos, a record with timestamp "0" for this videoType is stored and a
        // cannot-play alert is shown. The early return skips the blur and the animation, so build
        // stays null.
        if (videoDataList.size() <= 0) {
            if (MyVariable.deBugMode) Log.d(TAG,"20250106 Pr GroupVideoTimestampData insertData");

            GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
            groupVideoTimestampData.setTimesTamps("0");
            groupVideoTimestampData.setVideoType(videoType);

            GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(this);
            groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
            groupVideoTimestampDataDB.close();

            MyAlert.showCannotPlayAlert(this);
            return;
        }

        // Blurs a frame taken from the first video's raw source into the thumbnail behind the
        // countdown.
        AppHelper.blurry(PrepareTrainingActivity.this, AppHelper.getVideoFrameBitmap(PrepareTrainingActivity.this, videoDataList.get(0).getVideoRaw()),thumbIv);
        initAnimation();

        // Outside TOP mode, the back image cannot take focus.
        if (!Global.IsTOP) {
            back_iv.setFocusableInTouchMode(false);
            back_iv.setFocusable(false);
        }
    }

    /**
     * 初始化動畫
     */
    private void initAnimation() {
        if (MyVariable.deBugMode) Log.d(TAG, "initAnimation()");

        // Posting waits until imageFrame has been laid out, so getHeight returns its measured
        // height. The width is then set equal to it to make the frame square, e.g. 300 px high
        // gives 300 px wide.
        imageFrame.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = imageFrame.getLayoutParams();
                params.width = imageFrame.getHeight();
                if (MyVariable.deBugMode) Log.d("========", "height = " + imageFrame.getHeight());
                imageFrame.setLayoutParams(params);
                // post already runs on the UI thread, so this block runs immediately rather than
                // being queued.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler loops forever and keeps decoded frames in an LRU cache, so
                        // repeated loops avoid decoding the frames again.
                        build = new ImageFrameHandler
                                .ResourceHandlerBuilder(getResources(), ANIM_DRAWABLE)
                                .setLoop(true)
                                .openLruCache(true)
                                .build();

                        imageFrame.startImageFrame(build);
                        build.start();
                    }
                });
            }
        });
    }

    /**
     * 開始計時器
     */
    private void startTimer() {
        if (MyVariable.deBugMode) Log.d(TAG, "startTimer()");

        cancelTimer();

        // The first tick fires after 1000 ms and then every 1000 ms. The label shows 3, then 2,
        // then 1, and on the third tick countdown reaches 0 and navigation starts, about three
        // seconds after onStart.
        countdown = 3;
        countdownTv.setText(String.valueOf(3));

        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the counter and the label are
                // touched only inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdown--;

                        if (countdown <= 0) {
                            // Cancelling first stops any further tick from firing after navigation
                            // has begun.
                            cancelTimer();

                            // Community mode goes to the community screen unless detect mode is
                            // on. Otherwise TOP or OTT selects the streaming player, and anything
                            // else selects the local player.
                            if (Global.IsCommunity30 && (!IsDetectMode))
                            {
                                intent.setClass(PrepareTrainingActivity.this, TrainingActivityCommunity.class);
                                intent.putExtra("noBle", IsNoBluetooth);
                            }
                            else
                            {
                                //TOP or 線上影片 OTT
                                if (Global.IsTOP || Global.IsOTT)
                                {
                                    //線上影片
                                    intent.setClass(PrepareTrainingActivity.this, TrainingStreamingActivity.class);
                                }
                                else
                                {
                                    //本地影片
                                    intent.setClass(PrepareTrainingActivity.this, TrainingLocalActivity.class);
                                }
                            }

                            // The incoming intent is reused, so any other extras it carried travel
                            // along. These puts overwrite its keys with the values normalised in
                            // initParam, e.g. the Hand fallback for bodyPart.
                            intent.putExtra("is_detect", isDetect);
                            if (isDetect) {
                                intent.putExtra("detect_name_list", detectVideosName);
                                intent.putExtra("nowDetectLocal", nowDetectLocal);
                            }
                            intent.putExtra("data", videoDataList);
                            intent.putExtra("from", from);
                            intent.putExtra("IsCourse", IsCourse);
                            intent.putExtra("titleName", titleName);
                            intent.putExtra("videoType", videoType);
                            intent.putExtra("player", player);
                            intent.putExtra("bodyPart", bodyPart);
                            startActivity(intent);
                            finish();
                            // return skips writing 0 to the label, since the activity is leaving.
                            return;
                        }
                        // For countdown values 2 and 1, only the label changes and the timer keeps
                        // running.
                        countdownTv.setText(String.valueOf(countdown));
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * 取消計時器
     */
    private void cancelTimer() {
        // The null check makes repeat calls from startTimer, onStop and exit harmless once the
        // timer is gone.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    @OnClick(R.id.back_iv)
    public void onViewClicked(View view) {
        exit();
    }

    /**
     * Reads the offline setting of the current member. The database is closed before the value is
     * returned.
     */
    private Boolean isOffline() {
        MemberDataDB memberDataDB = new MemberDataDB(this);
        SettingData settingData = memberDataDB.getSettingData(memberDataDB.getCurrentMember().getId());
        memberDataDB.close();
        return settingData.isOffline();
    }

    /**
     * 離開並依來源回到對應頁面
     */
    private void exit() {
        // Stopping the sensors and cancelling the timer before leaving keeps the countdown from
        // launching training after the user backs out.
        Global.setStopSensor();
        cancelTimer();

        //依來源決定要去哪個頁面
        switch (from) {
            case "historyAdapter":
            case "history":
                goHistory();
                break;
            case "detect":
                goDetect();
                break;
            case "profile":
                goProfile();
                break;
            case "favorite":
                goFavorite();
                break;
            default:
                goMain();
        }
    }

    /**
     * 回到首頁
     */
    private void goMain() {
        // When a daily task is open, the task is paused and DailyTask is opened in the STOP state
        // instead of the main page.
        if(Parameter.IsOpenDailyTask()){
            Parameter.MidwayPause();

            Intent intent = new Intent(PrepareTrainingActivity.this, DailyTask.class);
            intent.putExtra("Daily", Parameter.DailyState.STOP);
            finish();
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            finish();
            startActivity(intent);
        }
        // The fade transition is applied once, after whichever branch started its activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 去個人資料
     */
    private void goProfile() {
        Intent intent = new Intent(PrepareTrainingActivity.this, ProfileActivity.class);
        intent.putExtra("SPORT_GOAL", true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * 去檢測列表
     */
    private void goDetect() {
        // All BLE connections are dropped unless the recording flag is set, before the detect list
        // opens.
        if (!Global.BLERecordflag) Global.DisconnectAllBLE();

        Intent intent = new Intent(PrepareTrainingActivity.this, MineDetectActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * 去歷史紀錄
     */
    private void goHistory() {
        Intent intent = new Intent(this, HistoryActivity.class);
        finish();
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 去最愛頁面
     */
    private void goFavorite() {
        Intent intent = new Intent(this, FavoriteActivity.class);
        finish();
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
