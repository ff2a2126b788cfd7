/*
 * Connects BluetoothDynamicGroupActivity's annotated fields to views found by id under a root
 * view, and routes clicks on back_iv, ble_qr_scan_tv, back_sa and ble_qr_training_tv to the
 * activity's onClick. The four clickable views are also kept in fields of their own so that unbind
 * can detach their listeners. unbind nulls every bound field and may be called only once.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BluetoothDynamicGroupActivity_ViewBinding implements Unbinder {
    private BluetoothDynamicGroupActivity target;

    private View view7f090075;
    private View view7f090097;
    private View view7f090077;
    private View view7f090098;

    public BluetoothDynamicGroupActivity_ViewBinding(BluetoothDynamicGroupActivity target) {
        // Uses the window's decor view as the root, so ids are looked up across the whole activity
        // layout; the content view must already be set, as onCreate does before binding.
        this(target, target.getWindow().getDecorView());
    }

    public BluetoothDynamicGroupActivity_ViewBinding(final BluetoothDynamicGroupActivity target, View source) {
        this.target = target;

        View view;
        target.thumb_iv = Utils.findRequiredViewAsType(source, R.id.thumb_iv, "field 'thumb_iv'", ImageView.class);
        // findRequiredView throws when the id is absent, naming the field and method from the
        // description string.
        view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onClick'");
        target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
        view7f090075 = view;
        // Each listener is a DebouncingOnClickListener that forwards the clicked view to onClick,
        // whose switch dispatches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ble_qr_scan_tv, "field 'ble_qr_scan_tv' and method 'onClick'");
        target.ble_qr_scan_tv = Utils.castView(view, R.id.ble_qr_scan_tv, "field 'ble_qr_scan_tv'", TextView.class);
        view7f090097 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.scan_rl = Utils.findRequiredViewAsType(source, R.id.scan_rl, "field 'scan_rl'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.back_sa, "field 'back_sa' and method 'onClick'");
        target.back_sa = Utils.castView(view, R.id.back_sa, "field 'back_sa'", ImageView.class);
        view7f090077 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.title_scan = Utils.findRequiredViewAsType(source, R.id.title_scan, "field 'title_scan'", TextView.class);
        target.content_frame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'content_frame'", FrameLayout.class);
        target.scanSensor = Utils.findRequiredViewAsType(source, R.id.scanSensor, "field 'scanSensor'", TextView.class);
        target.recycler_qr_bind = Utils.findRequiredViewAsType(source, R.id.recycler_qr_bind, "field 'recycler_qr_bind'", RecyclerView.class);
        // This view gets only a click listener, with no field in the activity.
        view = Utils.findRequiredView(source, R.id.ble_qr_training_tv, "method 'onClick'");
        view7f090098 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BluetoothDynamicGroupActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.thumb_iv = null;
        target.back_iv = null;
        target.ble_qr_scan_tv = null;
        target.scan_rl = null;
        target.back_sa = null;
        target.title_scan = null;
        target.content_frame = null;
        target.scanSensor = null;
        target.recycler_qr_bind = null;
        // Listeners are removed so the views no longer hold references to the activity.
        view7f090075.setOnClickListener(null);
        view7f090075 = null;
        view7f090097.setOnClickListener(null);
        view7f090097 = null;
        view7f090077.setOnClickListener(null);
        view7f090077 = null;
        view7f090098.setOnClickListener(null);
        view7f090098 = null;
    }
}
