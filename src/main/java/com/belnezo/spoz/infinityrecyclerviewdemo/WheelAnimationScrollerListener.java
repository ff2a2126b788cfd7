package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wheel look of the cover flow: the centred item is full size, and items further from the centre
 * get smaller, lower and tilted away, as if they sat on a wheel. The scroll since the last
 * updatePosition is counted in pixels and turned into items with itemConsumeX.
 */
public class WheelAnimationScrollerListener extends RecyclerView.OnScrollListener {

    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_DROP = 0.12f;
    private static final float MAX_ROTATION = 8f;
    private static final long ANIM_DURATION = 500;

    private int itemConsumeX;
    /**
     * Adapter position of the item that was centred at the last updatePosition.
     */
    private int position = 0;
    /**
     * Pixels scrolled since then, positive to the right.
     */
    private int consumedX = 0;

    public WheelAnimationScrollerListener(int itemConsumeX) {
        this.itemConsumeX = itemConsumeX;
    }

    public void updatePosition(int position) {
        this.position = position;
        this.consumedX = 0;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        consumedX += dx;
        int step = getStep(recyclerView);
        if (step <= 0) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float distance = getDistance(recyclerView, child, position, consumedX, step);
            if (Float.isNaN(distance)) {
                continue;
            }
            child.animate().cancel();
            child.setScaleX(getScale(distance));
            child.setScaleY(getScale(distance));
            child.setTranslationY(getDrop(child, distance));
            child.setRotation(getRotation(distance));
        }
    }

    /**
     * Lets the visible items rise from the bottom of the list into their wheel places, with
     * position centred and moved offsetX pixels on.
     */
    public void setBottomToTopAnim(RecyclerView recyclerView, int position, int offsetX) {
        int step = getStep(recyclerView);
        if (step <= 0) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float distance = getDistance(recyclerView, child, position, offsetX, step);
            if (Float.isNaN(distance)) {
                continue;
            }
            child.setTranslationY(recyclerView.getHeight());
            child.animate()
                    .translationY(getDrop(child, distance))
                    .scaleX(getScale(distance))
                    .scaleY(getScale(distance))
                    .rotation(getRotation(distance))
                    .setDuration(ANIM_DURATION)
                    .start();
        }
    }

    /**
     * Until the list has been laid out the decoration reports 0; the decorated width of a child is
     * the same distance.
     */
    private int getStep(RecyclerView recyclerView) {
        if (itemConsumeX > 0) {
            return itemConsumeX;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null && recyclerView.getChildCount() > 0) {
            return layoutManager.getDecoratedMeasuredWidth(recyclerView.getChildAt(0));
        }
        return 0;
    }

    /**
     * Signed distance of the child from the centre, in items: -1 is the previous item, 1 the next.
     * NaN for a child that is being removed.
     */
    private float getDistance(RecyclerView recyclerView, View child, int position, int offsetX, int step) {
        int childPosition = recyclerView.getChildAdapterPosition(child);
        if (childPosition == RecyclerView.NO_POSITION) {
            return Float.NaN;
        }
        return (childPosition - position) - (float) offsetX / step;
    }

    private float getScale(float distance) {
        return 1f - (1f - MIN_SCALE) * Math.min(Math.abs(distance), 1f);
    }

    private float getDrop(View child, float distance) {
        return child.getHeight() * MAX_DROP * Math.min(Math.abs(distance), 1f);
    }

    private float getRotation(float distance) {
        return MAX_ROTATION * Math.max(-1f, Math.min(distance, 1f));
    }
}
