/*
 * Shows one row per device, pairing two lists that setDatas replaces together. The device list
 * sets the row count, and the group item list is read at the same positions. Each bind looks up
 * the bound member's name in MemberDataDB. The Bind button hands the row position, the device and
 * its group item to the listener set with setOnBindClickListener.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per device of the account: its "SP" label, the member the group binds to it and a Bind
 * button. Both lists are in device index order, so the group item of a row has the row's position.
 */
public class MemberBLEGroupAddAdapter extends RecyclerView.Adapter<MemberBLEGroupAddAdapter.MyViewHolder> {

    /**
     * Kept so each bind can open MemberDataDB for a row that has a bound member.
     */
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<BLEGroupItemData> itemDataList;
    private ArrayList<BLECommunityDeviceData> deviceDataList;
    private OnBindClickListener onBindClickListener;

    public MemberBLEGroupAddAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * itemDataList must hold an entry at every position of deviceDataList, since rows are counted
     * from the devices but also read from the items.
     */
    public void setDatas(ArrayList<BLEGroupItemData> itemDataList, ArrayList<BLECommunityDeviceData> deviceDataList) {
        this.itemDataList = itemDataList;
        this.deviceDataList = deviceDataList;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_ble_group_device, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final BLECommunityDeviceData deviceData = deviceDataList.get(position);
        // This is indexed by the device row's position, so a shorter item list throws
        // IndexOutOfBoundsException here.
        final BLEGroupItemData itemData = itemDataList.get(position);

        // Index 3 shows "SP03".
        holder.noTv.setText("SP" + String.format(Locale.getDefault(), "%02d", deviceData.getIndex()));

        // Starts empty so a recycled row never keeps the previous row's name. It stays empty when
        // no member is bound or the member code is not found.
        String name = "";
        if (itemData.haveUserBind()) {
            // The database is opened and closed on every bind of a bound row, on the UI thread.
            MemberDataDB memberDataDB = new MemberDataDB(context);
            MemberData memberData = memberDataDB.getMember(itemData.getMemberCode_Encode());
            memberDataDB.close();
            if (memberData != null) {
                name = memberData.getName_Decode();
            }
        }
        holder.nameTv.setText(name);

        holder.bindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBindClickListener != null) {
                    // deviceData and itemData are the objects captured when the row was bound,
                    // while the position is read at click time.
                    onBindClickListener.onBindClick(holder.getAdapterPosition(), deviceData, itemData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only the device list is counted; the list is null before setDatas, giving 0 rows.
        return deviceDataList == null ? 0 : deviceDataList.size();
    }

    public interface OnBindClickListener {
        void onBindClick(int position, BLECommunityDeviceData data, BLEGroupItemData itemData);
    }

    public void setOnBindClickListener(OnBindClickListener onBindClickListener) {
        this.onBindClickListener = onBindClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView noTv;
        TextView nameTv;
        TextView bindTv;

        MyViewHolder(View view) {
            super(view);
            noTv = view.findViewById(R.id.no_tv);
            nameTv = view.findViewById(R.id.name_tv);
            bindTv = view.findViewById(R.id.bind_tv);
        }
    }
}
