/*
 * Shows competition groups in a RecyclerView, each row with a name, goal, deadline, participant
 * count and either a join button or the member's rank. When Global.IsTOP or Global.IsOTT is set,
 * it also handles D-pad focus. setDates loads a fresh list and arms focus on the first row's join
 * button, while setUpdate swaps the list and asks for focus to return to a given position. The
 * flags firstFocus, notChangeFocus and lastFocus are shared by these setters, the holder
 * constructor and onBindViewHolder, so the order of these calls decides which button gets focus.
 * On focus devices, setCompetitionGroupBackButtonId must be called before rows bind, because row 0
 * links its focus to that back button.
 */
package com.belnezo.spoz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.CompetitionGroupData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class CompetitionGroupAdapter extends RecyclerView.Adapter<CompetitionGroupAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CompetitionGroupData> list;
    /**
     * Size of the last list given; onBindViewHolder compares positions against it to find the last
     * row.
     */
    private int maxSize = 0;
    /**
     * Position whose join button should get focus back after setUpdate.
     */
    private int lastFocus = 0;
    /**
     * Stays true until row 0's join button has been focused after setDates; the holder constructor
     * also reads it.
     */
    private boolean firstFocus = true;
    /**
     * Set by setUpdate and cleared once the row at lastFocus has rebound and taken focus; while it
     * is set, row 0 is not auto-focused.
     */
    private boolean notChangeFocus = false;
    private ImageView ivCompetitionGroupActivityBackButton;
    private OnFocusPositionListener mOnFocusPositionListener;
    private OnJoinClickListener onJoinListener;
    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name_comG)
        TextView name;
        @BindView(R.id.goal_comG)
        TextView goal;
        @BindView(R.id.deadline_comG)
        TextView deadline;
        @BindView(R.id.join_comG)
        TextView join;
        @BindView(R.id.rank_comG)
        TextView rank_comG;
        @BindView(R.id.btnJoin)
        Button btnJoin;
        @BindView(R.id.line_v)
        View line_v;

        @BindView(R.id.competition_group_ll)
        LinearLayout competition_group_ll;

        MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // While firstFocus is still true on a focus device, a new row's container takes focus
            // and the focused background; otherwise the row and its button are made unfocusable,
            // and onBindViewHolder makes the button focusable again on focus devices.
            if ((Global.IsTOP||Global.IsOTT) && firstFocus) {
                competition_group_ll.requestFocus();
                view.setBackgroundResource(R.drawable.focused_on_image_view);
            }else{
                btnJoin.setFocusable(false);
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
            }
        }
        /**
         * Hides the divider under the last row; onBindViewHolder shows it again on other rows
         * because holders are recycled.
         */
        public void setIsLast() {
            line_v.setVisibility(View.GONE);
        }
    }

    /**
     * Resets firstFocus so the next bind of row 0 focuses its join button, but only if no
     * setUpdate restore is still pending, since notChangeFocus is left as it is.
     */
    public void setDates(ArrayList<CompetitionGroupData> list) {
        this.list = list;
        maxSize = list.size();
        firstFocus = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves firstFocus as it is, so the restore runs only after row 0 has already been
     * auto-focused. For example, setUpdate(list, 3) makes the next bind of position 3 request
     * focus and clear notChangeFocus.
     */
    public void setUpdate(ArrayList<CompetitionGroupData> list, int lastPosition) {
        this.list = list;
        maxSize = list.size();
        notChangeFocus = true;
        lastFocus = lastPosition;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_competition_group, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int nowPosition) {
        CompetitionGroupData data = list.get(nowPosition);
        holder.name.setText(data.getActivity_name());
        holder.deadline.setText(data.getEnd_date());
        holder.goal.setText(data.getSettlementTimeString(MyVariable.NowActivity));
        // Appending an empty string turns the count into text; an int on its own would be read as
        // a string resource id.
        holder.join.setText(data.getJoin_people() + "");
        // Only an Is_join of exactly 1 shows the rank instead of the button; any other value shows
        // the button.
        if (data.getIs_join() == 1) {
            holder.btnJoin.setVisibility(View.GONE);
            holder.rank_comG.setVisibility(View.VISIBLE);
            holder.rank_comG.setText(data.getRanking() + "");
        } else {
            holder.rank_comG.setVisibility(View.GONE);
            holder.btnJoin.setVisibility(View.VISIBLE);
        }
        // Positions start at 0, so when maxSize is 5 the row at position 4 is the last one.
        if (nowPosition + 1 == maxSize) {
            holder.setIsLast();
        } else {
            holder.line_v.setVisibility(View.VISIBLE);
        }

        // The listener is re-attached on every bind so that a click reports this bind's position.
        holder.btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onJoinListener != null){
                    onJoinListener.onJoinClick(nowPosition);
                }
            }
        });

        //沒有OTT或TV不需要Focus版本
        if (Global.IsTOP||Global.IsOTT) {
            // The button is made focusable here because the holder constructor may have switched
            // it off.
            holder.btnJoin.setFocusableInTouchMode(true);
            holder.btnJoin.setFocusable(true);
            // Rows are highlighted and positions reported only while a focus-position listener is
            // set; without one, focus changes leave the background as it is.
            holder.btnJoin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (mOnFocusPositionListener != null) {
                        if (b) {
                            holder.itemView.setBackgroundResource(R.drawable.focused_on_image_view);
                            mOnFocusPositionListener.onFocusToPosition(view, nowPosition);
                        } else {
                            holder.itemView.setBackgroundResource(R.color.transparent);
                        }
                    }
                }
            });
            //第一次對焦第一項 (剛進入此頁或是刷新)
            if (nowPosition == 0 && !notChangeFocus && firstFocus) {
                // Runs only for row 0 after setDates with no restore pending: it focuses the
                // button, links focus up to the back button and back down, then clears firstFocus
                // so later binds of row 0 skip this step.
                holder.btnJoin.requestFocus();
                holder.btnJoin.setNextFocusUpId(ivCompetitionGroupActivityBackButton.getId());
                ivCompetitionGroupActivityBackButton.setNextFocusDownId(holder.btnJoin.getId());
                firstFocus = false;
            }
            //更新列表後恢復Focus
            else if (notChangeFocus && !firstFocus) {
                //當列表刷新位置與更新後的focus位置相同，重新對焦上去
                if (nowPosition == lastFocus) {
                    // Focus goes back to the remembered row once, and only when that row rebinds;
                    // notChangeFocus is then cleared so the restore does not repeat.
                    holder.btnJoin.requestFocus();
                    //對焦完成後不須再對焦
                    notChangeFocus = false;
                }
                //當換到第一項時，向上對焦返回按鈕
                if (nowPosition == 0) {
                    // While a restore is pending, any bind of row 0 relinks up and down focus
                    // between its button and the back button.
                    holder.btnJoin.setNextFocusUpId(ivCompetitionGroupActivityBackButton.getId());
                    ivCompetitionGroupActivityBackButton.setNextFocusDownId(holder.btnJoin.getId());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list itself and returns zero when none is set; maxSize is used only for the
        // last-row check.
        return list == null ? 0 : list.size();
    }

    public CompetitionGroupAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only the view's id is used, to link focus with row 0's join button.
     */
    public void setCompetitionGroupBackButtonId(ImageView ivCompetitionGroupActivityBackButton){
        this.ivCompetitionGroupActivityBackButton = ivCompetitionGroupActivityBackButton;
    }

    /**
     * Optional; with no listener, join-button focus changes neither report a position nor change
     * the row background.
     */
    public void setOnFocusPositionListener(OnFocusPositionListener mOnFocusPositionListener) {
        this.mOnFocusPositionListener = mOnFocusPositionListener;
    }

    //接口回调
    public interface OnFocusPositionListener {
        /**
         * onFocusToPosition(focusView, position);
         * @param focusView 获得焦点的View
         * @param position 获得焦点的位置
         */
        void onFocusToPosition(View focusView, int position);
    }

    /**
     * Optional; with no listener, a join click does nothing.
     */
    public void setOnJoinListener(OnJoinClickListener onJoinListener) {
        this.onJoinListener = onJoinListener;
    }

    //接口回调
    public interface OnJoinClickListener {
        /**
         * onJoinClick(position);
         * @param position 点击的位置
         */
        void onJoinClick(int position);
    }
}
