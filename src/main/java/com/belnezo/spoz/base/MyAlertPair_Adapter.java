/*
 * Shows found devices in a list view, one row per device. setData replaces the list and asks the
 * view to redraw; getCount treats a null list as empty; getView reuses a recycled row when given
 * one, else inflates a new one, then fills the device's name and MAC and shows the check mark only
 * for a clicked device.
 */
package com.belnezo.spoz.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.ScanBindBleData;

import java.util.ArrayList;

/**
 * Device list of the pair dialog: name and MAC of each device found, with a check mark on the
 * chosen one.
 */
public class MyAlertPair_Adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty, so the count is 0 until setData is called.
     */
    private ArrayList<ScanBindBleData> deviceList = new ArrayList<>();

    public MyAlertPair_Adapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<ScanBindBleData> deviceList) {
        // The caller's list is kept, not copied: later changes to it show on the next redraw.
        this.deviceList = deviceList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceList == null ? 0 : deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here: the view only asks for positions below getCount, which is 0 for a
        // null list.
        return deviceList.get(position);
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
            convertView = mInflater.inflate(R.layout.item_pair_device, parent, false);
        }
        TextView nameTv = convertView.findViewById(R.id.name_tv);
        TextView macTv = convertView.findViewById(R.id.mac_tv);
        TextView checkTv = convertView.findViewById(R.id.check_tv);

        ScanBindBleData data = deviceList.get(position);
        nameTv.setText(data.getBle_name());
        macTv.setText(data.getMAC());
        // INVISIBLE keeps the mark's space in the row, so rows keep one layout whether or not a
        // device is clicked.
        checkTv.setVisibility(data.getIsClick() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
