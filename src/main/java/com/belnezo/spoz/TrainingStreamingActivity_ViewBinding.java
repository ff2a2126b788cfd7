/*
 * Looks up the activity's views by resource ID inside a given root view and stores them in the
 * activity's fields. It also routes taps on four views to the activity's single onViewClicked
 * handler. The convenience constructor uses the window's decor view as the root, and the
 * two-argument constructor does all lookups and wiring in one pass. The binder keeps the target
 * and the four clickable views so that unbind can later null every field and detach every
 * listener. Construct once and unbind at most once; a second unbind throws.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnezo.spoz.view.StreamingPlayerView;

/**
 * Implements Butter Knife's Unbinder so the activity can keep the returned object and release its
 * views through unbind.
 */
public class TrainingStreamingActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound/unbound flag: non-null from construction until the first unbind, and null
   * afterwards.
   */
  private TrainingStreamingActivity target;

  /**
   * Held only so unbind can remove the click listener from this view; the other clickable views
   * are stored the same way.
   */
  private View pauseIvView;

  private View exitTvView;

  private View playTvView;

  /**
   * The test_click view has no matching field on the activity, so this is the only reference that
   * lets unbind reach it.
   */
  private View testClickView;

  /**
   * Searches the whole window content, so every ID below must exist somewhere in the activity's
   * layout; the window must already hold its content view when this runs.
   */
  public TrainingStreamingActivity_ViewBinding(TrainingStreamingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup fails with an IllegalStateException that quotes its description string if
   * the ID is absent or the view has another type, so one missing view stops the whole binding.
   */
  public TrainingStreamingActivity_ViewBinding(final TrainingStreamingActivity target,
      View source) {
    this.target = target;

    // Reused for each clickable view, because each needs the plain View reference for its listener
    // as well as the cast field.
    View view;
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
    // Found and cast in two steps, so the same View object is both stored as pauseIv and given a
    // listener; the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.pause_iv, "field 'pauseIv' and method 'onViewClicked'");
    target.pauseIv = Utils.castView(view, R.id.pause_iv, "field 'pauseIv'", ImageView.class);
    pauseIvView = view;
    // Butter Knife's debouncing listener drops repeat taps that come before its posted reset runs,
    // so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls this one handler, which has to tell the callers apart by the
        // View it is passed, for example by its ID.
        target.onViewClicked(p0);
      }
    });
    target.pauseFrameLl = Utils.findRequiredViewAsType(source, R.id.pause_frame_ll, "field 'pauseFrameLl'", LinearLayout.class);
    target.finishTv = Utils.findRequiredViewAsType(source, R.id.finish_tv, "field 'finishTv'", TextView.class);
    target.finishFrameRl = Utils.findRequiredViewAsType(source, R.id.finish_frame_rl, "field 'finishFrameRl'", RelativeLayout.class);
    // The layout ID webCamLinearLayout is bound to a field with a different name, so searching for
    // the ID will not find this field.
    target.webCamLl = Utils.findRequiredViewAsType(source, R.id.webCamLinearLayout, "field 'webCamLl'", LinearLayout.class);
    // The ID webCamSurface is expected to be a FrameLayout here; another view type under that ID
    // makes binding throw.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.webCamSurface, "field 'frameLayout'", FrameLayout.class);
    target.transparentRl = Utils.findRequiredViewAsType(source, R.id.transparent_rl, "field 'transparentRl'", RelativeLayout.class);
    target.effectWord = Utils.findRequiredViewAsType(source, R.id.effectWord, "field 'effectWord'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.exit_tv, "field 'exit_tv' and method 'onViewClicked'");
    target.exit_tv = Utils.castView(view, R.id.exit_tv, "field 'exit_tv'", TextView.class);
    exitTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_tv, "field 'play_tv' and method 'onViewClicked'");
    target.play_tv = Utils.castView(view, R.id.play_tv, "field 'play_tv'", TextView.class);
    playTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.error_l = Utils.findRequiredViewAsType(source, R.id.error_l, "field 'error_l'", LinearLayout.class);
    target.buffering_ll = Utils.findRequiredViewAsType(source, R.id.buffering_ll, "field 'buffering_ll'", LinearLayout.class);
    target.streamingPlayer = Utils.findRequiredViewAsType(source, R.id.streamingPlayer, "field 'streamingPlayer'", StreamingPlayerView.class);
    // Only a listener is attached here, with no cast, since there is no field to fill.
    view = Utils.findRequiredView(source, R.id.test_click, "method 'onViewClicked'");
    testClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local and the field cleared at once, so a second call hits the null check below.
    TrainingStreamingActivity target = this.target;
    // Unbinding twice is a usage error and throws IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the old view hierarchy, so those views
    // can be garbage-collected if nothing else holds them.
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
    target.exit_tv = null;
    target.play_tv = null;
    target.error_l = null;
    target.buffering_ll = null;
    target.streamingPlayer = null;

    // Each anonymous listener captures target, so leaving it attached would keep the activity
    // reachable from these views even after the fields are cleared.
    pauseIvView.setOnClickListener(null);
    pauseIvView = null;
    exitTvView.setOnClickListener(null);
    exitTvView = null;
    playTvView.setOnClickListener(null);
    playTvView = null;
    testClickView.setOnClickListener(null);
    testClickView = null;
  }
}
