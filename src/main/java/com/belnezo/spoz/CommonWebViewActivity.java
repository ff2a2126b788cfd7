/*
 * Shows one web page in a WebView, chosen by the "PAGE" int extra, and sets the title and page
 * name to match. initParam builds the URL and passes it to setWebView, which loads it and installs
 * a WebViewClient that reopens the progress dialog on each in-page navigation and closes it when a
 * page finishes. The dialog is static, so every instance of this activity shares it; showDialog
 * creates it only when none exists, and closeDialog dismisses it and resets it to null. Backing
 * out of the dialog sets isCancelLoading, after which onPageFinished leaves the dialog alone.
 */
package com.belnezo.spoz;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.helper.ProgressBarHelper;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.CustomWebView;

public class CommonWebViewActivity extends BaseActivity {
    @BindView(R.id.web)
    CustomWebView webView;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.title_tv)
    TextView title_tv;
    private boolean isCancelLoading;
    /**
     * Static, so it is shared across instances; null means no dialog is showing, which is the
     * check showDialog relies on to avoid stacking dialogs.
     */
    private static Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        ButterKnife.bind(this);
        initParam();
    }

    @Override
    protected void initParam() {
        // On remote-controlled devices the back button takes focus; elsewhere it is not focusable
        if (Global.IsTOP || Global.IsOTT) {
            back_iv.requestFocus();
        } else {
            back_iv.setFocusable(false);
            back_iv.setFocusableInTouchMode(false);
        }

        Bundle bundle = getIntent().getExtras();
        String language = getString(R.string.language);
        // PAGE values 0 to 4 each select a page; any other value leaves the title and the web view
        // unset.
        int page = bundle.getInt("PAGE");

        switch (page) {
            case 1:
                title_tv.setText(R.string.leaderboard);
                setPageName(pageName.LeaderboardActivity);
                // Page 1 also reads "videoCode"; for example code 7 with language "en" gives
                // api_url + "/spoz/login/member_training_video/7/en".
                Bundle videoCode = getIntent().getExtras();
                int code = videoCode.getInt("videoCode");
                setWebView(getString(R.string.api_url) + "/spoz/login/member_training_video/" + code + "/" + language);
                break;
            case 0:
                title_tv.setText(R.string.exchange);
                setPageName(pageName.ExchangeActivity);
                new LoginDataDB(getApplicationContext()).getData();
                setWebView("https://health.vendor.example/shop/index.php?route=product/category&path=60");
                break;
            case 2:
                title_tv.setText(R.string.about_news);
                setPageName(pageName.NewsActivity);
                setWebView(getString(R.string.api_url) + "/spoz/api/get_latest_news/spoz/" + language);
                break;
            case 3:
                title_tv.setText(R.string.about_instructions);
                setPageName(pageName.InstructionsActivity);
                String url = "https://www.fitness-brand.example/";
                // Only "jp" and "en" get their own manual; every other language, and the default
                // branch written first, gives manual.html.
                switch (language) {
                    default:
                        url += "manual.html";
                        break;
                    case "jp":
                        url += "manual-jp.html";
                        break;
                    case "en":
                        url += "manual-en.html";
                        break;
                }
                setWebView(url);
                break;
            case 4:
                title_tv.setText(R.string.buy);
                setPageName(pageName.OnlineBuyActivity);
                String url4;
                // Any language other than "jp" gets the second store page.
                if (language.contentEquals("jp")) {
                    url4 = "https://store-jp.example/item/10016282/";
                } else {
                    //tw
                    url4 = "https://store-tw.example/item/M53487582.htm";
                }
                setWebView(url4);
                break;
        }
    }

    private void setWebView(String url) {
        // The dialog is raised before the first load starts, so it is visible for the whole first
        // page load.
        showDialog();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showDialog();
                view.loadUrl(url);
                // The override has already called loadUrl itself; it returns true below API 26 and
                // false from API 26 on, and false lets the WebView go on and load the URL too.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the user has cancelled with back, pages that finish later must not touch
                // the dialog.
                if (isCancelLoading) return;
                closeDialog();
                ProgressBarHelper.dismissProgressDialog(dialog);
            }
        });
    }

    private void showDialog() {
        // Reuses the dialog that is already showing, so repeated navigations do not open a second
        // one.
        if (dialog != null) return;
        dialog = ProgressBarHelper.showProgressDialog(this, new ProgressBarHelper.OnBackPressedListener() {
            @Override
            public void onBackPressedCancel(Dialog d) {
                ProgressBarHelper.dismissProgressDialog(d);
                // The flag is set before onBackPressed, so a page that finishes during teardown
                // skips the dialog handling.
                isCancelLoading = true;
                onBackPressed();
            }
        });
    }

    private void closeDialog() {
        if (dialog != null) {
            ProgressBarHelper.dismissProgressDialog(dialog);
            dialog = null;
        }
    }

    @OnClick(R.id.back_iv)
    public void onViewClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the static field from holding a dialog that belongs to a destroyed
        // activity.
        closeDialog();
    }

    @Override
    public void setBackPageClick() {
        finish();
    }
}
