package com.belnezo.spoz;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLEGroupItemDB;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Player board of the community Bluetooth page: one page of the group's bound members, 4 rows of
 * 5, each with its sensor number in the group (SP01...), its name and whether its sensor has been
 * found in the current scan. BluetoothActivityCommunity pages through the list 20 at a time.
 */
public class BluetoothActivityCommunityView extends LinearLayout {
    private static final int ROWS = 4;
    private static final int COLUMNS = 5;
    /**
     * Members on one page; BluetoothActivityCommunity counts its pages with the same 20.
     */
    private static final int PAGE_SIZE = ROWS * COLUMNS;

    private Context context;
    private final ArrayList<View> cells = new ArrayList<>();
    private long groupId = 0;

    public BluetoothActivityCommunityView(Context context) {
        super(context);
        init(context);
    }

    public BluetoothActivityCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BluetoothActivityCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * The group whose sensor numbers the board shows.
     */
    public void setGroupTime(long groupId) {
        this.groupId = groupId;
    }

    /**
     * First fill of the board: builds the cells, then shows the page.
     */
    public void setValue(ArrayList<MemberData> userList, int nowPage) {
        if (cells.isEmpty()) {
            for (int r = 0; r < ROWS; r++) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                for (int c = 0; c < COLUMNS; c++) {
                    View cell = View.inflate(context, R.layout.item_ble_community_cell, null);
                    row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                    cells.add(cell);
                }
            }
        }
        setUpdateAllView(userList, nowPage);
    }

    /**
     * Redraws page nowPage (from 0) of userList. Cells past the end of the list stay empty.
     */
    public void setUpdateAllView(ArrayList<MemberData> userList, int nowPage) {
        if (cells.isEmpty()) {
            setValue(userList, nowPage);
            return;
        }
        BLEGroupItemDB groupItemDB = new BLEGroupItemDB(context);
        for (int i = 0; i < PAGE_SIZE; i++) {
            View cell = cells.get(i);
            int index = nowPage * PAGE_SIZE + i;
            if (userList == null || index >= userList.size()) {
                cell.setVisibility(INVISIBLE);
                continue;
            }
            MemberData member = userList.get(index);
            TextView spTv = cell.findViewById(R.id.cell_sp_tv);
            TextView nameTv = cell.findViewById(R.id.cell_name_tv);
            View stateV = cell.findViewById(R.id.cell_state_v);
            int spNumber = groupItemDB.getGroupIdSPNumber(groupId, member.getMemberCode_Encode());
            spTv.setText(String.format(Locale.getDefault(), "SP%02d", spNumber));
            nameTv.setText(member.getName_Decode());
            // Found sensors are lit; the others are dimmed until a scan finds them.
            boolean isFind = member.getIsFind();
            stateV.setBackgroundColor(isFind ? Color.parseColor("#1BB77B") : Color.GRAY);
            cell.setAlpha(isFind ? 1f : 0.5f);
            cell.setVisibility(VISIBLE);
        }
        groupItemDB.close();
    }
}
