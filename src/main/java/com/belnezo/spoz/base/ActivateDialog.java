/*
 * Shows a full-screen custom dialog whose OK text runs a listener supplied by the caller, with a
 * message the caller can change through setMsg before show. A static helper also shows a
 * three-button permissions alert that can't be dismissed by cancelling. Every button of that alert
 * goes to one static listener shared by the whole process. That listener must be registered
 * through setOnDialogPermissionsClickListener before the user presses any button.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnezo.spoz.R;

public class ActivateDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    private Context mContext;
    private TextView okTv,activate_msg;
    private Dialog mDialog=null;
    /**
     * This is the default message; show() reads this field, so setMsg must be called before show()
     * for the new text to appear.
     */
    private int stringId=R.string.activate_the_glove;
    /**
     * Static, so every permissions alert reports to whichever listener was set last, whatever
     * instance or activity it came from.
     */
    private static ActivateDialog.OnDialogPermissionsClickListener onDialogPermissionsClickListener;
    public ActivateDialog(Context mContext,View.OnClickListener activateListener) {
        this.mContext = mContext;
        this.activateListener=activateListener;
    }
    private View.OnClickListener activateListener;
    public ActivateDialog show() {
        mDialog=new Dialog(mContext,R.style.ActivateDialog);
        mDialog.setContentView(R.layout.dialog_activate);
        // Stretches the window over the whole screen; with the background made transparent below,
        // only the layout's own views are drawn.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        okTv= (TextView) mDialog.findViewById(R.id.ok_tv);
        // OK runs the caller's listener rather than this class's onClick, so what happens on OK is
        // decided by that listener.
        okTv.setOnClickListener( activateListener);
        activate_msg= (TextView) mDialog.findViewById(R.id.activate_msg);
        activate_msg.setText(stringId);
        mDialog.setOnCancelListener(this);
        // ColorDrawable(0) has ARGB value 0, which is fully transparent.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Each call builds a fresh Dialog and replaces mDialog, so onCancel and onClick dismiss
        // the most recently shown one.
        mDialog.show();
        return this;
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        mDialog.dismiss();
    }
    @Override
    public void onClick(View v) {
        mDialog.dismiss();
    }

    /**
     * All three buttons forward to the same callback; the receiver tells them apart by which, i.e.
     * BUTTON_NEGATIVE, BUTTON_NEUTRAL or BUTTON_POSITIVE.
     */
    public static void showAskPermissions(Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        dialog.setTitle(activity.getResources().getString(R.string.text_permissions_title));
        dialog.setMessage(activity.getResources().getString(R.string.text_permissions_message));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getResources().getString(R.string.text_permissions_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogPermissionsClickListener.onDialogClick(dialog, which);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getResources().getString(R.string.text_permissions_skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogPermissionsClickListener.onDialogClick(dialog, which);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.text_permissions_reauthorize), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogPermissionsClickListener.onDialogClick(dialog, which);
            }
        });
        // With cancelling turned off, the back key doesn't close the alert, so the user must pick
        // one of the three buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void setOnDialogPermissionsClickListener(ActivateDialog.OnDialogPermissionsClickListener onDialogPermissionsClickListener) {
        ActivateDialog.onDialogPermissionsClickListener = onDialogPermissionsClickListener;
    }

    public void setMsg(int stringid) {
        this.stringId=stringid;
    }


    public interface OnDialogPermissionsClickListener {
        void onDialogClick(DialogInterface dialog, int which);
    }
}
