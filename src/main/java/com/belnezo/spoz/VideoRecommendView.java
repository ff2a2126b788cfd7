/*
 * Builds one page of a three-slot recommendation strip from a list of RecommendedCoursesData. Each
 * constructor inflates include_recommend, fills the slots from list indexes page*3, page*3+1 and
 * page*3+2, and hides any slot that has no data. Clicking a slot's thumbnail or its train label
 * calls the one shared onItemClickListener, which is read at click time, so it can be set after
 * construction. When Global.IsTOP or Global.IsOTT is true, D-pad focus is linked between the
 * thumbnails and a view above them, and a focused thumbnail highlights its slot. Otherwise the
 * thumbnails are made unfocusable.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.TimeUtils;

/**
 * 用于显示推荐视频/课程的View，一页3个推荐栏
 */
public class VideoRecommendView extends LinearLayout {

    /**
     * Shared by every click handler in both constructors and read only when a click happens. While
     * it is null, clicks do nothing, so setOnItemClickListener may safely come after the view is
     * built.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * 手机存储位置,用以拼接视频缩略图
     */
    private String PATH;

    /**
     * 构造函数
     * @param context 上下文
     * @param recommendedCoursesData 视频列表数据
     * @param page 页数，一页3个推荐栏，用以计算实际的视频位置
     * @param topID 上层控件，用于焦点跳转
     */
    public VideoRecommendView(Context context, ArrayList<RecommendedCoursesData> recommendedCoursesData,
                              int page, TextView topID) {
        // Variant whose focus partner is a TextView above the strip; besides up and forward focus,
        // it also points that view's down focus at the first thumbnail straight away.
        super(context);
        // Base directory for thumbnails; each VideoData picture path is treated as relative to the
        // app's internal files directory and joined with a single "/".
        PATH = context.getFilesDir().getAbsolutePath();
        // Inflated with a null parent, so the root's layout_ attributes from include_recommend are
        // not applied; the tree is attached later by addView at the end of the constructor.
        View view = LayoutInflater.from(context).inflate(R.layout.include_recommend, null);

        // Absolute list index of the first slot. For example, page 2 gives 6, and the other slots
        // use 7 and 8.
        int position_1 = page * 3;

        //推荐栏——1
        View item_1 = view.findViewById(R.id.item_1_layout);
        ImageView video_im1 = item_1.findViewById(R.id.video_im);
        TextView video_name_tv1 = item_1.findViewById(R.id.video_name_tv);
        ImageView ai_im1 = item_1.findViewById(R.id.video_ai_im);
        TextView video_train_tv1 = item_1.findViewById(R.id.video_train_tv);
        TextView video_length_tv1 = item_1.findViewById(R.id.video_length_tv);
        // 推荐栏焦点
        LinearLayout recommend_ll = item_1.findViewById(R.id.recommend_bg_ll);
        // Unlike slots 2 and 3, this lookup has no size check, so callers must pass a page with
        // page*3 < size or get() throws IndexOutOfBoundsException. A null element hides the slot.
        RecommendedCoursesData recommend_1 = recommendedCoursesData.get(position_1);
        if(recommend_1!=null){
            VideoData data_1 = recommend_1.getVideoData();
            if(data_1!=null){
                String video_pic_path = PATH + "/" + data_1.getPicturePath();
                // BitmapFactory.decodeFile returns null when the file is missing or can't be
                // decoded, and that null selects the bundled placeholder image below.
                Bitmap video_p = video_pic_path!=null ? BitmapFactory.decodeFile(video_pic_path):null;
                if (video_p!=null){
                    video_im1.setImageBitmap(video_p);
                }else{
                    video_im1.setImageResource(R.mipmap.main_img_a_arm);
                }
                // The same VideoName text is shown in the slot and later passed to the listener as
                // the title.
                VideoName videoNameData_1 = recommend_1.getVideoName();
                video_name_tv1.setText(videoNameData_1.getName());
                // The flag is compared as a string: only exactly "1" shows the AI badge. Any other
                // value uses GONE, so the badge takes no layout space. The listener is given the
                // separate boolean getIsCourse() instead.
                if (recommend_1.getIs_course().contentEquals("1")){
                    ai_im1.setVisibility(VISIBLE);
                }else {
                    ai_im1.setVisibility(GONE);
                }
                // The captured position is the absolute list index, not the slot number. For
                // example, page 1, slot 1 reports 3.
                int p_1 = position_1;
                // 点击视频
                video_im1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_1, recommend_1.getIsCourse(), p_1, videoNameData_1.getName());
                        }
                    }
                });
                //点击训练
                video_train_tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_1, recommend_1.getIsCourse(), p_1, videoNameData_1.getName());
                        }
                    }
                });
                // Duration text comes from TimeUtils.duration2String applied to the VideoData's
                // video time.
                video_length_tv1.setText(TimeUtils.duration2String(data_1.getVideoTime()));
                // Color 0 is fully transparent ARGB, so the slot starts with no highlight; the
                // focus listener swaps in the highlight drawable and restores this.
                recommend_ll.setBackgroundColor(0);
                // Remote-control branch: only here do thumbnails take part in D-pad focus; touch
                // builds skip all focus wiring.
                if (Global.IsTOP || Global.IsOTT) {
                    //焦点切换方程
                    topID.setNextFocusDownId(video_im1.getId());
                    // On the first page, left from the first thumbnail points to itself, which
                    // keeps focus from leaving the strip to the left; later pages keep the default
                    // focus search.
                    if (page == 0) {
                        video_im1.setNextFocusLeftId(video_im1.getId());
                    }
                    // Up and forward both lead back to the top view.
                    video_im1.setNextFocusUpId(topID.getId());
                    video_im1.setNextFocusForwardId(topID.getId());

                    // Highlights the slot while its thumbnail has focus and records it as the top
                    // view's down target.
                    video_im1.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                recommend_ll.setBackgroundResource(R.drawable.focused_on_share_view);
                                topID.setNextFocusDownId(video_im1.getId());
                            }else{
                                recommend_ll.setBackgroundColor(0);
                            }
                        }
                    });
                } else {
                    // Without focus the highlight can never appear, but the click listeners still
                    // work for touch.
                    video_im1.setFocusable(false);
                }
            }else{
                // INVISIBLE (not GONE) keeps the slot's space, so the other slots keep their
                // positions on a partly filled page.
                item_1.setVisibility(INVISIBLE);
            }
        }else {
            item_1.setVisibility(INVISIBLE);
        }

        //推荐栏——2
        View item_2 = view.findViewById(R.id.item_2_layout);
        ImageView video_im2 = item_2.findViewById(R.id.video_im);
        TextView video_name_tv2 = item_2.findViewById(R.id.video_name_tv);
        ImageView ai_im2 = item_2.findViewById(R.id.video_ai_im);
        TextView video_train_tv2 = item_2.findViewById(R.id.video_train_tv);
        TextView video_length_tv2 = item_2.findViewById(R.id.video_length_tv);
        // 推荐栏焦点
        LinearLayout recommend_ll2 = item_2.findViewById(R.id.recommend_bg_ll);
        // Second slot; unlike the first, it is bounds-checked, so a short last page leaves
        // trailing slots invisible. For example, with 7 items and page 2, index 6 is shown while 7
        // and 8 fall outside the list.
        int position_2 = position_1 + 1;
        if(position_2<recommendedCoursesData.size()){
            RecommendedCoursesData recommend_2 = recommendedCoursesData.get(position_2);
            // A slot whose VideoData is null is hidden just like an out-of-range one.
            VideoData data_2 = recommend_2.getVideoData();
            if(data_2!=null){
                // Same thumbnail loading as the first slot: a file that is missing or unreadable
                // falls back to the placeholder.
                Bitmap video_p = BitmapFactory.decodeFile(PATH + "/" +data_2.getPicturePath());
                if (video_p!=null){
                    video_im2.setImageBitmap(video_p);
                }else{
                    video_im2.setImageResource(R.mipmap.main_img_a_arm);
                }
                VideoName videoNameData_2 = recommend_2.getVideoName();
                video_name_tv2.setText(videoNameData_2.getName());
                if (recommend_2.getIs_course().contentEquals("1")){
                    ai_im2.setVisibility(VISIBLE);
                }else {
                    ai_im2.setVisibility(GONE);
                }
                // Reports index page*3+1 to the listener, for example 4 on page 1.
                int p_2 = position_2;
                video_im2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_2, recommend_2.getIsCourse(), p_2, videoNameData_2.getName());
                        }
                    }
                });
                video_train_tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_2, recommend_2.getIsCourse(), p_2, videoNameData_2.getName());
                        }
                    }
                });
                video_length_tv2.setText(TimeUtils.duration2String(data_2.getVideoTime()));
                recommend_ll2.setBackgroundColor(0);
                // Slots 2 and 3 never set the top view's down target at construction; it moves to
                // them only when they gain focus.
                if (Global.IsTOP || Global.IsOTT) {
                    video_im2.setNextFocusUpId(topID.getId());
                    video_im2.setNextFocusForwardId(topID.getId());

                    video_im2.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                recommend_ll2.setBackgroundResource(R.drawable.focused_on_share_view);
                                // Records this thumbnail as where down from the top view should
                                // land next time.
                                topID.setNextFocusDownId(video_im2.getId());
                            }else{
                                recommend_ll2.setBackgroundColor(0);
                            }
                        }
                    });
                } else {
                    video_im2.setFocusable(false);
                }
            }else{
                item_2.setVisibility(INVISIBLE);
            }
        }else{
            // Out-of-range index: slot kept in layout but not shown.
            item_2.setVisibility(INVISIBLE);
        }

        //推荐栏——3
        View item_3 = view.findViewById(R.id.item_3_layout);
        ImageView video_im3 = item_3.findViewById(R.id.video_im);
        TextView video_name_tv3 = item_3.findViewById(R.id.video_name_tv);
        ImageView ai_im3 = item_3.findViewById(R.id.video_ai_im);
        TextView video_train_tv3 = item_3.findViewById(R.id.video_train_tv);
        TextView video_length_tv3 = item_3.findViewById(R.id.video_length_tv);
        // 推荐栏焦点
        LinearLayout recommend_ll3 = item_3.findViewById(R.id.recommend_bg_ll);
        // Third slot uses page*3+2, for example 5 on page 1.
        int position_3 = position_1 + 2;
        if(position_3<recommendedCoursesData.size()){
            RecommendedCoursesData recommend_3 = recommendedCoursesData.get(position_3);
            VideoData data_3 = recommend_3.getVideoData();
            if(data_3!=null){
                Bitmap video_p = BitmapFactory.decodeFile(PATH + "/" +data_3.getPicturePath());
                if (video_p!=null){
                    video_im3.setImageBitmap(video_p);
                }else{
                    video_im3.setImageResource(R.mipmap.main_img_a_arm);
                }
                VideoName videoNameData_3 = recommend_3.getVideoName();
                video_name_tv3.setText(videoNameData_3.getName());
                if (recommend_3.getIs_course().contentEquals("1")){
                    ai_im3.setVisibility(VISIBLE);
                }else {
                    ai_im3.setVisibility(GONE);
                }
                // Captured for both click handlers of this slot.
                int p_3 = position_3;
                video_im3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_3, recommend_3.getIsCourse(), p_3, videoNameData_3.getName());
                        }
                    }
                });
                video_train_tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_3, recommend_3.getIsCourse(), p_3, videoNameData_3.getName());
                        }
                    }
                });
                video_length_tv3.setText(TimeUtils.duration2String(data_3.getVideoTime()));
                recommend_ll3.setBackgroundColor(0);
                // Same focus wiring as slot 2: up and forward go to the top view, with no left or
                // right override.
                if (Global.IsTOP || Global.IsOTT) {
                    video_im3.setNextFocusUpId(topID.getId());
                    video_im3.setNextFocusForwardId(topID.getId());

                    video_im3.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                recommend_ll3.setBackgroundResource(R.drawable.focused_on_share_view);
                                // Last-focused slot becomes the top view's down target.
                                topID.setNextFocusDownId(video_im3.getId());
                            }else{
                                recommend_ll3.setBackgroundColor(0);
                            }
                        }
                    });
                } else {
                    video_im3.setFocusable(false);
                }
            }else{
                item_3.setVisibility(INVISIBLE);
            }
        }else{
            item_3.setVisibility(INVISIBLE);
        }

        // The inflated page becomes this LinearLayout's only child.
        addView(view);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param recommendedCoursesData 视频列表数据
     * @param page 页数，一页3个推荐栏，用以计算实际的视频位置
     * @param back_iv 返回按钮，用于焦点跳转
     */
    public VideoRecommendView(Context context, ArrayList<RecommendedCoursesData> recommendedCoursesData,
                              int page, ImageView back_iv){
        // Variant whose focus partner is a back button. Unlike the TextView variant, it neither
        // sets the button's down focus up front nor pins left focus on page 0; the button's down
        // target is set only when a thumbnail gains focus.
        super(context);
        // Same internal files directory base as the other constructor.
        PATH = context.getFilesDir().getAbsolutePath();
        View view = LayoutInflater.from(context).inflate(R.layout.include_recommend, null);

        // Same slot indexing: page*3, +1 and +2.
        int position_1 = page * 3;

        //推荐栏——1
        View item_1 = view.findViewById(R.id.item_1_layout);
        ImageView video_im1 = item_1.findViewById(R.id.video_im);
        TextView video_name_tv1 = item_1.findViewById(R.id.video_name_tv);
        ImageView ai_im1 = item_1.findViewById(R.id.video_ai_im);
        TextView video_train_tv1 = item_1.findViewById(R.id.video_train_tv);
        TextView video_length_tv1 = item_1.findViewById(R.id.video_length_tv);
        // 推荐栏焦点
        LinearLayout recommend_ll = item_1.findViewById(R.id.recommend_bg_ll);
        // No size check here either, so page*3 must be a valid index.
        RecommendedCoursesData recommend_1 = recommendedCoursesData.get(position_1);
        if(recommend_1!=null){
            VideoData data_1 = recommend_1.getVideoData();
            if(data_1!=null){
                // The decoded thumbnail falls back to the placeholder when decoding yields null.
                Bitmap video_p = BitmapFactory.decodeFile(PATH + "/" +data_1.getPicturePath());
                if (video_p!=null){
                    video_im1.setImageBitmap(video_p);
                }else{
                    video_im1.setImageResource(R.mipmap.main_img_a_arm);
                }
                VideoName videoNameData_1 = recommend_1.getVideoName();
                video_name_tv1.setText(videoNameData_1.getName());
                // Only the exact string "1" shows the AI badge.
                if (recommend_1.getIs_course().contentEquals("1")){
                    ai_im1.setVisibility(VISIBLE);
                }else {
                    ai_im1.setVisibility(GONE);
                }
                // Absolute index captured for both click handlers.
                int p_1 = position_1;
                // 点击视频
                video_im1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_1, recommend_1.getIsCourse(), p_1, videoNameData_1.getName());
                        }
                    }
                });
                //点击训练
                video_train_tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_1, recommend_1.getIsCourse(), p_1, videoNameData_1.getName());
                        }
                    }
                });
                video_length_tv1.setText(TimeUtils.duration2String(data_1.getVideoTime()));
                recommend_ll.setBackgroundColor(0);
                // D-pad focus wiring applies only on the remote-control builds.
                if (Global.IsTOP || Global.IsOTT) {
                    //焦点切换方程
                    video_im1.setNextFocusUpId(back_iv.getId());
                    video_im1.setNextFocusForwardId(back_iv.getId());

                    video_im1.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                recommend_ll.setBackgroundResource(R.drawable.focused_on_share_view);
                                // Down from the back button is first defined here, once a
                                // thumbnail has had focus; before that it uses default focus
                                // search.
                                back_iv.setNextFocusDownId(video_im1.getId());
                            } else {
                                recommend_ll.setBackgroundColor(0);
                            }
                        }
                    });
                } else {
                    // On touch builds the thumbnail is not focusable, so no highlight appears.
                    video_im1.setFocusable(false);
                }
            }else{
                // Missing VideoData hides the slot while keeping its space.
                item_1.setVisibility(INVISIBLE);
            }
        }else {
            item_1.setVisibility(INVISIBLE);
        }

        //推荐栏——2
        View item_2 = view.findViewById(R.id.item_2_layout);
        ImageView video_im2 = item_2.findViewById(R.id.video_im);
        TextView video_name_tv2 = item_2.findViewById(R.id.video_name_tv);
        ImageView ai_im2 = item_2.findViewById(R.id.video_ai_im);
        TextView video_train_tv2 = item_2.findViewById(R.id.video_train_tv);
        TextView video_length_tv2 = item_2.findViewById(R.id.video_length_tv);
        // 推荐栏焦点
        LinearLayout recommend_ll2 = item_2.findViewById(R.id.recommend_bg_ll);
        int position_2 = position_1 + 1;
        // Bounds-checked lookup; a short last page hides this slot.
        if(position_2<recommendedCoursesData.size()){
            RecommendedCoursesData recommend_2 = recommendedCoursesData.get(position_2);
            VideoData data_2 = recommend_2.getVideoData();
            if(data_2!=null){
                Bitmap video_p = BitmapFactory.decodeFile(PATH + "/" +data_2.getPicturePath());
                if (video_p!=null){
                    video_im2.setImageBitmap(video_p);
                }else{
                    video_im2.setImageResource(R.mipmap.main_img_a_arm);
                }
                VideoName videoNameData_2 = recommend_2.getVideoName();
                video_name_tv2.setText(videoNameData_2.getName());
                if (recommend_2.getIs_course().contentEquals("1")){
                    ai_im2.setVisibility(VISIBLE);
                }else {
                    ai_im2.setVisibility(GONE);
                }
                // Reports index page*3+1.
                int p_2 = position_2;
                video_im2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_2, recommend_2.getIsCourse(), p_2, videoNameData_2.getName());
                        }
                    }
                });
                video_train_tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_2, recommend_2.getIsCourse(), p_2, videoNameData_2.getName());
                        }
                    }
                });
                video_length_tv2.setText(TimeUtils.duration2String(data_2.getVideoTime()));
                recommend_ll2.setBackgroundColor(0);
                // Up and forward go to the back button; the last focused slot becomes its down
                // target.
                if (Global.IsTOP || Global.IsOTT) {
                    video_im2.setNextFocusUpId(back_iv.getId());
                    video_im2.setNextFocusForwardId(back_iv.getId());

                    video_im2.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                recommend_ll2.setBackgroundResource(R.drawable.focused_on_share_view);
                                back_iv.setNextFocusDownId(video_im2.getId());
                            } else {
                                recommend_ll2.setBackgroundColor(0);
                            }
                        }
                    });
                } else {
                    video_im2.setFocusable(false);
                }
            }else{
                // Missing VideoData leaves an invisible placeholder slot.
                item_2.setVisibility(INVISIBLE);
            }
        }else{
            item_2.setVisibility(INVISIBLE);
        }

        //推荐栏——3
        View item_3 = view.findViewById(R.id.item_3_layout);
        ImageView video_im3 = item_3.findViewById(R.id.video_im);
        TextView video_name_tv3 = item_3.findViewById(R.id.video_name_tv);
        ImageView ai_im3 = item_3.findViewById(R.id.video_ai_im);
        TextView video_train_tv3 = item_3.findViewById(R.id.video_train_tv);
        TextView video_length_tv3 = item_3.findViewById(R.id.video_length_tv);
        // 推荐栏焦点
        LinearLayout recommend_ll3 = item_3.findViewById(R.id.recommend_bg_ll);
        int position_3 = position_1 + 2;
        // Bounds-checked third slot, index page*3+2.
        if(position_3<recommendedCoursesData.size()){
            RecommendedCoursesData recommend_3 = recommendedCoursesData.get(position_3);
            VideoData data_3 = recommend_3.getVideoData();
            if(data_3!=null){
                Bitmap video_p = BitmapFactory.decodeFile(PATH + "/" +data_3.getPicturePath());
                if (video_p!=null){
                    video_im3.setImageBitmap(video_p);
                }else{
                    video_im3.setImageResource(R.mipmap.main_img_a_arm);
                }
                VideoName videoNameData_3 = recommend_3.getVideoName();
                video_name_tv3.setText(videoNameData_3.getName());
                if (recommend_3.getIs_course().contentEquals("1")){
                    ai_im3.setVisibility(VISIBLE);
                }else {
                    ai_im3.setVisibility(GONE);
                }
                // Captured absolute index for this slot's handlers.
                int p_3 = position_3;
                video_im3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_3, recommend_3.getIsCourse(), p_3, videoNameData_3.getName());
                        }
                    }
                });
                video_train_tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(data_3, recommend_3.getIsCourse(), p_3, videoNameData_3.getName());
                        }
                    }
                });
                video_length_tv3.setText(TimeUtils.duration2String(data_3.getVideoTime()));
                recommend_ll3.setBackgroundColor(0);
                // Same back-button focus wiring as the second slot.
                if (Global.IsTOP || Global.IsOTT) {
                    video_im3.setNextFocusUpId(back_iv.getId());
                    video_im3.setNextFocusForwardId(back_iv.getId());

                    video_im3.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                recommend_ll3.setBackgroundResource(R.drawable.focused_on_share_view);
                                // The last focused thumbnail becomes the back button's down
                                // target.
                                back_iv.setNextFocusDownId(video_im3.getId());
                            } else {
                                recommend_ll3.setBackgroundColor(0);
                            }
                        }
                    });
                } else {
                    video_im3.setFocusable(false);
                }
            }else{
                item_3.setVisibility(INVISIBLE);
            }
        }else{
            item_3.setVisibility(INVISIBLE);
        }

        // Attaches the filled page as the sole child.
        addView(view);
    }

    /**
     * 点击监听接口
     * 返回视频数据/课程数据
     */
    interface OnItemClickListener{
        /**
         * videoData is the slot's VideoData, isCourse comes from getIsCourse(), position is the
         * absolute list index page*3 plus the slot offset, and title is the VideoName text. The
         * interface is package-private, so implementations must sit in the same package.
         */
        void onItemClick(VideoData videoData, boolean isCourse, int position, String title);
    }

    /**
     * Replaces any earlier listener, and passing null turns clicks off. Handlers read the field on
     * each click, so the change also applies to clicks on a page that is already built.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
