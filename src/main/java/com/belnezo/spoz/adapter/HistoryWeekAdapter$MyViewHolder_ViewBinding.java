/*
 * Binds each view field of a HistoryWeekAdapter.MyViewHolder to the view with the matching id
 * inside one item view, then clears those fields again on unbind. The constructor looks up every
 * id under source with Utils.findRequiredViewAsType, which casts the found view to the class
 * given. The quoted field name is the text used in ButterKnife's error when an id is absent.
 * Unbind nulls the same nine fields and drops the holder reference, so each binding can be
 * released once.
 */
package com.belnezo.spoz.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnezo.spoz.R;

public class HistoryWeekAdapter$MyViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; it becomes null after unbind, which is how a second unbind is
   * detected.
   */
  private HistoryWeekAdapter.MyViewHolder target;

  @UiThread
  public HistoryWeekAdapter$MyViewHolder_ViewBinding(HistoryWeekAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.week_history_ll = Utils.findRequiredViewAsType(source, R.id.week_history_ll, "field 'week_history_ll'", LinearLayout.class);
    target.time_tv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'time_tv'", TextView.class);
    target.sport_day = Utils.findRequiredViewAsType(source, R.id.sport_day_tv, "field 'sport_day'", TextView.class);
    target.reach_rate = Utils.findRequiredViewAsType(source, R.id.reach_rate_tv, "field 'reach_rate'", TextView.class);
    target.week_goal_cal = Utils.findRequiredViewAsType(source, R.id.week_goal_cal_tv, "field 'week_goal_cal'", TextView.class);
    target.is_reach_cal = Utils.findRequiredViewAsType(source, R.id.is_reach_cal_tv, "field 'is_reach_cal'", TextView.class);
    target.week_goal_pb = Utils.findRequiredViewAsType(source, R.id.week_goal_pb, "field 'week_goal_pb'", ProgressBar.class);
    target.is_reach_pb = Utils.findRequiredViewAsType(source, R.id.is_reach_pb, "field 'is_reach_pb'", ProgressBar.class);
    target.finish_tv = Utils.findRequiredViewAsType(source, R.id.finish_tv, "field 'finish_tv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryWeekAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled so that any later call stops at the guard above.
    this.target = null;

    target.week_history_ll = null;
    target.time_tv = null;
    target.sport_day = null;
    target.reach_rate = null;
    target.week_goal_cal = null;
    target.is_reach_cal = null;
    target.week_goal_pb = null;
    target.is_reach_pb = null;
    target.finish_tv = null;
  }
}
