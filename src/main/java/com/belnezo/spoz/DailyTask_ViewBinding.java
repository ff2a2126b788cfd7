/*
 * Binds DailyTask's web view, progress layout, progress bar, progress text, schedule text and
 * start button by id. Start-button clicks go to onViewClicked through a DebouncingOnClickListener,
 * which drops clicks arriving in quick succession. unbind nulls all six fields and detaches that
 * listener, and a second call throws because target is already null.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnezo.spoz.view.CustomWebView;

public class DailyTask_ViewBinding implements Unbinder {
  private DailyTask target;

  private View startBtView;

  public DailyTask_ViewBinding(DailyTask target) {
    // The decor view is the root of the whole window, so every id in DailyTask's layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  public DailyTask_ViewBinding(final DailyTask target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
    target.progressBarLl = Utils.findRequiredViewAsType(source, R.id.progressBar_ll, "field 'progressBarLl'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBarTv = Utils.findRequiredViewAsType(source, R.id.progressBar_tv, "field 'progressBarTv'", TextView.class);
    target.progressSchedule = Utils.findRequiredViewAsType(source, R.id.progressSchedule, "field 'progressSchedule'", TextView.class);
    View view;
    // A single untyped lookup serves both the startBt field, after a cast checked against
    // ImageView, and the click listener.
    view = Utils.findRequiredView(source, R.id.start_bt, "field 'startBt' and method 'onViewClicked'");
    target.startBt = Utils.castView(view, R.id.start_bt, "field 'startBt'", ImageView.class);
    // The view is kept here because unbind nulls target.startBt but still has to remove the
    // listener.
    startBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DailyTask target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBarLl = null;
    target.progressBar = null;
    target.progressBarTv = null;
    target.progressSchedule = null;
    target.startBt = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    startBtView.setOnClickListener(null);
    startBtView = null;
  }
}
