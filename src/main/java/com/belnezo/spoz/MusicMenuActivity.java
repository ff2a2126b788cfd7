/*
 * Shows one topic's video groups as a paged menu and downloads a group's files before opening it
 * in MainActivity. onCreate reads the groups from the databases, using either the intent extras or
 * MyVariable.TopicCode. If there is exactly one group, it skips the menu and opens or downloads
 * that group directly. initParam registers a local broadcast receiver and starts ViewThread, which
 * posts to updateView so the pages are built on the main thread. Choosing a group that needs files
 * starts AllVideoDownloadService. The service's progress callbacks post messages to viewHandler,
 * which moves the progress bar. Its "states" broadcasts end the wait by opening MainActivity or
 * showing a failure or no-network dialog.
 */
package com.belnezo.spoz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.MenuViewPagerAdapter;
import com.belnezo.spoz.base.ActivateDialog;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.DownloadCommonAPI;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.TopicNameData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.TopicNameDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import util.DownloadUtil;

public class MusicMenuActivity extends BaseActivity {

    private static final int REQUEST_PERMISSION_CODE = 1;
    private static final String TAG = "MenuActivity";
    /**
     * Static, so it is shared by every instance. It is set to the current video_type when the user
     * confirms the download-failure dialog.
     */
    public static String needReDownloadVideoType = "";
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.menu_iv)
    ImageView menuIv;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.last)
    ImageView last;
    @BindView(R.id.next)
    ImageView next;
    private List<MenuPageView> pageList = new ArrayList<>();
    @BindView(R.id.progressBar_tv)
    TextView progressBarTv;
    @BindView(R.id.progressBar_ll)
    LinearLayout progressBarLl;
    @BindView(R.id.menu_exit)
    TextView menuExit;

    Intent backgroundSoundService = null;
    @BindView(R.id.refresh_ll)
    LinearLayout refreshLl;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressSchedule)
    TextView progressSchedule;
    @BindString(R.string.downloading2)
    String textDetectVideoFail;
    /**
     * Static timer shared by all instances. onStop and onDestroy both cancel it and set it back to
     * null, so later cancels find nothing to cancel.
     */
    static Timer timer;
    private TopicNameData topicNameData;
    ActivateDialog activateDialog;

    private IntentFilter intentFilterNew;
    private LocalBroadcastManager mLocalBroadcastManager;

    private int FailCount = 0;
    private String VIDEOTPPE = null,TIMESTAMP = null,TILTLENAME = null;
    private Boolean MemberIsBuy = false, ActiveFlag = false;
    /**
     * Taken from the "is_free" intent extra, which defaults to 0, and passed on unchanged to
     * MainActivity in goMainActivity.
     */
    private int is_free = 0;
    private ArrayList<GroupListData> groupListDataList = new ArrayList<>();
    /**
     * Comes from the "topic_code" extra when opened from the topic menu, otherwise from
     * MyVariable.TopicCode. goMainActivity forwards it to MainActivity.
     */
    private String topic_code ="";
    /**
     * Only updated on TOP or OTT builds, where the focus listener in initParam keeps it equal to
     * whether menuIv currently has focus.
     */
    private boolean btnBackButtonFocus = false;
    /**
     * Delay in milliseconds before the single-group path runs checkNeedUpdate: 1000 by default,
     * raised to 3000 in onCreate on TOP or OTT builds.
     */
    private int delaySec = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        setPageName(pageName.MenuActivity);
        if (MyVariable.deBugMode)
            Log.d("測試page", "MusicMenuActivity onCreate");
        CanGoBackPage = true;

        if (Global.IsTOP || Global.IsOTT) {
            delaySec = 3000;
        }
//檢查是否是從選曲過來
        Intent intent = getIntent();
        is_free = intent.getIntExtra("is_free", 0);

        boolean is_topic_menu = intent.getBooleanExtra("is_topic_menu", false);

        // Both database helpers are opened before the try so that the finally block closes them on
        // every path, including the two early returns in the single-group branch.
        GroupListDataDB groupListDataDB = new GroupListDataDB(this);
        TopicNameDB topicNameDB = new TopicNameDB(this);
        try {
            //如果是從選歌過來的
            if (is_topic_menu) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "Start Download topic_code");
                topic_code = intent.getStringExtra("topic_code");
                // The caller supplies the list of video types. getVideoMenu turns them into group
                // rows for the current song language, and that list decides how many menu pages
                // exist.
                ArrayList<String> video_type_list = intent.getStringArrayListExtra("video_type_list");
                String languageCode = BaseApplication.song_language;
                //取得群組資料
                groupListDataList = groupListDataDB.getVideoMenu(video_type_list, languageCode);
                //取得選單名稱
                topicNameData = topicNameDB.getLanguage(topic_code, languageCode);

                // With exactly one group there is nothing to choose, so the menu is skipped.
                // Either a download starts or MainActivity opens at once with the group's stored
                // timestamps.
                if (groupListDataList.size() == 1) {
                    GroupListData groupListData = groupListDataList.get(0);
                    String videoType = groupListData.getVideoType();
                    String titleName = groupListData.getTopicName();
                    if (DownloadCommonAPI.isNewNeedDownload(videoType, this)) {
                        MyVariable.NowActivity = this;
                        // The views are bound and initParam runs here because setProgressBar needs
                        // the bound views, and the return below skips the binding at the end of
                        // onCreate.
                        ButterKnife.bind(this);
                        initParam();
                        setProgressBar(getString(R.string.downloading));
                        CanGoBackPage = false;
                        // The delayed check passes false for mIsMorePage. If the download fails or
                        // there is no network, the user is therefore sent back to the topic menu
                        // instead of to a page list.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkNeedUpdate(videoType, titleName, false);
                                    }
                                });
                            }
                        }, delaySec);
                        return;
                    } else {
                        goMainActivity(groupListData.getTopicName(), groupListData.getVideoType(), groupListData.getTimeTamps());
                        return;
                    }
                } else if (groupListDataList.size() == 0) {
                    Toast.makeText(this, "專區沒有影音", Toast.LENGTH_SHORT).show();
                    goTopicMenuPage();
                }
            } else {
                // Without the topic-menu extra, the video types come from the TopicAreaDB row for
                // the globally stored topic code. That helper is closed as soon as the list has
                // been read.
                topic_code = MyVariable.TopicCode;
                String languageCode = BaseApplication.song_language;

                TopicAreaDB topicAreaDB = new TopicAreaDB(this);
                // 取得video_type_list
                ArrayList<String> video_type_list = topicAreaDB.getDesignationData(topic_code).getString_Video_type_list();
                topicAreaDB.close();
                // An empty type list leads to the topic menu. The group query below still runs,
                // and it gives an empty page list.
                if (video_type_list.size() <= 0) {
                    goTopicMenuPage();
                }
                //取得群組資料
                groupListDataList = groupListDataDB.getVideoMenu(video_type_list, languageCode);

                //取得選單名稱
                topicNameData = topicNameDB.getLanguage(topic_code, languageCode);

            }
        } finally {
            topicNameDB.close();
            groupListDataDB.close();
        }

        // This path is reached when there are zero or several groups. Binding happens before
        // initParam because initParam uses menuIv.
        MyVariable.NowActivity = this;
        ButterKnife.bind(this);
        initParam();
    }

    @Override
    protected void initParam() {
        //設定好focus功能
        if (Global.IsTOP || Global.IsOTT) {
            // On TOP or OTT builds menuIv can take focus, so remote-control navigation can reach
            // it. The listener mirrors its focus state into btnBackButtonFocus.
            menuIv.setFocusable(true);
            menuIv.setFocusableInTouchMode(true);
            menuIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        btnBackButtonFocus = true;
                    else
                        btnBackButtonFocus = false;
                }
            });
        } else {
            menuIv.setFocusable(false);
            menuIv.setFocusableInTouchMode(false);
        }
        if (MyVariable.deBugMode)
            Log.d("MusicMenuActivity", "20250106 initParam");
        // The receiver only hears local broadcasts whose action is "AllVideoDownloadService".
        // onDestroy unregisters it using the same manager instance.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        intentFilterNew = new IntentFilter();
        intentFilterNew.addAction("AllVideoDownloadService");// 要接收的廣播名稱，使用簡單的字串
        mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
        // 稍後在主執行緒刷新page內容
        Thread thread = new Thread(new ViewThread());
        thread.start();
    }

    /**
     * Only attaches the menu icon's click handler, which leaves this screen for the topic menu. It
     * is run from updateView and again after a download failure.
     */
    private void initDrawerLayout() {


        // 设置menu的监听事件
        menuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTopicMenuPage();
            }
        });
    }

    /**
     * Clears the saved page index before leaving, so the next visit starts at the first page. It
     * then starts TopicMenuActivity and finishes this activity.
     */
    private void goTopicMenuPage() {
        MyVariable.resetMusicMenuPageFocusItem();
        Intent intent = new Intent(MusicMenuActivity.this, TopicMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /*顯示處理畫面
     * 1.progressBar顯示
     * 2.progressBarLinearLayout顯示
     * 3.refreshView隱藏
     * 4.各種按鈕隱藏*/
    public void setProgressBar(String msg) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "1221 setProgressBar");

            refreshLl.setVisibility(View.GONE);
            progressBarLl.setVisibility(View.VISIBLE);
            // Removing the click listener and hiding the pager and both arrows mean no other group
            // can be picked while a download is in progress.
            progressBarLl.setOnClickListener(null);
            progressBar.setVisibility(View.VISIBLE);
            progressBarTv.setText(msg);
            last.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.GONE);

    }

    /*關閉顯示處理畫面
     * 1.progressBar隱藏
     * 2.progressBarLinearLayout隱藏*/
    public void setHiddenProgressBar() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "1221 setHiddenProgressBar");
            // Only the progress views are reset, to an empty label and 0%. Callers that need the
            // menu back, such as setDownloadFail and setNoWifi, make the pager visible themselves.
            progressBarLl.setVisibility(View.GONE);
            progressBarLl.setOnClickListener(null);
            progressBar.setVisibility(View.GONE);
            progressBarTv.setText("");
            setProgressSchedule(0);
    }
    /**
     * 判斷外部存儲是否挂載
     */
    public static boolean externalMemoryAvailable() {
        // Only the exact MEDIA_MOUNTED state counts as available. A read-only mount has a
        // different state string and so returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 獲取剩餘的外部存儲空間
     */
    public static String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Free bytes are the available block count multiplied by the block size, done in long
            // arithmetic. For example, 1000 blocks of 4096 bytes gives 4096000.
            return formatSize(availableBlocks * blockSize);

        } else {
            // When external storage is not mounted, the literal "error" is returned instead of a
            // number.
            return "error";
        }
    }

    /**
     * 獲取剩餘的內部存儲空間
     */
    public static String getAvailableInternalMemorySize() {
        // Measures the partition behind the data directory in the same way as the external case,
        // with no mount check.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }



    /**
     * 回傳位元組數字串（加逗號的結果未被使用）
     */
    public static String formatSize(long size) {

        String data = Long.toString(size);
        StringBuilder stringBuilder = new StringBuilder(data);
        // Commas are inserted every three digits from the right. For 1234567, index starts at 4,
        // giving "1234,567", then 1, giving "1,234,567", then -2, which ends the loop. Values
        // under 1000 get no comma.
        int start = stringBuilder.length() - 3;
        int index = start;
        while (index > 0) {
            stringBuilder.insert(index, ',');
            index -= 3;
        }

        String tag = null;
        if (MyVariable.deBugMode)
            Log.d("formatSize", "size = " + size + tag);
        return String.valueOf(size);
    }

    /**
     * True when a download was started from a page item and false on the single-group path. The
     * failure and no-network dialogs use it to choose between rebuilding the pages and returning
     * to the topic menu.
     */
    private boolean IsMorePage = false;

    /**
     * 初始化viewPager
     */
    private void initMenuPageView() {
        pageList = new ArrayList<>();
        if (MyVariable.deBugMode)
            Log.d("測試1227", "MenuActivity groupListDatas size=" + groupListDataList.size());
        // Pages hold four groups each, rounded up. For example, 9 groups gives 9/4 = 2 plus 1 for
        // the remainder, so 3 pages. Fewer than 4 groups gives 0 before rounding, which also hides
        // the next arrow.
        int pageCount = groupListDataList.size() / 4;
        if(pageCount==0){
            next.setVisibility(View.GONE);

        }
        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(getApplicationContext());
        if (groupListDataList.size()%4!=0)
            pageCount++ ;
        for (int i = 0; i < pageCount; i++) {
            // Every page gets the whole group list along with its page index i and the menu icon
            // view.
            MenuPageView menuPageView = new MenuPageView(getApplicationContext(), groupListDataList, i,menuIv);
            menuPageView.setOnItemClickListener(new MenuPageView.OnItemClickListener() {
                @Override
                public void onItemClick(GroupListData groupListData, Boolean isDownloadFinish) {
                    String videoType = groupListData.getVideoType();
                    String titleName = groupListData.getTopicName();
                    String timesTamps = groupListData.getTimeTamps();
                    // Free memory is checked before the download check. With too little memory the
                    // alert's callback is empty, so the user just stays on the menu. Otherwise a
                    // group that needs files starts the download with mIsMorePage true, and any
                    // other group opens MainActivity with its stored timestamps.
                    if (DownloadCommonAPI.isEnoughSystemMemory()) {
                        if (DownloadCommonAPI.isNewNeedDownload(videoType, MusicMenuActivity.this)) {
                            setProgressBar(getString(R.string.downloading));
                            CanGoBackPage = false;
                            checkNeedUpdate(videoType,titleName,true);
                        } else {
                            goMainActivity(titleName, videoType, timesTamps);
                        }
                    } else {
                        setHiddenProgressBar();
                        MyAlert.showCommonOneOptionsAlert(MusicMenuActivity.this,
                                getString(R.string.errorMessage),
                                getString(R.string.memory_size_not_enough_500MB),
                                getString(R.string.yes)
                                , Gravity.CENTER
                                , new MyAlert.OnDialogClickListener() {

                                    @Override
                                    public void onDialogClick(View view, boolean isConfirm) {

                                    }
                                });
                    }
                }

            });

            pageList.add(menuPageView);
        }

        //切换页面
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The arrows follow the selected page: the first page shows only next, the last
                // page shows only last, and middle pages show both.
                if (position == 0) {
                    last.setVisibility(View.GONE);
                    next.setVisibility(View.VISIBLE);
                } else if (position == pageList.size() - 1) {
                    last.setVisibility(View.VISIBLE);
                    next.setVisibility(View.GONE);
                } else {
                    last.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Before any page is selected, last is made INVISIBLE rather than GONE, so it keeps its
        // layout space. next shows only when there is more than one page.
        if (pageList != null && pageList.size() > 0) {
            MenuViewPagerAdapter adapter = new MenuViewPagerAdapter(pageList);
            mViewPager.setAdapter(adapter);
            if (pageList.size() > 1) {
                last.setVisibility(View.INVISIBLE);
                next.setVisibility(View.VISIBLE);

            } else {
                last.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);
            }
        }

        // Restores the page the user last moved to with the arrows. Index 0 is the default, so no
        // call is needed for it.
        if (MyVariable.music_menu_page_focus_item[0]>0){
            mViewPager.setCurrentItem(MyVariable.music_menu_page_focus_item[0]);
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MyVariable.deBugMode)
                    Log.d("測試next", "onClick");
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                // The new position is written back to MyVariable so it can be restored when the
                // menu is rebuilt, until goTopicMenuPage resets it.
                MyVariable.music_menu_page_focus_item[0] = mViewPager.getCurrentItem();
            }
        });
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.deBugMode)
                    Log.d("測試last", "onClick");

                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);

                MyVariable.music_menu_page_focus_item[0] = mViewPager.getCurrentItem();
            }
        });
    }

    /**
     * Set by checkNeedUpdate and read later by the receiver on success and by the failure dialog,
     * both of which run after the download request has been sent.
     */
    private String video_type = "", titleName = "";

    /**
     * The arguments are stored in fields because the outcome arrives later through the broadcast
     * receiver. With a network connection the service is started with DownloadWhat 3 and the video
     * type; otherwise the no-network dialog is shown.
     */
    private void checkNeedUpdate(String videoTypeTmp, String titleNameTmp, boolean mIsMorePage) {
        titleName = titleNameTmp;
        IsMorePage = mIsMorePage;
        video_type = videoTypeTmp;

        if (getNetworkState()) {
            if (MyVariable.deBugMode)
                Log.d("MusicMenuActivity", "20250106 checkNeedUpdate");
            Intent intent1 = new Intent(MusicMenuActivity.this, AllVideoDownloadService.class);
            intent1.putExtra("DownloadWhat", 3);
            intent1.putExtra("videoType", videoTypeTmp);
            startService(intent1);
            setProgressBar(getString(R.string.downloading));
            CanGoBackPage = false;
        } else {
            //不允許不連接wifi or data 下載
            setNoWifi();

        }
    }

    /**
     * 是否已下載影片
     */
    private boolean IsDownloadVideos = false;

    /**
     * Packs the group's title, type and timestamps together with is_free, topic_code and the
     * download flag into extras, then finishes this screen. After a successful download the
     * timestamp passed is an empty string.
     */
    private void goMainActivity(String titleName, String videoType, String timesTamp) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleName);
        bundle.putString("videoType", videoType);
        bundle.putString("timesTamp", timesTamp);
        bundle.putBoolean("IsDownloadVideos", IsDownloadVideos);
        bundle.putInt("is_free", is_free);
        bundle.putString("topic_code", topic_code);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MyVariable.deBugMode)
            Log.d("SHOW_", topicNameData.getTopic_name());

        // Relies on topicNameData having been loaded in onCreate. The header text shows the topic
        // name in the current song language.
        menuExit.setText(topicNameData.getTopic_name());
    }

    @Override
    protected void onResume() {
        setStartBackground();
        super.onResume();
        if (MyVariable.deBugMode)
            Log.d("測試0124", "onResume");
    }

    @Override
    protected void onPause() {
        if (MyVariable.deBugMode)
            Log.d("測試menu", "0203 onPause");
        // Leaving the foreground stops the background sound and cancels all DownloadUtil requests.
        // onStop and onDestroy repeat that cancel.
        setStopBackground();
        DownloadUtil.get().cancelAllRequest();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        DownloadUtil.get().cancelAllRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        DownloadUtil.get().cancelAllRequest();
        MyAlert.closeAlertDialog();
        if (MyVariable.deBugMode)
            Log.d("測試menu", "0203 onDestroy");
        // Sets the static stopDownload flag on the service class. mLocalBroadcastManager is only
        // assigned in initParam, which is why it is checked for null before unregistering.
        AllVideoDownloadService.stopDownload = true;
        if (mLocalBroadcastManager != null) {
            if (MyVariable.deBugMode)
                Log.d("0409", "unregisterReceiver receiver");
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }
    }


    @Override
    public void setBackPageClick() {
        if (Global.IsTOP) {
        } else if (Global.IsOTT) {

        } else {

        }
        // All three build branches are empty, so back always leads to the topic menu.
        goTopicMenuPage();
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the activity.
     * Message 0 from ViewThread builds the pages and the menu click handler.
     */
    private Handler updateView = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what== 0)
            {
                initMenuPageView();
                initDrawerLayout();
            }
        }
    };

    public class ViewThread implements Runnable {

        public void run() {
            try {

                // The short sleep moves the page build to a later main-thread message instead of
                // running it inside initParam.
                Thread.sleep(10);
                Message msg = new Message();
                msg.what= 0;
                updateView.sendMessage(msg);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void setProgressSchedule(int progress) {
        // Sets the bar and its label together; for example, 45 shows "45%".
        progressBar.setProgress(progress);
        progressSchedule.setText(progress + "%");
    }

    /**
     * 其他
     */
    private final int msgVideoPng = 2;
    private final int msgVideoFeature = 3;
    private final int msgVideoV = 4;
    private final int msgProgramBar = 5;
    private final int msgDownloadFinish = 7;
    /**
     * Progress counter for the current download phase. Each Max callback resets it to 0, and it is
     * divided by videoMax or featureMax to place the bar.
     */
    private int schedule = 0;
    private int featureMax = 0;
    private int videoMax = 0;
    private ArrayList<VideoData> nowUpdateList = new ArrayList<>();
    private ArrayList<VideoFeature> nowFeatureUpdateList = new ArrayList<>();

    @Override
    public void setVideoPictureMaxProgramBarSize(int totalLen, ArrayList<VideoData> dataList) {
        // An empty picture phase jumps the bar straight to 10%. The other Max callbacks jump to
        // 20% for an empty feature phase and 99% for an empty video phase.
        if (totalLen == 0) {
            Message msg = new Message();
            msg.what = msgProgramBar;
            msg.arg1 = 10;
            viewHandler.sendMessage(msg);
            return;
        }
        if (MyVariable.deBugMode)
            Log.d("Download_Msg", "video png size:" + dataList.size() + "  total byte:" + totalLen);
        schedule = 0;
        videoMax = totalLen;
        setProgressSchedule(0);
        if (dataList == null) {
            return;
        } else {
            for (VideoData video : dataList) {
                // Names each file "<pk>.png" so that setVideoPictureUpdateSchedule can match the
                // path it is given against these names.
                video.setUpdateFileName(video.getPk() + ".png");
            }
            nowUpdateList = dataList;
        }
    }

    @Override
    public void setVideoPictureUpdateSchedule(int num, String path) {
        // Only the first entry whose file name equals the path gets num stored and added to
        // schedule. An unmatched path adds nothing but still posts a redraw.
        for (VideoData data : nowUpdateList) {
            if (data.getUpdateFileName().contentEquals(path)) {
                data.setDownloadProgram(num);
                schedule += data.getDownloadProgram();
                break;
            }
        }
        Message msg = new Message();
        msg.what = msgVideoPng;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void setVideoFeatureMaxProgramBarSize(int totalLen, ArrayList<VideoFeature> dataList) {
        if (totalLen == 0) {
            Message msg = new Message();
            msg.what = msgProgramBar;
            msg.arg1 = 20;
            viewHandler.sendMessage(msg);
            return;
        }
        if (MyVariable.deBugMode)
            Log.d("Download_Msg", "video feature size:" + dataList.size() + "  total byte:" + totalLen);
        schedule = 0;
        // Stores the feature total, moves the bar to 10% and names each file "<pk>-feature.txt"
        // for matching by path.
        featureMax = totalLen;
        Message msg = new Message();
        msg.what = msgProgramBar;
        msg.arg1 = 10;
        viewHandler.sendMessage(msg);
        for (VideoFeature video : dataList) {
            video.setUpdateFileName(video.getPk() + "-feature.txt");
        }
        nowFeatureUpdateList = dataList;
    }

    @Override
    public void setVideoFeatureUpdateSchedule(int num, String path) {
        for (VideoFeature data : nowFeatureUpdateList) {
            if (data.getUpdateFileName().contentEquals(path)) {
                data.setDownloadProgram(num);
                schedule += data.getDownloadProgram();
                break;
            }
        }
        Message msg = new Message();
        msg.what = msgVideoFeature;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void setMaxProgramBarSize(int totalLen, ArrayList<VideoData> dataList) {
        if (totalLen == 0) {
            Message msg = new Message();
            msg.what = msgProgramBar;
            msg.arg1 = 99;
            viewHandler.sendMessage(msg);
            return;
        }
        if (MyVariable.deBugMode)
            Log.d("Download_Msg", "video size:" + dataList.size() + "  total byte:" + totalLen);
        schedule = 0;
        videoMax = totalLen;
        Message msg = new Message();
        // Because schedule has just been reset to 0, the msgVideoV handler computes
        // 80*0/videoMax+20 and shows 20%. The handler ignores arg1.
        msg.what = msgVideoV;
        msg.arg1 = 20;
        viewHandler.sendMessage(msg);
        for (VideoData video : dataList) {
            // Video entries are named "<pk>-video.mp4", but setUpdateSchedule matches video
            // progress by download URL, not by this name.
            video.setUpdateFileName(video.getPk() + "-video.mp4");
        }
        nowUpdateList = dataList;
    }

    @Override
    public void setUpdateSchedule(int num, String url) {
        for (VideoData data : nowUpdateList) {
            if (data.getDownloadUrl().contentEquals(url)) {
                data.setDownloadProgram(num);
                schedule += data.getDownloadProgram();
                break;
            }
        }
        Message msg = new Message();
        msg.what = msgVideoV;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void setVideoDownloadFinish2(VideoData videoData, boolean isSuccess) {
        // Adds one for each finished file, whatever isSuccess is. The handler then shows
        // "schedule/videoMax" in the label and redraws the bar.
        schedule++;
        Message msg = new Message();
        msg.what = msgDownloadFinish;
        viewHandler.sendMessage(msg);
    }

    /**
     * Every progress callback posts here, so the views are updated from the thread that owns this
     * Handler. The multiplications use long so that large byte counts cannot overflow int; for
     * example, 30000000 times 80 is more than the int limit.
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgVideoPng:
                    try {
                        if (videoMax != 0) {
                            if (Global.IsTOP || Global.IsOTT) {
                                // Picture phase: on TOP or OTT it covers 0 to 50%, otherwise 0 to
                                // 10%. For example, with schedule 500 of videoMax 2000 this gives
                                // 12 on TOP or OTT and 2 elsewhere.
                                setProgressSchedule((int) (50L * schedule / videoMax));
                            } else {
                                if (videoMax > 0) {
                                    setProgressSchedule((int) (10L * schedule / videoMax));
                                }
                            }
                        }
                    } catch (ArithmeticException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case msgVideoV:
                    try {
                        if (videoMax > 0) {

                            // Video phase covers 20 to 100%. For example, schedule 500 of videoMax
                            // 2000 gives 80*500/2000+20 = 40.
                            setProgressSchedule((int) (80L * schedule / videoMax + 20));
                        }
                    } catch (ArithmeticException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case msgVideoFeature:
                    try {
                        if (Global.IsTOP || Global.IsOTT) {

                            // Feature phase on TOP or OTT covers 50 to 100%, otherwise 10 to 20%.
                            // On TOP or OTT a featureMax of 0 throws ArithmeticException, which is
                            // logged, and the bar keeps its value.
                            setProgressSchedule((int) (50L * schedule / featureMax + 50));
                        } else {
                            if (featureMax > 0) {

                                setProgressSchedule((int) (10L * schedule / featureMax + 10));
                            }
                        }
                    } catch (ArithmeticException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case msgProgramBar:
                    try {
                        setProgressSchedule(msg.arg1);
                    } catch (ArithmeticException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case msgDownloadFinish:
                    if (videoMax != 0) {
                        setUploadProgressBarMessage();
                        setProgressSchedule((int) (80L * schedule / videoMax + 20));
                    }
                    break;
            }
        }
    };

    public void setUploadProgressBarMessage() {
        String msg = textDetectVideoFail;
        // Replaces the "%$D" placeholder in the downloading2 text with a count such as "3/10".
        progressBarTv.setText(msg.replace("%$D", schedule + "/" + videoMax));
    }

    /**
     * 廣播事件
     */

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String msg = intent.getStringExtra("states");
            switch (action) {
                case "AllVideoDownloadService":
                    String[] str;
                    // The "states" extra is split on "-". The first token picks the outcome, and
                    // for E and SERVICE a second token, when present, holds a video type.
                    str = msg.split("-");
                    // "F" only hides the progress views. The pager and arrows stay hidden.
                    if (str[0].contentEquals("F")) {
                        setHiddenProgressBar();
                    } else if (str[0].contentEquals("S")) {
                        // "S" means the files are ready. Back navigation is re-enabled and
                        // MainActivity opens with the title and type saved by checkNeedUpdate.
                        setHiddenProgressBar();
                        IsDownloadVideos = true;
                        CanGoBackPage = true;
                        goMainActivity(titleName, video_type, "");
                    } else if (str[0].contentEquals("E")) {
                        String html = getString(R.string.errorMessage);
                        String videoType = "";

                        if (str.length > 1)
                            videoType = str[1];

                        setHiddenProgressBar();
                        setDownloadFail();
                    } else if (str[0].contentEquals("SERVICE")) {
                        String html = getString(R.string.errorMessage);
                        String videoType = "";

                        if (str.length > 1)
                            videoType = str[1];

                        setHiddenProgressBar();
                        setDownloadFail();
                    } else if (str[0].contentEquals("WIFI_NO")) {
                        String html = "";
                        html = getString(R.string.network_unstable_unable_to_download);
                        setHiddenProgressBar();
                        setNoWifi();
                    }
                    break;
            }
        }
    };


    private void setDownloadFail() {
        // Back is re-enabled before the dialog opens, so the user can leave even without
        // confirming.
        CanGoBackPage = true;
        MyAlert.showCommonOneOptionsAlert(this,
                getString(R.string.errorMessage),
                getString(R.string.download_failed_Please_try_again),
                getString(R.string.yes)
                , Gravity.CENTER
                , new MyAlert.OnDialogClickListener() {

                    @Override
                    public void onDialogClick(View view, boolean isConfirm) {
                        setHiddenProgressBar();
                        MusicMenuActivity.needReDownloadVideoType = video_type;
                        GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                        // When confirmed, a timestamp row of "0" is stored for this video type,
                        // and Global.deleteDownloadFail is called for it, before the menu is shown
                        // again.
                        groupVideoTimestampData.setTimesTamps("0");
                        groupVideoTimestampData.setVideoType(video_type);
                        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(MusicMenuActivity.this);
                        groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                        groupVideoTimestampDataDB.close();
                        Global.deleteDownloadFail(video_type,MusicMenuActivity.this);
//選單初始化
                        initDrawerLayout();
//取消進度條弄
                        setHiddenProgressBar();

                        last.setVisibility(View.INVISIBLE);
                        next.setVisibility(View.VISIBLE);
                        mViewPager.setVisibility(View.VISIBLE);
                        refreshLl.setVisibility(View.GONE);

                        // A page-item download rebuilds the pages. The single-group path has no
                        // menu to return to, so it goes to the topic menu.
                        if (IsMorePage){
                            initMenuPageView();
                        }else {
                            goTopicMenuPage();
                        }




                    }
                });
    }


    private void setNoWifi() {
        CanGoBackPage = true;
        MyAlert.showNetworkUnstable(MusicMenuActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                setHiddenProgressBar();
                // The caller had already shown the progress views, so they are hidden first. The
                // single-group path then returns to the topic menu, and a page-item request brings
                // back and rebuilds the pager.
                if (!IsMorePage) {
                    goTopicMenuPage();
                }else {
                    mViewPager.setVisibility(View.VISIBLE);
                    initMenuPageView();
                }
            }
        });
    }
}
