/*
 * Connects TopicMenuActivity's view fields to the views of a layout and sends clicks on five of
 * them to the activity's onViewClicked. The constructor looks up each view by id, casts it to the
 * field's type and assigns it; for the clickable ones it also keeps its own reference and attaches
 * a debouncing click listener. unbind reverses this by clearing the activity's fields and
 * detaching those listeners, and it works only once per binding. A lookup fails with an exception
 * naming the field when the layout lacks a required view.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TopicMenuActivity_ViewBinding implements Unbinder {
  private TopicMenuActivity target;

  /**
   * Clickable views are kept here, apart from the activity's fields, so unbind can still detach
   * their listeners after the fields are nulled.
   */
  private View view7f0a00c9;

  private View view7f0a00e4;

  private View view7f0a00d1;

  private View view7f0a00c6;

  private View view7f0a00bf;

  public TopicMenuActivity_ViewBinding(TopicMenuActivity target) {
    // With no explicit root the window's decor view is searched, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is made against source, and the local variable view is reused for each clickable
   * view in turn.
   */
  public TopicMenuActivity_ViewBinding(final TopicMenuActivity target, View source) {
    this.target = target;

    View view;
    target.menuIv = Utils.findRequiredViewAsType(source, R.id.menu_iv, "field 'menuIv'", ImageView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.calcSizeRl = Utils.findRequiredViewAsType(source, R.id.calc_size_rl, "field 'calcSizeRl'", RelativeLayout.class);
    target.refreshLl = Utils.findRequiredViewAsType(source, R.id.refresh_ll, "field 'refreshLl'", LinearLayout.class);
    target.progressBarLl = Utils.findRequiredViewAsType(source, R.id.progressBar_ll, "field 'progressBarLl'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBarTv = Utils.findRequiredViewAsType(source, R.id.progressBar_tv, "field 'progressBarTv'", TextView.class);
    target.progressSchedule = Utils.findRequiredViewAsType(source, R.id.progressSchedule, "field 'progressSchedule'", TextView.class);
    target.coursesHotKeyLL = Utils.findRequiredViewAsType(source, R.id.coursesHotKeyLL, "field 'coursesHotKeyLL'", LinearLayout.class);
    // For clickable views the untyped view is found first so the same object can be cast, stored
    // and given a listener; the description text names both the field and the method for the error
    // message.
    view = Utils.findRequiredView(source, R.id.txtCoursesHotKey, "field 'txtCoursesHotKey' and method 'onViewClicked'");
    target.txtCoursesHotKey = Utils.castView(view, R.id.txtCoursesHotKey, "field 'txtCoursesHotKey'", TextView.class);
    view7f0a00c9 = view;
    // The debouncing listener drops clicks that follow an earlier one too quickly; each accepted
    // click passes the clicked view, so onViewClicked can tell the five sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCoursesHotKey, "field 'btnCoursesHotKey' and method 'onViewClicked'");
    target.btnCoursesHotKey = Utils.castView(view, R.id.btnCoursesHotKey, "field 'btnCoursesHotKey'", Button.class);
    view7f0a00e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.temporaryGroup, "field 'temporaryGroup' and method 'onViewClicked'");
    target.temporaryGroup = Utils.castView(view, R.id.temporaryGroup, "field 'temporaryGroup'", TextView.class);
    view7f0a00d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound without a listener; only the five views held in the view fields get click handling.
    target.coursesHotKeyRL = Utils.findRequiredViewAsType(source, R.id.coursesHotKeyRL, "field 'coursesHotKeyRL'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnCoursesExercise, "field 'btnCoursesExercise' and method 'onViewClicked'");
    target.btnCoursesExercise = Utils.castView(view, R.id.btnCoursesExercise, "field 'btnCoursesExercise'", Button.class);
    view7f0a00c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCoursesBrain, "field 'btnCoursesBrain' and method 'onViewClicked'");
    target.btnCoursesBrain = Utils.castView(view, R.id.btnCoursesBrain, "field 'btnCoursesBrain'", Button.class);
    view7f0a00bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TopicMenuActivity target = this.target;
    // A second unbind fails here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later call sees null and fails the check above.
    this.target = null;

    // Nulling the fields stops the activity from holding on to views after unbinding.
    target.menuIv = null;
    target.drawerLayout = null;
    target.calcSizeRl = null;
    target.refreshLl = null;
    target.progressBarLl = null;
    target.progressBar = null;
    target.progressBarTv = null;
    target.progressSchedule = null;
    target.coursesHotKeyLL = null;
    target.txtCoursesHotKey = null;
    target.btnCoursesHotKey = null;
    target.temporaryGroup = null;
    target.coursesHotKeyRL = null;
    target.btnCoursesExercise = null;
    target.btnCoursesBrain = null;

    // Removing each listener breaks its reference back to the activity, and the stored view is
    // then released.
    view7f0a00c9.setOnClickListener(null);
    view7f0a00c9 = null;
    view7f0a00e4.setOnClickListener(null);
    view7f0a00e4 = null;
    view7f0a00d1.setOnClickListener(null);
    view7f0a00d1 = null;
    view7f0a00c6.setOnClickListener(null);
    view7f0a00c6 = null;
    view7f0a00bf.setOnClickListener(null);
    view7f0a00bf = null;
  }
}
