/*
 * Compound layout that inflates R.layout.item_list_ble_community into itself and binds its child
 * views with ButterKnife. It shows a total player count built from a localized string template.
 * Every constructor runs Init, so the bound fields exist before any setter is called.
 */
package com.belnezo.spoz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.ScanBindBleData;

import java.util.ArrayList;

public class CustomRankingView extends LinearLayout{
    @BindView(R.id.allPlayer)
    TextView allPlayer;

    @BindView(R.id.result_layout)
    LinearLayout result_layout;

    private int maxPlayer = 1;
    private int maxPage = 1;
    private int currentPage = 1;

    private String textAllPlayer = "";

    private ArrayList<ScanBindBleData> list = new ArrayList<>();

    public CustomRankingView(Context context) {
        super(context);
        Init(context);
    }

    public CustomRankingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public CustomRankingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children directly to this LinearLayout.
        // ButterKnife.bind must come after it, because it finds the ids among those children.
        View v = inflater.inflate(R.layout.item_list_ble_community, this);
        ButterKnife.bind(this);
        textAllPlayer = context.getString(R.string.textAllJoinPlayer);
    }

    public void setMaxPlayer(int s){
        maxPlayer = s;

        if(s / 10 >= 1){
            // Each page holds ten players, so the count is s / 10 + 1 with integer division: 25
            // gives 3, 10 gives 2 and 0 gives 1.
            maxPage = (s / 10) + 1;
        }else {
            maxPage = (s / 10) + 1;
        }

        // Replaces the literal %1$n token in the template with the count, without using
        // String.format.
        allPlayer.setText(textAllPlayer.replace("%1$n", String.valueOf(s)));
        setRefreshPage();
    }

    private void setRefreshPage(){
    }

    public void setData(ArrayList<ScanBindBleData> data){
        // Keeps the caller's list reference, so changes the caller makes to that list later are
        // seen here.
        list = data;
    }
}
