/*
 * Binds MainActivity's view fields to views found by id under a root view, and sends the menu
 * icon's clicks to onViewClicked. Each lookup fails at once, with a message naming the field, if
 * the view is missing or of another type. unbind reverses the work: it nulls every bound field,
 * detaches the click listener and throws on a second call.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets it to null, which marks the binding as
     * cleared.
     */
    private MainActivity target;

    /**
     * Kept only so unbind can remove the click listener installed on it.
     */
    private View menuIvView;

    public MainActivity_ViewBinding(MainActivity target) {
        // Uses the window's decor view as root, so any view in the activity's layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        target.calcSizeRl = Utils.findRequiredViewAsType(source, R.id.calc_size_rl, "field 'calcSizeRl'", RelativeLayout.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.infoIv = Utils.findRequiredViewAsType(source, R.id.info_iv, "field 'infoIv'", ImageView.class);
        target.favoriteIv = Utils.findRequiredViewAsType(source, R.id.favorite_iv, "field 'favoriteIv'", ImageView.class);
        target.rating1Iv = Utils.findRequiredViewAsType(source, R.id.rating1_iv, "field 'rating1Iv'", ImageView.class);
        target.rating2Iv = Utils.findRequiredViewAsType(source, R.id.rating2_iv, "field 'rating2Iv'", ImageView.class);
        target.rating3Iv = Utils.findRequiredViewAsType(source, R.id.rating3_iv, "field 'rating3Iv'", ImageView.class);
        target.rating4Iv = Utils.findRequiredViewAsType(source, R.id.rating4_iv, "field 'rating4Iv'", ImageView.class);
        target.rating5Iv = Utils.findRequiredViewAsType(source, R.id.rating5_iv, "field 'rating5Iv'", ImageView.class);
        target.musicTv = Utils.findRequiredViewAsType(source, R.id.music_tv, "field 'musicTv'", TextView.class);
        target.photoIv = Utils.findRequiredViewAsType(source, R.id.photo_iv, "field 'photoIv'", ImageView.class);
        target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
        target.scoresTv = Utils.findRequiredViewAsType(source, R.id.scores_tv, "field 'scoresTv'", TextView.class);
        target.menuTitleTv = Utils.findRequiredViewAsType(source, R.id.menu_title_tv, "field 'menuTitleTv'", TextView.class);
        // Looked up as a plain View first, so the same view both fills menu_iv and receives the
        // listener.
        view = Utils.findRequiredView(source, R.id.menu_iv, "field 'menu_iv' and method 'onViewClicked'");
        target.menu_iv = Utils.castView(view, R.id.menu_iv, "field 'menu_iv'", ImageView.class);
        menuIvView = view;
        // Debounced: after one tap, further taps are dropped until the main thread runs its queued
        // re-enable call, so onViewClicked fires once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.btnDownloadCheck = Utils.findRequiredViewAsType(source, R.id.btnDownloadCheck, "field 'btnDownloadCheck'", Button.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind throws here, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.calcSizeRl = null;
        target.drawerLayout = null;
        target.infoIv = null;
        target.favoriteIv = null;
        target.rating1Iv = null;
        target.rating2Iv = null;
        target.rating3Iv = null;
        target.rating4Iv = null;
        target.rating5Iv = null;
        target.musicTv = null;
        target.photoIv = null;
        target.nameTv = null;
        target.scoresTv = null;
        target.menuTitleTv = null;
        target.menu_iv = null;
        target.btnDownloadCheck = null;

        // Removes the listener so the view no longer references this binding's target.
        menuIvView.setOnClickListener(null);
        menuIvView = null;
    }
}
