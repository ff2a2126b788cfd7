package com.belnezo.spoz.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.belnezo.spoz.TrainingResultActivityCommunityView;

import java.util.List;

/**
 * One page per result page view (one page of players each), in list order.
 */
public class ResultCommunityPagerAdapter extends PagerAdapter {

    private List<TrainingResultActivityCommunityView> viewList;

    public ResultCommunityPagerAdapter(List<TrainingResultActivityCommunityView> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
