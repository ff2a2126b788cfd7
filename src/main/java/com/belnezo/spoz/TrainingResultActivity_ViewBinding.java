/*
 * Binds the views of a TrainingResultActivity to its fields with Butter Knife and releases them
 * again. The constructor finds each view by id under one root view and casts it to the field's
 * type. It also attaches debounced click handlers to the share and back icons, and both handlers
 * call the activity's single onViewClicked. unbind must run exactly once after binding; it drops
 * every view reference and both click listeners.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.db.chart.view.LineChartView;

public class TrainingResultActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as already released.
   */
  private TrainingResultActivity target;

  /**
   * Kept only so that unbind can remove the click listener from the share icon.
   */
  private View shareIvView;

  private View backIvView;

  /**
   * Uses the window's decor view as the root, so the content view must already be set and must
   * contain every required id.
   */
  public TrainingResultActivity_ViewBinding(TrainingResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrainingResultActivity_ViewBinding(final TrainingResultActivity target, View source) {
    this.target = target;

    View view;
    // When an id is absent, each lookup throws an IllegalStateException that quotes the
    // description string, so a layout change fails here rather than later through a null field.
    target.correctTv = Utils.findRequiredViewAsType(source, R.id.correct_tv, "field 'correctTv'", TextView.class);
    target.rating1Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating1_iv, "field 'rating1Iv'", ImageView.class);
    target.rating2Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating2_iv, "field 'rating2Iv'", ImageView.class);
    target.rating3Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating3_iv, "field 'rating3Iv'", ImageView.class);
    target.rating4Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating4_iv, "field 'rating4Iv'", ImageView.class);
    target.rating5Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating5_iv, "field 'rating5Iv'", ImageView.class);
    target.photoIv = Utils.findRequiredViewAsType(source, R.id.photo_iv, "field 'photoIv'", ImageView.class);
    target.calTv = Utils.findRequiredViewAsType(source, R.id.cal_tv, "field 'calTv'", TextView.class);
    target.scoresTv = Utils.findRequiredViewAsType(source, R.id.scores_tv, "field 'scoresTv'", TextView.class);
    target.chartView = Utils.findRequiredViewAsType(source, R.id.chart_view, "field 'chartView'", LineChartView.class);
    target.commentTv = Utils.findRequiredViewAsType(source, R.id.comment_tv, "field 'commentTv'", TextView.class);
    target.shareView = Utils.findRequiredView(source, R.id.share_view, "field 'shareView'");
    target.nextVideoLl = Utils.findRequiredViewAsType(source, R.id.next_video_ll, "field 'nextVideoLl'", LinearLayout.class);
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.next_iv = Utils.findRequiredViewAsType(source, R.id.next_iv, "field 'next_iv'", ImageView.class);
    target.resultSv = Utils.findRequiredViewAsType(source, R.id.result_sv, "field 'resultSv'", ScrollView.class);
    target.nextVideoTv = Utils.findRequiredViewAsType(source, R.id.next_video_tv, "field 'nextVideoTv'", TextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.replayTv = Utils.findRequiredViewAsType(source, R.id.replay_tv, "field 'replayTv'", TextView.class);
    // The share icon is first fetched as a plain View so that one object can serve as field,
    // stored view and click source; castView then checks that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.share_iv, "field 'share_iv' and method 'onViewClicked'");
    target.share_iv = Utils.castView(view, R.id.share_iv, "field 'share_iv'", ImageView.class);
    shareIvView = view;
    // Rapid repeat taps are debounced, and the tapped view is passed on so that onViewClicked
    // receives which icon fired.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.view_tv = Utils.findRequiredViewAsType(source, R.id.view_tv, "field 'view_tv'", TextView.class);
    // The back icon is wired the same way and reaches the same onViewClicked as the share icon.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onViewClicked'");
    target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.auto_recommend_ll = Utils.findRequiredViewAsType(source, R.id.auto_recommend_ll, "field 'auto_recommend_ll'", LinearLayout.class);
    target.view_recommend_pager = Utils.findRequiredViewAsType(source, R.id.view_recommend_pager, "field 'view_recommend_pager'", ViewPager.class);
    target.no_recommendation_data = Utils.findRequiredViewAsType(source, R.id.no_recommendation_data, "field 'no_recommendation_data'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the target and nulls the field before clearing anything, so a second unbind call
    // throws instead of running again.
    TrainingResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These lines mirror the lookups in the constructor; a field added there must also be cleared
    // here.
    target.correctTv = null;
    target.rating1Iv = null;
    target.rating2Iv = null;
    target.rating3Iv = null;
    target.rating4Iv = null;
    target.rating5Iv = null;
    target.photoIv = null;
    target.calTv = null;
    target.scoresTv = null;
    target.chartView = null;
    target.commentTv = null;
    target.shareView = null;
    target.nextVideoLl = null;
    target.countdown_iv = null;
    target.next_iv = null;
    target.resultSv = null;
    target.nextVideoTv = null;
    target.videoView = null;
    target.replayTv = null;
    target.share_iv = null;
    target.view_tv = null;
    target.back_iv = null;
    target.auto_recommend_ll = null;
    target.view_recommend_pager = null;
    target.no_recommendation_data = null;

    // The listeners capture the target, so they are removed from the views before the stored views
    // are dropped.
    shareIvView.setOnClickListener(null);
    shareIvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
  }
}
