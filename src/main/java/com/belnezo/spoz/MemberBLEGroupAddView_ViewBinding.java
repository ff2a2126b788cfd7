/*
 * Connects MemberBLEGroupAddView to its layout: the constructor finds the list, the name field and
 * both buttons in the source view, and fails if one is missing or of the wrong type. Taps on
 * cancel and confirm go to onViewClicked through a debouncing listener. unbind reverses this by
 * clearing the fields and detaching the listeners.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MemberBLEGroupAddView_ViewBinding implements Unbinder {
  private MemberBLEGroupAddView target;

  /**
   * Kept so unbind can detach the cancel listener; view7f090106 does the same for confirm.
   */
  private View view7f0900e6;

  private View view7f090106;

  public MemberBLEGroupAddView_ViewBinding(MemberBLEGroupAddView target) {
    // Binds against the view itself, since the layout is inflated into it.
    this(target, target);
  }

  public MemberBLEGroupAddView_ViewBinding(final MemberBLEGroupAddView target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_ble_add, "field 'recycler'", RecyclerView.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.nameEdit, "field 'nameEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancel_tv' and method 'onViewClicked'");
    target.cancel_tv = Utils.castView(view, R.id.cancel_tv, "field 'cancel_tv'", TextView.class);
    view7f0900e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_tv, "field 'confirm_tv' and method 'onViewClicked'");
    target.confirm_tv = Utils.castView(view, R.id.confirm_tv, "field 'confirm_tv'", TextView.class);
    view7f090106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MemberBLEGroupAddView target = this.target;
    // A second call to unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.nameEdit = null;
    target.cancel_tv = null;
    target.confirm_tv = null;

    view7f0900e6.setOnClickListener(null);
    view7f0900e6 = null;
    view7f090106.setOnClickListener(null);
    view7f090106 = null;
  }
}
