/*
 * Binds each VideoData to a cover row. The picture is decoded from the app's files directory using
 * the video's relative picture path and stretched to fill the image view, and the title is looked
 * up by video code in the current song language. The name lookup opens and closes a VideoNameDB on
 * every bind, so scrolling repeats it.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.VideoNameDB;

import java.util.ArrayList;

/**
 * Cover of each video (picture and name), once per video. MainActivity only declares a field of
 * this type; its carousel uses InfinityRecycleAdapter.
 */
public class MainCoverFlowAdapter extends RecyclerView.Adapter<MainCoverFlowAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<VideoData> videoList;
    private String path;

    public MainCoverFlowAdapter(Context context, ArrayList<VideoData> videoList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.videoList = videoList;
        // Picture paths in VideoData are relative to this directory.
        path = context.getFilesDir().getAbsolutePath();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_cover_flow, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VideoData data = videoList.get(position);
        // A missing file decodes to null and the cover is cleared; unlike HistoryAdapter, there is
        // no mipmap lookup for built-in picture names here.
        holder.imageIv.setImageBitmap(BitmapFactory.decodeFile(path + "/" + data.getPicturePath()));
        VideoNameDB videoNameDB = new VideoNameDB(context);
        VideoName videoName = videoNameDB.getVideoName(data.getVideoCode(), BaseApplication.song_language);
        videoNameDB.close();
        // With no name for this language the title is set blank rather than keeping the text of a
        // recycled row.
        holder.titleTv.setText(videoName == null ? "" : videoName.getName());
    }

    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIv;
        TextView titleTv;

        MyViewHolder(View view) {
            super(view);
            imageIv = view.findViewById(R.id.image_iv);
            titleTv = view.findViewById(R.id.title_tv);
            // FIT_XY scales width and height separately, so a picture of another shape is
            // distorted to fit the view's size.
            imageIv.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
