/*
 * Adds nothing to LinearLayoutManager: the constructor passes orientation and reverseLayout
 * straight through, so the list is laid out just as by its parent.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the cover-flow lists (MainActivity, TopicMenuActivity).
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
