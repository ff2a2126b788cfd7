/*
 * Shows the results of a multi-player training session as a paged list and then leads the group to
 * the next step. onCreate binds views and calls initParam. initParam reads the launch extras,
 * works out the page count at ten players per page, registers a receiver for ranking broadcasts
 * and starts the CSV upload for this trainCode. In daily-task or offline-course mode it also
 * records progress and loads motion features for the next video. onStart builds the pages after a
 * one-second delay, then calls nextVideo, which starts a countdown toward the next video, and
 * clears IsLock, which until then blocks the replay, back and share clicks. Every exit path
 * unregisters the receiver and finishes this activity after starting the next screen.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.ResultCommunityPagerAdapter;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.GameFinishDialog;
import com.belnezo.spoz.base.GameNextDialog;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.OfflineCourseDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.StringAnalysis;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.BaseUtils;
import util.DownloadUtil;

/**
 * Several helpers used below, such as getConfig, getNetworkState, cast, getSystemTable,
 * checkTableContract and setCloseAndJumpOtherApp, are not declared here and so come from the
 * superclass chain; initParam, setBackPageClick and setUpdateSchedule override its hooks.
 */
public class TrainingResultActivityCommunity extends BaseActivity {
    private static final String TAG = TrainingResultActivityCommunity.class.getSimpleName();
    private int nowPage = 1;
    /**
     * Number of result pages, computed in initParam as the ceiling of the bound player count
     * divided by ten, then read by onStart to build pages and by the page listener to place the
     * arrows.
     */
    private int maxPage = 1;

    private String from;
    private String videoType;
    private String titleName;
    /**
     * Session identifier from the launching intent, 0 when the extra is absent, passed on to the
     * CSV upload service.
     */
    private long trainCode = 0;

    /**
     * Used only for getSort in onStart; the player list itself is read through static
     * GlobalCommunity calls.
     */
    private GlobalCommunity gCommunity;

    @BindView(R.id.share_view)
    View shareView;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.LeftPage)
    LinearLayout LeftPage;
    @BindView(R.id.RightPage)
    LinearLayout RightPage;
    @BindView(R.id.txtREngineer)
    TextView txtREngineer;
    @BindView(R.id.next_video_ll)
    LinearLayout nextVideoLl;
    @BindView(R.id.next_video_tv)
    TextView nextVideoTv;
    @BindView(R.id.next_iv)
    ImageView next_iv;

    /**
     * Video queue for the session: index 0 is the video just trained and index 1 is the next one;
     * isGoTraining pops the head before training continues.
     */
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    /**
     * Pages handed to the ViewPager adapter, one per group of ten players, filled once in onStart.
     */
    private List<TrainingResultActivityCommunityView> pageList = new ArrayList<>();
    private ArrayList<ThirtyAI_RawData> rawDataDBArrayList = new ArrayList<>();

    private MyBroadcastReceiver receiver;
    private ReDownloadVideoDialog reDownloadVideoDialog;
    @BindView(R.id.replay_tv)
    TextView replayTv;
    @BindView(R.id.share_iv)
    ImageView share_iv;
    private boolean IsNoBluetooth = false;
    /**
     * Stays true until onStart has attached the pager adapter, so replay, back and share taps do
     * nothing while scores are still being laid out.
     */
    private boolean IsLock = true;
    /**
     * Set by nextVideo when the second queue entry is null; the countdown runnable then stops
     * rescheduling itself and hides the next-video banner.
     */
    private boolean IsVideoRemove = false;
    /**
     * onStart can run again after the share chooser or another screen returns, so this flag keeps
     * the pages from being built and added a second time.
     */
    private boolean pagesPosted = false;
    /**
     * Fields each feature sample must have: one time value, three gyro values and three g-sensor
     * values.
     */
    private static final int SENSOR_DATALENGH = 7;
    private static final int SHARE_REQUEST_CODE = 2018;
    /**
     * Static, so every instance shares them; getCharacteristic fills them and updateFeature hands
     * the same arrays to every bound player.
     */
    private static  float[] timeData;
    private static  double[] gyroData;
    private static  double[] gsensorData;
    /*宣告Handler*/

    Handler mHandler;

    /**
     * Countdown seconds. The first run lowers 16 to 15, so the banner shows 15 down to 0 and
     * isGoTraining fires on the run after 0, about 16 seconds after nextVideo posts the runnable.
     */
    int count = 16;

    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;


    /**
     * Ticks once a second on mHandler, updating the "next training" label, and moves on to the
     * next video when the count is used up.
     */
    final Runnable runnable = new Runnable(){
        public void run() {
            if(MyVariable.deBugMode){
                Log.d(TAG,"20240613 mHandler() count="+count);
            }
            if ( count > 0) {
                //將count-1
                count--;
                String vc = String.valueOf(count);
                nextVideoTv.setText(vc + " " + getString(R.string.word_nexttraining));
                // Rescheduling only while a next video exists keeps the countdown from reaching
                // isGoTraining for a removed entry.
                if(!IsVideoRemove){
                    //跑下一輪
                    mHandler.postDelayed(runnable, 1000);

                }
                else {
                    nextVideoLl.setVisibility(View.GONE);
                }

            } else {
              // The count reached 0 on the previous tick, so the session advances to the next
              // queued video.
              isGoTraining();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(MyVariable.deBugMode)Log.d(TAG,"20240602 onCreate");

        setContentView(R.layout.activity_training_result_community);


        // Must come before initParam, which already touches the bound views replayTv, share_iv,
        // LeftPage, RightPage and txtREngineer.
        ButterKnife.bind(this);

        gCommunity = new GlobalCommunity();

        initParam();
        initMenuPageView();
    }

/**
 * Sends the CalculateNow action with this session's trainCode to the upload service; it is called
 * once per initParam.
 */
private void startUploadCsv(){
    if(MyVariable.deBugMode)Log.d(TAG,"20240817 startUploadCsv()");
    Intent csvIntent = new Intent(this, UploadCSVFilesIntentService.class);
    csvIntent.setAction("CalculateNow");
    csvIntent.putExtra("trainCode", trainCode);
    startService(csvIntent);
}

    @Override
    protected void onStart() {
        super.onStart();
        if(MyVariable.deBugMode)Log.d(TAG,"20240602 onStart");
        // Only the first onStart of this instance builds pages.
        if (pagesPosted) return;
        pagesPosted = true;

        // Shows the score-calculation progress state; setCompletingRun in the UI runnable below
        // ends it once the adapter is set.
        MyVariable.setStartingRun(getString(R.string.text_spoz_multiple_score_calculation),false,false,this);


        // The sorted list is taken once and shared by every page; each page also receives its own
        // index through setUpdateView.
        ArrayList<BindPlayerData> bindPlayerData = gCommunity.getSort();

        // The Handler is created on the main thread in onStart, so this delayed body and the
        // runOnUiThread block inside it both run on the main looper.
        new Handler().postDelayed(new Runnable(){
            public void run() {

                for (int i = 0; i < maxPage; i++) {
                    TrainingResultActivityCommunityView page = new TrainingResultActivityCommunityView(TrainingResultActivityCommunity.this);
                    page.setData(bindPlayerData);
                    page.setUpdateView(i);
                    pageList.add(page);
                    if(MyVariable.deBugMode) Log.d(TAG,"20240602 maxPage="+maxPage);
                }
                // With no bound players maxPage is 0, so no adapter is set, nextVideo is not
                // called and IsLock stays true.
                if(maxPage>0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setAdapter(new ResultCommunityPagerAdapter(pageList));
                            if(MyVariable.deBugMode) Log.d(TAG,"20240602 maxPage="+maxPage);
                            MyVariable.setCompletingRun();
                            // nextVideo runs only after the pages exist, so the countdown or the
                            // finish dialog appears over a filled result screen.
                            nextVideo();
                            IsLock = false;

                        }
                    });
                }
            }
        }, 1000);

    }

    /**
     * Keeps the arrow buttons in step with the pager. For example, with three pages, page 0 hides
     * the left arrow, page 2 hides the right arrow and page 1 shows both; a single page never
     * fires a change, so initParam's initial hiding stands.
     */
    private void initMenuPageView() {

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

                if (i == 0) {
                    LeftPage.setVisibility(View.INVISIBLE);
                    RightPage.setVisibility(View.VISIBLE);
                } else if (i == maxPage - 1) {
                    LeftPage.setVisibility(View.VISIBLE);
                    RightPage.setVisibility(View.INVISIBLE);
                } else {
                    LeftPage.setVisibility(View.VISIBLE);
                    RightPage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    protected void initParam() {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 initParam()");

        Intent intent = getIntent();
        videoDataList = (ArrayList<VideoData>) cast(intent.getSerializableExtra("data"));
        from = getIntent().getStringExtra("from");
        trainCode = intent.getLongExtra("trainCode", 0);

        videoType = getIntent().getStringExtra("videoType");
        titleName = getIntent().getStringExtra("titleName");
        IsNoBluetooth = getIntent().getBooleanExtra("noBle", false);

        // from must be present in the intent, because equals is called on it here and again in the
        // navigation methods.
        if (from.equals("historyAdapter")) {
            replayTv.setVisibility(View.GONE);
        } else {
            // In daily-task or offline-course mode the replay and share controls are hidden, since
            // the session is driven by the course sequence.
            if (Parameter.IsOpenDailyTask()||Parameter.getIsOfflineCourse()) { // 開啟DailyTask
                replayTv.setVisibility(View.GONE);
                share_iv.setVisibility(View.GONE);
            }
        }
        if (videoDataList.size() > 0){

            int vCode;
            // The video code normally comes from the first queued video; if that call throws, the
            // separate vCode extra is used instead.
            try{
                vCode = videoDataList.get(0).getVideoCode();
            }catch (Exception e){
                if(MyVariable.deBugMode) Log.e(TrainingResultActivity.class.getCanonicalName(),
                        e.getMessage().toString());
                vCode = (int)cast(intent.getSerializableExtra("vCode"));
            }

            // setOfflineDailyState runs before sendTraining because setWriteOfflineCourse reads
            // the daily state back when it builds an offline record; initFeature then prepares
            // motion features for the next queued video.
            if (Parameter.IsOpenDailyTask()||Parameter.getIsOfflineCourse()){ // 開啟DailyTask
                Parameter.setNowItemFinish();
                Parameter.setOfflineDailyState(vCode);
                sendTraining(vCode);
                initFeature();
            }
        }
        // Ceiling division into pages of ten: 23 players give 23/10 = 2 plus one for the remainder
        // 3, so 3 pages; 20 give exactly 2; 0 give 0.
        maxPage = (GlobalCommunity.getBindPlayerData().size()/10);
        if(GlobalCommunity.getBindPlayerData().size()%10!=0) {
            maxPage++;
        }
        // The pager starts on page 0, so there is no left arrow, and with at most one page there
        // is no right arrow either.
        LeftPage.setVisibility(View.INVISIBLE);
        if(maxPage <= 1 ){
            RightPage.setVisibility(View.INVISIBLE);
        }
        // Replay restarts training with the current queue, whose head is still the video just
        // finished; taps are ignored while IsLock is set.
        replayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IsLock){
                    return;
                }
                goTraining(videoDataList);
            }
        });

        // Ranking results arrive as ACTION_TrainingFinish broadcasts. Every exit path unregisters
        // the receiver and nulls it, so the null checks there prevent a second unregister.
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.belnezo.ACTION_TrainingFinish");
        registerReceiver(receiver, intentFilter);
        if (MyVariable.deBugMode) Log.d("UploadCSVFilesIntent", "trainCode:" + trainCode);
        startUploadCsv();

        // Fills the scan-count summary label once the player list is known.
        getMaxMinScanCount();
    }

    @Override
    public void setBackPageClick() {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 setBackPageClick()");

        if (from.equals("history")||from.equals("historyAdapter")) {
            goHistory();
        } else if (from.equals("favorite")) {
            goFavorite();
        } else {
            goMain();
        }
    }

    /**
     * Handles the back and share icons; both are ignored until the result pages are ready.
     */
    @OnClick({R.id.back_iv, R.id.share_iv})
    public void onViewClicked(View view) {
        if(IsLock){
            return;
        }
        switch (view.getId()) {
            case R.id.back_iv:
                if (from.equals("history")||from.equals("historyAdapter")) {
                    goHistory();
                } else if (from.equals("favorite")) {
                    goFavorite();
                } else {
                    goMain();
                }
                break;
            case R.id.share_iv:

                //用戶點擊我的成績分享按鈕
                AppHelper.saveCurrentImage(view, getExternalCacheDir()+"/training_share.jpg");
                File media = new File(getExternalCacheDir(),"training_share.jpg");
                // From Android N onward the file is shared as a content URI through the
                // FileProvider authority; older versions share a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpg");
                    Uri mediaUri = FileProvider.getUriForFile(this,"androidx.multidex.fileProvider",new File(getExternalCacheDir(),"training_share.jpg"));
                    shareIntent.putExtra(Intent.EXTRA_STREAM,mediaUri);
                    startActivityForResult(Intent.createChooser(shareIntent,"Share image using"),SHARE_REQUEST_CODE);
                }else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
                    startActivityForResult(Intent.createChooser(intent, "Share"), SHARE_REQUEST_CODE);
                }
                break;

        }
    }

    /**
     * Scans the bound players for the highest and lowest scan counts and puts them into the
     * engineer label. min equal to 0 marks "not yet set": counts 5, 9, 3 give min=max=5, then
     * max=9, then min=3, so the label shows 9 and 3.
     */
    private  void  getMaxMinScanCount(){

        if(MyVariable.deBugMode) Log.d(TAG,"20240613 getMaxMinScanCount()");
        // beaconTest
        int max = 0, min = 0;
        for (BindPlayerData data : GlobalCommunity.getBindPlayerData()) {
            if (min == 0) {
                min = data.getScanCount();
                max = min;
            } else {
                if (data.getScanCount() > max) {
                    max = data.getScanCount();
                } else if (data.getScanCount() < min) {
                    min = data.getScanCount();
                }
            }
        }
        if (MyVariable.deBugMode) Log.d("beaconTest", "result Max:"+max+"  Min:"+min);

        // Fills the %$MAX and %$MIN markers in the resource string with the two counts.
        String s = getString(R.string.text_scan_count_max_min)
                .replace("%$MAX", ""+max).replace("%$MIN", ""+min);
        txtREngineer.setText(s);
        // In simplified style a QR-code dialog is also shown; its click listener does nothing.
        if (getConfig().getSimplifyStyle()) {
            MyAlert.showNMNS_QRCode_dialog(TrainingResultActivityCommunity.this, new MyAlert.OnDialogClickListener() {
                @Override
                public void onDialogClick(View view, boolean number) {

                }
            });
        }
    }

    /**
     * Steps the pager forward one page; ViewPager clamps the index, so the last page stays put.
     */
    public void RightPage(View view) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    /**
     * Steps the pager back one page; at page 0 the clamped index leaves it in place.
     */
    public void LeftPage(View view) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    // BroadcastReceiver manager. BroadcastReceiver file is within this Class
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            addDialog(intent);
        }
    }
    /**
     * Builds the ranking popup from the broadcast's Ranking list. Only entries with in_ranking "1"
     * whose email matches a local member count; the email is encrypted first unless it is already
     * encoded, to match the stored key. Each match adds a line of the member's decoded name plus
     * the message with "s%" replaced by the rank; for example, ranks 3 and 7 give two lines. The
     * first match supplies the video code for the ranking page.
     */
    private void addDialog(Intent intent) {
        if(MyVariable.deBugMode)Log.d(TAG,"20240613 addDialog()");

        String Message = getResources().getString(R.string.Get_Ranking);
        String showText = "";
        String getVideoCode = "0";

        ArrayList<RankingDate> rankingDate = (ArrayList) intent.getSerializableExtra("Ranking");

        if (rankingDate == null||rankingDate.isEmpty()) {
            if(MyVariable.deBugMode)Log.d(TAG,"addDialog()"+" Ranking list is empty or null");
            return;
        }


        ArrayList<RankingDate> maxData = new ArrayList<>();
        if (rankingDate != null) {
            MemberDataDB mDB = new MemberDataDB(this);
            try {
                for (RankingDate getData : rankingDate) {
                    if(MyVariable.deBugMode)Log.d("SHOW", getData.getEmail() + "  " + getData.getRank());
                    if (getData.getIn_ranking().contentEquals("1")) {
                        String email;

                        if(MyVariable.getDataHaveEncode(getData.getEmail())) {
                            email = getData.getEmail();
                        }else {
                            email = ApiEncrypt.encryptData(getData.getEmail());
                        }
                        MemberData memberData = mDB.getMember(email);
                        if (memberData != null) {
                            maxData.add(getData);
                            String showMessage = memberData.getName_Decode();
                            if (showText.contentEquals("")) {
                                getVideoCode = getData.getVideo_code();
                                showText = showMessage + "    " + Message.replace("s%", getData.getRank());
                            } else {
                                showText = showText + "\n" + showMessage + "    " + Message.replace("s%", getData.getRank());
                            }
                        }
                    }
                }
            } finally {
                // The member DB is closed even if a lookup or encryption throws partway through
                // the loop.
                mDB.close();
            }
        }

        // Nothing is shown when no ranked entry matched a local member.
        if(!maxData.isEmpty())
            showRankingDialog(showText,getVideoCode);

    }

    /**
     * The positive button opens the ranking web page for the first matched video code at page 1,
     * but only while Global.wifiConnectedToHost is set; otherwise a no-network alert is shown.
     */
    private void showRankingDialog(String Message,String getVideoCode) {

        new AlertDialog.Builder(this)
                .setMessage(Message)
                .setPositiveButton(R.string.View_Ranking,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (MyVariable.deBugMode) Log.e("Tomo测试", "showMessage 1");

                                if (Global.wifiConnectedToHost) {
                                    Intent myWeb = new Intent(TrainingResultActivityCommunity.this, CommonWebViewActivity.class);
                                    Bundle makeGoRanking = new Bundle();
                                    // getVideoCode is parsed as an int, so it must hold a numeric
                                    // code.
                                    makeGoRanking.putInt("videoCode", Integer.parseInt(getVideoCode));
                                    makeGoRanking.putInt("PAGE", 1);
                                    if (MyVariable.deBugMode)
                                        Log.e("Tomo测试", "putVideoCode:" + getVideoCode);
                                    myWeb.putExtras(makeGoRanking);
                                    startActivity(myWeb);
                                } else {
                                    MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivityCommunity.this);
                                }
                            }
                        }
                )
                .setNegativeButton(R.string.cancel, null)
                .show();
    }



    /**
     * Reloads the queue from the intent and shows the next video, if any, with its picture and
     * countdown. Five built-in picture names map to mipmap resources; any other picture path is
     * decoded from the app files directory. Picture errors are only logged, so the countdown still
     * starts. With one video or fewer, the daily or offline course instead moves to its finish
     * dialog.
     */
    private void nextVideo() {
        if(MyVariable.deBugMode)Log.d(TAG,"20240613 nextVideo()");
        videoDataList = (ArrayList<VideoData>) cast(getIntent().getSerializableExtra("data"));
        if(MyVariable.deBugMode)Log.d(TAG,"202406 nextVideo videoDataList.size="+videoDataList.size());
        if(videoDataList.size()>1){
            VideoData videoData = videoDataList.get(1);
            List<String> hasPic = Arrays.asList("picture_100","picture_101","picture_204","picture_302","picture_400");
            if(videoData == null){
                IsVideoRemove = true;
                Toast.makeText(this, getString(R.string.text_Song_removed), Toast.LENGTH_SHORT).show();
                return;
            }
            try {

                if(MyVariable.deBugMode)Log.d("測試nextVideo","202406 PicturePath:"+videoData.getPicturePath());
                if (hasPic.contains(videoData.getPicturePath())){
                    int img = getApplicationContext()
                            .getResources()
                            .getIdentifier(videoData.getPicturePath(), "mipmap", getApplicationContext().getPackageName());
                    if (next_iv == null){
                        next_iv = findViewById(R.id.next_iv);
                    }
                    next_iv.setImageResource(img);
                }else {
                    Bitmap bmp = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + "/" + videoData.getPicturePath());

                    if (next_iv == null){
                        next_iv = findViewById(R.id.next_iv);
                    }
                    next_iv.setImageBitmap(bmp);
                }

            }catch (Exception e){
                if(MyVariable.deBugMode)Log.e("測試nextVideo","202406 錯誤訊息："+e.getMessage().toString());
            }
            nextVideoLl.setVisibility(View.VISIBLE);
            mHandler = new Handler();
            mHandler.post(runnable);
        }else{
            // No next video: the banner is hidden, and in course mode the finish dialog is passed
            // whether SPOZ-open mode is off.
            nextVideoLl.setVisibility(View.INVISIBLE);

            if(MyVariable.deBugMode)Log.d(TAG,"20240611 IsOpenDailyTask:"+Parameter.IsOpenDailyTask());

            if(Parameter.IsOpenDailyTask()||Parameter.getIsOfflineCourse()){
                if(Parameter.IsUseSPOZOpen()){
                    showFinishSPOZDialog(false);
                }else {
                    showFinishSPOZDialog(true);

                }
            }

        }

    }

    /**
     * Reports the finished video for every bound player. With a network each player is sent
     * through the API at once; without one, each gets an offline-course row queued in the DB,
     * which is closed in finally. getNextDailyData runs first so the offline rows read the updated
     * daily parameters.
     */
    private void sendTraining(int code) {
        if(MyVariable.deBugMode)Log.d(TAG,"20240613 sendTraining()");

        Parameter.getNextDailyData();
        boolean iscon = BaseUtils.isNetworkAvailable(this);
        OfflineCourseDB offlineCourseDB = new OfflineCourseDB(this);
        try {
            for (BindPlayerData data : GlobalCommunity.getBindPlayerData()) {
                String memberCode = data.getMemberData().getMemberCode_Encode();
                if (iscon) {
                    ApiConnection.setAiTrainingDay(String.valueOf(code), memberCode, null);
                } else {
                    setWriteOfflineCourse(offlineCourseDB, memberCode, data.getMemberData().getArea_Member_Id());
                }
            }
        }finally {
            offlineCourseDB.close();
        }
    }
    /**
     * Builds one offline record from today's date, the player's encoded member code and area id,
     * and the current daily code, type and finish state; isUpload 0 marks it as not yet sent.
     */
    private void setWriteOfflineCourse(OfflineCourseDB offlineCourseDB, String memberCodeEncode, String area) {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 setWriteOfflineCourse()");

        OfflineCourseData data = new OfflineCourseData();
        data.setTrainingDate(MyVariable.GatDate());
        data.setMemberCode(memberCodeEncode);
        data.setMember_id(area);
        data.setTrainingVideoCode(Parameter.getOfflineDaily());
        data.setTrainingVideoType(Parameter.getOfflineDailyType());
        data.setTrainingVideoCodeIsFinish(Parameter.getOfflineDailyState());
        data.setIsUpload(0);
        offlineCourseDB.InsertData(data);
    }

    /**
     * Moves the finished head video into MyVariable.isfinishDataList and drops it from the queue,
     * so index 0 becomes the next video. Course sessions not started from favorite or history wait
     * for a confirm dialog; other sessions go straight to training.
     */
    private void isGoTraining(){
        if(MyVariable.deBugMode)Log.d(TAG,"20240613 isGoTraining()");
        if(MyVariable.deBugMode)Log.d("測試1129", "count=" + count + " goTraining");

        MyVariable.isfinishDataList.add(videoDataList.get(0));
        videoDataList.remove(0);

        if((Parameter.IsOpenDailyTask()||Parameter.getIsOfflineCourse())&&!from.equals("favorite")
                &&!from.equals("history")&&!from.equals("historyAdapter")){
            showDialog();
        }else{
            goTraining(videoDataList);
        }
    }

    /**
     * The dialog's button closes it and starts training with the already shortened queue.
     */
    private void showDialog(){
        if(MyVariable.deBugMode)Log.d(TAG,"20240613 showDialog()");
        GameNextDialog dialog = new GameNextDialog();
        dialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view) {
                dialog.closeAlertDialog();
                goTraining(videoDataList);
            }
        });
        dialog.showDialog(this, true, null);
    }

    /**
     * Shown when the whole course is done; confirming closes it and requests the "all"
     * training-day data from the API.
     */
    private void showFinishAllDialog() {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 showFinishAllDialog()");

        GameFinishDialog dialog = new GameFinishDialog();
        dialog.setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view) {
                dialog.closeAlertDialog();
                ApiConnection.get_ai_training_day("all", false, false, null);
            }
        });
        dialog.showDialog(this);
    }

    /**
     * Decides what follows the last video of a course. For spoz_type 4 outside CourseMode 3 it
     * shows nothing. If the course is unfinished, the next step may run in another app: a contract
     * entry in the system table takes priority, then an installed target app, otherwise an error
     * naming the package. A finished course shows the finish-all dialog.
     */
    private void showFinishSPOZDialog(boolean isNotSpozOpen) {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 showFinishSPOZDialog()");

        if(Global.spoz_type==4 && MyVariable.CourseMode!=3)
            return;

        StringAnalysis stringAnalysis = new StringAnalysis();
        CourseProjectObject object = stringAnalysis.getAllCourseMessage(this);

        if (object.UnFinish) {

            if (checkTableContract(object)) {
                gotoOtherMachine(getSystemTable.getChangeCourseProjectObject());
            }else if (checkHaveTable()) {
                if (checkHaveInstallAPP(object.finalNextPageName))
                    gotoOtherMachine(object);
                else {
                    // The package name replaces the %1$d marker as plain text.
                    String s = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", object.finalNextPageName);
                    MyAlert.showErrorMessage(this, getString(R.string.errorMessage), s);
                }
            }else{
                String s = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", object.finalNextPageName);
                MyAlert.showErrorMessage(this, getString(R.string.errorMessage), s);
            }
        }else {

            showFinishAllDialog();
        }
    }

    /**
     * On confirm, it clears Parameter, closes the course state when Wi-Fi is off, then launches
     * the target app or, if it can't be launched, opens its store page.
     */
    private void gotoOtherMachine(final CourseProjectObject object){

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 gotoOtherMachine()");

        GameNextDialog dialog = new GameNextDialog();
        dialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view) {
                dialog.closeAlertDialog();
                Parameter.clear();
                if (!MyVariable.getWifiState(TrainingResultActivityCommunity.this))
                    getSystemTable.setCloseCourseState(TrainingResultActivityCommunity.this);

                if (!openApp(TrainingResultActivityCommunity.this, object.finalNextPageName, object.finalJson)) {
                    goToGooglePlayStoreDownload(object.finalNextPageName);
                } else {
                    setCloseAndJumpOtherApp();
                }
            }
        });
        dialog.showDialog(this, false, object);
    }

    /**
     * Launches another installed app through its launcher intent, passing the course json and the
     * daily URL as extras, and finishes this activity on success. It returns false when the
     * package has no launch intent or no activity is found.
     */
    public boolean openApp(Context context, String packageName, String json) {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 openApp()");

        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            if(MyVariable.deBugMode)Log.w("Mira", "send json:" + json);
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
     * Tries the market: scheme first and falls back to the web store URL when no app handles it.
     */
    private void goToGooglePlayStoreDownload(String nextPageName){

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 goToGooglePlayStoreDownload()");

        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + nextPageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + nextPageName)));

        }

    }


    /**
     * Trains data.get(0), so the list must not be empty. If the video file exists, it resets
     * community state, takes the course title in course mode, unregisters the receiver and hands
     * the whole remaining queue and the player count to PrepareTrainingActivity before finishing.
     * A missing file is downloaded first when the network is up; otherwise a network alert is
     * shown.
     */
    private void goTraining(ArrayList<VideoData> data) {

        if(MyVariable.deBugMode)Log.d(TAG,"20240611 goTraining");
        VideoData videoData = data.get(0);
        if (videoData.getIsVideoPathExist()) {
            // 點選的影片在SmartPhone存在
            GlobalCommunity.setReset();
            if (Parameter.IsOpenDailyTask()||Parameter.getIsOfflineCourse())
                titleName = Parameter.getSoundTitleName();

            if (receiver != null) unregisterReceiver(receiver);
            receiver = null;
            Intent intent = new Intent(this, PrepareTrainingActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("from", from);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            intent.putExtra("player", GlobalCommunity.getBindPlayerData().size());
            intent.putExtra("noBle", IsNoBluetooth);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        }else {
            // 點選的影片在SmartPhone沒有影片檔案

            if(getNetworkState()){

                VideoNameDB vDB = new VideoNameDB(this);
                try {
                    // The display name for the download dialog is looked up by video code, and the
                    // DB is closed in finally.
                    setDownloadVideo(videoData, vDB.getVideoName(videoData.getVideoCode()).getName());
                }finally {
                    vDB.close();
                }

            }else{

                MyAlert.showNetworkUnstable(this,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

            }


        }
    }

    /**
     * After a successful download, the new path is written into the head of the queue and
     * goTraining is retried, which now finds the file. If the queue is empty, the downloaded video
     * is trained on its own. A failure just closes the dialog.
     */
    private void setDownloadVideo(VideoData videoData, String name) {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 setDownloadVideo()");

        reDownloadVideoDialog = new ReDownloadVideoDialog();
        reDownloadVideoDialog.setFirstDownload_or_ReDownload(this, videoData, name, new ReDownloadVideoDialog.OnDownloadVideo() {
            @Override
            public void onRequestSuccess(VideoData videodata) {

                reDownloadVideoDialog.setCloseDialog();
                ArrayList<VideoData> data = new ArrayList<>();

                if (videoDataList.size() > 0) {
                    videoDataList.get(0).setVideoPath(videodata.getVideoPath());
                    data = videoDataList;
                } else {
                    data.add(videodata);
                }
                goTraining(data);
            }


            @Override
            public void onRequestFail(String error_message) {
                reDownloadVideoDialog.setCloseDialog();
            }

            @Override
            public void onUpdate_Schedule(int percent) {

            }
        });
    }

    @Override
    public void setUpdateSchedule(int percent,String name) {
        if(MyVariable.deBugMode)Log.d(TAG,"20240613 setUpdateSchedule()");

        if (reDownloadVideoDialog != null)
            reDownloadVideoDialog.setUpdateSchedule(percent);
    }


    /**
     * Unregisters the receiver before leaving so the broadcast isn't delivered to a finished
     * activity.
     */
    private void goHistory() {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 goHistory()");

        if (receiver != null) unregisterReceiver(receiver);
        receiver = null;

        Intent intent = new Intent(this, HistoryActivity.class);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();

    }

    private void goFavorite() {
        if(MyVariable.deBugMode)Log.d(TAG,"20240613 goFavorite()");
        if (receiver != null) unregisterReceiver(receiver);
        receiver = null;

        Intent intent = new Intent(this, FavoriteActivity.class);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if(MyVariable.deBugMode)Log.d("測試1129", "goFavorite");
        startActivity(intent);
        finish();
    }



    /**
     * Stops sensors first. In course mode it stays put while more than one video is queued,
     * leaving the countdown to move on; otherwise it opens DailyTask with the Finish state.
     * Outside course mode it returns to the main screen with the video type and title.
     */
    private void goMain() {
        if(MyVariable.deBugMode)Log.w(TAG,"go Main");
        Global.setStopSensor();
        if (receiver != null) unregisterReceiver(receiver);
        receiver = null;
        if (Parameter.IsOpenDailyTask()||Parameter.getIsOfflineCourse()){
            if(MyVariable.deBugMode)Log.w("Mira Result", "Is Open Daily Task, videoDataList size:" +videoDataList.size());

            if(videoDataList.size()>1)
                return;
            Intent intent = new Intent(this, DailyTask.class);
            intent.putExtra("Daily", Parameter.DailyState.Finish);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("videoType", videoType);
        intent.putExtra("titleName", titleName);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * Loads the motion features of the next queued video for comparison; with one video or fewer
     * there is nothing to compare. The path of the "Hand" part is used, and if several rows match,
     * the last one wins. Five built-in feature files are read from assets and any other path from
     * the files directory, then the result is pushed to every player.
     */
    private void initFeature() {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 initFeature()");

        //代表已經是最後一項不需要比對動作檔案

        if(videoDataList.size() <= 1)
            return;

        List<String> hasPic = Arrays.asList("feature_100.txt","feature_101.txt","feature_204.txt","feature_302.txt","feature_400.txt");

        if(MyVariable.deBugMode)Log.d(TAG,"1106 getFeaturePath="+videoDataList.get(1).getFeaturePath());
        int VideoCode = videoDataList.get(1).getVideoCode();
        if (MyVariable.deBugMode) Log.d("featureVideoCode","Code = " + VideoCode);

        String featurePath = "";
        VideoFeatureDB vfdb = new VideoFeatureDB(getApplicationContext());
        ArrayList<VideoFeature> arrayList = vfdb.getViedoFeatureByVideoCode(VideoCode);
        try{
            for (VideoFeature obj : arrayList) {
                if (obj.getPartType().equals("Hand")) {
                    featurePath = obj.getPath();
                }
            }
        }
        finally {
            vfdb.close();
        }
            if(MyVariable.deBugMode)Log.d("FeaturePath = ", featurePath);

        if (hasPic.contains(featurePath)){
            try {


                String content = AppHelper.assetsToString(this,featurePath,"utf8");

                if(MyVariable.deBugMode) Log.d("測試feature", "content=" + content);
                getCharacteristic(content );
            } catch (IOException e) {
                if(MyVariable.deBugMode)Log.d(TAG, e.toString());
            }

        }else {
            File filePath = this.getFilesDir();
            File file = new File(filePath, featurePath);
            String content = readFromFile(file);
            getCharacteristic(content);
            if(MyVariable.deBugMode)Log.d("測試feature","featurePath="+featurePath);
            if(MyVariable.deBugMode)Log.d("測試feature","content="+content);
        }
        updateFeature();
    }

    /**
     * Parses feature text: only the part before the first space is used, split by commas into
     * samples whose seven fields are separated by a full-width colon. For example,
     * "0.1：1：2：3：4：5：6,0.2：…" gives two samples, timeData[0]=0.1, gyro 1,2,3 and g-sensor 4,5,6. A
     * sample with too few fields stops parsing and leaves the later entries at zero.
     */
    public void getCharacteristic(String dataString) {

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 getCharacteristic()");

        int spaceIndex = dataString.indexOf(' ');
        if (spaceIndex == -1) spaceIndex = dataString.length();
        String[] dataSet = dataString.substring(0, spaceIndex).split(",");
        // 有可能沒有資料, 所以要防呆
        if (dataSet.length < 0) return;

        // Global.FeatureTimes receives the sample count before any field is checked.
        Global.FeatureTimes = dataSet.length;

        if (MyVariable.deBugMode) Log.d("action","1106 dataset size= "+ dataSet.length);

        int featureLength = dataSet.length;

        timeData = new float[featureLength];
        gyroData = new double[3 * featureLength];
        gsensorData = new double[3 * featureLength];


        for (int i = 0; i < featureLength; i++) {
            String[] numString = dataSet[i].split("：");

            // 有可能沒有資料, 所以要防呆
            if (numString.length < SENSOR_DATALENGH) return;

            timeData[i] = Float.parseFloat(numString[0]);
            gyroData[i * 3 + 0] = Double.parseDouble(numString[1]);
            gyroData[i * 3 + 1] = Double.parseDouble(numString[2]);
            gyroData[i * 3 + 2] = Double.parseDouble(numString[3]);

            gsensorData[i * 3 + 0] = Double.parseDouble(numString[4]);
            gsensorData[i * 3 + 1] = Double.parseDouble(numString[5]);
            gsensorData[i * 3 + 2] = Double.parseDouble(numString[6]);
        }
    }

    /**
     * Joins all lines of the file with no separators, which the single-line feature format allows;
     * a read failure returns whatever was read before it.
     */
    private String readFromFile(File file){

        if(MyVariable.deBugMode)Log.d(TAG,"20240613 readFromFile()");

        BufferedReader bufferedReader = null;
        StringBuilder result = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line;
            // 用readLine()方法，一行一行读取
            while((line = bufferedReader.readLine()) != null)
            {
                result.append(line);
            }
        } catch (Exception e) {
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception e) {
            }
        }
        return result.toString();
    }

    /**
     * Every player gets the same static array instances rather than separate copies made here.
     */
    private void updateFeature() {


        if(MyVariable.deBugMode)Log.d(TAG,"20240613 updateFeature()");

        for (BindPlayerData bindPlayerData : GlobalCommunity.getBindPlayerData()) {
            bindPlayerData.setCharacteristic(timeData, gyroData, gsensorData);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(MyVariable.deBugMode)Log.d(TAG,"20240602 onDestroy");

        if(mHandler != null){
            mHandler.removeCallbacks(runnable);
        }
        if (receiver != null) unregisterReceiver(receiver);
        receiver = null;
        DownloadUtil.get().cancelAllRequest();
        if (null != reDownloadVideoDialog)
            reDownloadVideoDialog.setCloseDialog();
        System.gc();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(MyVariable.deBugMode)Log.d(TAG,"20240616 onWindowFocusChanged");
    }

    private void setClearSpace() {
    }



    /**
     * Runs the same setup steps as onCreate from doInBackground and does nothing in onPostExecute.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            initParam();
            initMenuPageView();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
