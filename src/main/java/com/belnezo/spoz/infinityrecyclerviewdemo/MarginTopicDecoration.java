package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MarginTopicDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public MarginTopicDecoration(int spacing){
        this.spacing = spacing;
    }    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Any index modulo 1 is 0, so every item gets the full spacing on both sides. With spacing
        // 10, neighbours end up 20 apart.
        int column = parent.getChildAdapterPosition(view) % 1; // item columns

        // provide left column space for view
        // column number always increase by left to right
        // when spacing takes RecyclerView edge
        outRect.left = spacing - column * spacing;

        // provide right column space for view
        // column number always increase by left to right
        // when the value of column is equal to grid,
        // it means that view is in the right edge of Grid
        outRect.right = (column + 1) * spacing;


    }
}
