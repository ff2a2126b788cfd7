/*
 * Shows one RecyclerView row per WeeklyCaloriesData week: the date range, sport days, reach rate,
 * goal and completed calories, and two progress bars, with a finish icon when the goal was met.
 * setDates swaps in a new list and redraws, and onBindViewHolder fills a holder from the item at
 * its position. When Global.IsTOP or Global.IsOTT is set, rows become focusable and switch
 * background on focus. The shared firstFocus flag lets the first holder created after construction
 * or setDates take the initial focus.
 */
package com.belnezo.spoz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.WeeklyCaloriesData;
import com.belnezo.spoz.db.EveryDayCaloriesDB;
import com.belnezo.spoz.protocol.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryWeekAdapter extends RecyclerView.Adapter <HistoryWeekAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * True until a holder is created in TOP/OTT mode; that holder takes the initial focus and
     * clears the flag, and setDates sets it back.
     */
    private boolean firstFocus = true;
    private int maxSize = 0;
    private ImageView ivWeekHistoryActivityBackButton;

    /**
     * 時間日期清單
     */
    private ArrayList<WeeklyCaloriesData> weeklyCaloriesList = new ArrayList<>();
    /**
     * Passed to getSportDay on every bind so the row can count its sport days.
     */
    private EveryDayCaloriesDB everyDayCaloriesDB;
    /**
     * Both templates come from string resources in the constructor; each bind replaces "%$d" in
     * them with the number for that week.
     */
    private String reachRateText = "";
    private String sportDayText = "";

    public HistoryWeekAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.everyDayCaloriesDB = new EveryDayCaloriesDB(context);
        sportDayText = context.getString(R.string.text_sport_day);
        reachRateText = context.getString(R.string.text_reach_rate);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // attaching to RecyclerView.
        View view = this.mInflater.inflate(R.layout.item_week_history,viewGroup,false);
        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int i) {
        WeeklyCaloriesData data = weeklyCaloriesList.get(i);

        // The timestamps are in seconds; getDate turns them into yyyy-MM-dd text.
        String startDate = getDate(data.getStart_timestamps());
        String endDate = getDate(data.getEnd_timestamps());

        //設定日期
        holder.time_tv.setText(endDate + "\n" + "|" + "\n" + startDate);
        //運動天數
        holder.sport_day.setText(sportDayText.replace("%$d", "" + data.getSportDay(everyDayCaloriesDB)));
        //達成率
        holder.reach_rate.setText(reachRateText.replace("%$d", "" + data.getReachRate()));
        //目標熱量
        holder.week_goal_cal.setText(data.getGoal_cal());
        //完成熱量
        holder.is_reach_cal.setText(data.getExecute_cal());

        //判斷是否有達標
        if (data.getIsFinishGoal()){
            // When the goal is met, executed calories set both scales, so the completed bar is
            // full. Example: goal 2000, executed 2500 gives max 2500, completed 2500/2500 and goal
            // 2000/2500.
            int progressMax = (int) data.getExecute_cal_float();
            holder.week_goal_pb.setMax(progressMax);
            holder.is_reach_pb.setMax(progressMax);
            holder.is_reach_pb.setProgress(progressMax);
            holder.finish_tv.setVisibility(View.VISIBLE);
        }else {
            // Otherwise the goal sets the scale. Example: goal 2000, executed 1500 gives a full
            // goal bar and a completed bar at 1500/2000.
            int progressMax = (int) data.getGoal_cal_float();
            holder.week_goal_pb.setMax(progressMax);
            holder.is_reach_pb.setMax(progressMax);
            holder.is_reach_pb.setProgress(data.getExecute_cal_int());
            holder.finish_tv.setVisibility(View.GONE);
        }
        // Set after the branch has chosen the max, because ProgressBar clamps progress to its
        // current max.
        holder.week_goal_pb.setProgress(data.getGoal_cal_int());

        // Each bind installs a fresh listener that replaces the one left by an earlier bind of
        // this recycled holder.
        if (Global.IsTOP || Global.IsOTT) {
            holder.itemView.setFocusableInTouchMode(true);
            holder.itemView.setFocusable(true);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.itemView.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        holder.itemView.setBackgroundResource(R.color.transparent);
                    }
                }
            });
        }
    }

    public void setDates (ArrayList<WeeklyCaloriesData> date){
        // The caller's list is kept by reference. Resetting firstFocus lets the next holder
        // created take the initial focus again.
        weeklyCaloriesList = date;
        firstFocus = true;
        maxSize = date.size();     //取總筆數
        notifyDataSetChanged();
    }

    /**
     * Formats in the device's default time zone. Example: 86400 seconds gives 1970-01-02 in UTC.
     */
    private String getDate(long timestamps) {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String date = sdf.format(timestamps * 1000);      //API與我們自己系統時間不同, 需要 *1000
        return String.format("%s", date);
    }

    @Override
    public int getItemCount() {
        // Returns zero before any data arrives, because the field starts as an empty list.
        return weeklyCaloriesList == null ? 0 : weeklyCaloriesList.size();
    }

    public void setWeekHistoryBackButtonId(ImageView ivWeekHistoryActivityBackButton) {
        this.ivWeekHistoryActivityBackButton = ivWeekHistoryActivityBackButton;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.week_history_ll) LinearLayout week_history_ll;
        @BindView(R.id.time_tv) TextView time_tv;
        @BindView(R.id.sport_day_tv) TextView sport_day;
        @BindView(R.id.reach_rate_tv) TextView reach_rate;
        @BindView(R.id.week_goal_cal_tv) TextView week_goal_cal;
        @BindView(R.id.is_reach_cal_tv) TextView is_reach_cal;
        @BindView(R.id.week_goal_pb) ProgressBar week_goal_pb;
        @BindView(R.id.is_reach_pb) ProgressBar is_reach_pb;
        @BindView(R.id.finish_tv) ImageView finish_tv;

        public MyViewHolder(@NonNull final View view) {
            super(view);
            ButterKnife.bind(this, view);

            // firstFocus belongs to the adapter, so only one holder per data set takes focus.
            // Other holders are made non-focusable here, though onBindViewHolder makes them
            // focusable again in TOP/OTT mode.
            if ((Global.IsTOP || Global.IsOTT) && firstFocus){
                week_history_ll.requestFocus();
                view.setBackgroundResource(R.drawable.focused_on_image_view);
                firstFocus = false;
            }else {
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
            }
        }
    }
}
