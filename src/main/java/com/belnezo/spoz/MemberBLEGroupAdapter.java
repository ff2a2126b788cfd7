/*
 * Shows one row per BLE group from the list handed in through setDatas. A tap on a row's Edit
 * button sends that row's current position to the listener set with setOnEditClickListener. The
 * caller then turns that position back into the group's data with getData.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.data.BLEGroupNameData;

import java.util.ArrayList;

/**
 * BLE group rows: group name, number of bound members and an Edit button, which reports the row's
 * position.
 */
public class MemberBLEGroupAdapter extends RecyclerView.Adapter<MemberBLEGroupAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<BLEGroupNameData> groupNameDataList;
    private OnEditClickListener onEditClickListener;

    public MemberBLEGroupAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(ArrayList<BLEGroupNameData> groupNameDataList) {
        this.groupNameDataList = groupNameDataList;
        // The adapter keeps the list reference it was given, and notifyDataSetChanged rebinds
        // every visible row from it.
        notifyDataSetChanged();
    }

    public BLEGroupNameData getData(int position) {
        // The position must be inside the list from setDatas; before setDatas is called the list
        // is null and this throws.
        return groupNameDataList.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_ble_group_name, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        BLEGroupNameData data = groupNameDataList.get(position);
        holder.groupNameTv.setText(data.getGroup_name());
        holder.groupNumberTv.setText(String.valueOf(data.getNumber_people()));
        holder.editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so a
                // row that has moved reports where it is now. NO_POSITION, for a row that is being
                // removed, is ignored, as is a click with no listener set.
                if (onEditClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onEditClickListener.onEditClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is null until setDatas is first called, so the list shows no rows until then.
        return groupNameDataList == null ? 0 : groupNameDataList.size();
    }

    public interface OnEditClickListener {
        void onEditClick(int position);
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView groupNameTv;
        TextView groupNumberTv;
        TextView editTv;

        MyViewHolder(View view) {
            super(view);
            groupNameTv = view.findViewById(R.id.group_name_tv);
            groupNumberTv = view.findViewById(R.id.group_number_tv);
            editTv = view.findViewById(R.id.edit_tv);
        }
    }
}
