package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Cover-flow spacing for a horizontal list: the centred item leaves sideVisibleWidth on each side,
 * where part of the previous and the next item shows. Every item is sized to
 * width - 2 * sideVisibleWidth - 2 * margin and gets margin on both sides, so one item takes
 * itemConsumeX of scrolling, e.g. width 720 and sideVisibleWidth 110 give 500.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private int margin;
    private int sideVisibleWidth;
    private int itemConsumeX = 0;

    public MarginDecoration() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        margin = (int) (8 * density);
        sideVisibleWidth = (int) (40 * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout manager holds the width being laid out, also while the list is still measured.
        int parentWidth = parent.getLayoutManager() != null ? parent.getLayoutManager().getWidth() : parent.getWidth();
        int itemWidth = parentWidth - sideVisibleWidth * 2 - margin * 2;
        if (itemWidth > 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = itemWidth;
            itemConsumeX = itemWidth + margin * 2;
        }
        outRect.left = margin;
        outRect.right = margin;
    }

    /**
     * Scroll distance of one item. It is known once the list has been laid out, 0 before.
     */
    public int getItemConsumeX() {
        return itemConsumeX;
    }

    /**
     * The offset from the left edge that centres an item.
     */
    public int getSideVisibleWidth() {
        return sideVisibleWidth;
    }
}
