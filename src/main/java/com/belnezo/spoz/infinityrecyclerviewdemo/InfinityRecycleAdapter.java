/*
 * Adapts a list of VideoData into a looping RecyclerView of cover cards, each showing a picture
 * decoded from the app's files directory and a title looked up by video code and language. When
 * Global.IsTOP or Global.IsOTT is off, the item count is twenty times the list size and positions
 * wrap with a modulo, so scrolling appears endless. When either flag is set, the list is shown
 * once and cover views take focus, reporting focus and clicks through the two listener interfaces.
 * setProportion should run before holders are created, because each holder sizes its width from
 * ScalingW.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

/**
 * 显示VideoData
 */
public class InfinityRecycleAdapter extends RecyclerView.Adapter<InfinityRecycleAdapter.ViewHolder> {
    private int PWidth;
    private int PHeight;
    private float Prac_density = 0f;
    /**
     * Reference screen size; setProportion divides by these to get the scale factors.
     */
    public int Ref_width = 1280;
    public int Ref_height = 600;
    public float ScalingW = 0;
    public float ScalingH = 0;

    private LayoutInflater   mInflater;
    /**
     * Held per adapter instance, so setting it on one adapter does not affect the others.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Filled by copying the constructor's list, so later changes to the caller's list are not seen
     * here.
     */
    private ArrayList<VideoData> items = new ArrayList<>();
    private OnFocusPositionListener mOnFocusPositionListener;
    private Context context = null;
    /**
     * Number of positions reported to RecyclerView when items is non-empty; set once in the
     * constructor.
     */
    private int    max      = Integer.MAX_VALUE;
    /**
     * Lets only the first holder bound in TOP/OTT mode request focus.
     */
    private boolean firstBuild=true;
    private String path;

    public InfinityRecycleAdapter(Context context, ArrayList<VideoData> mItems) {
        items.clear();
        items.addAll(mItems);
        // With five items, TOP/OTT mode reports 5 positions; otherwise it reports 100, so the same
        // five items repeat twenty times.
        if(Global.IsTOP||Global.IsOTT){max=mItems.size();}else{max = mItems.size() * 20;}
        mInflater = LayoutInflater.from(context);
        this.context=context;
        // Picture paths in VideoData are resolved against this directory in onBindViewHolder.
        path=context.getFilesDir().getAbsolutePath();
    }

    @Override
    public InfinityRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View         view   = mInflater.inflate(R.layout.item_cover_flow, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(InfinityRecycleAdapter.ViewHolder viewHolder, final int position) {
        final ImageView imageIv = viewHolder.imageIv;
        final TextView titleTv = viewHolder.titleTv;
        final ImageView image_bg = viewHolder.image_bg;
        // Using the adapter position as the view id lets the focus rule below point at this view
        // by id.
        image_bg.setId(position);
        // Maps a repeated adapter position back to a real item: position 12 with five items gives
        // index 2.
        int index = position % items.size();
        final VideoData data  = items.get(index);
        if(context==null){context= MyVariable.NowActivity.getApplicationContext();}
        imageIv.setImageBitmap(BitmapFactory.decodeFile(path+"/"+data.getPicturePath()));

        // A helper is created on every bind; the title comes from the video code and
        // BaseApplication.song_language.
        VideoNameDB videoNameDB=new VideoNameDB(context);
        titleTv.setText(videoNameDB.getVideoName(data.getVideoCode(), BaseApplication.song_language).getName());
        imageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Passes the raw adapter position, which can exceed items.size() when
                    // positions repeat, together with the wrapped item.
                    onItemClickListener.onItemClick(view, position, data);
                }
            }
        });

        // Outside TOP/OTT mode the cover takes no focus, so only clicks reach the listener.
        if(!Global.IsTOP&&!Global.IsOTT){

            imageIv.setFocusable(false);
            imageIv.setFocusableInTouchMode(false);

        }else {
            imageIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (mOnFocusPositionListener != null && b) {
                        mOnFocusPositionListener.onFocusToPosition(view, position);
                    }
                }
            });
            if(position==0){
                // At the first position, pressing left keeps focus on this view.
                image_bg.setNextFocusLeftId(image_bg.getId());
            }
            // Down from the cover moves focus to infoIv, which must be set before binding in this
            // mode.
            imageIv.setNextFocusDownId(infoIv.getId());
            if(firstBuild) {
                image_bg.setFocusable(true);
                image_bg.setFocusableInTouchMode(true);
                image_bg.requestFocus();
                firstBuild=false;
            }
            image_bg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (mOnFocusPositionListener != null && b) {
                        mOnFocusPositionListener.onFocusToPosition(view, position);
                    }
                }
            });

            image_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position, data);
                    }
                }
            });
        }


    }
    public void setOnUIFocus(){}
    public VideoData getData(int position) {
        // Steps back one position; zero or below maps to the last item, so getData(3) returns
        // items.get(2), and getData(1) returns the last item.
        position -= 1;
        if (position <= 0) {
            position = items.size() - 1;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if(MyVariable.deBugMode){
            Log.d("InfinityRecycleAdapter","ItemCount: "+items.size());
        }


        // An empty list reports zero, so onBindViewHolder is never called and the modulo by
        // items.size() never divides by zero.
        if(items.size()>0){
            return max;
        }
        return 0;
    }
    /**
     * Assigned from outside the adapter and read only for its view id.
     */
    public ImageView infoIv;
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_iv)
        ImageView imageIv;
        @BindView(R.id.image_bg)
        ImageView image_bg;
        @BindView(R.id.title_tv)
        TextView  titleTv;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            if(Global.IsTOP||Global.IsOTT){
                ViewGroup.LayoutParams layoutParams= view.getLayoutParams();
                // ScalingW is read when the holder is built; left at 0 the width is 0, and with
                // ScalingW 0.667 it is about 426.
                layoutParams.width=(int)((float) Ref_width*ScalingW/2);
                view.setLayoutParams(layoutParams);
            }
            imageIv.setScaleType(ImageView.ScaleType.FIT_XY);

        }
    }

    /**
     * OnItemClickListener
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, VideoData data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface OnFocusPositionListener {
        void onFocusToPosition(View view, int position);
    }
    public void setOnFocusPositionListener(OnFocusPositionListener onFocusPositionListener) {
        mOnFocusPositionListener = onFocusPositionListener;
    }

    public void setProportion(int sizeW, int sizeH, float  density){
        PWidth = sizeW;PHeight=sizeH;
        Prac_density=density;
        // The smaller width is always divided by the larger: a 1920 width gives 1280/1920 ≈ 0.667,
        // and a 960 width gives 0.75.
        if(sizeW>Ref_width){
            ScalingW =(float) Ref_width/sizeW;
        }else {
            ScalingW =(float) sizeW/Ref_width;
        }
        if(ScalingW>=3&&ScalingW<4){ScalingW=1.6F;}
        // No clamping here: a 1080 height gives 1080/600 = 1.8.
        ScalingH =(float) sizeH/Ref_height;


    }
}
