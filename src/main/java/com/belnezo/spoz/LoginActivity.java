/*
 * Decides at launch where the user goes next: straight to a menu screen, through a web page login,
 * or to the system Wi-Fi settings when no login is stored and there is no network. A web login
 * ends when the page navigates to a result URL whose query carries JSON. The credentials in it are
 * parsed and stored in LoginDataDB, and the flow moves on to goMenuPage, which picks the next
 * activity from config flags and stored member data and then finishes this one. A second path
 * resynchronizes an account: local tables are wiped, then members are fetched, then device
 * bindings and groups when Community30 is on, and a finish or fail dialog closes the loop. Global
 * and MyVariable statics carry the account, member code and progress state between these steps.
 */
package com.belnezo.spoz;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.CoursePathCSVDB;
import com.belnezo.spoz.db.FourteenDayCourseDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozBeforeBillingDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.helper.ProgressBarHelper;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.ContractInspection;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.DailySyncIntentService;
import com.belnezo.spoz.view.CustomWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen that routes the user either to a login web page or to one of the menu activities,
 * and can resynchronize a changed account.
 */
public class LoginActivity extends BaseActivity {

    private Config config;
    /**
     * Opened in onCreate and closed in onDestroy. It is also closed and set to null before the
     * Wi-Fi settings screen opens, so every later user checks for null and reopens it first.
     */
    private LoginDataDB loginDataDB = null;
    /**
     * Request code for the Wi-Fi settings screen; onActivityResult matches it to rerun initParam
     * once the user comes back.
     */
    private final int GO_TO_SETTINGS_Wifi = 927;
    /**
     * IsFirstOpenSPOZ comes from the "FirstOpen" intent extra. IsWebLogin is set after a
     * non-community web login and keeps goMenuPage away from the ProfileActivity branch.
     */
    private boolean IsFirstOpenSPOZ = false, IsWebLogin = false;
    /**
     * Set when the user backs out of the loading dialog, so a page that finishes loading later is
     * ignored.
     */
    private boolean isCancelLoading;
    @BindView(R.id.web)
    CustomWebView webView;
    @BindView(R.id.bg_iv)
    ImageView bgIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_web);
        ButterKnife.bind(this);
        setPageName(pageName.LoginActivity);

        loginDataDB = new LoginDataDB(getApplicationContext());
        initParam();
    }

    @Override
    protected void initParam() {
        IsFirstOpenSPOZ = getIntent().getBooleanExtra("FirstOpen", false);
        TopicAreaDB topicAreaDB = new TopicAreaDB(LoginActivity.this);
        topicAreaDB.getAllTopicSize().size();
        topicAreaDB.close();
        // Set before the route is chosen, so the checks of Global.IsCommunity below and in
        // goMenuPage see true unless other code changes it in between.
        Global.IsCommunity = true;
        config = Config.getInstance(LoginActivity.this);
        if (MyVariable.deBugMode) Log.d("1213", "loginAct initParam");

        // Type 2 skips every login check and goes straight to goMenuPage.
        if (Global.spoz_type == 2) {
            goMenuPage();
        } else if (loginDataDB.notLogin() && BaseApplication.isNetworkConnected) {
            setWebView();
            // For Community30 the same member reset already done inside setWebView runs a second
            // time.
            if (Global.IsCommunity30) {
                MemberDataDB memberDataDB = new MemberDataDB(LoginActivity.this);
                memberDataDB.setPrimaryKeyReturnZero();
                memberDataDB.close();
            }
            // Clears the stored main-page marker so that a fresh login does not reuse it.
            config.setLAST_LOADING_MAIN("");
        } else if (loginDataDB.notLogin() && !BaseApplication.isNetworkConnected) {
            //提示要登入直接引導至無線網連接
            MyAlert.showCommonOneOptionsAlert(this, getString(R.string.errorMessage), getString(R.string.noWifiPleaseLinkMessage), getString(R.string.ok), Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                @Override
                public void onDialogClick(View v, boolean isBtnCancel) {
                    // The database is released before leaving the app for settings.
                    // onActivityResult recreates it, and goMenuPage does the same if it gets there
                    // first.
                    loginDataDB.close();
                    loginDataDB = null;
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intent, GO_TO_SETTINGS_Wifi);
                }
            });
        } else {
            // When the daily task is off, the static flag marks this run as a first app open for
            // the screens that follow.
            if (!Parameter.IsOpenDailyTask()) {
                MyVariable.isFirstOpenApp = true;
            }
            LoginData loginData = loginDataDB.getData();
            Global.communityName = "";

            // With no stored row the member sync is skipped and the user goes straight to the
            // menu.
            if (loginData != null) {
                loginData.getName_Decode();
                MemberDataDB memberData = new MemberDataDB(LoginActivity.this);
                MemberData memberData1 = memberData.getCurrentMember();
                memberData.close();
                if (memberData1 != null) {
                    // The current member's code is published globally so that later API calls can
                    // use it.
                    Global.memberCode_ = memberData1.getMemberCode_Encode();
                }
                // A course-mode community login swaps the web view for the background image and
                // shows a progress run while member changes since the stored timestamp are
                // fetched.
                if (Global.IsCommunity && MyVariable.IsCourse) {

                    webView.setVisibility(View.GONE);
                    bgIv.setVisibility(View.VISIBLE);
                    MyVariable.setStartingRun(getString(R.string.MemberSynchronizing), false, false, LoginActivity.this);
                    //同步帳號資訊
                    ApiConnection.getReplyTimestamps(loginData.getAccount_Encode(), loginData.getTimeStamp(), new ApiConnection.OnReplyTimestampsListener() {
                        // All three outcomes end the progress run and go to the menu. Only a
                        // success with a non-null list writes members, so a failure leaves the
                        // local member table unchanged.
                        @Override
                        public void onRequestSuccess(String type, String s, ArrayList<MemberData> arrayList) {
                            MyVariable.setCompletingRun();
                            if (arrayList != null) {
                                MemberDataDB memberDB = new MemberDataDB(LoginActivity.this);
                                memberDB.insertMultipleData(arrayList);
                                memberDB.close();
                            }
                            goMenuPage();
                        }

                        @Override
                        public void onRequestFail(String s) {
                            MyVariable.setCompletingRun();
                            goMenuPage();
                        }

                        @Override
                        public void onNetworkOrServerFailed(String s) {
                            MyVariable.setCompletingRun();
                            goMenuPage();
                        }
                    });
                } else {
                    goMenuPage();
                }
            } else {
                goMenuPage();
            }
        }
    }

    /**
     * Loads the login page and watches page loads for the result URL. The URL is api_url plus
     * "/spoz/app/area_index/spoz/0/" plus the app language, e.g. api_url +
     * "/spoz/app/area_index/spoz/0/en" for "en".
     */
    private void setWebView() {
        String mLanguage = BaseApplication.language;
        MemberDataDB memberDataDB = new MemberDataDB(LoginActivity.this);
        memberDataDB.setPrimaryKeyReturnZero();
        memberDataDB.close();
        String QueryLoginURL = getString(R.string.api_url) + "/spoz/app/area_index/spoz/" + "0" + "/" + mLanguage;

        if (MyVariable.deBugMode) Log.d("測試1207", "LoginActivity url=" + QueryLoginURL);

        if (MyVariable.deBugMode) Log.d("測試1207", (ApiEncrypt.decryptData("WfNgW+PC3RCa+eqtLulHrA==")));
        // The back button on the progress dialog closes it, flags the load as cancelled and leaves
        // the screen.
        Dialog mProgressBar = ProgressBarHelper.showProgressDialog(this, new ProgressBarHelper.OnBackPressedListener() {
            @Override
            public void onBackPressedCancel(Dialog dialog) {
                ProgressBarHelper.dismissProgressDialog(dialog);
                isCancelLoading = true;
                onBackPressed();
            }
        });
        webView.loadUrl(QueryLoginURL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After a cancel, page finish events neither close the dialog again nor handle a
                // login result.
                if (isCancelLoading) {
                    return;
                }
                ProgressBarHelper.dismissProgressDialog(mProgressBar);
                // Only a navigation to the app's result-scheme prefix counts as a finished login;
                // ordinary page loads just dismiss the dialog. The URL is decoded before parsing,
                // so an escaped JSON query becomes readable.
                if (url.startsWith("com.ideabus")) {
                    String urlResult = Uri.decode(url);
                    LoginData loginData = saveLoginData(urlResult);
                    config.setLAST_LOADING_MAIN("");
                    // Non-community logins still need the member record from the server before
                    // moving on, while community logins go to the menu right away.
                    if (!Global.IsCommunity) {
                        getPersonalMember(loginData);
                        IsWebLogin = true;
                    } else {
                        webView.setVisibility(View.INVISIBLE);
                        goMenuPage();
                    }
                }
            }
        });
    }

    /**
     * Fetches the member record for a web login, then hides the web view and goes to the menu. A
     * null login, for example from a failed parse in saveLoginData, goes to the menu at once. On a
     * request or network failure it calls itself again with the same data, so the flow waits here
     * until a request succeeds.
     */
    private void getPersonalMember(LoginData loginData) {
        if (loginData == null) {
            goMenuPage();
            return;
        }
        //回傳使用者資料(經網站登入後回傳之有效資料)
        ApiConnection.getMember(LoginActivity.this, loginData, new ApiConnection.OnGetMemberListener() {
            @Override
            public void onRequestSuccess(MemberData memberData) {
                webView.setVisibility(View.INVISIBLE);
                goMenuPage();
            }

            @Override
            public void onRequestFail(String s) {
                getPersonalMember(loginData);
            }

            @Override
            public void onNetworkOrServerFailed(String s) {
                getPersonalMember(loginData);
            }
        });
    }

    /**
     * Parses the JSON after the first "?data=" in the decoded URL and stores the credentials it
     * holds. For example, a value ending in
     * ?data={"data":{"account":"a","password":"p","name":"n","community_id":"c"}} builds
     * LoginData("a","p","n","c",""). If parsing or a missing key fails before the object is built,
     * the exception is caught and null is returned. The current system time is saved to
     * preferences first, whether or not parsing succeeds.
     */
    private LoginData saveLoginData(String value) {
        LoginData data = null;
        long milliseconds = ContractInspection.getSystemMilliseconds();
        config.setPREFERENCES_MILLISECONDS(milliseconds);
        try {
            if (MyVariable.deBugMode) Log.d("========", "value = " + value);
            JSONObject object;
            // If "?data=" is absent, indexOf gives -1 and the substring starts at index 5, which
            // will not normally parse as JSON and ends in the catch below.
            String substring = value.substring(value.indexOf("?data=") + "?data=".length(), value.length());
            object = new JSONObject(substring);
            // The credentials sit one level down, under the "data" key of the outer object.
            object = object.getJSONObject("data");
            if (MyVariable.deBugMode) Log.d("測試ID", "社區版");

            String acc_Encode = object.getString("account");
            String pWord_Encode = object.getString("password");
            String communityName = object.getString("name");
            String communityId_Encode = object.getString("community_id");

            // The fifth argument, the timestamp, is empty for a web login. A later
            // getReplyTimestamps call in initParam passes whatever timestamp is stored here.
            data = new LoginData(acc_Encode, pWord_Encode, communityName, communityId_Encode, "");

            loginDataDB.insertData(data);

            try {
                if (MyVariable.deBugMode) Log.d("========", "value = " + value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Picks the next screen and finishes this activity on every branch. Simplified style goes to
     * FavoriteActivity, and an open daily task goes to TopicMenuActivity with IsCourse. Otherwise
     * the stored login and current member decide which account is published and which background
     * work starts before TopicMenuActivity or ProfileActivity opens.
     */
    private void goMenuPage() {
        if (MyVariable.deBugMode) Log.w("LuLu", "Is Open DailyTask:" + Parameter.IsOpenDailyTask());
        if (config.getSimplifyStyle() ) { // 直接去核心頁
            CanGoBackPage = true;
            IsOpenDrawerLayout = false;
            startActivity(new Intent(this, FavoriteActivity.class));
            finish();
        } else if (Parameter.IsOpenDailyTask()) {
            Intent topicIntent = new Intent(LoginActivity.this, TopicMenuActivity.class);
            topicIntent.putExtra("FIRST_OPEN", true);
            topicIntent.putExtra("IsCourse", true);
            startActivity(topicIntent);
            finish();
        } else {
            boolean goProfileAct = false;
            boolean isGetAITraingDay = true;
            // Reopened here because the Wi-Fi alert path closes it and sets it to null.
            if (loginDataDB == null) loginDataDB = new LoginDataDB(LoginActivity.this);
            if (!Global.IsCommunity) {
                LoginData data = loginDataDB.getData();
                if (data != null) {
                    // The account is published only for the billing request below and cleared
                    // again at the end of this branch, whether or not a member exists.
                    Global.account_ = data.getAccount_Encode();
                    if (MyVariable.deBugMode) Log.d("0409", "acc:" + Global.account_);
                    MemberDataDB memberDB = new MemberDataDB(LoginActivity.this);
                    MemberData memberData = memberDB.getCurrentMember();
                    if (memberData != null) {
                        SpozBeforeBillingDB BeforeBillingDB = new SpozBeforeBillingDB(this);
                        ApiConnection.getBilling_Contract(Global.account_, BeforeBillingDB, null);
                        // Only a member who is not on a first open would be sent to the profile
                        // page. In this branch, though, isGetAITraingDay is cleared below, so it
                        // ends at TopicMenuActivity whatever goProfileAct holds.
                        goProfileAct = !IsFirstOpenSPOZ ? true : false;
                        askDownloadOfflineCourse();
                        WeeklyCaloriesDB weeklyCaloriesDB=new WeeklyCaloriesDB(LoginActivity.this);
                        // The weekly calories database is closed only when
                        // setFirstLoginGetWeeklyGoalStatus returns true.
                        if(weeklyCaloriesDB.setFirstLoginGetWeeklyGoalStatus(data.getCommunityId_Decode())){
                            weeklyCaloriesDB.close();
                        }

                    }
                    memberDB.close();
                    Global.account_ = null;
                } else {
                    Global.account_ = null;
                }
                isGetAITraingDay = false;
            } else {
                //判斷 sqlite 是否已有會員資料
                MemberDataDB memberDB = new MemberDataDB(LoginActivity.this);
                MemberData memberData1 = memberDB.getCurrentMember();
                memberDB.close();
                // In the community branch the account stays published in Global.account_, and
                // detection status service starts only when a member row exists. goProfileAct
                // stays false here, so the route below is TopicMenuActivity.
                boolean isHasMember = (memberData1 == null) ? false : true;
                LoginData storedLogin = loginDataDB.getData();
                if (isHasMember) {
                    // Without a stored login row the account is left null.
                    Global.account_ = storedLogin != null ? storedLogin.getAccount_Encode() : null;
                    setStartDetectStateService(BaseActivity.DetectState.DetectionStatus);
                    if (MyVariable.deBugMode) Log.d("0409", "acc:" + Global.account_);
                } else {
                    Global.account_ = storedLogin != null ? storedLogin.getAccount_Encode() : null;
                    if (MyVariable.deBugMode) Log.d("0409", "acc:" + Global.account_);
                }
                askDownloadOfflineCourse();


            }
            // The AI training day request is fired without a listener, and navigation does not
            // wait for it to return.
            if (isGetAITraingDay) {
                //取得AI續航指定天次資訊
                ApiConnection.get_ai_training_day("all", true, true, null);
                // The profile route needs a non-first open with a stored member and a login that
                // did not come through the web page. It starts the daily sync service and two
                // detect services, and marks the app as already used.
                if (goProfileAct && !IsWebLogin) {
                    Intent intent = new Intent(this, DailySyncIntentService.class);
                    startService(intent);
                    setStartDetectStateService(BaseActivity.DetectState.DetectionStatus);

                    CanGoBackPage = true;
                    IsOpenDrawerLayout = false;
                    config.setIsFirstUseApp(false);
                    setStartDetectStateService(BaseActivity.DetectState.UploadAllDetectsResult);
                    startActivity(new Intent(LoginActivity.this, ProfileActivity.class).putExtra("SPORT_GOAL", true));
                    finish();
                } else {
                    Intent topicActIntent = new Intent(LoginActivity.this, TopicMenuActivity.class);
                    topicActIntent.putExtra("FIRST_OPEN", true);
                    startActivity(topicActIntent);
                    finish();
                }
            } else {
                Intent intent = new Intent(this, TopicMenuActivity.class);
                intent.putExtra("FIRST_OPEN", true);
                startActivity(intent);
                finish();
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the Wi-Fi alert closed the database and the user
        // left before returning.
        if (loginDataDB != null) loginDataDB.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from Wi-Fi settings reruns the whole routing. With a network now available,
        // a user who is not logged in gets the web login.
        if (requestCode == GO_TO_SETTINGS_Wifi) {
            if (loginDataDB == null) {
                loginDataDB = new LoginDataDB(getApplicationContext());
            }
            initParam();
        }
    }


    /**
     * Asks whether to resynchronize a changed account. Choosing the cancel-side button wipes local
     * member, history, course and raw AI data, and for Community30 also the BLE group and device
     * tables. It then starts a sync with a fresh login built from the stored account. The other
     * button simply reruns initParam.
     */
    private void showDialogAskAccountNeedSynchronize() {

        MyAlert.showAccountNeedSynchronize(LoginActivity.this, getResources().getString(R.string.textAccountNoSameTitle), getResources().getString(R.string.textAccountNoSameMsg));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isBtnCancel) {
                if (isBtnCancel) {
                    MemberDataDB memberDB = new MemberDataDB(LoginActivity.this);
                    memberDB.setPrimaryKeyReturnZero();
                    memberDB.close();

                    HistoryDataDB historyDataDB = new HistoryDataDB(LoginActivity.this);
                    historyDataDB.deleteAll();
                    historyDataDB.close();

                    CoursePathCSVDB pathCSVDB = new CoursePathCSVDB(LoginActivity.this);
                    pathCSVDB.deleteAllItems();
                    pathCSVDB.close();

                    FourteenDayCourseDB fourteenDayCourseDB = new FourteenDayCourseDB(LoginActivity.this);
                    fourteenDayCourseDB.deleteAllItems();
                    fourteenDayCourseDB.close();

                    ThirtyAI_RawDataDB thirtyAI_rawDataDB = new ThirtyAI_RawDataDB(LoginActivity.this);
                    thirtyAI_rawDataDB.deleteAllItems();
                    thirtyAI_rawDataDB.close();

                    if (Global.IsCommunity30) {

                        BLEGroupNameDB groupNameDB = new BLEGroupNameDB(LoginActivity.this);
                        groupNameDB.deleteAll();
                        groupNameDB.close();

                        BLEGroupItemDB groupItemDB = new BLEGroupItemDB(LoginActivity.this);
                        groupItemDB.deleteAll();
                        groupItemDB.close();

                        BLECommunityDeviceDB communityDB = new BLECommunityDeviceDB(LoginActivity.this);
                        communityDB.deleteAll();
                        communityDB.close();

                    }
                    //要改成新的時間戳記
                    String timeStamps = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                    // Only the account and timestamp are set; name, password and community id are
                    // filled in by the sync callbacks.
                    LoginData data = new LoginData(Parameter.getAccount(), "", "", "", timeStamps);

                    setBackgroundLoading(data);
                } else {
                    initParam();
                }
            }
        });
    }


    /**
     * call API
     */
    private void setBackgroundLoading(LoginData data) {
        Parameter.setFromOtherAppOpen();
        Global.IsSpozFinish = false;
        setSynchronize(data);
    }

    /**
     * Shows a progress run, then fetches members for a community login or a single member
     * otherwise. Success chains on to device downloads or straight to the finish dialog. In the
     * community branch, failure opens the fail dialog, which can call this method again.
     */
    private void setSynchronize(LoginData loginCommunityData) {

        MyVariable.setStartingRun(getResources().getString(R.string.textAccountNoSameSynchronizing), true, false, LoginActivity.this);

        if (Global.IsCommunity) {
            if (MyVariable.deBugMode) Log.d("Login", "20241217 call API2.2");
            ApiConnection.getAreaMember(this, loginCommunityData, new ApiConnection.OnGetAreaMemberListener() {
                @Override
                public void onRequestSuccess(ArrayList<MemberData> memberDataArrayList,JSONArray memberArray) {
                    if (loginDataDB == null) {
                        loginDataDB = new LoginDataDB(MyVariable.NowActivity);
                    }

                    // An empty member list leaves the stored login untouched. Otherwise the login
                    // row is replaced, taking its name from the first member's area name.
                    if (memberDataArrayList.size() > 0) {
                        String name = memberDataArrayList.get(0).getAreaName_Encode();
                        loginCommunityData.setName(name);
                        if (loginDataDB.isLogin()) {
                            loginDataDB.deleteAll();
                        }
                        loginDataDB.insertData(loginCommunityData);
                    }


                    MemberDataDB memberDataDB = new MemberDataDB(LoginActivity.this);
                    memberDataDB.insertMultipleData(memberDataArrayList);
                    if (MyVariable.deBugMode) Log.d("LuLu", "20241217 list.size()="+memberDataArrayList.size());
                    // Member statuses are read from memberArray by the same index as the parsed
                    // list, so the two must have matching order and length. A row whose JSON lacks
                    // a key is skipped silently. A NumberFormatException ends the callback at
                    // once, before the current member is set or any next step runs.
                    for (int i = 0; i < memberDataArrayList.size(); i++) {
                        try {
                            JSONObject rowObject = memberArray.getJSONObject(i);
                            JSONObject objectMemberStatus = rowObject.getJSONObject("member_status");
                            memberDataArrayList.get(i).setMember_status(objectMemberStatus.toString());
                            String member_code=rowObject.getString("member_code");
                            if (MyVariable.deBugMode) Log.d("LuLu", "20241217 i="+i+",member_code="+member_code);
                            memberDataDB.setMemberStatus(member_code,objectMemberStatus.toString());
                        } catch (JSONException e) {
                        } catch (java.lang.NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    if (MyVariable.deBugMode) Log.d("LuLu", "會員資料存入SQLite完成");
                    // The current member is chosen from the member code held in Parameter, after
                    // all rows are stored.
                    memberDataDB.setCurrent(memberDataDB.getMember(Parameter.getMemCode()));
                    memberDataDB.close();
                    // The member service request runs in the background with no-op callbacks, so
                    // the sync goes on without waiting for it.
                    setMemberContract(loginCommunityData);
                    if (Global.IsCommunity30) {
                        // Community30 goes on to download device bindings and groups; the finish
                        // dialog then comes from setDownloadDeviceGroup.
                        MyVariable.setUpdateStartingRunProgressDialogMsg(getResources().getString(R.string.textGetSenserMsg)); //顯示獲取傳感器

                        setDownloadDevices(loginCommunityData);
                    } else {
                        setShowUpdateFinish();
                    }
                }

                @Override
                public void onRequestFail(String s) {
                    setShowUpdateFail(loginCommunityData);
                }

                @Override
                public void onNetworkOrServerFailed(String s) {
                    setShowUpdateFail(loginCommunityData);
                }
            });
        } else {
            // A non-community sync stores one login built from the member's name, password and id.
            // Its failure callbacks only write a debug log and show no dialog.
            ApiConnection.getMember(LoginActivity.this, loginCommunityData, new ApiConnection.OnGetMemberListener() {
                @Override
                public void onRequestSuccess(MemberData memberData) {

                    if (loginDataDB == null) {
                        loginDataDB = new LoginDataDB(MyVariable.NowActivity);
                    }

                    loginCommunityData.setName(memberData.getName_Ecode());
                    loginCommunityData.setPassword(memberData.getPassword());
                    loginCommunityData.setCommunityId(memberData.getMemberId());
                    loginDataDB.insertData(loginCommunityData);
                    if (MyVariable.deBugMode) Log.d("LuLu", "會員資料存入SQLite完成");
                    setShowUpdateFinish();
                }

                @Override
                public void onRequestFail(String s) {
                    if (MyVariable.deBugMode) Log.d("LuLu", "synchronizeAreaMember 會員資料存入SQLite失敗 onRequestFail" + s);
                }

                @Override
                public void onNetworkOrServerFailed(String s) {
                    if (MyVariable.deBugMode) Log.d("LuLu", "synchronizeAreaMember 會員資料存入SQLite失敗 onNetworkOrServerFailed " + s);
                }
            });
        }
    }

    /**
     * Requests the member's exercise service data for the login's account. All three callbacks are
     * empty, so nothing here acts on the result.
     */
    private void setMemberContract(LoginData loginCommunityData) {
        ApiConnection.get_member_service(loginCommunityData.getAccount_Encode(), Config.getInstance(LoginActivity.this), new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceData) {

            }

            @Override
            public void onNoData() {

            }
        });
    }

    /**
     * Fetches group names and group items for the stored account and saves each list. Each
     * database is closed in a finally block, so an insert that throws still releases it. Success
     * opens the finish dialog, and a failure retries with the same data.
     */
    private void setDownloadDeviceGroup(LoginData loginData) {
        ApiConnection.getGroupBind(Parameter.getAccount(), new ApiConnection.OnGetGroupBindListener() {
            @Override
            public void onRequestSuccess(ArrayList<BLEGroupNameData> arrayList, ArrayList<BLEGroupItemData> arrayList2) {
                BLEGroupNameDB groupNameDB = new BLEGroupNameDB(LoginActivity.this);
                try {
                    groupNameDB.insertMultipleData(arrayList);
                } finally {
                    groupNameDB.close();
                }
                BLEGroupItemDB groupItemDB = new BLEGroupItemDB(LoginActivity.this);
                try {
                    groupItemDB.insertMultipleData(arrayList2);
                } finally {
                    groupItemDB.close();
                }

                if (!isFinishing()) {
                    setShowUpdateFinish();
                } else {
                    setShowUpdateFinish();
                }
            }

            @Override
            public void onRequestFail(String s) {
                setDownloadDeviceGroup(loginData);
            }

            @Override
            public void onNetworkOrServerFailed(String s) {
                setDownloadDeviceGroup(loginData);
            }
        });
    }


    //下載綁定設備，成功後記錄時間戳記並下載設備群組，失敗時重試
    private void setDownloadDevices(LoginData loginData) {
        // Config may not be set yet when this runs on the resync path, since only initParam
        // assigns it.
        if (config == null) {
            config = Config.getInstance(LoginActivity.this);
        }
        long timeStamps = config.getBindBleSetTimestamps();
        ApiConnection.getBindAndUnbind(LoginActivity.this, loginData, timeStamps, new ApiConnection.OnGetBindAndUnbindListener() {
            @Override
            public void onRequestSuccess() {
                // The new timestamp is saved only on success, in milliseconds, so a failed attempt
                // asks again from the same point.
                config.setBindBleSetTimestamps(System.currentTimeMillis());
                setDownloadDeviceGroup(loginData);
            }

            @Override
            public void onRequestFail(String s) {
                if (!isFinishing()) {
                    setDownloadDevices(loginData);
                } else {
                    setDownloadDevices(loginData);
                }
            }

            @Override
            public void onNetworkOrServerFailed(String s) {
                if (!isFinishing()) {
                    setDownloadDevices(loginData);
                } else {
                    setDownloadDevices(loginData);
                }
            }
        });
    }


    /**
     * Ends the progress run and shows the sync-complete dialog. Any click waits 500 ms on a new
     * Handler before routing with goMenuPage.
     */
    public void setShowUpdateFinish() {
        MyVariable.setCompletingRun();
        MyAlert.showAccountSynchronizeFinish(LoginActivity.this, getResources().getString(R.string.textAccountSynchronizingFinishTitle), getResources().getString(R.string.textAccountSynchronizingFinishMsg));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isBtnCancel) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goMenuPage();
                    }
                }, 500);
            }
        });
    }

    /**
     * Ends the progress run and shows the failure dialog. The cancel-side button retries
     * setSynchronize with the same login, and the other button closes the activity.
     */
    public void setShowUpdateFail(LoginData loginCommunityData) {
        MyVariable.setCompletingRun();
        MyAlert.showAccountNeedSynchronize(LoginActivity.this, getResources().getString(R.string.textAccountSynchronizingFailTitle), getResources().getString(R.string.textAccountSynchronizingFailMsg));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isBtnCancel) {
                if (isBtnCancel) {
                    setSynchronize(loginCommunityData);
                } else {
                    LoginActivity.this.finish();
                }
            }
        });
    }
}
