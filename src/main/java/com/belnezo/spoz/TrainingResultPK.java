/*
 * Shows the outcome of a multi-player (PK) training session and decides where the user goes next.
 * initParam reads the intent extras and picks the back-navigation target. It then lays out up to
 * four ranked player blocks from the scores in Global, comments on the latest history record,
 * writes it to CSV, starts the recorded video and, when another video is queued, starts an 11-step
 * countdown into the next training. The video list, countdown counter and broadcast receiver are
 * shared by lifecycle callbacks, dialogs and navigation methods. Each navigation path stops the
 * sensors and unregisters the receiver before finishing. Daily-task mode
 * (Parameter.IsOpenDailyTask) changes most branches: dialogs, the upload of the finished item and
 * the hand-off to another app.
 */
package com.belnezo.spoz;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.GameFinishDialog;
import com.belnezo.spoz.base.GameNextDialog;
import com.belnezo.spoz.base.GetSystemTable;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.base.TrainingResultDialog;
import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.CSVFile;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.StringAnalysis;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.DownloadUtil;

/**
 * Sets its layout and binds views in onCreate before initParam touches any bound view, so the
 * binding must stay ahead of initParam.
 */
public class TrainingResultPK extends BaseActivity {
	/**
	 * Public Downloads directory as a string; initVideView resolves the live-recording file name
	 * of a history record against it.
	 */
	public final static String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"";
	private final static String TAG = TrainingResultPK.class.getSimpleName();
	/**
	 * Chosen once in initParam from the "from" extra and read by setBackPageClick; CoursePage and
	 * MainPage both fall to the default goMain branch.
	 */
	private enum fromPage {
		HistoryPage, MyFavoritePage,
		MainPage,
		CoursePage,
		ProfilePage,
	}
	private fromPage getFromPage;
	/**
	 * Replaced twice with the "data" intent extra, in initParam and again in nextVideo. Element 0
	 * is the video just trained and element 1, when present, is the one the countdown will start.
	 */
	private ArrayList<VideoData> videoDataList = new ArrayList<>();
	private String titleName;
	private String videoType;
	private String from;
	/**
	 * Overwritten from MyVariable.playerMode in initParam and forwarded unchanged to the next
	 * training screen by goTraining.
	 */
	private int player = 4;
	private MemberData currentMember;
	private ReDownloadVideoDialog reDownloadVideoDialog;
	@BindView(R.id.back_iv)
	ImageView back_iv;
	@BindView(R.id.share_iv)
	ImageView share_iv;
	@BindView(R.id.result_sv)
	ScrollView resultSv;
	@BindView(R.id.share_view)
	android.view.View shareView;
	@BindView(R.id.comment_tv)
	TextView commentTv;
	@BindView(R.id.replay_tv)
	TextView replayTv;
	@BindView(R.id.next_video_tv)
	TextView nextVideoTv;
	@BindView(R.id.next_video_ll)
	LinearLayout nextVideoLl;
	/**
	 * The four score text views, block layouts and smallpeople images are indexed by ranking slot,
	 * the display position, not by player number.
	 */
	@BindView(R.id.textViewsScoreOne)
	TextView textViewsScoreOne;
	@BindView(R.id.textViewsScoreTwo)
	TextView textViewsScoreTwo;
	@BindView(R.id.textViewsScoreThree)
	TextView textViewsScoreThree;
	@BindView(R.id.textViewsScoreFore)
	TextView textViewsScoreFore;
	@BindView(R.id.block_top1)
	LinearLayout block_top1;
	@BindView(R.id.block_top2)
	LinearLayout block_top2;
	@BindView(R.id.block_top3)
	LinearLayout block_top3;
	@BindView(R.id.block_top4)
	LinearLayout block_top4;

	@BindView(R.id.smallpeople1)
	ImageView smallpeople1;
	@BindView(R.id.smallpeople2)
	ImageView smallpeople2;
	@BindView(R.id.smallpeople3)
	ImageView smallpeople3;
	@BindView(R.id.smallpeople4)
	ImageView smallpeople4;
	/**
	 * The p1..p4 label, per-body-part rows and body images are indexed by player number;
	 * setPlayerBodyPoint fills them by the player value, not by slot.
	 */
	@BindView(R.id.p1_text)
	TextView p1_text;
	@BindView(R.id.p1_hand_point_l)
	LinearLayout p1_hand_point_l;
	@BindView(R.id.p1_text_hand_point)
	TextView p1_text_hand_point;
	@BindView(R.id.p1_waist_point_l)
	LinearLayout p1_waist_point_l;
	@BindView(R.id.p1_text_waist_point)
	TextView p1_text_waist_point;
	@BindView(R.id.p1_foot_point_l)
	LinearLayout p1_foot_point_l;
	@BindView(R.id.p1_text_foot_point)
	TextView p1_text_foot_point;
	@BindView(R.id.p1_body)
	ImageView p1_body;
	@BindView(R.id.p2_text)
	TextView p2_text;
	@BindView(R.id.p2_hand_point_l)
	LinearLayout p2_hand_point_l;
	@BindView(R.id.p2_text_hand_point)
	TextView p2_text_hand_point;
	@BindView(R.id.p2_waist_point_l)
	LinearLayout p2_waist_point_l;
	@BindView(R.id.p2_text_waist_point)
	TextView p2_text_waist_point;
	@BindView(R.id.p2_foot_point_l)
	LinearLayout p2_foot_point_l;
	@BindView(R.id.p2_text_foot_point)
	TextView p2_text_foot_point;
	@BindView(R.id.p2_body)
	ImageView p2_body;
	@BindView(R.id.p3_text)
	TextView p3_text;
	@BindView(R.id.p3_hand_point_l)
	LinearLayout p3_hand_point_l;
	@BindView(R.id.p3_text_hand_point)
	TextView p3_text_hand_point;
	@BindView(R.id.p3_waist_point_l)
	LinearLayout p3_waist_point_l;
	@BindView(R.id.p3_text_waist_point)
	TextView p3_text_waist_point;
	@BindView(R.id.p3_foot_point_l)
	LinearLayout p3_foot_point_l;
	@BindView(R.id.p3_text_foot_point)
	TextView p3_text_foot_point;
	@BindView(R.id.p3_body)
	ImageView p3_body;
	@BindView(R.id.p4_text)
	TextView p4_text;
	@BindView(R.id.p4_hand_point_l)
	LinearLayout p4_hand_point_l;
	@BindView(R.id.p4_text_hand_point)
	TextView p4_text_hand_point;
	@BindView(R.id.p4_waist_point_l)
	LinearLayout p4_waist_point_l;
	@BindView(R.id.p4_text_waist_point)
	TextView p4_text_waist_point;
	@BindView(R.id.p4_foot_point_l)
	LinearLayout p4_foot_point_l;
	@BindView(R.id.p4_text_foot_point)
	TextView p4_text_foot_point;
	@BindView(R.id.p4_body)
	ImageView p4_body;
	@BindView(R.id.next_iv)
	ImageView next_iv;
	@BindView(R.id.countdown_iv)
	ImageView countdown_iv;
	@BindView(R.id.video_view)
	VideoView videoView;
	/**
	 * Created in nextVideo only when a next video exists; onDestroy removes the pending countdown
	 * from it.
	 */
	Handler mHandler;
	/**
	 * Countdown start value. The first run drops it to 10, so the label shows 10 down to 0 over
	 * ten seconds, and the run one second after showing 0 leaves the count at 0 and takes the else
	 * branch.
	 */
	int count = 11;
	/**
	 * Reposts itself every second while the count is above zero; it is never reposted from the
	 * else branch, so the countdown ends there.
	 */
	final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (count > 0) {
				count--;
				String the_count = String.valueOf(count);
				nextVideoTv.setText(the_count + getString(R.string.word_nexttraining));
				//可以自行添加剩余的倒计时ui
				mHandler.postDelayed(this, 1000); //1 second

			} else {
				// Drops the finished video so the next training receives the former element 1 as
				// its first item.
				videoDataList.remove(0);
				//打开是否开启游戏化
				if (Parameter.IsOpenDailyTask()) {
					// Waits for the user to confirm in a dialog before goTraining; in the
					// spoz_type 4 case that showDialog skips, nothing follows and the screen
					// stays.
					showDialog();
				} else {
					goTraining(videoDataList);
				}
			}
		}
	};
	private boolean btnBackButtonFocus = false;
	/**
	 * Set once the weekly calories have been written, so later calls skip the weekly write and
	 * the dialog.
	 */
	private boolean isShowDialog = false;
	/**
	 * Registered at the end of initParam. Each go* method unregisters it and sets it to null so
	 * onDestroy does not unregister it a second time.
	 */
	private MyBroadcastReceiver receiver = null;
	private int ColorOnFocus;
	private int ColorOffFocus;
	/**
	 * Request code that onActivityResult matches to award share income after the share chooser
	 * returns.
	 */
	private static final int SHARE_REQUEST_CODE = 2018;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
		// Published globally because goBluetooth starts and finishes activities through
		// MyVariable.NowActivity rather than this.
		MyVariable.NowActivity = this;
		setContentView(R.layout.activity_training_result_pk);
		ButterKnife.bind(this);
		setPageName(pageName.TrainingResultPK);

		// Does all setup here instead of in onStart, so it runs once per activity instance.
		initParam();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initParam() {
		ColorOnFocus = this.getResources().getColor(R.color.focusColor);  // 選取-> button change
		ColorOffFocus = this.getResources().getColor(R.color.white);

		Intent intent = getIntent();
		videoType = intent.getStringExtra("videoType");
        from = getIntent().getStringExtra("from");
		titleName = getIntent().getStringExtra("titleName");
		player = MyVariable.playerMode;
		MyVariable.SpozStatus = 0;
		// The "from" extra is required; equals is called on it directly, so a missing extra throws
		// here. History entry hides replay and focuses the back icon.
		if (from.equals("historyAdapter")) {
			getFromPage = fromPage.HistoryPage;
			replayTv.setVisibility(android.view.View.GONE);

			setFocusIcon(false);
		} else if (from.equals("favorite")) {
			getFromPage = fromPage.MyFavoritePage;
			setFocusIcon(true);
		} else if (from.equals("profile")) {
			getFromPage = fromPage.ProfilePage;
			setFocusIcon(true);
		} else {
			// Any other source counts as a course or main entry. With a daily task open it hides
			// replay and share and focuses back; otherwise it focuses replay.
			if (Parameter.IsOpenDailyTask()) {
				getFromPage = fromPage.CoursePage;
				replayTv.setVisibility(android.view.View.GONE);
				share_iv.setVisibility(android.view.View.GONE);
				setFocusIcon(false);
			} else {
				getFromPage = fromPage.MainPage;
				setFocusIcon(true);
			}
		}
		// Ranking seats are laid out from the scores in Global before the sensors are stopped on
		// the next line.
		setPlayerPKResultSeat();
		Global.setStopSensor();
		// On a device that is neither TOP nor OTT, the three icons are made unfocusable. On TOP or
		// OTT only the share icon is hidden, overriding any earlier visibility.
		if (!Global.IsTOP && !Global.IsOTT) {
			back_iv.setFocusable(false);
			share_iv.setFocusable(false);
			replayTv.setFocusable(false);
		} else {
			share_iv.setVisibility(View.GONE);
		}
		// Reads the field at click time, so replay gets the list from nextVideo, including the
		// finished first video, and trains it again.
		replayTv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View view) {
				goTraining(videoDataList);
			}
		});


		MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
		currentMember = memberDataDB.getCurrentMember();
		memberDataDB.close();
		// The "data" extra must be present; size() is called on it immediately.
		videoDataList = (ArrayList<VideoData>) cast(getIntent().getSerializableExtra("data"));
		int videoCode = 0;
		// An empty list leaves videoCode at 0, and that 0 is still used for the report when
		// IsCourse is set and for the history lookup below.
		if (videoDataList.size() > 0) {
			videoCode = videoDataList.get(0).getVideoCode();
			// In daily-task mode the current item is marked finished, the training is reported,
			// and features for the next video are loaded. initFeature returns early when only one
			// video is in the list.
			if (Parameter.IsOpenDailyTask()) {
				Parameter.setNowItemFinish();
				sendTraining(videoCode);
               initFeature(); //增加演算法特徵值
			}

		}
		// Runs independently of the daily-task branch, so a course started in daily-task mode
		// reports the same video twice.
		if (getIntent().getBooleanExtra("IsCourse", false)) {
			sendTraining(videoCode);
		}
		// 跟歷史頁取得同一天的資料
		HistoryDataDB historyDataDB = new HistoryDataDB(this);
		// Fetches at most the 10 latest records for this member and video. The "position" extra
		// selects where the same-day slice starts, and subList throws if position exceeds the
		// record count. Example: 10 records and position 2 give records 2..9, and record 2 drives
		// the comment.
		ArrayList<HistoryData> histories = historyDataDB.getLatelyDatas(currentMember.getId(), videoCode, 10);
		historyDataDB.close();
		List<HistoryData> sameDayHistories = histories.subList(getIntent().getIntExtra("position", 0), histories.size());
		if (sameDayHistories.size() > 0) {
			HistoryData historyData = sameDayHistories.get(0);
			// An unparsable correctness value becomes 0 and falls into the lowest comment band.
			float valueGoodbad = AppHelper.parseFloat(historyData.getCorrect(), 0f);
			CharSequence comment = "";
			// Bands: below 20; 20 to 30; above 30 up to 40; above 40 and below 50; everything
			// else. Example: 30 gives the great-job text, 40 the champion text, 45 the
			// professional text and 50 the invincible text.
			if (valueGoodbad < 20) {
				comment = this.getText(R.string.keep_working_hard);

			} else if (valueGoodbad >= 20 && valueGoodbad <= 30) {
				comment = this.getString(R.string.you_just_did_a_great_job);
			} else if (valueGoodbad > 30 && valueGoodbad <= 40) {
				comment = this.getString(R.string.you_are_the_champion);
			} else if (valueGoodbad > 40 && valueGoodbad < 50) {
				comment = this.getString(R.string.you_are_really_professional);
			} else {
				comment = this.getString(R.string.you_are_invincible_now);
			}
			commentTv.setText(comment);


			// The CSV record is written only when storage permission is held; without it, the
			// upload below is skipped as well.
			if (getHaveReadWritePermissions()) {
				writeCSVFile(historyData);
			}
		}

		// initVideView runs again from onResume, so on first start it runs twice. The isShowDialog
		// flag keeps the weekly-calorie write and its dialog to the first run.
		initVideView();
		nextVideo();
		if (MyVariable.deBugMode) Log.d(TAG, "20240212-32 startUploadCsv");
		// The CSV upload service is started only with both network and storage permission;
		// otherwise nothing is queued from this screen.
		if (getNetworkState() && getHaveReadWritePermissions()) {
			//如果有網路，上傳Csv檔
			if (MyVariable.deBugMode) Log.d(TAG, "20240212-31 startUploadCsv");
			startUploadCsv();
		}
		// Listens for the training-finish broadcast, which carries the ranking extras that
		// addDialog reads.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belnezo.ACTION_TrainingFinish");
		registerReceiver(receiver, filter);
		System.gc();
	}

   private void startUploadCsv(){
	   // Passes the "trainCode" long extra, defaulting to 0, to the upload service with the
	   // "CalculateNow" action.
	   Intent in = new Intent(TrainingResultPK.this , UploadCSVFilesIntentService.class);
	   in.setAction("CalculateNow");
	   in.putExtra("trainCode", getIntent().getLongExtra("trainCode", 0L));
	   startService(in);
   }

	/**
	 * 強制讓icon獲得Focus
	 */
	private void setFocusIcon(boolean useReplay) {
		// Focus is forced only on TOP or OTT devices. useReplay chooses the replay text; otherwise
		// the back icon gets focus, and a listener mirrors its focus state into
		// btnBackButtonFocus.
		if (Global.IsTOP || Global.IsOTT) {
			if (useReplay) {
				replayTv.requestFocus();
			} else {
				btnBackButtonFocus = true;
				back_iv.requestFocus();
				back_iv.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(android.view.View view, boolean b) {
						if (b) {
							btnBackButtonFocus = true;
						} else {
							btnBackButtonFocus = false;
						}
					}
				});
			}
		}
	}

	/**
	 * This is skipped when viewing history, in community mode, or once the weekly calories have been written.
	 * initVideView also runs from onResume, so later calls then skip both the weekly write and the
	 * dialog.
	 */
	private void setWeeklyCalories(Intent intent, List<HistoryData> sameDayHistories, HistoryData historyData, int value_score) {
		// Needs the current member loaded and historyData holding a calorie value, which is added
		// to this week's burned total. The returned weekly data supplies the figures for the
		// dialog text.
		if (!intent.getBooleanExtra("viewHistory",
				false) && !Global.IsCommunity && !isShowDialog) {
			WeeklyCaloriesDB weeklyCaloriesDB = new WeeklyCaloriesDB(this);
			WeeklyInDayCaloriesData weeklyData = weeklyCaloriesDB.writeThisWeekBurnCalories(Float.valueOf(historyData.getCalories()), currentMember);
			weeklyCaloriesDB.close();
			// Set before the dialog branch, so in daily-task mode, where no dialog is shown, the
			// weekly write is still limited to one call.
			isShowDialog = true;
			if (!Parameter.IsOpenDailyTask()) {
				TrainingResultDialog resultDialog = new TrainingResultDialog();
				// Needs a non-empty video list; the dialog is built around the first, just-trained
				// video.
				resultDialog.setVideoData(videoDataList.get(0));
				// Picks the canned message. No same-day records gives the first-training text.
				// Goal status 1 fills the two placeholders by plain text replacement, not by
				// format. Status 2 gives the goal-finished text, and any other status sets no
				// message.
				if (sameDayHistories.size() <= 0) {
					resultDialog.setCannedMessage(getString(R.string.text_first_training));
				} else {
					if (weeklyData.getIs_achieve_goals() == 1) {
						resultDialog.setCannedMessage(getString(R.string.text_calories_burned_this_time)
								.replace("%1$n", weeklyData.getExecute_cal())
								.replace("%2$n", weeklyData.getStillNeedBurnCal()));
					} else if (weeklyData.getIs_achieve_goals() == 2) {
						resultDialog.setCannedMessage(getString(R.string.text_finish_goal));
					}
				}
				isShowDialog = true;
				// Yes with the web-view flag opens the video's web page, but only while connected
				// to the host. Yes without it starts the next recommended course. Any other answer
				// does nothing.
				resultDialog.showDialog(this, weeklyData, historyData.getVideoCode(), new TrainingResultDialog.OnDialogClickListener() {
					public void onDialogClick(View view, boolean isYes, boolean isWebView) {
						if (isYes) {
							if (isWebView) {
								if (Global.wifiConnectedToHost) {
									String videoCode = resultDialog.getVideoCode();
									Intent intent = new Intent();
									intent.setClass(TrainingResultPK.this, CommonWebViewActivity.class);
									Bundle bundle = new Bundle();
									// The dialog's video code must be numeric; parseInt throws
									// otherwise.
									bundle.putInt("videoCode", Integer.parseInt(videoCode));
									bundle.putInt("PAGE", 1);
									if (MyVariable.deBugMode) Log.e("dev測試", "putVideoCode:" + videoCode);
									intent.putExtras(bundle);
									startActivity(intent);
								} else {
									MyAlert.showNoNetworkInWebViewAlert(TrainingResultPK.this);
								}
							} else {
								RecommendedCoursesData recommendedCoursesData = Global.getNextRecommendedCoursesItem(resultDialog.getVideoCode(), resultDialog.getVideoData());
								if (recommendedCoursesData != null) {
									VideoData targetVideoData = recommendedCoursesData.getVideoData();
									boolean isCourse = recommendedCoursesData.getIsCourse();
									// TOP and OTT go straight to the next training. Other devices
									// do so only when the video file exists locally, and otherwise
									// download it first through setDownloadVideo.
									if (Global.IsTOP || Global.IsOTT) {
										goBluetooth(targetVideoData, isCourse);
									} else {
										if (targetVideoData.getIsVideoPathExist()) {
											goBluetooth(targetVideoData, isCourse);
										} else {
											setDownloadVideo(targetVideoData, recommendedCoursesData.getVideoName().getName(), isCourse);
										}
									}
								}
							}
						}
					}
				});

				// With at least two records, the score gain over the second record is passed to
				// the dialog only when positive. Example: 80 now and 65 before gives an advance of
				// 15; 60 now gives none. It is set after showDialog has been called.
				if (sameDayHistories.size() > 1) {
					HistoryData secondData = sameDayHistories.get(1);
					int differenceScore = value_score - secondData.getResultScore();
					if (value_score > secondData.getResultScore()) {
						resultDialog.setScoreAdvance(differenceScore);
					}
				}
			}
		}
	}

	private void writeCSVFile(HistoryData historyData) {
		CSVFile csvFile = new CSVFile();
		csvFile.setActivity(this);
		csvFile.setContext(this);
		Config myConfig = Config.getInstance(this);
		// The concatenated area name and member name is the key under which Config stores the
		// language the member's CSV was built with.
		String name = currentMember.getAreaName_Decode() + currentMember.getName_Decode();
		String language = this.getString(R.string.language);
		String nowUser = myConfig.getNowUser(name);
		// A missing entry or a changed app language updates the stored language and deletes the
		// member's old CSV, so the file is rebuilt below in the current language.
		if (nowUser.contentEquals("") || !nowUser.contentEquals(language)) {
			// 更新使用者
			myConfig.setNowUser(name, language);
			//刪除舊檔案
			csvFile.deleteItem(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode());
		}
		// Builds a fresh file only when none exists, so records accumulate in one file until the
		// language changes.
		if (!csvFile.lookForFile(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode())) {
			//產生一個新的檔案
			csvFile.buildFile(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember);
		}
		//寫入最新的紀錄
		csvFile.writeNewestRecord(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode(), historyData);
	}

	/**
	 * Clears the global protocol list before the next session starts.
	 */
	private void goBluetooth(VideoData videoData, boolean isCourse) {
		Global.ProtocolList.clear();
		Intent intent = new Intent(TrainingResultPK.this, BluetoothMoreBodyActivity.class);
		intent.putExtra("from", "profile");
		ArrayList<VideoData> arrayList = new ArrayList<>();

		// When a list exists, only the path of its first element is replaced by the target's path
		// and the whole list is reused; the target's other fields are not copied in. With an empty
		// list, the target alone is sent.
		if (videoDataList.size() > 0) {
			videoDataList.get(0).setVideoPath(videoData.getVideoPath());
			arrayList = videoDataList;
		} else {
			arrayList.add(videoData);
		}
		intent.putExtra("videoType", videoData.getVideoType());
		intent.putExtra("titleName","");
		intent.putExtra("IsCourse", isCourse);
		intent.putExtra("data", arrayList);
		intent.putExtra("from", "profile");
		// Started and finished through MyVariable.NowActivity; on TOP devices this screen is left
		// open.
		MyVariable.NowActivity.startActivity(intent);
		MyVariable.NowActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if (!Global.IsTOP) {
			MyVariable.NowActivity.finish();
		}
	}

	private void setDownloadVideo(VideoData videoData, String titleName, boolean isCourse) {
		// Downloading needs a network. Success closes the dialog and starts the session, failure
		// only closes the dialog, and with no network an alert is shown whose button does nothing.
		if (getNetworkState()) {
			reDownloadVideoDialog = new ReDownloadVideoDialog();
			reDownloadVideoDialog.setFirstDownload_or_ReDownload(this, videoData, titleName, new ReDownloadVideoDialog.OnDownloadVideo() {
				@Override
				public void onRequestSuccess(VideoData videoData) {
					reDownloadVideoDialog.setCloseDialog();
					goBluetooth(videoData, isCourse);
				}

				@Override
				public void onUpdate_Schedule(int schedule) {

				}

				@Override
				public void onRequestFail(String msg) {
					reDownloadVideoDialog.setCloseDialog();
				}
			});
		} else {
			MyAlert.showNetworkUnstable(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
	}

	@Override
	public void setUpdateSchedule(int schedule, String videoCode) {
		if (reDownloadVideoDialog != null) {
			reDownloadVideoDialog.setUpdateSchedule(schedule);

		}
	}

	private void addDialog(Intent intent) {
		// All three extras come from the training-finish broadcast. inRanking must be non-null,
		// since contentEquals is called on it directly.
		String videoCode = intent.getStringExtra("PreferencesVideoCode");
		String rank = intent.getStringExtra("PreferencesRank");
		String inRanking = intent.getStringExtra("PreferencesInRanking");
		if (MyVariable.deBugMode) Log.e("dev測試", "getVideoCode:" + videoCode);
		// Only "1" counts as entering the ranking, and nothing is shown while a daily task is
		// open.
		if (inRanking.contentEquals("1")) {
			if (!Parameter.IsOpenDailyTask()) {
				//沒有玩遊戲化的情況之下才過濾排行榜的訊息
				if (!Global.IsCommunity) {
					// Outside community mode the rank is stored for the result dialog instead of
					// being shown here.
					TrainingResultDialog.setHaveIntoRanking(rank, videoCode);
				} else {
					// In community mode the rank replaces the "s%" marker in the message. The
					// click opens the video's web page when connected to the host, so videoCode
					// must be numeric for parseInt.
					String text = getResources().getString(R.string.Get_Ranking).replace("s%", rank);
					MyAlert.showFinalistsMessage(this, text, new MyAlert.OnDialogBillingClickListener() {
						@Override
						public void onDialogClick(android.view.View view, MyAlert.QRCodeBilling qrCodeBilling) {
							if (Global.wifiConnectedToHost) {
								Intent intent = new Intent();
								intent.setClass(TrainingResultPK.this, CommonWebViewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("videoCode", Integer.parseInt(videoCode));
								bundle.putInt("PAGE", 1);
								if (MyVariable.deBugMode) Log.e("dev測試", "putVideoCode:" + videoCode);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								MyAlert.showNoNetworkInWebViewAlert(TrainingResultPK.this);
							}
						}
					});
				}

			}
		}
	}

	@OnClick({R.id.back_iv, R.id.share_iv})
	public void onViewClicked(android.view.View view) {
		switch (view.getId()) {
			case R.id.back_iv:
				if (MyVariable.deBugMode) Log.d("測試goMain1031", "back_iv=" + videoType);
				setBackPageClick();
				break;
			case R.id.share_iv:
				// Saves an image through AppHelper into the external cache, then shares that same
				// file.
				AppHelper.saveCurrentImage(view, getExternalCacheDir() + "/training_share.jpg");
				File imageFile = new File(getExternalCacheDir(), "training_share.jpg");
				if (Build.VERSION.SDK_INT >= 24) {
					//通知緩存图片路径
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("image/jpg");
					it.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.ideabus.spoz.multiplayer.fileProvider", new File(getExternalCacheDir(), "training_share.jpg")));
					startActivityForResult(Intent.createChooser(it, "Share image using"), SHARE_REQUEST_CODE);
				} else {
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("image/jpeg");////設置分享類型為圖片類型
					it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));////將截圖保存在本地後，將存儲路徑改成uri傳遞給intent
					// Both share paths use SHARE_REQUEST_CODE so onActivityResult can grant income
					// when the chooser returns RESULT_OK.
					startActivityForResult(Intent.createChooser(it, "Share"), SHARE_REQUEST_CODE);
				}
				break;
		}
	}

	private void goHistory() {
		// Stops the sensors and unregisters the receiver before leaving, then sets the receiver to
		// null so onDestroy does not unregister it again.
		Global.setStopSensor();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		startActivity(new Intent(this, HistoryActivity.class));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	private void goFavorite() {
		Global.setStopSensor();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		startActivity(new Intent(this, FavoriteActivity.class));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	private void goProfile() {
		Global.setStopSensor();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("SPORT_GOAL", true);
		// Here the transition is set before startActivity, unlike goHistory and goFavorite, which
		// set it after.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(intent);
		finish();
	}

	/**
	 * Maps a body part to its button icon; any other enum value leaves the image unchanged.
	 */
	private void setImageBody(ActionDetection.BodyPartType body, ImageView imageView) {
		switch (body) {
			case Hand: //上半身
				imageView.setImageResource(R.mipmap.ble_btn_a_hand);
				break;
			case Waist: //腰部
				imageView.setImageResource(R.mipmap.ble_btn_a_waist);
				break;
			case Foot: //下半身
				imageView.setImageResource(R.mipmap.ble_btn_a_foot);
				break;
		}
	}

	private void setPlayerPKResultSeat() {
		// Indexed by player number 1 to 4. Index 0 repeats player 1's images and label, so an
		// order value of 0 still resolves to a valid resource.
		int[] user = {R.mipmap.pkresult_img_a_1p_1, R.mipmap.pkresult_img_a_1p_1, R.mipmap.pkresult_img_a_2p_1,
				R.mipmap.pkresult_img_a_3p_1, R.mipmap.pkresult_img_a_4p_1};
		int[] top = {R.mipmap.pkresult_img_a_1p_0, R.mipmap.pkresult_img_a_1p_0, R.mipmap.pkresult_img_a_2p_0,
				R.mipmap.pkresult_img_a_3p_0, R.mipmap.pkresult_img_a_4p_0};
		String[] pre = {"1P", "1P", "2P", "3P", "4P"};
		// Per-player totals and per-part scores named s<player><part>, where part 1 is hand, 2 is
		// waist and 3 is foot. A value of -1 means no record, and setPlayerBodyPoint shows only
		// positive scores.
		int totalScore_four = 0, totalScore_three = 0, totalScore_two = 0, totalScore_one = 0;
		float totalCalories_four = 0, totalCalories_three = 0, totalCalories_two = 0, totalCalories_one = 0;
		int s11 = -1, s12 = -1, s13 = -1, s21 = -1, s22 = -1, s23 = -1, s31 = -1, s32 = -1, s33 = -1, s41 = -1, s42 = -1, s43 = -1;
		// The normal branches read order[0] to order[n-1], one per slot, while the ladder
		// (IsCommunity30) branches read order[1] to order[n].
		int[] order = Global.getMoreBodyScoreOrder();
		if (MyVariable.deBugMode) {
			Log.d(TAG,"0623 order1="+order[1]+",order2="+order[2]+",order3="+order[3]+",order4="+order[4]);
		}
		ViewGroup.MarginLayoutParams param;
		param = (ViewGroup.MarginLayoutParams) block_top1.getLayoutParams();
		ViewGroup.MarginLayoutParams param2;
		param2 = (ViewGroup.MarginLayoutParams) block_top2.getLayoutParams();
		ViewGroup.MarginLayoutParams param3;
		param3 = (ViewGroup.MarginLayoutParams) block_top3.getLayoutParams();
		ViewGroup.MarginLayoutParams param4;
		param4 = (ViewGroup.MarginLayoutParams) block_top4.getLayoutParams();
		// Player counts outside 1 to 4 match no case, so the blocks keep their layout defaults.
		switch (Global.MoreBodyPlayer) {
			case 1: //單人
				//一般情况
				if (!Global.IsCommunity30) {
					block_top1.setLayoutParams(param);
					block_top1.setVisibility(android.view.View.VISIBLE);
					block_top2.setVisibility(android.view.View.GONE);
					block_top3.setVisibility(android.view.View.GONE);
					block_top4.setVisibility(android.view.View.GONE);
					for (BaseProtocol item : Global.baseProtocolList) {
						if (item.getPlayerBody().equals("Hand")) {
							p1_hand_point_l.setVisibility(android.view.View.VISIBLE);
							p1_text_hand_point.setText(String.valueOf(item.getPlayerScore()));
						} else if (item.getPlayerBody().equals("Waist")) {
							p1_waist_point_l.setVisibility(android.view.View.VISIBLE);
							p1_text_waist_point.setText(String.valueOf(item.getPlayerScore()));
						} else {
							p1_foot_point_l.setVisibility(android.view.View.VISIBLE);
							p1_text_foot_point.setText(String.valueOf(item.getPlayerScore()));
						}
						totalScore_one += item.getPlayerScore();
						totalCalories_one += item.getPlayerCalories();
					}
					p1_text.setText(pre[1]);
					textViewsScoreOne.setText(String.valueOf(totalScore_one) + " " + getString(R.string.points1) + " / " + String.format("%.2f", totalCalories_one) + " " + getString(R.string.calories1));
					block_top1.setBackgroundResource(top[1]);
					smallpeople1.setBackgroundResource(user[1]);
				}
				break;
			case 2: //2人
				block_top1.setLayoutParams(param);
				block_top2.setLayoutParams(param2);
				block_top1.setVisibility(android.view.View.VISIBLE);
				block_top2.setVisibility(android.view.View.VISIBLE);
				block_top3.setVisibility(android.view.View.GONE);
				block_top4.setVisibility(android.view.View.GONE);
				//一般情况
				if (!Global.IsCommunity30) {
					// Two players: items with order 1 go to player 1 and any other order to player
					// 2.
					for (BaseProtocol item : Global.baseProtocolList) {
						if (item.getPlayerBody().equals("Hand")) {
							if (item.getPlayerOrder() == 1) {
								s11 = item.getPlayerScore();
								totalScore_one += item.getPlayerScore();
								totalCalories_one += item.getPlayerCalories();
							} else {
								s21 = item.getPlayerScore();
								totalScore_two += item.getPlayerScore();
								totalCalories_two += item.getPlayerCalories();
							}
						} else if (item.getPlayerBody().equals("Waist")) {
							if (item.getPlayerOrder() == 1) {
								s12 = item.getPlayerScore();
								totalScore_one += item.getPlayerScore();
								totalCalories_one += item.getPlayerCalories();
							} else {
								s22 = item.getPlayerScore();
								totalScore_two += item.getPlayerScore();
								totalCalories_two += item.getPlayerCalories();
							}
						} else {
							if (item.getPlayerOrder() == 1) {
								s13 = item.getPlayerScore();
								totalScore_one += item.getPlayerScore();
								totalCalories_one += item.getPlayerCalories();
							} else {
								s23 = item.getPlayerScore();
								totalScore_two += item.getPlayerScore();
								totalCalories_two += item.getPlayerCalories();
							}
						}
					}
					// Slot j shows player order[j]. Example: order {2, 1} puts 2P with player 2's
					// totals in slot 0 and 1P in slot 1.
					for (int j = 0; j < Global.MoreBodyPlayer; j++) {
						TextView p_text;
						TextView textViewsScore;
						LinearLayout block_top;
						ImageView img;
						int p = 0;
						int s1 = -1, s2 = -1, s3 = -1, t = 0;
						float c = 0.0f;
						switch (j) {
							default:
							case 0:
								p_text = p1_text;
								textViewsScore = textViewsScoreOne;
								block_top = block_top1;
								img = smallpeople1;
								break;
							case 1:
								p_text = p2_text;
								textViewsScore = textViewsScoreTwo;
								block_top = block_top2;
								img = smallpeople2;
								break;
						}
						switch (order[j]) {
							case 1:
								p = order[j];
								s1 = s11;
								s2 = s12;
								s3 = s13;
								t = totalScore_one;
								c = totalCalories_one;
								break;
							default:
								// Orders above 2 are clamped in place in the shared order array
								// and then use player 2's values.
								if (order[j] > 2) {
									order[j] = 2;
								}
								p = order[j];
								s1 = s21;
								s2 = s22;
								s3 = s23;
								t = totalScore_two;
								c = totalCalories_two;
								break;
						}
						final int topImgId = top[p];
						final int imgId = user[p];
						// Per-part rows go to the views of player p, while setRankingInfo fills
						// the views of slot j, so a slot and its part rows can differ.
						setPlayerBodyPoint(p, s1, s2, s3);
						setRankingInfo(t, c, order[j], p_text, textViewsScore, block_top, img, topImgId, imgId);
					}
				} else {
					// Ladder mode shows only totals looked up by order. Images and labels are set
					// only when every lookup succeeds, and per-part rows stay hidden.
					BaseProtocol baseProtocol = Global.getBaseProtocolByOrder(order[1]);
					if (baseProtocol != null) {
						textViewsScoreOne.setText(baseProtocol.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol.getPlayerCalories()) + " " + getString(R.string.calories1));
						BaseProtocol baseProtocol2 = Global.getBaseProtocolByOrder(order[2]);
						if (baseProtocol2 != null) {
							textViewsScoreTwo.setText(baseProtocol2.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol2.getPlayerCalories()) + " " + getString(R.string.calories1));
							block_top1.setBackgroundResource(top[order[1]]);
							block_top2.setBackgroundResource(top[order[2]]);
							smallpeople1.setBackgroundResource(user[order[1]]);
							smallpeople2.setBackgroundResource(user[order[2]]);
							p1_text.setText(pre[order[1]]);
							p2_text.setText(pre[order[2]]);
						}
					}
				}
				break;
			case 3: //3人
				block_top1.setLayoutParams(param);
				block_top2.setLayoutParams(param2);
				block_top3.setLayoutParams(param3);
				block_top1.setVisibility(android.view.View.VISIBLE);
				block_top2.setVisibility(android.view.View.VISIBLE);
				block_top3.setVisibility(android.view.View.VISIBLE);
				block_top4.setVisibility(android.view.View.GONE);
				if (!Global.IsCommunity30) {  //不是天梯
					// Three players: items whose order is not 1, 2 or 3 are ignored rather than
					// given to a player.
					for (BaseProtocol item : Global.baseProtocolList) {
						if (item.getPlayerBody().equals("Hand")) {
							if (item.getPlayerOrder() == 1) {
								s11 = item.getPlayerScore();
								totalScore_one += item.getPlayerScore();
								totalCalories_one += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 2) {
								s21 = item.getPlayerScore();
								totalScore_two += item.getPlayerScore();
								totalCalories_two += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 3) {
								s31 = item.getPlayerScore();
								totalScore_three += item.getPlayerScore();
								totalCalories_three += item.getPlayerCalories();
							}
						} else if (item.getPlayerBody().equals("Waist")) {
							if (item.getPlayerOrder() == 1) {
								s12 = item.getPlayerScore();
								totalScore_one += item.getPlayerScore();
								totalCalories_one += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 2) {
								s22 = item.getPlayerScore();
								totalScore_two += item.getPlayerScore();
								totalCalories_two += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 3) {
								s32 = item.getPlayerScore();
								totalScore_three += item.getPlayerScore();
								totalCalories_three += item.getPlayerCalories();
							}
						} else {
							if (item.getPlayerOrder() == 1) {
								s13 = item.getPlayerScore();
								totalScore_one += item.getPlayerScore();
								totalCalories_one += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 2) {
								s23 = item.getPlayerScore();
								totalScore_two += item.getPlayerScore();
								totalCalories_two += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 3) {
								s33 = item.getPlayerScore();
								totalScore_three += item.getPlayerScore();
								totalCalories_three += item.getPlayerCalories();
							}
						}
					}
					for (int j = 0; j < Global.MoreBodyPlayer; j++) {
						TextView p_text;
						TextView textViewsScore;
						LinearLayout block_top;
						ImageView img;

						int p = 0;
						int s1 = -1, s2 = -1, s3 = -1, t = 0;
						float c = 0.0f;

						switch (j) {
							default:
							case 0:
								p_text = p1_text;
								textViewsScore = textViewsScoreOne;
								block_top = block_top1;
								img = smallpeople1;
								break;
							case 1:
								p_text = p2_text;
								textViewsScore = textViewsScoreTwo;
								block_top = block_top2;
								img = smallpeople2;
								break;
							case 2:
								p_text = p3_text;
								textViewsScore = textViewsScoreThree;
								block_top = block_top3;
								img = smallpeople3;
								break;
						}
						switch (order[j]) {
							case 1:
								p = order[j];
								s1 = s11;
								s2 = s12;
								s3 = s13;
								t = totalScore_one;
								c = totalCalories_one;
								break;
							case 2:
								p = order[j];
								s1 = s21;
								s2 = s22;
								s3 = s23;
								t = totalScore_two;
								c = totalCalories_two;
								break;
							default:
								// Orders above 3 are clamped in place and use player 3's values.
								if (order[j] > 3) {
									order[j] = 3;
								}
								p = order[j];
								s1 = s31;
								s2 = s32;
								s3 = s33;
								t = totalScore_three;
								c = totalCalories_three;
								break;
						}
						final int topImgId = top[p];
						final int imgId = user[p];
						setPlayerBodyPoint(p, s1, s2, s3);
						setRankingInfo(t, c, order[j], p_text, textViewsScore, block_top, img, topImgId, imgId);
					}
				} else {
					// Same as the two-player ladder case; one failed lookup leaves the later slots
					// and all images unset.
					BaseProtocol baseProtocol = Global.getBaseProtocolByOrder(order[1]);
					if (baseProtocol != null) {
						textViewsScoreOne.setText(baseProtocol.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol.getPlayerCalories()) + " " + getString(R.string.calories1));
						BaseProtocol baseProtocol2 = Global.getBaseProtocolByOrder(order[2]);
						if (baseProtocol2 != null) {
							textViewsScoreTwo.setText(baseProtocol2.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol2.getPlayerCalories()) + " " + getString(R.string.calories1));
							BaseProtocol baseProtocol3 = Global.getBaseProtocolByOrder(order[3]);
							if (baseProtocol3 != null) {
								textViewsScoreThree.setText(baseProtocol3.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol3.getPlayerCalories()) + " " + getString(R.string.calories1));
								block_top1.setBackgroundResource(top[order[1]]);
								block_top2.setBackgroundResource(top[order[2]]);
								block_top3.setBackgroundResource(top[order[3]]);
								smallpeople1.setBackgroundResource(user[order[1]]);
								smallpeople2.setBackgroundResource(user[order[2]]);
								smallpeople3.setBackgroundResource(user[order[3]]);
								p1_text.setText(pre[order[1]]);
								p2_text.setText(pre[order[2]]);
								p3_text.setText(pre[order[3]]);
							}
						}
					}
				}
				break;
			case 4: //4人
				block_top1.setLayoutParams(param);
				block_top2.setLayoutParams(param2);
				block_top3.setLayoutParams(param3);
				block_top4.setLayoutParams(param4);
				block_top1.setVisibility(android.view.View.VISIBLE);
				block_top2.setVisibility(android.view.View.VISIBLE);
				block_top3.setVisibility(android.view.View.VISIBLE);
				block_top4.setVisibility(android.view.View.VISIBLE);
				if (Global.IsCommunity30 == false) {  //非天梯
					// Four players: any order other than 1 to 3 counts as player 4.
					for (BaseProtocol item : Global.baseProtocolList) {
						if (item.getPlayerBody().equals("Hand")) {
							if (item.getPlayerOrder() == 1) {
								s11 = item.getPlayerScore();
								totalScore_one += item.getPlayerScore();
								totalCalories_one += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 2) {
								s21 = item.getPlayerScore();
								totalScore_two += item.getPlayerScore();
								totalCalories_two += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 3) {
								s31 = item.getPlayerScore();
								totalScore_three += item.getPlayerScore();
								totalCalories_three += item.getPlayerCalories();
							} else {
								s41 = item.getPlayerScore();
								totalScore_four += item.getPlayerScore();
								totalCalories_four += item.getPlayerCalories();
							}
						} else if (item.getPlayerBody().equals("Waist")) {
							if (item.getPlayerOrder() == 1) {
								s12 = item.getPlayerScore();
								totalScore_one += item.getPlayerScore();
								totalCalories_one += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 2) {
								s22 = item.getPlayerScore();
								totalScore_two += item.getPlayerScore();
								totalCalories_two += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 3) {
								s32 = item.getPlayerScore();
								totalScore_three += item.getPlayerScore();
								totalCalories_three += item.getPlayerCalories();
							} else {
								s42 = item.getPlayerScore();
								totalScore_four += item.getPlayerScore();
								totalCalories_four += item.getPlayerCalories();
							}
						} else {
							if (item.getPlayerOrder() == 1) {
								s13 = item.getPlayerScore();
								totalScore_one += item.getPlayerScore();
								totalCalories_one += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 2) {
								s23 = item.getPlayerScore();
								totalScore_two += item.getPlayerScore();
								totalCalories_two += item.getPlayerCalories();
							} else if (item.getPlayerOrder() == 3) {
								s33 = item.getPlayerScore();
								totalScore_three += item.getPlayerScore();
								totalCalories_three += item.getPlayerCalories();
							} else {
								s43 = item.getPlayerScore();
								totalScore_four += item.getPlayerScore();
								totalCalories_four += item.getPlayerCalories();
							}
						}
					}
					for (int j = 0; j < Global.MoreBodyPlayer; j++) {
						TextView p_text;
						TextView textViewsScore;
						LinearLayout block_top;
						ImageView img;

						int p = 0;
						int s1 = -1, s2 = -1, s3 = -1, t = 0;
						float c = 0.0f;

						switch (j) {
							default:
							case 0:
								p_text = p1_text;
								textViewsScore = textViewsScoreOne;
								block_top = block_top1;
								img = smallpeople1;
								break;
							case 1:
								p_text = p2_text;
								textViewsScore = textViewsScoreTwo;
								block_top = block_top2;
								img = smallpeople2;
								break;
							case 2:
								p_text = p3_text;
								textViewsScore = textViewsScoreThree;
								block_top = block_top3;
								img = smallpeople3;
								break;
							case 3:
								p_text = p4_text;
								textViewsScore = textViewsScoreFore;
								block_top = block_top4;
								img = smallpeople4;
								break;
						}
						switch (order[j]) {
							case 1:
								p = order[j];
								s1 = s11;
								s2 = s12;
								s3 = s13;
								t = totalScore_one;
								c = totalCalories_one;
								break;
							case 2:
								p = order[j];
								s1 = s21;
								s2 = s22;
								s3 = s23;
								t = totalScore_two;
								c = totalCalories_two;
								break;
							case 3:
								p = order[j];
								s1 = s31;
								s2 = s32;
								s3 = s33;
								t = totalScore_three;
								c = totalCalories_three;
								break;
							default:
								// Orders above 4 are clamped in place and use player 4's values.
								if (order[j] > 4) {
									order[j] = 4;
								}
								p = order[j];
								s1 = s41;
								s2 = s42;
								s3 = s43;
								t = totalScore_four;
								c = totalCalories_four;
								break;
						}
						final int topImgId = top[p];
						final int imgId = user[p];
						setPlayerBodyPoint(p, s1, s2, s3);
						setRankingInfo(t, c, order[j], p_text, textViewsScore, block_top, img, topImgId, imgId);
					}
				} else {
					// Each found protocol fills its slot's text before the next lookup, so a
					// missing one leaves earlier texts set but no images or labels.
					BaseProtocol baseProtocol = Global.getBaseProtocolByOrder(order[1]);
					if (baseProtocol != null) {
						textViewsScoreOne.setText(baseProtocol.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol.getPlayerCalories()) + " " + getString(R.string.calories1));
						if (MyVariable.deBugMode) {
							Log.d("PK_Res", "user1: " + baseProtocol.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol.getPlayerCalories()) + " " + getString(R.string.calories1));
						}
						BaseProtocol baseProtocol2 = Global.getBaseProtocolByOrder(order[2]);
						if (baseProtocol2 != null) {
							textViewsScoreTwo.setText(baseProtocol2.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol2.getPlayerCalories()) + " " + getString(R.string.calories1));
							if (MyVariable.deBugMode) {
								Log.d("PK_Res", "user2: " + baseProtocol2.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol2.getPlayerCalories()) + " " + getString(R.string.calories1));
							}
							BaseProtocol baseProtocol3 = Global.getBaseProtocolByOrder(order[3]);
							if (baseProtocol3 != null) {
								textViewsScoreThree.setText(baseProtocol3.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol3.getPlayerCalories()) + " " + getString(R.string.calories1));
								if (MyVariable.deBugMode) {
									Log.d("PK_Res", "user3: " + baseProtocol3.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol3.getPlayerCalories()) + " " + getString(R.string.calories1));
								}
								BaseProtocol baseProtocol4 = Global.getBaseProtocolByOrder(order[4]);
								if (baseProtocol4 != null) {
									textViewsScoreFore.setText(baseProtocol4.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol4.getPlayerCalories()) + " " + getString(R.string.calories1));
									if (MyVariable.deBugMode) {
										Log.d("PK_Res", "user4: " + baseProtocol4.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", baseProtocol4.getPlayerCalories()) + " " + getString(R.string.calories1));
									}
									block_top1.setBackgroundResource(top[order[1]]);
									block_top2.setBackgroundResource(top[order[2]]);
									block_top3.setBackgroundResource(top[order[3]]);
									block_top4.setBackgroundResource(top[order[4]]);
									smallpeople1.setBackgroundResource(user[order[1]]);
									smallpeople2.setBackgroundResource(user[order[2]]);
									smallpeople3.setBackgroundResource(user[order[3]]);
									smallpeople4.setBackgroundResource(user[order[4]]);
									p1_text.setText(pre[order[1]]);
									p2_text.setText(pre[order[2]]);
									p3_text.setText(pre[order[3]]);
									p4_text.setText(pre[order[4]]);
								}
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * The label is the number followed by "P". Calories use two decimals in the default locale;
	 * example: 120 and 35.456f give "120 <points> / 35.46 <calories>".
	 */
	public void setRankingInfo(int value, float calroies, int p, TextView p_text, TextView textViewsScore, LinearLayout block_top, ImageView img, int topImg, int User) {
		p_text.setText(String.valueOf(p) + "P");
		textViewsScore.setText(String.valueOf(value) + " " + getString(R.string.points1) + " / " + String.format("%.2f", calroies) + " " + getString(R.string.calories1));
		block_top.setBackgroundResource(topImg);
		img.setBackgroundResource(User);
	}

	/**
	 * Only positive scores reveal a row, so 0 and -1 leave it as the layout set it, and p outside
	 * 1 to 4 changes nothing. Text here is the score immediately followed by the points word,
	 * while the single-player path shows the bare number.
	 */
	private void setPlayerBodyPoint(int p, int b1, int b2, int b3) {
		switch (p) {
			case 1:
				if (b1 > 0) {
					p1_hand_point_l.setVisibility(android.view.View.VISIBLE);
					p1_text_hand_point.setText(b1 + getString(R.string.points1));
				}
				if (b2 > 0) {
					p1_waist_point_l.setVisibility(android.view.View.VISIBLE);
					p1_text_waist_point.setText(b2 + getString(R.string.points1));
				}
				if (b3 > 0) {
					p1_foot_point_l.setVisibility(android.view.View.VISIBLE);
					p1_text_foot_point.setText(b3 + getString(R.string.points1));
				}
				break;
			case 2:
				if (b1 > 0) {
					p2_hand_point_l.setVisibility(android.view.View.VISIBLE);
					p2_text_hand_point.setText(b1 + getString(R.string.points1));
				}
				if (b2 > 0) {
					p2_waist_point_l.setVisibility(android.view.View.VISIBLE);
					p2_text_waist_point.setText(b2 + getString(R.string.points1));
				}
				if (b3 > 0) {
					p2_foot_point_l.setVisibility(android.view.View.VISIBLE);
					p2_text_foot_point.setText(b3 + getString(R.string.points1));
				}
				break;
			case 3:
				if (b1 > 0) {
					p3_hand_point_l.setVisibility(android.view.View.VISIBLE);
					p3_text_hand_point.setText(b1 + getString(R.string.points1));
				}
				if (b2 > 0) {
					p3_waist_point_l.setVisibility(android.view.View.VISIBLE);
					p3_text_waist_point.setText(b2 + getString(R.string.points1));
				}
				if (b3 > 0) {
					p3_foot_point_l.setVisibility(android.view.View.VISIBLE);
					p3_text_foot_point.setText(b3 + getString(R.string.points1));
				}
				break;
			case 4:
				if (b1 > 0) {
					p4_hand_point_l.setVisibility(android.view.View.VISIBLE);
					p4_text_hand_point.setText(b1 + getString(R.string.points1));
				}
				if (b2 > 0) {
					p4_waist_point_l.setVisibility(android.view.View.VISIBLE);
					p4_text_waist_point.setText(b2 + getString(R.string.points1));
				}
				if (b3 > 0) {
					p4_foot_point_l.setVisibility(android.view.View.VISIBLE);
					p4_text_foot_point.setText(b3 + getString(R.string.points1));
				}
				break;
		}
	}

	private void nextVideo() {
		// Reloads the list from the intent, so any removal made earlier is discarded and the size
		// check sees the original list.
		videoDataList = (ArrayList<VideoData>) cast(getIntent().getSerializableExtra("data"));
		if (MyVariable.deBugMode) Log.d(TAG, "20240311 videoDataList.size="+videoDataList.size());
		if (videoDataList.size() > 1) {
			VideoData videoData = videoDataList.get(1);

			int res;
			List<String> copy = Arrays.asList("picture_100", "picture_101", "picture_204", "picture_302", "picture_400");
			try {
				// Thumbnail names in this fixed list are bundled mipmap resources found by name.
				// Others are decoded from the app's files directory, where decodeFile yields null
				// for a missing file and leaves the image empty.
				if (copy.contains(videoData.getPicturePath())) {  //如果是寫死在程式內的json, 直接取R的id
					res = getApplicationContext().getResources().getIdentifier(videoData.getPicturePath(), "mipmap", getApplicationContext().getPackageName());
					if (next_iv == null) {
						next_iv = findViewById(R.id.next_iv);
					}
					next_iv.setImageResource(res);
				} else { //如果是存在手機內部儲存空間的
					Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + "/" + videoData.getPicturePath());
					if (next_iv == null) {
						next_iv = findViewById(R.id.next_iv);
					}
					next_iv.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				// Any error while loading the thumbnail is only logged in debug mode; the
				// countdown still starts.
				if (MyVariable.deBugMode) Log.e("測試nextVideo", "錯誤訊息：" + e.getMessage().toString());
			}

			nextVideoLl.setVisibility(android.view.View.VISIBLE);
			resultSv.smoothScrollTo(0, 0);
			// Created on the UI thread, so the countdown's UI updates run there; onDestroy removes
			// the pending runnable from this handler.
			mHandler = new Handler();
			mHandler.post(runnable);
		} else {
			// With no next video the countdown area is hidden. In the spoz_type 4 case with
			// CourseMode other than 3 nothing else happens; otherwise a daily task shows the
			// finish dialog.
			nextVideoLl.setVisibility(android.view.View.INVISIBLE);
			//去除一個影片的AP
			if (Global.spoz_type == 4 && MyVariable.CourseMode != 3) {
			} else {
				if (Parameter.IsOpenDailyTask()) {
					if (Parameter.IsUseSPOZOpen()) {
						showFinishSPOZDialog(false);
					} else {
						showFinishSPOZDialog(true);
					}
				}
			}
		}
	}

	private void initVideView() {
		// With a training code, that exact record is shown and the weekly-calorie step is skipped.
		long trainingCode = getIntent().getLongExtra("trainingCode", 0L);
		HistoryDataDB historyDataDB = new HistoryDataDB(TrainingResultPK.this);
		HistoryData historyData = null;
		if (trainingCode != 0L) {
			historyData = historyDataDB.getDatasByTrainingCode(trainingCode);
			historyDataDB.close();
		} else {
			// Without a code it takes the member's 10 latest records of any video, unlike
			// initParam, which filters by video code, and then slices from the "position" extra.
			ArrayList<HistoryData> historyDatas = historyDataDB.getDatas(currentMember.getId(), 10);
			historyDataDB.close();
			List<HistoryData> sameDayHistories = historyDatas.subList(getIntent().getIntExtra("position", 0), historyDatas.size()); //點進歷史頁時候,取得所有一天的資料
			if (sameDayHistories.size() > 0) {
				historyData = sameDayHistories.get(0);
			}
			if (historyData != null) {
				setWeeklyCalories(getIntent(), sameDayHistories, historyData, historyData.getResultScore());
			}
		}
		// A missing record or empty live path hides the player; otherwise the file under PATH
		// starts playing on every call, including each onResume.
		if (historyData == null || historyData.getLivePath() == null || historyData.getLivePath().equals("")) {
			if (MyVariable.deBugMode) Log.d("測試0916", "historyData.getLivePath()=null");
			videoView.setVisibility(android.view.View.INVISIBLE);
		} else {
			if (MyVariable.deBugMode) Log.d("測試0916", "historyData.getLivePath()=" + historyData.getLivePath());
			String videoName = historyData.getLivePath().toString();

			String path = PATH + "";

			Uri uri = Uri.fromFile(new File(path,videoName));
			videoView.setVideoURI(uri);
			videoView.start();
			videoView.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(android.view.View view, MotionEvent motionEvent) {
						// A touch while playing pauses and opens the full-screen player with the
						// same file name. Returning false leaves the touch unconsumed.
						if (videoView.isPlaying()) {
							videoView.pause();
							Intent intent = new Intent();
							intent.setClass(TrainingResultPK.this, FullVideoViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("VideoName", videoName);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					return false;
				}
			});
		}
	}

	private void sendTraining(int videoCode) {
		// Advances the daily-task data before the report is sent. The request's outcome is only
		// logged in debug mode, and nothing retries a failure.
		Parameter.getNextDailyData();
		ApiConnection.setAiTrainingDay(String.valueOf(videoCode), Parameter.getMemCode(), new ApiConnection.OnSetAiTrainingDay() {
			@Override
			public void onRequestSuccess() {
				if (MyVariable.deBugMode) Log.d("測試0610", "運動記錄上傳 成功");
			}

			@Override
			public void onRequestFail(String msg) {
				if (MyVariable.deBugMode) Log.d("測試0610", "運動記錄上傳 失敗msg=" + msg);
			}

			@Override
			public void onNetworkOrServerFailed(String msg) {
				if (MyVariable.deBugMode) Log.d("測試0610", "運動記錄上傳 失敗msg=" + msg);
			}
		});
	}

	private void initFeature(){
		// Features are loaded only for the next video, so a single-video list needs none.
		if(videoDataList.size() <= 1){
			return;
		}
		List<String> data = Arrays.asList("feature_100.txt",
				"feature_101.txt", "feature_204.txt", "feature_302.txt", "feature_400.txt");
		if(MyVariable.deBugMode)Log.d(TAG,"1106 getFeaturePath="+videoDataList.get(1).getFeaturePath());
		String getPath = "";
		int Code =videoDataList.get(1).getVideoCode();
		if(MyVariable.deBugMode)Log.d("featureVideoCode","Code = "+ Code);
		VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
		ArrayList<VideoFeature> videoFeatureList = videoFeatureDB.getViedoFeatureByVideoCode(Code);
		// If several features are Hand, the last one's path wins. With none, getPath stays empty
		// and the else branch reads the files directory itself, which yields empty content.
		for (VideoFeature videoFeature : videoFeatureList) {
			if(videoFeature.getPartType().equals("Hand")){
				getPath = videoFeature.getPath();
			}
		}
		// Load json and file
		if(MyVariable.deBugMode)Log.d("FeaturePath = ",getPath);
		// Bundled feature names are read from assets; any other path is read from the app's files
		// directory.
		if(data.contains(getPath)){
			String content = "";
			try {
				content = AppHelper.assetsToString(this, getPath, "utf8");
				if(MyVariable.deBugMode)Log.d("測試feature", "content=" + content);
				ActionDetection.getCharacteristic(content);
			} catch (IOException ioe) {
				if(MyVariable.deBugMode)Log.d(TAG, ioe.toString());
			}
		}else{
			File path =  getFilesDir();
			File file = new File(path, getPath);
			String content = readFromFile(file);
			ActionDetection.getCharacteristic(content);
			if(MyVariable.deBugMode)Log.d("測試feature", "featurePath=" + getPath);
			if(MyVariable.deBugMode)Log.d("測試feature", "content=" + content);

		}
	}
	private String readFromFile(File file) {
		// Lines are appended without separators, so "a" and "b" on two lines become "ab". Any
		// failure is swallowed and whatever was read so far is returned.
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "utf-8"));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
		} catch (Exception e) {
		} finally {
			try {
				br.close();
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}
	private void goMain() {
		if (MyVariable.deBugMode) Log.w("AppDev PK", "go Main");
		// In daily-task mode with a next video still queued it returns without leaving, and the
		// countdown carries on. Otherwise a phone goes to the daily-task finish page and TOP or
		// OTT to the topic menu.
		Global.setStopSensor();
		if (Parameter.IsOpenDailyTask()) {
			//判斷還有沒有資料
			if (MyVariable.deBugMode) {
				Log.w("AppDev PK", "Is Open Daily Task, videoDataList size:" + videoDataList.size());

			}
			if (videoDataList.size() > 1) {
				return;
			}
			if (!Global.IsTOP && !Global.IsOTT) {
				Intent intent = new Intent(TrainingResultPK.this, DailyTask.class);
				intent.putExtra("Daily", Parameter.DailyState.Finish);
				startActivity(intent);
				finish();
            } else {
                startActivity(new Intent(this, TopicMenuActivity.class));
                finish();
            }
		} else {
			// Outside daily tasks, TOP devices only finish, returning to whatever is below; other
			// devices open the main page with the video type and title.
			if (!Global.IsTOP) {
				Intent nextActivity = new Intent(this, MainActivity.class);
				nextActivity.putExtra("videoType", videoType);
				nextActivity.putExtra("titleName", titleName);
				startActivity(nextActivity);
			}
			finish();
		}
	}

	private void goTraining(ArrayList<VideoData> videoDataList) {
		// In daily-task mode the title passed on comes from Parameter rather than the intent.
		if (Parameter.IsOpenDailyTask()) {
			titleName = Parameter.getSoundTitleName();
		}
		Global.setStopSensor();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		Intent intent;
		// Phones go through preparation first, and TOP or OTT devices go straight to streaming;
		// both receive the list as passed in, not the field.
		if (!Global.IsTOP && !Global.IsOTT) {
			intent = new Intent(this, PrepareTrainingActivity.class);
		} else {
			intent = new Intent(this, TrainingStreamingActivity.class);
		}
		intent.putExtra("data", videoDataList);
		intent.putExtra("from", from);
		intent.putExtra("videoType", videoType);
		intent.putExtra("titleName", titleName);
		intent.putExtra("player", player);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(intent);
		finish();
	}

	@Override
	public void setBackPageClick() {
		switch (getFromPage) {
			case HistoryPage:
				goHistory();
				break;
			case MyFavoritePage:
				goFavorite();
				break;
			case ProfilePage:
				goProfile();
				break;
			default:
				goMain();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so the video restarts when
		// returning from the full-screen player; isShowDialog limits the weekly write to once.
		initVideView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when no navigation method has already done so, then stops the
		// countdown, cancels downloads and closes any dialogs still open.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
		DownloadUtil.get().cancelAllRequest();
		if (reDownloadVideoDialog != null) {
			reDownloadVideoDialog.setCloseDialog();
		}
		MyAlert.closeAlertDialog();
		MyAlert.closeRankAlertDialog();
		if (MyVariable.deBugMode) Log.d("測試1129", "onDestroy");
	}

	private void addIncome() {
		MemberDataDB db = new MemberDataDB(this);
		// Requests income of the "share" type; it is called only after a share chooser returns
		// RESULT_OK.
		ShareCommonAPI.getIncomeWithIncomeType(getApplicationContext(), "share");
		db.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (MyVariable.deBugMode) Log.d("========", "onActivityResult() " + requestCode + ", " + resultCode);
		//分享成功回調
		if (requestCode == SHARE_REQUEST_CODE && resultCode == RESULT_OK) {
			addIncome();
		}
	}

	/**
	 * Forwards ranking broadcasts to addDialog. A receiver registered this way runs onReceive on
	 * the main thread, so it can show dialogs directly.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			addDialog(intent);
		}

	}

	private String getResIdToString(int resId) {
		return getResources().getString(resId);
	}

	//原位按鈕
	private void showDialog() {
		//去除一個影片的AP
		if (Global.spoz_type == 4 && MyVariable.CourseMode != 3) {
		} else {
			// Except in the spoz_type 4 case with CourseMode other than 3, where nothing happens,
			// confirming starts the next training with the already-shortened list.
			GameNextDialog gameNextDialog = new GameNextDialog();
			gameNextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
				public void onDialogClick(android.view.View v) {
					GameNextDialog.closeAlertDialog();
					goTraining(videoDataList);
				}

			});

			gameNextDialog.showDialog(this, true, null);
		}
	}

	private String getTimeAndDifficulty(String title, int position) {
		// The cast binds to Math.round's result, so the division by 100 is in float and keeps two
		// decimals of the minutes. Position must be a valid index into
		// MyVariable.allVideoDataList.
		return title + ", " + (float) Math.round((MyVariable.allVideoDataList.get(position).getVideoTime() / 60) * 100) / 100 + getResources().getString(R.string.min) + ", " + getResources().getString(R.string.difficult) + MyVariable.allVideoDataList.get(position).getDifficulty();
	}

	private void showFinishAllDialog() {
		//去除一個影片的AP
		if (Global.spoz_type == 4 && MyVariable.CourseMode != 3) {
		} else {
			GameFinishDialog gameFinishDialog = new GameFinishDialog();
			gameFinishDialog.setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener() {
				public void onDialogClick(android.view.View v) {
					GameFinishDialog.closeAlertDialog();
					// The daily-training request is sent before the network check; with no
					// network, only an alert follows.
					ApiConnection.get_ai_training_day("all", false, false, null);
					if (!getNetworkState()) {
						MyAlert.showNoNetworkInWebViewAlert(TrainingResultPK.this);
						return;
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The health passport page receives the member id Base64-encoded by Global,
					// the current date string and type 1.
					String member_Id = Global.getBase64(currentMember.getArea_Member_Id());
					String dateStr = MyVariable.GatDate();
					bundle.putString("mem_code", member_Id);
					bundle.putInt("Type", 1);
					bundle.putString("date_st", dateStr);
					bundle.putBoolean("IsHealthPassport", false);
					intent.setClass(TrainingResultPK.this, HealthPassportActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});
			gameFinishDialog.showDialog(this);
		}
	}

	private void showFinishSPOZDialog(boolean isNextApp) {
		StringAnalysis sa = new StringAnalysis();
		final CourseProjectObject object = sa.getAllCourseMessage(this);
		if (MyVariable.deBugMode) {
			Log.d("Parameter", "20240310 showFinishSPOZDialog");
		}
		// An unfinished course either checks the group course (spoz_type 4 case) or hands off to
		// another app; a finished one shows the all-done dialog.
		if (object.UnFinish) {
			//去除一個影片的AP
			if (Global.spoz_type == 4 && MyVariable.CourseMode != 3) {
				Parameter.checkGroupCourse();
			} else {
				// When the table contract check passes, the course object taken from
				// getSystemTable replaces the one parsed here.
				if (checkTableContract(object)) {
					CourseProjectObject getChangeCourseProjectObject = getSystemTable.getChangeCourseProjectObject();
					gotoOtherMachine(getChangeCourseProjectObject);
				} else {
					if (!Global.IsCommunity) {
						// Outside community mode, the next app must be installed; the hand-off is
						// written to the personal course CSV before the jump.
						if (IsHaveInstallApp(object.finalNextPageName)) {
							AIExerciseObject aiExercise = new AIExerciseObject();
							aiExercise.json = object.finalJson;
							aiExercise.packageName = object.finalNextPageName;
							aiExercise.isTraining = true;
							aiExercise.StartTraining = false;
							if (getSystemTable == null) {
								getSystemTable = new GetSystemTable();
							}
							getSystemTable.writeGoToPersonalCourseTableCSV(this, aiExercise);
							gotoOtherMachine(object);
						} else {
							MyAlert.showErrorMessage(this, getString(R.string.errorMessage), getString(R.string.textTableAppNotInstall));
						}
					} else {
						// In community mode both the table and the installed app are needed;
						// otherwise the package name replaces "%1$d" in the error text.
						if (checkHaveTable()) {
							if (checkHaveInstallAPP(object.finalNextPageName)) {
								gotoOtherMachine(object);
							} else {
								if (MyVariable.deBugMode) {
									Log.d("測試0908", "page1=" + MyVariable.NowActivity + "object.finalNextPageName=" + object.finalNextPageName);
								}
								String message = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", object.finalNextPageName);
								MyAlert.showErrorMessage(this, getString(R.string.errorMessage), message);
							}
						} else {
							if (MyVariable.deBugMode) {
								Log.d("測試0908", "page=" + MyVariable.NowActivity + "object.finalNextPageName=" + object.finalNextPageName);
							}
							String message = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", object.finalNextPageName);
							MyAlert.showErrorMessage(this, getString(R.string.errorMessage), message);
						}

					}
				}
			}
		} else {
			showFinishAllDialog();
		}
	}

	private void CheckNextCourse() {
		// Marks progress one step per call: the first call sets IsFingerFinish, the second
		// IsExerciseFinish, and later calls change nothing.
		if (!MyVariable.IsFingerFinish) {
			MyVariable.IsFingerFinish = true;
		} else if (!MyVariable.IsExerciseFinish) {
			MyVariable.IsExerciseFinish = true;
		}
	}

	private void gotoOtherMachine(CourseProjectObject object) {
		//去除一個影片的AP
		if (Global.spoz_type == 4 && MyVariable.CourseMode != 3) {
		} else {
			// Confirming clears the Parameter state before launching. A failed launch opens the
			// store page for the package, and a successful one closes this app.
			GameNextDialog gameNextDialog = new GameNextDialog();
			gameNextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
				public void onDialogClick(android.view.View v) {
					GameNextDialog.closeAlertDialog();
					Parameter.clear();    //結束遊戲，清除快取
					if (!openApp(TrainingResultPK.this, object.finalNextPageName, object.finalJson)) {
						goToGooglePlayStoreDownload(object.finalNextPageName);
					} else {
						// 如果有安裝要及時關閉 APP
						setCloseAndJumpOtherApp();
					}
				}
			});

			gameNextDialog.showDialog(this, false, object);
		}
	}

	public boolean openApp(Context context, String packagename, String json) {
		PackageManager manager = context.getPackageManager();
		Intent i;
		try {
			// A null launch intent means the package has no launcher activity here, for example
			// when it is not installed, and gives false.
			i = manager.getLaunchIntentForPackage(packagename);
			if (i == null) {
				return false;
			}
			if (MyVariable.deBugMode) {
				Log.w("AppDev", "send json:" + json);
			}
			// The next app receives the course JSON and the daily URL as extras. This activity
			// finishes after a successful start even when another context is passed.
			i.putExtra("data", json);
			i.putExtra("url", Parameter.getUrlDaily());
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(i);
			finish();
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	private void goToGooglePlayStoreDownload(String packageName) {
		try {
			// Tries the market scheme first and falls back to the web store page when no app
			// handles it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	private void setFocusChange() {

	}
}
