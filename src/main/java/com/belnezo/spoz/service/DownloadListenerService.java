/*
 * Receives broadcasts that carry a DownloadManager download id and passes any id other than -1 to
 * one listener, which is kept in a static field.
 */
package com.belnezo.spoz.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadListenerService extends BroadcastReceiver {

    /**
     * Static, so a listener set through one receiver instance is seen by every instance, including
     * those the system creates to deliver a broadcast.
     */
    private static DownloadIdListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (downloadId != -1 && mListener != null) {
            mListener.onDownloadId(downloadId);
        }


    }

    public void setOnListenerReceiver(DownloadIdListener iReceiver) {
        mListener = iReceiver;
    }

    public interface DownloadIdListener {
        void onDownloadId(long id);
    }

}
