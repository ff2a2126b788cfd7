/*
 * Shows a three-page intro in a ViewPager: a looping intro video, then two image pages with
 * titles, with a row of indicator dots marking the current page. Page changes stop or restart the
 * video, swap the background, and update the title, button text and dots. Leaving through the next
 * button or back stores that the guide was read, then either just closes when opened with the
 * "about" extra, or opens LoginActivity as a first open. On a first run outside TOP and OTT builds
 * it also starts the video download service.
 */
package com.belnezo.spoz;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.belnezo.spoz.adapter.BasePagerAdapter;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.preferences.GuidePreferences;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;
import com.belnezo.spoz.view.CustomVideoView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    /**
     * Entry 0 stays 0 because page 0 is the video; the image loop starts at 1. The lengths of
     * IMAGES, TITLE_TEXTS, nextText and mPics must all equal the page count of 3, since pages are
     * indexed into each.
     */
    private static final int[] IMAGES = new int[]{0, R.mipmap.nav_bg_a_bg_phone_2, R.mipmap.nav_bg_a_bg_phone_0};
    private static final String[] TITLE_TEXTS = new String[IMAGES.length];
    /**
     * Button text per page, filled in initParam after the page listener is attached but before any
     * page can be selected.
     */
    private String[] nextText;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.next_tv)
    TextView nextTv;
    @BindView(R.id.pager_number_ll)
    LinearLayout pagerNumberLl;
    private List<ImageView> mImageList = new ArrayList<>();
    // 定义小点点的素材
    private int[] mPics = new int[]{R.drawable.guide_disable, R.drawable.guide_disable, R.drawable.guide_disable};
    @BindView(R.id.main_rl)
    RelativeLayout mainRl;
    @BindView(R.id.purchase_tv)
    TextView purchaseTv;
    /**
     * Set when opened with the "about" extra; leaving then only finishes instead of going to
     * login.
     */
    private boolean IsFromAbout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        setPageName(pageName.GuideActivity);
        initParam();
    }

    @Override
    protected void initParam() {
        // Static array refilled on each creation so the titles follow the current locale; page 0
        // has no title.
        TITLE_TEXTS[0] = "";
        TITLE_TEXTS[1] = getString(R.string.spoz_gloves_can_be_connected);
        TITLE_TEXTS[2] = getString(R.string.there_is_a_variety_of_workout_songs);
        ArrayList<View> viewList = new ArrayList<>();

        View videoView = View.inflate(this, R.layout.layout_video_view, null);
        CustomVideoView vv = videoView.findViewById(R.id.videoView);

        String uriPath = "";
        // en, jp and vi get the English intro video; every other language gets the tw one.
        if (BaseApplication.language.equals("en") || BaseApplication.language.equals("jp") || BaseApplication.language.equals("vi")) {
            uriPath = "android.resource://" + getPackageName() + "/" + R.raw.spoz_intro_en;
        } else {
            uriPath = "android.resource://" + getPackageName() + "/" + R.raw.spoz_intro_tw;
        }
        // Kept final so the page listener can reload the same video on returning to page 0.
        final String path = uriPath;
        vv.setVideoURI(Uri.parse(uriPath));
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once the player is prepared, so the video repeats while page 0 is
                // shown.
                mp.setLooping(true);
            }
        });
        vv.start();
        viewList.add(vv);
        //先隱藏
        purchaseTv.setVisibility(View.GONE);
        // Adds one image page per title from index 1, giving pages 1 and 2 after the video.
        for (int i = 1; i < TITLE_TEXTS.length; i++) {
            View view = View.inflate(this, R.layout.layout_guide, null);
            ImageView iv = view.findViewById(R.id.image_iv);
            Glide.with(getApplicationContext()).load(IMAGES[i]).into(iv);
            viewList.add(view);
        }

        // Each dot is a plain view whose enabled state marks the current page; only the first is
        // enabled at start.
        int length = mPics.length;

        for (int i = 0; i < length; i++) {
            ImageView childImage = new ImageView(this);
            childImage.setBackgroundResource(mPics[i]);
            mImageList.add(childImage);

            View view = new View(this);
            view.setBackgroundResource(R.drawable.guide_background);
            view.setEnabled(false);
            // Sizes and margins are raw pixels, not dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(25, 25);
            lp.setMargins(25, 5, 25, 5);
            pagerNumberLl.addView(view, lp);
        }
        pagerNumberLl.getChildAt(0).setEnabled(true);

        BasePagerAdapter pagerAdapter = new BasePagerAdapter(viewList);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The video is stopped when leaving page 0, so coming back must set the URI again
                // before start.
                if (position == 0) {
                    vv.setVideoURI(Uri.parse(path));
                    vv.start();
                    purchaseTv.setVisibility(View.GONE);
                    purchaseTv.clearFocus();
                    mainRl.setBackgroundColor(0xFF000000);
                } else {
                    vv.stopPlayback();
                    // Purchase appears on the image pages only outside TOP builds.
                    if (!Global.IsTOP) {
                        purchaseTv.setVisibility(View.VISIBLE);
                    }
                    mainRl.setBackgroundColor(Color.TRANSPARENT);
                }
                titleTv.setText(TITLE_TEXTS[position]);
                nextTv.setText(nextText[position]);
                // Enables only the dot at the selected position.
                for (int i = 0; i < mPics.length; i++) {
                    if (i == position) {
                        pagerNumberLl.getChildAt(i).setEnabled(true);
                    } else {
                        pagerNumberLl.getChildAt(i).setEnabled(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Intent intent = getIntent();
        // A first run (no "about" extra) ends with Start and may begin downloads; from About it
        // ends with End.
        if (intent.getBooleanExtra("about", false)) {
            IsFromAbout = true;
            nextText = new String[]{getString(R.string.skip), getString(R.string.skip), getString(R.string.end)};
        } else {
            nextText = new String[]{getString(R.string.skip), getString(R.string.skip), getString(R.string.start)};

            if (!Global.IsTOP && !Global.IsOTT) {
                Intent serviceIntent = new Intent(this, AllVideoDownloadService.class);
                serviceIntent.putExtra("DownloadWhat", 1);
                startService(serviceIntent);
            }
        }

        titleTv.setText(TITLE_TEXTS[0]);
        nextTv.setText(nextText[0]);

        // D-pad builds focus the next button at once; touch builds make the buttons non-focusable
        // so taps act directly.
        if (Global.IsTOP || Global.IsOTT) {
            nextTv.requestFocus();
        } else {
            nextTv.setFocusable(false);
            nextTv.setFocusableInTouchMode(false);
            purchaseTv.setFocusable(false);
            purchaseTv.setFocusableInTouchMode(false);
        }
        // The network state is read once here, so the purchase action chosen stays fixed for this
        // screen.
        if (Global.wifiConnectedToHost) {
            purchaseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tw, jp and cn open the purchase web page (PAGE 4) when connected, or a
                    // no-network alert otherwise; other languages only show a toast.
                    String language = getResources().getString(R.string.language);

                    boolean statement1 = (language.contentEquals("tw"));
                    boolean statement2 = (language.contentEquals("jp"));
                    boolean statement3 = (language.contentEquals("cn"));
                    if (statement1 || statement2 || statement3) {
                        Intent intent = new Intent(GuideActivity.this, CommonWebViewActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("PAGE", 4);
                        intent.putExtras(b);
                        GuideActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        startActivity(intent);
                    } else {
                        Toast.makeText(GuideActivity.this, "Purchase!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            purchaseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String language = getResources().getString(R.string.language);

                    boolean statement1 = (language.contentEquals("tw"));
                    boolean statement2 = (language.contentEquals("jp"));
                    boolean statement3 = (language.contentEquals("cn"));
                    if (statement1 || statement2 || statement3) {
                        MyAlert.showNoNetworkInWebViewAlert(GuideActivity.this);
                    } else {
                        Toast.makeText(GuideActivity.this, "Purchase!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @OnClick(R.id.next_tv)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.next_tv:
                // The read flag is saved before leaving, on both exit paths.
                GuidePreferences.setReadGuide(GuideActivity.this);
                if (IsFromAbout) {
                    finish();
                } else {
                    Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                    intent.putExtra("FirstOpen", true);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void setBackPageClick() {
        GuidePreferences.setReadGuide(GuideActivity.this);
        if (IsFromAbout) {
            finish();
        } else {
            Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
            intent.putExtra("FirstOpen", true);
            startActivity(intent);
            finish();
        }
    }

    private void setMargins(View v, int l, int t, int r, int b) {
        // Does nothing unless the view's layout params carry margins; requestLayout makes the new
        // margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
