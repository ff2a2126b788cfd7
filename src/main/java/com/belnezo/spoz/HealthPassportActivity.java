/*
 * Shows a member's health passport or daily report in a WebView and turns the page's links into
 * file downloads, exercise launches or training sessions. onCreate picks the page type from the
 * intent and builds the URL, then initParam asks for storage permission and setWebView installs a
 * client that intercepts navigation, a download listener and a chrome client that serves file
 * uploads. A start-training link runs through GoGame and checkVideoHaveDownload, which syncs
 * missing video types one at a time through downloadVideo and myHandler and then opens the
 * Bluetooth screen with the queued videos through goBluetooth. Progress through the day's exercise
 * list lives in the static Parameter class, and a static progress dialog and a static download
 * list are shared by all the callbacks. The back arrow and setBackPageClick walk the WebView
 * history before leaving the page.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.ActivateDialog;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.ProgressBarHelper;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.DownloaderFile;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.StringAnalysis;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.CustomWebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import util.DownloadUtil;

/**
 * Relies on BaseActivity for setPageName, CanGoBackPage, initParam and the setBackPageClick hook
 * it overrides below.
 */
public class HealthPassportActivity extends BaseActivity {
    private String TAG = "LuLu";

    /**
     * 記錄下載的URL
     */
    private String url_download;
    /**
     * With url_download, holds the download parameters written by setDepositParam; the download
     * listener passes its own values straight to the downloaders and does not read these.
     */
    private String contentDisposition;
    private String mimeType;

    @BindView(R.id.web_hp)
    CustomWebView webView;
    /**
     * URL of the last ordinary page or report action loaded; when training starts it is stored
     * with Parameter.setUrlDaily, and openApp later passes that stored value to the external app
     * as the "url" extra.
     */
    private String nowURL_ = "";
    private String memString = "";
    /**
     * This default is always replaced in onCreate, because both branches of the page-type switch
     * assign url before initParam loads it.
     */
    private String url = "http://webhost.example/spoz/login/member_profile/member_code/app_name/language/";
    @BindView(R.id.progressBar_ll)
    LinearLayout progressBarLl;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressBar_tv)
    TextView progressBarTv;
    @BindView(R.id.back_hp)
    ImageView backHP;
    @BindView(R.id.webTitle)
    TextView webTitle;

    /**
     * Passed to the course-table CSV writer when an exercise has to be prepared for a local run.
     */
    private Config myConfig;

    /**
     * Created lazily by downloadVideo and handed to ShareCommonAPI.synchronizeVideoData;
     * completion, failure and onDestroy each cancel it and set it to null, so the next download
     * starts with a fresh Timer.
     */
    private Timer timer;
    private String myAccount = "";
    /**
     * While true, onPageFinished leaves the progress dialog open.
     */
    private boolean isCancelLoading;
    /**
     * Request code of every chooser launched from the chrome client; onActivityResult reads picked
     * files only when the request code equals this and the result is RESULT_OK.
     */
    private static final int FCR = 1;
    private ValueCallback<Uri> mUM;
    /**
     * Pending callback from onShowFileChooser. It has to be answered once, with URIs or with null,
     * so both onShowFileChooser and onActivityResult deliver a value to it and then drop it.
     */
    private ValueCallback<Uri[]> mUMA;
    /**
     * file: URI of the photo file the camera intent was told to write into, used as the picked
     * file when the chooser returns no data Intent.
     */
    private String mCM;

    /**
     * Static, so a single progress dialog is shared across instances; showDialog creates it only
     * while it is null, and closeDialog dismisses it and sets it back to null, which onDestroy
     * also does.
     */
    private static Dialog dialog = null;

    /**
     * 記錄目前要下載的影片
     */
    private static ArrayList<DailyData> needDownloadItem = new ArrayList<>();
    /**
     * Request code that onActivityResult treats as the return from the all-files-access settings
     * screen rather than as a file chooser result.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_WRITE = 1003;

    /**
     * 紀錄目前網頁的狀態
     */
    enum WebState {HealthPassport, DailyReport}

    ;

    /**
     * Switched to DailyReport by getWebViewType before the URL is built; it chooses the URL
     * template, the link rules in shouldOverrideUrlLoading and where the back handlers go.
     */
    private WebState nowWebState = WebState.HealthPassport;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the storage settings screen: on API 30 and above it re-prompts while the
        // app still lacks all-files access; below API 30 this branch does nothing.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_WRITE) {
            //Android 11(API-level 30) 以上的權限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                    showAskDialog();
                }
            }
        } else {
            // Any other request counts as a file chooser result. results stays null for a cancel,
            // a different request code or an empty answer, and null tells the WebView that nothing
            // was picked.
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (requestCode == FCR) {
                    if (null == mUMA) {
                        return;
                    }
                    // A camera capture written to EXTRA_OUTPUT returns without a data Intent, so
                    // the photo path prepared in onShowFileChooser stands in as the result.
                    if (data == null) {
                        //Capture Photo if no image available
                        if (mCM != null) {
                            results = new Uri[]{Uri.parse(mCM)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }
            // The callback is answered and cleared on every path that gets here, which lets the
            // page open a chooser again.
            if (mUMA != null) {
                mUMA.onReceiveValue(results);
            }
            mUMA = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_passport);
        // Language segment appended to the page URL, read from a string resource so it follows the
        // app's locale.
        String webLang = this.getResources().getString(R.string.language);
        // Views must be bound before getWebViewType writes the title text.
        ButterKnife.bind(this);
        setPageName(pageName.HealthPassportActivity);

        Bundle bundle = getIntent().getExtras();
        CanGoBackPage = true;

        myConfig = Config.getInstance(this);
        // The account is read once here and later encrypted into every command-link analysis in
        // shouldOverrideUrlLoading.
        LoginDataDB Db = new LoginDataDB(HealthPassportActivity.this);
        myAccount = Db.getData().getAccount_Decode();
        Db.close();

        // Must run before the switch below, because it is the call that sets nowWebState for a
        // daily report.
        getWebViewType();
        String str_memcode;
        // Type 1 carries the member code under mem_code; any other Type value reads member_id
        // instead.
        if(bundle.getInt("Type") == 1) {
            str_memcode = bundle.getString("mem_code");
        } else {
            str_memcode = bundle.getString("member_id");
        }
        switch (nowWebState) {
            case DailyReport: {
                // Month falls back to MyVariable.GatDate() and fills both the start and the end
                // slot: with Month M, code C and language L, the URL ends in /web/M/M/C/L.
                String Month = bundle.getString("date_st");
                if (Month == null)
                    Month = MyVariable.GatDate();
                url = getString(R.string.api_url) + "/spoz/login/member_daily_report/web/start_date/end_date/";
                url += str_memcode + "/" + webLang;
                url = url.replace("start_date", Month).replace("end_date", Month);
                break;
            }

            // With the default page type, member code C and language L give a URL ending in
            // /member_profile/C/spoz/L.
            case HealthPassport:
            default:
                url = getString(R.string.api_url) + "/spoz/login/member_profile/";
                url += str_memcode + "/spoz/" + webLang;
                break;
        }
        initParam();
    }

    @Override
    protected void initParam() {
        // When Global.IsTOP is false, the back arrow is taken out of focus navigation.
        if (!Global.IsTOP) {
            backHP.setFocusableInTouchMode(false);
            backHP.setFocusable(false);
        }

        // Permission is requested without waiting for the answer; setWebView runs straight away
        // either way.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
        setWebView();
    }

    /**
     * 判斷要開啟的網頁
     */
    private void getWebViewType() {
        // The page defaults to the health passport when the extra is absent.
        if (getIntent().getBooleanExtra("IsHealthPassport", true)) {
            webTitle.setText(R.string.HealthPassport);
        } else {
            nowWebState = WebState.DailyReport;
            webTitle.setText(R.string.daily_report);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        if (MyVariable.deBugMode) Log.d("測試setWebView", "url=" + url);
        // Compatibility mode lets a page served over https load some plain-http content.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The progress dialog is shown before loading and closed in onPageFinished or on the
        // interception paths below.
        showDialog();
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);  //顯示縮放工具
        webSettings.setDisplayZoomControls(false);  //隱藏系統內建縮放工具
        webView.setWebViewClient(new WebViewClient() {
            // Each intercepted navigation first shows the progress dialog. The return value tells
            // the WebView whether the app handled the link (true) or the WebView should load it
            // itself (false); here it depends on whether the platform is below API 26.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showDialog();
                if (nowWebState == WebState.DailyReport) {
                    String[] ParamstringArray = url.split("/");
                    url = Uri.decode(url);
                    if (ParamstringArray.length > 6) {
                        switch (ParamstringArray[5]) {
                            case "download_member_profile_pdf":
                            case "download_member_profile_xls":
                            case "member_monthly_report":
                            case "member_daily_report":
                                // Report and export actions are shown in a toast, recorded in
                                // nowURL_ and loaded in place.
                                Toast.makeText(HealthPassportActivity.this, R.string.daily_report_download, Toast.LENGTH_SHORT).show();
                                nowURL_ = url;
                                view.loadUrl(url);
                                break;
                            default:
                                // Any other action is refused: the dialog closes and a toast says
                                // it is not supported.
                                closeDialog();
                                Toast.makeText(HealthPassportActivity.this, R.string.daily_report_not_support, Toast.LENGTH_SHORT).show();
                                return Build.VERSION.SDK_INT >= 26;
                        }
                    }
                } else {
                    // Links that start with "com" carry exercise commands; any other link is an
                    // ordinary page that is recorded in nowURL_ and loaded.
                    if (url.substring(0, 3).contentEquals("com")) {
                        // With Global.IsCommunity30 set, command links are not analysed at all.
                        if (Global.IsCommunity30) {
                            return Build.VERSION.SDK_INT < 26;
                        }
                        String[] ParamStringArray = url.split("//");
                        if (ParamStringArray.length > 0) {
                            url = Uri.decode(url);
                            // StringAnalysis builds an AIExerciseObject from the split link, the
                            // decoded link and the encrypted account, and its flags choose one of
                            // three outcomes: start training, run one exercise, or load the link.
                            AIExerciseObject aiExerciseObject = StringAnalysis.getAnalysisText(ParamStringArray, url, ApiEncrypt.encryptData(myAccount));
                            // Starting training shows the overlay, stores the current page as the
                            // daily URL and hands off to GoGame; with no pending daily item it
                            // just hides the overlay and the dialog.
                            if (aiExerciseObject.StartTraining) {//開始訓練
                                setProgressBar("");
                                if (Parameter.haveNextDailyData()) {
                                    Parameter.setUrlDaily(nowURL_);
                                    GoGame();
                                } else {
                                    setHiddenProgressBar();
                                    closeDialog();
                                }
                            } else {
                                if (aiExerciseObject.isTraining) {
                                    // For spoz_type 1 or 2 the exercise runs in the external app
                                    // named by the object's package. Otherwise a course-table CSV
                                    // is written, but only when getHaveReadWritePermissions
                                    // reports access. Either failure opens gotoOtherMachineDoing
                                    // with its reason.
                                    if (Global.spoz_type == 2 || Global.spoz_type == 1) {
                                        if (!openApp(HealthPassportActivity.this, aiExerciseObject.packageName, aiExerciseObject.json)) {
                                            gotoOtherMachineDoing(aiExerciseObject, "環境沒安裝這APP");
                                        }
                                    } else {
                                        if (getHaveReadWritePermissions()) {
                                            if (!getSystemTable.writeGoToCourseTableCSV(HealthPassportActivity.this, aiExerciseObject, myConfig)) {
                                                gotoOtherMachineDoing(aiExerciseObject, getSystemTable.getErrorMessage());
                                            }
                                        }
                                    }
                                    closeDialog();
                                    return Build.VERSION.SDK_INT >= 26;
                                } else {
                                    //If have nothing do
                                    view.loadUrl(url);
                                }
                            }
                        }
                    } else {
                        nowURL_ = url;
                        view.loadUrl(url);
                    }
                }
                return Build.VERSION.SDK_INT < 26;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Unless isCancelLoading is set, the dialog opened for the navigation closes once
                // the page finishes.
                if (!isCancelLoading) {
                    closeDialog();
                }
            }
        });
        // Parameters follow DownloadListener: s is the URL, s1 the user agent, s2 the
        // Content-Disposition, s3 the MIME type and l the content length.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                showDialog();
                // The undecoded URL is kept for the request itself; the decoded copy only feeds
                // the file-name guess.
                final String rawUrl = s;
                s = Uri.decode(s);      //亂碼處理
                // Below API 29 the file goes to DownloaderFile. From API 29 it is queued with the
                // system DownloadManager into the public Downloads folder, and the success toast
                // appears as soon as it is queued, not when it finishes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    closeDialog();
                    downloadBySystem(rawUrl, s2, s3);
                } else {
                    //Android 10之後需要透過系統DownloadManager來下載
                    String fileName = URLUtil.guessFileName(s, s2, s3);

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(rawUrl));
                    request.setTitle(fileName);
                    request.setMimeType(s3);
                    request.allowScanningByMediaScanner();
                    request.setAllowedOverMetered(true);
                    // The notification stays visible while the file downloads and after it
                    // completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    // Get download service and enqueue file
                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    manager.enqueue(request);
                    closeDialog();
                    Toast.makeText(HealthPassportActivity.this, getString(R.string.downloadSucess) + fileName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true suppresses the WebView's own alert dialog; page alerts are only
            // logged, and only in debug mode.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (MyVariable.deBugMode) Log.d(TAG, "url:" + url);
                if (MyVariable.deBugMode) Log.d(TAG, "message:" + message);
                if (MyVariable.deBugMode) Log.d(TAG, result.toString());
                return true;
            }

            // Older chooser entry points: each one stores its callback in mUM and opens a generic
            // picker for any type of content with request code FCR.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUM = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUM = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FCR);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUM = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);

            }

            // The chooser offers a generic content picker and, when a camera app exists and a
            // photo file can be created, a camera capture into that file. Returning true means the
            // callback will be answered later, from onActivityResult.
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null before
                // the new one replaces it.
                if (mUMA != null) {
                    mUMA.onReceiveValue(null);
                }
                mUMA = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is only built when some activity can handle the capture
                // intent.
                if (takePictureIntent.resolveActivity(HealthPassportActivity.this.getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCM);
                    } catch (IOException ex) {
                        if (MyVariable.deBugMode) Log.e(TAG, "Image file creation failed", ex);
                    }
                    // Without a file to write to, the camera option is dropped and only the
                    // content picker remains.
                    if (photoFile != null) {
                        mCM = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent intentContent = new Intent(Intent.ACTION_GET_CONTENT);
                intentContent.addCategory(Intent.CATEGORY_OPENABLE);
                intentContent.setType("*/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intentContent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, FCR);
                return true;
            }
        });
    }

    /**
     * Creates an empty JPEG in the public Pictures folder named img_ plus a yyyyMMdd_HHmmss time
     * stamp and an underscore; createTempFile adds a unique suffix, so two captures in the same
     * second get different files. An IOException goes to the caller.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * 載入新的內容(下載檔案)時讓使用者等待
     */
    private void setPrepare() {
        Toast.makeText(this, getString(R.string.downloadWait), Toast.LENGTH_SHORT).show();
    }

    /**
     * 詢問使用者權限
     */
    private void showAskDialog() {
        // Shows the app's permission dialog; its positive button passes the stored download fields
        // to setDepositParam.
        ActivateDialog.showAskPermissions(this);
        ActivateDialog.setOnDialogPermissionsClickListener(new ActivateDialog.OnDialogPermissionsClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialog, int which) {
                //系統設定
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    setDepositParam(url_download, contentDisposition, mimeType);
                }
            }
        });
    }

    /**
     * 記錄下載參數(以備重試儲存時使用)
     *
     * @param _url                _URL
     * @param _contentDisposition _contentDisposition
     * @param _mimetype           _mimetype
     */
    private void setDepositParam(String _url, String _contentDisposition, String _mimetype) {
        url_download = _url;
        contentDisposition = _contentDisposition;
        mimeType = _mimetype;
    }

    /**
     * 使用系統內建下載器下載
     */
    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        // Closes the progress dialog and passes the URL, Content-Disposition and MIME type, in
        // that order, to a new DownloaderFile through execute.
        Toast.makeText(HealthPassportActivity.this, getString(R.string.downloadStart), Toast.LENGTH_SHORT).show();
        closeDialog();
        new DownloaderFile().execute(url, contentDisposition, mimeType);
    }

    private void showReadWritePermissions() {
    }

    /**
     * The back arrow first steps back through WebView history. Only from the first page does it
     * leave: the passport opens ProfileCommunityActivity when spoz_type is 3 or 4 and
     * ProfileActivity otherwise, while a daily report simply finishes.
     */
    @OnClick(R.id.back_hp)
    public void onViewClicked(View view) {
        if (webView.canGoBack()) {
            showDialog();
            webView.goBack();
        } else {
            switch (nowWebState) {
                case HealthPassport: {
                    if (Global.spoz_type == 3 || Global.spoz_type == 4) {
                        Intent intent = new Intent(this, ProfileCommunityActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ProfileActivity.class);
                        startActivity(intent);
                    }
                    finish();
                    break;
                }
                case DailyReport:
                default: {
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Applies the same rules as the back arrow to BaseActivity's back hook.
     */
    @Override
    public void setBackPageClick() {
        if (webView.canGoBack()) {
            showDialog();
            webView.goBack();
        } else {
            switch (nowWebState) {
                case HealthPassport: {
                    if (Global.spoz_type == 3 || Global.spoz_type == 4) {
                        Intent intent = new Intent(this, ProfileCommunityActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ProfileActivity.class);
                        startActivity(intent);
                    }
                    finish();
                    break;
                }
                case DailyReport:
                default: {
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Clears the collected sound titles, so the titles gathered while goBluetooth builds its list
     * belong to this run, then checks the videos only while Parameter still has a next daily item.
     */
    public void GoGame() {
        Parameter.clearSoundTitleName();
        if (Parameter.haveNextDailyData()) {
            checkVideoHaveDownload();
        } else {
            setHiddenProgressBar();
        }
    }

    /**
     * 開啟第三方App
     **/
    public boolean openApp(Context context, String PackageName, String ParameterString) {
        // Returns false when the package has no launch intent or cannot be started. On success it
        // passes the exercise JSON as "data" and the stored daily URL as "url", then finishes this
        // activity.
        PackageManager packageManager = context.getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(PackageName);
            if (intent == null) {
                return false;
            } else {
                //自訂參數
                intent.putExtra("data", ParameterString);
                intent.putExtra("url", Parameter.getUrlDaily());
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intent);
                finish();
                return true;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Explains that the exercise cannot run here and names a machine: KIND selects one of three
     * machine labels, or an empty one when none matches, which replaces the %1$d token in the
     * gotoOtherMachine string as plain text and is added below description on a new line. The
     * dialog cannot be cancelled by the system; its button, Back, Enter and D-pad centre each
     * cancel it and close the progress dialog, and the keys are then passed to onKeyDown.
     */
    public void gotoOtherMachineDoing(AIExerciseObject exerciseObject, String description) {
        String machine = "";
        if (exerciseObject.KIND == Parameter.ideaBus.brainrich_community || exerciseObject.KIND == Parameter.ideaBus.brainrich) {
            machine = getResources().getString(R.string.BrainRichMachine);
        } else if (exerciseObject.KIND == Parameter.ideaBus.soda) {
            machine = getResources().getString(R.string.SODAMachine);
        } else if (exerciseObject.KIND == Parameter.ideaBus.me_soda_community || exerciseObject.KIND == Parameter.ideaBus.me_soda) {
            machine = getResources().getString(R.string.MeSODAMachine);
        }

        if (MyVariable.deBugMode) {
            Log.d("測試0908", "page=" + MyVariable.NowActivity + "gotoOtherMachineDoing");
        }
        description += "\n" + getResources().getString(R.string.gotoOtherMachine).replace("%1$d", machine);
        AlertDialog.Builder alertdialog;

        alertdialog = new AlertDialog.Builder(this);
        // Created before the listeners so they can capture it as a final local.
        final AlertDialog alertDialog = alertdialog.create();

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_daily2, null);
        TextView message = view.findViewById(R.id.dialog_message);
        message.setText(description);
        TextView textView = view.findViewById(R.id.dialog_goNext);
        textView.setText(R.string.Daily_Next_OK);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                closeDialog();
            }
        });

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    closeDialog();
                    return onKeyDown(keyCode, event);
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    alertDialog.cancel();
                    closeDialog();
                    return onKeyDown(keyCode, event);
                }
                return false;
            }
        });
    }

    /**
     * Creates the progress dialog only when none exists, so several navigations in a row do not
     * stack dialogs; pressing back on it dismisses it and runs onBackPressed.
     */
    private void showDialog() {
        if (dialog != null) {
            if (MyVariable.deBugMode) Log.d("LuLu", "Dialog is null");
            return;
        }
        dialog = ProgressBarHelper.showProgressDialog(HealthPassportActivity.this, new ProgressBarHelper.OnBackPressedListener() {
            @Override
            public void onBackPressedCancel(Dialog dialog) {
                ProgressBarHelper.dismissProgressDialog(dialog);
                onBackPressed();
            }
        });
    }

    /**
     * Does nothing when no dialog is showing; setting the field to null lets the next showDialog
     * create a new one.
     */
    private void closeDialog() {
        if (dialog != null) {
            ProgressBarHelper.dismissProgressDialog(dialog);
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a running video-sync timer and dismisses the static dialog, so neither outlives
        // this activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        closeDialog();
    }

    /**
     * Shows the inline download overlay with the given text; setting a click listener, even a null
     * one, makes the layout clickable, so it takes the touches meant for the page beneath it.
     */
    public void setProgressBar(String str) {
        if (MyVariable.deBugMode) Log.d(TAG, "1221 setProgressBar");
        progressBarLl.setVisibility(View.VISIBLE);
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.VISIBLE);
        progressBarTv.setText(str);
    }

    /**
     * Hides the overlay and clears its text when the download or training path ends or fails.
     */
    public void setHiddenProgressBar() {
        if (MyVariable.deBugMode) Log.d(TAG, "1221 setHiddenProgressBar");
        progressBarLl.setVisibility(View.GONE);
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.GONE);
        progressBarTv.setText("");
    }

    /**
     * 檢查是否有下載影片
     */
    private void checkVideoHaveDownload() {
        // Resets the flag that allows one failure alert per run and replaces the shared download
        // list before scanning.
        ShowAlert = false;
        needDownloadItem = new ArrayList<>();
        // With no daily items the method returns without touching the tables or starting anything.
        int max = Parameter.getMaxDailyData();
        if (max > 0) {
            VideoNameDB videoNameDb = new VideoNameDB(this);
            VideoDataDB videoDataDb = new VideoDataDB(HealthPassportActivity.this);
            String language = BaseApplication.song_language;
            ArrayList<DailyData> nowDailyData = Parameter.getDailyData();
            for (int index = 0; index < max; index++) {
                DailyData dailyData = nowDailyData.get(index);
                // Each item takes its difficulty and length from the local video table when the
                // video is known there.
                VideoData videoData = videoDataDb.getData(dailyData.getVideoCode());
                if (videoData != null) {
                    dailyData.setDifficulty(videoData.getDifficulty());
                    dailyData.setVideoTime(videoData.getVideoTime());
                }
                // A missing name in the current song language marks the video as not downloaded.
                // Items are queued once per video type, because downloadVideo syncs a whole type:
                // for types A, A, B the queue holds the first A item and the B item.
                VideoName videoName = videoNameDb.getVideoName(dailyData.getVideoCode(), language);
                if (videoName == null) {
                    //檢查是否已經加入下載列表中
                    boolean need = true;
                    for (DailyData downloadItem : needDownloadItem) {
                        try {
                            if (downloadItem.getVideoType().contentEquals(dailyData.getVideoType())) {
                                need = false;
                                break;
                            }
                        } catch (Exception e) {
                            Parameter.clearFunction();
                            setHiddenProgressBar();
                            videoDataDb.close();
                            videoNameDb.close();
                            return;
                        }
                    }
                    if (need) {
                        needDownloadItem.add(dailyData);
                    }
                }
                // The item is written back at its index with the filled-in values.
                Parameter.updateDailyDataValue(dailyData, index);
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "VideoType:" + dailyData.getVideoType() + "  VideoCode:" + dailyData.getVideoCode());
                }
            }
            videoDataDb.close();
            videoNameDb.close();
            // Downloads start at queue index 0 and continue through myHandler. With nothing
            // missing, the next daily item goes straight to goBluetooth, or the overlay is hidden
            // when there is none.
            if (needDownloadItem.size() > 0) {
                if (MyVariable.deBugMode) {
                    Log.w(TAG, "VideoType:" + needDownloadItem.get(0).getVideoType());
                }
                downloadVideo(needDownloadItem.get(0), 0);
            } else {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "nowDailyData:" + Parameter.getNextDailyData().getVideoCode());
                }
                DailyData dailyData = Parameter.getNextDailyData();
                if (dailyData != null)
                    this.goBluetooth(getVideoDataDB(dailyData));
                else
                    setHiddenProgressBar();
            }
        }
    }

    /**
     * Receives the result of each downloadVideo: arg2 0 means the type at index arg1 finished, and
     * any other value is a failure that only hides the overlay. A success starts the next queued
     * type 2 seconds later. With 3 items queued, num 0 leads to 1, num 1 leads to 2, and num 2
     * ends the run because 3 - 1 > 2 is false. The end clears the queue and hands the next daily
     * item to goBluetooth.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg2 == 0) {
                int num = msg.arg1;
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "needDownloadItem:" + needDownloadItem.size());
                }
                if (needDownloadItem.size() - 1 > num) {
                    final int sort = num + 1;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (MyVariable.deBugMode) {
                                Log.w(TAG, "VideoType:" + needDownloadItem.get(sort).getVideoType());
                            }
                            downloadVideo(needDownloadItem.get(sort), sort);
                        }
                    }, 2000);
                } else {
                    needDownloadItem.clear();
                    DailyData dailyData = Parameter.getNextDailyData();
                    setHiddenProgressBar();
                    if (dailyData != null)
                        goBluetooth(getVideoDataDB(dailyData));
                }
            } else {
                setHiddenProgressBar();
            }
        }
    };

    /**
     * Syncs one video type from the server, but only while Global.wifiConnectedToHost holds;
     * otherwise the no-network alert is shown. A connection test runs first and stores the
     * measured response time in Global.networkResponseTime. The type's stored timestamp, or an
     * empty string when there is none, then goes to synchronizeVideoData with the shared timer,
     * and completion posts num to myHandler, which chains the next type.
     */
    private void downloadVideo(DailyData dailyData, final int num) {
        if (Global.wifiConnectedToHost) {
            setProgressBar(getString(R.string.downloading));
            //Check Network Response Time
            ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
                @Override
                public void onRequestSuccess(String timeRespond) {
                    if (timer == null) {
                        timer = new Timer();
                    }
                    Global.networkResponseTime = Integer.parseInt(timeRespond);
                    String videoType = dailyData.getVideoType();
                    GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(HealthPassportActivity.this);
                    String timestamp = "";
                    if (groupVideoTimestampDataDB.dataExists(videoType)) {
                        timestamp = groupVideoTimestampDataDB.getTimesTamp(videoType);
                    }
                    groupVideoTimestampDataDB.close();
                    ShareCommonAPI.synchronizeVideoData(getApplicationContext(), videoType, timestamp, timer, new ShareCommonAPI.SynchronizeCallback() {
                        @Override
                        public void loadComplete() {
                            if (MyVariable.deBugMode) Log.d("LuLu", "下載成功");
                            // The timer and all pending DownloadUtil requests are stopped before
                            // the next step is posted.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            DownloadUtil.get().cancelAllRequest();

                            android.os.Message message = new android.os.Message();
                            message.arg2 = 0;
                            message.arg1 = num;
                            message.obj = dailyData;
                            myHandler.sendMessage(message);
                        }

                        @Override
                        public void onNetworkOrServerFailed() {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            DownloadUtil.get().cancelAllRequest();
                            // Only the first failure in a run shows the alert; later failures post
                            // arg2 1, so myHandler only hides the overlay. ShowAlert is reset in
                            // checkVideoHaveDownload.
                            if (ShowAlert == false) {
                                ShowAlert = true;
                                MyAlert.showCommonOneOptionsAlert(HealthPassportActivity.this, getString(R.string.errorMessage), getString(R.string.download_failed_Please_try_again), getString(R.string.yes), Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                                    @Override
                                    public void onDialogClick(View view, boolean goToProfile) {
                                        setHiddenProgressBar();
                                        if (MyVariable.deBugMode)
                                            Log.d("onNetworkOrServerFailed", "202250106 groupVideoTimestampDataDB insertData");
                                        // On confirmation the type is marked for a new download:
                                        // MusicMenuActivity is given the type, the type's stored
                                        // timestamp becomes "0", and Global.deleteDownloadFail is
                                        // called for it.
                                        MusicMenuActivity.needReDownloadVideoType = videoType;
                                        GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                        groupVideoTimestampData.setTimesTamps("0");
                                        groupVideoTimestampData.setVideoType(videoType);
                                        GroupVideoTimestampDataDB groupVideoTimestampDataDB1 = new GroupVideoTimestampDataDB(HealthPassportActivity.this);
                                        groupVideoTimestampDataDB1.insertData(groupVideoTimestampData);
                                        groupVideoTimestampDataDB1.close();
                                        Global.deleteDownloadFail(videoType, HealthPassportActivity.this);
                                    }
                                });
                            } else {
                                android.os.Message message = new android.os.Message();
                                message.arg2 = 1;
                                myHandler.sendMessage(message);
                            }
                        }
                    });
                }

                @Override
                public void onRequestFail(String errorMessage) {
                    // Both failure paths of the connection test show the unstable-network alert
                    // and hide the overlay when it is dismissed; the static queue keeps its items.
                    if (MyVariable.deBugMode) Log.d("testConnection", "network Unstable");
                    MyAlert.showNetworkUnstable(HealthPassportActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setHiddenProgressBar();
                        }
                    });
                }

                @Override
                public void onNetworkOrServerFailed(String errorMessage) {
                    MyAlert.showNetworkUnstable(HealthPassportActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setHiddenProgressBar();
                        }
                    });
                }
            });
        } else {
            MyAlert.showNoNetworkDownloadVideoAlert(this);
        }
    }

    /**
     * Limits the sync-failure alert to one showing per run; checkVideoHaveDownload clears it at
     * the start of each run.
     */
    private boolean ShowAlert = false;

    /**
     * Looks up the video by code and may return null. It also calls getVideoNameDB, so every
     * lookup adds a call to Parameter.putSoundTitleName.
     */
    private VideoData getVideoDataDB(DailyData dailyData) {
        VideoDataDB videoDataDb = new VideoDataDB(this);
        if (MyVariable.deBugMode)
            Log.i("0805", "VideoType:" + dailyData.getVideoType() + "  VideoCode:" + dailyData.getVideoCode());
        VideoData videoData = videoDataDb.getData(dailyData.getVideoCode());
        videoDataDb.close();
        if (videoData == null) {
            if (MyVariable.deBugMode) Log.i("0805", "VideoData is null");
        }
        getVideoNameDB(dailyData);

        return videoData;
    }

    /**
     * Passes the item's title in the current song language to Parameter, or an empty string when
     * no name is stored.
     */
    private void getVideoNameDB(DailyData dailyData) {
        VideoNameDB videoNameDb = new VideoNameDB(this);
        String titleName = "";
        String language = BaseApplication.song_language;
        if (MyVariable.deBugMode) {
            Log.i("0805", "language:" + language);
        }
        VideoName videoName = videoNameDb.getVideoName(dailyData.getVideoCode(), language);
        videoNameDb.close();
        if (videoName != null) {
            titleName = videoName.getName();
        }
        Parameter.putSoundTitleName(titleName);
    }

    /**
     * 開啟藍牙頁面並帶入要播放的影片清單
     *
     * @param videoData videoData
     */
    private void goBluetooth(VideoData videoData) {
        // Builds the list for the Bluetooth screen: the given video first, then the later daily
        // items. After Parameter.setInitAfterDaily, the loop calls getAfterDailyData once for each
        // index after getNowDailyData: with max 4 and current index 1 it runs for indexes 2 and 3,
        // giving three videos. Community mode opens BluetoothActivityCommunity, otherwise
        // BluetoothMoreBodyActivity, and this activity finishes.
        try {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "VideoType:" + videoData.getVideoType() + "    VideoCode:" + videoData.getVideoCode());
            }
            setHiddenProgressBar();
            Intent intent;
            if (Global.IsCommunity30)
                intent = new Intent(this, BluetoothActivityCommunity.class);
            else
                intent = new Intent(this, BluetoothMoreBodyActivity.class);

            ArrayList<VideoData> videoDataList = new ArrayList<>();
            videoDataList.add(videoData);
            int max = Parameter.getMaxDailyData();
            if (MyVariable.deBugMode) {
                Log.d(TAG, "max:" + max);
            }

            Parameter.setInitAfterDaily();

            if (max > 1) {
                for (int index = Parameter.getNowDailyData() + 1; index < max; index++) {
                    DailyData dailyData = Parameter.getAfterDailyData();
                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "after DailyData:" + dailyData.getVideoCode());
                    }
                    videoDataList.add(getVideoDataDB(dailyData));
                }
            }

            if (MyVariable.deBugMode) {
                Log.d(TAG, "ready start game");
            }
            if (MyVariable.deBugMode) {
                Log.d(TAG, "VideoName:" + Parameter.getSoundTitleName());
            }
            if (MyVariable.deBugMode) {
                Log.d(TAG, "1106 getFeaturePath=" + videoDataList.get(0).getFeaturePath());
            }
            intent.putExtra("videoType", videoData.getVideoType());
            // The title is read after all the lookups above, each of which passed a title to
            // Parameter.
            intent.putExtra("titleName", Parameter.getSoundTitleName());
            intent.putExtra("data", videoDataList);
            intent.putExtra("from", "main");
            this.startActivity(intent);
            HealthPassportActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } catch (Exception e) {
            if (MyVariable.deBugMode) {
                Log.e(TAG, e.getMessage().toString());
            }
            if (MyVariable.deBugMode) {
                Log.e(TAG, "20250102-2 goBluetooth e=" + e.getMessage().toString());
            }
            Toast.makeText(this, "goBluetooth Exception: " + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
