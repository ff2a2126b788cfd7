/*
 * Connects a TrainingResultActivityCommunity to the views of its layout. The constructor looks up
 * each required view by id under a root view, casts it to the type of the activity field and
 * assigns it. It also wires the share and back buttons to the activity's onViewClicked through
 * debouncing listeners. Both listener-bearing views are kept here so unbind can detach them after
 * nulling the activity's fields; unbind works once and throws on a second call.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrainingResultActivityCommunity_ViewBinding implements Unbinder {
  private TrainingResultActivityCommunity target;

  private View shareIvView;

  /**
   * back_iv has a listener but no activity field, so this is the only reference to it held here.
   */
  private View backIvView;

  public TrainingResultActivityCommunity_ViewBinding(TrainingResultActivityCommunity target) {
    // The decor view is the search root, so the activity's content layout must already be set or
    // the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public TrainingResultActivityCommunity_ViewBinding(final TrainingResultActivityCommunity target,
      View source) {
    this.target = target;

    // Stored as a plain View since no cast is requested; a missing id still throws at bind time.
    target.shareView = Utils.findRequiredView(source, R.id.share_view, "field 'shareView'");
    target.replayTv = Utils.findRequiredViewAsType(source, R.id.replay_tv, "field 'replayTv'", TextView.class);
    View view;
    // Looked up once so the same view is both cast into share_iv and kept for detaching its
    // listener; onViewClicked must tell share and back apart by the clicked view's id.
    view = Utils.findRequiredView(source, R.id.share_iv, "field 'share_iv' and method 'onViewClicked'");
    target.share_iv = Utils.castView(view, R.id.share_iv, "field 'share_iv'", ImageView.class);
    shareIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.txtREngineer = Utils.findRequiredViewAsType(source, R.id.txtREngineer, "field 'txtREngineer'", TextView.class);
    target.nextVideoLl = Utils.findRequiredViewAsType(source, R.id.next_video_ll, "field 'nextVideoLl'", LinearLayout.class);
    target.next_iv = Utils.findRequiredViewAsType(source, R.id.next_iv, "field 'next_iv'", ImageView.class);
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.nextVideoTv = Utils.findRequiredViewAsType(source, R.id.next_video_tv, "field 'nextVideoTv'", TextView.class);
    target.RightPage = Utils.findRequiredViewAsType(source, R.id.RightPage, "field 'RightPage'", LinearLayout.class);
    target.LeftPage = Utils.findRequiredViewAsType(source, R.id.LeftPage, "field 'LeftPage'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TrainingResultActivityCommunity target = this.target;
    // Guards against a second unbind, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareView = null;
    target.replayTv = null;
    target.share_iv = null;
    target.mViewPager = null;
    target.txtREngineer = null;
    target.nextVideoLl = null;
    target.next_iv = null;
    target.countdown_iv = null;
    target.nextVideoTv = null;
    target.RightPage = null;
    target.LeftPage = null;

    // Detaching the listeners drops the views' references to the activity captured by the
    // anonymous listeners.
    shareIvView.setOnClickListener(null);
    shareIvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
  }
}
