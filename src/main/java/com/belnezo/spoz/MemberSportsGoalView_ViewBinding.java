/*
 * Binds MemberSportsGoalView's annotated fields to views found under a root view, and clears them
 * again. ButterKnife.bind(this) in the view's init looks this class up by its name, and the
 * one-argument constructor makes the view itself the search root. Several fields use ids that
 * differ from their names; for example, auto_textView01 maps to R.id.textView01 and prompt_cal_msg
 * to R.id.textView09.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MemberSportsGoalView_ViewBinding implements Unbinder {
  private MemberSportsGoalView target;

  /**
   * Uses the target as its own search root.
   */
  public MemberSportsGoalView_ViewBinding(MemberSportsGoalView target) {
    this(target, target);
  }

  public MemberSportsGoalView_ViewBinding(MemberSportsGoalView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is absent or the view has a different class, naming
    // the quoted field in the message. So a layout that drops one of these ids fails at bind time.
    target.auto_textView01 = Utils.findRequiredViewAsType(source, R.id.textView01, "field 'auto_textView01'", TextView.class);
    target.auto_sw = Utils.findRequiredViewAsType(source, R.id.auto_sw, "field 'auto_sw'", Switch.class);
    target.manual_textView03 = Utils.findRequiredViewAsType(source, R.id.textView03, "field 'manual_textView03'", TextView.class);
    target.manual_sw = Utils.findRequiredViewAsType(source, R.id.manual_sw, "field 'manual_sw'", Switch.class);
    target.manual_ed = Utils.findRequiredViewAsType(source, R.id.manual_ed, "field 'manual_ed'", EditText.class);
    target.radioG = Utils.findRequiredViewAsType(source, R.id.radioG, "field 'radioG'", RadioGroup.class);
    target.textView06 = Utils.findRequiredViewAsType(source, R.id.textView06, "field 'textView06'", TextView.class);
    target.prompt_cal_msg = Utils.findRequiredViewAsType(source, R.id.textView09, "field 'prompt_cal_msg'", TextView.class);
    target.rW1 = Utils.findRequiredViewAsType(source, R.id.rW1, "field 'rW1'", RadioButton.class);
    target.rW2 = Utils.findRequiredViewAsType(source, R.id.rW2, "field 'rW2'", RadioButton.class);
    target.rW3 = Utils.findRequiredViewAsType(source, R.id.rW3, "field 'rW3'", RadioButton.class);
    target.rW4 = Utils.findRequiredViewAsType(source, R.id.rW4, "field 'rW4'", RadioButton.class);
    target.rW5 = Utils.findRequiredViewAsType(source, R.id.rW5, "field 'rW5'", RadioButton.class);
    target.rW6 = Utils.findRequiredViewAsType(source, R.id.rW6, "field 'rW6'", RadioButton.class);
    target.rW7 = Utils.findRequiredViewAsType(source, R.id.rW7, "field 'rW7'", RadioButton.class);
    target.btnWeekHistory = Utils.findRequiredViewAsType(source, R.id.btnWeekHistory, "field 'btnWeekHistory'", Button.class);
    target.btnHistory = Utils.findRequiredViewAsType(source, R.id.btnHistory, "field 'btnHistory'", Button.class);
  }

  @Override
  public void unbind() {
    // The stored target is cleared before the fields are nulled, so a second unbind throws instead
    // of running twice. Afterwards the view's bound fields are null, and its handlers must not
    // touch them.
    MemberSportsGoalView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.auto_textView01 = null;
    target.auto_sw = null;
    target.manual_textView03 = null;
    target.manual_sw = null;
    target.manual_ed = null;
    target.radioG = null;
    target.textView06 = null;
    target.prompt_cal_msg = null;
    target.rW1 = null;
    target.rW2 = null;
    target.rW3 = null;
    target.rW4 = null;
    target.rW5 = null;
    target.rW6 = null;
    target.rW7 = null;
    target.btnWeekHistory = null;
    target.btnHistory = null;
  }
}
