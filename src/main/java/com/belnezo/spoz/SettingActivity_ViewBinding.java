/*
 * Connects a SettingActivity instance to its layout. The constructor looks up each view by id
 * under a root view, stores it in the activity's fields, and gives fifteen of those views a click
 * listener that forwards to the activity's onViewClicked. The same fifteen views are also kept in
 * this object's own fields so that unbind can later detach their listeners. It also reads one
 * string resource into the activity. The constructor must finish before the activity touches any
 * bound field, and unbind may run at most once afterwards; after it, the activity's view fields
 * are all null.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Implements ButterKnife's Unbinder so the owner can release every binding through a single unbind
 * call.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set by the constructor and cleared by unbind, where null marks
   * bindings that were already released.
   */
  private SettingActivity target;

  /**
   * This and the next fourteen fields keep only the views that received a click listener, so
   * unbind can remove those listeners; views bound without a listener are not kept here.
   */
  private View normalTvView;
  private View hardTvView;
  private View superHardTvView;
  private View backIvView;
  private View alarmTimeTvView;
  private View sec5TvView;
  private View sec10TvView;
  private View sec15TvView;
  private View secCloseTvView;
  private View courseModeTvView;
  private View communityTvView;
  private View daycareTvView;
  private View longcareTvView;
  private View courseModeCloseTvView;
  private View btnDownloadView;

  /**
   * Uses the window's decor view as the lookup root, so it must be called after the activity's
   * content view is set, otherwise the required lookups below fail.
   */
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds the fields in a fixed sequence; if any id is missing from source or has the wrong type,
   * ButterKnife's Utils throws IllegalStateException and the remaining fields stay unassigned. The
   * quoted descriptions only feed those exception messages. Source may be any view whose subtree
   * holds all these ids.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // Views that need no listener are found and cast in one step with findRequiredViewAsType.
    target.liveSw = Utils.findRequiredViewAsType(source, R.id.live_sw, "field 'liveSw'", Switch.class);
    target.unitSw = Utils.findRequiredViewAsType(source, R.id.lmperial_unit_sw, "field 'unitSw'", Switch.class);
    // Scratch variable reused for each clickable view: it holds the raw lookup result so the same
    // view can be cast into the activity field, kept in a listener field, and given its listener.
    View view;
    // Two-step pattern for clickable views: findRequiredView fails if the id is absent, then
    // castView fails if the view is not a TextView, so the listener is attached only after both
    // steps succeed.
    view = Utils.findRequiredView(source, R.id.normal_tv, "field 'normalTv' and method 'onViewClicked'");
    target.normalTv = Utils.castView(view, R.id.normal_tv, "field 'normalTv'", TextView.class);
    normalTvView = view;
    // DebouncingOnClickListener ignores further clicks that arrive before it re-enables itself, so
    // a quick double tap reaches onViewClicked once; each of the fifteen listeners here behaves
    // this way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Every listener passes the clicked view itself, so onViewClicked has to tell the fifteen
        // sources apart by that view, for example by its id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.hard_tv, "field 'hardTv' and method 'onViewClicked'");
    target.hardTv = Utils.castView(view, R.id.hard_tv, "field 'hardTv'", TextView.class);
    hardTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.s_hard_tv, "field 'superHardTv' and method 'onViewClicked'");
    target.superHardTv = Utils.castView(view, R.id.s_hard_tv, "field 'superHardTv'", TextView.class);
    superHardTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Among these plain lookups the order matters only for which missing view gets reported,
    // because the first failing lookup throws and stops binding.
    target.levelDescTv = Utils.findRequiredViewAsType(source, R.id.level_desc_tv, "field 'levelDescTv'", TextView.class);
    target.activateBt = Utils.findRequiredViewAsType(source, R.id.activate_bt, "field 'activateBt'", Button.class);
    target.progressBarLl = Utils.findRequiredViewAsType(source, R.id.progressBar_ll, "field 'progressBarLl'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBarTv = Utils.findRequiredViewAsType(source, R.id.progressBar_tv, "field 'progressBarTv'", TextView.class);
    target.progressSchedule = Utils.findRequiredViewAsType(source, R.id.progressSchedule, "field 'progressSchedule'", TextView.class);
    target.screen_state = Utils.findRequiredViewAsType(source, R.id.screen_state, "field 'screen_state'", TextView.class);
    target.full_screen_sw = Utils.findRequiredViewAsType(source, R.id.full_screen_sw, "field 'full_screen_sw'", Switch.class);
    target.live_im = Utils.findRequiredViewAsType(source, R.id.live_im, "field 'live_im'", ImageView.class);
    target.live_tv = Utils.findRequiredViewAsType(source, R.id.live_tv, "field 'live_tv'", TextView.class);
    target.level_im = Utils.findRequiredViewAsType(source, R.id.level_im, "field 'level_im'", ImageView.class);
    target.level_tv = Utils.findRequiredViewAsType(source, R.id.level_tv, "field 'level_tv'", TextView.class);
    target.unit_im = Utils.findRequiredViewAsType(source, R.id.unit_im, "field 'unit_im'", ImageView.class);
    target.lmperial_unit_tv = Utils.findRequiredViewAsType(source, R.id.lmperial_unit_tv, "field 'lmperial_unit_tv'", TextView.class);
    target.full_screen_im = Utils.findRequiredViewAsType(source, R.id.full_screen_im, "field 'full_screen_im'", ImageView.class);
    target.full_screen_tv = Utils.findRequiredViewAsType(source, R.id.full_screen_tv, "field 'full_screen_tv'", TextView.class);
    // The back image is bound as an ImageView but uses the same click path as the text views, so
    // it also reaches onViewClicked.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onViewClicked'");
    target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.live_ll = Utils.findRequiredViewAsType(source, R.id.live_ll, "field 'live_ll'", LinearLayout.class);
    target.level_ll = Utils.findRequiredViewAsType(source, R.id.level_ll, "field 'level_ll'", LinearLayout.class);
    target.unit_ll = Utils.findRequiredViewAsType(source, R.id.unit_ll, "field 'unit_ll'", LinearLayout.class);
    target.full_screen_ll = Utils.findRequiredViewAsType(source, R.id.full_screen_ll, "field 'full_screen_ll'", LinearLayout.class);
    target.alarm_ll = Utils.findRequiredViewAsType(source, R.id.alarm_ll, "field 'alarm_ll'", LinearLayout.class);
    target.alarm_im = Utils.findRequiredViewAsType(source, R.id.alarm_im, "field 'alarm_im'", ImageView.class);
    target.alarm_tv = Utils.findRequiredViewAsType(source, R.id.alarm_tv, "field 'alarm_tv'", TextView.class);
    // alarm_time_tv is both stored and clickable, while alarm_state and alarm_sw next to it get no
    // listener here, so any reaction to that switch has to be set up by the activity itself.
    view = Utils.findRequiredView(source, R.id.alarm_time_tv, "field 'alarm_time_tv' and method 'onViewClicked'");
    target.alarm_time_tv = Utils.castView(view, R.id.alarm_time_tv, "field 'alarm_time_tv'", TextView.class);
    alarmTimeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.alarm_state = Utils.findRequiredViewAsType(source, R.id.alarm_state, "field 'alarm_state'", TextView.class);
    target.alarm_sw = Utils.findRequiredViewAsType(source, R.id.alarm_sw, "field 'alarm_sw'", Switch.class);
    target.course_auto_ll = Utils.findRequiredViewAsType(source, R.id.course_auto_ll, "field 'course_auto_ll'", LinearLayout.class);
    target.course_auto_im = Utils.findRequiredViewAsType(source, R.id.course_auto_im, "field 'course_auto_im'", ImageView.class);
    target.course_auto_tv = Utils.findRequiredViewAsType(source, R.id.course_auto_tv, "field 'course_auto_tv'", TextView.class);
    // The four sec_* views each get their own listener object, yet all of them land in the same
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.sec_5_tv, "field 'sec_5_tv' and method 'onViewClicked'");
    target.sec_5_tv = Utils.castView(view, R.id.sec_5_tv, "field 'sec_5_tv'", TextView.class);
    sec5TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sec_10_tv, "field 'sec_10_tv' and method 'onViewClicked'");
    target.sec_10_tv = Utils.castView(view, R.id.sec_10_tv, "field 'sec_10_tv'", TextView.class);
    sec10TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sec_15_tv, "field 'sec_15_tv' and method 'onViewClicked'");
    target.sec_15_tv = Utils.castView(view, R.id.sec_15_tv, "field 'sec_15_tv'", TextView.class);
    sec15TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sec_close_tv, "field 'sec_close_tv' and method 'onViewClicked'");
    target.sec_close_tv = Utils.castView(view, R.id.sec_close_tv, "field 'sec_close_tv'", TextView.class);
    secCloseTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.course_mode_ll = Utils.findRequiredViewAsType(source, R.id.course_mode_ll, "field 'course_mode_ll'", LinearLayout.class);
    target.course_mode_im = Utils.findRequiredViewAsType(source, R.id.course_mode_im, "field 'course_mode_im'", ImageView.class);
    // course_mode_ll and course_mode_im are bound without listeners, so within that group only the
    // text views from here on react to clicks through this binding.
    view = Utils.findRequiredView(source, R.id.course_mode_tv, "field 'course_mode_tv' and method 'onViewClicked'");
    target.course_mode_tv = Utils.castView(view, R.id.course_mode_tv, "field 'course_mode_tv'", TextView.class);
    courseModeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.community_tv, "field 'community_tv' and method 'onViewClicked'");
    target.community_tv = Utils.castView(view, R.id.community_tv, "field 'community_tv'", TextView.class);
    communityTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.daycare_tv, "field 'daycare_tv' and method 'onViewClicked'");
    target.daycare_tv = Utils.castView(view, R.id.daycare_tv, "field 'daycare_tv'", TextView.class);
    daycareTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.longcare_tv, "field 'longcare_tv' and method 'onViewClicked'");
    target.longcare_tv = Utils.castView(view, R.id.longcare_tv, "field 'longcare_tv'", TextView.class);
    longcareTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.course_mode_close_tv, "field 'course_mode_close_tv' and method 'onViewClicked'");
    target.course_mode_close_tv = Utils.castView(view, R.id.course_mode_close_tv, "field 'course_mode_close_tv'", TextView.class);
    courseModeCloseTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.dynamic_group_ll = Utils.findRequiredViewAsType(source, R.id.dynamic_group_ll, "field 'dynamic_group_ll'", LinearLayout.class);
    target.dynamic_group_im = Utils.findRequiredViewAsType(source, R.id.dynamic_group_im, "field 'dynamic_group_im'", ImageView.class);
    target.dynamic_group_tv = Utils.findRequiredViewAsType(source, R.id.dynamic_group_tv, "field 'dynamic_group_tv'", TextView.class);
    target.dynamic_group_state = Utils.findRequiredViewAsType(source, R.id.dynamic_group_state, "field 'dynamic_group_state'", TextView.class);
    target.dynamic_group_sw = Utils.findRequiredViewAsType(source, R.id.dynamic_group_sw, "field 'dynamic_group_sw'", Switch.class);
    target.resource_release_bt = Utils.findRequiredViewAsType(source, R.id.resource_release_bt, "field 'resource_release_bt'", Button.class);
    target.detect_toast_ll = Utils.findRequiredViewAsType(source, R.id.detect_toast_ll, "field 'detect_toast_ll'", LinearLayout.class);
    target.detect_toast_im = Utils.findRequiredViewAsType(source, R.id.detect_toast_im, "field 'detect_toast_im'", ImageView.class);
    target.detect_toast_tv = Utils.findRequiredViewAsType(source, R.id.detect_toast_tv, "field 'detect_toast_tv'", TextView.class);
    target.detect_toast_state = Utils.findRequiredViewAsType(source, R.id.detect_toast_state, "field 'detect_toast_state'", TextView.class);
    target.detect_toast_sw = Utils.findRequiredViewAsType(source, R.id.detect_toast_sw, "field 'detect_toast_sw'", Switch.class);
    target.download_video_ll = Utils.findRequiredViewAsType(source, R.id.download_video_ll, "field 'download_video_ll'", LinearLayout.class);
    target.download_video_im = Utils.findRequiredViewAsType(source, R.id.download_video_im, "field 'download_video_im'", ImageView.class);
    target.download_video_tv = Utils.findRequiredViewAsType(source, R.id.download_video_tv, "field 'download_video_tv'", TextView.class);
    // btnDownload is the only Button given a listener here; activateBt and resource_release_bt are
    // bound without one.
    view = Utils.findRequiredView(source, R.id.btnDownload, "field 'btnDownload' and method 'onViewClicked'");
    target.btnDownload = Utils.castView(view, R.id.btnDownload, "field 'btnDownload'", Button.class);
    btnDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.upload_data_size = Utils.findRequiredViewAsType(source, R.id.upload_data_size, "field 'upload_data_size'", TextView.class);

    // Resources are resolved through the context of source, so the string follows the
    // configuration of the view hierarchy being bound.
    Context context = source.getContext();
    // Read once during binding. unbind does not clear this String, so it stays on the activity
    // after unbind.
    target.textDetectVideoFail = context.getResources().getString(R.string.textDetectVideoFail);
  }

  /**
   * Releases the bindings by clearing the activity's view fields, then removing each stored
   * listener and dropping the stored views. A second call throws IllegalStateException because
   * target is already null.
   */
  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so a repeated call fails at the check above even if a later
    // step throws.
    this.target = null;

    // Nulls every view field the constructor set, so the activity no longer holds these views
    // after unbind.
    target.liveSw = null;
    target.unitSw = null;
    target.normalTv = null;
    target.hardTv = null;
    target.superHardTv = null;
    target.levelDescTv = null;
    target.activateBt = null;
    target.progressBarLl = null;
    target.progressBar = null;
    target.progressBarTv = null;
    target.progressSchedule = null;
    target.screen_state = null;
    target.full_screen_sw = null;
    target.live_im = null;
    target.live_tv = null;
    target.level_im = null;
    target.level_tv = null;
    target.unit_im = null;
    target.lmperial_unit_tv = null;
    target.full_screen_im = null;
    target.full_screen_tv = null;
    target.back_iv = null;
    target.live_ll = null;
    target.level_ll = null;
    target.unit_ll = null;
    target.full_screen_ll = null;
    target.alarm_ll = null;
    target.alarm_im = null;
    target.alarm_tv = null;
    target.alarm_time_tv = null;
    target.alarm_state = null;
    target.alarm_sw = null;
    target.course_auto_ll = null;
    target.course_auto_im = null;
    target.course_auto_tv = null;
    target.sec_5_tv = null;
    target.sec_10_tv = null;
    target.sec_15_tv = null;
    target.sec_close_tv = null;
    target.course_mode_ll = null;
    target.course_mode_im = null;
    target.course_mode_tv = null;
    target.community_tv = null;
    target.daycare_tv = null;
    target.longcare_tv = null;
    target.course_mode_close_tv = null;
    target.dynamic_group_ll = null;
    target.dynamic_group_im = null;
    target.dynamic_group_tv = null;
    target.dynamic_group_state = null;
    target.dynamic_group_sw = null;
    target.resource_release_bt = null;
    target.detect_toast_ll = null;
    target.detect_toast_im = null;
    target.detect_toast_tv = null;
    target.detect_toast_state = null;
    target.detect_toast_sw = null;
    target.download_video_ll = null;
    target.download_video_im = null;
    target.download_video_tv = null;
    target.btnDownload = null;
    target.upload_data_size = null;

    // Detaching matters because each listener captures target, so without it the views would keep
    // a path back to the activity. None of these fields is null here, because the constructor
    // assigns all of them before it can return.
    normalTvView.setOnClickListener(null);
    normalTvView = null;
    hardTvView.setOnClickListener(null);
    hardTvView = null;
    superHardTvView.setOnClickListener(null);
    superHardTvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
    alarmTimeTvView.setOnClickListener(null);
    alarmTimeTvView = null;
    sec5TvView.setOnClickListener(null);
    sec5TvView = null;
    sec10TvView.setOnClickListener(null);
    sec10TvView = null;
    sec15TvView.setOnClickListener(null);
    sec15TvView = null;
    secCloseTvView.setOnClickListener(null);
    secCloseTvView = null;
    courseModeTvView.setOnClickListener(null);
    courseModeTvView = null;
    communityTvView.setOnClickListener(null);
    communityTvView = null;
    daycareTvView.setOnClickListener(null);
    daycareTvView = null;
    longcareTvView.setOnClickListener(null);
    longcareTvView = null;
    courseModeCloseTvView.setOnClickListener(null);
    courseModeCloseTvView = null;
    btnDownloadView.setOnClickListener(null);
    btnDownloadView = null;
  }
}
