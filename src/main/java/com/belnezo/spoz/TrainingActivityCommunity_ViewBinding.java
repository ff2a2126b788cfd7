/*
 * Looks up the views TrainingActivityCommunity uses by id inside a source view, casts them and
 * stores them in the activity's fields. Five views also get debounced click listeners that forward
 * to the activity's onViewClicked. The one-argument constructor uses the window's decor view as
 * the source. unbind clears the fields and listeners, and it may run only once; a second call
 * throws IllegalStateException.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrainingActivityCommunity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeat unbind is detected.
     */
    private TrainingActivityCommunity target;

    /**
     * These views are kept only so unbind can detach the click listeners set on them.
     */
    private View pauseIvView;
    private View exitTvView;
    private View playTvView;
    private View testClickView;
    private View errorTvView;

    public TrainingActivityCommunity_ViewBinding(TrainingActivityCommunity target) {
        // Searches the whole window hierarchy, so the activity's content must already be set; each
        // required lookup fails when its id is missing.
        this(target, target.getWindow().getDecorView());
    }

    public TrainingActivityCommunity_ViewBinding(final TrainingActivityCommunity target, View source) {
        this.target = target;

        // The quoted description names the field in the error raised when the view is missing or
        // has the wrong type.
        target.pauseFrameLl = Utils.findRequiredViewAsType(source, R.id.pause_frame_ll, "field 'pauseFrameLl'", LinearLayout.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
        target.result_layout = Utils.findRequiredViewAsType(source, R.id.result_layout, "field 'result_layout'", LinearLayout.class);
        target.musicTv = Utils.findRequiredViewAsType(source, R.id.music_tv, "field 'musicTv'", TextView.class);
        target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
        target.countdownTv = Utils.findRequiredViewAsType(source, R.id.countdown_tv, "field 'countdownTv'", TextView.class);
        // pause_iv is both a field and a click target, so it is found once, cast for the field,
        // and kept for unbind.
        View view = Utils.findRequiredView(source, R.id.pause_iv, "field 'pauseIv' and method 'onViewClicked'");
        target.pauseIv = Utils.castView(view, R.id.pause_iv, "field 'pauseIv'", ImageView.class);
        pauseIvView = view;
        // The debouncing listener drops rapid repeat clicks before calling doClick. All five
        // listeners route to the same onViewClicked, which tells them apart by the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.finishTv = Utils.findRequiredViewAsType(source, R.id.finish_tv, "field 'finishTv'", TextView.class);
        target.finishFrameRl = Utils.findRequiredViewAsType(source, R.id.finish_frame_rl, "field 'finishFrameRl'", RelativeLayout.class);
        target.rankingView = Utils.findRequiredViewAsType(source, R.id.rankingView, "field 'rankingView'", TrainingActivityCommunityView.class);
        target.UploadL = Utils.findRequiredViewAsType(source, R.id.upload_ll, "field 'UploadL'", LinearLayout.class);
        target.progress_tv = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'progress_tv'", TextView.class);
        target.progress_p = Utils.findRequiredViewAsType(source, R.id.progress_p, "field 'progress_p'", ProgressBar.class);
        target.error_l = Utils.findRequiredViewAsType(source, R.id.error_l, "field 'error_l'", LinearLayout.class);

        // exit_tv, play_tv, test_click and error_tv are bound only for clicks; no activity field
        // holds them.
        view = Utils.findRequiredView(source, R.id.exit_tv, "method 'onViewClicked'");

        exitTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.play_tv, "method 'onViewClicked'");

        playTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.test_click, "method 'onViewClicked'");

        testClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.error_tv, "method 'onViewClicked'");

        errorTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        TrainingActivityCommunity target = this.target;
        // Throws on a second call rather than doing nothing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields, so the binding counts as unbound from here on.
        this.target = null;

        target.pauseFrameLl = null;
        target.videoView = null;
        target.result_layout = null;
        target.musicTv = null;
        target.countdown_iv = null;
        target.countdownTv = null;
        target.pauseIv = null;
        target.finishTv = null;
        target.finishFrameRl = null;
        target.rankingView = null;
        target.UploadL = null;
        target.progress_tv = null;
        target.progress_p = null;
        target.error_l = null;

        // Each anonymous listener captures target, so detaching them stops the views from keeping
        // the activity reachable.
        this.pauseIvView.setOnClickListener(null);
        this.pauseIvView = null;
        this.exitTvView.setOnClickListener(null);
        this.exitTvView = null;
        this.playTvView.setOnClickListener(null);
        this.playTvView = null;
        this.testClickView.setOnClickListener(null);
        this.testClickView = null;
        this.errorTvView.setOnClickListener(null);
        this.errorTvView = null;
    }
}
