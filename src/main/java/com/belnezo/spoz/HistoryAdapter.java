/*
 * Turns the training history list into rows. For each row's video code it looks up the VideoData,
 * for the picture, and the VideoName in the app's song language, opening and closing both database
 * helpers on every bind. The caller supplies the list with setDatas and registers the listeners,
 * and on remote builds the page's back button, before rows bind. Click listeners report
 * holder.getAdapterPosition() at click time, while the focus listener reports the position
 * captured when the row was bound.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.adapter.OnItemClickListener;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.TimeUtils;

/**
 * Training history rows: start time, video picture and name, score, calories and duration. A tap
 * on the row reports onItemClick, a tap on Replay onReplayClick, both with the row's position. On
 * TOP or OTT builds the rows take remote focus and report it through OnFocusPositionListener.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<HistoryData> historyDataList;
    private String path;
    /**
     * Only read when the first row binds on TOP or OTT builds, so it has to be set before that
     * happens there.
     */
    private ImageView ivHistoryActivityBackButton;
    private OnItemClickListener onItemClickListener;
    private OnReplayClickListener onReplayListener;
    private OnFocusPositionListener mOnFocusPositionListener;

    public HistoryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        path = context.getFilesDir().getAbsolutePath();
    }

    /**
     * The list is kept by reference; rows appended to it show after the next setDatas.
     */
    public void setDatas(ArrayList<HistoryData> datas) {
        // notifyDataSetChanged rebinds every visible row, which repeats the database lookups that
        // each bind does.
        historyDataList = datas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_history, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        HistoryData data = historyDataList.get(position);

        // One query per helper per bind, each helper closed right away, so scrolling repeats these
        // lookups; a video code with no entry gives null, and the row shows no picture or no name.
        VideoDataDB videoDataDB = new VideoDataDB(mContext);
        VideoData videoData = videoDataDB.getData(data.getVideoCode());
        videoDataDB.close();
        VideoNameDB videoNameDB = new VideoNameDB(mContext);
        VideoName videoName = videoNameDB.getVideoName(data.getVideoCode(), BaseApplication.song_language);
        videoNameDB.close();

        // Built-in pictures are mipmap resources, the others are files under the app's files
        // directory.
        List<String> picList = Arrays.asList("picture_100", "picture_101", "picture_204", "picture_302", "picture_400");
        // Clearing the picture for a null VideoData stops a recycled row from showing the previous
        // entry's picture.
        if (videoData == null) {
            holder.imageIv.setImageBitmap(null);
        } else if (picList.contains(videoData.getPicturePath())) {
            // getIdentifier looks the name up at run time and returns 0 when no mipmap of that
            // name exists.
            int resId = mContext.getResources().getIdentifier(videoData.getPicturePath(), "mipmap", mContext.getPackageName());
            holder.imageIv.setImageResource(resId);
        } else {
            holder.imageIv.setImageBitmap(BitmapFactory.decodeFile(path + "/" + videoData.getPicturePath()));
        }

        // Row numbers count from 1: position 0 reads "NO.1", then two spaces and the start time.
        holder.timeTv.setText("NO." + (position + 1) + "  " + data.getStartTime());
        holder.videoNameTv.setText(videoName == null ? "" : videoName.getName());
        holder.scoreTv.setText("Score:" + data.getScore());
        holder.calTv.setText("Cal:" + data.getCalories());
        holder.durationTv.setText(TimeUtils.duration2String(data.getDuration()));

        // Listeners are set again on each bind and read the adapter position at click time, which
        // is RecyclerView.NO_POSITION (-1) if the row has been removed in the meantime.
        holder.historyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.replayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplayListener != null) {
                    onReplayListener.onReplayClick(holder.getAdapterPosition());
                }
            }
        });

        // The row and its Replay label share one listener, so focus on either one highlights the
        // whole row and reports the focused view with the row's bind-time position.
        if (Global.IsTOP || Global.IsOTT) {
            View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.historyLl.setBackgroundResource(R.drawable.focused_on_image_view);
                        if (mOnFocusPositionListener != null) {
                            mOnFocusPositionListener.onFocusToPosition(v, position);
                        }
                    } else {
                        holder.historyLl.setBackgroundResource(R.color.transparent);
                    }
                }
            };
            holder.historyLl.setOnFocusChangeListener(focusChangeListener);
            holder.replayTv.setOnFocusChangeListener(focusChangeListener);

            // Up from the first row goes to the back button (set before on these builds), and
            // down from it comes back.
            if (position == 0) {
                holder.historyLl.setNextFocusUpId(ivHistoryActivityBackButton.getId());
                holder.replayTv.setNextFocusUpId(ivHistoryActivityBackButton.getId());
                // Only the row bound at position 0 sets the back button's down target, and each
                // rebind of position 0 sets it again.
                ivHistoryActivityBackButton.setNextFocusDownId(holder.historyLl.getId());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Before setDatas the list is null, and this gives no rows.
        return historyDataList == null ? 0 : historyDataList.size();
    }

    public void setHistoryBackButtonId(ImageView ivHistoryActivityBackButton) {
        this.ivHistoryActivityBackButton = ivHistoryActivityBackButton;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnReplayListener(OnReplayClickListener listener) {
        onReplayListener = listener;
    }

    public void setOnFocusPositionListener(OnFocusPositionListener listener) {
        mOnFocusPositionListener = listener;
    }

    public interface OnFocusPositionListener {
        void onFocusToPosition(View view, int position);
    }

    /**
     * Receives the position of the row whose Replay was tapped, as read by getAdapterPosition.
     */
    public interface OnReplayClickListener {
        void onReplayClick(int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout historyLl;
        ImageView imageIv;
        TextView timeTv;
        TextView videoNameTv;
        TextView scoreTv;
        TextView calTv;
        TextView durationTv;
        TextView replayTv;

        MyViewHolder(View view) {
            super(view);
            historyLl = view.findViewById(R.id.history_ll);
            imageIv = view.findViewById(R.id.image_iv);
            timeTv = view.findViewById(R.id.time_tv);
            videoNameTv = view.findViewById(R.id.video_name_tv);
            scoreTv = view.findViewById(R.id.score_tv);
            calTv = view.findViewById(R.id.cal_tv);
            durationTv = view.findViewById(R.id.duration_tv);
            replayTv = view.findViewById(R.id.replay_tv);

            // With focusableInTouchMode on, a tap on an unfocused row first only takes focus, and
            // the click fires on the next tap. Other builds keep rows unfocusable, so a tap clicks
            // at once.
            boolean remote = Global.IsTOP || Global.IsOTT;
            historyLl.setFocusable(remote);
            historyLl.setFocusableInTouchMode(remote);
            replayTv.setFocusable(remote);
            replayTv.setFocusableInTouchMode(remote);
        }
    }
}
