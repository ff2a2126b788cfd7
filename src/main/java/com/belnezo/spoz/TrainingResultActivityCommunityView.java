/*
 * Shows one page of up to ten players' training results in a fixed set of ranking rows. Init
 * inflates the layout into this view and, for each row id, collects the row and its rank, user,
 * point, calorie and debug text views into parallel lists at the same index. setData stores the
 * player list, and setUpdateView fills the rows for a chosen page, hiding rows past the end of the
 * list. setUpdateView reads whatever list setData last stored, which is an empty list until then
 * and hides every row.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.data.BindPlayerData;

import java.util.ArrayList;

public class TrainingResultActivityCommunityView extends LinearLayout {
    private static final String TAG = "TrainingResultActivityCommunityView";

    private Context context;
    /**
     * These six lists are parallel: entry k of each belongs to the k-th row found in resultRank,
     * and setUpdateView indexes all of them by the same row number.
     */
    private ArrayList<View> rankList = new ArrayList<>();
    private ArrayList<TextView> tvRankList = new ArrayList<>();
    private ArrayList<TextView> tvUserList = new ArrayList<>();
    private ArrayList<TextView> tvPointList = new ArrayList<>();
    private ArrayList<TextView> tvCalList = new ArrayList<>();
    private ArrayList<TextView> tvDebugMsg = new ArrayList<>();
    /**
     * Row ids in display order; a row's position here becomes the row number 0 to 9 used by
     * setUpdateView.
     */
    private int[] resultRank = new int[]{
            R.id.result_ranking_1,
            R.id.result_ranking_2,
            R.id.result_ranking_3,
            R.id.result_ranking_4,
            R.id.result_ranking_5,
            R.id.result_ranking_6,
            R.id.result_ranking_7,
            R.id.result_ranking_8,
            R.id.result_ranking_9,
            R.id.result_ranking_10,
    };

    private ArrayList<BindPlayerData> bindPlayerData = new ArrayList<>();

    public TrainingResultActivityCommunityView(Context context) {
        super(context);
        Init(context);
    }

    public TrainingResultActivityCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public TrainingResultActivityCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        Log.d(TAG,"20240613 Init()");
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            // Inflating with this as root attaches the layout's children to this view and returns
            // this view itself, which is why the cast holds and why the lookups run on it.
            TrainingResultActivityCommunityView view = (TrainingResultActivityCommunityView) inflater.inflate(R.layout.include_training_result_community, this);
            for (int id : resultRank) {
                View item = view.findViewById(id);
                // A row id absent from the layout is skipped, so no list gets an entry for it and
                // the later rows move up one index.
                if (item == null)
                    continue;
                TextView tvTemp;
                tvTemp = item.findViewById(R.id.textRanking);
                TextView tvTempUser = item.findViewById(R.id.textUser);
                TextView tvTempPoint = item.findViewById(R.id.textPoint);
                TextView tvTempCal;
                tvTempCal = item.findViewById(R.id.textCal);
                TextView tvTempDebug = item.findViewById(R.id.textDebugMsg);
                tvCalList.add(tvTempCal);
                tvPointList.add(tvTempPoint);
                tvUserList.add(tvTempUser);
                tvRankList.add(tvTemp);
                tvDebugMsg.add(tvTempDebug);
                rankList.add(item);
            }
        }
    }
    /**
     * page is zero-based and selects the players at page*10 to page*10+9. For page 1 with 13
     * players, rows 0 to 2 show the players at indices 10 to 12 and rows 3 to 9 are made
     * invisible. Hidden rows keep their space because INVISIBLE is used, not GONE.
     */
    public void setUpdateView(int page){
        Log.d(TAG,"20240613 setUpdateView()");
        Log.d(TAG,"20240613 page="+page);
        int i, index;
        BindPlayerData bpd;
        int max = bindPlayerData.size();
        Log.d(TAG,"20240613 max="+max);
        for(i=0;i<10;i++){
                index = (page * 10) + i;
                if(index >= max){
                    rankList.get(i).setVisibility(INVISIBLE);
                    continue;
                } else {
                    rankList.get(i).setVisibility(VISIBLE);
                }
                bpd = bindPlayerData.get(index);
                // Formats with two decimals in the default locale, so 3.5 shows as 3.50, with the
                // decimal separator following the locale.
                tvCalList.get(i).setText(String.format("%.2f", bpd.getPlayerCalories()));
                tvPointList.get(i).setText(String.valueOf(bpd.getPlayerScore()));
                tvUserList.get(i).setText(bpd.getMemberData().getName_Decode());
                tvDebugMsg.get(i).setText("ID:" + bpd.getMemberData().getId() + "  scan:" + bpd.getScanCount()+ "  rssi:" + bpd.getAvgRSSI());
                // Rank comes from the overall list index, not the row number, so only the first
                // three players of page 0 get the medal images with blank text. Every other player
                // shows index+1; for example, index 10 displays "11".
                switch (index) {
                    case 0:
                        tvRankList.get(i).setText("");
                        tvRankList.get(i).setBackgroundResource(R.mipmap.pkresult_img_a_no1);
                        break;
                    case 1:
                        tvRankList.get(i).setText("");
                        tvRankList.get(i).setBackgroundResource(R.mipmap.pkresult_img_a_no2);
                        break;
                    case 2:
                        tvRankList.get(i).setText("");
                        tvRankList.get(i).setBackgroundResource(R.mipmap.pkresult_img_a_no3);
                        break;
                    default:
                        tvRankList.get(i).setText(String.valueOf(index + 1));
                        tvRankList.get(i).setBackgroundResource(R.mipmap.ble_icon_a_1p_0);
                        break;
                }
        }
    }

    private int getFloatToInt32(float fpoint) {
        int x = (int)fpoint;
        return x;
    }

    /**
     * Keeps the caller's list itself and does not redraw, so later changes to that list appear on
     * the next setUpdateView call.
     */
    public void setData(ArrayList<BindPlayerData> data){
    bindPlayerData = data;
    }
}
