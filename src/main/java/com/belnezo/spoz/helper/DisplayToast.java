package com.belnezo.spoz.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast; post it to a Handler of the main thread.
 */
public class DisplayToast implements Runnable {
    private Context mContext;
    private String mText;

    public DisplayToast(Context context, String text) {
        mContext = context;
        mText = text;
    }

    @Override
    public void run() {
        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
    }
}
