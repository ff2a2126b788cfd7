package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.protocol.Global;

/**
 * "Go on to the next item" dialog. Like GameFinishDialog, the dialog and both listeners are
 * static: a listener set on any instance is used by the next showDialog or AutoShowDialog.
 */
public class GameNextDialog {

    public interface OnDialogClickListener {
        void onDialogClick(View view);
    }

    public interface OnDialogCancelClickListener {
        void onDialogClick(View view);
    }

    /**
     * Seconds AutoShowDialog waits before it goes on by itself.
     */
    private static final int AUTO_NEXT_SEC = 5;

    private static AlertDialog gameNextDialog;
    private static OnDialogClickListener onDialogClickListener;
    private static OnDialogCancelClickListener onDialogCancelClickListener;
    private static Handler autoHandler;
    private static Runnable autoRun;

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }

    public void setOnDialogCancelClickListener(OnDialogCancelClickListener listener) {
        onDialogCancelClickListener = listener;
    }

    public static AlertDialog getGameNextDialog() {
        return gameNextDialog;
    }

    /**
     * isNextVideo true announces the next exercise of this course. false sends the user to the app
     * named by object.finalNextPageName, which the OK listener then opens.
     */
    public static void showDialog(Activity activity, boolean isNextVideo, CourseProjectObject object) {
        String msg;
        if (isNextVideo || object == null) {
            msg = activity.getString(R.string.text_move_next_exercise);
        } else {
            msg = activity.getString(R.string.gotoOtherMachine).replace("%1$d", object.finalNextPageName);
        }
        show(activity, msg, false);
    }

    /**
     * Greets the current member with today's course in a marquee and, unless cancelled, goes on to
     * the course after AUTO_NEXT_SEC seconds as if OK had been pressed.
     */
    public static void AutoShowDialog(BaseActivity activity) {
        String name = "";
        MemberDataDB memberDataDB = new MemberDataDB(activity);
        MemberData current = memberDataDB.getCurrentMember();
        memberDataDB.close();
        if (current != null)
            name = current.getName_Decode();
        show(activity, activity.getString(R.string.titleHello).replace("%1$d", name), true);
    }

    private static void show(Activity activity, String msg, boolean autoNext) {
        if (activity.isFinishing())
            return;
        closeAlertDialog();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_game_next, null);
        TextView msgTv = v.findViewById(R.id.game_next_msg);
        final TextView cancelTv = v.findViewById(R.id.game_next_cancel);
        final TextView okTv = v.findViewById(R.id.game_next_ok);
        msgTv.setText(msg);
        // A single-line TextView only scrolls as a marquee while it is selected.
        msgTv.setSelected(true);

        final String okText = okTv.getText().toString();
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAutoNext();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view);
                } else {
                    closeAlertDialog();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAutoNext();
                if (onDialogCancelClickListener != null) {
                    onDialogCancelClickListener.onDialogClick(view);
                } else {
                    closeAlertDialog();
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        dialog.setView(v);
        dialog.setCancelable(false);
        if (Global.IsTOP || Global.IsOTT) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    okTv.requestFocus();
                }
            });
        } else {
            okTv.setFocusable(false);
            cancelTv.setFocusable(false);
        }
        dialog.show();
        gameNextDialog = dialog;

        if (autoNext) {
            // The OK text counts down once a second; at 0 OK is pressed for the user.
            autoHandler = new Handler();
            autoRun = new Runnable() {
                int sec = AUTO_NEXT_SEC;

                @Override
                public void run() {
                    if (sec <= 0) {
                        okTv.setText(okText);
                        okTv.performClick();
                        return;
                    }
                    okTv.setText(okText + " (" + sec + ")");
                    sec--;
                    autoHandler.postDelayed(this, 1000);
                }
            };
            autoHandler.post(autoRun);
        }
    }

    private static void stopAutoNext() {
        if (autoHandler != null) {
            autoHandler.removeCallbacks(autoRun);
            autoHandler = null;
            autoRun = null;
        }
    }

    public static void closeAlertDialog() {
        stopAutoNext();
        if (gameNextDialog != null) {
            gameNextDialog.dismiss();
            gameNextDialog = null;
        }
    }
}
