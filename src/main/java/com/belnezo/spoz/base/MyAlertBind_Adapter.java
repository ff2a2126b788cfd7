/*
 * Shows a member list in a list view, one row per member. setData replaces the list and asks the
 * view to redraw; getCount treats a null list as empty; getView reuses a recycled row when given
 * one, else inflates a new one, then sets the decoded name and shows the check mark only for a
 * chosen member.
 */
package com.belnezo.spoz.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.MemberData;

import java.util.ArrayList;

/**
 * Member list of the bind dialog: one row per member, with a check mark on the chosen one.
 */
public class MyAlertBind_Adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty, so the count is 0 until setData is called.
     */
    private ArrayList<MemberData> memberDataList = new ArrayList<>();

    public MyAlertBind_Adapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<MemberData> memberDataList) {
        // The caller's list is kept, not copied: later changes to it show on the next redraw.
        this.memberDataList = memberDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return memberDataList == null ? 0 : memberDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here: the view only asks for positions below getCount, which is 0 for a
        // null list.
        return memberDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it, as an adapter row requires.
            convertView = mInflater.inflate(R.layout.item_bind_member, parent, false);
        }
        TextView nameTv = convertView.findViewById(R.id.name_tv);
        TextView checkTv = convertView.findViewById(R.id.check_tv);

        MemberData data = memberDataList.get(position);
        nameTv.setText(data.getName_Decode());
        // INVISIBLE keeps the mark's space in the row.
        checkTv.setVisibility(data.getIsChoose() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
