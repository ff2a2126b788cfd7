/*
 * Connects a TrainingLocalActivity to the views of its layout and sends five clickable views to
 * its single onViewClicked handler. The constructor looks up each view by resource id under a root
 * view, casts it to the type of the matching activity field, and writes it into that field. For
 * the clickable views it also installs a debouncing click listener. Those five views are kept in
 * this object as well, so that unbind can later remove their listeners and null every field it
 * set, leaving the activity with no references into the released view tree.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the activity and the views that carry listeners from construction until unbind; after
 * unbind returns, all of them are null and a second unbind throws.
 */
public class TrainingLocalActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which checks it to detect a repeated call.
   */
  private TrainingLocalActivity target;

  /**
   * Each of these five views holds a listener that captures the activity, so they are kept here
   * only so unbind can detach that listener.
   */
  private View pauseIvView;

  private View exitTvView;

  private View playTvView;

  /**
   * The test_click and error_tv views get a listener but no activity field, so this object holds
   * the only reference made here to them.
   */
  private View testClickView;

  private View errorTvView;

  /**
   * Uses the window's decor view as the search root, so the activity's content layout must already
   * be set when this runs; otherwise the required lookups fail.
   */
  public TrainingLocalActivity_ViewBinding(TrainingLocalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws an IllegalStateException, naming the field or method from its
   * description text, if the id is absent under source or the view has the wrong type. A layout
   * missing any of these ids therefore fails at bind time rather than later with a null field.
   */
  public TrainingLocalActivity_ViewBinding(final TrainingLocalActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, so the raw view is looked up
    // once, then cast for the field and kept for the listener.
    View view;
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.countdownTv = Utils.findRequiredViewAsType(source, R.id.countdown_tv, "field 'countdownTv'", TextView.class);
    target.p4training_rl = Utils.findRequiredViewAsType(source, R.id.p4training_rl, "field 'p4training_rl'", RelativeLayout.class);
    target.p4cal_tv = Utils.findRequiredViewAsType(source, R.id.p4cal_tv, "field 'p4cal_tv'", TextView.class);
    target.p4score_tv = Utils.findRequiredViewAsType(source, R.id.p4score_tv, "field 'p4score_tv'", TextView.class);
    target.p4score_iv = Utils.findRequiredViewAsType(source, R.id.p4score_iv, "field 'p4score_iv'", ImageView.class);
    target.p4black_iv = Utils.findRequiredViewAsType(source, R.id.p4black_iv, "field 'p4black_iv'", ImageView.class);
    target.p3training_rl = Utils.findRequiredViewAsType(source, R.id.p3training_rl, "field 'p3training_rl'", RelativeLayout.class);
    target.p3cal_tv = Utils.findRequiredViewAsType(source, R.id.p3cal_tv, "field 'p3cal_tv'", TextView.class);
    target.p3score_tv = Utils.findRequiredViewAsType(source, R.id.p3score_tv, "field 'p3score_tv'", TextView.class);
    target.p3score_iv = Utils.findRequiredViewAsType(source, R.id.p3score_iv, "field 'p3score_iv'", ImageView.class);
    target.p3black_iv = Utils.findRequiredViewAsType(source, R.id.p3black_iv, "field 'p3black_iv'", ImageView.class);
    target.p2training_rl = Utils.findRequiredViewAsType(source, R.id.p2training_rl, "field 'p2training_rl'", RelativeLayout.class);
    target.p2cal_tv = Utils.findRequiredViewAsType(source, R.id.p2cal_tv, "field 'p2cal_tv'", TextView.class);
    target.p2score_tv = Utils.findRequiredViewAsType(source, R.id.p2score_tv, "field 'p2score_tv'", TextView.class);
    target.p2score_iv = Utils.findRequiredViewAsType(source, R.id.p2score_iv, "field 'p2score_iv'", ImageView.class);
    target.p2black_iv = Utils.findRequiredViewAsType(source, R.id.p2black_iv, "field 'p2black_iv'", ImageView.class);
    target.p1training_rl = Utils.findRequiredViewAsType(source, R.id.p1training_rl, "field 'p1training_rl'", RelativeLayout.class);
    target.p1cal_tv = Utils.findRequiredViewAsType(source, R.id.p1cal_tv, "field 'p1cal_tv'", TextView.class);
    target.p1score_tv = Utils.findRequiredViewAsType(source, R.id.p1score_tv, "field 'p1score_tv'", TextView.class);
    target.p1score_iv = Utils.findRequiredViewAsType(source, R.id.p1score_iv, "field 'p1score_iv'", ImageView.class);
    target.p1black_iv = Utils.findRequiredViewAsType(source, R.id.p1black_iv, "field 'p1black_iv'", ImageView.class);
    target.p4Body_im = Utils.findRequiredViewAsType(source, R.id.p4Body_im, "field 'p4Body_im'", ImageView.class);
    target.p3Body_im = Utils.findRequiredViewAsType(source, R.id.p3Body_im, "field 'p3Body_im'", ImageView.class);
    target.p2Body_im = Utils.findRequiredViewAsType(source, R.id.p2Body_im, "field 'p2Body_im'", ImageView.class);
    target.p1Body_im = Utils.findRequiredViewAsType(source, R.id.p1Body_im, "field 'p1Body_im'", ImageView.class);
    target.p1circle_tv = Utils.findRequiredViewAsType(source, R.id.p1circle_tv, "field 'p1circle_tv'", TextView.class);
    target.p2circle_tv = Utils.findRequiredViewAsType(source, R.id.p2circle_tv, "field 'p2circle_tv'", TextView.class);
    target.p3circle_tv = Utils.findRequiredViewAsType(source, R.id.p3circle_tv, "field 'p3circle_tv'", TextView.class);
    target.p4circle_tv = Utils.findRequiredViewAsType(source, R.id.p4circle_tv, "field 'p4circle_tv'", TextView.class);
    target.trainingStatusIv = Utils.findRequiredViewAsType(source, R.id.training_status_iv, "field 'trainingStatusIv'", ImageView.class);
    target.statusCircleIv = Utils.findRequiredViewAsType(source, R.id.status_circle_iv, "field 'statusCircleIv'", ImageView.class);
    target.musicTv = Utils.findRequiredViewAsType(source, R.id.music_tv, "field 'musicTv'", TextView.class);
    // Looked up as a plain View first so the same instance can be cast into pauseIv and also
    // stored for detaching its listener.
    view = Utils.findRequiredView(source, R.id.pause_iv, "field 'pauseIv' and method 'onViewClicked'");
    target.pauseIv = Utils.castView(view, R.id.pause_iv, "field 'pauseIv'", ImageView.class);
    pauseIvView = view;
    // DebouncingOnClickListener drops a click that arrives while a previous debounced click is
    // still pending, so rapid taps reach onViewClicked once. The handler receives the clicked view
    // and must tell the five sources apart by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pauseFrameLl = Utils.findRequiredViewAsType(source, R.id.pause_frame_ll, "field 'pauseFrameLl'", LinearLayout.class);
    target.finishTv = Utils.findRequiredViewAsType(source, R.id.finish_tv, "field 'finishTv'", TextView.class);
    target.finishFrameRl = Utils.findRequiredViewAsType(source, R.id.finish_frame_rl, "field 'finishFrameRl'", RelativeLayout.class);
    target.webCamLl = Utils.findRequiredViewAsType(source, R.id.webCamLinearLayout, "field 'webCamLl'", LinearLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.webCamSurface, "field 'frameLayout'", FrameLayout.class);
    target.transparentRl = Utils.findRequiredViewAsType(source, R.id.transparent_rl, "field 'transparentRl'", RelativeLayout.class);
    target.effectWord = Utils.findRequiredViewAsType(source, R.id.effectWord, "field 'effectWord'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.exit_tv, "field 'exitTv' and method 'onViewClicked'");
    target.exitTv = Utils.castView(view, R.id.exit_tv, "field 'exitTv'", TextView.class);
    exitTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_tv, "field 'playTv' and method 'onViewClicked'");
    target.playTv = Utils.castView(view, R.id.play_tv, "field 'playTv'", TextView.class);
    playTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.error_l = Utils.findRequiredViewAsType(source, R.id.error_l, "field 'error_l'", LinearLayout.class);
    target.progress_tv = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'progress_tv'", TextView.class);
    target.progress_p = Utils.findRequiredViewAsType(source, R.id.progress_p, "field 'progress_p'", ProgressBar.class);
    // Only a handler is bound here, with no activity field, so the description text names just the
    // method.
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
    // Order matters: target is read and cleared first so that a second call hits the null check,
    // then the activity fields are nulled, then the listeners are detached.
    TrainingLocalActivity target = this.target;
    // A binding is single-use; calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned so the activity no longer references views from
    // the released hierarchy; activity code that runs after unbind must expect these fields to be
    // null.
    target.videoView = null;
    target.countdown_iv = null;
    target.countdownTv = null;
    target.p4training_rl = null;
    target.p4cal_tv = null;
    target.p4score_tv = null;
    target.p4score_iv = null;
    target.p4black_iv = null;
    target.p3training_rl = null;
    target.p3cal_tv = null;
    target.p3score_tv = null;
    target.p3score_iv = null;
    target.p3black_iv = null;
    target.p2training_rl = null;
    target.p2cal_tv = null;
    target.p2score_tv = null;
    target.p2score_iv = null;
    target.p2black_iv = null;
    target.p1training_rl = null;
    target.p1cal_tv = null;
    target.p1score_tv = null;
    target.p1score_iv = null;
    target.p1black_iv = null;
    target.p4Body_im = null;
    target.p3Body_im = null;
    target.p2Body_im = null;
    target.p1Body_im = null;
    target.p1circle_tv = null;
    target.p2circle_tv = null;
    target.p3circle_tv = null;
    target.p4circle_tv = null;
    target.trainingStatusIv = null;
    target.statusCircleIv = null;
    target.musicTv = null;
    target.pauseIv = null;
    target.pauseFrameLl = null;
    target.finishTv = null;
    target.finishFrameRl = null;
    target.webCamLl = null;
    target.frameLayout = null;
    target.transparentRl = null;
    target.effectWord = null;
    target.exitTv = null;
    target.playTv = null;
    target.error_l = null;
    target.progress_tv = null;
    target.progress_p = null;

    // Removing the listeners breaks the link from each view back to the activity, since each
    // anonymous listener captured target.
    pauseIvView.setOnClickListener(null);
    pauseIvView = null;
    exitTvView.setOnClickListener(null);
    exitTvView = null;
    playTvView.setOnClickListener(null);
    playTvView = null;
    testClickView.setOnClickListener(null);
    testClickView = null;
    errorTvView.setOnClickListener(null);
    errorTvView = null;
  }
}
