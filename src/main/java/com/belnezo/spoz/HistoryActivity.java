/*
 * Shows a member's workout history or, with the IsWeek extra, their weekly calorie records, in one
 * RecyclerView that loads page by page. onCreate binds the views and calls initParam, which picks
 * the mode, builds the matching adapter with a scroll listener that fetches the next page once the
 * last row is visible, and loads the first page from the local databases. historyMaxSize counts
 * the rows loaded so far and is the offset of the next page, while InRefreshing holds off further
 * page loads until the current one ends. In history mode, tapping a row opens the result screen,
 * and replay checks payment, downloads the video if needed, then opens the Bluetooth screen.
 */
package com.belnezo.spoz;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.HistoryWeekAdapter;
import com.belnezo.spoz.adapter.OnItemClickListener;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.WeeklyCaloriesData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.BaseUtils;
import util.DownloadUtil;

public class HistoryActivity extends BaseActivity {
    /**
     * Index into histories of the row whose replay was tapped. goBluetooth reads it again after a
     * download succeeds, so it must still point at the same row then.
     */
    private int chosenPosition;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.no_data_ll)
    LinearLayout noDataLl;
    @BindView(R.id.main_fl)
    FrameLayout main_fl;
    @BindView(R.id.history_title_tv)
    TextView history_title_tv;
    /**
     * Built only in history mode, while adapter2 is built only in week mode, so initParam creates
     * just one of them per launch.
     */
    private HistoryAdapter adapter;
    private ArrayList<HistoryData> histories = new ArrayList<>();
    private String from = "history";
    /**
     * Tracks whether the back image holds focus on TOP boxes; only the focus listener set in
     * initParam writes it.
     */
    private boolean btnBackButtonFocus = false;
    /**
     * Read by setBackPageClick to send the user back to the profile screen. It is set from the
     * login table in history mode and forced to true in week mode.
     */
    private boolean IsLogin = false;

    /**
     * A scroll listener sets this before it starts a page load, and the load clears it at its end,
     * so repeated onScrolled calls at the bottom of the list start one load at a time.
     */
    private boolean InRefreshing = false;
    /**
     * Rows loaded so far. It is passed to the database as the offset of the next page and caps the
     * scroll target when TV focus moves down.
     */
    private int historyMaxSize = 0;
    /**
     * Sent as the data extra to the result and Bluetooth screens; rows are appended to it, not
     * replaced.
     */
    private ArrayList<VideoData> videoDataList = new ArrayList<>();

    private HistoryWeekAdapter adapter2;
    private ArrayList<WeeklyCaloriesData> weeklyCaloriesData = new ArrayList<>();

    private ReDownloadVideoDialog reDownloadVideoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        setPageName(pageName.HistoryActivity);
        initParam();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending download requests and closes the download dialog and shared alert, which
        // belong to this screen.
        DownloadUtil.get().cancelAllRequest();
        if(reDownloadVideoDialog!=null) reDownloadVideoDialog.setCloseDialog();
        MyAlert.closeAlertDialog();
    }

    @Override
    protected void initParam() {
        MyVariable.NowActivity = this;

        // On TOP boxes the back image takes part in remote-control focus and its focus state is
        // tracked. Elsewhere it is made unfocusable, so it can never take focus.
        if (Global.IsTOP) {
            back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        btnBackButtonFocus = true;
                    } else {
                        btnBackButtonFocus = false;
                    }
                }
            });
        } else {
            back_iv.setFocusable(false);
            back_iv.setFocusableInTouchMode(false);
        }

        // The spinner starts hidden and the list shown; the loaders then toggle the list frame
        // against the no-data view.
        progressBar.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);

        // Without the extra this defaults to false, so a plain launch shows the workout history.
        boolean isWeek = getIntent().getBooleanExtra("IsWeek",false);

        if(!isWeek) {
            // The adapter must exist before initHistoryDB runs, because that calls
            // adapter.setDatas; the 200 ms delay in setInitHistoryDB also keeps the load after the
            // rest of initParam.
            initHistoryAdapter();
            setInitHistoryDB();
            if(MyVariable.deBugMode) Log.d("測試1210", "history initParam");
            // Posted 500 ms ahead on the main thread, after the 200 ms local load, so histories
            // already holds the database rows when the TOP/OTT check reads its size.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // TOP/OTT boxes only sync from the cloud when there is no local history
                    if (Global.IsTOP || Global.IsOTT) {
                        if (histories.size() > 0) {
                            return;
                        }
                    }
                    synchronizeHistoryFromCould();
                }
            }, 500);
        }else {
            // Week mode swaps the title and loads its first page at once instead of after a delay.
            history_title_tv.setText("歷史週目標");
            initWeekHistoryAdapter();
            initWeekHistoryDB();
        }
    }

    /**
     * Defers the local history load by 200 ms on the main thread; initParam times the cloud sync
     * to run after it.
     */
    private void setInitHistoryDB() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initHistoryDB();
            }
        }, 200);
    }

    /**
     * Asks ShareCommonAPI to sync history from the cloud. Neither callback touches the list: a
     * failure only writes a debug log and completion does nothing.
     */
    private void synchronizeHistoryFromCould() {
        if(MyVariable.deBugMode)
        Log.d("測試1210", "20240818 synchronizeHistoryFromCould BuildConfig.APPLICATION_ID=com.ideabus.spoz.multiplayer");
        ShareCommonAPI.synchronizeMultiPlayerAreaHistory(getApplicationContext(), 0,
                new ShareCommonAPI.SynchronizeCallback() {
            @Override
            public void onNetworkOrServerFailed() {
                if (MyVariable.deBugMode) Log.d("測試1130", "沒網路");
            }

            @Override
            public void loadComplete() {
            }
        });
    }

    /**
     * Loads the first page of weekly calorie records for the current member, starting at offset
     * historyMaxSize (0 on first entry), and shows either the list or the no-data view. Both
     * databases are closed in finally, even if the query throws.
     */
    private void initWeekHistoryDB() {
        IsLogin = true;
        WeeklyCaloriesDB weeklyCaloriesDB = new WeeklyCaloriesDB(HistoryActivity.this);
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        MemberData member = memberDataDB.getCurrentMember();
        try {
            ArrayList<WeeklyCaloriesData> datas = weeklyCaloriesDB.getLoadRecord(member.getMemberId(), historyMaxSize);
            historyMaxSize = datas.size();

            weeklyCaloriesData = datas;
            if (datas.size() > 0) {
                main_fl.setVisibility(View.VISIBLE);
                noDataLl.setVisibility(View.GONE);
                adapter2.setDates(weeklyCaloriesData);
            } else {
                main_fl.setVisibility(View.GONE);
                noDataLl.setVisibility(View.VISIBLE);
            }
        } finally {
            memberDataDB.close();
            weeklyCaloriesDB.close();
        }
    }
    /**
     * Appends the next page, starting at offset historyMaxSize, to weeklyCaloriesData and hands
     * the whole list to the adapter again. For example, with 10 rows loaded and 10 more returned,
     * the offset becomes 20 for the next call. An empty page leaves the offset unchanged, and
     * InRefreshing is cleared once the query has returned.
     */
    public void setLoadMoreWeekHistoryDB() {
        WeeklyCaloriesDB weeklyCaloriesDB = new WeeklyCaloriesDB(HistoryActivity.this);
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        MemberData member = memberDataDB.getCurrentMember();

        try {
            ArrayList<WeeklyCaloriesData> datas = weeklyCaloriesDB.getLoadRecord(member.getMemberId(), historyMaxSize);
            if (datas.size() > 0) {
                for (WeeklyCaloriesData data : datas) {
                    weeklyCaloriesData.add(data);
                }
                adapter2.setDates(weeklyCaloriesData);
                historyMaxSize = weeklyCaloriesData.size();
            }
            InRefreshing = false;
        } finally {
            memberDataDB.close();
            weeklyCaloriesDB.close();
        }
    }
    /**
     * Sets up the vertical week list with a paging scroll listener. On TOP/OTT the list takes
     * focus and the adapter is given the back image.
     */
    private void initWeekHistoryAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HistoryActivity.this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        adapter2 = new HistoryWeekAdapter(HistoryActivity.this);
        recycler.setAdapter(adapter2);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled fires many times per scroll, so it is skipped while a page load is
                // running; with zero items the bottom check never passes.
                if (!InRefreshing) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int itemTotalCount = linearLayoutManager.getItemCount();

                    // load the next page once the last item is visible
                    if (lastPosition == (itemTotalCount - 1) && itemTotalCount > 0) {

                        InRefreshing = true;
                        setLoadMoreWeekHistoryDB();
                    }
                }
            }
        });

        if (Global.IsTOP || Global.IsOTT) {
            recycler.setFocusable(true);
            recycler.requestFocus();
            adapter2.setWeekHistoryBackButtonId(back_iv);
        }
    }
    /**
     * Chooses whose history to show. When logged in it uses the current member and returns with no
     * change if there is none. When logged out it uses the custom member, again returning if that
     * is absent. It then loads that member's rows and shows either the list or the no-data view,
     * closing each database on every return path.
     */
    private void initHistoryDB() {
        HistoryDataDB historyDataDB = new HistoryDataDB(getApplicationContext());
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        MemberData member = memberDataDB.getCurrentMember();
        boolean isLogin = loginDataDB.isLogin();
        loginDataDB.close();
        if (member == null && isLogin) {
            memberDataDB.close();
            historyDataDB.close();
            return;
        }
        if (!isLogin) {
            member = memberDataDB.getCustomMember();
            if (member == null) {
                memberDataDB.close();
                historyDataDB.close();
                return;
            }
        }
        memberDataDB.close();
        IsLogin = isLogin;
        int memberId = member.getId();

        // -1 is passed to getDatas as it stands, and historyMaxSize then starts from however many
        // rows came back.
        histories = historyDataDB.getDatas(memberId, -1);
        historyMaxSize = histories.size();

        historyDataDB.close();
        if(MyVariable.deBugMode) Log.d("1129", "initHistoryDB currentMemberId=" + memberId);
        if(MyVariable.deBugMode) Log.d("1129", "initHistoryDB histories.size=" + histories.size());
        if (histories.size() == 0) {
            main_fl.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
        } else {
            main_fl.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            adapter.setDatas(histories);
        }
    }

    /**
     * Makes the same member choice as initHistoryDB, then fetches the rows after the first
     * historyMaxSize and appends them to histories. For example, with 20 rows shown and 20
     * returned, the list grows to 40 and the next page starts at 40. The adapter is refreshed only
     * when the list is non-empty, and InRefreshing is cleared at the end.
     */
    private void setLoadMoreHistoryDB() {
        HistoryDataDB historyDataDB = new HistoryDataDB(getApplicationContext());
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        MemberData member = memberDataDB.getCurrentMember();
        boolean isLogin = loginDataDB.isLogin();
        loginDataDB.close();
        if (member == null && isLogin) {
            memberDataDB.close();
            historyDataDB.close();
            return;
        }
        if (!isLogin) {
            member = memberDataDB.getCustomMember();
            if (member == null) {
                memberDataDB.close();
                historyDataDB.close();
                return;
            }
        }
        memberDataDB.close();
        IsLogin = isLogin;

        int memberId = member.getId();
        ArrayList<HistoryData> _histories = historyDataDB.getLoadDatas(memberId, historyMaxSize);
        for (HistoryData data : _histories)
            histories.add(data);

        historyMaxSize = histories.size();
        historyDataDB.close();

        if (histories.size() > 0)
            adapter.setDatas(histories);

        InRefreshing = false;
    }

    /**
     * Builds the history list: a paging scroll listener, focus-driven scrolling on TV boxes, row
     * taps that open the result screen, and replay taps that lead to goBluetooth.
     */
    private void initHistoryAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HistoryActivity.this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        adapter = new HistoryAdapter(HistoryActivity.this);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!InRefreshing) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int itemTotalCount = linearLayoutManager.getItemCount();

                    // load the next page once the last item is visible
                    if (lastPosition == (itemTotalCount - 1) && itemTotalCount > 0) {

                        InRefreshing = true;
                        setLoadMoreHistoryDB();
                    }
                }
            }
        });

        if (Global.IsTOP || Global.IsOTT) {
            recycler.setFocusable(true);
            recycler.requestFocus();
            // On TOP/OTT boxes, keeps the focused row in view as the remote moves focus, by
            // comparing the first visible position with the row above the focused one.
            adapter.setOnFocusPositionListener(new HistoryAdapter.OnFocusPositionListener() {
                @Override
                public void onFocusToPosition(View view, int position) {
                    int prePosition = position - 1;
                    int nextPosition2 = position + 1;
                    int target;
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                    // Holds the first visible position, which the branches below compare with
                    // prePosition.
                    int lastPosition = linearLayoutManager.findFirstVisibleItemPosition();

                    // Example with focus on row 5: if row 4 is first visible, it scrolls to 3; if
                    // row 2 is first visible, it scrolls to 6, or to historyMaxSize when 6 reaches
                    // it; if row 6 is first visible, it scrolls to 4, never below 0.
                    if (lastPosition == prePosition) {
                        //往上
                        target = position - 2;
                        recycler.scrollToPosition(target);//滾動到preposition剛好第preposition為顯示在上面第一個
                    } else if (lastPosition < prePosition) {
                        //往下
                        nextPosition2 = position + 1;
                        if (nextPosition2 >= historyMaxSize)
                            recycler.scrollToPosition(historyMaxSize);
                        else
                            recycler.scrollToPosition(nextPosition2);
                    } else if (lastPosition > prePosition) {
                        //往上
                        prePosition = position - 1;
                        if (prePosition < 0)
                            prePosition = 0;
                        recycler.scrollToPosition(prePosition);
                    }
                }
            });
            adapter.setHistoryBackButtonId(back_iv);
        }

        // Opens the result screen for the tapped row. It passes the row's video record, its video
        // code, the first 10 characters of its start time as trainingCode, and flags marking a
        // history view, then closes this screen.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                VideoDataDB videoDataDB = new VideoDataDB(getApplicationContext());
                videoDataList.add(videoDataDB.getData(histories.get(position).getVideoCode()));
                videoDataDB.close();

                Intent resultIntent = new Intent(HistoryActivity.this, TrainingResultActivity.class);
                resultIntent.putExtra("data", videoDataList);
                resultIntent.putExtra("vCode", histories.get(position).getVideoCode());
                resultIntent.putExtra("trainingCode", histories.get(position).getStartTime().substring(0, 10));
                resultIntent.putExtra("from", "historyAdapter");
                resultIntent.putExtra("viewHistory", true);
                startActivity(resultIntent);
                finish();
            }
        });
        // Outside community mode, replay goes ahead only when the video's type is covered by the
        // contract items that getUnDeadlineItem returns for the encoded account. Otherwise a
        // paid-area message is shown and nothing starts.
        adapter.setOnReplayListener(new HistoryAdapter.OnReplayClickListener() {
            @Override
            public void onReplayClick(int position) {
                // Kept in a field because goBluetooth runs again from the download success
                // callback and needs the same row.
                chosenPosition = position;

                if(!Global.IsCommunity) {
                    LoginDataDB loginDataDB = new LoginDataDB(HistoryActivity.this);
                    String personalCode = loginDataDB.getData().getAccount_Encode();
                    ArrayList<ExerciseServiceData> datas = new SpozContractDB(HistoryActivity.this).getUnDeadlineItem(personalCode);
                    int vCode = histories.get(chosenPosition).getVideoCode();
                    boolean videotypeIspay = new VideoDataDB(HistoryActivity.this).getVideoTypeIsPayState(datas, vCode);
                    if (!videotypeIspay) {
                        MyAlert.showContractMessage(HistoryActivity.this, getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        return;
                    }
                }
                goBluetooth();
            }
        });
    }

    @Override
    public boolean getNetworkState() {
        return BaseUtils.isNetworkAvailable(this);
    }

    @OnClick(R.id.back_iv)
    public void onViewClicked(View view) {
        setBackPageClick();
    }

    /**
     * Community mode always returns to the topic menu. Otherwise a logged-in user goes to the
     * profile screen and a guest to the topic menu, and each branch finishes this screen.
     */
    @Override
    public void setBackPageClick() {
        if (Global.IsCommunity) {
            startActivity(new Intent(this, TopicMenuActivity.class));
            finish();
        } else if (IsLogin) {
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, TopicMenuActivity.class));
            finish();
        }
    }

    /**
     * Opens the Bluetooth screen for the chosen row once its video file exists locally. If the
     * file is missing and a network is available, it starts a download titled in
     * BaseApplication.song_language, whose success callback calls this method again. Without a
     * network it shows the unstable-network alert and stays on this screen.
     */
    private void goBluetooth() {
        VideoData data = null;
        VideoDataDB videoDataDB = new VideoDataDB(getApplicationContext());
        data = videoDataDB.getData(histories.get(chosenPosition).getVideoCode());
        if (data.getIsVideoPathExist()) {
            videoDataList.add(data);
            videoDataDB.close();

            Intent bluetoothIntent;
            // Global.IsCommunity30 selects BluetoothActivityCommunity; every other case uses
            // BluetoothMoreBodyActivity.
            if(Global.IsCommunity30)
                bluetoothIntent = new Intent(HistoryActivity.this, BluetoothActivityCommunity.class);
            else
                bluetoothIntent = new Intent(HistoryActivity.this, BluetoothMoreBodyActivity.class);
            bluetoothIntent.putExtra("data", videoDataList);
            bluetoothIntent.putExtra("from", from);
            startActivity(bluetoothIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();

        } else {
            videoDataDB.close();

            //wifi or 3g or
            if(getNetworkState()) {
                VideoNameDB videoNameDB = new VideoNameDB(HistoryActivity.this);
                String name = videoNameDB.getVideoName(data.getVideoCode(), BaseApplication.song_language).getName();
                setDownloadVideo(data,name);
                videoNameDB.close();
            }else {
                MyAlert.showNetworkUnstable(HistoryActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return;
            }
        }
    }

    /**
     * Opens a ReDownloadVideoDialog for the video and keeps it in a field, so onDestroy and
     * setUpdateSchedule can reach it. On success the dialog closes and goBluetooth checks the file
     * again; on failure the dialog just closes.
     */
    private void setDownloadVideo(VideoData data,String name) {
        final ReDownloadVideoDialog reDownloadVideoDialog = new ReDownloadVideoDialog();
        reDownloadVideoDialog.setFirstDownload_or_ReDownload(HistoryActivity.this, data, name, new ReDownloadVideoDialog.OnDownloadVideo() {
            @Override
            public void onRequestSuccess(VideoData videoData) {
                reDownloadVideoDialog.setCloseDialog();
                goBluetooth();
            }

            @Override
            public void onRequestFail(String error) {
                reDownloadVideoDialog.setCloseDialog();
            }

            @Override
            public void onUpdate_Schedule(int downloadProgress) {
            }
        });
        this.reDownloadVideoDialog = reDownloadVideoDialog;
    }

    /**
     * Passes download progress on to the dialog kept by setDownloadVideo.
     */
    @Override
    public void setUpdateSchedule(int progress, String name) {
        reDownloadVideoDialog.setUpdateSchedule(progress);
    }
    /**
     * Reloads from the local database only when nothing is listed yet, so rows the user has
     * already paged through stay in place.
     */
    @Override
    public void setUpdateHistoryList() {
        if(histories.size()<=0) {
            initHistoryDB();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
