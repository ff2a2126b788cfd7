/*
 * Fills the navigation drawer's list: each DrawerData item becomes an item_drawer row with an icon
 * and a title, and a click reports the row's position to one OnMenuClickListener. The adapter
 * keeps that listener and copies it into each holder when the holder is bound. When Global.IsTOP
 * or Global.IsOTT is set, rows are focusable and change background as focus moves. Otherwise the
 * row background is painted with colorPrimary once, when the holder is created.
 */
package com.belnezo.spoz.drawer;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.List;

class DrawerLayoutAdapter extends RecyclerView.Adapter<DrawerLayoutAdapter.DefaultMenuHolder> {
    private List<DrawerData> list;
    private Context context;
    private LayoutInflater inflater;
    private OnMenuClickListener onMenuClickListener;

    /**
     * The list is kept by reference, so changes the caller makes to it show only after the adapter
     * is notified.
     */
    DrawerLayoutAdapter(Context context, List<DrawerData> list) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public DefaultMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DefaultMenuHolder(inflater.inflate(R.layout.item_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(DefaultMenuHolder holder, int position) {
        // The listener is copied on every bind, so a listener set later reaches each row the next
        // time it is bound.
        holder.setData(list.get(position), position);
        holder.listener = onMenuClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty drawer instead of throwing.
        return list == null ? 0 : list.size();
    }

    class DefaultMenuHolder extends RecyclerView.ViewHolder {
        private RelativeLayout bg_iv;
        private ImageView itemIconIv;
        private TextView itemTitleTv;
        private OnMenuClickListener listener;

        DefaultMenuHolder(View itemView) {
            super(itemView);
            bg_iv = itemView.findViewById(R.id.bg_iv);
            itemIconIv = itemView.findViewById(R.id.icon_iv);
            itemTitleTv = itemView.findViewById(R.id.title_tv);

            // Focus handling is set up only in TOP or OTT mode; touch mode paints colorPrimary on
            // the bg_iv layout.
            if (Global.IsTOP || Global.IsOTT) {
                itemView.setFocusable(true);
                itemView.setFocusableInTouchMode(true);
            } else {
                // Context.getColor exists from API 23 (M); older versions set the color as a
                // resource instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bg_iv.setBackgroundColor(MyVariable.NowActivity.getColor(R.color.colorPrimary));
                } else {
                    bg_iv.setBackgroundResource(R.color.colorPrimary);
                }
            }
        }

        /**
         * position is captured as final, so the click reports the index given at bind time.
         */
        private void setData(DrawerData data, final int position) {
            itemIconIv.setImageResource(data.getImageRes());
            itemTitleTv.setText(data.getItemName());
            if (Global.IsTOP || Global.IsOTT) {
                //焦點移動時變更背景
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // A focused row shows the focused outline shape, and a row that loses
                        // focus falls back to a plain color.
                        if (hasFocus)//取得焦點時顯示外框
                            itemView.setBackgroundResource(R.drawable.shape_focused_drawer_view);
                        else if (Global.IsTOP || Global.IsOTT)
                            itemView.setBackgroundColor(context.getResources().getColor(R.color.browser_actions_text_color));
                        else
                            itemView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                });
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickPosition(position);
                }
            });
        }
    }

    /**
     * Rows that are already bound keep their old listener until they are bound again.
     */
    void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    interface OnMenuClickListener {
        void onClickPosition(int position);
    }
}
