/*
 * Wires the health-passport screen's views into the activity's fields and routes clicks on the
 * back view to onViewClicked, using ButterKnife helpers. The two-argument constructor looks up
 * each required view by id inside the given root and casts it to its field's type. The
 * one-argument form uses the activity window's decor view as that root. unbind undoes the wiring
 * once: it nulls the fields, detaches the click listener and drops the target, so a second call
 * throws IllegalStateException.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnezo.spoz.view.CustomWebView;

public class HealthPassportActivity_ViewBinding implements Unbinder {
    private HealthPassportActivity target;
    private View backHPView;

    public HealthPassportActivity_ViewBinding(HealthPassportActivity healthPassportActivity) {
        // Searching from the decor view covers the whole window, so the content layout must
        // already be set, or the required lookups fail.
        this(healthPassportActivity, healthPassportActivity.getWindow().getDecorView());
    }

    public HealthPassportActivity_ViewBinding(final HealthPassportActivity healthPassportActivity, View view) {
        this.target = healthPassportActivity;
        healthPassportActivity.webView = Utils.findRequiredViewAsType(view, R.id.web_hp, "field 'webView'", CustomWebView.class);
        healthPassportActivity.progressBarLl = Utils.findRequiredViewAsType(view, R.id.progressBar_ll, "field 'progressBarLl'", LinearLayout.class);
        healthPassportActivity.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        healthPassportActivity.progressBarTv = Utils.findRequiredViewAsType(view, R.id.progressBar_tv, "field 'progressBarTv'", TextView.class);
        healthPassportActivity.webTitle = Utils.findRequiredViewAsType(view, R.id.webTitle, "field 'webTitle'", TextView.class);
        // Found once as a plain View so the same instance can be cast into backHP and also kept in
        // backHPView, where unbind later clears its listener.
        View findRequiredView = Utils.findRequiredView(view, R.id.back_hp, "field 'backHP' and method 'onViewClicked'");
        healthPassportActivity.backHP = Utils.castView(findRequiredView, R.id.back_hp, "field 'backHP'", ImageView.class);
        this.backHPView = findRequiredView;
        // The debouncing listener drops a click that arrives while an earlier one is still being
        // handled, so rapid double taps reach onViewClicked once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                healthPassportActivity.onViewClicked(view);
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        HealthPassportActivity healthPassportActivity = this.target;
        if (healthPassportActivity != null) {
            this.target = null;
            healthPassportActivity.webView = null;
            healthPassportActivity.progressBarLl = null;
            healthPassportActivity.progressBar = null;
            healthPassportActivity.progressBarTv = null;
            healthPassportActivity.webTitle = null;
            healthPassportActivity.backHP = null;
            // The listener holds the activity, so it is detached before the view reference is
            // dropped.
            this.backHPView.setOnClickListener(null);
            this.backHPView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
