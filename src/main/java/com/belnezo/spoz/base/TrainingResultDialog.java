/*
 * Shows a post-workout result dialog with a calorie progress arc, a weekday label and goal texts,
 * plus three actions (check ranking, rest, next), and reports the choice through one static
 * listener. Dialog, view, message and countdown state are all static, so the static setters reach
 * whichever dialog showDialog opened last. closeDialog clears that state, stops the countdown and
 * cancels the dialog. Every button and the optional auto-advance timer pass through closeDialog
 * before notifying the listener.
 */
package com.belnezo.spoz.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.SeekArc;

public class TrainingResultDialog {

    /**
     * Inflated layout of the open dialog; null when none is open, which makes the static setters
     * skip their view updates.
     */
    private static View alert_view = null;
    /**
     * Pending encouragement text, empty meaning none; closeDialog resets it so it applies to one
     * dialog only.
     */
    private static String CannedMessage = "";
    private static String VideoCode = "0";
    private VideoData videoData;
    private static Thread myThread;    // 倒數計時用thread
    private static Handler myHandler;
    /**
     * Countdown length read by reciprocalThread; showDialog sets it from config before starting
     * the thread.
     */
    private static int maxSec = 10;
    private static TextView textGoNext;
    private static AlertDialog myDialog;
    private static String btnNextText = "";


    /**
     * Shows the ranking row with the ranking put in place of "%1$n"; with no dialog open nothing
     * happens, not even the video code update.
     */
    public static void setHaveIntoRanking(String ranking, String videoCode) {
        if(alert_view != null) {
            VideoCode = videoCode;

            LinearLayout ll = alert_view.findViewById(R.id.in_ranking_ll);
            ll.setVisibility(View.VISIBLE);

            String str = MyVariable.NowActivity.getString(R.string.text_In_ranking).replace("%1$n", ranking);

            TextView txt = alert_view.findViewById(R.id.in_ranking_txt);
            txt.setText(str);
        }


    }

    // 分數超越訊息寫入CannedMessage
    public static void setScoreAdvance(int beat_num){
        // The placeholder is replaced as plain text, not via String.format; the message is stored
        // even without a dialog so a later showDialog displays it.
        String str = MyVariable.NowActivity.getString(R.string.text_Score_Advance).replace("%1$n", String.valueOf(beat_num));
        CannedMessage = str;
        if(alert_view != null) {
            TextView TodayText = alert_view.findViewById(R.id.today_encourage);
            TodayText.setText(Html.fromHtml(str));
        }
    }

    /**
     * Text goes through Html.fromHtml, so it may carry markup.
     */
    public static void setCannedMessage( String text ){
        CannedMessage = text;
        if(alert_view != null) {
            TextView TodayText = alert_view.findViewById(R.id.today_encourage);
            TodayText.setText(Html.fromHtml(text));
        }
    }

    /**
     * WeekCal's day of week must be a numeric string or Integer.valueOf throws. The listener
     * passed here replaces the static one, so the auto-close callback also goes to it.
     */
    public void showDialog(final Context context, WeeklyInDayCaloriesData WeekCal, int videoCode, final OnDialogClickListener onDialogClickListener){

        final Config conf = Config.getInstance(context);
        VideoCode = String.valueOf(videoCode);
        TrainingResultDialog.onDialogClickListener = onDialogClickListener;

        btnNextText = context.getResources().getString(R.string.text_move_next_exercise);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_today_cal_goal, null);

        // 控制項
        TextView TodayText = v.findViewById(R.id.today_encourage);
        ImageView celebrate = v.findViewById(R.id.celebrate_im);
        LinearLayout in_ranking = v.findViewById(R.id.in_ranking_ll);
        TextView check_ranking = v.findViewById(R.id.in_ranking_txt);
        TextView check_ranking2 = v.findViewById(R.id.check_ranking_txt);   // 查看排行榜
        TextView rest_tv = v.findViewById(R.id.rest_tv);
        TextView next_training_tv = v.findViewById(R.id.next_training_tv);
        textGoNext = next_training_tv;
        SeekArc seekArc = v.findViewById(R.id.seekArc);
        TextView today_cal_tv = v.findViewById(R.id.today_cal_tv);
        TextView today_week_tv = v.findViewById(R.id.today_week_tv);
        TextView today_week_state_tv = v.findViewById(R.id.today_week_state_tv);
        TextView today_avg_cal_tv = v.findViewById(R.id.today_avg_cal_tv);
        TextView today_goal_tv = v.findViewById(R.id.today_goal_tv);
        TextView week_goal_tv = v.findViewById(R.id.week_goal_tv);
        // Stored before the dialog is shown so the static setters can update this view at once.
        alert_view = v;


        // INVISIBLE keeps the row's space reserved until setHaveIntoRanking makes it VISIBLE.
        in_ranking.setVisibility(View.INVISIBLE);


        int spcolor;
        // Only the value 2 counts as goal achieved; any other value keeps the progress color.
        boolean is_achieve_goal = (WeekCal.getIs_achieve_goals() == 2);
        // Context.getColor needs API 23; older versions parse fixed hex colors instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            spcolor = (is_achieve_goal == false ) ? context.getColor(R.color.colorMineSportProgress) : context.getColor(R.color.finish_goal);
        } else {
            spcolor = (is_achieve_goal == false ) ? Color.parseColor("#1BB77B") : Color.parseColor("#FCD557");
        }

        // 已有預設訊息時填入
        if(!CannedMessage.contentEquals("")){
            TodayText.setText(Html.fromHtml(CannedMessage));
        }

        initSeek(seekArc, WeekCal, spcolor);

        //今日完成卡路里
        today_cal_tv.setText(WeekCal.getExecute_cal());
        // Values 1 to 7 map to Mon to Sun; anything else leaves the label blank.
        setDayOfWeekText(Integer.valueOf(WeekCal.getDay_of_week()), today_week_state_tv);
        //目標卡路里
        today_avg_cal_tv.setText(WeekCal.getGoal_cal());
        // For executed "120" and goal "300" the text "120/300" replaces the placeholder.
        week_goal_tv.setText(Html.fromHtml(context.getString(R.string.text_week_total_cal).replace("%1$n", WeekCal.getExecute_cal() + "/" + WeekCal.getGoal_cal() )));


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        // Not cancelable, so the dialog ends only through a button or the auto timer.
        builder.setView(v).setCancelable(false);

        final AlertDialog dialog = builder.create();
        // 查看排行榜
        check_ranking2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                TrainingResultDialog.closeDialog();

                if(onDialogClickListener != null){
                    // Flags isNext true and isClickCheck true mark the ranking choice.
                    onDialogClickListener.onDialogClick(v, true, true);
                }
            }
        });

        // 休息看效果
        rest_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                TrainingResultDialog.setCloseThread();
                TrainingResultDialog.closeDialog();

                if(onDialogClickListener != null){
                    // Both flags false mark the rest choice.
                    onDialogClickListener.onDialogClick(v, false, false);
                }
            }
        });

        // Next
        next_training_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                TrainingResultDialog.closeDialog();

                if(onDialogClickListener != null){
                    // Same flags as the timed advance; only the non-null view tells a manual click
                    // apart.
                    onDialogClickListener.onDialogClick(v, true, false);
                }
            }
        });

        // 作用於TOP/OTT
        if (Global.IsTOP || Global.IsOTT) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    next_training_tv.requestFocus();
                }
            });
        } else {
            next_training_tv.setFocusable(false);
            rest_tv.setFocusable(false);
        }

        dialog.show();
        // Kept after showing so closeDialog can cancel it later.
        myDialog = dialog;


        // 自動啟動倒數計時,是否開啟，啟動後多少秒後進入下一步(in config)
        if(conf.getIsAutoCourse()) {
            // The thread updates the button label each second while the handler fires
            // autoCloseDialog after the same number of seconds; with 10 the label runs (9) down to
            // (1) and closing happens at 10000 ms.
            maxSec = conf.getAutoCourseSecond();
            Runnable r = new reciprocalThread();
            myThread = new Thread(r);
            myThread.start();

            int autoCourseDelay = conf.getAutoCourseSecond() * 1000;  // 結束後幾毫秒進入下一個課程
            myHandler = new Handler();
            myHandler.postDelayed(autoCloseDialog, autoCourseDelay);
        }
    }

    private static class reciprocalThread implements Runnable {
        /**
         * Created while showDialog constructs the runnable, so it binds to that thread's looper
         * and handleMessage runs there, not on the countdown thread.
         */
        private Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int second = msg.arg1;
                // The final message carries 0 and is skipped, so the label never shows (0).
                if( second != 0 ) textGoNext.setText( btnNextText + "("+second+")");
            }
        };

        public void run() {
            int loop = maxSec;
            while (loop != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // 倒數被中斷時停止
                    return;
                }
                loop--;

                Message message= new Message();
                message.arg1=loop;
                myHandler.sendMessage(message);
            }
        }
    }

    /**
     * A single shared instance, so setCloseThread can remove exactly this pending callback.
     */
    private static Runnable autoCloseDialog = new Runnable() {
        @Override
        public void run() {
            TrainingResultDialog.closeDialog();
            if(onDialogClickListener != null){
                // A null view marks the timed advance.
                onDialogClickListener.onDialogClick(null, true, false);
            }
        }
    };

    /**
     * Removes any pending auto-close and interrupts the countdown; myThread keeps its reference,
     * and interrupting an ended thread has no effect.
     */
    public static void setCloseThread() {
        if (myHandler != null) myHandler.removeCallbacks(autoCloseDialog);
        myHandler = null;

        if (myThread != null) myThread.interrupt();
    }

    public static void closeDialog() {
        // Clearing the view first turns later static setter calls into no-ops.
        alert_view = null;
        CannedMessage = "";

        TrainingResultDialog.setCloseThread();
        if (myDialog != null) {
            if (myDialog.isShowing()) myDialog.cancel();
        }
        myDialog = null;
    }


    //圓弧進度條配置
    private void initSeek(SeekArc seek, WeeklyInDayCaloriesData WeekCal, int spcolor) {
        // The arc starts rotated 235 degrees and spans 250 degrees.
        seek.setArcRotation(235); //起始角度
        seek.setStartAngle(0);    //起始角度
        seek.setRoundedEdges(true);
        float nowburn = WeekCal.getExecute_cal_float();
        // Progress is truncated to an int, e.g. 123.7 becomes 123, while setNowBurnCal keeps the
        // float.
        seek.setProgress((int)nowburn);
        seek.setSweepAngle(250); //圓弧角度
        seek.setArcWidth(15);
        seek.setProgressWidth(15);
        seek.setArcColor(Color.parseColor("#C5C5C5"));
        seek.setProgressColor(spcolor);
        seek.setNowBurnCal(nowburn);//目前卡路里
        seek.setGoalCal(WeekCal.getGoal_calInt());//目標卡路里
        seek.setTouchInSide(false);//限定不能拉動圓弧(出意外)
        // Display only: touches neither drag nor change the arc.
        seek.setEnabled(false);// 儀表板無法拉動圓弧
        seek.invalidate(); //開始繪畫
    }

    private void setDayOfWeekText(int day_of_week, TextView text){
        String str = "";
        switch (day_of_week){
            case 1:
                str = "Mon";
                break;
            case 2:
                str = "Tue";
                break;
            case 3:
                str = "Wed";
                break;
            case 4:
                str = "Thu";
                break;
            case 5:
                str = "Fri";
                break;
            case 6:
                str = "Sat";
                break;
            case 7:
                str = "Sun";
                break;
            default:
        }

        text.setText(str);
    }


    //點選
    private static OnDialogClickListener onDialogClickListener;
    /**
     * showDialog also overwrites this, so the last writer wins.
     */
    public static void setOnDialogClickListener(OnDialogClickListener listener){
        onDialogClickListener = listener;
    }
    public interface OnDialogClickListener{
        /**
         * isNext says whether to continue to the next course; isClickCheck is true only for the
         * ranking button.
         */
        void onDialogClick(View v, boolean isNext, boolean isClickCheck);
    }


    /**
     * Returns the static code, shared by every instance.
     */
    public String getVideoCode(){
        return VideoCode;
    }

    /**
     * Null until setVideoData is called.
     */
    public VideoData getVideoData(){
        return videoData;
    }

    public void setVideoData(VideoData videoData){
        this.videoData = videoData;
    }

}
