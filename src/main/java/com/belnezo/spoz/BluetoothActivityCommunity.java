/*
 * Lets a user pick a stored member group, scans over Bluetooth for the members' devices, and then
 * starts training for the chosen video with the members found or with the current member alone.
 * onCreate reads the intent and builds the databases, group list and dialogs. onStart then loads
 * the current group and its members, works out which body parts the video has feature data for,
 * and loads that data into the static sensor arrays. It starts the scan half a second later. Each
 * matched scan result marks a member found, counts it and schedules a debounced redraw, while a
 * group tap or the reconnect button stops the scan, resets the counts and rescans after a timer
 * delay. The warning dialog's agree button turns the found members into BindPlayerData entries and
 * moves on to PrepareTrainingActivity, while the leave paths return to history, favorites, the
 * daily task or the main screen.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.BluetoothActivityCommunityAdapter;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SamplingDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Members are paged 20 at a time, and most counters below are reset together by setTotalPair or
 * setReset whenever the member list is reloaded.
 */
public class BluetoothActivityCommunity extends BaseActivity {

    private static final String TAG = BluetoothActivityCommunity.class.getSimpleName();
    /**
     * Minimum number of full-width-colon-separated fields in one feature record: one time value,
     * three gyro values and three g-sensor values.
     */
    private static final int SENSOR_DATALENGH = 7;
    /**
     * Static, so the arrays filled by getCharacteristic are shared by every instance and handed by
     * reference to each BindPlayerData when training starts; timeData holds one entry per record,
     * the two double arrays three consecutive values per record.
     */
    private static float[] timeData;
    private static double[] gyroData;
    private static double[] gsensorData;
    private String titleName;
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    private String videoType;
    private String from;
    private ArrayList<String> scanBleData = new ArrayList<>();
    /**
     * Members bound to the current group, reloaded from groupItemDB on each reset; getIsort
     * returns indexes into this list, and found flags and last-seen times are set on its entries.
     */
    private ArrayList<MemberData> userList = new ArrayList<>();
    private String selectedPart = "Hand";// 部位選項：Hand、Foot、Waist
    /**
     * totalPaired is the size of userList, ScanCount grows by one per matched scan report, and
     * NotFoundCount is recomputed as totalPaired minus ScanCount.
     */
    private int totalPaired = 0;
    private int NotFoundCount = 0;
    private int ScanCount = 0;
    /**
     * nowPage is zero-based and maxPage is a count of 20-member pages, so the next arrow hides
     * once nowPage reaches maxPage - 1.
     */
    private int nowPage = 0;
    private int maxPage = 1;
    private AlertDialog warningDialog;
    private boolean IsNoBluetooth = false;
    /**
     * Set by getAvailableFeaturePart from the video's feature rows; they decide which part buttons
     * setFeaturePartButton enables.
     */
    private boolean handChk = false;
    private boolean waistChk = false;
    private boolean footChk = false;
    private boolean haveNextPage = false;
    private final int scanSec = MyVariable.scanBlePageSec;
    /**
     * True while a rescan is pending; it greys the reconnect text and makes the reconnect handler
     * ignore taps until startDelayTimer's task clears it.
     */
    private boolean DelayFlag = false;
    /**
     * startMillis marks the latest scan start; Millis is the time from it to the most recent
     * matched report, shown in seconds by scanView.
     */
    private long Millis = 0;
    private long startMillis = 0;
    private String account_ = "";
    /**
     * Group whose members are listed; 0 is the id given to the QRCode group that initScreen adds
     * when dynamic groups are allowed, and is also the value when no current group is stored.
     */
    private long nowGroupId = 0;
    private final int REQUEST_PERMISSION_CODE = 1;

    @BindView(R.id.block_ble)
    LinearLayout block_ble;
    @BindView(R.id.block_noble)
    LinearLayout block_noble;
    @BindView(R.id.ble_foot_iv)
    ImageView ble_foot_iv;
    @BindView(R.id.ble_hand_iv)
    ImageView ble_hand_iv;
    @BindView(R.id.ble_waist_iv)
    ImageView ble_waist_iv;
    @BindView(R.id.last)
    ImageView last;
    @BindView(R.id.next)
    ImageView next;
    @BindView(R.id.noble_tv)
    TextView noble_tv;
    @BindView(R.id.reconnect_tv)
    TextView reconnect_tv;
    @BindView(R.id.define_tv)
    TextView define_tv;
    @BindView(R.id.thumb_iv)
    ImageView thumb_iv;
    @BindView(R.id.txtEngineer)
    TextView txtEngineer;
    @BindView(R.id.ble_community_layout)
    BluetoothActivityCommunityView bleCommunityLayout;
    @BindView(R.id.NotConnect)
    TextView NotConnect;
    @BindView(R.id.manyPeople_tv)
    TextView manyPeople; // 練習人數
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.device_tv)
    TextView device_tv;
    @BindView(R.id.recyclerGroup)
    RecyclerView recycler;

    private GlobalCommunity gCommunity;
    private BluetoothActivityCommunityAdapter adapter;
    private ArrayList<BLEGroupNameData> bleGroupNameDataArrayList;
    private BLEGroupItemDB groupItemDB;
    private BLEGroupNameDB groupNameDB;
    private MemberDataDB memberDataDB;

    /**
     * 刷新時間，期望時間到後進行繪製
     */
    private Handler waitUpdate = new Handler();
    /**
     * Keeps at most one scanView redraw queued: set when one is posted, cleared when it runs.
     */
    private boolean isWaitUpdate = false;
    /**
     * The latest delayed rescan, cancelled when the screen is destroyed.
     */
    private Timer delayTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_community);
        ButterKnife.bind(this);
        initParam();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting defers the setup to a later pass of the main thread's queue; onStart runs on
        // each return to the foreground, so the group load, feature load and scan start repeat
        // each time.
        recycler.post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // initScreen must come first because it sets nowGroupId, which
                        // setTotalPair uses to load the member list.
                        initScreen();
                        setTotalPair();
                        getAvailableFeaturePart();
                        // With no video the screen has already been left.
                        if (isFinishing()) {
                            return;
                        }
                        setFeaturePartButton();
                        // The scan starts 500 ms later, the same delay initScreen uses before
                        // pushing the group list to the adapter; startMillis is set just before it
                        // so Millis counts from this start.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startMillis = System.currentTimeMillis();
                                gCommunity.initBLE();
                            }
                        }, 500);
                    }
                });
            }
        });
    }

    @Override
    protected void initParam() {
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        videoType = intent.getStringExtra("videoType");
        titleName = intent.getStringExtra("titleName");
        // The list is expected to hold at least one entry; its first item supplies the video code
        // for feature lookup, the difficulty and the sampling level.
        videoDataList = (ArrayList<VideoData>) intent.getSerializableExtra("data");
        if (memberDataDB == null) {
            memberDataDB = new MemberDataDB(this);
        }
        if (groupNameDB == null) {
            groupNameDB = new BLEGroupNameDB(BluetoothActivityCommunity.this);
        }
        if (groupItemDB == null) {
            groupItemDB = new BLEGroupItemDB(this);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new BluetoothActivityCommunityAdapter(BluetoothActivityCommunity.this);
        recycler.setAdapter(adapter);
        adapter.setOnGroupClickListener(new BluetoothActivityCommunityAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(int position, BLEGroupNameData bleGroupNameData) {
                // Walks the adapter's list in step with bleGroupNameDataArrayList by index: the
                // previously current group, if not the tapped one, is cleared and the tapped one
                // is made current. Only groups with a nonzero id are written to groupNameDB, so
                // the QRCode group is never stored. Tapping the already-current group changes no
                // flag and leaves nowGroupId as it was.
                int posi = 0;
                for (BLEGroupNameData data : adapter.getDatas()) {
                    if (data.getIS_CURRENT() == 1 && bleGroupNameData != data) {
                        data.setIS_CURRENT(0);
                        if (data.getGroup_id() != 0) {
                            groupNameDB.insertData(data);
                        }
                        bleGroupNameDataArrayList.get(posi).setIS_CURRENT(0);
                    } else if (bleGroupNameData == data && data.getIS_CURRENT() == 0) {
                        data.setIS_CURRENT(1);
                        if (data.getGroup_id() != 0) {
                            groupNameDB.insertData(data);
                        }
                        nowGroupId = data.getGroup_id();
                        bleGroupNameDataArrayList.get(posi).setIS_CURRENT(1);
                    }
                    posi++;
                }
                // Then the reconnect sequence, but with a 2-second delay and no DelayFlag check:
                // stop the scan, point scanner and layout at the new group, reload its members and
                // counts, forget found addresses, and restart.
                adapter.setDatas(bleGroupNameDataArrayList);
                setDelayFlag(true);
                gCommunity.stopScan();
                gCommunity.setGroupTime(nowGroupId);
                bleCommunityLayout.setGroupTime(nowGroupId);
                setReset();
                findDevicesMAC.removeAll(findDevicesMAC);
                startDelayTimer(2);
            }
        });
        // The static GlobalCommunity setup, including registering this activity, runs before
        // gCommunity is constructed; scan results for this screen are handled in the Update…
        // overrides further down.
        initMultiConnectDialog();
        initWarningDialog();
        getAccount();
        GlobalCommunity.setReleaseSpace();
        MyVariable.SpozStatus = 1;
        GlobalCommunity.setActivity(this);
        GlobalCommunity.setInit();
        gCommunity = new GlobalCommunity();
        gCommunity.setFindDevice();
    }

    /**
     * Returns true when either the network or the GPS location provider is enabled.
     */
    public final boolean isLocationEnable(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (networkProvider || gpsProvider) {
            // 回傳為True表示有開啟定位服務
            return true;
        } else {
            // 沒有打開定位服務
            return false;
        }
    }

    @Override
    public boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Stops at the first denied result; an empty result array counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 1 is handled, and the location check runs only when every
            // requested permission was granted.
            case REQUEST_PERMISSION_CODE://上面指定的requestcode
                if (hasAllPermissionsGranted(grantResults)) {
                    isLocationEnable(this);
                }
                break;
            default:
        }
    }

    private void initScreen() {
        // Nothing is loaded unless the account has a current group; otherwise only a toast
        // appears, bleGroupNameDataArrayList stays unset and nowGroupId keeps its value.
        BLEGroupNameData groupNameData = groupNameDB.getCurrentGroupName(account_);
        if (groupNameData != null) {
            long group_id = groupNameData.getGroup_id();
            nowGroupId = group_id;
            // The layout gets the stored group here; if the QRCode group then takes over,
            // setUpdateGroup corrects it when setUpdateScreen runs.
            bleCommunityLayout.setGroupTime(nowGroupId);
            bleGroupNameDataArrayList = new ArrayList<>();
            boolean iscurrent = false;
            // With dynamic groups allowed, a QRCode group with id 0 is placed first and made
            // current, every stored group is shown as not current (in memory only, not written
            // back), and nowGroupId becomes 0 so that group's members are listed.
            if (getConfig().getCanUseDynamicGroup()) {
                iscurrent = true;
                BLEGroupNameData qrCodeGroup = new BLEGroupNameData();
                qrCodeGroup.setGroup_name("QRCode群組");
                qrCodeGroup.setGroup_id(0);
                qrCodeGroup.setAccount(groupNameData.getAccount_Encode());
                qrCodeGroup.setIS_CURRENT(1);
                bleGroupNameDataArrayList.add(qrCodeGroup);
                nowGroupId = 0;
            }

            ArrayList<BLEGroupNameData> datas = groupNameDB.getDataByAccount(account_);
            for (BLEGroupNameData value : datas) {
                if (iscurrent) {
                    value.setIS_CURRENT(0);
                }
                bleGroupNameDataArrayList.add(value);
            }
            // The list reaches the adapter and the member view is redrawn 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpdateScreen();
                }
            }, 500);

        } else {
            Toast.makeText(BluetoothActivityCommunity.this, "目前帳號中沒有任何群組", Toast.LENGTH_SHORT).show();
        }

    }

    private void setUpdateScreen() {
        adapter.setDatas(bleGroupNameDataArrayList);
        setUpdateGroup();
        // The scanner gets the current group and account after the adapter and member view have
        // been refreshed for the same nowGroupId.
        gCommunity.setGroupTime(nowGroupId);
        gCommunity.setAccount(account_);
    }

    private void setUpdateGroup() {
        bleCommunityLayout.setGroupTime(nowGroupId);
        userList = groupItemDB.getGroupBindItemList(nowGroupId, memberDataDB);
        bleCommunityLayout.setUpdateAllView(userList, nowPage);
    }

    private void getAccount() {
        LoginDataDB loginDataDB = new LoginDataDB(this);
        // The encoded account selects which groups initScreen loads and is passed to the scanner
        // in setUpdateScreen.
        account_ = loginDataDB.getData().getAccount_Encode();
        loginDataDB.close();
    }

    private void setLeaveBluetooth() {
        // Marks the scan screen as left and stops sensors before switching; "history" and
        // "historyAdapter" both go to history, "favorite" to favorites, and any other origin to
        // the main screen.
        MyVariable.SpozStatus = 0;
        Global.setStopSensor();
        switch (from) {
            case "history":
            case "historyAdapter":
                goHistory();
                break;
            case "favorite":
                goFavorite();
                break;
            default:
                goMain();
                break;
        }
    }

    private void initMultiConnectDialog() {
        AppHelper.blurry(this, AppHelper.getVideoFrameBitmap(this, R.raw.dance), thumb_iv);

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeaveBluetooth();
            }
        });

        noble_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-Bluetooth and define buttons open the same warning dialog; only
                // IsNoBluetooth differs, and the agree handler reads it to choose single-member or
                // group training.
                IsNoBluetooth = true;
                warningDialog.show();
            }
        });

        reconnect_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a rescan is already pending, so taps cannot stack timers; the
                // restart comes 3 seconds after the stop.
                if (DelayFlag) {
                    return;
                }
                setDelayFlag(true);
                gCommunity.stopScan();
                setReset();
                findDevicesMAC.removeAll(findDevicesMAC);
                startDelayTimer(3);
            }
        });

        define_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsNoBluetooth = false;
                warningDialog.show();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With maxPage 3: from page 0 a tap moves to 1 and shows last; from 1 it moves to
                // 2, which equals maxPage - 1, so next hides.
                nowPage++;
                if (nowPage == maxPage - 1) {
                    next.setVisibility(View.INVISIBLE);
                }
                last.setVisibility(View.VISIBLE);
                bleCommunityLayout.setUpdateAllView(userList, nowPage);
            }
        });
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of next: reaching page 0 hides last, and next always shows again.
                nowPage--;
                if (nowPage == 0) {
                    last.setVisibility(View.INVISIBLE);
                }
                next.setVisibility(View.VISIBLE);
                bleCommunityLayout.setUpdateAllView(userList, nowPage);
            }
        });
    }

    @Override
    public void setBackPageClick() {
        setLeaveBluetooth();
    }

    /**
     * 設定重新掃描的延遲狀態
     */
    private void setDelayFlag(boolean b) {
        if (b) {
            DelayFlag = true;
            reconnect_tv.setTextColor(Color.GRAY);
        } else {
            DelayFlag = false;
            reconnect_tv.setTextColor(Color.WHITE);
        }
    }

    private void startDelayTimer(int delaySeconds) {
        // The new timer is kept in the field so onDestroy can cancel the most recent one; the
        // first run comes delaySeconds * 1000 ms later, 2000 ms for a group tap, and hops to the
        // UI thread because Timer tasks run on the timer's own thread.
        Timer delayTimer = this.delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDelayFlag(false);
                        startMillis = System.currentTimeMillis();
                        gCommunity.initBLE();
                        // cancel() here resolves to the enclosing TimerTask, so the 200 ms repeat
                        // ends after the first run and the timer acts as a one-shot delay; the
                        // timer's thread is then ended too.
                        cancel();
                        delayTimer.cancel();
                    }
                });
            }
        }, delaySeconds * 1000, 200);
    }

    public void setTotalPair() {//此為進來設定
        NotFoundCount = 0;
        ScanCount = 0;
        userList = groupItemDB.getGroupBindItemList(nowGroupId, memberDataDB);
        totalPaired = userList.size();
        // Pages of 20, rounded up: 45 members give 45 / 20 = 2 plus 1 for the remainder 5, so 3
        // pages; 40 give exactly 2; 20 or fewer, including none, give 1.
        int pages = totalPaired / 20;
        if (totalPaired > 20) {
            if (totalPaired % 20 > 0) {
                pages++;
            }
            haveNextPage = true;
            next.setVisibility(View.VISIBLE);
        } else if (totalPaired <= 20) {
            pages = 1;
        }
        maxPage = pages;
        nowPage = 0;
        // Unlike setReset, this path draws with setValue and leaves next and last as they are when
        // 20 or fewer members are listed.
        bleCommunityLayout.setValue(userList, nowPage);
        setHowManyPaired();
        setNotConnect();
        setFindDevicesCount();
    }

    private void setReset() {
        NotFoundCount = 0;
        ScanCount = 0;
        // Same page count as setTotalPair, but it also hides next for a single page and always
        // hides last, since the view returns to page 0.
        userList = groupItemDB.getGroupBindItemList(nowGroupId, memberDataDB);
        totalPaired = userList.size();
        int pages = totalPaired / 20;
        if (totalPaired > 20) {
            if (totalPaired % 20 > 0) {
                pages++;
            }
            haveNextPage = true;
            next.setVisibility(View.VISIBLE);
        } else if (totalPaired <= 20) {
            pages = 1;
            next.setVisibility(View.INVISIBLE);
        }
        maxPage = pages;
        nowPage = 0;
        last.setVisibility(View.INVISIBLE);
        bleCommunityLayout.setUpdateAllView(userList, nowPage);
        setHowManyPaired();
        setNotConnect();
        setFindDevicesCount();
    }

    public void getAvailableFeaturePart() {
        // The flags are cleared first so a reload reflects only this video; a part counts as
        // available when any feature row for the video code has exactly that part name.
        handChk = false;
        waistChk = false;
        footChk = false;

        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
        try {
            int videoCode = videoDataList.get(0).getVideoCode();
            ArrayList<VideoFeature> videoFeatures = videoFeatureDB.getViedoFeatureByVideoCode(videoCode);
            for (VideoFeature feature : videoFeatures) {
                String featurePart = feature.getPartType();
                if (featurePart.equals("Hand")) {
                    handChk = true;
                    if (MyVariable.deBugMode)
                        Log.d("featurePart = Hand", "true");
                }
                if (featurePart.equals("Waist")) {
                    waistChk = true;
                    if (MyVariable.deBugMode)
                        Log.d("featurePart = Waist", "true");
                }
                if (featurePart.equals("Foot")) {
                    footChk = true;
                    if (MyVariable.deBugMode)
                        Log.d("featurePart = Foot", "true");
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An empty video list makes get(0) throw; the user gets a toast and setLeaveBluetooth
            // finishes the screen.
            Toast.makeText(this, "無法取得課程及特徵值資訊", Toast.LENGTH_SHORT).show();
            setLeaveBluetooth();
        } finally {
            videoFeatureDB.close();
        }

    }

    private void setFeaturePartButton() {
        // Feature data for the current selection, Hand unless changed, is loaded before the
        // buttons are set up; every part starts dimmed and unclickable, and only available parts
        // get a listener.
        initFeature();
        ble_hand_iv.setAlpha(0.3f);
        ble_foot_iv.setAlpha(0.3f);
        ble_waist_iv.setAlpha(0.3f);
        ble_hand_iv.setClickable(false);
        ble_waist_iv.setClickable(false);
        ble_foot_iv.setClickable(false);

        if (handChk) {
            // Hand is the default selection, so its icon is made fully opaque at once; waist and
            // foot stay dimmed until tapped.
            ble_hand_iv.setAlpha(1.0f);
            ble_hand_iv.setClickable(true);
            ble_hand_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ble_hand_iv.setAlpha(1.0f);
                    ble_foot_iv.setAlpha(0.3f);
                    ble_waist_iv.setAlpha(0.3f);

                    // selectedPart must be updated before initFeature, which loads the file for
                    // whichever part is selected.
                    setSelectedPart("Hand");
                    initFeature();
                }
            });
        }

        if (waistChk) {
            ble_waist_iv.setClickable(true);
            ble_waist_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ble_hand_iv.setAlpha(0.3f);
                    ble_foot_iv.setAlpha(0.3f);
                    ble_waist_iv.setAlpha(1.0f);

                    setSelectedPart("Waist");
                    initFeature();
                }
            });
        }

        if (footChk) {
            ble_foot_iv.setClickable(true);
            ble_foot_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ble_waist_iv.setAlpha(0.3f);
                    ble_foot_iv.setAlpha(1.0f);
                    ble_hand_iv.setAlpha(0.3f);

                    setSelectedPart("Foot");
                    initFeature();
                }
            });
        }
        // A video without hand features starts on the first part it has, as if it were tapped.
        if (!handChk && waistChk) {
            ble_waist_iv.performClick();
        } else if (!handChk && footChk) {
            ble_foot_iv.performClick();
        }
    }

    private void initFeature() {
        // Feature file names that ship as app assets; any other path is read from the app's
        // private files directory.
        String[] folder = {"feature_100.txt", "feature_101.txt", "feature_204.txt", "feature_302.txt", "feature_400.txt"};
        List featureChk = Arrays.asList(folder);
        String content = "";
        if (MyVariable.deBugMode)
            Log.d(TAG, "1106" + " getFeaturePath=" + videoDataList.get(0).getFeaturePath());

        int videoCode = videoDataList.get(0).getVideoCode();
        if (MyVariable.deBugMode)
            Log.d("featureVideoCode", "Code = " + videoCode);
        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());

        try {
            ArrayList<VideoFeature> videoFeatures = videoFeatureDB.getViedoFeatureByVideoCode(videoCode);
            String featurePath = "";
            // If several rows match the selected part, the last one's path is used.
            for (VideoFeature feature : videoFeatures) {
                if (feature.getPartType().equals(getSelectedPart())) {
                    featurePath = feature.getPath();
                }
            }
            if (MyVariable.deBugMode)
                Log.d("FeaturePath = ", featurePath);
            if (featureChk.contains(featurePath)) { //檢查是否是存在apk內
                try {
                    content = AppHelper.assetsToString(this, featurePath, "utf8");
                    if (MyVariable.deBugMode)
                        Log.d("測試feature", "content=" + content);
                    getCharacteristic(content);
                } catch (IOException e) {
                    if (MyVariable.deBugMode)
                        Log.d(TAG, e.toString());
                }
            } else {//check是否是存在內部檔案
                File dir = getFilesDir();
                File file = new File(dir, featurePath);
                // readFromFile joins lines with no separator, so line breaks in the file never
                // reach getCharacteristic.
                content = readFromFile(file);
                getCharacteristic(content);
                if (MyVariable.deBugMode)
                    Log.d("測試feature", "featurePath=" + featurePath);
                if (MyVariable.deBugMode)
                    Log.d("測試feature", "content=" + content);
            }
        } finally {
            if (videoFeatureDB != null) {
                videoFeatureDB.close();
            }
        }
    }

    public void getCharacteristic(String Characteristic) {

        // Only the text before the first space (character code 32) is parsed, or the whole string
        // if there is none. Records are comma-separated, and each record's fields are separated by
        // the full-width colon '：'.
        int featureCount = Characteristic.indexOf(32);
        String content = Characteristic.substring(0, featureCount == -1 ? Characteristic.length() : featureCount);
        String[] tmp = content.split(",");

        if (tmp.length < 0) {
            return;
        }
        // FeatureTimes is set to the record count before any record is checked, and the arrays are
        // sized from it: n records give n times plus 3n gyro and 3n g-sensor values.
        Global.FeatureTimes = tmp.length;
        if (MyVariable.deBugMode)
            Log.d("action", "1106" + " dataset size= " + tmp.length);

        timeData = new float[tmp.length];
        gyroData = new double[3 * tmp.length];
        gsensorData = new double[3 * tmp.length];

        for (int i = 0; i < tmp.length; i++) {
            // A record "0.5：1：2：3：4：5：6" gives timeData[i] = 0.5, gyro 1, 2, 3 at 3i to 3i+2 and
            // g-sensor 4, 5, 6 at the same offsets. A record with fewer than seven fields ends the
            // parse and leaves it and all later entries at zero; a non-numeric field throws
            // NumberFormatException to the caller.
            String[] temp = tmp[i].split("：");
            if (temp.length < SENSOR_DATALENGH) {
                return;
            }
            timeData[i] = Float.parseFloat(temp[0]);
            gyroData[3 * i] = Double.parseDouble(temp[1]);
            gyroData[3 * i + 1] = Double.parseDouble(temp[2]);
            gyroData[3 * i + 2] = Double.parseDouble(temp[3]);
            gsensorData[3 * i] = Double.parseDouble(temp[4]);
            gsensorData[3 * i + 1] = Double.parseDouble(temp[5]);
            gsensorData[3 * i + 2] = Double.parseDouble(temp[6]);
        }
    }

    private String readFromFile(File path) {
        // Any read error is swallowed and the text read so far is returned; if the file cannot be
        // opened, input stays null, the exception from close is swallowed as well, and the result
        // holds no text.
        BufferedReader input = null;
        StringBuilder sb = new StringBuilder();
        try {
            input = new BufferedReader(new InputStreamReader(new FileInputStream(path), "utf-8"));
            String str = null;
            while ((str = input.readLine()) != null) {
                sb.append(str);
            }
        } catch (Exception e) {
        } finally {
            try {
                input.close();
            } catch (Exception ex) {
            }
        }
        return sb.toString();
    }


    private void goMain() {
        // BLE links are dropped on leaving only when Global.BLERecordflag is not set.
        if (!Global.BLERecordflag) {
            Global.DisconnectAllBLE();
        }
        // With a daily task open, its progress is paused and the daily task screen opens in the
        // STOP state; otherwise the main screen gets back the video list, origin, title, type and
        // current player count.
        if (Parameter.IsOpenDailyTask()) {
            Parameter.MidwayPause();// 暫停任務進度
            Intent intent = new Intent(BluetoothActivityCommunity.this, DailyTask.class);
            intent.putExtra("Daily", Parameter.DailyState.STOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(BluetoothActivityCommunity.this, MainActivity.class);
            intent.putExtra("data", videoDataList);
            intent.putExtra("from", from);
            intent.putExtra("titleName", titleName);
            intent.putExtra("videoType", videoType);
            intent.putExtra("player", getNowPlayerMode());
            startActivity(intent);
            finish();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goHistory() {
        if (!Global.BLERecordflag) {
            Global.DisconnectAllBLE();
        }
        Intent intent = new Intent(BluetoothActivityCommunity.this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goFavorite() {
        if (!Global.BLERecordflag) {
            Global.DisconnectAllBLE();
        }
        Intent intent = new Intent(this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void initWarningDialog() {
        View view = View.inflate(this, R.layout.dialog_warning, null);
        WebView web = view.findViewById(R.id.web);
        // JavaScript is enabled for the warning page, whose HTML comes from the asset named by
        // R.string.warning_html; if reading it fails, the page stays blank but the buttons still
        // work.
        web.getSettings().setJavaScriptEnabled(true);
        String data = "";
        try {
            data = AppHelper.assetsToString(this, getString(R.string.warning_html), "utf8");
            web.loadDataWithBaseURL(null, data, "text/html", "utf8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView cancel_tv = view.findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog and calls Global.clearAllBLEOrder; the screen and
                // its scan stay.
                warningDialog.dismiss();
                Global.clearAllBLEOrder();
            }
        });

        TextView agree_tv = view.findViewById(R.id.agree_tv);
        agree_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();

                int difficulty = videoDataList.get(0).getDifficulty();

                // With no member found, group mode is impossible, so the single-member path is
                // forced even if the define button opened the dialog.
                if (ScanCount == 0) {
                    IsNoBluetooth = true;
                }

                SamplingDB samplingDB = new SamplingDB(BluetoothActivityCommunity.this);
                int videoSamplingLevel = samplingDB.getVideoSampleLevel(videoDataList.get(0).getVideoCode());
                samplingDB.close();

                if (!IsNoBluetooth) {
                    int nowRanking = 1;
                    // Found members get rankings 1, 2, 3 and so on in userList order, each with
                    // the same difficulty, sampling level and shared static feature arrays;
                    // members not found are left out.
                    for (MemberData data : userList) {
                        if (data.getIsFind()) {
                            BindPlayerData bindPlayerData = new BindPlayerData();
                            bindPlayerData.setMemberData(data);
                            bindPlayerData.setDifficulty(difficulty);
                            bindPlayerData.setVideoSamplingLevel(videoSamplingLevel);
                            bindPlayerData.setCharacteristic(timeData, gyroData, gsensorData);
                            bindPlayerData.setNowRanking(nowRanking++);
                            GlobalCommunity.addBindPlayerData(bindPlayerData);
                        }
                    }
                } else {
                    // The single-member path uses the current member without feature arrays; with
                    // no current member it stops after a toast, leaving the user on this screen
                    // with the dialog closed.
                    BindPlayerData bindPlayerData = new BindPlayerData();
                    MemberData memberData = memberDataDB.getCurrentMember();
                    if (memberData == null) {
                        Toast.makeText(BluetoothActivityCommunity.this, "取得不到會員", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bindPlayerData.setVideoSamplingLevel(videoSamplingLevel);
                    bindPlayerData.setDifficulty(difficulty);
                    bindPlayerData.setMemberData(memberData);
                    GlobalCommunity.addBindPlayerData(bindPlayerData);
                }

                goTraining();
            }
        });

        // When Global.IsTOP or Global.IsOTT is set, focus moves between the page and the two
        // buttons by direction keys; otherwise none of the three takes focus.
        if (Global.IsTOP || Global.IsOTT) {
            web.setNextFocusRightId(cancel_tv.getId());

            cancel_tv.setNextFocusUpId(web.getId());
            cancel_tv.setNextFocusRightId(agree_tv.getId());

            agree_tv.setNextFocusUpId(web.getId());
            agree_tv.setNextFocusLeftId(cancel_tv.getId());
        } else {
            cancel_tv.setFocusable(false);
            agree_tv.setFocusable(false);
            web.setFocusable(false);
        }


        warningDialog = new AlertDialog.Builder(this, R.style.FullWidthDialogStyle)
                .setCancelable(true)
                .setView(view)
                .create();
    }

    private void goTraining() {
        // The scan is stopped and shared training state cleared before PrepareTrainingActivity
        // starts, so the next screen begins from zero video time and cleared sensor data.
        gCommunity.stopScan();
        GlobalCommunity.setReset();
        // NOTE:每次狀態重置
        Global.PlayMode = getNowPlayerMode();
        Global.VideoTime = 0;
        Global.setStopSensor();
        Global.setClearSensorLight();
        Global.clearBaseTrainingData();
        Intent intent = new Intent(BluetoothActivityCommunity.this, PrepareTrainingActivity.class);
        intent.putExtra("data", videoDataList);
        intent.putExtra("from", from);
        intent.putExtra("titleName", titleName);
        intent.putExtra("videoType", videoType);
        intent.putExtra("bodyPart", getSelectedPart());
        // The player extra is 1 in no-Bluetooth mode, otherwise the found count, e.g. 5 for five
        // matched reports; MyVariable.playerMode below takes the found count even in no-Bluetooth
        // mode.
        if (IsNoBluetooth) {// 藍芽沒有連線
            intent.putExtra("player", 1);
        } else {
            intent.putExtra("player", getNowPlayerMode());
        }
        intent.putExtra("noBle", IsNoBluetooth);

        // 紀錄現在模式
        MyVariable.playerMode = getNowPlayerMode();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    //***************************找手環行為區*********************
    private void setHowManyPaired() {
        int num = totalPaired;
        manyPeople.setText(String.valueOf(num));
    }

    private void setNotConnect() {
        // For 10 paired members and 7 matched reports, 3 are shown as not found; the number
        // replaces the literal "%1$n" in the resource text.
        NotFoundCount = totalPaired - ScanCount;
        String res = getString(R.string.textNotFound);
        NotConnect.setText(res.replace("%1$n", String.valueOf(NotFoundCount)));
    }

    private void setFindDevicesCount() {
        int num = ScanCount;
        device_tv.setText(String.valueOf(num));
    }

    private void UpdateBleLinkState() {
        for (MemberData data : userList) {
            if (data.getIsFind()) {
                TimeUnit.MILLISECONDS.toSeconds(startMillis - data.getFindAgain());
            }
        }
    }

    /**
     * Linear search by encoded member code; returns the member's index in userList, or -1 when the
     * code is not in the current group.
     */
    private int getIsort(String businesscard) {
        int findIsort = 0;
        for (MemberData data : userList) {
            if (data.getMemberCode_Encode().contentEquals(businesscard)) {
                return findIsort;
            }
            findIsort++;
        }
        return -1;
    }

    @Override
    public void UpdateScanFinish() {
        // Each finished scan round starts the next one and restarts the clock, so Millis in later
        // reports counts from the latest round.
        gCommunity.startScan();
        startMillis = System.currentTimeMillis();
    }

    private ArrayList<String> findDevicesMAC = new ArrayList<>();

    @Override
    public void UpdateScanBLEMemberResult(MemberData data, String address, String name, int Rssi, String businessCard) {
        // Reports without member data, or for members outside the current group, are dropped
        // before any counter changes.
        if (data == null) {
            return;
        }
        int isort = getIsort(data.getMemberCode_Encode());
        if (isort == -1) {
            return;
        }
        // Each matched report adds one to ScanCount, appends its address, marks the member found
        // and stamps the time it was seen.
        ScanCount++;
        findDevicesMAC.add(address);
        block_noble.setVisibility(View.GONE);
        block_ble.setVisibility(View.VISIBLE);
        userList.get(isort).serIsFind(true);
        userList.get(isort).setFindAgain(System.currentTimeMillis());
        if (MyVariable.deBugMode)
            Log.d("202110", address + "： ＩＤ " + isort);

        Millis = System.currentTimeMillis() - startMillis;

        // The first report posts scanView 100 ms ahead, and later reports before it runs only
        // update state; a Millis of 2500 ms, for example, is then shown as 2 seconds.
        if (!isWaitUpdate) {
            waitUpdate.postDelayed(scanView, 100);
            isWaitUpdate = true;
        }
    }

    @Override
    public void UpdateScanBLEAgain(MemberData data, String address, String name, int Rssi, String businessCard) {
        if (data == null) {
            return;
        }
        String businesscard = data.getMemberCode_Encode();
        // The position comes from the database rather than getIsort, so it is bounds-checked
        // against userList; a repeat sighting only refreshes the last-seen time and leaves
        // ScanCount alone.
        int position = groupItemDB.getMemberDataPosition(nowGroupId, businesscard);
        if (position >= userList.size() || position < 0) {
            return;
        }
        userList.get(position).setFindAgain(System.currentTimeMillis());
    }


    @Override
    public void UpdateDeviceNotFound() {
        super.UpdateDeviceNotFound();
        // Shows the no-device block in place of the device block; the next matched report swaps
        // them back.
        block_noble.setVisibility(View.VISIBLE);
        block_ble.setVisibility(View.GONE);
    }

    private Runnable scanView = new Runnable() {
        @Override
        public void run() {
            isWaitUpdate = false;
            bleCommunityLayout.setUpdateAllView(userList, nowPage);
            setFindDevicesCount();
            setNotConnect();
            long MinMillis = Millis;
            long findSec = TimeUnit.MILLISECONDS.toSeconds(MinMillis);
            if (MyVariable.deBugMode)
                Log.d("beaconTest", "findSec:" + findSec);
            txtEngineer.setText("掃到裝置時間：" + findSec);
            // Once matched reports reach the paired count, the warning dialog opens by itself so
            // training can start without a tap.
            if (ScanCount == totalPaired) {
                warningDialog.show();//全連進來後，還是會提示是否要進入
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Scanning is stopped before the group and member databases are closed, and a pending
        // redraw or rescan no longer reaches the closed screen.
        gCommunity.stopScan();
        waitUpdate.removeCallbacks(scanView);
        if (delayTimer != null) {
            delayTimer.cancel();
        }

        if (groupItemDB != null) {
            groupItemDB.close();
        }

        if (groupNameDB != null) {
            groupNameDB.close();
        }

        if (memberDataDB != null) {
            memberDataDB.close();
        }
    }

    /**
     * 若沒有掃到任何裝置，則預設為單人模式
     */
    private int getNowPlayerMode() {
        // For example, 4 matched reports give 4.
        return ScanCount == 0 ? 1 : ScanCount;
    }

    public String getSelectedPart() {
        return selectedPart;
    }

    public void setSelectedPart(String selectedPart) {
        this.selectedPart = selectedPart;
    }
}
