/*
 * Settings screen for the current member: it loads per-member settings from MemberDataDB and
 * app-wide values from Config, shows them on switches and option rows, and writes each change
 * straight back. On TV builds (Global.IsTOP or Global.IsOTT), focus highlights rows and selects
 * options, and clicks move to the next choice in a cycle; on other builds the rows are touch-only.
 * The download button starts AllVideoDownloadService. Its final state arrives by local broadcast,
 * while overridden progress callbacks post messages to viewHandler, which redraws the bar on the
 * main thread. A release button wipes raw-data folders, the cache, two tables and the
 * offline-course folder. Enabling live video first requests camera, storage and audio permissions.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ideabus.videodemo.model.VideoTaskItem;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ActivateDialog;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberActivateDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.live_sw)
    Switch liveSw;
    @BindView(R.id.btnDownload)
    Button btnDownload;
    @BindView(R.id.normal_tv)
    TextView normalTv;
    @BindView(R.id.hard_tv)
    TextView hardTv;
    @BindView(R.id.s_hard_tv)
    TextView superHardTv;
    @BindView(R.id.level_desc_tv)
    TextView levelDescTv;
    @BindView(R.id.progressBar_ll)
    LinearLayout progressBarLl;
    @BindView(R.id.progressBar_tv)
    TextView progressBarTv;

    @BindView(R.id.detect_toast_tv)
    TextView detect_toast_tv;
    @BindView(R.id.live_tv)
    TextView live_tv;
    @BindView(R.id.course_mode_tv)
    TextView course_mode_tv;
    @BindView(R.id.course_auto_tv)
    TextView course_auto_tv;
    @BindView(R.id.alarm_tv)
    TextView alarm_tv;
    @BindView(R.id.level_tv)
    TextView level_tv;
    @BindView(R.id.download_video_tv)
    TextView download_video_tv;
    @BindView(R.id.dynamic_group_tv)
    TextView dynamic_group_tv;
    @BindView(R.id.lmperial_unit_tv)
    TextView lmperial_unit_tv;
    @BindView(R.id.full_screen_tv)
    TextView full_screen_tv;


    @BindView(R.id.screen_state)
    TextView screen_state;
    @BindView(R.id.detect_toast_state)
    TextView detect_toast_state;
    @BindView(R.id.alarm_state)
    TextView alarm_state;
    @BindView(R.id.dynamic_group_state)
    TextView dynamic_group_state;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressSchedule)
    TextView progressSchedule;
    @BindView(R.id.lmperial_unit_sw)
    Switch unitSw;
    @BindView(R.id.full_screen_sw)
    Switch full_screen_sw;
    @BindView(R.id.alarm_sw)
    Switch alarm_sw;
    @BindView(R.id.detect_toast_sw)
    Switch detect_toast_sw;
    @BindView(R.id.dynamic_group_sw)
    Switch dynamic_group_sw;

    @BindView(R.id.alarm_time_tv)
    TextView alarm_time_tv;

    @BindView(R.id.upload_data_size)
    TextView upload_data_size;

    @BindView(R.id.resource_release_bt)
    Button resource_release_bt;

    @BindView(R.id.activate_bt)
    Button activateBt;

    @BindView(R.id.alarm_im)
    ImageView alarm_im;
    @BindView(R.id.alarm_ll)
    LinearLayout alarm_ll;
    @BindView(R.id.course_auto_im)
    ImageView course_auto_im;
    @BindView(R.id.course_auto_ll)
    LinearLayout course_auto_ll;
    @BindView(R.id.course_mode_im)
    ImageView course_mode_im;
    @BindView(R.id.course_mode_ll)
    LinearLayout course_mode_ll;
    @BindView(R.id.detect_toast_im)
    ImageView detect_toast_im;
    @BindView(R.id.detect_toast_ll)
    LinearLayout detect_toast_ll;
    @BindView(R.id.download_video_im)
    ImageView download_video_im;
    @BindView(R.id.download_video_ll)
    LinearLayout download_video_ll;
    @BindView(R.id.full_screen_im)
    ImageView full_screen_im;
    @BindView(R.id.full_screen_ll)
    LinearLayout full_screen_ll;
    @BindView(R.id.level_im)
    ImageView level_im;
    @BindView(R.id.level_ll)
    LinearLayout level_ll;
    @BindView(R.id.live_im)
    ImageView live_im;
    @BindView(R.id.live_ll)
    LinearLayout live_ll;
    @BindView(R.id.dynamic_group_im)
    ImageView dynamic_group_im;
    @BindView(R.id.dynamic_group_ll)
    LinearLayout dynamic_group_ll;
    @BindView(R.id.unit_im)
    ImageView unit_im;
    @BindView(R.id.unit_ll)
    LinearLayout unit_ll;

    @BindView(R.id.sec_5_tv)
    TextView sec_5_tv;
    @BindView(R.id.sec_10_tv)
    TextView sec_10_tv;
    @BindView(R.id.sec_15_tv)
    TextView sec_15_tv;
    @BindView(R.id.sec_close_tv)
    TextView sec_close_tv;

    @BindView(R.id.community_tv)
    TextView community_tv;
    @BindView(R.id.daycare_tv)
    TextView daycare_tv;
    @BindView(R.id.longcare_tv)
    TextView longcare_tv;
    @BindView(R.id.course_mode_close_tv)
    TextView course_mode_close_tv;

    /**
     * Hour labels for a 24-hour clock, filled in initParam: "00" to "09" for the first ten
     * entries, then plain numbers up to "23".
     */
    String[] alarmHour = new String[24];
    /**
     * Minute labels in 5-minute steps, twelve entries from "00" to "55", also filled in initParam.
     */
    String[] alarmMin = new String[12];

    /**
     * Opened in initParam and closed in onDestroy. setLevel and every set...DB helper save through
     * it on each change.
     */
    MemberDataDB db = null;
    private Config config;
    /**
     * Settings loaded once for currentMember. The helpers change this object and then save the
     * whole object, so it must remain the instance loaded in initParam.
     */
    private SettingData settingData;
    /**
     * Either the logged-in member or the custom member, chosen in initParam from the login state.
     * Its id keys every settings read and write on this page.
     */
    MemberData currentMember;
    /**
     * Created lazily in starScan and reused afterwards, so repeated scans never build a second
     * instance.
     */
    private BaseProtocol Scanble = null;
    /**
     * Set when a scan result arrives. UpdateScanFinish checks it to skip its failure toast.
     */
    private boolean MemberIsBuy = false;
    private TextView MetricOrImperial;
    private ActivateDialog dialog;

    private static final String TAG = "SettingActivity";

    /**
     * Tracks whether the back icon holds focus; only the TV focus wiring in setFocus updates it.
     */
    private boolean btnBackButtonFocus = false;
    /**
     * Highlight and normal colours for labels and icons. They are read from resources at the start
     * of initParam, before setFocus uses them.
     */
    private int ColorOnFocus, ColorOffFocus;
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Permissions that must be held before live video is stored as on. Only the ones not yet
     * granted are requested.
     */
    private static final String[] ALL_PERMISSION = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    private boolean IsLockAlarm = false;
    private boolean isImperialUnit = false;
    /**
     * Guards the download button. It is set when a download starts and cleared only when the
     * result dialog is confirmed, so a second tap in between does nothing.
     */
    private boolean InAllVideoDownload = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver only hears the service
     * while the page exists.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter intentFilterNew;

    @BindString(R.string.textDetectVideoFail)
    String textDetectVideoFail;

    /**
     * Receives the download service's final state. The "states" extra is a code, optionally
     * followed by "-" and a message, and split("-") puts the code in [0]. Each recognised code
     * shows a result dialog and hides the progress bar. An unknown code changes nothing, so the
     * bar stays on screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String states = intent.getStringExtra("states");

            switch (action) {
                case "AllVideoDownloadService":

                    final String[] split = states.split("-");
                    // "F" and "S" each show a fixed text; any message part after the code is
                    // ignored.
                    if (split[0].contentEquals("F")) {
                        setShowDialog("下載失敗");
                        setHiddenProgressBar();
                    } else if (split[0].contentEquals("S")) {
                        setShowDialog("下載完成");
                        setHiddenProgressBar();
                    } else if (split[0].contentEquals("E")) {
                        String message = getString(R.string.errorMessage);
                        if (split.length > 1) {
                            message = split[1];
                        }
                        setShowDialog(message);
                        setHiddenProgressBar();
                    }
                    else if (split[0].contentEquals("SERVICE")) {
                        String message = getString(R.string.errorMessage);
                        if (split.length > 1) {
                            message = split[1];
                        }
                        setShowDialog(message);
                        setHiddenProgressBar();
                    }
                    else if (split[0].contentEquals("WIFI_NO")) {
                        String message = getString(R.string.network_unstable_unable_to_download);
                        setShowDialog(message);
                        setHiddenProgressBar();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and binding must come before initParam,
        // which reads the bound views at once.
        setContentView(R.layout.activity_setting);
        // Records this activity as the current page in the shared MyVariable state.
        MyVariable.NowActivity = this;
        ButterKnife.bind(this);

        setPageName(pageName.SettingActivity);
        initParam();

        // The receiver is registered after initParam, so a download result can only be handled
        // once the views are set up.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        intentFilterNew = new IntentFilter();
        intentFilterNew.addAction("AllVideoDownloadService");
        mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
        loadHistory();
    }

    /**
     * Counts history rows whose upload is "0" and whose training_code differs from the current
     * time in whole seconds, then shows that count. For example, at 12345678 ms the excluded code
     * is "12345". The database is closed before the list size is read.
     */
    private void loadHistory() {
        HistoryDataDB historyDataDB = new HistoryDataDB(getApplicationContext());
        ArrayList<HistoryData> dataList = historyDataDB.getDataWhere("upload=? AND training_code!=?", new String[]{"0", String.valueOf(System.currentTimeMillis() / 1000)});
        historyDataDB.close();
        upload_data_size.setText(String.valueOf(dataList.size()));

    }

    @Override
    protected void initParam() {
        // These colours must be read first because setFocus, called near the end of this method,
        // applies them.
        ColorOnFocus = getResources().getColor(R.color.focusColor);
        ColorOffFocus = getResources().getColor(R.color.white);
        config = Config.getInstance(this);
        db = new MemberDataDB(this);
        MetricOrImperial = (TextView) findViewById(R.id.Metric_or_imperial);
        // The login state decides which member this whole page edits.
        LoginDataDB db2 = new LoginDataDB(getApplicationContext());
        if (db2.isLogin()) {
            currentMember = db.getCurrentMember();
        } else {
            currentMember = db.getCustomMember();
        }

        // Community builds hide the alarm row.
        if (Global.IsCommunity) {
            alarm_ll.setVisibility(View.GONE);
        }

        // Loaded after the member is chosen; every later save uses the same member id.
        settingData = db.getSettingData(currentMember.getId());

        // The stored value is applied before the listener is attached, so loading the page does
        // not start a permission check.
        liveSw.setChecked(settingData.isLiveVideo());
        liveSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning live video on goes through checkPermission and is stored only once the
                // permissions are held. Turning it off is stored at once.
                if (isChecked) {
                    checkPermission();
                } else {
                    setLiveVideoDB(false);
                }
            }
        });

        // The live-video row is hidden on every build.
        live_ll.setVisibility(View.GONE);

        // Applying the stored level also saves it again and updates Global's action level.
        setLevel(settingData.getLevel());

        isImperialUnit = settingData.isImperialUnit();
        // When logged in, the activate button shows the "on" text and has its click action
        // removed. Otherwise a click opens the login prompt.
        if (db2.isLogin()) {
            MemberActivateDB db = new MemberActivateDB(getApplicationContext());
            db.getData(db2.getData().getAccount_Encode());
            activateBt.setText(getString(R.string.on));
            activateBt.setOnClickListener(null);
        } else {
            activateBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goLoginDialog();

                }
            });
        }

        if (isImperialUnit) {
            MetricOrImperial.setText(R.string.Imperial);
        } else {
            MetricOrImperial.setText(R.string.Metric);
        }

        // Set before the listener is attached, so the initial state does not flip the stored unit.
        unitSw.setChecked(isImperialUnit);
        unitSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value is the negation of the field, not isChecked, so each change event
                // flips the unit once. setImperialUnitDB updates the field that the label check
                // below reads.
                setImperialUnitDB(!isImperialUnit);
                if (isImperialUnit) {
                    MetricOrImperial.setText(R.string.Imperial);
                } else {
                    MetricOrImperial.setText(R.string.Metric);
                }
            }
        });

        // Full screen is an app-wide Config value, not a per-member one. The switch and its label
        // are set from it before the listener is attached.
        full_screen_sw.setChecked(config.getDefault_full_screen());
        updateScreenState(config.getDefault_full_screen());

        full_screen_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved immediately; the label is updated inline in the same way as
                // updateScreenState.
                config.setPREFERENCES_FULL_SCREEN(isChecked);
                if (isChecked) {
                    screen_state.setText(getString(R.string.setting_open));
                } else {
                    screen_state.setText(getString(R.string.setting_close));
                }
            }
        });

        // Shows the stored reminder time string exactly as it was saved, for example "9:5" from
        // the time picker.
        alarm_time_tv.setText(config.getAlarmReminderTime());
        alarm_sw.setChecked(config.getIsEnableAlarm());
        updateAlarmState(config.getIsEnableAlarm());

        alarm_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching on schedules the reminder at the currently stored time through
                    // MyVariable; switching off clears it.
                    config.setIsEnableAlarm(isChecked);
                    updateAlarmState(isChecked);
                    if (isChecked) {
                        MyVariable.setOnAlarmSetup(SettingActivity.this, config.getAlarmReminderTime());
                    } else {
                        MyVariable.setOffAlarmSetup(SettingActivity.this);
                    }

            }
        });

        // When auto-course is off, level 3 (close) is shown. When it is on, the stored seconds
        // become a level: 10/5=2, minus 1, gives level 1. Any value from 15 upward gives level 2,
        // and 0 to 4 give -1, which setCourseAutoLevel treats as off. Because setCourseAutoLevel
        // writes its result back, a stored 20 is saved again as 15.
        if (!config.getIsAutoCourse()) {
            setCourseAutoLevel(3);
        } else {
            // 5/10/15 seconds map to levels 0/1/2
            int changeSecondToLevel = config.getAutoCourseSecond() / 5;
            // Caps the quotient, so 20 or 60 seconds both end up as the 15-second level.
            if (changeSecondToLevel > 3) {
                changeSecondToLevel = 3;
            }
            // Converts the 1-based quotient into the 0-based level index.
            changeSecondToLevel--;
            setCourseAutoLevel(changeSecondToLevel);
        }

        // The detect-toast and dynamic-group toggles follow the same pattern: set from Config,
        // label updated, then a listener that saves each change.
        detect_toast_sw.setChecked(config.getShowDetectToastDialog());
        updateShowDetectToastDialog(config.getShowDetectToastDialog());

        detect_toast_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.setShowDetectToastDialog(isChecked);
                updateShowDetectToastDialog(isChecked);
            }
        });

        dynamic_group_sw.setChecked(config.getCanUseDynamicGroup());
        updateCanUseDynamicGroup(config.getCanUseDynamicGroup());

        dynamic_group_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.setCanUseDynamicGroup(isChecked);
                updateCanUseDynamicGroup(isChecked);
            }
        });

        // Shows a busy state, deletes and recreates trainingRawData under internal files, empties
        // the cache, then clears the tables and the offline folder. setClearDBItems ends the busy
        // state, so it must stay the last step.
        resource_release_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVariable.setStartingRun("空間釋放中，請稍候", false, false, SettingActivity.this);
                String TrainingRawDataPath = getFilesDir().getAbsolutePath() + "/trainingRawData";
                // Deleting and then recreating leaves an empty folder at the same path. The folder
                // is recreated even when the delete reports failure or the folder was missing.
                deleteDirectory(TrainingRawDataPath);
                setCratePath(TrainingRawDataPath);
                deleteCache();
                setClearDBItems();
            }
        });

        // The dynamic-group row is shown only on Community30 builds.
        if (!Global.IsCommunity30) {
            dynamic_group_ll.setVisibility(View.GONE);
        }

        // On touch builds the option views are made non-focusable, so a tap acts as a click at
        // once. On TV builds the focus listeners drive highlighting and selection instead.
        if (!Global.IsTOP && !Global.IsOTT) {
            back_iv.setFocusable(false);
            liveSw.setFocusable(false);

            normalTv.setFocusable(false);
            hardTv.setFocusable(false);
            superHardTv.setFocusable(false);

            unitSw.setFocusable(false);
            full_screen_sw.setFocusable(false);
            alarm_sw.setFocusable(false);

            sec_5_tv.setFocusable(false);
            sec_10_tv.setFocusable(false);
            sec_15_tv.setFocusable(false);
            sec_close_tv.setFocusable(false);

            btnDownload.setFocusable(false);

            community_tv.setFocusable(false);
            daycare_tv.setFocusable(false);
            longcare_tv.setFocusable(false);
            course_mode_close_tv.setFocusable(false);
        } else {
            setFocus();
            live_ll.setVisibility(View.GONE);
        }

        // One pass fills both halves of the hour table and the whole minute table. For i=3:
        // alarmHour[3]="03", alarmHour[15]="15", alarmMin[3]="15". For i=11: alarmHour[11]="11",
        // alarmHour[23]="23", alarmMin[11]="55".
        for (int i = 0; i < 12; i++) {
            if (i < 10) {
                alarmHour[i] = "0" + String.valueOf(i);
            } else {
                alarmHour[i] = String.valueOf(i);
            }
            alarmHour[i + 12] = String.valueOf(i + 12);

            if ((i * 5) < 10) {
                alarmMin[i] = "0" + String.valueOf(i * 5);
            } else {
                alarmMin[i] = String.valueOf(i * 5);
            }
        }

        // The course-mode buttons are visible only when spoz_type is 4. In that case the stored
        // mode and week are copied into MyVariable and drawn without advancing the week.
        if (Global.spoz_type != 4) {
            community_tv.setVisibility(View.INVISIBLE);
            daycare_tv.setVisibility(View.INVISIBLE);
            longcare_tv.setVisibility(View.INVISIBLE);
            course_mode_close_tv.setVisibility(View.INVISIBLE);
        } else {
            MyVariable.CourseMode = config.getCourse_Mode();
            MyVariable.CourseWeek = config.getCourse_Week();
            setCourseMode(MyVariable.CourseMode, false);
        }
    }

    /**
     * Wires the TV focus behaviour. Each listener highlights its row's label, icon and background
     * while the view is focused and restores them when focus leaves. Focusing a level or
     * auto-course option also selects it at once. The neighbouring view's next-focus id is then
     * pointed at that option, so moving back returns to the chosen one.
     */
    private void setFocus() {
        back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnBackButtonFocus = true;
                } else {
                    btnBackButtonFocus = false;
                }
            }
        });

        liveSw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    live_tv.setTextColor(ColorOnFocus);
                    live_im.setColorFilter(ColorOnFocus);
                    live_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    live_tv.setTextColor(ColorOffFocus);
                    live_im.setColorFilter(ColorOffFocus);
                    live_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        normalTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    level_tv.setTextColor(ColorOnFocus);
                    level_im.setColorFilter(ColorOnFocus);
                    level_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    // Focus alone changes the level and saves it for the member.
                    setLevel(0);
                    // Moving up from the unit switch or down from the back icon now lands on this
                    // option.
                    unitSw.setNextFocusUpId(normalTv.getId());
                    back_iv.setNextFocusDownId(normalTv.getId());
                } else {
                    level_tv.setTextColor(ColorOffFocus);
                    level_im.setColorFilter(ColorOffFocus);
                    level_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        hardTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    level_tv.setTextColor(ColorOnFocus);
                    level_im.setColorFilter(ColorOnFocus);
                    level_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setLevel(1);
                    unitSw.setNextFocusUpId(hardTv.getId());
                    back_iv.setNextFocusDownId(hardTv.getId());
                } else {
                    level_tv.setTextColor(ColorOffFocus);
                    level_im.setColorFilter(ColorOffFocus);
                    level_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        superHardTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    level_tv.setTextColor(ColorOnFocus);
                    level_im.setColorFilter(ColorOnFocus);
                    level_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setLevel(2);
                    unitSw.setNextFocusUpId(superHardTv.getId());
                    back_iv.setNextFocusDownId(superHardTv.getId());
                } else {
                    level_tv.setTextColor(ColorOffFocus);
                    level_im.setColorFilter(ColorOffFocus);
                    level_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        unitSw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    lmperial_unit_tv.setTextColor(ColorOnFocus);
                    unit_im.setColorFilter(ColorOnFocus);
                    unit_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    lmperial_unit_tv.setTextColor(ColorOffFocus);
                    unit_im.setColorFilter(ColorOffFocus);
                    unit_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        full_screen_sw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    full_screen_tv.setTextColor(ColorOnFocus);
                    full_screen_im.setColorFilter(ColorOnFocus);
                    full_screen_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    full_screen_tv.setTextColor(ColorOffFocus);
                    full_screen_im.setColorFilter(ColorOffFocus);
                    full_screen_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        alarm_sw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    alarm_tv.setTextColor(ColorOnFocus);
                    alarm_im.setColorFilter(ColorOnFocus);
                    alarm_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    alarm_tv.setTextColor(ColorOffFocus);
                    alarm_im.setColorFilter(ColorOffFocus);
                    alarm_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // The time row shares the alarm row's highlight and also recolours its own text.
        alarm_time_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    alarm_tv.setTextColor(ColorOnFocus);
                    alarm_im.setColorFilter(ColorOnFocus);
                    alarm_ll.setBackgroundResource(R.drawable.focused_on_image_view);

                    alarm_time_tv.setTextColor(ColorOnFocus);

                } else {
                    alarm_tv.setTextColor(ColorOffFocus);
                    alarm_im.setColorFilter(ColorOffFocus);
                    alarm_ll.setBackgroundColor(Color.TRANSPARENT);


                    alarm_time_tv.setTextColor(ColorOffFocus);

                }
            }
        });

        sec_5_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_auto_tv.setTextColor(ColorOnFocus);
                    course_auto_im.setColorFilter(ColorOnFocus);
                    course_auto_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    // Focus alone selects 5 seconds and saves it to Config. Moving down from the
                    // alarm switch then returns here.
                    setCourseAutoLevel(0);

                    alarm_sw.setNextFocusDownId(sec_5_tv.getId());

                } else {
                    course_auto_tv.setTextColor(ColorOffFocus);
                    course_auto_im.setColorFilter(ColorOffFocus);
                    course_auto_ll.setBackgroundColor(Color.TRANSPARENT);

                }
            }
        });

        sec_10_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_auto_tv.setTextColor(ColorOnFocus);
                    course_auto_im.setColorFilter(ColorOnFocus);
                    course_auto_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setCourseAutoLevel(1);

                    alarm_sw.setNextFocusDownId(sec_10_tv.getId());
                } else {
                    course_auto_tv.setTextColor(ColorOffFocus);
                    course_auto_im.setColorFilter(ColorOffFocus);
                    course_auto_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        sec_15_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_auto_tv.setTextColor(ColorOnFocus);
                    course_auto_im.setColorFilter(ColorOnFocus);
                    course_auto_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setCourseAutoLevel(2);

                    alarm_sw.setNextFocusDownId(sec_15_tv.getId());
                } else {
                    course_auto_tv.setTextColor(ColorOffFocus);
                    course_auto_im.setColorFilter(ColorOffFocus);
                    course_auto_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        sec_close_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_auto_tv.setTextColor(ColorOnFocus);
                    course_auto_im.setColorFilter(ColorOnFocus);
                    course_auto_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setCourseAutoLevel(3);
                    alarm_sw.setNextFocusDownId(sec_close_tv.getId());
                } else {
                    course_auto_tv.setTextColor(ColorOffFocus);
                    course_auto_im.setColorFilter(ColorOffFocus);
                    course_auto_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        detect_toast_sw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    detect_toast_tv.setTextColor(ColorOnFocus);
                    detect_toast_im.setColorFilter(ColorOnFocus);
                    detect_toast_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    detect_toast_tv.setTextColor(ColorOffFocus);
                    detect_toast_im.setColorFilter(ColorOffFocus);
                    detect_toast_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        btnDownload.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    download_video_tv.setTextColor(ColorOnFocus);
                    download_video_im.setColorFilter(ColorOnFocus);
                    download_video_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    download_video_tv.setTextColor(ColorOffFocus);
                    download_video_im.setColorFilter(ColorOffFocus);
                    download_video_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // The four course-mode options only highlight on focus. Unlike the level and auto-course
        // options, focus does not select a mode; a click is needed.
        community_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240217 community_tv");

                    course_mode_tv.setTextColor(ColorOnFocus);
                    course_mode_im.setColorFilter(ColorOnFocus);
                    course_mode_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    course_mode_tv.setTextColor(ColorOffFocus);
                    course_mode_im.setColorFilter(ColorOffFocus);
                    course_mode_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        daycare_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    if (MyVariable.deBugMode)
                        Log.d(TAG, "20240217 daycare_tv");

                    course_mode_tv.setTextColor(ColorOnFocus);
                    course_mode_im.setColorFilter(ColorOnFocus);
                    course_mode_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    course_mode_tv.setTextColor(ColorOffFocus);
                    course_mode_im.setColorFilter(ColorOffFocus);
                    course_mode_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        longcare_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_mode_tv.setTextColor(ColorOnFocus);
                    course_mode_im.setColorFilter(ColorOnFocus);
                    course_mode_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    course_mode_tv.setTextColor(ColorOffFocus);
                    course_mode_im.setColorFilter(ColorOffFocus);
                    course_mode_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        course_mode_close_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_mode_tv.setTextColor(ColorOnFocus);
                    course_mode_im.setColorFilter(ColorOnFocus);
                    course_mode_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    course_mode_tv.setTextColor(ColorOffFocus);
                    course_mode_im.setColorFilter(ColorOffFocus);
                    course_mode_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    /**
     * Sets the alarm row's label to the open or closed string. The three helpers below do the same
     * for their own rows.
     */
    private void updateAlarmState(boolean state) {
        if (state) {
            alarm_state.setText(getString(R.string.setting_open));
        } else {
            alarm_state.setText(getString(R.string.setting_close));
        }
    }

    private void updateShowDetectToastDialog(boolean state) {
        if (state) {
            detect_toast_state.setText(getString(R.string.setting_open));
        } else {
            detect_toast_state.setText(getString(R.string.setting_close));
        }
    }

    private void updateCanUseDynamicGroup(boolean state) {
        if (state) {
            dynamic_group_state.setText(getString(R.string.setting_open));
        } else {
            dynamic_group_state.setText(getString(R.string.setting_close));
        }
    }

    private void updateScreenState(boolean state) {
        if (state) {
            screen_state.setText(getString(R.string.setting_open));
        } else {
            screen_state.setText(getString(R.string.setting_close));
        }
    }

    /**
     * Prompt shown when a user who is not logged in taps activate. The positive button opens
     * LoginActivity and closes this page; the neutral button only dismisses the dialog.
     */
    private void goLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("尚未登入")
                .setMessage("請登入進行手套開通")
                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).setNeutralButton("略過", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Draws the three level buttons so the chosen one is filled with white text, and shows the
     * bonus description for levels 1 and 2. It then saves the level for the member and passes it
     * to Global. A value outside 0 to 2 leaves the buttons as they were but is still saved.
     */
    private void setLevel(int StateLevel) {
        switch (StateLevel) {
            case 0: {
                normalTv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                normalTv.setTextColor(Color.WHITE);
                hardTv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                hardTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                superHardTv.setBackgroundResource(R.drawable.focused_setting_s_hard_1);
                superHardTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                levelDescTv.setText("");
                break;
            }
            case 1: {
                normalTv.setBackgroundResource(R.drawable.focused_setting_normal_1);
                normalTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                hardTv.setBackgroundResource(R.drawable.focused_setting_hard_2);
                hardTv.setTextColor(Color.WHITE);
                superHardTv.setBackgroundResource(R.drawable.focused_setting_s_hard_1);
                superHardTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                levelDescTv.setText(getString(R.string.setting_hardbouns));
                break;
            }
            case 2: {
                normalTv.setBackgroundResource(R.drawable.focused_setting_normal_1);
                normalTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                hardTv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                hardTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                superHardTv.setBackgroundResource(R.drawable.focused_setting_s_hard_2);
                superHardTv.setTextColor(Color.WHITE);
                levelDescTv.setText(getString(R.string.setting_superhardbouns));
                break;
            }
        }
        settingData.setLevel(StateLevel);
        Global.setCheckActionLevel(StateLevel);
        db.setSettingData(currentMember.getId(), settingData);
    }

    /**
     * Turns a level into Config values: 0 gives 5 s, 1 gives 10 s and 2 gives 15 s, each with
     * auto-course on. Level 3 and any other value store 0 s with auto-course off. Only level 3
     * highlights the close option; an unknown level leaves the buttons unchanged.
     */
    private void setCourseAutoLevel(int StateLevel) {
        int sec = 0;
        boolean IsAutoCourse = true;
        switch (StateLevel) {
            case 0: {
                sec = 5;
                sec_5_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                sec_5_tv.setTextColor(Color.WHITE);
                sec_10_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_10_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_15_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_15_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_close_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_close_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            }
            case 1: {
                sec = 10;
                sec_5_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_5_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_10_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                sec_10_tv.setTextColor(Color.WHITE);
                sec_15_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_15_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_close_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_close_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            }
            case 2: {
                sec = 15;
                sec_5_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_5_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_10_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_10_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_15_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                sec_15_tv.setTextColor(Color.WHITE);
                sec_close_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_close_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            }
            case 3: {
                sec = 0;
                IsAutoCourse = false;
                sec_5_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_5_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_10_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_10_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_15_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_15_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_close_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                sec_close_tv.setTextColor(Color.WHITE);
                break;
            }
            default: {
                sec = 0;
                IsAutoCourse = false;
                break;
            }
        }

        // Both values are written on every call, including calls from focus changes on TV builds.
        config.setIsAutoCourse(IsAutoCourse);

        config.setAutoCourseSecond(sec);
    }

    /**
     * Highlights the chosen course mode and stores it in MyVariable.CourseMode. With IsAdWeek, the
     * week advances and both mode and week are saved to Config. Without it, as in initParam,
     * nothing is saved and the week stays as it was.
     */
    private void setCourseMode(int StateLevel, boolean IsAdWeek) {

        switch (StateLevel) {
            case 0: {
                community_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                community_tv.setTextColor(Color.WHITE);
                daycare_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                daycare_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                longcare_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                longcare_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                course_mode_close_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                course_mode_close_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                MyVariable.CourseMode = 0;
                break;
            }
            case 1: {
                community_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                community_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                daycare_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                daycare_tv.setTextColor(Color.WHITE);
                longcare_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                longcare_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                course_mode_close_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                course_mode_close_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                MyVariable.CourseMode = 1;
                break;
            }
            case 2: {
                community_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                community_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                daycare_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                daycare_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                longcare_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                longcare_tv.setTextColor(Color.WHITE);
                course_mode_close_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                course_mode_close_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                MyVariable.CourseMode = 2;
                break;
            }
            case 3: {
                community_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                community_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                daycare_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                daycare_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                longcare_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                longcare_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                course_mode_close_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                course_mode_close_tv.setTextColor(Color.WHITE);
                MyVariable.CourseMode = 3;
                // Closing resets the week to -1, so the increment below leaves it at 0.
                if (IsAdWeek) {
                    MyVariable.CourseWeek = -1;
                }
                break;
            }
        }

        // The week cycles through 1 to 12: from 5 a click gives 6, and from 12 it gives 13, which
        // wraps to 1. After a close, the next mode click starts from 0 and gives 1.
        if (IsAdWeek) {
            MyVariable.CourseWeek++;
            if (MyVariable.CourseWeek > 12) {
                MyVariable.CourseWeek = 1;
            }

            config.setCourse_Week(MyVariable.CourseWeek);
            config.setCourse_Mode(MyVariable.CourseMode);
        }

        if (MyVariable.deBugMode)
            Log.d(TAG, "20240420 MyVariable.CourseWeek=" + MyVariable.CourseWeek);
    }

    /**
     * On TV builds, a click on a level or auto-course option moves to the next one in a cycle and
     * gives it focus, because focus had already selected the current option. The cycles are
     * normal, hard, super hard, normal, and 5 s, 10 s, 15 s, close, 5 s. On touch builds a click
     * selects the tapped option.
     */
    @OnClick({R.id.alarm_time_tv, R.id.back_iv, R.id.hard_tv, R.id.btnDownload, R.id.activate_bt, R.id.normal_tv,
            R.id.s_hard_tv, R.id.sec_5_tv, R.id.sec_10_tv, R.id.sec_15_tv, R.id.sec_close_tv, R.id.community_tv, R.id.daycare_tv, R.id.longcare_tv, R.id.course_mode_close_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.sec_5_tv:

                if (Global.IsTOP || Global.IsOTT) {

                    // Moving focus to sec_10_tv makes its focus listener call
                    // setCourseAutoLevel(1) a second time with the same value.
                    setCourseAutoLevel(1);
                    sec_10_tv.requestFocus();
                    alarm_sw.setNextFocusDownId(sec_10_tv.getId());
                } else {
                    setCourseAutoLevel(0);
                }

                break;
            case R.id.sec_10_tv:
                if (Global.IsTOP || Global.IsOTT) {
                    setCourseAutoLevel(2);
                    sec_15_tv.requestFocus();
                    alarm_sw.setNextFocusDownId(sec_15_tv.getId());
                } else {
                    setCourseAutoLevel(1);
                }

                break;
            case R.id.sec_15_tv:
                if (Global.IsTOP || Global.IsOTT) {
                    setCourseAutoLevel(3);
                    sec_close_tv.requestFocus();
                    alarm_sw.setNextFocusDownId(sec_close_tv.getId());
                } else {
                    setCourseAutoLevel(2);
                }

                break;
            case R.id.sec_close_tv:
                if (Global.IsTOP || Global.IsOTT) {
                    setCourseAutoLevel(0);
                    sec_5_tv.requestFocus();
                    alarm_sw.setNextFocusDownId(sec_5_tv.getId());
                } else {
                    setCourseAutoLevel(3);
                }

                break;
            case R.id.normal_tv:
                if (Global.IsTOP || Global.IsOTT) {
                    // As with auto-course, hardTv's focus listener repeats setLevel(1) once focus
                    // arrives.
                    setLevel(1);
                    hardTv.requestFocus();
                    unitSw.setNextFocusUpId(hardTv.getId());
                    back_iv.setNextFocusDownId(hardTv.getId());
                } else {
                    setLevel(0);
                }

                break;
            case R.id.hard_tv:
                if (Global.IsTOP || Global.IsOTT) {
                    setLevel(2);
                    superHardTv.requestFocus();
                    unitSw.setNextFocusUpId(superHardTv.getId());
                    back_iv.setNextFocusDownId(superHardTv.getId());
                } else {
                    setLevel(1);
                }

                break;
            case R.id.s_hard_tv:
                if (Global.IsTOP || Global.IsOTT) {
                    setLevel(0);
                    normalTv.requestFocus();
                    unitSw.setNextFocusUpId(normalTv.getId());
                    back_iv.setNextFocusDownId(normalTv.getId());
                } else {
                    setLevel(2);
                }

                break;
            case R.id.alarm_time_tv: {
                // The picker updates the alarm switch, Config and the schedule itself.
                showTimePicker();
                break;
            }
            case R.id.btnDownload: {

                //全部影片下載
                if (InAllVideoDownload) {
                    return;
                }
                // The flag is set before the service starts, so a repeat tap returns above.
                // setShowDialog clears it when the result dialog is confirmed.
                InAllVideoDownload = true;
                // Until counts arrive through setUploadProgressBarMessage, the text shows "--/--"
                // in place of the %$D token.
                progressBarTv.setText(textDetectVideoFail.replace("%$D", "--/--"));
                Intent intent = new Intent(this, AllVideoDownloadService.class);
                // The value 2 in "DownloadWhat" is read by the service to choose its task.
                intent.putExtra("DownloadWhat", 2);
                startService(intent);
                setProgressBar();
                break;
            }
            case R.id.community_tv:
                // The week advances before the toast, so the toast shows the number just saved.
                setCourseMode(0, true);
                Toast.makeText(this, "「據點」課程開啟～週數＝" + MyVariable.CourseWeek, Toast.LENGTH_SHORT).show();
                break;
            case R.id.daycare_tv:
                setCourseMode(1, true);
                Toast.makeText(this, "「日照」課程開啟～週數＝" + MyVariable.CourseWeek, Toast.LENGTH_SHORT).show();
                break;
            case R.id.longcare_tv:
                setCourseMode(2, true);
                Toast.makeText(this, "「養護」課程開啟～週數＝" + MyVariable.CourseWeek, Toast.LENGTH_SHORT).show();
                break;
            case R.id.course_mode_close_tv:
                setCourseMode(3, true);
                Toast.makeText(this, "課程關閉", Toast.LENGTH_SHORT).show();
                break;
            case R.id.back_iv: {
                onBackPressed();

                break;
            }
            default:
                break;
        }
    }

    /**
     * Empties the raw-data and history tables, removes the offline-course folder, then ends the
     * busy state started by the release button. The nested Android/data form of the folder is
     * tried first. The plain OfflineCourses folder is deleted only when that nested path does not
     * exist, so at most one of the two is removed.
     */
    private void setClearDBItems() {
        ThirtyAI_RawDataDB db = new ThirtyAI_RawDataDB(this);
        db.deleteAllItems();
        db.close();

        HistoryDataDB db2 = new HistoryDataDB(this);
        db2.deleteAllItems();
        db2.close();

        File myDirB;
        String myDirC;

        // On Q and later both paths are based on getExternalFilesDir(null); earlier versions use
        // the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            myDirC = getExternalFilesDir(null).getAbsolutePath() +
                    "/Android/data/com.ideabus.spoz.multiplayer/files/OfflineCourses";

            myDirB = getExternalFilesDir(null).getAbsoluteFile();
            myDirB = new File(myDirB.getAbsolutePath() + "/OfflineCourses");
        } else {
            myDirC = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/com.ideabus.spoz.multiplayer/files/OfflineCourses";

            myDirB = Environment.getExternalStorageDirectory();
            myDirB = new File(myDirB.getAbsolutePath() + "/OfflineCourses");
        }

        File myDirC2 = new File(myDirC);
        if (myDirC2.exists()) {
            deleteDir(myDirC2);
        } else {
            deleteDir(myDirB);
        }



        // The busy state ends even when a delete failed, because deleteDir's result is not checked
        // here.
        MyVariable.setCompletingRun();
        Toast.makeText(this, "已清除紀錄的RawData和離線備份課程", Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes the cache directory and its contents through deleteDir. On N and later the data
     * directory path is only logged. Exceptions are printed and swallowed, so the release flow
     * continues to setClearDBItems.
     */
    private void deleteCache() {
        try {
            File dir = getCacheDir();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File ModelPath = getDataDir();
                Log.d(TAG, ModelPath.getPath());
            }

            deleteDir(dir);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first: children first, then the directory itself. It returns false for null or
     * for a path that is neither a file nor a directory. It stops at the first child that cannot
     * be deleted, leaving the rest in place.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Creates the folder along with any missing parents. Returns true if the folder already
     * existed or mkdirs succeeded.
     */
    private boolean setCratePath(String c_path) {

        File myDirC = new File(c_path);
        if (!myDirC.exists()) {
            boolean isSuccess = myDirC.mkdirs();
            return isSuccess;
        }

        return true;
    }

    /**
     * Variant that reports by toast. A missing path or non-directory returns false without a
     * toast. Otherwise files and subfolders are removed in listing order, the first failure stops
     * the loop with a toast, and on success the folder itself is deleted.
     */
    private boolean deleteDirectory(String filePath) {
        boolean flag = true;
        File file = new File(filePath);
        // 如果dir 對應的檔案不存在，或者不是一個目錄，則退出
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag){
                    break;
                }
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            Toast.makeText(getApplicationContext(), "刪除目錄失敗！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (file.delete()) {
            if (MyVariable.deBugMode)
                Log.e("--Method--", "Copy_Delete.deleteDirectory: 刪除目錄" + filePath + "成功！");
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "刪除目錄：" + filePath + "失敗！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Deletes one regular file. A missing path or a failed delete shows a toast naming the path
     * and returns false.
     */
    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                if (MyVariable.deBugMode)
                    Log.e("--Method--", "Copy_Delete.deleteSingleFile: 刪除單個檔案" + filePath + "成功！");
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "刪除單個檔案" + filePath + "失敗！", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getApplicationContext(), "刪除單個檔案失敗：" + filePath + "不存在！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void setBackPageClick() {
        finish();
    }

    /**
     * Below Marshmallow, permissions are granted at install time, so live video is stored as on
     * immediately.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            multiplePermissions(getApplicationContext(), ALL_PERMISSION);
        } else {
            setLiveVideoDB(true);
        }
    }

    /**
     * 判斷多個是否授予
     *
     * @param permissions
     */
    public boolean multiplePermissions(Context context, String... permissions) {
        // Returns true whenever the inputs are non-null, whether permissions were requested or
        // already held. When a request was sent, the result is stored later in
        // onRequestPermissionsResult.
        if (context == null || permissions == null) {
            return false;
        }
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            // Checks run against the passed context, while the request is made from this activity.
            // If, for example, camera and audio are missing, a request with those two entries is
            // sent.
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        if (!deniedList.isEmpty()) {
            String[] deniedPermissions = deniedList.toArray(new String[deniedList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_PERMISSION_CODE);
            return true;
        } else {
            setLiveVideoDB(true);
            return true;
        }
    }

    @Override
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        // Any -1 (PERMISSION_DENIED) result fails the check; an empty array passes.
        for (int grantResult : grantResults) {
            if (grantResult == -1) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denied permission, stores live video as off.
        if (requestCode == REQUEST_PERMISSION_CODE && hasAllPermissionsGranted(grantResults) == true) {
            setLiveVideoDB(true);
        } else {
            setLiveVideoDB(false);
        }
    }

    /**
     * Shows a 24-hour picker that starts at the current time. Setting a time turns the alarm on,
     * saves the time and schedules the reminder. On TV builds both dialog buttons are styled and
     * the positive one takes focus.
     */
    private void showTimePicker() {
        // Blocks leaving the page while the picker is open. The flag is restored when a time is
        // set or the picker is cancelled.
        CanGoBackPage = false;
        Calendar mCalendar = Calendar.getInstance();
        final TimePickerDialog alertDialog = new TimePickerDialog(SettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                CanGoBackPage = true;

                // If the switch was off, this fires its listener, which schedules the alarm with
                // the previously stored time; the new time is saved and scheduled again below.
                alarm_sw.setChecked(true);

                config.setIsEnableAlarm(true);
                updateAlarmState(true);

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                c.set(Calendar.HOUR, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                // Built without zero padding: 9 and 5 give "9:5", while 14 and 30 give "14:30".
                // The same string is saved, shown and passed to setOnAlarmSetup.
                String strHour = hourOfDay + ":" + minute;
                config.setAlarmReminderTime(strHour);
                //顯示當下設定的時間
                alarm_time_tv.setText(strHour);

                MyVariable.setOnAlarmSetup(SettingActivity.this, strHour);
            }
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
        // Focusable buttons are needed so a remote can move between them; requesting focus on the
        // positive button makes one press confirm.
        if (Global.IsTOP || Global.IsOTT) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button btnNegative = (Button) alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btnNegative.setBackgroundResource(R.drawable.focused_image_view);
                    btnNegative.setFocusable(true);
                    btnNegative.setFocusableInTouchMode(true);

                    Button btnPositive = (Button) alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btnPositive.setBackgroundResource(R.drawable.focused_image_view);
                    btnPositive.setFocusable(true);
                    btnPositive.setFocusableInTouchMode(true);
                    btnPositive.requestFocus();
                }
            });
        }

        // A cancel from a touch outside the dialog or from the back key restores the page's back
        // navigation.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CanGoBackPage = true;
            }
        });

        alertDialog.show();

        // Attached after show. Back restores CanGoBackPage and cancels the dialog; returning false
        // lets the dialog also handle the key.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    CanGoBackPage = true;
                    alertDialog.cancel();
                }
                return false;
            }
        });
    }

    /**
     * 顯示缺少必要權限的警告提醒
     */
    private void showMissingPermissionDialog() {
        // Offers two choices: exit, which closes this page, or settings, which opens the system
        // access screen.
        if (MyVariable.deBugMode)
            Log.d("測試0908", "page=" + MyVariable.NowActivity + ",showMissingPermissionDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("幫助");
        builder.setMessage("缺少必要權限。\n" + "請點擊\"設定\"-\"權限\"-打開所需權限。");

        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton("設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        builder.show();
    }

    /**
     * 啟動應用程式設置
     */
    private void startAppSettings() {
        if (MyVariable.deBugMode)
            Log.d("測試0908", "page=" + MyVariable.NowActivity + ",startAppSettings");

        // Opens the system screen that grants all-files access for this package.
        Intent intent2 = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        intent2.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent2);
    }

    /**
     * Shows the download result under the re-download title. Confirming clears InAllVideoDownload,
     * which is the only place the download button is unlocked.
     */
    public void setShowDialog(String strMsg) {
        MyAlert.showCommonOneOptionsAlert(this, getString(R.string.setting_re_download_all_video),
                strMsg, getString(R.string.member_confirm), Gravity.CENTER,

                new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View dialog, boolean click) {
                        InAllVideoDownload = false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The member database opened in initParam is closed first.
        db.close();
        super.onDestroy();

        // Sets the download service's static stop flag, so a running download is told to stop when
        // the page goes away.
        AllVideoDownloadService.stopDownload = true;
        if (mLocalBroadcastManager != null) {
            if (MyVariable.deBugMode)
                Log.d("0409", "unregisterReceiver receiver");
            /**
             * 取消註冊Receiver
             */
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }

        IsLockAlarm = false;
        // Closes any MyAlert dialog still open, such as a download result.
        MyAlert.closeAlertDialog();
    }

    /**
     * Each set...DB helper changes the loaded settings, saves the whole object for the member and
     * mirrors the value onto currentMember.
     */
    private void setLiveVideoDB(Boolean isLiveVideo) {
        settingData.setLiveVideo(isLiveVideo);
        db.setSettingData(currentMember.getId(), settingData);
        currentMember.setLiveVideo(isLiveVideo);
    }

    private void setImperialUnitDB(Boolean isImperialUnit) {
        settingData.setImperialUnit(isImperialUnit);
        db.setSettingData(currentMember.getId(), settingData);
        currentMember.setImperialUnit(isImperialUnit);
        // The unit switch listener depends on this field staying in step to flip the value
        // correctly on the next change.
        this.isImperialUnit = isImperialUnit;
    }

    private void setOfflineDB(Boolean isOffline) {
        // Saves the offline flag the same way as the other helpers.
        settingData.setOffline(isOffline);
        db.setSettingData(currentMember.getId(), settingData);
        currentMember.setOffline(isOffline);

        if (isOffline) {
            GroupVideoTimestampDataDB timestampDataDB = new GroupVideoTimestampDataDB(getApplicationContext());
        }

    }

    /**
     * Acts only on true. When logged in, the backend is told the member bought, and a successful
     * reply hides the progress bar. Both failure callbacks do nothing. Without a login nothing
     * happens.
     */
    private void setMemberIsBuy(Boolean isBuy) {
        if (isBuy) {
            //呼叫後台更新購買狀態
            LoginDataDB db = new LoginDataDB(getApplicationContext());
            if (db.notLogin()) {
                return;
            }
            ApiConnection.setMemberIsBuy(getApplicationContext(), db.getData(), new ApiConnection.OnSetMemberIsBuyListener() {
                @Override
                public void onRequestSuccess() {
                    setHiddenProgressBar();
                }

                @Override
                public void onNetworkOrServerFailed(String er) {
                }

                @Override
                public void onRequestFail(String er) {
                }

            });
        }
    }

    /**
     * Calls startScan(10) and sets SpozStatus to 1. The first call builds the protocol object with
     * this activity as both connect-state and data listener. Later calls reuse that object and
     * start only when no scan is running.
     */
    private void starScan() {
        isLocationEnable(this);
        if (Scanble == null) {
            if (MyVariable.deBugMode)
                Log.d(TAG, "1221 ~~~new");
            Scanble = new BaseProtocol(this, false, true);
            Scanble.setMacAddress("null");
            Scanble.setOnConnectStateListener(this);
            Scanble.setSPOZOnDataResponseListener(this);
            Scanble.startScan(10);
            MyVariable.SpozStatus = 1;
        } else {
            if (!Scanble.isScanning()) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "1221 ~~~startscan");
                Scanble.startScan(10);
                MyVariable.SpozStatus = 1;
            } else {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "1221 ~~~isScaning");
            }
        }
    }

    @Override
    public void UpdateScanFinish() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "1221 UpdateScanFinish");

        progressBarLl.setVisibility(View.GONE);

        MyVariable.SpozStatus = 0;
        if (MemberIsBuy) {
            return;
        }
        Toast.makeText(this, getString(R.string.glove_activate_fail), Toast.LENGTH_LONG).show();
    }

    @Override
    public void UpdateScanResult(String mac) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "1221 UpdateScanResult mac=" + mac);
        setMemberIsBuy(true);
        MemberIsBuy = true;
        activateBt.setText(getString(R.string.on));

        MyVariable.SpozStatus = 0;
        Toast.makeText(this, getString(R.string.setting_activate_success), Toast.LENGTH_LONG).show();
    }

    /**
     * True when either the network or the GPS location provider is enabled.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }

    /**
     * Message codes for viewHandler. Each progress callback posts one, so the views change on the
     * handler's thread rather than the caller's.
     */
    private final int msgVideoFeature = 3;
    private final int msgVideoV = 4;
    private final int msgProgramBar = 5;
    private final int waitDownloadVideo = 6;
    private final int msgDownloadFinish = 7;
    /**
     * Number of videos finished so far and the total expected; the percentage shown is
     * schedule*100/videoMax.
     */
    private int schedule = 0;
    private int videoMax = 0;
    /**
     * List set by setMaxProgramBarSize and searched by URL in setUpdateSchedule.
     */
    private ArrayList<VideoData> nowUpdateList = new ArrayList<>();
    private ArrayList<VideoFeature> nowFeatureUpdateList = new ArrayList<>();

    /**
     * Set while the progress bar is shown and cleared when it is hidden.
     */
    private boolean IsLock = false;

    /**
     * Created without a Looper argument, this Handler binds to the thread that builds the
     * activity, which is the main thread, so view updates from callbacks are safe to post here.
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case msgProgramBar:
                    // arg1 is a ready-made percentage used only for the text; the bar itself is
                    // given the count in schedule.
                    int x = msg.arg1;
                    setProgressSchedule(x);
                    break;
                case msgVideoFeature:
                    break;
                case waitDownloadVideo://preparing download video
                    // Sets the bar maximum to videoMax and toasts the number to download in place
                    // of the %$s token.
                    setMaxProgress();
                    Toast.makeText(SettingActivity.this, getString(R.string.textShowNeedDownloadCount).replace("%$s", msg.arg1 + ""), Toast.LENGTH_SHORT).show();

                    break;
                case msgDownloadFinish:
                case msgVideoV:
                    // Both finished and in-progress updates recompute the percentage from the
                    // finished count: 3 of 8 gives 300/8 = 37%. The step is skipped while videoMax
                    // is 0 so there is no division by zero.
                    if (videoMax != 0) {
                        setUploadProgressBarMessage();
                        int programSchedule = (schedule * 100) / videoMax;
                        setProgressSchedule(programSchedule);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When there are videos to fetch, this resets the counters, posts an initial update, names
     * each file and keeps the list for setUpdateSchedule. It then posts the count so the handler
     * resets the bar maximum.
     */
    @Override
    public void setMaxProgramBarSize(int VideoMax, ArrayList<VideoData> updataList) {
        // With nothing to download, this returns early: schedule is not reset and the list is not
        // stored. The bar is set straight to 99.
        if (VideoMax == 0) {
            int x = 99;
            Message UpdataFeature = new Message();
            UpdataFeature.what = msgProgramBar;
            UpdataFeature.arg1 = x;
            viewHandler.sendMessage(UpdataFeature);
            return;
        } else {
            // Reset before posting, so the queued update reads 0 of VideoMax.
            schedule = 0;
            videoMax = VideoMax;
            int x = 0;
            Message UpdataFeature = new Message();
            UpdataFeature.what = msgVideoV;
            UpdataFeature.arg1 = x;
            viewHandler.sendMessage(UpdataFeature);
        }

        for (VideoData data : updataList) {
            // Each file is named from its primary key: a pk of 42 gives "42-video.mp4".
            data.setUpdateFileName(data.getPk() + "-" + "video.mp4");
        }

        nowUpdateList = updataList;

        // Queued after the msgVideoV message above, so the count text updates before the bar's
        // maximum is reset.
        Message countMsg = new Message();
        countMsg.what = waitDownloadVideo;
        countMsg.arg1 = updataList.size();
        viewHandler.sendMessage(countMsg);

    }

    @Override
    public void setUpdateSchedule(int Schedule, String URL) {
        for (VideoData data : nowUpdateList) {
            if (data.getDownloadUrl().contentEquals(URL)) {
                data.setDownloadProgram(Schedule);
                break;
            }
        }

        Message UpdataFeature = new Message();
        UpdataFeature.what = msgVideoV;
        viewHandler.sendMessage(UpdataFeature);



    }

    @Override
    public void setVideoDownloadFinish2(VideoData data, boolean is) {
        schedule++;
        Message UpdataVideo = new Message();
        UpdataVideo.what = msgDownloadFinish;
        viewHandler.sendMessage(UpdataVideo);
    }

    @Override
    public void setVideoDownloadFinish(VideoTaskItem task, boolean finish) {
        schedule++;
        Message UpdataVideo = new Message();
        UpdataVideo.what = msgDownloadFinish;
        viewHandler.sendMessage(UpdataVideo);
    }

    /**
     * The bar's maximum is the video count, which matches setProgressSchedule setting the progress
     * to schedule.
     */
    private void setMaxProgress() {
        progressBar.setMax(videoMax);
        progressBar.setProgress(0);

        progressSchedule.setText("0%");

    }

    private void setProgressSchedule(int programSchedule) {
        progressBar.setProgress(schedule);
        progressSchedule.setText(programSchedule + "%");

    }


    /**
     * Shows the bar at 0 and sets IsLock; setHiddenProgressBar hides the bar and clears the lock.
     */
    public void setProgressBar() {
        IsLock = true;

        progressBar.setProgress(0);
        progressSchedule.setText("0%");

        progressBarLl.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setUploadProgressBarMessage() {
        // Replaces %$D with the finished and total counts, for example "3/8".
        progressBarTv.setText(textDetectVideoFail.replace("%$D", schedule + "/" + videoMax));
    }

    public void setHiddenProgressBar() {
        IsLock = false;
        if (MyVariable.deBugMode)
            Log.d(TAG, "1221 setHiddenProgressBar");

        // Called for every recognised download result and after a successful purchase update.
        progressBarLl.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
    }
}
