/*
 * Shows a ten-row leaderboard, one page of ten players at a time, filled from a list handed in
 * through setData. Init inflates the layout into this view and caches each row's background, rank,
 * name, score, calories and mask views in parallel lists indexed 0–9. setRanking and
 * setUpdateRanking then fill those rows on the main thread after a short delay. Rows past the end
 * of the data are made INVISIBLE, so they keep their space. Rows whose player has not updated for
 * longer than the scan period are greyed and masked, unless setIsNoBluetooth was called.
 */
package com.belnezo.spoz;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class TrainingActivityCommunityView extends LinearLayout {
    private Context context;
    /**
     * The ten row layouts in display order. The count of ten matches the fixed loop bound in both
     * fill methods, so the two must change together.
     */
    private final int[] viewIds = {R.id.ranking_1, R.id.ranking_2, R.id.ranking_3, R.id.ranking_4, R.id.ranking_5,
            R.id.ranking_6, R.id.ranking_7, R.id.ranking_8, R.id.ranking_9, R.id.ranking_10};
    private TextView allPlayer;

    /**
     * One root view per row, in viewIds order; the fill methods show or hide these.
     */
    public ArrayList<View> listView = new ArrayList<>();
    /**
     * These lists are parallel to listView: the same index always refers to the same row.
     */
    private ArrayList<LinearLayout> listBg = new ArrayList<>();
    private ArrayList<TextView> listRank = new ArrayList<>();
    private ArrayList<TextView> listName = new ArrayList<>();
    private ArrayList<TextView> listGrade = new ArrayList<>();
    private ArrayList<TextView> listCal = new ArrayList<>();
    private ArrayList<ImageView> listMask = new ArrayList<>();

    /**
     * Players in rank order, so list index + 1 is the rank shown. setData stores the caller's list
     * itself, so later changes to it appear on the next fill.
     */
    private ArrayList<BindPlayerData> dataList = new ArrayList<>();
    private AnimatorSet anim;
    private LinearLayout result_layout;
    /**
     * Set only by setIsNoBluetooth and never cleared.
     */
    private boolean isNoBluetooth = false;
    private int COLOR_W, COLOR_G;

    /**
     * Read once when the view is built; later changes to MyVariable.scanPlayPageSec do not reach
     * this instance.
     */
    private final int scanSec = MyVariable.scanPlayPageSec;
    /**
     * Written only by setUpdateRanking, which leaves here the score and calories of the last
     * visible row it filled. These start at 0.
     */
    private int lastItemScore = 0;
    private float lastItemCal = 0;

    public TrainingActivityCommunityView(Context context) {
        super(context);

        Init(context);
    }

    public TrainingActivityCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Init(context);
    }

    public TrainingActivityCommunityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Init(context);
    }

    private void Init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this view and returns
        // this, which is why the cast to this class holds.
        TrainingActivityCommunityView view = (TrainingActivityCommunityView) inflater.inflate(R.layout.training_community_ranking_view, this);
        anim = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, R.anim.anim_rank);
        allPlayer = view.findViewById(R.id.allPlayer);
        result_layout = view.findViewById(R.id.result_layout);
        COLOR_W = ContextCompat.getColor(context, R.color.white);
        COLOR_G = ContextCompat.getColor(context, R.color.gray);


        // Each id must exist in the inflated layout; otherwise parentView is null and the next
        // lookup throws.
        for (int viewId : this.viewIds) {
            View parentView = view.findViewById(viewId);
            LinearLayout bgL = parentView.findViewById(R.id.rank_bg_ll);
            TextView rank = parentView.findViewById(R.id.rank_tv);
            TextView name = parentView.findViewById(R.id.name_tv);
            TextView grade = parentView.findViewById(R.id.grade_tv);
            TextView cal = parentView.findViewById(R.id.cal_tv);
            ImageView mask = parentView.findViewById(R.id.mask_l);
            listBg.add(bgL);
            listRank.add(rank);
            listName.add(name);
            listGrade.add(grade);
            listView.add(parentView);
            listCal.add(cal);
            listMask.add(mask);
        }
    }

    /**
     * The string resource holds the literal token "%1$n", and it is swapped by text replacement,
     * not String.format; for example, num 25 turns that token into "25".
     */
    public void setPlayer(int num) {

        String textAllJoinPlayer = getResources().getString(R.string.textAllJoinPlayer);
        allPlayer.setText(textAllJoinPlayer.replace("%1$n", String.valueOf(num)));
    }

    /**
     * The refresh variant: 100 ms after the call it refills the page, flashes bold on rows whose
     * player rose in rank, and records the last row's values for getLastItemIsZero.
     */
    public void setUpdateRanking(final int page) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Pages are 1-based. Page 2 gives offset 10, so rows show list indices 10–19 with
                // ranks 11–20. page must be at least 1, or dataList.get receives a negative index.
                int offset = (page - 1) * 10;
                int len = dataList.size();

                for (int index = 0; index < 10; index++) {
                    int currentIndex = offset + index;

                    // With 13 players on page 2, rows 0–2 show indices 10–12 and rows 3–9 are
                    // hidden.
                    if (currentIndex >= len) {
                        listView.get(index).setVisibility(INVISIBLE);
                        continue;
                    }
                    listView.get(index).setVisibility(VISIBLE);
                    BindPlayerData data = dataList.get(currentIndex);

                    listRank.get(index).setText(String.valueOf(currentIndex + 1));
                    listName.get(index).setText(data.getMemberData().getName_Decode());

                    if (data.getNowRankingState() == BindPlayerData.RANKING_STATE.RankRise) {
                        setTextChange(listGrade.get(index), listName.get(index));
                    }
                    // Overwritten on every visible row, so after the loop it holds the last
                    // visible row's score, not the lowest or the first.
                    lastItemScore = data.getPlayerScore();

                    listGrade.get(index).setText(String.valueOf(lastItemScore));
                    lastItemCal = data.getPlayerCalories();
                    // Two decimals in the default locale, so 3.5 shows as "3.50", and the decimal
                    // separator follows the device locale.
                    listCal.get(index).setText(String.format("%.2f", lastItemCal));

                    // A player counts as stale only when the seconds since the last update are
                    // strictly greater than scanSec; equal still counts as fresh.
                    if (data.getLastUpdateSec() > scanSec) {
                        // In no-Bluetooth mode, stale rows look like first place whatever their
                        // position: white text, the first-place bar, and no rank number.
                        if (isNoBluetooth) {
                            listMask.get(index).setVisibility(GONE);
                            listRank.get(index).setTextColor(COLOR_W);
                            listName.get(index).setTextColor(COLOR_W);
                            listGrade.get(index).setTextColor(COLOR_W);
                            listCal.get(index).setTextColor(COLOR_W);
                            listRank.get(index).setVisibility(INVISIBLE);
                            listBg.get(index).setBackgroundResource(R.drawable.training_scorebar_1);
                        } else {
                            // The grey branch changes only mask and text colours, so the row keeps
                            // the background and rank visibility set by an earlier fill.
                            listMask.get(index).setVisibility(VISIBLE);
                            listRank.get(index).setTextColor(COLOR_G);
                            listName.get(index).setTextColor(COLOR_G);
                            listGrade.get(index).setTextColor(COLOR_G);
                            listCal.get(index).setTextColor(COLOR_G);
                        }
                    } else {
                        listMask.get(index).setVisibility(GONE);
                        listRank.get(index).setTextColor(COLOR_W);
                        listName.get(index).setTextColor(COLOR_W);
                        listGrade.get(index).setTextColor(COLOR_W);
                        listCal.get(index).setTextColor(COLOR_W);
                        // The switch is on the absolute list index, not the row, so only page 1
                        // gets the three top bars. On page 2, row 0 is index 10 and takes the
                        // default bar with a visible rank.
                        switch (currentIndex) {
                            case 0: // Rank 1
                                listRank.get(index).setVisibility(INVISIBLE);
                                listBg.get(index).setBackgroundResource(R.drawable.training_scorebar_1);
                                break;
                            case 1: // Rank 2
                                listRank.get(index).setVisibility(INVISIBLE);
                                listBg.get(index).setBackgroundResource(R.drawable.training_scorebar_2);
                                break;
                            case 2: // Rank 3
                                listRank.get(index).setVisibility(INVISIBLE);
                                listBg.get(index).setBackgroundResource(R.drawable.training_scorebar_3);
                                break;
                            default: // Rank > 3
                                listRank.get(index).setVisibility(VISIBLE);
                                listBg.get(index).setBackgroundResource(R.drawable.training_scorebar);
                        }
                    }
                }
            }
        }, 100);
    }

    /**
     * Makes both views bold, then posts the reset to normal 800 ms later. The no-argument Handler
     * binds to the calling thread's looper; here that is the main thread, because the caller runs
     * in a main-looper runnable.
     */
    private void setTextChange(final TextView grade, final TextView name) {
        grade.setTypeface(null, Typeface.BOLD);
        name.setTypeface(null, Typeface.BOLD);

        // Time before restoring the normal typeface
        long millis = 800;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                grade.setTypeface(null, Typeface.NORMAL);
                name.setTypeface(null, Typeface.NORMAL);
            }
        }, millis);
    }

    /**
     * The full-redraw variant. The optional animation on result_layout starts at once and the rows
     * are filled 400 ms later. Unlike setUpdateRanking, it does not flash bold or update
     * lastItemScore and lastItemCal.
     */
    public void setRanking(final int page, boolean isAnim) {
        if (isAnim) {
            anim.setTarget(result_layout);
            anim.start();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int offset = (page - 1) * 10;
                int len = dataList.size();

                for (int index = 0; index < 10; index++) {
                    int currentIndex = offset + index;

                    // TrainingActivityCommunityView should have 10 items all the time
                    if (currentIndex >= len) {
                        listView.get(index).setVisibility(INVISIBLE);
                        continue;
                    }
                    listView.get(index).setVisibility(VISIBLE);
                    BindPlayerData data = dataList.get(currentIndex);

                    listRank.get(index).setText(String.valueOf(currentIndex + 1));
                    listName.get(index).setText(data.getMemberData().getName_Decode());
                    listGrade.get(index).setText(String.valueOf(data.getPlayerScore()));
                    listCal.get(index).setText(String.format("%.2f", data.getPlayerCalories()));

                    if (data.getLastUpdateSec() > scanSec) {
                        if (isNoBluetooth) {
                            listMask.get(index).setVisibility(GONE);
                            listRank.get(index).setTextColor(COLOR_W);
                            listName.get(index).setTextColor(COLOR_W);
                            listGrade.get(index).setTextColor(COLOR_W);
                            listCal.get(index).setTextColor(COLOR_W);
                            listRank.get(index).setVisibility(INVISIBLE);
                            listBg.get(index).setBackgroundResource(R.drawable.training_scorebar_1);
                        } else {
                            listMask.get(index).setVisibility(VISIBLE);
                            listRank.get(index).setTextColor(COLOR_G);
                            listName.get(index).setTextColor(COLOR_G);
                            listGrade.get(index).setTextColor(COLOR_G);
                            listCal.get(index).setTextColor(COLOR_G);
                        }
                    } else {
                        listMask.get(index).setVisibility(GONE);
                        listRank.get(index).setTextColor(COLOR_W);
                        listName.get(index).setTextColor(COLOR_W);
                        listGrade.get(index).setTextColor(COLOR_W);
                        listCal.get(index).setTextColor(COLOR_W);
                        switch (currentIndex) {
                            case 0: // Rank 1
                                listRank.get(index).setVisibility(INVISIBLE);
                                listBg.get(index).setBackgroundResource(R.drawable.training_scorebar_1);
                                break;
                            case 1: // Rank 2
                                listRank.get(index).setVisibility(INVISIBLE);
                                listBg.get(index).setBackgroundResource(R.drawable.training_scorebar_2);
                                break;
                            case 2: // Rank 3
                                listRank.get(index).setVisibility(INVISIBLE);
                                listBg.get(index).setBackgroundResource(R.drawable.training_scorebar_3);
                                break;
                            default: // Rank > 3
                                listRank.get(index).setVisibility(VISIBLE);
                                listBg.get(index).setBackgroundResource(R.drawable.training_scorebar);
                        }
                    }
                }
            }
        }, 400);
    }

    /**
     * Listeners are removed before end() and cancel(), so stopping the animation notifies no one.
     */
    public void setRelease() {
        anim.removeAllListeners();
        anim.end();
        anim.cancel();
    }

    /**
     * True only when both the last score and the last calories are 0. Before any setUpdateRanking
     * call both are still at their initial 0, so it returns true.
     */
    public boolean getLastItemIsZero() {
        return lastItemScore == 0 && lastItemCal == 0;
    }

    public void setData(ArrayList<BindPlayerData> data){
        dataList = data;
    }

    public void setIsNoBluetooth() {
        isNoBluetooth =true;
    }
}
