package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.protocol.Global;

/**
 * "Today's course is finished" dialog. The dialog and its listener are static, so the listener set
 * on any instance is the one the next showDialog uses, and closeAlertDialog closes the shown one.
 */
public class GameFinishDialog {

    public interface OnDialogClickListener {
        void onDialogClick(View view);
    }

    private static AlertDialog gameFinishDialog;
    private static OnDialogClickListener onDialogClickListener;

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }

    public static AlertDialog getGameFinishDialog() {
        return gameFinishDialog;
    }

    /**
     * Not cancelable: the OK button is the only way out, and it goes to the listener, which
     * closes the dialog itself. Without a listener OK just closes it.
     */
    public static void showDialog(Activity activity) {
        if (activity.isFinishing())
            return;
        closeAlertDialog();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_game_finish, null);
        TextView msgTv = v.findViewById(R.id.game_finish_msg);
        final TextView okTv = v.findViewById(R.id.game_finish_ok);

        String name = "";
        MemberDataDB memberDataDB = new MemberDataDB(activity);
        MemberData current = memberDataDB.getCurrentMember();
        memberDataDB.close();
        if (current != null)
            name = current.getName_Decode();
        msgTv.setText(activity.getString(R.string.titleHelloFinish).replace("%1$d", name));

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view);
                } else {
                    closeAlertDialog();
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        dialog.setView(v);
        dialog.setCancelable(false);
        // Remote-control builds move the focus to OK; touch builds keep it off the button.
        if (Global.IsTOP || Global.IsOTT) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    okTv.requestFocus();
                }
            });
        } else {
            okTv.setFocusable(false);
        }
        dialog.show();
        gameFinishDialog = dialog;
    }

    public static void closeAlertDialog() {
        if (gameFinishDialog != null) {
            gameFinishDialog.dismiss();
            gameFinishDialog = null;
        }
    }
}
