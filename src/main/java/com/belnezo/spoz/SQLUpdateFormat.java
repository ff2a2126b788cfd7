package com.belnezo.spoz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;

/**
 * One-off migration that LogoActivity hands over to when topic rows exist from before the SQL
 * version was recorded (getUpdateSQLVersion() &lt; 1). The topic area and topic name tables are
 * rebuilt empty in the current format, so TopicAreaIntentService fetches every topic again from
 * timestamp 0. Version 16 is then recorded, the value a fresh install gets, and the start goes
 * back to LogoActivity.
 */
public class SQLUpdateFormat extends BaseActivity {
    private static final String TAG = "SQLUpdateFormat";
    private static final int SQL_VERSION = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        // Counted as the start page, so BaseActivity.onStart starts no course check meanwhile.
        setPageName(pageName.LogoActivity);
        initParam();
    }

    @Override
    protected void initParam() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (MyVariable.deBugMode) Log.d(TAG, "rebuild topic tables");
                TopicAreaDB topicAreaDB = new TopicAreaDB(SQLUpdateFormat.this);
                topicAreaDB.buildCheck();
                topicAreaDB.close();
                Config.getInstance(SQLUpdateFormat.this).setUpdateSQLVersion(SQL_VERSION);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SQLUpdateFormat.this, LogoActivity.class));
                        finish();
                    }
                });
            }
        }).start();
    }
}
