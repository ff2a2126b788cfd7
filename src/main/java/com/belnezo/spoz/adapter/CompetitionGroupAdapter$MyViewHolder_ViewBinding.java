/*
 * Binds a competition row's views into CompetitionGroupAdapter.MyViewHolder. The constructor finds
 * eight views by id and stores them in the holder, checking the class of the layout, the text
 * views and the button, and taking line_v as a plain View. unbind clears the same eight fields and
 * detaches the binding, so a second unbind throws.
 */
package com.belnezo.spoz.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnezo.spoz.R;

public class CompetitionGroupAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private CompetitionGroupAdapter.MyViewHolder target;

  public CompetitionGroupAdapter$MyViewHolder_ViewBinding(
      CompetitionGroupAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.competition_group_ll = Utils.findRequiredViewAsType(source, R.id.competition_group_ll, "field 'competition_group_ll'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name_comG, "field 'name'", TextView.class);
    target.goal = Utils.findRequiredViewAsType(source, R.id.goal_comG, "field 'goal'", TextView.class);
    target.deadline = Utils.findRequiredViewAsType(source, R.id.deadline_comG, "field 'deadline'", TextView.class);
    target.join = Utils.findRequiredViewAsType(source, R.id.join_comG, "field 'join'", TextView.class);
    target.rank_comG = Utils.findRequiredViewAsType(source, R.id.rank_comG, "field 'rank_comG'", TextView.class);
    target.btnJoin = Utils.findRequiredViewAsType(source, R.id.btnJoin, "field 'btnJoin'", Button.class);
    // line_v only has to be a View, so a view of any class with that id is accepted.
    target.line_v = Utils.findRequiredView(source, R.id.line_v, "field 'line_v'");
  }

  @Override
  public void unbind() {
    CompetitionGroupAdapter.MyViewHolder target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.competition_group_ll = null;
    target.name = null;
    target.goal = null;
    target.deadline = null;
    target.join = null;
    target.rank_comG = null;
    target.btnJoin = null;
    target.line_v = null;
  }
}
