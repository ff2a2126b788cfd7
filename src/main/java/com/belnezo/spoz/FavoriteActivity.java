/*
 * Shows the member's favourite exercise videos in a list that can be sorted, pruned or started.
 * onCreate binds the views and calls initParam. initParam opens the database helpers, sets up
 * focus handling for TOP/OTT builds, builds the adapter and loads the list through initFavoriteDB;
 * onDestroy closes those helpers again. Starting an item stores chosenPosition and calls
 * goBluetooth, which opens the Bluetooth screen with that video and the ones after it, or first
 * downloads a missing video and retries. Removing an item deletes its local row, may report the
 * change to the server, and reloads the list.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import util.BaseUtils;
import util.DownloadUtil;
import util.TimeUtils;

public class FavoriteActivity extends BaseActivity {
    
    @BindView(R.id.main_fl)
    FrameLayout main_fl;
    
    @BindView(R.id.back_iv)
    ImageView back_iv;
    
    @BindView(R.id.sort_iv)
    ImageView sortIv;
    
    @BindView(R.id.no_data_ll)
    LinearLayout noDataLl;
    
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private RecyclerView.LayoutManager myLayoutManager;

    /**
     * Database helpers opened in initParam and closed in onDestroy, so they are usable only
     * between those two calls.
     */
    private FavoriteDataDB favoriteDataDB;
    private LoginDataDB loginDataDB;
    private MemberDataDB memberDataDB;
    private SpozContractDB spozContractDB;
    private VideoDataDB videoDataDB;
    private VideoNameDB videoNameDB;
    /**
     * Most recent download dialog; null until setDownloadVideo runs. setUpdateSchedule forwards
     * progress to it and onDestroy closes it.
     */
    private ReDownloadVideoDialog reDownloadVideoDialog;
    
    /**
     * Rebuilt on every onResume, so each resume replaces the earlier instance.
     */
    private AlertDialog warningDialog;
    private FavoriteAdapter adapter;
    /**
     * Null until initFavoriteDB runs; initParam loads it before any click can arrive. goBluetooth
     * and getListVideoData index it by the adapter position.
     */
    private ArrayList<FavouriteData> favouriteDataArrayList;
    /**
     * Current sort direction. It is passed to the adapter both on a sort click and on every
     * reload, so a reload keeps the chosen order.
     */
    private Boolean isASC = true;
    /**
     * Set by the focus listeners, which are only attached in TOP/OTT mode.
     */
    private boolean btnBackButtonFocus = false;
    private boolean btnStorkButtonFocus = false;
    
    /**
     * Adapter position of the item whose start button was pressed. goBluetooth reads it again when
     * it reruns after a download.
     */
    private int chosenPosition;
    /**
     * Sent as the "from" extra so the launched screen can tell which screen opened it.
     */
    private String from = "favorite";
    /**
     * Item count used to clamp focus scrolling. It is updated only when the list is non-empty, so
     * after the list empties it keeps the last count.
     */
    private int favoriteMaxSize = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Views must be bound before initParam, which reads back_iv, sortIv and recycler.
        ButterKnife.bind(this);
        setPageName(pageName.FavoriteActivity);
        initParam();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Cancels pending downloads before the helpers they might use are closed.
        DownloadUtil.get().cancelAllRequest();
        favoriteDataDB.close();
        loginDataDB.close();
        memberDataDB.close();
        spozContractDB.close();
        videoDataDB.close();
        videoNameDB.close();
        
        // A dialog exists only if a video download was started on this screen.
        if(reDownloadVideoDialog!=null){
            reDownloadVideoDialog.setCloseDialog();
        }
        MyAlert.closeAlertDialog();
    }

    @Override
    protected void initParam() {
        // The helpers must exist before initFavoriteAdapter, which passes videoDataDB and
        // videoNameDB to the adapter. The adapter in turn must exist before initFavoriteDB calls
        // adapter.setDatas.
        favoriteDataDB = new FavoriteDataDB(this);
        loginDataDB = new LoginDataDB(this);
        memberDataDB = new MemberDataDB(this);
        spozContractDB = new SpozContractDB(this);
        videoDataDB = new VideoDataDB(this);
        videoNameDB = new VideoNameDB(this);
        MyVariable.NowActivity = this;
        // D-pad builds need a focusable back icon and a focusable list. Touch builds make both
        // icons non-focusable.
        if (Global.IsTOP||Global.IsOTT) {
            back_iv.setFocusable(true);
            back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        btnBackButtonFocus = true;
                    }else {
                        btnBackButtonFocus = false;
                    }
                }
            });
            sortIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        btnStorkButtonFocus = true;
                    }else {
                        btnStorkButtonFocus = false;
                    }
                }
            });
            recycler.setFocusable(true);
        }
        else {
            back_iv.setFocusable(false);
            sortIv.setFocusable(false);
        }
        // No loading phase is shown because the favourites are read from the local database right
        // away.
        progressBar.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);

        initFavoriteAdapter();
        initFavoriteDB();

        // The loadComplete callback is empty, so the list is not reloaded after the sync. A
        // failure only writes a debug log.
        ShareCommonAPI.synchronizeCommunityFavourite(getApplicationContext(), new ShareCommonAPI.SynchronizeCallback() {
            @Override
            public void loadComplete() {

            }

            @Override
            public void onNetworkOrServerFailed() {
                if(MyVariable.deBugMode) Log.d("測試1130", "沒網路");
            }
        });
    }

    @Override
    public void setBackPageClick() {
        if (getConfig().getSimplifyStyle()) {
            showGoSetting();
        } else {
            Intent intent = new Intent(this, TopicMenuActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds a password prompt from the logout layout. Confirm opens AboutActivity and finishes
     * this screen only when the text exactly equals a fixed string; otherwise the dialog just
     * closes. Because the dialog is not cancelable, only its two buttons close it.
     */
    private void showGoSetting() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        ((LinearLayout) view.findViewById(R.id.logoutMail)).setVisibility(View.VISIBLE);
        TextView txtMail = view.findViewById(R.id.txtMail);
        EditText et_password = view.findViewById(R.id.et_password);
        txtMail.setText("請輸入密碼");
        MyVariable.closeLockEditCopy(et_password);
        et_password.setHint("需要密碼才可以設定");
        ImageView ivEye = view.findViewById(R.id.iv_eye);
        // A one-element array lets the anonymous listener flip a flag that the enclosing method
        // declared.
        boolean[] isOpenEye = {false};

        ivEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between showing plain text and masking the password, and marks the eye
                // icon selected while the text is visible.
                if (!isOpenEye[0]) {
                    ivEye.setSelected(true);
                    isOpenEye[0] = true;
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivEye.setSelected(false);
                    isOpenEye[0] = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        dialog.setTitle("SPOZ 設定");
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.member_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (et_password.getText().toString().contentEquals("<SETTINGS_PASSWORD>")) {
                    Intent intent = new Intent(FavoriteActivity.this, AboutActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.member_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }

    //初始化我的最愛adapter
    private void initFavoriteAdapter() {
        // The focus listener casts the layout manager back to LinearLayoutManager, so the list's
        // layout manager must stay that type.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);
        myLayoutManager = manager;
        adapter = new FavoriteAdapter(this);
        recycler.setAdapter(adapter);
        //取得資料表
        adapter.setFavoriteAdapterUseDateBase(videoDataDB, videoNameDB);
        if (Global.IsTOP||Global.IsOTT) {
            recycler.requestFocus();
            // Scrolls the list so the newly focused row stays visible. Example: focus moves to
            // position 5, so focus_position is 4. If the first visible row is 4, the list scrolls
            // to 3. If it is 2, it scrolls to 6, or to favoriteMaxSize when 6 reaches that size.
            // If it is 7, it scrolls to 4, a value clamped at 0.
            adapter.setOnFocusPositionListener(new FavoriteAdapter.OnFocusPositionListener() {
                @Override
                public void onFocusToPosition(View view, int position) {
                    int focus_position = position-1;
                    int nowPosition = ((LinearLayoutManager)recycler.getLayoutManager()).findFirstVisibleItemPosition();
                    if(nowPosition==focus_position){
                        recycler.scrollToPosition(position-2);
                    }
                    else {
                        if(nowPosition<focus_position){
                            if(position+1 >= favoriteMaxSize){
                                recycler.scrollToPosition(favoriteMaxSize);
                            }else {
                                recycler.scrollToPosition(position+1);
                            }

                        }else if(nowPosition>focus_position){
                            if(focus_position<0)
                                focus_position = 0;
                            recycler.scrollToPosition(focus_position);
                        }

                    }

                }
            });
            adapter.setFavoriteBackButtonId(back_iv,sortIv);
        }
        //移除click
        adapter.setOnRemoveListener(new FavoriteAdapter.OnRemoveClickListener() {
            @Override
            public void onRemoveClick(int videoCode) {
                if (getConfig().getSimplifyStyle()) {
                    Toast.makeText(FavoriteActivity.this, "不支援這功能", Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(FavoriteActivity.this)
                            .setCancelable(false)
                            .setMessage(getString(R.string.remove_favorites))
                            .setNegativeButton(getString(R.string.no), null)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    removeFavorite(videoCode);
                                }
                            }).show();
                }
            }
        });
        //開始鍵點擊
        adapter.setOnStartListener(new FavoriteAdapter.OnStartClickListener() {
            @Override
            public void onStartClick(int position) {
                chosenPosition = position;
                goBluetooth();
            }
        });
        // The icon is chosen from the direction before the toggle. The adapter then re-sorts using
        // the new direction.
        sortIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isASC) {
                    sortIv.setImageResource(R.mipmap.favorite_btn_a_up);
                } else {
                    sortIv.setImageResource(R.mipmap.favorite_btn_a_down);
                }
                isASC = !isASC;
                adapter.sortData(isASC);
            }
        });
    }

    

    /**
     * The page is HTML read from an asset whose name comes from a string resource. If the read
     * fails, the stack trace is printed and the page stays empty.
     */
    private void initWarningDialog() {
        View view = View.inflate(this, R.layout.dialog_warning, null);
        //webview
        WebView web = view.findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        try {
            web.loadDataWithBaseURL(null, 
                    AppHelper.assetsToString(this, getString(R.string.warning_html), "utf8"),
                    "text/html", "utf8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Tapping anywhere on the dialog's own view dismisses it, as cancel does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //點擊外框關閉warning
                warningDialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
        view.findViewById(R.id.agree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds when the network is up or the member's settings allow offline use;
                // otherwise it shows the no-network alert. The dialog is dismissed in both cases.
                MemberData memberData = memberDataDB.getCurrentMember();
                boolean isOffLine = memberDataDB.getSettingData(memberData.getId()).isOffline();
                if (getNetworkState() || isOffLine) {
                    goBluetooth();
                } else {
                    MyAlert.showNoNetworkAlert(FavoriteActivity.this);
                }
                warningDialog.dismiss();
            }
        });
        warningDialog = new AlertDialog.Builder(this, R.style.FullWidthDialogStyle)
                .setCancelable(true)
                .setView(view)
                .create();
    }
    
    @Override
    public boolean getNetworkState() {
        return BaseUtils.isNetworkAvailable(this);
    }
    

    @OnClick(R.id.back_iv)
    public void onViewClicked(View view) {
        setBackPageClick();
    }

    //移除 我的最愛
    private void removeFavorite(int videoCode) {
        MemberData memberData = memberDataDB.getCurrentMember();
        if (memberData == null) {
            MyAlert.showErrorMessage(FavoriteActivity.this, "錯誤", "找不到當前選擇的會員");
        } else {
            String encodeM = memberDataDB.getCurrentMember().getMemberCode_Encode();
            String account_Encode = memberData.getAccount_Encode();
            if (account_Encode.equals("spoz_guest")) {
                account_Encode = "spoz_guest";
            } else {
                account_Encode = memberData.getAccount_Encode();
            }
            if(MyVariable.deBugMode) Log.d("測試remove", "getAccount=" + memberData.getAccount_Encode());
            String account = encodeM + account_Encode;
            account = ApiEncrypt.encryptData(account);
            double weight = memberData.getWeight();
            double difficulty = 0, time = 0;
            ArrayList<VideoData> videoDataArrayList = videoDataDB.getDatasWhere("video_code=?", new String[]{String.valueOf(videoCode)});
            if (videoDataArrayList.size() != 0) {
                VideoData data = videoDataArrayList.get(0);
                difficulty = data.getDifficulty() / 2;
                time = data.getVideoTime();
            }
            FavouriteData data = new FavouriteData();
            ArrayList<FavouriteData> favoriteDataList = favoriteDataDB.getDataWhere(
                    "account=? AND video_code=?", new String[]{account_Encode, String.valueOf(videoCode)});
            //新增
            if (favoriteDataList.size() == 0) {
                data.setFavouriteCode(TimeUtils.getTimeStamp());
                data.setAccount(account);
                data.setVideoCode(videoCode);
            } else {//刪除
                data = favoriteDataList.get(0);
            }
            //正常算熱量
            double NEH = ((difficulty - 1) * 0.25 / 0.5) + 3;
            double Calories = weight * NEH * time / 3600;
            data.setCalories(BaseUtils.getScaleToString((float) Calories, 2));
            // Marks the record as a deletion whether it came from the table or was just built.
            data.setAddOrDel("del");
            data.setInsUpload(0);
            data.setAddTime(FavouriteData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
            // The server is told only for non-guest members with network. Success reloads the
            // list.
            if (!account_Encode.equals("spoz_guest") && getNetworkState()) {
                ApiConnection.setAreaFavourite(getApplicationContext(), data, new ApiConnection.OnSetAreaFavouriteListener() {
                    @Override
                    public void onRequestSuccess(Boolean setPass) {
                        if(MyVariable.deBugMode) Log.d("測試", "取消我的最愛成功！");
                        initFavoriteDB();
                    }
                    
                    @Override
                    public void onRequestFail(String message) {
                        if(MyVariable.deBugMode) Log.d("測試", "取消我的最愛失敗！");
                    }
                    
                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        if(MyVariable.deBugMode) Log.d("測試", "取消我的最愛失敗！");
                    }
                });
            }
            // The local delete runs at once without waiting for the server reply. With both paths
            // succeeding, the list can reload twice.
            if (favoriteDataDB.deleteWhere(
                    "account=? AND video_code=?",
                    new String[]{account_Encode, String.valueOf(videoCode)})) {
                initFavoriteDB();
                if(MyVariable.deBugMode) Log.d("測試", videoCode + "刪除成功！");
            } else {
                if(MyVariable.deBugMode) Log.d("測試", "account=" + account_Encode + " videoCode=" + videoCode + "刪除失敗！");
            }
        }
    }
    //取得我的最愛集合
    final void initFavoriteDB() {
        if(!Global.IsCommunity){
        if (loginDataDB.isLogin()) {
            ArrayList<ExerciseServiceData> exerciseServiceDataArrayList = spozContractDB.getUnDeadlineItem(loginDataDB.getData().getAccount_Encode());
                favouriteDataArrayList = favoriteDataDB.getCommunityIsPayState(exerciseServiceDataArrayList);

        } else {
            ArrayList<ExerciseServiceData> exerciseServiceDataArrayList = new ArrayList<ExerciseServiceData>();
            favouriteDataArrayList = favoriteDataDB.getCommunityIsPayState(exerciseServiceDataArrayList);
        }
        }
        else{
            favouriteDataArrayList = favoriteDataDB.getCommunityFavoriteData();
        }
        if (favouriteDataArrayList.size() == 0) {
            main_fl.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
        } else {
            favoriteMaxSize = favouriteDataArrayList.size();
            main_fl.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            adapter.setDatas(favouriteDataArrayList, isASC);
        }
    }

    private void goBluetooth() {
        // Community30 builds open the community Bluetooth screen; all others open the multi-body
        // one.
        Intent intent = null;
        if(Global.IsCommunity30)
            intent = new Intent(this, BluetoothActivityCommunity.class);
        else
            intent = new Intent(this, BluetoothMoreBodyActivity.class);

        // Returns silently when the chosen favourite has no video row. That check also guarantees
        // the selected video is element 0 of the list built below.
        if (videoDataDB.getData(favouriteDataArrayList.get(chosenPosition).getVideoCode()) == null) {
            return;
        }
        ArrayList<VideoData> arrayList = getListVideoData(chosenPosition);
        VideoData data = arrayList.get(0);
        //影片存在
        if (data.getIsVideoPathExist()) {
            intent.putExtra("videoType", data.getVideoType());
            intent.putExtra("titleName", data.getTypeName());
            intent.putExtra("from", from);
            intent.putExtra("data", arrayList);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            //影片不存在
            if (getNetworkState()) {
                // When the file is missing, it is downloaded under the name for the current song
                // language. Without network, an alert whose button does nothing is shown instead.
                String videoName = videoNameDB.getVideoName(data.getVideoCode(), BaseApplication.song_language).getName();
                setDownloadVideo(data, videoName);
            } else {
                MyAlert.showNetworkUnstable(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }
    }

    //重新下載影片dialog
    private void setDownloadVideo(final VideoData data, String videoName) {
        // On success the dialog closes and goBluetooth runs again for the same chosenPosition. On
        // failure the dialog only closes. onUpdate_Schedule is empty because progress reaches the
        // dialog through setUpdateSchedule.
        final ReDownloadVideoDialog downloadDialog = new ReDownloadVideoDialog();
        downloadDialog.setFirstDownload_or_ReDownload(this, data, videoName, new ReDownloadVideoDialog.OnDownloadVideo() {
            @Override
            public void onRequestSuccess(VideoData videoData) {
                downloadDialog.setCloseDialog();
                goBluetooth();
            }
            
            @Override
            public void onRequestFail(String errorMessage) {
                downloadDialog.setCloseDialog();
            }
            
            @Override
            public void onUpdate_Schedule(int num) {
                
            }
        });
        // Kept so setUpdateSchedule and onDestroy can reach the active dialog.
        reDownloadVideoDialog = downloadDialog;
    }

    //覆寫、更新下載的百分比
    @Override
    public void setUpdateSchedule(int schedule, String videoCodeTag) {
        // Expects setDownloadVideo to have created a dialog. videoCodeTag is ignored.
        reDownloadVideoDialog.setUpdateSchedule(schedule);
    }

    //回去取得影片資料物件
    private ArrayList<VideoData> getListVideoData(int position) {
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
        int size = favouriteDataArrayList.size();
        for (int i = position; i < size; i++) {
            FavouriteData data = favouriteDataArrayList.get(i);
            VideoData videoData = videoDataDB.getData(data.getVideoCode());
            if (videoData != null) {
                videoDataArrayList.add(videoData);
            }
        }
        return videoDataArrayList;
    }
    
    //我的最愛動作更新
    @Override
    public void setUpdateFavoriteList() {
        // Reloads only when the current list is empty; a non-empty list is not refreshed here.
        int size = favouriteDataArrayList.size();
        if (size <= 0) {
            initFavoriteDB();
        }
    }

    @Override
    protected void onResume() {
        // Rebuilds the warning dialog before the base resume runs.
        initWarningDialog();
        super.onResume();
    }
}
