/*
 * Base activity that the app's screens extend. Its onCreate records the instance in
 * MyVariable.NowActivity, loads Config, sets the Global variant flags from a string resource,
 * registers a connectivity receiver and a Home-key watcher, and measures the screen once per
 * process. onStart, onRestart and the permission callback decide whether to jump to DailyTask from
 * the system table, storage access and incoming intent extras. BLE scan and connection callbacks
 * from BaseProtocol are filtered here and forwarded to MyVariable.NowActivity through overridable
 * Update hooks. It also holds the leave-app teardown, billing and contract uploads, service starts
 * for offline courses and detection, and static helpers that scale an 800x1280 reference layout to
 * the real screen.
 */
package com.belnezo.spoz.base;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ideabus.videodemo.VideoDownloadManager;
import com.ideabus.videodemo.model.VideoTaskItem;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.BackgroundSoundService;
import com.belnezo.spoz.DailyTask;
import com.belnezo.spoz.LogoActivity;
import com.belnezo.spoz.MineDetectActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.SPOZBillingTOPActivity;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.api.NetworkConnectChangedReceiver;
import com.belnezo.spoz.data.CompetitionGroupData;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.BodyBindRecordDB;
import com.belnezo.spoz.db.GroupVideoDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozBillingDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.CommonBilling;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.GoogleToken;
import com.belnezo.spoz.library.HomeWatcher;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.TOPFunction;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.protocol.SPOZProtocol;
import com.belnezo.spoz.service.AllVideoDownloadService;
import com.belnezo.spoz.service.DetectStateService;
import com.belnezo.spoz.service.DownloadAiOfflineCoursesService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BaseUtils;
import util.DownloadUtil;

public abstract class BaseActivity extends YouTubeBaseActivity implements BaseProtocol.OnConnectStateListener, SPOZProtocol.OnDataResponseListener {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Loaded in onCreate. onStart, the permission callback, checkTableContract and
     * setParamGoCourses fetch it again if it is still null before they use it.
     */
    private Config mConfig = null;
    /**
     * Static, so every activity shares it. While true, setStartBackground does nothing. The leave
     * dialog and leaveApp set it to true; a Home press and setCloseAndJumpOtherApp set it back to
     * false.
     */
    private static boolean IsCloseMusic = false;
    // home key watcher
    private HomeWatcher mHomeWatcher = null;
    /**
     * Page identifiers that subclasses pass to setPageName. onStart checks GuideActivity,
     * LogoActivity and LoginActivity, and CloseAppDialog checks MenuActivity and LogoActivity.
     */
    public enum pageName {LogoActivity, GuideActivity, LoginActivity, TopicMenuActivity, BluetoothActivity, BluetoothMoreBodyActivity, MenuActivity, MainActivity, PrepareTrainingActivity,
        TrainingActivity, TrainingResultPK, TrainingResultActivity, HistoryActivity, AboutActivity, DDDNewsActivity, SettingActivity, ProfileCommunityActivity, ProfileActivity, TeamActivity,
        FavoriteActivity, LeaderboardActivity, TrainingYoutubeActivity, ExchangeActivity, FullVideoViewActivity, TrainingLocalActivity, NewsActivity, OnlineBuyActivity, HealthPassportActivity,
        InstructionsActivity, DailyTask, TrainingActivityCommunity, BluetoothDynamicGroupActivity, CompetitionGroupActivity, MineDetectActivity, TrainingResultActivityCommunity
    };
    /**
     * Until a subclass calls setPageName, the page counts as LogoActivity, and onStart then skips
     * its system-table course check.
     */
    public pageName nowPageName = pageName.LogoActivity;
    /**
     * Only read in community 3.0 mode. When true, "SPOZ" scan results and connections go to the
     * activity's own Update hooks instead of GlobalCommunity.
     */
    public boolean IsDetectMode = false;
    /**
     * Request code for the billing screen started by setGotoTOPBilling. onActivityResult matches
     * on it to call checkTOPIsBuyProd.
     */
    public static final int TOP_Billing_Call_back = 2887;
    /**
     * Request code whose result onActivityResult forwards to the getApplicationDetailsSettingBack
     * hook.
     */
    public static int GO_APPLICATION_DETAILS_SETTINGS = 2331;
    // billing purchase status
    public enum TOPPurchaseStatus {not_purchased, expired, bought}
    public static TOPPurchaseStatus TOP_Purchase_Status;
    // get system table
    public GetSystemTable getSystemTable = null;

    /**
     * Static flag read by onKeyDown. When false, Back opens the leave-app dialog; when true, Back
     * calls setBackPageClick. putNeedDetection sets it to true after opening the detect page.
     */
    public static boolean CanGoBackPage = false;

    public static boolean IsOpenDrawerLayout = false;

    /**
     * Set to true by getContract's success callback under either of its two conditions; nothing
     * here resets it to false.
     */
    public boolean isOpenAll = false;

    /**
     * Static guard so the display measurement in onCreate runs only for the first activity created
     * in the process.
     */
    public static boolean runFirstFlag = false;
    /**
     * Static flag cleared on each exit path here: ForceClose, a Home press, the leave dialog and
     * leaveApp.
     */
    public static boolean skip_permissions = false;


    // screen parameter

    public static int Ref_width = 800;
    /**
     * Reference layout of 800x1280 px at density 320. SizeW, SizeH, CoordX, CoordY and the Points
     * helpers scale from the width and height.
     */
    public static int Ref_height = 1280;
    public static float Ref_density = 320;
    /**
     * Real pixel size and density, filled on first creation. Until then they are 0, so the scaling
     * helpers return 0.
     */
    public static int Prac_width = 0;
    public static int Prac_height = 0;
    public static float Prac_density;
    /**
     * Ratio of real to reference size. For example, a 1080x1920 screen gives ScalingW = 1080/800 =
     * 1.35 and ScalingH = 1920/1280 = 1.5.
     */
    public static float ScalingW = 0;
    public static float ScalingH = 0;
    /**
     * Screen size in dp, rounded to the nearest whole number, as computed in onCreate.
     */
    public static float screenWidth = 0;
    public static float screenHeight = 0;

    /**
     * Time of the last non-Back key that reached super.onKeyDown; it is used to drop repeats that
     * come within 20 ms.
     */
    private long mLastKeyDownTime = 0;
    // background sound service
    private Intent backgroundSoundService = null;

    /**
     * Runs after the subclass's onCreate has set its layout, so android.R.id.content already holds
     * it. If the content view has no children, nothing is changed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup contentView = findViewById(android.R.id.content);
        if (contentView.getChildCount() > 0) {
            View firstChild = contentView.getChildAt(0);
            // 確保布局留出狀態欄和導航欄空間，但背景可以繪製到全屏
            firstChild.setFitsSystemWindows(true);
            // Asks for the window insets to be dispatched again so the new flag takes effect on a
            // view that is already attached.
            firstChild.requestApplyInsets();
        }
    }

    /**
     * Subclasses must call this. It publishes the instance as MyVariable.NowActivity, which the
     * BLE callbacks use for routing, and registers the network receiver that onDestroy
     * unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + "20250106 onCreate()");
        MyVariable.NowActivity = this;
        getSystemTable = new GetSystemTable();
        mConfig = Config.getInstance(this);
        // Global.ExhibitionMode is copied again from stored config on every activity creation.
        Global.ExhibitionMode = mConfig.getExhibitionMode();
        // keep awake the phone screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ApiConnection.init(getApplicationContext());


        // adjust spoz type
        setSPOZType();


        //register network changed receiver
        networkChangedReceiver = new NetworkConnectChangedReceiver();
        // Connectivity changes arrive at the networkChanged hook, which does nothing unless a
        // subclass overrides it.
        networkChangedReceiver.setOnNetworkChangedListener(new NetworkConnectChangedReceiver.OnNetworkChangedListener() {
            @Override
            public void onNetworkChanged() {
                networkChanged();
            }
        });
        // Each activity instance registers its own receiver for CONNECTIVITY_ACTION. onDestroy
        // unregisters it, so the two calls stay paired per instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangedReceiver, intentFilter);
        InitHomeWatcher();
        // screen scaling, computed once
        if (!runFirstFlag) {
            // The flag is set before measuring, so later activities reuse the stored values even
            // after a rotation or a window size change.
            runFirstFlag = true;
            DisplayMetrics metric = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metric);
            Prac_width = metric.widthPixels;
            Prac_height = metric.heightPixels;
            Prac_density = metric.density;
            if (MyVariable.deBugMode)
                Log.d("Kiko", "Prac_width:" + Prac_width + "  Prac_height:" + Prac_height + "  Prac_density:" + Prac_density);
            // The float cast keeps the ratio fractional; plain int division of 1080/800 would give
            // 1.
            ScalingW = Prac_width / (float) Ref_width;
            ScalingH = Prac_height / (float) Ref_height;
            if (MyVariable.deBugMode)
                Log.d("BaseActivity", "0203 ScalingW=" + ScalingW);
            if (MyVariable.deBugMode)
                Log.d("BaseActivity", "0203 ScalingH=" + ScalingH);
            // Pixels divided by density, plus 0.5, then cast to int gives a rounded dp value. For
            // example, 1080 px at density 2.625 gives 411.43 + 0.5, which becomes 411.
            screenWidth = (int) (Prac_width / Prac_density + 0.5f);
            screenHeight = (int) (Prac_height / Prac_density + 0.5f);
            if (MyVariable.deBugMode)
                Log.d("Kiko", "screenWidth:" + screenWidth + "  screenHeight:" + screenHeight);
        }
    }

    /**
     * Required of every subclass; this class never calls it.
     */
    abstract protected void initParam();

    // force close after a delay --------------------------------------
    Runnable ForceCloseRun = new Runnable() {
        @Override
        public void run() {
            ForceClose();
        }
    };

    /**
     * Delay in milliseconds before ForceCloseRun kills the process. The leave paths post it and
     * then call finish or finishAffinity, so the kill comes after those calls return.
     */
    private static int ForceCloseSec = 500;

    /**
     * Stops background downloads and the music service, then kills this app's own process. No code
     * after killProcess runs.
     */
    private void ForceClose() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " ForceClose()");
        AllVideoDownloadService.stopDownload = true;
        BaseActivity.skip_permissions = false;
        setStopBackground();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // internet connect
    private NetworkConnectChangedReceiver networkChangedReceiver;

    /**
     * Hook called on each connectivity broadcast. The base version does nothing.
     */
    protected void networkChanged() {
    }

    // permissions needed for the current Android version
    public String[] NEED_PERMISSIONS() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " NEED_PERMISSIONS()");
        if (MyVariable.deBugMode)
            Log.d("測試_premission", "NEED_PERMISSIONS");
        // On API 31 and above, the Bluetooth scan and connect permissions are listed with location
        // and storage.
        if (Build.VERSION.SDK_INT >= 31) {
            if (MyVariable.deBugMode)
                Log.d("測試_premission", "NEED_PERMISSIONS_1");
            return new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};
        }
        String[] permissions;
        // API 30 gets the same seven entries as 31 in a different order. API 29 gets Bluetooth and
        // location only, without storage. Older versions get Bluetooth, storage and both location
        // permissions.
        if (Build.VERSION.SDK_INT >= 30) {
            if (MyVariable.deBugMode)
                Log.d("測試_premission", "NEED_PERMISSIONS_2");
            permissions = new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};
        } else if (Build.VERSION.SDK_INT >= 29) {
            if (MyVariable.deBugMode)
                Log.d("測試_premission", "NEED_PERMISSIONS_3");
            permissions = new String[]{"android.permission.BLUETOOTH", "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"};
        } else {
            if (MyVariable.deBugMode)
                Log.d("測試_premission", "NEED_PERMISSIONS_4");
            permissions = new String[]{"android.permission.BLUETOOTH", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"};
        }
        return permissions;
    }

    // setSys-spoz_type
    public void setSPOZType() {
        // Runs the mapping only while Global.spoz_type is still 0, so normally only the first
        // activity of the process reads the resource.
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " setSPOZType()");
        if (Global.spoz_type == 0) {
            // Integer.valueOf throws NumberFormatException if the resource text is not a number.
            int spoz_region = Integer.valueOf(getString(R.string.spoz_type));


            // Mapping of variant to flags: 4 sets community and community 3.0; 3 sets community
            // only; 2 sets TOP; 5 sets OTT; 1 clears all four flags. Any other value leaves the
            // flags as they were.
            switch (spoz_region) {

                case 4:
                    Global.IsCommunity = true;
                    Global.IsCommunity30 = true;
                    Global.IsTOP = false;
                    Global.IsOTT = false;
                    break;
                case 3:
                    Global.IsCommunity = true;
                    Global.IsCommunity30 = false;
                    Global.IsTOP = false;
                    Global.IsOTT = false;
                    break;
                case 2:
                    Global.IsCommunity = false;
                    Global.IsCommunity30 = false;
                    Global.IsTOP = true;
                    Global.IsOTT = false;
                    break;

                case 1:
                    Global.IsCommunity = false;
                    Global.IsCommunity30 = false;
                    Global.IsTOP = false;
                    Global.IsOTT = false;
                    break;

                case 5:
                    Global.IsCommunity = false;
                    Global.IsCommunity30 = false;
                    Global.IsTOP = false;
                    Global.IsOTT = true;
                    break;
            }
            // The value is stored even when no case matched. A resource value of 0 leaves
            // spoz_type at 0, so the mapping runs again on every onCreate.
            Global.spoz_type = spoz_region;
        }
    }

    /**
     * Created by setTestGoogleToken and set to null by closeGoogleToken. needUpdateToken and the
     * sendData worker read it.
     */
    private GoogleToken googleToken = null;

    // intent put extra and get extra data.
    public boolean processExtraData() {
        // Returns true only when the intent has a "time" extra from the last 20 seconds and a
        // non-empty "data" string, which is handed to Parameter.setJson. The return value does not
        // depend on what setJson reports.
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " processExtraData()");
        Intent receiveIntent = getIntent();
        if (receiveIntent == null) return false;

        // A missing "time" extra reads as 0, which skips the whole block and returns false.
        long time = receiveIntent.getLongExtra("time", 0);
        if (time > 0) {
            if (MyVariable.deBugMode) {
                Log.d("20220211", "now:" + System.currentTimeMillis() + "\nget:" + time);
            }
            // Staleness check. An extra stamped 25,000 ms ago gives 25000 > 20000, so the method
            // returns false; one stamped 5,000 ms ago goes on to read "data".
            if (System.currentTimeMillis() - time > 20000) {
                return false;
            }
            String string = receiveIntent.getStringExtra("data");

            if (string != null) {
                String urlDaily = receiveIntent.getStringExtra("url");
                if (string.length() > 0) {
                    if (MyVariable.deBugMode)
                        Log.w("Kiko", "baseActivity spoz get string:" + string);
                    Parameter.setJson(string);

                    return true;
                }
            } else {
                Bundle MONTH_APP_BOSS_pay = getIntent().getExtras();
                if (MONTH_APP_BOSS_pay != null) {
                    String facid = MONTH_APP_BOSS_pay.getString("APP_BOSS_ANDROID_FACID");
                    String payid = MONTH_APP_BOSS_pay.getString("APP_BOSS_ANDROID_PAYID");
                    String callback_status = MONTH_APP_BOSS_pay.getString("APP_BOSS_ANDROID_CALLBACK_STATUS");
                }
            }
        }
        return false;
    }

    /**
     * Decides on every start whether to leave for DailyTask. The && chain calls
     * getReadWritePermissions last, so storage access is checked, and below API 30 possibly
     * requested, only after the page and daily-task conditions pass.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " onStart()");

        if (MyVariable.deBugMode) Log.d(TAG, "20240611 nowPageName: "+ nowPageName);
        if (Global.IsCommunity) {
            // Community variant: ask the system table whether a course can be taken now.
            if (getSystemTable != null && !Parameter.IsOpenDailyTask() && nowPageName != pageName.GuideActivity && nowPageName != pageName.LogoActivity && getReadWritePermissions()) {
                if (mConfig == null)
                    mConfig = Config.getInstance(this);
                // update table date and detect can take course.
                boolean canTakeCourse = getSystemTable.getIsTakeCourse(this,
                        mConfig, false);
                if (canTakeCourse) {
                    Parameter.isGoCourse = false;
                    setGoToCourse();
                } else if (Parameter.isGoCourse && nowPageName != pageName.GuideActivity && nowPageName != pageName.LoginActivity) {
                    // Parameter.isGoCourse is cleared before the jump so the next activity's
                    // onStart does not jump again. A pending jump is never taken from the guide or
                    // login page.
                    Parameter.isGoCourse = false;
                    setGoToCourse();
                }
            } else {
                if (Parameter.isGoCourse && nowPageName != pageName.GuideActivity && nowPageName != pageName.LoginActivity) {
                    Parameter.isGoCourse = false;
                    setGoToCourse();
                }
            }
        } else {
            // Non-community variants use the personal-course check instead. A false result causes
            // no jump, and there is no pending-flag fallback here.
            if (getSystemTable != null && !Parameter.IsOpenDailyTask() && nowPageName != pageName.GuideActivity && nowPageName != pageName.LogoActivity && getReadWritePermissions()) {
                if (mConfig == null)
                    mConfig = Config.getInstance(this);
                boolean canTakeCourse = getSystemTable.getIsTakePersonalCourse(this, mConfig, false);
                if (canTakeCourse) {
                    setGoToCourse();
                }
            }

            // Shows the detection reminder on each start while the global flag is set. Unlike
            // setShowDetectDialog, this path does not clear the flag.
            if (Global.getNeedShowDetectToast())
                putNeedDetection(Global.getDetectStringMessage());
        }

    }

    /**
     * An app counts as installed only if it has a launchable entry, because the check uses
     * getLaunchIntentForPackage. An app without one is reported as not installed.
     */
    public boolean IsHaveInstallApp(String appPackageName) {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " IsHaveInstallApp()");
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
        if (intent != null)
            return true;
        else
            return false;
    }

    /**
     * Opens DailyTask in Loading state and finishes this activity, so Back from DailyTask does not
     * return here.
     */
    private void setGoToCourse() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " setGoToCourse()");
        Parameter.setFromOtherAppOpen();
        Intent intent = new Intent(this, DailyTask.class);
        intent.putExtra("Daily", Parameter.DailyState.Loading);
        startActivity(intent);
        finish();
    }

    // open TOP billing, or re-acquire the contract.
    public void setGotoTOPBilling() {
        // TOPFunction chooses the callback. gotoBilling launches for a result so that
        // onActivityResult can check the payment; reacquireContract replaces this screen with the
        // contract billing page.
        TOPFunction.setGotoTOPBilling(this, new TOPFunction.OnCustBeanReplyListener() {
            @Override
            public void gotoBilling(Intent intent) {
                startActivityForResult(intent, TOP_Billing_Call_back);
            }

            @Override
            public void reacquireContract() {
                startActivity(new Intent(BaseActivity.this, SPOZBillingTOPActivity.class));
                finish();
            }
        });
    }

    /**
     * Routes results by request code: billing results only on RESULT_OK, the Wi-Fi settings return
     * from setCheckIsOffLine back into the offline check, and the app-details return to its hook.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " onActivityResult()");
        if (requestCode == TOP_Billing_Call_back) {
            if (resultCode == Activity.RESULT_OK) {
                checkTOPIsBuyProd(data);
            }
        } else if (requestCode == 202109) {
            // back from the wifi settings
            setCheckIsOffLine();
        } else if (requestCode == GO_APPLICATION_DETAILS_SETTINGS) {
            getApplicationDetailsSettingBack();
        }
    }

    // after returning from TOP billing with a successful payment, restart from LogoActivity.
    private void checkTOPIsBuyProd(Intent data) {
        // Reads the billing screen's result extras. A null Bundle leaves the user on this screen.
        Bundle MONTH_APP_BOSS_pay = data.getExtras();
        if (MONTH_APP_BOSS_pay != null) {
            String callback_status = MONTH_APP_BOSS_pay.getString("APP_BOSS_ANDROID_CALLBACK_STATUS");
            String facid = MONTH_APP_BOSS_pay.getString("APP_BOSS_ANDROID_FACID");
            String payid = MONTH_APP_BOSS_pay.getString("APP_BOSS_ANDROID_PAYID");
            // Only the status string "1" restarts the app at LogoActivity. A missing status fails
            // the equals test without throwing.
            if ("1".equals(callback_status)) {
                startActivity(new Intent(this, LogoActivity.class));
                finish();
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and stops the Home watcher, so no callbacks
     * reach a destroyed instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " onDestroy()");
        unregisterReceiver(networkChangedReceiver);
        if (mHomeWatcher != null)
            mHomeWatcher.stopWatch();


        mHomeWatcher = null;
    }

    /**
     * A restarted activity re-reads its intent in checkCourse, so data passed in by another app is
     * handled even when the activity was already alive.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " onRestart()");
        checkCourse();
    }

    // upload the contract opened by a key
    public void setUploadContract(final LoginData loginData, String key) {
        // Uploads the key as a contract for the logged-in account. Each of the four outcomes calls
        // showResultDialog: success with the localized success text, the others with the server or
        // network message.
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " setUploadContract()");

        ApiConnection.setBilling_Contract("", "", loginData.getAccount_Encode(),
                "pack8057", "", "", "", key, "2",
                MyVariable.getSysLanguage(), "", new ApiConnection.OnSetBilling_Contract() {
                    @Override
                    public void onRequestSuccess() {
                        showResultDialog(true, getString(R.string.text_qrcode_open_success), loginData);
                    }

                    @Override
                    public void onRequestRepeat(String msg) {
                        //key已開啟過
                        showResultDialog(false, msg, loginData);
                    }

                    @Override
                    public void onRequestFail(String msg) {
                        showResultDialog(false, msg, loginData);
                    }

                    @Override
                    public void onNetworkOrServerFailed(String syslog) {
                        showResultDialog(false, syslog, loginData);
                    }
                });
    }

    /**
     * Does nothing in the base class; a subclass must override it for upload results to be shown.
     */
    public void showResultDialog(boolean b, String message, LoginData loginData) {
    }

    /**
     * Fetches the member's service contracts. Each of the three callbacks calls
     * MyVariable.setCompletingRun, so the completion signal is sent on success, on empty data and
     * on failure.
     */
    public void getContract(final LoginData loginData) {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " getContract()");
        //get member service contracts
        final Config config = Config.getInstance(this);
        ApiConnection.get_member_service(loginData.getAccount_Encode(), config, new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(ArrayList<ExerciseServiceData> serviceDatas) {
                MyVariable.setCompletingRun();
                TopicAreaDB topicAreaDB = new TopicAreaDB(BaseActivity.this);
                try {
                    // isOpenAll becomes true when the local count of paid topics equals the number
                    // of contracts, or when any contract's product is "pack9041". For example, 3
                    // local paid topics, 2 contracts and no "pack9041" leave isOpenAll unchanged.
                    if (topicAreaDB.getAllPayTopicSize().size() != serviceDatas.size()) {
                        for (ExerciseServiceData datas : serviceDatas) {
                            if (datas.getProduct_item().contentEquals("pack9041")) {
                                isOpenAll = true;
                                break;
                            }
                        }
                    } else {
                        isOpenAll = true;
                    }
                    // Called after every successful response whether or not isOpenAll changed. The
                    // finally block closes the database even if the hook throws.
                    SuccessfulContractUpdate();
                } finally {
                    topicAreaDB.close();
                }
            }

            @Override
            public void onNoData() {
                MyVariable.setCompletingRun();
            }

            @Override
            public void onFailure() {
                MyVariable.setCompletingRun();
            }
        });

    }

    public void SuccessfulContractUpdate() {
    }

    /**
     * Handles a "data" JSON extra passed by another app. It parses the extra, writes a new login
     * row, forces community mode, then syncs the area's members from the server.
     */
    private void checkCourse() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " checkCourse()");
        Intent receiveIntent = getIntent();
        String string = receiveIntent.getStringExtra("data");
        if (string != null) {
            String urlDaily = receiveIntent.getStringExtra("url");
            if (string.length() > 0) {
                if (MyVariable.deBugMode)
                    Log.w("Kiko", "baseActivity spoz get string:" + string);
                // Stops here when Parameter.setJson rejects the string, so nothing is stored and
                // no request is sent.
                boolean isSetJson = Parameter.setJson(string);
                if (isSetJson) {
                    Parameter.setFromOtherAppOpen();
                    if (urlDaily == null || urlDaily.contentEquals(""))
                        urlDaily = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + ApiEncrypt.decryptData(Global.memberCode_) + "/" + BaseApplication.language;
                    // If the sender gave no url, or an empty one, the fallback is api_url plus the
                    // daily-task path, the decrypted Global.memberCode_ and the app language.
                    Parameter.setUrlDaily(urlDaily);

                    String account = Parameter.encodingAccount(string);
                    LoginDataDB loginDataDB = new LoginDataDB((getApplicationContext()));
                    // Login time in whole seconds. For example, 1234567890 ms gives "1234567".
                    String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                    // Forces community mode for the rest of the process, whatever spoz_type the
                    // resource gave.
                    Global.IsCommunity = true;
                    LoginData loginData = new LoginData(account, "", "", "", time);
                    loginDataDB.insertData(loginData);

                    if (MyVariable.deBugMode)
                        Log.w(TAG, "decrypt account:" + loginData.getAccount_Encode());
                    if (MyVariable.deBugMode)
                        Log.d("測試", "timestamp:" + time);
                    loginDataDB.close();
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20241217 call API2.2");
                    // The success callback stores the members, their status objects and the
                    // current member, then requests AI training days. Both failure callbacks only
                    // log in debug mode.
                    ApiConnection.getAreaMember(this, loginData, new ApiConnection.OnGetAreaMemberListener() {
                        @Override
                        public void onRequestSuccess(ArrayList<MemberData> list, JSONArray arrayList) {
                            // The community name is stored once: the flag is cleared first, and
                            // the name is taken from the first member only when the list is not
                            // empty.
                            if (Parameter.NeedCommunityName) {
                                Parameter.NeedCommunityName = false;
                                if (list.size() > 0) {
                                    String areaName_Encode = list.get(0).getAreaName_Encode();
                                    LoginDataDB loginDataDB = new LoginDataDB(MyVariable.NowActivity);
                                    loginDataDB.updateCommunityName(areaName_Encode);
                                    loginDataDB.close();
                                }
                            }

                            // Members are inserted and a default current member is set before
                            // statuses are written, so setMemberStatus finds rows keyed by
                            // member_code.
                            MemberDataDB memberDataDB = new MemberDataDB(BaseActivity.this);
                            memberDataDB.insertMultipleData(list);
                            memberDataDB.setDefultCurrent();


                            // 將第i層的 ”member status”儲存到對應的memberCode欄位
                            if (MyVariable.deBugMode)
                                Log.d(TAG, "20241217 list.size()=" + list.size());
                            // Relies on list and arrayList having the same order. The
                            // "member_status" object at index i is stored as JSON text on the row
                            // named by that entry's member_code. An entry whose JSON is missing a
                            // key is skipped without stopping the loop.
                            for (int i = 0; i < list.size(); i++) {
                                try {
                                    JSONObject arrObj = arrayList.getJSONObject(i);
                                    JSONObject statusObj = arrObj.getJSONObject("member_status");

                                    MemberData md = list.get(i);
                                    md.setMember_status(statusObj.toString());
                                    String member_code = arrObj.getString("member_code");
                                    if (MyVariable.deBugMode)
                                        Log.d(TAG, "20241217 i=" + i + ",member_code=" + member_code);
                                    memberDataDB.setMemberStatus(member_code, statusObj.toString());
                                } catch (JSONException e) {
                                }
                            }

                            if (MyVariable.deBugMode)
                                Log.d(TAG, "20240622 會員資料存入SQLite完成");
                            if (MyVariable.deBugMode)
                                Log.d(TAG, "20240622 Global.memberCode_=" + Global.memberCode_);
                            // Switches the current member to the one matching Global.memberCode_,
                            // after the default chosen above.
                            memberDataDB.setCurrent(memberDataDB.getMember(Global.memberCode_));
                            memberDataDB.close();

                            // Starts the fetch of AI training days for all members, with the same
                            // flags MemberSyncListener uses.
                            ApiConnection.get_ai_training_day("all", true, false, null);
                        }

                        @Override
                        public void onRequestFail(String syslog) {
                            if (MyVariable.deBugMode)
                                Log.d("Kiko", "synchronizeAreaMember 會員資料存入SQLite失敗 onRequestFail" + syslog);

                        }

                        @Override
                        public void onNetworkOrServerFailed(String syslog) {
                            if (MyVariable.deBugMode)
                                Log.d("Kiko", "synchronizeAreaMember 會員資料存入SQLite失敗 onNetworkOrServerFailed " + syslog);


                        }
                    });
                }
            }
        } else {
            Bundle MONTH_APP_BOSS_pay = getIntent().getExtras();
            if (MONTH_APP_BOSS_pay != null) {
                String facid = MONTH_APP_BOSS_pay.getString("APP_BOSS_ANDROID_FACID");
                String payid = MONTH_APP_BOSS_pay.getString("APP_BOSS_ANDROID_PAYID");
                String callback_status = MONTH_APP_BOSS_pay.getString("APP_BOSS_ANDROID_CALLBACK_STATUS");
            }
        }
    }

    /**
     * 設置HomeWatcherListener
     */
    private void InitHomeWatcher() {
        // A Home press runs the setHomeWatcherClick hook first, then clears body-bind records,
        // pauses downloads, stops music, disconnects BLE, stops the download flags, closes billing
        // and finishes. Unlike the leave dialog, it does not kill the process.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                setHomeWatcherClick();
                BodyBindRecordDB bodyBindRecordDB = new BodyBindRecordDB(BaseActivity.this);
                bodyBindRecordDB.setDeleteAll();
                bodyBindRecordDB.close();
                VideoDownloadManager.getInstance().pauseAllDownloadTasks();
                Parameter.clear();
                if (MyVariable.deBugMode)
                    Log.e("baseactivity", "0203 onHomePressed");
                // Cleared so music may start again when the user comes back.
                IsCloseMusic = false;
                BaseActivity.skip_permissions = false;
                setStopBackground();
                MyVariable.SpozStatus = 0;
                Global.DisconnectAllBLE();
                Parameter.clear();
                System.gc();
                AllVideoDownloadService.stopDownload = true;
                DownloadUtil.closeResponseDownloadRequest = true;
                if (CommonBilling.billingClient != null) {
                    CommonBilling.setCloseBilling();
                }
                // After this, getIntent returns null. processExtraData checks for that and returns
                // false.
                BaseActivity.this.setIntent(null);
                BaseActivity.this.finish();
            }

            @Override
            public void onHomeLongPressed() {
                if (MyVariable.deBugMode)
                    Log.e("baseactivity", "onHomeLongPressed");
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * if pressed the button BACK the void will run automatically
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the 20 ms filter. With CanGoBackPage false it opens the leave dialog;
        // otherwise it calls setBackPageClick. In both cases super still runs and its result is
        // negated.
        if (keyCode == KeyEvent.KEYCODE_BACK && !CanGoBackPage) {
            showDialogAskLeaveApp(null);
            return !super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && CanGoBackPage) {
            setBackPageClick();
            return !super.onKeyDown(keyCode, event);
        }
        // ignore key presses repeated within 20 ms
        long curDown = System.currentTimeMillis();
        // A key that comes within 20 ms of the last accepted one is reported as handled and never
        // reaches super.
        boolean handled = true;
        // mLastKeyDownTime moves only when a key is accepted. Keys at 100, 115 and 125 ms: 100
        // passes, 115 is dropped (15 ms), and 125 passes (25 ms after 100).
        if ((curDown - mLastKeyDownTime) >= 20) {
            handled = super.onKeyDown(keyCode, event);
            mLastKeyDownTime = curDown;
        }
        return handled;
    }

    /**
     * Hooks that do nothing in the base class. setBackPageClick runs on Back when CanGoBackPage is
     * true.
     */
    public void setBackMainPage() {
    }

    public void setBackPageClick() {
    }

    /**
     * Last leave dialog shown. The button listeners cancel it through this field, which is
     * assigned after show().
     */
    private AlertDialog leaveDialog;

    // asks whether to leave the app
    public void showDialogAskLeaveApp(TopicMenuActivity a) {
        // The activity argument is used only to give TopicMenuActivity its focus back on cancel in
        // the TOP variant; null skips that step.
        final TopicMenuActivity activity = a;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_leave, null);
        final TextView cancel_btn = (TextView) dialogView.findViewById(R.id.cancel_tv);
        final TextView check_btn = (TextView) dialogView.findViewById(R.id.enter_tv);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && Global.IsTOP)
                    activity.setTopicMenuFocus();
                leaveDialog.cancel();
            }
        });
        check_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm runs the full teardown: music stays off, body-bind records are cleared,
                // BLE is disconnected and Parameter is reset before the process is killed.
                IsCloseMusic = true;
                BaseActivity.skip_permissions = false;
                BodyBindRecordDB bodyBindRecordDB = new BodyBindRecordDB(BaseActivity.this);
                bodyBindRecordDB.setDeleteAll();
                bodyBindRecordDB.close();
                setStopBackground();
                MyVariable.SpozStatus = 0;
                Global.DisconnectAllBLE();
                Parameter.clear();
                System.gc();
                DownloadUtil.closeResponseDownloadRequest = true;
                // In the TV variants, the last course-ask value is reset to "0" before exit.
                if (Global.IsTOP || Global.IsOTT) {
                    mConfig.setLAST_COURSES_ASK("0");
                }
                // The Handler is tied to the UI thread's looper because this runs in a click
                // listener. It is posted before finishAffinity so the kill still fires 500 ms
                // after the activities finish.
                new Handler().postDelayed(ForceCloseRun, ForceCloseSec);
                finishAffinity();
                setIntent(null);
                leaveDialog.cancel();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FullWidthDialogStyle);
        builder.setView(dialogView);
        final AlertDialog d = builder.create();
        // 只有tv 以及 top版本 會使用遙控器 需要另外focus
        if (Global.IsTOP || Global.IsOTT) {
            // TV and TOP builds are driven by a remote, so Cancel takes focus when the dialog
            // appears and OK is not pressed by accident.
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    cancel_btn.requestFocus();
                }
            });
        } else {
            // On the other variants neither button takes focus.
            cancel_btn.setFocusable(false);
            check_btn.setFocusable(false);
        }
        d.show();
        leaveDialog = d;
    }

    /**
     * The same teardown as the leave dialog's confirm button, plus closing the shared billing
     * client, without asking the user.
     */
    public void leaveApp() {
        if (CommonBilling.billingClient != null) {
            CommonBilling.setCloseBilling();
        }
        setIntent(null);
        //不重新開啟背景音樂
        IsCloseMusic = true;
        BaseActivity.skip_permissions = false;
        setStopBackground();
        MyVariable.SpozStatus = 0;
        Global.DisconnectAllBLE();
        Parameter.clear();
        System.gc();
        this.finish();
        new Handler().postDelayed(ForceCloseRun, ForceCloseSec);
        finishAffinity();
    }

    /**
     * On API 30 and above, this requires all-files access. Below 30 it returns true without
     * checking the runtime storage permissions that getReadWritePermissions checks.
     */
    public boolean getHaveReadWritePermissions() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240817 getHaveReadWritePermissions()");
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240817 getHaveReadWritePermissions() false");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when both storage permissions are granted. Otherwise it requests them with code
     * 100 and returns false while the request is pending.
     */
    public boolean setHaveReadWritePermissions(Activity activity) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240817 getHaveReadWritePermissions()");
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED) {
            if (MyVariable.deBugMode)
                Log.d(TAG, "20240817 getHaveReadWritePermissions() true");
            return true;
        }
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240817 getHaveReadWritePermissions() false - no READ/WRITE_EXTERNAL_STORAGE permissions");
        // The base onRequestPermissionsResult acts only on code 200, so any answer to this
        // code-100 request must be handled by a subclass.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            100);
        return false;
    }

    // request code for permission requests
    private static final int REQUEST_PERMISSION_CODE = 200;

    /**
     * On API 30 and above, only reports all-files access. Below 30, a missing permission starts a
     * request with REQUEST_PERMISSION_CODE and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean getReadWritePermissions() {
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                return false;
            }
        } else {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),
                        REQUEST_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    // check that no permission was denied.
    public boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty results array returns true, because no entry is found to be denied.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only code 200 with every permission granted reruns the course check. It uses
     * getIsTakeCourse, the same check onStart uses for the community variant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_CODE  && hasAllPermissionsGranted(grantResults)) {
            if (MyVariable.deBugMode)
                Log.d("測試0125", "onRequestPermissionsResult 取得所有權限");
            if (mConfig == null)
                mConfig = Config.getInstance(this);
            boolean canTakeCourse = getSystemTable.getIsTakeCourse(this, mConfig, false);
            if (canTakeCourse)
                setGoToCourse();
        }

    }

    /**
     * Writes the course table file for the contract. It returns false without writing when
     * getHaveReadWritePermissions fails, and otherwise returns whether the write succeeded.
     */
    public boolean checkTableContract(CourseProjectObject course) {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " checkTableContract()");
        if (mConfig == null)
            mConfig = Config.getInstance(this);

        // 儲存權限
        if (!getHaveReadWritePermissions()){
            if (MyVariable.deBugMode)
                Log.d("測試0901", "合約開檔，但是權限沒開");
            return false;
        }
        // The file write is delegated to GetSystemTable, which receives this activity, the course
        // and the config.
        boolean canSaveFile = getSystemTable.writeGoToCourseTableCSV(this, course, mConfig);
        if (!canSaveFile) {
            if (MyVariable.deBugMode)
                Log.d("測試0901", "合約開檔失敗");
        }
        return canSaveFile;
    }

    /**
     * permission settings
     */
    public boolean setPermissions(Context context, String... permissions) {
        // Returns false only for a null context or a null permissions array. Otherwise it returns
        // true whether or not a request was started.
        List<String> permissionList = new ArrayList<>();
        if (context == null || permissions == null) {
            return false;
        }
        // collect the permissions not granted yet.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        // Requests only the permissions not yet granted, using this activity and code 200 even
        // when the context passed in is a different one.
        if (!permissionList.isEmpty()) {
            String[] permission_array = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(this, permission_array, REQUEST_PERMISSION_CODE);
            return true;
        } else {
            if (MyVariable.deBugMode)
                Log.d("測試", "已取得所有權限");
        }
        // All permissions already granted: no request is made, and the method still returns true.
        return true;
    }

    /**
     * Uses the same launch-intent check as checkHaveInstallAPP, with a fixed package name.
     */
    public boolean checkHaveTable() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " checkHaveTable()");
        PackageManager manager = this.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage("a.i.taiwantable");
        if (intent != null)
            return true;
        if (MyVariable.deBugMode)
            Log.d("測試0908", "page=" + MyVariable.NowActivity + "桌布沒有安裝＝");
        return false;
    }

    public boolean checkHaveInstallAPP(String appPackageName) {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " checkHaveInstallAPP()");

        PackageManager manager = this.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(appPackageName);//透過Intent來get該APP。
        if (intent != null) return true;

        if (MyVariable.deBugMode)
            Log.d("測試0908", "page=" + MyVariable.NowActivity + "app沒有安裝＝" + appPackageName);
        return false;
    }

    /**
     * Opens DailyTask in OPEN state with the caller's extras, unlike setGoToCourse, which uses
     * Loading state. This activity is finished.
     */
    public void goToCourses(Bundle bundle) {
        Intent intent = new Intent(this, DailyTask.class);
        intent.putExtras(bundle);
        intent.putExtra("Daily", Parameter.DailyState.OPEN);
        startActivity(intent);
        finish();
    }


    public void setGiveUpGoogleLogin() {
    }

    // google token----------------
    public void setTestGoogleToken() {
        // Must run before updateGoogleContract, because the sendData worker returns at once when
        // googleToken is null.
        googleToken = new GoogleToken(this);
        googleToken.setBuildAuthorizationService();
    }

    /**
     * Per-activity reference to the billing client. getBilling reuses the client held by
     * CommonBilling when one exists and otherwise creates one; closeBilling ends its connection.
     */
    private BillingClient billingClient;

    public void getBilling(ArrayList<String> topicType) {
        if (CommonBilling.billingClient != null) {
            billingClient = CommonBilling.billingClient;
        } else {
            CommonBilling commonBilling = new CommonBilling();
            billingClient = commonBilling.getBillingClient(this);
        }
    }

    public void getLoadAllSKUs(List<SkuDetails> skuDetails) {
    }

    public void getBillingSuccessMessage(List<Purchase> purchases, BillingResult billingResult) {
    }

    private PurchasesUpdatedListener updatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        }
    };

    private void getBeforePurchase(ArrayList<String> topicType) {
    }


    //google token2-----------------------------
    public void closeGoogleToken() {
        googleToken = null;
    }

    private void closeBilling() {
        if (billingClient != null)
            billingClient.endConnection();
    }

    public boolean IsNeedUpdateToken = false;

    /**
     * Sets the global flag for a new token, then rebuilds the authorization service on the current
     * googleToken.
     */
    public void needUpdateToken() {
        MyVariable.IS_NEED_NEW_GOOGLE_TOKEN = true;
        googleToken.setBuildAuthorizationService();
    }

    /**
     * Runs on a new thread because sendData sleeps between purchases.
     */
    public void updateGoogleContract() {
        new Thread(new sendData()).start();
    }

    /**
     * Walks every purchase that GoogleToken reports as needing a status query, and every product
     * ID in each purchase. googleToken is set to null at the end and on both early returns.
     */
    private class sendData implements Runnable {
        @Override
        public void run() {
            if (MyVariable.deBugMode)
                Log.d(TAG, TAG + " sendData()");
            ArrayList<Purchase> purchases;
            if (googleToken != null)
                purchases = googleToken.getNeedAskState();
            else {
                closeGoogleToken();
                return;
            }
            if (purchases == null) {
                closeGoogleToken();
                return;
            }
            // Each product ID triggers a lookup, followed by a 3 s pause. Two purchases with one
            // product ID each take about 6 s.
            for (Purchase purchase : purchases) {
                List<String> skuList = purchase.getSkus();
                for (String sku : skuList) {
                    String purchaseToken = purchase.getPurchaseToken();
                    getGooglePlayData(sku, purchaseToken, purchase);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            closeGoogleToken();
        }
    }

    /**
     * Queries the Google Play Developer API subscription endpoint for one product ID and purchase
     * token. On success it stores a billing record locally and uploads it as a contract.
     */
    private void getGooglePlayData(String sku, String purchaseToken, Purchase purchase) {
        //執行續
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " getGooglePlayData()");
        String packageName = getPackageName();
        String url = "https://www.googleapis.com/androidpublisher/v3/applications/" +
                "packageName/purchases/subscriptions/subscriptionId/tokens/token?" +
                "packageName=" + packageName + "&" +
                "subscriptionId=" + sku + "&" +
                "token=" + purchaseToken;
        // The access token is read once, on the calling thread, and captured by the task.
        String token = GoogleToken.getMyAccessToken();
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                JSONObject jsonObject;
                OkHttpClient httpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + token)
                        .url(url).build();
                // Any failure, such as a network error, an empty body or a body that is not JSON,
                // makes the task return null.
                try {
                    Response response = httpClient.newCall(request).execute();
                    String data = response.body().string();
                    jsonObject = new JSONObject(data);
                    return jsonObject;
                } catch (Exception exception) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // A null result only sends the completion signal; nothing is stored or uploaded.
                if (jsonObject == null) {
                    MyVariable.setCompletingRun();
                    return;
                }
                if (MyVariable.deBugMode)
                    Log.d(TAG, jsonObject.toString());
                // startTimeMillis and expiryTimeMillis are millisecond strings. Each is both
                // formatted as text and stored raw.
                try {
                    LoginDataDB loginDataDB = new LoginDataDB(BaseActivity.this);
                    SpozBillingDB spozBillingDB = new SpozBillingDB(BaseActivity.this);
                    String startTime = jsonObject.getString("startTimeMillis");
                    String endTime = jsonObject.getString("expiryTimeMillis");
                    // The topic code comes from the purchase's first product ID, while the
                    // contract time uses the product ID of this call.
                    String topicCode = MyVariable.getTopicCodeBySku(purchase.getSkus().get(0));
                    Config config = Config.getInstance(BaseActivity.this);
                    String purchaseStart = MyVariable.longToString(Long.parseLong(startTime), "yyyy-MM-dd HH:mm:ss");
                    String purchaseEnd = MyVariable.longToString(Long.parseLong(endTime), "yyyy-MM-dd HH:mm:ss");
                    String orderId = jsonObject.getString("orderId");

                    SpozBillingData billingData = new SpozBillingData();
                    billingData.setLanguage(MyVariable.getSysLanguage());
                    billingData.setPaykind("1");
                    billingData.setStartday(purchaseStart);
                    billingData.setStartTimeMillis(Long.parseLong(startTime));
                    billingData.setEndday(purchaseEnd);
                    billingData.setExpiryTimeMillis(Long.parseLong(endTime));
                    billingData.setEmail(loginDataDB.getData().getAccount_Decode());
                    billingData.setProduct_item(topicCode);
                    billingData.setContract_time(Integer.valueOf(MyVariable.getContractTime(sku)));
                    billingData.setOrderid(orderId);
                    billingData.setGmail(GoogleToken.getMyAccount().name);
                    billingData.setProduct_token(purchaseToken);
                    billingData.setQrcodestr("");
                    billingData.setSku(sku);
                    billingData.setPurchaseToken(purchaseToken);
                    billingData.setSignature(purchase.getSignature());
                    // The record is stored with isUpload set to 1 and then sent through
                    // putBilling_Contract.
                    billingData.setIsUpload(1);
                    spozBillingDB.insertData(billingData);
                    spozBillingDB.close();
                    ApiConnection.putBilling_Contract(purchaseStart, purchaseEnd, orderId, topicCode,
                            config, billingData);
                } catch (JSONException e) {
                    // A missing JSON key ends in the completion signal and a rebuild of the
                    // authorization service instead of a stored record.
                    e.printStackTrace();
                    MyVariable.setCompletingRun();
                    googleToken.setBuildAuthorizationService();
                }
            }
        }.execute(url);
    }

    // set offline course---------------------------------------
    public void setCheckIsOffLine() {
        // Starts the offline-course service with an action that depends on connectivity. It does
        // nothing outside the community variant.
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " setCheckIsOffLine()");
        if (!Global.IsCommunity) return;
        boolean isHavingNetwork = BaseUtils.isNetworkAvailable(this);
        Intent isOnNet = new Intent(this, DownloadAiOfflineCoursesService.class);
        // Online: the service is asked to "uploadItem".
        if (isHavingNetwork) {
            if (MyVariable.deBugMode)
                Log.d("202110", "askDownloadOfflineCourse  -->  uploadItem");
            isOnNet.putExtra("DOING", "uploadItem");
            startService(isOnNet);
        } else {
            // Offline for more than 14 days, the user is asked to choose; 15 shows the dialog, and
            // 14 goes straight to "readItem".
            if (mConfig.getLastOfflineDays() > 14) {
                MyAlert.showCommonTwoOptionsAlert(MyVariable.NowActivity,
                        "離線課程提示",
                        "資料重複，請連網路", "重複讀取", "wifi設定",
                        Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(View view, boolean isLeftLevel) {
                                // The left button resets the offline-day count. The right button
                                // opens Wi-Fi settings with request code 202109, and
                                // onActivityResult then runs this method again.
                                if (isLeftLevel)
                                    mConfig.setLastOfflineDayToZero();
                                else
                                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 202109);
                            }
                        });
            } else {
                if (MyVariable.deBugMode)
                    Log.d("202110", "askDownloadOfflineCourse  -->  readItem");
                isOnNet.putExtra("DOING", "readItem");
                startService(isOnNet);
            }
        }
    }

    /**
     * Only acts when the network is available; offline nothing is started. It does not check the
     * community flag.
     */
    public void askDownloadOfflineCourse() {

        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " askDownloadOfflineCourse()");
        boolean isHavingNetwork = BaseUtils.isNetworkAvailable(this);
        if (isHavingNetwork) {
            if (MyVariable.deBugMode)
                Log.d("202110", "askDownloadOfflineCourse  -->  download");
            // Once the current time reaches the stored next-download time, the service is asked to
            // "download"; before that, it is asked to "checkDownload".
            if (System.currentTimeMillis() >= mConfig.getNextCallDownloadOfflineDays()) {
                Intent isOnNet = new Intent(this, DownloadAiOfflineCoursesService.class);
                isOnNet.putExtra("DOING", "download");
                startService(isOnNet);
            } else {
                if (MyVariable.deBugMode)
                    Log.d("202110", "askDownloadOfflineCourse  -->  checkDownload");
                Intent isOnNet = new Intent(this, DownloadAiOfflineCoursesService.class);
                isOnNet.putExtra("DOING", "checkDownload");
                startService(isOnNet);
            }
        }
    }

    /**
     * Each value is sent to DetectStateService as a "DOING" extra with the same text as its name.
     */
    public enum DetectState {
        DetectionStatus, NoDetectionInfo, CreateDetection, CheckUnUpload, UploadAllDetectsResult,
        UploadNewestDetectResult, LatestDetectRecords, ReUploadAllDetectsResult
    }

    /**
     * The switch maps every constant, so the service always receives a "DOING" value before it is
     * started.
     */
    public void setStartDetectStateService(DetectState e) {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " setStartDetectStateService()");
        Intent isOnNet = new Intent(this, DetectStateService.class);
        switch (e) {
            case DetectionStatus:
                isOnNet.putExtra("DOING", "DetectionStatus");
                break;
            case NoDetectionInfo:
                isOnNet.putExtra("DOING", "NoDetectionInfo");
                break;
            case CreateDetection:
                isOnNet.putExtra("DOING", "CreateDetection");
                break;
            case CheckUnUpload:
                isOnNet.putExtra("DOING", "CheckUnUpload");
                break;
            case UploadAllDetectsResult:
                isOnNet.putExtra("DOING", "UploadAllDetectsResult");
                break;
            case UploadNewestDetectResult:
                isOnNet.putExtra("DOING", "UploadNewestDetectResult");
                break;
            case LatestDetectRecords:
                isOnNet.putExtra("DOING", "LatestDetectRecords");
                break;
            case ReUploadAllDetectsResult:
                isOnNet.putExtra("DOING", "ReUploadAllDetectsResult");
                break;

        }

        startService(isOnNet);
    }

    /**
     * Hook for the return from the app-details settings screen; it does nothing in the base class.
     */
    public void getApplicationDetailsSettingBack() {
    }

    /**
     * Integer math that multiplies before dividing keeps precision. On a 1080-wide screen,
     * SizeW(100) = 100*1080/800 = 135.
     */
    public static int SizeW(int figure) {
        return (figure * Prac_width / Ref_width);
    }

    /**
     * SizeH(100) on a 1920-high screen = 100*1920/1280 = 150.
     */
    public static int SizeH(int figure) {
        return (figure * Prac_height / Ref_height);
    }

    /**
     * Float version of the same scaling, divided by dividend as well. A dividend of 0 gives
     * Infinity or NaN instead of an exception.
     */
    public static float PointsH(float Point, float dividend) {
        return (Point * Prac_height / Ref_height / dividend);
    }

    public static float PointsW(float Point, float dividend) {
        return (Point * Prac_width / Ref_width / dividend);
    }

    /**
     * Same formula as SizeW and SizeH, used for positions instead of sizes.
     */
    public static int CoordX(int figure) {
        return (figure * Prac_width / Ref_width);
    }

    public static int CoordY(int figure) {
        return (figure * Prac_height / Ref_height);
    }

    /**
     * Divides by scaledDensity and rounds. For example, 42 px at 3.0 gives 14 sp.
     */
    public static int MRA_pxTosp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reverse of MRA_pxTosp. For example, 14 sp at 3.0 gives 42.5, which becomes 42 px.
     */
    public static int MRA_spTopx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Does nothing when music was closed by a leave path, or when this instance already started
     * the service.
     */
    public void setStartBackground() {
        //音效
        if (IsCloseMusic) return;
        if (backgroundSoundService == null) {
            backgroundSoundService = new Intent(this, BackgroundSoundService.class);
            startService(backgroundSoundService);
        }
    }

    /**
     * Stops only the service this instance started, because other instances hold their own intent
     * field.
     */
    public void setStopBackground() {
        //音效
        if (backgroundSoundService != null) {
            stopService(backgroundSoundService);
            backgroundSoundService = null;
        }
    }

    public void setHomeWatcherClick() {
    }

    public static boolean todayToastNoPermission = false;

    //SPOZDevice data interface
    public void setUpdateSchedule(int num, String setMassage) {
    }

    /**
     * Progress and sync callbacks that do nothing by default; subclasses override the ones they
     * display.
     */
    public void setGroupListUpdateSchedule(int num, String setMassage) {
    }

    public void setTopicAreaUpdateSchedule(int num, String setMassage) {
    }

    public void setVideoFeatureUpdateSchedule(int num, String setMassage) {
    }

    public void setVideoPictureUpdateSchedule(int num, String setMassage) {
    }

    public void setGroupListMaxProgram(int num, ArrayList<GroupListData> groupListData) {
    }

    public void setMaxProgramBarSize(int num, ArrayList<VideoData> videoDataArrayList) {
    }

    public void setTopicAreaMaxProgramBarSize(int num, ArrayList<TopicAreaDate> topicAreaDateArrayList) {
    }

    public void setVideoDownloadFinish(VideoTaskItem videoTaskItem, boolean downSucess) {
    }

    public void setVideoDownloadFinish2(VideoData videoData, boolean downSucess) {
    }

    public void setVideoFeatureMaxProgramBarSize(int num, ArrayList<VideoFeature> videoDataArrayList) {
    }

    public void setVideoPictureMaxProgramBarSize(int num, ArrayList<VideoData> videoDataArrayList) {
    }

    public void setUpdateHistoryList() {
    }

    public void setUpdateFavoriteList() {
    }

    public void setUpdateAccount(Account mAccount) {
    }

    public void setAccountSynchronizeFinish() {
    }

    public void setAccountSynchronizeFail() {
    }

    public void setUpdateLineActivityGroup(ArrayList<CompetitionGroupData> GroupText) {
    }

    /**
     * Subclasses call this so that onStart and CloseAppDialog know which page is showing.
     */
    public void setPageName(pageName pagename) {
        nowPageName = pagename;
    }


    //當藍芽狀態改變_有打開也有關閉-----------------
    @Override
    public void onBtStateChanged(boolean isOpen) {
        // Only logs in debug mode.
        if (MyVariable.deBugMode) Logger.d(isOpen);
        if (MyVariable.deBugMode) Log.d(TAG, "onBtStateChanged");
    }

    /**
     * Scan results are ignored unless MyVariable.SpozStatus is 1. Accepted devices go to
     * MyVariable.NowActivity or GlobalCommunity, not necessarily to this instance.
     */
    @Override
    public void onScanResult(String mac, String name, int rssi, String deviceData) {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " onScanResult()");

        Log.e("BLE_RAW", "掃描到裝置: Name=" + name + " | MAC=" + mac + " | Global.IsCommunity30: " + Global.IsCommunity30);

        if (MyVariable.deBugMode) Log.d(TAG, "測試：藍芽 onScanResult");
        if (MyVariable.deBugMode) Log.d(TAG, "測試：藍芽 name=" + name);
        if (MyVariable.deBugMode) Log.d(TAG, "測試：藍芽 mac=" + mac);
        if (MyVariable.deBugMode) Log.d(TAG, "測試：藍芽 rssi=" + rssi);
        if (MyVariable.SpozStatus != 1) {
            if (MyVariable.deBugMode)
                Log.d(TAG, "測試：(MyVariable.SpozStatus != MyVariable.STATE_PAIR");
            return;
        }


        // Community 3.0 accepts any name starting with "SP". For example, "SPOZ" and "SP-01" pass,
        // and "XSP" is dropped.
        if (Global.IsCommunity30) {
            // A "SPOZ" device in detect mode that is not yet bound goes to UpdateScanResult. All
            // other accepted names, and every name outside detect mode, go to GlobalCommunity with
            // name, signal strength and data.
            if ((!name.equals("SP")) && !name.startsWith("SP")) return;
            // 針對大眾版切換顯示方式，以既有方式運行
            if (name.equals("SPOZ") && IsDetectMode) {
                if (Global.getBaseProtocol(mac) != null) {
                    return;
                }
                if (name.equals("SPOZ") && Global.getBaseProtocol(mac) == null) {
                    MyVariable.NowActivity.UpdateScanResult(mac);
                }
            } else {
                GlobalCommunity.UpdateScanResult(mac, name, rssi, deviceData);
            }
        } else {
            // Other variants accept only the exact name "SPOZ" and skip any MAC that already has a
            // protocol object.
            if (!name.equals("SPOZ")) return;
            // 若為已配對成功的設備，則不若是聯網
            if (Global.getBaseProtocol(mac) != null) {
                return;
            }
            if (name.equals("SPOZ") && Global.getBaseProtocol(mac) == null)
                MyVariable.NowActivity.UpdateScanResult(mac);
        }
    }

    /**
     * ScanFinish is forwarded only during pairing. Connected configures the sensor, then notifies.
     * Disconnect is handled only for SpozStatus 1 and 2.
     */
    @Override
    public void onConnectionState(BaseProtocol.ConnectState connectState, String macaddress) {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " onConnectionState()");
        if (MyVariable.deBugMode) Logger.d(connectState);
        if (MyVariable.deBugMode) Log.d(TAG, "1112 state=" + connectState);

        switch (connectState) {
            // Outside SpozStatus 1, the end of a scan is ignored.
            case ScanFinish:
                if (MyVariable.SpozStatus != 1)
                    return;

                MyVariable.NowActivity.UpdateScanFinish();
                break;
            case Connected:
                BaseProtocol p1 = Global.getBaseProtocol(macaddress);
                if (p1 == null) {
                    return;
                }
                if (MyVariable.deBugMode) Log.d(TAG, "1112 activity 收到連接成功的訊息 macaddress=" + macaddress);
                // On a live connection, the data frequency is set first, then the current sensor
                // data is requested.
                if (p1.isConnected()) {
                    if (MyVariable.deBugMode) Log.d(TAG, "1112 CMD_readSensorData");
                    //設定資料接收頻率
                    p1.CMD_setSensorDataFrequency(Global.getDataFrequency());
                    //發出讀取現有感測資料命令
                    p1.CMD_readSensorData();
                }
                // Community 3.0 outside detect mode notifies GlobalCommunity; all other cases
                // notify the current activity with the MAC.
                if (Global.IsCommunity30 && !IsDetectMode) {
                    GlobalCommunity.UpdateConnectDetect();
                } else {
                    MyVariable.NowActivity.UpdateConnectDetect(macaddress);
                }
                break;
            case Disconnect:
                if (MyVariable.deBugMode) Log.d(TAG, "1112 Disconnect address=" + macaddress);
                // Status 1 only reports the disconnect. Status 2 uses the device's order, and any
                // other status ignores the disconnect.
                switch (MyVariable.SpozStatus) {
                    case 1://初次配對成功
                        if (MyVariable.deBugMode) Log.d(TAG, "1112 Disconnect SpozStatus=STATE_PAIR");
                        BaseProtocol p3 = Global.getBaseProtocol(macaddress);
                        MyVariable.NowActivity.UpdateDisconnectDetect(macaddress);
                        break;
                    case 2:
                        int order = Global.getOrderByMac(macaddress);
                        if (MyVariable.deBugMode) Log.d(TAG, "1112 Disconnect SpozStatus=STATE_TRAINING");
                        if (MyVariable.deBugMode) Log.d(TAG, "1112 disconnect order=" + order + "playmode=" + MyVariable.playerMode);
                        // An order of 0, or one beyond playerMode, means the device is not in use
                        // and its protocol object is dropped. With playerMode 2, order 3 is
                        // dropped and order 2 reconnects.
                        if (order == 0 || order > MyVariable.playerMode) {
                            Global.clearBaseProtocol(macaddress);
                        } else {
                            // device still in use: reconnect it
                            if (MyVariable.deBugMode) Log.d(TAG, "1112 nora connect again--" + macaddress);
                            BaseProtocol p2 = Global.getBaseProtocol(macaddress);
                            MyVariable.NowActivity.UpdateDisconnectDetect(macaddress);
                            // Reconnects with the same MAC unless getBleStatus returns 3.
                            if (p2.getBleStatus() != 3) {
                                p2.connect(macaddress, 1);
                            }
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Default hooks that only log. onScanResult and onConnectionState call them on
     * MyVariable.NowActivity, so the foreground subclass must override them to react.
     */
    public void UpdateActionDetect(int index, String macAddress) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateActionDetect mac=" + macAddress);
    }

    public void UpdateActionIsNotStill(String macAddress) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateActionIsNotStill mac=" + macAddress);
    }

    // when read data from bluetooth...
    @Override
    public void onReadActionDetect(int type, String mac) {
        // Only logs in debug mode; subclasses override it to act on read data.
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " onReadActionDetect()");
        if (MyVariable.deBugMode) Log.d(TAG, "1112 onReadActionDetect mac=" + mac);
    }

    //表示配對成功，資料開始接收
    @Override
    public void onPairAction(int type, String mac, int battery) {
        // Only logs the MAC in debug mode.
        if (MyVariable.deBugMode) Log.d(TAG, "1112 onPairAction mac=" + mac);
    }

    public void UpdateDisconnectDetect(String macaddress) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + macaddress);
    }

    public void UpdateConnectDetect(String macaddress) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + macaddress);
    }

    public void UpdateScanResult(String mac) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanResult mac=" + mac);
    }

    public void UpdateScanFinish() {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanFinish");
    }

    public void UpdateScanBLEResult(String mac, String name, int rssi, String deviceData) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanResult mac=" + mac);
    }

    public void UpdateScanBLEMemberResult(MemberData result, String mac, String name, int rssi, String deviceData) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanBLEMemberResult mac=" + mac);
    }

    public void UpdateScanBLEAgain(MemberData result, String mac, String name, int rssi, String deviceData) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanBLEAgain mac=" + mac);
    }

    public void UpdateSQLFailure(String memberCode) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateSQLFailure");
    }

    public void UpdateDeviceNotFound() {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateDeviceNotFound");
    }

    public void UpdateSuccessChangeName(String string) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateSuccessChangeName data = " + string);
    }

    public void UpdateFailChangeName(String string) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateSuccessChangeName data = " + string);
    }

    /**
     * Returns null only before onCreate has run.
     */
    public Config getConfig() {
        return mConfig;
    }

    /**
     * Closes either shared game dialog if one is showing.
     */
    public void closeGameDialog() {
        if (GameFinishDialog.getGameFinishDialog() != null)
            GameFinishDialog.closeAlertDialog();
        if (GameNextDialog.getGameNextDialog() != null)
            GameNextDialog.closeAlertDialog();
    }


    // set parameters and go to courses
    public void setParamGoCourses() {
        // Chooses the member code, builds the daily-task URL and bundle, then either opens courses
        // or shows a dialog, depending on whether the session is finished.
        if (MyVariable.deBugMode)
            Log.d(TAG, "20240301 setParamGoCourses()");
        if (mConfig == null)
            mConfig = Config.getInstance(this);
        String urlDaily;
        Bundle bundle = new Bundle();
        // Variants 1 and 2 use the login record's community ID; the others use the current member
        // from MemberDataDB.
        if (Global.spoz_type == 1 || Global.spoz_type == 2) {
            LoginDataDB loginDataDB = new LoginDataDB(this);
            LoginData loginData = loginDataDB.getData();
            Parameter.setMemberCode(loginData.getCommunityId_Decode());
            urlDaily = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + loginData.getCommunityId_Decode() + "/" + BaseApplication.language;
            loginDataDB.close();
            bundle.putString("mem_code", loginData.getCommunityId_Decode());
            if (MyVariable.deBugMode)
                Log.d(TAG, "20240622 etCommunityId=" + loginData.getCommunityId_Decode());
        } else {
            MemberDataDB memberDataDB = new MemberDataDB(this);
            MemberData current = memberDataDB.getCurrentMember();
            // Parameter receives the encoded member code here, while the URL and the bundle use
            // the decoded one.
            Parameter.setMemberCode(current.getMemberCode_Encode());
            urlDaily = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + current.getMemberCode_Decode() + "/" + BaseApplication.language;
            memberDataDB.close();
            bundle.putString("mem_code", current.getMemberCode_Decode());
            if (MyVariable.deBugMode)
                Log.d(TAG, "20240622 mem_code=" + current.getMemberCode_Decode());
        }

        Parameter.setUrlDaily(urlDaily);

        // When the session is finished, non-TOP variants open DailyTask directly and TOP shows the
        // finish dialog. When it is not finished, the course prompt is shown instead.
        if (Global.IsSpozFinish) {
            if (!Global.IsTOP) {
                goToCourses(bundle);
            } else {
                //goto topic
                showTOPFinishCourses();
            }
        } else {
            if (MyVariable.deBugMode) Log.d(TAG, "20240301 showDialog_Courses");
            showDialog_Courses(mConfig, bundle);
        }
    }

    /**
     * After the finish dialog is dismissed, TOP with no daily data posts a health record, and on
     * success fetches AI training days. A failed post is ignored.
     */
    public void showTOPFinishCourses() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " showTOPFinishCourses()");
        GameFinishDialog fd = new GameFinishDialog();
        fd.setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view) {
                GameFinishDialog.closeAlertDialog();
                // Runs only when Parameter holds no daily data entries and the variant is TOP.
                if (Parameter.getMaxDailyData() == 0 && Global.IsTOP) {
                    LoginDataDB loginDataDB = new LoginDataDB(BaseActivity.this);
                    LoginData loginData = loginDataDB.getData();
                    loginDataDB.close();
                    ApiConnection.healthPost(loginData.getCommunityId_Decode(), new ApiConnection.OnHealthPassport() {
                        @Override
                        public void onRequestSuccess() {
                            ApiConnection.get_ai_training_day("all", false, true, null);
                        }

                        @Override
                        public void onRequestFail(String syslog) {
                        }
                    });
                }
            }
        });
        GameFinishDialog.showDialog(this);
    }

    /**
     * Both buttons record today's date as the last course prompt. Next also opens DailyTask in
     * Loading state with the given bundle.
     */
    public void showDialog_Courses(final Config config, final Bundle bundleDailyTask) {
        GameNextDialog fd = new GameNextDialog();
        fd.setOnDialogCancelClickListener(new GameNextDialog.OnDialogCancelClickListener() {
            @Override
            public void onDialogClick(View view) {
                GameNextDialog.closeAlertDialog();
                config.setLAST_COURSES_ASK(MyVariable.GatDate());
            }
        });
        // set on the next click listener
        fd.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view) {
                config.setLAST_COURSES_ASK(MyVariable.GatDate());
                GameNextDialog.closeAlertDialog();
                setGoToTakeCourse(bundleDailyTask);
            }
        });
        // The listeners are registered before the show call. With no daily data, nothing is shown
        // and no date is recorded.
        if (MyVariable.deBugMode) Log.d(TAG, "20240301 Parameter.getMaxDailyData()=" + Parameter.getMaxDailyData());
        //如果daily_task_data的size>0 先跳marquee, 再直接跳課程
        if (Parameter.getMaxDailyData() > 0) {
            GameNextDialog.AutoShowDialog(this);
        }
    }

    /**
     * Like setGoToCourse, but it also marks the open as coming from SPOZ and passes the caller's
     * extras.
     */
    public void setGoToTakeCourse(Bundle bundle) {
        Parameter.setFromOtherAppOpen();
        Parameter.OpenBySPOZ(true);
        Intent intent = new Intent(this, DailyTask.class);
        intent.putExtras(bundle);
        intent.putExtra("Daily", Parameter.DailyState.Loading);
        startActivity(intent);
        finish();
    }

    /**
     * Non-cancelable confirm dialog. Cancel does nothing.
     */
    private void CloseAppDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warnings);
        builder.setMessage(R.string.IsCloseApp);
        builder.setCancelable(false);
        DialogInterface.OnClickListener RefreshClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirm acts only on the menu or logo page: it disconnects BLE, schedules the
                // process kill and finishes. On any other page the dialog simply closes.
                if (nowPageName == pageName.MenuActivity || nowPageName == pageName.LogoActivity) {
                    Global.DisconnectAllBLE();
                    new Handler().postDelayed(ForceCloseRun, ForceCloseSec);
                    BaseActivity.this.finish();//結束
                }
            }
        };

        builder.setPositiveButton(R.string.member_confirm, RefreshClick);

        DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        builder.setNegativeButton(R.string.member_cancel, CancelClick);

        final AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Logs available memory in MB and as a percentage.
     */
    public void showMemoryInfo() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " showMemoryInfo()");
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The long division runs before the conversion to double, so the result is whole
        // megabytes. 1572864000 bytes gives 1500.
        double availableMegs = mi.availMem / 1048576L; //available memory
        // The cast to double comes before the division, so the percentage keeps its fraction.
        double percentAvail = mi.availMem / (double) mi.totalMem * 100.0;// available memory percentage
        if (MyVariable.deBugMode)
            Log.d("MemoryInfo", "availableMegs:" + availableMegs + "  percentAvail:" + percentAvail);
    }


    //returns the courses of the free topic area.
    public ArrayList<RecommendedCoursesData> getFreeTopic() {
        // Builds entries for every video in the free topic area, each marked is_course "0". With
        // no free area, the list is empty.
        if (MyVariable.deBugMode) Log.d(TAG, TAG + "20250106 getFreeTopic()");
        ArrayList<RecommendedCoursesData> result = new ArrayList<>();
        TopicAreaDate freeTopicArea;
        {
            TopicAreaDB topicAreaDB = new TopicAreaDB(this);
            freeTopicArea = topicAreaDB.getFreeTopicArea();
            topicAreaDB.close();
        }
        // The order follows the area's video type list, then each type's group videos.
        if (freeTopicArea != null) {
            ArrayList<String> list;
            list = freeTopicArea.getString_Video_type_list();
            VideoDataDB videoDataDB = new VideoDataDB(this);
            GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(this);

            if (MyVariable.deBugMode)
                Log.d(TAG, TAG + "20250106 list size=" + list.size());

            // Each group video code is looked up in VideoDataDB to get its type and code.
            for (String video_type : list) {
                ArrayList<GroupVideoData> arrayList = groupVideoDataDB.getGroupVideoByType(video_type);
                for (GroupVideoData groupVideoData : arrayList) {
                    VideoData videoData = videoDataDB.getDataVideo(groupVideoData.getVideoCode());
                    RecommendedCoursesData recommendedCoursesData = new RecommendedCoursesData();
                    recommendedCoursesData.setVideo_type(videoData.getVideoType());
                    recommendedCoursesData.setVideo_code(String.valueOf(videoData.getVideoCode()));
                    recommendedCoursesData.setIs_course("0");
                    result.add(recommendedCoursesData);
                }
            }
            videoDataDB.close();
            groupVideoDataDB.close();
        }
        return result;
    }

    /**
     * Reads the bundled preset JSON and returns the videos of one randomly chosen daily training
     * set for the first "spoz" or "spoz_community" entry.
     */
    public ArrayList<RecommendedCoursesData> getRandomCourse() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " getRandomCourse()");
        ArrayList<RecommendedCoursesData> result = new ArrayList<>();
        //read the preset json resource.
        InputStream inputStream = getResources().openRawResource(R.raw.preset_spoz);
        // Any read or parse error is logged and the list collected so far is returned, which is
        // empty if the error came before the chosen set was parsed.
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();
            String jstr = builder.toString();
            JSONArray jsonArray1 = new JSONArray(jstr);
            JSONObject opis = jsonArray1.getJSONObject(0);
            JSONArray dataArray = opis.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject newObject = dataArray.getJSONObject(i);
                String app_name = newObject.getString("app_name");
                //find the spoz data, then pick one random daily training.
                if (app_name.contentEquals("spoz") || app_name.contentEquals("spoz_community")) {
                    JSONArray daily_training_list = newObject.getJSONArray("daily_training_list");
                    // Random index = floor(random x length); for example, length 4 and random 0.63
                    // give index 2. An empty list makes getJSONObject(0) throw, and the method
                    // returns an empty result.
                    JSONObject daily_training_treaming_count = daily_training_list.getJSONObject((int) (Math.random() * daily_training_list.length()));
                    JSONArray daily_training_data = daily_training_treaming_count.getJSONArray("daily_training_data");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<DailyData>>() {
                    }.getType();
                    ArrayList<DailyData> VideoCodeList;
                    VideoCodeList = gson.fromJson(daily_training_data.toString(), listType);
                    for (DailyData dailyData : VideoCodeList) {
                        RecommendedCoursesData recommendedCoursesData = new RecommendedCoursesData();
                        recommendedCoursesData.setVideo_type(dailyData.getVideoType());
                        recommendedCoursesData.setVideo_code(String.valueOf(dailyData.getVideoCode()));
                        recommendedCoursesData.setIs_course("0");
                        result.add(recommendedCoursesData);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            // The IO and JSON errors are only printed; callers get whatever was added before the
            // failure.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lighter exit than leaveApp: music may restart later, nothing kills the process, and billing
     * stays open. It finishes only this activity.
     */
    public void setCloseAndJumpOtherApp() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " setCloseAndJumpOtherApp()");
        IsCloseMusic = false;
        MyVariable.SpozStatus = 0;
        Global.DisconnectAllBLE();
        Parameter.clear();
        if (MyVariable.deBugMode) Log.d("kiko", "setOnHomePressedListener");
        System.gc();
        finish();
    }

    public boolean getCheckNetworkConnected() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " getCheckNetworkConnected()");
        return getNetworkState();
    }

    /**
     * Reports network availability. The TOP variant always reports true.
     */
    public boolean getNetworkState() {
        if (MyVariable.deBugMode)
            Log.d(TAG, TAG + " getNetworkState()");
        boolean IsNetWorkConnected = BaseUtils.isNetworkAvailable(this);
        if (Global.IsTOP) {
            //tv版本，不檢查網路有效，才能在無網路狀態下，執行裝置互動
            IsNetWorkConnected = true;
        }
        return IsNetWorkConnected;
    }

    /**
     * Maps Calendar's day-of-week to 1 for Monday through 7 for Sunday. For example,
     * Calendar.SUNDAY gives 7.
     */
    public int GetDate_DayOfWeekInMonth() {
        int result = 0;
        Calendar calendar = Calendar.getInstance();
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                result = 1;
                break;
            case Calendar.TUESDAY:
                result = 2;
                break;
            case Calendar.WEDNESDAY:
                result = 3;
                break;
            case Calendar.THURSDAY:
                result = 4;
                break;
            case Calendar.FRIDAY:
                result = 5;
                break;
            case Calendar.SATURDAY:
                result = 6;
                break;
            case Calendar.SUNDAY:
                result = 7;
                break;
        }
        return result;
    }

    /**
     * Generic type arguments are erased at runtime, so a wrong type fails with ClassCastException
     * where the caller uses the result, not here.
     */
    public static <T> T cast(Object obj) {
        // we use helper method so we just have one unsafe warning to deal with
        return (T) obj;
    }

    /**
     * Confirm closes the next-course dialog, opens MineDetectActivity, finishes this page and
     * enables Back navigation there. Cancel does nothing.
     */
    public void putNeedDetection(String string) {
        if (MyVariable.deBugMode) Log.d(TAG, TAG + " putNeedDetection()");
        DetectDialog.setShowNeedDetect(this, getString(R.string.detect_remind),
                string, new DetectDialog.OnDetectDialogClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean confirmClick) {
                        if (confirmClick) {
                            GameNextDialog.closeAlertDialog();
                            // go to detect page
                            startActivity(new Intent(BaseActivity.this, MineDetectActivity.class));
                            finish();
                            CanGoBackPage = true;
                        }
                    }
                });
    }

    /**
     * Shows the reminder once. It needs a closed daily task, a pending global flag and the config
     * switch on, and it clears the flag before showing.
     */
    public void setShowDetectDialog() {
        if (!Parameter.IsOpenDailyTask()) {
            if (Global.getNeedShowDetectToast()) {
                if (mConfig.getShowDetectToastDialog()) {
                    Global.setNeedShowDetectToast(false, Global.getDetectStringMessage());
                    putNeedDetection(Global.getDetectStringMessage());
                }
            }
        }
    }
}
