/*
 * Builds an overlay with a large count label in the centre and a cancel label below it, adds it
 * over the item view, and starts the countdown on a main-thread Handler. The runnable shows 3, 2
 * and 1 one second apart, then calls onFinish. The cancel label and setBackClick both stop it by
 * clearing isCounting and removing the pending tick; cancel also calls onCancel. The listener has
 * to be set before the count ends for onFinish to be heard.
 */
package com.belnezo.spoz.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnezo.spoz.R;

/**
 * 開局前倒數: a 3-2-1 countdown laid over the item view, with a cancel button for the remote.
 * onFinish when it reaches zero, onCancel when the button is pressed.
 */
public class PrepareTrainingRelativeLayout extends RelativeLayout {
    private static final int COUNT_DOWN_SECONDS = 3;

    /**
     * The main looper lets each tick change the label text directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPrepareFinishListener mListener;
    private TextView countTv;
    private TextView cancelTv;
    private int second = COUNT_DOWN_SECONDS;
    private boolean isCounting = false;

    public interface OnPrepareFinishListener {
        void onFinish();

        void onCancel();
    }

    public PrepareTrainingRelativeLayout(Context context, View itemView) {
        super(context);
        countTv = new TextView(context);
        // A generated id is needed for the BELOW rule that places the cancel label.
        countTv.setId(View.generateViewId());
        countTv.setTextColor(Color.WHITE);
        countTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 96);
        countTv.setGravity(Gravity.CENTER);
        LayoutParams countParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countParams.addRule(CENTER_IN_PARENT);
        addView(countTv, countParams);

        cancelTv = new TextView(context);
        cancelTv.setText(R.string.cancel);
        cancelTv.setTextColor(Color.WHITE);
        cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // Focusable so a remote's D-pad can reach it; setRequestFocus moves focus there.
        cancelTv.setFocusable(true);
        cancelTv.setClickable(true);
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCountDown();
                if (mListener != null)
                    mListener.onCancel();
            }
        });
        LayoutParams cancelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(BELOW, countTv.getId());
        cancelParams.addRule(CENTER_HORIZONTAL);
        addView(cancelTv, cancelParams);

        // Only a ViewGroup takes the overlay; any other view is made visible but shows no
        // countdown.
        if (itemView instanceof ViewGroup)
            ((ViewGroup) itemView).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        itemView.setVisibility(View.VISIBLE);

        isCounting = true;
        // Posted rather than run inline, so a listener set right after construction is in place
        // before the first tick.
        mHandler.post(countDownRunnable);
    }

    public void setOnPrepareFinishListener(OnPrepareFinishListener listener) {
        mListener = listener;
    }

    public void setRequestFocus() {
        cancelTv.requestFocus();
    }

    //返回鍵: the activity leaves by itself, the countdown only stops
    public void setBackClick() {
        stopCountDown();
    }

    private void stopCountDown() {
        // removeCallbacks drops the pending tick, and the cleared flag makes any tick that still
        // runs return at once.
        isCounting = false;
        mHandler.removeCallbacks(countDownRunnable);
    }

    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isCounting)
                return;
            // Trace: second 3 shows "3" and becomes 2, then 1 s later "2", then "1" with second 0;
            // the tick at about 3 s calls onFinish, so "0" is never shown.
            if (second > 0) {
                countTv.setText(String.valueOf(second));
                second--;
                mHandler.postDelayed(this, 1000);
            } else {
                // second is not reset, so each overlay counts down only once.
                isCounting = false;
                if (mListener != null)
                    mListener.onFinish();
            }
        }
    };
}
