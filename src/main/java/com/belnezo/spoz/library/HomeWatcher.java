/*
 * Listens for the ACTION_CLOSE_SYSTEM_DIALOGS broadcast and maps its "reason" extra: "homekey"
 * calls onHomePressed and "recentapps" calls onHomeLongPressed. setOnHomePressedListener must be
 * called before startWatch, since it creates the receiver, and isWatching keeps register and
 * unregister calls paired.
 */
package com.belnezo.spoz.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home 鍵監聽: the system closes its dialogs with a reason when Home (or the recent-apps key) is
 * pressed.
 */
public class HomeWatcher {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;
    private boolean isWatching = false;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Makes a new receiver on each call, and stopWatch unregisters only the current one, so
        // set the listener before startWatch.
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        // Does nothing without a listener, or when already registered.
        if (mReceiver != null && !isWatching) {
            mContext.registerReceiver(mReceiver, mFilter);
            isWatching = true;
        }
    }

    public void stopWatch() {
        if (mReceiver != null && isWatching) {
            // The isWatching check prevents unregistering a receiver that is not registered, which
            // would throw IllegalArgumentException.
            mContext.unregisterReceiver(mReceiver);
            isWatching = false;
        }
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()))
                return;
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast without a reason, or with any other reason, is ignored.
            if (reason == null || mListener == null)
                return;
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
