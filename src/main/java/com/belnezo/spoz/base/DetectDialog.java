/*
 * Builds and shows the app's detection prompts as full-screen AlertDialogs, one static method per
 * prompt, each inflating a layout, filling its texts and reporting the user's choice to the
 * listener passed in. Every method runs the same sequence: create the dialog, bind views, set
 * texts, set focus behaviour from the Global flags, attach click and key handlers, then setView,
 * setCancelable(false) and show. Each handler cancels the dialog before it calls the listener. The
 * listener therefore runs while the dialog is already closing and can open the next prompt.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class DetectDialog {
    /**
     * isConfirm is true for the confirming button and for Enter or DPAD_CENTER, and false for the
     * other button and for Back; view is null when a key press, not a button, triggered the call.
     */
    public interface OnDetectDialogClickListener{
        public void onDialogClick(View view , boolean isConfirm);
    }

    /**
     * clickType is 0, 1 or 2 for the action buttons, with isSelect true, and 3 with isSelect false
     * for the cancel button or Back.
     */
    public interface OnDialogSelectClickListener{
        public void onDialogClick(View view , boolean isSelect , int clickType);
    }

    /**
     * Class-wide listeners, written only by the two static setters at the end of the class and
     * shared by every caller of them.
     */
    private static OnDetectDialogClickListener onDetectDialogClickListener;
    private static OnDialogSelectClickListener onDialogSelectClickListener;

    /**
     * Shows up to three choices from lists under detectTitle, plus a cancel button. Entries beyond
     * the third are ignored, so ["A","B","C","D"] shows A, B and C.
     */
    public static void setChooseDetectAction(Activity activity , String detectTitle , final ArrayList<String> lists ,final OnDialogSelectClickListener onDialogClickListener){

        // create() rather than show(): the view, handlers and cancelable flag are all attached
        // first, and show() is the last step.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle)
                .create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_choose_detect_item,null);
        TextView detectTitleTV = view.findViewById(R.id.detectTitle);
        final Button btnAction1 = view.findViewById(R.id.btnAction1);
        final Button btnAction2 = view.findViewById(R.id.btnAction2);
        final Button btnAction3 = view.findViewById(R.id.btnAction3);
        final Button btnCancel = view.findViewById(R.id.btnCancel);
        LinearLayout action3LL =view.findViewById(R.id.action3_ll);
        detectTitleTV.setText(detectTitle);
        // get(0) and get(1) run unconditionally, so lists needs at least two entries; a shorter
        // list throws IndexOutOfBoundsException before the dialog appears.
        btnAction1.setText(lists.get(0));
        btnAction2.setText(lists.get(1));

        // With exactly two entries the whole third-action row becomes GONE, so it takes no space
        // and btnAction3 can't be tapped even though its listener is still attached below.
        if (lists.size() <= 2){
            action3LL.setVisibility(View.GONE);
        }else {
            btnAction3.setText(lists.get(2));
        }

        // Each action button reports clickType equal to the index of its label in lists, so
        // tapping btnAction1 reports 0 for lists.get(0).
        btnAction1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel before notifying, so a listener that shows another dialog doesn't stack
                // it on top of this one.
                alertDialog.cancel();
                // A null listener is allowed; the button then only closes the dialog.
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,true,0);
                }
            }
        });

        btnAction2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,true,1);
                }
            }
        });

        btnAction3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,true,2);
                }
            }
        });

        // Cancel reports 3, one past the largest action index, so it can't be mistaken for a
        // choice.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,false,3);
                }
            }
        });

        // When either Global flag is set, focus is given to btnCancel. Otherwise every button is
        // made non-focusable, so no button holds focus and taps go straight to the click
        // listeners.
        if(Global.IsTOP || Global.IsOTT){
            // Focus is requested in onShow because the buttons are only attached to the dialog's
            // window once it is shown.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    btnCancel.setFocusable(true);
                    btnCancel.setFocusableInTouchMode(true);
                    btnCancel.requestFocus();
                }
            });
        }else{
            btnAction1.setFocusable(false);
            btnAction2.setFocusable(false);
            btnAction3.setFocusable(false);
            btnCancel.setFocusable(false);
        }

        // Back is handled here because setCancelable(false) below stops the dialog from closing
        // itself on Back. It reports the same false/3 as btnCancel, but with a null view.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_BACK ){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,false,3);
                    }
                }
                // Returning false does not consume the key, so the dialog's normal key dispatch
                // continues after this listener.
                return false;
            }

        });
        alertDialog.setView(view);
        // Non-cancelable: outside touches and system Back don't close the dialog, so every exit
        // goes through a button or the key listener and reaches the caller's listener.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shows a finished result: diagnosis is rendered as HTML under detectTitle. btnRecheck reports
     * false and btnSave reports true; the buttons keep the labels from the layout.
     */
    public static void setDialogFinish(Activity activity , String detectTitle , String diagnosis , final OnDetectDialogClickListener onDialogClickListener){

        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle)
                .create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_common_detect,null);
        TextView detectTitleTV = view.findViewById(R.id.detectTitle);
        TextView detectMessageTV = view.findViewById(R.id.detectMessage);
        // Fixes the message height at exactly ten lines, whatever the length of the diagnosis
        // text.
        detectMessageTV.setLines(10);
        final Button btnRecheck = view.findViewById(R.id.btnRecheck);
        final Button btnSave = view.findViewById(R.id.btnSave);
        ImageView imageView = view.findViewById(R.id.detect_img);
        // The shared layout's image is not used for this prompt, and GONE removes its space.
        imageView.setVisibility(View.GONE);
        detectTitleTV.setText(detectTitle);
        // Html.fromHtml parses the markup, so tags such as <b> or <br> are rendered rather than
        // shown; text without tags appears unchanged.
        detectMessageTV.setText(Html.fromHtml(diagnosis));

        // Under the Global flags the default focus is btnSave, the confirming button.
        if(Global.IsTOP || Global.IsOTT){
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    btnSave.setFocusable(true);
                    btnSave.setFocusableInTouchMode(true);
                    btnSave.requestFocus();
                }
            });
        }else{
            btnSave.setFocusable(false);
            btnRecheck.setFocusable(false);
        }

        // Both buttons cancel first and pass their own view, so the listener can tell a tap from a
        // key press by a non-null view.
        btnRecheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,false);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,true);
                }
            }
        });

        // Enter and DPAD_CENTER confirm exactly as btnSave does, whichever button has focus, and
        // report a null view.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_BACK ){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,false);
                    }
                }else if(keyCode == KeyEvent.KEYCODE_ENTER||keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,true);
                    }
                }
                return false;
            }

        });
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same two-button prompt with a caller-supplied title and message. The text is set as plain
     * text with no line limit, and the buttons are relabelled to the detect_next_time (false) and
     * detect_go_start (true) strings.
     */
    public static void setShowNeedDetect(Activity activity , String detectTitle , String detectMessage ,final OnDetectDialogClickListener onDialogClickListener){

        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle)
                .create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_common_detect,null);
        TextView detectTitleTV = view.findViewById(R.id.detectTitle);
        TextView detectMessageTV = view.findViewById(R.id.detectMessage);
        final Button btnRecheck = view.findViewById(R.id.btnRecheck);
        final Button btnSave = view.findViewById(R.id.btnSave);
        ImageView imageView = view.findViewById(R.id.detect_img);
        imageView.setVisibility(View.GONE);
        detectTitleTV.setText(detectTitle);
        detectMessageTV.setText(detectMessage);
        // The layout's btnRecheck and btnSave are reused with new labels, but the true/false
        // meaning passed to the listener stays tied to the button, not to its label.
        btnRecheck.setText(activity.getString(R.string.detect_next_time));
        btnSave.setText(activity.getString(R.string.detect_go_start));

        if(Global.IsTOP || Global.IsOTT){
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    btnSave.setFocusable(true);
                    btnSave.setFocusableInTouchMode(true);
                    btnSave.requestFocus();
                }
            });
        }else{
            btnSave.setFocusable(false);
            btnRecheck.setFocusable(false);
        }

        btnRecheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,false);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,true);
                }
            }
        });

        // Back reports false and Enter or DPAD_CENTER report true, each with a null view, matching
        // the two buttons.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_BACK ){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,false);
                    }
                }else if(keyCode == KeyEvent.KEYCODE_ENTER||keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,true);
                    }
                }
                return false;
            }

        });
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Reminder prompt whose title comes from R.string.detect_remind; only the message comes from
     * the caller. btnSave carries the member_confirm string and reports true.
     */
    public static void setLastDetectLessThanThreeMonths(Activity activity , String detectMessage ,final OnDetectDialogClickListener onDialogClickListener){

        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle)
                .create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_common_detect,null);
        TextView detectTitleTV = view.findViewById(R.id.detectTitle);
        TextView detectMessageTV = view.findViewById(R.id.detectMessage);
        final Button btnRecheck = view.findViewById(R.id.btnRecheck);
        final Button btnSave = view.findViewById(R.id.btnSave);
        ImageView imageView = view.findViewById(R.id.detect_img);
        imageView.setVisibility(View.GONE);
        // setText with a resource id loads the string itself, so no getString call is needed here.
        detectTitleTV.setText(R.string.detect_remind);
        detectMessageTV.setText(detectMessage);
        btnRecheck.setText(R.string.detect_next_time);
        btnSave.setText(R.string.member_confirm);

        // Unlike the other two-button prompts, the initial focus here is btnRecheck, the false
        // choice.
        if(Global.IsTOP || Global.IsOTT){
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    btnRecheck.setFocusable(true);
                    btnRecheck.setFocusableInTouchMode(true);
                    btnRecheck.requestFocus();
                }
            });
        }else{
            btnSave.setFocusable(false);
            btnRecheck.setFocusable(false);
        }

        btnRecheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,false);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,true);
                }
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_BACK ){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,false);
                    }
                }else if(keyCode == KeyEvent.KEYCODE_ENTER||keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,true);
                    }
                }
                return false;
            }

        });
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Reminder prompt with no caller text: title, message and both labels all come from string
     * resources, and the listener is the only input.
     */
    public static void setFirstTimeNeverDetect(Activity activity , final OnDetectDialogClickListener onDialogClickListener){

        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle)
                .create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_common_detect,null);
        TextView detectTitleTV = view.findViewById(R.id.detectTitle);
        TextView detectMessageTV = view.findViewById(R.id.detectMessage);
        final Button btnRecheck = view.findViewById(R.id.btnRecheck);
        final Button btnSave = view.findViewById(R.id.btnSave);
        ImageView imageView = view.findViewById(R.id.detect_img);
        imageView.setVisibility(View.GONE);
        detectTitleTV.setText(R.string.detect_remind);
        detectMessageTV.setText(R.string.detect_remind_msg);
        btnRecheck.setText(R.string.detect_next_time);
        btnSave.setText(R.string.detect_go_start);

        if(Global.IsTOP || Global.IsOTT){
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    btnSave.setFocusable(true);
                    btnSave.setFocusableInTouchMode(true);
                    btnSave.requestFocus();
                }
            });
        }else{
            btnSave.setFocusable(false);
            btnRecheck.setFocusable(false);
        }

        btnRecheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,false);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,true);
                }
            }
        });

        // Same key mapping as the other prompts: Back reports false and Enter or DPAD_CENTER
        // report true, with a null view.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_BACK ){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,false);
                    }
                }else if(keyCode == KeyEvent.KEYCODE_ENTER||keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,true);
                    }
                }
                return false;
            }

        });
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Start prompt that also shows an icon chosen by detectType. It is the only common-layout
     * prompt here that leaves the image visible.
     */
    public static void setShowStartDetect(Activity activity , String detectTitle , String detectMessage , int detectType ,final OnDetectDialogClickListener onDialogClickListener){

        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle)
                .create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_common_detect,null);
        TextView detectTitleTV = view.findViewById(R.id.detectTitle);
        TextView detectMessageTV = view.findViewById(R.id.detectMessage);
        final Button btnRecheck = view.findViewById(R.id.btnRecheck);
        final Button btnSave = view.findViewById(R.id.btnSave);
        ImageView imageView = view.findViewById(R.id.detect_img);
        // detectType picks one of five icons, for example 1 selects detection_icon_a_core. Any
        // value outside 0–4 matches no case and leaves the layout's own image in place, still
        // visible.
        switch (detectType){
            case 0:
                imageView.setImageResource(R.mipmap.detection_icon_a_left_hand);
                break;
            case 1:
                imageView.setImageResource(R.mipmap.detection_icon_a_core);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.detection_icon_a_left_foot);
                break;
            case 3:
                imageView.setImageResource(R.mipmap.detection_icon_a_right_hand);
                break;
            case 4:
                imageView.setImageResource(R.mipmap.detection_icon_a_right_foot);
                break;
        }
        detectTitleTV.setText(detectTitle);
        detectMessageTV.setText(detectMessage);
        btnRecheck.setText(activity.getString(R.string.detect_next_time));
        btnSave.setText(activity.getString(R.string.detect_go_start));

        // Focus goes to btnSave, the button that reports true.
        if(Global.IsTOP || Global.IsOTT){
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    btnSave.setFocusable(true);
                    btnSave.setFocusableInTouchMode(true);
                    btnSave.requestFocus();
                }
            });
        }else{
            btnSave.setFocusable(false);
            btnRecheck.setFocusable(false);
        }

        btnRecheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,false);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(view,true);
                }
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_BACK ){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,false);
                    }
                }else if(keyCode == KeyEvent.KEYCODE_ENTER||keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    alertDialog.cancel();
                    if (onDialogClickListener != null){
                        onDialogClickListener.onDialogClick(null,true);
                    }
                }
                return false;
            }

        });
        // As in every method, the view is attached and the dialog made non-cancelable before
        // show().
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Stores the listener in the class-wide static field; a later call replaces the earlier
     * listener for every caller.
     */
    public static void setOnDialogClickListener(OnDetectDialogClickListener onDialogClickListener) {
        DetectDialog.onDetectDialogClickListener = onDialogClickListener;
    }

    /**
     * Same for the select listener: one static slot shared by the whole app, overwritten on each
     * call.
     */
    public static void setOnDialogSelectClickListener(OnDialogSelectClickListener onDialogSelectClickListener){
        DetectDialog.onDialogSelectClickListener = onDialogSelectClickListener;
    }
}
