/*
 * Turns gestures on a RecyclerView's items into listener calls with the touched child and its
 * adapter position. A GestureDetector is fed the events of onInterceptTouchEvent. onSingleTapUp
 * marks the up event of a tap, which is reported as an item click. A long press is reported from
 * inside the detector.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the items of a RecyclerView. A tap is taken from the item's own
 * views, so only onItemClick sees it; a long press leaves the touch to them.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the up event of
                // a tap, which is what onInterceptTouchEvent tests.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    // The position is RecyclerView.NO_POSITION, -1, if the child has no adapter
                    // position.
                    mListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed only while the touch is over a child and a listener is set; other
        // events never reach it.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            // Intercepting here takes the rest of the gesture from the RecyclerView itself.
            return true;
        }
        return false;
    }

    /**
     * Left empty because the only click is already reported in onInterceptTouchEvent.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
