/*
 * Custom LinearLayout that lets a member set a weekly calorie goal, either auto-recommended or
 * entered by hand, and spread it over 1 to 7 exercise days per week. Construction inflates the
 * layout, binds the views, loads the stored switch states, weekly total and day count from Config,
 * and shows the per-day figure (weekly total divided by days). The switch, radio and picker
 * handlers write each change back to Config and to the two calorie databases, then report it to an
 * optional OnGoalItemClickListener. When Global.IsTOP or Global.IsOTT is set, the view also wires
 * focus and D-pad navigation between its controls.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.EveryDayCaloriesDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

public class MemberSportsGoalView extends LinearLayout {
    private Config myConfig;
    private Context context;

    private MemberData currentMemberData;
    private OnGoalItemClickListener onGoalItemClickListener;

    @BindView(R.id.textView06)
    TextView textView06;
    @BindView(R.id.manual_ed)
    EditText manual_ed;

    @BindView(R.id.auto_sw)
    Switch auto_sw;
    @BindView(R.id.manual_sw)
    Switch manual_sw;
    @BindView(R.id.radioG)
    RadioGroup radioG;
    @BindView(R.id.rW1)
    RadioButton rW1;
    @BindView(R.id.rW2)
    RadioButton rW2;
    @BindView(R.id.rW3)
    RadioButton rW3;
    @BindView(R.id.rW4)
    RadioButton rW4;
    @BindView(R.id.rW5)
    RadioButton rW5;
    @BindView(R.id.rW6)
    RadioButton rW6;
    @BindView(R.id.rW7)
    RadioButton rW7;
    @BindView(R.id.btnWeekHistory)
    Button btnWeekHistory;
    @BindView(R.id.btnHistory)
    Button btnHistory;

    @BindView(R.id.textView01)
    TextView auto_textView01;
    @BindView(R.id.textView03)
    TextView manual_textView03;
    @BindView(R.id.textView09)
    TextView prompt_cal_msg;

    private String prompt_msg;
    /**
     * Weekly calorie total. The 1500 default only lasts until initView loads the stored value from
     * Config.
     */
    private int goalCal = 1500;
    /**
     * Exercise days per week, from 1 to 7. It is kept equal to the checked radio button's position
     * plus one, and it divides goalCal to give the daily figure.
     */
    private int times = 1;
    /**
     * Mirrors Config's manual-goal flag. It gates the picker dialog, and both switch listeners
     * keep it in step.
     */
    private boolean is_manual = false;
    private int focusDays = 7;
    private int ColorOnFocus, ColorOffFocus;
    private WeeklyCaloriesDB weeklyCaloriesDB;
    private EveryDayCaloriesDB everyDayCaloriesDB;

    /**
     * Every constructor needs a Config, because init reads and writes the goal settings through it
     * right away.
     */
    public MemberSportsGoalView(Context context, Config myConfig) {
        super(context);
        this.myConfig = myConfig;
        init(context);
    }

    public MemberSportsGoalView(Context context, AttributeSet attrs, Config myConfig) {
        super(context, attrs);
        this.myConfig = myConfig;
        init(context);
    }

    public MemberSportsGoalView(Context context, AttributeSet attrs, int defStyleAttr, Config myConfig) {
        super(context, attrs, defStyleAttr);
        this.myConfig = myConfig;
        init(context);
    }

    /**
     * Order matters here. Views must be bound before the radio listener is attached. initParam
     * must also open the databases before initView checks a radio button, because that check fires
     * changeListener, which may write to everyDayCaloriesDB.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_member_goal, this);

        ButterKnife.bind(this);
        prompt_msg = context.getString(R.string.text_Weekly_Average_toast);
        radioG.setOnCheckedChangeListener(changeListener);

        // Switches and history buttons take D-pad focus only when IsTOP or IsOTT is set; otherwise
        // they are made unfocusable.
        if (Global.IsTOP || Global.IsOTT) {
            auto_sw.setFocusable(true);
            manual_sw.setFocusable(true);
            btnHistory.setFocusable(true);
            btnWeekHistory.setFocusable(true);
        } else {
            auto_sw.setFocusable(false);
            manual_sw.setFocusable(false);
            btnHistory.setFocusable(false);
            btnWeekHistory.setFocusable(false);
        }

        textView06.setText(Html.fromHtml(context.getString(R.string.text_Week_Goal_unit)));
        focusDays = myConfig.getParamTimeOfWeek();
        initParam();
        initView();
        initTouch();
    }

    /**
     * Runs whenever a day-count button is checked, including the check made in code by initView.
     * It does nothing unless manual goals are on. Otherwise it converts the checked view id to a
     * child position, stores days as position + 1, and recomputes the daily goal with integer
     * division. For example, goalCal 1500 with the third button gives times 3 and 500 per day.
     */
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int index) {
            if (!myConfig.getIsManualSetGoal()) return;
            // An id with no matching child gives -1, which is clamped to 0, so the count falls
            // back to one day.
            index = radioGroup.indexOfChild(radioGroup.findViewById(index));
            index = index < 0 ? 0 : index;
            myConfig.setParamTimeOfWeek(index + 1);
            times = index + 1;
            int cal = goalCal / (index + 1);
            prompt_cal_msg.setText(Html.fromHtml(setPromptCalNum(cal)));

            // Every daily row's goal_cal gets the new per-day value. The listener then receives
            // isRecommend true, isSwitch false and that value.
            everyDayCaloriesDB.setUpdateMultipleData("goal_cal", String.valueOf(cal));
            if (onGoalItemClickListener != null)
                onGoalItemClickListener.onItemClick(true, false, cal);
        }
    };

    /**
     * Focus colors come from resources. The two DB helpers are opened here and stay open until
     * setOnDestroy.
     */
    private void initParam() {
        ColorOnFocus = getResources().getColor(R.color.focusColor);
        ColorOffFocus = getResources().getColor(R.color.colorBlack);
        is_manual = myConfig.getIsManualSetGoal();
        weeklyCaloriesDB = new WeeklyCaloriesDB(context);
        everyDayCaloriesDB = new EveryDayCaloriesDB(context);
    }

    /**
     * Restores the saved state: both switches, the enabled state of the day buttons, the weekly
     * total in the edit text, the checked day button and the per-day prompt.
     */
    private void initView() {
        auto_sw.setChecked(myConfig.getIsAutoRecommend());
        manual_sw.setChecked(is_manual);
        setWeekButtonState(is_manual);

        // Keeps the soft keyboard hidden for the edit text; its value is set through the picker
        // dialog in manual_ed's click handler.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(manual_ed.getWindowToken(), 0);
        goalCal = myConfig.getParamWeekGoalCal();
        manual_ed.setEnabled(is_manual);
        manual_ed.setText(String.valueOf(goalCal));
        times = myConfig.getParamTimeOfWeek();
        // getChildAt(times - 1) needs the stored count to be between 1 and 7. For example, a count
        // of 3 checks the group's third child.
        RadioButton obj = (RadioButton) radioG.getChildAt(times - 1);
        obj.setChecked(true);
        int cal = goalCal / times;
        prompt_cal_msg.setText(Html.fromHtml(setPromptCalNum(cal)));

        if (Global.IsTOP || Global.IsOTT) {
            setFocus();
            setAutoChangeFocus(is_manual);
        }
    }

    /**
     * Links D-pad navigation between an outside TextView and auto_sw in both directions. It does
     * nothing unless IsTOP or IsOTT is set.
     */
    public void setNextFocusDownItem(TextView textView) {
        if (Global.IsTOP || Global.IsOTT) {
            auto_sw.setNextFocusUpId(textView.getId());
            textView.setNextFocusDownId(auto_sw.getId());
        }
    }

    /**
     * Highlights each switch's label while that switch has focus, using the colors loaded in
     * initParam.
     */
    private void setFocus() {
        auto_sw.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) auto_textView01.setTextColor(ColorOnFocus);
                else auto_textView01.setTextColor(ColorOffFocus);
            }
        });
        manual_sw.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) manual_textView03.setTextColor(ColorOnFocus);
                else manual_textView03.setTextColor(ColorOffFocus);
            }
        });
    }

    /**
     * True (manual mode) makes the edit text and all seven day buttons focusable when IsTOP or
     * IsOTT is set. It then pulls focus into the group, routes Down from any day button to
     * btnWeekHistory, and routes Up from both history buttons back to rW1. False removes their
     * focus in every case. When IsTOP or IsOTT is set, it also routes navigation directly between
     * manual_sw and the history buttons, skipping the disabled controls.
     */
    private void setAutoChangeFocus(boolean b_autoChange) {
        if (b_autoChange) {
            if (Global.IsTOP || Global.IsOTT) {
                manual_ed.setFocusable(true);
                rW1.setFocusable(true);
                rW1.setFocusableInTouchMode(true);
                rW2.setFocusable(true);
                rW2.setFocusableInTouchMode(true);
                rW3.setFocusable(true);
                rW3.setFocusableInTouchMode(true);
                rW4.setFocusable(true);
                rW4.setFocusableInTouchMode(true);
                rW5.setFocusable(true);
                rW5.setFocusableInTouchMode(true);
                rW6.setFocusable(true);
                rW6.setFocusableInTouchMode(true);
                rW7.setFocusable(true);
                rW7.setFocusableInTouchMode(true);
                radioG.requestFocusFromTouch();
                rW1.setNextFocusDownId(R.id.btnWeekHistory);
                rW2.setNextFocusDownId(R.id.btnWeekHistory);
                rW3.setNextFocusDownId(R.id.btnWeekHistory);
                rW4.setNextFocusDownId(R.id.btnWeekHistory);
                rW5.setNextFocusDownId(R.id.btnWeekHistory);
                rW6.setNextFocusDownId(R.id.btnWeekHistory);
                rW7.setNextFocusDownId(R.id.btnWeekHistory);

                btnWeekHistory.setNextFocusUpId(R.id.rW1);
                btnHistory.setNextFocusUpId(R.id.rW1);
                manual_ed.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // The edit text's background tint changes between the focus color and
                            // a second color resource as focus comes and goes.
                            manual_ed.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.focusColor));
                        } else {
                            manual_ed.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorBuyFocue));
                        }
                    }
                });
                radioG.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });
            }
        } else {
            manual_ed.setFocusable(false);
            rW1.setFocusable(false);
            rW2.setFocusable(false);
            rW3.setFocusable(false);
            rW4.setFocusable(false);
            rW5.setFocusable(false);
            rW6.setFocusable(false);
            rW7.setFocusable(false);

            if (Global.IsOTT || Global.IsTOP) {
                manual_sw.setNextFocusDownId(R.id.btnWeekHistory);
                btnWeekHistory.setNextFocusUpId(R.id.manual_sw);
                btnHistory.setNextFocusUpId(R.id.manual_sw);
            }
        }
    }

    private void initTouch() {
        // Both history buttons set BaseActivity's static flags, start HistoryActivity from the
        // activity held in MyVariable.NowActivity, and finish that activity. The week button also
        // adds an IsWeek extra set to true.
        btnHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.CanGoBackPage = true;
                BaseActivity.IsOpenDrawerLayout = false;
                MyVariable.NowActivity.startActivity(new Intent(
                        MyVariable.NowActivity, HistoryActivity.class));
                MyVariable.NowActivity.finish();
            }
        });

        btnWeekHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.CanGoBackPage = true;
                BaseActivity.IsOpenDrawerLayout = false;
                Intent intent = new Intent(MyVariable.NowActivity,
                        HistoryActivity.class);
                intent.putExtra("IsWeek", true);
                MyVariable.NowActivity.startActivity(intent);
                MyVariable.NowActivity.finish();
            }
        });

        // The two switches are kept opposite, each setting the other to the inverse of its own
        // state. setChecked only calls a listener when the state actually changes, so the exchange
        // stops after one round. Turning auto on turns manual off, and manual's listener then
        // updates focus. The goal listener receives isSwitch true and cal 0.
        auto_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean aBoolean) {
                myConfig.setIsManualSetGoal(!aBoolean);
                manual_ed.setEnabled(!aBoolean);
                is_manual = !aBoolean;
                manual_sw.setChecked(!aBoolean);
                setWeekButtonState(!aBoolean);
                myConfig.setIsAutoRecommend(aBoolean);
                if (onGoalItemClickListener != null)
                    onGoalItemClickListener.onItemClick(aBoolean, true, 0);
            }
        });

        // This is the only handler that calls setAutoChangeFocus. Changes made through auto_sw
        // reach it via the manual_sw.setChecked call in auto_sw's listener.
        manual_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean aBoolean) {
                myConfig.setIsManualSetGoal(aBoolean);
                manual_ed.setEnabled(aBoolean);
                is_manual = aBoolean;
                setWeekButtonState(aBoolean);
                auto_sw.setChecked(!aBoolean);
                myConfig.setIsAutoRecommend(!aBoolean);
                setAutoChangeFocus(is_manual);
                if (onGoalItemClickListener != null)
                    onGoalItemClickListener.onItemClick(!aBoolean, true, 0);
            }
        });

        manual_ed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only in manual mode. Its starting index assumes the entries
                // begin at 1000 and rise by 50, so a goal of 1500 starts at index 10.
                if (is_manual) {
                    int defaultGoalCal = 1000;
                    int stepCal = 50;
                    int index = (goalCal - defaultGoalCal) / stepCal;
                    MyAlert.showOnePickerDialog(MyVariable.NowActivity, myConfig,
                        context.getString(R.string.picker_dialog_title0),
                        context.getResources().getStringArray(R.array.picker_cal),
                        index, context.getString(R.string.text_Week_Goal_unit),
                        context.getString(R.string.cancel),
                        context.getString(R.string.text_save),
                        new MyAlert.OnDialogHandPutClickListener() {
                            @Override
                            public void onDialogClick(boolean b, String newValue) {
                                // On save, the new weekly total is parsed from the chosen string.
                                // The per-day goal uses the current day count, so 1600 over 3 days
                                // gives 533. Every daily row gets the per-day value, and the
                                // weekly table gets the raw total.
                                if (b) {
                                    goalCal = Integer.valueOf(newValue);
                                    int cal = goalCal / times;
                                    manual_ed.setText(String.valueOf(goalCal));
                                    prompt_cal_msg.setText(Html.fromHtml(setPromptCalNum(cal)));
                                    everyDayCaloriesDB.setUpdateMultipleData("goal_cal", String.valueOf(cal));
                                    weeklyCaloriesDB.setUpdateWeekGoal("goal_cal", newValue);
                                    if (onGoalItemClickListener != null)
                                        onGoalItemClickListener.onItemClick(true, false, cal);
                                }
                            }
                        });
                }
            }
        });
    }

    /**
     * Replaces the literal token %1$n in the weekly-average string loaded in init with the per-day
     * value. Callers pass the result to Html.fromHtml.
     */
    public String setPromptCalNum(int cal) {
        String message = prompt_msg.replace("%1$n", String.valueOf(cal));
        return message;
    }

    /**
     * Enables or disables all seven day buttons together, driven by the manual flag.
     */
    private void setWeekButtonState(boolean b) {
        rW1.setEnabled(b);
        rW2.setEnabled(b);
        rW3.setEnabled(b);
        rW4.setEnabled(b);
        rW5.setEnabled(b);
        rW6.setEnabled(b);
        rW7.setEnabled(b);
    }

    /**
     * Closes both database helpers. The host should call this once it is done with the view,
     * because the radio and picker handlers write through these helpers.
     */
    public void setOnDestroy() {
        weeklyCaloriesDB.close();
        everyDayCaloriesDB.close();
    }

    public void setData(MemberData memberData) {
        currentMemberData = memberData;
    }

    public void setOnGoalItemClickListener(OnGoalItemClickListener onGoalItemClickListener) {
        this.onGoalItemClickListener = onGoalItemClickListener;
    }

    /**
     * Callback for goal changes. Switch toggles pass isSwitch true, cal 0, and isRecommend equal
     * to the new auto state. Day-count and picker changes pass true, false and the new per-day
     * value.
     */
    interface OnGoalItemClickListener {
        /**
         * @param isRecommend
         * @param isSwitch    ==== true 兩個switch的interface  點擊自動/手動的interface  ===== false 點擊gole的interface
         * @param cal
         */
        void onItemClick(boolean isRecommend, boolean isSwitch, int cal);
    }
}
