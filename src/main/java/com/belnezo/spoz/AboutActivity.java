package com.belnezo.spoz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;

/**
 * About page, opened from the drawer over the current screen: the app version, the guide (shown
 * again, and closed back to here) and the news and instructions web pages. Back closes it.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setPageName(pageName.AboutActivity);
        initParam();
    }

    @Override
    protected void initParam() {
        TextView versionTv = findViewById(R.id.about_version_tv);
        TextView newsTv = findViewById(R.id.about_news_tv);
        TextView instructionsTv = findViewById(R.id.about_instructions_tv);
        versionTv.setText(getString(R.string.spoz_app_name) + " " + BuildConfig.VERSION_NAME);
        newsTv.setText(R.string.about_news);
        instructionsTv.setText(R.string.about_instructions);

        findViewById(R.id.about_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.about_guide_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "about" makes the guide finish back to this page instead of going to login.
                Intent intent = new Intent(AboutActivity.this, GuideActivity.class);
                intent.putExtra("about", true);
                startActivity(intent);
            }
        });
        newsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goWebPage(2);
            }
        });
        instructionsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goWebPage(3);
            }
        });
    }

    /**
     * CommonWebViewActivity's PAGE 2 is the news page and PAGE 3 the instructions.
     */
    private void goWebPage(int page) {
        if (!getNetworkState()) {
            MyAlert.showNoNetworkInWebViewAlert(this);
            return;
        }
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("PAGE", page);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void setBackPageClick() {
        finish();
    }
}
