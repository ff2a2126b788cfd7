/*
 * Feeds a RecyclerView with one fixed-width card per BLEGroupNameData entry. setDatas swaps in the
 * list and refreshes, onCreateViewHolder inflates item_ble_community into a holder that fixes the
 * card size and hides two views, and onBindViewHolder writes a 1-based index, the group name and a
 * state image. Clicks on a card go to the listener set through setOnGroupClickListener, along with
 * the position and entry. The listener is read when the click happens, so one set after binding
 * still applies.
 */
package com.belnezo.spoz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.BLEGroupNameData;

import java.util.ArrayList;
import java.util.Locale;

public class BluetoothActivityCommunityAdapter extends RecyclerView.Adapter<BluetoothActivityCommunityAdapter.MyViewHolder> {
    private Context context;
    private LayoutInflater mInflater;

    private ArrayList<BLEGroupNameData> groupNameData;
    private OnGroupClickListener onGroupClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_Id_Name)
        TextView textIndex;
        @BindView(R.id.item_user_Name)
        TextView textName;
        @BindView(R.id.item_state)
        ImageView item_state1;
        @BindView(R.id.group_state)
        ImageView item_state;
        public View itemView;

        @BindView(R.id.leftL)
        LinearLayout leftL;

        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
            // Every card gets a width of 200 pixels and the parent's height, replacing the params
            // from the layout file; margins add 5 pixels left and right and 10 top and bottom.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(200, RecyclerView.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(5, 10, 5, 10);
            this.itemView.setLayoutParams(layoutParams);
            //隐藏
            item_state1.setVisibility(View.GONE);
            //隐藏
            leftL.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * after the next notify; passing null makes getItemCount report zero.
     */
    public void setDatas(ArrayList<BLEGroupNameData> groupNameData) {
        this.groupNameData = groupNameData;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, which returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final BLEGroupNameData data = this.groupNameData.get(position);
        // The index comes from the position, not from the data: position 0 shows 001 and position
        // 41 shows 042, while position 999 and above widens to four digits.
        holder.textIndex.setText(String.format(Locale.getDefault(), "%03d", position + 1));
        holder.textName.setText(data.getGroup_name());
        // Only an IS_CURRENT of exactly 1 gets the green shape; 0, 2 or any other value gets the
        // dotted shape.
        if (data.getIS_CURRENT() == 1) {
            holder.item_state.setImageResource(R.drawable.shape_green_button);
        } else {
            holder.item_state.setImageResource(R.drawable.shape_dotted_line);
        }

        // A fresh listener is attached on every bind because holders are recycled; it captures
        // this bind's position and entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onGroupClickListener != null) {
                    onGroupClickListener.onGroupClick(position, data);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list, as before setDatas, reports zero items, so onBindViewHolder never reads
        // from it.
        return groupNameData == null ? 0 : groupNameData.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the view itself; the holder constructor
        // then replaces its layout params.
        View view = mInflater.inflate(R.layout.item_ble_community, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    public BluetoothActivityCommunityAdapter(Context context) {
        this.context = context;
        // The inflater is taken once from the given context and reused for every card.
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the same list instance the adapter reads from.
     */
    public ArrayList<BLEGroupNameData> getDatas() {
        return groupNameData;
    }

    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        this.onGroupClickListener = onGroupClickListener;
    }

    public interface OnGroupClickListener {
        void onGroupClick(int position, BLEGroupNameData data);
    }


}
