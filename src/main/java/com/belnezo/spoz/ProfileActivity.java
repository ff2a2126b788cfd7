/*
 * Shows the logged-in user's profile screen. It has a three-page ViewPager of member info, "mine
 * sport" and sports-goal views, plus header text for name, score, photo and contract deadline.
 * onCreate binds the views and calls initParam, which reads the login and contract tables, builds
 * the pager, fills it through refreshData, and then sets layout and focus handling according to
 * Global.IsTOP/IsOTT. Header views, pages and the current member are static fields assigned during
 * initParam and initViewPager, so the static refresh methods depend on an activity having been
 * created first. Tab clicks go through setSelectStatus, which keeps NowViewPagerPosition, the
 * pager page and the tab colours in step.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.BasePagerAdapter;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.ScanActivity;

import java.util.ArrayList;

/**
 * Overrides hooks declared in BaseActivity (initParam, setBackPageClick, showResultDialog,
 * SuccessfulContractUpdate, setUpdateSchedule) and uses inherited helpers such as getContract,
 * setUploadContract, getNetworkState and setParamGoCourses.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Actions that setSelectStatus handles. INFO, OFFER_INFO, MEMBER_EDIT, SPORTS_GOAL and
     * MINE_SPORT switch pager pages. EXCHANGE only shows a notice, and HEALTH and DAILY_COURSE may
     * leave the screen.
     */
    public enum StatusNumber {
        EXCHANGE,//兌換
        INFO,//個人資訊
        OFFER_INFO,//確定更改
        HEALTH,//健康
        DAILY_COURSE,//每日課程
        MEMBER_EDIT,//會員管理
        SPORTS_GOAL,//運動目標
        MINE_SPORT }//我的運動

    /**
     * Views bound by ButterKnife.bind in onCreate; they stay null until that call.
     */
    @BindView(R.id.profile_sv)
    ScrollView profile_sv;
    @BindView(R.id.info_tv)//個人資訊
            TextView infoTv;
    @BindView(R.id.memberEdit_tv)//會員管理
            TextView memberEdit_tv;
    @BindView(R.id.sport_goal_tv)//運動目標
            TextView sport_goal_tv;
    @BindView(R.id.mine_sport_tv)//我的運動
            TextView mine_sport_tv;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.back_iv)
    ImageView back_iv;//返回
    @BindView(R.id.exchange_tv)//會員兌換
            TextView exchange_tv;
    @BindView(R.id.topContract)//合約日期
            TextView topContract;
    @BindView(R.id.topTitleContract)//合約日期標題
            TextView topTitleContract;
    @BindView(R.id.QRCode_tv)//輸入QRCode來獲得課程
            TextView QRCode_tv;
    @BindView(R.id.health_tv)//我的健康護照
            TextView health_tv;

    /**
     * Header views are looked up in initParam rather than bound, and are static so the static
     * refresh methods can reach them; each new ProfileActivity overwrites them.
     */
    public static TextView DailyCourse_tv;//每日課程
    public static TextView nameTv;//人名
    public static TextView scoresTv;//積分
    public static TextView levelNameTv;//等級名稱
    public static ImageView photoIv;//頭貼
    public static ImageView levelIconIv;//等級圖

    /**
     * Pager pages, static for the same reason, so refreshData and getRecommendedCourses can update
     * them without an instance.
     */
    public static MemberInfoView memberInfoView;
    public static MemberAddView memberAddView;

    private static MemberMineSportView memberMineSportView;

    public static MemberSportsGoalView memberSportsGoalView;

    /**
     * Config saved by initViewPager and the member last loaded by refreshData;
     * getRecommendedCourses and the goal-click listener both read currentMember.
     */
    private static Config mConfig;
    private static MemberData currentMember;

    public int ThisWeek = 0;
    /**
     * Pager indices follow the order views are added in initViewPager: 0 is info, 1 is mine sport,
     * 2 is goal. page_edit is also 1, so MEMBER_EDIT selects the same page as MINE_SPORT.
     */
    private int page_info = 0;
    private int page_edit = 1;
    private int page_mine = 1;
    private int page_goal = 2;
    /**
     * Set and cleared by the back button's focus listener in setOnFocus.
     */
    private boolean btnBackButtonFocus = false;//是否碰觸到返回
    /**
     * Page that TOP/OTT builds pin the pager to. setSelectStatus writes it before changing page,
     * and onPageSelected jumps back to it after any other page change.
     */
    private int NowViewPagerPosition=0;
    /**
     * Intent extra read in initParam. When true, the mine-sport tab is selected a second after
     * pager setup, and SuccessfulContractUpdate takes the branch that leaves recommended courses
     * untouched.
     */
    private boolean SPORT_GOAL;
    public static String language;

    /**
     * Written by getMembers, getMemberId and setMemberInfo. refreshData calls setMemberInfo and
     * then getMemberId, so after a refresh it holds the login's decoded community id rather than
     * the member code. HEALTH and DAILY_COURSE send this value on.
     */
    private static String mem_code = ""; //會員編號
    /**
     * Application context used by getResString and getRecommendedCourses. It is assigned after
     * refreshData but before setShowTOPContract, which needs it through getRecommendedCourses.
     */
    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Binding must come before initParam, which touches the bound views.
        ButterKnife.bind(this);
        setPageName(pageName.ProfileActivity);

        initParam();

    }

    @Override
    protected void initParam() {
        SPORT_GOAL = getIntent().getBooleanExtra("SPORT_GOAL",false);

        // Publishes this activity as the current one through MyVariable.
        MyVariable.NowActivity = this;
        photoIv = findViewById(R.id.photo_iv);
        nameTv = findViewById(R.id.name_tv);
        scoresTv = findViewById(R.id.scores_tv);
        levelNameTv = findViewById(R.id.level_name_tv);
        levelIconIv = findViewById(R.id.level_icon_iv);
        DailyCourse_tv= findViewById(R.id.DailyCourse_tv);

        language = getResources().getString(R.string.language);

        LoginDataDB loginDB = new LoginDataDB(getApplicationContext()); //取得 LoginData 物件
        // Without a login the activity finishes and returns before the pager, the static header
        // views' data or the contract header are set up.
        if (loginDB.notLogin()) {
            loginDB.close(); //關閉資料表
            finish();

            return;
        }
        LoginData loginData = loginDB.getData();
        getContract(loginData);

        loginDB.close();//關閉資料表

        // The pager has to exist before refreshData, which writes into memberInfoView and
        // memberMineSportView.
        initViewPager();

        refreshData(getApplicationContext());

        mContext=getApplicationContext();

        // If the network is up and a subscription is already known, nothing is checked. Otherwise
        // the local contract table decides: any item for this account not past its deadline sets
        // Global.HaveSubject, and none hides the daily-course button.
        if (getNetworkState() && Global.HaveSubject){
        }else {
            //判断是否已经开启了订阅项目
            SpozContractDB contractDB = new SpozContractDB(this);
            ArrayList<ExerciseServiceData> dataList1 = contractDB.getUnDeadlineItem(loginData.getAccount_Encode());
            contractDB.close();
            if (dataList1.size()>0) {
                Global.HaveSubject=true;
            }else {
                DailyCourse_tv.setVisibility(View.INVISIBLE);
            }
        }

        // TOP/OTT builds keep focusable tabs, open on the mine-sport page, and hide the
        // member-edit, QR, health, exchange and daily-course controls. Other builds remove
        // focusability from every header control instead.
        if (Global.IsTOP || Global.IsOTT){

            memberEdit_tv.setVisibility(View.GONE);
            mine_sport_tv.requestFocus();
            // The page is selected before setOnFocus adds the page listener, so
            // NowViewPagerPosition already equals page_mine when pinning starts.
            setSelectStatus(StatusNumber.MINE_SPORT);
            setOnFocus();
            QRCode_tv.setVisibility(View.GONE);
            health_tv.setVisibility(View.INVISIBLE);
            exchange_tv.setVisibility(View.INVISIBLE);
            DailyCourse_tv.setVisibility(View.INVISIBLE);
            setShowTOPContract();

        }else{
            setShowTOPContract();
            memberEdit_tv.setVisibility(View.GONE);
            back_iv.setFocusable(false);
            exchange_tv.setFocusable(false);
            DailyCourse_tv.setFocusable(false);
            QRCode_tv.setFocusable(false);
            health_tv.setVisibility(View.INVISIBLE);
            health_tv.setFocusable(false);
            infoTv.setFocusable(false);
            sport_goal_tv.setFocusable(false);
            mine_sport_tv.setFocusable(false);

        }


    }

    /**
     * Fills the contract-deadline header from the account's first unexpired contract item and sets
     * Global.HaveSubject when one exists; otherwise it hides both header texts. It then loads
     * recommended courses, which reads mContext and currentMember, so it must run after
     * refreshData and the mContext assignment.
     */
    public void setShowTOPContract(){

        LoginDataDB loginDB = new LoginDataDB(ProfileActivity.this); //取得 LoginData 物件
        LoginData loginData = loginDB.getData();
        SpozContractDB contractDB = new SpozContractDB(ProfileActivity.this);
        ArrayList<ExerciseServiceData> dataList = contractDB.getUnDeadlineItem(loginData.getAccount_Encode());
        if (dataList.size()>0) {
            Global.HaveSubject=true;
            // Only the first item's deadline is shown, in whatever order getUnDeadlineItem returns
            // the items.
            ExerciseServiceData membershipData = dataList.get(0);
            topTitleContract.setText(R.string.textDueDate);
            String deadline_date_YYYYMMDD=membershipData.getDeadline_date_YYYYMMDD();
            topContract.setText(deadline_date_YYYYMMDD);
        }else {
            topTitleContract.setVisibility(View.INVISIBLE);
            topContract.setVisibility(View.INVISIBLE);
        }

        getRecommendedCourses();

        loginDB.close();
        contractDB.close();

    }

    /**
     * Sets up TOP/OTT focus behaviour. Each tab listener paints its own tab gray with black text
     * while its page is showing, and green with white text otherwise. The page listener pins the
     * pager to NowViewPagerPosition.
     */
    private void setOnFocus() {

        // Repeats the recommend-focus link already made in initViewPager.
        memberMineSportView.setRecommendFocus(mine_sport_tv);


        back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b) {
                    btnBackButtonFocus = true;
                } else {
                    btnBackButtonFocus = false;
                }
            }
        });
        mine_sport_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Gaining or losing focus gives the same result here; only the current pager
                    // page decides the colour.
                    if (viewPager.getCurrentItem()==page_mine) {
                        mine_sport_tv.setTextColor(Color.BLACK);
                        mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    }else {
                        mine_sport_tv.setTextColor(Color.WHITE);
                        mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                } else {
                    if (viewPager.getCurrentItem()==page_mine) {
                        mine_sport_tv.setTextColor(Color.BLACK);
                        mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    }else {
                        mine_sport_tv.setTextColor(Color.WHITE);
                        mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }
            }
        });
        sport_goal_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (viewPager.getCurrentItem()==page_goal) {
                        sport_goal_tv.setTextColor(Color.BLACK);
                        sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    }else {
                        sport_goal_tv.setTextColor(Color.WHITE);
                        sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                } else {
                    if (viewPager.getCurrentItem()==page_goal) {
                        sport_goal_tv.setTextColor(Color.BLACK);
                        sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    }else {
                        sport_goal_tv.setTextColor(Color.WHITE);
                        sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }
            }
        });

        infoTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (viewPager.getCurrentItem()==page_info) {
                        infoTv.setTextColor(Color.BLACK);
                        infoTv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    }else {
                        infoTv.setTextColor(Color.WHITE);
                        infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                } else {
                    if (viewPager.getCurrentItem()==page_info) {
                        infoTv.setTextColor(Color.BLACK);
                        infoTv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    }else {
                        infoTv.setTextColor(Color.WHITE);
                        infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }
            }
        });
        memberEdit_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // page_edit equals page_mine, so this tab is painted as current whenever the
                    // mine-sport page shows; the tab itself is hidden in TOP/OTT builds.
                    if (viewPager.getCurrentItem()==page_edit) {
                        memberEdit_tv.setTextColor(Color.BLACK);
                        memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    }else {
                        memberEdit_tv.setTextColor(Color.WHITE);
                        memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                } else {
                    if (viewPager.getCurrentItem()==page_edit) {
                        memberEdit_tv.setTextColor(Color.BLACK);
                        memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    }else {
                        memberEdit_tv.setTextColor(Color.WHITE);
                        memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // In TOP/OTT builds, a swipe to another page is undone by returning to
                // NowViewPagerPosition. setSelectStatus updates that field before calling
                // setCurrentItem, so its own page changes stand.
                if (Global.IsTOP || Global.IsOTT){
                    viewPager.setCurrentItem(NowViewPagerPosition);

                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });


    }

    /**
     * Creates the three pages in the fixed order the page_* indices depend on, wires focus links
     * and callbacks between them and this screen, and selects the info tab.
     */
    private void initViewPager() {

        Config config = Config.getInstance(this);
        // Kept static so getRecommendedCourses can store fetched courses in it.
        mConfig = config;
        ArrayList<View> viewList = new ArrayList<>();

        memberInfoView = new MemberInfoView(this);
        viewList.add(memberInfoView);


        memberMineSportView = new MemberMineSportView(this, config);
        memberSportsGoalView = new MemberSportsGoalView(this, config);

        memberMineSportView.setRecommendFocus(mine_sport_tv);

        viewList.add(memberMineSportView);
        viewList.add(memberSportsGoalView);

        // Up-navigation from the info page returns focus to its tab.
        memberInfoView.setNextFocusUpIdItem(infoTv);

        // A member change reloads the header and pages through the static refreshData with the
        // application context.
        MemberAddView.OnMemberChangeListener onMemberChangeListener = new MemberAddView.OnMemberChangeListener() {
            @Override
            public void onChange(int Action) {
                ProfileActivity.refreshData(getApplicationContext());
            }

            @Override
            public void onCancel() {
            }
        };

        // For a recommendation tap, isDownLoad decides whether the mine-sport page shows or hides
        // its recommended list. Any other tap reloads that page with currentMember.
        MemberSportsGoalView.OnGoalItemClickListener onGoalItemClickListener = new MemberSportsGoalView.OnGoalItemClickListener() {
            @Override
            public void onItemClick(boolean isDownLoad, boolean isRecommend, int Position) {

                if (isRecommend) {
                    if (isDownLoad) {
                        memberMineSportView.setShowRecommendedCourses();
                    } else {
                        memberMineSportView.setHideRecommendedCourses();
                    }
                } else if (!isRecommend) {
                    memberMineSportView.setData(currentMember);
                }
            }
        };
        memberSportsGoalView.setOnGoalItemClickListener(onGoalItemClickListener);


        // The adapter receives the list as built, so each page index equals its add order.
        BasePagerAdapter adapter = new BasePagerAdapter(viewList);
        viewPager.setAdapter(adapter);

        // Starting on INFO also resets NowViewPagerPosition to 0.
        setSelectStatus(StatusNumber.INFO);

        if (SPORT_GOAL){

            // The delayed MINE_SPORT selection runs 1000 ms later on the main thread, after the
            // INFO selection above has taken effect.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectStatus(StatusNumber.MINE_SPORT);
                }
            }, 1000);

        }

    }

    /**
     * Loads the current member, falling back to the custom member when the table has no current
     * one. It pushes that member into the header, the info page and the mine-sport page, and
     * finally resets mem_code through getMemberId.
     */
    public static void refreshData(Context context) {


        MemberDataDB db = new MemberDataDB(context); //取得 MemberData 物件
        currentMember = db.getCurrentMember();

        if (currentMember==null) {
            currentMember = db.getCustomMember();
        }

        if (MyVariable.deBugMode) {
            Log.d("1213", "refresh=" + currentMember.toString());
        }

        setMemberData(currentMember);
        setMemberInfo(context, memberInfoView, currentMember);
        getMemberId(context);

        memberMineSportView.setData(currentMember);

    }

    /**
     * Needs mContext, so it works only after initParam has assigned it.
     */
    private static String getResString(int resID) {
        return mContext.getResources().getString(resID);
    }


    /**
     * Returns the members stored for the logged-in account's encoded name. As a side effect it
     * sets mem_code to the login's decoded community id, and it closes both tables before
     * returning.
     */
    public static ArrayList<MemberData> getMembers(Context context) {

        MemberDataDB memberDB = new MemberDataDB(context);  // 取得 MemberData 物件
        LoginDataDB loginDB = new LoginDataDB(context);    // 取得Login的Accound
        String account = loginDB.getData().getAccount_Encode();
        if (MyVariable.deBugMode) {
            Log.d("0409", "account=" + account);
        }
        ArrayList<MemberData> members = memberDB.getDataByAccount(account);  //依據login的帳號，取得在member clone的內容
        mem_code = loginDB.getData().getCommunityId_Decode();
        memberDB.close();   //關閉資料表
        loginDB.close();

        return members;
    }

    /**
     * Writes name, rounded total income and a gender-based photo into the static header views.
     * Example: an income of 12.5 becomes "13" and 12.4 becomes "12" through Math.round.
     */
    public static void setMemberData(MemberData memberData) {

        String scores;

        String name;
        int photo;

        // 取得設定值
        name = memberData.getName_Decode();
        scores = String.valueOf(Math.round(memberData.getTotalIncome()));


        // 設定TextView和ImageView的內容
        nameTv.setText(name);
        scoresTv.setText(scores);
        // true selects the man icon and false the woman icon.
        photo = (memberData.getGender() == true ? R.mipmap.profile_icn_a_man : R.mipmap.profile_icn_a_woman);
        photoIv.setImageResource(photo);
    }

    /**
     * Fills the info page with gender, height and weight (with the member's imperial flag),
     * birthday, consecutive days from the income table, and this week's calories and average
     * correctness from the history table. It also sets mem_code to the member code and picks the
     * daily-course label from Global.HaveSubject.
     */
    public static void setMemberInfo(Context context, MemberInfoView memberInfoView, MemberData memberData) {

        int communityId;                 // 會員帳號 (APP端)
        boolean gender;                  // 性別
        int weight;                         // 體重
        int height;                         // 身高
        String birthdayStr;                 // 生日字串

        boolean weightUnitImperial = memberData.isImperialUnit();
        boolean heightUnitImperial = memberData.isImperialUnit();
        int weekCalTv = 0;
        float weekCorrectTv = 0f;
        int dailyLoginCount = 1;

        if (memberData != null) {
            communityId = memberData.getId();

            // 設定TextView內容
            gender = memberData.getGender();
            height = memberData.getHeight();
            weight = memberData.getWeight();

            heightUnitImperial = memberData.isImperialUnit();
            weightUnitImperial = memberData.isImperialUnit();

            birthdayStr = memberData.getBirthday();

            // 由"-" 改為 "/"
            birthdayStr = birthdayStr.replace("-","/");

            IncomeDataDB incomeDB = new IncomeDataDB(context);
            // Both tables are looked up by the member's id, and each is closed right after its
            // reads.
            dailyLoginCount = incomeDB.getContinuousDays(communityId);
            incomeDB.close();

            HistoryDataDB historyDB = new HistoryDataDB(context);
            weekCalTv = historyDB.getWeekCalories(communityId);
            weekCorrectTv = historyDB.getWeekAvgCorrect(communityId);
            historyDB.close();

            mem_code=memberData.getMemberCode_Encode();
            if (MyVariable.deBugMode) {
                Log.d("LuLu", "HaveSubject:" + memberData.getHaveSubject());
            }
            // The label depends on the global flag, not on memberData.getHaveSubject, which is
            // only logged above.
            if (!Global.HaveSubject){
                DailyCourse_tv.setText(R.string.BuyCourse);
            }else {
                DailyCourse_tv.setText(R.string.DailyCourse);
            }

        }else {
            gender=false;
            height = 160;
            weight = 60;
            birthdayStr = "1942/1/1";
        }
        memberInfoView.setGender(gender);
        memberInfoView.setHeight(height,heightUnitImperial);
        memberInfoView.setWeight(weight,weightUnitImperial);
        memberInfoView.setBirthday(birthdayStr);
        memberInfoView.setWeekCalTv(weekCalTv);
        memberInfoView.setWeekCorrectTv(weekCorrectTv);
        memberInfoView.setDailyLogin(dailyLoginCount);
    }

    /**
     * Replaces mem_code with the login's decoded community id. Because refreshData calls this
     * after setMemberInfo, this value is the one that remains.
     */
    private static void getMemberId(Context context) {
        // 取得本機Login資料
        LoginDataDB loginDB = new LoginDataDB(context);    // 取得Login的Accound

        mem_code = loginDB.getData().getCommunityId_Decode();
        loginDB.close();
    }

    /**
     * Central tab switch. Each page-changing case sets NowViewPagerPosition, moves the pager, and
     * marks the chosen tab selected with black text (layer drawable normally, gray on TOP) and the
     * others unselected. EXCHANGE, HEALTH and DAILY_COURSE show a notice or start another screen.
     */
    private void setSelectStatus(StatusNumber status) {

        switch (status) {
            case EXCHANGE:

                // Exchange goes on only when the device locale's country is TW; elsewhere a short
                // toast is shown.
                if (getResources().getConfiguration().locale.getCountry().equals("TW")) {
                    MyAlert.showUnfinishedFeatures(this);
                } else {

                    Toast.makeText(getApplicationContext(),"Only Taiwan!",Toast.LENGTH_SHORT).show();
                }

                break;
            case INFO:
                NowViewPagerPosition=0;
                infoTv.setTextColor(Color.BLACK);
                memberEdit_tv.setTextColor(Color.WHITE);
                sport_goal_tv.setTextColor(Color.WHITE);
                mine_sport_tv.setTextColor(Color.WHITE);
                // Only Global.IsTOP selects the focus-style drawables; an OTT build without IsTOP
                // gets the normal shapes.
                if (!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.layer_profile_info_sel);
                    memberEdit_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    sport_goal_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    mine_sport_tv.setBackgroundResource(R.drawable.shape_profile_change);
                }else {
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);

                }

                viewPager.setCurrentItem(page_info);
                break;
            // Moves to page 1 with every tab painted unselected.
            case OFFER_INFO:
                NowViewPagerPosition=1;
                infoTv.setTextColor(Color.WHITE);
                memberEdit_tv.setTextColor(Color.WHITE);
                sport_goal_tv.setTextColor(Color.WHITE);
                mine_sport_tv.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(1);
                if (!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.shape_profile_change);
                    memberEdit_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    sport_goal_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    mine_sport_tv.setBackgroundResource(R.drawable.shape_profile_change);
                }else {
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                }

                break;
            case MEMBER_EDIT:
                NowViewPagerPosition=page_edit;
                infoTv.setTextColor(Color.WHITE);
                memberEdit_tv.setTextColor(Color.BLACK);
                sport_goal_tv.setTextColor(Color.WHITE);
                mine_sport_tv.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(page_edit);
                if (!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.shape_profile_change);
                    memberEdit_tv.setBackgroundResource(R.drawable.layer_profile_info_sel);
                    sport_goal_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    mine_sport_tv.setBackgroundResource(R.drawable.shape_profile_change);
                }else {
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                }


                break;
            case SPORTS_GOAL:
                NowViewPagerPosition=page_goal;
                infoTv.setTextColor(Color.WHITE);
                memberEdit_tv.setTextColor(Color.WHITE);
                sport_goal_tv.setTextColor(Color.BLACK);
                mine_sport_tv.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(page_goal);
                // Down-navigation from the goal page returns focus to its tab.
                memberSportsGoalView.setNextFocusDownItem(sport_goal_tv);
                if (!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.shape_profile_change);
                    memberEdit_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    sport_goal_tv.setBackgroundResource(R.drawable.layer_profile_info_sel);
                    mine_sport_tv.setBackgroundResource(R.drawable.shape_profile_change);
                }else {
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                }
                break;
            case MINE_SPORT:
                NowViewPagerPosition=page_mine;
                infoTv.setTextColor(Color.WHITE);
                memberEdit_tv.setTextColor(Color.WHITE);
                sport_goal_tv.setTextColor(Color.WHITE);
                mine_sport_tv.setTextColor(Color.BLACK);
                viewPager.setCurrentItem(page_mine);
                if (!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.shape_profile_change);
                    memberEdit_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    sport_goal_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    mine_sport_tv.setBackgroundResource(R.drawable.layer_profile_info_sel);
                }else {
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                }

                break;

            // Opens the health passport with mem_code, type 0 and the passport flag, and closes
            // this screen.
            case HEALTH:
                Intent goHealthPassport = new Intent();
                Bundle extras = new Bundle();

                extras.putString("member_id", mem_code);
                extras.putInt("Type", 0);
                extras.putBoolean("IsHealthPassport",true);

                goHealthPassport.setClass(ProfileActivity.this, HealthPassportActivity.class);
                goHealthPassport.putExtras(extras);
                startActivity(goHealthPassport);
                finish();
                break;

            case DAILY_COURSE:

                // Subscribed users on a normal build open the daily task page. Its URL is api_url
                // + "/spoz/login/member_daily_task/" + mem_code + "/" + the app language. TOP/OTT
                // builds go to courses instead, and an unsubscribed normal build does nothing
                // here.
                if (Global.HaveSubject && !Global.IsTOP && !Global.IsOTT){
                    Parameter.setUrlDaily(getString(R.string.api_url)+"/spoz/login/member_daily_task/"+mem_code+"/"+BaseApplication.language);
                    Intent intent = new Intent(this, DailyTask.class);
                    intent.putExtra("Daily", Parameter.DailyState.OPEN);
                    startActivity(intent);
                    finish();
                } else if (Global.IsTOP || Global.IsOTT){

                    setParamGoCourses();

                }

                break;

            default:
                break;
        }
    }

    /**
     * Handles every tab and header control. topContract is registered but reaches the default
     * case, so tapping it does nothing.
     */
    @OnClick({R.id.info_tv, R.id.memberEdit_tv, R.id.sport_goal_tv, R.id.mine_sport_tv,
            R.id.back_iv, R.id.exchange_tv, R.id.QRCode_tv, R.id.health_tv, R.id.DailyCourse_tv,
            R.id.topContract
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.info_tv:
                setSelectStatus(StatusNumber.INFO);
                break;
            case R.id.memberEdit_tv:
                setSelectStatus(StatusNumber.MEMBER_EDIT);
                break;
            case R.id.sport_goal_tv:
                setSelectStatus(StatusNumber.SPORTS_GOAL);
                break;
            case R.id.mine_sport_tv:
                setSelectStatus(StatusNumber.MINE_SPORT);

                break;
            case R.id.back_iv:
                // Starts TopicMenuActivity and finishes this one instead of just popping back.
                startActivity(new Intent(this, TopicMenuActivity.class));  //返回主畫面
                finish();
                break;
            case R.id.exchange_tv:
                setSelectStatus(StatusNumber.EXCHANGE);
                break;
            case R.id.health_tv:
                setSelectStatus(StatusNumber.HEALTH);
                break;
            case R.id.DailyCourse_tv://每日課程
                setSelectStatus(StatusNumber.DAILY_COURSE);
                break;
            case R.id.QRCode_tv:
                buildCreateQRCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void setBackPageClick() {
        closeGameDialog();
        startActivity(new Intent(this, TopicMenuActivity.class));
        finish();
    }


    /**
     * Offers to type a course code, scan it, or cancel. The dialog cannot be dismissed by tapping
     * outside it.
     */
    private void buildCreateQRCode() {

        new AlertDialog.Builder(this)
                .setMessage(R.string.text_qrcode_open_msg)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.text_qrcode_open_positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //打字
                                createInputQRCode();
                            }
                        })
                .setNeutralButton(
                        R.string.text_qrcode_open_neutral,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //開啟
                                gotoScan();
                            }
                        })
                .setNegativeButton(
                        R.string.text_qrcode_open_negative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .show();
    }

    private void gotoScan() {
        startActivity(new Intent(ProfileActivity.this, ScanActivity.class));
    }

    /**
     * Reuses the logout dialog layout as a plain text field: the input type is switched to plain
     * text and the eye toggle hidden.
     */
    private void createInputQRCode() {
        View infoView = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        EditText et_password = infoView.findViewById(R.id.et_password);
        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
        et_password.setHint(R.string.text_qrcode_open_hint);
        ImageView iv_eye = infoView.findViewById(R.id.iv_eye);
        iv_eye.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setMessage(R.string.text_qrcode_open_positive_QRCode)
                .setCancelable(false)
                .setView(infoView)
                .setPositiveButton(getString(R.string.member_confirm), new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LoginDataDB loginDB = new LoginDataDB(ProfileActivity.this);
                        LoginData loginData = loginDB.getData();
                        loginDB.close();

                        // Starts a MyVariable run state with the link-server message before
                        // uploading. showResultDialog later ends it on failure, or starts another
                        // run for the contract fetch on success.
                        MyVariable.setStartingRun(getString(R.string.text_qrcode_open_link_server),false,false, ProfileActivity.this);
                        // Whatever was typed, including an empty string, is passed to
                        // setUploadContract with the stored login.
                        String password = et_password.getText().toString();

                        setUploadContract(loginData, password);
                    }
                })
                .setNegativeButton(getString(R.string.text_qrcode_open_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    //更新接口
    @Override
    public void showResultDialog(boolean isSuccess, String msg, final LoginData loginData) {
        // Titles the dialog success or fail. Confirming after success reloads the contract for the
        // returned login; confirming after failure completes the running state.
        String title = getString(R.string.text_success),
                confirmPage = getString(R.string.member_confirm);

        if (!isSuccess) {
            //接口異常
            title = getString(R.string.text_fail);
        }

        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(
                        confirmPage,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (isSuccess) {
                                    MyVariable.setStartingRun(getString(R.string.text_qrcode_open_get_contract),false,false, ProfileActivity.this);
                                    getContract(loginData);
                                }else {
                                    MyVariable.setCompletingRun();
                                }
                            }
                        }).show();
    }

    /**
     * Reuses Global.todayRecommendedCoursesList when it has entries. Otherwise a product contract
     * position of 1 shows the default list at once and requests today's list for currentMember.
     * Any other position shows the free random list and caches it. Request failures fall back to
     * the default list and hide the section for non-subscribers.
     */
    private static void getRecommendedCourses(){
        if (Global.todayRecommendedCoursesList.size() <= 0){

            SpozContractDB contractDB = new SpozContractDB(mContext);
            int contractPos = contractDB.getProductContract("");//會員方案
            contractDB.close();
            boolean b = false;
            // Example: getProductContract returning 1 takes the request path; 0 or 2 takes the
            // free-list path.
            if (contractPos==1) {
                b = true;
            }else {
                b=false;
            }
            if (b) {
                memberMineSportView.setRecommendedCoursesData(Global.defaultRandomRecommendedList);

                ApiConnection.getRecommendedCourses(currentMember.getMemberId_Base64(), currentMember.getZero_Base64(), "spoz", new ApiConnection.OnGetRecommendedCourses() {
                    @Override
                    public void onRequestSuccess(boolean isTrue, ArrayList<RecommendedCoursesData> todayRecommendedCoursesList) {

                        // The response is stored in Config before isTrue is checked, so it is
                        // saved either way.
                        mConfig.setRecommendedCoursesData(todayRecommendedCoursesList);

                        if (isTrue) {
                            // Once cached here, later calls skip the request for as long as this
                            // list has entries.
                            Global.todayRecommendedCoursesList = todayRecommendedCoursesList;
                            memberMineSportView.setRecommendedCoursesData(todayRecommendedCoursesList);
                        } else {
                            memberMineSportView.setHideRecommendedCourses();
                        }
                    }

                    @Override
                    public void onRequestFail(String message) {
                        // Storing the default list as today's list means later calls reuse it
                        // rather than retry, provided that list has entries.
                        Global.todayRecommendedCoursesList = Global.defaultRandomRecommendedList;
                        if (!Global.HaveSubject) {
                            memberMineSportView.setHideRecommendedCourses();
                        }
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        Global.todayRecommendedCoursesList = Global.defaultRandomRecommendedList;
                        if (!Global.HaveSubject) {
                            memberMineSportView.setHideRecommendedCourses();
                        }
                    }
                });

            } else {
                // The free list becomes today's list, so this branch is taken only while the cache
                // is empty.
                memberMineSportView.setRecommendedCoursesData(Global.freeRandomRecommendedList);
                Global.todayRecommendedCoursesList = Global.freeRandomRecommendedList;
            }
        }else{
            memberMineSportView.setRecommendedCoursesData(Global.todayRecommendedCoursesList);
        }
    }

    /**
     * Updates header controls from Global.HaveSubject; TOP/OTT builds return at once. Without a
     * subscription the button reads BuyCourse and the QR entry appears; with one it reads
     * DailyCourse and the health entry appears. Only the non-SPORT_GOAL path also hides
     * recommended courses for non-subscribers and the QR entry for subscribers.
     */
    @Override
    public void SuccessfulContractUpdate() {

        if (Global.IsTOP || Global.IsOTT){
            return;
        }

        if (SPORT_GOAL){

            if (!Global.HaveSubject){
                DailyCourse_tv.setText(R.string.BuyCourse);
                if (!Global.IsTOP) {
                    QRCode_tv.setVisibility(View.VISIBLE);
                }
            }else {
                DailyCourse_tv.setText(R.string.DailyCourse);
                health_tv.setVisibility(View.VISIBLE);
            }

        }else {
            if (!Global.HaveSubject){
                DailyCourse_tv.setText(R.string.BuyCourse);
                if (!Global.IsTOP) {
                    QRCode_tv.setVisibility(View.VISIBLE);
                }
                memberMineSportView.setHideRecommendedCourses();
            }else {
                DailyCourse_tv.setText(R.string.DailyCourse);
                health_tv.setVisibility(View.VISIBLE);
                QRCode_tv.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void setUpdateSchedule(int ALayout, String Title) {
        // Passes the download progress layout value to the mine-sport page.
        memberMineSportView.setUpdateDownloadSchedule(ALayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pages are released only if the pager got an adapter, meaning initParam passed the login
        // check and built the pager.
        if (viewPager.getAdapter() != null) {
            memberMineSportView.setOnDestroy();
            memberSportsGoalView.setOnDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the subscription-dependent controls each time the screen returns to the
        // foreground, for example after ScanActivity.
        SuccessfulContractUpdate();

    }

}
