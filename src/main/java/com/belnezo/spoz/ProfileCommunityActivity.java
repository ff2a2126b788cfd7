/*
 * Shows the logged-in account's members in a tabbed pager (info, switch member, add member, offers
 * and, when Global.IsCommunity30 is set, BLE groups). It keeps the header, the pages and the
 * daily-course label in step with the member stored as current in MemberDataDB. Control starts in
 * initParam, which either builds the pager and fills it from the local database or first downloads
 * the members from the server and then re-enters itself. refreshData is the common redraw path: it
 * reads the current member and fans out to setMemberData, setMemberInfo and getOfferData, which
 * write through static view fields shared with the static helpers. Member sync runs as a chain of
 * services that report back through a local broadcast receiver, and BLE pairing events from the
 * base class are passed on to the member-switch page.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.BasePagerAdapter;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ActivateDialog;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.MyAlertPair;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.service.BLEGroupBindIntentService;
import com.belnezo.spoz.service.SyncAreaIncomeIntentService;
import com.belnezo.spoz.service.SyncAreaMemberIntentService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab headers, pager pages and setSelectStatus all use the same index constants below, so a header
 * tap in onViewClicked and a swipe in the pager both reach the same page number.
 */
public class ProfileCommunityActivity extends BaseActivity {

    //region 初始化變數
    private static final String TAG = "BaseActivity";
    /**
     * Tab headers bound by ButterKnife in onCreate; setSelectStatus gives the selected one black
     * text on a highlighted drawable and the others white text.
     */
    @BindView(R.id.info_tv)
    TextView infoTv;
    @BindView(R.id.change_member_tv)
    TextView changeMemberTv;
    @BindView(R.id.add_member_tv)
    TextView addMemberTv;
    @BindView(R.id.health_tv)
    TextView health_tv;
    @BindView(R.id.ble_bind_tv)
    TextView bleBindTv;
    @BindView(R.id.offerInfo_tv)
    TextView offerInfoTv;
    LinearLayout bleList;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * Static so the static helpers (setMemberData, getOfferData, setLvIcon) can reach the pages;
     * each run of initViewPager replaces them with new instances tied to the latest activity.
     */
    public static MemberInfoView memberInfoView;
    public static MemberChangeView memberChangeView;
    public static MemberAddView memberAddView;
    public static MemberOfferView memberOfferView;

    public static MemberBLEGroupView memberBLEGroupView;

    /**
     * Indexes 0 to 4 match the order the pages are added in initViewPager, and index 4 exists only
     * under Global.IsCommunity30; 5 to 7 are not pager pages but actions handled in
     * setSelectStatus.
     */
    static final int infoPage = 0;
    static final int changeMamberPage = 1;
    static final int addMemberPage = 2;
    static final int offerInfoPage = 3;
    static final int bleBindPage = 4;
    static final int exchangePage = 5;
    static final int healthPassportPage = 6;
    static final int dailyTaskPage = 7;

    /**
     * Rebuild flag read by setMemberInfo: a confirmed member delete sets it to 0, and the next
     * setMemberInfo raises it back to 1 and re-runs initParam once, so the pager is rebuilt after
     * the deletion.
     */
    public static int OnClickList = 1;

    /**
     * These static header views are reassigned by findViewById each time initParam runs, so they
     * always point at the latest activity's layout.
     */
    public static ImageView photoIv; //圖片
    public static TextView nameTv, levelNameTv; //名字
    public static TextView scoresTv;  //業績
    public static ImageView levelIconIv;  //等級icon

    /**
     * Application context stored by initParam once a current member exists; getOfferData,
     * getResString and onRestart all read it.
     */
    public static Context mContext;

    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter intentFilterNew;

    public static TextView DailyCourse_tv;

    /**
     * Language code from the string resources; getOfferData uses it to pick which keys to read
     * from the offer maps.
     */
    public static String language;
    /**
     * Member last shown by setMemberData; selecting the BLE tab reads its encoded account.
     */
    private static MemberData mData;
    /**
     * Whether the shown member has a course, written by UpdateDailyCourse and checked when the
     * daily-course label is tapped online; it stays false until UpdateDailyCourse sets it.
     */
    private static boolean isBuyCourse;
    /**
     * Codes of the shown member, written in setMemberInfo and used to build the daily-task URL and
     * the health-passport extras.
     */
    private static String mem_code = "", mem_code_decode = "";
    private static String area_mem_code = "";
    /**
     * Static, so only the first UpdateDailyCourse call in the process looks at the network state
     * and queries the server; later calls, including those from later instances of this activity,
     * read the member's stored course flag.
     */
    private static boolean firstLoading = true;

    //activateDialog
    private ActivateDialog activateDialog = null;
    /**
     * Shared configuration; the member-select flow clears a stored course-ask value through it.
     */
    private Config myConfig;

    private int CurrentMember = 0;

    //endregion
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_profile_community);
        // Binding must come before initParam, which reads the bound tab views and the pager.
        ButterKnife.bind(this);
        setPageName(pageName.ProfileCommunityActivity);
        initParam();
    }

    @Override
    protected void initParam() {
        if (MyVariable.deBugMode) Log.d(TAG, "initParam()");
        // Registers this activity as the current one with the shared globals before any view or
        // API work starts.
        GlobalCommunity.setActivity(ProfileCommunityActivity.this);
        myConfig = Config.getInstance(ProfileCommunityActivity.this);
        MyVariable.NowActivity = ProfileCommunityActivity.this;

        photoIv = (ImageView) findViewById(R.id.photo_iv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        scoresTv = (TextView) findViewById(R.id.scores_tv);
        levelNameTv = (TextView) findViewById(R.id.level_name_tv);
        levelIconIv = (ImageView) findViewById(R.id.level_icon_iv);
        DailyCourse_tv = (TextView) findViewById(R.id.DailyCourse_tv);
        language = getResources().getString(R.string.language);
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        // With no logged-in account the screen closes at once, since every query below is keyed by
        // that account.
        if (loginDataDB.notLogin()) {
            loginDataDB.close();
            finish();
            return;
        }
        MemberDataDB memberDataDB = new MemberDataDB(this);
        try {
            // A stored current member means the screen can be built from local data; without one
            // the members are fetched from the server first.
            if (memberDataDB.getCurrentMember() != null) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240622 memberDataDB.getCurrentMember() != null");
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240622 CurrentMember=" + memberDataDB.getCurrentMember());
                // The pages must exist before refreshData writes into them, so initViewPager runs
                // first.
                initViewPager();
                refreshData(getApplicationContext(), getMembers(getApplicationContext()));
                if (Global.IsCommunity30) {
                    // refreshBleData needs memberBLEGroupView, which initViewPager creates only
                    // under the same flag.
                    refreshBleData(getApplicationContext(), getBleGroupName(getApplicationContext()));
                }
                mContext = getApplicationContext();
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext()); // 獲取實例
                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("SyncAreaMemberIntentService");
                intentFilterNew.addAction("SyncAreaIncomeIntentService");
                // initParam can run more than once on the same activity (after the download below
                // and from setMemberInfo), so the receiver is unregistered before registering to
                // keep a single registration.
                mLocalBroadcastManager.unregisterReceiver(receiver);
                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
            } else {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240622 memberDataDB.getCurrentMember() == null");
                //call API
                if (MyVariable.deBugMode) Log.d(TAG, "20241217 call API2.2");
                // Progress indicator shown while members download; each callback below closes it.
                MyVariable.setStartingRun("取得會員中", false, false, this);
                // loginDataDB.getData() is read here, while the database is still open, before the
                // finally below closes it.
                ApiConnection.getAreaMember(ProfileCommunityActivity.this, loginDataDB.getData(), new ApiConnection.OnGetAreaMemberListener() {
                    @Override
                    public void onRequestSuccess(ArrayList<MemberData> memberDatas, JSONArray jsonArray) {
                        // The callback opens its own database instance instead of using the outer
                        // one, which the finally of initParam closes.
                        MemberDataDB memberDataDB = new MemberDataDB(ProfileCommunityActivity.this);
                        try {
                            memberDataDB.insertMultipleData(memberDatas);
                            // setDefultCurrent
                            memberDataDB.setDefultCurrent();
                            MyVariable.setCompletingRun();
                            initParam();

                            //會員狀態
                            for (int i = 0; i < memberDatas.size(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    JSONObject memberStatusJson = jsonObject.getJSONObject("member_status");
                                    memberDatas.get(i).setMember_status(memberStatusJson.toString());
                                    memberDataDB.setMemberStatus(jsonObject.getString("member_code"), memberStatusJson.toString());
                                } catch (JSONException e) {
                                }
                            }
                        } finally {
                            memberDataDB.close();
                        }
                    }

                    @Override
                    public void onNetworkOrServerFailed(String errorCode) {
                        // On either failure only the progress is closed; the pager stays unbuilt
                        // until initParam runs again.
                        MyVariable.setCompletingRun();
                    }

                    @Override
                    public void onRequestFail(String errorCode) {
                        MyVariable.setCompletingRun();
                    }
                });
            }
        } finally {
            // Closes both databases whichever branch ran.
            memberDataDB.close();
            loginDataDB.close();
        }
    }

    private void initViewPager() {
        if (MyVariable.deBugMode) Log.d(TAG, "20240622 initViewPager()");
        // Pages are added in the order the page constants assume, so index 0 is the info page and
        // index 3 the offer page.
        ArrayList<View> listViews = new ArrayList<>();
        memberInfoView = new MemberInfoView(this);
        memberChangeView = new MemberChangeView(this);
        memberAddView = new MemberAddView(this, true);
        memberOfferView = new MemberOfferView(this);

        listViews.add(memberInfoView); //會員資訊
        listViews.add(memberChangeView); //會員切換
        listViews.add(memberAddView);  //新增會員
        listViews.add(memberOfferView);//會員優惠

        // Without Global.IsCommunity30 the BLE page is not added and its tab is hidden, leaving
        // pages 0 to 3.
        if (Global.IsCommunity30) {
            memberBLEGroupView = new MemberBLEGroupView(this);
            listViews.add(memberBLEGroupView);
        } else {
            bleBindTv.setVisibility(View.GONE);
        }

        // Shared by the add and switch pages. position is only a bounds check against a fresh
        // member list; the stored current member is set by setDefultCurrent, and the screen is
        // then redrawn from that list.
        MemberAddView.OnMemberChangeListener listener = new MemberAddView.OnMemberChangeListener() {
            @Override
            public void onChange(int position) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240622 initViewPager() onChange");
                ArrayList<MemberData> memberDataArrayList = getMembers(getApplicationContext());
                if (memberDataArrayList.size() > position) {
                    MemberDataDB memberDataDB = new MemberDataDB(mContext);
                    memberDataDB.setDefultCurrent();
                    memberDataDB.close();
                }
                refreshData(getApplicationContext(), memberDataArrayList);
            }

            public void onNew() {

            }

            @Override
            public void onCancel() {

            }
        };
        memberAddView.setOnMemberChangeListener(listener);
        memberChangeView.setOnMemberChangeListener(listener);
        memberChangeView.setOnMemberUpdateListener(new MemberChangeView.OnMemberUpdateListener() {
            @Override
            public void updateClick() {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240622 initViewPager() updateClick");
                //bind ble cool
                getConfig().setBindBleSetTimestamps(0L);
                // This progress stays open through SyncAreaMemberIntentService and
                // SyncAreaIncomeIntentService and is closed by the receiver when the member sync
                // fails or the income sync reports back.
                MyVariable.setStartingRun(getString(R.string.MemberSynchronizing), false, false, ProfileCommunityActivity.this);
                Intent intent = new Intent(ProfileCommunityActivity.this, SyncAreaMemberIntentService.class);
                intent.putExtra("MandatoryUpdate", true);
                startService(intent);
            }
        });
        memberChangeView.setOnMemberSelectedListener(new MemberChangeView.OnMemberSelectedListener() {
            @Override
            public void onSelected(int position) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240622 更換使用者 initViewPager() onSelected");

                // The list is re-read from the database so position indexes the same list the
                // switch page was given; an out-of-range position skips the switch but still
                // reloads.
                final ArrayList<MemberData> memberDataArrayList = getMembers(getApplicationContext());
                if (position < memberDataArrayList.size()) {
                    MemberData memberDataItem = memberDataArrayList.get(position);

                    MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
                    memberDataDB.setCurrent(memberDataArrayList.get(position));

                    memberDataDB.close();
                    // Global.memberCode_ is updated before get_ai_training_day is called, so
                    // anything reading it during that request sees the newly chosen member.
                    Global.memberCode_ = memberDataItem.getMemberCode_Encode();
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240622 Global.memberCode_＝" + Global.memberCode_);
                }
                MyVariable.setStartingRun(getString(R.string.DownloadData), false, false, ProfileCommunityActivity.this);

                // All three outcomes end in refreshData, which also closes the progress shown
                // above; only success also re-reads the detection state and clears the stored
                // course-ask value.
                ApiConnection.get_ai_training_day("all", true, false, new ApiConnection.OnGetAiTrainingDay() {
                    @Override
                    public void onRequestSuccess() {
                        getDetectState(false);
                        myConfig.setLAST_COURSES_ASK("");

                        refreshData(getApplicationContext(), memberDataArrayList);
                    }

                    @Override
                    public void onNetworkOrServerFailed(String errorCode) {
                        refreshData(getApplicationContext(), memberDataArrayList);
                    }

                    @Override
                    public void onRequestFail(String errorCode) {
                        refreshData(getApplicationContext(), memberDataArrayList);
                    }
                });
            }
        });

        memberChangeView.setOnMemberDeleteListener(new MemberChangeView.OnMemberDeleteListener() {
            @Override
            public void onSelected(final int position, final MemberData memberData) {
                LoginDataDB loginDataDB = new LoginDataDB(ProfileCommunityActivity.this);
                final LoginData loginData = loginDataDB.getData();
                loginDataDB.close();
                AlertDialog.Builder alert = new AlertDialog.Builder(ProfileCommunityActivity.this);
                AlertDialog dlg = alert.create();
                // The password dialog reuses the logout layout with a delete-specific hint.
                View view = LayoutInflater.from(ProfileCommunityActivity.this).inflate(R.layout.dialog_logout, null);
                final EditText et_password = (EditText) view.findViewById(R.id.et_password);
                et_password.setHint(R.string.DeletePassword);
                //顯示密碼
                final ImageView ivEye = (ImageView) view.findViewById(R.id.iv_eye);
                // A one-element array gives the anonymous click listener a mutable eye state,
                // because captured locals must be effectively final.
                final boolean[] isOpenEye = {false};
                ivEye.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

                // The title shows the logged-in account's decoded name.
                dlg.setTitle(loginData.getName_Decode());
                dlg.setView(view);
                dlg.setCancelable(false);
                // AlertDialog buttons dismiss the dialog after their handler runs, so a wrong
                // password just closes it with nothing changed.
                dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.member_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //關閉鍵盤
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                        //驗證密碼
                        if (et_password.getText().toString().contentEquals(loginData.getPassword_Decode())) {
                            // Arms the rebuild flag so the next setMemberInfo re-runs initParam
                            // and rebuilds the pages.
                            ProfileCommunityActivity.OnClickList = 0;
                            MemberDataDB memberDataDB = new MemberDataDB(ProfileCommunityActivity.this);
                            if (memberData != null) {
                                //設定成刪除
                                memberData.setUpload(false);
                                memberData.setAdd(false);
                                memberData.setDelete(true);
                                memberData.setInsUpload("0");
                                memberData.setIs_Able(0);

                                /*------設定值全數丟到資料庫----*/
                                memberDataDB.updateDataByID(memberData);
                                /*------設定值全數丟到資料庫----*/

                                if (Global.IsCommunity30) {
                                    //刪除Group中的設備
                                    BLEGroupNameDB bleGroupNameDB = new BLEGroupNameDB(ProfileCommunityActivity.this);
                                    // Under Global.IsCommunity30 the member is also removed from
                                    // the stored BLE group entries.
                                    bleGroupNameDB.updateGroupItems(memberData, ProfileCommunityActivity.this);
                                    bleGroupNameDB.close();
                                }

                                ApiConnection.addMemberInfo(ProfileCommunityActivity.this, memberData, new ApiConnection.OnAddMemberInfoListener() {
                                    @Override
                                    public void onRequestSuccess(String message, String memberCodeEncode, String memberCodeDecode) {
                                    }

                                    @Override
                                    public void onNetworkOrServerFailed(String errorCode) {

                                    }

                                    @Override
                                    public void onRequestFail(String errorCode) {

                                    }
                                });
                            }
                            // Runs even when memberData is null, passing the still-open database
                            // and the position to the switch page.
                            memberChangeView.ChangeCurrentView(memberData, memberDataDB, position);
                        }

                    }
                });
                dlg.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.member_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlg.show();
            }
        });

        memberChangeView.setOnMemberBluetoothPair(new MemberChangeView.OnMemberBluetoothPair() {
            @Override
            public void OnPair(boolean isOpenBluetooth) {
                String msg;
                // The message depends on whether a device is currently paired; the progress is
                // shown with its second flag set to true.
                if (MyAlertPair.getDevicesBle_IsPair()) {
                    msg = ProfileCommunityActivity.this.getResources().getString(R.string.textInConnect);
                } else {
                    msg = ProfileCommunityActivity.this.getResources().getString(R.string.textInUnbind);
                }
                MyVariable.setStartingRun(msg, true, false, ProfileCommunityActivity.this);
            }
        });

        BasePagerAdapter adapter = new BasePagerAdapter(listViews);
        viewPager.setAdapter(adapter);
        // Swipes also go through setSelectStatus, so the tab colours follow the visible page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                setSelectStatus(position);
            }

            @Override
            public void onPageScrolled(int page, float offset, int offsetPixes) {

            }
        });
    }

    //region ==== 刷新頁面及設定會員資訊
    public void refreshData(Context context, ArrayList<MemberData> memberDataArrayList) {
        if (MyVariable.deBugMode) Log.d(TAG, "20240622 refreshData()");
        // Closes any open progress first; the member-select, sync and rename flows all end their
        // progress through this call.
        MyVariable.setCompletingRun();
        MemberChangeView.isItemOnclick = false;
        MemberDataDB memberDataDB = new MemberDataDB(context);
        MemberData memberData = memberDataDB.getCurrentMember();
        if (MyVariable.deBugMode) Log.d(TAG, "20240622 refreshData() currentMember=" + memberData);
        // With no current member nothing is redrawn and the previous content stays on screen.
        if (memberData != null) {
            // setMemberData stores mData before the rest runs, so a later BLE tab selection reads
            // this member's account.
            setMemberData(memberData);
            setMemberInfo(context, memberInfoView, memberData, memberAddView, memberChangeView);
            memberChangeView.setDatas(memberDataArrayList);
            // The offer request reports back through a callback that fills the level name, level
            // icon and offer page.
            getOfferData(memberData);
            setCheckIsOffLine();
        }
        memberDataDB.close();
    }

    public void getDetectState(boolean needCallAPI) {
        if (MyVariable.deBugMode) Log.d(TAG, "20240622 getDetectState()");
        // false asks for the current detection status and true asks to create a detection, both
        // through the inherited setStartDetectStateService.
        if (needCallAPI)
            setStartDetectStateService(DetectState.CreateDetection);
        else
            setStartDetectStateService(DetectState.DetectionStatus);
    }

    /**
     * Needs memberBLEGroupView, which exists only when initViewPager ran with Global.IsCommunity30
     * set.
     */
    public void refreshBleData(Context context, ArrayList<BLEGroupNameData> bleGroupNameDatasArrayList) {
        //取得群組資訊
        ArrayList<BLEGroupNameData> data = bleGroupNameDatasArrayList;
        memberBLEGroupView.setDatas(data);
    }

    /**
     * Opens and closes its own databases, so any context can call it; it returns the groups stored
     * for the logged-in account's encoded account.
     */
    public static ArrayList<BLEGroupNameData> getBleGroupName(Context context) {
        ArrayList<BLEGroupNameData> bleGroupNameDataList = new ArrayList<>();
        //取得Member的帳號
        BLEGroupNameDB bleGroupNameDB = new BLEGroupNameDB(context);
        LoginDataDB loginDataDB = new LoginDataDB(context);
        bleGroupNameDataList = bleGroupNameDB.getDataByAccount(loginDataDB.getData().getAccount_Encode());
        bleGroupNameDB.close();
        loginDataDB.close();
        return bleGroupNameDataList;
    }

    /**
     * Opens and closes its own databases and returns the members stored for the logged-in
     * account's encoded account, the list every redraw passes to the switch page.
     */
    public static ArrayList<MemberData> getMembers(Context context) {
        MemberDataDB memberDataDB = new MemberDataDB(context);
        LoginDataDB loginDataDB = new LoginDataDB(context);
        ArrayList<MemberData> arrayList = memberDataDB.getDataByAccount(loginDataDB.getData().getAccount_Encode());
        memberDataDB.close();
        loginDataDB.close();
        return arrayList;
    }

    //設定會員資料 some data
    public static void setMemberData(MemberData memberData) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240622 setMemberData() memberData=" + memberData);
        mData = memberData;
        // true selects the male icon and false the female icon.
        int gender = memberData.getGender() ? R.mipmap.profile_icn_a_man : R.mipmap.profile_icn_a_woman;
        String name = memberData.getName_Decode();
        // Math.round gives the nearest whole number, so a total of 12.5 shows as 13 and 12.4 as
        // 12.
        String totalIncome = String.valueOf(Math.round(memberData.getTotalIncome()));
        nameTv.setText(name);
        scoresTv.setText(totalIncome);
        photoIv.setImageResource(gender);
    }

    //設定會員資訊
    public void setMemberInfo(Context context, MemberInfoView memberInfoView, MemberData memberData, MemberAddView memberAddView, MemberChangeView memberChangeView) {
        if (MyVariable.deBugMode) Log.d(TAG, "20240622 setMemberInfo()");
        int id = 0;
        boolean gender = false, isImperial = false, isImperialWeight = false;
        // Fallback values for a null memberData: height 160, weight 60, one login day, zero weekly
        // calories and correction, birthday 1942/1/1.
        int height = 160, weight = 60, weekCal = 0, dailyLogin = 1;
        float weekCorrect = 0;
        String birthday = "1942/1/1";
        if (memberData != null) {//如果有資料的話則更新
            id = memberData.getId();
            gender = memberData.getGender();
            height = memberData.getHeight();
            weight = memberData.getWeight();
            isImperial = memberData.isImperialUnit();
            // Height and weight both take their unit from the single isImperialUnit flag.
            isImperialWeight = memberData.isImperialUnit();
            // Dashes become slashes, so a stored birthday of 1990-05-12 is shown as 1990/05/12.
            birthday = memberData.getBirthday().replace("-", "/");
            IncomeDataDB incomeDataDB = new IncomeDataDB(context);
            // Login days, weekly calories and the weekly average come from the income and history
            // tables keyed by the member's row id.
            dailyLogin = incomeDataDB.getContinuousDays(id); //連續登入天數
            incomeDataDB.close();
            HistoryDataDB historyDataDB = new HistoryDataDB(context);
            weekCal = historyDataDB.getWeekCalories(id); //一週熱量
            weekCorrect = historyDataDB.getWeekAvgCorrect(id); //一週平均校正率
            historyDataDB.close();

            mem_code = memberData.getMemberCode_Encode();
            mem_code_decode = memberData.getMemberCode_Decode();
            area_mem_code = memberData.getArea_Member_Id();
            // The account and member code are published to Global so code outside this activity
            // works on the member being shown.
            Global.account_ = memberData.getAccount_Encode(); //設定帳號
            Global.memberCode_ = mem_code; //設定選取的member code
            if (MyVariable.deBugMode)
                Log.d(TAG, "20240622 Global.memberCode_=" + Global.memberCode_);
            if (MyVariable.deBugMode)
                Log.d(TAG, "HaveSubject:" + memberData.getHaveSubject());

            UpdateDailyCourse(memberData);
        }
        if (MyVariable.deBugMode)
            Log.d("0319", "設定之前 memberData.isImperialUnit()=" + memberData.isImperialUnit());
        // Trace: after a delete OnClickList is 0, so this raises it to 1 and re-runs initParam;
        // the nested refresh then sees 1 and does not re-enter.
        if (OnClickList < 1) {
            OnClickList++;
            initParam();
        }
        // The add page is reset to the shown member's unit system on every redraw.
        memberAddView.init(isImperial);
        memberInfoView.setGender(gender);
        memberInfoView.setHeight(height, isImperial);
        memberInfoView.setWeight(weight, isImperialWeight);
        memberInfoView.setBirthday(birthday);
        memberInfoView.setWeekCalTv(weekCal);
        memberInfoView.setWeekCorrectTv(weekCorrect);
        memberInfoView.setDailyLogin(dailyLogin);
        // Every redraw returns to the info page; callers that want another page select it
        // afterwards, as UpdateSuccessChangeName does.
        setSelectStatus(0); //Default infoPage

    }

    /**
     * Sets the daily-course label to the buy, course or course-finished text. The first call in
     * the process uses Global.HaveSubject offline or a training-day request online; later calls
     * read the member's own flag. Parameter.clear runs whenever the member is found to have a
     * course.
     */
    private static void UpdateDailyCourse(final MemberData memberData) {

        if (firstLoading) {
            firstLoading = false;
            // Offline the Global flags decide the label and isBuyCourse is left unchanged.
            if (!BaseApplication.isNetworkConnected) {
                if (Global.HaveSubject) {
                    if (Global.IsSpozFinish)
                        DailyCourse_tv.setText(R.string.DailyCourseFinish);
                    else
                        DailyCourse_tv.setText(R.string.DailyCourse);
                } else {
                    DailyCourse_tv.setText(R.string.BuyCourse);
                }
            } else {
                // Only success updates the label; both failure callbacks leave the label and
                // isBuyCourse as they were.
                ApiConnection.get_ai_training_day("all", true, false, new ApiConnection.OnGetAiTrainingDay() {
                    @Override
                    public void onRequestSuccess() {
                        isBuyCourse = memberData.getHaveSubject();
                        if (!memberData.getHaveSubject()) {
                            DailyCourse_tv.setText(R.string.BuyCourse);
                        } else {
                            if (Global.IsSpozFinish)
                                DailyCourse_tv.setText(R.string.DailyCourseFinish);
                            else
                                DailyCourse_tv.setText(R.string.DailyCourse);
                            Parameter.clear();
                        }
                    }

                    @Override
                    public void onNetworkOrServerFailed(String errorCode) {

                    }

                    @Override
                    public void onRequestFail(String errorCode) {

                    }
                });
            }
        } else {
            isBuyCourse = memberData.getHaveSubject();
            if (!memberData.getHaveSubject()) {
                DailyCourse_tv.setText(R.string.BuyCourse);
            } else {
                if (Global.IsSpozFinish)
                    DailyCourse_tv.setText(R.string.DailyCourseFinish);
                else
                    DailyCourse_tv.setText(R.string.DailyCourse);
                Parameter.clear();
            }
        }


    }

    //endregion

    //region ==== 頁面切換
    private void setSelectStatus(int position) {
        // Each tab case gives its own header black text on a selected drawable and the others
        // white, then moves the pager; the last three cases leave the headers alone and either
        // show a message or open another screen and finish this one.
        switch (position) {
            case infoPage:
                infoTv.setTextColor(Color.BLACK);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info_sel);

                changeMemberTv.setTextColor(Color.WHITE);
                changeMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                addMemberTv.setTextColor(Color.WHITE);
                addMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                offerInfoTv.setTextColor(Color.WHITE);
                offerInfoTv.setBackgroundResource(R.drawable.shape_profile_change);

                bleBindTv.setTextColor(Color.WHITE);
                bleBindTv.setBackgroundResource(R.drawable.shape_profile_change);

                viewPager.setCurrentItem(infoPage);
                break;

            case changeMamberPage:
                infoTv.setTextColor(Color.WHITE);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info);

                changeMemberTv.setTextColor(Color.BLACK);
                changeMemberTv.setBackgroundResource(R.drawable.layer_profile_change_sel);

                addMemberTv.setTextColor(Color.WHITE);
                addMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                offerInfoTv.setTextColor(Color.WHITE);
                offerInfoTv.setBackgroundResource(R.drawable.shape_profile_change);

                bleBindTv.setTextColor(Color.WHITE);
                bleBindTv.setBackgroundResource(R.drawable.shape_profile_change);

                viewPager.setCurrentItem(changeMamberPage);
                break;

            case addMemberPage:
                infoTv.setTextColor(Color.WHITE);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info);

                changeMemberTv.setTextColor(Color.WHITE);
                changeMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                addMemberTv.setTextColor(Color.BLACK);
                addMemberTv.setBackgroundResource(R.drawable.layer_profile_change_sel);

                offerInfoTv.setTextColor(Color.WHITE);
                offerInfoTv.setBackgroundResource(R.drawable.shape_profile_change);

                bleBindTv.setTextColor(Color.WHITE);
                bleBindTv.setBackgroundResource(R.drawable.shape_profile_change);

                viewPager.setCurrentItem(addMemberPage);
                break;

            case offerInfoPage:
                infoTv.setTextColor(Color.WHITE);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info);

                changeMemberTv.setTextColor(Color.WHITE);
                changeMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                addMemberTv.setTextColor(Color.WHITE);
                addMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                offerInfoTv.setTextColor(Color.BLACK);
                offerInfoTv.setBackgroundResource(R.drawable.layer_profile_info_sel);

                bleBindTv.setTextColor(Color.WHITE);
                bleBindTv.setBackgroundResource(R.drawable.shape_profile_change);

                viewPager.setCurrentItem(offerInfoPage);
                break;

            case bleBindPage:
                infoTv.setTextColor(Color.WHITE);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info);

                changeMemberTv.setTextColor(Color.WHITE);
                changeMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                addMemberTv.setTextColor(Color.WHITE);
                addMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                offerInfoTv.setTextColor(Color.WHITE);
                offerInfoTv.setBackgroundResource(R.drawable.shape_profile_change);

                bleBindTv.setTextColor(Color.BLACK);
                bleBindTv.setBackgroundResource(R.drawable.layer_profile_info_sel);

                viewPager.setCurrentItem(bleBindPage);
                // Reads mData, so setMemberData must have run before this tab is chosen.
                memberBLEGroupView.setCheckNeedUpload(mData.getAccount_Encode());

                break;

            case exchangePage:
                // Country of the current resource locale: TW shows the unfinished-feature alert,
                // any other country shows a short toast.
                Locale machuseDefault = this.getResources().getConfiguration().locale;
                String country = machuseDefault.getCountry();
                if (country.equals("TW")) {
                    MyAlert.showUnfinishedFeatures(this);
                } else {
                    Toast.makeText(this.getApplicationContext(), "Only Taiwan!", Toast.LENGTH_SHORT).show();
                }

                break;
            case healthPassportPage:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The health passport screen gets area_mem_code as Base64 with newlines and
                // padding removed, and this screen closes.
                bundle.putString("mem_code", getBase64(area_mem_code));
                bundle.putInt("Type", 1);
                bundle.putBoolean("IsHealthPassport", true);
                intent.setClass(this, HealthPassportActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case dailyTaskPage:
                //每日任務 Daily Task
                String url;
                // When Global.IsUnbuiltCourses is true the member profile page is opened instead
                // of the daily task page, using the resource language rather than
                // BaseApplication.language; for member code M1 and language en the daily path ends
                // in /spoz/login/member_daily_task/M1/en.
                if (Global.IsUnbuiltCourses) { //is true 課程尚未上架
                    url = getString(R.string.api_url) + "/spoz/login/member_profile/";
                    url = url + mem_code_decode + "/" + getResources().getString(R.string.language);
                } else {
                    url = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + mem_code_decode + "/" + BaseApplication.language;
                }

                if (MyVariable.deBugMode) Log.d("0805", "url:" + url);
                // The URL is handed over through Parameter, while the decoded member code also
                // goes in the intent extras.
                Parameter.setUrlDaily(url);

                Intent intentDaily = new Intent();
                intentDaily.setClass(this, DailyTask.class);
                intentDaily.putExtra("Daily", Parameter.DailyState.OPEN);
                Bundle bundleDaily = new Bundle();
                bundleDaily.putString("mem_code", mem_code_decode);
                intentDaily.putExtras(bundleDaily);
                startActivity(intentDaily);
                finish();
                break;
        }

        // Runs after the switch, action cases included, so the add form is cleared whenever
        // anything other than the add tab is chosen.
        if (position != addMemberPage) {
            memberAddView.resetData(); //若未在新增會員頁面，則將新增Dialog清除資料
        }
    }
    //endregion

    private String getBase64(String originPW) {
        String encodePW = "";
        try {
            encodePW = Base64.encodeToString(originPW.getBytes("UTF-8"), Base64.DEFAULT);
            encodePW = encodePW.replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodePW.replace("=", "");
    }

    /**
     * Maps each bound header to its page index; the back button and the daily-course label have
     * their own handling.
     */
    @OnClick({R.id.info_tv, R.id.change_member_tv, R.id.ble_bind_tv, R.id.add_member_tv, R.id.offerInfo_tv, R.id.exchange_tv, R.id.health_tv, R.id.DailyCourse_tv, R.id.back_iv})
    public void onViewClicked(View view) {
        if (MyVariable.deBugMode) Log.d(TAG, "20240622 onViewClicked");
        switch (view.getId()) {
            case R.id.back_iv:
                if (MyVariable.deBugMode) Log.d(TAG, "20240622 back_iv");
                setBackPageClick();
                break;
            case R.id.info_tv:
                setSelectStatus(infoPage);
                break;
            case R.id.change_member_tv:
                setSelectStatus(changeMamberPage);
                break;
            case R.id.add_member_tv:
                setSelectStatus(addMemberPage);
                break;
            case R.id.offerInfo_tv:
                setSelectStatus(offerInfoPage);
                break;
            case R.id.ble_bind_tv:
                setSelectStatus(bleBindPage);
                break;
            case R.id.exchange_tv:
                setSelectStatus(exchangePage);
                break;
            case R.id.health_tv:
                setSelectStatus(healthPassportPage);
                break;
            case R.id.DailyCourse_tv:
                // Online: without a course the unfinished-feature alert shows, otherwise the daily
                // task page opens. Offline: an unfinished course starts the offline course, a
                // finished one does nothing, and no course shows a toast asking for a network
                // connection.
                if (BaseApplication.isNetworkConnected) {
                    if (!isBuyCourse) {
                        MyAlert.showUnfinishedFeatures(this);
                    } else {
                        setSelectStatus(dailyTaskPage);
                    }
                } else {
                    if (Global.HaveSubject) {
                        if (!Global.IsSpozFinish) {
                            setCheckIsOffLine();
                            MyVariable.setGoOfflineCourse(ProfileCommunityActivity.this);
                        }
                    } else {
                        Toast.makeText(ProfileCommunityActivity.this, R.string.please_link_network, Toast.LENGTH_SHORT).show();
                    }
                }


                break;
        }
    }


    @Override
    public void setBackPageClick() {
        if (MyVariable.deBugMode) Log.d(TAG, "20240622 setBackPageClick()");
        // Back goes to TopicMenuActivity and closes this screen instead of returning to whatever
        // screen came before.
        startActivity(new Intent(this, TopicMenuActivity.class));
        finish();
    }

    //region ==== 設定會員優惠
    public static void getOfferData(MemberData memberData) {

        // On success objects holds: [0] a String array whose first two items go to setProgress,
        // then [1] level names, [2] current offers and [3] next offers, each map keyed by language
        // code. Both failure callbacks leave the header and offer page unchanged.
        ApiConnection.getAreaLevelDiscount(mContext, memberData, new ApiConnection.OnGetAreaLevelDiscountListener() {
            @Override
            public void onRequestSuccess(Object[] objects) {

                String[] cedays = (String[]) objects[0];
                HashMap<String, String> thisLevelName = (HashMap<String, String>) objects[1];
                HashMap<String, String> thisLevelOffer = (HashMap<String, String>) objects[2];
                HashMap<String, String> nextLevelOffer = (HashMap<String, String>) objects[3];
                String ceDays = cedays[0];
                String fdNextLevel = cedays[1];

                if (MyVariable.deBugMode) Log.d("0409", "cedays=" + ceDays);
                if (MyVariable.deBugMode) Log.d("0409", "fdNextLevel=" + fdNextLevel);
                if (MyVariable.deBugMode) Log.d("0409", "thisLevelName=" + thisLevelName.get("tw"));
                if (MyVariable.deBugMode)
                    Log.d("0409", "thisLevelOffer=" + thisLevelOffer.get("tw"));
                if (MyVariable.deBugMode)
                    Log.d("0409", "NextLevelOffer=" + nextLevelOffer.get("tw"));
                if (MyVariable.deBugMode) Log.d("0409", "language:" + language);

                String level_name_tw = "";
                String cedays_tw = "";
                String curOffer_tw = "";
                String nextOffer_tw = "";

                // tw and cn both read the tw entries, jp reads jp, and en or any other code reads
                // en. String.matches needs the whole string to match, which for these plain codes
                // behaves like equals.
                if (language.matches("tw") || language.matches("cn")) {
                    level_name_tw = thisLevelName.get("tw");
                    setLvIcon(level_name_tw);
                    levelNameTv.setText(level_name_tw);
                    cedays_tw = ceDays;
                    curOffer_tw = thisLevelOffer.get("tw");
                    nextOffer_tw = nextLevelOffer.get("tw");
                    memberOfferView.setCurrentOfferTv(curOffer_tw);
                    memberOfferView.setNextOfferTv(nextOffer_tw);
                    memberOfferView.setProgress(cedays_tw, fdNextLevel);

                } else if (language.matches("en")) {
                    level_name_tw = thisLevelName.get("en");
                    setLvIcon(level_name_tw);
                    levelNameTv.setText(level_name_tw);
                    cedays_tw = ceDays;
                    curOffer_tw = thisLevelOffer.get("en");
                    nextOffer_tw = nextLevelOffer.get("en");
                    memberOfferView.setCurrentOfferTv(curOffer_tw);
                    memberOfferView.setNextOfferTv(nextOffer_tw);
                    memberOfferView.setProgress(cedays_tw, fdNextLevel);

                } else if (language.matches("jp")) {
                    level_name_tw = thisLevelName.get("jp");
                    setLvIcon(level_name_tw);
                    levelNameTv.setText(level_name_tw);
                    cedays_tw = ceDays;
                    curOffer_tw = thisLevelOffer.get("jp");
                    nextOffer_tw = nextLevelOffer.get("jp");
                    memberOfferView.setCurrentOfferTv(curOffer_tw);
                    memberOfferView.setNextOfferTv(nextOffer_tw);
                    memberOfferView.setProgress(cedays_tw, fdNextLevel);
                } else {
                    level_name_tw = thisLevelName.get("en");
                    setLvIcon(level_name_tw);
                    levelNameTv.setText(level_name_tw);
                    cedays_tw = ceDays;
                    curOffer_tw = thisLevelOffer.get("en");
                    nextOffer_tw = nextLevelOffer.get("en");
                    memberOfferView.setCurrentOfferTv(curOffer_tw);
                    memberOfferView.setNextOfferTv(nextOffer_tw);
                    memberOfferView.setProgress(cedays_tw, fdNextLevel);
                }


            }

            @Override
            public void onNetworkOrServerFailed(String errorCode) {

            }

            @Override
            public void onRequestFail(String errorCode) {

            }
        });


    }

    /**
     * Compares the name against each level's fixed names and its localized resource string,
     * starting at level 1; the first match sets the header icon and the offer page level from 1 to
     * 10, and a name matching none leaves both unchanged. Each literal is used as a regular
     * expression over the whole name.
     */
    public static void setLvIcon(String level_name) {
        if (level_name.matches("一般會員")
                || level_name.matches("General Member")
                || level_name.matches("一般会員")
                || level_name.matches(getResString(R.string.MemberLevel1))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level1);
            memberOfferView.setLvIcon(1);
        } else if (level_name.matches("高級會員")
                || level_name.matches("Senior Member")
                || level_name.matches("上級会員")
                || level_name.matches(getResString(R.string.MemberLevel2))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level2);
            memberOfferView.setLvIcon(2);
        } else if (level_name.matches("黃金會員")
                || level_name.matches("Gold Member")
                || level_name.matches("ゴールド会員")
                || level_name.matches(getResString(R.string.MemberLevel3))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level3);
            memberOfferView.setLvIcon(3);
        } else if (level_name.matches("白金會員")
                || level_name.matches("Platinum Member")
                || level_name.matches("プラチナ会員")
                || level_name.matches(getResString(R.string.MemberLevel4))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level4);
            memberOfferView.setLvIcon(4);
        } else if (level_name.matches("鈦金會員")
                || level_name.matches("Titanium Member")
                || level_name.matches("チタン会員")
                || level_name.matches(getResString(R.string.MemberLevel5))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level5);
            memberOfferView.setLvIcon(5);
        } else if (level_name.matches("金鑽會員")
                || level_name.matches("GoldDiamond Member")
                || level_name.matches("金ダイヤモンドメンバー")
                || level_name.matches(getResString(R.string.MemberLevel6))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level6);
            memberOfferView.setLvIcon(6);
        } else if (level_name.matches("鑽石會員") || level_name.matches("Diamond Member") || level_name.matches("ダイヤモンドメンバー")
                || level_name.matches(getResString(R.string.MemberLevel7))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level7);
            memberOfferView.setLvIcon(7);
        } else if (level_name.matches("皇家會員") || level_name.matches("Royal Member") || level_name.matches("ロイヤル会員")
                || level_name.matches(getResString(R.string.MemberLevel8))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level8);
            memberOfferView.setLvIcon(8);
        } else if (level_name.matches("尊榮會員") || level_name.matches("Celebrated Member") || level_name.matches("名誉会員")
                || level_name.matches(getResString(R.string.MemberLevel9))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level9);
            memberOfferView.setLvIcon(9);
        } else if (level_name.matches("高級會員") || level_name.matches("Supremacy Member") || level_name.matches("最高メンバー")
                || level_name.matches(getResString(R.string.MemberLevel10))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level10);
            memberOfferView.setLvIcon(10);
        }
    }
    //endregion

    private static String getResString(int stringId) {
        // Reads mContext, so it works only after initParam has stored it.
        return mContext.getResources().getString(stringId);
    }

    @Override
    protected void onRestart() {
        // Returning to this screen re-evaluates the daily-course label for the stored current
        // member; with none stored the label is left as it is.
        super.onRestart();
        if (MyVariable.deBugMode) Log.d("lulu", "onReStart");
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        MemberData memberData = memberDataDB.getCurrentMember();
        if (memberData != null) UpdateDailyCourse(memberData);
        memberDataDB.close();
    }

    //region ==== SocketValue
    //掃描
    @Override
    public void UpdateScanBLEResult(String name, String macID, int rssi, String origValue) {
        if (MyVariable.deBugMode) Log.v("show", "UpdateScanBLEResult");
        // Scan results are passed straight to the switch page, which handles pairing.
        memberChangeView.setUpdateScanBLEResult(name, macID, rssi, origValue);
    }

    //掃描消失
    @Override
    public void UpdateScanFinish() {
        if (MyVariable.deBugMode) Log.v("show", "UpdateScanFinish");
        memberChangeView.setUpdateScanFinish();
    }

    //攝影機連線
    @Override
    public void UpdateConnectDetect(String macID) {
        if (MyVariable.deBugMode) Log.v("show", "UpdateConnectDetect");
        // Connection events go to GlobalCommunity rather than to the pages.
        GlobalCommunity.UpdateConnectDetect();
    }

    //攝影機斷線
    @Override
    public void UpdateDisconnectDetect(String macID) {
        if (MyVariable.deBugMode) Log.v("show", "UpdateDisconnectDetect");
        MyVariable.setCompletingRun();
        String msg = "";
        // The message depends on the pairing step in progress; any other state leaves it empty, so
        // no alert appears, though the progress is still closed.
        switch (GlobalCommunity.getNowBlePairState()) {
            case TRY_CONNECT:
                msg = "連線失敗";
                break;
            case CONNECT:
                msg = "斷線";
                break;
            case CHANGE_NAME:
                msg = "名稱更改失敗";
                break;
        }
        if (!msg.equals("")) {
            memberChangeView.setUpdateDisconnectDetect();
            MyAlert.showPairBLEError(this, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming the error closes it and reopens the pairing prompt on the switch
                    // page.
                    MyAlert.closeAlertDialog();
                    memberChangeView.setPairAlert();
                }
            });
        }
    }

    //更名失敗
    @Override
    public void UpdateFailChangeName(String macID) {
        super.UpdateFailChangeName(macID);
        MyVariable.setCompletingRun();
        // Closes the progress and lets the switch page handle the failed rename.
        memberChangeView.setUpdateFailChangeName();
    }

    //更名成功
    @Override
    public void UpdateSuccessChangeName(String macID) {
        super.UpdateSuccessChangeName(macID);
        MyVariable.setCompletingRun();
        //---
        int id = GlobalCommunity.getId();
        MemberDataDB memberDataDB = new MemberDataDB(ProfileCommunityActivity.this);
        MemberData memberData = memberDataDB.getMember(id);
        String memberName = "";
        if (memberData != null) {
            memberName = memberData.getName_Decode();
        }
        String title = "";
        String message = "";
        // A paired state picks the bind title and message, an unpaired one the unbind texts.
        if (MyAlertPair.getDevicesBle_IsPair()) {
            title = getResources().getString(R.string.textConnect);
            message = getResources().getString(R.string.textBindSuccess).replace("%1$d", "SP" + id).replace("%1$n", memberName);
        } else {
            title = getResources().getString(R.string.textUnbind);
            message = getResources().getString(R.string.textUnbindSuccess).replace("%1$d", "SP" + id).replace("%1$n", memberName);
        }
        memberDataDB.close();
        memberChangeView.setUpdateSuccessChangeName();
        //---

        MyAlert.setBindBleMessage(ProfileCommunityActivity.this, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlert.closeAlertDialog();
                ArrayList<MemberData> memberDataArrayList = getMembers(getApplicationContext());
                // refreshData returns to the info page, so the switch page is selected after it.
                refreshData(getApplicationContext(), memberDataArrayList);
                setSelectStatus(changeMamberPage);
            }
        });
    }

    //找不到裝置
    @Override
    public void UpdateDeviceNotFound() {
        super.UpdateDeviceNotFound();
        memberChangeView.setUpdateDeviceNotFound();
        // Kept in a field so onDestroy can cancel it if the screen closes while it is showing.
        activateDialog = new ActivateDialog(ProfileCommunityActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateDialog.onCancel(null);
                memberChangeView.setPairAlert();
            }
        });
        activateDialog.setMsg(R.string.msg_no_ble);
        activateDialog.show();
    }
    //endregion

    //region ==== 程式關閉
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if initParam created the manager, and the field is
        // cleared in both cases.
        if (receiver != null) {
            if (mLocalBroadcastManager != null) {
                if (MyVariable.deBugMode)
                    Log.d("0409", "unregisterReceiver receiver");
                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
            receiver = null;
        }

        if (activateDialog != null) {
            activateDialog.onCancel(null);
            activateDialog = null;
        }

        // Closes the info and add pages when they were created.
        if (ProfileCommunityActivity.memberInfoView != null)
            ProfileCommunityActivity.memberInfoView.setCloseMemberInfoView();

        if (ProfileCommunityActivity.memberAddView != null)
            ProfileCommunityActivity.memberAddView.setCloseMemberAddView();
    }

    //endregion

    public void Test(View view) {

    }

    /**
     * Handles broadcasts from the two sync services, each carrying a states extra. A completed
     * member sync starts the income sync and, under Global.IsCommunity30, the group bind service;
     * a failed one closes the progress and shows a toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyVariable.deBugMode) Log.d(TAG, "20240622 receiver()");
            String action = intent.getAction();
            String states = intent.getStringExtra("states");
            switch (action) {
                case "SyncAreaMemberIntentService":
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240622 receiver() SyncAreaMemberIntentService");
                    // Only loadComplete moves the chain on; any other value ends the sync here.
                    if (states.equals("loadComplete")) {  //刷新界面
                        Intent intentSync = new Intent(ProfileCommunityActivity.this, SyncAreaIncomeIntentService.class);
                        startService(intentSync);

                        //同步群組
                        if (Global.IsCommunity30) {
                            Intent bindIntentService = new Intent(ProfileCommunityActivity.this, BLEGroupBindIntentService.class);
                            startService(bindIntentService);
                        }
                    } else {
                        MyVariable.setCompletingRun();
                        Toast.makeText(ProfileCommunityActivity.this, "會員同步失敗", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "SyncAreaIncomeIntentService":
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240622 receiver() SyncAreaIncomeIntentService");
                    // The screen is redrawn and the progress closed whatever states says, so
                    // whatever is stored locally still shows; the toast then reports which outcome
                    // occurred.
                    ArrayList<MemberData> arrayList = getMembers(getApplicationContext());
                    refreshData(getApplicationContext(), arrayList);
                    MyVariable.setCompletingRun();
                    getDetectState(false);
                    if (states.equals("loadComplete")) {  //刷新界面
                        Toast.makeText(ProfileCommunityActivity.this, "同步完成", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ProfileCommunityActivity.this, "積分同步失敗", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }

        }
    };

}
