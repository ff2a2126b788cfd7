package com.belnezo.spoz.adapter;

import com.belnezo.spoz.TrainingResultActivityCommunityView;

import java.util.List;

/**
 * One page per result page view (one page of players each), in list order.
 */
public class ResultCommunityPagerAdapter extends BasePagerAdapter {

    public ResultCommunityPagerAdapter(List<TrainingResultActivityCommunityView> viewList) {
        super(viewList);
    }
}
