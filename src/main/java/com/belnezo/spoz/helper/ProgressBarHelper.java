/*
 * Shows a title-less dialog holding only a spinner on a transparent background and returns it so
 * the caller can dismiss it later. The dialog cannot be cancelled, so it stays until
 * dismissProgressDialog runs.
 */
package com.belnezo.spoz.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 讀取中的轉圈對話框. It cannot be cancelled; the back key goes to the listener instead.
 */
public class ProgressBarHelper {

    public interface OnBackPressedListener {
        void onBackPressedCancel(Dialog dialog);
    }

    public static Dialog showProgressDialog(Activity activity, final OnBackPressedListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so neither a touch outside nor the back key dismisses it on its own.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only the key-up of back reaches the listener, so one press gives one call even
                // though down and up events both arrive.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null)
                        listener.onBackPressedCancel(dialog);
                    // The dialog stays open; dismissing it is left to the listener through the
                    // dialog it receives.
                    return true;
                }
                return false;
            }
        });
        // A finishing activity gets the dialog unshown; dismissProgressDialog still accepts it,
        // since it checks isShowing.
        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
