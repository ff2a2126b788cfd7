/*
 * Feeds a RecyclerView with one row per member, showing a five-digit running number, the decoded
 * name, the total income, and pair, edit and delete buttons. The owner supplies the list through
 * setDatas or setData and registers up to four callbacks. Each tap handler first checks its
 * callback for null, then reports the holder's position at the moment of the tap, and the owner
 * reads the member back through getData.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.OnItemClickListener;
import com.belnezo.spoz.data.MemberData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Member rows. Row, pair, edit and delete taps report the adapter position at the time of the tap.
 */
class MemberChangeAdapter extends RecyclerView.Adapter<MemberChangeAdapter.MyViewHolder> {


    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<MemberData> memberDataArrayList;
    private OnDeleteClickListener onDeleteClickListener;
    private OnEditClickListener onEditClickListener;
    private OnPairClickListener onPairClickListener;
    private OnItemClickListener listener;

    MemberChangeAdapter(Context context ) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Defers to the base RecyclerView.Adapter implementation.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show after the next
     * notify.
     */
    void setDatas(ArrayList<MemberData> memberDataArrayList) {
        this.memberDataArrayList = memberDataArrayList;
        notifyDataSetChanged();
    }

    /**
     * Ignores a null member and any position at or past the end; a valid update refreshes only
     * that one row.
     */
    void setData(int position,MemberData data) {
        if (position < memberDataArrayList.size() && data != null) {
            memberDataArrayList.set(position, data);
            notifyItemChanged(position);
        }
    }

    MemberData getData(int position){
        // Negative positions and positions past the end return null.
        if (position < 0 || position >= memberDataArrayList.size() ) {
            return null;
        }
        return memberDataArrayList.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_member, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        MemberData data = memberDataArrayList.get(position);

        // Numbers are one-based and zero-padded to five digits: position 0 shows 00001 and
        // position 41 shows 00042, while numbers above 99999 show in full.
        holder.noTv.setText(String.format(Locale.getDefault(),"%05d",position+1));
        holder.nameTv.setText(data.getName_Decode());
        holder.rewardTv.setText(String.valueOf(data.getTotalIncome()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

                    // Read at tap time so the position stays correct after inserts or removals. It
                    // is RecyclerView.NO_POSITION (-1) while the layout is updating, and then skipped.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        holder.editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onEditClickListener!=null && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    onEditClickListener.onEditClick(holder.getAdapterPosition());
                }
            }
        });

        // No bound sensor: the member's sensor is paired; one bound: it is unbound.
        holder.pairTv.setText(data.getBlePair().equals("") ? R.string.textConnect : R.string.textUnbind);
        holder.pairTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onPairClickListener!=null && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    onPairClickListener.onPairClick(holder.getAdapterPosition());
                }
            }
        });

        holder.delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onDeleteClickListener!=null && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    onDeleteClickListener.onDeleteClick(holder.getAdapterPosition());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Zero until setDatas is first called with a list.
        return memberDataArrayList == null ? 0 : memberDataArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.delete_tv)
        TextView delete_tv;
        @BindView(R.id.no_tv)
        TextView noTv;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.reward_tv)
        TextView rewardTv;
        @BindView(R.id.edit_tv)
        TextView editTv;
        @BindView(R.id.pair_tv)
        TextView pairTv;
        /**
         * Set to the same view the base holder receives in super(itemView).
         */
        public View itemView;

        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;

        }

    }

    /**
     * The edit, pair and delete callbacks all receive the adapter position read at tap time, never
     * NO_POSITION.
     */
    interface OnDeleteClickListener{
        void onDeleteClick(int position);
    }

    interface OnEditClickListener{
        void onEditClick(int position);
    }

    interface OnPairClickListener{
        void onPairClick(int position);
    }


    void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener){
        this.onDeleteClickListener=onDeleteClickListener;
    }

    void setOnEditClickListener(OnEditClickListener onEditClickListener){
        this.onEditClickListener=onEditClickListener;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void setOnPairClickListener(OnPairClickListener onPairClickListener){
        this.onPairClickListener=onPairClickListener;
    }

}
