package com.belnezo.spoz.adapter;

import com.belnezo.spoz.MenuPageView;

import java.util.List;

/**
 * One page per MenuPageView (four groups each), in list order.
 */
public class MenuViewPagerAdapter extends BasePagerAdapter {

    public MenuViewPagerAdapter(List<MenuPageView> viewList) {
        super(viewList);
    }
}
