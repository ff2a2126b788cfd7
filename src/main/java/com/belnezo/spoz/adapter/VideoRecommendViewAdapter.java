package com.belnezo.spoz.adapter;

import com.belnezo.spoz.VideoRecommendView;

import java.util.List;

/**
 * One page per VideoRecommendView (three recommended courses each), in list order.
 */
public class VideoRecommendViewAdapter extends BasePagerAdapter {

    public VideoRecommendViewAdapter(List<VideoRecommendView> viewList) {
        super(viewList);
    }
}
