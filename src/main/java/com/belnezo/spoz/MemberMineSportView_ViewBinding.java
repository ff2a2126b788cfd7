/*
 * Wires each annotated field of MemberMineSportView to the view with the matching id in its
 * inflated layout, and is the binding that ButterKnife.bind(this) in init relies on. The
 * constructor looks up all 24 required views by id and type, and unbind clears them together with
 * the stored target. Binding must happen after the layout is inflated into the target, because the
 * lookups search that view tree.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnezo.spoz.view.SeekArc;

public class MemberMineSportView_ViewBinding implements Unbinder {
  /**
   * Held only so unbind knows which instance to clear; null after unbinding.
   */
  private MemberMineSportView target;

  /**
   * Uses the target itself as the search root, which works because MemberMineSportView inflates
   * its layout into itself.
   */
  public MemberMineSportView_ViewBinding(MemberMineSportView target) {
    this(target, target);
  }

  public MemberMineSportView_ViewBinding(MemberMineSportView target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent or the view has another type, and the quoted
    // field name goes into that error message.
    target.seekArc = Utils.findRequiredViewAsType(source, R.id.seekArc, "field 'seekArc'", SeekArc.class);
    target.today_encourage = Utils.findRequiredViewAsType(source, R.id.today_encourage, "field 'today_encourage'", TextView.class);
    target.week7 = Utils.findRequiredViewAsType(source, R.id.week_7, "field 'week7'", TextView.class);
    target.week6 = Utils.findRequiredViewAsType(source, R.id.week_6, "field 'week6'", TextView.class);
    target.week5 = Utils.findRequiredViewAsType(source, R.id.week_5, "field 'week5'", TextView.class);
    target.week4 = Utils.findRequiredViewAsType(source, R.id.week_4, "field 'week4'", TextView.class);
    target.week3 = Utils.findRequiredViewAsType(source, R.id.week_3, "field 'week3'", TextView.class);
    target.week2 = Utils.findRequiredViewAsType(source, R.id.week_2, "field 'week2'", TextView.class);
    target.week1 = Utils.findRequiredViewAsType(source, R.id.week_1, "field 'week1'", TextView.class);
    target.Auto_recommend_ll = Utils.findRequiredViewAsType(source, R.id.Auto_recommendation_ll, "field 'Auto_recommend_ll'", LinearLayout.class);
    target.today_cal_tv = Utils.findRequiredViewAsType(source, R.id.today_cal_tv, "field 'today_cal_tv'", TextView.class);
    target.today_week_tv = Utils.findRequiredViewAsType(source, R.id.today_week_tv, "field 'today_week_tv'", TextView.class);
    target.today_week_state_tv = Utils.findRequiredViewAsType(source, R.id.today_week_state_tv, "field 'today_week_state_tv'", TextView.class);
    target.today_avg_cal_tv = Utils.findRequiredViewAsType(source, R.id.today_avg_cal_tv, "field 'today_avg_cal_tv'", TextView.class);
    target.today_goal_tv = Utils.findRequiredViewAsType(source, R.id.today_goal_tv, "field 'today_goal_tv'", TextView.class);
    target.week_goal_tv = Utils.findRequiredViewAsType(source, R.id.week_goal_tv, "field 'week_goal_tv'", TextView.class);
    target.video_pager = Utils.findRequiredViewAsType(source, R.id.video_pager, "field 'video_pager'", ViewPager.class);
    target.no_recommendation_data = Utils.findRequiredViewAsType(source, R.id.no_recommendation_data, "field 'no_recommendation_data'", TextView.class);
    target.weekBurnCal = Utils.findRequiredViewAsType(source, R.id.weekBurnCal, "field 'weekBurnCal'", TextView.class);
    target.lastWeekBurnCal = Utils.findRequiredViewAsType(source, R.id.lastWeekBurnCal, "field 'lastWeekBurnCal'", TextView.class);
    target.textCompareToday = Utils.findRequiredViewAsType(source, R.id.textCompareToday, "field 'textCompareToday'", TextView.class);
    target.textCompareTodayState = Utils.findRequiredViewAsType(source, R.id.textCompareTodayState, "field 'textCompareTodayState'", TextView.class);
    target.textLastWeekCompare = Utils.findRequiredViewAsType(source, R.id.textLastWeekCompare, "field 'textLastWeekCompare'", TextView.class);
    target.textLastWeekCompareState = Utils.findRequiredViewAsType(source, R.id.textLastWeekCompareState, "field 'textLastWeekCompareState'", TextView.class);
  }

  @Override
  public void unbind() {
    MemberMineSportView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point any use of these fields in MemberMineSportView, such as setData or
    // initSeek, would hit null.
    target.seekArc = null;
    target.today_encourage = null;
    target.week7 = null;
    target.week6 = null;
    target.week5 = null;
    target.week4 = null;
    target.week3 = null;
    target.week2 = null;
    target.week1 = null;
    target.Auto_recommend_ll = null;
    target.today_cal_tv = null;
    target.today_week_tv = null;
    target.today_week_state_tv = null;
    target.today_avg_cal_tv = null;
    target.today_goal_tv = null;
    target.week_goal_tv = null;
    target.video_pager = null;
    target.no_recommendation_data = null;
    target.weekBurnCal = null;
    target.lastWeekBurnCal = null;
    target.textCompareToday = null;
    target.textCompareTodayState = null;
    target.textLastWeekCompare = null;
    target.textLastWeekCompareState = null;
  }
}
