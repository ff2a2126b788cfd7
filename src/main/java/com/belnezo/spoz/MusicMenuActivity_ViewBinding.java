/*
 * Looks up MusicMenuActivity's layout views by id and stores them in the activity's fields, and
 * also copies a string resource into textDetectVideoFail. No click listeners are attached, so
 * besides target no view references are kept here. Each lookup throws when its id is missing or
 * has the wrong type. unbind nulls the view fields and throws if it is called a second time.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MusicMenuActivity_ViewBinding implements Unbinder {
  private MusicMenuActivity target;

  public MusicMenuActivity_ViewBinding(MusicMenuActivity target) {
    // The decor view is used as the search root, so the activity's content view must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MusicMenuActivity_ViewBinding(MusicMenuActivity target, View source) {
    this.target = target;

    // The order of these lookups does not matter: each reads a different id from the same source
    // tree.
    target.menuIv = Utils.findRequiredViewAsType(source, R.id.menu_iv, "field 'menuIv'", ImageView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.last = Utils.findRequiredViewAsType(source, R.id.last, "field 'last'", ImageView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", ImageView.class);
    target.refreshLl = Utils.findRequiredViewAsType(source, R.id.refresh_ll, "field 'refreshLl'", LinearLayout.class);
    target.progressBarLl = Utils.findRequiredViewAsType(source, R.id.progressBar_ll, "field 'progressBarLl'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBarTv = Utils.findRequiredViewAsType(source, R.id.progressBar_tv, "field 'progressBarTv'", TextView.class);
    target.progressSchedule = Utils.findRequiredViewAsType(source, R.id.progressSchedule, "field 'progressSchedule'", TextView.class);
    target.menuExit = Utils.findRequiredViewAsType(source, R.id.menu_exit, "field 'menuExit'", TextView.class);
    // This reads a string resource, not a view, through the source view's context.
    target.textDetectVideoFail = source.getContext().getResources().getString(R.string.downloading2);
  }

  @Override
  public void unbind() {
    MusicMenuActivity target = this.target;
    // target doubles as the bound flag: it is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuIv = null;
    target.drawerLayout = null;
    target.mViewPager = null;
    target.last = null;
    target.next = null;
    target.refreshLl = null;
    target.progressBarLl = null;
    target.progressBar = null;
    target.progressBarTv = null;
    target.progressSchedule = null;
    target.menuExit = null;
  }
}
