/*
 * Binds MineDetectActivity's layout views into its fields, routes clicks on ten of them to the
 * activity's single onClick method, and undoes all of it in unbind. The constructor looks up each
 * id in the source view tree with Utils.findRequiredView or findRequiredViewAsType, which throws
 * when a view is absent or has the wrong type, so the layout must contain every listed id. For
 * each clickable view it also keeps the view in a private field so unbind can detach its listener
 * later. A string resource is copied into the activity as well. unbind may be called only once,
 * because it clears target.
 */
package com.belnezo.spoz;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MineDetectActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bindings. unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private MineDetectActivity target;

  /**
   * Each view field like this one holds one clickable view so unbind can remove its listener. The
   * activity never sees these fields.
   */
  private View view7f090076;

  private View view7f09036f;

  private View view7f0900cf;

  private View view7f0900d7;

  private View view7f0900ce;

  private View view7f0900d4;

  private View view7f0900d3;

  private View view7f0900cb;

  private View view7f0900d1;

  private View view7f0900d0;

  public MineDetectActivity_ViewBinding(MineDetectActivity target) {
    // Activity shortcut: the window's decor view becomes the root searched for every id, so this
    // must run after setContentView has attached the layout.
    this(target, target.getWindow().getDecorView());
  }

  public MineDetectActivity_ViewBinding(final MineDetectActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description is used only in the exception message when the id is missing or
    // mistyped.
    view = Utils.findRequiredView(source, R.id.back_iv_md, "field 'back_iv_md' and method 'onClick'");
    target.back_iv_md = Utils.castView(view, R.id.back_iv_md, "field 'back_iv_md'", ImageView.class);
    view7f090076 = view;
    // DebouncingOnClickListener ignores repeat clicks until it re-enables itself on the main
    // thread, then calls doClick. All ten listeners forward to the same target.onClick, which must
    // tell the buttons apart by the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_iv_md, "field 'share_iv_md' and method 'onClick'");
    target.share_iv_md = Utils.castView(view, R.id.share_iv_md, "field 'share_iv_md'", ImageView.class);
    view7f09036f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLeftHandDetect, "field 'btnLeftHandDetect' and method 'onClick'");
    target.btnLeftHandDetect = Utils.castView(view, R.id.btnLeftHandDetect, "field 'btnLeftHandDetect'", Button.class);
    view7f0900cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnWaistDetect, "field 'btnWaistDetect' and method 'onClick'");
    target.btnWaistDetect = Utils.castView(view, R.id.btnWaistDetect, "field 'btnWaistDetect'", Button.class);
    view7f0900d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLeftFootDetect, "field 'btnLeftFootDetect' and method 'onClick'");
    target.btnLeftFootDetect = Utils.castView(view, R.id.btnLeftFootDetect, "field 'btnLeftFootDetect'", Button.class);
    view7f0900ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRightHandDetect, "field 'btnRightHandDetect' and method 'onClick'");
    target.btnRightHandDetect = Utils.castView(view, R.id.btnRightHandDetect, "field 'btnRightHandDetect'", Button.class);
    view7f0900d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRightFootDetect, "field 'btnRightFootDetect' and method 'onClick'");
    target.btnRightFootDetect = Utils.castView(view, R.id.btnRightFootDetect, "field 'btnRightFootDetect'", Button.class);
    view7f0900d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGoDetectReport, "field 'btnGoDetectReport' and method 'onClick'");
    target.btnGoDetectReport = Utils.castView(view, R.id.btnGoDetectReport, "field 'btnGoDetectReport'", Button.class);
    view7f0900cb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Display-only views are bound without listeners, so no private view field is kept for them.
    target.wExpertReport = Utils.findRequiredViewAsType(source, R.id.detectResultWeb, "field 'wExpertReport'", WebView.class);
    target.progressBarLl = Utils.findRequiredViewAsType(source, R.id.progressBar_ll, "field 'progressBarLl'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBarTv = Utils.findRequiredViewAsType(source, R.id.progressBar_tv, "field 'progressBarTv'", TextView.class);
    target.progressSchedule = Utils.findRequiredViewAsType(source, R.id.progressSchedule, "field 'progressSchedule'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    // The two retry buttons are bound after the display views but behave like the earlier buttons:
    // a field on the activity, a kept view and a forwarding listener.
    view = Utils.findRequiredView(source, R.id.btnReUploadDetect, "field 'btnReUploadDetect' and method 'onClick'");
    target.btnReUploadDetect = Utils.castView(view, R.id.btnReUploadDetect, "field 'btnReUploadDetect'", Button.class);
    view7f0900d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReDownloadVideo, "field 'btnReDownloadVideo' and method 'onClick'");
    target.btnReDownloadVideo = Utils.castView(view, R.id.btnReDownloadVideo, "field 'btnReDownloadVideo'", Button.class);
    view7f0900d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.txtDetectIntroduce = Utils.findRequiredViewAsType(source, R.id.txtDetectIntroduce, "field 'txtDetectIntroduce'", TextView.class);
    // This is not a view but a string resource, read through the source view's context and stored
    // on the activity.
    target.textDetectVideoFail = source.getContext().getResources().getString(R.string.downloading2);
  }

  @Override
  public void unbind() {
    MineDetectActivity target = this.target;
    // A second unbind throws here, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields releases its references to the views of the discarded layout.
    target.back_iv_md = null;
    target.share_iv_md = null;
    target.btnLeftHandDetect = null;
    target.btnWaistDetect = null;
    target.btnLeftFootDetect = null;
    target.btnRightHandDetect = null;
    target.btnRightFootDetect = null;
    target.btnGoDetectReport = null;
    target.wExpertReport = null;
    target.progressBarLl = null;
    target.progressBar = null;
    target.progressBarTv = null;
    target.progressSchedule = null;
    target.userName = null;
    target.btnReUploadDetect = null;
    target.btnReDownloadVideo = null;
    target.txtDetectIntroduce = null;

    // Removing the listeners matters because each anonymous listener holds the activity. Without
    // this, the views would keep the activity reachable after unbind.
    view7f090076.setOnClickListener(null);
    view7f090076 = null;
    view7f09036f.setOnClickListener(null);
    view7f09036f = null;
    view7f0900cf.setOnClickListener(null);
    view7f0900cf = null;
    view7f0900d7.setOnClickListener(null);
    view7f0900d7 = null;
    view7f0900ce.setOnClickListener(null);
    view7f0900ce = null;
    view7f0900d4.setOnClickListener(null);
    view7f0900d4 = null;
    view7f0900d3.setOnClickListener(null);
    view7f0900d3 = null;
    view7f0900cb.setOnClickListener(null);
    view7f0900cb = null;
    view7f0900d1.setOnClickListener(null);
    view7f0900d1 = null;
    view7f0900d0.setOnClickListener(null);
    view7f0900d0 = null;
  }
}
