/*
 * Binds a SpozBillingActivity to its layout the same way as the other billing binding. buyOne,
 * buySix and buyTwelve are plain lookups, and QRCode also forwards debounced clicks to
 * onViewClicked. Any missing or wrongly typed id makes the constructor throw
 * IllegalStateException.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SpozBillingActivity_ViewBinding implements Unbinder {
  private SpozBillingActivity target;

  private View qrCodeView;

  /**
   * Needs the activity's content view already in place, since lookups start at the decor view.
   */
  public SpozBillingActivity_ViewBinding(SpozBillingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SpozBillingActivity_ViewBinding(final SpozBillingActivity target, View source) {
    this.target = target;

    target.buyOne = Utils.findRequiredViewAsType(source, R.id.buyOne, "field 'buyOne'", TextView.class);
    target.buySix = Utils.findRequiredViewAsType(source, R.id.buySix, "field 'buySix'", TextView.class);
    target.buyTwelve = Utils.findRequiredViewAsType(source, R.id.buyTwelve, "field 'buyTwelve'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.QRCode, "field 'QRCode' and method 'onViewClicked'");
    target.QRCode = Utils.castView(view, R.id.QRCode, "field 'QRCode'", TextView.class);
    // Stored only so unbind can detach the listener and drop its reference to the activity.
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Usable once; the second call finds target null and throws.
   */
  @Override
  public void unbind() {
    SpozBillingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buyOne = null;
    target.buySix = null;
    target.buyTwelve = null;
    target.QRCode = null;

    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
  }
}
