package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Member info page of the profile: gender, height, weight, birthday and this week's figures.
 * Height and weight arrive in cm and kg and are shown in feet/inches and pounds when imperial.
 */
public class MemberInfoView extends LinearLayout {
    private TextView genderTv;
    private TextView heightTv;
    private TextView weightTv;
    private TextView birthdayTv;
    private TextView weekCalTv;
    private TextView weekCorrectTv;
    private TextView dailyLoginTv;
    private View infoLl;

    public MemberInfoView(Context context) {
        super(context);
        init(context);
    }

    public MemberInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View layout = View.inflate(context, R.layout.layout_member_info, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        infoLl = layout.findViewById(R.id.member_info_ll);
        genderTv = layout.findViewById(R.id.member_info_gender_tv);
        heightTv = layout.findViewById(R.id.member_info_height_tv);
        weightTv = layout.findViewById(R.id.member_info_weight_tv);
        birthdayTv = layout.findViewById(R.id.member_info_birthday_tv);
        weekCalTv = layout.findViewById(R.id.member_info_week_cal_tv);
        weekCorrectTv = layout.findViewById(R.id.member_info_week_correct_tv);
        dailyLoginTv = layout.findViewById(R.id.member_info_daily_login_tv);
    }

    /**
     * true is male.
     */
    public void setGender(boolean gender) {
        genderTv.setText(gender ? R.string.member_man : R.string.member_woman);
    }

    /**
     * height in cm, e.g. 170 shows "170 cm", or "5 ft 7 in" when imperial.
     */
    public void setHeight(int height, boolean isImperial) {
        if (isImperial) {
            int inches = Math.round(height / 2.54f);
            heightTv.setText(String.format(Locale.getDefault(), "%d ft %d in", inches / 12, inches % 12));
        } else {
            heightTv.setText(String.format(Locale.getDefault(), "%d cm", height));
        }
    }

    /**
     * weight in kg, e.g. 60 shows "60 kg", or "132 lb" when imperial.
     */
    public void setWeight(int weight, boolean isImperial) {
        if (isImperial) {
            weightTv.setText(String.format(Locale.getDefault(), "%d lb", Math.round(weight * 2.20462f)));
        } else {
            weightTv.setText(String.format(Locale.getDefault(), "%d kg", weight));
        }
    }

    public void setBirthday(String birthday) {
        birthdayTv.setText(birthday);
    }

    public void setWeekCalTv(int weekCal) {
        weekCalTv.setText(String.format(Locale.getDefault(), "%d kcal", weekCal));
    }

    public void setWeekCorrectTv(float weekCorrect) {
        weekCorrectTv.setText(String.format(Locale.getDefault(), "%.1f %%", weekCorrect));
    }

    public void setDailyLogin(int days) {
        dailyLoginTv.setText(String.valueOf(days));
    }

    /**
     * Up from this page leads to its tab, for remote-control navigation.
     */
    public void setNextFocusUpIdItem(TextView tab) {
        setNextFocusUpId(tab.getId());
        infoLl.setNextFocusUpId(tab.getId());
    }

    /**
     * The profile keeps this view in a static field; taking it out of its pager lets the closed
     * activity's window go.
     */
    public void setCloseMemberInfoView() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
            parent.removeView(this);
    }
}
