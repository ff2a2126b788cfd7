/*
 * Shows the videos of one video type in an endlessly scrolling cover-flow carousel, above a header
 * with the centred video's name, duration, difficulty stars and favourite and info buttons, plus
 * the signed-in member's name and score. onStart reads the type from the intent and loads that
 * group's videos from the local databases once the layout has a measured size. It then builds one
 * of two carousel variants, chosen by Global.IsTOP or Global.IsOTT. Carousel positions map back to
 * list indexes modulo videoMaxSize, and each scroll or focus change calls getNowVideoData to
 * refresh the header. Picking the centred video runs a contract check and then opens a Bluetooth
 * activity; favourites are saved locally first and sent to the server when possible.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.GroupVideoDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.infinityrecyclerviewdemo.CustomLinearLayoutManager;
import com.belnezo.spoz.infinityrecyclerviewdemo.InfinityRecycleAdapter;
import com.belnezo.spoz.infinityrecyclerviewdemo.MarginDecoration;
import com.belnezo.spoz.infinityrecyclerviewdemo.MarginTopicDecoration;
import com.belnezo.spoz.infinityrecyclerviewdemo.RecyclerItemClickListener;
import com.belnezo.spoz.infinityrecyclerviewdemo.WheelAnimationScrollerListener;
import com.belnezo.spoz.library.ContractInspection;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import util.BaseUtils;
import util.TimeUtils;

public class MainActivity extends BaseActivity {
    private static final String TAG= "MainActivity";
    private LinearLayoutManager linearLayoutManager;
    private ConnectAdapter connectadapter;
    private AlertDialog connectDialog;
    private MainCoverFlowAdapter adapter;
    private boolean isConnecting = false;
    /**
     * Read from the intent extras in onStart. It selects which group of videos is loaded, checked
     * and passed on to the Bluetooth activity.
     */
    private String videoType;
    private String titleName;
    private VideoDataDB videoDataDB;
    private FavoriteDataDB favoriteDataDB;
    private VideoFeatureDB videoFeatureDB;
    /**
     * Falls back to Global.nowTopic_code when the intent has none. Otherwise it is written back
     * there, so later pages see the same topic.
     */
    private String topic_code = "";
    /**
     * Zero means the topic needs a contract before a video can be opened (see checkContract). The
     * value comes from TopicAreaDB, not from the intent.
     */
    private int is_free = 0;
    InfinityRecycleAdapter adapterInfinity;
    RecyclerView recyclerViewFlow;
    private AlertDialog warningDialog ;
    /**
     * Number of videos actually loaded. The carousel adapter's positions are reduced modulo this
     * value to find the list index, so it must be set before any scroll or focus callback uses it.
     */
    private int videoMaxSize=0;

    Intent backgroundSoundService;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.music_tv)
    TextView musicTv;
    @BindView(R.id.rating1_iv)
    ImageView rating1Iv;
    @BindView(R.id.rating2_iv)
    ImageView rating2Iv;
    @BindView(R.id.rating3_iv)
    ImageView rating3Iv;
    @BindView(R.id.rating4_iv)
    ImageView rating4Iv;
    @BindView(R.id.rating5_iv)
    ImageView rating5Iv;
    @BindView(R.id.photo_iv)
    ImageView photoIv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.scores_tv)
    TextView scoresTv;
    @BindView(R.id.info_iv)
    ImageView infoIv;
    @BindView(R.id.favorite_iv)
    ImageView favoriteIv;
    @BindView(R.id.calc_size_rl)
    RelativeLayout calcSizeRl;
    @BindView(R.id.menu_title_tv)
    TextView menuTitleTv;
    @BindView(R.id.menu_iv)
    ImageView menu_iv;
    @BindView(R.id.btnDownloadCheck)
    Button btnDownloadCheck;
    /**
     * True while the menu button holds focus. Only updated in the Global.IsTOP or Global.IsOTT
     * layout.
     */
    private boolean btnBackButtonFocus=false;
    /**
     * Set from the intent when the page is opened right after a download. It makes onStart run the
     * full download check and keeps the success toasts quiet; it is cleared at the end of
     * setCheckVideoDownloadFinish.
     */
    private boolean IsDownloadVideos =false;


    private WheelAnimationScrollerListener galleryScrollerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyVariable.deBugMode) Log.d("測試page", "MainActivity onCreate");

        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        // Allows BaseActivity's back handling to call setBackPageClick for this page.
        CanGoBackPage = true;

        setPageName(pageName.MainActivity);
        initParam();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MyVariable.deBugMode) Log.d("測試main", "0203 onStart");

        // onStart runs again every time the page returns to the foreground, so the carousel is
        // rebuilt from the database each time rather than once in onCreate.
        Bundle bundle = getIntent().getExtras();
        videoType = bundle.getString("videoType", "");
        titleName = bundle.getString("titleName", "");
        IsDownloadVideos=bundle.getBoolean("IsDownloadVideos",false);

        menuTitleTv.setText(titleName);

        // Each initCoverFlow call adds a new RecyclerView to calcSizeRl, so the old one is removed
        // first to avoid stacking carousels on each return.
        calcSizeRl.removeAllViews();
        // Posted so that the block runs after layout, when calcSizeRl has a real height; before
        // layout getHeight returns 0.
        calcSizeRl.post(new Runnable() {
            @Override
            public void run() {
                int RVHeight=calcSizeRl.getHeight()- getResources().getDimensionPixelSize(R.dimen.cover_flow_padding);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(getApplicationContext());
                        List<GroupVideoData> groupVideoDataList = groupVideoDataDB.getGroupVideoByType(videoType);
                        groupVideoDataDB.close();
                        if (videoDataDB == null)
                            videoDataDB = new VideoDataDB(getApplicationContext());
                        String files = getFilesDir().getAbsolutePath();

                        ArrayList<VideoData> videoList = new ArrayList<>();
                        for (GroupVideoData gvd : groupVideoDataList) {
                            VideoData videoData = videoDataDB.getData(gvd.getVideoCode());
                            if (videoData != null) {
                                // BitmapFactory.decodeFile returns null when the file is missing
                                // or cannot be decoded. The video is still added to the list, and
                                // its picture is requested again.
                                Bitmap originBitmap = BitmapFactory.decodeFile(files + "/" + videoData.getPicturePath());//讀取圖檔
                                //若無圖，則get圖
                                if(originBitmap==null){
                                    videoDataDB.downloadSpecifyPic(videoData);
                                }
                                videoList.add(videoData);
                            }
                        }
                        // Counts only videos that have a VideoData record, so group entries with
                        // no record are dropped and the modulus matches videoList.
                        videoMaxSize=videoList.size();
                        // 在此使用 videoList 去設定 recycleView
                        if (Global.IsTOP|| Global.IsOTT)
                            initCoverFlow(videoList);
                        else
                            initCoverFlow(videoList, RVHeight);
                    }
                });
            }
        });
        if (MyVariable.deBugMode) Log.d("測試sound測試Main", "0203 Main onStart");
        // Fills the member header independently of the carousel, which is still waiting on the
        // posted block above.
        setLoginStatus();

        // A fresh arrival from a download, outside the Global.IsTOP and Global.IsOTT modes, checks
        // every file. Otherwise only the feature data is checked.
        if (IsDownloadVideos&&!Global.IsTOP&&!Global.IsOTT) {
            setCheckVideoDownloadFinish();
        }else{
            setAutoCheckFeature();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also closes the databases opened lazily by other methods, and any alert MyAlert still
        // has open.
        adapterInfinity.onDetachedFromRecyclerView(recyclerViewFlow);
        if (videoDataDB != null)
            videoDataDB.close();
        if (favoriteDataDB != null)
            favoriteDataDB.close();
        if (videoFeatureDB != null)
            videoFeatureDB.close();
        MyAlert.closeAlertDialog();
    }

    @Override
    protected void initParam() {
        // Runs once from onCreate. It stops the daily task and the sensor, then sets up focus
        // rules, the current topic and its free flag.
        Parameter.setCloseDailyTask();
        Global.setStopSensor();

        // 清除glide暫存的緩存
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(MainActivity.this).clearDiskCache();
            }
        }).start();

        // In these modes navigation is by focus, so the menu button must be focusable. Its focus
        // state is mirrored into btnBackButtonFocus.
        if (Global.IsTOP||Global.IsOTT){
            menu_iv.setFocusable(true);
            menu_iv.setFocusableInTouchMode(true);
            menu_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        btnBackButtonFocus = true;
                    } else {
                        btnBackButtonFocus = false;
                    }
                }
            });
        }else {
            // In the touch layout these buttons are kept out of focus so that focus stays on the
            // carousel.
            menu_iv.setFocusable(false);
            menu_iv.setFocusableInTouchMode(false);
            favoriteIv.setFocusable(false);
            infoIv.setFocusable(false);
        }

        if (MyVariable.tapiaMode) {
            menuTitleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        if (favoriteDataDB == null)
            favoriteDataDB = new FavoriteDataDB(getApplicationContext());
        MyVariable.SpozStatus = 0;

        is_free = getIntent().getIntExtra("is_free", 0);
        topic_code = getIntent().getStringExtra("topic_code");
        if (topic_code == null)
            topic_code = Global.nowTopic_code;
        else Global.nowTopic_code = topic_code;
        TopicAreaDB topicAreaDB = new TopicAreaDB(MainActivity.this);
        // Overrides the intent's is_free with the value stored for the topic, so the database has
        // the final say.
        is_free = topicAreaDB.getIsFree(topic_code);
        topicAreaDB.close();




        btnDownloadCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckVideoDownloadFinish();
            }
        });
    }
    /**
     * 檢查影片與 Feature 是否下載完整，影片缺少時重新下載
     * */
    private void setCheckVideoDownloadFinish(){
        Log.d("測試0901","setCheckVideoDownloadFinish");
        boolean needDownAgain=false;
        int featureCount=0;
        GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(getApplicationContext());
        List<GroupVideoData> groupVideoDataList = groupVideoDataDB.getGroupVideoByType(videoType);
        groupVideoDataDB.close();
        if (videoDataDB == null)
            videoDataDB = new VideoDataDB(getApplicationContext());
        if(videoFeatureDB==null)
            videoFeatureDB = new VideoFeatureDB(getApplicationContext());
        for (GroupVideoData gvd : groupVideoDataList) {
            // Unlike getDataVideo, this lookup also returns disabled videos, so their feature
            // state is still counted before the skip below.
            VideoData video= videoDataDB.getDataVideo_NotCheckDisable(gvd.getVideoType(),gvd.getVideoCode());
            if (video != null){
                // Counted before the disabled check, so disabled videos still add to featureCount.
                featureCount+=videoFeatureDB.checkFeatureDataExist(video.getVideoCode(),"1");
            if(video.getIsDisabled()==1)
                continue;
            long currentFileSize = 0;

            // The value is read but the decision below looks only at the path and the file.
            currentFileSize=video.getVideo_size();

            String vPath=getApplicationContext().getFilesDir().getAbsolutePath()+"/"+video.getVideoPath();
            // An empty stored path means the video was never downloaded.
            if("".equals(video.getVideoPath()))
            {
                if (MyVariable.deBugMode) Log.d("測試0901", "vPath.contentEquals()");
                needDownAgain=true;
            } else {
                File f = new File(vPath);
                if(!f.exists()){
                    if (MyVariable.deBugMode) Log.d("測試0901", "f.not exists()"+"vPath="+vPath);
                    // Clears the stored path, so the next check sees an empty path even if the
                    // re-download is not started.
                    videoDataDB.removeVideoPath(video,String.valueOf(video.getPk()));
                    needDownAgain=true; //當資料庫有紀錄但是找不到檔案時，設定為要重新下載(當做資料沒有下載好)
                }
            }

            }else{
                // A group entry without a video record also counts as incomplete.
                needDownAgain=true;
                if (MyVariable.deBugMode) Log.d("VIDEOCHECK", "video is null");
            }
        }
        if(needDownAgain){
            if (MyVariable.deBugMode) Log.d("needDownAgain", "20250106 groupVideoTimestampDataDB.insertData");
            GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
            // Stores a timestamp of "0" for this type; the download alert shown next works from
            // this record.
            groupVideoTimestampData.setTimesTamps("0");
            groupVideoTimestampData.setVideoType(videoType);
            GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(this);
            groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
            if(IsDownloadVideos) {
                // On arrival from a download, the alert is delayed by 2000 ms, after the carousel
                // built in the posted block has had time to appear.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyAlert.showDownloadAlert(MainActivity.this);
                    }
                }, 2000);
            }else {
                MyAlert.showDownloadAlert(MainActivity.this);
            }
            // Closed after the alert is shown. The insert above has already run, so closing does
            // not affect it.
            groupVideoTimestampDataDB.close();
        }else if(featureCount>0){
            // No Wi-Fi takes priority over the feature-error message, and both only apply when no
            // video file is missing.
            if (!MyVariable.getWifiState(this)) {
                Toast.makeText(this, getString(R.string.textNoWifiDownloadVideoFeature), Toast.LENGTH_SHORT).show();
            } else if(!IsDownloadVideos){
                Toast.makeText(this, getString(R.string.textVideoFeatureError), Toast.LENGTH_SHORT).show();
            }
        }else if(!IsDownloadVideos) {
            Toast.makeText(this, getString(R.string.textVideoIsComplete), Toast.LENGTH_SHORT).show();
        }
        // Cleared so that a later press of btnDownloadCheck counts as a manual check and shows the
        // result toasts.
        IsDownloadVideos =false;

    }

    /**
     * 自動檢查現有影片的 Feature 是否都存在
     * */
    private void setAutoCheckFeature(){
        GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(getApplicationContext());
        List<GroupVideoData> groupVideoDataList = groupVideoDataDB.getGroupVideoByType(videoType);
        if (videoFeatureDB == null)
            videoFeatureDB = new VideoFeatureDB(getApplicationContext());
        if (videoDataDB == null)
            videoDataDB = new VideoDataDB(getApplicationContext());
        for(GroupVideoData gvd : groupVideoDataList){
            VideoData video=videoDataDB.getDataVideo(gvd.getVideoCode());
            if (video != null) {
                videoFeatureDB.checkFeatureDataExist(video.getVideoCode(),"1");
            }
        }
        groupVideoDataDB.close();
    }

    private void JanetTest() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 每次將 Global.VideoTime 加 1
                        Global.VideoTime += 1;
                    }
                });
            }
        }, 100, 1000); // 延遲 100 毫秒，每 1000 毫秒（1秒）執行一次
    }



    /**
     * Builds the carousel used when Global.IsTOP or Global.IsOTT is set. Its width is 7/8 of
     * Prac_width (1920 gives 1920 - 240 = 1680), it snaps linearly, and remote focus drives both
     * scrolling and the header.
     */
    private void initCoverFlow(ArrayList<VideoData> videoList) {
        recyclerViewFlow= new RecyclerView(this);
        recyclerViewFlow.setHasFixedSize(true);
        RelativeLayout.LayoutParams coverFlowLayoutParams = new RelativeLayout.LayoutParams(
                Prac_width - (Prac_width/8),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        coverFlowLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        calcSizeRl.addView(recyclerViewFlow,coverFlowLayoutParams);

        adapterInfinity= new InfinityRecycleAdapter(this, videoList);
        adapterInfinity.setProportion(Prac_width, Prac_height, Prac_density);
        recyclerViewFlow.setAdapter(adapterInfinity);
        // Setting the left focus target to the view itself keeps left-key focus inside the
        // carousel.
        recyclerViewFlow.setNextFocusLeftId(recyclerViewFlow.getId());
        linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        recyclerViewFlow.setLayoutManager(linearLayoutManager);
        recyclerViewFlow.addItemDecoration(new MarginTopicDecoration(20));
        recyclerViewFlow.setFocusableInTouchMode(true);
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);
        // Gives the adapter the info button, so focus can move from an item to it.
        adapterInfinity.infoIv=infoIv;
        LinearSnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(recyclerViewFlow);
        recyclerViewFlow.setOnFlingListener(helper);


        // Position 0 shows the first video as the centre. A saved focus item n was stored as the
        // clicked position minus one, so n + 1 brings that item back. For example, a click at
        // position 8 saves 7, and startIndex becomes 8.
        int startIndex=0;
        if (MyVariable.main_page_focus_item != 0)
            startIndex=MyVariable.main_page_focus_item+1;

        linearLayoutManager.scrollToPosition(startIndex);
        // Without videos there is nothing to show, and the modulus would divide by zero.
        if (videoMaxSize > 0)
            getNowVideoData(videoList,startIndex%videoMaxSize);

        // The item's left neighbour is the first visible item when the item is centred. A
        // farther-right focus scrolls one past it, capped at videoMaxSize; a farther-left focus
        // scrolls to its left neighbour, clamped at 0; an already centred item scrolls to position
        // - 2. The header then shows position % videoMaxSize, for example position 12 with 5
        // videos gives index 2.
        adapterInfinity.setOnFocusPositionListener(new InfinityRecycleAdapter.OnFocusPositionListener() {
            @Override
            public void onFocusToPosition(View v, int position) {
                int left=position-1;
                int centerPosition=((LinearLayoutManager)recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();
                if(centerPosition!=left){
                    if(centerPosition<left){
                        int next=position+1;
                        if(next>=videoMaxSize){
                            recyclerViewFlow.scrollToPosition(videoMaxSize);
                        }else {
                            recyclerViewFlow.scrollToPosition(next);
                        }
                    }else  if(centerPosition>left){
                        if(left<0)
                            left = 0;
                        recyclerViewFlow.scrollToPosition(left);
                    }
                }else{
                    recyclerViewFlow.scrollToPosition(position - 2);
                }
                int show=position%videoMaxSize;
                getNowVideoData(videoList, show);
            }
        });



        recyclerViewFlow.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerViewFlow, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                    // A tap only smooth-scrolls the tapped item into view. Opening a video goes
                    // through the adapter's item click below.
                    recyclerViewFlow.smoothScrollToPosition(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        adapterInfinity.setOnItemClickListener(new InfinityRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, VideoData data) {
                // 跳轉到藍芽頁面
                int current = position - 1;
                if (data != null) {
                    MyVariable.main_page_focus_item = current;
                    goBluetooth(data);

                }

            }
        });

        // The centre item is one right of the first visible item. When scrolling stops (state 0),
        // for example first visible 11 with 5 videos, mCurView is 12 and the header shows index 2.
        recyclerViewFlow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerViewFlow.getLayoutManager();
                if (newState == 0 && videoMaxSize > 0) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int mCurView = firstVisibleItemPosition + 1;
                    if (MyVariable.deBugMode) Log.d("SHOW_", "mCurView:" +  mCurView% videoMaxSize);

                    getNowVideoData(videoList, mCurView% videoMaxSize);
                }
            }
        });
        // run() is called directly, so the 10 ms sleep and the refresh happen synchronously on the
        // calling thread; no new thread is started.
        new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adapterInfinity.notifyDataSetChanged();
            }
        }.run();
    }
    /**
     * Builds the touch-layout carousel. Its width is 2/3 of Prac_width (1920 gives 1280), it pages
     * one item per fling, and a wheel animation listener is added after layout. RVHeight is
     * accepted but not read here.
     */
    private void initCoverFlow(ArrayList<VideoData> videoList, int RVHeight){
        recyclerViewFlow = new RecyclerView(this);
        recyclerViewFlow.setHasFixedSize(true);
        RelativeLayout.LayoutParams coverFlowLayoutParams = new RelativeLayout.LayoutParams(
                Prac_width- (Prac_width /3),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        coverFlowLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        calcSizeRl.addView(recyclerViewFlow,coverFlowLayoutParams);

        adapterInfinity = new InfinityRecycleAdapter(this, videoList);
        recyclerViewFlow.setAdapter(adapterInfinity);
        linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        recyclerViewFlow.setLayoutManager(linearLayoutManager);
        final MarginDecoration marginDecoration = new MarginDecoration();
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerViewFlow);
        recyclerViewFlow.addItemDecoration(marginDecoration);
        recyclerViewFlow.setFocusableInTouchMode(true);
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);
        adapterInfinity.infoIv=infoIv;
        int currentPosition = 0;
        // Without a saved item the carousel starts mid-way through the adapter's item count, so it
        // can scroll in both directions from the start.
        if (MyVariable.main_page_focus_item != 0)
            currentPosition=MyVariable.main_page_focus_item+1;
        else
            currentPosition = recyclerViewFlow.getAdapter().getItemCount()/2;

        // The offset leaves the side items' visible width on the left, so that the target item
        // lands in the middle slot.
        int offSet=marginDecoration.getSideVisibleWidth();
        linearLayoutManager.scrollToPositionWithOffset(currentPosition, offSet);

        final int finalCurrentPosition = currentPosition;
        // Posted so that it runs after the pending layout, when the decoration's per-item scroll
        // distance can be read for the wheel animation.
        recyclerViewFlow.post(new Runnable() {
            @Override
            public void run() {
                if (MyVariable.deBugMode) Log.d("MOVE_", "ItemConsumeX: " + marginDecoration.getItemConsumeX());
                galleryScrollerListener = new WheelAnimationScrollerListener(marginDecoration.getItemConsumeX());
                recyclerViewFlow.addOnScrollListener(galleryScrollerListener);
                galleryScrollerListener.setBottomToTopAnim(recyclerViewFlow, finalCurrentPosition, 0);
                galleryScrollerListener.updatePosition(finalCurrentPosition);

                if (videoMaxSize > 0) {
                    // Uses the start position itself as the index, not position + 1 as the scroll
                    // listener does.
                    int show=finalCurrentPosition%videoMaxSize;
                    getNowVideoData(videoList,show);
                }
            }
        });
        recyclerViewFlow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerViewFlow.getLayoutManager();
                if (newState == 0 && videoMaxSize > 0) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int mCurView = firstVisibleItemPosition + 1;
                    if (MyVariable.deBugMode) Log.d("SHOW_", "mCurView:" +  mCurView% videoMaxSize);

                    getNowVideoData(videoList, mCurView% videoMaxSize);
                }
            }
        });
        adapterInfinity.setOnItemClickListener(new InfinityRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, VideoData data) {
                // 跳轉到藍芽頁面
                int current = position - 1;
                // current equals the first visible position only when the clicked item's left
                // neighbour is first, meaning the clicked item is centred. Only then does it open
                // the video. Any other item is scrolled toward the centre instead: one past it to
                // the right, or its left neighbour to the left.
                int center=((LinearLayoutManager)recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();
                if(center==current){
                    if (data != null) {
                        // Inside this branch center equals current, so the saved value is current;
                        // for a click at position 9 that is 8, and the start position next time is
                        // 9.
                        if(center<current)
                            MyVariable.main_page_focus_item = position + 1;
                        else
                            MyVariable.main_page_focus_item = current;
                        goBluetooth(data);

                    }
                }else {
                    if(center<current){
                        recyclerViewFlow.smoothScrollToPosition(position + 1);
                    }else {
                        recyclerViewFlow.smoothScrollToPosition(current);
                    }
                }


            }
        });

        if(Global.IsTOP|| Global.IsOTT) {
            // Focus only moves the carousel here; the header is refreshed by the scroll listener
            // once scrolling stops.
            adapterInfinity.setOnFocusPositionListener(new InfinityRecycleAdapter.OnFocusPositionListener() {
                @Override
                public void onFocusToPosition(View v, int position) {
                    int left=position-1;
                    int centerPosition=((LinearLayoutManager)recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();
                    if(centerPosition!=left){
                        if(centerPosition<left){
                            recyclerViewFlow.smoothScrollToPosition(position+1);
                        }else  if(centerPosition>left){
                            recyclerViewFlow.smoothScrollToPosition(left);
                        }
                    }
                }
            });
        }


        recyclerViewFlow.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerViewFlow, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Uses the touched view's own adapter position rather than the position argument.
                int current = recyclerViewFlow.getChildAdapterPosition(view);
                int left=current-1;

                if(MyVariable.deBugMode) Log.d("SHOW_", "clickItem:" + left);
                int centerPosition=((LinearLayoutManager)recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();
                if(MyVariable.deBugMode) Log.d("SHOW_", "center:" + centerPosition);
                if(centerPosition==left){
                    // The centred item's index is the first visible position plus one, modulo
                    // videoMaxSize.
                    VideoData data = videoList.get((centerPosition+1)%videoMaxSize);
                    if (data != null) {
                        if(centerPosition<left)
                            MyVariable.main_page_focus_item = current+1;
                        else
                            MyVariable.main_page_focus_item = left;
                        goBluetooth(data);

                    }
                }else {
                    if(centerPosition<left){
                        recyclerViewFlow.smoothScrollToPosition(current+1);
                    }else {
                        recyclerViewFlow.smoothScrollToPosition(left);
                    }
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
                if (MyVariable.deBugMode) Log.i("recyclerView ", "onLongItemClick " + position);
            }
        }));
        // Called directly, as in the other variant: a synchronous 10 ms pause, then a full adapter
        // refresh.
        new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adapterInfinity.notifyDataSetChanged();
            }
        }.run();
    }

    /**
     * Fills the header for one list index. Duration is given in seconds and shown as mm:ss, for
     * example 125 becomes "02:05". The name comes from VideoNameDB in
     * BaseApplication.song_language. Stars, favourite and info handlers are then rebound to this
     * video, and the adapter is told to restore its focus.
     */
    private void getNowVideoData(ArrayList<VideoData> videoList, int position) {
        VideoData data = videoList.get(position);
        if (data != null) {
            int time = data.getVideoTime();
            int second = time % 60;
            int minute = time / 60;
            int videoCode = data.getVideoCode();
            VideoNameDB videoNameDB = new VideoNameDB(getApplicationContext());
            VideoName videoName = videoNameDB.getVideoName(videoCode, BaseApplication.song_language);
            musicTv.setText(String.format(Locale.getDefault(), "%s - %02d:%02d", videoName.getName(), minute, second));
            setRating(data.getDifficulty());
            setFavoriteListener(videoCode);
            videoNameDB.close();
            setInfo(videoCode);

            if (adapterInfinity != null)
                adapterInfinity.setOnUIFocus();
        }
    }

    /**
     * Redraws the favourite icon from the local favourites table and installs a click handler that
     * toggles the opposite state. Without a contract, the click shows a message whose OK goes to
     * TOP billing or back to the topic menu. It is public so that the API listener can refresh the
     * button after a server reply.
     */
    public void setFavoriteListener(int videoCode) {
        if (favoriteDataDB.isFavourite(videoCode)) {
            favoriteIv.setImageResource(R.mipmap.main_btn_a_favorite_1);
            favoriteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getIsInContract()) {
                        if (MyVariable.deBugMode) Log.d("測試", "1van adapter click del favoriteIv---");
                        setFavoriteWithVideoCode(videoCode, false);
                    } else {
                        MyAlert.showContractMessage(MainActivity.this, MainActivity.this.getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Global.IsTOP|| Global.IsOTT) {
                                    setGotoTOPBilling();
                                } else {
                                    // Resets the saved carousel item, so the next visit starts
                                    // from the default position.
                                    MyVariable.main_page_focus_item=0;
                                    startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
                                    finish();
                                }

                            }
                        });
                    }
                }
            });
        } else {
            favoriteIv.setImageResource(R.mipmap.main_btn_a_favorite_0);
            favoriteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getIsInContract()) {
                        if (MyVariable.deBugMode) Log.d("測試", "1van adapter click add favoriteIv---");
                        setFavoriteWithVideoCode(videoCode, true);
                    } else {
                        MyAlert.showContractMessage(MainActivity.this, MainActivity.this.getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Global.IsTOP|| Global.IsOTT) {
                                    setGotoTOPBilling();
                                } else {
                                    MyVariable.main_page_focus_item=0;
                                    startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
                                    finish();
                                }

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * In community builds this is always true. Otherwise it is true only for a logged-in account
     * whose getUnDeadlineItem list in SpozContractDB is non-empty; a guest or logged-out user gets
     * false.
     */
    private boolean getIsInContract() {
        if (Global.IsCommunity) {
            return true;
        }

        LoginDataDB loginDataDB = new LoginDataDB(MainActivity.this);
        boolean IsLogined = loginDataDB.isLogin();
        boolean IsContracts = false;
        if (IsLogined) {
            SpozContractDB spozContractDB = new SpozContractDB(MainActivity.this);

            String account = loginDataDB.getData().getAccount_Encode();
            int itemsCount = spozContractDB.getUnDeadlineItem(account).size();
            IsContracts = itemsCount > 0 ? true : false;
            spozContractDB.close();
        }
        loginDataDB.close();
        return IsContracts;
    }

    /**
     * The network state is read when the handler is bound, not when it is clicked. A video bound
     * while offline keeps the no-network alert until the header is refreshed again.
     */
    public void setInfo(int videoCode) {
        if (Global.wifiConnectedToHost){
            infoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Background music is stopped before the web view opens; onResume restarts it
                    // on return.
                    setStopBackground();
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, CommonWebViewActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("videoCode", videoCode);
                    // PAGE 1 tells CommonWebViewActivity which page to show for this video.
                    bundle.putInt("PAGE", 1);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });
        }else {
            infoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAlert.showNoNetworkInWebViewAlert(MainActivity.this);
                }
            });
        }
    }

    /**
     * A logged-in user with no member record gets an error alert, and the header is left
     * unchanged. The finally block closes loginDataDB on that early return as well.
     */
    private void setLoginStatus() {
        LoginDataDB loginDataDB = new LoginDataDB(this);
        try {
            if (loginDataDB.isLogin()) {
                MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
                MemberData memberData = memberDataDB.getCurrentMember();
                if (memberData == null) {
                    String notice = getString(R.string.textMemberStateError);
                    MyAlert.showErrorMessage(this, getString(R.string.errorMessage), notice);
                    memberDataDB.close();
                    return;
                }
                memberDataDB.close();

                int resImg = R.mipmap.profile_icn_a_man;
                if (!memberData.getGender())
                    resImg = R.mipmap.profile_icn_a_woman;
                String nameTxt = memberData.getName_Decode();
                // The total income is rounded to a whole score, for example 12.5 becomes 13.
                int scoreNumber = Math.round(memberData.getTotalIncome());
                // Also pushes the member's level into Global, so that other code can check action
                // levels.
                Global.setCheckActionLevel(memberData.getLevel());
                nameTv.setText(nameTxt);
                scoresTv.setText(scoreNumber + " " + getString(R.string.word_score));
                photoIv.setImageResource(resImg);
            } else {
                nameTv.setText("guest");
                scoresTv.setText("0 " + getString(R.string.word_score));
                photoIv.setImageResource(R.mipmap.profile_icn_a_man);
            }
        } finally {
            loginDataDB.close();
        }
    }



    /**
     * Draws up to five star images from a 0 to 10 value, clamped at both ends. Each full pair of
     * units turns one image into main_img_a_star_0, and an odd remainder turns the next one into
     * main_img_a_star_2. For example, 7 gives three star_0 images, then a star_2, then one star_1.
     */
    private void setRating(int stars) {
        if (stars < 0) {
            stars = 0;
        } else if (stars > 10) {
            stars = 10;
        }

        // All five are reset first, because the switch only overwrites the leading images.
        rating1Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating2Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating3Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating4Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating5Iv.setImageResource(R.mipmap.main_img_a_star_1);

        switch (stars) {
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
     * Writes the add or delete as a local favourite record first, with insUpload 0 and the current
     * time. The guest account "spoz_guest" and offline use stop locally, and a guest delete also
     * removes the row. Otherwise the record goes to the server. In every case the button is
     * redrawn from local state at the end.
     */
    private void setFavoriteWithVideoCode(int videoCode, boolean isAdd) {
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        MemberData memberData = memberDataDB.getCurrentMember();
        memberDataDB.close();

        String account = memberData.getAccount_Encode();
        if (MyVariable.deBugMode) Log.d("測試", "in setFavoriteWithVideoCode account=" + account);
        double weight = memberData.getWeight();

        double averageMets = 0;
        double time = 0;
        if (videoDataDB == null)
            videoDataDB = new VideoDataDB(getApplicationContext());
        ArrayList<VideoData> dataList = videoDataDB.getDatasWhere("video_code=?", new String[]{String.valueOf(videoCode)});
        if (dataList.size() != 0) {
            VideoData videoData = dataList.get(0);
            // Difficulty is halved with integer division, so 7 gives 3. With weight 60, difficulty
            // 6 and time 1800 s: (3 - 1) * 0.5 + 3 = 4, and 60 * 4 * 1800 / 3600 = 120.
            averageMets = videoData.getDifficulty() / 2;
            time = videoData.getVideoTime();
        }

        double calorie = weight * ((averageMets - 1) * 0.25 / 0.5 + 3) * time / 3600;

        if (favoriteDataDB == null)
            favoriteDataDB = new FavoriteDataDB(getApplicationContext());
        FavouriteData saveFavouriteData = new FavouriteData();
        String accountWhere = "account=?";
        String videoCodeWhere = "video_code=?";
        // Reuses an existing row for this account and video, so repeated toggles update one record
        // instead of adding duplicates.
        ArrayList<FavouriteData> favouriteDataList = favoriteDataDB.getDataWhere(accountWhere + " AND " + videoCodeWhere, new String[]{account, String.valueOf(videoCode)});
        if (favouriteDataList.size() == 0) {
            // A new row takes a timestamp as its favourite code.
            saveFavouriteData.setFavouriteCode(TimeUtils.getTimeStamp());
            saveFavouriteData.setAccount(account);
            saveFavouriteData.setVideoCode(videoCode);
        } else {
            saveFavouriteData = favouriteDataList.get(0);
        }
        saveFavouriteData.setCalories(BaseUtils.getScaleToString((float) calorie, 2));
        saveFavouriteData.setAddOrDel(isAdd ? "add" : "del");
        saveFavouriteData.setInsUpload(0);
        saveFavouriteData.setAddTime(FavouriteData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
        favoriteDataDB.insertData(saveFavouriteData);

        // Only a guest delete removes the row at once; a guest add, or any offline change, stays
        // as a pending local record.
        if (account.equals("spoz_guest") || !getNetworkState()) {
            if (account.equals("spoz_guest") && !isAdd) {
                if (favoriteDataDB.deleteWhere(accountWhere + " AND " + videoCodeWhere, new String[]{account, String.valueOf(videoCode)})) {
                    setFavoriteListener(videoCode);
                    if (MyVariable.deBugMode) Log.d("測試", videoCode + "刪除成功！");
                } else {
                    if (MyVariable.deBugMode) Log.d("測試", videoCode + "刪除失敗！");
                }
            }
        } else {
            ApiConnection.setAreaFavourite(getApplicationContext(), saveFavouriteData,new ApiConnection.OnSetAreaFavouriteListener()
           {
               @Override
               public void onRequestSuccess(Boolean data) {
                   if (MyVariable.deBugMode) {
                       Log.d("測試","加入或取消我的最愛成功！");
                   }
                   // Redraws after the server confirms, in addition to the unconditional redraw
                   // below.
                   setFavoriteListener(videoCode);

               }
               @Override
               public void onRequestFail(String msg) {
                   if (MyVariable.deBugMode) {
                       Log.d("測試","加入或取消我的最愛失敗！ onRequestFail msg="+msg);
                   }
               }

                @Override
                public void onNetworkOrServerFailed(String msg){
                    if (MyVariable.deBugMode) {
                        Log.d("測試","加入或取消我的最愛失敗！ onNetworkOrServerFailed msg="+msg);
                    }
                }
           });
        }

        // Runs straight after the request is sent, so the icon reflects the local record without
        // waiting for the server.
        setFavoriteListener(videoCode);
    }

    @OnClick({R.id.menu_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.menu_iv:
                // Resets the saved carousel item, then goes to the topic menu when there is only
                // one music menu, and to the music menu otherwise.
                MyVariable.main_page_focus_item=0;
                if (MyVariable.MusicMenuSize == 1) {
                    startActivity(new Intent(this, TopicMenuActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(this, MusicMenuActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * Free topics (is_free not 0) and community builds pass. Otherwise the status is derived from
     * the login state and getIsInContract, each failure shows its matching message, and the method
     * returns false.
     */
    private boolean checkContract() {
        if (Global.IsCommunity) {
            return true;
        }
        if (is_free == 0) {
            ContractInspection.ContractStatus status;
            LoginDataDB loginDataDB = new LoginDataDB(MainActivity.this);
            boolean isLogined = loginDataDB.isLogin();
            loginDataDB.close();
            if (!isLogined) {
                status = ContractInspection.ContractStatus.NotLoggedIn;
            } else if (getIsInContract()) {
                status = ContractInspection.ContractStatus.ValidContract;
            } else {
                status = ContractInspection.ContractStatus.NoContract;
            }

            switch (status) {
                case WrongTime: //超過合約時間
                    MyAlert.showContractMessage(
                            MainActivity.this,
                            getString(R.string.check_sysyem_time),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    return false;
                case NoContract: //沒有資料
                    MyAlert.showContractMessage(
                            MainActivity.this,
                            getString(R.string.favorite_paid_special_area),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Global.IsTOP|| Global.IsOTT) {
                                        setGotoTOPBilling();
                                    } else {
                                        MyVariable.main_page_focus_item=0;
                                        startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
                                        finish();
                                    }
                                }
                            });
                    return false;
                case NotLoggedIn: //未登入
                    MyAlert.showContractMessage(
                            MainActivity.this,
                            getString(R.string.need_login_account),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    return false;
                case InvalidContract: //無效合約

                    if (Global.IsTOP|| Global.IsOTT) {
                        MyAlert.showContractMessage(
                                MainActivity.this,
                                getString(R.string.favorite_paid_special_area),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Global.IsTOP|| Global.IsOTT) {
                                            setGotoTOPBilling();
                                        } else {
                                            MyVariable.main_page_focus_item=0;
                                            startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
                                            finish();
                                        }
                                    }
                                }
                        );
                        return false;
                    }
                    return false;
                case ValidContract: //合約有效
                    return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fails quietly when checkContract has already shown a message. Global.ProtocolList is cleared
     * before the next activity starts, and the video is sent as a one-element list together with
     * the current type and title.
     */
    private void goBluetooth(VideoData data) {
        if (!checkContract()) return;
        try {
            Global.ProtocolList.clear();
            Intent intent;
            if (Global.IsCommunity30)
                intent = new Intent(this, BluetoothActivityCommunity.class); //3.0 版使用 BluetoothActivityCommunity
            else
                intent = new Intent(this, BluetoothMoreBodyActivity.class); //其他版本使用 BluetoothMoreBodyActivity
            ArrayList<VideoData> list=new ArrayList<VideoData>();
            list.add(data);
            if(MyVariable.deBugMode) Log.d(TAG, "1106 getFeaturePath="+list.get(0).getFeaturePath());
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            intent.putExtra("data", list);
            intent.putExtra("from", "main");
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // In Global.IsTOP mode this page stays on the back stack; otherwise it closes.
            if (!Global.IsTOP) finish();
        } catch (Exception e) {
            // Any failure while building or starting the intent is reported as a short toast and
            // leaves the user on this page.
            Toast.makeText(this, "goBluetooth Exception",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        if (MyVariable.deBugMode) Log.d("測試main", "onResume");

        // Started before super.onResume, and stopped in onPause, so the music plays only while
        // this page is in the foreground.
        setStartBackground();  //播放背景音樂

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (MyVariable.deBugMode) Log.d("測試main", "0203 onPause");
        setStopBackground();  //停止背景音樂
        super.onPause();
    }

    @Override
    public void setBackPageClick() {
        // Back follows the same route as the menu button: the topic menu when there is one music
        // menu, the music menu otherwise.
        MyVariable.main_page_focus_item=0;
        if (MyVariable.MusicMenuSize == 1) {
            startActivity(new Intent(this, TopicMenuActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MusicMenuActivity.class));
            finish();
        }
    }

}
