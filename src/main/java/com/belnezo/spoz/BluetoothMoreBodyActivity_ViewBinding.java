/*
 * Looks up each required child view of a BluetoothMoreBodyActivity by resource id and stores it in
 * the activity's fields, and unbind sets them back to null. The one-argument constructor searches
 * the activity's window decor view, and the two-argument one searches any root view passed in.
 * ButterKnife's required lookups throw when an id is missing from that root, and the typed lookups
 * also throw when the view is not of the requested class. unbind works once: it clears target
 * first, so a second call finds null and throws.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BluetoothMoreBodyActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind and is null afterwards, which is how unbind detects a repeated
   * call.
   */
  private BluetoothMoreBodyActivity target;

  public BluetoothMoreBodyActivity_ViewBinding(BluetoothMoreBodyActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  public BluetoothMoreBodyActivity_ViewBinding(BluetoothMoreBodyActivity target, View source) {
    this.target = target;

    target.thumb_iv = Utils.findRequiredViewAsType(source, R.id.thumb_iv, "field 'thumb_iv'", ImageView.class);
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.startGame_tv = Utils.findRequiredViewAsType(source, R.id.startGame_tv, "field 'startGame_tv'", TextView.class);
    target.reconnect_tv = Utils.findRequiredViewAsType(source, R.id.reconnect_tv, "field 'reconnect_tv'", TextView.class);
    target.complete_tv = Utils.findRequiredViewAsType(source, R.id.complete_tv, "field 'complete_tv'", TextView.class);
    // view1 to view4 go through the untyped lookup, so they are bound as plain View with no class
    // check.
    target.view01 = Utils.findRequiredView(source, R.id.view1, "field 'view01'");
    target.view02 = Utils.findRequiredView(source, R.id.view2, "field 'view02'");
    target.view03 = Utils.findRequiredView(source, R.id.view3, "field 'view03'");
    target.view04 = Utils.findRequiredView(source, R.id.view4, "field 'view04'");
    target.ble_play_ll_2 = Utils.findRequiredViewAsType(source, R.id.ble_play_ll_2, "field 'ble_play_ll_2'", LinearLayout.class);
    target.btnAddPlayer2 = Utils.findRequiredViewAsType(source, R.id.btnAddPlayer2, "field 'btnAddPlayer2'", Button.class);
    target.llAddPlayer2 = Utils.findRequiredViewAsType(source, R.id.llAddPlayer2, "field 'llAddPlayer2'", LinearLayout.class);
    target.ble_play_ll_3 = Utils.findRequiredViewAsType(source, R.id.ble_play_ll_3, "field 'ble_play_ll_3'", LinearLayout.class);
    target.btnAddPlayer3 = Utils.findRequiredViewAsType(source, R.id.btnAddPlayer3, "field 'btnAddPlayer3'", Button.class);
    target.llAddPlayer3 = Utils.findRequiredViewAsType(source, R.id.llAddPlayer3, "field 'llAddPlayer3'", LinearLayout.class);
    target.ble_play_ll_4 = Utils.findRequiredViewAsType(source, R.id.ble_play_ll_4, "field 'ble_play_ll_4'", LinearLayout.class);
    target.btnAddPlayer4 = Utils.findRequiredViewAsType(source, R.id.btnAddPlayer4, "field 'btnAddPlayer4'", Button.class);
    target.llAddPlayer4 = Utils.findRequiredViewAsType(source, R.id.llAddPlayer4, "field 'llAddPlayer4'", LinearLayout.class);
    target.noble_tv = Utils.findRequiredViewAsType(source, R.id.noble_tv, "field 'noble_tv'", TextView.class);
    target.scan_state_tv = Utils.findRequiredViewAsType(source, R.id.scan_state_tv, "field 'scan_state_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    BluetoothMoreBodyActivity target = this.target;
    // A second unbind throws here instead of silently writing null into a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumb_iv = null;
    target.back_iv = null;
    target.startGame_tv = null;
    target.reconnect_tv = null;
    target.complete_tv = null;
    target.view01 = null;
    target.view02 = null;
    target.view03 = null;
    target.view04 = null;
    target.ble_play_ll_2 = null;
    target.btnAddPlayer2 = null;
    target.llAddPlayer2 = null;
    target.ble_play_ll_3 = null;
    target.btnAddPlayer3 = null;
    target.llAddPlayer3 = null;
    target.ble_play_ll_4 = null;
    target.btnAddPlayer4 = null;
    target.llAddPlayer4 = null;
    target.noble_tv = null;
    target.scan_state_tv = null;
  }
}
