/*
 * Runs a daily exercise session. It shows the member's daily course page in a WebView and reacts
 * to the app-scheme links that page triggers. It also makes sure every course video in the daily
 * list is stored locally, downloading missing video types one after another, and then hands the
 * unfinished courses to a Bluetooth activity. A broadcast receiver chains the sync services so
 * that each one's "loadComplete" starts the next and moves the progress overlay. Download
 * callbacks post byte counts to viewHandler, which turns them into percentages, and each finished
 * download posts to myHandler, which starts the next item or launches the session. Most state is
 * shared through static Parameter fields, the static needDownloadItem list and the inDownloadLock
 * and CanGoBackPage flags.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.StringAnalysis;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.BLEGroupBindIntentService;
import com.belnezo.spoz.service.CheckAreaRankScoreIntentService;
import com.belnezo.spoz.service.CheckRankScoreIntentService;
import com.belnezo.spoz.service.GroupListIntentService;
import com.belnezo.spoz.service.GroupTeamIntentService;
import com.belnezo.spoz.service.SyncAreaIncomeIntentService;
import com.belnezo.spoz.service.SyncAreaMemberIntentService;
import com.belnezo.spoz.service.SyncIncomeIntentService;
import com.belnezo.spoz.service.SyncMemberIntentService;
import com.belnezo.spoz.service.TopicAreaIntentService;
import com.belnezo.spoz.view.CustomWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import util.DownloadUtil;

public class DailyTask extends BaseActivity {
	private String TAG = "DailyTask";
	@BindView(R.id.start_bt)
	ImageView startBt;
	@BindView(R.id.web)
	CustomWebView webView;
	@BindView(R.id.progressBar)
	ProgressBar progressBar;
	@BindView(R.id.progressBar_tv)
	TextView progressBarTv;
	@BindView(R.id.progressBar_ll)
	RelativeLayout progressBarLl;
	@BindView(R.id.progressSchedule)
	TextView progressSchedule;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Last ordinary page URL, set both when a non-"com" link is followed and when a page finishes
	 * loading; pull-to-refresh reloads exactly this URL.
	 */
	private String nowURL_ = "";
    private boolean isCommunity = false;
    private String myAccount = "";
    /**
     * Set while the download chain runs. setBackPageClick ignores the back action while it is
     * true. Every download outcome clears it: finishing the last item, confirming a failure alert,
     * a network-unstable dialog click, or a no-network alert.
     */
    private boolean inDownloadLock = false;
    /**
     * Queue of daily items whose video type must be synced, with at most one entry per video type.
     * The list index is the "sort" value that downloadVideo and myHandler pass along. It is
     * static, so a new checkVideoHaveDownload run replaces it for every instance.
     */
    private static ArrayList<DailyData> needDownloadItem = new ArrayList<DailyData>();
	private static Dialog dialog = null;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Request code passed to requestPermissions and checked again in onRequestPermissionsResult to
	 * recognise the answer.
	 */
	private static final int REQUEST_PERMISSION_CODE = 1;
	/**
	 * Holds the intent of the service started most recently. When two services start back to back,
	 * only the second one is kept, so onPause stops just that one.
	 */
	private Intent mIntent;
	private IntentFilter intentFilterNew;
	/**
	 * Handed to ShareCommonAPI.synchronizeVideoData. It is cancelled and nulled on download
	 * success or failure, in onPause and in onDestroy, and downloadVideo makes a new one if it is
	 * null.
	 */
	private Timer timer;

	ProgressBar progressBar_;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(MyVariable.deBugMode){
			Log.d(TAG, "onDestroy");
		}
		// Resets the retry budget shared by needTryAgain, so a new instance starts with three
		// retries again.
		FailCount = 0;
		// Drops any video download still running so that its callbacks do not reach a destroyed
		// activity.
		DownloadUtil.get().cancelAllRequest();
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		closeDialog();
	}

	@Override
	protected void onPause() {
		if(MyVariable.deBugMode){
			Log.d(TAG, "0203 onPause");
		}
		// The broadcast manager is the guard here: only when it exists is the receiver
		// unregistered and the last started sync service stopped.
		if (mLocalBroadcastManager != null){
			mLocalBroadcastManager.unregisterReceiver(receiver);
			stopService(mIntent);
		}
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		// Pending downloads are cancelled on every pause, so the download chain does not survive
		// leaving the screen.
		DownloadUtil.get().cancelAllRequest();
		super.onPause();
	}

	// 宣告 LocalBroadcast Receiver
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			String states = intent.getStringExtra("states");
			if(MyVariable.deBugMode){
				Log.d(TAG, " receiver()");
			}
			if(MyVariable.deBugMode){
				Log.d(TAG, "get action:" + act);
			}
			if(MyVariable.deBugMode){
				Log.d("TAG", "get states:" + states);
			}
			// Two sync chains go through this switch. The member chain runs member, then income
			// plus rank check, then topic area, then group list plus group team. The area chain
			// runs area member, then area income plus area rank check, then BLE group bind (only
			// when IsCommunity30), then topic area.
			switch (act) {
			case "SyncMemberIntentService":
				if(MyVariable.deBugMode){
					Log.d(TAG, "SyncMemberIntentService states="+intent.getStringExtra("states"));
				}
				if(states.equals("loadComplete")){
					mIntent = new Intent(DailyTask.this, SyncIncomeIntentService.class);
					startService(mIntent);
					// The first step of the member chain is done, so the bar jumps to 60% and the
					// label shows step 1 of 2.
					setProgressSchedule(60);
					setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
				}else if(states.equals("notLogin")){
					startActivity(new Intent(DailyTask.this, TopicMenuActivity.class));
					finish();
				}else if (states.equals("noNetworkButOK")) {
					// There is no network but the app can go on, so the first-open flag is cleared
					// and the chain stops with the overlay hidden.
					MyVariable.isFirstOpenApp = false;
					setHiddenProgressBar();
				}else if(states.equals("showTryAgain")){
					// The same retry budget serves every service: three retries in total across
					// the whole chain, not three per service.
					if(needTryAgain()){
						mIntent = new Intent(DailyTask.this, SyncMemberIntentService.class);
						startService(mIntent);
					}else {
						setHiddenProgressBar();
					}
				}
				break;
			case "SyncIncomeIntentService":
				if(MyVariable.deBugMode){
					Log.d(TAG, "SyncIncomeIntentService states="+intent.getStringExtra("states"));
				}
				if(states.equals("loadComplete")){
					ShareCommonAPI.checkLoginScore(getApplicationContext());
					mIntent = new Intent(DailyTask.this, CheckRankScoreIntentService.class);
					startService(mIntent);
					// The bar is set to 80 and then straight back to 0, so the topic-area stage
					// starts on an empty bar under the "(2/2)" label.
					setProgressSchedule(80);
					setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
					setProgressSchedule(0);
					mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
					startService(mIntent);
				}else if(states.equals("showTryAgain")){
					if(needTryAgain()){
						mIntent = new Intent(DailyTask.this, SyncIncomeIntentService.class);
						startService(mIntent);
					}else {
						setHiddenProgressBar();
					}
				}else{
					setHiddenProgressBar();
				}
				break;
			case "IncomeTypeDetailIntentService":
				break;
			case "GroupListIntentService":
				if(MyVariable.deBugMode){
					Log.d(TAG, "GroupListIntentService states="+intent.getStringExtra("states"));
				}
				// The group list result ends the chain. In the Loading state it records today's
				// date as the last main load and goes on to GoGame.
				if(states.equals("loadComplete")){
					setHiddenProgressBar();
					if(MyVariable.deBugMode){
						Log.d(TAG, " GroupListIntentService nowState:"+Parameter.nowState);
					}
					if(Parameter.nowState == Parameter.DailyState.Loading){
						myConfig.setLAST_LOADING_MAIN(MyVariable.GatDate());
						MyVariable.isFirstOpenApp = false;
						GoGame();
					}
				}else if(states.equals("showTryAgain")) {
					if(needTryAgain()) {
						mIntent = new Intent(DailyTask.this, GroupListIntentService.class);
						startService(mIntent);
						// A retry restarts both the group list and the group team services, and
						// mIntent ends up holding the team intent.
						mIntent = new Intent(DailyTask.this, GroupTeamIntentService.class);
						startService(mIntent);
					}else {
						// When the retries run out, the Loading state still goes on to GoGame, so
						// a failed group list does not stop the daily session.
						setHiddenProgressBar();
						if(Parameter.nowState == Parameter.DailyState.Loading){
							MyVariable.isFirstOpenApp = false;
							GoGame();
						}
					}
				}else{
					setHiddenProgressBar();
					if(Parameter.nowState == Parameter.DailyState.Loading){
						MyVariable.isFirstOpenApp = false;
						GoGame();
					}
				}
				break;
			// Team results are only logged here; only the group list result moves the chain
			// forward.
			case "GroupTeamIntentService":
				if(MyVariable.deBugMode){
					Log.d(TAG, "GroupTeamIntentService states="+intent.getStringExtra("states"));
				}
				break;
			case "TopicAreaIntentService":
				if(states.equals("loadComplete")){
					// Both services start together, but only GroupListIntentService broadcasts are
					// acted on afterwards.
					mIntent = new Intent(DailyTask.this, GroupListIntentService.class);
					startService(mIntent);
					mIntent = new Intent(DailyTask.this, GroupTeamIntentService.class);
					startService(mIntent);
				}else if (states.equals("showTryAgain")) {
					if(needTryAgain()) {
						mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
						startService(mIntent);
					}else{
						setHiddenProgressBar();
					}
				}else {
					setHiddenProgressBar();
				}
				break;
			case "SyncAreaMemberIntentService":
				if(MyVariable.deBugMode){
					Log.d(TAG, "SyncAreaMemberIntentService states="+intent.getStringExtra("states"));
				}
				if(states.equals("loadComplete")){
					setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
					mIntent = new Intent(DailyTask.this, SyncAreaIncomeIntentService.class);
					startService(mIntent);
					setProgressSchedule(60);
				}else if(states.equals("notLogin")){
					setUploadProgressBarMessage(getString(R.string.downloading) + " (1/1)");
					mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
					startService(mIntent);
					setProgressSchedule(0);
				}else if (states.equals("noNetworkButOK")) {
					MyVariable.isFirstOpenApp = false;
					setHiddenProgressBar();
				}else if(states.equals("showTryAgain")){
					if(needTryAgain()){
						mIntent = new Intent(DailyTask.this, SyncAreaMemberIntentService.class);
						startService(mIntent);
					}else {
						setHiddenProgressBar();
					}
				}
				break;
			case "SyncAreaIncomeIntentService":
				if(MyVariable.deBugMode){
					Log.d(TAG, "SyncAreaIncomeIntentService states="+intent.getStringExtra("states"));
				}
				if(states.equals("loadComplete")){
					mIntent = new Intent(DailyTask.this, CheckAreaRankScoreIntentService.class);
					startService(mIntent);
					// In the community build a BLE group bind runs between the area rank check and
					// topic area; in other builds topic area follows at once.
					if(Global.IsCommunity30){
						mIntent = new Intent(DailyTask.this, BLEGroupBindIntentService.class);
						startService(mIntent);
					}else{
						setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
						setProgressSchedule(0);
						mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
						startService(mIntent);
					}
				}else if(states.equals("onNetworkOrServerFailed")){
					// This state only hides the overlay. showTryAgain does the same on the UI
					// thread, and no service is restarted.
					setHiddenProgressBar();
					showTryAgain();
				}else if(states.equals("showTryAgain")){
					if(needTryAgain()){
						mIntent = new Intent(DailyTask.this, SyncAreaIncomeIntentService.class);
						startService(mIntent);
					}else {
						setHiddenProgressBar();
					}
				}
				break;
			case "BLEGroupBindIntentService":
				// Any state from the BLE bind, success or not, moves on to topic area.
				setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
				setProgressSchedule(0);
				mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
				startService(mIntent);
				break;
			default:
				if (MyVariable.deBugMode) {
					Log.d("測試onReceive", "default act=" + act);
				}
				break;
			}
		}
	};

	/**
	 * Posts its work with runOnUiThread, so the overlay views are changed on the UI thread
	 * whichever thread calls this.
	 */
	private void showTryAgain(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(MyVariable.deBugMode){
					Log.d(TAG, "1221 setHiddenProgressBar-5");
				}
				setHiddenProgressBar();
			}
		});
	}
	private int FailCount = 0;
	/**
	 * The counter goes up before the test. Calls 1, 2 and 3 return true and call 4 onward return
	 * false; for example, a fourth "showTryAgain" on any service gets false and hides the overlay.
	 * Only onDestroy resets the counter.
	 */
	private boolean needTryAgain(){
		FailCount++;
		return FailCount <= 3;
	}
	/**
	 * Receives download results. arg2 == 0 means the item at index arg1 finished; any other arg2
	 * comes from a repeated failure and only hides the overlay.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(MyVariable.deBugMode){
				Log.d(TAG, "myHandler()");
			}
			if(msg.arg2 == 0){
				int sort = msg.arg1;
				if(MyVariable.deBugMode){
					Log.d("LuLu", "needDownloadItem:"+needDownloadItem.size());
				}
				// Worked example: with 3 queued items, sort 0 gives 2 > 0 and index 1 is
				// scheduled; sort 2 gives 2 > 2, which is false, so the session starts.
				if(needDownloadItem.size()-1 > sort){
					final int finalSort = sort+1;
					// Waits two seconds between downloads before starting the next queued type.
					new Handler().postDelayed(
							new Runnable() {
								@Override
								public void run() {
									if(MyVariable.deBugMode){
										Log.w(TAG, "VideoType:"+needDownloadItem.get(finalSort).getVideoType());
									}
									downloadVideo(needDownloadItem.get(finalSort), finalSort);
								}
							},2000);
				}else{
					// All queued types are synced: leaving is allowed again, the lock is cleared
					// and the queue emptied before the next daily item is launched.
					CanGoBackPage = true;
					inDownloadLock = false;
					needDownloadItem.clear();

					DailyData dailyData = Parameter.getNextDailyData();
					setHiddenProgressBar();
					// If no next daily item remains, only the overlay is hidden and the page stays
					// open.
					if(dailyData != null)
						goBluetooth(getVideoDataDB(dailyData));
				}
			}else {
				setHiddenProgressBar();
			}
		}
	};
	/**
	 * Makes sure only the first download failure of a check shows the alert;
	 * checkVideoHaveDownload clears it each time.
	 */
	private boolean ShowAlert = false;
	private boolean InDaily = false;
	private String urlDaily = "";

	private Config myConfig;
	private boolean isCancelLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_task);
		ButterKnife.bind(this);
		setPageName(pageName.DailyTask);

		initParam();
	}

	@Override
	protected void initParam() {
		MyVariable.NowActivity = DailyTask.this;
		// Leaving is blocked until the daily data turns out to be complete or its downloads have
		// finished.
		CanGoBackPage = false;
		myConfig = Config.getInstance(DailyTask.this);
		timer = new Timer();
		if(!Global.IsTOP){
			startBt.setFocusable(false);
			startBt.setFocusableInTouchMode(false);
		}
		// This only fills the state when it is empty, and it is overwritten again a few steps
		// later from the same extra.
		if(Parameter.nowState==null){
			Parameter.nowState = (Parameter.DailyState) getIntent().getSerializableExtra("Daily");
		}
		progressBar_ = (ProgressBar)findViewById(R.id.progressBar_);
		swipeRefresh = findViewById(R.id.swipe_contain);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.loadUrl(nowURL_);
			}
		});
		swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
			@Override
			public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
				// Pull-to-refresh starts only when the WebView is scrolled to its very top.
				return webView.getScrollY() > 0;
			}
		});
		checkLoginAndSync();
		setWebView();
		// If the launching intent carries no "Daily" extra, the activity behaves as if it was
		// opened from the hot key.
		Parameter.DailyState mTempState = (Parameter.DailyState) getIntent().getSerializableExtra("Daily");
		if(mTempState == null){
			mTempState = Parameter.DailyState.HOT_KEY;
		}
		Parameter.nowState = mTempState;
		doingWhat(mTempState);
        LoginDataDB loginDataDB = new LoginDataDB(DailyTask.this);
        // The encoded account is kept so that StringAnalysis can use it when it parses app-scheme
        // links.
        myAccount = loginDataDB.getData().getAccount_Encode();
        loginDataDB.close();
        isCommunity = true;
	}

	/**
	 * Stores the state in Parameter and acts on it. HOT_KEY and OPEN only set launch flags,
	 * Loading starts the session, and Finish leaves to another screen.
	 */
	private void doingWhat(Parameter.DailyState mTempState){
		Parameter.nowState = mTempState;
		switch (mTempState){
			case HOT_KEY:
				Parameter.IsFromHotKey(true);
				break;
			case OPEN:
				Parameter.OpenBySPOZ(true);
				break;
			case Loading:
				if(MyVariable.deBugMode){
					Log.d(TAG, "doingWhat Loading");
				}
				// The member must be selected and the JSON stored before GoGame reads the daily
				// list it produced.
				encodingJson();
				setProgressBar(getString(R.string.downloadingCourse));
				// The date of the last main load is written before any download, so it is saved
				// even if the download fails later.
				myConfig.setLAST_LOADING_MAIN(MyVariable.GatDate());
				MyVariable.isFirstOpenApp = false;

				GoGame();
				break;
			case Finish:
				if(MyVariable.deBugMode){
					Log.d(TAG, "0622 doingWhat() Finish");
				}
				// Routing: if the screen was opened by the app and not from the hot key, Parameter
				// is reset and the community profile opens. Otherwise the hot-key flag is cleared
				// and the topic menu (development) or the music menu opens.
				Parameter.setFinish();
				if(Parameter.IsUseSPOZOpen()&&!Parameter.getIsFromHotKey()){
					Parameter.Init();
					startActivity(new Intent(DailyTask.this, ProfileCommunityActivity.class));
					finish();
					return;
				}
				Parameter.IsFromHotKey(false);
				if(Global.InDevelopment){
					startActivity(new Intent(DailyTask.this,TopicMenuActivity.class));
					finish();
					break;
				}
				startActivity(new Intent(DailyTask.this,MusicMenuActivity.class));
				finish();
				break;
		}
	}

	@Override
	public void setBackPageClick() {
		if(MyVariable.deBugMode){
			Log.d(TAG, "20240622 setBackPageClick()");
		}
		if(inDownloadLock)
			return;
		doingWhat(Parameter.DailyState.Finish);
	}

	/**
	 * Clears the stored title names before checking downloads, because the title names are rebuilt
	 * through getVideoNameDB later in the flow. With no daily data left, it only hides the
	 * overlay.
	 */
	public void GoGame(){
		if(MyVariable.deBugMode){
			Log.d(TAG, "GoGame()");
		}
		Parameter.clearSoundTitleName();
		if (Parameter.haveNextDailyData()) {
			checkVideoHaveDownload();
		} else {
			setHiddenProgressBar();
		}
	}

	/**
	 * Both "account" and "memberCode" must be present. If either is missing, getString throws, the
	 * exception is caught and Parameter.encodingJson is never called.
	 */
	private void encodingJson(){
		if(MyVariable.deBugMode){
			Log.d(TAG, "encodingJson()");
		}
		String jsonData = Parameter.getJson();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			String account = jsonObject.getString("account");
			String memberCode = jsonObject.getString("memberCode");
			if(MyVariable.deBugMode){
				Log.d(TAG, "account="+account);
			}
			if(MyVariable.deBugMode){
				Log.d(TAG, "memberCode="+memberCode);
			}
			loadingMember(memberCode);
			Parameter.encodingJson(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the current member only when the code is known; an unknown code leaves the current
	 * member as it was.
	 */
	private void loadingMember(String member_code){
		if(MyVariable.deBugMode){
			Log.d(TAG, "loadingMember()");
		}
		MemberDataDB memberDataDB = new MemberDataDB(this.getApplicationContext());
		if (memberDataDB.memberExists(member_code)) {
			memberDataDB.setCurrent(memberDataDB.getMember(memberDataDB.getMemberId(member_code)));
		}
	}

	//確認是否都有下載完成
	private void checkVideoHaveDownload(){
		// Sorts each daily item into one of three cases. Items missing from the database, or
		// present but without a video file, are queued. Items with a file copy their difficulty
		// and time, and are queued too if they have no name in the current language. Queue entries
		// are unique by video type, because downloadVideo syncs a whole type.
		if(MyVariable.deBugMode){
			Log.d(TAG, "20250102 checkVideoHaveDownload()");
		}
		ShowAlert = false;
		needDownloadItem = new ArrayList<DailyData>();
		// When max is zero or less, the method does nothing, so the overlay keeps whatever state
		// it had.
		int max = Parameter.getMaxDailyData();
		if(MyVariable.deBugMode){
			Log.d(TAG, "20250102  課程數量 max="+max);
		}
		if (max > 0) {
			VideoNameDB videoNameDB = new VideoNameDB(DailyTask.this);
			VideoDataDB videoDataDB = new VideoDataDB(DailyTask.this);
			VideoData videoData;
			String mLanuage = BaseApplication.song_language;
			DailyData dailyData;
			List<DailyData> list = Parameter.getDailyData();

			if(MyVariable.deBugMode){
				Log.d(TAG, "20250102 list.size="+list.size());
			}
			// Reads list.get(i) for i up to max, so the list is expected to hold at least
			// getMaxDailyData() entries.
			for (int i = 0; i < max; i++) {
				dailyData = list.get(i);
				videoData = videoDataDB.getData(dailyData.getVideoCode());
				if(MyVariable.deBugMode){
					Log.d(TAG, "20250102  資料庫中的 video code="+videoData);
				}
				if(MyVariable.deBugMode){
					Log.d("測試0901", "20250102 dailyData.getVideoCode="+dailyData.getVideoCode());
				}
				if (videoData == null) {
					Log.d(TAG, "20250102 這個影片沒有下載過 data = null");
					boolean found = false;
					// If comparing the types throws, for example on a null type, the whole check
					// is abandoned. Parameter is cleared, the overlay hidden, both databases
					// closed, and nothing is downloaded or launched.
					for (DailyData data : needDownloadItem) {
						try {
							if (data.getVideoType().contentEquals(dailyData.getVideoType())) {
								found = true;
								break;
							}
						}catch (Exception e){
							Parameter.clearFunction();
							setHiddenProgressBar();
							videoNameDB.close();
							videoDataDB.close();
							return;
						}
					}
					if (!found) {
						if(MyVariable.deBugMode){
							Log.d("測試0901", "20250102 -2 Need Download, VideoCode:"+dailyData.getVideoCode()+" VideoType:"+dailyData.getVideoType());
						}
						needDownloadItem.add(dailyData);
					}
				} else {
					Log.d(TAG, "20250102 data != null");
                    // The database row exists but its video file does not, so the type is queued
                    // unless it is already queued.
                    if(!videoData.getIsVideoPathExist()){
                        if(!getNeedDownloadItem(dailyData)){
							if(MyVariable.deBugMode){
								Log.d("測試0901", "20250102 -1 Need Download, VideoCode:"+dailyData.getVideoCode()+" VideoType:"+dailyData.getVideoType());
							}
							needDownloadItem.add(dailyData);
						}
                    } else {
                        // 已下載的處理
						dailyData.setDifficulty(videoData.getDifficulty());
						dailyData.setVideoTime(videoData.getVideoTime());

						// 這裡確認有沒有更新
						VideoName videoName = videoNameDB.getVideoName(dailyData.getVideoCode(), mLanuage);

						// The video is on the device but has no name in the current language, so
						// its type is synced again to bring the name in.
						if (videoName == null) {
							if(MyVariable.deBugMode){
								Log.d("測試0901", "20250102 找不到影片對應的名稱");
							}
							boolean found = false;
							for (DailyData data : needDownloadItem) {
								try {
									if (data.getVideoType().contentEquals(dailyData.getVideoType())) {
										found = true;
										break;
									}
								}catch (Exception e){
									Parameter.clearFunction();
									setHiddenProgressBar();
									videoNameDB.close();
									videoDataDB.close();
									return;
								}
							}
							if (!found) {
								if(MyVariable.deBugMode){
									Log.d("測試0901_1", "20250102  Need Download, VideoCode:"+dailyData.getVideoCode()+" VideoType:"+dailyData.getVideoType());
								}
								needDownloadItem.add(dailyData);
							}
						}
                    }
					// Only items that have a database row are written back at index i; items with
					// no row keep their values until they are downloaded.
					Parameter.updateDailyDataValue(dailyData,i);
				}
			}
			videoNameDB.close();
			videoDataDB.close();
			if (needDownloadItem.size() > 0) {
				// The lock blocks back while downloading. Only index 0 starts here, and the rest
				// follow one by one through myHandler.
				inDownloadLock = true;
				if(MyVariable.deBugMode){
					Log.w(TAG, "20250102 課程沒有下載完成 VideoType:"+needDownloadItem.get(0).getVideoType() +"needDownloadItem.size()="+needDownloadItem.size());
				}
				downloadVideo(needDownloadItem.get(0), 0);
			}else{
				// Nothing to download, so back is allowed again and the next unfinished item is
				// launched at once.
				CanGoBackPage = true;
				DailyData nextDailyData = Parameter.getNextDailyData();
				if(nextDailyData!=null){
					if(MyVariable.deBugMode){
						Log.d(TAG, "dailyData:"+nextDailyData);
					}
					if(MyVariable.deBugMode){
						Log.d(TAG, "開始每日課程");
					}
					goBluetooth(getVideoDataDB(nextDailyData));
				}else{
					if(MyVariable.deBugMode){
						Log.d("測試0901", "課程是完成的啊");
					}
				}
			}
		}
	}

	/**
	 * Returns true if the queue already holds an item of the same video type. If a comparison
	 * throws, Parameter is cleared and the overlay hidden, but unlike the inline loops it keeps
	 * scanning and may return false.
	 */
	private boolean getNeedDownloadItem(DailyData dailyData){
		if(MyVariable.deBugMode){
			Log.d(TAG, "getNeedDownloadItem()");
		}
		for (DailyData tempData : needDownloadItem) {
			try {
				if (tempData.getVideoType().contentEquals(dailyData.getVideoType())) {
					return true;
				}
			}catch (Exception e){
				Parameter.clearFunction();
				setHiddenProgressBar();
			}
		}
		return false;
	}

	/**
	 * Works only when Global.wifiConnectedToHost is set. It tests the connection first and, on
	 * success, syncs the item's whole video type from its last stored timestamp. The label counts
	 * from 1, so sort 0 with 3 items reads "(1/3)".
	 */
	private void downloadVideo(final DailyData dailyData, final int sort) {

		if(MyVariable.deBugMode){
			Log.d(TAG, "20250102 DailyTask downloadVideo");
		}
		if(Global.wifiConnectedToHost){
			setProgressBar(getString(R.string.downloadingCourse) + "(" + (sort + 1) + "/" + needDownloadItem.size() + ")");
			ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
				@Override
				public void onRequestSuccess(String responseTime) {
					if(timer == null){
						timer = new Timer();
					}
					// The response time must be a decimal integer string; Integer.parseInt throws
					// otherwise.
					Global.networkResponseTime = Integer.parseInt(responseTime);
					String videoType = dailyData.getVideoType();
					if(MyVariable.deBugMode){
						Log.d("downloadVideo", "20250106 dailyData.getVideoType()＝" + videoType);
					}
					GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(DailyTask.this);
					if(MyVariable.deBugMode){
						Log.d("downloadVideo", "20250106 dataExists＝");
					}
					String lastUpdate;
					// A video type with no stored timestamp passes an empty lastUpdate to the
					// sync.
					if(groupVideoTimestampDataDB.dataExists(videoType)){
						lastUpdate = groupVideoTimestampDataDB.getTimesTamp(videoType);
					}else{
						lastUpdate = "";
					}
					groupVideoTimestampDataDB.close();
					ShareCommonAPI.synchronizeVideoData(getApplicationContext(), videoType, lastUpdate,timer,new ShareCommonAPI.SynchronizeCallback(){

						@Override
						public void loadComplete() {
							if(MyVariable.deBugMode){
								Log.d("測試0901", "20250102 下載成功");
							}
							// On success the timer and any outstanding requests are dropped before
							// the index is handed to myHandler.
							if(timer!=null){
								timer.cancel();
								timer = null;
							}
							DownloadUtil.get().cancelAllRequest();
							Message msg = new Message();
							msg.arg2 = 0;
							msg.arg1 = sort;
							msg.obj = dailyData;
							myHandler.sendMessage(msg);
						}

						@Override
						public void onNetworkOrServerFailed() {
							if(MyVariable.deBugMode){
								Log.d("測試0901", "20250102 onNetworkOrServerFailed下載失敗，請重新下載");
							}

							if(timer!=null){
								timer.cancel();
								timer = null;
							}
							DownloadUtil.get().cancelAllRequest();
							// The first failure shows an alert. Confirming it marks the type for
							// re-download in MusicMenuActivity, stores the timestamp "0" for it,
							// calls Global.deleteDownloadFail and unlocks back.
							if (!ShowAlert) {
								ShowAlert = true;
								MyAlert.showCommonOneOptionsAlert(DailyTask.this,getString(R.string.errorMessage),getString(R.string.download_failed_Please_try_again),getString(R.string.yes),17, new MyAlert.OnDialogClickListener() {
									@Override
									public void onDialogClick(View confirmView, boolean cancelable) {
										setHiddenProgressBar();
										MusicMenuActivity.needReDownloadVideoType = videoType;
										GroupVideoTimestampData data = new GroupVideoTimestampData();
										data.setTimesTamps("0");
										data.setVideoType(videoType);
										GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(DailyTask.this);
										groupVideoTimestampDataDB.insertData(data);
										groupVideoTimestampDataDB.close();
										Global.deleteDownloadFail(videoType,DailyTask.this);
										CanGoBackPage = true;
										inDownloadLock = false;
									}
								});
							}else {
								// Any later failure skips the alert and posts arg2 = 1, so
								// myHandler only hides the overlay.
								Message msg = new Message();
								msg.arg2 = 1;
								myHandler.sendMessage(msg);
							}
						}

					});
				}
				@Override
				public void onRequestFail(String errorMsg) {
					if(MyVariable.deBugMode){
						Log.d("測試0901", "20250102 network Unstable");
					}
					// Back stays locked until the network-unstable dialog is clicked; the click
					// unlocks it and hides the overlay.
					MyAlert.showNetworkUnstable(DailyTask.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CanGoBackPage = true;
							inDownloadLock = false;
							setHiddenProgressBar();
						}
					});
				}

				@Override
				public void onNetworkOrServerFailed(String errorMsg) {
					if(MyVariable.deBugMode){
						Log.d("測試0901", "20250102 onNetworkOrServerFailed下載失敗，請重新下載=" + errorMsg);
					}
					// Back is unlocked at once here, but the overlay is not hidden by this path.
					CanGoBackPage = true;
					inDownloadLock = false;
					MyAlert.showNoNetworkDownloadVideoAlert(DailyTask.this);
				}
			});
		}else {
			// No host connection, so no request is made; back is unlocked and the no-network alert
			// is shown.
			CanGoBackPage = true;
			inDownloadLock = false;
			MyAlert.showNoNetworkDownloadVideoAlert(this);
		}
	}

	/**
	 * Returns the stored VideoData, or null if there is none. It also looks up the item's
	 * localized name and passes it on to Parameter.
	 */
	private VideoData getVideoDataDB(DailyData dailyData){
		if(MyVariable.deBugMode){
			Log.d(TAG, "getVideoDataDB()");
		}
		VideoDataDB db = new VideoDataDB(DailyTask.this);
		VideoData videoData = db.getData(dailyData.getVideoCode());
		db.close();
		if(videoData==null){
			if(MyVariable.deBugMode){
				Log.i("測試0901", "VideoData is null");
			}
		}
		getVideoNameDB(dailyData);
		return videoData;
	}

	private void getVideoNameDB(DailyData dailyData){
		if(MyVariable.deBugMode){
			Log.d(TAG, "getVideoNameDB()");
		}
		VideoNameDB db = new VideoNameDB(DailyTask.this);
		String mLanguage = BaseApplication.song_language;
		if(MyVariable.deBugMode){
			Log.i("0805", "language:"+mLanguage);
		}
		VideoName videoName = db.getVideoName(dailyData.getVideoCode(), mLanguage);
		db.close();
		String tempName = "";
		// A missing name in the current language is passed on as an empty title.
		if(videoName == null) {
			tempName = "";
		}else{
			tempName = videoName.getName();
		}
		Parameter.putSoundTitleName(tempName);
	}

	/**
	 * Chooses the community or the multi-body Bluetooth screen. It sends every unfinished daily
	 * item's VideoData in list order, the given item's video type and the title. Any exception,
	 * including a null videoData, is caught and shown as a toast, and the activity stays open.
	 */
	private void goBluetooth(VideoData videoData){
		if(MyVariable.deBugMode){
			Log.d(TAG, "goBluetooth()");
		}
		try {
			setHiddenProgressBar();
			Intent intent;
			if (Global.IsCommunity30) {
				intent = new Intent(DailyTask.this, BluetoothActivityCommunity.class);
			} else {
				intent = new Intent(DailyTask.this, BluetoothMoreBodyActivity.class);
			}

			VideoData data;
			int max = Parameter.getMaxDailyData();
			ArrayList<VideoData> videoDatas = new ArrayList<>();
			DailyData dailyData;
			List<DailyData> list;
			if(MyVariable.deBugMode){
				Log.d(TAG, "每日課程數量 max:"+max);
			}
			if(max>0){
				list = Parameter.getDailyData();
				for (int i = 0; i < list.size(); i++) {
					dailyData = list.get(i);
					if(dailyData.isFinished() == 0){
						// Each unfinished item also calls getVideoNameDB, so a title name is
						// passed to Parameter for every video sent.
						data = getVideoDataDB(dailyData);
						videoDatas.add(data);
					}
				}
			}

			if (MyVariable.deBugMode) {
				Log.d(TAG, "ready start game");
			}
			if (MyVariable.deBugMode) {
				Log.d(TAG, "VideoName:" + Parameter.getSoundTitleName());
			}
			if(MyVariable.deBugMode){
				Log.d(TAG, "1106 getFeaturePath="+videoDatas.get(0).getFeaturePath());
			}

			intent.putExtra("videoType", videoData.getVideoType());
			intent.putExtra("titleName", Parameter.getSoundTitleName());
			intent.putExtra("data", videoDatas);
			intent.putExtra("from", "main");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			// This screen is finished, so going back from the Bluetooth screen does not return to
			// it.
			finish();
		}catch (Exception e){
			if(MyVariable.deBugMode){
				Log.e(TAG, "20250102-1goBluetooth e="+e.getMessage().toString());
			}
			Toast.makeText(this,"goBluetooth Exception: "+e.getMessage().toString(),Toast.LENGTH_SHORT).show();
		}
	}

	public void gotoOtherMachineDoing(AIExerciseObject object, String Message){
		if(MyVariable.deBugMode){
			Log.d(TAG, "object.KIND="+object.KIND);
		}
		String strType = "";
		// Turns the machine kind into a label. A kind not listed here leaves the label empty in
		// the message.
		if(object.KIND == Parameter.ideaBus.brainrich_community||object.KIND == Parameter.ideaBus.brainrich){
			strType = getResources().getString(R.string.BrainRichMachine);
		}else if(object.KIND == Parameter.ideaBus.soda){
			strType = getResources().getString(R.string.SODAMachine);
		}else if(object.KIND == Parameter.ideaBus.me_soda_community||object.KIND == Parameter.ideaBus.me_soda){
			strType = getResources().getString(R.string.MeSODAMachine);
		}else if(object.KIND == Parameter.ideaBus.whiztoys){
			strType = getResources().getString(R.string.WhiztoysMachine);
		}else if(object.KIND == Parameter.ideaBus.kada){
			strType = getResources().getString(R.string.kadaMachine);
		}
		// Replaces the literal "%1$d" text with the label string instead of formatting it.
		String msg = getResources().getString(R.string.gotoOtherMachine).replace("%1$d",strType)+"\n"+Message;
		final AlertDialog dialog= new AlertDialog.Builder(this).create();
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_daily2, null);
		((TextView)contentView.findViewById(R.id.dialog_message)).setText(msg);
		TextView dialog_goNext = ((TextView)contentView.findViewById(R.id.dialog_goNext));
		dialog_goNext.setText(R.string.Daily_Next_OK);
		dialog_goNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				closeDialog();
			}
		});
		dialog.setView(contentView);
		// The dialog cannot be cancelled; it closes only through its confirm button.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Returns false when the package has no launch intent or the start throws
	 * ActivityNotFoundException. On success it passes the JSON and the daily URL, then finishes
	 * this screen.
	 */
	public boolean openApp(Context context, String packagename, String Json) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent;
		try {
			intent = packageManager.getLaunchIntentForPackage(packagename);
			if (intent == null) {
				return false;
			}
			intent.putExtra("data",Json);
			intent.putExtra("url", Parameter.getUrlDaily());
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(intent);
			finish();
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public String callOpenAppleStore(Parameter.ideaBus position) {
		String url = "";
		// brainrich and any value not listed here give an empty URL.
		switch (position) {
			case soda:
				url = "market://details?id=com.soda.health";
				break;
			case me_soda:
				url = "market://details?id=com.ideabus.soda";
				break;
			case brainrich:
				url = "";
				break;
			case spoz:
				url = "market://details?id=com.ideabus.spoz";
				break;
			case spoz_community:
				url = "market://details?id=com.ideabus.spoz.community";
				break;
		}
		return url;
	}

	private void checkPermission(){
		if(MyVariable.deBugMode){
			Log.d("測試0125", "checkPermission");
		}
		// From API 23 permissions are requested at runtime; older versions go straight to the
		// login and sync check.
		if (Build.VERSION.SDK_INT >= 23) {
			getPermissions(getApplicationContext(), NEED_PERMISSIONS());
		} else {
			checkLoginAndSync();
		}
	}
	private void checkLoginAndSync(){
		if(MyVariable.deBugMode){
			Log.d("測試0125", "checkLoginAndSync");
		}
		// One-shot: Parameter.IsFirstLoading is cleared before initAPI, so only the first call in
		// the process runs it.
		if(Parameter.IsFirstLoading){
			Parameter.IsFirstLoading = false;
			initAPI();
		}
	}
	private void initAPI() {
		Parameter.DailyState mTempState = Parameter.DailyState.HOT_KEY;
		// The HOT_KEY start value is always overwritten; without a "Daily" extra, nowState becomes
		// null here until initParam sets its default.
		mTempState = (Parameter.DailyState) getIntent().getSerializableExtra("Daily");
		Parameter.nowState = mTempState;
	}

	/**
	 * Returns false only for null arguments. If any permission is missing it requests them, and
	 * the answer arrives in onRequestPermissionsResult; if all are granted it runs the login check
	 * directly.
	 */
	public boolean getPermissions(Context context, String... needPermissions) {
		if (context == null || needPermissions == null) {
			return false;
		}
		List<String> permissionList = new ArrayList<>();
		for (String string : needPermissions) {
			int hasPermission = ActivityCompat.checkSelfPermission(context, string);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(string);
			}
		}
		if (!permissionList.isEmpty()) { // Apply a dangerous permission.
			ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),
					REQUEST_PERMISSION_CODE);
			return true;
		} else {
			if(MyVariable.deBugMode){
				Log.d("測試", "已取得所有權限");
			}
			checkLoginAndSync();
			return true;
		}
	}

	@Override
	public boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CODE && hasAllPermissionsGranted(grantResults)) {
			if(MyVariable.deBugMode){
				Log.d("測試0125", "onRequestPermissionsResult 取得所有權限");
			}
			// Full grant only shows the downloading overlay; any denial, or another request code,
			// opens the missing-permission dialog.
			setProgressBar(getString(R.string.downloading));
		} else {
			MyAlert.showMissingPermissionDialog(DailyTask.this);
		}
	}

	/**
	 * 檢查位置資訊服務是否開啟
	 *
	 * @param mContext
	 * @return true 表示開啟
	 */
	public static final boolean isLocationEnable(Context mContext) {
		// Either the network provider or GPS being on is enough for location to count as enabled.
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// 獲取網路位置是否可用
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// 獲取GPS是否可用
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 兩個哪個可以用 返回true  pass
		if (network || gps) {
			//定位功能开启
			return true;
		} else {
			//定位功能没开
			return false;
		}
	}

	@Override
	public void setVideoPictureMaxProgramBarSize(int maxByte, ArrayList<VideoData> itemVideos) {
		if(maxByte==0){
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = 10;
			viewHandler.sendMessage(msg);
		}else{
			schedule = 0;
			videoMax = maxByte;
			setProgressSchedule(0);
			if(itemVideos!=null){
				for(VideoData videoData:itemVideos){
					videoData.setUpdateFileName(videoData.getPk() + ".png");
				}
				nowUpdateList = itemVideos;
			}
		}
	}

	@Override
	public void setVideoPictureUpdateSchedule(int size,String urlFile) {
		// Adds the reported size of the first item whose file name equals urlFile. If nothing
		// matches, the sum stays the same but a refresh is still posted.
		for(VideoData videoData:nowUpdateList){
			if(videoData.getUpdateFileName().contentEquals(urlFile)){
				videoData.setDownloadProgram(size);
				schedule+=videoData.getDownloadProgram();
				break;
			}
		}
		Message msg = new Message();
		msg.what = 2;
		viewHandler.sendMessage(msg);
	}

	@Override
	public void setVideoFeatureMaxProgramBarSize(int maxByte, ArrayList<VideoFeature> videoFeatures) {
		if(maxByte == 0){
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = 20;
			viewHandler.sendMessage(msg);
		}else{
			if(MyVariable.deBugMode){
				Log.d("Download_Msg", "video feature size:" + videoFeatures.size() + "  total byte:"+maxByte);
			}
			schedule = 0;
			featureMax = maxByte;
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = 10;
			viewHandler.sendMessage(msg);
			for(VideoFeature videoFeature:videoFeatures){
				videoFeature.setUpdateFileName(videoFeature.getPk() + "-feature.txt");
			}
			nowFeatureUpdateList = videoFeatures;
		}
	}

	@Override
	public void setVideoFeatureUpdateSchedule(int size, String urlFile) {
		for(VideoFeature videoData:nowFeatureUpdateList){
			if(videoData.getUpdateFileName().contentEquals(urlFile)){
				videoData.setDownloadProgram(size);
				schedule+=videoData.getDownloadProgram();
				break;
			}
		}
		Message msg = new Message();
		msg.what = 3;
		viewHandler.sendMessage(msg);
	}

	@Override
	public void setMaxProgramBarSize(int maxByte, ArrayList<VideoData> itemVideos) {
		if(maxByte == 0){
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = 99;
			viewHandler.sendMessage(msg);
		}else{
			if(MyVariable.deBugMode){
				Log.d("2022Download_Msg", "video size:" + itemVideos.size() + "  total byte:"+maxByte);
			}
			schedule = 0;
			videoMax = maxByte;
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = 20;
			viewHandler.sendMessage(msg);
			for(VideoData videoData:itemVideos){
				videoData.setUpdateFileName(videoData.getPk() + "-video.mp4");
			}
			nowUpdateList = itemVideos;
		}
	}

	@Override
	public void setUpdateSchedule(int size, String urlFile) {
		for(VideoData videoData:nowUpdateList){
			// Unlike the picture and feature callbacks, entries here are matched by download URL,
			// not by the file name set above.
			if(videoData.getDownloadUrl().contentEquals(urlFile)){
				videoData.setDownloadProgram(size);
				schedule+=videoData.getDownloadProgram();
				break;
			}
		}
		Message msg = new Message();
		msg.what = 4;
		viewHandler.sendMessage(msg);
	}

	/**
	 * One byte sum shared by the picture, feature and video phases; each phase's max-size callback
	 * resets it.
	 */
	private int schedule = 0 ;
	private int videoMax = 0;
	private int featureMax = 0;
	private ArrayList<VideoFeature> nowFeatureUpdateList = new ArrayList<>();
	private ArrayList<VideoData> nowUpdateList = new ArrayList<>();
	/**
	 * what = 5 shows arg1 as the percentage. Cases 2, 3 and 4 scale the byte sum; for example
	 * video 250 of 1000 bytes gives 250*80/1000+20 = 40%. Features on TOP or OTT, 500 of 1000,
	 * give 500*50/1000+50 = 75%. A zero max leaves the bar unchanged.
	 */
	private Handler viewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 5:
					int progress2 = msg.arg1;
					setProgressSchedule(progress2);
					break;
				case 2:
					if(videoMax!=0){
						if(Global.IsTOP||Global.IsOTT){
							//100M*50%/size = progress
							progress2 = (schedule * 50) / videoMax;
							setProgressSchedule(progress2);
						}else{
							//100M*10%/size = progress
							progress2 = (schedule * 10) / videoMax;
							setProgressSchedule(progress2);
						}
					}
					break;
				case 3:
					if(featureMax!=0){
						if(Global.IsTOP||Global.IsOTT){
							//100M*50%/size = progress
							progress2 = (schedule * 50) / featureMax+50;
							setProgressSchedule(progress2);
						}else{
							//100M*10%/size = progress
							progress2 = (schedule * 10) / featureMax+10;
							setProgressSchedule(progress2);
						}
					}
					break;
				case 4:
					if(videoMax!=0){
						//100M*80%/size = progress + 20%
						progress2 = (schedule * 80) / videoMax + 20;
						setProgressSchedule(progress2);
					}
					break;
			}
		}
	};

	@OnClick(R.id.start_bt)
	public void onViewClicked(View view) {
		if(MyVariable.deBugMode){
			Log.d(TAG, "20240622 start_bt onViewClicked");
		}
		if(webView.canGoBack()){
			webView.goBack();
			showDialog();
		}else{
			doingWhat(Parameter.DailyState.Finish);
		}
	}

	private void closeDialog(){

	}

	private void showDialog(){
	}
	/**
	 * Sets the bar and the "N%" text together, so both always show the same value.
	 */
	private void setProgressSchedule(int num){
		progressBar.setProgress(num);
		progressSchedule.setText(num+"%");
	}
	public void setProgressBar(String text) {
		if (MyVariable.deBugMode) {
			Log.d(TAG, "1221 setProgressBar");
		}
		progressBarLl.setVisibility(View.VISIBLE);
		// Clearing the listener before showing the overlay means taps on it do nothing.
		progressBarLl.setOnClickListener(null);
		progressBar.setVisibility(View.VISIBLE);
		progressBarTv.setText(text);
	}

	public void setUploadProgressBarMessage(String text) {
		progressBarTv.setText(text);
	}

	public void setHiddenProgressBar() {
		if (MyVariable.deBugMode) {
			Log.d(TAG, "1221 setHiddenProgressBar");
		}
		progressBarLl.setVisibility(View.GONE);
		progressBarLl.setOnClickListener(null);
		progressBar.setVisibility(View.GONE);
		progressBarTv.setText("");
	}

	// 載入會員的每日課程頁面
	private void goToCourses(){
		Bundle mData = getIntent().getExtras();
		if(mData == null){
			return;
		}
		String mURL = getString(R.string.api_url)+"/spoz/login/member_daily_task/"+mData.getString("mem_code")+"/"+ BaseApplication.language;
		showDialog();
		webView.loadUrl(mURL);
		Global.IsUnbuiltCourses = false;
	}

	private void setWebView() {
		String language = getString(R.string.language);
		String urlDaily = Parameter.getUrlDaily();
		if(MyVariable.deBugMode){
			Log.d("測試setWebView", "url="+urlDaily);
		}

		showDialog();
		webView.loadUrl(urlDaily);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				showDialog();
				if(MyVariable.deBugMode){
					Log.d(TAG, " shouldOverrideUrlLoading url:"+url);
				}
				// Links whose first three characters are "com" are app-scheme commands and are
				// parsed by StringAnalysis; any other link is loaded normally and remembered in
				// nowURL_.
				String head = url.substring(0, 3);
				if (head.contentEquals("com")) {
					String[] originur = url.split("//");
					if (originur.length > 0) {
						url = Uri.decode(url);
						AIExerciseObject object = StringAnalysis.getAnalysisText(originur, url, myAccount);
						// StartTraining starts the daily session if items remain; otherwise only
						// the overlay is hidden.
						if (object.StartTraining) {
							setProgressBar("");
							if(Parameter.haveNextDailyData()){
								GoGame();
							}else {
								setHiddenProgressBar();
								closeDialog();
							}
						} else {
							if (object.isTraining) {
								// spoz_type 1 or 2 launches the external app directly. Other types
								// write a course CSV when read/write access is granted. Without
								// it, they launch the package with a timestamp and the JSON, in
								// which the fixed string is replaced by the stored encoded
								// account.
								if (Global.spoz_type == 2|| Global.spoz_type == 1) {
									if (!openApp(DailyTask.this, object.packageName, object.json)) {
										gotoOtherMachineDoing(object, "環境沒安裝這APP");
									}
								} else {
									if(getHaveReadWritePermissions()){
										// 此為可以寫資料的狀態
										if(!getSystemTable.writeGoToCourseTableCSV(DailyTask.this,object,myConfig)){
											gotoOtherMachineDoing(object, getSystemTable.getErrorMessage());
										}
									}else{
										Intent intent = getPackageManager().getLaunchIntentForPackage(object.packageName);
										if (intent == null) {
											gotoOtherMachineDoing(object, "");
										} else{
											LoginDataDB loginDataDB = new LoginDataDB(DailyTask.this);
											String account_Encode = loginDataDB.getData().getAccount_Encode();
											loginDataDB.close();
											String json = object.json.replace("tW+BGVQzY9Mcj2YA0lUDgg==",account_Encode);
											intent.putExtra("time",System.currentTimeMillis());
											intent.putExtra("data",json);
											intent.putExtra("url","");
											intent.addCategory(Intent.CATEGORY_LAUNCHER);
											startActivity(intent);
										}
									}
								}
								closeDialog();
								// A training link returns true from API 26, and false below it.
								return Build.VERSION.SDK_INT >= 26;
							} else {
								view.loadUrl(url);
							}
						}
					} else {
						InDaily = false;
						view.loadUrl(url);
					}
				} else {
					nowURL_ = url;
					view.loadUrl(url);
				}
				// For the non-training paths, the URL has already been loaded here; the method
				// returns true only below API 26.
				return Build.VERSION.SDK_INT < 26;
			}
			@Override
			public void onPageFinished(final WebView view, String backURL) {
				super.onPageFinished(view, backURL);
				backURL = Uri.decode(backURL);
				String tmpURL = backURL.substring(backURL.length()-1);
				if(tmpURL.contentEquals("#")){
					showDialog();
				}else{
					closeDialog();
					if(Global.IsUnbuiltCourses){
						goToCourses();
					}
				}
				if(backURL.startsWith("com.ideabus")){
					webView.setVisibility(View.INVISIBLE);
				}else{
					nowURL_ = backURL;
				}
			}
		});
	}

	/**
	 * Drives the thin page-load bar; it stays visible until progress reaches 100 and is then
	 * hidden.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar_.setProgress(newProgress);
			progressBar_.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			super.onProgressChanged(view, newProgress);
		}
	}
}
