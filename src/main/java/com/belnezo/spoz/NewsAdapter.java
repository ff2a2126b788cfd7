/*
 * Binds each string of newsList to one row built from the platform's single-line list item, with
 * the text placed in android.R.id.text1.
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
 * News titles, one row each. DDDNewsActivity passes no news, so the list stays empty.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Starts as an empty list rather than null, so getItemCount returns 0 without a check. No
     * member here ever adds to it.
     */
    private ArrayList<String> newsList = new ArrayList<>();

    public NewsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.titleTv.setText(newsList.get(position));
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        MyViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(android.R.id.text1);
        }
    }
}
