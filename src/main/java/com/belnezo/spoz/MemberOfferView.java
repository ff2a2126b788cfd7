package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Member benefits page of the community profile: the level icon, the benefits of this level and
 * of the next, and the days counted toward the next level.
 */
public class MemberOfferView extends LinearLayout {
    private static final int[] LEVEL_ICONS = {R.mipmap.minfo_icn_a_level1, R.mipmap.minfo_icn_a_level2,
            R.mipmap.minfo_icn_a_level3, R.mipmap.minfo_icn_a_level4, R.mipmap.minfo_icn_a_level5,
            R.mipmap.minfo_icn_a_level6, R.mipmap.minfo_icn_a_level7, R.mipmap.minfo_icn_a_level8,
            R.mipmap.minfo_icn_a_level9, R.mipmap.minfo_icn_a_level10};

    private ImageView lvIv;
    private TextView currentOfferTv;
    private TextView nextOfferTv;
    private ProgressBar progressBar;
    private TextView progressTv;

    public MemberOfferView(Context context) {
        super(context);
        init(context);
    }

    public MemberOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberOfferView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View layout = View.inflate(context, R.layout.layout_member_offer, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lvIv = layout.findViewById(R.id.member_offer_lv_iv);
        currentOfferTv = layout.findViewById(R.id.member_offer_current_tv);
        nextOfferTv = layout.findViewById(R.id.member_offer_next_tv);
        progressBar = layout.findViewById(R.id.member_offer_progress);
        progressTv = layout.findViewById(R.id.member_offer_progress_tv);
    }

    public void setCurrentOfferTv(String offer) {
        currentOfferTv.setText(offer);
    }

    public void setNextOfferTv(String offer) {
        nextOfferTv.setText(offer);
    }

    /**
     * level 1 to 10; other values leave the icon as it is.
     */
    public void setLvIcon(int level) {
        if (level >= 1 && level <= LEVEL_ICONS.length)
            lvIv.setImageResource(LEVEL_ICONS[level - 1]);
    }

    /**
     * days: days counted so far; nextLevel: days the next level needs. Both come from the server
     * as text, e.g. "12" of "30" shows "12 / 30". Text that is not a number leaves the bar empty.
     */
    public void setProgress(String days, String nextLevel) {
        progressTv.setText(days + " / " + nextLevel);
        try {
            int max = Math.round(Float.parseFloat(nextLevel));
            int now = Math.round(Float.parseFloat(days));
            progressBar.setMax(Math.max(max, 1));
            progressBar.setProgress(Math.min(now, Math.max(max, 1)));
        } catch (NumberFormatException | NullPointerException e) {
            progressBar.setProgress(0);
        }
    }
}
