/*
 * A LinearLayout that shows a member's weekly exercise progress and a pager of recommended
 * courses. Construction inflates the layout, binds its views, opens four calorie and video
 * database helpers and sets up the arc gauge. setData reads this week's goal record and its
 * per-day rows from those helpers, colours the seven day markers, drives the gauge with the
 * selected day's burn, and fills the average and last-week comparison texts. Recommended courses
 * are paged into a ViewPager, and tapping one opens a Bluetooth connection activity, downloading
 * the video first if needed. It shares state through Global and MyVariable.NowActivity, and
 * setOnDestroy closes the helpers, so it belongs last.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.VideoRecommendViewAdapter;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.WeeklyCaloriesData;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.db.EveryDayCaloriesDB;
import com.belnezo.spoz.db.GroupVideoDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.SeekArc;

import java.util.ArrayList;
import java.util.List;

import util.BaseUtils;
import util.DownloadUtil;

public class MemberMineSportView extends LinearLayout {
    @BindView(R.id.seekArc)
    SeekArc seekArc;
    @BindView(R.id.today_encourage)
    TextView today_encourage;
    @BindView(R.id.week_7)
    TextView week7;
    @BindView(R.id.week_6)
    TextView week6;
    @BindView(R.id.week_5)
    TextView week5;
    @BindView(R.id.week_4)
    TextView week4;
    @BindView(R.id.week_3)
    TextView week3;
    @BindView(R.id.week_2)
    TextView week2;
    @BindView(R.id.week_1)
    TextView week1;
    @BindView(R.id.Auto_recommendation_ll)
    LinearLayout Auto_recommend_ll;
    @BindView(R.id.today_cal_tv)
    TextView today_cal_tv;
    @BindView(R.id.today_week_tv)
    TextView today_week_tv;
    @BindView(R.id.today_week_state_tv)
    TextView today_week_state_tv;
    @BindView(R.id.today_avg_cal_tv)
    TextView today_avg_cal_tv;
    @BindView(R.id.today_goal_tv)
    TextView today_goal_tv;
    @BindView(R.id.week_goal_tv)
    TextView week_goal_tv;
    @BindView(R.id.video_pager)
    ViewPager video_pager;
    @BindView(R.id.no_recommendation_data)
    TextView no_recommendation_data;
    @BindView(R.id.weekBurnCal)
    TextView weekBurnCal;
    @BindView(R.id.lastWeekBurnCal)
    TextView lastWeekBurnCal;
    @BindView(R.id.textCompareToday)
    TextView textCompareToday;
    @BindView(R.id.textCompareTodayState)
    TextView textCompareTodayState;
    @BindView(R.id.textLastWeekCompare)
    TextView textLastWeekCompare;
    @BindView(R.id.textLastWeekCompareState)
    TextView textLastWeekCompareState;

    /**
     * Latest download dialog, kept so setUpdateDownloadSchedule and setOnDestroy can reach it;
     * each setDownloadVideo call replaces it.
     */
    private ReDownloadVideoDialog reDownloadVideoDialog;
    private Context context;
    private String weekGoalText = "";
    /**
     * Per-day rows for the current week, re-queried on every setData call.
     */
    private ArrayList<WeeklyInDayCaloriesData> list;
    private EveryDayCaloriesDB everyDayCaloriesDB;
    private WeeklyCaloriesDB weeklyCaloriesDB;
    private VideoDataDB videoDataDB;
    private GroupVideoDataDB groupVideoDataDB;
    private Config mConfig;

    /**
     * Each constructor stores the config before init, so it is set by the time the layout and
     * helpers are created.
     */
    public MemberMineSportView(Context context, Config mConfig) {
        super(context);
        this.mConfig = mConfig;
        init(context);
    }

    public MemberMineSportView(Context context, AttributeSet attrs, Config mConfig) {
        super(context, attrs);
        this.mConfig = mConfig;
        init(context);
    }

    public MemberMineSportView(Context context, AttributeSet attrs, int defStyleAttr, Config mConfig) {
        super(context, attrs, defStyleAttr);
        this.mConfig = mConfig;
        init(context);
    }

    /**
     * Order matters: inflating attaches the layout as children of this view, ButterKnife.bind then
     * finds the annotated views in it, and initParam and initSeek touch bound views, so they must
     * come after binding.
     */
    private void init(Context context) {
        this.context = context;
        View.inflate(context, R.layout.layout_member_mine_sport, this);
        ButterKnife.bind(this);
        initParam();
        initSeek();
    }

    private void initSeek() {
        // A 270-degree sweep leaves a 90-degree gap in the ring; progress starts at 0 until
        // setData fills it in.
        seekArc.setArcRotation(225);
        seekArc.setStartAngle(0);
        seekArc.setRoundedEdges(true);
        seekArc.setProgress(0);
        seekArc.setSweepAngle(270);
        seekArc.setArcWidth(15);
        seekArc.setProgressWidth(15);
        seekArc.setArcColor(Color.parseColor("#C5C5C5"));
        // Context.getColor only exists from API 23, so older devices use the literal colour
        // instead of the resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            seekArc.setProgressColor(context.getColor(R.color.colorMineSportProgress));
        } else {
            seekArc.setProgressColor(Color.parseColor("#1BB77B"));
        }
        seekArc.setTouchInSide(false);
        // Touch is off and the view is disabled, so the gauge only displays the burn and cannot be
        // dragged.
        seekArc.setEnabled(false);
        seekArc.invalidate();
    }

    /**
     * The four helpers opened here stay open until setOnDestroy closes them.
     */
    private void initParam() {
        groupVideoDataDB = new GroupVideoDataDB(context);
        videoDataDB = new VideoDataDB(context);
        weeklyCaloriesDB = new WeeklyCaloriesDB(context);
        everyDayCaloriesDB = new EveryDayCaloriesDB(context);
        today_week_state_tv.setVisibility(GONE);
        // The template keeps a "%1$n" placeholder that setData replaces with "done/goal" text.
        weekGoalText = context.getString(R.string.text_week_total_cal);
        // English text gets two lines in the weekly goal view.
        if (context.getString(R.string.language).contentEquals("en")) {
            week_goal_tv.setLines(2);
        }
    }

    /**
     * Expects initParam to have run, and refreshes every stat view from the databases for the
     * given member.
     */
    public void setData(MemberData userData) {
        WeeklyCaloriesData weeklyCaloriesData = weeklyCaloriesDB.getThisWeeklyGoalStatus(userData);
        // Publishes the current week id globally; it may be updated again below if the day rows
        // have to be built.
        Global.memberWeeksID = weeklyCaloriesData.getWeeks();

        // Example: executed 120 and goal 300 give "120/300", which replaces the placeholder before
        // the string is parsed as HTML.
        String sub = weeklyCaloriesData.getExecute_cal() + "/" + weeklyCaloriesData.getGoal_cal();
        String weekGoalString = weekGoalText.replace("%1$n", sub);
        week_goal_tv.setText(Html.fromHtml(weekGoalString));

        //判斷是否有七日資料
        list = everyDayCaloriesDB.getThisWeeksGoalStatus(userData, weeklyCaloriesData.getWeeks());
        // With no day rows for this week, setBuildEveryDayCalData is asked to create them; only if
        // it reports success is the list queried again, and the week id is then taken from the
        // first row.
        if (list.size() <= 0) {
            if (weeklyCaloriesData.setBuildEveryDayCalData(weeklyCaloriesDB.getConfig().getParamTimeOfWeek(),
                    weeklyCaloriesData.getWeeks(), context)) {
                list = everyDayCaloriesDB.getThisWeeksGoalStatus(userData, weeklyCaloriesData.getWeeks());
                if (list.size() > 0) {
                    Global.memberWeeksID = list.get(0).getWeeks();
                }
            }
        }
        // Counts days whose achieve flag is non-zero; setBurnCalMessage uses this count as the
        // divisor for the average.
        int do_count = 0;
        for (WeeklyInDayCaloriesData data : list) {
            int dayCount = data.getIs_achieve_goals();
            if (dayCount != 0) {
                do_count += 1;
            }
            // day_of_week is stored as text and parsed here; a non-numeric value throws
            // NumberFormatException, and numbers outside 1 to 7 leave every marker untouched.
            switch (Integer.valueOf(data.getDay_of_week())) {
                case 1:
                    setWeekState(getIntToSportWeekState(dayCount), week1);
                    break;
                case 2:
                    setWeekState(getIntToSportWeekState(dayCount), week2);
                    break;
                case 3:
                    setWeekState(getIntToSportWeekState(dayCount), week3);
                    break;
                case 4:
                    setWeekState(getIntToSportWeekState(dayCount), week4);
                    break;
                case 5:
                    setWeekState(getIntToSportWeekState(dayCount), week5);
                    break;
                case 6:
                    setWeekState(getIntToSportWeekState(dayCount), week6);
                    break;
                case 7:
                    setWeekState(getIntToSportWeekState(dayCount), week7);
                    break;
            }
        }
        WeeklyInDayCaloriesData weeklyInDayCaloriesData = new WeeklyInDayCaloriesData();
        try {
            // The day index from the current activity is used directly as a list index; if it is
            // out of range the first row is used instead, and with an empty list only the weekly
            // texts are filled, leaving the gauge and today's texts as they were.
            int dayCount = MyVariable.NowActivity.GetDate_DayOfWeekInMonth();
            weeklyInDayCaloriesData = list.get(dayCount);
        } catch (IndexOutOfBoundsException e) {
            if (list.isEmpty()) {
                setBurnCalMessage(weeklyCaloriesData, do_count);
                getBurnCalCompare(weeklyCaloriesData);
                return;
            }
            weeklyInDayCaloriesData = list.get(0);
        }

        String goal_cal = weeklyInDayCaloriesData.getGoal_cal();
        today_avg_cal_tv.setText(goal_cal);

        String execute_cal = weeklyInDayCaloriesData.getExecute_cal();
        today_cal_tv.setText(execute_cal);

        // The executed value is parsed from text, and the progress truncates it, so 87.6 becomes
        // 87.
        float nowBurnCal = Float.valueOf(weeklyInDayCaloriesData.getExecute_cal());
        seekArc.setNowBurnCal(nowBurnCal);
        seekArc.setGoalCal(Float.valueOf(weeklyInDayCaloriesData.getGoal_cal()));
        seekArc.setProgress((int) nowBurnCal);
        // When the weekly goal is finished the arc switches to the finish colour, using the same
        // API 23 split as initSeek.
        if (weeklyCaloriesData.getIsFinishGoal()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                seekArc.setProgressColor(context.getColor(R.color.finish_goal));
            } else {
                seekArc.setProgressColor(Color.parseColor("#FCD557"));
            }
        }
        setBurnCalMessage(weeklyCaloriesData, do_count);
        setCompareTodayBurn(weeklyInDayCaloriesData);
        getBurnCalCompare(weeklyCaloriesData);
    }

    /**
     * Average per active day is the week's executed total divided by the active-day count, for
     * example 450 over 3 days gives 150; with no active days it is set to 0 so the float division
     * never yields Infinity or NaN.
     */
    private void setBurnCalMessage(WeeklyCaloriesData weeklyCaloriesData, int do_count) {
        float execute_cal = weeklyCaloriesData.getExecute_cal_float();
        float avg_cal = execute_cal;
        if (do_count != 0) {
            avg_cal = avg_cal / do_count;
        } else {
            avg_cal = 0;
        }
        weekBurnCal.setText(MyVariable.getOneDecimalFloat(avg_cal));
    }


    /**
     * Shows the size of the gap between the day's burn and its goal. For example, a goal of 200
     * and a burn of 150 give 50. "+" appears only when the burn is strictly above the goal, so a
     * tie shows "-" with 0.
     */
    private void setCompareTodayBurn(WeeklyInDayCaloriesData weeklyInDayCaloriesData) {
        float goal_burn = weeklyInDayCaloriesData.getGoal_calInt();
        float thisBurnCal = weeklyInDayCaloriesData.getExecute_cal_float();
        float burnCalCompare = Math.abs(thisBurnCal - goal_burn);
        textCompareToday.setText(MyVariable.getOneDecimalFloat(burnCalCompare));
        if (thisBurnCal > goal_burn) {
            textCompareTodayState.setText("+");
        } else {
            textCompareTodayState.setText("-");
        }
    }

    /**
     * Week 1 or lower has no prior week, so zeros and a blank sign are shown. Otherwise the record
     * for week minus one is loaded. For example, last week 300 and this week 250 give 50 with "-";
     * ties show "+".
     */
    private void getBurnCalCompare(WeeklyCaloriesData weeklyCaloriesData) {
        if (weeklyCaloriesData.getWeeks() <= 1) {
            textLastWeekCompareState.setText(" ");
            textLastWeekCompare.setText("0");
            lastWeekBurnCal.setText("0");
        } else {
            WeeklyCaloriesData lastWeeklyCaloriesData = weeklyCaloriesDB.getThisWeekGoal(weeklyCaloriesData.getWeeks()-1);
            float lastBurnCal = lastWeeklyCaloriesData.getExecute_cal_float();
            float compareBurnCal = Math.abs(lastBurnCal - weeklyCaloriesData.getExecute_cal_float());
            lastWeekBurnCal.setText(MyVariable.getOneDecimalFloat(lastBurnCal));
            textLastWeekCompare.setText(MyVariable.getOneDecimalFloat(compareBurnCal));
            if (lastBurnCal > weeklyCaloriesData.getExecute_cal_float()) {
                textLastWeekCompareState.setText("-");
            } else {
                textLastWeekCompareState.setText("+");
            }
        }
    }

    private enum sportWeekState {
        DO, NONE, DONE
    }

    /**
     * Stored flag 1 maps to DO, 2 to DONE, and every other value, including 0, maps to NONE. A
     * value such as 3 is still counted as active in setData but is drawn as NONE.
     */
    private sportWeekState getIntToSportWeekState(int state) {
        switch (state) {
            case 1:
                return sportWeekState.DO;
            case 2:
                return sportWeekState.DONE;
            default:
                return sportWeekState.NONE;
        }
    }

    /**
     * Each state sets both text colour and background icon, so a marker fully reflects the last
     * state applied to it.
     */
    public void setWeekState(sportWeekState state, TextView textView) {
        switch (state) {
            case DO:
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.mipmap.profile_goal_icon_do);
                break;
            case DONE:
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundResource(R.mipmap.profile_goal_icon_done);
                break;
            case NONE:
                // The not-done colour follows the same API 23 split used for the gauge.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextColor(context.getColor(R.color.colorGray3));
                } else {
                    textView.setTextColor(Color.parseColor("#D9D9D9"));
                }
                textView.setBackgroundResource(R.mipmap.profile_goal_icon_none);
                break;
        }
    }

    /**
     * Rebuilt from scratch on every initRecommendView call and handed to a new adapter.
     */
    private List<VideoRecommendView> pageList = new ArrayList<>();
    private ArrayList<RecommendedCoursesData> recommendedCoursesDataArrayList = new ArrayList<>();

    /**
     * Page count is the list size divided by 3, rounded up: 7 entries give 2 plus 1 = 3 pages.
     * Zero entries show the empty message and hide the pager. Each page receives the whole list,
     * its page index, the shared click listener and the current topID.
     */
    private void initRecommendView(ArrayList<RecommendedCoursesData> dataList) {
        int dataCount = dataList.size();
        int pageCount = dataCount / 3;
        if (dataCount % 3 != 0) {
            pageCount++;
        }
        if (pageCount == 0) {
            no_recommendation_data.setVisibility(VISIBLE);
            video_pager.setVisibility(GONE);
        } else {
            no_recommendation_data.setVisibility(View.GONE);
            video_pager.setVisibility(VISIBLE);
        }
        pageList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            VideoRecommendView videoRecommendView = new VideoRecommendView(context, dataList, i, topID);
            videoRecommendView.setOnItemClickListener(listener);
            pageList.add(videoRecommendView);
        }
        VideoRecommendViewAdapter videoRecommendViewAdapter = new VideoRecommendViewAdapter(pageList);
        video_pager.setAdapter(videoRecommendViewAdapter);
    }

    /**
     * With the TOP or OTT flag set, playback skips the local file check. Otherwise an existing
     * local video goes straight on, a missing one is downloaded when the network is up, and
     * without network an alert with an empty button handler is shown.
     */
    private VideoRecommendView.OnItemClickListener listener = new VideoRecommendView.OnItemClickListener() {
        @Override
        public void onItemClick(VideoData data, boolean IsCourse, int position, String VideoName) {
            if (Global.IsTOP || Global.IsOTT) {
                goBluetooth(data, IsCourse);
            } else {
                if (data.getIsVideoPathExist()) {
                    goBluetooth(data, IsCourse);
                } else {
                    if (BaseUtils.isNetworkAvailable(MyVariable.NowActivity)) {
                        setDownloadVideo(data, VideoName, IsCourse);
                    } else {
                        MyAlert.showNetworkUnstable(MyVariable.NowActivity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                }
            }
        }
    };

    private boolean IsRecommendNeedFocus = false;
    private TextView topID;

    /**
     * Sets the view handed to each page built later, so it must be called before
     * setRecommendedCoursesData for new pages to receive it.
     */
    public void setRecommendFocus(TextView topID) {
        if (Global.IsTOP || Global.IsOTT) {
            IsRecommendNeedFocus = true;
        }
        this.topID = topID;
    }

    /**
     * Clears the global protocol list, picks the community or standard Bluetooth activity from
     * Global.IsCommunity, and sends the single video wrapped in a list with its type and course
     * flag. It starts from MyVariable.NowActivity rather than this view's context, and that
     * activity is finished unless IsTOP is set.
     */
    private void goBluetooth(VideoData data, boolean IsCourse) {
        //跳转至連接裝置頁面
        Global.ProtocolList.clear();
        Intent intent = null;
        if (!Global.IsCommunity) {
            intent = new Intent(context, BluetoothMoreBodyActivity.class);
        } else {
            intent = new Intent(context, BluetoothActivityCommunity.class);
        }
        ArrayList<VideoData> list = new ArrayList<>();
        list.add(data);
        intent.putExtra("videoType", data.getVideoType());
        intent.putExtra("titleName", "");
        intent.putExtra("IsCourse", IsCourse);
        intent.putExtra("data", list);
        intent.putExtra("from", "profile");
        MyVariable.NowActivity.startActivity(intent);
        MyVariable.NowActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (!Global.IsTOP) {
            MyVariable.NowActivity.finish();
        }
    }

    /**
     * On success the dialog closes and playback continues with the VideoData the callback returns;
     * on failure it closes and a toast names the video. Progress callbacks are ignored here;
     * progress arrives through setUpdateDownloadSchedule instead.
     */
    private void setDownloadVideo(final VideoData videoData, final String VideoName, final boolean IsCourse) {
        final ReDownloadVideoDialog reDownloadVideoDialog = new ReDownloadVideoDialog();
        reDownloadVideoDialog.setFirstDownload_or_ReDownload(context, videoData, VideoName, new ReDownloadVideoDialog.OnDownloadVideo() {
            @Override
            public void onUpdate_Schedule(int progress) {

            }

            @Override
            public void onRequestSuccess(VideoData videoData) {
                reDownloadVideoDialog.setCloseDialog();
                goBluetooth(videoData, IsCourse);
            }

            @Override
            public void onRequestFail(String message) {
                reDownloadVideoDialog.setCloseDialog();
                Toast.makeText(context, VideoName + "下載失敗", Toast.LENGTH_SHORT).show();
            }
        });
        this.reDownloadVideoDialog = reDownloadVideoDialog;
    }

    public int getRecommendedCoursesDataSize() {
        return recommendedCoursesDataArrayList.size();
    }

    /**
     * Stores the list, so getRecommendedCoursesDataSize reflects it, and rebuilds the pager pages
     * at once.
     */
    public void setRecommendedCoursesData(ArrayList<RecommendedCoursesData> recommendedCoursesDataArrayList) {
        this.recommendedCoursesDataArrayList = recommendedCoursesDataArrayList;
        initRecommendView(recommendedCoursesDataArrayList);
    }


    /**
     * Shows the recommendation block and hides the empty message without touching the pager
     * contents.
     */
    public void setShowRecommendedCourses() {
        Auto_recommend_ll.setVisibility(VISIBLE);
        no_recommendation_data.setVisibility(GONE);
    }

    /**
     * Same visibility change as setShowRecommendedCourses, but it also replaces today's global
     * recommendation list with the default random list.
     */
    public void setHideRecommendedCourses() {
        Global.todayRecommendedCoursesList = Global.defaultRandomRecommendedList;
        Auto_recommend_ll.setVisibility(VISIBLE);
        no_recommendation_data.setVisibility(GONE);
    }

    /**
     * Cancels all pending downloads, closes the open dialog and closes all four database helpers;
     * calling setData after this would use closed helpers.
     */
    public void setOnDestroy() {
        DownloadUtil.get().cancelAllRequest();
        if (reDownloadVideoDialog != null) {
            reDownloadVideoDialog.setCloseDialog();
        }
        groupVideoDataDB.close();
        videoDataDB.close();
        weeklyCaloriesDB.close();
        everyDayCaloriesDB.close();
    }

    /**
     * Forwards download progress to the active dialog, and does nothing if no download was
     * started.
     */
    public void setUpdateDownloadSchedule(int index) {
        if (reDownloadVideoDialog != null) {
            reDownloadVideoDialog.setUpdateSchedule(index);
        }
    }
}
