/*
 * Looks up the five views of a community row by id and stores them in the holder's fields, then
 * clears those fields in unbind. Each lookup throws if the view is missing or is not of the given
 * class, and unbind may run only once.
 */
package com.belnezo.spoz.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnezo.spoz.R;

public class BluetoothActivityCommunityAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private BluetoothActivityCommunityAdapter.MyViewHolder target;

  public BluetoothActivityCommunityAdapter$MyViewHolder_ViewBinding(
      BluetoothActivityCommunityAdapter.MyViewHolder target, View source) {
    this.target = target;

    // The names cross over: field item_state1 takes the view with id item_state, while field
    // item_state takes the view with id group_state.
    target.item_state1 = Utils.findRequiredViewAsType(source, R.id.item_state, "field 'item_state1'", ImageView.class);
    target.item_state = Utils.findRequiredViewAsType(source, R.id.group_state, "field 'item_state'", ImageView.class);
    target.textIndex = Utils.findRequiredViewAsType(source, R.id.item_Id_Name, "field 'textIndex'", TextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.item_user_Name, "field 'textName'", TextView.class);
    target.leftL = Utils.findRequiredViewAsType(source, R.id.leftL, "field 'leftL'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BluetoothActivityCommunityAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any second unbind call hit the check above
    // and throw.
    this.target = null;

    target.item_state1 = null;
    target.item_state = null;
    target.textIndex = null;
    target.textName = null;
    target.leftL = null;
  }
}
