/*
 * Binds a list of device name strings into a RecyclerView, each row being the platform's one-line
 * list item whose text1 view shows the name at that position. The list is held by reference, so
 * later changes by the caller show only after it notifies the adapter.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Names of the devices offered for connection, one row each. MainActivity only declares a field of
 * this type.
 */
public class ConnectAdapter extends RecyclerView.Adapter<ConnectAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<String> deviceNames;

    public ConnectAdapter(Context context, ArrayList<String> deviceNames) {
        mInflater = LayoutInflater.from(context);
        this.deviceNames = deviceNames;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.nameTv.setText(deviceNames.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of failing, and RecyclerView then binds no rows.
        return deviceNames == null ? 0 : deviceNames.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;

        MyViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(android.R.id.text1);
        }
    }
}
