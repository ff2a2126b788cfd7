/*
 * Splash screen that decides where the app goes at launch. onCreate runs one-time database fixes
 * gated by Config flags and starts the CSV upload service. Each onStart registers a local receiver
 * and starts a version-check service, whose broadcast either shows an update or no-network dialog
 * or calls initParam. initParam waits TIME on a timer, or goes on at once after a return from
 * Wi-Fi settings; goNextPage then picks the guide or login page, and setGoNextPage may detour into
 * account synchronization or a SQL format update before launching that page and finishing. The
 * fields isToSettings, readyGoPAGE and IsDonnotCheck carry state between these callbacks.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.CSVFile;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.preferences.GuidePreferences;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;
import com.belnezo.spoz.service.CheckVersionIntentService;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.DownloadUtil;

public class LogoActivity extends BaseActivity {
    /**
     * Delay before auto-login in milliseconds: 300 * 10 = 3000, so the splash stays about three
     * seconds after a successful version check.
     */
    private static final int TIME = 300 * 10;

    /**
     * Debug trace view; it is hidden at the end of onCreate, but setDebugText still appends to it.
     */
    @BindView(R.id.loading_text)
    TextView debugText;
    @BindView(R.id.bg_ll)
    LinearLayout bg_ll;
    @BindView(R.id.bg_iv)
    ImageView bgIv;

    private IntentFilter intentFilterNew;
    AlertDialog noNetworkAlert;
    /**
     * Set when the user leaves for Wi-Fi settings from the no-network dialog; the next initParam
     * sees it, skips the timer and goes straight on, then clears it.
     */
    private boolean isToSettings;
    /**
     * Pending auto-login timer; cancelTimer clears it so at most one is scheduled and none fires
     * after onStop.
     */
    private Timer timer;
    private Intent mIntent;
    /**
     * Request code for the guide page, matched in onActivityResult.
     */
    private static final int REQUEST_GUIDE = 1002;
    private String topMACAddress = "";

    private LocalBroadcastManager mLocalBroadcastManager = null;
    /**
     * Handles the result broadcast of CheckVersionIntentService by its "states" extra:
     * "needUpdate" shows the update dialog only when Global.IsCheckPosition is true and otherwise
     * continues like "isNewest" into initParam; any other value is treated as a network failure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String states = intent.getStringExtra("states");
            if (MyVariable.deBugMode) Log.d("測試LogoOnReceive", "action=" + action);
            if (MyVariable.deBugMode) Log.d("測試LogoOnReceive", "states=" + states);
            if (states.equals("needUpdate")) {
                if (!Global.IsCheckPosition) {
                    initParam();
                } else {
                    showNeedUpdateAlert();
                }
            } else if (states.equals("isNewest")) {
                initParam();
            } else {
                showNoNetworkAlert();
            }

        }
    };
    AlertDialog needUpdateAlert;

    /**
     * Set after an account synchronization finishes, so the next setGoNextPage skips the member
     * and sync checks instead of asking again.
     */
    private boolean IsDonnotCheck = false;

    /**
     * Passed to the billing page as the "BillingState" extra when readyGoPAGE is TOP_Billing.
     */
    private Global.TOPBillingState topBillingState = Global.TOPBillingState.NONE;

    /**
     * Destination chosen by goNextPage or onActivityResult and read later by the delayed runnable
     * in setGoNextPage.
     */
    private enum ReadyGoPAGE {
        TOP_Billing, IDEABUS_Guide, IDEABUS_Login
    }

    private ReadyGoPAGE readyGoPAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyVariable.deBugMode) Log.d("LogoActivity", "20250106 onCreate()");
        setContentView(R.layout.activity_logo);
        ButterKnife.bind(this);
        DownloadUtil.closeResponseDownloadRequest = false;
        setPageName(pageName.LogoActivity);

        Parameter.IsFirstLoading = true;

        if (!Parameter.IsOpenDailyTask())
            MyVariable.isFirstOpenApp = true;

        Config config = Config.getInstance(this);
        // One-time migration: runs while the stored check level is below 17, applies the history
        // fix only for community builds that are not Community30, then stores 17 so later launches
        // skip it.
        if (config.getCheckDB() < 17) {

            if (Global.IsCommunity && !Global.IsCommunity30) {
                HistoryDataDB historyDataDB = new HistoryDataDB(this);
                historyDataDB.setFixData1();
                historyDataDB.close();
            }

            config.setCheckDB(17);
        }

        // Runs only while the flag is unset; the flag is written before the loop, so this block is
        // not entered again on a later launch even if the loop fails.
        if (config.getFixHistorySQL().contentEquals("")) {
            config.setFixHistorySQL("1");
            HistoryDataDB historyDataDB = new HistoryDataDB(this);
            ArrayList<HistoryData> history = historyDataDB.getDataWhere("start_time=?", new String[]{""}); //歷史資料
            for (HistoryData newData : history) {
                newData.setStartTime("");
                historyDataDB.updateDataStartTime(newData);
            }
            historyDataDB.close();
        }

        // The upload service is started, with an empty pending list and an empty "RawDataList"
        // extra, only when read/write permission is held.
        if (getHaveReadWritePermissions()) {
            mIntent = new Intent(this, UploadCSVFilesIntentService.class);
            UploadCSVFilesIntentService.putWaitUploadCSF(new ArrayList<>());
            mIntent.putExtra("RawDataList", new ArrayList<>());
            startService(mIntent);
        }

        // Non-community builds fill the global recommended-topic lists here, before any later page
        // is opened.
        if (!Global.IsCommunity) {
            Global.freeRandomRecommendedList = getFreeTopic();
            Global.defaultRandomRecommendedList = getRandomCourse();
        }
        debugText.setVisibility(View.GONE);
    }

    /**
     * Builds one CSV file per member returned for the fixed account value and logs progress as
     * t/totle, e.g. 1/3, 2/3, 3/3 for three members.
     */
    private void setBuildCSV() {
        MemberDataDB dataDB = new MemberDataDB(this);
        ArrayList<MemberData> users = dataDB.getDataByAccount("HSX8jmJIEUNpLe/YjlVUyg==");
        int t = 1;

        int totle = users.size();
        for (MemberData item : users) {
            CSVFile csvFile = new CSVFile();
            csvFile.setActivity(this);
            csvFile.buildFile(item.getMemberId(), item.getName_Decode(), item);
            Log.d("SPOZ", "呼叫建制" + t + "/" + totle);
            t++;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initAPI();
    }

    @Override
    protected void onStop() {
        // Stops the timer and the receiver and dismisses dialogs, so nothing navigates while the
        // activity is hidden; onStart rebuilds the receiver and the check.
        super.onStop();
        cancelTimer();
        if (mLocalBroadcastManager != null && receiver != null)
            mLocalBroadcastManager.unregisterReceiver(receiver);

        if (needUpdateAlert != null)
            needUpdateAlert.dismiss();
        if (noNetworkAlert != null)
            noNetworkAlert.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            if (mLocalBroadcastManager != null)
                mLocalBroadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
        MyAlert.closeAlertDialog();
    }

    @Override
    protected void initParam() {
        if (MyVariable.deBugMode) Log.d("1213", "logoAct initParam");
        MemberDataDB memberDataDB = new MemberDataDB(this);
        memberDataDB.initGuestMember();
        memberDataDB.close();
        if (isToSettings) {
            if (MyVariable.deBugMode) Log.d("lulu", "isToSettings:" + isToSettings);
            goNextPage();
        } else {
            startTimer();
        }
        isToSettings = false;

        if (MyVariable.tapiaMode)
            TapiaLogin();
    }

    /***********************/
    /**
     * API
     **/
    private void initAPI() {
        // The receiver is registered before the service starts so its result broadcast is not
        // missed; the application context gives the app-wide LocalBroadcastManager instance.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        intentFilterNew = new IntentFilter();
        intentFilterNew.addAction("CheckVersionIntentService");
        mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
        mIntent = new Intent(this, CheckVersionIntentService.class);
        startService(mIntent);
        // If a launch intent exists for that package, Global.IsCheckPosition is cleared and a
        // "needUpdate" result goes on to initParam instead of the update dialog; otherwise the
        // flag keeps its value and only build info is logged. The receiver runs later on the main
        // thread, after this method has returned.
        final PackageManager pm = getPackageManager();
        if (pm.getLaunchIntentForPackage("a.i.taiwantable") != null)
            Global.IsCheckPosition = false;
        else {
            String release = Build.VERSION.RELEASE;
            if (MyVariable.deBugMode)
                Log.d("LuLu", "RELEASE:" + release + "    SDK:" + Build.VERSION.SDK + "    SECURITY_PATCH:" + Build.VERSION.SECURITY_PATCH);
        }
    }

    /*************************/
    /**
     * Timer
     **/
    private void startTimer() {
        // Cancels any earlier timer first, so repeated initParam calls leave only one pending
        // auto-login.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own background thread, so navigation is posted
                // back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        executeAutoLogin();
                    }
                });
            }
        }, TIME);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void executeAutoLogin() {
        // Connectivity is checked again when the timer fires; when offline, the no-network dialog
        // is shown instead of navigating.
        if (getCheckNetworkConnected()) {
            if (MyVariable.deBugMode) Log.d("lulu", "executeAutoLogin");
            goNextPage();
        } else {
            showNoNetworkAlert();
        }
    }

    private void goNextPage() {
        // TOP and OTT builds start the video download service with DownloadWhat 1 and clear
        // isAccountNotSame, so for them the guide test below depends only on the guide preference.
        if(Global.IsTOP || Global.IsOTT) {
            Parameter.isAccountNotSame = false;
            Intent intent = new Intent(this, AllVideoDownloadService.class);
            intent.putExtra("DownloadWhat", 1);
            startService(intent);
        }

        // The guide page is chosen only when it is still due and the account matches; in every
        // other case the login page is chosen.
        if (GuidePreferences.isOpenGuide(this) && ! Parameter.isAccountNotSame) {
            setDebugText("出發去導覽頁面");
            readyGoPAGE = ReadyGoPAGE.IDEABUS_Guide;
            setGoNextPage();
        } else {
            if (MyVariable.deBugMode) Log.d("lulu", "LogoActivity goNextPage");
            setDebugText("出發去主頁面");
            readyGoPAGE = ReadyGoPAGE.IDEABUS_Login;
            setGoNextPage();
        }
    }

    @Override
    public void setAccountSynchronizeFinish() {
            MyAlert.showAccountSynchronizeFinish(this, getResources().getString(R.string.textAccountSynchronizingFinishTitle),
                    getResources().getString(R.string.textAccountSynchronizingFinishMsg));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, boolean isOKButton) {
                Parameter.isGoCourse = true;
                IsDonnotCheck = true;
                setGoNextPage();
            }
        });
    }

    @Override
    public void setAccountSynchronizeFail() {
        MyAlert.showAccountNeedSynchronize(this, getResources().getString(R.string.textAccountSynchronizingFailTitle),
                getResources().getString(R.string.textAccountSynchronizingFailMsg));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {

            @Override
            public void onDialogClick(View view, boolean isOKButton) {
                if (isOKButton) {
                    // Current time in whole seconds as text, e.g. 1234567 ms becomes "1234".
                    String updateTime = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
                    LoginData loginData = new LoginData(Parameter.getAccount(), "", "",
                            "", updateTime);
                    getSystemTable.setLogoPageAskSynchronize(LogoActivity.this, loginData);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Last step before leaving. The account checks apply only when processExtraData() returns true
     * outside TOP/OTT builds and no sync has just finished. A mismatched account, unless it equals
     * the fixed value compared below, starts synchronization and returns, and the sync callbacks
     * call this method again. A matching account makes the member for Parameter.getMemCode()
     * current when that member exists.
     */
    public void setGoNextPage() {
        if (processExtraData() && !Global.IsOTT && !Global.IsTOP && !IsDonnotCheck) {
            if (Parameter.isAccountNotSame) {
                if (!Parameter.getAccount().contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==")) {
                    String updateTime = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
                    LoginData loginData = new LoginData(Parameter.getAccount(), "", "",
                            "", updateTime);
                    getSystemTable.setLogoPageAskSynchronize(this, loginData);
                    return;
                }
            } else {
                //切換至APP指定的會員
                MemberDataDB database = new MemberDataDB(this);
                MemberData memberData = database.getMember(Parameter.getMemCode());
                if (memberData != null) {
                    Parameter.isGoCourse = true;
                    Global.IsSpozFinish = false;
                    database.setCurrent(memberData);
                }
                database.close();
            }
        }

        Config config = Config.getInstance(this);

        // With a SQL version below 1 and stored topics present, the SQLUpdateFormat page takes
        // over and this page finishes; with no topics there is nothing to convert, so the version
        // is set to 16 and later launches skip this check.
        if (config.getUpdateSQLVersion() < 1) {
            TopicAreaDB topicAreaDB = new TopicAreaDB(this);
            int FriendModifyTime = topicAreaDB.getAllTopicSize().size();
            topicAreaDB.close();
            if (FriendModifyTime > 0) {
                startActivity(new Intent(this, SQLUpdateFormat.class));
                finish();
                return;
            } else {
                config.setUpdateSQLVersion(16);
            }
        }


        setDebugText("5秒後前往下一個頁面");
        // Navigation is posted 100 ms later on a Handler bound to this thread's looper; each case
        // finishes this page so Back does not return to the splash.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (readyGoPAGE) {
                    case IDEABUS_Guide:
                        startActivityForResult(new Intent(LogoActivity.this, GuideActivity.class), REQUEST_GUIDE);
                        finish();
                        break;
                    case IDEABUS_Login:
                        startActivity(new Intent(LogoActivity.this, LoginActivity.class));
                        finish();
                        break;
                    case TOP_Billing:
                        Intent intent = new Intent(LogoActivity.this, SPOZBillingTOPActivity.class);
                        intent.putExtra("BillingState", topBillingState);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        }, 100L);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GUIDE:
                if (resultCode == RESULT_OK) {
                    GuidePreferences.setReadGuide(LogoActivity.this);
                    readyGoPAGE = ReadyGoPAGE.IDEABUS_Login;
                    setGoNextPage();
                }
                break;
        }
    }

    /**
     * Does nothing while finishing. In simplified style it skips the dialog and moves on offline.
     * Otherwise a non-cancelable dialog blocks going back (CanGoBackPage false) until a choice:
     * Skip continues offline, Yes opens Wi-Fi settings and sets isToSettings so the version check
     * on the next onStart resumes without the timer.
     */
    private void showNoNetworkAlert() {
        if (!isFinishing()) {
            if (getConfig().getSimplifyStyle()) {
                goNextPage();
            } else {
                CanGoBackPage = false;
                noNetworkAlert = new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.please_connect_to_the_internet))
                        .setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                noNetworkAlert.cancel();
                                CanGoBackPage = true;
                                goNextPage();
                            }
                        })
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                noNetworkAlert.cancel();
                                CanGoBackPage = true;
                                isToSettings = true;
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                        .show();
                // Key handling for remote or keyboard use: Back acts as Skip, Enter or D-pad
                // center acts as Yes, and the event is then passed to the activity's onKeyDown;
                // other keys return false for default handling.
                noNetworkAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            noNetworkAlert.cancel();
                            CanGoBackPage = true;
                            goNextPage();
                            return LogoActivity.this.onKeyDown(keyCode, event);
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            noNetworkAlert.cancel();
                            CanGoBackPage = true;
                            isToSettings = true;
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            return LogoActivity.this.onKeyDown(keyCode, event);
                        } else {
                            return false;
                        }
                    }
                });
            }

        }
    }

    /**
     * Non-cancelable update dialog: Cancel closes the splash, and Yes opens the store listing for
     * this package, using the web page when no app handles the market scheme; Back and Enter/D-pad
     * center mirror the two buttons.
     */
    private void showNeedUpdateAlert() {
        if (!isFinishing()) {
            CanGoBackPage = false;
            needUpdateAlert = new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.please_update_your_app))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CanGoBackPage = true;
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CanGoBackPage = true;
                            final String appName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                            }
                        }
                    })
                    .show();
            needUpdateAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        needUpdateAlert.cancel();
                        CanGoBackPage = true;
                        finish();
                        return LogoActivity.this.onKeyDown(keyCode, event);
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        needUpdateAlert.cancel();
                        CanGoBackPage = true;
                        final String appName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                        }
                        return LogoActivity.this.onKeyDown(keyCode, event);
                    } else
                        return false;
                }
            });
        }
    }

    /**
     * Appends one line under the existing text; the view is hidden after onCreate, so this only
     * keeps a trace.
     */
    public void setDebugText(String debugString) {
        debugString = debugText.getText() + "\n" + debugString;
        debugText.setText(debugString);
    }

    /**
     * tapia，登入
     */
    private void TapiaLogin() {
    }

}
