/*
 * Binds topic entries to cards, sizes each card from screen proportions and loads each card's
 * picture from app-private storage. setProportion has to run before holders are created, because
 * onCreateViewHolder derives myScale, and sometimes ScalingW, from ScalingW/ScalingH, and the
 * ViewHolder constructor reads both to set the card width. When Global.IsTOP or Global.IsOTT is
 * set, cards can take focus: the first bound card takes it, and focus changes are reported with
 * the card position. Otherwise cards are made unfocusable. A missing picture shows a placeholder
 * and starts one download per topic PK, and taps are passed to the item and buy listeners.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.MultiLanguageData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.util.ArrayList;

public class InfinityRecycleTopicAdapter extends RecyclerView.Adapter<InfinityRecycleTopicAdapter.ViewHolder> {

    /**
     * Absolute path of the app files directory, to which each topic's relative picture path is
     * appended at bind time.
     */
    private java.lang.String path;
    private Context context = null;
    private LayoutInflater mInflater;
    private ArrayList<TopicAreaDate> topicAreaDates = new ArrayList<>();
    /**
     * Stays true until the first focusable card is bound, and that card becomes firstOpenFocus.
     */
    private boolean firstBuild = true;
    private Button firstOpenFocus;
    /**
     * Topics whose picture download has already been requested, matched by PK; the shown code only
     * adds entries, so each topic is requested once.
     */
    private ArrayList<TopicAreaDate> waitDownloadItem = new ArrayList<>();
    /**
     * Buy labels can appear only while this is true, and it is read at bind time, so a change
     * shows only after a rebind.
     */
    private boolean IsLogin = false;
    private OnFocusPositionListener mOnFocusPositionListener;
    private OnScrollPositionListener mOnScrollPositionListener;
    /**
     * These listeners belong to this adapter instance.
     */
    private OnItemClickListener onItemClickListener;
    private OnBuyClickListener onBuyClickListener;
    private ImageView activityBackItem;
    /**
     * Counts holders created in TOP/OTT mode, and the count is added to the root view id to give
     * each focus button its own id.
     */
    private int isort = 0;
    /**
     * Width multiplier used when ScalingW is exactly 1.0. onCreateViewHolder recomputes it except
     * on its early returns, which keep the previous value.
     */
    private float myScale = 1.15f;
    private TextView activityCoursesItem = null;
    /**
     * Reference layout size of 1280x600 that setProportion compares the real screen against.
     */
    public int Ref_width = 1280;
    public int Ref_height = 600;
    private int PWidth = 0;
    private int PHeight = 0;
    private float Prac_density = (float) 0.0;

    /**
     * Width and height ratios set by setProportion, both zero until it runs.
     */
    public float ScalingW = (float) 0.0;
    public float ScalingH =(float)  0.0;

    public InfinityRecycleTopicAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        path = String.valueOf(context.getFilesDir().getAbsolutePath());
    }

    public InfinityRecycleTopicAdapter(Context context, ArrayList<TopicAreaDate> topicAreaDates) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        path = String.valueOf(context.getFilesDir().getAbsolutePath());
        this.topicAreaDates = topicAreaDates;
    }

    /**
     * Returns position when it lies in 0..size-1 and -1 otherwise; with 5 items, 3 gives 3 and 7
     * gives -1.
     */
    public int getItemPosition(int position) {
        for (int i = 0; i < topicAreaDates.size(); i++) {
            if (i == position)
                return i;
        }
        return -1;
    }


    /**
     * In TOP/OTT mode a new list is taken only while the current one is empty, so later calls do
     * nothing, whereas setUpdateAdapter_M always replaces the list.
     */
    public void setUpdateAdapter(ArrayList<TopicAreaDate> topicAreaDates) {
        /*TOP/OTT不一樣*/
        if ((Global.IsTOP || Global.IsOTT) && this.topicAreaDates.size() > 0) {

        } else {
            this.topicAreaDates = topicAreaDates;
            notifyDataSetChanged();
        }

    }

    public void setUpdateAdapter_M(ArrayList<TopicAreaDate> topicAreaDates) {
       this.topicAreaDates = topicAreaDates;
        notifyDataSetChanged();
    }

    /**
     * Only redraws; each buy label is recomputed from its TopicAreaDate during the rebind.
     */
    public void setUpdateBuyState() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_topic_item, parent, false);

        /*TOP/OTT不一樣*/
        ViewHolder viewHolder = null;
        if (Global.IsTOP || Global.IsOTT) {
            // The counter rises by one for each created holder, so the focus ids stay distinct
            // while recycled holders keep theirs.
            isort++;
            viewHolder = new ViewHolder(view);
            viewHolder.setBtnFocusedId(view.getId(), isort);
        } else {

            float scale;

            // For example, pw 1280 and ph 600 give 1.0/1.0 = 1.0, which falls through to the last
            // else and sets myScale to 1.2. If setProportion never ran, this is 0/0 = NaN, every
            // comparison below fails and scale also ends as 1.2.
            scale = ScalingW / ScalingH;
            // width/height ratio before it is mapped to an item scale
            float ratio = scale;

            // Very wide ratios return early with the previous myScale and set only Prac_density.
            if (scale >= (float) 3.7) {
                Prac_density = (float) 1.0;
                return new ViewHolder(view);
            }

            if (scale >= (float) 3.4) {
                scale = (float) 1.15;

            } else if (scale > (float) 3.04) {
                scale = (float) 1.8;

            } else if (scale > (float) 2.9) {
                scale = (float) 1.5;

            } else if (scale > (float) 2.85) {
                scale = (float) 1.7;

            } else if (scale > (float) 2.84) {
                scale = (float) 1.3;

            } else {
                // Ratios from 1.6 up to 2.84 likewise keep the previous myScale.
                if (scale >= 1.6) {
                    Prac_density = 1.3f;
                    return new ViewHolder(view);
                } else if (scale >= 1.5) {
                    scale = 1.2f;
                } else if (scale <= 0.9 && scale >= 0.8) {
                    // A ratio of 0.85, for example, gives 0.425.
                    scale = scale / (float) 2.0;
                } else if (scale < 0.8) {

                    // Narrow ratios shrink sharply and force ScalingW to 0.5 before the holder
                    // reads it. For example, pw 1920 and ph 1080 give 0.667/1.8, about 0.37, so
                    // myScale is about 0.037 and the card width is 1280*0.5/1.4, about 457.
                    scale = scale / (float) 10.0;
                    ScalingW = (float) 0.5;

                } else {
                    scale = (float) 1.2;
                }
            }


            // Set before the ViewHolder is built, because its constructor reads myScale to size
            // the card.
            myScale = scale;


            if (MyVariable.deBugMode) Log.d("LULU", "scale:" + ratio + "    myScale:" + myScale);

            viewHolder = new ViewHolder(view);

        }


        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Neighbour focus ids come from adapter positions: the first card gets no left link and
        // the last card gets no right link.
        if (position != 0) {
            holder.focused_im.setNextFocusLeftId(holder.getAdapterPosition() - 1);
            if (position < topicAreaDates.size() - 1) {
                holder.focused_im.setNextFocusRightId(holder.getAdapterPosition() + 1);
            }
        }

        TopicAreaDate topicAreaDate = topicAreaDates.get(position);
        MultiLanguageData topicName = topicAreaDate.getCurrentTopicName();
        MultiLanguageData infoName = topicAreaDate.getCurrentTopicIntroduction();

        // When the stored context is null, this falls back to the current activity's application
        // context.
        if (context == null)
            context = MyVariable.NowActivity.getApplicationContext();


        Bitmap bitmap = null;
        String pic;
        pic = path +"/"+ topicAreaDate.getPath();
        // decodeFile returns null when the file is missing or cannot be decoded, and that null
        // triggers both the download request and the placeholder.
        bitmap = BitmapFactory.decodeFile(pic);
        holder.setTopicAreaDate(topicAreaDate);
        holder.setPosition(position);
        if (bitmap == null) {
            // only request a download once per topic
            boolean waiting = false;
            // The linear scan by PK keeps a topic from being requested again when its card is
            // rebound or recycled.
            for (TopicAreaDate date : waitDownloadItem) {
                if (date.getPK() == topicAreaDate.getPK()) {
                    waiting = true;
                    break;
                }
            }
            if (!waiting) {
                waitDownloadItem.add(topicAreaDate);
                holder.setReDownloadImage(topicAreaDate);
            }
        }
        // This runs even right after a download request; with a null bitmap it shows the
        // placeholder and deletes any file at pic that could not be decoded.
        holder.setItem_background_iv(bitmap, pic);
        holder.setTopic_tv(topicName);
        holder.setInfo_tv(infoName);

        /*TOP/OTT不一樣*/
        if (Global.IsTOP || Global.IsOTT) {
            // Only cards in TOP/OTT mode become focusable.
            holder.setFocus();
        } else {
            holder.setCloseFocus();

      }
    }

    /**
     * Needs a TOP/OTT card to have been bound first, since firstOpenFocus is null until then.
     */
    public void setFirstFocus() {
        firstOpenFocus.requestFocus();
    }

    @Override
    public int getItemCount() {
        return topicAreaDates.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * ButterKnife binds these views in the constructor.
         */
        @BindView(R.id.item_background_iv) ImageView item_background_iv;
        @BindView(R.id.focused_im) Button focused_im;
        @BindView(R.id.buy_tv) TextView buy_tv;
        @BindView(R.id.topic_tv) TextView topic_tv;
        @BindView(R.id.info_tv) TextView info_tv;
        private TopicAreaDate myDate;
        private int position = 0;

        public ViewHolder(android.view.View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            android.view.ViewGroup.LayoutParams params = itemView.getLayoutParams();

            // Width examples: OTT with ScalingW 1.0 gives 1280*1.0/2 = 640. Otherwise ScalingW 1.0
            // with the default myScale gives 1280*1.15/1.4, about 1051, and ScalingW 0.5 gives
            // 1280*0.5/1.4, about 457.
            if (Global.IsOTT)
                params.width = (int) (Ref_width * ScalingW / (float) 2.0);
            else if (ScalingW == 1.0)
                params.width = (int) (Ref_width * ScalingW * myScale / 1.4);
            else
                params.width = (int) (Ref_width * ScalingW / 1.4);

            itemView.setLayoutParams(params);

        }

        public void setTopicAreaDate(TopicAreaDate date) {
            myDate = date;

            // The buy label shows only when the user is logged in, the topic is not free, it is
            // not yet bought and Global.IsCommunity is false; in that case down-navigation from
            // the card goes to the label.
            if (date.getIs_free() == 1 || !IsLogin) {
                buy_tv.setVisibility(View.INVISIBLE);
            } else {
                if (date.getIs_Buy() != 1 && !Global.IsCommunity) {
                    buy_tv.setVisibility(View.VISIBLE);
                    focused_im.setNextFocusDownId(buy_tv.getId());
                } else {
                    buy_tv.setVisibility(View.INVISIBLE);
                }
            }

            // Listeners are attached again on every bind, and they read myDate and position when
            // clicked.
            setButtonEvent();
        }

        public void setBtnFocusedId(int id, int order) {

            // The focus button gets the layout root id plus the creation order, so the third
            // holder's id is the root id + 3.
            focused_im.setId(id + order);

        }

        public void setItem_background_iv(Bitmap bitmap, java.lang.String path) {
            if (bitmap == null) {
                // The placeholder appears while the picture is missing, and the delete removes a
                // file that exists but could not be decoded.
                item_background_iv.setImageResource(R.mipmap.mainmenu_btn_free);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                item_background_iv.setImageBitmap(bitmap);
            }
        }

        public void setReDownloadImage(TopicAreaDate topicAreaDate) {
            // Each request opens its own TopicAreaDB and closes it in both callbacks, so it stays
            // open until the download succeeds or fails.
            TopicAreaDB topicAreaDB = new TopicAreaDB(context);
            topicAreaDB.downloadSpecifyPic(topicAreaDate, new TopicAreaDB.TopicAreaPictureDownload() {
                @Override
                public void downloadSuccess() {
                    topicAreaDB.close();
                }

                @Override
                public void downloadFail() {
                    topicAreaDB.close();
                }
            });
        }

        public void setTopic_tv(MultiLanguageData topicName) {
            topic_tv.setText(topicName.getName());
        }

        public void setInfo_tv(MultiLanguageData infoName) {
            info_tv.setText(infoName.getName());
        }

        public void setCloseFocus() {
            // Only reached when neither IsTOP nor IsOTT is set, so the card always ends up
            // unfocusable here.
            if (!Global.IsTOP) {
                buy_tv.setFocusable(false);
                focused_im.setFocusable(false);
                focused_im.setFocusableInTouchMode(false);
            }
        }

        public void setFocus() {
            // Only the first card bound takes focus, and its left link points to itself, so focus
            // cannot move past the left edge.
            if (firstBuild) {  // 設置最左邊的課程得到focus
                focused_im.setFocusable(true);
                focused_im.setFocusableInTouchMode(true);
                firstOpenFocus = focused_im;
                focused_im.setNextFocusLeftId(focused_im.getId());
                firstBuild = false;
                setFirstFocus();
            } else {
                focused_im.setFocusable(true);
                focused_im.setFocusableInTouchMode(true);
            }
            focused_im.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // When a focus listener is set, setActivityBackButtonId must have been called.
                    // Down from the back item, and left and down from the courses item if one was
                    // given, lead to this card.
                    if (mOnFocusPositionListener != null && hasFocus) {
                        activityBackItem.setNextFocusDownId(focused_im.getId());
                        if (activityCoursesItem != null) {
                            focused_im.setNextFocusUpId(activityBackItem.getId());
                            activityCoursesItem.setNextFocusLeftId(focused_im.getId());
                            activityCoursesItem.setNextFocusDownId(focused_im.getId());
                        }
                        // position is the value stored at the last bind, not the adapter position
                        // at focus time.
                        mOnFocusPositionListener.onFocusToPosition(v, position);
                    }
                }
            });

        }

        public void setButtonEvent() {
            buy_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBuyClickListener != null) {
                        onBuyClickListener.onBuyClick(v, myDate);
                    }
                }
            });
            focused_im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All four views report the same click, with the holder's topic and the
                    // position it was bound at.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, myDate, position);
                    }
                }
            });
            item_background_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, myDate, position);
                    }
                }
            });
            topic_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, myDate, position);
                    }
                }
            });
            info_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, myDate, position);
                    }
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Stores the raw size and density. ScalingW is the smaller of pw and 1280 over the larger, so
     * 1920 gives 0.667 and 1280 gives 1.0. ScalingH is ph/600, so 1080 gives 1.8. Call this before
     * any holder is created.
     */
    public void setProportion(int pw, int ph,float Pdensity){
        PWidth = pw;
        PHeight = ph;
        Prac_density = Pdensity;
        if(pw > Ref_width)
        {
          ScalingW = (float) Ref_width / (float)pw  ;
        }
        else
            {
            ScalingW = (float) pw / (float) Ref_width ;
        }

        if( ScalingW >=(float)3.0 && ScalingW < (float)4.0)
        {
            ScalingW = (float)1.6;

        }

        ScalingH = (float) ph / (float)  Ref_height ;

        if(MyVariable.deBugMode)Log.d("LULU", "ScalingW:"+ScalingW);
    }

    public void setOnFocusPositionListener(OnFocusPositionListener onFocusPositionListener) {
        this.mOnFocusPositionListener = onFocusPositionListener;
    }

    public void setOnBuyClickListener(OnBuyClickListener onBuyClickListener) {
        this.onBuyClickListener = onBuyClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnScrollPositionListener(OnScrollPositionListener mOnScrollPositionListener) {
        this.mOnScrollPositionListener = mOnScrollPositionListener;
    }

    public void setIsLogin(boolean isLogin) {
        IsLogin = isLogin;
    }

    /**
     * Stores the activity's back button, which the focus listener links to the focused card.
     */
    public void setActivityBackButtonId(final ImageView ActivityBackItem) {
        activityBackItem = ActivityBackItem;
    }

    /**
     * Optional; while it is null, the focus listener skips the courses-item links.
     */
    public void setActivityCoursesButtonId(final TextView ActivityCoursesItem) {
        activityCoursesItem = ActivityCoursesItem;
    }

    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position, java.lang.String topicName);
    }

    public interface OnFocusPositionListener {
        void onFocusToPosition(View v, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, TopicAreaDate topicAreaDate, int position);
    }

    public interface OnBuyClickListener {
        void onBuyClick(View v, TopicAreaDate topicAreaDate);
    }
}
