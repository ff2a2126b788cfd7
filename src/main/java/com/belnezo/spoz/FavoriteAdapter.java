/*
 * Shows the user's favourite songs as RecyclerView rows, each with a picture, add number and time,
 * name, calories, duration, a five-star difficulty display and Start and Remove buttons. The host
 * must supply the two databases with setFavoriteAdapterUseDateBase before any row is bound,
 * because binding reads song details and the name in the current song language from them. setDatas
 * hands in the list and sorts it; rows then call back through OnRemoveClickListener with a video
 * code and through OnStartClickListener with a position. On TOP or OTT builds, rows also get D-pad
 * focus wiring, and the first row links up to the two header buttons.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.TimeUtils;

class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<FavouriteData> favouriteData;
    private LayoutInflater mInflater;
    private VideoDataDB videoDataDB;
    private VideoNameDB db;
    /**
     * True until the first holder of a new data set is created on a TOP build; that holder takes
     * initial focus and clears the flag, and setDatas sets it back.
     */
    private boolean firstFocus = true;
    /**
     * Row count at the last setDatas, used as the offset that keeps the per-row view ids of the
     * row, Start and Remove apart.
     */
    private int maxSize = 0;
    /**
     * Focus targets for the first row's up key and the source of its down key; only read when
     * binding position 0 on TOP or OTT.
     */
    private ImageView ivFavoriteActivityBackButton;
    private ImageView ivFavoriteActivitySortButton;
    private OnFocusPositionListener mOnFocusPositionListener;
    private String path;


    FavoriteAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // Internal files directory of the app; pictures not bundled as resources are loaded from
        // files under it.
        path = mContext.getFilesDir().getAbsolutePath() + "";
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the sort here reorders that same list;
     * firstLogin is passed on as the sort direction.
     */
    void setDatas(ArrayList<FavouriteData> data, Boolean firstLogin) {
        favouriteData = data;
        maxSize = data.size();
        firstFocus = true;
        sortData(firstLogin);
    }

    FavouriteData getData(int index) {
        // An index at or past the end gives null instead of throwing.
        return index >= favouriteData.size() ? null : favouriteData.get(index);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_favorite, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final FavouriteData data = favouriteData.get(position);
        // Gives each view a distinct id so focus links can name them, e.g. with maxSize 5 at
        // position 2 the row is 2, Start is 7 and Remove is 12.
        holder.favorite_ll.setId(position);
        holder.startTv.setId(maxSize + position);
        holder.removeTv.setId(maxSize * 2 + position);
        // A null result means the song is no longer available. The row then shows a placeholder,
        // clears the image and stars, hides Start and wires only Remove. No focus links are set
        // on that path.
        VideoData videoData = videoDataDB.getData(data.getVideoCode());
        // Picture names that are resolved as bundled mipmap resources; any other name is treated
        // as a file under path.
        List<String> picList =  Arrays.asList("picture_100","picture_101","picture_204","picture_302","picture_400");
        if (videoData == null) {
            holder.timeTv.setText("NO." + (position + 1) + "\n" + data.getAddTime());

            holder.videoNameTv.setText("歌曲已下架");

            holder.calTv.setText("Cal:0");
            holder.durationTv.setText("00:00");
            holder.imageIv.setImageDrawable(null);
            setRating(0, holder.rating1Iv, holder.rating2Iv, holder.rating3Iv, holder.rating4Iv, holder.rating5Iv);
            holder.startTv.setVisibility(View.GONE);
            holder.removeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRemoveListener != null) {
                        onRemoveListener.onRemoveClick(data.getVideoCode());
                    }
                }
            });
            return;
        }

        // A recycled holder may have had Start hidden by the unavailable-song path, so it is shown
        // again here.
        holder.startTv.setVisibility(View.VISIBLE);
        if(picList.contains(videoData.getPicturePath())){
            // Built-in pictures are bundled as mipmap resources
            int resId = mContext.getResources().getIdentifier(videoData.getPicturePath(), "mipmap", mContext.getPackageName());

            holder.imageIv.setImageResource(resId);
        }else{
            String pathName = path + "/"+videoData.getPicturePath();
            if(MyVariable.deBugMode){
                Log.d("20220415","pathName:"+pathName);
            }
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // which leaves the image empty.
            Bitmap bitmap = BitmapFactory.decodeFile(pathName);
            holder.imageIv.setImageBitmap(bitmap);
        }

        holder.timeTv.setText("NO." + (position + 1) + "\n" + data.getAddTime());
        String language = BaseApplication.song_language;
        // The name comes from the name database in the current song language rather than from the
        // favourite entry.
        String video_name = db.getVideoName(data.getVideoCode(),language).getName();

        holder.videoNameTv.setText(video_name);
        holder.calTv.setText("Cal:" + data.getCalories());
        holder.durationTv.setText(TimeUtils.duration2String(videoData.getVideoTime()));
        setRating(videoData.getDifficulty(), holder.rating1Iv, holder.rating2Iv, holder.rating3Iv, holder.rating4Iv, holder.rating5Iv);


        // Remove reports the video code, not the position, so the host can find the entry even
        // after the list has been reordered.
        holder.removeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRemoveListener != null) {
                    onRemoveListener.onRemoveClick(data.getVideoCode());
                }
            }
        });

        holder.startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onStartListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Reads the position at click time, so a row that has since moved reports its
                    // current index. A row no longer in the adapter gives NO_POSITION and is skipped.
                    onStartListener.onStartClick(holder.getAdapterPosition());
                }
            }
        });

        // On TOP and OTT builds the row is driven by D-pad focus; other builds skip this and keep
        // the focus setup made in the holder.
        if (Global.IsTOP || Global.IsOTT) {

            // The row layout hands focus straight on to Start, so moving onto a row always lands
            // on its Start button.
            holder.favorite_ll.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.startTv.requestFocus();
                    }
                }
            });

            // Start and Remove both highlight the row while either has focus and report the
            // position this row was bound with.
            holder.startTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.favorite_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        holder.favorite_ll.setBackgroundResource(R.color.transparent);
                    }
                    if (mOnFocusPositionListener != null) {
                        mOnFocusPositionListener.onFocusToPosition(v, position);
                    }

                }
            });

            holder.removeTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.favorite_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        holder.favorite_ll.setBackgroundResource(R.color.transparent);
                    }
                    if (mOnFocusPositionListener != null) {
                        mOnFocusPositionListener.onFocusToPosition(v, position);
                    }

                }
            });


                // Left and right both point each button at the other, so either key toggles
                // between Start and Remove within the row.
                holder.removeTv.setNextFocusLeftId(holder.startTv.getId());
                holder.removeTv.setNextFocusRightId(holder.startTv.getId());
                holder.startTv.setNextFocusLeftId(holder.removeTv.getId());
                holder.startTv.setNextFocusRightId(holder.removeTv.getId());

                // Only the first row is linked to the header: its up keys go to the back button,
                // and both header buttons send down to this row's Start.
                if (position == 0) {
                    holder.startTv.requestFocus();
                    holder.favorite_ll.setNextFocusUpId(ivFavoriteActivityBackButton.getId());
                    holder.removeTv.setNextFocusUpId(ivFavoriteActivityBackButton.getId());
                    holder.startTv.setNextFocusUpId(ivFavoriteActivityBackButton.getId());
                    ivFavoriteActivityBackButton.setNextFocusDownId(holder.startTv.getId());
                    ivFavoriteActivitySortButton.setNextFocusDownId(holder.startTv.getId());
                }
        }


    }

    /**
     * Orders by favourite code: true puts the largest code first and false the smallest, then
     * redraws every row.
     */
    public void sortData(Boolean isASC) {
        if (favouriteData != null) {
            Collections.sort(favouriteData, new Comparator<FavouriteData>() {
                @Override
                public int compare(FavouriteData o1, FavouriteData o2) {
                    if (isASC) {
                        return o2.getFavouriteCode().compareTo(o1.getFavouriteCode());
                    } else {
                        return o1.getFavouriteCode().compareTo(o2.getFavouriteCode());
                    }
                }
            });
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 until setDatas has supplied a list.
        return favouriteData == null ? 0 : favouriteData.size();
    }

    /**
     * Binds the row views with ButterKnife; the layout must contain every id listed here or
     * binding fails.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.type_iv)
        ImageView typeIv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.video_name_tv)
        TextView videoNameTv;
        @BindView(R.id.rating1_iv)
        ImageView rating1Iv;
        @BindView(R.id.rating2_iv)
        ImageView rating2Iv;
        @BindView(R.id.rating3_iv)
        ImageView rating3Iv;
        @BindView(R.id.rating4_iv)
        ImageView rating4Iv;
        @BindView(R.id.rating5_iv)
        ImageView rating5Iv;
        @BindView(R.id.cal_tv)
        TextView calTv;
        @BindView(R.id.duration_tv)
        TextView durationTv;
        @BindView(R.id.image_iv)
        ImageView imageIv;
        @BindView(R.id.start_tv)
        TextView startTv;
        @BindView(R.id.remove_tv)
        TextView removeTv;
        @BindView(R.id.favorite_ll)
        LinearLayout favorite_ll;

        MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Outside TOP builds the three views cannot take focus, so touch taps act at once. On
            // TOP only the first holder created after setDatas takes focus and shows the
            // highlight.
            if (!Global.IsTOP) {
                removeTv.setFocusable(false);
                removeTv.setFocusableInTouchMode(false);
                startTv.setFocusable(false);
                startTv.setFocusableInTouchMode(false);
                favorite_ll.setFocusable(false);
                favorite_ll.setFocusableInTouchMode(false);
            } else if (firstFocus && Global.IsTOP) {
                startTv.requestFocus();
                favorite_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                firstFocus = false;
            }
        }
    }

    /**
     * Clamps rating to 0..10 and resets all five stars to star_1; an even rating r sets the first
     * r/2 stars to star_0, an odd one sets the first (r-1)/2 to star_0 and the next to star_2. For
     * example, 7 gives stars one to three star_0, star four star_2 and star five star_1.
     */
    public void setRating(int rating, ImageView rating1, ImageView rating2, ImageView rating3, ImageView rating4, ImageView rating5) {
        if (rating < 0) {
            rating = 0;
        } else if (rating > 10) {
            rating = 10;
        }
        rating1.setImageResource(R.mipmap.main_img_a_star_1);
        rating2.setImageResource(R.mipmap.main_img_a_star_1);
        rating3.setImageResource(R.mipmap.main_img_a_star_1);
        rating4.setImageResource(R.mipmap.main_img_a_star_1);
        rating5.setImageResource(R.mipmap.main_img_a_star_1);
        // Rating 0 matches no case and keeps all five at star_1.
        switch (rating) {
            case 1:
                rating1.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 2:
                rating1.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 3:
                rating1.setImageResource(R.mipmap.main_img_a_star_0);
                rating2.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 4:
                rating1.setImageResource(R.mipmap.main_img_a_star_0);
                rating2.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 5:
                rating1.setImageResource(R.mipmap.main_img_a_star_0);
                rating2.setImageResource(R.mipmap.main_img_a_star_0);
                rating3.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 6:
                rating1.setImageResource(R.mipmap.main_img_a_star_0);
                rating2.setImageResource(R.mipmap.main_img_a_star_0);
                rating3.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 7:
                rating1.setImageResource(R.mipmap.main_img_a_star_0);
                rating2.setImageResource(R.mipmap.main_img_a_star_0);
                rating3.setImageResource(R.mipmap.main_img_a_star_0);
                rating4.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 8:
                rating1.setImageResource(R.mipmap.main_img_a_star_0);
                rating2.setImageResource(R.mipmap.main_img_a_star_0);
                rating3.setImageResource(R.mipmap.main_img_a_star_0);
                rating4.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 9:
                rating1.setImageResource(R.mipmap.main_img_a_star_0);
                rating2.setImageResource(R.mipmap.main_img_a_star_0);
                rating3.setImageResource(R.mipmap.main_img_a_star_0);
                rating4.setImageResource(R.mipmap.main_img_a_star_0);
                rating5.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 10:
                rating1.setImageResource(R.mipmap.main_img_a_star_0);
                rating2.setImageResource(R.mipmap.main_img_a_star_0);
                rating3.setImageResource(R.mipmap.main_img_a_star_0);
                rating4.setImageResource(R.mipmap.main_img_a_star_0);
                rating5.setImageResource(R.mipmap.main_img_a_star_0);
                break;
        }
    }

    /**
     * Must be called before the first bind, because onBindViewHolder reads both databases with no
     * null check.
     */
    void setFavoriteAdapterUseDateBase(VideoDataDB VideoDataDB, VideoNameDB VideoNameDB) {
        //取得資料庫物件
        videoDataDB = VideoDataDB;
        db = VideoNameDB;   //用來取得所選語言的video_name
    }

    /**
     * Must be called before row 0 is bound on TOP or OTT builds, since that row reads both views'
     * ids.
     */
    public void setFavoriteBackButtonId(ImageView iv, ImageView iv2) {
        ivFavoriteActivityBackButton = iv;
        ivFavoriteActivitySortButton = iv2;
    }

    /**
     * 定义接口
     */
    public interface OnFocusPositionListener {
        /**
         * Called with the focused Start or Remove view and its row position.
         */
        void onFocusToPosition(View view, int position);
    }

    /**
     * 设置焦点监听
     */
    public void setOnFocusPositionListener(OnFocusPositionListener listener) {
        this.mOnFocusPositionListener = listener;
    }

    private OnRemoveClickListener onRemoveListener;

    interface OnRemoveClickListener {
        /**
         * Receives the video code of the row, also for a song that is no longer available.
         */
        void onRemoveClick(int code);
    }

    void setOnRemoveListener(OnRemoveClickListener listener) {
        onRemoveListener = listener;
    }

    private OnStartClickListener onStartListener;

    interface OnStartClickListener {
        /**
         * Receives the adapter position at click time, never NO_POSITION.
         */
        void onStartClick(int position);
    }

    void setOnStartListener(OnStartClickListener listener) {
        onStartListener = listener;
    }
}
